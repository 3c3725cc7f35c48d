package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.jfoenix.controls.JFXDatePicker;

import standin.ServeurStandIn;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.CommandeClientModel;
import torlabex.Routage.ExternalRoute;

// commandes des clients (menu Commandes) avec et sans livraison — ajout, listes par état, vente de la
// commande en attente, impression, suppression ; commandes de la marketplace passées par la boutique en ligne,
// validées dépôt par dépôt, leur état, leur suppression
public class CommandesClientsTest extends EcranTable<CommandeClientModel> {

    /**
     * The mouse's id, used to read its stock after each step.
     */
    private String souris;

    public CommandesClientsTest() {
        // Rows are addressed by reference, for example "CMD1".
        super("tabCommandesClient", "col_reference", CommandeClientModel::getReference);
    }

    @BeforeEach
    void ouvrirLesCommandesClients() throws Exception {
        ecran = Programme.ecranPayant("fx_btn_commandes", "fx_Button_Vehicules1");
        souris = sourisAmineEtOran();
    }

    // la souris (1000 DA, 10 en stock), le client Amine et la ville de livraison Oran (500 DA), envoyés comme leurs
    // formulaires (Organisation pour la ville) les envoient ; rend l'identifiant de la souris
    static String sourisAmineEtOran() throws Exception {
        // Price 1000, with 10 in stock.
        String souris = VentesFaciliteTest.produit("Souris", "1000", null, 10);
        VentesTest.client("Amine", "100000", "0");
        // Oran costs 500 for delivery, which is added to the delivered order's TTC.
        NetworkApi.httpPost(new JSONObject().put("designation", "Oran").put("tarif", "500"), ExternalRoute.getRoutePostVilleLivraison());
        return souris;
    }

