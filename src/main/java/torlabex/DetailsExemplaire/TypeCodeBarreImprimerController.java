/*
 * Lets the user pick one of sixteen barcode label layouts for a single item and prints it through
 * JasperReports. After FXML loading, initialize relabels the controls for the logged-in user's
 * language. initWindow must then supply the item and the hosting window, because printing reads
 * both. Each radio-button action stores a numeric layout code in selectedType. The print button
 * maps that code to a .jrxml template, fills it with item values passed as report parameters,
 * shows the result in a viewer and closes the dialog.
 */
package torlabex.DetailsExemplaire;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXRadioButton;

import torlabex.Login.FXMLLoginController;
import torlabex.Models.ExemplaireModel;
import torlabex.components.WindowsComponent;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleGroup;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.view.JasperViewer;

public class TypeCodeBarreImprimerController implements Initializable {
      
    /**
     * Hosting window, closed by printCodeBarre once the report has been handed to the viewer; it
     * stays null until initWindow runs.
     */
    WindowsComponent currentWindow ;
    
    /**
     * Item whose price, reference, designation and barcode value fill the report parameters; set
     * by initWindow.
     */
    private ExemplaireModel exemplaire; 
    
    @FXML
    private JFXRadioButton type1;  // Code Barre (Désignation/Magasin/Exp/Prix)
    @FXML
    private JFXRadioButton type11;
    @FXML
    private ToggleGroup toggleGroupCodeBarre;
    @FXML
    private Label fx_exp1;
    @FXML
    private Label fx_mag1;
    @FXML
    private Label fx_desg1;
    @FXML
    private Label fx_prix1;
    @FXML
    private JFXRadioButton type2; // Code Barre (Désignation/Référence/Magasin/Exp/Prix)
    @FXML
    private JFXRadioButton type21;
    @FXML
    private Label fx_exp2;
    @FXML
    private Label fx_mag2;
    @FXML
    private Label fx_desg2;
    @FXML
    private Label fx_ref1;
    @FXML
    private Label fx_prix2;
    @FXML
    private JFXRadioButton type3; // Code Barre (Désignation/Magasin/Prix)
    @FXML
    private JFXRadioButton type31;
    @FXML
    private Label fx_desg3;
    @FXML
    private Label fx_mag3;
    @FXML
    private Label fx_prix3;
    @FXML
    private JFXRadioButton type4; // Code Barre (Désignation/Magasin)
    @FXML
    private JFXRadioButton type41;
    @FXML
    private Label fx_exp3;
    @FXML
    private Label fx_mag4;
    @FXML
    private Label fx_desg4;
    @FXML
    private JFXRadioButton type5; // Code Barre (Désignation/Référence/Magasin)
    @FXML
    private JFXRadioButton type51;
    @FXML
    private Label fx_ref2;
    @FXML
    private Label fx_mag5;
    @FXML
    private Label fx_desg5;
    @FXML
    private JFXRadioButton type6; // Code Barre (Désignation/Référence)
    @FXML
    private JFXRadioButton type61;
    @FXML
    private Label fx_exp4;
    @FXML
    private Label fx_desg6;
    @FXML
    private Label fx_prix4;
    @FXML
    private JFXRadioButton type7;  // Code Barre (Prix/Référence/Produit)
    @FXML
    private JFXRadioButton type71;
    @FXML
    private Label fx_ref3;
    @FXML
    private Label fx_des7;
    @FXML
    private Label fx_prix5;
    @FXML
    private JFXRadioButton type8;
    @FXML
    private JFXRadioButton type81;
    @FXML
    private Label fx_des8;
    @FXML
    private Label fx_prix8;
    @FXML
    private JFXButton btn_impr;
    
