/*
 * Runs a payment dialog where the user types an amount to pay toward an instalment, with labels
 * set in French or Arabic from the logged-in user's language. A text listener filters the input,
 * caps it at the instalment's remaining balance and writes it into the shared instalment on every
 * change. The opener must call initWindow before the user types, because the listener reads that
 * instalment. Confirming only closes the window.
 */
package torlabex.Ventes.VenteParFacilite;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import torlabex.Login.FXMLLoginController;
import torlabex.Models.paiementParFaciliteModele;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

public class DetailsPaimentController implements Initializable {
    @FXML
    private Label titre;
    @FXML
    private JFXTextField montant_verser_fx;
    WindowsComponent currentWindow;
   /**
    * Static, so every instance shares the instalment passed to the latest initWindow call.
    */
   private static paiementParFaciliteModele tranche = null;
   @FXML
    private JFXButton btn_add;
    
    public DetailsPaimentController() {
    }
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Any language other than "fr" or "arb" keeps the labels from the FXML.
        if (FXMLLoginController.user.getLangage().equals("fr")){
        VersionFR();
           }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        
        VerfChamps();
     }
    public void initWindow(WindowsComponent currentWindow,paiementParFaciliteModele tranche) {
        this.currentWindow = currentWindow;
        DetailsPaimentController.tranche = tranche;
     
     }
    private void VerfChamps(){
        montant_verser_fx.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // un montant : des chiffres et un point au plus ; un autre caractère est refusé
                if (!newValue.matches("\\d*\\.?\\d*")) {
                    // Putting the old text back fires this listener again with that old value.
                    montant_verser_fx.setText(oldValue);
                } else if (!newValue.replace(".", "").isEmpty()) {
                // With "50" remaining, typing "75" resets the field to "50". That reset fires the
                // listener again, which stores "50".
                if (Double.parseDouble(newValue)> Double.parseDouble(tranche.getMontantRestant())) {
                    montant_verser_fx.setText(tranche.getMontantRestant());
                    tranche.setMontant(montant_verser_fx.getText());
                } else {
                    tranche.setMontant(newValue);
                }
                } else {
                    tranche.setMontant("0");
                }
                                
            }
        });
        
        
    }
  @FXML
    private void Valider(ActionEvent ev){
   
                // The amount is already stored in the instalment while typing, so confirming only
                // closes the window.
                currentWindow.Close();
       
      }
    @FXML
    public void VersionFR(){
       btn_add.setText("Valider");
       titre.setText("Payer");
        montant_verser_fx.setPromptText("montant");
    }
        @FXML
    public void VersionArb(){
         btn_add.setText("تأكيد");
        titre.setText("الدفع");
        montant_verser_fx.setPromptText("المبلغ");
        
    }
    
}