    // l'éditeur ouvert par « Ajouter » : une commande de la souris livrée à Oran pour Amine, puis une sans livraison
    private void commander() throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        // The editor is found by its delivery combo.
        Parent editeur = Programme.fenetre("is_livraison_fx");
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_addClient")));
        // Amine is picked in the client chooser.
        VentesTest.cliquerLigne(Programme.fenetre("nbr_avis"), "TableauClient", "Amine");
        Programme.taper(editeur, "adresse_fx", "12 rue de la Gare");
        VentesFaciliteTest.choisirProduit(editeur, "Souris");
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btnValider")));
        assertEquals("commande de vente ajoutée avec succès", Programme.repondre(ButtonType.OK));
        fx(() -> {
            ((ComboBox<String>) editeur.lookup("#is_livraison_fx")).setValue("sans livraison");
            return null;
        });
        // After switching to "sans livraison", the mouse is picked again for the second order,
        // whose message is only acknowledged.
        VentesFaciliteTest.choisirProduit(editeur, "Souris");
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btnValider")));
        Programme.repondre(ButtonType.OK);
        Programme.fermer(editeur);
    }

    @Test
    void unProduitChoisiDeuxFoisCompteDeuxFoisDansLeTotal() throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        Parent editeur = Programme.fenetre("is_livraison_fx");
        VentesFaciliteTest.choisirProduit(editeur, "Souris");
        VentesFaciliteTest.choisirProduit(editeur, "Souris");
        // Two picks of the 1000 product give HT 2000; the test waits because the total updates
        // after each pick.
        Programme.attendre(() -> FournisseursTest.lire(editeur, "montant_ht").equals("2000"));
        Programme.fermer(editeur);
    }

    private void onglet(int rang) throws Exception {
        // Rank 0 is delivered orders, 1 orders without delivery and 2 the marketplace, as these
        // tests use them.
        fx(() -> {
            ((TabPane) ecran.lookup("#JFXTabPaneCmdClient")).getSelectionModel().select(rang);
            return null;
        });
    }

    // les références listées sans livraison pour cet état du filtre
    private List<String> sansLivraison(String etat) throws Exception {
        fx(() -> {
            ((ComboBox<String>) ecran.lookup("#combo_etat")).setValue(etat);
            return null;
        });
        // l'onglet choisi met son tableau dans la vue un peu après
        Programme.attendre(() -> ecran.lookup("#tabCommandesClient_sans_livraison") != null);
        TableView<CommandeClientModel> table = (TableView<CommandeClientModel>) ecran.lookup("#tabCommandesClient_sans_livraison");
        // A fixed pause so the list reflects the new state before it is read.
        Thread.sleep(300);
        return fx(() -> table.getItems().stream().map(CommandeClientModel::getReference).toList());
    }

    @Test
    void uneCommandeLivreeEtUneSansLivraisonAttendentLaVenteQuiPrendLeStockEtSImpriment() throws Exception {
        commander();
        attendreLignes("CMD1");
        // Recording orders leaves stock untouched at 10. The delivered TTC is 1000 × 1.19 = 1190,
        // plus a 1 % stamp of 11.9 = 1201.9, plus 500 for delivery = 1701.9.
        assertEquals(10.0, VentesFaciliteTest.stock(souris));
        // 1000 HT, TVA 19 %, timbre 1 %, 500 DA de livraison ; la seconde, le formulaire remis à zéro, garde le timbre du paiement en espèces
        assertEquals(List.of("1701.9"), fx(() -> colonne("col_ttc")));
        // Both stored orders keep timber at "1".
        assertEquals(List.of("1", "1"), ServeurStandIn.donnees.liste("commandes-clients").stream().map(c -> c.get("timber").toString()).toList());
        cliquerLigneVue();
        assertEquals("CMD1", fx(() -> ((TextField) ecran.lookup("#num_CodeBarre")).getText()));
        onglet(1);
        // CMD2 waits to be sold.
        assertEquals(List.of("CMD2"), sansLivraison("En attente d'etre vendu"));

        // la commande en attente vendue par la vente par commande
        Parent ventes = Programme.menu(FXMLLoginController.accueilStage.getScene().getRoot(), "fx_Button_Vehicules2");
        // The sales-by-order screen is reached from the home stage root; once its order combo
        // lists both orders, index 1 is chosen, the order later listed as sold.
        Programme.lancer(() -> Programme.cliquer(ventes.lookup("#btn_add")));
        Parent vente = Programme.fenetre("commande_fx");
        Programme.attendre(() -> ((ComboBox<?>) vente.lookup("#commande_fx")).getItems().size() == 2);
        fx(() -> {
            ((ComboBox<?>) vente.lookup("#commande_fx")).getSelectionModel().select(1);
            return null;
        });
        Programme.attendre(() -> ((TableView<?>) vente.lookup("#TableurPannier")).getItems().size() == 1);
        Programme.lancer(() -> Programme.cliquer(vente.lookup("#btnValider")));
        Programme.repondre(ButtonType.OK);
        Programme.fermer(vente);
        // The sale takes one mouse, so stock goes from 10 to 9.
        assertEquals(9.0, VentesFaciliteTest.stock(souris));
        ecran = Programme.menu(FXMLLoginController.accueilStage.getScene().getRoot(), "fx_Button_Vehicules1");
        attendreLignes("CMD1");
        onglet(1);
        assertEquals(List.of("CMD2"), sansLivraison("Vendu"));
        // CMD2 is now listed under "Vendu", and no order waits.
        assertEquals(List.of(), sansLivraison("En attente d'etre vendu"));
        onglet(0);
        attendreLignes("CMD1");
        // Icon 0 of CMD1 prints the delivery slip, whose delivery date is today.
        cliquerIcone("CMD1", 0);
        List<String> bon = Programme.imprimer("BonLivraisonA4");
        assertTrue(bon.containsAll(List.of("Bon de Livraison", "Client : Amine", "Souris", "Date de livraison : " + java.time.LocalDate.now(),
                "Lieu de livraison : 12 rue de la Gare")), bon.toString());
        List<List<String>> lignes = Programme.exporter(ecran.lookup("#exporter"));
        // Export row 1 gives the reference and the client, and column 4 holds the TTC of 1701.9.
        assertEquals(List.of("CMD1", "Amine", "1701.9"), List.of(lignes.get(1).get(0), lignes.get(1).get(1), lignes.get(1).get(4)));
    }

    private void cliquerLigneVue() throws Exception {
        Programme.lancer(() -> ProduitsTest.cliquerLigne(table(), 0));
        // Waits until the barcode field is filled, which shows the row click loaded its details.
        Programme.attendre(() -> !((TextField) ecran.lookup("#num_CodeBarre")).getText().isEmpty());
    }

    @Test
    void uneCommandeSansArticleEstRefuseeEtUneCommandeVendueNeSeSupprimePas() throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        Parent editeur = Programme.fenetre("is_livraison_fx");
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btnValider")));
        // An empty editor is refused for the missing client first.
        assertEquals("Vous devez choisir client !", Programme.repondre(ButtonType.OK));
        Programme.fermer(editeur);
        // A direct API call with no exemplaires is rejected with 422, and nothing is stored.
        assertEquals(422, NetworkApi.httpPostAvecResponse(new JSONObject().put("client_id", "1").put("exemplaires", new JSONArray()),
                ExternalRoute.getRoutePostCommandesClientAvecBon()));
        assertTrue(ServeurStandIn.donnees.liste("commandes-clients").isEmpty());

        commander();
        attendreLignes("CMD1");
        // vendue, la commande livrée ne se supprime plus ; la vente supprimée, elle le peut
        String commande = ServeurStandIn.donnees.liste("commandes-clients").get(0).getString("id");
        // A sale is posted directly for the delivered order, the first one stored.
        NetworkApi.httpPost(new JSONObject().put("commande_id", commande).put("remise", "0"), ExternalRoute.getRoutePostVentesCommandes());
        cliquerIcone("CMD1", 2);
        Programme.repondre(ButtonType.OK);
        // After the confirmation, deletion is refused with this message.
        assertEquals("Cette commande est vendue : supprimez d'abord sa vente", Programme.repondre(ButtonType.OK));
        // Once that sale is deleted, the same deletion goes through.
        NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteVentesCommandes(ServeurStandIn.donnees.liste("ventes").get(0).getString("id")));
        attendreLignes("CMD1");
        cliquerIcone("CMD1", 2);
        Programme.repondre(ButtonType.OK);
        Programme.repondre(ButtonType.OK);
        attendreLignes();
        // Only CMD2 is left on the server.
        assertEquals(List.of("CMD2"), Programme.stockes("commandes-clients", "reference"));
    }

    @Test
    void uneCommandeDeLaBoutiqueEnLigneSeValideDepotParDepotPuisChangeDEtat() throws Exception {
        // la boutique en ligne, autre client du serveur, passe commande d'un produit publié, sans jeton
        NetworkApi.httpPost(new JSONObject().put("produits", new JSONArray().put(new JSONObject().put("produit_id", souris).put("categorie_id", "0"))),
                ExternalRoute.getRoutePublierExemplaire());
        // The product was published first so the shop can order it, and the city id links the
        // order to Oran.
        String ville = ServeurStandIn.donnees.liste("villes-livraison").get(0).getString("id");
        JSONObject commande = new JSONObject().put("client", new JSONObject().put("nom", "Yacine").put("telephone", "0661").put("email", "y@web.test"))
                .put("ville_id", ville).put("adresse", "3 rue du Port").put("exemplaires", new JSONArray().put(new JSONObject().put("exemplaire_id", souris).put("quantite", 2)));
        // A raw HTTP request with only a JSON content type, sent to the shop route under the
        // user's id; the body becomes the failure message.
        java.net.http.HttpResponse<String> reponse = java.net.http.HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(
                java.net.URI.create(ServeurStandIn.adresse() + "/api/v1/boutique/" + FXMLLoginController.user.getId() + "/commandes"))
                .header("Content-Type", "application/json").POST(java.net.http.HttpRequest.BodyPublishers.ofString(commande.toString())).build(),
                java.net.http.HttpResponse.BodyHandlers.ofString());
        assertEquals(200, reponse.statusCode(), reponse.body());

        onglet(2);
        TableView<CommandeClientModel> web = (TableView<CommandeClientModel>) ecran.lookup("#tabCommandesClient11");
        // The order appears on the marketplace tab as "à valider".
        Programme.attendre(() -> web.getItems().size() == 1 && "à valider".equals(web.getItems().get(0).getEtat()));
        // The empty braces make an anonymous EcranTable bound to the marketplace table and its
        // reference column; ecran is then set so its lookups use this screen.
        EcranTable<CommandeClientModel> marketplace = new EcranTable<>("tabCommandesClient11", "col_reference11", CommandeClientModel::getReference) {
        };
        marketplace.ecran = ecran;
        marketplace.cliquerIcone("WEB1", 0);
        Parent validation = Programme.fenetre("TableurCmdMarketPlace");
        // HT is 2 × 1000 = 2000.
        assertEquals(List.of("Yacine", "3 rue du Port", "2000"), fx(() -> List.of(((javafx.scene.control.Label) validation.lookup("#NomClient")).getText(),
                ((javafx.scene.control.Label) validation.lookup("#AdresseClient")).getText(), ((javafx.scene.control.Label) validation.lookup("#montant_ht")).getText())));
        // sans dépôt choisi pour la ligne, refusée
        Programme.lancer(() -> Programme.cliquer(validation.lookup("#btnValider")));
        // With no depot chosen for the line, validation is refused.
        assertEquals("La quantité doit être ajoutée pour tous les produits!", Programme.repondre(ButtonType.OK));
        // The depot button is the button inside a table cell; the test waits until it is rendered.
        Programme.attendre(() -> validation.lookupAll(".button").stream().anyMatch(b -> b.getParent() instanceof javafx.scene.control.TableCell));
        Programme.lancer(() -> validation.lookupAll(".button").stream().filter(b -> b.getParent() instanceof javafx.scene.control.TableCell)
                .findFirst().ifPresent(b -> Programme.cliquer(b)));
        Parent depots = Programme.fenetre("DepotsDispo");
        // Exactly one depot offers the product.
        Programme.attendre(() -> ((TableView<?>) depots.lookup("#DepotsDispo")).getItems().size() == 1);
        Programme.lancer(() -> ProduitsTest.cliquerLigne((TableView<?>) depots.lookup("#DepotsDispo"), 0));
        Programme.lancer(() -> Programme.cliquer(depots.lookup("#btnValider")));
        // The delivery date is set two days ahead before validating.
        Programme.lancer(() -> {
            ((JFXDatePicker) validation.lookup("#date_livraison_fx")).setValue(java.time.LocalDate.now().plusDays(2));
            Programme.cliquer(validation.lookup("#btnValider"));
        });
        // Validation takes the 2 ordered, so stock goes from 10 to 8.
        Programme.attendre(() -> VentesFaciliteTest.stock(souris) == 8.0);
        Programme.attendre(() -> web.getItems().size() == 1 && "en attente".equals(web.getItems().get(0).getEtat()));

        // l'état de sa livraison
        marketplace.cliquerIcone("WEB1", 1);
        Parent etat = Programme.fenetre("Hetat");
        fx(() -> {
            ((ComboBox<String>) etat.lookup("#etat")).setValue("en cours");
            Programme.cliquer(etat.lookup("#valider"));
            return null;
        });
        // The new state is checked on the server.
        assertEquals("en cours", NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesMarketPlace(ServeurStandIn.donnees.liste("commandes-marketplace").get(0).getString("id")))
                .getJSONObject("data").getString("etat"));
        // supprimée, ses articles reviennent au stock (la liste rafraîchie par le changement d'état)
        Thread.sleep(500);
        marketplace.cliquerIcone("WEB1", 2);
        Programme.repondre(ButtonType.OK);
        Programme.repondre(ButtonType.OK);
        Programme.attendre(() -> web.getItems().isEmpty());
        // Stock is back to 10 after deletion.
        assertEquals(10.0, VentesFaciliteTest.stock(souris));
    }
}
