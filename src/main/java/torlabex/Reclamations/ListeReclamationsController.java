/*
 * Shows complaint records in three paged tables, each fed by its own server route (untreated,
 * treated and in progress), with a search box per table, add handlers, and edit and delete icons
 * on each row. Loading starts when a page factory is installed on a Pagination: the factory hands
 * back the table at once and starts a daemon Task that fetches one 1-based page of JSON, sets the
 * page count from meta.last_page on the FX thread, and fills that table's backing list on success.
 * Each search box swaps its Pagination between a plain factory and a search factory: pressing
 * Enter with text installs the search one, and clearing the box installs the plain one again.
 * Edits, deletes and additions go through the shared detail window or the delete route, then
 * reload the affected table through the same factories. Labels follow the logged-in user's
 * language, and "arb" switches headers, buttons and prompts to Arabic.
 */
package torlabex.Reclamations;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleClient;
import torlabex.Models.Reclamations;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.net.URLEncoder;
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
import javafx.scene.control.Alert.AlertType;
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
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FXML Controller class
 *
 */
public class ListeReclamationsController implements Initializable {

    @FXML
    private AnchorPane panel;
    /**
     * Search box of the untreated table; CreatePageNonTraiteeSearch reads its text each time it
     * builds a page, not only when Enter is pressed.
     */
    @FXML
    private TextField Text_Recherche;
    @FXML
    private JFXButton bnt_add;
    @FXML
    private JFXButton exporter;
    /**
     * Untreated table; CreatePageNonTraitee and CreatePageNonTraiteeSearch return this same node
     * as the content of every page, and fill its rows later.
     */
    @FXML
    private TableView<Reclamations> tableView;

    @FXML
    private TableColumn<Reclamations, String> col_titre;
    @FXML
    private TableColumn<Reclamations, String> col_client;
    @FXML
    private TableColumn<Reclamations, String> col_created_at;
    @FXML
    private TableColumn<Reclamations, String> col_etat;

    
    /**
     * Pager of the untreated table; its page factory is switched between the plain and the search
     * loader, and the loaders change its page count from the server's last_page.
     */
    @FXML
    private Pagination pagination;

    /**
     * Search box of the treated table, read by CreatePageTraiteeSearch at each page build.
     */
    @FXML
    private TextField Text_Recherche1;
    @FXML
    private JFXButton bnt_add1;
    @FXML
    private JFXButton exporter1;

    /**
     * Backing list of the untreated table; it is created once and refilled with setAll, so the
     * table keeps pointing at the same instance across page loads.
     */
    private ObservableList<Reclamations> ReclamationsNonTraitee = FXCollections.observableArrayList();
     /**
      * Backing list of the treated table, refilled by both treated loaders on success.
      */
     private ObservableList<Reclamations> ReclamationsTraitee = FXCollections.observableArrayList(); 
             /**
              * Backing list of the in-progress table, refilled by both in-progress loaders on
              * success.
              */
             private ObservableList<Reclamations> ReclamationsEnCours = FXCollections.observableArrayList(); 

    
    /**
     * Treated table, returned as the page node by CreatePageTraitee and CreatePageTraiteeSearch.
     */
    @FXML
    private TableView<Reclamations> tableView1;
    @FXML
    private TableColumn<Reclamations, String> col_titre1;
    @FXML
    private TableColumn<Reclamations, String> col_client1;
    @FXML
    private TableColumn<Reclamations, String> col_created_at1;
    @FXML
    private TableColumn<Reclamations, String> col_etat1;
   
    /**
     * Pager of the treated table, driven by GetDataTraitee and GetDataTraiteeSearch.
     */
    @FXML
    private Pagination pagination1;

    /**
     * Dark overlay shown while any of the three tables loads; all six loaders share it, so the
     * first task to finish hides it even if another is still running.
     */
    @FXML
     private StackPane stackPaneBlack;
     /**
      * Progress indicator shown and hidden together with the dark overlay by every loader.
      */
     @FXML
     private StackPane StackPaneProgress;
     @FXML
     private VBox vBoxAttendre;
     
     protected static int total = 0;
     protected  static int per_page = 1;
     protected static int page = 1;
     
          protected static int total1 = 0;
     protected  static int per_page1 = 1;
     protected static int page1 = 1;
     
          /**
           * Search box of the in-progress table, read by CreatePageEnCoursSearch at each page
           * build.
           */
          @FXML
          private TextField Text_Recherche2;

     @FXML
     private JFXButton bnt_add2;
     @FXML
     private JFXButton exporter2;
     /**
      * In-progress table, returned as the page node by both in-progress loaders.
      */
     @FXML
     private TableView<Reclamations> tableView2;
     @FXML
     private TableColumn<Reclamations, String> col_titre2;
     @FXML
     private TableColumn<Reclamations, String> col_client2;
     @FXML
     private TableColumn<Reclamations, String> col_created_at2;
     @FXML
     private TableColumn<Reclamations, String> col_etat2;
     /**
      * Pager of the in-progress table; unlike the other two, its indicator count is not capped.
      */
     @FXML
     private Pagination pagination2;
     
