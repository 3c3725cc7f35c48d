package torlabex;
import torlabex.Login.FXMLLoginController;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.PauseTransition;
import javafx.animation.RotateTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.TranslateTransition;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Duration;

public class FXMLInitialController implements Initializable {
    private Parent initialParent;
    @FXML
    private BorderPane mainBorderPan;
    @FXML
    private Label lblTitre;
    public Stage stage;
    @FXML
    private AnchorPane chatFloatingPanel;
    @FXML
    private StackPane chatFloatingContent;
    @FXML
    private AnchorPane chatAssistantLauncher;
    @FXML
    private AnchorPane chatAssistantHint;
    private boolean chatContentLoaded = false;


    
    
    @FXML
    private void opent_Strategie() {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/StrategiePackage/Strategie.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("Matière Première");
    }
    
    
    @FXML
    private void opent_Client() {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Clients/ListClient.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Clients");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("الزبائن");
    }

    @FXML
    private void openChatIA() {
        toggleChatIA();
    }

    private void initChatAssistantMotion() {
        if (chatAssistantLauncher != null) {
            TranslateTransition jumpUp = new TranslateTransition(Duration.millis(130), chatAssistantLauncher);
            jumpUp.setFromX(0);
            jumpUp.setFromY(0);
            jumpUp.setToX(-3);
            jumpUp.setToY(-24);

            TranslateTransition jumpDown = new TranslateTransition(Duration.millis(160), chatAssistantLauncher);
            jumpDown.setFromX(-3);
            jumpDown.setFromY(-24);
            jumpDown.setToX(3);
            jumpDown.setToY(0);

            TranslateTransition reboundUp = new TranslateTransition(Duration.millis(90), chatAssistantLauncher);
            reboundUp.setFromX(3);
            reboundUp.setFromY(0);
            reboundUp.setToX(0);
            reboundUp.setToY(-8);

            TranslateTransition reboundDown = new TranslateTransition(Duration.millis(110), chatAssistantLauncher);
            reboundDown.setFromX(0);
            reboundDown.setFromY(-8);
            reboundDown.setToX(0);
            reboundDown.setToY(0);

            PauseTransition attentionPause = new PauseTransition(Duration.millis(850));

            SequentialTransition jumpMotion = new SequentialTransition(
                jumpUp,
                jumpDown,
                reboundUp,
                reboundDown,
                attentionPause
            );
            jumpMotion.setCycleCount(Animation.INDEFINITE);

            ScaleTransition breathe = new ScaleTransition(Duration.millis(2100), chatAssistantLauncher);
            breathe.setFromX(1.0);
            breathe.setFromY(1.0);
            breathe.setToX(1.04);
            breathe.setToY(1.04);
            breathe.setAutoReverse(true);
            breathe.setCycleCount(Animation.INDEFINITE);

            RotateTransition tilt = new RotateTransition(Duration.millis(1900), chatAssistantLauncher);
            tilt.setFromAngle(-2);
            tilt.setToAngle(2);
            tilt.setAutoReverse(true);
            tilt.setCycleCount(Animation.INDEFINITE);

            ParallelTransition idleMotion = new ParallelTransition(jumpMotion, breathe, tilt);
            idleMotion.play();
        }

        if (chatAssistantHint != null) {
            TranslateTransition hintFloat = new TranslateTransition(Duration.millis(1900), chatAssistantHint);
            hintFloat.setFromY(0);
            hintFloat.setToY(-5);
            hintFloat.setAutoReverse(true);
            hintFloat.setCycleCount(Animation.INDEFINITE);
            hintFloat.play();

            FadeTransition hintBlink = new FadeTransition(Duration.millis(1250), chatAssistantHint);
            hintBlink.setFromValue(0.0);
            hintBlink.setToValue(1.0);
            hintBlink.setAutoReverse(true);
            hintBlink.setCycleCount(Animation.INDEFINITE);
            hintBlink.play();
        }
    }

    private void setChatAssistantHintVisible(boolean visible) {
        if (chatAssistantHint == null) {
            return;
        }
        chatAssistantHint.setManaged(visible);
        chatAssistantHint.setVisible(visible);
    }

