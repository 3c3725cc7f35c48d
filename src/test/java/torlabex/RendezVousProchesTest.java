/*
 * Tests the list of upcoming appointments under the appointments menu, which shows the user's own
 * appointments and, after a Type change, those of prestations. User appointments are posted
 * through NetworkApi, while prestation appointments are written straight into
 * ServeurStandIn.donnees under "rendez-vous". Each test opens the screen before it runs; after
 * data is added, rouvrir clicks the menu entry again so the list is read once more. Shared helpers
 * change a row's title through the "notifier" form, and delete a row by answering both dialogs.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static torlabex.Programme.fx;

import java.time.LocalDate;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import io.github.palexdev.materialfx.controls.MFXDatePicker;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.RendezvousModele;
import torlabex.Routage.ExternalRoute;

// rendez-vous proches, ceux de l'utilisateur et ceux des prestations (menu Gestion des rendez-vous)
public class RendezVousProchesTest extends EcranTable<RendezvousModele> {

    private static final LocalDate AUJOURDHUI = LocalDate.now();

    public RendezVousProchesTest() {
        super("col_desg", RendezvousModele::getTitre);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected TableView<RendezvousModele> table() {
        return (TableView<RendezvousModele>) ecran.lookup("#tabRendzVous");
    }

    @BeforeEach
    void ouvrirLaListe() throws Exception {
        // This runs before each test, so ecran already holds the appointments screen when data is
        // added.
        ecran = Programme.ecranPayant("fx_btn_RendezVous", "fx_Button_RendezVousProche");
    }

    // un rendez-vous de l'utilisateur, dans tant de jours
    private static void rendezVous(String titre, int jours) throws Exception {
        // The detail is "dossier " plus the title, and is_notified is true; the export shows these
        // as the "Nom client" cell and "Notifier".
        NetworkApi.httpPost(new JSONObject().put("designation", titre).put("date", AUJOURDHUI.plusDays(jours).toString())
                .put("detail", "dossier " + titre).put("is_notified", true), ExternalRoute.getRoutePostRendzevousUser());
    }

    // un rendez-vous de prestation, tel que les prestations le gardent
    private static void rendezVousDePrestation(String titre, int jours) {
        // The record is linked to prestation "1" and created for the account's creator, not sent
        // through the API.
        ServeurStandIn.donnees.creer("rendez-vous", new JSONObject().put("designation", titre).put("prestation_id", "1")
                .put("date", AUJOURDHUI.plusDays(jours).toString()).put("is_notified", false).put("is_effectue", false), ServeurStandIn.compte.createur());
    }

    // l'entrée du menu cliquée de nouveau : la liste relue
    private void rouvrir() throws Exception {
        // ecran is reassigned to what the menu click returns, and later lookups go through that.
        ecran = Programme.menu(ecran.getScene().getRoot(), "fx_Button_RendezVousProche");
        attendreTable();
    }

    // l'icône (0 : modifier, 1 : supprimer) de cette ligne ; modifier : le titre changé dans le formulaire et validé
    private String modifier(String ligne, String titre) throws Exception {
        cliquerIcone(ligne, 0);
        Parent formulaire = Programme.fenetre("notifier");
        // The form must open prefilled with the row's current title before the new one is typed;
        // the text of the answered dialog is returned to the caller.
        assertEquals(ligne, fx(() -> ((TextField) formulaire.lookup("#titre")).getText()));
        Programme.taper(formulaire, "titre", titre);
        Programme.lancer(() -> Programme.cliquer(formulaire.lookup("#valider")));
        return Programme.repondre(ButtonType.OK);
    }

    private void supprimer(String ligne) throws Exception {
        cliquerIcone(ligne, 1);
        // The confirmation text is checked, and then the success message.
        assertEquals("Voulez-vous vraiment supprimer cette rendez-vous ?", Programme.repondre(ButtonType.OK));
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
    }

    @Test
    void lesRendezVousDeLaSemaineModifiesSupprimesExportes() throws Exception {
        // The offsets are Banque +2, Salon +20 and Notaire -1 (yesterday), plus prestation
        // appointments at +1 and +30.
        rendezVous("Banque", 2);
        rendezVous("Salon", 20);
        rendezVous("Notaire", -1);
        rendezVousDePrestation("Pose climatiseur", 1);
        rendezVousDePrestation("Revision", 30);
        rouvrir();
        // Only Banque is listed in the user view; the export gives a header row and that one row.
        attendreLignes("Banque");
        assertEquals(List.of(List.of("Titre", "Nom client", "Date", "Notifier/Non notifier", "Nom d'utilisateur"),
                List.of("Banque", "dossier Banque", AUJOURDHUI.plusDays(2).toString(), "Notifier", "Magasin Démo")),
                Programme.exporter(ecran.lookup("#exporter")));

        assertEquals("Modifié avec succès", modifier("Banque", "Banque populaire"));
        attendreLignes("Banque populaire");
        supprimer("Banque populaire");
        attendreLignes();
        // Deleting Banque populaire leaves the other two user appointments stored.
        assertEquals(List.of("Salon", "Notaire"), Programme.stockes("rendezvous-user", "designation"));

        fx(() -> {
            ((ComboBox<?>) ecran.lookup("#Type")).getSelectionModel().select(1);
            return null;
        });
        attendreLignes("Pose climatiseur");
        assertEquals("Modifié avec succès", modifier("Pose climatiseur", "Pose de la climatisation"));
        attendreLignes("Pose de la climatisation");
        supprimer("Pose de la climatisation");
        attendreLignes();
        assertEquals(List.of("Revision"), Programme.stockes("rendez-vous", "designation"));
    }

    @Test
    void laPeriodeChoisieLimiteLaListe() throws Exception {
        // Today's and the +5 appointment are both listed by default; the range +3 to +7 keeps only
        // Comptable.
        rendezVous("Banque", 0);
        rendezVous("Comptable", 5);
        rouvrir();
        attendreLignes("Banque", "Comptable");
        fx(() -> {
            ((MFXDatePicker) ecran.lookup("#date_debut")).setValue(AUJOURDHUI.plusDays(3));
            ((MFXDatePicker) ecran.lookup("#date_fin")).setValue(AUJOURDHUI.plusDays(7));
            return null;
        });
        attendreLignes("Comptable");
    }
}
