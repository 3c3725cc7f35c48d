/*
 * Drives the marketplace screen that lists the store's published products and services in two
 * tabs, each a TableView filled page by page from the remote API. A Pagination page factory starts
 * a background Task for the requested page and shows an overlay while it runs. On success it
 * replaces the contents of the table's backing list, and the same table node is returned for every
 * page. Swapping the page factory between a plain variant and a search variant moves a tab between
 * browsing and filtered results; the category combo box and the two search fields trigger those
 * swaps. Labels follow the logged-in user's language and tabs follow the subscription type. An eye
 * column shows why a publication was refused or deactivated, and either table can be saved as an
 * .xlsx sheet.
 */
package torlabex.MarketPlace;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTabPane;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.ArticlesModelPackage.ListeProduitsController;
import torlabex.Configurations.DetailsInfoMagasinController;
import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.ModeleCategorieProduit;
import torlabex.Models.SimpleModel;
import torlabex.Models.TypeServiceModele;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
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

public class ListeExemplairesPubliesController implements Initializable {

    /**
     * Shown together with StackPaneProgress as a loading overlay while a page task runs, and
     * hidden again by both the success and failure handlers.
     */
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private VBox vBoxAttendre;

    /**
     * Products search field; its text is read again on every search page request, not only when
     * Enter is pressed.
     */
    @FXML
    private TextField Text_Recherche;
    /**
     * Services search field, handled by SearchMethode and read by CreatepageSearch.
     */
    @FXML
    private TextField Text_Recherche1;
    /**
     * Holds the category designations followed by "Tous les articles"; a selected index below the
     * number of categories points into ListeCategorieMarketPlace.
     */
    @FXML
    private JFXComboBox<String> categorie;
    /**
     * Pages the products table; its factory is switched between CreatePage for browsing and
     * CreatePageSearch for searching.
     */
    @FXML
    private Pagination pagination;
    /**
     * Pages the services table; its factory is switched between Createpage and CreatepageSearch.
     */
    @FXML
    private Pagination pagination1;

    /**
     * Every product page factory call returns this same node, so the Pagination always displays
     * one table whose rows change underneath it.
     */
    @FXML
    private TableView<ExemplaireModel> tabExemplairesPublies;

    @FXML
    private TableColumn<ExemplaireModel, String> type_vente;

    @FXML
    private TableColumn<ExemplaireModel, String> col_designation;

    @FXML
    private TableColumn<ExemplaireModel, String> unite_vente;

    @FXML
    private TableColumn<ExemplaireModel, String> etat_pub;

    /**
     * Every service page factory call returns this same node, so only its items change from page
     * to page.
     */
    @FXML
    private TableView<TypeServiceModele> tabServicesPublies;

    @FXML
    private TableColumn<TypeServiceModele, String> col_designation1;

    @FXML
    private TableColumn<TypeServiceModele, String> col_ref;

    @FXML
    private TableColumn<TypeServiceModele, String> col_tarif;

    @FXML
    private TableColumn<TypeServiceModele, String> etat_pub1;

    /**
     * Backing list of the products table; loads replace its contents with setAll or clear/add, so
     * the table keeps observing one list instance.
     */
    protected ObservableList<ExemplaireModel> RecevedDataHttp = FXCollections.observableArrayList();
    /**
     * Categories in the same order as the combo box entries, so a combo selection index doubles as
     * an index here; the extra "Tous les articles" entry sits after the last category and has no
     * counterpart in this list.
     */
    private ObservableList<ModeleCategorieProduit> ListeCategorieMarketPlace = FXCollections.observableArrayList();
    /**
     * Backing list of the services table, filled either synchronously by GetServicePublie,
     * GetServicePublieSearch and the search-field listener, or asynchronously by the service page
     * tasks.
     */
    private ObservableList<TypeServiceModele> ServicePublie = FXCollections.observableArrayList();

    /**
     * Tab 0 holds products and tab 1 holds services until initialize removes one of them according
     * to the subscription.
     */
    @FXML
    private JFXTabPane JFXTabPaneMarketplace;

    /**
     * Total product count from the response meta of the last category-filtered load; it is static,
     * so every instance of this controller shares it.
     */
    protected static int total = 0;
    /**
     * Total service count from the last synchronous service load, from which pagination1's page
     * count is derived at twelve rows per page.
     */
    protected static int total1 = 0;
    /**
     * Store identifier filled by GetIDMagasin; it is static, so it outlives the controller
     * instance.
     */
    private static String MagasinID = null;

    @FXML
    private JFXButton btn_demande;
    @FXML
    private JFXButton btn_boutique;
    @FXML
    private JFXButton btn_publier;
    @FXML
    private JFXButton fx_info;
    @FXML
    private JFXButton btn_boutique1;
    @FXML
    private JFXButton fx_info1;
    private Stage save;
    @FXML
    private JFXButton exporter;
    @FXML
    private JFXButton exporter1;

