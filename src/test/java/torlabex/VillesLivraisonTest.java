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

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Models.VilleLivraisonModel;

// ORG-4 : villes de livraison (menu Organisation > Villes de livraison)
public class VillesLivraisonTest {

    private Parent ecran;

    @BeforeEach
    void ouvrirLEcran() throws Exception {
        Programme.demarrer();
        ServeurStandIn.compte.setOffre("PROFESSIONAL");
        Programme.connecter();
        Parent fenetre = Programme.fenetrePrincipale();
        ecran = (Parent) Programme.menu(fenetre, "fx_Button_Ville");
    }

    @SuppressWarnings("unchecked")
    private TableView<VilleLivraisonModel> table() {
        return (TableView<VilleLivraisonModel>) ecran.lookup("#tableView");
    }

    // le texte affiché par une colonne (fx:id), ligne par ligne (sur le fil JavaFX)
    private List<String> colonne(String fxId) {
        TableView<VilleLivraisonModel> table = table();
        List<String> valeurs = new ArrayList<>();
        if (table == null) {
            return valeurs;
        }
        for (TableColumn<VilleLivraisonModel, ?> col : table.getColumns()) {
            if (fxId.equals(col.getId())) {
                for (int i = 0; i < table.getItems().size(); i++) {
                    valeurs.add(String.valueOf(col.getCellData(i)));
                }
            }
        }
        return valeurs;
    }

    private void attendreLignes(String... villes) throws Exception {
        Programme.attendre(() -> colonne("col_ville").equals(List.of(villes)));
    }

    // l'icône (0 : modifier, 1 : supprimer) de la dernière colonne sur la ligne de cette ville
    private Node icone(String ville, int rang) throws Exception {
        Node[] trouvee = new Node[1];
        Programme.attendre(() -> {
            for (Node n : table().lookupAll(".table-cell")) {
                TableCell<?, ?> cellule = (TableCell<?, ?>) n;
                if (cellule.getGraphic() instanceof HBox && cellule.getTableRow() != null
                        && cellule.getTableRow().getItem() != null
                        && ((VilleLivraisonModel) cellule.getTableRow().getItem()).getDesignation().equals(ville)) {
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

    private void ajouter(String designation, String tarif, boolean parEntree) throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        valider(designation, tarif, parEntree);
    }

    // saisit le nom et le tarif dans la fenêtre ouverte et valide (bouton, ou touche Entrée dans le champ du tarif)
    private void valider(String designation, String tarif, boolean parEntree) throws Exception {
        Parent dialogue = Programme.fenetre("tarif_fx");
        fx(() -> {
            Programme.saisir(dialogue, "designation_fx", designation);
            Programme.saisir(dialogue, "tarif_fx", tarif);
            if (parEntree) {
                dialogue.lookup("#tarif_fx").fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
            } else {
                Programme.cliquer(dialogue.lookup("#btn_add"));
            }
            return null;
        });
    }

    private static List<String> stockees() {
        List<String> noms = new ArrayList<>();
        for (JSONObject ville : ServeurStandIn.donnees.liste("villes-livraison")) {
            noms.add(ville.getString("designation"));
        }
        return noms;
    }

    @Test
    void ajouterModifierChercherSupprimerDesVilles() throws Exception {
        Programme.attendre(() -> table() != null && !ecran.lookup("#StackPaneProgress").isVisible());
        assertTrue(fx(() -> table().getItems().isEmpty()));

        ajouter("Casablanca", "30", false);
        attendreLignes("Casablanca");
        ajouter("Rabat", "45", true);
        attendreLignes("Casablanca", "Rabat");
        assertEquals(List.of("30", "45"), fx(() -> colonne("col_tarif")));
        JSONObject casablanca = ServeurStandIn.donnees.liste("villes-livraison").get(0);
        assertEquals(casablanca.get("id").toString(), fx(() -> colonne("col_id").get(0)));
        assertEquals(casablanca.getString("created_at"), fx(() -> colonne("col_created_at").get(0)));
        assertEquals("Magasin Démo", fx(() -> colonne("col_user").get(0)));

        cliquerIcone(icone("Rabat", 0));
        Parent dialogue = Programme.fenetre("tarif_fx");
        assertEquals("Rabat", fx(() -> ((TextField) dialogue.lookup("#designation_fx")).getText()));
        assertEquals("45", fx(() -> ((TextField) dialogue.lookup("#tarif_fx")).getText()));
        valider("Rabat-Sale", "50", false);
        attendreLignes("Casablanca", "Rabat-Sale");
        assertEquals(List.of("30", "50"), fx(() -> colonne("col_tarif")));
        assertEquals("50", ServeurStandIn.donnees.liste("villes-livraison").get(1).get("tarif").toString());

        fx(() -> {
            TextField recherche = (TextField) ecran.lookup("#Text_Recherche");
            recherche.setText("sale");
            recherche.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
            return null;
        });
        attendreLignes("Rabat-Sale");
        fx(() -> {
            ((TextField) ecran.lookup("#Text_Recherche")).setText("");
            return null;
        });
        attendreLignes("Casablanca", "Rabat-Sale");

        cliquerIcone(icone("Casablanca", 1));
        assertEquals("Voulez-vous vraiment supprimer cette ville ?", Programme.repondre(ButtonType.OK));
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreLignes("Rabat-Sale");
        assertEquals(List.of("Rabat-Sale"), stockees());
    }

    // sans nom ni tarif : une seule alerte ; avec le nom seul : « Tarif est requis » ; rien n'est envoyé
    @Test
    void uneVilleSansNomOuSansTarifEstRefuseeEtNEstPasEnvoyee() throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        Parent dialogue = Programme.fenetre("tarif_fx");
        Programme.lancer(() -> Programme.cliquer(dialogue.lookup("#btn_add")));
        assertEquals("Pour ajouter ville , vous devez remplir chacun des champs suivants\u00a0: Nom, tarif!", entete(ButtonType.OK));
        assertEquals("-fx-text-fill:red", fx(() -> ((Label) dialogue.lookup("#label_tarif")).getStyle()));

        fx(() -> {
            Programme.saisir(dialogue, "designation_fx", "Fes");
            return null;
        });
        Programme.lancer(() -> Programme.cliquer(dialogue.lookup("#btn_add")));
        assertEquals("Tarif est requis", entete(ButtonType.OK));
        assertTrue(fx(() -> dialogue.getScene().getWindow().isShowing()));
        assertTrue(ServeurStandIn.donnees.liste("villes-livraison").isEmpty());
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
