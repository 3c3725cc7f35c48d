package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.time.LocalDate;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DatePicker;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import standin.Stock;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.VenteModel;
import torlabex.Routage.ExternalRoute;

// ventes au comptoir et facturées (menu Ventes), leur éditeur, impressions, filtre par date,
// retours et remboursements
public class VentesTest extends EcranTable<VenteModel> {

    // icônes d'une ligne de vente : imprimer, modifier, versement, supprimer, retour
    private static final int IMPRIMER = 0, MODIFIER = 1, SUPPRIMER = 3, RETOUR = 4;
    private String souris, clavier;

    /**
     * Binds the base screen helpers to the tabCommandesClient table, keyed by its col_num column
     * and each model's order number.
     */
    public VentesTest() {
        super("tabCommandesClient", "col_num", VenteModel::getNumeroOrder);
    }

    @BeforeEach
    void ouvrirLesVentesAuComptoir() throws Exception {
        // fx_Button_Types_Vehicules is the counter sales list; fx_Button_Types_Vehicules2, opened
        // later, is the invoiced sales list.
        ecran = Programme.ecranPayant("fx_btn_vente", "fx_Button_Types_Vehicules");
        attendreTable();
        ProduitsTest.creer("Souris", "S-1", "1200", "1500", "2");
        ProduitsTest.creer("Clavier", "C-1", "600", "800", "2");
        // Relies on creation order: the first stored product is the mouse and the second the
        // keyboard, so the store must hold no other product when the test starts.
        souris = ServeurStandIn.donnees.liste("exemplaires").get(0).getString("id");
        clavier = ServeurStandIn.donnees.liste("exemplaires").get(1).getString("id");
        // le stock, que le test met dans le dépôt comme un achat l'entre
        for (String exemplaire : new String[]{souris, clavier}) {
            // Puts 10 units at a cost of 500 straight into the depot, with no purchase screen
            // involved; after one sale each product reads 9.0, and after a return or delete it
            // reads 10.0 again.
            Stock.entrer(exemplaire, depot(), false, 10, 500, null, null);
        }
    }

    private static String depot() {
        return FXMLLoginController.user.getDefaultDepot().getId();
    }

    private static double stock(String exemplaire) {
        return Stock.quantite(exemplaire, depot(), null);
    }

    private Parent ouvrir(String menu) throws Exception {
        ecran = Programme.menu(FXMLLoginController.accueilStage.getScene().getRoot(), menu);
        attendreTable();
        return ecran;
    }

    // l'éditeur ouvert par « Ajouter » ; client : choisi dans la liste des clients (null : le client de passage) ; la souris
    // choisie dans le stock du dépôt, le clavier scanné ; versement : saisi (null : le total) ; validé par ce bouton
    private String vendre(String client, String versement, String bouton) throws Exception {
        // Opens the sales editor with its Ajouter button.
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        Parent editeur = Programme.fenetre("TableurPannier");
        if (client != null) {
            Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_choixClient")));
            cliquerLigne(Programme.fenetre("nbr_avis"), "TableauClient", client);
        }
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_add")));
        Parent choix = Programme.fenetre("btn_ferme");
        cliquerLigne(choix, "TableauStockExemplaires", "Souris");
        Programme.lancer(() -> Programme.cliquer(choix.lookup("#btn_ferme")));
        String code = ServeurStandIn.donnees.trouver("exemplaires", clavier).getString("code_barre");
        // The search text, the Enter key and the payment go in on the FX thread; null is returned
        // because nothing needs to come back.
        fx(() -> {
            Programme.saisir(editeur, "Text_Recherche", code);
            Programme.entree(editeur.lookup("#Text_Recherche"));
            if (versement != null) {
                Programme.saisir(editeur, "versement_textField", versement);
            }
            return null;
        });
        // Validation waits for both basket lines, the mouse picked and the keyboard scanned;
        // clicking earlier could send a partial basket.
        Programme.attendre(() -> ((TableView<?>) editeur.lookup("#TableurPannier")).getItems().size() == 2);
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#" + bouton)));
        // The OK dialog's text is returned, whether it reports success or a refusal, so callers
        // can assert either.
        String message = Programme.repondre(ButtonType.OK);
        // The editor is stored even when the sale was refused, so fermerLEditeur can still close
        // it.
        ecran.setUserData(editeur);
        return message;
    }

