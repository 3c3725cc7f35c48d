/*
 * Shows accounting totals and per-client sales for the logged-in user in a JavaFX view. On load it
 * may switch the labels to Arabic, binds the table columns, fetches unfiltered figures from the
 * accounting route, and only then attaches the month listener. Each fetch empties the shared data
 * list, fills the summary labels from the JSON response, and refills the table. Picking a month
 * fetches again, using the month's index and the user's year. The export handler writes the
 * visible columns and rows to an xlsx file whose base name comes from a save dialog.
 */
package torlabex.comptabilite;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;

import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleComptabilite;
import torlabex.Routage.ExternalRoute;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListeComptabiliteController implements Initializable {
     private Stage save;
    @FXML
    private Label fx_total_achat;
    @FXML
    private Label total_achat_ht;
    @FXML
    private Label fx_tva_achat;
    @FXML
    private Label tva_achat;
    @FXML
    private Label fx_chiffres;
    @FXML
    private Label chiffres_affaires;
    @FXML
    private Label fx_tva_vente;
    @FXML
    private Label tva_vente;
    @FXML
    private Label fx_precompte;
    @FXML
    private Label precompte;
    @FXML
    private Label fx_deduction;
    @FXML
    private Label deduction;
    @FXML
    private Label fx_tv_apayer;
    @FXML
    private Label tva_payer;
    @FXML
    private JFXComboBox<String> comboMois;
    @FXML
    private Label fx_comptabilite;
    @FXML
    private TableView<ModeleComptabilite> tableux;
    @FXML
    private TableColumn<ModeleComptabilite, String> col_nom_client;
    @FXML
    private TableColumn<ModeleComptabilite, String> col_ttc;
    @FXML
    private TableColumn<ModeleComptabilite, String> col_Total;
    @FXML
    private TableColumn<ModeleComptabilite, String> col_nbr;
    @FXML
    private Label fx_deduction1;
    @FXML
    private Label total_achat_nonFacture;
    @FXML
    private Label fx_deduction11;
    @FXML
    private Label total_vente_nonFacture;
    /**
     * Backing list for the table. The same instance is cleared and refilled on every fetch, so the
     * table never holds rows from two responses.
     */
    ObservableList<ModeleComptabilite> data = FXCollections.observableArrayList();
    /**
     * The order sets the month number: "Tous" is at index 0 and "Janvier" through "Décembre" are
     * at 1 to 12, which the listener sends as the month.
     */
    ObservableList<String> mois = FXCollections.observableArrayList("Tous","Janvier", "Février", "Mars", "Avril", "Mai", "Juin", "Juillet", "Août", "Septembre", "Octobre", "Novembre", "Décembre"
            );
    @FXML
    private JFXButton exporter;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Runs before initTable and the first fetch, so the Arabic column titles are in place
        // before any rows appear and are the ones an export uses as headers.
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        initTable();
        comboMois.setItems(mois);
        // Both calls share one try, so if the first fetch throws, ChangerMois is skipped and
        // choosing a month triggers no refetch.
        try {
            GetData("","");
            ChangerMois();
        } catch (Exception ex) {
            System.out.println("err get comptabilite :"+ex);
        }

    }
    private void initTable() {
        // PropertyValueFactory looks up a matching property or getter on ModeleComptabilite by
        // each string, so these names must match that model exactly.
        col_nom_client.setCellValueFactory(new PropertyValueFactory<>("client"));
        col_Total.setCellValueFactory(new PropertyValueFactory<>("total_th"));
        col_ttc.setCellValueFactory(new PropertyValueFactory<>("total_ttc"));
        col_nbr.setCellValueFactory(new PropertyValueFactory<>("nobmreVente"));
    }
    /**
     * Month and year go straight into the route; "Tous" passes both as empty strings.
     */
    private void GetData(String month, String year) throws Exception {
        // Clearing happens before the request, so a failed call leaves the table empty instead of
        // showing the previous month.
        data.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetComptabilite(month,year));
        JSONArray element = objectTMP.getJSONArray("stats_par_client");
        // opt returns null for an absent key, and toString on it throws, so every summary key must
        // be in the response for the table to be filled.
        total_achat_ht.setText(objectTMP.opt("total_achats_ht").toString());
        tva_achat.setText(objectTMP.opt("tva_sur_achats").toString());
        chiffres_affaires.setText(objectTMP.opt("chiffre_affaire").toString());
        tva_vente.setText(objectTMP.opt("tva_sur_ventes").toString());
        precompte.setText(objectTMP.opt("precompte_anterieur").toString());
        deduction.setText(objectTMP.opt("deduction").toString());
        tva_payer.setText(objectTMP.opt("tva_a_payer").toString());
        total_achat_nonFacture.setText(objectTMP.opt("total_achats_non_factures").toString());
        total_vente_nonFacture.setText(objectTMP.opt("total_ventes_non_factures").toString());
        for(int i = 0; i<element.length(); i++) {
            data.add(ModeleComptabilite.fromJson(element.getJSONObject(i)));
        }
        // Passing the same list again is harmless; it binds the table to data on the first call.
        tableux.setItems(data);

    }
    private void ChangerMois() {
        comboMois.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    // Compares the displayed text rather than the index, so the label must stay
                    // exactly "Tous" for the unfiltered fetch to be chosen.
                    if(comboMois.getValue().equals("Tous")){
                        GetData("","");
                    }else{
                        System.out.println("Mois selectionne  "+comboMois.getValue());
                        // "Tous" sits at index 0, so the index is the month number
                        int m = comboMois.getSelectionModel().getSelectedIndex();
                        // For example, choosing "Mars" gives index 3, so the request is
                        // GetData("3", year), with the year taken from the logged-in user.
                        GetData(m+"", FXMLLoginController.user.getAnnee());
                    }
                } catch (Exception ex) {
                    System.out.println("err filtrage  "+ex);
                }
            }
        });
    }

    @FXML
    private void Enregistrer()  throws Exception {
        XSSFRow  headrAbon;
        int index=0;
        File f =save();
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Comptabilité");
        // Row 0 holds the column titles, so data row i is written to sheet row i+1.
        headrAbon = sheetAbon.createRow(0);
        index=1;
        for(int j=0; j<tableux.getColumns().size();j++)
            headrAbon.createCell(j).setCellValue(tableux.getColumns().get(j).getText());

        for(int i =0; i<tableux.getItems().size();i++) {

            headrAbon = sheetAbon.createRow(i+1);


            for(int j=0; j<tableux.getColumns().size();j++)
                if (tableux.getColumns().get(j).getCellData(i)!= null) {
                    headrAbon.createCell(j).setCellValue(tableux.getColumns().get(j).getCellData(i).toString());
                }else{
                    headrAbon.createCell(j).setCellValue("");
                }
        }
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // The chosen path gets a fixed suffix, a yyyy-MM-dd stamp and ".xlsx" appended, so
        // choosing "rapport" writes rapport_DGStock_Comptabilité followed by that day's date. A
        // write error is only printed to standard error.
        try(FileOutputStream fileoutMed = new FileOutputStream(f.getPath()+"_DGStock_Comptabilité"+fileSuffix+".xlsx")) {
            wbAbon.write(fileoutMed);
        } catch(Exception e) {
            System.err.println(e);
        }
    }

    public File save() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Excel Files", "*")
        );
        return fileChooser.showSaveDialog(save);
    }

    @FXML
    public void VersionArb() {
        fx_total_achat.setText("إجمالي الشراء بدون ضريبة القيمة المضافة");
        fx_total_achat.setStyle("-fx-font-size:10px");
        fx_tva_achat.setText("ضريبة القيمة المضافة على الشراء");
        fx_tva_achat.setStyle("-fx-font-size:12px");
        fx_chiffres.setText("حجم المبيعات");
        fx_chiffres.setStyle("-fx-font-size:16px");
        fx_tva_vente.setText("ضريبة القيمة المضافة على البيع");
        fx_tva_vente.setStyle("-fx-font-size:12px");
        fx_tv_apayer.setText("ضريبة القيمة المضافة الواجب دفعها");
        fx_tv_apayer.setStyle("-fx-font-size:16px");
        fx_deduction11.setText("إجمالي المبيعات (بدون فاتورة)");
        fx_deduction11.setStyle("-fx-font-size:12px");
        fx_deduction1.setText("إجمالي المشتريات (بدون فاتورة)");
        fx_deduction1.setStyle("-fx-font-size:12px");
        fx_deduction.setText("خصم");
        fx_precompte.setText("الدفع المسبق ");
        comboMois.setPromptText("الشهر");
        exporter.setText("الحفظ بصيغة ايكسل");
        col_nom_client.setText("عميل");
        col_ttc.setText("المجموع الشامل لضريبة");
        col_Total.setText("المجموع بدون الضريبة");
        col_nbr.setText("عدد المبيعات");
     }


}
