/*
 * Shows a paged table of sales without an invoice for a date range and user, fetched from an HTTP
 * endpoint, with summary totals and an Excel export. initialize picks the label language and binds
 * the columns. initWindow or Filtrage then store the range and install a page factory on the
 * Pagination. Each page request runs a background Task that fetches that page, fills the totals
 * when it is the first page, adjusts the page count, and loads the rows into the shared static
 * list shown by the table. exportAchat writes the table's current rows to an .xlsx file whose path
 * comes from save.
 */
package torlabex.Inventaire;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDatePicker;

import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleClient;
import torlabex.Models.VenteModel;
import torlabex.Routage.ExternalRoute;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.StackPane;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

public class VentesNonFactureController implements Initializable {

    @FXML
    private Label total_ventes;
    @FXML
    private Label totalTTC;
    @FXML
    private Label Monay;
    @FXML
    private Label totalHT;
    @FXML
    private Label Monay1;
    @FXML
    private Label totalrestant;
    @FXML
    private Label Monay2;
    @FXML
    private Label total_sans_facturation;
    @FXML
    private Label Monay3;
    @FXML
    private Label total_paye;
    @FXML
    private Label Monay5;
    @FXML
    private Pagination pagination;
    @FXML
    private TableView<VenteModel> tabVentes;
    @FXML
    private TableColumn<VenteModel, String> col_num;
    @FXML
    private TableColumn<VenteModel, String> col_client;
    @FXML
    private TableColumn<VenteModel, String> col_date;
    @FXML
    private TableColumn<VenteModel, String> col_ttc;
    String date_debut = "";
    String date_fin = "";
    String IdUser = "";
    protected static int total = 0;
    protected static int per_page = 0;
    /**
     * Static, so every instance shares one list; each successful page load replaces its whole
     * contents with setAll.
     */
    public static ObservableList<VenteModel> RecevedDataHttp = FXCollections.observableArrayList();
    private Stage save;
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private JFXButton btn_excel;
    @FXML
    private Label fx_total;
    @FXML
    private Label fx_totalTTC;
    @FXML
    private Label fx_totalHT;
    @FXML
    private Label fx_totalrestant;
    @FXML
    private Label fx_total_sans_facturation;
    @FXML
    private Label fx_total_paye;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Only "fr" and "arb" change any text; any other language code keeps the FXML texts and
        // leaves the currency labels unset.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();

        }
        Devise();
        initTableStock();
    }

    private void initTableStock() {
        // The client name comes from the nested client object; a sale with no client shows an
        // empty string instead of failing.
        col_client.setCellValueFactory(cellData -> {
            ModeleClient clientTMP = cellData.getValue().getClient();
            String nom = (clientTMP != null) ? clientTMP.getNom() : "";
            return new SimpleStringProperty(nom);
        });

        // PropertyValueFactory finds the value by reflection from the given name, so "numeroOrder"
        // must match a property or getter on VenteModel.
        col_num.setCellValueFactory(new PropertyValueFactory<>(
                "numeroOrder"));
        col_date.setCellValueFactory(new PropertyValueFactory<>(
                "createdAt"));
        col_ttc.setCellValueFactory(new PropertyValueFactory<>(
                "totalTTC"));

    }

    /**
     * Both pickers must hold a date, or getValue().toString() throws; LocalDate.toString gives the
     * ISO yyyy-MM-dd form passed to the API. Errors from GetData are printed and swallowed, and
     * the controller is returned for chaining.
     */
    public VentesNonFactureController initWindow(JFXDatePicker date_debut, JFXDatePicker date_fin, String IdUser) {
        this.date_debut = date_debut.getValue().toString();
        this.date_fin = date_fin.getValue().toString();
        this.IdUser = IdUser;
        try {
            GetData();
        } catch (Exception ex) {
            System.out.print("err getdata :" + ex);
        }
        return this;
    }

    public void GetData() throws Exception {
        // Installing a page factory makes the Pagination call it for the current page, so this is
        // what starts the first fetch.
        pagination.setPageFactory((Integer pageIndex) -> CreatePage(pageIndex));
    }

    @FXML
    private void exportAchat(ActionEvent event) {
        int index = 0;
        File f = save();
        if (f == null) {
            return;
        }
        XSSFWorkbook wbAbon = new XSSFWorkbook();

        // The sheet name carries the chosen start and end dates.
        XSSFSheet sheetAbon = wbAbon.createSheet("Meilleur Vente " + date_debut + " et " + date_fin);

        XSSFRow headrAbon = sheetAbon.createRow(0);
        headrAbon.createCell(0).setCellValue("N°");
        headrAbon.createCell(1).setCellValue("Nom client");
        headrAbon.createCell(2).setCellValue("Date de vente");
        headrAbon.createCell(3).setCellValue("Montant TTC");

        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        index = 1;

        // Data rows start at sheet row 1 because row 0 holds the headers. Cells are read through
        // each column's getCellData, so the file matches what the table shows, including the
        // computed client name, and holds only the rows of the page currently loaded.
        for (int i = 0; i < tabVentes.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < tabVentes.getColumns().size(); j++) {
                if (tabVentes.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tabVentes.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }

            }
        }
        // The output name is the chosen path plus a fixed suffix, today's date and ".xlsx".
        // Choosing "rapport" in some folder therefore writes
        // "rapport_DGStock_Meilleur_Vente_Facteur_<today>.xlsx" next to it.
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // try-with-resources closes the stream even when writing fails; the failure is only
        // printed.
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_Meilleur_Vente_Facteur_" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    public File save() {
        FileChooser fileChooser = new FileChooser();
        // If the remembered path is null, the File constructor throws and the dialog starts at C:\
        // instead.
        try {
            fileChooser.setInitialDirectory(
                    new File(FXMLInitialController.path)
            );
        } catch (Exception ex) {
            fileChooser.setInitialDirectory(
                    new File("C:\\")
            );
        }

        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Excel Files", "*"));
        File f = fileChooser.showSaveDialog(save);
        // A cancelled dialog returns null and leaves the remembered folder unchanged; otherwise
        // the folder is kept for the next export.
        if (f != null) {
            FXMLInitialController.path = f.getParent();
        }
        return f;
    }

    /**
     * Sets only the column headers and the button; the summary captions keep their FXML text in
     * French.
     */
    @FXML
    public void VersionFR() {
        col_client.setText("Client");
        col_num.setText("N°vente");
        col_date.setText("Date de vente");
        col_ttc.setText("Montant TTC");
        btn_excel.setText("Enregistrer en Excel");

    }

    @FXML
    public void VersionArb() {
        col_client.setText("الزبون");
        col_num.setText("رقم عملية البيع");
        col_date.setText("تاريخ البيع");
        col_ttc.setText("المبلغ الإجمالي");
        btn_excel.setText("حفظ");
        fx_total.setText("المجموع :");
        fx_totalTTC.setText("المبلغ الإجمالي شامل الضريبة:");
        fx_totalHT.setText("المبلغ الإجمالي بدون ضريبة:");
        fx_totalrestant.setText("المبلغ المتبقي:");
        fx_total_sans_facturation.setText("الإجمالي بدون فاتورة:");
        fx_total_paye.setText("إجمالي الدفع:");

    }

    /**
     * The same currency designation goes on all five amount labels, in French or Arabic according
     * to the user's language.
     */
    private void Devise() {
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            Monay.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay1.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay2.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay3.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay5.setText(FXMLLoginController.user.getDevise().getDesignation_fr());

        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            Monay.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay1.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay2.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay3.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay5.setText(FXMLLoginController.user.getDevise().getDesignation_ar());

        }
    }

    /**
     * Does the same as initWindow but lets exceptions reach the caller. Replacing the page factory
     * makes the Pagination reload the current page with the new range.
     */
    public void Filtrage(JFXDatePicker date_debut, JFXDatePicker date_fin, String IdUser) throws Exception {
        this.date_debut = date_debut.getValue().toString();
        this.date_fin = date_fin.getValue().toString();
        this.IdUser = IdUser;
        pagination.setPageFactory((Integer pageIndex) -> CreatePage(pageIndex));
    }

    /**
     * Returns the table at once as the page node; its rows arrive later when the task succeeds.
     * Meanwhile the overlay and progress panes stay visible.
     */
    private Node CreatePage(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // The API counts pages from 1 while Pagination counts from 0, so page index 0 requests
        // page 1.
        int pageAPI = pageindex + 1;
        Task<ObservableList<VenteModel>> task = new Task<ObservableList<VenteModel>>() {
            @Override
            protected ObservableList<VenteModel> call() throws Exception {
                ObservableList<VenteModel> tempList = FXCollections.observableArrayList();
                try {
                    JSONObject objectTMP
                            = NetworkApi.httpGet(
                                    ExternalRoute.getInventaire(ExternalRoute.getRouteInventaireVenteNonFacture(),
                                            pageAPI, date_debut, date_fin, IdUser)
                            );
                    if (objectTMP.has("meta")) {
                        JSONObject meta = objectTMP.getJSONObject("meta");
                        // The meta values are applied through runLater because labels and the
                        // Pagination may only be changed on the FX thread.
                        Platform.runLater(() -> {
                            // The totals cover the whole range, so they are refreshed only when
                            // the first page loads; missing keys show "0".
                            if (pageindex == 0) {
                                total_ventes.setText(meta.optString("total", "0"));
                                totalTTC.setText(meta.optString("totalTTC_sum", "0"));
                                totalHT.setText(meta.optString("totalHT_sum", "0"));
                                totalrestant.setText(meta.optString("restant_sum", "0"));
                                total_sans_facturation.setText(meta.optString("total_sans_facturation", "0"));
                                total_paye.setText(meta.optString("total_paye", "0"));
                            }
                            // Without "last_page" there is one page. For a last_page of 25 the
                            // count becomes 25 with 10 indicators shown; the check skips the
                            // update when the count is already right.
                            int lastPage = meta.optInt("last_page", 1);
                            if (pagination.getPageCount() != lastPage) {
                                pagination.setPageCount(lastPage);
                                pagination.setMaxPageIndicatorCount(Math.min(lastPage, 10));
                            }
                        });
                    }

                    // A response without a "data" array throws here, and the task ends in the
                    // failed state.
                    JSONArray element = objectTMP.getJSONArray("data");

                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(VenteModel.fromJson(element.getJSONObject(i)));
                    }

                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }
            }
        };

        // Runs on the FX thread: it hides the overlay and shows the fetched rows through the
        // shared list.
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            RecevedDataHttp.setAll(task.getValue());
            tabVentes.setItems(RecevedDataHttp);
        });

        // On failure the overlay is hidden and the table keeps whatever rows it already had.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        // A daemon thread does not keep the application alive if the window closes while a request
        // is still running.
        th.setDaemon(true);
        th.start();
        return tabVentes;
    }
}
