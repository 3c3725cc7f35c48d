package torlabex;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Routage.ExternalRoute;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import org.json.JSONObject;

public class FXMLInitialController implements Initializable {

    private Parent initialParent;
    @FXML
    private BorderPane mainBorderPan;
    @FXML
    ToggleButton Marquetplace;
    @FXML
    ToggleButton fx_Button_Reclamations;
    @FXML
    ToggleButton fx_Button_CategorieCharge;
    @FXML
    ToggleButton fx_Button_etatPrestation;
    @FXML
    ToggleButton fx_Button_categoclient;
    @FXML
    private Label lblTitre;
    @FXML
    private VBox vBoxMenu;
    @FXML
    private VBox VBoxGorganisation;
    @FXML
    private ToggleButton fx_Button_Planning;
    @FXML
    private MenuItem arb;
    @FXML
    private MenuItem fr;
    @FXML
    private ToggleButton btn_comptabilite;
    @FXML
    private ToggleButton btn_statistique;
    @FXML
    private TitledPane fx_btn_GestionDocs;
    @FXML
    private VBox VBoxDocsUser;
    @FXML
    private ToggleButton fx_Button_gestionDocs;
    @FXML
    private ToggleButton fx_Button_DocsUser;
    @FXML
    private ToggleButton fx_Button_Prospection;
    @FXML
    private TitledPane fx_btn_RendezVous;
    @FXML
    private TitledPane fx_btn_GestionEmploye;
    @FXML
    private VBox VBoxGestionEmploye;
    @FXML
    private ToggleButton fx_Button_Employes;
    @FXML
    private ToggleButton fx_Button_Pointage;
    @FXML
    private TitledPane fx_btn_GestionTaches;
    @FXML
    private ToggleButton avis_clients;
    @FXML
    private TitledPane fx_btn_Reservation;
    @FXML
    private TitledPane fx_btn_Abonnement;
    
