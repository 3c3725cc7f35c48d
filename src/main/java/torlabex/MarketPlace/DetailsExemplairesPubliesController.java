/*
 * Lets the user pick product copies from a paged stock table into a basket table and publish them
 * to a chosen marketplace sub-category. initialize wires the language texts, the cell bindings,
 * the category listener and the basket's delete column, then fetches categories and the first
 * stock page. Rows move between the two tables by clicking a stock row or by the basket's delete
 * menu. Picking a category loads its sub-categories. Publier stamps each basket row with the
 * chosen sub-category id, posts the basket and closes the window.
 */
package torlabex.MarketPlace;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.ModeleCategorieProduit;
import torlabex.Models.SimpleModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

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
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsExemplairesPubliesController implements Initializable {
    /**
     * Window hosting this view, set by initWindow; Publier calls Close on it, so initWindow must
     * run before publishing.
     */
    WindowsComponent currentWindow;

    @FXML
    private JFXComboBox<String> categorie;

    @FXML
    private JFXComboBox<String> categorie1;

    @FXML
    private TableView<ExemplaireModel> TableurPannier;

    @FXML
    private TableColumn<ExemplaireModel, String> col_type_vente;

    @FXML
    private TableColumn<ExemplaireModel, String> col_designation_pannier;

    @FXML
    private TableColumn<ExemplaireModel, String> col_unite_vente;

    @FXML
    private TextField Text_Recherche;

    @FXML
    private TableView<ExemplaireModel> TableauStockExemplaires;

    @FXML
    private TableColumn<ExemplaireModel, String> type_vente;

    @FXML
    private TableColumn<ExemplaireModel, String> unite_vente;

    @FXML
    private TableColumn<ExemplaireModel, String> col_designation;

    @FXML
    private Pagination pagination1;

    /**
     * Total number of stock copies reported by the server's "meta" object; LoadModeleDisponible
     * uses it to size the pagination.
     */
    protected static int total1 = 0;

    /**
     * Categories in server order; the category combo's items are mapped from this list in the same
     * order, so a combo index is also an index here.
     */
    private ObservableList<ModeleCategorieProduit> RecevedDataHttp = FXCollections.observableArrayList();
    /**
     * Sub-categories of the selected category, kept index-aligned with categorie1's items so
     * Publier can look up an id by the selected index.
     */
    private ObservableList<ModeleCategorieProduit> RecevedDataHttp1 = FXCollections.observableArrayList();

    /**
     * Static list shared by every instance; once set as the stock table's items, clearing or
     * filling it changes the table directly.
     */
    private static ObservableList<ExemplaireModel> Exemplaire = FXCollections.observableArrayList();
    @FXML
    private Label titre;

    @FXML
    private JFXButton btn_add;

    public DetailsExemplairesPubliesController() {


    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Both language checks run independently; only "fr" and "arb" set any texts.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        // Property bindings must be in place before the first rows are loaded.
        setCellTable();
        // The category listener is registered before the categories are fetched, so later user
        // picks trigger sub-category loading.
        ChangeCategorie();
        // A failed category request leaves the combo empty and the view still opens.
        try {
            GetListeCategorie();
        }catch (Exception e){

        }
        // A failed stock request is swallowed here, leaving the stock table empty.
        try {
            LoadModeleDisponible();
        }catch (Exception e){

        }
        SearchMethodeExemplaire();
        // Adds the delete menu column to the basket table; the user's language is expected to be
        // "fr" or "arb", the only cases that create the column.
        addButtonToTableExemplaireSelect();
    }

    public void initWindow(WindowsComponent currentWindow) {
        this.currentWindow = currentWindow;
    }

    private void setCellTable() {
        // Each PropertyValueFactory reads the named property from ExemplaireModel; both tables
        // show the same three fields.
        col_designation.setCellValueFactory(new PropertyValueFactory("designation"));
        type_vente.setCellValueFactory(new PropertyValueFactory("typeVente"));
        unite_vente.setCellValueFactory(new PropertyValueFactory("uniteVente"));

        col_type_vente.setCellValueFactory(new PropertyValueFactory("typeVente"));
        col_designation_pannier.setCellValueFactory(new PropertyValueFactory("designation"));
        col_unite_vente.setCellValueFactory(new PropertyValueFactory("uniteVente"));
    }

    /**
     * Replaces the category list with the server's "data" array, then rebuilds the combo items
     * from each entry's designation.
     */
    private void GetListeCategorie() throws Exception {

        RecevedDataHttp.clear();
        // Any network or JSON failure propagates to the caller, which decides whether to ignore
        // it.
        JSONObject objectTMP = NetworkApi.httpGet((ExternalRoute.getRouteCategorieMarketPlace()));
        JSONArray element = objectTMP.getJSONArray("data");
        for (int categorie = 0; categorie < element.length(); categorie++) {
            RecevedDataHttp.add(ModeleCategorieProduit.fromJsonMarketPlace(element.getJSONObject(categorie)));
        }

        // The combo holds designations only, so ids are recovered through RecevedDataHttp by
        // selected index.
        this.categorie.setItems(RecevedDataHttp.stream()
                .map(SimpleModel::getDesignation)
                .collect(Collectors.toCollection(FXCollections::observableArrayList)));
    }

    /**
     * Fetches the sub-categories of the given category id into RecevedDataHttp1 and refreshes
     * categorie1 with their designations, replacing any earlier list.
     */
    private void GetListeSousCategorie(String id_categorie) throws Exception {

        RecevedDataHttp1.clear();
        JSONObject objectTMP = NetworkApi.httpGet((ExternalRoute.getRouteDetailCategorieMarketPlace(id_categorie)));
        JSONArray element = objectTMP.getJSONArray("data");
        for (int categorie = 0; categorie < element.length(); categorie++) {
            RecevedDataHttp1.add(ModeleCategorieProduit.fromJsonMarketPlace(element.getJSONObject(categorie)));
        }

        this.categorie1.setItems(RecevedDataHttp1.stream()
                .map(SimpleModel::getDesignation)
                .collect(Collectors.toCollection(FXCollections::observableArrayList)));

    }

    /**
     * Loads the first stock page, records the server's total and sets up the pagination whose page
     * factory reloads rows per page.
     */
    private void LoadModeleDisponible() throws Exception {
        // Clearing first keeps rows from an earlier load from piling up in the shared list.
        Exemplaire.clear();
        try {
            JSONObject objectTMP = NetworkApi.httpGet((ExternalRoute.getRouteAllExemplaire()));
            JSONArray element = objectTMP.getJSONArray("data");
            // The server response is expected to carry meta.total; a missing key throws and skips
            // the pagination setup.
            total1 = (objectTMP.getJSONObject("meta")).getInt("total");
            for (int article = 0; article < element.length(); article++) {
                Exemplaire.add(ExemplaireModel.fromJson(element.getJSONObject(article), null));
            }

            TableauStockExemplaires.setItems(Exemplaire);

        } catch (Exception ex) {

            throw ex;
        }

        // Page count is total divided by 14 in integer arithmetic plus one, for example a total of
        // 30 gives 30 / 14 + 1 = 3 pages, and a total of 28 also gives 3.
        int Pagecount1 = total1 / 14 + 1;
        System.out.println("Pagecount " + Pagecount1);

        pagination1.setPageCount(Pagecount1);

        // Setting the factory makes Pagination request a page, and each page request refetches
        // rows through CreatePage.
        pagination1.setPageFactory((Integer pageIndex) -> CreatePage(pageIndex));

    }

    /**
     * Builds a column of eye buttons on the stock table; pressing one prints the designation of
     * that row's copy.
     */
    private void addButtonToTableExemplaireAvancee() {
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
                // One button is created per cell and reused whenever the cell is refilled with
                // another row.
                final JFXButton Btn_Detail = new JFXButton("");

                final TableCell<ExemplaireModel, Void> cell = new TableCell<ExemplaireModel, Void>() {

                    {
                        FontAwesomeIconView Detail_icon = new FontAwesomeIconView();
                        Detail_icon.setGlyphName("EYE");
                        Detail_icon.setFill(Color.WHITE);
                        Detail_icon.setSize("15");
                        Btn_Detail.setStyle("-fx-background-color:#129efb;-fx-boder-ridus:12;");
                        Btn_Detail.setGraphic(Detail_icon);
                        Btn_Detail.setOnAction((ActionEvent e) -> {
                            // getIndex gives the row the cell currently shows, so the copy is
                            // looked up at click time rather than when the cell was built.
                            ExemplaireModel exemplaire = getTableView().getItems().get(getIndex());
                            System.out.println("designation exemplaire " + exemplaire.getDesignation());
                        });

                    }

                    // Empty cells, such as blank rows below the data, show no button.
                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty) {
                            setGraphic(null);
                        } else {
                            setGraphic(Btn_Detail);
                        }
                    }
                };

                return cell;
            }
        };
        colBtn.setCellFactory(cellFactory);
        TableauStockExemplaires.getColumns().add(colBtn);
    }


    /**
     * Adds a basket column whose menu button offers one delete item that moves the row back to the
     * stock table.
     */
    private void addButtonToTableExemplaireSelect() {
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
                    // Each cell owns its menu item and menu button, created once and shown only
                    // while the cell holds a row.
                    private final MenuItem deleteItem = new MenuItem("Supprimer");

                    private final MenuButton btn = new MenuButton();

                    {
                        FontAwesomeIconView more = new FontAwesomeIconView();
                        more.setGlyphName("ELLIPSIS_H");
                        more.setFill(Color.BLACK);
                        more.setSize("15");

                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setFill(Color.BLACK);
                        delete.setSize("15");


                        deleteItem.setGraphic(delete);
                        btn.getItems().add(deleteItem);
                        btn.setGraphic(more);


                        // Moves the row back from the basket to the stock table
                        deleteItem.setOnAction((ActionEvent e) -> {
                            // The row is read from the cell's current index when the item is
                            // chosen.
                            ExemplaireModel exemplaireTMP = getTableView().getItems().get(getIndex());

                            if (exemplaireTMP != null) {
                                // The contains check stops a copy from being listed twice in the
                                // stock table; if it is already there, the basket keeps it too.
                                if (!TableauStockExemplaires.getItems().contains(exemplaireTMP)) {
                                    TableauStockExemplaires.getItems().add(exemplaireTMP);
                                    TableurPannier.getItems().remove(exemplaireTMP);
                                }

                            }

                        });

                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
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
     * Called on a mouse event over the stock table; moves the selected copy into the basket and
     * out of the stock list.
     */
    @FXML
    private void SelectExemplaireAvancee(MouseEvent ev) {

        ExemplaireModel exemplaireTMP = TableauStockExemplaires.getSelectionModel().getSelectedItem();

        if (exemplaireTMP != null) {
            // A copy already in the basket is not added again and stays in the stock table.
            if (!TableurPannier.getItems().contains(exemplaireTMP)) {
                TableurPannier.getItems().add(exemplaireTMP);
                TableauStockExemplaires.getItems().remove(exemplaireTMP);
            }

        }

    }


    /**
     * Page factory for pagination1: refetches the stock rows for the current page and returns the
     * stock table itself as the page content.
     */
    private Node CreatePage(int pageindex) {
        // The stock table's items are normally this same shared list, so both clears empty the
        // same rows.
        Exemplaire.clear();
        TableauStockExemplaires.getItems().clear();

        // The server's page number is one-based, taken from the pagination's current index, for
        // example index 0 requests page=1.
        int page = pagination1.getCurrentPageIndex() + 1;

        try {
            // Any failure while fetching is swallowed, leaving the table empty for that page.
            JSONObject objectTMP = NetworkApi.httpGet((ExternalRoute.getRouteAllExemplaire() + "?page=" + page));
            JSONArray element = objectTMP.getJSONArray("data");
            for (int article = 0; article < element.length(); article++) {
                Exemplaire.add(ExemplaireModel.fromJson(element.getJSONObject(article), null));
            }

            TableauStockExemplaires.setItems(Exemplaire);

        } catch (Exception e) {

        }

        return TableauStockExemplaires;
    }

    /**
     * Wires the search field: clearing it reloads the stock list, and Enter runs a server search
     * on the typed text.
     */
    private void SearchMethodeExemplaire() {
        // Reloads the full list when the search field is cleared
        this.Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            // The reload requests the route without a page parameter and leaves the pagination
            // unchanged.
            if (newValue.isEmpty()) {

                try {
                    Exemplaire.clear();

                    JSONObject objectTMP = NetworkApi.httpGet((ExternalRoute.getRouteAllExemplaire()));

                    JSONArray element = objectTMP.getJSONArray("data");

                    for (int article = 0; article < element.length(); article++) {
                        Exemplaire.add(ExemplaireModel.fromJson(element.getJSONObject(article), null));
                    }

                } catch (Exception e) {

                }

                TableauStockExemplaires.setItems(Exemplaire);
            }
        });

        // Search runs only on Enter, not while typing.
        this.Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {


                    // Enter on an empty field shows an information alert in the user's language
                    // instead of searching.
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

                    }else{
                        // Search failures are ignored and the table keeps whatever rows the shared
                        // list holds after clearing.
                        try {
                            LoadExemplaireSearch(Text_Recherche.getText());
                        }catch (Exception e1){

                        }
                    }


                }
            }


        });
    }


    /**
     * Replaces the shared stock list with the server's matches for the given text, using the
     * search route built on the all-copies route.
     */
    private void LoadExemplaireSearch(String value) throws JSONException, Exception {
        // Clearing happens before the request, so a failed request leaves the table empty.
        Exemplaire.clear();

        JSONObject objectTMP = null;

        objectTMP = NetworkApi.httpGet((ExternalRoute.getRouteSearch(ExternalRoute.getRouteAllExemplaire(), value)));


        JSONArray element = objectTMP.getJSONArray("data");


        for (int article = 0; article < element.length(); article++) {
            Exemplaire.add(ExemplaireModel.fromJson(element.getJSONObject(article), null));
        }

        TableauStockExemplaires.setItems(Exemplaire);

    }

    /**
     * Publishes every basket row under the selected sub-category, then closes the window.
     */
    @FXML
    private void Publier() throws Exception {

        // An empty basket only prints a console message; nothing is sent and the window stays
        // open.
        if (TableurPannier.getItems().isEmpty()) {
            System.out.println("tableau paniier vide");
        } else {

            // Without a sub-category the user sees an error alert and publishing stops.
            if (categorie1.getValue() == null) {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    alert.setTitle("Avertissement");
                    alert.setHeaderText("Alerte :   ");
                    alert.setContentText("Sous catégorie est oblétoire pour publier les articles!");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    alert.setTitle("تحذير");
                    alert.setHeaderText("نشر المنتجات :   ");
                    alert.setContentText("الفئة الفرعية إلزامية لنشر المنتجات!");
                }
                alert.showAndWait();
                return;
            }

            for (int i = 0; i < TableurPannier.getItems().size(); i++) {
                // The sub-category id is found by selected index in RecevedDataHttp1, which
                // mirrors categorie1's items in order.
                TableurPannier.getItems().get(i).setIDCategorieMarketPlace(RecevedDataHttp1.get(categorie1.getSelectionModel().getSelectedIndex()).getId());
            }

            // All basket rows are serialized together and sent in a single POST.
            NetworkApi.httpPost(ExemplaireModel.toJsonMarketplace(TableurPannier.getItems()), ExternalRoute.getRoutePublierExemplaire());

            // Closing depends on initWindow having set currentWindow.
            this.currentWindow.Close();

        }

    }

    /**
     * Each change of category, when a value is chosen, reloads the sub-category combo for that
     * category's id.
     */
    private void ChangeCategorie() {
        this.categorie.valueProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {

            if (categorie.getValue() != null) {
                try {
                    // The selected index maps into RecevedDataHttp because the combo items were
                    // built from it in order; request failures are ignored.
                    GetListeSousCategorie(RecevedDataHttp.get(categorie.getSelectionModel().getSelectedIndex()).getId());
                } catch (Exception e) {
                }
            }

        });
    }

    /**
     * Sets French texts on the title, button, prompts and both tables' headers, with the search
     * text aligned left.
     */
    @FXML
    public void VersionFR() {
        titre.setText("Publier produits sur MarketPlace");
        btn_add.setText("Publier");
        Text_Recherche.setPromptText("tapez pour chercher un produit ");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);

        categorie.setPromptText("Catégorie");
        categorie1.setPromptText("Sous catégorie");
        col_designation.setText("Désignation ");
        unite_vente.setText("Unite vente");
        type_vente.setText("Type de vente");
        col_type_vente.setText("Type de vente");
        col_unite_vente.setText("Unite vente");
        col_designation_pannier.setText("Désignation ");
    }

    /**
     * Sets Arabic texts on the same controls and aligns the search text to the right.
     */
    @FXML
    public void VersionArb() {
        Text_Recherche.setPromptText("اكتب للبحث ");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        titre.setText("انشر في MarketPlace");
        btn_add.setText("نشر");

        categorie.setPromptText("فئات");
        categorie1.setPromptText("الفئات الفرعية");
        col_designation.setText("الإسم");
        unite_vente.setText("وحدة البيع");
        type_vente.setText("نوع البيع");
        col_type_vente.setText("نوع البيع");
        col_unite_vente.setText("وحدة البيع");
        col_designation_pannier.setText("الإسم ");
    }
}