    private void fermerLEditeur() throws Exception {
        Programme.fermer((Parent) ecran.getUserData());
    }

    // clique la ligne de ce tableau dont une cellule affiche ce texte, une fois chargée
    static void cliquerLigne(Parent racine, String table, String texte) throws Exception {
        // A one-slot array because the polling lambda cannot assign a local; it keeps the last row
        // whose cell text matches, and -1 means no match yet.
        int[] rang = {-1};
        Programme.attendre(() -> {
            TableView<?> vue = (TableView<?>) racine.lookup("#" + table);
            // lookup gives null until the window's table exists, so attendre keeps polling until
            // the table has loaded rows.
            for (int i = 0; vue != null && i < vue.getItems().size(); i++) {
                for (var colonne : vue.getColumns()) {
                    if (texte.equals(String.valueOf(colonne.getCellData(i)))) {
                        rang[0] = i;
                    }
                }
            }
            return rang[0] >= 0;
        });
        // The click goes through lancer, with the row index found once the table had loaded.
        Programme.lancer(() -> ProduitsTest.cliquerLigne((TableView<?>) racine.lookup("#" + table), rang[0]));
    }

    // l'impression de cette ligne, au format de ce bouton du choix d'impression : les textes de l'état affiché
    private List<String> imprimer(String vente, String format) throws Exception {
        // The print icon opens the print choice, and Programme.imprimer picks the format button
        // there and returns the report's texts.
        cliquerIcone(vente, IMPRIMER);
        return Programme.imprimer(format);
    }

    @Test
    void uneVenteAuComptoirSortDuStockSImprimeSeFiltreParDateEtSExporte() throws Exception {
        assertEquals("Vente ajoutée avec succès", vendre(null, null, "btnValider"));
        fermerLEditeur();
        attendreLignes("1");
        assertEquals(9.0, stock(souris));
        assertEquals(9.0, stock(clavier));
        JSONObject vente = ServeurStandIn.donnees.liste("ventes").get(0);
        assertEquals("vente-comptoir-non-facture", vente.getString("type"));
        // 1500 + 800 HT, TVA 19 %, timbre 1 % du TTC : tout versé à la création
        assertEquals(List.of("2764.37"), fx(() -> colonne("col_ttc")));
        // 2300 HT × 1.19 = 2737, plus the 1 % stamp = 2764.37; with no amount typed, the whole TTC
        // is recorded as one payment.
        assertEquals(2764.37, ServeurStandIn.donnees.liste("versements").get(0).getDouble("montant"));

        List<String> bon = imprimer("1", "BonVenteSmall");
        assertTrue(bon.containsAll(List.of("Bon de vente", "Magasin Démo", "Souris", "Clavier", "Total TTC : 2764.37 DA")), bon.toString());

        // The first ten characters of created_at give the sale's ISO date; filtering on that day
        // keeps the sale, and the ten days up to yesterday show none.
        LocalDate jour = LocalDate.parse(vente.getString("created_at").substring(0, 10));
        filtrer(jour, jour);
        attendreLignes("1");
        filtrer(jour.minusDays(10), jour.minusDays(1));
        attendreLignes();

        // Opens the invoiced list and then reopens the counter list, so the export reads the
        // counter list as the menu reloads it.
        Programme.menu(FXMLLoginController.accueilStage.getScene().getRoot(), "fx_Button_Types_Vehicules2");
        ouvrir("fx_Button_Types_Vehicules");
        attendreLignes("1");
        List<List<String>> lignes = Programme.exporter(ecran.lookup("#exporter"));
        // Row 0 is skipped and row 1 holds the only sale; the date cell is cut to ten characters
        // before comparing, and the third column is expected empty.
        assertEquals(List.of("1", "Client de passage", "", jour.toString(), "2764.37", "Magasin Démo"),
                List.of(lignes.get(1).get(0), lignes.get(1).get(1), lignes.get(1).get(2), lignes.get(1).get(3).substring(0, 10), lignes.get(1).get(4), lignes.get(1).get(5)));

        // Deleting asks for a confirmation and then an acknowledgment, hence the two OK answers;
        // the sale's stock comes back and its payment record is removed.
        cliquerIcone("1", SUPPRIMER);
        Programme.repondre(ButtonType.OK);
        Programme.repondre(ButtonType.OK);
        attendreLignes();
        assertEquals(10.0, stock(souris));
        assertTrue(ServeurStandIn.donnees.liste("versements").isEmpty());
    }

