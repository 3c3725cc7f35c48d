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
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Window;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;

// ORG-2 : options de produits et leurs sous-options (menu Organisation > Options)
public class OptionsProduitTest {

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
            ((ButtonBase) fenetre.lookup("#fx_Button_Types_Produits1")).fire();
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

    // la petite fenêtre de sous-option, ouverte au-dessus de celle de l'option
    private Parent fenetreSousOption() throws Exception {
        Parent[] trouvee = new Parent[1];
        Programme.attendre(() -> {
            for (Window w : Window.getWindows()) {
                Parent racine = w.isShowing() && w.getScene() != null ? w.getScene().getRoot() : null;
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
        return fx(() -> new ArrayList<>(((ListView<String>) option.lookup("#ListSousOption")).getItems()));
    }

    private void ajouterOption(String nom, String... sousOptions) throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        Parent option = Programme.fenetre("ListSousOption");
        fx(() -> {
            Programme.saisir(option, "Designation", nom);
            return null;
        });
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
                assertTrue(liste.getJSONObject(i).has("id"));
                noms.add(liste.getJSONObject(i).getString("nom"));
            }
            options.add(option.getString("nom") + " " + noms);
        }
        return options;
    }

    @Test
    void ajouterModifierChercherSupprimerDesOptions() throws Exception {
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
        assertEquals(List.of("Couleur [Rouge, Bleu]", "Pointure [L, XL]"), stockees());

        fx(() -> {
            TextField recherche = (TextField) ecran.lookup("#Text_Recherche");
            recherche.setText("coul");
            recherche.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
            return null;
        });
        attendreCartes("Couleur");
        fx(() -> {
            ((TextField) ecran.lookup("#Text_Recherche")).setText("");
            return null;
        });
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
        assertEquals("Désignation d'option est oblégtoire", fx(() -> ((Label) sousOption.lookup("#isEmpty")).getText()));
        assertTrue(fx(() -> sousOption.getScene().getWindow().isShowing()));
        fx(() -> {
            sousOption.getScene().getWindow().hide();
            return null;
        });
        Programme.attendre(() -> !sousOption.getScene().getWindow().isShowing());

        // une option nommée mais sans sous-option : refusée par une alerte, rien n'est envoyé
        fx(() -> {
            Programme.saisir(option, "Designation", "Couleur");
            return null;
        });
        Programme.lancer(() -> Programme.cliquer(option.lookup("#btn_add")));
        Programme.attendre(() -> Window.getWindows().stream()
                .anyMatch(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane));
        String entete = fx(() -> Window.getWindows().stream()
                .filter(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane)
                .map(w -> ((DialogPane) w.getScene().getRoot()).getHeaderText()).findFirst().get());
        assertEquals("La liste de sous option  doit contenir au moins une sous-option", entete);
        Programme.repondre(ButtonType.OK);
        assertTrue(fx(() -> option.getScene().getWindow().isShowing()));
        assertTrue(ServeurStandIn.donnees.liste("options").isEmpty());
        fx(() -> {
            option.getScene().getWindow().hide();
            return null;
        });
    }
}
