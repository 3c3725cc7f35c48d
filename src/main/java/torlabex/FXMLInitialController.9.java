package torlabex;
import com.jfoenix.controls.JFXComboBox;
import torlabex.Helpers.DBConnectionSQLite;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.ModeleCaisse;
import torlabex.Routage.ExternalRoute;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import org.json.JSONObject;

public class FXMLInitialController implements Initializable {

    @FXML
    private TableColumn<ExemplaireModel, String> nom;

    @FXML
    private TableColumn<ExemplaireModel, String> qte;
    @FXML
    private TableColumn<ExemplaireModel, String> qte22;
    @FXML
    private TableColumn<ExemplaireModel, String> qte33;
    @FXML
    private TableColumn<ExemplaireModel, String> dateexp;

    Connection conn;
    PreparedStatement pst = null;


    @FXML
    private TableColumn<ExemplaireModel, String> nom1;
    @FXML
    private TableColumn<ExemplaireModel, String> qte1;
    @FXML
    private TableColumn<ExemplaireModel, String> qte2;
    @FXML
    private TableColumn<ExemplaireModel, String> qte3;
    @FXML
    private TableColumn<ExemplaireModel, String> dateexp1;
    private Parent initialParent;
    @FXML
    private BorderPane mainBorderPan;
    @FXML
    ToggleButton fx_btn_Accueil, fx_Button_Configuration, fx_Button_Webhook,
     fx_btn_Achat,fx_btn_depot;
    @FXML
    TitledPane fx_btn_organisation,fx_btn_services, fx_btn_stock;
    @FXML
    private ToggleButton fx_btn_fournisseur;
    @FXML
    TitledPane fx_btn_commandes, fx_btn_vente;
    @FXML
    ToggleButton livraisons, Marquetplace, paiment, inventaire, fx_Button_Historique,
    fx_Button_Types_Vehicules1, fx_Button_Vehicules1, fx_Button_Types_Vehicules2
            , fx_Button_Vehicules,
            fx_Button_Vehicules2, fx_Button_RetourVente, fx_Button_Service,fx_Button_devis_Prestation,fx_Button_Categories_Produits1, fx_Button_Types_Produits1 ,
            fx_Button_Types_Produits11, fx_Button_Ville, fx_Button_CategorieCharge, fx_Button_etatPrestation,fx_Button_categoclient;

    @FXML
    private Label lblTitre;

    @FXML
    private ToggleButton fx_Button_Categories_Produits, fx_Button_Marques, fx_Button_Promotions, fx_Button_Stock, fx_Button_Types_Vehicules, fx_Button_Devise;
    @FXML
    private Label fx_DesigModele;
    public Stage stage;

    @FXML
    private TableColumn<ModeleCaisse, String> numero;

    @FXML
    private TableColumn<ModeleCaisse, String> total;

    @FXML
    private TableColumn<ModeleCaisse, String> encaissement;

    @FXML
    private TableColumn<ModeleCaisse, String> virement;

    @FXML
    private Label fx_version;


    @FXML
    private Label fx_SideBarreModele;
    @FXML
    private Label fx_exemp_depot;

    @FXML
    private MenuButton Lang;
    @FXML
    private MenuItem arb;
    @FXML
    private MenuItem fr;
    @FXML
    private JFXComboBox<String> annee;

    @FXML
    private Button btn_nvVersion;
    @FXML
    private ToggleButton fx_Button_WhatsappInbox;
    @FXML
    private ToggleButton fx_Button_ClientsUrgents;

