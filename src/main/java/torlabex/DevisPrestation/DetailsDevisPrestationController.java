/*
 * Creates or edits a quotation for a prestation. A PanierPrestation holds the cart lines, binds
 * them to the table and computes the totals that calculeTarif shows. The child dialogs for client,
 * services and stock are opened through ouvrir, and the service and stock dialogs receive this
 * editor. Those two call back selectExemplaireFromStock to add lines. Valider builds the quotation
 * from the cart and the fields and posts it either to the create route or to the update route of
 * the loaded quotation, then closes the window on success.
 */
package torlabex.DevisPrestation;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.ModeleClient;
import torlabex.Models.ServiceModele;
import torlabex.Models.SimpleModel;
import torlabex.Routage.ExternalRoute;
import torlabex.Service.PanierPrestation;
import torlabex.Ventes.formulaires.ListClientController;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import org.json.JSONObject;

// L'éditeur de devis de prestation (/torlabex/DevisPrestation/DetailsDevisPrestation.fxml), jumeau de l'éditeur de
// prestation (Service.PrestationServiceController) sans commentaires, documents, rendez-vous, versement ni stock : un
// client, les services (ListeTypeServiceController) et les articles d'un dépôt (ExemplaireParDepotController) dans le
// panier commun (Service.PanierPrestation), la TVA, le timbre, la remise et les totaux, l'état. Ouvert par la liste des
// devis : initWindow pour un nouveau, initForUpdate pour le modifier.
public class DetailsDevisPrestationController implements Initializable {

    @FXML
    private Label fx_titre;
    @FXML
    private Label label_client_fx;
    @FXML
    private JFXButton btn_client;
    @FXML
    private JFXButton btn_services;
    @FXML
    private JFXButton btn_articles;
    @FXML
    private JFXButton btn_retirer;
    @FXML
    private TableView<ExemplaireModel> TableurPannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_designation;
    @FXML
    private TableColumn<ExemplaireModel, String> col_depot;
    @FXML
    private TableColumn<ExemplaireModel, String> col_quantite;
    @FXML
    private TableColumn<ExemplaireModel, String> col_prix;
    @FXML
    private TableColumn<ExemplaireModel, String> col_total;
    @FXML
    private JFXTextField tva_textField;
    @FXML
    private JFXTextField timbre_textField;
    @FXML
    private JFXTextField remise_textField;
    @FXML
    private JFXComboBox<String> etat;
    @FXML
    private Label montant_ht;
    @FXML
    private Label montant_remise;
    @FXML
    private Label taxes_label;
    @FXML
    private Label montant_timbre;
    @FXML
    private Label montant_total;
    @FXML
    private JFXButton btnValider;

