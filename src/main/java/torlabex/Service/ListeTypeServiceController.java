/*
 * Shows a paged, searchable list of service types from the remote API and passes the clicked one
 * to a PrestationServiceController as a service line. initialize sets labels for the user's
 * language and binds the columns. GetData then reads the first response's meta totals to set the
 * Pagination page count and installs Createpage, which fetches and displays each page. Pressing
 * Enter in the search field swaps the factory for CreatepageSearch through GetDataSearch, and
 * clearing the field restores the unfiltered one. initWindow must run before a row is clicked,
 * because selectService uses the window and controller it stores.
 */
package torlabex.Service;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.TypeServiceModele;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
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

public class ListeTypeServiceController implements Initializable {

    @FXML
    private TextField Text_Recherche;

    @FXML
    private TableView<TypeServiceModele> TabTypeService;

    @FXML
    private TableColumn<TypeServiceModele, String> col_desg;

    @FXML
    private TableColumn<TypeServiceModele, String> col_ref;
 
    @FXML
    private TableColumn<TypeServiceModele, String> col_montant;

    @FXML
    private Pagination pagination;
        
     /**
      * total and per_page are static, so every instance of this controller shares them. Each
      * GetData or GetDataSearch call overwrites them from the response's meta object.
      */
     protected static int total = 0; 
     protected static int per_page = 0;                       
    /**
     * One list is reused by every page load: it is cleared, refilled from the response's data
     * array, then set as the table's items.
     */
    private ObservableList<TypeServiceModele> RecevedDataHttp = FXCollections.observableArrayList();   
    /**
     * currentWindow and controller stay null until initWindow is called.
     */
    WindowsComponent currentWindow;
    PrestationServiceController controller =null;
  
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Two separate checks: a language that is neither "fr" nor "arb" keeps the labels defined
        // in the FXML.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();

        }

        setCallTable(); 
       
        // If GetData throws, SearchMethode is skipped, so the search field gets no listeners; the
        // error is only printed.
        try {
            GetData();    
            SearchMethode();            

        } catch (Exception ex) {
            System.out.println("err liste type service " + ex);
        }         
        
    }

    private void setCallTable() {
        // Each name is resolved reflectively against TypeServiceModele, so it must match a
        // property or getter there or the column shows empty cells.
        col_ref.setCellValueFactory(new PropertyValueFactory<>("Reference"));
        col_desg.setCellValueFactory(new PropertyValueFactory<>("Designation"));      
        col_montant.setCellValueFactory(new PropertyValueFactory<>("montant"));


    }
    
    /**
     * This first request is used for its meta block; the rows shown come from the request
     * Createpage makes when the factory is installed.
     */
    private void GetData() throws Exception{
        RecevedDataHttp.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllTypeService());
         JSONArray element = objectTMP.getJSONArray("data"); 
         total = objectTMP.getJSONObject("meta").getInt("total");
        per_page = objectTMP.getJSONObject("meta").getInt("per_page");
                      
        // Rounds total/per_page up: total 45 and per_page 20 give 45 % 20 = 5, so 45/20 + 1 = 3
        // pages; total 40 gives exactly 2; total 0 gives 0.
        int Pagecount = 1;
        if (total % per_page == 0) {
            Pagecount = total / per_page;
        } else {
            Pagecount = total / per_page + 1;
        }
         System.out.println("Pagecount " + Pagecount);

          // Installing the factory makes Pagination call Createpage for the page it displays,
          // which issues a second request.
          pagination.setPageFactory((Integer pageIndex) -> Createpage(pageIndex));
          pagination.setPageCount(Pagecount);
    }    

    public Node Createpage(int pageindex) {
         RecevedDataHttp.clear();
           // The page number sent is the control's current index plus one, so index 0 requests
           // page=1.
           int page = pagination.getCurrentPageIndex()+1;
         
        try{
             JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllTypeService() + "?page=" + page);

          
            JSONArray element = objectTMP.getJSONArray("data");
            for (int i = 0; i < element.length(); i++) {           
               RecevedDataHttp.add(TypeServiceModele.fromJson(element.getJSONObject(i)));
                
            }
            // The same TableView node is returned for every page, so one table serves as the
            // content of all pages.
            TabTypeService.setItems(RecevedDataHttp);

        }catch(Exception e){
        }
        
        return TabTypeService;
    }
    
    public Node CreatepageSearch(int pageindex) {
         RecevedDataHttp.clear();
             int page = pagination.getCurrentPageIndex()+1;
        try{
             // The search text is URL-encoded as UTF-8 so spaces, accents and Arabic letters
             // survive the query string, e.g. "café noir" becomes "caf%C3%A9+noir".
             JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllTypeService() + "?search=" + URLEncoder.encode(Text_Recherche.getText(), "UTF-8") + "&page=" + page);
             JSONArray element = objectTMP.getJSONArray("data");
                for (int i = 0; i < element.length(); i++) {           
               RecevedDataHttp.add(TypeServiceModele.fromJson(element.getJSONObject(i)));
                
            }
            TabTypeService.setItems(RecevedDataHttp);
        }catch(Exception e){
        }
      
        return TabTypeService;
    }
     private void GetDataSearch(String value) throws Exception {
        RecevedDataHttp.clear();

        // value is used only for this meta request; the page requests made by CreatepageSearch
        // read the field's text again.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteSearch(ExternalRoute.getRouteAllTypeService(), value));
        JSONArray element = objectTMP.getJSONArray("data");
      total = objectTMP.getJSONObject("meta").getInt("total");
        per_page = objectTMP.getJSONObject("meta").getInt("per_page");
        int Pagecount = 1;
        if (total % per_page == 0) {
            Pagecount = total / per_page;
        } else {
            Pagecount = total / per_page + 1;
        }
         System.out.println("Pagecount " + Pagecount);

          // From now on every page change stays filtered, until GetData installs Createpage again.
          pagination.setPageFactory((Integer pageIndex) -> CreatepageSearch(pageIndex));
          pagination.setPageCount(Pagecount);
    }
 private void SearchMethode() {

        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {

            // Only an emptied field triggers a reload, which restores the unfiltered list and page
            // count; typing other text sends nothing until Enter is pressed.
            if (newValue == null || newValue.isEmpty()) {
                //Empty
                RecevedDataHttp.clear();
                //Relancer la requette
                try {
                    GetData();
                } catch (Exception e) {

                }
            }
        });

        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                // Enter on an empty field only shows an alert; for languages other than "fr" and
                // "arb", the alert keeps its default texts.
                if (e.getCode() == KeyCode.ENTER) {
                    //Keyenter
                    if (Text_Recherche.getText().isEmpty()) {
                        //Text is empty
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
     * Must be called after the FXML is loaded and before the user can click a row, since
     * selectService dereferences both stored values.
     */
    public void initWindow(WindowsComponent windowTMP,PrestationServiceController controller) {
        currentWindow = windowTMP;
         this.controller = controller;
    }
    
    @FXML
    void selectService(MouseEvent event)throws Exception {
        // The selection is null when the click lands on an empty part of the table, so nothing
        // happens then.
        TypeServiceModele service = TabTypeService.getSelectionModel().getSelectedItem();
         if(service!=null){  
              // Turns the service type into a stock-style item: its id, name and amount are copied
              // over, it is flagged as a service sold by "piece", and it gets no depot and no
              // expiry date.
              ExemplaireModel exemplaireTMP = new ExemplaireModel();
                exemplaireTMP.setDesignation(service.getDesignation());
                exemplaireTMP.setDepotForAchat(null);
                exemplaireTMP.setId(service.getId());
                exemplaireTMP.setPrixVente(service.getMontant());
                exemplaireTMP.setDateExpiration(null);
                exemplaireTMP.setIsService(true);
                exemplaireTMP.setTypeVente("piece");
                exemplaireTMP.setIsPromotion("Oui");
               // The item is handed to the calling controller first, then this picker window is
               // closed.
               controller.selectExemplaireFromStock(exemplaireTMP);
               currentWindow.Close();
         }
    }

@FXML
    public void VersionFR() {
        
        Text_Recherche.setPromptText("tapez pour chercher ");
        // Left alignment for French and right alignment in VersionArb follow each language's
        // reading direction.
        Text_Recherche.setAlignment(Pos.TOP_LEFT);
        col_desg.setText("Désignation");
        col_ref.setText("Référence");
        col_montant.setText("Montant");

    }

    @FXML
    public void VersionArb() {

        Text_Recherche.setPromptText("اكتب للبحث ");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        col_desg.setText("الإسم");
        col_ref.setText("المرجع");
        col_montant.setText("السعر");

    }
    
    @FXML
  private void Ajouter(ActionEvent ev)throws Exception {   
       // Opens the DetailService form in a new window, wiring its controller to that window before
       // it is shown.
       WindowsComponent windowsTMP = new WindowsComponent();
       FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/DetailService.fxml"));  
        Parent root = fxmlLoader.load();
        torlabex.Service.DetailServiceController controller=fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Ajouter type service", false);
        // Reloading after OpenWithParametrs returns resets the page count and puts back the
        // unfiltered page factory, even if a search was active.
        GetData();

   }
    
    
}
