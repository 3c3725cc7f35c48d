/*
 * Backs a client form dialog that creates a client, edits an existing one or shows one read-only.
 * initialize sets the labels from the user's language, loads client categories from the server for
 * offers other than LITE and FREE, and attaches input listeners. The caller then picks a mode:
 * initWindow for a new client, initForUpdate for editing, or DetailsClient for viewing.
 * AjouterClient validates the form, builds a ModeleClient, posts it to the update or create route,
 * raises refresh markers on three list controllers and closes the window. RecevedDataHttp keeps
 * the fetched categories in the same order as the combo items, so a selected index maps back to
 * its SimpleModel.
 */
package torlabex.Clients;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextArea;
import com.jfoenix.controls.JFXTextField;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleClient;
import torlabex.Models.SimpleModel;
import torlabex.Prospection.ListeProspectionController;
import torlabex.Routage.ExternalRoute;
import torlabex.Service.ListePrestationFactureController;
import torlabex.Service.ListePrestationNonFactureController;
import torlabex.Validations.TextFieldValidation;
import torlabex.components.CustomAlerts;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailsClientsController implements Initializable {

    @FXML   private JFXButton btn_add;
    @FXML   private Label titre;
    @FXML   private JFXTextField nom;
    @FXML   private JFXTextField adresse;
    @FXML   private JFXTextField telephone;
    @FXML   private JFXTextField email;
    @FXML   private JFXTextField register_commerce;
    @FXML   private JFXTextField compte_bancaire;
    @FXML   private JFXTextField nis;
    @FXML   private JFXTextField nif;
    @FXML   private JFXTextField fax;
    @FXML   private JFXTextArea details;
    @FXML   private JFXTextField limite_credit;
    @FXML   private JFXTextField credit_initail;
    @FXML   private JFXTextField article_imposition;
    @FXML   private JFXComboBox<String> categorieClient;
    /**
     * Categories as returned by the server, in fetch order; item i of categorieClient is the
     * designation of element i here, which is what AjouterClient relies on when it looks up the
     * selected index.
     */
    private ObservableList<SimpleModel> RecevedDataHttp = FXCollections.observableArrayList();

    /**
     * Set to true only by initForUpdate; AjouterClient uses it to choose the update route over the
     * create route.
     */
    private boolean isUpdated = false;

    /**
     * Stays empty until initForUpdate copies the edited client's id, which is then used to build
     * the update route.
     */
    String clientID = "";
    WindowsComponent currentWindow;
    
    @FXML
    private HBox HCategorieClient;
    
    /**
     * Stays null unless the create path in AjouterClient completes; it then holds the client
     * parsed from the server's "data" response object.
     */
    public ModeleClient clientAjoute = null;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The "fr" and "arb" checks are independent, so a language matching neither keeps whatever
        // texts the FXML defines.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        } 
        
        // A network or parsing failure while loading categories is only logged, so the dialog
        // still opens with an empty category list.
        try {
            // For FREE the categories are not fetched but the box stays visible and empty; for
            // LITE it is also hidden below.
            if(!FXMLLoginController.user.getOffre().getDesignation().equals("LITE") && !FXMLLoginController.user.getOffre().getDesignation().equals("FREE")){
                GetCategorieClient();
            }
        } catch (Exception ex) {
            Logger.getLogger(DetailsClientsController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // Only the limite_credit listener registered here changes the input.
        VerfChamps();
        if(FXMLLoginController.user.getOffre().getDesignation().equals("LITE")){
            HCategorieClient.setVisible(false);
        }
         

    }

    /*
    Ajouter Ou modifier des clients
     */
    @FXML
    private void AjouterClient() throws Exception {
        
        //Exeption si nom, tel et limite credit sont vides
        if (nom.getText().isEmpty() && telephone.getText().isEmpty() && limite_credit.getText().isEmpty()) {
            // The combined message shows only when name, phone and credit limit are all empty;
            // otherwise the else chain reports just the first missing field in the order name,
            // phone, limit, so one alert appears per click.
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                CustomAlerts.EmptyField("Pour ajouter un client, vous devez remplir chacun des champs suivants\u00a0: Nom, téléphone ,et seuil crédit!");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                CustomAlerts.EmptyField("لإضافة عميل، يجب عليك إكمال الحقول التالية: الاسم والهاتف والحد الائتماني!");
            }
        } else {
            // exeption si nom est vide
            if (nom.getText().isEmpty()) {
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    CustomAlerts.EmptyField("Le nom est requis");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    CustomAlerts.EmptyField("مطلوب اسم");
                }
            }
            //exeption si phone vide
            else if (telephone.getText().isEmpty()) {
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    CustomAlerts.EmptyField("Tephone est requis");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    CustomAlerts.EmptyField("الهاتف مطلوب");
                }
            }
            //exeption si seuil credit vide
            else if (limite_credit.getText().isEmpty()) {
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    CustomAlerts.EmptyField("seuil crédit est requis");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    CustomAlerts.EmptyField("مطلوب حد الائتمان");
                }
            }
            //exeption si l'email est invalide
            else if (!email.getText().isEmpty() && !TextFieldValidation.isValidEmail(email)) {
                // Email is optional: an empty email skips validation, while a non-empty one such
                // as "abc" must pass isValidEmail or nothing is saved.
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    CustomAlerts.EmptyField("L'email invalide");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    CustomAlerts.EmptyField("البريد الإلكتروني غير الصالح");
                }
            } else {
                //Construire un client
                ModeleClient clientTMP = new ModeleClient(nom.getText(), telephone.getText(), register_commerce.getText(), nif.getText(), nis.getText(), adresse.getText(), fax.getText(), email.getText(), details.getText());
                if(!limite_credit.getText().isEmpty())clientTMP.setSeuilCredit(limite_credit.getText());
                clientTMP.setCompteBencaire(compte_bancaire.getText());
                clientTMP.setCreditInitial(credit_initail.getText());
                clientTMP.setArticleImposition(article_imposition.getText());
                // The selected index is mapped back through RecevedDataHttp, e.g. picking the
                // third designation gives index 2 and thus the third SimpleModel fetched.
                if(categorieClient.getValue() != null){
                    clientTMP.setCategorie(RecevedDataHttp.get(categorieClient.getSelectionModel().getSelectedIndex()));
                }

                //Update Ou Ajouter 
                if (isUpdated) {
                    // On update an empty initial credit is sent as "0"; on create it is sent
                    // exactly as typed, including empty.
                    if(credit_initail.getText().isEmpty()){
                        clientTMP.setCreditInitial("0");
                    }
                    // The update response is not read, so clientAjoute stays null after editing.
                    NetworkApi.httpPost(ModeleClient.toJson(clientTMP), ExternalRoute.getRouteUpdateClients(clientID));
                } else {
                    // Creation uses httpPostToGet because the created client is read back from the
                    // response's "data" object.
                    clientAjoute = ModeleClient.fromJson(NetworkApi.httpPostToGet(ModeleClient.toJson(clientTMP), ExternalRoute.getRoutePostClients()).getJSONObject("data"));
                }
                // The same value, 2025, is written to the static refresh fields of the prospection
                // list and both prestation list controllers before the window closes.
                ListeProspectionController.refreshProspection = 2025;
                ListePrestationNonFactureController.refreshPrestationNonFacture = 2025;
                ListePrestationFactureController.refreshPrestation = 2025;
                // currentWindow must have been set by initWindow or initForUpdate before a save
                // reaches this point.
                currentWindow.Close();
            }
        }

    }


    /*
    Vérification si les champs contien que le bon type de charactère
     */
    private void VerfChamps() {
        nom.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            }
        });
        adresse.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            }
        });
        fax.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            }
        });

        email.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            }
        });

        details.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            }
        });

        fax.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            }
        });

        limite_credit.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // The pattern \d* accepts only digits, including the empty string, so any other
                // character clears the whole field; typing "12a" leaves "" rather than "12". The
                // reset to "" fires this listener again, but "" matches, so it stops there.
                if (newValue != null && !newValue.matches("\\d*")) {
                    limite_credit.setText("");
                }
            }
        });
    }

    
    /*
    Pour initialiser la fenetre
    */
    public void initWindow(WindowsComponent currentWindow) {
        // Sets up add mode: isUpdated stays false, so a save creates a new client.
        this.currentWindow = currentWindow;
       
    }
