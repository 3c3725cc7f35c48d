package torlabex;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.ModeleCaisse;
import torlabex.Routage.ExternalRoute;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Alert;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.paint.Color;

import org.json.JSONArray;
import org.json.JSONObject;

public class FXMLInitialController implements Initializable {

    private static ObservableList<ExemplaireModel> ExemplaireDepot = FXCollections.observableArrayList();
    public static TableView<ExemplaireModel> tabPointage2;
    private static TableView<ExemplaireModel> tabPointage12;
    private static ExemplaireModel exemplaire = null ;
    @FXML                              private  TextField Text_Recherche1 ; 
    FilteredList<ExemplaireModel> filterdata2;
    FilteredList<ModeleCaisse> filterdata3 ;
    @FXML                              private  TableView<ModeleCaisse> TableauCaisse ;
    private static Pagination pagination1;
    protected static  int totalDepot = 0 ;
    protected static DepotModel depot = null ;

    // Search text listener for the cash register table
    private void FiltrageSideBarreCaisseChanged(ObservableValue observable, String oldValue, String newValue){
         filterdata3.setPredicate(Exemplaire -> {
                 // If filter text is empty, display all entries.
                if (newValue == null || newValue.isEmpty()) {
                    return true;
                }

                String lowerCaseFilter = newValue.toLowerCase();

                if (Exemplaire.getNumero().toLowerCase().indexOf(lowerCaseFilter) > -1) {
                    return true; // Filter matches Numero
                } else if (Exemplaire.getTotal().toLowerCase().indexOf(lowerCaseFilter) > -1) {
                    return true; // Filter matches Total
                } 
                 else if ( Exemplaire.getEncaissement().toLowerCase().indexOf(lowerCaseFilter) > -1){
                  return true ;                    
                 }
                 else if (Exemplaire.getVirement().toLowerCase().indexOf(lowerCaseFilter) > -1 ){
                     return true ;
                 }
                
                 else {
                    return false;// Does not match.
                }
            });
            SortedList<ModeleCaisse> sortedData = new SortedList<>(filterdata3);
            sortedData.comparatorProperty().bind(TableauCaisse.comparatorProperty());
            TableauCaisse.setItems(sortedData);
    }
    
    
   // Search text listener for the article model table
   private void FiltrageExemplaireSideBarreModeleArticleChanged (ObservableValue observable, String oldValue, String newValue){
               

            filterdata2.setPredicate(Exemplaire -> {
                // If filter text is empty, display all entries.
                if (newValue == null || newValue.isEmpty()) {
                    return true;
                }

                String lowerCaseFilter = newValue.toLowerCase();

                if (Exemplaire.getReference().toLowerCase().indexOf(lowerCaseFilter) > -1) {
                    return true; // Filter matches Reference
                } else if (Exemplaire.getDesignation().toLowerCase().indexOf(lowerCaseFilter) > -1) {
                    return true; // Filter matches Designation
                } else if (Exemplaire.getMarque().getDesignation().toLowerCase().indexOf(lowerCaseFilter) > -1) {
                    return true; // Filter matches brand designation
                } else if (Exemplaire.getReference().toLowerCase().indexOf(lowerCaseFilter) > -1) {
                    return true; // Filter matches Reference
                } else {
                    return false; // Does not match.
                }
            });
            SortedList<ExemplaireModel> sortedData = new SortedList<>(filterdata2);
            sortedData.comparatorProperty().bind(tabPointage2.comparatorProperty());
            tabPointage2.setItems(sortedData);
   } 

   // Search text listener for the depot table: reloads all pages when cleared, searches on ENTER
   private void FiltrageExemplaireSideBarreDepotChanged (ObservableValue observable, String oldValue, String newValue){
            if(newValue == null || newValue.isEmpty()){
                 try {
                     JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDepot(depot.getId()));
                     totalDepot = objectTMP.getJSONObject("meta").getInt("total");
                     int Pagecount = (totalDepot/14)+1 ;
                     System.out.println("Pagecount "+Pagecount);           
                     pagination1.setPageCount(Pagecount); 
                     pagination1.setPageFactory((Integer pageIndex) -> {
                         return CreatePage(pageIndex);
                     
                     });

                                    
                 } catch (Exception ex) {           

                 } 
            }
            