          protected  static int per_page2 = 1;
     protected static int page2 = 1;
     protected static int total2 = 0;
     
    /**
     * Opens the detail window with initWindow, which is the creation path as opposed to
     * initForUpdate in Modifier, then reloads the untreated table.
     */
    @FXML
    void Ajouter(ActionEvent event) throws Exception {
           WindowsComponent windowsTMP = new WindowsComponent();
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Reclamations/DetailsReclamation.fxml"));
            Parent root = fxmlLoader.load();
            DetailsReclamationController controller = fxmlLoader.getController();
            controller.initWindow(windowsTMP);
            windowsTMP.OpenWithParametrs(root, "Update Marque", false);
            // The reload runs as soon as OpenWithParametrs returns, and any failure from
            // installing the factory is dropped here.
            try {
                GetDataNonTraitee();
            } catch (Exception ex) {
            }

    }

    /**
     * Same as Ajouter, but the treated table is the one reloaded afterwards.
     */
    @FXML
    void Ajouter2(ActionEvent event) throws Exception {
                   WindowsComponent windowsTMP = new WindowsComponent();
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Reclamations/DetailsReclamation.fxml"));
            Parent root = fxmlLoader.load();
            DetailsReclamationController controller = fxmlLoader.getController();
            controller.initWindow(windowsTMP);
            windowsTMP.OpenWithParametrs(root, "Update Marque", false);
            // Reloads the treated table right after the window call returns; failures are dropped.
            try {
                GetDataTraitee();
            } catch (Exception ex) {
            }

    }

    @FXML
    void ExportDonnee(ActionEvent event) {

    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Relabelling must run before the tables are set up; it needs FXMLLoginController.user to
        // be set already, since its language is read here and again in every alert and button
        // column.
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        // Binds the columns of all three tables to Reclamations fields before any data arrives.
        initTable();
        try {
            // Installs listeners on the three search boxes; an exception here is swallowed so the
            // rest of initialisation still runs.
            SearchMethode();
        } catch (Exception ex) {
        }
        // The icon columns are appended after the columns declared in the FXML, so they show as
        // the last column of each table. No page is fetched in this method; fetching begins only
        // once a GetData method installs a factory.
        addButtonToTableNonTraitee();
           addButtonToTableEnCours();
        addButtonToTableTraite();
        
    }
    
    /**
     * Annotated so the FXML can reference it; installing the factory makes the pager build its
     * current page again, which fetches from the server.
     */
    @FXML
    private void GetDataNonTraitee() throws Exception {
        pagination.setPageFactory(pageIndex -> CreatePageNonTraitee(pageIndex));

    }