//Pour modifier les données des clients déjà ajouté
    public void initForUpdate(ModeleClient data, WindowsComponent windTMP) {
      
        // Switches the form to edit mode; the id is kept for the update route and every field is
        // filled from the given client.
        isUpdated = true;
        currentWindow = windTMP;
        clientID = data.getId();
        nom.setText(data.getNom());
        adresse.setText(data.getAdresse());
        telephone.setText(data.getPhone());
        // An email that is null or exactly "/" is not copied, so the field stays empty, and
        // because an empty email skips validation, saving then sends an empty email.
        if(data.getEmail() != null && !data.getEmail().equals("/"))email.setText(data.getEmail());
        register_commerce.setText(data.getRc());
        compte_bancaire.setText(data.getCompteBencaire());
        nis.setText(data.getNis());
        nif.setText(data.getNif());
        details.setText(data.getDetails());
        limite_credit.setText(data.getSeuilCredit());
        credit_initail.setText(data.getCreditInitial());
        article_imposition.setText(data.getArticleImposition());
        System.out.println("fax client :"+data.getFax());
        fax.setText(data.getFax());
        // Only the designation string is put in the combo; the matching SimpleModel is looked up
        // by index again at save time.
        if(data.getCategorie() != null     )categorieClient.setValue(data.getCategorie().getDesignation());
        
    }
