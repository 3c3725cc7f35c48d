package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;

// fonctions des employés (menu Gestion des employés), types et états des tâches (menu Gestion des
// tâches) : des écrans en cartes, ajoutées, modifiées, cherchées, supprimées
public class CartesRHTest extends EcranCartes {

    // ajoute a (sa carte affiche « affiche ») et b, renomme b en b2, cherche b2 par ce terme, supprime a
    private void parcourir(String volet, String entree, String collection, String a, String affiche, String b, String b2, String terme) throws Exception {
        Programme.professionnel();
        ecran = Programme.ecran(volet, entree);
        // Waits for the empty-content placeholder, so adding starts from an empty collection.
        Programme.attendre(() -> ecran.lookup("#ContenuVide").isVisible());
        ajouter(a, false);
        ajouter(b, true);
        // The cards are matched on the displayed label, not the stored value: for en_attente the
        // card shows EnAttente.
        attendreCartes(affiche, b);

        Programme.lancer(bouton(b, "Modifier")::fire);
        // The edit dialog is found by its isEmpty label and must arrive prefilled with b's current
        // designation.
        Parent dialogue = Programme.fenetre("isEmpty");
        assertEquals(b, fx(() -> ((TextField) dialogue.lookup("#Designation")).getText()));
        valider(b2, false);
        attendreCartes(affiche, b2);
        Programme.rechercher(ecran, "Text_Recherche1", terme);
        attendreCartes(b2);
        // Clearing the search field must bring both cards back.
        Programme.taper(ecran, "Text_Recherche1", "");
        attendreCartes(affiche, b2);

        Programme.lancer(bouton(affiche, "Supprimer")::fire);
        // Two OK answers: the first confirms the deletion, the second dismisses the message that
        // follows, whose text must be Supprimé avec succès.
        Programme.repondre(ButtonType.OK);
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreCartes(b2);
        // The stored designations, not just the cards, must come down to the renamed b2 alone.
        assertEquals(List.of(b2), Programme.stockes(collection, "designation"));
    }

    @Test
    void lesFonctionsDesEmployes() throws Exception {
        parcourir("fx_btn_GestionEmploye", "fx_Button_FonctionEmploye", "fonctions-employes", "Vendeur", "Vendeur", "Magasinier", "Chef magasinier", "chef");
    }

    @Test
    void lesTypesDeTaches() throws Exception {
        parcourir("fx_btn_GestionTaches", "fx_Button_gestionTaches", "types-taches", "Réparation", "Réparation", "Livraison", "Livraison express", "express");
    }

    // l'état en_attente s'affiche EnAttente
    @Test
    void lesEtatsDesTaches() throws Exception {
        // Here a is the stored value en_attente while affiche is what its card shows; the term
        // termin matches Terminée.
        parcourir("fx_btn_GestionTaches", "fx_Button_EtatTache", "etats-taches", "en_attente", "EnAttente", "Terminee", "Terminée", "termin");
    }

    @Test
    void uneFonctionSansDesignationNEstPasEnvoyee() throws Exception {
        Programme.professionnel();
        ecran = Programme.ecran("fx_btn_GestionEmploye", "fx_Button_FonctionEmploye");
        Parent dialogue = ajouterSansDesignation();
        assertEquals("désignation de la catégorie est oblégtoire !!", fx(() -> ((Label) dialogue.lookup("#isEmpty")).getText()));
        assertTrue(fx(() -> dialogue.getScene().getWindow().isShowing()));
        assertTrue(ServeurStandIn.donnees.liste("fonctions-employes").isEmpty());
        Programme.fermer(dialogue);
    }
}
