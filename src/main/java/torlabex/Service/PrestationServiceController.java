/*
 * Edits a service job (prestation) for a client and sends it to the server. The basket
 * (PanierPrestation) holds the chosen services and stock items, and calculeTarif recomputes the
 * totals from the discount, VAT and stamp fields. Valider builds a ServiceModele from the form and
 * sends it through enregistrer. Child windows opened through ouvrir receive this controller and
 * report back through selectExemplaireFromStock, addCommentaireToTbale, addDocumentToTable,
 * addProduitClientToTable and AddRendezvous. One of initWindow, initForUpdate or initDetails must
 * run after the FXML load and before Valider, because they set currentWindow, facture and
 * prestation.
 */
package torlabex.Service;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.Commentaire;
import torlabex.Models.DocumentsModele;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.ModeleClient;
import torlabex.Models.ProduitClient;
import torlabex.Models.RendezvousModele;
import torlabex.Models.ServiceModele;
import torlabex.Models.SimpleModel;
import torlabex.Models.VersementModel;
import torlabex.Routage.ExternalRoute;
import torlabex.Ventes.formulaires.ListClientController;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.json.JSONArray;
import org.json.JSONObject;

// L'éditeur de prestation (/torlabex/Service/PrestationService.fxml) : une prestation (facturée ou non) pour un client,
// ses services et les articles du stock qu'elle emploie, ses totaux, son état, sa date de fin, un premier versement ;
// ses commentaires, documents, produits du client et rendez-vous, par leurs fenêtres (CommentaireController,
// DetailDocumentController, DetailProduitClientController, DetailRendevousController). Ouvert par les listes des
// prestations (initWindow pour une nouvelle, initForUpdate pour la modifier, initDetails pour la lire).
// L'éditeur de prospection (Prospection.DetailsProspectionController) l'étend : ses fenêtres, sa lecture et son envoi.
public class PrestationServiceController implements Initializable {

    @FXML
    private VBox contenu;
    @FXML
    private Label fx_titre;
    @FXML
    private Label label_client_fx;
    @FXML
    private JFXButton btn_client;
    @FXML
    private JFXButton btn_services;
    @FXML
    private JFXButton btn_liste_services;
    @FXML
    private JFXButton btn_articles;
    @FXML
    private JFXCheckBox destocker;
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
    private JFXTextField versement_textField;
    @FXML
    private JFXTextField progression;
    @FXML
    private JFXComboBox<String> etat;
    @FXML
    private JFXDatePicker date_fin;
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
    private TableView<Commentaire> TabCommentaires;
    @FXML
    private TableColumn<Commentaire, String> col_com_titre;
    @FXML
    private TableColumn<Commentaire, String> col_com_detail;
    @FXML
    private TableView<DocumentsModele> TabDocuments;
    @FXML
    private TableColumn<DocumentsModele, String> col_doc_designation;
    @FXML
    private TableColumn<DocumentsModele, String> col_doc_reference;
    @FXML
    private TableColumn<DocumentsModele, String> col_doc_date;
    @FXML
    private TableView<ProduitClient> TabProduitsClient;
    @FXML
    private TableColumn<ProduitClient, String> col_prod_designation;
    @FXML
    private TableColumn<ProduitClient, String> col_prod_reference;
    @FXML
    private Label nbr_rendezvous;
    @FXML
    private JFXButton btn_commentaires;
    @FXML
    private JFXButton btn_rendezvous;
    @FXML
    private JFXButton btn_document;
    @FXML
    private JFXButton btn_produit;
    @FXML
    private JFXButton btnValider;

    /**
     * Side lists shown in the tables. An entry with a null idPrestation was added in this window
     * and is sent by Valider; entries loaded by initForUpdate carry the prestation id and are left
     * out of the save.
     */
    public ObservableList<Commentaire> commentaire = FXCollections.observableArrayList();
    public ObservableList<RendezvousModele> ListeRendezvous = FXCollections.observableArrayList();
    private final ObservableList<DocumentsModele> documents = FXCollections.observableArrayList();
    private final ObservableList<ProduitClient> produitsClient = FXCollections.observableArrayList();
    /**
     * Holds the basket lines and computes totals and the outgoing document; initialize binds it to
     * TableurPannier and its columns through afficher.
     */
    private final PanierPrestation panier = new PanierPrestation();
    /**
     * Filled together with the etat combo by PanierPrestation.etats; Valider passes this list with
     * the combo's selected index, so both must keep the same order.
     */
    private final ObservableList<SimpleModel> etats = FXCollections.observableArrayList();

