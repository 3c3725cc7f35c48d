/*
 * Fills a depot table from the depot route of the remote API, one server page at a time, and lets
 * the user filter it by a search string and pick a depot. initialize sets the labels for the
 * user's language and loads the list to learn the total count. It then sizes the Pagination from
 * that total and installs a page factory that fetches each page on demand. Pressing Enter in the
 * search field swaps in a factory that adds the search term to each page request, and clearing the
 * field restores the unfiltered factory. A click on a row hands the depot to
 * DetailArticleAvanceeController and closes the window held in currentStage.
 */
package torlabex.ArticlesExemplaireAvancerPackage;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DepotModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListeDepotsController implements Initializable {

    @FXML
    private AnchorPane panel;
    @FXML
    private TextField Text_Recherche;
    @FXML
    private TableView<DepotModel> tabDepots;
    @FXML
    private TableColumn<DepotModel, String> col_desg;
    @FXML
    private TableColumn<DepotModel, String> col_adresse;
    @FXML
    private TableColumn<DepotModel, String> col_willaya;
    @FXML
    private TableColumn<DepotModel, String> col_detail;
    private WindowsComponent currentStage;
    /**
     * Row picked by SelectDepot; reset to null on every initialize.
     */
    private DepotModel depot = null; // la selected 
    /**
     * Single list shared by the table and every loader; each loader clears it before adding, so
     * the table only shows rows from the latest response.
     */
    private ObservableList<DepotModel> RecevedDataHttp;
    @FXML
    private Pagination pagination;
    /**
     * Record count taken from meta.total of the last list or search response; static, so every
     * instance of this controller reads and overwrites the same value.
     */
    protected static int total = 0;
    @FXML
    private Label fx_desg;
    @FXML
    private Label fx_adresse;
    @FXML
    private Label fx_wilaya;
    @FXML
    private Label fx_detail;

    @Override
    public void initialize(URL url, ResourceBundle rb
    ) {
        // Only "fr" and "arb" change the texts; any other language keeps the texts from the FXML.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        depot = null;
        try {
            RecevedDataHttp = FXCollections.observableArrayList();
            // remplir les colone
            setCellTable();
            // get List Depot
            GetListeDepot();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Integer division plus one: total 32 gives 32/15+1 = 3 pages, total 30 also gives 3, and
        // total 0 still gives one page. If GetListeDepot threw, total keeps whatever value it last
        // held.
        int Pagecount = total / 15 + 1;
        System.out.println("Pagecount " + Pagecount);
        pagination.setPageCount(Pagecount);
        // The Pagination calls this factory for each page it shows, so every page change triggers
        // a new HTTP request through CreatePage.
        pagination.setPageFactory(
                (pageNumber) -> CreatePage(pageNumber));
        SearchMethode();
    }

    private void setCellTable() {
        // PropertyValueFactory looks up a property or getter on DepotModel by these names, so they
        // must match DepotModel's accessors or the cells stay empty.
        col_desg.setCellValueFactory(new PropertyValueFactory("Designation"));
        col_adresse.setCellValueFactory(new PropertyValueFactory("Adresse"));
        col_willaya.setCellValueFactory(new PropertyValueFactory("ville"));
        col_detail.setCellValueFactory(new PropertyValueFactory("Detail"));
    }

    /**
     * initialize calls this before computing the page count, because that count comes from the
     * total it stores.
     */
    private void GetListeDepot() throws Exception {
        // clear 
        RecevedDataHttp.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllDepot());
        JSONArray element = objectTMP.getJSONArray("data");
        total = objectTMP.getJSONObject("meta").getInt("total");
        for (int depot = 0; depot < element.length(); depot++) {
            RecevedDataHttp.add(DepotModel.fromJson(element.getJSONObject(depot)));
        }
        tabDepots.setItems(RecevedDataHttp);
        tabDepots.refresh();
    }

    public void initWindow(WindowsComponent windowTMP) {
        this.currentStage = windowTMP;
    }

    @FXML
    private void SelectDepot(MouseEvent ev) throws Exception {
        if (tabDepots.getSelectionModel().getSelectedItem() != null) {
            depot = tabDepots.getSelectionModel().getSelectedItem();
            //  load petit fenetre 
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/ArticlesExemplaireAvancerPackage/DetailArticleAvancee.fxml"));
            Parent root = fxmlLoader.load();
            // The depot goes to the controller of a freshly loaded DetailArticleAvancee view, then
            // this window closes; initWindow must have set currentStage first, or Close throws a
            // NullPointerException.
            DetailArticleAvanceeController controller = fxmlLoader.getController();
            controller.AaffecteDepot(depot);
            currentStage.Close();
        }
    }

    /**
     * Sends the term through ExternalRoute.getRouteSearch, refreshes total from the response's
     * meta and rebuilds the page count, then points the Pagination at CreatePageSearch so later
     * pages keep the search term.
     */
    private void GetListeDepotSearch(String value) throws Exception {
        // clear 
        RecevedDataHttp.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteSearch(ExternalRoute.getRouteAllDepot(), value));
        JSONArray element = objectTMP.getJSONArray("data");
        total = objectTMP.getJSONObject("meta").getInt("total");
        for (int depot = 0; depot < element.length(); depot++) {
            RecevedDataHttp.add(DepotModel.fromJson(element.getJSONObject(depot)));
        }
        int Pagecount = total / 15 + 1;
        System.out.println("Pagecount " + Pagecount);
        pagination.setPageCount(Pagecount);
        pagination.setPageFactory(
                (pageNumber) -> CreatePageSearch(pageNumber));

    }

    /**
     * Wires the search field: emptying it reloads the full list and restores unfiltered paging,
     * while Enter runs a search or shows a warning when the field is empty.
     */
    private void SearchMethode() {
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            // The listener fires on every text change but acts only when the field becomes empty,
            // such as after deleting the last character; typing alone never searches.
            if (newValue == null || newValue.isEmpty()) {
                RecevedDataHttp.clear();
                // si il test vide donc affiche la totaliter 
                try {
                    // clear 
                    RecevedDataHttp.clear();
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllDepot());
                    JSONArray element = objectTMP.getJSONArray("data");
                    total = objectTMP.getJSONObject("meta").getInt("total");
                    for (int depot = 0; depot < element.length(); depot++) {
                        RecevedDataHttp.add(DepotModel.fromJson(element.getJSONObject(depot)));
                    }
                } catch (Exception e) {
                }
                // Here total 30 gives 30/14+1 = 3 pages; if the request failed, total keeps its
                // last value.
                int Pagecount = total / 14 + 1;
                System.out.println("Pagecount " + Pagecount);
                pagination.setPageCount(Pagecount);
                pagination.setPageFactory(
                        (pageNumber) -> CreatePage(pageNumber));
            }
        });
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                // Only Enter starts a search, so the term is sent once per press of Enter rather
                // than once per character.
                if (e.getCode() == KeyCode.ENTER) {
                    // la recherche 
                    if (Text_Recherche.getText().isEmpty()) {
                        // An empty field gets an information dialog in the user's language instead
                        // of a request; for a language other than fr or arb the dialog shows with
                        // no text set.
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher un depot,"
                                    + "veuillez entrer chaine de caractère"
                                    + "dans le champ de recherche!");
                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تنويه");
                            alert.setHeaderText("تنويه :   ");
                            alert.setContentText("إذا كنت تريد البحث عن مستودع، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }
                        alert.showAndWait();
                    } else {
                        try {
                            GetListeDepotSearch(Text_Recherche.getText());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            // Network or JSON errors from the search appear as an error dialog
                            // carrying the exception message; a null message is shown as "null"
                            // through String.valueOf.
                            Alert error = new Alert(Alert.AlertType.ERROR);
                            error.setContentText(String.valueOf(e1.getMessage()));
                            error.showAndWait();
                        }
                    }
                }
            }

        });

    }

    /**
     * Page factory for the unfiltered list. It reads the page from getCurrentPageIndex instead of
     * the pageindex argument and adds one, because Pagination counts from 0 while the page
     * parameter sent starts at 1: index 0 requests ?page=1 and index 2 requests ?page=3.
     */
    private Node CreatePage(int pageindex) {
        RecevedDataHttp.clear();
        // Both the shared list and the table's items are emptied before the request, so a failed
        // request leaves an empty page.
        tabDepots.getItems().clear();
        int page = pagination.getCurrentPageIndex();

        page += 1;
        try {
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllDepot() + "?page=" + (page));
            JSONArray element = objectTMP.getJSONArray("data");
            for (int i = 0; i < element.length(); i++) {
                RecevedDataHttp.add(DepotModel.fromJson(element.getJSONObject(i)));
            }
            tabDepots.setItems(RecevedDataHttp);
        } catch (Exception e) {

        }
        // The same TableView node is returned for every page, so the Pagination reuses the one
        // table rather than building a new one.
        return tabDepots;
    }

    /**
     * Works like CreatePage but adds the current field text, URL-encoded as UTF-8, so spaces and
     * accents survive the query: "bon dépôt" is sent as bon+d%C3%A9p%C3%B4t.
     */
    private Node CreatePageSearch(int pageindex) {
        RecevedDataHttp.clear();
        tabDepots.getItems().clear();
        int page = pagination.getCurrentPageIndex();

        page += 1;
        try {
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllDepot() + "?search=" + URLEncoder.encode(Text_Recherche.getText(), "UTF-8") + "&page=" + (page));
            JSONArray element = objectTMP.getJSONArray("data");
            for (int i = 0; i < element.length(); i++) {
                RecevedDataHttp.add(DepotModel.fromJson(element.getJSONObject(i)));
            }
            tabDepots.setItems(RecevedDataHttp);
        } catch (Exception e) {

        }
        return tabDepots;
    }

    @FXML
    public void VersionFR() {

        fx_desg.setText("Désignation");
        fx_adresse.setText("Adresse");
        fx_wilaya.setText("Wilaya");
        fx_detail.setText("Détail");
        Text_Recherche.setPromptText("tapez pour chercher un depot");

    }

    @FXML
    public void VersionArb() {
        fx_desg.setText("الاسم");
        fx_adresse.setText("العنوان");
        fx_wilaya.setText("الولاية");
        fx_detail.setText("التفاصيل");
        Text_Recherche.setPromptText("اضغط للبحث عن احد المخازن");

    }

}
