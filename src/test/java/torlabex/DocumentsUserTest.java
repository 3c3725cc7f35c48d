package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.DocumentsModele;
import torlabex.Routage.ExternalRoute;

// documents de l'utilisateur et documents expirés (menu Gestion des documents)
public class DocumentsUserTest extends EcranTable<DocumentsModele> {

    /**
     * Yesterday puts a document past its expiry date, so it shows in the expired list; one year
     * ahead keeps it out of that list.
     */
    private static final LocalDate HIER = LocalDate.now().minusDays(1);
    private static final LocalDate DANS_UN_AN = LocalDate.now().plusYears(1);

    /**
     * Rows are named by the col_designation column, and getDesignation reads that same name from
     * the model, so attendreLignes and cliquerIcone agree on which row is which.
     */
    public DocumentsUserTest() {
        super("col_designation", DocumentsModele::getDesignation);
    }

    // l'écran de cette entrée du menu Gestion des documents (dans la même fenêtre principale une fois ouverte)
    private void ouvrir(String fxId) throws Exception {
        // When ecran is null, the screen is opened from the document management button; otherwise
        // the menu is reached from the current window's root, so the expired list and the user
        // list share one main window.
        ecran = ecran == null ? Programme.ecranPayant("fx_btn_GestionDocs", fxId) : Programme.menu(ecran.getScene().getRoot(), fxId);
        attendreTable();
    }

    // le formulaire ouvert rempli (le fichier, s'il y en a un, choisi dans la boîte d'ouverture) puis validé
    @SuppressWarnings("unchecked")
    private static void remplir(String designation, String type, LocalDate expiration, File fichier) throws Exception {
        // The form window is found by a node it contains (#btn_add_file).
        Parent formulaire = Programme.fenetre("btn_add_file");
        // A null file skips the open dialog: the renewal keeps the stored file, and the
        // missing-file test relies on no file being chosen.
        if (fichier != null) {
            Programme.choisir(formulaire.lookup("#btn_add_file"), fichier);
            // Validation must wait until #fx_file_name shows the chosen file's name; clicking
            // earlier would submit a form that has no file yet.
            Programme.attendre(() -> ((TextField) formulaire.lookup("#fx_file_name")).getText().equals(fichier.getName()));
        }
        fx(() -> {
            Programme.saisir(formulaire, "Designation", designation);
            ((ComboBox<String>) formulaire.lookup("#TypeDocument")).getSelectionModel().select(type);
            ((DatePicker) formulaire.lookup("#date_exp")).setValue(expiration);
            return null;
        });
        // The click is launched without waiting because validation can open a modal alert, such as
        // the missing-file header read in the third test.
        Programme.lancer(() -> Programme.cliquer(formulaire.lookup("#valider")));
    }

    private static File fichier() throws Exception {
        // The file sits alone in a fresh temporary directory under a fixed name with a .pdf
        // extension, and its content begins with a PDF header.
        File fichier = new File(Files.createTempDirectory("torlabex-document").toFile(), "contrat.pdf");
        Files.writeString(fichier.toPath(), "%PDF-1.4 contrat");
        return fichier;
    }

    @Test
    void ajouterDesDocumentsDontUnExpireLeModifierEtSupprimer() throws Exception {
        ouvrir("fx_Button_DocsUser");
        for (String type : new String[]{"Assurance", "Contrat"}) {
            // The types exist on the server before the add form opens, so its TypeDocument list
            // can offer Assurance and Contrat.
            NetworkApi.httpPost(new JSONObject().put("designation", type), ExternalRoute.getRoutePostTypeDoc());
        }
        File fichier = fichier();
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        remplir("Assurance local", "Assurance", HIER, fichier);
        attendreLignes("Assurance local");
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        remplir("Bail", "Contrat", DANS_UN_AN, fichier);
        attendreLignes("Assurance local", "Bail");
        // Types and dates follow insertion order; dates are compared in LocalDate.toString form,
        // for example 2024-03-14 for a yesterday of that day.
        assertEquals(List.of("Assurance", "Contrat"), fx(() -> colonne("col_type")));
        assertEquals(List.of(HIER.toString(), DANS_UN_AN.toString()), fx(() -> colonne("col_date_exp")));
        // The stored file is a data URL whose media type was derived from the .pdf file.
        assertTrue(ServeurStandIn.donnees.liste("documents-user").get(0).getString("fichier").startsWith("data:application/pdf;base64,"));

        // la liste des expirés ne montre que le document passé sa date ; renouvelé, il en sort
        ouvrir("fx_Button_DocsUserExpire");
        attendreLignes("Assurance local");
        // Icon 0 opens the edit form of the expired document.
        cliquerIcone("Assurance local", 0);
        Parent formulaire = Programme.fenetre("btn_add_file");
        assertEquals("Assurance", fx(() -> ((ComboBox<?>) formulaire.lookup("#TypeDocument")).getValue()));
        remplir("Assurance local 2027", "Assurance", DANS_UN_AN, null);
        attendreLignes();
        assertTrue(ServeurStandIn.donnees.liste("documents-user").get(0).getString("fichier").startsWith("data:application/pdf;base64,"));

        ouvrir("fx_Button_DocsUser");
        attendreLignes("Assurance local 2027", "Bail");
        cliquerIcone("Bail", 1);
        // Deletion shows two dialogs in turn: a confirmation, then a success message, each
        // answered with OK.
        assertEquals("Voulez-vous vraiment supprimer ce document ?", Programme.repondre(ButtonType.OK));
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreLignes("Assurance local 2027");
        assertEquals(List.of("Assurance local 2027"), Programme.stockes("documents-user", "designation"));
    }

    @Test
    void unFichierDUnDossierPointeALExtensionEnMajusculesEstEnregistre() throws Exception {
        ouvrir("fx_Button_DocsUser");
        NetworkApi.httpPost(new JSONObject().put("designation", "Contrat"), ExternalRoute.getRoutePostTypeDoc());
        // The directory name contains a dot and the extension is upper case (BAIL.PDF); the stored
        // file must still come out as application/pdf.
        File fichier = new File(Files.createTempDirectory("torlabex.documents").toFile(), "BAIL.PDF");
        Files.writeString(fichier.toPath(), "%PDF-1.4 bail");
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        remplir("Bail", "Contrat", DANS_UN_AN, fichier);
        attendreLignes("Bail");
        assertTrue(ServeurStandIn.donnees.liste("documents-user").get(0).getString("fichier").startsWith("data:application/pdf;base64,"));
    }

    @Test
    void unDocumentSansFichierNEstPasEnregistre() throws Exception {
        ouvrir("fx_Button_DocsUser");
        NetworkApi.httpPost(new JSONObject().put("designation", "Assurance"), ExternalRoute.getRoutePostTypeDoc());
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        remplir("Assurance local", "Assurance", HIER, null);
        // Without a file, validation only shows this alert header; the form stays open and is
        // closed by hand.
        assertEquals("Veuillez remplir tous les champs et sélectionner un fichier", Programme.entete(ButtonType.OK));
        Programme.fermer(Programme.fenetre("btn_add_file"));
        // Waiting for the progress indicator to hide and the table to be empty before checking the
        // server keeps the check from running during a reload.
        Programme.attendre(() -> !ecran.lookup("#StackPaneProgress").isVisible() && table().getItems().isEmpty());
        assertTrue(ServeurStandIn.donnees.liste("documents-user").isEmpty());
    }
}
