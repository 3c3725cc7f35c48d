/*
 * Drives the inter-depot transfer screen: a paged table of one source depot's stock on one side
 * and a basket of items to move on the other. Choosing a depot in the combo box fetches that
 * depot's stock from the server, the search field narrows it by text or barcode, and clicking a
 * stock row opens a detail dialog whose result decides whether the item joins the basket.
 * Validating posts the whole basket as one transfer. The same controller also reopens a saved
 * transfer, editable through initForUpdate or read-only through initForDetail, by filling the
 * basket from the server's transfer record.
 */
package torlabex.Depots;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.TransfertModele;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import io.github.palexdev.materialfx.controls.MFXToggleButton;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances are created by FXMLLoader, so initialize always runs first; the opener then calls
 * initWindow, initForUpdate or initForDetail on the loaded controller.
 */
public class TransfertInterDepotsController implements Initializable {

    @FXML
    private Label titre;
    @FXML
    private Label fx_pannier;
    @FXML
    private TableView<ExemplaireModel> TableurPannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_depot_pannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_designation_pannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_ref_pannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_qantite_pannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_fact_pannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_depot_dist;
    @FXML
    private JFXComboBox<String> depotCombobox;
    @FXML
    private TextField Text_Recherche;
    @FXML
    private MFXToggleButton is_codebarre_fx;
    @FXML
    private TableView<ExemplaireModel> TableauStockExemplaires;
    @FXML
    private TableColumn<ExemplaireModel, String> col_designation;
    @FXML
    private TableColumn<ExemplaireModel, String> col_ref;
    @FXML
    private TableColumn<ExemplaireModel, String> qte_total;
    @FXML
    private TableColumn<ExemplaireModel, String> qte_fact;
    @FXML
    private TableColumn<ExemplaireModel, String> qte_Nonfact;
    @FXML
    private Pagination pagination;
    @FXML
    private JFXButton btnValider;
    WindowsComponent currentWindow;
    /**
     * Static, so the value is shared by every instance of this controller; it holds the
     * "meta.total" count from the last positive-stock load and feeds the page count at 14 rows per
     * page.
     */
    protected static int total = 0;
    /**
     * Set only by initForUpdate; while true, ValiderTransfer closes the window without posting
     * anything.
     */
    boolean isUpdate = false;
    /**
     * Guards the one-time registration of the search text listener, so repeated Enter presses
     * don't stack listeners that would each fire a request per keystroke.
     */
    boolean rechercheListenerAjoute = false;
    /**
     * Kept in the same order as the combo box items, which hold only designations; every lookup
     * maps the combo's selected index back into this list to get the depot id, so the two must be
     * rebuilt together.
     */
    ObservableList<DepotModel> listDepots = FXCollections.observableArrayList();
    /**
     * One backing list reused for every load; the stock table is pointed at it with setItems, so
     * clearing it also empties the table.
     */
    ObservableList<ExemplaireModel> ObservableListExemplaireStock = FXCollections.observableArrayList();

    @FXML
    private FontAwesomeIconView FleshIcon;

    @FXML
    private VBox VStock;

