/*
 * Lets the logged-in user change their password. Both fields are checked through ConfigServeur
 * helpers, and when they match, the new password is put on the shared FXMLLoginController.user and
 * posted to the server. On a status other than 200 or 201, or on an exception, the previous
 * password is restored on that shared user and an error alert is shown. The window closes after
 * every attempt, so initWindow must be called first. initialize sets the prompts to French or
 * Arabic.
 */
package torlabex.Configurations;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXPasswordField;

import torlabex.Helpers.ConfigServeur;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;

public class UpdateMotPasseController implements Initializable {

    @FXML
    private JFXPasswordField fxPassword;
    @FXML
    private Label fx_password_alert;

    @FXML
    private JFXPasswordField fxPasswordConfirmation;
    @FXML
    private Label fx_password_confirm_alert;
    WindowsComponent currentWindow;
    @FXML
    private JFXButton btn_add;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
    }

    public void initWindow(WindowsComponent currentWindow) {

        this.currentWindow = currentWindow;
    }

    @FXML
    private void ModifierMotPasse() {

        // The length message is set only when both fields fail passwordFieldEmptyValidation; the
        // method goes on to the next check either way.
        if (!ConfigServeur.passwordFieldEmptyValidation(fxPassword.getText())
                && !ConfigServeur.passwordFieldEmptyValidation(fxPasswordConfirmation.getText())) {

            fx_password_alert.setText("Le mot de passe doit avoir au moins 8 caractères");
            fx_password_confirm_alert.setText("Le mot de passe doit avoir au moins 8 caractères");

        }

        // The allowed-characters message shows only when both fields fail isPasswordValid;
        // otherwise identical texts go to validation, and different texts give a mismatch warning.
        if (!ConfigServeur.isPasswordValid(fxPassword.getText())
                && !ConfigServeur.isPasswordValid(fxPasswordConfirmation.getText())) {

            fx_password_alert.setText("Caractères autorisés A-Z, a-z, 0-9, @, #, $, %, ^, &, *, (), _, [, ], \n"
                    + " {, }, ;, ', :, \", ,, ., <, >, ?, /, \\.");
            fx_password_confirm_alert.setText("Caractères autorisés  A-Z, a-z, 0-9, @, #, $, %, ^, &, *, (), _, "
                    + "[, ], \n"
                    + " {, }, ;, ', :, \", ,, ., <, >, ?, /, \\.");

        } else if (fxPassword.getText().equals(fxPasswordConfirmation.getText())) {

            validation();

        } else {

            if (FXMLLoginController.user.getLangage().equals("fr")) {
                ConfigServeur.alertDiplay("Avertissement", "Le mot de passe n'est pas compatible",
                        "Échec de modification", Alert.AlertType.WARNING);
            }

            if (FXMLLoginController.user.getLangage().equals("arb")) {
                ConfigServeur.alertDiplay("تحذير", "كلمة المرور غير متوافقة",
                        "فشل التعديل", Alert.AlertType.WARNING);
            }

        }

    }

    public void validation() {
        int response = 0;
        // Kept so that echecModification can restore the shared user object if the update fails.
        String ancienMotPasse = FXMLLoginController.user.getPassword();

        // Set before the request because UpdatePasswor builds the request body from this user
        // object.
        FXMLLoginController.user.setPassword(fxPassword.getText());

        try {
            response = NetworkApi.httpPostAvecResponse(ModeleUserAdmin.UpdatePasswor(FXMLLoginController.user),
                    ExternalRoute.getRouteUpdatePassword());
            // Only 200 or 201 count as success; any other code, for example 400, restores the old
            // password.
            if (response == 200 || response == 201) {

                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    ConfigServeur.alertDiplay("confirmation", "confiration dr modification",
                            "modification succés", Alert.AlertType.INFORMATION);
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    ConfigServeur.alertDiplay("تأكيد", "تأكيد التغيير",
                            "نجاح التعديل", Alert.AlertType.INFORMATION);
                }

            } else {
                echecModification(ancienMotPasse);
            }
        } catch (Exception e) {
            echecModification(ancienMotPasse);
        }
        // Runs after success and failure alike, so currentWindow must be set before this is
        // called.
        currentWindow.Close();
    }

    /**
     * Restores the old password on the shared user, so that the in-memory user matches the server
     * after a failed update, then shows an error in the user's language.
     */
    private void echecModification(String ancienMotPasse) {
        FXMLLoginController.user.setPassword(ancienMotPasse);
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            ConfigServeur.alertDiplay("Erreur", "Le mot de passe n'a pas été modifié",
                    "Échec de modification", Alert.AlertType.ERROR);
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            ConfigServeur.alertDiplay("خطأ", "لم يتم تعديل كلمة المرور",
                    "فشل التعديل", Alert.AlertType.ERROR);
        }
    }

    @FXML
    public void VersionFR() {
        btn_add.setText("valider");
        fxPasswordConfirmation.setPromptText("Confirmation de mot de Passe");
        fxPassword.setPromptText("Mot de Passe");

    }

    @FXML
    public void VersionArb() {
        btn_add.setText("تأكيد");
        fxPasswordConfirmation.setPromptText("تأكيد كلمة المرور");
        fxPassword.setPromptText("كلمة المرور");

    }

}