    @Test
    void uneVenteFactureeAUnClientImprimeSaFactureEtNeVaQuAuxVentesFacturees() throws Exception {
        // Ceiling of 100000 DA and no starting debt, so the credit check does not block this sale.
        client("Amine", "100000", "0");
        ouvrir("fx_Button_Types_Vehicules2");
        assertEquals("Vente ajoutée avec succès", vendre("Amine", "1000", "btnValider11"));
        List<String> facture = Programme.rapport();
        // 2300 × 19 % = 437 VAT; 2764.37 − 1000 paid = 1764.37, which is the whole client credit
        // because the client started at 0.
        assertTrue(facture.containsAll(List.of("Facture de vente", "N° : 1", "Client : Amine", "Souris", "Clavier", "Total HT : 2300 DA",
                "Montant TVA : 437 DA", "Total TTC : 2764.37 DA", "Reste à payer : 1764.37 DA", "Crédit du client : 1764.37 DA",
                "Arrêté à la somme de : deux mille sept cent soixante-quatre virgule trente-sept dinars")), facture.toString());
        fermerLEditeur();
        attendreLignes("1");
        assertEquals(9.0, stock(clavier));
        assertEquals("vente-comptoir-facture", ServeurStandIn.donnees.liste("ventes").get(0).getString("type"));
        // modifiée : une ligne hors stock s'ajoute, le stock ne bouge pas
        cliquerIcone("1", MODIFIER);
        Parent editeur = Programme.fenetre("TableurPannier");
        Programme.attendre(() -> ((TableView<?>) editeur.lookup("#TableurPannier")).getItems().size() == 2);
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_horstock")));
        Parent horsStock = Programme.fenetre("designation_fx");
        fx(() -> {
            Programme.saisir(horsStock, "designation_fx", "Installation");
            Programme.saisir(horsStock, "quantite_fx", "1");
            Programme.saisir(horsStock, "prix_fx", "200");
            Programme.cliquer(horsStock.lookup("#btn_add"));
            return null;
        });
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btnValider")));
        Programme.repondre(ButtonType.OK);
        Programme.fermer(editeur);
        // (2300 + 200 off-stock) × 1.19 = 2975, plus 1 % = 3004.75.
        Programme.attendre(() -> colonne("col_ttc").equals(List.of("3004.75")));
        assertEquals(List.of(9.0, 9.0), List.of(stock(souris), stock(clavier)));
        // The invoiced sale does not appear in the counter list.
        ouvrir("fx_Button_Types_Vehicules");
        attendreLignes();
    }

    @Test
    void chaqueFormatDuChoixDImpressionRemplitSonEtatDepuisLaVente() throws Exception {
        for (String liste : new String[]{"fx_Button_Types_Vehicules", "fx_Button_Types_Vehicules2"}) {
            ouvrir(liste);
            vendre(null, null, "btnValider");
            fermerLEditeur();
            // The sale number is the count of stored sales, so it is "1" for the counter list and
            // "2" for the invoiced list.
            String numero = String.valueOf(ServeurStandIn.donnees.liste("ventes").size());
            attendreLignes(numero);
            // All eleven print formats are checked against the same sale.
            for (String format : new String[]{"FactA4", "FactA5", "BonCmdA4", "BonCmdA5", "BonCmdSmall", "BonLivraisonA4", "BonLivraisonA5",
                "BonLivraisonSmall", "BonVenteA4", "BonVenteA5", "BonVenteSmall"}) {
                List<String> etat = imprimer(numero, format);
                assertTrue(etat.containsAll(List.of("Magasin Démo", "Souris", "Clavier")), format + " " + etat);
            }
        }
    }

