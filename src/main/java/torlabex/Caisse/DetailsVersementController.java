/*
 * Runs the payment dialog of the cash desk. It shows an operation's total TTC, the amount already
 * paid and the amount left, then takes a new amount, a payment method (with bank and cheque
 * fields), an optional date and an optional comment. The FXML loader calls initialize first; one
 * of the init methods then fills the totals and sets typeVersement, isUpdated and operationID.
 * ValiderOperation reads all of this state. It picks a server route from the operation type and
 * from create or update mode, and posts the payment. A new single payment is read back from the
 * server and printed as a JasperReports receipt. A group of sales is paid in one request, only
 * when the amount equals their combined remaining total.
 */
package torlabex.Caisse;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextArea;
import com.jfoenix.controls.JFXTextField;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.AchatModel;
import torlabex.Models.Magasin;
import torlabex.Models.VenteModel;
import torlabex.Models.VersementModel;
import torlabex.Routage.ExternalRoute;
import torlabex.Service.ListePrestationFactureController;
import torlabex.Service.ListePrestationNonFactureController;
import torlabex.components.CustomAlerts;
import torlabex.components.WindowsComponent;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.view.JasperViewer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance backs one dialog window. Its fields keep the mode, the operation key and the
 * payment being built between the init call and validation.
 */
public class DetailsVersementController implements Initializable {

    public static Stage AjouterStage;
    @FXML
    private VBox Vmontant;
    @FXML
    private HBox h1, h11, h2, h21, h3, h31;
    @FXML
    private Label titre, fx_ttc, fx_ttverser, fx_restant;
    @FXML
    private JFXButton btn_add;
    @FXML
    private Label fx_modalite, total_ttc_fx, total_verser_fx, restant_fx;

    @FXML
    private Label  isEmpty_montant_verser_fx;

    @FXML
    private JFXTextField montant_verser_fx, banque_textField, cheque_textField, remise_textField;

    @FXML
    private JFXComboBox<String> modalite_paiement_fx;

    /**
     * Set only by initForUpdate. When true it picks the update routes instead of the store routes,
     * turns off the amount clamp in VerfChamps, and makes validation post without printing a
     * receipt.
     */
    private boolean isUpdated = false;
    /**
     * Sent with the payment as its operation id. In update mode initForUpdate puts the payment's
     * own id here. It stays empty for the several-sales flow.
     */
    String operationID = "";

    WindowsComponent currentWindow;

    /**
     * Built in initialize with the formatter below. Every init method except initForUpdate uses
     * them, so initialize must run first.
     */
    DecimalFormatSymbols symbols;
    DecimalFormat decimalFormat;

    /**
     * typeVersement : represent the type of operation on which the versement will be added
     * like : vente , achat , prestation
     */
    private String typeVersement;
    /**
     * Only read when printing the receipt, to work out the new paid total and the new remaining
     * amount for the sale.
     */
    private VenteModel vente = null;
    /**
     * Read the same way as vente for a purchase. When both are set, the purchase values are
     * written last and replace the sale values in the receipt parameters.
     */
    private AchatModel achat = null;
    @FXML
    private JFXDatePicker date;
    @FXML
    private Label Monay1, Monay2, Monay3;

    /**
     * Payment being saved. In create mode validation builds a new one; in update mode it is the
     * record passed to initForUpdate and is changed in place. After a create it is replaced by the
     * record the server returns.
     */
    private VersementModel versementTMP = null;
    /**
     * Sales chosen for a payment covering several of them. Filled only by initWindowManyVente; the
     * grouped branch of ValiderOperation reads it.
     */
    private ObservableList<VenteModel> listVentes = FXCollections.observableArrayList();
    @FXML
    private JFXTextArea commentaire;
    @FXML
    private Label fx_label_commentaire;

