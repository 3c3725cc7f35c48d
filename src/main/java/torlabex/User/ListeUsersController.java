/*
 * Lists users fetched from the server in a table, searches them on Enter, and hands each clicked
 * user to a DetailsUserController. initialize sets the labels for the user's language, creates the
 * shared list, binds the two columns, installs the search handler and then loads every user from
 * the "users" array of the JSON reply. The full load and the search both clear and refill the same
 * list and bind it to the table. initWindow must supply the details controller before a row is
 * clicked; the window is not closed on a click, so several users can be handed over in turn.
 */
package torlabex.User;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleUserAdmin;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class ListeUsersController implements Initializable {

    @FXML
    private TextField Text_Recherche;

    @FXML
    private TableView<ModeleUserAdmin> TableauUsers;

    @FXML
    private TableColumn<ModeleUserAdmin, String> col_nom;

    @FXML
    private TableColumn<ModeleUserAdmin, String> col_email;

    /**
     * Static, so all instances share it; each initialize replaces it with a new empty list, while
     * a table bound earlier keeps the old one.
     */
    static ObservableList<ModeleUserAdmin> RecevedDataHttpUsers;
    private ModeleUserAdmin user = null;
    private WindowsComponent currentStage;
    /**
     * Receiver of clicked users; set only through initWindow.
     */
    private DetailsUserController userDetails;

    public void initWindow(WindowsComponent windowTMP, DetailsUserController userDetails) {
        this.currentStage = windowTMP;
        this.userDetails = userDetails;
    }

    public void initialize(URL url, ResourceBundle rb) {
         // Only "fr" and "arb" change the labels; other codes keep the FXML texts.
         if (FXMLLoginController.user.getLangage().equals("fr")) 
                VersionFR();
           if (FXMLLoginController.user.getLangage().equals("arb")) 
                    VersionArb();
        // Must exist before GetData and GetDataSearch, which clear it.
        RecevedDataHttpUsers = FXCollections.observableArrayList();
        SetCallTable();
        // Installed before the first load, so search works even when that load fails.
        SearchMethodeavaecLivraison();
        try {
            // An exception from the first load is dropped without a message or trace, leaving the
            // table empty.
            GetData();
        } catch (Exception e) {

        }

    }

    private void SetCallTable() {
        // PropertyValueFactory reads the name and email properties of ModeleUserAdmin; a name with
        // no matching accessor gives an empty column.
        col_nom.setCellValueFactory(new PropertyValueFactory("name"));
        col_email.setCellValueFactory(new PropertyValueFactory("email"));

    }

    private void GetDataSearch(String value) throws Exception {
        RecevedDataHttpUsers.clear();
        // Searches the users route with the typed text as is; the reply must carry a "users"
        // array, or getJSONArray throws into the handler's error dialog.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteSearch(ExternalRoute.getRouteAllUsers(), value));
        JSONArray element = objectTMP.getJSONArray("users");

        for (int i = 0; i < element.length(); i++) {
            RecevedDataHttpUsers.add(ModeleUserAdmin.fromJson(element.getJSONObject(i)));
        }
        TableauUsers.setItems(RecevedDataHttpUsers);

    }

    private void SearchMethodeavaecLivraison() {

        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                // Only Enter starts a search.
                if (e.getCode() == KeyCode.ENTER) {
                    // Empty text gets a notice and sends no request; spaces alone still count as
                    // text.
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
                            // Any failure is printed and shown in an error dialog; a null message
                            // appears as "null".
                            GetDataSearch(Text_Recherche.getText());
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
    private void GetData() throws Exception {

        // Cleared first, so a request that throws leaves the list, and a table already bound to
        // it, empty.
        RecevedDataHttpUsers.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllUsers());

        // Each element of "users" becomes one row, in reply order.
        JSONArray element = objectTMP.getJSONArray("users");

        for (int i = 0; i < element.length(); i++) {
            RecevedDataHttpUsers.add(ModeleUserAdmin.fromJson(element.getJSONObject(i)));
        }
        TableauUsers.setItems(RecevedDataHttpUsers);
    }

    // Passes the clicked user to the details view
    @FXML
    private void SelectUser(MouseEvent ev) throws Exception {
        // userDetails must already be set through initWindow; each click hands the user over
        // again, even the same row twice.
        if (TableauUsers.getSelectionModel().getSelectedItem() != null) {
            user = TableauUsers.getSelectionModel().getSelectedItem();
            this.userDetails.AjouterUserToTable(user);
        }
    }

    /**
     * The most recently clicked user, or null before any click.
     */
    public ModeleUserAdmin getUser() {
        return user;
    }
    @FXML 
    public void VersionFR(){
        Text_Recherche.setPromptText("tapez pour chercher ");
        // Left alignment for French; VersionArb aligns right for Arabic.
        Text_Recherche.setAlignment(Pos.TOP_LEFT);
        col_nom.setText("Nom");
        col_email.setText("Email");
    }
    @FXML 
    public void VersionArb(){
        Text_Recherche.setPromptText("اكتب للبحث ");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        col_nom.setText("الاسم");
        col_email.setText("البريد الالكتروني");
    }
}
