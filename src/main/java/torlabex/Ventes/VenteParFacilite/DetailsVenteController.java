/*
 * Runs a two-tab wizard that records an installment sale: the first tab builds a basket of
 * articles and shows its totals, and the second generates a payment calendar from the server.
 * Articles enter the shared basket list by barcode scan, by the depot search window, by favorites
 * or as out-of-stock entries. After every change calculeTarif recomputes HT, tax, stamp, TTC and
 * remaining amount into labels that later steps parse back as numbers. Each validation path needs
 * a generated schedule in programmeTMP. It then posts the sale JSON to a create or update route,
 * the update route being chosen after initForUpdate. Two of the paths also fill and show a
 * JasperReports document.
 */
package torlabex.Ventes.VenteParFacilite;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Achats.DetailsAchatController;
import torlabex.Clients.DetailsClientsController;
import torlabex.Favoris.ListeProduitsFavorisController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.Magasin;
import torlabex.Models.MarqueModel;
import torlabex.Models.ModeleClient;
import torlabex.Models.ProgrammePaiementModel;
import torlabex.Models.VenteModel;
import torlabex.Models.VersementModel;
import torlabex.Models.paiementParFaciliteModele;
import torlabex.PrixExemplaire.ListePrixParExemplaireController;
import torlabex.Routage.ExternalRoute;
import torlabex.Ventes.formulaires.FormulaireProduitHorsStockController;
import torlabex.Ventes.formulaires.ListClientController;
import torlabex.components.CustomAlerts;
import torlabex.components.WindowsComponent;

import io.github.palexdev.materialfx.controls.MFXToggleButton;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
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
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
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

public class DetailsVenteController implements Initializable {

    /**
     * Basket table. Once an article has been added it shows ObservableListExemplairesPannier, and
     * its quantity and price cells are editable in place. addButtonToTable appends one more column
     * of action buttons.
     */
    @FXML
    private TableView<ExemplaireModel> TableurPannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_depot_pannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_designation_pannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_marque_pannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_qantite_pannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_prix_pannier;
    /**
     * Shows each line's installment percentage followed by a percent sign, as set up in
     * setCellTable1.
     */
    @FXML
    private TableColumn<ExemplaireModel, String> col_augmentation_pannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_total_pannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_promotion;
    /**
     * Lists the installments of the generated schedule; its items are programmeTMP's date list.
     */
    @FXML
    private TableView<paiementParFaciliteModele> TablePaiement;
    @FXML
    private TableColumn<paiementParFaciliteModele, String> col_date_paiement;
    @FXML
    private TableColumn<paiementParFaciliteModele, String> col_montant;
    @FXML
    private TableColumn<paiementParFaciliteModele, String> col_etat;
    /**
     * Holds only the depot designations, in the same order as listDepots. The code finds a
     * DepotModel by looking up the selected index in listDepots, so the two must stay aligned.
     */
    @FXML
    private JFXComboBox<String> depotCombobox;
    /**
     * TTC total. parseAmount reads this text back in several places, so it must stay in the
     * dot-decimal, ungrouped format that calculeTarif writes.
     */
    @FXML
    private Label montant_total;
    @FXML
    private Label taxes_label;
    /**
     * Remaining amount after the down payment. calculeTarif writes it, and initForUpdate
     * overwrites it with the server's value.
     */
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
    /**
     * Amount paid now. Every text change runs CalculVersement through the listener registered in
     * Change.
     */
    @FXML
    private JFXTextField versement_textField;
    /**
     * Read as a percentage of HT by calculeTarif. The listener in Change compares it with the TTC
     * amount.
     */
    @FXML
    private JFXTextField remise_textField;
    /**
     * The three modality labels are French or Arabic depending on the user's language. The
     * validation methods therefore compare the value against both spellings.
     */
    @FXML
    private JFXComboBox<String> modalite_paiement_fx;
    /**
     * Wholesale toggle; F7 flips it. It decides whether an added article takes its gros or detail
     * price.
     */
    @FXML
    private MFXToggleButton is_gros_fx;
    @FXML
    private MFXToggleButton is_code_barre_fx;
    @FXML
    private Label montant_rest;
    /**
     * HT after discount on the first tab. nextPage copies it into montant_ht2 on the second tab.
     */
    @FXML
    private Label montant_ht;
    @FXML
    private Label montant_ht2;
    @FXML
    private Label taxes_label2;
    @FXML
    private Label montant_total2;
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
    private JFXDatePicker date_debut_fx;
    @FXML
    private JFXDatePicker date_fin_fx;
    @FXML
    private JFXTextField nombre_paiement_fx;
    @FXML
    private JFXButton btn_paiementTotal;
    /**
     * Id of the sale being edited. Only initForUpdate sets it, and it is used to build the update
     * routes.
     */
    String venteID = "";
    /**
     * An empty value means no client is chosen, and ajouter_vente refuses to save in that case.
     * Each successful save resets it to empty.
     */
    String clientID = "";
    ModeleClient clientTMP = null;
    /**
     * Set only by initForUpdate. It switches saves to the update route and adds each line's
     * current quantity to the stock available for quantity edits.
     */
    private boolean isUpdated = false;
    /**
     * Window that hosts this form. It is closed after each successful save.
     */
    private WindowsComponent currentWindow;
    /**
     * Null until generateProgramePaiement succeeds. All three validation methods stop with a
     * message while it is null.
     */
    ProgrammePaiementModel programmeTMP;
    /**
     * Depots returned by the server. It is indexed by the depot combo's selection.
     */
    ObservableList<DepotModel> listDepots;
    ObservableList<ExemplaireModel> ObservableListExemplaireStock;
    ObservableList<ExemplaireModel> ObservableListExemplairesPannier;
    FilteredList<ExemplaireModel> filterdata;
    /**
     * Static, so the counter keeps growing across every instance of this controller during a run.
     * Out-of-stock lines get ids 1, 2, 3 and so on, and these do not repeat between windows.
     */
    static int id_horsStock = 0;
    @FXML
    private JFXButton btn_add1;
    @FXML
    private Label fx_page1;
    @FXML
    private Label fx_page2;
    @FXML
    private Label fx_tva;
    @FXML
    private Label fx_timbre;
    @FXML
    private JFXButton btn_addClient;
    @FXML
    private Label fx_client;
    @FXML
    private Label fx_totalHT;
    @FXML
    private Label fx_totalHT1;
    @FXML
    private Label fx_taxes1;
    @FXML
    private Label fx_taxes;
    @FXML
    private Label fx_totalTTC;
    @FXML
    private Label fx_totalTTC1;
    @FXML
    private Label fx_reste;
    @FXML
    private Label fx_pannier;
    @FXML
    private JFXButton btn_add;
    @FXML
    private JFXButton btn_calender;
    @FXML
    private Label fx_calender;
    /**
     * Static holder of the sale that ajouter_vente last built or received from the create route.
     */
    private static VenteModel venteTMP = null;
    /**
     * Currency labels. Devise fills them with the user's currency name in the current language.
     */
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
    @FXML
    private Label Monay6;
    @FXML
    private Label Monay7;
    @FXML
    private JFXButton nextButton;
    @FXML
    private JFXButton prevBtn;
    /**
     * Step indicator for the first tab. nextPage and previousPage recolor it together with
     * calendrier_wizzard_fx.
     */
    @FXML
    private VBox info_vente_wizzard_fx;
    @FXML
    private VBox calendrier_wizzard_fx;
    @FXML
    private Label isEmptyClient;
    /**
     * Wizard tabs: index 0 holds the basket and sale fields, index 1 the payment calendar.
     */
    @FXML
    private TabPane tab_pane_fx;

