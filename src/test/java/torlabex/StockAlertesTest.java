package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static torlabex.Programme.fx;

import java.time.LocalDate;
import java.util.List;

import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXTabPane;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TitledPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import standin.Stock;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.AchatModel;
import torlabex.Models.ExemplaireModel;

// produits en rupture et bon de commande d'achat, produits expirés et leur déstockage (menu Stock)
public class StockAlertesTest extends EcranTable<ExemplaireModel> {

    private Parent fenetre;
    private String depot;

    public StockAlertesTest() {
        super("ArticlesExpire", "designation", ExemplaireModel::getDesignation);
    }

    @BeforeEach
    void demarrer() throws Exception {
        Programme.demarrer();
        Programme.connecter();
        depot = FXMLLoginController.user.getDefaultDepot().getId();
        fenetre = Programme.fenetrePrincipale();
    }

    private void ouvrir(String entree) throws Exception {
        // The Stock section is expanded on the FX thread before its entry is opened. attendreTable
        // then waits for that screen's table.
        fx(() -> {
            ((TitledPane) fenetre.lookup("#fx_btn_stock")).setExpanded(true);
            return null;
        });
        ecran = Programme.menu(fenetre, entree);
        attendreTable();
    }

    private static String id(int rang) {
        return ServeurStandIn.donnees.liste("exemplaires").get(rang).getString("id");
    }

    // la case à cocher de cette ligne d'un tableau
    static JFXCheckBox caseACocher(TableView<?> table, int ligne) throws Exception {
        // Scans every table cell for a JFXCheckBox graphic at the given row index. It retries
        // until one is found, because cells exist only once the table is laid out. If several
        // cells match, the last one scanned wins.
        JFXCheckBox[] trouvee = new JFXCheckBox[1];
        Programme.attendre(() -> {
            for (Node n : table.lookupAll(".table-cell")) {
                if (((TableCell<?, ?>) n).getGraphic() instanceof JFXCheckBox && ((TableCell<?, ?>) n).getIndex() == ligne) {
                    trouvee[0] = (JFXCheckBox) ((TableCell<?, ?>) n).getGraphic();
                }
            }
            return trouvee[0] != null;
        });
        return trouvee[0];
    }

    // les produits du bon de commande ouvert, avec leur dépôt
    private static List<String> commande() throws Exception {
        // Reads the purchase-order lines as "designation / depot" and then closes the window, so
        // the next call finds the next order window instead of this one.
        Parent commande = Programme.fenetre("TableurPannier");
        List<String> lignes = fx(() -> ((TableView<ExemplaireModel>) commande.lookup("#TableurPannier")).getItems().stream()
                .map(e -> e.getDesignation() + " / " + e.getDepotForAchat().getDesignation()).toList());
        Programme.fermer(commande);
        return lignes;
    }

    @Test
    void unProduitSousSonSeuilDevientUnBonDeCommande() throws Exception {
        ProduitsTest.creer("Clavier USB", "KB-01", "1200", "1500", "5");
        ProduitsTest.creer("Souris sans fil", "MS-02", "700", "900", "3");
        ProduitsTest.creer("Ramette A4", "RA-03", "500", "650", "2");
        // du stock, entré comme un achat l'entre : sous le seuil, au seuil, au-dessus
        Stock.entrer(id(0), depot, true, 2, 900, null, null);
        Stock.entrer(id(1), depot, false, 3, 500, null, null);
        Stock.entrer(id(2), depot, true, 10, 400, null, null);
        ouvrir("fx_Button_Categories_Produits");
        attendreLignes("Clavier USB", "Souris sans fil");
        assertEquals(List.of("2", "3"), fx(() -> colonne("QteActuel")));
        String nomDepot = FXMLLoginController.user.getDefaultDepot().getDesignation();
        assertEquals(List.of(nomDepot, nomDepot), fx(() -> colonne("depot")));
        // Row 0 of the export is the header, so products start at row 1. Only the first three
        // cells (name, reference, quantity) are compared.
        List<List<String>> lignes = Programme.exporter(ecran.lookup("#exporter"));
        assertEquals(List.of(List.of("Clavier USB", "KB-01", "2"), List.of("Souris sans fil", "MS-02", "3")),
                List.of(lignes.get(1).subList(0, 3), lignes.get(2).subList(0, 3)));

        // la ligne cochée, puis toutes, ouvrent le bon de commande d'achat (qu'enregistrent les achats)
        JFXCheckBox coche = caseACocher(table(), 0);
        // Checking only row 0 puts just the keyboard in the order. The #select click afterwards
        // takes both rows.
        fx(() -> {
            coche.setSelected(true);
            return null;
        });
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_cmd_achat")));
        assertEquals(List.of("Clavier USB / " + nomDepot), commande());
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#select")));
        assertEquals(List.of("Clavier USB / " + nomDepot, "Souris sans fil / " + nomDepot), commande());
    }

