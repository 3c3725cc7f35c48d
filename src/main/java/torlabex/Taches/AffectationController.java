/*
 * Lets the user assign a task to one employee or one user, but not both, and posts that choice to
 * the server. initialize fills the two combo boxes from static lists, which are fetched only when
 * the public static reload flag is set. Select then attaches listeners that map each combo index
 * back to its model. initWindow must be called next, because it supplies the task and window that
 * Valider uses and preselects the current assignee.
 */
package torlabex.Taches;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.EmployeModele;
import torlabex.Models.ModeleTache;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;

import org.json.JSONArray;
import org.json.JSONObject;

public class AffectationController implements Initializable {

    @FXML
    private Label titre;
    @FXML
    private Label fx_employe;
    @FXML
    private JFXComboBox<String> employes;
    @FXML
    private Label fx_user;
    @FXML
    private JFXComboBox<String> users;
    
    /**
     * Static, so the fetched employees are shared by every instance of this controller and kept
     * between openings. The combo items are mapped from this list in the same order, so a combo
     * index is also an index into this list.
     */
    private static ObservableList<EmployeModele> listeEmployes = FXCollections.observableArrayList();
    private static ObservableList<ModeleUserAdmin> listeUsers = FXCollections.observableArrayList();
    private EmployeModele employeSelected = null;
    private ModeleUserAdmin userSelected = null;
    private ModeleTache tache = null;
    private WindowsComponent currentWindow;
    @FXML
    private JFXButton btn_add;
    /**
     * Set to true from outside to make the next initialize refetch both lists. It is reset only
     * after both fetches return without throwing.
     */
    public static boolean reload;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }

        try {
            // When reload is false, the lists from an earlier load are shown as they are, with no
            // network call.
            if (reload) {
                GetUsers();
                GetEmployes();
                reload = false;
            }
            // a trailing null entry lets the selection be cleared
            users.setItems(listeUsers.stream().map(ModeleUserAdmin::getName)
                    .collect(Collectors.toCollection(FXCollections::observableArrayList)));
            users.getItems().add(null);

            employes.setItems(listeEmployes.stream().map(EmployeModele::getNom)
                    .collect(Collectors.toCollection(FXCollections::observableArrayList)));
            employes.getItems().add(null);
        } catch (Exception ex) {
            
        }
        Select();

    }

    /**
     * Call after initialize. Setting a combo value fires the listener from Select, which replaces
     * the preset model with the list entry at the selected index. If the name is not among the
     * items, the index is -1, the lookup throws, and the catch keeps the preset model.
     */
    public void initWindow(WindowsComponent currentWindow, ModeleTache tache) {
        this.currentWindow = currentWindow;
        this.tache = tache;
        if (tache.getEmploye() != null) {
            employeSelected = tache.getEmploye();
            employes.setValue(employeSelected.getNom());
        }
        if (tache.getUtilisateur() != null) {
            userSelected = tache.getUtilisateur();
            users.setValue(userSelected.getName());
        }
    }

    @FXML
    void Valider(ActionEvent event) throws Exception {
        // Two selections count as an error: nothing is sent, and both stay selected so the user
        // can clear one with the empty entry.
        if (employeSelected != null && userSelected != null) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Erreur");
                alert.setHeaderText("Erreur : ");
                alert.setContentText("Veuillez sélectionner un employé ou un des utilisateurs uniquement.");
            }

            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("خطأ");
                alert.setHeaderText("خطأ :     ");
                alert.setContentText("يرجى إختيار موظف او احد مستخدمين فقط");
            }
            alert.showAndWait();
        } else {
            // A single selection replaces the task's assignee and clears the other side, so only
            // one id is posted. With nothing selected, the task keeps its current assignee, and if
            // it has none an empty object is posted.
            if (employeSelected != null && userSelected == null) {
                tache.setEmploye(employeSelected);
                tache.setUtilisateur((ModeleUserAdmin) null);
            }
            if (userSelected != null && employeSelected == null) {
                tache.setUtilisateur(userSelected);
                tache.setEmploye((EmployeModele) null);
            }
            JSONObject Myjson = new JSONObject();
            if (tache.getUtilisateur() != null) {
                Myjson.put("utilisateur_id", tache.getUtilisateur().getId());
            }
            if (tache.getEmploye() != null) {
                Myjson.put("employe_id", tache.getEmploye().getId());
            }
            System.out.println("route :" + ExternalRoute.getRouteAffectationTache(this.tache.getId()));
            System.out.println("Myjson affectation Tache :" + Myjson);
            // The server's reply is shown as the alert body, and the window closes only after the
            // user dismisses it.
            String result = NetworkApi.httpPost(Myjson, ExternalRoute.getRouteAffectationTache(this.tache.getId()));
            Alert Message = new Alert(Alert.AlertType.INFORMATION);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                Message.setTitle("Information");
                Message.setHeaderText("Affectation :   ");
            }

            if (FXMLLoginController.user.getLangage().equals("arb")) {
                Message.setTitle("معلومة");
                Message.setHeaderText("تكليف :   ");
            }
            Message.setContentText(result);
            Message.showAndWait();

            currentWindow.Close();

        }
    }

    /**
     * Each listener turns the chosen name back into a model by index. This works because the items
     * follow the static lists' order and the extra null item sits past their end. Picking that
     * null item clears the selection.
     */
    private void Select() {
        employes.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    if (employes.getValue() != null) {

                        employeSelected = listeEmployes.get(employes.getSelectionModel().getSelectedIndex());
                    } else {
                        employeSelected = null;
                    }

                } catch (Exception ex) {
                    System.out.println("err categorie " + ex);
                }
            }

        });
        users.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    if (users.getValue() != null) {

                        userSelected = listeUsers.get(users.getSelectionModel().getSelectedIndex());
                    } else {
                        userSelected = null;
                    }
                } catch (Exception ex) {
                    System.out.println("err categorie " + ex);
                }
            }

        });
    }

    private void GetUsers() throws Exception {
        listeUsers.clear();
        String route = null;
        // Role "1" fetches every user through the routing helper, and any other role uses a fixed
        // path. Both responses are read from a "users" array.
        if (FXMLLoginController.user.getRole().equals("1")) {
            route = ExternalRoute.getRouteAllUsers();
        } else {
            route = "/api/v1/get-collaborateurs";
        }
        JSONObject objectTMP = NetworkApi.httpGet(route);
        JSONArray element = objectTMP.getJSONArray("users");
        for (int i = 0; i < element.length(); i++) {
            listeUsers.add(ModeleUserAdmin.fromJson(element.getJSONObject(i)));
        }
    }

    /**
     * Employees come from an unpaginated route's "data" array and replace the previous contents of
     * the shared list.
     */
    private void GetEmployes() throws Exception {
        listeEmployes.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllEmployeNonPagine());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            listeEmployes.add(EmployeModele.fromJson(element.getJSONObject(i)));
        }
    }

    @FXML
    public void VersionArb() {
        titre.setText("تختار إما الموظف أو المستخدم للمهمة");
        fx_employe.setText("الموظف:");
        fx_user.setText("المستخدم:");
        users.setPromptText("المستخدم");
        employes.setPromptText("الموظف");
        btn_add.setText("تأكيد");

    }

}
