/*
 * Runs the sales screen for invoiced sales: products are put into a cart table, priced, totalled
 * with discount, VAT and stamp duty, and then sent to the server as a new or edited sale. Items
 * enter the cart through selectExemplaireFromStock, through the barcode field's Enter handler, or
 * through the out-of-stock form. Each entry path, and each quantity or price edit, ends in
 * calculeTarif followed by paiementTotal, which recompute the total labels from the cart list and
 * set the payment to the full amount. The three validation actions (F9, F10, F11) all go through
 * ajouter_vente. When it leaves the static venteTMP non-null, the action may print a sale slip or
 * an invoice with JasperReports, and then resets the screen through ViderInfoVente. Calling
 * initForUpdate after FXML loading switches the same screen to editing an existing sale: it loads
 * that sale's lines and hides the payment controls.
 */
package torlabex.Ventes.VentesFacture;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;
import com.jfoenix.controls.JFXToggleButton;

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
import torlabex.Models.VenteModel;
import torlabex.Models.VersementModel;
import torlabex.PrixExemplaire.ListePrixParExemplaireController;
import torlabex.Routage.ExternalRoute;
import torlabex.Ventes.formulaires.FormulaireProduitHorsStockController;
import torlabex.Ventes.formulaires.ListClientController;
import torlabex.components.WindowsComponent;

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
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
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

/**
 * The screen's state lives in a few fields: the cart list, the client fields and isUpdated. Every
 * total shown on screen is derived from the cart list and the remise, TVA, timbre and versement
 * text fields, and the listeners registered in Change tie those fields back into the
 * recalculation.
 */
public class DetailsVenteController implements Initializable {

    //================================ les composants des alerts and controles de saisi ================================//
    protected static Stage AjouterStage = null;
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
    @FXML
    private TableColumn<ExemplaireModel, String> col_total_pannier;
    @FXML
    protected JFXComboBox<String> depotCombobox;
    @FXML
    private Label montant_total;
    
    @FXML
    private Label taxes_label;
    @FXML
    private Label reste_label;
    private Label client_nom;
    @FXML
    private AnchorPane panel;
    @FXML
    private JFXTextField tva_textField;
    @FXML
    private JFXButton btn_paiementTotal;
    @FXML
    private JFXTextField timbre_textField;
    @FXML
    private JFXTextField banque_textField;
    @FXML
    private JFXTextField cheque_textField;
    @FXML
    private JFXTextField versement_textField;
    @FXML
    private JFXTextField remise_textField;
    @FXML
    private JFXComboBox<String> modalite_paiement_fx;

    @FXML
    private JFXToggleButton is_gros_fx;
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
    private Label label_client_fx;
    /**
     * Id of the client the sale is for. An empty string makes ajouter_vente refuse to save. It
     * starts as the logged-in user's default client, is cleared to "" after a successful save, and
     * is restored by ViderInfoVente.
     */
    String clientID = "";
    /**
     * Set only by initForUpdate and used only to build the update route in ajouter_vente, so it
     * stays empty for new sales.
     */
    String venteID = "";

    /**
     * Becomes true in initForUpdate. It switches ajouter_vente to the update route and skips the
     * cheque and bank field checks in the three validation actions. It also lets quantity edits
     * count the line's already sold quantity as available stock.
     */
    private boolean isUpdated = false;

    private WindowsComponent currentWindow;



    /**
     * Static, so every instance of this controller shares it. It is null before each save attempt
     * and after ViderInfoVente, and holds the server's response after a successful save; the
     * validation actions test it to decide whether to print and clear.
     */
    private static VenteModel venteTMP = null;

    // les listes avec les utils
    ObservableList<ModeleClient> listClients;
    ObservableList<String> listNamesClients;
    /**
     * Kept in the same order as the designations put into depotCombobox, so the combobox's
     * selected index can be used directly as an index into this list.
     */
    protected ObservableList<DepotModel> listDepots;

    ObservableList<ExemplaireModel> ObservableListExemplaireStock;
    /**
     * The backing list of TableurPannier and the only source calculeTarif sums, so any change to
     * it must be followed by calculeTarif to keep the labels right.
     */
    ObservableList<ExemplaireModel> ObservableListExemplairesPannier;
    FilteredList<ExemplaireModel> filterdata;
    /**
     * Static counter for ids given to out-of-stock items. The first such item gets "1", the next
     * "2", and so on. ViderInfoVente does not reset it, so ids keep growing across sales made
     * while the class stays loaded.
     */
    static int id_horsStock = 0;

    /**
     * The full client object behind clientID. The credit-limit check and the VenteModel built in
     * ajouter_vente use it.
     */
    ModeleClient clientTMP = null;

    @FXML
    private Label fx_tva;
    @FXML
    private Label fx_timbre;
    @FXML
    private Label titre;
    @FXML
    private Label fx_titre_pannier;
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
    private JFXButton btn_addClient;
    @FXML
    private JFXButton btn_horstock;
    @FXML
    private Label Monay1;
    @FXML
    private Label Monay2;
    @FXML
    private Label Monay3;
    @FXML
    private Label Monay4;
    @FXML
    private VBox Vcheque;
    @FXML
    private VBox VBanque;
    @FXML
    private Label fx_remise;
    @FXML
    private Label montant_remise;
    @FXML
    private Label Monay5;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Only the exact code "arb" relabels the controls in Arabic. Any other language keeps the
        // FXML texts, and later language checks test "fr" and "arb" separately.
        if (FXMLLoginController.user.getLangage().equals("arb")) {

            VersionArb();

        }
        // Currency labels come next, and then the default client. The default client is the
        // logged-in user's own client record, so a sale can be saved without picking a client
        // first.
        Devise();
        clientID = FXMLLoginController.user.getClient().getId();
        label_client_fx.setText(FXMLLoginController.user.getClient().getNom());
        clientTMP = FXMLLoginController.user.getClient();

        // The listeners are registered before the fields get their defaults below, so those
        // setText calls already pass through them. The versement listener can end in calculeTarif.
        Change();

