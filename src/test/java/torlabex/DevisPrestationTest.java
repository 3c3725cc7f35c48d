/*
 * Tests the service-quote screen from its editor through its list, printing and export. Before
 * each test, Programme.prestations seeds clients, services and states. Each test opens the screen
 * itself through ouvrir, so data posted beforehand is loaded by the list. nouveau opens an editor
 * and picks a client; choisir opens a pop-up table and clicks one of its rows; quantite commits a
 * cell value straight through the column's edit handler. valider clicks validate and returns the
 * alert text. The checks cover totals, list columns, printed lines, the Excel export and stored
 * data.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import standin.Stock;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.ServiceModele;
import torlabex.Routage.ExternalRoute;

// les devis de prestation (menu Prestations > Devis de prestation) — l'éditeur, la liste, l'impression
public class DevisPrestationTest extends EcranTable<ServiceModele> {

    public DevisPrestationTest() {
        // Rows are named by their client's name, so the list helpers find a quote by its client.
        super("tabCommandesClient1", "col_client1", d -> d.getClient().getNom());
    }

    @BeforeEach
    void desClientsDesServicesDesEtats() throws Exception {
        Programme.prestations();
    }

    private void ouvrir() throws Exception {
        ecran = Programme.ecran("fx_btn_services", "fx_Button_devis_Prestation");
        attendreTable();
    }

    private static String valider(Parent editeur) throws Exception {
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btnValider")));
        // Returns the text of the alert shown after validating, after answering it with OK.
        return Programme.repondre(ButtonType.OK);
    }

    private static String total(Parent editeur) throws Exception {
        return fx(() -> ((Label) editeur.lookup("#montant_total")).getText());
    }

    // la fenêtre ouverte par ce bouton de l'éditeur : la ligne de ce rang cliquée dans son tableau, rendu
    private static TableView<?> choisir(Parent editeur, String bouton, String tableau, int rang, int lignes) throws Exception {
        // The pop-up is found by the same id as its table. The wait requires exactly `lignes` rows
        // before row `rang` is clicked.
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#" + bouton)));
        TableView<?> table = (TableView<?>) Programme.fenetre(tableau).lookup("#" + tableau);
        Programme.attendre(() -> table.getItems().size() == lignes);
        Programme.lancer(() -> ProduitsTest.cliquerLigne(table, rang));
        return table;
    }

    private static Parent nouveau(Parent ecran, String client) throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#bnt_add1")));
        Parent editeur = Programme.fenetre("btn_retirer");
        // The client table holds three rows; this mapping sends one name to row 1 and any other to
        // row 2.
        choisir(editeur, "btn_client", "TableauClient", client.equals("Amine") ? 1 : 2, 3);
        // Returns only once the editor's label shows the chosen client.
        Programme.attendre(() -> ((Label) editeur.lookup("#label_client_fx")).getText().equals(client));
        return editeur;
    }

    // cette quantité tapée dans la cellule du panier (colonne de ce rang, cette ligne) et validée
    @SuppressWarnings("unchecked")
    static void quantite(Parent editeur, int rang, int ligne, String quantite) throws Exception {
        // Instead of typing in the cell, it builds a CellEditEvent at this row and column and
        // calls the column's commit handler on the FX thread. The column at `rang` must therefore
        // be a String column with a handler set.
        fx(() -> {
            TableView<ExemplaireModel> panier = (TableView<ExemplaireModel>) editeur.lookup("#TableurPannier");
            TableColumn<ExemplaireModel, String> colonne = (TableColumn<ExemplaireModel, String>) panier.getColumns().get(rang);
            colonne.getOnEditCommit().handle(new TableColumn.CellEditEvent<>(panier, new TablePosition<>(panier, ligne, colonne), TableColumn.editCommitEvent(), quantite));
            return null;
        });
    }

    // le document choisi dans le choix d'impression du devis de ce client : les textes de l'état affiché
    private List<String> imprimer(String client, String document) throws Exception {
        cliquerIcone(client, 0);
        return Programme.imprimer(document);
    }

    @Test
    void unDevisCreeImprimeModifieExporteSupprime() throws Exception {
        ouvrir();
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#bnt_add1")));
        Parent vide = Programme.fenetre("btn_retirer");
        // An editor with neither client nor basket is refused with this message.
        assertEquals("Vous devez choisir le client ou renseigner le pannier !", valider(vide));
        Programme.fermer(vide);

        Parent editeur = nouveau(ecran, "Amine");
        // Service 0 is picked twice and service 1 once; the basket keeps two lines, so the
        // repeated pick adds to the existing line.
        for (int service : new int[]{0, 1, 0}) {
            choisir(editeur, "btn_services", "TabTypeService", service, 2);
        }
        Programme.attendre(() -> ((TableView<?>) editeur.lookup("#TableurPannier")).getItems().size() == 2);
        assertEquals("2975.00", total(editeur));
        // la quantité changée dans sa cellule, puis la ligne de la vidange retirée
        quantite(editeur, 2, 1, "3");
        // The first line is 2 × 1190 = 2380 and the second 595, giving 2975. With quantity 3 the
        // second becomes 1785, and 2380 + 1785 = 4165.
        assertEquals("4165.00", total(editeur));
        fx(() -> {
            ((TableView<?>) editeur.lookup("#TableurPannier")).getSelectionModel().select(0);
            Programme.cliquer(editeur.lookup("#btn_retirer"));
            ((ComboBox<String>) editeur.lookup("#etat")).getSelectionModel().select("En cours");
            return null;
        });
        // Removing row 0 (2380) leaves only the 1785 line.
        assertEquals("1785.00", total(editeur));
        assertEquals("Ajouté avec succès", valider(editeur));
        attendreLignes("Amine");
        // The list shows the total without the editor's two decimals.
        assertEquals(List.of("1785"), fx(() -> colonne("col_ttc1")));
        assertEquals(List.of("En cours"), fx(() -> colonne("col_details1")));

        List<String> devis = imprimer("Amine", "Bon");
        assertTrue(devis.contains("Devis N° 1") && devis.contains("Total TTC : 1785 DA"), devis.toString());
        // The printed quote spells the total out in words.
        assertTrue(devis.contains("Arrêté le présent devis à la somme de : mille sept cent quatre-vingt-cinq dinars"), devis.toString());
        List<String> facture = imprimer("Amine", "fact");
        assertTrue(facture.contains("Facture proforma N° 1") && facture.contains("Timbre : 0 DA"), facture.toString());

        cliquerIcone("Amine", 1);
        Parent modification = Programme.fenetre("btn_retirer");
        // The edit editor reloads the saved single-line basket before the discount is typed.
        Programme.attendre(() -> ((TableView<?>) modification.lookup("#TableurPannier")).getItems().size() == 1);
        Programme.taper(modification, "remise_textField", "10");
        assertEquals("Modifié avec succès", valider(modification));
        // 1785 is 1500 before 19 % tax. 10 % of 1500 is the printed 150, and 1350 × 1.19 = 1606.5.
        Programme.attendre(() -> colonne("col_ttc1").equals(List.of("1606.5")));
        List<String> remise = imprimer("Amine", "Bon");
        assertTrue(remise.contains("Remise : 150 DA"), remise.toString());

        List<List<String>> lignes = Programme.exporter(ecran.lookup("#exporter"));
        // The export header repeats N° in its first two cells; cells 0, 2 and 5 of row 1 hold
        // number, client and total.
        assertEquals(List.of("N°", "N°", "Client"), lignes.get(0).subList(0, 3));
        assertEquals(List.of("1", "Amine", "1606.5"), List.of(lignes.get(1).get(0), lignes.get(1).get(2), lignes.get(1).get(5)));

        cliquerIcone("Amine", 2);
        // Two alerts follow: the confirmation, then the success message.
        assertEquals("Voulez-vous vraiment supprimer devis ?", Programme.repondre(ButtonType.OK));
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreLignes();
        assertTrue(ServeurStandIn.donnees.liste("devis-prestation").isEmpty());
    }

    @Test
    void unArticleDuStockNEnSortPasEtLaRechercheTrouveLeClient() throws Exception {
        ProduitsTest.creer("Filtre à huile", "FH-1", "800", "900", "2");
        String exemplaire = ServeurStandIn.donnees.liste("exemplaires").get(0).getString("id");
        String depot = ServeurStandIn.donnees.liste("depots").get(0).getString("id");
        // son stock, entré comme un achat l'entre
        Stock.entrer(exemplaire, depot, true, 3, 600, null, null);
        // un devis pour Karima, envoyé comme l'éditeur l'envoie (le corps d'une prestation, sans son type)
        JSONObject devis = Programme.prestation(2, 1);
        devis.remove("type");
        NetworkApi.httpPost(devis, ExternalRoute.getRouteAllDevisPrestation());
        ouvrir();
        Parent editeur = nouveau(ecran, "Amine");
        // The articles window lists the single stocked product. Row 0 is clicked and the window is
        // closed after the basket fills.
        TableView<?> stock = choisir(editeur, "btn_articles", "TableauStockExemplaires", 0, 1);
        Programme.attendre(() -> ((TableView<?>) editeur.lookup("#TableurPannier")).getItems().size() == 1);
        Programme.fermer(stock);
        // The 900 selling price with 19 % tax gives 900 × 1.19 = 1071.
        assertEquals("1071.00", total(editeur));
        assertEquals("Ajouté avec succès", valider(editeur));
        attendreLignes("Karima", "Amine");
        // The 3 units entered stay in stock after saving.
        assertEquals(3, Stock.quantite(exemplaire, depot, null));
        // Numbers follow creation order: the posted quote is 1, the edited one 2.
        assertEquals(List.of("1", "2"), fx(() -> colonne("col_num1")));

        // The partial text kar matches only the posted quote's client.
        Programme.rechercher(ecran, "Text_Recherche1", "kar");
        attendreLignes("Karima");
        Programme.taper(ecran, "Text_Recherche1", "");
        attendreLignes("Karima", "Amine");
    }
}
