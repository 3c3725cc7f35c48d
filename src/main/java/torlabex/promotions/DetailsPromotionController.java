/*
 * Drives a JavaFX form for creating or editing a discount promotion. The user browses a paginated
 * product stock fetched from a remote API, picks rows into a basket table and fills a name, a
 * percentage and two dates. initialize builds the tables, wires search and loads the first stock
 * listing. Either initWindow or initForUpdate must be called before validation, because
 * validerOperation closes the stored window after posting the JSON. The Pagination control owns
 * page loading: its page factory is swapped between full listing and search listing, and both fill
 * the shared stock list.
 */
package torlabex.promotions;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.MarqueModel;
import torlabex.Models.PromotionModele;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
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
import javafx.scene.paint.Color;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailsPromotionController implements Initializable {

    @FXML
    private TableView<ExemplaireModel> TableurPannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_designation_pannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_marque_pannier;
    @FXML
    private TableColumn<ExemplaireModel, String> col_type_vente;
    @FXML
    private TableColumn<ExemplaireModel, String> col_unite_vente;
    @FXML
    private TableView<ExemplaireModel> TableauStockExemplaires;
    @FXML
    private TableColumn<ExemplaireModel, String> col_designation;
    @FXML
    private TableColumn<ExemplaireModel, String> col_marque;
    @FXML
    private TableColumn<ExemplaireModel, String> type_vente;
    @FXML
    private TableColumn<ExemplaireModel, String> unite_vente;

    @FXML
    private JFXTextField designation_fx;
    @FXML
    private Label isEmptyDesignation;
    @FXML
    private JFXTextField pourcentage_fx;
    @FXML
    private Label isEmptyPourcentage;
    @FXML
    private JFXDatePicker date_debut_fx;
    @FXML
    private Label isEmptyDateDebut;
    @FXML
    private JFXDatePicker date_fin_fx;
    @FXML
    private Label isEmptyDateFin;
    /**
     * Static, so it is shared by every instance of this controller. initialize replaces it with a
     * fresh list, and each page load clears and refills it.
     */
    static ObservableList<ExemplaireModel> ObservableListExemplaireStock = FXCollections.observableArrayList();
    /**
     * Basket contents that validerOperation sends to the server; created in initialize, so
     * initForUpdate must run after loading.
     */
    private ObservableList<ExemplaireModel> ObservableListExemplairesPannier;
    /**
     * Server id of the promotion being edited; used only when isUpdated is true.
     */
    String promotionID = "";
    /**
     * Set only by initForUpdate; it switches validerOperation from the create route to the update
     * route.
     */
    private boolean isUpdated = false;
    /**
     * Window closed after a successful submit; null until initWindow or initForUpdate sets it.
     */
    private WindowsComponent currentWindow;

    @FXML
    private TextField Text_Recherche;

    @FXML
    private Pagination pagination;
    /**
     * Item count reported in the last response's meta block, used to compute the page count.
     */
    protected static int total = 0;

    @FXML
    private Label titre;
    @FXML
    private Label fx_titreStock;
    @FXML
    private Label fx_titrePannier;

    @FXML
    private JFXButton btnValider;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Only the "fr" and "arb" language codes relabel the view; any other code leaves the FXML
        // labels as they are.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }

        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }

        // Both lists are recreated here, so anything added to them before initialize is dropped.
        ObservableListExemplaireStock = FXCollections.observableArrayList();
        ObservableListExemplairesPannier = FXCollections.observableArrayList();

        try {
            // Default discount of zero, so a promotion submitted without editing this field still
            // carries a number.
            pourcentage_fx.setText("0");
            // Any exception from table setup or the first remote load is printed, and search
            // wiring still runs afterwards.
            initTableStock();
            setCellTable1();
            addButtonToTable();
            LaodExemplairesFromDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        SearchMethode();
    }

    /**
     * Binds stock columns: designation, TypeVente and UniteVente are read through ExemplaireModel
     * getters by property name, while the brand column reads the nested MarqueModel.
     */
    private void initTableStock() {

        col_marque.setCellValueFactory((TableColumn.CellDataFeatures<ExemplaireModel, String> cellData) -> {
            MarqueModel marqueModel = cellData.getValue().getMarque();
            // A product without a brand shows an empty cell here, whereas the basket table shows
            // "/".
            String designation = marqueModel != null ? marqueModel.getDesignation() : "";
            return new SimpleStringProperty(designation);
        });
        col_designation.setCellValueFactory(new PropertyValueFactory<ExemplaireModel, String>("designation"));
        type_vente.setCellValueFactory(new PropertyValueFactory<ExemplaireModel, String>("TypeVente"));
        unite_vente.setCellValueFactory(new PropertyValueFactory<ExemplaireModel, String>("UniteVente"));

    }

    /**
     * Same bindings as initTableStock, applied to the basket columns.
     */
    private void setCellTable1() {

        col_marque_pannier.setCellValueFactory((TableColumn.CellDataFeatures<ExemplaireModel, String> cellData) -> {
            MarqueModel marqueModel = cellData.getValue().getMarque();
            String designation = marqueModel != null ? marqueModel.getDesignation() : "/";

            return new SimpleStringProperty(designation);

        });
        col_designation_pannier.setCellValueFactory(new PropertyValueFactory<ExemplaireModel, String>("designation"));
        col_type_vente.setCellValueFactory(new PropertyValueFactory<ExemplaireModel, String>("TypeVente"));
        col_unite_vente.setCellValueFactory(new PropertyValueFactory<ExemplaireModel, String>("UniteVente"));
    }

    /**
     * Appends a column whose cells each hold a menu button with a single delete entry that removes
     * that row from the basket.
     */
    private void addButtonToTable() {

        // Only the "fr" and "arb" codes assign a column header here.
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
                // One cell instance per visible row; the initializer block builds its menu once,
                // and updateItem only shows or hides it.
                final TableCell<ExemplaireModel, Void> cell = new TableCell<ExemplaireModel, Void>() {

                    private MenuItem item2 = null;

                    private final MenuButton btn = new MenuButton();

                    {
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            item2 = new MenuItem("Supprimer");
                        }

                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            item2 = new MenuItem("حذف");
                        }

                        FontAwesomeIconView more = new FontAwesomeIconView();
                        more.setGlyphName("ELLIPSIS_H");
                        more.setFill(Color.BLACK);
                        more.setSize("15");

                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setFill(Color.BLACK);
                        delete.setSize("15");

                        item2.setGraphic(delete);

                        btn.getItems().add(item2);
                        btn.setGraphic(more);

                        item2.setOnAction((ActionEvent event) -> {

                            // getIndex gives the row this cell currently displays, so the item is
                            // read from whatever list the basket table holds at click time.
                            ExemplaireModel element = getTableView().getItems().get(getIndex());

                            // Presence is tested by matching id, but the removal below goes
                            // through the list's own equality, so it removes the item only when it
                            // equals an entry in the basket list.
                            boolean isExist = ObservableListExemplairesPannier.stream()
                                    .anyMatch(elementt -> elementt.getId().equals(element.getId())
                            );

                            if (isExist) {
                                ObservableListExemplairesPannier.remove(element);
                            }

                            System.out.println("-------------------------------------------------");
                            System.out.println(ObservableListExemplairesPannier.size());
                            // Resetting the items points the table at the basket list, even if
                            // initForUpdate had given it the promotion's own product list.
                            TableurPannier.setItems(ObservableListExemplairesPannier);
                        });

                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty rows, such as filler rows below the data, get no button.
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
     * Requests the full listing only to read meta.total, then hands page rendering to CreatePage
     * through the pagination control.
     */
    private void LaodExemplairesFromDatabase() throws Exception {
        ObservableListExemplaireStock.clear();

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllExemplaire());
        // One page is added to the integer division by 8; for example, a total of 20 gives 20 / 8
        // + 1 = 3 pages.
        total = objectTMP.getJSONObject("meta").getInt("total");
        // 8 exemplaires par page
        int Pagecount = total / 8 + 1;
        System.out.println("Pagecount " + Pagecount);
        // Setting the factory makes the pagination call CreatePage for the current page, which
        // issues another request for that page's rows.
        pagination.setPageFactory((Integer pageIndex) -> CreatePage(pageIndex));
        pagination.setPageCount(Pagecount);
    }

    /**
     * Copies the selected stock row into the basket. A row already in the basket only triggers a
     * refresh, so the same product object is not added twice.
     */
    @FXML
    private void selectExemplaireFromStock() throws IOException {
        ExemplaireModel exemplaireTMP = TableauStockExemplaires.getSelectionModel().getSelectedItem();
        if (exemplaireTMP == null) {
            return;
        }

        // contains relies on ExemplaireModel equality. Each page load builds new objects from
        // JSON, so the same product chosen from another page load may not match here.
        if (TableurPannier.getItems().contains(exemplaireTMP)) {
            TableurPannier.refresh();
        } else {
            ObservableListExemplairesPannier.add(exemplaireTMP);
            TableurPannier.setItems(ObservableListExemplairesPannier);
        }

    }

    @FXML
    private void SelectNewDepot(ActionEvent event) throws Exception {
        LaodExemplairesFromDatabase();
    }

    /**
     * Submits the form as JSON. An edit posts to the update route with promotionID, a new
     * promotion posts to the create route, and then the window is closed.
     */
    @FXML
    private void validerOperation() throws Exception {

        // Both dates are required because their toString values go into the model below;
        // designation and percentage are sent as typed, without checks.
        if (date_debut_fx.getValue() == null || date_fin_fx.getValue() == null) {
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setContentText("Veuillez choisir la date de début et la date de fin!");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تحذير");
                alert.setContentText("يرجى اختيار تاريخ البداية وتاريخ الإنتهاء!");
            }
            alert.showAndWait();
            return;
        }

        // LocalDate.toString yields ISO yyyy-MM-dd, the same format initForUpdate parses back.
        PromotionModele promoionTMP = new PromotionModele(designation_fx.getText(),
                pourcentage_fx.getText(),
                date_debut_fx.getValue().toString(),
                date_fin_fx.getValue().toString(),
                ObservableListExemplairesPannier);
        JSONObject Myjson = promoionTMP.toJson(promoionTMP);

        if (isUpdated) {
            NetworkApi.httpPost(Myjson, ExternalRoute.getRouteUpdatePromotions(promotionID));
        } else {
            NetworkApi.httpPost(Myjson, ExternalRoute.getRoutePostPromotions());
        }

        // Throws if neither initWindow nor initForUpdate was called.
        currentWindow.Close();

    }

    /**
     * Stores the hosting window for a new promotion; isUpdated stays false, so submit creates.
     */
    public void initWindow(WindowsComponent currentWindow) {
        this.currentWindow = currentWindow;
    }

    /**
     * Fills the form from an existing promotion and marks the controller for update. It must run
     * after initialize, since it adds into the basket list created there.
     */
    public void initForUpdate(PromotionModele data, WindowsComponent windTMP) {
        isUpdated = true;
        currentWindow = windTMP;
        promotionID = data.getId();
        pourcentage_fx.setText(data.getPourcentage());
        designation_fx.setText(data.getDesignation());

        // ISO_LOCAL_DATE expects yyyy-MM-dd; another format makes LocalDate.parse throw
        // DateTimeParseException.
        LocalDate dateDebut = LocalDate.parse(data.getDateDebut(),
                DateTimeFormatter.ISO_LOCAL_DATE);
        date_debut_fx.setValue(dateDebut);

        LocalDate dateFin = LocalDate.parse(data.getDateFin(),
                DateTimeFormatter.ISO_LOCAL_DATE);
        date_fin_fx.setValue(dateFin);

        // The basket list receives a copy of the products, but the table shows the promotion's own
        // list until a delete or a new selection switches it to the basket list.
        ObservableListExemplairesPannier.addAll(data.getListProduits());
        TableurPannier.setItems(data.getListProduits());

    }

    /**
     * Wires the search box: clearing it reloads the full listing, and pressing Enter with text
     * switches pagination to search results.
     */
    private void SearchMethode() {

        // Fires on every text change, but only an empty value acts; exceptions from the reload are
        // dropped.
        Text_Recherche.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {

            if (newValue.isEmpty()) {
                try {
                    LaodExemplairesFromDatabase();
                } catch (Exception ex) {
                }
            }
        });

        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {

                // Search runs only on Enter, not while typing, so each query costs one request for
                // the count plus one per page shown.
                if (e.getCode() == KeyCode.ENTER) {

                    if (Text_Recherche.getText().isEmpty()) {

                        Alert alert = new Alert(Alert.AlertType.INFORMATION);

                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher,veuillez entrer chaine de caractèredans le champ de recherche!");
                        }

                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تحذير");
                            alert.setHeaderText("تحذير :   ");
                            alert.setContentText("إذا كنت تريد البحث، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }

                        alert.showAndWait();

                    } else {
                        try {
                            GetDataSearch(Text_Recherche.getText());
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        });

    }

    /**
     * Mirrors LaodExemplairesFromDatabase with a search route built from value, reading meta.total
     * to size the pager.
     */
    private void GetDataSearch(String value) throws Exception {

        ObservableListExemplaireStock.clear();

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteSearch(ExternalRoute.getRouteAllExemplaire(), value));
        total = objectTMP.getJSONObject("meta").getInt("total");
        System.out.println("total " + total);
        int Pagecount = total / 8 + 1;
        System.out.println("Pagecount " + Pagecount);
        // CreatePageSearch reads the search box again on each page change instead of using value,
        // so editing the box without pressing Enter changes later pages.
        pagination.setPageFactory((Integer pageIndex) -> CreatePageSearch(pageIndex));
        pagination.setPageCount(Pagecount);

    }

    /**
     * Page factory for the full listing. pageindex is zero-based and the API page is one-based, so
     * index 0 fetches page=1.
     */
    private Node CreatePage(int pageindex) {
        ObservableListExemplaireStock.clear();
        TableauStockExemplaires.getItems().clear();

        try {

            // One request per page shown; on any failure both lists stay empty because they were
            // cleared above.
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllExemplaire() + "?page=" + (pageindex + 1));
            JSONArray element = objectTMP.getJSONArray("data");

            for (int article = 0; article < element.length(); article++) {
                ObservableListExemplaireStock.add(ExemplaireModel.fromJson(element.getJSONObject(article), null));

            }

            TableauStockExemplaires.setItems(ObservableListExemplaireStock);

        } catch (Exception e) {
        }

        // The same TableView node is returned for every page; the pagination shows it with its
        // items replaced.
        return TableauStockExemplaires;
    }

    /**
     * Same flow as CreatePage, with the search term added to the query.
     */
    private Node CreatePageSearch(int pageindex) {
        ObservableListExemplaireStock.clear();
        TableauStockExemplaires.getItems().clear();

        try {

            // The term is URL-encoded as UTF-8 so spaces and Arabic text stay valid inside the
            // query string, e.g. "a b" is sent as "a+b".
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllExemplaire() + "?search=" + URLEncoder.encode(Text_Recherche.getText(), "UTF-8") + "&page=" + (pageindex + 1));
            JSONArray element = objectTMP.getJSONArray("data");

            for (int article = 0; article < element.length(); article++) {
                ObservableListExemplaireStock.add(ExemplaireModel.fromJson(element.getJSONObject(article), null));

            }

            TableauStockExemplaires.setItems(ObservableListExemplaireStock);

        } catch (Exception e) {
        }

        return TableauStockExemplaires;

    }

    /**
     * French labels and prompts; called from initialize before data loads, and also reachable from
     * the FXML.
     */
    @FXML
    public void VersionFR() {

        titre.setText("Promotion");
        btnValider.setText("(F9) Valider  (sans impression)");

        fx_titreStock.setText("Stock des produits ");
        fx_titrePannier.setText("Produits sélectionnés");

        designation_fx.setPromptText("Désignation");
        pourcentage_fx.setPromptText("Pourcentage remise");
        date_debut_fx.setPromptText("Date début ");
        date_fin_fx.setPromptText("Date fin ");

        Text_Recherche.setPromptText("tapez pour chercher un produit ");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);

        col_designation.setText("Désignation");
        col_marque.setText("Marque");
        type_vente.setText("Type de vente");
        col_type_vente.setText("Type de vente");
        col_unite_vente.setText("Unite vente");
        unite_vente.setText("Unite vente");

        col_marque_pannier.setText("Marques");
        col_designation_pannier.setText("Désignation");

    }

    /**
     * Arabic labels; the search box aligns to the top right for right-to-left text.
     */
    @FXML
    public void VersionArb() {

        titre.setText("العرض");
        btnValider.setText("(F9) تأكيد  (من دون طباعة)");

        fx_titreStock.setText("تخزين المنتجات ");
        fx_titrePannier.setText("المنتجات المختارة");

        designation_fx.setPromptText("إسم العرض");
        pourcentage_fx.setPromptText("نسبة الخسم");
        date_debut_fx.setPromptText("تاريخ البداية");
        date_fin_fx.setPromptText("تاريخ الإنتهاء ");

        Text_Recherche.setPromptText("أكتب للبحث عن منتوج..... ");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);

        col_designation.setText("التسمية");
        col_marque.setText("العلامة التجارية");
        col_marque.setText("وحدة البيع");
        type_vente.setText("نوع البيع");
        col_type_vente.setText("نوع البيع");
        col_unite_vente.setText("وحدة البيع");
        unite_vente.setText("وحدة البيع");

        col_marque_pannier.setText("العلامة التجارية");
        col_designation_pannier.setText("التسمية");

    }

}
