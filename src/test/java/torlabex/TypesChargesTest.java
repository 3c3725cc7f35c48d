/*
 * Exercises the charge-types screen reached through the organisation menu, with the card helpers
 * inherited from EcranCartes. Each test starts from a freshly opened screen. One test adds, edits,
 * searches and deletes types, checking both the cards shown and the designations stored on the
 * server, in that order. The other test checks that a type with no designation is refused and
 * never sent.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;

// types de charges (menu Organisation > Types des charges)
public class TypesChargesTest extends EcranCartes {

    @BeforeEach
    void ouvrirLEcran() throws Exception {
        // Opens the screen before each test, so every test starts from the same list.
        ecran = Programme.organisation("fx_Button_CategorieCharge");
    }

    @Test
    void ajouterModifierChercherSupprimerDesTypesDeCharges() throws Exception {
        // The empty-content node must be visible before the first add, which shows that the list
        // starts with no cards.
        Programme.attendre(() -> ecran.lookup("#ContenuVide").isVisible());

        ajouter("Loyer", false);
        attendreCartes("Loyer");
        ajouter("Electricite", false);
        attendreCartes("Loyer", "Electricite");

        Programme.lancer(bouton("Electricite", "Modifier")::fire);
        // The edit dialog is found by its #isEmpty node and must already be filled with the
        // designation of the card whose Modifier button was fired.
        Parent dialogue = Programme.fenetre("isEmpty");
        assertEquals("Electricite", fx(() -> ((TextField) dialogue.lookup("#Designation")).getText()));
        valider("Eau et electricite", false);
        attendreCartes("Loyer", "Eau et electricite");
        // Checks that the rename reached the server, not only the cards: the stored designations
        // keep creation order, and the renamed type stays second.
        assertEquals(List.of("Loyer", "Eau et electricite"), Programme.stockes("types-charges", "designation"));

        // Searching "eau" leaves only the renamed type, so the match ignores case and finds text
        // inside the designation; clearing the field below brings both cards back.
        Programme.rechercher(ecran, "Text_Recherche1", "eau");
        attendreCartes("Eau et electricite");
        Programme.taper(ecran, "Text_Recherche1", "");
        attendreCartes("Loyer", "Eau et electricite");

        // la suppression passe par la route des types de charges (celle des états de prestation répondrait « Introuvable »)
        Programme.lancer(bouton("Loyer", "Supprimer")::fire);
        // Two dialogs are answered in turn: the confirmation text is checked first, then the
        // success message shown once the type is deleted.
        assertEquals("Voulez-vous vraiment supprimer cette etat ?", Programme.repondre(ButtonType.OK));
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreCartes("Eau et electricite");
        assertEquals(List.of("Eau et electricite"), Programme.stockes("types-charges", "designation"));
    }

    @Test
    void unTypeSansDesignationNEstPasEnvoye() throws Exception {
        Parent dialogue = ajouterSansDesignation();
        // The error label must show the designation-required text while the dialog stays open.
        assertEquals("désignation de la catégorie est oblégtoire !!", fx(() -> ((Label) dialogue.lookup("#isEmpty")).getText()));
        assertTrue(fx(() -> dialogue.getScene().getWindow().isShowing()));
        // No type was stored on the server, so the form never sent anything.
        assertTrue(ServeurStandIn.donnees.liste("types-charges").isEmpty());
        Programme.fermer(dialogue);
    }
}
