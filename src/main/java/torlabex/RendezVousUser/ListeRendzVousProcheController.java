/*
 * Shows a paged table of appointments fetched from a JSON API, with text search, a date-range
 * filter, a switch between user and service appointments, per-row edit and delete, and export to
 * an Excel file. Each mode installs its own page factory on the Pagination control. That factory
 * shows a loading overlay, fetches the requested page on a daemon thread and, on success, refills
 * the shared RecevedDataHttp list behind the table. The route field holds the endpoint of the
 * selected type and every fetch reads it, so the type listener changes it before reloading.
 * initialize fills and selects the type combo before it installs the listeners and the first load.
 */
package torlabex.RendezVousUser;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.TorlaBex;
import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Models.RendezvousModele;
import torlabex.Routage.ExternalRoute;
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
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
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

    /**
     * Search box: a search runs only when Enter is pressed, while clearing the text brings back
     * the unfiltered list.
     */
    @FXML
    private TextField Text_Recherche;
    /**
     * The one table node returned for every page; only its items change between pages and modes.
     */
    @FXML
    private TableView<RendezvousModele> tabRendzVous;
    @FXML
    private TableColumn<RendezvousModele, String> col_desg;
    @FXML
    private TableColumn<RendezvousModele, String> col_details;
    @FXML
    private TableColumn<RendezvousModele, String> col_date;
    @FXML
    private TableColumn<RendezvousModele, String> col_traite;
    @FXML
    private TableColumn<RendezvousModele, String> col_user;

    /**
     * Backing list of the table; each successful fetch replaces its contents with setAll, so the
     * table always shows the last page loaded in whatever mode ran last.
     */
    private ObservableList<RendezvousModele> RecevedDataHttp = FXCollections.observableArrayList();
    /**
     * Its page count is not fixed here; each fetch sets it from the server's meta.last_page value.
     */
    @FXML
    private Pagination pagination;
    protected static int total = 0;
    protected static int per_page = 0;
    /**
     * Shown together with StackPaneProgress while a page request is running and hidden again on
     * success or failure.
     */
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private VBox vBoxAttendre;
    /**
     * Start of the date filter; filtering starts only once both this and date_fin hold a value.
     */
    @FXML
    private MFXDatePicker date_debut;
    @FXML
    private MFXDatePicker date_fin;

    private Stage save;
    @FXML
    private JFXButton exporter;

    /**
     * Type selector whose visible labels are compared literally in the type listener and in the
     * edit and delete handlers, in both the French and Arabic forms.
     */
    @FXML
    private JFXComboBox<String> Type;
    /**
     * Endpoint of the appointment type currently selected; the page fetches read it inside the
     * worker thread, not when the task is created.
     */
    private String route = null;

    /**
     * Sets the labels, fills the type combo and cell factories, then starts the first load. The
     * type listener is attached after selectFirst, so the initial selection does not trigger a
     * load of its own.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Only the "fr" and "arb" languages are handled; each adds the two type labels that later
        // code compares against.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            // call methode de translation !
            VersionFR();
            // These exact strings decide which endpoint the type listener, edit and delete use, so
            // any change must be made in all those comparisons too.
            Type.getItems().addAll("Rendez-vous d'utilisateur", "Rendez-vous de préstation");

        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            // call methode de translation !
            VersionArb();
            Type.getItems().addAll("مواعيد المستخدم", "مواعيد الخدمات");

        }
        // la liste s'ouvre sur les rendez-vous de l'utilisateur : le type que lisent la modification et la suppression
        Type.getSelectionModel().selectFirst();
        // set cell to table View !
        setCellTable();
        // Registered after the first selection and before the route is set, so opening the view
        // loads the list only once, through the call just below.
        ChangeTypeRendezVous();
        // With a "stock" subscription the combo is hidden and stays on its first entry, so only
        // the user appointment route is used.
        if (FXMLLoginController.user.getTypeAbonnement().equals("stock")) {
            Type.setVisible(false);
        }
        // The default route matches the first combo entry selected above.
        route = ExternalRoute.getRouteAllRendzevousUserProche();
        try {
            // Installing the page factory makes the pagination build its current page, which
            // starts the first request.
            GetListeRendezVous();
            SearchMethode();
            VerfierChampsDate();
        } catch (Exception ex) {
            System.out.println("err get " + ex);
        }

        // Added after the FXML columns, so the action column is always the last one; the export
        // relies on that to skip it.
        addButtonToTable();

    }

    private void setCellTable() {
        // Derives the column text from the boolean flag: true gives "Notifier", false gives "Non
        // notifier", in French whatever the language.
        col_traite.setCellValueFactory(cellData -> {
            boolean traite = cellData.getValue().isNotifier();
            String designation;
            designation = traite ? "Notifier" : "Non notifier";
            return new SimpleStringProperty(designation);
        });
        // PropertyValueFactory reads the named property ("titre") from each RendezvousModele row
        // through its property or getter.
        col_desg.setCellValueFactory(new PropertyValueFactory<>("titre"));
        col_date.setCellValueFactory(new PropertyValueFactory<>("date"));
        // A row without a creator shows an empty name, so neither the cell nor the export shows
        // null.
        col_user.setCellValueFactory(cellData -> {
            ModeleUserAdmin createur = cellData.getValue().getCreateur();
            String nom = createur != null ? createur.getName() : "";
            return new SimpleStringProperty(nom);
        });
        col_details.setCellValueFactory(new PropertyValueFactory<>("detail"));

    }

    // make traduction en french !
    @FXML
    public void VersionFR() {
        // The French version leaves the date pickers, the export button and the type prompt with
        // their FXML text.
        Text_Recherche.setPromptText("tapez pour chercher ");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);
        col_desg.setText("Titre");
        col_date.setText("Date");
        col_details.setText("Nom client");
        col_traite.setText("Notifier/Non notifier");
        col_user.setText("Nom d'utilisateur");
    }

    @FXML
    public void VersionArb() {
        Text_Recherche.setPromptText("اكتب للبحث ");
        // Arabic is read right to left, so the prompt is aligned to the right.
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        date_debut.setPromptText("من");
        date_fin.setPromptText("إلى");
        col_desg.setText("عنوان");
        col_date.setText("تاريخ الموعد");
        col_details.setText("التفاصيل");
        col_traite.setText("بدون إشعار/ إشعار");
        col_user.setText("تمت إضافته من قبل المستخدم:");
        exporter.setText("حفظ بصيغة ايكسل");
        Type.setPromptText("نوع الموعد");
    }

    private void GetListeRendezVous() throws Exception {
        // Swapping in a new factory makes the pagination rebuild its page, which is how reloads
        // and mode switches happen everywhere in this class.
        pagination.setPageFactory(pageIndex -> CreatePage(pageIndex));

    }

    private void SearchMethode() {
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            // Only an empty box triggers anything here; typing only edits the text, and the search
            // waits for Enter.
            if (newValue.isEmpty() || newValue == null) {
                try { // reload the list after the search text is cleared
                    GetListeRendezVous();
                } catch (Exception ex) {
                    System.out.println("err get " + ex);
                }
            }
        });
        // press on Enter to search !
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {

                if (e.getCode() == KeyCode.ENTER) {
                    // Enter on an empty box shows an information dialog in the user's language
                    // instead of searching.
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
                            // Switches the pagination to search mode, so paging afterwards keeps
                            // the search term.
                            GetListeRendezvousSearch();
                        } catch (Exception ex) {
                            System.out.println("err get " + ex);

                        }
                    }

                }

            }

        });
    }

    private void GetListeRendezvousSearch() throws Exception {
        // Same pattern as the unfiltered load, with the search page builder.
        pagination.setPageFactory(pageIndex -> CreatePageSearch(pageIndex));

    }

    /**
     * Builds the last column with edit and delete icons for each row. Its header exists only for
     * "fr" or "arb".
     */
    private void addButtonToTable() {

        TableColumn<RendezvousModele, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn<>("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn<>("المزيد");
        }
        Callback<TableColumn<RendezvousModele, Void>, TableCell<RendezvousModele, Void>> cellFactory = new Callback<TableColumn<RendezvousModele, Void>, TableCell<RendezvousModele, Void>>() {
            @Override
            public TableCell<RendezvousModele, Void> call(final TableColumn<RendezvousModele, Void> param) {
                // The icons and their handlers are created once per cell in the initializer below.
                // Because cells are reused for different rows, each handler looks up its row
                // through getIndex() at click time.
                final TableCell<RendezvousModele, Void> cell = new TableCell<RendezvousModele, Void>() {

                     // Tooltip texts are fixed in French for both languages.
                     Tooltip label_update = new Tooltip("Modifier");
                     Tooltip label_Delete = new Tooltip("Supprimer");
                     HBox ele = new HBox();

                    {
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

                        // Install the tooltips on the icons
                        Tooltip.install(Update_icon, label_update);
                        Tooltip.install(supp, label_Delete);

                        ele.getChildren().add(Update_icon);
                        ele.getChildren().add(supp);

                        ele.setSpacing(15);
                        ele.setAlignment(Pos.CENTER);

                        // Delete flow: ask for confirmation, call the delete endpoint that matches
                        // the selected type, show the server's reply as the message, then reload
                        // the list.
                        supp.setOnMouseClicked((MouseEvent e) -> {
                            try {

                                // Reads the row currently shown by this cell from the table's
                                // items.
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
                                // Only a button whose text is "OK" goes ahead; any other answer
                                // leaves the appointment in place.
                                if (alert.getResult().getText().equals("OK")) {

                                    try {
                                        // Stays empty if the type label matches neither pair
                                        // below, and the information dialog then shows no text.
                                        String result = "";
                                        // Both language forms of the label are accepted, since the
                                        // combo holds only the labels of the user's language.
                                        if (Type.getValue().equals("Rendez-vous d'utilisateur") || Type.getValue().equals("مواعيد المستخدم")) {
                                            result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteRendzevousUser(element.getId()));

                                        }
                                        if (Type.getValue().equals("Rendez-vous de préstation") || Type.getValue().equals("مواعيد الخدمات")) {
                                            result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteRendezvous(element.getId()));

                                        }
                                        Alert Message = new Alert(Alert.AlertType.INFORMATION);
                                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                                            Message.setTitle("Information");
                                            Message.setHeaderText("Suppression :   ");
                                        }
                                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                                            Message.setTitle("معلومة");
                                            Message.setHeaderText("حذف :   ");
                                        }

                                        // The raw response from the delete request is shown to the
                                        // user as it is.
                                        Message.setContentText(result);
                                        Message.showAndWait();
                                        // Reloads with the unfiltered factory, so an active search
                                        // or date filter is dropped after a delete.
                                        GetListeRendezVous();

                                    } catch (Exception ex) {
                                        System.out.println("err supp " + ex);
                                    }
                                }

                            } catch (Exception ex) {
                                System.out.println("err get " + ex);
                            }

                        });
                        // Opens the edit form that matches the selected type for this row, then
                        // reloads the list.
                        Update_icon.setOnMouseClicked((MouseEvent e) -> {

                            // This local ele shadows the cell's HBox field of the same name inside
                            // this handler.
                            RendezvousModele ele = getTableView().getItems().get(getIndex());

                            try {

                                if (Type.getValue().equals("Rendez-vous d'utilisateur") || Type.getValue().equals("مواعيد المستخدم")) {
                                    ModifierRendezvousUser(ele);
                                }
                                if (Type.getValue().equals("Rendez-vous de préstation") || Type.getValue().equals("مواعيد الخدمات")) {
                                    ModifierRendezvousPrestation(ele);
                                }
                                // Runs as soon as the edit call returns and goes back to the
                                // unfiltered list, like the delete handler.
                                GetListeRendezVous();

                            } catch (Exception ex) {
                                System.out.println("err get " + ex);
                            }

                        });

                    }

                    // Empty padding rows get no graphic, so the icons appear only on rows that
                    // hold an appointment.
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

        // Every cell in the column is produced by the factory above.
        colBtn.setCellFactory(cellFactory);

        // Appended after the FXML columns, making it the last column.
        tabRendzVous.getColumns().add(colBtn);
    }

    /**
     * Loads the service package's Rendevous view and hands its controller the window and the row
     * before opening, so the form is prefilled for editing. This controller class differs from the
     * one of the same name in this package. The title is French in both languages.
     */
    @FXML
    private void ModifierRendezvousPrestation(RendezvousModele r) throws IOException, Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/Rendevous.fxml"));
        Parent root = fxmlLoader.load();
        torlabex.Service.RendevousController controller = fxmlLoader.getController();
        controller.initForUpdateRendezVousProche(windowsTMP, r);
        windowsTMP.OpenWithParametrs(root, "Modifier rendez-vous", false);

    }

    /**
     * Same steps as the service edit, using this package's Rendevous view and controller and its
     * initForUpdate.
     */
    @FXML
    private void ModifierRendezvousUser(RendezvousModele r) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/RendezVousUser/Rendevous.fxml"));
        Parent root = fxmlLoader.load();
        RendevousController controller = fxmlLoader.getController();
        controller.initForUpdate(windowsTMP, r);
        windowsTMP.OpenWithParametrs(root, "Modifier rendez-vous", false);

    }

    /**
     * Both pickers get the same rule: filter once both dates are set, and return to the full list
     * once both are cleared. With only one date set, nothing changes and the table keeps its last
     * results.
     */
    private void VerfierChampsDate() {
        date_debut.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {

                // Checked against both pickers, not just newValue, since the filter needs both
                // ends of the range.
                if (date_debut.getValue() != null && date_fin.getValue() != null) {
                    try {
                        getRendezvousParDate();
                    } catch (Exception ex) {
                        System.out.println("err get " + ex);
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

        date_fin.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {

                // Same check as for the start date, but a failure here is ignored without any
                // output.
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
     * Switches the pagination to date-filter mode; changing either date again installs a new
     * factory that reads the new values.
     */
    public void getRendezvousParDate() throws Exception {
        pagination.setPageFactory(pageIndex -> CreatePageParDate(pageIndex));
    }

    /**
     * Shows the overlay, then fetches the page on a daemon thread and returns the table right
     * away; the rows arrive later in the success handler. Several quick calls start parallel
     * requests, and whichever finishes last fills the table.
     */
    private Node CreatePage(int pageindex) {

        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // Pagination counts from 0 and the API from 1: page index 0 asks for ?page=1, index 2 for
        // ?page=3.
        int pageAPI = pageindex + 1;
        Task<ObservableList<RendezvousModele>> task = new Task<ObservableList<RendezvousModele>>() {
            @Override
            protected ObservableList<RendezvousModele> call() throws Exception {
                ObservableList<RendezvousModele> tempList = FXCollections.observableArrayList();

                JSONObject objectTMP;
                try {
                    // The route field is read here in the worker, so a type change made before the
                    // request starts already applies to it.
                    objectTMP = NetworkApi.httpGet(route + "?page=" + pageAPI);
                    // When the response has meta.last_page, that value becomes the page count.
                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        // Pagination is a UI control and call() runs off the JavaFX thread, so the
                        // update is posted with runLater.
                        Platform.runLater(() -> {
                            // The count is set only when it differs from the current one.
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(totalPages);
                            }

                        });
                    }

                    // A response without a "data" array throws here, which makes the task fail
                    // instead of showing an empty page.
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {

                        tempList.add(RendezvousModele.fromJson(element.getJSONObject(i)));
                    }
                    return tempList;

                } catch (Exception ex) {
                    // Rethrowing makes the task fail, so the failure handler runs instead of the
                    // success one.
                    throw ex;
                }

            }
        };
        // Runs on the JavaFX thread: hides the overlay, replaces the rows and updates the header
        // binding now that rows exist.
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            // setAll keeps the same list instance, so setItems below passes the table the list it
            // already shows.
            RecevedDataHttp.setAll(task.getValue());
            tabRendzVous.setItems(RecevedDataHttp);
            updateTableHeaderBinding(tabRendzVous);
        });
        // On failure the overlay is hidden and the stack trace printed, while the table keeps the
        // rows it showed before.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();

        });
        Thread th = new Thread(task);
        // As a daemon thread, a pending request does not keep the application running after the
        // window closes.
        th.setDaemon(true);
        th.start();
        // The same TableView serves as the page node for every index.
        return tabRendzVous;
    }

    /**
     * Same flow as CreatePage, with the search term added to the request.
     */
    private Node CreatePageSearch(int pageindex) {

        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // The term is captured on the JavaFX thread when the page is built, so typing after Enter
        // does not change this request.
        String searchTerm = Text_Recherche.getText();

        int pageAPI = pageindex + 1;
        Task<ObservableList<RendezvousModele>> task = new Task<ObservableList<RendezvousModele>>() {
            @Override
            protected ObservableList<RendezvousModele> call() throws Exception {
                ObservableList<RendezvousModele> tempList = FXCollections.observableArrayList();

                JSONObject objectTMP;
                try {
                    // The term is URL-encoded as UTF-8, so "Ali B" with page index 1 gives
                    // route?search=Ali+B&page=2.
                    objectTMP = NetworkApi.httpGet(route + "?search=" + URLEncoder.encode(String.valueOf(searchTerm), "UTF-8") + "&page=" + pageAPI);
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

                        tempList.add(RendezvousModele.fromJson(element.getJSONObject(i)));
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
            tabRendzVous.setItems(RecevedDataHttp);
            updateTableHeaderBinding(tabRendzVous);
        });
        // Unlike the unfiltered load, a failed search only hides the overlay without printing
        // anything.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);

        });
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return tabRendzVous;
    }

    /**
     * Same flow as CreatePage, but it requests one page limited to the dates in the two pickers.
     */
    private Node CreatePageParDate(int pageindex) {

        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        int pageAPI = pageindex + 1;
        // LocalDate.toString gives the ISO year-month-day form; the empty fallback is unused in
        // practice, since this mode is installed only when both dates are set.
        String start = date_debut.getValue() != null ? date_debut.getValue().toString() : "";
        String end = date_fin.getValue() != null ? date_fin.getValue().toString() : "";
        Task<ObservableList<RendezvousModele>> task = new Task<ObservableList<RendezvousModele>>() {
            @Override
            protected ObservableList<RendezvousModele> call() throws Exception {
                ObservableList<RendezvousModele> tempList = FXCollections.observableArrayList();

                JSONObject objectTMP;
                try {
                    // The request URL is built by ExternalRoute from the current route, the
                    // 1-based page and both dates.
                    objectTMP = NetworkApi.httpGet(ExternalRoute.getFiltrageParDate(route, pageAPI, start, end));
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

                        tempList.add(RendezvousModele.fromJson(element.getJSONObject(i)));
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
            tabRendzVous.setItems(RecevedDataHttp);
            updateTableHeaderBinding(tabRendzVous);
        });
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);

        });
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return tabRendzVous;
    }

    /**
     * The header node exists only after the table's skin is built. If the lookup finds nothing
     * yet, the binding waits for the skin to be set.
     */
    private void updateTableHeaderBinding(TableView<RendezvousModele> table) {
        // Matched by the CSS class of the column header background, whose height is then passed
        // on.
        Node header = table.lookup(".column-header-background");
        if (header == null) {
            table.skinProperty().addListener((observable, oldSkin, newSkin) -> {
                if (newSkin != null) {
                    Node newHeader = table.lookup(".column-header-background");
                    if (newHeader != null) {
                        TorlaBex.bindRowHeight(table, ((Region) newHeader).heightProperty());
                    }
                }
            });
        } else {
            // The header's height property goes to TorlaBex.bindRowHeight along with the table.
            TorlaBex.bindRowHeight(table, ((Region) header).heightProperty());
        }
    }

    /**
     * Opens a save dialog and returns the chosen file, or null if the user cancels.
     */
    public File save() {
        FileChooser fileChooser = new FileChooser();
        // Starts in the folder remembered in the shared FXMLInitialController.path.
        try {
            fileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            // If the remembered path cannot be used, for example because it is null and new File
            // throws, the dialog starts at the drive root instead.
            fileChooser.setInitialDirectory(new File("C:\\"));
        }
        // The "*" pattern lets any file name through; the .xlsx extension is added when writing.
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Excel Files", "*"));
        File f = fileChooser.showSaveDialog(save);
        // Saves the chosen folder back into the shared path, so the next save dialog opens there.
        if (f != null) {
            FXMLInitialController.path = f.getParent();
        }
        return f;
    }

    /**
     * Writes the rows currently in the table, which is only the loaded page of the active mode, to
     * a new .xlsx file next to the chosen name. Row 0 holds the column headers in the UI language.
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
        // the last column holds the action buttons and is not exported
        for (int j = 0; j < tabRendzVous.getColumns().size() - 1; j++) {
            // Headers are copied from the column texts, so they match the language the view is
            // shown in.
            headrAbon.createCell(j).setCellValue(tabRendzVous.getColumns().get(j).getText());
        }

        // Data row i of the table goes to sheet row i + 1, below the header row.
        for (int i = 0; i < tabRendzVous.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);

            for (int j = 0; j < tabRendzVous.getColumns().size() - 1; j++) {
                // getCellData runs each column's value factory, so derived columns such as the
                // notified text and the creator name are written as the table shows them.
                if (tabRendzVous.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(
                            tabRendzVous.getColumns().get(j).getCellData(i).toString());

                } else {
                    headrAbon.createCell(j).setCellValue("");
                }

            }

        }

        // Today's date in yyyy-MM-dd form is added to the file name.
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // The name is the chosen path plus a fixed label, the date and ".xlsx", so choosing "rdv"
        // writes rdv_…<date>.xlsx in that folder. The try-with-resources closes the stream, and a
        // write error is only printed to stderr.
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_ListeRendezvousProche" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            System.err.println(e);
        }

    }

    /**
     * Whenever the selected type changes, it points route at that type's endpoint and reloads the
     * unfiltered list.
     */
    private void ChangeTypeRendezVous() {
        Type.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable,
                    String oldValue, String newValue) {
                try {
                    System.out.println("Type.getValue() :" + Type.getValue());

                    // The French and Arabic labels of the same type both select the same endpoint.
                    if (Type.getValue().equals("Rendez-vous d'utilisateur") || Type.getValue().equals("مواعيد المستخدم")) {
                        route = ExternalRoute.getRouteAllRendzevousUserProche();

                    }
                    // A label that matches neither pair leaves route unchanged.
                    if (Type.getValue().equals("Rendez-vous de préstation") || Type.getValue().equals("مواعيد الخدمات")) {
                        route = ExternalRoute.getRouteAllRendezvousProche();

                    }
                    // The reload ignores any search text or dates still entered, although those
                    // fields keep their values.
                    try {
                        GetListeRendezVous();
                    } catch (Exception ex) {
                        System.out.println("err get " + ex);
                    }
                } catch (Exception ex) {
                    System.out.println("err route " + ex);
                }
            }
        }
        );
    }

}
