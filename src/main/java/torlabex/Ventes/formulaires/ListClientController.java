/*
 * Lets the user pick a client from a server-side list that can be narrowed by search text and,
 * depending on the logged-in user's offer and subscription, by client category, service type and
 * review count. initialize localises the labels, removes the filter combos the user's plan does
 * not allow, fills the remaining ones from the server, then calls GetData. GetData sizes the
 * Pagination from the response totals, and CreatePage, used as its page factory, fetches and shows
 * one page of rows. The search field and combo listeners re-run GetData. initWindow must be called
 * before selectClient, which returns the highlighted row and closes the window.
 */
package torlabex.Ventes.formulaires;

import com.jfoenix.controls.JFXComboBox;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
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
import javafx.scene.control.Pagination;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListClientController implements Initializable {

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
     * Static rows of the page currently shown, shared by every instance; created in initialize,
     * cleared before each fetch, and installed as the table's items by CreatePage.
     */
    public static ObservableList<ModeleClient> RecevedDataHttp;

    private WindowsComponent currentWindow;

    protected static ModeleClient ele = null;

    protected static Stage stage;
    public static Stage StageAddClient;

    @FXML
    private Pagination pagination;
    /**
     * Filled from the response "meta" in GetData and used only to compute the page count.
     */
    protected static int total = 0;
    private static int per_page = 1;

    @FXML
    private JFXComboBox<String> categorieClient;
    @FXML
    private JFXComboBox<String> type;
    @FXML
    private JFXComboBox<String> nbr_avis;

    /**
     * Holds the full models behind the combo's strings; combo item i comes from element i in the
     * same order, with the "all" entry appended after the last model.
     */
    private ObservableList<SimpleModel> listeCategorieClient = FXCollections.observableArrayList();
    private ObservableList<TypeServiceModele> listeTypeService = FXCollections.observableArrayList();

    public void initialize(URL url, ResourceBundle rb) {

        // A language other than "fr" or "arb" keeps the labels from the FXML.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        setCellTable();
        // Must exist before GetData or CreatePage clear it.
        RecevedDataHttp = FXCollections.observableArrayList();
        try {
            //strategie modulaire
            if (!FXMLLoginController.user.getTypeAbonnement().equals("service") && !FXMLLoginController.user.getTypeAbonnement().equals("stock_service")) {
                // Each removal here has an opposite fill condition below, so a combo stays visible
                // exactly when it gets items; removed combos keep a null value and GetData then
                // skips their filter.
                hInfo.getChildren().remove(type);
            }
            if (!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") && !FXMLLoginController.user.getModulesOffre().containsValue("avis clients")) {
                hInfo.getChildren().remove(nbr_avis);
            }
            if (FXMLLoginController.user.getOffre().getDesignation().equals("FREE") || FXMLLoginController.user.getOffre().getDesignation().equals("LITE")) {
                hInfo.getChildren().remove(categorieClient);
            }
            if (FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") || FXMLLoginController.user.getModulesOffre().containsValue("avis clients")) {
                RemplirNbrAvis();
            }
            if (!FXMLLoginController.user.getOffre().getDesignation().equals("FREE") && !FXMLLoginController.user.getOffre().getDesignation().equals("LITE")) {
                GetCategorieClient();
            }
            if (FXMLLoginController.user.getTypeAbonnement().equals("service") || FXMLLoginController.user.getTypeAbonnement().equals("stock_service")) {
                GetTypeService();
            }
            // The first load runs with every combo value null, so it filters by search text only.
            // The listeners are attached afterwards, and an exception anywhere above skips both
            // this load and the listeners.
            GetData();
            ChangeCategorie();
        } catch (Exception ex) {
            System.out.println("err " + ex);
        }
        // Outside the try, so search still works when the filter or data requests fail.
        SearchMethode();
    }

    private void setCellTable() {
        col_nom.setCellValueFactory(new PropertyValueFactory<>("nom"));
        col_telephone.setCellValueFactory(new PropertyValueFactory<>("phone"));
        col_nbr.setCellValueFactory(new PropertyValueFactory<>("nbr_avis"));
        col_email.setCellValueFactory(new PropertyValueFactory<>("email"));
    }

    private void GetData() throws Exception {
        RecevedDataHttp.clear();
        String route;
        String categorieClientStr = "&type=";
        String nbrAvisStr = "&nbr_avis=";//get les nbr exacte
        String typeServiceStr = "&service=";
        // URLEncoder encodes a space as "+", so the text "Ali B" gives "?search=Ali+B".
        route = ExternalRoute.getRouteAllClients() + "?search=" + URLEncoder.encode(Text_Recherche.getText(), "UTF-8");
        // "Tous" and "الكل" are the appended "all" entries and mean no filter; they sit past the
        // end of the model list, so they must be excluded before indexing it.
        if (categorieClient.getValue() != null && !categorieClient.getValue().equals("Tous") && !categorieClient.getValue().equals("الكل")) {
            // The selected index maps straight to the model list, giving the server id rather than
            // the displayed designation.
            route += categorieClientStr + listeCategorieClient.get(categorieClient.getSelectionModel().getSelectedIndex()).getId();
        }
        if (type.getValue() != null && !type.getValue().equals("Tous") && !type.getValue().equals("الكل")) {
            route += typeServiceStr + listeTypeService.get(type.getSelectionModel().getSelectedIndex()).getId();
        }
        if (nbr_avis.getValue() != null && !nbr_avis.getValue().equals("Tous") && !nbr_avis.getValue().equals("الكل")) {
            // The chosen count string is sent as is, for example "&nbr_avis=3".
            route += nbrAvisStr + nbr_avis.getValue();
        }
        JSONObject objectTMP = NetworkApi.httpGet(route);
        total = objectTMP.getJSONObject("meta").getInt("total");
        per_page = objectTMP.getJSONObject("meta").getInt("per_page");
        int Pagecount = 1;
        // Ceiling division: total 45 with per_page 10 gives 4 + 1 = 5 pages, total 40 gives 4, and
        // total 0 gives 0 pages.
        if (total % per_page == 0) {
            Pagecount = total / per_page;
        } else {
            Pagecount = (total / per_page) + 1;
        }
        System.out.println("Pagecount " + Pagecount);
        // The rows are fetched in CreatePage, not here; this call and the page count make the
        // Pagination request its page content.
        pagination.setPageFactory((Integer pageIndex) -> CreatePage(pageIndex));
        pagination.setPageCount(Pagecount);
    }

    public void initWindow(WindowsComponent currentWindow) {
        this.currentWindow = currentWindow;
    }

    /**
     * The selected item is null when no row is highlighted. currentWindow is only set by
     * initWindow, so that must be called first.
     */
    public ModeleClient selectClient() {
        ModeleClient clientTMP = TableauClient.getSelectionModel().getSelectedItem();
        currentWindow.Close();
        return clientTMP;
    }

    private void SearchMethode() {
        // Only clearing the field triggers a reload, restoring the list without search text;
        // typing alone sends no request.
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.isEmpty() || newValue == null) {
                try {
                    GetData();
                } catch (Exception e) {
                }
            }
        });

        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                // Enter runs the search, but an empty field shows an information dialog instead of
                // querying.
                if (e.getCode() == KeyCode.ENTER) {
                    if (Text_Recherche.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        alert.setTitle("Avertissement");
                        alert.setHeaderText("Alerte :   ");
                        alert.setContentText("Si vous souaitez rechercher un client," + "veuillez entrer chaine de caractère"
                                + "dans le champ de recherche!");
                        alert.showAndWait();
                    } else {
                        try {
                            // A failed request is silently ignored, leaving the previous page
                            // count.
                            GetData();
                        } catch (Exception e1) {
                        }
                    }

                }
            }

        });
    }

    /**
     * The page number sent to the server is the Pagination's current index plus one, so index 2
     * asks for page=3.
     */
    private Node CreatePage(int pageindex) {
        RecevedDataHttp.clear();
        // Both clears come first so a failed request leaves an empty table rather than stale rows.
        TableauClient.getItems().clear();
        int page = pagination.getCurrentPageIndex() + 1;
        try {

            String route;
            String categorieClientStr = "&type=";
            String nbrAvisStr = "&nbr_avis=";//get les nbr exacte
            String typeServiceStr = "&service=";
            // Builds the same filtered route as GetData, so each page matches the total that sized
            // the Pagination.
            route = ExternalRoute.getRouteAllClients() + "?search=" + URLEncoder.encode(Text_Recherche.getText(), "UTF-8");
            if (categorieClient.getValue() != null && !categorieClient.getValue().equals("Tous") && !categorieClient.getValue().equals("الكل")) {
                route += categorieClientStr + listeCategorieClient.get(categorieClient.getSelectionModel().getSelectedIndex()).getId();
            }
            if (type.getValue() != null && !type.getValue().equals("Tous") && !type.getValue().equals("الكل")) {
                route += typeServiceStr + listeTypeService.get(type.getSelectionModel().getSelectedIndex()).getId();
            }
            if (nbr_avis.getValue() != null && !nbr_avis.getValue().equals("Tous") && !nbr_avis.getValue().equals("الكل")) {
                route += nbrAvisStr + nbr_avis.getValue();
            }
            JSONObject objectTMP = NetworkApi.httpGet(route + "&page=" + page);
            JSONArray element = objectTMP.getJSONArray("data");
            for (int i = 0; i < element.length(); i++) {
                // The rows are built by ModeleClient.fromJson; its property names must match the
                // ones in setCellTable.
                RecevedDataHttp.add(ModeleClient.fromJson(element.getJSONObject(i)));
            }

            TableauClient.setItems(RecevedDataHttp);
        } catch (Exception e) {
        }
        // The table node is the page content for every index, so each page reuses it.
        return TableauClient;
    }

    /**
     * Sets the left-aligned French labels and the filter prompts.
     */
    @FXML
    public void VersionFR() {

        Text_Recherche.setPromptText("tapez pour chercher un client ");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);
        col_nom.setText("Nom");
        col_telephone.setText("Telephone");
        col_email.setText("Email");
        col_nbr.setText("Nbr avis");
        categorieClient.setPromptText("فئات العملاء");
        type.setPromptText("نوع الخدمة");
        nbr_avis.setPromptText("عدد المراجعات");
    }

    /**
     * Right alignment suits the right-to-left Arabic prompt.
     */
    @FXML
    public void VersionArb() {
        Text_Recherche.setPromptText("اكتب للبحث عن زبون");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        col_nom.setText("الاسم");
        col_telephone.setText("رقم الهاتف");
        col_email.setText("البريد الالكتروني");
        col_nbr.setText("عدد المراجعات");
    }

    /**
     * Loads every client category in a single non-paginated request.
     */
    private void GetCategorieClient() throws Exception {
        RecevedDataHttp.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCategorieClientNonPagine());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            listeCategorieClient.add(SimpleModel.fromJson(element.getJSONObject(i)));
        }
        // Shows designations in the same order as listeCategorieClient, keeping selected index
        // equal to list index.
        categorieClient.setItems(listeCategorieClient.stream().map(SimpleModel::getDesignation).collect(Collectors.toCollection(FXCollections::observableArrayList)));
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            // The "all" entry goes last so it never shifts the indices of real categories.
            categorieClient.getItems().add("Tous");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            categorieClient.getItems().add("الكل");
        }
    }

    /**
     * Each combo change re-runs GetData, which recomputes the page count and resets the page
     * factory; failures are printed with a label naming the combo.
     */
    private void ChangeCategorie() {
        categorieClient.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    GetData();

                } catch (Exception ex) {
                    System.out.println("err categorie " + ex);
                }
            }
        });
        type.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    GetData();
                } catch (Exception ex) {
                    System.out.println("err service " + ex);
                }
            }
        });
        nbr_avis.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    GetData();
                } catch (Exception ex) {
                    System.out.println("err nbr avis " + ex);
                }
            }
        });
    }

    private void GetTypeService() throws Exception {
        // Cleared first so a repeated call does not duplicate service types or shift the index
        // mapping used in GetData.
        listeTypeService.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllTypeServiceNonPagine());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            listeTypeService.add(TypeServiceModele.fromJson(element.getJSONObject(i)));
        }

        // Same index correspondence as the category combo, with the "all" entry appended after.
        type.setItems(listeTypeService.stream().map(TypeServiceModele::getDesignation).collect(Collectors.toCollection(FXCollections::observableArrayList)));
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            type.getItems().add("Tous");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            type.getItems().add("الكل");
        }
    }

    private void RemplirNbrAvis() {
        // Adds the 51 values 0 to 50 as strings, then the "all" entry for the user's language.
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
}