    /**
     * The order matters here. Labels are set first, then the logged-in user's client becomes the
     * default customer, and then Change registers listeners. The lists are created before any
     * default text is set, because the versement listener calls calculeTarif, which iterates the
     * basket.
     */
    public void initialize(URL url, ResourceBundle rb) {
        // Only "fr" and "arb" are handled. Any other language keeps the FXML texts and leaves the
        // modality combo empty.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }

        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        Devise();
         // Defaulting to the user's own client lets a sale be saved without opening the client
         // picker.
         clientID = FXMLLoginController.user.getClient().getId();
            label_client_fx.setText(FXMLLoginController.user.getClient().getNom());
            clientTMP = FXMLLoginController.user.getClient();
          Change();
        try {
            listDepots = FXCollections.observableArrayList();
            ObservableListExemplaireStock = FXCollections.observableArrayList();
            ObservableListExemplairesPannier = FXCollections.observableArrayList();

            // Defaults are a 19% TVA, a 0% discount and a 0 down payment. Each setText fires the
            // listeners just registered. With an empty basket and an unset TTC label they only
            // recompute zeros.
            tva_textField.setText(19 + "");
            remise_textField.setText(0 + "");
            versement_textField.setText(0 + "");
            montant_ht2.setText(0 + "");
            montant_ht.setText(0 + "");
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                // Cash is the default modality and its stamp rate is 1. The cheque and bank fields
                // stay hidden until ModalityPaiement shows them.
                modalite_paiement_fx.getItems().addAll("Espece", "Cheque", "Banque");
                modalite_paiement_fx.setValue("Espece");
                timbre_textField.setText(1 + "");
                cheque_textField.setVisible(false);
                banque_textField.setVisible(false);

            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                modalite_paiement_fx.getItems().addAll("نقدا", "شيك", "البنك");
                modalite_paiement_fx.setValue("نقدا");
                timbre_textField.setText(1 + "");
                cheque_textField.setVisible(false);
                banque_textField.setVisible(false);

            }
            // Table setup comes before GetListeDepots, which makes an HTTP call. If anything here
            // throws, the exception is logged under the purchase controller's class name and
            // initialize goes on to wire the barcode field and the edit handlers.
            setCellTable1();
            initTablePaiement();
            addButtonToTable();
            GetListeDepots();

        } catch (Exception ex) {
            Logger.getLogger(DetailsAchatController.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Registers the Enter-key barcode lookup on the search field.
        FiltrageExemplaireParCodeBarre();

        // A quantity edit passes both the new and the old text, so ModifierQuantiteParSaisir can
        // put the old quantity back when stock is short. The refresh then redraws cells from the
        // model, so a rejected value disappears from the table.
        TableurPannier.setEditable(true);
        col_qantite_pannier.setEditable(true);
        col_qantite_pannier.setCellFactory(TextFieldTableCell.forTableColumn());
        col_qantite_pannier.setOnEditCommit(event -> {
            ExemplaireModel produit = event.getRowValue();
            try {
                ModifierQuantiteParSaisir(produit, event.getNewValue(), event.getOldValue());
                calculeTarif();
                TableurPannier.refresh();
            } catch (IOException ex) {
                Logger.getLogger(torlabex.Ventes.VentesAuComptoir.DetailsVenteController.class.getName()).log(Level.SEVERE, null, ex);

            }
        });
        // A price edit stores the typed text as the sale price and recomputes the line total with
        // its installment percentage. The totals are then recomputed twice, once inside
        // ModifierPrixParSaisir and once here.
        col_prix_pannier.setEditable(true);
        col_prix_pannier.setCellFactory(TextFieldTableCell.forTableColumn());
        col_prix_pannier.setOnEditCommit(event -> {
            ExemplaireModel produit = event.getRowValue();
            try {
                ModifierPrixParSaisir(produit, event.getNewValue());
                calculeTarif();
                TableurPannier.refresh();
            } catch (IOException e) {

            }
        });
    }

    /**
     * Maps basket columns to ExemplaireModel. Brand and depot show "/" when absent, as on
     * out-of-stock lines, which have neither. The PropertyValueFactory names must match the
     * model's getters, for example quantiteAvendre for getQuantiteAvendre. The promotion column is
     * filled but kept hidden.
     */
    private void setCellTable1() {
        col_marque_pannier.setCellValueFactory(cellData -> {
            MarqueModel marqueModel = cellData.getValue().getMarque();
            String designation = marqueModel != null ? marqueModel.getDesignation() : "/";
            return new SimpleStringProperty(designation);
        });

        col_depot_pannier.setCellValueFactory(cellData -> {
            DepotModel depotModel = cellData.getValue().getDepotForAchat();
            String designation = depotModel != null ? depotModel.getDesignation() : "/";
            return new SimpleStringProperty(designation);
        });
        // Example: a pourcentageParFacilite of 5 is shown as "5%".
        col_augmentation_pannier.setCellValueFactory(cellData -> {
            String augmentation = cellData.getValue().getPourcentageParFacilite() + "%";
            return new SimpleStringProperty(augmentation);
        });
        col_designation_pannier.setCellValueFactory(new PropertyValueFactory("designation"));
        col_qantite_pannier.setCellValueFactory(new PropertyValueFactory("quantiteAvendre"));
        col_prix_pannier.setCellValueFactory(new PropertyValueFactory("prixVente"));
        col_total_pannier.setCellValueFactory(new PropertyValueFactory("TotalHT"));
        col_promotion.setCellValueFactory(new PropertyValueFactory("isPromotion"));
        col_promotion.setVisible(false);

    }

    /**
     * Binds the schedule columns to the datePaiement, montant and etat properties of
     * paiementParFaciliteModele.
     */
    private void initTablePaiement() {
        col_date_paiement.setCellValueFactory(new PropertyValueFactory("datePaiement"));
        col_montant.setCellValueFactory(new PropertyValueFactory("montant"));
        col_etat.setCellValueFactory(new PropertyValueFactory("etat"));
    }

    /**
     * Reloads the depot list from the server's "data" array. When a role "0" user gets no depots
     * back, the user's default depot is added so the combo has an entry. The first entry is then
     * selected, so barcode and search lookups have a depot from the start.
     */
    private void GetListeDepots() throws Exception {
        // creation table depot

        listDepots.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllDepot());
        JSONArray element = objectTMP.getJSONArray("data");

        for (int i = 0; i < element.length(); i++) {
            listDepots.add(DepotModel.fromJson(element.getJSONObject(i)));
        }

        if (FXMLLoginController.user.getRole().equals("0") && listDepots.isEmpty()) {
            listDepots.add(FXMLLoginController.user.getDefaultDepot());
        }
        depotCombobox.setItems(listDepots.stream().map(DepotModel::getDesignation).collect(Collectors.toCollection(FXCollections::observableArrayList)));
        depotCombobox.getSelectionModel().select(0);

    }

    /**
     * Opens the client list in its own window. The controller's selection is read after
     * OpenWithParametrs returns, and a null selection keeps the current client.
     */
    @FXML
    private void selectClient() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/formulaires/ListClient.fxml"));

        Parent root = fxmlLoader.load();

        ListClientController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Update Achat", false);