    // Hides the menu entries that the user's offer or permissions do not include
    private void AccesMenuServiceOffres()
    {
        if(!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") && !FXMLLoginController.user.getModulesOffre().containsValue("reservation"))
            removeMenuNode(fx_btn_Reservation);
        else if(FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL"))
        {
            if(!FXMLLoginController.user.isReservation())
                removeMenuNode(fx_btn_Reservation);
        }
        
        if(!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") && !FXMLLoginController.user.getModulesOffre().containsValue("abonnement"))
            removeMenuNode(fx_btn_Abonnement);
        else if(FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL"))
        {
            if(!FXMLLoginController.user.isAbonnements())
                removeMenuNode(fx_btn_Abonnement);
        }
        
        if(!FXMLLoginController.user.getOffre().getDesignation().equals("STANDARD") && !FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL"))
        {
            System.out.println("Offre = "+FXMLLoginController.user.getOffre().getDesignation()+" prospection = "+FXMLLoginController.user.isProspections());
            if(!FXMLLoginController.user.getModulesOffre().containsValue("prospections"))
            {
                fx_Button_Prospection.setVisible(false);
                vBoxMenu.getChildren().remove(fx_Button_Prospection);
            }
        }
        else
        {
            if(!FXMLLoginController.user.isProspections())
            {
                fx_Button_Prospection.setVisible(false);
                vBoxMenu.getChildren().remove(fx_Button_Prospection);
            }
        }
        
        if(!FXMLLoginController.user.getOffre().getDesignation().equals("STANDARD") && !FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL"))
        {
            if(!FXMLLoginController.user.getModulesOffre().containsValue("categories clients"))
                VBoxGorganisation.getChildren().remove(fx_Button_categoclient);
            
            if(!FXMLLoginController.user.getModulesOffre().containsValue("types charges"))
                VBoxGorganisation.getChildren().remove(fx_Button_CategorieCharge);
            
            if(!FXMLLoginController.user.getModulesOffre().containsValue("types prestations"))
                VBoxGorganisation.getChildren().remove(fx_Button_etatPrestation);
            
            if(!FXMLLoginController.user.getModulesOffre().containsValue("marketPlace"))
                vBoxMenu.getChildren().remove(Marquetplace);
        }
        
        if(!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL"))
        {
            if(!FXMLLoginController.user.getModulesOffre().containsValue("reclamations"))
                vBoxMenu.getChildren().remove(fx_Button_Reclamations);
            
            if(!FXMLLoginController.user.getModulesOffre().containsValue("comptabilite"))
                vBoxMenu.getChildren().remove(btn_comptabilite);
            
            if(!FXMLLoginController.user.getModulesOffre().containsValue("statistiques"))
                vBoxMenu.getChildren().remove(btn_statistique);
        }
        else
        {
            if(!FXMLLoginController.user.isReclamations())
                vBoxMenu.getChildren().remove(fx_Button_Reclamations);
            
            if(!FXMLLoginController.user.getComptabilite())
                vBoxMenu.getChildren().remove(btn_comptabilite);
            
            if(!FXMLLoginController.user.getStatistique())
                vBoxMenu.getChildren().remove(btn_statistique);
        }
        
        if(FXMLLoginController.user.getOffre().getDesignation().equals("LITE"))
        {
            if(!FXMLLoginController.user.getModulesOffre().containsValue("rendez-vous"))
                removeMenuNode(fx_btn_RendezVous);
            else if(!FXMLLoginController.user.isGestionRendezVous())
                removeMenuNode(fx_btn_RendezVous);
        }
        
        if(!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") && !FXMLLoginController.user.getModulesOffre().containsValue("documents") && !FXMLLoginController.user.getModulesOffre().containsValue("types documents"))
            removeMenuNode(fx_btn_GestionDocs);
        else
        {
            if(FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") && !FXMLLoginController.user.isGestionDocs())
                removeMenuNode(fx_btn_GestionDocs);
            
            if(!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL"))
            {
                if(!FXMLLoginController.user.getModulesOffre().containsValue("documents"))
                    VBoxDocsUser.getChildren().remove(fx_Button_DocsUser);
                
                if(!FXMLLoginController.user.getModulesOffre().containsValue("types documents"))
                    VBoxDocsUser.getChildren().remove(fx_Button_gestionDocs);
            }
        }
        
        if(!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") && !FXMLLoginController.user.getModulesOffre().containsValue("employes") && !FXMLLoginController.user.getModulesOffre().containsValue("fonctions employes"))
            removeMenuNode(fx_btn_GestionEmploye);
        else
        {
            if(FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") && !FXMLLoginController.user.isGestionEmploye())
                removeMenuNode(fx_btn_GestionEmploye);
            
            if(!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL"))
            {
                if(!FXMLLoginController.user.getModulesOffre().containsValue("employes"))
                    VBoxGestionEmploye.getChildren().remove(fx_Button_Employes);
                if(!FXMLLoginController.user.getModulesOffre().containsValue("fonctions employes"))
                    VBoxGestionEmploye.getChildren().remove(fx_Button_Employes);
            }
        }
        
        if(!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL"))
        {
            if(!FXMLLoginController.user.getModulesOffre().containsValue("pointage employes"))
                vBoxMenu.getChildren().remove(fx_Button_Pointage);
        }
        else
        {
            if(!FXMLLoginController.user.isPointage())
                vBoxMenu.getChildren().remove(fx_Button_Pointage);
        }
        
        if(!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL"))
        {
            if(!FXMLLoginController.user.getModulesOffre().containsValue("planning travail"))
                vBoxMenu.getChildren().remove(fx_Button_Planning);
        }
        else
        {
            if(!FXMLLoginController.user.isPlanning())
                vBoxMenu.getChildren().remove(fx_Button_Planning);
        }
        
        if(!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL"))
        {
            if(!FXMLLoginController.user.getModulesOffre().containsValue("comptabilite"))
                vBoxMenu.getChildren().remove(btn_comptabilite);
        }
        else
        {
            if(!FXMLLoginController.user.getComptabilite())
                vBoxMenu.getChildren().remove(btn_comptabilite);
        }
        
        if(!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL"))
        {
            if(!FXMLLoginController.user.getModulesOffre().containsValue("statistiques"))
                vBoxMenu.getChildren().remove(btn_statistique);
        }
        else
        {
            if(!FXMLLoginController.user.getStatistique())
                vBoxMenu.getChildren().remove(btn_statistique);
        }
        
        if(!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") && !FXMLLoginController.user.getModulesOffre().containsValue("taches"))
            removeMenuNode(fx_btn_GestionTaches);
        else if(FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") && !FXMLLoginController.user.isGestionTaches())
            removeMenuNode(fx_btn_GestionTaches);
        
        if(!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") && !FXMLLoginController.user.getModulesOffre().containsValue("avis clients"))
            vBoxMenu.getChildren().remove(avis_clients);
        else if(FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL") && !FXMLLoginController.user.isGestionAvisClients())
            vBoxMenu.getChildren().remove(avis_clients);
    }
    
    private void AccesMenuStockService()
    {
        AccesMenuStock();
        AccesMenuServiceOffres();
    }
    
    @FXML
    private void opent_Reserver(ActionEvent event) {
        
        try{
        initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Reservation/InterfaceReserver.fxml"));
        mainBorderPan.setCenter(initialParent);
        
        }catch(IOException ex)
        {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);

        }
        
         if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Réserver");
            }
          if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("للحجز");
            }
    }

    @FXML
    private void opent_Abonnement(ActionEvent event) {
        try{
        initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Abonnement/ListeAbonnement.fxml"));
        mainBorderPan.setCenter(initialParent);
        
        }catch(IOException ex)
        {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);

        }
        
          if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Abonnements");
            }
          if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("الاشتراكات ");
            }
    }

    @FXML
    private void opent_AbonnementsExpires(ActionEvent event) {
        try{
        initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Abonnement/ListeAbonnementsExpires.fxml"));
        mainBorderPan.setCenter(initialParent);
        
        }catch(IOException ex)
        {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);

        }
        
         if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Abonnements expirés");
            }
          if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("الاشتراكات منتهية الصلاحية ");
            }
    }

    @FXML
    private void opent_ListeReservation(ActionEvent event) {
        try{
        initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Reservation/ListeReservation.fxml"));
        mainBorderPan.setCenter(initialParent);
        
        }catch(IOException ex)
        {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);

        }
         if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Réservations Effectuées");
            }
          if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("الحجوزات التي تم إجراؤها");
            }
    }

    @FXML
    private void opent_Reservation(ActionEvent event) {
        
        try{
        initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Reservation/ListeReservation.fxml"));
        mainBorderPan.setCenter(initialParent);
        
        }catch(IOException ex)
        {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);

        }
         if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Liste de réservation");
            }
          if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("قائمة الحجز");
            }
    }

    private void changeLangageToFrench(ActionEvent e) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            alert.setTitle("تغيير اللغة");
            alert.setHeaderText("اللغة:   ");
            alert.setContentText("هل انت متأكد أنك تريد تغيير لغة البرنامج?");
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            alert.setTitle("Modification de langage");
            alert.setHeaderText("Langage:   ");
            alert.setContentText("Voulez-vous vraiment changer langage de logiciel ?");
        }

        alert.showAndWait();
        if (alert.getResult().getText().equals("OK")) {
            try {

                System.out.println("route delete exmpl :" + ExternalRoute.getRouteUpdateLangage());
                JSONObject Myjson = new JSONObject();
                if (FXMLLoginController.user.getLangage().equals("arb") && fr.getText().equals("الفرنسية")
                        ) {
                    Myjson.put("langage", "fr");
                }
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    Myjson.put("langage", fr.getText());
                }

                JSONObject result = NetworkApi.httpPostToGet(Myjson, ExternalRoute.getRouteUpdateLangage());
                if (result.has("langage")) {
                    FXMLLoginController.user.setLangage(result.get("langage").toString());
                    System.out.println(" langage " + result.get("langage").toString());

                    logOut();

                }

            } catch (Exception ex) {
                System.out.println("err update langage " + ex);
            }

        }
        
    }

    private void changeLangageToArabic(ActionEvent e) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            alert.setTitle("تغيير اللغة");
            alert.setHeaderText("اللغة:   ");
            alert.setContentText("هل انت متأكد أنك تريد تغيير لغة البرنامج?");
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            alert.setTitle("Modification de langage");
            alert.setHeaderText("Langage:   ");
            alert.setContentText("Voulez-vous vraiment changer langage de logiciel ?");
        }

        alert.showAndWait();
        if (alert.getResult().getText().equals("OK")) {
            try {

                System.out.println("route delete exmpl :" + ExternalRoute.getRouteUpdateLangage());
                JSONObject Myjson = new JSONObject();
                if (FXMLLoginController.user.getLangage().equals("arb") && arb.getText().equals("العربية")) {
                    Myjson.put("langage", "arb");
                }
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    Myjson.put("langage", arb.getText());
                }

                JSONObject result = NetworkApi.httpPostToGet(Myjson, ExternalRoute.getRouteUpdateLangage());
                if (result.has("langage")) {
                    FXMLLoginController.user.setLangage(result.get("langage").toString());
                    System.out.println(" langage " + result.get("langage").toString());

                    logOut();

                }

            } catch (Exception ex) {
                System.out.println("err update langage " + ex);
            }

        }
    }    

}
