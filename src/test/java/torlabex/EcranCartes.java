package torlabex;

import static torlabex.Programme.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;

// Aide des écrans en cartes du menu Organisation : les cartes affichées, leurs boutons, le formulaire de désignation
abstract class EcranCartes {

    /**
     * This is set by the subclass tests before any helper is called.
     */
    protected Parent ecran;

    // les noms des cartes (.category-card) affichées, dans l'ordre (sur le fil JavaFX)
    protected List<String> cartes() {
        List<String> noms = new ArrayList<>();
        for (Node carte : ecran.lookupAll(".category-card")) {
            // The first .label inside a card is taken as its name.
            noms.add(((Label) carte.lookup(".label")).getText());
        }
        return noms;
    }

    protected void attendreCartes(String... noms) throws Exception {
        // The whole ordered list must match, so an extra or reordered card keeps the wait going.
        Programme.attendre(() -> cartes().equals(List.of(noms)));
    }

    // le bouton "Modifier" / "Supprimer" / "Sous-catégorie" de la carte de ce nom
    protected ButtonBase bouton(String carte, String texte) throws Exception {
        return fx(() -> {
            for (Node c : ecran.lookupAll(".category-card")) {
                if (((Label) c.lookup(".label")).getText().equals(carte)) {
                    // Only buttons of the named card are searched, since every card has the same
                    // button texts.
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

    // le bouton Ajouter ouvre le formulaire (trouvé par #isEmpty : la fenêtre principale a aussi un #Designation)
    protected void ajouter(String designation, boolean parEntree) throws Exception {
        // This goes through lancer because the form opens as a modal window, which would block a
        // call that waits for it.
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        valider(designation, parEntree);
    }

    // saisit la désignation dans le formulaire ouvert et valide (bouton, ou touche Entrée dans le champ)
    protected static void valider(String designation, boolean parEntree) throws Exception {
        Parent dialogue = Programme.fenetre("isEmpty");
        fx(() -> {
            Programme.saisir(dialogue, "Designation", designation);
            Programme.valider(dialogue, "Designation", parEntree);
            return null;
        });
    }

    // ouvre le formulaire d'ajout, tape puis efface la désignation et valide par le bouton : rend le formulaire
    protected Parent ajouterSansDesignation() throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        Parent dialogue = Programme.fenetre("isEmpty");
        fx(() -> {
            // Typing "x" and then clearing it makes the field really change to empty, instead of
            // staying at its initial value.
            Programme.saisir(dialogue, "Designation", "x");
            Programme.saisir(dialogue, "Designation", "");
            // This validates with the form's button, not with the Enter key.
            Programme.cliquer(dialogue.lookup("#btn_add"));
            return null;
        });
        return dialogue;
    }
}
