/*
 * Tests quotes and pro forma invoices in the sales menu. Each test starts from a screen on the
 * paid offer, one product with 10 units at 1000, and a client. The devis helper fills the editor
 * with that product for that client and validates through the chosen button, which decides what is
 * printed. The tests check printed lines, the list total, the export, deletion, a refusal that
 * keeps the basket, and that stock stays at 10.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Models.DevisModele;

// devis et factures pro forma (menu Ventes) — ajout, impression de la pro forma et du bon, modification,
// suppression, export Excel ; un devis ne touche pas au stock
public class DevisTest extends EcranTable<DevisModele> {

    /**
     * Id of the seeded product, used to read its stock after a quote is saved.
     */
    private String souris;

    public DevisTest() {
        super("tabCommandesClient", "col_num", DevisModele::getNumeroOrder);
    }

    @BeforeEach
    void ouvrirLesDevis() throws Exception {
        ecran = Programme.ecranPayant("fx_btn_vente", "fx_Button_Devise");
        attendreTable();
        souris = VentesFaciliteTest.produit("Souris", "1000", null, 10);
        // The same call with 500 in unDevisRefuseGardeSonPanier is below the 1190 total and
        // triggers the credit-limit refusal; this client passes.
        VentesTest.client("Amine", "100000", "0");
    }

    // l'éditeur ouvert par « Ajouter » : la souris pour Amine, validée par ce bouton ; rend le message affiché
    private Parent devis(String bouton) throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        Parent editeur = Programme.fenetre("btn_add2");
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_addClient")));
        VentesTest.cliquerLigne(Programme.fenetre("nbr_avis"), "TableauClient", "Amine");
        VentesFaciliteTest.choisirProduit(editeur, "Souris");
        // btnValider11 leads to the pro forma report and btnValider1 to the bon. Both must end
        // with the success alert checked below.
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#" + bouton)));
        assertEquals("Devis ajoutée avec succès", Programme.repondre(ButtonType.OK));
        return editeur;
    }

    @Test
    void unDevisSImprimeEnProFormaSansToucherAuStockEtSExporte() throws Exception {
        Parent editeur = devis("btnValider11");
        // Returns the texts of the report opened by the validation.
        List<String> proForma = Programme.rapport();
        // 1000 HT, TVA 19 %, sans timbre
        assertTrue(proForma.containsAll(List.of("Client : Amine", "Souris", "Total HT : 1000 DA", "Total TTC : 1190 DA")), proForma.toString());
        Programme.fermer(editeur);
        attendreLignes("1");
        // Saving the quote leaves the product's stock at its 10 units.
        assertEquals(10.0, VentesFaciliteTest.stock(souris));
        assertEquals(List.of("1190"), fx(() -> colonne("col_ttc")));

        // Icon 0 on the row prints the stored quote again as a pro forma.
        cliquerIcone("1", 0);
        List<String> liste = Programme.rapport();
        assertTrue(liste.containsAll(List.of("Facture proforma", "N° : 1", "Client : Amine", "Total TTC : 1190 DA")), liste.toString());
        List<List<String>> lignes = Programme.exporter(ecran.lookup("#exporter"));
        // Cells 0, 1 and 4 of the first data row hold number, client and TTC.
        assertEquals(List.of("1", "Amine", "1190"), List.of(lignes.get(1).get(0), lignes.get(1).get(1), lignes.get(1).get(4)));

        cliquerIcone("1", 2);
        Programme.repondre(ButtonType.OK);
        Programme.repondre(ButtonType.OK);
        attendreLignes();
        assertTrue(ServeurStandIn.donnees.liste("devis").isEmpty());
    }

    @Test
    void unDevisRefuseGardeSonPanier() throws Exception {
        VentesTest.client("Karima", "500", "0");
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        Parent editeur = Programme.fenetre("btn_add2");
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_addClient")));
        VentesTest.cliquerLigne(Programme.fenetre("nbr_avis"), "TableauClient", "Karima");
        VentesFaciliteTest.choisirProduit(editeur, "Souris");
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btnValider")));
        assertEquals("Le total de cette vente est supérieur à la limite de crédit de ce client", Programme.repondre(ButtonType.OK));
        // The pause lets the editor act on the refusal before the basket is checked; it must still
        // hold its one line.
        Thread.sleep(300);
        assertEquals(1, fx(() -> ((TableView<?>) editeur.lookup("#TableurPannier")).getItems().size()));
        assertTrue(ServeurStandIn.donnees.liste("devis").isEmpty());
        Programme.fermer(editeur);
    }

    @Test
    void leBonDuDevisSImprimeEtUnDevisSansArticleEstRefuse() throws Exception {
        Parent editeur = devis("btnValider1");
        List<String> bon = Programme.rapport();
        assertTrue(bon.containsAll(List.of("Magasin Démo", "Souris")), bon.toString());
        // le formulaire remis à zéro : sans article, refusé
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btnValider")));
        assertEquals("Vous devez choisir le client ou renseigner le pannier !", Programme.repondre(ButtonType.OK));
        Programme.fermer(editeur);
        // Only the first validation is stored.
        assertEquals(1, ServeurStandIn.donnees.liste("devis").size());
    }
}
