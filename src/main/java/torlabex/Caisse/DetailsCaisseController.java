/*
 * JavaFX controller for a form that adds a cash register total or edits an existing one. On load,
 * initialize sets the labels in the user's language and attaches a listener to the amount field.
 * The caller then uses initWindow for the add mode or initForUpdate for the edit mode, which
 * stores the record and the window to close. When the button is pressed, the amount is checked,
 * one POST is sent to the add or update route, and the window closes.
 */
package torlabex.Caisse;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleCaisse;
import torlabex.Routage.ExternalRoute;
import torlabex.components.CustomAlerts;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

import org.json.JSONObject;

public class DetailsCaisseController implements Initializable {
    //declaration de composants
    @FXML
    private Label titre;
    @FXML
    private JFXTextField montant_verser_fx;
    @FXML
    private Label titre1;
    @FXML
    private JFXButton btn_add;


    /**
     * Set to true only by initForUpdate. It chooses the update branch in ValiderOperation.
     */
    private boolean isUpdated = false;
    String CaisseID = "";
    WindowsComponent currentWindow ;
    /**
     * Only initForUpdate fills this. It stays null in add mode, so only the update branch reads
     * it.
     */
    private ModeleCaisse caisse = null; // caisse details à mettre à jour


    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Version Fr
        if(FXMLLoginController.user.getLangage().equals("fr")){
            VersionFR();
        }

        // Version Arb
        if(FXMLLoginController.user.getLangage().equals("arb")){
            VersionArb();
        }

        // Signale en rouge le champ montant lorsqu'il est vide
        VerfChamps();
    }

    // La fonction qui instancie une vue d'ajout de caisse
    public void initWindow(WindowsComponent currentWindow) {
        // pass the window
        this.currentWindow =   currentWindow;
    }

    // La fonction qui instancie une vue de modification de caisse
    public void initForUpdate(ModeleCaisse data, WindowsComponent windTMP) {

        this.isUpdated = true;
        this.currentWindow =   windTMP;
        // Prefilling the field fires the text listener, so the red-marking style is cleared for a
        // non-empty total.
        this.montant_verser_fx.setText(data.getTotal());
        CaisseID = data.getIdCaisse();
        this.caisse = data;
        // This runs after initialize has set the title for the user's language. It replaces that
        // title with French text whatever the language.
        titre.setText("Modifier caisse");
    }

    private void VerfChamps() {

            // The style is only checked when the text changes. An untouched field is not marked
            // red when the form opens.
            montant_verser_fx.textProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                    if(montant_verser_fx.getText().isEmpty()){
                        montant_verser_fx.setStyle("-jfx-focus-color:red");
                    }else {
                        montant_verser_fx.setStyle("");
                    }
                }
            });

    }


    //action sur le button Add : ajoute ou met à jour une caisse.
    @FXML
    private void ValiderOperation(ActionEvent ev) throws Exception {
        //verifier les champs
        //montant:
        if(!montant_verser_fx.getText().isEmpty() && montant_verser_fx.getText().matches("[0-9.]+")){
            ModeleCaisse NewCaisse = new ModeleCaisse();
            NewCaisse.setTotal(montant_verser_fx.getText());

            if(this.isUpdated) {// update caisse
                   System.out.println("route update caisse : "+ExternalRoute.getRouteUpdateCaisse(this.caisse.getIdCaisse()));

                   // The update body sends the new total. Encaissement, virement and numero are
                   // copied unchanged from the stored record, so those fields are resent with
                   // their current values.
                   JSONObject Myjson = new JSONObject();
                   Myjson.put("total",this.montant_verser_fx.getText());
                   Myjson.put("encaissement",this.caisse.getEncaissement());
                   Myjson.put("virement",this.caisse.getVirement());
                   Myjson.put("numero",this.caisse.getNumero());

                   System.out.println("json update caisse : "+Myjson);

                    NetworkApi.httpPost(Myjson,ExternalRoute.getRouteUpdateCaisse(this.caisse.getIdCaisse()));
            }
            else {
                    // In add mode only the total is set on the new model before it is serialized.
                    NetworkApi.httpPost(ModeleCaisse.toJson(NewCaisse),ExternalRoute.getRoutePostCaisse());
            }

            // currentWindow must have been set by initWindow or initForUpdate. The window closes
            // only on valid input, after the POST call returns.
            currentWindow.Close();
        }
        else{

            // Version Fr
            if(FXMLLoginController.user.getLangage().equals("fr")){
                CustomAlerts.EmptyField("Pour ajouter un charge, vous devez remplir le champ montant avec des chiffres!");
            }

            // Version Arb
            if(FXMLLoginController.user.getLangage().equals("arb")){
                CustomAlerts.EmptyField("لإضافة رسوم، يجب عليك ملء حقل المبلغ بالأرقام!");
            }


        }

    }



    //FONCTION QUI TRANSFORME L'INTERFACE EN VERSION FR
    @FXML
    public void VersionFR() {
        // Called from initialize when the language is "fr". It overwrites the title, prompt and
        // button text from the FXML.
        titre.setText("Ajouter caisse");
        montant_verser_fx.setPromptText("Total");
        btn_add.setText("Valider");
    }

    //FONCTION QUI TRANSFORME L'INTERFACE EN VERSION ARB
    @FXML
    public void VersionArb() {
        titre.setText("أضف خزينة");
        montant_verser_fx.setPromptText("المجموع");
        btn_add.setText("تأكيد");
    }
}
