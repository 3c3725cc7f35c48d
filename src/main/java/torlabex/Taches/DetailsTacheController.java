/*
 * Shows a task form, fills its pick lists from the server, and on validation sends the task to
 * either the create route or the update route. The type, state and priority lists are loaded again
 * for each editor. The employee and user lists are static and are reloaded only when their flags
 * are set. Each combo keeps its names in the same order as its model list, and choix relies on
 * that order to turn a selection back into a model. initForUpdate switches the editor into update
 * mode, so that Valider edits the given task instead of building a new one.
 */
package torlabex.Taches;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextArea;
import com.jfoenix.controls.JFXTextField;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.EmployeModele;
import torlabex.Models.ModeleTache;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Models.SimpleModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.CustomAlerts;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.time.LocalDate;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Function;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

import org.json.JSONArray;

// ajout et modification d'une tâche (tableau des tâches) : désignation, référence, description, dates, type, état,
// priorité, et l'employé ou l'utilisateur concerné
public class DetailsTacheController implements Initializable {

    @FXML
    private Label titre;
    @FXML
    private JFXTextField designation;
    @FXML
    private JFXTextField reference;
    @FXML
    private JFXTextArea description;
    @FXML
    private JFXDatePicker date_debut;
    @FXML
    private JFXDatePicker date_fin;
    @FXML
    private JFXComboBox<String> type;
    @FXML
    private JFXComboBox<String> etat;
    @FXML
    private JFXComboBox<String> priorite;
    @FXML
    private JFXComboBox<String> employe;
    @FXML
    private JFXComboBox<String> utilisateur;
    @FXML
    private JFXButton btn_add;

    // le tableau des tâches demande de recharger les employés et les utilisateurs à son ouverture
    public static boolean reloadEmploye;
    public static boolean reloadUser;
    /**
     * These lists are static, so every editor opened later reuses the last loaded employees and
     * users until a flag asks for a reload.
     */
    private static final ObservableList<EmployeModele> listeEmployes = FXCollections.observableArrayList();
    private static final ObservableList<ModeleUserAdmin> listeUsers = FXCollections.observableArrayList();
    /**
     * These three are filled once per editor by remplir, index for index with their combos.
     */
    private final ObservableList<SimpleModel> listeTypes = FXCollections.observableArrayList();
    private final ObservableList<SimpleModel> listeEtats = FXCollections.observableArrayList();
    private final ObservableList<SimpleModel> listePriorites = FXCollections.observableArrayList();

    private WindowsComponent currentWindow;
    private ModeleTache tache = null;
    /**
     * This is set only by initForUpdate, and it decides both the target route and whether Valider
     * creates a new ModeleTache.
     */
    private boolean modification = false;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        // A failed request is only printed, so the form still opens, possibly with empty lists.
        try {
            remplir(type, listeTypes, ExternalRoute.getRouteAllTypeTacheNonPagine());
            remplir(etat, listeEtats, ExternalRoute.getRouteAllEtatTacheNonPagine());
            remplir(priorite, listePriorites, ExternalRoute.getRouteAllPrioritesTacheNonPagine());
            // Each flag is cleared only after its list has loaded, so a request that throws leaves
            // the flag set and the next editor retries.
            if (reloadEmploye) {
                listeEmployes.clear();
                JSONArray element = NetworkApi.httpGet(ExternalRoute.getRouteAllEmployeNonPagine()).getJSONArray("data");
                for (int i = 0; i < element.length(); i++) {
                    listeEmployes.add(EmployeModele.fromJson(element.getJSONObject(i)));
                }
                reloadEmploye = false;
            }
            if (reloadUser) {
                listeUsers.clear();
                // Role "1" gets the full user list and any other role gets the collaborators, read
                // in both cases from the "users" key rather than "data".
                String route = FXMLLoginController.user.getRole().equals("1") ? ExternalRoute.getRouteAllUsers() : "/api/v1/get-collaborateurs";
                JSONArray element = NetworkApi.httpGet(route).getJSONArray("users");
                for (int i = 0; i < element.length(); i++) {
                    listeUsers.add(ModeleUserAdmin.fromJson(element.getJSONObject(i)));
                }
                reloadUser = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // une entrée vide en fin de liste efface le choix
        listeEmployes.forEach(e -> employe.getItems().add(e.getNom()));
        employe.getItems().add(null);
        listeUsers.forEach(u -> utilisateur.getItems().add(u.getName()));
        utilisateur.getItems().add(null);
    }

    /**
     * This needs an empty list, so that liste.get(i) is the model just added and combo position i
     * matches list position i.
     */
    private static void remplir(JFXComboBox<String> combo, List<SimpleModel> liste, String route) throws Exception {
        JSONArray element = NetworkApi.httpGet(route).getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            liste.add(SimpleModel.fromJson(element.getJSONObject(i)));
            combo.getItems().add(liste.get(i).getDesignation());
        }
    }

    public void initWindow(WindowsComponent currentWindow) {
        this.currentWindow = currentWindow;
    }

