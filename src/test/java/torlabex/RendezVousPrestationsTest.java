/*
 * Checks the list of appointments that belong to prestations, opened from the Prestations side
 * menu, with rows of RendezvousModele keyed by title. A prestation carrying two appointments,
 * tomorrow and in twenty days, is posted through NetworkApi, and the screen is then opened through
 * the menu. The test checks which rows the default view and chosen date ranges show, the export,
 * opening the linked prestation, changing a title and deleting. The row buttons are reached
 * through the cell graphics of the table, because they are picked by position inside each cell's
 * HBox.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static torlabex.Programme.fx;

import java.time.LocalDate;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

import io.github.palexdev.materialfx.controls.MFXDatePicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import torlabex.Helpers.NetworkApi;
import torlabex.Models.RendezvousModele;
import torlabex.Routage.ExternalRoute;

// les rendez-vous proches des prestations (menu Prestations > Rendez-vous des prestations)
public class RendezVousPrestationsTest extends EcranTable<RendezvousModele> {

    /**
     * Every date is relative to when the class loads, so the expected values hold on whatever day
     * the test runs.
     */
    private static final LocalDate AUJOURDHUI = LocalDate.now();

    public RendezVousPrestationsTest() {
        super("tabRendzVous", "col_desg", RendezvousModele::getTitre);
    }

    // l'entrée du volet Prestations qui n'a pas de fx:id, trouvée par son texte
    private static Parent ouvrir() throws Exception {
        // The pane is expanded before its content is searched; each toggle whose text matches is
        // fired, and the border pane's centre is then returned as the loaded screen.
        Parent fenetre = Programme.fenetrePrincipale();
        return fx(() -> {
            TitledPane volet = (TitledPane) fenetre.lookup("#fx_btn_services");
            volet.setExpanded(true);
            for (Node entree : volet.getContent().lookupAll(".toggle-button")) {
                if (((ToggleButton) entree).getText().equals("Rendez-vous des prestations")) {
                    ((ToggleButton) entree).fire();
                }
            }
            return (Parent) ((BorderPane) fenetre.lookup("#mainBorderPan")).getCenter();
        });
    }

    // le bouton de ce rang (0 : la prestation, 1 : modifier, 2 : supprimer) de la ligne de ce titre
    private void bouton(String ligne, int rang) throws Exception {
        // A one-element array lets the lambda hand back the button it found, because a lambda
        // cannot assign a local variable.
        ButtonBase[] trouve = new ButtonBase[1];
        // A cell counts only if its row is bound, its index lies within the items, and that item
        // is the row's item; this skips recycled cells that still show a stale row. The assignment
        // is the last term, so it runs only for a cell that passed every other check.
        Programme.attendre(() -> table().lookupAll(".table-cell").stream().map(n -> (TableCell<?, ?>) n)
                .anyMatch(c -> c.getGraphic() instanceof HBox && c.isVisible() && c.getTableRow() != null && c.getTableRow().getItem() != null
                && c.getIndex() >= 0 && c.getIndex() < table().getItems().size() && table().getItems().get(c.getIndex()) == c.getTableRow().getItem()
                && ((RendezvousModele) c.getTableRow().getItem()).getTitre().equals(ligne)
                && (trouve[0] = (ButtonBase) ((HBox) c.getGraphic()).getChildren().get(rang)) != null));
        // The button is fired after the wait has ended, not from inside the predicate.
        Programme.lancer(trouve[0]::fire);
    }

    private void periode(LocalDate debut, LocalDate fin) throws Exception {
        // Both pickers are set in one fx call, so the list sees the full range together.
        fx(() -> {
            ((MFXDatePicker) ecran.lookup("#date_debut")).setValue(debut);
            ((MFXDatePicker) ecran.lookup("#date_fin")).setValue(fin);
            return null;
        });
    }

    @Test
    void leRendezVousDeDemainParmiLesProchesCacheParUnePeriodeSansDemain() throws Exception {
        Programme.prestations();
        // une prestation et ses rendez-vous (demain, dans vingt jours), envoyés comme son éditeur les envoie
        JSONArray rendezVous = new JSONArray();
        // Each pair holds a title and a day offset: Pose is tomorrow (+1) and Révision is in
        // twenty days (+20).
        for (Object[] un : new Object[][]{{"Pose", 1}, {"Révision", 20}}) {
            rendezVous.put(new JSONObject().put("designation", un[0]).put("date", AUJOURDHUI.plusDays((Integer) un[1]).toString())
                    .put("detail", "").put("is_notified", false));
        }
        NetworkApi.httpPost(Programme.prestation(1, 0).put("rendez-vous", rendezVous), ExternalRoute.getRoutePostService());

        ecran = ouvrir();
        attendreTable();
        // Only Pose is listed by default, although Révision is stored too.
        attendreLignes("Pose");
        assertEquals(List.of("Amine"), fx(() -> colonne("col_client")));
        // The range today to today leaves out tomorrow's Pose and empties the list; today to
        // today+2 brings it back.
        periode(AUJOURDHUI, AUJOURDHUI);
        attendreLignes();
        periode(AUJOURDHUI, AUJOURDHUI.plusDays(2));
        attendreLignes("Pose");
        // Export row 1 holds the title, client, date, processing state and user name.
        assertEquals(List.of("Pose", "Amine", AUJOURDHUI.plusDays(1).toString(), "Non traité", "Magasin Démo"),
                Programme.exporter(ecran.lookup("#exporter")).get(1));

        // sa prestation, ouverte dans son éditeur
        bouton("Pose", 0);
        Parent editeur = Programme.fenetre("TableurPannier");
        Programme.attendre(() -> ((Label) editeur.lookup("#label_client_fx")).getText().equals("Amine")
                && ((TableView<?>) editeur.lookup("#TableurPannier")).getItems().size() == 1);
        Programme.fermer(editeur);

        bouton("Pose", 1);
        Parent formulaire = Programme.fenetre("notifier");
        Programme.taper(formulaire, "titre", "Pose du filtre");
        Programme.lancer(() -> Programme.cliquer(formulaire.lookup("#valider")));
        assertEquals("Modifié avec succès", Programme.repondre(ButtonType.OK));
        attendreLignes("Pose du filtre");
        bouton("Pose du filtre", 2);
        assertEquals("Voulez-vous vraiment supprimer cette rendez-vous ?", Programme.repondre(ButtonType.OK));
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreLignes();
        // After the edit and the delete, only Révision is left in the stored appointments.
        assertEquals(List.of("Révision"), Programme.stockes("rendez-vous", "designation"));
    }
}
