package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.MenuButton;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.CommandeAchat.DetailsCommandeAchatController;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.CommandeAchatModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

// commandes d'achat aux fournisseurs (menu Commandes > Commandes achats), leur bon imprimé, l'achat qui en naît
public class CommandesAchatsTest extends EcranTable<CommandeAchatModel> {

    // icônes d'une ligne : imprimer, modifier, supprimer
    private static final int IMPRIMER = 0, MODIFIER = 1, SUPPRIMER = 2;

    public CommandesAchatsTest() {
        // Table id, number column and getter, so rows are addressed by order number such as "1".
        super("tabCommandesAchats", "col_num", CommandeAchatModel::getNum);
    }

    @Test
    void uneCommandeDAchatSEnregistreSeModifieSImprimeDevientUnAchatEtSeSupprime() throws Exception {
        // demarrer returns the main window, from which every menu in this test is reached.
        Parent fenetre = AchatsTest.demarrer();
        ecran = Programme.menu(fenetre, "fx_Button_Types_Vehicules1");
        attendreTable();
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#add_btn")));
        Parent commande = Programme.fenetre("details_fx");
        // The supplier at index 2 of the chooser, which the edit check later reads as Cevital.
        AchatsTest.choisirFournisseur(commande, "btn_addfournisseur", 2);
        Programme.lancer(() -> {
            // Typing product code 0 and pressing Enter adds that product to the cart; quantite
            // then sets 6.
            Programme.saisir(commande, "Text_Recherche", AchatsTest.code(0));
            Programme.entree(commande.lookup("#Text_Recherche"));
        });
        AchatsTest.quantite("6");
        Programme.attendre(() -> ((TableView<?>) commande.lookup("#TableurPannier")).getItems().size() == 1);
        Programme.taper(commande, "details_fx", "Urgent");
        Programme.lancer(() -> Programme.cliquer(commande.lookup("#btnValider")));
        // The new order appears as row "1".
        attendreLignes("1");
        fx(() -> {
            ProduitsTest.cliquerLigne(table(), 0);
            return null;
        });
        // Clicking the row fills the barcode field with the order's code, the same code the
        // purchase editor accepts later.
        assertEquals("CA00000001", fx(() -> ((TextField) ecran.lookup("#num_CodeBarre")).getText()));

        cliquerIcone("1", MODIFIER);
        Parent modifiee = Programme.fenetre("details_fx");
        Programme.attendre(() -> ((TableView<?>) modifiee.lookup("#TableurPannier")).getItems().size() == 1);
        assertEquals("Cevital", FournisseursTest.texte(modifiee, "label_fournisseur_fx"));
        Programme.taper(modifiee, "details_fx", "Livrer lundi");
        Programme.lancer(() -> Programme.cliquer(modifiee.lookup("#btnValider")));
        // The change is checked on the server, in the details of the first stored order.
        Programme.attendre(() -> "Livrer lundi".equals(Programme.stockes("commandes-achats", "details").get(0)));

        // The menu is reopened so the list is rebuilt before printing.
        ecran = Programme.menu(fenetre, "fx_Button_Types_Vehicules1");
        attendreLignes("1");
        cliquerIcone("1", IMPRIMER);
        Parent choix = Programme.fenetre("TabImpression");
        // An order offers a single print tab.
        assertEquals(1, fx(() -> ((TabPane) choix.lookup("#TabImpression")).getTabs().size()));
        fx(() -> {
            ((RadioButton) choix.lookup("#BonCmdA4")).fire();
            return null;
        });
        Programme.lancer(() -> Programme.cliquer(choix.lookup("#btn_add")));
        List<String> bon = Programme.rapport();
        // The report must contain the order number, supplier, reference code, product and quantity
        // 6; the full list is the failure message.
        assertTrue(bon.containsAll(List.of("Bon de commande N° 1", "Fournisseur : Cevital", "Réf :CA00000001", "Clavier", "6")), bon.toString());

        // la commande devient un achat : son code, dans l'éditeur des achats, en reprend le fournisseur et les produits
        Parent achats = Programme.menu(fenetre, "fx_btn_Achat");
        // The purchase without invoice; its editor is found by the num_commande_fx field.
        Programme.lancer(() -> Programme.cliquer(achats.lookup("#btn_sans_fact")));
        Parent achat = Programme.fenetre("num_commande_fx");
        fx(() -> {
            Programme.saisir(achat, "num_commande_fx", "CA00000001");
            Programme.entree(achat.lookup("#num_commande_fx"));
            return null;
        });
        assertEquals("Cevital", FournisseursTest.texte(achat, "label_fournisseur_fx"));
        assertEquals(1, fx(() -> ((TableView<?>) achat.lookup("#TableurPannier")).getItems().size()));
        Programme.lancer(() -> Programme.cliquer(achat.lookup("#btnValider")));
        Programme.attendre(() -> ServeurStandIn.donnees.liste("achats").size() == 1);
        // Validating the purchase raises product 0's stock to the 6 ordered.
        assertEquals(6.0, AchatsTest.stock(0, false));

        ecran = Programme.menu(fenetre, "fx_Button_Types_Vehicules1");
        attendreLignes("1");
        cliquerIcone("1", SUPPRIMER);
        assertEquals("Voulez-vous vraiment supprimer la commande d'achat ?", Programme.repondre(ButtonType.OK));
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        // No rows are left after deletion.
        attendreLignes();
    }

