package torlabex;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;
import torlabex.ArticlesExemplaireSimplesPackage.DetailsExemplaireController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.ModeleCaisse;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.animation.FadeTransition;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.util.Callback;
import javafx.util.Duration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FXML Controller class
 */
public class FXMLInitialController implements Initializable {

    private static ObservableList<ExemplaireModel> ExemplaireDepot = FXCollections.observableArrayList(); //la liste des Exemplaires du depot 
    @FXML
    private TableColumn<ExemplaireModel, String> nom;
    @FXML
    private TableColumn<ExemplaireModel, String> qte;
    public static TableView<ExemplaireModel> tabPointage2;
    @FXML
    private TableColumn<ExemplaireModel, String> qte22;
    @FXML
    private TableColumn<ExemplaireModel, String> qte33;
    @FXML
    private TableColumn<ExemplaireModel, String> dateexp;
    public static Label DesigModele2;
    @FXML
    private AnchorPane DetailDepot;
    private static AnchorPane DetailDepot2;
    private static Label depot_name2;
    private static TableView<ExemplaireModel> tabPointage12;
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

    private static ExemplaireModel exemplaire = null;

    private static ObservableList<ExemplaireModel> listExemplaires = FXCollections.observableArrayList();

    @FXML
    private AnchorPane drawerPane;
    @FXML
    private HBox opacityPane;
    public static AnchorPane drawerPane2;
    public static HBox opacityPane2;

    private Parent initialParent;
    @FXML
    private BorderPane mainBorderPan;
    @FXML
    private Label lblTitre;
    @FXML
    private TableColumn<ModeleCaisse, String> numero;
    @FXML
    private TableColumn<ModeleCaisse, String> total;
    @FXML
    private TableColumn<ModeleCaisse, String> encaissement;
    @FXML
    private TableColumn<ModeleCaisse, String> virement;
    @FXML
    private Pagination pagination;
    private static Pagination pagination1;
    protected static int totalDepot = 0;
    protected static DepotModel depot = null;

    /**
     * ******************Mission **********************
     */
    @FXML
    private void opent_Mission(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/MissionsPackage/MissionMAIN.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("Matière Première");
    }

