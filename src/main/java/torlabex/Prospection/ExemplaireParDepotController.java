/*
 * Shows the stock items of one depot, loaded page by page from a remote API, so the user can pick
 * one and pass it to a DetailsProspectionController. initialize applies the user's language, sets
 * up the table columns, loads the depot list into the combobox and attaches the depot and search
 * handlers. initWindow must be called after that to supply the window and parent controller and to
 * load the first page. The loaders share one observable list as the table items, the total and
 * per_page values from the response "meta" that set the page count, and Depotcurrent, which the
 * page factories read. A row click sets the item's sale price from the wholesale toggle and any
 * promotion, then hands the item to the parent.
 */
package torlabex.Prospection;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.MarqueModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import io.github.palexdev.materialfx.controls.MFXToggleButton;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ResourceBundle;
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
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExemplaireParDepotController implements Initializable {

    @FXML
    private TextField Text_Recherche;

    @FXML
    private TableView<ExemplaireModel> TableauStockExemplaires;

    @FXML
    private TableColumn<ExemplaireModel, String> col_depot;

    @FXML
    private TableColumn<ExemplaireModel, String> col_designation;

    @FXML
    private TableColumn<ExemplaireModel, String> col_marque;

    @FXML
    private TableColumn<ExemplaireModel, String> col_quantite_actuel;

    @FXML
    private TableColumn<ExemplaireModel, Integer> col_datexpiration;

    @FXML
    private Pagination pagination;
    /**
     * Both values are copied from the "meta" object of a response, and the page count is total /
     * per_page + 1; for example, total 45 and per_page 20 give 2 + 1 = 3 pages.
     */
    protected int total = 0;
    protected int per_page = 0;

    private WindowsComponent currentWindow;

    /**
     * Every loader reuses this one list as the table items and clears it first, so the table only
     * ever holds the latest fetch.
     */
    ObservableList<ExemplaireModel> ObservableListExemplaireStock = FXCollections.observableArrayList();
    FilteredList< ExemplaireModel > filterdata;

    /**
     * Set to the first depot by GetListeDepots and replaced on each combobox change; the page
     * factories read its id, and it is attached to each item, which fills col_depot.
     */
    DepotModel Depotcurrent = null;
    /**
     * Set only by initWindow, so a row click before initWindow has no parent to receive the item.
     */
    private DetailsProspectionController controller = null;

    @FXML
    private MFXToggleButton is_gros_fx;

   @FXML
    private JFXComboBox<String> depotCombobox;
   
   /**
    * Kept in the same order as the combobox strings, so combobox index i stands for
    * listDepots.get(i).
    */
   ObservableList<DepotModel> listDepots = FXCollections.observableArrayList();
   
    @FXML
    private Label fx_stock;

    @FXML
    private JFXButton btn_ferme;
   
    @Override
    public void initialize(URL url, ResourceBundle rb) {
          // Only "fr" and "arb" relabel the view; any other language keeps the FXML texts.
          if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
                }

          if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
                }
        initTableStock();
         try {
             // GetListeDepots selects the first depot before ChangeDepot adds its listener, so
             // that first selection triggers no load; the first page comes later from initWindow.
             // If the depot request throws, the remaining steps are skipped and the message is
             // shown in an error dialog.
             GetListeDepots();
             ChangeDepot();
             Filtrage();
         
          
        } catch (Exception ex) {
            new Alert(Alert.AlertType.ERROR, String.valueOf(ex.getMessage())).showAndWait();
        }
       
    }

    @FXML
    void selectExemplaireFromStock(MouseEvent event) throws Exception {

        // This is null when the click selects no row, and then nothing is sent.
        ExemplaireModel exemplaireTMP = TableauStockExemplaires.getSelectionModel().getSelectedItem();
        if (exemplaireTMP == null) {
            return;
        }
        // Without a promotion, the sale price is the wholesale or retail price, depending on the
        // toggle. With a promotion, its percentage is stored as the reduction for the active mode,
        // the sale price is set from that value as text, and the item is flagged "Oui". The row
        // object itself is changed.
        if (exemplaireTMP.getPromotion() == null ) {
            exemplaireTMP.setPrixVente((is_gros_fx.isSelected()) ? exemplaireTMP.getPrixGros() :exemplaireTMP.getPrixDetail());
        } else {
            if(is_gros_fx.isSelected()){
             exemplaireTMP.setReductionGros(exemplaireTMP.getPromotion().getPourcentage());
             exemplaireTMP.setPrixVente(exemplaireTMP.getReductionGros()+"");
            } else {
            exemplaireTMP.setReductionDetail(exemplaireTMP.getPromotion().getPourcentage());
            exemplaireTMP.setPrixVente(exemplaireTMP.getReductionDetail()+"");
            }
            exemplaireTMP.setIsPromotion("Oui");
        }
        controller.selectExemplaireFromStock(exemplaireTMP);
    }

    private  void initTableStock(){
        // The brand and depot columns read nested models and fall back to empty text when those
        // are missing; the other three use PropertyValueFactory, which looks up the named
        // properties or getters on ExemplaireModel.
        col_marque.setCellValueFactory((TableColumn.CellDataFeatures<ExemplaireModel, String> cellData)
                -> {
            MarqueModel marqueModel = cellData.getValue().getMarque();
            String designation = marqueModel!=null?marqueModel.getDesignation() : "";
            return new SimpleStringProperty(designation);
        });
        col_depot.setCellValueFactory((TableColumn.CellDataFeatures<ExemplaireModel, String> cellData)
                -> {
            DepotModel depotModel = cellData.getValue().getDepotForAchat();
            String designation = depotModel!=null?depotModel.getDesignation() : "";
            return new SimpleStringProperty(designation);
        });
        col_designation.setCellValueFactory(new PropertyValueFactory<>("designation"));
        col_quantite_actuel.setCellValueFactory(new PropertyValueFactory<>("quantiteActuel"));
        col_datexpiration.setCellValueFactory(new PropertyValueFactory<>("dateExpiration"));

    }

   
    /**
     * Resolves the depot from the combobox index and requests its positive-quantity stock only to
     * read total and per_page, then installs CreatePage, which fetches the rows. With no selection
     * the index is -1, so get throws, and callers print the error.
     */
    private void LaodExemplairesFromDatabase() throws Exception {

        String depotID = listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()).getId();
        ObservableListExemplaireStock.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDepotPositiveQuantite(depotID));

        JSONArray element = objectTMP.getJSONArray("data");
         total = objectTMP.getJSONObject("meta").getInt("total");

         per_page=objectTMP.getJSONObject("meta").getInt("per_page");
        int Pagecount = (total / per_page) +1;
        System.out.println("Pagecount " + Pagecount);
        pagination.setPageFactory(pageIndex -> CreatePage(pageIndex));
        pagination.setPageCount(Pagecount);

    }
    
    private void Filtrage() throws Exception{

        // Emptying the search box goes back to unfiltered paging: totals are reloaded and
        // CreatePage is installed again.
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.isEmpty() || newValue == null) {
                    try {
                        LaodExemplairesFromDatabase();
                    } catch (Exception ex) {
                        System.out.println("err Exemplaire par depot " + ex);
                    }
                // This uses whatever total and per_page the reload left; if the reload failed, the
                // previous values stay.
                int Pagecount = (total / per_page) +1;
                System.out.println("Pagecount " + Pagecount);
                pagination.setPageFactory(pageIndex -> CreatePage(pageIndex));
                pagination.setPageCount(Pagecount);

            }
        });

         // A search runs only on Enter with non-empty text; typing alone changes nothing until the
         // box is emptied.
         Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent e) {

                    if (e.getCode() == KeyCode.ENTER) {
                        if (Text_Recherche.getText() != null && !Text_Recherche.getText().isEmpty()) {
                            SearchMethode();
                        }
                     
                    }
                }
            });
    }

    /**
     * Page factory for search mode: it sends the URL-encoded search text with the page number, and
     * any failure is swallowed, leaving the table empty because it was cleared before the request.
     */
    private Node CreatePageSearch(int pageindex) {
        ObservableListExemplaireStock.clear();
        TableauStockExemplaires.getItems().clear();
        System.out.println("pageindex :" + pageindex);
        try {
            // The API counts pages from 1 and Pagination from 0, so index 0 requests page=1.
            int page = pagination.getCurrentPageIndex()+1;
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDepotPositiveQuantite(Depotcurrent.getId())+"?search="+URLEncoder.encode(Text_Recherche.getText(), "UTF-8")+"&page="+page);
         JSONArray element = objectTMP.getJSONArray("data");
            for (int i = 0; i < element.length(); i++) {
                ExemplaireModel ExemplaireTMP = ExemplaireModel.fromJson(element.getJSONObject(i), null);
                ExemplaireTMP.setDepotForAchat(Depotcurrent);
                ObservableListExemplaireStock.add(ExemplaireTMP);
            }
        
            System.out.println("ObservableListExemplaireStock :" + ObservableListExemplaireStock.isEmpty());
            TableauStockExemplaires.setItems(ObservableListExemplaireStock);
        } catch (Exception ex) {}
      

        return TableauStockExemplaires;

    }
