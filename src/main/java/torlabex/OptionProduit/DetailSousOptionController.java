/*
 * Runs a small dialog that asks for a sub-option designation and hands it to the DetailOption
 * screen's controller. On initialize it sets the labels for the user's language and attaches a
 * listener that shows a red warning while the field is empty. Validation, by button or the Enter
 * key, stops on empty text; otherwise it loads DetailOption.fxml, passes the text to that
 * controller and closes the window given through initWindow.
 */
package torlabex.OptionProduit;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import torlabex.Login.FXMLLoginController;
import torlabex.components.WindowsComponent;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class DetailSousOptionController implements Initializable{

    @FXML
    private JFXTextField Designation;
    @FXML
    private Label isEmpty;
    
    WindowsComponent currentWindow;
    @FXML
    private JFXButton btn_add;
    @FXML
    private Label titre;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The language is compared with equals on the value, so it must not be null; any value
        // other than "fr" or "arb" leaves the texts set in the FXML.
        if(FXMLLoginController.user.getLangage().equals("fr"))
            VersionFR();
        if(FXMLLoginController.user.getLangage().equals("arb"))
            VersionArb();
        VerfChamps();
    }
    @FXML
    private void ValiderSousOption() throws IOException {
        // This check covers validating an untouched field, since the listener only fires once the
        // text changes.
        if (Designation.getText().isEmpty()) {
            isEmpty.setStyle("-fx-text-fill:red");
            isEmpty.setText("Désignation d'option est oblégtoire");

        } else {
            new WindowsComponent();
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/OptionProduit/DetailOption.fxml"));
            // The loaded root is never shown; loading is only done to obtain its controller.
            Parent root = fxmlLoader.load();
            DetailOptionController controller = fxmlLoader.getController();
            // the designation is kept in a static field shared with the opening controller
            controller.InitDesignation_sous_option(Designation.getText());
            // currentWindow must have been set through initWindow first, or this call throws a
            // NullPointerException.
            currentWindow.Close();
        }
    }
       
    private void VerfChamps() {
            Designation.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Runs on every edit, so clearing the field shows the warning again and typing one
                // character hides it.
                if (Designation.getText().isEmpty()) {

                    isEmpty.setStyle("-fx-text-fill:red");
                    isEmpty.setText("Désignation d'option est oblégtoire");
                } else {
                    isEmpty.setText("");
                }
            }
        });
    }

     public void initWindow(WindowsComponent windTMP) {
        this.currentWindow = windTMP;
    }
    
    @FXML
    private void KeysEvents(KeyEvent event) throws Exception {
        KeyCode keyCode = event.getCode();
        // Any other key is ignored.
        if (keyCode == KeyCode.ENTER) 
           ValiderSousOption();  
    }

    @FXML
    public void VersionFR(){
        titre.setText("Ajouter une sous-option");
        btn_add.setText("Valider");
        Designation.setPromptText("Désignation");
    }

    @FXML
    public void VersionArb(){
        titre.setText("أضف فئة فرعية");
        btn_add.setText("تأكيد");
        Designation.setPromptText("الإسم");
    }

}
