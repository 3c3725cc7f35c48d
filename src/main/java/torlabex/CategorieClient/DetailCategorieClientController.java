/*
 * Controller for a small form that creates or renames a client category from one designation
 * field. After FXML loading, initialize switches the texts to Arabic when the logged-in user's
 * language is "arb". It also attaches a listener that shows a red required-field message whenever
 * the field becomes empty. A caller must pass the window through initWindow (create) or
 * initForUpdate (edit) before submitting, because submitting closes that window. Submitting, by
 * button or Enter, posts a SimpleModel as JSON to either the update route for the stored id or the
 * create route.
 */
package torlabex.CategorieClient;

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

public class DetailCategorieClientController implements Initializable {

    @FXML
    private JFXTextField Designation;

    @FXML
    private Label isEmpty;

    @FXML
    private Label titre;

    /**
     * Chooses the update route in AjouterCategorieClient; only initForUpdate sets it to true,
     * together with CategorieID.
     */
    private boolean isUpdated = false;
    String CategorieID = "";
    WindowsComponent currentWindow;
    @FXML
    private JFXButton btn_add;
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) { 
        if((FXMLLoginController.user.getLangage()).equals("arb")){
           VersionArb();
        }
        VerfChamps();
    }
    
    public void initWindow(WindowsComponent currentWindow){
        this.currentWindow = currentWindow;
    }
    
    /**
     * Puts the form in edit mode and fills in the field; because initialize has already run,
     * setting the text also fires the emptiness listener.
     */
    public void initForUpdate(SimpleModel data,WindowsComponent windTMP){
   
        this.isUpdated = true; 
        this.currentWindow = windTMP;
        this.CategorieID = data.getId();
        this.Designation.setText(data.getDesignation());

    }
    
    private  void VerfChamps(){
        
        // The listener reacts only to changes, so a field that starts empty shows no message until
        // the user types and then clears it.
        Designation.textProperty().addListener(new ChangeListener<String>(){
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if((Designation.getText()).isEmpty() ){
                    isEmpty.setText("désignation de la catégorie est oblégtoire !!");
                    isEmpty.setStyle("-fx-text-fill:red");
                }
                else{
                    isEmpty.setText("");
                }
            }
        });
    }
    
    @FXML
    private void AjouterCategorieClient()  throws JSONException,Exception {
        
        
        // With an empty designation the submit does nothing: no request is sent and the window
        // stays open.
        if(!Designation.getText().isEmpty()){
            //creation d'un objet SimpleModel
            SimpleModel etat = new SimpleModel(Designation.getText());
            //mise a jour 

            if( isUpdated ){
                NetworkApi.httpPost(SimpleModel.toJson(etat),ExternalRoute.getRouteUpdateCategorieClient(this.CategorieID));

            }
            //ajout
            else{
                NetworkApi.httpPost(SimpleModel.toJson(etat),ExternalRoute.getRoutePostCategorieClient());
            }
            //Fermer la fenetre
            currentWindow.Close();
          

        }
    }
    
    @FXML
    private void KeysEvents(KeyEvent event)throws Exception {
        KeyCode keyCode = event.getCode();
        
        // Enter runs the same submit as the button.
        if(keyCode == KeyCode.ENTER){
            AjouterCategorieClient();
        }
        
    }

    @FXML
    public void VersionArb(){
        titre.setText("فئة العملاء");
        btn_add.setText("تأكيد");
        Designation.setPromptText("الإسم");

  
}

}