    private WindowsComponent currentWindow;
    private ModeleClient client = null;
    /**
     * Starts true; initWindow sets it from the type string, and enregistrer uses it to choose the
     * type sent for a new prestation.
     */
    private boolean facture = true;
    // la prestation modifiée (null : une nouvelle)
    private ServiceModele prestation = null;

    /**
     * Callback for a table icon click; it may throw, and icones catches and prints anything it
     * throws.
     */
    private interface Action<T> {
        void faire(T element) throws Exception;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        panier.afficher(TableurPannier, col_designation, col_depot, col_quantite, col_prix, col_total);
        col_com_titre.setCellValueFactory(new PropertyValueFactory<>("titre"));
        col_com_detail.setCellValueFactory(new PropertyValueFactory<>("detail"));
        col_doc_designation.setCellValueFactory(new PropertyValueFactory<>("designation"));
        col_doc_reference.setCellValueFactory(new PropertyValueFactory<>("reference"));
        col_doc_date.setCellValueFactory(new PropertyValueFactory<>("dateExpiration"));
        col_prod_designation.setCellValueFactory(new PropertyValueFactory<>("designation"));
        col_prod_reference.setCellValueFactory(new PropertyValueFactory<>("reference"));
        TabCommentaires.setItems(commentaire);
        TabDocuments.setItems(documents);
        TabProduitsClient.setItems(produitsClient);
        icones(TableurPannier, this::ModifierQuantite, this::SupprimerLigne);
        icones(TabCommentaires, this::ModifierCommentaire, null);
        icones(TabDocuments, this::ModifierDocument, null);
        icones(TabProduitsClient, this::ModifierProduitClient, null);
        ListeRendezvous.addListener((ListChangeListener<RendezvousModele>) c -> nbr_rendezvous.setText(ListeRendezvous.size() + ""));
        // Destocking is on by default for a new prestation; initForUpdate replaces it with the
        // stored value and locks the box.
        destocker.setSelected(true);
        PanierPrestation.etats(etat, etats);
    }

    // une nouvelle prestation : type "facture" ou "non facture" (sans TVA ni timbre)
    public void initWindow(WindowsComponent currentWindow, String type) {
        // Example: "facture" gives facture = true and 19 % VAT; "non facture" contains "non", so
        // it gives facture = false, 0 % VAT, and disabled VAT and stamp fields. The closing
        // calculeTarif makes the totals show from the start.
        this.currentWindow = currentWindow;
        facture = !type.contains("non");
        fx_titre.setText(facture ? "Prestation facturée" : "Prestation non facturée");
        tva_textField.setText(facture ? "19" : "0");
        timbre_textField.setText("0");
        tva_textField.setDisable(!facture);
        timbre_textField.setDisable(!facture);
        calculeTarif();
    }