    /**
     * The language code decides both the label texts and the payment method options. Only "fr" and
     * "arb" are handled; with any other code the labels keep their FXML text and the method combo
     * box gets no items and no value.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }

        // Currency labels are set before any amount is shown, so the three totals always appear
        // with their currency.
        Devise();

        // Pattern "#0.00" with no grouping gives two decimals and no thousands separator, for
        // example 1234.5 becomes "1234.50". This matches what Double.parseDouble reads back from
        // the labels.
        symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setDecimalSeparator('.'); // Ensure Dot (.) is used as the decimal separator
        decimalFormat = new DecimalFormat("#0.00", symbols);


        // Listeners are added here, before any init method sets the amount field, so they also
        // react to the values prefilled by those methods.
        VerfChamps();

        if (FXMLLoginController.user.getLangage().equals("fr")) {
            // Cash is the default, so the bank and cheque fields start hidden; ModalityPaiement
            // shows them when the method changes.
            modalite_paiement_fx.getItems().addAll("Espece", "Cheque", "Banque");
            modalite_paiement_fx.setValue("Espece");

            cheque_textField.setVisible(false);
            banque_textField.setVisible(false);
        }

        if (FXMLLoginController.user.getLangage().equals("arb")) {
            // Arabic labels in the same order. Validation maps each one to the same lowercase
            // codes as the French options.
            modalite_paiement_fx.getItems().addAll("نقدا", "شيك", "البنك");
            modalite_paiement_fx.setValue("نقدا");

            cheque_textField.setVisible(false);
            banque_textField.setVisible(false);

        }

    }

    /**
     * Every amount string is parsed as a double and shown with two decimals; a non-numeric string
     * throws NumberFormatException. The remaining label is set before the amount field, so the
     * clamp listener compares the prefilled amount with the new remaining value and keeps it. The
     * dialog therefore opens ready to settle the whole remaining amount.
     */
    public void initWindow(WindowsComponent currentWindow , String totalTTC, String versementTotal, String restant , String type, String operationID, VenteModel vente, AchatModel achat) {
        this.currentWindow = currentWindow;
        this.vente = vente;
        this.achat = achat;
        System.out.println("totalTTC =" + totalTTC);
        total_ttc_fx.setText(decimalFormat.format(Double.parseDouble(totalTTC)));
        total_verser_fx.setText(decimalFormat.format(Double.parseDouble(versementTotal)));
        restant_fx.setText(decimalFormat.format(Double.parseDouble(restant)));
        montant_verser_fx.setText(restant_fx.getText());
        typeVersement = type;
        this.operationID = operationID;
    }

    /**
     * Used for an opening balance. Total TTC is fixed at "0.0" and the amount field is not
     * prefilled, so the user types the amount.
     */
    public void initWindowSoldeInitial(WindowsComponent currentWindow, String versementTotal, String restant, String type, String operationID, VenteModel vente, AchatModel achat) {
        this.currentWindow = currentWindow;
        this.vente = vente;
        this.achat = achat;

        total_ttc_fx.setText("0.0");
        total_verser_fx.setText(decimalFormat.format(Double.parseDouble(versementTotal)));
        restant_fx.setText(decimalFormat.format(Double.parseDouble(restant)));
        typeVersement = type;
        this.operationID = operationID;
    }

    /**
     * isUpdated is set before the amount is written, so the clamp listener skips the stored
     * amount. Values are shown as stored, not reformatted. When total TTC is missing it is rebuilt
     * as amount plus remaining, for example 300 + 200 shown as "500.0". A date of "/" or null
     * leaves the date picker empty. The method code stored in lowercase ("espece", "cheque",
     * "banque") selects the matching label for the user's language.
     */
    public void initForUpdate(VersementModel data, WindowsComponent windTMP) {
        isUpdated = true;
        versementTMP = data;
        typeVersement = data.getTypeVersement();
        System.out.println("typeVersement :" + typeVersement);
        this.currentWindow = windTMP;
        this.operationID = data.getId();
        montant_verser_fx.setText(data.getMontant());
        total_verser_fx.setText(data.getTotalVerse());
        restant_fx.setText(data.getRestant());
        if (data.getTotalTTC() == null) {
            double totalTTC = Double.parseDouble(data.getMontant()) + Double.parseDouble(data.getRestant());
            total_ttc_fx.setText(totalTTC + "");
        } else {
            System.out.println("data.getTotalTTC() :" + data.getTotalTTC());
            total_ttc_fx.setText(data.getTotalTTC());
        }


        banque_textField.setText(data.getBanque());
        cheque_textField.setText(data.getCheque());
        if (data.getDatePaiment() != null
                && !data.getDatePaiment().equals("/")) {

            this.date.setValue(LocalDate.parse(data.getDatePaiment()));
        }

        // In French each stored method also sets bank and cheque field visibility, with the same
        // rules as ModalityPaiement.
        if (data.getModalite().equals("espece") && FXMLLoginController.user.getLangage().equals("fr")) {
            modalite_paiement_fx.setValue("Espece");
        }
        if (data.getModalite().equals("cheque") && FXMLLoginController.user.getLangage().equals("fr")) {
            modalite_paiement_fx.setValue("Cheque");
            cheque_textField.setVisible(true);
            banque_textField.setVisible(true);
        }
        if (data.getModalite().equals("banque") && FXMLLoginController.user.getLangage().equals("fr")) {
            modalite_paiement_fx.setValue("Banque");
            cheque_textField.setVisible(false);
            banque_textField.setVisible(true);
        }

        /**
         *
         * if language is arb
         * */

        if (data.getModalite().equals("espece") && FXMLLoginController.user.getLangage().equals("arb")) {
            modalite_paiement_fx.setValue("نقدا");
        }
        if (data.getModalite().equals("cheque") && FXMLLoginController.user.getLangage().equals("arb")) {
            modalite_paiement_fx.setValue("شيك");
        }
        if (data.getModalite().equals("banque") && FXMLLoginController.user.getLangage().equals("arb")) {
            modalite_paiement_fx.setValue("البنك");
        }
        // Initialize commentaire if present
        if (data.getCommentaire() != null) {
            // Only a non-null comment is copied into the text area.
            commentaire.setText(data.getCommentaire());
        }

    }

