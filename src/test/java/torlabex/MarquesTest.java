/*
 * Checks the brands screen of the Organisation menu. It covers adding by button and by Enter,
 * editing, searching, deleting, the page count once more than ten brands exist, and the refusal of
 * an empty designation. Besides the table, each change is checked against the brands the server
 * stored and against the list the product form builds from the all-brands route, so every change
 * must show up in all three places.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.MarqueModel;
import torlabex.Routage.ExternalRoute;

// marques (menu Organisation > Marques)
public class MarquesTest extends EcranTable<MarqueModel> {

    public MarquesTest() {
        // This screen's table is found through the two-argument constructor by its column only,
        // and rows match on designation.
        super("col_marque", MarqueModel::getDesignation);
    }

    @BeforeEach
    void ouvrirLEcran() throws Exception {
        ecran = Programme.organisation("fx_Button_Types_Produits11");
    }

    private void ajouter(String designation, boolean parEntree) throws Exception {
        // The screen's add button has the id bnt_add, unlike the dialog's own btn_add.
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#bnt_add")));
        valider(designation, parEntree);
    }

    // saisit la désignation dans la fenêtre ouverte et valide (bouton, ou touche Entrée dans le champ)
    private void valider(String designation, boolean parEntree) throws Exception {
        Parent dialogue = Programme.fenetre("designation_fx");
        fx(() -> {
            Programme.saisir(dialogue, "designation_fx", designation);
            // parEntree chooses between the dialog's button and pressing Enter in the designation
            // field, so both ways of submitting are exercised.
            Programme.valider(dialogue, "designation_fx", parEntree);
            return null;
        });
    }

    // la liste du choix de marque du formulaire produit : mêmes appels que
    // ArticlesExemplaireSimplesPackage.DetailsExemplaireController.GetListeMarques
    private static List<String> choixDuFormulaireProduit() throws Exception {
        // Builds the names the same way the product form does, through MarqueModel.fromJson, so
        // their order follows the server's list.
        JSONArray element = NetworkApi.httpGet(ExternalRoute.getRouteAllMarqueModele()).getJSONArray("data");
        List<String> noms = new ArrayList<>();
        for (int i = 0; i < element.length(); i++) {
            noms.add(MarqueModel.fromJson(element.getJSONObject(i)).getDesignation());
        }
        return noms;
    }

    @Test
    void ajouterModifierChercherSupprimerDesMarques() throws Exception {
        attendreTable();
        assertTrue(fx(() -> table().getItems().isEmpty()));

        ajouter("Samsung", false);
        attendreLignes("Samsung");
        ajouter("Philips", true);
        attendreLignes("Samsung", "Philips");
        JSONObject samsung = ServeurStandIn.donnees.liste("marques").get(0);
        // The id, creation-date and owner columns of the first row must mirror the first stored
        // brand and the account name.
        assertEquals(samsung.get("id").toString(), fx(() -> colonne("col_id").get(0)));
        assertEquals(samsung.getString("created_at"), fx(() -> colonne("col_created_at").get(0)));
        assertEquals("Magasin Démo", fx(() -> colonne("col_user").get(0)));
        assertEquals(List.of("Samsung", "Philips"), choixDuFormulaireProduit());

        // Icon 0 reopens the same dialog, prefilled for editing; icon 1 deletes the brand after a
        // confirmation and then a success alert.
        cliquerIcone("Philips", 0);
        Parent dialogue = Programme.fenetre("designation_fx");
        assertEquals("Philips", fx(() -> ((TextField) dialogue.lookup("#designation_fx")).getText()));
        valider("Philips Lighting", false);
        attendreLignes("Samsung", "Philips Lighting");
        assertEquals(List.of("Samsung", "Philips Lighting"), Programme.stockes("marques", "designation"));

        // A lowercase fragment still finds the edited name, which has a capital letter there, so
        // the search ignores case. Clearing the field brings both rows back.
        Programme.rechercher(ecran, "Text_Recherche", "light");
        attendreLignes("Philips Lighting");
        Programme.taper(ecran, "Text_Recherche", "");
        attendreLignes("Samsung", "Philips Lighting");

        cliquerIcone("Samsung", 1);
        assertEquals("Voulez-vous vraiment supprimer cet element ?", Programme.repondre(ButtonType.OK));
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreLignes("Philips Lighting");
        assertEquals(List.of("Philips Lighting"), Programme.stockes("marques", "designation"));
        assertEquals(List.of("Philips Lighting"), choixDuFormulaireProduit());
    }

    @Test
    void auDelaDeDixMarquesLaPremierePageEnAnnonceDeux() throws Exception {
        Parent fenetre = Programme.organisation();
        // Eleven brands, one more than ten, are posted before the screen is opened, so its first
        // load already has them and the pagination must report two pages.
        for (int i = 1; i <= 11; i++) {
            NetworkApi.httpPost(new JSONObject().put("designation", String.format("Marque %02d", i)), ExternalRoute.getRoutePostMarque());
        }
        ecran = Programme.menu(fenetre, "fx_Button_Types_Produits11");
        Pagination pagination = (Pagination) ecran.lookup("#pagination");
        Programme.attendre(() -> pagination.getPageCount() == 2);
    }

    @Test
    void uneMarqueSansDesignationEstRefuseeEtNEstPasEnvoyee() throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#bnt_add")));
        Parent dialogue = Programme.fenetre("designation_fx");
        Programme.lancer(() -> Programme.cliquer(dialogue.lookup("#btn_add")));
        // The alert header is compared here, not its content. The dialog must stay open with its
        // label turned red, and no brand may reach the server.
        assertEquals("Pour ajouter une marque, vous devez remplir chacun le champ suivant \u00a0: désignation !", Programme.entete(ButtonType.OK));
        assertEquals("-fx-text-fill:red", fx(() -> ((Label) dialogue.lookup("#label_designation")).getStyle()));
        assertTrue(fx(() -> dialogue.getScene().getWindow().isShowing()));
        assertTrue(ServeurStandIn.donnees.liste("marques").isEmpty());
        Programme.fermer(dialogue);
    }
}
