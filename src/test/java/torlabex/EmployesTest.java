package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Base64;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.jfoenix.controls.JFXDatePicker;

import standin.ServeurStandIn;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.EmployeModele;
import torlabex.Models.SimpleModel;
import torlabex.Routage.ExternalRoute;

// employés (menu Gestion des employés > Liste des employés) : liste, recherche, filtre par fonction, ajout,
// modification, suppression, primes, journal des pointages, carte et badge imprimés, export Excel
public class EmployesTest extends EcranTable<EmployeModele> {

    /**
     * Rows are named by col_nom and the model's getNom.
     */
    public EmployesTest() {
        super("col_nom", EmployeModele::getNom);
    }

    /**
     * Every EcranTable helper (attendreTable, colonne, attendreLignes, cliquerIcone) goes through
     * table(), so this override points all of them at the table with fx:id Tableau.
     */
    @Override
    protected TableView<EmployeModele> table() {
        return EcranRH.table(ecran, "Tableau");
    }

    @BeforeEach
    void ouvrirLEcran() throws Exception {
        // The Vendeur function is posted before the screen opens, so the function list of the add
        // form already contains it.
        Programme.professionnel();
        NetworkApi.httpPost(SimpleModel.toJson(new SimpleModel("Vendeur")), ExternalRoute.getRoutePostFonctionEmploye());
        ecran = Programme.ecran("fx_btn_GestionEmploye", "fx_Button_Employes");
        attendreTable();
    }

