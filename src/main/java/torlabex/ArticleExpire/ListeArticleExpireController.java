/*
 * Drives a two-tab screen of expired stock copies: the first tab pages through copies not yet
 * destocked, the second through copies already destocked, and each tab has its own search field,
 * table, Pagination control and spreadsheet export. Each Pagination gets a page factory that
 * starts a background Task to fetch one 1-based page from the server. The Task reads
 * meta.last_page to size the pager on the FX thread and, on success, swaps the parsed rows into a
 * static list that the table shows. Pressing Enter in a search field reinstalls the factory with a
 * search query, and clearing the field reinstalls the plain listing. Row icons open a details
 * window or, on the first tab, a destocking window after which the listing is reloaded, and all
 * labels follow the logged-in user's language, fr or arb.
 */
package torlabex.ArticleExpire;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTabPane;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.TorlaBex;
import torlabex.DetailsExemplaire.DetailsExemplaireController;
import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ExemplaireModel;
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

import javafx.application.Platform;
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
import javafx.scene.Scene;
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
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FXML Controller class
 *
 */
public class ListeArticleExpireController implements Initializable {

    /**
     * Static, so every instance of this controller shares it. Each successful first-tab load
     * replaces its contents with setAll, and the table keeps showing this same list object.
     */
    private static ObservableList<ExemplaireModel> ExemplaireNonDestocke = FXCollections.observableArrayList();
    /**
     * Second-tab counterpart of the list above; only CreatePage1 and CreatePage1Search fill it,
     * and each copy comes from the nested exemplaire object of a server entry.
     */
    private static ObservableList<ExemplaireModel> ExemplaireDestocke = FXCollections.observableArrayList();
  
    
    /**
     * Holds the modal stage opened by Supprimer. It is static and replaced on each call.
     */
    protected static Stage AjouterStage;
    @FXML
    private AnchorPane panel;
    @FXML
    private TextField Text_Recherche;
    @FXML
    private TableView<ExemplaireModel> ArticlesExpire;
    @FXML
    private TableColumn<ExemplaireModel, String> designation;
    @FXML
    private TableColumn<ExemplaireModel, String> QteActuel;
    @FXML
    private TableColumn<ExemplaireModel, String> dateExp;
    @FXML
    private TableColumn<ExemplaireModel, String> col_user;
    @FXML
    private TextField Text_Recherche1;
    @FXML
    private TableView<ExemplaireModel> ArticlesExpire1;
    @FXML
    private TableColumn<ExemplaireModel, String> designation1;
    @FXML
    private TableColumn<ExemplaireModel, String> QteActuel1;
    @FXML
    private TableColumn<ExemplaireModel, String> dateExp1;
    @FXML
    private TableColumn<ExemplaireModel, String> col_user1;
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private VBox vBoxAttendre;
    @FXML
    private Pagination pagination;
    protected static int total = 0;
    protected int per_page = 1;
    @FXML
    private Pagination pagination1;
    protected static int total1 = 0;
    protected int per_page1 = 1;
    @FXML
    private JFXTabPane JFXTabPaneExemplaire;
    private Stage save;
    @FXML
    private JFXButton exporter;
    @FXML
    private JFXButton exporter1;
  

    /**
     * Initializes the controller class.
     *
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
        // The two language checks are independent. A language other than fr or arb leaves the
        // texts defined in the FXML untouched.
        if(FXMLLoginController.user.getLangage().equals("fr")) 
        this.VersionFR();
        if(FXMLLoginController.user.getLangage().equals("arb"))
        this.VersionArb();
        // Column bindings are set before any load starts, so rows delivered by a page factory
        // render as soon as they arrive.
        this.setCellTable();
        try {
            // This starts the first-tab load only when that tab is selected. A failure here is
            // printed, and initialization still goes on to add the action columns and search
            // handlers.
            this.GetDataNonDestocke();
        } catch (Exception ex) {
            System.out.println("expt exemplaire expire :" + ex);
        }
        // The call order fixes the column order: the first table gets the destock column and then
        // the details column, so the details column ends up last. The export loops rely on that by
        // skipping the last column.
        this.addButtonToTable();
        this.addButtonDetailsToTable2();
        this.addButtonDetailsToTable();
        this.SearchMethode();
       
    }

    /**
     * Loads the product-type deletion view from another package into an application-modal,
     * non-resizable window. showAndWait blocks this handler until that window closes.
     */
    @FXML
    private void Supprimer(ActionEvent ev) throws IOException {
        Parent newRoot = FXMLLoader.load(getClass().getResource("/torlabex/TypeProduits/SupprimerFXML.fxml"));
        Scene newScene = new Scene(newRoot);
        AjouterStage = new Stage();
        AjouterStage.setTitle("Supprimer type de produit");
        AjouterStage.setScene(newScene);
        AjouterStage.initModality(Modality.APPLICATION_MODAL);
        AjouterStage.setResizable(false);
        AjouterStage.showAndWait();
    }

