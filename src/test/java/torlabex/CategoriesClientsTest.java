package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.attendre;
import static torlabex.Programme.fx;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;

// ORG-7 : catégories de clients (menu Organisation > Catégories de clients)
public class CategoriesClientsTest {

    private Parent fenetre;

    @BeforeEach
    void demarrer() throws Exception {
        Programme.demarrer();
        ServeurStandIn.compte.setOffre("PROFESSIONAL");
        Programme.connecter();
        fenetre = Programme.fenetrePrincipale();
    }

    // l'entrée du menu est un ToggleButton (Programme.menu/cliquer attendent un Button) : elle est déclenchée directement
    private Node ouvrirEcran() throws Exception {
        return fx(() -> {
            ((ButtonBase) fenetre.lookup("#fx_Button_categoclient")).fire();
            return ((BorderPane) fenetre.lookup("#mainBorderPan")).getCenter();
        });
    }

    // les désignations des cartes affichées, triées (sur le fil JavaFX)
    private static List<String> noms(Node ecran) {
        return ecran.lookupAll(".titled-pane").stream()
                .map(n -> ((TitledPane) n).getText().trim()).sorted().collect(Collectors.toList());
    }

    private static List<String> cartes(Node ecran) throws Exception {
        return fx(() -> noms(ecran));
    }

    private static TitledPane carte(Node ecran, String designation) throws Exception {
        return fx(() -> (TitledPane) ecran.lookupAll(".titled-pane").stream()
                .filter(n -> ((TitledPane) n).getText().trim().equals(designation)).findFirst().get());
    }

    // le bouton Ajouter ouvre le formulaire (trouvé par #isEmpty : la fenêtre principale a aussi un #Designation) ; on y tape le nom et on confirme
    private static void ajouter(Node ecran, String designation) throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        Parent dialogue = Programme.fenetre("isEmpty");
        fx(() -> {
            Programme.saisir(dialogue, "Designation", designation);
            Programme.cliquer(dialogue.lookup("#btn_add"));
            return null;
        });
    }

    private static void entree(Node champ) throws Exception {
        fx(() -> {
            champ.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
            return null;
        });
    }

    @Test
    void ajouterModifierChercherSupprimerDesCategories() throws Exception {
        Node ecran = ouvrirEcran();
        attendre(() -> ecran.lookup("#ContenuVide").isVisible());

        ajouter(ecran, "Grossistes");
        attendre(() -> ecran.lookupAll(".titled-pane").size() == 1);
        ajouter(ecran, "Détaillants");
        attendre(() -> ecran.lookupAll(".titled-pane").size() == 2);
        assertEquals(List.of("Détaillants", "Grossistes"), cartes(ecran));

        // le crayon de la carte ouvre le formulaire rempli
        TitledPane grossistes = carte(ecran, "Grossistes");
        Programme.lancer(() -> Programme.cliquer(((HBox) grossistes.getGraphic()).getChildren().get(0)));
        Parent dialogue = Programme.fenetre("isEmpty");
        assertEquals("Grossistes", fx(() -> ((TextField) dialogue.lookup("#Designation")).getText()));
        fx(() -> {
            Programme.saisir(dialogue, "Designation", "Grossistes VIP");
            Programme.cliquer(dialogue.lookup("#btn_add"));
            return null;
        });
        // la carte recharge une autre instance de la liste : l'écran affiché suit quand on rouvre le menu
        Node liste = ouvrirEcran();
        attendre(() -> liste.lookupAll(".titled-pane").size() == 2);
        assertEquals(List.of("Détaillants", "Grossistes VIP"), cartes(liste));

        // recherche (Entrée), puis champ vidé : toute la liste revient
        fx(() -> {
            Programme.saisir((Parent) liste, "Text_Recherche1", "vip");
            return null;
        });
        entree(liste.lookup("#Text_Recherche1"));
        attendre(() -> liste.lookupAll(".titled-pane").size() == 1);
        assertEquals(List.of("Grossistes VIP"), cartes(liste));
        fx(() -> {
            Programme.saisir((Parent) liste, "Text_Recherche1", "");
            return null;
        });
        attendre(() -> liste.lookupAll(".titled-pane").size() == 2);

        // la corbeille d'une carte (pas la dernière créée) supprime cette catégorie-là
        TitledPane vip = carte(liste, "Grossistes VIP");
        Programme.lancer(() -> Programme.cliquer(((HBox) vip.getGraphic()).getChildren().get(1)));
        assertEquals("Voulez-vous vraiment supprimer ce catégorie ?", Programme.repondre(ButtonType.OK));
        Programme.repondre(ButtonType.OK);
        Node apres = ouvrirEcran();
        attendre(() -> apres.lookupAll(".titled-pane").size() == 1);
        assertEquals(List.of("Détaillants"), cartes(apres));

        List<JSONObject> stockees = ServeurStandIn.donnees.liste("categories-clients");
        assertEquals(1, stockees.size());
        assertEquals("Détaillants", stockees.get(0).getString("designation"));
    }

    @Test
    void unNomVideEstRefuseEtRienNEstEnvoye() throws Exception {
        Node ecran = ouvrirEcran();
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        Parent dialogue = Programme.fenetre("isEmpty");
        fx(() -> {
            Programme.saisir(dialogue, "Designation", "x");
            Programme.saisir(dialogue, "Designation", "");
            Programme.cliquer(dialogue.lookup("#btn_add"));
            return null;
        });
        entree(dialogue.lookup("#Designation"));

        assertTrue(fx(() -> dialogue.getScene().getWindow().isShowing()));
        assertEquals("désignation de la catégorie est oblégtoire !!", fx(() -> ((Label) dialogue.lookup("#isEmpty")).getText()));
        assertTrue(ServeurStandIn.donnees.liste("categories-clients").isEmpty());
        fx(() -> {
            dialogue.getScene().getWindow().hide();
            return null;
        });
    }

    @Test
    void auDelaDeDixCategoriesLaDeuxiemePageSAffiche() throws Exception {
        Node ecran = ouvrirEcran();
        for (int i = 1; i <= 11; i++) {
            ajouter(ecran, String.format("Catégorie %02d", i));
        }
        Pagination pagination = (Pagination) ecran.lookup("#pagination");
        attendre(() -> pagination.getPageCount() == 2 && ecran.lookupAll(".titled-pane").size() == 10);

        fx(() -> {
            pagination.setCurrentPageIndex(1);
            return null;
        });
        attendre(() -> noms(ecran).equals(List.of("Catégorie 11")));
    }
}
