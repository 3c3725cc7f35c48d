/*
 * Reuses the client-order editor so that saving an order posts a sale made from it instead of only
 * storing the order. When its window is initialised, it loads the waiting orders into commande_fx
 * and keeps their models in commandes at the same indexes, so a selected index maps straight to a
 * model. Opening an existing sale for update or details hides the picker and rebuilds the editor
 * from that sale's own order, fetched from the sale detail. After each save the waiting list is
 * reloaded, but only when a window has been set.
 */
package torlabex.Ventes.VenteParCommande;

import com.jfoenix.controls.JFXComboBox;

import java.io.IOException;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;

import org.json.JSONArray;
import org.json.JSONObject;

import torlabex.CommandesClients.DetailsCommandeController;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.CommandeClientModel;
import torlabex.Models.VenteModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

// La vente par commande : l'éditeur des commandes des clients, dont chaque commande enregistrée est vendue
// (VenteModel.toJsonParCommande) ; une commande qui attend d'être vendue se choisit dans la liste, la commande nouvelle
// se saisit. Une vente existante s'ouvre sur la commande dont elle est issue (le détail de la vente la donne sous « commande »).
public class DetailsVenteParCommandeController extends DetailsCommandeController {

    @FXML
    private JFXComboBox<String> commande_fx;
    /**
     * Parallel to the items of commande_fx: index i in both lists is the same order, and
     * commandesEnAttente rebuilds them together.
     */
    private final ObservableList<CommandeClientModel> commandes = FXCollections.observableArrayList();
    /**
     * Set only by initWindow, so it stays null when the controller is used only through
     * initForUpdate or initDetails; commandeEnregistree checks it before reloading.
     */
    private WindowsComponent fenetre;

    @Override
    public void initWindow(WindowsComponent currentWindow) {
        super.initWindow(currentWindow);
        fenetre = currentWindow;
        // A failure while loading the waiting orders is printed and swallowed, so the editor still
        // opens, with an empty picker.
        try {
            commandesEnAttente();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void initForUpdate(VenteModel vente, WindowsComponent windTMP) throws Exception {
        // The order comes from the sale itself, so the waiting-order picker is hidden and cannot
        // replace it.
        commande_fx.setVisible(false);
        initForUpdate(commande(vente), windTMP);
    }

    public void initDetails(VenteModel vente, WindowsComponent windTMP) throws Exception {
        commande_fx.setVisible(false);
        initDetails(commande(vente), windTMP);
    }

    private CommandeClientModel commande(VenteModel vente) throws Exception {
        // Reads data.commande from the sale-detail response; if a key is missing, getJSONObject
        // throws and the exception reaches the caller.
        return CommandeClientModel.fromJsonListCommande(NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesCommandes(vente.getId()))
                .getJSONObject("data").getJSONObject("commande"));
    }

    private void commandesEnAttente() throws Exception {
        // Cleared first so that a reload after a save does not append the same orders twice.
        commandes.clear();
        JSONArray liste = NetworkApi.httpGet(ExternalRoute.getRouteAllCommandesClientEnAttente()).getJSONArray("data");
        for (int i = 0; i < liste.length(); i++) {
            commandes.add(CommandeClientModel.fromJsonListCommande(liste.getJSONObject(i)));
        }
        // Labels read "reference - client name" and are built from the same ordered list, so their
        // positions match commandes.
        commande_fx.getItems().setAll(commandes.stream().map(c -> c.getReference() + " - " + c.getClient().getNom()).toList());
    }

    // la commande choisie remplit l'éditeur : validée, elle est vendue
    @FXML
    private void choisirCommande() throws Exception {
        // -1 when nothing is selected, for example right after setAll has replaced the items; in
        // that case nothing is loaded.
        int rang = commande_fx.getSelectionModel().getSelectedIndex();
        if (rang >= 0) {
            initForUpdate(commandes.get(rang), fenetre);
        }
    }

    @Override
    protected void commandeEnregistree(String commande, String remise, String versement) throws Exception {
        try {
            // Replaces the parent's save: the order id, discount and payment become a
            // sale-by-order body posted to the sale route.
            NetworkApi.httpPostToGet(VenteModel.toJsonParCommande(commande, remise, versement), ExternalRoute.getRoutePostVentesCommandes());
        } catch (IOException refus) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Avertissement");
            alert.setHeaderText("Alerte :   ");
            String message;
            try {
                // The server's refusal text is parsed as JSON for its message field; optString
                // yields an empty string if that field is absent.
                message = new JSONObject(refus.getMessage()).optString("message");
            } catch (RuntimeException illisible) {
                // A message that is not JSON is shown as it stands.
                message = refus.getMessage();
            }
            alert.setContentText(message);
            alert.showAndWait();
        }
        // Runs whether the post succeeded or was refused, so the picker reflects the server's
        // current waiting orders.
        if (fenetre != null) {
            commandesEnAttente();
        }
    }
}
