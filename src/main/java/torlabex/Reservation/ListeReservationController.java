/*
 * Lists reservations fetched from a server API in two tabs, one for reservations without an
 * invoice and one for invoiced reservations, each with its own search field, date range, table and
 * Pagination. A page request runs on a background Task: the tab's page factory reads the search
 * text and dates on the FX thread, the task builds a query route and parses the JSON page, and the
 * success handler replaces the contents of that tab's list and table while meta.last_page resizes
 * the Pagination. Search, date and row-action handlers reload a tab by installing its page factory
 * again. Both tabs share one pair of overlay panes that cover the table while a request is
 * pending, and interface texts switch on the "fr" and "arb" language codes of the logged-in user.
 */
package torlabex.Reservation;

import com.jfoenix.controls.JFXTabPane;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Caisse.DetailsVersementController;
import torlabex.TorlaBex;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleClient;
import torlabex.Models.ReservationModel;
import torlabex.Models.VenteModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import io.github.palexdev.materialfx.controls.MFXDatePicker;

import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalDate;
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
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListeReservationController implements Initializable {

    @FXML
    private AnchorPane panel;
    @FXML
    private JFXTabPane JFXTabPanePrestation;
    /**
     * Search text for the not-invoiced tab; CreatePage reads it when a page is requested, not on
     * each keystroke.
     */
    @FXML
    private TextField Text_Recherche1;
    /**
     * Start of the not-invoiced date filter; it is sent only when date_fin is also set.
     */
    @FXML
    private MFXDatePicker date_debut;
    @FXML
    private MFXDatePicker date_fin;
    /**
     * Table of not-invoiced reservations, filled by CreatePage and given an icon column by
     * addButtonToTableNonFacture.
     */
    @FXML
    private TableView<ReservationModel> tabReservation1;

    /**
     * Page control of the not-invoiced tab; its factory is CreatePage and its page count follows
     * the server's last_page.
     */
    @FXML
    private Pagination pagination;
    protected static int total = 0;
    protected static int per_page = 0;
    /**
     * Search text for the invoiced tab, read by CreatePageFacture.
     */
    @FXML
    private TextField Text_Recherche;
    /**
     * Start of the invoiced date filter; together with date_fin1 it forms the range, and neither
     * date is sent on its own.
     */
    @FXML
    private MFXDatePicker date_debut1;
    @FXML
    private MFXDatePicker date_fin1;
    /**
     * Table of invoiced reservations, filled by CreatePageFacture.
     */
    @FXML
    private TableView<ReservationModel> tabReservation;

    /**
     * Page control of the invoiced tab, driven by CreatePageFacture.
     */
    @FXML
    private Pagination pagination1;
    protected static int total1 = 0;
    protected static int per_page1 = 0;
    /**
     * Dimming overlay shown together with StackPaneProgress when a page request of either tab
     * starts, and hidden again by that request's success or failure handler.
     */
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private VBox vBoxAttendre;

    /*réservations non facturées*/
    private ObservableList<ReservationModel> reservationNonFacture = FXCollections.observableArrayList();
    /**
     * Columns of the not-invoiced table tabReservation1; initTable maps each to the same model
     * property as its unsuffixed twin in the invoiced table.
     */
    @FXML
    private TableColumn<ReservationModel, String> col_num1;
    @FXML
    private TableColumn<ReservationModel, String> col_reference1;
    @FXML
    private TableColumn<ReservationModel, String> col_designation1;
    @FXML
    private TableColumn<ReservationModel, String> col_emplacement1;
    @FXML
    private TableColumn<ReservationModel, String> col_client1;

    @FXML
    private TableColumn<ReservationModel, String> col_date1;
    @FXML
    private TableColumn<ReservationModel, String> col_ht1;
    @FXML
    private TableColumn<ReservationModel, String> col_TTC1;
    @FXML
    private TableColumn<ReservationModel, String> col_Tverse1;
    @FXML
    private TableColumn<ReservationModel, String> col_restant1;
    /*réservations facturées*/
    private ObservableList<ReservationModel> reservationFacture = FXCollections.observableArrayList();
    /**
     * Columns of the invoiced table tabReservation.
     */
    @FXML
    private TableColumn<ReservationModel, String> col_num;
    @FXML
    private TableColumn<ReservationModel, String> col_reference;
    @FXML
    private TableColumn<ReservationModel, String> col_designation;
    @FXML
    private TableColumn<ReservationModel, String> col_emplacement;
    @FXML
    private TableColumn<ReservationModel, String> col_client;

    @FXML
    private TableColumn<ReservationModel, String> col_date;
    @FXML
    private TableColumn<ReservationModel, String> col_ht;
    @FXML
    private TableColumn<ReservationModel, String> col_TTC;
    @FXML
    private TableColumn<ReservationModel, String> col_Tverse;
    @FXML
    private TableColumn<ReservationModel, String> col_restant;

    /**
     * Runs once after FXML injection. Texts are switched first, cell value factories are set
     * before any page can arrive, and the icon columns are appended last so they end up after the
     * FXML-defined columns.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Only the "arb" code changes texts here; any other code keeps the labels from the FXML.
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            this.VersionArb();
        }
        this.initTable();
           
        // A failure in any of these three setup steps is logged at SEVERE and skips the steps
        // after it, but the icon columns below are still added.
        try {
            GetReservationNonFacture();
            SearchMethode();
            VerfierChampsDate();
        } catch (Exception ex) {
            Logger.getLogger(ListeReservationController.class.getName()).log(Level.SEVERE, null, ex);
        }
        this.addButtonToTableNonFacture();
        this.addButtonToTableFacture();

    }

    /**
     * Both tables get identical mappings. PropertyValueFactory resolves each name by reflection on
     * ReservationModel when cells render, so a name that matches no property or getter yields
     * empty cells rather than a compile error.
     */
    private void initTable() {
        // The client column uses a lambda because the name sits inside a ModeleClient; a
        // reservation without a client shows an empty string instead of failing on null.
        col_client.setCellValueFactory(
                (TableColumn.CellDataFeatures<ReservationModel, String> cellData) -> {
                    ModeleClient clientTMP = cellData.getValue().getClient();
                    String nom = clientTMP != null ? clientTMP.getNom() : "";
                    return new SimpleStringProperty(nom);
                }
        );

        col_reference.setCellValueFactory(new PropertyValueFactory<>("reference"));
        col_date.setCellValueFactory(new PropertyValueFactory<>("date"));
        col_designation.setCellValueFactory(new PropertyValueFactory<>("designation"));
        col_num.setCellValueFactory(new PropertyValueFactory<>("numero"));
        col_emplacement.setCellValueFactory(new PropertyValueFactory<>("emplacement"));
        col_ht.setCellValueFactory(new PropertyValueFactory<>("totalHT"));
        col_TTC.setCellValueFactory(new PropertyValueFactory<>("totalTTC"));
        col_Tverse.setCellValueFactory(new PropertyValueFactory<>("totalVerse"));
        col_restant.setCellValueFactory(new PropertyValueFactory<>("Restant"));
        // Same client mapping for the not-invoiced table.
        col_client1.setCellValueFactory(
                (TableColumn.CellDataFeatures<ReservationModel, String> cellData) -> {
                    ModeleClient clientTMP = cellData.getValue().getClient();
                    String nom = clientTMP != null ? clientTMP.getNom() : "";
                    return new SimpleStringProperty(nom);
                }
        );
        col_reference1.setCellValueFactory(new PropertyValueFactory<>("reference"));
        col_date1.setCellValueFactory(new PropertyValueFactory<>("date"));
        col_designation1.setCellValueFactory(new PropertyValueFactory<>("designation"));
        col_num1.setCellValueFactory(new PropertyValueFactory<>("numero"));
        col_emplacement1.setCellValueFactory(new PropertyValueFactory<>("emplacement"));
        col_ht1.setCellValueFactory(new PropertyValueFactory<>("totalHT"));
        col_TTC1.setCellValueFactory(new PropertyValueFactory<>("totalTTC"));
        col_Tverse1.setCellValueFactory(new PropertyValueFactory<>("totalVerse"));
        col_restant1.setCellValueFactory(new PropertyValueFactory<>("Restant"));

    }

    /**
     * Installs CreatePage as the Pagination's page factory. Installing the factory again is how
     * the not-invoiced tab reloads: search, date and row-action handlers call this method, and the
     * Pagination asks the new factory for the page it shows, which rereads the current search text
     * and dates.
     */
    @FXML
    private void GetReservationNonFacture() throws Exception {
        pagination.setPageFactory(this::CreatePage);

    }

    /**
     * Called by the Pagination with a zero-based page index. It shows the overlay, snapshots the
     * filters on the FX thread, starts a daemon thread for the Task that does the HTTP call, and
     * returns at once; the rows appear when the task succeeds.
     */
    private Node CreatePage(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // The API numbers pages from 1, so index 0 requests page=1 and index 2 requests page=3.
        int pageAPI = pageindex + 1;
        String searchTerm = Text_Recherche1.getText();
        // Read here, on the FX thread, and captured as effectively final values because call()
        // runs on the worker thread and must not touch the controls.
        final String start, end;
        // LocalDate.toString gives the ISO-8601 year-month-day form; an unset picker gives null.
        start = date_debut.getValue() != null ? date_debut.getValue().toString() : null;
        end = date_fin.getValue() != null ? date_fin.getValue().toString() : null;

        Task<ObservableList<ReservationModel>> task = new Task<ObservableList<ReservationModel>>() {
            @Override
            protected ObservableList<ReservationModel> call() throws Exception {
                ObservableList<ReservationModel> tempList = FXCollections.observableArrayList();
                try {
                    // Construire la page demandée
                    String route;
                    // The search text is URL-encoded as UTF-8, so a term "a b&c" becomes
                    // search=a+b%26c; an empty field sends search= with no value, and the page
                    // number follows it.
                    route = ExternalRoute.getRouteReservationNonFacture() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI;
                    // The date filter is added only when both ends are set, so a single date is
                    // ignored. The dates are appended unencoded, as their ISO form holds only
                    // digits and hyphens.
                    if (start != null && end != null) {
                        route += "&start_date=" + start + "&end_date=" + end;
                    }
                    // Any exception from the request or from the JSON access below leaves call(),
                    // so the task fails and onFailed runs instead of onSucceeded.
                    JSONObject objectTMP = NetworkApi.httpGet(route);
                    // Mettre à jour la pagination si nécessaire
                    if (objectTMP.has("meta")) {
                        // last_page is the total number of pages; the Pagination is updated
                        // through runLater because it is a UI control and this code runs on the
                        // worker thread.
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");

                        Platform.runLater(() -> {

                            // The count is set only when it differs, and the indicator count is
                            // set to the same value, so a result of 4 pages shows 4 page buttons.
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }

                    // Traiter les données
                    JSONArray element = objectTMP.getJSONArray("data");
                    // Each element of the data array becomes one ReservationModel; a response
                    // without a data key throws JSONException and fails the task.
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(ReservationModel.fromJson(element.getJSONObject(i)));
                    }

                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }
            }
        };

        // Configuration des gestionnaires d'événements pour la tâche
        task.setOnSucceeded(event -> {
            // Success handlers run on the FX thread. setAll replaces the contents of the field's
            // list rather than the list itself, so the table keeps the same items instance across
            // pages.
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            reservationNonFacture.setAll(task.getValue());

            tabReservation1.setItems(reservationNonFacture);

            // Row height is bound to the header again after the rows change.
            updateTableHeaderBinding(tabReservation1);
        });

        // On failure the overlay is removed and the stack trace printed; the table keeps the rows
        // of the previous successful page.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        // Démarrer la tâche dans un thread séparé
        Thread th = new Thread(task);
        th.setDaemon(true); // S'assurer que le thread se termine si l'application se ferme
        th.start();
        // The same table node is the content of every page; only its items change when a task
        // ends.
        return tabReservation1;

    }

    /**
     * Same flow as CreatePage for the invoiced tab: it reads Text_Recherche and
     * date_debut1/date_fin1, queries the invoiced route, resizes pagination1 and fills
     * reservationFacture and tabReservation. Its failure handler only hides the overlays.
     */
    private Node CreatePageFacture(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // Zero-based index turned into the API's one-based page, as in CreatePage.
        int pageAPI = pageindex + 1;
        String searchTerm = Text_Recherche.getText();
        final String start, end;
        start = date_debut1.getValue() != null ? date_debut1.getValue().toString() : null;
        end = date_fin1.getValue() != null ? date_fin1.getValue().toString() : null;

        Task<ObservableList<ReservationModel>> task = new Task<ObservableList<ReservationModel>>() {
            @Override
            protected ObservableList<ReservationModel> call() throws Exception {
                ObservableList<ReservationModel> tempList = FXCollections.observableArrayList();
                try {
                    // Construire la page demandée
                    String route;
                    // Same encoding and query shape as the not-invoiced route, for example
                    // route?search=a+b&page=1.
                    route = ExternalRoute.getRouteReservationFacture() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI;
                    if (start != null && end != null) {
                        route += "&start_date=" + start + "&end_date=" + end;
                    }

                    JSONObject objectTMP = NetworkApi.httpGet(route);

                    // Mettre à jour la pagination si nécessaire
                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");

                        // The UI update is pushed to the FX thread and applied only when last_page
                        // differs from the current count.
                        Platform.runLater(() -> {
                            if (pagination1.getPageCount() != totalPages) {
                                pagination1.setPageCount(totalPages);
                                pagination1.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }

                    // Traiter les données
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(ReservationModel.fromJson(element.getJSONObject(i)));
                    }

                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }
            }
        };

        // Configuration des gestionnaires d'événements pour la tâche
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            // Contents replaced in the shared list, which is then set as the invoiced table's
            // items.
            reservationFacture.setAll(task.getValue());
            tabReservation.setItems(reservationFacture);
            updateTableHeaderBinding(tabReservation);
        });

        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });

        // Démarrer la tâche dans un thread séparé
        Thread th = new Thread(task);
        th.setDaemon(true); // S'assurer que le thread se termine si l'application se ferme
        th.start();

        // Returns the table immediately; its rows are filled once the task succeeds.
        return tabReservation;
    }

    /**
     * Lie la hauteur des lignes à celle de l'en-tête du tableau, dès que le skin est disponible.
     */
    private void updateTableHeaderBinding(TableView<ReservationModel> table) {
        // The header node exists only once the table's skin has been created; before that the
        // lookup returns null.
        Node header = table.lookup(".column-header-background");
        if (header == null) {
            // Defers the binding until a skin is set; if the header still cannot be found at that
            // point, no binding is made.
            table.skinProperty().addListener((obs, oldSkin, newSkin) -> {
                if (newSkin != null) {
                    Node newHeader = table.lookup(".column-header-background");
                    if (newHeader != null) {
                        TorlaBex.bindRowHeight(table, ((Region) newHeader).heightProperty());
                    }
                }
            });
        } else {
            // The header is already present, so row height is bound to its height right away.
            TorlaBex.bindRowHeight(table, ((Region) header).heightProperty());
        }
    }

    @FXML
    private void GetReservationFacture() throws Exception {
        pagination1.setPageFactory(this::CreatePageFacture);

    }

    /**
     * Wires both search fields the same way: clearing a field reloads its tab without a search
     * term, Enter reloads with the typed text, and Enter on an empty field only shows a notice.
     * Typing without Enter sends no request.
     */
    private void SearchMethode() throws Exception {
        // Fires on every text change but reloads only when the field becomes empty, so deleting
        // the last character restores the unfiltered list.
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null || newValue.isEmpty()) {
                try {
                    GetReservationFacture();
                } catch (Exception ex) {
                    System.out.println("err search methode facture field vide" + ex);
                }
            }
        });
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    // Enter on an empty field shows an information alert and returns without a
                    // request; its texts are set for the "fr" and "arb" codes only, and any other
                    // code shows the alert with its default texts.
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
                    // With text present, reinstalling the factory makes CreatePageFacture read
                    // this text and send it as the search parameter.
                    try {
                        GetReservationFacture();
                    } catch (Exception ex) {
                        System.out.println("err search methode facture field non vide" + ex);
                    }
                }
            }
        });

        // Same rule for the not-invoiced search field, reloading through GetReservationNonFacture.
        Text_Recherche1.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null || newValue.isEmpty()) {
                try {
                    GetReservationNonFacture();
                } catch (Exception ex) {
                    System.out.println("err search methode facture field vide" + ex);
                }
            }
        });
        Text_Recherche1.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    // Enter on the empty not-invoiced field: notice only, no request.
                    if (Text_Recherche1.getText().isEmpty()) {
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
                        GetReservationNonFacture();
                    } catch (Exception ex) {
                        System.out.println("err search methode non facture field non vide" + ex);
                    }
                }
            }
        });
    }

    /**
     * Appends an icon column to the not-invoiced table. The column is typed Void because its cells
     * show controls rather than a model value, and each cell finds its reservation from its row
     * index when clicked.
     */
    private void addButtonToTableNonFacture() {
        TableColumn<ReservationModel, Void> colBtn = null;
        // The header text is picked by language code; "fr" and "arb" are the two codes handled.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }

        Callback<TableColumn<ReservationModel, Void>, TableCell<ReservationModel, Void>> cellFactory
                = new Callback<TableColumn<ReservationModel, Void>, TableCell<ReservationModel, Void>>() {

            @Override
            public TableCell<ReservationModel, Void> call(final TableColumn<ReservationModel, Void> param) {
                // TableView reuses cells across rows, so each cell builds its icons and handlers
                // once in the initializer below and only toggles the graphic in updateItem.
                final TableCell<ReservationModel, Void> cell = new TableCell<ReservationModel, Void>() {

                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    Tooltip label_Versement = new Tooltip("Nouveau paiement");

                    FontAwesomeIconView File;
                    FontAwesomeIconView delete;
                    FontAwesomeIconView update;
                    FontAwesomeIconView mony;
                    FontAwesomeIconView retour;

                    // One HBox per cell, since a JavaFX node can have only one parent and cannot
                    // be shared by several cells.
                    HBox ele = new HBox();

                    {
                        update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setFill(Color.valueOf("#148800"));
                        update.setCursor(Cursor.HAND);
                        update.setSize("20");

                        delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setFill(Color.valueOf("#C02626"));
                        delete.setCursor(Cursor.HAND);
                        delete.setSize("20");

                        retour = new FontAwesomeIconView();
                        retour.setGlyphName("ARROW_LEFT");
                        retour.setSize("20");
                        retour.setFill(Color.ORANGERED);
                        retour.setCursor(Cursor.HAND);

                        File = new FontAwesomeIconView();
                        File.setGlyphName("PRINT");
                        File.setFill(Color.valueOf("#155DFC"));
                        File.setCursor(Cursor.HAND);
                        File.setSize("20");

                        mony = new FontAwesomeIconView();
                        mony.setGlyphName("MONEY");
                        mony.setFill(Color.RED);
                        mony.setCursor(Cursor.HAND);
                        mony.setSize("20");

                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);
                        Tooltip.install(mony, label_Versement);

                        ele.getChildren().add(File);
                        ele.getChildren().add(update);
                        ele.getChildren().add(mony);
                        ele.getChildren().add(delete);
                        ele.getChildren().add(retour);
                        ele.setSpacing(10);
                        ele.setAlignment(Pos.CENTER);

                        // The row is resolved when the click happens, so the handler follows
                        // whatever reservation the reused cell currently shows. The tab reloads
                        // only if opening the payment window does not throw.
                        mony.setOnMouseClicked((MouseEvent e) -> {
                            ReservationModel element = getTableView().getItems().get(getIndex());                            
                            try {
                                AjouterVersement(element);
                                GetReservationNonFacture();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });

                        // SupprimerReservation asks for confirmation itself; the reload afterwards
                        // runs whether or not the user confirmed.
                        delete.setOnMouseClicked((MouseEvent e) -> {

                            ReservationModel element = getTableView().getItems().get(getIndex());

                            try {
                                SupprimerReservation(element);
                                GetReservationNonFacture();
                            } catch (Exception ex) {
                                System.out.println("err supp " + ex);
                            }
                        });

                        // Opens the edit window for this reservation, then reloads the tab; a
                        // failure to load the window skips the reload.
                        update.setOnMouseClicked((MouseEvent e) -> {
                            ReservationModel element = getTableView().getItems().get(getIndex());
                            try {
                                Modifier(element);
                                GetReservationNonFacture();

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });
                    }

                    // Empty rows below the data get no graphic, so icons appear only on rows
                    // holding a reservation.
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

        colBtn.setCellFactory(cellFactory);
        // Added after the FXML columns, so it becomes the last column of the table.
        tabReservation1.getColumns().add(colBtn);
    }

    /**
     * Same icon column for the invoiced table; its handlers reload through GetReservationFacture
     * instead.
     */
    private void addButtonToTableFacture() {
        TableColumn<ReservationModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }

        Callback<TableColumn<ReservationModel, Void>, TableCell<ReservationModel, Void>> cellFactory
                = new Callback<TableColumn<ReservationModel, Void>, TableCell<ReservationModel, Void>>() {

            @Override
            public TableCell<ReservationModel, Void> call(final TableColumn<ReservationModel, Void> param) {
                final TableCell<ReservationModel, Void> cell = new TableCell<ReservationModel, Void>() {

                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    Tooltip label_Versement = new Tooltip("Nouveau paiement");

                    FontAwesomeIconView File;
                    FontAwesomeIconView delete;
                    FontAwesomeIconView update;
                    FontAwesomeIconView mony;
                    FontAwesomeIconView retour;

                    HBox ele = new HBox();

                    {
                        update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setFill(Color.valueOf("#148800"));
                        update.setCursor(Cursor.HAND);
                        update.setSize("20");

                        delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setFill(Color.valueOf("#C02626"));
                        delete.setCursor(Cursor.HAND);
                        delete.setSize("20");

                        retour = new FontAwesomeIconView();
                        retour.setGlyphName("ARROW_LEFT");
                        retour.setSize("20");
                        retour.setFill(Color.ORANGERED);
                        retour.setCursor(Cursor.HAND);

                        File = new FontAwesomeIconView();
                        File.setGlyphName("PRINT");
                        File.setFill(Color.valueOf("#155DFC"));
                        File.setCursor(Cursor.HAND);
                        File.setSize("20");

                        mony = new FontAwesomeIconView();
                        mony.setGlyphName("MONEY");
                        mony.setFill(Color.RED);
                        mony.setCursor(Cursor.HAND);
                        mony.setSize("20");

                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);
                        Tooltip.install(mony, label_Versement);

                        ele.getChildren().add(File);
                        ele.getChildren().add(update);
                        ele.getChildren().add(mony);
                        ele.getChildren().add(delete);
                        ele.getChildren().add(retour);
                        ele.setSpacing(10);
                        ele.setAlignment(Pos.CENTER);

                        ele.setAlignment(Pos.CENTER);

                        // Row resolved at click time; the invoiced tab reloads only if the payment
                        // window opened without an exception.
                        mony.setOnMouseClicked((MouseEvent e) -> {
                            ReservationModel element = getTableView().getItems().get(getIndex());
                            try {
                                AjouterVersement(element);
                                GetReservationFacture();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });

                        // Confirmation is handled inside SupprimerReservation; the invoiced tab
                        // reloads either way.
                        delete.setOnMouseClicked((MouseEvent e) -> {

                            ReservationModel element = getTableView().getItems().get(getIndex());

                            try {
                                SupprimerReservation(element);
                                GetReservationFacture();
                            } catch (Exception ex) {
                                System.out.println("err supp " + ex);
                            }
                        });

                        // Opens the edit window, then reloads the invoiced tab unless loading the
                        // window threw.
                        update.setOnMouseClicked((MouseEvent e) -> {
                            ReservationModel element = getTableView().getItems().get(getIndex());
                            try {
                                Modifier(element);
                                GetReservationFacture();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });
                    }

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

        colBtn.setCellFactory(cellFactory);
        // Appended after the FXML-defined columns of tabReservation.
        tabReservation.getColumns().add(colBtn);
    }

    @FXML
    private void Modifier(ReservationModel r) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Reservation/DetailsReservation.fxml"));
        Parent root = fxmlLoader.load();
        DetailsReservationController controller = fxmlLoader.getController();
        controller.initForUpdate(r, windowsTMP,r.getType());
        windowsTMP.OpenWithParametrs(root, "Ajouter reservation", true);
    }

    /**
     * Asks for confirmation, sends the delete request for the reservation's id and shows the
     * server's reply text in an information alert. Errors from the request are printed and not
     * rethrown, so callers still reload.
     */
    private void SupprimerReservation(ReservationModel element) throws Exception {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            alert.setTitle("Avertissement");
            alert.setHeaderText("Suppression :   ");
            alert.setContentText("Voulez-vous vraiment supprimer cette réservation  ?");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            alert.setTitle("تحذير");
            alert.setHeaderText("حذف :   ");
            alert.setContentText("هل أنت متأكد أنك تريد حذف هذا حجز؟");
        }

        // showAndWait blocks until a button is chosen; getResult then holds that button.
        alert.showAndWait();
        // Only a pressed button whose text is exactly "OK" goes on to the delete request; any
        // other button skips it.
        if (alert.getResult().getText().equals("OK")) {
            try {
                // Supprimer la réservation
                String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteReservation(element.getId()));

                // The reply from httpPostDelete is shown unchanged as the alert's content,
                // whichever language is active.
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
                // The handler waits here until the message is closed, so the caller's reload runs
                // afterwards.
                Message.showAndWait();

            } catch (Exception ex) {
                System.out.println("err supp " + ex);
            }
        }

    }

    @FXML
    public void VersionArb() {
        Text_Recherche.setPromptText("اكتب للبحث ");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        Text_Recherche1.setPromptText("اكتب للبحث ");
        Text_Recherche1.setAlignment(Pos.TOP_RIGHT);
        JFXTabPanePrestation.getTabs().get(1).setText("الحجوزات بالفاتورة");
        JFXTabPanePrestation.getTabs().get(0).setText("الحجوزات بدون فاتورة");
        col_reference.setText("المرجع");
        col_client.setText("الزبون");
        col_client1.setText("الزبون");
        col_date.setText("التاريخ");
        col_date1.setText("التاريخ");
        col_reference1.setText("المرجع");
        col_num.setText("رقم");
        col_num1.setText("رقم");
        date_debut.setPromptText("من");
        date_fin.setPromptText("إلى");
        date_debut1.setPromptText("من");
        date_fin1.setPromptText("إلى");
        col_client1.setText("الزبون");
        col_date1.setText("التاريخ");
        col_designation1.setText("التسمية");
        col_designation.setText("التسمية");
        col_emplacement1.setText("الموقع");
        col_emplacement.setText("الموقع");
        col_ht1.setText("المجموع بدون الضريبة");
        col_ht.setText("المجموع بدون الضريبة");
        col_TTC1.setText("المجموع باضافة الضريبة");
        col_TTC.setText("المجموع باضافة الضريبة");
        col_Tverse1.setText("مجموع الدفع");
        col_Tverse.setText("مجموع الدفع");
        col_restant1.setText("الباقي");
        col_restant.setText("الباقي");
    }

    /**
     * Adds four listeners, one per date picker. A tab reloads when both of its dates are set,
     * which applies the range, or when both are cleared, which removes it; a change that leaves
     * only one date set does not reload, matching CreatePage, which ignores a half range.
     */
    private void VerfierChampsDate() {

        date_debut.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                // Picking a start date with no end date does nothing; picking the end date
                // afterwards reloads with both.
                if (date_debut.getValue() != null && date_fin.getValue() != null) {
                    try {
                        GetReservationNonFacture();
                    } catch (Exception e) {
                    }
                }

                // Clearing the second of the two dates reloads the tab without any date filter.
                if (date_debut.getValue() == null && date_fin.getValue() == null) {
                    try {
                        GetReservationNonFacture();
                    } catch (Exception e) {
                    }
                }
            }
        });

        date_fin.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {

                // Same rule when the not-invoiced end date changes.
                if (date_debut.getValue() != null && date_fin.getValue() != null) {
                    try {
                        GetReservationNonFacture();
                    } catch (Exception e) {
                    }
                }

                if (date_debut.getValue() == null && date_fin.getValue() == null) {
                    try {
                        GetReservationNonFacture();
                    } catch (Exception e) {
                    }
                }

            }
        });

        date_debut1.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                // Invoiced tab with both dates set: reload through GetReservationFacture.
                if (date_debut1.getValue() != null && date_fin1.getValue() != null) {
                    try {
                        GetReservationFacture();
                    } catch (Exception e) {
                    }
                }

                // Both invoiced dates cleared: reload without a date range.
                if (date_debut1.getValue() == null && date_fin1.getValue() == null) {
                    try {
                        GetReservationFacture();
                    } catch (Exception e) {
                    }
                }
            }
        });

        date_fin1.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {

                // Same rule on the invoiced end date.
                if (date_debut1.getValue() != null && date_fin1.getValue() != null) {
                    try {
                        GetReservationFacture();
                    } catch (Exception e) {
                    }
                }

                if (date_debut1.getValue() == null && date_fin1.getValue() == null) {
                    try {
                        GetReservationFacture();
                    } catch (Exception e) {
                    }
                }

            }
        });

    }
    /**
     * Fetches the reservation again by id, builds a VenteModel from its data object and opens the
     * payment window with its totals. The total paid is taken from the table row rather than from
     * the fetched data, and the versements total is passed as a String by concatenation. A failed
     * request or a missing data key throws to the caller, which then skips its reload.
     */
    private void AjouterVersement( ReservationModel reservation) throws Exception {
        JSONObject objectTMP = NetworkApi.httpGet("/api/v1/reservation/"+reservation.getId());
        JSONObject receivedData = objectTMP.getJSONObject("data");
        VenteModel venteTMP = VenteModel.fromJson(receivedData);
        venteTMP.setTotalVerse(reservation.getTotalVerse());
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Caisse/DetailsVersement.fxml"));
        // The controller is read after load, since getController returns null before it.
        Parent root = fxmlLoader.load();
        DetailsVersementController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, venteTMP.getTotalTTC(), venteTMP.getVersementsTotal() + "", venteTMP.getRestantTotal(),
                venteTMP.getType(), venteTMP.getId(), venteTMP, null);
        windowsTMP.OpenWithParametrs(root, "Details versement", false);
        
    }
}
