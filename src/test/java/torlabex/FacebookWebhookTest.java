/*
 * Tests the Facebook Messenger webhook settings screen. It covers the callback URL and verify
 * token shown for setup, page connections, agent settings and assets, the generated guide, and the
 * refusal of bad or duplicate pages. Setup starts the program, logs in, creates one service status
 * on the server, opens the screen and waits until the token and the status combo are loaded. Each
 * test drives the UI by fxId lookups on ecran, then reads the server's stored connection record to
 * check what was sent.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.VBox;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Helpers.NetworkApi;
import torlabex.Routage.ExternalRoute;

// le webhook Facebook Messenger (menu Paramètres) — informations pour Meta, pages connectées, réglages et livrables
// de l'agent, guide
public class FacebookWebhookTest {

    private Parent ecran;

    @BeforeEach
    void ouvrir() throws Exception {
        Programme.demarrer();
        Programme.connecter();
        // un état des prestations, que l'agent peut donner aux nouvelles conversations
        NetworkApi.httpPost(new JSONObject().put("designation", "Nouveau contact"), ExternalRoute.getRouteAllEtatPrestation());
        ecran = Programme.ecran(null, "fx_Button_FacebookWebhook");
        // Both conditions must hold before any test step, because the token and the combo are
        // filled after the screen opens.
        Programme.attendre(() -> !texte("txtVerifyToken").isEmpty() && ((ComboBox<?>) ecran.lookup("#cmbInitialEtat")).getItems().size() == 2);
    }

    private String texte(String fxId) {
        // Some values are shown as Labels and others as editable fields, so the node type is
        // checked first; any other node type fails the cast.
        return ecran.lookup("#" + fxId) instanceof Label ? ((Label) ecran.lookup("#" + fxId)).getText()
                : ((TextInputControl) ecran.lookup("#" + fxId)).getText();
    }

    private void cliquer(String fxId) {
        // Each caller then either waits on a visible result or answers the dialog the click opens.
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#" + fxId)));
    }

    private static JSONObject connexion() {
        // Reads the first stored connection; each caller has already connected a single page.
        return ServeurStandIn.donnees.liste("facebook-connexions").get(0);
    }

    @SuppressWarnings("unchecked")
    // sur le fil JavaFX (dans une condition attendue)
    private List<String> pages() {
        // The items are copied so that the equality check inside a waited condition compares a
        // snapshot, not the live list.
        return List.copyOf(((ListView<String>) ecran.lookup("#listConnections")).getItems());
    }

    @Test
    void unePageSAjouteSeModifieRecoitSesReglagesEtLivrablesPuisSeSupprime() throws Exception {
        // The callback URL is the server address plus the webhook path, and the verify token shown
        // equals the one stored in the server's settings.
        assertEquals(ServeurStandIn.adresse() + "/api/v1/facebook/webhook", fx(() -> texte("txtCallbackUrl")));
        assertEquals(ServeurStandIn.donnees.liste("facebook-reglages").get(0).getString("verify_token"), fx(() -> texte("txtVerifyToken")));
        page("1093");
        // Each page appears as a two-line entry: a name, then the page ID with its active status.
        Programme.attendre(() -> pages().equals(List.of("Page Facebook\n1093 - Actif")));
        assertEquals("EAAjeton", connexion().getString("page_access_token"));
        // le token n'est pas renvoyé au programme
        Programme.attendre(() -> texte("txtPageAccessToken").isEmpty() && ecran.lookup("#txtPageId").isDisabled());

        fx(() -> {
            ((CheckBox) ecran.lookup("#chkIsActive")).setSelected(false);
            Programme.saisir(ecran, "txtAgentInstructions", "# Nour\nVêtements à Tlemcen");
            return null;
        });
        // Saving the edit turns the entry to Inactif and stores the instructions, while the stored
        // access token is kept even though the field was empty.
        cliquer("btnSave");
        Programme.attendre(() -> pages().equals(List.of("Page Facebook\n1093 - Inactif")));
        assertEquals(List.of("# Nour\nVêtements à Tlemcen", "EAAjeton"), List.of(connexion().getString("agent_instructions_md"), connexion().getString("page_access_token")));

        fx(() -> {
            ((ComboBox<String>) ecran.lookup("#cmbDocumentType")).setValue("commande");
            ((ComboBox<String>) ecran.lookup("#cmbInitialEtat")).setValue("Nouveau contact");
            return null;
        });
        cliquer("btnSaveAgentSettings");
        Programme.attendre(() -> texte("lblAgentStatus").equals("Reglages enregistres."));
        // The initial status is sent as its server id, not its designation, so the expected value
        // is read from the stored status.
        String etat = ServeurStandIn.donnees.liste("etats-prestation").get(0).getString("id");
        assertEquals(List.of("commande", etat), List.of(connexion().getString("document_type"), connexion().getString("initial_etat")));

        fx(() -> {
            Programme.saisir(ecran, "txtAssetKey", "brochure");
            Programme.saisir(ecran, "txtAssetText", "Notre catalogue");
            return null;
        });
        cliquer("btnApplyAsset");
        Programme.attendre(() -> ((ListView<?>) ecran.lookup("#listAssets")).getItems().size() == 1);
        cliquer("btnSaveAssets");
        Programme.attendre(() -> texte("lblAssetsStatus").equals("Livrables enregistres."));
        // The asset key was typed in lower case but is stored upper-cased.
        assertEquals("BROCHURE", connexion().getJSONObject("agent_settings").getJSONArray("assets").getJSONObject(0).getString("key"));
        // le guide, écrit d'après la configuration, nomme la page et le livrable
        cliquer("btnRefreshGuide");
        Programme.attendre(() -> ((VBox) ecran.lookup("#boxAgentGuide")).getChildren().stream()
                .anyMatch(l -> ((Label) l).getText().contains("[ENVOYER:BROCHURE] BROCHURE")));

        cliquer("btnDelete");
        // Deletion asks for confirmation; OK removes the page from the list and from the server.
        Programme.repondre(ButtonType.OK);
        Programme.attendre(() -> pages().isEmpty());
        assertTrue(ServeurStandIn.donnees.liste("facebook-connexions").isEmpty());
    }

    @Test
    void unePageSansIdentifiantOuDejaConnecteeEstRefusee() throws Exception {
        fx(() -> {
            Programme.saisir(ecran, "txtPageAccessToken", "EAAjeton");
            return null;
        });
        cliquer("btnSave");
        // Saving with a token but no page ID opens an error dialog, whose header is checked.
        assertEquals("Page ID obligatoire", Programme.entete(ButtonType.OK));
        page("1093");
        Programme.attendre(() -> pages().size() == 1);
        // A new connection form with an already connected page ID is refused with a status
        // message, and the server still holds one connection.
        cliquer("btnNewConnection");
        page("1093");
        Programme.attendre(() -> texte("lblSaveStatus").equals("Cette page est déjà connectée"));
        assertEquals(1, ServeurStandIn.donnees.liste("facebook-connexions").size());
        // le classement des conversations : prospection, commande ou prestation seulement
        try {
            // The route is called directly, bypassing the combo, to check that the server rejects
            // any other document type. The refusal arrives as an IOException whose message is the
            // JSON error body.
            NetworkApi.httpPutToGet(new JSONObject().put("document_type", "vente"), ExternalRoute.getRouteFacebookConnection(connexion().getString("id")));
            // Reaching this line means the server accepted the value, which fails the test.
            throw new AssertionError("accepté");
        } catch (java.io.IOException refus) {
            assertEquals("Choisissez prospection, commande ou prestation", new JSONObject(refus.getMessage()).getString("message"));
        }
    }

    /**
     * Types the given page ID and a fixed access token, then saves; used both for a first
     * connection and for a duplicate attempt.
     */
    private void page(String id) throws Exception {
        fx(() -> {
            Programme.saisir(ecran, "txtPageId", id);
            Programme.saisir(ecran, "txtPageAccessToken", "EAAjeton");
            return null;
        });
        cliquer("btnSave");
    }
}
