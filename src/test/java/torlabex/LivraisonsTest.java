/*
 * Drives the deliveries screen through one delivery's whole life. A delivered customer order is
 * posted straight to the server. The test then walks the three tabs in order: it changes the state
 * from the waiting tab, prints the delivery note and advances the delivery again from the
 * in-progress tab, and finally checks the delivered tab, the stored state and the export. Rows are
 * matched on the city column, so every wait and icon click keys on the city name.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TabPane;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.LivraisonModel;
import torlabex.Routage.ExternalRoute;

// le suivi des livraisons (menu Livraisons) — en attente, en cours, livrées ; le bon de livraison, l'export Excel
public class LivraisonsTest extends EcranTable<LivraisonModel> {

    public LivraisonsTest() {
        // The table id is looked up inside whichever tab content onglet last put in ecran, and
        // rows are matched by their city designation.
        super("table_livraison_fx", "col_ville", livraison -> livraison.getVille().getDesignation());
    }

    // l'onglet (0 en attente, 1 en cours, 2 livrées) de l'écran des livraisons ouvert par le menu
    private void onglet(int rang) throws Exception {
        TabPane livraisons = (TabPane) Programme.menu(FXMLLoginController.accueilStage.getScene().getRoot(), "livraisons");
        // ecran is replaced by the chosen tab's content so later table lookups and icon clicks
        // stay inside that tab. The tab pane itself is fetched again from the home window on each
        // call.
        ecran = (Parent) livraisons.getTabs().get(rang).getContent();
        attendreTable();
    }

    @Test
    void uneLivraisonPasseDeLAttenteALaLivraisonEtSonBonSImprime() throws Exception {
        Programme.professionnel();
        String souris = CommandesClientsTest.sourisAmineEtOran();
        // une commande livrée, comme l'éditeur des commandes l'envoie
        NetworkApi.httpPost(new JSONObject().put("client_id", ServeurStandIn.donnees.liste("clients").get(1).getString("id")).put("is_livraison", true)
                .put("tva", "19").put("timber", "1").put("details", "Sonner deux fois").put("ville_id", ServeurStandIn.donnees.liste("villes-livraison").get(0).getString("id"))
                .put("livraison", new JSONObject().put("adresse", "12 rue de la Gare").put("dateLivraison", LocalDate.now().toString()))
                .put("exemplaires", new JSONArray().put(new JSONObject().put("exemplaire_id", souris).put("quantite", "1").put("prix", "1000")
                        .put("depot_id", VentesFaciliteTest.depot()))), ExternalRoute.getRoutePostCommandesClientAvecBon());
        Programme.ecran(null, "livraisons");
        onglet(0);
        attendreLignes("Oran");
        // Icon 1 on the waiting row changes its state, and the row then leaves this tab, which the
        // empty attendreLignes() call waits for.
        cliquerIcone("Oran", 1);
        assertEquals("État de la livraison modifié avec succès", Programme.repondre(ButtonType.OK));
        attendreLignes();

        onglet(1);
        attendreLignes("Oran");
        // Icon 0 opens the delivery note whose text Programme.rapport returns as a list of lines.
        cliquerIcone("Oran", 0);
        List<String> bon = Programme.rapport();
        assertTrue(bon.containsAll(List.of("Bon de Livraison", "N° : 1", "Client : Amine", "Souris", "Lieu de livraison : 12 rue de la Gare",
                "Détails : Sonner deux fois")), bon.toString());
        // Icon 3 moves the delivery out of the in-progress tab, so the row must disappear here
        // before the delivered tab is opened.
        cliquerIcone("Oran", 3);
        attendreLignes();

        onglet(2);
        attendreLignes("Oran");
        assertEquals("livre", ServeurStandIn.donnees.liste("livraisons").get(0).getString("etat"));
        List<List<String>> lignes = Programme.exporter(ecran.lookup("#exporter"));
        // Row 0 of the export is the header, so row 1 is the single delivery; its first three
        // cells are the city, today's date and the details text.
        assertEquals(List.of("Oran", LocalDate.now().toString(), "Sonner deux fois"), lignes.get(1).subList(0, 3));
    }
}
