/*
 * Drives a form for creating or editing a depot: designation, address, wilaya and a free-text
 * detail. After FXML loading, initialize relabels the controls for the logged-in user's language
 * and attaches listeners that recolour empty required fields. The caller then hands over the
 * hosting window through initWindow, or through initForUpdate, which also switches to edit mode
 * and fills the fields. Ajouter, bound through FXML and also reached by Enter, checks the three
 * required fields, posts the depot as JSON to the create or update route, and closes the window.
 */
package torlabex.Depots;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextArea;
import com.jfoenix.controls.JFXTextField;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DepotModel;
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

public class DetailDepotController implements Initializable
{       
    @FXML
    private Label titre ;
    @FXML
    private JFXButton btn_add;
    @FXML
    private JFXTextField Designation,Adresse,Wilaya;
    @FXML
    private JFXTextArea Detail;
    /**
     * Selects the update route in Ajouter. Only initForUpdate sets it, so a form opened through
     * initWindow always creates a new depot.
     */
    private boolean isUpdated = false;
    /**
     * Id of the depot being edited. It is filled by initForUpdate, used only to build the update
     * route, and stays empty in create mode.
     */
    String  depotID  = "" ;
    /**
     * Closed by Ajouter after a successful post, so initWindow or initForUpdate must run before
     * the form is submitted.
     */
    WindowsComponent currentWindow;

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        // Only the exact codes "fr" and "arb" relabel the controls; any other language keeps
        // whatever texts the controls already have.
        if(FXMLLoginController.user.getLangage().equals("fr"))
            VersionFR();
        if(FXMLLoginController.user.getLangage().equals("arb"))
            VersionArb();
      VerfChamps();
    } 
    /**
     * On every text change of a required field, its focus colour turns red when the field is empty
     * and black otherwise. Detail gets no listener, matching Ajouter, which never requires it. The
     * listeners also fire when initForUpdate fills the fields.
     */
    private void VerfChamps()
    {      
      Designation.textProperty().addListener(new ChangeListener<String>(){
     @Override
     public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
         if(Designation.getText().isEmpty()){
         Designation.setStyle("-jfx-focus-color:red");
         }else
         Designation.setStyle("-jfx-focus-color:black");
     }

       });
       Adresse.textProperty().addListener(new ChangeListener<String>(){
     @Override
     public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
         if(Adresse.getText().isEmpty()){
         Adresse.setStyle("-jfx-focus-color:red");
         }else
         Adresse.setStyle("-jfx-focus-color:black");;
     }

       });
       Wilaya.textProperty().addListener(new ChangeListener<String>(){
     @Override
     public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
         if(Wilaya.getText().isEmpty()){
         Wilaya.setStyle("-jfx-focus-color:red");
         }else
         Wilaya.setStyle("-jfx-focus-color:black");
     }

       });
    }
    public void initWindow(WindowsComponent currentWindow) 
    {
     this.currentWindow = currentWindow;
    }
    
    public void initForUpdate(DepotModel data, WindowsComponent windTMP) 
    {
        // The flag and id are set before the fields are filled; each setText below also triggers
        // the listeners from VerfChamps.
        this.isUpdated = true; 
        this.currentWindow = windTMP;
        this.depotID = data.getId();
        this.Detail.setText(data.getDetail());
        this.Wilaya.setText(data.getVille());
        this.Adresse.setText(data.getAdresse());
        this.Designation.setText(data.getDesignation());
    }
    /**
     * Posts only when designation, address and wilaya are all non-empty: the post sits in the else
     * branch of the wilaya check and then tests the other two fields. Each empty required field is
     * marked red and the window stays open. Example: designation "A", empty address and wilaya
     * "Oran" mark only the address and post nothing.
     */
    @FXML
    private void Ajouter() throws JSONException, Exception
    {
            if (Designation.getText().isEmpty() && Adresse.getText().isEmpty() && Wilaya.getText().isEmpty())
            {
                Designation.setStyle("-jfx-focus-color:red");
                Adresse.setStyle("-jfx-focus-color:red");
                Wilaya.setStyle("-jfx-focus-color:red");
            }
            else
            {
                if (Designation.getText().isEmpty())
                {
                    Designation.setStyle("-jfx-focus-color:red");
                }  
                if (Adresse.getText().isEmpty())
                {
                    Adresse.setStyle("-jfx-focus-color:red");
                }
                if (Wilaya.getText().isEmpty())
                {
                    Wilaya.setStyle("-jfx-focus-color:red");
                }
                else if (!Designation.getText().isEmpty() && !Adresse.getText().isEmpty())
                {
                    // The first argument is left empty; in update mode the depot is identified by
                    // depotID in the route instead. Detail is sent as typed, even when empty.
                    DepotModel depot = new DepotModel("", this.Detail.getText(), this.Wilaya.getText(), this.Designation.getText(), this.Adresse.getText());
                    if (this.isUpdated)
                    {
                        NetworkApi.httpPost(DepotModel.toJson(depot), ExternalRoute.getRouteUpdateDepot(depotID));
                    }
                    else
                    {
                        NetworkApi.httpPost(DepotModel.toJson(depot), ExternalRoute.getRoutePostDepot());
                    }
                    // Reached only after the post returns; if httpPost throws, the exception
                    // leaves Ajouter and the window stays open.
                    currentWindow.Close();
                }
            }
    }
     /**
      * Enter submits exactly as the button does, with the same checks.
      */
     @FXML
    private void KeysEvents(KeyEvent event) throws Exception{
        KeyCode keyCode = event.getCode();
       if (keyCode == KeyCode.ENTER) {
                   Ajouter();
       }
    }
       /**
        * Sets French texts on the button, the title and the prompts; VersionArb sets the Arabic
        * equivalents.
        */
       @FXML
       public void VersionFR()
    {
        btn_add.setText("valider");
        titre.setText("Ajouter dépôt");
        Designation.setPromptText("Désignation");
        Adresse.setPromptText("Adresse");
        Wilaya.setPromptText("Wilaya");
        Detail.setPromptText("Détail");
    }
    @FXML
    public void VersionArb()
    {
        btn_add.setText("تأكيد"); 
        titre.setText("إضافة مستودع"); 
        Designation.setPromptText("إسم"); 
        Adresse.setPromptText("العنوان"); 
        Wilaya.setPromptText("الولاية"); 
        Detail.setPromptText("التفاصيل"); 
    }  
}
