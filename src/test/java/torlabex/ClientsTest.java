package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.ModeleClient;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

// clients (menu Clients), leur formulaire, archive, avis et documents ; le choix de client des ventes
public class ClientsTest extends EcranTable<ModeleClient> {

    // icônes d'une ligne, offre PROFESSIONAL et abonnement stock_service : documents, archive, avis, modifier, supprimer
    private static final int DOCUMENTS = 0, ARCHIVE = 1, AVIS = 2, MODIFIER = 3, SUPPRIMER = 4;

    public ClientsTest() {
        // Passes the name column and its getter, so rows in these tests are addressed by client
        // name, such as "Amine".
        super("col_nom", ModeleClient::getNom);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected TableView<ModeleClient> table() {
        // The table is looked up in the current ecran on each call, so it follows ecran when a
        // test reopens the menu.
        return (TableView<ModeleClient>) ecran.lookup("#TableauClient");
    }

    /**
     * The main window is kept from setup so tests can reopen the clients menu after changing data
     * on the server.
     */
    private Parent fenetre;

    @BeforeEach
    void ouvrirLEcran() throws Exception {
        Programme.demarrer();
        // The offer is set before connecting so the session gets the paid features that add the
        // archive and review icons.
        ServeurStandIn.compte.setOffre("PROFESSIONAL");
        Programme.connecter();
        // deux catégories, envoyées comme le formulaire des catégories de clients les envoie
        for (String categorie : new String[]{"Grossistes", "Détaillants"}) {
            // Posted before the screen opens, so the form's category combo lists Grossistes at
            // index 0 and Détaillants at index 1, which remplir relies on.
            NetworkApi.httpPost(new JSONObject().put("designation", categorie), ExternalRoute.getRoutePostCategorieClient());
        }
        fenetre = Programme.fenetrePrincipale();
        ecran = Programme.menu(fenetre, "fx_btn_client");
        attendreTable();
        // The default "Client de passage" row is there before any test adds clients, so every
        // later row list starts with it.
        attendreLignes("Client de passage");
    }

    // le formulaire client ouvert (ajout ou modification) : le remplit et le valide
    private void remplir(String nom, String telephone, String seuil, String credit, String categorie) throws Exception {
        // The dialog is found through its limite_credit field, which both the add and the edit
        // forms show.
        Parent dialogue = Programme.fenetre("limite_credit");
        // The category index maps null to -1, which clears the selection, Grossistes to 0 and any
        // other name to 1, following the order posted in setup.
        fx(() -> {
            Programme.saisir(dialogue, "nom", nom);
            Programme.saisir(dialogue, "telephone", telephone);
            Programme.saisir(dialogue, "limite_credit", seuil);
            Programme.saisir(dialogue, "credit_initail", credit);
            ((ComboBox<?>) dialogue.lookup("#categorieClient")).getSelectionModel().select(categorie == null ? -1 : "Grossistes".equals(categorie) ? 0 : 1);
            return null;
        });
        Programme.lancer(() -> Programme.valider(dialogue, "nom", false));
    }

    private void ajouter(String nom, String categorie) throws Exception {
        // Opens a blank form, then fills it with phone 0555, credit threshold 10000 and an empty
        // initial credit.
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        remplir(nom, "0555", "10000", "", categorie);
    }

    private void choisir(Parent racine, String combo, String valeur) throws Exception {
        // Sets the value directly instead of selecting an item, which suits filter combos whose
        // values are plain strings such as "Tous".
        fx(() -> {
            ((ComboBox<String>) racine.lookup("#" + combo)).setValue(valeur);
            return null;
        });
    }

    private String texte(Parent racine, String fxId) throws Exception {
        return fx(() -> ((Label) racine.lookup("#" + fxId)).getText());
    }

    @Test
    void ajouterModifierFiltrerChercherSupprimerEtExporterDesClients() throws Exception {
        ajouter("Amine", "Grossistes");
        attendreLignes("Client de passage", "Amine");
        ajouter("Karima", "Détaillants");
        ajouter("Yacine", "Grossistes");
        attendreLignes("Client de passage", "Amine", "Karima", "Yacine");
        // Row 1 is Amine, and col_user shows the account name the client was created under.
        assertEquals("Magasin Démo", fx(() -> colonne("col_user").get(1)));

        // Editing Karima must show her saved category before the form is refilled.
        cliquerIcone("Karima", MODIFIER);
        Parent dialogue = Programme.fenetre("limite_credit");
        assertEquals("Détaillants", fx(() -> ((ComboBox<?>) dialogue.lookup("#categorieClient")).getValue()));
        remplir("Karima B.", "0666", "20000", "0", "Détaillants");
        attendreLignes("Client de passage", "Amine", "Karima B.", "Yacine");
        // Index 2 in the stored list is Karima, after Client de passage and Amine, so the checks
        // prove the edit updated her record instead of adding one.
        JSONObject karima = ServeurStandIn.donnees.liste("clients").get(2);
        assertEquals("0666", karima.getString("telephone"));
        assertEquals("20000", karima.getString("seuil_credit"));

        // Filtering on Grossistes hides Client de passage and Karima B., and "Tous" brings all
        // four rows back.
        choisir(ecran, "Type", "Grossistes");
        attendreLignes("Amine", "Yacine");
        choisir(ecran, "Type", "Tous");
        attendreLignes("Client de passage", "Amine", "Karima B.", "Yacine");

        cliquerIcone("Yacine", SUPPRIMER);
        // Deletion first asks for confirmation, then reports success, and both dialogs are
        // answered OK.
        assertEquals("Voulez-vous vraiment supprimer ce client ?", Programme.repondre(ButtonType.OK));
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreLignes("Client de passage", "Amine", "Karima B.");
        assertEquals(List.of("Client de passage", "Amine", "Karima B."), Programme.stockes("clients", "nom"));

        // The lowercase "kar" still matches "Karima B."; clearing the field with taper restores
        // every row.
        Programme.rechercher(ecran, "Text_Recherche", "kar");
        attendreLignes("Karima B.");
        Programme.taper(ecran, "Text_Recherche", "");
        attendreLignes("Client de passage", "Amine", "Karima B.");

        List<List<String>> lignes = Programme.exporter(ecran.lookup("#exporter"));
        assertEquals(List.of("Nom", "Telephone", "Email", "Nbr avis", "Nom d'utilisateur"), lignes.get(0));
        assertEquals(List.of("Amine", "0555", "", "0", "Magasin Démo"), lignes.get(2));
        assertEquals(4, lignes.size());
    }

    @Test
    void laRechercheTrouveLeTexteTapeAvecSesSignes() throws Exception {
        // The clients are created outside the screen, so the menu is reopened to load them.
        VentesTest.client("Amine", "10000", "0");
        VentesTest.client("Benali & Fils", "10000", "0");
        ecran = Programme.menu(fenetre, "fx_btn_client");
        attendreLignes("Client de passage", "Amine", "Benali & Fils");
        // The query holds an ampersand and a space and must still match the name as typed.
        Programme.rechercher(ecran, "Text_Recherche", "& Fils");
        attendreLignes("Benali & Fils");
    }

    @Test
    void sansOffrePayanteUneLigneNOffreNiArchiveNiAvis() throws Exception {
        // Waiting for five icons under PROFESSIONAL first means the later drop to three is a real
        // change, not a table still loading.
        Programme.attendre(() -> icones(ecran, "TableauClient").size() == 5);
        ServeurStandIn.compte.setOffre("FREE");
        // Reconnecting applies the FREE offer to the session before the menu is rebuilt.
        Programme.connecter();
        ecran = Programme.menu(fenetre, "fx_btn_client");
        attendreTable();
        // documents (abonnement stock_service), modifier, supprimer
        Programme.attendre(() -> icones(ecran, "TableauClient").size() == 3);
    }

    @Test
    void unClientSansNomOuSansTelephoneEstRefuseEtNEstPasEnvoye() throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        // An empty name with phone 0555 and no category.
        remplir("", "0555", "1000", "", null);
        assertEquals("Le nom est requis", Programme.entete(ButtonType.OK));
        Parent dialogue = Programme.fenetre("limite_credit");
        // taper changes single fields in the dialog that is still open, instead of refilling the
        // whole form.
        Programme.taper(dialogue, "nom", "Amine");
        Programme.taper(dialogue, "telephone", "");
        Programme.lancer(() -> Programme.cliquer(dialogue.lookup("#btn_add")));
        assertEquals("Tephone est requis", Programme.entete(ButtonType.OK));
        // After each refusal the dialog stays open, and nothing reaches the server, which still
        // holds only the default client.
        assertTrue(fx(() -> dialogue.getScene().getWindow().isShowing()));
        assertEquals(List.of("Client de passage"), Programme.stockes("clients", "nom"));
        Programme.fermer(dialogue);
    }

