/*
 * Shows suppliers in a paged JavaFX table filled from a remote JSON API, with a search field that
 * switches the pager to search results. initialize sets the column headers for the user's
 * language, reads the total count, sets the page count and installs CreatePage as the page
 * factory. Each page request then downloads one server page into the shared RecevedDataHttp list
 * and returns the same TableView as the page node. Pressing Enter in the search field swaps in
 * CreatePageSearch, and clearing the field swaps back to CreatePage. A caller passes in its window
 * through initWindow and later takes the chosen row through selectFournisseur, which closes that
 * window.
 */
package torlabex.Achats;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleFournisseur;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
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
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListFournisseurController implements Initializable {
    @FXML
    private AnchorPane panel;
    @FXML
    private TextField Text_Recherche;
    @FXML
    private TableView<ModeleFournisseur> TableauClient;
    @FXML
    private TableColumn<ModeleFournisseur, String> col_nom;
    @FXML
    private TableColumn<ModeleFournisseur, String> col_rc;
    @FXML
    private TableColumn<ModeleFournisseur, String> col_nif;
    @FXML
    private TableColumn<ModeleFournisseur, String> col_telephone;
    @FXML
    private TableColumn<ModeleFournisseur, String> col_email;
    @FXML
    private TableColumn<ModeleFournisseur, String> col_fax;
    /**
     * Every page load shares this list: each CreatePage or CreatePageSearch call empties and
     * refills it, and the table is bound to it, so it holds only the rows of the last loaded page.
     * initialize replaces it with a new list.
     */
    public static ObservableList<ModeleFournisseur> RecevedDataHttp;
    private WindowsComponent currentWindow;

    protected static ModeleFournisseur ele = null;

    protected static Stage stage ;

    public static Stage StageAddClient;


    @FXML
    private Pagination pagination;
    /**
     * Item count taken from the response's meta.total. It drives the page count and is overwritten
     * by each GetData or GetDataSearch call.
     */
    protected static int total = 0;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Only "fr" and "arb" relabel the columns; any other language keeps the headers from the
        // FXML.
        if(FXMLLoginController.user.getLangage().equals("fr") )
        {
            VersionFR();
        }
        if(FXMLLoginController.user.getLangage().equals("arb"))
        {
            VersionArb();
        }
        setCellTable();
        // The list must exist before GetData runs, because GetData clears it.
        RecevedDataHttp = FXCollections.observableArrayList();
        try {
            GetData();
        } catch (Exception ex) {
            Logger.getLogger(ListFournisseurController.class.getName()).log(Level.SEVERE, null, ex);
        }
        int Pagecount;
        // Integer division at 15 per page plus one: a total of 31 gives 31/15 = 2, so 3 pages. If
        // GetData threw, total keeps its previous value, which is 0 at first and gives 1 page.
        Pagecount = (total / 15) + 1;
        System.out.println("Pagecount " + Pagecount);
        // Setting the factory makes Pagination call CreatePage for the current index. CreatePage
        // ignores the lambda's index argument and reads the current index itself.
        pagination.setPageFactory(pageIndex -> CreatePage(pageIndex));
        pagination.setPageCount(Pagecount);

        // Recherche
        SearchMethode();
    }

    private void setCellTable() {

        col_nom.setCellValueFactory(new PropertyValueFactory<ModeleFournisseur, String>("nom"));
        col_rc.setCellValueFactory(new PropertyValueFactory<ModeleFournisseur, String>("rc"));
        col_nif.setCellValueFactory(new PropertyValueFactory<ModeleFournisseur, String>("nif"));
        col_telephone.setCellValueFactory(new PropertyValueFactory<ModeleFournisseur, String>("phone"));
        col_fax.setCellValueFactory(new PropertyValueFactory<ModeleFournisseur, String>("fax"));
        col_email.setCellValueFactory(new PropertyValueFactory<ModeleFournisseur, String>("email"));
    }

    /**
     * Only the meta.total count is used here; CreatePage loads the rows later.
     */
    private void GetData() throws Exception {
        RecevedDataHttp.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllFournisseurs());
        JSONArray element = objectTMP.getJSONArray("data");
        total = objectTMP.getJSONObject("meta").getInt("total");
    }

    public void initWindow(WindowsComponent currentWindow) {
        this.currentWindow = currentWindow;
    }

    /**
     * initWindow must have been called first. The method returns null when no row is selected, and
     * the window is closed in either case.
     */
    public ModeleFournisseur selectFournisseur() {
        ModeleFournisseur fournisseurTMP = TableauClient.getSelectionModel().getSelectedItem();
        currentWindow.Close();
        return fournisseurTMP;
    }

    /**
     * Works like GetData but calls the search route with the given text. It also resets the pager
     * so that page turns now go through CreatePageSearch.
     */
    private void GetDataSearch(String value) throws Exception {
        RecevedDataHttp.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteSearch(ExternalRoute.getRouteAllFournisseurs(), value));
        JSONArray element = objectTMP.getJSONArray("data");
        total = objectTMP.getJSONObject("meta").getInt("total");
        int Pagecount = (total/ 15) + 1 ;
        System.out.println("Pagecount " + Pagecount);
        pagination.setPageFactory(pageIndex -> CreatePageSearch(pageIndex));
        pagination.setPageCount(Pagecount);
    }

    private void SearchMethode() {
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            // Fires on every edit, but only an emptied field acts: it reloads the full-list total
            // and restores the unfiltered page factory.
            if (newValue.isEmpty() || newValue == null) {
                RecevedDataHttp.clear();
                try {
                    GetData();
                } catch (Exception e) {

                }

                // Here 14 items per page are used: a total of 31 gives 31/14 = 2, so 3 pages.
                int Pagecount = (total / 14) + 1;
                System.out.println("Pagecount " + Pagecount);
                pagination.setPageFactory(pageIndex -> CreatePage(pageIndex));
                pagination.setPageCount(Pagecount);
            }
        });

        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    // An empty field shows an informational alert in the user's language instead
                    // of searching. For a language other than "fr" or "arb", the alert keeps its
                    // default text.
                    if (Text_Recherche.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr") )
                        {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher un fournisseur,veuillez entrer chaine de caractère"
                                + "dans le champ de recherche!");
                            
                        }
                        if(FXMLLoginController.user.getLangage().equals("arb"))
                        {
                            alert.setTitle("تحذير");
                            alert.setHeaderText("إعلام :   ");
                            alert.setContentText("إذا كنت تريد البحث عن مورد، يرجى إدخال سلسلة الأحرف \" في حقل البحث!");
                        }
                       
                        alert.showAndWait();

                    } else {
                        // If the search request throws, the exception is ignored and the pager set
                        // before stays in place.
                        try {
                            GetDataSearch(Text_Recherche.getText());
                        } catch (Exception e1) {
                        }
                    }
                }
            }
        });
    }

    /**
     * The page number sent to the server is the pager's zero-based current index plus one, so
     * index 0 requests page=1. Because the table is bound to RecevedDataHttp, clearing both lists
     * empties the visible rows before the request. If the request or parsing throws, the table
     * stays empty or only partly filled.
     */
    private Node CreatePage(int pageindex) {
        RecevedDataHttp.clear();
        TableauClient.getItems().clear();
        int page = pagination.getCurrentPageIndex();
        page += 1;
        try {
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllFournisseurs() + "?page=" + page);
            JSONArray element = objectTMP.getJSONArray("data");
            for (int i = 0; i < element.length(); i++) {
                RecevedDataHttp.add(ModeleFournisseur.fromJson(element.getJSONObject(i)));
            }
            TableauClient.setItems(RecevedDataHttp);
        } catch (Exception e) {
        }
        // Every page returns this one TableView, so Pagination redisplays the same node with new
        // rows.
        return TableauClient;
    }

    /**
     * Works like CreatePage but adds the search text, URL-encoded as UTF-8 so spaces and accents
     * survive the query. The text is read from the field when the page loads, so typing without
     * pressing Enter changes what later page turns request.
     */
    private Node CreatePageSearch(int pageindex) {
        RecevedDataHttp.clear();
        TableauClient.getItems().clear();
        int page = pagination.getCurrentPageIndex() ;
        page += 1;
        try {
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllFournisseurs() + "?search=" + URLEncoder.encode(Text_Recherche.getText(), "UTF-8")+ "&page=" + page);
            JSONArray element = objectTMP.getJSONArray("data");
            for (int i = 0; i < element.length(); i++) {
                RecevedDataHttp.add(ModeleFournisseur.fromJson(element.getJSONObject(i)));
            }
            TableauClient.setItems(RecevedDataHttp);
        } catch (Exception e) {
        }
        return TableauClient;
    }


    /**
     * Sets the column headers in French; initialize calls it when the user's language is "fr".
     */
    @FXML
    public void VersionFR()
    {
        
        col_nom.setText("Nom");
        col_rc.setText("RC");
        col_nif.setText("Nif");
        col_telephone.setText("Telephone");
        col_email.setText("Email");
        col_fax.setText("Fax");
    }

    @FXML
    public void VersionArb()
    {
       
        col_nom.setText("اسم المورد");
      
        col_rc.setText("اسجل التجاري");
      
        col_nif.setText("رقم التعريف الضريبي");
       
        col_telephone.setText("الهاتف");
     
        col_email.setText("البريد الالكتروني");

        col_fax.setText("الفاكس");
    }
}