    /**
     * Builds one page of the untreated table: it shows the overlay, fetches the page on a
     * background thread, and returns the table at once while the rows are still the previous ones.
     * Each call starts its own thread, so if pages are switched quickly the rows shown are those
     * of whichever task succeeds last.
     */
    private Node CreatePageNonTraitee(int pageindex) {
           // The overlay is shown on the FX thread before the task starts, so the user cannot
           // interact with stale rows during the fetch.
           stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
     // Pagination indexes start at 0 while the API counts from 1: page index 0 requests ?page=1,
     // and index 4 requests ?page=5.
     int pageAPI = pageindex + 1;
        Task<ObservableList<Reclamations>> task = new Task<ObservableList<Reclamations>>() {
            @Override
            protected ObservableList<Reclamations> call() throws Exception {
                ObservableList<Reclamations> tempList = FXCollections.observableArrayList();
                try {
                    // Runs on the worker thread; the whole response is one JSON object holding a
                    // data array and an optional meta object.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllReclamationsNonTraitees() + "?page=" + pageAPI);

                        // Without meta the page count is left as it was, and the rows are still
                        // loaded.
                        if (objectTMP.has("meta")) {
                            int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                            // The pager is a scene-graph control, so the page count must be
                            // changed on the FX thread rather than on this worker thread.
                            Platform.runLater(() -> {

                                // An unchanged count is not set again; otherwise the count becomes
                                // last_page and at most 10 indicators are shown, so last_page 25
                                // gives 25 pages with 10 indicators.
                                if (pagination.getPageCount() != totalPages) {
                                    pagination.setPageCount(totalPages);
                                    pagination.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                                }

                            });
                        }

                    // getJSONArray throws when data is missing, which fails the task and leaves
                    // the table unchanged.
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(Reclamations.fromJson(element.getJSONObject(i)));
                    }

                } catch (Exception ex) {
                    // Rethrowing moves the Task into the failed state, so the handler registered
                    // with setOnFailed runs instead of setOnSucceeded.
                    throw ex;
                }
                return tempList;
            }
        };
        // Task runs this handler on the FX thread, so the list and the table can be changed here
        // directly.
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            // setAll replaces the previous page's rows in place instead of appending to them.
            ReclamationsNonTraitee.setAll(task.getValue());
            tableView.setItems(ReclamationsNonTraitee);
        });
         // On failure only the overlay is hidden; the previous rows stay in the table and the
         // error is printed.
         task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
           task.getException().printStackTrace();
        });
        Thread th = new Thread(task);
        // Daemon threads do not keep the JVM alive, so a pending request does not block the
        // application from exiting.
        th.setDaemon(true);
        th.start();
        // The same table node is returned for every page index; the pager shows it while the task
        // fills it.
        return tableView;
    }
  /**
   * Search variant of CreatePageNonTraitee: same flow, but the request carries the search box text
   * as well as the page number.
   */
  private Node CreatePageNonTraiteeSearch(int pageindex) {
           stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
     // The term is read on the FX thread when the page is built, before the worker starts, so the
     // task never touches the text field itself.
     String searchTerm = Text_Recherche.getText();
        int pageAPI = pageindex + 1;
        Task<ObservableList<Reclamations>> task = new Task<ObservableList<Reclamations>>() {
            @Override
            protected ObservableList<Reclamations> call() throws Exception {
                ObservableList<Reclamations> tempList = FXCollections.observableArrayList();
                try {
                    // The term is URL-encoded as UTF-8 before being appended, so "mot clé" is sent
                    // as mot+cl%C3%A9 and spaces or accents cannot break the query string.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllReclamationsNonTraitees() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI);
                        if (objectTMP.has("meta")) {
                            int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                            Platform.runLater(() -> {

                                if (pagination.getPageCount() != totalPages) {
                                    pagination.setPageCount(totalPages);
                                    pagination.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                                }

                            });
                        }
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(Reclamations.fromJson(element.getJSONObject(i)));
                    }

                } catch (Exception ex) {
                    throw ex;
                }
                return tempList;
            }
        };
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            ReclamationsNonTraitee.setAll(task.getValue());
            tableView.setItems(ReclamationsNonTraitee);
        });
         // Unlike the plain loader, a failed search only hides the overlay and prints nothing.
         task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
           
        });
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return tableView;
    }
    
        /**
         * Sets the cell value factories of all three tables; the client and state columns compute
         * display text, and title and date are read from the model by property name.
         */
        private void initTable() {
        
              // A complaint without a client shows an empty cell instead of failing on the name
              // lookup.
              col_client.setCellValueFactory((param) -> {
            ModeleClient clientTMP = param.getValue().getClient();
            String nom = clientTMP != null ? clientTMP.getNom() : "";
            return new SimpleStringProperty(nom);
        });
        

            
            // Maps the numeric state to a label: 0 gives "En attente de traitement", 1 and any
            // value other than 0 or 2 give "En cours de traitement", and 2 gives "Traitée".
            col_etat.setCellValueFactory((param) -> {
            int etat = param.getValue().getTraite();
            String num ="En cours de traitement" ;
            
            if(etat==2){
                num="Traitée";
            }
             if(etat==1){
                num="En cours de traitement";
            }
              if(etat==0){
                num="En attente de traitement";
            }
           
            return new SimpleStringProperty(num);
        });

        // PropertyValueFactory looks up designationProperty() or getDesignation() on Reclamations
        // by reflection, so renaming that accessor empties the column without a compile error.
        col_titre.setCellValueFactory(new PropertyValueFactory<>("designation"));
        col_created_at.setCellValueFactory(new PropertyValueFactory<>("createdAt"));



        
        // Client column of the treated table, with the same empty-name rule for a missing client.
        col_client1.setCellValueFactory((param) -> {
            ModeleClient clientTMP = param.getValue().getClient();
            String nom = clientTMP != null ? clientTMP.getNom() : "";
            return new SimpleStringProperty(nom);
        });
        

            
            // State column of the treated table, using the same 0, 1 and 2 mapping as the first
            // table.
            col_etat1.setCellValueFactory((param) -> {
            int etat = param.getValue().getTraite();
            String num ="En cours de traitement" ;
            
            if(etat==2){
                num="Traitée";
            }
             if(etat==1){
                num="En cours de traitement";
            }
              if(etat==0){
                num="En attente de traitement";
            }
           
            return new SimpleStringProperty(num);
        });
        
       // Title and date of the treated table are read by property name, as in the first table.
       col_titre1.setCellValueFactory(new PropertyValueFactory<>("designation"));
        col_created_at1.setCellValueFactory(new PropertyValueFactory<>("createdAt"));


               // Client column of the in-progress table, with the same empty-name rule.
               col_client2.setCellValueFactory((param) -> {
            ModeleClient clientTMP = param.getValue().getClient();
            String nom = clientTMP != null ? clientTMP.getNom() : "";
            return new SimpleStringProperty(nom);
        });
        

            
            // State column of the in-progress table, using the same mapping as the other two.
            col_etat2.setCellValueFactory((param) -> {
            int etat = param.getValue().getTraite();
            String num ="En cours de traitement" ;
            
            if(etat==2){
                num="Traitée";
            }
             if(etat==1){
                num="En cours de traitement";
            }
              if(etat==0){
                num="En attente de traitement";
            }
           
            return new SimpleStringProperty(num);
        });
        
        // Title and date of the in-progress table are read by property name.
        col_titre2.setCellValueFactory(new PropertyValueFactory<>("designation"));
        col_created_at2.setCellValueFactory(new PropertyValueFactory<>("createdAt"));

    }

        
         /**
          * Installs the plain loader on the treated pager; it is called by the search box
          * listener, the add handler and the row icons.
          */
         @FXML
    private void GetDataTraitee() throws Exception {
        pagination1.setPageFactory(pageIndex -> CreatePageTraitee(pageIndex));
    }
    
    /**
     * Installs the search loader on the treated pager; further page turns keep searching until the
     * box is cleared.
     */
    @FXML
    private void GetDataTraiteeSearch() throws Exception {
        pagination1.setPageFactory(pageIndex -> CreatePageTraiteeSearch(pageIndex));
    }
    
    /**
     * Loads one page of treated complaints from the treated route and fills tableView1; it follows
     * the same steps and thread rules as CreatePageNonTraitee.
     */
    private Node CreatePageTraitee(int pageindex) {
           stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
     int pageAPI = pageindex + 1;
        Task<ObservableList<Reclamations>> task = new Task<ObservableList<Reclamations>>() {
            @Override
            protected ObservableList<Reclamations> call() throws Exception {
                ObservableList<Reclamations> tempList = FXCollections.observableArrayList();
                try {
                    // The page number is again index plus one, with no search parameter.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllReclamationsTraitees() + "?page=" + pageAPI);
                        if (objectTMP.has("meta")) {
                            int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                            Platform.runLater(() -> {

                                // Caps the indicators at 10 like the untreated pager, so last_page
                                // 3 shows 3 and last_page 40 shows 10.
                                if (pagination1.getPageCount() != totalPages) {
                                    pagination1.setPageCount(totalPages);
                                    pagination1.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                                }

                            });
                        }
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                       tempList.add(Reclamations.fromJson(element.getJSONObject(i)));
                    }

                } catch (Exception ex) {
                    throw ex;
                }
                return tempList;
            }
        };
        // On the FX thread the treated rows replace the previous page's rows.
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            ReclamationsTraitee.setAll(task.getValue());
            tableView1.setItems(ReclamationsTraitee);
        });
         task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
           task.getException().printStackTrace();
        });
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return tableView1;
    }
    
        /**
         * Search variant for the treated table; the term comes from Text_Recherche1 when each page
         * is built.
         */
        private Node CreatePageTraiteeSearch(int pageindex) {
          stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
     // Read before the worker starts; if the text is edited without pressing Enter, the next page
     // turn already uses the new text.
     String searchTerm = Text_Recherche1.getText();
        int pageAPI = pageindex + 1;
        Task<ObservableList<Reclamations>> task = new Task<ObservableList<Reclamations>>() {
            @Override
            protected ObservableList<Reclamations> call() throws Exception {
                ObservableList<Reclamations> tempList = FXCollections.observableArrayList();
                try {
                    // Same encoded query as the untreated search, sent to the treated route.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllReclamationsTraitees() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI);
                    
                        if (objectTMP.has("meta")) {
                            int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                            Platform.runLater(() -> {

                                if (pagination1.getPageCount() != totalPages) {
                                    pagination1.setPageCount(totalPages);
                                    pagination1.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                                }

                            });
                        }
JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                       tempList.add(Reclamations.fromJson(element.getJSONObject(i)));
                    }

                } catch (Exception ex) {
                    throw ex;
                }
                return tempList;
            }
        };
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            ReclamationsTraitee.setAll(task.getValue());
            tableView1.setItems(ReclamationsTraitee);
        });
         // A failed treated search only hides the overlay.
         task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return tableView1;
    }
    /**
     * Installs the search loader on the untreated pager; it is reached from the Enter handler when
     * the box has text.
     */
    @FXML
    private void GetDataNonTraiteeSearch() throws Exception {
        pagination.setPageFactory(pageIndex -> CreatePageNonTraiteeSearch(pageIndex));
    }
    
     /**
      * Gives each of the three search boxes two hooks: a text listener that goes back to the plain
      * list once the box is empty, and an Enter handler that either warns about an empty box or
      * switches to the search loader.
      */
     private void SearchMethode() throws Exception {
        // Fires on every edit but acts only when the text becomes empty, so deleting the last
        // character reloads the unfiltered pages.
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            if (Text_Recherche.getText().isEmpty()) {
                try {
                    GetDataNonTraitee();
                } catch (Exception ex) {
                    Logger.getLogger(ListeReclamationsController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

       
        // Only Enter triggers a search, so typing alone never queries the server.
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    // An empty box shows an information alert instead of a search; texts are set
                    // only for "fr" and "arb", so any other language gets an alert with default
                    // texts.
                    if (Text_Recherche.getText().isEmpty()) {
                        Alert alert = new Alert(AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher,veuillez entrer chaine de caractèredans le champ de recherche!");
                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تنويه");
                            alert.setHeaderText("تنويه :   ");
                            alert.setContentText("إذا كنت تريد البحث ، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }
                        // showAndWait blocks this handler until the alert is closed.
                        alert.showAndWait();
                    }
                    else{
                      
                          try {
                            // Switching the factory starts the search request for the page the
                            // pager is showing.
                            GetDataNonTraiteeSearch();
                        } catch (Exception ex) {
                            Logger.getLogger(ListeReclamationsController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        
                        }

                }
            }
        });
        
        
           // For the treated box, emptying the text restores the unfiltered treated pages.
           Text_Recherche1.textProperty().addListener((observable, oldValue, newValue) -> {
            if (Text_Recherche1.getText().isEmpty()) {
                try {
                    GetDataTraitee();
                } catch (Exception ex) {
                    Logger.getLogger(ListeReclamationsController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

    
        // Enter handler of the treated box, with the same empty-text alert as the other boxes.
        Text_Recherche1.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.ENTER) {
                if (Text_Recherche1.getText().isEmpty()) {
                    Alert alert = new Alert(AlertType.INFORMATION);
                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                        alert.setTitle("Avertissement");
                        alert.setHeaderText("Alerte :   ");
                        alert.setContentText("Si vous souaitez rechercher,veuillez entrer chaine de caractèredans le champ de recherche!");
                    }
                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                        alert.setTitle("تنويه");
                        alert.setHeaderText("تنويه :   ");
                        alert.setContentText("إذا كنت تريد البحث عن عملية ، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                    }
                    alert.showAndWait();
                }
                else{
                        try {
                            // Starts searching the treated route with the box's current text.
                            GetDataTraiteeSearch();
                        } catch (Exception ex) {
                            Logger.getLogger(ListeReclamationsController.class.getName()).log(Level.SEVERE, null, ex);
                        }

                }
            }
        });
        
        
        
           // For the in-progress box, emptying the text restores the unfiltered in-progress pages.
           Text_Recherche2.textProperty().addListener((observable, oldValue, newValue) -> {
            if (Text_Recherche2.getText().isEmpty()) {
                try {
                    GetDataEnCours();
                } catch (Exception ex) {
                    Logger.getLogger(ListeReclamationsController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

    
        // Enter handler of the in-progress box, with the same empty-text alert.
        Text_Recherche2.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    if (Text_Recherche2.getText().isEmpty()) {
                        Alert alert = new Alert(AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher,veuillez entrer chaine de caractèredans le champ de recherche!");
                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تنويه");
                            alert.setHeaderText("تنويه :   ");
                            alert.setContentText("إذا كنت تريد البحث ، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }
                        alert.showAndWait();
                    }
                    else{
                            try {
                            // Starts searching the in-progress route with the box's current text.
                            GetDataEnCoursSearch();
                        } catch (Exception ex) {
                            Logger.getLogger(ListeReclamationsController.class.getName()).log(Level.SEVERE, null, ex);
                        }

                        
                        }

                }
            }
        });
    }
     /**
      * Appends an icon column to the untreated table whose cells carry edit and delete icons
      * acting on the complaint of their row.
      */
     private void addButtonToTableNonTraitee() {
        // The header is created only for the language codes "fr" and "arb", and setCellFactory
        // further down needs it to be non-null.
        TableColumn<Reclamations, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn<>("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn<>("المزيد");

        }

        // The factory is called once per visible cell, and cells are recycled across rows, so the
        // icons are built once per cell and the row is looked up again at click time.
        Callback<TableColumn<Reclamations, Void>, TableCell<Reclamations, Void>> cellFactory = new Callback<TableColumn<Reclamations, Void>, TableCell<Reclamations, Void>>() {
            @Override
            public TableCell<Reclamations, Void> call(final TableColumn<Reclamations, Void> param) {
                final TableCell<Reclamations, Void> cell = new TableCell<Reclamations, Void>() {

                    // Tooltip texts are fixed French strings whatever the language.
                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    // The container that holds both icons; it becomes the cell's graphic for
                    // non-empty rows.
                    HBox ele = new HBox();
                    {
                       

                        // Edit icon, drawn in green at size 20, opens the edit window for the row.
                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setFill(Color.valueOf("#148800"));
                        update.setCursor(Cursor.HAND);
                        update.setSize("20");

                        // Delete icon, drawn in red, asks for confirmation before calling the
                        // delete route.
                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setFill(Color.valueOf("#C02626"));
                        delete.setCursor(Cursor.HAND);
                        delete.setSize("20");

                     
                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);

                        ele.getChildren().add(update);
                        ele.getChildren().add(delete);
                     
                        // Icons sit 10 pixels apart and centred in the cell.
                        ele.setSpacing(10);
                        ele.setAlignment(Pos.CENTER);

                        
                        // Deletes the row's complaint after confirmation, shows the server's
                        // reply, and reloads the untreated pages.
                        delete.setOnMouseClicked((event) -> {
                            Parent newRoot = null;
                            // getIndex is the row this recycled cell shows at click time, used to
                            // index the table's current items.
                            Reclamations element = getTableView().getItems().get(getIndex());

                            Alert alert = new Alert(AlertType.CONFIRMATION);
                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Alerte :   ");
                                alert.setContentText("Êtes-vous sûr de vouloir supprimer cette réclamation\u00a0?!");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                alert.setTitle("تحذير");
                                alert.setHeaderText("تحذير :   ");
                                alert.setContentText("هل انت متاكد تريد حذف هذه الشكوى !");
                            }
                            alert.showAndWait();
                            // Only a button whose text is exactly "OK" proceeds; any other choice
                            // skips the request but still refreshes the table.
                            if (alert.getResult().getText().equals("OK")) {
                                try {
                                           // The delete route is printed to standard output before
                                           // the request is sent.
                                           System.out.println("route supp reclamation :"+ ExternalRoute.getRouteDeleteReclamation(element.getId()));
                                    // The request runs on the FX thread, so the window does not
                                    // respond until the server replies.
                                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteReclamation(element.getId()));
                                    Alert Message = new Alert(AlertType.INFORMATION);
                                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                                        Message.setTitle("Information");
                                        Message.setHeaderText("Suppression :   ");
                                    }
                                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                                        Message.setTitle("معلومة");
                                        Message.setHeaderText("حذف :   ");
                                    }

                                    // The server's reply string is shown unchanged as the alert
                                    // body.
                                    Message.setContentText(result);
                                    Message.showAndWait();
                                      
                               
                                    // Reinstalling the factory refetches the current page so the
                                    // deleted row disappears.
                                    GetDataNonTraitee();
                                } catch (Exception ex) {
                                    // Any failure from the request or the reload is only printed,
                                    // and no alert is shown.
                                    System.out.println("err supp " + ex);
                                }
                            }
                            // Redraws the cells of tableView after the handler runs.
                            tableView.refresh();
                        });

                         // Opens the edit window for the row's complaint, then reloads the
                         // untreated pages.
                         update.setOnMouseClicked((event) -> {

                            Reclamations element = getTableView().getItems().get(getIndex());
                            try {
                                // Modifier loads a new detail window bound to this complaint
                                // through initForUpdate.
                                Modifier(element);
                               
                                
                                try {
                                
                                    // The reload runs as soon as Modifier returns, and its errors
                                    // are dropped.
                                    GetDataNonTraitee();
                                } catch (Exception ex) {

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            tableView.refresh();
                        });

                    }

                    // Empty rows get no graphic, so icons appear only next to real complaints.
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

        // Every cell of the column uses the factory above, so each one builds its own icon pair.
        colBtn.setCellFactory(cellFactory);

        // The column is added after the ones from the FXML, making it the last column.
        tableView.getColumns().add(colBtn);

    }
    
    /**
     * Same icon column as for the untreated table, but edits and deletes reload the treated pages
     * on tableView1.
     */
    private void addButtonToTableTraite() {
        TableColumn<Reclamations, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn<>("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn<>("المزيد");

        }

        Callback<TableColumn<Reclamations, Void>, TableCell<Reclamations, Void>> cellFactory = new Callback<TableColumn<Reclamations, Void>, TableCell<Reclamations, Void>>() {
            @Override
            public TableCell<Reclamations, Void> call(final TableColumn<Reclamations, Void> param) {
                final TableCell<Reclamations, Void> cell = new TableCell<Reclamations, Void>() {

                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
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

                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);

                        ele.getChildren().add(update);
                        ele.getChildren().add(delete);
                    
                        ele.setSpacing(10);
                        ele.setAlignment(Pos.CENTER);

                        // Confirms, calls the delete route, shows the reply, and reloads the
                        // treated table.
                        delete.setOnMouseClicked((event) -> {

                            Reclamations element = getTableView().getItems().get(getIndex());

                            Alert alert = new Alert(AlertType.CONFIRMATION);
                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Alerte :   ");
                                alert.setContentText("Êtes-vous sûr de vouloir supprimer cette réclamation\u00a0?!");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                alert.setTitle("تحذير");
                                alert.setHeaderText("تحذير :   ");
                                alert.setContentText("هل انت متاكد تريد حذف هذه الشكوى !");
                            }
                            alert.showAndWait();
                            // Only a button whose text is "OK" sends the delete request.
                            if (alert.getResult().getText().equals("OK")) {
                                try {
                                           System.out.println("route supp reclamation :"+ ExternalRoute.getRouteDeleteReclamation(element.getId()));
                                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteReclamation(element.getId()));
                                    Alert Message = new Alert(AlertType.INFORMATION);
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
                                   
                                    // Refetches the current treated page after the delete.
                                    GetDataTraitee();
                                } catch (Exception ex) {
                                    System.out.println("err supp " + ex);
                                }
                            }
                            // Redraws the cells of tableView once the handler ends.
                            tableView.refresh();
                        });

                        // Opens the edit window for this treated complaint, then reloads the
                        // treated pages.
                        update.setOnMouseClicked((event) -> {

                            Reclamations element = getTableView().getItems().get(getIndex());
                      
                            try {
                                Modifier(element);
                              
                                try {
                              
                                    // The treated reload runs right after the window call returns;
                                    // errors are dropped.
                                    GetDataTraitee();
                                } catch (Exception ex) {

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Redraws the treated table's cells.
                            tableView1.refresh();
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

        // Appended as the last column of the treated table.
        tableView1.getColumns().add(colBtn);

    }
    
     /**
      * Loads a new copy of the detail FXML on each call and passes the window and the complaint to
      * its controller through initForUpdate before opening it.
      */
     private void Modifier(Reclamations reclamation) throws Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Reclamations/DetailsReclamation.fxml"));
        Parent root = fxmlLoader.load();
        DetailsReclamationController controller = fxmlLoader.getController();
        // The window wrapper is handed to the controller before opening, so the controller already
        // has it when the window is shown.
        controller.initForUpdate(windowsTMP, reclamation);
        windowsTMP.OpenWithParametrs(root, "Update reclamation", false);

    }
    
    
    
    
         /**
          * Switches the column headers, add and export buttons, and search prompts of all three
          * tables to Arabic texts.
          */
         private void VersionArb() {

        col_titre.setText("موضوع الشكوى");
        col_client.setText("إسم الزبون");
        col_created_at.setText("تاريخ الشكوى");
        col_etat.setText("الحالة");
        bnt_add1.setText("إضافة شكوى");
        exporter1.setText("حفظ");
        bnt_add.setText("إضافة شكوى");
        exporter.setText("حفظ");
        Text_Recherche.setPromptText("اكتب للبحث ");
        // The search boxes are right-aligned to suit right-to-left text.
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        Text_Recherche1.setPromptText("اكتب للبحث ");
        Text_Recherche1.setAlignment(Pos.TOP_RIGHT);
        
               bnt_add2.setText("إضافة شكوى");
        exporter2.setText("حفظ");
        Text_Recherche2.setPromptText("اكتب للبحث ");
        Text_Recherche2.setAlignment(Pos.TOP_RIGHT);

        col_titre1.setText("موضوع الشكوى");
        col_client1.setText("إسم الزبون");
        col_created_at1.setText("تاريخ الشكوى");
        col_etat1.setText("الحالة");
        
         col_titre2.setText("موضوع الشكوى");
        col_client2.setText("إسم الزبون");
        col_created_at2.setText("تاريخ الشكوى");
        col_etat2.setText("الحالة");
        
        

    }

    /**
     * Installs the plain loader on the in-progress pager; it is called by the search box listener
     * and the row icons.
     */
    @FXML
    private void GetDataEnCours() throws Exception {
        pagination2.setPageFactory(pageIndex -> CreatePageEnCours(pageIndex));
    }

    /**
     * Installs the search loader on the in-progress pager; it stays in place until the box is
     * cleared.
     */
    @FXML
    private void GetDataEnCoursSearch() throws Exception {
        pagination2.setPageFactory(pageIndex -> CreatePageEnCoursSearch(pageIndex));
    }

    /**
     * Loads one page of in-progress complaints into tableView2, using the same overlay, worker
     * thread and success or failure handlers as the other loaders.
     */
    private Node CreatePageEnCours(int pageindex) {
           stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
     int pageAPI = pageindex + 1;
        Task<ObservableList<Reclamations>> task = new Task<ObservableList<Reclamations>>() {
            @Override
            protected ObservableList<Reclamations> call() throws Exception {
                ObservableList<Reclamations> tempList = FXCollections.observableArrayList();
                try {
                    // Plain request to the in-progress route with the 1-based page number.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllReclamationsEnCours() + "?page=" + pageAPI);
                    
                        if (objectTMP.has("meta")) {
                            int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                            Platform.runLater(() -> {

                                // Here the indicator count is set to last_page without a cap, so
                                // last_page 25 gives 25 indicators where the other pagers show 10.
                                if (pagination2.getPageCount() != totalPages) {
                                    pagination2.setPageCount(totalPages);
                                    pagination2.setMaxPageIndicatorCount(totalPages);
                                }

                            });
                        }

                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                         tempList.add(Reclamations.fromJson(element.getJSONObject(i)));
                    }

                } catch (Exception ex) {
                    throw ex;
                }
                return tempList;
            }
        };
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            // Replaces the in-progress rows on the FX thread.
            ReclamationsEnCours.setAll(task.getValue());
            tableView2.setItems(ReclamationsEnCours);
        });
         task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
              // A failed plain load prints its stack trace.
              task.getException().printStackTrace();
        });
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return tableView2;
    }

    /**
     * Search variant for the in-progress table, built from Text_Recherche2 at page build time.
     */
    private Node CreatePageEnCoursSearch(int pageindex) {
             stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
     String searchTerm = Text_Recherche2.getText();
        int pageAPI = pageindex + 1;
        Task<ObservableList<Reclamations>> task = new Task<ObservableList<Reclamations>>() {
            @Override
            protected ObservableList<Reclamations> call() throws Exception {
                ObservableList<Reclamations> tempList = FXCollections.observableArrayList();
                try {
                    // The encoded term and the page number are both sent to the in-progress route.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllReclamationsEnCours() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI);
                    
                        if (objectTMP.has("meta")) {
                            int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                            Platform.runLater(() -> {

                                if (pagination2.getPageCount() != totalPages) {
                                    pagination2.setPageCount(totalPages);
                                    // Also uncapped: the indicator count equals last_page.
                                    pagination2.setMaxPageIndicatorCount(totalPages);
                                }

                            });
                        }

                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                         tempList.add(Reclamations.fromJson(element.getJSONObject(i)));
                    }

                } catch (Exception ex) {
                    throw ex;
                }
                return tempList;
            }
        };
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            ReclamationsEnCours.setAll(task.getValue());
            tableView2.setItems(ReclamationsEnCours);
        });
         // A failed in-progress search only hides the overlay.
         task.setOnFailed(event -> {
                   stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return tableView2;

    }
      /**
       * Icon column for the in-progress table; its delete and edit actions reload the in-progress
       * pages through GetDataEnCours.
       */
      private void addButtonToTableEnCours() {
        TableColumn<Reclamations, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn<>("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn<>("المزيد");

        }

        Callback<TableColumn<Reclamations, Void>, TableCell<Reclamations, Void>> cellFactory = new Callback<TableColumn<Reclamations, Void>, TableCell<Reclamations, Void>>() {
            @Override
            public TableCell<Reclamations, Void> call(final TableColumn<Reclamations, Void> param) {
                final TableCell<Reclamations, Void> cell = new TableCell<Reclamations, Void>() {

                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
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

                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);

                        ele.getChildren().add(update);
                        ele.getChildren().add(delete);
                    
                        ele.setSpacing(10);
                        ele.setAlignment(Pos.CENTER);

                        // Deletes after confirmation, shows the reply, and reloads the in-progress
                        // pages.
                        delete.setOnMouseClicked((event) -> {
                            Parent newRoot = null;
                            Reclamations element = getTableView().getItems().get(getIndex());

                            Alert alert = new Alert(AlertType.CONFIRMATION);
                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Alerte :   ");
                                alert.setContentText("Êtes-vous sûr de vouloir supprimer cette réclamation\u00a0?!");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                alert.setTitle("تحذير");
                                alert.setHeaderText("تحذير :   ");
                                alert.setContentText("هل انت متاكد تريد حذف هذه الشكوى !");
                            }
                            alert.showAndWait();
                            // Proceeds only when the chosen button's text is "OK".
                            if (alert.getResult().getText().equals("OK")) {
                                try {
                                           System.out.println("route supp reclamation :"+ ExternalRoute.getRouteDeleteReclamation(element.getId()));
                                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteReclamation(element.getId()));
                                    Alert Message = new Alert(AlertType.INFORMATION);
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
                              
                                    // Refetches the current in-progress page so the removed
                                    // complaint disappears.
                                    GetDataEnCours();
                                } catch (Exception ex) {
                                    System.out.println("err supp " + ex);
                                }
                            }
                            tableView2.refresh();
                        });

                         // Opens the edit window for this in-progress complaint, then reloads its
                         // pages.
                         update.setOnMouseClicked((event) -> {

                            Reclamations element = getTableView().getItems().get(getIndex());
                            try {
                                Modifier(element);
                              
                                
                                try {
                                
                                    // The in-progress reload runs right after Modifier returns;
                                    // errors are dropped.
                                    GetDataEnCours();
                                } catch (Exception ex) {

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Redraws the cells of tableView after the edit.
                            tableView.refresh();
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

        // Appended as the last column of the in-progress table.
        tableView2.getColumns().add(colBtn);

    }
      
        
     
}