    @FXML
    public void VersionFR() {
        arb.setText("arb");
        fr.setText("fr");
        Lang.setText("Langage");

        System.out.println("debut VersionFr");
        fx_btn_Accueil.setText("Accueil");
        fx_Button_Configuration.setText("Configuration");
        fx_Button_Webhook.setText("Webhook");
        fx_Button_WhatsappInbox.setText("WhatsApp");
        fx_Button_ClientsUrgents.setText("Clients urgents");
        fx_btn_Achat.setText("Achat ");
        fx_btn_depot.setText("Dépôts");
        fx_btn_organisation.setText("Organisation");
        fx_btn_stock.setText("Stock");
        fx_btn_fournisseur.setText("Fournisseurs");
        fx_btn_commandes.setText("Clients");
        fx_btn_commandes.setText("Commandes");
        fx_btn_vente.setText("Vente");
        livraisons.setText("Livraisons");
        Marquetplace.setText("MarketPlace");
        paiment.setText("Trésorerie");
        inventaire.setText("Inventaire");
        fx_Button_Historique.setText("Historiques des evenments");
        if (FXMLLoginController.user.getTypeAbonnement().equals("stock_service") && FXMLLoginController.user.isService()
                ||FXMLLoginController.user.getTypeAbonnement().equals("service")) {
            fx_btn_services.setText("Préstation");
            fx_Button_Service.setText("Type service");
            fx_Button_devis_Prestation.setText("Devis de prestation");
        }

        fx_Button_Categories_Produits1.setText("Catégories des produits");
        fx_Button_Types_Produits1.setText("Options");
        fx_Button_Types_Produits11.setText("Marques");
        fx_Button_Ville.setText("Villes livraisons");
        fx_Button_CategorieCharge.setText("Types des charges");
        fx_Button_etatPrestation.setText("Etat prestation");
        fx_Button_categoclient.setText("Catégorie de client");

        fx_Button_Stock.setText("Stock");
        fx_Button_Categories_Produits.setText("Stock en répture");
        fx_Button_Marques.setText("Stock expiré");
        fx_Button_Promotions.setText("Promotions");

        fx_Button_Types_Vehicules1.setText("Commandes achats");
        fx_Button_Vehicules1.setText("Commandes clients");
        fx_Button_Types_Vehicules.setText("Vente au comptoire");
        fx_Button_Types_Vehicules2.setText("Vente facturé");
        fx_Button_Vehicules.setText("Vente par facilité");
        fx_Button_Vehicules2.setText("Vente par commande");
        fx_Button_RetourVente.setText("Vente retournée");
        fx_Button_Devise.setText("Devis");
        nom.setText("Désignation");
        qte.setText("Qt total ");
        qte22.setText("Qt facturé");
        qte33.setText("Qt non facturé");
        dateexp.setText("Date exp");
        nom1.setText("Désignation");
        qte1.setText("Qt total ");
        qte2.setText("Qt facturé");
        qte3.setText("Qt non facturé");
        dateexp1.setText("Date exp");

        fx_DesigModele.setText("Désignation");
        fx_version.setText("Version: " + TorlaBex.version_stock);
        fx_SideBarreModele.setText("Exemplaires");
        fx_exemp_depot.setText("Exemplaires dans depot :");
        numero.setText("Numéro");
        total.setText("Total");
        encaissement.setText("Encaissement");
        virement.setText("Virement");
        System.out.println("fin VersionFR ");

    }

