package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import com.jfoenix.controls.JFXTimePicker;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;

// horaires de travail (menu Horaire de travail) : plannings par jour de la semaine, ajoutés avec leurs employés,
// modifiés, consultés, supprimés, et la semaine imprimée
public class PlanningTest {

    /**
     * The schedule screen, opened again before each test; every lookup by fx:id starts from it.
     */
    private Parent ecran;

    /**
     * Both employees must exist before the screen opens, because the employee chooser lists
     * exactly these two and "Tous les employés" assigns both.
     */
    @BeforeEach
    void ouvrirLEcran() throws Exception {
        Programme.professionnel();
        EcranRH.employes("Ali Benali", "Samia Haddad");
        ecran = Programme.ecran(null, "fx_Button_Planning");
        // les jours sont dans des ScrollPane, dans la scène dès que leur skin est créé
        Programme.attendre(() -> ecran.lookup("#Vvendredi") != null);
    }

    // les horaires affichés par les cartes du jour (HBox de ce fx:id)
    private List<String> cartes(String jour) throws Exception {
        // Each card is a Pane whose second child is an HBox with the time range as its first
        // Label, for example "06:00---16:00". The cards are returned in the pane's order, and an
        // empty day gives an empty list.
        return fx(() -> {
            List<String> horaires = new ArrayList<>();
            for (Node carte : ((Pane) ecran.lookup("#" + jour)).getChildren()) {
                horaires.add(((Label) ((HBox) ((Pane) carte).getChildren().get(1)).getChildren().get(0)).getText());
            }
            return horaires;
        });
    }

    // le bouton (0 : détails, 1 : modifier, 2 : supprimer) de la première carte du jour
    private ButtonBase action(String jour, int rang) throws Exception {
        // Only the first card's buttons are reachable, so the tests keep a single planning per day
        // before calling it. The first child of that card is the HBox of buttons.
        return fx(() -> (ButtonBase) ((HBox) ((Pane) ((Pane) ecran.lookup("#" + jour)).getChildren().get(0)).getChildren().get(0)).getChildren().get(rang));
    }

    /**
     * Ticks only: boxes already selected stay selected, so on the edit form the days already
     * planned are kept. The day names are used as the fx:ids of the boxes.
     */
    private static void cocher(Parent formulaire, String... jours) throws Exception {
        fx(() -> {
            for (String jour : jours) {
                ((CheckBox) formulaire.lookup("#" + jour)).setSelected(true);
            }
            return null;
        });
    }

    /**
     * Covers the whole cycle on the same data, so each step relies on the plannings saved by the
     * steps before it.
     */
    @Test
    void planifierLaSemaineModifierConsulterSupprimerEtImprimer() throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        Parent formulaire = Programme.fenetre("Hjours");
        // The form gets no hours here, so the cards checked below show the form's default range,
        // 06:00 to 16:00.
        cocher(formulaire, "lundi", "mardi");
        Programme.lancer(() -> Programme.cliquer(formulaire.lookup("#btn_add1")));
        Parent choix = Programme.fenetre("allEmploye");
        Programme.attendre(() -> !EcranRH.table(choix, "Tableau").getItems().isEmpty());
        fx(() -> {
            // The choice is made by selecting row 0 and calling the table's click handler with no
            // event, which stands for a mouse click on that row.
            EcranRH.table(choix, "Tableau").getSelectionModel().select(0);
            EcranRH.table(choix, "Tableau").getOnMouseClicked().handle(null);
            return null;
        });
        Programme.fermer(choix);
        // Closing the chooser comes first; the form's own table then shows the chosen employee.
        Programme.attendre(() -> EcranRH.table(formulaire, "Tableau1").getItems().size() == 1);
        fx(() -> {
            Programme.cliquer(formulaire.lookup("#btn_add"));
            return null;
        });
        // Monday and Tuesday come from the same planning, so each day gets one card with the same
        // range.
        Programme.attendre(() -> ((Pane) ecran.lookup("#VLundi")).getChildren().size() == 1);
        assertEquals(List.of("06:00---16:00"), cartes("VMardi"));
        assertTrue(cartes("Vsamdi").isEmpty());