        if (controller.selectClient() != null) {
            clientTMP = controller.selectClient();
            clientID = clientTMP.getId();
            label_client_fx.setText(clientTMP.getNom());

        }

    }

    /**
     * Public entry that receives articles from outside this class, such as the depot and favorites
     * windows, which get this controller. An expired article is refused. The price is then set
     * according to promotion and wholesale mode, and the article is merged into an existing line
     * or added as a new one after a stock check. The totals are recomputed unless a check returned
     * early.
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
        }
        // Without a promotion the sale price comes straight from the article's stored prices,
        // chosen by the wholesale toggle.
        if (exemplaireTMP.getPromotion() == null) {
            exemplaireTMP.setPrixVente(is_gros_fx.isSelected() ? exemplaireTMP.getPrixDetail() : exemplaireTMP.getPrixGros());
        } else {
            // With a promotion, the price before the promotion is kept through setIsPromotion for
            // the hidden promotion column. The promotion's pourcentage is fed into the reduction
            // setter, and the sale price is read back from the reduction getter. In retail mode
            // both the detail and the gros prices are replaced by the reduced values.
            exemplaireTMP.setIsPromotion(is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail());
            if (is_gros_fx.isSelected()) {
                exemplaireTMP.setReductionGros(exemplaireTMP.getPromotion().getPourcentage());
                exemplaireTMP.setPrixVente(exemplaireTMP.getReductionGros() + "");
            } else {

                exemplaireTMP.setReductionDetail(exemplaireTMP.getPromotion().getPourcentage());
                exemplaireTMP.setPrixVente(exemplaireTMP.getReductionDetail() + "");
                exemplaireTMP.setPrixDetail(exemplaireTMP.getReductionDetail() + "");
                exemplaireTMP.setReductionGros(exemplaireTMP.getPromotion().getPourcentage());
                exemplaireTMP.setPrixGros(exemplaireTMP.getReductionGros() + "");

            }
        }
        // A line matches when both the article id and the depot id are equal, so the same article
        // from two depots makes two lines. A piece-sold article gains 1. Any other article asks
        // for a quantity in its sale unit, and cancelling the dialog keeps the old quantity.
        // exemplaireTMP is then rebound to the basket's own instance, so the checks below change
        // that line.
        boolean containsItem = false;
        for (ExemplaireModel exemplaireModel : ObservableListExemplairesPannier) {
            if (exemplaireModel.getId().equals(exemplaireTMP.getId()) && exemplaireModel.getDepotForAchat().getId().equals(exemplaireTMP.getDepotForAchat().getId())) {
                containsItem = true;
                if (!exemplaireModel.getTypeVente().toLowerCase().equals("piece")) {
                    TextInputDialog dialog = new TextInputDialog();
                    dialog.setTitle("Input Dialog");
                    dialog.setHeaderText("S'il vous plait entrer une quantité en " + exemplaireModel.getUniteVente() + " :");
                    dialog.setContentText("Quantité:");
                    dialog.showAndWait().ifPresent(quantite -> {
                        exemplaireModel.setQuantiteAvendre(quantite);
                    });
                } else {
                    double currentQuantiteEexemplaireModel = Double.parseDouble(exemplaireModel.getQuantiteAvendre()) + 1;
                    exemplaireModel.setQuantiteAvendre(currentQuantiteEexemplaireModel + "");

                }
                exemplaireTMP = exemplaireModel;
            }
        }
        // Stock check for a line already in the basket. Example for a piece article with stock 3
        // and line quantity 3: a new scan makes it 4.0, which exceeds 3, so 1 is taken off, the
        // line is back at 3.0, and an alert is shown.
        if (containsItem) {
            if (Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) > 0) {

                if (!(Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) <= Double.parseDouble(exemplaireTMP.getQuantiteActuel()))) {
                    double currentQuantiteEexemplaireModel = Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) - 1;
                    exemplaireTMP.setQuantiteAvendre(currentQuantiteEexemplaireModel + "");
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
                } else {
                    // mise a jour prix
                    exemplaireTMP.setPrixVente(is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail());
                    exemplaireTMP.setTotalHTWithParFacilite(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente(), exemplaireTMP.getPourcentageParFacilite());
                    TableurPannier.refresh();
                }

            }
        } else {

            // New line. The quantity is typed in the sale unit, or for pieces the model's starting
            // quantity plus 1, so "0" becomes "1.0". Quantities are kept as strings made from
            // doubles.
            if (!exemplaireTMP.getTypeVente().toLowerCase().equals("piece")) {
                TextInputDialog dialog = new TextInputDialog();
                dialog.setTitle("Input Dialog");
                dialog.setHeaderText("S'il vous plait entrer une quantité en " + exemplaireTMP.getUniteVente() + " :");
                dialog.setContentText("Quantité:");
                dialog.showAndWait().ifPresent(exemplaireTMP::setQuantiteAvendre);
            } else {
                double currentQuantite = Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) + 1;
                exemplaireTMP.setQuantiteAvendre(currentQuantite + "");

            }
            exemplaireTMP.setPrixVente(is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail());
            exemplaireTMP.setTotalHTWithParFacilite(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente(), exemplaireTMP.getPourcentageParFacilite());

            // The line is added only when its quantity is positive and within QuantiteActuel. A
            // quantity of 0, for example after a cancelled unit dialog, adds nothing and shows no
            // alert.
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
                } else {
                    ObservableListExemplairesPannier.add(exemplaireTMP);
                    TableurPannier.setItems(ObservableListExemplairesPannier);

                }

            }

        }

        // Only reached when no check returned early, so a refused article leaves the totals
        // unchanged.
        calculeTarif();

    }

    /**
     * Opens the out-of-stock form in its own window. A line is created only when quantity, price
     * and designation all come back non-null.
     */
    @FXML
    private void addExemplaireHorsStock() throws IOException {

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/formulaires/FormulaireProduitHorsStock.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();

        FormulaireProduitHorsStockController destinationController = fxmlLoader.getController();
        destinationController.initStage(windowsTMP);

        windowsTMP.OpenWithParametrs(root, "Infos Article", false);

        if (destinationController.getQuantite() != null && destinationController.getPrix() != null && destinationController.getDesignation() != null) {
            ExemplaireModel exemplaireTMP = new ExemplaireModel();
            // The id comes from the static counter, so out-of-stock lines never share an id within
            // a run. Delete removes these lines by id alone.
            id_horsStock++;

            exemplaireTMP.setId(id_horsStock + "");
            exemplaireTMP.setDesignation(destinationController.getDesignation());
            exemplaireTMP.setQuantiteAvendre(destinationController.getQuantite());
            // The same price is stored as the sale, gros and detail price, so the wholesale toggle
            // cannot change it. The horsStock flag makes quantity edits skip the stock check.
            exemplaireTMP.setPrixVente(destinationController.getPrix());
            exemplaireTMP.setPrixGros(destinationController.getPrix());
            exemplaireTMP.setPrixDetail(destinationController.getPrix());
            exemplaireTMP.setHorsStock(true);
            exemplaireTMP.setTotalHTWithParFacilite(destinationController.getQuantite(), destinationController.getPrix(), exemplaireTMP.getPourcentageParFacilite());
            ObservableListExemplairesPannier.add(exemplaireTMP);
            TableurPannier.setItems(ObservableListExemplairesPannier);
            calculeTarif();
        }

    }

    //supprimer section
    private void SupprimerSection(ActionEvent event) {
        ExemplaireModel CurrentObjetStock = TableurPannier.getSelectionModel().getSelectedItem();
        int index = TableurPannier.getSelectionModel().getSelectedIndex();

        ObservableListExemplairesPannier.remove(index);
    }

    @FXML
    private void generateProgramePaiement() throws Exception {

        if (nombre_paiement_fx.getText().isEmpty()) {
            nombre_paiement_fx.setText("0");
        }
        double totalTTC = parseAmount(montant_total.getText());
        int nombrePaiement = Integer.parseInt(nombre_paiement_fx.getText());
        double paiementUnitaire = totalTTC / nombrePaiement;
        if (nombrePaiement < 1) {
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                CustomAlerts.EmptyField("Le nombre de fois de paiement doit etre supérieur à 0");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                CustomAlerts.EmptyField("يجب أن يكون عدد مرات الدفع أكبر من 0");
            }
            return;
        }
        // Both dates must be set, and the start may equal the end but not come after it.
        if (date_debut_fx.getValue() == null || date_fin_fx.getValue() == null) {
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                CustomAlerts.EmptyField("vuillez sélectionné une date de début et une date de fin de paiement");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                CustomAlerts.EmptyField("يرجى تحديد تاريخ بدء الدفع وتاريخ الانتهاء");
            }
            return;
        }
        if (date_debut_fx.getValue().isAfter(date_fin_fx.getValue())) {
            CustomAlerts.EmptyField("La date de de début de paiement doit etre inférieure à la date de fin de paiement");
            return;
        }
        // The table is cleared before the request, so if the request throws, the table stays empty
        // and any earlier programmeTMP is kept.
        TablePaiement.getItems().clear();
        // LocalDate.toString gives ISO yyyy-MM-dd strings, which are sent with the count for the
        // server to compute the installment dates.
        ProgrammePaiementModel bornesProgrammeTMP = new ProgrammePaiementModel(date_debut_fx.getValue().toString(), date_fin_fx.getValue().toString(), nombre_paiement_fx.getText());
        JSONObject Myjson = ProgrammePaiementModel.toJson(bornesProgrammeTMP);

        JSONObject objectTMP = NetworkApi.httpPostToGet(Myjson, ExternalRoute.getRouteGenereProgrammeVentesParFacilite());

        // Every returned date gets the same unit amount and the state "en attente de paiement".
        programmeTMP = ProgrammePaiementModel.fromJson(objectTMP, paiementUnitaire + "", "en attente de paiement");

        TablePaiement.setItems(programmeTMP.getListDate());

    }

    @FXML
    private void ajouter_vente() throws Exception {
        // F9 saves the sale without printing. The steps are: client and basket check, then cheque
        // or bank field checks, then the payment record, then the schedule check, then the credit
        // check, then the post.
        if (clientID.isEmpty() || ObservableListExemplairesPannier.size() == 0) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                    alert.setHeaderText("Alerte :   ");
                    alert.setContentText("Vous devez choisir le client ou renseigner la liste des articles en stock !");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تحذير");
                    alert.setHeaderText("تحذير :   ");
                    alert.setContentText("يجب عليك اختيار العميل والمنتجات المراد بيعها!");
            }
            
            alert.showAndWait();
            return;
        }
        // A cheque needs both the bank and the cheque number. The French label is lowercased
        // before comparing, and the Arabic label is compared as it is.
        if ((modalite_paiement_fx.getValue().toLowerCase().equals("cheque") || modalite_paiement_fx.getValue().equals("شيك")) && (banque_textField.getText().isEmpty() || cheque_textField.getText().isEmpty())) {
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
        if ((modalite_paiement_fx.getValue().toLowerCase().equals("banque") || modalite_paiement_fx.getValue().equals("البنك")) && banque_textField.getText().isEmpty()) {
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
        // The payment record always carries a lowercase French modality ("espece", "cheque" or
        // "banque"). Arabic labels are mapped onto those words, so the server gets the same values
        // in both languages.
        VersementModel versementTMP = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            versementTMP = new VersementModel(versement_textField.getText(), modalite_paiement_fx.getValue().toLowerCase());
            versementTMP.setBanque(banque_textField.getText());
            versementTMP.setCheque(cheque_textField.getText());
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
           if (modalite_paiement_fx.getValue().equals("نقدا")) {
               versementTMP = new VersementModel(versement_textField.getText(), "Espece".toLowerCase());
            versementTMP.setBanque(banque_textField.getText());
            versementTMP.setCheque(cheque_textField.getText());

            }
            if (modalite_paiement_fx.getValue().equals("شيك")) {
               versementTMP = new VersementModel(versement_textField.getText(), "Cheque".toLowerCase());
            versementTMP.setBanque(banque_textField.getText());
            versementTMP.setCheque(cheque_textField.getText());

            }
            if (modalite_paiement_fx.getValue().equals("البنك")) {
                versementTMP = new VersementModel(versement_textField.getText(), "Banque".toLowerCase());
                versementTMP.setBanque(banque_textField.getText());
                versementTMP.setCheque(cheque_textField.getText());
            }
            
            }
           
        
        // The schedule check comes after the payment record is built but before any network call,
        // so nothing is sent without a calendar.
        if (programmeTMP == null) {
            CustomAlerts.EmptyField(FXMLLoginController.user.getLangage().equals("arb") ? "يرجى إنشاء برنامج الدفع" : "Veuillez générer un programme de paiement");
            return;
        }
        // Only the installment dates are sent; the per-installment amount shown in the table is
        // not included.
        ObservableList<String> listDatesPaiements = FXCollections.observableArrayList();
        for (paiementParFaciliteModele element : programmeTMP.getListDate()) {
            System.out.println("---------------------DatePaiement---------------------------");
            System.out.println(element.getDatePaiement());
            listDatesPaiements.add(element.getDatePaiement());
        }
        // A true result only shows an alert. Nothing is saved and the window stays open, so the
        // user can raise the down payment or change the client.
        if (VefSeuilCreditClient(clientTMP)) {

            Alert alert = new Alert(Alert.AlertType.ERROR);
             if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                    alert.setHeaderText("Alerte :   ");
                    alert.setContentText("Le total de cette vente est supérieur à la limite de crédit de ce client ");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تحذير");
                    alert.setHeaderText("تحذير :   ");
                    alert.setContentText("إجمالي هذا البيع أكبر من الحد الائتماني لهذا الزبون ");
            }
            alert.showAndWait();
        } else {
            double total = 0;

            // The HT label is normally written with a dot by calculeTarif. A comma form is split
            // and joined with a dot, so "1234,5" becomes 1234.5.
            if (montant_ht.getText().contains(",")) {
                String[] montant = montant_ht.getText().split(",");
                total = Double.parseDouble(montant[0] + "." + montant[1]);

            } else {
                total = Double.parseDouble(montant_ht.getText());
            }
            // The amount sent as the sale total is the HT label plus the remise field's value.
            double TotalSansRemise = total + Double.parseDouble(remise_textField.getText());
            venteTMP = new VenteModel(TotalSansRemise + "", tva_textField.getText(), timbre_textField.getText(), clientTMP, remise_textField.getText(), versementTMP, ObservableListExemplairesPannier);
            JSONObject Myjson = venteTMP.toJsonParFacilite(venteTMP, listDatesPaiements);
            System.out.println("---------------------Myjson---------------------------");

            System.out.println(Myjson);
            // The update route's response is not read. The create route's "data" object becomes
            // venteTMP.
            if (isUpdated) {
                NetworkApi.httpPost(Myjson, ExternalRoute.getRouteUpdateVentesParFacilite(venteID));
            } else {

                venteTMP = VenteModel.fromJson(NetworkApi.httpPostToGet(Myjson, ExternalRoute.getRoutePostVentesParFaciliteAvecBon()).optJSONObject("data"));

            }

            // The client id is cleared and the window closed only after the post has returned
            // without throwing.
            clientID = "";
            currentWindow.Close();

        }

    }

    /**
     * Colors tva and versement red while empty and black otherwise. Each call registers another
     * pair of listeners, and all of them react in the same way.
     */
    private void VerfChamps() {
        tva_textField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (tva_textField.getText().isEmpty()) {
                    tva_textField.setStyle("-fx-text-fill:red");
                } else {
                    tva_textField.setStyle("-fx-text-fill:#000000;");
                }
            }
        });

        versement_textField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (versement_textField.getText().isEmpty()) {
                    versement_textField.setStyle("-fx-text-fill:red");
                } else {
                    versement_textField.setStyle("-fx-text-fill:#000000;");
                }
            }
        });

    }

    //handling events
    @FXML
    private void nextPage() {
        // Moves from the first tab to the second. The basket must not be empty, and the TVA and
        // down payment fields must be filled. Any other tab index falls to the default branch and
        // does nothing.
        int nextIndex = tab_pane_fx.getSelectionModel().getSelectedIndex() + 1;

        switch (nextIndex) {
            case 1:
               
                if (ObservableListExemplairesPannier.isEmpty()) {
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle("Avertissement");
                    alert.setHeaderText("Alerte :   ");
                    alert.setContentText("Veuillez sélectionner au moins un article!");
                    alert.showAndWait();
                   break;
                }
                // With both fields empty, both turn red and an alert is shown. With only one
                // empty, that one gets a red border and no alert. Every failure returns through
                // break without switching tab.
                if (tva_textField.getText().isEmpty() && versement_textField.getText().isEmpty()) {
                    tva_textField.setStyle("-fx-text-fill:red");
                    versement_textField.setStyle("-fx-text-fill:red");
                    isEmptyClient.setStyle("-fx-text-fill:red");
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle("Avertissement");
                    alert.setHeaderText("Alerte :   ");
                    alert.setContentText("Veuillez remplir toutes les informations de la vente !");

                    alert.showAndWait();
                    VerfChamps();

                    
                    break;
                }
                if (tva_textField.getText().isEmpty()) {
                    tva_textField.setStyle("-fx-border-color:red");
                    VerfChamps();
                    break;

                }
                if (versement_textField.getText().isEmpty()) {
                    versement_textField.setStyle("-fx-border-color:red");
                    VerfChamps();
                   break;

                }
                prevBtn.setStyle("-fx-text-fill:#ffffff;-fx-background-color :#9ACD32;-fx-background-radius :20;");
                nextButton.setStyle("-fx-text-fill:#ffffff;-fx-background-color :   #708090;-fx-background-radius :20;");
                info_vente_wizzard_fx.setStyle("-fx-background-color :  #9ACD32; -fx-background-radius : 100px");
                calendrier_wizzard_fx.setStyle("-fx-background-color :blue; -fx-background-radius : 100px");

                tab_pane_fx.getSelectionModel().selectNext();
                // Disabling every tab and then enabling only the target keeps the user from
                // clicking tab headers, so moving between tabs goes through these checks.
                tab_pane_fx.getTabs().stream().forEach(t -> t.setDisable(true));
                tab_pane_fx.getTabs().get(nextIndex).setDisable(false);
                // The second tab gets a snapshot of the totals. Later edits on the first tab show
                // there only after passing through nextPage again.
                montant_ht2.setText(montant_ht.getText());
                taxes_label2.setText(taxes_label.getText());
                montant_total2.setText(montant_total.getText());
                break;

            default:
                break;
        }
    }

    @FXML
    private void previousPage() {
        // From the first tab the index would be negative, so nothing happens. Going back enables
        // the previous tab before selecting it.
        int previousIndex = tab_pane_fx.getSelectionModel().getSelectedIndex() - 1;
        if (previousIndex < 0) {
            return;
        }

        switch (previousIndex) {

            case 0:
                prevBtn.setStyle("-fx-text-fill:#ffffff;-fx-background-color :   #708090;-fx-background-radius :20;");
                nextButton.setStyle("-fx-text-fill:#ffffff;-fx-background-color :   #9ACD32;-fx-background-radius :20;");
                info_vente_wizzard_fx.setStyle("-fx-background-color :  blue; -fx-background-radius : 100px");
                calendrier_wizzard_fx.setStyle("-fx-background-color :  #708090 ; -fx-background-radius : 100px");

                tab_pane_fx.getTabs().stream().forEach(t -> t.setDisable(true));
                tab_pane_fx.getTabs().get(previousIndex).setDisable(false);
                tab_pane_fx.getSelectionModel().selectPrevious();
                break;
            case 1:
                nextButton.setStyle("-fx-text-fill:#ffffff;-fx-background-color :   #9ACD32;;-fx-background-radius :20;");
                prevBtn.setStyle("-fx-text-fill:#ffffff;-fx-background-color :   #9ACD32;;-fx-background-radius :20;");
                info_vente_wizzard_fx.setStyle("-fx-background-color :  #708090; -fx-background-radius : 100px");
                calendrier_wizzard_fx.setStyle("-fx-background-color :   blue; -fx-background-radius : 100px");

                tab_pane_fx.getTabs().stream().forEach(t -> t.setDisable(true));
                tab_pane_fx.getTabs().get(previousIndex).setDisable(false);
                tab_pane_fx.getSelectionModel().selectPrevious();
                break;
            default:
                break;
        }
    }

    /**
     * Lenient number reader for labels and fields. Null, blank or unparsable text gives 0.0, and a
     * comma is read as the decimal point, so " 12,5 " gives 12.5. "1.234,5" becomes "1.234.5",
     * fails to parse and gives 0.0.
     */
    private double parseAmount(String value) {
        if (value != null && !value.trim().isEmpty()) {
            try {
                return Double.parseDouble(value.trim().replace(",", "."));
            } catch (NumberFormatException e) {
                // Gérer l'erreur ici si nécessaire
            }
        }
        return 0.0;
    }

    /**
     * Recomputes every total from the basket and the current fields. Example: lines summing to
     * 1000 with a 10% discount give HT 900. TVA 19% adds 171 for 1071. A 1% stamp adds 10.71 for a
     * TTC of 1081.71. A down payment of 500 leaves 581.71.
     */
    public void calculeTarif() {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setDecimalSeparator('.');

        // Pattern "#.##" with US symbols gives at most two decimals, a dot and no grouping.
        // 1081.706 prints as "1081.71" and 1000.0 as "1000", a form that parseAmount and
        // Double.parseDouble can read back.
        DecimalFormat decimalFormat = new DecimalFormat("#.##", symbols);
        String formattedNumber = "";

        double TotalHT = 0;
        double TotalTTC = 0;
        double Tva = 0;
        double Timbre = 0;

        // Each line's own total already includes its installment percentage, so the sum is the HT
        // before the discount.
        for (ExemplaireModel exemplaireModel : ObservableListExemplairesPannier) {
            TotalHT += exemplaireModel.getTotalHT();
        }

        // The discount field is read as a percentage of HT, not as an amount.
        double remise = (parseAmount(remise_textField.getText()) * TotalHT) / 100;
        TotalHT = TotalHT - remise;
        Tva = (TotalHT * parseAmount(tva_textField.getText())) / 100;

        TotalTTC = TotalHT + Tva;
        // The stamp is a rate applied to HT plus TVA, and is 0 for cheque and bank payments.
        Timbre = (TotalTTC * parseAmount(timbre_textField.getText())) / 100;
        // The stamp is capped at 10000. At a 1% rate the cap is reached once TTC before the stamp
        // passes 1,000,000.
        if (Timbre > 10000) {
            Timbre = 10000;	
        }
        TotalTTC = TotalTTC + Timbre;
        // The remainder is TTC minus the down payment and can be negative. An empty down payment
        // counts as 0.
        double reste = TotalTTC - parseAmount(versement_textField.getText());

        taxes_label.setText(decimalFormat.format(Tva));
        reste_label.setText(decimalFormat.format(reste));
        montant_total.setText(decimalFormat.format(TotalTTC));

        // The HT label shows the amount after the discount, and the save methods send this value
        // on.
        montant_ht.setText(decimalFormat.format(TotalHT));
        

    }

    @FXML
    private void ModifierTVA() {
        // commons-lang 2 StringUtils.isNumeric accepts digits only and returns true for an empty
        // string, hence the added isEmpty check. A value such as "19.5" or "-1" is ignored here.
        String tva = tva_textField.getText();
        if (StringUtils.isNumeric(tva) && !tva.isEmpty()) {
            calculeTarif();
        }
    }

    @FXML
    private void ModifierTimbre() {
        String timbre = timbre_textField.getText();
        if (StringUtils.isNumeric(timbre) && !timbre.isEmpty()) {
            calculeTarif();
        }
    }

    @FXML
    private void ModalityPaiement() {
        // Cash sets the stamp rate to 1, while cheque and bank set it to 0. The stamp field is
        // disabled in every case, so only the modality controls it. The bank field appears for
        // cheque and bank, the cheque number only for cheque.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            switch (modalite_paiement_fx.getValue()) {

            case "Espece":
                cheque_textField.setVisible(false);
                banque_textField.setVisible(false);
                timbre_textField.setText(1 + "");
                timbre_textField.setDisable(true);
                break;
            case "Cheque":
                cheque_textField.setVisible(true);
                banque_textField.setVisible(true);
                timbre_textField.setText(0 + "");
                timbre_textField.setDisable(true);
                break;
            case "Banque":
                cheque_textField.setVisible(false);
                banque_textField.setVisible(true);
                timbre_textField.setText(0 + "");
                timbre_textField.setDisable(true);
                break;
            default:
                break;
        }
        }
         if (FXMLLoginController.user.getLangage().equals("arb")) {
            switch (modalite_paiement_fx.getValue()) {

            case "نقدا":
                cheque_textField.setVisible(false);
                banque_textField.setVisible(false);
                timbre_textField.setText(1 + "");
                timbre_textField.setDisable(true);
                break;
            case "شيك":
                cheque_textField.setVisible(true);
                banque_textField.setVisible(true);
                timbre_textField.setText(0 + "");
                timbre_textField.setDisable(true);
                break;
            case "البنك":
                cheque_textField.setVisible(false);
                banque_textField.setVisible(true);
                timbre_textField.setText(0 + "");
                timbre_textField.setDisable(true);
                break;
            default:
                break;
        }
        }
        

        // Recomputes the totals because the stamp rate may have changed.
        calculeTarif();

    }

    @FXML
    private void KeysEvents(KeyEvent event) throws Exception {
        // Keyboard shortcuts: F1 and F2 move between tabs, F3 builds the calendar, F4 picks a
        // client, F5 searches stock and F6 adds an out-of-stock article. F7 flips wholesale mode,
        // F8 pays in full, and F9, F10 and F11 save without printing, with a bon and with an
        // invoice. F12 adds from favorites.
        KeyCode keyCode = event.getCode();
        switch (keyCode) {
            case F10:
                ajouter_venteAvecBon();
                break;
            case F11:
                ajouter_venteAvecFacture();
                break;
            case F12:
                AjouterParFavoris();
                break;
            case F1:
                previousPage();
                break;
            case F2:
                nextPage();
                break;
            case F3:
                generateProgramePaiement();
                break;
            case F4:
                selectClient();
                break;
            case F5:
                SelectExemplaire();
                break;
            case F6:
                addExemplaireHorsStock();
                break;
            case F7:
                // Flipping the toggle affects only articles added afterwards. Lines already in the
                // basket keep their prices.
                is_gros_fx.setSelected(!is_gros_fx.isSelected());
                break;
            case F8:
                paiementTotal();

                break;
            case F9:
                ajouter_vente();
                break;
            default:
                break;

        }

    }

    @FXML
    private void paiementTotal() {
        // Setting the text fires the versement listener and so CalculVersement. The explicit
        // recompute that follows brings the remainder to 0, for example with TTC 1081.71.
        versement_textField.setText(montant_total.getText());
        calculeTarif();

    }

    @FXML
    private void CalculRemise() {
        // Same rule as ModifierTVA: only an all-digit, non-empty discount triggers a recompute.
        String remise = remise_textField.getText();
        if (StringUtils.isNumeric(remise) && !remise.isEmpty()) {
            calculeTarif();
        }

    }

    /**
     * Runs on every keystroke through the listener in Change. A down payment above TTC shows a
     * warning and is replaced by the TTC text. That reset fires the listener again, the amounts
     * are now equal, and the totals are recomputed. An empty field recomputes nothing and keeps
     * the last remainder.
     */
    @FXML
    private void CalculVersement() {
        String versement = versement_textField.getText();
        double total = parseAmount(montant_total.getText());
        if (!versement.isEmpty()) {

            if (parseAmount(versement) > total) {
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
                versement_textField.setText(montant_total.getText());
                return;
            }

            calculeTarif();

        }
    }

    /**
     * Asks for a new quantity and ignores values of 0 or less.
     */
    private void Modifier(ExemplaireModel exemplaireTMP) throws IOException {

        TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle("Input Dialog");
        dialog.setHeaderText("S'il vous plait entrer une quantité:");
        dialog.setContentText("Quantité:");

        dialog.showAndWait().ifPresent(quantite -> {
            if (Double.parseDouble(quantite) > 0) {

                double qteRestant;
                // While editing a saved sale, the line's current quantity counts as available on
                // top of QuantiteActuel. With 5 in stock and 3 on the line, up to 8 is accepted.
                if (isUpdated) {
                    qteRestant = Double.parseDouble(exemplaireTMP.getQuantiteActuel()) + Double.parseDouble(exemplaireTMP.getQuantiteAvendre());
                } else {
                    qteRestant = Double.parseDouble(exemplaireTMP.getQuantiteActuel());
                }
                System.out.println("is update : " + isUpdated + "qte restant : " + qteRestant);

                if (!(Double.parseDouble(quantite) <= qteRestant)) {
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
                } else {
                    exemplaireTMP.setQuantiteAvendre(quantite);
                    exemplaireTMP.setTotalHTWithParFacilite(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente(), exemplaireTMP.getPourcentageParFacilite());
                    TableurPannier.refresh();
                    calculeTarif();
                }

            }
        });

    }

    /**
     * Must be called before any save, since every save ends by closing this window.
     */
    public void initWindow(WindowsComponent currentWindow) {
        this.currentWindow = currentWindow;
    }

    /**
     * Switches the form into edit mode for an existing sale. It must run after initialize, because
     * it fills lists created there. The labels start from the server's stored totals, and the
     * lines are rebuilt from the details route.
     */
    public void initForUpdate(VenteModel data, WindowsComponent windTMP) throws Exception {

        isUpdated = true;
        currentWindow = windTMP;
        venteID = data.getId();
        clientTMP = data.getClient();
        label_client_fx.setText(data.getClient().getNom());
        clientID = data.getClient().getId();

        montant_ht.setText(data.getTotalHT());
        montant_total.setText(data.getTotalTTC());
        // The remise and tva setters fire the listeners registered in Change, which may recompute
        // totals before the basket is reloaded.
        remise_textField.setText(data.getRemise());
        taxes_label.setText(data.getTaxes());
        tva_textField.setText(data.getTva());
        //récupérer la liste des exemplaires de la vente

        ObservableListExemplairesPannier.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesParFacilite(data.getId()));
        JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");

        for (int i = 0; i < element.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(
                    element.getJSONObject(i).getJSONObject("exemplaire_details"),
                    DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot"))
            );
            // Quantity and price come from the sale line, not from the catalogue. The line total
            // is then recomputed with the article's installment percentage.
            exemplaire.setQuantiteAvendre(element.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(element.getJSONObject(i).get("prix").toString());
            // quantiteActuelleTotale replaces the stock figure only when the server sends it.
            // Otherwise the value parsed by ExemplaireModel.fromJson stays.
            if (element.getJSONObject(i).getJSONObject("exemplaire_details").has("quantiteActuelleTotale")) {
                exemplaire.setQuantiteActuel(element.getJSONObject(i).getJSONObject("exemplaire_details").get("quantiteActuelleTotale").toString());
            }
            exemplaire.setTotalHTWithParFacilite(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente(), exemplaire.getPourcentageParFacilite());

            ObservableListExemplairesPannier.add(exemplaire);

        }
        TableurPannier.setItems(ObservableListExemplairesPannier);
        // verfier les modalities de versement 
        modalite_paiement_fx.setVisible(false);
        cheque_textField.setVisible(false);
        banque_textField.setVisible(false);
        // Showing the amount already paid fires the versement listener, which reruns calculeTarif
        // over the reloaded basket. reste_label is overwritten with the server's remainder only
        // after that, so the two lines must stay in this order.
        versement_textField.setText(data.getVersementsTotal() + "");
        versement_textField.setEditable(false);
        reste_label.setText(data.getRestantTotal());
        timbre_textField.setDisable(true);
        btn_paiementTotal.setVisible(false);

    }

    /*****************************************
     * IMPRESSION **************************
     *****************************************
     */
    @FXML
    private void ajouter_venteAvecFacture() throws Exception {
        // F11 saves and then prints an invoice. It runs the same cheque and bank checks,
        // payment-record mapping and schedule check as ajouter_vente, and it sends the HT label as
        // the total. Both routes read the returned "data" because the printout needs the saved
        // sale's id.
        if ((modalite_paiement_fx.getValue().toLowerCase().equals("cheque") || modalite_paiement_fx.getValue().equals("شيك")) && (banque_textField.getText().isEmpty() || cheque_textField.getText().isEmpty())) {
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
        if ((modalite_paiement_fx.getValue().toLowerCase().equals("banque") || modalite_paiement_fx.getValue().equals("البنك")) && banque_textField.getText().isEmpty()) {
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
        VersementModel versementTMP = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            versementTMP = new VersementModel(versement_textField.getText(), modalite_paiement_fx.getValue().toLowerCase());
            versementTMP.setBanque(banque_textField.getText());
            versementTMP.setCheque(cheque_textField.getText());
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
           if (modalite_paiement_fx.getValue().equals("نقدا")) {
               versementTMP = new VersementModel(versement_textField.getText(), "Espece".toLowerCase());
            versementTMP.setBanque(banque_textField.getText());
            versementTMP.setCheque(cheque_textField.getText());

            }
            if (modalite_paiement_fx.getValue().equals("شيك")) {
               versementTMP = new VersementModel(versement_textField.getText(), "Cheque".toLowerCase());
            versementTMP.setBanque(banque_textField.getText());
            versementTMP.setCheque(cheque_textField.getText());

            }
            if (modalite_paiement_fx.getValue().equals("البنك")) {
                versementTMP = new VersementModel(versement_textField.getText(), "Banque".toLowerCase());
                versementTMP.setBanque(banque_textField.getText());
                versementTMP.setCheque(cheque_textField.getText());
            }
            
            }

        if (programmeTMP == null) {
            CustomAlerts.EmptyField(FXMLLoginController.user.getLangage().equals("arb") ? "يرجى إنشاء برنامج الدفع" : "Veuillez générer un programme de paiement");
            return;
        }
        ObservableList<String> listDatesPaiements = FXCollections.observableArrayList();
        for (paiementParFaciliteModele element : programmeTMP.getListDate()) {
            System.out.println("---------------------DatePaiement---------------------------");
            System.out.println(element.getDatePaiement());
            listDatesPaiements.add(element.getDatePaiement());
        }
        // The credit limit is checked only when the client has one. Example: HT 1000 plus existing
        // credit 2000 gives 3000, which is above a limit of 2500, so an alert is shown and nothing
        // is saved.
        if (clientTMP.getSeuilCredit() != null) {
            if (Double.parseDouble(montant_ht.getText()) + Double.parseDouble(clientTMP.getCreditTotal()) > Double.parseDouble(clientTMP.getSeuilCredit())) {

                Alert alert = new Alert(Alert.AlertType.ERROR);

                if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                    alert.setHeaderText("Alerte :   ");
                    alert.setContentText("Le total de cette vente est supérieur à la limite de crédit de ce client ");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تحذير");
                    alert.setHeaderText("تحذير :   ");
                    alert.setContentText("إجمالي هذا البيع أكبر من الحد الائتماني لهذا الزبون ");
                }
                alert.showAndWait();
            } else {
                VenteModel venteTMP = new VenteModel(montant_ht.getText(), tva_textField.getText(), timbre_textField.getText(), clientTMP, remise_textField.getText(), versementTMP, ObservableListExemplairesPannier);
                JSONObject Myjson = venteTMP.toJsonParFacilite(venteTMP, listDatesPaiements);
                System.out.println("---------------------Myjson---------------------------");
                System.out.println(Myjson);
                if (isUpdated) {
                    venteTMP = VenteModel.fromJson(NetworkApi.httpPostToGet(Myjson, ExternalRoute.getRouteUpdateVentesParFacilite(venteID)).optJSONObject("data"));
                } else {

                    venteTMP = VenteModel.fromJson(NetworkApi.httpPostToGet(Myjson, ExternalRoute.getRoutePostVentesParFaciliteAvecBon()).optJSONObject("data"));

                }
                // The form closes before the report is built. The report uses the sale returned by
                // the server, not the form's fields.
                clientID = "";
                currentWindow.Close();
                imprimerFactureVente(venteTMP);
            }
        } else {

            VenteModel venteTMP = new VenteModel(montant_ht.getText(), tva_textField.getText(), timbre_textField.getText(), clientTMP, remise_textField.getText(), versementTMP, ObservableListExemplairesPannier);
            JSONObject Myjson = venteTMP.toJsonParFacilite(venteTMP, listDatesPaiements);
            System.out.println("---------------------Myjson---------------------------");
            System.out.println(Myjson);
            if (isUpdated) {
                venteTMP = VenteModel.fromJson(NetworkApi.httpPostToGet(Myjson, ExternalRoute.getRouteUpdateVentesParFacilite(venteID)).optJSONObject("data"));
            } else {

                venteTMP = VenteModel.fromJson(NetworkApi.httpPostToGet(Myjson, ExternalRoute.getRoutePostVentesParFaciliteAvecBon()).optJSONObject("data"));

            }
            clientID = "";
            currentWindow.Close();
            imprimerFactureVente(venteTMP);
        }

    }

    @FXML
    private void ajouter_venteAvecBon() throws Exception {
        // F10 saves and prints a bon. The checks, payment record, credit test and routes are the
        // same as for the invoice path; only the printing call at the end differs.
        if ((modalite_paiement_fx.getValue().toLowerCase().equals("cheque") || modalite_paiement_fx.getValue().equals("شيك")) && (banque_textField.getText().isEmpty() || cheque_textField.getText().isEmpty())) {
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
        if ((modalite_paiement_fx.getValue().toLowerCase().equals("banque") || modalite_paiement_fx.getValue().equals("البنك")) && banque_textField.getText().isEmpty()) {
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
        VersementModel versementTMP = null;
         if (FXMLLoginController.user.getLangage().equals("fr")) {
            versementTMP = new VersementModel(versement_textField.getText(), modalite_paiement_fx.getValue().toLowerCase());
            versementTMP.setBanque(banque_textField.getText());
            versementTMP.setCheque(cheque_textField.getText());
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
           if (modalite_paiement_fx.getValue().equals("نقدا")) {
               versementTMP = new VersementModel(versement_textField.getText(), "Espece".toLowerCase());
            versementTMP.setBanque(banque_textField.getText());
            versementTMP.setCheque(cheque_textField.getText());

            }
            if (modalite_paiement_fx.getValue().equals("شيك")) {
               versementTMP = new VersementModel(versement_textField.getText(), "Cheque".toLowerCase());
            versementTMP.setBanque(banque_textField.getText());
            versementTMP.setCheque(cheque_textField.getText());

            }
            if (modalite_paiement_fx.getValue().equals("البنك")) {
                versementTMP = new VersementModel(versement_textField.getText(), "Banque".toLowerCase());
                versementTMP.setBanque(banque_textField.getText());
                versementTMP.setCheque(cheque_textField.getText());
            }
            
            }

        if (programmeTMP == null) {
            CustomAlerts.EmptyField(FXMLLoginController.user.getLangage().equals("arb") ? "يرجى إنشاء برنامج الدفع" : "Veuillez générer un programme de paiement");
            return;
        }
        ObservableList<String> listDatesPaiements = FXCollections.observableArrayList();
        for (paiementParFaciliteModele element : programmeTMP.getListDate()) {
            System.out.println("---------------------DatePaiement---------------------------");
            System.out.println(element.getDatePaiement());
            listDatesPaiements.add(element.getDatePaiement());
        }

        // Same credit rule as the invoice path: the HT label plus the client's credit must not
        // exceed a limit that is set.
        if (clientTMP.getSeuilCredit() != null) {
            if (Double.parseDouble(montant_ht.getText()) + Double.parseDouble(clientTMP.getCreditTotal()) > Double.parseDouble(clientTMP.getSeuilCredit())) {

                Alert alert = new Alert(Alert.AlertType.ERROR);
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                    alert.setHeaderText("Alerte :   ");
                    alert.setContentText("Le total de cette vente est supérieur à la limite de crédit de ce client ");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تحذير");
                    alert.setHeaderText("تحذير :   ");
                    alert.setContentText("إجمالي هذا البيع أكبر من الحد الائتماني لهذا الزبون ");
                }
                alert.showAndWait();
            } else {
                VenteModel venteTMP = new VenteModel(montant_ht.getText(), tva_textField.getText(), timbre_textField.getText(), clientTMP, remise_textField.getText(), versementTMP, ObservableListExemplairesPannier);
                JSONObject Myjson = venteTMP.toJsonParFacilite(venteTMP, listDatesPaiements);
                System.out.println("---------------------Myjson---------------------------");
                System.out.println(Myjson);
                if (isUpdated) {
                    venteTMP = VenteModel.fromJson(NetworkApi.httpPostToGet(Myjson, ExternalRoute.getRouteUpdateVentesParFacilite(venteID)).optJSONObject("data"));
                } else {
                    System.out.println("Myjson facilite : " + Myjson + "");
                    System.out.println("route post par facilite " + ExternalRoute.getRoutePostVentesParFaciliteAvecBon());

                    venteTMP = VenteModel.fromJson(NetworkApi.httpPostToGet(Myjson, ExternalRoute.getRoutePostVentesParFaciliteAvecBon()).optJSONObject("data"));

                }
                clientID = "";
                currentWindow.Close();
                imprimerBonAchat(venteTMP);
            }
        } else {

            VenteModel venteTMP = new VenteModel(montant_ht.getText(), tva_textField.getText(), timbre_textField.getText(), clientTMP, remise_textField.getText(), versementTMP, ObservableListExemplairesPannier);
            JSONObject Myjson = venteTMP.toJsonParFacilite(venteTMP, listDatesPaiements);
            System.out.println("---------------------Myjson---------------------------");
            System.out.println(Myjson);
            if (isUpdated) {
                venteTMP = VenteModel.fromJson(NetworkApi.httpPostToGet(Myjson, ExternalRoute.getRouteUpdateVentesParFacilite(venteID)).optJSONObject("data"));
            } else {
                venteTMP = VenteModel.fromJson(NetworkApi.httpPostToGet(Myjson, ExternalRoute.getRoutePostVentesParFaciliteAvecBon()).optJSONObject("data"));
            }
            clientID = "";
            currentWindow.Close();
            imprimerBonAchat(venteTMP);
        }

    }

    /**
     * Re-fetches the saved lines and fills ImpressionFactureVente.jrxml, or warns when no sale is
     * given. The template is loaded by a path relative to the working directory and compiled on
     * every call. The line items reach the report through the CollectionBeanParam parameter, while
     * the main data source is JREmptyDataSource.
     */
    @FXML
    public void imprimerFactureVente(VenteModel element) throws SQLException, JRException, IOException, Exception {

        if (element == null) {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle("Avertissement");
            alert.setHeaderText("Alerte :   ");
            alert.setContentText("Veuillez Sélectionner vente d'abord!");
            alert.showAndWait();
        } else {

            // The shared basket list is cleared and refilled with the server's lines. The table
            // shows this same list, and the window is already closed at this point.
            ObservableListExemplairesPannier.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesParFacilite(element.getId()));
            JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            // getString throws if the sale details lack codeBarre or codeBarreAttribut, and then
            // no report is shown.
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");

            for (int i = 0; i < item.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(
                        item.getJSONObject(i).getJSONObject("exemplaire_details"),
                        DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot"))
                );
                exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());

                exemplaire.setTotalHTWithParFacilite(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente(), exemplaire.getPourcentageParFacilite());

               // totalfact carries each line total as text for the report's detail band.
               exemplaire.setTotalfact(exemplaire.getTotalHT()+"");

                ObservableListExemplairesPannier.add(exemplaire);

            }
            element.setListProduits(ObservableListExemplairesPannier);

            JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(element.getListProduits());

            // The parameter keys must match the names declared in the template, since the report
            // reads its values by these keys.
            HashMap<String, Object> para = new HashMap<>();
            para.put("CollectionBeanParam", itemJRB);
            para.put("Date", element.getCreatedAt());
            para.put("NumDocument", element.getNumeroOrder() + "");

            // The total in words is followed by the currency's word form from the user's settings.
            para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
            para.put("modalite", element.getVersement() != null ? element.getVersement().getModalite() : "indéfini");
            para.put("Modele", "Facture de vente");

///----------------------------Les parte Magasin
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

///------------------------Les parte Client
            para.put("Concerner", element.getClient().getNom());
            para.put("email_Concerner", element.getClient().getEmail().toString() != "null" ? element.getClient().getEmail() : "/");
            para.put("RC_Concerner", element.getClient().getRc().toString() != "null" ? element.getClient().getRc() : " ");
            para.put("NIF_Concerner", element.getClient().getNif().toString() != "null" ? element.getClient().getNif() : " ");
            para.put("NIS_Concerner", element.getClient().getNis().toString() != "null" ? element.getClient().getNis() : "Indéfini");
            para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : " ");
            para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : " ");

            para.put("Concerner", element.getClient().getNom());
            para.put("TotalTTC", element.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT", element.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_taxe", element.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_timber", element.getMontantTimber() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TVA", element.getTva());
            para.put("timber", element.getTimbre() != null ? element.getTimbre() : "0");
            para.put("remise", (element.getRemise() != null ? element.getRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());

            //Taux de versement
            para.put("restant", element.getRestantTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            // The amount paid is derived as TTC minus the remainder, for example 1081.71 - 581.71
            // = 500.0.
            double versementTotal = Double.parseDouble(element.getTotalTTC()) - Double.parseDouble(element.getRestantTotal());

            para.put("vers_total", versementTotal + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("credit_client", element.getClient().getCreditTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());

            para.put("articles_impositionClient",
                    element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
            para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionFactureVente.jrxml");
            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
            JasperViewer imprim = new JasperViewer(jp, false);
            // With a false second argument, JasperViewer.viewReport does not exit the application
            // when the viewer window is closed.
            JasperViewer.viewReport(jp, false);

        }
    }

    /**
     * Fills BonCommande.jrxml the same way as the invoice, labelled "Bon de vente". It passes
     * fewer amount parameters: no modality, stamp, remainder or paid total.
     */
    @FXML
    public void imprimerBonAchat(VenteModel element) throws SQLException, JRException, IOException, Exception {

        // As with the invoice, the basket list is replaced by the lines saved on the server.
        ObservableListExemplairesPannier.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesParFacilite(element.getId()));
        JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");

        for (int i = 0; i < item.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(
                    item.getJSONObject(i).getJSONObject("exemplaire_details"),
                    DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot"))
            );
            exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());

            exemplaire.setTotalHTWithParFacilite(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente(), exemplaire.getPourcentageParFacilite());
            exemplaire.setTotalfact(exemplaire.getTotalHT()+"");
            ObservableListExemplairesPannier.add(exemplaire);

        }

        element.setListProduits(ObservableListExemplairesPannier);

        JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(element.getListProduits());

        HashMap<String, Object> para = new HashMap<>();
        para.put("CollectionBeanParam", itemJRB);
        para.put("Date", element.getCreatedAt());
        para.put("NumDocument", element.getNumeroOrder() + "");

        para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
        para.put("Modele", "Bon de vente");
///----------------------------Les parte Magasin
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

///------------------------Les parte Client
        para.put("Concerner", element.getClient().getNom());
         para.put("codebarre", codebarre);
         para.put("attcodebarre", "Réf :" + attcodebarre);
        para.put("imagelogo", FXMLLoginController.user.getLogo());

        para.put("email_Concerner", element.getClient().getEmail() != null ? element.getClient().getEmail() : "/");
        para.put("email_Concerner", element.getClient().getEmail().toString() != "null" ? element.getClient().getEmail() : "/");
        para.put("RC_Concerner", element.getClient().getRc().toString() != "null" ? element.getClient().getRc() : "/");
        para.put("NIF_Concerner", element.getClient().getNif().toString() != "null" ? element.getClient().getNif() : "/");
        para.put("NIS_Concerner", element.getClient().getNis().toString() != "null" ? element.getClient().getNis() : "Indéfini");
        para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : " ");
        para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : " ");

        para.put("TotalTTC", element.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TotalHT", element.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TVA", element.getTva());
        para.put("somme_taxe", element.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("remise", (element.getRemise() != null ? element.getRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());

        para.put("articles_impositionClient",
                element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() :"/");
        para.put("articles_imposition", FXMLLoginController.user.getArticleImposition()!=null ? FXMLLoginController.user.getArticleImposition() :"/");

        JasperDesign jasdi = JRXmlLoader.load("Fichier/BonCommande.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        JasperViewer imprim = new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
    }

    //filtrage exemplaire par code barre 
    private void FiltrageExemplaireParCodeBarre() {
        // Barcode entry: Enter with blank text does nothing. Otherwise the selected depot's
        // articles matching the code are fetched, any exception is printed and treated as no
        // match, and only the first result is used. Each result is given the selected depot, so
        // the id-and-depot merge key works.
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    if (Text_Recherche.getText() == null || Text_Recherche.getText().isEmpty()) {
                    } else {
                        ObservableList<ExemplaireModel> sortedData = FXCollections.observableArrayList();

                        try {
                            String depotID = listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()).getId();
                            sortedData.clear();
                            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteExemplaireParCodeBarre(depotID, Text_Recherche.getText()));
                            JSONArray element = objectTMP.getJSONArray("data");

                            for (int i = 0; i < element.length(); i++) {
                                ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i), null);
                                exemplaire.setDepotForAchat(listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()));
                                sortedData.add(exemplaire);
                            }

                        } catch (Exception ex) {
                            System.out.println("err :" + ex);

                        }
                        if (!sortedData.isEmpty()) {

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
                            }
                            // Here the price before the promotion is stored before the promotion
                            // test, so it is set even when there is no promotion.
                            exemplaireTMP.setIsPromotion(is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail());

                            if (exemplaireTMP.getPromotion() == null) {
                                exemplaireTMP.setPrixVente(is_gros_fx.isSelected() ? exemplaireTMP.getPrixDetail() : exemplaireTMP.getPrixGros());
                            } else {
                                if (is_gros_fx.isSelected()) {
                                    exemplaireTMP.setReductionGros(exemplaireTMP.getPromotion().getPourcentage());
                                    exemplaireTMP.setPrixVente(exemplaireTMP.getReductionGros() + "");
                                } else {

                                    exemplaireTMP.setReductionDetail(exemplaireTMP.getPromotion().getPourcentage());
                                    exemplaireTMP.setPrixVente(exemplaireTMP.getReductionDetail() + "");
                                    exemplaireTMP.setPrixDetail(exemplaireTMP.getReductionDetail() + "");

                                    exemplaireTMP.setReductionGros(exemplaireTMP.getPromotion().getPourcentage());
                                    exemplaireTMP.setPrixGros(exemplaireTMP.getReductionGros() + "");

                                }
                            }

                            boolean containsItem = false;

                            // Merges into an existing line or adds a new one by the same rules as
                            // selectExemplaireFromStock, but the stock alerts on this path are in
                            // French only.
                            for (ExemplaireModel exemplaireModel : ObservableListExemplairesPannier) {
                                if (exemplaireModel.getId().equals(exemplaireTMP.getId()) && exemplaireModel.getDepotForAchat().getId().equals(exemplaireTMP.getDepotForAchat().getId())) {
                                    containsItem = true;
                                    if (!exemplaireModel.getTypeVente().toLowerCase().equals("piece")) {
                                        TextInputDialog dialog = new TextInputDialog();
                                        dialog.setTitle("Input Dialog");
                                        dialog.setHeaderText("S'il vous plait entrer une quantité en " + exemplaireModel.getUniteVente() + " :");
                                        dialog.setContentText("Quantité:");
                                        dialog.showAndWait().ifPresent(quantite -> {
                                            exemplaireModel.setQuantiteAvendre(quantite);
                                        });
                                    } else {
                                        double currentQuantiteEexemplaireModel = Double.parseDouble(exemplaireModel.getQuantiteAvendre()) + 1;
                                        exemplaireModel.setQuantiteAvendre(currentQuantiteEexemplaireModel + "");

                                    }
                                    exemplaireTMP = exemplaireModel;

                                }
                            }
                            if (containsItem) {
                                if (Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) > 0) {

                                    if (!(Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) <= Double.parseDouble(exemplaireTMP.getQuantiteActuel()))) {
                                        double currentQuantiteEexemplaireModel = Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) - 1;
                                        exemplaireTMP.setQuantiteAvendre(currentQuantiteEexemplaireModel + "");
                                        Alert alert = new Alert(Alert.AlertType.ERROR);
                                        alert.setTitle("Avertissement");
                                        alert.setHeaderText("Alerte :   ");
                                        alert.setContentText("La quantité que vous souhaitez vendre pour cet article est supérieure à la quantité en stock!");
                                        alert.showAndWait();
                                        return;
                                    } else {
                                        exemplaireTMP.setPrixVente(is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail());
                                        exemplaireTMP.setTotalHTWithParFacilite(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente(), exemplaireTMP.getPourcentageParFacilite());
                                        TableurPannier.refresh();

                                    }

                                }
                            } else {
                                if (!exemplaireTMP.getTypeVente().toLowerCase().equals("piece")) {
                                    TextInputDialog dialog = new TextInputDialog();
                                    dialog.setTitle("Input Dialog");
                                    dialog.setHeaderText("S'il vous plait entrer une quantité en " + exemplaireTMP.getUniteVente() + " :");
                                    dialog.setContentText("Quantité:");
                                    dialog.showAndWait().ifPresent(exemplaireTMP::setQuantiteAvendre);
                                } else {
                                    double currentQuantite = Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) + 1;
                                    exemplaireTMP.setQuantiteAvendre(currentQuantite + "");

                                }
                                exemplaireTMP.setPrixVente(is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail());
                                exemplaireTMP.setTotalHTWithParFacilite(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente(), exemplaireTMP.getPourcentageParFacilite());

                                // For a new line the stock test has no positive-quantity guard, so
                                // a line whose quantity stays 0 is added to the basket.
                                if (!(Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) <= Double.parseDouble(exemplaireTMP.getQuantiteActuel()))) {
                                    Alert alert = new Alert(Alert.AlertType.ERROR);
                                    alert.setTitle("Avertissement");
                                    alert.setHeaderText("Alerte :   ");
                                    alert.setContentText("La quantité que vous souhaitez vendre pour cet article est supérieure à la quantité en stock!");
                                    alert.showAndWait();
                                    return;

                                } else {

                                    ObservableListExemplairesPannier.add(exemplaireTMP);
                                    TableurPannier.setItems(ObservableListExemplairesPannier);

                                }

                            }

                            calculeTarif();
                        }

                    }
                    // Clears the field for the next scan. The early returns after an expiry or
                    // stock alert skip this, so the code stays in the field.
                    Text_Recherche.clear();

                }
            }
        });
    }

    // vérifie si la date d'expiration (yyyy-MM-dd) de l'exemplaire est dépassée
    private boolean ExemplaireIsExpire(ExemplaireModel exemplaireTMP) {
        // "/" means the article has no expiry. The date parses to midnight and is compared with
        // the current instant, so an expiry dated today already counts as expired. A date that
        // cannot be parsed is printed and treated as not expired.
        DateFormat jour = new SimpleDateFormat("yyyy-MM-dd");
        Date date_actuel = new Date();
        Date date_expiration;
        try {
            if (exemplaireTMP.getDateExpiration().equals("/")) {
                return false;
            }
            date_expiration = jour.parse(exemplaireTMP.getDateExpiration());
            System.out.println("date actuel :" + date_actuel + " date expiration :" + date_expiration);

            if (date_expiration.before(date_actuel)) {
                System.out.println("produit est expire");
                return true;
            } else {
                return false;
            }
        } catch (ParseException ex) {

            ex.printStackTrace();
        }
        return false;
    }

    @FXML
    public void addClient(ActionEvent ev) throws Exception {

        // Opens the client form in its own window. The new client is not selected for this sale
        // afterwards.
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Clients/DetailsClient.fxml"));

        Parent root = fxmlLoader.load();

        DetailsClientsController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);

        windowsTMP.OpenWithParametrs(root, "Ajouter client", false);

    }

    @FXML
    private void SelectExemplaire() throws Exception {

        // Opens the depot article window for the selected depot and passes this controller, so the
        // window can hand chosen articles back.
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VenteParFacilite/ExemplaireParDepot.fxml"));

        Parent root = fxmlLoader.load();

        ExemplaireParDepotController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()), this);

        windowsTMP.OpenWithParametrs(root, "Ajouter client", false);

    }

    /**
     * verfier le seuil cedit du client (total + creditTotal <= seuilcredit)
     *
     * @param clientTMP
     * @return
     */
    private boolean VefSeuilCreditClient(ModeleClient clientTMP) {
        // A passenger client is never blocked, and neither is a sale paid in full, where the down
        // payment equals TTC. Otherwise the client's global credit is fetched by the clientID
        // field. If the fetch fails, the credit already stored on the client is used. Example: TTC
        // 1081.71 plus credit 500 gives 1581.71, which is above a limit of 1500, so the method
        // returns true.
        if (clientTMP.isIsPassager()) {
            return false;
        } else {
            if (parseAmount(versement_textField.getText()) == parseAmount(montant_total.getText())) {
                return false;
            } else {
                // je fais un requette http afin de récupérer le credit total 
                try {

                    System.out.println("id client : " + clientTMP.getId() + " clientID " + clientID);
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteCreditsClientsGlobal(clientID)).getJSONObject("data");
                    System.out.println("get credit total " + objectTMP);
                    if (objectTMP.has("credit")) {
                        clientTMP.setCreditTotal(objectTMP.get("credit").toString());
                    }

                } catch (Exception ex) {
                    System.out.println("err VefSeuilCreditClient : " + ex);
                }
                double total = parseAmount(montant_total.getText());
                return (total + parseAmount(clientTMP.getCreditTotal()) > parseAmount(clientTMP.getSeuilCredit()));

            }

        }

    }

    private void Change() {
        // A TVA of 0 or above 99 is reset to 19. For example "0" or "150" becomes "19", and the
        // reset fires this listener once more with a valid value.
        tva_textField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (!tva_textField.getText().isEmpty()) {
                    if (Double.parseDouble(tva_textField.getText()) == 0 || Double.parseDouble(tva_textField.getText()) > 99) {
                        tva_textField.setText(19 + "");
                    }

                }
            }
        });
        // Caps the discount text at the current TTC amount.
        remise_textField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (!remise_textField.getText().isEmpty()) {

                    double total = parseAmount(montant_total.getText());

                    if (parseAmount(remise_textField.getText()) > total) {
                        remise_textField.setText(total + "");
                    }

                }
            }
        });

        // Every change to the down payment, whether typed or set in code, goes through
        // CalculVersement.
        versement_textField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                CalculVersement();

            }
        });

    }

    @FXML
    public void VersionFR() {
        // Sets the French texts. The favorites button keeps its FXML label here; VersionArb is the
        // method that relabels it.
        btn_paiementTotal.setText("(F8) Paiement total");
        fx_page1.setText("Informations de vente ");
        fx_page2.setText("Calendrier");
        fx_tva.setText("TVA:");
        fx_timbre.setText("Timbre:");
        btn_addClient.setText("(F4) sélectionné client");
        fx_client.setText("Client:");
        fx_totalHT.setText("Total HT:");
        fx_totalHT1.setText("Total HT:");
        fx_taxes.setText("Taxes");
        fx_taxes1.setText("Taxes");
        fx_totalTTC.setText("Total TTC");
        fx_totalTTC1.setText("Total TTC");
        fx_reste.setText("Reste");
        fx_pannier.setText("Pannier des produits choisi");
        btn_add.setText("Sélectionner par recherche(F5)");

        btn_calender.setText("(F3) Généré un programme");
        fx_calender.setText("Calendrier de paiement");
        Text_Recherche.setPromptText("tapez pour chercher ...");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);
        nombre_paiement_fx.setPromptText("Nombre des paiements");
        date_fin_fx.setPromptText("Date fin:");
        date_debut_fx.setPromptText("Date début :");
        col_date_paiement.setText("Date paiement");
        col_montant.setText("Montant");
        col_etat.setText("Etat de paiement");
        remise_textField.setPromptText("Remise");
        versement_textField.setPromptText("Versement");
        banque_textField.setPromptText("Banque");
        cheque_textField.setPromptText("N° Chèque");
        btnValider.setText("(F9) Valider  (sans impression)");
        btnValider1.setText("(F10) Valider  (Imprimer un bon)");
        btnValider11.setText("(F11) Valider  (Facture)");
        col_depot_pannier.setText("Depot");
        col_designation_pannier.setText("Désignation ");
        col_marque_pannier.setText("Marque");
        col_qantite_pannier.setText("Quantité");
        col_prix_pannier.setText("Prix (U)");
        col_augmentation_pannier.setText("Augmentation");
        col_total_pannier.setText("Total");
        col_promotion.setText("Prix(U) avec promotion");
        is_gros_fx.setText("(F7) Vente en gros");

    }

    @FXML
    public void VersionArb() {
        // Sets the Arabic texts. The search prompt is aligned to the top right for right-to-left
        // reading, and the long TVA label wraps.
        btn_add1.setText("إضافة من المفضلات");
        btn_paiementTotal.setText("(F8) دفع المبلغ الإجمالي");
        fx_page1.setText("معلومات البيع ");
        fx_page2.setText("تقويم");
        fx_tva.setText("ضريبة القيمة المضافة");
        fx_tva.setWrapText(true);
        fx_timbre.setText("الختم:");
        btn_addClient.setText("(F4) اختر الزبون");
        fx_client.setText("الزبون:");
        fx_totalHT.setText("المبلغ الاجمالي الغير شامل لضريبة");
        fx_totalHT1.setText("المبلغ الاجمالي الغير شامل لضريبة");
        fx_taxes.setText("مجموع الضريبة");
        fx_taxes1.setText("مجموع الضريبة");
        fx_totalTTC.setText("المبلغ الاجمالي  شامل لضريبة");
        fx_totalTTC1.setText("المبلغ الاجمالي  شامل لضريبة");
        fx_reste.setText("االمبلغ المتبق ");
        fx_pannier.setText("سلة المنتجات المختارة");
        btn_add.setText("اختر المنتوج (F5)");
        btn_calender.setText("(F3) إنشاء برنامج لدفع");
        fx_calender.setText("جدول الدفع");
        Text_Recherche.setPromptText("اكتب للبحث...");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        nombre_paiement_fx.setPromptText("عدد الدفعات");
        date_fin_fx.setPromptText("تاريخ الانتهاء:");
        date_debut_fx.setPromptText("تاريخ البداية :");
        col_date_paiement.setText("تاريخ الدفع");
        col_montant.setText("المبلغ");
        col_etat.setText("حالة الدفع");
        remise_textField.setPromptText("الخسم");
        versement_textField.setPromptText("الدفع");
        banque_textField.setPromptText("البنك");
        cheque_textField.setPromptText("رقم شيك");
        btnValider.setText("(F9) تأكيد(بدون طباعة)");
        btnValider1.setText("(F10) تأكيد (طباعة قسيمة)");
        btnValider11.setText("(F11) تأكيد(الفاتورة)");
        col_depot_pannier.setText("المستودع");
        col_designation_pannier.setText("التسمية ");
        col_marque_pannier.setText("العلامة التجارية");
        col_qantite_pannier.setText("الكمية");
        col_prix_pannier.setText("سعر الةوحدة");
        col_augmentation_pannier.setText("الزيادة");
        col_total_pannier.setText("المجموع");
        col_promotion.setText("تخفيض");
        is_gros_fx.setText("(F7) البيع بالجملة");

    }

    private void ModifierPrix(ExemplaireModel exemplaireTMP) throws IOException {

        // Asks for a new unit price and stores the answer as typed. The line total and the
        // document totals are then recomputed, and a cancelled dialog changes nothing.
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
        dialog.showAndWait().ifPresent(quantite -> {
            exemplaireTMP.setPrixVente(quantite);
            exemplaireTMP.setTotalHTWithParFacilite(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente(), exemplaireTMP.getPourcentageParFacilite());
            TableurPannier.refresh();
            calculeTarif();

        });

    }

    private void ModifierPrixParListe(ExemplaireModel exemplaireTMP) throws IOException, Exception {
        // Opens the price list window for this line with the article itself. Once
        // OpenWithParametrs returns, the line total is recomputed from whatever prixVente the
        // article now holds. This is the money button's action.
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(DetailsVenteController.this.getClass().getResource("/torlabex/PrixExemplaire/ListePrixParExemplaire.fxml"));

        Parent root = fxmlLoader.load();
        ListePrixParExemplaireController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, exemplaireTMP);
        windowsTMP.OpenWithParametrs(root, "Liste prix", false);
        exemplaireTMP.setTotalHTWithParFacilite(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente(), exemplaireTMP.getPourcentageParFacilite());
        TableurPannier.refresh();
        calculeTarif();

    }

