/*
 * Drives the depots screen of the running application and checks both its table and the server's
 * stored lists. Before each test, the program is started, connected under the PROFESSIONAL offer,
 * the depots menu is opened and its table is awaited. ajouter and remplir share one dialog for
 * adding and editing a depot. produitEnStock puts stock in the first depot, and transfert builds
 * on it: it adds a second depot, opens the transfer window, finds the product by barcode and fills
 * one transfer line. Each test then decides whether to confirm that line or expect it to be
 * refused.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import io.github.palexdev.materialfx.controls.MFXToggleButton;
import standin.ServeurStandIn;
import standin.Stock;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;

// dépôts (menu Dépôts), transfert de stock entre dépôts, stock d'un dépôt dans la fenêtre principale
public class DepotsTest extends EcranTable<DepotModel> {

    /**
     * The main window is kept because the stock-panel check looks up the detail panel in it after
     * the menu screen has replaced the centre.
     */
    private Parent fenetre;

    public DepotsTest() {
        // Passes the table id, the column used to name rows and the getter that reads that name
        // from a model, so attendreLignes and cliquerIcone work by designation.
        super("tabDepots", "col_desg", DepotModel::getDesignation);
    }

    @BeforeEach
    void ouvrirLEcran() throws Exception {
        Programme.demarrer();
        // The offer is set on the account before connecting, so the connection opens with it.
        ServeurStandIn.compte.setOffre("PROFESSIONAL");
        Programme.connecter();
        fenetre = Programme.fenetrePrincipale();
        ecran = Programme.menu(fenetre, "fx_btn_depot");
        attendreTable();
    }

    private void ajouter(String designation, String adresse, String wilaya) throws Exception {
        // The click goes through lancer rather than fx, and the dialog it opens is then located by
        // remplir.
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        remplir(designation, adresse, wilaya);
    }

    private Parent remplir(String designation, String adresse, String wilaya) throws Exception {
        // Add and edit open the same dialog, found by its Wilaya field. It is returned so a caller
        // can check a field's style or close it when submission is refused.
        Parent dialogue = Programme.fenetre("Wilaya");
        fx(() -> {
            Programme.saisir(dialogue, "Designation", designation);
            Programme.saisir(dialogue, "Adresse", adresse);
            Programme.saisir(dialogue, "Wilaya", wilaya);
            Programme.cliquer(dialogue.lookup("#btn_add"));
            return null;
        });
        return dialogue;
    }

    @Test
    void ajouterModifierChercherSupprimerExporterDesDepots() throws Exception {
        // A fresh start already holds one depot, Dépôt principal, which every later row list
        // includes.
        attendreLignes("Dépôt principal");
        ajouter("Dépôt Oran", "12 rue Larbi Ben M'hidi", "Oran");
        attendreLignes("Dépôt principal", "Dépôt Oran");
        ajouter("Dépôt Blida", "Zone industrielle", "Blida");
        attendreLignes("Dépôt principal", "Dépôt Oran", "Dépôt Blida");
        // Row 1 is the first added depot, so its wilaya column reads Oran.
        assertEquals("Oran", fx(() -> colonne("col_willaya").get(1)));

        // Icon 1 opens the edit dialog already filled with the row's values, so remplir overwrites
        // them and resubmits.
        cliquerIcone("Dépôt Blida", 1);
        Parent dialogue = Programme.fenetre("Wilaya");
        assertEquals("Zone industrielle", fx(() -> ((TextField) dialogue.lookup("#Adresse")).getText()));
        remplir("Dépôt Blida Nord", "Zone industrielle", "Blida");
        attendreLignes("Dépôt principal", "Dépôt Oran", "Dépôt Blida Nord");

        // The lower-case search still finds Dépôt Oran, so the filter ignores case; clearing the
        // text brings back every row.
        Programme.rechercher(ecran, "Text_Recherche", "oran");
        attendreLignes("Dépôt Oran");
        Programme.taper(ecran, "Text_Recherche", "");
        attendreLignes("Dépôt principal", "Dépôt Oran", "Dépôt Blida Nord");

        cliquerIcone("Dépôt Blida Nord", 2);
        // The first answer returns the confirmation text; the second dismisses the message that
        // follows the deletion.
        assertEquals("Voulez-vous vraiment supprimer ce depot ?", Programme.repondre(ButtonType.OK));
        Programme.repondre(ButtonType.OK);
        attendreLignes("Dépôt principal", "Dépôt Oran");
        // Checks the deletion reached the stored data as well as the table.
        assertEquals(List.of("Dépôt principal", "Dépôt Oran"), Programme.stockes("depots", "designation"));

        // Row 0 of the export is the header, row 1 Dépôt principal and row 2 Dépôt Oran, whose
        // third cell is its wilaya.
        List<List<String>> lignes = Programme.exporter(ecran.lookup("#exporter"));
        assertEquals(List.of("Désignation", "Adresse"), lignes.get(0).subList(0, 2));
        assertEquals(List.of("Dépôt Oran", "12 rue Larbi Ben M'hidi", "Oran"), lignes.get(2).subList(0, 3));
    }

    @Test
    void unDepotSansWilayaNEstPasEnvoye() throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        Parent dialogue = remplir("Dépôt Oran", "12 rue Larbi Ben M'hidi", "");
        // An empty wilaya only marks the field red: the dialog stays open and nothing new is
        // stored, so the test closes the dialog itself.
        assertEquals("-jfx-focus-color:red", fx(() -> dialogue.lookup("#Wilaya").getStyle()));
        assertTrue(fx(() -> dialogue.getScene().getWindow().isShowing()));
        assertEquals(List.of("Dépôt principal"), Programme.stockes("depots", "designation"));
        Programme.fermer(dialogue);
    }

    // un produit du dépôt principal avec 10 unités facturées, entrées dans le stock par le test
    private String produitEnStock() throws Exception {
        ProduitsTest.creer("Clavier USB", "KB-01", "1200", "1500", "3");
        // The product is the only exemplaire, and the first stored depot is Dépôt principal.
        String produit = ServeurStandIn.donnees.liste("exemplaires").get(0).getString("id");
        Stock.entrer(produit, ServeurStandIn.donnees.liste("depots").get(0).getString("id"), true, 10, 900, null, null);
        return produit;
    }

    // le transfert : le dépôt source, un produit trouvé par son code-barre, la quantité et le dépôt d'arrivée
    private Parent transfert(String quantite, String type) throws Exception {
        // The second depot is the transfer's destination, chosen later by its name in the line
        // window.
        ajouter("Dépôt Oran", "12 rue Larbi Ben M'hidi", "Oran");
        attendreLignes("Dépôt principal", "Dépôt Oran");
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btnTransfert")));
        Parent transfert = Programme.fenetre("TableurPannier");
        TableView<?> stock = (TableView<?>) transfert.lookup("#TableauStockExemplaires");
        // Before any search, the stock table already lists the single product in stock.
        Programme.attendre(() -> stock.getItems().size() == 1);
        String code = ServeurStandIn.donnees.liste("exemplaires").get(0).getString("code_barre");
        fx(() -> {
            ((MFXToggleButton) transfert.lookup("#is_codebarre_fx")).setSelected(true);
            Programme.saisir(transfert, "Text_Recherche", code);
            transfert.lookup("#Text_Recherche").fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
            return null;
        });
        // The wait holds until the result row is the product itself, not merely until one row is
        // present.
        Programme.attendre(() -> stock.getItems().size() == 1 && "Clavier USB".equals(((ExemplaireModel) stock.getItems().get(0)).getDesignation()));
        Programme.lancer(() -> {
            stock.getSelectionModel().select(0);
            // A synthesized single primary click on the selected row opens the window for the
            // transfer line.
            stock.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, true, false, false, null));
        });
        Parent ligne = Programme.fenetre("btn_valider");
        Programme.lancer(() -> {
            // Fills quantity, stock type and destination, then validates. The line only enters the
            // basket if the quantity fits the source stock.
            Programme.saisir(ligne, "quantite", quantite);
            ((ComboBox<String>) ligne.lookup("#type")).setValue(type);
            ((ComboBox<String>) ligne.lookup("#depotCombobox")).setValue("Dépôt Oran");
            Programme.cliquer(ligne.lookup("#btn_valider"));
        });
        return transfert;
    }

    @Test
    void transfererUneQuantiteEtVoirLeStockDesDeuxDepots() throws Exception {
        String produit = produitEnStock();
        Parent transfert = transfert("4", "Facture");
        // Confirming needs exactly one line in the basket; btnValider then sends the transfer, and
        // the window closes on success.
        Programme.attendre(() -> ((TableView<?>) transfert.lookup("#TableurPannier")).getItems().size() == 1);
        Programme.lancer(() -> Programme.cliquer(transfert.lookup("#btnValider")));
        Programme.attendre(() -> !transfert.getScene().getWindow().isShowing());
        // Of the 10 invoiced units, 4 leave: 10 − 4 = 6 stay in the first depot and 4 arrive in
        // Oran.
        assertEquals(6.0, Stock.quantite(produit, ServeurStandIn.donnees.liste("depots").get(0).getString("id"), true));
        String oran = ServeurStandIn.donnees.liste("depots").get(1).getString("id");
        assertEquals(4.0, Stock.quantite(produit, oran, true));

        // le stock du dépôt d'Oran dans le panneau de la fenêtre principale
        cliquerIcone("Dépôt Oran", 0);
        // The stock grid sits inside the DetailDepot panel of the main window, not in the menu
        // screen.
        TableView<ExemplaireModel> panneau = fx(() -> (TableView<ExemplaireModel>) fenetre.lookup("#DetailDepot").lookup("#tabPointage1"));
        Programme.attendre(() -> fenetre.lookup("#DetailDepot").isVisible() && panneau.getItems().size() == 1);
        // The panel shows the quantity as text, without decimals.
        assertEquals("4", fx(() -> panneau.getItems().get(0).getQuantiteActuel()));
    }

    @Test
    void uneQuantiteAuDelaDuStockFactureNEntrePasAuPanier() throws Exception {
        produitEnStock();
        // 12 exceeds the 10 invoiced units: the refusal alert is acknowledged, the line window is
        // closed by hand and the basket stays empty.
        Parent transfert = transfert("12", "Facture");
        Programme.repondre(ButtonType.OK);
        Parent ligne = Programme.fenetre("btn_valider");
        Programme.fermer(ligne);
        Programme.attendre(() -> ((TableView<?>) transfert.lookup("#TableurPannier")).getItems().isEmpty());
        Programme.fermer(transfert);
        // The refused line never reaches the server: no transfer is stored.
        assertTrue(ServeurStandIn.donnees.liste("transferts").isEmpty());
    }
}
