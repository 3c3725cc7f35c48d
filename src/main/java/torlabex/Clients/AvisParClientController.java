/*
 * Shows one client's reviews in a paginated table, filtered by free search text, a rating and a
 * satisfaction level. initialize fills the two combo boxes according to the interface language,
 * binds the columns and registers the filter listeners. initWindow then stores the client and runs
 * GetData, and it must come first because every request is built from the client's id. GetData
 * asks the server for the filtered totals to set the page count and installs CreatePage as the
 * page factory. Each page is then fetched on a daemon thread and swapped into the shared
 * RecevedDataHttp list once it arrives.
 */
package torlabex.Clients;

import com.jfoenix.controls.JFXComboBox;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleAvisClient;
import torlabex.Models.ModeleClient;
import torlabex.Routage.ExternalRoute;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;

import org.json.JSONArray;
import org.json.JSONObject;

//  --------------------CLient/Avis parClient-------------------------

public class AvisParClientController implements Initializable {

//    -------------------Header---------------------------
    @FXML
    private Label titre;

    @FXML
    private TextField Text_Recherche;
    @FXML
    private JFXComboBox<String> note;
    @FXML
    private JFXComboBox<String> satisfaction;

    //    -------------------Table--------------------------
    @FXML
    private TableView<ModeleAvisClient> tableView;
    @FXML
    private TableColumn<ModeleAvisClient, String> col_designation;
    @FXML
    private TableColumn<ModeleAvisClient, String> col_commentaire;
    @FXML
    private TableColumn<ModeleAvisClient, String> col_note;
    @FXML
    private TableColumn<ModeleAvisClient, String> col_satisfaction;
    /**
     * Backing list for the table, cleared before each request and refilled only when a page
     * request succeeds.
     */
    ObservableList<ModeleAvisClient> RecevedDataHttp = FXCollections.observableArrayList();

    @FXML
    private Pagination pagination;
    /**
     * Static, so they hold the counts from the latest GetData call and are shared by every
     * instance of this controller.
     */
    protected static int total = 0;
    protected static int per_page = 0;

    private ModeleClient client;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        // The catch-all entry is added after the five ratings and only for the "fr" or "arb"
        // language, so it appears last in the list.
        note.getItems().addAll("1", "2", "3", "4", "5");
        if (FXMLLoginController.user.getLangage().equals("fr"))
            note.getItems().add("Tous");
        if (FXMLLoginController.user.getLangage().equals("arb"))
            note.getItems().add("الكل");
        // The satisfaction choices stay in French in both languages, so "Tous" is the one
        // catch-all value the route builders check for.
        satisfaction.getItems().addAll("satisfait", "neutre", "insatisfait", "Tous");

        initTable();


