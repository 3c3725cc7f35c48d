/*
 * Creates or edits an account user and posts it to the server. initialize loads the cash registers
 * into a list and a combo that share their indexes. initForUpdate fills the form, ticking each box
 * in the droits pane from the access JSON under that box's fx:id. Valider rebuilds a
 * ModeleUserAdmin from the form and posts it to the create or update route. The collaborator list
 * calls back AjouterUserToTable, while the chosen depot is read from the depot window once it
 * returns.
 */
package torlabex.User;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DepotModel;
import torlabex.Models.ModeleCaisse;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Routage.ExternalRoute;
import torlabex.components.CustomAlerts;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.Pane;

import org.json.JSONArray;
import org.json.JSONObject;

// Un collaborateur du compte, ajouté ou modifié : identité, mot de passe, caisse, droits d'accès (une case par droit,
// son fx:id est la clé de droits_acces), collaborateurs qu'il suit et dépôts où il travaille (ModeleUserAdmin.toJson).
public class DetailsUserController implements Initializable {

    @FXML
    private Label titre;
    @FXML
    private TextField name;
    @FXML
    private TextField email;
    @FXML
    private TextField telephone;
    @FXML
    private PasswordField password;
    @FXML
    private JFXComboBox<String> caisse;
    @FXML
    private Pane droits;
    @FXML
    private TableView<ModeleUserAdmin> TableauCollaborateurs;
    @FXML
    private TableColumn<ModeleUserAdmin, String> col_collaborateur;
    @FXML
    private TableView<DepotModel> TableauDepots;
    @FXML
    private TableColumn<DepotModel, String> col_depot;
    @FXML
    private JFXButton btn_add;