    @Test
    void lArchiveDUnClientCalculeSesTotauxSesCreditsEtSesVersements() throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        // Credit threshold 100000 and initial credit 5000; the 5000 is shown later under "Crédit
        // initial".
        remplir("Amine", "0555", "100000", "5000", "Grossistes");
        attendreLignes("Client de passage", "Amine");
        // Index 1 is Amine, after the default client, and his id links the sale below to him.
        String amine = ServeurStandIn.donnees.liste("clients").get(1).get("id").toString();
        // une vente au comptoir et un versement, que les écrans des ventes et de la trésorerie enregistreront :
        // stockés ici pour vérifier ce que l'archive en calcule
        String vente = ServeurStandIn.donnees.creer("ventes", new JSONObject().put("client_id", amine).put("numero", "V-1")
                .put("type", "vente-comptoir-non-facture").put("totalTTC", "12000").put("totalHT", "10000"), null).get("id").toString();
        ServeurStandIn.donnees.creer("versements", new JSONObject().put("vente_id", vente).put("montant", "4000")
                .put("modalite_paiement", "espece"), null);

        cliquerIcone("Amine", ARCHIVE);
        Parent archive = Programme.fenetre("tab_ventes");
        assertEquals("Amine", texte(archive, "nom"));
        // The totals are TTC 12000, paid 4000 and remaining 12000 − 4000 = 8000.
        assertEquals(List.of("12000", "4000", "8000"), List.of(texte(archive, "ttc"), texte(archive, "vt"), texte(archive, "R")));
        // The export's first data line gives the sale's number, HT and TTC.
        assertEquals(List.of("V-1", "10000", "12000"), Programme.exporter(archive.lookup("#exporter")).get(1).subList(0, 3));
        // crédits non payés : la vente au comptoir pour son reste, puis le crédit initial de la fiche
        Programme.attendre(() -> "8000".equals(premiere(archive, "TableCreditsClients", 3)));
        // Switching the credit type filter replaces the first row with the initial credit of 5000
        // from the form.
        choisir(archive, "type_credits_clients_fx1", "Crédit initial");
        Programme.attendre(() -> "5000".equals(premiere(archive, "TableCreditsClients", 3)));

