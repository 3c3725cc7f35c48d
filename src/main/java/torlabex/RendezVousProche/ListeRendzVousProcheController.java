/*
 * Shows a paginated table of nearby appointments fetched from a remote JSON API, with free-text
 * search, a date-range filter, per-row details/edit/delete buttons and an Excel export of the
 * visible rows. Loading is driven by the Pagination page factory: one of three factories (plain
 * list, search, date range) is installed, and the Pagination calls it for each page. Each call
 * starts a background Task and immediately returns the shared table node. Each Task fetches page
 * index+1, updates the page count from meta.last_page on the FX thread, and on success replaces
 * the contents of the single list bound to the table. Switching modes means installing a different
 * factory, and the one installed last decides what every later page turn loads.
 */
package torlabex.RendezVousProche;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleClient;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Models.RendezvousModele;
import torlabex.Models.ServiceModele;
import torlabex.OptionProduit.AccueilController;
import torlabex.Routage.ExternalRoute;
import torlabex.Service.PrestationServiceController;
import torlabex.Service.RendevousController;
import torlabex.components.WindowsComponent;

import io.github.palexdev.materialfx.controls.MFXDatePicker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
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
import javafx.scene.input.KeyEvent;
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

public class ListeRendzVousProcheController implements Initializable {

    @FXML
    private TextField Text_Recherche;
    @FXML
    private TableView<RendezvousModele> tabRendzVous;

    @FXML
    private TableColumn<RendezvousModele, String> col_desg;
    @FXML
    private TableColumn<RendezvousModele, String> col_client;
    @FXML
    private TableColumn<RendezvousModele, String> col_date;
    @FXML
    private TableColumn<RendezvousModele, String> col_traite;
    @FXML
    private TableColumn<RendezvousModele, String> col_user;

    /**
     * Single list shared by all three page loaders; each successful load calls setAll on it, so
     * the table keeps the same list instance and shows the rows of whichever request finished
     * last.
     */
    private ObservableList<RendezvousModele> RecevedDataHttp = FXCollections.observableArrayList();
    @FXML
    private Pagination pagination;

    protected static int total = 0;
    /**
     * Shown together with StackPaneProgress while a page request is in flight, and hidden again
     * when the Task succeeds or fails.
     */
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;

    @FXML
    private VBox vBoxAttendre;
    @FXML
    private MFXDatePicker date_debut;
    @FXML
    private MFXDatePicker date_fin;

    private Stage save;

