/*
 * Shows the client list in a paginated table filled from a remote API, with a category combo box,
 * a text search triggered by Enter, per-row action icons and an export of the visible rows to an
 * Excel workbook. Each page comes from a Pagination page factory that either CreatePage or
 * CreatePageSearch supplies: it fetches one server page on a background Task, lets the server's
 * last_page reset the page count, and then replaces the contents of the shared RecevedDataHttp
 * list that the table displays. Changing the category, clearing the search box, closing the add,
 * edit, document or delete windows, and confirming a deletion all reload by installing a page
 * factory again. Labels, alerts and the "all categories" entry depend on the logged-in user's
 * language, "fr" or "arb", and the row icons depend on that user's subscription type, offer and
 * modules.
 */
package torlabex.Clients;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.TorlaBex;
import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleClient;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Models.SimpleModel;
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
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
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
import org.json.JSONObject;

public class ListClientController implements Initializable {

    @FXML
    private JFXButton btn_add;
    @FXML
    private AnchorPane panel;
    @FXML
    private TextField Text_Recherche;
    @FXML
    private TableView<ModeleClient> TableauClient;
    @FXML
    private TableColumn<ModeleClient, String> col_nom;
    @FXML
    private TableColumn<ModeleClient, String> col_telephone;
    @FXML
    private TableColumn<ModeleClient, String> col_email;
    @FXML
    private TableColumn<ModeleClient, String> col_nbr;
    @FXML
    private TableColumn<ModeleClient, String> col_user;

    /**
     * Static, so every instance of this controller shares it. CreatePage and CreatePageSearch
     * replace its contents with setAll on the FX thread, SearchMethode and Filtrage clear and
     * refill it, and the table is given this same list as its items.
     */
    public static ObservableList<ModeleClient> RecevedDataHttp = FXCollections.observableArrayList();
    /**
     * Categories in server order. Index i matches item i of the Type combo box, because the combo
     * items are built from these designations before the extra "all" entry is appended at the end.
     */
    private ObservableList<SimpleModel> Categorie = FXCollections.observableArrayList();

    protected static Stage stage;
    /**
     * Window created by Supprimer. It is public and static, so it can be reached outside this
     * instance, and each call to Supprimer replaces it with a new Stage.
     */
    public static Stage StageAddClient;
    @FXML
    private StackPane stackPaneBlack;

    /**
     * permet de gerer le loading
     */
    @FXML
    private StackPane StackPaneProgress;

    /**
     * permet de gerer le message d'attente du loading
     */
    @FXML
    private VBox vBoxAttendre;
    /**
     * combobox catégorie client
     */
    @FXML
    private JFXComboBox<String> Type;

    @FXML
    private Pagination pagination;
    /**
     * total holds the server's meta.total from the last unpaged load in SearchMethode or Filtrage.
     * It is read only to compute the page count when the search box is cleared.
     */
    private static int total = 0, per_page = 1;

    /**
     * Owner window handed to showSaveDialog in save().
     */
    private Stage save;

    @FXML
    private JFXButton exporter;

    /**
     * Each step depends on the ones before it: the action column is added before paging starts,
     * and the Type combo is filled before GetData's first page reads its selection. All steps
     * share one try block, so a failure in any of them, such as the category request, skips every
     * later step. That leaves the table without data or search, and the error is only logged.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // The two checks are independent. A language other than "fr" or "arb" keeps the texts
        // defined in the FXML.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        try {
            setCellTable();
            GetCategorieClient();
            ChangeCategorie();
            addButtonToTable();
            GetData();
            SearchMethode();

        } catch (Exception ex) {
            Logger.getLogger(ListClientController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }     
    /**
     * PropertyValueFactory looks up each property by name on ModeleClient, trying a nomProperty()
     * method first and then a getNom() getter. A misspelled name produces empty cells, not an
     * exception.
     */
    private void setCellTable() {

        col_nom.setCellValueFactory(new PropertyValueFactory<>("nom"));
        col_telephone.setCellValueFactory(new PropertyValueFactory<>("phone"));
        col_nbr.setCellValueFactory(new PropertyValueFactory<>("nbr_avis"));
        col_email.setCellValueFactory(new PropertyValueFactory<>("email"));
        // The creator column is computed instead of looked up by name. A client with no creator
        // shows an empty string rather than failing on null.
        col_user.setCellValueFactory((cellData) -> {
            ModeleUserAdmin createur = cellData.getValue().getCreateur();
            String nom = createur != null ? createur.getName() : "";
            return new SimpleStringProperty(nom);
        });

    }