    @Test
    void uneVenteSansArticleOuAuDelaDuPlafondDeCreditDuClientEstRefusee() throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        Parent editeur = Programme.fenetre("TableurPannier");
        // Validating an empty editor, with no client and no articles, is refused.
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btnValider")));
        assertEquals("Vous devez choisir le client ou renseigner la liste des articles en stock !", Programme.repondre(ButtonType.OK));
        Programme.fermer(editeur);
        // plafond 5000 DA, 3000 DA déjà dus : 2764.37 DA de plus à crédit le dépassent
        client("Karima", "5000", "3000");
        // 3000 + 2764.37 = 5764.37 > 5000 with nothing paid, so the sale is refused.
        assertEquals("Le total de cette vente est supérieur à la limite de crédit de ce client ", vendre("Karima", "0", "btnValider"));
        // A refused sale sends nothing and takes nothing out of stock.
        assertTrue(ServeurStandIn.donnees.liste("ventes").isEmpty());
        assertEquals(10.0, stock(souris));
        fermerLEditeur();
        // payée en entier, elle n'ajoute rien au crédit
        assertEquals("Vente ajoutée avec succès", vendre("Karima", null, "btnValider"));
        assertEquals(1, ServeurStandIn.donnees.liste("ventes").size());
    }

    @Test
    void unRetourRemetLeStockRembourseEtSeVoitDansLesVentesRetournees() throws Exception {
        vendre(null, null, "btnValider");
        fermerLEditeur();
        attendreLignes("1");
        // The return icon opens the return window, which lists the sale's articles.
        cliquerIcone("1", RETOUR);
        Parent retour = Programme.fenetre("TableauStockExemplaires");
        // un versement de la vente, dont 100 DA sont restitués au client
        Programme.lancer(() -> Programme.cliquer(retour.lookup("#btn_listeVersement")));
        Parent versements = Programme.fenetre("tab_versement");
        Programme.attendre(() -> versements.lookupAll(".table-cell").stream().anyMatch(c -> ((TableCell<?, ?>) c).getGraphic() instanceof MenuButton));
        Programme.lancer(() -> versements.lookupAll(".table-cell").stream().map(c -> ((TableCell<?, ?>) c).getGraphic())
                .filter(g -> g instanceof MenuButton).findFirst().ifPresent(g -> ((MenuButton) g).getItems().get(0).fire()));
        Parent restitution = Programme.fenetre("restitution");
        // The refund form offers the full amount paid, 2764.37.
        assertEquals("2764.37", fx(() -> ((TextField) restitution.lookup("#montant")).getText()));
        Programme.taper(restitution, "montant", "100");
        Programme.lancer(() -> Programme.cliquer(restitution.lookup("#Add_button")));
        // The 100 DA refund is stored as a second payment record.
        Programme.attendre(() -> ServeurStandIn.donnees.liste("versements").size() == 2);
        Programme.fermer(versements);

        cliquerLigne(retour, "TableauStockExemplaires", "Souris");
        // le montant proposé dépasse le total de la vente : son avertissement fermé, la ligne du panier modifiée au-delà
        // de la seule souris vendue est refusée
        Programme.repondre(ButtonType.OK);
        Programme.attendre(() -> retour.lookup("#TableurPannier").lookup(".menu-button") != null);
        Programme.lancer(() -> ((MenuButton) retour.lookup("#TableurPannier").lookup(".menu-button")).getItems().get(0).fire());
        // 2 typed for the mouse, but only one was sold.
        AchatsTest.quantite("2");
        assertEquals("La quantite qui vous saisi est superieur a la quantite vendé !!", Programme.repondre(ButtonType.OK));
        // Applies the return of the one mouse; the check waits for its stock to reach 10 again,
        // while the keyboard stays at 9.
        Programme.lancer(() -> Programme.cliquer(retour.lookup("#Add_button")));
        Programme.attendre(() -> stock(souris) == 10.0);
        assertEquals(9.0, stock(clavier));
        // la vente ne garde que le clavier (800 DA HT, 961.52 TTC) ; ce qui restait versé au-delà est remboursé
        String id = ServeurStandIn.donnees.liste("ventes").get(0).getString("id");
        JSONObject vente = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(id)).getJSONObject("data");
        // Keyboard alone: 800 × 1.19 = 952, plus 1 % = 961.52; after the 100 DA refund, 2664.37
        // stays paid, and 2664.37 − 961.52 = 1702.85 is returned.
        assertEquals(List.of(961.52, 961.52, 0.0, 1702.85), List.of(vente.getDouble("totalTTC"), vente.getDouble("totalVerse"),
                vente.getDouble("restant"), vente.getDouble("montantTotalRetourne")));

        // remisée de 10 % (720 DA HT), la vente rendue en entier tombe à zéro : le clavier n'en retire que sa part remisée,
        // à son ajout comme à la modification de sa quantité
        ServeurStandIn.donnees.liste("ventes").get(0).put("remise", "10");
        ouvrir("fx_Button_Types_Vehicules");
        attendreLignes("1");
        cliquerIcone("1", RETOUR);
        Parent remisee = Programme.fenetre("TableauStockExemplaires");
        cliquerLigne(remisee, "TableauStockExemplaires", "Clavier");
        // le versé en trop s'ajoute au montant proposé, qui dépasse alors le total : son avertissement fermé
        Programme.repondre(ButtonType.OK);
        // Waits for the return window's total to reach 0.00 after the keyboard is added.
        Programme.attendre(() -> "0.00".equals(FournisseursTest.lire(remisee, "montant_total")));
        Programme.attendre(() -> remisee.lookup("#TableurPannier").lookup(".menu-button") != null);
        Programme.lancer(() -> ((MenuButton) remisee.lookup("#TableurPannier").lookup(".menu-button")).getItems().get(0).fire());
        AchatsTest.quantite("1");
        Programme.repondre(ButtonType.OK);
        // Setting the keyboard's quantity to 1 keeps the total at 0.00.
        assertEquals("0.00", FournisseursTest.texte(remisee, "montant_total"));
        Programme.fermer(remisee);

        // The returned sales list; it holds the one return made above.
        ouvrir("fx_Button_RetourVente");
        attendreLignes("1");
        // la recherche porte sur le numéro et le client de la vente
        Programme.rechercher(ecran, "Text_Recherche", "Karima");
        attendreLignes();
        Programme.rechercher(ecran, "Text_Recherche", "1");
        attendreLignes("1");
        cliquerIcone("1", 0);
        Parent details = Programme.fenetre("Articles");
        // The return details show the mouse, quantity 1 and the 1702.85 returned.
        assertEquals(List.of("Souris", "1", "1702.85"), fx(() -> List.of(
                String.valueOf(((TableView<?>) details.lookup("#Articles")).getColumns().get(1).getCellData(0)),
                String.valueOf(((TableView<?>) details.lookup("#Articles")).getColumns().get(2).getCellData(0)),
                ((TextField) details.lookup("#montant")).getText())));
        Programme.fermer(details);
    }

    // un client enregistré comme son formulaire l'envoie : plafond de crédit et crédit initial
    static void client(String nom, String plafond, String credit) throws Exception {
        // The ceiling and starting debt go as strings in seuil_credit and credit_initial, with a
        // fixed phone number.
        NetworkApi.httpPost(new JSONObject().put("nom", nom).put("telephone", "0555").put("seuil_credit", plafond)
                .put("credit_initial", credit), ExternalRoute.getRoutePostClients());
    }

    private void filtrer(LocalDate debut, LocalDate fin) throws Exception {
        // Opens the date filter, sets both dates on the FX thread, then applies the filter.
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#filtrer")));
        Parent filtre = Programme.fenetre("date_debut");
        fx(() -> {
            ((DatePicker) filtre.lookup("#date_debut")).setValue(debut);
            ((DatePicker) filtre.lookup("#date_fin")).setValue(fin);
            Programme.cliquer(filtre.lookup("#btn_filtrer"));
            return null;
        });
    }
}
