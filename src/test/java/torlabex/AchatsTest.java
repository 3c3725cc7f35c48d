/*
 * Exercises the purchase screens end to end: billed and unbilled purchases, their editor, printing
 * and deletion, with stock levels read back from the server's data rather than from the UI. Before
 * each test, demarrer starts the application on a paid plan, posts two suppliers and two products
 * with the same JSON their forms send, and returns the main window. ouvrirLaListe sets the facture
 * flag and selects the matching tab, and both table() and attendreLignes read that flag, so the
 * two must stay in step. The static helpers (scanner, choisirFournisseur, quantite, code, stock)
 * need no instance and only take the nodes they act on.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.time.LocalDate;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

import com.jfoenix.controls.JFXDatePicker;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import standin.Stock;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.AchatModel;
import torlabex.Models.ModeleFournisseur;
import torlabex.Routage.ExternalRoute;

// achats avec ou sans facture (menu Achats), leur éditeur, leurs impressions, les commandes d'achat
public class AchatsTest extends EcranTable<AchatModel> {

    // icônes d'une ligne (achats et commandes) : imprimer, modifier, supprimer
    private static final int IMPRIMER = 0, MODIFIER = 1, SUPPRIMER = 2;

    /**
     * Main window returned by demarrer; menus are opened from it.
     */
    private Parent fenetre;
    /**
     * True selects the billed table and column ids, false the unbilled ones; only ouvrirLaListe
     * changes it.
     */
    private boolean facture = true;

    public AchatsTest() {
        // Rows are identified by supplier name.
        super("col_fournisseur", achat -> achat.getFournisseur().getNom());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected TableView<AchatModel> table() {
        return (TableView<AchatModel>) ecran.lookup(facture ? "#tabAchat" : "#tabAchat_sans_facture");
    }

    @Override
    protected void attendreLignes(String... fournisseurs) throws Exception {
        // Overridden because the unbilled table names its supplier column differently. It waits
        // until the column equals exactly the given names in that order, so calling it with no
        // argument waits for an empty table.
        Programme.attendre(() -> colonne(facture ? "col_fournisseur" : "col_fournisseur_sans_facture").equals(List.of(fournisseurs)));
    }

    @BeforeEach
    void preparer() throws Exception {
        // Each test gets a freshly started application and data set.
        fenetre = demarrer();
    }

    // offre payante ; deux fournisseurs et deux produits, tels que leurs formulaires les envoient ; la fenêtre principale
    static Parent demarrer() throws Exception {
        Programme.demarrer();
        // The plan is set before connecter, so the session opens on the paid offer.
        ServeurStandIn.compte.setOffre("PROFESSIONAL");
        Programme.connecter();
        NetworkApi.httpPost(ModeleFournisseur.toJson(new ModeleFournisseur("Sonelgaz", "0550", "", "", "", "12 rue Didouche", "", "contact@sonelgaz.dz", "")),
                ExternalRoute.getRoutePostFournisseurs());
        NetworkApi.httpPost(ModeleFournisseur.toJson(new ModeleFournisseur("Cevital", "0550", "", "", "", "", "", "", "")), ExternalRoute.getRoutePostFournisseurs());
        // Products are stored in creation order, so index 0 is the keyboard and index 1 the mouse
        // for code() and stock().
        ProduitsTest.creer("Clavier", "CL-1", "100", "150", "5");
        ProduitsTest.creer("Souris", "SO-1", "50", "80", "5");
        return Programme.fenetrePrincipale();
    }

    // la liste des achats, sur l'onglet des achats facturés (1) ou non (0)
    private void ouvrirLaListe(boolean avecFacture) throws Exception {
        facture = avecFacture;
        ecran = Programme.menu(fenetre, "fx_btn_Achat");
        // la page du premier onglet chargée d'abord : sinon son chargement peut venir après le changement d'onglet et
        // laisser la liste croire qu'elle montre les achats sans facture
        Programme.attendre(() -> ecran.lookup("#tabAchat_sans_facture") != null && !ecran.lookup("#StackPaneProgress").isVisible());
        fx(() -> {
            ((TabPane) ecran.lookup("#JFXTabPaneAchat")).getSelectionModel().select(avecFacture ? 1 : 0);
            return null;
        });
        // The base helper waits on table(), which now points at the tab just selected.
        attendreTable();
    }

    static String code(int produit) {
        // Barcode of the product at that index in the server's exemplaires list.
        return ServeurStandIn.donnees.liste("exemplaires").get(produit).getString("code_barre");
    }

    static double stock(int produit, boolean facture) {
        // Quantity held in the billed or unbilled stock, read from the server's data so the checks
        // see what the purchase actually stored.
        return Stock.quantite(ServeurStandIn.donnees.liste("exemplaires").get(produit).getString("id"), null, facture);
    }

    // l'éditeur ouvert : un produit scanné dans le dépôt choisi, avec sa quantité et son prix
    static void scanner(Parent achat, String code, String quantite, String prix) throws Exception {
        // Typing the code and pressing Enter in the search field opens the quantity window for
        // that product.
        Programme.lancer(() -> {
            Programme.saisir(achat, "Text_Recherche", code);
            Programme.entree(achat.lookup("#Text_Recherche"));
        });
        Parent ligne = Programme.fenetre("quantite_actuel");
        // Quantity and price are both set in one fx call before the line is validated.
        fx(() -> {
            Programme.saisir(ligne, "quantite_actuel", quantite);
            Programme.saisir(ligne, "prix_achat", prix);
            return null;
        });
        Programme.lancer(() -> Programme.cliquer(ligne.lookup("#btn_valider")));
        // Waits until the line window has closed, so the next step sees the line already in the
        // basket.
        Programme.attendre(() -> !ligne.getScene().getWindow().isShowing());
    }

    // le choix de fournisseur de l'éditeur (achat ou commande) : la ligne de ce rang
    static void choisirFournisseur(Parent editeur, String bouton, int rang) throws Exception {
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#" + bouton)));
        Parent liste = Programme.fenetre("TableauClient");
        // The list fills asynchronously, so this waits until a row at index rang exists before
        // clicking it.
        Programme.attendre(() -> ((TableView<?>) liste.lookup("#TableauClient")).getItems().size() > rang);
        fx(() -> {
            ProduitsTest.cliquerLigne((TableView<?>) liste.lookup("#TableauClient"), rang);
            return null;
        });
    }

    // un achat facturé à Sonelgaz : 10 claviers à 100 choisis dans le stock du dépôt, 4 souris à 50 scannées, 1000 versés
    private Parent acheter() throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_avec_fact1")));
        Parent achat = Programme.fenetre("num_commande_fx");
        // Row 1 of the supplier list is the first supplier posted in demarrer, as the label check
        // below confirms.
        choisirFournisseur(achat, "btn_fournisseur", 1);
        Programme.lancer(() -> Programme.cliquer(achat.lookup("#btn_select_exempl")));
        Parent stock = Programme.fenetre("TableauStockExemplaires");
        // Both products must be listed before row 0, the keyboard, is clicked.
        Programme.attendre(() -> ((TableView<?>) stock.lookup("#TableauStockExemplaires")).getItems().size() == 2);
        Programme.lancer(() -> ProduitsTest.cliquerLigne((TableView<?>) stock.lookup("#TableauStockExemplaires"), 0));
        Parent ligne = Programme.fenetre("quantite_actuel");
        Programme.taper(ligne, "quantite_actuel", "10");
        Programme.taper(ligne, "prix_achat", "100");
        Programme.lancer(() -> Programme.cliquer(ligne.lookup("#btn_valider")));
        // The stock picker is closed by hand after its line is validated; the second product is
        // added by scanning instead.
        Programme.lancer(() -> Programme.cliquer(stock.lookup("#btn_ferme")));
        scanner(achat, code(1), "4", "50");
        // HT 1200, TVA 19 % : 228, timbre 1 % : 14.28
        Programme.attendre(() -> "1442.28".equals(FournisseursTest.lire(achat, "montant_total")));
        assertEquals("Sonelgaz", FournisseursTest.texte(achat, "label_fournisseur_fx"));
        // 1000 is paid up front, so 442.28 remains.
        Programme.taper(achat, "versement_textField", "1000");
        return achat;
    }

    @Test
    void unAchatFactureDeDeuxProduitsDontUnScanneFaitMonterLeStockEtSeModifie() throws Exception {
        ouvrirLaListe(true);
        Parent achat = acheter();
        Programme.lancer(() -> Programme.cliquer(achat.lookup("#btnValider")));
        attendreLignes("Sonelgaz");
        // Remaining is 1442.28 − 1000 = 442.28.
        assertEquals(List.of("1442.28", "442.28"), fx(() -> List.of(colonne("col_ttc").get(0), colonne("col_restant").get(0))));
        // A billed purchase raises only the billed stock: 10 keyboards and 4 mice, and no unbilled
        // keyboards.
        assertEquals(List.of(10.0, 4.0, 0.0), List.of(stock(0, true), stock(1, true), stock(0, false)));

        // modifié : TVA 9 %, les lots ressortent puis rentrent, le versement enregistré reste le seul
        cliquerIcone("Sonelgaz", MODIFIER);
        Parent modifie = Programme.fenetre("num_commande_fx");
        // Waits until both saved lines are back in the editor's basket before the tax is changed.
        Programme.attendre(() -> ((TableView<?>) modifie.lookup("#TableurPannier")).getItems().size() == 2);
        Programme.taper(modifie, "tva_textField", "9");
        Programme.lancer(() -> Programme.cliquer(modifie.lookup("#btnValider")));
        // With 9 %: 1200 + 108 = 1308, stamp 1 % = 13.08, total 1321.08; minus the 1000 paid
        // leaves 321.08.
        Programme.attendre(() -> List.of("1321.08", "321.08").equals(List.of(colonne("col_ttc").get(0), colonne("col_restant").get(0))));
        assertEquals(List.of(10.0, 4.0), List.of(stock(0, true), stock(1, true)));
        assertEquals(1, ServeurStandIn.donnees.liste("versements").size());
    }

    @Test
    void unAchatSansProduitEstRefuseEtNEstPasEnvoye() throws Exception {
        // Unbilled tab; the editor is validated while it is still empty.
        ouvrirLaListe(false);
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_sans_fact")));
        Parent achat = Programme.fenetre("num_commande_fx");
        Programme.lancer(() -> Programme.cliquer(achat.lookup("#btnValider")));
        assertEquals("Vous devez choisir le fournisseur ou renseigner la liste des produits en stock d'achat!", Programme.repondre(ButtonType.OK));
        // Nothing reached the server's purchases list.
        assertTrue(ServeurStandIn.donnees.liste("achats").isEmpty());
        // The editor stays open after the refusal and is closed here.
        Programme.fermer(achat);
    }

    @Test
    void lesAchatsSansFactureSeFiltrentParDateSeSupprimentSaufEntamesEtSExportent() throws Exception {
        ouvrirLaListe(false);
        // Two unbilled purchases, each 3 units at 20: product 0 with no supplier chosen, product 1
        // with supplier row 1.
        for (int produit = 0; produit < 2; produit++) {
            Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_sans_fact")));
            Parent achat = Programme.fenetre("num_commande_fx");
            if (produit == 1) {
                choisirFournisseur(achat, "btn_fournisseur", 1);
            }
            scanner(achat, code(produit), "3", "20");
            Programme.lancer(() -> Programme.cliquer(achat.lookup("#btnValider")));
            // Waits until this editor has closed before the loop opens the next one, which is
            // found by the same field id.
            Programme.attendre(() -> !achat.getScene().getWindow().isShowing());
        }
        // A purchase made without a chosen supplier is listed under the walk-in supplier name,
        // ahead of the other one.
        attendreLignes("Fournisseur de passage", "Sonelgaz");
        // Only the unbilled stock rose: 3 of each product, and no billed keyboards.
        assertEquals(List.of(3.0, 3.0, 0.0), List.of(stock(0, false), stock(1, false), stock(0, true)));
        // un achat d'il y a un mois : aucun écran ne date un achat, la date est mise dans le serveur
        ServeurStandIn.donnees.liste("achats").get(0).put("created_at", LocalDate.now().minusMonths(1) + " 10:00:00");

        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#filtrer1")));
        Parent filtre = Programme.fenetre("date_debut");
        // The filter's fourth child is fired to apply it; a seven-day range leaves out the
        // purchase dated a month back.
        fx(() -> {
            ((JFXDatePicker) filtre.lookup("#date_debut")).setValue(LocalDate.now().minusDays(7));
            ((JFXDatePicker) filtre.lookup("#date_fin")).setValue(LocalDate.now());
            ((ButtonBase) ((VBox) filtre).getChildren().get(3)).fire();
            return null;
        });
        attendreLignes("Sonelgaz");

        // un clavier du premier achat est sorti du stock : cet achat reste
        Stock.sortir(ServeurStandIn.donnees.liste("exemplaires").get(0).getString("id"), ServeurStandIn.donnees.liste("depots").get(0).getString("id"), false, 1);
        // Reopening the list clears the date filter, so both purchases show again.
        ouvrirLaListe(false);
        attendreLignes("Fournisseur de passage", "Sonelgaz");
        cliquerIcone("Fournisseur de passage", SUPPRIMER);
        assertEquals("Voulez-vous vraiment supprimer l'achat ?", Programme.repondre(ButtonType.OK));
        // The deletion is confirmed and then refused; the second dialog carries the refusal.
        assertEquals("Des produits de cet achat sont déjà sortis du stock : il ne peut plus être modifié ni supprimé", Programme.repondre(ButtonType.OK));
        cliquerIcone("Sonelgaz", SUPPRIMER);
        Programme.repondre(ButtonType.OK);
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreLignes("Fournisseur de passage");
        // Only the mouse purchase was deleted: keyboards stay at 3 − 1 = 2, and mice drop to 0.
        assertEquals(List.of(2.0, 0.0), List.of(stock(0, false), stock(1, false)));

        List<List<String>> lignes = Programme.exporter(ecran.lookup("#exporter1"));
        assertEquals(List.of("Fournisseur", "Total HT", "Total TTC", "Reste", "Date d'achat", "Nom d'utilisateur"), lignes.get(0));
        // 3 × 20 = 60, with HT equal to TTC since no tax applies here, and nothing left to pay.
        assertEquals(List.of("Fournisseur de passage", "60", "60", "0"), lignes.get(1).subList(0, 4));
        // A header plus only the remaining purchase.
        assertEquals(2, lignes.size());
    }

    @Test
    void laFactureEtLeBonDUnAchatSImpriment() throws Exception {
        ouvrirLaListe(true);
        Parent achat = acheter();
        Programme.lancer(() -> Programme.cliquer(achat.lookup("#btnValider")));
        attendreLignes("Sonelgaz");

        List<String> factureA4 = imprimer("FactA4");
        assertTrue(factureA4.containsAll(List.of("Facture d'achat N° 1", "Fournisseur : Sonelgaz", "Clavier", "Souris", "1000.0",
                "Total TTC : 1442.28 DA", "Reste : 442.28 DA", "Tél : 0550   12 rue Didouche")), factureA4.toString());
        // The total is also written out in words on the invoice.
        assertTrue(factureA4.contains("Arrêtée la présente facture à la somme de : mille quatre cent quarante-deux virgule vingt-huit dinars"), factureA4.toString());
        List<String> ticket = imprimer("BonAchatSmall");
        // The small ticket shows the mouse line: 4 units, with 4 × 50 = 200.0.
        assertTrue(ticket.containsAll(List.of("Bon d'achat N° 1", "Réf :AC00000001", "Souris", "4", "200.0")), ticket.toString());
    }

    @Test
    void laFactureImprimeeALaValidationPorteLAdresseDuFournisseur() throws Exception {
        ouvrirLaListe(true);
        Parent achat = acheter();
        // This button saves and prints at once; the report is read before the list row is awaited.
        Programme.lancer(() -> Programme.cliquer(achat.lookup("#btnValider11")));
        List<String> facture = Programme.rapport();
        assertTrue(facture.containsAll(List.of("Fournisseur : Sonelgaz", "Tél : 0550   12 rue Didouche")), facture.toString());
        attendreLignes("Sonelgaz");
    }

    // imprime l'achat de la première ligne dans ce format (bouton radio du choix d'impression) ; rend les textes de l'état
    private List<String> imprimer(String format) throws Exception {
        // The icon is found by the first row's supplier name, so the first row is printed.
        cliquerIcone(table().getItems().get(0).getFournisseur().getNom(), IMPRIMER);
        Parent choix = Programme.fenetre("TabImpression");
        // The radio button's id is the format name.
        fx(() -> {
            ((RadioButton) choix.lookup("#" + format)).fire();
            return null;
        });
        Programme.lancer(() -> Programme.cliquer(choix.lookup("#btn_add")));
        return Programme.rapport();
    }

    // la boîte de saisie (TextInputDialog) affichée : y tape la valeur et la valide
    static void quantite(String valeur) throws Exception {
        // A one-element array lets the lambda polled by attendre hand back the dialog it finds.
        DialogPane[] dialogue = new DialogPane[1];
        Programme.attendre(() -> {
            for (Window fenetre : Window.getWindows()) {
                // Any showing window whose root is a DialogPane matches; if there are several, the
                // last one in Window.getWindows() is kept.
                if (fenetre.isShowing() && fenetre.getScene().getRoot() instanceof DialogPane) {
                    dialogue[0] = (DialogPane) fenetre.getScene().getRoot();
                }
            }
            return dialogue[0] != null;
        });
        fx(() -> {
            ((TextField) dialogue[0].lookup(".text-field")).setText(valeur);
            ((Button) dialogue[0].lookupButton(ButtonType.OK)).fire();
            return null;
        });
    }
}