    /**
     * The order of steps matters. The language methods rename both tabs by index 0 and 1, so they
     * run before any tab is removed. The four data setup calls share one try, so an exception in
     * one skips the ones after it; for example, a failed category request leaves the combo box
     * empty while the tables are already configured. The eye columns are appended after the data
     * columns, and the Excel export relies on this when it drops the final column.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Only the codes "fr" and "arb" are handled; any other value leaves the labels as the FXML
        // defines them.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }

        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        // Each PropertyValueFactory looks up a property or getter on the row model by the given
        // name; a name that matches nothing gives empty cells.
        setCellTable();
        setCellTable1();

        try {
            GetData();          
            SearchMethodeExemplaire();
            SearchMethode();
            GetListeCategorie();
        } catch (Exception e) {
            Logger.getLogger(ListeExemplairesPubliesController.class.getName()).log(Level.SEVERE, null, e);
        }

        // The listener is attached after the combo items are set, so filling the list does not by
        // itself trigger a category load.
        ChangedCategorie();

        addButtonToTable();

        addButtonToTableService();

        // Subscriptions other than "stock_service" and "service" keep only the products tab, by
        // removing the services tab at index 1.
        if (!FXMLLoginController.user.getTypeAbonnement().equals("stock_service") && !FXMLLoginController.user.getTypeAbonnement().equals("service")) {
            JFXTabPaneMarketplace.getTabs().remove(1);
        }

        // A pure "service" subscription removes the products tab at index 0 and keeps services,
        // while "stock_service" keeps both tabs.
        if (FXMLLoginController.user.getTypeAbonnement().equals("service")) {
            JFXTabPaneMarketplace.getTabs().remove(0);
        }

    }

    private void setCellTable() {
        // Product columns read designation, TypeVente, UniteVente and EtatPublication from
        // ExemplaireModel; the eye column later tests the same EtatPublication value.
        col_designation.setCellValueFactory(new PropertyValueFactory("designation"));
        type_vente.setCellValueFactory(new PropertyValueFactory("TypeVente"));
        unite_vente.setCellValueFactory(new PropertyValueFactory("UniteVente"));
        etat_pub.setCellValueFactory(new PropertyValueFactory("EtatPublication"));
    }

    private void setCellTable1() {
        // Service columns read Designation, Reference, montant and Etat from TypeServiceModele;
        // "montant" feeds the tariff column.
        col_designation1.setCellValueFactory(new PropertyValueFactory("Designation"));
        col_ref.setCellValueFactory(new PropertyValueFactory("Reference"));
        col_tarif.setCellValueFactory(new PropertyValueFactory("montant"));
        etat_pub1.setCellValueFactory(new PropertyValueFactory("Etat"));
    }

    /**
     * Installing a fresh factory returns the products tab to unfiltered browsing and replaces any
     * search factory. The Pagination calls the factory with a zero-based index for each page it
     * displays, and CreatePage loads that page in the background.
     */
    private void GetData() throws Exception {
        pagination.setPageFactory(
            pageNumber -> CreatePage(pageNumber.intValue())
        );
    }


    @FXML
    private void Publier(ActionEvent ev) throws IOException, Exception {

        // Opens the product publication window built from DetailsExemplairesPublies.fxml. load()
        // must run before getController() returns the controller, which then receives the window
        // wrapper it lives in.
        WindowsComponent windowsTMP = new WindowsComponent();

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/MarketPlace/DetailsExemplairesPublies.fxml"));
        Parent root = fxmlLoader.load();
        DetailsExemplairesPubliesController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);

        windowsTMP.OpenWithParametrs(root, "APublier liste d'exedmplaires", true);
        
