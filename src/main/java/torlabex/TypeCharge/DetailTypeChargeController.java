/*
 * Edits a charge-type record through one designation field, in a window that creates a new type or
 * updates an existing one. initialize sets the labels from the logged-in user's language and
 * attaches a validation listener to the field. initForUpdate switches the controller into update
 * mode and pre-fills the field. Saving, by button or Enter, sends the record as JSON through
 * NetworkApi and then closes the window.
 */
package torlabex.TypeCharge;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleTypeCharge;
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

public class DetailTypeChargeController implements Initializable {
    @FXML private JFXTextField Designation;
    @FXML private Label isEmpty,titre;
    /**
     * Chooses the route in AjouterCategorie: true sends to the update route, false to the create
     * route; only initForUpdate sets it.
     */
    private boolean isUpdated = false;
    /**
     * Id of the record being edited, used to build the update route; stays empty in create mode.
     */
    String CategorieID = "";

    public void initialize(URL url, ResourceBundle rb) {
        if (FXMLLoginController.user.getLangage().equals("fr")) {VersionFR();}
        if (FXMLLoginController.user.getLangage().equals("arb")) {VersionArb();} /* Languages */
        VerfChamps();
    }

    WindowsComponent currentWindow;
    /**
     * initWindow or initForUpdate must run before a save, because AjouterCategorie closes
     * currentWindow after posting.
     */
    public void initWindow(WindowsComponent currentWindow){this.currentWindow = currentWindow; }
    public void initForUpdate(ModeleTypeCharge data,WindowsComponent windTMP){
        isUpdated = true;
        currentWindow = windTMP;
        CategorieID = data.getId();
        titre.setText("Modifier type de charge");
        Designation.setText(data.getDesignation());
    }

    private void VerfChamps() {
        // Runs only when the text changes, so the warning appears after the field is cleared, not
        // when the window opens.
        Designation.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if(Designation.getText().isEmpty()){
                    isEmpty.setText("désignation de la catégorie est oblégtoire !!");
                    isEmpty.setStyle("-fx-text-fill:red");
                }else{
                    isEmpty.setText("");
                }
            }
        });
    }
    @FXML private void AjouterCategorie() throws JSONException, Exception {
        // With an empty designation nothing is sent and the window stays open.
        if(!Designation.getText().isEmpty()){
            ModeleTypeCharge categorie = new ModeleTypeCharge(Designation.getText());
            if(isUpdated){
                NetworkApi.httpPost(ModeleTypeCharge.toJson(categorie),ExternalRoute.getRouteRouteUpdateCategoireCharge(CategorieID));
            }else{
                NetworkApi.httpPost(ModeleTypeCharge.toJson(categorie),ExternalRoute.getRoutePostCategoireCharge());
            }
            currentWindow.Close();
        }
    }
    @FXML private void KeysEvents(KeyEvent event) throws Exception {
        KeyCode keyCode = event.getCode();
        // Enter saves in the same way as the add button.
        if(keyCode==KeyCode.ENTER) {
            AjouterCategorie();
        }
    }
    @FXML private JFXButton btn_add ;@FXML
    public void VersionFR(){
        titre.setText("Ajouter charge");
        btn_add.setText("Valider");
        Designation.setPromptText("Désignation");
    }
    @FXML
    public void VersionArb(){
        titre.setText("أضف فئة شحن" );
        btn_add.setText( "تأكيد" );
        Designation.setPromptText("الإسم" );
    }
}
