/*
 * Drives a small form for creating or renaming a service-state entry with a single designation
 * field. On load, it localises the labels from the logged-in user's language and attaches a
 * listener that shows a warning while the field is empty. The caller then calls either initWindow
 * for a new entry or initForUpdate for an existing one; that choice sets the window to close and,
 * for updates, the id and mode used when posting. Submitting, by button or Enter key, sends the
 * designation as JSON to the create or update route and then closes the window.
 */
package torlabex.EtatPrestation;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.SimpleModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.json.JSONException;

public class DetailEtatPrestationController implements Initializable {

    @FXML
    private JFXTextField Designation;

    @FXML
    private Label isEmpty;
    @FXML
    private Label titre;

    /**
     * Selects the update route instead of the create route on submit; only initForUpdate sets it.
     */
    private boolean isUpdated = false;
    String CategorieID = "";
    WindowsComponent currentWindow;
    @FXML
    private JFXButton btn_add;

    /**
     * Languages other than "fr" and "arb" keep the texts defined in the FXML.
     */
    public void initialize(URL url, ResourceBundle rb) {
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }

        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        VerfChamps();

    }

    public void initWindow(WindowsComponent currentWindow) {
        this.currentWindow = currentWindow;
    }

    /**
     * Runs after initialize, so the fixed title here replaces whichever localised title was set
     * there.
     */
    public void initForUpdate(SimpleModel data, WindowsComponent windTMP) {
        isUpdated = true;
        currentWindow = windTMP;
        CategorieID = data.getId();
        titre.setText("Modifier etat de prestation");
        Designation.setText(data.getDesignation());
       
    }

    /**
     * The warning shows only after an edit leaves the field empty, not when the form first opens.
     */
    private void VerfChamps() {
        Designation.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                if (Designation.getText().isEmpty()) {
                    isEmpty.setText("désignation de la catégorie est oblégtoire !!");
                    isEmpty.setStyle("-fx-text-fill:red");

                } else {
                    isEmpty.setText("");
                }
            }
        });

    }

   

    @FXML
    private void AjouterEtatPrestation() throws JSONException, Exception {
        // An empty designation sends nothing and leaves the window open.
        if (!Designation.getText().isEmpty()) {
            SimpleModel etat = new SimpleModel(Designation.getText());
            if (isUpdated) {
                System.out.println("json update etat prestation :" + SimpleModel.toJson(etat));
                NetworkApi.httpPost(SimpleModel.toJson(etat), ExternalRoute.getRouteUpdateEtatPrestation(CategorieID));
            } else {
                NetworkApi.httpPost(SimpleModel.toJson(etat), ExternalRoute.getRoutePostEtatPrestation());
            }
           
            // Needs initWindow or initForUpdate to have been called first; otherwise currentWindow
            // is null and this throws a NullPointerException.
            currentWindow.Close();

        }

    }

    @FXML
    private void KeysEvents(KeyEvent event) throws Exception {
        KeyCode keyCode = event.getCode();

        // Enter submits through the same path as the button, including the empty check.
        if (keyCode == KeyCode.ENTER) {
            AjouterEtatPrestation();
        }
    }

    @FXML
    public void VersionFR() {
       
        titre.setText("Ajouter etat de préstation"); 
        btn_add.setText("Valider"); 
        
        Designation.setPromptText("Désignation");
        
        
    }

    @FXML
    public void VersionArb() {
       
        titre.setText("أضف حالة الخدمة"); 
        btn_add.setText("تأكيد"); 
        
        Designation.setPromptText("الإسم");
      
    }
}