    // le formulaire d'ajout, rempli ; la fonction est choisie dans sa liste
    private Parent formulaire(String nom, String telephone, String fonction) throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        Parent dialogue = Programme.fenetre("Add_button");
        // The function list fills after the dialog opens, so selection waits until the wanted
        // function is listed; a null function skips the wait and leaves the choice to the caller.
        Programme.attendre(() -> fonction == null || EcranRH.combo(dialogue, "comboFonctionEmploye").getItems().contains(fonction));
        fx(() -> {
            Programme.saisir(dialogue, "nom", nom);
            Programme.saisir(dialogue, "telephone", telephone);
            EcranRH.combo(dialogue, "comboFonctionEmploye").getSelectionModel().select(fonction);
            return null;
        });
        return dialogue;
    }

    private void ajouter(String nom, String telephone, String fonction) throws Exception {
        // Unlike the Add button at #btn_add, the form's submit button is clicked inside fx, which
        // returns once the click has run.
        Parent dialogue = formulaire(nom, telephone, fonction);
        fx(() -> {
            Programme.cliquer(dialogue.lookup("#Add_button"));
            return null;
        });
    }

    @Test
    void ajouterFiltrerModifierSupprimerDesEmployes() throws Exception {
        ajouter("Ali Benali", "0551000001", "Vendeur");
        attendreLignes("Ali Benali");

        // une fonction ajoutée depuis le formulaire de l'employé
        Parent dialogue = formulaire("Samia Haddad", "0551000002", null);
        // The + button opens a designation dialog, found by its #isEmpty node, that adds a
        // function from inside the employee form.
        Programme.lancer(() -> Programme.cliquer(EcranRH.bouton(dialogue, "+")));
        Parent fonction = Programme.fenetre("isEmpty");
        fx(() -> {
            Programme.saisir(fonction, "Designation", "Caissier");
            Programme.cliquer(fonction.lookup("#btn_add"));
            return null;
        });
        // The new function appears after Vendeur in the employee form's list, which must update
        // before Caissier can be selected.
        Programme.attendre(() -> EcranRH.combo(dialogue, "comboFonctionEmploye").getItems().equals(List.of("Vendeur", "Caissier")));
        fx(() -> {
            EcranRH.combo(dialogue, "comboFonctionEmploye").getSelectionModel().select("Caissier");
            Programme.cliquer(dialogue.lookup("#Add_button"));
            return null;
        });
        attendreLignes("Ali Benali", "Samia Haddad");
        assertEquals(List.of("Vendeur", "Caissier"), fx(() -> colonne("col_fonction")));
        // le code-barre généré par le serveur : la référence de l'employé sélectionné
        fx(() -> {
            // Selecting row 1 and calling the table's click handler directly, with a null event,
            // fills #num_CodeBarre; this works only while that handler does not read its event.
            table().getSelectionModel().select(1);
            table().getOnMouseClicked().handle(null);
            return null;
        });
        // The code shown must be the code_barre the server generated for the second stored
        // employee.
        assertEquals(ServeurStandIn.donnees.liste("employes").get(1).getString("code_barre"), fx(() -> ((TextField) ecran.lookup("#num_CodeBarre")).getText()));

        EcranRH.choisir(ecran, "Type", "Vendeur");
        attendreLignes("Ali Benali");
        // Tous clears the function filter and brings back both employees.
        EcranRH.choisir(ecran, "Type", "Tous");
        attendreLignes("Ali Benali", "Samia Haddad");
        // A lower-case search term still matches Ali Benali.
        Programme.rechercher(ecran, "Text_Recherche", "benali");
        attendreLignes("Ali Benali");
        Programme.taper(ecran, "Text_Recherche", "");
        attendreLignes("Ali Benali", "Samia Haddad");

        // In this table icon 1 edits; the edit form must come back with the employee's function,
        // Caissier, already selected.
        cliquerIcone("Samia Haddad", 1);
        Parent modification = Programme.fenetre("Add_button");
        assertEquals("Caissier", fx(() -> EcranRH.combo(modification, "comboFonctionEmploye").getValue()));
        fx(() -> {
            Programme.saisir(modification, "telephone", "0770000002");
            Programme.cliquer(modification.lookup("#Add_button"));
            return null;
        });
        // Edits are checked on the phone column, which keeps row order: Ali first, Samia with her
        // new number.
        Programme.attendre(() -> colonne("col_telephone").equals(List.of("0551000001", "0770000002")));
        assertTrue(Programme.stockes("employes", "telephone").contains("0770000002"));

        cliquerIcone("Ali Benali", 2);
        // The confirmation text is not checked here, only the success message that follows it.
        Programme.repondre(ButtonType.OK);
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreLignes("Samia Haddad");
        assertEquals(List.of("Samia Haddad"), Programme.stockes("employes", "nom"));
    }

    @Test
    void unEmployeSansNomNiTelephoneNEstPasEnvoye() throws Exception {
        Parent dialogue = formulaire("", "", null);
        Programme.lancer(() -> Programme.cliquer(dialogue.lookup("#Add_button")));
        // With empty fields and no function, a single alert whose header starts with this text is
        // shown.
        assertTrue(Programme.entete(ButtonType.OK).startsWith("Pour ajouter un employe, vous devez remplir"));
        // la fonction choisie, le nom et le téléphone manquent encore
        Programme.lancer(() -> {
            EcranRH.combo(dialogue, "comboFonctionEmploye").getSelectionModel().select("Vendeur");
            Programme.cliquer(dialogue.lookup("#Add_button"));
        });
        assertEquals("Le nom est requis", Programme.entete(ButtonType.OK));
        assertEquals("Telephone est requis", Programme.entete(ButtonType.OK));
        // The form stays open after failed validation, and the server received no employee.
        assertTrue(fx(() -> dialogue.getScene().getWindow().isShowing()));
        assertTrue(ServeurStandIn.donnees.liste("employes").isEmpty());
        Programme.fermer(dialogue);
    }

    @Test
    void desPrimesALAjoutPuisSurLEmployeEnregistre() throws Exception {
        Parent dialogue = formulaire("Ali Benali", "0551000001", "Vendeur");
        fx(() -> {
            Programme.cliquer(dialogue.lookup("#btn_addPrime"));
            return null;
        });
        prime(dialogue, "P1", "Prime de rendement", "Mensuel", "5000");
        // In the add form the prime only enters the dialog's TablePrimes; it reaches the server
        // with the employee.
        Programme.attendre(() -> EcranRH.table(dialogue, "TablePrimes").getItems().size() == 1);
        fx(() -> {
            Programme.cliquer(dialogue.lookup("#Add_button"));
            return null;
        });
        attendreLignes("Ali Benali");
        JSONObject prime = ServeurStandIn.donnees.liste("primes").get(0);
        // The stored prime keeps the designation and amount, stores the Mensuel choice as
        // mensuelle and the Oui choice as true, and is linked to the new employee's id.
        assertEquals(List.of("Prime de rendement", "5000", "mensuelle", "true"), List.of(prime.getString("designation"),
                prime.getString("montant"), prime.getString("type"), prime.get("prime_cotisable").toString()));
        assertEquals(ServeurStandIn.donnees.liste("employes").get(0).get("id").toString(), prime.getString("employe_id"));

        // l'employé enregistré : ses primes se lisent, s'ajoutent et se suppriment sur le serveur
        cliquerIcone("Ali Benali", 1);
        Parent modification = Programme.fenetre("Add_button");
        fx(() -> {
            Programme.cliquer(modification.lookup("#btn_addPrime"));
            return null;
        });
        // The edit form loads the employee's existing primes from the server, so the table holds
        // one prime before P2 is added.
        Programme.attendre(() -> EcranRH.table(modification, "TablePrimes").getItems().size() == 1);
        prime(modification, "P2", "Prime d'anciennete", "Pourcentage", "10");
        // On a saved employee each prime is sent at once, and a success alert confirms it.
        assertEquals("Prime ajoutée avec succès", Programme.repondre(ButtonType.OK));
        Programme.attendre(() -> EcranRH.table(modification, "TablePrimes").getItems().size() == 2);
        // la prime en pourcentage (sans montant) se modifie
        Node modifier = EcranRH.action(EcranRH.table(modification, "TablePrimes"), 1, 0);
        Programme.lancer(() -> Programme.cliquer(modifier));
        Parent anciennete = Programme.fenetre("valider");
        assertEquals("Pourcentage", fx(() -> EcranRH.combo(anciennete, "type").getValue()));
        Programme.lancer(() -> {
            Programme.saisir(anciennete, "Designation", "Prime d'anciennete (5 ans)");
            Programme.cliquer(anciennete.lookup("#valider"));
        });
        assertEquals("Prime modifiée avec succès", Programme.repondre(ButtonType.OK));
        Programme.attendre(() -> Programme.stockes("primes", "designation").contains("Prime d'anciennete (5 ans)"));
        // Renaming leaves the percentage value, 10, on the second stored prime.
        assertEquals("10", ServeurStandIn.donnees.liste("primes").get(1).getString("pourcentage"));

        // Row 0, icon 1, deletes the monthly prime after a confirmation, so only the renamed prime
        // remains on the server.
        Node supprimer = EcranRH.action(EcranRH.table(modification, "TablePrimes"), 0, 1);
        Programme.lancer(() -> Programme.cliquer(supprimer));
        Programme.repondre(ButtonType.OK);
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        assertEquals(List.of("Prime d'anciennete (5 ans)"), Programme.stockes("primes", "designation"));
        Programme.fermer(modification);
    }

    // ajoute une prime cotisable par le panneau des primes du formulaire : un montant mensuel ou un pourcentage
    private static void prime(Parent formulaire, String code, String designation, String type, String valeur) throws Exception {
        // The prime form is launched without waiting, because submitting it on a saved employee
        // opens a modal alert.
        Programme.lancer(() -> Programme.cliquer(EcranRH.bouton(formulaire, "Ajouter une prime")));
        Parent prime = Programme.fenetre("valider");
        Programme.lancer(() -> {
            Programme.saisir(prime, "code", code);
            Programme.saisir(prime, "Designation", designation);
            EcranRH.combo(prime, "type").getSelectionModel().select(type);
            EcranRH.combo(prime, "prime_cotisable").getSelectionModel().select("Oui");
            // A Mensuel prime takes its value in the montant field, any other type in the
            // pourcentage field; every prime added here is marked cotisable.
            Programme.saisir(prime, type.equals("Mensuel") ? "montant" : "pourcentage", valeur);
            Programme.cliquer(prime.lookup("#valider"));
        });
    }

    @Test
    void exporterLaListeEnExcel() throws Exception {
        ajouter("Ali Benali", "0551000001", "Vendeur");
        attendreLignes("Ali Benali");
        // The export yields a header row and one row per employee; here the empty email stays
        // empty and the address shows /.
        List<List<String>> lignes = Programme.exporter(ecran.lookup("#exporter"));
        assertEquals(List.of(List.of("Nom", "Téléphone", "Email", "Adresse", "Fonction"),
                List.of("Ali Benali", "0551000001", "", "/", "Vendeur")), lignes);
    }

    @Test
    void imprimerLaCarteEtLeBadge() throws Exception {
        ajouter("Ali Benali", "0551000001", "Vendeur");
        attendreLignes("Ali Benali");
        // The printed card and badge must carry the code_barre the server stored for the employee.
        String code = ServeurStandIn.donnees.liste("employes").get(0).getString("code_barre");
        // Each print type is reached by icon 0, and each printout must show the store name, the
        // employee's name, function, phone and code.
        for (String type : new String[]{"carte", "budge"}) {
            cliquerIcone("Ali Benali", 0);
            List<String> textes = Programme.imprimer(type);
            assertTrue(textes.containsAll(List.of("Magasin Démo", "Ali Benali", "Vendeur", "0551000001", code)), textes.toString());
        }
    }

    @Test
    void leJournalDesPointagesDUnEmploye() throws Exception {
        ajouter("Ali Benali", "0551000001", "Vendeur");
        attendreLignes("Ali Benali");
        String employe = ServeurStandIn.donnees.liste("employes").get(0).get("id").toString();
        // un planning de 8 h à 17 h, une heure de pause, le jour d'aujourd'hui ; hier une entrée et une sortie,
        // aujourd'hui une entrée
        String jour = LocalDate.now().getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.FRENCH);
        NetworkApi.httpPost(new JSONObject().put("horaire_debut", "08:00").put("horaire_fin", "17:00").put("debut_pause", "12:00")
                .put("fin_pause", "13:00").put("jours_travail", List.of(jour)).put("employes", List.of(employe)), ExternalRoute.getRoutePostPlanning());
        for (LocalDate date : List.of(LocalDate.now().minusDays(1), LocalDate.now())) {
            // One sheet per day; the first post on a sheet records an entry, and a second post,
            // sent only for yesterday, records the exit.
            String feuille = NetworkApi.httpPostToGet(new JSONObject().put("date", date.toString()), ExternalRoute.getRouteCreeFeuillePointage())
                    .getJSONObject("data").get("id").toString();
            NetworkApi.httpPost(new JSONObject(), ExternalRoute.getRoutePostFeuillePointage(feuille, employe));
            if (date.isBefore(LocalDate.now())) {
                NetworkApi.httpPost(new JSONObject(), ExternalRoute.getRoutePostFeuillePointage(feuille, employe));
            }
        }

        // Icon 3 opens the journal, found by its #hTotales label; setting the range from yesterday
        // to today yields two rows.
        cliquerIcone("Ali Benali", 3);
        Parent journal = Programme.fenetre("hTotales");
        fx(() -> {
            ((JFXDatePicker) journal.lookup("#date_debut")).setValue(LocalDate.now().minusDays(1));
            ((JFXDatePicker) journal.lookup("#date_fin")).setValue(LocalDate.now());
            return null;
        });
        Programme.attendre(() -> EcranRH.table(journal, "Tableau1").getItems().size() == 2);
        List<JSONObject> pointages = ServeurStandIn.donnees.liste("pointages");
        String veille = LocalDate.now().minusDays(1).getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.FRENCH);
        // Yesterday's row shows the date, the French day name, the stored entry and exit times and
        // 00:00; today's row has an entry only, so the last two columns show /.
        assertEquals(List.of(LocalDate.now().minusDays(1).toString(), veille, pointages.get(0).getString("heure_entree"), pointages.get(0).getString("heure_sortie"), "00:00"),
                fx(() -> EcranRH.ligne(EcranRH.table(journal, "Tableau1"), 0)));
        assertEquals(List.of(LocalDate.now().toString(), jour, pointages.get(1).getString("heure_entree"), "/", "/"),
                fx(() -> EcranRH.ligne(EcranRH.table(journal, "Tableau1"), 1)));
        // The 08:00 planned total is one working day, 08:00 to 17:00 less the 12:00 to 13:00
        // pause: 9 h minus 1 h. The third label equals the planned total less the 00:00 counted.
        assertEquals(List.of("00:00", "08:00", "08:00"), fx(() -> List.of(((Label) journal.lookup("#hTotales")).getText(),
                ((Label) journal.lookup("#hPlanif")).getText(), ((Label) journal.lookup("#hAbsc")).getText())));
        Programme.fermer(journal);
    }

    @Test
    void lesDocumentsDUnEmploye() throws Exception {
        ajouter("Ali Benali", "0551000001", "Vendeur");
        attendreLignes("Ali Benali");
        // Icon 4 opens the employee's document list, itself a window with a Tableau table and its
        // own #btn_add.
        cliquerIcone("Ali Benali", 4);
        Parent liste = Programme.fenetre("Tableau");
        Programme.lancer(() -> Programme.cliquer(liste.lookup("#btn_add")));
        Parent document = Programme.fenetre("btn_add_file");
        // The file name gets a generated part between the prefix and .pdf, so the wait compares
        // #fx_file_name with fichier.getName() rather than a fixed name.
        File fichier = File.createTempFile("contrat", ".pdf");
        Files.writeString(fichier.toPath(), "%PDF-1.4 contrat");
        LocalDate expiration = LocalDate.now().minusDays(7);
        fx(() -> {
            Programme.saisir(document, "Designation", "Contrat de travail");
            Programme.saisir(document, "rq", "CDD");
            ((JFXDatePicker) document.lookup("#date_exp")).setValue(expiration);
            return null;
        });
        Programme.choisir(document.lookup("#btn_add_file"), fichier);
        Programme.attendre(() -> ((TextField) document.lookup("#fx_file_name")).getText().equals(fichier.getName()));
        fx(() -> {
            Programme.cliquer(document.lookup("#valider"));
            return null;
        });
        TableView<?> documents = EcranRH.table(liste, "Tableau");
        Programme.attendre(() -> documents.getItems().size() == 1);
        // The row shows the employee, the designation, the expiry date, a week in the past here,
        // and the remark.
        assertEquals(List.of("Ali Benali", "Contrat de travail", expiration.toString(), "CDD"), fx(() -> EcranRH.ligne(documents, 0)));
        JSONObject stocke = ServeurStandIn.donnees.liste("documents-employes").get(0);
        // The stored file is exactly the data URL prefix followed by the Base64 of the file's
        // bytes.
        assertEquals("data:application/pdf;base64," + Base64.getEncoder().encodeToString("%PDF-1.4 contrat".getBytes()), stocke.getString("fichier"));

        // Icons in this list are reached through EcranRH.action, which waits until row 0 is
        // displayed; 0 edits and 1 deletes.
        EcranRH.cliquer(EcranRH.action(documents, 0, 0));
        Parent modification = Programme.fenetre("btn_add_file");
        fx(() -> {
            Programme.saisir(modification, "rq", "CDI");
            Programme.cliquer(modification.lookup("#valider"));
            return null;
        });
        // Editing only the remark must replace it on the server, leaving a single CDI remark.
        Programme.attendre(() -> Programme.stockes("documents-employes", "remarque").equals(List.of("CDI")));

        EcranRH.cliquer(EcranRH.action(documents, 0, 1));
        Programme.repondre(ButtonType.OK);
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        Programme.attendre(() -> documents.getItems().isEmpty());
        assertTrue(ServeurStandIn.donnees.liste("documents-employes").isEmpty());
        Programme.fermer(liste);
    }
}
