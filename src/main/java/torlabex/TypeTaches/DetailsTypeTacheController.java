/*
 * Drives a form for creating or editing a task type's designation. `initialize` applies French or
 * Arabic labels based on the logged-in user's language and attaches a listener that shows a
 * warning while the field is empty. The opener then calls `initWindow` for a new entry, or
 * `initForUpdate` with an existing record, which switches submission to the update route keyed by
 * that record's id. Submitting, by button or Enter, posts the designation as JSON and closes the
 * window.
 */
package torlabex.TypeTaches;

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

public class DetailsTypeTacheController implements Initializable {

    @FXML
    private JFXTextField Designation;
    @FXML
    private Label isEmpty;
    @FXML
    private Label titre;
    /**
     * Selects the update route over the create route in `AjouterCategorie`, and is set only by
     * `initForUpdate`.
     */
    private boolean isUpdated = false;
    /**
     * Id of the record being edited; it stays empty for a new entry.
     */
    String CategorieID = "";
    WindowsComponent currentWindow;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // The two language checks are independent, so any other language value keeps the labels
        // defined in the FXML.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }

        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        // The listener reacts only to changes, so a field that starts empty shows no warning until
        // its text changes.
        VerfChamps();

    }

    public void initWindow(WindowsComponent currentWindow) {
        this.currentWindow = currentWindow;

    }

    public void initForUpdate(SimpleModel data, WindowsComponent windTMP) {
        isUpdated = true;
        this.currentWindow = windTMP;
        CategorieID = data.getId();
        // Setting the text fires the listener registered in `initialize`, so a non-empty
        // designation clears the warning label.
        Designation.setText(data.getDesignation());

    }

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
    private JFXButton btn_add;

    @FXML
    private void AjouterCategorie() throws JSONException, Exception {
        // An empty designation sends nothing and leaves the window open.
        if (!Designation.getText().isEmpty()) {
            SimpleModel type = new SimpleModel();
            type.setDesignation(Designation.getText());
            if (isUpdated) {
                NetworkApi.httpPost(SimpleModel.toJson(type), ExternalRoute.geRouteUpdateTypeTache(CategorieID));
            } else {
                NetworkApi.httpPost(SimpleModel.toJson(type), ExternalRoute.getRoutePostTypeTache());
            }
            // `currentWindow` must already be set by `initWindow` or `initForUpdate`, and the
            // window closes only after the post call returns without throwing.
            currentWindow.Close();

        }
    }

    @FXML
    private void KeysEvents(KeyEvent event) throws Exception {
        KeyCode keyCode = event.getCode();
        // Enter submits through the same path as the button.
        if (keyCode == KeyCode.ENTER) {
            AjouterCategorie();
        }
    }

    @FXML
    public void VersionFR() {
        titre.setText("Détails du type de tâche");
        Designation.setPromptText("Designation");
        btn_add.setText("Valider");
    }

    @FXML
    public void VersionArb() {
        titre.setText("تفاصيل نوع المهمة");
        Designation.setPromptText("التسمية");
        btn_add.setText("تأكيد");
    }
}