    /**
     * Layout code read by printCodeBarre: 1 to 8 select template N, and 11, 21, ... 81 select the
     * "_1" variant of template N (for example 41 gives ImpressionCodeBarreType4_1.jrxml). It
     * starts at 1, so printing without touching a radio button uses the first template.
     */
    private int selectedType=1;
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Reads the static logged-in user, so login must have set it before this view is loaded;
        // any language other than "fr" or "arb" keeps the texts defined in the FXML.
        if(FXMLLoginController.user.getLangage().equals("fr"))
           VersionFR();
        if(FXMLLoginController.user.getLangage().equals("arb"))
           VersionArb();
    }    
    
    /**
     * Must be called after loading and before the print button is used, because printCodeBarre and
     * imprimerCodeBarreType1 dereference both fields.
     */
    public void initWindow(ExemplaireModel exemplaire, WindowsComponent windowsTMP) {
        currentWindow = windowsTMP;
        this.exemplaire = exemplaire ; 
    }
    
    @FXML
    public void selectTypeCodeBarre(ActionEvent event){
        // Buttons are tested in a fixed order and the first selected one wins; if none is
        // selected, selectedType keeps its previous value.
        if(type1.isSelected())
            selectedType = 1;
        else if(type2.isSelected())
            selectedType = 2;
        else if(type3.isSelected())
            selectedType = 3;
        else if(type4.isSelected())
            selectedType = 4;
        else if(type5.isSelected())
            selectedType = 5;
        else if(type6.isSelected())
            selectedType = 6;
        else if(type7.isSelected())
            selectedType = 7;
        else if(type8.isSelected())
            selectedType = 8;
        else if(type11.isSelected())
            selectedType = 11;
        else if(type21.isSelected())
            selectedType = 21;
        else if(type31.isSelected())
            selectedType = 31;
        else if(type41.isSelected())
            selectedType = 41;
        else if(type51.isSelected())
            selectedType = 51;
        else if(type61.isSelected())
            selectedType = 61;
        else if(type71.isSelected())
            selectedType = 71;
        else if(type81.isSelected())
            selectedType = 81;  
    }
    
    /**
     * Runs on the print button; all sixteen layouts go through the same fill routine, and only the
     * template file name changes.
     */
    @FXML
    private void printCodeBarre(ActionEvent event) throws SQLException, JRException, IOException, Exception 
    {
        // A code with no matching case prints nothing, yet the window is still closed below.
        switch (selectedType) {
            case 1 : imprimerCodeBarreType1("ImpressionCodeBarreType1.jrxml"); break;
            case 2 : imprimerCodeBarreType1("ImpressionCodeBarreType2.jrxml"); break;
            case 3 : imprimerCodeBarreType1("ImpressionCodeBarreType3.jrxml"); break;
            case 4 : imprimerCodeBarreType1("ImpressionCodeBarreType4.jrxml"); break;
            case 5 : imprimerCodeBarreType1("ImpressionCodeBarreType5.jrxml"); break;
            case 6 : imprimerCodeBarreType1("ImpressionCodeBarreType6.jrxml"); break;
            case 7 : imprimerCodeBarreType1("ImpressionCodeBarreType7.jrxml"); break;
            case 8 : imprimerCodeBarreType1("ImpressionCodeBarreType8.jrxml"); break;
            // Codes 11 to 81 come from the second button of each layout row and map to the
            // templates whose names end in "_1".
            case 11 : imprimerCodeBarreType1("ImpressionCodeBarreType1_1.jrxml"); break;
            case 21 : imprimerCodeBarreType1("ImpressionCodeBarreType2_1.jrxml"); break;
            case 31 : imprimerCodeBarreType1("ImpressionCodeBarreType3_1.jrxml"); break;
            case 41 : imprimerCodeBarreType1("ImpressionCodeBarreType4_1.jrxml"); break;
            case 51 : imprimerCodeBarreType1("ImpressionCodeBarreType5_1.jrxml"); break;
            case 61 : imprimerCodeBarreType1("ImpressionCodeBarreType6_1.jrxml"); break;
            case 71 : imprimerCodeBarreType1("ImpressionCodeBarreType7_1.jrxml"); break;
            case 81 : imprimerCodeBarreType1("ImpressionCodeBarreType8_1.jrxml"); break; 
        }  
        // Reached only when printing did not throw; an exception from loading, compiling or
        // filling leaves the dialog open.
        currentWindow.Close();
    }
    
    @FXML
    public  void imprimerCodeBarreType1(String CodeBarreModele) throws SQLException, JRException, IOException, Exception {
        
        // The template gets every value from these parameters, so the keys must match the
        // parameter names declared in each .jrxml.
        HashMap<String, Object> para = new HashMap<String, Object>();
            // Today's date in ISO form yyyy-MM-dd is sent as the expiry text.
            para.put("dateExp", LocalDate.now().toString() );
            // Price followed by the currency suffix with no space, so a price of 250 gives
            // "250DA".
            para.put("prix", exemplaire.getPrixDetail() + "DA");
            para.put("Ref",exemplaire.getReference() );
            // The shop name comes from the logged-in user's name, not from the item.
            para.put("magasin", FXMLLoginController.user.getName());
            para.put("nomproduit", exemplaire.getDesignation());
            // The barcode value itself is passed under the key "logo".
            para.put("logo",exemplaire.getCodeBarre());
            
            
        // The path is relative to the process working directory, so the Fichier folder must be
        // reachable from where the application starts; the template is re-read and recompiled on
        // every print.
        JasperDesign jasdi = JRXmlLoader.load("Fichier/CodesBarresModeles/" + CodeBarreModele );

        JasperReport js = JasperCompileManager.compileReport(jasdi);

        // With its default single record, JREmptyDataSource makes the detail band render once,
        // giving one label filled only from parameters.
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        
        new JasperViewer(jp, false);
        // The false flag keeps the JVM running when the user closes the viewer window.
        JasperViewer.viewReport(jp, false);   
    }
    
    /**
     * Sets fixed French captions for the first seven layout buttons, their field labels and the
     * print button, instead of reading them from the ResourceBundle.
     */
    @FXML
    public void VersionFR()
    {
       type1.setText("Code Barre (Désignation/Magasin/Exp/Prix)");
       type2.setText("Code Barre (Désignation/Référence/Magasin/Exp/Prix)");
       type3.setText("Code Barre (Désignation/Magasin/Prix)");
       type4.setText("Code Barre (Désignation/Magasin)");
       type5.setText("Code Barre (Désignation/Référence/Magasin)");
       type6.setText("Code Barre (Désignation/Référence)");
       type7.setText("Code Barre (Prix/Référence/Produit)");
       
       fx_exp1.setText("Expiration");
       fx_mag1.setText("Magasin");
       fx_desg1.setText("Désignation (nom de produit)");
       fx_prix1.setText("Prix en détail :");
       
       fx_exp2.setText("Expiration");
       fx_mag2.setText("Magasin");
       fx_desg2.setText("Désignation (nom de produit)");
       fx_ref1.setText("Référence           ");
       fx_prix2.setText("Prix en détail :");
       
       fx_desg3.setText("Désignation (nom de produit)");
       fx_mag3.setText("Magasin");
       fx_prix3.setText("Prix en détail :");

       fx_exp3.setText("Expiration");
       fx_mag4.setText("Désignation (nom de produit)");
       fx_desg4.setText("Désignation (nom de produit)");

       fx_ref2.setText("Référence           ");
       fx_mag5.setText("Magasin");
       fx_desg5.setText("Désignation (nom de produit)");

       fx_exp4.setText("Expiration");
       fx_desg6.setText("Désignation (nom de produit)");
       fx_prix4.setText("Prix en détail :");

       fx_ref3.setText("Référence           ");
       fx_des7.setText("Désignation (nom de produit)");
       fx_prix5.setText("Prix en détail :");

       btn_impr.setText("Imprimer  ");
          
    }
    

        
    /**
     * Sets Arabic captions for the same controls as VersionFR, plus the field labels of the eighth
     * layout.
     */
    @FXML
    public void VersionArb()
    {
        
       type1.setText("الباركود (التسمية/المتجر/تاريخ إنتهاء الصلاحية/السعر)");
       type2.setText("الباركود (التسمية/المرجع/المتجر/تاريخ إنتهاء الصلاحية/السعر)");
       type3.setText("الباركود (التسمية/المتجر/السعر)"); 
       type4.setText("الباركود (التسمية/المتجر)");
       type5.setText("الباركود (التسمية/المرجع/المتجر)"); 
       type6.setText("الباركود (التسمية/المرجع)"); 
       type7.setText("الباركود (السعر/المرجع/المنتج)");
       
       fx_exp1.setText("تاريخ إنتهاء الصلاحية");
       fx_mag1.setText("إسم المتجر");
       fx_desg1.setText("الإسم (اسم المنتج)");
       fx_prix1.setText("سعر التجزئة :");
        
       fx_exp2.setText("تاريخ إنتهاء الصلاحية");
       fx_mag2.setText("إسم المتجر");
       fx_desg2.setText("الإسم (اسم المنتج)");
       fx_ref1.setText("المرجع           ");
       fx_prix2.setText("سعر التجزئة :");
        
       fx_desg3.setText("الإسم (اسم المنتج)");
       fx_mag3.setText("إسم المتجر");
       fx_prix3.setText("سعر التجزئة :");
        
       fx_exp3.setText("تاريخ إنتهاء الصلاحية");
       fx_mag4.setText("الإسم (اسم المنتج)");
       fx_desg4.setText("الإسم (اسم المنتج)");
        
       fx_ref2.setText("المرجع           ");
       fx_mag5.setText("إسم المتجر");
       fx_desg5.setText("الإسم (اسم المنتج)");
        
       fx_exp4.setText("تاريخ إنتهاء الصلاحية");
       fx_desg6.setText("الإسم (اسم المنتج)");
       fx_prix4.setText("سعر التجزئة :");
        
       fx_ref3.setText("المرجع          ");
       fx_des7.setText("الإسم (اسم المنتج)");
       fx_prix5.setText("سعر التجزئة :");
        
       fx_des8.setText("الإسم (اسم المنتج)");
       fx_prix8.setText("سعر التجزئة :");
    
       btn_impr.setText("طباعة  ");
          
          
    }
    
}
