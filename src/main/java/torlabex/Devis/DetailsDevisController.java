/*
 * Builds and saves a quote (devis) for one client in a JavaFX screen. Rows reach the basket list
 * ObservableListExemplairesPannier from a barcode lookup, from the picker and favorites windows
 * (which receive this controller), or from the out-of-stock form. Every change to that list is
 * followed by calculeTarif, which derives HT, VAT, stamp and TTC totals into labels. Saving reads
 * those labels back, posts the quote as a create or an update depending on whether initForUpdate
 * ran, and can then refetch it from the server to fill a Jasper bon or invoice. Label texts and
 * dialogs are chosen from the logged-in user's language, "fr" or "arb".
 */
package torlabex.Devis;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Achats.DetailsAchatController;
import torlabex.Clients.DetailsClientsController;
import torlabex.Favoris.ListeProduitsFavorisController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DepotModel;
import torlabex.Models.DevisModele;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.Magasin;
import torlabex.Models.MarqueModel;
import torlabex.Models.ModeleClient;
import torlabex.Routage.ExternalRoute;
import torlabex.Ventes.formulaires.FormulaireProduitHorsStockController;
import torlabex.Ventes.formulaires.ListClientController;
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
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Optional;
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
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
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

public class DetailsDevisController implements Initializable {

    protected static Stage AjouterStage;

    /**
     * Basket table; its items are bound to ObservableListExemplairesPannier whenever rows are
     * added, so refresh() is enough after editing a row in place.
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
    private TableColumn<ExemplaireModel, Integer> col_qantite_pannier;
    @FXML
    private TableColumn<ExemplaireModel, Integer> col_prix_pannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_total_pannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_promotion;
    /**
     * Shows the designations of listDepots in the same order; code elsewhere uses the selected
     * index to read listDepots, so both lists must stay aligned.
     */
    @FXML
    private JFXComboBox<String> depotCombobox;

    /**
     * Receives the formatted TTC total from calculeTarif; initForUpdate fills it from the saved
     * quote instead.
     */
    @FXML
    private Label montant_total;

    /**
     * Receives the VAT amount, not the rate, from calculeTarif.
     */
    @FXML
    private Label taxes_label;

    @FXML
    private Label reste_label;
    @FXML
    private Label fx_client;

    private Label client_nom;

    @FXML
    private HBox fxH32;
    @FXML
    private HBox fxH31;
    @FXML
    private HBox fxH3;

    @FXML
    private AnchorPane panel;
    /**
     * VAT rate in percent; calculeTarif parses it with Double.parseDouble, and the listener added
     * in Change keeps it between 1 and 99 or empty.
     */
    @FXML
    private JFXTextField tva_textField;
    /**
     * Stamp rate in percent of the TTC amount; also parsed by calculeTarif, so it must hold a
     * number before any total is computed.
     */
    @FXML
    private JFXTextField timbre_textField;

    /**
     * Wholesale toggle read when a row's price is chosen; F7 flips it, but rows already in the
     * basket keep the price they were given.
     */
    @FXML
    private MFXToggleButton is_gros_fx;

    /**
     * Dot-decimal HT total written by calculeTarif and parsed back by ajouter_vente and
     * VefSeuilCreditClient, so it must always hold a parseable number.
     */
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
    private Label label_client_fx;

    /**
     * Id of the client the quote is for; an empty string blocks saving in ajouter_vente, which
     * also empties it after each save.
     */
    String clientID = "";
    /**
     * Id of the quote being edited, set by initForUpdate and appended to the update and reload
     * routes.
     */
    String venteID = "";

    /**
     * Switches ajouter_vente between the update route and the create route, and is set only by
     * initForUpdate.
     */
    private boolean isUpdated = false;

    private WindowsComponent currentWindow;
    /**
     * Static, so it is shared by every instance of this screen; ajouter_vente nulls it first and
     * fills it only after the server answers, which is what the Vente* handlers test.
     */
    private static DevisModele devisTMP = null;

    ObservableList<ModeleClient> listClients;
    ObservableList<String> listNamesClients;
    /**
     * Depots fetched at startup, indexed by the combobox selection to find the depot for lookups
     * and pickers.
     */
    ObservableList<DepotModel> listDepots;

    ObservableList<ExemplaireModel> ObservableListExemplaireStock;

    /**
     * The basket; each row is one article in one depot, or one out-of-stock entry.
     */
    ObservableList<ExemplaireModel> ObservableListExemplairesPannier;

    FilteredList<ExemplaireModel> filterdata;
    /**
     * Static counter shared by all instances in the JVM, so out-of-stock ids keep rising across
     * screens: "1", "2", "3" and so on.
     */
    static int id_horsStock = 0;

    /**
     * Client object used for the credit check and for building the quote; kept in step with
     * clientID.
     */
    ModeleClient clientTMP = null;

    @FXML
    private Label fx_tva;

    @FXML
    private Label fx_timbre;

    @FXML
    private Label fx_pannier;

    @FXML
    private Label fx_totalHT;

    @FXML
    private Label fx_taxes;

    @FXML
    private Label fx_totalTTC;

    @FXML
    private Label fx_reste;

    @FXML
    private JFXButton btn_add;
    @FXML
    private JFXButton btn_add1;

    @FXML
    private JFXButton btn_addClient;
    @FXML
    private Label Monay1;
    @FXML
    private Label Monay2;
    @FXML
    private Label Monay3;
    @FXML
    private Label Monay4;

    @FXML
    private JFXButton btn_add2;