    /**
     * PropertyValueFactory looks up the named property or getter on ExemplaireModel. Both tables
     * show the same four fields, and the column named col_user shows the reference field.
     */
    private void setCellTable() {
        designation.setCellValueFactory(new PropertyValueFactory("designation"));
        QteActuel.setCellValueFactory(new PropertyValueFactory("QuantiteActuelleTotale"));
        dateExp.setCellValueFactory(new PropertyValueFactory("dateExpiration"));
        col_user.setCellValueFactory(new PropertyValueFactory("reference"));

        designation1.setCellValueFactory(new PropertyValueFactory("designation"));
        QteActuel1.setCellValueFactory(new PropertyValueFactory("QuantiteActuelleTotale"));
        dateExp1.setCellValueFactory(new PropertyValueFactory("dateExpiration"));
        col_user1.setCellValueFactory(new PropertyValueFactory("reference"));
    }
  
    /**
     * Replacing the first pager's factory makes it rebuild its current page through
     * CreatePageSearch, so the filtered fetch starts here. Unlike GetDataNonDestocke, it does not
     * check which tab is selected.
     */
    private void GetDataSearch() throws JSONException, Exception {

        pagination.setPageFactory((pageIndex) -> {
            return this.CreatePageSearch(pageIndex);
        });
    }

