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
import javafx.scene.control.TitledPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;

// ORG-5 : types de charges (menu Organisation > Types des charges)
public class TypesChargesTest {

    private Parent ecran;

    @BeforeEach
    void ouvrirLEcran() throws Exception {
        Programme.demarrer();
        ServeurStandIn.compte.setOffre("PROFESSIONAL");
        Programme.connecter();
        Parent fenetre = Programme.fenetrePrincipale();
        // l'entrée du menu est un ToggleButton (Programme.menu ne clique que des Button) : même gestionnaire
        ecran = fx(() -> {
            ((TitledPane) fenetre.lookup("#fx_btn_organisation")).setExpanded(true);
            ((ButtonBase) fenetre.lookup("#fx_Button_CategorieCharge")).fire();
            return (Parent) ((BorderPane) fenetre.lookup("#mainBorderPan")).getCenter();
        });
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

    private void valider(String designation) throws Exception {
        Parent dialogue = Programme.fenetre("isEmpty");
        fx(() -> {
            Programme.saisir(dialogue, "Designation", designation);
            Programme.cliquer(dialogue.lookup("#btn_add"));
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

    private List<String> stockes() {
        List<String> noms = new ArrayList<>();
        for (JSONObject enregistrement : ServeurStandIn.donnees.liste("types-charges")) {
            noms.add(enregistrement.getString("designation"));
        }
        return noms;
    }

    @Test
    void ajouterModifierChercherSupprimerDesTypesDeCharges() throws Exception {
        Programme.attendre(() -> ecran.lookup("#ContenuVide").isVisible());

        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        valider("Loyer");
        attendreCartes("Loyer");
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        valider("Electricite");
        attendreCartes("Loyer", "Electricite");

        ButtonBase modifier = bouton("Electricite", "Modifier");
        Programme.lancer(modifier::fire);
        Parent dialogue = Programme.fenetre("isEmpty");
        assertEquals("Electricite", fx(() -> ((TextField) dialogue.lookup("#Designation")).getText()));
        valider("Eau et electricite");
        attendreCartes("Loyer", "Eau et electricite");
        assertEquals(List.of("Loyer", "Eau et electricite"), stockes());

        rechercher("eau");
        attendreCartes("Eau et electricite");
        fx(() -> {
            ((TextField) ecran.lookup("#Text_Recherche1")).setText("");
            return null;
        });
        attendreCartes("Loyer", "Eau et electricite");

        // la suppression passe par la route des types de charges (celle des états de prestation répondrait « Introuvable »)
        ButtonBase supprimer = bouton("Loyer", "Supprimer");
        Programme.lancer(supprimer::fire);
        assertEquals("Voulez-vous vraiment supprimer cette etat ?", Programme.repondre(ButtonType.OK));
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreCartes("Eau et electricite");
        assertEquals(List.of("Eau et electricite"), stockes());
    }

    @Test
    void unTypeSansDesignationNEstPasEnvoye() throws Exception {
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
        assertTrue(ServeurStandIn.donnees.liste("types-charges").isEmpty());
        fx(() -> {
            dialogue.getScene().getWindow().hide();
            return null;
        });
    }
}
