/*
 * Controller for a JavaFX dialog that adds a category, adds a subcategory or edits an existing
 * category, then sends the result to the server. JavaFX calls initialize first, which sets the
 * labels for the user's language and starts the empty-field check. The caller must then call one
 * of the three init methods, which set the window to close and the mode. Submitting, by button or
 * Enter, builds a model from the text field, posts it as JSON to the update or create route, and
 * closes the window.
 */
package torlabex.Categories;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleCategorieProduit;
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

public class DetailCategorieController implements Initializable {
    @FXML
    private JFXTextField Designation;
    @FXML
    private Label isEmpty;
    @FXML
    private Label titre;


    /**
     * Chooses the update route instead of the create route when the form is submitted.
     */
    private boolean isUpdated = false;
    private boolean isSousCategorie = false;

    /**
     * Holds the id of the category being edited, or of the parent category in subcategory mode.
     */
    String CategorieID = "";
    WindowsComponent currentWindow;
    @FXML
    private JFXButton btn_add;

    /**
     * If the language is neither "fr" nor "arb", the texts from the FXML stay as they are.
     */
    public void initialize(URL url, ResourceBundle rb) {
        if (FXMLLoginController.user.getLangage().equals("fr")) VersionFR();
        if (FXMLLoginController.user.getLangage().equals("arb")) VersionArb();

        VerfChamps();
    }


    public void initWindow(WindowsComponent currentWindow) {
        this.currentWindow = currentWindow;
    }

    /**
     * This runs after initialize, so its title replaces the language title.
     */
    public void initSousCategorie(WindowsComponent currentWindow, ModeleCategorieProduit data) {
        this.currentWindow = currentWindow;
        this.isSousCategorie = true;

        this.CategorieID = data.getId();
        titre.setText("Ajouterer sous catégorie");


    }

    public void initForUpdate(ModeleCategorieProduit data, WindowsComponent windTMP) {
        isUpdated = true;
        currentWindow = windTMP;

        CategorieID = data.getId();

        titre.setText("Modifier catégorie");

        Designation.setText(data.getDesignation());

    }

    private void VerfChamps() {
        Designation.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Only shows a message; the submit method checks emptiness again on its own.
                if (Designation.getText().isEmpty()) {
                    isEmpty.setText("désignation de la catégorie est oblégtoire !!");
                    isEmpty.setStyle("-fx-text-fill:red");
                } else isEmpty.setText("");
            }
        });

    }

    @FXML
    private void AjouterCategorie() throws JSONException, Exception {
        // With an empty designation nothing is sent and the window stays open.
        if (!Designation.getText().isEmpty()) {
            ModeleCategorieProduit categorie = new ModeleCategorieProduit();
            categorie.setDesignation(Designation.getText());
            // In subcategory mode the parent's id is put on the new model, and it is still posted
            // to the create route unless update mode is also set.
            if (isSousCategorie) {
                categorie.setId(CategorieID);
            }

            if (isUpdated) {
                NetworkApi.httpPost(ModeleCategorieProduit.toJson(categorie),
                        ExternalRoute.getRouteUpdateCategorie(CategorieID));
            } else {
                NetworkApi.httpPost(ModeleCategorieProduit.toJson(categorie),
                        ExternalRoute.getRoutePostCategorie());
            }
            // Needs one of the init methods to have set currentWindow first.
            currentWindow.Close();
        }

    }

    @FXML
    private void KeysEvents(KeyEvent event) throws Exception {
        KeyCode keyCode = event.getCode();
        if (keyCode == KeyCode.ENTER) {
            AjouterCategorie();
        }
    }
    @FXML
    public void VersionFR() {
        titre.setText("Ajouter une catégorie");

        Designation.setPromptText("Designation");

        btn_add.setText("Valider");
    }

    @FXML
    public void VersionArb() {
        titre.setText("أضف فئة");

        Designation.setPromptText("الاسم");

        btn_add.setText("تأكيد");
    }
}
