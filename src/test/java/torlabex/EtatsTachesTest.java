package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.scene.control.ButtonType;

import org.junit.jupiter.api.Test;

// TAC-2 : états des tâches (menu Gestion des tâches > États des tâches) ; l'état en_attente s'affiche EnAttente
public class EtatsTachesTest extends EcranCartes {

    @Test
    void ajouterModifierChercherSupprimer() throws Exception {
        Programme.professionnel();
        ecran = Programme.ecran("fx_btn_GestionTaches", "fx_Button_EtatTache");
        Programme.attendre(() -> ecran.lookup("#ContenuVide").isVisible());
        ajouter("en_attente", false);
        ajouter("Terminee", true);
        attendreCartes("EnAttente", "Terminee");

        Programme.lancer(bouton("Terminee", "Modifier")::fire);
        valider("Terminée", false);
        attendreCartes("EnAttente", "Terminée");
        Programme.rechercher(ecran, "Text_Recherche1", "termin");
        attendreCartes("Terminée");
        Programme.taper(ecran, "Text_Recherche1", "");
        attendreCartes("EnAttente", "Terminée");

        Programme.lancer(bouton("EnAttente", "Supprimer")::fire);
        Programme.repondre(ButtonType.OK);
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreCartes("Terminée");
        assertEquals(List.of("Terminée"), Programme.stockes("etats-taches", "designation"));
    }
}
