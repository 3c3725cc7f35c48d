package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.ModeleCategorieProduit;
import torlabex.Routage.ExternalRoute;

// catégories des produits (menu Organisation > Catégories des produits)
public class CategoriesTest extends EcranCartes {

    @BeforeEach
    void ouvrirLEcran() throws Exception {
        // Each test starts on the product-categories screen opened from the Organisation window.
        ecran = Programme.organisation("fx_Button_Categories_Produits1");
    }

    // la liste du choix de catégorie du formulaire produit : mêmes appels que
    // ArticlesExemplaireSimplesPackage.DetailsExemplaireController.GetListeCategorie
    private static List<String> choixDuFormulaireProduit() throws Exception {
        // Calls the unpaginated category route over HTTP and maps each data entry through the
        // model, giving what the product form's choice would list, independently of the screen.
        JSONArray element = NetworkApi.httpGet(ExternalRoute.getRouteAllCategorieNonpagine()).getJSONArray("data");
        List<String> noms = new ArrayList<>();
        for (int i = 0; i < element.length(); i++) {
            noms.add(ModeleCategorieProduit.fromJson(element.getJSONObject(i)).getDesignation());
        }
        return noms;
    }

    @Test
    void ajouterModifierChercherSupprimerDesCategories() throws Exception {
        Programme.attendre(() -> ecran.lookup("#ContenuVide").isVisible());

        ajouter("Electromenager", false);
        attendreCartes("Electromenager");
        ajouter("Papeterie", true);
        attendreCartes("Electromenager", "Papeterie");
        // Both new categories must also be offered to the product form.
        assertEquals(List.of("Electromenager", "Papeterie"), choixDuFormulaireProduit());

        // une sous-catégorie, depuis la carte de sa catégorie
        Programme.lancer(bouton("Papeterie", "Sous-catégorie")::fire);
        valider("Stylos", false);
        attendreCartes("Electromenager", "Papeterie", "Stylos");
        List<JSONObject> categories = ServeurStandIn.donnees.liste("categories");
        // Stored records are in creation order: index 1 is Papeterie, index 2 is Stylos, whose
        // parent_id must be Papeterie's id.
        assertEquals(categories.get(1).getString("id"), categories.get(2).getString("parent_id"));

        Programme.lancer(bouton("Papeterie", "Modifier")::fire);
        Parent dialogue = Programme.fenetre("isEmpty");
        assertEquals("Modifier catégorie", fx(() -> ((Label) dialogue.lookup("#titre")).getText()));
        assertEquals("Papeterie", fx(() -> ((TextField) dialogue.lookup("#Designation")).getText()));
        valider("Papeterie et bureau", false);
        attendreCartes("Electromenager", "Papeterie et bureau", "Stylos");
        // This collection stores the name under nom, where the other card screens use designation.
        assertEquals(List.of("Electromenager", "Papeterie et bureau", "Stylos"), Programme.stockes("categories", "nom"));

        Programme.rechercher(ecran, "Text_Recherche1", "bureau");
        attendreCartes("Papeterie et bureau");
        Programme.taper(ecran, "Text_Recherche1", "");
        attendreCartes("Electromenager", "Papeterie et bureau", "Stylos");

        Programme.lancer(bouton("Electromenager", "Supprimer")::fire);
        // A single OK answers the confirmation here, and its text is checked.
        assertEquals("Voulez-vous vraiment supprimer cet catégorie ?", Programme.repondre(ButtonType.OK));
        attendreCartes("Papeterie et bureau", "Stylos");
        assertEquals(List.of("Papeterie et bureau", "Stylos"), Programme.stockes("categories", "nom"));
        // The deleted category also disappears from the product form's list.
        assertEquals(List.of("Papeterie et bureau", "Stylos"), choixDuFormulaireProduit());
    }

    @Test
    void chaqueCarteCompteLesProduitsDeSaCategorie() throws Exception {
        JSONObject stylos = ServeurStandIn.donnees.creer("categories", new JSONObject().put("nom", "Stylos"), null);
        ServeurStandIn.donnees.creer("categories", new JSONObject().put("nom", "Cahiers"), null);
        // deux produits rangés dans « Stylos », envoyés comme le formulaire produit les envoie (sous_categorie_id)
        for (String produit : new String[]{"Stylo bleu", "Stylo rouge"}) {
            // Products point to their category through sous_categorie_id, even for a top-level
            // category.
            NetworkApi.httpPostToGet(new JSONObject().put("designation", produit).put("sous_categorie_id", stylos.getString("id")),
                    ExternalRoute.getRoutePostExemplaire());
        }
        // The screen was opened before seeding, so a search, here s which both names contain, is
        // what makes the seeded cards appear.
        Programme.rechercher(ecran, "Text_Recherche1", "s");
        attendreCartes("Stylos", "Cahiers");
        // Badges are read in card order: Stylos counts its 2 products, Cahiers none.
        assertEquals(List.of("2 Products", "0 Products"), fx(() -> {
            List<String> comptes = new ArrayList<>();
            for (Node badge : ecran.lookupAll(".product-badge")) {
                comptes.add(((Label) badge).getText());
            }
            return comptes;
        }));
    }

    @Test
    void uneCategorieSansDesignationNEstPasEnvoyee() throws Exception {
        Parent dialogue = ajouterSansDesignation();
        assertEquals("désignation de la catégorie est oblégtoire !!", fx(() -> ((Label) dialogue.lookup("#isEmpty")).getText()));
        assertTrue(fx(() -> dialogue.getScene().getWindow().isShowing()));
        assertTrue(ServeurStandIn.donnees.liste("categories").isEmpty());
        Programme.fermer(dialogue);
    }
}
