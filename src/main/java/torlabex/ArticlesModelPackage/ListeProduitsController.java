/*
 * Shows product copies in a paged table beside a column of product-model cards, with localized
 * labels, search, filtering, row actions and Excel export. initialize sets the labels, installs
 * the default page factory on the Pagination, loads the model cards, appends the action column and
 * wires the search field. Each page factory (all, search, filter) shows an overlay and fetches one
 * page from the API on a daemon Task. It updates the page count through Platform.runLater, then on
 * success refills the shared static Exemplaire list shown by the table. The screen changes mode by
 * swapping the page factory: LoadAllExemplaires, LoadExemplaireSearch and Filtrage each replace
 * it. Filter ids arrive from FiltrageController through InformationsFiltrage.
 */
package torlabex.ArticlesModelPackage;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.ArticlesExemplaireSimplesPackage.DetailsExemplaireController;
import torlabex.CardPackage.CardModelProduit;
import torlabex.TorlaBex;
import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.MarqueModel;
import torlabex.Models.ModeleArticleModel;
import torlabex.Models.ModeleCategorieProduit;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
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
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListeProduitsController implements Initializable {

    /**
     * Static fields below are shared by every instance of this controller, so a second instance of
     * the screen reads and overwrites the same values.
     */
    protected static Stage AjouterStage;
    protected static ModeleArticleModel ele = null;
    public static Stage stage;
    @FXML
    private VBox ListModele;
    public static BorderPane BorderP;
    private static int indice = 0;
    protected static WindowsComponent windowsTMP;
    protected static HashMap<String, ModeleArticleModel> articles = new HashMap<>();
    protected ObservableList<ModeleArticleModel> RecevedDataHttp = FXCollections.observableArrayList();
    protected ObservableList<ModeleArticleModel> modeleArticle = FXCollections.observableArrayList();
    private static double TailleListeModele = 0;
    @FXML
    private Pagination pagination1;
    protected static int total = 0, total1 = 0;

    /**
     * Backing list for tabPointage1, shared statically; every page handler replaces its contents
     * with setAll, so the table keeps the same list object across pages and modes.
     */
    private static ObservableList<ExemplaireModel> Exemplaire = FXCollections.observableArrayList();
    @FXML
    private TableView<ExemplaireModel> tabPointage1;
    /**
     * Holds the row most recently clicked in the action column; each icon handler sets it before
     * using it.
     */
    private static ExemplaireModel exemplaire = null;
    @FXML
    private Label label_filtrer;
    @FXML
    private TableColumn<ExemplaireModel, String> nom1;
    @FXML
    private TableColumn<ExemplaireModel, String> ref;
    @FXML
    private TableColumn<ExemplaireModel, String> qte1;
    @FXML
    private TableColumn<ExemplaireModel, String> qte2;
    @FXML
    private TableColumn<ExemplaireModel, String> qte3;
    @FXML
    private TableColumn<ExemplaireModel, String> prixgros1;
    @FXML
    private TableColumn<ExemplaireModel, String> prixd1;
    @FXML
    private TableColumn<ExemplaireModel, String> dateexp1;
    @FXML
    private TextField Text_Recherche1;
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private VBox vBoxAttendre;

    private ObservableList<ModeleCategorieProduit> Categorie = FXCollections.observableArrayList();
    private ObservableList<MarqueModel> Marque = FXCollections.observableArrayList();
    private ObservableList<DepotModel> Depots = FXCollections.observableArrayList();
    /**
     * Filter ids, empty when unset; CreatePageFiltrage copies them into final locals when a page
     * is requested, so changes after that do not affect a request already running.
     */
    String marque_id = "", catregorie_id = "", depot_id = "";
    private Stage save;
    @FXML
    private JFXButton exporter;
    @FXML
    private Button filtrer;
    @FXML
    private JFXButton ajouter;
    /**
     * Set only by initWindow; the purchases icon calls it, so initWindow must run before that icon
     * is used.
     */
    private FXMLInitialController AccuielController = null;
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        FiltrageController.reload = true;
        // Only "fr" and "arb" change the labels; any other language leaves the texts defined in
        // the FXML.
        if(FXMLLoginController.user.getLangage().equals("fr"))
            VersionFR();
        if(FXMLLoginController.user.getLangage().equals("arb"))
            VersionArb();
        // Cell value factories are set before data loads, so rows get their column values as soon
        // as the first page arrives.
        setCellTable();
        // Any failure while loading the model cards is swallowed here, so the action column and
        // search wiring below still run and the screen opens even when the network call fails.
        try {
            LoadAllExemplaires();
        } catch (Exception e) {
        }
        // The action column is appended last; ExportDonnee relies on this by skipping the final
        // column.
        addButtonToTable();
        SearchMethodeExemplaire();
    }
    public void initWindow(FXMLInitialController AccuielController) {
        this.AccuielController = AccuielController;
       
    }
    @FXML
    private void Exit(MouseEvent ev)
     {
           FXMLInitialController.drawerPane2.setVisible(false);
            FXMLInitialController.opacityPane2.setOpacity(0);
            FXMLInitialController.opacityPane2.setDisable(false);
    }  
    
    /**
     * PropertyValueFactory resolves each name by reflection on ExemplaireModel, looking for a
     * nameProperty() method and then a getter, e.g. "reference" maps to referenceProperty() or
     * getReference(); a renamed member silently yields empty cells.
     */
    private void setCellTable() {
        nom1.setCellValueFactory(new PropertyValueFactory<ExemplaireModel, String>("designation"));
        ref.setCellValueFactory(new PropertyValueFactory<ExemplaireModel, String>("reference"));
        qte1.setCellValueFactory(new PropertyValueFactory<ExemplaireModel, String>("QuantiteActuelleTotale"));
        qte2.setCellValueFactory(new PropertyValueFactory<ExemplaireModel, String>("QuantiteTotaleFacture"));
        qte3.setCellValueFactory(new PropertyValueFactory<ExemplaireModel, String>("QuantiteTotaleNonFacture"));
        prixgros1.setCellValueFactory(new PropertyValueFactory<ExemplaireModel, String>("prixGros"));
        prixd1.setCellValueFactory(new PropertyValueFactory<ExemplaireModel, String>("prixDetail"));
        dateexp1.setCellValueFactory(new PropertyValueFactory<ExemplaireModel, String>("dateExpiration"));
  
    }
    /**
     * Returns the screen to the unfiltered list: the default page factory is installed and the
     * model cards are fetched again.
     */
    private void LoadAllExemplaires() throws JSONException, Exception {

        // Setting a page factory makes the Pagination call it for the current page right away and
        // again on each page change, so this single call both loads and re-modes the table.
        pagination1.setPageFactory((pageIndex) -> CreatePage(pageIndex));
        // LoadModeles performs its HTTP request directly on the calling thread, unlike the page
        // factories, so the UI waits for it.
        LoadModeles();
    }

    // les modèles de produits en cartes : l'image d'une carte ouvre le stock du modèle dans le tiroir de la fenêtre principale
    private void LoadModeles() throws Exception {
        // Clearing first keeps repeated reloads from stacking duplicate cards.
        ListModele.getChildren().clear();
        JSONArray element = NetworkApi.httpGet(ExternalRoute.getRouteAllArticleModel()).getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            // Each JSON entry becomes a ModeleArticleModel and then a card sized from the width
            // the VBox has at this moment.
            ListModele.getChildren().add(new CardModelProduit().CreateCardModelProduit(ModeleArticleModel.fromJson(element.getJSONObject(i)), ListModele.getWidth()));
        }
    }
    private void addButtonToTable() {
        // The header text depends on the user's language, "fr" or "arb".
        TableColumn<ExemplaireModel, Void> colBtn = null;
        if(FXMLLoginController.user.getLangage().equals("fr"))
        colBtn = new TableColumn<>("Plus info");
        if(FXMLLoginController.user.getLangage().equals("arb"))
          colBtn = new TableColumn<>("المزيد");
        
        // Builds one cell per call, each with its own HBox of four icons; handlers read the row
        // through getIndex() at click time, so a cell reused for another row acts on the row it
        // currently shows.
        Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>> cellFactory = new Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>>() {
            @Override
            public TableCell<ExemplaireModel, Void> call(final TableColumn<ExemplaireModel, Void> param) {
                Tooltip label_update = new Tooltip("Modifier");
                Tooltip label_Delete = new Tooltip("Supprimer");
                Tooltip label_achat = new Tooltip("Affichier liste des achats");
                Tooltip label_Detail = new Tooltip("Détails produit");
                HBox ele = new HBox();
                final TableCell<ExemplaireModel, Void> cell = new TableCell<ExemplaireModel, Void>() {

                    {
                        FontAwesomeIconView Detail_icon = new FontAwesomeIconView();
                        Detail_icon.setGlyphName("EYE");
                        Detail_icon.setFill(Color.CORNFLOWERBLUE);
                        Detail_icon.setCursor(Cursor.HAND);
                        Detail_icon.setSize("20");
                        FontAwesomeIconView Update_icon = new FontAwesomeIconView();
                        Update_icon.setGlyphName("PENCIL");
                        Update_icon.setFill(Color.GREEN);
                        Update_icon.setCursor(Cursor.HAND);
                        Update_icon.setSize("20");
                        FontAwesomeIconView supp = new FontAwesomeIconView();
                        supp.setGlyphName("TRASH");
                        supp.setFill(Color.DARKRED);
                        supp.setCursor(Cursor.HAND);
                        supp.setSize("20");
                        FontAwesomeIconView Achats_icon = new FontAwesomeIconView();
                        Achats_icon.setGlyphName("INBOX");
                        Achats_icon.setFill(Color.DARKORANGE);
                        Achats_icon.setCursor(Cursor.HAND);
                        Achats_icon.setSize("20");

                        Tooltip.install(Update_icon, label_update);
                        Tooltip.install(supp, label_Delete);
                        Tooltip.install(Achats_icon, label_achat);
                        Tooltip.install(Detail_icon, label_Detail);
                        
                        // Hands the clicked copy to the main window controller, which shows its
                        // purchase list; errors are only printed.
                        Achats_icon.setOnMouseClicked(e -> {
                             exemplaire = getTableView().getItems().get(getIndex());
                             try {
                                 AccuielController.LaodListeAchatsExemplaire(exemplaire);
                                 
                             } catch (Exception ex) {
                                 System.out.println("err aff afficher  liste achats exemplaire "+ex);
                             }
                        });
                        // Opens DetailsExemplaire.fxml in read mode through initDetails, in a new
                        // non-maximized window.
                        Detail_icon.setOnMouseClicked(e -> {
                            exemplaire = getTableView().getItems().get(getIndex());
                            System.out.println("designation exemplaire " + exemplaire.getDesignation());
                            try {
                                WindowsComponent windowsTMP = new WindowsComponent();
                                FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/ArticlesExemplaireSimplesPackage/DetailsExemplaire.fxml"));
                                Parent root = fxmlLoader.load();
                                DetailsExemplaireController controller = fxmlLoader.getController();
                                controller.initDetails(exemplaire, windowsTMP);
                                Stage ast = windowsTMP.OpenWithParametrs(root, "Détails produit", false);
                                ast.setMaximized(false);

                            } catch (Exception ex) {
                                System.out.println("err aff details exemplaire " + ex);
                            }
                        });
                        // Asks for confirmation, deletes the copy on the server, shows the
                        // server's reply, then reloads the table.
                        supp.setOnMouseClicked(e -> {
                            exemplaire = getTableView().getItems().get(getIndex());
                            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                            if(FXMLLoginController.user.getLangage().equals("fr") )
                            {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Suppression :   ");
                            alert.setContentText("Voulez-vous vraiment supprimer cet exemplaire ?");
                            }
                            if( FXMLLoginController.user.getLangage().equals("arb"))
                            {
                                alert.setTitle("تحذير");
                                alert.setHeaderText("حذف :   ");
                                alert.setContentText("هل أنت متأكد أنك تريد حذف هذه النسخة؟");
                            }

                            // showAndWait blocks until the dialog closes; deletion proceeds only
                            // when the chosen button's text is "OK".
                            alert.showAndWait();
                            if (alert.getResult().getText().equals("OK")) {
                                try {
                                    System.out.println("route delete exmpl :" + ExternalRoute.getRouteDeleteExemplaire(exemplaire.getId()));
                                    // The raw response body from the delete route is shown to the
                                    // user as the message content below.
                                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteExemplaire(exemplaire.getId()));
                                    Alert Message = new Alert(Alert.AlertType.INFORMATION);
                                    if(FXMLLoginController.user.getLangage().equals("fr") )
                                    {
                                    Message.setTitle("Information");
                                    Message.setHeaderText("Suppression :   ");
                                    }
                                    if( FXMLLoginController.user.getLangage().equals("arb"))
                                    {
                                      Message.setTitle("معلومة");
                                      Message.setHeaderText("حذف :   ");
                                    }
                                    Message.setContentText(result);
                                    Message.showAndWait();
                                    // Reloading through LoadAllExemplaires reinstalls the default
                                    // factory, so after a deletion the table shows the unfiltered
                                    // list even if a search or filter was active.
                                    LoadAllExemplaires();

                                } catch (Exception ex) {
                                    System.out.println("err supp " + ex);
                                }

                            }
                            // Runs whether or not the deletion was confirmed.
                            tabPointage1.refresh();
                        });
                        // Same FXML as the detail view, but prepared through initForUpdate for
                        // editing.
                        Update_icon.setOnMouseClicked(e -> {
                            exemplaire = getTableView().getItems().get(getIndex());
                            System.out.println("designation exemplaire " + exemplaire.getDesignation());
                            try {
                                WindowsComponent windowsTMP = new WindowsComponent();
                                FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/ArticlesExemplaireSimplesPackage/DetailsExemplaire.fxml"));
                                Parent root = fxmlLoader.load();
                                DetailsExemplaireController controller = fxmlLoader.getController();
                                controller.initForUpdate(exemplaire, windowsTMP);
                                Stage ast = windowsTMP.OpenWithParametrs(root, "Ajouter article avancée", false);
                                ast.setMaximized(false);
                                // The reload is started as soon as OpenWithParametrs returns.
                                LoadAllExemplaires();

                            } catch (Exception ex) {
                                System.out.println("err modf exemplaire " + ex);
                            }

                        });

                        // Icon order left to right: purchases, details, edit, delete.
                        ele.getChildren().addAll(Achats_icon, Detail_icon, Update_icon, supp);
                        ele.setSpacing(10);
                        ele.setAlignment(Pos.CENTER);

                    }

                    // The item type is Void, so only the empty flag matters: empty rows show no
                    // icons, filled rows show this cell's HBox.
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
        tabPointage1.getColumns().add(colBtn);

    }
    
   
    /**
     * Switches to search mode; the search term is read from the field when each page is requested.
     */
    private void LoadExemplaireSearch() throws JSONException, Exception {
        pagination1.setPageFactory((pageIndex) -> CreatePageSearch(pageIndex));
    }
    private void SearchMethodeExemplaire() {

        // Clearing the field returns to the full list; typing non-empty text does nothing until
        // Enter is pressed.
        Text_Recherche1.textProperty().addListener((observable, oldValue, newValue) -> {
            if (Text_Recherche1.getText().isEmpty()) {
                try {
                    LoadAllExemplaires();
                } catch (Exception e) {
                }
            }
        });
        Text_Recherche1.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                // Enter with an empty field shows a localized warning and stops; otherwise search
                // mode starts.
                if (e.getCode() == KeyCode.ENTER) {
                    if (Text_Recherche1.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if(FXMLLoginController.user.getLangage().equals("fr") )
                        {
                        alert.setTitle("Avertissement");
                        alert.setHeaderText("Alerte :   ");
                        alert.setContentText("Si vous souaitez rechercher,veuillez entrer chaine de caractèredans le champ de recherche!");
                        }
                        if( FXMLLoginController.user.getLangage().equals("arb"))
                        {
                            alert.setTitle("تحذير");
                            alert.setHeaderText("تحذير :   ");
                            alert.setContentText("إذا كنت تريد البحث، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }
                        alert.showAndWait();
                        return;
                    }

                    try {
                        LoadExemplaireSearch();
                    } catch (Exception e1) {
                    }
                   
                }
            }
        });

    }
    
    /**
     * Switches to filter mode using the ids stored by InformationsFiltrage.
     */
    private void Filtrage() throws Exception {
        pagination1.setPageFactory((pageIndex) -> CreatePageFiltrage(pageIndex));
    }

    /**
     * Default page factory: returns the table at once and fills it later from a background request
     * for that page of all copies.
     */
    private Node CreatePage(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // Pagination indices start at 0 while the API pages start at 1, so index 0 requests
        // ?page=1.
        final int pageAPI = pageindex + 1;
        Task<ObservableList<ExemplaireModel>> task = new Task<ObservableList<ExemplaireModel>>() {
            @Override
            protected ObservableList<ExemplaireModel> call() throws Exception {
                ObservableList<ExemplaireModel> tempList = FXCollections.observableArrayList();
                try {
                    // On interroge l'API des exemplaires avec la page souhaitée
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllExemplaire() + "?page=" + pageAPI);

                    // Mise à jour de la pagination à partir de la réponse
                    if (objectTMP.has("meta")) {
                        // The API's last_page becomes the page count; e.g. last_page 7 gives seven
                        // page buttons. The change is posted with runLater because call() runs off
                        // the FX thread, and it is skipped when the count already matches.
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        Platform.runLater(() -> {
                            if (pagination1.getPageCount() != totalPages) {
                                pagination1.setPageCount(totalPages);
                                pagination1.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }

                    // Each entry of data is parsed with a null second argument to fromJson.
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(ExemplaireModel.fromJson(element.getJSONObject(i), null));
                    }
                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }
            }
        };
        // onSucceeded runs on the FX thread, so touching the overlay and the table here is
        // allowed.
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            // setAll replaces the previous page's rows in place rather than appending.
            Exemplaire.setAll(task.getValue());
            tabPointage1.setItems(Exemplaire);
            updateTableHeaderBinding(tabPointage1);
        });
        // On failure the overlay is hidden, the stack trace printed and the table keeps the rows
        // it already had.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        // A daemon thread does not keep the application alive if it is still waiting on the
        // network at exit.
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        // Every page factory returns this same table node, so the Pagination shows it immediately
        // and the rows change once the task finishes.
        return tabPointage1;
    }

    public Node CreatePageFiltrage(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        final int pageAPI = pageindex + 1;
        // Copied on the FX thread before the task starts, so the background request uses the ids
        // as they were when the page was asked for.
        final String mid = marque_id;
        final String cid = catregorie_id;
        final String did = depot_id;

        Task<ObservableList<ExemplaireModel>> task = new Task<ObservableList<ExemplaireModel>>() {
            @Override
            protected ObservableList<ExemplaireModel> call() throws Exception {
                ObservableList<ExemplaireModel> tempList = FXCollections.observableArrayList();
                try {
                    // All three ids are always sent; e.g. marque_id "3" with the others empty
                    // gives ?marque_id=3&categorie_id=&depot_id=&page=1.
                    String url = ExternalRoute.getRouteAllExemplaire() + "?marque_id=" + mid + "&categorie_id=" + cid + "&depot_id=" + did + "&page=" + pageAPI;
                    JSONObject objectTMP = NetworkApi.httpGet(url);

                    // Mise à jour dynamique de la pagination
                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        Platform.runLater(() -> {
                            if (pagination1.getPageCount() != totalPages) {
                                pagination1.setPageCount(totalPages);
                                pagination1.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }

                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(ExemplaireModel.fromJson(element.getJSONObject(i), null));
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
            Exemplaire.setAll(task.getValue());
            tabPointage1.setItems(Exemplaire);
            updateTableHeaderBinding(tabPointage1);
        });
        // On failure only the overlay is hidden; the table keeps its previous rows.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return tabPointage1;
    }
   
    private Node CreatePageSearch(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // The term is captured when the page is requested, so typing afterwards does not change a
        // request in flight.
        final String searchTerm = Text_Recherche1.getText();
        final int pageAPI = pageindex + 1;

        Task<ObservableList<ExemplaireModel>> task = new Task<ObservableList<ExemplaireModel>>() {
            @Override
            protected ObservableList<ExemplaireModel> call() throws Exception {
                ObservableList<ExemplaireModel> tempList = FXCollections.observableArrayList();
                try {
                    // URLEncoder uses form encoding, so a term such as "huile olive" is sent as
                    // "huile+olive".
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllExemplaire() + "?search=" + URLEncoder.encode(String.valueOf(searchTerm), "UTF-8") + "&page=" + pageAPI);

                    // Ajustement de la pagination pour la recherche
                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        Platform.runLater(() -> {
                            if (pagination1.getPageCount() != totalPages) {
                                pagination1.setPageCount(totalPages);
                                pagination1.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }

                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(ExemplaireModel.fromJson(element.getJSONObject(i), null));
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
            Exemplaire.setAll(task.getValue());
            tabPointage1.setItems(Exemplaire);
            updateTableHeaderBinding(tabPointage1);
        });
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return tabPointage1;
    }
    /**
     * Hands the height of the table's column header to TorlaBex.bindRowHeight; the header is found
     * by its CSS class, which exists only after the table's skin is created.
     */
    private void updateTableHeaderBinding(TableView<ExemplaireModel> table) {
        Node header = table.lookup(".column-header-background");
        // Before the skin exists the lookup returns null, so the binding is deferred until a skin
        // is set.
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
     * Sets French prompt and column titles; button and label texts keep their FXML values.
     */
    @FXML
    public void VersionFR() {
        Text_Recherche1.setPromptText("tapez pour chercher un exemplaire");
        nom1.setText("Désignation");
        ref.setText("Référence");
        qte1.setText("Qt total ");
        qte2.setText("Qt facturé");
        qte3.setText("Qt non facturé");
        dateexp1.setText("Date exp");
        prixgros1.setText("Prix en gros");
        prixd1.setText("Prix en détail");
}
    /**
     * Unlike VersionFR, also sets the export and add button texts and the filter label.
     */
    @FXML
    public void VersionArb()
    {
        exporter.setText("حفظ بصيغة ايكسل");
        label_filtrer.setText("البحث");
        ajouter.setText("إضافة منتج جديد");
        Text_Recherche1.setPromptText("اضغط للبحث عن منتج");
        nom1.setText("اسم المنتج");
        ref.setText("مرجع المنتج");
        qte1.setText("الكمية الاجمالية");
        qte2.setText("الكمية الاجمالية بالفاتورة");
        qte3.setText("الكمية الاجمالية من غير فاتورة");
        dateexp1.setText("تاريخ انتهاء الصلاحية");
        prixgros1.setText("سعر الجملة");
        prixd1.setText("سعر التجزئة");
        
    }
  /**
   * Opens a save dialog starting in the directory last used, stored in FXMLInitialController.path,
   * and stores the parent of the chosen file there for next time; returns null when cancelled.
   */
  public File save() {
        FileChooser fileChooser = new FileChooser();

        try {
            // new File throws a NullPointerException when path is null, which sends the dialog to
            // C:\ instead.
            fileChooser.setInitialDirectory(new java.io.File(FXMLInitialController.path));
        } catch (Exception ex) {
            fileChooser.setInitialDirectory(new java.io.File("C:\\"));
        }
        //Set extension filter
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Excel Files", "*"));
        File f = fileChooser.showSaveDialog(save);
        if (f != null) {
            FXMLInitialController.path = f.getParent();
        }
        return f;

    }

    
    /**
     * Writes only the rows currently in the table, i.e. the page on screen, to an .xlsx workbook;
     * cell text comes from each column's cell value factory.
     */
    @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException {

        int index = 0;
        File f = save();
        if (f == null) {
            return;
        }

        org.apache.poi.xssf.usermodel.XSSFWorkbook wbAbon = new org.apache.poi.xssf.usermodel.XSSFWorkbook();

        XSSFSheet sheetAbon = wbAbon.createSheet("Liste exemplaires");

        org.apache.poi.xssf.usermodel.XSSFRow headrAbon = sheetAbon.createRow(0);

        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        index = 1;
        // Header row taken from column titles; size() - 1 leaves out the action column that
        // addButtonToTable appended last.
        for (int j = 0; j < tabPointage1.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(tabPointage1.getColumns().get(j).getText());
        }

        for (int i = 0; i < tabPointage1.getItems().size(); i++) {
            // Data rows start at 1 because row 0 holds the headers; table row i becomes sheet row
            // i + 1.
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < tabPointage1.getColumns().size() - 1; j++) {
                // A null cell value becomes an empty string so every sheet row has the same number
                // of cells.
                if (tabPointage1.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tabPointage1.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }
        }
        // The chosen name is used as a prefix: picking "stock" writes
        // stock_DGStock_ListeExemplaires followed by the yyyy-MM-dd date and .xlsx, next to where
        // the dialog pointed.
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Write errors are printed to stderr; the user gets no dialog either way.
        try (java.io.FileOutputStream fileoutMed = new java.io.FileOutputStream(f.getPath() + "_DGStock_ListeExemplaires" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            System.err.println(e);
        }

    }
    
    /**
     * Opens the filter window and passes this controller, through which the filter window can send
     * back the chosen ids via InformationsFiltrage.
     */
    @FXML
    private void Filtrer() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/ArticlesModelPackage/Filtrage.fxml"));
        Parent root = fxmlLoader.load();
        FiltrageController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, this);
        windowsTMP.OpenWithParametrs(root, "Filtrage", false);

    }
     /**
      * Stores the three ids and switches to filter mode only when at least one is non-empty; when
      * all three are empty the current mode and page factory stay as they are.
      */
     public void InformationsFiltrage(String marque_id, String catregorie_id, String depot_id) {

        this.marque_id = marque_id;
        this.catregorie_id = catregorie_id;
        this.depot_id = depot_id;
        try {
          if(!this.marque_id.isEmpty()||!this.catregorie_id.isEmpty()||!this.depot_id.isEmpty())
          Filtrage();
        } catch (Exception ex) {
            Logger.getLogger(ListeProduitsController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
     
    /**
     * Opens DetailsExemplaire.fxml prepared by initWindow with an empty second argument, then
     * reloads the full list and the model cards.
     */
    @FXML
    private void AjouterProduit() throws Exception {
         WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/ArticlesExemplaireSimplesPackage/DetailsExemplaire.fxml"));
        Parent root = fxmlLoader.load();
        DetailsExemplaireController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP,"");
        windowsTMP.OpenWithParametrs(root, "Ajouter exemplaire", false);
        LoadAllExemplaires();
    }
       /**
        * Builds a localized photo column whose cell factory creates one ImageView from a classpath
        * image per cell, and appends that column to the table.
        */
       private void addImageToTable() {
        TableColumn<ExemplaireModel, Void> colBtn = null;
        if(FXMLLoginController.user.getLangage().equals("fr"))
             colBtn = new TableColumn<>("Photo");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            colBtn = new TableColumn<>("الصورة");
        Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>> cellFactory = new Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>>() {
            @Override
            public TableCell<ExemplaireModel, Void> call(final TableColumn<ExemplaireModel, Void> param) {
                ImageView image = new ImageView("/torlabex/ImagePackage/image.png");
                final TableCell<ExemplaireModel, Void> cell = new TableCell<ExemplaireModel, Void>() {
                    {
                        System.out.println("image drgtdrtgdrt ");

                    }
                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // The image is shown only for a non-empty cell with a non-null item.
                        if (!empty&&item!=null) {
                            setGraphic(image);
                           
                        } else {
                            setGraphic(null);
                        }
                    }
                };
                return cell;
            }
        };

        tabPointage1.getColumns().add(colBtn);
    }
  }
