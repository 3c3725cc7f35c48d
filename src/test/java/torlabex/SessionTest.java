/*
 * Tests login and session persistence: logging in through the FXML login page, refusing a wrong or
 * empty password, resuming at start-up from a token saved in the local SQLite users table, falling
 * back to the login page when that token was revoked, and the update check. Session state is
 * shared through the static FXMLLoginController.user. The start-up tests clear it before calling
 * start(), so any user present afterwards was rebuilt by start-up. Row ID 1 of users is where the
 * session is written and read.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.stage.Stage;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Helpers.DBConnectionSQLite;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Routage.ExternalRoute;
import torlabex.Update.UpdateService;

public class SessionTest {

    @BeforeEach
    void serveur() throws Exception {
        Programme.demarrer();
    }

    private Parent pageConnexion(String email, String motDePasse) throws Exception {
        return fx(() -> {
            // Runs on the FX thread: load the FXML, swap it into initialStage, type the
            // credentials and click the first node with style class button. The root is returned
            // so callers can read the #message label.
            Parent racine = FXMLLoader.load(getClass().getResource("/torlabex/Login/FXMLLogin.fxml"));
            TorlaBex.initialStage.setScene(new Scene(racine));
            Programme.saisir(racine, "email", email);
            Programme.saisir(racine, "password", motDePasse);
            Programme.cliquer(racine.lookup(".button"));
            return racine;
        });
    }

    private static String[] sessionEnregistree() throws Exception {
        try (Connection conn = DBConnectionSQLite.EtablirConnection();
                ResultSet rs = conn.prepareStatement("select Email,Token from users where ID = 1").executeQuery()) {
            // Returns {email, token} from row ID 1, or null when no session has been saved.
            return rs.next() ? new String[]{rs.getString(1), rs.getString(2)} : null;
        }
    }

    private static void enregistrerSession(String email, String token) throws Exception {
        try (Connection conn = DBConnectionSQLite.EtablirConnection()) {
            // Writes row ID 1, the row that sessionEnregistree reads. Email and token are bound as
            // parameters rather than joined into the SQL.
            PreparedStatement ps = conn.prepareStatement("insert into users (ID, Email, Token) values (1, ?, ?)");
            ps.setString(1, email);
            ps.setString(2, token);
            ps.executeUpdate();
        }
    }

    @Test
    void connexionAvecLeBonMotDePasseOuvreLaSessionEtLEnregistre() throws Exception {
        pageConnexion("admin@torlabex.test", "motdepasse2024");

        ModeleUserAdmin user = FXMLLoginController.user;
        assertNotNull(user);
        assertEquals("admin@torlabex.test", user.getEmail());
        assertEquals("FREE", user.getOffre().getDesignation());
        assertEquals("stock_service", user.getTypeAbonnement());
        String[] session = sessionEnregistree();
        assertEquals("admin@torlabex.test", session[0]);
        // The token saved locally is the same one the in-memory user holds.
        assertEquals(user.getToken(), session[1]);
        // le token ouvre les routes protégées
        assertTrue(ServeurStandIn.compte.valide(session[1]));
    }

    @Test
    void mauvaisMotDePasseOuChampVideSontRefusesAvecUnMessage() throws Exception {
        // A wrong password shows the error message and leaves user null.
        Parent racine = pageConnexion("admin@torlabex.test", "faux");
        assertEquals("Email ou mot de passe incorrect", fx(() -> ((Label) racine.lookup("#message")).getText()));
        assertNull(FXMLLoginController.user);

        // An empty password is caught with a different message, and again no user is set.
        Parent vide = pageConnexion("admin@torlabex.test", "");
        assertEquals("Veuillez remplir l'email et le mot de passe", fx(() -> ((Label) vide.lookup("#message")).getText()));
        assertNull(FXMLLoginController.user);
        // Neither failed attempt wrote a session row.
        assertNull(sessionEnregistree());
    }

    @Test
    void demarrageAvecUnTokenEnregistreValideReprendLaSession() throws Exception {
        ModeleUserAdmin connecte = Programme.connecter();
        // The user is cleared after obtaining a valid token, so a non-null user after start() can
        // only come from the saved session.
        FXMLLoginController.user = null;
        enregistrerSession(connecte.getEmail(), connecte.getToken());

        fx(() -> {
            // start() runs on a fresh Stage on the FX thread. With a valid token, the main window
            // accueilStage must open with its #vBoxMenu.
            new TorlaBex().start(new Stage());
            return null;
        });

        assertNotNull(FXMLLoginController.user);
        assertEquals(connecte.getToken(), FXMLLoginController.user.getToken());
        // la fenêtre principale s'ouvre sans passer par la page de connexion
        assertTrue(fx(() -> FXMLLoginController.accueilStage.isShowing()
                && FXMLLoginController.accueilStage.getScene().getRoot().lookup("#vBoxMenu") != null));
    }

    @Test
    void demarrageAvecUnTokenRevoqueRevientALaPageDeConnexion() throws Exception {
        ModeleUserAdmin connecte = Programme.connecter();
        // Logout revokes the connected user's token before it is saved, so start-up is handed a
        // token the server no longer accepts.
        JSONObject reponse = NetworkApi.Logout(ExternalRoute.getRouteLogout());
        assertEquals("deconnexion reussie", reponse.getString("message"));
        FXMLLoginController.user = null;
        enregistrerSession(connecte.getEmail(), connecte.getToken());

        Stage stage = fx(() -> {
            Stage s = new Stage();
            new TorlaBex().start(s);
            return s;
        });

        // No user is set, and the stage passed to start() shows the login page, recognised by its
        // #password field.
        assertNull(FXMLLoginController.user);
        assertTrue(fx(() -> stage.isShowing() && stage.getScene().getRoot().lookup("#password") != null));
        // une route protégée refuse le token révoqué
        assertEquals("{\"message\":\"Unauthenticated.\"}", NetworkApi.LoginWithToken(connecte.getEmail(), connecte.getToken()).toString());
    }

    @Test
    void laVerificationDeMiseAJourNeSignaleRienQuandLesVersionsSontEgales() throws Exception {
        TorlaBex.update_version_url = torlabex.Helpers.ConfigServeur.adresse + "/api/v1/version-systeme";
        assertEquals("2.3.0", UpdateService.fetchLatestUpdate().getVersion());
        assertFalse(UpdateService.isNewerThanCurrent(UpdateService.fetchLatestUpdate()));
    }
}