//Pour afficher les détails d'un client spécifique
    public void DetailsClient(ModeleClient data) {
        // Unlike initialize, any language other than "fr" gets the Arabic title here.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            titre.setText("Détails client");
        } else {
            titre.setText("تفاصيل الزبون");
        }
        
        nom.setText(data.getNom());
        // Each text field is made read-only in turn; the category combo is set but not locked.
        nom.setEditable(false);
        adresse.setText(data.getAdresse());
        adresse.setEditable(false);
        telephone.setText(data.getPhone());
        telephone.setEditable(false);
        email.setText(data.getEmail());
        email.setEditable(false);
        register_commerce.setText(data.getRc());
        register_commerce.setEditable(false);
        compte_bancaire.setText(data.getCompteBencaire());
        compte_bancaire.setEditable(false);
        nis.setText(data.getNis());
        nis.setEditable(false);
        nif.setText(data.getNif());
        nif.setEditable(false);
        details.setText(data.getDetails());
        details.setEditable(false);
        limite_credit.setText(data.getSeuilCredit());
        limite_credit.setEditable(false);
        credit_initail.setText(data.getCreditInitial());
        credit_initail.setEditable(false);
        article_imposition.setText(data.getArticleImposition());
        article_imposition.setEditable(false);
        System.out.println("fax client :"+data.getFax());
        fax.setText(data.getFax());
        fax.setEditable(false);
        if(data.getCategorie() != null     )categorieClient.setValue(data.getCategorie().getDesignation());
        
        // Hiding the button also blocks saving with Enter, since KeysEvents checks its visibility.
        btn_add.setVisible(false);
    }
//Pour appeler AjouterClient() si l'utilisateur appuie sur enter
    @FXML
    private void KeysEvents(KeyEvent event) throws Exception {
        KeyCode keyCode = event.getCode();
        // Enter saves only while the button is visible, so the read-only details view cannot
        // submit.
        if (keyCode == KeyCode.ENTER && btn_add.isVisible()) {
            AjouterClient();
        }

    }
//Pour afficher la page dans la languge français
    @FXML
    public void VersionFR() {
        // Called from initialize when the language is "fr"; it sets the button, the title and each
        // field's prompt text.
        btn_add.setText("Valider");
        titre.setText("Ajouter un Client");
        nom.setPromptText("Nom");
        telephone.setPromptText("Téléphone");
        compte_bancaire.setPromptText("Compte bancaire");
        nis.setPromptText("Nis");
        register_commerce.setPromptText("Registre commerce");
        limite_credit.setPromptText("Seuil crédit");
        article_imposition.setPromptText("N°Article d'imposition");
        credit_initail.setPromptText("Crédit  initail");
        details.setPromptText("Détails");
        nif.setPromptText("Nif");
        email.setPromptText("Email");
        fax.setPromptText("Fax");
        adresse.setPromptText("Adresse");
    }
//Pour afficher la page dans la languge arabe
    @FXML
    public void VersionArb() {
        // The Arabic counterpart of VersionFR, covering the same controls; called when the
        // language is "arb".
        btn_add.setText("تأكيد");
        titre.setText("أضف زبون جديد");
        nom.setPromptText("الاسم");
        telephone.setPromptText("رقم الهاتف");
        compte_bancaire.setPromptText("حساب بنكي");
        nis.setPromptText("رقم التعريف الإحصائي");
        register_commerce.setPromptText("السجل التجاري");
        limite_credit.setPromptText("عتبة الائتمان");
        article_imposition.setPromptText("رقم البند الضريبي");
        credit_initail.setPromptText("الائتمان الأولي");
        details.setPromptText("تفاصيل");
        nif.setPromptText("رقم التعريف الجبائي");
        email.setPromptText("البريد الالكتروني");
        fax.setPromptText("الفاكس");
        adresse.setPromptText("العنوان");

    }

    
    /**
     * Clears the list first so repeated calls do not duplicate entries, then fills it from the
     * non-paginated category route. Each element of the "data" array becomes a SimpleModel, and
     * the combo is rebuilt from their designations in the same order. Request or parsing errors
     * propagate to the caller, which in initialize only logs them.
     */
    private void GetCategorieClient() throws Exception{
        
        RecevedDataHttp.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCategorieClientNonPagine());
        JSONArray element = objectTMP.getJSONArray("data");

        for (int i = 0; i < element.length(); i++) {
            RecevedDataHttp.add(SimpleModel.fromJson(element.getJSONObject(i)));
        }
        
        categorieClient.setItems(RecevedDataHttp.stream().map(n -> n.getDesignation()).collect(Collectors.toCollection(FXCollections::observableArrayList)));

    }

    /**
     * Returns null in edit or details mode, and before a successful create.
     */
    public ModeleClient getClientAjoute() {
        return clientAjoute;
    }

    
   
    
}
