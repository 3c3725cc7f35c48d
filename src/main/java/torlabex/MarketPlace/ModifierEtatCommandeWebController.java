/*
 * JavaFX dialog controller for changing the delivery state of a marketplace web order. initialize
 * fills the state choices and switches the labels to Arabic when the logged-in user's language is
 * "arb". initWindow must run next: it stores the window and order, reloads the order's details
 * from the server and preselects its current delivery state. Valider posts the chosen state to a
 * route keyed by the delivery id, then closes the window.
 */
package torlabex.MarketPlace;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.CommandeClientModel;
import torlabex.Models.LivraisonModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import org.json.JSONObject;

public class ModifierEtatCommandeWebController implements Initializable {

    @FXML
    private Label titre;

    @FXML
    private HBox Hetat;
    @FXML
    private JFXComboBox<String> etat;
    @FXML
    private JFXButton valider;

    WindowsComponent currentWindow;
    private CommandeClientModel commande = null;

    /**
     * Relies on initWindow having set commande and currentWindow; the window closes only if the
     * POST returns without throwing.
     */
    @FXML
    void Valider() throws Exception {
        System.out.println("route : " + ExternalRoute.getRouteChangerEtatCommandeWeb(commande.getLivraison().getId()));
        JSONObject Myjson = new JSONObject();
        Myjson.put("etat", etat.getValue());
        System.out.println("json changer etat cmd web : "+Myjson);
        NetworkApi.httpPost(Myjson, ExternalRoute.getRouteChangerEtatCommandeWeb(commande.getLivraison().getId()));
        
        currentWindow.Close();
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        // These exact strings are what gets sent as "etat", so they stay untranslated in Arabic
        // mode.
        etat.getItems().addAll("en attente", "en cours", "livre");
    }

    public void initWindow(WindowsComponent windowTMP, CommandeClientModel commande) throws Exception {
        this.currentWindow = windowTMP;
        this.commande = commande;
        GetDetailsCommande();
        etat.setValue(this.commande.getLivraison().getEtat());
    }

    private void GetDetailsCommande() throws Exception {
        // getJSONObject throws if the response has no "data" object, and that error propagates out
        // of initWindow.
        JSONObject objectTMP = NetworkApi
                .httpGet(ExternalRoute.getRouteDetailsCommandesMarketPlace(commande.getId())).getJSONObject("data");
        // Without a "livraison" key, the order keeps whatever delivery it already had.
        if (objectTMP.has("livraison")) {
            this.commande.setLivraison(LivraisonModel.fromJson(objectTMP.optJSONObject("livraison")));
        }
    }

    @FXML
    public void VersionArb() {
        valider.setText("تأكيد");
        titre.setText("تغيير الحالة");
    }

}
