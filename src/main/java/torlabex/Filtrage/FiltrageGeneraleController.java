/*
 * Collects a date range and an optional user in a dialog, hands them to whichever list controller
 * opened it, then closes the window. The opener must first call one of the initWindow methods,
 * which stores the window, its own controller and an operation label. initialize fills the user
 * combo box from a static list that is loaded from the server only while the static reload flag is
 * set, and attaches listeners that keep datedebut, datefin and IdUser in step with the fields.
 * Filtrer matches the stored controller and label to one filtering call and passes it those three
 * strings.
 */
package torlabex.Filtrage;

import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;

import torlabex.Achats.ListAchatController;
import torlabex.CommandesClients.ListCommandesClientsController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Routage.ExternalRoute;
import torlabex.Ventes.VentesAuComptoir.ListVenteController;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class FiltrageGeneraleController implements Initializable{
   @FXML
   private JFXDatePicker date_debut,date_fin;
   WindowsComponent  currentWindow;
   /**
    * Hold the picked dates in LocalDate.toString form (yyyy-MM-dd), or an empty string when a
    * picker is cleared or never touched.
    */
   String datedebut="",datefin="";
   private ListAchatController Achat=null;
   /**
    * Stays empty until a user is picked, and goes back to empty when the all-users entry is
    * chosen.
    */
   private String IdUser="";
   @FXML
   private JFXComboBox<String>User; 
   /**
    * Static, so the loaded users are shared by every instance of this dialog and reused while
    * reload is false.
    */
   private static ObservableList<ModeleUserAdmin> RecevedDataHttpUsers = FXCollections.observableArrayList();
   /**
    * Set to true from outside this class; GetData sets it back to false once a load completes.
    */
   public static boolean reload;
   private String typeOperation=null;
   private ListCommandesClientsController commande=null;
   private ListVenteController  venteComptoire=null;
   private  torlabex.Ventes.VentesFacture.ListVenteController  venteFacture=null;
   private  torlabex.Ventes.VenteParFacilite.ListVenteController venteParFacilite=null;
   private  torlabex.Ventes.VenteParCommande.ListVenteController venteParCommande=null;
   public FiltrageGeneraleController() {}
   
    /**
     * Each initWindow method sets one caller field, so Filtrer only reaches the controller passed
     * here, provided the label matches one it checks.
     */
    public void initWindowAchat(WindowsComponent  currentWindow,ListAchatController Achat,String typeOperation){
        this.currentWindow=currentWindow;
        this.Achat=Achat;
        this.typeOperation=typeOperation;
    }
    
    public void initWindowCommande(WindowsComponent  currentWindow,ListCommandesClientsController commande,String typeOperation){
        this.currentWindow=currentWindow;
        this.commande=commande;
        this.typeOperation=typeOperation;
    }
    
    public void initWindowVenteComptoire(WindowsComponent  currentWindow,ListVenteController venteComptoire,String typeOperation){
        this.currentWindow=currentWindow;
        this.venteComptoire=venteComptoire;
        this.typeOperation=typeOperation;
    }
    
    public void initWindowVenteFacture(WindowsComponent currentWindow,torlabex.Ventes.VentesFacture.ListVenteController venteFacture,String typeOperation){
        this.currentWindow=currentWindow;
        this.venteFacture=venteFacture;
        this.typeOperation=typeOperation;
    }
    
    public void initWindowVenteParFacilite(WindowsComponent currentWindow,torlabex.Ventes.VenteParFacilite.ListVenteController venteParFacilite,String typeOperation){
        this.currentWindow=currentWindow;
        this.venteParFacilite=venteParFacilite;
        this.typeOperation=typeOperation;
    }
    
    public void initWindowVenteParCommande(WindowsComponent currentWindow,torlabex.Ventes.VenteParCommande.ListVenteController venteParCommande,String typeOperation){
        this.currentWindow=currentWindow;
        this.venteParCommande=venteParCommande;
        this.typeOperation=typeOperation;
    }                  
    
  
    
    @Override   
    public void initialize(URL url, ResourceBundle rb) {
        if(FXMLLoginController.user.getLangage().equals("arb"))VersionArb();
        System.out.println("reload :"+reload);
        try {
            // When reload is false, the users from an earlier load are shown again with no network
            // call.
            if(reload)GetData();
            // Names keep the order of RecevedDataHttpUsers, so combo index i is user i; the
            // all-users entry added next lands at index size().
            User.setItems(RecevedDataHttpUsers.stream().map(ModeleUserAdmin::getName).collect(Collectors.toCollection(FXCollections::observableArrayList)));
            User.getItems().add("Tous les utlisateur");
            VerfierChampsDate();
            ChangedUser();
        }
        catch(Exception ex)
        {
            // A network or JSON failure is only logged, so the dialog still opens, possibly
            // without users or listeners.
            System.out.println("err filtrage service "+ex);
        }  
    }   
    
    private void VerfierChampsDate(){
       // The listeners read the picker value again rather than newValue; both give the same date.
       date_debut.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                if(date_debut.getValue()!=null)
                datedebut=date_debut.getValue().toString();
                else datedebut="";
            }
        });
        date_fin.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                if(date_fin.getValue()!=null)
                datefin=date_fin.getValue().toString();
                else datefin="";
            }
        }); 
    }
    
   // to verfier if filter avec fact ou non fact       
    @FXML
    private void Filtrer()throws Exception{       
        // Each branch needs a non-null caller and an exact label, so for a given label at most one
        // call runs; an unknown label runs none.
        if(Achat!=null&&typeOperation.equals("achat facture"))
        Achat.FiltrageFacture(datedebut, datefin, IdUser);
        if(Achat!=null&&typeOperation.equals("achat non facture"))
        Achat.FiltrageNonFacture(datedebut, datefin, IdUser);
        if(commande!=null&&typeOperation.equals("Commande avec livraison"))
        commande.GetFiltrageAvecLivraison(datedebut, datefin, IdUser);
        if(commande!=null&&typeOperation.equals("Commande sans livraison"))
        commande.GetFiltrageSansLivraison(datedebut, datefin, IdUser);
        if(commande!=null&&typeOperation.equals("Commande marketplace"))
        commande.GetFiltrageMarketplace(datedebut, datefin, IdUser);
        if(venteComptoire!=null&&typeOperation.equals("Vente au comptoire"))
        venteComptoire.GetDataFiltrage(datedebut, datefin, IdUser);
        if(venteFacture!=null&&typeOperation.equals("Vente facture"))
        venteFacture.GetDataFiltrage(datedebut, datefin, IdUser);
        if(venteParFacilite!=null&&typeOperation.equals("Vente par facilite"))
        venteParFacilite.GetDataFiltrage(datedebut, datefin, IdUser);
        if(venteParCommande!=null&&typeOperation.equals("Vente par commande avec livraison"))
        venteParCommande.GetDataFiltrageAvecLivraison(datedebut, datefin, IdUser);
        if(venteParCommande!=null&&typeOperation.equals("Vente par commande sans livraison"))
        venteParCommande.GetDataFiltrageSansLivraison(datedebut, datefin, IdUser);
        // The window closes after dispatch whether or not any branch matched.
        currentWindow.Close();
    } 
    
    @FXML
    public void VersionArb(){
        date_debut.setPromptText("من");
        date_fin.setPromptText("إلى");
        User.setPromptText("المستخدمون");
    }
    
    // the last entry clears the user filter, the others map by index to the loaded users
    private void ChangedUser(){
        User.valueProperty().addListener(new ChangeListener<String>(){

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
              // With three users loaded, index 3 is the all-users entry and clears the filter;
              // picking index 1 stores RecevedDataHttpUsers.get(1).getId().
              if(newValue.equals("Tous les utlisateur"))
                 IdUser="";
              else
                 IdUser=RecevedDataHttpUsers.get(User.getSelectionModel().getSelectedIndex()).getId();
            }  
        });
    }
    
    private void GetData()throws Exception{
        // Clearing first keeps a second load from appending duplicates to the shared list.
        RecevedDataHttpUsers.clear();
        String route=null;
       // Role "1" fetches all users through ExternalRoute; any other role gets the collaborators
       // route instead.
       if(FXMLLoginController.user.getRole().equals("1"))route=ExternalRoute.getRouteAllUsers();
       else route="/api/v1/get-collaborateurs";
       JSONObject objectTMP=NetworkApi.httpGet(route);
       // The response must hold a "users" array; each element is turned into one ModeleUserAdmin.
       JSONArray element= objectTMP.getJSONArray("users");
       for(int i=0;i<element.length();i++){
        RecevedDataHttpUsers.add(ModeleUserAdmin.fromJson(element.getJSONObject(i)));
       }
      // Reached only after every element is parsed, so a failed load leaves reload true and the
      // next dialog tries again.
      reload=false; 
    }
}
