package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.time.LocalDate;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;

import com.jfoenix.controls.JFXDatePicker;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.AbonnementModele;
import torlabex.Routage.ExternalRoute;

// les abonnements vendus aux clients (menu Abonnements) — la liste facturée et non facturée, l'éditeur,
// les versements, l'export Excel, la suppression ; les abonnements expirés
public class AbonnementsTest extends EcranTable<AbonnementModele> {

    /**
     * Every date below is derived from this single value, read once when the class is loaded.
     */
    private static final LocalDate AUJOURDHUI = LocalDate.now();

    // le tableau des abonnements non facturés, ou celui des expirés (tabReservation)
    private String tableau = "tabReservation1";

    public AbonnementsTest() {
        // Hands the base class the client column id of the non-invoiced table and a function
        // reading the client name from a row model.
        super("col_client1", a -> a.getClient().getNom());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected TableView<AbonnementModele> table() {
        // Reads the field on every call, so changing tableau retargets every base-class helper
        // that goes through table(); an id absent from ecran gives null.
        return (TableView<AbonnementModele>) ecran.lookup("#" + tableau);
    }

    @BeforeEach
    void desClientsEtDesServices() throws Exception {
        // JUnit runs this before every test, and the clients Amine and Karima and the services
        // Vidange and Diagnostic picked by name below are expected to exist afterwards.
        Programme.prestations();
    }

    // les dates de l'abonnement ouvert dans l'éditeur
    private static void dates(Parent editeur, LocalDate debut, LocalDate fin) throws Exception {
        // Both pickers are set in one fx task, and fx expects a returned value, hence the null; no
        // order is checked here, so an end before the start reaches the editor as given.
        fx(() -> {
            ((JFXDatePicker) editeur.lookup("#date_debut")).setValue(debut);
            ((JFXDatePicker) editeur.lookup("#date_fin")).setValue(fin);
            return null;
        });
    }

    @Test
    void vendreModifierPayerExporterEtSupprimerUnAbonnement() throws Exception {
        ecran = Programme.ecran("fx_btn_Abonnement", "fx_Button_Abonnement");
        attendreTable();
        // bnt_add1 adds to the non-invoiced list, which is why the stored type checked below is
        // abonnement-non-facture.
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#bnt_add1")));
        Parent editeur = ReservationsTest.editeur("Amine", "Vidange");
        dates(editeur, AUJOURDHUI, AUJOURDHUI.plusMonths(1));
        // One Vidange from today to a month later totals 1000.00.
        assertEquals("1000.00", fx(() -> ((Label) editeur.lookup("#montant_total")).getText()));
        ReservationsTest.document(editeur, "Contrat");
        // Renaming works on the first document row, so the upload must be listed before it.
        Programme.attendre(() -> ((TableView<?>) editeur.lookup("#TabDocuments")).getItems().size() == 1);
        ReservationsTest.renommerLePremierDocument(editeur, "Contrat signé");
        assertEquals("Ajouté avec succès", ReservationsTest.valider(editeur));
        attendreLignes("Amine");
        // The rename made in the editor before saving is what the server stores.
        assertEquals(List.of("abonnement-non-facture"), Programme.stockes("abonnements", "type"));
        assertEquals(List.of("Contrat signé"), Programme.stockes("documents-abonnements", "designation"));

        // icônes d'une ligne : imprimer, modifier, versement, supprimer
        cliquerIcone("Amine", 2);
        // Paying 400 of 1000 leaves 600 in the remaining column.
        assertTrue(ReservationsTest.verser("400").contains("Montant versé : 400 DA"));
        Programme.attendre(() -> colonne("col_restant1").equals(List.of("600")));

        cliquerIcone("Amine", 1);
        Parent modification = Programme.fenetre("TableurPannier");
        Programme.taper(modification, "remise_textField", "10");
        assertEquals("Modifié avec succès", ReservationsTest.valider(modification));
        // A discount of 10 acts as a percentage: 1000 less 10 % is 900, and the 400 already paid
        // still counts, leaving 500.
        Programme.attendre(() -> colonne("col_TTC1").equals(List.of("900")) && colonne("col_restant1").equals(List.of("500")));

        List<List<String>> lignes = Programme.exporter(ecran.lookup("#exporter1"));
        assertEquals(List.of("N°", "Référence", "Désignation", "Client"), lignes.get(0).subList(0, 4));
        // Reference and designation export empty for this row; the fifth column holds the start
        // date, today.
        assertEquals(List.of("1", "", "", "Amine", AUJOURDHUI.toString()), lignes.get(1).subList(0, 5));

        cliquerIcone("Amine", 3);
        assertEquals("Voulez-vous vraiment supprimer cet abonnement?", Programme.repondre(ButtonType.OK));
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreLignes();
        assertTrue(ServeurStandIn.donnees.liste("versements").isEmpty());
    }

    @Test
    void seulLAbonnementFiniHierEstExpire() throws Exception {
        // l'un fini hier (Amine), l'autre le mois prochain (Karima), envoyés comme l'éditeur les envoie
        NetworkApi.httpPost(Programme.prestation(1, 0).put("type", "abonnement-facture").put("designation", "Mensuel").put("tva", "19")
                .put("date_debut", AUJOURDHUI.minusMonths(1).toString()).put("date_fin", AUJOURDHUI.minusDays(1).toString()), ExternalRoute.getRoutePostAbonnement());
        NetworkApi.httpPost(Programme.prestation(2, 0).put("type", "abonnement-facture").put("designation", "Mensuel").put("tva", "19")
                .put("date_debut", AUJOURDHUI.toString()).put("date_fin", AUJOURDHUI.plusMonths(1).toString()), ExternalRoute.getRoutePostAbonnement());
        ecran = Programme.ecran("fx_btn_Abonnement", "fx_Button_AbonnementsExpires");
        // Set before attendreTable so table() returns the expired list; JUnit builds a fresh
        // instance per test by default, so the other tests keep tabReservation1.
        tableau = "tabReservation";
        attendreTable();
        Programme.attendre(() -> colonne("col_client").equals(List.of("Amine")));
        assertEquals(List.of(AUJOURDHUI.minusDays(1).toString()), fx(() -> colonne("col_date_fin")));
        List<List<String>> lignes = Programme.exporter(ecran.lookup("#exporter"));
        // Header plus Amine only: Karima's subscription, ending next month, is not listed as
        // expired.
        assertEquals(2, lignes.size());
        assertEquals("Amine", lignes.get(1).get(3));
    }

    @Test
    void unAbonnementSansClientOuFiniAvantSonDebutEstRefuse() throws Exception {
        ecran = Programme.ecran("fx_btn_Abonnement", "fx_Button_Abonnement");
        attendreTable();
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#bnt_add")));
        Parent editeur = Programme.fenetre("TableurPannier");
        // With neither client nor cart the editor refuses before anything is stored.
        assertEquals("Vous devez choisir le client ou renseigner le pannier !", ReservationsTest.valider(editeur));
        Programme.fermer(editeur);
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#bnt_add")));
        Parent facture = ReservationsTest.editeur("Karima", "Diagnostic");
        // One Diagnostic from the invoiced add button totals 595.00, which is 500 × 1.19.
        assertEquals("595.00", fx(() -> ((Label) facture.lookup("#montant_total")).getText()));
        dates(facture, AUJOURDHUI, AUJOURDHUI.minusDays(1));
        assertEquals("La date de fin précède la date de début", ReservationsTest.valider(facture));
        // Neither refused attempt left a subscription in the store.
        assertTrue(ServeurStandIn.donnees.liste("abonnements").isEmpty());
    }
}
