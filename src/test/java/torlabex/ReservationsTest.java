/*
 * Exercises reservations through two screens: the calendar and the list with its billed and
 * unbilled tabs. In the calendar, the day cells carry a "+" button and each reservation has a
 * label row with edit and delete buttons. The static helpers editeur, valider, verser, document
 * and renommerLePremierDocument fill and confirm the shared editor and dialogs. The tableau field
 * names the table returned by table(), so a tab switch on the list must be matched by changing
 * tableau before colonne or attendreLignes read rows. Stock.quantite is read back to check that
 * reserved articles leave the default depot and return to it.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

import com.jfoenix.controls.JFXDatePicker;

import io.github.palexdev.materialfx.controls.MFXDatePicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import standin.Stock;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ReservationModel;
import torlabex.Routage.ExternalRoute;

// les réservations (menu Réservations) — le calendrier (réserver, modifier, annuler), l'éditeur, la liste
// facturée et non facturée et ses versements
public class ReservationsTest extends EcranTable<ReservationModel> {

    /**
     * Starts on the first tab's table, which lists the unbilled reservation. The list test
     * switches it to "tabReservation" when it selects the second tab.
     */
    private String tableau = "tabReservation1";

    /**
     * Only the column id and the row key are passed, because the table id varies and table() below
     * supplies it.
     */
    public ReservationsTest() {
        super("col_client1", r -> r.getClient().getNom());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected TableView<ReservationModel> table() {
        // The table is looked up on every call, so a change to tableau takes effect at the next
        // read.
        return (TableView<ReservationModel>) ecran.lookup("#" + tableau);
    }

    @BeforeEach
    void desClientsEtDesServices() throws Exception {
        Programme.prestations();
    }

    // l'éditeur ouvert (réservation ou abonnement) : ce client et ce service (ses cartes) choisis
    static Parent editeur(String client, String service) throws Exception {
        // Chooses the client first, then opens the service cards and polls until the named card
        // appears before clicking it. The basket must then hold exactly one line.
        Parent editeur = Programme.fenetre("TableurPannier");
        PrestationsTest.choisirClient(editeur, client);
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_services")));
        Parent cartes = Programme.fenetre("CategorieList");
        Node[] carte = new Node[1];
        Programme.attendre(() -> (carte[0] = PrestationsTest.carte(cartes.lookup("#CategorieList"), service)) != null);
        Programme.lancer(() -> Programme.clic(carte[0]));
        Programme.attendre(() -> ((TableView<?>) editeur.lookup("#TableurPannier")).getItems().size() == 1);
        return editeur;
    }

    static String valider(Parent editeur) throws Exception {
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btnValider")));
        return Programme.repondre(ButtonType.OK);
    }

    // le dialogue de versement ouvert : ce montant versé ; rend les textes du reçu imprimé
    static List<String> verser(String montant) throws Exception {
        // Types the amount into the payment dialog and confirms it. The returned lines come from
        // the printed receipt, for example "Montant versé : 300 DA" for 300.
        Parent versement = Programme.fenetre("Vmontant");
        Programme.taper(versement, "montant_verser_fx", montant);
        Programme.lancer(() -> Programme.cliquer(versement.lookup("#btn_add")));
        return Programme.rapport();
    }

    // les réservations d'aujourd'hui dans le calendrier
    private static List<String> dujour(Parent calendrier) {
        // Each appointment label is an HBox whose first child holds the reservation's name. The
        // list keeps the calendar's order.
        return calendrier.lookupAll(".appointment-label").stream().map(r -> ((Label) ((HBox) r).getChildren().get(0)).getText()).toList();
    }

    // le bouton « + » du jour, ou celui (Mod, Sup) de la réservation de ce nom
    private static void cliquer(Parent calendrier, String reservation, String bouton) throws Exception {
        Node[] trouve = new Node[1];
        // With no reservation name, the target is the second child of the parent of today's cell.
        // Otherwise the matching label's child 2 is taken for "Mod" and child 3 for any other
        // bouton value. The lookup is retried until the node exists.
        Programme.attendre(() -> (trouve[0] = reservation == null ? ((javafx.scene.layout.Pane) calendrier.lookup(".day-cell-today").getParent()).getChildren().get(1)
                : calendrier.lookupAll(".appointment-label").stream().filter(r -> ((Label) ((HBox) r).getChildren().get(0)).getText().equals(reservation))
                        .map(r -> ((HBox) r).getChildren().get(bouton.equals("Mod") ? 2 : 3)).findFirst().orElse(null)) != null);
        Programme.lancer(() -> Programme.cliquer(trouve[0]));
    }

    @Test
    void reserverModifierEtAnnulerDepuisLeCalendrier() throws Exception {
        // Two reservations are added from today's "+" with the same client and service, and each
        // shows 1190.00 before saving.
        Parent calendrier = Programme.ecran("fx_btn_Reservation", "fx_Button_Reserver");
        for (String salle : new String[]{"Salle A", "Salle B"}) {
            cliquer(calendrier, null, "+");
            Parent editeur = editeur("Amine", "Vidange");
            Programme.taper(editeur, "designation", salle);
            assertEquals("1190.00", fx(() -> ((Label) editeur.lookup("#montant_total")).getText()));
            assertEquals("Ajouté avec succès", valider(editeur));
        }
        Programme.attendre(() -> dujour(calendrier).equals(List.of("Salle A", "Salle B")));
        // Both are stored with today's date in ISO form, as LocalDate.toString gives it.
        assertEquals(List.of(LocalDate.now().toString(), LocalDate.now().toString()), Programme.stockes("reservations", "date_reservation"));

        // Editing keeps the client and only renames, so the calendar shows "Salle C" in place of
        // "Salle A", still ahead of "Salle B".
        cliquer(calendrier, "Salle A", "Mod");
        Parent modification = Programme.fenetre("TableurPannier");
        assertEquals("Amine", fx(() -> ((Label) modification.lookup("#label_client_fx")).getText()));
        Programme.taper(modification, "designation", "Salle C");
        assertEquals("Modifié avec succès", valider(modification));
        Programme.attendre(() -> dujour(calendrier).equals(List.of("Salle C", "Salle B")));

        // Deletion goes through a confirmation and a success message, after which the server keeps
        // only "Salle C".
        cliquer(calendrier, "Salle B", "Sup");
        assertEquals("Voulez-vous vraiment supprimer cette réservation  ?", Programme.repondre(ButtonType.OK));
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        Programme.attendre(() -> dujour(calendrier).equals(List.of("Salle C")));
        assertEquals(List.of("Salle C"), Programme.stockes("reservations", "designation"));
    }

    @Test
    void lesReservationsFactureesOuNonEtUnVersement() throws Exception {
        // une réservation non facturée pour Karima, une facturée pour Amine, envoyées comme l'éditeur les envoie
        String aujourdhui = LocalDate.now().toString();
        // Both are posted straight to the server: Karima's unbilled reservation at TVA 0 and
        // Amine's billed one at TVA 19, both dated today.
        NetworkApi.httpPost(Programme.prestation(2, 0).put("type", "reservation-non-facture").put("designation", "Salle A")
                .put("date_reservation", aujourdhui).put("tva", "0"), ExternalRoute.getRoutePostReservation());
        NetworkApi.httpPost(Programme.prestation(1, 0).put("type", "reservation-facture").put("designation", "Salle B")
                .put("date_reservation", aujourdhui).put("tva", "19"), ExternalRoute.getRoutePostReservation());
        ecran = Programme.ecran("fx_btn_Reservation", "fx_Button_listeReservation");
        attendreTable();
        attendreLignes("Karima");
        // icônes d'une ligne : imprimer, modifier, versement, supprimer
        cliquerIcone("Karima", 2);
        assertTrue(verser("300").contains("Montant versé : 300 DA"));
        // A payment of 300 leaves 700, so this reservation's total is 1000 at TVA 0.
        Programme.attendre(() -> colonne("col_restant1").equals(List.of("700")) && colonne("col_Tverse1").equals(List.of("300")));
        // une période sans réservation
        fx(() -> {
            ((MFXDatePicker) ecran.lookup("#date_debut")).setValue(LocalDate.now().plusDays(1));
            ((MFXDatePicker) ecran.lookup("#date_fin")).setValue(LocalDate.now().plusDays(9));
            return null;
        });
        // A period from tomorrow to nine days ahead holds no reservation, so the table empties.
        attendreLignes();

        fx(() -> {
            ((TabPane) ecran.lookup("#JFXTabPanePrestation")).getSelectionModel().select(1);
            return null;
        });
        // The second tab shows a different table. Pointing tableau at it makes colonne read that
        // tab, where Amine's billed reservation shows 1190 TTC.
        tableau = "tabReservation";
        Programme.attendre(() -> colonne("col_client").equals(List.of("Amine")) && colonne("col_TTC").equals(List.of("1190")));
    }

    // un document (ce fichier, sous ce nom) ajouté dans l'éditeur
    static void document(Parent editeur, String nom) throws Exception {
        // The file has a .pdf extension and a PDF header line. Its generated temporary name is
        // what the dialog must echo in fx_file_name.
        File fichier = File.createTempFile(nom, ".pdf");
        Files.writeString(fichier.toPath(), "%PDF-1.4 " + nom);
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_document")));
        Parent document = Programme.fenetre("btn_add_file");
        Programme.choisir(document.lookup("#btn_add_file"), fichier);
        Programme.attendre(() -> ((TextField) document.lookup("#fx_file_name")).getText().equals(fichier.getName()));
        fx(() -> {
            Programme.saisir(document, "Designation", nom);
            Programme.lancer(() -> Programme.cliquer(document.lookup("#valider")));
            return null;
        });
    }

    // le premier document de l'éditeur, pas encore envoyé, renommé : il part avec sa modification
    static void renommerLePremierDocument(Parent editeur, String nom) throws Exception {
        // Selects row 0 of the editor's document table before opening the edit dialog, which works
        // on the selected document.
        fx(() -> {
            ((TableView<?>) editeur.lookup("#TabDocuments")).getSelectionModel().select(0);
            return null;
        });
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_modifier_document")));
        Parent document = Programme.fenetre("btn_add_file");
        fx(() -> {
            Programme.saisir(document, "Designation", nom);
            Programme.lancer(() -> Programme.cliquer(document.lookup("#valider")));
            return null;
        });
    }

    @Test
    void lesDocumentsDUneReservation() throws Exception {
        Parent calendrier = Programme.ecran("fx_btn_Reservation", "fx_Button_Reserver");
        cliquer(calendrier, null, "+");
        Parent editeur = editeur("Amine", "Vidange");
        // Before the reservation is saved, the document is held in the editor. After saving, the
        // stored file path lies under /api/v1/images/ and the designation sent is the renamed one.
        document(editeur, "Contrat");
        Programme.attendre(() -> ((TableView<?>) editeur.lookup("#TabDocuments")).getItems().size() == 1);
        renommerLePremierDocument(editeur, "Contrat signé");
        assertEquals("Ajouté avec succès", valider(editeur));
        assertTrue(Programme.stockes("documents-reservations", "fichier").get(0).contains("/api/v1/images/"));

        // à la réservation gardée, un document part tout de suite, et pas une seconde fois avec elle
        cliquer(calendrier, "", "Mod");
        Parent modification = Programme.fenetre("TableurPannier");
        assertEquals(1, fx(() -> ((TableView<?>) modification.lookup("#TabDocuments")).getItems().size()));
        // On a saved reservation, adding a document raises its own success alert at once. The
        // later save must not send it again, so exactly two documents remain.
        document(modification, "Plan");
        assertEquals("Ajouté avec succès", Programme.repondre(ButtonType.OK));
        assertEquals("Modifié avec succès", valider(modification));
        assertEquals(List.of("Contrat signé", "Plan"), Programme.stockes("documents-reservations", "designation"));
    }

    @Test
    void unArticleReserveSortDuDepotEtYRentreALAnnulation() throws Exception {
        ProduitsTest.creer("Chaise", "CH-1", "800", "900", "2");
        // The chair's id and the default depot's id are used both for the purchase below and for
        // Stock.quantite.
        String chaise = ServeurStandIn.donnees.liste("exemplaires").get(0).getString("id"), depot = FXMLLoginController.user.getDefaultDepot().getId();
        // trois chaises achetées, comme l'éditeur d'achats les envoie
        NetworkApi.httpPost(new JSONObject().put("fournisseur_id", FXMLLoginController.user.getFournisseur().getId()).put("tva", 0)
                .put("exemplaires", new JSONArray().put(new JSONObject().put("exemplaire_id", chaise).put("depot_id", depot)
                .put("quantite", 3).put("prix_achat", 600))), ExternalRoute.getRoutePostAchat());
        Parent calendrier = Programme.ecran("fx_btn_Reservation", "fx_Button_Reserver");
        cliquer(calendrier, null, "+");
        Parent editeur = editeur("Karima", "Vidange");
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_articles")));
        TableView<?> articles = (TableView<?>) Programme.fenetre("TableauStockExemplaires").lookup("#TableauStockExemplaires");
        Programme.attendre(() -> articles.getItems().size() == 1);
        // The single article row is clicked twice. After saving, the depot's count is expected to
        // drop from the 3 bought to 1.
        fx(() -> {
            ProduitsTest.cliquerLigne(articles, 0);
            ProduitsTest.cliquerLigne(articles, 0);
            return null;
        });
        Programme.fermer(articles);
        Programme.taper(editeur, "designation", "Chaises");
        // Clearing the date makes validation fail with the mandatory-date message. The editor
        // stays open, so setting today's date and validating again saves the reservation.
        fx(() -> {
            ((JFXDatePicker) editeur.lookup("#date_reservation")).setValue(null);
            return null;
        });
        assertEquals("La date est obligatoire", valider(editeur));
        fx(() -> {
            ((JFXDatePicker) editeur.lookup("#date_reservation")).setValue(LocalDate.now());
            return null;
        });
        assertEquals("Ajouté avec succès", valider(editeur));
        assertEquals(1, Stock.quantite(chaise, depot, null));

        // Deleting the reservation returns the chairs, bringing the depot back to 3.
        cliquer(calendrier, "Chaises", "Sup");
        Programme.repondre(ButtonType.OK);
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        assertEquals(3, Stock.quantite(chaise, depot, null));
    }
}