        // l'œil de la vente ouvre ses versements
        Programme.lancer(() -> icones(archive, "tab_ventes").get(0).fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
                MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null)));
        // The eye icon received a synthetic single primary-button click; the window it opens is
        // found by its tab_versement table, whose column 1 must show the 4000 payment.
        Parent versements = Programme.fenetre("tab_versement");
        Programme.attendre(() -> "4000".equals(premiere(versements, "tab_versement", 1)));
        // Closed in nesting order, the payments window before the archive.
        Programme.fermer(versements);
        Programme.fermer(archive);
    }

    @Test
    void lesAvisDUnClientSeComptentEtSeFiltrentParNoteEtParSatisfaction() throws Exception {
        ajouter("Amine", "Grossistes");
        attendreLignes("Client de passage", "Amine");
        // Amine's id links the two reviews to him.
        String amine = ServeurStandIn.donnees.liste("clients").get(1).get("id").toString();
        // deux avis, que l'écran des avis clients (CRM) enregistrera : stockés ici pour vérifier ce que les écrans clients en calculent
        ServeurStandIn.donnees.creer("avis-clients", new JSONObject().put("client_id", amine).put("designation", "Livraison")
                .put("commentaire", "Rapide").put("note", 5), null);
        ServeurStandIn.donnees.creer("avis-clients", new JSONObject().put("client_id", amine).put("designation", "Prix")
                .put("commentaire", "Trop cher").put("note", 2), null);
        // The menu is reopened so the review counts, written straight to the store, are loaded
        // again.
        ecran = Programme.menu(fenetre, "fx_btn_client");
        attendreTable();
        // col_nbr counts reviews, giving 0 for the default client and 2 for Amine.
        Programme.attendre(() -> List.of("0", "2").equals(colonne("col_nbr")));

        cliquerIcone("Amine", AVIS);
        Parent avis = Programme.fenetre("satisfaction");
        // Waits for a first row before counting, because the list fills after the window appears.
        Programme.attendre(() -> premiere(avis, "tableView", 0) != null);
        assertEquals(2, fx(() -> ((TableView<?>) avis.lookup("#tableView")).getItems().size()));
        // Note 5 keeps only "Livraison", which column 3 shows as "satisfait".
        choisir(avis, "note", "5");
        Programme.attendre(() -> ((TableView<?>) avis.lookup("#tableView")).getItems().size() == 1);
        assertEquals(List.of("Livraison", "satisfait"), fx(() -> List.of(premiere(avis, "tableView", 0), premiere(avis, "tableView", 3))));
        choisir(avis, "note", "Tous");
        // With the note filter back on "Tous", "insatisfait" keeps only "Prix", the review with
        // note 2.
        choisir(avis, "satisfaction", "insatisfait");
        Programme.attendre(() -> "Prix".equals(premiere(avis, "tableView", 0))
                && ((TableView<?>) avis.lookup("#tableView")).getItems().size() == 1);
        Programme.fermer(avis);
    }

    @Test
    void unDocumentSAjouteAuxDocumentsDUnClientAvecSonFichier() throws Exception {
        ajouter("Amine", "Grossistes");
        attendreLignes("Client de passage", "Amine");
        cliquerIcone("Amine", DOCUMENTS);
        Parent documents = Programme.fenetre("btn_add_file");
        Programme.taper(documents, "Designation", "Contrat");
        Programme.lancer(() -> Programme.cliquer(documents.lookup("#valider")));
        // A designation without a file is refused with this alert, and nothing is stored.
        assertEquals("Pour ajouter un document, vous devez remplir la désignation et choisir le fichier !", Programme.entete(ButtonType.OK));
        assertTrue(ServeurStandIn.donnees.liste("documents-clients").isEmpty());

        // A real file in a fresh temporary directory is handed to the file button in place of a
        // user's choice.
        File fichier = new File(Files.createTempDirectory("torlabex-doc").toFile(), "contrat.pdf");
        Files.writeString(fichier.toPath(), "%PDF contrat");
        Programme.choisir(documents.lookup("#btn_add_file"), fichier);
        // The name field showing the file name confirms the pick before validating.
        Programme.attendre(() -> "contrat.pdf".equals(((TextField) documents.lookup("#fx_file_name")).getText()));
        Programme.lancer(() -> Programme.cliquer(documents.lookup("#valider")));
        Programme.attendre(() -> "Contrat".equals(premiere(documents, "tableView", 0)));
        JSONObject stocke = ServeurStandIn.donnees.liste("documents-clients").get(0);
        // The stored document is linked to Amine, who is index 1 in the stored clients.
        assertEquals(ServeurStandIn.donnees.liste("clients").get(1).get("id").toString(), stocke.getString("client_id"));
        // The file arrives as a data URL with a base64 payload, and the pattern leaves the media
        // type open.
        assertTrue(stocke.getString("fichier").matches("data:.*;base64,JVBERiBjb250cmF0"));
        Programme.fermer(documents);
    }

    @Test
    void leChoixDeClientDesVentesFiltreParCategorieEtRendLeClientClique() throws Exception {
        ajouter("Amine", "Grossistes");
        ajouter("Karima", "Détaillants");
        attendreLignes("Client de passage", "Amine", "Karima");
        // ouvert comme les formulaires de vente, de commande et de réclamation l'ouvrent
        torlabex.Ventes.formulaires.ListClientController[] choix = new torlabex.Ventes.formulaires.ListClientController[1];
        Programme.lancer(() -> {
            try {
                FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/formulaires/ListClient.fxml"));
                Parent root = fxmlLoader.load();
                choix[0] = fxmlLoader.getController();
                WindowsComponent fenetreChoix = new WindowsComponent();
                // The controller gets its window before it opens; the click below must close that
                // window.
                choix[0].initWindow(fenetreChoix);
                fenetreChoix.OpenWithParametrs(root, "Sélectionné un client", false);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        // The chooser window is located by its nbr_avis node.
        Parent liste = Programme.fenetre("nbr_avis");
        // Détaillants leaves Karima as the only row.
        choisir(liste, "categorieClient", "Détaillants");
        Programme.attendre(() -> "Karima".equals(premiere(liste, "TableauClient", 0))
                && ((TableView<?>) liste.lookup("#TableauClient")).getItems().size() == 1);
        fx(() -> {
            TableView<?> table = (TableView<?>) liste.lookup("#TableauClient");
            // Row 0 is selected before the synthetic click, so the controller has a selected
            // client to return.
            table.getSelectionModel().select(0);
            table.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, true, false, false, null));
            return null;
        });
        assertFalse(fx(() -> liste.getScene().getWindow().isShowing()));
        // selectClient returns the clicked client after its window has closed.
        assertEquals("Karima", fx(() -> choix[0].selectClient().getNom()));
    }

    // la valeur de cette colonne à la première ligne du tableau (null tant qu'il est vide)
    private static String premiere(Parent racine, String table, int colonne) {
        TableView<?> vue = (TableView<?>) racine.lookup("#" + table);
        // A missing or empty table gives Java null, while null cell data becomes the text "null";
        // callers compare with equals, so in either case they keep waiting.
        return vue == null || vue.getItems().isEmpty() ? null : String.valueOf(vue.getColumns().get(colonne).getCellData(0));
    }

    // les icônes de la colonne de boutons de ce tableau, à sa première ligne
    private static List<Node> icones(Parent racine, String table) {
        // Scans the table's cells and returns the children of the first cell whose graphic is an
        // HBox; while rows load the list is empty, which lets callers poll on its size.
        for (Node cellule : racine.lookup("#" + table).lookupAll(".table-cell")) {
            if (((TableCell<?, ?>) cellule).getGraphic() instanceof HBox) {
                return ((HBox) ((TableCell<?, ?>) cellule).getGraphic()).getChildren();
            }
        }
        return List.of();
    }
}