            Text_Recherche1.setOnKeyPressed(new EventHandler<KeyEvent>(){
		@Override
		public void handle(KeyEvent e) {
			if(e.getCode() == KeyCode.ENTER)  {
                              if (Text_Recherche1.getText().isEmpty()) {
                              Alert alert = new Alert(Alert.AlertType.INFORMATION);  
                              if(FXMLLoginController.user.getLangage().equals("fr")) {
                              alert.setTitle("Avertissement");
                              alert.setHeaderText("Alerte :   "); 
                              alert.setContentText("Si vous souaitez rechercher,veuillez entrer chaine de caract\u00e8redans le champ de recherche!");                               
                              }
                              if(FXMLLoginController.user.getLangage().equals("arb")) {
                              alert.setTitle("\u062a\u0646\u0648\u064a\u0647");
                              alert.setHeaderText("\u062a\u0646\u0648\u064a\u0647 :   "); 
                              alert.setContentText("\u0625\u0630\u0627 \u0643\u0646\u062a \u062a\u0631\u064a\u062f \u0627\u0644\u0628\u062d\u062b\u060c \u064a\u0631\u062c\u0649 \u0625\u062f\u062e\u0627\u0644 \u0633\u0644\u0633\u0644\u0629 \u0627\u0644\u0623\u062d\u0631\u0641 \u0641\u064a \u062d\u0642\u0644 \u0627\u0644\u0628\u062d\u062b!"); 
                              }                    
                              alert.showAndWait();                       
                              }else {
                                  try {
                                       ExemplaireDepot.clear();
                                       exemplaire=null;
                                       JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDepot(depot.getId()) + "?search=" + Text_Recherche1.getText());
                                       totalDepot = objectTMP.getJSONObject("meta").getInt("total");
                                       int Pagecount = (totalDepot/14)+1 ;
                                       System.out.println("Pagecount "+Pagecount);           
                                       pagination1.setPageCount(Pagecount); 
                                       pagination1.setPageFactory((Integer pageIndex) -> {
                                           ExemplaireDepot.clear();
                                           tabPointage12.getItems().clear();
                                           System.out.println("pageindex :"+pageIndex);
                                           try {                                                 
                                                int page =(pagination1.getCurrentPageIndex()+ 1);
                                                JSONObject objectTMP1 = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDepot(depot.getId()) + "?search=" + Text_Recherche1.getText() +"&page="+page);
                                                JSONArray element1 = objectTMP1.getJSONArray("data");
                                                for(int i = 0 ; i <element1.length();i++){
                                                    ExemplaireModel ExemplaireTMP = ExemplaireModel.fromJson(element1.getJSONObject(i), null);
                                                    ExemplaireDepot.add(ExemplaireTMP); 
                                                }                                          
                                                tabPointage12.setItems(ExemplaireDepot);
                                           
                                            } catch (Exception ex) {
                                            }                                      
                                          
                                            return tabPointage12;
                                     });                                                          

                                  } catch (Exception ex) {
 }
                              }
			}
		}
	});
   
   } 
   
      // Page factory for the depot pagination: loads the given page of the depot's copies
      private static Node ExemplaireParDepotPage(DepotModel nvdepot ,Integer pageIndex){    
        ExemplaireDepot.clear();
        tabPointage12.getItems().clear();      
        System.out.println("pageindex :"+pageIndex);
         try {
            System.out.println("pagination1.getCurrentPageIndex() :"+pagination1.getCurrentPageIndex());
            int page =pageIndex+ 1;
            JSONObject objectTMP1 = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDepot(nvdepot.getId()) + "?page="+page);
            JSONArray element1 = objectTMP1.getJSONArray("data");
            for(int i = 0 ; i <element1.length();i++){
            ExemplaireModel ExemplaireTMP = ExemplaireModel.fromJson(element1.getJSONObject(i),nvdepot);
            ExemplaireDepot.add(ExemplaireTMP); 
                            }                                          
                tabPointage12.setItems(ExemplaireDepot);
           
            } catch (Exception ex) {
                System.out.print("err ExemplaireParDepot :"+ex);
            }
         return tabPointage12;
     }  
   
    public class TriangleCorner extends Canvas {
        public  TriangleCorner(double width, double height) {
            super(width, height);

            GraphicsContext gc = this.getGraphicsContext2D();
            gc.setFill(Color.web("#181b5e"));
            gc.fillPolygon(new double[]{0, height, 0}, new double[]{0, 0, width}, 3);
        }
    }
}