        try {

            // From here on, every new note or satisfaction choice reruns GetData.
            ChangeCombobox();

        } catch (Exception ex) {

        }
    }

    /**
     * Entry point once the view is loaded. Any error here is swallowed, which leaves the table
     * empty.
     */
    public void initWindow(ModeleClient data) {
        this.client = data;

        try {
            GetData();
        } catch (Exception ex) {

        }


    }

    private void initTable() {
        // PropertyValueFactory looks up a getter named after each string on ModeleAvisClient, so
        // "note" reads getNote().
        col_note.setCellValueFactory(new PropertyValueFactory<>("note"));
        col_satisfaction.setCellValueFactory(new PropertyValueFactory<>("satisfaction"));
        col_commentaire.setCellValueFactory(new PropertyValueFactory<>("commentaire"));
        col_designation.setCellValueFactory(new PropertyValueFactory<>("designation"));
    }

    @FXML
    public void VersionArb() {
        Text_Recherche.setPromptText("اكتب للبحث ");
        titre.setText("آراء العميل ");
        // Right-aligns the search field's text for the Arabic layout.
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);

        col_designation.setText("التسمة ");
        col_commentaire.setText("تعليق");
        col_note.setText("تقييم");
        col_satisfaction.setText("مدى رضى العميل");

    }

    private void GetData() throws Exception {
        RecevedDataHttp.clear();
        // Only the search text is URL-encoded, while note and satisfaction are appended as they
        // are. For example, search "abc", note "4" and satisfaction "neutre" give
        // route?search=abc&note=4&satisfaction=neutre.
        String route = ExternalRoute.getRouteAvisParClient(client.getId()) + "?search=" + URLEncoder.encode(Text_Recherche.getText(), "UTF-8");
        // The note filter rebuilds the route rather than appending to it, which keeps it right
        // after the search parameter. Either catch-all entry means no note filter.
        if (note.getValue() != null && !note.getValue().equals("Tous") && !note.getValue().equals("الكل"))
            route = ExternalRoute.getRouteAvisParClient(client.getId()) + "?search=" + URLEncoder.encode(Text_Recherche.getText(), "UTF-8") + "&note=" + note.getValue();

        if (satisfaction.getValue() != null && !satisfaction.getValue().equals("Tous"))
            route = route + "&satisfaction=" + satisfaction.getValue();

        // This request carries no page parameter, and only its meta block is read, to size the
        // pagination.
        JSONObject objectTMP = NetworkApi.httpGet(route);

        total = objectTMP.getJSONObject("meta").getInt("total");
        per_page = objectTMP.getJSONObject("meta").getInt("per_page");
        int Pagecount = 1;

        // Ceiling division: total 23 with per_page 10 gives 23 % 10 = 3, so 2 + 1 = 3 pages, while
        // total 20 gives exactly 2.
        if (total % per_page == 0)
            Pagecount = total / per_page;
        else
            Pagecount = total / per_page + 1;

        System.out.println("Pagecount " + Pagecount);

        // Pages are built lazily: the Pagination calls CreatePage whenever it needs the node for a
        // page index.
        pagination.setPageFactory((Integer pageIndex) -> { return CreatePage(pageIndex); });
        pagination.setPageCount(Pagecount);
    }
    /**
     * Returns the same TableView for every page right away, and its rows arrive later from the
     * background task.
     */
    private Node CreatePage(int pageIndex) {

        // Empties the table first, so rows from the previous page or filter are not shown while
        // the new page loads.
        RecevedDataHttp.clear();
        tableView.getItems().clear();
        Task<ObservableList<ModeleAvisClient>> task = new Task<ObservableList<ModeleAvisClient>>() {
            @Override
            protected ObservableList<ModeleAvisClient> call() throws InterruptedException, Exception {

                // Reads the page from the Pagination's current index and adds one, so index 0 is
                // sent as page=1.
                int page = pagination.getCurrentPageIndex() + 1;
                ObservableList<ModeleAvisClient> result = FXCollections.observableArrayList();
                try {

                    String route;


                    // Same route rules as GetData, so each page request matches the filters the
                    // page count was computed from.
                    route = route = ExternalRoute.getRouteAvisParClient(client.getId()) + "?search=" + URLEncoder.encode(Text_Recherche.getText(), "UTF-8");
                    if (note.getValue() != null && !note.getValue().equals("Tous") && !note.getValue().equals("الكل"))
                        route = ExternalRoute.getRouteAvisParClient(client.getId()) + "?search=" + URLEncoder.encode(Text_Recherche.getText(), "UTF-8") + "&note=" + note.getValue();

                    if (satisfaction.getValue() != null && !satisfaction.getValue().equals("Tous"))
                        route = route + "&satisfaction=" + satisfaction.getValue();

                    JSONObject objectTMP = NetworkApi.httpGet(route + "&page=" + page);

                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++)
                        result.add(ModeleAvisClient.fromJson(element.getJSONObject(i)));

                } catch (Exception ex) {
                    // Rethrowing makes the task fail. Only success is handled, so a failed page
                    // leaves the table empty.
                    throw ex;
                }
                return result;
            }
        };
        // onSucceeded runs on the JavaFX application thread, so the table can be updated here.
        task.setOnSucceeded(event -> {
            RecevedDataHttp.setAll(task.getValue());
            tableView.setItems(RecevedDataHttp);
        });

        Thread th = new Thread(task);
        // Daemon thread, so a pending request does not keep the application from exiting.
        th.setDaemon(true);
        th.start();

        return tableView;
    }

    /**
     * Each listener reruns GetData on a new selection. Errors are printed rather than raised, for
     * example a choice made before initWindow has set the client.
     */
    private void ChangeCombobox() {

        note.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    System.out.println("note.getValue() :" + note.getValue());
                    GetData();

                } catch (Exception ex) {
                    System.out.println("err note " + ex);
                }

            }

        });

        satisfaction.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    System.out.println("satisfaction.getValue() :" + satisfaction.getValue());
                    GetData();

                } catch (Exception ex) {
                    System.out.println("err satisfaction " + ex);
                }

            }

        });

    }

}
