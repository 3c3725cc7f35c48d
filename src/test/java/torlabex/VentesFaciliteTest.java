package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.time.LocalDate;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.jfoenix.controls.JFXDatePicker;

import standin.ServeurStandIn;
import standin.Stock;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.VenteModel;
import torlabex.Routage.ExternalRoute;

// ventes par facilité (menu Ventes) — l'éditeur et son programme de paiement, le paiement d'une échéance,
// l'impression, l'export Excel, la suppression
public class VentesFaciliteTest extends EcranTable<VenteModel> {

    private String souris;

    public VentesFaciliteTest() {
        super("tabVentes", "col_num", VenteModel::getNumeroOrder);
    }

    @BeforeEach
    void ouvrirLesVentesParFacilite() throws Exception {
        ecran = Programme.ecranPayant("fx_btn_vente", "fx_Button_Vehicules");
        attendreTable();
        // 1000 DA au détail, 10 % de plus à crédit
        souris = produit("Souris", "1000", "10", 10);
        VentesTest.client("Amine", "100000", "0");
    }

    // un produit du dépôt initial, entré par un achat comme son éditeur l'envoie ; rend son identifiant
    static String produit(String designation, String prix, String pourcentage, int quantite) throws Exception {
        ProduitsTest.creer(designation, designation.substring(0, 1) + "-1", prix, prix, "2", pourcentage);
        List<String> ids = Programme.stockes("exemplaires", "id");
        String id = ids.get(ids.size() - 1);
        NetworkApi.httpPost(new JSONObject().put("tva", 0).put("timber", 0).put("exemplaires", new JSONArray().put(new JSONObject()
                .put("exemplaire_id", id).put("depot_id", depot()).put("quantite", quantite).put("prix_achat", 500))), ExternalRoute.getRoutePostAchat());
        return id;
    }

    static String depot() {
        return FXMLLoginController.user.getDefaultDepot().getId();
    }

    static double stock(String exemplaire) {
        return Stock.quantite(exemplaire, depot(), null);
    }

    // le produit choisi dans le stock du dépôt de l'éditeur (bouton #btn_add)
    static void choisirProduit(Parent editeur, String designation) throws Exception {
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_add")));
        Parent choix = Programme.fenetre("btn_ferme");
        VentesTest.cliquerLigne(choix, "TableauStockExemplaires", designation);
        Programme.attendre(() -> !((TableView<?>) editeur.lookup("#TableurPannier")).getItems().isEmpty());
        Programme.lancer(() -> Programme.cliquer(choix.lookup("#btn_ferme")));
    }