    @FXML
    void selectExemplaireFromStock(MouseEvent event) throws IOException {
        // Nothing happens when the click lands where no row is selected.
        ExemplaireModel exemplaire = TableauStockExemplaires.getSelectionModel().getSelectedItem();
        if (exemplaire == null) {
            return;
        }
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Depots/DetailTransfert.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();
        DetailTransfertController destinationController = fxmlLoader.getController();
        // The dialog receives the very model instance that may be added to the basket below, so
        // whatever it sets on it, such as the transfer quantity, is what the basket shows.
        destinationController.initWindow(windowsTMP, exemplaire);
        windowsTMP.OpenWithParametrs(root, "Infos Article", false);
        // contains relies on ExemplaireModel's equals; a new item is added only if it has a
        // non-null transfer quantity after the dialog call, so a dialog that leaves it null adds
        // nothing and shows no message.
        if (!(TableurPannier.getItems().contains(exemplaire))) {
            if (exemplaire.getQuantiteTransf() != null) {
                TableurPannier.getItems().add(exemplaire);

            }

        } else {
            // The duplicate check runs after the dialog has been opened, so the warning follows it
            // rather than preventing it. Texts are set only for "fr" and "arb"; any other language
            // shows the alert with its default texts.
            Alert alert = new Alert(Alert.AlertType.ERROR);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("Vous avez déjà sélectionné ce produit");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تحذير");
                alert.setHeaderText("تحذير :   ");
                alert.setContentText("لقد قمت بالفعل بتحديد هذا المنتج");
            }
            alert.showAndWait();
        }
    }

    /**
     * The call order matters: ChangeDepot registers the combo listener before GetListeDepots
     * selects index 0, so that selection triggers the first stock load and sets total before the
     * page count is computed. If the depot request fails, the error is logged and total keeps
     * whatever the static field already held, zero on a first run, giving one page.
     */
    @Override

    public void initialize(URL url, ResourceBundle rb) {
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        setCellTable();
        addButtonToTable();
        ChangeDepot();
        FiltrageExemplaireParCodeBarre();
        try {
            GetListeDepots();

        } catch (Exception ex) {
            Logger.getLogger(TransfertInterDepotsController.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Integer division plus one: a total of 30 gives 30 / 14 = 2, so 3 pages; a total of 28
        // also gives 3, and 0 gives 1.
        int Pagecount = total / 14 + 1;
        System.out.println("Pagecount " + Pagecount);
        // CreatePage fills the stock table for each page the control asks for and returns that
        // same table as the page node.
        pagination.setPageFactory(this::CreatePage);
        pagination.setPageCount(Pagecount);
    }

    private void setCellTable() {
        // The two depot columns are computed by hand because the depot is a nested model; a
        // missing depot shows as an empty cell instead of failing.
        col_depot_pannier.setCellValueFactory(cellData -> {
            DepotModel depotModel = cellData.getValue().getDepotForAchat();
            String designation = depotModel != null ? depotModel.getDesignation() : "";
            return new SimpleStringProperty(designation);
        });
        col_depot_dist.setCellValueFactory(cellData -> {
            DepotModel depotModel = cellData.getValue().getDepotDestinateur();
            String designation = depotModel != null ? depotModel.getDesignation() : "";
            return new SimpleStringProperty(designation);
        });

        // PropertyValueFactory finds each value by name through a matching property method or
        // getter, for example "QuantiteTransf" through getQuantiteTransf, so renaming a model
        // getter leaves its column blank without a compile error.
        col_designation_pannier.setCellValueFactory(new PropertyValueFactory<>("designation"));
        col_qantite_pannier.setCellValueFactory(new PropertyValueFactory<>("QuantiteTransf"));
        col_fact_pannier.setCellValueFactory(new PropertyValueFactory<>("Facture"));
        col_ref_pannier.setCellValueFactory(new PropertyValueFactory<>("reference"));
        col_designation.setCellValueFactory(new PropertyValueFactory<>("designation"));
        col_ref.setCellValueFactory(new PropertyValueFactory<>("reference"));
        qte_total.setCellValueFactory(new PropertyValueFactory<>("quantiteActuel"));
        qte_fact.setCellValueFactory(new PropertyValueFactory<>("QuantiteFacture"));
        qte_Nonfact.setCellValueFactory(new PropertyValueFactory<>("QuantiteNonFacture"));

    }

    /**
     * Must be called before Valider is pressed, because ValiderTransfer closes through this
     * window.
     */
    public void initWindow(WindowsComponent currentWindow) {
        this.currentWindow = currentWindow;
    }

    /**
     * Downloads every depot from the "data" array; exceptions from the request or parsing
     * propagate to initialize, which logs them.
     */
    private void GetListeDepots() throws Exception {
        listDepots.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllDepot());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            listDepots.add(DepotModel.fromJson(element.getJSONObject(i)));
        }
        // The combo shows designations mapped from listDepots in the same order, which is what
        // keeps the selected index valid as an index into listDepots.
        depotCombobox.setItems(listDepots.stream().map(DepotModel::getDesignation).collect(Collectors.toCollection(FXCollections::observableArrayList)));
        // Selecting the first depot fires the listener registered by ChangeDepot and so loads that
        // depot's stock.
        depotCombobox.getSelectionModel().select(0);
    }

    private void ChangeDepot() {
        // Reloads the stock table whenever the chosen depot changes, using the route that returns
        // only items with positive quantity.
        depotCombobox.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (depotCombobox.getValue() != null) {
                    try {
                        // The id comes from the selected index, not the value, so two depots with
                        // the same designation still resolve to the right one.
                        String depotID = listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()).getId();
                        // The list is cleared before the request, so a failed request, swallowed
                        // by the empty catch below, leaves the table empty.
                        ObservableListExemplaireStock.clear();
                        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDepotPositiveQuantite(depotID));
                        JSONArray element = objectTMP.getJSONArray("data");
                        // The count from "meta.total" updates the shared static total and, below,
                        // the page count; with total 15 the pager shows 15 / 14 + 1 = 2 pages.
                        total = objectTMP.getJSONObject("meta").getInt("total");
                        for (int i = 0; i < element.length(); i++) {
                            ExemplaireModel ExemplaireTMP = ExemplaireModel.fromJson(element.getJSONObject(i), null);
                            // Each item is tagged with the depot it was loaded from, which the
                            // basket's source-depot column displays once the item is added.
                            ExemplaireTMP.setDepotForAchat(listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()));
                            ObservableListExemplaireStock.add(ExemplaireTMP);
                        }
                        TableauStockExemplaires.setItems(ObservableListExemplaireStock);
                        pagination.setPageCount(total / 14 + 1);
                    } catch (Exception e) {
                    }
                }
            }

        });
    }

    /**
     * Runs searches from the text field on Enter, choosing free-text search or barcode lookup by
     * the toggle; neither search changes total or the page count, so the pager keeps the depot's
     * page count while the table shows search results.
     */
    private void FiltrageExemplaireParCodeBarre() {

        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    // An empty field does nothing on Enter; this branch and the next are exclusive
                    // because one needs the toggle off and the other on.
                    if (!(Text_Recherche.getText().isEmpty()) && !(is_codebarre_fx.isSelected())) {
                        ObservableList<ExemplaireModel> listExemplaire = FXCollections.observableArrayList();
                        try {
                            String depotID = listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()).getId();
                            ObservableListExemplaireStock.clear();
                            // The text is URL-encoded as UTF-8 because it is appended as a query
                            // parameter, so spaces and accented letters reach the server intact.
                            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDepot(depotID) + "?search=" + URLEncoder.encode(Text_Recherche.getText(), "UTF-8"));
                            JSONArray element = objectTMP.getJSONArray("data");
                            for (int i = 0; i < element.length(); i++) {
                                ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i), null);
                                exemplaire.setDepotForAchat(listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()));
                                ObservableListExemplaireStock.add(exemplaire);
                            }
                            TableauStockExemplaires.setItems(ObservableListExemplaireStock);
                        } catch (Exception ex) {
                            System.out.println("err :" + ex);

                        }

                    }
                    if (!(Text_Recherche.getText().isEmpty()) && is_codebarre_fx.isSelected()) {
                        ObservableList<ExemplaireModel> listExemplaire = FXCollections.observableArrayList();
                        try {
                            String depotID = listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()).getId();
                            ObservableListExemplaireStock.clear();
                            // In barcode mode the raw text is passed to the route builder as a
                            // separate argument alongside the depot id.
                            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteExemplaireParCodeBarre(depotID, Text_Recherche.getText()));
                            JSONArray element = objectTMP.getJSONArray("data");

                            for (int i = 0; i < element.length(); i++) {
                                ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i), null);
                                exemplaire.setDepotForAchat(listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()));
                                ObservableListExemplaireStock.add(exemplaire);
                            }
                            TableauStockExemplaires.setItems(ObservableListExemplaireStock);
                        } catch (Exception ex) {
                            System.out.println("err :" + ex);

                        }

                    }

                    // Reload the depot's positive-stock list whenever the search text changes
                    if (!rechercheListenerAjoute) {
                    // Set before adding the listener, so this block runs on the first Enter press
                    // only, even when that press came with an empty field.
                    rechercheListenerAjoute = true;
                    // From then on, every edit to the field, each keystroke or clearing it,
                    // re-fetches the full positive-stock list and updates total, so results from
                    // an Enter search are replaced by the full list as soon as the text changes
                    // again.
                    Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
                        if (depotCombobox.getValue() != null) {
                            try {
                                String depotID = listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()).getId();
                                ObservableListExemplaireStock.clear();
                                JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDepotPositiveQuantite(depotID));
                                JSONArray element = objectTMP.getJSONArray("data");
                                total = objectTMP.getJSONObject("meta").getInt("total");
                                for (int i = 0; i < element.length(); i++) {
                                    ExemplaireModel ExemplaireTMP = ExemplaireModel.fromJson(element.getJSONObject(i), null);
                                    ExemplaireTMP.setDepotForAchat(listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()));
                                    ObservableListExemplaireStock.add(ExemplaireTMP);
                                }
                                TableauStockExemplaires.setItems(ObservableListExemplaireStock);
                            } catch (Exception e1) {
                            }
                        }

                    });
                    }

                }
            }
        });
    }

    /**
     * Page factory for the pager: it empties the table, fetches one page of the selected depot's
     * stock from the general details route, tags each item with that depot and returns the stock
     * table itself as the page content.
     */
    private Node CreatePage(int pageindex) {
        ObservableListExemplaireStock.clear();
        // Both clears are needed because before any setItems call the table still holds its own
        // item list rather than the shared one.
        TableauStockExemplaires.getItems().clear();
        System.out.println("pageindex :" + pageindex);
        try {
            // The page number is the pager's current index plus one, turning the zero-based index
            // into the query value, so index 0 requests "?page=1". With no depot selected, the
            // lookup at index -1 throws and the empty catch leaves the table empty.
            int page = pagination.getCurrentPageIndex() + 1;
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDepot(listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()).getId()) + "?page=" + page);
            JSONArray element = objectTMP.getJSONArray("data");
            for (int i = 0; i < element.length(); i++) {
                ExemplaireModel ExemplaireTMP = ExemplaireModel.fromJson(element.getJSONObject(i), null);
                ExemplaireTMP.setDepotForAchat(listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()));
                ObservableListExemplaireStock.add(ExemplaireTMP);
            }
            System.out.println("ObservableListExemplaireStock :" + ObservableListExemplaireStock.isEmpty());

            TableauStockExemplaires.setItems(ObservableListExemplaireStock);
        } catch (Exception e) {
        }
        return TableauStockExemplaires;
    }

    /**
     * Posts the basket through toJsonTransfer only for a new transfer; in update mode nothing is
     * sent. An exception from the post propagates before Close, so the window stays open when it
     * fails.
     */
    @FXML
    private void ValiderTransfer() throws Exception {
        if (!isUpdate) {
            NetworkApi.httpPost(ExemplaireModel.toJsonTransfer(TableurPannier.getItems()), ExternalRoute.getRoutePostTransfert());
        }
        // currentWindow must have been set through initWindow or initForUpdate first.
        currentWindow.Close();

    }

    /**
     * Appends an action column to the basket with a menu to edit or remove each row. Only "fr" and
     * "arb" create the column; the setCellFactory call below needs it to be non-null.
     */
    private void addButtonToTable() {
        TableColumn<ExemplaireModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn<>("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn<>("المزيد");
        }
        Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>> cellFactory = new Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>>() {
            @Override
            public TableCell<ExemplaireModel, Void> call(final TableColumn<ExemplaireModel, Void> param
            ) {
                // Each cell owns its own menu button and items; because cells are reused across
                // rows, the handlers look up the row with getIndex at click time instead of
                // capturing an item.
                final TableCell<ExemplaireModel, Void> cell = new TableCell<ExemplaireModel, Void>() {

                    private final MenuItem i1 = new MenuItem("Modifier");
                    private final MenuItem i2 = new MenuItem("Supprimer");
                    private final MenuButton btn = new MenuButton();

                    {
                        FontAwesomeIconView more = new FontAwesomeIconView();
                        more.setGlyphName("ELLIPSIS_H");
                        more.setFill(Color.BLACK);
                        more.setSize("15");

                        FontAwesomeIconView edit = new FontAwesomeIconView();
                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setFill(Color.BLACK);
                        update.setSize("15");
                        i1.setGraphic(update);

                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setFill(Color.BLACK);
                        delete.setSize("15");
                        i2.setGraphic(delete);

                        btn.getItems().add(i1);
                        btn.getItems().add(i2);
                        btn.setGraphic(more);

                        i2.setOnAction
                        (
                                 (event) -> {
                            try {
                                // The item is read before the confirmation is shown, so the row
                                // removed is the one whose menu was used.
                                ExemplaireModel ele = getTableView().getItems().get(getIndex());
                                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                                if (FXMLLoginController.user.getLangage().equals("fr")) {
                                    alert.setTitle("Avertissement");
                                    alert.setHeaderText("Suppression :   ");
                                    alert.setContentText("Voulez-vous vraiment supprimer cet exemplaire ?");
                                }
                                if (FXMLLoginController.user.getLangage().equals("arb")) {
                                    alert.setTitle("تحذير");
                                    alert.setHeaderText("حذف :   ");
                                    alert.setContentText("هل أنت متأكد أنك تريد حذف هذا المنتج؟");
                                }
                                alert.showAndWait();
                                // Removal happens only when the pressed button's text is "OK"; any
                                // exception in this handler is swallowed by the empty catch,
                                // leaving the basket unchanged.
                                if (alert.getResult().getText().equals("OK")) {
                                    TableurPannier.getItems().remove(ele);
                                }
                                TableurPannier.refresh();
                            } catch (Exception ex) {
                            }

                        }
                        );
                        i1.setOnAction
                        (
                                 (event) -> {
                            ExemplaireModel exemplaire = getTableView().getItems().get(getIndex());
                            try {
                                FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Depots/DetailTransfert.fxml"));
                                Parent root = fxmlLoader.load();
                                WindowsComponent windowsTMP = new WindowsComponent();
                                DetailTransfertController destinationController = fxmlLoader.getController();
                                // The detail dialog receives the basket item itself; the refresh
                                // afterwards redraws the basket so any values changed on that item
                                // show.
                                destinationController.initForUpdate(windowsTMP, exemplaire);
                                windowsTMP.OpenWithParametrs(root, "Infos Article", false);
                                TableurPannier.refresh();
                            } catch (Exception ex) {
                                Logger.getLogger(ListeDepotsController.class.getName()).log(Level.
                                        SEVERE, null, ex);
                            }
                        }
                        );

                    }

                    @Override

                    public void updateItem(Void item, boolean empty
                    ) {
                        super.updateItem(item, empty);
                        // Empty rows get no graphic, so the menu appears only on rows that hold an
                        // item.
                        if (empty) {
                            setGraphic(null);
                        } else {

                            setGraphic(btn);

                        }

                    }

                }
                ;
                return cell;

            }
        }
        ;
        // Works only after one of the language branches above has created colBtn.
        colBtn.setCellFactory(cellFactory);

        // If the FXML declares the six basket columns injected above and no others, this column
        // lands at index 6, the index initForDetail removes.
        TableurPannier.getColumns().add(colBtn);
    }

    /**
     * Reopens a saved transfer for editing: fetches its "transferts" entries and rebuilds each
     * basket row with its source and destination depots, quantity and invoice flag. It runs after
     * initialize, so the stock side loads as usual and rows added here sit next to any the user
     * adds.
     */
    public void initForUpdate(WindowsComponent currentWindow, TransfertModele transfert) throws Exception {
        this.currentWindow = currentWindow;
        // With this flag set, ValiderTransfer only closes the window, so changes made in this mode
        // are not posted.
        isUpdate = true;
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailTransfert(transfert.getId())).getJSONObject("data");
        JSONArray element = objectTMP.getJSONArray("transferts");
        for (int i = 0; i < element.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire"), DepotModel.fromJson((element.getJSONObject(i).getJSONObject("depot_source"))));
            exemplaire.setDepotForAchat(DepotModel.fromJson((element.getJSONObject(i).getJSONObject("depot_source"))));
            exemplaire.setDepotDestinateur(DepotModel.fromJson((element.getJSONObject(i).getJSONObject("depot_destinataire"))));
            // The quantity is stored as text via toString whatever JSON type the server sent, so 5
            // becomes "5".
            exemplaire.setQuantiteTransf(element.getJSONObject(i).get("quantite").toString());
            // Only the exact type "facture" counts as invoiced ("Oui"); any other type string
            // shows as "Non". A missing "type" key makes getString throw, ending the load with the
            // rows added so far.
            if (element.getJSONObject(i).getString("type").equals("facture")) {
                exemplaire.setFacture("Oui");
            } else {
                exemplaire.setFacture("Non");
            }
            TableurPannier.getItems().add(exemplaire);
        }
    }

    @FXML
    private HBox Hbtn;

    @FXML
    private VBox VCont;

    /**
     * Read-only view of a saved transfer: removes the stock panel, its arrow icon and the button
     * bar, then fills the basket the same way initForUpdate does, without setting currentWindow or
     * isUpdate.
     */
    public void initForDetail(TransfertModele transfert) throws Exception {
        HCont.getChildren().removeAll(VStock, FleshIcon);
        VCont.getChildren().remove(Hbtn);
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailTransfert(transfert.getId())).getJSONObject("data");
        JSONArray element = objectTMP.getJSONArray("transferts");
        for (int i = 0; i < element.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire"), DepotModel.fromJson((element.getJSONObject(i).getJSONObject("depot_source"))));
            exemplaire.setDepotForAchat(DepotModel.fromJson((element.getJSONObject(i).getJSONObject("depot_source"))));
            exemplaire.setDepotDestinateur(DepotModel.fromJson((element.getJSONObject(i).getJSONObject("depot_destinataire"))));
            exemplaire.setQuantiteTransf(element.getJSONObject(i).get("quantite").toString());
            if (element.getJSONObject(i).getString("type").equals("facture")) {
                exemplaire.setFacture("Oui");
            } else {
                exemplaire.setFacture("Non");
            }
            TableurPannier.getItems().add(exemplaire);
        }
        // Drops the action column added by addButtonToTable so rows can't be edited or deleted
        // here; this relies on that column sitting at index 6.
        TableurPannier.getColumns().remove(6);
    }

    @FXML
    private HBox HCont;

    /**
     * Applies the French labels; initialize calls it when the user's language is "fr", and the
     * search prompt is aligned to the left.
     */
    @FXML
    public void VersionFR() {
        Text_Recherche.setPromptText("tapez pour chercher ");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);
        titre.setText("Transfert inter depots");
        fx_pannier.setText("Pannier");
        btnValider.setText("Valider");
        is_codebarre_fx.setText("code barre");
        depotCombobox.setPromptText("Dépôts");
        col_designation.setText("Désignation ");
        col_ref.setText("Référence");
        qte_total.setText("Quantité total");
        qte_fact.setText("Quantité facturé");
        qte_Nonfact.setText("Quantité Non facturé");
        col_depot_dist.setText("Dépôt destinateur");
        col_fact_pannier.setText("Facturé/Non");
        col_qantite_pannier.setText("Quantité transféré");
        col_ref_pannier.setText("Référence");
        col_designation_pannier.setText("Désignation ");
        col_depot_pannier.setText("Dépôt source");

    }

    /**
     * Applies the Arabic labels and aligns the search prompt to the right; initialize calls it
     * when the language is "arb". The row menu items keep their French labels in both versions.
     */
    @FXML
    public void VersionArb() {
        Text_Recherche.setPromptText("اكتب للبحث ");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        titre.setText("النقل بين المستودعات");
        fx_pannier.setText("سلة");
        btnValider.setText("تأكيد");
        is_codebarre_fx.setText("الباركود");
        depotCombobox.setPromptText("المستودعات");
        col_designation.setText("التسمية ");
        col_ref.setText("المرجع");
        qte_total.setText("الكمية الإجمالية");
        qte_fact.setText("الكمية المفوترة");
        qte_Nonfact.setText("الكمية بدون فاتورة");
        col_depot_dist.setText("المستودع المستلم");
        col_fact_pannier.setText("بافاتورة/بدون فاتورة");
        col_qantite_pannier.setText("الكمية منقولة");
        col_ref_pannier.setText("المرجع");
        col_designation_pannier.setText("التسمية ");
        col_depot_pannier.setText("مستودع المصدر");
    }

}