    /**
     * Enter in the bound control runs the same validation and save as the button.
     */
    @FXML
    private void KeysEvents(KeyEvent event) throws Exception {
        KeyCode keyCode = event.getCode();
        if (keyCode == KeyCode.ENTER) {
            ValiderOperation();
        }

    }

    /**
     * Order of steps: check the amount, check the method's extra fields, build or update the
     * payment model, choose the route, then send. Each failed check shows a message and the window
     * stays open. Any path that reaches the end closes the window.
     */
    @FXML
    private void ValiderOperation() throws Exception {
        // The pattern accepts digits and dots only, so an empty field, a minus sign, a comma or a
        // space is rejected here.
        if (montant_verser_fx.getText().isEmpty()
                || !montant_verser_fx.getText().matches("[0-9.]+")) {

            // The label text is French in both languages; only the dialog text follows the user's
            // language.
            isEmpty_montant_verser_fx.setText("Le montant verser est requis");
            isEmpty_montant_verser_fx.setStyle("-fx-text-fill:red");
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                CustomAlerts.EmptyField(
                        "Pour ajouter un versement, vous devez remplir le champ versement avec des chiffres!");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                CustomAlerts.EmptyField(
                        "لإضافة دفعة، يجب عليك ملء حقل الدفع بالأرقام!");
            }

        } else {
        
            // Logic for cheque or banque
            if ((modalite_paiement_fx.getValue().toLowerCase().equals("cheque") || modalite_paiement_fx.getValue().equals("شيك"))
                    && (banque_textField.getText().isEmpty() || cheque_textField.getText().isEmpty())) {
    
                Alert alert = new Alert(Alert.AlertType.ERROR);
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    alert.setTitle("Avertissement");
                    alert.setHeaderText("Alerte :   ");
                    alert.setContentText("Si le modalité de paiement : cheque, le numéro de cheque et la banque est obligatoire");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    alert.setTitle("تحذير");
                    alert.setHeaderText("تحذير :   ");
                    alert.setContentText("إذا كانت طريقة الدفع: الشيك ورقم الشيك والبنك إلزامي");
                }
    
                alert.showAndWait();
    
                return;
            }
    
            // A bank payment needs only the bank name; the cheque number may stay empty.
            if ((modalite_paiement_fx.getValue().toLowerCase().equals("banque") || modalite_paiement_fx.getValue().equals("البنك"))
                    && banque_textField.getText().isEmpty()) {
    
                Alert alert = new Alert(Alert.AlertType.ERROR);
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    alert.setTitle("Avertissement");
                    alert.setHeaderText("Alerte :   ");
                    alert.setContentText("Si le modalité de paiement : banque, le champ la banque est obligatoire");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
    
                    alert.setTitle("تحذير");
                    alert.setHeaderText("تحذير :   ");
                    alert.setContentText("إذا كانت طريقة الدفع: البنك، حقل البنك إلزامي");
                }
                alert.showAndWait();
    