    @Test
    void destockerUnLotExpireFaitBaisserLeStockDuDepot() throws Exception {
        ProduitsTest.creer("Yaourt nature", "YN-01", "30", "40", "0");
        ProduitsTest.creer("Lait UHT", "LU-02", "80", "100", "0");
        // des lots (les achats les font entrer) : yaourts, l'un expiré, l'autre non ; lait expiré mais déjà vendu
        Stock.entrer(id(0), depot, true, 4, 25, "2024-01-15", null);
        Stock.entrer(id(0), depot, true, 6, 25, LocalDate.now().plusMonths(1).toString(), null);
        // The milk's expired lot of 5 is then fully taken out, so the milk has no expired stock
        // left.
        Stock.entrer(id(1), depot, true, 5, 70, "2024-02-01", null);
        Stock.sortir(id(1), depot, null, 5);
        ouvrir("fx_Button_Marques");
        attendreLignes("Yaourt nature");
        // The yoghurt has an expired lot of 4 and a lot of 6 that expires next month. Its row
        // shows all 10 units but the expired lot's date, and the milk does not appear.
        assertEquals(List.of("10 / 2024-01-15"), fx(() -> List.of(colonne("QteActuel").get(0) + " / " + colonne("dateExp").get(0))));

        // Icon 0 opens the destocking window, which lists only the expired lot, with 4 units.
        cliquerIcone("Yaourt nature", 0);
        Parent destockage = Programme.fenetre("liste_achat");
        TableView<AchatModel> lots = (TableView<AchatModel>) destockage.lookup("#liste_achat");
        JFXCheckBox coche = caseACocher(lots, 0);
        assertEquals(List.of("4"), fx(() -> lots.getItems().stream().map(AchatModel::getQuantiteExpire).toList()));
        // The check and the validation happen in a single FX-thread call.
        fx(() -> {
            coche.setSelected(true);
            Programme.cliquer(destockage.lookup("#btn_valider"));
            return null;
        });
        // With its expired lot removed, the yoghurt leaves the expired list, leaving no rows.
        attendreLignes();

        // l'onglet des déstockés : le yaourt, dont le dépôt n'a plus que le lot non expiré ; son export Excel
        fx(() -> {
            ((JFXTabPane) ecran.lookup("#JFXTabPaneExemplaire")).getSelectionModel().select(1);
            return null;
        });
        // The destocked tab has its own table and its own export button.
        TableView<ExemplaireModel> destockes = (TableView<ExemplaireModel>) ecran.lookup("#ArticlesExpire1");
        Programme.attendre(() -> destockes.getItems().size() == 1);
        List<List<String>> lignes = Programme.exporter(ecran.lookup("#exporter1"));
        // The exported row keeps the destocked lot's expiry date and shows the 6 units still held.
        assertEquals(List.of(List.of("Désignation", "Référence", "QtActuel", "DateExpiration"), List.of("Yaourt nature", "YN-01", "6", "2024-01-15")), lignes);
    }
}
