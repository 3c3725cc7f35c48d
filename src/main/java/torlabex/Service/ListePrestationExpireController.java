/*
 * Lists expired prestations from the server in a paginated table and gives each row actions for
 * editing, deleting, changing state, payments, client details, history, comments and printing. The
 * table can also be exported to Excel. `initialize` sets the labels and column mappings, then
 * installs a page factory on the Pagination control. Each page request runs a background Task
 * against the expired-services route, updates the page count on the FX thread, and swaps the rows
 * into the shared `Services` list. Row actions open windows through `WindowsComponent`. Most of
 * them then reload the page held in the static `page` through `CreatePageActuel`. The print
 * methods fetch the full prestation again, turn its stock items and service types into report
 * lines, and fill a compiled Jasper report with parameters.
 */
package torlabex.Service;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Caisse.DetailsVersementController;
import torlabex.Clients.DetailsClientsController;
import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Impression.TypeImpressionPrestationController;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.Commentaire;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.Magasin;
import torlabex.Models.ModeleClient;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Models.ProduitClient;
import torlabex.Models.ServiceModele;
import torlabex.Models.SimpleModel;
import torlabex.Models.TypeServiceModele;
import torlabex.Models.VenteModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Callback;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.view.JasperViewer;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Controller behind the expired-prestations screen. The FXML fields are injected by the loader
 * before `initialize` runs, so none of them may be touched in a constructor.
 */
public class ListePrestationExpireController  implements Initializable {

    @FXML
    private TextField Text_Recherche;

    /**
     * Backing list of the table. Each loader fills it with `setAll` rather than creating a new
     * list, so the table always shows this same instance after `setItems`.
     */
    private ObservableList<ServiceModele> Services = FXCollections.observableArrayList();

    /**
     * Working list of report lines for the two document prints. Both print methods clear it first,
     * so lines from an earlier print of another prestation are not carried into the next one.
     */
    private ObservableList<ExemplaireModel> ObservableListExemplairesPannier = FXCollections.observableArrayList();

    @FXML
    private TableView<ServiceModele> tabCommandesClient;

    @FXML
    private TableColumn<ServiceModele, String> col_num;

    @FXML
    private TableColumn<ServiceModele, String> col_client;

    @FXML
    private TableColumn<ServiceModele, String> col_numclient;

    @FXML
    private TableColumn<ServiceModele, String> col_date;

    @FXML
    private TableColumn<ServiceModele, String> col_details;

    @FXML
    private TableColumn<ServiceModele, String> col_ttc;

    @FXML
    private TableColumn<ServiceModele, String> col_user;

    @FXML
    private TableColumn<ServiceModele, String> col_NbrCommentaire;

    /**
     * Drives every load. Its page factory is switched between the browse version and the search
     * version, and Pagination calls the factory for the page being shown.
     */
    @FXML
    private Pagination pagination1;
    protected static int total = 0;
    protected static int per_page = 0;
    /**
     * One-based page number read only by `CreatePageActuel`. Callers store the Pagination's
     * zero-based current index plus one before reloading, so index 2 becomes page 3.
     */
    protected static int page = 1;
    /**
     * Dark overlay shown together with `StackPaneProgress` while a request is running. Every
     * success and failure handler hides both again.
     */
    @FXML
    private StackPane stackPaneBlack;

    @FXML
    private StackPane StackPaneProgress;

    private Stage save;

    @FXML
    private JFXButton exporter;

    /**
     * Setup runs in a fixed order: Arabic labels, column mappings, page factory plus search hooks,
     * then the action column. Installing the page factory starts the first load, so the columns
     * must already be mapped. Exceptions from the page factory or search setup are only printed,
     * and `addButtonToTable` sits outside that try, so the action column is still added.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            // Only the Arabic case changes labels here; the French texts come from the FXML. The
            // action column chooses its own header in `addButtonToTable`.
            VersionArb();
        }
        initTableService();
        try {
            GetData();
            SearchMethodeService();
        } catch (Exception ex) {
            System.out.println("exception : " + ex);
        }
        addButtonToTable();

    }

    private void initTableService() {
        // Shows the client's name, or an empty cell when the prestation has no client attached.
        col_client.setCellValueFactory(cellData -> {
            ModeleClient clientTMP = cellData.getValue().getClient();
            String nom = clientTMP != null ? clientTMP.getNom() : "";
            return new SimpleStringProperty(nom);
        });
        // Shows the client's phone in the client-number column, with the same empty fallback when
        // there is no client.
        col_numclient.setCellValueFactory(cellData -> {
            ModeleClient client = cellData.getValue().getClient();
            String num = client != null ? client.getPhone() : "";
            return new SimpleStringProperty(num);
        });
        // PropertyValueFactory looks up the `createdAt` property or getter on `ServiceModele` by
        // reflection. If it finds neither, the cell stays blank and no compile error is raised.
        col_date.setCellValueFactory(new PropertyValueFactory<>("createdAt"));
        // The state column shows the designation of the `etat` object and falls back to "/" rather
        // than an empty string when there is no state.
        col_details.setCellValueFactory(cellData -> {
            SimpleModel etat = cellData.getValue().getEtat();
            String nom = etat != null ? etat.getDesignation() : "/";
            return new SimpleStringProperty(nom);
        });
        col_ttc.setCellValueFactory(new PropertyValueFactory<>("totalTTC"));
        col_user.setCellValueFactory(cellData -> {
            // Shows the creator's user name, empty when the prestation carries no creator.
            ModeleUserAdmin createur = cellData.getValue().getCreateur();
            String nom = createur != null ? createur.getName() : "";
            return new SimpleStringProperty(nom);
        });
        col_num.setCellValueFactory(new PropertyValueFactory<>("num"));
        // Resolved by reflection from the exact name `NbrCommentaire`, so renaming that property
        // on the model silently blanks this column.
        col_NbrCommentaire.setCellValueFactory(new PropertyValueFactory<>("NbrCommentaire"));

    }

    /**
     * Replaces the column headers, the search prompt and the export button text with their Arabic
     * versions, and right-aligns the search field. `initialize` calls it only when the user's
     * language is "arb".
     */
    @FXML
    public void VersionArb() {
        col_numclient.setText("رقم الزبون");
        Text_Recherche.setPromptText("اكتب للبحث ");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        col_NbrCommentaire.setText("عدد التعليقات");
        col_client.setText("الزبون");
        col_date.setText("التاريخ");
        col_details.setText("الحالة");
        col_ttc.setText("المجموع باضافة الضريبة");
        col_user.setText("إسم المستخدم");
        col_num.setText("رقم");
        exporter.setText("حفظ بصيغة ايكسل");
    }

