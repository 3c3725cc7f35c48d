package torlabex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;

import standin.ServeurStandIn;

// Aide des écrans en tableau (#tableView, ou le fx:id donné) : les colonnes affichées et les icônes de chaque ligne
abstract class EcranTable<T> {

    /**
     * This is set by the subclass tests before table() is used.
     */
    protected Parent ecran;
    private final String tableau;
    // la colonne (fx:id) qui affiche le nom de chaque ligne, et ce nom lu dans le modèle
    private final String colonneNom;
    private final Function<T, String> nom;

    protected EcranTable(String colonneNom, Function<T, String> nom) {
        // The default table fx:id is "tableView".
        this("tableView", colonneNom, nom);
    }

    protected EcranTable(String tableau, String colonneNom, Function<T, String> nom) {
        this.tableau = tableau;
        this.colonneNom = colonneNom;
        this.nom = nom;
    }

    @SuppressWarnings("unchecked")
    protected TableView<T> table() {
        // This is null until the screen has loaded its table.
        return (TableView<T>) ecran.lookup("#" + tableau);
    }

    // l'écran chargé : le tableau en place, l'indicateur de chargement caché
    protected void attendreTable() throws Exception {
        // The table check comes first, so the wait keeps polling until the screen is in place.
        Programme.attendre(() -> table() != null && !ecran.lookup("#StackPaneProgress").isVisible());
    }

    // le texte affiché par une colonne (fx:id), ligne par ligne (sur le fil JavaFX)
    protected List<String> colonne(String fxId) {
        TableView<T> table = table();
        List<String> valeurs = new ArrayList<>();
        // With no table this gives an empty list, so attendreLignes() with no names already holds
        // before the table exists.
        if (table == null) {
            return valeurs;
        }
        for (TableColumn<T, ?> col : table.getColumns()) {
            if (fxId.equals(col.getId())) {
                for (int i = 0; i < table.getItems().size(); i++) {
                    valeurs.add(String.valueOf(col.getCellData(i)));
                }
            }
        }
        return valeurs;
    }

    // les lignes affichées sont celles-ci, et le restent (un rechargement en cours ne les remplace plus)
    protected void attendreLignes(String... noms) throws Exception {
        Programme.attendre(() -> colonne(colonneNom).equals(List.of(noms)));
        // The second wait after 300 ms catches a reload that lands just after the first match.
        Thread.sleep(300);
        Programme.attendre(() -> colonne(colonneNom).equals(List.of(noms)));
    }

    // clique l'icône (0 : modifier, 1 : supprimer) de la dernière colonne sur la ligne de ce nom ; le clic part juste
    // après que l'icône a été trouvée, avant qu'un rechargement de la liste ne la remplace
    @SuppressWarnings("unchecked")
    protected void cliquerIcone(String ligne, int rang) throws Exception {
        // Waiting for the server to go quiet first lowers the chance of a reload between finding
        // the icon and clicking it.
        ServeurStandIn.attendreLeCalme();
        Programme.attendre(() -> {
            for (Node n : table().lookupAll(".table-cell")) {
                TableCell<?, ?> cellule = (TableCell<?, ?>) n;
                // une cellule en service : son rang désigne bien la ligne qu'elle montre
                if (cellule.getGraphic() instanceof HBox && cellule.isVisible() && cellule.getTableRow() != null
                        && cellule.getTableRow().getItem() != null && cellule.getIndex() >= 0
                        && cellule.getIndex() < table().getItems().size()
                        && table().getItems().get(cellule.getIndex()) == cellule.getTableRow().getItem()
                        && nom.apply((T) cellule.getTableRow().getItem()).equals(ligne)) {
                    Node icone = ((HBox) cellule.getGraphic()).getChildren().get(rang);
                    // The click is fired inside the predicate through lancer, so only the matching
                    // pass clicks and the modal window it opens does not block.
                    Programme.lancer(() -> icone.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                            false, false, false, false, true, false, false, true, false, false, null)));
                    // Returning true ends the wait, so the icon is clicked exactly once.
                    return true;
                }
            }
            return false;
        });
    }
}