    /**
     * methode permet de avoir les données de table
     *
     * @throws Exception
     */
    
    private void GetData() throws Exception {
        // Utilise createPage pour charger dynamiquement chaque page
        
            pagination.setPageFactory(pageIndex -> CreatePage(pageIndex));
        
    }
    /**
     * Methode permet d'ajouter client
     *
     * @param ev
     * @throws Exception
     */
    @FXML
    public void addClient(ActionEvent ev) throws Exception {

        // Opens the details form in new-client mode, and the form's controller receives the same
        // WindowsComponent through initWindow. The GetData call afterwards reinstalls the normal
        // page factory, which also drops any search in progress.
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(this.getClass().getResource("/torlabex/Clients/DetailsClient.fxml"));
        Parent root = fxmlLoader.load();
        DetailsClientsController controller
                = (DetailsClientsController) fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Ajouter client", false);

        GetData();
    }
    //gestion de client

    @FXML
    public void OpentDocumentClient(ModeleClient clientTMP) throws Exception {

        // Passes only the client's id to the document-list controller. The list is then reloaded
        // the same way as after adding a client.
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(this.getClass().getResource("/torlabex/Clients/ListeDocumentClient.fxml"));
        Parent root = fxmlLoader.load();
        ListeDocumentClientController controller
                = (ListeDocumentClientController) fxmlLoader.getController();
        controller.initWindow(windowsTMP, clientTMP.getId());
        windowsTMP.OpenWithParametrs(root, "Ajouter client", true);
        GetData();
    }