    // la prestation telle que le serveur la garde, pour la modifier
    public void initForUpdate(ServiceModele service, WindowsComponent currentWindow, String type) throws Exception {
        // Loads the stored document first, then runs initWindow for its defaults, and only then
        // overwrites the fields with the stored values, so those stored values win.
        JSONObject data = lire(service);
        // The stored type is turned back into an initWindow type, e.g. "prestation-non-facture"
        // gives "non facture" and facture = false. When the key is missing, the type argument is
        // used.
        initWindow(currentWindow, data.optString("type", type).replace("prestation-", "").replace("-", " "));
        // Setting prestation makes ouvrirElements pick the "stored" init lambdas and makes
        // enregistrer post to the update route.
        prestation = ServiceModele.fromJsonDetails(data);
        client = prestation.getClient();
        label_client_fx.setText(client.getNom());
        panier.lire(data);
        tva_textField.setText(prestation.getTva());
        timbre_textField.setText(prestation.getTimbre());
        // A null discount becomes "0", so the totals get a number to read.
        remise_textField.setText(prestation.getRemise() != null ? prestation.getRemise() : "0");
        progression.setText(data.optString("progression", ""));
        destocker.setSelected(prestation.isDestocker());
        // The destock choice of a stored prestation is shown but cannot be changed.
        destocker.setDisable(true);
        if (prestation.getEtat() != null) {
            etat.setValue(prestation.getEtat().getDesignation());
        }
        // optString gives "" when the key is absent, so the date is parsed only when present;
        // LocalDate.parse expects ISO form such as 2024-03-15 and throws otherwise.
        if (!data.optString("date_fin").isEmpty()) {
            date_fin.setValue(LocalDate.parse(data.getString("date_fin")));
        }
        for (Commentaire c : prestation.getComentaires()) {
            // Tagging each loaded element with the prestation id keeps it out of Valider's
            // filtered lists and tells the edit windows that it is stored on the server.
            c.setIdPrestation(prestation.getId());
            commentaire.add(c);
        }
        for (ProduitClient p : prestation.getProduitClient()) {
            p.setIdPrestation(prestation.getId());
            produitsClient.add(p);
        }
        JSONArray liste = data.optJSONArray("documents");
        // optJSONArray returns null for a missing key; the loop condition then skips the loop
        // instead of failing.
        for (int i = 0; liste != null && i < liste.length(); i++) {
            DocumentsModele document = DocumentsModele.fromJson(liste.getJSONObject(i));
            document.setIdPrestation(prestation.getId());
            documents.add(document);
        }
        liste = data.optJSONArray("rendez_vous");
        for (int i = 0; liste != null && i < liste.length(); i++) {
            RendezvousModele rendezVous = RendezvousModele.fromJson(liste.getJSONObject(i));
            rendezVous.setIdPrestation(prestation.getId());
            ListeRendezvous.add(rendezVous);
        }
        // Recomputed once every stored value is in place, so the labels match the loaded basket
        // and rates.
        calculeTarif();
    }

    // le document tel que le serveur le garde
    protected JSONObject lire(ServiceModele service) throws Exception {
        // getJSONObject throws when the response has no "data" object, and that exception reaches
        // the caller of initForUpdate.
        return NetworkApi.httpGet("/api/v1/prestations/" + service.getId()).getJSONObject("data");
    }

    // la prestation en lecture seule
    public void initDetails(ServiceModele service, WindowsComponent currentWindow) throws Exception {
        // A null type falls back to "facture". Disabling contenu afterwards makes everything
        // inside it read-only once it is loaded.
        initForUpdate(service, currentWindow, service.getType() != null ? service.getType() : "facture");
        contenu.setDisable(true);
    }

    @FXML
    private void selectClient() throws Exception {
        // ouvrir hands back the list's controller; the chosen client is read from it right after,
        // and a null choice keeps the current client and label.
        ListClientController controller = ouvrir("/torlabex/Ventes/formulaires/ListClient.fxml", "Selectionné un Client",
                (ListClientController c, WindowsComponent w) -> c.initWindow(w));
        ModeleClient choisi = controller.selectClient();
        if (choisi != null) {
            client = choisi;
            label_client_fx.setText(client.getNom());
        }
    }

    // un service (carte ou liste des types de service) ou un article du stock choisi
    public void selectExemplaireFromStock(ExemplaireModel exemplaire) {
        // Called back by the service and stock windows that were given this controller; the basket
        // decides how the item becomes a line, then the table is refreshed and the totals
        // recomputed.
        panier.ajouter(exemplaire);
        TableurPannier.refresh();
        calculeTarif();
    }

    @FXML
    protected void ChoisirService() throws Exception {
        ouvrir("/torlabex/Service/ListeTypeServiceCards.fxml", "Services", (ListeTypeServiceCardsController c, WindowsComponent w) -> c.initWindow(w, this, null, null));
    }

    @FXML
    protected void ChoisirServiceListe() throws Exception {
        ouvrir("/torlabex/Service/ListeTypeService.fxml", "Services", (ListeTypeServiceController c, WindowsComponent w) -> c.initWindow(w, this));
    }

