/*
 * Lists subscriptions in two paged tables, one fed by the non-invoiced route and one by the
 * invoiced route, each with its own search field, pair of date pickers and Pagination. A refresh
 * works by installing a page factory: the Pagination then calls CreatePage or CreatePageFacture,
 * which read the filters on the FX thread, fetch one page of JSON on a daemon thread and, on
 * success, replace the table's backing list and adjust the page count. Search, date, add and row
 * action handlers all refresh this way. Rows can be edited, deleted or paid through windows loaded
 * from FXML, and the rows of the loaded page can be exported to an xlsx workbook.
 */
package torlabex.Abonnement;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTabPane;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Caisse.DetailsVersementController;
import torlabex.TorlaBex;
import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.AbonnementModele;
import torlabex.Models.ModeleClient;
import torlabex.Models.VenteModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import io.github.palexdev.materialfx.controls.MFXDatePicker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.ResourceBundle;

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
import javafx.scene.layout.AnchorPane;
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

/**
 * The suffix 1 does not mark one tab consistently: Text_Recherche1, tabReservation1 and the col_*1
 * columns serve the non-invoiced list, while date_debut1, date_fin1 and pagination1 serve the
 * invoiced table tabReservation. This pairing is fixed by which fields CreatePage and
 * CreatePageFacture read, so keep it in mind when renaming or rewiring FXML ids.
 */
public class ListeAbonnementController implements Initializable {

    @FXML
    private AnchorPane panel;
    @FXML
    private JFXTabPane JFXTabPanePrestation;
    @FXML
    private TextField Text_Recherche1;
    @FXML
    private JFXButton bnt_add1;
    @FXML
    private JFXButton exporter1;
    @FXML
    private MFXDatePicker date_debut;
    @FXML
    private MFXDatePicker date_fin;
    @FXML
    private TableView<AbonnementModele> tabReservation1;
    @FXML
    private TableColumn<AbonnementModele, String> col_num1;
    @FXML
    private TableColumn<AbonnementModele, String> col_reference1;
    @FXML
    private TableColumn<AbonnementModele, String> col_designation1;
    @FXML
    private TableColumn<AbonnementModele, String> col_date_fin1;
    @FXML
    private TableColumn<AbonnementModele, String> col_client1;
    @FXML
    private TableColumn<AbonnementModele, String> col_date1;
    @FXML
    private TableColumn<AbonnementModele, String> col_ht1;
    @FXML
    private TableColumn<AbonnementModele, String> col_TTC1;
    @FXML
    private TableColumn<AbonnementModele, String> col_Tverse1;
    @FXML
    private TableColumn<AbonnementModele, String> col_restant1;
    /**
     * Drives tabReservation1 through CreatePage; its page count is taken from the server's
     * meta.last_page on each load.
     */
    @FXML
    private Pagination pagination;
    protected static int total = 0;
    protected static int per_page = 0;
    @FXML
    private TextField Text_Recherche;
    @FXML
    private JFXButton bnt_add;
    @FXML
    private JFXButton exporter;
    @FXML
    private MFXDatePicker date_debut1;
    @FXML
    private MFXDatePicker date_fin1;
    @FXML
    private TableView<AbonnementModele> tabReservation;
    @FXML
    private TableColumn<AbonnementModele, String> col_num;
    @FXML
    private TableColumn<AbonnementModele, String> col_reference;
    @FXML
    private TableColumn<AbonnementModele, String> col_designation;
    @FXML
    private TableColumn<AbonnementModele, String> col_date_fin;
    @FXML
    private TableColumn<AbonnementModele, String> col_client;
    @FXML
    private TableColumn<AbonnementModele, String> col_date;
    @FXML
    private TableColumn<AbonnementModele, String> col_ht;
    @FXML
    private TableColumn<AbonnementModele, String> col_TTC;
    @FXML
    private TableColumn<AbonnementModele, String> col_Tverse;
    @FXML
    private TableColumn<AbonnementModele, String> col_restant;
    /**
     * Drives tabReservation through CreatePageFacture; unlike pagination, its visible indicator
     * count is set to the full page count with no cap.
     */
    @FXML
    private Pagination pagination1;
    protected static int total1 = 0;
    protected static int per_page1 = 0;
    /**
     * Shown together with StackPaneProgress while a page request runs, and hidden again by both
     * the success and the failure handler of that request.
     */
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private VBox vBoxAttendre;
    /**
     * Backing list of tabReservation1, refilled in place with setAll on every load, so the table
     * keeps the same list instance across pages and searches.
     */
    private ObservableList<AbonnementModele> abonnementNonFacture = FXCollections.observableArrayList();
    /**
     * Backing list of tabReservation, refilled the same way by CreatePageFacture.
     */
    private ObservableList<AbonnementModele> abonnementFacture = FXCollections.observableArrayList();
    private Stage save ;