    @FXML
    public void Modifier(ModeleClient clientTMP) throws Exception {

        // Uses the same form as addClient, but initForUpdate preloads the given client. The list
        // is reloaded afterwards so the edited values come back from the server.
        FXMLLoader fxmlLoader = new FXMLLoader(this.getClass().getResource("/torlabex/Clients/DetailsClient.fxml"));
        Parent root = fxmlLoader.load();

        WindowsComponent windowsTMP = new WindowsComponent();
        DetailsClientsController controller
                = (DetailsClientsController) fxmlLoader.getController();
        controller.initForUpdate(clientTMP, windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Modifier commande client", false);
        GetData();
    }

    //fin gestion de client
    /**
     * methode permet d'ouvrir une fenetre de supprimer client
     *
     * @param ev
     * @throws IOException
     */
    @FXML
    private void Supprimer(ActionEvent ev) throws IOException {

        // Loads the deletion form without keeping its controller. Because showAndWait blocks until
        // this modal window closes, the reload below runs only after it has closed.
        Parent newRoot = FXMLLoader.load(this.getClass().getResource("/torlabex/Clients/SupprimerFXML.fxml"));
        Scene newScene = new Scene(newRoot);
        StageAddClient = new Stage();
        StageAddClient.setTitle("Supprimer client");
        StageAddClient.setScene(newScene);
        StageAddClient.initModality(Modality.APPLICATION_MODAL);
        StageAddClient.setResizable(false);
        StageAddClient.showAndWait();

        // GetData is wrapped here because this handler declares only IOException.
        try {
            GetData();
        } catch (Exception ex) {
            Logger.getLogger(ListClientController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * methode permet d'ouvrir une fenetre d'archive client
     *
     * @param client
     * @throws Exception
     */
    @FXML
    private void Archive(ModeleClient client) throws Exception {

        // Hands the whole client to the archive controller. Unlike Modifier, no reload follows.
        FXMLLoader fxmlLoader = new FXMLLoader(this.getClass().getResource("/torlabex/Clients/Archive.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();
        ArchiveController controller
                = (ArchiveController) fxmlLoader.getController();
        controller.initDataArchive(client);
        windowsTMP.OpenWithParametrs(root, "Archive client", true);

    }
    
    /**
     * methode permet d'ouvrir une fenetre des avis client
     *
     * @param client
     * @throws Exception
     */
    @FXML
    private void AvisClient(ModeleClient client) throws Exception {

        // Opens the review window for one client through AvisParClientController.initWindow. As
        // with Archive, the list is not reloaded afterwards.
        FXMLLoader fxmlLoader = new FXMLLoader(this.getClass().getResource("/torlabex/Clients/AvisParClient.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();
        AvisParClientController controller
                = (AvisParClientController) fxmlLoader.getController();
        controller.initWindow(client);
        windowsTMP.OpenWithParametrs(root, "Avis de client", true);

    }
    
      /**
       * Installs CreatePageSearch as the page factory, so the current page and every later one is
       * fetched using the text in Text_Recherche and the selected category.
       */
      private void GetDataSearch() throws Exception {

        // Utilise createPage pour charger dynamiquement chaque page
        
            pagination.setPageFactory(pageIndex -> CreatePageSearch(pageIndex));
        
    }
    /**
     * methode permet de recherche des clients
     *
     * @throws Exception
     */
    private void SearchMethode() throws Exception {
        // Clearing the box restores the unfiltered list. The first server page is fetched
        // synchronously on the FX thread into RecevedDataHttp, total gives a page count, and
        // CreatePage becomes the factory again. Failures in that fetch are ignored, so the list
        // can stay cleared until CreatePage refills it. Non-empty edits do nothing here, because
        // searching waits for Enter.
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {

            if (newValue.isEmpty() || newValue == null) {

                RecevedDataHttp.clear();

                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllClients());
                    JSONArray element = objectTMP.getJSONArray("data");
                    total = objectTMP.getJSONObject("meta").getInt("total");
                    for (int i = 0; i < element.length(); i++) {
                        RecevedDataHttp.add(ModeleClient.fromJson(element.getJSONObject(i)));
                    }

                } catch (Exception e) {

                }
                // Uses 14 rows per page, with integer division plus one: a total of 20 gives 20 /
                // 14 + 1 = 2 pages. CreatePage later overwrites this count with the server's
                // last_page whenever its response has a meta object.
                int Pagecount = total / 14 + 1;
                System.out.println("Pagecount " + Pagecount);
                pagination.setPageFactory(pageIndex -> CreatePage(pageIndex));
                pagination.setPageCount(Pagecount);

            }

        });

        // Pressing Enter with an empty box shows an information alert in the user's language
        // instead of searching. Any other text switches paging to search mode, and an exception
        // while installing it is silently dropped.
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {

                    if (Text_Recherche.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher,veuillez entrer chaine de caractère"
                                    + "dans le champ de recherche!");
                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تحذير");
                            alert.setHeaderText("تحذير :   ");
                            alert.setContentText("إذا كنت تريد البحث، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }
                        alert.showAndWait();

                    } else {
                         try {
                              GetDataSearch();
                         } catch (Exception e1) {
                         
                         }
                    }

                }
            }
        });

    }
    /**
     * Page factory for unfiltered paging, called by Pagination on the FX thread. It shows the
     * loading overlay and returns the same TableauClient node immediately; the rows arrive later
     * when the background Task finishes.
     */
    private Node CreatePage(int pageindex) {

        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);

        // Définir la page actuelle
        int pageAPI = pageindex + 1;  // +1 pour que la page commence à 1

        // Récupérer le type sélectionné dans la ComboBox
        String selectedType = Type.getValue();
        // The combo's value and index are read here on the FX thread and captured by the Task, so
        // the worker thread never reads the control itself.
        int selectedIndex = Type.getSelectionModel().getSelectedIndex();

        // Utilisation d'un Task pour éviter de bloquer l'interface utilisateur
        Task<ObservableList<ModeleClient>> task = new Task<ObservableList<ModeleClient>>() {
            // Runs on the worker thread and returns a fresh list instead of touching
            // RecevedDataHttp, which is changed only on the FX thread. Pagination counts pages
            // from 0 and the API from 1, so pageindex 2 requests page=3.
            @Override
            protected ObservableList<ModeleClient> call() throws Exception {
                ObservableList<ModeleClient> tempList = FXCollections.observableArrayList();
                String route;

                // Vérifier si le type est spécifique ou pour "Tous" / "الكل"
                if (selectedType == null || selectedType.equals("Tous") || selectedType.equals("الكل")) {
                    // The "all" entries are recognised by their text in both languages, and null
                    // means nothing has been chosen yet. In all of these cases no type parameter
                    // is sent.
                    route = ExternalRoute.getRouteAllClients() + "?page=" + pageAPI;
                } else {
                    // selectedIndex lines up with Categorie because of how GetCategorieClient
                    // builds the combo. With three categories, index 1 sends
                    // Categorie.get(1).getId(), and pageindex 2 then gives "?type=<that
                    // id>&page=3".
                    route = ExternalRoute.getRouteAllClients() + "?type=" + Categorie.get(selectedIndex).getId() + "&page=" + pageAPI;
                }
                  try {
                    JSONObject objectTMP = NetworkApi.httpGet(route);
                          
                    // The page count comes from meta.last_page. It is posted with
                    // Platform.runLater because Pagination is a UI control, and it is applied only
                    // when it differs from the current count.
                    if (objectTMP.has("meta")) {   
                    int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");

                    Platform.runLater(() -> {
                        if (pagination.getPageCount() != totalPages) {
                            pagination.setPageCount(totalPages);
                            pagination.setMaxPageIndicatorCount(totalPages);
                        }
                    });
                }
                    // A response without a "data" array makes getJSONArray throw, which fails the
                    // Task.
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(ModeleClient.fromJson(element.getJSONObject(i)));
                    }

                    return tempList;

                } catch (Exception ex) {

                    // Rethrowing ends the Task in the failed state, so setOnFailed runs and hides
                    // the overlay.
                    throw ex;
                    
                }   

               
            }
        };

        // Quand le Task est terminé
        task.setOnSucceeded(event -> {
            // JavaFX runs this handler on the FX thread after call() returns. The list's contents
            // are replaced in one setAll, so the table refreshes once.
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);

            // Mettre à jour la liste des données avec le résultat du Task
            RecevedDataHttp.setAll(task.getValue());

            // Mettre à jour le TableView
            TableauClient.setItems(RecevedDataHttp);

            // Ajuster la hauteur de la ligne dans la table
            updateTableHeaderBinding(TableauClient);

        });

