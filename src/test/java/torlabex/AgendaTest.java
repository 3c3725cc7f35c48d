/*
 * Checks the monthly calendar: appointments are added, edited and deleted through the buttons
 * inside day cells, and the stored records are then read from the server's data. The test tracks
 * the displayed month in its own field mois, updated by changerDeMois together with the header
 * button, because jour() computes a cell's grid position from that month. Each test first opens
 * the calendar on a paid plan.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;

// l'agenda de l'utilisateur, calendrier du mois (menu Gestion des rendez-vous > Rendez-vous)
public class AgendaTest {

    private static final LocalDate AUJOURDHUI = LocalDate.now();
    // un autre jour du mois : le 1er (que le calendrier lit aussi avec les jours du mois précédent), ou le 15 si c'est aujourd'hui
    private static final LocalDate AUTRE_JOUR = AUJOURDHUI.getDayOfMonth() == 1 ? AUJOURDHUI.withDayOfMonth(15) : AUJOURDHUI.withDayOfMonth(1);
    /**
     * The 15th of next month always exists, and it appears only after moving to the next month.
     */
    private static final LocalDate MOIS_PROCHAIN = AUJOURDHUI.plusMonths(1).withDayOfMonth(15);

    private Parent ecran;
    /**
     * Must match the month on screen, since jour() places the grid origin from it.
     */
    private YearMonth mois = YearMonth.now();

    @BeforeEach
    void ouvrirLAgenda() throws Exception {
        ecran = Programme.ecranPayant("fx_btn_RendezVous", "fx_Button_rendezVous");
    }

    // la case de ce jour dans le mois affiché
    private Parent jour(LocalDate jour) {
        // The grid starts on the Monday on or before the 1st; getValue gives 1 for Monday, so if
        // the 1st is a Wednesday (3), the grid starts two days earlier.
        LocalDate debut = mois.atDay(1).minusDays(mois.atDay(1).getDayOfWeek().getValue() - 1);
        int i = (int) ChronoUnit.DAYS.between(debut, jour);
        for (Node cellule : ((GridPane) ecran.lookup(".calendar-grid")).getChildren()) {
            // Offset i from that Monday gives column i % 7 and row i / 7 + 1, leaving row 0 out;
            // for example offset 9 gives column 2, row 2.
            if (GridPane.getColumnIndex(cellule) == i % 7 && GridPane.getRowIndex(cellule) == i / 7 + 1) {
                return (Parent) cellule;
            }
        }
        // A date outside the displayed weeks has no cell.
        throw new AssertionError("pas de case pour " + jour);
    }

    // les titres des rendez-vous de la case de ce jour
    private List<String> rendezVous(LocalDate date) {
        List<String> titres = new ArrayList<>();
        for (Node ligne : jour(date).lookupAll(".appointment-label")) {
            // Each appointment line is an HBox whose first child is the label holding the title.
            titres.add(((Label) ((HBox) ligne).getChildren().get(0)).getText());
        }
        return titres;
    }

    private Button bouton(Parent dans, String texte) {
        // Returns the first button under the node whose text matches exactly; every day has a "+",
        // so callers pass a single day cell.
        for (Node bouton : dans.lookupAll(".button")) {
            if (texte.equals(((Button) bouton).getText())) {
                return (Button) bouton;
            }
        }
        throw new AssertionError("pas de bouton " + texte);
    }

    // le bouton de l'en-tête (mois précédent, suivant) : le mois affiché change
    private void changerDeMois(String texte, int pas) throws Exception {
        fx(() -> {
            bouton(ecran, texte).fire();
            return null;
        });
        // Kept in step with the screen; pas must match the button that was fired.
        mois = mois.plusMonths(pas);
    }

    // « + » de la case ou « Mod » d'un rendez-vous : le formulaire (titre déjà là, le cas échéant), rempli, validé ;
    // rend le message du serveur
    private String formulaire(Button ouvrir, String dejaLa, String titre) throws Exception {
        Programme.lancer(ouvrir::fire);
        Parent formulaire = Programme.fenetre("notifier");
        // The form's title is already filled in: empty for a new appointment, the current title
        // for an edit.
        assertEquals(dejaLa, fx(() -> ((TextField) formulaire.lookup("#titre")).getText()));
        fx(() -> {
            Programme.saisir(formulaire, "titre", titre);
            Programme.saisir(formulaire, "detail", "à préparer");
            return null;
        });
        Programme.lancer(() -> Programme.cliquer(formulaire.lookup("#valider")));
        // Answers the dialog that follows validation and returns its text.
        return Programme.repondre(ButtonType.OK);
    }

    @Test
    void rendezVousDuMoisAjoutesModifiesSupprimes() throws Exception {
        assertEquals("Ajouté avec succès", formulaire(fx(() -> bouton(jour(AUJOURDHUI), "+")), "", "Banque"));
        assertEquals("Ajouté avec succès", formulaire(fx(() -> bouton(jour(AUTRE_JOUR), "+")), "", "Comptable"));
        // Both appointments show in their own day cells.
        Programme.attendre(() -> rendezVous(AUJOURDHUI).equals(List.of("Banque")) && rendezVous(AUTRE_JOUR).equals(List.of("Comptable")));

        changerDeMois(">", 1);
        assertEquals("Ajouté avec succès", formulaire(fx(() -> bouton(jour(MOIS_PROCHAIN), "+")), "", "Fournisseur"));
        Programme.attendre(() -> rendezVous(MOIS_PROCHAIN).equals(List.of("Fournisseur")));
        // Back on the current month, the two earlier appointments are shown again.
        changerDeMois("<", -1);
        Programme.attendre(() -> rendezVous(AUJOURDHUI).equals(List.of("Banque")) && rendezVous(AUTRE_JOUR).equals(List.of("Comptable")));
        // Stored dates in insertion order, including the one from next month.
        assertEquals(List.of(AUJOURDHUI.toString(), AUTRE_JOUR.toString(), MOIS_PROCHAIN.toString()), Programme.stockes("rendezvous-user", "date"));

        assertEquals("Modifié avec succès", formulaire(fx(() -> bouton(jour(AUJOURDHUI), "Mod")), "Banque", "Banque populaire"));
        Programme.attendre(() -> rendezVous(AUJOURDHUI).equals(List.of("Banque populaire")));

        // The delete button inside the other day's cell.
        Programme.lancer(fx(() -> bouton(jour(AUTRE_JOUR), "Sup"))::fire);
        assertEquals("Voulez-vous vraiment supprimer cette rendez-vous ?", Programme.repondre(ButtonType.OK));
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        Programme.attendre(() -> rendezVous(AUTRE_JOUR).isEmpty());
        // Only the deleted appointment is gone, and the edited title is the one stored.
        assertEquals(List.of("Banque populaire", "Fournisseur"), Programme.stockes("rendezvous-user", "designation"));
    }

    @Test
    void unRendezVousSansTitreEstRefuse() throws Exception {
        Programme.lancer(fx(() -> bouton(jour(AUJOURDHUI), "+"))::fire);
        Parent formulaire = Programme.fenetre("notifier");
        Programme.lancer(() -> Programme.cliquer(formulaire.lookup("#valider")));
        assertEquals("Pour ajouter un rendez-vous le titre et la date sont obligatoires !", Programme.repondre(ButtonType.OK));
        // Two dialogs follow one another and both are answered; nothing is stored.
        assertEquals("Le champ designation est obligatoire", Programme.repondre(ButtonType.OK));
        assertTrue(ServeurStandIn.donnees.liste("rendezvous-user").isEmpty());
    }
}
