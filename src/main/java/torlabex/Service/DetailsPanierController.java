package torlabex.Service;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DocumentsModele;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.ModeleClient;
import torlabex.Models.VersementModel;
import torlabex.Ventes.formulaires.ListClientController;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

import org.json.JSONArray;
import org.json.JSONObject;

// Ce que partagent les éditeurs jumeaux d'une réservation (Reservation.DetailsReservationController) et d'un abonnement
// vendu à un client (Abonnement.DetailsAbonnementController) : le client, la désignation et la référence, le panier
// commun (PanierPrestation) des services et articles choisis, la TVA, le timbre, la remise et les totaux, un premier
// versement, les documents (par la fenêtre de document de chacun), la lecture du document gardé et son envoi, facturé
// ou non (type « reservation-facture », « abonnement-non-facture »…).
public abstract class DetailsPanierController implements Initializable {

    @FXML
    protected Label fx_titre;
    @FXML
    protected Label label_client_fx;
    @FXML
    protected JFXButton btn_client;
    @FXML
    protected JFXButton btn_services;
    @FXML
    protected JFXButton btn_retirer;
    @FXML
    protected JFXButton btn_document;
    @FXML
    protected JFXButton btn_modifier_document;
    @FXML
    protected JFXButton btnValider;
    @FXML
    protected JFXTextField designation;
    @FXML
    protected JFXTextField reference;
    @FXML
    protected TableView<ExemplaireModel> TableurPannier;
    @FXML
    protected TableColumn<ExemplaireModel, String> col_designation;
    @FXML
    protected TableColumn<ExemplaireModel, String> col_depot;
    @FXML
    protected TableColumn<ExemplaireModel, String> col_quantite;
    @FXML
    protected TableColumn<ExemplaireModel, String> col_prix;
    @FXML
    protected TableColumn<ExemplaireModel, String> col_total;
    @FXML
    protected JFXTextField tva_textField;
    @FXML
    protected JFXTextField timbre_textField;
    @FXML
    protected JFXTextField remise_textField;
    @FXML
    protected JFXTextField versement_textField;
    @FXML
    protected Label montant_ht;
    @FXML
    protected Label montant_remise;
    @FXML
    protected Label taxes_label;
    @FXML
    protected Label montant_timbre;
    @FXML
    protected Label montant_total;
    @FXML
    protected TableView<DocumentsModele> TabDocuments;
    @FXML
    protected TableColumn<DocumentsModele, String> col_doc_designation;
    @FXML
    protected TableColumn<DocumentsModele, String> col_doc_reference;
    @FXML
    protected TableColumn<DocumentsModele, String> col_doc_date;

    protected final PanierPrestation panier = new PanierPrestation();
    protected final ObservableList<DocumentsModele> documents = FXCollections.observableArrayList();
    protected WindowsComponent currentWindow;
    protected ModeleClient client = null;
    protected boolean facture = true;
    // l'id du document modifié (null : un nouveau)
    protected String id = null;

    // « reservation » ou « abonnement » : le début de son type, et son détail /api/v1/{sorte}/{id}
    protected abstract String sorte();

    // le document à envoyer, par le toJson de son modèle
    protected abstract JSONObject json() throws Exception;

    // la route de création (id null) ou de modification
    protected abstract String route(String id);

