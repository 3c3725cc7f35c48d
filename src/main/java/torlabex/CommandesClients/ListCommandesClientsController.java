/*
 * Shows client orders in three tabs: orders with delivery, orders without delivery and marketplace
 * orders. Each tab is a TableView filled one page at a time from the remote API through NetworkApi
 * and ExternalRoute. Each Pagination gets a page factory that shows an overlay, fetches the
 * 1-based page on a background Task, takes the page count from the response meta and refills a
 * shared ObservableList. Search boxes, a state combo and a filter window swap in other factories
 * or routes. Row icons open edit, delete, validate and print windows; printing fills JasperReports
 * templates, and export writes the loaded page to xlsx.
 */
package torlabex.CommandesClients;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTabPane;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.TorlaBex;
import torlabex.FXMLInitialController;
import torlabex.Filtrage.FiltrageGeneraleController;
import torlabex.Helpers.NetworkApi;
import torlabex.Impression.TypeImpressionController;
import torlabex.Login.FXMLLoginController;
import torlabex.MarketPlace.ModifierEtatCommandeWebController;
import torlabex.Models.CommandeClientModel;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.Magasin;
import torlabex.Models.ModeleClient;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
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
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.Tab;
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
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.view.JasperViewer;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListCommandesClientsController implements Initializable {
    // *****TAB 1

    protected static Stage AjouterStage; // des propriétés de la fenêtre actuelle
    /**
     * Table of the first tab. After each page load its items are replaced from
     * CommandeAvecLivraison. addButtonToTable appends an action column as its last column, and
     * ExportDonnee leaves that column out by stopping one column short.
     */
    @FXML
    private TableView<CommandeClientModel> tabCommandesClient;
    @FXML
    private TableColumn<CommandeClientModel, String> col_reference, col_client, col_date, col_details, col_ttc, col_user;

    /**
     * Marketplace table. Its rows are built with fromJsonListCommandeMarketPlace rather than
     * fromJsonListCommande. Its columns show reference, date, state and total, with no client or
     * creator column.
     */
    @FXML
    private TableView<CommandeClientModel> tabCommandesClient11;
    @FXML
    private TableColumn<CommandeClientModel, String> col_reference11, col_date11, col_details11, col_ttc11;

    // *****TAB 2
    @FXML
    private TableView<CommandeClientModel> tabCommandesClient_sans_livraison;
    /**
     * Columns of the no-delivery table, bound in initTableSansLivraison. col_user1 shows the
     * creator's name, with an empty string when the order has no creator.
     */
    @FXML
    private TableColumn<CommandeClientModel, String> col_reference_sans_livraison, col_client_sans_livraison, col_date_sans_livraison, col_details_sans_livraison, col_ttc_sans_livraison, col_user1;

    /**
     * Search box of the first tab. Enter sends a server-side search, and emptying the box brings
     * back the unfiltered pages; typing alone sends nothing.
     */
    @FXML
    private TextField Text_Recherche;
    /**
     * Search box of the second tab. It is wired by SearchMethodeSansLivraison in the same way as
     * the first tab's box.
     */
    @FXML
    private TextField Text_Recherche1;
    @FXML
    private TextField Text_Recherche11;

    /**
     * Chooses the route used by GetCommandeSansLivraisonFiltre. Its three French labels are
     * matched literally by that method's switch, so an item renamed here must be renamed there
     * too.
     */
    @FXML
    private JFXComboBox<String> combo_etat;

    /**
     * Backing lists of the three tables. Page loads replace their contents with setAll, or with
     * clear and add, instead of creating new lists, so each table keeps observing the same
     * instance.
     */
    private ObservableList<CommandeClientModel> CommandeAvecLivraison = FXCollections.observableArrayList();
    private ObservableList<CommandeClientModel> CommandeSansLivraison = FXCollections.observableArrayList();
    private ObservableList<CommandeClientModel> CommandeMarketPlace = FXCollections.observableArrayList();

    /**
     * Dark overlay and progress pane shown while a page request runs. Both the success and failure
     * handlers hide them, so a failed request does not leave the screen blocked.
     */
    @FXML
    private StackPane stackPaneBlack, StackPaneProgress;

    /**
     * Display-only fields that show the reference of the row last clicked in the first and second
     * tables.
     */
    @FXML
    private TextField num_CodeBarre, num_CodeBarre1;

    @FXML
    private VBox vBoxAttendre;
    /**
     * Static list of order lines shared by every print method and every instance of this
     * controller. Each print clears it before filling it, so lines of a previously printed order
     * never reach the next report.
     */
    static ObservableList<ExemplaireModel> ObservableListExemplairesPannier = FXCollections.observableArrayList();

    @FXML
    private Pagination pagination, pagination1;
    /**
     * Static order count read from meta.total. GetFiltrageAvecLivraison fills it and then uses it
     * for the first tab's page count.
     */
    protected static int total = 0;
    /**
     * Despite its name, GetFiltrageAvecLivraison overwrites this with the server's per_page value
     * and uses it as the divisor of the page count.
     */
    protected int page = 1;
    @FXML
    private Pagination pagination2;
    protected static int total2 = 0;
    protected int page2 = 1;
    /**
     * Static order count for the second tab. Both GetFiltrageSansLivraison and the emptying of
     * Text_Recherche1 set it from meta.total.
     */
    protected static int total1 = 0;
    /**
     * GetFiltrageSansLivraison overwrites this with per_page, which then divides total1 into a
     * page count.
     */
    protected int page1 = 1;
    @FXML
    private JFXTabPane JFXTabPaneCmdClient;

    @FXML
    private JFXButton btn_add, btn_add1;

    private Stage save;
    @FXML
    private JFXButton exporter, exporter1, exporter2;

    /**
     * Last filter criteria received from the filter window. They are kept in fields so that the
     * factories installed by the GetFiltrage methods send the same dates and user id for every
     * page the user browses.
     */
    private String datedebut = "", datefin = "", IdUser = "";
    @FXML
    private Button filtrer;
    @FXML
    private Button filtrer1;
    @FXML
    private Button filtrer11;
    @FXML
    private Label label_filtrer11, label_filtrer1, label_filtrer;

    /**
     * Runs after FXML injection. It translates the screen, fills the state combo, binds the
     * columns of all three tables, hides the marketplace tab when the offer lacks it, appends the
     * action columns and wires the two search boxes.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Raises the static reload flag of FiltrageGeneraleController each time this screen is
        // built.
        FiltrageGeneraleController.reload = true;
        // Language setup must come before the tab removal further down. Both Version methods
        // address tabs by index 0 to 2, and index 2 no longer exists once the marketplace tab is
        // removed.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        // Only RefComande and RefComandeSansLiv change these fields, each time a row is clicked.
        num_CodeBarre.setEditable(false);
        num_CodeBarre1.setEditable(false);
        // Any exception thrown inside this block is printed, and the setup steps after the failing
        // one are skipped.
        try {
            // Tous is preselected, which maps to the global no-delivery route when the state
            // filter runs.
            combo_etat.getItems().addAll("Tous", "En attente d'etre vendu", "Vendu");
            combo_etat.setValue("Tous");
            initTableCommandeLivraison();
            initTableSansLivraison();
            initTableCommandeMarketPlace();

            // Removes the third, marketplace tab unless the offer designation is PROFESSIONAL or
            // E-COMMERCE, or the offer modules hold the value commandes marketPlace. The
            // marketplace table is still bound above and still gets its button column below when
            // the tab is gone.
            if (!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") && !FXMLLoginController.user.getOffre().getDesignation().equals("E-COMMERCE") && !FXMLLoginController.user.getModulesOffre().containsValue("commandes marketPlace")) {
                JFXTabPaneCmdClient.getTabs().remove(2);
            }
            // Each action column is appended after the FXML columns, so it becomes the last column
            // of its table. The three exports rely on this by skipping the last column.
            addButtonToTableMarketPlace();
            addButtonToTable();
            addButtonToTableSansLivraison();
            // Search handlers are attached only for the first two tabs.
            SearchMethodeavaecLivraison();
            SearchMethodeSansLivraison();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the first tab's columns. Client and user go through lambdas that fall back to an empty
     * string when the order has no client or creator. The others use PropertyValueFactory, which
     * looks up a property or getter by the given name, for example reference through getReference.
     */
    private void initTableCommandeLivraison() {
        col_client.setCellValueFactory(cellData -> {
            ModeleClient clientTMP = cellData.getValue().getClient();
            String nom = (clientTMP != null) ? clientTMP.getNom() : "";
            return new SimpleStringProperty(nom);
        });

        col_reference.setCellValueFactory(new PropertyValueFactory<>("reference"));
        col_date.setCellValueFactory(new PropertyValueFactory<>("createdAt"));
        col_details.setCellValueFactory(new PropertyValueFactory<>("details"));
        col_ttc.setCellValueFactory(new PropertyValueFactory<>("totalTTC"));
        col_user.setCellValueFactory(cellData -> {
            ModeleUserAdmin createur = cellData.getValue().getCreateur();
            String nom = (createur != null) ? createur.getName() : "";
            return new SimpleStringProperty(nom);
        });

    }

    /**
     * Marketplace columns. The details column shows the Etat value, which PropertyValueFactory
     * reads through EtatProperty or getEtat.
     */
    private void initTableCommandeMarketPlace() {
        col_reference11.setCellValueFactory(new PropertyValueFactory<>("reference"));
        col_date11.setCellValueFactory(new PropertyValueFactory<>("createdAt"));
        col_details11.setCellValueFactory(new PropertyValueFactory<>("Etat"));
        col_ttc11.setCellValueFactory(new PropertyValueFactory<>("totalTTC"));

    }

    /**
     * Applies the same bindings as the first tab to the no-delivery table, including the
     * empty-string fallback for a missing client or creator.
     */
    private void initTableSansLivraison() {
        col_client_sans_livraison.setCellValueFactory(cellData -> {
            ModeleClient clientTMP = cellData.getValue().getClient();
            String nom = (clientTMP != null) ? clientTMP.getNom() : "";
            return new SimpleStringProperty(nom);
        });

        col_reference_sans_livraison.setCellValueFactory(new PropertyValueFactory<>("reference"));
        col_date_sans_livraison.setCellValueFactory(new PropertyValueFactory<>("createdAt"));
        col_details_sans_livraison.setCellValueFactory(new PropertyValueFactory<>("details"));
        col_ttc_sans_livraison.setCellValueFactory(new PropertyValueFactory<>("totalTTC"));
        col_user1.setCellValueFactory(cellData -> {
            ModeleUserAdmin createur = cellData.getValue().getCreateur();
            String nom = (createur != null) ? createur.getName() : "";
            return new SimpleStringProperty(nom);
        });
    }

    /**
     * Installs the unfiltered page factory on the first tab's Pagination, which passes CreatePage
     * the 0-based index of the page it shows. The add and edit actions and the first table's
     * delete call this again so the list is fetched afresh.
     */
    @FXML
    private void GetCommandeLivraison() throws Exception {
        pagination.setPageFactory(pageIndex -> CreatePage(pageIndex));
    }

    /**
     * Page factory for the unfiltered no-delivery list. It shows the overlay, fetches page
     * pageindex + 1 on a daemon thread and returns the table at once as the page content. The rows
     * arrive later in onSucceeded, which runs on the FX thread and replaces the contents of
     * CommandeSansLivraison.
     */
    private Node CreatePageSansLivraison(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // Pagination counts from 0 and the API from 1, so index 0 requests page=1 and index 4
        // requests page=5.
        final int pageAPI = pageindex + 1;
        Task<ObservableList<CommandeClientModel>> task = new Task<ObservableList<CommandeClientModel>>() {
            @Override
            protected ObservableList<CommandeClientModel> call() throws Exception {
                ObservableList<CommandeClientModel> tempList = FXCollections.observableArrayList();
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCommandesClientSansLivraisonGlobal() + "?page=" + pageAPI);

                    // The server's last_page becomes the page count. The update is posted through
                    // Platform.runLater because this code runs off the FX thread, and it only
                    // applies when the value differs from the current count.
                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        Platform.runLater(() -> {
                            if (pagination1.getPageCount() != totalPages) {
                                pagination1.setPageCount(totalPages);
                                pagination1.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }
                    // Each element of data becomes one order through fromJsonListCommande. A
                    // missing data array throws, and the exception is rethrown so the task ends in
                    // onFailed.
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(CommandeClientModel.fromJsonListCommande(element.getJSONObject(i)));
                    }
                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }
            }
        };

        // Runs on the FX thread after call returns. It hides the overlay, swaps the list contents
        // in a single setAll and attaches the list to the table.
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            CommandeSansLivraison.setAll(task.getValue());
            tabCommandesClient_sans_livraison.setItems(CommandeSansLivraison);

        });

        // On failure the overlay is hidden and the exception printed, and the table keeps the rows
        // it showed before.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });
        // A daemon thread does not keep the JVM alive if the application exits while a request is
        // still pending.
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        // The same TableView instance is returned for every index. Pagination shows it as the page
        // node while its rows are filled asynchronously.
        return tabCommandesClient_sans_livraison;
    }

    /**
     * Search variant of the no-delivery page factory. It sends the same paged request, with a
     * search parameter built from Text_Recherche1 added.
     */
    private Node CreatePageSansLivraisonSearch(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // The text is read here on the FX thread before the task starts. The request therefore
        // uses the text as it was when the page was requested.
        final String searchTerm = Text_Recherche1.getText();
        final int pageAPI = pageindex + 1; // API attend page 1-based

        Task<ObservableList<CommandeClientModel>> task = new Task<ObservableList<CommandeClientModel>>() {
            @Override
            protected ObservableList<CommandeClientModel> call() throws Exception {
                ObservableList<CommandeClientModel> tempList = FXCollections.observableArrayList();
                try {
                    // The term is URL-encoded as UTF-8, so a search for Ali B on the first page
                    // sends search=Ali+B&page=1.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCommandesClientSansLivraisonGlobal() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI);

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
                        tempList.add(CommandeClientModel.fromJsonListCommande(element.getJSONObject(i)));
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
            CommandeSansLivraison.setAll(task.getValue());
            tabCommandesClient_sans_livraison.setItems(CommandeSansLivraison);
        });

        // In this variant a failure only hides the overlay, and the table keeps its previous rows.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        return tabCommandesClient_sans_livraison;
    }

    /**
     * Installs the unfiltered page factory on the second tab. The delete action of that tab calls
     * it to reload once an order is removed.
     */
    @FXML
    private void GetCommandeSansLivraison() throws Exception {
        pagination1.setPageFactory(pageIndex -> CreatePageSansLivraison(pageIndex));
    }

    /**
     * Loads the no-delivery list for the state chosen in combo_etat, after clearing both the list
     * and the table. The whole response of the chosen route is requested without a page parameter
     * and added to CommandeSansLivraison.
     */
    @FXML
    private void GetCommandeSansLivraisonFiltre() throws Exception {

        CommandeSansLivraison.clear();
        tabCommandesClient_sans_livraison.getItems().clear();
        Task<ObservableList<CommandeClientModel>> task = new Task<ObservableList<CommandeClientModel>>() {
            @Override
            protected ObservableList<CommandeClientModel> call() throws InterruptedException, Exception {
                stackPaneBlack.setVisible(true);
                StackPaneProgress.setVisible(true);
                String route = "";
                // Tous, En attente d'etre vendu and Vendu select the global, waiting and sold
                // no-delivery routes. Any other value leaves route as an empty string.
                switch (combo_etat.getValue()) {
                    case "Tous":
                        route = ExternalRoute.getRouteAllCommandesClientSansLivraisonGlobal();
                        break;
                    case "En attente d'etre vendu":
                        route = ExternalRoute.getRouteAllCommandesClientSansLivraisonEnAttente();
                        break;
                    case "Vendu":
                        route = ExternalRoute.getRouteAllCommandesClientSansLivraisonVendu();
                        break;
                    default:
                        break;
                }
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(route);
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        CommandeSansLivraison.add(CommandeClientModel.fromJsonListCommande(element.getJSONObject(i)));
                    }
                    tabCommandesClient_sans_livraison.setItems(CommandeSansLivraison);
                } catch (Exception ex) {
                    throw ex;
                }

                return CommandeSansLivraison;
            }
        };
        task.setOnSucceeded(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);
            tabCommandesClient_sans_livraison.setItems(task.getValue());
        });

        task.setOnFailed(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);
            task.getException().printStackTrace();
        });
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.run();

    }

    /**
     * Opens the order form in create mode inside a new WindowsComponent. It then reinstalls the
     * first tab's page factory so the list is requested again.
     */
    @FXML
    private void Ajouter(ActionEvent event) throws Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/CommandesClients/DetailsCommande.fxml"));
        Parent root = fxmlLoader.load();
        DetailsCommandeController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Ajouter commande client", true);
        GetCommandeLivraison();

    }

    /**
     * Opens the same order form, preloaded through initForUpdate with the given order. The edit
     * icons of both tables call it, and it then reinstalls the first tab's page factory.
     */
    @FXML
    private void Modifier(CommandeClientModel commandeTMP) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/CommandesClients/DetailsCommande.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();

        DetailsCommandeController controller = fxmlLoader.getController();
        controller.initForUpdate(commandeTMP, windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Modifier commande client", true);
        GetCommandeLivraison();
    }

    /**
     * Opens the marketplace state editor. The WindowsComponent and the web order are passed to its
     * controller through initWindow.
     */
    @FXML
    private void ModifierEtatCommandeWeb(CommandeClientModel commandeTMP) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/MarketPlace/ModifierEtatCommandeWeb.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();

        ModifierEtatCommandeWebController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, commandeTMP);
        windowsTMP.OpenWithParametrs(root, "Modifier etat commande web", false);
        GetCommandeLivraison();
    }

    /**
     * Loads the delete view from the CommandesVentes package into a new application-modal stage
     * and blocks in showAndWait until that stage closes. The stage is stored in the static
     * AjouterStage, so each call replaces it and other classes in the package can reach it.
     */
    @FXML
    private void Supprimer(ActionEvent ev) throws IOException
    {
        Parent newRoot = FXMLLoader.load(getClass().getResource("/torlabex/CommandesVentes/SupprimerFXML.fxml"));
        Scene newScene = new Scene(newRoot);
        AjouterStage = new Stage();
        AjouterStage.setTitle("Supprimer la commande");
        AjouterStage.setScene(newScene);
        AjouterStage.initModality(Modality.APPLICATION_MODAL);
        AjouterStage.setResizable(false);
        AjouterStage.showAndWait();
    }

    /**
     * Switches the second tab to the search page factory. It is called when Enter is pressed with
     * text in Text_Recherche1.
     */
    private void GetCommandeSansLivraisonSearch() throws Exception {
        pagination1.setPageFactory(pageIndex -> CreatePageSansLivraisonSearch(pageIndex));
    }

    /**
     * Wires the second tab's search box. Emptying it reloads the unfiltered list, and Enter either
     * searches or, on an empty box, shows an information alert in French or Arabic.
     */
    private void SearchMethodeSansLivraison() throws Exception {
        Text_Recherche1.textProperty().addListener((observable, oldValue, newValue) -> {
            // When the box is emptied, the first page is fetched here on the FX thread only to
            // refresh total1, and errors from that fetch are ignored. The page factory installed
            // afterwards loads the rows again on a background thread.
            if (newValue.isEmpty() || newValue == null) {
                try {
                    CommandeSansLivraison.clear();
                    tabCommandesClient_sans_livraison.getItems().clear();
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCommandesClientSansLivraisonGlobal());
                    JSONArray element = objectTMP.getJSONArray("data");
                    total1 = objectTMP.getJSONObject("meta").getInt("total");
                    for (int i = 0; i < element.length(); i++) {
                        CommandeSansLivraison.add(CommandeClientModel.fromJsonListCommande(element.getJSONObject(i)));
                    }
                } catch (Exception e) {
                }
                // Estimates the page count at 15 rows per page, so a total1 of 20 gives 20 / 15 +
                // 1 = 2. CreatePageSansLivraison later replaces it with the server's last_page.
                int Pagecount = total1 / 15 + 1;
                System.out.println("Pagecount " + Pagecount);
                pagination1.setPageFactory(pageIndex -> CreatePageSansLivraison(pageIndex));
                pagination1.setPageCount(Pagecount);
            }
        });
        // Only Enter triggers the search. The alert texts are set for the fr and arb languages
        // only.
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
                            GetCommandeSansLivraisonSearch();
                        } catch (Exception e1) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Page factory for the delivery list. It follows the same flow as CreatePageSansLivraison, on
     * the delivery route and on pagination. Once the table is filled, it also binds the row height
     * to the header height.
     */
    private Node CreatePage(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        final int pageAPI = pageindex + 1;
        Task<ObservableList<CommandeClientModel>> task = new Task<ObservableList<CommandeClientModel>>() {
            @Override
            protected ObservableList<CommandeClientModel> call() throws Exception {
                ObservableList<CommandeClientModel> tempList = FXCollections.observableArrayList();
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCommandesClientAvecLivraison() + "?page=" + pageAPI);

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
                        tempList.add(CommandeClientModel.fromJsonListCommande(element.getJSONObject(i)));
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
            CommandeAvecLivraison.setAll(task.getValue());
            tabCommandesClient.setItems(CommandeAvecLivraison);
            // Runs after the items change, so the row height tracks the column header through
            // TorlaBex.bindRowHeight.
            updateTableHeaderBinding(tabCommandesClient);
        });

        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        return tabCommandesClient;
    }

    /**
     * Search variant for the delivery tab. It reads Text_Recherche once, URL-encodes it and
     * requests search plus page; success is handled as in CreatePage.
     */
    private Node CreatePageSearch(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        final String searchTerm = Text_Recherche.getText();
        final int pageAPI = pageindex + 1; // API attend page 1-based

        Task<ObservableList<CommandeClientModel>> task = new Task<ObservableList<CommandeClientModel>>() {
            @Override
            protected ObservableList<CommandeClientModel> call() throws Exception {
                ObservableList<CommandeClientModel> tempList = FXCollections.observableArrayList();
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCommandesClientAvecLivraison() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI);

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
                        tempList.add(CommandeClientModel.fromJsonListCommande(element.getJSONObject(i)));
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
            CommandeAvecLivraison.setAll(task.getValue());
            tabCommandesClient.setItems(CommandeAvecLivraison);
            updateTableHeaderBinding(tabCommandesClient);
        });

        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        return tabCommandesClient;
    }

    /**
     * Finds the header background node by its CSS class and passes its height property to
     * TorlaBex.bindRowHeight. Before the table has a skin, lookup returns null, so the binding is
     * deferred to a listener on the skin property.
     */
    private void updateTableHeaderBinding(TableView<CommandeClientModel> table) {
        Node header = table.lookup(".column-header-background");
        if (header == null) {
            table.skinProperty().addListener((observable, oldSkin, newSkin) -> {
                if (newSkin != null) {
                    // The header node exists only once the skin has built it, so it is looked up
                    // again inside the listener. A skin without that node leaves the table
                    // unbound.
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
     * Installs the search page factory on the first tab. Each page the user opens is then
     * requested with whatever text Text_Recherche holds at that moment.
     */
    @FXML
    private void GetCommandeLivraisonSearch() throws Exception {
        pagination.setPageFactory(pageIndex -> CreatePageSearch(pageIndex));
    }

    /**
     * Wires the first tab's search box. An emptied box restores the unfiltered page factory, and
     * Enter runs the search or shows the empty-search alert in French or Arabic.
     */
    private void SearchMethodeavaecLivraison() throws Exception {
        //**********LIVRAISON AVEC LIVRAISON********
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            // When the box is emptied, GetCommandeLivraison swaps back to the unfiltered pages,
            // and any exception from it is swallowed.
            if (newValue.isEmpty() || newValue == null) {
                try {
                    GetCommandeLivraison();
                } catch (Exception e) {
                }
            }
        });
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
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
                            GetCommandeLivraisonSearch();
                        } catch (Exception e1) {
                        }
                    }
                }
            }
        });
    }

    /// Impression
    @FXML
    public void imprimerBonCommande(CommandeClientModel CmdClient) throws SQLException, JRException, IOException, Exception {

        // Prints an order form on the full-size template. The lines, barcode and reference
        // attribute come from the details route, since the row passed in lacks them. With no order
        // given, an error alert is shown and nothing is fetched.
        if (CmdClient == null) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");
            alert.showAndWait();
            return;
        }
        // The shared static list is emptied first so that no lines from an earlier print are mixed
        // in.
        ObservableListExemplairesPannier.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesClientParId(CmdClient.getId()));
        JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
        for (int i = 0; i < element.length(); i++) {
            // Each line combines its exemplaire_details and depot objects. Quantity and price are
            // read as text, setTotalHT receives both, and its result is stored in totalfact as
            // text.
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteAvendre(element.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(element.getJSONObject(i).get("prix").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
            exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
            ObservableListExemplairesPannier.add(exemplaire);
        }
        CmdClient.setListeExemplaires(ObservableListExemplairesPannier);
        // The lines reach the report only through the CollectionBeanParam parameter, because the
        // main data source given to fillReport is empty.
        JRBeanCollectionDataSource itemLivreurs = new JRBeanCollectionDataSource(CmdClient.getListeExemplaires());
        HashMap<String, Object> para = new HashMap<>();
        para.put("CollectionBeanParam", itemLivreurs);
        para.put("Date", CmdClient.getCreatedAt());
        para.put("NumDocument", CmdClient.getNum()+"");
        para.put("Modele", "Bon de commande");
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("codebarre", codebarre);
        // tht is the order's amount in words followed by the wording from the user's currency.
        para.put("tht", CmdClient.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
        para.put("attcodebarre", "Réf :" + attcodebarre);
        para.put("RC", FXMLLoginController.user.getRc() != "null" ? FXMLLoginController.user.getRc() : "Indéfini");
        para.put("NIF", FXMLLoginController.user.getNif() != "null" ? FXMLLoginController.user.getNif() : "Indéfini");
        para.put("NIS", FXMLLoginController.user.getNis() != "null" ? FXMLLoginController.user.getNis() : "Indéfini");
        para.put("Adresse", FXMLLoginController.user.getAdresse() != "null" ? FXMLLoginController.user.getAdresse() : "Indéfini");
        para.put("Tel", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
        para.put("Tel2", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");

        // Shop details come from a separate request on every print. HashMap.put replaces earlier
        // entries, so the Tel and Tel2 set just above from the user are overwritten here by the
        // shop's phone.
        Magasin magasin = GetInfoMagasin();
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "Indéfini");
        para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "Indéfini");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "Indéfini");
        para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");

        // Client fields come from the order passed in. getClient must not return null, since
        // getNom is called on it directly.
        para.put("Concerner", CmdClient.getClient().getNom());

        para.put("email_Concerner", CmdClient.getClient().getEmail() != "null" ? CmdClient.getClient().getEmail() : "/");
        para.put("RC_Concerner", CmdClient.getClient().getRc().toString() != "null" ? CmdClient.getClient().getRc() : " ");
        para.put("NIF_Concerner", CmdClient.getClient().getNif().toString() != "null" ? CmdClient.getClient().getNif() : " ");
        para.put("NIS_Concerner", CmdClient.getClient().getNis().toString() != "null" ? CmdClient.getClient().getNis() : "Indéfini");
        para.put("Adresse_Concerner", CmdClient.getClient().getAdresse() != null ? CmdClient.getClient().getAdresse() : " ");
        para.put("Tel_Concerner", CmdClient.getClient().getPhone() != null ? CmdClient.getClient().getPhone() : " ");

        // Totals are sent as text with the currency's French designation appended. The stamp and
        // the discount fall back to 0 when absent.
        para.put("TotalTTC", CmdClient.getTotalTTC() + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TotalHT", CmdClient.getTotalHT() + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TVA", CmdClient.getTva());
        para.put("somme_taxe", CmdClient.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("timber", CmdClient.getTimbre() != null ? CmdClient.getTimbre() : "0");
        para.put("somme_timber", CmdClient.getMontantTimber() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("remise", (CmdClient.getMontantRemise() != null ? CmdClient.getMontantRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("articles_impositionClient", (CmdClient.getClient().getArticleImposition() != null ? CmdClient.getClient().getArticleImposition() : "/"));
        para.put("articles_imposition", (FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/"));

        // The template is read from the Fichier folder relative to the working directory and
        // compiled on every print. JREmptyDataSource supplies a single empty record, and
        // viewReport with false keeps the application running when the viewer window is closed.
        JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionBonCommande_1.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        JasperViewer jv = new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);

    }
    /**
     * Same steps and parameters as imprimerBonCommande. Only the A5 template loaded at the end
     * differs.
     */
    @FXML
    public void imprimerBonCommandeA5(CommandeClientModel CmdClient) throws SQLException, JRException, IOException, Exception {

        if (CmdClient == null) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");
            alert.showAndWait();
            return;
        }
        // Cleared first, as in every print method, because the list is static and shared.
        ObservableListExemplairesPannier.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesClientParId(CmdClient.getId()));
        JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
        for (int i = 0; i < element.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteAvendre(element.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(element.getJSONObject(i).get("prix").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
            exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
            ObservableListExemplairesPannier.add(exemplaire);
        }
        CmdClient.setListeExemplaires(ObservableListExemplairesPannier);
        JRBeanCollectionDataSource itemLivreurs = new JRBeanCollectionDataSource(CmdClient.getListeExemplaires());
        HashMap<String, Object> para = new HashMap<>();
        para.put("CollectionBeanParam", itemLivreurs);
        para.put("Date", CmdClient.getCreatedAt());
        para.put("NumDocument", CmdClient.getNum()+"");
        para.put("Modele", "Bon de commande");
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("codebarre", codebarre);
        para.put("tht", CmdClient.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
        para.put("attcodebarre", "Réf :" + attcodebarre);
        para.put("RC", FXMLLoginController.user.getRc() != "null" ? FXMLLoginController.user.getRc() : "Indéfini");
        para.put("NIF", FXMLLoginController.user.getNif() != "null" ? FXMLLoginController.user.getNif() : "Indéfini");
        para.put("NIS", FXMLLoginController.user.getNis() != "null" ? FXMLLoginController.user.getNis() : "Indéfini");
        para.put("Adresse", FXMLLoginController.user.getAdresse() != "null" ? FXMLLoginController.user.getAdresse() : "Indéfini");
        para.put("Tel", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
        para.put("Tel2", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");

        // As in the full-size version, the shop's phone replaces the user's phone in Tel and Tel2.
        Magasin magasin = GetInfoMagasin();
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "Indéfini");
        para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "Indéfini");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "Indéfini");
        para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");

        para.put("Concerner", CmdClient.getClient().getNom());

        para.put("email_Concerner", CmdClient.getClient().getEmail() != "null" ? CmdClient.getClient().getEmail() : "/");
        para.put("RC_Concerner", CmdClient.getClient().getRc().toString() != "null" ? CmdClient.getClient().getRc() : " ");
        para.put("NIF_Concerner", CmdClient.getClient().getNif().toString() != "null" ? CmdClient.getClient().getNif() : " ");
        para.put("NIS_Concerner", CmdClient.getClient().getNis().toString() != "null" ? CmdClient.getClient().getNis() : "Indéfini");
        para.put("Adresse_Concerner", CmdClient.getClient().getAdresse() != null ? CmdClient.getClient().getAdresse() : " ");
        para.put("Tel_Concerner", CmdClient.getClient().getPhone() != null ? CmdClient.getClient().getPhone() : " ");

        para.put("TotalTTC", CmdClient.getTotalTTC() + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TotalHT", CmdClient.getTotalHT() + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TVA", CmdClient.getTva());
        para.put("somme_taxe", CmdClient.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("timber", CmdClient.getTimbre() != null ? CmdClient.getTimbre() : "0");
        para.put("somme_timber", CmdClient.getMontantTimber() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("remise", (CmdClient.getMontantRemise() != null ? CmdClient.getMontantRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("articles_impositionClient", (CmdClient.getClient().getArticleImposition() != null ? CmdClient.getClient().getArticleImposition() : "/"));
        para.put("articles_imposition", (FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/"));

        // A5 order template, loaded, compiled and shown the same way as the full-size one.
        JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionBonCommandeA5.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        JasperViewer jv = new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);

    }
    /**
     * Small order form, identical to the other two order prints apart from the template. Imprimer
     * calls it for type 5.
     */
    public void imprimerBonCommandeSmall(CommandeClientModel CmdClient) throws SQLException, JRException, IOException, Exception {

        if (CmdClient == null) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");
            alert.showAndWait();
            return;
        }
        ObservableListExemplairesPannier.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesClientParId(CmdClient.getId()));
        JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
        for (int i = 0; i < element.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteAvendre(element.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(element.getJSONObject(i).get("prix").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
            exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
            ObservableListExemplairesPannier.add(exemplaire);
        }
        CmdClient.setListeExemplaires(ObservableListExemplairesPannier);
        JRBeanCollectionDataSource itemLivreurs = new JRBeanCollectionDataSource(CmdClient.getListeExemplaires());
        HashMap<String, Object> para = new HashMap<>();
        para.put("CollectionBeanParam", itemLivreurs);
        para.put("Date", CmdClient.getCreatedAt());
        para.put("NumDocument", CmdClient.getNum()+"");
        para.put("Modele", "Bon de commande");
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("codebarre", codebarre);
        para.put("tht", CmdClient.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
        para.put("attcodebarre", "Réf :" + attcodebarre);
        para.put("RC", FXMLLoginController.user.getRc() != "null" ? FXMLLoginController.user.getRc() : "Indéfini");
        para.put("NIF", FXMLLoginController.user.getNif() != "null" ? FXMLLoginController.user.getNif() : "Indéfini");
        para.put("NIS", FXMLLoginController.user.getNis() != "null" ? FXMLLoginController.user.getNis() : "Indéfini");
        para.put("Adresse", FXMLLoginController.user.getAdresse() != "null" ? FXMLLoginController.user.getAdresse() : "Indéfini");
        para.put("Tel", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
        para.put("Tel2", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");

        Magasin magasin = GetInfoMagasin();
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "Indéfini");
        para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "Indéfini");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "Indéfini");
        para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");

        para.put("Concerner", CmdClient.getClient().getNom());

        para.put("email_Concerner", CmdClient.getClient().getEmail() != "null" ? CmdClient.getClient().getEmail() : "/");
        para.put("RC_Concerner", CmdClient.getClient().getRc().toString() != "null" ? CmdClient.getClient().getRc() : " ");
        para.put("NIF_Concerner", CmdClient.getClient().getNif().toString() != "null" ? CmdClient.getClient().getNif() : " ");
        para.put("NIS_Concerner", CmdClient.getClient().getNis().toString() != "null" ? CmdClient.getClient().getNis() : "Indéfini");
        para.put("Adresse_Concerner", CmdClient.getClient().getAdresse() != null ? CmdClient.getClient().getAdresse() : " ");
        para.put("Tel_Concerner", CmdClient.getClient().getPhone() != null ? CmdClient.getClient().getPhone() : " ");

        para.put("TotalTTC", CmdClient.getTotalTTC() + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TotalHT", CmdClient.getTotalHT() + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TVA", CmdClient.getTva());
        para.put("somme_taxe", CmdClient.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("timber", CmdClient.getTimbre() != null ? CmdClient.getTimbre() : "0");
        para.put("somme_timber", CmdClient.getMontantTimber() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("remise", (CmdClient.getMontantRemise() != null ? CmdClient.getMontantRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("articles_impositionClient", (CmdClient.getClient().getArticleImposition() != null ? CmdClient.getClient().getArticleImposition() : "/"));
        para.put("articles_imposition", (FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/"));

        // Small-format order template, compiled on each call.
        JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionBonCommandeSmall.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        JasperViewer jv = new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);

    }
    /**
     * Prints a delivery note on the full-size template. Unlike the order prints, it rebuilds the
     * order from the details response, so the delivery data, number and details come from the
     * server. Only the client is kept from the row passed in.
     */
    @FXML
    public void imprimerBonLivraison(CommandeClientModel CmdClient1) throws SQLException, JRException, IOException, Exception {

        if (CmdClient1 == null) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");
            alert.showAndWait();
            return;
        }
        CommandeClientModel CmdClient = CmdClient1;
        ObservableListExemplairesPannier.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesClientParId(CmdClient.getId()));
        // The rebuilt order replaces the argument for the rest of the method. The client is copied
        // back from CmdClient1 because the report reads every client field from this order.
        CmdClient = CommandeClientModel.fromJsonListCommande(objectTMP.getJSONObject("data"));
        CmdClient.setClient(CmdClient1.getClient());
        JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
        for (int i = 0; i < element.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
            // Delivery lines also record the quantity as sold, on top of the quantity to sell used
            // for the line total.
            exemplaire.setQuantiteVendu(element.getJSONObject(i).get("quantite").toString());
            exemplaire.setQuantiteAvendre(element.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(element.getJSONObject(i).get("prix").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
            exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
            ObservableListExemplairesPannier.add(exemplaire);
        }
        CmdClient.setListeExemplaires(ObservableListExemplairesPannier);
        JRBeanCollectionDataSource itemLivreurs = new JRBeanCollectionDataSource(CmdClient.getListeExemplaires());
        HashMap<String, Object> para = new HashMap<>();

        para.put("CollectionBeanParam", itemLivreurs);
        para.put("Date", CmdClient.getCreatedAt());
        // The document number is sent as it is when present, otherwise as Indéfini.
        para.put("NumDocument", CmdClient.getNum() != null ? CmdClient.getNum() : "Indéfini");
        para.put("Modele", "Bon de Livraison");
        // Shop contact fields are set first and then overwritten a few lines down. Tel, Tel2 and
        // Email end up with the user's values, and Site with a blank, because put replaces the
        // earlier entry.
        Magasin magasin = GetInfoMagasin();
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
        para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
        para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
        para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
        para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
        para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("codebarre", codebarre);
        para.put("attcodebarre", "Réf :" + attcodebarre);
        para.put("tht", CmdClient.getTotal_lettre());
        para.put("Tel", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
        para.put("Tel2", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
        para.put("Email", FXMLLoginController.user.getEmail() != null ? FXMLLoginController.user.getEmail() : "Indéfini");
        para.put("Site", " ");
        para.put("Ccp", " ");
        para.put("Banque1", " ");
        para.put("Banque2", " ");
        para.put("Details", CmdClient.getDetails() != null ? CmdClient.getDetails() : "rien");
        // Without a delivery object, DateLivraison and Lieux both print as /. With one, each
        // missing part falls back to / separately.
        if (CmdClient.getLivraison() != null) {
            para.put("DateLivraison", CmdClient.getLivraison().getDateLivraison() != null ? CmdClient.getLivraison().getDateLivraison() : "/");
            para.put("Lieux", CmdClient.getLivraison().getAdresse() != null ? CmdClient.getLivraison().getAdresse() : "/");
        } else {
            para.put("DateLivraison", "/");
            para.put("Lieux", "/");
        }
        para.put("Concerner", CmdClient.getClient().getNom());
        para.put("RC_Concerner", CmdClient.getClient().getRc() != null ? CmdClient.getClient().getRc() : "Indéfini");
        para.put("NIF_Concerner", CmdClient.getClient().getNif() != null ? CmdClient.getClient().getNif() : "Indéfini");
        para.put("Adresse_Concerner", CmdClient.getClient().getAdresse() != null ? CmdClient.getClient().getAdresse() : "Indéfini");
        para.put("Tel_Concerner", CmdClient.getClient().getPhone() != null ? CmdClient.getClient().getPhone() : "Indéfini");
        para.put("articles_impositionClient", (CmdClient.getClient().getArticleImposition() != null ? CmdClient.getClient().getArticleImposition() : "/"));
        para.put("articles_imposition", (FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/"));
        // Full-size delivery template, compiled and shown as for the order forms.
        JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionBonLivraison_1.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        JasperViewer jv = new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);

    }

    /**
     * Page factory for the marketplace tab. It fetches page pageindex + 1 of the marketplace
     * route, parses the rows with fromJsonListCommandeMarketPlace and keeps pagination2 in step
     * with last_page.
     */
    private Node CreatePageMarketPlace(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        final int pageAPI = pageindex + 1;
        Task<ObservableList<CommandeClientModel>> task = new Task<ObservableList<CommandeClientModel>>() {
            @Override
            protected ObservableList<CommandeClientModel> call() throws Exception {
                ObservableList<CommandeClientModel> tempList = FXCollections.observableArrayList();
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCommandesMarketPlace() + "?page=" + pageAPI);

                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        Platform.runLater(() -> {
                            if (pagination2.getPageCount() != totalPages) {
                                pagination2.setPageCount(totalPages);
                                pagination2.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        // Marketplace rows use a parser of their own because their JSON differs
                        // from the client-order list.
                        tempList.add(CommandeClientModel.fromJsonListCommandeMarketPlace(element.getJSONObject(i)));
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
            CommandeMarketPlace.setAll(task.getValue());
            tabCommandesClient11.setItems(CommandeMarketPlace);

        });

        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        return tabCommandesClient11;
    }

    /**
     * Installs the marketplace page factory. The delete and validate icons of that tab call it to
     * reload the list.
     */
    @FXML
    private void GetCommandeMarketPlace() throws Exception {
        pagination2.setPageFactory(pageIndex -> CreatePageMarketPlace(pageIndex));
    }

    /**
     * On a click in the first table, copies the selected order's reference into num_CodeBarre,
     * making the field editable only around setText. A click that selects nothing leaves the field
     * editable.
     */
    @FXML
    private void RefComande(MouseEvent ev) {
        CommandeClientModel cmd = tabCommandesClient.getSelectionModel().getSelectedItem();
        if (cmd != null) {
            num_CodeBarre.setEditable(true);
            num_CodeBarre.setText(cmd.getReference());
            num_CodeBarre.setEditable(false);

        } else {
            num_CodeBarre.setEditable(true);
        }

    }

    /**
     * Same as RefComande, for the no-delivery table and num_CodeBarre1.
     */
    @FXML
    private void RefComandeSansLiv(MouseEvent ev) {
        CommandeClientModel cmd = tabCommandesClient_sans_livraison.getSelectionModel().getSelectedItem();
        if (cmd != null) {
            num_CodeBarre1.setEditable(true);
            num_CodeBarre1.setText(cmd.getReference());
            num_CodeBarre1.setEditable(false);

        } else {
            num_CodeBarre1.setEditable(true);
        }

    }

    /**
     * Sets French prompts, tab titles and column headers. Tabs are addressed by index 0, 1 and 2,
     * so this must run while the marketplace tab still exists, which initialize ensures.
     */
    @FXML
    public void VersionFR() {
        Text_Recherche.setPromptText("tapez pour chercher ");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);
        Text_Recherche1.setPromptText("tapez pour chercher ");
        Text_Recherche1.setAlignment(Pos.TOP_LEFT);
        Text_Recherche11.setPromptText("tapez pour chercher ");
        Text_Recherche11.setAlignment(Pos.TOP_LEFT);
        JFXTabPaneCmdClient.getTabs().get(0).setText("Commandes avec livraison");
        JFXTabPaneCmdClient.getTabs().get(1).setText("Commandes sans livraison");
        JFXTabPaneCmdClient.getTabs().get(2).setText("Commandes MarketPlace");
        num_CodeBarre.setPromptText("Réference de la commande");
        num_CodeBarre1.setPromptText("Réference de la commande");
        btn_add.setText("Ajouter");
        btn_add1.setText("Ajouter");

        col_reference.setText("N°Ref");
        col_client.setText("Client");
        col_date.setText("Date de commande");
        col_details.setText("Détails");
        col_ttc.setText("Montant TTC");
        col_user.setText("Nom d'utilisateur");

        col_reference_sans_livraison.setText("N°Ref");

        col_user1.setText("Nom d'utilisateur");
        col_client_sans_livraison.setText("Client");
        col_date_sans_livraison.setText("Date de commande");
        col_details_sans_livraison.setText("Détails");
        col_ttc_sans_livraison.setText("Montant TTC");

        col_reference11.setText("N°Ref");

        col_ttc11.setText("Montant TTC");
        col_date11.setText("Date de commande");
        col_details11.setText("Détails");

    }

    /**
     * Arabic counterpart of VersionFR. It also relabels the filter and export buttons and aligns
     * the search boxes to the right, and it has the same tab-index requirement.
     */
    @FXML
    public void VersionArb() {
        filtrer.setText("البحث");
        filtrer1.setText("البحث");
        filtrer11.setText("البحث");
        Text_Recherche.setPromptText("اكتب للبحث");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        Text_Recherche1.setPromptText("اكتب للبحث");
        Text_Recherche1.setAlignment(Pos.TOP_RIGHT);
        Text_Recherche11.setPromptText("اكتب للبحث");
        Text_Recherche11.setAlignment(Pos.TOP_RIGHT);
        num_CodeBarre.setPromptText("مرجع الطلب");
        num_CodeBarre1.setPromptText("مرجع الطلب");
        btn_add.setText("أضف");
        btn_add1.setText("أضف");
        exporter.setText("حفظ بصيغة ايكسل");
        exporter1.setText("حفظ بصيغة ايكسل");
        exporter2.setText("حفظ بصيغة ايكسل");

        col_reference.setText("رقم المرجع");
        col_client.setText("الزبون");
        col_date.setText("تاريخ الطلب");
        col_details.setText("تفاصيل");
        col_ttc.setText("المبلغ الاجمالي شامل لضريبة");
        col_user.setText("اسم المستخدم");

        col_reference_sans_livraison.setText("المرجع");

        col_user1.setText("اسم المستخدم");
        col_client_sans_livraison.setText("الزبون");
        col_date_sans_livraison.setText("تاريخ الطلب");
        col_details_sans_livraison.setText("تفاصيل");
        col_ttc_sans_livraison.setText("المبلغ الاجمالي شامل لضريبة");

        col_reference11.setText("المرجع");

        col_ttc11.setText("المبلغ الاجمالي شامل لضريبة");
        col_date11.setText("ناريخ الطلب");
        col_details11.setText("تفاصيل");
        JFXTabPaneCmdClient.getTabs().get(0).setText("الطلبات مع التوصيل");
        JFXTabPaneCmdClient.getTabs().get(1).setText("الطلبات بدون توصيل");
        JFXTabPaneCmdClient.getTabs().get(2).setText("طلبات المتجر الإلكتروني");
        num_CodeBarre.setPromptText("مرجع الطلب");
        num_CodeBarre1.setPromptText("مرجع الطلب");

    }

    /**
     * Fetches the shop's information and builds a Magasin from the data object. Any network or
     * parsing error propagates to the print method that called it.
     */
    private Magasin GetInfoMagasin() throws Exception {
        Magasin magasin;
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetInfosMagasin());
        JSONObject data = objectTMP.getJSONObject("data");
        magasin = Magasin.fromJson(data);
        return magasin;
    }

    /**
     * Asks for a target file, starting in the last folder used. If setting that folder throws, C:\
     * is used instead. When a file is chosen, its parent folder is saved in
     * FXMLInitialController.path for the next dialog; on cancel, null is returned.
     */
    public File save() {
        FileChooser fileChooser = new FileChooser();
        try {
            fileChooser.setInitialDirectory(new File(FXMLInitialController.path));

        } catch (Exception ex) {
            fileChooser.setInitialDirectory(new File("C:\\"));

        }

        // The pattern * accepts any name; the exports add their own suffix and .xlsx to the chosen
        // path.
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Excel Files", "*")
        );
        File f = fileChooser.showSaveDialog(save);
        if (f != null) {
            FXMLInitialController.path = f.getParent();
        }
        return f;
    }

    /**
     * Writes the first tab's loaded page to a new xlsx workbook: a header row of column titles,
     * then one row per item with each value as text. Only the rows currently in the table are
     * exported, which is one page.
     */
    @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException {
        int j = 0, index = 0;
        //*******EXELL
        File f = save();

        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Commandes avec livraison");
        XSSFRow headrAbon = sheetAbon.createRow(0);

        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);

        index = 1;
        // Stops one column short to leave out the action column appended last by addButtonToTable.
        // With seven columns, j runs from 0 to 5.
        for (j = 0; j < tabCommandesClient.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(tabCommandesClient.getColumns().get(j).getText());
        }
        for (int i = 0; i < tabCommandesClient.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (j = 0; j < tabCommandesClient.getColumns().size() - 1; j++) {
                // getCellData goes through each column's cell value factory, so the client and
                // user columns export names. A null value becomes an empty cell.
                if (tabCommandesClient.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tabCommandesClient.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }
        }
        // The output name is the chosen path, a fixed tag, the tab name and today's date as
        // yyyy-MM-dd, followed by .xlsx.
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // try-with-resources closes the stream even if write fails, and the error is printed
        // rather than thrown.
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_" + "DGStock" + "_" + "CommandesAvecLivraison" + fileSuffix + ".xlsx");) {
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    /**
     * Exports the no-delivery tab's loaded page with the same layout as ExportDonnee.
     */
    @FXML
    public void ExportDonnee1() throws FileNotFoundException, IOException {
        int j = 0, index = 0;
        //*******EXELL
        File f = save();

        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Commandes avec livraison");
        XSSFRow headrAbon = sheetAbon.createRow(0);

        // These fixed labels are written first. The title loop below calls createCell on the same
        // indices, which replaces each cell, so the column titles win at every index the loop
        // reaches.
        headrAbon.createCell(0).setCellValue("N°Ref");
        headrAbon.createCell(1).setCellValue("Client");
        headrAbon.createCell(2).setCellValue("Montant TTC");
        headrAbon.createCell(3).setCellValue("Date de vente");
        headrAbon.createCell(4).setCellValue("Nom d'utilisateur");

        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);

        index = 1;
        for (j = 0; j < tabCommandesClient_sans_livraison.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(tabCommandesClient_sans_livraison.getColumns().get(j).getText());
        }
        for (int i = 0; i < tabCommandesClient_sans_livraison.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (j = 0; j < tabCommandesClient_sans_livraison.getColumns().size() - 1; j++) {
                if (tabCommandesClient_sans_livraison.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tabCommandesClient_sans_livraison.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }
        }
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The file name carries CommandesSansLivraison, which keeps it apart from the first tab's
        // export.
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_" + "DGStock" + "_" + "CommandesSansLivraison" + fileSuffix + ".xlsx");) {
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    /**
     * Marketplace export with the same layout: the titles of all columns but the last, then one
     * text row per loaded order.
     */
    @FXML
    public void ExportDonnee2() throws FileNotFoundException, IOException {
        int j = 0, index = 0;
        //*******EXELL
        File f = save();

        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Commandes Marketplace");
        XSSFRow headrAbon = sheetAbon.createRow(0);

        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);

        index = 1;
        for (j = 0; j < tabCommandesClient11.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(tabCommandesClient11.getColumns().get(j).getText());
        }
        for (int i = 0; i < tabCommandesClient11.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (j = 0; j < tabCommandesClient11.getColumns().size() - 1; j++) {
                if (tabCommandesClient11.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tabCommandesClient11.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }
        }
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_" + "DGStock" + "_" + "CommandesMarketplace" + fileSuffix + ".xlsx");) {
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    /**
     * Opens the shared filter window for the second tab, passing it this controller and the label
     * Commande sans livraison.
     */
    @FXML
    private void FiltrerSansLivraison() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Filtrage/FiltrageGenerale.fxml"));
        Parent root = fxmlLoader.load();
        FiltrageGeneraleController controller = fxmlLoader.getController();
        controller.initWindowCommande(windowsTMP, this, "Commande sans livraison");
        windowsTMP.OpenWithParametrs(root, "Filtrage", false);
    }

    /**
     * Opens the filter window for the delivery tab, labelled Commande avec livraison.
     */
    @FXML
    private void FiltrerAvecLivraison() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Filtrage/FiltrageGenerale.fxml"));
        Parent root = fxmlLoader.load();
        FiltrageGeneraleController controller = fxmlLoader.getController();
        controller.initWindowCommande(windowsTMP, this, "Commande avec livraison");
        windowsTMP.OpenWithParametrs(root, "Filtrage", false);
    }

    /**
     * Opens the filter window for the marketplace tab, labelled Commande marketplace.
     */
    @FXML
    private void FiltrerMarketplace() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Filtrage/FiltrageGenerale.fxml"));
        Parent root = fxmlLoader.load();
        FiltrageGeneraleController controller = fxmlLoader.getController();
        controller.initWindowCommande(windowsTMP, this, "Commande marketplace");
        windowsTMP.OpenWithParametrs(root, "Filtrage", false);
    }

    /**
     * Applies a date and user filter to the first tab. The criteria are kept in fields, and page 1
     * is requested once to read meta.total and meta.per_page. The page count is their rounded-up
     * quotient, and the factory installed afterwards requests every page with the same criteria.
     */
    public void GetFiltrageAvecLivraison(String datedebut, String datefin, String IdUser) throws Exception {
        this.datedebut = datedebut;
        this.datefin = datefin;
        this.IdUser = IdUser;
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteFiltrageDate("/api/v1/journal-commandes-livraison", "1", this.datedebut, this.datefin, this.IdUser));
        total = objectTMP.getJSONObject("meta").getInt("total");
        page = objectTMP.getJSONObject("meta").getInt("per_page");
        int Pagecount = 1;
        // Rounded-up division: 47 orders at 15 per page gives 47 % 15 = 2, so 3 + 1 = 4 pages,
        // while 45 orders give exactly 3. per_page must not be 0, or the modulo throws
        // ArithmeticException.
        if (total % page == 0) {
            Pagecount = total / page;
        } else {
            Pagecount = total / page + 1;
        }
        System.out.println("Pagecount " + Pagecount);
        pagination.setPageFactory(pageIndex -> CreatePageFiltrageAvecLivraison(pageIndex));
        pagination.setPageCount(Pagecount);
    }

    /**
     * Loads one filtered page of the delivery journal into CommandeAvecLivraison and returns the
     * table as the page node.
     */
    private Node CreatePageFiltrageAvecLivraison(int pageindex) {

        CommandeAvecLivraison.clear();
        tabCommandesClient.getItems().clear();
        Task<ObservableList<CommandeClientModel>> task = new Task<ObservableList<CommandeClientModel>>() {
            @Override
            protected ObservableList<CommandeClientModel> call() throws InterruptedException, Exception {
                stackPaneBlack.setVisible(true);
                StackPaneProgress.setVisible(true);
                // The page number comes from the Pagination's current index plus one, not from the
                // factory's argument.
                int pageIndex = pagination.getCurrentPageIndex() + 1;

                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteFiltrageDate("/api/v1/journal-commandes-livraison", pageIndex + "", datedebut, datefin, IdUser));
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        CommandeAvecLivraison.add(CommandeClientModel.fromJsonListCommande(element.getJSONObject(i)));
                    }
                    tabCommandesClient.setItems(CommandeAvecLivraison);
                } catch (Exception ex) {
                    throw ex;
                }

                return CommandeAvecLivraison;
            }
        };
        task.setOnSucceeded(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);
            tabCommandesClient.setItems(task.getValue());
        });

        task.setOnFailed(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);
            task.getException().printStackTrace();
        });
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.run();
        return tabCommandesClient;
    }

    /**
     * Same filter flow as GetFiltrageAvecLivraison, on the no-delivery journal route, pagination1,
     * total1 and page1.
     */
    public void GetFiltrageSansLivraison(String datedebut, String datefin, String IdUser) throws Exception {
        this.datedebut = datedebut;
        this.datefin = datefin;
        this.IdUser = IdUser;
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteFiltrageDate("/api/v1/journal-commandes-nonlivraison", "1", datedebut, datefin, IdUser));
        total1 = objectTMP.getJSONObject("meta").getInt("total");
        page1 = objectTMP.getJSONObject("meta").getInt("per_page");
        int Pagecount = 1;
        // Same rounded-up page count as the delivery filter: 30 orders at 15 per page give 2
        // pages, and 31 give 3.
        if (total1 % page1 == 0) {
            Pagecount = total1 / page1;
        } else {
            Pagecount = total1 / page1 + 1;
        }
        System.out.println("Pagecount " + Pagecount);
        pagination1.setPageFactory(pageIndex -> CreatePageFiltrageSansLivraison(pageIndex));
        pagination1.setPageCount(Pagecount);
    }

    /**
     * Filtered no-delivery page. It works like CreatePageFiltrageAvecLivraison, with its own list,
     * table and pagination1.
     */
    private Node CreatePageFiltrageSansLivraison(int pageindex) {

        CommandeSansLivraison.clear();
        tabCommandesClient_sans_livraison.getItems().clear();
        Task<ObservableList<CommandeClientModel>> task = new Task<ObservableList<CommandeClientModel>>() {
            @Override
            protected ObservableList<CommandeClientModel> call() throws InterruptedException, Exception {
                stackPaneBlack.setVisible(true);
                StackPaneProgress.setVisible(true);
                int pageIndex = pagination1.getCurrentPageIndex() + 1;

                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteFiltrageDate("/api/v1/journal-commandes-nonlivraison", pageIndex + "", datedebut, datefin, IdUser));
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        CommandeSansLivraison.add(CommandeClientModel.fromJsonListCommande(element.getJSONObject(i)));
                    }
                    tabCommandesClient_sans_livraison.setItems(CommandeSansLivraison);
                } catch (Exception ex) {
                    throw ex;
                }

                return CommandeSansLivraison;
            }
        };
        task.setOnSucceeded(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);
            tabCommandesClient_sans_livraison.setItems(task.getValue());
        });

        task.setOnFailed(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);
            task.getException().printStackTrace();
        });
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.run();
        return tabCommandesClient_sans_livraison;
    }

    /**
     * Stores the criteria and installs CreatePageMarketplace. Unlike the other two filters, it
     * makes no first request; the page count comes from each response's last_page.
     */
    public void GetFiltrageMarketplace(String datedebut, String datefin, String IdUser) throws Exception {
        this.datedebut = datedebut;
        this.datefin = datefin;
        this.IdUser = IdUser;
        pagination2.setPageFactory(pageIndex -> CreatePageMarketplace(pageIndex));
    }

    /**
     * Filtered marketplace page factory. The criteria fields are copied into final locals before
     * the task starts, so a later filter change does not alter a request that is already running.
     */
    private Node CreatePageMarketplace(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        final int pageAPI = pageindex + 1; // API attend page 1-based
        final String start = datedebut;
        final String end = datefin;

        final String userId = IdUser;
        Task<ObservableList<CommandeClientModel>> task = new Task<ObservableList<CommandeClientModel>>() {
            @Override
            protected ObservableList<CommandeClientModel> call() throws Exception {
                ObservableList<CommandeClientModel> tempList = FXCollections.observableArrayList();
                try {
                    // The journal route receives the 1-based page as a string, so index 2 becomes
                    // 3.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteFiltrageDate("/api/v1/journal-commandes-marketplace", String.valueOf(pageAPI), start, end, userId));

                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        Platform.runLater(() -> {
                            if (pagination2.getPageCount() != totalPages) {
                                pagination2.setPageCount(totalPages);
                                pagination2.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(CommandeClientModel.fromJsonListCommandeMarketPlace(element.getJSONObject(i)));
                    }
                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }
            }
        };

        // On the FX thread, replaces the marketplace rows with this page's orders and hides the
        // overlay.
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            CommandeMarketPlace.setAll(task.getValue());
            tabCommandesClient11.setItems(CommandeMarketPlace);
        });

        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        return tabCommandesClient11;
    }

    /**
     * Appends an action column to the no-delivery table with print, edit and delete icons. The
     * factory builds one HBox of icons per cell. Each handler looks up its order through getIndex
     * at click time, because a cell is reused for other rows while scrolling.
     */
    private void addButtonToTableSansLivraison() {
        // The column title is fixed in French here. The cell type is Void because the cells show
        // only icons.
        TableColumn<CommandeClientModel, Void> colBtn = new TableColumn("Plus info");

        Callback<TableColumn<CommandeClientModel, Void>, TableCell<CommandeClientModel, Void>> cellFactory = new Callback<TableColumn<CommandeClientModel, Void>, TableCell<CommandeClientModel, Void>>() {
            @Override
            public TableCell<CommandeClientModel, Void> call(final TableColumn<CommandeClientModel, Void> param) {
                final TableCell<CommandeClientModel, Void> cell = new TableCell<CommandeClientModel, Void>() {

                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    Tooltip label_impression = new Tooltip("Imprimer document");

                    HBox ele = new HBox();

                    {
                        // Icons and handlers are created once, in the cell's instance initializer
                        // rather than in updateItem, so refreshing a cell does not attach handlers
                        // again.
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
                        File.setGlyphName("PRINT");
                        File.setSize("20");
                        File.setFill(Color.valueOf("#155DFC"));
                        File.setCursor(Cursor.HAND);

                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);
                        Tooltip.install(File, label_impression);

                        ele.getChildren().add(File);
                        ele.getChildren().add(update);
                        ele.getChildren().add(delete);

                        ele.setSpacing(10);
                        ele.setAlignment(Pos.CENTER);
                        // Delete asks for confirmation and calls the client-order delete route
                        // only if confirmed. It then shows the server's reply text and reinstalls
                        // the second tab's page factory; errors are printed, and the table is
                        // refreshed either way.
                        delete.setOnMouseClicked((MouseEvent event) -> {
                            Parent newRoot = null;
                            CommandeClientModel element = getTableView().getItems().get(getIndex());

                            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer la commande de client (commande de vente) ?");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                alert.setTitle("تحذير");
                                alert.setHeaderText("حذف :   ");
                                alert.setContentText("هل أنت متأكد أنك تريد حذف طلب البيع ؟");
                            }
                            alert.showAndWait();
                            // getResult returns the ButtonType that closed the dialog, and its
                            // text is compared with OK.
                            if (alert.getResult().getText().equals("OK")) {
                                try {
                                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteCommandesClient(element.getId()));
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
                                    GetCommandeSansLivraison();

                                } catch (Exception ex) {
                                    System.out.println("err supp " + ex);
                                }

                            }

                            tabCommandesClient_sans_livraison.refresh();

                        });
                        // Edit opens the order form through Modifier, then refreshes this table.
                        update.setOnMouseClicked((MouseEvent event) -> {

                            CommandeClientModel element = getTableView().getItems().get(getIndex());
                            try {
                                Modifier(element);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            tabCommandesClient_sans_livraison.refresh();

                        });
                        // Print passes this row's order to Imprimer, which asks for the document
                        // type.
                        File.setOnMouseClicked((MouseEvent event) -> {
                            CommandeClientModel element = getTableView().getItems().get(getIndex());
                            try {
                                Imprimer(element);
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

        tabCommandesClient_sans_livraison.getColumns().add(colBtn);

    }

    /**
     * Opens the print-type chooser for a client order, then reads the chosen type once, after
     * OpenWithParametrs returns. Types 3, 4 and 5 print the order form in A5, full size and small;
     * types 6, 7 and 8 print the delivery note in A5, full size and small. Any other value prints
     * nothing.
     */
    @FXML
    private void Imprimer(CommandeClientModel cmd) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Impression/TypeImpression.fxml"));
        Parent root = fxmlLoader.load();
        TypeImpressionController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, "commande client");
        windowsTMP.OpenWithParametrs(root, "Imression", false);
        System.out.print("controller.getSelectedType() = " + controller.getSelectedType());
        if (controller.getSelectedType() == 6) {
            imprimerBonLivraisonA5(cmd);
        }
        if (controller.getSelectedType() == 7) {
            imprimerBonLivraison(cmd);
        }
        if (controller.getSelectedType() == 8) {
            imprimerBonLivraisonSmall(cmd);
        }

        if (controller.getSelectedType() == 4) {
            imprimerBonCommande(cmd);
        }
        if (controller.getSelectedType() == 3) {
            imprimerBonCommandeA5(cmd);
        }
        if (controller.getSelectedType() == 5) {
            imprimerBonCommandeSmall(cmd);
        }
    }

    /**
     * A5 delivery note. It uses the same request, rebuilt order, line parsing and parameters as
     * imprimerBonLivraison.
     */
    @FXML
    public void imprimerBonLivraisonA5(CommandeClientModel CmdClient1) throws SQLException, JRException, IOException, Exception {

        if (CmdClient1 == null) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");
            alert.showAndWait();
            return;
        }
        CommandeClientModel CmdClient = CmdClient1;
        ObservableListExemplairesPannier.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesClientParId(CmdClient.getId()));
        CmdClient = CommandeClientModel.fromJsonListCommande(objectTMP.getJSONObject("data"));
        // As in the full-size note, the client comes from the row passed in rather than from the
        // details response.
        CmdClient.setClient(CmdClient1.getClient());
        JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
        for (int i = 0; i < element.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteVendu(element.getJSONObject(i).get("quantite").toString());
            exemplaire.setQuantiteAvendre(element.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(element.getJSONObject(i).get("prix").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
            exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
            ObservableListExemplairesPannier.add(exemplaire);
        }
        CmdClient.setListeExemplaires(ObservableListExemplairesPannier);
        JRBeanCollectionDataSource itemLivreurs = new JRBeanCollectionDataSource(CmdClient.getListeExemplaires());
        HashMap<String, Object> para = new HashMap<>();

        para.put("CollectionBeanParam", itemLivreurs);
        para.put("Date", CmdClient.getCreatedAt());
        para.put("NumDocument", CmdClient.getNum() != null ? CmdClient.getNum() : "Indéfini");
        para.put("Modele", "Bon de Livraison");
        Magasin magasin = GetInfoMagasin();
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
        para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
        para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
        para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
        para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
        para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("codebarre", codebarre);
        para.put("attcodebarre", "Réf :" + attcodebarre);
        para.put("tht", CmdClient.getTotal_lettre());
        para.put("Tel", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
        para.put("Tel2", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
        para.put("Email", FXMLLoginController.user.getEmail() != null ? FXMLLoginController.user.getEmail() : "Indéfini");
        para.put("Site", " ");
        para.put("Ccp", " ");
        para.put("Banque1", " ");
        para.put("Banque2", " ");
        para.put("Details", CmdClient.getDetails() != null ? CmdClient.getDetails() : "rien");
        if (CmdClient.getLivraison() != null) {
            para.put("DateLivraison", CmdClient.getLivraison().getDateLivraison() != null ? CmdClient.getLivraison().getDateLivraison() : "/");
            para.put("Lieux", CmdClient.getLivraison().getAdresse() != null ? CmdClient.getLivraison().getAdresse() : "/");
        } else {
            para.put("DateLivraison", "/");
            para.put("Lieux", "/");
        }
        para.put("Concerner", CmdClient.getClient().getNom());
        para.put("RC_Concerner", CmdClient.getClient().getRc() != null ? CmdClient.getClient().getRc() : "Indéfini");
        para.put("NIF_Concerner", CmdClient.getClient().getNif() != null ? CmdClient.getClient().getNif() : "Indéfini");
        para.put("Adresse_Concerner", CmdClient.getClient().getAdresse() != null ? CmdClient.getClient().getAdresse() : "Indéfini");
        para.put("Tel_Concerner", CmdClient.getClient().getPhone() != null ? CmdClient.getClient().getPhone() : "Indéfini");
        para.put("articles_impositionClient", (CmdClient.getClient().getArticleImposition() != null ? CmdClient.getClient().getArticleImposition() : "/"));
        para.put("articles_imposition", (FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/"));

        // A5 delivery template; only this file name differs from the full-size note.
        JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionBonLivraisonA5.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        JasperViewer jv = new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);

    }
    /**
     * Small delivery note, identical to the other delivery prints apart from the template loaded
     * at the end.
     */
    @FXML
    public void imprimerBonLivraisonSmall(CommandeClientModel CmdClient1) throws SQLException, JRException, IOException, Exception {

        if (CmdClient1 == null) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");
            alert.showAndWait();
            return;
        }
        CommandeClientModel CmdClient = CmdClient1;
        ObservableListExemplairesPannier.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesClientParId(CmdClient.getId()));
        CmdClient = CommandeClientModel.fromJsonListCommande(objectTMP.getJSONObject("data"));
        CmdClient.setClient(CmdClient1.getClient());
        JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
        for (int i = 0; i < element.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteVendu(element.getJSONObject(i).get("quantite").toString());
            exemplaire.setQuantiteAvendre(element.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(element.getJSONObject(i).get("prix").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
            exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
            ObservableListExemplairesPannier.add(exemplaire);
        }
        CmdClient.setListeExemplaires(ObservableListExemplairesPannier);
        JRBeanCollectionDataSource itemLivreurs = new JRBeanCollectionDataSource(CmdClient.getListeExemplaires());
        HashMap<String, Object> para = new HashMap<>();

        para.put("CollectionBeanParam", itemLivreurs);
        para.put("Date", CmdClient.getCreatedAt());
        para.put("NumDocument", CmdClient.getNum() != null ? CmdClient.getNum() : "Indéfini");
        para.put("Modele", "Bon de Livraison");
        Magasin magasin = GetInfoMagasin();
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
        para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
        para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
        para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
        para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
        para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("codebarre", codebarre);
        para.put("attcodebarre", "Réf :" + attcodebarre);
        para.put("tht", CmdClient.getTotal_lettre());
        para.put("Tel", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
        para.put("Tel2", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
        para.put("Email", FXMLLoginController.user.getEmail() != null ? FXMLLoginController.user.getEmail() : "Indéfini");
        para.put("Site", " ");
        para.put("Ccp", " ");
        para.put("Banque1", " ");
        para.put("Banque2", " ");
        para.put("Details", CmdClient.getDetails() != null ? CmdClient.getDetails() : "rien");
        if (CmdClient.getLivraison() != null) {
            para.put("DateLivraison", CmdClient.getLivraison().getDateLivraison() != null ? CmdClient.getLivraison().getDateLivraison() : "/");
            para.put("Lieux", CmdClient.getLivraison().getAdresse() != null ? CmdClient.getLivraison().getAdresse() : "/");
        } else {
            para.put("DateLivraison", "/");
            para.put("Lieux", "/");
        }
        para.put("Concerner", CmdClient.getClient().getNom());
        para.put("RC_Concerner", CmdClient.getClient().getRc() != null ? CmdClient.getClient().getRc() : "Indéfini");
        para.put("NIF_Concerner", CmdClient.getClient().getNif() != null ? CmdClient.getClient().getNif() : "Indéfini");
        para.put("Adresse_Concerner", CmdClient.getClient().getAdresse() != null ? CmdClient.getClient().getAdresse() : "Indéfini");
        para.put("Tel_Concerner", CmdClient.getClient().getPhone() != null ? CmdClient.getClient().getPhone() : "Indéfini");
        para.put("articles_impositionClient", (CmdClient.getClient().getArticleImposition() != null ? CmdClient.getClient().getArticleImposition() : "/"));
        para.put("articles_imposition", (FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/"));

        JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionBonLivraisonSmall.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        JasperViewer jv = new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);

    }

    /**
     * Appends the print, edit and delete column to the first table. The header is picked from the
     * user's language: Plus info for fr, the Arabic label for arb.
     */
    private void addButtonToTable() {
        TableColumn<CommandeClientModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }

        Callback<TableColumn<CommandeClientModel, Void>, TableCell<CommandeClientModel, Void>> cellFactory = new Callback<TableColumn<CommandeClientModel, Void>, TableCell<CommandeClientModel, Void>>() {
            @Override
            public TableCell<CommandeClientModel, Void> call(final TableColumn<CommandeClientModel, Void> param) {
                final TableCell<CommandeClientModel, Void> cell = new TableCell<CommandeClientModel, Void>() {

                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    Tooltip label_impression = new Tooltip("Imprimer document");

                    HBox ele = new HBox();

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
                        File.setGlyphName("PRINT");
                        File.setSize("20");
                        File.setFill(Color.valueOf("#155DFC"));
                        File.setCursor(Cursor.HAND);

                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);
                        Tooltip.install(File, label_impression);

                        ele.getChildren().add(File);
                        ele.getChildren().add(update);
                        ele.getChildren().add(delete);

                        ele.setSpacing(10);
                        ele.setAlignment(Pos.CENTER);
                        // Same delete flow as the no-delivery column. On success it reloads the
                        // first tab through GetCommandeLivraison.
                        delete.setOnMouseClicked((MouseEvent event) -> {
                            Parent newRoot = null;
                            CommandeClientModel element = getTableView().getItems().get(getIndex());

                            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer la commande de client (commande de vente) ?");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                alert.setTitle("تحذير");
                                alert.setHeaderText("حذف :   ");
                                alert.setContentText("هل أنت متأكد أنك تريد حذف طلب البيع ؟");
                            }
                            alert.showAndWait();
                            if (alert.getResult().getText().equals("OK")) {
                                try {
                                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteCommandesClient(element.getId()));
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
                                    GetCommandeLivraison();

                                } catch (Exception ex) {
                                    System.out.println("err supp " + ex);
                                }

                            }

                            tabCommandesClient.refresh();

                        });
                        update.setOnMouseClicked((MouseEvent event) -> {

                            CommandeClientModel element = getTableView().getItems().get(getIndex());
                            try {
                                Modifier(element);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            tabCommandesClient.refresh();

                        });
                        File.setOnMouseClicked((MouseEvent event) -> {
                            CommandeClientModel element = getTableView().getItems().get(getIndex());
                            try {
                                Imprimer(element);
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

        // Like every cell, this column's cells are built by the factory above, one per visible
        // row.
        colBtn.setCellFactory(cellFactory);

        tabCommandesClient.getColumns().add(colBtn);
    }

    /**
     * Appends the marketplace action column. The check icon opens the validation window, the
     * pencil opens the state editor, and the trash deletes through the web-order route.
     */
    private void addButtonToTableMarketPlace() {
        TableColumn<CommandeClientModel, Void> colBtn = new TableColumn("Plus info");

        Callback<TableColumn<CommandeClientModel, Void>, TableCell<CommandeClientModel, Void>> cellFactory = new Callback<TableColumn<CommandeClientModel, Void>, TableCell<CommandeClientModel, Void>>() {
            @Override
            public TableCell<CommandeClientModel, Void> call(final TableColumn<CommandeClientModel, Void> param) {
                final TableCell<CommandeClientModel, Void> cell = new TableCell<CommandeClientModel, Void>() {

                    Tooltip label_update = new Tooltip("Modifier l'état de la commande");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    Tooltip label_impression = new Tooltip("Valider la commande");

                    HBox ele = new HBox();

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
                        Tooltip.install(File, label_impression);

                        ele.getChildren().add(File);
                        ele.getChildren().add(update);
                        ele.getChildren().add(delete);

                        ele.setSpacing(10);
                        ele.setAlignment(Pos.CENTER);
                        // Delete confirms first, then calls getRouteDeleteCommandeWeb instead of
                        // the client-order route and reloads the marketplace pages.
                        delete.setOnMouseClicked((MouseEvent event) -> {

                            CommandeClientModel element = getTableView().getItems().get(getIndex());

                            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer la commande de client (commande de vente) ?");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                alert.setTitle("تحذير");
                                alert.setHeaderText("حذف :   ");
                                alert.setContentText("هل أنت متأكد أنك تريد حذف طلب البيع ؟");
                            }
                            alert.showAndWait();
                            if (alert.getResult().getText().equals("OK")) {
                                try {
                                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteCommandeWeb(element.getId()));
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
                                    GetCommandeMarketPlace();

                                } catch (Exception ex) {
                                    System.out.println("err supp " + ex);
                                }

                            }

                            tabCommandesClient11.refresh();

                        });
                        update.setOnMouseClicked((MouseEvent event) -> {

                            CommandeClientModel element = getTableView().getItems().get(getIndex());
                            try {
                                // The pencil edits the order's marketplace state through
                                // ModifierEtatCommandeWeb.
                                ModifierEtatCommandeWeb(element);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            tabCommandesClient11.refresh();

                        });
                        // Validation opens ValiderCommandMarketPlace with this row's order, then
                        // reinstalls the marketplace page factory so the list is loaded again;
                        // errors are printed.
                        File.setOnMouseClicked((MouseEvent event) -> {
                            CommandeClientModel element = getTableView().getItems().get(getIndex());
                            try {
                                WindowsComponent windowsTMP = new WindowsComponent();
                                FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/CommandesClients/ValiderCommandMarketPlace.fxml"));
                                Parent root = fxmlLoader.load();
                                ValiderCommandMarketPlaceController controller = fxmlLoader.getController();
                                controller.initWindow(windowsTMP, element);
                                windowsTMP.OpenWithParametrs(root, "Valider commande", true);
                                GetCommandeMarketPlace();

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });
                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        // As in the other action columns, empty rows get no graphic.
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

        tabCommandesClient11.getColumns().add(colBtn);

    }
}
