/*
 * Shows suppliers in a paged table filled from a remote API, with search, add, edit, delete,
 * archive and Excel export. initialize relabels the controls by the user's language, binds the
 * columns, appends an action-button column and installs CreatePage as the Pagination page factory.
 * Each page request runs its HTTP call on a daemon thread, then on the FX thread copies the result
 * into the shared static RecevedDataHttp list that the table shows. Pressing Enter with a term
 * swaps the factory to CreatePageSearch, and clearing the field swaps it back. After add, edit or
 * a delete request, GetData installs the factory again so the list is requested anew.
 */
package torlabex.Fournisseurs;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleFournisseur;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListFournisseursController implements Initializable {

    private AnchorPane panel;
    @FXML
    private TextField Text_Recherche;
    @FXML
    private TableView<ModeleFournisseur> tableView;
    @FXML
    private TableColumn<ModeleFournisseur, String> col_nom;
    @FXML
    private TableColumn<ModeleFournisseur, String> col_fax;
    @FXML
    private TableColumn<ModeleFournisseur, String> col_adresse;
    @FXML
    private TableColumn<ModeleFournisseur, String> col_telephone;
    @FXML
    private TableColumn<ModeleFournisseur, String> col_email;
    @FXML
    private TableColumn<ModeleFournisseur, String> col_registre_commerce;
    @FXML
    private TableColumn<ModeleFournisseur, String> col_user;
    static protected Stage stage;
    /**
     * Holds the rows of the page currently shown, shared by every instance because it is static;
     * page loads and searches clear or replace its contents, and the table is pointed at this same
     * list.
     */
    public static ObservableList<ModeleFournisseur> RecevedDataHttp = FXCollections.observableArrayList();

    protected static Stage AjouterStage;

    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private VBox vBoxAttendre;
    @FXML
    private Pagination pagination;
    /**
     * Last meta.total read by GetDataSearch or the clear-search listener; it only feeds a first
     * page-count estimate before a page task reads last_page.
     */
    static protected int total = 0;

    @FXML
    private JFXButton btn_add;
    private Stage save;
    @FXML
    private JFXButton exporter;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The language code is compared with exactly "fr" and "arb"; any other value leaves the
        // FXML texts in place.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();

        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();

        }
        // Columns are bound and the action column appended before the factory is installed, so the
        // first page lands in a fully configured table.
        setCellTable();
        addButtonToTable();
        try {
            GetData();
            SearchMethode();
        } catch (Exception ex) {

        }

    }

    private void setCellTable() {
        // PropertyValueFactory looks the named property up on ModeleFournisseur by reflection,
        // e.g. "nom" reads nomProperty() or getNom(); a name with no matching accessor leaves the
        // cell empty.
        col_nom.setCellValueFactory(new PropertyValueFactory<>("nom"));
        col_telephone.setCellValueFactory(new PropertyValueFactory<>("phone"));
        col_fax.setCellValueFactory(new PropertyValueFactory<>("fax"));

        col_email.setCellValueFactory(new PropertyValueFactory<>("Email"));
        col_registre_commerce.setCellValueFactory(new PropertyValueFactory<>("rc"));
        col_adresse.setCellValueFactory(new PropertyValueFactory<>("adresse"));

        // The creator is a nested object, so its name is wrapped in a fresh property; a missing
        // creator shows an empty string instead of throwing.
        col_user.setCellValueFactory((cellData) -> {
            ModeleUserAdmin createur = cellData.getValue().getCreateur();
            String nom = (createur != null) ? createur.getName() : "";
            return new SimpleStringProperty(nom);
        });

    }

    /**
     * Loads nothing itself: it installs CreatePage as the factory, and the Pagination calls it
     * with the selected zero-based page index to build that page. Ajouter, Modifier and the delete
     * handler call it after their dialog or request to show the list again.
     */
    private void GetData() throws Exception {
        pagination.setPageFactory((Integer pageIndex) -> CreatePage(pageIndex));

    }

    /**
     * Opens the details form in create mode through initWindow, then calls GetData so the list is
     * requested again with the new supplier.
     */
    @FXML
    private void Ajouter(ActionEvent ev) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Fournisseurs/DetailsFournisseur.fxml"));
        Parent root = fxmlLoader.load();
        DetailsFournisseurController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Ajouter client", false);
        GetData();
    }

    /**
     * Same form as Ajouter but seeded with the clicked supplier through initForUpdate; GetData
     * afterwards requests the list again so the edits appear.
     */
    @FXML
    private void Modifier(ModeleFournisseur fournisseurTMP) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Fournisseurs/DetailsFournisseur.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();
        DetailsFournisseurController controller = fxmlLoader.getController();
        controller.initForUpdate(fournisseurTMP, windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Modifier Fournisseur", false);
        GetData();
    }

    @FXML
    private void Supprimer(ActionEvent ev) throws IOException {

    }

    /**
     * Opens the archive view for one supplier; unlike the add and edit paths it does not reload
     * the list afterwards.
     */
    @FXML
    private void Archive(ModeleFournisseur fournisseurTMP) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Fournisseurs/Archive.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();
        ArchiveController controller = fxmlLoader.getController();
        controller.initDataArchive(windowsTMP, fournisseurTMP);
        windowsTMP.OpenWithParametrs(root, "Archive Fournisseur", true);
    }

    /**
     * Called from the Enter handler on the FX thread, so its HTTP call holds the UI until the
     * search route answers. It fills RecevedDataHttp from data and total from meta.total, then
     * installs CreatePageSearch, which requests the same term again page by page.
     */
    private void GetDataSearch(String value) throws Exception {
        RecevedDataHttp.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteSearch(ExternalRoute.getRouteAllFournisseurs(), value));
        JSONArray element = objectTMP.getJSONArray("data");
        total = objectTMP.getJSONObject("meta").getInt("total");
        for (int i = 0; i < element.length(); i++) {
            RecevedDataHttp.add(ModeleFournisseur.fromJson(element.getJSONObject(i)));
        }

        // First estimate at 15 rows per page, e.g. total 20 gives 20 / 15 + 1 = 2; the page task
        // later replaces it with the server's last_page when the two differ.
        int Pagecount = (total / 15) + 1;
        System.out.println("Pagecount " + Pagecount);
        pagination.setPageFactory((Integer pageIndex) -> CreatePageSearch(pageIndex));
        pagination.setPageCount(Pagecount);
    }

    private void SearchMethode() throws Exception {
        // Only the cleared case is handled here: emptying the field reloads the unfiltered list
        // synchronously and restores CreatePage, so the table leaves search mode without pressing
        // Enter.
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.isEmpty() || newValue == null) {
                RecevedDataHttp.clear();

                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllFournisseurs());
                    JSONArray element = objectTMP.getJSONArray("data");
                    total = objectTMP.getJSONObject("meta").getInt("total");
                    for (int i = 0; i < element.length(); i++) {
                        RecevedDataHttp.add(ModeleFournisseur.fromJson(element.getJSONObject(i)));
                    }
                } catch (Exception ex) {

                }

                // Same 15-rows-per-page estimate as in GetDataSearch, replaced later by last_page
                // when it differs.
                int Pagecount = (total / 15) + 1;
                System.out.println("Pagecount " + Pagecount);

                pagination.setPageFactory((Integer pageIndex) -> CreatePage(pageIndex));
                pagination.setPageCount(Pagecount);

            }

        });
        // A search starts only on Enter, not on each keystroke, so one query is sent per confirmed
        // term.
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    // An empty term gets a notice and returns before any request; the texts set
                    // here apply only to the fr and arb languages.
                    if (Text_Recherche.getText().isEmpty()) {

                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher,veuillez entrer chaine de caractère"
                                    + "dans le champ de recherche!");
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
                        // If the request or parsing throws, the factory switch at the end of
                        // GetDataSearch is not reached and the current paging mode stays.
                        GetDataSearch(Text_Recherche.getText());

                    } catch (Exception ex) {

                    }
                }
            }
        });
    }

    /**
     * Builds a page by returning the shared tableView at once and filling it asynchronously; the
     * dark overlay and progress pane stay visible until the task succeeds or fails.
     */
    private Node CreatePage(int pageindex) {

        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);

        // Pagination indexes start at 0 while API pages start at 1, so index 0 requests ?page=1
        // and index 2 requests ?page=3.
        int pageAPI = pageindex + 1;

        // The HTTP call and JSON parsing run in call() on a worker thread and build a separate
        // list, so no control is touched off the FX thread.
        Task<ObservableList<ModeleFournisseur>> task = new Task<ObservableList<ModeleFournisseur>>() {
            @Override
            protected ObservableList<ModeleFournisseur> call() throws Exception {
                ObservableList<ModeleFournisseur> tempList = FXCollections.observableArrayList();

                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllFournisseurs() + "?page=" + pageAPI);

                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        // Pagination belongs to the FX thread, so the count from meta.last_page is
                        // applied through runLater, and only when it differs from the current
                        // count.
                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }

                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(ModeleFournisseur.fromJson(element.getJSONObject(i)));
                    }
                    return tempList;
                } catch (Exception ex) {
                    // Rethrowing marks the task failed, which routes control to the setOnFailed
                    // handler that hides the overlay.
                    throw ex;
                }

            }
        };

        // The succeeded and failed handlers run on the FX thread, and both hide the overlay shown
        // at the start of CreatePage.
        task.setOnSucceeded(event -> {

            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            // setAll replaces the shared list's contents in one change, and setItems points the
            // table at that list.
            RecevedDataHttp.setAll(task.getValue());
            tableView.setItems(RecevedDataHttp);

        });

        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);

            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        // A daemon thread does not keep the JVM alive if the application exits while a request is
        // still running.
        th.setDaemon(true);
        th.start();

        return tableView;
    }

    /**
     * Search counterpart of CreatePage: same overlay, threading and page-count handling, but the
     * request carries the search term.
     */
    private Node CreatePageSearch(int pageindex) {

        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // The term is read here on the FX thread before the task starts, so the worker never reads
        // the TextField and later typing does not change this request.
        String searchTerm = Text_Recherche.getText();
        int pageAPI = pageindex + 1;

        Task<ObservableList<ModeleFournisseur>> task = new Task<ObservableList<ModeleFournisseur>>() {
            @Override
            protected ObservableList<ModeleFournisseur> call() throws Exception {
                ObservableList<ModeleFournisseur> tempList = FXCollections.observableArrayList();

                try {
                    // URLEncoder makes the term usable as a query value, e.g. a b&c is sent as
                    // a+b%26c, so spaces and ampersands do not break the parameters.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllFournisseurs() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI);

                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");

                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }

                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(ModeleFournisseur.fromJson(element.getJSONObject(i)));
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
            RecevedDataHttp.setAll(task.getValue());
            tableView.setItems(RecevedDataHttp);
        });

        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return tableView;
    }

    /**
     * Sets French prompt, button and column titles with left-aligned search text; the export
     * button's text is left unchanged here.
     */
    @FXML
    public void VersionFR() {

        Text_Recherche.setPromptText("tapez pour chercher");
        btn_add.setText("Ajouter");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);
        col_nom.setText("Nom");
        col_registre_commerce.setText("RC");
        col_telephone.setText("Telephone");
        col_email.setText("Email");
        col_fax.setText("Fax");
        col_user.setText("Nom d'utilisateur");
    }

    /**
     * Arabic counterpart; the search text is right-aligned for right-to-left input, and the export
     * button is relabeled as well.
     */
    @FXML
    public void VersionArb() {
        Text_Recherche.setPromptText("اكتب للبحث ");
        btn_add.setText("أضف");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        col_nom.setText("الاسم");
        col_registre_commerce.setText("السجل التجاري");
        col_telephone.setText("رقم الهاتف");
        col_email.setText("البريد الالكتروني");
        col_fax.setText("الفاكس");
        col_user.setText("اسم المستخدم");
        exporter.setText("حفظ بصيغة ايكسل");

    }

    /**
     * Returns the chosen target, or null when the dialog is cancelled. The start folder comes from
     * the shared FXMLInitialController.path; if building or setting it throws, for instance when
     * path is null, it falls back to the C: root. A successful choice stores the parent folder
     * back into that path so the next dialog opens there.
     */
    public File save() {
        FileChooser fileChooser = new FileChooser();
        try {
            fileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            fileChooser.setInitialDirectory(new File("C:\\"));

        }
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Excel Files", "*"));
        File f = fileChooser.showSaveDialog(save);
        if (f != null) {
            FXMLInitialController.path = f.getParent();
        }
        return f;
    }

    /**
     * Writes the rows currently in the table, which is only the page on screen, to an .xlsx file:
     * row 0 holds the column titles and row i+1 holds the i-th item. Nothing is written when the
     * save dialog is cancelled.
     */
    @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException {
        int index = 0;
        File f = save();
        if (f == null) {
            return;
        }
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Liste clients");
        XSSFRow headrAbon = sheetAbon.createRow(0);
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        index = 1;
        // The last column holds the action buttons and is not exported
        for (int j = 0; j < tableView.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(tableView.getColumns().get(j).getText());
        }

        for (int i = 0; i < tableView.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < tableView.getColumns().size() - 1; j++) {
                // getCellData runs the column's cell value factory for row i; a null value becomes
                // an empty cell so every row gets the same number of cells.
                if (tableView.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tableView.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }
        }

        // The output name is the chosen path plus a fixed suffix, today's date as yyyy-MM-dd and
        // .xlsx, so choosing export writes export_DGStock_ListeClients followed by the date in the
        // chosen folder.
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // try-with-resources closes the stream even when write fails; a failure is only printed to
        // stderr, so the user sees no message.
        try ( FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_ListeClients" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    /**
     * Appends a last column whose cells hold edit, delete and, depending on the plan, archive
     * icons. It is added after the FXML columns, which puts it at the end where ExportDonnee
     * expects to skip it.
     */
    private void addButtonToTable() {
        TableColumn<ModeleFournisseur, Void> colBtn = null;
        // The column is created only for the fr and arb languages, with a title in that language.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }
        Callback<TableColumn<ModeleFournisseur, Void>, TableCell<ModeleFournisseur, Void>> cellFactory = new Callback<TableColumn<ModeleFournisseur, Void>, TableCell<ModeleFournisseur, Void>>() {
            @Override
            public TableCell<ModeleFournisseur, Void> call(final TableColumn<ModeleFournisseur, Void> param) {
                // One icon row is built per cell instance, not per data row; TableView reuses
                // cells, so each handler reads getIndex() at click time to find the item currently
                // shown.
                final TableCell<ModeleFournisseur, Void> cell = new TableCell<ModeleFournisseur, Void>() {
                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    Tooltip label_Archive = new Tooltip("Archive");

                    HBox ele = new HBox();
                    {
                        ele.setAlignment(Pos.CENTER);

                        FontAwesomeIconView Detail_icon = new FontAwesomeIconView();
                        Detail_icon.setGlyphName("INBOX");
                        Detail_icon.setFill(Color.DARKORANGE);
                        Detail_icon.setCursor(Cursor.HAND);
                        Detail_icon.setSize("20");

                        FontAwesomeIconView Update_icon = new FontAwesomeIconView();
                        Update_icon.setGlyphName("PENCIL");

                        Update_icon.setFill(Color.valueOf("#148800"));
                        Update_icon.setCursor(Cursor.HAND);
                        Update_icon.setSize("20");

                        FontAwesomeIconView supp = new FontAwesomeIconView();
                        supp.setGlyphName("TRASH");
                        supp.setFill(Color.valueOf("#C02626"));
                        supp.setCursor(Cursor.HAND);
                        supp.setSize("20");

                        Tooltip.install(Update_icon, label_update);
                        Tooltip.install(supp, label_Delete);
                        Tooltip.install(Detail_icon, label_Archive);
                        // The archive icon is added only when the plan designation is neither LITE
                        // nor FREE and the modules map holds no value equal to archives
                        // fournisseurs.
                        if (!FXMLLoginController.user.getOffre().getDesignation().equals("LITE") && !FXMLLoginController.user.getOffre().getDesignation().equals("FREE")
                                && !FXMLLoginController.user.getModulesOffre().containsValue("archives fournisseurs")) {
                            ele.getChildren().add(Detail_icon);
                        }

                        ele.getChildren().add(Update_icon);
                        ele.getChildren().add(supp);

                        ele.setSpacing(15);
                        ele.setAlignment(Pos.CENTER);

                        Update_icon.setOnMouseClicked((MouseEvent e) -> {
                            ModeleFournisseur element = getTableView().getItems().get(getIndex());

                            try {
                                Modifier(element);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // After Modifier returns, refresh redraws the visible cells so changed
                            // values show.
                            tableView.refresh();
                        });

                        supp.setOnMouseClicked((MouseEvent e) -> {
                            Parent newRoot = null;
                            ModeleFournisseur element = getTableView().getItems().get(getIndex());
                            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer cette fournisseur ?");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                alert.setTitle("تحذير");
                                alert.setHeaderText("حذف :   ");
                                alert.setContentText("هل أنت متأكد أنك تريد حذف هذا المورد؟");
                            }
                            alert.showAndWait();
                            // Deletion goes ahead only when the pressed button's text is OK;
                            // cancelling or closing the dialog skips the request.
                            if (alert.getResult().getText().equals("OK")) {
                                try {
                                    // The server's response text is shown as is in the notice, and
                                    // GetData then requests the list again; any failure along this
                                    // path is only printed to the console.
                                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteFournisseurs(element.getId()));

                                    Alert Message = new Alert(Alert.AlertType.INFORMATION);
                                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                                        Message.setTitle("Information");
                                        Message.setHeaderText("Suppression :   ");
                                    }
                                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                                        Message.setTitle("معلومة");
                                        Message.setHeaderText("حذف :   ");
                                    }

                                    Message.setContentText(result);

                                    Message.showAndWait();
                                    GetData();
                                } catch (Exception ex) {
                                    System.out.println("err supp " + ex);
                                }
                            }
                        });

                        Detail_icon.setOnMouseClicked((MouseEvent e) -> {
                            ModeleFournisseur element = getTableView().getItems().get(getIndex());

                            try {
                                Archive(element);
                            } catch (Exception ex) {
                                Logger.getLogger(ListFournisseursController.class.getName()).log(Level.SEVERE, null, ex);
                            }

                        });

                    }

                    @Override
                    public void updateItem(Void item, boolean empty
                    ) {
                        super.updateItem(item, empty);
                        // Empty rows below the data get no graphic, so icons appear only next to
                        // real suppliers.
                        if (empty) {
                            setGraphic(null);
                        } else {
                            setGraphic(ele);
                        }
                    }
                };
                return cell;
            }
        };

        colBtn.setCellFactory(cellFactory);

        tableView.getColumns().add(colBtn);

    }
}
