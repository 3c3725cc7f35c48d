/*
 * Tests the product options screen, where each option is a card with a name and a list of
 * sub-options. Sub-options are entered through a second small window stacked over the option
 * window. ajouterOption fills both windows and checks the list before saving. stockees flattens
 * what the server stored into strings such as "Couleur [Rouge, Bleu]", so a whole state compares
 * in one assertion. The tests add, edit, search and delete options, and check that a nameless
 * sub-option and an option without sub-options are both refused.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;

// options de produits et leurs sous-options (menu Organisation > Options)
public class OptionsProduitTest extends EcranCartes {

    @BeforeEach
    void ouvrirLEcran() throws Exception {
        ecran = Programme.organisation("fx_Button_Types_Produits1");
    }

    // la petite fenêtre de sous-option, ouverte au-dessus de celle de l'option
    private Parent fenetreSousOption() throws Exception {
        // A one-slot array carries the window out of the waiting lambda, which cannot assign a
        // local variable.
        Parent[] trouvee = new Parent[1];
        Programme.attendre(() -> {
            for (Window w : Window.getWindows()) {
                Parent racine = w.isShowing() && w.getScene() != null ? w.getScene().getRoot() : null;
                // Among the showing windows that have a scene, the sub-option window is the one
                // with an isEmpty label and no ListSousOption list, which rules out the option
                // window below it.
                if (racine != null && racine.lookup("#isEmpty") != null && racine.lookup("#ListSousOption") == null) {
                    trouvee[0] = racine;
                    return true;
                }
            }
            return false;
        });
        return trouvee[0];
    }

    private void ajouterSousOption(Parent option, String nom) throws Exception {
        Programme.lancer(() -> Programme.cliquer(option.lookup("#btn_addoption")));
        Parent sousOption = fenetreSousOption();
        fx(() -> {
            Programme.saisir(sousOption, "Designation", nom);
            Programme.cliquer(sousOption.lookup("#btn_add"));
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    private List<String> sousOptions(Parent option) throws Exception {
        // The items are copied on the FX thread, so the caller gets a snapshot instead of the live
        // list.
        return fx(() -> new ArrayList<>(((ListView<String>) option.lookup("#ListSousOption")).getItems()));
    }

    private void ajouterOption(String nom, String... sousOptions) throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        Parent option = Programme.fenetre("ListSousOption");
        // The name is entered before any sub-option is added, and the resulting list must equal
        // the arguments in the same order before btn_add saves the option.
        Programme.taper(option, "Designation", nom);
        for (String sousOption : sousOptions) {
            ajouterSousOption(option, sousOption);
        }
        assertEquals(List.of(sousOptions), sousOptions(option));
        fx(() -> {
            Programme.cliquer(option.lookup("#btn_add"));
            return null;
        });
    }

    // ce que le programme a envoyé : nom de l'option -> noms de ses sous-options (chacune avec son id)
    private List<String> stockees() {
        List<String> options = new ArrayList<>();
        for (JSONObject option : ServeurStandIn.donnees.liste("options")) {
            List<String> noms = new ArrayList<>();
            JSONArray liste = option.getJSONArray("sous_options");
            for (int i = 0; i < liste.length(); i++) {
                // Every stored sub-option must carry an id. The line built below uses
                // List.toString, so an option named Taille with one sub-option M becomes "Taille
                // [M]".
                assertTrue(liste.getJSONObject(i).has("id"));
                noms.add(liste.getJSONObject(i).getString("nom"));
            }
            options.add(option.getString("nom") + " " + noms);
        }
        return options;
    }

    @Test
    void ajouterModifierChercherSupprimerDesOptions() throws Exception {
        // With no options yet, the screen shows its ContenuVide placeholder instead of cards.
        Programme.attendre(() -> ecran.lookup("#ContenuVide").isVisible());

        ajouterOption("Couleur", "Rouge", "Bleu");
        attendreCartes("Couleur");
        ajouterOption("Taille", "M");
        attendreCartes("Couleur", "Taille");
        assertEquals(List.of("Couleur [Rouge, Bleu]", "Taille [M]"), stockees());

        // modifier : la fenêtre reprend le nom et les sous-options du serveur ; on retire M, on ajoute L et XL
        Programme.lancer(bouton("Taille", "Modifier")::fire);
        Parent option = Programme.fenetre("ListSousOption");
        assertEquals("Taille", fx(() -> ((TextField) option.lookup("#Designation")).getText()));
        assertEquals(List.of("M"), sousOptions(option));
        fx(() -> {
            ((ListView<?>) option.lookup("#ListSousOption")).getSelectionModel().select(0);
            Programme.cliquer(option.lookup("#btn_supp"));
            Programme.saisir(option, "Designation", "Pointure");
            return null;
        });
        ajouterSousOption(option, "L");
        ajouterSousOption(option, "XL");
        fx(() -> {
            Programme.cliquer(option.lookup("#btn_add"));
            return null;
        });
        attendreCartes("Couleur", "Pointure");
        // The edit replaces the option in place: there are still two options, one renamed, holding
        // only the two new sub-options.
        assertEquals(List.of("Couleur [Rouge, Bleu]", "Pointure [L, XL]"), stockees());

        // A lowercase prefix finds Couleur, and clearing the search restores both cards.
        Programme.rechercher(ecran, "Text_Recherche", "coul");
        attendreCartes("Couleur");
        Programme.taper(ecran, "Text_Recherche", "");
        attendreCartes("Couleur", "Pointure");

        Programme.lancer(bouton("Couleur", "Supprimer")::fire);
        assertEquals("Voulez-vous vraiment supprimer cette option ?", Programme.repondre(ButtonType.OK));
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreCartes("Pointure");
        assertEquals(List.of("Pointure [L, XL]"), stockees());
    }

    @Test
    void uneOptionSansSousOptionEtUneSousOptionSansNomSontRefusees() throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        Parent option = Programme.fenetre("ListSousOption");

        // une sous-option sans nom : la fenêtre reste ouverte et rien n'entre dans la liste
        Programme.lancer(() -> Programme.cliquer(option.lookup("#btn_addoption")));
        Parent sousOption = fenetreSousOption();
        fx(() -> {
            Programme.cliquer(sousOption.lookup("#btn_add"));
            return null;
        });
        // The label text is compared exactly as the screen spells it.
        assertEquals("Désignation d'option est oblégtoire", fx(() -> ((Label) sousOption.lookup("#isEmpty")).getText()));
        assertTrue(fx(() -> sousOption.getScene().getWindow().isShowing()));
        Programme.fermer(sousOption);
        // The option window is used again only after the sub-option window has closed.
        Programme.attendre(() -> !sousOption.getScene().getWindow().isShowing());

        // une option nommée mais sans sous-option : refusée par une alerte, rien n'est envoyé
        Programme.taper(option, "Designation", "Couleur");
        Programme.lancer(() -> Programme.cliquer(option.lookup("#btn_add")));
        // The alert header carries the refusal. The option window stays open and the server's
        // options list stays empty.
        assertEquals("La liste de sous option  doit contenir au moins une sous-option", Programme.entete(ButtonType.OK));
        assertTrue(fx(() -> option.getScene().getWindow().isShowing()));
        assertTrue(ServeurStandIn.donnees.liste("options").isEmpty());
        Programme.fermer(option);
    }
}
