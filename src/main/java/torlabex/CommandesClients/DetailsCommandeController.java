/*
 * Drives a JavaFX customer-order form: items from a chosen depot enter a basket by barcode, search
 * window or favorites, totals are recomputed, and the order is posted to a REST API, optionally
 * followed by a JasperReports slip or invoice. Basket, depots and delivery cities sit in static
 * observable lists that initialize refills, and the combo boxes index into them by position. Most
 * handlers end in calculeTarif, which turns the basket and the rate, fee and payment fields into
 * the displayed totals. Three validation entry points check payment fields, then valider_operation
 * sends the order and keeps the server's reply in commandeTMP for printing.
 */
package torlabex.CommandesClients;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextArea;
import com.jfoenix.controls.JFXTextField;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Achats.DetailsAchatController;
import torlabex.Clients.DetailsClientsController;
import torlabex.Favoris.ListeProduitsFavorisController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.CommandeClientModel;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.LivraisonModel;
import torlabex.Models.Magasin;
import torlabex.Models.ModeleClient;
import torlabex.Models.SimpleModel;
import torlabex.Models.VersementModel;
import torlabex.Models.VilleLivraisonModel;
import torlabex.PrixExemplaire.ListePrixParExemplaireController;
import torlabex.Routage.ExternalRoute;
import torlabex.Ventes.VentesAuComptoir.DetailsVenteController;
import torlabex.Ventes.formulaires.ListClientController;
import torlabex.VillesLivraison.DetailsVilleController;
import torlabex.components.WindowsComponent;

import io.github.palexdev.materialfx.controls.MFXDatePicker;
import io.github.palexdev.materialfx.controls.MFXToggleButton;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;
import javafx.util.Callback;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.view.JasperViewer;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The FXML loader must create this controller so that initialize runs before initWindow,
 * initForUpdate or initDetails; those later methods write into controls and lists that initialize
 * has already prepared, and they set isUpdated to switch the form into editing or read-only mode.
 */
public class DetailsCommandeController implements Initializable {

    protected static Stage AjouterStage;
    @FXML
    private TableView<ExemplaireModel> TableurPannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_depot_pannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_designation_pannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_qantite_pannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_prix_pannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_total_pannier;
    @FXML
    private JFXComboBox<String> depotCombobox;
    @FXML
    private ImageView code_barre_fx;
    @FXML
    private VBox card_code_barre;
    @FXML
    private Label frais_livraison_label;
    @FXML
    private Label montant_total;
    @FXML
    private Label taxes_label;
    @FXML
    private Label reste_label;
    @FXML
    private Label label_client_fx;
    @FXML
    private HBox fxH32;
    @FXML
    private HBox fxH31;
    @FXML
    private HBox fxH3;
    @FXML
    private AnchorPane panel;
    @FXML
    private JFXTextField tva_textField;
    @FXML
    private JFXTextField timbre_textField;
    @FXML
    private JFXTextField banque_textField;
    @FXML
    private JFXTextField cheque_textField;
    @FXML
    private VBox VBanque;
    @FXML
    private VBox Vcheque;
    @FXML
    private JFXTextField versement_textField;
    @FXML
    private JFXTextField remise_textField;
    @FXML
    private JFXComboBox<String> modalite_paiement_fx;
    @FXML
    private MFXToggleButton is_gros_fx;
    @FXML
    private Label montant_rest;
    @FXML
    private Label montant_ht;
    Label l1;
    @FXML
    private JFXButton btnValider;
    @FXML
    private JFXButton btnValider1;
    @FXML
    private JFXButton btnValider11;
    @FXML
    private FontAwesomeIconView alertErreur;
    @FXML
    private TextField Text_Recherche;
    @FXML
    private JFXButton btn_add1;
    @FXML
    private JFXComboBox<String> is_livraison_fx;
    @FXML
    private HBox hbox_ville_fx;
    @FXML
    private JFXComboBox<String> combo_ville_fx;
    @FXML
    private HBox hbox_adresse_fx;
    @FXML
    private HBox hbox_livraison_fx;
    @FXML
    private HBox hbox_date_livraison_fx;
    @FXML
    private JFXTextArea adresse_fx;
    @FXML
    private JFXTextArea details_fx;
    /**
     * Placeholder shown in hbox_livraison_fx instead of the city, address and date boxes when
     * delivery is off; IsLivraisonState removes whichever instance is stored here, so the field
     * must always point at the label currently on screen.
     */
    Label labelLivraison;
    @FXML
    private MFXDatePicker date_livraison_fx;

    /**
     * Set to true by initForUpdate and initDetails. valider_operation then posts to the update
     * route with commandeID, the quantity checks in Modifier and ModifierQuantiteParSaisir add the
     * row's current order quantity to the stock figure, and the three validation entry points skip
     * their cheque and bank field checks.
     */
    private boolean isUpdated = false;
    /**
     * Starts as the logged-in user's own client and is reset to it by ViderInfoVente; selectClient
     * and initForUpdate replace it. valider_operation refuses to save while it is empty and sends
     * only this id as the order's client.
     */
    String clientID = ""; //--- ID de client
    /**
     * Filled only by initForUpdate and initDetails; valider_operation uses it to build the update
     * route and passes it to commandeEnregistree instead of the id returned by the server.
     */
    String commandeID = ""; //--- ID de vente
    WindowsComponent currentWindow;

    /**
     * calculeTarif declares local variables with these same names, so its results go to the labels
     * and not into these fields.
     */
    double TotalHT = 0.0;
    double TotalTTC = 0.0;
    double Taxes;

    static Stage myStageGestionComm;
    static Stage stage1 = new Stage();
    private Parent root;
    static ExemplaireModel CurrentObjetStock = null;

    /**
     * Static, so all instances of this controller share them; initialize assigns a fresh list to
     * each field, and from then on every instance's methods read the newest lists. The combo boxes
     * are built from these lists in the same order, and selections are turned back into models by
     * index.
     */
    static ObservableList<DepotModel> listDepots;
    static ObservableList<ExemplaireModel> listExemplaireStock;
    /**
     * Rows are identified by item id together with depot id, so one item taken from two depots
     * gives two rows; the add, barcode and delete paths all match on that pair.
     */
    static ObservableList<ExemplaireModel> listExemplairesPannier; // --- l'aricle choisis par una commande
    static ObservableList<VilleLivraisonModel> listVillesLivraison;
    FilteredList<ExemplaireModel> filterdata;
    /**
     * Holds the order built and then returned by valider_operation; the slip and invoice entry
     * points set it to null first and print only when valider_operation has put a server reply
     * here.
     */
    CommandeClientModel commandeTMP = null;

    //--- Fx info
    @FXML
    private Label fx_tva;
    @FXML
    private Label fx_timbre;
    @FXML
    private Label fx_codebarre;
    @FXML
    private Label fx_pannier;
    @FXML
    private Label fx_totalHT;
    @FXML
    private Label fx_taxes;
    @FXML
    private Label fx_fraisLivraison;
    @FXML
    private Label fx_totalTTC;
    @FXML
    private Label fx_reste;
    @FXML
    private JFXButton btn_add;
    @FXML
    private HBox btns;
    @FXML
    private HBox HselectProduit;
    @FXML
    private Button nvClient;
    @FXML
    private Button nVille;
    @FXML
    private JFXButton btn_addClient;
    /**
     * Scratch list for the print methods: each print clears it, refills it from the server's copy
     * of the order and hands it to the report, independently of the on-screen basket.
     */
    static ObservableList<ExemplaireModel> ObservableListExemplairesPannier = FXCollections.observableArrayList();
    @FXML
    private Label Monay1;
    @FXML
    private Label Monay2;
    @FXML
    private Label Monay3;
    @FXML
    private Label Monay4;
    @FXML
    private Label Monay5;

    /**
     * Runs when the FXML is loaded. Texts and currency labels are set first, the default client
     * second, and the field listeners are attached before the default values below are written, so
     * those setText calls already pass through the listeners. A failing network call while loading
     * depots or cities is logged and leaves the form open with whatever was loaded. Finally the
     * quantity and price columns are made editable, with commit handlers that validate, recompute
     * totals and refresh the table.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Only the exact codes "fr" and "arb" change anything; any other language code leaves the
        // texts that come from the FXML.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        Devise();
        clientID = FXMLLoginController.user.getClient().getId(); //--- Par defaut

        label_client_fx.setText(FXMLLoginController.user.getClient().getNom());

        Change();
        try {
            listDepots = FXCollections.observableArrayList();
            listExemplaireStock = FXCollections.observableArrayList();

            listExemplairesPannier = FXCollections.observableArrayList();
            listVillesLivraison = FXCollections.observableArrayList();

            // The barcode card stays hidden and takes no layout space until initForUpdate or
            // initDetails finds a barcode image for an existing order.
            card_code_barre.setVisible(false);
            card_code_barre.setManaged(false);

            listExemplairesPannier.clear();
            labelLivraison = new Label("Aucun détails de livraison");

            // Defaults for a new order: 19 percent TVA, no discount, nothing paid and delivery
            // dated today. calculeTarif parses these texts, so they must hold numbers before any
            // recompute runs.
            tva_textField.setText("19");
            remise_textField.setText("0");
            versement_textField.setText("0");
            date_livraison_fx.setValue(LocalDate.now());
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                // Cash is the default mode, so the bank and cheque boxes start hidden and
                // unmanaged and the stamp rate is 1 percent; ModalityPaiement sets the rate to 0
                // for cheque and bank.
                modalite_paiement_fx.getItems().addAll("Espece", "Cheque", "Banque");
                modalite_paiement_fx.setValue("Espece");
                timbre_textField.setText("1");
                cheque_textField.setVisible(false);
                banque_textField.setVisible(false);
                VBanque.setVisible(false);
                VBanque.setManaged(false);
                Vcheque.setVisible(false);
                Vcheque.setManaged(false);
                // The delivery choice is later compared against these exact strings in
                // IsLivraisonState and valider_operation, so the wording must stay in step across
                // those places.
                is_livraison_fx.getItems().addAll("avec livraison", "sans livraison");
                is_livraison_fx.setValue("avec livraison");
            }

            if (FXMLLoginController.user.getLangage().equals("arb")) {
                modalite_paiement_fx.getItems().addAll("نقدا", "شيك", "البنك");
                modalite_paiement_fx.setValue("نقدا");
                timbre_textField.setText("1");
                cheque_textField.setVisible(false);
                banque_textField.setVisible(false);
                VBanque.setVisible(false);
                VBanque.setManaged(false);
                Vcheque.setVisible(false);
                Vcheque.setManaged(false);
                is_livraison_fx.getItems().addAll("مع التوصيل", "بدون توصيل");
                is_livraison_fx.setValue("مع التوصيل");
            }
            // The five data columns are bound before addButtonToTable appends the action column
            // after them; initDetails removes the column at index 5 to drop that action column
            // again.
            setCellTable1();

            addButtonToTable();

            // Depots load before cities. GetListVilleLivraison ends by selecting the first city
            // and calling calculeTarif, which parses the TVA, discount, stamp and fee texts set
            // above, so the defaults have to be written first; an empty city list makes that
            // selection throw into the catch below.
            GetListeDepots();
            GetListVilleLivraison();

        } catch (Exception ex) {
            Logger.getLogger(DetailsAchatController.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Installed outside the try block, so barcode entry stays wired even when loading depots
        // or cities failed.
        FiltrageExemplaireParCodeBarre();

        // ----------------------------------------- Modify Cells ---------------------------------------------------
        TableurPannier.setEditable(true);
        col_qantite_pannier.setEditable(true);
        col_qantite_pannier.setCellFactory(TextFieldTableCell.forTableColumn());
        // A custom commit handler replaces the default one, so the typed value reaches the row
        // only through ModifierQuantiteParSaisir; that method keeps the old quantity when the new
        // one is not positive or exceeds the stock, and the refresh then redraws the cell with
        // whatever the row holds.
        col_qantite_pannier.setOnEditCommit(
                (event) -> {
                    final ExemplaireModel produit = event.getRowValue();
                    try {
                        ModifierQuantiteParSaisir(produit, event.getNewValue(), event.getOldValue());
                        calculeTarif();
                        TableurPannier.refresh();
                    } catch (IOException ex) {
                        Logger.getLogger(DetailsVenteController.class.getName()).log(Level.SEVERE, null, ex);
                    }

                });

        col_prix_pannier.setEditable(true);
        col_prix_pannier.setCellFactory(TextFieldTableCell.forTableColumn());
        // Price edits are written straight into the row with no range check; ModifierPrixParSaisir
        // recomputes the line total, and calculeTarif then rebuilds the totals from every row.
        col_prix_pannier.setOnEditCommit(
                (event) -> {
                    final ExemplaireModel produit = event.getRowValue();
                    try {
                        ModifierPrixParSaisir(produit, event.getNewValue());
                        calculeTarif();
                        TableurPannier.refresh();
                    } catch (IOException ex) {
                    }

                });
    }

    /**
     * The depot column is computed from the row's depot and shows an empty text when none is set.
     * The other four columns are resolved by PropertyValueFactory, which looks up a property or
     * getter on ExemplaireModel by reflection from the given name, so renaming those model
     * accessors leaves the matching cells empty.
     */
    private void setCellTable1() {
        col_depot_pannier.setCellValueFactory(cellData -> {
            final DepotModel depotModel = cellData.getValue().getDepotForAchat();
            String designation;
            designation = depotModel != null ? depotModel.getDesignation() : "";
            return new SimpleStringProperty(designation);
        });

        col_designation_pannier.setCellValueFactory(new PropertyValueFactory<ExemplaireModel, String>("designation"));
        col_qantite_pannier.setCellValueFactory(new PropertyValueFactory<ExemplaireModel, String>("quantiteAvendre"));
        col_prix_pannier.setCellValueFactory(new PropertyValueFactory<ExemplaireModel, String>("prixVente"));
        col_total_pannier.setCellValueFactory(new PropertyValueFactory<ExemplaireModel, String>("TotalHT"));
    }