    /**
     * Runs once after FXML injection. The action columns are appended last, after the data columns
     * from FXML, so they end up as the last column of each table, which both exports rely on when
     * they skip that column. Exceptions from the loading and listener setup are swallowed, so the
     * action columns are still added even if that setup throws.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Only the exact code arb switches the labels; any other language keeps the texts from the
        // FXML.
        if (FXMLLoginController.user.getLangage().equals("arb")) VersionArb();

        initTable();
        
        try {

            // Only the non-invoiced pager gets a page factory here; the invoiced one is first
            // installed when one of its search, date, add or row actions fires.
            GetAbonnementNonFacture();
            SearchMethode();
            VerfierChampsDate();
                    
        } catch (Exception e) { }
        
        addButtonToTableNonFacture();
        addButtonToTableFacture();

    }
    
    /**
     * Binds both tables' columns to AbonnementModele in the same way: the client column through a
     * lambda, all others through PropertyValueFactory, which resolves the given name to a property
     * or getter on the row, so "totalHT" reads totalHTProperty() or getTotalHT(). A name that
     * matches nothing leaves that column's cells blank rather than failing.
     */
    private void initTable() {
        
        // A subscription may come without a client, so a null client shows an empty name instead
        // of throwing while the cell renders.
        col_client.setCellValueFactory(cellData -> {
            ModeleClient clientTMP = cellData.getValue().getClient();
            String nom = clientTMP != null ? clientTMP.getNom() : "";
            return new SimpleStringProperty(nom);
            });
        col_reference.setCellValueFactory(new PropertyValueFactory("reference"));
        col_date.setCellValueFactory(new PropertyValueFactory("date_debut"));
        col_designation.setCellValueFactory(new PropertyValueFactory("designation"));
        col_num.setCellValueFactory(new PropertyValueFactory("numero"));
        col_date_fin.setCellValueFactory(new PropertyValueFactory("date_fin"));
        col_ht.setCellValueFactory(new PropertyValueFactory("totalHT"));
        col_TTC.setCellValueFactory(new PropertyValueFactory("totalTTC"));
        col_Tverse.setCellValueFactory(new PropertyValueFactory("totalVerse"));
        col_restant.setCellValueFactory(new PropertyValueFactory("Restant"));
        
        
        col_client1.setCellValueFactory(cellData -> {
            ModeleClient clientTMP = cellData.getValue().getClient();
            String nom = clientTMP != null ? clientTMP.getNom() : "";
            return new SimpleStringProperty(nom);
            });
        col_reference1.setCellValueFactory(new PropertyValueFactory("reference"));
        col_date1.setCellValueFactory(new PropertyValueFactory("date_debut"));
        col_designation1.setCellValueFactory(new PropertyValueFactory("designation"));
        col_num1.setCellValueFactory(new PropertyValueFactory("numero"));
        col_date_fin1.setCellValueFactory(new PropertyValueFactory("date_fin"));
        col_ht1.setCellValueFactory(new PropertyValueFactory("totalHT"));
        col_TTC1.setCellValueFactory(new PropertyValueFactory("totalTTC"));
        col_Tverse1.setCellValueFactory(new PropertyValueFactory("totalVerse"));
        col_restant1.setCellValueFactory(new PropertyValueFactory("Restant"));
        
    }
    
    /**
     * Installing a page factory makes the Pagination build its current page again, so each call
     * reloads tabReservation1 with the filters as they are at that moment; this is the refresh
     * entry point used by every handler of the non-invoiced tab.
     */
    @FXML
    private void GetAbonnementNonFacture() throws Exception {

        pagination.setPageFactory((Integer pageIndex) ->  CreatePage(pageIndex));

    }
    
    /**
     * Refresh entry point for the invoiced tab, working the same way through pagination1 and
     * CreatePageFacture.
     */
    @FXML
    private void GetAbonnementFacture() throws Exception {

        pagination1.setPageFactory((Integer pageIndex) ->  CreatePageFacture(pageIndex));

    }
    
    /**
     * Called by pagination with a 0-based page index. It returns tabReservation1 at once as the
     * page node while the rows arrive later from the task, so every page shares that one node and
     * only its items change.
     */
    private Node CreatePage(int pageindex) {
        
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);       

