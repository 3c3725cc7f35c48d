/*
 * Runs a JavaFX window where the user picks service types from a paged, searchable server list
 * into a second table and then publishes the picked ones. initialize sets the labels for the
 * user's language, binds the columns, loads data, installs the search handlers and sets up
 * pagination. Every page is fetched over HTTP into the shared RecevedDataHttp list that
 * TableauService shows. Clicking a row moves it from TableauService to TableurPannier. Publier
 * posts the IDs of the TableurPannier rows and then closes the window given to initWindow, so
 * initWindow must be called before publishing.
 */
package torlabex.MarketPlace;

import com.jfoenix.controls.JFXButton;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.TypeServiceModele;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailsServicesPubliesController implements Initializable {

    @FXML
    private Label titre;
    @FXML
    private TableView<TypeServiceModele> TableurPannier;
    @FXML
    private TableColumn<TypeServiceModele, String> col_designation_pannier;
    @FXML
    private TableColumn<TypeServiceModele, String> ref;
    @FXML
    private TableColumn<TypeServiceModele, String> tarif;
    @FXML
    private TextField Text_Recherche;
    @FXML
    private Pagination pagination;
    @FXML
    private TableView<TypeServiceModele> TableauService;
    @FXML
    private TableColumn<TypeServiceModele, String> col_designation;
    @FXML
    private TableColumn<TypeServiceModele, String> col_ref;
    @FXML
    private TableColumn<TypeServiceModele, String> col_tarif;
    @FXML
    private JFXButton btn_add;

    /**
     * Static, so every instance of this controller shares it; each fetch that reads meta.total
     * overwrites it, and the page count is derived from it as total / 12 + 1.
     */
    protected static int total = 0;

    /**
     * One list reused by every fetch: it is cleared, refilled and set as TableauService's items,
     * so a page load replaces the table contents in place.
     */
    private ObservableList<TypeServiceModele> RecevedDataHttp = FXCollections.observableArrayList();
    
    /**
     * Null until initWindow runs; Publier calls Close on it after posting.
     */
    WindowsComponent currentWindow;

    /**
     * Collects the id of every TableurPannier row into a JSON object, for example
     * {"services":["3","7"]}, and posts it to the publish route. If TableurPannier is empty it
     * shows an error alert instead and posts nothing.
     */
    @FXML
    void Publier(ActionEvent event) throws Exception {


        if (!TableurPannier.getItems().isEmpty()) {
            JSONObject Myjson = new JSONObject();

            ArrayList<String> ServicesIDs = new ArrayList<String>();

            for (int i = 0; i < TableurPannier.getItems().size(); i++) {
                ServicesIDs.add(TableurPannier.getItems().get(i).getId());
            }

            Myjson.put("services", ServicesIDs);

            System.out.println("Json pub services : " + Myjson);

            // If the post throws, the exception leaves the handler before Close, so the window
            // stays open.
            NetworkApi.httpPost(Myjson, ExternalRoute.getRoutePublierService());
            
            currentWindow.Close();
        } else {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            // The language checks are separate ifs; for a language code other than fr or arb the
            // alert keeps its default texts.
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("Veuillez sélectionner les services sur lesquels vous souhaitez publier sur marketplace!");
            }

            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تحذير");
                alert.setHeaderText("نشر المنتجات :   ");
                alert.setContentText("يرجى تحديد الخدمات التي تريد نشرها في المتجر الإلكتروني !");
            }

            alert.showAndWait();
        }

    }

    /**
     * The contains check, which relies on TypeServiceModele equality, stops the same service from
     * being added to the basket twice. Because TableauService's items are RecevedDataHttp, the
     * removal also drops the service from that shared list until the next page fetch brings it
     * back.
     */
    @FXML
    void SelectExemplaireAvancee(MouseEvent event) {
        TypeServiceModele service = TableauService.getSelectionModel().getSelectedItem();
        if (service != null && !TableurPannier.getItems().contains(service)) {
            TableurPannier.getItems().add(service);
            TableauService.getItems().remove(service);
        }
    }

    /**
     * GetData and SearchMethode share one try, so if the first load fails the search listener and
     * Enter handler are never installed. The page count is then computed from whatever total
     * already holds, which may come from an earlier window or be 0, giving one page.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        setCellTable();
        try {
            GetData();
            SearchMethode();
        } catch (Exception ex) {
            System.out.println("err liste type service " + ex);

        }

        // Integer division plus one adds a page even on exact multiples: total 25 gives 3 pages,
        // and total 24 also gives 3, the last of them empty.
        int Pagecount = total / 12 + 1;
        System.out.println("Pagecount " + Pagecount);
        // Each displayed page is built by Createpage, which fetches that page again from the
        // server, so GetData's main effect here is setting total.
        pagination.setPageFactory(pageIndex -> Createpage(pageIndex));
        pagination.setPageCount(Pagecount);

    }

    /**
     * PropertyValueFactory finds the value through a getter named after the given property, so
     * these strings must match TypeServiceModele's accessors.
     */
    private void setCellTable() {
        col_designation.setCellValueFactory(new PropertyValueFactory<TypeServiceModele, String>("Designation"));
        ref.setCellValueFactory(new PropertyValueFactory<TypeServiceModele, String>("Reference"));
        tarif.setCellValueFactory(new PropertyValueFactory<TypeServiceModele, String>("montant"));

        col_ref.setCellValueFactory(new PropertyValueFactory<TypeServiceModele, String>("Reference"));
        col_designation_pannier.setCellValueFactory(new PropertyValueFactory<TypeServiceModele, String>("Designation"));
        col_tarif.setCellValueFactory(new PropertyValueFactory<TypeServiceModele, String>("montant"));

    }

    /**
     * Called from initialize when the language is fr; the search prompt is aligned left.
     */
    @FXML
    public void VersionFR() {
        titre.setText("Publier produits sur MarketPlace");
        btn_add.setText("Publier");
        Text_Recherche.setPromptText("tapez pour chercher un service ");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);

        col_designation.setText("Désignation ");
        tarif.setText("Tarif");
        ref.setText("Référence");

        col_ref.setText("Référence");
        col_tarif.setText("Tarif");
        col_designation_pannier.setText("Désignation ");

    }

    /**
     * Called from initialize when the language is arb; the search prompt is aligned right for the
     * right-to-left script.
     */
    @FXML
    public void VersionArb() {
        Text_Recherche.setPromptText("اكتب للبحث ");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);

        titre.setText("انشر خدمات في MarketPlace");
        btn_add.setText("نشر");
        col_designation.setText("الإسم");
        tarif.setText("المستحقات");
        ref.setText("المرجع");

        col_ref.setText("المرجع");
        col_tarif.setText("المستحقات");
        col_designation_pannier.setText("الإسم ");

    }

    /**
     * Reads the unfiltered list, stores meta.total and converts each element of data with
     * fromJson. A response missing data or meta throws a JSONException back to the caller. It does
     * not set the table's items itself.
     */
    private void GetData() throws Exception {
        this.RecevedDataHttp.clear();
        JSONObject objectTMP = NetworkApi
                .httpGet(ExternalRoute.getRouteAllTypeService());
        JSONArray element = objectTMP.getJSONArray("data");
        total = objectTMP.getJSONObject("meta").getInt("total");
        for (int i = 0; i < element.length(); i++) {
            this.RecevedDataHttp.add(TypeServiceModele.fromJson(element.getJSONObject(i)));
        }
    }

    /**
     * Works like GetData but uses the search route. It then resets the page count and switches the
     * page factory to CreatepageSearch, so later page changes keep the search term.
     */
    private void GetDataSearch(String value) throws Exception {
        this.RecevedDataHttp.clear();
        JSONObject objectTMP = NetworkApi
                .httpGet(ExternalRoute.getRouteSearch(ExternalRoute.getRouteAllTypeService(), value));
        JSONArray element = objectTMP.getJSONArray("data");
        total = objectTMP.getJSONObject("meta").getInt("total");
        for (int i = 0; i < element.length(); i++) {
            this.RecevedDataHttp.add(TypeServiceModele.fromJson(element.getJSONObject(i)));
        }
        int Pagecount = total / 12 + 1;
        System.out.println("Pagecount " + Pagecount);
        pagination.setPageFactory(pageIndex -> CreatepageSearch(pageIndex));
        pagination.setPageCount(Pagecount);
    }

    private void SearchMethode() {
        // Clearing the search field reloads the full, unfiltered list
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            // Fetch errors are ignored, so total keeps its previous value for the page count.
            // Putting back the Createpage factory ends search mode for paging.
            if (newValue == null || newValue.isEmpty()) {
                this.RecevedDataHttp.clear();
                try {
                    this.RecevedDataHttp.clear();
                    JSONObject objectTMP = NetworkApi
                            .httpGet(ExternalRoute.getRouteAllTypeService());
                    JSONArray element = objectTMP.getJSONArray("data");
                    total = objectTMP.getJSONObject("meta").getInt("total");
                    for (int i = 0; i < element.length(); i++) {
                        this.RecevedDataHttp.add(TypeServiceModele.fromJson(element.getJSONObject(i)));
                    }

                } catch (Exception ex) {

                }
                int Pagecount = total / 12 + 1;
                System.out.println("Pagecount " + Pagecount);
                pagination.setPageFactory(pageIndex -> Createpage(pageIndex));
                pagination.setPageCount(Pagecount);
            }
        });

        // A search runs only when Enter is pressed, not on each keystroke; Enter on an empty field
        // shows an information alert instead of querying.
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    if (Text_Recherche.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher,"
                                    + "veuillez entrer chaine de caractère"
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
                            // A failed search is ignored, so the table and page count keep their
                            // previous state.
                            GetDataSearch(Text_Recherche.getText());
                        } catch (Exception ex) {

                        }
                    }
                }
            }
        });

    }

    /**
     * Ignores pageindex and reads the pagination's current index, adding one for the server's
     * 1-based pages. For example, index 2 with the text "a b" requests ?search=a+b&page=3. The
     * same TableView node is returned for every page. The list is cleared before the try, so a
     * failed fetch leaves the table empty.
     */
    public Node CreatepageSearch(int pageindex) {
        this.RecevedDataHttp.clear();
        int page = pagination.getCurrentPageIndex() + 1;
        try {

            JSONObject objectTMP = NetworkApi
                    .httpGet(ExternalRoute.getRouteAllTypeService() + "?search=" + URLEncoder.encode(Text_Recherche.getText(), "UTF-8") + "&page=" + page);
            JSONArray element = objectTMP.getJSONArray("data");
            for (int i = 0; i < element.length(); i++) {
                this.RecevedDataHttp.add(TypeServiceModele.fromJson(element.getJSONObject(i)));
            }
            TableauService.setItems(this.RecevedDataHttp);

        } catch (Exception e) {
        }
        return TableauService;
    }

    /**
     * Same as CreatepageSearch without the search term: index 0 requests ?page=1. A failed fetch
     * also leaves the table empty.
     */
    public Node Createpage(int pageindex) {
        this.RecevedDataHttp.clear();
        int page = pagination.getCurrentPageIndex() + 1;
        try {

            JSONObject objectTMP = NetworkApi
                    .httpGet(ExternalRoute.getRouteAllTypeService() + "?page=" + page);
            JSONArray element = objectTMP.getJSONArray("data");
            for (int i = 0; i < element.length(); i++) {
                this.RecevedDataHttp.add(TypeServiceModele.fromJson(element.getJSONObject(i)));
            }
            TableauService.setItems(this.RecevedDataHttp);

        } catch (Exception e) {
        }
        return TableauService;
    }
    
     /**
      * Must be called by whoever opens this window so that Publier can close it.
      */
     public void initWindow(WindowsComponent currentWindow) {
        this.currentWindow=currentWindow;
    }

}
