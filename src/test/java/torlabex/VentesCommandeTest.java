/*
 * Tests sales made from client orders on the paid account's sales screen, with one tab for
 * deliveries and one for sales without delivery. Before each test the screen is opened, and
 * CommandesClientsTest.sourisAmineEtOran supplies the value whose stock VentesFaciliteTest.stock
 * reads. vendre fills an editor that is already open and validates it, so one editor can record
 * several sales in a row.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.time.LocalDate;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.VenteModel;
import torlabex.Routage.ExternalRoute;

// ventes par commande (menu Ventes), avec et sans livraison — l'éditeur des commandes dont la commande enregistrée
// est vendue, ou une commande en attente choisie ; impression, suppression
public class VentesCommandeTest extends EcranTable<VenteModel> {

    /**
     * Set in the setup and passed to VentesFaciliteTest.stock, which the tests expect to read 10
     * before any sale.
     */
    private String souris;

    public VentesCommandeTest() {
        super("tabCommandesClient", "col_num", VenteModel::getNumeroOrder);
    }

    @BeforeEach
    void ouvrirLesVentesParCommande() throws Exception {
        ecran = Programme.ecranPayant("fx_btn_vente", "fx_Button_Vehicules2");
        attendreTable();
        souris = CommandesClientsTest.sourisAmineEtOran();
    }

    // l'éditeur ouvert par « Ajouter »
    private Parent editeur() throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        return Programme.fenetre("commande_fx");
    }

    // la souris vendue sur commande, livrée à Oran (à Amine) ou sans livraison ; rend le message affiché
    private String vendre(Parent editeur, boolean livree) throws Exception {
        // With delivery, the client is picked from the client window and an address is typed.
        // Without delivery, the combo is set to "sans livraison" and no client is chosen.
        if (livree) {
            Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_addClient")));
            VentesTest.cliquerLigne(Programme.fenetre("nbr_avis"), "TableauClient", "Amine");
            Programme.taper(editeur, "adresse_fx", "12 rue de la Gare");
        } else {
            fx(() -> {
                ((ComboBox<String>) editeur.lookup("#is_livraison_fx")).setValue("sans livraison");
                return null;
            });
        }
        VentesFaciliteTest.choisirProduit(editeur, "Souris");
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btnValider")));
        return Programme.repondre(ButtonType.OK);
    }

    @Test
    void uneVenteParCommandeLivreeEtUneSansLivraisonSortentDuStockEtSImpriment() throws Exception {
        Parent editeur = editeur();
        assertEquals("commande de vente ajoutée avec succès", vendre(editeur, true));
        assertEquals(9.0, VentesFaciliteTest.stock(souris));
        assertEquals("commande de vente ajoutée avec succès", vendre(editeur, false));
        assertEquals(8.0, VentesFaciliteTest.stock(souris));
        Programme.fermer(editeur);
        assertEquals(List.of("vente-commande-livraison", "vente-commande-sans-livraison"), Programme.stockes("ventes", "type"));
        // 1000 HT, TVA 19 %, timbre 1 %, 500 DA de livraison à Oran
        attendreLignes("1");
        // The expected TTC works out as 1000 × 1.19 = 1190, plus 1 % = 1201.9, plus 500 = 1701.9.
        assertEquals(List.of("1701.9"), fx(() -> colonne("col_ttc")));
        fx(() -> {
            ((TabPane) ecran.lookup("#JFXTabPaneCmdClient")).getSelectionModel().select(1);
            return null;
        });
        TableView<?> sansLivraison = (TableView<?>) ecran.lookup("#tabCommandesClient1");
        // The second tab's table lists order 2, the sale without delivery.
        Programme.attendre(() -> sansLivraison.getItems().size() == 1 && "2".equals(String.valueOf(sansLivraison.getColumns().get(0).getCellData(0))));
        // filtré par date, l'onglet garde ses seules ventes sans livraison
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#filtrer1")));
        Parent filtre = Programme.fenetre("date_debut");
        fx(() -> {
            ((DatePicker) filtre.lookup("#date_debut")).setValue(LocalDate.now());
            ((DatePicker) filtre.lookup("#date_fin")).setValue(LocalDate.now());
            Programme.cliquer(filtre.lookup("#btn_filtrer"));
            return null;
        });
        // After the server has gone quiet, the filtered tab must still hold only order 2.
        ServeurStandIn.attendreLeCalme();
        assertEquals(List.of("2"), fx(() -> sansLivraison.getItems().stream().map(v -> ((VenteModel) v).getNumeroOrder() + "").toList()));
        fx(() -> {
            ((TabPane) ecran.lookup("#JFXTabPaneCmdClient")).getSelectionModel().select(0);
            return null;
        });
        attendreLignes("1");
        // Icon 0 prints, and the A4 invoice must name the client and the product and show the same
        // total.
        cliquerIcone("1", 0);
        List<String> facture = Programme.imprimer("FactA4");
        assertTrue(facture.containsAll(List.of("Facture de vente", "Client : Amine", "Souris", "Total TTC : 1701.9 DA")), facture.toString());
    }

    @Test
    void uneVenteSupprimeeRendSonStockEtSaCommandeAttendDEtreVendueDeNouveau() throws Exception {
        Parent editeur = editeur();
        vendre(editeur, true);
        Programme.fermer(editeur);
        attendreLignes("1");
        String commande = ServeurStandIn.donnees.liste("ventes").get(0).getString("commande_id");
        // Icon 3 deletes the sale, and the two OK answers are the confirmation and the success
        // message. The order id is read beforehand, while the sale still exists.
        cliquerIcone("1", 3);
        Programme.repondre(ButtonType.OK);
        Programme.repondre(ButtonType.OK);
        attendreLignes();
        assertEquals(10.0, VentesFaciliteTest.stock(souris));
        // Deleting the sale returns the stock to 10 and puts its order back in the waiting state.
        assertEquals("En attente d'etre vendu", NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesClientParId(commande)).getJSONObject("data").getString("etat"));

        // la commande en attente, choisie dans l'éditeur, est vendue telle quelle
        Parent autre = editeur();
        // The order combo lists that single waiting order, and choosing it fills the basket with
        // its one line.
        Programme.attendre(() -> ((ComboBox<?>) autre.lookup("#commande_fx")).getItems().size() == 1);
        fx(() -> {
            ((ComboBox<?>) autre.lookup("#commande_fx")).getSelectionModel().select(0);
            return null;
        });
        Programme.attendre(() -> ((TableView<?>) autre.lookup("#TableurPannier")).getItems().size() == 1);
        Programme.lancer(() -> Programme.cliquer(autre.lookup("#btnValider")));
        Programme.repondre(ButtonType.OK);
        assertEquals(9.0, VentesFaciliteTest.stock(souris));
        // The new sale refers to the same order, and that order then leaves the combo.
        assertEquals(List.of(commande), Programme.stockes("ventes", "commande_id"));
        assertTrue(fx(() -> ((ComboBox<?>) autre.lookup("#commande_fx")).getItems().isEmpty()));
        Programme.fermer(autre);
    }
}
