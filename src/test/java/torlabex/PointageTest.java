package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.time.LocalDate;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Models.EmployeModele;

// feuilles de pointage (menu Pointage des employés) : une feuille par jour, les employés pointés à l'entrée et à
// la sortie (dans la liste ou par leur code-barre), la feuille clôturée, supprimée, exportée
public class PointageTest {

    private Parent ecran;

    @BeforeEach
    void ouvrirLEcran() throws Exception {
        Programme.professionnel();
        EcranRH.employes("Ali Benali", "Samia Haddad");
        ecran = Programme.ecran(null, "fx_Button_Pointage");
        // The table may be absent at first, so it is checked for null before its state is read;
        // until the progress overlay hides, the list is not ready.
        Programme.attendre(() -> feuilles("tabPointage") != null && !ecran.lookup("#StackPaneProgress").isVisible());
    }

    /**
     * Returns null while the table with this fx:id is not in the scene. The closed-sheets table,
     * for example, appears only once its tab is selected.
     */
    private TableView<?> feuilles(String fxId) {
        return EcranRH.table(ecran, fxId);
    }

    // le bouton Ajouter, confirmé : la feuille du jour, ouverte
    private Parent nouvelleFeuille() throws Exception {
        // The sheet window is recognised by its barcode field. It opens only after the creation
        // question is answered, and shows both employees as not yet clocked in.
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#add_btn")));
        assertEquals("Vous souhaitez créer une feuille de pointage d'aujourd'hui?", Programme.repondre(ButtonType.OK));
        Parent feuille = Programme.fenetre("Text_RechercheCodeBarre");
        Programme.attendre(() -> EcranRH.table(feuille, "Tableau").getItems().size() == 2);
        return feuille;
    }

    // pointe l'employé de ce rang dans le tableau (Tableau : tous, bouton Pointer ; Tableau1 : les pointés, AnnulerPointer)
    private static void pointer(Parent feuille, String tableau, int rang, String bouton) throws Exception {
        // Selection and click run in one fx block, so the button acts on the row that has just
        // been selected. The button is found by its text.
        fx(() -> {
            EcranRH.table(feuille, tableau).getSelectionModel().select(rang);
            Programme.cliquer(EcranRH.bouton(feuille, bouton));
            return null;
        });
    }