        // The API counts pages from 1, so pager index 0 requests page=1 and index 4 requests
        // page=5.
        final int pageAPI = pageindex + 1;

        // The filters are read here on the FX thread and captured as finals, because the task body
        // runs on a background thread and must not read the controls itself.
        final String searchTerm = Text_Recherche1.getText();
        // LocalDate.toString yields ISO yyyy-MM-dd, the form sent below as start_date and
        // end_date.
        final String start = date_debut.getValue() != null ? date_debut.getValue().toString() : null;
        final String end   = date_fin.getValue()   != null ? date_fin.getValue().toString()   : null;

        Task<ObservableList<AbonnementModele>> task;        
        task = new Task<ObservableList<AbonnementModele>> () {
            @Override
            protected ObservableList<AbonnementModele> call () throws Exception {
             ObservableList<AbonnementModele> tempList = FXCollections.observableArrayList();
                try {
                    // URL encoding keeps spaces and ampersands in the search term from breaking
                    // the query: "a b&c" is sent as a+b%26c, and an empty field sends search= with
                    // no value.
                    String route = ExternalRoute.getRouteAbonnementNonFacture() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI;

                    // The date range is only sent when both ends are set; a single chosen date is
                    // left out of the request.
                    if (start != null && end != null) {
                        route += "&start_date=" + start + "&end_date=" + end;
                    }
            
                    JSONObject objectTMP = NetworkApi.httpGet(route);
                    JSONArray element;
                    
                        // The page count is applied through runLater because Pagination is a scene
                        // control and this code runs on the worker thread. The comparison skips
                        // the update when the count is unchanged. With last_page 25 the count
                        // becomes 25 and 10 indicators are shown; with last_page 3, three are
                        // shown.
                        if(objectTMP.has("meta")){
                            int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                            Platform.runLater(() -> {
                                if (pagination.getPageCount() != totalPages) {
                                    pagination.setPageCount(totalPages);
                                    pagination.setMaxPageIndicatorCount(totalPages < 10 ? totalPages : 10);
                                }
                            });
                        }
                                
                    // A response without a data array throws here, which fails the task and leads
                    // to the setOnFailed handler.
                    element = objectTMP.getJSONArray("data");
                            
                    for( int i = 0; i < element.length(); i++ ) {
                        tempList.add(AbonnementModele.fromJson(element.getJSONObject(i)));                        
                    }
                    
                    return tempList;
                    
                } catch(Exception ex) {
                    throw ex;
                }
            }
        };
        
