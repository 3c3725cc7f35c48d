package torlabex;
import torlabex.ArticlesModelPackage.ListeProduitsController;
import torlabex.Login.FXMLLoginController;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

public class FXMLInitialController implements Initializable {
    private Parent initialParent; 
    @FXML
    private BorderPane mainBorderPan;
    @FXML
    private Label lblTitre;


    @FXML
    private void opent_Categories_Produits() {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Categories/Accueil.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if(FXMLLoginController.user.getLangage().equals("fr")) lblTitre.setText("Catégorie");                                               
        if(FXMLLoginController.user.getLangage().equals("arb")) lblTitre.setText("الفئات");                                              
        
    }
    @FXML
    private void opent_Produits_Repture() {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/ArticleRepture/ListeArticleRepture.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
             if(FXMLLoginController.user.getLangage().equals("fr"))   lblTitre.setText("Produits en repture"); 
             if(FXMLLoginController.user.getLangage().equals("arb"))  lblTitre.setText("المنتجات على وشك النفاذ");                                         
        
    }
    @FXML
    private void opent_Produits_Expirer(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/ArticleExpire/ListeArticleExpire.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
           if(FXMLLoginController.user.getLangage().equals("fr"))   lblTitre.setText("Produits expirés"); 
           if(FXMLLoginController.user.getLangage().equals("arb"))   lblTitre.setText("المنتجات منتهية الصلاحية");                                                       
        
    }
 
    @FXML
    private void opent_Types_Produits(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/OptionProduit/Accueil.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
             if(FXMLLoginController.user.getLangage().equals("fr"))   lblTitre.setText("Option et sous option de produit");                                               
             if(FXMLLoginController.user.getLangage().equals("arb"))   lblTitre.setText("خصائص ومميزات");                                              
        
    }