        // Gestion des échecs
        task.setOnFailed(event -> {
            // On failure the overlay is hidden and the table keeps the rows it had before. The
            // error is only printed.
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        // Démarrer le Task dans un thread séparé
        Thread th = new Thread(task);
        // As a daemon thread, a request still in flight does not keep the JVM running once every
        // other non-daemon thread has ended.
        th.setDaemon(true);
        th.start();

        // Retourner le TableauClient
        return TableauClient;
    }

   
    /**
     * Search counterpart of CreatePage, with the same overlay, Task, page-count and list-update
     * flow; only the route adds a search parameter.
     */
    private Node CreatePageSearch(int pageindex) {

        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        
        int pageAPI = pageindex + 1;  
        
        // The search text is read each time a page is requested. Paging through results therefore
        // uses whatever the box holds at that moment, not the text present when Enter was pressed.
        String searchTerm = Text_Recherche.getText();
        
        String selectedType = Type.getValue();
        int selectedIndex = Type.getSelectionModel().getSelectedIndex();
        Task<ObservableList<ModeleClient>> task = new Task<ObservableList<ModeleClient>>() {
            @Override
            protected ObservableList<ModeleClient> call() throws Exception {
                ObservableList<ModeleClient> tempList = FXCollections.observableArrayList();
                 String route;
                if (selectedType == null || 
                    selectedType.equals("Tous") || 
                    selectedType.equals("الكل")) {
                    // URLEncoder keeps the term inside a single query value: "a b&c" becomes
                    // "a+b%26c", so an ampersand in the term cannot start a new parameter.
                    route = ExternalRoute.getRouteAllClients() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8")+ "&page=" + pageAPI;
                } else {
                    // Uses the same index-to-category mapping as CreatePage, with the type placed
                    // before search and page.
                    route = ExternalRoute.getRouteAllClients() 
                        + "?type=" + Categorie.get(selectedIndex).getId()
                        + "&search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI;
                };

                try {
                    JSONObject objectTMP = NetworkApi.httpGet(route);
                    // Search results carry their own last_page, so the page count shrinks or grows
                    // to match the number of matching clients.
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
                        tempList.add(ModeleClient.fromJson(element.getJSONObject(i)));
                    }

                    return tempList;

                } catch (Exception ex) {

                    throw ex;
                }
            }
        };

        // Quand le Task est terminé
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);

            // Mettre à jour la liste des données avec le résultat du Task
            RecevedDataHttp.setAll(task.getValue());

            // Mettre à jour le TableView
            TableauClient.setItems(RecevedDataHttp);

