/*
 * Posts WhatsApp messages to the server's public webhook route as the service sends them, then
 * drives the inbox and urgent-clients screens and checks both the controls and the stored data.
 * Senders and their display names come from the posted body, and the tests later find them by
 * those names. Any dialog the screens open is answered generically: its fields are filled, its
 * boxes are ticked, and it is confirmed. The inbox test reads, replies, creates a list and files a
 * conversation in it. The urgent test follows the main window's badge as a client is marked
 * handled and then reopened.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static torlabex.Programme.fx;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Helpers.ConfigServeur;

// la boîte de réception WhatsApp (lire, répondre, listes) et les clients urgents (traiter, rouvrir, la
// pastille de la fenêtre principale) ; les messages arrivent par la route que Meta appelle
public class WhatsappTest {

    // un message reçu de ce numéro, posté comme Meta le poste (webhook public, sans jeton)
    static void recevoir(String telephone, String nom, JSONObject message) throws Exception {
        // Completes the message in place: a nanoTime suffix keeps each id unique, and the
        // timestamp is Unix seconds sent as a string.
        message.put("from", telephone).put("id", "wamid." + System.nanoTime()).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The contact's profile name is the one the tests later find as client_name.
        JSONObject valeur = new JSONObject().put("messaging_product", "whatsapp")
                .put("contacts", new JSONArray().put(new JSONObject().put("wa_id", telephone).put("profile", new JSONObject().put("name", nom))))
                .put("messages", new JSONArray().put(message));
        JSONObject corps = new JSONObject().put("object", "whatsapp_business_account")
                .put("entry", new JSONArray().put(new JSONObject().put("changes", new JSONArray().put(new JSONObject().put("field", "messages").put("value", valeur)))));
        HttpResponse<String> reponse = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(ConfigServeur.adresse + "/api/v1/whatsapp/webhook"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(corps.toString())).build(), HttpResponse.BodyHandlers.ofString());
        // A status other than 200 fails the test here, before any screen opens.
        assertEquals(200, reponse.statusCode());
    }

    static JSONObject texte(String texte) {
        return new JSONObject().put("type", "text").put("text", new JSONObject().put("body", texte));
    }

    // une note vocale : deux secondes de la à 440 Hz, encodée en Opus (concentus) dans des pages Ogg (une par paquet ;
    // le CRC des pages, que le convertisseur ne lit pas, est laissé à zéro)
    static byte[] noteVocale() throws Exception {
        // 960 samples at 48 kHz make 20 ms, so 100 frames give two seconds, or 96000 samples.
        ByteArrayOutputStream ogg = new ByteArrayOutputStream();
        // OpusHead, 19 bytes little-endian: version 1, one channel, a pre-skip of 312, a 48000 Hz
        // rate, zero gain and mapping family 0. Page type 2 marks the first page of the stream.
        page(ogg, 2, 0, 0, ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN).put("OpusHead".getBytes()).put((byte) 1).put((byte) 1)
                .putShort((short) 312).putInt(48000).putShort((short) 0).put((byte) 0).array());
        // OpusTags, 20 bytes: the 8-byte magic, a vendor string of length 4, then zero user
        // comments.
        page(ogg, 0, 0, 1, ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).put("OpusTags".getBytes()).putInt(4).put("test".getBytes()).putInt(0).array());
        OpusEncoder encodeur = new OpusEncoder(48000, 1, OpusApplication.OPUS_APPLICATION_AUDIO);
        encodeur.setBitrate(24000);
        short[] echantillons = new short[960];
        for (int trame = 0; trame < 100; trame++) {
            for (int i = 0; i < 960; i++) {
                // The sample index runs across frames (trame * 960 + i), so the sine stays
                // continuous between packets; an amplitude of 8000 stays well inside the short
                // range.
                echantillons[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (trame * 960 + i) / 48000.0));
            }
            // At most 250 bytes keeps every packet under 255, so page() can give its length in a
            // single lacing byte.
            byte[] paquet = new byte[250];
            int taille = encodeur.encode(echantillons, 0, 960, paquet, 0, paquet.length);
            // Each granule counts samples through the page's packet (frame 0 gives 960, frame 99
            // gives 96000). Type 4 marks the last page, and page numbers continue after the two
            // header pages.
            page(ogg, trame == 99 ? 4 : 0, (trame + 1) * 960L, trame + 2, java.util.Arrays.copyOf(paquet, taille));
        }
        return ogg.toByteArray();
    }

    private static void page(ByteArrayOutputStream ogg, int type, long granule, int rang, byte[] paquet) {
        // 27-byte header: "OggS", version 0, the page type, the granule, stream serial 1, the page
        // number, the CRC and one segment.
        ogg.writeBytes(ByteBuffer.allocate(27).order(ByteOrder.LITTLE_ENDIAN).put("OggS".getBytes()).put((byte) 0).put((byte) type)
                .putLong(granule).putInt(1).putInt(rang).putInt(0).put((byte) 1).array());
        ogg.write(paquet.length);
        ogg.writeBytes(paquet);
    }

    // la boîte de dialogue affichée : ce texte tapé dans son champ, ses cases cochées, puis OK
    private static void dialogue(String texte) throws Exception {
        // A one-element array lets the lambda keep the dialog it finds; the assignment only stores
        // it and never rejects a window.
        DialogPane[] boite = new DialogPane[1];
        Programme.attendre(() -> Window.getWindows().stream().anyMatch(f -> f.isShowing() && f.getScene().getRoot() instanceof DialogPane
                && (boite[0] = (DialogPane) f.getScene().getRoot()) != null));
        fx(() -> {
            // With "" the fields are cleared, and every offered box is still ticked.
            boite[0].lookupAll(".text-field").forEach(champ -> ((TextField) champ).setText(texte));
            boite[0].lookupAll(".check-box").forEach(caseACocher -> ((CheckBox) caseACocher).setSelected(true));
            ((Button) boite[0].lookupButton(ButtonType.OK)).fire();
            return null;
        });
    }

    private static JSONObject conversation() {
        return ServeurStandIn.donnees.liste("whatsapp-conversations").get(0);
    }

    @Test
    @SuppressWarnings("unchecked")
    void laBoiteDeReceptionLitEtRepondAUnMessageEtRangeLaDiscussionDansUneListe() throws Exception {
        Programme.professionnel();
        recevoir("213550000001", "Karim", texte("Bonjour, vos tarifs ?"));
        recevoir("213770000009", "Samir", texte("Merci"));
        Parent ecran = Programme.ecran(null, "fx_Button_WhatsappInbox");
        ListView<JSONObject> conversations = (ListView<JSONObject>) ecran.lookup("#listConversations");
        FlowPane listes = (FlowPane) ecran.lookup("#flowTags");
        // Two senders give two conversations, and the tag bar counts both as unread.
        Programme.attendre(() -> conversations.getItems().size() == 2
                && listes.getChildren().stream().anyMatch(n -> ((Button) n).getText().equals("Non lues 2")));

        fx(() -> {
            conversations.getSelectionModel().select(conversations.getItems().stream().filter(c -> c.getString("client_name").equals("Karim")).findFirst().get());
            return null;
        });
        VBox messages = (VBox) ecran.lookup("#vboxMessages");
        // Opening Karim's conversation shows his one message and marks his stored conversation,
        // the first one, as read.
        Programme.attendre(() -> messages.getChildren().size() == 1 && conversation().optBoolean("is_read"));
        fx(() -> {
            Programme.saisir(ecran, "txtMessage", "Vidange à 1000 DA");
            Programme.cliquer(ecran.lookup("#btnSend"));
            return null;
        });
        Programme.attendre(() -> messages.getChildren().size() == 2);
        // Index 2: the reply is stored after the two received messages.
        JSONObject envoye = ServeurStandIn.donnees.liste("whatsapp-messages").get(2);
        assertEquals(List.of("outbound", "sent", "Vidange à 1000 DA"), List.of(envoye.getString("direction"), envoye.getString("statut"), envoye.getString("body")));

        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btnNouvelleListe")));
        dialogue("Clients chauds");
        Programme.attendre(() -> listes.getChildren().size() == 3);
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btnListes")));
        // Ticking the box in the lists dialog files Karim under "Clients chauds"; his
        // conversation's tag bar and the list's count then show it.
        dialogue("");
        Programme.attendre(() -> ((FlowPane) ecran.lookup("#flowConversationTags")).getChildren().size() == 1);
        Programme.attendre(() -> ((Button) listes.getChildren().get(2)).getText().equals("Clients chauds 1"));
        fx(() -> {
            ((Button) listes.getChildren().get(2)).fire();
            return null;
        });
        assertEquals(List.of("Karim"), fx(() -> conversations.getItems().stream().map(c -> c.getString("client_name")).toList()));
    }

    @Test
    @SuppressWarnings("unchecked")
    void unMessageUrgentSignaleLeClientQuOnMarqueTraiteEtLaPastilleBaisse() throws Exception {
        Programme.professionnel();
        recevoir("213661000003", "Karima", texte("C'est urgent, la machine est en panne"));
        Parent fenetre = Programme.fenetrePrincipale();
        Label pastille = (Label) fenetre.lookup("#lblUrgentBadge");
        // This single message makes the main window's badge show one urgent client.
        Programme.attendre(() -> pastille.isVisible() && pastille.getText().equals("1"));
        Parent ecran = Programme.menu(fenetre, "fx_Button_ClientsUrgents");
        ListView<JSONObject> clients = (ListView<JSONObject>) ecran.lookup("#listClients");
        Programme.attendre(() -> clients.getItems().size() == 1);
        fx(() -> {
            clients.getSelectionModel().select(0);
            return null;
        });
        // le détail montré entre dans la vue à l'image suivante
        Programme.attendre(() -> ecran.lookup("#lblReason") != null);
        assertEquals("C'est urgent, la machine est en panne", fx(() -> ((Label) ecran.lookup("#lblReason")).getText()));

        // Marking the client handled hides the badge, shows the reopen button and stores statut
        // "traite"; reopening shows the badge with 1 again.
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btnTraiter")));
        Programme.attendre(() -> !pastille.isVisible() && ecran.lookup("#btnRouvrir").isVisible());
        assertEquals(List.of("traite"), Programme.stockes("clients-urgents", "statut"));
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btnRouvrir")));
        Programme.attendre(() -> pastille.isVisible() && pastille.getText().equals("1"));

        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btnVoirDiscussion")));
        // The discussion window is found by its message-count label, which must count Karima's
        // single message.
        Parent discussion = Programme.fenetre("lblMessageCount");
        Programme.attendre(() -> ((Label) discussion.lookup("#lblMessageCount")).getText().equals("1 message"));
        assertEquals("Karima", fx(() -> ((Label) discussion.lookup("#lblClientName")).getText()));
    }
}