    /**
     * Index i here matches item i of the caisse combo because both are filled in the same loop;
     * Valider relies on this to map the selected index to a ModeleCaisse.
     */
    private final ObservableList<ModeleCaisse> caisses = FXCollections.observableArrayList();
    private WindowsComponent currentWindow;
    /**
     * Null when creating. It decides whether a password is required, which route Valider posts to,
     * and which user is kept out of their own collaborators.
     */
    private ModeleUserAdmin user;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        col_collaborateur.setCellValueFactory(new PropertyValueFactory<>("name"));
        col_depot.setCellValueFactory(new PropertyValueFactory<>("Designation"));
        try {
            JSONArray element = NetworkApi.httpGet(ExternalRoute.getRouteAllCaisse()).getJSONArray("data");
            for (int i = 0; i < element.length(); i++) {
                caisses.add(ModeleCaisse.fromJson(element.getJSONObject(i)));
                caisse.getItems().add("Caisse " + caisses.get(i).getNumero());
            }
        } catch (Exception ex) {
            CustomAlerts.EmptyField("Caisses indisponibles : " + ex.getMessage());
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            titre.setText("المستخدم");
            btn_add.setText("تأكيد");
        }
    }

    public void initWindow(WindowsComponent currentWindow) {
        this.currentWindow = currentWindow;
    }

    /**
     * Mutates the passed model: its password is blanked and a missing register is replaced by an
     * empty ModeleCaisse before toJson builds the access flags from it.
     */
    public void initForUpdate(WindowsComponent currentWindow, ModeleUserAdmin data) throws Exception {
        this.currentWindow = currentWindow;
        this.user = data;
        titre.setText("Modifier l'utilisateur");
        name.setText(data.getName());
        email.setText(data.getEmail());
        password.setPromptText("Mot de passe (vide : inchangé)");
        for (int i = 0; i < caisses.size(); i++) {
            // The register is matched by id, not by position; when none matches, nothing is
            // selected.
            if (data.getCaisse() != null && caisses.get(i).getIdCaisse().equals(data.getCaisse().getIdCaisse())) {
                caisse.getSelectionModel().select(i);
            }
        }
        // les droits tels que l'enregistrement les envoie
        data.setPassword("");
        if (data.getCaisse() == null) {
            data.setCaisse(new ModeleCaisse());
        }
        JSONObject acces = ModeleUserAdmin.toJson(data);
        for (Node noeud : droits.getChildren()) {
            ((CheckBox) noeud).setSelected(acces.optBoolean(noeud.getId()));
        }
        TableauCollaborateurs.getItems().setAll(data.getSuperviseur());
        TableauDepots.getItems().setAll(data.getDepots());
    }

    // rappel du choix des collaborateurs (ListeUsersController)
    public void AjouterUserToTable(ModeleUserAdmin choisi) {
        // Example: while editing user 7, choosing user 7 sets present at once, so a user never
        // becomes their own collaborator. For a new user, the comparison with null is false.
        // Duplicates are found by id.
        boolean present = choisi.getId().equals(user == null ? null : user.getId());
        for (ModeleUserAdmin collaborateur : TableauCollaborateurs.getItems()) {
            present = present || collaborateur.getId().equals(choisi.getId());
        }
        if (!present) {
            TableauCollaborateurs.getItems().add(choisi);
        }
    }

    @FXML
    private void AjouterCollaborateur() throws Exception {
        WindowsComponent fenetre = new WindowsComponent();
        FXMLLoader chargeur = new FXMLLoader(getClass().getResource("/torlabex/User/ListeUsers.fxml"));
        Parent racine = chargeur.load();
        ((ListeUsersController) chargeur.getController()).initWindow(fenetre, this);
        fenetre.OpenWithParametrs(racine, "Collaborateurs", false);
    }

    @FXML
    private void AjouterDepot() throws Exception {
        WindowsComponent fenetre = new WindowsComponent();
        FXMLLoader chargeur = new FXMLLoader(getClass().getResource("/torlabex/User/ListeDepots.fxml"));
        Parent racine = chargeur.load();
        ListeDepotsController controller = chargeur.getController();
        controller.initWindow(fenetre);
        fenetre.OpenWithParametrs(racine, "Dépôts", false);
        // The choice is read after the window returns; a null depot, or one whose id is already
        // listed, is not added.
        DepotModel depot = controller.getDepot();
        if (depot != null && TableauDepots.getItems().stream().noneMatch(d -> d.getId().equals(depot.getId()))) {
            TableauDepots.getItems().add(depot);
        }
    }

    @FXML
    private void RetirerCollaborateur() {
        // With no row selected, nothing is removed.
        TableauCollaborateurs.getItems().remove(TableauCollaborateurs.getSelectionModel().getSelectedItem());
    }

    @FXML
    private void RetirerDepot() {
        TableauDepots.getItems().remove(TableauDepots.getSelectionModel().getSelectedItem());
    }

    @FXML
    private void Valider() throws Exception {
        // A password is required only when creating. On an update an empty password is sent as "",
        // and the prompt set in initForUpdate tells the user it stays unchanged.
        if (name.getText().trim().isEmpty() || email.getText().trim().isEmpty() || caisse.getSelectionModel().getSelectedIndex() < 0
                || (user == null && password.getText().isEmpty())) {
            CustomAlerts.EmptyField("Nom, email, mot de passe et caisse sont requis");
            return;
        }
        // les cases cochées donnent un utilisateur avec ces droits (ModeleUserAdmin.fromJson lit droits_acces)
        JSONObject acces = new JSONObject();
        for (Node noeud : droits.getChildren()) {
            acces.put(noeud.getId(), ((CheckBox) noeud).isSelected());
        }
        // The access flags are built as a JSON object keyed by each checkbox's fx:id and read back
        // through fromJson, so the boxes' ids must match the keys ModeleUserAdmin reads.
        ModeleUserAdmin saisi = ModeleUserAdmin.fromJson(new JSONObject().put("droits_acces", acces));
        saisi.setName(name.getText().trim());
        saisi.setEmail(email.getText().trim());
        saisi.setTelephone(telephone.getText().trim());
        saisi.setPassword(password.getText());
        saisi.setCaisse(caisses.get(caisse.getSelectionModel().getSelectedIndex()));
        saisi.setSuperviseur(TableauCollaborateurs.getItems());
        saisi.setDepots(TableauDepots.getItems());
        if (user != null) {
            // modulesOffre is not on the form, so an update copies it from the loaded user.
            saisi.setModulesOffre(user.getModulesOffre());
        }
        try {
            NetworkApi.httpPostToGet(ModeleUserAdmin.toJson(saisi),
                    user == null ? ExternalRoute.getRoutePostUser() : ExternalRoute.getRouteUpdateUser(user.getId()));
            currentWindow.Close();
        } catch (Exception ex) {
            // A null message becomes "". A server error body starting with "{" shows its "message"
            // field, or the whole text when that field is missing.
            String message = ex.getMessage() == null ? "" : ex.getMessage();
            CustomAlerts.EmptyField(message.startsWith("{") ? new JSONObject(message).optString("message", message) : message);
        }
    }
}
