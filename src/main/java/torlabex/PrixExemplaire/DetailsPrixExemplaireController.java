/*
 * Backs the dialog for adding or editing one price, made of a designation and an amount, of an
 * exemplaire. The caller first calls one of the init methods, which set the window and the two
 * flags isUpdate and isUpdateExemplaire. Valider then picks one of four cases from those flags:
 * add locally, update locally, add on the server, or update on the server. The private add()
 * copies the form text into the shared prix object. After the window closes, the caller reads the
 * result through GetNewPrix.
 */
package torlabex.PrixExemplaire;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.ModelePrixExemplaire;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailsPrixExemplaireController implements Initializable {

    @FXML
    private Label titre;
    @FXML
    private JFXTextField Designation;
    @FXML
    private JFXTextField montant;

    @FXML
    private JFXButton valider;
    WindowsComponent currentWindow;
    /**
     * Only initForUpdate sets this to true; together with isUpdateExemplaire it decides which
     * branch of Valider runs.
     */
    boolean isUpdate = false;
    private boolean isUpdateExemplaire = false;
    /**
     * Only initWindowForUpdate sets this; the server add branch needs its id to build the route.
     */
    ExemplaireModel exemplaire = null;
    /**
     * The price the dialog fills. It stays null until initForUpdate passes one in or Valider
     * creates one, and it is set back to null when a server add fails.
     */
    ModelePrixExemplaire prix = null;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }

    /**
     * les field etc
     *
     * @param windowTMP
     * @param isUpdateExemplaire
     */
    public void initWindow(WindowsComponent windowTMP, boolean isUpdateExemplaire) {
        currentWindow = windowTMP;

        this.isUpdateExemplaire = isUpdateExemplaire;
    }

    /**
     * les field etc + l'exemplaire
     *
     * @param windowTMP
     * @param isUpdateExemplaire
     * @param exemplaire
     */
    public void initWindowForUpdate(WindowsComponent windowTMP, boolean isUpdateExemplaire, ExemplaireModel exemplaire) {
        currentWindow = windowTMP;
        this.exemplaire = exemplaire;
        this.isUpdateExemplaire = isUpdateExemplaire;
    }

    /**
     * utiliser lors de la modification du prix d'un exemplaire
     *
     * @param windowTMP
     * @param prix
     * @param isUpdateExemplaire
     */
    public void initForUpdate(WindowsComponent windowTMP, ModelePrixExemplaire prix, boolean isUpdateExemplaire) {
        currentWindow = windowTMP;
        this.prix = prix;
        // An empty value is shown as "/", so the fields never open empty and Valider's empty check
        // passes; if the user leaves "/" in place, add() writes it back.
        Designation.setText(!prix.getDesignation().isEmpty() ? prix.getDesignation() : "/");
        montant.setText(!prix.getMontant().isEmpty() ? prix.getMontant() : "/");
        isUpdate = true;
        this.isUpdateExemplaire = isUpdateExemplaire;
    }

    @FXML
    void Valider(ActionEvent event) {

        // Both fields are required. Returning here leaves the window open and prix unchanged.
        if (Designation.getText().isEmpty() || montant.getText().isEmpty()) {
            Alert warning = new Alert(Alert.AlertType.WARNING);
            warning.setContentText("Veuillez remplir la désignation et le montant");
            warning.showAndWait();
            return;
        }

        //add prix to local tablePrix
        if (!isUpdate && !isUpdateExemplaire) {
            prix = new ModelePrixExemplaire();
            add();
        }

        //update prix local
        if (isUpdate && !isUpdateExemplaire) {
            // This changes the object that initForUpdate received, so the caller's own reference
            // already holds the new values.
            add();
        }

        //add prix to server  + locaals
        if (!isUpdate && isUpdateExemplaire) {
            prix = new ModelePrixExemplaire();
            add();
            // The exemplaire id is set before the route below is built from it.
            prix.setIdExemplaire(exemplaire.getId());
            try {

                JSONObject Myjson = new JSONObject();
                JSONObject obj = new JSONObject();
                JSONArray liste = new JSONArray();

                Myjson.put("designation", prix.getDesignation());
                Myjson.put("prix", prix.getMontant());
                liste.put(Myjson);
                // The body wraps a single entry in an array, e.g.
                // {"prix_liste":[{"designation":"A","prix":"10"}]}.
                obj.put("prix_liste", liste);

                System.out.print("json " + obj);

                //request ajouter prix
                String result = NetworkApi.httpPost(obj, ExternalRoute.getRoutePostPrixExemplaire(prix.getIdExemplaire()));
                Alert Message = new Alert(Alert.AlertType.INFORMATION);
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    Message.setTitle("Information");
                    Message.setHeaderText("Ajouter prix :   ");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {

                    Message.setTitle(" سعر المنتج");
                    Message.setHeaderText("إضافة  سعر جديد :   ");
                }

                Message.setContentText(result);
                Message.showAndWait();

            } catch (Exception ex) {
                System.out.println("err add exemplaire f update exemplaire " + ex);
                // Clearing prix makes GetNewPrix return null, and returning keeps the window open.
                prix = null;
                Alert erreur = new Alert(Alert.AlertType.ERROR);
                erreur.setContentText(ex.toString());
                erreur.showAndWait();
                return;
            }
        }

        //udpdate prix to server + locaals
        if (isUpdate && isUpdateExemplaire) {

            // The old values are saved before add() overwrites them, so the catch block can
            // restore the object.
            String oldDesignation = prix.getDesignation();
            String oldMontant = prix.getMontant();
            add();
            try {

                JSONObject Myjson = new JSONObject();
                JSONObject obj = new JSONObject();

                Myjson.put("id", prix.getId());
                Myjson.put("designation", prix.getDesignation());
                Myjson.put("prix", prix.getMontant());
                // Unlike the add branch, the update sends one object with its id rather than an
                // array.
                obj.put("prix_liste", Myjson);

                System.out.print("json " + obj);

                //request modifier prix
                String result = NetworkApi.httpPost(obj, ExternalRoute.getRouteUpdatePrixExemplaire(prix.getIdExemplaire()));
                Alert Message = new Alert(Alert.AlertType.INFORMATION);
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    Message.setTitle("Information");
                    Message.setHeaderText("Modifer prix :   ");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {

                    Message.setTitle("سعر المنتج");
                    Message.setHeaderText("تعديل سعر المنتج :   ");
                }
                Message.setContentText(result);
                Message.showAndWait();

            } catch (Exception ex) {
                System.out.println("err modf prix exemplaire " + ex);
                prix.setDesignation(oldDesignation);
                prix.setMontant(oldMontant);
                Alert erreur = new Alert(Alert.AlertType.ERROR);
                erreur.setContentText(ex.toString());
                erreur.showAndWait();
                return;
            }
        }

        // This is reached only when no branch has returned early on an error.
        currentWindow.Close();
    }

    /**
     * recuperer l'ojet modifier
     *
     * @return
     */
    public ModelePrixExemplaire GetNewPrix() {
        // The caller reads this after the dialog closes; it is null when no price was passed in or
        // created, or after a failed server add.
        return prix;
    }

    /**
     * Copies both field texts into prix only when both are filled; each caller makes prix non-null
     * first.
     */
    private void add() {

        if (!Designation.getText().isEmpty() && !montant.getText().isEmpty()) {

            if (!montant.getText().isEmpty()) {
                prix.setMontant(montant.getText());
            }

            if (!Designation.getText().isEmpty()) {
                prix.setDesignation(Designation.getText());
            }

        }
    }
}
