/*
 * Drives a window that creates or edits a client review (designation, comment and a note out of 5)
 * and lets the user pick the reviewed client from a paginated client table filled by the server.
 * initialize prepares the filter combo boxes from the logged-in user's language, subscription type
 * and offer, and fills their choices from HTTP endpoints. It also installs a page factory on the
 * Pagination, so each page request builds a query URL from the search text and filters and reloads
 * the table. Picking a row with selectClient stores the client that Valider needs; Valider posts
 * the review as JSON to the create or update route and then reloads the current page.
 * initForUpdate switches the form into edit mode, while initWindow only records the window.
 */
package torlabex.AvisClient;

import com.jfoenix.controls.JFXComboBox;

import torlabex.TorlaBex;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleAvisClient;
import torlabex.Models.ModeleClient;
import torlabex.Models.SimpleModel;
import torlabex.Models.TypeServiceModele;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.Slider;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FXML Controller class
 *
 */
public class DetailsAvisClientController implements Initializable {

    @FXML
    private Label titre;
    @FXML
    private Label fx_client;
    @FXML
    private TextField client;
    @FXML
    private Label fx_designation;
    @FXML
    private TextField designation;
    @FXML
    private Label fx_commentaire;
    @FXML
    private TextArea commentaire;
    @FXML
    private Label noteLabel;
    @FXML
    private Slider noteSlider;
    @FXML
    private Button add_btn;

    /**
     * Set only by initForUpdate and cleared after an update post, so it decides whether Valider
     * reuses avis with its id or builds a new one.
     */
    private boolean isUpdated = false;
    private WindowsComponent currentWindow;
    private ModeleAvisClient avis;
    /**
     * Client taken from the table or from the edited review; Valider refuses to post while it is
     * null.
     */
    private ModeleClient clientSelected = null;