            // Ajuster la hauteur de la ligne dans la table
            updateTableHeaderBinding(TableauClient);

        });

        // Gestion des échecs
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        // Démarrer le Task dans un thread séparé
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        // Retourner le TableauClient
        return TableauClient;
    }

      /**
     * Ajuste la hauteur des lignes du TableView dynamiquement selon la hauteur
     * de l'en-tête.
     *
     * @param table la table dont on veut ajuster les lignes
     */
    private void updateTableHeaderBinding(TableView<ModeleClient> table) {
        // Tentative de récupèrer le header de table si présent
        Node header = table.lookup(".column-header-background");
        // lookup finds the header only once the table's skin exists; before that it returns null.
        // In that case the binding is deferred until a skin is set.
        if (header == null) {
            // Le skin n'est pas encore chargé -> on attend le changement
            table.skinProperty().addListener((observable, oldSkin, newSkin) -> {
                // This listener stays registered, so any later skin change also rebinds the row
                // height.
                if (newSkin != null) {
                    // Récupère le header dès que prêt
                    Node newHeader = table.lookup(".column-header-background");
                    if (newHeader != null) {
                        // Bind la hauteur des lignes sur la hauteur du header
                        TorlaBex.bindRowHeight(table, ((Region) newHeader).heightProperty());
                    }
                }
            });
        } else {
            // Hands the header's height property to TorlaBex.bindRowHeight, so the row height is
            // tied to the live header height rather than a fixed number.
            TorlaBex.bindRowHeight(table, ((Region) header).heightProperty());
        }
    }

    /**
     * textes de l'interface en français
     */
    @FXML
    public void VersionFR() {
        // French labels with the search text aligned left. VersionArb sets the Arabic labels and
        // aligns it right.
        Text_Recherche.setPromptText("tapez pour chercher un client ");
        btn_add.setText("Ajouter");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);
        col_nom.setText("Nom");
        col_telephone.setText("Telephone");
        col_email.setText("Email");
        col_nbr.setText("Nbr avis");
        col_user.setText("Nom d'utilisateur");
        Type.setPromptText("Catégorie");

    }

    @FXML
    public void VersionArb() {
        Text_Recherche.setPromptText("اكتب للبحث عن زبون");
        btn_add.setText("أضف");
        // Right alignment matches Arabic, which is written right to left.
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        col_nom.setText("الاسم");
        col_telephone.setText("رقم الهاتف");
        col_email.setText("البريد الالكتروني");
        col_nbr.setText("عدد المراجعات");
        col_user.setText("اسم المستخدم");
        Type.setPromptText("فئة الزبون");
        exporter.setText("حفظ بصيغة ايكسل");

    }

    /**
     * Fetches every category in one unpaged request, synchronously on the calling thread, and
     * throws if the response has no "data" array.
     */
    private void GetCategorieClient() throws Exception {
        // Clearing first keeps the index mapping exact if this method runs again.
        Categorie.clear();

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCategorieClientNonPagine());
        JSONArray element = objectTMP.getJSONArray("data");

        for (int i = 0; i < element.length(); i++) {
            Categorie.add(SimpleModel.fromJson(element.getJSONObject(i)));
        }

        // The combo items are the designations in the same order as Categorie, which is what the
        // index lookups in CreatePage and CreatePageSearch rely on.
        Type.setItems(Categorie.stream()
                .map(SimpleModel::getDesignation)
                .collect(Collectors.toCollection(FXCollections::observableArrayList))
        );

        // The "all" entry is appended last, so its index equals Categorie.size(). It is never
        // passed to Categorie.get, because both page factories check its text first.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            Type.getItems().add("Tous");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            Type.getItems().add("الكل");
        }
    }

    private void ChangeCategorie() {

        // Any value change, including picking the "all" entry, reinstalls the normal page factory,
        // which also leaves search mode. Errors are only printed.
        Type.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue ov, String t, String t1) {
                try {
                    GetData();

                } catch (Exception ex) {
                    System.out.println("err categorie " + ex);
                }
            }
        });
    }

    /**
     * Loads the clients matching the given state in one synchronous request and records
     * meta.total. It sets the table's items directly without changing the Pagination.
     */
    private void Filtrage(String etat) throws Exception {
        RecevedDataHttp.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteFiltrageClientParType(etat));
        JSONArray element = objectTMP.getJSONArray("data");
        total = objectTMP.getJSONObject("meta").getInt("total");
        for (int i = 0; i < element.length(); i++) {
            RecevedDataHttp.add(ModeleClient.fromJson(element.getJSONObject(i)));

        }
        TableauClient.setItems(RecevedDataHttp);
    }

    /**
     * Opens a file save window to retrieve the filename and path where to save
     * the file.
     *
     * @return le nom et le chemin du fichier.
     */
    public File save() {

        // Remembers the last folder across calls through the static FXMLInitialController.path, so
        // the next export starts where the previous one was saved.
        FileChooser fileChooser = new FileChooser();

        // If building the initial directory throws, for instance when the stored path is null, the
        // dialog starts at C:\ instead.
        try {
            fileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            fileChooser.setInitialDirectory(new File("C:\\"));
        }
        // The pattern "*" matches any name. The .xlsx extension is added later in ExportDonnee.
        fileChooser
                .getExtensionFilters()
                .addAll(
                        new FileChooser.ExtensionFilter("Excel Files", "*")
                );

        File f = fileChooser.showSaveDialog(save);
        // A cancelled dialog returns null and leaves the remembered folder unchanged.
        if (f != null) {
            FXMLInitialController.path = f.getParent();
        }
        return f;
    }

    /**
     * Exports only the rows currently in the table, which is the single server page on display,
     * not every client.
     */
    @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException {
        int index = 0;
        File f = save();
        // dialogue annulé
        if (f == null) {
            return;
        }
        // An in-memory XSSF workbook: sheet row 0 holds the column titles and each following row
        // holds one table row.
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Liste clients");
        XSSFRow headrAbon = sheetAbon.createRow(0);
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        index = 1;
        // size() - 1 leaves out the last column, which is the icon column that addButtonToTable
        // appends after the FXML columns. With five text columns plus the icon column, j runs from
        // 0 to 4.
        for (int j = 0; j < TableauClient.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(TableauClient.getColumns().get(j).getText());
        }

        // Table row i goes to sheet row i + 1 because row 0 holds the titles. Null values become
        // empty strings, so every exported column gets a cell.
        for (int i = 0; i < TableauClient.getItems().size(); i++) {

            headrAbon = sheetAbon.createRow(i + 1);

            for (int j = 0; j < TableauClient.getColumns().size() - 1; j++) {
                // getCellData goes through each column's cell value factory, so the creator column
                // exports the same name shown on screen.
                if (TableauClient.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(TableauClient.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }

        }

        // The file written is the chosen path followed by a fixed text, the current date as
        // yyyy-MM-dd and ".xlsx". It is therefore not exactly the name typed in the dialog.
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // try-with-resources closes the stream even when writing fails. Write errors are only
        // printed, so the user gets no alert.
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_ListeClients" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);

        } catch (Exception e) {
            System.err.println(e);
        }

    }

    /**
     * Builds the action column whose header text follows the user's language, then appends it to
     * the table.
     */
    private void addButtonToTable() {
        TableColumn<ModeleClient, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn<>("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn<>("المزيد");
        }
        // Each cell builds its own icons and HBox once, in the initializer block, and reuses them
        // as the cell is recycled from row to row.
        Callback<TableColumn<ModeleClient, Void>, TableCell<ModeleClient, Void>> cellFactory = new Callback<TableColumn<ModeleClient, Void>, TableCell<ModeleClient, Void>>() {
            @Override
            public TableCell<ModeleClient, Void> call(final TableColumn<ModeleClient, Void> param) {
                final TableCell<ModeleClient, Void> cell = new TableCell<ModeleClient, Void>() {
                    Tooltip label_Files = new Tooltip("Documents client");
                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    Tooltip label_Archive = new Tooltip("Archive");
                    Tooltip label_Avis = new Tooltip("Avis de client");

                    HBox ele = new HBox();

                    {
                        FontAwesomeIconView add = new FontAwesomeIconView();
                        add.setGlyphName("INBOX");
                        add.setFill(Color.DARKORANGE);
                        add.setCursor(Cursor.HAND);
                        add.setSize("20");

                        FontAwesomeIconView avis = new FontAwesomeIconView();
                        avis.setGlyphName("COMMENT");
                        avis.setFill(Color.DARKBLUE);
                        avis.setCursor(Cursor.HAND);
                        avis.setSize("20");
                        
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

                        FontAwesomeIconView File = new FontAwesomeIconView();
                        File.setGlyphName("FILE");
                        File.setFill(Color.valueOf("#155DFC"));
                        File.setCursor(Cursor.HAND);
                        File.setSize("20");

                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);
                        Tooltip.install(add, label_Archive);
                        Tooltip.install(File, label_Files);
                        Tooltip.install(avis, label_Avis);

                        delete.setOnMouseClicked((MouseEvent event) -> {
                            ModeleClient element = getTableView().getItems().get(getIndex());

                            try {
                                Modifier(element);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            TableauClient.refresh();
                        });
                        
                        // The document icon appears only for the subscription types
                        // "stock_service" and "service".
                        if (FXMLLoginController.user.getTypeAbonnement().equals("stock_service")
                                || FXMLLoginController.user.getTypeAbonnement().equals("service")) {
                            ele.getChildren().add(File);
                        }
                        // The archive icon (INBOX, with the "Archive" tooltip) is added only when
                        // the offer is neither LITE nor FREE and the modules map holds no
                        // "archives clients" value.
                        if (!FXMLLoginController.user.getOffre().getDesignation().equals("LITE")
                                && !FXMLLoginController.user.getOffre().getDesignation().equals("FREE")
                                && !FXMLLoginController.user.getModulesOffre().containsValue("archives clients")) {

                            ele.getChildren().add(add);
                        }
                        
                        // The review icon appears for the PROFESSIONAL offer, or for any offer
                        // whose modules include "avis clients".
                        if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                                ||FXMLLoginController.user.getModulesOffre().containsValue("avis clients"))
                            ele.getChildren().add(avis);    
                        
                        
                        // Edit and trash are always shown. The icon order is therefore document,
                        // archive, review, edit, trash, each one present only if its condition
                        // held.
                        ele.getChildren().add(update);
                        ele.getChildren().add(delete);
                        ele.setAlignment(Pos.CENTER);
                        ele.setSpacing(10);

                        // Each handler looks up the row with getIndex() at click time, so a
                        // recycled cell acts on the client it currently displays.
                        File.setOnMouseClicked((MouseEvent event) -> {
                            ModeleClient element = getTableView().getItems().get(getIndex());
                            try {
                                OpentDocumentClient(element);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        });

                        // The trash icon asks for confirmation in the user's language, sends the
                        // delete request, shows the server's reply and then reloads the list.
                        delete.setOnMouseClicked((MouseEvent event) -> {

                            Parent newRoot = null;
                            ModeleClient element = getTableView().getItems().get(getIndex());

                            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);

                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer ce client ?");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                alert.setTitle("تحذير");
                                alert.setHeaderText("حذف :   ");
                                alert.setContentText("هل أنت متأكد أنك تريد حذف هذا الزبون؟");
                            }

                            alert.showAndWait();
                            // Compares the clicked button's text with "OK"; any other button sends
                            // no request.
                            if (alert.getResult().getText().equals("OK")) {
                                try {
                                    // The response body is shown as-is in the information alert.
                                    // Request errors are only printed.
                                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteClients(element.getId()));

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
                                    // The reload installs CreatePage, so any search in progress is
                                    // dropped.
                                    GetData();

                                } catch (Exception ex) {
                                    System.out.println("err supp " + ex);
                                }
                            }
                        });
                        update.setOnMouseClicked((MouseEvent event) -> {
                            ModeleClient element = getTableView().getItems().get(getIndex());

                            try {
                                Modifier(element);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                        
                        // Opens the review window for this row's client. Errors are logged, not
                        // shown to the user.
                        avis.setOnMouseClicked((MouseEvent event) -> {
                            ModeleClient element = getTableView().getItems().get(getIndex());

                            try {
                                AvisClient(element);
                            } catch (Exception ex) {
                                Logger.getLogger(ListClientController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        });
                        
                        // The INBOX icon opens the archive window for this row's client.
                        add.setOnMouseClicked((MouseEvent event) -> {
                            ModeleClient element = getTableView().getItems().get(getIndex());

                            try {
                                Archive(element);
                            } catch (Exception ex) {
                                Logger.getLogger(ListClientController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        });

                    }

                    // Empty rows beneath the data get no graphic, so icons appear only on rows
                    // that hold a client.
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

        // The column is appended after the FXML columns, which is why ExportDonnee stops one
        // column short.
        TableauClient.getColumns().add(colBtn);

    }

}