    /**
     * An empty discount field is left alone here because the discount listener in Change replaces
     * it with "0", which fires that listener again with a number.
     */
    @FXML
    private void CalculRemise() {
        String remise = remise_textField.getText();
        if (!remise.isEmpty()) {
            calculeTarif();
        }
    }

    /**
     * Reloads delivery cities from the API, whose reply must carry a "data" array, rebuilds the
     * city combo from their designations and selects the first. SelectVilleLivraison then copies
     * that city's fee into the fee label and recomputes totals, so any earlier city choice is
     * replaced by the first city.
     */
    private void GetListVilleLivraison() throws Exception {

        listVillesLivraison.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllVilleLivraison());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            listVillesLivraison.add(VilleLivraisonModel.fromJson(element.getJSONObject(i)));
        }

        // The combo holds designations in the same order as listVillesLivraison, which lets
        // SelectVilleLivraison, IsLivraisonState and valider_operation map the selected index back
        // to a city model.
        combo_ville_fx.setItems(listVillesLivraison.stream()
                .map(SimpleModel::getDesignation)
                .collect(Collectors.toCollection(FXCollections::observableArrayList)));
        combo_ville_fx.getSelectionModel().select(0);

        //****** set 1 ierre tarif 
        SelectVilleLivraison();

    }

    /**
     * Loads depots into listDepots and the depot combo, in matching order, and selects the first.
     * For a user whose role is "0" and who received no depots, the user's default depot is added
     * so the combo is never empty for that role; other roles can end with an empty combo, and the
     * index lookups in SelectExemplaire, AjouterParFavoris and the barcode handler then ask for
     * index -1 and throw.
     */
    private void GetListeDepots() throws Exception {
        listDepots.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllDepot());
        JSONArray element = objectTMP.getJSONArray("data");

        for (int i = 0; i < element.length(); i++) {
            listDepots.add(DepotModel.fromJson(element.getJSONObject(i)));
        }

        if (FXMLLoginController.user.getRole().equals("0") && listDepots.isEmpty()) {
            listDepots.add(FXMLLoginController.user.getDefaultDepot());
        }

        depotCombobox.setItems(listDepots.stream()
                .map(DepotModel::getDesignation)
                .collect(Collectors.toCollection(FXCollections::observableArrayList)));
        //---Set default
        depotCombobox.getSelectionModel().select(0);
    }

    /**
     * Opens the client list in a window and then reads the client chosen there. Its id becomes
     * clientID, the only client data valider_operation sends, and its name is shown in the client
     * label.
     */
    @FXML
    private void selectClient() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/formulaires/ListClient.fxml"));
        Parent root = fxmlLoader.load();
        ListClientController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Sélectionné un client", false);

        ModeleClient clientTMP = controller.selectClient();
        this.clientID = clientTMP.getId();
        this.label_client_fx.setText(clientTMP.getNom());
    }

    /**
     * Public entry point for adding one stock item to the basket; SelectExemplaire and
     * AjouterParFavoris give their windows this controller together with the selected depot.
     * Expired items are refused. Otherwise the sale price is chosen, an existing row for the same
     * item and depot has its quantity raised, or a new row is added, and in both cases the
     * quantity must not exceed the item's current stock. Totals are recomputed unless an alert
     * ended the call early.
     */
    public void selectExemplaireFromStock(ExemplaireModel exemplaireTMP) throws IOException {
        if (ExemplaireIsExpire(exemplaireTMP)) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("L'article que vous avez sélectionné a expiré!");
            }

            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تحذير");
                alert.setHeaderText("تحذير :   ");
                alert.setContentText("انتهت صلاحية العنصر الذي حددته!");
            }

            alert.showAndWait();
            return;
        } else {
            // Without a promotion the wholesale toggle picks the price, for example the wholesale
            // price when F7 has switched it on. With a promotion the percentage is stored as the
            // wholesale or retail reduction, the value then read back from getReductionGros or
            // getReductionDetail becomes the sale price, and the row is flagged "Oui". The price
            // is fixed here, so toggling wholesale later does not reprice rows already in the
            // basket.
            if (exemplaireTMP.getPromotion() == null) {
                exemplaireTMP.setPrixVente(is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail());
            } else {
                if (is_gros_fx.isSelected()) {
                    exemplaireTMP.setReductionGros(exemplaireTMP.getPromotion().getPourcentage());
                    exemplaireTMP.setPrixVente(exemplaireTMP.getReductionGros() + "");
                } else {
                    exemplaireTMP.setReductionDetail(exemplaireTMP.getPromotion().getPourcentage());
                    exemplaireTMP.setPrixVente(exemplaireTMP.getReductionDetail() + "");
                }
                exemplaireTMP.setIsPromotion("Oui");
            }

        }
        boolean containsItem = false;
        ExemplaireModel exemplairePannier = null;
        String quantitePannier = null;
        // A basket row matches only when both the item id and the depot id agree. The quantity
        // before the change is kept in quantitePannier so the stock check below can restore it.
        for (ExemplaireModel exemplaireModel : listExemplairesPannier) {
            if (exemplaireModel.getId().equals(exemplaireTMP.getId())
                    && exemplaireModel.getDepotForAchat().getId().equals(exemplaireTMP.getDepotForAchat().getId())) {
                containsItem = true;
                exemplairePannier = exemplaireModel;
                quantitePannier = exemplaireModel.getQuantiteAvendre();
                // Items not sold by the piece ask for a quantity that replaces the current one
                // rather than adding to it; cancelling the dialog keeps the current quantity.
                if (!exemplaireModel.getTypeVente().toLowerCase().equals("piece")) {
                    TextInputDialog dialog = new TextInputDialog();
                    dialog.setTitle("Input Dialog");
                    dialog.setHeaderText("S'il vous plait entrer une quantité en " + exemplaireModel.getUniteVente() + " :");
                    dialog.setContentText("Quantité:");
                    dialog.showAndWait().ifPresent((String quantite) -> {
                        exemplaireModel.setQuantiteAvendre(quantite);
                    });
                    System.out.println("reponse dialog" + dialog.getResult());

                } else {
                    // Piece items grow by one. The quantity is stored as the text of a double, so
                    // "2" becomes "3.0".
                    double currentQuantiteEexemplaireModel = Double.parseDouble(exemplaireModel.getQuantiteAvendre()) + 1;
                    exemplaireModel.setQuantiteAvendre(currentQuantiteEexemplaireModel + "");

                }

            }

        }
        if (containsItem) {
            // The stock check only runs for a positive quantity. Example: stock 5 with 5 already
            // in the basket, one more piece makes 6, which exceeds 5, so the row goes back to its
            // saved quantity and an alert is shown. Otherwise the line total is recomputed from
            // quantity and price.
            if (Double.parseDouble(exemplairePannier.getQuantiteAvendre()) > 0) {
                if (!(Double.parseDouble(exemplairePannier.getQuantiteAvendre()) <= Double.parseDouble(exemplairePannier.getQuantiteActuel()))) {
                    exemplairePannier.setQuantiteAvendre(quantitePannier);
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                        alert.setTitle("Avertissement");
                        alert.setHeaderText("Alerte :   ");
                        alert.setContentText("La quantité que vous souhaitez vendre pour cet article est supérieure à la quantité en stock!");
                    }

                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                        alert.setTitle("تحذير");
                        alert.setHeaderText("تحذير :   ");
                        alert.setContentText("الكمية التي تريد بيعها لهذا العنصر أكبر من الكمية الموجودة في المخزون!");
                    }
                    alert.showAndWait();
                    return;
                }
                exemplairePannier.setTotalHT(exemplairePannier.getQuantiteAvendre(), exemplairePannier.getPrixVente());
                TableurPannier.refresh();
            }
        } else {
            // A new non-piece item takes the typed quantity only when it is positive; otherwise it
            // keeps the quantity it arrived with. A new piece item adds one to its current
            // quantity, so an item arriving with "0" enters the basket at "1.0".
            if (!exemplaireTMP.getTypeVente().toLowerCase().equals("piece")) {
                TextInputDialog dialog = new TextInputDialog();
                dialog.setTitle("Input Dialog");
                dialog.setHeaderText("S'il vous plait entrer une quantité en " + exemplaireTMP.getUniteVente() + " :");
                dialog.setContentText("Quantité:");
                dialog.showAndWait().ifPresent((String quantite) -> {
                    if (Double.parseDouble(quantite) > 0) {
                        exemplaireTMP.setQuantiteAvendre(quantite);
                    }
                });

                System.out.println("reponse dialog" + dialog.getContentText());
                System.out.println("reponse dialog" + dialog.getDefaultValue());
            } else {
                double currentQuantite = Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) + 1;
                exemplaireTMP.setQuantiteAvendre(currentQuantite + ""); //---- Quantité
            }

            // The line total is set before the checks. The item is added only with a positive
            // quantity that stock can cover; in any other case it stays out of the basket.
            // setItems rebinds the table to the current static list.
            exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
            if (Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) > 0) {
                if (!(Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) <= Double.parseDouble(exemplaireTMP.getQuantiteActuel()))) {
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                        alert.setTitle("Avertissement");
                        alert.setHeaderText("Alerte :   ");
                        alert.setContentText("La quantité que vous souhaitez vendre pour cet article est supérieure à la quantité en stock!");
                    }

                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                        alert.setTitle("تحذير");
                        alert.setHeaderText("تحذير :   ");
                        alert.setContentText("الكمية التي تريد بيعها لهذا العنصر أكبر من الكمية الموجودة في المخزون!");
                    }
                    alert.showAndWait();
                    return;
                }
                listExemplairesPannier.add(exemplaireTMP);
                TableurPannier.setItems(listExemplairesPannier);
            }

        }

        // Reached after a successful merge, a successful addition, or a non-positive quantity that
        // added nothing; only the alert branches return before this.
        calculeTarif();
    }

    /**
     * Switches the delivery panel between the city, address and date boxes and the placeholder
     * label, according to the selected delivery option and the user's language. Turning delivery
     * on resets the date to today, rebuilds the city combo, selects the first city and shows its
     * fee; turning it off shows the placeholder and sets the fee to "0". Either way calculeTarif
     * then adds the shown fee into the TTC total.
     */
    @FXML
    private void IsLivraisonState(ActionEvent event) throws Exception {
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            if (is_livraison_fx.getValue() == "مع التوصيل") {
                hbox_livraison_fx.getChildren().remove(labelLivraison);
                hbox_livraison_fx.getChildren().add(hbox_ville_fx);
                hbox_livraison_fx.getChildren().add(hbox_adresse_fx);
                hbox_livraison_fx.getChildren().add(hbox_date_livraison_fx);
                date_livraison_fx.setValue(LocalDate.now());
                combo_ville_fx.setItems(listVillesLivraison.stream()
                        .map(SimpleModel::getDesignation)
                        .collect(Collectors.toCollection(FXCollections::observableArrayList)));
                //--- Set default 
                combo_ville_fx.getSelectionModel().select(0);
                // The fee comes from the first city because the combo has just been set to index
                // 0; with no city loaded this lookup throws.
                VilleLivraisonModel villeTMP = listVillesLivraison.get(0);
                frais_livraison_label.setText(villeTMP.getTarifLivraison());

            } else {
                frais_livraison_label.setText("0");
                // A fresh placeholder is created each time and stored in labelLivraison, so the
                // next switch back on removes exactly this instance.
                labelLivraison = new Label("لا يوجد تفاصيل التوصيل");
                labelLivraison.setPrefWidth(500);
                labelLivraison.setTextAlignment(TextAlignment.CENTER);
                hbox_livraison_fx.getChildren().remove(hbox_ville_fx);
                hbox_livraison_fx.getChildren().remove(hbox_adresse_fx);
                hbox_livraison_fx.getChildren().remove(hbox_date_livraison_fx);
                hbox_livraison_fx.getChildren().add(labelLivraison);
            }
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            if (is_livraison_fx.getValue() == "avec livraison") {
                hbox_livraison_fx.getChildren().remove(labelLivraison);
                hbox_livraison_fx.getChildren().add(hbox_ville_fx);
                hbox_livraison_fx.getChildren().add(hbox_adresse_fx);
                hbox_livraison_fx.getChildren().add(hbox_date_livraison_fx);
                date_livraison_fx.setValue(LocalDate.now());
                combo_ville_fx.setItems(listVillesLivraison.stream()
                        .map(SimpleModel::getDesignation)
                        .collect(Collectors.toCollection(FXCollections::observableArrayList)));
                //--- Set default 
                combo_ville_fx.getSelectionModel().select(0);
                VilleLivraisonModel villeTMP = listVillesLivraison.get(0);
                frais_livraison_label.setText(villeTMP.getTarifLivraison());

            } else {
                frais_livraison_label.setText("0");
                labelLivraison = new Label("Aucun détails de livraison");
                labelLivraison.setPrefWidth(500);
                labelLivraison.setTextAlignment(TextAlignment.CENTER);
                hbox_livraison_fx.getChildren().remove(hbox_ville_fx);
                hbox_livraison_fx.getChildren().remove(hbox_adresse_fx);
                hbox_livraison_fx.getChildren().remove(hbox_date_livraison_fx);
                hbox_livraison_fx.getChildren().add(labelLivraison);
            }
        }

        calculeTarif();
    }

    /**
     * Opens a fixed 900 by 450 window from the given FXML and waits until it closes; the stage is
     * kept in the static myStageGestionComm.
     */
    private void selectBonComm(ActionEvent event) throws IOException {
        Parent newRoot = FXMLLoader.load(getClass().getResource("/dglivraison/achat/ajouterCommandeAchat.fxml"));
        Scene newScene = new Scene(newRoot, 900, 450);
        myStageGestionComm = new Stage();
        myStageGestionComm.setTitle("Choix du bon de commande");
        myStageGestionComm.setScene(newScene);
        myStageGestionComm.showAndWait();
    }

    /**
     * Maps the selected combo index back to listVillesLivraison and shows that city's delivery
     * fee, which calculeTarif parses as a number and adds to the TTC total. With no selection the
     * index is -1 and the lookup throws.
     */
    @FXML
    private void SelectVilleLivraison() {
        VilleLivraisonModel villeTMP = listVillesLivraison.get(combo_ville_fx.getSelectionModel().getSelectedIndex());
        frais_livraison_label.setText(villeTMP.getTarifLivraison());
        calculeTarif();
    }

    /**
     * Called by the payment listener on every change of the payment text. It first rewrites a
     * comma-decimal total into dot form, since the "#.##" format used by calculeTarif follows the
     * default locale and may print "1234,5", which parseDouble rejects; that label becomes
     * "1234.5". A payment above the total is replaced by the total after a warning, otherwise
     * totals are recomputed. An empty payment does nothing.
     */
    @FXML
    private void CalculVersement() {
        String versement = versement_textField.getText();
        double total = 0;
        if (montant_total.getText().contains(",")) {
            String montant[] = montant_total.getText().split(",");
            total = Double.parseDouble(montant[0] + "." + montant[1]);
            montant_total.setText(total + "");
        }
        if (!versement.isEmpty()) {
            if (Double.parseDouble(versement) > Double.parseDouble(montant_total.getText())) {
                Alert alert = new Alert(Alert.AlertType.WARNING);
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    alert.setTitle("Avertissement");
                    alert.setHeaderText("Alerte :   ");
                    alert.setContentText("Versement est superieur a total TTC !");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    alert.setTitle("تحذير");
                    alert.setHeaderText("تحذير :   ");
                    alert.setContentText("الدفع أكبر من الإجمالي!");
                }

                alert.showAndWait();
                // Writing the total into the payment field fires the payment listener again, which
                // re-enters this method with a payment equal to the total, and that nested call
                // reaches calculeTarif.
                versement_textField.setText(montant_total.getText());
                return;
            } else {
                calculeTarif();
            }

        }

    }

    /**
     * Builds the order from the form and posts it. It needs a non-empty clientID and a non-empty
     * basket, and with delivery on it also needs an address; each failure shows an alert and
     * returns with commandeTMP unchanged. The HT total is taken from the montant_ht label, so it
     * reflects the last calculeTarif run. After a successful post the server's reply replaces
     * commandeTMP, commandeEnregistree receives the order id, a confirmation is shown and
     * ViderInfoVente clears the form for the next order.
     */
    private void valider_operation() throws Exception {
        // An empty city model stands in when delivery is off; the constructor call below then
        // receives null for both city and delivery instead.
        VilleLivraisonModel villeTMP = new VilleLivraisonModel();
        if (is_livraison_fx.getValue() == "avec livraison" || is_livraison_fx.getValue() == "مع التوصيل") {
            villeTMP = listVillesLivraison.get(combo_ville_fx.getSelectionModel().getSelectedIndex());
        }
        if (!clientID.isEmpty() && listExemplairesPannier.size() != 0) {
            if ((is_livraison_fx.getValue() == "avec livraison" || is_livraison_fx.getValue() == "مع التوصيل")
                    && adresse_fx.getText().isEmpty()) {

                Alert alert = new Alert(Alert.AlertType.ERROR);
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    alert.setTitle("Avertissement");
                    alert.setHeaderText("Alerte :   ");
                    alert.setContentText("Si la commande avec livraison ,l'adresse est obligatoir !");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    alert.setTitle("تحذير");
                    alert.setHeaderText("تحذير :   ");
                    alert.setContentText("في حالة الطلب مع التسليم، مطلوب العنوان!");
                }
                alert.showAndWait();
                return;
            }
            // The client is sent as a model carrying only its id.
            ModeleClient clientTMP = new ModeleClient();
            clientTMP.setId(clientID);

            LivraisonModel livraisonTMP = new LivraisonModel();
            livraisonTMP.setAdresse(adresse_fx.getText());
            livraisonTMP.setDateLivraison(date_livraison_fx.getValue().toString());

            VersementModel vers = null;
            // A payment is recorded only when the field is neither empty nor exactly "0", so "0.0"
            // still creates one.
            if (!versement_textField.getText().isEmpty() && !versement_textField.getText().equals("0")) {
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    // In French the shown mode is lowercased, giving "espece", "cheque" or
                    // "banque"; the Arabic branch maps each Arabic label onto one of these same
                    // three values, so the server receives the French lowercase form in both
                    // languages.
                    vers = new VersementModel(versement_textField.getText(), modalite_paiement_fx.getValue().toLowerCase());
                    vers.setBanque(banque_textField.getText());
                    vers.setCheque(cheque_textField.getText());
                }

                if (FXMLLoginController.user.getLangage().equals("arb")) {

                    if (modalite_paiement_fx.getValue().equals("نقدا")) {
                        vers = new VersementModel(versement_textField.getText(), "Espece".toLowerCase());
                        vers.setBanque(banque_textField.getText());
                        vers.setCheque(cheque_textField.getText());
                    }
                    if (modalite_paiement_fx.getValue().equals("شيك")) {
                        vers = new VersementModel(versement_textField.getText(), "Cheque".toLowerCase());
                        vers.setBanque(banque_textField.getText());
                        vers.setCheque(cheque_textField.getText());
                    }
                    if (modalite_paiement_fx.getValue().equals("البنك")) {
                        vers = new VersementModel(versement_textField.getText(), "Banque".toLowerCase());
                        vers.setBanque(banque_textField.getText());
                        vers.setCheque(cheque_textField.getText());
                    }
                }
            }

            // The delivery flag, city and delivery model all follow the same option test, so with
            // delivery off the order carries false and two nulls.
            commandeTMP = new CommandeClientModel(montant_ht.getText(), tva_textField.getText(),
                    details_fx.getText(), clientTMP, is_livraison_fx.getValue() == "avec livraison" || is_livraison_fx.getValue() == "مع التوصيل", is_livraison_fx.getValue() != "avec livraison"
                    && is_livraison_fx.getValue() != "مع التوصيل" ? null : villeTMP,
                    is_livraison_fx.getValue() != "avec livraison" && is_livraison_fx.getValue() != "مع التوصيل" ? null : livraisonTMP, listExemplairesPannier);
            commandeTMP.setVersment(vers);
            // The discount is sent only when it is a positive number; otherwise setRemise is not
            // called at all.
            if (!remise_textField.getText().isEmpty() && Double.parseDouble(remise_textField.getText()) > 0) {
                commandeTMP.setRemise(remise_textField.getText());
            }

            commandeTMP.setTimbre(timbre_textField.getText());
            JSONObject Myjson = commandeTMP.toJson(commandeTMP);

            // Updates post to the route for commandeID, new orders to the create route. Either
            // reply's "data" object is parsed back into commandeTMP, which the print entry points
            // then read.
            if (isUpdated) {
                commandeTMP = CommandeClientModel.fromJsonListCommande(NetworkApi.httpPostToGet(Myjson, ExternalRoute.getRouteUpdateCommandesClient(commandeID)).optJSONObject("data"));
            } else {
                commandeTMP = CommandeClientModel.fromJsonListCommande(NetworkApi.httpPostToGet(Myjson, ExternalRoute.getRoutePostCommandesClientAvecBon()).optJSONObject("data"));

            }
            // The hook gets commandeID when updating and the id from the server's reply otherwise,
            // together with the raw discount and payment texts.
            commandeEnregistree(isUpdated ? commandeID : commandeTMP.getId(), remise_textField.getText(), versement_textField.getText());
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("L'ajoute de commande");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("commande de vente ajoutée avec succès");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("إضافة طلب البيع");
                alert.setHeaderText("معلومة :   ");
                alert.setContentText("تمت إضافة الطلب بنجاح");
            }

            alert.showAndWait();

            ViderInfoVente();

        } else {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("Vous devez choisir client !");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تحذير");
                alert.setHeaderText("تحذير :   ");
                alert.setContentText("يجب عليك اختيار العميل!");
            }

            alert.showAndWait();

        }

    }

    /**
     * Recomputes all totals from the basket and the form fields. HT is the sum of row totals, TVA
     * is HT times the TVA rate, the stamp is the stamp rate applied to HT plus TVA and capped at
     * 10000, and TTC adds the delivery fee and stamp and subtracts the discount, a percentage of
     * HT. Example: HT 1000 and TVA 19 give 190 and 1190; stamp 1 percent gives 11.9; fee 300 and
     * discount 10 percent (100) give 1190 + 300 + 11.9 - 100 = 1401.9; with 500 paid the remainder
     * is 901.9.
     */
    public void calculeTarif() {
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        String formattedNumber = "";
        double TotalHT = 0;
        double TotalTTC = 0;
        double Tva = 0;
        double Timbre = 0;
        for (ExemplaireModel exemplaireModel : listExemplairesPannier) {
            TotalHT += exemplaireModel.getTotalHT();

        }

        // Every text read here goes through Double.parseDouble, so a non-numeric discount, TVA,
        // stamp or fee text throws; the listeners in Change keep the discount non-empty and within
        // 100.
        double remise = ((Double.parseDouble(remise_textField.getText()) * TotalHT / 100));

        Tva = TotalHT * Double.parseDouble(tva_textField.getText()) / 100;
        TotalTTC = TotalHT + Tva;

        // The stamp is taken before the delivery fee is added, so the fee is never stamped.
        Timbre = (TotalTTC * Double.parseDouble(timbre_textField.getText()) / 100);
        TotalTTC = TotalTTC + Double.parseDouble(frais_livraison_label.getText());

        if (Timbre > 10000) { // --- timbre plafonne a 10 000
            Timbre = 10000;
        }
        TotalTTC = TotalTTC + Timbre;
        TotalTTC = TotalTTC - remise;
        double vers = 0;
        // A comma decimal in the payment is rewritten with a dot and put back into the field; that
        // write fires the payment listener, which runs CalculVersement and a nested calculeTarif
        // before this call continues.
        if (versement_textField.getText().contains(",")) {
            String montant[] = versement_textField.getText().split(",");
            vers = Double.parseDouble(montant[0] + "." + montant[1]);
            versement_textField.setText(vers + "");
        }

        double reste = TotalTTC - (versement_textField.getText().isEmpty() ? 0 : Double.parseDouble(versement_textField.getText())); //-- Reste

        // Formatted with "#.##", so at most two decimals and the default locale's decimal
        // separator; CalculVersement, paiementTotal and valider_operation read these labels back,
        // which is why comma output is converted elsewhere. The stamp amount itself is not shown
        // in any label.
        taxes_label.setText(decimalFormat.format(Tva));
        reste_label.setText(decimalFormat.format(reste));
        montant_total.setText(decimalFormat.format(TotalTTC));
        montant_ht.setText(decimalFormat.format(TotalHT));

    }

    /**
     * StringUtils.isNumeric from commons-lang accepts digits only, so "19.5" or "-1" does not
     * trigger a recompute, and in this commons-lang line it also returns true for an empty string,
     * which the isEmpty test excludes.
     */
    @FXML
    private void ModifierTVA() {
        String tva = tva_textField.getText();
        if (StringUtils.isNumeric(tva) && !tva.isEmpty()) {
            calculeTarif();
        }
    }

    /**
     * Same digits-only test as ModifierTVA, applied to the stamp rate.
     */
    @FXML
    private void ModifierTimbre() {
        String timbre = timbre_textField.getText();
        if (StringUtils.isNumeric(timbre) && !timbre.isEmpty()) {
            calculeTarif();
        }
    }

    /**
     * Shows the fields each payment mode needs: cash hides both, cheque shows bank and cheque
     * number, bank shows only the bank. Cash sets the stamp rate to 1 percent and the other two to
     * 0, then totals are recomputed with the new rate.
     */
    @FXML
    private void ModalityPaiement() {
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            switch (modalite_paiement_fx.getValue()) {
                case "Espece":
                    cheque_textField.setVisible(false);
                    banque_textField.setVisible(false);
                    VBanque.setVisible(false);
                    VBanque.setManaged(false);
                    Vcheque.setVisible(false);
                    Vcheque.setManaged(false);
                    timbre_textField.setText("1");
                    break;
                case "Cheque":
                    cheque_textField.setVisible(true);
                    banque_textField.setVisible(true);
                    VBanque.setVisible(true);
                    VBanque.setManaged(true);
                    Vcheque.setVisible(true);
                    Vcheque.setManaged(true);
                    timbre_textField.setText("0");
                    break;

                case "Banque":
                    cheque_textField.setVisible(false);
                    banque_textField.setVisible(true);
                    VBanque.setVisible(true);
                    VBanque.setManaged(true);
                    Vcheque.setVisible(false);
                    Vcheque.setManaged(false);
                    timbre_textField.setText("0");
                    break;
            }

        }

        if (FXMLLoginController.user.getLangage().equals("arb")) {
            switch (modalite_paiement_fx.getValue()) {

                case "نقدا":
                    cheque_textField.setVisible(false);
                    banque_textField.setVisible(false);
                    VBanque.setVisible(false);
                    VBanque.setManaged(false);
                    Vcheque.setVisible(false);
                    Vcheque.setManaged(false);
                    timbre_textField.setText("1");
                    break;
                case "شيك":
                    cheque_textField.setVisible(true);
                    banque_textField.setVisible(true);
                    VBanque.setVisible(true);
                    VBanque.setManaged(true);
                    Vcheque.setVisible(true);
                    Vcheque.setManaged(true);
                    timbre_textField.setText("0");
                    break;

                case "البنك":
                    cheque_textField.setVisible(false);
                    banque_textField.setVisible(true);
                    VBanque.setVisible(true);
                    VBanque.setManaged(true);
                    Vcheque.setVisible(false);
                    Vcheque.setManaged(false);
                    timbre_textField.setText("0");
                    break;
            }
        }
        calculeTarif();
    }

    /**
     * Keyboard shortcuts for the form: F2 search, F3 favorites, F4 client, F7 wholesale toggle, F8
     * full payment, and F9, F10 and F11 for saving without printing, with a slip, or with an
     * invoice. The F7 toggle affects only items added afterwards, since a row's price is fixed
     * when it enters the basket.
     */
    @FXML
    private void KeysEvents(KeyEvent event) throws Exception {

        KeyCode keyCode = event.getCode();
        switch (keyCode) {
            case F2:
                SelectExemplaire();
                break;
            case F3:
                this.AjouterParFavoris();
                break;
            case F4:
                selectClient();
                break;
            case F7:
                is_gros_fx.setSelected(!is_gros_fx.isSelected());
                break;

            case F8:
                paiementTotal();
                break;
            case F9:
                valider_operationSimple();
                break;
            case F10:
                valider_operationAveccBon();
                break;
            case F11:
                valider_operationAvecFacture();
                break;
            default:
                break;
        }

    }

    /**
     * Copies the displayed TTC total into the payment field, which fires the payment listener; the
     * recompute that follows then shows a remainder of 0 up to the two-decimal rounding of the
     * display.
     */
    @FXML
    private void paiementTotal() {
        versement_textField.setText(montant_total.getText());
        this.calculeTarif();
    }

    /**
     * Asks for a new quantity for a basket row and accepts it when isHorsStock() is true or the
     * quantity fits the available amount. When editing an existing order the row's current order
     * quantity is added to the stock figure: with 3 in stock and 2 on the order, up to 5 is
     * accepted. Accepted values update the line total and the totals; refused ones leave the row
     * unchanged after an alert.
     */
    private void Modifier(final ExemplaireModel exemplaireTMP) throws IOException {
        TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle("Input Dialog");
        dialog.setHeaderText("S'il vous plait entrer une quantité:");
        dialog.setContentText("Quantité:");

        dialog.showAndWait().ifPresent((String quantite) -> {

            double qteRestant;
            if (isUpdated) {
                qteRestant = Double.parseDouble(exemplaireTMP.getQuantiteActuel()) + Double.parseDouble(exemplaireTMP.getQuantiteAvendre());
            } else {
                qteRestant = Double.parseDouble(exemplaireTMP.getQuantiteActuel());
            }
            if (exemplaireTMP.isHorsStock() || Double.parseDouble(quantite) <= qteRestant) {
                exemplaireTMP.setQuantiteAvendre(quantite);
                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                TableurPannier.refresh();
                calculeTarif();
            } else {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    alert.setTitle("Avertissement");
                    alert.setHeaderText("Alerte :   ");
                    alert.setContentText("La quantité que vous souhaitez vendre pour cet article est supérieure à la quantité en stock!");
                }

                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    alert.setTitle("تحذير");
                    alert.setHeaderText("تحذير :   ");
                    alert.setContentText("الكمية التي تريد بيعها لهذا العنصر أكبر من الكمية الموجودة في المخزون!");
                }

                alert.showAndWait();
                return;
            }
        }
        );
    }

    /**
     * Keeps the window this form was opened in; initForUpdate and initDetails set the same field.
     */
    public void initWindow(WindowsComponent currentWindow) {
        this.currentWindow = currentWindow;
    }

    // la commande enregistrée : la vente par commande (DetailsVenteParCommandeController) la vend
    protected void commandeEnregistree(String commande, String remise, String versement) throws Exception {
    }

    /**
     * Loads an existing order into the editable form after initialize. Header amounts are copied
     * from the model, the amount already paid is shown read-only and the payment controls are
     * hidden, and the rows are fetched again from the order-details route. Delivery data comes
     * from that reply when present. The final calculeTarif recomputes the totals from the loaded
     * rows and overwrites the amounts copied from the model.
     */
    public void initForUpdate(CommandeClientModel data, WindowsComponent windTMP) throws Exception {
        this.isUpdated = true;
        this.currentWindow = windTMP;
        commandeID = data.getId();
        clientID = data.getClient().getId();
        label_client_fx.setText(data.getClient().getNom());

        details_fx.setText(data.getDetails());

        try {
            // A barcode image is built from the order's barcode string; any failure is printed and
            // the card stays hidden.
            if (data.getCodeBarre() != null) {
                Image image = new Image(data.getCodeBarre());
                code_barre_fx.setImage(image);
                card_code_barre.setVisible(true);
                card_code_barre.setManaged(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        montant_ht.setText(data.getTotalHT());
        montant_total.setText(data.getTotalTTC());
        taxes_label.setText(data.getTaxes());
        // A missing TVA falls back to 19 because calculeTarif parses this field.
        tva_textField.setText(data.getTva() != null ? data.getTva() : "19");
        System.out.println("data.getRemise() : " + data.getRemise());
        if (data.getRemise() != null) {
            remise_textField.setText(data.getRemise());
        } else {
            remise_textField.setText("0");
        }
        timbre_textField.setText(data.getTimbre());
        // The paid amount is derived as TTC minus remainder, for example 1500 and 400 give
        // "1100.0". Setting it fires the payment listener, which compares it with the total
        // written just above.
        versement_textField.setText((Double.parseDouble(data.getTotalTTC()) - Double.parseDouble(data.getRestant())) + "");
        // The field is made read-only rather than disabled, and the mode, bank and cheque inputs
        // are hidden, so the existing paid amount is displayed but cannot be typed over.
        versement_textField.setEditable(false);
        reste_label.setText(data.getRestant());

        modalite_paiement_fx.setVisible(false);
        banque_textField.setVisible(false);
        cheque_textField.setVisible(false);

        /* ---- Get Articles */
        listExemplairesPannier.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesClientParId(data.getId()));
        // Each entry carries "exemplaire_details", "depot", "quantite" and "prix"; quantity and
        // price are kept as text and the line total is derived from them.
        JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        JSONObject livraison = null;
        if (objectTMP.getJSONObject("data").has("livraison") && objectTMP.getJSONObject("data").get("livraison").toString() != "null") {
            livraison = objectTMP.getJSONObject("data").optJSONObject("livraison");
            data.setLivraison(LivraisonModel.fromJson(livraison));
        }
        for (int i = 0; i < element.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteAvendre(element.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(element.getJSONObject(i).get("prix").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
            // When the reply includes "quantiteActuelleTotale" it replaces the item's stock
            // figure, which the later quantity checks compare against.
            if (element.getJSONObject(i).getJSONObject("exemplaire_details").has("quantiteActuelleTotale")) {

                exemplaire.setQuantiteActuel(element.getJSONObject(i).getJSONObject("exemplaire_details").get("quantiteActuelleTotale").toString());
            }

            listExemplairesPannier.add(exemplaire);
        }

        TableurPannier.setItems(listExemplairesPannier);
        // The city combo is set by designation text, and the fee label takes that city's tariff.
        // Without an address the address field is hidden and delivery is switched to "sans
        // livraison".
        if (data.getLivraison() != null && data.getLivraison().getAdresse() != null) {
            adresse_fx.setText(data.getLivraison().getAdresse());
            combo_ville_fx.setValue(data.getLivraison().getVille().getDesignation());
            frais_livraison_label.setText(data.getLivraison().getVille().getTarifLivraison());
        } else {
            adresse_fx.setVisible(false);
            is_livraison_fx.setValue("sans livraison");
        }

        if (data.getLivraison() != null && data.getLivraison().getDateLivraison() != null) {
            date_livraison_fx.setValue(LocalDate.parse(data.getLivraison().getDateLivraison()));
        } else {
            date_livraison_fx.setVisible(false);
        }
        calculeTarif();

    }

    /**
     * Shows an existing order read-only: the selection, client, wholesale and city buttons are
     * hidden and rows, amounts and delivery data are loaded as in initForUpdate. Unlike
     * initForUpdate it does not set clientID or the client label and passes a null TVA through
     * unchanged. The city combo and date are made non-editable, and the last step removes the
     * column at index 5; with the five data columns first, that is the action column
     * addButtonToTable appended, so rows cannot be deleted or repriced.
     */
    public void initDetails(CommandeClientModel data, WindowsComponent windTMP) throws Exception {
        this.isUpdated = true;
        this.currentWindow = windTMP;
        commandeID = data.getId();

        btns.setVisible(false);

        HselectProduit.setVisible(false);
        btn_addClient.setVisible(false);

        is_gros_fx.setVisible(false);
        nvClient.setVisible(false);
        nVille.setVisible(false);

        details_fx.setText(data.getDetails());

        try {
            if (data.getCodeBarre() != null) {
                Image image = new Image(data.getCodeBarre());
                code_barre_fx.setImage(image);
                card_code_barre.setVisible(true);
                card_code_barre.setManaged(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        montant_ht.setText(data.getTotalHT());
        montant_total.setText(data.getTotalTTC());
        taxes_label.setText(data.getTaxes());
        tva_textField.setText(data.getTva());
        System.out.println("data.getRemise() : " + data.getRemise());
        if (data.getRemise() != null) {
            remise_textField.setText(data.getRemise());
        } else {
            remise_textField.setText("0");
        }
        timbre_textField.setText(data.getTimbre());
        versement_textField.setText((Double.parseDouble(data.getTotalTTC()) - Double.parseDouble(data.getRestant())) + "");
        versement_textField.setEditable(false);
        reste_label.setText(data.getRestant());

        modalite_paiement_fx.setVisible(false);
        banque_textField.setVisible(false);
        cheque_textField.setVisible(false);

        /* ---- Get Articles */
        listExemplairesPannier.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesClientParId(data.getId()));
        JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        JSONObject livraison = null;
        if (objectTMP.getJSONObject("data").has("livraison") && objectTMP.getJSONObject("data").get("livraison").toString() != "null") {
            livraison = objectTMP.getJSONObject("data").optJSONObject("livraison");
            data.setLivraison(LivraisonModel.fromJson(livraison));
        }
        for (int i = 0; i < element.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteAvendre(element.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(element.getJSONObject(i).get("prix").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
            if (element.getJSONObject(i).getJSONObject("exemplaire_details").has("quantiteActuelleTotale")) {

                exemplaire.setQuantiteActuel(element.getJSONObject(i).getJSONObject("exemplaire_details").get("quantiteActuelleTotale").toString());
            }

            listExemplairesPannier.add(exemplaire);
        }

        TableurPannier.setItems(listExemplairesPannier);
        if (data.getLivraison() != null && data.getLivraison().getAdresse() != null) {
            adresse_fx.setText(data.getLivraison().getAdresse());
            combo_ville_fx.setValue(data.getLivraison().getVille().getDesignation());
            frais_livraison_label.setText(data.getLivraison().getVille().getTarifLivraison());
            combo_ville_fx.setEditable(false);
        } else {
            adresse_fx.setVisible(false);

        }

        if (data.getLivraison() != null && data.getLivraison().getDateLivraison() != null) {
            date_livraison_fx.setValue(LocalDate.parse(data.getLivraison().getDateLivraison()));
            date_livraison_fx.setEditable(false);
        } else {
            date_livraison_fx.setVisible(false);
        }
        calculeTarif();
        TableurPannier.getColumns().remove(5);

    }

    /**
     * Prints an order slip for an order already known to the server. The rows are fetched again
     * from the order-details route rather than taken from the basket, each row's Totalfact is set
     * to its line total, and store details come from another API call. Report parameters mix the
     * store, the logged-in user's registration numbers, the client's data and the order amounts,
     * each amount suffixed with the currency designation. A missing field in the reply, such as
     * "codeBarre", throws out of this method.
     */
    @FXML
    public void imprimerBonLivraison(CommandeClientModel CmdClient) throws SQLException, JRException, IOException, Exception {
        if (CmdClient == null) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");
            alert.showAndWait();
        } else {
            ObservableListExemplairesPannier.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesClientParId(CmdClient.getId()));
            JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
            for (int i = 0; i < element.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteAvendre(element.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(element.getJSONObject(i).get("prix").toString());
                exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaire);
            }

            CmdClient.setListeExemplaires(ObservableListExemplairesPannier);
            // The rows reach the report only through the "CollectionBeanParam" parameter; the main
            // data source is a JREmptyDataSource, which supplies a single empty record.
            JRBeanCollectionDataSource itemLivreurs = new JRBeanCollectionDataSource(CmdClient.getListeExemplaires());
            HashMap<String, Object> para = new HashMap<>();
            para.put("CollectionBeanParam", itemLivreurs);
            para.put("Date", CmdClient.getCreatedAt());
            para.put("NumDocument", CmdClient.getNum() + "");
            para.put("Modele", "Bon de commande");
            Magasin magasin = GetInfoMagasin();
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "Indéfini");
            para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "Indéfini");
            para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "Indéfini");
            para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            // The amount in words is followed directly by the currency's en_lettre text, with no
            // separator added.
            para.put("tht", CmdClient.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
            para.put("attcodebarre", "Réf :" + attcodebarre);
            para.put("RC", FXMLLoginController.user.getRc() != "null" ? FXMLLoginController.user.getRc() : "Indéfini");
            para.put("NIF", FXMLLoginController.user.getNif() != "null" ? FXMLLoginController.user.getNif() : "Indéfini");
            para.put("NIS", FXMLLoginController.user.getNis() != "null" ? FXMLLoginController.user.getNis() : "Indéfini");
            para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");
            para.put("Concerner", CmdClient.getClient().getNom());
            para.put("email_Concerner", CmdClient.getClient().getEmail());
            para.put("RC_Concerner", CmdClient.getClient().getRc().toString() != "null" ? CmdClient.getClient().getRc() : " ");
            para.put("NIF_Concerner", CmdClient.getClient().getNif().toString() != "null" ? CmdClient.getClient().getNif() : " ");
            para.put("NIS_Concerner", CmdClient.getClient().getNis().toString() != "null" ? CmdClient.getClient().getNis() : "Indéfini");
            para.put("Adresse_Concerner", CmdClient.getClient().getAdresse() != null ? CmdClient.getClient().getAdresse() : " ");
            para.put("Tel_Concerner", CmdClient.getClient().getPhone() != null ? CmdClient.getClient().getPhone() : " ");
            para.put("TotalTTC", CmdClient.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT", CmdClient.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TVA", CmdClient.getTva());
            para.put("somme_taxe", CmdClient.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("timber", CmdClient.getTimbre() != null ? CmdClient.getTimbre() : "0");
            para.put("somme_timber", CmdClient.getMontantTimber() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("remise", (CmdClient.getRemise() != null ? CmdClient.getRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("articles_impositionClient", CmdClient.getClient().getArticleImposition() != null ? CmdClient.getClient().getArticleImposition() : "/");
            para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");
            // The template is loaded from a path relative to the working directory and compiled on
            // every print; viewReport with false opens a viewer whose closing does not end the
            // application.
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionBonCommande_1.jrxml");
            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
            @SuppressWarnings("unused")
            JasperViewer jasperViewer = new JasperViewer(jp, false);
            JasperViewer.viewReport(jp, false);
        }
    }

    /**
     * Saves the order and then prints the order slip. For new orders, a cheque payment with a
     * payment other than "0" needs both the bank and the cheque number, and a bank payment needs
     * the bank; either gap stops the save with an alert.
     */
    @FXML
    private void valider_operationAveccBon() throws Exception {

        // The mode is compared both as lowercased French text and as the Arabic label, so the test
        // works in either language.
        if (!isUpdated && !versement_textField.getText().equals("0")
                && (modalite_paiement_fx.getValue().toLowerCase().equals("cheque") || modalite_paiement_fx.getValue().equals("شيك"))
                && (banque_textField.getText().isEmpty() || cheque_textField.getText().isEmpty())) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("Si le modalité de paiement : cheque, le numéro de cheque et la banque est obligatoire");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تحذير");
                alert.setHeaderText("تحذير :   ");
                alert.setContentText("إذا كانت طريقة الدفع: الشيك ورقم الشيك والبنك إلزامي");
            }
            alert.showAndWait();
            return;
        }
        if (!isUpdated && (modalite_paiement_fx.getValue().toLowerCase().equals("banque") || modalite_paiement_fx.getValue().equals("البنك")) && banque_textField.getText().isEmpty()) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("Si le modalité de paiement : banque, le champ la banque est obligatoire");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تحذير");
                alert.setHeaderText("تحذير :   ");
                alert.setContentText("إذا كانت طريقة الدفع: البنك، حقل البنك إلزامي");
            }
            alert.showAndWait();
            return;
        }

        // Clearing commandeTMP first means that when valider_operation stops on a validation alert
        // nothing is printed, instead of reprinting an earlier order.
        commandeTMP = null;
        this.valider_operation();
        if (commandeTMP != null) {
            imprimerBonLivraison(commandeTMP);
        }

    }

    /**
     * Same checks as the slip entry point, then saves without printing anything.
     */
    @FXML
    private void valider_operationSimple() throws Exception {
        if (!isUpdated && !versement_textField.getText().equals("0")
                && (modalite_paiement_fx.getValue().toLowerCase().equals("cheque") || modalite_paiement_fx.getValue().equals("شيك"))
                && (banque_textField.getText().isEmpty() || cheque_textField.getText().isEmpty())) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("Si le modalité de paiement : cheque, le numéro de cheque et la banque est obligatoire");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تحذير");
                alert.setHeaderText("تحذير :   ");
                alert.setContentText("إذا كانت طريقة الدفع: الشيك ورقم الشيك والبنك إلزامي");
            }
            alert.showAndWait();
            return;
        } else if (!isUpdated && (modalite_paiement_fx.getValue().toLowerCase().equals("banque") || modalite_paiement_fx.getValue().equals("البنك")) && banque_textField.getText().isEmpty()) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("Si le modalité de paiement : banque, le champ la banque est obligatoire");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تحذير");
                alert.setHeaderText("تحذير :   ");
                alert.setContentText("إذا كانت طريقة الدفع: البنك، حقل البنك إلزامي");
            }
            alert.showAndWait();
            return;
        }
        this.valider_operation();
    }

    /**
     * Saves and prints the invoice. Unlike the other two entry points, its cheque check applies
     * even when the payment is "0".
     */
    @FXML
    private void valider_operationAvecFacture() throws Exception {

        if (!isUpdated && (modalite_paiement_fx.getValue().toLowerCase().equals("cheque") || modalite_paiement_fx.getValue().equals("شيك")) && (banque_textField.getText().isEmpty() || cheque_textField.getText().isEmpty())) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("Si le modalité de paiement : cheque, le numéro de cheque et la banque est obligatoire");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تحذير");
                alert.setHeaderText("تحذير :   ");
                alert.setContentText("إذا كانت طريقة الدفع: الشيك ورقم الشيك والبنك إلزامي");
            }
            alert.showAndWait();
            return;
        }
        if (!isUpdated && (modalite_paiement_fx.getValue().toLowerCase().equals("banque") || modalite_paiement_fx.getValue().equals("البنك")) && banque_textField.getText().isEmpty()) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("Si le modalité de paiement : banque, le champ la banque est obligatoire");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تحذير");
                alert.setHeaderText("تحذير :   ");
                alert.setContentText("إذا كانت طريقة الدفع: البنك، حقل البنك إلزامي");
            }
            alert.showAndWait();
            return;
        }
        // As in valider_operationAveccBon, the reset keeps a stopped save from printing an older
        // order.
        commandeTMP = null;
        this.valider_operation();
        if (commandeTMP != null) {
            imprimerFactureVente(commandeTMP);
        }

    }

    /**
     * Prints a sales invoice with the same row fetching and parameter building as the slip, plus
     * the remainder, the amount paid and the client's total credit. Missing store fields print as
     * "/" here rather than "Indéfini".
     */
    @FXML
    public void imprimerFactureVente(CommandeClientModel element) throws SQLException, JRException, IOException, Exception {
        if (element == null) {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle("Avertissement");
            alert.setHeaderText("Alerte :   ");
            alert.setContentText("Veuillez Sélectionner vente d'abord!");
            alert.showAndWait();
        } else {
            ObservableListExemplairesPannier.clear();

            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesClientParId(element.getId()));
            JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
            for (int i = 0; i < item.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
                exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaire);
            }
            element.setListeExemplaires(ObservableListExemplairesPannier);

            JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(element.getListeExemplaires());
            HashMap<String, Object> para = new HashMap<>();
            para.put("CollectionBeanParam", itemJRB);
            para.put("Date", element.getCreatedAt());
            para.put("NumDocument", element.getNum() + "");
            para.put("Modele", "Facture de vente");
            Magasin magasin = GetInfoMagasin();
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
            para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
            para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
            para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
            para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
            para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            para.put("attcodebarre", "Réf :" + attcodebarre);
            para.put("Concerner", element.getClient().getNom());
            para.put("email_Concerner", element.getClient().getEmail());
            para.put("RC_Concerner", element.getClient().getRc().toString() != "null" ? element.getClient().getRc() : " ");

            para.put("NIF_Concerner", element.getClient().getNif().toString() != "null" ? element.getClient().getNif() : " ");
            para.put("NIS_Concerner", element.getClient().getNis().toString() != "null" ? element.getClient().getNis() : "Indéfini");
            para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : " ");
            para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : " ");
            para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
            para.put("TotalTTC", element.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT", element.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_taxe", element.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_timber", element.getMontantTimber() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TVA", element.getTva());
            para.put("timber", element.getTimbre() != null ? element.getTimbre() : "0");
            para.put("remise", (element.getRemise() != null ? element.getRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());

            para.put("restant", element.getRestant() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            // The paid amount is TTC minus remainder, for example 1500 and 400 give 1100.0; both
            // strings must parse as numbers, otherwise printing stops with NumberFormatException.
            double versementTotal = Double.parseDouble(element.getTotalTTC()) - Double.parseDouble(element.getRestant());
            para.put("vers_total", versementTotal + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("credit_client", (element.getClient().getCreditTotal() != "null" ? element.getClient().getCreditTotal() : "0.0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
            para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");
            // The invoice template, like the slip's, is compiled from a working-directory path on
            // every call.
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionFactureVente.jrxml");
            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
            @SuppressWarnings("unused")
            JasperViewer jasperViewer = new JasperViewer(jp, false);
            JasperViewer.viewReport(jp, false);
        }

    }

    /**
     * Wires the search field so that Enter looks up the typed barcode in the selected depot and
     * adds the first match to the basket. Pricing, matching on item and depot, quantity growth and
     * the stock check follow selectExemplaireFromStock, with small differences noted below. The
     * field is cleared at the end, but the alert branches return before that and leave the text in
     * place.
     */
    private void FiltrageExemplaireParCodeBarre() {
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    if (Text_Recherche.getText() != null && !Text_Recherche.getText().isEmpty()) {
                        ObservableList<ExemplaireModel> sortedData = FXCollections.observableArrayList();
                        try {
                            // The selected depot is read by index from listDepots, and the same
                            // depot is attached to each result because ExemplaireModel.fromJson is
                            // given no depot here.
                            String depotID = listDepots.get(depotCombobox.getSelectionModel()
                                    .getSelectedIndex()).getId();

                            sortedData.clear();
                            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteExemplaireParCodeBarre(depotID, Text_Recherche.getText()));
                            JSONArray element = objectTMP.getJSONArray("data");

                            for (int i = 0; i < element.length(); i++) {
                                ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i), null);
                                exemplaire.setDepotForAchat(listDepots.get(depotCombobox.getSelectionModel()
                                        .getSelectedIndex()));
                                sortedData.add(exemplaire);
                            }

                        } catch (Exception ex) {
                            // Any failure in the lookup is only printed; sortedData is then empty
                            // or partial, and an empty result adds nothing.
                            System.out.println("err :" + ex);
                        }
                        if (!sortedData.isEmpty()) {

                            // Only the first match is used when the barcode returns several items.
                            ExemplaireModel exemplaireTMP = sortedData.get(0);
                            if (ExemplaireIsExpire(exemplaireTMP)) {
                                Alert alert = new Alert(Alert.AlertType.ERROR);
                                if (FXMLLoginController.user.getLangage().equals("fr")) {
                                    alert.setTitle("Avertissement");
                                    alert.setHeaderText("Alerte :   ");
                                    alert.setContentText("L'article que vous avez sélectionné a expiré!");
                                }

                                if (FXMLLoginController.user.getLangage().equals("arb")) {
                                    alert.setTitle("تحذير");
                                    alert.setHeaderText("تحذير :   ");
                                    alert.setContentText("انتهت صلاحية العنصر الذي حددته!");
                                }

                                alert.showAndWait();
                                return;
                            } else {
                                if (exemplaireTMP.getPromotion() == null) {
                                    exemplaireTMP.setPrixVente(is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail());
                                } else {
                                    if (is_gros_fx.isSelected()) {
                                        exemplaireTMP.setReductionGros(exemplaireTMP.getPromotion().getPourcentage());
                                        exemplaireTMP.setPrixVente(exemplaireTMP.getReductionGros() + "");
                                    } else {
                                        exemplaireTMP.setReductionDetail(exemplaireTMP.getPromotion().getPourcentage());
                                        exemplaireTMP.setPrixVente(exemplaireTMP.getReductionDetail() + "");
                                    }
                                    exemplaireTMP.setIsPromotion("Oui");
                                }
                            }
                            boolean containsItem = false;
                            for (ExemplaireModel exemplaireModel : listExemplairesPannier) {
                                if (exemplaireModel.getId().equals(exemplaireTMP.getId())
                                        && exemplaireModel.getDepotForAchat().getId().equals(exemplaireTMP.getDepotForAchat().getId())) {
                                    containsItem = true;
                                    if (!exemplaireModel.getTypeVente().toLowerCase().equals("piece")) {
                                        TextInputDialog dialog = new TextInputDialog();
                                        dialog.setTitle("Input Dialog");
                                        dialog.setHeaderText("S'il vous plait entrer une quantité en " + exemplaireModel.getUniteVente() + " :");
                                        dialog.setContentText("Quantité:");
                                        dialog.showAndWait().ifPresent((String quantite) -> {
                                            exemplaireModel.setQuantiteAvendre(quantite);
                                        });
                                    } else {
                                        double currentQuantiteEexemplaireModel = Double.parseDouble(exemplaireModel.getQuantiteAvendre()) + 1;
                                        exemplaireModel.setQuantiteAvendre(currentQuantiteEexemplaireModel + "");
                                    }

                                    // From here exemplaireTMP refers to the basket row, so the
                                    // check and line total below apply to the existing row instead
                                    // of the fresh lookup result.
                                    exemplaireTMP = exemplaireModel;
                                }

                            }
                            if (containsItem) {
                                // For an existing row the stock check runs without the
                                // positive-quantity test used for new items.
                                if (!(Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) <= Double.parseDouble(exemplaireTMP.getQuantiteActuel()))) {
                                    Alert alert = new Alert(Alert.AlertType.ERROR);
                                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                                        alert.setTitle("Avertissement");
                                        alert.setHeaderText("Alerte :   ");
                                        alert.setContentText("La quantité que vous souhaitez vendre pour cet article est supérieure à la quantité en stock!");
                                    }

                                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                                        alert.setTitle("تحذير");
                                        alert.setHeaderText("تحذير :   ");
                                        alert.setContentText("الكمية التي تريد بيعها لهذا العنصر أكبر من الكمية الموجودة في المخزون!");
                                    }

                                    alert.showAndWait();
                                    return;
                                }
                                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                                TableurPannier.refresh();

                            } else {

                                if (!exemplaireTMP.getTypeVente().toLowerCase().equals("piece")) {
                                    TextInputDialog dialog = new TextInputDialog();
                                    dialog.setTitle("Input Dialog");
                                    dialog.setHeaderText("S'il vous plait entrer une quantité en " + exemplaireTMP.getUniteVente() + " :");
                                    dialog.setContentText("Quantité:");
                                    // A new non-piece item takes the typed text as its quantity
                                    // without a sign test; the positive test just below then keeps
                                    // zero or negative entries out of the basket.
                                    dialog.showAndWait().ifPresent(exemplaireTMP::setQuantiteAvendre);
                                } else {
                                    double currentQuantite = Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) + 1;
                                    exemplaireTMP.setQuantiteAvendre(currentQuantite + ""); //---- Quantité
                                }
                                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                                if (Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) > 0) {
                                    if (!(Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) <= Double.parseDouble(exemplaireTMP.getQuantiteActuel()))) {
                                        Alert alert = new Alert(Alert.AlertType.ERROR);
                                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                                            alert.setTitle("Avertissement");
                                            alert.setHeaderText("Alerte :   ");
                                            alert.setContentText("La quantité que vous souhaitez vendre pour cet article est supérieure à la quantité en stock!");
                                        }

                                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                                            alert.setTitle("تحذير");
                                            alert.setHeaderText("تحذير :   ");
                                            alert.setContentText("الكمية التي تريد بيعها لهذا العنصر أكبر من الكمية الموجودة في المخزون!");
                                        }

                                        alert.showAndWait();
                                        return;
                                    }
                                    listExemplairesPannier.add(exemplaireTMP);
                                    TableurPannier.setItems(listExemplairesPannier);
                                }

                            }
                            calculeTarif();
                        }
                    }

                    Text_Recherche.clear();
                }
            }
        });
    }

    /**
     * An expiry of "/" means no expiry. Other values are parsed as yyyy-MM-dd, which gives
     * midnight at the start of that day, and compared with the current instant; an item whose
     * expiry date is today is therefore already counted as expired. A date that does not parse is
     * printed and treated as not expired.
     */
    private boolean ExemplaireIsExpire(ExemplaireModel exemplaireTMP) {
        DateFormat Jour = new SimpleDateFormat("yyyy-MM-dd");
        Date date_actuel = new Date();
        Date date_expiration;
        try {
            if (exemplaireTMP.getDateExpiration().equals("/")) {
                return false;
            }
            date_expiration = Jour.parse(exemplaireTMP.getDateExpiration());
            System.out.println("date actuel :" + date_actuel + " date expiration :" + date_expiration);
            if (date_expiration.before(date_actuel)) {
                System.out.println("produit est expire");
                return true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Opens the city form and afterwards reloads the cities; the reload selects the first city
     * again and recomputes the fee, so a city chosen before is replaced.
     */
    @FXML
    private void AjouterNvVille(ActionEvent ev) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/VillesLivraison/DetailsVille.fxml"));
        Parent root = fxmlLoader.load();
        DetailsVilleController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Update Marque", false);

        this.GetListVilleLivraison();

    }

    /**
     * Opens the client form only; the new client is not selected for this order, which still needs
     * selectClient.
     */
    @FXML
    public void addClient() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Clients/DetailsClient.fxml"));
        Parent root = fxmlLoader.load();
        DetailsClientsController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Ajouter client", false);
    }

    /**
     * Opens the item search window for the depot selected in the combo, handing it that depot and
     * this controller.
     */
    @FXML
    private void SelectExemplaire() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/CommandesClients/ExemplaireParDepot.fxml"));
        Parent root = fxmlLoader.load();
        ExemplaireParDepotController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()), this);
        windowsTMP.OpenWithParametrs(root, "Ajouter client", false);
    }

    /**
     * Resets the form after a save: the basket is emptied, TVA, discount, payment and stamp go
     * back to their defaults, the amount labels and fee show "0.0", the client returns to the
     * user's default client and the address and date are reset. The payment mode, delivery option,
     * city choice and details text keep their current values.
     */
    private void ViderInfoVente() {
        listExemplairesPannier.clear();
        TableurPannier.getItems().clear();

        tva_textField.setText("19");
        remise_textField.setText("0");
        versement_textField.setText("0");
        timbre_textField.setText("1");
        cheque_textField.setVisible(false);
        banque_textField.setVisible(false);
        VBanque.setVisible(false);
        VBanque.setManaged(false);
        Vcheque.setVisible(false);
        Vcheque.setManaged(false);

        timbre_textField.setText("1");
        taxes_label.setText("0.0");
        reste_label.setText("0.0");
        montant_total.setText("0.0");
        montant_ht.setText("0.0");
        frais_livraison_label.setText("0.0");
        clientID = FXMLLoginController.user.getClient().getId();
        label_client_fx.setText(FXMLLoginController.user.getClient().getNom());
        adresse_fx.setText("");
        date_livraison_fx.setValue(LocalDate.now());

    }

    /**
     * Attaches the listeners that keep the TVA, discount and payment texts usable by calculeTarif.
     * Each listener reads the field itself rather than newValue, and writing back into the field
     * fires the same listener once more with the corrected text.
     */
    private void Change() {
        tva_textField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(final ObservableValue<? extends String> observable, final String oldValue,
                    final String newValue) {
                // A TVA outside 0 to 99 is replaced by 19, for example 120 becomes "19";
                // non-numeric text throws from parseDouble inside the listener.
                if (!tva_textField.getText().isEmpty()) {
                    if (Double.parseDouble(tva_textField.getText()) < 0 || Double.parseDouble(tva_textField.getText()) > 99) {
                        tva_textField.setText("19");
                    }
                }
            }

        });
        remise_textField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(final ObservableValue<? extends String> observable, final String oldValue,
                    final String newValue) {
                // A discount above 100 percent is capped at "100", so at most the whole HT amount
                // is subtracted; an emptied field becomes "0". The total label is also rewritten
                // in dot-decimal form here, which keeps CalculVersement able to parse it.
                if (!remise_textField.getText().isEmpty()) {
                    double total;
                    if (montant_total.getText().contains(",")) {
                        String montant[] = montant_total.getText().split(",");
                        total = Double.parseDouble(montant[0] + "." + montant[1]);
                        montant_total.setText(total + "");
                    } else {
                        total = Double.parseDouble(montant_total.getText());
                        montant_total.setText(total + "");
                    }
                    if (Double.parseDouble(remise_textField.getText()) > 100) {
                        remise_textField.setText("100");
                    }
                } else {
                    remise_textField.setText("0");
                }
            }

        });

        versement_textField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(final ObservableValue<? extends String> observable, final String oldValue,
                    final String newValue) {
                // Every change of the payment text, including those made by code, runs
                // CalculVersement.
                CalculVersement();
            }
        });
    }


    /**
     * Sets the French texts for labels, prompts, columns and buttons, and left-aligns the search
     * field; initialize calls it before anything else.
     */
    @FXML
    public void VersionFR() {
        Text_Recherche.setPromptText("tapez pour chercher un commande d'achat");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);

        is_gros_fx.setText("(F7) Vente en gros");
        fx_tva.setText("TVA:");
        fx_timbre.setText("Timbre:");
        fx_codebarre.setText("Code barre de la commande");
        fx_pannier.setText("Pannier des produits sélectionnés");
        fx_totalHT.setText("Total HT:");
        fx_taxes.setText("Taxes");
        fx_fraisLivraison.setText("Frais livraison");
        fx_totalTTC.setText("Total TTC");
        fx_reste.setText("Reste");
        btn_add.setText("Sélectionner par recherche (F2)");
        btn_addClient.setText("(F4) sélectionné client");

        remise_textField.setPromptText("Remise");
        versement_textField.setPromptText("Versement");
        is_livraison_fx.setPromptText("Livraison");
        combo_ville_fx.setPromptText("Villes");
        banque_textField.setPromptText("Banque");
        cheque_textField.setPromptText("N° Chèque");
        col_depot_pannier.setText("Depot");
        col_designation_pannier.setText("Désignation ");
        col_qantite_pannier.setText("Quantité");
        col_prix_pannier.setText("Prix (U)");
        col_total_pannier.setText("Total");
        details_fx.setPromptText("Détails de livraison");
        btnValider.setText("(F9) Valider  (sans impression)");
        btnValider1.setText("(F10) Valider  (Imprimer un bon)");
        btnValider11.setText("(F11) Valider  (Facture)");
        adresse_fx.setPromptText("Adresse");
        banque_textField.setPromptText("Banque");
        cheque_textField.setPromptText("N° Chèque");

    }

    /**
     * Sets the Arabic texts and right-aligns the search field; unlike the French version it also
     * labels the favorites button and wraps the TVA label.
     */
    @FXML
    public void VersionArb() {
        btn_add1.setText("إضافة من المفضلات");
        Text_Recherche.setPromptText("اكتب للبحث");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);

        is_gros_fx.setText("(F7) البيع بالجملة");
        fx_tva.setText("ضريبة القيمة المضافة");
        fx_tva.setWrapText(true);
        fx_timbre.setText("الختم:");
        fx_codebarre.setText("الباركود الخاص بالطلب");
        fx_pannier.setText("المنتجات المختارة");
        fx_totalHT.setText("المبلغ الاجمالي الغير شامل لضريبة");
        fx_taxes.setText("مجموع الضريبة");
        fx_fraisLivraison.setText("مستحقات التوصيل");
        fx_totalTTC.setText("المبلغ الاجمالي شامل لضريبة");
        fx_reste.setText("االمبلغ المتبقي ");
        btn_add.setText("اختر المنتوج (F5)");
        btn_addClient.setText("(F4) اختر الزبون");

        remise_textField.setPromptText("الخسم");
        versement_textField.setPromptText("الدفع");
        is_livraison_fx.setPromptText("التوصيل");
        combo_ville_fx.setPromptText("المدن");
        banque_textField.setPromptText("البنك");
        cheque_textField.setPromptText("رقم الشيك");
        col_depot_pannier.setText("المستودع");
        col_designation_pannier.setText("الاسم ");
        col_qantite_pannier.setText("الكمية");
        col_prix_pannier.setText("سعر الوحدة");
        col_total_pannier.setText("المجموع");
        details_fx.setPromptText("تفاصيل التوصيل");
        btnValider.setText("(F9) تأكيد دون طباعة");
        btnValider1.setText("(F10) تأكيد مع طباعة القسيمة");
        btnValider11.setText("(F11) تأكيد مع طباعة الفاتورة");

        adresse_fx.setPromptText("العنوان");

    }

    /**
     * Asks for a new unit price in the user's language and, when the dialog is confirmed, stores
     * the text as the sale price and recomputes the line and overall totals; the text is not
     * checked before being stored.
     */
    private void ModifierPrix(final ExemplaireModel exemplaireTMP) throws IOException {

        TextInputDialog dialog = new TextInputDialog();

        if (FXMLLoginController.user.getLangage().equals("fr")) {
            dialog.setTitle("Modifier le prix");
            dialog.setHeaderText("S'il vous plait entrer le prix " + exemplaireTMP.getUniteVente() + " :");
            dialog.setContentText("Prix:");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            dialog.setTitle("واجهة تغيير السعر");
            dialog.setHeaderText("الرجاء إدخال السعر الجديد");
            dialog.setContentText("السعر:");
        }
        dialog.showAndWait().ifPresent((String quantite) -> {
            exemplaireTMP.setPrixVente(quantite);
            exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
            TableurPannier.refresh();
            calculeTarif();

        }
        );
    }

    /**
     * Opens the price list window for a basket row, passing the row itself; once OpenWithParametrs
     * returns, the line total is recomputed from whatever sale price the row now carries and the
     * totals follow.
     */
    private void ModifierPrixParListe(final ExemplaireModel exemplaireTMP) throws IOException, Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/PrixExemplaire/ListePrixParExemplaire.fxml"));
        Parent root = fxmlLoader.load();
        ListePrixParExemplaireController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, exemplaireTMP);
        windowsTMP.OpenWithParametrs(root, "Liste prix", false);

        exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
        TableurPannier.refresh();
        calculeTarif();

    }

    /**
     * Fetches the store details from the API and parses the "data" object; both print methods call
     * it on every print.
     */
    private Magasin GetInfoMagasin() throws Exception {
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetInfosMagasin());
        JSONObject data = objectTMP.getJSONObject("data");
        return Magasin.fromJson(data);

    }

    /**
     * Fills the five currency labels with the currency's French or Arabic designation according to
     * the user's language.
     */
    private void Devise() {
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            Monay1.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay2.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay3.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay4.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay5.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            Monay1.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay2.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay3.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay4.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay5.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
        }
    }

    /**
     * Opens the favorites window for the selected depot, handing it this controller; the F3
     * shortcut lands here too.
     */
    @FXML
    private void AjouterParFavoris() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Favoris/ListeProduitsFavoris.fxml"));
        Parent root = fxmlLoader.load();
        ListeProduitsFavorisController controller = fxmlLoader.getController();
        controller.initWindowCommande(windowsTMP, listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()), this);
        windowsTMP.OpenWithParametrs(root, "Ajouter exemplaire par favoris", false);
    }

    /**
     * Applies a quantity typed into the table. Because the commit handler replaces the default
     * one, the row still holds its previous quantity while this runs. Non-positive input is
     * ignored. When editing an existing order the row's current order quantity is added to stock:
     * with 4 in stock and 2 on the order, up to 6 is accepted. A refused value puts the old
     * quantity back and refreshes the table before the alert is shown.
     */
    private void ModifierQuantiteParSaisir(ExemplaireModel exemplaireTMP, String quantite, String Oldquantite) throws IOException {
        if (!(Double.parseDouble(quantite) > 0)) {
            return;
        }
        System.out.println(" exemplaireTMP.getQuantiteActuel() " + exemplaireTMP.getQuantiteActuel());
        double qteRestant;
        if (isUpdated) {
            qteRestant = Double.parseDouble(exemplaireTMP.getQuantiteActuel()) + Double.parseDouble(exemplaireTMP.getQuantiteAvendre());
        } else {
            qteRestant = Double.parseDouble(exemplaireTMP.getQuantiteActuel());
        }
        if (exemplaireTMP.isHorsStock() || Double.parseDouble(quantite) <= qteRestant) {
            exemplaireTMP.setQuantiteAvendre(quantite);

            exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());

            TableurPannier.refresh();
        } else {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("La quantité que vous souhaitez vendre pour cet article est supérieure à la quantité en stock!");
            }

            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تحذير");
                alert.setHeaderText("تحذير :   ");
                alert.setContentText("الكمية التي تريد بيعها لهذا العنصر أكبر من الكمية الموجودة في المخزون!");
            }
            exemplaireTMP.setQuantiteAvendre(Oldquantite);
            TableurPannier.refresh();

            alert.showAndWait();
            return;
        }

    }

    /**
     * Stores the typed price, recomputes the line total and then all totals; the commit handler
     * calls calculeTarif again afterwards.
     */
    private void ModifierPrixParSaisir(ExemplaireModel exemplaireTMP, String prix) throws IOException {
        exemplaireTMP.setPrixVente(prix);
        exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
        TableurPannier.refresh();
        calculeTarif();

    }

    /**
     * Appends an action column whose cells hold two buttons, one opening the price list for the
     * row and one deleting it. The column title follows the user's language. Each cell builds its
     * own buttons once and shows them only for non-empty rows, reading the row from getIndex at
     * click time so a reused cell acts on the row it currently shows.
     */
    private void addButtonToTable() {
        TableColumn<ExemplaireModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {

            colBtn = new TableColumn("المزيد");
        }

        Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>> cellFactory = new Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>>() {
            @Override
            public TableCell<ExemplaireModel, Void> call(final TableColumn<ExemplaireModel, Void> param) {
                final TableCell<ExemplaireModel, Void> cell = new TableCell<ExemplaireModel, Void>() {

                    private final JFXButton Btn_Delete = new JFXButton("");
                    private final JFXButton Btn_Versement = new JFXButton("");

                    private final HBox ele = new HBox();

                    {
                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setFill(Color.WHITE);
                        delete.setSize("15");
                        Btn_Delete.setGraphic(delete);

                        FontAwesomeIconView mony = new FontAwesomeIconView();
                        mony.setGlyphName("MONEY");
                        mony.setFill(Color.WHITE);
                        mony.setSize("15");
                        Btn_Versement.setGraphic(mony);

                        Btn_Versement.setStyle("-fx-background-color:#4190df;-fx-background-ridus:12;");
                        Btn_Delete.setStyle("-fx-background-color:red;;-fx-boder-ridus:12;");
                        ele.getChildren().add(Btn_Versement);
                        ele.getChildren().add(Btn_Delete);

                        ele.setSpacing(5);

                        Btn_Delete.setOnAction((event) -> {
                            ExemplaireModel element = getTableView().getItems().get(getIndex());
                            // The deleted object is left with quantity "0", so if the same object
                            // is later passed to selectExemplaireFromStock again, a piece item
                            // counts up from 0 rather than from its old quantity. Every row with
                            // the same item and depot is removed.
                            element.setQuantiteAvendre("0");
                            listExemplairesPannier.removeIf(elemntTMP
                                    -> elemntTMP.getId().equals(element.getId())
                                    && elemntTMP.getDepotForAchat().getId().equals(element.getDepotForAchat().getId())
                            );

                            TableurPannier.refresh();
                            calculeTarif();

                        });
                        // Errors from the price list window are only printed.
                        Btn_Versement.setOnAction((event) -> {
                            ExemplaireModel element = getTableView().getItems().get(getIndex());
                            try {
                                ModifierPrixParListe(element);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        });

                    }

                    @Override
                    public void updateItem(final Void item, final boolean empty) {
                        super.updateItem(item, empty);
                        if (empty) {
                            setGraphic(null);
                        } else {
                            setGraphic(ele);
                        }
                    }
                };
                return cell;
            }
        };

        colBtn.setCellFactory(cellFactory);
        this.TableurPannier.getColumns().add(colBtn);
    }
}
