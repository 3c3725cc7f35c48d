/*
 * Checks the reporting screens against a fixed set of operations posted before each test:
 * statistics charts, income, accounting, inventory states and the history log. Each test sets up a
 * paid account, then posts a client, a supplier, one product, a billed purchase, a billed sale and
 * two expense payments a day apart, so every asserted figure can be traced back to those amounts.
 * Helpers read labels, bar charts and table rows, and dates() sets a period one picker at a time,
 * letting the server settle in between. For example, the sale is 4 × 150 = 600 HT, which becomes
 * 714 with 19 % tax, and the purchase is 1000 HT, which becomes 1090 with 9 % tax.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;

import io.github.palexdev.materialfx.controls.MFXDatePicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleClient;
import torlabex.Models.ModeleFournisseur;
import torlabex.Models.VenteModel;
import torlabex.Routage.ExternalRoute;

// statistiques, revenus, comptabilité, inventaire, historique — calculés de ce que les écrans ont
// enregistré, pour la période demandée
public class AnalysesTest {

    private static final LocalDate AUJOURDHUI = LocalDate.now(), HIER = AUJOURDHUI.minusDays(1);

    // offre payante ; envoyés comme leurs éditeurs les envoient : un achat facturé (TVA 9 %) de 10 Sucre à 100 DA chez
    // Cevital, une vente facturée (TVA 19 %) de 4 Sucre à 150 DA au client Amine payée 200 DA, deux charges de loyer :
    // 800 DA hier, 300 DA aujourd'hui
    @BeforeEach
    void desOperationsSurDeuxJours() throws Exception {
        Programme.professionnel();
        NetworkApi.httpPost(ModeleClient.toJson(new ModeleClient("Amine", "0555", "", "", "", "Alger", "", "", "")), ExternalRoute.getRoutePostClients());
        NetworkApi.httpPost(ModeleFournisseur.toJson(new ModeleFournisseur("Cevital", "0550", "", "", "", "", "", "", "")), ExternalRoute.getRoutePostFournisseurs());
        ProduitsTest.creer("Sucre", "SU-1", "100", "150", "5");
        // Default depot of the logged-in user; every posted line draws from it.
        String depot = FXMLLoginController.user.getDefaultDepot().getId();
        // The supplier and the client are taken at index 1, after an entry that was stored before
        // these posts.
        NetworkApi.httpPost(new JSONObject().put("fournisseur_id", id("fournisseurs", 1)).put("tva", 9).put("timber", 0).put("exemplaires", new JSONArray()
                .put(new JSONObject().put("exemplaire_id", id("exemplaires", 0)).put("depot_id", depot).put("quantite", 10).put("prix_achat", 100))), ExternalRoute.getRoutePostAchat());
        // Sale: 4 × 150 = 600, plus 19 % = 714; 200 is paid, so 514 is left.
        NetworkApi.httpPost(new JSONObject().put("facture", true).put("client_id", id("clients", 1)).put("tva", "19").put("timber", "0").put("remise", "0")
                .put("exemplaires", new JSONArray().put(new JSONObject().put("exemplaire_id", id("exemplaires", 0)).put("depot_id", depot).put("quantite", 4).put("prix", 150)))
                .put("versement", new JSONObject().put("montant", 200).put("modalite_paiement", "espece")), ExternalRoute.getRoutePostVentesComptoirAvecBon());
        // The expense category must exist before the payments that refer to its id.
        NetworkApi.httpPost(new JSONObject().put("designation", "Loyer"), ExternalRoute.getRoutePostCategoireCharge());
        // 800 yesterday and 300 today, so any period covering both totals 1100.
        for (Object[] charge : new Object[][]{{800, HIER}, {300, AUJOURDHUI}}) {
            NetworkApi.httpPost(new JSONObject().put("montant", charge[0]).put("modalite_paiement", "espece").put("categorie_id", id("types-charges", 0))
                    .put("date_paiement", charge[1].toString()), ExternalRoute.getRoutePostCharge());
        }
    }

    private static String id(String collection, int rang) {
        // Id of the stored record at this index, in insertion order.
        return ServeurStandIn.donnees.liste(collection).get(rang).getString("id");
    }

    private static String texte(Parent racine, String fxId) throws Exception {
        return fx(() -> ((Label) racine.lookup("#" + fxId)).getText());
    }

    private static void attendreTexte(Parent racine, String fxId, String valeur) throws Exception {
        // Polls the label until it shows exactly this text.
        Programme.attendre(() -> valeur.equals(((Label) racine.lookup("#" + fxId)).getText()));
    }

    // l'une après l'autre, comme on les choisit : ce que la première recharge a fini avant la seconde
    private static void dates(Parent racine, String debut, String fin, LocalDate du, LocalDate au) throws Exception {
        fx(() -> {
            ((DatePicker) racine.lookup("#" + debut)).setValue(du);
            return null;
        });
        ServeurStandIn.attendreLeCalme();
        fx(() -> {
            ((DatePicker) racine.lookup("#" + fin)).setValue(au);
            return null;
        });
    }

    // chaque graphe de ce conteneur : son titre, puis catégorie=valeur de chaque série
    private static List<String> graphes(Node conteneur) {
        List<String> graphes = new ArrayList<>();
        for (Node noeud : conteneur.lookupAll(".chart")) {
            // Each chart is written as its title, a space, then each series' points as x=y joined
            // by commas, with series separated by " | "; for example a title followed by
            // "Loyer=1100.0".
            BarChart<?, ?> graphe = (BarChart<?, ?>) noeud;
            graphes.add(graphe.getTitle() + " " + graphe.getData().stream().map(serie -> serie.getData().stream()
                    .map(d -> d.getXValue() + "=" + d.getYValue()).collect(Collectors.joining(","))).collect(Collectors.joining(" | ")));
        }
        return graphes;
    }

    // le texte de chaque ligne de ce tableau, ses cellules jointes par « ; »
    private static List<String> lignes(Parent racine, String table) {
        // A missing table gives an empty list instead of failing.
        TableView<?> vue = (TableView<?>) racine.lookup("#" + table);
        List<String> lignes = new ArrayList<>();
        for (int i = 0; vue != null && i < vue.getItems().size(); i++) {
            int rang = i;
            // Values come from getCellData rather than rendered cells, so rows scrolled out of
            // view are read too; a null value is written as "null".
            lignes.add(vue.getColumns().stream().map(c -> String.valueOf(c.getCellData(rang))).collect(Collectors.joining(";")));
        }
        return lignes;
    }

    @Test
    void lesStatistiquesMontrentChargesVentesEtVersementsDeLaPeriodeEtSImpriment() throws Exception {
        Programme.ecran(null, "btn_statistique");
        Parent stats = Programme.fenetre("GridStatistique");
        // French month name followed by the year, matching the category labels of the per-month
        // charts.
        String mois = AUJOURDHUI.format(java.time.format.DateTimeFormatter.ofPattern("MMMM yyyy", java.util.Locale.FRENCH));
        Programme.attendre(() -> graphes(stats.lookup("#GridStatistique")).size() == 4);
        List<String> graphes = fx(() -> graphes(stats.lookup("#GridStatistique")));
        // The default period covers both days: expenses 800 + 300 = 1100, and the best seller is
        // the product code with 4 units.
        assertEquals(List.of("Graphe des types de dépenses Loyer=1100.0", "Graphe des meilleures ventes SU-1=4.0"), graphes.subList(0, 2));
        assertTrue(graphes.get(2).startsWith("Graphe nombre de ventes par type " + mois + "=1.0 | "), graphes.get(2));
        // This month's payments total the 200 paid on the sale.
        assertTrue(graphes.get(3).matches("Graphe des versements par type .* \\| .*" + mois + "=200.0"), graphes.get(3));
        // hier seulement : la charge d'hier, aucune vente ; la fin avant le début : rien
        dates(stats, "date_debutGraph", "date_finGraph", HIER, HIER);
        // Yesterday alone gives only the 800 expense, and the best-sales chart has no points,
        // leaving only its title and a trailing space.
        Programme.attendre(() -> graphes(stats.lookup("#GridStatistique")).subList(0, 2).equals(List.of("Graphe des types de dépenses Loyer=800.0",
                "Graphe des meilleures ventes ")));
        dates(stats, "date_debutGraph", "date_finGraph", AUJOURDHUI, HIER);
        // A start date after the end date leaves the expense chart empty.
        Programme.attendre(() -> graphes(stats.lookup("#GridStatistique")).get(0).equals("Graphe des types de dépenses "));
        // imprimer : les graphes de la période rassemblés pour l'impression (sans imprimante, rien n'est envoyé)
        dates(stats, "date_debutGraph", "date_finGraph", AUJOURDHUI, AUJOURDHUI);
        fx(() -> {
            Programme.cliquer(stats.lookup("#imprimer"));
            return null;
        });
        // Printing copies the day's charts into listeCharts: today's 300 expense and the 4 units
        // sold.
        assertEquals(List.of("Graphe des types de dépenses Loyer=300.0", "Graphe des meilleures ventes SU-1=4.0"), fx(() -> graphes(stats.lookup("#listeCharts"))).subList(0, 2));
        assertEquals(4, fx(() -> graphes(stats.lookup("#listeCharts"))).size());
    }

    // un compte de services (son abonnement, réglé ici comme l'offre) : les types de service les plus demandés et les
    // prestations facturées et non facturées par mois
    @Test
    void lesStatistiquesDUnCompteDeServices() throws Exception {
        Programme.prestations();
        // The account type is switched in the server's settings before logging in again, so the
        // new session reads it.
        ServeurStandIn.compte.reglages().getJSONObject("version_systeme").put("type_abonnement", "service");
        Programme.connecter();
        // The second service is marked as not billed; the chart below expects two of one service
        // type and one of another, and two billed services against one unbilled for the month.
        for (JSONObject prestation : List.of(Programme.prestation(1, 0), Programme.prestation(2, 0).put("type", "prestation-non-facture"), Programme.prestation(1, 1))) {
            NetworkApi.httpPost(prestation, ExternalRoute.getRoutePostService());
        }
        Programme.ecran(null, "btn_statistique");
        Parent stats = Programme.fenetre("GridStatistique");
        String mois = AUJOURDHUI.format(java.time.format.DateTimeFormatter.ofPattern("MMMM yyyy", java.util.Locale.FRENCH));
        Programme.attendre(() -> graphes(stats.lookup("#GridStatistique")).size() == 4);
        assertEquals(List.of("Graphe des types service Vidange=2.0,Diagnostic=1.0", "Graphique du nombre de ventes de services " + mois + "=2.0 | " + mois + "=1.0"),
                fx(() -> graphes(stats.lookup("#GridStatistique"))).subList(1, 3));
    }

    // l'inventaire ouvert de la fenêtre principale
    private static Parent inventaire() throws Exception {
        Parent fenetre = Programme.fenetrePrincipale();
        Programme.lancer(() -> Programme.cliquer(fenetre.lookup("#inventaire")));
        return Programme.fenetre("inve_home");
    }

    // l'état de ce bouton ouvert, son nombre d'opérations (ce label) attendu
    private static void etat(Parent inventaire, String bouton, String label, String nombre) throws Exception {
        // A label beside fx_total is set to "?" before the state is switched, so a count left over
        // from the previous state is not taken for the new one.
        fx(() -> {
            ((Label) inventaire.lookup("#fx_total").getParent().getChildrenUnmodifiable().get(1)).setText("?");
            Programme.cliquer(inventaire.lookup("#" + bouton));
            return null;
        });
        attendreTexte(inventaire, label, nombre);
    }

    @Test
    void lesRevenusDuJourDeSeptJoursEtDUnePeriodeLesCreditsEtLeCapital() throws Exception {
        Parent revenus = Programme.ecran(null, "btn_revenus");
        // brut : la vente (714) ; net : moins le prix d'achat des 4 Sucre (400) ; dépenses : 300 aujourd'hui, 1 100 sur 7 jours ;
        // crédits : la vente moins ses 200 DA versés, l'achat impayé ; capital : 6 Sucre à 100 DA et la caisse (200 DA)
        attendreTexte(revenus, "brut1", "714");
        // Worked: net 714 − 400 = 314; day net 314 − 300 = 14; 7-day net 314 − 1100 = −786; client
        // credit 714 − 200 = 514; supplier credit is the unpaid 1090; capital is 6 × 100 + 200 =
        // 800.
        assertEquals(List.of("314", "300", "14", "1100", "-786", "714", "514", "1090", "800"), List.of(texte(revenus, "net1"), texte(revenus, "depense_total1"),
                texte(revenus, "depnseNet1"), texte(revenus, "depense_total7"), texte(revenus, "depnseNet7"), texte(revenus, "brutPeriode"),
                texte(revenus, "fx_credit_client"), texte(revenus, "fx_credit_fournisseur"), texte(revenus, "fx_capital")));
        // hier : la charge d'hier, aucune vente ni crédit ; une fin avant le début : rien
        fx(() -> {
            ((MFXDatePicker) revenus.lookup("#date_debut1")).setValue(HIER);
            ((MFXDatePicker) revenus.lookup("#date_fin1")).setValue(HIER);
            return null;
        });
        // Yesterday only: expenses 800, no sale, net −800.
        attendreTexte(revenus, "depense_totalPeriode", "800");
        assertEquals(List.of("0", "0", "-800"), List.of(texte(revenus, "brutPeriode"), texte(revenus, "fx_credit_client"), texte(revenus, "depnseNetPeriode")));
        fx(() -> {
            ((MFXDatePicker) revenus.lookup("#date_debut1")).setValue(AUJOURDHUI);
            return null;
        });
        // The start moves to today while the end stays yesterday, so the period is empty.
        attendreTexte(revenus, "depense_totalPeriode", "0");
        assertEquals("0", texte(revenus, "brutPeriode"));
    }

    @Test
    void laComptabiliteDUnMoisEtSonExportExcel() throws Exception {
        Parent compta = Programme.ecran(null, "btn_comptabilite");
        // achats HT 1 000 et TVA 90 ; ventes HT 600 et TVA 114 ; TVA à payer 114 - 90
        attendreTexte(compta, "total_achat_ht", "1000");
        // Tax due is 114 − 90 = 24; the unbilled totals are 0 because every operation here is
        // billed.
        assertEquals(List.of("90", "600", "114", "0", "90", "24", "0", "0"), List.of(texte(compta, "tva_achat"), texte(compta, "chiffres_affaires"),
                texte(compta, "tva_vente"), texte(compta, "precompte"), texte(compta, "deduction"), texte(compta, "tva_payer"),
                texte(compta, "total_achat_nonFacture"), texte(compta, "total_vente_nonFacture")));
        // The client row of the export: 600 HT, 714 TTC, one sale.
        assertEquals(List.of(List.of("Client", "Total HT", "Total TTC", "Nombre de ventes"), List.of("Amine", "600", "714", "1")),
                Programme.exporter(compta.lookup("#exporter")));
        // ce mois-ci de l'année de travail (celle d'aujourd'hui, comme le choix de l'année la règle), puis un autre mois : rien
        FXMLLoginController.user.setAnnee(String.valueOf(AUJOURDHUI.getYear()));
        ComboBox<?> mois = (ComboBox<?>) compta.lookup("#comboMois");
        fx(() -> {
            // Selecting the month number picks the current month, so month m sits at index m.
            mois.getSelectionModel().select(AUJOURDHUI.getMonthValue());
            return null;
        });
        attendreTexte(compta, "tva_payer", "24");
        fx(() -> {
            // m % 12 + 1 is the next month and wraps December (12) to 1; no operation falls in it.
            mois.getSelectionModel().select(AUJOURDHUI.getMonthValue() % 12 + 1);
            return null;
        });
        attendreTexte(compta, "total_achat_ht", "0");
        assertTrue(lignes(compta, "tableux").isEmpty());
    }

    @Test
    void lInventaireParProduitSesHuitEtatsLaPeriodeEtLExportExcel() throws Exception {
        Parent inventaire = inventaire();
        // les produits : 6 Sucre en stock
        Programme.attendre(() -> lignes(inventaire, "tabPointage1").size() == 1);
        // Name, code, then 6 = 10 bought − 4 sold.
        assertTrue(fx(() -> lignes(inventaire, "tabPointage1").get(0)).startsWith("Sucre;SU-1;6;"));
        // chaque état : ses opérations de la période et leurs totaux (les autres états : lInventaireEtLesRevenusDes…)
        etat(inventaire, "achat", "total_achats", "1");
        etat(inventaire, "ventefacture", "total_ventes", "1");
        etat(inventaire, "ventenonfacture", "total_ventes", "0");
        // Back to the purchase state to read its totals: 1000 HT, 1090 with 9 % tax, all of it
        // unpaid.
        fx(() -> {
            Programme.cliquer(inventaire.lookup("#achat"));
            return null;
        });
        attendreTexte(inventaire, "totalTTC", "1090");
        assertEquals(List.of("1000", "1090", "1090"), List.of(texte(inventaire, "totalHT"), texte(inventaire, "total_avec_facturation"), texte(inventaire, "totalrestant")));
        Programme.attendre(() -> lignes(inventaire, "tabAchat").size() == 1);
        // Row 1 of the Excel export is the purchase: supplier, HT, TTC, remaining.
        List<List<String>> excel = Programme.exporter(inventaire.lookup("#btn_excel"));
        assertEquals(List.of("Cevital", "1000", "1090", "1090"), excel.get(1).subList(0, 4));
        // hier seulement : aucun achat
        dates(inventaire, "date_debut", "date_fin", HIER, HIER);
        // Yesterday has no purchase.
        attendreTexte(inventaire, "total_achats", "0");
    }

    // envoyées comme leurs éditeurs les envoient : une vente par facilité de 2 Sucre (+10 %, 330 DA) payée 50 puis 30 DA
    // sur son échéancier, une commande de 2 Sucre livrée à Oran (500 DA de frais) payée 100 DA puis vendue par la vente
    // par commande ; chacune dans son état de l'inventaire avec ses totaux, et dans les revenus du jour
    @Test
    void lInventaireEtLesRevenusDesVentesParFaciliteCommandesLivraisonsEtVentesParCommande() throws Exception {
        // Delivery town with a 500 tariff.
        NetworkApi.httpPost(new JSONObject().put("designation", "Oran").put("tarif", "500"), ExternalRoute.getRoutePostVilleLivraison());
        // The same line is copied with a 10 % increase for the instalment sale and used as it is
        // for the order.
        JSONObject ligne = new JSONObject().put("exemplaire_id", id("exemplaires", 0)).put("depot_id", FXMLLoginController.user.getDefaultDepot().getId())
                .put("quantite", "2").put("prix", "150");
        // 2 × 150 = 300, plus 10 % = 330, with two due dates: today and 30 days later.
        JSONObject facilite = new JSONObject().put("client_id", id("clients", 1)).put("tva", "0").put("timber", "0").put("remise", "0")
                .put("exemplaires", new JSONArray().put(new JSONObject(ligne.toString()).put("augmentation", "10")))
                .put("dates", new JSONArray().put(AUJOURDHUI.toString()).put(AUJOURDHUI.plusDays(30).toString()));
        NetworkApi.httpPost(facilite.put("versement", new JSONObject().put("montant", "50").put("modalite_paiement", "espece")), ExternalRoute.getRoutePostVentesParFaciliteAvecBon());
        // Index 1 of ventes is the instalment sale, since index 0 is the billed sale from the
        // setup; 50 + 30 = 80 paid leaves 250.
        NetworkApi.httpPost(new JSONObject().put("montant", "30").put("modalite_paiement", "espece").put("vente_id", id("ventes", 1)), ExternalRoute.getRouteAddVersementVente());
        // Order: 2 × 150 = 300 plus 500 delivery = 800, with 100 paid.
        NetworkApi.httpPost(new JSONObject().put("client_id", id("clients", 1)).put("is_livraison", true).put("tva", "0").put("timber", "0").put("remise", "0")
                .put("details", "").put("exemplaires", new JSONArray().put(ligne)).put("ville_id", id("villes-livraison", 0))
                .put("livraison", new JSONObject().put("adresse", "12 rue de la Gare").put("dateLivraison", AUJOURDHUI.toString()))
                .put("versement", new JSONObject().put("montant", "100").put("modalite_paiement", "espece")), ExternalRoute.getRoutePostCommandesClientAvecBon());
        // Sells the order by its id with no discount and no payment, using the same body the
        // sale-by-order editor posts.
        NetworkApi.httpPost(VenteModel.toJsonParCommande(id("commandes-clients", 0), "0", null), ExternalRoute.getRoutePostVentesCommandes());

        Parent inventaire = inventaire();
        etat(inventaire, "ventefacilite", "total_ventes", "1");
        attendreTexte(inventaire, "totalTTC", "330");
        assertEquals(List.of("250", "80"), List.of(texte(inventaire, "totalrestant"), texte(inventaire, "total_paye")));
        etat(inventaire, "ventecommande", "total_ventes", "1");
        attendreTexte(inventaire, "totalTTC", "800");
        // 800 − 100 = 700 left.
        assertEquals(List.of("700", "100"), List.of(texte(inventaire, "totalrestant"), texte(inventaire, "total_paye")));
        etat(inventaire, "commandes", "total_achats", "1");
        Programme.attendre(() -> lignes(inventaire, "tabCommandesClient").size() == 1);
        // Order row: reference CMD1, the client, then the 800 total in its last cell.
        assertTrue(fx(() -> lignes(inventaire, "tabCommandesClient").get(0)).matches("CMD1;Amine;.*;800"), fx(() -> lignes(inventaire, "tabCommandesClient")).toString());
        List<String> commande = Programme.exporter(inventaire.lookup("#btn_excel")).get(1);
        assertEquals(List.of("CMD1", "Amine", "800"), List.of(commande.get(0), commande.get(1), commande.get(commande.size() - 1)));
        etat(inventaire, "livraison", "total_achats", "1");
        Programme.attendre(() -> lignes(inventaire, "table_livraison_fx").size() == 1);
        assertTrue(fx(() -> lignes(inventaire, "table_livraison_fx").get(0)).startsWith("Amine;Oran;"), fx(() -> lignes(inventaire, "table_livraison_fx")).toString());
        // hier : aucune livraison
        dates(inventaire, "date_debut", "date_fin", HIER, HIER);
        // Yesterday has no delivery.
        attendreTexte(inventaire, "total_achats", "0");
        // revenus du jour : la vente facturée (714), celle par facilité et celle par commande ; leurs restes dus
        Parent revenus = Programme.ecran(null, "btn_revenus");
        // The day's gross income is 1844 = 714 + 330 + 800, and client credit is 1464 = 514 + 250
        // + 700.
        attendreTexte(revenus, "brut1", "1844");
        assertEquals("1464", texte(revenus, "fx_credit_client"));
    }

    @Test
    void lesAchatsEtVentesDUnProduitDansLInventaire() throws Exception {
        Parent inventaire = inventaire();
        // Waits until a cell of the product table shows a Pane graphic, which holds the row's view
        // icon.
        Programme.attendre(() -> inventaire.lookup("#tabPointage1").lookupAll(".table-cell").stream()
                .anyMatch(c -> c instanceof javafx.scene.control.TableCell<?, ?> && ((javafx.scene.control.TableCell<?, ?>) c).getGraphic() instanceof Pane));
        fx(() -> {
            Node oeil = inventaire.lookup("#tabPointage1").lookupAll(".table-cell").stream().map(c -> ((javafx.scene.control.TableCell<?, ?>) c).getGraphic())
                    .filter(g -> g instanceof Pane).findFirst().get();
            // Clicks the pane's first child to open the product detail, then filters its sales to
            // billed ones.
            Programme.clic(((Pane) oeil).getChildren().get(0));
            ((ComboBox<String>) inventaire.lookup("#TypeVente")).setValue("facture");
            return null;
        });
        Programme.attendre(() -> inventaire.lookup("#Detail").isVisible() && lignes(inventaire, "tabVentes").size() == 1);
        // Purchase row: supplier, HT, TTC, remaining, the stored creation time and the user name.
        assertEquals(List.of("Cevital;1000;1090;1090;" + ServeurStandIn.donnees.liste("achats").get(0).getString("created_at") + ";Magasin Démo"),
                fx(() -> lignes(inventaire, "tabAchat")));
        assertTrue(fx(() -> lignes(inventaire, "tabVentes").get(0)).matches("1;Amine;.*;714"));
        // son export : le numéro, le client, la date et le TTC de la vente sous leurs en-têtes
        assertEquals(List.of(List.of("N°", "Nom client", "Date de vente", "Montant TTC"),
                List.of("1", "Amine", ServeurStandIn.donnees.liste("ventes").get(0).getString("created_at"), "714")), Programme.exporter(inventaire.lookup("#exporter11")));
        // des ventes non facturées de ce produit : aucune
        fx(() -> {
            ((ComboBox<String>) inventaire.lookup("#TypeVente")).setValue("non facture");
            return null;
        });
        // The product has no unbilled sale, so the table empties.
        Programme.attendre(() -> lignes(inventaire, "tabVentes").isEmpty());
    }

    @Test
    void lHistoriqueNoteChaqueAjoutModificationEtSuppressionAvecSonUtilisateur() throws Exception {
        String type = id("types-charges", 0);
        NetworkApi.httpPost(new JSONObject().put("designation", "Électricité"), ExternalRoute.getRouteRouteUpdateCategoireCharge(type));
        // Renaming and then deleting the expense category adds two history entries.
        NetworkApi.httpPost(new JSONObject(), ExternalRoute.getRouteDeleteCategoireCharge(type));
        Parent historique = Programme.ecran(null, "fx_Button_Historique");
        Programme.attendre(() -> lignes(historique, "tabHistorique").size() > 5);
        // The last cell of each row is cut off before comparing.
        List<String> lignes = fx(() -> lignes(historique, "tabHistorique")).stream().map(l -> l.substring(0, l.lastIndexOf(';'))).toList();
        // Newest first: the deletion, then the modification.
        assertEquals(List.of("Magasin Démo;Suppression : types-charges/" + type, "Magasin Démo;Modification : types-charges/" + type), lignes.subList(0, 2));
        assertTrue(lignes.containsAll(List.of("Magasin Démo;Ajout : achats", "Magasin Démo;Ajout : ventes-comptoir", "Magasin Démo;Ajout : charges")));
        // la recherche : les événements des charges et de leurs types
        Programme.rechercher(historique, "Text_Recherche1", "charges");
        // Searching "charges" keeps five rows: the category's creation, modification and deletion,
        // and the two expense payments.
        Programme.attendre(() -> lignes(historique, "tabHistorique").size() == 5);
        // The export has a header plus those five rows.
        assertEquals(6, Programme.exporter(historique.lookup("#exporter")).size());
    }
}
