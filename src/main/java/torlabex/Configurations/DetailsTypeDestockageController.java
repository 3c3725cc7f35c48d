/*
 * JavaFX controller for a dialog where the user picks a destocking type, "ancien" or "recent", and
 * posts the choice to the server. initialize sets the texts for the logged-in user's language and
 * fills the combo box. The caller must then call initWindow to pass the hosting window and
 * preselect the current value. Valider sends the selection as JSON and closes that window.
 */
package torlabex.Configurations;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.TypeDestockage;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

import org.json.JSONException;

public class DetailsTypeDestockageController implements Initializable {

    @FXML
    private JFXComboBox<String> typeDestockage;
    WindowsComponent currentWindow;
    @FXML
    private Label titre;
    @FXML
    private JFXButton btn_add;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // If the language is neither "fr" nor "arb", neither method runs and the texts stay as
        // loaded.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }

        RemplirComoboxTypeDestockage();
    }

    private void RemplirComoboxTypeDestockage() {

        typeDestockage.getItems().addAll("ancien", "recent");

    }

    public void initWindow(WindowsComponent currentWindow, String value) {

        this.currentWindow = currentWindow;
        typeDestockage.setValue(value);
        System.out.println("destockage :" + typeDestockage.getValue());

    }

    @FXML
    private void Valider(ActionEvent ev) throws JSONException, Exception {

        // With no selection nothing is posted, but the window still closes.
        if (typeDestockage.getValue() != null) {

            TypeDestockage type = new TypeDestockage();
            // Only the designation is set on the model before it is converted to JSON.
            type.setDesignation(typeDestockage.getValue());
            NetworkApi.httpPost(TypeDestockage.toJson(type), ExternalRoute.getRouteUpdateDestockage());

        }

        // currentWindow is set only by initWindow, so that call must come before the user can
        // validate.
        currentWindow.Close();
    }

    @FXML
    public void VersionFR() {

        titre.setText("Type déstockage");
        typeDestockage.setPromptText("Type déstockage");
        btn_add.setText("valider");
    }

    @FXML
    public void VersionArb() {

        titre.setText("نوع التخزين");
        typeDestockage.setPromptText("نوع التخزين");
        btn_add.setText("تأكيد");
    }
}