    @FXML
    private HBox hInfo;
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
    /**
     * The one list shown by TableauClient; page loads replace its content instead of giving the
     * table a new list.
     */
    public ObservableList<ModeleClient> RecevedDataHttp = FXCollections.observableArrayList();//vient une fois que requette http returns sont envoyer dans cette liste
    protected static ModeleClient ele = null;
    protected static Stage stage;
    public static Stage StageAddClient;
    @FXML
    private Pagination pagination;
    @FXML
    private JFXComboBox<String> categorieClient;
    @FXML
    private JFXComboBox<String> type;
    @FXML
    private JFXComboBox<String> nbr_avis;
    /**
     * Kept in the same order as the categorieClient items, so the combo's selected index finds the
     * matching id when the query is built.
     */
    private ObservableList<SimpleModel> listeCategorieClient = FXCollections.observableArrayList();//vient une fois que requette http returns sont envoyer dans cette liste
    /**
     * Same order as the type items, so the selected index in type finds the service id.
     */
    private ObservableList<TypeServiceModele> listeTypeService = FXCollections.observableArrayList();//vient une fois que requette http returns sont envoyer dans cette liste
    /**
     * One-based page number used by CreatePageActuel; it is static, so every instance of this
     * controller shares it.
     */
    protected static int page = 1;
    @FXML
    private JFXComboBox<String> operation;
    @FXML
    private JFXComboBox<String> annee;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        initYear();
        // Tous is the catch-all choice; CreatePage leaves out the categorie parameter when it is
        // selected.
        operation.getItems().addAll("vente", "prestation", "prospection", "Tous");
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        setCellTable();
        // The label shows the integer part of the slider value, e.g. 3.7 is shown as 3/5.
        noteSlider.valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    noteLabel.setText("تقييم : " + Math.round(newValue.intValue()) + "/5");
                } else {
                    noteLabel.setText("Note : " + Math.round(newValue.intValue()) + "/5");
                }

            }
        });
        // An exception from any HTTP load below is printed and ends this block, so GetData and
        // ChangedChamps are then not called; SearchMethode still runs.
        try {
            // Filters that do not apply are removed from the bar: service type needs a service or
            // stock_service subscription, review count needs the PROFESSIONAL offer or the avis
            // clients module, and client category is hidden on FREE and LITE.
            if (!FXMLLoginController.user.getTypeAbonnement().equals("service") && !FXMLLoginController.user.getTypeAbonnement().equals("stock_service")) {
                hInfo.getChildren().remove(type);
            }
            if (!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") && !FXMLLoginController.user.getModulesOffre().containsValue("avis clients")) {
                hInfo.getChildren().remove(nbr_avis);
            }
            if (FXMLLoginController.user.getOffre().getDesignation().equals("FREE") || FXMLLoginController.user.getOffre().getDesignation().equals("LITE")) {
                hInfo.getChildren().remove(categorieClient);
            }
            // These loads test the same conditions as the removals above, so only combos still
            // shown are filled.
            if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") || FXMLLoginController.user.getModulesOffre().containsValue("avis clients")) {
                RemplirNbrAvis();
            }
            if (!FXMLLoginController.user.getOffre().getDesignation().equals("FREE") && !FXMLLoginController.user.getOffre().getDesignation().equals("LITE")) {
                GetCategorieClient();
            }
            if (FXMLLoginController.user.getTypeAbonnement().equals("service") || FXMLLoginController.user.getTypeAbonnement().equals("stock_service")) {
                GetTypeService();
            }
            GetData();
            ChangedChamps();
        } catch (Exception ex) {
            System.out.println("err " + ex);
        }
        SearchMethode();
    }

    /**
     * Offers the 51 years 2000 to 2050 as strings: i below 10 gets the prefix 200 (7 gives 2007),
     * otherwise 20 (23 gives 2023). The prompt shows the user's year without selecting it, so no
     * annee filter is sent until a year is chosen.
     */
    private void initYear() {
        annee.setPromptText(FXMLLoginController.user.getAnnee());
        for (int i = 0; i <= 50; i++) {
            if (i < 10) {
                annee.getItems().add("200" + i);
            } else {
                annee.getItems().add("20" + i);
            }
        }
    }

    /**
     * PropertyValueFactory reads the named property or getter of ModeleClient for each cell, so
     * these names must match its accessors.
     */
    private void setCellTable() {
        col_nom.setCellValueFactory(new PropertyValueFactory<>("nom"));
        col_telephone.setCellValueFactory(new PropertyValueFactory<>("phone"));
        col_nbr.setCellValueFactory(new PropertyValueFactory<>("nbr_avis"));
        col_email.setCellValueFactory(new PropertyValueFactory<>("email"));
    }

    /**
     * Only records the window; the form stays in create mode.
     */
    public void initWindow(WindowsComponent currentWindow) {
        this.currentWindow = currentWindow;
    }

    /**
     * The review's note must be a numeric string, since it is parsed with Double.parseDouble and
     * rounded for the slider. Its client becomes the selected client, so Valider can post without
     * a new pick.
     */
    public void initForUpdate(WindowsComponent currentWindow, ModeleAvisClient avis) {
        this.currentWindow = currentWindow;
        this.isUpdated = true;
        this.avis = avis;
        this.designation.setText(this.avis.getDesignation());
        this.commentaire.setText(this.avis.getCommentaire());
        this.clientSelected = this.avis.getClient();
        this.client.setText(this.avis.getClient().getNom());
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            this.noteLabel.setText("تقييم : " + this.avis.getNote() + "/5");
        } else {
            this.noteLabel.setText("Note : " + this.avis.getNote() + "/5");
        }
        this.noteSlider.setValue(Math.round(Double.parseDouble(this.avis.getNote())));
    }

    /**
     * Resets the form after a post; the designation is kept and the slider goes back to 3.
     */
    private void Vider() {
        clientSelected = null;
        client.setText("");
        commentaire.setText("");
        noteSlider.setValue(3);

    }

    @FXML
    private void Valider() throws Exception {
        // Both a designation and a selected client are required; the comment may be empty.
        if (!designation.getText().isEmpty() && clientSelected != null) {
            if (!isUpdated) {
                avis = new ModeleAvisClient();
            }
            avis.setClient(clientSelected);
            // Math.round turns the slider's double into a long, e.g. 3.6 is stored as "4".
            avis.setNote(Math.round(noteSlider.getValue()) + "");
            avis.setDesignation(designation.getText());
            avis.setCommentaire(commentaire.getText());
            // An update posts to the route built from the existing id; resetting isUpdated makes
            // the next submission create a new review.
            if (isUpdated) {
                NetworkApi.httpPost(ModeleAvisClient.toJson(avis), ExternalRoute.getRouteUpdateAvisClient(avis.getId()));
                isUpdated = false;
            } else {
                NetworkApi.httpPost(ModeleAvisClient.toJson(avis), ExternalRoute.getRoutePostAvisClient());
            }
            Vider();
            // Pagination indexes start at 0 and API pages at 1, so index 2 reloads page 3.
            page = pagination.getCurrentPageIndex() + 1;
            CreatePageActuel();
        } else {

            // Texts are set only for the fr and arb languages; any other language gets the alert
            // with its default texts.
            Alert alert = new Alert(Alert.AlertType.ERROR);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Erreur");
                alert.setHeaderText("Erreur : ");
                alert.setContentText("Tous les champs sont obligatoires.");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("خطأ");
                alert.setHeaderText("خطأ :     ");
                alert.setContentText("جميع الحقول إلزامية");
            }
            alert.showAndWait();
        }
    }

    /**
     * Replaces the visible texts and prompts with Arabic ones; initialize calls it when the user's
     * language is arb.
     */
    @FXML
    public void VersionArb() {
        //left Panel
        client.setPromptText("العميل");

        add_btn.setText("أضف مراجعة");
        commentaire.setPromptText("تعليق");
        designation.setPromptText("التسمية (الموضوع):");
        fx_designation.setText("التسمية (الموضوع):");
        titre.setText("أضف مراجعة");
        fx_client.setText("العميل");
        fx_commentaire.setText("تعليق");
        noteLabel.setText("التقييم: 3/5");
        //right Panel
        Text_Recherche.setPromptText("اكتب للبحث عن زبون");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        col_nom.setText("الاسم");
        col_telephone.setText("رقم الهاتف");
        col_email.setText("البريد الالكتروني");
        col_nbr.setText("عدد المراجعات");
        categorieClient.setPromptText("فئات العملاء");
        type.setPromptText("نوع الخدمة");
        nbr_avis.setPromptText("عدد المراجعات");
        operation.setPromptText("نوع العملية");
        annee.setPromptText("السنة");
    }

    /**
     * Loads every client category in one request without pagination, lists their designations and
     * appends the all choice in the user's language. The all choice has no entry in
     * listeCategorieClient; CreatePage checks the text first and never uses its index.
     */
    private void GetCategorieClient() throws Exception {
        RecevedDataHttp.clear();
        JSONObject objectTMP;
        objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCategorieClientNonPagine());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            listeCategorieClient.add(SimpleModel.fromJson(element.getJSONObject(i)));
        }
        categorieClient.setItems(listeCategorieClient.stream().map(SimpleModel::getDesignation)
                .collect(Collectors.toCollection(FXCollections::observableArrayList)));
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            categorieClient.getItems().add("Tous");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            categorieClient.getItems().add("الكل");
        }
    }

    /**
     * A change in any of the five filter combos calls GetData, which reinstalls the page factory
     * so the Pagination rebuilds the shown page with the new filters. Errors are only printed.
     */
    private void ChangedChamps() {
        ChangeListener<String> genericListener = (obs, oldV, newV) -> {
            try {
                GetData();
            } catch (Exception ex) {
                System.err.println("Error update: " + ex.getMessage());
            }
        };
        // declatration tous les Champs qui sont componsent du bloc rechrcher dans une ligne
        categorieClient.valueProperty().addListener(genericListener);
        type.valueProperty().addListener(genericListener);
        nbr_avis.valueProperty().addListener(genericListener);
        operation.valueProperty().addListener(genericListener);
        annee.valueProperty().addListener(genericListener);
    }

    /**
     * Follows GetCategorieClient for service types, but clears listeTypeService first, so a reload
     * replaces the list instead of adding to it.
     */
    private void GetTypeService() throws Exception {
        listeTypeService.clear();
        JSONObject objectTMP;

        objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllTypeServiceNonPagine());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            TypeServiceModele TypeServiceMs = TypeServiceModele.fromJson(element.getJSONObject(i));
            listeTypeService.add(TypeServiceMs);
        }
        type.setItems(listeTypeService.stream().map(TypeServiceModele::getDesignation)
                .collect(Collectors.toCollection(FXCollections::observableArrayList)));
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            type.getItems().add("Tous");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            type.getItems().add("الكل");
        }
    }

    /**
     * Choices 0 to 50 are sent as they are in the nbr_avis parameter; the all choice at the end
     * turns the filter off.
     */
    private void RemplirNbrAvis() {
        for (int i = 0; i <= 50; i++) {
            nbr_avis.getItems().add(i + "");
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            nbr_avis.getItems().add("Tous");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            nbr_avis.getItems().add("الكل");
        }
    }

    /**
     * Setting a new factory makes the Pagination ask it again for the current page, so every
     * reload of the table goes through this.
     */
    private void GetData() throws Exception {

        //Quand l'utilisateur clique sur un numéro de page, la fonction setPageFactory est appelée, qui à son tour appelle la méthode createPage.
        //La méthode createPage crée une page de tableau d'articles pour la page sélectionnée par l'utilisateur.
        pagination.setPageFactory((Integer pageIndex) -> CreatePage(pageIndex));
    }

    /**
     * Builds the client query for one page and fills the table, returning the same TableView node
     * for every page. Example: index 1, search text a b, the first category and year 2024 give
     * ?search=a+b&type=the id of listeCategorieClient entry 0&annee=2024&page=2.
     */
    private Node CreatePage(int pageindex) {
        JSONObject objectTMP;
        int pageAPI = pageindex + 1;

        // Sécurisation des valeurs pour éviter les NullPointerException
        String searchTerm = Text_Recherche.getText() != null ? Text_Recherche.getText() : "";
        String catClient = categorieClient.getValue();
        int catClientIdx = categorieClient.getSelectionModel().getSelectedIndex();

        String serviceVal = type.getValue();
        int serviceIdx = type.getSelectionModel().getSelectedIndex();

        String nbrAvisVal = nbr_avis.getValue();
        String operationVal = operation.getValue();
        String anneeVal = annee.getValue();

        try {
            // URLEncoder encodes the search text as form data in UTF-8, e.g. a space becomes +, so
            // the text cannot split the query string.
            StringBuilder route = new StringBuilder(ExternalRoute.getRouteAllClients() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8"));

            // Logique de vérification simplifiée
            if (catClient != null && !catClient.equals("Tous") && !catClient.equals("الكل")) {
                // The index is used only after the value check, so the all choice, one past the
                // last category, is never looked up.
                route.append("&type=").append(listeCategorieClient.get(catClientIdx).getId());
            }
            if (serviceVal != null && !serviceVal.equals("Tous") && !serviceVal.equals("الكل")) {
                route.append("&service=").append(listeTypeService.get(serviceIdx).getId());
            }
            if (nbrAvisVal != null && !nbrAvisVal.equals("Tous") && !nbrAvisVal.equals("الكل")) {
                route.append("&nbr_avis=").append(nbrAvisVal);
            }
            if (operationVal != null && !operationVal.equals("Tous") && !operationVal.equals("الكل")) {
                // The operation choice goes out under the name categorie, while the client
                // category is sent as type.
                route.append("&categorie=").append(operationVal);
            }
            if (anneeVal != null && !anneeVal.equals("Tous") && !anneeVal.equals("الكل")) {
                route.append("&annee=").append(anneeVal);
            }

            route.append("&page=").append(pageAPI);

            // Appel API
            objectTMP = NetworkApi.httpGet(route.toString());

            // Mise à jour sécurisée de la pagination
            if (objectTMP.has("meta")) {
                // last_page from meta sets the page count, and the indicator bar shows at most 10
                // numbers: 25 pages give 10 indicators, 4 pages give 4. Without meta the count
                // stays as it was.
                int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                if (pagination.getPageCount() != totalPages) {
                    pagination.setPageCount(totalPages);
                    pagination.setMaxPageIndicatorCount(totalPages < 10 ? totalPages : 10);
                }
            }

            // Mapping vers RecevedDataHttp
            ObservableList<ModeleClient> tempList = FXCollections.observableArrayList();
            JSONArray element = objectTMP.getJSONArray("data");
            for (int i = 0; i < element.length(); i++) {
                tempList.add(ModeleClient.fromJson(element.getJSONObject(i)));
            }

            //Je vide et je remplis la liste
            RecevedDataHttp.setAll(tempList);
            // setAll replaced the content in one change; the table keeps the same list instance.
            TableauClient.setItems(RecevedDataHttp);

            /**
             * --- LOGIQUE DE HAUTEUR ---
             */
            Node header = TableauClient.lookup(".column-header-background");
            // The header region exists only once the table has a skin; until then a skin listener
            // waits and binds the row height when it appears. Each call made before the skin
            // exists adds one more listener.
            if (header == null) {
                TableauClient.skinProperty().addListener((obs, oldSkin, newSkin) -> {
                    if (newSkin != null) {
                        Node newHeader = TableauClient.lookup(".column-header-background");
                        if (newHeader != null) {
                            TorlaBex.bindRowHeight(TableauClient, ((Region) newHeader).heightProperty());
                        }
                    }
                });
            } else {
                TorlaBex.bindRowHeight(TableauClient, ((Region) header).heightProperty());
            }

        } catch (Exception ex) {
            // On any failure the stack trace is printed and the table keeps its earlier rows.
            ex.printStackTrace();
        }
        return TableauClient;
    }

    /**
     * Typing alone sends no query; the table reloads when the field is emptied or when Enter is
     * pressed with text in it.
     */
    private void SearchMethode() {
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.isEmpty() || newValue == null) {
                // Clearing the field reloads the list with an empty search term.
                try {
                    GetData();
                } catch (Exception e) {

                }
            }
        });
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    // Enter on an empty field only shows a French notice, whatever the user's
                    // language.
                    if (Text_Recherche.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        alert.setTitle("Avertissement");
                        alert.setHeaderText("Alerte :   ");
                        alert.setContentText("Si vous souaitez rechercher un client,veuillez entrer chaine de caractère"
                                + "dans le champ de recherche!");
                        alert.showAndWait();
                    } else {
                        try {
                            GetData();
                        } catch (Exception ex) {

                        }
                    }
                }
            }
        });
    }

    /**
     * Bound to the table in FXML; an empty selection leaves the current client untouched. Once
     * filled from the table, the client field becomes read-only.
     */
    @FXML
    private void selectClient() {
        ModeleClient clientTMP;
        clientTMP = TableauClient.getSelectionModel().getSelectedItem();
        if (clientTMP != null) {
            clientSelected = clientTMP;
            if (clientSelected != null) {
                client.setText(clientSelected.getNom());
                client.setEditable(false);
            }
        }
    }

    /**
     * Reloads the page held in the static page field after a post. It builds the query as
     * CreatePage does but sends only the search, type, service and nbr_avis parameters, and it
     * leaves the page count as it is. The lists are cleared first, so if the request fails the
     * table stays empty and the exception is discarded.
     */
    private void CreatePageActuel() {
        // CLEAR AVANT D'AJOUTER
        RecevedDataHttp.clear();
        TableauClient.getItems().clear();

        JSONObject objectTMP;
        try {
            String route = ExternalRoute.getRouteAllClients() + "?search=" + URLEncoder.encode(Text_Recherche.getText(), "UTF-8");
            if (categorieClient.getValue() != null && !categorieClient.getValue().equals("Tous") && !categorieClient.getValue().equals("الكل")) {
                route += "&type=" + listeCategorieClient.get(categorieClient.getSelectionModel().getSelectedIndex()).getId();
            }
            if (type.getValue() != null && !type.getValue().equals("Tous") && !type.getValue().equals("الكل")) {
                route += "&service=" + listeTypeService.get(type.getSelectionModel().getSelectedIndex()).getId();
            }
            if (nbr_avis.getValue() != null && !nbr_avis.getValue().equals("Tous") && !nbr_avis.getValue().equals("الكل")) {
                route += "&nbr_avis=" + nbr_avis.getValue();
            }
            route += "&page=" + page;
            objectTMP = NetworkApi.httpGet(route);
            JSONArray element = objectTMP.getJSONArray("data");
            for (int i = 0; i < element.length(); i++) {
                ModeleClient ClientMs = ModeleClient.fromJson(element.getJSONObject(i));
                RecevedDataHttp.add(ClientMs);
            }
            TableauClient.setItems(RecevedDataHttp);

            /**
             * --- LOGIQUE DE HAUTEUR ---
             */
            Node header = TableauClient.lookup(".column-header-background");
            if (header == null) {
                TableauClient.skinProperty().addListener((obs, oldSkin, newSkin) -> {
                    if (newSkin != null) {
                        Node newHeader = TableauClient.lookup(".column-header-background");
                        if (newHeader != null) {
                            TorlaBex.bindRowHeight(TableauClient, ((Region) newHeader).heightProperty());
                        }
                    }
                });
            } else {
                TorlaBex.bindRowHeight(TableauClient, ((Region) header).heightProperty());
            }

        } catch (Exception ex) {

        }
    }
}