    @FXML
    protected void ChoisirArticle() throws Exception {
        ouvrir("/torlabex/Service/ExemplaireParDepot.fxml", "Stock", (ExemplaireParDepotController c, WindowsComponent w) -> c.initWindow(w, this, null));
    }

    @FXML
    protected void Commentaires() throws Exception {
        // For a new prestation the comments window edits the local list; for a stored one it gets
        // the prestation and true. The table is refreshed after ouvrir returns.
        ouvrirElements("/torlabex/Service/Commentaire.fxml", "Commentaires", (CommentaireController c, WindowsComponent w) -> c.initWindow(w, this, false),
                (c, w) -> c.initWindowForUpdate(w, this, true, prestation));
        TabCommentaires.refresh();
    }

    @FXML
    protected void Rendezvous() throws Exception {
        ouvrirElements("/torlabex/Service/DetailRendevous.fxml", "Rendez-vous", (DetailRendevousController c, WindowsComponent w) -> c.initWindow(w, this, false),
                (c, w) -> c.initWindowForUpdate(w, this, true, prestation));
    }

    @FXML
    protected void AjouterDocument() throws Exception {
        ouvrirElements("/torlabex/Service/DetailDocument.fxml", "Document", (DetailDocumentController c, WindowsComponent w) -> c.initWindow(w, this, false),
                (c, w) -> c.initWindowForUpdate(w, this, true, prestation));
    }

    @FXML
    private void AjouterProduitClient() throws Exception {
        ouvrirElements("/torlabex/Service/DetailProduitClient.fxml", "Produit client", (DetailProduitClientController c, WindowsComponent w) -> c.initWindow(w, this, false),
                (c, w) -> c.initWindowForUpdate(w, this, true, prestation));
    }

    // un commentaire gardé par le serveur se modifie seul ; les autres, dans la fenêtre des commentaires
    protected void ModifierCommentaire(Commentaire c) throws Exception {
        // Only comments loaded from the server (idPrestation set) open the single-comment editor;
        // a local one sends the user to the full comments window instead.
        if (c.getIdPrestation() == null) {
            Commentaires();
            return;
        }
        ouvrir("/torlabex/Service/DetailCommentaire.fxml", "Commentaire", (DetailCommentaireController d, WindowsComponent w) -> d.initForUpdate(w, this, c));
        TabCommentaires.refresh();
    }

    protected void ModifierDocument(DocumentsModele document) throws Exception {
        // The last argument is true only for a document loaded from the server, telling the editor
        // it is stored.
        ouvrir("/torlabex/Service/DetailDocument.fxml", "Document", (DetailDocumentController d, WindowsComponent w) -> d.initForUpdate(w, this, document, document.getIdPrestation() != null));
        TabDocuments.refresh();
    }

    private void ModifierProduitClient(ProduitClient produit) throws Exception {
        ouvrir("/torlabex/Service/DetailProduitClient.fxml", "Produit client", (DetailProduitClientController d, WindowsComponent w) -> d.initForUpdate(w, this, produit, produit.getIdPrestation() != null));
        TabProduitsClient.refresh();
    }

    private void ModifierQuantite(ExemplaireModel ligne) {
        // The dialog starts with the line's current quantity. The answer is accepted only when
        // nombre reads it as above 0; it is then stored in the form given by texte, and the totals
        // are recomputed. Cancelling, or a value read as 0 or less, leaves the line unchanged.
        TextInputDialog dialog = new TextInputDialog(ligne.getQuantiteAvendre());
        dialog.setHeaderText(ligne.getDesignation());
        dialog.setContentText(FXMLLoginController.user.getLangage().equals("arb") ? "الكمية:" : "Quantité:");
        dialog.showAndWait().ifPresent(quantite -> {
            if (PanierPrestation.nombre(quantite) > 0) {
                PanierPrestation.quantite(ligne, PanierPrestation.texte(PanierPrestation.nombre(quantite)));
                TableurPannier.refresh();
                calculeTarif();
            }
        });
    }

