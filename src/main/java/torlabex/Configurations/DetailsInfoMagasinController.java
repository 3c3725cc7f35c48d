/*
 * Lets the user view and edit a shop's details in a form: it can load the current values from the
 * server, and it posts the edited values back. initialize sets the labels to French or Arabic from
 * the logged-in user's language and clears the two static image strings. The caller then hands
 * over the window through initWindow, or through initForUpdate, which also fetches the stored
 * details and fills the form. selectImageProfil and selectImageCover turn a chosen file into a
 * base64 data URI kept in the static fields. Valider sends those fields with the text fields and
 * closes the window only after the post succeeds.
 */
package torlabex.Configurations;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextArea;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.Magasin;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Base64;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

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

import org.json.JSONObject;

public class DetailsInfoMagasinController implements Initializable {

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
    private boolean isUpdated = false;
    /**
     * Closed by Valider after a successful post, so initWindow or initForUpdate must have set it
     * before the button is used.
     */
    WindowsComponent currentWindow;

    private FileChooser FileChooser;
    private File file;
    /**
     * Base64 data URI of the chosen profile picture, or null when none has been picked since
     * initialize; being static, it is shared by every instance of this controller.
     */
    static String ImageProfil;
    static String ImageCover;
    /**
     * Set by the select methods just before encodeImage, which reads this stream and format and
     * then closes the stream.
     */
    FileInputStream FileChoisie;
    String format;
    public Image ImageCondidat;
    private Stage StageDialog;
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


    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The language is matched exactly against "fr" and "arb"; any other value leaves the label
        // texts as loaded from FXML.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        // The image fields are static, so they are reset here so that a picture chosen while an
        // earlier form was open is not sent with this one.
        ImageProfil = null;
        ImageCover = null;

    }

    public void initWindow(WindowsComponent currentWindow) {

        this.currentWindow = currentWindow;
    }

    /**
     * Fills the form with the shop's current details from the server, for editing before Valider
     * posts them back.
     */
    public void initForUpdate(WindowsComponent windTMP) {

        Magasin data = null;
        isUpdated = true;
        currentWindow = windTMP;
        // If the fetch or JSON parsing fails, the error is logged and the form stays empty,
        // although isUpdated and the window are already set.
        try {
            data = GetInfoMagasin();
        } catch (Exception e) {
            Logger.getLogger(DetailsInfoMagasinController.class.getName()).log(Level.SEVERE, null, e);
            return;
        }
        Nom_magasin.setText(data.getNomMagasin());
        description.setText(data.getDescription());

        telephone.setText(data.getTelephone());
        email.setText(data.getEmail());
        adresse.setText(data.getAdresse());
        site_web.setText(data.getSiteWeb());
        lien_fcb.setText(data.getLienFacebook());
        lien_instgram.setText(data.getLieninstgram());
        lien_twitter.setText(data.getLientwitter());
        lien_linkdin.setText(data.getLienlinkdin());
        // Image throws on a null or malformed URL; the empty catch leaves the default view, so a
        // missing picture does not stop the form from showing.
        try {
            PhotoProfil.setImage(new Image(data.getPhotoProfil()));
        } catch (Exception e) {
        }
        try {
            PhotoCoverteur.setImage(new Image(data.getPhotocover()));
        } catch (Exception e) {
        }
    }

    /**
     * Expects the GET response to hold the shop under a "data" key; getJSONObject throws if it is
     * absent, and initForUpdate catches that.
     */
    private Magasin GetInfoMagasin() throws Exception {

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetInfosMagasin());

        JSONObject data = objectTMP.getJSONObject("data");
        return Magasin.fromJson(data);
    }

    @FXML
    private void Valider() {

        // Name, description, address, email, phone, website, Facebook, Instagram and LinkedIn must
        // all be non-empty; the Twitter text is sent as typed, even when empty.
        if (!Nom_magasin.getText().isEmpty() && !description.getText().isEmpty() && !adresse.getText().isEmpty()
                && !email.getText().isEmpty() && !telephone.getText().isEmpty()
                && !site_web.getText().isEmpty() && !lien_fcb.getText().isEmpty()
                && !lien_instgram.getText().isEmpty() && !lien_linkdin.getText().isEmpty()) {

            Magasin magasin = new Magasin();
            magasin.setAdresse(adresse.getText());
            magasin.setDescription(description.getText());
            magasin.setNomMagasin(Nom_magasin.getText());
            magasin.setEmail(email.getText());
            magasin.setTelephone(telephone.getText());
            magasin.setSiteWeb(site_web.getText());
            // Null when no file was picked since initialize, even if initForUpdate displayed an
            // existing picture.
            magasin.setPhotoProfil(ImageProfil);
            magasin.setPhotocover(ImageCover);
            magasin.setLienFacebook(lien_fcb.getText());
            magasin.setLieninstgram(lien_instgram.getText());
            magasin.setLienlinkdin(lien_linkdin.getText());
            magasin.setLientwitter(lien_twitter.getText());

            // On a failed post the error is logged and the method returns without closing, so the
            // user's input stays in the form.
            try {
                NetworkApi.httpPost(Magasin.toJson(magasin), ExternalRoute.getRouteUpdateInfosMagasin());

            } catch (Exception ex) {
                Logger.getLogger(DetailsInfoMagasinController.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }

        } else {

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
            return;
        }
        // Reached only after a successful post; the empty-field branch returns earlier.
        currentWindow.Close();
    }

    @FXML
    void selectImageProfil() throws FileNotFoundException, IOException, Exception {

        FileChooser = new FileChooser();
        FileChooser.setInitialDirectory(new File(torlabex.FXMLInitialController.path));
        // Returns null when the user cancels, and then nothing changes.
        file = FileChooser.showOpenDialog(StageDialog);

        if (file != null) {
            try {

                // An exception anywhere from here through encodeImage shows the "incompatible
                // image" alert; by then the preview may show the new picture while ImageProfil
                // keeps its previous value.
                ImageCondidat = new Image(file.toURI().toString());

                // Takes the text after the last dot: "logo.png" gives "png"; with no dot,
                // lastIndexOf returns -1, so substring(0) gives the whole name.
                format = file.getName().substring(file.getName().lastIndexOf('.') + 1);

                PhotoProfil.setImage(ImageCondidat);
                PhotoProfil.setPreserveRatio(true);

                FileChoisie = new FileInputStream(file);

                ImageProfil = encodeImage();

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

    /**
     * Same steps as selectImageProfil, but the result goes to PhotoCoverteur and ImageCover.
     */
    @FXML
    void selectImageCover() throws FileNotFoundException, IOException, Exception {

        FileChooser = new FileChooser();
        FileChooser.setInitialDirectory(new File(torlabex.FXMLInitialController.path));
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

    /**
     * Needs FileChoisie and format set by a select method first; it reads the stream to the end in
     * 2048-byte chunks, Base64-encodes the bytes (3 bytes become 4 characters) and prefixes
     * "data:image/<format>;base64,".
     */
    public String encodeImage() throws Exception {

        int bufLength = 2048;
        byte[] buffer = new byte[2048];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int readLength;
        // read returns -1 at end of stream; a shorter chunk is written only up to readLength, so
        // no stale buffer bytes are copied.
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

    /**
     * Sets French label texts and aligns the labels to the top left for left-to-right text.
     */
    @FXML
    public void VersionFR() {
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
    }

    /**
     * Sets Arabic label texts and aligns the labels to the top right for right-to-left text.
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
        fx_NomMagsin.setAlignment(Pos.TOP_RIGHT);
        fx_description.setAlignment(Pos.TOP_RIGHT);
        fx_telephone.setAlignment(Pos.TOP_RIGHT);
        fx_email.setAlignment(Pos.TOP_RIGHT);
        fx_adresse.setAlignment(Pos.TOP_RIGHT);
        fx_siteWeb.setAlignment(Pos.TOP_RIGHT);
        fx_fcb.setAlignment(Pos.TOP_RIGHT);
        fx_insta.setAlignment(Pos.TOP_RIGHT);
        fx_twitter.setAlignment(Pos.TOP_RIGHT);
        fx_linkdin.setAlignment(Pos.TOP_RIGHT);
    }

}