    /**
     * Wires both search fields the same way. Clearing a field restores the unfiltered listing of
     * its tab, and Enter runs a server-side search, or shows a notice when the field is empty.
     */
    private void SearchMethode() {

        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            // The listener fires on every edit, but only a change to empty text triggers a reload.
            // Typing alone never searches; the search waits for Enter.
            if (newValue.isEmpty() || newValue == null) {
                try {

                    // Any error from reloading is ignored here, and the table keeps what it
                    // showed.
                    this.GetDataNonDestocke();

                } catch (Exception ex) {

                }
            }
        });
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                // Only Enter acts; every other key just edits the text.
                if (e.getCode() == KeyCode.ENTER) {
                    if (Text_Recherche.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        // The notice texts are set only for fr and arb. For any other language the
                        // alert keeps its default texts.
                        if(FXMLLoginController.user.getLangage().equals("fr")) {
                        alert.setTitle("Avertissement");
                        alert.setHeaderText("Alerte :   ");
                        alert.setContentText("Si vous souaitez rechercher ,veuillez entrer chaine de caractèredans le champ de recherche!");
                        }
                         if(FXMLLoginController.user.getLangage().equals("arb")){
                              alert.setTitle("تنويه");
                        alert.setHeaderText("تنويه :   ");
                        alert.setContentText("إذا كنت تريد البحث، يرجى إدخال سلسلة الأحرف في حقل البحث!");  
                         }
                        
                        alert.showAndWait();
                        // Returning keeps the current listing and pager as they are.
                        return;
                    }
                    try {
                        // The term itself is not passed. CreatePageSearch reads the field text
                        // each time a page is built, so later page changes use whatever the field
                        // then holds.
                        GetDataSearch();
                    } catch (Exception ex) {

                    }

                }
            }
        });

        // Same reset as for the first field, but GetDataDestocke reloads only while the second tab
        // is selected.
        Text_Recherche1.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.isEmpty() || newValue == null) {
                try {

                    this.GetDataDestocke();

                } catch (Exception ex) {

                }
            }
        });
        Text_Recherche1.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    if (Text_Recherche1.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                         if(FXMLLoginController.user.getLangage().equals("fr")) {
                        alert.setTitle("Avertissement");
                        alert.setHeaderText("Alerte :   ");
                        alert.setContentText("Si vous souaitez rechercher ,veuillez entrer chaine de caractèredans le champ de recherche!");
                         }
                         if(FXMLLoginController.user.getLangage().equals("arb")){
                              alert.setTitle("تنويه");
                        alert.setHeaderText("تنويه :   ");
                        alert.setContentText("إذا كنت تريد البحث، يرجى إدخال سلسلة الأحرف في حقل البحث!");  
                         }
                        alert.showAndWait();
                        return;
                    }
                    try {
                        // Unlike the first field, search errors here are printed.
                        GetDataDestockeSearch();
                    } catch (Exception ex) {
                        System.out.println("err serach ex" + ex);
                    }

                }
            }
        });
    }

    /**
     * Builds one page of the first tab. It shows the dimming and progress overlays, fetches the
     * page on a worker thread and at once returns the table node itself, so every page of the
     * pager is the same table and only its items change when the fetch completes.
     */
    private Node CreatePage(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // Pagination indexes start at 0 but server pages start at 1, so index 0 requests page=1
        // and index 4 requests page=5.
        int pageAPI = pageindex + 1;
        Task<ObservableList<ExemplaireModel>> task = new Task<ObservableList<ExemplaireModel>>() {
            @Override
            protected ObservableList<ExemplaireModel> call() throws Exception {
                ObservableList<ExemplaireModel> tempList = FXCollections.observableArrayList();
                try {
                    // The response is read as a JSON object holding a data array and, when
                    // present, a meta object whose last_page gives the page total.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllExemplaireExpireNonDestocke() + "?page=" + pageAPI);
                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP
                                .getJSONObject("meta").getInt("last_page");

                        // call() runs off the FX thread, so pager changes are posted to it with
                        // runLater. They apply only when the count differs: with last_page 7 and a
                        // pager showing 1 page, both the page count and the indicator count become
                        // 7, and a second load that also reports 7 changes nothing.
                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }
                    JSONArray element = objectTMP.getJSONArray("data");

                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(ExemplaireModel.fromJson(element.getJSONObject(i), null));
                    }

                } catch (Exception ex) {
                    // Every exception, including a missing data array, is only printed, and the
                    // rows parsed so far are returned. The task still succeeds, so the table is
                    // filled with those rows, possibly none.
                    System.out.println("err create page :" + ex);
                }
                return tempList;
            }
        };
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            // setAll keeps the list object the table is bound to and replaces its rows in one
            // change, so no new list is ever handed to the table.
            ExemplaireNonDestocke.setAll(task.getValue());
            ArticlesExpire.setItems(ExemplaireNonDestocke);
            // Applied again after each load; the helper waits for the table skin when the header
            // does not exist yet.
            updateTableHeaderBinding(ArticlesExpire);
        });
        // Only throwables that are not Exceptions, such as Errors, reach this handler, since the
        // block above catches every Exception.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });
        // A daemon thread does not keep the JVM running at exit while a request is pending.
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return this.ArticlesExpire;
    }

    /**
     * Same flow as CreatePage, with the search term added to the query. Fetch or parse errors are
     * rethrown here, so the task fails and the table keeps its previous rows.
     */
    private Node CreatePageSearch(int pageindex) {

        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);

        // The term is read on the FX thread before the task starts, because the worker must not
        // touch the TextField.
        final String searchTerm = Text_Recherche.getText();
        int pageAPI = pageindex + 1;
        Task<ObservableList<ExemplaireModel>> task = new Task<ObservableList<ExemplaireModel>>() {
            @Override
            protected ObservableList<ExemplaireModel> call() throws Exception {
                ObservableList<ExemplaireModel> tempList = FXCollections.observableArrayList();
                try {
                    // URLEncoder turns the term into query-safe text: "lait 1L" becomes lait+1L,
                    // and an ampersand is escaped, so it cannot split the query string.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllExemplaireExpireNonDestocke() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI);
                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP
                                .getJSONObject("meta").getInt("last_page");
                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }
                    JSONArray element = objectTMP.getJSONArray("data");

                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(ExemplaireModel.fromJson(element.getJSONObject(i), null));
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
            ExemplaireNonDestocke.setAll(task.getValue());
            ArticlesExpire.setItems(ExemplaireNonDestocke);
            updateTableHeaderBinding(ArticlesExpire);
        }
        );
        // On failure nothing is printed; only the overlays are hidden.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        }
        );
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return this.ArticlesExpire;
    }

    /**
     * Finds the table's column header background and hands its height property to
     * TorlaBex.bindRowHeight. lookup returns null until the skin has built the header.
     */
    private void updateTableHeaderBinding(TableView<ExemplaireModel> table) {
        // Find the column header container
        Node header = table.lookup(".column-header-background");
        if (header == null) {
            // If the header is not found yet, wait until the skin is loaded.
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

    @FXML
    private void GetDataDestocke() throws JSONException, Exception {
        if (JFXTabPaneExemplaire.getTabs().get(1).isSelected()) {

            pagination1.setPageFactory((pageIndex) -> {
                return this.CreatePage1(pageIndex);
            });
        }
    }

    /**
     * Page builder for the second tab, with the same 1-based page mapping as CreatePage. Fetch and
     * parse errors are rethrown, so the task fails, the overlays are hidden and the table keeps
     * its previous rows.
     */
    private Node CreatePage1(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        int pageAPI = pageindex + 1;
        Task<ObservableList<ExemplaireModel>> task = new Task<ObservableList<ExemplaireModel>>() {
            @Override
            protected ObservableList<ExemplaireModel> call() throws Exception {
                ObservableList<ExemplaireModel> tempList = FXCollections.observableArrayList();
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllExemplaireExpireDestocke() + "?page=" + pageAPI);
                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP
                                .getJSONObject("meta").getInt("last_page");
                        Platform.runLater(() -> {
                            if (pagination1.getPageCount() != totalPages) {
                                pagination1.setPageCount(totalPages);
                                pagination1.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }
                    JSONArray element = objectTMP.getJSONArray("data");

                    for (int i = 0; i < element.length(); i++) {
                        // Each entry of the destocked listing holds the copy under an exemplaire
                        // key. The first-tab listing entries are the copies themselves.
                        tempList.add(ExemplaireModel.fromJson(element
                                .getJSONObject(i).getJSONObject("exemplaire"), null));
                    }

                } catch (Exception ex) {
                    // Rethrowing hands the error to the task, so the onFailed handler runs and
                    // prints its stack trace.
                    throw ex;
                }
                return tempList;
            }
        };
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            ExemplaireDestocke.setAll(task.getValue());
            ArticlesExpire1.setItems(ExemplaireDestocke);
            updateTableHeaderBinding(ArticlesExpire1);
        });
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return this.ArticlesExpire1;
    }

    /**
     * Search version of CreatePage1. Errors are rethrown, and its onFailed handler only hides the
     * overlays.
     */
    private Node CreatePage1Search(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        final String searchTerm = Text_Recherche1.getText();
        int pageAPI = pageindex + 1;
        Task<ObservableList<ExemplaireModel>> task = new Task<ObservableList<ExemplaireModel>>() {
            @Override
            protected ObservableList<ExemplaireModel> call() throws Exception {
                ObservableList<ExemplaireModel> tempList = FXCollections.observableArrayList();
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllExemplaireExpireDestocke() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI);
                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP
                                .getJSONObject("meta").getInt("last_page");
                        Platform.runLater(() -> {
                            if (pagination1.getPageCount() != totalPages) {
                                pagination1.setPageCount(totalPages);
                                pagination1.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }

                    JSONArray element = objectTMP.getJSONArray("data");

                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(ExemplaireModel.fromJson(element
                                .getJSONObject(i).getJSONObject("exemplaire"), null));
                    }

                } catch (Exception ex) {
                    // Rethrown errors fail the task silently, since the onFailed handler below
                    // prints nothing.
                    throw ex;
                }
                return tempList;
            }
        };
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            ExemplaireDestocke.setAll(task.getValue());
            ArticlesExpire1.setItems(ExemplaireDestocke);
            updateTableHeaderBinding(ArticlesExpire1);

        }
        );
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        }
        );
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return this.ArticlesExpire1;
    }

    /**
     * Adds the destocking column to the first table only. Its header text is fixed and not
     * translated.
     */
    private void addButtonToTable() {
        TableColumn<ExemplaireModel, Void> colBtn = new TableColumn<>("Déstockage");
        Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>> cellFactory = new Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>>() {
            @Override
            public TableCell<ExemplaireModel, Void> call(final TableColumn<ExemplaireModel, Void> param) {
                // call() runs once per cell the table creates, so each cell gets its own tooltip,
                // icon and box, all built once in the cell initializer below.
                Tooltip label_Details = new Tooltip("déstocker quantite d'achat");
                HBox ele = new HBox();
                final TableCell<ExemplaireModel, Void> cell = new TableCell<ExemplaireModel, Void>() {

                    {
                        FontAwesomeIconView Detail_icon = new FontAwesomeIconView();
                        Tooltip.install(Detail_icon, label_Details);
                        Detail_icon.setGlyphName("TRASH");
                        Detail_icon.setFill(Color.DARKRED);
                        Detail_icon.setCursor(Cursor.HAND);
                        Detail_icon.setSize("20");
                        ele.setAlignment(Pos.CENTER);
                        ele.getChildren().add(Detail_icon);
                        Detail_icon.setOnMouseClicked((MouseEvent event) -> {
                            // getIndex gives the row the cell shows at click time. Cells are
                            // reused while scrolling, so the item is looked up then rather than
                            // stored when the cell is built.
                            ExemplaireModel exemplaire = getTableView().getItems().get(getIndex());
                            try {
                                Destocke(exemplaire);
                            } catch (Exception ex) {
                                System.out.println("err aff details exemplaire " + ex);
                            }
                        });
                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty rows below the data show no icon.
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

        this.ArticlesExpire.getColumns().add(colBtn);
    }

    /**
     * Installs the first-tab page factory, which makes the pager rebuild its current page through
     * CreatePage. It does nothing when the first tab is not selected, which is also why initialize
     * loads nothing while another tab is active.
     */
    @FXML
    private void GetDataNonDestocke() throws JSONException, Exception {
        if (JFXTabPaneExemplaire.getTabs().get(0).isSelected()) {

            pagination.setPageFactory((pageIndex) -> {
                return this.CreatePage(pageIndex);
            });
        }

    }

    /**
     * Loads the destocking view and hands the new window and the chosen copy to its controller
     * before opening it, then reloads the first tab.
     */
    private void Destocke(ExemplaireModel exemplaire) throws Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/ArticleExpire/DestockageExemplaireExpire.fxml"));
        Parent root = fxmlLoader.load();
        DestockageExemplaireExpireController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, exemplaire);
        windowsTMP.OpenWithParametrs(root, "Destocker exemplaire", false);
        // Runs once OpenWithParametrs returns and fetches the current page again from the server.
        this.GetDataNonDestocke();
    }

    /**
     * Like GetDataSearch, but for the second pager, and it does not check the selected tab either.
     */
    private void GetDataDestockeSearch() throws JSONException, Exception {

        pagination1.setPageFactory((pageIndex) -> {
            return this.CreatePage1Search(pageIndex);
        });
    }

    /**
     * Sets the French texts for the tab titles, the column headers of both tables and both search
     * prompts. The export button texts stay as the FXML defines them.
     */
    @FXML
    public void VersionFR() {

    
            JFXTabPaneExemplaire.getTabs().get(0).setText("Exemplaires expirés non destockés");
             JFXTabPaneExemplaire.getTabs().get(1).setText("Exemplaires expirés destockés");
            col_user.setText("Référence");
            designation.setText("Désignation");
            QteActuel.setText("QtActuel");
            dateExp.setText("DateExpiration");
            col_user1.setText("Référence");
            designation1.setText("Désignation");
            QteActuel1.setText("QtActuel");
            dateExp1.setText("DateExpiration");
            Text_Recherche.setPromptText("tapez pour chercher ");
             
            // Left alignment suits left-to-right text; VersionArb uses right alignment.
            Text_Recherche.setAlignment(Pos.TOP_LEFT);
             Text_Recherche1.setPromptText("tapez pour chercher ");
             
            Text_Recherche1.setAlignment(Pos.TOP_LEFT);
         
         
      
      
    }

    /**
     * Arabic counterpart of VersionFR. It also aligns both search fields to the right and relabels
     * both export buttons.
     */
    @FXML
    public void VersionArb() {
        JFXTabPaneExemplaire.getTabs().get(0).setText("المنتجات منتهية الصلاحية الغير مفرغة");
             JFXTabPaneExemplaire.getTabs().get(1).setText("المنتجات منتهية الصلاحية المفرغة");
            col_user.setText("المرجع");
            designation.setText("اسم المنتج");
            QteActuel.setText("الكمية الحالية");
            dateExp.setText("تاريخ انتهاء الصلاحية");
            col_user1.setText("المرجع");
            designation1.setText("اسم المنتج");
            QteActuel1.setText("الكمية الحالية");
            dateExp1.setText("تاريخ انتهاء الصلاحية");
            Text_Recherche.setPromptText("اكتب للبحث ");
             
            Text_Recherche.setAlignment(Pos.TOP_RIGHT);
             Text_Recherche1.setPromptText("اكتب للبحث ");
             
            Text_Recherche1.setAlignment(Pos.TOP_RIGHT);
              exporter.setText("حفظ بصيغة ايكسل");
              exporter1.setText("حفظ بصيغة ايكسل");
 
       
    }
     
  

    /**
     * Opens a save dialog that starts in the last used folder. It returns the chosen file, or null
     * when the user cancels.
     */
    public File   save () {
      
      
       FileChooser fileChooser = new FileChooser();
      try {
        
        // new File throws NullPointerException when path is null, and the fallback to the root of
        // drive C covers that case.
        fileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            fileChooser.setInitialDirectory(new File("C:\\"));
        }
           
              // The * pattern lists every file; the export methods add the name suffix and the
              // xlsx extension afterwards.
              fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Excel Files", "*")
        );
        
       
        File f = fileChooser.showSaveDialog(save);
        if (f != null) {
            // Stores the chosen folder in the shared static path, so the next dialog in any export
            // opens there.
            FXMLInitialController.path=f.getParent();
        }
        return f;
    }
 /**
  * Writes the first-tab table to a new xlsx workbook as text: a header row with the column titles,
  * then one row per item. It returns at once if the user cancels the dialog.
  */
 @FXML
    public   void ExportDonnee ( ) throws FileNotFoundException, IOException {
     /**
     * export all expired exemplaire un désocked
     */
        int index = 0;
        File f=save();
        if (f == null) {
            return;
        }
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon
                .createSheet("Liste exemplaires");
        XSSFRow headrAbon = sheetAbon.createRow(0);
        sheetAbon.autoSizeColumn((short) 0);
        sheetAbon.autoSizeColumn((short) 1);
        sheetAbon.autoSizeColumn((short) 2);
        sheetAbon.autoSizeColumn((short) 3);
        sheetAbon.autoSizeColumn((short) 4);

        index = 1;
        // Stops one short of the column count, so the last column, the details column, is left
        // out. The destocking column before it is included, and since it has no cell value factory
        // its cells come out empty.
        for (int j = 0; j < this.ArticlesExpire.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(
                    this.ArticlesExpire.getColumns().get(j)
                    .getText());
        }
        // Only the items the table holds are written, which is the page loaded last, not every
        // page on the server.
        for (int i = 0; i < this.ArticlesExpire.getItems().size(); i++) {
            // Table row i goes to sheet row i + 1, because row 0 holds the headers, so a table of
            // 10 items fills sheet rows 1 to 10.
            headrAbon = sheetAbon.createRow(1 + i);

            for (int j = 0; j < this.ArticlesExpire.getColumns().size() - 1; j++) {
                // Null cell data becomes an empty string, so every exported column gets a cell in
                // each row.
                if (this.ArticlesExpire.getColumns().get(j)
                        .getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(
                            this.ArticlesExpire.getColumns().get(j)
                            .getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }
        }

         // The current day, formatted as year-month-day, goes at the end of the output name.
         String fileSuffix = new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date());
        // The name is the chosen path plus a fixed suffix, the date and .xlsx, so choosing a file
        // named stock writes stock followed by the suffix, the day and .xlsx in the same folder.
        // try-with-resources closes the stream, and write errors are only printed.
        try ( FileOutputStream fileoutMed = new FileOutputStream(f.getPath() +"_DGStock_ListeExemplaires"+fileSuffix+  ".xlsx")) {
            wbAbon.write(fileoutMed);

        } catch ( Exception e) {
            System.err.println(e);
        }

     
   
    }

    /**
     * Same export for the second tab under its own sheet name. There the last column, left out by
     * the loops, is the details column added by addButtonDetailsToTable2.
     */
    @FXML
      public   void ExportDonnee1 ( ) throws FileNotFoundException, IOException {
     /**
     * export all expired exemplaire déocked
     */
        int index = 0;
        File f=save();
        if (f == null) {
            return;
        }
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon
                .createSheet("Liste exemplaires expire");
        XSSFRow headrAbon = sheetAbon.createRow(0);
        sheetAbon.autoSizeColumn((short) 0);
        sheetAbon.autoSizeColumn((short) 1);
        sheetAbon.autoSizeColumn((short) 2);
        sheetAbon.autoSizeColumn((short) 3);
        sheetAbon.autoSizeColumn((short) 4);

        index = 1;
        for (int j = 0; j < this.ArticlesExpire1.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(
                    this.ArticlesExpire1.getColumns().get(j)
                    .getText());
        }
        // As in the first export, only the currently loaded page of destocked copies is written,
        // starting at sheet row 1.
        for (int i = 0; i < this.ArticlesExpire1.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(1 + i);

            for (int j = 0; j < this.ArticlesExpire1.getColumns().size() - 1; j++) {
                if (this.ArticlesExpire1.getColumns().get(j)
                        .getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(
                            this.ArticlesExpire1.getColumns().get(j)
                            .getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }
        }

         String fileSuffix = new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date());
        // Same naming rule as the first export, so exporting both tabs on the same day to the same
        // chosen path writes to the same file name.
        try ( FileOutputStream fileoutMed = new FileOutputStream( f.getPath()+"_DGStock_ListeExemplaires"+fileSuffix+ ".xlsx")) {
            wbAbon.write(fileoutMed);

        } catch ( Exception e) {
            System.err.println(e);
        }

     
 
     
      
    }

    /**
     * Builds the details column for the first table; it is added last in initialize and its header
     * text follows the user's language.
     */
    private void addButtonDetailsToTable() {
        TableColumn<ExemplaireModel, Void> colBtn=null;
        if(FXMLLoginController.user.getLangage().equals("fr")) 
        colBtn = new TableColumn<>("Détails");
        if(FXMLLoginController.user.getLangage().equals("arb")) 
         colBtn = new TableColumn<>("التفاصيل");
        Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>> cellFactory = new Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>>() {
            @Override
            public TableCell<ExemplaireModel, Void> call(final TableColumn<ExemplaireModel, Void> param) {
                Tooltip label_Details = new Tooltip("Détails produit");
                HBox ele = new HBox();
                final TableCell<ExemplaireModel, Void> cell = new TableCell<ExemplaireModel, Void>() {

                    {
                        FontAwesomeIconView Detail_icon = new FontAwesomeIconView();
                        Tooltip.install(Detail_icon, label_Details);
                        Detail_icon.setGlyphName("EYE");
                        Detail_icon.setFill(Color.CORNFLOWERBLUE);
                        Detail_icon.setCursor(Cursor.HAND);
                        Detail_icon.setSize("20");

                        ele.setAlignment(Pos.CENTER);

                        // Opens the details view for the copy in the clicked row in a new window,
                        // giving its controller both the copy and the window. Load errors are
                        // printed and nothing opens.
                        Detail_icon.setOnMouseClicked((MouseEvent event) -> {
                            ExemplaireModel exemplaire = getTableView().getItems().get(getIndex());
                            System.out.println("designation exemplaire " + exemplaire.getDesignation());
                            try {
                                WindowsComponent windowsTMP = new WindowsComponent();
                                FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/DetailsExemplaire/DetailsExemplaire.fxml"));
                                Parent root = fxmlLoader.load();
                                DetailsExemplaireController controller = (fxmlLoader.getController());
                                controller.InitDetailsExemplaire(exemplaire, windowsTMP);
                                windowsTMP.OpenWithParametrs(root, "Details Exemplaire ", true);
                            } catch (Exception ex) {
                                System.out.println("err aff details exemplaire " + ex);
                            }
                        });

                        ele.getChildren().addAll(Detail_icon);
                        ele.setSpacing(5);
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
        colBtn.setPrefWidth(15);
        this.ArticlesExpire.getColumns().add(colBtn);
    }

    /**
     * Builds the details column for the second table. Its cell box holds just the eye icon, which
     * opens the same details view as on the first tab.
     */
    private void addButtonDetailsToTable2() {
        TableColumn<ExemplaireModel, Void> colBtn = null;
         if(FXMLLoginController.user.getLangage().equals("fr")) 
        colBtn = new TableColumn<>("Détails");
        if(FXMLLoginController.user.getLangage().equals("arb")) 
         colBtn = new TableColumn<>("التفاصيل");
        Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>> cellFactory = new Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>>() {
            @Override
            public TableCell<ExemplaireModel, Void> call(final TableColumn<ExemplaireModel, Void> param) {
                Tooltip label_Details = new Tooltip("Détails produit");
                
                HBox ele = new HBox();
                final TableCell<ExemplaireModel, Void> cell = new TableCell<ExemplaireModel, Void>() {

                    {
                        FontAwesomeIconView Detail_icon = new FontAwesomeIconView();
                        Tooltip.install(Detail_icon, label_Details);
                        Detail_icon.setGlyphName("EYE");
                        Detail_icon.setFill(Color.CORNFLOWERBLUE);
                        Detail_icon.setCursor(Cursor.HAND);
                        Detail_icon.setSize("20");

                        FontAwesomeIconView Update_icon = new FontAwesomeIconView();
                        Update_icon.setGlyphName("PENCIL");
                        Update_icon.setFill(Color.WHITE);
                        Update_icon.setSize("15");

                        FontAwesomeIconView supp = new FontAwesomeIconView();
                        supp.setGlyphName("TRASH");
                        supp.setFill(Color.WHITE);
                        supp.setSize("15");

                        // The row item is fetched at click time, because the cell may since have
                        // been reused for another row.
                        Detail_icon.setOnMouseClicked((MouseEvent event) -> {
                            ExemplaireModel exemplaire = getTableView().getItems().get(getIndex());
                           
                            System.out.println("designation exemplaire " + exemplaire.getDesignation());
                            try {
                                WindowsComponent windowsTMP = new WindowsComponent();
                                FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/DetailsExemplaire/DetailsExemplaire.fxml"));
                                Parent root = fxmlLoader.load();
                                DetailsExemplaireController controller = (fxmlLoader.getController());
                                controller.InitDetailsExemplaire(exemplaire, windowsTMP);
                                windowsTMP.OpenWithParametrs(root, "Details Exemplaire ", true);
                            } catch (Exception ex) {
                                System.out.println("err aff details exemplaire " + ex);
                            }
                        });

                        ele.getChildren().addAll(Detail_icon);
                        ele.setSpacing(5);
                        ele.setAlignment(Pos.CENTER);
                        //Cette colon juste pour consultation 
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
        colBtn.setPrefWidth(15);
        // Added to the second table as its last column, which the second-tab export skips.
        this.ArticlesExpire1.getColumns().add(colBtn);
    }

}
