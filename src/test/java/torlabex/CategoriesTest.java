package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.ModeleCategorieProduit;
import torlabex.Routage.ExternalRoute;

// ORG-1 : catégories des produits (menu Organisation > Catégories des produits)
public class CategoriesTest {

    private Parent ecran;

    @BeforeEach
    void ouvrirLEcran() throws Exception {
        Programme.demarrer();
        ServeurStandIn.compte.setOffre("PROFESSIONAL");
        Programme.connecter();
        Parent fenetre = Programme.fenetrePrincipale();
        ecran = (Parent) Programme.menu(fenetre, "fx_Button_Categories_Produits1");
    }

    // les noms des cartes affichées, dans l'ordre (sur le fil JavaFX)
    private List<String> cartes() {
        List<String> noms = new ArrayList<>();
        for (Node carte : ecran.lookupAll(".category-card")) {
            noms.add(((Label) carte.lookup(".label")).getText());
        }
        return noms;
    }

    private void attendreCartes(String... noms) throws Exception {
        Programme.attendre(() -> cartes().equals(List.of(noms)));
    }

    // le bouton "Modifier" / "Supprimer" de la carte de ce nom
    private ButtonBase bouton(String carte, String texte) throws Exception {
        return fx(() -> {
            for (Node c : ecran.lookupAll(".category-card")) {
                if (((Label) c.lookup(".label")).getText().equals(carte)) {
                    for (Node b : c.lookupAll(".button")) {
                        if (((ButtonBase) b).getText().equals(texte)) {
                            return (ButtonBase) b;
                        }
                    }
                }
            }
            throw new AssertionError("pas de bouton " + texte + " sur la carte " + carte);
        });
    }

    private void ajouter(String designation, boolean parEntree) throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        valider(designation, parEntree);
    }

    // saisit la désignation dans la fenêtre ouverte et valide (bouton, ou touche Entrée dans le champ)
    private void valider(String designation, boolean parEntree) throws Exception {
        Parent dialogue = Programme.fenetre("isEmpty");
        fx(() -> {
            Programme.saisir(dialogue, "Designation", designation);
            if (parEntree) {
                dialogue.lookup("#Designation").fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
            } else {
                Programme.cliquer(dialogue.lookup("#btn_add"));
            }
            return null;
        });
    }

    private void rechercher(String terme) throws Exception {
        fx(() -> {
            TextField recherche = (TextField) ecran.lookup("#Text_Recherche1");
            recherche.setText(terme);
            recherche.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
            return null;
        });
    }

    // la liste du choix de catégorie du formulaire produit : mêmes appels que
    // ArticlesExemplaireSimplesPackage.DetailsExemplaireController.GetListeCategorie
    private static List<String> choixDuFormulaireProduit() throws Exception {
        JSONArray element = NetworkApi.httpGet(ExternalRoute.getRouteAllCategorieNonpagine()).getJSONArray("data");
        List<String> noms = new ArrayList<>();
        for (int i = 0; i < element.length(); i++) {
            noms.add(ModeleCategorieProduit.fromJson(element.getJSONObject(i)).getDesignation());
        }
        return noms;
    }

    private static List<String> stockees() {
        List<String> noms = new ArrayList<>();
        for (JSONObject categorie : ServeurStandIn.donnees.liste("categories")) {
            noms.add(categorie.getString("nom"));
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
        assertEquals(List.of("Electromenager", "Papeterie"), choixDuFormulaireProduit());

        // une sous-catégorie, depuis la carte de sa catégorie
        Programme.lancer(bouton("Papeterie", "Sous-catégorie")::fire);
        valider("Stylos", false);
        attendreCartes("Electromenager", "Papeterie", "Stylos");
        List<JSONObject> categories = ServeurStandIn.donnees.liste("categories");
        assertEquals(categories.get(1).getString("id"), categories.get(2).getString("parent_id"));

        Programme.lancer(bouton("Papeterie", "Modifier")::fire);
        Parent dialogue = Programme.fenetre("isEmpty");
        assertEquals("Modifier catégorie", fx(() -> ((Label) dialogue.lookup("#titre")).getText()));
        assertEquals("Papeterie", fx(() -> ((TextField) dialogue.lookup("#Designation")).getText()));
        valider("Papeterie et bureau", false);
        attendreCartes("Electromenager", "Papeterie et bureau", "Stylos");
        assertEquals(List.of("Electromenager", "Papeterie et bureau", "Stylos"), stockees());

        rechercher("bureau");
        attendreCartes("Papeterie et bureau");
        fx(() -> {
            ((TextField) ecran.lookup("#Text_Recherche1")).setText("");
            return null;
        });
        attendreCartes("Electromenager", "Papeterie et bureau", "Stylos");

        Programme.lancer(bouton("Electromenager", "Supprimer")::fire);
        assertEquals("Voulez-vous vraiment supprimer cet catégorie ?", Programme.repondre(ButtonType.OK));
        attendreCartes("Papeterie et bureau", "Stylos");
        assertEquals(List.of("Papeterie et bureau", "Stylos"), stockees());
        assertEquals(List.of("Papeterie et bureau", "Stylos"), choixDuFormulaireProduit());
    }

    @Test
    void chaqueCarteCompteLesProduitsDeSaCategorie() throws Exception {
        JSONObject stylos = ServeurStandIn.donnees.creer("categories", new JSONObject().put("nom", "Stylos"), null);
        ServeurStandIn.donnees.creer("categories", new JSONObject().put("nom", "Cahiers"), null);
        // deux produits rangés dans « Stylos » (les écrans des produits les envoient avec sous_categorie_id)
        for (String produit : new String[]{"Stylo bleu", "Stylo rouge"}) {
            ServeurStandIn.donnees.creer("exemplaires", new JSONObject().put("designation", produit).put("sous_categorie_id", stylos.getString("id")), null);
        }
        rechercher("s");
        attendreCartes("Stylos", "Cahiers");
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
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        Parent dialogue = Programme.fenetre("isEmpty");
        fx(() -> {
            Programme.saisir(dialogue, "Designation", "x");
            Programme.saisir(dialogue, "Designation", "");
            Programme.cliquer(dialogue.lookup("#btn_add"));
            return null;
        });
        assertEquals("désignation de la catégorie est oblégtoire !!", fx(() -> ((Label) dialogue.lookup("#isEmpty")).getText()));
        assertTrue(fx(() -> dialogue.getScene().getWindow().isShowing()));
        assertTrue(ServeurStandIn.donnees.liste("categories").isEmpty());
        fx(() -> {
            dialogue.getScene().getWindow().hide();
            return null;
        });
    }
}
