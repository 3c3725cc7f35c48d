/*
 * Runs a JavaFX dialog where the user writes a new comment or edits an existing one, each with a
 * title and a detail text. The caller must first call initWindow for a new comment or
 * initForUpdate for an existing one; both store the window to close and the owning
 * PrestationServiceController. On validation, a new comment is only appended to that controller's
 * commentaire list, while an edited comment is sent by HTTP POST and the server's reply is shown
 * in an alert. Button, heading and prompt texts switch between French and Arabic from the
 * logged-in user's language.
 */
package torlabex.Service;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.Commentaire;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

public class DetailCommentaireController implements Initializable {

    @FXML
    private JFXTextField titre;
    @FXML
    private TextArea detail;
    @FXML
    private JFXButton valider;
    /**
     * Stays null until initForUpdate supplies a comment or Valider creates a fresh one.
     */
    private Commentaire commentaire = null;
    WindowsComponent currentWindow;
    private PrestationServiceController preService = null;
    /**
     * Set only by initForUpdate, and it makes Valider post the edit instead of adding to the list.
     */
    boolean isUpdate = false;
    @FXML
    private Label fx_titre;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Any language other than "fr" or "arb" leaves the texts defined in the FXML unchanged.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
    }

    @FXML
    private void Valider() {
        if (!isUpdate) {
            commentaire = new Commentaire();
        }
        // When both fields are empty nothing happens and the window stays open; an empty field
        // keeps the comment's previous value instead of clearing it.
        if (!titre.getText().isEmpty() || !detail.getText().isEmpty()) {
            // The old values are kept so that a failed post can restore the comment object, which
            // the caller also holds.
            String oldTitre = commentaire.getTitre();
            String oldDetail = commentaire.getDetail();
            if (!titre.getText().isEmpty()) {
                commentaire.setTitre(titre.getText());
            }
            if (!detail.getText().isEmpty()) {
                commentaire.setDetail(detail.getText());
            }

            if (isUpdate) {
                try {
                    System.out.println("route update commantaire / prestations" + ExternalRoute.getRouteUpdateCommentaire(commentaire.getIdPrestation()));

                    // The route is built from the comment's prestation id, so an edited comment
                    // must already carry one.
                    String result = NetworkApi.httpPost(Commentaire.toJson(commentaire), ExternalRoute.getRouteUpdateCommentaire(commentaire.getIdPrestation()));
                    Alert Message = new Alert(Alert.AlertType.INFORMATION);
                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                        Message.setTitle("Information");
                        Message.setHeaderText("Modifer commentaire :   ");
                    }

                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                        Message.setTitle("تعليق");
                        Message.setHeaderText("تعديل التعليق :   ");
                    }
                    Message.setContentText(result);
                    Message.showAndWait();
                } catch (Exception ex) {
                    System.out.println("err modf commentaire " + ex);
                    commentaire.setTitre(oldTitre);
                    commentaire.setDetail(oldDetail);
                    // Returning here skips Close, so the dialog stays open for another try;
                    // String.valueOf covers a null exception message.
                    new Alert(Alert.AlertType.ERROR, String.valueOf(ex.getMessage())).showAndWait();
                    return;
                }
            } else {
                // This relies on initWindow having set preService, and it makes no network call.
                preService.commentaire.add(commentaire);
            }
            currentWindow.Close();
        }

    }

    public void initWindow(WindowsComponent windowTMP, PrestationServiceController preService) {
        currentWindow = windowTMP;

        this.preService = preService;
    }

    public void initForUpdate(WindowsComponent windowTMP, PrestationServiceController preService, Commentaire com) {
        currentWindow = windowTMP;

        this.commentaire = com;
        this.preService = preService;
        // Empty stored values are shown as "/", so saving without touching a field stores "/" as
        // its text.
        titre.setText(!com.getTitre().isEmpty() ? com.getTitre() : "/");
        detail.setText(!com.getDetail().isEmpty() ? com.getDetail() : "/");
        this.isUpdate = true;
    }

    @FXML
    public void VersionFR() {

        valider.setText("Valider");
        fx_titre.setText("Commentaire");
        titre.setPromptText("Titre");
        detail.setPromptText("Détails");

    }

    @FXML
    public void VersionArb() {

        valider.setText("تأكيد");
        fx_titre.setText("إضافة تعليق");
        titre.setPromptText("العنوان");
        detail.setPromptText("التفاصيل");

    }
}
