/*
 * Drives the Prospection screen end to end through its JavaFX windows and checks what the server
 * data recorded after each action. Every test starts from the clients, service types and states
 * set up by Programme.prestations. The second and third tests store prospections over HTTP with
 * creer before the screen is opened, so the table shows them on first display. Row actions go
 * through icone, which finds a live cell of a client's row and clicks one icon of its two-row
 * grid, addressed by the constants below. Dialogs are answered with Programme.repondre, and the
 * assertions compare the text it returns with the expected message.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Base64;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import com.jfoenix.controls.JFXDatePicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.ModeleClient;
import torlabex.Models.ServiceModele;
import torlabex.Routage.ExternalRoute;

// les prospections (menu Prospection) — l'éditeur (client, services, document, rendez-vous), l'état et son
// historique, la conversion en prestation, les commentaires, l'impression, le filtre, l'export, la suppression
public class ProspectionsTest extends EcranTable<ServiceModele> {

    // icônes d'une ligne (offre PROFESSIONAL) : rangée 0 imprimer, modifier, supprimer, état ; rangée 1 client,
    // convertir, historique, WhatsApp, commentaires
    static final int[] IMPRIMER = {0, 0}, MODIFIER = {0, 1}, SUPPRIMER = {0, 2}, ETAT = {0, 3}, CONVERTIR = {1, 1}, HISTORIQUE = {1, 2}, WHATSAPP = {1, 3}, COMMENTAIRES = {1, 4};

    /**
     * Passes the table id, the client-name column id and the row key. attendreLignes compares that
     * key with client names such as "Amine".
     */
    public ProspectionsTest() {
        super("tabCommandesClient1", "col_client1", p -> p.getClient().getNom());
    }

    // un compte payant, deux clients, deux types de service et deux états de prestation (Programme.prestations)
    @BeforeEach
    void unCompteAvecDesClientsEtDesServices() throws Exception {
        Programme.prestations();
    }

    /**
     * Opens the screen from the Prospection button and waits for its table, because table(),
     * colonne and icone all look the table up through ecran.
     */
    private void ouvrir() throws Exception {
        ecran = Programme.ecran(null, "fx_Button_Prospection");
        attendreTable();
    }

    // une prospection de ce client (rang dans la liste des clients), un Diagnostic, dans cet état : comme l'éditeur l'envoie
    static void creer(int client, String etat) throws Exception {
        // Builds the body the editor would send: the id of the client at that index of the
        // server's client list, and the id of the first state whose designation matches (get(0)
        // throws if none does). It adds one line of the second service type, quantity 1 at 500,
        // with TVA 19. With these numbers a row later shows 595 TTC (500 × 1.19).
        NetworkApi.httpPost(new JSONObject().put("client_id", ServeurStandIn.donnees.liste("clients").get(client).getString("id")).put("tva", "19")
                .put("etat_id", ServeurStandIn.donnees.liste("etats-prestation", e -> e.getString("designation").equals(etat)).get(0).getString("id"))
                .put("types", new JSONArray().put(new JSONObject().put("type_id", ServeurStandIn.donnees.liste("types-services").get(1).getString("id"))
                .put("quantite", "1").put("prix", "500"))), ExternalRoute.getRoutePostProspection());
    }

    // l'icône (rangée, rang) de la ligne de ce client
    void icone(String client, int[] icone) throws Exception {
        // The one-slot array lets the lambda given to Programme.attendre pass the found node back
        // out, since a lambda cannot assign a local variable.
        Node[] trouvee = new Node[1];
        TableView<ServiceModele> tableau = table();
        // A cell counts only if it is visible, holds the icon VBox, and its row's item is the very
        // object at its index in the table's items. Recycled cells that still carry an old item
        // fail that identity check. The icon is stored in the last condition, whose != null test
        // serves only to run the assignment inside anyMatch, so the matching cell is the one
        // recorded.
        Programme.attendre(() -> tableau.lookupAll(".table-cell").stream().map(n -> (TableCell<?, ?>) n)
                .anyMatch(c -> c.isVisible() && c.getGraphic() instanceof VBox && c.getTableRow() != null && c.getTableRow().getItem() != null
                && c.getIndex() >= 0 && c.getIndex() < tableau.getItems().size() && tableau.getItems().get(c.getIndex()) == c.getTableRow().getItem()
                && ((ServiceModele) c.getTableRow().getItem()).getClient().getNom().equals(client)
                && (trouvee[0] = ((HBox) ((VBox) c.getGraphic()).getChildren().get(icone[0])).getChildren().get(icone[1])) != null));
        // Fires a synthetic MOUSE_CLICKED event, primary button, click count 1, directly on the
        // icon node rather than simulating a press and release.
        Programme.lancer(() -> trouvee[0].fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null)));
    }

    /**
     * Clicks the editor's validate button and answers the resulting alert with OK. It returns the
     * alert's text, so callers can assert either the error or the success message.
     */
    private static String valider(Parent editeur) throws Exception {
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btnValider")));
        return Programme.repondre(ButtonType.OK);
    }

    @Test
    void unProspectAvecDocumentEtRendezVousChangeDEtatPuisDevientUnePrestation() throws Exception {
        ouvrir();
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#bnt_add1")));
        Parent editeur = Programme.fenetre("TableurPannier");
        // Validating an empty editor must be refused with the missing-client-or-basket message
        // before anything is chosen.
        assertEquals("Vous devez choisir le client ou renseigner le pannier !", valider(editeur));
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_client")));
        TableView<?> clients = (TableView<?>) Programme.fenetre("TableauClient").lookup("#TableauClient");
        // The client picker lists three clients. Row 1 is Amine, the same index creer uses for
        // Amine in the other tests.
        Programme.attendre(() -> clients.getItems().size() == 3);
        Programme.lancer(() -> ProduitsTest.cliquerLigne(clients, 1));
        Programme.attendre(() -> ((Label) editeur.lookup("#label_client_fx")).getText().equals("Amine"));
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_liste_services")));
        TableView<?> types = (TableView<?>) Programme.fenetre("TabTypeService").lookup("#TabTypeService");
        // Picking row 0 of the two service types brings the total to 1190.00. The converted
        // prestation's TTC is expected to match it at the end.
        Programme.attendre(() -> types.getItems().size() == 2);
        Programme.lancer(() -> ProduitsTest.cliquerLigne(types, 0));
        Programme.attendre(() -> ((Label) editeur.lookup("#montant_total")).getText().equals("1190.00"));

        // The attached document is a real temporary file. The document dialog must echo its name
        // before the designation is filled in and confirmed.
        File devis = Files.createTempDirectory("prospection").resolve("devis.txt").toFile();
        Files.writeString(devis.toPath(), "Devis de vidange");
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_document")));
        Parent document = Programme.fenetre("btn_add_file");
        Programme.choisirPosement(document.lookup("#btn_add_file"), devis);
        Programme.attendre(() -> ((TextField) document.lookup("#fx_file_name")).getText().equals(devis.getName()));
        fx(() -> {
            Programme.saisir(document, "Designation", "Devis envoyé");
            Programme.cliquer(document.lookup("#valider"));
            return null;
        });
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_rendezvous")));
        Parent rendezVous = Programme.fenetre("RendevousTab");
        Programme.lancer(() -> Programme.cliquer(rendezVous.lookup("#btn_add")));
        Parent formulaire = Programme.fenetre("notifier");
        // The appointment is dated two days ahead and saved from the notifier form. The
        // appointment list must then hold exactly one row before it is confirmed back to the
        // editor.
        fx(() -> {
            Programme.saisir(formulaire, "titre", "Visite");
            ((JFXDatePicker) formulaire.lookup("#date_exp")).setValue(LocalDate.now().plusDays(2));
            Programme.cliquer(formulaire.lookup("#valider"));
            return null;
        });
        Programme.attendre(() -> ((TableView<?>) rendezVous.lookup("#RendevousTab")).getItems().size() == 1);
        Programme.lancer(() -> Programme.cliquer(rendezVous.lookup("#valider")));
        // The editor's appointment counter shows the appointment came back before the prospection
        // is saved.
        Programme.attendre(() -> ((Label) editeur.lookup("#nbr_rendezvous")).getText().equals("1"));
        assertEquals("Ajouté avec succès", valider(editeur));
        attendreLignes("Amine");
        // Only one prospection exists at this point, so the first stored one is the one just
        // saved. Its id must own the stored document.
        String id = ServeurStandIn.donnees.liste("prospections").get(0).getString("id");
        assertEquals(List.of(id), Programme.stockes("documents-prestations", "prospection_id"));
        assertEquals(List.of("Visite"), Programme.stockes("rendez-vous-prospections", "designation"));

        // Changing the state to "En cours" must show in the details column and add one history
        // entry. The history window is then closed before converting.
        icone("Amine", ETAT);
        Parent dialogue = Programme.fenetre("Hetat");
        fx(() -> {
            ((ComboBox<String>) dialogue.lookup("#etat")).getSelectionModel().select("En cours");
            Programme.cliquer(dialogue.lookup("#valider"));
            return null;
        });
        Programme.attendre(() -> colonne("col_details1").equals(List.of("En cours")));
        icone("Amine", HISTORIQUE);
        TableView<?> historique = (TableView<?>) Programme.fenetre("HistoriqueTable").lookup("#HistoriqueTable");
        Programme.attendre(() -> historique.getItems().size() == 1);
        Programme.fermer(historique);

        // Conversion first asks for confirmation, then reports the new prestation number. The
        // prospection then leaves the table, so attendreLignes with no names expects it empty.
        icone("Amine", CONVERTIR);
        Programme.repondre(ButtonType.OK);
        assertEquals("Convertie en prestation n° 1", Programme.repondre(ButtonType.OK));
        attendreLignes();
        JSONObject prestation = ServeurStandIn.donnees.liste("prestations").get(0);
        assertEquals("prestation-facture", prestation.getString("type"));
        // The document and the appointment now point at the prestation id, and the server computes
        // its TTC as 1190.
        assertEquals(List.of(prestation.getString("id")), Programme.stockes("documents-prestations", "prestation_id"));
        assertEquals(List.of(prestation.getString("id")), Programme.stockes("rendez-vous", "prestation_id"));
        assertEquals(1190, NetworkApi.httpGet("/api/v1/prestations/" + prestation.getString("id")).getJSONObject("data").getInt("totalTTC"));
    }

    @Test
    void commentairesModificationImpressionFiltreExportEtSuppression() throws Exception {
        // Amine's prospection is "En cours" and Karima's is "Terminée", which later lets the state
        // filter keep Karima alone.
        creer(1, "En cours");
        creer(2, "Terminée");
        ouvrir();
        attendreLignes("Amine", "Karima");

        icone("Karima", COMMENTAIRES);
        Parent commentaires = Programme.fenetre("nbr_cm");
        fx(() -> {
            Programme.saisir(commentaires, "titre", "Relance");
            Programme.saisir(commentaires, "detail", "Rappeler lundi");
            Programme.cliquer(commentaires.lookup("#valider"));
            return null;
        });
        // Each comment is stored as soon as it is validated, not when the window closes.
        Programme.attendre(() -> Programme.stockes("commentaires-prestations", "titre").equals(List.of("Relance")));
        // un commentaire ajouté puis supprimé dans la même fenêtre : le serveur supprime celui-là
        fx(() -> {
            Programme.saisir(commentaires, "titre", "Rappel");
            Programme.cliquer(commentaires.lookup("#valider"));
            return null;
        });
        Programme.attendre(() -> Programme.stockes("commentaires-prestations", "titre").equals(List.of("Relance", "Rappel")));
        // The second entry of the comment list is "Rappel", and its last button is taken as its
        // delete button. Deleting asks for confirmation before reporting success.
        Programme.lancer(() -> Programme.cliquer(((VBox) commentaires.lookup("#ListModele")).getChildren().get(1).lookupAll(".button").stream().reduce((a, b) -> b).get()));
        Programme.repondre(ButtonType.OK);
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        assertEquals(List.of("Relance"), Programme.stockes("commentaires-prestations", "titre"));
        Programme.fermer(commentaires);
        // After the window closes, the comment-count column reads 0 for Amine and 1 for Karima,
        // without the deleted comment.
        Programme.attendre(() -> colonne("col_NbrCommentaire1").equals(List.of("0", "1")));
        icone("Karima", MODIFIER);
        Parent editeur = Programme.fenetre("TableurPannier");
        // Both the comment table and the basket must be loaded before the discount is typed, so
        // the edit starts from the stored prospection.
        Programme.attendre(() -> ((TableView<?>) editeur.lookup("#TabCommentaires")).getItems().size() == 1
                && ((TableView<?>) editeur.lookup("#TableurPannier")).getItems().size() == 1);
        Programme.taper(editeur, "remise_textField", "10");
        assertEquals("Modifié avec succès", valider(editeur));
        // Amine keeps 595 (500 × 1.19), while Karima's discount of 10 gives 535.5, that is 595 ×
        // 0.9. The printed receipt must carry the same figure.
        Programme.attendre(() -> colonne("col_ttc1").equals(List.of("595", "535.5")));

        icone("Karima", IMPRIMER);
        assertTrue(Programme.imprimer("Bon").contains("Total TTC : 535.5 DA"));

        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#filtrer")));
        Parent filtre = Programme.fenetre("btn_filtrer");
        // The filter's state combo is polled until its three entries are loaded, and only then is
        // "Terminée" selected.
        Programme.attendre(() -> ((ComboBox<?>) filtre.lookup("#TypeEtat1")).getItems().size() == 3);
        fx(() -> {
            ((ComboBox<String>) filtre.lookup("#TypeEtat1")).getSelectionModel().select("Terminée");
            Programme.cliquer(filtre.lookup("#btn_filtrer"));
            return null;
        });
        attendreLignes("Karima");
        // Only the first three cells of export row 1 are compared, and they must hold Karima's
        // prospection.
        assertEquals(List.of("2", "Karima", "0555"), Programme.exporter(ecran.lookup("#exporter1")).get(1).subList(0, 3));

        // Deletion asks the shown question, reports success and leaves one prospection on the
        // server.
        icone("Karima", SUPPRIMER);
        assertEquals("Voulez-vous vraiment supprimer la prospection ?", Programme.repondre(ButtonType.OK));
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        Programme.attendre(() -> ServeurStandIn.donnees.liste("prospections").size() == 1);
    }

    @Test
    void laDiscussionWhatsAppDUnProspectJoueSaNoteVocaleEtEnvoieTexteEtFichier() throws Exception {
        creer(1, "En cours");
        // le numéro complet d'Amine, comme le formulaire des clients l'envoie à sa modification
        NetworkApi.httpPost(ModeleClient.toJson(new ModeleClient("Amine", "0550000002", "", "", "", "Alger", "", "", "")),
                ExternalRoute.getRouteUpdateClients(ServeurStandIn.donnees.liste("clients").get(1).getString("id")));
        // An inbound Ogg/Opus voice note, flagged as voice, from Amine's full international number
        // is stored before the screen opens. The discussion therefore counts one message when it
        // is first shown.
        WhatsappTest.recevoir("213550000002", "Amine", new JSONObject().put("type", "audio").put("audio", new JSONObject()
                .put("mime_type", "audio/ogg; codecs=opus").put("voice", true).put("data", Base64.getEncoder().encodeToString(WhatsappTest.noteVocale()))));
        ouvrir();
        attendreLignes("Amine");
        icone("Amine", WHATSAPP);
        Parent discussion = Programme.fenetre("lblMessageCount");
        Programme.attendre(() -> ((Label) discussion.lookup("#lblMessageCount")).getText().equals("1 message"));
        // The first button inside the message list is the voice note's play button.
        Button lire = fx(() -> (Button) discussion.lookup("#vboxMessages").lookupAll(".button").iterator().next());
        // téléchargée, convertie d'Ogg/Opus en WAV, lue jusqu'au bout (deux secondes)
        Programme.lancer(lire::fire);
        // The button label reads "Pause" while the note plays and returns to "Lire" when playback
        // ends.
        Programme.attendre(() -> lire.getText().equals("Pause"));
        Programme.attendre(() -> lire.getText().equals("Lire"));
        // sa durée (« 00:02 », ou « 00:00 / 00:02 » quand le retour au début est signalé après la fin)
        assertTrue(fx(() -> ((Label) ((VBox) ((HBox) lire.getParent()).getChildren().get(1)).getChildren().get(1)).getText()).endsWith("00:02"));

        // Sending text raises the counter to two messages, and attaching a file with
        // choisirPosement raises it to three.
        fx(() -> {
            Programme.saisir(discussion, "txtMessage", "Je passe demain");
            Programme.cliquer(discussion.lookup("#btnSend"));
            return null;
        });
        Programme.attendre(() -> ((Label) discussion.lookup("#lblMessageCount")).getText().equals("2 messages"));
        File offre = Files.createTempDirectory("whatsapp").resolve("offre.txt").toFile();
        Files.writeString(offre.toPath(), "Offre de vidange");
        Programme.choisirPosement(discussion.lookup("#btnAttach"), offre);
        Programme.attendre(() -> ((Label) discussion.lookup("#lblMessageCount")).getText().equals("3 messages"));
        // Index 2 is the third stored message, the attachment. It must be outbound, of type
        // document and under the file's name, and its media route must return the written content.
        JSONObject fichier = ServeurStandIn.donnees.liste("whatsapp-messages").get(2);
        assertEquals(List.of("outbound", "document", offre.getName()), List.of(fichier.getString("direction"), fichier.getString("type"), fichier.getString("file_name")));
        assertEquals("Offre de vidange", new String(NetworkApi.httpGetBytes(ExternalRoute.getRouteWhatsappMedia(fichier.getString("file_path")))));
    }
}