        // After the window call returns, the page factory is reinstalled so the products table is
        // asked for its rows again.
        this.GetData();// afficher tableviews

    }

    private void GetIDMagasin() throws Exception {
        // Reads data.id from the store info response and keeps it as text in the static MagasinID;
        // a response without data or id throws out of the method.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetInfosMagasin());

        JSONObject data = objectTMP.getJSONObject("data");
        MagasinID = data.get("id").toString();
    }

    @FXML
    private void MaBoutiqueInOpenBrowser(ActionEvent ev) throws URISyntaxException, IOException {
        try {
            // Hands the user's shop link to the system browser; any failure, such as a malformed
            // URI or a platform without desktop browsing, ends in the empty catch and the click
            // has no visible effect.
            Desktop desk = Desktop.getDesktop();

            desk.browse(new URI(FXMLLoginController.user.getLienBoutique()));
        } catch (Exception e) {
        }
    }

    @FXML
    private void UdateMagasin(ActionEvent ev) throws IOException, Exception {

        // Opens the store details form in update mode; the controller gets its window wrapper
        // before the window is shown.
        WindowsComponent windowsTMP = new WindowsComponent();

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Configurations/DetailsInfoMagasin.fxml"));
        Parent root = fxmlLoader.load();

        DetailsInfoMagasinController controller = fxmlLoader.getController();
        controller.initForUpdate(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "APublier liste d'exedmplaires", false);


    }

    /**
     * Page factory for the services tab when no search is active. It shows the overlay, starts a
     * daemon thread for the request and returns tabServicesPublies at once, so the Pagination
     * displays the table immediately and the rows arrive when the task succeeds. The API counts
     * pages from 1 and Pagination counts from 0, so index 0 requests ?page=1.
     */
    public Node Createpage(int pageindex) {
        // ====================================MASQUER=LE=PAGINATION====================================
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);

        // ==========================================================================================
        // numero de page cote API (index de la pagination + 1)
        int pageAPI = pageindex + 1;

        // ==========================================================================================
        // creer le background task
        Task<ObservableList<TypeServiceModele>> task = new Task<>() {
            @Override
            protected ObservableList<TypeServiceModele> call() throws Exception {
                // creer un tableaux observables
                ObservableList<TypeServiceModele> tempList = FXCollections.observableArrayList();

                try {

                    // appler la methode qui recuperer les donnees
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllServicePublies() + "?page=" + pageAPI);

                    // mettre a jour pagination sous ui thread
                    if (objectTMP.has("meta")) {
                        // last_page from the response meta becomes the page count; a response
                        // without meta leaves the count unchanged.
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");

                        // The task body runs off the JavaFX thread, so the Pagination is changed
                        // through runLater.
                        Platform.runLater(() -> {
                            // Comparing first means a load that reports the same number of pages
                            // leaves the control untouched.
                            if (pagination1.getPageCount() != totalPages) {
                                pagination1.setPageCount(totalPages);
                                // At most ten page buttons are shown: 37 pages give 10 indicators
                                // and 4 pages give 4.
                                pagination1.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                            }
                        });
                    }

                    // parcourir element par element
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        // Each element of data becomes one row model in a private list, which
                        // reaches the table only through the success handler.
                        tempList.add(TypeServiceModele.fromJson(element.getJSONObject(i)));
                    }

                    return tempList;

                } catch (Exception ex) {
                    // Rethrowing marks the task as failed, so the setOnFailed handler runs instead
                    // of the success handler.
                    throw ex;
                }
            }
        };

        // ============================MONITOR=LE=TACHE=DU=BACKGROUND===============================
        task.setOnSucceeded(event -> {
            // cacher le progress
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);

            //mettre a jour les donnees du tabuler view
            ServicePublie.setAll(task.getValue());
            
            // The success handler runs on the JavaFX thread, where setAll replaces all rows in one
            // change and the table is pointed at the shared list.
            tabServicesPublies.setItems(ServicePublie);
        });

        // On failure only the overlay is hidden; the table keeps whatever rows it showed before.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);

        });

        // ========================DEMARRE=LE=THREAD=DE=BACKGROUND==============================="
        // démarrer le threads
        Thread th = new Thread(task);
        th.setDaemon(true); // Empêche le thread de bloquer l’arrêt de l’application
        th.start();

        // retour le tabeau views
        return tabServicesPublies;

    }
    
    /**
     * Page factory for a product search. The search text, the combo value and the selected index
     * are read here on the JavaFX thread before the task starts, so the background thread works on
     * captured copies and not on the controls.
     */
    public Node CreatePageSearch(int pageindex) {
        // ====================================MASQUER=LE=PAGINATION====================================
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);

        String searchTerm = Text_Recherche.getText();
        // With no category chosen the value becomes the empty string, which skips the category
        // filter below.
        String selectedCat = categorie.getValue() != null ? categorie.getValue().toString() : "";
        int catIndex = categorie.getSelectionModel().getSelectedIndex();

        // ==========================================================================================
        int pageAPI = pageindex + 1;

        // ==========================================================================================
        Task<ObservableList<ExemplaireModel>> task = new Task<>() {
            @Override
            protected ObservableList<ExemplaireModel> call() throws Exception {
                ObservableList<ExemplaireModel> tempList = FXCollections.observableArrayList();
                try {
                    // The term is URL-encoded as UTF-8, so "pot de fleur" is sent as pot+de+fleur,
                    // and the page number follows as in CreatePage.
                    String url = ExternalRoute.getRouteAllExemplairePublies() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI;
                    // Both no choice and the "Tous les articles" entry mean no category filter.
                    // Otherwise the captured index picks the category at the same position in
                    // ListeCategorieMarketPlace, and its id is sent as categorie.
                    if (!selectedCat.isEmpty() && !selectedCat.equals("Tous les articles")) {
                        String catId = String.valueOf(ListeCategorieMarketPlace.get(catIndex).getId());
                        url += "&categorie=" + catId;
                    }

                    JSONObject objectTMP = NetworkApi.httpGet(url);

                    // pagination — data et meta sont au meme niveau dans la reponse API
                    if (objectTMP.has("meta")) {
                        // last_page of the filtered result sets the page count, so a narrower
                        // search shrinks the Pagination.
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");

                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                            }
                        });
                    }

                    // parcourir data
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
        // ==========================================================================================
        task.setOnSucceeded(event -> {
            // Updating data on the table...
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            
            // The success handler runs on the JavaFX thread and swaps the search results into the
            // same backing list the unfiltered pages use.
            RecevedDataHttp.setAll(task.getValue());
            tabExemplairesPublies.setItems(RecevedDataHttp);

        });
        // ==========================================================================================
        task.setOnFailed(event -> {
            // Failed loading
           stackPaneBlack.setVisible(false);
           StackPaneProgress.setVisible(false);

        });
        // ==========================================================================================
        Thread th = new Thread(task);
        th.setDaemon(true); // Empêche le thread de bloquer l’arrêt de l’application
        th.start();

        return tabExemplairesPublies;
    }

    //====================================================
    //recuperer la liste des categories des articles publies 
    //====================================================
    private void GetListeCategorie() throws Exception {
        // Effacer la liste des categories des publications
        ListeCategorieMarketPlace.clear();
        // recuperer la liste 
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteCategorieMarketPlacePublie());
        // transformer JsonObject au jsonArray   
        JSONArray element = objectTMP.getJSONArray("data");
        //Ajouter toutes les categories a la liste
        for (int categorie = 0; categorie < element.length(); categorie++) {
            // Categories are appended in response order, and that order is what keeps combo
            // indexes aligned with this list.
            ListeCategorieMarketPlace.add(ModeleCategorieProduit.fromJsonMarketPlace(element.getJSONObject(categorie)));
        }
        //afficher les categories dans le ComboBox
        this.categorie.setItems(ListeCategorieMarketPlace.stream().map(SimpleModel::getDesignation).collect(Collectors.toCollection(FXCollections::observableArrayList)));

        // Appended after setItems, so it always sits last, at an index equal to the number of
        // categories; the listeners recognise it by its text, not by its index.
        this.categorie.getItems().add("Tous les articles");
    }

    /**
     * Reacts to combo value changes. "Tous les articles" reinstalls the plain page factory. Any
     * other value loads the matching category synchronously on the JavaFX thread and touches
     * neither the page factory nor the page count.
     */
    private void ChangedCategorie() {
        categorie.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // getValue() already holds the new value here; testing the text first keeps the
                // extra entry out of the index lookup below.
                if (categorie.getValue().equals("Tous les articles")) {
                    try {
                        GetData();
                    } catch (Exception ex) {
                        Logger.getLogger(ListeProduitsController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    // The list is cleared before the request, so a failed request leaves the table
                    // empty instead of showing the previous rows.
                    RecevedDataHttp.clear();
                    try {
                        //recuperer la liste depuis api
                        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllExemplairePublies() + "?categorie=" + ListeCategorieMarketPlace.get(categorie.getSelectionModel().getSelectedIndex()).getId());
                        JSONArray element = objectTMP.getJSONArray("data");
                        // meta.total is stored in the static total and printed; the Pagination
                        // does not use it.
                        total = objectTMP.getJSONObject("meta").getInt("total");
                        System.out.println("total " + total);

                        //Ajouter toutes les produits au tableviews
                        for (int Produit = 0; Produit < element.length(); Produit++) {
                            RecevedDataHttp.add(ExemplaireModel.fromJson(element.getJSONObject(Produit),null));
                        }

                    } catch (Exception ex) {
                    }

                    // The table is reattached whether or not the request succeeded.
                    tabExemplairesPublies.setItems(RecevedDataHttp);

                }
            }
        });
    }

    /**
     * Two triggers share the products search field: clearing it returns to unfiltered pages, and
     * Enter with text installs the search page factory. Enter on an empty field shows an
     * informational alert instead.
     */
    private void SearchMethodeExemplaire() {
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            // The listener fires on every edit, but only a change to empty text acts, so typing
            // alone never sends a request.
            if (newValue.isEmpty()) {
                try {
                    this.GetData();
                } catch (Exception ex) {
                }

            }
        });
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    // An empty field is not searched; the alert text is filled only for the "fr"
                    // and "arb" languages.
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
                    } else {

                        try {
                            // CreatePageSearch then reads the field again on each page request, so
                            // paging after further edits uses the field's current text.
                            GetDataSearch();
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Appends an action column to the products table, with its header chosen by language. Each
     * cell gets its own eye icon and tooltip, shown only for rows whose publication state is
     * "refuser" or "desactiver". Clicking the icon fetches the reason for that publication and
     * shows it in an alert.
     */
    private void addButtonToTable() {

        TableColumn<ExemplaireModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }

        // The table calls this factory for each cell it creates, so the icon and tooltip built
        // here belong to a single cell that is reused for different rows.
        Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>> cellFactory = new Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>>() {
            @Override
            public TableCell<ExemplaireModel, Void> call(final TableColumn<ExemplaireModel, Void> param) {
                //info-bulle de l'icone details
                Tooltip label_Details = new Tooltip("Détails de la publication");

                FontAwesomeIconView Detail_icon = new FontAwesomeIconView();

                final TableCell<ExemplaireModel, Void> cell = new TableCell<ExemplaireModel, Void>() {
                    {
                        //eye icon
                        Detail_icon.setGlyphName("EYE");
                        Detail_icon.setFill(Color.valueOf("#155DFC"));
                        Detail_icon.setCursor(Cursor.HAND);
                        Detail_icon.setSize("20");

                        Tooltip.install(Detail_icon, label_Details);

                        Detail_icon.setOnMouseClicked((MouseEvent e) -> {
                            // getIndex gives the row the cell currently shows, so the lookup
                            // follows the cell as it is reused for other rows.
                            ExemplaireModel exemplaire = getTableView().getItems().get(getIndex());//cette ligne pour savoir la quelle ligne ona cliquer
                            try {
                                String motif = null;
                                // The request runs on the JavaFX thread, so the screen waits for
                                // the response before the alert opens; the data.motif field
                                // becomes the alert text.
                                JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteRaisonEtatPublication(exemplaire.getId())).getJSONObject("data");

                                motif = objectTMP.get("motif").toString();
                                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                                if (FXMLLoginController.user.getLangage().equals("fr")) {
                                    alert.setTitle("Avertissement");
                                    alert.setHeaderText("Alerte :   ");
                                }
                                if (FXMLLoginController.user.getLangage().equals("arb")) {
                                    alert.setTitle("تنويه");
                                    alert.setHeaderText("تفاصيل النشر :   ");
                                }
                                alert.setContentText(motif);
                                alert.showAndWait();
                            } catch (Exception ex) {
                                // Failures, including a response without motif, are only printed,
                                // and no alert is shown.
                                System.out.println("err aff details exemplaire " + ex);
                            }

                        });

                    }

                    @Override

                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // Cells are recycled for empty rows below the data, so the graphic is
                        // cleared here or an old icon would remain.
                        if (empty) {
                            setGraphic(null);
                        } else {
                            // Any other publication state shows no icon, so only refused or
                            // deactivated rows offer a reason to view.
                            if (getTableView().getItems().get(getIndex()).getEtatPublication().equals("refuser")
                                    || getTableView().getItems().get(getIndex()).getEtatPublication().equals("desactiver")) {
                                setGraphic(Detail_icon);
                            } else {
                                setGraphic(null);
                            }

                        }
                    }
                };
                return cell;
            }
        };
        // The column is added after the data columns, which makes it the last column that the
        // Excel export skips.
        colBtn.setCellFactory(cellFactory);
        tabExemplairesPublies.getColumns().add(colBtn);

    }

    /**
     * Switches the products Pagination to search mode; CreatePageSearch takes the text and
     * category again at each page request.
     */
    private void GetDataSearch() throws Exception {
        pagination.setPageFactory(
            pageNumber -> CreatePageSearch(pageNumber.intValue())
        );
    }

    