private void SearchMethode() {
    
         // Fetches page 1 of the results only to refresh total; per_page keeps its value from the
         // last unfiltered load, so total 7 with per_page 20 gives 1 page. CreatePageSearch then
         // becomes the page factory. A failure leaves the previous page count and factory
         // unchanged.
         ObservableListExemplaireStock.clear();
        

        try {
            int page = 1;
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDepotPositiveQuantite(Depotcurrent.getId())+"?search="+URLEncoder.encode(Text_Recherche.getText(), "UTF-8")+"&page="+page);
            JSONArray element = objectTMP.getJSONArray("data");
             total = objectTMP.getJSONObject("meta").getInt("total");

            for (int i = 0; i < element.length(); i++) {
                    ExemplaireModel ExemplaireTMP = ExemplaireModel.fromJson(element.getJSONObject(i), null);
                    ExemplaireTMP.setDepotForAchat(Depotcurrent);
                    ObservableListExemplaireStock.add(ExemplaireTMP);
                }
    
            int Pagecount = (total / per_page) +1;
            System.out.println("Pagecount " + Pagecount);
            pagination.setPageFactory(pageIndex -> CreatePageSearch(pageIndex));
            pagination.setPageCount(Pagecount);
          
    
           
        } catch (Exception ex) {            
        }
      

       
        
    }

    /**
     * Must be called after FXML loading; it keeps the window for Fermer and the parent for row
     * selection, then loads the first page.
     */
    public void initWindow(WindowsComponent currentWindow, DetailsProspectionController currentController) {
        this.currentWindow = currentWindow;
        this.controller = currentController;
        
        try {
            LaodExemplairesFromDatabase();
        } catch (Exception ex) {
           System.out.println("err Exemplaire par depot " + ex);
        }

    }
    

    @FXML
    private void Fermer(ActionEvent ev) {
        // Relies on initWindow having stored the window.
        this.currentWindow.Close();

    }

    /**
     * Page factory for unfiltered paging; it ignores pageindex and uses the current index instead.
     * It clears the shared list and the table before the request, so a failure prints the error
     * and shows an empty table. The same TableView node is returned for every page.
     */
    private Node CreatePage(int pageindex) {
        ObservableListExemplaireStock.clear();
        TableauStockExemplaires.getItems().clear();
        System.out.println("pageindex :" + pageindex);
        try {
            int page = pagination.getCurrentPageIndex()+1;
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDepotPositiveQuantite(Depotcurrent.getId())+"?page="+page);
         JSONArray element = objectTMP.getJSONArray("data");
            for (int i = 0; i < element.length(); i++) {
                ExemplaireModel ExemplaireTMP = ExemplaireModel.fromJson(element.getJSONObject(i), null);
                ExemplaireTMP.setDepotForAchat(Depotcurrent);
                ObservableListExemplaireStock.add(ExemplaireTMP);
            }
        
            System.out.println("ObservableListExemplaireStock :" + ObservableListExemplaireStock.isEmpty());
            TableauStockExemplaires.setItems(ObservableListExemplaireStock);
        } catch (Exception ex) {
             System.out.println("exep :" + ex);
        }
      

        return TableauStockExemplaires;

    }

      /**
       * An empty server list is replaced by the user's default depot only for role "0"; for any
       * other role, listDepots.get(0) throws and initialize reports it in an alert.
       */
      private void GetListeDepots() throws Exception{
         listDepots.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllDepot());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            listDepots.add(DepotModel.fromJson(element.getJSONObject(i)));
        }
                  if (FXMLLoginController.user.getRole().equals("0")){
                      if(listDepots.isEmpty()){
                         listDepots.add(FXMLLoginController.user.getDefaultDepot());
                      }
                    }
          // The combobox holds only designations; the depot objects are recovered by index into
          // listDepots.
          depotCombobox.setItems(listDepots.stream().map(DepotModel::getDesignation).collect(Collectors.toCollection(FXCollections::observableArrayList)));
          depotCombobox.getSelectionModel().select(0);
           Depotcurrent = listDepots.get(0);

    }
        
  private void ChangeDepot(){
      // On each change it updates Depotcurrent, fills the table from the depot's first response,
      // refreshes total and per_page, and resets pagination to CreatePage. Errors are ignored, and
      // a null value is skipped.
      depotCombobox.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (depotCombobox.getValue() != null) {
                    try {

                    String depotID = listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()).getId();
                    Depotcurrent = listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex());
                    ObservableListExemplaireStock.clear();
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDepotPositiveQuantite(depotID));

                    JSONArray element = objectTMP.getJSONArray("data");
                    total = objectTMP.getJSONObject("meta").getInt("total");
                    per_page = objectTMP.getJSONObject("meta").getInt("per_page");

                    for (int i = 0; i < element.length(); i++) {
                        ExemplaireModel ExemplaireTMP = ExemplaireModel.fromJson(element.getJSONObject(i), null);
                        ExemplaireTMP.setDepotForAchat(listDepots.get(depotCombobox.getSelectionModel().getSelectedIndex()));
                        ObservableListExemplaireStock.add(ExemplaireTMP);
                    }
                    TableauStockExemplaires.setItems(ObservableListExemplaireStock);
                    int Pagecount = (total / per_page) +1;
                    pagination.setPageFactory(pageIndex -> CreatePage(pageIndex));
                    pagination.setPageCount(Pagecount);
                    
                } catch (Exception ex) {
                }
                }
            }
        });
  }

      @FXML
       public void VersionFR(){
        col_depot.setText("Depot");
        col_designation.setText("Désignation");
        col_marque.setText("Marque");
        col_quantite_actuel.setText("quantité actuelle");
        col_datexpiration.setText("Date Expiration");
        btn_ferme.setText("Fermer");
        fx_stock.setText("Stock des produits ");
        is_gros_fx.setText("Vente en gros");
        Text_Recherche.setPromptText("tapez pour chercher ");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);
    }
      
    @FXML
    public void VersionArb(){
        col_depot.setText("المخزن");
        col_designation.setText("اسم المنتج");
        col_marque.setText("العلامة التجارية");
        col_quantite_actuel.setText("الكمية الحالية");
        col_datexpiration.setText("تاريخ انتهاء الصلاحية");
        btn_ferme.setText("اغلاق الصفحة");
        fx_stock.setText("المنتجات المخزنة");
        is_gros_fx.setText("البيع بالجملة");
        Text_Recherche.setPromptText("اكتب للبحث ");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
    }

}