    /**
     * ******************Historique **********************
     */
    @FXML
    private void opent_Historiques() {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Historiques/Historique.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            System.out.print("err historique " + ex);
        }

        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Historiques");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("العمليات التي تم إجراؤها");
        }

    }

    /**
     * ******************Paramètres **********************
     */
    @FXML
    private void opent_Parametres(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/ParametresPackage/Parametre.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("Matière Première");
    }

    /**
     * ******************Configuration **********************
     */
    @FXML
    private void opent_Configuration(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Configurations/Configuration.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Configuration");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("الإعدادات");
        }
    }

    /**
     * ******************Webhook **********************
     */
    @FXML
    private void opent_Webhook(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Webhook/Webhook.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("Webhook");
    }

    /**
     * ******************Webhook Facebook **********************
     */
    @FXML
    private void opent_FacebookWebhook(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Webhook/FacebookWebhook.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        lblTitre.setText("Webhook Facebook");
    }

    /**
     * ******************Dépot **********************
     */
    @FXML
    private void opent_Depots(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/Depots/ListeDepots.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Dépôts");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("المستودعات");
        }
    }

    /**
     * ****************** Document Expire **********************
     */
    @FXML
    private void opent_DocumentExpire(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/DocumentExpire/ListeDocumentExpire.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Documents Expiré");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("ملفات منتهية الصلاحية");
        }
    }

    /**
     * ****************** Rendez-vous Proche **********************
     */
    @FXML
    private void opent_RendezVousProche(ActionEvent event) {
        try {
            initialParent = FXMLLoader.load(getClass().getResource("/torlabex/RendezVousProche/ListeRendzVousProche.fxml"));
            mainBorderPan.setCenter(initialParent);
        } catch (IOException ex) {
            Logger.getLogger(FXMLInitialController.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (FXMLLoginController.user.getLangage().equals("fr")) {
            lblTitre.setText("Rendez-vous proche");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            lblTitre.setText("المواعيد القريبة");
        }
    }

    @FXML
    private void Exit(MouseEvent ev) {
        drawerPane.setVisible(false);
        drawerPane2.setVisible(false);
        opacityPane.setDisable(false);
        opacityPane2.setDisable(false);
    }

    @FXML
    private void Exit2(MouseEvent ev) {
        DetailDepot2.setVisible(false);
        DetailDepot.setVisible(false);
        opacityPane.setDisable(false);
        opacityPane2.setDisable(false);
    }

    private void setCellTable() {
        nom.setCellValueFactory(new PropertyValueFactory<>("designation"));
        qte.setCellValueFactory(new PropertyValueFactory<>("QuantiteActuelleTotale"));
        qte22.setCellValueFactory(new PropertyValueFactory<>("QuantiteTotaleFacture"));
        qte33.setCellValueFactory(new PropertyValueFactory<>("QuantiteTotaleNonFacture"));
        dateexp.setCellValueFactory(new PropertyValueFactory<>("dateExpiration"));

        nom1.setCellValueFactory(new PropertyValueFactory<>("designation"));
        qte1.setCellValueFactory(new PropertyValueFactory<>("quantiteActuel"));
        qte2.setCellValueFactory(new PropertyValueFactory<>("QuantiteFacture"));
        qte3.setCellValueFactory(new PropertyValueFactory<>("QuantiteNonFacture"));
        dateexp1.setCellValueFactory(new PropertyValueFactory<>("dateExpiration"));
    }

    private void setCellTableCaisse() {
        numero.setCellValueFactory(new PropertyValueFactory<>("numero"));
        total.setCellValueFactory(new PropertyValueFactory<>("total"));
        encaissement.setCellValueFactory(new PropertyValueFactory<>("encaissement"));
        virement.setCellValueFactory(new PropertyValueFactory<>("virement"));
    }

    public static void displayStockExemplaire(String articleModele_ID) throws JSONException, Exception {

        listExemplaires.clear();

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsArticleModel(articleModele_ID));
        JSONArray element = objectTMP.getJSONArray("data");
        String designationModele = element.getJSONObject(0).get("designation").toString();

        System.out.println("------------------------------------------------------");
        System.out.println(element);
        System.out.println("------------------------------------------------------");

        for (int i = 0; i < element.length(); i++) {
            listExemplaires.add(ExemplaireModel.fromJson(element.getJSONObject(i), null));
        }
        exemplaire = null;
        tabPointage2.setItems(listExemplaires);

        DesigModele2.setText(designationModele);

        drawerPane2.setVisible(true);
        opacityPane2.setOpacity(1);
        opacityPane2.setDisable(true);

        FadeTransition fadeTransition = new FadeTransition(Duration.INDEFINITE, drawerPane2);
        fadeTransition.setFromValue(1);
        fadeTransition.setToValue(0.0);
        fadeTransition.play();

    }

    private Node CreatePage(int pageindex) {
        ExemplaireDepot.clear();
        tabPointage12.getItems().clear();
        System.out.println("pageindex :" + pageindex);
        
        try {
            ExemplaireModel ExemplaireTMP;
            int page = pagination.getCurrentPageIndex() + 1;
            JSONObject objectTMP2 = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDepot(FXMLInitialController.depot.getId()) + "?page=" + page);
            JSONArray element = objectTMP2.getJSONArray("data");
            for (int i = 0; i < element.length(); i++) {
                ExemplaireTMP = ExemplaireModel.fromJson(element.getJSONObject(i), null);
                ExemplaireDepot.add(ExemplaireTMP);
            }
            tabPointage12.setItems(ExemplaireDepot);

        } catch (Exception e) {
        }
      
       
        return tabPointage12;
    }

    public static void ExemplaireParDepot(DepotModel nvdepot) throws JSONException, Exception {
        ExemplaireDepot.clear();
        exemplaire = null;
        depot = nvdepot;
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsDepot(nvdepot.getId()));

        totalDepot = objectTMP.getJSONObject("meta").getInt("total");
        int pagecount =  totalDepot / 14 + 1;
        System.out.println("Pagecount "+pagecount);
        pagination1.setPageCount(pagecount);
        pagination1.setPageFactory(pageIndex -> _lambda$ExemplaireParDepot$2(nvdepot, pageIndex));
        depot_name2.setText(depot.getDesignation());
        tabPointage12.setItems(ExemplaireDepot);

        DetailDepot2.setVisible(true);
        opacityPane2.setOpacity(1);
        opacityPane2.setDisable(true);

        FadeTransition fadeTransition = new FadeTransition(Duration.INDEFINITE, drawerPane2);
        fadeTransition.setFromValue(1);
        fadeTransition.setToValue(0.0);
        fadeTransition.play();

    }

    private static void addButtonToTable() {

        TableColumn<ExemplaireModel, Void> colBtn = new TableColumn("Plus info");

        Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>> cellFactory = new Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>>() {
            @Override
            public TableCell<ExemplaireModel, Void> call(final TableColumn<ExemplaireModel, Void> param) {

                JFXButton Btn_Detail = new JFXButton("");
                JFXButton Btn_Update = new JFXButton("");
                JFXButton Btn_Delete = new JFXButton("");
                HBox ele = new HBox();

                final TableCell<ExemplaireModel, Void> cell = new TableCell<ExemplaireModel, Void>() {

                    {

                        FontAwesomeIconView Detail_icon = new FontAwesomeIconView();
                        Detail_icon.setGlyphName("EYE");
                        Detail_icon.setFill(Color.WHITE);
                        Detail_icon.setSize("15");
                        Btn_Detail.setStyle("-fx-background-color:#129efb;-fx-boder-ridus:12;");
                        Btn_Detail.setGraphic(Detail_icon);

                        FontAwesomeIconView Update_icon = new FontAwesomeIconView();
                        Update_icon.setGlyphName("PENCIL");
                        Update_icon.setFill(Color.WHITE);
                        Update_icon.setSize("15");

                        Btn_Update.setStyle("-fx-background-color:orange;-fx-boder-ridus:12;");
                        Btn_Update.setGraphic(Update_icon);

                        FontAwesomeIconView supp = new FontAwesomeIconView();
                        supp.setGlyphName("TRASH");
                        supp.setFill(Color.WHITE);
                        supp.setSize("15");

                        Btn_Delete.setStyle("-fx-background-color:red;-fx-boder-ridus:12;");
                        Btn_Delete.setGraphic(supp);

                        Btn_Delete.setOnAction((ActionEvent e) -> {
                            (FXMLInitialController.exemplaire) = (ExemplaireModel) getTableView().getItems().get(getIndex());

                            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Suppression :   ");
                            alert.setContentText("Voulez-vous vraiment supprimer cet exemplaire ?");
                            alert.showAndWait();

                            if (((ButtonType) alert.getResult()).getText().equals("OK")) {
                                try {
                                   String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteExemplaire((FXMLInitialController.exemplaire).getId()));
                                    Alert Message = new Alert(Alert.AlertType.INFORMATION);
                                    Message.setTitle("Information");
                                    Message.setHeaderText("Suppression :   ");
                                    Message.setContentText(result);
                                    Message.showAndWait();
                                    FXMLInitialController.ExemplaireParDepot(FXMLInitialController.depot);
                                } catch (Exception ex) {
                                    System.out.println("err supp " + ex);
                                }
                            }
                            FXMLInitialController.tabPointage12.refresh();
                        });

                        Btn_Detail.setOnAction((ActionEvent e) -> {
                            (FXMLInitialController.exemplaire) = (ExemplaireModel) getTableView().getItems().get(getIndex());
                            System.out.println("designation exemplaire " + (FXMLInitialController.exemplaire).getDesignation());
                            
                            try {
                                WindowsComponent windowsTMP = new WindowsComponent();
                                FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/DetailsExemplaire/DetailsExemplaire.fxml"));
                                Parent root = fxmlLoader.load();
                                torlabex.DetailsExemplaire.DetailsExemplaireController controller = fxmlLoader.getController();
                                controller.InitDetailsExemplaire((FXMLInitialController.exemplaire), windowsTMP);
                                windowsTMP.OpenWithParametrs(root, "Details Exemplaire ",true);
                            } catch (Exception ex) {
                                System.out.println("err details exemplaire :" + ex);
                            }                          
                        });

                        Btn_Update.setOnAction((ActionEvent e) -> {
                            (FXMLInitialController.exemplaire) = (ExemplaireModel) getTableView().getItems().get(getIndex());
                            System.out.println("designation exemplaire " + (FXMLInitialController.exemplaire).getDesignation());

                            try {
                                DetailsExemplaireController controller;
                                WindowsComponent windowsTMP = new WindowsComponent();
                                FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/ArticlesExemplaireSimplesPackage/DetailsExemplaire.fxml"));
                                Parent root = fxmlLoader.load();
                                controller = fxmlLoader.getController();

                                controller.initForUpdate((FXMLInitialController.exemplaire), windowsTMP);
                                windowsTMP.OpenWithParametrs(root, "Ajouter article avancée",true).setMaximized(true);
                                FXMLInitialController.ExemplaireParDepot(FXMLInitialController.depot);
                            } catch (Exception ex) {
                                System.out.println("err modf exemplaire " + ex);
                            }

                        });

                        ele.getChildren().addAll(Btn_Detail, Btn_Update, Btn_Delete);
                        ele.setSpacing(10);

                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty) {
                            setGraphic(null);
                        } else {
                            setGraphic(ele);

                        }
                    }
                };
                return cell;
            }
        };

        colBtn.setCellFactory(cellFactory);
        colBtn.setPrefWidth(70);

        tabPointage12.getColumns().add(colBtn);

    }
}
