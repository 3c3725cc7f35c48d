/*
 * Drives a JavaFX form that creates a new charge or edits an existing one, then posts it to the
 * server as JSON. When the FXML loads, initialize sets the texts for the user's language (fr or
 * arb), shows the currency label, adds the amount listener and fills the charge-type combo from
 * the static RecevedDataHttp list. It fetches that list first when the static reload flag is set.
 * A caller then invokes initWindow for a new charge, or initForUpdate to preload an existing one,
 * which makes ValiderOperation target the update route with ChargeID. The type list is shared by
 * every instance, and its order must match the combo items, because the selected index is used to
 * look up the type id.
 */
package torlabex.Charges;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextArea;
import com.jfoenix.controls.JFXTextField;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ChargeModel;
import torlabex.Models.ModeleTypeCharge;
import torlabex.Routage.ExternalRoute;
import torlabex.TypeCharge.DetailTypeChargeController;
import torlabex.components.CustomAlerts;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailsChargeController implements Initializable {

    /**
     * Charge types fetched from the server and shared by all instances of this form. Its order
     * matches the items of types_charges, so a combo index is also an index into this list.
     */
    private static ObservableList<ModeleTypeCharge> RecevedDataHttp = FXCollections.observableArrayList();
    @FXML
    private Label titre;
    @FXML
    private JFXTextField montant_verser_fx;
    @FXML
    private Label isEmpty_montant_verser_fx;
    @FXML
    private JFXComboBox<String> types_charges;
    @FXML
    private JFXComboBox<String> modalite_paiement_fx;
    @FXML
    private JFXTextField banque_textField;
    @FXML
    private JFXTextField cheque_textField;
    /**
     * Set by initForUpdate; it decides whether ValiderOperation posts to the update route with
     * ChargeID or to the create route.
     */
    private boolean isUpdated = false;
    /**
     * Id of the charge being edited; it stays empty for a new charge.
     */
    String ChargeID = "";
    WindowsComponent currentWindow;
    /**
     * Type of the charge being edited, reused by ValiderOperation when the combo has no selection.
     */
    ModeleTypeCharge typeCharge;

    DecimalFormat decimalFormat;
    @FXML
    private HBox HTypecharge;
    @FXML
    private HBox Hmodalite;
    @FXML
    private Label fx_label_modalite;
    @FXML
    private Label fx_label_typecharge;
    @FXML
    private JFXButton btn_add;
    @FXML
    private JFXDatePicker date;

    @FXML
    private Label Monay1;
    /**
     * Id passed to initWindow and copied into each submitted charge; it stays null if only
     * initForUpdate was called.
     */
    private String IdCaisse = null;
    /**
     * Static flag checked by initialize. When true, the type list is refetched from the server;
     * RemplirTypesCharge then sets it back to false, so later forms reuse the cached list.
     */
    public static boolean reload = false;
    @FXML
    private JFXTextArea commentaire;
    @FXML
    private Label fx_label_commentaire;

    /**
     * Runs once the FXML fields are injected. It sets up the language first, then the listener,
     * then the type list. A failed fetch is only logged, and the combo is then filled from
     * whatever the shared list already holds.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        System.out.println("reload = " + reload);
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        Devise();
        VerfChamps();
        try {
            if (reload) {
                RemplirTypesCharge();
            }
            // Rebuilds the combo items from the shared list in the same order, so selected indexes
            // line up with RecevedDataHttp.
            types_charges.setItems(RecevedDataHttp.stream()
                    .map(ModeleTypeCharge::getDesignation)
                    .collect(Collectors.toCollection(FXCollections::observableArrayList)));
        } catch (Exception ex) {
            Logger.getLogger(DetailsChargeController.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Payment choices are localized strings. The default is cash, which needs neither the bank
        // nor the cheque field, so both are hidden.
        if (FXMLLoginController.user.getLangage().equals("fr")) {

            modalite_paiement_fx.getItems().addAll(
                    "Espece",
                    "Cheque",
                    "Banque"
            );
            modalite_paiement_fx.setValue("Espece");
            cheque_textField.setVisible(false);
            banque_textField.setVisible(false);
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {

            modalite_paiement_fx.getItems().addAll(
                    "نقدا",
                    "شيك",
                    "البنك"
            );
            modalite_paiement_fx.setValue("نقدا");
            cheque_textField.setVisible(false);
            banque_textField.setVisible(false);
        }

        // Hidden again for every language, so a user whose language code matches neither branch
        // also starts with both fields hidden.
        cheque_textField.setVisible(false);
        banque_textField.setVisible(false);

    }

    /**
     * Used for a new charge: it keeps the hosting window and the id that ValiderOperation stores
     * on the charge.
     */
    public void initWindow(WindowsComponent curWind, String IdCaisse) {
        currentWindow = curWind;
        this.IdCaisse = IdCaisse;
        System.out.println("IdCaisse :" + IdCaisse);
    }

    /**
     * Switches the form to edit mode and copies the charge into the fields. The stored modality
     * word is mapped back to the localized combo label, with the same visibility rules as
     * ModalityPaiement. A value matching none of the three checks leaves the combo on its default.
     * The date must be an ISO yyyy-MM-dd string for LocalDate.parse, and a null date or comment
     * leaves that field as it was.
     */
    public void initForUpdate(ChargeModel data, WindowsComponent windTMP) {
        isUpdated = true;
        currentWindow = windTMP;
        ChargeID = data.getId();
        typeCharge = data.getTypeCharge();
        types_charges.setValue(data.getTypeCharge().getDesignation());
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            titre.setText("Modifier Charge");
            if (data.getModalite().equals("espace")) {
                modalite_paiement_fx.setValue("Espece");
                cheque_textField.setVisible(false);
                banque_textField.setVisible(false);
            }
            if (data.getModalite().equals("cheque")) {
                modalite_paiement_fx.setValue("Cheque");
                cheque_textField.setVisible(true);
                banque_textField.setVisible(true);
            }
            if (data.getModalite().equals("banque")) {
                modalite_paiement_fx.setValue("Banque");
                cheque_textField.setVisible(false);
                banque_textField.setVisible(true);

            }
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            titre.setText("تغييرالحمولة");
            if (data.getModalite().equals("espace")) {
                modalite_paiement_fx.setValue("نقدا");
                cheque_textField.setVisible(false);
                banque_textField.setVisible(false);
            }
            if (data.getModalite().equals("cheque")) {
                modalite_paiement_fx.setValue("شيك");
                cheque_textField.setVisible(true);
                banque_textField.setVisible(true);
            }
            if (data.getModalite().equals("banque")) {
                modalite_paiement_fx.setValue("البنك");
                cheque_textField.setVisible(false);
                banque_textField.setVisible(true);

            }
        }
        montant_verser_fx.setText(data.getMontant());
        banque_textField.setText(data.getBanque());
        cheque_textField.setText(data.getCheque());
        if (data.getDatePaiment() != null) {
            date.setValue(LocalDate.parse(data.getDatePaiment()));
        }
        if (data.getCommentaire() != null) {
            commentaire.setText(data.getCommentaire());
        }
    }

    /**
     * Handler for the modality combo: cash hides both extra fields, cheque shows both, and bank
     * shows only the bank field. The switch compares localized labels, so each branch must use
     * exactly the strings added in initialize and ViderInfo.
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
     * Recolours the amount hint on every text change: red while the field is empty, white once it
     * has content. Whether the text is numeric is checked only in ValiderOperation.
     */
    private void VerfChamps() {
        montant_verser_fx.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (montant_verser_fx.getText().isEmpty()) {
                    isEmpty_montant_verser_fx.setStyle("-fx-text-fill:red");
                } else {
                    isEmpty_montant_verser_fx.setStyle("-fx-text-fill:#ffffff;");
                }
            }
        });
    }

    /**
     * Validates the amount, builds a ChargeModel, sends it and resets the form. The amount must be
     * non-empty and contain only digits and dots: 150.50 passes, while 1,5 or -3 goes to the error
     * branch. The modality is stored as a lowercase French word (espece, cheque, banque) whatever
     * the display language, so the Arabic labels are mapped to those words. The bank and cheque
     * texts are copied even when their fields are hidden.
     */
    @FXML
    private void ValiderOperation() throws Exception {
        ChargeModel NewCharge = null;
        if (!montant_verser_fx.getText().isEmpty() && (montant_verser_fx.getText().matches("[0-9.]+"))) {
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                NewCharge = new ChargeModel(montant_verser_fx.getText(), modalite_paiement_fx.getValue().toLowerCase());
                NewCharge.setBanque(banque_textField.getText());
                NewCharge.setCheque(cheque_textField.getText());
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                if (modalite_paiement_fx.getValue().equals("نقدا")) {
                    NewCharge = new ChargeModel(montant_verser_fx.getText(), "Espece".toLowerCase());
                    NewCharge.setBanque(banque_textField.getText());
                    NewCharge.setCheque(cheque_textField.getText());
                }
                if (modalite_paiement_fx.getValue().equals("شيك")) {
                    NewCharge = new ChargeModel(montant_verser_fx.getText(), "Cheque".toLowerCase());
                    NewCharge.setBanque(banque_textField.getText());
                    NewCharge.setCheque(cheque_textField.getText());
                }

                if (modalite_paiement_fx.getValue().equals("البنك")) {
                    NewCharge = new ChargeModel(montant_verser_fx.getText(), "Banque".toLowerCase());
                    NewCharge.setBanque(banque_textField.getText());
                    NewCharge.setCheque(cheque_textField.getText());
                }

            }
            // A selected type takes its id from the shared list at the same index as the combo
            // selection, which holds only while both are built in the same order.
            if (!types_charges.getSelectionModel().isEmpty()) {
                ModeleTypeCharge typeCharge = new ModeleTypeCharge();
                typeCharge.setDesignation(types_charges.getValue());
                NewCharge.setTypeCharge(typeCharge);
                typeCharge.setId(RecevedDataHttp.get(types_charges.getSelectionModel().getSelectedIndex()).getId());
            } else {
                // nothing selected: keep the type of the charge being edited
                NewCharge.setTypeCharge(typeCharge);
            }
            NewCharge.setIdCaisse(IdCaisse);
            System.out.println("--------------------------------------------------------");

            // Without a chosen date, no payment date is set on the charge; a blank comment is
            // likewise left unset rather than sent as empty text.
            if (date.getValue() != null) {
                NewCharge.setDatePaiment(date.getValue().toString());
            }

            if (!commentaire.getText().isEmpty()) {
                NewCharge.setCommentaire(commentaire.getText());
            }
            System.out.println(ChargeModel.toJson(NewCharge));

            // The server's reply text is shown as is in the alert, whether the call created or
            // updated the charge.
            String response = "/";

            if (isUpdated) {
                response = NetworkApi.httpPost(ChargeModel.toJson(NewCharge), ExternalRoute.getRouteUpdatCharge(ChargeID));

            } else {
                response = NetworkApi.httpPost(ChargeModel.toJson(NewCharge), ExternalRoute.getRoutePostCharge());

            }
            // The alert is informational in both languages; only its title and header change, and
            // the body is always the raw response.
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Information");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText((response));
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("دفعة جديدة");
                alert.setHeaderText("إضافة دفعة :   ");
                alert.setContentText((response));
            }
            alert.showAndWait();
            System.out.println("response : " + response);
            // Clears the form after the alert closes, so the window can take another entry.
            // isUpdated is not reset here, so later submissions from the same form still go to the
            // update route for ChargeID.
            ViderInfo();
        } else {
            // The red hint text is French for every language, while the popup message below is
            // localized.
            isEmpty_montant_verser_fx.setText("Le montant verser est requis");
            isEmpty_montant_verser_fx.setStyle("-fx-text-fill:red");
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                CustomAlerts.EmptyField("Pour ajouter un charge, vous devez remplir le champ montant avec des chiffres!");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                CustomAlerts.EmptyField("لإضافة رسوم، يجب عليك ملء حقل المبلغ بالأرقام!");
            }

        }
    }

    /**
     * Replaces the shared type list with the server's unpaginated list, taken from the data array
     * of the response, one ModeleTypeCharge per element. Clearing first stops repeated loads from
     * duplicating entries. reload is reset only after the loop finishes, so a failed request
     * leaves it true and the next form load tries again.
     */
    private void RemplirTypesCharge() throws Exception {
        RecevedDataHttp.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCategoireChargeNonPagine());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            RecevedDataHttp.add(ModeleTypeCharge.fromJson(element.getJSONObject(i)));
        }
        reload = false;
    }

    /**
     * Opens the type-creation form, then refetches the type list and rebuilds the combo so that a
     * type added there can be chosen. A failure of the refetch is only logged and leaves the
     * previous items in place.
     */
    @FXML
    private void Ajouter(ActionEvent ev) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/TypeCharge/DetailTypeCharge.fxml"));
        Parent root = fxmlLoader.load();
        DetailTypeChargeController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Update Marque", false);
        try {
            RemplirTypesCharge();
            types_charges.setItems(RecevedDataHttp.stream()
                    .map(ModeleTypeCharge::getDesignation)
                    .collect(Collectors.toCollection(FXCollections::observableArrayList)));
        } catch (Exception ex) {
            Logger.getLogger(DetailsChargeController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Pressing Enter where this handler is attached submits the form, with the same validation as
     * the button.
     */
    @FXML
    private void KeysEvents(KeyEvent event) throws Exception {
        KeyCode keyCode = event.getCode();
        if (keyCode == KeyCode.ENTER) {
            ValiderOperation();
        }
    }

    /**
     * Sets the French texts and left-aligned rows; initialize calls it when the language is fr.
     */
    @FXML
    public void VersionFR() {
        titre.setText("Ajouter un charge");
        montant_verser_fx.setPromptText("Montant verser");
        btn_add.setText("Valider");
        fx_label_typecharge.setText("Type de charge :");
        HTypecharge.setAlignment(Pos.TOP_LEFT);
        btn_add.setText("Valider");
        fx_label_modalite.setText("Modalité de paiement:");
        Hmodalite.setAlignment(Pos.TOP_LEFT);
        types_charges.setPromptText("Type de charge");

    }

    /**
     * Sets the Arabic texts with right-aligned rows; unlike the French version, it also sets the
     * date prompt and the comment label.
     */
    @FXML
    public void VersionArb() {
        titre.setText("أضف حمولة");
        montant_verser_fx.setPromptText("المبلغ الواجب دفعه");
        fx_label_typecharge.setText("نوع التحميل:");
        HTypecharge.setAlignment(Pos.TOP_RIGHT);
        btn_add.setText("تأكيد");
        fx_label_modalite.setText("طريقة الدفع");
        Hmodalite.setAlignment(Pos.TOP_RIGHT);
        fx_label_typecharge.setAlignment(Pos.TOP_RIGHT);
        types_charges.setPromptText("نوع التحميل");
        date.setPromptText("تاريخ الدفع");
        fx_label_commentaire.setText("تعليق");

    }

    /**
     * Shows the user's currency designation in the session language; a language matching neither
     * branch leaves the label as loaded.
     */
    private void Devise() {
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            Monay1.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            Monay1.setText(FXMLLoginController.user.getDevise().getDesignation_ar());

        }
    }

    /**
     * Resets every input after a submission. setAll replaces the modality items instead of
     * appending them, so repeated resets don't duplicate the three choices.
     */
    private void ViderInfo() {
        montant_verser_fx.setText("");
        date.setValue(null);
        banque_textField.setText("");
        cheque_textField.setText("");

        if (FXMLLoginController.user.getLangage().equals("fr")) {

            modalite_paiement_fx.getItems().setAll(
                    "Espece",
                    "Cheque",
                    "Banque"
            );
            modalite_paiement_fx.setValue("Espece");
            cheque_textField.setVisible(false);
            banque_textField.setVisible(false);
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {

            modalite_paiement_fx.getItems().setAll(
                    "نقدا",
                    "شيك",
                    "البنك"
            );
            modalite_paiement_fx.setValue("نقدا");
            cheque_textField.setVisible(false);
            banque_textField.setVisible(false);
        }

        // Hides both fields again for every language, matching the state initialize leaves the
        // form in.
        cheque_textField.setVisible(false);
        banque_textField.setVisible(false);
        commentaire.setText("");
        // Clearing the type leaves the selection empty, so a later submission without a chosen
        // type falls back to the typeCharge field.
        types_charges.setValue(null);

    }
}
