/*
 * Exercises the client-categories screen opened from the Organisation window, whose cards are
 * TitledPanes with an edit and a delete icon in their graphic. Editing and deleting reload the
 * list into another screen instance, so the test reopens the menu entry through ouvrirEcran and
 * reads that new screen rather than the old reference. The helpers read card titles on the JavaFX
 * thread through fx. Other tests check that an empty name leaves the dialog open with nothing
 * stored, and that eleven categories split into a page of ten and a second page of one.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.attendre;
import static torlabex.Programme.fx;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;

// catégories de clients (menu Organisation > Catégories de clients)
public class CategoriesClientsTest extends EcranCartes {

    /**
     * Organisation window opened before each test; ouvrirEcran reopens the menu entry from it.
     */
    private Parent fenetre;

    @BeforeEach
    void demarrer() throws Exception {
        fenetre = Programme.organisation();
    }

    // (ré)ouvre l'écran par son entrée de menu : c'est sur lui qu'agissent ajouter et ajouterSansDesignation
    private Parent ouvrirEcran() throws Exception {
        ecran = Programme.menu(fenetre, "fx_Button_categoclient");
        return ecran;
    }

    // les désignations des cartes affichées, triées (sur le fil JavaFX)
    private static List<String> noms(Node ecran) {
        // Titles are trimmed and sorted, so display order does not matter: Détaillants sorts
        // before Grossistes.
        return ecran.lookupAll(".titled-pane").stream()
                .map(n -> ((TitledPane) n).getText().trim()).sorted().collect(Collectors.toList());
    }

    private static List<String> cartes(Node ecran) throws Exception {
        return fx(() -> noms(ecran));
    }

    private static TitledPane carte(Node ecran, String designation) throws Exception {
        // findFirst().get() throws if no card has exactly that trimmed title.
        return fx(() -> (TitledPane) ecran.lookupAll(".titled-pane").stream()
                .filter(n -> ((TitledPane) n).getText().trim().equals(designation)).findFirst().get());
    }

    @Test
    void ajouterModifierChercherSupprimerDesCategories() throws Exception {
        ouvrirEcran();
        attendre(() -> ecran.lookup("#ContenuVide").isVisible());

        ajouter("Grossistes", false);
        // Each add is awaited by card count before the next one starts.
        attendre(() -> ecran.lookupAll(".titled-pane").size() == 1);
        ajouter("Détaillants", false);
        attendre(() -> ecran.lookupAll(".titled-pane").size() == 2);
        assertEquals(List.of("Détaillants", "Grossistes"), cartes(ecran));

        // le crayon de la carte ouvre le formulaire rempli
        TitledPane grossistes = carte(ecran, "Grossistes");
        // Child 0 of the card's HBox graphic is the edit pencil; child 1, used further down, is
        // the trash icon.
        Programme.lancer(() -> Programme.cliquer(((HBox) grossistes.getGraphic()).getChildren().get(0)));
        Parent dialogue = Programme.fenetre("isEmpty");
        assertEquals("Grossistes", fx(() -> ((TextField) dialogue.lookup("#Designation")).getText()));
        valider("Grossistes VIP", false);
        // la carte recharge une autre instance de la liste : l'écran affiché suit quand on rouvre le menu
        Parent liste = ouvrirEcran();
        attendre(() -> liste.lookupAll(".titled-pane").size() == 2);
        assertEquals(List.of("Détaillants", "Grossistes VIP"), cartes(liste));

        // recherche (Entrée), puis champ vidé : toute la liste revient
        Programme.rechercher(liste, "Text_Recherche1", "vip");
        attendre(() -> liste.lookupAll(".titled-pane").size() == 1);
        assertEquals(List.of("Grossistes VIP"), cartes(liste));
        Programme.taper(liste, "Text_Recherche1", "");
        attendre(() -> liste.lookupAll(".titled-pane").size() == 2);

        // la corbeille d'une carte (pas la dernière créée) supprime cette catégorie-là
        TitledPane vip = carte(liste, "Grossistes VIP");
        Programme.lancer(() -> Programme.cliquer(((HBox) vip.getGraphic()).getChildren().get(1)));
        // The first OK answers the confirmation, whose text is returned and checked; the second
        // dismisses the message that follows.
        assertEquals("Voulez-vous vraiment supprimer ce catégorie ?", Programme.repondre(ButtonType.OK));
        Programme.repondre(ButtonType.OK);
        // Reopened again after deleting, for the same reason as after the rename.
        Node apres = ouvrirEcran();
        attendre(() -> apres.lookupAll(".titled-pane").size() == 1);
        assertEquals(List.of("Détaillants"), cartes(apres));

        // Server-side check that only Détaillants is left in categories-clients.
        List<JSONObject> stockees = ServeurStandIn.donnees.liste("categories-clients");
        assertEquals(1, stockees.size());
        assertEquals("Détaillants", stockees.get(0).getString("designation"));
    }

    @Test
    void unNomVideEstRefuseEtRienNEstEnvoye() throws Exception {
        ouvrirEcran();
        Parent dialogue = ajouterSansDesignation();
        // Pressing Enter in the empty Designation field, on the JavaFX thread, must not submit
        // either.
        fx(() -> {
            Programme.entree(dialogue.lookup("#Designation"));
            return null;
        });

        assertTrue(fx(() -> dialogue.getScene().getWindow().isShowing()));
        assertEquals("désignation de la catégorie est oblégtoire !!", fx(() -> ((Label) dialogue.lookup("#isEmpty")).getText()));
        assertTrue(ServeurStandIn.donnees.liste("categories-clients").isEmpty());
        Programme.fermer(dialogue);
    }

    @Test
    void auDelaDeDixCategoriesLaDeuxiemePageSAffiche() throws Exception {
        ouvrirEcran();
        // Zero padding keeps Catégorie 11 sorting last, after Catégorie 01 to 10; with ten cards
        // per page it is the only one on the second page.
        for (int i = 1; i <= 11; i++) {
            ajouter(String.format("Catégorie %02d", i), false);
        }
        Pagination pagination = (Pagination) ecran.lookup("#pagination");
        // 11 categories at 10 per page give 2 pages, the first showing 10 cards.
        attendre(() -> pagination.getPageCount() == 2 && ecran.lookupAll(".titled-pane").size() == 10);

        fx(() -> {
            // Page indexes start at zero, so 1 is the second page.
            pagination.setCurrentPageIndex(1);
            return null;
        });
        attendre(() -> noms(ecran).equals(List.of("Catégorie 11")));
    }
}
