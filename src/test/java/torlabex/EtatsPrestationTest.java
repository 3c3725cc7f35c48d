/*
 * Tests the service-status screen opened from the Organisation menu, checking both the cards shown
 * and the designations stored on the server. Before each test, ouvrirLEcran opens a fresh copy of
 * the screen. The first test adds, renames, searches, clears the search and deletes, in that
 * order. The second checks that a blank designation is refused.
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

// états des prestations (menu Organisation > États des prestations)
public class EtatsPrestationTest extends EcranCartes {

    @BeforeEach
    void ouvrirLEcran() throws Exception {
        // ecran is the inherited field that every later lookup in this class runs against, so it
        // must be set before any test step.
        ecran = Programme.organisation("fx_Button_etatPrestation");
    }

    @Test
    void ajouterModifierChercherSupprimerDesEtats() throws Exception {
        // The test starts from an empty list, so the cards asserted below are only the ones this
        // test adds.
        Programme.attendre(() -> ecran.lookup("#ContenuVide").isVisible());

        ajouter("En attente", false);
        attendreCartes("En attente");
        ajouter("En cours", false);
        attendreCartes("En attente", "En cours");

        Programme.lancer(bouton("En cours", "Modifier")::fire);
        // The edit dialog is found by its "isEmpty" node, the same node whose label the validation
        // test reads.
        Parent dialogue = Programme.fenetre("isEmpty");
        assertEquals("En cours", fx(() -> ((TextField) dialogue.lookup("#Designation")).getText()));
        valider("Terminee", false);
        attendreCartes("En attente", "Terminee");
        // The server is checked too: the rename changed the existing record instead of adding one,
        // so two designations remain, in insertion order.
        assertEquals(List.of("En attente", "Terminee"), Programme.stockes("etats-prestation", "designation"));

        Programme.rechercher(ecran, "Text_Recherche1", "termin");
        attendreCartes("Terminee");
        // Clearing the search field brings back the full list.
        Programme.taper(ecran, "Text_Recherche1", "");
        attendreCartes("En attente", "Terminee");

        Programme.lancer(bouton("En attente", "Supprimer")::fire);
        // Deletion first asks for confirmation and then reports success; both dialogs are answered
        // with OK, in that order.
        assertEquals("Voulez-vous vraiment supprimer cette etat ?", Programme.repondre(ButtonType.OK));
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreCartes("Terminee");
        assertEquals(List.of("Terminee"), Programme.stockes("etats-prestation", "designation"));
    }

    @Test
    void unEtatSansDesignationNEstPasEnvoye() throws Exception {
        Parent dialogue = ajouterSansDesignation();
        assertEquals("désignation de la catégorie est oblégtoire !!", fx(() -> ((Label) dialogue.lookup("#isEmpty")).getText()));
        // A blank designation keeps the dialog open and sends nothing to the server.
        assertTrue(fx(() -> dialogue.getScene().getWindow().isShowing()));
        assertTrue(ServeurStandIn.donnees.liste("etats-prestation").isEmpty());
        // The dialog is still open after the refused validation, so it is closed here.
        Programme.fermer(dialogue);
    }
}