        // Runs on the FX thread once call returns: hides the overlay, swaps the fetched rows into
        // the shared list, reattaches that list and then calls updateTableHeaderBinding for this
        // table.
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            abonnementNonFacture.setAll(task.getValue());
            tabReservation1.setItems(abonnementNonFacture);
            updateTableHeaderBinding(tabReservation1);
        }); 
        
        // On failure the overlay is hidden, the stack trace is printed and the table keeps
        // whatever rows it showed before.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });
        
        // A daemon thread does not keep the JVM running at exit if a request is still pending.
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        
        return tabReservation1;
    }

    /**
     * Same flow as CreatePage for the invoiced route, reading Text_Recherche, date_debut1 and
     * date_fin1, filling tabReservation and returning that table as the page node for every index.
     */
    private Node CreatePageFacture(int pageindex) {
        
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);       

        // Same 0-to-1 page shift as the non-invoiced loader: index 0 asks for page=1.
        final int pageAPI = pageindex + 1;

        final String searchTerm = Text_Recherche.getText();
        final String start = date_debut1.getValue() != null ? date_debut1.getValue().toString() : null;
        final String end   = date_fin1.getValue()   != null ? date_fin1.getValue().toString()   : null;

        Task<ObservableList<AbonnementModele>> task;        
        task = new Task<ObservableList<AbonnementModele>> () {
            @Override
            protected ObservableList<AbonnementModele> call () throws Exception {
             ObservableList<AbonnementModele> tempList = FXCollections.observableArrayList();
                try {
                    String route = ExternalRoute.getRouteAbonnementFacture() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI;

                    if (start != null && end != null) {
                        route += "&start_date=" + start + "&end_date=" + end;
                    }
            
                    JSONObject objectTMP = NetworkApi.httpGet(route);
                    JSONArray element;

                        // Page count changes are again posted to the FX thread and skipped when
                        // the count is unchanged.
                        if(objectTMP.has("meta")){
                            int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                            Platform.runLater(() -> {
                                if (pagination1.getPageCount() != totalPages) {
                                    pagination1.setPageCount(totalPages);
                                    // Here the indicator count equals the page count, so last_page
                                    // 25 shows 25 indicators.
                                    pagination1.setMaxPageIndicatorCount(totalPages);
                                }
                            });
                        }
                    
                    // A missing data array throws and fails the task like in CreatePage.
                    element = objectTMP.getJSONArray("data");
                            
                    for( int i = 0; i < element.length(); i++ ) {
                        tempList.add(AbonnementModele.fromJson(element.getJSONObject(i)));                        
                    }
                    
                    return tempList;
                    
                } catch(Exception ex) {
                    throw ex;
                }
            }
        };
        
        // Swaps the fetched rows into abonnementFacture on the FX thread and rebinds row height to
        // this table's header.
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            abonnementFacture.setAll(task.getValue());
            tabReservation.setItems(abonnementFacture);
            updateTableHeaderBinding(tabReservation);
        }); 
        
        // Failures of the invoiced load only hide the overlay; nothing is printed and the old rows
        // remain.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });
        
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        
        return tabReservation;
    }
    
    /**
     * Finds the header background region by its CSS style class and hands its height property to
     * TorlaBex.bindRowHeight. lookup searches only nodes that the skin has already created, so it
     * returns null before the first layout; in that case the listener repeats the lookup on each
     * later skin change that sets a non-null skin.
     */
    private void updateTableHeaderBinding(TableView<AbonnementModele> table) {
        Node header = table.lookup(".column-header-background");
        
        // The header only exists once the skin is built; wait for it if needed.
        if (header == null) {
            table.skinProperty().addListener((obs, oldSkin, newSkin) -> {
                if (newSkin != null) {
                    Node newHeader = table.lookup(".column-header-background");
                    if (newHeader != null) {
                        TorlaBex.bindRowHeight(table, ((Region) newHeader).heightProperty());
                    }
                }
            });
        } else {
            TorlaBex.bindRowHeight(table, ((Region) header).heightProperty());
        }
    }
    
    /**
     * Wires both search fields. Clearing a field reloads its table at once without a term, while a
     * non-empty term is applied only when Enter is pressed. Text typed without Enter is still
     * picked up by the next reload from any other source, since the loaders read the field each
     * time they run.
     */
    private void SearchMethode() throws Exception{
        
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            // The listener fires on every edit but acts only when the text becomes empty, for
            // example after deleting the last character.
            if (newValue.isEmpty() || newValue == null) {
                try {
                    GetAbonnementFacture();
                } catch (Exception ex) {
                    System.out.println("err search methode facture field vide" + ex);
                }
           }
        });
        
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>()
            {
                @Override
                public void handle(KeyEvent e)
                {
                  if (e.getCode() == KeyCode.ENTER)  
                  {
                     // Enter on an empty field shows a notice and stops instead of reloading; its
                     // title and texts are set only for the fr and arb languages.
                     if (Text_Recherche.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if(FXMLLoginController.user.getLangage().equals("fr")){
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
                    // A non-empty term reloads the invoiced table, whose loader reads the term
                    // from this field.
                    try {
                        GetAbonnementFacture();
                    } catch (Exception ex) {
                        System.out.println("err search methode facture field non vide" + ex);
                    }              
                }
            }
        });
        
        // Same pair of handlers for Text_Recherche1, reloading the non-invoiced table through
        // GetAbonnementNonFacture.
        Text_Recherche1.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.isEmpty() || newValue == null) {
                try {
                    GetAbonnementNonFacture();
                } catch (Exception ex) {
                    System.out.println("err search methode facture field vide" + ex);
                }
           }
        });
        
        Text_Recherche1.setOnKeyPressed(new EventHandler<KeyEvent>()
            {
                @Override
                public void handle(KeyEvent e)
                {
                  if (e.getCode() == KeyCode.ENTER)
                  {
                     // Same empty-field notice as for the invoiced search, again worded only for
                     // fr and arb.
                     if (Text_Recherche1.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if(FXMLLoginController.user.getLangage().equals("fr")){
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
                        GetAbonnementNonFacture();
                    } catch (Exception ex) {
                        System.out.println("err search methode non facture field non vide" + ex);
                    }              
                }
            }
        });
        
    }
    
    /**
     * Appends an action column to tabReservation1 whose header text is chosen for fr or arb. The
     * cell factory builds one cell per visible row slot, each with its own icon box created once
     * in the instance initializer, and updateItem shows that box only on filled rows, so the empty
     * rows below the data stay blank.
     */
    private void addButtonToTableNonFacture() {

        TableColumn<AbonnementModele, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) colBtn = new TableColumn("Plus info");
        if (FXMLLoginController.user.getLangage().equals("arb")) colBtn = new TableColumn("المزيد");

        Callback<TableColumn<AbonnementModele, Void>, TableCell<AbonnementModele, Void>> cellFactory;
        cellFactory = new Callback<TableColumn<AbonnementModele, Void>, TableCell<AbonnementModele, Void>>() {
            @Override
            public TableCell<AbonnementModele, Void> call(final TableColumn<AbonnementModele, Void> param) {
                final TableCell<AbonnementModele, Void> cell = new TableCell<AbonnementModele, Void>() {
                    
                    // Tooltips are created per cell, so every row's icons carry their own
                    // instances.
                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    Tooltip label_Versement = new Tooltip("Nouveau paiement");

                    HBox ele = new HBox();
                    {
                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setFill(Color.valueOf("#148800"));
                        update.setCursor(Cursor.HAND);
                        update.setSize("20");

                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setFill(Color.valueOf("#C02626"));
                        delete.setCursor(Cursor.HAND);
                        delete.setSize("20");
                
                        FontAwesomeIconView retour = new FontAwesomeIconView();
                        retour.setGlyphName("ARROW_LEFT");
                        retour.setSize("20");
                        retour.setFill(Color.ORANGERED);
                        retour.setCursor(Cursor.HAND);
                        
                        FontAwesomeIconView File = new FontAwesomeIconView();
                        File.setGlyphName("PRINT");
                        File.setFill(Color.valueOf("#155DFC"));
                        File.setCursor(Cursor.HAND);
                        File.setSize("20");

                        FontAwesomeIconView mony = new FontAwesomeIconView();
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
                        
                        mony.setOnMouseClicked((event) -> { 
                            // Cells are reused for different rows as the table scrolls or reloads,
                            // so the row item is looked up from getIndex at click time rather than
                            // stored when the cell was built.
                            AbonnementModele element = getTableView().getItems().get(getIndex());    
                            try {
                                // After the payment window is opened, the current page is reloaded
                                // so the paid and remaining totals are fetched again.
                                AjouterVersement(element);
                                GetAbonnementNonFacture(); 
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }  
                        });

                        delete.setOnMouseClicked((event) -> {  
                            AbonnementModele element = getTableView().getItems().get(getIndex());    
                            try {
                                // SupprimerAbonnement asks for confirmation itself; the reload
                                // below runs whether or not the user confirmed.
                                SupprimerAbonnement(element);
                                GetAbonnementNonFacture(); 
                            } catch (Exception ex) {
                                System.out.println("err supp " + ex);
                            }               
                        });

                        update.setOnMouseClicked((event) -> {    
                            AbonnementModele element = getTableView().getItems().get(getIndex());
                            try {
                                // Opens the edit window for this row, then reloads the current
                                // page of the non-invoiced table.
                                Modifier(element);
                                GetAbonnementNonFacture(); 
                            } catch (Exception ex) {
                                ex.printStackTrace();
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

        // Added after the data columns, so it is the last column of tabReservation1, the one
        // ExportDonnee1 leaves out.
        colBtn.setCellFactory(cellFactory);
        tabReservation1.getColumns().add(colBtn);

    }
    

    /**
     * Same action column for tabReservation with only the edit, payment and delete icons; every
     * action there refreshes through GetAbonnementFacture instead.
     */
    private void addButtonToTableFacture() {

        TableColumn<AbonnementModele, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) colBtn = new TableColumn("Plus info");
        if (FXMLLoginController.user.getLangage().equals("arb")) colBtn = new TableColumn("المزيد");

        Callback<TableColumn<AbonnementModele, Void>, TableCell<AbonnementModele, Void>> cellFactory;
        cellFactory = new Callback<TableColumn<AbonnementModele, Void>, TableCell<AbonnementModele, Void>>() {
            @Override
            public TableCell<AbonnementModele, Void> call(final TableColumn<AbonnementModele, Void> param) {
                final TableCell<AbonnementModele, Void> cell = new TableCell<AbonnementModele, Void>() {

                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    Tooltip label_Versement = new Tooltip("Nouveau paiement");

                    HBox ele = new HBox();
                    {
                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setFill(Color.valueOf("#148800"));
                        update.setCursor(Cursor.HAND);
                        update.setSize("20");

                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setFill(Color.valueOf("#C02626"));
                        delete.setCursor(Cursor.HAND);
                        delete.setSize("20");

                        FontAwesomeIconView mony = new FontAwesomeIconView();
                        mony.setGlyphName("MONEY");
                        mony.setFill(Color.RED);
                        mony.setCursor(Cursor.HAND);
                        mony.setSize("20");
                                  
                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);
                        Tooltip.install(mony, label_Versement);
                                      
                        ele.getChildren().add(update);
                        ele.getChildren().add(mony);
                        ele.getChildren().add(delete);
                        ele.setSpacing(10);
                        ele.setAlignment(Pos.CENTER);
                        ele.setAlignment(Pos.CENTER);           

                        mony.setOnMouseClicked((event) -> { 
                            // The row item is read from getIndex at click time, as in the
                            // non-invoiced cells.
                            AbonnementModele element = getTableView().getItems().get(getIndex());    
                            try {
                                AjouterVersement(element);
                                GetAbonnementFacture();   
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }   
                       });

                        delete.setOnMouseClicked((event) -> {  
                            AbonnementModele element = getTableView().getItems().get(getIndex());    
                            try {
                                SupprimerAbonnement(element);
                                // The reload runs after the dialog whether or not the row was
                                // actually deleted.
                                GetAbonnementFacture();   
                            } catch (Exception ex) {
                                System.out.println("err supp " + ex);
                            }               
                        });

                        update.setOnMouseClicked((event) -> {    
                            AbonnementModele element = getTableView().getItems().get(getIndex());
                            try {
                                Modifier(element);
                                GetAbonnementFacture();   
                            } catch (Exception ex) {
                                ex.printStackTrace();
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
        // Becomes the last column of tabReservation, which ExportDonnee skips.
        tabReservation.getColumns().add(colBtn);
        

    }

    /**
     * Loads DetailsAbonnement.fxml afresh on each call, so each edit gets its own controller, and
     * hands it the row, the new window and the row's type through initForUpdate before the window
     * is opened.
     */
    @FXML
    private void Modifier(AbonnementModele r) throws Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Abonnement/DetailsAbonnement.fxml"));
        Parent root = fxmlLoader.load();
        DetailsAbonnementController controller = fxmlLoader.getController();
        controller.initForUpdate(r,windowsTMP,r.getType());
        windowsTMP.OpenWithParametrs(root, "Ajouter reservation", true);

    }

    /**
     * Opens an empty DetailsAbonnement form with the type string "facture", then reloads the
     * invoiced table; that string is the only difference from AjouterNonFacture.
     */
    @FXML
    private void AjouterFacture() throws Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Abonnement/DetailsAbonnement.fxml"));
        Parent root = fxmlLoader.load();
        DetailsAbonnementController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, "facture");
        windowsTMP.OpenWithParametrs(root, "Ajouter abonnement", true);
        GetAbonnementFacture();

    }

    /**
     * Opens the same form with the type string "non facture", then reloads the non-invoiced table.
     */
    @FXML
    private void AjouterNonFacture() throws Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Abonnement/DetailsAbonnement.fxml"));
        Parent root = fxmlLoader.load();
        DetailsAbonnementController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, "non facture");
        windowsTMP.OpenWithParametrs(root, "Ajouter abonnement", true);
        GetAbonnementNonFacture();

    }
    
    /**
     * Asks for confirmation, then sends the delete request for the row's id and shows the reply
     * string returned by NetworkApi as the message body. Only a pressed button whose text is OK
     * sends the request. Network errors are printed to standard output and no message is shown.
     */
    private void SupprimerAbonnement(AbonnementModele element) throws Exception {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            alert.setTitle("Avertissement");
            alert.setHeaderText("Suppression :   ");
            alert.setContentText("Voulez-vous vraiment supprimer cet abonnement?");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            alert.setTitle("تحذير");
            alert.setHeaderText("حذف :   ");
            alert.setContentText("هل تريد حقًا حذف هذا الاشتراك؟");
        }
        // showAndWait blocks until the dialog is dismissed, so the result read below is the button
        // the user chose.
        alert.showAndWait();

        if (alert.getResult().getText().equals("OK")) {
            try {
                String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteAbonnement(element.getId()));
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
            }  catch (Exception ex) {
                System.out.println("err supp "+ex);
            }
        }

    }
    
    /**
     * Replaces the FXML texts with Arabic ones for buttons, prompts, tab titles and the columns of
     * both tables. The search fields also get TOP_RIGHT alignment for right-to-left input. Tab
     * titles are set by position, so the tab order in the FXML must stay as is.
     */
    @FXML
    public void VersionArb(){
        bnt_add .setText("أضف");
        bnt_add1 .setText("أضف");
        exporter.setText("حفظ بصيغة ايكسل");
        exporter1.setText("حفظ بصيغة ايكسل");
        Text_Recherche .setPromptText("اكتب للبحث ");  
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);      
        Text_Recherche1 .setPromptText("اكتب للبحث ");
        Text_Recherche1.setAlignment(Pos.TOP_RIGHT);
        JFXTabPanePrestation.getTabs().get(1).setText("الحجوزات بالفاتورة");
        JFXTabPanePrestation.getTabs().get(0).setText("الحجوزات بدون فاتورة");
        col_reference .setText("المرجع");
        col_client .setText("الزبون");
        col_client1 .setText("الزبون");
        col_date .setText("التاريخ");
        col_date1 .setText("التاريخ");
        col_reference1 .setText("المرجع");
        col_num .setText("رقم");
        col_num1 .setText("رقم");
        date_debut .setPromptText("من"); 
        date_fin .setPromptText("إلى");  
        date_debut1 .setPromptText("من"); 
        date_fin1 .setPromptText("إلى");  
        col_client1 .setText("الزبون");
        col_date1 .setText("التاريخ");
        col_designation1 .setText("التسمية");
        col_designation .setText("التسمية");
        col_date_fin1 .setText("تاريخ الانتهاء");
        col_date_fin .setText("تاريخ الانتهاء");
        col_ht1 .setText("المجموع بدون الضريبة");
        col_ht .setText("المجموع بدون الضريبة");
        col_TTC1 .setText("المجموع باضافة الضريبة");
        col_TTC .setText("المجموع باضافة الضريبة");
        col_Tverse1 .setText("مجموع الدفع");
        col_Tverse .setText("مجموع الدفع");
        col_restant1 .setText("الباقي");
        col_restant .setText("الباقي");
        
    }
    
    /**
     * Reloads a table only when its date pair becomes complete or fully cleared, and ignores
     * half-filled ranges. Example: picking only a start date does nothing; picking the end date
     * then reloads with both; clearing one of them leaves a half range and no reload, so the
     * filtered rows stay until the other is cleared too, which reloads without dates.
     */
    private void VerfierChampsDate(){        
        date_debut.valueProperty().addListener(new ChangeListener<LocalDate>() {
           @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
               if (date_debut.getValue() != null && date_fin.getValue() != null) {
                    try {
                        GetAbonnementNonFacture();
                    } catch (Exception ex) {
                    }
               }
               if (date_debut.getValue() == null && date_fin.getValue() == null) {
                      try {
                       GetAbonnementNonFacture();
                      } catch (Exception ex) {
                      }
               }
            }
        }); 
        // The end picker applies the same rule, so either order of choosing the two dates ends in
        // one reload.
        date_fin.valueProperty().addListener(new ChangeListener<LocalDate>() {
           @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                if (date_debut.getValue() != null && date_fin.getValue() != null) {
                    try {
                        GetAbonnementNonFacture();
                    } catch (Exception ex) {
                    }
               }
               if (date_debut.getValue() == null && date_fin.getValue() == null) {
                      try {
                      GetAbonnementNonFacture();
                      } catch (Exception ex) {
                      }
               }
            }
        });  
        // date_debut1 and date_fin1 follow the same rule for the invoiced table through
        // GetAbonnementFacture.
        date_debut1.valueProperty().addListener(new ChangeListener<LocalDate>() {
           @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
               if (date_debut1.getValue() != null && date_fin1.getValue() != null) {
                    try {
                        GetAbonnementFacture();
                    } catch (Exception ex) {
                    }
               }
               if (date_debut1.getValue() == null && date_fin1.getValue() == null) {
                      try {
                       GetAbonnementFacture();
                      } catch (Exception ex) {
                      }
               }
            }
        }); 
        date_fin1.valueProperty().addListener(new ChangeListener<LocalDate>() {
           @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                if (date_debut1.getValue() != null && date_fin1.getValue() != null) {
                    try {
                       GetAbonnementFacture();
                    } catch (Exception ex) {
                    }
               }
               if (date_debut1.getValue() == null && date_fin1.getValue() == null) {
                      try {
                       GetAbonnementFacture();
                      } catch (Exception ex) {
                      }
               }
            }
        }); 
    }
    
    /**
     * Asks for a target path, starting in the folder stored in FXMLInitialController.path, and
     * stores the chosen file's parent folder back there so the next export opens in the same
     * place. Returns null when the dialog is cancelled.
     */
    public File save() {
      
        final FileChooser fileChooser = new FileChooser();
        try{
          // A null stored path makes new File throw, and the fallback folder C:\ is used instead.
          fileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch(Exception ex){
         fileChooser.setInitialDirectory(new File("C:\\"));

        }
        // The pattern * matches every file, so the dialog does not restrict extensions; the .xlsx
        // ending is added later when the file name is built.
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Excel Files", "*")
        );
        File f = fileChooser.showSaveDialog(save);
        if (f != null) {
            FXMLInitialController.path = f.getParent();
        }
        
        return f ; 
        
    }
    
    /**
     * Writes the rows currently held by tabReservation, that is the loaded page only and not every
     * server page, to a new workbook. Row 0 holds the column titles and row i+1 holds item i, each
     * cell being the column's value as text.
     */
    @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException {

        int index = 0;
        File f = save();
        // A cancelled dialog returns before any workbook is created.
        if (f == null) {
            return;
        }
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Liste Abonnements");   
        XSSFRow headrAbon = sheetAbon.createRow(0);
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        index = 1;

        // The last column holds the action buttons and is not exported.
        for (int j = 0; j < tabReservation.getColumns().size()-1; j++) {
            headrAbon.createCell(j).setCellValue(tabReservation.getColumns().get(j).getText());
        }

        for (int i = 0; i < tabReservation.getItems().size(); i++) {

            headrAbon = sheetAbon.createRow(i + 1);
            
            for (int j = 0; j < tabReservation.getColumns().size()-1; j++) {
                // getCellData goes through the column's cell value factory, so the client column
                // yields the client's name; null values become empty cells.
                if (tabReservation.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tabReservation.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }
        } 
                
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String fileSuffix = dateFormat.format(date);
        
        // The chosen name gets a suffix, so picking "liste" writes liste_DGStock_ListeAbonnements
        // followed by the date as yyyy-MM-dd and .xlsx in the same folder, while the file named in
        // the dialog itself is not created. The try-with-resources block closes the stream even if
        // write fails, and errors are only printed to standard error.
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_ListeAbonnements" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            System.err.println(e);
        }
    }
    
    /**
     * Same export for tabReservation1, the non-invoiced table, with the sheet named Liste
     * Abonnement and the same file name pattern.
     */
    @FXML
    public void ExportDonnee1() throws FileNotFoundException, IOException {

        int index = 0;
        File f  = save();
        if (f == null) {
            return;
        }
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Liste Abonnement");   
        XSSFRow headrAbon = sheetAbon.createRow(0);
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        index = 1;

        // The last column holds the action buttons and is not exported.
        for (int j = 0; j < tabReservation1.getColumns().size()-1; j++) {
            headrAbon.createCell(j).setCellValue(tabReservation1.getColumns().get(j).getText());
        }
         
        for (int i = 0; i < tabReservation1.getItems().size(); i++) {

            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < tabReservation1.getColumns().size()-1; j++) {  
                if (tabReservation1.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tabReservation1.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }
        } 
                
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String fileSuffix = dateFormat.format(date);
        
        // Same suffix rule as ExportDonnee, so exporting both tabs to the same chosen name on the
        // same day writes to one file name.
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() +"_DGStock_ListeAbonnements" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            System.err.println(e);
        }

    }
    
    /**
     * Fetches the full subscription by id and parses its data object as a VenteModel; the request
     * runs synchronously on the calling thread, here the FX thread of the click handler, unlike
     * the page loads. The row's totalVerse then replaces the fetched value before
     * DetailsVersement.fxml is opened with the model's totals.
     */
    private void AjouterVersement(AbonnementModele abonnement) throws Exception {

        JSONObject objectTMP = NetworkApi.httpGet("/api/v1/abonnement/" + (abonnement.getId()));
        JSONObject receivedData = objectTMP.getJSONObject("data");
        VenteModel venteTMP = VenteModel.fromJson(receivedData);
        venteTMP.setTotalVerse(abonnement.getTotalVerse());
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Caisse/DetailsVersement.fxml"));
        Parent root = fxmlLoader.load();
        DetailsVersementController controller = fxmlLoader.getController();
        // Passes the TTC total, the payments total as text, the remaining amount, the type, the id
        // and the model itself, with null as the last argument.
        controller.initWindow(windowsTMP, venteTMP.getTotalTTC(), venteTMP.getVersementsTotal()+"", venteTMP.getRestantTotal(), venteTMP.getType(), venteTMP.getId(), venteTMP, null);
        windowsTMP.OpenWithParametrs(root, "Details versement", false);

    }
    
}