    /**
     * This is the one cart for the editor: table rows, totals and the saved document all come from
     * its lines.
     */
    private final PanierPrestation panier = new PanierPrestation();
    /**
     * This list is filled by PanierPrestation.etats together with the combo box, and Valider uses
     * it to map the selected index to a state.
     */
    private final ObservableList<SimpleModel> etats = FXCollections.observableArrayList();
    private WindowsComponent currentWindow;
    /**
     * The client stays null until one is chosen or loaded, and Valider refuses to save without it.
     */
    private ModeleClient client = null;
    // le devis modifié (null : un nouveau)
    private ServiceModele devis = null;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        panier.afficher(TableurPannier, col_designation, col_depot, col_quantite, col_prix, col_total);
        // la quantité d'une ligne se change dans sa cellule
        panier.quantitesModifiables(TableurPannier, col_quantite, this::calculeTarif);
        PanierPrestation.etats(etat, etats);
    }

    public void initWindow(WindowsComponent currentWindow) {
        this.currentWindow = currentWindow;
        // A new quotation starts with 19 as the VAT and 0 as the stamp, and the totals are shown
        // for an empty cart.
        tva_textField.setText("19");
        timbre_textField.setText("0");
        calculeTarif();
    }

    // le devis tel que le serveur le garde, pour le modifier
    public void initForUpdate(ServiceModele service, WindowsComponent currentWindow) throws Exception {
        // initWindow runs first so the defaults exist, and the loaded values below then overwrite
        // them.
        initWindow(currentWindow);
        JSONObject data = NetworkApi.httpGet("/api/v1/devis-prestation/" + service.getId()).getJSONObject("data");
        devis = ServiceModele.fromJsonDetails(data);
        client = devis.getClient();
        label_client_fx.setText(client.getNom());
        fx_titre.setText("Devis N° " + devis.getNum());
        // The raw "data" object is passed so the cart rebuilds its own lines from it.
        panier.lire(data);
        tva_textField.setText(devis.getTva());
        timbre_textField.setText(devis.getTimbre());
        // A missing discount is shown as "0" so the total calculation has a number to read.
        remise_textField.setText(devis.getRemise() != null ? devis.getRemise() : "0");
        // A quotation without a state leaves the combo box unselected.
        if (devis.getEtat() != null) {
            etat.setValue(devis.getEtat().getDesignation());
        }
        calculeTarif();
    }

    // un service de la liste des types de service, ou un article du stock d'un dépôt
    public void selectExemplaireFromStock(ExemplaireModel exemplaire) {
        panier.ajouter(exemplaire);
        // The table is refreshed because panier.ajouter may change an existing line instead of
        // adding a new one.
        TableurPannier.refresh();
        calculeTarif();
    }

    @FXML
    private void selectClient() throws Exception {
        ListClientController controller = (ListClientController) ouvrir("/torlabex/Ventes/formulaires/ListClient.fxml", "Selectionné un Client");
        // A null choice leaves the current client and its label unchanged.
        ModeleClient choisi = controller.selectClient();
        if (choisi != null) {
            client = choisi;
            label_client_fx.setText(client.getNom());
        }
    }

    @FXML
    private void ChoisirService() throws Exception {
        ouvrir("/torlabex/DevisPrestation/ListeTypeService.fxml", "Services");
    }

    @FXML
    private void ChoisirArticle() throws Exception {
        ouvrir("/torlabex/DevisPrestation/ExemplaireParDepot.fxml", "Stock");
    }

    @FXML
    private void RetirerLigne() {
        // With no row selected, remove(null) finds nothing, and only the totals are recomputed.
        panier.lignes.remove(TableurPannier.getSelectionModel().getSelectedItem());
        calculeTarif();
    }

    // ouvre une fenêtre modale de l'éditeur, après avoir passé l'éditeur à son contrôleur ; rend le contrôleur
    private Object ouvrir(String vue, String titre) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource(vue));
        Parent root = fxmlLoader.load();
        Object controller = fxmlLoader.getController();
        // Each dialog is initialised according to its controller type. Any controller that is
        // neither the client list nor the service list is cast to ExemplaireParDepotController, so
        // another view would throw a ClassCastException.
        if (controller instanceof ListClientController) {
            ((ListClientController) controller).initWindow(windowsTMP);
        } else if (controller instanceof ListeTypeServiceController) {
            ((ListeTypeServiceController) controller).initWindow(windowsTMP, this);
        } else {
            ((ExemplaireParDepotController) controller).initWindow(windowsTMP, this);
        }
        windowsTMP.OpenWithParametrs(root, titre, false);
        return controller;
    }

    @FXML
    public void calculeTarif() {
        // The values are passed in the order discount, VAT, stamp, followed by the five labels
        // that receive the results.
        panier.montrerTotaux(remise_textField.getText(), tva_textField.getText(), timbre_textField.getText(),
                montant_ht, montant_remise, taxes_label, montant_timbre, montant_total);
    }

    @FXML
    private void Valider() {
        // Saving needs both a client and at least one cart line; otherwise an error is shown and
        // nothing is sent.
        if (client == null || panier.lignes.isEmpty()) {
            alerte(Alert.AlertType.ERROR, FXMLLoginController.user.getLangage().equals("arb") ? "يجب عليك اختيار العميل والخدمات!"
                    : "Vous devez choisir le client ou renseigner le pannier !");
            return;
        }
        ServiceModele nouveau = panier.document(client, tva_textField.getText(), remise_textField.getText(), timbre_textField.getText(),
                etats, etat.getSelectionModel().getSelectedIndex());
        try {
            // A null devis posts a new quotation; otherwise the update route for the loaded id is
            // used.
            JSONObject reponse = NetworkApi.httpPostToGet(ServiceModele.toJson(nouveau),
                    devis == null ? ExternalRoute.getRouteAllDevisPrestation() : ExternalRoute.getRouteUpdateDevisPrestation(devis.getId()));
            // optString gives an empty string when the reply has no "message".
            alerte(Alert.AlertType.INFORMATION, reponse.optString("message"));
            // The window closes only after a successful post. On an exception it stays open and
            // shows the error text, which is "null" when the exception has no message.
            currentWindow.Close();
        } catch (Exception ex) {
            alerte(Alert.AlertType.ERROR, String.valueOf(ex.getMessage()));
        }
    }

    private void alerte(Alert.AlertType type, String texte) {
        Alert alert = new Alert(type);
        // The title follows the alert type, while the header text follows the user's language.
        alert.setTitle(type == Alert.AlertType.ERROR ? "Avertissement" : "Information");
        alert.setHeaderText(FXMLLoginController.user.getLangage().equals("arb") ? "صيغة الخدمة :   " : "Devis de prestation :   ");
        alert.setContentText(texte);
        alert.showAndWait();
    }

    @FXML
    public void VersionArb() {
        btn_client.setText("اختيار الزبون");
        btn_services.setText("قائمة الخدمات");
        btn_articles.setText("المنتجات المخزنة");
        btn_retirer.setText("حذف السطر");
        btnValider.setText("تأكيد");
    }
}