    // l'éditeur ouvert par « Ajouter », la souris au panier (cette quantité tapée dans sa cellule, null : celle du choix),
    // à l'étape du calendrier : ce nombre d'échéances demandé
    private Parent programme(String quantite, String nombre) throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        Parent editeur = Programme.fenetre("tab_pane_fx");
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_addClient")));
        VentesTest.cliquerLigne(Programme.fenetre("nbr_avis"), "TableauClient", "Amine");
        choisirProduit(editeur, "Souris");
        if (quantite != null) {
            DevisPrestationTest.quantite(editeur, 3, 0, quantite);
        }
        calendrier(editeur, nombre);
        return editeur;
    }

    // l'étape du calendrier de l'éditeur : ce nombre d'échéances demandé sur les 60 jours à venir
    private static void calendrier(Parent editeur, String nombre) {
        LocalDate debut = LocalDate.now();
        Programme.lancer(() -> {
            Programme.cliquer(editeur.lookup("#nextButton"));
            ((JFXDatePicker) editeur.lookup("#date_debut_fx")).setValue(debut);
            ((JFXDatePicker) editeur.lookup("#date_fin_fx")).setValue(debut.plusDays(60));
            Programme.saisir(editeur, "nombre_paiement_fx", nombre);
            Programme.cliquer(editeur.lookup("#btn_calender"));
        });
    }

    // la souris vendue sur ce nombre d'échéances : son programme affiché, la vente validée et listée
    private void vendre(int echeances) throws Exception {
        Parent editeur = programme(null, echeances + "");
        Programme.attendre(() -> ((TableView<?>) editeur.lookup("#TablePaiement")).getItems().size() == echeances);
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btnValider")));
        attendreLignes("1");
    }

    private static JSONObject vente() throws Exception {
        return NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesParFacilite(Programme.stockes("ventes", "id").get(0))).getJSONObject("data");
    }

    @Test
    void uneVenteParFaciliteSuitSonProgrammeEtUneEcheancePayeeReduitLeReste() throws Exception {
        vendre(3);
        assertEquals(9.0, stock(souris));
        // 1000 DA + 10 % : 1100 HT, TVA 19 %, timbre 1 % : 1322.09 TTC en trois échéances, des 60 jours à venir
        assertEquals(List.of("1322.09"), fx(() -> colonne("col_ttc")));
        assertEquals("vente-facilite", ServeurStandIn.donnees.liste("ventes").get(0).getString("type"));

        cliquerIcone("1", 4);
        Parent versements = Programme.fenetre("montant_verse");
        TableView<?> tranches = (TableView<?>) versements.lookup("#TablePaiement");
        Programme.attendre(() -> tranches.getItems().size() == 3);
        assertEquals(List.of(LocalDate.now().toString(), "440.7", "440.7", "440.69", LocalDate.now().plusDays(60).toString()),
                fx(() -> List.of(String.valueOf(tranches.getColumns().get(0).getCellData(0)), String.valueOf(tranches.getColumns().get(1).getCellData(0)),
                        String.valueOf(tranches.getColumns().get(1).getCellData(1)), String.valueOf(tranches.getColumns().get(1).getCellData(2)),
                        String.valueOf(tranches.getColumns().get(0).getCellData(2)))));
        // la première échéance payée en espèces
        Programme.attendre(() -> versements.lookupAll(".table-cell").stream().anyMatch(c -> ((TableCell<?, ?>) c).getGraphic() instanceof MenuButton));
        Programme.lancer(() -> versements.lookupAll(".table-cell").stream().map(c -> ((TableCell<?, ?>) c).getGraphic())
                .filter(g -> g instanceof MenuButton).findFirst().ifPresent(g -> ((MenuButton) g).getItems().get(0).fire()));
        Parent paiement = Programme.fenetre("montant_verser_fx");
        Programme.taper(paiement, "montant_verser_fx", "440.7");
        // un caractère qui n'est pas d'un montant est refusé, le montant gardé
        Programme.taper(paiement, "montant_verser_fx", "440.7-");
        assertEquals("440.7", fx(() -> ((TextInputControl) paiement.lookup("#montant_verser_fx")).getText()));
        fx(() -> {
            Programme.cliquer(paiement.lookup("#btn_add"));
            ((javafx.scene.control.ComboBox<String>) versements.lookup("#modalite_paiement_fx")).setValue("Espece");
            return null;
        });
        Programme.lancer(() -> Programme.cliquer(versements.lookup("#btnValider")));
        Programme.attendre(() -> ServeurStandIn.donnees.liste("versements").size() == 1);
        JSONObject vente = vente();
        assertEquals(List.of("payée", "en attente de paiement", "881.39"), List.of(vente.getJSONArray("tranches").getJSONObject(0).getString("etat"),
                vente.getJSONArray("tranches").getJSONObject(1).getString("etat"), vente.get("restant").toString()));

        // la liste relue montre le reste
        ecran = Programme.menu(FXMLLoginController.accueilStage.getScene().getRoot(), "fx_Button_Vehicules");
        attendreTable();
        attendreLignes("1");
        cliquerIcone("1", 0);
        List<String> facture = Programme.imprimer("FactA4");
        // sa ligne compte les 10 % de la souris, comme son total HT
        assertTrue(facture.containsAll(List.of("Facture de vente", "Client : Amine", "Souris", "1100.0", "Total TTC : 1322.09 DA", "Reste à payer : 881.39 DA")), facture.toString());
        List<List<String>> lignes = Programme.exporter(ecran.lookup("#exporter"));
        assertEquals(List.of("1", "Amine", "1322.09"), List.of(lignes.get(1).get(0), lignes.get(1).get(1), lignes.get(1).get(4)));
    }

    @Test
    void uneVenteParFacilitePayeeDepuisLIconeDeSaLigne() throws Exception {
        vendre(2);
        // l'icône « Nouveau paiement » de la ligne : 500 DA des 1322.09
        cliquerIcone("1", 2);
        Parent versement = Programme.fenetre("Vmontant");
        Programme.taper(versement, "montant_verser_fx", "500");
        Programme.lancer(() -> Programme.cliquer(versement.lookup("#btn_add")));
        assertTrue(Programme.rapport().contains("Montant versé : 500 DA"));
        assertEquals("822.09", vente().get("restant").toString());
    }

    @Test
    void uneQuantiteTapeeDansLePanierGardeLAugmentationDeLaFacilite() throws Exception {
        // 3 souris tapées : 3 × 1100 HT, comme le choix du produit les compte et comme le serveur enregistre la vente
        Parent editeur = programme("3", "2");
        Programme.attendre(() -> ((TableView<?>) editeur.lookup("#TablePaiement")).getItems().size() == 2);
        assertEquals("3300", fx(() -> ((Label) editeur.lookup("#montant_ht")).getText()));
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btnValider")));
        attendreLignes("1");
        assertEquals(List.of("3966.27"), fx(() -> colonne("col_ttc")));
    }

    @Test
    void uneVenteOuvertePourModificationMontreSonHTEtSImprimeValidee() throws Exception {
        vendre(2);
        // le crayon de la ligne : la souris compte ses 10 % comme la vente enregistrée (1100 HT, 1000 avant)
        cliquerIcone("1", 1);
        Parent modification = Programme.fenetre("tab_pane_fx");
        assertEquals(List.of("1100", "1322.09"), fx(() -> List.of(((Label) modification.lookup("#montant_ht")).getText(),
                ((Label) modification.lookup("#montant_total")).getText())));
        // 2 souris, le programme refait, validée avec facture (F11) : la facture de la vente modifiée s'ouvre avec sa ligne
        DevisPrestationTest.quantite(modification, 3, 0, "2");
        calendrier(modification, "2");
        Programme.lancer(() -> Programme.cliquer(modification.lookup("#btnValider11")));
        List<String> facture = Programme.rapport();
        assertTrue(facture.containsAll(List.of("Souris", "2", "2200.0", "Total HT : 2200 DA")), facture.toString());
        attendreLignes("1");
    }

    @Test
    void unProgrammeSansEcheanceEstRefuseEtUneVenteSupprimeeRendSonStock() throws Exception {
        Parent editeur = programme(null, "0");
        assertEquals("Le nombre de fois de paiement doit etre supérieur à 0", Programme.entete(ButtonType.OK));
        assertTrue(fx(() -> ((TableView<?>) editeur.lookup("#TablePaiement")).getItems().isEmpty()));
        // validée sans programme, elle le demande et n'est pas envoyée
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btnValider")));
        assertEquals("Veuillez générer un programme de paiement", Programme.entete(ButtonType.OK));
        assertTrue(ServeurStandIn.donnees.liste("ventes").isEmpty());
        // le serveur refuse aussi une vente sans échéance
        JSONObject sansEcheance = new JSONObject().put("client_id", "1").put("dates", new JSONArray()).put("exemplaires", new JSONArray()
                .put(new JSONObject().put("exemplaire_id", souris).put("depot_id", depot()).put("quantite", 1).put("prix", 1000)));
        assertEquals(422, NetworkApi.httpPostAvecResponse(sansEcheance, ExternalRoute.getRoutePostVentesParFaciliteAvecBon()));
        fx(() -> {
            Programme.saisir(editeur, "nombre_paiement_fx", "2");
            Programme.cliquer(editeur.lookup("#btn_calender"));
            return null;
        });
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btnValider")));
        attendreLignes("1");
        assertEquals(9.0, stock(souris));
        cliquerIcone("1", 5);
        Programme.repondre(ButtonType.OK);
        Programme.repondre(ButtonType.OK);
        attendreLignes();
        assertEquals(10.0, stock(souris));
    }
}