//get info Magasin from active User
    private Magasin GetInfoMagasin() throws Exception {
        // Reads the store profile from the server's "data" object; it is called for each printout.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetInfosMagasin());
        JSONObject data = objectTMP.getJSONObject("data");
        return Magasin.fromJson(data);

    }

    private void Devise() {
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            // Fills all seven currency labels with the French or the Arabic designation, following
            // the user's language.
            Monay1.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay2.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay3.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay4.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay5.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay6.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay7.setText(FXMLLoginController.user.getDevise().getDesignation_fr());

        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            Monay1.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay2.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay3.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay4.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay5.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay6.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay7.setText(FXMLLoginController.user.getDevise().getDesignation_ar());

        }
    }

    @FXML
    private void AjouterParFavoris() throws Exception {
        // F12 opens the favorites list. It passes the selected depot and this controller so chosen
        // favorites come back into the basket.
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Favoris/ListeProduitsFavoris.fxml"));

        Parent root = fxmlLoader.load();

        ListeProduitsFavorisController controller = fxmlLoader.getController();
        controller.initWindowFacilite(windowsTMP, listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()), this);

        windowsTMP.OpenWithParametrs(root, "Ajouter exemplaire par favoris", false);
    }

    private void ModifierQuantiteParSaisir(ExemplaireModel exemplaireTMP, String quantite, String Oldquantite) throws IOException {
        // A quantity of 0 or less is ignored. The caller's refresh then shows the model's
        // unchanged quantity again.
        if (Double.parseDouble(quantite) > 0) {

            double qteRestant;
              System.out.println(" exemplaireTMP.getQuantiteActuel() " +exemplaireTMP.getQuantiteActuel() );

                // In edit mode the line's saved quantity is added to stock. For example, stock 2
                // with 4 on the line allows up to 6.
                if (isUpdated) {
                    qteRestant = Double.parseDouble(exemplaireTMP.getQuantiteActuel()) + Double.parseDouble(exemplaireTMP.getQuantiteAvendre());
                } else {
                    qteRestant = Double.parseDouble(exemplaireTMP.getQuantiteActuel());
                }
                // Out-of-stock lines skip the check. A refused quantity puts the old text back
                // before the alert is shown, and the totals are left to the caller.
                if (!exemplaireTMP.isHorsStock()) {
                    if (!(Double.parseDouble(quantite) <= qteRestant)) {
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

                exemplaireTMP.setQuantiteAvendre(quantite);
                exemplaireTMP.setTotalHTWithParFacilite(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente(), exemplaireTMP.getPourcentageParFacilite());
                TableurPannier.refresh();
            
        }

    }

    /**
     * Stores the typed price as is, recomputes the line total and the totals, and refreshes the
     * table.
     */
    private void ModifierPrixParSaisir(ExemplaireModel exemplaireTMP, String prix) throws IOException {
        exemplaireTMP.setPrixVente(prix);
        exemplaireTMP.setTotalHTWithParFacilite(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente(), exemplaireTMP.getPourcentageParFacilite());
        TableurPannier.refresh();
        calculeTarif();

    }

    /**
     * add button to table
     */
    private void addButtonToTable() {

        // Builds an extra basket column with a money button and a trash button in each row. The
        // header follows the language. Because it is added after the FXML columns, it appears
        // last.
        TableColumn<ExemplaireModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        }
         if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }
        Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>> cellFactory = new Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>>() {

            @Override
            public TableCell<ExemplaireModel, Void> call(TableColumn<ExemplaireModel, Void> param) {

                final TableCell<ExemplaireModel, Void> cell = new TableCell<ExemplaireModel, Void>() {

                    JFXButton Btn_Delete = new JFXButton("");

                    JFXButton Btn_Versement = new JFXButton("");

                    HBox ele = new HBox();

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

                        // Sets the quantity to "0" and then removes the line. Out-of-stock lines
                        // are matched by id alone, and stock lines by id and depot, the same key
                        // used when merging. Every line matching the key is removed.
                        Btn_Delete.setOnAction((ActionEvent event) -> {
                            ExemplaireModel element = getTableView().getItems().get(getIndex());
                            element.setQuantiteAvendre("0");
                            if (element.isHorsStock()) {
                                ObservableListExemplairesPannier.removeIf(elemntTMP -> elemntTMP.getId().equals(element.getId()));

                            } else {
                                ObservableListExemplairesPannier.removeIf(elemntTMP -> elemntTMP.getId().equals(element.getId()) && elemntTMP.getDepotForAchat().getId().equals(element.getDepotForAchat().getId()));

                            }
                            TableurPannier.refresh();
                            calculeTarif();

                        });
                        // Opens the price list for this row's article, and any failure is printed.
                        Btn_Versement.setOnAction((ActionEvent event) -> {

                            ExemplaireModel element = getTableView().getItems().get(getIndex());
                            try {
                                ModifierPrixParListe(element);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // Cells are reused while scrolling, so empty rows must drop the buttons or
                        // they would keep a previous row's graphic.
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

        TableurPannier.getColumns().add(colBtn);

    }

}
