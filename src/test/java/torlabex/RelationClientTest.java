/*
 * Drives the customer relations screens through fx:id lookups and checks both the visible table
 * columns and the records in ServeurStandIn.donnees. It reuses EcranTable's table helpers, keying
 * each row by its client's name whether the row is a review or a complaint. The mutable tableau
 * field decides which TableView table() searches, so a test that switches tabs must change it
 * before reading any column. Each test starts from Programme.prestations(), after which the client
 * pickers are expected to hold three clients. Reviews are added through a form that stays open
 * after validation, a complaint goes from pending to processed, and the chat assistant is checked
 * across two messages of one conversation.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Models.ModeleAvisClient;
import torlabex.Models.Reclamations;

// les avis des clients, les réclamations (en attente, en cours, traitées) et l'assistant de la
// fenêtre principale
public class RelationClientTest extends EcranTable<Object> {

    // le tableau de l'onglet affiché (les réclamations traitées : tableView1)
    private String tableau = "tableView";

    public RelationClientTest() {
        // The key function tests the row's class: a ModeleAvisClient yields its client's name, and
        // any other row is cast to Reclamations, so a row of a third type would throw
        // ClassCastException.
        super("col_client", ligne -> ligne instanceof ModeleAvisClient avis ? avis.getClient().getNom() : ((Reclamations) ligne).getClient().getNom());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected TableView<Object> table() {
        // The lookup runs on every call, so once tableau is set to "tableView1", every later
        // helper call that goes through table() reads the processed-complaints tab instead.
        return (TableView<Object>) ecran.lookup("#" + tableau);
    }

    @BeforeEach
    void unCompteAvecDesClients() throws Exception {
        // Every test needs this setup first; the three-row wait in choisirClient relies on the
        // clients it leaves behind.
        Programme.prestations();
    }

    // le client de ce rang dans un choix de clients (0 : le client de passage)
    private static void choisirClient(Parent fenetre, int rang) throws Exception {
        TableView<?> clients = (TableView<?>) fenetre.lookup("#TableauClient");
        // Waiting for exactly three rows makes sure the list has finished loading before a row is
        // clicked by index; in these tests rank 1 turns out to be Amine and rank 2 Karima.
        Programme.attendre(() -> clients.getItems().size() == 3);
        Programme.lancer(() -> ProduitsTest.cliquerLigne(clients, rang));
    }

    // le formulaire d'avis : la note donnée, puis validé (il reste ouvert pour un autre avis)
    private static void noter(Parent formulaire, int note) throws Exception {
        // The note is set and the button clicked in a single fx call, so the click always sees the
        // new slider value; the lambda returns null only because fx expects a value.
        fx(() -> {
            ((Slider) formulaire.lookup("#noteSlider")).setValue(note);
            Programme.cliquer(formulaire.lookup("#add_btn"));
            return null;
        });
    }

    // dans le formulaire d'avis : Amine choisi, « Accueil » noté 5 et enregistré, le formulaire fermé, la liste le montre
    private void avisDAmine(Parent formulaire) throws Exception {
        choisirClient(formulaire, 1);
        Programme.attendre(() -> ((TextField) formulaire.lookup("#client")).getText().equals("Amine"));
        Programme.taper(formulaire, "designation", "Accueil");
        Programme.taper(formulaire, "commentaire", "Très bon accueil");
        noter(formulaire, 5);
        // The save is confirmed from the stored designations, not from the table, and only then is
        // the form closed and the list checked.
        Programme.attendre(() -> Programme.stockes("avis-clients", "designation").equals(List.of("Accueil")));
        Programme.fermer(formulaire);
        attendreLignes("Amine");
    }

    // l'avis d'Amine ouvert par son crayon et noté 2 : la fenêtre, restée ouverte
    private Parent modifierLAvisDAmine() throws Exception {
        // Icon 0 of the row is the edit pencil; the same form as for adding opens, found by its
        // slider.
        cliquerIcone("Amine", 0);
        Parent modification = Programme.fenetre("noteSlider");
        noter(modification, 2);
        // The window is returned still open, so a caller can close it or enter another review in
        // it.
        Programme.attendre(() -> ServeurStandIn.donnees.liste("avis-clients").get(0).getInt("note") == 2);
        return modification;
    }

    @Test
    void ajouterModifierFiltrerExporterEtSupprimerUnAvis() throws Exception {
        ecran = Programme.ecran(null, "avis_clients");
        attendreTable();
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#bnt_add")));
        Parent formulaire = Programme.fenetre("noteSlider");
        // Validating the empty form must give the required-fields alert, which is dismissed with
        // OK.
        Programme.lancer(() -> Programme.cliquer(formulaire.lookup("#add_btn")));
        assertEquals("Tous les champs sont obligatoires.", Programme.repondre(ButtonType.OK));
        // le choix de client filtré par opération : les clients qui ont une prospection
        ProspectionsTest.creer(2, "En cours");
        // Choosing the "prospection" operation narrows the client table to one row; "Tous" is
        // restored afterwards because avisDAmine waits for all three clients again.
        fx(() -> {
            ((ComboBox<String>) formulaire.lookup("#operation")).setValue("prospection");
            return null;
        });
        Programme.attendre(() -> ((TableView<?>) formulaire.lookup("#TableauClient")).getItems().size() == 1);
        fx(() -> {
            ((ComboBox<String>) formulaire.lookup("#operation")).setValue("Tous");
            return null;
        });
        avisDAmine(formulaire);
        // A note of 5 shows as "satisfait", and the count column shows a single review for Amine.
        assertEquals(List.of("satisfait"), fx(() -> colonne("col_satisfaction")));
        assertEquals(List.of("1"), fx(() -> colonne("col_nbr_avis")));

        Parent modification = modifierLAvisDAmine();
        Programme.fermer(modification);
        // After the note drops from 5 to 2, the same row reads "insatisfait".
        Programme.attendre(() -> colonne("col_satisfaction").equals(List.of("insatisfait")));
        // Filtering on "satisfait" empties the list, and "insatisfait" brings Amine's row back,
        // which shows the filter follows the updated note.
        fx(() -> {
            ((ComboBox<String>) ecran.lookup("#satisfaction")).setValue("satisfait");
            return null;
        });
        attendreLignes();
        fx(() -> {
            ((ComboBox<String>) ecran.lookup("#satisfaction")).setValue("insatisfait");
            return null;
        });
        attendreLignes("Amine");
        // Row 1 of the export is Amine's review, whose first five cells are client, designation,
        // comment, note and satisfaction.
        assertEquals(List.of("Amine", "Accueil", "Très bon accueil", "2", "insatisfait"), Programme.exporter(ecran.lookup("#exporter")).get(1).subList(0, 5));

        // Icon 1 deletes; the first OK answers the confirmation and the second dismisses the
        // success message, whose text is checked.
        cliquerIcone("Amine", 1);
        Programme.repondre(ButtonType.OK);
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreLignes();
        assertTrue(ServeurStandIn.donnees.liste("avis-clients").isEmpty());
    }

    @Test
    void lAvisSuivantUneModificationEstUnNouvelAvis() throws Exception {
        ecran = Programme.ecran(null, "avis_clients");
        attendreTable();
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#bnt_add")));
        Parent formulaire = Programme.fenetre("noteSlider");
        avisDAmine(formulaire);

        // la fenêtre de la modification reste ouverte : l'avis saisi ensuite s'ajoute, celui modifié reste
        Parent modification = modifierLAvisDAmine();
        // The edit window is still open from modifierLAvisDAmine; choosing rank 2 starts a new
        // review in it rather than editing Amine's.
        choisirClient(modification, 2);
        Programme.attendre(() -> !((TextField) modification.lookup("#client")).getText().isEmpty());
        Programme.taper(modification, "designation", "Livraison");
        Programme.taper(modification, "commentaire", "En retard");
        noter(modification, 4);
        // Two stored designations show that the second validation appended a record, and the next
        // check shows the first record kept its note of 2.
        Programme.attendre(() -> Programme.stockes("avis-clients", "designation").equals(List.of("Accueil", "Livraison")));
        assertEquals(2, ServeurStandIn.donnees.liste("avis-clients").get(0).getInt("note"));
        Programme.fermer(modification);
    }

    @Test
    void uneReclamationEnAttentePasseATraiteePuisEstSupprimee() throws Exception {
        ecran = Programme.ecran(null, "fx_Button_Reclamations");
        attendreTable();
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#bnt_add")));
        Parent formulaire = Programme.fenetre("rapport");
        // An empty complaint form is refused first; after only a title is typed, the missing
        // client is what is reported.
        Programme.lancer(() -> Programme.cliquer(formulaire.lookup("#btn_add")));
        assertEquals("Vous devez remplir tous les champs", Programme.repondre(ButtonType.OK));
        Programme.taper(formulaire, "titre", "Retard");
        Programme.lancer(() -> Programme.cliquer(formulaire.lookup("#btn_add")));
        assertEquals("Client est obligatoire", Programme.repondre(ButtonType.OK));
        // The client is picked in a separate window opened by btn_addclient; rank 2 fills the
        // form's client label with Karima.
        Programme.lancer(() -> Programme.cliquer(formulaire.lookup("#btn_addclient")));
        choisirClient(Programme.fenetre("TableauClient"), 2);
        Programme.attendre(() -> ((Label) formulaire.lookup("#label_client_fx")).getText().equals("Karima"));
        fx(() -> {
            Programme.saisir(formulaire, "rapport", "Livraison en retard de trois jours");
            Programme.cliquer(formulaire.lookup("#btn_add"));
            return null;
        });
        attendreLignes("Karima");
        // A new complaint starts in the pending state and so appears in the default tab.
        assertEquals(List.of("En attente de traitement"), fx(() -> colonne("col_etat")));

        cliquerIcone("Karima", 0);
        Parent modification = Programme.fenetre("rapport");
        // Setting the state to "Traitée" and saving removes the row from the pending list, and the
        // single stored complaint then has traite equal to 2.
        fx(() -> {
            ((ComboBox<String>) modification.lookup("#etat")).setValue("Traitée");
            Programme.cliquer(modification.lookup("#btn_add"));
            return null;
        });
        attendreLignes();
        assertEquals(List.of(2), ServeurStandIn.donnees.liste("reclamations").stream().map(r -> r.getInt("traite")).toList());
        // tableau is switched before tab index 2 is selected, so the following reads use
        // tableView1 and its suffixed column ids.
        tableau = "tableView1";
        fx(() -> {
            ((TabPane) ecran.lookup(".tab-pane")).getSelectionModel().select(2);
            return null;
        });
        Programme.attendre(() -> colonne("col_client1").equals(List.of("Karima")));
        assertEquals(List.of("Traitée"), fx(() -> colonne("col_etat1")));
        cliquerIcone("Karima", 1);
        // Two dialogs follow the delete icon: the confirmation and then the result message, which
        // is not checked here.
        Programme.repondre(ButtonType.OK);
        Programme.repondre(ButtonType.OK);
        // Both the stored complaints and the processed table must become empty before the test
        // ends.
        Programme.attendre(() -> ServeurStandIn.donnees.liste("reclamations").isEmpty() && colonne("col_client1").isEmpty());
    }

    @Test
    void lAssistantRepondAuxMessagesDUneMemeConversation() throws Exception {
        Parent fenetre = Programme.fenetrePrincipale();
        Programme.lancer(() -> Programme.cliquer(fenetre.lookup("#btn_chatIA")));
        // The messages box is looked up only once it exists and the floating panel is visible.
        Programme.attendre(() -> fenetre.lookup("#vboxMessages") != null && fenetre.lookup("#chatFloatingPanel").isVisible());
        VBox messages = (VBox) fenetre.lookup("#vboxMessages");
        fx(() -> {
            Programme.saisir(fenetre, "txtMessage", "Quels produits sont en rupture ?");
            Programme.cliquer(fenetre.lookup("#btnEnvoyer"));
            return null;
        });
        // Two children are expected, the sent message and the reply; the reply's text is the first
        // Label of the HBox at index 1.
        Programme.attendre(() -> messages.getChildren().size() == 2);
        assertEquals("Assistant (serveur de remplacement) : vous avez écrit « Quels produits sont en rupture ? ».",
                fx(() -> ((Label) ((HBox) messages.getChildren().get(1)).getChildren().get(0)).getText()));

        // A temporary file is attached, and the pieces label then shows its file name.
        File note = Files.createTempDirectory("chat").resolve("inventaire.txt").toFile();
        Files.writeString(note.toPath(), "stock");
        Programme.choisirPosement(fenetre.lookup("#btnJoindre"), note);
        Programme.attendre(() -> ((Label) fenetre.lookup("#lblPieces")).getText().equals(note.getName()));
        fx(() -> {
            Programme.saisir(fenetre, "txtMessage", "Et celui-ci ?");
            Programme.cliquer(fenetre.lookup("#btnEnvoyer"));
            return null;
        });
        Programme.attendre(() -> messages.getChildren().size() == 4);
        // The second reply ends with the attached file's name, and the first stored conversation
        // holds four messages, so both exchanges were kept in one conversation.
        assertTrue(fx(() -> ((Label) ((HBox) messages.getChildren().get(3)).getChildren().get(0)).getText()).endsWith("avec " + note.getName() + "."));
        assertEquals(4, ServeurStandIn.donnees.liste("conversations-chat-ia").get(0).getJSONArray("messages").length());
    }
}
