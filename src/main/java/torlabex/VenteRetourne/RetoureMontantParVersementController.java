/*
 * Collects an amount to give back to a customer from one payment and posts it to the server. After
 * the FXML loads, initWindow must supply the window, the sale and the payment, and it prefills the
 * field with the payment's amount. A text listener shows a warning whenever a numeric entry
 * exceeds that amount. The confirm handler repeats the check, sends the sale id, sale type and
 * entered amount as JSON, then closes the window.
 */
package torlabex.VenteRetourne;

import com.jfoenix.controls.JFXButton;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.VenteModel;
import torlabex.Models.VersementModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.json.JSONObject;

public class RetoureMontantParVersementController implements Initializable {
     @FXML
    private TextField montant;
     @FXML
    private Label fx_montant;
    private WindowsComponent currentWindow;
    private VenteModel vente = null;
    private VersementModel versement = null;
     @FXML
    private JFXButton Add_button;
    public RetoureMontantParVersementController() {
    }
        @Override
    public void initialize(URL url, ResourceBundle rb) {
       

      // The labels get Arabic text here, whatever the user's language. The listener is only
      // registered now and does not read versement until the text changes.
      VersionArb();
      VerfMontant();
    }
    
     public void initWindow(WindowsComponent currentWindow, VenteModel data ,VersementModel versement) {
        this.currentWindow = currentWindow;
        this.vente = data;
        this.versement = versement;
        // versement is assigned first because this setText fires the listener registered in
        // initialize, and that listener reads versement.
        montant.setText(versement.getMontant());
        
      
   
    }
    
    
         @FXML
    public void VersionArb() {
        fx_montant.setText("المبلغ المسترد");
        Add_button.setText("تأكيد");
    }
    
  private void VerfMontant() {
        montant.textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
               
                double saisi;
                try {
                    saisi = Double.parseDouble(newValue);
                } catch (NumberFormatException e) {
                    // Partial or non-numeric input such as an empty string or "12a" is skipped
                    // with no warning.
                    return;
                }
                // For example, a payment of "500" and a typed "600" gives 600 > 500, so the alert
                // appears, and the typed text is left as it is.
                if (saisi > Double.parseDouble(versement.getMontant())) {

                    Alert alert = new Alert(Alert.AlertType.ERROR);

                    // Only "fr" and "arb" set texts, so any other language shows the alert with
                    // default texts.
                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                        alert.setTitle("Avertissement");
                        alert.setHeaderText("Alerte :   ");
                        alert.setContentText("Le montant que vous souhaitez restituer au client est supérieur au total de la versement!!");

                    }

                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                        alert.setTitle("تحذير");
                        alert.setHeaderText("تحذير :   ");
                        alert.setContentText("المبلغ الذي تريد إرجاعه للزبون أكبر من مجمع عملية الدفع!!");
                    }

                    alert.showAndWait();
                  
                   return;
                    
                } 
            }
        });
    }
   

    
       @FXML
    void ValiderRetourVente() throws Exception {
        // With an empty field the handler does nothing and the window stays open.
        if(!montant.getText().isEmpty()){
        // This is the same limit as the listener. An amount above it returns without posting or
        // closing.
        if (Double.parseDouble(montant.getText()) > Double.parseDouble(versement.getMontant())) {
            return;
        }
        
        JSONObject Myjson = new JSONObject();
        Myjson.put("vente_id", vente.getId());
        Myjson.put("type_vente", vente.getType());
        // The amount goes out as the raw field text, not as a parsed number.
        Myjson.put("montant_retourne", montant.getText());
        
        System.out.println("route retoure montant de versment : " + ExternalRoute.getRouteRetoureMontantVersement());
        System.out.println("json retoure montant de versment : " + Myjson);
       NetworkApi.httpPost(Myjson,ExternalRoute.getRouteRetoureMontantVersement());
                  
         // The window closes only after httpPost returns. If the call throws, the exception
         // propagates and the window stays open.
         currentWindow.Close();
        
}
    }

}
