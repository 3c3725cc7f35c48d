/*
 * Tests the main window reached after login. It covers which menu entries the account's offer
 * shows, logging out of this session or of every session, changing the language and the working
 * year, and the urgent-clients badge. Each test starts the program. Some tests log in through the
 * login form with connecteEtOuvert, which puts the form on the initial stage, types the
 * credentials and clicks its button. Others log in with Programme.connecter and open the main
 * window directly. Menu checks use auMenu, which needs an entry to be visible and inside the left
 * menu; session checks count rows in the local SQLite users table.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.BorderPane;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Helpers.DBConnectionSQLite;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleUserAdmin;

public class FenetrePrincipaleTest {

    // une entrée de chaque section du menu, et des sous-entrées des volets
    private static final List<String> MENUS = List.of("fx_btn_Accueil", "fx_btn_Achat", "fx_btn_depot", "inventaire", "fx_btn_client",
            "fx_Button_WhatsappInbox", "fx_Button_ClientsUrgents", "paiment", "btn_comptabilite", "btn_statistique", "fx_Button_Planning",
            "fx_Button_Pointage", "fx_Button_Configuration", "fx_btn_organisation", "fx_Button_Types_Produits1", "fx_Button_Ville",
            "fx_Button_CategorieCharge", "fx_Button_categoclient", "fx_Button_etatPrestation", "fx_Button_Historique", "fx_btn_services");

    @BeforeEach
    void serveur() throws Exception {
        Programme.demarrer();
    }

    // l'entrée est visible et dans le menu de gauche (vBoxMenu, ou le contenu d'un de ses volets)
    private static boolean auMenu(Parent fenetre, String fxId) throws Exception {
        return fx(() -> {
            Node entree = fenetre.lookup("#" + fxId);
            // A missing or hidden entry counts as absent; lookup returns null when no node carries
            // this id.
            if (entree == null || !entree.isVisible()) {
                return false;
            }
            // Walking up the parents lets an entry nested inside a panel's content count, as long
            // as it sits somewhere under vBoxMenu.
            for (Node n = entree; n != null; n = n.getParent()) {
                if (n == fenetre.lookup("#vBoxMenu")) {
                    return true;
                }
            }
            // A visible entry placed elsewhere in the window, outside the left menu, does not
            // count.
            return false;
        });
    }

    private static MenuItem entree(Parent fenetre, String texte) throws Exception {
        return fx(() -> {
            // Searches the items of every menu button by text and returns the first match; a
            // missing entry fails the test.
            for (Node n : fenetre.lookupAll(".menu-button")) {
                for (MenuItem item : ((MenuButton) n).getItems()) {
                    if (texte.equals(item.getText())) {
                        return item;
                    }
                }
            }
            throw new AssertionError("pas d'entrée " + texte);
        });
    }

    private static Parent connecteEtOuvert(String email, String motDePasse) throws Exception {
        return fx(() -> {
            // The login form is loaded onto the initial stage, as at program start, and the login
            // is done on the FX thread by typing and clicking the form's first button.
            Parent racine = javafx.fxml.FXMLLoader.load(FenetrePrincipaleTest.class.getResource("/torlabex/Login/FXMLLogin.fxml"));
            TorlaBex.initialStage.setScene(new javafx.scene.Scene(racine));
            Programme.saisir(racine, "email", email);
            Programme.saisir(racine, "password", motDePasse);
            Programme.cliquer(racine.lookup(".button"));
            // A successful login shows a separate stage; its root is the main window used for the
            // lookups.
            return FXMLLoginController.accueilStage.getScene().getRoot();
        });
    }

    private static int sessionsEnregistrees() throws Exception {
        try (Connection conn = DBConnectionSQLite.EtablirConnection();
                ResultSet rs = conn.prepareStatement("select count(*) from users").executeQuery()) {
            return rs.getInt(1);
        }
    }

    @Test
    void laConnexionOuvreLaFenetrePrincipaleAvecLesSeulsMenusDeLOffreGratuite() throws Exception {
        Parent fenetre = connecteEtOuvert("admin@torlabex.test", "motdepasse2024");

        assertTrue(fx(() -> FXMLLoginController.accueilStage.isShowing()));
        assertEquals("Accueil", fx(() -> ((Label) fenetre.lookup("#lblTitre")).getText()));
        // le tableau de bord, au centre, montre le contrat du compte
        assertEquals("2026-01-01", fx(() -> ((Label) ((BorderPane) fenetre.lookup("#mainBorderPan")).getCenter().lookup("#lblDebut")).getText()));
        assertTrue(auMenu(fenetre, "fx_btn_Accueil"));
        assertTrue(auMenu(fenetre, "fx_Button_WhatsappInbox"));
        assertTrue(auMenu(fenetre, "fx_btn_organisation"));
        // FREE : ni configuration, ni statistiques, ni planning, ni les options sans leur module
        assertFalse(auMenu(fenetre, "fx_Button_Configuration"));
        assertFalse(auMenu(fenetre, "btn_statistique"));
        assertFalse(auMenu(fenetre, "fx_Button_Planning"));
        assertFalse(auMenu(fenetre, "fx_Button_Types_Produits1"));
    }

    @Test
    void uneOffrePayanteMontreTousLesMenus() throws Exception {
        // The offer is raised before logging in, so every entry of MENUS must appear; the
        // assertion message names any entry that fails.
        ServeurStandIn.compte.setOffre("PROFESSIONAL");
        Programme.connecter();
        Parent fenetre = Programme.fenetrePrincipale();
        for (String menu : MENUS) {
            assertTrue(auMenu(fenetre, menu), menu);
        }
    }

    @Test
    void seDeconnecterRevoqueLeTokenEtRevientALaPageDeConnexion() throws Exception {
        Parent fenetre = connecteEtOuvert("admin@torlabex.test", "motdepasse2024");
        String token = FXMLLoginController.user.getToken();
        // A single session is saved locally before the logout.
        assertEquals(1, sessionsEnregistrees());

        MenuItem deconnexion = entree(fenetre, "Se déconnecter");
        fx(() -> {
            deconnexion.fire();
            return null;
        });

        // Logout must revoke the token on the server, clear the logged-in user, delete the local
        // session, show the login page again with its password field and hide the main stage.
        assertFalse(ServeurStandIn.compte.valide(token));
        assertNull(FXMLLoginController.user);
        assertEquals(0, sessionsEnregistrees());
        assertTrue(fx(() -> TorlaBex.initialStage.isShowing() && TorlaBex.initialStage.getScene().getRoot().lookup("#password") != null));
        assertFalse(fx(() -> FXMLLoginController.accueilStage.isShowing()));
    }

    @Test
    void seDeconnecterPartoutRevoqueAussiLesAutresSessions() throws Exception {
        // A second login stands for another workstation, so revoking everywhere must also
        // invalidate that token, not only the current one.
        ModeleUserAdmin autrePoste = Programme.connecter();
        Parent fenetre = connecteEtOuvert("admin@torlabex.test", "motdepasse2024");

        MenuItem partout = entree(fenetre, "Se déconnecter de toutes les sessions");
        fx(() -> {
            partout.fire();
            return null;
        });

        assertFalse(ServeurStandIn.compte.valide(autrePoste.getToken()));
        assertNull(FXMLLoginController.user);
    }

    @Test
    void changerDeLangueEnvoieLaNouvelleLangueEtDemandeDeSeReconnecter() throws Exception {
        Parent fenetre = connecteEtOuvert("admin@torlabex.test", "motdepasse2024");
        String token = FXMLLoginController.user.getToken();

        MenuItem arabe = entree(fenetre, "arb");
        // Changing the language asks for confirmation; after OK the user is logged out, the new
        // language is saved on the server and the old token is revoked.
        Programme.lancer(arabe::fire);
        Programme.repondre(ButtonType.OK);

        Programme.attendre(() -> FXMLLoginController.user == null);
        assertEquals("arb", ServeurStandIn.compte.utilisateur().getString("langage"));
        assertFalse(ServeurStandIn.compte.valide(token));
        // la connexion suivante est en arabe
        assertEquals("arb", Programme.connecter().getLangage());
    }

    @Test
    void changerLAnneeDeTravailLEnregistrePourLeCompte() throws Exception {
        Parent fenetre = connecteEtOuvert("admin@torlabex.test", "motdepasse2024");

        // Choosing a year asks for confirmation; once confirmed, the year is stored both on the
        // server and in the logged-in user.
        Programme.lancer(() -> ((ComboBox<String>) fenetre.lookup("#annee")).setValue("2031"));
        Programme.repondre(ButtonType.OK);

        Programme.attendre(() -> "2031".equals(FXMLLoginController.user.getAnnee()));
        assertEquals("2031", ServeurStandIn.compte.utilisateur().getString("annee"));
    }

    @Test
    void laPastilleCompteLesClientsUrgentsNonTraites() throws Exception {
        // Three urgent clients are created, two untreated and one treated, so the badge must show
        // 2.
        ServeurStandIn.donnees.creer("clients-urgents", new JSONObject().put("phone_number", "0550111111").put("statut", "non_traite"), null);
        ServeurStandIn.donnees.creer("clients-urgents", new JSONObject().put("phone_number", "0550222222").put("statut", "non_traite"), null);
        ServeurStandIn.donnees.creer("clients-urgents", new JSONObject().put("phone_number", "0550333333").put("statut", "traite"), null);
        Programme.connecter();
        Parent fenetre = Programme.fenetrePrincipale();

        // The badge is filled after the window opens, so the test waits for it to become visible
        // before reading it.
        Programme.attendre(() -> fenetre.lookup("#lblUrgentBadge").isVisible());
        assertEquals("2", fx(() -> ((Label) fenetre.lookup("#lblUrgentBadge")).getText()));
    }
}
