/*
 * Shows purchases from an HTTP API as a paged table filtered by a start date, an end date and a
 * user id, with summary totals, and exports the rows currently in the table to an Excel file.
 * initialize applies the labels for the user's language and sets up the column cell factories.
 * initWindow or Filtrage then stores the filter strings and installs CreatePage as the pagination
 * page factory. Each CreatePage call fetches one page on a background Task, updates the totals and
 * the page count on the FX thread, and puts the rows into the shared RecevedDataHttp list. The
 * three filter fields are shared state that the worker thread reads when it builds the request
 * URL.
 */
package torlabex.Inventaire;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDatePicker;

import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.AchatModel;
import torlabex.Models.ModeleFournisseur;
import torlabex.Models.ModeleUserAdmin;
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
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

public class TopAchatsController implements Initializable {

    @FXML
    private Label total_achats, totalTTC, totalHT, totalrestant, total_sans_facturation, total_avec_facturation, total_paye;

    /**
     * Filter values sent with every page request; they stay empty until initWindow or Filtrage
     * stores them, and the background task reads them when it runs.
     */
    String date_debut = "", date_fin = "", IdUser = "";

    @FXML
    private Label Monay, Monay1, Monay2, Monay3, Monay4, Monay5;

    @FXML
    private TableView<AchatModel> tabAchat;

    @FXML
    private TableColumn<AchatModel, String> col_fournisseur, col_totalHT, col_ttc, col_restant, col_date_achat,
            col_user;

    /**
     * One list instance is reused as the table's items; each loaded page replaces its contents
     * with setAll.
     */
    private ObservableList<AchatModel> RecevedDataHttp = FXCollections.observableArrayList();

    protected static int total = 0, per_page = 0;
    @FXML
    private Pagination pagination;

    /**
     * Owner window passed to the save dialog.
     */
    private Stage save;

    @FXML
    private JFXButton btn_excel;

    @FXML
    private Label fx_total,
            fx_totalTTC,
            fx_totalHT,
            fx_totalrestant,
            fx_total_sans_facturation,
            fx_total_avec_facturation,
            fx_total_paye;