    private void ChangerLangage() {

        arb.setOnAction((ActionEvent event) -> {
            _lambda$ChangerLangage$11(event);
        });
        fr.setOnAction((ActionEvent event) -> {
            _lambda$ChangerLangage$12(event);
        });
        annee.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (annee.getValue() != null) {
                    Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                        alert.setTitle("\u062a\u063a\u064a\u064a\u0631 \u0627\u0644\u0633\u0646\u0629");
                        alert.setHeaderText("\u0627\u0644\u0633\u0646\u0629:   ");
                        alert.setContentText("\u0647\u0644 \u0627\u0646\u062a \u0645\u062a\u0623\u0643\u062f \u0623\u0646\u0643 \u062a\u0631\u064a\u062f \u062a\u063a\u064a\u064a\u0631 \u0627\u0644\u0633\u0646\u0629?");
                    }
                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                        alert.setTitle("Modification de l'année");
                        alert.setHeaderText("L'année:   ");
                        alert.setContentText("Voulez-vous vraiment changer l'année");
                    }
                    alert.showAndWait();
                    if (alert.getResult().getText().equals("OK")) {
                        try {
                            //update
                            System.out.println("route delete exmpl :" + ExternalRoute.getRouteUpdateAnnee());
                            JSONObject Myjson = new JSONObject();

                            Myjson.put("annee",annee.getValue());
                            JSONObject obj = NetworkApi.httpPostToGet(Myjson, ExternalRoute.getRouteUpdateAnnee()).getJSONObject("data");
                            if (obj.has("annee")) {
                                System.out.println("has");
                                FXMLLoginController.user.setAnnee(obj.get("annee").toString());
                                annee.setValue(FXMLLoginController.user.getAnnee());
                                annee.setPromptText(FXMLLoginController.user.getAnnee());
                            }

                        } catch (Exception ex) {
                            System.out.println("err update annee " + ex);
                        }

                    }
                }
            }

        });




    }

    @FXML
    public void LogoutAll() {
        try {
            JSONObject objectTMP = NetworkApi.Logout(ExternalRoute.getRouteLogoutAll());
            System.out.println("objectTMP :" + objectTMP);

            if (objectTMP.has("message")) {
                if (objectTMP.get("message").toString().equals("deconnexion reussie")) {
                    conn = DBConnectionSQLite.EtablirConnection();
                    String sql = "delete from users where 1";
                    pst = conn.prepareStatement(sql);
                    pst.executeUpdate();
                    pst.close();
                    Stage stage = (Stage) annee.getScene().getWindow();
                    stage.close();
                    FXMLLoginController.user = null;
                    TorlaBex dg = new TorlaBex();
                    dg.CallPageLogin();
                }

            }
        } catch (Exception ex) {
            System.out.println("err logout with token " + ex);
        }
    }

    private void initYear() {
        annee.setPromptText(FXMLLoginController.user.getAnnee());
        
        // years 2000 to 2050
        for (int i = 0; i <= 50; i++) {
            if (i < 10) {
                annee.getItems().add("200" + i);
            } else {
                annee.getItems().add("20" + i);
            }
        }
        if (TorlaBex.version_stock.equals(FXMLLoginController.user.getVersion())) {
            btn_nvVersion.setVisible(false);
        }
        
    }
    @FXML
    private void AugmenterStockage() throws Exception {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            alert.setTitle("\u0632\u064a\u0627\u062f\u0629 \u0645\u0633\u0627\u062d\u0629 \u0627\u0644\u062a\u062e\u0632\u064a\u0646");
            alert.setHeaderText("\u0645\u0633\u0627\u062d\u0629 \u0627\u0644\u062a\u062e\u0632\u064a\u0646:   ");
            alert.setContentText("\u0647\u0644 \u0623\u0646\u062a \u0645\u062a\u0623\u0643\u062f \u0623\u0646\u0643 \u062a\u0631\u064a\u062f \u0632\u064a\u0627\u062f\u0629 \u0645\u0633\u0627\u062d\u0629 \u0627\u0644\u062a\u062e\u0632\u064a\u0646 \u0644\u062f\u064a\u0643?");

        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            alert.setTitle("Augmenter l'espace de stockage");
            alert.setHeaderText("L'espace de stockage:   ");
            alert.setContentText("Etes-vous sûr de vouloir augmenter votre espace de stockage  ?");
        }

        alert.showAndWait();

        if (alert.getResult().getText().equals("OK")) {
            String route = null;
            try {
                if (FXMLLoginController.user.getTypeAbonnement().equals("service")) {
                    route = ExternalRoute.getRouteAugmenterStockageService(FXMLLoginController.user.getId());
                } else {
                    route = ExternalRoute.getRouteAugmenterStockageStock(FXMLLoginController.user.getId());
                }
                Desktop desk = Desktop.getDesktop();
                desk.browse(new URI("https://app.example" + route));

            } catch (Exception ex) {
                System.out.println("err augmenter stockage " + ex);
            }

        }
    }

    @FXML
    private void RenouvellementAbonnement() throws Exception {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            alert.setTitle("\u062a\u062c\u062f\u064a\u062f \u0627\u0644\u0625\u0634\u062a\u0631\u0627\u0643");
            alert.setHeaderText("\u062a\u062c\u062f\u064a\u062f \u0627\u0644\u0625\u0634\u062a\u0631\u0627\u0643:   ");
            alert.setContentText("\u0647\u0644 \u0623\u0646\u062a \u0645\u062a\u0623\u0643\u062f \u0623\u0646\u0643 \u062a\u0631\u064a\u062f \u062a\u062c\u062f\u064a\u062f \u0625\u0634\u062a\u0631\u0627\u0643\u0643  ?");

        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            alert.setTitle("Renouvellement d'abonnement");
            alert.setHeaderText("Renouvellement d'abonnement:   ");
            alert.setContentText("Etes-vous sûr de vouloir renouveler votre abonnement ?");
        }

        alert.showAndWait();

        if (alert.getResult().getText().equals("OK")) {
            String route = null;
            try {

                if (FXMLLoginController.user.getTypeAbonnement().equals("service")) {
                    route = ExternalRoute.getRouteRenouvellementAbonnementService(FXMLLoginController.user.getId());
                } else {
                    route = ExternalRoute.getRouteRenouvellementAbonnementStock(FXMLLoginController.user.getId());
                }
                Desktop desk = Desktop.getDesktop();
                desk.browse(new URI("https://app.example" + route));

            } catch (Exception ex) {
                System.out.println("err augmenter stockage " + ex);
            }

        }
    }

    @FXML
    private void opent_Comptabilite() {
        try {

            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/comptabilite/ListeComptabilite.fxml"));
            initialParent = fxmlLoader.load();
            mainBorderPan.setCenter(initialParent);

        } catch (IOException ex) {
        }
        lblTitre.setText("Comptabilité");
    }
    
        @FXML
    private void opent_Revenus() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/revenus/Revenus.fxml"));
            initialParent = fxmlLoader.load();
            mainBorderPan.setCenter(initialParent);
        } catch (Exception ex) {
            System.out.println("err loas revenu :"+ex);
        }

        lblTitre.setText("Revenus");
    }

    @FXML
    private void opent_Statistique() {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/statistique/Statistique.fxml"));
            initialParent = fxmlLoader.load();
            Stage stage = new Stage();
            Scene s = new Scene(initialParent);
            stage.setScene(s);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setTitle("Statistiques");
            stage.setMaximized(true);
            stage.setResizable(true);
            stage.show();
        } catch (IOException ex) {
        }
        lblTitre.setText("Statistiques");
    }
}
