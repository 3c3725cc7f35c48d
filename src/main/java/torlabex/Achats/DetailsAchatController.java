/*
 * Drives the purchase entry window. A cart of stock items shown in TableurPannier is filled by
 * barcode search, a depot item picker, a supplier order number or a newly created article, and the
 * interactive paths ask for quantity and price through the FormulaireInfosArticle form. After a
 * cart change, calculeTarif derives HT, VAT, stamp duty, TTC and the remaining balance from the
 * cart and the text fields, and paiementTotal usually follows to prefill the payment. The cart and
 * depot lists are static, so every open instance shares them, and initialize, initForUpdate,
 * LaodExemplairesFromDatabase and the print methods reset them. The caller must run initWindow,
 * initForUpdate or initForArchive after loading, so that currentWindow is set before a save closes
 * it; saving posts an AchatModel to a create or update route and may print a voucher or invoice
 * with JasperReports.
 */
package torlabex.Achats;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.ArticlesExemplaireSimplesPackage.DetailsExemplaireController;
import torlabex.Fournisseurs.DetailsFournisseurController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.AchatModel;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.Magasin;
import torlabex.Models.ModeleFournisseur;
import torlabex.Models.VersementModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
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
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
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

public class DetailsAchatController implements Initializable {

    @FXML
    private TableView<ExemplaireModel> TableurPannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_depot_pannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_designation_pannier;
    @FXML
    private TableColumn<ExemplaireModel, Integer> col_qantite_pannier;
    @FXML
    private TableColumn<ExemplaireModel, Integer> col_prix_pannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_total_pannier;
    @FXML
    private JFXComboBox<String> depotCombobox;
    @FXML
    private Label montant_total;
    @FXML
    private Label taxes_label;
    @FXML
    private Label reste_label;
    private Label fournisseur_nom;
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
    private TextField num_commande_fx;
    @FXML
    private HBox HtVTimber;
    @FXML
    private HBox h1;
    @FXML
    private HBox HModalite;
    @FXML
    private VBox Vinfo;
    @FXML
    private VBox VMontant;
    @FXML
    private VBox vConfig;

    @FXML
    private HBox HTotalHT;
    @FXML
    private HBox HTaxes;

    /**
     * Instance totals with these names are shadowed by the locals of calculeTarif, which computes
     * and displays its totals without writing them here.
     */
    double TotalHT = 0;
    double TotalTTC = 0;
    double Taxes;
    /**
     * Set only by initForUpdate. When true, the payment-mode checks in the three save methods are
     * skipped and the save posts to the update route for achatID instead of creating a purchase.
     */
    private boolean isUpdated = false;
    @FXML
    private JFXComboBox<String> modalite_paiement_fx;
    @FXML
    private JFXTextField versement_textField;
    @FXML
    private JFXTextField timbre_textField;
    @FXML
    private JFXTextField banque_textField;
    @FXML
    private JFXTextField cheque_textField;
    @FXML
    private Label label_fournisseur_fx;
    /**
     * Empty means no supplier is chosen, which blocks every save method. It is filled from the
     * logged-in user's supplier, the supplier picker, a loaded supplier order, initForUpdate or
     * initForArchive.
     */
    String fournisseurID = "";
    /**
     * Server id of the purchase being edited, set by initForUpdate and used only to build the
     * update route.
     */
    String achatID = "";
    /**
     * Window hosting this form, handed in by initWindow or initForUpdate and closed after a
     * successful save.
     */
    WindowsComponent currentWindow;
    static Stage myStageGestionComm;
    static Stage stage1 = new Stage();
    /**
     * Static depot list rebuilt by GetListeDepots. It is kept in the same order as the
     * depotCombobox items, so the combo box's selected index can be used directly as an index into
     * this list.
     */
    static ObservableList<DepotModel> listDepots;
    static ObservableList<ExemplaireModel> ObservableListExemplaireStock
            = FXCollections.observableArrayList();
    /**
     * Static cart backing TableurPannier and shared by all instances of this controller.
     * initialize, initForUpdate, LaodExemplairesFromDatabase and both print methods clear it
     * before refilling it, so opening or printing another purchase replaces what another open
     * window showed.
     */
    static ObservableList<ExemplaireModel> ObservableListExemplairesPannier
            = FXCollections.observableArrayList();
    FilteredList<ExemplaireModel> filterdata;
    @FXML
    private Button add_fournisseur;
    @FXML
    private JFXButton btn_paiementTotal;
    @FXML
    private Label fx_totalht;
    @FXML
    private Label fx_taxes;
    @FXML
    private Label fx_ttc;
    @FXML
    private Label fx_reste;
    @FXML
    private Label fx_tva;

    @FXML
    private Label fx_timber;
    @FXML
    private JFXButton btn_fournisseur;
    @FXML
    private Label fx_pannier;
    @FXML
    private JFXButton btn_select_exempl;
    @FXML
    private JFXButton btn_select_exempl1;

    @FXML
    private Label fx_label_fournisseur;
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

    /**
     * Runs once after FXML injection: applies the interface language, hooks the VAT and payment
     * listeners, resets the shared cart and loads the depots. Only the values fr and arb are
     * handled; any other language keeps the FXML texts and an empty payment-mode list. Any
     * exception in the setup block, including a failed depot request, is logged and shown in an
     * error alert instead of reaching the loader.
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
        // Keeps the VAT rate within 0 to 99, so entering 120 or -5 resets the field to 19. An
        // empty field passes, but text that is not a number makes Double.parseDouble throw inside
        // the listener.
        tva_textField.textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (!tva_textField.getText().isEmpty()) {

                    if ((Double.parseDouble(tva_textField.getText()) < 0) || (Double.parseDouble(tva_textField.getText()) > 99)) {
                        tva_textField.setText("19");
                    }
                }

            }
        });
        // Each change of the payment text, including those made by paiementTotal, runs
        // CalculVersement. That method caps the payment at the TTC total and recalculates the
        // balance.
        versement_textField.textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                CalculVersement();

            }
        });
        // A user tied to a supplier starts with that supplier preselected, so fournisseurID is
        // already non-empty for them.
        if (FXMLLoginController.user.getFournisseur() != null) {
            this.label_fournisseur_fx.setText(FXMLLoginController.user.getFournisseur().getNom());
            this.fournisseurID = FXMLLoginController.user.getFournisseur().getId();
        }
        add_fournisseur.setOnMouseExited(event -> {
            Tooltip tooltip = new Tooltip("Ajouter une nouvelle fournisseur");
            Tooltip.install(add_fournisseur, tooltip);
        });
        try {
            listDepots = FXCollections.observableArrayList();
            // The cart is static, so leftovers from a previously opened purchase window are
            // discarded here.
            ObservableListExemplairesPannier.clear();
            versement_textField.setText("0");
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                // The mode labels are localized. The save methods map the Arabic labels back to
                // espece, cheque or banque, and ModalityPaiement switches on these exact strings.
                // A stamp of 1 percent goes with the cash default.
                modalite_paiement_fx.getItems().addAll("Espece", "Cheque", "Banque");
                modalite_paiement_fx.setValue("Espece");
                timbre_textField.setText("1");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                modalite_paiement_fx.getItems().addAll("نقدا", "شيك", "البنك");
                modalite_paiement_fx.setValue("نقدا");
                timbre_textField.setText("1");
            }

            // The columns and the action column are set up before any cart data arrives.
            // GetListeDepots runs last because it is the only network call in this block and may
            // throw.
            setCellTable1();
            addButtonToTable();
            FiltrageExemplaireParCodeBarre();
            GetListeDepots();

        } catch (Exception e2) {
            Logger.getLogger(DetailsAchatController.class.getName()).log(Level.SEVERE, null, e2);
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setContentText(String.valueOf(e2.getMessage()));
            alert.show();
        }

    }

    /**
     * Binds the cart columns. The depot column is computed from the line's depot and shows an
     * empty cell when none is attached; the others read bean getters through PropertyValueFactory,
     * for example quantiteAcheter through getQuantiteAcheter and TotalHT through getTotalHT.
     */
    private void setCellTable1() {
        col_depot_pannier.setCellValueFactory(cellData -> {
            DepotModel depotModel = cellData.getValue().getDepotForAchat();
            String designation = (depotModel != null) ? depotModel.getDesignation() : "";
            return new SimpleStringProperty(designation);
        });
        col_designation_pannier.setCellValueFactory(new PropertyValueFactory<>("designation"));
        col_qantite_pannier.setCellValueFactory(new PropertyValueFactory<>("quantiteAcheter"));
        col_prix_pannier.setCellValueFactory(new PropertyValueFactory<>("prixAchat"));
        col_total_pannier.setCellValueFactory(new PropertyValueFactory<>("TotalHT"));

    }

