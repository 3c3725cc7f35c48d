/*
 * JavaFX controller that shows the payments (VersementModel) of one sale in a paged table and lets
 * the user open a follow-up window for any single payment. initialize wires the columns and adds
 * the action column, but nothing is fetched until initWindow supplies the sale. initWindow reads
 * the paging metadata from the API, sets the page count and installs CreatePage as the page
 * factory. CreatePage then loads each requested page into the shared listVersemnt list. The row
 * menu passes the sale and the chosen payment to RetoureMontantParVersementController.
 */
package torlabex.VenteRetourne;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.VenteModel;
import torlabex.Models.VersementModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListeVersementController implements Initializable {
       @FXML
    private HBox Hversemnt;
       @FXML
    private Label fx_label_listevers;
     @FXML
    private TableView<VersementModel> tab_versement;
     @FXML
    private TableColumn<VersementModel,String> type;
    @FXML
    private TableColumn<VersementModel,String> montant;
    @FXML
    private TableColumn<VersementModel,String> date_vers;
    /**
     * Shared backing list for the table, refilled on every page change, so it only ever holds the
     * rows of the page currently shown.
     */
    private ObservableList<VersementModel> listVersemnt = FXCollections.observableArrayList();
    private WindowsComponent currentWindow;
    private VenteModel vente = null;
    @FXML
    private Pagination pagination;
    /**
     * Both values come from the "meta" object of the first API response and are used only to
     * compute the page count.
     */
    private  int total=0;
    private int per_page = 0;
    public ListeVersementController() {
    }
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        SetCallTable();
        addButtonToTable();
    }
       private void SetCallTable() {
        // PropertyValueFactory looks up these names as properties on VersementModel by reflection,
        // so renaming a model getter silently empties the column.
        type.setCellValueFactory(new PropertyValueFactory<>("modalite"));
        montant.setCellValueFactory(new PropertyValueFactory<>("montant"));
        date_vers.setCellValueFactory(new PropertyValueFactory<>("createdAt"));
        
    }
    /**
     * Must be called after the FXML is loaded, because GetListeVersment reads vente's id and the
     * table stays empty until then; any failure is only logged.
     */
    public void initWindow(WindowsComponent currentWindow, VenteModel data) {
        this.currentWindow = currentWindow;
        this.vente = data;
       
		
        try {
			GetListeVersment();
		} catch (Exception ex) {
			Logger.getLogger(ListeVersementController.class.getName()).log(Level.SEVERE, null, ex);
		}
       
   
    }

    private   void GetListeVersment()throws Exception{
        
        // The first request is made without a page parameter and reads only the metadata; the rows
        // themselves are fetched by CreatePage.
        listVersemnt.clear();
		JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteVersementVenteRetourne(vente.getId()));
		total=objectTMP.getJSONObject("meta").getInt("total");
		per_page=objectTMP.getJSONObject("meta").getInt("per_page");
		int Pagecount = 1;
		// Example: total 25 and per_page 10 gives 2+1 = 3 pages; total 20 gives exactly 2; total 0
		// gives one empty page. A per_page of 0 throws ArithmeticException, which initWindow logs.
		if (total==0 || total%per_page != 0)
		{
			Pagecount = total / per_page+1;
		}
		else
		{
			Pagecount = total / per_page;
		}
		System.out.println("Pagecount " + Pagecount);
		// The factory is installed before the count is set, and the Pagination control calls it
		// for each page it shows.
		pagination.setPageFactory(pageIndex -> CreatePage(pageIndex));
		pagination.setPageCount(Pagecount);
        
        
                
        
       
    }

   /**
    * Clears the list before fetching, so a failed request leaves an empty table rather than the
    * previous page's rows.
    */
   private Node CreatePage(int pageindex)
   {
                listVersemnt.clear();
                tab_versement.getItems().clear();
       System.out.println("pageindex :" + pageindex);
       try {
           // The page is taken from the control's current index rather than the pageindex
           // argument, and the zero-based index becomes a one-based page number, so index 0
           // requests page=1.
           int page = pagination.getCurrentPageIndex()+1;
           JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteVersementVenteRetourne(vente.getId()) + "&page=" + page);

           JSONArray element = objectTMP.getJSONArray("data");

           for (int i = 0; i < element.length(); i++) {



               listVersemnt.add(VersementModel.fromJson(element.getJSONObject(i)));



           }
           tab_versement.setItems(listVersemnt);
       } catch (Exception ex) {
           System.out.println("exep :" + ex);
       }
       // The same TableView node is returned for every page, and only its items change between
       // pages.
       return tab_versement ;
   }

     private void addButtonToTable() {
    
        TableColumn<VersementModel, Void> colBtn = null;
                // The header text depends on the logged-in user's language; only "fr" and "arb"
                // are handled here.
                if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }

        Callback<TableColumn<VersementModel, Void>, TableCell<VersementModel, Void>> cellFactory = new Callback<TableColumn<VersementModel, Void>, TableCell<VersementModel, Void>>() {
            @Override
            public TableCell<VersementModel, Void> call(final TableColumn<VersementModel, Void> param) {
                // Each cell gets its own MenuButton and menu item, built in the instance
                // initializer below.
                final TableCell<VersementModel, Void> cell = new TableCell<VersementModel, Void>() {
                  private MenuItem restituerItem = null ;
                    private final MenuButton btn = new MenuButton();
                    {
                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                     restituerItem = new MenuItem("Restituer le montant");
                     }
                       if (FXMLLoginController.user.getLangage().equals("arb")) {
                      restituerItem = new MenuItem("إرجاع المبلغ");
                     }

                       
                           FontAwesomeIconView more = new FontAwesomeIconView();
                           more.setGlyphName("ELLIPSIS_H");
                           more.setFill(Color.BLACK);
                           more.setSize("15");
                        
                           FontAwesomeIconView File = new FontAwesomeIconView();
                           File.setGlyphName("FILE");
                           File.setFill(Color.BLACK);
                           File.setSize("15");
                        
                           restituerItem.setGraphic(File);
                           btn.getItems().add(restituerItem);
                           btn.setGraphic(more);
                          
                        restituerItem.setOnAction((ActionEvent event) -> {
                            // The payment is resolved from the cell's current row index when the
                            // item is clicked, because cells are reused for different rows as the
                            // table scrolls or changes page.
                            VersementModel element = getTableView().getItems().get(getIndex());
                            
                            try {
                                RetourneMontant(element) ;
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                           
						});
                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty rows below the data get no button, so the menu can never act on a
                        // missing row.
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

        tab_versement.getColumns().add(colBtn);

    }

    private void RetourneMontant(VersementModel versement ) throws Exception {
                FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/VenteRetourne/RetoureMontantParVersement.fxml")); 
 		// getController returns a controller only after load() has run, so the call order here is
 		// required.
 		Parent root = fxmlLoader.load();
 		WindowsComponent windowsTMP = new WindowsComponent();
                 RetoureMontantParVersementController controller = fxmlLoader.<RetoureMontantParVersementController>getController();
             controller.initWindow(windowsTMP, vente ,versement);
                windowsTMP.OpenWithParametrs(root, "Détails vente retouenée", false);
        }
}
