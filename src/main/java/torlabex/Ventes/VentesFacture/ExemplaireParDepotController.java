/*
 * Shows, in a JavaFX window, the stock items (exemplaires) of one depot that have a positive
 * quantity, fetched page by page from a remote API. initialize sets the language labels, binds the
 * columns, registers the search listeners and adds a details-button column. initWindow must then
 * be called with the depot and the sale-details controller; it loads the first page and sets up
 * the pagination. Clearing the search field brings back the unfiltered listing, and pressing Enter
 * with text switches the pages to search results. All loaders share one observable list and the
 * total and per_page fields, and clicking a row hands that item to the sale-details controller.
 */
package torlabex.Ventes.VentesFacture;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.DetailsExemplaire.DetailsExemplaireController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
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
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExemplaireParDepotController implements Initializable {
    @FXML private TextField Text_Recherche;
    @FXML private TableView<ExemplaireModel> TableauStockExemplaires;
    @FXML private TableColumn<ExemplaireModel, String> col_depot;
    @FXML private TableColumn<ExemplaireModel, String> col_designation;
    @FXML private TableColumn<ExemplaireModel, String> col_quantite_actuel;
    @FXML private TableColumn<ExemplaireModel,Integer> col_datexpiration;
    @FXML private TableColumn<ExemplaireModel,String> ref;
    @FXML private Pagination pagination;
    
    private WindowsComponent currentWindow;
    /**
     * Backing list shared by every loader, which clears it before refilling it, so the table only
     * ever holds one page of items.
     */
    ObservableList<ExemplaireModel> ObservableListExemplaireStock = FXCollections.observableArrayList();
    FilteredList<ExemplaireModel> filterdata;
    /**
     * Null until initWindow runs; every loader calls getId on it, so any load attempted earlier
     * throws and is caught by its caller.
     */
    DepotModel Depotcurrent = null;
    /**
     * Sale-details controller that receives the row picked by a click; set by initWindow.
     */
    DetailsVenteController controller = null;
    /**
     * Total item count reported by the server's "meta"; the unfiltered load and the search both
     * overwrite it.
     */
    protected int total = 0;
    /**
     * Starts at 1 so the page-count division cannot divide by zero before a load succeeds; only
     * the unfiltered load updates it.
     */
    private int per_page = 1;
    @FXML private Label fx_stock;
    @FXML private JFXButton btn_ferme;

    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Only "fr" and "arb" have label texts here; any other language leaves the FXML defaults.
        if(FXMLLoginController.user.getLangage().equals("fr"))
            VersionFR();
        if(FXMLLoginController.user.getLangage().equals("arb"))
            VersionArb();
        initTableStock();  
        // Filtrage only registers listeners, so no network call happens at this point; the data
        // arrives later through initWindow.
        try {
             Filtrage();
        } catch (Exception e) {
        }
        addButtonToTable();
    }
    
    @FXML
    void selectExemplaireFromStock(MouseEvent event) throws Exception {
        ExemplaireModel exemplaireTMP = TableauStockExemplaires.getSelectionModel().getSelectedItem();
        // Clicking an empty area of the table selects nothing, so nothing is passed back.
        if (exemplaireTMP == null) {
            return;
        }
        controller.selectExemplaireFromStock(exemplaireTMP);
    }
    private void initTableStock()   {
        // Depot column shows the designation of the depot attached to the exemplaire, or empty
        col_depot.setCellValueFactory((TableColumn.CellDataFeatures<ExemplaireModel, String> cellData) -> {
            DepotModel depotModel = cellData.getValue().getDepotForAchat();
            String designation = depotModel != null ? depotModel.getDesignation() : "";
            return new SimpleStringProperty(designation);
        });
        // PropertyValueFactory looks up these names by reflection on ExemplaireModel, so each
        // string must match a property or getter name there.
        col_designation.setCellValueFactory(new PropertyValueFactory<>("designation"));
        col_quantite_actuel.setCellValueFactory(new PropertyValueFactory<>("quantiteActuel"));
        col_datexpiration.setCellValueFactory(new PropertyValueFactory<>("dateExpiration"));
        ref.setCellValueFactory(new PropertyValueFactory<>("reference"));
    }
    
    /**
     * Fetches the first, unnumbered page of items for the depot and refreshes total and per_page
     * from the response's meta block. Each item is tagged with the depot so the depot column can
     * show its designation.
     */
    private void LaodExemplairesFromDatabase(DepotModel depot) throws Exception {
        String depotID = depot.getId() ;
        // Clearing before the request means a failed request leaves the table empty rather than
        // showing stale rows.
        ObservableListExemplaireStock.clear();
        JSONObject objectTMP;
        objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDepotPositiveQuantite(depotID));
        JSONArray element = objectTMP.getJSONArray("data");
        // Example: total 45 and per_page 10 give a page count of 45/10+1 = 5 in the callers.
        total= objectTMP.getJSONObject("meta").getInt("total");
        per_page = objectTMP.getJSONObject("meta").getInt("per_page");
        for (int i = 0; i < element.length(); i++)
        {
            ExemplaireModel ExemplaireTMP = ExemplaireModel.fromJson(element.getJSONObject(i), null);
            ExemplaireTMP.setDepotForAchat(depot);
            ObservableListExemplaireStock.add(ExemplaireTMP);
        }
        TableauStockExemplaires.setItems(ObservableListExemplaireStock);
    }
    
    private void Filtrage() throws Exception {
        // Fires on every text change but acts only when the field becomes empty; it then reloads
        // the unfiltered listing and puts back the plain page factory. Typing text does nothing
        // until Enter is pressed.
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue == null || newValue.isEmpty()) {
                try {
                    LaodExemplairesFromDatabase(Depotcurrent);
                } catch (Exception ex) {
                    System.out.println("err Exemplaire par depot "+ ex);
                }
                int Pagecount=(total/per_page)+1;
                System.out.println("Pagecount "+Pagecount); 
                // From now on each page shown by the Pagination is built by CreatePage, which
                // replaces the table content with that page.
                pagination.setPageFactory((Integer pageIndex) -> CreatePage(pageIndex));
                pagination.setPageCount(Pagecount);
            }
        });
        Text_Recherche.setOnKeyPressed((KeyEvent e) -> {
            // Enter on an empty field is ignored, because the text listener has already reloaded
            // the unfiltered list.
            if(e.getCode() == KeyCode.ENTER && (Text_Recherche.getText() != null && !Text_Recherche.getText().isEmpty())) {
                SearchMethode();
            }
        });
    }
    
    /**
     * Builds one page of search results. The page number comes from the pagination's current index
     * rather than the argument, plus 1 because the API counts pages from 1 while Pagination counts
     * from 0. The same TableView node is returned for every page.
     */
    private  Node CreatePageSearch(int pageindex) {
        ObservableListExemplaireStock.clear();
        // Clears both the shared list and whatever list the table currently holds.
        TableauStockExemplaires.getItems().clear();
        System.out.println("pageindex :"+ pageindex);
        try {
            int  page= pagination.getCurrentPageIndex() + 1 ;
            // The search text is URL-encoded as UTF-8 so spaces and accented letters survive the
            // query string; "pain blanc" becomes "pain+blanc".
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDepotPositiveQuantite(Depotcurrent.getId()) + "?search=" + URLEncoder.encode(Text_Recherche.getText(), "UTF-8") + "&page=" + page);
            JSONArray element = objectTMP.getJSONArray("data");
            for (int i = 0; i < element.length(); i++) {
                ExemplaireModel ExemplaireTMP = ExemplaireModel.fromJson(element.getJSONObject(i), null);
                ExemplaireTMP.setDepotForAchat(Depotcurrent);
                ObservableListExemplaireStock.add(ExemplaireTMP);
            }
            System.out.println("ObservableListExemplaireStock :"+ ObservableListExemplaireStock.isEmpty());
            TableauStockExemplaires.setItems(ObservableListExemplaireStock);
        } catch (Exception e){}
        return TableauStockExemplaires;
    }
        
    /**
     * Fetches page 1 of the search only to learn the result total, then hands paging to
     * CreatePageSearch. It fills the shared list but never calls setItems; the rows come from
     * CreatePageSearch fetching the current page again.
     */
    private void SearchMethode() {
        ObservableListExemplaireStock.clear();
        try {
            int  page= 1 ;
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDepotPositiveQuantite(Depotcurrent.getId()) + "?search=" + URLEncoder.encode(Text_Recherche.getText(), "UTF-8") + "&page=" + page);
            JSONArray element = objectTMP.getJSONArray("data");
            total= objectTMP.getJSONObject("meta").getInt("total");
            for (int i = 0; i < element.length(); i++) {
                ExemplaireModel ExemplaireTMP = ExemplaireModel.fromJson(element.getJSONObject(i), null);
                ExemplaireTMP.setDepotForAchat(Depotcurrent);
                ObservableListExemplaireStock.add(ExemplaireTMP);
            }
            // per_page comes from the last unfiltered load, since the search does not read it;
            // with total 23 and per_page 10, 23/10+1 = 3 pages.
            int Pagecount=(total/per_page)+1;
            System.out.println("Pagecount "+Pagecount); 
            pagination.setPageFactory((Integer pageIndex) -> CreatePageSearch(pageIndex));
            pagination.setPageCount(Pagecount);
        } catch (Exception e){}
    }
    
    /**
     * Must be called after the FXML is loaded. It stores the window, depot and sale controller,
     * loads the first page, then sets up the pagination whose factory fetches each page shown.
     */
    public void initWindow(WindowsComponent currentWindow, DepotModel depot, DetailsVenteController currentController) {
        this.currentWindow = currentWindow;
        this.Depotcurrent = depot;
        this.controller = currentController;
        try {
            LaodExemplairesFromDatabase(Depotcurrent);
        } catch (Exception ex) {
            System.out.println("err Exemplaire par depot "+ ex);
        }
        // If the load failed, total and per_page keep their earlier values, which at first are 0
        // and 1 and give a single page.
        int Pagecount=(total/per_page)+1;
        System.out.println("Pagecount "+Pagecount); 
        pagination.setPageFactory((Integer pageIndex) -> CreatePage(pageIndex));
        pagination.setPageCount(Pagecount);
    }
    
    @FXML private void Fermer(ActionEvent ev){
        // Closes the window that initWindow supplied.
        currentWindow.Close();
    }
     
    /**
     * Unfiltered counterpart of CreatePageSearch, with the same 0-to-1-based page rule and the
     * same empty-table result on failure.
     */
    private  Node CreatePage(int pageindex) {
        ObservableListExemplaireStock.clear();
        TableauStockExemplaires.getItems().clear();
        System.out.println("pageindex :"+ pageindex);
        try {
            int  page= pagination.getCurrentPageIndex() + 1 ;
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDepotPositiveQuantite(Depotcurrent.getId()) + "?page=" + page);
            JSONArray element = objectTMP.getJSONArray("data");
            for (int i = 0; i < element.length(); i++) {
                ExemplaireModel ExemplaireTMP = ExemplaireModel.fromJson(element.getJSONObject(i), null);
                ExemplaireTMP.setDepotForAchat(Depotcurrent);
                ObservableListExemplaireStock.add(ExemplaireTMP);
            }
            System.out.println("ObservableListExemplaireStock :"+ ObservableListExemplaireStock.isEmpty());
            TableauStockExemplaires.setItems(ObservableListExemplaireStock);
        } catch (Exception e){}
        return TableauStockExemplaires;
    }   
    
    
    
    @FXML public void VersionFR(){
        
        col_depot.setText("Depot");
        ref.setText("Référence");
        col_designation.setText("Désignation");
        col_quantite_actuel.setText("quantité actuelle");
        col_datexpiration.setText("Date Expiration");
        btn_ferme.setText("Fermer");
        fx_stock.setText("Stock des produits ");
    }
    @FXML public void VersionArb(){
        col_depot.setText("المخزن");
        ref.setText("مرجع المنتج");
        col_designation.setText("اسم المنتج");
        col_quantite_actuel.setText("الكمية الحالية");
        col_datexpiration.setText("تاريخ انتهاء الصلاحية");
        btn_ferme.setText("اغلاق الصفحة");
        fx_stock.setText("المنتجات المخزنة");
    }
    
    /**
     * Appends a column of eye buttons, each opening a details window for its row's item; the
     * column header depends on the user's language.
     */
    private void addButtonToTable() {
        TableColumn<ExemplaireModel, Void> colBtn = null;
        if(FXMLLoginController.user.getLangage().equals("fr"))
            colBtn = new TableColumn("Plus info");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            colBtn = new TableColumn("المزيد");

        Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>> cellFactory = new Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>>() {
            @Override
            public TableCell<ExemplaireModel, Void> call(final TableColumn<ExemplaireModel, Void> param) {
                // Each cell the factory creates gets its own button and HBox, built once in the
                // initializer block below and reused on every updateItem.
                JFXButton Btn_Detail = new JFXButton("");
                HBox ele = new HBox();  

                final TableCell<ExemplaireModel, Void> cell = new TableCell<ExemplaireModel, Void>() {
                    {
                        //ICONVIEWS
                        FontAwesomeIconView Detail_icon = new FontAwesomeIconView();
                        Detail_icon.setGlyphName("EYE");
                        //ICONVIEWS PARAMETERS
                        Detail_icon.setFill(javafx.scene.paint.Color.WHITE);
                        Detail_icon.setSize("15");
                        Btn_Detail.setStyle("-fx-background-color:#129efb;-fx-boder-ridus:12;");
                        Btn_Detail.setGraphic(Detail_icon);
                        Btn_Detail.setOnAction((ActionEvent event) -> {
                            // getIndex is read at click time, so the button acts on whichever row
                            // the cell shows now, even after cells are reused while scrolling.
                            ExemplaireModel exemplaire = getTableView().getItems().get(getIndex());
                            System.out.println("designation exemplaire "+exemplaire.getDesignation());
                            try {
                                WindowsComponent windowsTMP = new WindowsComponent();
                                // The details FXML is loaded anew on each click, so every click
                                // opens a separate window; its controller gets the item and window
                                // before the window opens.
                                FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/DetailsExemplaire/DetailsExemplaire.fxml"));
                                Parent root = fxmlLoader.load();
                                DetailsExemplaireController controller = fxmlLoader.getController();
                                controller.InitDetailsExemplaire(exemplaire, windowsTMP);
                                windowsTMP.OpenWithParametrs(root,"Details Exemplaire ",true);
                            } catch (Exception ex) {
                                System.out.println("err aff details exemplaire "+ex);
                            }
                        });
                        ele.getChildren().addAll(Btn_Detail);
                        ele.setSpacing(5);
                    }
                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty cells, such as rows past the last item, show no button, so no
                        // click can index past the table's items.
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
        colBtn.setPrefWidth(15);
        // Added after the FXML columns, so it shows up as the last column.
        TableauStockExemplaires.getColumns().add(colBtn);
        }
}