    /**
     * Appends an action column with edit and delete icons on each row, its header following the
     * user's language. Both actions end by refreshing the table and recomputing the totals and the
     * payment.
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
                // Each cell builds its icon box once in the initializer block and reuses it for
                // whatever row it currently shows. The handlers therefore read the row through
                // getIndex() at click time instead of capturing an item.
                final TableCell<ExemplaireModel, Void> cell = new TableCell<ExemplaireModel, Void>() {
                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    HBox ele = new HBox();

                    {
                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setSize("20");
                        update.setFill(Color.valueOf("#148800"));
                        update.setCursor(Cursor.HAND);

                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setSize("20");
                        delete.setFill(Color.valueOf("#C02626"));
                        delete.setCursor(Cursor.HAND);

                        Tooltip.install(update, this.label_update);
                        Tooltip.install(delete, this.label_Delete);
                        ele.getChildren().add(update);
                        ele.getChildren().add(delete);
                        ele.setSpacing(10);
                        ele.setAlignment(Pos.CENTER);

                        // Editing changes the row's ExemplaireModel in place through Modifier, so
                        // refresh is needed to redraw the new quantity, price and total. An
                        // exception from the dialog is printed, and the totals are still
                        // recomputed.
                        update.setOnMouseClicked((MouseEvent event) -> {
                            ExemplaireModel element = getTableView().getItems().get(getIndex());
                            try {
                                Modifier(element);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            TableurPannier.refresh();
                            calculeTarif();
                            paiementTotal();
                        });

                        delete.setOnMouseClicked((MouseEvent event) -> {
                            ExemplaireModel element = getTableView().getItems().get(getIndex());
                            System.out.print("size avant supp:" + ObservableListExemplairesPannier.size());
                            // Removes every cart line that matches both the item id and its depot
                            // id, so the same item bought into another depot stays in the cart.
                            ObservableListExemplairesPannier.removeIf(elemntTMP
                                    -> elemntTMP.getId().equals(element.getId())
                                    && (elemntTMP.getDepotForAchat().getId().equals(element.getDepotForAchat().getId())));
                            System.out.print("size apre supp:" + ObservableListExemplairesPannier.size());
                            TableurPannier.refresh();
                            calculeTarif();
                            paiementTotal();
                        });
                    }

                    // Empty rows get no icons; otherwise recycled cells past the end of the cart
                    // would still show edit and delete buttons.
                    @Override
                    public void updateItem(Void item, boolean empty) {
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
        TableurPannier.getColumns().add(colBtn);
    }

    /**
     * Fetches all depots from the server into listDepots, then copies their designations into
     * depotCombobox in the same order and selects the first one. A response without a data array
     * makes getJSONArray throw, and the exception reaches initialize.
     */
    private void GetListeDepots() throws Exception {
        listDepots.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllDepot());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            listDepots.add(DepotModel.fromJson(element.getJSONObject(i)));
        }
        // A user with role 0 who gets no depot back still gets one entry, their default depot, so
        // the barcode search and the depot picker have something to index.
        if (FXMLLoginController.user.getRole().equals("0") && listDepots.isEmpty()) {
            listDepots.add(FXMLLoginController.user.getDefaultDepot());
        }
        depotCombobox.setItems(listDepots.stream().map(depot -> depot.getDesignation())
                .collect(Collectors.toCollection(FXCollections::observableArrayList)));
        // With an empty list nothing is selected, and the selected index stays -1.
        depotCombobox.getSelectionModel().select(0);
    }

    /**
     * Opens the supplier list window (F4) and takes its choice as soon as OpenWithParametrs
     * returns. A null selection keeps the current supplier and its label.
     */
    @FXML
    private void selectFournisseur() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Achats/ListFournisseur.fxml"));
        Parent root = fxmlLoader.load();

        ListFournisseurController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Selectionné un fournisseur", false);
        if (controller.selectFournisseur() != null) {
            ModeleFournisseur fournisseurTMP = controller.selectFournisseur();
            this.fournisseurID = fournisseurTMP.getId();
            this.label_fournisseur_fx.setText(fournisseurTMP.getNom());
        }

    }

    /**
     * Public entry for adding an item chosen elsewhere. It first opens the quantity and price
     * form, then refuses the item if a cart line has the same id, whatever its depot. A form
     * closed without both quantity and price adds nothing. Otherwise the line gets quantity,
     * price, expiry date, lot number and HT total, is appended to the cart, and the totals and
     * payment are refreshed.
     */
    public void selectExemplaireFromStock(ExemplaireModel exemplaireTMP) throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Achats/FormulaireInfosArticle.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();
        FormulaireInfosArticleController destinationController = fxmlLoader.getController();
        destinationController.initStage(windowsTMP);
        // The form opens before the duplicate check, so a duplicate is reported only after
        // quantity and price have been entered, and those values are then dropped.
        windowsTMP.OpenWithParametrs(root, "Infos Article", false);

        // The duplicate check uses the item id only; unlike the delete action, it ignores the
        // depot.
        boolean containsItem = false;
        for (ExemplaireModel exemplaireModel : ObservableListExemplairesPannier) {
            if (exemplaireModel.getId().equals(exemplaireTMP.getId())) {
                containsItem = true;
            }
        }
        if (containsItem) {
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Article déja existe");
                alert.setHeaderText("Info :   ");
                alert.setContentText("Deja exisite !!!");
            }

            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("المنتج موجودة بالفعل");
                alert.setHeaderText("معلومة :   ");
                alert.setContentText("موجودة بالفعل !!!");

            }
            alert.showAndWait();
        } else if (destinationController.getQuantiteActuel() != null && destinationController.getPrixAchat() != null) {
            exemplaireTMP.setQuantiteAcheter(destinationController.getQuantiteActuel());
            exemplaireTMP.setPrixAchat(destinationController.getPrixAchat());
            exemplaireTMP.setDateExpiration(destinationController.getDateExpiration());
            exemplaireTMP.setNumLot(destinationController.getLot());
            // setTotalHT takes quantity and price together, and Totalfact stores the resulting HT
            // total as text.
            exemplaireTMP.setTotalHT(destinationController.getQuantiteActuel(), destinationController.getPrixAchat());
            exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
            ObservableListExemplairesPannier.add(exemplaireTMP);
            // Binds the table to the shared cart list, which a freshly opened window may not
            // display yet.
            TableurPannier.setItems(ObservableListExemplairesPannier);
            calculeTarif();
            paiementTotal();
        }

    }

    /**
     * Opens the article form prefilled from the given line. When the form returns both quantity
     * and price, it overwrites quantity, price, expiry, lot and totals on that same object; the
     * caller refreshes the table and the totals.
     */
    private void Modifier(ExemplaireModel exemplaireTMP) throws IOException {

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Achats/FormulaireInfosArticle.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();
        FormulaireInfosArticleController destinationController = fxmlLoader.getController();
        destinationController.initForUpdate(exemplaireTMP, windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Update Exemplaire", false);

        // Unless both quantity and price come back from the form, the line is left unchanged.
        if (destinationController.getQuantiteActuel() != null && destinationController.getPrixAchat() != null) {
            exemplaireTMP.setQuantiteAcheter(destinationController.getQuantiteActuel());
            exemplaireTMP.setPrixAchat(destinationController.getPrixAchat());
            exemplaireTMP.setDateExpiration(destinationController.getDateExpiration());
            exemplaireTMP.setNumLot(destinationController.getLot());
            
            exemplaireTMP.setTotalHT(destinationController.getQuantiteActuel(), destinationController.getPrixAchat());
            exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");

        }

    }

    /**
     * Save without printing (F9). A supplier and a non-empty cart are checked first, then, for a
     * new purchase, the payment details the chosen mode requires. A failure shows a localized
     * alert, and nothing is sent.
     */
    @FXML
    private void ajouter_achat() throws Exception {
        if (fournisseurID.isEmpty() || ObservableListExemplairesPannier.size() == 0) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("Vous devez choisir le fournisseur ou renseigner la liste des produits en stock d'achat!");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تحذير");
                alert.setHeaderText("تحذير :   ");
                alert.setContentText("يجب عليك اختيار المورد أو إدخال قائمة المنتجات المتوفرة للشراء!");
            }

            alert.showAndWait();

        } else {
            // A cheque payment needs both the bank name and the cheque number. The French label is
            // compared in lower case and the Arabic label as is. These checks are skipped while
            // editing, where the payment controls are hidden.
            if (!isUpdated && (modalite_paiement_fx.getValue().toLowerCase().equals("cheque") || modalite_paiement_fx.getValue().equals("شيك"))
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
            } else if (!isUpdated && ((modalite_paiement_fx.getValue().toLowerCase()).equals("banque") || modalite_paiement_fx.getValue().equals("البنك"))
                    && (banque_textField.getText().isEmpty())) {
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
            // Only the supplier's id and displayed name are sent with the purchase.
            ModeleFournisseur fournisseurTMP = new ModeleFournisseur();
            fournisseurTMP.setId(fournisseurID);
            fournisseurTMP.setNom(label_fournisseur_fx.getText());
            VersementModel versementTMP = null;
            // A payment is attached only when the amount text is neither empty nor exactly 0; the
            // test is on the text, so 0.0 counts as an amount. The Arabic branch maps each
            // localized mode to the same lower-case French codes the French branch produces, so
            // the server receives espece, cheque or banque in both languages.
            if (!versement_textField.getText().isEmpty() && !versement_textField.getText().equals("0")) {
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

            }
            System.out.print("size avant post:" + ObservableListExemplairesPannier.size());
            // The HT total is read from the montant_ht label, which calculeTarif formats with a
            // dot separator and at most two decimals. VAT and stamp are sent as typed.
            AchatModel achatTMP = new AchatModel(montant_ht.getText(), tva_textField.getText(), fournisseurTMP, versementTMP, ObservableListExemplairesPannier);
                achatTMP.setTimber(timbre_textField.getText());

            // While editing, the same payload is posted to the update route for achatID; otherwise
            // a new purchase is created.
            if (isUpdated) {
                System.out.println("route update achat :" + ExternalRoute.getRouteUpdateAchat(achatID));
                NetworkApi.httpPost(AchatModel.toJson(achatTMP), ExternalRoute.getRouteUpdateAchat(achatID));
            } else {
                NetworkApi.httpPost(AchatModel.toJson(achatTMP), ExternalRoute.getRoutePostAchat());
            }
            // The button is disabled and the window closed only after the post returns. If the
            // post throws, neither step runs and the form stays open.
            btnValider.setDisable(true);
            currentWindow.Close();

        }

    }

    /**
     * Opens the purchase order chooser as a separate stage kept in the static myStageGestionComm.
     * showAndWait blocks until that stage closes.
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
     * Derives all displayed totals from the cart and the text fields. HT is the sum of the line HT
     * totals, taxes are HT times the VAT percent, the stamp is a percentage of HT plus taxes
     * capped at 10000, and TTC adds both. Example: lines of 600 and 400 give HT 1000, VAT 19 gives
     * taxes 190, stamp 1 gives 11.9, TTC is 1201.9, and a payment of 500.5 leaves 701.4. Empty or
     * non-numeric VAT or stamp text makes parseDouble throw.
     */
    public void calculeTarif() {

        // US symbols with a dot separator and no grouping keep the displayed amounts readable by
        // Double.parseDouble, which CalculVersement and paiementTotal rely on. The pattern #.##
        // rounds to at most two decimals and drops trailing zeros, so 190.00 shows as 190.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setDecimalSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat("#.##", symbols);
        String formattedNumber = "";

        double TotalHT = 0;
        double TotalTTC = 0;
        double Taxes = 0;
        double Tva = 0;
        double Timbre = 0;
        for (ExemplaireModel exemplaireModel : this.ObservableListExemplairesPannier) {

            TotalHT = TotalHT + exemplaireModel.getTotalHT();
        }
        Taxes = (TotalHT * Double.parseDouble(tva_textField.getText())) / 100;
        TotalTTC = TotalHT + Taxes;
        // With a stamp of 1, the cap is reached once HT plus taxes exceed 1000000.
        Timbre = (TotalTTC * Double.parseDouble(timbre_textField.getText())) / 100;
        // Le timbre est plafonné
        if (Timbre > 10000) {
            Timbre = 10000;
        }

        TotalTTC = TotalTTC + Timbre;

        double vers = 0;
        // A comma decimal typed in the payment field is rewritten with a dot and written back, so
        // 500,5 becomes 500.5; only the first two comma-separated parts are used. Writing it back
        // fires the payment listener, which recalculates again with the corrected text.
        if (versement_textField.getText().contains(",")) {
            String[] montant = versement_textField.getText().split(",");
            vers = Double.parseDouble(montant[0] + "." + montant[1]);
            versement_textField.setText(vers + "");
        }

        // An empty payment counts as 0, so the balance then equals TTC.
        double reste = TotalTTC - (versement_textField.getText().isEmpty() ? 0 : Double.parseDouble(versement_textField.getText()));
        taxes_label.setText(decimalFormat.format(Taxes));
        reste_label.setText(decimalFormat.format(reste));
        montant_total.setText(decimalFormat.format(TotalTTC));
        montant_ht.setText(decimalFormat.format(TotalHT));

    }

    /**
     * Recalculates after a VAT edit only when the text is all digits. StringUtils.isNumeric from
     * commons-lang returns true for an empty string, hence the extra isEmpty test, and it rejects
     * decimals such as 19.5.
     */
    @FXML
    private void ModifierTVA() {
        String tva = tva_textField.getText();
        if (StringUtils.isNumeric(tva) && !tva.isEmpty()) {
            calculeTarif();
            paiementTotal();

        }
    }

    /**
     * The same guard applies to the stamp percentage: 2 recalculates, while 1.5 or an empty field
     * does not.
     */
    @FXML
    private void ModifierTimbre() {
        String timbre = timbre_textField.getText();
        if (StringUtils.isNumeric(timbre) && !timbre.isEmpty()) {
            calculeTarif();
            paiementTotal();

        }
    }

    /**
     * Shows the bank and cheque fields the selected mode needs and sets the stamp: 1 percent for
     * cash, 0 for cheque or bank. The Arabic labels get the same treatment. The totals and payment
     * are then refreshed so the stamp change shows at once.
     */
    @FXML
    private void ModalityPaiement() {
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            switch (modalite_paiement_fx.getValue()) {
                case "Espece":
                    VBanque.setVisible(false);
                    Vcheque.setVisible(false);
                        timbre_textField.setText("1");
                    break;
                case "Cheque":
                    VBanque.setVisible(true);
                    Vcheque.setVisible(true);
                        timbre_textField.setText("0");
                    break;
                case "Banque":
                    VBanque.setVisible(true);
                    Vcheque.setVisible(false);
                        timbre_textField.setText("0");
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
                    break;
                case "شيك":
                    VBanque.setVisible(true);
                    Vcheque.setVisible(true);
                        timbre_textField.setText("0");
                    break;
                case "البنك":
                    VBanque.setVisible(true);
                    Vcheque.setVisible(false);
                        timbre_textField.setText("0");
                    break;
                default:
                    break;
            }
        }

        calculeTarif();
        paiementTotal();

    }

    /**
     * Keyboard shortcuts: F4 supplier, F5 depot item picker, F6 new article, F8 full payment, F9
     * save, F10 save and print a voucher, F11 save and print an invoice. Other keys are ignored.
     */
    @FXML
    private void KeysEvents(KeyEvent event) throws Exception {
        KeyCode keyCode = event.getCode();

        switch (keyCode) {
            case F8:
                paiementTotal();
                break;

            case F5:
                SelectExemplaire();
                break;
            case F4:
                selectFournisseur();
                break;
            case F6:
                AjouterProduit();
                break;
            case F9:
                ajouter_achat();
                break;
            case F10:
                ajouter_achatAvecBon();
                break;
            case F11:
                ajouter_achatAvecFacture();
                break;
            default:
                break;
        }

    }

    /**
     * Sets the payment to the full TTC shown in montant_total. When that changes the text, the
     * payment listener runs CalculVersement and calculeTarif before the explicit recalculation
     * here. The balance ends at 0, up to the two-decimal rounding of the displayed total.
     */
    @FXML
    private void paiementTotal() {
        versement_textField.setText(montant_total.getText());
        calculeTarif();
    }

    /**
     * Checks the typed payment against montant_total and recalculates. A comma decimal in the
     * total is first rewritten with a dot. A payment above the total, for example 1500 against
     * 1201.9, shows a warning and resets the payment to the total. An empty payment skips both
     * steps.
     */
    @FXML
    private void CalculVersement() {
        String versement = versement_textField.getText();
        double total = 0;
        if (montant_total.getText().contains(",")) {

            String[] montant = montant_total.getText().split(",");
            total = Double.parseDouble(montant[0] + "." + montant[1]);
            montant_total.setText(total + "");
        }

        if (!versement.isEmpty()) {
            if ((Double.parseDouble(versement) > Double.parseDouble(montant_total.getText()))) {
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
                // Resetting the field fires this listener again, now with an equal amount, which
                // goes on to calculeTarif.
                versement_textField.setText(montant_total.getText());
                return;
            } else {
                calculeTarif();
            }
        }

    }

    /**
     * Prepares a new purchase. For the Achat sans facturation type, VAT and stamp are 0, cash is
     * selected, and the stamp row and the HT and tax rows are taken out of their containers. Any
     * other type starts with VAT 19. The bank and cheque fields start hidden to match a cash
     * default.
     */
    public void initWindow(WindowsComponent currentWindow, String type_achat) {
        this.currentWindow = currentWindow;
        if (type_achat.equals("Achat sans facturation")) {
            tva_textField.setText("0");
            timbre_textField.setText("0");
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                modalite_paiement_fx.setValue("Espece");

            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                modalite_paiement_fx.setValue("نقدا");

            }

            h1.getChildren().removeAll(HtVTimber);
            vConfig.getChildren().removeAll();
            VMontant.getChildren().removeAll(HTotalHT, HTaxes);

        } else {
            tva_textField.setText("19");
       
        }
        VBanque.setVisible(false);
        Vcheque.setVisible(false);

    }

    /**
     * Loads an existing purchase for editing. Header values come from the given row, while the
     * lines are fetched again from the purchase details route. The payment and stamp fields become
     * read-only, and the payment mode, bank, cheque and full-payment controls are hidden.
     */
    public void initForUpdate(AchatModel data, WindowsComponent windTMP, String type_achat) throws Exception {
        this.isUpdated = true;
        this.currentWindow = windTMP;
        this.achatID = data.getIdAchat();
        // These server totals are shown only until the final calculeTarif call, which recomputes
        // every label from the reloaded lines and the VAT and stamp fields.
        montant_ht.setText(data.getTotalHT());
        montant_total.setText(data.getTotalTTC());
        taxes_label.setText(data.getTaxes());
        versement_textField.setText(data.getVersementsTotal() + "");
        System.out.println("data.getVersementsTotal() :" + data.getVersementsTotal());
        versement_textField.setEditable(false);
        reste_label.setText(data.getRestantTotal());
        modalite_paiement_fx.setVisible(false);
        VBanque.setVisible(false);
        Vcheque.setVisible(false);
        // A purchase without a stored stamp is shown with 0.
        timbre_textField.setText(data.getTimber() != null ? data.getTimber() : "0");
          timbre_textField.setEditable(false);
        btn_paiementTotal.setVisible(false);
        fournisseurID = data.getFournisseur().getId();
        label_fournisseur_fx.setText(data.getFournisseur().getNom());
        // For Achat sans facturation, VAT is forced to 0 and the stamp, payment mode, HT and tax
        // rows are removed. Otherwise the stored VAT is shown, subject to the VAT listener's 0 to
        // 99 range.
        if (type_achat.equals("Achat sans facturation")) {
            tva_textField.setText("0");
            Vinfo.getChildren().removeAll(HtVTimber, HModalite);
            VMontant.getChildren().removeAll(HTotalHT, HTaxes);
        } else {
            tva_textField.setText(data.getTva());
        }
        // Each detail line carries its own depot, quantity and purchase price. The lot number and
        // expiry date are read only when the JSON has them.
        ObservableListExemplairesPannier.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsAchat(data.getIdAchat()));
        System.out.println("route details achat :" + ExternalRoute.getRouteDetailsAchat(data.getIdAchat()));
        JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        for (int i = 0; i < element.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteAcheter(element.getJSONObject(i).get("quantite_achat").toString());
            exemplaire.setPrixAchat(element.getJSONObject(i).get("prix_achat").toString());
            if (element.getJSONObject(i).has("num_lot")) {
                exemplaire.setNumLot(element.getJSONObject(i).get("num_lot").toString());
            }

            if (element.getJSONObject(i).has("date_expiration")) {
                exemplaire.setDateExpiration(element.getJSONObject(i).get("date_expiration").toString());
            }

            // The line HT total is rebuilt from the loaded quantity and price, which calculeTarif
            // then sums.
            exemplaire.setTotalHT(exemplaire.getQuantiteAcheter(), exemplaire.getPrixAchat());
            ObservableListExemplairesPannier.add(exemplaire);
        }
        TableurPannier.setItems(ObservableListExemplairesPannier);
        calculeTarif();

    }

    /**
     * Starts a new invoiced purchase for a given supplier. It goes through initWindow with the
     * Achat avec facturation type, so VAT is 19, and then presets the supplier.
     */
    public void initForArchive(ModeleFournisseur data, WindowsComponent windTMP) {
        this.isUpdated = false;
        initWindow(windTMP, "Achat avec facturation");
        fournisseurID = data.getId();
        label_fournisseur_fx.setText(data.getNom());

    }

    /**
     * Bound to the order-number field: on Enter it replaces the whole cart with the lines of that
     * supplier order. The order's supplier, when present, becomes the purchase supplier. All lines
     * are placed in the order's single depot and priced 0.0, so each price has to be edited. Other
     * keys do nothing.
     */
    @FXML
    private void LaodExemplairesFromDatabase(KeyEvent event) throws Exception {
        ExemplaireModel exemplaireTMP;

        if (event.getCode() == KeyCode.ENTER) {
            // The cart is cleared before the request, so a failed lookup leaves it empty, and the
            // exception propagates out of the key handler.
            ObservableListExemplairesPannier.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesAchat(num_commande_fx.getText())).getJSONObject("data");
            JSONArray element = objectTMP.getJSONArray("exemplaires");
            JSONObject objFournisseur = null;
            if (objectTMP.has("fournisseur")) {
                objFournisseur = objectTMP.optJSONObject("fournisseur");
                ModeleFournisseur fournisseurTMP = ModeleFournisseur.fromJson(objFournisseur);
                this.fournisseurID = fournisseurTMP.getId();
                this.label_fournisseur_fx.setText(fournisseurTMP.getNom());
            }

            for (int i = 0; i < element.length(); i++) {
                exemplaireTMP = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(objectTMP.getJSONObject("depot")));
                exemplaireTMP.setQuantiteAcheter(element.getJSONObject(i).get("quantite").toString());
                exemplaireTMP.setPrixAchat("0.0");
                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAcheter(), exemplaireTMP.getPrixAchat());
                exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaireTMP);
            }
            TableurPannier.setItems(ObservableListExemplairesPannier);
            calculeTarif();
            // paiementTotal then sets the payment to the total of the loaded lines.
            paiementTotal();

        }
    }

    /**
     * Reads the store details (name, phone, email, address, website) used in the printed headers.
     */
    private Magasin GetInfoMagasin() throws Exception {

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetInfosMagasin());
        JSONObject data = objectTMP.getJSONObject("data");
        return Magasin.fromJson(data);

    }

    // Impression facture d'achat
    @FXML
    public void imprimerFactureAchat(AchatModel achat) throws SQLException, JRException, IOException, Exception {

        // A null purchase only shows a warning. Otherwise the lines are fetched again into the
        // shared cart list, which is then attached to the purchase, so printing from an open
        // purchase window replaces that window's cart.
        if (achat == null) {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("Veuillez Sélectionner un achat d'abord!");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تنويه");
                alert.setHeaderText("تحذير :   ");
                alert.setContentText("الرجاء تحديد عملية شراء أولا!");
            }

            alert.showAndWait();
        } else {
            ObservableListExemplairesPannier.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));
            System.out.println("route details achat :" + ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));
            JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            for (int i = 0; i < element.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteAcheter(element.getJSONObject(i).get("quantite_achat").toString());
                exemplaire.setPrixAchat(element.getJSONObject(i).get("prix_achat").toString());
                exemplaire.setTotalHT(exemplaire.getQuantiteAcheter(), exemplaire.getPrixAchat());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaire);
            }
            
            // Line HT totals are computed once more on the list now attached to the purchase,
            // which is the same list filled just above.
            achat.setListeProduits(ObservableListExemplairesPannier);
            for (int i = 0; i < achat.getListeProduits().size(); i++) {
                achat.getListeProduits().get(i).setTotalHT(achat.getListeProduits().get(i).getQuantiteAcheter(), achat.getListeProduits().get(i).getPrixAchat());

            }

            // The product lines reach the report through the CollectionBeanParam parameter. The
            // report itself is filled with a JREmptyDataSource, which supplies a single empty
            // record.
            JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(achat.getListeProduits());

            HashMap para = new HashMap();
            para.put("CollectionBeanParam", itemJRB);
            para.put("Date", achat.getCreateAt());
            para.put("NumDocument", achat.getNumBon() + "");
            para.put("Modele", "Facture d'achat");
            Magasin magasin = this.GetInfoMagasin();

            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "Indéfini");
            para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "Indéfini");
            para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "Indéfini");
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            // The user's RC, NIF and NIS, the store address and the supplier's RC, NIF and NIS are
            // compared with the literal text null, which marks an absent value. Such values print
            // as Indéfini, or as / for the store address.
            para.put("RC", !"null".equals(FXMLLoginController.user.getRc()) ? FXMLLoginController.user.getRc() : "Indéfini");
            para.put("NIF", !"null".equals(FXMLLoginController.user.getNif()) ? FXMLLoginController.user.getNif() : "Indéfini");
            para.put("NIS", !"null".equals(FXMLLoginController.user.getNis()) ? FXMLLoginController.user.getNis() : "Indéfini");
            para.put("Adresse", !"null".equals(magasin.getAdresse()) ? magasin.getAdresse() : "/");
            // The amount in words is followed by the word form of the user's currency.
            para.put("tht", achat.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());

            // Destinateur
            para.put("Concerner", achat.getFournisseur().getNom());
            System.out.println("RC fournisseur" + achat.getFournisseur().getRc());
            para.put("RC_Concerner", !"null".equals(achat.getFournisseur().getRc().toString()) ? achat.getFournisseur().getRc() : "Indéfini");
            para.put("NIF_Concerner", !"null".equals(achat.getFournisseur().getNif().toString()) ? achat.getFournisseur().getNif() : "Indéfini");
            para.put("NIS_Concerner", !"null".equals(achat.getFournisseur().getNis().toString()) ? achat.getFournisseur().getNis() : "Indéfini");
            para.put("Adresse_Concerner", achat.getFournisseur().getAdresse() != null ? achat.getFournisseur().getAdresse() : "Indéfini");
            para.put("Tel_Concerner", achat.getFournisseur().getPhone() != null ? achat.getFournisseur().getPhone() : "Indéfini");

           
            para.put("TotalTTC", achat.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT", achat.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_taxe", achat.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
                        para.put("somme_timber", achat.getMontantTimber() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TVA", achat.getTva());
            para.put("timber", achat.getTimber());
            para.put("restant", achat.getRestantTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            // The amount already paid is TTC minus the remaining balance; for example, 1201.9
            // minus 701.4 gives 500.5. Both strings must parse as numbers.
            double versementTotal = Double.parseDouble(achat.getTotalTTC()) - Double.parseDouble(achat.getRestantTotal());

            para.put("vers_total", versementTotal + " " + FXMLLoginController.user.getDevise().getDesignation_fr());

            JasperDesign jasdi;
            // The template path is relative, so it is resolved from the working directory, and the
            // template is compiled on every print.
            jasdi = JRXmlLoader.load("Fichier/ImpressionFactureAchat_1.jrxml");

            JasperReport js = JasperCompileManager.compileReport(jasdi);

            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
            new JasperViewer(jp, false);
            JasperViewer.viewReport(jp, false);

        }

    }

    // Impression Bon achat 
    @FXML
    public void imprimerBonAchat(AchatModel achat) throws SQLException, JRException, IOException, Exception {
        // Prints the purchase voucher from freshly fetched lines, like imprimerFactureAchat but
        // without a null check. The lines go in the collection parameter, and the store's legal
        // fields are left blank. This also clears and refills the shared cart list.
        ObservableListExemplairesPannier.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));
        System.out.println("route details achat :" + ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));
        JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        // codeBarreAttribut is printed as Réf : followed by its value; getString throws if either
        // key is absent from the data.
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
        for (int i = 0; i < element.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteAcheter(element.getJSONObject(i).get("quantite_achat").toString());
            exemplaire.setPrixAchat(element.getJSONObject(i).get("prix_achat").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAcheter(), exemplaire.getPrixAchat());
            ObservableListExemplairesPannier.add(exemplaire);
        }
        achat.setListeProduits(ObservableListExemplairesPannier);
        JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(achat.getListeProduits());

        HashMap para = new HashMap();
        para.put("collection", itemJRB);

        System.out.println("date de creation : " + achat.getCreateAt());
        para.put("Date", achat.getCreateAt());
        para.put("NumDocument", achat.getNumBon() + "");
        Magasin magasin = this.GetInfoMagasin();

        para.put("Modele", "Bon de commande");
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("codebarre", codebarre != null ? codebarre : "");
        para.put("attcodebarre", "Réf :" + attcodebarre);

        para.put("RC", "");
        para.put("NIF", "");
        para.put("NIS", "");
        para.put("Adresse", !"null".equals(magasin.getAdresse()) ? magasin.getAdresse() : "/");
        para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
        para.put("Site", !"null".equals(magasin.getSiteWeb()) ? magasin.getSiteWeb() : "/");
        para.put("Ccp", "");
        para.put("Banque1", "");
        para.put("Banque2", "");

        // Destinateur
        para.put("Concerner", achat.getFournisseur().getNom());
        // Null supplier fields print as empty strings here, whereas the invoice prints Indéfini.
        para.put("RC_Concerner", achat.getFournisseur().getRc() != null ? achat.getFournisseur().getRc() : "");
        para.put("NIF_Concerner", achat.getFournisseur().getNif() != null ? achat.getFournisseur().getNif() : "");
        para.put("Adresse_Concerner", achat.getFournisseur().getAdresse() != null ? achat.getFournisseur().getAdresse() : "");
        para.put("Tel_Concerner", achat.getFournisseur().getPhone() != null ? achat.getFournisseur().getPhone() : "");

        JasperDesign jasdi;
        jasdi = JRXmlLoader.load("Fichier/ImpressionBonCommande.jrxml");

        JasperReport js = JasperCompileManager.compileReport(jasdi);

        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);

    }

    /**
     * Save and print a voucher (F10). Validation and payload match ajouter_achat, except that an
     * empty VAT is sent as 0 and the missing-data alert is always in French. A new purchase is
     * posted to the voucher route, and the server's response, parsed into an AchatModel, is
     * printed at once. An edit only posts the update and prints nothing.
     */
    @FXML
    private void ajouter_achatAvecBon() throws Exception {
        if (fournisseurID.isEmpty() || ObservableListExemplairesPannier.size() == 0) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Avertissement");
            alert.setHeaderText("Alerte :   ");
            alert.setContentText("Vous devez choisir le fournisseur ou renseigner la liste des matières premières en stock d'achat!");
            alert.showAndWait();

        } else {
            if (!isUpdated && (modalite_paiement_fx.getValue().toLowerCase().equals("cheque") || modalite_paiement_fx.getValue().equals("شيك"))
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
            } else if (!isUpdated && ((modalite_paiement_fx.getValue().toLowerCase()).equals("banque") || modalite_paiement_fx.getValue().equals("البنك"))
                    && (banque_textField.getText().isEmpty())) {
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
            ModeleFournisseur fournisseurTMP = new ModeleFournisseur();
            fournisseurTMP.setId(fournisseurID);
            fournisseurTMP.setNom(label_fournisseur_fx.getText());
            VersementModel versementTMP = null;
            if (!versement_textField.getText().isEmpty() && !versement_textField.getText().equals("0")) {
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

            }
            AchatModel achatTMP = new AchatModel(montant_ht.getText(),
                    //tva
                    tva_textField.getText().isEmpty() ? "0" : tva_textField.getText(),
                    //fournisseur
                    fournisseurTMP,
                    //versement
                    versementTMP,
                    //listes exemplaires
                    ObservableListExemplairesPannier);
            achatTMP.setTimber(timbre_textField.getText());
            if (isUpdated) {
                NetworkApi.httpPost(AchatModel.toJson(achatTMP), ExternalRoute.getRouteUpdateAchat(achatID));
            } else {
                AchatModel ObjAchat = null;

                // optJSONObject yields null when the response has no data object.
                ObjAchat = AchatModel.fromJsonListAchat(
                        NetworkApi.httpPostToGet(AchatModel.toJson(achatTMP),
                                ExternalRoute.getRoutePostAchatAvecBon()).optJSONObject("data"));
                imprimerBonAchat(ObjAchat);
            }
            // Disabling and closing run only after the post and the print complete.
            btnValider1.setDisable(true);
            currentWindow.Close();
        }

    }

    /**
     * Save and print an invoice (F11). Checks and payload are those of ajouter_achatAvecBon,
     * except that VAT is sent as typed. A new purchase is posted to the same voucher creation
     * route, and the returned purchase is printed with imprimerFactureAchat.
     */
    @FXML
    private void ajouter_achatAvecFacture() throws Exception {
        if (fournisseurID.isEmpty() || ObservableListExemplairesPannier.size() == 0) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Avertissement");
            alert.setHeaderText("Alerte :   ");
            alert.setContentText("Vous devez choisir le fournisseur ou renseigner la liste des matières premières en stock d'achat!");
            alert.showAndWait();

        } else {
            if (!isUpdated && (modalite_paiement_fx.getValue().toLowerCase().equals("cheque") || modalite_paiement_fx.getValue().equals("شيك"))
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
            } else if (!isUpdated && ((modalite_paiement_fx.getValue().toLowerCase()).equals("banque") || modalite_paiement_fx.getValue().equals("البنك"))
                    && (banque_textField.getText().isEmpty())) {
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
            ModeleFournisseur fournisseurTMP = new ModeleFournisseur();
            fournisseurTMP.setId(fournisseurID);
            fournisseurTMP.setNom(label_fournisseur_fx.getText());
            VersementModel versementTMP = null;
            if (!versement_textField.getText().isEmpty() && !versement_textField.getText().equals("0")) {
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

            }
            AchatModel achatTMP = new AchatModel(montant_ht.getText(), tva_textField.getText(), fournisseurTMP, versementTMP, ObservableListExemplairesPannier);
            achatTMP.setTimber(timbre_textField.getText());
            if (isUpdated) {
                NetworkApi.httpPost(AchatModel.toJson(achatTMP), ExternalRoute.getRouteUpdateAchat(achatID));
            } else {
                AchatModel ObjAchat = null;

                ObjAchat = AchatModel.fromJsonListAchat(
                        NetworkApi.httpPostToGet(AchatModel.toJson(achatTMP),
                                ExternalRoute.getRoutePostAchatAvecBon()).optJSONObject("data"));
                imprimerFactureAchat(ObjAchat);
            }
            btnValider11.setDisable(true);
            currentWindow.Close();
        }

    }

    /**
     * Registers the barcode search. On Enter, the code is looked up in the depot selected in
     * depotCombobox, and the item is added only when exactly one stock item matches, through the
     * same quantity and price form and duplicate check as selectExemplaireFromStock. Zero or
     * several matches add nothing. The field is cleared after every Enter, even an empty one.
     */
    private void FiltrageExemplaireParCodeBarre() {
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    if (Text_Recherche.getText() != null && !Text_Recherche.getText().isEmpty()) {
                        ObservableList<ExemplaireModel> sortedData = FXCollections.observableArrayList();
                        try {
                            // The combo box index picks the depot object because GetListeDepots
                            // keeps both lists in the same order. With no selection the index is
                            // -1, and the lookup throws into the catch below.
                            String depotID = listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()).getId();
                            sortedData.clear();
                            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteExemplaireParCodeBarre(depotID, Text_Recherche.getText()));
                            JSONArray element = objectTMP.getJSONArray("data");
                            for (int i = 0; i < element.length(); i++) {
                                ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i), null);
                                // The server result carries no depot, so each match is tagged with
                                // the selected depot, which the depot column and the delete action
                                // read.
                                exemplaire.setDepotForAchat(listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()));
                                sortedData.add(exemplaire);
                            }
                        } catch (Exception ex) {
                            // A failed request or parse is only printed. sortedData then holds the
                            // matches read before the failure, or none.
                            System.out.println("err :" + ex);
                        }

                        if (!sortedData.isEmpty()) {
                            System.out.println("sortedlist not empty " + sortedData.size());
                            if (sortedData.size() == 1) {
                                ExemplaireModel exemplaireTMP = sortedData.get(0);
                                FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Achats/FormulaireInfosArticle.fxml"));

                                Parent root = null;
                                try {
                                    root = fxmlLoader.load();
                                } catch (Exception ex) {

                                }

                                WindowsComponent windowsTMP = new WindowsComponent();
                                FormulaireInfosArticleController destinationController = fxmlLoader.getController();
                                destinationController.initStage(windowsTMP);
                                try {
                                    windowsTMP.OpenWithParametrs(root, "Infos Article", false);
                                } catch (IOException ex) {
                                    Logger.getLogger(DetailsAchatController.class.getName()).log(Level.SEVERE, null, ex);
                                }

                                // As in selectExemplaireFromStock, a duplicate is detected only
                                // after the form has been filled in, and the entered values are
                                // then dropped.
                                boolean containsItem = false;
                                for (ExemplaireModel exemplaireModel : ObservableListExemplairesPannier) {
                                    if (exemplaireModel.getId().equals(exemplaireTMP.getId())) {
                                        containsItem = true;
                                    }
                                }
                                if (containsItem) {
                                    Alert alert = new Alert(Alert.AlertType.INFORMATION);
                                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                                        alert.setTitle("Article déja existe");
                                        alert.setHeaderText("Info :   ");
                                        alert.setContentText("Deja exisite !!!");
                                    }

                                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                                        alert.setTitle("المنتج موجودة بالفعل");
                                        alert.setHeaderText("معلومة :   ");
                                        alert.setContentText("موجودة بالفعل !!!");

                                    }
                                    alert.showAndWait();
                                } else if (destinationController.getQuantiteActuel() != null && destinationController.getPrixAchat() != null) {
                                    exemplaireTMP.setQuantiteAcheter(destinationController.getQuantiteActuel());
                                    exemplaireTMP.setPrixAchat(destinationController.getPrixAchat());
                                    exemplaireTMP.setDateExpiration(destinationController.getDateExpiration());
                                    exemplaireTMP.setNumLot(destinationController.getLot());
                                    exemplaireTMP.setTotalHT(destinationController.getQuantiteActuel(), destinationController.getPrixAchat());
                                    exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
                                    ObservableListExemplairesPannier.add(exemplaireTMP);
                                    TableurPannier.setItems(ObservableListExemplairesPannier);
                                    calculeTarif();
                                    paiementTotal();
                                }

                            }

                        }
                    }
                    Text_Recherche.clear();
                }
            }
        }
        );
    }

    /**
     * Opens the supplier creation form. Nothing here reads that form's result, so fournisseurID is
     * unchanged after it closes.
     */
    @FXML
    private void AjouterNvFournisseur(ActionEvent ev) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Fournisseurs/DetailsFournisseur.fxml"));
        Parent root = fxmlLoader.load();

        DetailsFournisseurController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Ajouter client", false);

    }

    /**
     * Opens the item picker (F5), passing the depot selected in depotCombobox and this controller
     * to the picker's initWindow.
     */
    @FXML
    private void SelectExemplaire() throws Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Achats/ExemplaireParDepot.fxml"));
        Parent root = fxmlLoader.load();

        ExemplaireParDepotController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()), this);
        windowsTMP.OpenWithParametrs(root, "Ajouter client", false);

    }

    /**
     * Arabic texts for labels, buttons, prompts and column headers, applied by initialize when the
     * user's language is arb.
     */
    @FXML
    private void VersionArb() {
        fx_totalht.setText("المبلغ الاجمالي الغير شامل للضريبة");
        fx_taxes.setText("مجموع الضريبة");
        fx_ttc.setText("المبلغ الاجمالي شامل لضريبة");
        fx_reste.setText("المبلغ المتبقي ");
        fx_tva.setText("ضريبة القيمة المضافة");
        fx_timber.setText("الختم:");
        btn_fournisseur.setText("(F4) +المورد");
        btn_paiementTotal.setText("(F8) الدفع الكامل");
        versement_textField.setPromptText("الدفع");
        banque_textField.setPromptText("البنك");
        cheque_textField.setPromptText("رقم شك");
        fx_pannier.setText("المنتجات المختارة");
        btn_select_exempl.setText("اختر المنتج");
        btn_select_exempl1.setText("إضافة منتج(F6)");
        col_depot_pannier.setText("المخزن");
        col_designation_pannier.setText("اسم المنتج ");
        col_qantite_pannier.setText("الكمية");
        col_prix_pannier.setText("سعر الوحدة");
        col_total_pannier.setText("المجموع");
        depotCombobox.setPromptText("المخازن");
        fx_label_fournisseur.setText("المورد:");

        btnValider.setText(" التاكيد بدون طبع الفاتورة(F9) ");
        btnValider1.setText(" التاكيد مع طبع القسيمة (F10)");
        btnValider11.setText(" التاكيد مع طبع الفاتورة(F11)");

    }

    /**
     * French counterpart of VersionArb. Unlike it, it leaves btn_select_exempl1 with its FXML
     * text.
     */
    @FXML
    private void VersionFR() {
        fx_totalht.setText("Total HT:");
        fx_taxes.setText("Taxes :");
        fx_ttc.setText("Total TTC:");
        fx_reste.setText("Reste:");
        fx_tva.setText("TVA:");
        fx_timber.setText("Timbre:");
        btn_fournisseur.setText("(F4) +fournisseur");
        btn_paiementTotal.setText("(F8) Paiement total");
        versement_textField.setPromptText("Versement");
        banque_textField.setPromptText("Banque");
        cheque_textField.setPromptText("N° Chèque");
        fx_pannier.setText("Pannier des produits sélectionnés");
        btn_select_exempl.setText("Sélectionner par recherche (F5)");

        col_depot_pannier.setText("Depot");
        col_designation_pannier.setText("Désignation ");
        col_qantite_pannier.setText("Quantité");
        col_prix_pannier.setText("Prix (U)");
        col_total_pannier.setText("Total");
        depotCombobox.setPromptText("Depots");
        fx_label_fournisseur.setText("Fournisseur");
        btnValider.setText("(F9) Valider  (sans impression)");
        btnValider1.setText("(F10) Valider  (Imprimer un bon)");
        btnValider11.setText("(F11) Valider  (Facture)");

    }

    /**
     * Adds a brand-new article (F6). The article creation form runs first and GetNouveauExemplaire
     * supplies the created item. Then the quantity and price form runs as for a stock item, with
     * the same duplicate check by id. No depot is attached here, so the depot column shows the
     * line's depot only if the item already carries one.
     */
    @FXML
    private void AjouterProduit() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/ArticlesExemplaireSimplesPackage/DetailsExemplaire.fxml"));
        Parent root = fxmlLoader.load();

        DetailsExemplaireController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, "");
        windowsTMP.OpenWithParametrs(root, "Ajouter exemplaire", true);

        ExemplaireModel exemplaireTMP = controller.GetNouveauExemplaire();
        FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/torlabex/Achats/FormulaireInfosArticle.fxml"));
        Parent root1 = null;
        try {
            root1 = fxmlLoader1.load();
        } catch (Exception ex) {

        }

        WindowsComponent windowsTMP1 = new WindowsComponent();
        FormulaireInfosArticleController destinationController = fxmlLoader1.getController();
        destinationController.initStage(windowsTMP1);
        try {
            windowsTMP1.OpenWithParametrs(root1, "Infos Article", false);
        } catch (IOException ex) {
            Logger.getLogger(DetailsAchatController.class.getName()).log(Level.SEVERE, null, ex);
        }

        // The duplicate check compares the new item's id with every cart line, regardless of
        // depot.
        boolean containsItem = false;
        for (ExemplaireModel exemplaireModel : ObservableListExemplairesPannier) {
            if (exemplaireModel.getId().equals(exemplaireTMP.getId())) {
                containsItem = true;
            }
        }
        if (containsItem) {
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Article déja existe");
                alert.setHeaderText("Info :   ");
                alert.setContentText("Deja exisite !!!");
            }

            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("المنتج موجودة بالفعل");
                alert.setHeaderText("معلومة :   ");
                alert.setContentText("موجودة بالفعل !!!");

            }
            alert.showAndWait();
        } else if (destinationController.getQuantiteActuel() != null && destinationController.getPrixAchat() != null) {
            exemplaireTMP.setQuantiteAcheter(destinationController.getQuantiteActuel());
            exemplaireTMP.setPrixAchat(destinationController.getPrixAchat());
            exemplaireTMP.setDateExpiration(destinationController.getDateExpiration());
            exemplaireTMP.setNumLot(destinationController.getLot());
            exemplaireTMP.setTotalHT(destinationController.getQuantiteActuel(), destinationController.getPrixAchat());
            exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
            ObservableListExemplairesPannier.add(exemplaireTMP);
            TableurPannier.setItems(ObservableListExemplairesPannier);
            calculeTarif();
            paiementTotal();
        }

    }

    /**
     * Writes the user's currency name into the four amount labels, using the French or Arabic
     * designation depending on the language.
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

}