    // la fenêtre de document, pour en ajouter un (null) ou modifier celui-ci
    protected abstract void document(DocumentsModele document) throws Exception;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        panier.afficher(TableurPannier, col_designation, col_depot, col_quantite, col_prix, col_total);
        // la quantité d'une ligne se change dans sa cellule
        panier.quantitesModifiables(TableurPannier, col_quantite, this::calculeTarif);
        col_doc_designation.setCellValueFactory(new PropertyValueFactory<>("designation"));
        col_doc_reference.setCellValueFactory(new PropertyValueFactory<>("reference"));
        col_doc_date.setCellValueFactory(new PropertyValueFactory<>("dateExpiration"));
        TabDocuments.setItems(documents);
    }

    // facturé (TVA 19 %) ou « non facture » (sans TVA ni timbre)
    protected void type(String type) {
        facture = !type.contains("non");
        tva_textField.setText(facture ? "19" : "0");
        timbre_textField.setText("0");
        tva_textField.setDisable(!facture);
        timbre_textField.setDisable(!facture);
        calculeTarif();
    }

    // le document tel que le serveur le garde, pour le modifier ; rend ses données
    protected JSONObject lire(String id, WindowsComponent currentWindow) throws Exception {
        JSONObject data = NetworkApi.httpGet("/api/v1/" + sorte() + "/" + id).getJSONObject("data");
        this.id = id;
        this.currentWindow = currentWindow;
        type(data.getString("type"));
        client = ModeleClient.fromJson(data.getJSONObject("client"));
        label_client_fx.setText(client.getNom());
        designation.setText(data.optString("designation"));
        reference.setText(data.optString("reference"));
        tva_textField.setText(data.optString("tva", "0"));
        timbre_textField.setText(data.optString("timber", "0"));
        remise_textField.setText(data.optString("remise", "0"));
        panier.lire(data);
        JSONArray liste = data.optJSONArray("documents");
        for (int i = 0; liste != null && i < liste.length(); i++) {
            DocumentsModele document = DocumentsModele.fromJson(liste.getJSONObject(i));
            document.setIdPrestation(id);
            documents.add(document);
        }
        // les versements suivants passent par la liste
        versement_textField.setDisable(true);
        calculeTarif();
        return data;
    }

    @FXML
    protected void selectClient() throws Exception {
        ListClientController controller = ouvrir("/torlabex/Ventes/formulaires/ListClient.fxml", "Selectionné un Client",
                (ListClientController c, WindowsComponent w) -> c.initWindow(w));
        ModeleClient choisi = controller.selectClient();
        if (choisi != null) {
            client = choisi;
            label_client_fx.setText(client.getNom());
        }
    }

    // un service (cartes des types de service) ou un article du stock choisi
    public void selectExemplaireFromStock(ExemplaireModel exemplaire) {
        panier.ajouter(exemplaire);
        TableurPannier.refresh();
        calculeTarif();
    }

    @FXML
    protected void RetirerLigne() {
        panier.lignes.remove(TableurPannier.getSelectionModel().getSelectedItem());
        calculeTarif();
    }

    @FXML
    protected void AjouterDocument() throws Exception {
        document(null);
    }

    @FXML
    protected void ModifierDocument() throws Exception {
        DocumentsModele choisi = TabDocuments.getSelectionModel().getSelectedItem();
        if (choisi != null) {
            document(choisi);
            TabDocuments.refresh();
        }
    }

    public void addDocumentToTable(DocumentsModele document) {
        documents.add(document);
    }

    // les documents à envoyer avec lui : ceux que la fenêtre de document n'a pas déjà envoyés au serveur
    protected ObservableList<DocumentsModele> nouveauxDocuments() {
        return documents.filtered(d -> d.getIdPrestation() == null);
    }

    protected VersementModel versement() {
        return PanierPrestation.nombre(versement_textField.getText()) > 0 && !versement_textField.isDisable()
                ? new VersementModel(versement_textField.getText(), "Espece") : null;
    }

    @FXML
    public void calculeTarif() {
        panier.montrerTotaux(remise_textField.getText(), tva_textField.getText(), timbre_textField.getText(),
                montant_ht, montant_remise, taxes_label, montant_timbre, montant_total);
    }

    @FXML
    protected void Valider() {
        if (client == null || panier.lignes.isEmpty()) {
            alerte(Alert.AlertType.ERROR, FXMLLoginController.user.getLangage().equals("arb") ? "يجب عليك اختيار العميل والخدمات!"
                    : "Vous devez choisir le client ou renseigner le pannier !");
            return;
        }
        try {
            JSONObject json = json().put("type", sorte() + (facture ? "-facture" : "-non-facture"));
            alerte(Alert.AlertType.INFORMATION, NetworkApi.httpPostToGet(json, route(id)).optString("message"));
            currentWindow.Close();
        } catch (Exception ex) {
            // un refus du serveur : son message (le corps JSON de la réponse)
            String texte = String.valueOf(ex.getMessage());
            alerte(Alert.AlertType.ERROR, texte.startsWith("{") ? new JSONObject(texte).optString("message", texte) : texte);
        }
    }

    protected void alerte(Alert.AlertType type, String texte) {
        Alert alert = new Alert(type);
        alert.setTitle(type == Alert.AlertType.ERROR ? "Avertissement" : "Information");
        alert.setHeaderText(fx_titre.getText() + " :   ");
        alert.setContentText(texte);
        alert.showAndWait();
    }

    // ouvre une fenêtre de l'éditeur (modale) après avoir passé l'éditeur à son contrôleur ; rend le contrôleur
    protected <C> C ouvrir(String vue, String titre, PrestationServiceController.Ouverture<C> init) throws Exception {
        return PrestationServiceController.ouvrir(vue, titre, init);
    }

    @FXML
    public void VersionArb() {
        btn_client.setText("اختيار الزبون");
        btn_services.setText("الخدمات");
        btn_retirer.setText("حذف السطر");
        btn_document.setText("إضافة ملف");
        btn_modifier_document.setText("تعديل الملف");
        btnValider.setText("تأكيد");
    }
}