    /**
     * This must run after initialize, because setValue only picks a name when it appears among the
     * loaded combo items.
     */
    public void initForUpdate(ModeleTache tache, WindowsComponent currentWindow) {
        this.currentWindow = currentWindow;
        this.tache = tache;
        this.modification = true;
        titre.setText(FXMLLoginController.user.getLangage().equals("arb") ? "تعديل المهمة" : "Modifier la tâche");
        designation.setText(tache.getDesignation());
        reference.setText(tache.getReference());
        description.setText(tache.getDescription());
        date_debut.setValue(date(tache.getDate_debut()));
        date_fin.setValue(date(tache.getDate_fin()));
        type.setValue(tache.getType() != null ? tache.getType().getDesignation() : null);
        etat.setValue(tache.getEtat() != null ? tache.getEtat().getDesignation() : null);
        priorite.setValue(tache.getPriorite() != null ? tache.getPriorite().getDesignation() : null);
        employe.setValue(tache.getEmploye() != null ? tache.getEmploye().getNom() : null);
        utilisateur.setValue(tache.getUtilisateur() != null ? tache.getUtilisateur().getName() : null);
    }

    /**
     * The stored text "null" counts as no date; any other text must be ISO yyyy-MM-dd, or
     * LocalDate.parse throws.
     */
    private static LocalDate date(String valeur) {
        return valeur == null || valeur.equals("null") || valeur.isEmpty() ? null : LocalDate.parse(valeur);
    }

    /**
     * This turns the name shown in a combo back into its model, or returns null when the combo is
     * cleared through the trailing null entry.
     */
    private static <T> T choix(JFXComboBox<String> combo, List<T> liste, T actuel, Function<T, String> nom) {
        if (combo.getValue() == null) {
            return null;
        }
        // When the name still matches the task's current model, that model is kept, even if its
        // name is not among the loaded items.
        if (actuel != null && combo.getValue().equals(nom.apply(actuel))) {
            return actuel;
        }
        // For example, with items ["A", "B", null] and "B" chosen, index 1 returns the second
        // model of the list.
        return liste.get(combo.getSelectionModel().getSelectedIndex());
    }

    @FXML
    private void Valider() throws Exception {
        // Any language other than "fr" gets the Arabic messages below.
        boolean fr = FXMLLoginController.user.getLangage().equals("fr");
        if (designation.getText().isEmpty() || type.getValue() == null || etat.getValue() == null || priorite.getValue() == null) {
            CustomAlerts.EmptyField(fr ? "Pour ajouter une tâche : la désignation, le type, l'état et la priorité sont obligatoires."
                    : "لإضافة مهمة: التسمية والنوع والحالة والأولوية إلزامية");
            return;
        }
        // A task is assigned to one person only, either an employee or a user, or to nobody.
        if (employe.getValue() != null && utilisateur.getValue() != null) {
            CustomAlerts.EmptyField(fr ? "Veuillez sélectionner un employé ou un des utilisateurs uniquement." : "يرجى إختيار موظف او احد مستخدمين فقط");
            return;
        }
        // Fixes the route before tache may be replaced; in update mode the task passed to
        // initForUpdate is changed in place.
        boolean isUpdate = modification;
        if (!isUpdate) {
            tache = new ModeleTache();
        }
        tache.setDesignation(designation.getText());
        // An empty reference is sent as null and not as "".
        tache.setReference(reference.getText().isEmpty() ? null : reference.getText());
        tache.setDescription(description.getText());
        tache.setDate_debut(date_debut.getValue() != null ? date_debut.getValue().toString() : null);
        tache.setDate_fin(date_fin.getValue() != null ? date_fin.getValue().toString() : null);
        tache.setType(choix(type, listeTypes, tache.getType(), SimpleModel::getDesignation));
        tache.setEtat(choix(etat, listeEtats, tache.getEtat(), SimpleModel::getDesignation));
        tache.setPriorite(choix(priorite, listePriorites, tache.getPriorite(), SimpleModel::getDesignation));
        tache.setEmploye(choix(employe, listeEmployes, tache.getEmploye(), EmployeModele::getNom));
        tache.setUtilisateur(choix(utilisateur, listeUsers, tache.getUtilisateur(), ModeleUserAdmin::getName));
        if (isUpdate) {
            NetworkApi.httpPost(ModeleTache.toJson(tache), ExternalRoute.getRouteUpdateTache(tache.getId()));
        } else {
            NetworkApi.httpPost(ModeleTache.toJson(tache), ExternalRoute.getRoutePostTache());
        }
        // The window closes only after the POST returns, and an exception from it escapes Valider
        // and leaves the form open.
        currentWindow.Close();
    }

    @FXML
    public void VersionArb() {
        titre.setText("تفاصيل المهمة");
        designation.setPromptText("التسمية");
        reference.setPromptText("المرجع");
        description.setPromptText("الوصف");
        date_debut.setPromptText("تاريخ البداية");
        date_fin.setPromptText("تاريخ النهاية");
        type.setPromptText("نوع المهمة");
        etat.setPromptText("الحالة");
        priorite.setPromptText("الأولوية");
        employe.setPromptText("الموظف");
        utilisateur.setPromptText("المستخدم");
        btn_add.setText("تأكيد");
    }
}
