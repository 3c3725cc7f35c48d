/*
 * JavaFX controller for a dialog that edits the logged-in admin's shop details, fiscal
 * identifiers, locality, currency and images. initialize sets labels for the user's language,
 * loads country and currency lists from the server and fills the fields from the shared
 * FXMLLoginController.user and a shop-info request. The three image pickers read a chosen file
 * into a base64 data URI held in fields. validerUpdate copies every field into that shared user,
 * posts it, replaces the user with the server's answer and closes the window. That last step needs
 * initWindow to have been called first.
 */
package torlabex.Configurations;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextArea;

import torlabex.FXMLInitialController;
import torlabex.Helpers.ConfigServeur;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DeviseModele;
import torlabex.Models.Magasin;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Models.SimpleModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Base64;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModifierInfoProfilAdminController implements Initializable {

    @FXML
    private ImageView logo;
    @FXML
    private TextField fxNomUdtilisateur;
    @FXML
    private TextField RC;
    @FXML
    private Label fx_tel_alert11;
    @FXML
    private TextField NIS;
    @FXML
    private Label fx_tel_alert12;
    @FXML
    private TextField NIF;
    @FXML
    private Label fx_tel_alert121;

    /**
     * Stream opened by a picker just before encodeImage runs; encodeImage reads it to the end and
     * closes it, so each pick opens a fresh one.
     */
    FileInputStream FileChoisie;
    FileOutputStream FileCreer;

    String FileSource = "/torlabex/ImagePackage/iphone.jpg";
    private boolean UploadeImage = false;
    /**
     * Data URI of the logo picked in this dialog; stays null until a pick succeeds, and
     * validerUpdate sends a new logo only when it is non-null.
     */
    String imageFile;
    String image_name;
    /**
     * Text after the last dot of the picked file name, used as the MIME subtype in encodeImage;
     * "shop.png" gives "png", and a name with no dot gives the whole name because lastIndexOf
     * returns -1 and -1 + 1 is 0.
     */
    String format;
    public Image ImageCondidat;
    /**
     * Passed as the owner of the open dialog; FileChooser.showOpenDialog accepts a null owner.
     */
    private Stage StageDialog;
    private FileChooser FileChooser;
    private File file;
    WindowsComponent currentWindow;
    @FXML
    private ImageView PhotoProfil;
    @FXML
    private ImageView PhotoCoverteur;
    @FXML
    private TextField Nom_magasin;
    @FXML
    private JFXTextArea description;

    @FXML
    private TextField telephone;
    @FXML
    private TextField email;
    @FXML
    private TextField adresse;
    @FXML
    private TextField site_web;
    @FXML
    private TextField lien_fcb;
    @FXML
    private TextField lien_instgram;
    @FXML
    private TextField lien_twitter;
    @FXML
    private TextField lien_linkdin;
    @FXML
    private TextField articles_imposition;
    @FXML
    private Label fx_articles_imposition;
    @FXML
    private Label fx_logo;

    @FXML
    private Label fx_rc;
    @FXML
    private Label fx_nis;
    @FXML
    private Label fx_nif;
    @FXML
    private Label fx_user;

    @FXML
    private Label titre;

    @FXML
    private Label fx_photoconver;
    @FXML
    private Label fx_photoProfil;
    @FXML
    private Label fx_NomMagsin;
    @FXML
    private Label fx_description;
    @FXML
    private Label fx_telephone;
    @FXML
    private Label fx_email;
    @FXML
    private Label fx_adresse;
    @FXML
    private Label fx_siteWeb;
    @FXML
    private Label fx_fcb;
    @FXML
    private Label fx_insta;
    @FXML
    private Label fx_twitter;
    @FXML
    private Label fx_linkdin;
    @FXML
    private JFXButton btn_add;

    private boolean isUpdated = false;

    /**
     * Data URIs from the profile and cover pickers; being static they would outlive the dialog, so
     * initialize resets both to null and an unpicked image is sent as null.
     */
    static String ImageProfil;
    static String ImageCover;

    @FXML
    private JFXComboBox<String> pays;
    @FXML
    private JFXComboBox<String> ville;
    @FXML
    private JFXComboBox<String> devise;
    @FXML
    private Label fx_retenu;
    @FXML
    private TextField retenu;
    @FXML
    private Label fx_impot_revenu_global;
    @FXML
    private TextField impot_revenu_global;

    /**
     * Model lists kept in the same order as the designations shown in the combo boxes, so a
     * combo's selected index picks the matching model in the listeners.
     */
    public static ObservableList<SimpleModel> ListePays = FXCollections.observableArrayList();
    public static ObservableList<SimpleModel> ListeVille = FXCollections.observableArrayList();
    public static ObservableList<DeviseModele> Listedevise = FXCollections.observableArrayList();

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Only "fr" and "arb" are handled; any other language code leaves the FXML label texts and
        // the currency prompt as they are.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
            devise.setPromptText(FXMLLoginController.user.getDevise().getDesignation_fr());

        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
            devise.setPromptText(FXMLLoginController.user.getDevise().getDesignation_ar());
        }
        // One try guards all locality work, so the first failure skips the rest silently; if the
        // country request throws, the currency list stays empty and no listeners are attached, so
        // choices in the combos are never written back to the user.
        try {
            ville.setPromptText(FXMLLoginController.user.getVille().getDesignation());
            pays.setPromptText(FXMLLoginController.user.getPays().getDesignation());
            GetListePays();
            GetListeDevise();
            ChangerPays();
        } catch (Exception e) {

        }
        // Cleared on every opening so images picked in an earlier opening of this dialog are not
        // sent with this update.
        ImageProfil = null;
        ImageCover = null;
        //logo
        if (FXMLLoginController.user.getLogo() != null) {
            try {
                Image i = new Image(FXMLLoginController.user.getLogo());
                logo.setImage(i);
            } catch (Exception ex) {
                System.out.println("except logo " + ex);
                Image i = new Image("/torlabex/ImagePackage/image.png");
                logo.setImage(i);

            }
        }

        // Fiscal and account fields come from the shared user, not from the shop request, so they
        // are filled even when that request fails.
        fxNomUdtilisateur.setText(FXMLLoginController.user.getName());
        NIS.setText(FXMLLoginController.user.getNis());
        NIF.setText(FXMLLoginController.user.getNif());
        RC.setText(FXMLLoginController.user.getRc());
        articles_imposition.setText(FXMLLoginController.user.getArticleImposition());
        retenu.setText(FXMLLoginController.user.getRetenu());
        impot_revenu_global.setText(FXMLLoginController.user.getImpot_revenu_global());

        // Stays null when the shop request throws, in which case every shop field below keeps its
        // empty FXML text.
        Magasin data = null;
        try {
            //recuperer les infos de magasin
            data = GetInfoMagasin();

        } catch (Exception ex) {
            System.out.println("exp update profil get info magasin :" + ex);
        }
        isUpdated = true;
        if (data != null) {
            Nom_magasin.setText(data.getNomMagasin());
            email.setText(data.getEmail());
            description.setText(data.getDescription());
            telephone.setText(data.getTelephone());
            adresse.setText(data.getAdresse());
            site_web.setText(data.getSiteWeb());
            lien_fcb.setText(data.getLienFacebook());
            lien_instgram.setText(data.getLieninstgram());
            lien_twitter.setText(data.getLientwitter());
            lien_linkdin.setText(data.getLienlinkdin());
            //image
            try {
                // Each photo is loaded in its own try so a bad profile URL does not stop the cover
                // from loading.
                PhotoProfil.setImage(new Image(data.getPhotoProfil()));
            } catch (Exception e) {
            }
            try {
                PhotoCoverteur.setImage(new Image(data.getPhotocover()));

            } catch (Exception e) {
            }
        }

    }

    @FXML
    void selectImage() throws FileNotFoundException, IOException, Exception {

        // A new chooser each time; if setting the saved start folder throws, the chooser falls
        // back to the C: drive root.
        FileChooser = new FileChooser();
        try {
            FileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            FileChooser.setInitialDirectory(new File("C:\\"));
        }
        // Returns null when the user cancels, which skips all image handling.
        file = FileChooser.showOpenDialog(StageDialog);
        if (file != null) {
            try {
                // The preview changes before the bytes are read, so if encodeImage throws, the new
                // picture is shown while imageFile keeps its earlier value.
                ImageCondidat = new Image(file.toURI().toString());
                format = file.getName().substring(file.getName().lastIndexOf('.') + 1);
                logo.setImage(ImageCondidat);
                logo.setPreserveRatio(true);
                FileChoisie = new FileInputStream(file);
                imageFile = encodeImage();
                image_name = (file.getName()).trim();
            } catch (Exception ex) {
                System.out.println("------------------------------>" + ex);
                Alert alert = new Alert(Alert.AlertType.ERROR);
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    alert.setTitle("Erreur");
                    alert.setHeaderText("Erreur :   IMAGE ");
                    alert.setContentText("l'image est incompatible ,changer l'image SVP");

                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    alert.setTitle("خطأ");
                    alert.setHeaderText("خطأ :   الصورة ");
                    alert.setContentText("الصورة غير متوافقة، يرجى تغيير الصورة");

                }

                alert.showAndWait();
            }
        }
        // Set after the if, so it becomes true even when the dialog was cancelled or the image
        // failed.
        UploadeImage = true;
    }

    /**
     * Reads FileChoisie in 2048-byte chunks into memory until read returns -1, then wraps the
     * bytes as "data:image/<format>;base64,...". A 5000-byte file is read as 2048, 2048 and 904
     * bytes and encodes to 4 * ceil(5000 / 3) = 6668 base64 characters. FileChoisie and format
     * must be set before the call.
     */
    public String encodeImage() throws Exception {

        int bufLength = 2048;
        byte[] buffer = new byte[bufLength];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int readLength;
        while ((readLength = FileChoisie.read(buffer, 0, bufLength)) != -1) {
            out.write(buffer, 0, readLength);
        }

        byte[] data = out.toByteArray();

        String imageString = "data:image/" + format + ";base64," + Base64.getEncoder().encodeToString(data);
        System.out.println("code base64" + imageString);
        out.close();
        FileChoisie.close();

        return imageString;
    }

    @FXML
    private void validerUpdate() throws Exception {
        // First gate: the ten shop fields must be non-empty; the user name and the fiscal fields
        // (NIF, NIS, RC, tax articles, retenu, global tax) are not checked.
        if (!Nom_magasin.getText().isEmpty() && !description.getText().isEmpty() && !adresse.getText().isEmpty()
                && !email.getText().isEmpty() && !telephone.getText().isEmpty() && !site_web.getText().isEmpty()
                && !lien_fcb.getText().isEmpty() && !lien_instgram.getText().isEmpty() && !lien_linkdin.getText().isEmpty()
                && !lien_twitter.getText().isEmpty()) {

            // Second gate: format checks from ConfigServeur on the shop name, email and phone.
            if (ConfigServeur.textFieldValidation(Nom_magasin.getText())
                    && ConfigServeur.isValidEmail(email.getText()) && ConfigServeur.textFieldValidation(telephone.getText())
                    && ConfigServeur.isTelephoneValid(telephone.getText())) {

                // The shared user is changed before the request, so if the post throws, it already
                // holds the edited values even though the window stays open.
                FXMLLoginController.user.setName(fxNomUdtilisateur.getText());
                FXMLLoginController.user.setEmail(email.getText());
                FXMLLoginController.user.setNif(NIF.getText());
                FXMLLoginController.user.setNis(NIS.getText());
                FXMLLoginController.user.setRc(RC.getText());
                FXMLLoginController.user.setTelephone(telephone.getText());
                FXMLLoginController.user.setArticleImposition(articles_imposition.getText());
                FXMLLoginController.user.setRetenu(retenu.getText());
                FXMLLoginController.user.setImpot_revenu_global(impot_revenu_global.getText());
                Magasin magasin = new Magasin();
                magasin.setAdresse(adresse.getText());
                magasin.setDescription(description.getText());
                magasin.setNomMagasin(Nom_magasin.getText());
                magasin.setEmail(email.getText());
                magasin.setTelephone(telephone.getText());
                magasin.setSiteWeb(site_web.getText());
                // Null when the matching picker was not used in this opening, because initialize
                // reset both statics.
                magasin.setPhotoProfil(ImageProfil);
                magasin.setPhotocover(ImageCover);
                magasin.setLienFacebook(lien_fcb.getText());
                magasin.setLieninstgram(lien_instgram.getText());
                magasin.setLienlinkdin(lien_linkdin.getText());
                magasin.setLientwitter(lien_twitter.getText());
                FXMLLoginController.user.setMagasin(magasin);
                // The logo is replaced only when one was picked here, so an unpicked logo keeps
                // the user's current value.
                if (imageFile != null) {
                    FXMLLoginController.user.setLogo(imageFile);

                }
                // The token is saved because the next lines replace the whole user with one built
                // from the response; it is set again so the session keeps the token held before
                // the call.
                String token = FXMLLoginController.user.getToken();
                System.out.println("route update profil :" + ExternalRoute.getRouteUpdateProfil());
                JSONObject object = NetworkApi.httpPostToGet(ModeleUserAdmin.UpdateUser(FXMLLoginController.user),
                        ExternalRoute.getRouteUpdateProfil());
                FXMLLoginController.user = ModeleUserAdmin.fromJsonLogin(object);
                FXMLLoginController.user.setToken(token);
                // currentWindow must come from initWindow before this point, since the dialog
                // closes itself after a successful update.
                this.currentWindow.Close();

            } else if (!ConfigServeur.textFieldValidation(Nom_magasin.getText())
                    || !ConfigServeur.textFieldValidation(email.getText()) || !ConfigServeur.textFieldValidation(telephone.getText())
                    || !ConfigServeur.isValidEmail(email.getText()) || !ConfigServeur.isTelephoneValid(telephone.getText())) {

                // Any branch that reaches here has failed one of the format checks above, and this
                // condition covers each of them, so the warning always shows; its text is French
                // whatever the user's language.
                ConfigServeur.alertDiplay("Avertissement1", "Veuillez vous remplire touts les champs svp", "Échec de l'insecription", Alert.AlertType.WARNING);

            }
        } else {
            // Empty-field alert; its text is set only for "fr" and "arb", so other language codes
            // get the default alert text.
            Alert alert = new Alert(Alert.AlertType.ERROR);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Champ est vide");
                alert.setHeaderText("Erreur:   ");
                alert.setContentText("Veuillez remplir toutes les informations slv! !!!");

            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("الحقل فارغ");
                alert.setHeaderText("خطأ:   ");
                alert.setContentText("يرجى ملء جميع المعلومات  !");

            }

            alert.showAndWait();
        }

    }

    /**
     * Stores the window that validerUpdate closes after a successful save.
     */
    public void initWindow(WindowsComponent currentWindow) {
        this.currentWindow = currentWindow;
    }

    /**
     * Unlike the list loaders this uses httpGet rather than httpGetSansToken and expects the shop
     * under a "data" object; org.json throws if that key is missing, and initialize catches it.
     */
    private Magasin GetInfoMagasin() throws Exception {

        JSONObject objectTMP = NetworkApi.httpGet(
                ExternalRoute.getRouteGetInfosMagasin());
        JSONObject data = objectTMP.getJSONObject("data");
        return Magasin.fromJson(data);
    }

    @FXML
    void selectImageCover() throws FileNotFoundException, IOException, Exception {

        // Same pick, preview and encode flow as selectImage, but the data URI goes to the static
        // ImageCover that validerUpdate sends as the shop cover.
        FileChooser = new FileChooser();
        try {
            FileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            FileChooser.setInitialDirectory(new File("C:\\"));
        }
        file = FileChooser.showOpenDialog(StageDialog);
        if (file != null) {
            try {
                ImageCondidat = new Image(file.toURI().toString());
                format = file.getName().substring(file.getName().lastIndexOf('.') + 1);
                PhotoCoverteur.setImage(ImageCondidat);
                PhotoCoverteur.setPreserveRatio(true);
                FileChoisie = new FileInputStream(file);
                ImageCover = encodeImage();
            } catch (Exception ex) {
                System.out.println("------------------------------>" + ex);
                Alert alert = new Alert(Alert.AlertType.ERROR);
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    alert.setTitle("Erreur");
                    alert.setHeaderText("Erreur :   IMAGE ");
                    alert.setContentText("l'image est incompatible ,changer l'image SVP");

                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    alert.setTitle("خطأ");
                    alert.setHeaderText("خطأ :   الصورة ");
                    alert.setContentText("الصورة غير متوافقة، يرجى تغيير الصورة");

                }

                alert.showAndWait();
            }
        }

    }

    @FXML
    void selectImageProfil() throws FileNotFoundException, IOException, Exception {

        // Same flow as selectImageCover for the profile photo; its error alert is always French
        // and does not check the user's language.
        FileChooser = new FileChooser();
        try {
            FileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            FileChooser.setInitialDirectory(new File("C:\\"));
        }
        file = FileChooser.showOpenDialog(StageDialog);
        if (file != null) {
            try {
                ImageCondidat = new Image(file.toURI().toString());
                format = file.getName().substring(file.getName().lastIndexOf('.') + 1);
                PhotoProfil.setImage(ImageCondidat);
                PhotoProfil.setPreserveRatio(true);
                FileChoisie = new FileInputStream(file);
                ImageProfil = encodeImage();
            } catch (Exception ex) {
                System.out.println("------------------------------>" + ex);
                Alert alert = new Alert(Alert.AlertType.ERROR);

                alert.setTitle("Erreur");
                alert.setHeaderText("Erreur :   IMAGE ");
                alert.setContentText("l'image est incompatible ,changer l'image SVP");

                alert.showAndWait();
            }
        }

    }

    @FXML
    public void VersionFR() {
        // French labels aligned top-left; this set leaves the tax-article, retenu and global-tax
        // labels with their FXML text.
        titre.setText("Information de magasin");

        fx_photoconver.setText("Photo de profil");
        fx_photoProfil.setText("Photo de coverteur");
        fx_NomMagsin.setText("Nom de magasin :");
        fx_description.setText("Déscription  :");
        fx_telephone.setText("Téléphone :");
        fx_email.setText("Email:");
        fx_adresse.setText("Adresse:");
        fx_siteWeb.setText("Site web:");
        fx_fcb.setText("Lien facebook :");
        fx_insta.setText("Lien instagram  :");
        fx_twitter.setText("Lien twitter  :");
        fx_linkdin.setText("Lien linkdin :");
        fx_rc.setText("Registre commerce :");
        fx_nis.setText("Nis :");
        fx_nif.setText("Nif :");
        fx_user.setText("Nom d'utilsateur :");
        fx_logo.setText("Logo");
        btn_add.setText("Valider");

        fx_NomMagsin.setAlignment(Pos.TOP_LEFT);
        fx_description.setAlignment(Pos.TOP_LEFT);
        fx_telephone.setAlignment(Pos.TOP_LEFT);
        fx_email.setAlignment(Pos.TOP_LEFT);
        fx_adresse.setAlignment(Pos.TOP_LEFT);
        fx_siteWeb.setAlignment(Pos.TOP_LEFT);
        fx_fcb.setAlignment(Pos.TOP_LEFT);
        fx_insta.setAlignment(Pos.TOP_LEFT);
        fx_twitter.setAlignment(Pos.TOP_LEFT);
        fx_linkdin.setAlignment(Pos.TOP_LEFT);
        fx_rc.setAlignment(Pos.TOP_LEFT);
        fx_nis.setAlignment(Pos.TOP_LEFT);
        fx_nif.setAlignment(Pos.TOP_LEFT);
        fx_user.setAlignment(Pos.TOP_LEFT);

    }

    /**
     * Arabic labels aligned top-right, including the three fiscal labels that VersionFR does not
     * set.
     */
    @FXML
    public void VersionArb() {
        titre.setText("معلومات المحل");
        fx_photoconver.setText("صورة الملف الشخصي");
        fx_photoProfil.setText("صورة الغلاف");
        fx_NomMagsin.setText("اسم المحل :");
        fx_description.setText("وصف  :");
        fx_telephone.setText("الهاتف :");
        fx_email.setText("البريد الالكتروني:");
        fx_adresse.setText("العنوان:");
        fx_siteWeb.setText("الموقع الالكتروني:");
        fx_fcb.setText("رابط الفيس بوك :");
        fx_insta.setText("رابط الانستقرام :");
        fx_twitter.setText("رابط التويتر  :");
        fx_linkdin.setText("رابط  Linkedin:");
        btn_add.setText("تأكيد");
        fx_rc.setText("السجل التجاري :");
        fx_nis.setText("رقم التعريف الإحصائي :");
        fx_nif.setText("رقم التعريف الجبائي:");
        fx_user.setText("اسم المستخدم :");
        fx_logo.setText("الشعار");
       fx_articles_imposition.setText("البنود الضريبية");
        fx_NomMagsin.setAlignment(Pos.TOP_RIGHT);
        fx_articles_imposition.setAlignment(Pos.TOP_RIGHT);
        fx_description.setAlignment(Pos.TOP_RIGHT);
        fx_telephone.setAlignment(Pos.TOP_RIGHT);
        fx_email.setAlignment(Pos.TOP_RIGHT);
        fx_adresse.setAlignment(Pos.TOP_RIGHT);
        fx_siteWeb.setAlignment(Pos.TOP_RIGHT);
        fx_fcb.setAlignment(Pos.TOP_RIGHT);
        fx_insta.setAlignment(Pos.TOP_RIGHT);
        fx_twitter.setAlignment(Pos.TOP_RIGHT);
        fx_linkdin.setAlignment(Pos.TOP_RIGHT);
        fx_rc.setAlignment(Pos.TOP_RIGHT);
        fx_nis.setAlignment(Pos.TOP_RIGHT);
        fx_nif.setAlignment(Pos.TOP_RIGHT);
        fx_user.setAlignment(Pos.TOP_RIGHT);
        fx_retenu.setText("منقطع من الراتب:");
        fx_impot_revenu_global.setText("ضريبة الدخل :");
        fx_retenu.setAlignment(Pos.TOP_RIGHT);
        fx_impot_revenu_global.setAlignment(Pos.TOP_RIGHT);
    }

    /**
     * Clears then refills the static list on each load so indexes start at zero and match the
     * combo items built from it in the same order.
     */
    private void GetListePays() throws Exception {
        ListePays.clear();
        JSONObject objectTMP = NetworkApi.httpGetSansToken(
                ExternalRoute.getRouteAllPays());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            ListePays.add(SimpleModel.fromJson(element.getJSONObject(i)));

        }
        // Only designations go into the combo; the id needed for the city request is found again
        // through the selected index in ListePays.
        pays.setItems(ListePays.stream().map(e -> e.getDesignation())
                .collect(Collectors.toCollection(FXCollections::observableArrayList)));

    }

    /**
     * Same pattern as GetListePays for the cities of one country id, replacing both ListeVille and
     * the city combo items on each country change.
     */
    private void GetListeVille(String idpays) throws Exception {
        ListeVille.clear();
        JSONObject objectTMP = NetworkApi.httpGetSansToken(
                ExternalRoute.getRouteAllVillePays(idpays));
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            ListeVille.add(SimpleModel.fromJson(element.getJSONObject(i)));

        }
        ville.setItems(ListeVille.stream().map(e -> e.getDesignation())
                .collect(Collectors.toCollection(FXCollections::observableArrayList)));

    }

    /**
     * Wires the combos to the data: choosing a country reloads cities, and choosing a city or
     * currency writes it straight into the shared user. These are selection events, so the user
     * changes even if the dialog is closed without validating.
     */
    private void ChangerPays() {

        pays.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable,
                    String oldValue, String newValue) {
                // The null check skips events where the value was cleared; a failed city request
                // is ignored and leaves the previous city list in place.
                if (pays.getValue() != null) {
                    try {
                        GetListeVille(ListePays.get(pays.getSelectionModel().getSelectedIndex()).getId());
                    } catch (Exception e) {
                    }
                }

            }
        });
        ville.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable,
                    String oldValue, String newValue) {
                // Index-based lookup relies on the city combo items and ListeVille being built
                // together in GetListeVille in the same order.
                if (ville.getValue() != null) {

                    FXMLLoginController.user.setVille(ListeVille.get(ville.getSelectionModel().getSelectedIndex()));
                }

            }
        });

        devise.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable,
                    String oldValue, String newValue) {
                // Same index mapping for currencies, tied to the order built in GetListeDevise.
                if (devise.getValue() != null) {
                    FXMLLoginController.user.setDevise(Listedevise.get(devise.getSelectionModel().getSelectedIndex()));
                }

            }
        });
    }

    /**
     * Loaded without a token like the country list; the combo always shows the French designation
     * even though the prompt uses the Arabic one for "arb" users.
     */
    private void GetListeDevise() throws Exception {
        Listedevise.clear();
        JSONObject objectTMP = NetworkApi.httpGetSansToken(
                ExternalRoute.getRouteAllDevise());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            Listedevise.add(DeviseModele.fromJson(element.getJSONObject(i)));

        }
        devise.setItems(Listedevise.stream().map(e -> e.getDesignation_fr())
                .collect(Collectors.toCollection(FXCollections::observableArrayList)));

    }

}