                return;
            }

            // choisir la route
            String routeTMP = "/api/v1/store-versement-vente";

            // In French the stored method is the combo label in lowercase, for example "Banque"
            // becomes "banque".
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                if (!isUpdated) {

                    // A new model only in create mode. In update mode the loaded record keeps its
                    // id and other fields and only the amount and method change.
                    versementTMP = new VersementModel(montant_verser_fx.getText(), modalite_paiement_fx.getValue().toLowerCase());
                } else {

                    versementTMP.setMontant(montant_verser_fx.getText());
                    versementTMP.setModalite(modalite_paiement_fx.getValue().toLowerCase());
                    
                }

                // Bank and cheque text are copied even when hidden, so a cash payment sends
                // whatever the hidden fields hold.
                versementTMP.setBanque(banque_textField.getText());
                versementTMP.setCheque(cheque_textField.getText());
            }

            // In Arabic each label is mapped to the lowercase French code, so the server gets the
            // same values in both languages.
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                if (modalite_paiement_fx.getValue().equals("نقدا")) {

                    if (!isUpdated) {

                        versementTMP = new VersementModel(montant_verser_fx.getText(), "Espece".toLowerCase());
                    } else {

                        versementTMP.setMontant(montant_verser_fx.getText());
                        versementTMP.setModalite("Espece".toLowerCase());
                    }

                    versementTMP.setBanque(banque_textField.getText());
                    versementTMP.setCheque(cheque_textField.getText());

                }

                if (modalite_paiement_fx.getValue().equals("شيك")) {

                    if (!isUpdated) {

                        versementTMP = new VersementModel(montant_verser_fx.getText(), "Cheque".toLowerCase());
                    } else {

                        versementTMP.setMontant(montant_verser_fx.getText());
                        versementTMP.setModalite("Cheque".toLowerCase());
                    }

                    versementTMP.setBanque(banque_textField.getText());
                    versementTMP.setCheque(cheque_textField.getText());

                }
                if (modalite_paiement_fx.getValue().equals("البنك")) {

                    if (!isUpdated) {

                        versementTMP = new VersementModel(montant_verser_fx.getText(), "Banque".toLowerCase());
                    } else {
                        versementTMP.setMontant(montant_verser_fx.getText());
                        versementTMP.setModalite("Banque".toLowerCase());
                    }
                    versementTMP.setBanque(banque_textField.getText());
                    versementTMP.setCheque(cheque_textField.getText());
                }
            }

            // The date is optional; LocalDate.toString gives ISO form such as "2024-03-05".
            // Without a date the model keeps whatever it held before.
            versementTMP.setOperationID(operationID);
            if (date.getValue() != null) {

                versementTMP.setDatePaiment(date.getValue().toString());

            }


            // An empty comment is not written, so in update mode clearing the field leaves the
            // earlier comment on the record.
            if (!commentaire.getText().isEmpty()) {

                    versementTMP.setCommentaire(commentaire.getText());

            }

            System.out.println("-------------------------typeVersement-------------------------------");
            System.out.println(typeVersement);
            // Store mode: each dialog key maps to a route and to the type label the server
            // expects. Keys without a case, including "Many vente", keep the default sale route
            // and set no type here.
            if (!isUpdated) {

                switch (typeVersement) {
                    case "achat":

                        routeTMP = "/api/v1/store-versement-achat";
                        versementTMP.setTypeVersement("achat");
                        break;
                    case "solde-initial":

                        routeTMP = "/api/v1/store-versement-solde-initial";
                        versementTMP.setTypeVersement("Solde initial");

                        break;
                    case "vente-comptoir-facture":

                        versementTMP.setTypeVersement("comptoir");
                        break;
                    case "vente-comptoir-non-facture":
                        versementTMP.setTypeVersement("comptoir");

                        break;
                    case "vente-facilite-facture":

                        versementTMP.setTypeVersement("facilite");
                        break;
                    case "vente-facilite-non-facture":
                        versementTMP.setTypeVersement("facilite");

                        break;

                    case "vente-commande-facture":

                        versementTMP.setTypeVersement("vente-commande");
                        break;
                    case "vente-commande-non-facture":
                        versementTMP.setTypeVersement("vente-commande");

                        break;

                    case "commande-facture":
                        routeTMP = "/api/v1/store-versement-commande";
                        versementTMP.setTypeVersement("commande");
                        break;
                    case "commande-non-facture":
                        routeTMP = "/api/v1/store-versement-commande";
                        versementTMP.setTypeVersement("commande");

                        break;
                    case "credit_initial":
                        routeTMP = "/api/v1/store-versement-credit-initial";
                        versementTMP.setTypeVersement("credit_initial");
                        break;
                    case "prestation-facture":
                        routeTMP = "/api/v1/store-versement-prestation";
                        // Both prestation cases set the same value on the two prestation list
                        // controllers' static refresh fields before storing, whether the
                        // prestation is invoiced or not.
                        ListePrestationNonFactureController.refreshPrestationNonFacture = 2025;
                        ListePrestationFactureController.refreshPrestation = 2025;
                        versementTMP.setTypeVersement("prestation-facture");
                        break;
                    case "prestation-non-facture":
                        routeTMP = "/api/v1/store-versement-prestation";
                        ListePrestationNonFactureController.refreshPrestationNonFacture = 2025;
                        ListePrestationFactureController.refreshPrestation = 2025;
                        versementTMP.setTypeVersement("prestation-non-facture");
                        break;
                        case "abonnement-facture":
                        routeTMP = "/api/v1/store-versement-abonnement";
                        versementTMP.setTypeVersement("abonnement-facture");
                        break;
                    case "abonnement-non-facture":
                        routeTMP = "/api/v1/store-versement-abonnement";
                        versementTMP.setTypeVersement("abonnement-non-facture");
                        break;
                        case "reservation-facture":
                        routeTMP = "/api/v1/store-versement-reservation";
                        versementTMP.setTypeVersement("reservation-facture");
                        break;
                    case "reservation-non-facture":
                        routeTMP = "/api/v1/store-versement-reservation";
                        versementTMP.setTypeVersement("reservation-non-facture");
                        break;
                    

                }
            }


            // Update mode uses its own key set ("achat-facture", "credit-initial", "prestation",
            // ...) because the key comes from the stored record. Routes end in "/" because the
            // payment id is appended when posting. "solde-initial" keeps the record's own type.
            if (isUpdated) {

                switch (typeVersement) {

                    case "achat-non-facture":
                        routeTMP = "/api/v1/update-versement-achat/";

                        versementTMP.setTypeVersement("achat");
                        break;
                    case "achat-facture":
                        routeTMP = "/api/v1/update-versement-achat/";

                        versementTMP.setTypeVersement("achat");
                        break;
                    case "solde-initial":

                        routeTMP = "/api/v1/update-versement-solde-initial/";

                        break;
                    case "vente-comptoir-facture":

                        routeTMP = "/api/v1/update-versement-vente/";

                        versementTMP.setTypeVersement("comptoir");
                        break;
                    case "vente-comptoir-non-facture":
                        routeTMP = "/api/v1/update-versement-vente/";

                        versementTMP.setTypeVersement("comptoir");

                        break;
                    case "vente-facilite-facture":
                        routeTMP = "/api/v1/update-versement-facilite/";

                        versementTMP.setTypeVersement("facilite");
                        break;
                    case "vente-facilite-non-facture":
                        routeTMP = "/api/v1/update-versement-facilite/";
                        versementTMP.setTypeVersement("facilite");
                        break;

                    case "vente-commande-facture":

                        routeTMP = "/api/v1/update-versement-vente/";
                        versementTMP.setTypeVersement("vente-commande");
                        break;
                    case "vente-commande-non-facture":
                        routeTMP = "/api/v1/update-versement-vente/";

                        versementTMP.setTypeVersement("vente-commande");

                        break;


                    case "commande-facture":
                        routeTMP = "/api/v1/update-versement-commande/";
                        versementTMP.setTypeVersement("commande");
                        break;
                    case "commande-non-facture":
                        routeTMP = "/api/v1/update-versement-commande/";

                        versementTMP.setTypeVersement("commande");

                        break;
                    case "credit-initial":
                        routeTMP = "/api/v1/update-versement-credit-initial/";
                        versementTMP.setTypeVersement("credit_initial");
                        break;
                    case "prestation":
                        routeTMP = "/api/v1/update-versement-prestation/";
                        versementTMP.setTypeVersement("prestation-facture");
                        break;
                    case "abonnement":
                        routeTMP = "/api/v1/update-versement-abonnement/";
                        versementTMP.setTypeVersement("abonnement-non-facture");
                        break;
                    case "reservation":
                        routeTMP = "/api/v1/update-versement-reservation/";
                        versementTMP.setTypeVersement("reservation-facture");
                        break;

                }
            }
            System.out.println("-----------------------route versment --------------------------------- " + routeTMP);

            if (isUpdated) {

                // The model is posted to route plus id, for example
                // "/api/v1/update-versement-achat/" with id 42 gives ".../42". The button is
                // disabled against a second submit, and no receipt is printed for an update.
                NetworkApi.httpPost(VersementModel.toJsonFromCaisse(versementTMP), routeTMP + versementTMP.getId());
                btn_add.setDisable(true);
            }
            if (!isUpdated && !typeVersement.equals("Many vente")) {
                // The "data" object of the response becomes the new model. It brings server fields
                // such as the number and the amount in words, which the receipt uses.
                versementTMP = VersementModel.fromJson(
                        NetworkApi.httpPostToGet(VersementModel.toJsonFromCaisse(versementTMP), routeTMP)
                                .getJSONObject("data"));

                // The server type label is replaced by the dialog key, because the receipt layout
                // checks for "achat" and "solde-initial".
                versementTMP.setTypeVersement(typeVersement);
                imprimerRecuPaiment(versementTMP);
            }

            // ###################### code for many ventes ###################### 
            if (typeVersement.equals("Many vente")) {
                // Grouped payments must cover the whole combined remaining amount. Both sides are
                // parsed, so "1500" equals "1500.00". The prefill from initWindowManyVente meets
                // this by default.
                if (Double.parseDouble(montant_verser_fx.getText()) == Double.parseDouble(restant_fx.getText())) {
                    // Only the first selected item's type decides between the prestation route and
                    // the sale route, so the whole list is treated as that one kind.
                    if (listVentes.get(0).getType().equals("prestation-non-facture") || listVentes.get(0).getType().equals("prestation-facture")) {
                        routeTMP = "/api/v1/versement-credit-prestations";
                    } else {
                        routeTMP = "/api/v1/versement-credit-vente";
                    }

                    JSONObject Myjson = new JSONObject();
                    Myjson.put("montant", versementTMP.getMontant());
                    Myjson.put("modalite_paiement", versementTMP.getModalite());
                    Myjson.put("nom_banque", versementTMP.getBanque());
                    Myjson.put("num_cheque", versementTMP.getCheque());
                    Myjson.put("date_paiement", versementTMP.getDatePaiment());

                    // Type keys are mapped to underscore labels for the grouped request.
                    // Prestation types and any other key have no case, so the type sent is
                    // whatever the model already holds.
                    switch (listVentes.get(0).getType()) {
                        case "vente-comptoir-facture":
                            versementTMP.setTypeVersement("vente_comptoir");
                            break;
                        case "vente-comptoir-non-facture":
                            versementTMP.setTypeVersement("vente_comptoir");
                            break;
                        case "vente-facilite-facture":
                            versementTMP.setTypeVersement("vente_facilite");
                            break;
                        case "vente-facilite-non-facture":
                            versementTMP.setTypeVersement("vente_facilite");
                            break;
                        case "vente-commande-facture":
                            versementTMP.setTypeVersement("vente_commande");
                            break;
                        case "vente-commande-non-facture":
                            versementTMP.setTypeVersement("vente_commande");
                            break;
                        case "commande-facture":
                            versementTMP.setTypeVersement("commande_client");
                            break;
                        case "commande-non-facture":
                            versementTMP.setTypeVersement("commande_client");
                            break;
                    }


                    Myjson.put("type", versementTMP.getTypeVersement());

                    JSONArray ventesOrPrestationIDs = new JSONArray();

                    // Ids are sent under "prestations" for prestations and under "ventes" for any
                    // other type, with the same check on the first item as the route choice.
                    ArrayList<String> AchatsIDs = new ArrayList<>();
                    for (VenteModel element : listVentes) {
                        AchatsIDs.add(element.getId());
                    }

                    if (!listVentes.get(0).getType().equals("prestation-non-facture") && !listVentes.get(0).getType().equals("prestation-facture")) {
                        Myjson.put("ventes", AchatsIDs);
                    } else {
                        Myjson.put("prestations", AchatsIDs);
                    }

                    System.out.println("Myjson versment many " + Myjson + " and route : " + routeTMP);

                    // The server's reply text is shown as it is in the information dialog, in both
                    // languages.
                    String response = NetworkApi.httpPost(Myjson, routeTMP);
                    btn_add.setDisable(true);

                    Alert alert = new Alert(Alert.AlertType.INFORMATION);
                    if (FXMLLoginController.user.getLangage().equals("fr")) {

                        alert.setTitle("Information");
                        alert.setHeaderText("Alerte :   ");
                        alert.setContentText(response);
                    }

                    if (FXMLLoginController.user.getLangage().equals("arb")) {

                        alert.setTitle("دفعة جديدة");
                        alert.setHeaderText("إضافة دفعة :   ");
                        alert.setContentText(response);
                    }

                    alert.showAndWait();

                    System.out.println("response : " + response);
                } else {

                    Alert alert = new Alert(Alert.AlertType.ERROR);

                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                        alert.setTitle("Avertissement");
                        alert.setHeaderText("Alerte :   ");
                        alert.setContentText("Pour ajouter un paiement pour plusieurs ventes, veuillez saisir le montant total restant.");
                    }

                    if (FXMLLoginController.user.getLangage().equals("arb")) {

                        alert.setTitle("تحذير");
                        alert.setHeaderText("إضافة دفعة :   ");
                        alert.setContentText("لإضافة دفعة لمبيعات متعددة، يرجى إدخال المبلغ الإجمالي المتبقي.");
                    }

                    alert.showAndWait();
                }

            }

            // Reached after a save in either mode and after the grouped branch. Failed amount or
            // field checks leave the method before this line.
            currentWindow.Close();
        }

    }

    /**
     * Two listeners on the amount field. The first one colours the required-field label red when
     * the field is empty and black otherwise. The second one, in create mode only, limits the
     * amount to what is still owed.
     */
    private void VerfChamps() {

        montant_verser_fx.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (montant_verser_fx.getText().isEmpty()) {

                    isEmpty_montant_verser_fx.setStyle("-fx-text-fill:red");

                } else {

                    isEmpty_montant_verser_fx.setStyle("-fx-text-fill:#000000;");

                }
            }
        });

        montant_verser_fx.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Example: TTC 1000, paid 400, remaining label 600.00. Typing 750 resets the field
                // to 1000 - 400 = "600.0". That setText fires the listener again with 600.0, which
                // is not above 600, so it stops there.
                if (!montant_verser_fx.getText().isEmpty() && !isUpdated) {
                    // if the newValue is greater than restantTotal the affect it back
                    if (Double.parseDouble(newValue) > Double.parseDouble(restant_fx.getText())) {
                        System.out.println("isUpdated :" + isUpdated);


                        double restant = (Double.parseDouble(total_ttc_fx.getText()) - Double.parseDouble(total_verser_fx.getText()));

                        montant_verser_fx.setText(restant + "");

                    }
                }
            }
        });


    }

    /**
     * Cash hides both extra fields, cheque shows both, bank shows only the bank field. These are
     * the fields that validation then requires.
     */
    @FXML
    private void ModalityPaiement() {
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            switch (modalite_paiement_fx.getValue()) {
                case "Espece":
                    cheque_textField.setVisible(false);
                    banque_textField.setVisible(false);
                    break;
                case "Cheque":
                    cheque_textField.setVisible(true);
                    banque_textField.setVisible(true);
                    break;
                case "Banque":
                    cheque_textField.setVisible(false);
                    banque_textField.setVisible(true);
                    break;

            }
        }

        if (FXMLLoginController.user.getLangage().equals("arb")) {
            switch (modalite_paiement_fx.getValue()) {
                case "نقدا":
                    cheque_textField.setVisible(false);
                    banque_textField.setVisible(false);
                    break;
                case "شيك":
                    cheque_textField.setVisible(true);
                    banque_textField.setVisible(true);
                    break;
                case "البنك":
                    cheque_textField.setVisible(false);
                    banque_textField.setVisible(true);
                    break;

            }
        }
    }

    /**
     * Shows what would remain after this payment. Example: TTC 1000, paid 400, typed 250 gives
     * 1000 - (400 + 250) = "350.00". Empty or non-numeric input shows TTC minus paid. The amount
     * field itself is left unchanged.
     */
    @FXML
    private void CalculVersement() {
        String versement = montant_verser_fx.getText();

        if (versement.matches("[0-9.]+") && !versement.isEmpty()) {
            double versementsTotalTMP = Double.parseDouble(total_verser_fx.getText());
            double nouvelVersementTotalTMP = Double.parseDouble(montant_verser_fx.getText());
            double ttcTotalTMP = Double.parseDouble(total_ttc_fx.getText());
            double restant = ttcTotalTMP - (versementsTotalTMP + nouvelVersementTotalTMP);
            restant_fx.setText(decimalFormat.format(restant));

        } else {

            double versementsTotalTMP = Double.parseDouble(total_verser_fx.getText());
            double ttcTotalTMP = Double.parseDouble(total_ttc_fx.getText());
            double restant = ttcTotalTMP - versementsTotalTMP;

            restant_fx.setText(decimalFormat.format(restant));
        }

    }

    /**
     * All content comes from parameters, so the report is filled with an empty data source. The
     * template is loaded and compiled on every call, and the store details are fetched from the
     * server each time.
     */
    @FXML
    public void imprimerRecuPaiment(VersementModel versment) throws SQLException, JRException, IOException, Exception {
        HashMap<String, Object> para = new HashMap<>();
        Magasin magasin = GetInfoMagasin();
        para.put("Date", LocalDate.now().toString() + "," + FXMLLoginController.user.getAdresse());
        para.put("Modele", "Reçu de paiement");
        para.put("ttc", versment.getMontant() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("NumDocument", versment.getNum());

        if (vente != null) {
            System.out.println("vente.getTotalVerse() : " + vente.getTotalVerse());

            // New paid total is the earlier total plus this amount; a missing sale total counts as
            // 0.0. Example: 400 + 250 gives "650.0". The remaining value is the stored remaining
            // minus the amount, for example 600 - 250 = 350.0.
            double verseTotal = Double.parseDouble(vente.getTotalVerse() != null ? vente.getTotalVerse() : "0.0") + Double.parseDouble(montant_verser_fx.getText());
            para.put("vers_total", verseTotal + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("restant", (Double.parseDouble(vente.getRestantTotal()) - Double.parseDouble(montant_verser_fx.getText())) + " " + FXMLLoginController.user.getDevise().getDesignation_fr());

        }
        if (achat != null) {
            // Same sums for a purchase, but with no fallback for a missing paid total.
            double verseTotal = Double.parseDouble(achat.getTotalVerse()) + Double.parseDouble(montant_verser_fx.getText());
            para.put("vers_total", verseTotal + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("restant", (Double.parseDouble(achat.getRestantTotal()) - Double.parseDouble(montant_verser_fx.getText())) + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        }

        System.out.println("total en lettre" + versment.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
        // Amount in words from the server, followed by the currency's in-words text.
        para.put("tht", versment.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());

        // Purchases and opening balances swap the two parties: the store goes under "Concerner"
        // and the client under "Entreprise". All other types put the client under "Concerner". The
        // client line is added only when the record has a client.
        if (versment.getTypeVersement().equals("achat") || versment.getTypeVersement().equals("solde-initial")) {

            if (versment.getClient() != null) {
                para.put("Entreprise", versment.getClient().getNom() + "\n" + versment.getClient().getAdresse() + " , " + versment.getClient().getPhone());
            }

            para.put("Concerner", magasin.getNomMagasin() + "\n" + FXMLLoginController.user.getAdresse() + " , " + magasin.getTelephone());

        } else {

            if (versment.getClient() != null) {

                para.put("Concerner", versment.getClient().getNom() + "\n" + versment.getClient().getAdresse() + " , " + versment.getClient().getPhone());
            }
            para.put("Entreprise", magasin.getNomMagasin() + "\n" + FXMLLoginController.user.getAdresse() + " , " + magasin.getTelephone());

        }

        JasperDesign jasdi = JRXmlLoader.load("Fichier/Recu_1.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        JasperViewer jv = new JasperViewer(jp, false);
        // The false flag stops the application from exiting when the preview window closes.
        JasperViewer.viewReport(jp, false);
    }

    /**
     * Fetches store details from the server and parses the "data" object; the receipt uses its
     * name and phone.
     */
    private Magasin GetInfoMagasin() throws Exception {
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetInfosMagasin());
        JSONObject data = objectTMP.getJSONObject("data");
        return Magasin.fromJson(data);
    }

    /**
     * Each row is emptied of its two nodes before they are added again. Adding a node that is
     * already in a JavaFX children list throws, so the removal is required. French puts the label
     * first, aligned left.
     */
    @FXML
    public void VersionFR() {
        titre.setText("Ajouter un versement");
        fx_ttc.setText("Total TTC:");
        fx_ttverser.setText("Total Verser:");
        fx_restant.setText("Restant:");
        montant_verser_fx.setPromptText("Montant verser");
        fx_modalite.setText("Modalité de paiement:");
        banque_textField.setPromptText("Banque");
        cheque_textField.setPromptText("N° Chèque");
        btn_add.setText("Valider");

        h1.getChildren().removeAll(h11, fx_ttc);
        h1.setAlignment(Pos.TOP_LEFT);
        h1.getChildren().addAll(fx_ttc, h11);

        h2.getChildren().removeAll(fx_ttverser, h21);
        h2.setAlignment(Pos.TOP_LEFT);
        h2.getChildren().addAll(fx_ttverser, h21);

        h3.getChildren().removeAll(fx_restant, h31);
        h3.setAlignment(Pos.TOP_LEFT);
        h3.getChildren().addAll(fx_restant, h31);

        Vmontant.setAlignment(Pos.TOP_LEFT);
    }

    /**
     * Same reordering for right-to-left reading: the value box comes first and the label last,
     * aligned right.
     */
    @FXML
    public void VersionArb() {
        titre.setText("أضف دفعة");
        fx_ttc.setText("ضريبة القيمة المضافة الإجمالية:");
        fx_ttverser.setText("مجموع صب:");
        fx_restant.setText("متبقي:");
        montant_verser_fx.setPromptText("المبلغ الواجب دفعه");
        fx_modalite.setText("طريقة الدفع");
        banque_textField.setPromptText("البنك");
        cheque_textField.setPromptText("رقم الشيك");
        btn_add.setText("تأكيد");

        h1.getChildren().removeAll(fx_ttc, h11);
        h1.setAlignment(Pos.TOP_RIGHT);
        h1.getChildren().addAll(h11, fx_ttc);

        h2.getChildren().removeAll(fx_ttverser, h21);
        h2.setAlignment(Pos.TOP_RIGHT);
        h2.getChildren().addAll(h21, fx_ttverser);

        h3.getChildren().removeAll(fx_restant, h31);
        h3.setAlignment(Pos.TOP_RIGHT);
        h3.getChildren().addAll(h31, fx_restant);

        Vmontant.setAlignment(Pos.TOP_RIGHT);
    }

    /**
     * All three currency labels show the currency name in the user's language; other language
     * codes leave them unchanged.
     */
    private void Devise() {
        if (FXMLLoginController.user.getLangage().equals("fr")) {

            Monay1.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay2.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay3.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
        }

        if (FXMLLoginController.user.getLangage().equals("arb")) {
            Monay1.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay2.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay3.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
        }
    }

    /**
     * Sums the selected sales: TTC and remaining are parsed from strings, the paid total is
     * already numeric. Example: two sales of 1000 and 500 with 300 paid give TTC 1500.00, paid
     * 300.00, remaining 1200.00. Remaining is set before the amount so the clamp listener keeps
     * the prefill. The "Many vente" key sends validation to the grouped branch.
     */
    public void initWindowManyVente(WindowsComponent currentWindow, ObservableList<VenteModel> VenteSelectionee) {

        this.currentWindow = currentWindow;
        this.listVentes.clear();
        this.listVentes.addAll(VenteSelectionee);

        double total_ttc  = 0.0;
        double total_verse  = 0.0;
        double total_restant  = 0.0;

        for (int i = 0; i < listVentes.size(); i++) {

            System.out.println("type vente : " + listVentes.get(i).getType());

            total_ttc += Double.parseDouble(listVentes.get(i).getTotalTTC());
            total_verse += listVentes.get(i).getVersementsTotal();
            total_restant += Double.parseDouble(listVentes.get(i).getRestantTotal());

        }

        total_ttc_fx.setText(decimalFormat.format(total_ttc));
        total_verser_fx.setText(decimalFormat.format(total_verse));
        restant_fx.setText(decimalFormat.format(total_restant));
        montant_verser_fx.setText(restant_fx.getText());
        typeVersement = "Many vente";

    }

}
