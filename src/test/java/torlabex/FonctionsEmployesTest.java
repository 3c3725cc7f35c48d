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

// RH-2 : fonctions des employés (menu Gestion des employés > Fonctions des employés)
public class FonctionsEmployesTest extends EcranCartes {

    @BeforeEach
    void ouvrirLEcran() throws Exception {
        Programme.professionnel();
        ecran = Programme.ecran("fx_btn_GestionEmploye", "fx_Button_FonctionEmploye");
    }

    @Test
    void ajouterModifierChercherSupprimerDesFonctions() throws Exception {
        Programme.attendre(() -> ecran.lookup("#ContenuVide").isVisible());
        ajouter("Vendeur", false);
        attendreCartes("Vendeur");
        ajouter("Magasinier", true);
        attendreCartes("Vendeur", "Magasinier");

        Programme.lancer(bouton("Magasinier", "Modifier")::fire);
        Parent dialogue = Programme.fenetre("isEmpty");
        assertEquals("Magasinier", fx(() -> ((TextField) dialogue.lookup("#Designation")).getText()));
        valider("Chef magasinier", false);
        attendreCartes("Vendeur", "Chef magasinier");

        Programme.rechercher(ecran, "Text_Recherche1", "chef");
        attendreCartes("Chef magasinier");
        Programme.taper(ecran, "Text_Recherche1", "");
        attendreCartes("Vendeur", "Chef magasinier");

        Programme.lancer(bouton("Vendeur", "Supprimer")::fire);
        Programme.repondre(ButtonType.OK);
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreCartes("Chef magasinier");
        assertEquals(List.of("Chef magasinier"), Programme.stockes("fonctions-employes", "designation"));
    }

    @Test
    void uneFonctionSansDesignationNEstPasEnvoyee() throws Exception {
        Parent dialogue = ajouterSansDesignation();
        assertEquals("désignation de la catégorie est oblégtoire !!", fx(() -> ((Label) dialogue.lookup("#isEmpty")).getText()));
        assertTrue(fx(() -> dialogue.getScene().getWindow().isShowing()));
        assertTrue(ServeurStandIn.donnees.liste("fonctions-employes").isEmpty());
        Programme.fermer(dialogue);
    }
}