    @Test
    void lesProduitsEnRuptureDeviennentUneCommandeDAchat() throws Exception {
        AchatsTest.demarrer();
        String depot = ServeurStandIn.donnees.liste("depots").get(0).getString("id");
        JSONArray stock = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDepot(depot)).getJSONArray("data");
        // Index 1 of the depot's stock becomes the single out-of-stock item.
        ObservableList<ExemplaireModel> rupture = FXCollections.observableArrayList(ExemplaireModel.fromJson(stock.getJSONObject(1), null));
        // ouvert comme la liste des produits en rupture l'ouvre : sans choix dans le stock, leur quantité à saisir
        Programme.lancer(() -> {
            try {
                FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/CommandeAchat/DetailsCommandeAchat.fxml"));
                Parent root = fxmlLoader.load();
                // The controller receives the list and the window before the window opens with the
                // loaded root.
                WindowsComponent fenetre = new WindowsComponent();
                ((DetailsCommandeAchatController) fxmlLoader.getController()).initForExemplaireRepture(rupture, fenetre);
                fenetre.OpenWithParametrs(root, "Commande", true);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        Parent commande = Programme.fenetre("details_fx");
        // In this mode the stock panel is absent.
        assertTrue(fx(() -> commande.lookup("#partieStock") == null));
        // Waits for the single row's menu button, then fires its first item to enter the quantity.
        Programme.attendre(() -> commande.lookup("#TableurPannier").lookupAll(".menu-button").size() == 1);
        Programme.lancer(() -> ((MenuButton) commande.lookup("#TableurPannier").lookup(".menu-button")).getItems().get(0).fire());
        AchatsTest.quantite("20");
        Programme.lancer(() -> Programme.cliquer(commande.lookup("#btnValider")));
        Programme.attendre(() -> !ServeurStandIn.donnees.liste("commandes-achats").isEmpty());
        JSONObject ligne = ServeurStandIn.donnees.liste("commandes-achats").get(0).getJSONArray("exemplaires").getJSONObject(0);
        // The stored line must point at the second stored exemplaire with quantity "20", matching
        // the item taken from the depot list.
        assertEquals(List.of(ServeurStandIn.donnees.liste("exemplaires").get(1).getString("id"), "20"),
                List.of(ligne.getString("exemplaire_id"), ligne.getString("quantite")));
    }
}