    @FXML
    private void toggleChatIA() {
        if (chatFloatingPanel == null || chatFloatingContent == null) {
            openChatIAInStage();
            return;
        }

        if (chatFloatingPanel.isVisible()) {
            chatFloatingPanel.setVisible(false);
            chatFloatingPanel.setManaged(false);
            setChatAssistantHintVisible(true);
            return;
        }

        try {
            if (!chatContentLoaded) {
                Parent chatParent = FXMLLoader.load(getClass().getResource("/torlabex/ChatIA/ChatIAPopup.fxml"));
                chatFloatingContent.getChildren().setAll(chatParent);
                chatContentLoaded = true;
            }

            chatFloatingPanel.setOpacity(0);
            chatFloatingPanel.setManaged(true);
            chatFloatingPanel.setVisible(true);
            setChatAssistantHintVisible(false);
            chatFloatingPanel.toFront();
            if (chatAssistantLauncher != null) {
                chatAssistantLauncher.toFront();
            }

            FadeTransition fadeTransition = new FadeTransition(Duration.millis(160), chatFloatingPanel);
            fadeTransition.setFromValue(0.0);
            fadeTransition.setToValue(1.0);
            fadeTransition.play();
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void openChatIAInStage() {
        try {
            Parent chatParent = FXMLLoader.load(getClass().getResource("/torlabex/ChatIA/ChatIAPopup.fxml"));
            Stage chatStage = new Stage();
            chatStage.setTitle("Chat IA");
            chatStage.setScene(new Scene(chatParent));
            chatStage.setResizable(true);
            chatStage.initModality(javafx.stage.Modality.APPLICATION_MODAL);
            chatStage.show();
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    @FXML
    private void Inventaire() {
         try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Inventaire/Inventaire.fxml"));
            stage = new Stage();
            Scene newScene= new Scene(initialParent);
            stage.setTitle("L'inventaire");
            stage.setScene(newScene);
            stage.setResizable(true);
            stage.setMaximized(true);
            stage.initModality(javafx.stage.Modality.APPLICATION_MODAL);
            stage.showAndWait();
             
         } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    @FXML
    private void Livraisons(ActionEvent event) {
        
        
         try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Livraisons/LivraisonsMain.fxml"));
             mainBorderPan.setCenter(initialParent);
         } catch (IOException ex) {
             Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
         }  
        if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Livraisons");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("التوصيل");
        
    }
   
    @FXML
    private void Opent_MarketPlace() {
        
        
         try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/MarketPlace/ListeExemplairesPublies.fxml"));
             mainBorderPan.setCenter(initialParent);
         } catch (IOException ex) {
             Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
         }  
        if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("MarketPlace");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("المتجر الإلكتروني");
        
    }
    
    @FXML
    private void Paiment() {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Caisse/Caisse.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Trésorie");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("الخزينة");
    }

    @FXML
    private void opent_Ville(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/VillesLivraison/ListVilles.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }  
        if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Villes de livraison");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("مدن التوصيل");
    }

    @FXML
    private void opent_Service(ActionEvent event) {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Service/ListePrestations.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Prestation");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("الخدمات");
    }

    @FXML
    private void opent_ServiceFacture(ActionEvent event) {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Service/ListePrestationFacture.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
         if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Prestation Facture");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText(" الخدمات بالفاتورة");
    }

    @FXML
    private void opent_ServiceNonFacture(ActionEvent event) {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Service/ListePrestationNonFacture.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
         if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Prestation non facture");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("الخدمات بدون فاتورة");
    }

    @FXML
    private void opent_ServiceExpire(ActionEvent event) {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Service/ListePrestationExpire.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
         if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Préstation Expiré");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText(" خدمات منتهية الصلاحية");
    }

    @FXML
    private void opent_DeviService(ActionEvent event) {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/DevisPrestation/ListeDevisPrestation.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
         if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Devis de prestation");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("صيغة الخدمات");
    }

    @FXML
    private void opent_TypeService(ActionEvent event) {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Service/ListeService.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
         if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Types des services");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("نوع الخدمات");
    }

    @FXML
    private void opent_CategorieCharge(ActionEvent event) {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/TypeCharge/ListeTypeCharges.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
         if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Types des charges");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("نوع النفقات");
    }

    @FXML
    private void opent_EtatPrestation(ActionEvent event) {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/EtatPrestation/ListeEtatPrestation.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
         if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Etat de prestation");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("حالة الخدمة");
    }
    @FXML
    private void opent_CategorieClient(ActionEvent event) {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/CategorieClient/ListeCategorieClient.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
         if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Catégorie de client");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("فئات الزبائن");
    }

    @FXML
    private void opent_marques() {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Marques/ListMarques.fxml"));
             mainBorderPan.setCenter(initialParent);
             if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Marques");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("العلامات التجارية");
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
         
    }

    @FXML
    private void opent_Parcours(ActionEvent event) {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/ParcoursPackage/Parcours.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("Matière Première");
    }

    @FXML
    private void opent_Fournisseur() {
        try {
             initialParent= FXMLLoader.load(getClass().getResource("/torlabex/Fournisseurs/ListFournisseurs.fxml"));
             mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
         if(FXMLLoginController.user.getLangage().equals("fr"))
            lblTitre.setText("Fournisseur");
        if(FXMLLoginController.user.getLangage().equals("arb"))
            lblTitre.setText("الموردين");
    }
}
