/*
 * Drives the treasury screens of the JavaFX client and checks what the UI shows and what
 * ServeurStandIn.donnees records. Each test starts from the @BeforeEach state: one unpaid 1000 DA
 * counter sale to a client and one unpaid 2000 DA purchase from a supplier. Tests open screens
 * through Programme and find tables, cells and action icons by fx:id. They type amounts into the
 * payment dialog, then compare cell text, printed receipt text from Programme.rapport and the
 * records in the data store. Reads and writes of controls go through fx(...) or Programme.lancer,
 * and table contents are awaited with Programme.attendre because they load asynchronously.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleClient;
import torlabex.Models.ModeleFournisseur;
import torlabex.Routage.ExternalRoute;

// la trésorerie (menu Trésorerie) — les caisses, le dialogue de versement (depuis une vente, un achat,
// une prestation, les crédits), le journal d'une caisse, les crédits des clients et des fournisseurs, les charges, la paie
public class TresorerieTest {

    /**
     * Root of the treasury screen loaded by ouvrir; later steps of a test, and payerHuitHeures,
     * look up controls and tables under it.
     */
    private Parent ecran;

    // offre payante ; le client Amine doit une vente au comptoir de 1 000 DA (une ligne hors stock), le fournisseur
    // Cevital un achat sans facture de 2 000 DA : envoyés comme leurs éditeurs les envoient
    @BeforeEach
    void uneVenteEtUnAchatImpayes() throws Exception {
        Programme.professionnel();
        // The tests address this client as id("clients", 1), so rank 0 of that collection is taken
        // by a record that exists before this post; the supplier below is likewise rank 1.
        NetworkApi.httpPost(ModeleClient.toJson(new ModeleClient("Amine", "0555", "", "", "", "Alger", "", "", "")), ExternalRoute.getRoutePostClients());
        NetworkApi.httpPost(ModeleFournisseur.toJson(new ModeleFournisseur("Cevital", "0550", "", "", "", "", "", "", "")), ExternalRoute.getRoutePostFournisseurs());
        // Sale rank 0: one off-stock line of 2 × 500 = 1000 DA, which is the client's whole debt
        // unless a test adds more.
        vendre();
        // Creates the product whose record is rank 0 of "exemplaires"; the purchase below and the
        // stock sale test both point at that rank.
        ProduitsTest.creer("Sucre", "SU-1", "100", "150", "5");
        // 20 units at 100 DA with tva and timber at 0 give the 2000 DA the supplier credit tests
        // expect.
        NetworkApi.httpPost(new JSONObject().put("fournisseur_id", id("fournisseurs", 1)).put("tva", 0).put("timber", 0)
                .put("exemplaires", new JSONArray().put(new JSONObject().put("exemplaire_id", id("exemplaires", 0))
                        .put("depot_id", FXMLLoginController.user.getDefaultDepot().getId()).put("quantite", 20).put("prix_achat", 100))),
                ExternalRoute.getRoutePostAchat());
    }

    /**
     * Posts one more 1000 DA sale to the same client (500 × 2, no invoice); calling it a second
     * time makes the client's total 2000 DA, split over two sales.
     */
    private static void vendre() throws Exception {
        NetworkApi.httpPost(new JSONObject().put("facture", false).put("client_id", id("clients", 1)).put("tva", 0).put("timber", 0).put("remise", 0)
                .put("hors_stock", new JSONArray().put(new JSONObject().put("designation", "Réparation").put("prix", 500).put("quantite", 2))),
                ExternalRoute.getRoutePostVentesComptoirAvecBon());
    }

    /**
     * Reads the id of the record at this position in the store's list for the collection, so every
     * rank used here depends on the order in which records were created; List.get throws when the
     * rank is absent.
     */
    private static String id(String collection, int rang) {
        return ServeurStandIn.donnees.liste(collection).get(rang).getString("id");
    }

    // la trésorerie, cet onglet choisi ; un clic sur le choix de caisse charge les caisses et le journal
    private void ouvrir(int onglet) throws Exception {
        // Loads the treasury screen into the shared field before the click below, which needs it.
        ecran = Programme.ecran(null, "paiment");
        fx(() -> {
            Programme.clic(ecran.lookup("#caisse"));
            ((TabPane) ecran.lookup("#TabPane")).getSelectionModel().select(onglet);
            return null;
        });
    }

    // le texte de cette colonne du tableau, ligne par ligne (sur le fil JavaFX)
    private static List<String> colonne(Parent racine, String table, String fxId) {
        // Values come from getCellData, i.e. the column's value factory, so rows that are not
        // rendered are read as well; String.valueOf turns a number into text such as "2000" and a
        // null into "null".
        List<String> valeurs = new ArrayList<>();
        TableView<?> vue = (TableView<?>) racine.lookup("#" + table);
        // A missing table gives an empty column rather than an exception, so waiting for an empty
        // column is met both by an empty table and by a table not yet shown.
        for (TableColumn<?, ?> col : vue == null ? List.<TableColumn<?, ?>>of() : vue.getColumns()) {
            // The fxId test sits in the loop condition, so columns with another id add nothing;
            // two columns sharing the id would have their values appended one after the other.
            for (int i = 0; fxId.equals(col.getId()) && i < vue.getItems().size(); i++) {
                valeurs.add(String.valueOf(col.getCellData(i)));
            }
        }
        return valeurs;
    }

    private static void attendreColonne(Parent racine, String table, String fxId, String... valeurs) throws Exception {
        // Waits for the exact values in order: an extra, a missing or a reordered row keeps it
        // waiting, and calling it without values waits for an empty column.
        Programme.attendre(() -> colonne(racine, table, fxId).equals(List.of(valeurs)));
    }

    // clique, sur cette ligne du tableau, ce qu'atteint ce chemin (rangs des enfants) dans la cellule des actions
    private static void icone(Parent racine, String table, int ligne, int... chemin) throws Exception {
        ServeurStandIn.attendreLeCalme();
        // One-slot array, because a lambda cannot assign a local variable; the predicate below
        // stores the node it reached here.
        Node[] trouvee = new Node[1];
        // A cell counts only if its index is the wanted row, its row holds an item, that item is
        // the same object the table holds at that index, and its graphic is a Pane. This skips
        // cells that still show an older row.
        Programme.attendre(() -> racine.lookup("#" + table) != null && racine.lookup("#" + table).lookupAll(".table-cell").stream().map(n -> (TableCell<?, ?>) n)
                .anyMatch(c -> c.getIndex() == ligne && c.getTableRow() != null && c.getTableRow().getItem() != null
                && c.getTableView().getItems().get(ligne) == c.getTableRow().getItem() && c.getGraphic() instanceof Pane
                && (trouvee[0] = enfant(c.getGraphic(), chemin)) != null));
        // A ButtonBase is fired directly, which runs its action handler; any other node, such as
        // an icon, goes through Programme.clic.
        Programme.lancer(() -> {
            if (trouvee[0] instanceof ButtonBase) {
                ((ButtonBase) trouvee[0]).fire();
            } else {
                Programme.clic(trouvee[0]);
            }
        });
    }

    /**
     * Follows the child ranks in order, each step treating the current node as a Pane. For
     * example, (1, 1) takes the graphic's second child and then that node's second child, and an
     * empty path returns the graphic itself.
     */
    private static Node enfant(Node noeud, int... chemin) {
        for (int rang : chemin) {
            noeud = ((Pane) noeud).getChildren().get(rang);
        }
        return noeud;
    }

    // le dialogue de versement ouvert : ce montant saisi puis validé ; rend les textes du reçu imprimé
    private static List<String> verser(String montant) throws Exception {
        // The payment dialog, found by its Vmontant node; it must already be open, as the icone
        // calls that precede verser arrange.
        Parent versement = Programme.fenetre("Vmontant");
        Programme.taper(versement, "montant_verser_fx", montant);
        // Validation runs through Programme.lancer, and the receipt is then collected by
        // Programme.rapport.
        Programme.lancer(() -> Programme.cliquer(versement.lookup("#btn_add")));
        return Programme.rapport();
    }

    /**
     * The amount of every stored payment, in creation order; toString gives the same text whether
     * the store holds a number or a string.
     */
    private static List<String> montants() {
        return ServeurStandIn.donnees.liste("versements").stream().map(v -> v.get("montant").toString()).toList();
    }

    private static String texte(Parent racine, String fxId) throws Exception {
        // Reads on the JavaFX thread; the node must be a Label or the cast fails.
        return fx(() -> ((Label) racine.lookup("#" + fxId)).getText());
    }

    @Test
    void uneVentePayeeEnPartieDepuisSaListeFaitBaisserLeCreditDuClient() throws Exception {
        // Opens the sales list, where the unpaid sale is row 0.
        Parent ventes = Programme.ecran("fx_btn_vente", "fx_Button_Types_Vehicules");
        // Child 2 of the row's action pane opens the payment dialog for that sale.
        icone(ventes, "tabCommandesClient", 0, 2);
        // The remaining amount is shown with two decimals.
        assertEquals("1000.00", texte(Programme.fenetre("Vmontant"), "restant_fx"));
        List<String> recu = verser("400");
        // 1000 − 400 leaves 600, which the receipt prints with one decimal, while the amount paid
        // prints without decimals.
        assertTrue(recu.containsAll(List.of("Montant versé : 400 DA", "Soit : quatre cents dinars", "Restant : 600.0 DA")), recu.toString());
        JSONObject versement = ServeurStandIn.donnees.liste("versements").get(0);
        // The payment is tied to the sale, to the first cash box and to today's date.
        assertEquals(List.of(id("ventes", 0), id("caisses", 0), LocalDate.now().toString()),
                List.of(versement.getString("vente_id"), versement.getString("caisse_id"), versement.getString("date_paiement")));

        ouvrir(1);
        attendreColonne(ecran, "TableCreditsClients", "col_nom_client", "Amine");
        // The client credits list shows the remaining 600 without decimals.
        assertEquals(List.of("600"), fx(() -> colonne(ecran, "TableCreditsClients", "col_rest_client")));
    }

    @Test
    void unVersementVideOuAuDelaDuRestantEstRefuse() throws Exception {
        Parent ventes = Programme.ecran("fx_btn_vente", "fx_Button_Types_Vehicules");
        icone(ventes, "tabCommandesClient", 0, 2);
        Parent versement = Programme.fenetre("Vmontant");
        // au-delà du restant, le dialogue ramène le montant au restant
        Programme.taper(versement, "montant_verser_fx", "5000");
        assertEquals("1000.0", fx(() -> ((TextField) versement.lookup("#montant_verser_fx")).getText()));
        Programme.taper(versement, "montant_verser_fx", "");
        Programme.lancer(() -> Programme.cliquer(versement.lookup("#btn_add")));
        // An empty field is rejected with this alert header, and nothing is sent.
        assertEquals("Pour ajouter un versement, vous devez remplir le champ versement avec des chiffres!", Programme.entete(ButtonType.OK));
        Programme.fermer(versement);
        assertTrue(ServeurStandIn.donnees.liste("versements").isEmpty());
        // le serveur refuse de même un montant vide ou au-delà de ce qui reste
        for (String montant : new String[]{"", "1000.5"}) {
            Exception refus = assertThrows(Exception.class, () -> NetworkApi.httpPostToGet(new JSONObject().put("montant", montant)
                    .put("vente_id", id("ventes", 0)), "/api/v1/store-versement-vente"));
            assertTrue(refus.getMessage().contains(montant.isEmpty() ? "requis" : "dépasse le restant (1000)"), refus.getMessage());
        }
    }

    @Test
    void unAchatPayeEnPartieDepuisLesCreditsFournisseursFaitBaisserSaDette() throws Exception {
        // Supplier credits tab; its single row is the supplier's 2000 DA debt.
        ouvrir(2);
        attendreColonne(ecran, "TableCreditsFournisseurs", "col_rest_fournisseur", "2000");
        // Icon 0 opens the supplier's detail window, which holds a table with the same fx:id; the
        // lookups below are scoped to that window's root.
        icone(ecran, "TableCreditsFournisseurs", 0, 0);
        Parent credits = Programme.fenetre("type_credit_fournisseurs_fx");
        fx(() -> {
            ((ComboBox<String>) credits.lookup("#type_credit_fournisseurs_fx")).setValue("Achats sans facture");
            return null;
        });
        attendreColonne(credits, "TableCreditsFournisseurs", "col_rest_fournisseur", "2000");
        // Icon 0 on the purchase row of the detail table opens the payment dialog.
        icone(credits, "TableCreditsFournisseurs", 0, 0);
        assertTrue(verser("500").contains("Montant versé : 500 DA"));
        Programme.fermer(credits);
        // After the window closes, the main list shows 2000 − 500 = 1500.
        attendreColonne(ecran, "TableCreditsFournisseurs", "col_rest_fournisseur", "1500");
        // The payment is linked to the purchase, not to a sale.
        assertEquals(id("achats", 0), ServeurStandIn.donnees.liste("versements").get(0).getString("achat_id"));
    }

    @Test
    void plusieursVentesDUnClientPayeesDUnSeulVersement() throws Exception {
        // A second 1000 DA sale, so the client's row sums to 2000.
        vendre();
        ouvrir(1);
        attendreColonne(ecran, "TableCreditsClients", "col_rest_client", "2000");
        icone(ecran, "TableCreditsClients", 0, 0);
        Parent credits = Programme.fenetre("type_credits_clients_fx");
        // The detail window lists the two sales, 1000 DA each.
        attendreColonne(credits, "TableCreditsClients", "col_rest_client", "1000", "1000");
        // les deux cases cochées, une fois leurs cellules affichées
        Programme.attendre(() -> credits.lookupAll(".table-cell").stream().map(n -> (TableCell<?, ?>) n)
                .filter(c -> c.getGraphic() instanceof CheckBox && c.getTableRow() != null && c.getTableRow().getItem() != null)
                .peek(c -> ((CheckBox) c.getGraphic()).setSelected(true)).count() == 2);
        // #payer opens one payment dialog for all ticked sales; its remaining amount is their sum,
        // 2000.00.
        Programme.lancer(() -> Programme.cliquer(credits.lookup("#payer")));
        Parent versement = Programme.fenetre("Vmontant");
        assertEquals("2000.00", texte(versement, "restant_fx"));
        // Validated without typing: the proposed amount is the whole 2000 DA.
        Programme.lancer(() -> Programme.cliquer(versement.lookup("#btn_add")));
        // The plural success message confirms several payments were stored.
        assertEquals("Versements ajoutés avec succès", Programme.repondre(ButtonType.OK));
        attendreColonne(credits, "TableCreditsClients", "col_rest_client");
        Programme.fermer(credits);
        // With both sales paid, the client drops out of the main credits list.
        Programme.attendre(() -> colonne(ecran, "TableCreditsClients", "col_nom_client").isEmpty());
        // The single 2000 DA payment is stored as one 1000 DA payment per sale.
        assertEquals(List.of("1000", "1000"), montants());
    }

    // une prestation non facturée d'Amine de ce montant (d'un type de service à ce tarif), envoyée comme son éditeur
    // l'envoie ; le dialogue de versement ouvert par l'icône de sa ligne dans la liste des prestations
    private static void payerUnePrestation(String montant) throws Exception {
        // Creates a service type at this rate and keeps its id from the response's data object.
        String service = NetworkApi.httpPostToGet(new JSONObject().put("designation", "Vidange").put("montant", montant), ExternalRoute.getRoutePostTypeService())
                .getJSONObject("data").getString("id");
        // Quantity 1 at the given price, with tva, timber and discount at 0, so the service's
        // total equals montant.
        NetworkApi.httpPost(new JSONObject().put("client_id", id("clients", 1)).put("type", "prestation-non-facture").put("tva", 0).put("timber", 0)
                .put("remise", 0).put("types", new JSONArray().put(new JSONObject().put("type_id", service).put("quantite", 1).put("prix", montant))), "/api/v1/prestations");
        Parent prestations = Programme.ecran("fx_btn_services", "fx_Button_PrestationNonFacture");
        // icônes d'une ligne : rangée 1, la deuxième (versement)
        icone(prestations, "tabCommandesClient1", 0, 1, 1);
    }

    // le versé et le restant de la prestation, relus du serveur
    private static List<Integer> verseEtRestant() throws Exception {
        // getInt requires both fields to be integral in the server's answer.
        JSONObject prestation = NetworkApi.httpGet("/api/v1/prestations/" + id("prestations", 0)).getJSONObject("data");
        return List.of(prestation.getInt("totalVerse"), prestation.getInt("restant"));
    }

    @Test
    void unePrestationPayeeEnPartieDepuisSaListe() throws Exception {
        payerUnePrestation("1200");
        // 1200 − 300 leaves 900 to pay, with 300 paid.
        assertTrue(verser("300").contains("Montant versé : 300 DA"));
        assertEquals(List.of(300, 900), verseEtRestant());
    }

    @Test
    void leMontantProposeRetapeAuClavierPaieCeMontant() throws Exception {
        payerUnePrestation("3593");
        Parent versement = Programme.fenetre("Vmontant");
        TextField montant = (TextField) versement.lookup("#montant_verser_fx");
        // The dialog proposes the full 3593 DA balance, written with two decimals.
        assertEquals("3593.00", fx(montant::getText));
        // tout le restant proposé, sélectionné (ctrl+A) et remplacé par 1500 tapé chiffre à chiffre
        fx(() -> {
            // Runs on the JavaFX thread, since it acts on the field directly.
            Programme.retaper(montant, "1500");
            return null;
        });
        Programme.lancer(() -> Programme.cliquer(versement.lookup("#btn_add")));
        assertTrue(Programme.rapport().contains("Montant versé : 1500 DA"));
        // 3593 − 1500 = 2093 remains on the service.
        assertEquals(List.of(1500, 2093), verseEtRestant());
    }

    @Test
    void uneVenteDArticlesDuStockParaitDansLesCreditsDuClientEtSePaie() throws Exception {
        // deux sucres à 150 DA vendus au comptoir à Amine, comme l'éditeur de vente les envoie
        NetworkApi.httpPost(new JSONObject().put("facture", false).put("client_id", id("clients", 1)).put("tva", 0).put("timber", 0).put("remise", 0)
                .put("exemplaires", new JSONArray().put(new JSONObject().put("exemplaire_id", id("exemplaires", 0)).put("quantite", 2).put("prix", 150)
                        .put("depot_id", FXMLLoginController.user.getDefaultDepot().getId()))), ExternalRoute.getRoutePostVentesComptoirAvecBon());
        // The client now owes 1000 for the first sale plus 2 × 150 = 300 for the sugar, 1300 in
        // all.
        ouvrir(1);
        attendreColonne(ecran, "TableCreditsClients", "col_rest_client", "1300");
        icone(ecran, "TableCreditsClients", 0, 0);
        Parent credits = Programme.fenetre("type_credits_clients_fx");
        // The detail window lists the sales in creation order: the 1000 DA sale, then the 300 DA
        // one.
        attendreColonne(credits, "TableCreditsClients", "col_rest_client", "1000", "300");
        // la vente des sucres payée depuis sa ligne
        icone(credits, "TableCreditsClients", 1, 0);
        assertTrue(verser("300").contains("Montant versé : 300 DA"));
        // The 300 DA sale is fully paid and leaves the detail list.
        attendreColonne(credits, "TableCreditsClients", "col_rest_client", "1000");
        Programme.fermer(credits);
        attendreColonne(ecran, "TableCreditsClients", "col_rest_client", "1000");
        // The payment points at sale rank 1, the sugar sale.
        assertEquals(id("ventes", 1), ServeurStandIn.donnees.liste("versements").get(0).getString("vente_id"));
    }

    @Test
    void uneSecondeCaisseDepuisLeVoletDesCaisses() throws Exception {
        ouvrir(0);
        // #btn_caisse shows the cash box panel in the main window, so the lookups below start from
        // that window's root, not from ecran.
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_caisse")));
        Parent fenetre = FXMLLoginController.accueilStage.getScene().getRoot();
        // Waits until the panel is visible and has loaded the single existing cash box.
        Programme.attendre(() -> fenetre.lookup("#GestionCaisse").isVisible() && ((TableView<?>) fenetre.lookup("#TableauCaisse")).getItems().size() == 1);
        // The add button is found by its text among the panel's buttons.
        Programme.lancer(() -> Programme.cliquer(fenetre.lookup("#GestionCaisse").lookupAll(".button").stream()
                .filter(b -> "Ajouter une caisse".equals(((Button) b).getText())).findFirst().get()));
        // The cash box form reuses the amount field and the validation button of the payment
        // dialog.
        Parent caisse = Programme.fenetre("titre1");
        Programme.taper(caisse, "montant_verser_fx", "5000");
        Programme.lancer(() -> Programme.cliquer(caisse.lookup("#btn_add")));
        // The existing box shows 0 and the new one 5000; they are numbered 1 and 2.
        attendreColonne(fenetre, "TableauCaisse", "total", "0", "5000");
        assertEquals(List.of("1", "2"), fx(() -> colonne(fenetre, "TableauCaisse", "numero")));
        // la caisse du compte encaisse 300 DA ; son montant saisi à 1 000 DA est son montant actuel, encaissement compris
        NetworkApi.httpPost(new JSONObject().put("montant", "300").put("vente_id", id("ventes", 0)), "/api/v1/store-versement-vente");
        // Waits until row 0 shows its menu of actions.
        Programme.attendre(() -> fenetre.lookup("#TableauCaisse").lookupAll(".table-cell").stream()
                .anyMatch(c -> ((TableCell<?, ?>) c).getIndex() == 0 && ((TableCell<?, ?>) c).getGraphic() instanceof MenuButton));
        fx(() -> {
            // The first menu item opens the edit form; firing it through Programme.lancer keeps
            // this block from waiting on the form.
            fenetre.lookup("#TableauCaisse").lookupAll(".table-cell").stream().map(c -> (TableCell<?, ?>) c)
                    .filter(c -> c.getIndex() == 0 && c.getGraphic() instanceof MenuButton).findFirst()
                    .ifPresent(c -> Programme.lancer(() -> ((MenuButton) c.getGraphic()).getItems().get(0).fire()));
            return null;
        });
        Parent modification = Programme.fenetre("titre1");
        Programme.taper(modification, "montant_verser_fx", "1000");
        Programme.lancer(() -> Programme.cliquer(modification.lookup("#btn_add")));
        // The list shows the entered 1000 as the box's total.
        attendreColonne(fenetre, "TableauCaisse", "total", "1000", "5000");
        // The store keeps 1000 − 300 = 700, so the stored base plus the 300 collected gives the
        // amount shown.
        assertEquals("700", ServeurStandIn.donnees.liste("caisses").get(0).get("total").toString());
    }

    @Test
    void leJournalDuJourDeChaqueCaisseSesTotauxSonRecuSaModificationEtSaSuppression() throws Exception {
        // une seconde caisse de 5 000 DA et une charge de 800 DA qui en sort (leurs formulaires), un versement de 300 DA
        // de la vente et un de 500 DA de l'achat (le dialogue de versement), dans la caisse du compte
        NetworkApi.httpPost(new JSONObject().put("total", "5000"), ExternalRoute.getRoutePostCaisse());
        // An 800 DA charge taken from the second box.
        NetworkApi.httpPost(new JSONObject().put("montant", "800").put("modalite_paiement", "espece").put("caisse_id", id("caisses", 1))
                .put("date_paiement", LocalDate.now().toString()), ExternalRoute.getRoutePostCharge());
        // These two payments carry no caisse_id; the totals below show both landing in the first
        // box.
        NetworkApi.httpPost(new JSONObject().put("montant", "300").put("modalite_paiement", "espece").put("vente_id", id("ventes", 0))
                .put("type_vente", "comptoir"), "/api/v1/store-versement-vente");
        NetworkApi.httpPost(new JSONObject().put("montant", "500").put("modalite_paiement", "espece").put("achat_id", id("achats", 0))
                .put("type_vente", "achat"), "/api/v1/store-versement-achat");
        ouvrir(0);
        // The journal first lists only the 300 DA sale payment; the 500 DA purchase payment
        // appears once the Achats type is chosen.
        attendreColonne(ecran, "table_paiement", "col_montant", "300");
        // la période : hier seul, puis jusqu'à aujourd'hui
        for (LocalDate fin : List.of(LocalDate.now().minusDays(1), LocalDate.now())) {
            fx(() -> {
                ((DatePicker) ecran.lookup("#date_debut2")).setValue(LocalDate.now().minusDays(1));
                ((DatePicker) ecran.lookup("#date_fin2")).setValue(fin);
                return null;
            });
            attendreColonne(ecran, "table_paiement", "col_montant", fin.equals(LocalDate.now()) ? new String[]{"300"} : new String[0]);
        }
        // First box: 0 + 300 in − 500 out = −200, with 300 collected and 500 paid out.
        assertEquals(List.of("-200", "300", "500"), List.of(texte(ecran, "total_compte_current_fx"), texte(ecran, "total_encaissements_fx"), texte(ecran, "total_virements_fx")));
        fx(() -> {
            ((ComboBox<String>) ecran.lookup("#caisse")).setValue("2");
            return null;
        });
        Programme.attendre(() -> colonne(ecran, "table_paiement", "col_montant").isEmpty());
        // Second box: 5000 − 800 = 4200, nothing collected and the 800 charge paid out.
        assertEquals(List.of("4200", "0", "800"), List.of(texte(ecran, "total_compte_current_fx"), texte(ecran, "total_encaissements_fx"), texte(ecran, "total_virements_fx")));
        // la caisse du compte, ses achats : le reçu, la modification, la suppression
        fx(() -> {
            ((ComboBox<String>) ecran.lookup("#caisse")).setValue("1");
            return null;
        });
        attendreColonne(ecran, "table_paiement", "col_montant", "300");
        fx(() -> {
            ((ComboBox<String>) ecran.lookup("#type_encaissements_fx")).setValue("Achats");
            return null;
        });
        // The purchase payment is listed with the purchase's type.
        attendreColonne(ecran, "table_paiement", "col_type", "achat-non-facture");
        icone(ecran, "table_paiement", 0, 0);
        // Icon 0 prints the receipt: 500 paid of 2000, so 1500 remains.
        assertTrue(Programme.rapport().containsAll(List.of("Montant versé : 500 DA", "Total versé : 500 DA", "Restant : 1500 DA")));
        // Icon 1 opens the same dialog for an edit, which changes the amount to 700.
        icone(ecran, "table_paiement", 0, 1);
        verserSansRecu("700");
        attendreColonne(ecran, "table_paiement", "col_montant", "700");
        // Icon 2 deletes: the first answer confirms and the second closes the success alert.
        icone(ecran, "table_paiement", 0, 2);
        Programme.repondre(ButtonType.OK);
        assertEquals("Versement supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreColonne(ecran, "table_paiement", "col_montant");
        // Only the sale's 300 DA payment is left in the store.
        assertEquals(List.of("300"), montants());
    }

    // le dialogue de versement ouvert pour une modification : ce montant, validé (pas de reçu)
    private static void verserSansRecu(String montant) throws Exception {
        Parent versement = Programme.fenetre("Vmontant");
        Programme.taper(versement, "montant_verser_fx", montant);
        // Runs through fx rather than Programme.lancer, since an edit ends without a receipt.
        fx(() -> {
            Programme.cliquer(versement.lookup("#btn_add"));
            return null;
        });
    }

    @Test
    void uneChargeAjouteeModifieeExporteeEtSupprimee() throws Exception {
        // The charge category the form's combo box then offers.
        NetworkApi.httpPost(new JSONObject().put("designation", "Loyer"), ExternalRoute.getRoutePostCategoireCharge());
        ouvrir(3);
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        Parent charge = Programme.fenetre("HTypecharge");
        fx(() -> {
            ((ComboBox<String>) charge.lookup("#types_charges")).setValue("Loyer");
            Programme.saisir(charge, "montant_verser_fx", "250");
            return null;
        });
        Programme.lancer(() -> Programme.cliquer(charge.lookup("#btn_add")));
        assertEquals("Ajouté avec succès", Programme.repondre(ButtonType.OK));
        Programme.fermer(charge);
        attendreColonne(ecran, "TableauCharge", "col_montant_charge", "250");
        // The charge is taken from the first cash box without one being chosen in the form.
        assertEquals(id("caisses", 0), ServeurStandIn.donnees.liste("charges").get(0).getString("caisse_id"));
        // Icon 0 opens the charge in the same form for editing.
        icone(ecran, "TableauCharge", 0, 0);
        Parent modification = Programme.fenetre("HTypecharge");
        Programme.taper(modification, "montant_verser_fx", "300");
        Programme.lancer(() -> Programme.cliquer(modification.lookup("#btn_add")));
        assertEquals("Modifié avec succès", Programme.repondre(ButtonType.OK));
        Programme.fermer(modification);
        attendreColonne(ecran, "TableauCharge", "col_montant_charge", "300");
        // Row 1 of the export holds the charge; row 0 is not checked.
        List<List<String>> lignes = Programme.exporter(ecran.lookup("#exporter3"));
        assertEquals(List.of("Loyer", "300", "espece", "Magasin Démo", LocalDate.now().toString()), lignes.get(1).subList(0, 5));
        // Icon 1 deletes: a confirmation, then the success alert.
        icone(ecran, "TableauCharge", 0, 1);
        Programme.repondre(ButtonType.OK);
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreColonne(ecran, "TableauCharge", "col_montant_charge");
    }

    // Ali, vendeur à ce taux horaire, tel que le formulaire des employés l'envoie : son id
    private static String vendeur(String tauxHoraire) throws Exception {
        // The function is created first because the employee refers to the function at rank 0.
        NetworkApi.httpPost(new JSONObject().put("designation", "Vendeur"), ExternalRoute.getRoutePostFonctionEmploye());
        // get().toString() reads the new id whether the server returns it as a number or a string.
        return NetworkApi.httpPostToGet(new JSONObject().put("nom", "Ali").put("telephone", "0550").put("montant_travail_heure", tauxHoraire)
                .put("fonction_id", id("fonctions-employes", 0)), ExternalRoute.getRoutePostEmploye()).getJSONObject("data").get("id").toString();
    }

    // huit heures pointées aujourd'hui (aucun écran ne pointe à une heure choisie, le test met le pointage), puis la paie
    // de l'employé ouverte depuis la Trésorerie : sa fenêtre
    private Parent payerHuitHeures(String employe) throws Exception {
        // 08:00 to 16:00 is the eight hours both payroll tests price.
        ServeurStandIn.donnees.creer("pointages", new JSONObject().put("feuille_id", "").put("employe_id", employe).put("date", LocalDate.now().toString())
                .put("heure_entree", "08:00").put("heure_sortie", "16:00").put("heures_travaillees", "08:00"), null);
        ouvrir(4);
        // #btn_add1 on the payroll tab opens the pay window; choosing the employee fills it from
        // the attendance record.
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add1")));
        Parent paie = Programme.fenetre("VGlob");
        fx(() -> {
            ((ComboBox<String>) paie.lookup("#employeSelect")).setValue("Ali");
            return null;
        });
        return paie;
    }

    @Test
    void unEmployePayeSelonSesPresencesEtSesPrimesEtSaFicheDePaie() throws Exception {
        // un employé à 500 DA de l'heure et sa prime mensuelle de 1 000 DA (leurs formulaires)
        String employe = vendeur("500");
        // A monthly 1000 DA bonus, taxable but not subject to social contributions.
        NetworkApi.httpPost(new JSONObject().put("primes", new JSONArray().put(new JSONObject().put("code", "P1").put("designation", "Prime de panier")
                .put("montant", "1000").put("type", "mensuelle").put("prime_cotisable", false).put("prime_imposable", true)
                .put("categorie_imposition", "bareme").put("etat", "active"))), ExternalRoute.getRoutePostPrimeParEmploye(employe));
        Parent paie = payerHuitHeures(employe);
        // 8 h à 500 DA, la prime ; retenue sociale 9 % du salaire de poste (cotisable), pas d'impôt sous 30 000 DA
        Programme.attendre(() -> ((Label) paie.lookup("#net_a_payer")).getText().equals("4640"));
        assertEquals(List.of("8", "1", "4000", "5000", "360"), List.of(fx(() -> ((TextField) paie.lookup("#nbr_presence")).getText()),
                fx(() -> ((TextField) paie.lookup("#nbr_joursTravailEstime")).getText()), texte(paie, "salaire_post"), texte(paie, "total_gains"), texte(paie, "total_retenu")));
        Programme.lancer(() -> Programme.cliquer(paie.lookup("#btn_add")));
        assertEquals("Paiement enregistré avec succès", Programme.repondre(ButtonType.OK));
        Programme.fermer(paie);
        // The payroll list and its total both show the net paid.
        attendreColonne(ecran, "paiementEmploye", "col_paiement_net", "4640");
        assertEquals("4640", texte(ecran, "EmployeTotal"));
        // Icon 0 prints the payslip; icon 2 deletes the payment.
        icone(ecran, "paiementEmploye", 0, 0);
        List<String> fiche = Programme.rapport();
        assertTrue(fiche.containsAll(List.of("SALAIRE DE BASE", "Prime de panier", "RETENU S.S", "NET À PAYER : 4640")), fiche.toString());
        icone(ecran, "paiementEmploye", 0, 2);
        Programme.repondre(ButtonType.OK);
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreColonne(ecran, "paiementEmploye", "col_paiement_net");
    }

    @Test
    void unSalaireImposableDeTrenteCinqMilleEstImpose() throws Exception {
        String employe = vendeur("4375");
        Parent paie = payerHuitHeures(employe);
        // 8 h à 4 375 DA : 35 000 DA imposables, retenue sociale 3 150 DA et impôt (35 000 - 30 000) × 30 % = 1 500 DA
        Programme.attendre(() -> ((Label) paie.lookup("#net_a_payer")).getText().equals("30350"));
        // Deductions: 3150 social + 1500 tax = 4650.
        assertEquals("4650", texte(paie, "total_retenu"));
        // The window closes without validation, so no payment is recorded.
        Programme.fermer(paie);
    }
}
