package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.scene.control.ButtonType;

import org.junit.jupiter.api.Test;

// TAC-1 : types de tâches (menu Gestion des tâches > Types de tâches)
public class TypesTachesTest extends EcranCartes {

    @Test
    void ajouterModifierChercherSupprimer() throws Exception {
        Programme.professionnel();
        ecran = Programme.ecran("fx_btn_GestionTaches", "fx_Button_gestionTaches");
        Programme.attendre(() -> ecran.lookup("#ContenuVide").isVisible());
        ajouter("Réparation", false);
        ajouter("Livraison", true);
        attendreCartes("Réparation", "Livraison");

        Programme.lancer(bouton("Livraison", "Modifier")::fire);
        valider("Livraison express", false);
        attendreCartes("Réparation", "Livraison express");
        Programme.rechercher(ecran, "Text_Recherche1", "express");
        attendreCartes("Livraison express");
        Programme.taper(ecran, "Text_Recherche1", "");
        attendreCartes("Réparation", "Livraison express");

        Programme.lancer(bouton("Réparation", "Supprimer")::fire);
        Programme.repondre(ButtonType.OK);
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreCartes("Livraison express");
        assertEquals(List.of("Livraison express"), Programme.stockes("types-taches", "designation"));
    }
}
