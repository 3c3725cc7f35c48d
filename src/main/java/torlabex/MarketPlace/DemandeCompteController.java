/*
 * JavaFX controller for an account-request dialog. On load it sets French or Arabic texts from the
 * logged-in user's language. The button's Envoyer action sends a GET to the account-request route,
 * closes the window and shows the reply in an information alert. initWindow must run before
 * Envoyer, which closes the stored window.
 */
package torlabex.MarketPlace;

import com.jfoenix.controls.JFXButton;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.text.Text;

public class DemandeCompteController implements Initializable {
    /**
     * Stays null until initWindow sets it, so Envoyer fails if called first.
     */
    WindowsComponent currentWindow;
    @FXML
    private Label titre;

    @FXML
    private Text fx_text;

    @FXML
    private JFXButton btn_add;

    public DemandeCompteController() {


    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Codes other than "fr" or "arb" leave the texts from the FXML unchanged.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
    }


    public void initWindow(WindowsComponent currentWindow){
        this.currentWindow = currentWindow;
    }

    @FXML
    private void Envoyer() throws Exception {
        // The reply body is kept and later shown verbatim as the alert's content.
        String reponse = NetworkApi.httpGetString(ExternalRoute.getRouteDemandeCompte());
        // The dialog closes before the alert opens, so only the alert stays on screen.
        this.currentWindow.Close();

        Alert alert = new Alert(Alert.AlertType.INFORMATION);

            // For other language codes the alert keeps its default title and header.
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Demande d'un compte");
                alert.setHeaderText("Alerte :   ");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("طلب إنشاء حساب");
                alert.setHeaderText("إنشاء حساب :   ");
            }
            alert.setContentText(reponse);
            alert.showAndWait();

    }

    @FXML
    public void VersionFR() {
        titre.setText("Demande d'un compte");
        fx_text.setText("Vous devez assurer de remplir tous les informations de votre magasin ainsi que les photos de profil et couverture avant d'ffectué une de mande de compte .");
        btn_add.setText("Envoyer");
    }

    @FXML
    public void VersionArb() {
        titre.setText("طلب حساب");
        fx_text.setText("يجب عليك التأكد من ملء جميع معلومات متجرك بالإضافة إلى صور الملف الشخصي والغلاف قبل التقدم بطلب للحصول على حساب.");
        btn_add.setText("إرسال");
    }
}
