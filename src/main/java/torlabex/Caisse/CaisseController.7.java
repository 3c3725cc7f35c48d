package torlabex.Caisse;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import torlabex.Models.AchatModel;
import torlabex.Models.ChargeModel;
import torlabex.Models.ModelePaiementEmploye;
import torlabex.Models.VenteModel;
import torlabex.Models.VersementModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class CaisseController implements Initializable  {

    @FXML
    private JFXButton btn_add;

    @FXML
    private Label fx_operation;
    
    @FXML
    private JFXButton btn_caisse;
    
    @FXML
    private Label fx_compte_actuel;
    @FXML
    private Label fx_encaiss;

    @FXML
    private Label fx_virement;
    @FXML
    private Label fx_chargeTotal;
    @FXML
    private Label fx_EmployeTotal;
    @FXML
    private TableView<VersementModel> table_paiement;

    @FXML
    private TableColumn<VersementModel, String> col_type;

    @FXML
    private TableColumn<VersementModel, String> col_montant;

    @FXML
    private TableColumn<VersementModel, String> col_modalite;
    
    @FXML
    private TableColumn<VersementModel, String> col_date;

    
    @FXML
    private TextField Text_Recherche1;
    
    @FXML
    private TableView<VenteModel> TableCreditsClients;

    @FXML
    private TableColumn<VenteModel, String> col_nom_client;

    @FXML
    private TableColumn<VenteModel, String> col_ttc_client;

    @FXML
    private TableColumn<VenteModel, String> col_versement_client;

    @FXML
    private TableColumn<VenteModel, String> col_rest_client;
    
    @FXML
    private JFXButton exporter1;

    @FXML
    private TextField Text_Recherche2;
    
    @FXML
    private TableView<AchatModel> TableCreditsFournisseurs;

    @FXML
    private TableColumn<AchatModel, String> col_nom_fournisseur;

    @FXML
    private TableColumn<AchatModel, String> col_ttc_fournisseur;

    @FXML
    private TableColumn<AchatModel, String> col_versement_fournisseur;

    @FXML
    private TableColumn<AchatModel, String> col_rest_fournisseur;
    
    @FXML
    private TableColumn<ChargeModel, String> col_type_charge;

    @FXML
    private TableColumn<ChargeModel, String> col_montant_charge;

    @FXML
    private TableColumn<ChargeModel, String> col_modalite_charge;
    
    @FXML
    private TableColumn<ChargeModel, String> col_user;
    
    @FXML
    private TableColumn<ChargeModel, String> col_dateCharge;
    
    @FXML
    private TextField Text_Recherche3;

    @FXML
    private JFXComboBox<String> type_encaissements_fx;

    @FXML
    private JFXComboBox<String> caisse;
    
    @FXML
    private JFXButton exporter5;
    
   @FXML
    private JFXButton btn_add1;
    
   @FXML
    private TableColumn<ModelePaiementEmploye, String> col_nom_employe;

    @FXML
    private TableColumn<ModelePaiementEmploye, String> col_date_debut;

    @FXML
    private TableColumn<ModelePaiementEmploye, String> col_date_fin;
    
    @FXML
    private TableColumn<ModelePaiementEmploye, String> col_date_paiement;

    @FXML
    private TableColumn<ModelePaiementEmploye, String> col_paiement_net;
         
    @FXML
    private JFXComboBox<String> employeSelect;

    @FXML
    private JFXDatePicker date_debut5;

    @FXML
    private JFXDatePicker date_fin5;
    
    @FXML
    private TableColumn<ModelePaiementEmploye, String> col_paiement_net_total;
    
    private Stage save;
    
    @FXML
    private JFXButton exporter;
    
    @FXML
    private JFXButton exporter2;
    
    @FXML
    private JFXButton exporter3;

    @FXML
    private JFXDatePicker date_debut;

    @FXML
    private JFXDatePicker date_fin;

    @FXML
    public void VersionFR() {
        fx_encaiss.setText("Encaissement");
        fx_virement.setText("Virements");
        fx_operation.setText("Les opération effectués :");
        caisse.setPromptText("Caisse");
        type_encaissements_fx.setPromptText("Versements");
        btn_caisse.setText("Gestion des caisses");
        
        col_type.setText("Type");
        col_montant.setText("Montant verse");
        col_modalite.setText("Modalité");
        col_date.setText("Date");
        Text_Recherche1.setPromptText("tapez pour chercher ");
        col_nom_client.setText("Nom Client");
        col_ttc_client.setText("Total TTC");
        col_versement_client.setText("Versement Total");
        col_rest_client.setText("Reste Total");
        Text_Recherche2.setPromptText("tapez pour chercher ");
        col_nom_fournisseur.setText("Nom fournisseur");
        col_ttc_fournisseur.setText("Total TTC");
        col_versement_fournisseur.setText("Versement Total");
        col_rest_fournisseur.setText("Reste Total");
        Text_Recherche3.setPromptText("tapez pour chercher ");
        btn_add.setText("Ajouter paiment");
        col_type_charge.setText("Type charge");
        col_montant_charge.setText("Montant");
        col_modalite_charge.setText("Modalite de charge");
        col_user.setText("Nom d'utilisateur");
        
    }

    @FXML
    public void VersionArb() {
        date_debut.setPromptText("من");
        date_fin.setPromptText("إلى");
        fx_compte_actuel.setText("الحساب الحالي");
        fx_encaiss.setText("اجمالي المدخول");
        fx_virement.setText("التحويلات");
        fx_operation.setText("العمليات  :");
        caisse.setPromptText("الخزينة");
        type_encaissements_fx.setPromptText("المدفوعات");
        btn_caisse.setText("إدارة النقود");
        col_type.setText( "نوع العملية");
        col_montant.setText("المبلغ المدفوع");
        col_modalite.setText("الطريقةالدفع");
        col_date.setText("التاريخ");
        Text_Recherche1.setPromptText("انقر للبحث");
        col_nom_client.setText("اسم الزبون");
        col_ttc_client.setText("ضريبة القيمة المضافة الإجمالية");
        col_versement_client.setText("المبلغ الاجمالي المدفوع");
        col_rest_client.setText("المبلغ الاجمالي المتبقي");
        Text_Recherche2.setPromptText("انقر للبحث ");
        col_nom_fournisseur.setText("اسم المورد");
        col_ttc_fournisseur.setText("ضريبة القيمة المضافة الإجمالية");
        col_versement_fournisseur.setText("المبلغ الاجمالي المدفوع");
        col_rest_fournisseur.setText("المبلغ الاجمالي المتبقي");
        Text_Recherche3.setPromptText("انقر للبحث  ");
        btn_add.setText("إضافة الدفع");
        col_type_charge.setText("نوع التحميل");
        col_montant_charge.setText("المبلغ");
        col_modalite_charge.setText("طريقة الدفع");
        col_user.setText("اسم المستخدم");
        col_dateCharge.setText("تاريخ الدفع");
        exporter.setText("حفظ بصيغة ايكسل");
        exporter2.setText("حفظ بصيغة ايكسل");
        exporter3.setText("حفظ بصيغة ايكسل");
        exporter1.setText("حفظ بصيغة ايكسل");
        fx_chargeTotal.setText("المجموع:");
        fx_EmployeTotal.setText("المجموع حسب الموظف:");
        exporter5.setText("حفظ بصيغة ايكسل");
        col_nom_employe.setText("إسم العامل");
        col_date_debut.setText("تاريخ البداية "); 
        col_date_fin.setText("تاريخ النهاية"); 
        col_date_paiement.setText("تاريخ الدفع"); 
        col_paiement_net.setText("صافي الدفع"); 
        col_paiement_net_total.setText("إجمالي الأرباح"); 
        employeSelect.setPromptText("العامل");
        date_debut5.setPromptText("من");
        date_fin5.setPromptText("إلى");
        btn_add1.setText("ادفع الراتب");
    }
    
    public File save() {
        FileChooser fileChooser = new FileChooser();
               
     
         fileChooser.setInitialDirectory(
                 new File("C:\\"));
                
         //Set extension filter
         fileChooser.getExtensionFilters().addAll(
              new FileChooser.ExtensionFilter("Excel Files", "*"));
        
           //Show save file dialog
         File file = fileChooser.showSaveDialog(save);
         return file  ;
    }
    
     
    @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException {
         int index = 0;
         File f = save();
         
          XSSFWorkbook wbAbon = new XSSFWorkbook();
            XSSFSheet sheetAbon = wbAbon.createSheet("Paiement");
            XSSFRow headrAbon = sheetAbon.createRow(0);
            sheetAbon.autoSizeColumn(0);
            sheetAbon.autoSizeColumn(1);
            sheetAbon.autoSizeColumn(2);
            sheetAbon.autoSizeColumn(3);
            sheetAbon.autoSizeColumn(4);
           
            index = 1;
                for (int j = 0; j < table_paiement.getColumns().size() - 1; j++) {
                    headrAbon.createCell(j).setCellValue(table_paiement.getColumns().get(j).getText());
                }
                for (int i = 0; i < table_paiement.getItems().size(); i++) {
                    headrAbon = sheetAbon.createRow(i + index);
                    for (int j = 0; j < table_paiement.getColumns().size() - 1; j++) {
                        if (table_paiement.getColumns().get(j).getCellData(i) != null) {
                            headrAbon.createCell(j).setCellValue(table_paiement.getColumns().get(j).getCellData(i).toString());
                        } else {
                            headrAbon.createCell(j).setCellValue("");
                        }
                    }
                }
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String fileSuffix = formatter.format(new Date());  
            try ( FileOutputStream fileoutMed = new FileOutputStream(f.getPath()+"_DGStock_ListeEncaissement"+ fileSuffix + ".xlsx")) {
                wbAbon.write(fileoutMed);
            }   catch (Exception ex) {
                    System.err.println(ex);  
                }
        
    }
    
     
     
    @FXML
    public void ExportDonnee1() throws FileNotFoundException, IOException  {
        int index = 0;
         File f = save();
         
          XSSFWorkbook wbAbon = new XSSFWorkbook();
            XSSFSheet sheetAbon = wbAbon.createSheet("Liste Devis");
            XSSFRow headrAbon = sheetAbon.createRow(0);
            sheetAbon.autoSizeColumn(0);
            sheetAbon.autoSizeColumn(1);
            sheetAbon.autoSizeColumn(2);
            sheetAbon.autoSizeColumn(3);
            sheetAbon.autoSizeColumn(4);
           
            index = 1;
                for (int j = 0; j < TableCreditsClients.getColumns().size() - 1; j++) {
                    headrAbon.createCell(j).setCellValue(TableCreditsClients.getColumns().get(j).getText());
                }
                for (int i = 0; i < TableCreditsClients.getItems().size(); i++) {
                    headrAbon = sheetAbon.createRow(i + index);
                    for (int j = 0; j < TableCreditsClients.getColumns().size() - 1; j++) {
                        if (TableCreditsClients.getColumns().get(j).getCellData(i) != null) {
                            headrAbon.createCell(j).setCellValue(TableCreditsClients.getColumns().get(j).getCellData(i).toString());
                        } else {
                            headrAbon.createCell(j).setCellValue("");
                        }
                    }
                }
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String fileSuffix = formatter.format(new Date());  
            try ( FileOutputStream fileoutMed = new FileOutputStream(f.getPath()+"_DGStock_CreditClient"+ fileSuffix + ".xlsx")) {
                wbAbon.write(fileoutMed);
            }   catch (Exception ex) {
                    System.err.println(ex);  
                }
    }
    
    @FXML
    public void ExportDonnee2() throws FileNotFoundException, IOException  {
        int index = 0;
         File f = save();
         
          XSSFWorkbook wbAbon = new XSSFWorkbook();
            XSSFSheet sheetAbon = wbAbon.createSheet("Liste Devis");
            XSSFRow headrAbon = sheetAbon.createRow(0);
            sheetAbon.autoSizeColumn(0);
            sheetAbon.autoSizeColumn(1);
            sheetAbon.autoSizeColumn(2);
            sheetAbon.autoSizeColumn(3);
            sheetAbon.autoSizeColumn(4);
           
            index = 1;
                for (int j = 0; j < TableCreditsFournisseurs.getColumns().size() - 1; j++) {
                    headrAbon.createCell(j).setCellValue(TableCreditsFournisseurs.getColumns().get(j).getText());
                }
                for (int i = 0; i < TableCreditsFournisseurs.getItems().size(); i++) {
                    headrAbon = sheetAbon.createRow(i + index);
                    for (int j = 0; j < TableCreditsFournisseurs.getColumns().size() - 1; j++) {
                        if (TableCreditsFournisseurs.getColumns().get(j).getCellData(i) != null) {
                            headrAbon.createCell(j).setCellValue(TableCreditsFournisseurs.getColumns().get(j).getCellData(i).toString());
                        } else {
                            headrAbon.createCell(j).setCellValue("");
                        }
                    }
                }
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String fileSuffix = formatter.format(new Date());  
            try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath()+"_DGStock_CreditFournisseur"+ fileSuffix + ".xlsx")) {
                wbAbon.write(fileoutMed);
            }   catch (Exception ex) {
                    System.err.println(ex);  
                }
    }
    
   
}