    @FXML
    private StackPane stackPaneBlack, StackPaneProgress;
    @FXML
    private VBox vBoxAttendre;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Only the codes "fr" and "arb" change the labels; any other language keeps the text
        // defined in the FXML.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        initTableAchat();
    }

    /**
     * PropertyValueFactory looks up a getter by name, so "TotalHT" needs getTotalHT() or
     * TotalHTProperty() on AchatModel. The supplier and creator columns read nested objects, so
     * they use lambdas instead.
     */
    private void initTableAchat() {

        // Utilise une cellValueFactory qui extrait le nom du fournisseur depuis l'objet imbriqué
        col_fournisseur.setCellValueFactory(cellData -> {
            // A purchase without a supplier shows an empty cell instead of failing.
            ModeleFournisseur fournisseurModel = cellData.getValue().getFournisseur();
            String nom = (fournisseurModel != null) ? fournisseurModel.getNom() : "";
            return new SimpleStringProperty(nom);
        });

        // Pour les autres colonnes, les attributs existent directement dans AchatModel :
        col_totalHT.setCellValueFactory(new PropertyValueFactory<>("TotalHT"));
        col_ttc.setCellValueFactory(new PropertyValueFactory<>("TotalTTC"));
        col_restant.setCellValueFactory(new PropertyValueFactory<>("restantTotal"));
        col_date_achat.setCellValueFactory(new PropertyValueFactory<>("createAt"));

        // Pour la colonne utilisateur, même approche que pour le fournisseur
        col_user.setCellValueFactory(cellData -> {
            ModeleUserAdmin createur = cellData.getValue().getCreateur();
            String nom = (createur != null) ? createur.getName() : "";
            return new SimpleStringProperty(nom);
        });
    }

    /**
     * Both date pickers must hold a value, because getValue() is dereferenced before the try
     * block. The LocalDate is stored in its ISO form, for example 2024-03-01, and the method
     * returns this so the caller can chain calls.
     */
    public TopAchatsController initWindow(JFXDatePicker date_debut, JFXDatePicker date_fin, String IdUser) {
        this.date_debut = date_debut.getValue().toString();
        this.date_fin = date_fin.getValue().toString();
        this.IdUser = IdUser;
        try {
            getAchat();
        } catch (Exception ex) {
            System.out.println("err get achat :" + ex);
        }
        return this;
    }

    public void getAchat() throws Exception {
        // Installing the factory starts loading; the pagination calls CreatePage with a zero-based
        // page index whenever it needs a page.
        pagination.setPageFactory(pageIndex -> CreatePage(pageIndex));
    }

    @FXML
    private void exportAchat(ActionEvent event) {
        int index = 0;
        File f = save();
        if (f == null) {
            return;
        }
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Meilleur Achats " + date_debut + " et " + date_fin);
        XSSFRow headrAbon = sheetAbon.createRow(0);
        headrAbon.createCell(0).setCellValue("Nom fournisseur");
        headrAbon.createCell(1).setCellValue("TotalHT");
        headrAbon.createCell(2).setCellValue("TTC");
        headrAbon.createCell(3).setCellValue("Montant resté");
        headrAbon.createCell(4).setCellValue("Date d'achat");
        // Column widths are computed from the header row alone, because the data rows are added
        // afterwards.
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        index = 1;
        // La dernière colonne (utilisateur) n'est pas exportée
        for (int i = 0; i < tabAchat.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < tabAchat.getColumns().size() - 1; j++) {
                if (tabAchat.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tabAchat.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }
        }

        // The file name is the chosen path plus a fixed suffix, today's date and .xlsx, so
        // choosing "rapport" gives rapport_DGStock_Meilleur_Achats_ followed by the date and the
        // extension.
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // try-with-resources closes the stream; a write error is only printed, and the user gets
        // no message.
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_Meilleur_Achats_" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    /**
     * Returns the chosen file, or null if the dialog is cancelled. The start folder is the shared
     * FXMLInitialController.path, and the catch falls back to C:\ when building that File fails,
     * for example when the path is null.
     */
    public File save() {
        FileChooser fileChooser = new FileChooser();
        try {
            fileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            fileChooser.setInitialDirectory(new File("C:\\"));
        }
        // The "*" filter accepts any name, because the .xlsx extension is added when the file is
        // written.
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Excel Files", "*"));
        File f = fileChooser.showSaveDialog(save);
        if (f != null) {
            // Stores the folder in the shared static so the next chooser opens there.
            FXMLInitialController.path = f.getParent();
        }
        return f;
    }

    @FXML
    public void VersionFR() {
        col_fournisseur.setText("Fournisseur");
        col_totalHT.setText("TotalHT");
        col_ttc.setText("TTC");
        col_restant.setText("Montant resté");
        col_date_achat.setText("Date d'achat");
        col_user.setText("Nom d'utilisateur");
        btn_excel.setText("Enregistrer en Excel");
    }

    /**
     * Unlike VersionFR, this also relabels the summary captions.
     */
    @FXML
    public void VersionArb() {
        col_fournisseur.setText("المورد");
        col_totalHT.setText("المبلغ الاجمالي الغير شامل لضريبة");
        col_ttc.setText("المبلغ الاجمالي شامل لضريبة");
        col_restant.setText("المبلغ المتبقي");
        col_date_achat.setText("تاريخ الشراء");
        col_user.setText("اسم المستخدم");
        btn_excel.setText("حفظ");

        fx_total.setText("المجموع :");
        fx_totalTTC.setText("المبلغ الإجمالي شامل الضريبة:");
        fx_totalHT.setText("المبلغ الإجمالي بدون ضريبة:");
        fx_totalrestant.setText("المبلغ المتبقي:");
        fx_total_sans_facturation.setText("الإجمالي بدون فاتورة:");
        fx_total_avec_facturation.setText("الإجمالي مع الفاتورة:");
        fx_total_paye.setText("إجمالي الدفع:");
    }

    /**
     * Sets all six currency labels to the user's currency name in French or Arabic. For any other
     * language code the labels are left unchanged.
     */
    private void Devise() {
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            Monay.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay1.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay2.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay3.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay4.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay5.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            Monay.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay1.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay2.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay3.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay4.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay5.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
        }
    }

    /**
     * Does the same as initWindow, but lets exceptions reach the caller and returns nothing; the
     * date pickers must hold values.
     */
    public void Filtrage(JFXDatePicker date_debut, JFXDatePicker date_fin, String IdUser) throws Exception {
        this.date_debut = date_debut.getValue().toString();
        this.date_fin = date_fin.getValue().toString();
        this.IdUser = IdUser;
        pagination.setPageFactory(pageIndex -> CreatePage(pageIndex));

    }

    /**
     * Returns the table at once and fills it later, when the task finishes. The dark overlay and
     * the progress indicator stay visible until the task succeeds or fails.
     */
    private Node CreatePage(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // The API counts pages from 1, so page index 0 requests page 1.
        int pageAPI = pageindex + 1;

        Task<ObservableList<AchatModel>> task = new Task<ObservableList<AchatModel>>() {
            @Override
            protected ObservableList<AchatModel> call() throws Exception {

                ObservableList<AchatModel> tempList = FXCollections.observableArrayList();
                try {
                    // Runs on the worker thread, using the filter fields as they are when the task
                    // runs.
                    JSONObject objectTMP = NetworkApi.httpGet(
                            ExternalRoute.getInventaire(
                                    ExternalRoute.getRouteInventaireAchat(), pageAPI, date_debut, date_fin, IdUser));

                    // 1. EXTRACTION DES DONNÉES 'META'
                    if (objectTMP.has("meta")) {
                        JSONObject meta = objectTMP.getJSONObject("meta");

                        // Labels and pagination are UI controls, so these updates are sent to the
                        // FX thread instead of being made from the worker.
                        Platform.runLater(() -> {
                            // The summary labels are refreshed only when index 0 loads, so moving
                            // to later pages keeps the figures from the first page. Missing keys
                            // show "0" or "0.00".
                            if (pageindex == 0) {
                                total_achats.setText(meta.optString("total", "0"));
                                totalTTC.setText(meta.optString("totalTTC_sum", "0.00"));
                                totalHT.setText(meta.optString("totalHT_sum", "0.00"));
                                totalrestant.setText(meta.optString("restant_sum", "0.00"));
                                total_sans_facturation.setText(meta.optString("total_sans_facturation", "0.00"));
                                total_avec_facturation.setText(meta.optString("total_avec_facturation", "0.00"));
                                total_paye.setText(meta.optString("total_paye", "0.00"));
                            }

                            // When last_page is missing the count is 1. For example, last_page 25
                            // sets 25 pages with 10 indicators, and last_page 4 sets 4 pages with
                            // 4 indicators.
                            int totalPages = meta.optInt("last_page", 1);
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                            }
                        });
                    }

                    // 2. EXTRACTION DES DONNÉES PRINCIPALES
                    JSONArray element = objectTMP.getJSONArray("data");

                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(AchatModel.fromJsonListAchat(element.getJSONObject(i)));
                    }

                    return tempList;
                } catch (Exception ex) {
                    // Rethrowing lets the error reach setOnFailed through getException().
                    throw ex;
                }
            }
        };

        // Task success handlers run on the FX thread, so touching the table here is allowed.
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            // setAll replaces the rows from the previous page instead of appending to them.
            RecevedDataHttp.setAll(task.getValue());
            tabAchat.setItems(RecevedDataHttp);
        });

        // On failure the overlay is hidden and the error is printed, while the table keeps
        // whatever rows it already had.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        // A daemon thread does not keep the application running after the window closes.
        th.setDaemon(true);
        th.start();

        // Every page index returns the same table node; only its rows change.
        return tabAchat;
    }

}