    /**
     * Ali is clocked through the list buttons and Samia through her barcode. For Samia, the first
     * scan records her arrival and the second her departure.
     */
    @Test
    void pointerLesEntreesEtLesSortiesPuisCloturerLaFeuille() throws Exception {
        Parent feuille = nouvelleFeuille();
        TableView<EmployeModele> pointes = EcranRH.table(feuille, "Tableau1");
        pointer(feuille, "Tableau", 0, "Pointer >");
        // The barcode is read from the stored employee at index 1, which is Samia in the order the
        // employees were created.
        String codeSamia = ServeurStandIn.donnees.liste("employes").get(1).getString("code_barre");
        Programme.rechercher(feuille, "Text_RechercheCodeBarre", codeSamia);
        Programme.attendre(() -> pointes.getItems().size() == 2);
        pointer(feuille, "Tableau1", 0, "< Sortie");
        Programme.rechercher(feuille, "Text_RechercheCodeBarre", codeSamia);
        // "/" is the exit time shown while an employee has not left; the wait ends once both rows
        // have a real exit time.
        Programme.attendre(() -> pointes.getItems().stream().noneMatch(e -> e.getHeureSortie().equals("/")));
        List<JSONObject> stockes = ServeurStandIn.donnees.liste("pointages");
        // The displayed times must match the stored entry and exit times exactly, and the hours
        // worked must read "00:00".
        assertEquals(List.of("Ali Benali", stockes.get(0).getString("heure_entree"), stockes.get(0).getString("heure_sortie"), "00:00"),
                fx(() -> List.of(pointes.getItems().get(0).getNom(), pointes.getItems().get(0).getHeureEntree(),
                        pointes.getItems().get(0).getHeureSortie(), pointes.getItems().get(0).getHeures_travaillees())));
        Programme.fermer(feuille);

        // The sheet number is the id the server gave the sheet, read back so that the list row can
        // be compared with it.
        String numero = ServeurStandIn.donnees.liste("feuilles-pointage").get(0).get("id").toString();
        Programme.attendre(() -> feuilles("tabPointage").getItems().size() == 1);
        assertEquals(List.of(numero, LocalDate.now().toString(), "Non cloture"), fx(() -> EcranRH.ligne(feuilles("tabPointage"), 0)));
        // une seule feuille ouverte à la fois
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#add_btn")));
        // Creating a second sheet is refused while one is still open, and no window opens.
        assertEquals("Veuillez clôturer les feuilles ouvertes d'abord", Programme.repondre(ButtonType.OK));

        // Action 0 on an open sheet's row closes it: one confirmation, then a result alert. The
        // sheet then moves from the open list to the closed list.
        EcranRH.cliquer(EcranRH.action(feuilles("tabPointage"), 0, 0));
        Programme.repondre(ButtonType.OK);
        assertEquals("Feuille de pointage clôturée", Programme.repondre(ButtonType.OK));
        Programme.attendre(() -> feuilles("tabPointage").getItems().isEmpty());
        fx(() -> {
            ((TabPane) ecran.lookup("#PointageTab")).getSelectionModel().select(1);
            return null;
        });
        // Selecting tab 1 is what puts the closed-sheets table in the scene, hence the null check
        // inside the wait.
        Programme.attendre(() -> feuilles("tabPointage1") != null && feuilles("tabPointage1").getItems().size() == 1);
        assertEquals(List.of(numero, LocalDate.now().toString(), "Cloture"), fx(() -> EcranRH.ligne(feuilles("tabPointage1"), 0)));

        // la feuille clôturée se consulte ; on n'y pointe plus
        EcranRH.cliquer(EcranRH.action(feuilles("tabPointage1"), 0, 0));
        Parent cloturee = Programme.fenetre("Text_RechercheCodeBarre");
        Programme.attendre(() -> EcranRH.table(cloturee, "Tableau1").getItems().size() == 2);
        Programme.lancer(() -> {
            EcranRH.table(cloturee, "Tableau").getSelectionModel().select(0);
            Programme.cliquer(EcranRH.bouton(cloturee, "Pointer >"));
        });
        assertTrue(Programme.repondre(ButtonType.OK).contains("la feuille de pointage a été clôturée"));
        assertEquals(2, ServeurStandIn.donnees.liste("pointages").size());
        Programme.fermer(cloturee);
    }

    /**
     * Deleting a sheet also deletes its clock records: the single record made here is gone from
     * the server along with the sheet.
     */
    @Test
    void exporterPuisSupprimerUneFeuilleOuverte() throws Exception {
        Parent feuille = nouvelleFeuille();
        pointer(feuille, "Tableau", 1, "Pointer >");
        Programme.attendre(() -> EcranRH.table(feuille, "Tableau1").getItems().size() == 1);
        Programme.fermer(feuille);
        Programme.attendre(() -> feuilles("tabPointage").getItems().size() == 1);
        String numero = ServeurStandIn.donnees.liste("feuilles-pointage").get(0).get("id").toString();
        // The export contains the header row followed by one row per sheet, in the same columns as
        // the list.
        assertEquals(List.of(List.of("N° de feuille", "Date", "État"), List.of(numero, LocalDate.now().toString(), "Non cloture")),
                Programme.exporter(ecran.lookup("#exporter")));

        // Action 2 is delete; action 0 is close or view.
        EcranRH.cliquer(EcranRH.action(feuilles("tabPointage"), 0, 2));
        Programme.repondre(ButtonType.OK);
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        Programme.attendre(() -> feuilles("tabPointage").getItems().isEmpty());
        assertTrue(ServeurStandIn.donnees.liste("feuilles-pointage").isEmpty());
        assertTrue(ServeurStandIn.donnees.liste("pointages").isEmpty());
    }
}