    @FXML
    private void opent_Promotions(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/promotions/ListPromotions.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
          if(FXMLLoginController.user.getLangage().equals("fr")) lblTitre.setText("Promotions");                                               
          if(FXMLLoginController.user.getLangage().equals("arb")) lblTitre.setText("عروض التخفيض");                                                                        
        
    }
    @FXML
    private void opent_Produits() {
        try {
            final FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/ArticlesModelPackage/ListeProduits.fxml"));
            initialParent = fxmlLoader.load();
            mainBorderPan.setCenter(initialParent);  
            // the product list keeps a reference to this main window
            final ListeProduitsController controller = fxmlLoader.getController();
            controller.initWindow(this);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
           if(FXMLLoginController.user.getLangage().equals("fr"))  lblTitre.setText("Modèles articles");                                              
           if(FXMLLoginController.user.getLangage().equals("arb"))  lblTitre.setText("نمادج المنتجات");                                               
        
    }
    @FXML
    private void opent_Achats() {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Achats/ListAchat.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
            if(FXMLLoginController.user.getLangage().equals("fr"))  lblTitre.setText("Achats");                                     
            if(FXMLLoginController.user.getLangage().equals("arb"))  lblTitre.setText("المشتريات");                                             
        
    }
   
    // <editor-fold defaultstate="collapsed" desc="        COMMANDES">          
       @FXML
    private void opent_CommandeAchats(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/CommandeAchat/ListCommandesAchats.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
           if(FXMLLoginController.user.getLangage().equals("fr")) lblTitre.setText("Commandes d'achats"); 
           if(FXMLLoginController.user.getLangage().equals("arb")) lblTitre.setText("طلبات الشراء");                                                                      
        
    }
    @FXML
    private void opent_CommandeVentes(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/CommandesClients/ListCommandesClients.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
           if(FXMLLoginController.user.getLangage().equals("fr")) lblTitre.setText("Commandes clients"); 
           if(FXMLLoginController.user.getLangage().equals("arb")) lblTitre.setText("طلبات البيع");                                               
        
    }
    // </editor-fold>

    @FXML
    private void opent_Ventes(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/VentesPackage/Vente.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("Matière Première");                                                       
        
    }
    
    @FXML
    private void opent_Charges(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/ChargesPackage/ChargesAccueil.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        if(FXMLLoginController.user.getLangage().equals("fr")) lblTitre.setText("Charges");                                               
        if(FXMLLoginController.user.getLangage().equals("arb")) lblTitre.setText("نوع النفقات");                                               
        
    }
    
    @FXML
    private void opent_Employer(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/FournisseursPackage/CreditFournisseur.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("Crédit de fournisseur ");                                                    
        
    }
    @FXML
    private void opent_Paiement_Employer(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/PaiementsPackage/Paiement.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("Trésorie");                                                        
        
    }
    
      @FXML
    private void opent_TypeTaches(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/TypeTaches/ListeTypeTache.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
           if(FXMLLoginController.user.getLangage().equals("fr"))  lblTitre.setText("Liste des types de tâches");                              
           if(FXMLLoginController.user.getLangage().equals("arb"))  lblTitre.setText("قائمة أنواع المهام");                                               
        
    }
    
          @FXML
    private void opent_Taches(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Taches/ListeDesTaches.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if(FXMLLoginController.user.getLangage().equals("fr"))  lblTitre.setText("Liste des tâches");                                   
        if(FXMLLoginController.user.getLangage().equals("arb"))  lblTitre.setText("  المهام");      
        
    }
          @FXML
    private void opent_AvisClient(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/AvisClient/ListeAvisClient.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if(FXMLLoginController.user.getLangage().equals("fr")) lblTitre.setText("Avis des clients"); 
        if(FXMLLoginController.user.getLangage().equals("arb")) lblTitre.setText("آراء العملاء");                                   
        
    }
          @FXML
    private void opent_EtatTaches(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/EtatTache/ListeEtatsTache.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if(FXMLLoginController.user.getLangage().equals("fr")) lblTitre.setText("Liste d'état des tâches");               
        if(FXMLLoginController.user.getLangage().equals("arb")) lblTitre.setText("قائمة حالة المهام"); 
        
    }
    
           @FXML
    private void opent_Type_Vehicule(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/TypesVehiculesPackage/TypeVehicule.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("Matière Première");                                              
        
    }
   
   
    @FXML
    private void opent_Facture(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Ventes/VentesFacture/ListVente.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if(FXMLLoginController.user.getLangage().equals("fr")) lblTitre.setText("Ventes facturés"); 
        if(FXMLLoginController.user.getLangage().equals("arb")) lblTitre.setText("البيع بالفاتورة");                                                       
        
    }
    @FXML
    private void VenteParFacilite(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Ventes/VenteParFacilite/ListVente.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
         if(FXMLLoginController.user.getLangage().equals("fr")) lblTitre.setText("Ventes par facilité");                     
         if(FXMLLoginController.user.getLangage().equals("arb")) lblTitre.setText("البيع بتقسيط");                                               
        
    }
 
            
    @FXML
    private void opent_Comptoir() {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Ventes/VentesAuComptoir/ListVente.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if(FXMLLoginController.user.getLangage().equals("fr")) lblTitre.setText("Ventes au comptoir"); 
        if(FXMLLoginController.user.getLangage().equals("arb")) lblTitre.setText("البيع على المنضدة");                                                    
        
    }
    
    @FXML
    private void opent_VenteRetourne(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/VenteRetourne/ListeVentesRetourne.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
         if(FXMLLoginController.user.getLangage().equals("fr")) lblTitre.setText("Retours des ventes"); 
          if(FXMLLoginController.user.getLangage().equals("arb")) lblTitre.setText("المبيعات المستردة");                                                       
        
    }
     @FXML
    private void VenteParCommande(ActionEvent event) {
      
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Ventes/VenteParCommande/ListVente.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
          if(FXMLLoginController.user.getLangage().equals("fr")) lblTitre.setText("Ventes par commandes"); 
         if(FXMLLoginController.user.getLangage().equals("arb")) lblTitre.setText("البيع حسب الطلب");                                              
        
    }                  

    @FXML
    private void opent_Caisse(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/CaissePackage/Caisse.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if(FXMLLoginController.user.getLangage().equals("fr")) lblTitre.setText("Trésorie");                     
        if(FXMLLoginController.user.getLangage().equals("arb")) lblTitre.setText("الخزينة");                                                        
        
    }
 
    @FXML
    private void opent_Depenses(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/DepensesPackage/Depenses.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("Matière Première");                                                        
        
    }
    @FXML
    private void opent_Paiement_Client(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/CaissePackage/Caisse.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("Trésorie");                                                        
        
    }
  
    @FXML
    private void opent_Paiement_Fournisseur(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/CaissePackage/Caisse.fxml"));
            mainBorderPan.setCenter(initialParent);    
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("Matière Première");                                                        
        
    }
    
  
}