    @FXML
    private JFXButton exporter;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Only the exact codes "fr" and "arb" are recognised; for any other value the texts
        // defined in the FXML stay in place.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }

        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();

        }
        // Cell value factories must be in place before rows arrive, since installing the first
        // page factory below already starts a load.
        setCellTable();
        try {
            // Installs the plain-list page factory; the Pagination then asks for its current page,
            // which starts the first HTTP request.
            GetListeRendezVous();
            SearchMethode();
            VerfierChampsDate();

        } catch (Exception ex) {
            Logger.getLogger(ListeRendzVousProcheController.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Runs outside the try, so the action column is added even if wiring the loaders above
        // throws.
        addButtonToTable();
    }

    private void setCellTable() {
        // The boolean treatment flag is turned into one of two fixed labels; the export reads
        // these labels through getCellData, so changing them also changes the spreadsheet.
        col_traite.setCellValueFactory((cellData) -> {
            boolean traite = cellData.getValue().isEtat_traitemnt();
            String designation = traite ? "Traité" : "Non traité";
            return new SimpleStringProperty(designation);
        });
        // PropertyValueFactory looks up the titre and date properties or getters on
        // RendezvousModele by reflection, so a renamed model getter gives empty cells rather than
        // a compile error.
        col_desg.setCellValueFactory(new PropertyValueFactory("titre"));
        col_date.setCellValueFactory(new PropertyValueFactory("date"));
        // Creator and client may be absent on a record; a null object gives an empty string
        // instead of failing the row.
        col_user.setCellValueFactory((cellData) -> {
            ModeleUserAdmin createur = cellData.getValue().getCreateur();
            String nom = createur != null ? createur.getName() : "";
            return new SimpleStringProperty(nom);
        });
        col_client.setCellValueFactory((cellData) -> {
            ModeleClient createur = cellData.getValue().getClient();
            String nom = createur != null ? createur.getNom() : "";
            return new SimpleStringProperty(nom);
        });

    }

    /**
     * Applies French labels; unlike VersionArb it leaves the date picker prompts and the export
     * button text as defined in the FXML.
     */
    @FXML
    public void VersionFR() {
        Text_Recherche.setPromptText("tapez pour chercher ");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);

        col_desg.setText("Titre");
        col_date.setText("Date");
        col_client.setText("Nom client");
        col_traite.setText("Traité/Non traité");
        col_user.setText("Nom d'utilisateur");

    }

    @FXML
    public void VersionArb() {
        Text_Recherche.setPromptText("اكتب للبحث ");
        // Arabic input is aligned right, while the French version aligns it left.
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        date_debut.setPromptText("من");
        date_fin.setPromptText("إلى");
        col_desg.setText("عنوان");
        col_date.setText("تاريخ الموعد");
        col_client.setText("إسم الزبون");
        col_traite.setText("تمت معالجته/ليس بعد");
        col_user.setText("إسم المستخدم");
        exporter.setText("حفظ بصيغة ايكسل");

    }

    /**
     * Returning to the unfiltered list only replaces the page factory; the Pagination rebuilds its
     * current page with the new factory, which calls CreatePage.
     */
    private void GetListeRendezVous() throws Exception {
        pagination.setPageFactory((Integer pageIndex) -> CreatePage(pageIndex));
    }

    private void SearchMethode() {
        // Clearing the search field returns to the unfiltered list at once, without waiting for
        // Enter.
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.isEmpty() || newValue == null) {
                try {
                    GetListeRendezVous();
                } catch (Exception ex) {
                }
            }

        });
        // Search runs only when Enter is pressed, not on each keystroke.
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (null != e.getCode()) {
                    switch (e.getCode()) {
                        case ENTER:
                            // An empty query on Enter shows a localized notice instead of
                            // searching; the text listener above has already restored the full
                            // list when the field was emptied.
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
                                    // Only errors from installing the search factory are caught
                                    // here; network failures happen later inside the Task and are
                                    // handled there.
                                    GetListeRendezvousSearch();

                                } catch (Exception ex) {
                                }
                            }
                            break;

                    }
                }

            }
        });
    }

    /**
     * The search text is read each time a page is built, not here, so turning pages after editing
     * the field without pressing Enter uses the edited text.
     */
    private void GetListeRendezvousSearch() throws Exception {
        pagination.setPageFactory((Integer pageIndex) -> CreatePageSearch(pageIndex));
    }

    /**
     * Appends a last column holding details, edit and delete buttons; ExportDonnee relies on this
     * column being last and skips it.
     */
    private void addButtonToTable() {

        TableColumn<RendezvousModele, Void> colBtn = null;

        // The header text is chosen from the user's language code.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        }

        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");

        }
        Callback<TableColumn<RendezvousModele, Void>, TableCell<RendezvousModele, Void>> cellFactory = new Callback<TableColumn<RendezvousModele, Void>, TableCell<RendezvousModele, Void>>() {
            @Override
            public TableCell<RendezvousModele, Void> call(final TableColumn<RendezvousModele, Void> param) {
                // Each cell owns one set of three buttons built once in the initializer block; the
                // handlers resolve the row through getIndex() at click time, so a cell reused for
                // another row acts on that row.
                final TableCell<RendezvousModele, Void> cell = new TableCell<RendezvousModele, Void>() {

                    JFXButton Btn_Update = new JFXButton("");
                    JFXButton Btn_Delete = new JFXButton("");
                    JFXButton Btn_Details = new JFXButton("");

                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    Tooltip label_Details = new Tooltip("Détails préstation");

                    HBox ele = new HBox();

                    {
                        Tooltip.install(Btn_Update, label_update);
                        Tooltip.install(Btn_Delete, label_Delete);
                        Tooltip.install(Btn_Details, label_Details);

                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setFill(Color.WHITE);
                        update.setSize("15");
                        Btn_Update.setGraphic(update);
                        Btn_Update.setStyle("-fx-background-color:blue;;-fx-boder-ridus:12;");

                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setFill(Color.WHITE);
                        delete.setSize("15");
                        Btn_Delete.setGraphic(delete);
                        Btn_Delete.setStyle("-fx-background-color:red;;-fx-boder-ridus:12;");

                        FontAwesomeIconView detailsIcon = new FontAwesomeIconView();
                        detailsIcon.setGlyphName("EYE");
                        detailsIcon.setFill(Color.WHITE);
                        detailsIcon.setSize("15");
                        Btn_Details.setGraphic(detailsIcon);
                        Btn_Details.setStyle("-fx-background-color: #0fa4ae;-fx-background-ridus:12;");

                        // Buttons appear in the order details, edit, delete.
                        ele.getChildren().add(Btn_Details);
                        ele.getChildren().add(Btn_Update);
                        ele.getChildren().add(Btn_Delete);
                        ele.setSpacing(5);

                        Btn_Delete.setOnAction((event) -> {

                            try {
                                // The record comes from the table's current items, that is, from
                                // the page now displayed.
                                RendezvousModele element = getTableView().getItems().get(getIndex());
                                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);

                                if (FXMLLoginController.user.getLangage().equals("fr")) {

                                    alert.setTitle("Avertissement");
                                    alert.setHeaderText("Suppression :   ");
                                    alert.setContentText("Voulez-vous vraiment supprimer cette rendez-vous ?");

                                }
                                if (FXMLLoginController.user.getLangage().equals("arb")) {
                                    alert.setTitle("تحذير");
                                    alert.setHeaderText("حذف :   ");
                                    alert.setContentText("هل أنت متأكد أنك تريد حذف هذا الموعد؟");

                                }
                                alert.showAndWait();
                                // Deletion goes ahead only when the pressed button's label is
                                // "OK"; pressing Cancel or closing the dialog leaves the record
                                // untouched.
                                if (alert.getResult().getText().equals("OK")) {
                                    try {
                                        // The delete request is made directly in the button
                                        // handler on the FX thread, and the returned text is shown
                                        // verbatim as the message body.
                                        String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteRendezvous(element.getId()));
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
                                        // Reinstalls the plain-list factory so the current page is
                                        // fetched again; this also drops any active search or date
                                        // filter.
                                        GetListeRendezVous();
                                    } catch (Exception ex) {
                                        // Failures of the request go only to standard output, and
                                        // the user sees no error dialog.
                                        System.out.println("err supp " + ex);
                                    }

                                }

                            } catch (Exception ex) {
                                Logger.getLogger(AccueilController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        });

                        Btn_Update.setOnAction((event) -> {
                            // Opens the edit window and then reloads the plain list, which also
                            // leaves search or date mode.
                            RendezvousModele ele = getTableView().getItems().get(getIndex());
                            try {
                                ModifierRendezvous(ele);
                                GetListeRendezVous();
                            } catch (Exception ex) {
                            }
                        });
                        Btn_Details.setOnAction((event) -> {
                            RendezvousModele ele = getTableView().getItems().get(getIndex());
                            try {
                                // Opens the service form for the appointment's linked service and
                                // passes along that service's type.
                                ModifierService(ele.getService(),ele.getService().getType());
                            } catch (Exception ex) {
                            }
                        });

                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);

                        // With Void items, the empty flag is the only sign of whether this cell
                        // sits on a real row; empty rows get no buttons.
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
        tabRendzVous.getColumns().add(colBtn);

    }

    /**
     * Loads the service form FXML and hands the service, its window and its type to the form's
     * controller before the window opens, so the form opens prefilled for update.
     */
    @FXML
    private void ModifierService(ServiceModele service,String type) throws IOException, Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass()
                .getResource("/torlabex/Service/PrestationService.fxml"));
        Parent root = fxmlLoader.load();
        PrestationServiceController controller = fxmlLoader.getController();
        controller.initForUpdate(service, windowsTMP,type);
        windowsTMP.OpenWithParametrs(root, "Ajouter service", true);
    }

    /**
     * Same pattern as ModifierService for the appointment form: the controller is given the window
     * and the record before the window is opened.
     */
    @FXML
    private void ModifierRendezvous(RendezvousModele r) throws IOException, Exception {
        WindowsComponent windowsTMP = new WindowsComponent();

        FXMLLoader fxmlLoader = new FXMLLoader(getClass()
                .getResource("/torlabex/Service/Rendevous.fxml"));

        Parent root = fxmlLoader.load();
        RendevousController controller = fxmlLoader.getController();
        controller.initForUpdateRendezVousProche(windowsTMP, r);
        windowsTMP.OpenWithParametrs(root, "Modifier rendez-vous", false);
    }

    /**
     * Both pickers follow one rule. With both dates set, the date-range factory is installed; with
     * both cleared, the plain list returns; with exactly one set, nothing changes. Example:
     * picking only a start date keeps the current list, then picking an end date starts the
     * filtered load, and clearing just the start leaves the old range displayed.
     */
    private void VerfierChampsDate() {
        date_debut.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> ov, LocalDate t, LocalDate t1) {
                if (date_debut.getValue() != null && date_fin.getValue() != null) {
                    try {
                        getRendezvousParDate();
                    } catch (Exception ex) {
                    }
                }
                if (date_debut.getValue() == null && date_fin.getValue() == null) {
                    try {
                        GetListeRendezVous();
                    } catch (Exception ex) {
                        Logger.getLogger(ListeRendzVousProcheController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }

        });

        // Mirror of the start-date listener, so the order in which the two dates are picked does
        // not matter.
        date_fin.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> ov, LocalDate t, LocalDate t1) {
                if (date_debut.getValue() != null && date_fin.getValue() != null) {
                    try {
                        getRendezvousParDate();
                    } catch (Exception ex) {
                    }
                }
                if (date_debut.getValue() == null && date_fin.getValue() == null) {
                    try {
                        GetListeRendezVous();
                    } catch (Exception ex) {
                        Logger.getLogger(ListeRendzVousProcheController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }

        });

    }

    /**
     * Called by the Pagination for each page; it returns the shared table right away while a
     * daemon Task fetches the rows, so the table shows its previous rows until the Task succeeds.
     */
    private Node CreatePage(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);

        // Pagination indexes start at 0 while API pages start at 1, so page index 0 requests
        // ?page=1 and index 2 requests ?page=3.
        int pageAPI = pageindex + 1;

        Task<ObservableList<RendezvousModele>> task = new Task<ObservableList<RendezvousModele>>() {
            @Override
            protected ObservableList<RendezvousModele> call() throws Exception {
                final ObservableList<RendezvousModele> tempList = FXCollections.observableArrayList();
                try {

                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllRendezvousProche() + "?page=" + pageAPI);
                    if (pageindex >= 0) {
                        if (objectTMP.has("meta")) {
                            int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                            // The Task body runs off the FX thread, so the Pagination is updated
                            // through runLater. The count is changed only when it differs, so
                            // loading another page of the same result leaves the control as it is.
                            // Example: meta.last_page 7 sets 7 pages and 7 indicators.
                            Platform.runLater(() -> {
                                if (pagination.getPageCount() != totalPages) {
                                    pagination.setPageCount(totalPages);
                                    pagination.setMaxPageIndicatorCount(totalPages);
                                }
                            });
                        }
                    }

                    // Each element of data is mapped through RendezvousModele.fromJson; a response
                    // without data throws and ends in the failure handler.
                    final JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); ++i) {
                        tempList.add(RendezvousModele.fromJson(element.getJSONObject(i)));
                    }
                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }
            }
        };
        task.setOnSucceeded((WorkerStateEvent event) -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);

            // Succeeded handlers run on the FX thread, so the shared list and the table can be
            // changed here.
            RecevedDataHttp.setAll(task.getValue());
            tabRendzVous.setItems(RecevedDataHttp);

        });
        // Only the plain loader prints the exception; the search and date loaders just hide the
        // overlay.
        task.setOnFailed((WorkerStateEvent event) -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });
        Thread th = new Thread(task);
        // A daemon thread does not keep the JVM alive if the application exits while a request is
        // pending.
        th.setDaemon(true);
        th.start();
        return tabRendzVous;
    }

    private Node CreatePageSearch(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // The term is read on the FX thread before the Task starts and is captured, so later edits
        // do not affect this request.
        String searchTerm = Text_Recherche.getText();
        int pageAPI = pageindex + 1;
        Task<ObservableList<RendezvousModele>> task = new Task<ObservableList<RendezvousModele>>() {
            @Override
            protected ObservableList<RendezvousModele> call() throws Exception {
                final ObservableList<RendezvousModele> tempList = FXCollections.observableArrayList();
                try {
                    // The term is URL-encoded as UTF-8 before it is joined with the page number;
                    // for example, "a b&c" becomes "a+b%26c".
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllRendezvousProche() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI);
                    if (pageindex >= 0) {
                        if (objectTMP.has("meta")) {
                            int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                            Platform.runLater(() -> {
                                if (pagination.getPageCount() != totalPages) {
                                    pagination.setPageCount(totalPages);
                                    pagination.setMaxPageIndicatorCount(totalPages);
                                }
                            });
                        }
                    }
                    final JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); ++i) {
                        tempList.add(RendezvousModele.fromJson(element.getJSONObject(i)));
                    }
                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }
            }
        };
        task.setOnSucceeded((WorkerStateEvent event) -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);

            RecevedDataHttp.setAll(task.getValue());
            tabRendzVous.setItems(RecevedDataHttp);

        });
        // On failure the overlay is hidden and the table keeps whatever rows it had before.
        task.setOnFailed((WorkerStateEvent event) -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return tabRendzVous;
    }

    private Node CreatePageParDate(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        int pageAPI = pageindex + 1;
        // LocalDate.toString gives ISO yyyy-MM-dd text. An unset picker becomes an empty string,
        // which happens only if this factory is still in use after one of the dates was cleared.
        String start = date_debut.getValue() != null ? date_debut.getValue().toString() : "";
        String end = date_fin.getValue() != null ? date_fin.getValue().toString() : "";

        Task<ObservableList<RendezvousModele>> task = new Task<ObservableList<RendezvousModele>>() {
            @Override
            protected ObservableList<RendezvousModele> call() throws Exception {
                final ObservableList<RendezvousModele> tempList = FXCollections.observableArrayList();
                try {
                    // How the page and the two dates are combined with the base list route is left
                    // to ExternalRoute.getFiltrageParDate.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getFiltrageParDate(ExternalRoute.getRouteAllRendezvousProche(), pageAPI, start, end));
                    if (pageindex >= 0) {
                        if (objectTMP.has("meta")) {
                            int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                            Platform.runLater(() -> {
                                if (pagination.getPageCount() != totalPages) {
                                    pagination.setPageCount(totalPages);
                                    pagination.setMaxPageIndicatorCount(totalPages);
                                }
                            });
                        }
                    }

                    final JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); ++i) {
                        tempList.add(RendezvousModele.fromJson(element.getJSONObject(i)));
                    }
                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }
            }
        };
        task.setOnSucceeded((WorkerStateEvent event) -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);

            RecevedDataHttp.setAll(task.getValue());
            tabRendzVous.setItems(RecevedDataHttp);

        });
        task.setOnFailed((WorkerStateEvent event) -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return tabRendzVous;
    }

    /**
     * Public entry point to date mode; as in the other two modes, it only swaps the page factory.
     */
    public void getRendezvousParDate() throws Exception {
        pagination.setPageFactory((Integer pageIndex) -> CreatePageParDate(pageIndex));
    }

    /**
     * Returns the chosen file, or null when the dialog is cancelled.
     */
    public File save() {
        FileChooser fileChooser = new FileChooser();
        try {
            // The starting folder comes from the static FXMLInitialController.path shared across
            // screens; if building the File fails, for example when path is null, a fixed fallback
            // folder is used.
            fileChooser.setInitialDirectory(new File(FXMLInitialController.path));

        } catch (Exception e) {
            fileChooser.setInitialDirectory(new File("C:\\"));
        }
        // The pattern "*" matches any name, so no extension is enforced here; ExportDonnee adds
        // its own suffix.
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Excel Files", "*"));
        //Show save file dialog
        File f = fileChooser.showSaveDialog(save);
        if (f != null) {
            // Remembers the parent folder of the chosen file so the next dialog opens there.
            FXMLInitialController.path = f.getParent();
        }

        return f;
    }

    /**
     * Writes the rows of the current page, as the table displays them, to a new .xlsx workbook;
     * cancelling the dialog returns before any workbook is built.
     */
    @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException {

        int index = 0;
        File f = save();
        if (f == null) {
            return;
        }

        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Liste Rendez vous Proche");
        XSSFRow headrAbon = sheetAbon.createRow(0);
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        index = 1;
        // creation titre 
        for (int j = 0; j < tabRendzVous.getColumns().size() - 1; j++) {
            // The bound size()-1 leaves out the trailing button column, and the header cells take
            // the localized column titles.
            headrAbon.createCell(j).setCellValue(tabRendzVous.getColumns().get(j).getText());
        }
// creation row tab
        for (int i = 0; i < tabRendzVous.getItems().size(); i++) {
            // Data rows start at sheet row 1, below the header. getCellData goes through each
            // column's value factory, so derived columns export the same strings the table shows.
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < tabRendzVous.getColumns().size() - 1; j++) {
                // A null cell value is written as an empty string, so every row has a cell in each
                // exported column.
                if (tabRendzVous.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tabRendzVous.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }

        }

        // Today's date in yyyy-MM-dd form becomes part of the file name.
        String fileSuffix = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());

        // The output path is the chosen path plus a fixed suffix, the date and .xlsx, so choosing
        // "rdv" writes a file whose name starts with rdv. An extension typed in the dialog stays
        // inside the name, so "rdv.xlsx" yields a name that still ends in .xlsx after the suffix.
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_ListeRendezvousProche" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            // Write errors are printed only to standard error, and the user gets neither a
            // confirmation nor an error dialog.
            System.err.println(e);
        }

    }

}
