/*
 * Drives the employee attendance-sheet screen, which has two tabs: sheets still open and sheets
 * already closed, each with its own search field, paginated table and action column. Each
 * Pagination gets a page factory that starts a daemon Task to fetch one page of JSON from the
 * server. The Task turns the "data" array into PointageModel rows, and on success the rows replace
 * the tab's backing list; a dark overlay and a progress pane, shared by both tabs, are shown while
 * it runs. The server's meta.last_page resizes the matching Pagination on the FX thread. Row
 * buttons open, close or delete sheets and reload the open tab; creating a sheet is refused while
 * the open list holds rows.
 */
package torlabex.PointageEmploye;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTabPane;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.PointageModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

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

/**
 * Controller for the attendance-sheet FXML view. Fields and methods ending in "1" mirror their
 * plain counterparts for the closed-sheets tab, so a change to one tab's loading or search logic
 * usually has to be repeated on the other.
 */
public class PointageEmployeController implements Initializable {

    @FXML
    private JFXTabPane PointageTab;
    @FXML
    private AnchorPane panel;
    @FXML
    private TextField Text_Recherche;
    @FXML
    private JFXButton add_btn;
    @FXML
    private JFXButton exporter;
    @FXML
    private TableView<PointageModel> tabPointage;
    @FXML
    private TableColumn<PointageModel, String> colNoFP;
    @FXML
    private TableColumn<PointageModel, String> colEtat;
    @FXML
    private TableColumn<PointageModel, String> colDate;
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private VBox vBoxAttendre;

    /**
     * Backing list for the open-sheets table. Both the plain page loader and the search loader
     * replace its contents with setAll, so it always holds only the page or search result that
     * finished last. AjouterFeuillePointage reads it to decide whether a new sheet may be created.
     */
    ObservableList<PointageModel> RecevedDataHttp = FXCollections.observableArrayList();
    @FXML
    private Pagination pagination;
    protected static int total = 0;
    protected static int per_page = 0;
    /**
     * Owner passed to FileChooser.showSaveDialog in save(); nothing in this class assigns it, so
     * the dialog is opened with a null owner.
     */
    private Stage save;
    @FXML
    private TextField Text_Recherche1;
    @FXML
    private JFXButton exporter1;
    @FXML
    private TableView<PointageModel> tabPointage1;
    @FXML
    private TableColumn<PointageModel, String> colNoFP1;
    @FXML
    private TableColumn<PointageModel, String> colEtat1;
    @FXML
    private TableColumn<PointageModel, String> colDate1;

