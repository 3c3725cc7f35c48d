/*
 * Tests the two favourite-product windows. In the add window, a star button on each product row
 * adds that product to favourites. In the favourites list, opened the way sales editors open it,
 * clicking a card picks a product and a button on the card removes it. Each test starts the
 * program, logs in and creates two products, whose server ids id(rang) reads by position. Windows
 * are loaded from FXML and opened through WindowsComponent inside Programme.lancer, then found
 * again with Programme.fenetre by an fxId they contain; the stored favoris records are checked at
 * the end.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static torlabex.Programme.fx;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.jfoenix.controls.JFXButton;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import standin.Stock;
import torlabex.Favoris.DetailsProduitsFavorisController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

// les produits favoris, que les éditeurs de vente ouvrent par "AjouterParFavoris" : ajout, choix, retrait
public class FavorisTest {

    @BeforeEach
    void demarrer() throws Exception {
        Programme.demarrer();
        Programme.connecter();
        ProduitsTest.creer("Clavier USB", "KB-01", "1200", "1500", "3");
        ProduitsTest.creer("Souris sans fil", "MS-02", "700", "900", "3");
    }

    private static String id(int rang) {
        // Products are listed in creation order, so rank 0 is the keyboard and rank 1 the mouse
        // created in demarrer.
        return ServeurStandIn.donnees.liste("exemplaires").get(rang).getString("id");
    }

    // le bouton étoile de cette ligne, et les deux réponses qu'il demande
    private static String etoile(TableView<?> table, int ligne) throws Exception {
        // A one-element array lets the lambda passed to attendre hand back the button it found.
        Node[] etoile = new Node[1];
        // The scan is retried until a cell on the wanted row shows a JFXButton, because table
        // cells exist only once the table has laid out its rows.
        Programme.attendre(() -> {
            for (Node n : table.lookupAll(".table-cell")) {
                if (((TableCell<?, ?>) n).getGraphic() instanceof JFXButton && ((TableCell<?, ?>) n).getIndex() == ligne) {
                    etoile[0] = ((TableCell<?, ?>) n).getGraphic();
                }
            }
            return etoile[0] != null;
        });
        Programme.lancer(() -> Programme.cliquer(etoile[0]));
        // The first dialog is the confirmation; the second reports the outcome, and its text is
        // returned to the caller.
        assertEquals("Voulez-vous vraiment ajouter ce produit à votre liste de favoris?!", Programme.repondre(ButtonType.OK));
        return Programme.repondre(ButtonType.OK);
    }

    @Test
    void ajouterDesProduitsAuxFavoris() throws Exception {
        // ouvert comme le fait le bouton d'ajout de la liste des favoris (ListeProduitsFavorisController.Ajouter)
        Programme.lancer(() -> {
            try {
                FXMLLoader chargeur = new FXMLLoader(getClass().getResource("/torlabex/Favoris/DetailsProduitsFavoris.fxml"));
                Parent racine = chargeur.load();
                WindowsComponent fenetre = new WindowsComponent();
                ((DetailsProduitsFavorisController) chargeur.getController()).initWindow(fenetre, 0);
                fenetre.OpenWithParametrs(racine, "Ajouter produits favoris", true);
            } catch (Exception ex) {
                // Wrapping the checked exceptions lets the body run inside lancer; a load failure
                // surfaces as IllegalStateException.
                throw new IllegalStateException(ex);
            }
        });
        // The window is located by its product table, which then fills with both products.
        TableView<?> produits = (TableView<?>) Programme.fenetre("tabPointage1").lookup("#tabPointage1");
        Programme.attendre(() -> produits.getItems().size() == 2);
        assertEquals("Produits ajoutés aux favoris", etoile(produits, 0));
        // le formulaire renvoie tous ses choix à chaque étoile : le premier n'est pas ajouté deux fois
        etoile(produits, 1);
        assertEquals(List.of(id(0), id(1)), Programme.stockes("favoris", "exemplaire_id"));
        Programme.fermer(produits);
    }

    // les cartes affichées de la liste des favoris (trois par rangée, les cartes de remplissage cachées)
    private static List<HBox> cartes(Parent liste) {
        // Only visible cards are kept, because each row is padded with hidden filler cards up to
        // three.
        List<HBox> cartes = new ArrayList<>();
        for (Node rangee : ((VBox) liste.lookup("#CategorieList")).getChildren()) {
            ((HBox) rangee).getChildren().stream().filter(Node::isVisible).forEach(carte -> cartes.add((HBox) carte));
        }
        return cartes;
    }

    @Test
    void choisirEtRetirerUnFavoriCommeLesEditeursDeVenteLOuvrent() throws Exception {
        // Both products are made favourites through the API directly, so the list opens with two
        // cards.
        NetworkApi.httpPost(new JSONObject().put("exemplaires", new JSONArray().put(id(0)).put(id(1))), ExternalRoute.getRouteAddProduitsAuFavoris());
        // du stock de souris seulement (les achats le font entrer)
        Stock.entrer(id(1), FXMLLoginController.user.getDefaultDepot().getId(), true, 4, 600, null, null);
        // ouverte comme AjouterParFavoris d'un éditeur de vente : chargée, puis initWindowFacture(fenêtre, dépôt, éditeur)
        Programme.lancer(() -> {
            try {
                FXMLLoader chargeur = new FXMLLoader(getClass().getResource("/torlabex/Favoris/ListeProduitsFavoris.fxml"));
                Parent racine = chargeur.load();
                WindowsComponent fenetre = new WindowsComponent();
                Object controleur = chargeur.getController();
                // initWindowFacture is found by name and called through reflection with the
                // window, the default depot and a null editor; every public method with that name
                // is invoked.
                for (Method methode : controleur.getClass().getMethods()) {
                    if (methode.getName().equals("initWindowFacture")) {
                        methode.invoke(controleur, fenetre, FXMLLoginController.user.getDefaultDepot(), null);
                    }
                }
                fenetre.OpenWithParametrs(racine, "Ajouter exemplaire par favoris", false);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        Parent liste = Programme.fenetre("CategorieList");
        Programme.attendre(() -> cartes(liste).size() == 2);
        // le clavier n'est pas en stock dans le dépôt de la vente
        Programme.lancer(() -> cartes(liste).get(0).fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null)));
        assertEquals("Ce produit n'est pas en stock dans ce dépôt", Programme.repondre(ButtonType.OK));

        // The card's second child holds its details; the first node of the last row in those
        // details is the remove button clicked next.
        VBox details = fx(() -> (VBox) cartes(liste).get(0).getChildren().get(1));
        Programme.lancer(() -> Programme.cliquer(((HBox) details.getChildren().get(details.getChildren().size() - 1)).getChildren().get(0)));
        assertEquals("Souhaitez-vous vraiment supprimer ce produit de votre liste de favoris ?", Programme.repondre(ButtonType.OK));
        assertEquals("Produit retiré des favoris", Programme.repondre(ButtonType.OK));
        // After removal one card remains, and the server keeps only the mouse in favourites.
        Programme.attendre(() -> cartes(liste).size() == 1);
        assertEquals(List.of(id(1)), Programme.stockes("favoris", "exemplaire_id"));
        Programme.fermer(liste);
    }
}
