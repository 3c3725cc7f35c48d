/*
 * Drives the delivery-cities screen through its JavaFX controls and checks both what the table
 * shows and what the server's data store holds. Every test starts from the screen opened before
 * it. Adding goes through the screen's add button and then a dialog found by its tarif field.
 * Editing reuses that same dialog, reached from a row's first icon. The first test follows two
 * cities from creation to deletion; the second checks that incomplete input raises alerts and
 * sends nothing.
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

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Models.VilleLivraisonModel;

// villes de livraison (menu Organisation > Villes de livraison)
public class VillesLivraisonTest extends EcranTable<VilleLivraisonModel> {

    /**
     * Gives the base class the id of the name column and the getter for a row's name; the rows
     * waited for and clicked below are named by city.
     */
    public VillesLivraisonTest() {
        super("col_ville", VilleLivraisonModel::getDesignation);
    }

    @BeforeEach
    void ouvrirLEcran() throws Exception {
        ecran = Programme.organisation("fx_Button_Ville");
    }

    private void ajouter(String designation, String tarif, boolean parEntree) throws Exception {
        // The click runs through lancer, like every click here that opens a window or an alert;
        // valider then takes over the dialog.
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        valider(designation, tarif, parEntree);
    }

    // saisit le nom et le tarif dans la fenêtre ouverte et valide (bouton, ou touche Entrée dans le champ du tarif)
    private void valider(String designation, String tarif, boolean parEntree) throws Exception {
        Parent dialogue = Programme.fenetre("tarif_fx");
        fx(() -> {
            Programme.saisir(dialogue, "designation_fx", designation);
            Programme.saisir(dialogue, "tarif_fx", tarif);
            // With parEntree false the dialog's button validates, and with true the Enter key in
            // the tarif field does. The first test uses both: Casablanca by button, Rabat by
            // Enter.
            Programme.valider(dialogue, "tarif_fx", parEntree);
            return null;
        });
    }

    @Test
    void ajouterModifierChercherSupprimerDesVilles() throws Exception {
        attendreTable();
        assertTrue(fx(() -> table().getItems().isEmpty()));

        ajouter("Casablanca", "30", false);
        attendreLignes("Casablanca");
        ajouter("Rabat", "45", true);
        attendreLignes("Casablanca", "Rabat");
        assertEquals(List.of("30", "45"), fx(() -> colonne("col_tarif")));
        // The first stored record is Casablanca, added first; its id and created_at must appear
        // unchanged in their columns.
        JSONObject casablanca = ServeurStandIn.donnees.liste("villes-livraison").get(0);
        assertEquals(casablanca.get("id").toString(), fx(() -> colonne("col_id").get(0)));
        assertEquals(casablanca.getString("created_at"), fx(() -> colonne("col_created_at").get(0)));
        assertEquals("Magasin Démo", fx(() -> colonne("col_user").get(0)));

        // Icon 0 edits, and the dialog must open filled with the row's current name and tarif.
        cliquerIcone("Rabat", 0);
        Parent dialogue = Programme.fenetre("tarif_fx");
        assertEquals("Rabat", fx(() -> ((TextField) dialogue.lookup("#designation_fx")).getText()));
        assertEquals("45", fx(() -> ((TextField) dialogue.lookup("#tarif_fx")).getText()));
        valider("Rabat-Sale", "50", false);
        attendreLignes("Casablanca", "Rabat-Sale");
        assertEquals(List.of("30", "50"), fx(() -> colonne("col_tarif")));
        // Index 1 is Rabat's record, so the new tarif must reach the store and not only the table.
        assertEquals("50", ServeurStandIn.donnees.liste("villes-livraison").get(1).get("tarif").toString());

        // Lower-case "sale" finds "Rabat-Sale", so the search ignores case; emptying the field
        // brings every row back.
        Programme.rechercher(ecran, "Text_Recherche", "sale");
        attendreLignes("Rabat-Sale");
        Programme.taper(ecran, "Text_Recherche", "");
        attendreLignes("Casablanca", "Rabat-Sale");

        // Icon 1 deletes: a confirmation and then a success alert, each answered with OK.
        cliquerIcone("Casablanca", 1);
        assertEquals("Voulez-vous vraiment supprimer cette ville ?", Programme.repondre(ButtonType.OK));
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreLignes("Rabat-Sale");
        assertEquals(List.of("Rabat-Sale"), Programme.stockes("villes-livraison", "designation"));
    }

    // sans nom ni tarif : une seule alerte ; avec le nom seul : « Tarif est requis » ; rien n'est envoyé
    @Test
    void uneVilleSansNomOuSansTarifEstRefuseeEtNEstPasEnvoyee() throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        Parent dialogue = Programme.fenetre("tarif_fx");
        Programme.lancer(() -> Programme.cliquer(dialogue.lookup("#btn_add")));
        // The expected header has a non-breaking space before the colon and must match it exactly.
        assertEquals("Pour ajouter ville , vous devez remplir chacun des champs suivants\u00a0: Nom, tarif!", Programme.entete(ButtonType.OK));
        assertEquals("-fx-text-fill:red", fx(() -> ((Label) dialogue.lookup("#label_tarif")).getStyle()));

        Programme.taper(dialogue, "designation_fx", "Fes");
        Programme.lancer(() -> Programme.cliquer(dialogue.lookup("#btn_add")));
        assertEquals("Tarif est requis", Programme.entete(ButtonType.OK));
        // Neither refusal closes the dialog or stores anything, so the dialog is closed by hand at
        // the end.
        assertTrue(fx(() -> dialogue.getScene().getWindow().isShowing()));
        assertTrue(ServeurStandIn.donnees.liste("villes-livraison").isEmpty());
        Programme.fermer(dialogue);
    }
}