    private void SupprimerLigne(ExemplaireModel ligne) {
        // Removing the line from panier.lignes takes it out of the basket; the totals are then
        // recomputed from the remaining lines.
        panier.lignes.remove(ligne);
        calculeTarif();
    }

    public void addCommentaireToTbale(ObservableList<Commentaire> commentaires) {
        // setAll replaces the whole list, so the comments window must return the full set it
        // holds, not only the new entries.
        commentaire.setAll(commentaires);
        TabCommentaires.refresh();
    }

    public void addDocumentToTable(DocumentsModele document) {
        // Appends on every call, with no duplicate check.
        documents.add(document);
    }

    public void addProduitClientToTable(ProduitClient produit) {
        // contains relies on ProduitClient.equals, so the same object returned after an edit is
        // not added twice.
        if (!produitsClient.contains(produit)) {
            produitsClient.add(produit);
        }
        TabProduitsClient.refresh();
    }

    public void AddRendezvous(ObservableList<RendezvousModele> rendezvous) {
        // setAll fires the list listener set in initialize, which updates the appointment count
        // label.
        ListeRendezvous.setAll(rendezvous);
    }

    @FXML
    public void calculeTarif() {
        DecimalFormat format = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
        double[] totaux = panier.totaux(remise_textField.getText(), tva_textField.getText(), timbre_textField.getText());
        montant_ht.setText(format.format(totaux[0]));
        montant_remise.setText(format.format(totaux[1]));
        taxes_label.setText(format.format(totaux[2]));
        montant_timbre.setText(format.format(totaux[3]));
        montant_total.setText(format.format(totaux[4]));
    }

    @FXML
    private void Valider() {
        // Needs a client and at least one basket line; otherwise the form stays open with an
        // error.
        if (client == null || panier.lignes.isEmpty()) {
            alerte(Alert.AlertType.ERROR, FXMLLoginController.user.getLangage().equals("arb") ? "يجب عليك اختيار العميل والخدمات!"
                    : "Vous devez choisir le client ou renseigner le pannier !");
            return;
        }
        // The selected index is -1 when no state is chosen, and it is passed on as is.
        ServiceModele service = panier.document(client, tva_textField.getText(), remise_textField.getText(), timbre_textField.getText(),
                etats, etat.getSelectionModel().getSelectedIndex());
        service.setProgression(progression.getText());
        service.setDestocker(destocker.isSelected());
        service.setDatefin(date_fin.getValue() != null ? date_fin.getValue().toString() : null);
        // A first payment, marked as cash ("Espece"), is attached only when nombre reads the
        // amount as above 0.
        if (PanierPrestation.nombre(versement_textField.getText()) > 0) {
            service.setVersment(new VersementModel(versement_textField.getText(), "Espece"));
        }
        // ce que les fenêtres ont déjà envoyé au serveur (prestation modifiée) ne repart pas
        service.setComentaires(commentaire.filtered(c -> c.getIdPrestation() == null));
        service.setDocuments(documents.filtered(d -> d.getIdPrestation() == null));
        service.setProduitClient(produitsClient.filtered(p -> p.getIdPrestation() == null));
        service.setListeRendezvous(ListeRendezvous.filtered(r -> r.getIdPrestation() == null));
        try {
            // On success, sets the static refresh fields on both prestation list controllers,
            // shows the server's message and closes the window.
            JSONObject reponse = enregistrer(ServiceModele.toJson(service), prestation);
            ListePrestationFactureController.refreshPrestation = 2025;
            ListePrestationNonFactureController.refreshPrestationNonFacture = 2025;
            alerte(Alert.AlertType.INFORMATION, reponse.optString("message"));
            currentWindow.Close();
        } catch (Exception ex) {
            // un refus du serveur : son message (le corps JSON de la réponse)
            String texte = String.valueOf(ex.getMessage());
            alerte(Alert.AlertType.ERROR, texte.startsWith("{") ? new JSONObject(texte).optString("message", texte) : texte);
        }
    }

