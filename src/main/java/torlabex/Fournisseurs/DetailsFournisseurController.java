/*
 * Backs a supplier form that fills its texts from the logged-in user's language, checks the
 * required fields, builds a ModeleFournisseur from every field and posts its JSON to either a
 * create route or an update route. initWindow prepares create mode, while initForUpdate switches
 * to update mode, keeps the supplier id and fills the fields from an existing record. One of the
 * two must run before submitting, because AjouterFournisseur closes currentWindow after the post.
 * Submission runs through AjouterFournisseur, either directly or from KeysEvents when Enter is
 * pressed.
 */
package torlabex.Fournisseurs;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextArea;
import com.jfoenix.controls.JFXTextField;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleFournisseur;
import torlabex.Routage.ExternalRoute;
import torlabex.Validations.TextFieldValidation;
import torlabex.components.CustomAlerts;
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

/**
 * FXML Controller class
 */
public class DetailsFournisseurController implements Initializable {

    @FXML
    private JFXTextField nom;
    @FXML
    private JFXTextField adresse;
    @FXML
    private JFXTextField telephone;
    @FXML
    private JFXTextField email;
    @FXML
    private JFXTextField register_commerce;
    @FXML
    private JFXTextField compte_bancaire;
    @FXML
    private JFXTextField nis;
    @FXML
    private JFXTextField nif;
    @FXML
    private JFXTextField fax;
    @FXML
    private JFXTextArea details;

    @FXML
    private JFXButton btn_add;

    @FXML
    private Label titre;

    @FXML
    private JFXTextField solde;

    /**
     * Selects the update route over the create route; only initForUpdate sets it, and nothing
     * resets it to false afterwards.
     */
    private boolean isUpdated = false;
    String fournisseurID = "";

