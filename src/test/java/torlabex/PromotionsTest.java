package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.time.LocalDate;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.PromotionModele;
import torlabex.Routage.ExternalRoute;

// promotions (menu Stock > Promotions, offre payante) sur des produits, et la promotion en cours d'un produit
public class PromotionsTest extends EcranTable<PromotionModele> {

    public PromotionsTest() {
        // The table fx:id, the column used to identify rows, and how that column's value is read
        // from a row's model.
        super("tablePromotion", "designation_col", PromotionModele::getDesignation);
    }

    /**
     * Server-side id of the product at this rank among stored exemplaires, which are in creation
     * order (0 is "Clavier USB").
     */
    private static String id(int rang) {
        return ServeurStandIn.donnees.liste("exemplaires").get(rang).getString("id");
    }

    // la promotion en cours du produit, telle que les éditeurs de vente la lisent avec lui
    private static PromotionModele promotion(int rang) throws Exception {
        // The second argument of fromJson is null here; the result is null when the product has no
        // promotion in effect, as the assertion at 588 relies on.
        return ExemplaireModel.fromJson(NetworkApi.httpGet(ExternalRoute.getRouteDetailsExemplaire(id(rang))).getJSONObject("data"), null).getPromotion();
    }

    @Test
    void creerModifierEtSupprimerUnePromotionSurDeuxProduits() throws Exception {
        ecran = Programme.ecranPayant("fx_btn_stock", "fx_Button_Promotions");
        attendreTable();
        ProduitsTest.creer("Clavier USB", "KB-01", "1200", "1500", "3");
        ProduitsTest.creer("Souris sans fil", "MS-02", "700", "900", "3");
        ProduitsTest.creer("Ramette A4", "RA-03", "500", "650", "2");
        // Launched without waiting, because the form opens as a modal that would block the FX
        // thread until closed.
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        Parent formulaire = Programme.fenetre("btnValider");
        TableView<ExemplaireModel> stock = (TableView<ExemplaireModel>) formulaire.lookup("#TableauStockExemplaires");
        // The form's stock table loads asynchronously; the three products created above must all
        // be listed before rows 0 and 1 are clicked.
        Programme.attendre(() -> stock.getItems().size() == 3);
        fx(() -> {
            ProduitsTest.cliquerLigne(stock, 0);
            ProduitsTest.cliquerLigne(stock, 1);
            Programme.saisir(formulaire, "designation_fx", "Soldes d'hiver");
            Programme.saisir(formulaire, "pourcentage_fx", "15");
            return null;
        });
        // validée sans ses dates, elle les demande et n'est pas envoyée
        Programme.lancer(() -> Programme.cliquer(formulaire.lookup("#btnValider")));
        assertEquals("Veuillez choisir la date de début et la date de fin!", Programme.repondre(ButtonType.OK));
        assertTrue(ServeurStandIn.donnees.liste("promotions").isEmpty());
        fx(() -> {
            ((DatePicker) formulaire.lookup("#date_debut_fx")).setValue(LocalDate.now().minusDays(1));
            ((DatePicker) formulaire.lookup("#date_fin_fx")).setValue(LocalDate.now().plusDays(10));
            Programme.cliquer(formulaire.lookup("#btnValider"));
            return null;
        });
        attendreLignes("Soldes d'hiver");
        // The product count column shows "2": the two rows clicked at 551 and 552.
        assertEquals(List.of("2"), fx(() -> colonne("nombre_produit_col")));

        // Icon 0 of the row opens the edit form, which must come back with the stored percentage
        // and both products.
        cliquerIcone("Soldes d'hiver", 0);
        Parent modification = Programme.fenetre("btnValider");
        assertEquals("15", fx(() -> ((TextField) modification.lookup("#pourcentage_fx")).getText()));
        assertEquals(2, fx(() -> ((TableView<?>) modification.lookup("#TableurPannier")).getItems().size()));
        fx(() -> {
            Programme.saisir(modification, "pourcentage_fx", "20");
            Programme.cliquer(modification.lookup("#btnValider"));
            return null;
        });
        Programme.attendre(() -> colonne("pourcentage_col").equals(List.of("20")));
        List<List<String>> lignes = Programme.exporter(ecran.lookup("#exporter"));
        // Row 0 of the sheet is skipped; row 1 is the single promotion with its name, new
        // percentage and product count.
        assertEquals(List.of("Soldes d'hiver", "20", "2"), lignes.get(1).subList(0, 3));

        // en cours aujourd'hui : sur ses deux produits, pas sur le troisième, qu'une promotion finie ne touche plus
        NetworkApi.httpPost(new JSONObject().put("designation", "Rentrée").put("pourcentage", "30").put("date_debut", "2024-09-01")
                .put("date_fin", "2024-09-30").put("produits", new JSONArray().put(new JSONObject().put("produit_id", id(2)))),
                ExternalRoute.getRoutePostPromotions());
        assertEquals(List.of("20", "20"), List.of(promotion(0).getPourcentage(), promotion(1).getPourcentage()));
        assertNull(promotion(2));

        // The lowercase term still finds "Rentrée", so the screen's search ignores case.
        Programme.rechercher(ecran, "Text_Recherche", "rentrée");
        attendreLignes("Rentrée");
        cliquerIcone("Rentrée", 1);
        assertEquals("Voulez-vous vraiment supprimer cet element ?", Programme.repondre(ButtonType.OK));
        // Two alerts follow in order: the confirmation, then the result; each is closed with OK so
        // the next can appear.
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreLignes();
        Programme.taper(ecran, "Text_Recherche", "");
        // Clearing the search brings back the remaining promotion, proving only "Rentrée" was
        // deleted.
        attendreLignes("Soldes d'hiver");
    }
}