    /**
     * Order matters: language texts come first, then the default client overwrites the generic
     * client label that VersionArb sets. The TVA listener is registered before the field is set to
     * 19, which passes that check. The barcode handler is attached outside the try, so scanning is
     * wired even if the depot fetch fails.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        Devise();
        // Until another client is chosen, the quote is for the client attached to the logged-in
        // user.
        clientID = FXMLLoginController.user.getClient().getId();
        label_client_fx.setText(FXMLLoginController.user.getClient().getNom());
        clientTMP = FXMLLoginController.user.getClient();
        Change();
        try {
            listClients = FXCollections.observableArrayList();
            listNamesClients = FXCollections.observableArrayList();
            listDepots = FXCollections.observableArrayList();

            ObservableListExemplaireStock = FXCollections.observableArrayList();
            ObservableListExemplairesPannier = FXCollections.observableArrayList();

            // Default VAT of 19 percent; calculeTarif cannot run on an empty field.
            tva_textField.setText("19");

            setCellTable1();
            addButtonToTable();
            GetListeDepots();
        } catch (Exception ex) {
            // A failed depot fetch is only logged; the screen still opens, with an empty combobox.
            Logger.getLogger(DetailsAchatController.class.getName()).log(Level.SEVERE, null, ex);
        }
        FiltrageExemplaireParCodeBarre();
    }

    /**
     * Marque and depot columns are computed so that a missing object shows "/". The other columns
     * use PropertyValueFactory, which looks up a JavaFX property method or a getter from the given
     * name, so "quantiteAvendre" needs quantiteAvendreProperty() or getQuantiteAvendre() on
     * ExemplaireModel.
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
        col_designation_pannier.setCellValueFactory(new PropertyValueFactory<>("designation"));
        col_qantite_pannier.setCellValueFactory(new PropertyValueFactory<>("quantiteAvendre"));
        col_prix_pannier.setCellValueFactory(new PropertyValueFactory<>("prixVente"));
        col_total_pannier.setCellValueFactory(new PropertyValueFactory<>("TotalHT"));
        col_promotion.setCellValueFactory(new PropertyValueFactory<>("isPromotion"));
    }

    /**
     * Appends a per-row menu with an edit item and a delete item. Edit sends the row to Modifier;
     * delete removes it from the basket and recomputes totals. The column title and menu texts
     * follow the user's language.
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

                    private MenuItem item1 = null;
                    private MenuItem item2 = null;
                    private final MenuButton btn = new MenuButton();

                    {
                        if (FXMLLoginController.user.getLangage().equals("fr")) {

                            item1 = new MenuItem("Modifier");
                            item2 = new MenuItem("Supprimer");

                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            item1 = new MenuItem("تغيير");
                            item2 = new MenuItem("حذف");
                        }
                        FontAwesomeIconView more = new FontAwesomeIconView();
                        more.setGlyphName("ELLIPSIS_H");
                        more.setFill(Color.BLACK);
                        more.setSize("15");

                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setFill(Color.BLACK);
                        update.setSize("15");
                        item1.setGraphic(update);

                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setFill(Color.BLACK);
                        delete.setSize("15");
                        item2.setGraphic(delete);
                        btn.getItems().add(item1);
                        btn.getItems().add(item2);
                        btn.setGraphic(more);

                        item1.setOnAction((ActionEvent e) -> {
                            // getIndex() is the row this cell currently renders; cells are reused,
                            // so the item is looked up at click time instead of being captured.
                            ExemplaireModel element = getTableView().getItems().get(getIndex());
                            try {
                                Modifier(element);
                            } catch (Exception e1) {
                                // Modifier's NumberFormatException on a non-numeric quantity lands
                                // here and is only printed, leaving the row unchanged.
                                e1.printStackTrace();
                            }
                        });
                        item2.setOnAction((ActionEvent e) -> {
                            ExemplaireModel element = getTableView().getItems().get(getIndex());
                            // Zeroing the quantity first means that if the same object is added
                            // again later, its quantity restarts from 0.
                            element.setQuantiteAvendre("0");
                            // Out-of-stock rows have no depot, so they match by id alone; stock
                            // rows match by id and depot, because the same article from two depots
                            // forms two rows.
                            if (element.isHorsStock()) {
                                ObservableListExemplairesPannier.removeIf((elemntTMP) -> elemntTMP.getId().equals(element.getId()));
                            } else {
                                ObservableListExemplairesPannier.removeIf((elemntTMP) -> elemntTMP.getId().equals(element.getId()) && elemntTMP.getDepotForAchat().getId().equals(element.getDepotForAchat().getId()));
                            }
                            // Refresh and recomputation come after the removal so the totals no
                            // longer include the deleted row.
                            TableurPannier.refresh();
                            calculeTarif();
                        });

                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty placeholder rows get no button, so the menu cannot act on an index
                        // outside the list.
                        if (empty) {
                            setGraphic(null);
                        } else {
                            setGraphic(btn);
                        }
                    }
                };
                return cell;
            }
        };
        colBtn.setCellFactory(cellFactory);
        TableurPannier.getColumns().add(colBtn);

    }

    /**
     * Loads every depot from the server into listDepots, then mirrors their designations into the
     * combobox in the same order and preselects the first. The JSON reply must carry a "data"
     * array; other failures propagate to initialize.
     */
    private void GetListeDepots() throws Exception {
        listDepots.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllDepot());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            listDepots.add(DepotModel.fromJson(element.getJSONObject(i)));
        }
        depotCombobox.setItems(listDepots.stream()
                .map(DepotModel::getDesignation)
                .collect(Collectors.toCollection(FXCollections::observableArrayList)));

        depotCombobox.getSelectionModel().select(0);

    }

    /**
     * Adds an article chosen from stock. Expired articles are refused, the price is set and any
     * promotion is applied, and then the article is merged into a matching basket row (same id and
     * depot) or appended as a new row. Merging rechecks stock and restores the old quantity on
     * overflow; in every case that is not refused, the totals are recomputed at the end.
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

        // With no promotion, only the sale price is set from the wholesale or retail field,
        // according to the toggle.
        if (exemplaireTMP.getPromotion() == null) {
            exemplaireTMP.setPrixVente(is_gros_fx.isSelected() ? exemplaireTMP.getPrixDetail() : exemplaireTMP.getPrixGros());
        } else {
            // With a promotion, the model is given the promotion percentage and the value it then
            // returns as reduction becomes the sale price; in retail mode it also overwrites both
            // stored prices. The row is flagged "Oui" for the promotion column.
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
            exemplaireTMP.setIsPromotion("Oui");
        }

        // quantitePannier keeps the basket quantity as it was before this addition, so it can be
        // put back if the new total exceeds stock.
        boolean containsItem = false;
        String quantitePannier = null;
        for (ExemplaireModel exemplaireModel : ObservableListExemplairesPannier) {
            if (exemplaireModel.getId().equals(exemplaireTMP.getId()) && exemplaireModel.getDepotForAchat().getId().equals(exemplaireTMP.getDepotForAchat().getId())) {
                containsItem = true;
                quantitePannier = exemplaireModel.getQuantiteAvendre();
                // Articles whose sale type is not "piece" ask for a quantity that replaces the
                // current one, and cancelling leaves it unchanged. Piece articles gain one unit,
                // for example "2" becomes "3.0".
                if (!exemplaireModel.getTypeVente().toLowerCase().equals("piece")) {
                    TextInputDialog dialog = new TextInputDialog();
                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                        dialog.setTitle("Input Dialog");
                        dialog.setHeaderText("S'il vous plait entrer une quantité en " + exemplaireTMP.getUniteVente() + " :");
                        dialog.setContentText("Quantité:");
                    }
                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                        dialog.setTitle("واجهة إدخال الكمية");
                        dialog.setHeaderText("الرجاء إدخال كمية ب" + exemplaireTMP.getUniteVente() + " :");
                        dialog.setContentText("الكمية:");
                    }
                    Optional<String> result = dialog.showAndWait();
                    result.ifPresent(quantite -> {
                        exemplaireModel.setQuantiteAvendre(quantite);
                    });
                } else {
                    double currentQuantiteEexemplaireModel = Double.parseDouble(exemplaireModel.getQuantiteAvendre()) + 1;
                    exemplaireModel.setQuantiteAvendre(currentQuantiteEexemplaireModel + "");
                }
                // From here on, the code works on the existing basket row instead of the fresh
                // copy, so later checks and totals apply to what the table shows.
                exemplaireTMP = exemplaireModel;
            }
        }
        if (containsItem) {
            // A quantity of 0 or less skips both the stock check and the total update, but
            // calculeTarif still runs below.
            if (Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) > 0) {
                // Example: stock 5, basket "5.0", one more scan makes 6.0 > 5, so the quantity
                // returns to "5.0" and the method exits before calculeTarif.
                if (!(Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) <= Double.parseDouble(exemplaireTMP.getQuantiteActuel()))) {
                    exemplaireTMP.setQuantiteAvendre(quantitePannier);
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

                // Row total is recomputed from quantity and the price picked by the toggle; the
                // sale price then takes that same price.
                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail());
                exemplaireTMP.setPrixVente(is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail());
                TableurPannier.refresh();
            }

        } else {
            // New row: its quantity comes from the dialog, or from its loaded value plus one for
            // piece articles, before it is appended.
            if (!exemplaireTMP.getTypeVente().toLowerCase().equals("piece")) {
                TextInputDialog dialog = new TextInputDialog();
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    dialog.setTitle("Input Dialog");
                    dialog.setHeaderText("S'il vous plait entrer une quantité en " + exemplaireTMP.getUniteVente() + " :");
                    dialog.setContentText("Quantité:");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    dialog.setTitle("واجهة إدخال الكمية");
                    dialog.setHeaderText("الرجاء إدخال كمية ب" + exemplaireTMP.getUniteVente() + " :");
                    dialog.setContentText("الكمية:");
                }
                Optional<String> result = dialog.showAndWait();
                result.ifPresent(exemplaireTMP::setQuantiteAvendre);
            } else {
                double currentQuantite = Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) + 1;
                exemplaireTMP.setQuantiteAvendre(currentQuantite + "");
            }

            exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail());
            exemplaireTMP.setPrixVente(is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail());
            ObservableListExemplairesPannier.add(exemplaireTMP);
            // Rebinding the table to the same basket list ensures it shows the list even on the
            // first addition.
            TableurPannier.setItems(ObservableListExemplairesPannier);
            TableurPannier.refresh();
        }
        // Runs after both the merge and the new-row paths, so the labels always reflect the
        // basket.
        calculeTarif();
    }

    /**
     * Opens the out-of-stock form and reads its values once OpenWithParametrs returns. A row is
     * added only when quantity, price and designation are all non-null. The same price goes into
     * sale, wholesale and retail, so the wholesale toggle does not change this row's price, and no
     * depot is set.
     */
    @FXML
    private void addExemplaireHorsStock() throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/formulaires/FormulaireProduitHorsStock.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();
        FormulaireProduitHorsStockController destinationController = fxmlLoader.getController();
        destinationController.initStage(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Infos Article", false);

        String quantite = destinationController.getQuantite();

        if (quantite != null && destinationController.getPrix() != null && destinationController.getDesignation() != null) {
            ExemplaireModel exemplaireTMP = new ExemplaireModel();
            exemplaireTMP.setDesignation(destinationController.getDesignation());
            // Out-of-stock items get a local sequential id
            id_horsStock++;
            exemplaireTMP.setId(id_horsStock + "");
            exemplaireTMP.setQuantiteAvendre(destinationController.getQuantite());
            exemplaireTMP.setPrixVente(destinationController.getPrix());
            exemplaireTMP.setPrixGros(destinationController.getPrix());
            exemplaireTMP.setPrixDetail(destinationController.getPrix());
            exemplaireTMP.setHorsStock(true);
            // Row total comes straight from the form's quantity and price, for example "3" and
            // "250" give a row HT of 750 if setTotalHT multiplies them.
            exemplaireTMP.setTotalHT(destinationController.getQuantite(), destinationController.getPrix());
            ObservableListExemplairesPannier.add(exemplaireTMP);
            TableurPannier.setItems(ObservableListExemplairesPannier);
            calculeTarif();
        }
    }

    /**
     * Removes the table's selected row by index without recomputing totals; with no selection the
     * index is -1 and remove throws.
     */
    private void SupprimerSection(ActionEvent event) {
        ExemplaireModel CurrentObjetStock = TableurPannier.getSelectionModel().getSelectedItem();
        int index = TableurPannier.getSelectionModel().getSelectedIndex();
        ObservableListExemplairesPannier.remove(index);
    }

    /**
     * Opens the client list and takes the client it returns once OpenWithParametrs returns.
     * clientTMP, clientID and the label are updated together; a null return throws on getId before
     * any of them change except clientTMP.
     */
    @FXML
    private void selectClient() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/formulaires/ListClient.fxml"));
        Parent root = fxmlLoader.load();

        ListClientController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);

        windowsTMP.OpenWithParametrs(root, "Selectionné un Client", false);
        clientTMP = controller.selectClient();
        clientID = clientTMP.getId();
        label_client_fx.setText(clientTMP.getNom());
    }

    /**
     * Saves the basket as a quote. It refuses an empty client id or an empty basket, and a total
     * over the client's credit limit. It builds a DevisModele from the displayed HT, the TVA and
     * stamp texts, the client and the basket list. It then posts it as an update or a create, and
     * leaves the server's copy in devisTMP.
     */
    @FXML
    private void ajouter_vente() throws Exception, IOException {
        // Cleared first so that any early exit or exception leaves devisTMP null, which tells the
        // Vente* handlers not to print or clear.
        devisTMP = null;
        if (clientID.isEmpty() || ObservableListExemplairesPannier.size() == 0) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("Vous devez choisir le client ou renseigner le pannier !");

            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تحذير");
                alert.setHeaderText("تحذير :   ");
                alert.setContentText("يجب عليك اختيار العميل والمنتجات المراد بيعها!");
            }
            alert.showAndWait();

        } else {

            if (VefSeuilCreditClient(clientTMP)) {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                // This alert is French only, unlike the other alerts, whatever the user's
                // language.
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("Le total de cette vente est supérieur à la limite de crédit de ce client");
                alert.showAndWait();
                return;
            }
            // montant_ht holds calculeTarif's text such as "1250.00"; parsing and concatenating
            // turns it into "1250.0" for the model.
            double TotalSansRemise = Double.parseDouble(montant_ht.getText());
            devisTMP = new DevisModele(TotalSansRemise + "", tva_textField.getText(), timbre_textField.getText(), clientTMP, ObservableListExemplairesPannier);

            JSONObject Myjson = devisTMP.toJson(devisTMP);

            // Update posts to the route for venteID, then rereads the quote so devisTMP holds the
            // server's numbering and totals. Create takes the quote from the "data" object of the
            // post reply.
            if (isUpdated) {
                NetworkApi.httpPost(Myjson, ExternalRoute.getRouteUpdateDevis(venteID));
                devisTMP = DevisModele.fromJson(NetworkApi.httpGet(ExternalRoute.getRouteAllDevis() + venteID).getJSONObject("data"));
            } else {
                devisTMP = DevisModele.fromJson(NetworkApi.httpPostToGet(Myjson, ExternalRoute.getRoutePostDevisAvecBon()).optJSONObject("data"));
            }
            // Clearing clientID means an F9 save, which does not reset the screen, must be
            // followed by a new client selection before the next save is accepted.
            clientID = "";

            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("L'ajoute d'un devis");
            alert.setHeaderText("Alerte :   ");
            alert.setContentText("Devis ajoutée avec succès");
            alert.showAndWait();
        }

    }

    /**
     * Save without printing; the screen is reset only when ajouter_vente produced a quote, so a
     * refused save keeps the basket for correction.
     */
    @FXML
    private void VenteSimple() {
        try {
            ajouter_vente();
            if (devisTMP != null) {
                ViderInfoVente();
            }
        } catch (Exception ex) {
            Logger.getLogger(DetailsDevisController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Save, print the bon from the server's copy, then reset. imprimerBonAchat refills the basket
     * list from the server before ViderInfoVente empties it.
     */
    @FXML
    private void VenteAvecBon() {
        try {
            ajouter_vente();
            if (devisTMP != null) {
                imprimerBonAchat(devisTMP);
                ViderInfoVente();
            }
        } catch (Exception ex) {
            Logger.getLogger(DetailsDevisController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same as VenteAvecBon but prints the invoice template; any exception from saving or printing
     * is logged and skips the reset.
     */
    @FXML
    private void VenteAvecFacture() {
        try {
            ajouter_vente();
            if (devisTMP != null) {
                imprimerFactureVente(devisTMP);
                ViderInfoVente();
            }
        } catch (Exception ex) {
            Logger.getLogger(DetailsDevisController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sums each row's HT, adds VAT on the HT sum, then adds a stamp computed on that TTC amount.
     * Example: HT 1000 with TVA 19 gives VAT 190 and TTC 1190; a stamp of 1 adds 11.90, for
     * 1201.90. Non-numeric TVA or stamp text throws NumberFormatException.
     */
    public void calculeTarif() {
        // Create a DecimalFormatSymbols object and set the decimal separator to a dot
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setDecimalSeparator('.');

        // Create a DecimalFormat object with the desired pattern and symbols
        DecimalFormat decimalFormat = new DecimalFormat("#0.00", symbols);

        String formattedNumber = "";
        double TotalHT = 0;
        double TotalTTC = 0;
        double Tva = 0;
        double Timbre = 0;
        // Row totals are whatever setTotalHT last stored, so each path that changes a quantity or
        // price must call setTotalHT before this runs.
        for (ExemplaireModel exemplaireModel : ObservableListExemplairesPannier) {
            TotalHT += exemplaireModel.getTotalHT();
        }
        Tva = (TotalHT * Double.parseDouble(tva_textField.getText())) / 100;
        TotalTTC = TotalHT + Tva;
        // Stamp duty is a percentage of the TTC total, capped at 10000
        Timbre = (TotalTTC * Double.parseDouble(timbre_textField.getText())) / 100;
        // Example of the cap: TTC 2,000,000 at 1 percent gives 20,000, which becomes 10,000.
        if (Timbre > 10000) {
            Timbre = 10000;
        }
        TotalTTC += Timbre;
        // Both reste and total show the full TTC; nothing is subtracted here. The pattern prints
        // two decimals, so 0.5 becomes "0.50".
        taxes_label.setText(decimalFormat.format(Tva));
        reste_label.setText(decimalFormat.format(TotalTTC));
        montant_total.setText(decimalFormat.format(TotalTTC));
        montant_ht.setText(decimalFormat.format(TotalHT));
    }

    /**
     * StringUtils.isNumeric in commons-lang accepts only digits and returns true for "", hence the
     * extra isEmpty test. A value such as "19.5" therefore does not trigger a recomputation.
     */
    @FXML
    private void ModifierTVA() {
        String tva = tva_textField.getText();
        if (StringUtils.isNumeric(tva) && !tva.isEmpty()) {
            calculeTarif();
        }
    }

    /**
     * Same digit-only guard for the stamp rate before recomputing totals.
     */
    @FXML
    private void ModifierTimbre() {
        String timbre = timbre_textField.getText();
        if (StringUtils.isNumeric(timbre) && !timbre.isEmpty()) {
            calculeTarif();
        }
    }

    /**
     * Keyboard shortcuts: F6 out-of-stock item, F7 wholesale toggle, F9 save without resetting the
     * screen, F10 and F11 save, print and reset. Other keys are ignored.
     */
    @FXML
    private void KeysEvents(KeyEvent event) throws Exception {
        KeyCode keyCode = event.getCode();
        switch (keyCode) {

            case F6:
                addExemplaireHorsStock();
                break;
            case F7:
                is_gros_fx.setSelected(!is_gros_fx.isSelected());
                break;
            case F9:
                ajouter_vente();
                break;
            case F10:
                VenteAvecBon();
                break;
            case F11:
                VenteAvecFacture();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for a new quantity for one basket row. Only a positive number is applied; the row total
     * and sale price are then recomputed from the current wholesale toggle, and the totals are
     * refreshed. Cancelling, or entering 0 or a negative value, changes nothing, while non-numeric
     * text throws from parseDouble.
     */
    private void Modifier(ExemplaireModel exemplaireTMP) throws IOException {
        TextInputDialog dialog = new TextInputDialog();
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            dialog.setTitle("Input Dialog");
            dialog.setHeaderText("S'il vous plait entrer une quantité en " + exemplaireTMP.getUniteVente() + " :");
            dialog.setContentText("Quantité:");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            dialog.setTitle("واجهة إدخال الكمية");
            dialog.setHeaderText("الرجاء إدخال كمية ب" + exemplaireTMP.getUniteVente() + " :");
            dialog.setContentText("الكمية:");
        }

        Optional<String> result = dialog.showAndWait();
        result.ifPresent(quantite -> {
            if (Double.parseDouble(quantite) > 0) {
                if (isUpdated) {
                    double qteRestant = Double.parseDouble(exemplaireTMP.getQuantiteActuel()) + Double.parseDouble(exemplaireTMP.getQuantiteAvendre());
                } else {
                    double qteRestant = Double.parseDouble(exemplaireTMP.getQuantiteActuel());
                }
                exemplaireTMP.setQuantiteAvendre(quantite);
                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail());
                exemplaireTMP.setPrixVente(is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail());
                TableurPannier.refresh();
                calculeTarif();
            }
        });
    }

    /**
     * Keeps the hosting window component passed in by whoever opened this screen.
     */
    public void initWindow(WindowsComponent currentWindow) {
        this.currentWindow = currentWindow;
    }

    /**
     * Turns the screen into edit mode for an existing quote. It loads client and saved totals into
     * the labels, then refetches the quote to rebuild the basket with depot, quantity, price and,
     * when present, total stock. It must run after FXML initialization, since it overwrites the
     * defaults set there.
     */
    public void initForUpdate(DevisModele data, WindowsComponent windTMP) throws Exception {
        isUpdated = true;
        currentWindow = windTMP;
        venteID = data.getId();
        if (data.getClient() != null) {
            clientTMP = data.getClient();
            clientID = clientTMP.getId();
            label_client_fx.setText(data.getClient().getNom());
        }

        // Totals are shown as saved and are not recalculated until the basket or a rate changes.
        montant_ht.setText(data.getTotalHT());
        montant_total.setText(data.getTotalTTC());
        taxes_label.setText(data.getTaxes());
        tva_textField.setText(data.getTva());

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllDevis() + data.getId()).getJSONObject("data");
        JSONArray element = objectTMP.getJSONArray("exemplaires");
        for (int i = 0; i < element.length(); i++) {
            // Each stock row pairs the article details with its depot, so basket matching by id
            // and depot works for edited quotes too.
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteAvendre(element.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(element.getJSONObject(i).get("prix").toString());
            // Stock quantity is replaced only when the server sends quantiteActuelleTotale;
            // otherwise it keeps whatever fromJson set.
            if (element.getJSONObject(i).getJSONObject("exemplaire_details").has("quantiteActuelleTotale")) {
                exemplaire.setQuantiteActuel(element.getJSONObject(i).getJSONObject("exemplaire_details").get("quantiteActuelleTotale").toString());
            }
            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
            ObservableListExemplairesPannier.add(exemplaire);
        }

        if (objectTMP.has("hors_stock")) {
            System.out.println("has exemp hors stock ");
            JSONArray hors_stock = objectTMP.getJSONArray("hors_stock");
            for (int i = 0; i < hors_stock.length(); i++) {
                ExemplaireModel exemplaireTMP = new ExemplaireModel();
                exemplaireTMP.setHorsStock(true);
                exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                // Out-of-stock rows get a fixed stock value so that any later stock comparison on
                // them has a number to parse.
                exemplaireTMP.setQuantiteActuel("10000");
                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());

                ObservableListExemplairesPannier.add(exemplaireTMP);
            }
        }
        TableurPannier.setItems(ObservableListExemplairesPannier);

        // The stamp field is disabled in edit mode and after each reset, so it keeps the value
        // already in it.
        timbre_textField.setDisable(true);
    }

    /**
     * Prints the invoice for a saved quote. It refetches the quote, replaces the basket with its
     * rows and filled totalfact values, and gathers store, user, client and total parameters. Then
     * it compiles the jrxml template from the working directory, fills it and opens a viewer. A
     * null quote only shows a warning.
     */
    @FXML
    public void imprimerFactureVente(DevisModele element) throws SQLException, JRException, IOException, Exception {
        if (element == null) {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle("Avertissement");
            alert.setHeaderText("Alerte :   ");
            alert.setContentText("Veuillez Sélectionner vente d'abord!");
            alert.showAndWait();
            return;
        } else {
            // The basket list is reused as the report's row source, so whatever was being edited
            // is discarded here.
            ObservableListExemplairesPannier.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllDevis() + element.getId());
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
            if (objectTMP.getJSONObject("data").has("hors_stock")) {
                System.out.println("has exemp hors stock ");
                JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
                for (int i = 0; i < hors_stock.length(); i++) {
                    ExemplaireModel exemplaireTMP = new ExemplaireModel();
                    exemplaireTMP.setHorsStock(true);
                    exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());

                    if (hors_stock.getJSONObject(i).has("reference")) {
                        exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                    }
                    exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());

                    exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());

                    exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                    exemplaireTMP.setHorsStock(true);
                    exemplaireTMP.setQuantiteActuel("10000");
                    exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                    exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
                    ObservableListExemplairesPannier.add(exemplaireTMP);
                }
            }
            element.setListProduits(ObservableListExemplairesPannier);
            // Rows reach the template through the CollectionBeanParam parameter; the report itself
            // is filled from a JREmptyDataSource, which supplies a single empty record.
            JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(element.getListProduits());
            HashMap<String, Object> para = new HashMap<>();
            para.put("CollectionBeanParam", itemJRB);
            para.put("Date", LocalDate.now().toString());
            para.put("NumDocument", element.getNumeroOrder() + "");

            para.put("tht", element.getTotal_lettre() + " dinars");
            para.put("Modele", "Facture de vente");
// ici les informations du magasin                           
            Magasin magasin = GetInfoMagasin();

            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
            para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");

            para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
            para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
            para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
            // The address is compared with the text "null", not with a Java null; a Java null
            // address is passed through unchanged.
            para.put("Adresse", !"null".equals(magasin.getAdresse()) ? magasin.getAdresse() : "/");

            para.put("imagelogo", FXMLLoginController.user.getLogo());

            para.put("codebarre", codebarre);
            para.put("attcodebarre", "Réf :" + attcodebarre);

// ici les informations du client 
            para.put("Concerner", element.getClient().getNom());
            // These client fields call toString() before the comparison, so a Java null email, RC,
            // NIF or NIS throws NullPointerException here.
            para.put("email_Concerner", !"null".equals(element.getClient().getEmail().toString()) ? element.getClient().getEmail() : "/");
            para.put("RC_Concerner", !"null".equals(element.getClient().getRc().toString()) ? element.getClient().getRc() : " ");
            para.put("NIF_Concerner", !"null".equals(element.getClient().getNif().toString()) ? element.getClient().getNif() : " ");
            para.put("NIS_Concerner", !"null".equals(element.getClient().getNis().toString()) ? element.getClient().getNis() : "Indéfini");
            para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : " ");
            para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : " ");
            para.put("Concerner", element.getClient().getNom());

            // Amounts are suffixed with the French currency name whatever the user's language.
            para.put("TotalTTC", element.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT", element.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_taxe", element.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_timber", element.getMontantTimber() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TVA", element.getTva());
            para.put("timber", element.getTimbre() != null ? element.getTimbre() : "0");
            para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
            para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionFactureProfoma.jrxml");
            // The template is compiled from XML on each print, so edits to the jrxml file take
            // effect without rebuilding.
            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
            JasperViewer view = new JasperViewer(jp, false);

            // The false argument keeps the application running when the viewer window is closed.
            JasperViewer.viewReport(jp, false);

        }
    }

    /**
     * Prints the sale bon for a saved quote the same way as the invoice, but with another template
     * and without the client tax identifiers. It has no null check, so callers must pass a saved
     * quote.
     */
    @FXML
    public void imprimerBonAchat(DevisModele element) throws SQLException, JRException, IOException, Exception {
        // The basket is replaced by the server's rows so the bon shows what was actually stored.
        ObservableListExemplairesPannier.clear();

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllDevis() + element.getId());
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
        if (objectTMP.getJSONObject("data").has("hors_stock")) {
            System.out.println("has exemp hors stock ");
            JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
            for (int i = 0; i < hors_stock.length(); i++) {
                ExemplaireModel exemplaireTMP = new ExemplaireModel();
                exemplaireTMP.setHorsStock(true);
                exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());

                if (hors_stock.getJSONObject(i).has("reference")) {
                    exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                }
                exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());

                exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());

                exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                exemplaireTMP.setQuantiteActuel("10000");
                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaireTMP);
            }
        }
        element.setListProduits(ObservableListExemplairesPannier);

        JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(element.getListProduits());
        HashMap<String, Object> para = new HashMap<>();
        para.put("CollectionBeanParam", itemJRB);
        para.put("Date", LocalDate.now().toString());
        para.put("NumDocument", element.getNumeroOrder() + "");
        para.put("tht", element.getTotal_lettre() + " dinars");
        para.put("Modele", "Bon de vente");
