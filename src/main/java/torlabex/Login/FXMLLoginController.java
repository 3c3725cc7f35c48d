/*
 * Runs the login form: sends the credentials to the server, keeps the returned user in the static
 * user field that NetworkApi and the screens read, saves its email and token to the local SQLite
 * session, then hides the login stage and shows the maximized home stage. A failure before the
 * server answers shows the server's message or an unreachable notice; a failure after it shows
 * "Ouverture impossible" with the exception.
 */
package torlabex.Login;

import torlabex.Helpers.ConfigServeur;
import torlabex.Helpers.DBConnectionSQLite;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Routage.ExternalRoute;
import torlabex.TorlaBex;
import torlabex.Update.AutoUpdateManager;

import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import org.json.JSONObject;

public class FXMLLoginController implements Initializable {

    /**
     * Null until a login succeeds; NetworkApi reads its token on every call.
     */
    public static ModeleUserAdmin user;
    /**
     * The home window, created once and reused by each login.
     */
    public static Stage accueilStage = new Stage();

    @FXML
    private TextField email;
    @FXML
    private PasswordField password;
    @FXML
    private Label message;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        message.setText("");
    }

    @FXML
    private void Connexion() {
        // A blank field stops the login before any network call.
        if (!ConfigServeur.textFieldValidation(email.getText()) || !ConfigServeur.textFieldValidation(password.getText())) {
            message.setText("Veuillez remplir l'email et le mot de passe");
            return;
        }
        JSONObject objectTMP;
        try {
            JSONObject obj = new JSONObject();
            // The email is trimmed, while the password is sent exactly as typed.
            obj.put("email", email.getText().trim());
            obj.put("password", password.getText());
            objectTMP = NetworkApi.httpPostToGet(obj, ExternalRoute.getRouteLogin());
        } catch (Exception ex) {
            message.setText(messageServeur(ex));
            return;
        }
        try {
            user = ModeleUserAdmin.fromJsonLogin(objectTMP);
            //session enregistrée pour le prochain démarrage
            try (Connection conn = DBConnectionSQLite.EtablirConnection()) {
                // Removing every row first leaves a single saved session, always under ID 1, for
                // the next start to read.
                conn.prepareStatement("delete from users where 1").executeUpdate();
                PreparedStatement ps = conn.prepareStatement("insert into users (ID, Email, Token) values (1, ?, ?)");
                ps.setString(1, user.getEmail());
                ps.setString(2, user.getToken());
                ps.executeUpdate();
            }
            Parent rootAccueil = FXMLLoader.load(getClass().getResource("/torlabex/FXMLInitial.fxml"));
            accueilStage.setMaximized(true);
            accueilStage.setTitle(TorlaBex.type_logiciel);
            accueilStage.setScene(new Scene(rootAccueil));
            // The login stage is hidden before the home stage is shown.
            TorlaBex.initialStage.hide();
            accueilStage.show();
            accueilStage.getIcons().add(new Image(TorlaBex.logo));
            // The update check starts only once the home window is showing.
            AutoUpdateManager.checkForUpdatesAsync(accueilStage);
        } catch (Exception ex) {
            Logger.getLogger(FXMLLoginController.class.getName()).log(Level.SEVERE, null, ex);
            message.setText("Ouverture impossible : " + ex);
        }
    }

    // le serveur répond {"message": ...} ; une panne réseau n'a pas de corps JSON
    private static String messageServeur(Exception ex) {
        try {
            return new JSONObject(ex.getMessage()).getString("message");
        } catch (Exception pasJson) {
            return "Serveur injoignable : " + ConfigServeur.adresse;
        }
    }
}