        try {
            listClients = FXCollections.observableArrayList();
            listNamesClients = FXCollections.observableArrayList();
            listDepots = FXCollections.observableArrayList();

            // The cart list must exist before the versement field is set to "0" a few lines down.
            // That setText fires the versement listener, and CalculVersement can call
            // calculeTarif, which iterates this list.
            ObservableListExemplaireStock = FXCollections.observableArrayList();
            ObservableListExemplairesPannier = FXCollections.observableArrayList();
            // The defaults are 19 for the TVA rate, 0 for the discount percentage and 0 for the
            // payment. ViderInfoVente restores the same values after each sale.
            tva_textField.setText("19");
            remise_textField.setText("0");
            versement_textField.setText("0");

            // The payment choices are French labels for "fr" and Arabic labels for "arb", with
            // cash preselected. Its stamp rate of 1 matches what ModalityPaiement sets when cash
            // is chosen. The bank and cheque boxes stay hidden until a non-cash choice is made.
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                modalite_paiement_fx.getItems().addAll("Espece", "Cheque", "Banque");
                modalite_paiement_fx.setValue("Espece");
                timbre_textField.setText("1");
                VBanque.setVisible(false);
                Vcheque.setVisible(false);

            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                modalite_paiement_fx.getItems().addAll("نقدا", "شيك", "البنك");
                modalite_paiement_fx.setValue("نقدا");
                timbre_textField.setText("1");
                VBanque.setVisible(false);
                Vcheque.setVisible(false);

            }
            // The column bindings come first, then the extra button column, then the depot list
            // from the server. An exception from any of these is logged, and initialize carries on
            // with the barcode handler and the editable columns.
            setCellTable1();
            addButtonToTable();
            GetListeDepots();
        } catch (Exception ex) {
            Logger.getLogger(DetailsAchatController.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Wires the Enter key of the search field to a barcode lookup in the selected depot.
        FiltrageExemplaireParCodeBarre();

        // modifier quantité par saisir
        TableurPannier.setEditable(true);
        {
            // Setting onEditCommit replaces the column's default commit handler, so the typed
            // quantity reaches the model only through ModifierQuantiteParSaisir. The refresh then
            // redraws the cell from the model, which shows the old value again when the new one is
            // refused.
            col_qantite_pannier.setEditable(true);
            col_qantite_pannier.setCellFactory(TextFieldTableCell.forTableColumn());
            col_qantite_pannier.setOnEditCommit(editEvent
                    -> {
                TableColumn.CellEditEvent event = (TableColumn.CellEditEvent) editEvent;
                ExemplaireModel produit = (ExemplaireModel) event.getRowValue();
                try {
                    // The old value is passed along so that a quantity above stock can be put back
                    // on the item.
                    ModifierQuantiteParSaisir(produit, (String) event.getNewValue(), (String) event.getOldValue());
                    calculeTarif();
                    paiementTotal();
                    TableurPannier.refresh();

                } catch (IOException ex) {
                    Logger.getLogger(torlabex.Ventes.VentesAuComptoir.DetailsVenteController.class.getName()).log(Level.SEVERE, null, ex);

                }

            });

        }
        // modifier prix par saisir
        {
            // Price edits go through the same kind of custom commit handler. ModifierPrixParSaisir
            // stores the typed text without any check, then recalculates the line and the totals.
            col_prix_pannier.setEditable(true);
            col_prix_pannier.setCellFactory(TextFieldTableCell.forTableColumn());
            col_prix_pannier.setOnEditCommit(editEvent
                    -> {
                TableColumn.CellEditEvent event = (TableColumn.CellEditEvent) editEvent;
                ExemplaireModel produit = (ExemplaireModel) event.getRowValue();

                try {
                    ModifierPrixParSaisir(produit, (String) event.getNewValue());
                    calculeTarif();
                    paiementTotal();
                    TableurPannier.refresh();
                } catch (IOException ex) {

                }
            });

        }

    }

    private void setCellTable1() {
        // A product without a brand shows "/" instead of an empty cell.
        col_marque_pannier.setCellValueFactory((cellData) -> {
            MarqueModel marqueModel = cellData.getValue().getMarque();
            String designation = marqueModel != null ? marqueModel.getDesignation() : "/";
            return new SimpleStringProperty(designation);
        });
        // The depot column reads the depot attached to the line, which the barcode and stock paths
        // set. Out-of-stock lines have none and show "/".
        col_depot_pannier.setCellValueFactory((cellData) -> {
            DepotModel depotModel = cellData.getValue().getDepotForAchat();
            String designation = depotModel != null ? depotModel.getDesignation() : "/";
            return new SimpleStringProperty(designation);
        });
        // PropertyValueFactory looks up a property or getter by name on ExemplaireModel:
        // "designation" resolves to designationProperty() or getDesignation(), and "TotalHT"
        // resolves to getTotalHT().
        col_designation_pannier.setCellValueFactory(new PropertyValueFactory<>("designation"));
        col_qantite_pannier.setCellValueFactory(new PropertyValueFactory<>("quantiteAvendre"));
        col_prix_pannier.setCellValueFactory(new PropertyValueFactory<>("prixVente"));
        col_total_pannier.setCellValueFactory(new PropertyValueFactory<>("TotalHT"));

    }

    private void GetListeDepots() throws Exception {
        // Clears and refills the list on every call, so calling it again does not duplicate
        // depots. The server's "data" array is read in order.
        listDepots.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllDepot());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            listDepots.add(DepotModel.fromJson(element.getJSONObject(i)));
        }

        // A user with role "0" who gets no depots from the server still gets their default depot,
        // so the combobox is not left empty for them.
        if (FXMLLoginController.user.getRole().equals("0") && listDepots.isEmpty()) {
            listDepots.add(FXMLLoginController.user.getDefaultDepot());
        }

        // The combobox shows only designations. Because the stream keeps the list order, the
        // selected index matches listDepots, which SelectExemplaire, AjouterParFavoris and the
        // barcode handler rely on.
        depotCombobox.setItems(listDepots.stream()
                .map(DepotModel::getDesignation)
                .collect(Collectors.toCollection(FXCollections::observableArrayList))
        );
        // Preselects the first depot, so the barcode and product windows have a depot to work with
        // as soon as the screen opens.
        depotCombobox.getSelectionModel().select(0);
    }

    public void selectExemplaireFromStock(ExemplaireModel exemplaireTMP) throws IOException {

        // vérifier la date d'expiration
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
        // PROMOTION
        exemplaireTMP.setIsPromotion(is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail()
        );

        if (exemplaireTMP.getPromotion() == null) {
            exemplaireTMP.setPrixVente(is_gros_fx.isSelected() ? exemplaireTMP.getPrixDetail() : exemplaireTMP.getPrixGros()
            );

        } else {

            // With a promotion, its percentage is passed to setReductionGros or
            // setReductionDetail, and the value read back becomes the price. In retail mode both
            // the retail and the wholesale prices are overwritten; in wholesale mode only
            // prixVente is.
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
        // Ajouter à la liste ou Modifier la quantité du produit s'il existe
        boolean containsItem = false;
        // A cart line counts as the same item only when both the product id and the depot id
        // match. The same product taken from two depots therefore gets two separate lines.
        for (ExemplaireModel exemplaireModel : ObservableListExemplairesPannier) {
            if (exemplaireModel.getId().equals(exemplaireTMP.getId())) {
                {
                    if (exemplaireModel.getDepotForAchat().getId().equals(exemplaireTMP.getDepotForAchat().getId())) {
                        containsItem = true;

                        // Items not sold by the piece get a dialog, and the typed amount replaces
                        // the line's quantity; cancelling leaves it unchanged. Piece items add
                        // one, for example 2 becomes 3.
                        if (!exemplaireModel.getTypeVente().toLowerCase().equals("piece")) {
                            //Ouvrir une boite de dialogue pour saisir la quantité
                            TextInputDialog dialog = new TextInputDialog();
                            dialog.setTitle("Input Dialog");
                            dialog.setHeaderText("S'il vous plait entrer une quantité en " + exemplaireModel.getUniteVente() + " :");
                            dialog.setContentText("Quantité:");

                            // Afficher une boite de dialogue et obtenir la quantité saisir par l'utilisateur
                            Optional<String> result_quantite = dialog.showAndWait();
                            result_quantite.ifPresent(quantite -> {
                                exemplaireModel.setQuantiteAvendre(quantite);

                            });

                        } else {
                            double currentQuantiteEexemplaireModel = Double.parseDouble(exemplaireModel.getQuantiteAvendre()) + 1;
                            exemplaireModel.setQuantiteAvendre(currentQuantiteEexemplaireModel + "");

                        }
                        // From here on, exemplaireTMP points to the existing cart line, so the
                        // stock check and price updates act on the line shown in the table.
                        exemplaireTMP = exemplaireModel;

                    }
                }
            }

        }
        if (containsItem) {
            // A merged line above stock is reduced by one and the user is warned. For example,
            // with 3 in stock and 3 already in the cart, a new scan makes 4, which is set back to
            // 3. A quantity typed through the dialog is also only reduced by one.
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

                }
                // The line total is recomputed at the current retail or wholesale price, and
                // prixVente is reset to that price. This replaces any price typed earlier on that
                // line.
                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail());

                exemplaireTMP.setPrixVente(is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail());
                TableurPannier.refresh();
            }

        } else {

            // A new line gets its quantity the same way as a merged one: a dialog for weighed or
            // measured items, or one more than the quantity the model already carries for piece
            // items.
            if (!exemplaireTMP.getTypeVente().toLowerCase().equals("piece")) {
                //Ouvrir une boite de dialogue pour saisir la quantité
                TextInputDialog dialog = new TextInputDialog();
                dialog.setTitle("Input Dialog");
                dialog.setHeaderText("S'il vous plait entrer une quantité en " + exemplaireTMP.getUniteVente() + " :");
                dialog.setContentText("Quantité:");

                // Afficher une boite de dialogue et obtenir la quantité saisir par l'utilisateur
                Optional<String> result_quantite = dialog.showAndWait();
                result_quantite.ifPresent(exemplaireTMP::setQuantiteAvendre);
            } else {
                double currentQuantite = Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) + 1;
                exemplaireTMP.setQuantiteAvendre(currentQuantite + "");

            }

            exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail());
            exemplaireTMP.setPrixVente(is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail());

            // The line is added only when its quantity is above zero and within stock. A cancelled
            // dialog or a refused quantity adds nothing, but the totals below are still
            // recalculated.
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
                TableurPannier.refresh();

            }
        }

        // Refresh Totals 
        calculeTarif();
        // After every add, the totals are recomputed and the payment is set to the full TTC, so
        // the payment follows the cart until the user types a different amount.
        paiementTotal();
    }

    @FXML
    private void addExemplaireHorsStock() throws IOException {

        // Opens the out-of-stock item form. Its values are read once OpenWithParametrs returns.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/formulaires/FormulaireProduitHorsStock.fxml"));
        Parent root;
        root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();
        FormulaireProduitHorsStockController destinationController = ((FormulaireProduitHorsStockController) fxmlLoader.getController());
        destinationController.initStage(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Infos Article", false);

        // Nothing is added unless the form supplied a quantity, a price and a designation. A
        // closed or cancelled form leaves the cart unchanged.
        if (destinationController.getQuantite() != null && destinationController.getPrix() != null && destinationController.getDesignation() != null) {
            ExemplaireModel exemplaireTMP = new ExemplaireModel();
            exemplaireTMP.setDesignation(destinationController.getDesignation());
            // The id comes from the static counter, so out-of-stock lines added in the same
            // session get distinct ids.
            id_horsStock++;

            exemplaireTMP.setId(id_horsStock + "");
            exemplaireTMP.setQuantiteAvendre(destinationController.getQuantite());
            exemplaireTMP.setPrixVente(destinationController.getPrix());
            // The wholesale, retail and sale prices are all the form's price, so toggling
            // wholesale mode gives the same amount for this line.
            exemplaireTMP.setPrixGros(destinationController.getPrix());
            exemplaireTMP.setPrixDetail(destinationController.getPrix());
            // The flag exempts the line from the stock comparison in ModifierQuantiteParSaisir,
            // and makes the delete button match it by id alone, since it has no depot.
            exemplaireTMP.setHorsStock(true);

            exemplaireTMP.setTotalHT(destinationController.getQuantite(), destinationController.getPrix());
            ObservableListExemplairesPannier.add(exemplaireTMP);
            TableurPannier.setItems(ObservableListExemplairesPannier);
            calculeTarif();
            paiementTotal();

        }
    }

    private void SupprimerSection(ActionEvent event) {
        ExemplaireModel CurrentObjetStock = TableurPannier.getSelectionModel().getSelectedItem();
        int index = TableurPannier.getSelectionModel().getSelectedIndex();
        ObservableListExemplairesPannier.remove(index);

    }

    @FXML
    private void selectClient() throws Exception {
        // Load the XML page
        WindowsComponent windowsTMP = new WindowsComponent();
        // Opens the client list. The chosen client is read back once OpenWithParametrs returns.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/formulaires/ListClient.fxml"));
        Parent root;
        root = fxmlLoader.load();
        ListClientController controller = ((ListClientController) fxmlLoader.getController());
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Selectionné un Client", false);

        // A null result means no client was picked, and the current client is kept.
        if (controller.selectClient() != null) {
            clientTMP = controller.selectClient();
            clientID = clientTMP.getId();
            label_client_fx.setText(clientTMP.getNom());

        }

    }

    @FXML
    private void ajouter_vente() throws Exception, IOException {
        // Cleared first, so a refused or failed save leaves it null and the calling action neither
        // prints nor clears the screen.
        venteTMP = null;

        // A sale needs a client id and at least one cart line. Otherwise an error is shown and
        // nothing is sent.
        if (!clientID.isEmpty() && ObservableListExemplairesPannier.size() != 0) {
            VersementModel versementTMP = null;

            // In French, the payment label is lowercased to form the method code, giving "espece",
            // "cheque" or "banque". The bank and cheque texts are attached whatever the method is.
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                versementTMP = new VersementModel(versement_textField.getText(), modalite_paiement_fx.getValue().toLowerCase());
                versementTMP.setBanque(banque_textField.getText());
                versementTMP.setCheque(cheque_textField.getText());

            }
            // The Arabic labels are mapped to the same three lowercase method codes, so the server
            // gets the same values whatever the screen language.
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

            // s'il y'a credit avec seuil !

            if (VefSeuilCreditClient(clientTMP)) {

                // When the credit limit would be exceeded, the sale is refused and nothing is
                // sent; venteTMP stays null.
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

                // The HT total is read back from its label rather than recomputed. The raw value
                // of the remise field is then added to it to give the amount passed to VenteModel.
                double total = parseAmount(montant_ht.getText());

                double TotalSansRemise = total + parseAmount(remise_textField.getText());

                venteTMP = new VenteModel(TotalSansRemise + "", tva_textField.getText(), timbre_textField.getText(), clientTMP, remise_textField.getText(), versementTMP, ObservableListExemplairesPannier);

                // The body comes from toJsonAuComptoir. The "facture" key takes avecFacture's
                // value, which this class returns as true.
                JSONObject Myjson = venteTMP.toJsonAuComptoir(venteTMP);
                Myjson.put("facture", avecFacture());
                // Edits go to the update route for venteID, and new sales to the creation route.
                // In both cases the response's "data" object becomes venteTMP, whose id the print
                // methods use to fetch the saved details.
                if (isUpdated) {
                    // edit

                    venteTMP = VenteModel.fromJson(NetworkApi.httpPostToGet(Myjson, ExternalRoute.getRouteUpdateVentesComptoir(venteID)).optJSONObject("data"));
                } else {
                    venteTMP = VenteModel.fromJson(NetworkApi.httpPostToGet(Myjson, ExternalRoute.getRoutePostVentesComptoirAvecBon()).optJSONObject("data"));

                }
                // Clearing the client id right after saving means that a second click before
                // ViderInfoVente runs fails the client check instead of saving the sale twice.
                clientID = "";

                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    alert.setTitle("L'ajoute de vente");
                    alert.setHeaderText("Alerte :   ");
                    alert.setContentText("Vente ajoutée avec succès");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    alert.setTitle("إضافة  البيع");
                    alert.setHeaderText("معلومة :   ");
                    alert.setContentText("تمت إضافة البيع بنجاح");
                }
                alert.showAndWait();

            }

        } else {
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
        }
    }

    @FXML
    private void VenteSimple() {

        try {
            // Only new sales check the payment details: cheque needs both the bank and the cheque
            // number, and bank transfer needs the bank. Edits skip this, since initForUpdate hides
            // the payment controls.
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
            // ajouter la vente
            ajouter_vente();
            // The screen is cleared only when the save produced a sale. A refused sale keeps the
            // cart for correction.
            if (venteTMP != null) {
                ViderInfoVente();
            }
        } catch (Exception ex) {
            Logger.getLogger(DetailsVenteController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    @FXML
    private void VenteAvecBon() {
        try {

            // Same checks as VenteSimple, but the messages here are shown in French whatever the
            // user's language.
            if (!isUpdated && (modalite_paiement_fx.getValue().toLowerCase().equals("cheque") || modalite_paiement_fx.getValue().equals("شيك")) && (banque_textField.getText().isEmpty() || cheque_textField.getText().isEmpty())) {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("Si le modalité de paiement : cheque, le numéro de cheque et la banque est obligatoire");
                alert.showAndWait();
                return;
            } else if (!isUpdated && (modalite_paiement_fx.getValue().toLowerCase().equals("banque") || modalite_paiement_fx.getValue().equals("البنك")) && banque_textField.getText().isEmpty()) {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("Si le modalité de paiement : banque, le champ la banque est obligatoire");
                alert.showAndWait();
                return;
            }
            // ajouter la vente
            ajouter_vente();
            if (venteTMP != null) {
                // Printing comes before clearing. imprimerBonAchat refills the cart list from the
                // server's copy of the sale, and ViderInfoVente then empties it.
                imprimerBonAchat(venteTMP);
                ViderInfoVente();
            }

        } catch (Exception ex) {
            Logger.getLogger(DetailsVenteController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    @FXML
    private void VenteAvecFacture() {

        try {

            if (!isUpdated && (modalite_paiement_fx.getValue().toLowerCase().equals("cheque") || modalite_paiement_fx.getValue().equals("شيك")) && (banque_textField.getText().isEmpty() || cheque_textField.getText().isEmpty())) {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("Si le modalité de paiement : cheque, le numéro de cheque et la banque est obligatoire");
                alert.showAndWait();
                return;
            } else if (!isUpdated && (modalite_paiement_fx.getValue().toLowerCase().equals("banque") || modalite_paiement_fx.getValue().equals("البنك")) && banque_textField.getText().isEmpty()) {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("Si le modalité de paiement : banque, le champ la banque est obligatoire");
                alert.showAndWait();
                return;
            }
            // ajouter la vente
            ajouter_vente();
            if (venteTMP != null) {
                // Same sequence as VenteAvecBon, but prints the invoice template, which also shows
                // payment, stamp and credit details.
                imprimerFactureVente(venteTMP);
                ViderInfoVente();
            }

        } catch (Exception ex) {
            Logger.getLogger(DetailsVenteController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public void calculeTarif() {

        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setDecimalSeparator('.');
        // The pattern "#.##" rounds to at most two decimals and drops trailing zeros, so 1081.70
        // is shown as "1081.7". It uses the default locale's decimal separator, and parseAmount
        // turns a comma back into a dot when labels are read again.
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        String formattedNumber = "";
        double TotalHT = 0;
        double TotalTTC = 0;
        double Tva = 0;
        double Timbre = 0;

        // Sums the stored line totals, so a line whose quantity or price changed must have
        // setTotalHT called first, or it adds its old total.
        for (ExemplaireModel exemplaireModel : ObservableListExemplairesPannier) {
            TotalHT += exemplaireModel.getTotalHT();
        }

        // Calcul des remises
        double remise = (parseAmount(remise_textField.getText()) * TotalHT) / 100;
        // The discount field is a percentage of HT. For example, lines summing to 1000 with a
        // discount of 10 give 100 off, leaving an HT of 900.
        TotalHT = TotalHT - remise;

        // Calcul des taxes
        Tva = TotalHT * parseAmount(tva_textField.getText()) / 100;
        // VAT is applied to the discounted HT. Continuing the example, 19 percent of 900 is 171,
        // so the TTC before stamp duty is 1071.
        TotalTTC = TotalHT + Tva;
        Timbre = TotalTTC * parseAmount(timbre_textField.getText()) / 100;
        // le timbre est plafonné
        if (Timbre > 10000) {
            // Stamp duty is a percentage of the TTC, capped at 10000. At 1 percent, 1071 gives
            // 10.71, while a TTC of 2,000,000 would give 20000, which is cut to 10000.
            Timbre = 10000.0;
        }
        System.out.println("Timbre = " + Timbre);

        // Adding the stamp duty to the example gives a TTC of 1081.71.
        TotalTTC = TotalTTC + Timbre;
        // Calcul des reste
        double reste = TotalTTC - parseAmount(versement_textField.getText());
        // The remainder is the TTC minus the payment field. With a payment of 1000, the example
        // leaves 81.71; an empty or unreadable payment counts as 0.
        taxes_label.setText(decimalFormat.format(Tva));
        reste_label.setText(decimalFormat.format(reste));
        montant_total.setText(decimalFormat.format(TotalTTC));
        montant_ht.setText(decimalFormat.format(TotalHT));

        montant_remise.setText(decimalFormat.format(remise) + "");

    }

    @FXML
    private void ModifierTVA() {
        // StringUtils.isNumeric accepts only digits, so a rate such as "19.5" does not trigger a
        // recalculation. The isEmpty test excludes the empty string, which isNumeric in Commons
        // Lang 2 accepts.
        String tva = tva_textField.getText();
        if (StringUtils.isNumeric(tva) && !tva.isEmpty()) {
            calculeTarif();
            paiementTotal();
        }

    }

    @FXML
    private void ModifierTimbre() {
        // Same digit-only check as for TVA, so a decimal stamp rate typed here is ignored until
        // the totals are recalculated some other way.
        String timbre = timbre_textField.getText();
        if (StringUtils.isNumeric(timbre) && !timbre.isEmpty()) {
            calculeTarif();
            paiementTotal();

        }
    }

    @FXML
    private void ModalityPaiement() {

        // Cash sets the stamp rate to 1 and hides the bank and cheque boxes. Cheque shows both
        // boxes and bank transfer shows only the bank box, and both set the stamp rate to 0. Every
        // choice leaves the stamp field disabled.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            switch (modalite_paiement_fx.getValue()) {
                case "Espece":
                    VBanque.setVisible(false);
                    Vcheque.setVisible(false);
                    timbre_textField.setText("1");
                    timbre_textField.setDisable(true);
                    break;

                case "Cheque":
                    VBanque.setVisible(true);
                    Vcheque.setVisible(true);
                    timbre_textField.setText("0");
                    timbre_textField.setDisable(true);
                    break;

                case "Banque":
                    VBanque.setVisible(true);
                    Vcheque.setVisible(false);
                    timbre_textField.setText("0");
                    timbre_textField.setDisable(true);
                    break;

                default:
                    break;
            }

        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            switch (modalite_paiement_fx.getValue()) {
                case "نقدا":
                    VBanque.setVisible(false);
                    Vcheque.setVisible(false);
                    timbre_textField.setText("1");
                    timbre_textField.setDisable(true);
                    break;

                case "شيك":
                    VBanque.setVisible(true);
                    Vcheque.setVisible(true);
                    timbre_textField.setText("0");
                    timbre_textField.setDisable(true);

                    break;

                case "البنك":
                    VBanque.setVisible(true);
                    Vcheque.setVisible(false);
                    timbre_textField.setText("0");
                    timbre_textField.setDisable(true);
                    break;

                default:
                    break;

            }
        }

        // rafraichir le versement
        calculeTarif();
        // The totals are redone after the stamp rate changes, and the payment is set to the new
        // full TTC.
        paiementTotal();

    }

    @FXML
    private void KeysEvents(KeyEvent event) throws Exception {

        // The function keys F2 to F11 mirror the screen's buttons: pick a product, pick from
        // favourites, pick a client, add an out-of-stock item, toggle wholesale, pay in full, and
        // the three ways of validating a sale.
        KeyCode keyCode = event.getCode(); // get key code
        switch (keyCode) {

            case F2:
                // select exemplaire
                SelectExemplaire();
                break;
            case F3:
                // AJouter un Produit par favoris 
                AjouterParFavoris();

                break;
            case F4:
                selectClient();
                break;
            case F6:
                addExemplaireHorsStock();

                break;
            case F7:
                // F7 only flips the toggle. Lines already in the cart keep their prices, and the
                // new mode applies to items added afterwards.
                is_gros_fx.setSelected(!is_gros_fx.isSelected());
                break;
            case F8:
                paiementTotal();

                break;
            case F9:
                VenteSimple();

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

    @FXML
    private void paiementTotal() {
        // Setting the payment text fires the versement listener, so CalculVersement runs before
        // the calculeTarif call below.
        versement_textField.setText(montant_total.getText());

        // Recomputing after the payment equals the TTC brings the remainder to 0, for example a
        // TTC of 1081.71 paid 1081.71.
        calculeTarif();
    }

    @FXML
    private void CalculVersement() {
        // Called by the versement listener on every change of the payment text, including changes
        // the code makes itself.
        String versement = versement_textField.getText();

        double total = parseAmount(montant_total.getText());

        if (!versement.isEmpty()) {
            // A payment above the TTC is refused: with a TTC of 1081.71, typing 1100 shows a
            // warning and puts 1081.71 back.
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
                // This setText fires the listener again. The new value equals the total, so the
                // second pass goes to calculeTarif instead of warning again.
                versement_textField.setText(montant_total.getText());
            } else {
                calculeTarif();

            }

        }

    }
    
    @FXML
    private void CalculRemise() {
        // Digit-only check as for TVA. The remise listener in Change has already capped the value
        // before this runs.
        String remise = remise_textField.getText();
        if (StringUtils.isNumeric(remise) && !remise.isEmpty()) {

            calculeTarif();
            paiementTotal();

        }

    }

    private void Modifier(ExemplaireModel exemplaireTMP) throws IOException {

        TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle("Input Dialog");
        dialog.setHeaderText("S'il vous plait entrer une quantité:");
        dialog.setContentText("Quantité:");

        // Afficher une boite de dialogue et obtenir la quantité saisir par l'utilisateur
        Optional<String> result_quantite = dialog.showAndWait();
        result_quantite.ifPresent(quantite -> {

            if (Double.parseDouble(quantite) > 0) {

                double qteRestant;

                if (isUpdated) {
                    qteRestant = Double.parseDouble(exemplaireTMP.getQuantiteActuel()) + Double.parseDouble(exemplaireTMP.getQuantiteAvendre());
                } else {
                    qteRestant = Double.parseDouble(exemplaireTMP.getQuantiteActuel());
                }
                if (exemplaireTMP.isHorsStock() || (Double.parseDouble(quantite) <= qteRestant)) {
                    exemplaireTMP.setQuantiteAvendre(quantite);
                    exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                    TableurPannier.refresh();
                    // calcule total general 
                    calculeTarif();
                    paiementTotal();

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

                }

            }

        });

    }

    /**
     * Keeps the window that hosts this screen; initForUpdate sets the same field.
     */
    public void initWindow(WindowsComponent currentWindow) {
        this.currentWindow = currentWindow;
    }

    public void initForUpdate(VenteModel data, WindowsComponent windTMP) throws Exception {

        // Must run after FXML loading, since it fills controls created by initialize. From here
        // on, saving goes to the update route for this sale.
        isUpdated = true;
        currentWindow = windTMP;
        venteID = data.getId();
        clientTMP = data.getClient();
        label_client_fx.setText(data.getClient().getNom());

        clientID = data.getClient().getId();
        // The server's totals are shown first. Later changes to the payment or the rates recompute
        // these labels from the loaded lines.
        montant_ht.setText(data.getTotalHT());
        montant_total.setText(data.getTotalTTC());

        remise_textField.setText(data.getRemise());
        taxes_label.setText(data.getTaxes());
        tva_textField.setText(data.getTva());

        // Each saved line is rebuilt from its product details and depot, with the saved quantity
        // and unit price, and its line total is recomputed from those two values.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(data.getId())).getJSONObject("data");
        JSONArray element = objectTMP.getJSONArray("exemplaires");
        for (int i = 0; i < element.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element
                    .getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element
                    .getJSONObject(i).getJSONObject("depot")));

            exemplaire.setQuantiteAvendre(element.getJSONObject(i)
                    .get("quantite").toString());
            exemplaire.setPrixVente(element.getJSONObject(i).get("prix")
                    .toString());

            // The current stock is copied only when the server includes "quantiteActuelleTotale".
            // Quantity edits add the saved quantity to it, because the stored sale already took
            // that amount from stock.
            if (element.getJSONObject(i).getJSONObject("exemplaire_details")
                    .has("quantiteActuelleTotale")) {
                exemplaire.setQuantiteActuel(element.getJSONObject(i)
                        .getJSONObject("exemplaire_details")
                        .get("quantiteActuelleTotale").toString());
            }
            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(),
                    exemplaire.getPrixVente());
            ObservableListExemplairesPannier.add(exemplaire);

        }
        // Out-of-stock lines have no depot. They are rebuilt with the same price in all three
        // price fields and are flagged, so quantity edits skip the stock comparison.
        if (objectTMP.has("hors_stock")) {
            System.out.println("has exemp hors stock ");
            JSONArray hors_stock = objectTMP.getJSONArray("hors_stock");
            for (int i = 0; i < hors_stock.length(); i++) {
                ExemplaireModel exemplaireTMP = new ExemplaireModel();
                exemplaireTMP.setHorsStock(true);
                exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id")
                        .toString());
                exemplaireTMP.setDesignation(hors_stock.getJSONObject(i)
                        .get("designation").toString());
                exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i)
                        .get("prix").toString());
                exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i)
                        .get("prix").toString());
                exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i)
                        .get("prix").toString());
                exemplaireTMP
                        .setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite")
                                .toString());
                exemplaireTMP.setQuantiteActuel("10000");

                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(),
                        exemplaireTMP.getPrixVente());
                ObservableListExemplairesPannier.add(exemplaireTMP);
            }
        }
        TableurPannier.setItems(ObservableListExemplairesPannier);
        // The payment method, bank and cheque inputs, stamp field and full-payment button are
        // hidden or locked, because an edit keeps the sale's recorded payments.
        modalite_paiement_fx.setVisible(false);
        VBanque.setVisible(false);
        Vcheque.setVisible(false);
        // Setting the payment fires the versement listener, which can run calculeTarif and
        // overwrite the remainder. The server's remainder is therefore written on the next line,
        // after that happens.
        versement_textField.setText(data.getVersementsTotal() + "");
        versement_textField.setEditable(false);
        reste_label.setText(data.getRestantTotal());
        timbre_textField.setDisable(true);
        btn_paiementTotal.setVisible(false);

    }

  

    @FXML
    public void imprimerFactureVente(VenteModel element) throws SQLException, JRException, IOException, Exception {
        // A null sale only shows a warning. imprimerBonAchat has no such check.
        if (element == null) {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle("Avertissement");
            alert.setHeaderText("Alerte :   ");
            alert.setContentText("Veuillez Sélectionner vente d'abord!");
            alert.showAndWait();
        } else {
            // The on-screen cart is cleared and refilled from the server's copy of the sale, so
            // the report lists what was actually stored.
            ObservableListExemplairesPannier.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));

            JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            // Both barcode strings are required: getString throws when either key is missing,
            // which stops the print.
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");

            for (int i = 0; i < item.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(item
                        .getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(item
                        .getJSONObject(i).getJSONObject("depot")));

                exemplaire.setQuantiteAvendre(item.getJSONObject(i)
                        .get("quantite").toString());
                exemplaire.setPrixVente(item.getJSONObject(i).get("prix")
                        .toString());

                exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(),
                        exemplaire.getPrixVente());
                // totalfact carries each line total as text.
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaire);

            }
            if (objectTMP.getJSONObject("data").has("hors_stock")) {
                System.out.println("has exemp hors stock ");
                JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
                for (int i = 0; i < hors_stock.length(); i++) {
                    ExemplaireModel exemplaireTMP = new ExemplaireModel();
                    exemplaireTMP.setHorsStock(true);
                    exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id")
                            .toString());

                    if (hors_stock.getJSONObject(i).has("reference")) {
                        exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference")
                                .toString());
                    }

                    exemplaireTMP.setDesignation(hors_stock.getJSONObject(i)
                            .get("designation").toString());
                    exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i)
                            .get("prix").toString());
                    exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i)
                            .get("prix").toString());
                    exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i)
                            .get("prix").toString());
                    exemplaireTMP
                            .setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite")
                                    .toString());
                    exemplaireTMP.setQuantiteActuel("10000");

                    exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(),
                            exemplaireTMP.getPrixVente());
                    exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
                    ObservableListExemplairesPannier.add(exemplaireTMP);

                }
            }
            
            // The server-built list is attached to the sale and passed to the report as the
            // "CollectionBeanParam" parameter.
            element.setListProduits(ObservableListExemplairesPannier);

            JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(element.getListProduits());

            HashMap<String, Object> para = new HashMap<>();
            para.put("CollectionBeanParam", itemJRB);
            para.put("Date", element.getCreatedAt());
            para.put("NumDocument", element.getNumeroOrder() + "");
            para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
            // With no recorded payment, the method prints as "indéfini".
            para.put("modalite", element.getVersement() != null ? element.getVersement().getModalite() : "indéfini");
            para.put("Modele", "Facture de vente");

            // The shop's name and contact details are fetched from the server on every print.
            // Missing phone, email or website values print as "/", and the tax ids come from the
            // logged-in user.
            Magasin magasin = GetInfoMagasin();
            
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel",   magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Tel2",    magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Email",  magasin.getEmail() != null ? magasin.getEmail() : "/" );
            para.put("Site",  magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/" );
            para.put("RC",   FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/"   );
            para.put("NIF",  FXMLLoginController.user.getNif() != null ?  FXMLLoginController.user.getNif() : "/"  );
            para.put("NIS",    FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/" );
            // The address is compared with the literal text "null", which is printed as "/".
            para.put("Adresse", !"null".equals(magasin.getAdresse()) ? magasin.getAdresse() : "/" );


            para.put("imagelogo", FXMLLoginController.user.getLogo());

            para.put("codebarre", codebarre);
            para.put("attcodebarre", "Réf :" + attcodebarre);

            para.put("Concerner", element.getClient().getNom());
            // The client's email and tax ids are also compared with the literal text "null". Their
            // fallbacks differ by field: "/" for email, a blank for RC and NIF, and "Indéfini" for
            // NIS.
            para.put("email_Concerner", !"null".equals(element.getClient().getEmail().toString()) ? element.getClient().getEmail() : "/");
            para.put("RC_Concerner",	!"null".equals(element.getClient().getRc().toString()) ? element.getClient().getRc() : " ");
            para.put("NIF_Concerner", !"null".equals(element.getClient().getNif().toString()) ? element.getClient().getNif():" "  );
            para.put("NIS_Concerner", !"null".equals(element.getClient().getNis().toString()) ? element.getClient().getNis(): "Indéfini" );
            para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() :" " );
            para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone(): " " );



            para.put("Concerner", element.getClient().getNom());
            para.put("TotalTTC", element.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT", element.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_taxe", element.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_timber",element.getMontantTimber()+" " + FXMLLoginController.user.getDevise().getDesignation_fr());

            para.put("TVA", element.getTva());
            para.put("timber", element.getTimbre() != null ? element.getTimbre() : "0");
            para.put("remise", (element.getRemise() != null ? element.getRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("restant", element.getRestantTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            // The amount paid is derived as TTC minus the remainder. For example, a TTC of 1081.71
            // with 81.71 remaining prints 1000.0.
            double versementTotal = Double.parseDouble(element.getTotalTTC()) - Double.parseDouble(element.getRestantTotal());
            para.put("vers_total", versementTotal + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("credit_client", element.getClient().getCreditTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());

            para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
            para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition(): "/");

            // The template is loaded from a path relative to the working directory and compiled on
            // every print. The empty data source keeps the main band from iterating rows, which
            // reach the report only through the collection parameter. Passing false as the second
            // argument to viewReport keeps the application running when the viewer is closed.
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionFactureVente.jrxml");
            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
            JasperViewer jsfList = new JasperViewer(jp, false);
            JasperViewer.viewReport(jp, false);
        }
    }

    @FXML
    public void imprimerBonAchat(VenteModel element) throws SQLException, JRException, IOException, Exception {

        // Builds the cart and the parameters the same way as the invoice, but with no null check.
        // It prints the sale-slip template and omits the payment method, stamp, amount paid,
        // remainder and client credit.
        ObservableListExemplairesPannier.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));

        JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");

        for (int i = 0; i < item.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(item
                    .getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(item
                    .getJSONObject(i).getJSONObject("depot")));

            exemplaire.setQuantiteAvendre(item.getJSONObject(i)
                    .get("quantite").toString());
            exemplaire.setPrixVente(item.getJSONObject(i).get("prix")
                    .toString());

            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(),
                    exemplaire.getPrixVente());
            exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
            ObservableListExemplairesPannier.add(exemplaire);

        }
        if (objectTMP.getJSONObject("data").has("hors_stock")) {
            System.out.println("has exemp hors stock ");
            JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
            for (int i = 0; i < hors_stock.length(); i++) {
                ExemplaireModel exemplaireTMP = new ExemplaireModel();
                exemplaireTMP.setHorsStock(true);
                exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id")
                        .toString());

                if (hors_stock.getJSONObject(i).has("reference")) {
                    exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference")
                            .toString());
                }

                exemplaireTMP.setDesignation(hors_stock.getJSONObject(i)
                        .get("designation").toString());
                exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i)
                        .get("prix").toString());
                exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i)
                        .get("prix").toString());
                exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i)
                        .get("prix").toString());
                exemplaireTMP
                        .setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite")
                                .toString());
                exemplaireTMP.setQuantiteActuel("10000");

                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(),
                        exemplaireTMP.getPrixVente());
                exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaireTMP);

            }
        }
        
            element.setListProduits(ObservableListExemplairesPannier);

        JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(element.getListProduits());

        HashMap<String, Object> para = new HashMap<>();
        para.put("CollectionBeanParam", itemJRB);
        para.put("Date", element.getCreatedAt());
        para.put("NumDocument", element.getNumeroOrder() + "");
        para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
        // The same template can show different titles, and this value labels it as a sale slip.
        para.put("Modele", "Bon de vente");

        Magasin magasin = GetInfoMagasin();
            
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel",   magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Tel2",    magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Email",  magasin.getEmail() != null ? magasin.getEmail() : "/" );
            para.put("Site",  magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/" );
            para.put("RC",   FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/"   );
            para.put("NIF",  FXMLLoginController.user.getNif() != null ?  FXMLLoginController.user.getNif() : "/"  );
            para.put("NIS",    FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/" );
            para.put("Adresse", !"null".equals(magasin.getAdresse()) ? magasin.getAdresse() : "/" );
            para.put("Concerner", element.getClient().getNom());
            para.put("codebarre", codebarre);
            para.put("attcodebarre", "Réf :" + attcodebarre);

        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("email_Concerner", !"null".equals(element.getClient().getEmail().toString()) ? element.getClient().getEmail() : "/");
            para.put("RC_Concerner",	!"null".equals(element.getClient().getRc().toString()) ? element.getClient().getRc() : "/");
            para.put("NIF_Concerner", !"null".equals(element.getClient().getNif().toString()) ? element.getClient().getNif(): "/"  );
            para.put("NIS_Concerner", !"null".equals(element.getClient().getNis().toString()) ? element.getClient().getNis(): "Indéfini" );
            para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() :" " );
            para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone(): " " );

        
        para.put("TotalTTC", element.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TotalHT", element.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TVA", element.getTva());
        para.put("somme_taxe", element.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("remise", (element.getRemise() != null ? element.getRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());

        para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
        para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition(): "/");

        JasperDesign jasdi = JRXmlLoader.load("Fichier/BonCommande.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        JasperViewer jsfList = new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
    }

    private void FiltrageExemplaireParCodeBarre() {

        // The lookup runs only on Enter with a non-empty search text; other keys are ignored.
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {

                if (e.getCode() == KeyCode.ENTER) {

                    if (Text_Recherche.getText() != null
                            && !Text_Recherche.getText().isEmpty()) {

                        ObservableList<ExemplaireModel> sortedData = FXCollections
                                .observableArrayList();
                        try {
                            // The depot is taken by the combobox index, which matches listDepots
                            // by construction. Any network or parsing error is printed and leaves
                            // the result list empty, so nothing is added.
                            String depotID = listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()).getId();
                            sortedData.clear();
                            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteExemplaireParCodeBarre(depotID,Text_Recherche.getText()));
                            JSONArray element = objectTMP.getJSONArray("data");
                            for (int i = 0; i < element.length(); i++) {
                                // The item is parsed without a depot and then given the selected
                                // one, so the merge check below can compare depots as it does for
                                // items picked from the stock window.
                                ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i), null);
                                exemplaire.setDepotForAchat(listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()));
                                sortedData.add(exemplaire);
                            }
                        } catch (Exception ex) {
                            System.out.println("err :" + ex);

                        }

                        // Only the first match for the barcode is used; other matches are ignored.
                        if (!sortedData.isEmpty()) {
                            ExemplaireModel exemplaireTMP = sortedData.get(0);
                            // vérifier la date d'expiration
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
                            // The pricing rules are the same as in selectExemplaireFromStock,
                            // including the promotion case, so a scanned item gets the same price
                            // as one picked from the list.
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

                            // Ajouter à la liste ou Modifier la quantité du produit s'il existe
                            boolean containsItem = false;
                            // Same merge rule as for picked items: same product id and same depot
                            // increases the existing line instead of adding a second one.
                            for (ExemplaireModel exemplaireModel : ObservableListExemplairesPannier) {
                                if (exemplaireModel.getId().equals(exemplaireTMP.getId())) {
                                    {
                                        if (exemplaireModel.getDepotForAchat().getId().equals(exemplaireTMP.getDepotForAchat().getId())) {
                                            containsItem = true;

                                            if (!exemplaireModel.getTypeVente().toLowerCase().equals("piece")) {
                                                //Ouvrir une boite de dialogue pour saisir la quantité
                                                TextInputDialog dialog = new TextInputDialog();
                                                dialog.setTitle("Input Dialog");
                                                dialog.setHeaderText("S'il vous plait entrer une quantité en " + exemplaireModel.getUniteVente() + " :");
                                                dialog.setContentText("Quantité:");
                                                Optional<String> result_quantite = dialog.showAndWait();
                                                result_quantite.ifPresent(quantite -> {

                                                    exemplaireModel.setQuantiteAvendre(quantite);
                                                });
                                            } else {
                                                double currentQuantiteEexemplaireModel = Double.parseDouble(exemplaireModel.getQuantiteAvendre()) + 1;
                                                exemplaireModel.setQuantiteAvendre(currentQuantiteEexemplaireModel + "");

                                            }
                                            exemplaireTMP = exemplaireModel;

                                        }
                                    }
                                }

                            }
                            if (containsItem) {

                                if (Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) > 0) {

                                    // An over-stock merge is reduced by one and shows the same
                                    // warning as in selectExemplaireFromStock.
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

                                    }
                                    exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail());

                                    exemplaireTMP.setPrixVente(is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail());
                                    TableurPannier.refresh();

                                }

                            } else {
                                if (!exemplaireTMP.getTypeVente().toLowerCase().equals("piece")) {
                                    //Ouvrir une boite de dialogue pour saisir la quantité
                                    TextInputDialog dialog = new TextInputDialog();
                                    dialog.setTitle("Input Dialog");
                                    dialog.setHeaderText("S'il vous plait entrer une quantité en " + exemplaireTMP.getUniteVente() + " :");
                                    dialog.setContentText("Quantité:");
                                    Optional<String> result_quantite = dialog.showAndWait();
                                    result_quantite.ifPresent(exemplaireTMP::setQuantiteAvendre);

                                } else {
                                    double currentQuantite = Double.parseDouble(exemplaireTMP.getQuantiteAvendre()) + 1;
                                    exemplaireTMP.setQuantiteAvendre(currentQuantite + "");

                                }
                                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail());
                                exemplaireTMP.setPrixVente(is_gros_fx.isSelected() ? exemplaireTMP.getPrixGros() : exemplaireTMP.getPrixDetail());
                                // A new scanned line is added only with a positive quantity within
                                // stock, so a cancelled quantity dialog adds nothing.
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

                            // The totals are recalculated even when nothing was added, which also
                            // puts the payment back to the full TTC.
                            calculeTarif();
                            paiementTotal();
                        }

                    }
                    // The field is cleared on every Enter, whether or not something was found, so
                    // the next scan starts empty.
                    Text_Recherche.clear();

                }

            }

        });

    }

    private boolean ExemplaireIsExpire(ExemplaireModel exemplaireTMP) {
        // Compares the item's expiry date, parsed as yyyy-MM-dd, with the current moment.
        DateFormat jour
                = new SimpleDateFormat("yyyy-MM-dd");

        Date date_actuel = new Date();
        try {
            // "/" means the item has no expiry date and is never treated as expired.
            if (exemplaireTMP.getDateExpiration().equals("/")) {
                return false;
            }
            Date date_expiration = jour.parse(exemplaireTMP.getDateExpiration());
            System.out.println("date actuel :" + date_actuel + " date expiration :" + date_expiration);
            // The parsed date falls at midnight at the start of that day, so an item expiring
            // today counts as expired once that day has begun.
            if (date_expiration.before(date_actuel)) {
                System.out.println("produit est expire");
                return true;
            }
        } catch (ParseException e) {

            // A date that cannot be parsed is printed and treated as not expired.
            e.printStackTrace();
        }
        return false;
    }

    @FXML
    public void addClient(ActionEvent ev) throws Exception {

        // Opens the client creation form. The new client is not selected for this sale;
        // selectClient is still needed.
        WindowsComponent windowsTMP = new WindowsComponent();
        // Load the XML page
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Clients/DetailsClient.fxml"));
        Parent root;
        root = fxmlLoader.load();
        DetailsClientsController controller = ((DetailsClientsController) fxmlLoader.getController());
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Ajouter client", false);

    }

    @FXML
    protected void SelectExemplaire() throws Exception {

        // Load the XML page
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VentesFacture/ExemplaireParDepot.fxml"));
        Parent root;
        root = fxmlLoader.load();
        ExemplaireParDepotController controller = ((ExemplaireParDepotController) fxmlLoader.getController());
        // The stock window gets the selected depot and this controller, so it can hand chosen
        // items back to this screen.
        controller.initWindow(windowsTMP, listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()), this);
        windowsTMP.OpenWithParametrs(root, "Ajouter client", false);

    }

    private void ViderInfoVente()  {
        // Clearing venteTMP first keeps a later action from seeing the previous sale.
        venteTMP = null;
        ObservableListExemplairesPannier.clear();
        TableurPannier.getItems().clear();
        tva_textField.setText("19");
        remise_textField.setText("0");
        versement_textField.setText("0");
        modalite_paiement_fx.setValue(FXMLLoginController.user.getLangage().equals("arb") ? "نقدا" : "Espece");
        timbre_textField.setText("1");
        reste_label.setText("0.0");
        montant_ht.setText("0.0");
        montant_total.setText("0.0");
        taxes_label.setText("0.0");
        // The logged-in user's default client is restored, so the next sale can be saved without
        // picking a client.
        clientID = FXMLLoginController.user.getClient().getId();
        label_client_fx.setText(FXMLLoginController.user.getClient().getNom());
        clientTMP = FXMLLoginController.user.getClient();

    }
    // une vente facturée ; l'éditeur du comptoir enregistre les siennes sans facture
    protected boolean avecFacture() {
        // Its value goes into the sale request under the "facture" key in ajouter_vente. It is
        // protected, so a subclass can return a different value.
        return true;
    }

    private double parseAmount(String value) {
        // Null, empty and blank strings all count as 0, so empty fields and labels enter the
        // totals as zero.
        if (value == null || value.trim().isEmpty()) {
            return 0.0;
        }

        try {
            // force dot decimal
            return Double.parseDouble(value.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    private boolean VefSeuilCreditClient(ModeleClient clientTMP) {
        // A walk-in client (isPassager) is never checked against a credit limit.
        if (clientTMP.isIsPassager()) {
            return false;
        }
        // A sale paid in full adds no debt, so the limit is not checked. The test compares the
        // payment field with the TTC label after both are parsed.
        if (parseAmount(versement_textField.getText()) == parseAmount(montant_total.getText())) {
            return false;
        }

        try {
            System.out.println("id client : " + clientTMP.getId() + " clientID " + this.clientID);
            // The client's current credit is fetched using the clientID field. When the call
            // fails, or the response has no "credit" value, the credit already stored on the
            // client is used.
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteCreditsClientsGlobal(clientID));
            objectTMP = objectTMP.getJSONObject("data");
            System.out.println("get credit total " + objectTMP);
            if (objectTMP.has("credit")) {
                clientTMP.setCreditTotal(objectTMP.get("credit").toString());

            }
        } catch (Exception ex) {
            System.out.println("err VefSeuilCreditClient : " + ex);

        }

        System.out.println("montant_ht.getText(): " + montant_total.getText());
        System.out.println("seuil credit  : " + clientTMP.getSeuilCredit());

        double total = parseAmount(montant_total.getText());
        double creditTotal = parseAmount(clientTMP.getCreditTotal());
        double seuilCredit = parseAmount(clientTMP.getSeuilCredit());

        // The check returns true, meaning refuse, when the TTC plus the existing credit exceeds
        // the limit. For example, 5000 plus 3000 against a limit of 7000 is refused. An empty or
        // unreadable limit counts as 0.
        return total + creditTotal > seuilCredit;
    }

    private void Change() {
        // These listeners react to every text change, including changes the code makes itself.
        tva_textField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue,
                    String newValue) {

                if (!tva_textField.getText().isEmpty()) {

                    // A TVA of 0 or above 99 is replaced by 19. Typing "0" or "150" therefore
                    // turns into "19".
                    if ((Double.parseDouble(tva_textField.getText()) == 0) || (Double.parseDouble(tva_textField.getText()) > 99)) {
                        tva_textField.setText("19");

                    }

                }

            }
        });

        // The discount text is compared with the TTC label and capped at that amount.
        remise_textField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue,
                    String newValue) {
                if (!remise_textField.getText().isEmpty()) {

                    double total = parseAmount(montant_total.getText());

                    if (parseAmount(remise_textField.getText()) > total) {
                        // For example, with a TTC of 500, typing 600 is replaced by "500.0".
                        remise_textField.setText(total + "");

                    }

                }

            }
        });

        versement_textField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue,
                    String newValue) {

                // Every change to the payment, typed or set by code, goes through
                // CalculVersement's overpayment check.
                CalculVersement();

            }
        });


    }

    @FXML
    public void VersionArb() {

      
        // Called from initialize only when the language is "arb". It replaces the labels, prompts
        // and column titles of this screen with Arabic text and right-aligns the search field.
        fx_remise.setText("مجموع التخفيض");
        btn_add1.setText("إضافة من المفضلات");
        Text_Recherche.setPromptText("اكتب للبحث");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        is_gros_fx.setText("(F7) البيع بالجملة");
        fx_tva.setText("ضريبة القيمة المضافة");
        fx_tva.setWrapText(true);
        fx_timbre.setText("الختم:");
        titre.setText("إعداد المبيعات");
        fx_titre_pannier.setText("سلة التسوق");
        btn_paiementTotal.setText("(F8) دفع المبلغ الإجمالي");
        fx_totalHT.setText("المبلغ الاجمالي الغير شامل لضريبة");
        fx_taxes.setText("مجموع الضريبة");
        fx_totalTTC.setText("المبلغ الاجمالي شامل لضريبة");
        fx_reste.setText("االمبلغ المتبق ");
        btn_add.setText("اختر المنتوج (F2)");
        remise_textField.setPromptText("الخسم");
        versement_textField.setPromptText("الدفع");
        banque_textField.setPromptText("البنك");
        cheque_textField.setPromptText("رقم الشيك");
        col_depot_pannier.setText("المستودع");
        col_designation_pannier.setText("الاسم ");
        col_marque_pannier.setText("العلامة التجارية");
        col_qantite_pannier.setText("الكمية");
        col_prix_pannier.setText("سعر الوحدة");
        col_total_pannier.setText("المجموع");
        btnValider.setText("(F9) تأكيد دون طباعة");
        btnValider1.setText("(F10) تأكيد مع طباعة القسيمة");
        btnValider11.setText("(F11) تأكيد مع طباعة الفاتورة");
        btn_horstock.setText("(F6) منتج خارج التخزين");

    }

    private void ModifierPrix(ExemplaireModel exemplaireTMP) throws IOException {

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
        // Afficher une boite de dialogue et obtenir le prix saisi par l'utilisateur
        dialog.showAndWait().ifPresent(quantite -> {

            exemplaireTMP.setPrixVente(quantite);
            exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
            TableurPannier.refresh();
            calculeTarif();
            paiementTotal();

        });

    }

    /**
     * Opens the price list window for one cart line.
     */
    private void ModifierPrixParListe(ExemplaireModel exemplaireTMP) throws IOException, Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        // Load the XML page
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/PrixExemplaire/ListePrixParExemplaire.fxml"));
        Parent root;
        root = fxmlLoader.load();
        ListePrixParExemplaireController controller = ((ListePrixParExemplaireController) fxmlLoader.getController());
        controller.initWindow(windowsTMP, exemplaireTMP);
        windowsTMP.OpenWithParametrs(root, "Liste prix", false);
        // The line total is recomputed from prixVente once the window has returned, so a price
        // chosen there reaches the totals.
        exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
        TableurPannier.refresh();
        calculeTarif();
        paiementTotal();

    }

    private Magasin GetInfoMagasin() throws Exception {

        // Reads the "data" object of the shop-information route, which both print methods use for
        // the header.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetInfosMagasin());
        JSONObject data = objectTMP.getJSONObject("data");
        return Magasin.fromJson(data);
    }

    // Afficher la devise selon la langue
    private void Devise() {

        // The five currency labels show the user's currency name in French or in Arabic, depending
        // on the language code.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            this.Monay1.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            this.Monay2.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            this.Monay3.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            this.Monay4.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            this.Monay5.setText(FXMLLoginController.user.getDevise().getDesignation_fr());

        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            this.Monay1.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            this.Monay2.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            this.Monay3.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            this.Monay4.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            this.Monay5.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
        }

    }

    @FXML
    protected void AjouterParFavoris() throws Exception {
        // Load the XML page
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Favoris/ListeProduitsFavoris.fxml"));
        Parent root;
        root = fxmlLoader.load();
        ListeProduitsFavorisController controller = ((ListeProduitsFavorisController) fxmlLoader.getController());
        // The favourites window gets the selected depot and this controller, in the same way as
        // SelectExemplaire.
        controller.initWindowFacture(windowsTMP, listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()), this);
        windowsTMP.OpenWithParametrs(root, "Ajouter exemplaire par favoris", false);

    }

    private void ModifierQuantiteParSaisir(ExemplaireModel exemplaireTMP, String quantite, String Oldquantite) throws IOException {

        // A quantity of zero or less is ignored, and the refresh after the commit shows the
        // previous value again.
        if (Double.parseDouble(quantite) > 0) {
            System.out.println(" exemplaireTMP.getQuantiteActuel() " + exemplaireTMP.getQuantiteActuel());
            double qteRestant;
            // When editing a saved sale, the line's sold quantity is added back to the stock. For
            // example, 5 in stock with 3 already sold allows up to 8.
            if (isUpdated) {
                qteRestant = Double.parseDouble(exemplaireTMP.getQuantiteActuel()) + Double.parseDouble(exemplaireTMP.getQuantiteAvendre());
            } else {
                qteRestant = Double.parseDouble(exemplaireTMP.getQuantiteActuel());
            }
            // Out-of-stock lines skip the stock comparison. Any accepted quantity has its line
            // total recomputed at the line's current sale price.
            if (exemplaireTMP.isHorsStock() || (Double.parseDouble(quantite) <= qteRestant)) {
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
                // A refused quantity puts the previous value back on the item before the warning
                // is shown.
                exemplaireTMP.setQuantiteAvendre(Oldquantite);
                TableurPannier.refresh();
                alert.showAndWait();

            }

        }
    }

    private void  ModifierPrixParSaisir(ExemplaireModel exemplaireTMP, String prix) throws IOException {

            // The typed text is stored as the unit price without checks, and the line total is
            // recomputed from it.
            exemplaireTMP.setPrixVente(prix);
            exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
            TableurPannier.refresh();
            calculeTarif();
            paiementTotal();
    }

    private void addButtonToTable() {
        // Adds a trailing column with a price list icon and a delete icon on each row. Its header
        // is "Plus info" in French and the Arabic equivalent for "arb".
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

                    // Each cell builds its own icons and tooltips once, then reuses them as the
                    // table recycles the cell across rows.
                    private HBox ele = new HBox();
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    Tooltip label_mony = new Tooltip("Liste de prix");

                    {

                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");

                        delete.setFill(Color.valueOf("#C02626"));
                        delete.setSize("25");
                        delete.setCursor(Cursor.HAND);

                        FontAwesomeIconView mony = new FontAwesomeIconView();
                        mony.setGlyphName("MONEY");
                        mony.setFill(Color.valueOf("#155DFC"));
                        mony.setCursor(Cursor.HAND);
                        mony.setSize("25");

                        Tooltip.install(delete, label_Delete);
                        Tooltip.install(mony, label_mony);

                        ele.getChildren().add(mony);
                        ele.getChildren().add(delete);
                        ele.setAlignment(Pos.CENTER);
                        ele.setSpacing(15);

                        // The row's item is found from the cell's current index, so it follows the
                        // cell as it is reused for other rows.
                        delete.setOnMouseClicked((MouseEvent event) -> {
                            ExemplaireModel element = getTableView().getItems().get(
                                    getIndex());
                            // The quantity is set to 0 before removal, so an item object that is
                            // added again later starts from zero.
                            element.setQuantiteAvendre("0");
                            if (element.isHorsStock()) {
                                // Out-of-stock lines are removed by id alone. Stock lines need the
                                // same id and the same depot, so the same product's line from
                                // another depot stays.
                                ObservableListExemplairesPannier.removeIf(elemntTMP -> elemntTMP.getId()
                                        .equals(element.getId()));

                            } else {
                                ObservableListExemplairesPannier.removeIf(elemntTMP -> elemntTMP.getId()
                                        .equals(element.getId()) && elemntTMP.getDepotForAchat().getId()
                                        .equals(element.getDepotForAchat().getId()));

                            }
                            TableurPannier.refresh();
                            calculeTarif();
                            paiementTotal();

                        });

                        // Opens the price list for this row. Any error is printed, and the price
                        // and totals are left as they were.
                        mony.setOnMouseClicked((MouseEvent event) -> {
                            ExemplaireModel element = getTableView().getItems().get(
                                    getIndex());
                            try {
                                ModifierPrixParListe(element);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });

                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty rows get no icons, so the buttons appear only next to real cart
                        // lines.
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

        // The column is appended after the FXML-defined columns, so it is always the last one.
        TableurPannier.getColumns().add(colBtn);

    }

}
