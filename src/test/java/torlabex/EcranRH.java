package torlabex;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;

import org.json.JSONObject;

import standin.ServeurStandIn;
import torlabex.Helpers.NetworkApi;
import torlabex.Routage.ExternalRoute;

// Aide des écrans des ressources humaines et des tâches (sur le fil JavaFX) : tableaux, listes de choix, boutons
final class EcranRH {

    /**
     * The class holds only static helpers.
     */
    private EcranRH() {
    }

    @SuppressWarnings("unchecked")
    static <T> TableView<T> table(Parent racine, String fxId) {
        // The lookup gives null when no node has this fx:id, and the cast is not checked.
        return (TableView<T>) racine.lookup("#" + fxId);
    }

    @SuppressWarnings("unchecked")
    static ComboBox<String> combo(Parent racine, String fxId) {
        return (ComboBox<String>) racine.lookup("#" + fxId);
    }

    // choisit cette valeur dans la liste (depuis le fil du test)
    static void choisir(Parent racine, String fxId, String valeur) throws Exception {
        Programme.fx(() -> {
            combo(racine, fxId).getSelectionModel().select(valeur);
            return null;
        });
    }

    // le premier bouton de ce texte
    static ButtonBase bouton(Parent racine, String texte) {
        for (Node n : racine.lookupAll(".button")) {
            // The instanceof test skips nodes with the .button style class that are not buttons.
            if (n instanceof ButtonBase && texte.equals(((ButtonBase) n).getText())) {
                return (ButtonBase) n;
            }
        }
        throw new AssertionError("pas de bouton " + texte);
    }

    // les textes des colonnes nommées (fx:id) de cette ligne
    static List<String> ligne(TableView<?> table, int rang) {
        List<String> textes = new ArrayList<>();
        for (TableColumn<?, ?> colonne : table.getColumns()) {
            // Columns without an fx:id, such as the action column, are skipped, so the list holds
            // only named columns in table order.
            if (colonne.getId() != null) {
                // String.valueOf turns null cell data into the text "null".
                textes.add(String.valueOf(colonne.getCellData(rang)));
            }
        }
        return textes;
    }

    // l'icône ou le bouton de ce rang dans la colonne d'actions de cette ligne, une fois la ligne affichée (depuis le fil
    // du test)
    static Node action(TableView<?> table, int ligne, int rang) throws Exception {
        // The helper waits for the server to go quiet first, so that a reload cannot replace the
        // row after it has been found.
        ServeurStandIn.attendreLeCalme();
        Node[] trouvee = new Node[1];
        Programme.attendre(() -> {
            for (Node n : table.lookupAll(".table-cell")) {
                TableCell<?, ?> cellule = (TableCell<?, ?>) n;
                // An HBox graphic marks the action column, and cells whose row has no item are
                // empty filler rows.
                if (cellule.getGraphic() instanceof HBox && cellule.getIndex() == ligne && cellule.getTableRow() != null
                        && cellule.getTableRow().getItem() != null) {
                    // With no break, the last matching cell is the one kept.
                    trouvee[0] = ((HBox) cellule.getGraphic()).getChildren().get(rang);
                }
            }
            return trouvee[0] != null;
        });
        return trouvee[0];
    }

    // un clic de souris sur cette icône, sans attendre la fenêtre modale qu'elle ouvre
    static void cliquer(Node icone) {
        // This fires a synthesized primary-button click with a click count of 1, through lancer so
        // that the modal window it opens does not block.
        Programme.lancer(() -> icone.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null)));
    }

    // des employés enregistrés par l'API du programme (nom et téléphone) : leurs ids
    static List<String> employes(String... noms) throws Exception {
        List<String> ids = new ArrayList<>();
        for (String nom : noms) {
            // Every employee gets the same phone, "0550", and the id is read as text whatever its
            // JSON type.
            ids.add(NetworkApi.httpPostToGet(new JSONObject().put("nom", nom).put("telephone", "0550"), ExternalRoute.getRoutePostEmploye())
                    .getJSONObject("data").get("id").toString());
        }
        return ids;
    }
}
