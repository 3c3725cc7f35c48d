/*
 * Lets the user choose between two price-label layouts for one item and prints the chosen one with
 * JasperReports. initialize relabels the controls for the logged-in user's language, and
 * initWindow then supplies the item and the hosting window. The radio action stores the choice in
 * selectedType. printEtiquette then loads the matching template, fills it from item parameters,
 * shows it in a viewer and closes the dialog.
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

public class TypeEtiquetteController implements Initializable {
      
    /**
     * Hosting window, closed after printEtiquette runs; null until initWindow.
     */
    WindowsComponent currentWindow ;
    
    /**
     * Item whose price, rang and designation fill the label; set by initWindow.
     */
    private ExemplaireModel exemplaire; 
    
    
    @FXML
    private JFXRadioButton type1;  // Etiquette (Désignation/Magasin/Prix)
    @FXML
    private ToggleGroup toggleGroupCodeBarre;
    @FXML
    private Label fx_mag1;
    @FXML
    private Label fx_desg1;
    @FXML
    private Label fx_prix1;
    @FXML
    private JFXRadioButton type2; // Etiquette (Désignation/rang/Magasin/Prix)
    @FXML
    private ToggleGroup toggleGroupCodeBarre1;
    @FXML
    private Label fx_mag2;
    @FXML
    private Label fx_rang;
    @FXML
    private Label fx_desg2;
    @FXML
    private Label fx_prix2;
    @FXML
    private JFXButton btn_impr;
    
    /**
     * 0 matches no case in printEtiquette, so until a radio button is chosen the print button only
     * closes the window.
     */
    private int selectedType=0;
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Requires the static logged-in user to be set before loading; any other language keeps
        // the FXML texts.
        if(FXMLLoginController.user.getLangage().equals("fr"))
           VersionFR();
        if(FXMLLoginController.user.getLangage().equals("arb"))
           VersionArb();
    }    
    
    /**
     * Must run before printing, because printEtiquette and imprimerEtiquette use both fields.
     */
    public void initWindow(ExemplaireModel exemplaire, WindowsComponent windowsTMP) {
        currentWindow = windowsTMP;
        this.exemplaire = exemplaire ; 
    }
    
    @FXML
    public void selectTypeCodeBarre(ActionEvent event){
        // The first selected of the two buttons wins; with neither selected, the stored code stays
        // as it was.
        if(type1.isSelected())
            selectedType = 1;
        else if(type2.isSelected())
            selectedType = 2;
        
    }
    
    @FXML
    private void printEtiquette(ActionEvent event) throws SQLException, JRException, IOException, Exception 
    {
        switch (selectedType) {
            case 1 : imprimerEtiquette("ImpressionEttiqueteType1.jrxml"); break;
            case 2 : imprimerEtiquette("ImpressionEttiqueteType2.jrxml"); break;
        }  
        // Reached only when printing did not throw, so a failed print leaves the dialog open.
        currentWindow.Close();
    }
    
    public  void imprimerEtiquette(String CodeBarreModele) throws SQLException, JRException, IOException, Exception {
        
        HashMap<String, Object> para = new HashMap<String, Object>();
            para.put("prix", exemplaire.getPrixDetail() + "DA");
            // The "Ref" parameter carries the item's rang, not its reference.
            para.put("Ref",exemplaire.getRang() );
            para.put("magasin", FXMLLoginController.user.getName());
            para.put("nomproduit", exemplaire.getDesignation());
            
        // The path is relative to the working directory, and the template is recompiled on every
        // call; unlike the barcode layouts, no date or barcode parameter is sent.
        JasperDesign jasdi = JRXmlLoader.load("Fichier/EtiquettteModeles/" + CodeBarreModele );

        JasperReport js = JasperCompileManager.compileReport(jasdi);

        // The default empty source renders the detail band once, so a single label is produced
        // from the parameters alone.
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        
        new JasperViewer(jp, false);
        // The false flag keeps the application running when the viewer is closed.
        JasperViewer.viewReport(jp, false);   
    }
    
    @FXML
    public void VersionFR()
    {
       type1.setText("Etiquette sans Rangé N°");
       type2.setText("Etiquette avec Rangé N°");
       
       fx_mag1.setText("Magasin");
       fx_desg1.setText("Désignation (nom de produit)");
       fx_prix1.setText("Prix en détail :");
       
       fx_mag2.setText("Magasin");
       fx_desg2.setText("Désignation (nom de produit)");
       fx_rang.setText("Référence           ");

       btn_impr.setText("Imprimer  ");
          
    }
    

        
    @FXML
    public void VersionArb()
    {
        
       type1.setText("القسيمة بدون رقم الصف");
       type2.setText("القسيمة مع رقم الصف");
       
       fx_mag1.setText("إسم المتجر");
       fx_desg1.setText("الإسم (اسم المنتج)");
       fx_prix1.setText("السعر :");
        
       fx_mag2.setText("إسم المتجر");
       fx_desg2.setText("الإسم (اسم المنتج)");
       fx_rang.setText("المرجع          ");
       
       fx_prix2.setText("السعر :");
    
       btn_impr.setText("طباعة  ");  
    }
    
}
