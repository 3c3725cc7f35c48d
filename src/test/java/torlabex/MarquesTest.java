package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.stage.Window;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.MarqueModel;
import torlabex.Routage.ExternalRoute;

// ORG-3 : marques (menu Organisation > Marques)
public class MarquesTest {

    private Parent ecran;

    @BeforeEach
    void ouvrirLEcran() throws Exception {
        Programme.demarrer();
        ServeurStandIn.compte.setOffre("PROFESSIONAL");
        Programme.connecter();
        Parent fenetre = Programme.fenetrePrincipale();
        ecran = (Parent) Programme.menu(fenetre, "fx_Button_Types_Produits11");
    }

    @SuppressWarnings("unchecked")
    private TableView<MarqueModel> table() {
        return (TableView<MarqueModel>) ecran.lookup("#tableView");
    }

    // le texte affiché par une colonne (fx:id), ligne par ligne (sur le fil JavaFX)
    private List<String> colonne(String fxId) {
        TableView<MarqueModel> table = table();
        List<String> valeurs = new ArrayList<>();
        if (table == null) {
            return valeurs;
        }
        for (TableColumn<MarqueModel, ?> col : table.getColumns()) {
            if (fxId.equals(col.getId())) {
                for (int i = 0; i < table.getItems().size(); i++) {
                    valeurs.add(String.valueOf(col.getCellData(i)));
                }
            }
        }
        return valeurs;
    }

    private void attendreLignes(String... marques) throws Exception {
        Programme.attendre(() -> colonne("col_marque").equals(List.of(marques)));
    }

    // l'icône (0 : modifier, 1 : supprimer) de la dernière colonne sur la ligne de cette marque
    private Node icone(String marque, int rang) throws Exception {
        Node[] trouvee = new Node[1];
        Programme.attendre(() -> {
            for (Node n : table().lookupAll(".table-cell")) {
                TableCell<?, ?> cellule = (TableCell<?, ?>) n;
                if (cellule.getGraphic() instanceof HBox && cellule.getTableRow() != null
                        && cellule.getTableRow().getItem() != null
                        && ((MarqueModel) cellule.getTableRow().getItem()).getDesignation().equals(marque)) {
                    trouvee[0] = ((HBox) cellule.getGraphic()).getChildren().get(rang);
                    return true;
                }
            }
            return false;
        });
        return trouvee[0];
    }

    private static void cliquerIcone(Node icone) {
        Programme.lancer(() -> icone.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null)));
    }

    private void ajouter(String designation, boolean parEntree) throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#bnt_add")));
        valider(designation, parEntree);
    }

    // saisit la désignation dans la fenêtre ouverte et valide (bouton, ou touche Entrée dans le champ)
    private void valider(String designation, boolean parEntree) throws Exception {
        Parent dialogue = Programme.fenetre("designation_fx");
        fx(() -> {
            Programme.saisir(dialogue, "designation_fx", designation);
            if (parEntree) {
                dialogue.lookup("#designation_fx").fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
            } else {
                Programme.cliquer(dialogue.lookup("#btn_add"));
            }
            return null;
        });
    }

    // la liste du choix de marque du formulaire produit : mêmes appels que
    // ArticlesExemplaireSimplesPackage.DetailsExemplaireController.GetListeMarques
    private static List<String> choixDuFormulaireProduit() throws Exception {
        JSONArray element = NetworkApi.httpGet(ExternalRoute.getRouteAllMarqueModele()).getJSONArray("data");
        List<String> noms = new ArrayList<>();
        for (int i = 0; i < element.length(); i++) {
            noms.add(MarqueModel.fromJson(element.getJSONObject(i)).getDesignation());
        }
        return noms;
    }

    private static List<String> stockees() {
        List<String> noms = new ArrayList<>();
        for (JSONObject marque : ServeurStandIn.donnees.liste("marques")) {
            noms.add(marque.getString("designation"));
        }
        return noms;
    }

    @Test
    void ajouterModifierChercherSupprimerDesMarques() throws Exception {
        Programme.attendre(() -> table() != null && !ecran.lookup("#StackPaneProgress").isVisible());
        assertTrue(fx(() -> table().getItems().isEmpty()));

        ajouter("Samsung", false);
        attendreLignes("Samsung");
        ajouter("Philips", true);
        attendreLignes("Samsung", "Philips");
        JSONObject samsung = ServeurStandIn.donnees.liste("marques").get(0);
        assertEquals(samsung.get("id").toString(), fx(() -> colonne("col_id").get(0)));
        assertEquals(samsung.getString("created_at"), fx(() -> colonne("col_created_at").get(0)));
        assertEquals("Magasin Démo", fx(() -> colonne("col_user").get(0)));
        assertEquals(List.of("Samsung", "Philips"), choixDuFormulaireProduit());

        cliquerIcone(icone("Philips", 0));
        Parent dialogue = Programme.fenetre("designation_fx");
        assertEquals("Philips", fx(() -> ((TextField) dialogue.lookup("#designation_fx")).getText()));
        valider("Philips Lighting", false);
        attendreLignes("Samsung", "Philips Lighting");
        assertEquals(List.of("Samsung", "Philips Lighting"), stockees());

        fx(() -> {
            TextField recherche = (TextField) ecran.lookup("#Text_Recherche");
            recherche.setText("light");
            recherche.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
            return null;
        });
        attendreLignes("Philips Lighting");
        fx(() -> {
            ((TextField) ecran.lookup("#Text_Recherche")).setText("");
            return null;
        });
        attendreLignes("Samsung", "Philips Lighting");

        cliquerIcone(icone("Samsung", 1));
        assertEquals("Voulez-vous vraiment supprimer cet element ?", Programme.repondre(ButtonType.OK));
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreLignes("Philips Lighting");
        assertEquals(List.of("Philips Lighting"), stockees());
        assertEquals(List.of("Philips Lighting"), choixDuFormulaireProduit());
    }

    @Test
    void uneMarqueSansDesignationEstRefuseeEtNEstPasEnvoyee() throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#bnt_add")));
        Parent dialogue = Programme.fenetre("designation_fx");
        Programme.lancer(() -> Programme.cliquer(dialogue.lookup("#btn_add")));
        assertEquals("Pour ajouter une marque, vous devez remplir chacun le champ suivant \u00a0: désignation !", entete(ButtonType.OK));
        assertEquals("-fx-text-fill:red", fx(() -> ((Label) dialogue.lookup("#label_designation")).getStyle()));
        assertTrue(fx(() -> dialogue.getScene().getWindow().isShowing()));
        assertTrue(ServeurStandIn.donnees.liste("marques").isEmpty());
        fx(() -> {
            dialogue.getScene().getWindow().hide();
            return null;
        });
    }

    // l'alerte affichée (CustomAlerts.EmptyField met le message en en-tête) : rend son en-tête et la ferme
    private static String entete(ButtonType bouton) throws Exception {
        DialogPane[] dialogue = new DialogPane[1];
        Programme.attendre(() -> {
            for (Window fenetre : Window.getWindows()) {
                if (fenetre.isShowing() && fenetre.getScene() != null && fenetre.getScene().getRoot() instanceof DialogPane) {
                    dialogue[0] = (DialogPane) fenetre.getScene().getRoot();
                    return true;
                }
            }
            return false;
        });
        return fx(() -> {
            String texte = dialogue[0].getHeaderText();
            ((Button) dialogue[0].lookupButton(bouton)).fire();
            return texte;
        });
    }
}
