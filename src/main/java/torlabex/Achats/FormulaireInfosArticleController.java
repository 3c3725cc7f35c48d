/*
 * Controller for a small purchase-details form that collects quantity, unit price, expiry date and
 * lot number. initialize sets French or Arabic texts from the logged-in user's language.
 * initForUpdate can prefill the fields from an ExemplaireModel and keeps the window. On the button
 * or Enter, valider checks the price and quantity fields, copies the inputs into plain String
 * fields and closes the window; the caller then reads them through the getters. The window must be
 * given through initStage or initForUpdate before valider reaches its close step.
 */
package torlabex.Achats;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;

import torlabex.Login.FXMLLoginController;
import torlabex.Models.ExemplaireModel;
import torlabex.Validations.TextFieldValidation;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class FormulaireInfosArticleController implements Initializable {

    @FXML
    private JFXTextField quantite_actuel;
    @FXML
    private JFXTextField prix_achat;
    @FXML
    private JFXDatePicker date_expiration;
    //FORMULAIR VALUES

    String quantiteActuel;
    String dateExpiration;
    String prixAchat;
    /**
     * Lot is assigned only when the lot field is non-empty, so an empty field keeps its earlier
     * value, which is null at first.
     */
    String Lot;

    //ERROR MESSAGE

    @FXML
    private Label isEmptyQantite;
    @FXML
    private Label isEmptyPrix;

    private WindowsComponent currentStage;
    @FXML
    private JFXButton btn_valider;
    @FXML
    private Label fx_titre;
    @FXML
    private JFXTextField num_lot;


    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Language codes other than "fr" and "arb" leave the texts from the FXML unchanged.
        if(FXMLLoginController.user.getLangage().equals("fr"))
        {
            VersionFR();
        }
        if(FXMLLoginController.user.getLangage().equals("arb"))
        {
            VersionArb();
        }

    }


     /**
      * Prefills quantity, price and expiry for editing and records the window; the lot field is
      * not touched.
      */
     public void initForUpdate(ExemplaireModel data, WindowsComponent windTMP)
     {
         this.currentStage = windTMP;

         this.quantite_actuel.setText(data.getQuantiteAcheter());

         System.out.println("date exp achat " + data.getDateExpiration());

         // A null or "/" expiry means no date, so the picker is cleared; any other value must be
         // ISO yyyy-MM-dd, or LocalDate.parse throws DateTimeParseException.
         if(data.getDateExpiration()==null || data.getDateExpiration().equals("/"))
         {
             date_expiration.setValue(null);
         }
         else
         {
             LocalDate date = LocalDate.parse(data.getDateExpiration(),DateTimeFormatter.ISO_LOCAL_DATE);
             date_expiration.setValue(date);
         }

         this.prix_achat.setText(data.getPrixAchat());
     }

    public String getQuantiteActuel() {
        return quantiteActuel;
    }

    public void setQuantiteActuel(String quantiteActuel) {
        this.quantiteActuel = quantiteActuel;
    }


    public String getLot() {
        return Lot;
    }

    public String getPrixAchat() {
        return prixAchat;
    }

    public void setPrixAchat(String prix) {
        prixAchat = prix;
    }

    public String getDateExpiration() {
        return dateExpiration;
    }

    public void setDateExpiration(String date_expiration) {
        dateExpiration = date_expiration;
    }

    public void initStage(WindowsComponent windowTMP) {
        this.currentStage = windowTMP;
    }

    @FXML
    private void valider() {
        //GET DATE SYSTEM

        DateTimeFormatter.ofPattern("yyyy-MM-dd");
        LocalDateTime.now();

        // Each flag holds the check result for its field; only a true result clears that field's
        // error label below.
        boolean isPrixEmpty = TextFieldValidation.isTextFieldNotEmpty(this.prix_achat);
        boolean isQantiteEmpty = TextFieldValidation.isTextFieldNotEmpty(this.quantite_actuel);


        // When both checks fail, both labels get their messages here, because the price branch
        // below returns before the quantity branch is reached.
        if (!isPrixEmpty && !isQantiteEmpty) {
            this.isEmptyPrix.setText("le Prix unitaire est obligatoire");
            this.isEmptyPrix.setStyle("-fx-text-fill:red;");

            this.isEmptyQantite.setText("la quantité d'achat est obligatoire");
            this.isEmptyQantite.setStyle("-fx-text-fill:red;");

        }
        if (isPrixEmpty) {
            this.isEmptyPrix.setText("");
            isPrixEmpty = true;
        }
        if (isQantiteEmpty) {
            this.isEmptyQantite.setText("");
            isQantiteEmpty = true;
        }
        // Price is checked before quantity; for example an empty price with a filled quantity
        // clears the quantity message and shows only the price message.
        if (isPrixEmpty == false) {
            isEmptyPrix.setText("le Prix unitaire est obligatoire");
            isEmptyPrix.setStyle("-fx-text-fill:red;");
            isPrixEmpty = false;
            return;

        }
        if (isQantiteEmpty == false) {
            isEmptyQantite.setText("la quantité d'achat est obligatoire");
            isEmptyQantite.setStyle("-fx-text-fill:red;");
            isQantiteEmpty = false;
            return;
        }
        if (isPrixEmpty == true && isQantiteEmpty == true) 
        {

            this.quantiteActuel = quantite_actuel.getText();
            this.prixAchat = prix_achat.getText();
            // An unset picker stores null; otherwise LocalDate.toString gives yyyy-MM-dd, the same
            // format initForUpdate parses.
            this.dateExpiration = (date_expiration.getValue()==null)?null:date_expiration.getValue().toString();
            if(num_lot.getText().isEmpty()==false)
            {
                this.Lot = num_lot.getText();
            }
            // Closing is the only point where the getters are known to hold this submission's
            // values.
            currentStage.Close();
        }

    }

    @FXML
    private void KeysEvents(KeyEvent event) throws Exception {
        KeyCode keyCode = event.getCode();
        // Enter runs the same validation as the button; other keys are ignored.
        if (keyCode == KeyCode.ENTER) {
            valider();

        }
    }
    @FXML
    public void VersionFR()
    {
        btn_valider.setText("Valider");
        fx_titre.setText("Information");
        quantite_actuel.setPromptText("Quantite achetée");
        prix_achat.setPromptText("Prix");
        date_expiration.setPromptText("Date expiration");
    }
    @FXML
    public void VersionArb()
    {
        // Arabic texts for the same controls as VersionFR, which leaves the lot field and its
        // prompt as set in the FXML.
        btn_valider.setText("تأكيد");
        fx_titre.setText("معلومات الشراء");
        quantite_actuel.setPromptText("الكمية");
        prix_achat.setPromptText("السعر");
        date_expiration.setPromptText("تاريخ انتهاء الصلاحية");
    }

}