// ici les informations du magasin      

        Magasin magasin = GetInfoMagasin();
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
        para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");

        para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
        para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
        para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
        para.put("Adresse", !"null".equals(magasin.getAdresse()) ? magasin.getAdresse() : "/");
// ici les informations du client 
        para.put("Concerner", element.getClient().getNom());
        para.put("codebarre", codebarre);
        para.put("attcodebarre", "Réf :" + attcodebarre);
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        // Here client fields are null-checked directly, with "/" as the fallback.
        para.put("email_Concerner", element.getClient().getEmail() != null ? element.getClient().getEmail() : "/");
        para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : "/");
        para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : "/");

        para.put("TotalTTC", element.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TotalHT", element.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TVA", element.getTva());
        // The bon template receives a fixed "/" for the discount.
        para.put("remise", "/");
        para.put("somme_taxe", element.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());

        // get JasperPrint
        JasperDesign jasdi = JRXmlLoader.load("Fichier/BonCommandeVenteAuComptoire.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
//Display the report using JRViewer
        JasperViewer view = new JasperViewer(jp, false);

        JasperViewer.viewReport(jp, false);
    }

    /**
     * On Enter, looks the typed code up in the selected depot and acts only on exactly one match.
     * Lookup errors, including having no depot selected, are printed and leave the result empty.
     * Pricing, promotion and merging follow selectExemplaireFromStock; here, though, only new rows
     * are checked against stock, and a new row whose quantity is 0 or less is not added.
     */
    private void FiltrageExemplaireParCodeBarre() {
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    if (Text_Recherche.getText() != null && !Text_Recherche.getText().isEmpty()) {
                        ObservableList<ExemplaireModel> sortedData = FXCollections.observableArrayList();
                        try {
                            // The selected combobox index must exist in listDepots; with no
                            // selection it is -1 and get throws, which the catch below absorbs.
                            String depotID = listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()).getId();
                            sortedData.clear();
                            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteExemplaireParCodeBarre(depotID, Text_Recherche.getText()));
                            JSONArray element = objectTMP.getJSONArray("data");
                            for (int i = 0; i < element.length(); i++) {
                                ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i), null);
                                // Results are tagged with the selected depot so that basket
                                // matching by id and depot distinguishes the same article scanned
                                // from different depots.
                                exemplaire.setDepotForAchat(listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()));
                                sortedData.add(exemplaire);
                            }

                        } catch (Exception ex) {
                            System.out.println("err :" + ex);
                        }

                        // Zero matches or several matches add nothing; the field is still cleared
                        // below.
                        if (!sortedData.isEmpty() && sortedData.size() == 1) {
                            ExemplaireModel exemplaireTMP = sortedData.get(0);
                            if (ExemplaireIsExpire(exemplaireTMP)) {
                                Alert alert = new Alert(Alert.AlertType.ERROR);
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Alerte :   ");
                                alert.setContentText("L'article que vous avez sélectionné a expiré!");
                                alert.showAndWait();
                                // Returning here skips the clear at the end, so the expired code
                                // stays in the field.
                                return;

                            }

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
                                exemplaireTMP.setIsPromotion("Oui");

                            }
                            boolean containsItem = false;
                            for (ExemplaireModel exemplaireModel : ObservableListExemplairesPannier) {
                                if (exemplaireModel.getId().equals(exemplaireTMP.getId()) && exemplaireModel.getDepotForAchat().getId().equals(exemplaireTMP.getDepotForAchat().getId())) {
                                    containsItem = true;
                                    if (!exemplaireModel.getTypeVente().toLowerCase().equals("piece")) {
                                        TextInputDialog dialog = new TextInputDialog();
                                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                                            dialog.setTitle("Input Dialog");
                                            dialog.setHeaderText("S'il vous plait entrer une quantité en " + exemplaireTMP.getUniteVente() + " :");
                                            dialog.setContentText("Quantité:");
                                        }
                                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                                            dialog.setTitle("واجهة إدخال الكمية");
                                            dialog.setHeaderText("الرجاء إدخال كمية ب" + exemplaireTMP.getUniteVente() + " :");
                                            dialog.setContentText("الكمية:");
                                        }
                                        Optional<String> result = dialog.showAndWait();
                                        result.ifPresent(quantite -> {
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
                                // Merged rows are repriced from the toggle and the table is
                                // refreshed; their new quantity is not compared with stock on this
                                // path.
                                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail());
                                exemplaireTMP.setPrixVente(is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail());
                                TableurPannier.refresh();
                            } else {
                                if (!exemplaireTMP.getTypeVente().toLowerCase().equals("piece")) {
                                    TextInputDialog dialog = new TextInputDialog();
                                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                                        dialog.setTitle("Input Dialog");
                                        dialog.setHeaderText("S'il vous plait entrer une quantité en " + exemplaireTMP.getUniteVente() + " :");
                                        dialog.setContentText("Quantité:");
                                    }
                                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                                        dialog.setTitle("واجهة إدخال الكمية");
                                        dialog.setHeaderText("الرجاء إدخال كمية ب" + exemplaireTMP.getUniteVente() + " :");
                                        dialog.setContentText("الكمية:");
                                    }
                                    Optional<String> result = dialog.showAndWait();
                                    result.ifPresent(exemplaireTMP::setQuantiteAvendre);
                                } else {
                                    double currentQuantite = Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) + 1;
                                    exemplaireTMP.setQuantiteAvendre(currentQuantite + "");
                                }
                                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail());
                                exemplaireTMP.setPrixVente(is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail());
                                // Adds the new row only when its quantity is positive and no
                                // greater than getQuantiteActuel; the stock alert returns without
                                // clearing the search field.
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
                                    ObservableListExemplairesPannier.add(exemplaireTMP);
                                    TableurPannier.setItems(ObservableListExemplairesPannier);

                                }

                            }

                            // Runs for every single match that was not refused, including when
                            // nothing was added because the quantity was not positive.
                            calculeTarif();
                        }

                    }
                    // Clears the field after each handled Enter so the next scan starts from an
                    // empty field.
                    Text_Recherche.clear();
                }

            }
        });
    }

    /**
     * An expiry of "/" means the article never expires. Otherwise the yyyy-MM-dd date is parsed to
     * midnight and compared with now, so an article expiring today already counts as expired. An
     * unparseable date counts as not expired, while a null date throws NullPointerException, since
     * only ParseException is caught.
     */
    private boolean ExemplaireIsExpire(ExemplaireModel exemplaireTMP) {
        DateFormat jour = new SimpleDateFormat("yyyy-MM-dd");
        Date date_actuel = new Date();
        try {
            if (exemplaireTMP.getDateExpiration().equals("/")) {
                return false;
            }
            Date date_expiration = jour.parse(exemplaireTMP.getDateExpiration());
            System.out.println("date actuel :" + date_actuel + " date expiration :" + date_expiration);
            if ((date_expiration).before(date_actuel)) {
                System.out.println("produit est expire");
                return true;
            }
            return false;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Opens the client creation form; the new client is not selected for this quote, so
     * selectClient is still needed afterwards.
     */
    @FXML
    public void addClient(ActionEvent ev) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Clients/DetailsClient.fxml"));
        Parent root = fxmlLoader.load();
        DetailsClientsController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Ajouter client", false);
    }

    /**
     * Opens the article picker for the depot currently selected in the combobox and passes this
     * controller, so the picker window can reach selectExemplaireFromStock.
     */
    @FXML
    private void SelectExemplaire(ActionEvent ev) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Devis/ExemplaireParDepot.fxml"));
        Parent root = fxmlLoader.load();
        ExemplaireParDepotController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()), this);

        windowsTMP.OpenWithParametrs(root, "Ajouter client", false);
    }

    /**
     * Returns the screen to a new-quote state: empty basket, TVA 19, stamp 0 and disabled, totals
     * "0.0", and the logged-in user's default client. Setting TVA to 19 passes the range listener
     * unchanged.
     */
    private void ViderInfoVente() {
        devisTMP = null;
        ObservableListExemplairesPannier.clear();
        TableurPannier.getItems().clear();
        tva_textField.setText("19");

        timbre_textField.setText("0");
        timbre_textField.setDisable(true);
        reste_label.setText("0.0");
        montant_ht.setText("0.0");
        montant_total.setText("0.0");
        taxes_label.setText("0.0");
        clientID = FXMLLoginController.user.getClient().getId();
        label_client_fx.setText(FXMLLoginController.user.getClient().getNom());
        clientTMP = FXMLLoginController.user.getClient();
    }

    /**
     * Returns true when the displayed HT plus the client's outstanding credit exceeds the client's
     * credit threshold; passing (walk-in) clients are never blocked. Example: HT 300, credit 800,
     * threshold 1000 gives 1100 > 1000, so the save is refused.
     */
    private boolean VefSeuilCreditClient(ModeleClient clientTMP) {
        if (clientTMP.isIsPassager()) {
            return false;
        }
        try {
            System.out.println("id client : " + clientTMP.getId() + " clientID " + clientID);
            // The route uses the clientID field rather than the parameter's id; both are set
            // together by every shown path that changes the client.
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteCreditsClientsGlobal(clientID)).getJSONObject("data");
            System.out.println("get credit total " + objectTMP);
            if (objectTMP.has("credit")) {
                clientTMP.setCreditTotal(objectTMP.get("credit").toString());
            }
        } catch (Exception ex) {
            // On a network or JSON failure the check falls back to the credit already stored on
            // the client.
            System.out.println("err VefSeuilCreditClient : " + ex);
        }
        if (Double.parseDouble(montant_ht.getText()) + Double.parseDouble(clientTMP.getCreditTotal()) > Double.parseDouble(clientTMP.getSeuilCredit())) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the TVA field in range by resetting it to "19" when its value is 0 or above 99. For
     * example, typing "150" is accepted at "15" and then reset to "19". An empty field is allowed,
     * while non-numeric text throws from parseDouble inside the listener.
     */
    private void Change() {

        tva_textField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable,
                    String oldValue, String newValue) {
                if (!tva_textField.getText().isEmpty() && (Double.parseDouble(tva_textField.getText()) == 0 || Double.parseDouble(tva_textField.getText()) > 99)) {
                    tva_textField.setText("19");
                }

            }
        });

    }

    /**
     * Sets the French texts for labels, buttons and column headers; called from initialize before
     * the client name is written to its label.
     */
    @FXML
    public void VersionFR() {
        Text_Recherche.setPromptText("tapez pour chercher un commande d'achat");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);
        is_gros_fx.setText("(F7) Vente en gros");
        fx_tva.setText("TVA:");
        fx_timbre.setText("Timbre:");
        fx_pannier.setText("Pannier des produits sélectionnés");
        fx_totalHT.setText("Total HT:");
        fx_taxes.setText("Taxes");
        fx_totalTTC.setText("Total TTC");
        fx_reste.setText("Reste");
        btn_add.setText("Sélectionner par recherche (F5)");
        btn_addClient.setText("(F4) sélectionné client");

        //Table
        col_depot_pannier.setText("Depot");
        col_designation_pannier.setText("Désignation ");
        col_marque_pannier.setText("Marque");
        col_qantite_pannier.setText("Quantité");
        col_prix_pannier.setText("Prix (U)");
        col_total_pannier.setText("Total");
        //fin table
        btnValider.setText("(F9) Valider  (sans impression)");
        btnValider1.setText("(F10) Valider  (Imprimer un bon)");
        btnValider11.setText("(F11) Valider  (Facture)");
        btn_add1.setText("(F6) Article hors stock");
        fx_client.setText("Client");

    }

    /**
     * Sets the Arabic texts, including right-aligned search input. It also writes a generic client
     * title into label_client_fx, which initialize then overwrites with the default client's name.
     */
    @FXML
    public void VersionArb() {
        btn_add2.setText("إضافة من المفضلات");
        Text_Recherche.setPromptText("اكتب للبحث");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        is_gros_fx.setText("(F7) البيع بالجملة");
        fx_tva.setText("ضريبة القيمة المضافة");
        fx_tva.setWrapText(true);
        fx_timbre.setText("الختم:");
        fx_pannier.setText("المنتجات المختارة");
        fx_totalHT.setText("المبلغ الاجمالي الغير شامل لضريبة");
        fx_taxes.setText("مجموع الضريبة");
        fx_totalTTC.setText("المبلغ الاجمالي شامل لضريبة");
        fx_reste.setText("االمبلغ المتبق ");
        btn_add.setText("اختر المنتوج (F5)");
        btn_add1.setText("إختر منتوج خارج التخزين (F6)");
        btn_addClient.setText("(F4) اختر الزبون");

        //Table
        col_depot_pannier.setText("المخزن");
        col_designation_pannier.setText("الاسم ");
        col_marque_pannier.setText("العلامة التجارية");
        col_qantite_pannier.setText("الكمية");
        col_prix_pannier.setText("سعر الوحدة");
        col_total_pannier.setText("المجموع");
        //fin table
        btnValider.setText("(F9) تأكيد دون طباعة");
        btnValider1.setText("(F10) تأكيد مع طباعة القسيمة");
        btnValider11.setText("(F11) تأكيد مع طباعة الفاتورة");
        label_client_fx.setText("الزبون");
        fx_client.setText("الزبون");

    }

    /**
     * Fetches the store profile from the server's "data" object; each print calls it again instead
     * of caching.
     */
    private Magasin GetInfoMagasin() throws Exception {
        Magasin magasin = null;
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetInfosMagasin());
        JSONObject data = objectTMP.getJSONObject("data");
        magasin = Magasin.fromJson(data);
        return magasin;

    }

    /**
     * Writes the currency name, in French or Arabic according to the user's language, into the
     * four currency labels next to the totals.
     */
    private void Devise() {
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            Monay1.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay2.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay3.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay4.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            Monay1.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay2.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay3.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay4.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
        }
    }

    /**
     * Opens the favorites list for the depot currently selected in the combobox and passes this
     * controller so the chosen favorites can be added to this basket.
     */
    @FXML
    private void AjouterParFavoris(ActionEvent event) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Favoris/ListeProduitsFavoris.fxml"));
        Parent root = fxmlLoader.load();
        ListeProduitsFavorisController controller = fxmlLoader.getController();
        controller.initWindowDevis(windowsTMP, listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()), this);

        windowsTMP.OpenWithParametrs(root, "Ajouter exemplaire par favoris", false);
    }
}
