package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.time.LocalDate;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.ReservationModel;
import torlabex.Routage.ExternalRoute;

// RES-1, RES-2 : les réservations (menu Réservations) — le calendrier (réserver, modifier, annuler), l'éditeur, la liste
// facturée et non facturée et ses versements
public class ReservationsTest extends EcranTable<ReservationModel> {

    private String tableau = "tabReservation1";

    public ReservationsTest() {
        super("col_client1", r -> r.getClient().getNom());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected TableView<ReservationModel> table() {
        return (TableView<ReservationModel>) ecran.lookup("#" + tableau);
    }

    @BeforeEach
    void desClientsEtDesServices() throws Exception {
        Programme.prestations();
    }

    // l'éditeur ouvert (réservation ou abonnement) : ce client et ce service (ses cartes) choisis
    static Parent editeur(String client, String service) throws Exception {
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
        Parent versement = Programme.fenetre("Vmontant");
        Programme.taper(versement, "montant_verser_fx", montant);
        Programme.lancer(() -> Programme.cliquer(versement.lookup("#btn_add")));
        return Programme.rapport();
    }

    // les réservations d'aujourd'hui dans le calendrier
    private static List<String> dujour(Parent calendrier) {
        return calendrier.lookupAll(".appointment-label").stream().map(r -> ((Label) ((HBox) r).getChildren().get(0)).getText()).toList();
    }

    // le bouton « + » du jour, ou celui (Mod, Sup) de la réservation de ce nom
    private static void cliquer(Parent calendrier, String reservation, String bouton) throws Exception {
        Node[] trouve = new Node[1];
        Programme.attendre(() -> (trouve[0] = reservation == null ? ((javafx.scene.layout.Pane) calendrier.lookup(".day-cell-today").getParent()).getChildren().get(1)
                : calendrier.lookupAll(".appointment-label").stream().filter(r -> ((Label) ((HBox) r).getChildren().get(0)).getText().equals(reservation))
                        .map(r -> ((HBox) r).getChildren().get(bouton.equals("Mod") ? 2 : 3)).findFirst().orElse(null)) != null);
        Programme.lancer(() -> Programme.cliquer(trouve[0]));
    }

    @Test
    void reserverModifierEtAnnulerDepuisLeCalendrier() throws Exception {
        Parent calendrier = Programme.ecran("fx_btn_Reservation", "fx_Button_Reserver");
        for (String salle : new String[]{"Salle A", "Salle B"}) {
            cliquer(calendrier, null, "+");
            Parent editeur = editeur("Amine", "Vidange");
            Programme.taper(editeur, "designation", salle);
            assertEquals("1190.00", fx(() -> ((Label) editeur.lookup("#montant_total")).getText()));
            assertEquals("Ajouté avec succès", valider(editeur));
        }
        Programme.attendre(() -> dujour(calendrier).equals(List.of("Salle A", "Salle B")));
        assertEquals(List.of(LocalDate.now().toString(), LocalDate.now().toString()), Programme.stockes("reservations", "date_reservation"));

        cliquer(calendrier, "Salle A", "Mod");
        Parent modification = Programme.fenetre("TableurPannier");
        assertEquals("Amine", fx(() -> ((Label) modification.lookup("#label_client_fx")).getText()));
        Programme.taper(modification, "designation", "Salle C");
        assertEquals("Modifié avec succès", valider(modification));
        Programme.attendre(() -> dujour(calendrier).equals(List.of("Salle C", "Salle B")));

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
        Programme.attendre(() -> colonne("col_restant1").equals(List.of("700")) && colonne("col_Tverse1").equals(List.of("300")));

        fx(() -> {
            ((TabPane) ecran.lookup("#JFXTabPanePrestation")).getSelectionModel().select(1);
            return null;
        });
        tableau = "tabReservation";
        Programme.attendre(() -> colonne("col_client").equals(List.of("Amine")) && colonne("col_TTC").equals(List.of("1190")));
    }
}