/////languages////////
    @FXML
    public void VersionFR(){
        // Tab texts are set by position, so both tabs must still exist; initialize ensures this by
        // calling this method before removing any tab.
        JFXTabPaneMarketplace.getTabs().get(0).setText("Produits publié");
        JFXTabPaneMarketplace.getTabs().get(1).setText("Services publié");
        
        Text_Recherche.setPromptText("tapez pour chercher ");
        // Left alignment suits the left-to-right French prompt.
        Text_Recherche.setAlignment(Pos.TOP_LEFT);
        
        Text_Recherche1.setPromptText("tapez pour chercher ");
        Text_Recherche1.setAlignment(Pos.TOP_LEFT);
        
        categorie.setPromptText("Catégorie");
        
        fx_info.setText("Infos magasin  ");
        
        fx_info1.setText("Infos magasin  ");
        
        btn_publier.setText("Publier produit   ");
        
        btn_boutique.setText("Ma boutique ");
        
        btn_boutique1.setText("Ma boutique ");
        
        btn_demande.setText("Publier service ");
        
        // These header texts are also what the Excel export writes into the first row of the
        // sheet.
        col_designation.setText("Désignation");
        unite_vente.setText("Unite de vente");
        type_vente.setText("Type de vente");
        etat_pub.setText("Etat de publication");
        
        col_designation1.setText("Designation");
        col_ref.setText("Reference");
        col_tarif.setText("Tarif");
        etat_pub1.setText("Etat de publication");
       
    }
    
    @FXML
    public void VersionArb(){
        // Like VersionFR, this renames tabs by position and needs both tabs still present.
        JFXTabPaneMarketplace.getTabs().get(0).setText("المنتجات المنشورة");
        JFXTabPaneMarketplace.getTabs().get(1).setText("الخدمات المنشورة");
        
        Text_Recherche.setPromptText("اكتب للبحث ");
        // Right alignment suits Arabic, which reads right to left.
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        
        Text_Recherche1.setPromptText("اكتب للبحث ");
        Text_Recherche1.setAlignment(Pos.TOP_RIGHT);
       
        categorie.setPromptText("فئات");
        
        fx_info.setText("معلومات المتجر ");
        
        fx_info1.setText("معلومات المتجر ");
        
        btn_publier.setText("نشر المنتج  ");
        
        btn_boutique.setText("متجري ");
        
        btn_boutique1.setText("متجري ");
        
        btn_demande.setText("نشر خدمة");
        
        // The Arabic headers also end up as the header row of exported sheets.
        col_designation.setText("الإسم");
        unite_vente.setText("وحدة البيع");
        type_vente.setText("نوع البيع");
        etat_pub.setText("حالة النشر");
        
        col_designation1.setText("الإسم");
        col_ref.setText("المرجع");
        col_tarif.setText("المستحقات");
        etat_pub1.setText("حالة النشر");
        
        // Only the Arabic version renames the export buttons; in French they keep their FXML text.
        exporter.setText("حفظ بصيغة ايكسل");
        exporter1.setText("حفظ بصيغة ايكسل");

    }
    
    ////services/////
    
    @FXML
    private void PublierServices(ActionEvent ev) throws IOException, Exception{

        
        // Same flow as Publier, for services: build the window from DetailsServicesPublies.fxml,
        // give the controller its window wrapper and open it.
        WindowsComponent windowsTMP = new WindowsComponent();

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/MarketPlace/DetailsServicesPublies.fxml"));
        Parent root = fxmlLoader.load();
        DetailsServicesPubliesController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);

        windowsTMP.OpenWithParametrs(root, "Publier liste services", true);
        
        // GetServicePublie reloads the first page and also reinstalls the services page factory.
        this.GetServicePublie();// afficher tableviews

    }
    
    // la demande d'un compte marketplace (MarketPlace/DemandeCompte.fxml)
    @FXML
    private void DemandeCompte(ActionEvent ev) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        // The FXML path comes from InternalRoute, and the loaded controller is cast to
        // DemandeCompteController, so that FXML must declare this controller class.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource(torlabex.Routage.InternalRoute.demandeCompteMarketPlace));
        Parent root = fxmlLoader.load();
        ((DemandeCompteController) fxmlLoader.getController()).initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Demande d'un compte", false);
    }

    /**
     * Loads the first page of services synchronously and derives a provisional page count from
     * meta.total, then installs Createpage as the factory. When the factory's own response
     * arrives, meta.last_page replaces the count if the two differ.
     */
    @FXML
    private void GetServicePublie() throws Exception {
        // Effacer la liste global des service publié
        ServicePublie.clear();  
        //recuperer la liste
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllServicePublies());
        JSONArray element = objectTMP.getJSONArray("data");

        total1 = objectTMP.getJSONObject("meta").getInt("total");
        // Ajouter toutes les services publié au tableviews
        for (int i = 0; i < element.length(); i++) {
            ServicePublie.add(TypeServiceModele.fromJson(element.getJSONObject(i)));
        }

        // Twelve rows per page, plus one: 30 services give 30 / 12 + 1 = 3 pages, and 0 services
        // still give 1.
        int Pagecount = total1 / 12 + 1;
        System.out.println("Pagecount " + Pagecount);
        pagination1.setPageCount(Pagecount);

        // From here on, page changes go through Createpage, whose background load overwrites
        // ServicePublie with the requested page.
        pagination1.setPageFactory(
            pageNumber -> Createpage(pageNumber.intValue())
        );
    }
    
    /**
     * Search counterpart of GetServicePublie. The first request goes through
     * ExternalRoute.getRouteSearch. Later pages come from CreatepageSearch, which builds its own
     * ?search=&page= query from the field's current text.
     */
    private void GetServicePublieSearch(String value) throws Exception {
        ServicePublie.clear();  
        //recuperer la liste
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteSearch(ExternalRoute.getRouteAllServicePublies(), value));
        JSONArray element = objectTMP.getJSONArray("data");

        total1 = objectTMP.getJSONObject("meta").getInt("total");
        // Ajouter toutes les services publié au tableviews
        for (int i = 0; i < element.length(); i++) {
            ServicePublie.add(TypeServiceModele.fromJson(element.getJSONObject(i)));
        }

        // Same page arithmetic as GetServicePublie, applied to the number of matches: 13 matches
        // give 13 / 12 + 1 = 2 pages.
        int Pagecount = total1 / 12 + 1;
        System.out.println("Pagecount " + Pagecount);
        pagination1.setPageCount(Pagecount);

        pagination1.setPageFactory(
            pageNumber -> CreatepageSearch(pageNumber.intValue())
        );
    }
    
    /**
     * Wires the services search field. Clearing the field reloads the full first page
     * synchronously and resets the page count from meta.total, but keeps whatever page factory is
     * installed. Enter with text runs GetServicePublieSearch, and Enter on an empty field shows
     * the alert.
     */
    private void SearchMethode() {
        Text_Recherche1.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.isEmpty() || newValue == null) {               
                ServicePublie.clear();
                try {
                    ServicePublie.clear();
                    //recuperer la liste
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllServicePublies());
                    //transformer JsonObject au jsonArray
                    JSONArray element = objectTMP.getJSONArray("data");

                    // meta.total here counts every published service, since this request carries
                    // no search term.
                    total1 = objectTMP.getJSONObject("meta").getInt("total");
                    //Ajouter tous les services a la liste
                    for (int i = 0; i < element.length(); i++) {
                        ServicePublie.add(TypeServiceModele.fromJson(element.getJSONObject(i)));
                    }

                } catch (Exception ex) {
                }

                // This count is computed even when the request failed, from whatever total1 held
                // last.
                int Pagecount = total1 / 12 + 1;
                System.out.println("Pagecount " + Pagecount);
                pagination1.setPageCount(Pagecount);
                
            }
        });
        Text_Recherche1.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    // An empty field is not searched; as on the products tab, the alert is filled
                    // only for "fr" and "arb".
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
                    } else {

                        try {
                            // The text is passed explicitly for the first request, while later
                            // page loads read the field again.
                            GetServicePublieSearch(Text_Recherche1.getText());
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Same eye column as addButtonToTable, for the services table. It tests getEtat and asks the
     * service publication reason route for the motif.
     */
    private void addButtonToTableService() {

        TableColumn<TypeServiceModele, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }

        Callback<TableColumn<TypeServiceModele, Void>, TableCell<TypeServiceModele, Void>> cellFactory = new Callback<TableColumn<TypeServiceModele, Void>, TableCell<TypeServiceModele, Void>>() {
            @Override
            public TableCell<TypeServiceModele, Void> call(final TableColumn<TypeServiceModele, Void> param) {
                //info-bulle de l'icone details
                Tooltip label_Details = new Tooltip("Détails de la publication");

                // One icon per cell, created by the factory, so each recycled cell shows or hides
                // its own graphic.
                FontAwesomeIconView Detail_icon = new FontAwesomeIconView();

                final TableCell<TypeServiceModele, Void> cell = new TableCell<TypeServiceModele, Void>() {
                    {
                        //eye icon
                        Detail_icon.setGlyphName("EYE");
                        Detail_icon.setFill(Color.valueOf("#155DFC"));
                        Detail_icon.setCursor(Cursor.HAND);
                        Detail_icon.setSize("20");

                        Tooltip.install(Detail_icon, label_Details);

                        Detail_icon.setOnMouseClicked((MouseEvent e) -> {
                            // getIndex follows the cell as it is reused, so the click reads the
                            // service on the row currently displayed.
                            TypeServiceModele service = getTableView().getItems().get(getIndex());//cette ligne pour savoir la quelle ligne ona cliquer
                            try {
                                String motif = null;
                                // A synchronous request on the JavaFX thread; data.motif becomes
                                // the alert text.
                                JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteRaisonEtatPublicationService(service.getId())).getJSONObject("data");

                                motif = objectTMP.get("motif").toString();
                                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                                if (FXMLLoginController.user.getLangage().equals("fr")) {
                                    alert.setTitle("Avertissement");
                                    alert.setHeaderText("Alerte :   ");
                                }
                                if (FXMLLoginController.user.getLangage().equals("arb")) {
                                    alert.setTitle("تنويه");
                                    alert.setHeaderText("تفاصيل النشر :   ");
                                }
                                alert.setContentText(motif);
                                alert.showAndWait();
                            } catch (Exception ex) {
                                // Errors are only printed; the user sees no alert in that case.
                                System.out.println("err aff details exemplaire " + ex);
                            }

                        });

                    }

                    @Override

                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty recycled cells drop their icon so no stale eye remains below the
                        // data.
                        if (empty) {
                            setGraphic(null);
                        } else {
                            // Only services in the "refuser" and "desactiver" states show the
                            // icon.
                            if (getTableView().getItems().get(getIndex()).getEtat().equals("refuser")
                                    || getTableView().getItems().get(getIndex()).getEtat().equals("desactiver")) {
                                setGraphic(Detail_icon);
                            } else {
                                setGraphic(null);
                            }

                        }
                    }
                };
                return cell;
            }
        };
        colBtn.setCellFactory(cellFactory);
        tabServicesPublies.getColumns().add(colBtn);

    }
    
    /**
     * Asks for a target file with a save dialog that opens in the last used folder. If reading
     * FXMLInitialController.path or creating the File throws, for example with a null path, the
     * dialog starts at C:\ instead. Returns null when the user cancels.
     */
    public File save() {
        FileChooser fileChooser = new FileChooser();
        try {
            fileChooser.setInitialDirectory(
                    new File(FXMLInitialController.path));
        } catch (Exception ex) {
            fileChooser.setInitialDirectory(new File("C:\\"));

        }

        // The filter accepts any name; the export appends its own label and .xlsx to whatever is
        // chosen.
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Excel Files", "*"));

        File f = fileChooser.showSaveDialog(save);
        // f est null si l'utilisateur annule
        if (f != null) {
            // The chosen folder is stored back in the static path, so the next dialog opens there.
            FXMLInitialController.path = f.getParent();
        }

        return f;
    }
    
    /**
     * Writes the rows the products table currently holds, which is the page on screen, to a new
     * workbook. Row 0 takes the column header texts and table row i goes to sheet row i + 1. The
     * last column is left out because it is the eye column, which has no cell data.
     */
    @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException {
        int index = 0;
        File f = save();
        // A cancelled dialog ends the export before any workbook is built.
        if (f == null) {
            return;
        }
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Liste Exemplaires publiés");
        XSSFRow headrAbon = sheetAbon.createRow(0);
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);

        index = 1;

        // size() - 1 skips the final eye column: with four data columns plus the eye column, j
        // runs from 0 to 3.
        for (int j = 0; j < tabExemplairesPublies.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(tabExemplairesPublies.getColumns().get(j).getText());
        }

        for (int i = 0; i < tabExemplairesPublies.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < tabExemplairesPublies.getColumns().size() - 1; j++) {
                // getCellData goes through each column's cell value factory, so the sheet holds
                // the same values as the table; null values become empty cells.
                if (tabExemplairesPublies.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tabExemplairesPublies.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }

            }

        }
        // The file name is the chosen path plus a fixed label and the current day: choosing
        // "ventes" gives ventes_DGStock_ListeExemplairePublies followed by the day in yyyy-MM-dd
        // form and .xlsx.
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // try-with-resources closes the stream even when writing fails; the error is printed to
        // stderr and the method returns normally.
        try ( FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_ListeExemplairePublies" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);

        } catch (Exception e) {
            System.err.println(e);
        }

    }
    
    /**
     * Same export for the services table, under the sheet name "Liste service publiés" and with a
     * ListeServicePublies label in the file name.
     */
    @FXML
    public void ExportDonnee1() throws FileNotFoundException, IOException {
        int index = 0;
        File f = save();
        if (f == null) {
            return;
        }
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Liste service publiés");
        XSSFRow headrAbon = sheetAbon.createRow(0);
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);

        index = 1;

        // The final column is again the eye column added by addButtonToTableService, so it gets no
        // header.
        for (int j = 0; j < tabServicesPublies.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(tabServicesPublies.getColumns().get(j).getText());
        }

        for (int i = 0; i < tabServicesPublies.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < tabServicesPublies.getColumns().size() - 1; j++) {
                if (tabServicesPublies.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tabServicesPublies.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }

            }

        }
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The name is built the same way: chosen path, fixed label, current day, then .xlsx.
        try ( FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_ListeServicePublies" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);

        } catch (Exception e) {
            System.err.println(e);
        }

    }

    /**
     * Page factory for a services search. It mirrors Createpage but adds the URL-encoded text of
     * the services search field, read on the JavaFX thread before the task starts.
     */
    public Node CreatepageSearch(int pageindex) {
        // ====================================MASQUER=LE=PAGINATION====================================
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);

        // The field is read on every page request, so paging after an edit searches for the new
        // text.
        String searchTerm = Text_Recherche1.getText();

        // ==========================================================================================
        // numero de page cote API (index de la pagination + 1)
        int pageAPI = pageindex + 1;

        // ==========================================================================================
        // creer le background task
        Task<ObservableList<TypeServiceModele>> task = new Task<>() {
            @Override
            protected ObservableList<TypeServiceModele> call() throws Exception {
                
                // creer un tableaux observables
                ObservableList<TypeServiceModele> tempList = FXCollections.observableArrayList();

                try {

                    // appler la methode
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllServicePublies() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI);

                    // mettre a jour pagination sous ui thread
                    if (objectTMP.has("meta")) {
                        // last_page of the filtered result sets the count, so fewer matches mean
                        // fewer pages.
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");

                        Platform.runLater(() -> {
                            if (pagination1.getPageCount() != totalPages) {
                                pagination1.setPageCount(totalPages);
                                pagination1.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                            }
                        });
                    }

                    // parcourir element par element
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(TypeServiceModele.fromJson(element.getJSONObject(i)));
                    }
                    

                    return tempList;

                } catch (Exception ex) {
                    // Rethrowing fails the task, so the overlay is hidden by the failure handler
                    // and the rows stay as they were.
                    throw ex;
                }
            }
        };

        // ============================MONITOR=LE=TACHE=DU=BACKGROUND===============================
        task.setOnSucceeded(event -> {
            // cacher le progress
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            //mettre a jour les donnees du tabuler view
            ServicePublie.setAll(task.getValue());
            // Runs on the JavaFX thread: the matches replace ServicePublie in one change.
            tabServicesPublies.setItems(ServicePublie);
        });

        // Failure only hides the overlay.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });

        // ========================DEMARRE=LE=THREAD=DE=BACKGROUND==============================="
        // démarrer le threads
        Thread th = new Thread(task);
        th.setDaemon(true); // Empêche le thread de bloquer l’arrêt de l’application
        th.start();

        // retour le tabeau views
        return tabServicesPublies;

    }
    
    /**
     * Page factory for unfiltered products, installed by GetData. It follows the same pattern as
     * Createpage: the overlay goes on, a daemon thread fetches ?page= set to index + 1, the page
     * count follows meta.last_page, and the success handler replaces the rows of RecevedDataHttp.
     */
    private Node CreatePage(int pageindex) {
        // ====================================MASQUER=LE=PAGINATION====================================
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);

        // ==========================================================================================
        // numero de page cote API (index de la pagination + 1)
        int pageAPI = pageindex + 1;

        // ==========================================================================================
        // creer le background task
        Task<ObservableList<ExemplaireModel>> task = new Task<>() {
            @Override
            protected ObservableList<ExemplaireModel> call() throws Exception {
                // creer un tableaux observables
                ObservableList<ExemplaireModel> tempList = FXCollections.observableArrayList();

                try {

                    // appler la methode qui recuperer les donnees
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllExemplairePublies() + "?page=" + pageAPI);

                    // mettre a jour pagination sous ui thread
                    if (objectTMP.has("meta")) {
                        // A response without meta keeps the current page count.
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");

                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                // At most ten page buttons are shown, for example 10 for 25 pages
                                // and 3 for 3 pages.
                                pagination.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                            }
                        });
                    }

                    // parcourir element par element
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(ExemplaireModel.fromJson(element.getJSONObject(i), null));
                    }

                    return tempList;

                } catch (Exception ex) {
                    // Rethrowing fails the task, so the failure handler runs instead of the
                    // success handler.
                    throw ex;
                }
            }
        };

        // ============================MONITOR=LE=TACHE=DU=BACKGROUND===============================
        task.setOnSucceeded(event -> {
            // cacher le progress
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);

            //mettre a jour les donnees du tabuler view
            RecevedDataHttp.setAll(task.getValue());
            // The success handler is on the JavaFX thread, so the table can be updated directly.
            tabExemplairesPublies.setItems(RecevedDataHttp);
        });

        // On failure the overlay is hidden and the earlier rows remain.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
           
        });

        // ========================DEMARRE=LE=THREAD=DE=BACKGROUND==============================="
        // démarrer le threads
        Thread th = new Thread(task);
        th.setDaemon(true); // Empêche le thread de bloquer l’arrêt de l’application
        th.start();

        // retour le tabeau views
        return tabExemplairesPublies;

    }

   
}