        // un horaire du samedi pour tous les employés
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        Parent samedi = Programme.fenetre("Hjours");
        cocher(samedi, "samedi");
        fx(() -> {
            ((JFXTimePicker) samedi.lookup("#h_debut")).setValue(LocalTime.of(8, 0));
            // Here no chooser is used: the "Tous les employés" button assigns every employee at
            // once, and the stored planning below lists both of them.
            Programme.cliquer(EcranRH.bouton(samedi, "Tous les employés"));
            Programme.cliquer(samedi.lookup("#btn_add"));
            return null;
        });
        Programme.attendre(() -> ((Pane) ecran.lookup("#Vsamdi")).getChildren().size() == 1);
        assertEquals(List.of("08:00---16:00"), cartes("Vsamdi"));
        // Index 1 is the Saturday planning, because plannings are stored in the order they were
        // created.
        JSONObject stocke = ServeurStandIn.donnees.liste("plannings").get(1);
        assertEquals(2, stocke.getJSONArray("employes").length());

        // le planning du lundi gagne le mercredi
        Programme.lancer(action("VLundi", 1)::fire);
        Parent modification = Programme.fenetre("Hjours");
        assertTrue(fx(() -> ((CheckBox) modification.lookup("#mardi")).isSelected()));
        cocher(modification, "mercredi");
        fx(() -> {
            Programme.cliquer(modification.lookup("#btn_add"));
            return null;
        });
        Programme.attendre(() -> ((Pane) ecran.lookup("#VMarcredi")).getChildren().size() == 1);
        // The edit updates the stored planning in place: index 0 now has three days, and no
        // planning is added.
        assertEquals(List.of("lundi", "mardi", "mercredi"), ServeurStandIn.donnees.liste("plannings").get(0).getJSONArray("jours_travail").toList());

        // Button 0 opens the form read-only: it shows the assigned employee and has no save
        // button.
        Programme.lancer(action("VLundi", 0)::fire);
        Parent details = Programme.fenetre("Hjours");
        assertEquals("Ali Benali", fx(() -> ((torlabex.Models.EmployeModele) EcranRH.table(details, "Tableau1").getItems().get(0)).getNom()));
        assertTrue(fx(() -> details.lookup("#btn_add") == null));
        Programme.fermer(details);

        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_impr")));
        List<String> textes = Programme.rapport();
        // In the printed week each range is split into two lines around a break, for example
        // 08:00–16:00 becomes "08:00---12:00" and "13:00---16:00". Days with no planning, such as
        // Friday, are still printed.
        assertTrue(textes.containsAll(List.of("Magasin Démo", "Emploi du temps", "Samedi", "08:00---12:00\n13:00---16:00",
                "Lundi", "06:00---12:00\n13:00---16:00", "Vendredi")), textes.toString());

        Programme.lancer(action("Vsamdi", 2)::fire);
        // The first answer confirms the deletion; the second dismisses the success alert and
        // returns its text.
        Programme.repondre(ButtonType.OK);
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        Programme.attendre(() -> ((Pane) ecran.lookup("#Vsamdi")).getChildren().isEmpty());
        assertEquals(1, ServeurStandIn.donnees.liste("plannings").size());
    }

    /**
     * Saving an empty form shows two alerts in a row, days first and then employees, and nothing
     * reaches the server.
     */
    @Test
    void unPlanningSansJourNiEmployeNEstPasEnvoye() throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        Parent formulaire = Programme.fenetre("Hjours");
        Programme.lancer(() -> Programme.cliquer(formulaire.lookup("#btn_add")));
        assertEquals("Liste des jours requis", Programme.entete(ButtonType.OK));
        assertEquals("Liste des employés requis", Programme.entete(ButtonType.OK));
        assertTrue(ServeurStandIn.donnees.liste("plannings").isEmpty());
        Programme.fermer(formulaire);
    }
}
