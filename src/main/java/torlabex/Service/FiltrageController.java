/*
 * Drives a filter dialog for lists of invoiced services, uninvoiced services or prospection. The
 * state, client-category and user combo boxes are filled from static lists, and those lists are
 * fetched over HTTP only while the static reload flag is set. Listeners on the combos and date
 * pickers keep four string criteria and a user id up to date. Each listener turns a selected label
 * into an id by its position in the matching static list. Filtrer passes those criteria to one of
 * the target controllers recorded by initWindow, then closes the window.
 */
package torlabex.Service;

import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Models.ServiceModele;
import torlabex.Models.SimpleModel;
import torlabex.Prospection.ListeProspectionController;
import torlabex.Routage.ExternalRoute;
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
import javafx.scene.Node;
import javafx.scene.layout.HBox;

import org.json.JSONArray;
import org.json.JSONObject;

public class FiltrageController implements Initializable {
   @FXML
    private  JFXComboBox<String> TypeEtat1;
     @FXML
    private  JFXComboBox<String> Type1;
      @FXML
    private JFXDatePicker date_debut;
     @FXML
    private JFXDatePicker date_fin;
    WindowsComponent currentWindow;
     private static ObservableList<ServiceModele> Services  = FXCollections.observableArrayList();
    /**
     * Static, so fetched data outlives one dialog. Categorie and RecevedDataHttp are index-aligned
     * with the Type1 and TypeEtat1 items, which lets the listeners map a selected index straight
     * to an id.
     */
    private static ObservableList<SimpleModel> Categorie = FXCollections.observableArrayList();
    private static ObservableList<SimpleModel> RecevedDataHttp = FXCollections.observableArrayList();
    /**
     * Criteria sent by Filtrer, where an empty string means no restriction. The dates hold
     * yyyy-MM-dd text from LocalDate.toString.
     */
    String etat="",typeClient="",datedebut="",datefin="";
    /**
     * Targets of Filtrer; which of them are non-null decides which controller receives the
     * criteria.
     */
    private ListePrestationFactureController ServiceFacture=null;
    private ListePrestationNonFactureController ServiceNonFacture=null;
    private ListeProspectionController Prospection=null;
    /**
     * Id of the chosen user, or empty when the all-users entry is picked or nothing has been
     * chosen.
     */
    private String IdUser="";
           @FXML
    private JFXComboBox<String> User;
           // Shared between instances: only refilled when reload is set
           private static ObservableList<ModeleUserAdmin> RecevedDataHttpUsers = FXCollections.observableArrayList();
           /**
            * When true, the next initialize refetches categories, states and users.
            * GetInfoFiltrage clears it only after all three requests succeed, so a failed fetch
            * leaves it set and the next opening tries again.
            */
           public static boolean reload;
           @FXML
           private HBox Hbox;
          /**
           * Only stores references; Filtrer reads them later, and passing null for a target keeps
           * it from being called.
           */
          public void initWindow(WindowsComponent currentWindow,ListePrestationFactureController ServiceFacture
                  ,ListePrestationNonFactureController ServiceNonFacture,ListeProspectionController Prospection ) {
        this.currentWindow = currentWindow;
        this.ServiceFacture=ServiceFacture;
        this.ServiceNonFacture=ServiceNonFacture;
        this.Prospection=Prospection;
       
    }

    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
          // The Arabic prompts are set before loading data, so they apply even if the fetch below
          // fails.
          if(FXMLLoginController.user.getLangage().equals("arb"))
        {
           VersionArb();
            
        }
         System.out.println("reload :"+reload);
        try {
            // A failed fetch is only printed; the combos are then filled from whatever the static
            // lists still hold, which may be nothing.
            if(reload)
            {
                try {
                    GetInfoFiltrage();
                } catch (Exception ex) {
                    System.out.println("err filtrage service " + ex);
                }
                
            }
            
           // The all-entry is appended after the fetched designations. For categories A and B the
           // items are A, B, Tous, so a selected index of 0 or 1 maps directly to Categorie.get(0)
           // or get(1).
           Type1.setItems(Categorie.stream()
                    .map(SimpleModel::getDesignation)
                    .collect(Collectors.toCollection(FXCollections::observableArrayList)));
             // No all-entry is added for a language other than fr or arb.
             if(FXMLLoginController.user.getLangage().equals("fr"))
        {
           Type1.getItems().add("Tous");
            
        }
          if(FXMLLoginController.user.getLangage().equals("arb"))
        {
           Type1.getItems().add("الكل");
            
        }
           TypeEtat1.setItems(RecevedDataHttp.stream()
                    .map(SimpleModel::getDesignation)
                    .collect(Collectors.toCollection(FXCollections::observableArrayList)));
         if(FXMLLoginController.user.getLangage().equals("fr"))
        {    
           TypeEtat1.getItems().add("Tous");
            
        }
         if(FXMLLoginController.user.getLangage().equals("arb"))
        {    
           TypeEtat1.getItems().add("الكل");
            
        }

            // The all-users label is added in every language and placed last, which keeps user
            // indexes aligned with RecevedDataHttpUsers.
            User.setItems(RecevedDataHttpUsers.stream()
                    .map(ModeleUserAdmin::getName)
                    .collect(Collectors.toCollection(FXCollections::observableArrayList)));
            User.getItems().add("Tous les utlisateur");
           
            // These listeners are what update the criteria; without them Filtrer would send only
            // the initial empty values.
            VerfierChampsDate();
            ChangeEtat();
            ChangedUser();
        } catch (Exception ex) {
            System.out.println("err filtrage service " + ex);
        }
        // On the LITE offer the state and category combos are removed from the box, so they are
        // never chosen and etat and typeClient stay empty.
        if(FXMLLoginController.user.getOffre().getDesignation().equals("LITE")) {
            Hbox.getChildren().removeAll(Type1,TypeEtat1);
        }
        
    }
    
  /**
   * Reload is cleared last, so any exception from the three requests propagates before the flag
   * changes.
   */
  private void GetInfoFiltrage() throws Exception {
        GetCategorieClient();
        GetEtatPrestation();
       GetData();
        reload=false;
        
    }
    private void GetCategorieClient() throws Exception {
       
       
        // Cleared before the request so that entries from an earlier load are not duplicated.
        Categorie.clear();
       
       
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCategorieClientNonPagine());
        // The response must hold a data array; each element becomes one SimpleModel in server
        // order, and that order becomes the combo order.
        JSONArray element=objectTMP.getJSONArray("data");
        for (int i=0;i<element.length();i++) {
            Categorie.add(SimpleModel.fromJson(element.getJSONObject(i)));
        }
     
        
    }
    private void GetEtatPrestation() throws Exception {
       
        RecevedDataHttp.clear();
         // Also clears the combo; initialize replaces its items right afterwards with the new
         // designations.
         TypeEtat1.getItems().clear();
       
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllEtatPrestationNonPagine());
        JSONArray element=objectTMP.getJSONArray("data");
        for (int i=0;i<element.length();i++) {
           RecevedDataHttp.add(SimpleModel.fromJson(element.getJSONObject(i)));
          
        }
      
       
    }
    private void VerfierChampsDate()
    {
        
          date_debut.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                 
                   // Clearing the picker yields null, which resets the criterion to empty, meaning
                   // no date bound.
                   if(date_debut.getValue()!=null)
                    {
                         datedebut=date_debut.getValue().toString();
                       
                       
                       
                    }
                    else
                    {
                        datedebut="";
                       
                    }
               
               
                
            }
        });
        // Mirrors the start-date listener for the end bound.
        date_fin.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                 
                    
                    
                    
                    if(date_fin.getValue()!=null)
                    {
                       datefin=date_fin.getValue().toString();
                       
                       
                       
                    }
                    else
                    {
                        datefin="";
                       
                    }
                
               
                
            }
        });
        
    }
    /**
     * Each of the two listeners recomputes both etat and typeClient from the current values of
     * both combos, so the pair stays consistent whichever combo changes last. The labels Tous and
     * الكل map to an empty string; any other label maps to the id at the same index in its static
     * list.
     */
    private void ChangeEtat()
    {
        TypeEtat1.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    // A null value, meaning nothing selected yet, is treated like the all-entry.
                    if (TypeEtat1.getValue() != null && !(TypeEtat1.getValue().equals("Tous") )&& !(TypeEtat1.getValue().equals("الكل"))) {
                     
                        etat = RecevedDataHttp.get(TypeEtat1.getSelectionModel().getSelectedIndex()).getId();
                        if (!(Type1.getValue().equals("Tous")) && !(Type1.getValue().equals("الكل"))) {
                            typeClient = Categorie.get(Type1.getSelectionModel().getSelectedIndex()).getId();
                        
                            
                        } else {
                            typeClient = "";
                            
                        }
                    } else {
                         etat = "";
                   
                        if (!(Type1.getValue().equals("Tous"))&& !(Type1.getValue().equals("الكل"))) {
                            typeClient = Categorie.get(Type1.getSelectionModel().getSelectedIndex()).getId();
                            
                           
                        } else {
                            typeClient = "";
                            
                        }

                    }
                } catch (Exception ex) {
                  // An exception here is only printed; etat and typeClient keep whatever was
                  // assigned before it.
                  System.out.println("err categorie "+ex);
                }

            }
        });
        Type1.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
               try {
                   // Example: with categories A, B and states X, Y, choosing B while Y is selected
                   // sets typeClient to Categorie.get(1).getId() and etat to
                   // RecevedDataHttp.get(1).getId().
                   if(Type1.getValue()!=null && !(Type1.getValue().equals("Tous"))&& !(Type1.getValue().equals("الكل")))
             {
                 
                typeClient=Categorie.get(Type1.getSelectionModel().getSelectedIndex()).getId();
                
                 if (!(TypeEtat1.getValue().equals("Tous")) && !(TypeEtat1.getValue().equals("الكل"))) {
                     
                        etat = RecevedDataHttp.get(TypeEtat1.getSelectionModel().getSelectedIndex()).getId();
                      
                        
                    } else {
                      etat = "";

                    }
                
             }
             else
             { typeClient = "";
                if (!(TypeEtat1.getValue().equals("Tous"))&& !(TypeEtat1.getValue().equals("الكل"))) {
                     
                        etat = RecevedDataHttp.get(TypeEtat1.getSelectionModel().getSelectedIndex()).getId();
                        
                        
                    } else {
                        etat = "";

                    }

             }
               } catch (Exception ex) {
                   System.out.println("err categorie "+ex);
               }
            }
        
            
           
            
               
        });
    }
     
    @FXML
    private void Filtrer() throws Exception {
        // At most one target is called. A service list is called only when the other service list
        // is null, and prospection only when both service lists are null.
        if(ServiceFacture!=null&&ServiceNonFacture==null) {
       ServiceFacture.Filtrage(etat, typeClient, datedebut, datefin,IdUser);
        }
         if(ServiceNonFacture!=null&&ServiceFacture==null) {
             	ServiceNonFacture.Filtrage(etat, typeClient, datedebut, datefin,IdUser);
         }
         if(Prospection!=null&&ServiceNonFacture==null&&ServiceFacture==null) {
             	Prospection.Filtrage(etat, typeClient, datedebut, datefin,IdUser);
         }
         
         // The window closes after the filter call; if Filtrage throws, the exception leaves the
         // method before this line and the window stays open.
         this.currentWindow.Close();
    }
   /**
    * Only changes prompt texts; initialize chooses the all-entry labels separately.
    */
   @FXML
    public void VersionArb()
    {
      
             TypeEtat1.setPromptText("الحالة");
             Type1.setPromptText("فئة الزبون");
             date_debut.setPromptText("من");
             date_fin.setPromptText("إلى");
            User.setPromptText("المستخدمون");
     }
    private void ChangedUser()
    {
        User.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
              // The French all-users label is the only sentinel checked, matching the label that
              // initialize adds in every language.
              if(newValue.equals("Tous les utlisateur"))
              {
                  IdUser="";
              }
              else
              {
                 // Index-based like the other combos: the label at index i belongs to
                 // RecevedDataHttpUsers.get(i).
                 IdUser = RecevedDataHttpUsers.get(User.getSelectionModel().getSelectedIndex()).getId();

              }
            }
        });
    }
    
    private void GetData() throws Exception {

        // Cleared first so that a reload replaces the users rather than appending to them.
        RecevedDataHttpUsers.clear();

       String route=null;
        // Role 1 loads the full user list from the route helper; any other role loads
        // collaborators from a fixed path.
        if(FXMLLoginController.user.getRole().equals("1"))
        {
           route=ExternalRoute.getRouteAllUsers();
        }
        else
        {
            route="/api/v1/get-collaborateurs";
            
        }
        JSONObject objectTMP = NetworkApi.httpGet(route);
       // Both routes are read the same way, from a users array in the response.
       JSONArray element=objectTMP.getJSONArray("users");
        for (int i=0;i<element.length();i++) {
          RecevedDataHttpUsers.add(ModeleUserAdmin.fromJson(element.getJSONObject(i)));
        }
       
        
    }
}