    /**
     * Puts the table back in browse mode. Pagination calls the new factory for the page being
     * shown, which starts a load from the unfiltered route.
     */
    @FXML
    private void GetData() throws Exception {

        pagination1.setPageFactory((Integer p) -> CreatePage(p));
    }

    /**
     * Puts the table in search mode. Every page the user turns to from now on is fetched with the
     * text the search field holds at that moment.
     */
    @FXML
    private void GetDataServiceSearch() throws Exception {

        pagination1.setPageFactory((Integer p) -> CreatePageSearch(p));
    }

    /**
     * Searching is driven only by Enter, so typing alone sends nothing. Clearing the field by any
     * means switches straight back to the unfiltered list.
     */
    private void SearchMethodeService() throws Exception {

        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {


            // The listener fires on every keystroke, but it acts only when the text becomes empty,
            // restoring browse mode.
            if (newValue.isEmpty() || newValue == null) {
                try {
                    // Failures from reinstalling the page factory are swallowed here; load errors
                    // are handled inside the page Task itself.
                    GetData();
                } catch (Exception ex) {

                }
            }


        });

        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                // Other keys fall through untouched, so normal editing of the field is unaffected.
                if (e.getCode() == KeyCode.ENTER) {


                    // Pressing Enter on an empty field shows a notice instead of searching. Texts
                    // are set only for "fr" and "arb"; any other language gets the Alert's default
                    // texts.
                    if (Text_Recherche.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher,veuillez entrer chaine de caractèredans le champ de recherche!");
                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تحذير");
                            alert.setHeaderText("تحذير :   ");
                            alert.setContentText("إذا كنت تريد البحث، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }
                        alert.showAndWait();
                        return;
                    }


                    try {
                        // Switching the factory triggers the search load for the current page
                        // index, using the term that is in the field at that moment.
                        GetDataServiceSearch();

                    } catch (Exception ex) {

                    }

                }
            }
        });

    }

    /**
     * Starts a background fetch of one page and returns the shared table at once as the page
     * content. The same table node is returned for every index, and its rows are replaced later
     * when the Task succeeds. The overlays stay up until the Task ends either way.
     */
    private Node CreatePage(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // Pagination indexes pages from zero while the API counts from one, so index 0 asks for
        // `?page=1`.
        int pageAPI = pageindex + 1;
        Task<ObservableList<ServiceModele>> task = new Task<ObservableList<ServiceModele>>() {
            @Override
            protected ObservableList<ServiceModele> call() throws Exception {
                ObservableList<ServiceModele> tempList = FXCollections.observableArrayList();
                try {
                    // Runs on the Task's worker thread, so the UI stays responsive while the
                    // request is pending.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllServiceExpire() + "?page=" + pageAPI);
                    // When the response has a `meta` block, its `last_page` becomes the page
                    // count. For example, `last_page` 5 gives 5 pages and 5 indicator buttons. The
                    // change is posted with `Platform.runLater` because Pagination is a UI
                    // control, and an unchanged count is not set again.
                    if (objectTMP.has("meta")) {
                        final int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        Platform.runLater(() -> {
                            if (pagination1.getPageCount() != totalPages) {
                                pagination1.setPageCount(totalPages);
                                pagination1.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }
                    // A response without a `data` array throws a JSONException here, which sends
                    // the Task to its failed handler.
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(ServiceModele.fromJson(element.getJSONObject(i)));
                    }
                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }
            }
        };

        // Runs on the FX thread, where it is safe to hide the overlays and replace the table rows
        // with the fetched page.
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            Services.setAll(task.getValue());
            tabCommandesClient.setItems(Services);
        });

        // On failure the overlays are hidden and the stack trace printed. The table keeps whatever
        // rows it showed before.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        // A daemon thread does not keep the JVM alive if the window is closed while a request is
        // still pending.
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        return tabCommandesClient;
    }

    /**
     * Same flow as `CreatePage`, with the search term added to the query. Its failure handler only
     * hides the overlays and reports nothing.
     */
    private Node CreatePageSearch(int pageindex) {


        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // Read on the FX thread before the Task starts, so the worker thread never touches the
        // text field.
        String searchTerm = Text_Recherche.getText();
        int pageAPI = pageindex + 1;
        Task<ObservableList<ServiceModele>> task = new Task<ObservableList<ServiceModele>>() {
            @Override
            protected ObservableList<ServiceModele> call() throws Exception {
                ObservableList<ServiceModele> tempList = FXCollections.observableArrayList();
                try {
                    // The term is URL-encoded as UTF-8, so "a b" is sent as `search=a+b` and
                    // Arabic text arrives percent-encoded.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllServiceExpire() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI);
                    if (objectTMP.has("meta")) {
                        final int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        Platform.runLater(() -> {
                            if (pagination1.getPageCount() != totalPages) {
                                pagination1.setPageCount(totalPages);
                                pagination1.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(ServiceModele.fromJson(element.getJSONObject(i)));
                    }
                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }
            }
        };

        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            Services.setAll(task.getValue());
            tabCommandesClient.setItems(Services);
        });

        // Search failures leave the previous rows in place and print nothing.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        return tabCommandesClient;
    }

    /**
     * Writes the rows currently loaded in the table, meaning one page, to a new .xlsx file. Header
     * texts and cell texts come from the columns themselves, so the export follows the displayed
     * language and values.
     */
    @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException {

        int index = 0;
        // A cancelled save dialog returns null, and nothing is written.
        File f = save();
        if (f == null) {
            return;
        }
        XSSFWorkbook wbAbon = new XSSFWorkbook();

        XSSFSheet sheetAbon = wbAbon.createSheet("Liste Préstations");
        XSSFRow headrAbon = sheetAbon.createRow(0);
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        index = 1;

        // the last column holds the action buttons and is not exported
        for (int j = 0; j < tabCommandesClient.getColumns().size() - 1; j++) {

            // Row 0 carries the column titles, so after `VersionArb` the spreadsheet headers are
            // in Arabic.
            headrAbon.createCell(j).setCellValue(tabCommandesClient.getColumns().get(j).getText());
        }

        // Data row i of the table goes to spreadsheet row i + 1, just below the header row.
        for (int i = 0; i < tabCommandesClient.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);

            for (int j = 0; j < tabCommandesClient.getColumns().size() - 1; j++) {

                // `getCellData` runs the column's value factory for that row. A null value becomes
                // an empty cell, so the row keeps its full width.
                if (tabCommandesClient.getColumns().get(j).getCellData(i) != null) {

                    // Every value is written as text through `toString`, including amounts, so
                    // spreadsheet formulas will not treat them as numbers.
                    headrAbon.createCell(j).setCellValue(tabCommandesClient.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }

        }

        // The current date in year-month-day form becomes part of the file name, so exports made
        // on different days do not overwrite each other.
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // The final name is the chosen path, then a fixed suffix, the date and ".xlsx". The stream
        // is closed by try-with-resources, and write errors are only printed to standard error.
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_ListePrestations" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);

        } catch (Exception e) {
            System.err.println(e);
        }
    }

    /**
     * Opens a save dialog in the last directory used and stores the chosen file's parent back into
     * the shared static `FXMLInitialController.path`, so the next dialog starts there. Returns
     * null when the user cancels.
     */
    public File save() {
        FileChooser fileChooser = new FileChooser();
        try {
            // If building the directory from the stored path throws, the dialog starts at the
            // drive root instead.
            fileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            fileChooser.setInitialDirectory(new File("C:\\"));
        }
        // The filter pattern "*" accepts any file. The .xlsx extension is appended by
        // `ExportDonnee`, not here.
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Excel Files", "*"));
        File f = fileChooser.showSaveDialog(save);
        if (f != null) {
            FXMLInitialController.path = f.getParent();
        }
        return f;

    }

    /**
     * Appends the action column as the last column of the table, after the FXML columns.
     * `ExportDonnee` depends on that position, because it leaves out exactly the last column.
     */
    private void addButtonToTable() {

        TableColumn<ServiceModele, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }
        // The column is kept narrow; each cell stacks two rows of 20-pixel icons.
        colBtn.setMinWidth(40);
        colBtn.setPrefWidth(40);

        Callback<TableColumn<ServiceModele, Void>, TableCell<ServiceModele, Void>> cellFactory
                = new Callback<TableColumn<ServiceModele, Void>, TableCell<ServiceModele, Void>>() {
            @Override
            public TableCell<ServiceModele, Void> call(final TableColumn<ServiceModele, Void> param) {
                // Each cell builds its icons and handlers once, in the instance initializer below,
                // and reuses the same `ele3` box every time it is recycled for another row.
                final TableCell<ServiceModele, Void> cell = new TableCell<ServiceModele, Void>() {

                    HBox ele = new HBox();
                    HBox ele2 = new HBox();
                    VBox ele3 = new VBox();
                    // Tooltip texts are French whatever the user's language.
                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    Tooltip label_impression = new Tooltip("Imprimer document");
                    Tooltip label_DetailsClient = new Tooltip("Afficher détails client");
                    Tooltip label_Etat = new Tooltip("Modifier l'état de préstation");
                    Tooltip label_Versement = new Tooltip("Nouveau paiement");
                    Tooltip label_historique = new Tooltip("Historique de l'état préstation");
                    Tooltip label_commentaires = new Tooltip("Afficher la liste des commentaires");

                    {

                        // Pencil icon: opens the edit form.
                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setFill(javafx.scene.paint.Color.valueOf("#148800"));
                        update.setCursor(Cursor.HAND);
                        update.setSize("20");

                        // Trash icon: deletes the prestation after a confirmation.
                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setFill(javafx.scene.paint.Color.valueOf("#C02626"));
                        delete.setCursor(Cursor.HAND);
                        delete.setSize("20");

                        // Check icon: opens the state-change window.
                        FontAwesomeIconView File_2 = new FontAwesomeIconView();
                        File_2.setGlyphName("CHECK");
                        File_2.setFill(Color.DARKTURQUOISE);
                        File_2.setCursor(Cursor.HAND);
                        File_2.setSize("20");

                        // Print icon: opens the print-type chooser.
                        FontAwesomeIconView File_3 = new FontAwesomeIconView();
                        File_3.setGlyphName("PRINT");
                        File_3.setFill(Color.valueOf("#155DFC"));
                        File_3.setCursor(Cursor.HAND);
                        File_3.setSize("20");

                        // User icon opens the client details, money icon the payment window, eye
                        // icon the state history, and comment icon the comment list.
                        FontAwesomeIconView user = new FontAwesomeIconView();
                        user.setGlyphName("USER");
                        user.setFill(Color.ORANGERED);
                        user.setCursor(Cursor.HAND);
                        user.setSize("20");

                        FontAwesomeIconView comment = new FontAwesomeIconView();
                        comment.setGlyphName("COMMENT");
                        comment.setFill(javafx.scene.paint.Color.DARKBLUE);
                        comment.setCursor(Cursor.HAND);
                        comment.setSize("20");

                        FontAwesomeIconView mony = new FontAwesomeIconView();
                        mony.setGlyphName("MONEY");
                        mony.setFill(javafx.scene.paint.Color.DARKMAGENTA);
                        mony.setSize("20");
                        mony.setCursor(Cursor.HAND);

                        FontAwesomeIconView eye = new FontAwesomeIconView();
                        eye.setGlyphName("EYE");
                        eye.setFill(javafx.scene.paint.Color.DARKGOLDENROD);
                        eye.setCursor(Cursor.HAND);
                        eye.setSize("20");

                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);
                        Tooltip.install(File_3, label_impression);
                        Tooltip.install(comment, label_commentaires);
                        Tooltip.install(eye, label_historique);
                        Tooltip.install(mony, label_Versement);
                        Tooltip.install(File_2, label_Etat);
                        Tooltip.install(user, label_DetailsClient);

                        ele.getChildren().add(File_3);
                        ele.getChildren().add(update);
                        ele.getChildren().add(delete);
                        // The state-change icon is added only when the user's offer designation is
                        // neither "LITE" nor "FREE". Its click handler is still registered below,
                        // but an icon that is not in the scene cannot be clicked.
                        if (!FXMLLoginController.user.getOffre().getDesignation().equals(("LITE")) && !FXMLLoginController.user.getOffre().getDesignation().equals(("FREE"))) {
                            ele.getChildren().add(File_2);
                        }
                        ele2.getChildren().add(user);
                        ele2.getChildren().add(mony);
                        ele2.getChildren().add(eye);
                        ele2.getChildren().add(comment);
                        ele.setSpacing(10);
                        ele2.setSpacing(10);
                        // Layout: the print, edit, delete and optional state icons sit on the
                        // first row; client, payment, history and comment icons sit on the second.
                        ele3.getChildren().addAll(ele, ele2);
                        ele3.setSpacing(10);
                        ele3.setAlignment(Pos.CENTER);

                        // Every handler resolves its row at click time through `getIndex()`. Cells
                        // are reused for different rows, so capturing the item when the cell is
                        // built would act on the wrong prestation.
                        delete.setOnMouseClicked((event) -> {

                            Parent newRoot = null;
                            ServiceModele element = getTableView().getItems().get(getIndex());

                            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer la prestation ?");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                alert.setTitle("تحذير");
                                alert.setHeaderText("حذف :   ");
                                alert.setContentText("هل أنت متأكد أنك تريد حذف الخدمة؟");
                            }
                            // `showAndWait` blocks until the dialog closes, after which
                            // `getResult` gives the button that was pressed.
                            alert.showAndWait();
                            ButtonType result = alert.getResult();
                            // The delete goes ahead only when the pressed button's text is "OK";
                            // any other result leaves the prestation untouched.
                            if (result.getText().equals("OK")) {
                                try {
                                    // The delete request runs on the FX thread, so the UI waits
                                    // for the server. Its reply text is shown as-is as the content
                                    // of the information dialog.
                                    String result_arg = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteService(element.getId()));
                                    Alert Message = new Alert(Alert.AlertType.INFORMATION);
                                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                                        Message.setTitle("Information");
                                        Message.setHeaderText("Suppression :   ");
                                    }
                                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                                        Message.setTitle("معلومة");
                                        Message.setHeaderText("حذف :   ");
                                    }
                                    Message.setContentText(result_arg);
                                    Message.showAndWait();

                                    // Reloads the same page number, now without the deleted row.
                                    // If an exception is thrown before this point, it is only
                                    // printed and the table is not refreshed.
                                    page = pagination1.getCurrentPageIndex() + 1;
                                    CreatePageActuel();

                                } catch (Exception ex) {
                                    System.out.println("err supp " + ex);
                                }
                            }

                        });

                        File_3.setOnMouseClicked((event) -> {


                            ServiceModele element = getTableView().getItems().get(getIndex());
                            try {
                                // The print flow asks for a document type first, then prints the
                                // chosen kind for this row.
                                ImprimerParType(element);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        });

                        update.setOnMouseClicked((event) -> {

                            ServiceModele element = getTableView().getItems().get(getIndex());
                            try {
                                // Opens the prestation form in update mode with type "facture",
                                // then reloads the current page.
                                ModifierService(element, "facture");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        });


                        File_2.setOnMouseClicked((event) -> {

                            ServiceModele element = getTableView().getItems().get(getIndex());
                            try {
                                ChangerEtat(element);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        });

                        user.setOnMouseClicked((event) -> {

                            ServiceModele element = getTableView().getItems().get(getIndex());
                            try {
                                // Passes the row's client object as it is to the client-details
                                // form.
                                DetailsClient(element.getClient());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        });

                        comment.setOnMouseClicked((event) -> {

                            ServiceModele element = getTableView().getItems().get(getIndex());
                            try {
                                AfficherCommentairesParPrestation(element);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        });


                        mony.setOnMouseClicked((event) -> {

                            ServiceModele element = getTableView().getItems().get(getIndex());
                            try {
                                AjouterVersementClient(element);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        });

                        eye.setOnMouseClicked((event) -> {

                            ServiceModele element = getTableView().getItems().get(getIndex());
                            try {
                                HistoriqueService(element);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        });

                    }

                    // Cells on empty filler rows get no graphic, so icons appear only beside real
                    // prestations.
                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty) {
                            setGraphic(null);
                        } else {
                            setGraphic(ele3);
                        }
                    }
                };
                return cell;
            }
        };

        // The factory builds one independent cell, with its own icons, per visible row.
        colBtn.setCellFactory(cellFactory);

        // Added after the FXML columns, which makes it the last column.
        tabCommandesClient.getColumns().add(colBtn);

    }

    /**
     * Opens the state history of the prestation with the "prestation" context. Nothing changes
     * here, so the table is not reloaded afterwards.
     */
    @FXML
    private void HistoriqueService(ServiceModele service) throws IOException, Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/HistoriqueService.fxml"));
        Parent root = fxmlLoader.load();
        HistoriqueServiceController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, service, "prestation");
        windowsTMP.OpenWithParametrs(root, "Historique service", true);
    }

    /**
     * Opens the client form in update mode for the given client. Once `OpenWithParametrs` returns,
     * the current page is reloaded so any changes to the client's name or phone show in the table.
     */
    @FXML
    public void DetailsClient(ModeleClient clientTMP) throws Exception {


        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Clients/DetailsClient.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();
        DetailsClientsController controller = fxmlLoader.<DetailsClientsController>getController();
        controller.initForUpdate(clientTMP, windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Modifier commande client", false);


        page = pagination1.getCurrentPageIndex() + 1;
        CreatePageActuel();


    }

    /**
     * Opens the comment list of the prestation, then reloads the page so fields such as the
     * comment count are fetched again.
     */
    @FXML
    private void AfficherCommentairesParPrestation(ServiceModele service) throws IOException, Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/Commentaire.fxml"));
        Parent root = fxmlLoader.load();
        CommentaireController controller = fxmlLoader.getController();
        controller.AfficherCommentairePrestation(service, true, windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Affihcer liste des commentaires", false);

        page = pagination1.getCurrentPageIndex() + 1;
        CreatePageActuel();


    }

    /**
     * Opens the prestation form for editing with the given type, then reloads the current page
     * with the server's updated values.
     */
    @FXML
    private void ModifierService(ServiceModele service, String type) throws IOException, Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/PrestationService.fxml"));
        Parent root = fxmlLoader.load();
        PrestationServiceController controller = fxmlLoader.<PrestationServiceController>getController();
        controller.initForUpdate(service, windowsTMP, type);
        windowsTMP.OpenWithParametrs(root, "Ajouter service", true);

        page = pagination1.getCurrentPageIndex() + 1;
        CreatePageActuel();
    }


    /**
     * Prints a sales slip for the prestation. It fetches the full record by id, turns its stock
     * items and service types into report lines, attaches the client's products, gathers store,
     * user and client fields as parameters, then compiles, fills and shows the report. It runs on
     * the FX thread, so the UI waits for both requests.
     */
    @FXML
    public void imprimerBonPrestations(ServiceModele prestation) throws SQLException, JRException, IOException, Exception {


        // Without a selected prestation, an error dialog is shown and nothing is printed.
        if (prestation == null) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");
            alert.showAndWait();
            return;
        }

        ObservableListExemplairesPannier.clear();

        // Uses a fixed relative path instead of an `ExternalRoute` helper, to get the full record
        // with its item lists.
        JSONObject objectTMP = NetworkApi.httpGet("/api/v1/prestations/" + prestation.getId());
        JSONArray element = null;
        // `exemplaires` is optional. `codeBarre` and `codeBarreAttribut` are read with `getString`
        // and must be present, or a JSONException aborts the print.
        if (objectTMP.getJSONObject("data").has("exemplaires")) {
            element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        }


        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
        if (element != null) {
            for (int i = 0; i < element.length(); i++) {

                // Each stock entry holds an `exemplaire_details` object and a `depot` object.
                // Quantity and price are read with `get().toString()`, so they may arrive as
                // numbers or as strings.
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteAvendre(element.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(element.getJSONObject(i).get("prix").toString());
                // The line total is computed by `ExemplaireModel` from quantity and price, and the
                // same value is stored as text in `totalfact` for the report.
                exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaire);
            }
        }

        if (objectTMP.getJSONObject("data").has("typesServices")) {
            JSONArray types = objectTMP.getJSONObject("data").getJSONArray("typesServices");
            for (int i = 0; i < types.length(); i++) {
                TypeServiceModele s = null;
                // Two entry shapes are accepted. A nested `type_details` object takes its quantity
                // from the sibling `quantite` when that key exists. A flat object gets quantity
                // "1". So `{"type_details":{…},"quantite":3}` yields quantity "3".
                if (types.getJSONObject(i).has("type_details")) {
                    System.out.println("has details");
                    s = TypeServiceModele.fromJson(types.getJSONObject(i).getJSONObject("type_details"));
                    if (types.getJSONObject(i).has("quantite")) {
                        s.setQuantite(types.getJSONObject(i).get("quantite").toString());
                        System.out.println("quantite " + s.getQuantite());
                    }
                } else {
                    s = TypeServiceModele.fromJson(types.getJSONObject(i));
                    s.setQuantite("1");
                }

                // A service type becomes an `ExemplaireModel` line so it can share the report's
                // line list with the stock items. Its depot and expiry date stay null.
                ExemplaireModel exemplaireTMP = new ExemplaireModel();
                exemplaireTMP.setDesignation(s.getDesignation());
                exemplaireTMP.setDepotForAchat(null);
                exemplaireTMP.setId(s.getId());
                exemplaireTMP.setReference(s.getReference());
                exemplaireTMP.setPrixVente(s.getMontant());
                // `montant` must parse as a double, or a NumberFormatException aborts the print.
                // The two-argument `setTotalHT` call further down is the one whose result goes
                // into `totalfact`.
                exemplaireTMP.setTotalHT(Double.parseDouble(s.getMontant()));
                exemplaireTMP.setDateExpiration(null);
                exemplaireTMP.setQuantiteAvendre(s.getQuantite());
                exemplaireTMP.setQuantiteVendu(s.getQuantite());
                exemplaireTMP.setQuantiteActuel(s.getQuantite());
                // Flagged as a service line sold by the piece, with quantity to sell, sold and
                // current all set to the same value.
                exemplaireTMP.setIsService(true);
                exemplaireTMP.setTypeVente("piece");
                exemplaireTMP.setIsPromotion("Oui");
                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteVendu(), exemplaireTMP.getPrixVente());
                exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaireTMP);
            }
        }

        // `produitClient` is optional. When it is absent, the prestation keeps the product list it
        // already had.
        if (objectTMP.getJSONObject("data").has("produitClient")) {
            JSONArray ListeProduitClient = objectTMP.getJSONObject("data").getJSONArray("produitClient");
            ObservableList<ProduitClient> produitclient = FXCollections.observableArrayList();
            for (int i = 0; i < ListeProduitClient.length(); i++) {
                produitclient.add(ProduitClient.fromJson(ListeProduitClient.getJSONObject(i)));
            }

            prestation.setProduitClient(produitclient);

        }
        System.out.println("size produit client " + prestation.getProduitClient().size());
        // The prestation now refers to the shared line list, which the next print clears.
        prestation.setListeExemplaires(ObservableListExemplairesPannier);
        System.out.println("size service liste" + prestation.getListeExemplaires().size());
        // The report itself is filled with `JREmptyDataSource`, so the lines and client products
        // reach it only through these two collection parameters.
        JRBeanCollectionDataSource itemLivreurs = new JRBeanCollectionDataSource(prestation.getListeExemplaires());

        JRBeanCollectionDataSource produitsclient = new JRBeanCollectionDataSource(prestation.getProduitClient());

        HashMap<String, Object> para = new HashMap<>();
        para.put("CollectionBeanParam", itemLivreurs);
        para.put("ProduitsClient", produitsclient);
        para.put("Date", (LocalDate.now()).toString());
        para.put("NumDocument", prestation.getNum() + "");
        para.put("Modele", "Bon de vente");
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("codebarre", codebarre);
        para.put("attcodebarre", "Réf :" + attcodebarre);
        // The total in words followed by the currency's written name.
        para.put("tht", prestation.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
        // store info from the server
        Magasin magasin = GetInfoMagasin();
        // The company block on the document comes from the store record, while RC, NIF and NIS
        // below come from the logged-in user.
        para.put("Entreprise", magasin.getNomMagasin());
        // `Tel2` is filled with the same store phone as `Tel`.
        para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
        para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
        para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
        para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
        para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
        para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");

        ///info client
        para.put("Concerner", prestation.getClient().getNom());
        para.put("email_Concerner", prestation.getClient().getEmail().toString() != "null" ? prestation.getClient().getEmail() : "/");
        para.put("RC_Concerner", prestation.getClient().getRc().toString() != "null" ? prestation.getClient().getRc() : "/");
        para.put("NIF_Concerner", prestation.getClient().getNif().toString() != "null" ? prestation.getClient().getNif() : "/");
        para.put("NIS_Concerner", prestation.getClient().getNis().toString() != "null" ? prestation.getClient().getNis() : "/");
        para.put("Adresse_Concerner", prestation.getClient().getAdresse() != null ? prestation.getClient().getAdresse() : "/");
        para.put("Tel_Concerner", prestation.getClient().getPhone() != null ? prestation.getClient().getPhone() : "/");
        // Amounts are followed by a space and the currency's French designation, for example
        // "1200.00 DA" when that designation is "DA".
        para.put("TotalTTC", prestation.getTotalTTC() + " "+FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TotalHT", prestation.getTotalHT() + " "+FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TVA", prestation.getTva());
        // A missing stamp value prints as "0", and a missing discount as "0" followed by the
        // currency.
        para.put("timber", prestation.getTimbre() != null ? prestation.getTimbre() : "0");
        para.put("remise", (prestation.getRemise() != null ? prestation.getRemise() : "0") + " "+FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("somme_taxe", prestation.getTaxes() + " "+FXMLLoginController.user.getDevise().getDesignation_fr());

        // The template is read from a path relative to the working directory and compiled on every
        // print. `viewReport` with false opens a viewer whose closing does not end the
        // application.
        JasperDesign jasdi = JRXmlLoader.load("Fichier/BonCommandePrestations.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
    }

    /**
     * Prints an invoice for the prestation. It builds the same lines as `imprimerBonPrestations`
     * from a fresh fetch, but leaves out client products and adds stamp, remaining and paid
     * amounts plus the client's credit. It uses the invoice template.
     */
    @FXML
    public void imprimerFacteurPrestations(ServiceModele prestation) throws SQLException, JRException, IOException, Exception {


        if (prestation == null) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");
            alert.showAndWait();
            return;
        }

        ObservableListExemplairesPannier.clear();

        // Same full-record request as the slip print, so the invoice reflects the server's current
        // data rather than the table row.
        JSONObject objectTMP = NetworkApi.httpGet("/api/v1/prestations/" + prestation.getId());
        JSONArray element = null;
        if (objectTMP.getJSONObject("data").has("exemplaires")) {
            element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        }


        // Both barcode fields must be present in the response, or `getString` throws and the
        // invoice is not printed.
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
        if (element != null) {
            for (int i = 0; i < element.length(); i++) {

                ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteAvendre(element.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(element.getJSONObject(i).get("prix").toString());
                exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaire);

            }

        }
        System.out.println("dddddddddddddddddddd");
        if (objectTMP.getJSONObject("data").has("typesServices")) {
            JSONArray types = objectTMP.getJSONObject("data").getJSONArray("typesServices");
            for (int i = 0; i < types.length(); i++) {
                TypeServiceModele s = null;
                // Same two entry shapes as in the slip print: nested details with an optional
                // quantity, or a flat object counted as 1.
                if (types.getJSONObject(i).has("type_details")) {
                    System.out.println("has details");
                    s = TypeServiceModele.fromJson(types.getJSONObject(i).getJSONObject("type_details"));
                    if (types.getJSONObject(i).has("quantite")) {
                        s.setQuantite(types.getJSONObject(i).get("quantite").toString());
                        System.out.println("quantite " + s.getQuantite());
                    }
                } else {
                    s = TypeServiceModele.fromJson(types.getJSONObject(i));
                    s.setQuantite("1");
                }

                ExemplaireModel exemplaireTMP = new ExemplaireModel();
                exemplaireTMP.setDesignation(s.getDesignation());
                exemplaireTMP.setDepotForAchat(null);
                exemplaireTMP.setId(s.getId());
                exemplaireTMP.setReference(s.getReference());
                exemplaireTMP.setPrixVente(s.getMontant());
                exemplaireTMP.setTotalHT(Double.parseDouble(s.getMontant()));
                exemplaireTMP.setDateExpiration(null);
                exemplaireTMP.setQuantiteAvendre(s.getQuantite());
                exemplaireTMP.setQuantiteVendu(s.getQuantite());
                exemplaireTMP.setQuantiteActuel(s.getQuantite());
                exemplaireTMP.setIsService(true);
                exemplaireTMP.setTypeVente("piece");
                exemplaireTMP.setIsPromotion("Oui");
                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteVendu(), exemplaireTMP.getPrixVente());
                exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaireTMP);
            }
        }

        // Only the line list is attached here; the invoice gets no client-product collection.
        prestation.setListeExemplaires(ObservableListExemplairesPannier);
        JRBeanCollectionDataSource itemLivreurs = new JRBeanCollectionDataSource(prestation.getListeExemplaires());
        HashMap<String, Object> para = new HashMap<>();
        para.put("CollectionBeanParam", itemLivreurs);
        para.put("Date", (LocalDate.now()).toString());
        para.put("NumDocument", prestation.getNum() + "");
        para.put("Modele", "Facture de vente");
        // This value is set under the same key again below from the store record, so the store
        // name is what the report receives.
        para.put("Entreprise", FXMLLoginController.user.getName());
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("codebarre", codebarre);
        para.put("attcodebarre", "Réf :" + attcodebarre);
        para.put("tht", prestation.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
        // store info from the server
        Magasin magasin = GetInfoMagasin();
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
        para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
        para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
        para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
        para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
        para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");

        ///info client
        para.put("Concerner", prestation.getClient().getNom());
        para.put("email_Concerner", prestation.getClient().getEmail().toString() != "null" ? prestation.getClient().getEmail() : "/");
        para.put("RC_Concerner", prestation.getClient().getRc().toString() != "null" ? prestation.getClient().getRc() : "/");
        para.put("NIF_Concerner", prestation.getClient().getNif().toString() != "null" ? prestation.getClient().getNif() : "/");
        para.put("NIS_Concerner", prestation.getClient().getNis().toString() != "null" ? prestation.getClient().getNis() : "/");
        para.put("Adresse_Concerner", prestation.getClient().getAdresse() != null ? prestation.getClient().getAdresse() : "/");
        para.put("Tel_Concerner", prestation.getClient().getPhone() != null ? prestation.getClient().getPhone() : "/");
        para.put("TotalTTC", prestation.getTotalTTC() + " "+FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TotalHT", prestation.getTotalHT() + " "+FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("somme_taxe", prestation.getTaxes() + " "+FXMLLoginController.user.getDevise().getDesignation_fr());
        // The stamp amount is shown with the currency; the stamp flag itself goes separately under
        // "timber".
        para.put("somme_timber",prestation.getMontantTimber()+" "+FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TVA", prestation.getTva());
        para.put("timber", prestation.getTimbre() != null ? prestation.getTimbre() : "0");
        para.put("remise", (prestation.getRemise() != null ? prestation.getRemise() : "0") + " "+FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("restant", prestation.getRestant() + " "+FXMLLoginController.user.getDevise().getDesignation_fr());
        // The paid amount is derived as TTC minus remaining. For example, TTC "1200" and remaining
        // "200" give 1000.0, printed as "1000.0" plus the currency. Either value not parsing as a
        // number aborts the print.
        double versementTotal = Double.parseDouble(prestation.getTotalTTC()) - Double.parseDouble(prestation.getRestant());
        para.put("vers_total", versementTotal + " "+FXMLLoginController.user.getDevise().getDesignation_fr());
        // The client's total credit, taken from the client object already attached to the row.
        para.put("credit_client", prestation.getClient().getCreditTotal()+" "+FXMLLoginController.user.getDevise().getDesignation_fr());
    
       // Tax article numbers for the client and for the user's own company, with "/" when either
       // is absent.
       para.put("articles_impositionClient",prestation.getClient().getArticleImposition()!=null?prestation.getClient().getArticleImposition():"/");
       para.put("articles_imposition",FXMLLoginController.user.getArticleImposition()!=null?FXMLLoginController.user.getArticleImposition():"/");          

        JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionFacturePrestations.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
    }

    /**
     * Fetches the store record with a synchronous request and builds a `Magasin` from its `data`
     * object. A response without `data` throws, which aborts the calling print.
     */
    private Magasin GetInfoMagasin() throws Exception {
        Magasin magasin = null;
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetInfosMagasin());
        JSONObject data=objectTMP.getJSONObject("data");
        magasin = Magasin.fromJson(data);

        return magasin;

    }

    /**
     * Opens the state-change window in "prestation" context, then reloads the current page so the
     * state column shows the new value.
     */
    @FXML
    private void ChangerEtat(ServiceModele service) throws IOException, Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/ChangerEtatPrestation.fxml"));
        Parent root = fxmlLoader.load();
        ChangerEtatPrestationController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, service, "prestation");
        windowsTMP.OpenWithParametrs(root, "Changer etat", false);

        page = pagination1.getCurrentPageIndex() + 1;
        CreatePageActuel();


    }

    /**
     * Opens the barcode-printing window for the prestation. Printing there changes nothing shown
     * in the table, so there is no reload.
     */
    @FXML
    private void Imprimer(ServiceModele service) throws Exception {


        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/TypeCodeBarreImprimer.fxml"));
        Parent root = fxmlLoader.load();
        TypeCodeBarreImprimerController controller = fxmlLoader.getController();
        controller.initWindow(service, windowsTMP, "prestation");
        windowsTMP.OpenWithParametrs(root, "Update Achat", false);


    }

    /**
     * Fetches the prestation again and reads it as a `VenteModel` to get up-to-date totals. It
     * passes TTC, the paid total as text, the remaining amount, type, id and the sale itself to
     * the payment window, then reloads the current page.
     */
    @FXML
    private void AjouterVersementClient(ServiceModele service) throws Exception {

        // Another synchronous request on the FX thread; a failure propagates to the click handler,
        // which only prints it.
        JSONObject objectTMP = NetworkApi.httpGet("/api/v1/prestations/" + service.getId());
        JSONObject receivedData = objectTMP.getJSONObject("data");
        VenteModel venteTMP = VenteModel.fromJson(receivedData);
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Caisse/DetailsVersement.fxml"));
        Parent root = fxmlLoader.load();


        DetailsVersementController controller = fxmlLoader.<DetailsVersementController>getController();
        controller.initWindow(windowsTMP, venteTMP.getTotalTTC(), venteTMP.getVersementsTotal() + "", venteTMP.getRestantTotal(), venteTMP.getType(), venteTMP.getId(), venteTMP, null);
        windowsTMP.OpenWithParametrs(root, "Details versement", false);
        page = pagination1.getCurrentPageIndex() + 1;
        CreatePageActuel();


    }

    /**
     * Prints the comments of a prestation. The comments are refreshed from the server first, so
     * the report does not rely on those loaded with the table row.
     */
    @FXML
    public void imprimerListeCommentaire(ServiceModele prestation) throws SQLException, JRException, IOException, Exception {

        GetCommantaires(prestation);
        // As with the other reports, the rows reach the template only through this collection
        // parameter.
        JRBeanCollectionDataSource itemCommantaires = new JRBeanCollectionDataSource(prestation.getComentaires());
        System.out.println("size comm :" + prestation.getComentaires().size());
        HashMap<String, Object> para = new HashMap<>();
        para.put("CollectionBeanParam", itemCommantaires);
        para.put("Date", (LocalDate.now()).toString());
        para.put("Modele", "Liste commantaires");
        para.put("Entreprise", FXMLLoginController.user.getName());
        // Unlike the document prints, the company name here is the logged-in user's name and no
        // store request is made.
        para.put("imagelogo", FXMLLoginController.user.getLogo());

        ///info client
        para.put("Concerner", prestation.getClient().getNom());
        para.put("email_Concerner", prestation.getClient().getEmail().toString() != "null" ? prestation.getClient().getEmail() : "/");
        para.put("RC_Concerner", prestation.getClient().getRc().toString() != "null" ? prestation.getClient().getRc() : "/");
        para.put("NIF_Concerner", prestation.getClient().getNif().toString() != "null" ? prestation.getClient().getNif() : "/");
        para.put("NIS_Concerner", prestation.getClient().getNis().toString() != "null" ? prestation.getClient().getNis() : "/");
        para.put("Adresse_Concerner", prestation.getClient().getAdresse() != null ? prestation.getClient().getAdresse() : "/");
        para.put("Tel_Concerner", prestation.getClient().getPhone() != null ? prestation.getClient().getPhone() : "/");
        para.put("articles_impositionClient",prestation.getClient().getArticleImposition()!=null?prestation.getClient().getArticleImposition():"/");



        JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionCommentaires.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);


    }


    /**
     * Replaces the prestation's comments with the server's list and stamps each comment with the
     * prestation id. When the response has no `commentaires` key, the existing comments are left
     * as they were.
     */
    private void GetCommantaires(ServiceModele service) throws Exception {
        JSONObject objectTMP = NetworkApi.httpGet("/api/v1/prestations/" + service.getId());
        JSONObject receivedData = objectTMP.getJSONObject("data");
        if (receivedData.has("commentaires")) {
            // The old list is cleared before the new one is set, so code still holding the old
            // list sees it empty.
            service.getComentaires().clear();
            JSONArray ListeCommentaire = receivedData.getJSONArray("commentaires");

            ObservableList<Commentaire> comentaires = FXCollections.observableArrayList();
            for (int i = 0; i < ListeCommentaire.length(); i++) {
                Commentaire c = Commentaire.fromJson(ListeCommentaire.getJSONObject(i));
                c.setIdPrestation(service.getId());
                comentaires.add(c);
            }

            service.setComentaires(comentaires);

        }


    }


    /**
     * Reloads the page stored in `page` from the unfiltered route, without a search term and
     * without changing the page count. The table is emptied at once, so old rows disappear while
     * the request runs and stay gone if it fails.
     */
    private void CreatePageActuel() {
        Services.clear();
        tabCommandesClient.getItems().clear();
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);

        Task<ObservableList<ServiceModele>> task = new Task<ObservableList<ServiceModele>>() {
            @Override
            protected ObservableList<ServiceModele> call() throws InterruptedException, Exception {

                JSONObject objectTMP;
                JSONArray element;
                ObservableList<ServiceModele> tempList = FXCollections.observableArrayList();

                // fetches the current page; the task fails if it cannot
                while (true) {
                    try {
                        // Reads the static `page`, so callers must set it before calling this
                        // method.
                        objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllServiceExpire() + "?page=" + page);

                        element = objectTMP.getJSONArray("data");
                        for (int i = 0; i < element.length(); i++) {
                            tempList.add(ServiceModele.fromJson(element.getJSONObject(i)));
                        }

                    } catch (Exception ex) {
                        System.out.println("err fromjson" + ex);
                        throw ex;

                    }

                    // The loop stops after one successful pass; a failure leaves it by throwing,
                    // so the body runs exactly once.
                    break;
                }
                return tempList;
            }
        };
        // On success the fetched rows fill the same `Services` instance and are shown again.
        task.setOnSucceeded(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);
            Services.setAll(task.getValue());
            tabCommandesClient.setItems(Services);

        });
        // On failure only the overlays are hidden, so the table stays empty until the next load.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

    }


    /**
     * Asks which document to print, then dispatches on the chosen code: 1 invoice, 2 slip, 3
     * barcode window, 4 comment list. The choice is read once `OpenWithParametrs` returns, and any
     * other code prints nothing.
     */
    @FXML
    private void ImprimerParType(ServiceModele prestation) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Impression/TypeImpressionPrestation.fxml"));
        Parent root = fxmlLoader.load();
        TypeImpressionPrestationController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Impression", false);
        System.out.print("controller.getSelectedType() = " + controller.getSelectedType());

        if (controller.getSelectedType() == 1) {
            imprimerFacteurPrestations(prestation);
        }
        if (controller.getSelectedType() == 2) {
            imprimerBonPrestations(prestation);
        }
        if (controller.getSelectedType() == 3) {
            Imprimer(prestation);
        }
        if (controller.getSelectedType() == 4) {
            imprimerListeCommentaire(prestation);
        }
    }
}