    /**
     * Backing list for the closed-sheets table, filled the same way as RecevedDataHttp but only by
     * the two closed-tab loaders.
     */
    ObservableList<PointageModel> RecevedDataHttp1 = FXCollections.observableArrayList();
    @FXML
    private Pagination pagination1;
    protected static int total1 = 0;
    protected static int per_page1 = 0;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Relabelling runs only when the logged-in user's language code is exactly "arb"; every
        // other code keeps the labels defined in the FXML.
        if (FXMLLoginController.user.getLangage().equals("arb"))
            VersionArb();
        // Value factories must be in place before any page loads, otherwise rows would arrive with
        // no way to render their columns.
        setCellTable();
        SearchMethode();
        // The action columns are appended after the FXML-defined columns, so each one is always
        // the last column of its table; ExportDonnee relies on this when it skips the last column.
        addButtonToTable();
        addButtonToTableCloture();
    }

    /**
     * Binds the id and date columns of both tables to PointageModel properties by name. The state
     * column is computed instead: the boolean from isEtat() is turned into a readable label, so
     * the column shows text rather than true/false.
     */
    private void setCellTable() {
        colNoFP.setCellValueFactory(new PropertyValueFactory<>("id"));
        colDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        // Example: a sheet whose isEtat() returns true shows "Cloture", and one returning false
        // shows "Non cloture". The exported spreadsheet receives the same text because export
        // reads getCellData.
        colEtat.setCellValueFactory(cellData -> {
            boolean statu = cellData.getValue().isEtat();
            String etat = (statu) ? "Cloture" : "Non cloture";
            return new SimpleStringProperty(etat);
        });

        colNoFP1.setCellValueFactory(new PropertyValueFactory<>("id"));
        colDate1.setCellValueFactory(new PropertyValueFactory<>("date"));
        colEtat1.setCellValueFactory(cellData -> {
            boolean statu = cellData.getValue().isEtat();
            String etat = (statu) ? "Cloture" : "Non cloture";
            return new SimpleStringProperty(etat);
        });
    }

    /**
     * Replaces the visible texts of both tabs with Arabic labels and right-aligns the search
     * prompts. The only add button relabelled is add_btn, which belongs to the open-sheets tab.
     */
    @FXML
    public void VersionArb() {
        // Assumes the tab pane holds at least two tabs, index 0 for open sheets and index 1 for
        // closed sheets; with fewer tabs, get(1) throws IndexOutOfBoundsException.
        PointageTab.getTabs().get(0).setText("أوراق الحضور الغير مغلقة");
        PointageTab.getTabs().get(1).setText("أوراق الحضور  المغلقة");
        Text_Recherche.setPromptText("اكتب للبحث ");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        colNoFP.setText("رقم الورقة");
        colDate.setText("تاريخ الإنشاء");
        colEtat.setText("الحالة");
        exporter.setText("حفظ بصيغة ايكسل");
        add_btn.setText("أضف");

        Text_Recherche1.setPromptText("اكتب للبحث ");
        Text_Recherche1.setAlignment(Pos.TOP_RIGHT);
        colNoFP1.setText("رقم الورقة");
        colDate1.setText("تاريخ الإنشاء");
        colEtat1.setText("الحالة");
        exporter1.setText("حفظ بصيغة ايكسل");
    }

    @FXML
    private void GetListePointageNonCloture() throws Exception {
        // Installing a new page factory makes the Pagination call it again for its current page,
        // which is how this method doubles as a "reload" after create, edit, close and delete
        // actions and after the search field is cleared.
        pagination.setPageFactory(page -> CreatePageNonCloture(page));
    }

    /**
     * Page factory for the unfiltered open-sheets list. It shows the overlay, starts a background
     * fetch and immediately returns the same TableView for every page index; the rows appear only
     * later, when the Task succeeds and refills RecevedDataHttp.
     */
    private Node CreatePageNonCloture(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);

        // Pagination counts pages from 0 while the API counts from 1. Example: the first page,
        // index 0, is requested as "?page=1".
        int pageAPI = pageindex + 1;
        Task<ObservableList<PointageModel>> task = new Task<ObservableList<PointageModel>>() {
            @Override
            protected ObservableList<PointageModel> call() throws Exception {
                ObservableList<PointageModel> tempList = FXCollections.observableArrayList();
                try {
                    // Runs on the worker thread, so no UI control may be touched directly between
                    // here and the end of call().
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllFeuillePointageEmployesNonCloture() + "?page=" + pageAPI);
                    //<editor-fold defaultstate="collapsed" desc="refresh Page Index If the API data Append">
                        if (objectTMP.has("meta")) {
                            // The page count is taken from the response rather than from a stored
                            // total. A response without "meta" leaves the Pagination unchanged.
                            int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                            // Pagination is a UI control, so the resize is posted to the FX thread
                            // rather than done on the worker thread.
                            Platform.runLater(() -> {
                                if (pagination.getPageCount() != totalPages) {
                                    pagination.setPageCount(totalPages);
                                    // Caps the visible page buttons at 10. Example: last_page 25
                                    // gives 25 pages with 10 indicators shown; last_page 3 gives 3
                                    // pages and 3 indicators.
                                    pagination.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                                }
                            });
                        }
                    //</editor-fold>
                    JSONArray element = objectTMP.getJSONArray("data");
                    // Each JSON object in "data" becomes one row; an empty array yields an empty
                    // table page.
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(PointageModel.fromJson(element.getJSONObject(i)));
                    }
                    // Rethrowing from call() marks the Task as failed, which routes control to the
                    // onFailed handler below instead of onSucceeded.
                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }
            }
        };

        // onSucceeded runs on the FX thread, so the overlay can be hidden and the table list
        // replaced here safely from the UI's point of view.
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            // setAll swaps the whole content in one change, so rows from the previous page never
            // remain mixed with the new ones.
            RecevedDataHttp.setAll(task.getValue());
            tabPointage.setItems(RecevedDataHttp);
        });
        // On failure the overlay is still hidden so the screen does not stay blocked, and the
        // table keeps showing whatever it held before.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        // Utiliser le thread
        Thread th = new Thread(task);
        // Daemon threads do not keep the JVM alive, so a fetch still in progress does not prevent
        // the application from exiting.
        th.setDaemon(true);
        th.start();

        // Retourner le TableView
        return tabPointage;
    }

    /**
     * Same flow as CreatePageNonCloture, but the request carries the search text so the server
     * filters the open sheets and paginates the filtered result.
     */
    private Node CreatePageSearch(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);

        // The search text is read here, on the FX thread, when the page is requested; edits made
        // while the fetch runs do not change this request.
        String searchTerm = Text_Recherche.getText();
        int pageAPI = pageindex + 1;
        Task<ObservableList<PointageModel>> task = new Task<ObservableList<PointageModel>>() {
            @Override
            protected ObservableList<PointageModel> call() throws Exception {
                ObservableList<PointageModel> tempList = FXCollections.observableArrayList();
                try {
                    // URL-encoding keeps spaces, "&" and non-ASCII text (such as Arabic input)
                    // from breaking the query string. Example: "a b" is sent as
                    // "search=a+b&page=1".
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllFeuillePointageEmployesNonCloture() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI);
                    //<editor-fold defaultstate="collapsed" desc="refresh Page Index If the API data Append">
                        if (objectTMP.has("meta")) {
                            int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                            Platform.runLater(() -> {
                                if (pagination.getPageCount() != totalPages) {
                                    pagination.setPageCount(totalPages);
                                    pagination.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                                }
                            });
                        }
                    //</editor-fold>
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(PointageModel.fromJson(element.getJSONObject(i)));
                    }
                    return tempList;
                } catch (Exception ex) {
                    throw ex; // Lancer l'exception
                }
            }
        };

        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            // Search results go into the same list as the plain pages, so after a search the
            // open-sheets table and the create-sheet check both see only the filtered rows.
            RecevedDataHttp.setAll(task.getValue());
            tabPointage.setItems(RecevedDataHttp);
        });
        // Unlike the unfiltered loader, a failed search only hides the overlay and does not print
        // the exception.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });

        // Utiliser le thread
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        // Retourner le TableView
        return tabPointage;
    }

    /**
     * Wires both search fields. Typing alone never queries the server; only pressing ENTER starts
     * a search, and clearing a field back to empty restores that tab's unfiltered list.
     */
    private void SearchMethode() {
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            // Fires on every text change; the reload happens only when the new text is empty.
            // Example: deleting the last remaining character reloads page 1 of the unfiltered open
            // sheets.
            if ((newValue.isEmpty()) || (newValue == null)) {
                try {
                    GetListePointageNonCloture();
                } catch (Exception e) {
                }
            }
        });

        // ENTER either starts a filtered load through a new page factory or, for an empty field,
        // shows an information dialog instead of querying the server.
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    // The dialog's texts are set only for "fr" and "arb"; for any other language
                    // code the alert is shown with its default texts.
                    if (Text_Recherche.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher ,veuillez entrer chaine de caractèredans le champ de recherche!");
                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تنويه");
                            alert.setHeaderText("تنويه :   ");
                            alert.setContentText("إذا كنت تريد البحث ، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }
                        alert.showAndWait();
                    } else {
                        try {
                            GetListePointageSearch();
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        });

        // Same clear-to-reload rule as above, applied to the closed-sheets tab and its own
        // Pagination.
        Text_Recherche1.textProperty().addListener((observable, oldValue, newValue) -> {
            if ((newValue.isEmpty()) || (newValue == null)) {
                try {
                    GetListePointageCloture();
                } catch (Exception e) {
                }
            }
        });
        // ENTER handling for the closed-sheets search field, with the same empty-field dialog as
        // the open tab.
        Text_Recherche1.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    if (Text_Recherche1.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher ,veuillez entrer chaine de caractèredans le champ de recherche!");
                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تنويه");
                            alert.setHeaderText("تنويه :   ");
                            alert.setContentText("إذا كنت تريد البحث ، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }
                        alert.showAndWait();
                    } else {
                        try {
                            GetListePointageClotureSearch();
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Replacing the page factory restarts the open-sheets pagination with the search-based loader,
     * so later page clicks keep the filter until the field is cleared.
     */
    private void GetListePointageSearch() throws Exception {
        pagination.setPageFactory(page -> CreatePageSearch(page));
    }

    /**
     * Asks the user where to save the export and returns the chosen file, or null when the dialog
     * is cancelled.
     */
    public File save() {
        FileChooser fileChooser = new FileChooser();
        try {
            // The last used folder is shared through FXMLInitialController.path. A null path makes
            // new File throw NullPointerException, which falls through to the catch below.
            fileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            // Fallback folder when the shared path cannot be used.
            fileChooser.setInitialDirectory(new File("C:\\"));
        }
        // The filter pattern "*" matches any name, so it labels the dialog rather than restricting
        // what can be chosen.
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Excel Files", "*"));
        File f = fileChooser.showSaveDialog(save);
        // Remembers the chosen folder for the next save dialog; a cancelled dialog leaves the
        // previous folder in place.
        if (f != null) {
            FXMLInitialController.path = f.getParent();
        }
        return f;
    }

    /**
     * Writes the open-sheets table, as currently displayed, to a new .xlsx workbook. Only the rows
     * of the page currently loaded are exported, since the table's items hold one page or one
     * search result.
     */
    @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException {
        int index = 0;
        // Cancelling the dialog ends the export before any workbook is built.
        File f = save();
        if (f == null) {
            return;
        }

        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Liste Vente en cours");

        // Row 0 holds the column titles; data rows start at row 1, so table row i lands on sheet
        // row i + 1.
        XSSFRow headrAbon = sheetAbon.createRow(0);
        // Allocation de longueur aux colones
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        index = 1;

        // The bound stops one short of the column count to leave out the action column, which is
        // appended last at initialization. Example: with the id, state and date columns plus the
        // action column, size() is 4 and columns 0 to 2 are written.
        for (int j = 0; j < tabPointage.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(tabPointage.getColumns().get(j).getText());
        }
        // Uses the visible column order and the table's current item list, so the file matches
        // what the user sees, including the translated headers and the computed state text.
        for (int i = 0; i < tabPointage.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < tabPointage.getColumns().size() - 1; j++) {
                // Cells with no value become empty strings, so every data row has a cell in every
                // exported column.
                if (tabPointage.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tabPointage.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }
        }
        // A yyyy-MM-dd date of the export day is appended to the name, so exports made on
        // different days do not overwrite each other.
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The extension and suffix are appended to the path the user typed; a name that already
        // ends in .xlsx therefore gets a second extension. try-with-resources closes the stream
        // even when the write fails.
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    /**
     * Opens the details window for an existing sheet. The controller must be fetched only after
     * load(), since the FXMLLoader creates it while loading.
     */
    private void Modifier(PointageModel feuillePointage) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/PointageEmploye/DetailsPointage.fxml"));
        Parent root = fxmlLoader.load();
        DetailsPointageController controller = fxmlLoader.getController();
        // initForUpdate is used here, while a freshly created sheet goes through initWindow
        // instead.
        controller.initForUpdate(windowsTMP, feuillePointage);
        windowsTMP.OpenWithParametrsNonModalite(root, "Feuille de pointage", true);
    }

    /**
     * Creates today's attendance sheet on the server and opens it for editing, but only when the
     * open-sheets list currently loaded is empty.
     */
    @FXML
    private void AjouterFeuillePointage(ActionEvent event) throws IOException, Exception {
        // Refuses to create a sheet while any row is loaded in the open-sheets list; the user is
        // asked to close the open sheets first.
        if (!RecevedDataHttp.isEmpty()) {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تنبيه");
                alert.setHeaderText("تسجيل الحصور :   ");
                alert.setContentText("الرجاء إغلاق الأوراق المفتوحة أولاً");
            }
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Alerte");
                alert.setHeaderText("Pointage :   ");
                alert.setContentText("Veuillez clôturer les feuilles ouvertes d'abord");
            }
            alert.showAndWait();
        } else {
            // Asks for confirmation before contacting the server; dialog texts are set only for
            // "arb" and "fr".
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تأكيد");
                alert.setHeaderText("تسجيل الحصور :   ");
                alert.setContentText("تريد إنشاء جدول زمني لليوم?");
            }
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Confirmation");
                alert.setHeaderText("Pointage :   ");
                alert.setContentText("Vous souhaitez créer une feuille de pointage d'aujourd'hui?");
            }
            alert.showAndWait();
            // Only the button whose text is "OK" creates the sheet; any other choice skips
            // straight to the reload below.
            if (alert.getResult().getText().equals("OK")) {
                try {
                    PointageModel feuillePointage = null;
                    JSONObject json = new JSONObject();
                    DateFormat jour = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = new Date();
                    System.out.println("date :" + jour.format(date));
                    json.put("date", jour.format(date));
                    // The new sheet is read from the response's "data" object; optJSONObject
                    // returns null when that key is missing or not an object.
                    JSONObject result = NetworkApi.httpPostToGet(json, ExternalRoute.getRouteCreeFeuillePointage()).optJSONObject("data");
                    feuillePointage = PointageModel.fromJson(result);
                    // The details window opens only if the server returned a sheet with an id;
                    // otherwise nothing is shown, though the list is still reloaded.
                    if (feuillePointage.getId() != null) {

                        WindowsComponent windowsTMP = new WindowsComponent();
                        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/PointageEmploye/DetailsPointage.fxml"));
                        Parent root = fxmlLoader.load();
                        DetailsPointageController controller = fxmlLoader.getController();
                        // initWindow, not initForUpdate, prepares the controller for a sheet that
                        // has just been created.
                        controller.initWindow(windowsTMP, feuillePointage);
                        windowsTMP.OpenWithParametrsNonModalite(root, "Feuille de pointage", true);
                    }
                } catch (Exception ex) {
                    System.out.println("exp cree feuille : " + ex);
                }
            }
            // Recharger les données après ajout
            GetListePointageNonCloture();
        }
    }

    /**
     * Appends the action column to the open-sheets table. Each cell holds three icons acting on
     * its row's sheet: check to close it, pencil to edit it and trash to delete it. Each of these
     * actions is refused with an information dialog once the sheet's state is closed.
     */
    private void addButtonToTable() {
        TableColumn<PointageModel, Void> colBtn = null;
        // The column header follows the user's language. For a language code other than "fr" or
        // "arb", colBtn stays null and the setCellFactory call below throws NullPointerException.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        } else if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }

        // The table calls this factory once per visible cell it creates. Each cell therefore gets
        // its own icons, tooltips and HBox, and the click handlers find their row through
        // getIndex() at click time.
        Callback<TableColumn<PointageModel, Void>, TableCell<PointageModel, Void>> cellFactory = new Callback<TableColumn<PointageModel, Void>, TableCell<PointageModel, Void>>() {
            @Override
            public TableCell<PointageModel, Void> call(final TableColumn<PointageModel, Void> param) {
                final TableCell<PointageModel, Void> cell = new TableCell<PointageModel, Void>() {
                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    Tooltip label_Details = new Tooltip("Cloture la feuille");
                    // Holds the three icons; built once per cell in the initializer block and
                    // reused as the graphic whenever the cell shows a row.
                    private final HBox ele = new HBox();

                    {
                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setSize("20");
                        update.setFill(Color.valueOf("#148800"));
                        update.setCursor(Cursor.HAND);
                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setSize("20");
                        delete.setFill(Color.valueOf("#C02626"));
                        delete.setCursor(Cursor.HAND);
                        FontAwesomeIconView File = new FontAwesomeIconView();
                        File.setGlyphName("CHECK");
                        File.setSize("20");
                        File.setFill(Color.valueOf("#155DFC"));
                        File.setCursor(Cursor.HAND);
                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);
                        Tooltip.install(File, label_Details);
                        // Children are added in the order check, pencil, trash, which is their
                        // left-to-right order in the cell.
                        ele.getChildren().add(File);
                        ele.getChildren().add(update);
                        ele.getChildren().add(delete);
                        ele.setSpacing(10);
                        ele.setAlignment(Pos.CENTER);

                        update.setOnMouseClicked((MouseEvent event) -> {
                            // The row is looked up when the icon is clicked, not when the cell is
                            // created, because the table reuses cells for different rows while
                            // scrolling.
                            PointageModel element = getTableView().getItems().get(getIndex());
                            try {
                                // Only sheets whose state is still open may be edited; after the
                                // details window is opened the open-sheets list is reloaded.
                                if (!element.isEtat()) {
                                    Modifier(element);
                                    GetListePointageNonCloture();// Recharger les données pour reflèrer les modifiaction
                                } else {
                                    Alert Message = new Alert(Alert.AlertType.INFORMATION);
                                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                                        Message.setTitle("Alerte");
                                        Message.setHeaderText("Feuille de pointage :   ");
                                        Message.setContentText("Cette opération ne peut pas être effectuée car la feuille de pointage a été clôturée.");
                                    }
                                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                                        Message.setTitle("تنبيه");
                                        Message.setHeaderText("ورقةالحضور :   ");
                                        Message.setContentText("لا يمكن القيام بهذه العملية لان ورقة الحضور أغلقت");
                                    }
                                    Message.showAndWait();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        });

                        // clôturer la feuille
                        File.setOnMouseClicked((MouseEvent event) -> {
                            // Same click-time row lookup as the edit icon, here used to close the
                            // sheet.
                            PointageModel element = getTableView().getItems().get(getIndex());
                            try {
                                // ClotureFeuillePointage asks for its own confirmation and reloads
                                // the list, so nothing follows the call here.
                                if (!element.isEtat()) {
                                    // Cloture la feuille de pointage

                                    ClotureFeuillePointage(element);
                                } else {
                                    Alert Message = new Alert(Alert.AlertType.INFORMATION);
                                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                                        Message.setTitle("Alerte");
                                        Message.setHeaderText("Feuille de pointage :   ");
                                        Message.setContentText("Cette opération ne peut pas être effectuée car la feuille de pointage a été clôturée.");
                                    }
                                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                                        Message.setTitle("تنبيه");
                                        Message.setHeaderText("ورقةالحضور :   ");
                                        Message.setContentText("لا يمكن القيام بهذه العملية لان ورقة الحضور أغلقت");
                                    }
                                    Message.showAndWait();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        });

                        // supprimer
                        delete.setOnMouseClicked((MouseEvent event) -> {
                            // Delete is confirmed first and allowed only for open sheets; the
                            // server's reply text is shown as it is.
                            PointageModel element = getTableView().getItems().get(getIndex());
                            if (!element.isEtat()) {
                                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                                if (FXMLLoginController.user.getLangage().equals("fr")) {
                                    alert.setTitle("Avertissement");
                                    alert.setHeaderText("Suppression :   ");
                                    alert.setContentText("Voulez-vous vraiment supprimer cet element ?");
                                }
                                if (FXMLLoginController.user.getLangage().equals("arb")) {
                                    alert.setTitle("تحذير");
                                    alert.setHeaderText("حذف :   ");
                                    alert.setContentText("هل أنت متأكد أنك تريد حذف هذا العنصر؟");
                                }
                                alert.showAndWait();
                                if (alert.getResult().getText().equals("OK")) {
                                    try {
                                        // The request targets the sheet's id; any exception is
                                        // printed and the list is not reloaded in that case.
                                        String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteSupprimerFeuillePointage(element.getId()));
                                        Alert Message = new Alert(Alert.AlertType.INFORMATION);
                                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                                            Message.setTitle("Information");
                                            Message.setHeaderText("Suppression :   ");
                                        }
                                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                                            Message.setTitle("معلومة");
                                            Message.setHeaderText("حذف :   ");
                                        }
                                        // The server's answer is displayed as the dialog body, so
                                        // the wording of success or error comes from the API, not
                                        // from this class.
                                        Message.setContentText(result);
                                        Message.showAndWait();
                                        GetListePointageNonCloture(); // succes
                                    } catch (Exception ex) {
                                        System.out.println("err supp " + ex);
                                    }
                                }
                            } else {
                                Alert Message = new Alert(Alert.AlertType.INFORMATION);
                                if (FXMLLoginController.user.getLangage().equals("fr")) {
                                    Message.setTitle("Alerte");
                                    Message.setHeaderText("Feuille de pointage :   ");
                                    Message.setContentText("Cette opération ne peut pas être effectuée car la feuille de pointage a été clôturée.");
                                }
                                if (FXMLLoginController.user.getLangage().equals("arb")) {
                                    Message.setTitle("تنبيه");
                                    Message.setHeaderText("ورقةالحضور :   ");
                                    Message.setContentText("لا يمكن القيام بهذه العملية لان ورقة الحضور أغلقت");
                                }
                                Message.showAndWait();
                            }
                        });
                    }

                    // Rows that do not hold data get no graphic, so the icons never appear on the
                    // empty filler rows below the last sheet.
                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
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
        // The factory is set before the column is added so every cell the table builds for this
        // column carries the action icons.
        colBtn.setCellFactory(cellFactory);
        tabPointage.getColumns().add(colBtn);
    }

    /**
     * Asks for confirmation, then posts to the close route of the given sheet and shows the
     * server's reply. The list is reloaded whatever the answer, so a closed sheet disappears from
     * the open tab.
     */
    @FXML
    private void ClotureFeuillePointage(PointageModel feuillePointage) throws IOException, Exception {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            alert.setTitle("تأكيد");
            alert.setHeaderText("تسجيل الحصور :   ");
            alert.setContentText("تريد إغلاق قائمة الحضور اليوم?");
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            alert.setTitle("Confirmation");
            alert.setHeaderText("Pointage :   ");
            alert.setContentText("Vous souhaitez clôturer la feuille de pointage d'aujourd'hui?");
        }
        alert.showAndWait();
        // Any answer other than the button labelled "OK" skips the request but still reaches the
        // reload below.
        if (alert.getResult().getText().equals("OK")) {
            try {
                JSONObject json = new JSONObject();
                // The request body is an empty JSON object; the sheet to close is named only by
                // the id in the route.
                String result = NetworkApi.httpPost(json, ExternalRoute.getRouteClotureFeuillePointage(feuillePointage.getId()));
                Alert Message = new Alert(Alert.AlertType.INFORMATION);
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    Message.setTitle("Information");
                    Message.setHeaderText("Pointage :   ");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    Message.setTitle("معلومة");
                    Message.setHeaderText("الحالة :   ");
                }
                // The reply from httpPost is shown as it is; exceptions are printed and no dialog
                // appears for them.
                Message.setContentText(result);
                Message.showAndWait();
            } catch (Exception ex) {
                System.out.println("exp cloture feuille : " + ex);
            }
        }
        // Recharger les données
        GetListePointageNonCloture();
    }

    // onglet  feuille de pointage cloturée
    @FXML
    private void GetListePointageCloture() throws Exception {
        // Reloads the closed-sheets tab by giving its Pagination a new page factory, which fetches
        // the current page again.
        pagination1.setPageFactory(page -> CreatePageCloture(page));
    }

    /**
     * Switches the closed-sheets pagination to the search-based loader, which keeps filtering on
     * later page clicks until the field is cleared.
     */
    private void GetListePointageClotureSearch() throws Exception {
        pagination1.setPageFactory(page -> CreatePageClotureSearch(page));
    }

    /**
     * Page factory for the unfiltered closed-sheets list. It follows the same overlay,
     * background-task and refill sequence as CreatePageNonCloture, but uses the closed route,
     * pagination1 and RecevedDataHttp1.
     */
    private Node CreatePageCloture(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // Converts the 0-based page index to the API's 1-based page number; index 2 is requested
        // as "?page=3".
        int pageAPI = pageindex + 1;
        Task<ObservableList<PointageModel>> task = new Task<ObservableList<PointageModel>>() {
            @Override
            protected ObservableList<PointageModel> call() throws Exception {
                ObservableList<PointageModel> tempList = FXCollections.observableArrayList();
                try {
                    // Runs off the FX thread; only the posted Runnable below touches pagination1.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllFeuillePointageEmployesCloture() + "?page=" + pageAPI);
                    //<editor-fold defaultstate="collapsed" desc="refresh Page Index If the API data Append">
                        if (objectTMP.has("meta")) {
                            int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                            Platform.runLater(() -> {
                                // The page count is updated only when it differs, and visible
                                // indicators stay capped at 10 as on the open tab.
                                if (pagination1.getPageCount() != totalPages) {
                                    pagination1.setPageCount(totalPages);
                                    pagination1.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                                }
                            });
                        }
                    //</editor-fold>
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(PointageModel.fromJson(element.getJSONObject(i)));
                    }
                    return tempList;
                } catch (Exception ex) {
                    throw ex; // Lancer l'exception
                }
            }
        };

        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            // The closed tab has its own list, so loading it never affects the open-sheets check
            // used when creating a sheet.
            RecevedDataHttp1.setAll(task.getValue());
            tabPointage1.setItems(RecevedDataHttp1);
        });
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        // Utiliser le thread
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        // Retourner le TableView
        return tabPointage1;
    }

    /**
     * Filtered version of CreatePageCloture: reads Text_Recherche1 and sends it as the URL-encoded
     * search parameter together with the 1-based page.
     */
    private Node CreatePageClotureSearch(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);

        // Captured on the FX thread before the worker starts, so this request uses the text as it
        // was at the time of the request.
        String searchTerm = Text_Recherche1.getText();
        int pageAPI = pageindex + 1;
        Task<ObservableList<PointageModel>> task = new Task<ObservableList<PointageModel>>() {
            @Override
            protected ObservableList<PointageModel> call() throws Exception {
                ObservableList<PointageModel> tempList = FXCollections.observableArrayList();
                try {
                    // Example: searching "abc" on the first page sends "?search=abc&page=1" to the
                    // closed-sheets route.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllFeuillePointageEmployesCloture() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI);
                    //<editor-fold defaultstate="collapsed" desc="refresh Page Index If the API data Append">
                        if (objectTMP.has("meta")) {
                            int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                            Platform.runLater(() -> {
                                if (pagination1.getPageCount() != totalPages) {
                                    pagination1.setPageCount(totalPages);
                                    pagination1.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                                }
                            });
                        }
                    //</editor-fold>
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(PointageModel.fromJson(element.getJSONObject(i)));
                    }
                    return tempList;
                } catch (Exception ex) {
                    throw ex; // Lancer l'exception
                }
            }
        };

        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            RecevedDataHttp1.setAll(task.getValue());
            tabPointage1.setItems(RecevedDataHttp1);
        });
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });

        // Utiliser le thread
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        // Retourner le TableView
        return tabPointage1;
    }

    /**
     * Appends a single "view" column to the closed-sheets table. Closed sheets expose only an eye
     * icon that opens the details window; there is no close or delete action here.
     */
    private void addButtonToTableCloture() {
        TableColumn<PointageModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        } else if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }

        Callback<TableColumn<PointageModel, Void>, TableCell<PointageModel, Void>> cellFactory = new Callback<TableColumn<PointageModel, Void>, TableCell<PointageModel, Void>>() {
            @Override
            public TableCell<PointageModel, Void> call(final TableColumn<PointageModel, Void> param) {
                final TableCell<PointageModel, Void> cell = new TableCell<PointageModel, Void>() {
                    // The tooltip text is fixed and is not translated for Arabic users.
                    Tooltip label_Details = new Tooltip("Détails");
                    private final HBox ele = new HBox();

                    {

                        // The eye icon is the only child of the HBox, so a closed row offers just
                        // this one action.
                        FontAwesomeIconView File = new FontAwesomeIconView();
                        File.setGlyphName("EYE");
                        File.setFill(Color.valueOf("#155DFC"));
                        File.setSize("20");
                        Tooltip.install(File, label_Details);
                        ele.getChildren().add(File);
                        // Opens the sheet through the same path used for editing open sheets; no
                        // reload follows, since viewing does not change the closed list.
                        File.setOnMouseClicked((MouseEvent event) -> {
                            PointageModel element = getTableView().getItems().get(getIndex());
                            try {
                                Modifier(element);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        });
                    }

                    // As in the open-sheets column, empty filler rows get no icon.
                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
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
        // Same language rule as the open tab: colBtn is null for any code other than "fr" or
        // "arb", and this call then throws NullPointerException.
        colBtn.setCellFactory(cellFactory);
        tabPointage1.getColumns().add(colBtn);
    }
}
