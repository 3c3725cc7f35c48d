/*
 * Exercises the document-types screen, opened through a paid screen entry in the document
 * management menu, with the card helpers inherited from EcranCartes. A type is added twice,
 * renamed and deleted, and the final check reads the designations stored on the server.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.scene.control.ButtonType;

import org.junit.jupiter.api.Test;

// types de documents (menu Gestion des documents > Types de documents)
public class TypesDocumentsTest extends EcranCartes {

    @Test
    void ajouterModifierSupprimerDesTypesDeDocuments() throws Exception {
        // The screen is opened inside the test itself, because this class has no setup method.
        ecran = Programme.ecranPayant("fx_btn_GestionDocs", "fx_Button_gestionDocs");
        Programme.attendre(() -> ecran.lookup("#ContenuVide").isVisible());

        ajouter("Assurance", false);
        attendreCartes("Assurance");
        // The second add passes true instead of false; the card list then expects both types in
        // the order they were created.
        ajouter("Contrat", true);
        attendreCartes("Assurance", "Contrat");

        Programme.lancer(bouton("Contrat", "Modifier")::fire);
        valider("Contrat de bail", false);
        attendreCartes("Assurance", "Contrat de bail");

        Programme.lancer(bouton("Assurance", "Supprimer")::fire);
        // The answer to the confirmation dialog is not checked here; only the success message that
        // follows is compared.
        Programme.repondre(ButtonType.OK);
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreCartes("Contrat de bail");
        // After the delete, the server stores only the renamed type.
        assertEquals(List.of("Contrat de bail"), Programme.stockes("types-documents", "designation"));
    }
}
