/*
 * Drives a small dialog for entering or editing a client product (designation and reference)
 * attached to a service prestation. An init method supplies the window, the calling
 * PrestationServiceController and the mode flags. Valider then adds a ProduitClient to the
 * caller's table, posts it for an existing prestation, or sends an update, each time using add()
 * to copy the form into the current produit. Labels follow the logged-in user's language, French
 * or Arabic.
 */
package torlabex.Service;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ProduitClient;
import torlabex.Models.ServiceModele;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailProduitClientController implements Initializable {

    @FXML
    private JFXTextField Designation;
    @FXML
    private JFXTextField Reference;
    @FXML
    private JFXButton valider;
    WindowsComponent currentWindow;
    private ProduitClient produit = null;
    private PrestationServiceController preService = null;
    boolean isUpdate = false;
    private boolean isUpdatePrestation = false;
    /**
     * Set only by initWindowForUpdate; its id builds the route used to post a new product to a
     * prestation.
     */
    ServiceModele service = null;
    @FXML
    private Label titre;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        if (FXMLLoginController.user.getLangage().equals("fr")) {

            VersionFR();
        }

        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }

    }

    /**
     * Prepares a dialog for a new product; service stays null here, and the add-to-prestation
     * branch of Valider reads service.getId().
     */
    public void initWindow(WindowsComponent windowTMP, PrestationServiceController preService, boolean isUpdatePrestation) {
        currentWindow = windowTMP;
        this.preService = preService;
        this.isUpdatePrestation = isUpdatePrestation;
    }

    public void initWindowForUpdate(WindowsComponent windowTMP, PrestationServiceController preService, boolean isUpdatePrestation, ServiceModele service) {
        currentWindow = windowTMP;
        this.preService = preService;
        this.service = service;
        this.isUpdatePrestation = isUpdatePrestation;
    }

    /**
     * Loads an existing product into the fields and keeps that same object, so add() later writes
     * the edits into it. Empty values show as "/".
     */
    public void initForUpdate(WindowsComponent windowTMP, PrestationServiceController preService, ProduitClient Produit, boolean isUpdatePrestation) {

        currentWindow = windowTMP;
        this.preService = preService;
        Designation.setText(!Produit.getDesignation().isEmpty() ? Produit.getDesignation() : "/");
        Reference.setText(!Produit.getReference().isEmpty() ? Produit.getReference() : "/");
        isUpdate = true;
        produit = Produit;
        this.isUpdatePrestation = isUpdatePrestation;

    }

    @FXML
    private void Valider() {

        // Local add: a new product is filled from the form and handed to the caller's table, even
        // when both fields are blank.
        if (!isUpdate && !isUpdatePrestation) {
            produit = new ProduitClient();
            add();
            preService.addProduitClientToTable(produit);

        }
        // Local edit: only the loaded object is changed, and nothing is sent to the server.
        if (isUpdate && !isUpdatePrestation) {
            add();

        }
        // Adds the product to an existing prestation: the body
        // {"produit_client":[{"designation":...,"reference":...}]} is posted to a route built from
        // service.getId(). On failure an error alert shows and the method returns, so the window
        // stays open and the product is not added to the table.
        if (!isUpdate && isUpdatePrestation) {
            try {

                produit = new ProduitClient();
                add();
                produit.setIdPrestation(service.getId());

                JSONObject Myjson = new JSONObject();
                JSONObject obj = new JSONObject();
                JSONArray liste = new JSONArray();
                Myjson.put("designation", produit.getDesignation());
                Myjson.put("reference", produit.getReference());
                liste.put(Myjson);
                obj.put("produit_client", liste);
                System.out.print("json "+obj);
                String result = NetworkApi.httpPost(obj, ExternalRoute.getRoutePostProduitClientPrestation(service.getId()));

                Alert Message
                        = new Alert(Alert.AlertType.INFORMATION);

                if (FXMLLoginController.user.getLangage().equals(
                        "fr")) {
                    Message.setTitle(
                            "Information");
                    Message.setHeaderText(
                            "Ajouter produit client :   ");
                }

                if (FXMLLoginController.user.getLangage().equals(
                        "arb")) {
                    Message.setTitle(
                            "منتج الزبون");
                    Message.setHeaderText(
                            "إضافة  المنتج :   ");

                }
                Message.setContentText(result);

                Message.showAndWait();

            } catch (Exception ex) {
                System.out.append("ex :"+ex);
                Alert erreur = new Alert(Alert.AlertType.ERROR);
                erreur.setContentText(String.valueOf(ex.getMessage()));
                erreur.showAndWait();
                return;
            }
             // Added to the table only after the post returned without throwing.
             preService.addProduitClientToTable(produit);
            
           
        }
        // Server update: the edited product is serialised by ProduitClient.toJson and posted to a
        // route built from the product's own idPrestation.
        if (isUpdate && isUpdatePrestation) {
            add();
            try {
                String result = NetworkApi.httpPost(ProduitClient.toJson(produit), ExternalRoute.getRouteUpdateProduitClient(produit.getIdPrestation()));
                Alert Message
                        = new Alert(Alert.AlertType.INFORMATION);

                if (FXMLLoginController.user.getLangage().equals(
                        "fr")) {
                    Message.setTitle(
                            "Information");
                    Message.setHeaderText(
                            "Modifer produit client :   ");
                }

                if (FXMLLoginController.user.getLangage().equals(
                        "arb")) {
                    Message.setTitle(
                            "منتج الزبون");
                    Message.setHeaderText(
                            "تعديل المنتج :   ");

                }
                Message.setContentText(result);

                Message.showAndWait();
            } catch (Exception ex) {
                System.out.println("err modf produit Client " + ex);
                Alert erreur = new Alert(Alert.AlertType.ERROR);
                erreur.setContentText(String.valueOf(ex.getMessage()));
                erreur.showAndWait();
                // Returning here skips the close below, so the dialog stays open with the user's
                // input.
                return;
            }
        }
        // Closes after every branch that did not return early.
        currentWindow.Close();

    }

    /**
     * Applies the French texts; initialize calls it when the user language is fr.
     */
    @FXML
    public void VersionFR() {
        valider.setText("Valider");
        Designation.setPromptText(
                "Désignation");
        titre.setText("Produit client");
        Reference.setPromptText(
                "Référence");

    }

    /**
     * Applies the Arabic texts; initialize calls it when the user language is arb.
     */
    @FXML
    public void VersionArb() {
        valider.setText(
                "تأكيد");
        Designation.setPromptText(
                "الإسم");
        titre.setText("منتج الزبون");
        Reference.setPromptText(
                "المرجع");

    }

    /**
     * Copies each non-blank field into produit and leaves blank ones unchanged, so with both
     * fields blank nothing is written. produit must already be set, either created in Valider or
     * loaded by initForUpdate.
     */
    private void add() {
        if (!Designation.getText().isEmpty() || !Reference.getText().isEmpty()) {

            if (!Reference.getText().isEmpty()) {
                produit.setReference(Reference.getText());
            }

            if (!Designation.getText().isEmpty()) {
                produit.setDesignation(Designation.getText());
            }

        }
    }
}