    // l'envoi au serveur : une nouvelle prestation, ou la prestation gardée modifiée
    protected JSONObject enregistrer(JSONObject json, ServiceModele gardee) throws Exception {
        // Only a new prestation gets a type, taken from facture; a stored one is posted to the
        // update route with its id.
        if (gardee == null) {
            json.put("type", facture ? "prestation-facture" : "prestation-non-facture");
            return NetworkApi.httpPostToGet(json, ExternalRoute.getRoutePostService());
        }
        return NetworkApi.httpPostToGet(json, ExternalRoute.getRouteUpdateService(gardee.getId()));
    }

    private void alerte(Alert.AlertType type, String texte) {
        // The title depends on the alert type and the header on the user's language.
        Alert alert = new Alert(type);
        alert.setTitle(type == Alert.AlertType.ERROR ? "Avertissement" : "Information");
        alert.setHeaderText(FXMLLoginController.user.getLangage().equals("arb") ? "الخدمة :   " : "Prestation :   ");
        alert.setContentText(texte);
        alert.showAndWait();
    }

    public interface Ouverture<C> {
        void init(C controller, WindowsComponent window) throws Exception;
    }

    // ouvre une fenêtre de l'éditeur (modale) après avoir passé l'éditeur à son contrôleur ; rend le contrôleur
    protected static <C> C ouvrir(String vue, String titre, Ouverture<C> init) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(PrestationServiceController.class.getResource(vue));
        Parent root = fxmlLoader.load();
        C controller = fxmlLoader.getController();
        init.init(controller, windowsTMP);
        windowsTMP.OpenWithParametrs(root, titre, false);
        return controller;
    }

    // les commentaires, rendez-vous, documents et produits du client : gardés avec une nouvelle prestation, envoyés
    // tout de suite au serveur pour une prestation gardée
    private <C> void ouvrirElements(String vue, String titre, Ouverture<C> nouvelle, Ouverture<C> gardee) throws Exception {
        // The choice between the two lambdas depends only on whether prestation was set by
        // initForUpdate.
        ouvrir(vue, titre, prestation == null ? nouvelle : gardee);
    }

    // la dernière colonne du tableau : modifier (crayon) et, s'il y a lieu, supprimer (corbeille) la ligne
    private <T> void icones(TableView<T> table, Action<T> modifier, Action<T> supprimer) {
        // Adds a new last column. Each cell owns its own icon box: the pencil always, the trash
        // only when a delete action is given (only the basket passes one).
        TableColumn<T, Void> colonne = new TableColumn<>(FXMLLoginController.user.getLangage().equals("arb") ? "المزيد" : "Plus info");
        colonne.setCellFactory(param -> new TableCell<T, Void>() {
            private final HBox boutons = new HBox(10);

            {
                boutons.getChildren().add(icone("PENCIL", "#148800", modifier));
                if (supprimer != null) {
                    boutons.getChildren().add(icone("TRASH", "#C02626", supprimer));
                }
            }

            private FontAwesomeIconView icone(String glyphe, String couleur, Action<T> action) {
                FontAwesomeIconView icone = new FontAwesomeIconView();
                icone.setGlyphName(glyphe);
                icone.setFill(Color.valueOf(couleur));
                icone.setSize("16");
                icone.setCursor(Cursor.HAND);
                icone.setOnMouseClicked(e -> {
                    try {
                        // getIndex is read at click time, so the action gets the row the reused
                        // cell shows at that moment.
                        action.faire(getTableView().getItems().get(getIndex()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
                return icone;
            }

            @Override
            public void updateItem(Void item, boolean empty) {
                super.updateItem(item, empty);
                // Empty rows show no icons, so a click can only come from a row that holds an
                // item.
                setGraphic(empty ? null : boutons);
            }
        });
        table.getColumns().add(colonne);
    }

    @FXML
    public void VersionArb() {
        btn_client.setText("اختيار الزبون");
        btn_services.setText("الخدمات");
        btn_liste_services.setText("قائمة الخدمات");
        btn_articles.setText("المنتجات المخزنة");
        btn_commentaires.setText("التعليقات");
        btn_rendezvous.setText("المواعيد");
        btn_document.setText("إضافة ملف");
        btn_produit.setText("منتج الزبون");
        btnValider.setText("تأكيد");
    }
}
