package torlabex;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;
import torlabex.Caisse.DetailsCaisseController;
import torlabex.Helpers.DBConnectionSQLite;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.ModeleCaisse;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import javafx.animation.FadeTransition;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.util.Callback;
import javafx.util.Duration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FXMLInitialController implements Initializable {

    private static ObservableList<ExemplaireModel> ExemplaireDepot = FXCollections.observableArrayList();
    
    private static ObservableList<ExemplaireModel> listExemplaires = FXCollections.observableArrayList();
    
    Connection conn ;
    PreparedStatement pst = null;

    @FXML
    private HBox opacityPane;
    
    public static HBox opacityPane2;

    @FXML
    ToggleButton fx_btn_Accueil;
    

    @FXML
    ToggleButton fx_Button_Configuration;
    
    @FXML
    ToggleButton fx_btn_Achat;
    @FXML
    ToggleButton fx_btn_depot;
    @FXML
    TitledPane fx_btn_organisation;
    
    @FXML
    TitledPane fx_btn_services;
    @FXML
    TitledPane fx_btn_stock;
    
    @FXML
    private ToggleButton fx_btn_client;
    
    @FXML
    private ToggleButton fx_btn_fournisseur;
    
    
    @FXML
    TitledPane fx_btn_commandes;
    @FXML
    TitledPane fx_btn_vente;
    @FXML
    ToggleButton livraisons;
    
    @FXML
    ToggleButton Marquetplace;
    
    
    @FXML
    ToggleButton paiment;
    
    @FXML
    ToggleButton inventaire;
    @FXML
    ToggleButton fx_Button_Historique;
    @FXML
    ToggleButton fx_Button_Service;
    @FXML
    ToggleButton fx_Button_Reclamations;
    @FXML
    ToggleButton fx_Button_Categories_Produits1;
    @FXML
    ToggleButton fx_Button_Types_Produits1;
    @FXML
    ToggleButton fx_Button_Types_Produits11;
    @FXML
    ToggleButton fx_Button_Ville;
    
    @FXML
    ToggleButton fx_Button_etatPrestation;
    

    @FXML
    private VBox	 vBoxMenu;
    @FXML
    private VBox VBoxGorganisation;

    @FXML
    private TextField Text_Recherche ;
    @FXML
    private TextField Text_Recherche1 ;

    FilteredList<ExemplaireModel> filterdata;
    FilteredList<ExemplaireModel> filterdata2;
    FilteredList<ModeleCaisse> filterdata3;
    
    
    
	
    public Stage stage ;
    
    private static ObservableList<ModeleCaisse> ListeCaisse = FXCollections.observableArrayList();
    
    @FXML
    private TextField Text_RechercheCaisse;
    
    @FXML
    private AnchorPane GestionCaisse;
    private static AnchorPane GestionCaisse2;
    
    @FXML
    private TableView<ModeleCaisse> TableauCaisse;
    private static TableView<ModeleCaisse> TableauCaisse2;
    
    @FXML
    private ToggleButton btn_revenus;
    @FXML
    private ToggleButton fx_Button_Prospection;
    @FXML
    private TitledPane fx_btn_Reservation;
    @FXML
    private TitledPane fx_btn_Abonnement;
    
    
    private void AccesMenuTypeService() {
    	
    	   fx_btn_Accueil.setVisible(true); 
    	if(!FXMLLoginController.user.getRevenus() && !FXMLLoginController.user.getModulesOffre().containsValue("revenus")) {
    		vBoxMenu.getChildren().remove(btn_revenus);
    	}
    	
    	
    	if(FXMLLoginController.user.isProspections() || FXMLLoginController.user.getModulesOffre().containsValue("prospections")) {
    		fx_Button_Prospection.setVisible(true); 
    	}else {
    		fx_Button_Prospection.setVisible(false);
    		vBoxMenu.getChildren().remove(fx_Button_Prospection);
    	}
    	
    	
    	  if(FXMLLoginController.user.getConfiguration()) {
	           fx_Button_Configuration.setVisible(true);
	  }else {
		  fx_Button_Configuration.setVisible(false);
		  vBoxMenu.getChildren().remove(fx_Button_Configuration);
	  }
    	  
    	  
    	  if(FXMLLoginController.user.getOrganisation()) {
	           fx_btn_organisation.setVisible(true);
	  }else {
		  removeMenuNode(fx_btn_organisation);
	  }
    	  
    	  
    	  if(FXMLLoginController.user.isClientAcces()) {
	           fx_btn_client.setVisible(true);;
	  }else {
		  fx_btn_client.setVisible(false);
		  vBoxMenu.getChildren().remove(fx_btn_client);
	  }
    	  
    	  
    	  if(FXMLLoginController.user.isFournisseurAcces()) {
	           fx_btn_fournisseur.setVisible(true);;
	  }else {
		  fx_btn_fournisseur.setVisible(false);
		  vBoxMenu.getChildren().remove(fx_btn_fournisseur);
	  }
    	  
    	  
    	  if(FXMLLoginController.user.getPaiment()) {
	           paiment.setVisible(true);;
	  }else {
		  paiment.setVisible(false);
		  vBoxMenu.getChildren().remove(paiment);
	  }
    	  
    	  
    	  if(FXMLLoginController.user.getHistoriueqEvenment()) {
	           fx_Button_Historique.setVisible(true);;
	  }else {
		  fx_Button_Historique.setVisible(false);
		  vBoxMenu.getChildren().remove(fx_Button_Historique);
	  }
    	
    	  if(FXMLLoginController.user.isMarketplace()) {
		           Marquetplace.setVisible(true);;
		  }else {
			  Marquetplace.setVisible(false);
			  vBoxMenu.getChildren().remove(Marquetplace);
	  }
    	
    	
    	     if(FXMLLoginController.user.isService()) {
	           fx_btn_services.setVisible(true);;
	  }else {
		  fx_btn_services.setVisible(false);
		  removeMenuNode(fx_btn_services);
	  }
    	     
    	   AccesMenuServiceOffres();
    }
    
    
    
    private void MenuSelonTypeAbonnement() {
    	
    	// service
    	if(FXMLLoginController.user.getTypeAbonnement().equals("service")) {
    		// achat
    		fx_btn_Achat.setVisible(false);	
    		vBoxMenu.getChildren().remove(fx_btn_Achat);
    		
    		// depot
    		fx_btn_depot.setVisible(false);
    		vBoxMenu.getChildren().remove(fx_btn_depot);
    		
    		
    		///// Gorganisation
    		// Categories Produits	
    		VBoxGorganisation.getChildren().remove(fx_Button_Categories_Produits1);
    		fx_Button_Categories_Produits1.setVisible(false);
    		
    		// indicatifs 
    		VBoxGorganisation.getChildren().remove(fx_Button_Ville);
    		fx_Button_Ville.setVisible(false);
    		
    		
    		// Type Produits 
    		VBoxGorganisation.getChildren().remove(fx_Button_Types_Produits1);
    		fx_Button_Types_Produits1.setVisible(false);
    		
    		
    		// Universel Produits 
    		VBoxGorganisation.getChildren().remove(fx_Button_Types_Produits11);
    		fx_Button_Types_Produits11.setVisible(false);
    		
    		// commande
    		 fx_btn_commandes.setVisible(false);
    		 removeMenuNode(fx_btn_commandes);
    				
    		  // vente
    		fx_btn_vente.setVisible(false);
    		removeMenuNode(fx_btn_vente);
    		  // inventaires
    		
    		inventaire.setVisible(false);
    		vBoxMenu.getChildren().remove(inventaire);
    		
    	 // livraisons
    		
    		livraisons.setVisible(false);
    		vBoxMenu.getChildren().remove(livraisons);
    		
    	 
    	
    	     // Fournisseurs
    		
    		fx_btn_fournisseur.setVisible(false);
    		vBoxMenu.getChildren().remove(fx_btn_fournisseur);
    		
    	 
    	       // stocks 	
    	
    		removeMenuNode(fx_btn_stock);

    	
    	AccesMenuTypeService();
    	
    	}
    	
    	
    	// stock
    	
    	

    	if(FXMLLoginController.user.getTypeAbonnement().equals("stock")) {
    	
    	
    		AccesMenuStock();
    		
    		     vBoxMenu.getChildren().remove(fx_Button_Prospection);
    		
    		     VBoxGorganisation.getChildren().removeAll(fx_Button_Service,fx_Button_etatPrestation);
    		
    		     removeMenuNode(fx_btn_services);
    	    	    
    		     removeMenuNode(fx_btn_Reservation);
    		
    		     removeMenuNode(fx_btn_Abonnement);
    		     
    		     vBoxMenu.getChildren().remove(fx_Button_Reclamations);
    	         
    		    
    	
    	}
    	
    	  // stock service
    	
    	if(FXMLLoginController.user.getTypeAbonnement().equals("stock_service")) {
    		
    		AccesMenuStockService();
    	
    	}
    	
    	
    	
    	
    	
    }
    
    public static void GestionCaisses() throws JSONException, Exception {
    	
    	
    	ListeCaisse.clear();
    	
    	JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCaisse());
		JSONArray element = objectTMP.getJSONArray("data");

		for (int i = 0; i < element.length(); i++) {
			ListeCaisse.add(ModeleCaisse.fromJson(element.getJSONObject(i)));
		}
		
		TableauCaisse2.setItems(ListeCaisse);
    	GestionCaisse2.setVisible(true);
    	opacityPane2.setOpacity(1);
    	opacityPane2.setDisable(true);
    
    	FadeTransition fadeTransition =new  FadeTransition(Duration.INDEFINITE, GestionCaisse2);
        fadeTransition.setFromValue(1.0);
        fadeTransition.setToValue(0.0);
        fadeTransition.play();
       
    }
    
    @FXML
    private void Exit3(MouseEvent ev) {
    	
    	GestionCaisse2.setVisible(false);
    	GestionCaisse.setVisible(false);
    	opacityPane.setDisable(false);
    	opacityPane2.setDisable(false);

    }
    
    
    
    @FXML
    private void AjouterNvCaisse(ActionEvent ev) throws JSONException, Exception {
    	
    	WindowsComponent windowsTMP = new WindowsComponent();
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Caisse/DetailsCaisse.fxml"));
		Parent root = fxmlLoader.load();
		DetailsCaisseController controller = fxmlLoader.getController();
	    controller.initWindow(windowsTMP);
		  windowsTMP.OpenWithParametrs(root, "Details charge", false);
		  
		  
		  GetCaisse();
    }
    
    @FXML
    private void ModifierNvCaisse(ModeleCaisse data) throws JSONException, Exception {
    	
    	WindowsComponent windowsTMP = new WindowsComponent();
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Caisse/DetailsCaisse.fxml"));
		Parent root = fxmlLoader.load();
		DetailsCaisseController controller = fxmlLoader.getController();
	    controller.initForUpdate(data,windowsTMP);
		  windowsTMP.OpenWithParametrs(root, "Details caisse", false);
		  
		  
		  GetCaisse();
    }
    
    
    
    private void GetCaisse() throws JSONException, Exception {
    	
    	ListeCaisse.clear();
    	
    	JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCaisse());
		JSONArray element = objectTMP.getJSONArray("data");

		for (int i = 0; i < element.length(); i++) {
			ListeCaisse.add(ModeleCaisse.fromJson(element.getJSONObject(i)));
		}
		
		
		TableauCaisse2.setItems(ListeCaisse);
    }
    
    
    	
      private void addButtonToTableCaisses() {
         
    	TableColumn< ModeleCaisse, Void > colBtn = new TableColumn<>("Plus info");

      Callback<TableColumn<ModeleCaisse, Void>, TableCell<ModeleCaisse, Void>> cellFactory = new Callback<TableColumn<ModeleCaisse, Void>, TableCell<ModeleCaisse, Void>>() {
          @Override
          public TableCell<ModeleCaisse, Void> call(final TableColumn<ModeleCaisse, Void> param) {
      final TableCell<ModeleCaisse, Void> cell = new TableCell<ModeleCaisse, Void>() {

                  private final MenuItem i1= new MenuItem("Modifier caisse ");
                  private final MenuItem i2= new MenuItem("Supprimer caisse");
                  
                  private final MenuButton btn = new MenuButton();
                  
                  {
                	  
                	  // initialiser mon image 
                	  

              		FontAwesomeIconView more = new FontAwesomeIconView();
              		more.setGlyphName("ELLIPSIS_H");
              		more.setFill(Color.BLACK);
              		more.setSize("15");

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
                	  
                	  
                	  btn.setGraphic(more);
                	  
                	  // modifer 
                	  
                	  i1.setOnAction((e) -> {
                		  
                		  ModeleCaisse element = getTableView().getItems().get(getIndex());
                		 
                		  try {
                			  
     					ModifierNvCaisse (element);
     				} catch (Exception e1) {
     					e1.printStackTrace();
     				}
                		  
                		  TableauCaisse.refresh();
                	  });
                	  
                	  // supprimer 
                	  
                	  i2.setOnAction((e) -> {
                		  
                		  ModeleCaisse element = getTableView().getItems().get(getIndex());
                		 
                		  try {
                			 
                			  Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                				
                				if(FXMLLoginController.user.getLangage().equals("fr")) {
                					alert.setTitle("Avertissement");
                					alert.setHeaderText("Alerte :   ");
                					alert.setContentText("Etes-vous sûr de vouloir supprimer cet élément ??!");
                				}
                				
                				if(FXMLLoginController.user.getLangage().equals("arb")) {
                					alert.setTitle("تحذير");
                					alert.setHeaderText("تحذير :   ");
                					alert.setContentText("هل انت متاكد تريد حذف هذا العنصر !");
                				}
                				
                				alert.showAndWait();
                				if (alert.getResult().getText().equals("OK")) {
                					   try {
                						   
                						   String result = "";
                							Alert Message = new Alert(Alert.AlertType.INFORMATION);
                							
                							if(FXMLLoginController.user.getLangage().equals("fr")) {
                								
                								Message.setTitle("Information");
                								Message.setHeaderText("Suppression :   ");
                							}
                							
                							if(FXMLLoginController.user.getLangage().equals("arb")) {
                								Message.setTitle("معلومة");
                								Message.setHeaderText("حذف :   ");
                							
                							}
                							
                							
                							
                							Message.setContentText(result);
                							
                								Message.showAndWait();
                						GetCaisse();
                						   
                					   }catch (Exception ex) {
                						   
                						   System.out.println("err supp "+ ex);
                						   
                					   }
                						   
                						   
                						  
                				     }
				} catch (Exception e1) {
					e1.printStackTrace();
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

      TableauCaisse.getColumns().add(colBtn);

  }
      
      
      
      private void FiltrageExemplaireSideBarreDepot() {
    	  
    	  filterdata = new FilteredList<>(ExemplaireDepot, b-> true);
    	  
    	  
    	  Text_Recherche1.textProperty().addListener((observable,oldValue,newValue)->
    	  	_lambda$FiltrageExemplaireSideBarreDepot$4(observable, oldValue, newValue));
          
      }
        
      
      private void FiltrageExemplaireSideBarreModeleArticle() {
    	  
    	  filterdata2 = new FilteredList<>(listExemplaires, b-> true);
    	  
    	  
    	  Text_Recherche.textProperty().addListener((observable,oldValue,newValue)->
    	  	_lambda$FiltrageExemplaireSideBarreModeleArticle$7(observable, oldValue, newValue));
          
      }
      
      
      private void FiltrageSideBarreCaisse() {
    	  
    	  filterdata3 = new FilteredList<>(ListeCaisse, b-> true);
    	  
    	  Text_RechercheCaisse.textProperty().addListener((observable,oldValue,newValue)->
    	  	_lambda$FiltrageSideBarreCaisse$10(observable, oldValue, newValue));
    	  
      }
      
      
      @FXML
      private void OpenBrowser(ActionEvent ev) throws URISyntaxException, IOException {
      	
      	Desktop desk = Desktop.getDesktop(); // Allow to grab the operating system desktop
		desk.browse(new URI(TorlaBex.link_version));
      }
      
      

      
      @FXML
    	private void logOut()  throws Exception{
    		
    		try {
    			
    			JSONObject objectTMP = NetworkApi.Logout(ExternalRoute.getRouteLogout());
    			
    			if(objectTMP.has("message")) {
					
					if (objectTMP.get("message").toString().equals("deconnexion reussie")) {
						
						// on vide la table user
						
						conn = DBConnectionSQLite.EtablirConnection();
				        String sql = "delete from users where 1";
				        pst = conn.prepareStatement(sql);
				        pst.executeUpdate();
				        pst.close();
						
						Stage stage = (Stage) fx_btn_Accueil.getScene().getWindow();
						stage.close();
						
						// remise à zero user 
						FXMLLoginController.user = null;
						
						TorlaBex dg = new TorlaBex();
						dg.CallPageLogin();
					}
    			}
				
			} catch (Exception ex) {
				
				System.out.println("err logout with token "+ ex);
				
			}} 
      
      
      
        /**
         * Ouvrir le site d'aide de l'app 
         * */
        
        @FXML
        private void Help(ActionEvent ev) throws URISyntaxException, IOException {
        	
        	Desktop desk = Desktop.getDesktop(); // Allow to grab the operating system desktop
			desk.browse(new URI("https://www.editeur-logiciel.example/fr/service-experts"));

        }
        
        
    
}