    /**
     * Stays null until initWindow or initForUpdate runs; AjouterFournisseur calls Close on it only
     * after the HTTP post, so a null here fails after the data was already sent.
     */
    WindowsComponent currentWindow;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Only "fr" and "arb" change the texts; any other language value keeps the texts from the
        // FXML.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        VerfChamps();
    }

    @FXML
    private void AjouterFournisseur() throws Exception {

        // When both name and phone are empty, a single combined message is shown; otherwise the
        // checks run in order (name, phone, email) and only the first failure is reported. If the
        // language is neither "fr" nor "arb", no alert appears, but nothing is posted either.
        if (nom.getText().isEmpty() && telephone.getText().isEmpty()) {
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                CustomAlerts.EmptyField("Pour ajouter fournisseur, vous devez remplir chacun des champs suivants\u00a0: Nom, téléphone !");
            }

            if (FXMLLoginController.user.getLangage().equals("arb")) {
                CustomAlerts.EmptyField("لإضافة مورد، يجب عليك إكمال كل من الحقول التالية: الاسم، الهاتف!");
            }

        } else {
            if (nom.getText().isEmpty()) {

                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    CustomAlerts.EmptyField("Le nom est requis");
                }

                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    CustomAlerts.EmptyField("مطلوب اسم");
                }

            } else if (telephone.getText().isEmpty()) {

                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    CustomAlerts.EmptyField("Tephone est requis");
                }

                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    CustomAlerts.EmptyField("الهاتف مطلوب");
                }

            } else if (!(email.getText().isEmpty() || (TextFieldValidation.isValidEmail(email)))) {

                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    CustomAlerts.EmptyField("L'email invalide");
                }

                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    CustomAlerts.EmptyField("البريد الإلكتروني غير الصالح");
                }

            } else {
                // The remaining fields, including solde, are passed as raw text without further
                // checks.
                ModeleFournisseur fournisseurTMP = new ModeleFournisseur(nom.getText(), telephone.getText(),
                        register_commerce.getText(), nif.getText(), nis.getText(), adresse.getText(),
                        fax.getText(), email.getText(), details.getText());

                fournisseurTMP.setCompteBencaire(compte_bancaire.getText());
                
                fournisseurTMP.setSolde_initial(solde.getText());

                // Prints the JSON to standard output; toJson is called again below to build the
                // request body.
                System.out.print("Json fournisseur :" + ModeleFournisseur.toJson(fournisseurTMP));

                // For an update, fournisseurID (from initForUpdate) is placed in the route; for a
                // create, the route takes no id.
                if (isUpdated) {
                    NetworkApi.httpPost(ModeleFournisseur.toJson(fournisseurTMP), ExternalRoute.getRouteUpdateFournisseurs(fournisseurID));
                } else {
                    NetworkApi.httpPost(ModeleFournisseur.toJson(fournisseurTMP), ExternalRoute.getRoutePostFournisseurs());
                }
                // Runs only after httpPost returns; if it throws, the exception propagates out of
                // this handler and the window stays open.
                currentWindow.Close();
            }
        }
    }

    private void VerfChamps() {

        nom.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(final ObservableValue<? extends String> observable, final String oldValue, final String newValue) {

            }
        });

        adresse.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(final ObservableValue<? extends String> observable, final String oldValue, final String newValue) {

            }
        });

        email.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(final ObservableValue<? extends String> observable, final String oldValue, final String newValue) {

            }
        });

        details.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(final ObservableValue<? extends String> observable, final String oldValue, final String newValue) {

            }
        });

        // The fax field only accepts digits; anything else clears it
        fax.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // The pattern "\d*" also matches the empty string, so the setText("") below fires
                // this listener again with "" and stops there. Example: typing "12a" turns the
                // field into "".
                if (!newValue.matches("\\d*")) {
                    fax.setText("");
                }
            }
        });

    }

    /**
     * Create mode: sets only the window and leaves isUpdated false and fournisseurID empty.
     */
    public void initWindow(WindowsComponent currentWindow) {
        this.currentWindow = currentWindow;
    }

    /**
     * Writes to the injected fields, so it must be called after the FXML has been loaded.
     */
    public void initForUpdate(ModeleFournisseur data, WindowsComponent windTMP) {
        isUpdated = true;
        currentWindow = windTMP;

        fournisseurID = data.getId();
        nom.setText(data.getNom());
        adresse.setText(data.getAdresse());
        telephone.setText(data.getPhone());
        // "/" counts as no email, so the field is left as it was instead of showing the slash.
        if (data.getEmail() != null && !(data.getEmail().equals("/"))) {
            email.setText(data.getEmail());
        }
        
        // A missing initial balance is shown as "0" rather than an empty field.
        if(data.getSolde_initial()!=null)
            solde.setText(data.getSolde_initial());
        else
            solde.setText("0");
        

        // These values are copied directly, without the null or "/" handling used for email and
        // balance.
        register_commerce.setText(data.getRc());
        compte_bancaire.setText(data.getCompteBencaire());
        nis.setText(data.getNis());
        nif.setText(data.getNif());
        details.setText(data.getDetails());
        fax.setText(data.getFax());
    }

    @FXML
    private void KeysEvents(KeyEvent event) throws Exception {

        KeyCode keyCode = event.getCode();

        // Other keys are ignored; Enter takes the same validation and post path as the submit
        // handler.
        if (keyCode == KeyCode.ENTER) {
            AjouterFournisseur();
        }
    }

    @FXML
    public void VersionFR() {
        // Unlike VersionArb, this does not set a prompt for solde, so that field keeps its FXML
        // prompt in French.
        btn_add.setText("Valider");
        titre.setText("Ajouter fournisseur");

        nom.setPromptText("Nom");
        telephone.setPromptText("Téléphone");
        compte_bancaire.setPromptText("Compte bancaire");
        nis.setPromptText("Nis");
        register_commerce.setPromptText("Registre commerce");
        details.setPromptText("Détails");
        nif.setPromptText("Nif");
        email.setPromptText("Email");
        fax.setPromptText("Fax");
        adresse.setPromptText("Adresse");
    }

    @FXML
    public void VersionArb() {
        
        // The Arabic version also labels the initial-balance field.
        solde.setPromptText("الرصيد الأولي");
        btn_add.setText("تأكيد");
        titre.setText("أضف مورد جديد");

        nom.setPromptText("الاسم");
        telephone.setPromptText("رقم الهاتف");
        compte_bancaire.setPromptText("حساب بنكي");
        nis.setPromptText("رقم التعريف الإحصائي");
        register_commerce.setPromptText("السجل التجاري");
        details.setPromptText("تفاصيل");
        nif.setPromptText("رقم التعريف الجبائي");
        email.setPromptText("البريد الالكتروني");
        fax.setPromptText("الفاكس");
        adresse.setPromptText("العنوان");
    }

}
