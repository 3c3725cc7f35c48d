/*
 * Shows depots fetched from the server in a table, lets the user narrow them by a search term, and
 * keeps the row the user clicks so the caller can read it after the window closes. initialize sets
 * the labels for the logged-in user's language, binds the columns, loads every depot and then
 * installs the Enter-key search handler. Both the full load and the search refill one observable
 * list from the "data" array of the JSON reply and bind that list to the table. The opener must
 * hand over its window through initWindow before a row is clicked, and afterwards reads the choice
 * through getDepot.
 */
package torlabex.User;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DepotModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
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
     * Set only by SelectDepot; it stays null if the window is closed without a click, so callers
     * of getDepot must handle null.
     */
    private DepotModel depot = null;

    /**
     * One list reused by every load; it is cleared and refilled rather than replaced, so the table
     * keeps showing the same list object.
     */
    private ObservableList<DepotModel> RecevedDataHttp;

    public void initialize(URL url, ResourceBundle rb) {
        // Only "fr" and "arb" change the labels; any other language code keeps the texts from the
        // FXML.
        if (FXMLLoginController.user.getLangage().equals("fr")) 
                VersionFR();
           if (FXMLLoginController.user.getLangage().equals("arb")) 
                    VersionArb();
         try {
            // Created before any load, since GetListeDepot calls clear on it.
            RecevedDataHttp = FXCollections.observableArrayList();
            setCellTable();
            GetListeDepot();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept outside the try so the search handler is installed even when the first load throws.
        SearchMethode();
    }


    private void setCellTable() {
        // Each name is looked up on DepotModel by PropertyValueFactory, e.g. "Ville" reads
        // villeProperty() or getVille(); a name with no matching accessor leaves that column blank
        // instead of failing.
        col_desg.setCellValueFactory(new PropertyValueFactory("Designation"));
        col_adresse.setCellValueFactory(new PropertyValueFactory("Adresse"));
        col_willaya.setCellValueFactory(new PropertyValueFactory("Ville"));
        col_detail.setCellValueFactory(new PropertyValueFactory("Detail"));
      
    }

    private void GetListeDepot() throws Exception {
        // Cleared before the request, so if httpGet or the parsing throws, the table, already
        // bound to this list after the first load, shows no rows; the exception goes back to
        // initialize, which prints it.
        RecevedDataHttp.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllDepot());
        // Each element of "data" becomes one row, in reply order; an empty array gives an empty
        // table, and a reply without "data" makes getJSONArray throw.
        JSONArray element = objectTMP.getJSONArray("data");
        for (int depot = 0; depot < element.length(); depot++) {
            RecevedDataHttp.add(DepotModel.fromJson(element.getJSONObject(depot)));
        }
        tabDepots.setItems(RecevedDataHttp);
        tabDepots.refresh();
    }

    /**
     * Must be called before any row is clicked, because SelectDepot closes the window through this
     * reference.
     */
    public void initWindow(WindowsComponent windowTMP) {
        this.currentStage = windowTMP;
    }

    // Keeps the clicked depot and closes the selection window
    @FXML
    private void SelectDepot(MouseEvent ev) throws Exception {
        if (tabDepots.getSelectionModel().getSelectedItem() != null) {
            depot =tabDepots.getSelectionModel().getSelectedItem();
            this.currentStage.Close();
        }
    }

    public DepotModel getDepot() {
        return depot;
    }

    private void GetListeDepotSearch(String value) throws Exception {
        RecevedDataHttp.clear();
        // Same steps as GetListeDepot, but on the search route built from the depot route and the
        // typed text as is.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteSearch(ExternalRoute.getRouteAllDepot(), value));
        JSONArray element = objectTMP.getJSONArray("data");
        for (int depot = 0; depot < element.length(); depot++) {
            RecevedDataHttp.add(DepotModel.fromJson(element.getJSONObject(depot)));
        }
        tabDepots.setItems(RecevedDataHttp);
        tabDepots.refresh();

    }

    private void SearchMethode() {
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                // Only Enter starts a search; every other key is ignored.
                if (e.getCode() == KeyCode.ENTER) {
                    // Empty text gets a notice instead of a request; text made only of spaces is
                    // not empty and is sent.
                    if (Text_Recherche.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if(FXMLLoginController.user.getLangage().equals("fr")){
                        alert.setTitle("Avertissement");
                        alert.setHeaderText("Alerte :   ");
                        alert.setContentText("Si vous souaitez rechercher,veuillez entrer chaine de caractèredans le champ de recherche!");
                        }
                        if(FXMLLoginController.user.getLangage().equals("arb")){
                        alert.setTitle("تحذير");
                        alert.setHeaderText("تحذير :   ");
                        alert.setContentText("إذا كنت تريد البحث، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }
                        alert.showAndWait();
                    } else {
                        try {
                            // Failures end in an error dialog; String.valueOf turns a null message
                            // into the text "null" instead of throwing.
                            GetListeDepotSearch(Text_Recherche.getText());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Alert error = new Alert(Alert.AlertType.ERROR);
                            error.setContentText(String.valueOf(ex.getMessage()));
                            error.showAndWait();
                         
                        }

                    }
                }
            }
        });
    }
    @FXML 
    public void VersionFR(){
        Text_Recherche.setPromptText("tapez pour chercher ");
        // Left alignment for French; VersionArb sets right alignment for Arabic.
        Text_Recherche.setAlignment(Pos.TOP_LEFT);
        col_desg.setText("Désignation");
        col_adresse.setText("Adresse");
        col_willaya.setText("Ville");
        col_detail.setText("Détail");
        
    }
    @FXML 
    public void VersionArb( ){
        Text_Recherche.setPromptText("اكتب للبحث ");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        col_desg.setText("إسم");
        col_adresse.setText("العنوان");
        col_willaya.setText("المدينة");
        col_detail.setText("تفاصيل");
    }
}
