/*
 * Checks the screen that lists expired employee documents across all employees. Two employees each
 * get one document that expired seven days ago and a contract that expires in a month. Only the
 * expired ones must be listed, and the add button is hidden. Extending one expired document's date
 * through its edit window removes it from the list.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static torlabex.Programme.fx;

import java.time.LocalDate;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.TableView;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.BorderPane;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.jfoenix.controls.JFXDatePicker;

import torlabex.Helpers.NetworkApi;
import torlabex.Routage.ExternalRoute;

// documents des employés expirés (menu Gestion des employés > Documents des employés expirés) : ceux dont la
// date d'expiration est passée, de tous les employés ; un document prolongé en sort
public class DocumentsExpiresTest {

    @Test
    void lesDocumentsExpiresDesEmployes() throws Exception {
        Programme.professionnel();
        // Each employee's expired document is listed, and their contract, still valid, is not.
        for (String[] employe : new String[][]{{"Ali Benali", "Permis de conduire"}, {"Samia Haddad", "Visite médicale"}}) {
            String id = EcranRH.employes(employe[0]).get(0);
            NetworkApi.httpPost(new JSONObject().put("documents", List.of(document(employe[1], LocalDate.now().minusDays(7)),
                    document("Contrat", LocalDate.now().plusMonths(1)))), ExternalRoute.getRoutePostDocumentEmploye(id));
        }
        Parent fenetre = Programme.fenetrePrincipale();
        Parent ecran = fx(() -> {
            ((TitledPane) fenetre.lookup("#fx_btn_GestionEmploye")).setExpanded(true);
            for (Node entree : fenetre.lookupAll(".toggle-button")) {
                if (((ToggleButton) entree).getText().equals("Documents des employés expirés")) {
                    Programme.cliquer(entree);
                }
            }
            return (Parent) ((BorderPane) fenetre.lookup("#mainBorderPan")).getCenter();
        });
        TableView<?> documents = EcranRH.table(ecran, "Tableau");
        // The table shows the date in the ISO form that LocalDate.toString gives, matching what
        // was posted.
        String expiration = LocalDate.now().minusDays(7).toString();
        assertEquals(List.of(List.of("Ali Benali", "Permis de conduire", expiration, "/"), List.of("Samia Haddad", "Visite médicale", expiration, "/")),
                fx(() -> List.of(EcranRH.ligne(documents, 0), EcranRH.ligne(documents, 1))));
        assertEquals(false, fx(() -> ecran.lookup("#btn_add").isVisible()));

        // Action 0 of row 0 opens the edit window for the first listed document.
        EcranRH.cliquer(EcranRH.action(documents, 0, 0));
        Parent modification = Programme.fenetre("btn_add_file");
        fx(() -> {
            ((JFXDatePicker) modification.lookup("#date_exp")).setValue(LocalDate.now().plusYears(1));
            Programme.cliquer(modification.lookup("#valider"));
            return null;
        });
        // Once its expiry is a year ahead, the document leaves the list and only the other
        // employee's row remains.
        Programme.attendre(() -> documents.getItems().size() == 1);
        assertEquals("Samia Haddad", fx(() -> EcranRH.ligne(documents, 0).get(0)));
    }

    /**
     * Builds a document body with an ISO expiry date and remark "/", which the table's last column
     * shows, plus an inline file as a data URL.
     */
    private static JSONObject document(String designation, LocalDate expiration) {
        return new JSONObject().put("designation", designation).put("date_expiration", expiration.toString()).put("remarque", "/")
                .put("fichier", "data:application/pdf;base64,JVBERg==");
    }
}
