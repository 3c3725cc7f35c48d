package torlabex;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.ArticlesExemplaireAvancerPackage.DetailArticleAvanceeController;
import torlabex.ArticlesExemplaireSimplesPackage.DetailsExemplaireController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ExemplaireModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;
import java.util.ArrayList;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Accordion;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Callback;

public class FXMLInitialController implements Initializable {

    public static TableView<ExemplaireModel> tabPointage2;

    private static ExemplaireModel exemplaire =null;
    @FXML
    ToggleButton fx_btn_Accueil;
    @FXML
    ToggleButton fx_Button_Configuration;
    @FXML
    ToggleButton fx_Button_Webhook;
    @FXML
    ToggleButton fx_Button_FacebookWebhook;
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
    ToggleButton fx_Button_Reclamations;
    @FXML
    private VBox vBoxMenu;
    @FXML
    private ToggleButton fx_Button_Planning;
    @FXML
    private Accordion ListeTitledPane;
    @FXML
    private Label fx_version;
    @FXML
    private ToggleButton btn_revenus;
    @FXML
    private ToggleButton btn_comptabilite;
    @FXML
    private ToggleButton btn_statistique;
    @FXML
    private ToggleButton assistante;
    @FXML
    private TitledPane fx_btn_GestionDocs;
    @FXML
    private ToggleButton fx_Button_Prospection;
    @FXML
    private ToggleButton fx_Button_WhatsappInbox;
    @FXML
    private ToggleButton fx_Button_ClientsUrgents;
    @FXML
    private TitledPane fx_btn_RendezVous;
    @FXML
    private TitledPane fx_btn_GestionEmploye;
    @FXML
    private ToggleButton fx_Button_Pointage;
    @FXML
    private TitledPane fx_btn_GestionTaches;
    @FXML
    private ToggleButton avis_clients;
    @FXML
    private Accordion AccordionOrganisation;
    @FXML
    private TitledPane fx_btn_Reservation;
    @FXML
    private TitledPane fx_btn_Abonnement;
    
    
    private static void addButtonToTable2() {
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
                        
                        Btn_Delete.setOnAction((ActionEvent event) -> {
                            exemplaire = getTableView().getItems().get(getIndex());
                                
                               Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer cet exemplaire ?");
                                alert.showAndWait();
                              
                                if (alert.getResult().getText().equals("OK")) {
                                    try{ 
                                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteExemplaire(exemplaire.getId()));
                                    
                                    Alert Message= new Alert(Alert.AlertType.INFORMATION);
                                            Message.setTitle("Information");
                                            Message.setHeaderText("Suppression :   ");
                                            Message.setContentText(result);
                                            Message.showAndWait();
                                    }catch(Exception ex){
                                        System.out.println("err supp "+ex);
                                    }
                                }
                                tabPointage2.refresh();
                        });
                        
                        Btn_Detail.setOnAction((ActionEvent event) -> {
                            exemplaire = getTableView().getItems().get(getIndex());
                            System.out.println("designation exemplaire " + exemplaire.getDesignation());
                            
                            try {
                                WindowsComponent windowsTMP = new WindowsComponent();
                                FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/DetailsExemplaire/DetailsExemplaire.fxml"));
                                Parent root = fxmlLoader.load();
                                torlabex.DetailsExemplaire.DetailsExemplaireController controller = fxmlLoader.getController();
                                controller.InitDetailsExemplaire(FXMLInitialController.exemplaire, windowsTMP);
                                windowsTMP.OpenWithParametrs(root, "Details Exemplaire ",true);
                            } catch (Exception e) {
                            } 

                        });
                        
                        Btn_Update.setOnAction((ActionEvent event) -> {
                            exemplaire = getTableView().getItems().get(getIndex());
                            System.out.println("designation exemplaire " + exemplaire.getDesignation());

                            try {
                            WindowsComponent windowsTMP = new WindowsComponent();
                            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/ArticlesExemplaireAvancerPackage/DetailArticleAvancee.fxml"));
                            Parent root = (Parent) fxmlLoader.load();
                            DetailArticleAvanceeController controller = (DetailArticleAvanceeController) fxmlLoader.getController();
                           
                            controller.initForUpdate(exemplaire, windowsTMP);

                            windowsTMP.OpenWithParametrs(root, "Ajouter article avancée",true).setMaximized(true);

                        } catch (Exception ex) {
                            System.out.println("err modf exemplaire "+ex);
                        }

                        });

                        ele.getChildren().addAll(Btn_Detail, Btn_Update,Btn_Delete);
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

        tabPointage2.getColumns().add(colBtn);

    }
    
    private void AccesMenu() {
        fx_btn_Accueil.setVisible(true);

        if (!FXMLLoginController.user.getComptabilite()) {
            vBoxMenu.getChildren().remove(btn_comptabilite);
        }
        if (!FXMLLoginController.user.getRevenus()) {
            vBoxMenu.getChildren().remove(btn_revenus);
        }
        if (!FXMLLoginController.user.getStatistique()) {
            vBoxMenu.getChildren().remove(btn_statistique);
        }

        if (FXMLLoginController.user.getConfiguration()) {
            fx_Button_Configuration.setVisible(true);
        } else {
            fx_Button_Configuration.setVisible(false);
            vBoxMenu.getChildren().remove(fx_Button_Configuration); 
        }
        
        if (FXMLLoginController.user.getAchat()) {
            fx_btn_Achat.setVisible(true);
        } else {
            fx_btn_Achat.setVisible(false);
            vBoxMenu.getChildren().remove(fx_btn_Achat);
        }

        if (FXMLLoginController.user.getDepot()) {
            fx_btn_depot.setVisible(true);
        } else {
            vBoxMenu.getChildren().remove(fx_btn_depot);
        }

        if (FXMLLoginController.user.getOrganisation()) {
            fx_btn_organisation.setVisible(true);
        } else {
            removeMenuNode(fx_btn_organisation);
        }

        if (FXMLLoginController.user.getStock()) {
            fx_btn_stock.setVisible(true);
        } else {
            removeMenuNode(fx_btn_stock);
        }

        if (FXMLLoginController.user.isClientAcces()) {
            fx_btn_client.setVisible(true);
        } else {
            fx_btn_client.setVisible(false);
            vBoxMenu.getChildren().remove(fx_btn_client);
        }

        if (FXMLLoginController.user.isFournisseurAcces()) {
            fx_btn_fournisseur.setVisible(true);
        } else {
            fx_btn_fournisseur.setVisible(false);
            vBoxMenu.getChildren().remove(fx_btn_fournisseur);
        }

        if (FXMLLoginController.user.getCommandes()) {
            fx_btn_commandes.setVisible(true);
        } else {
            removeMenuNode(fx_btn_commandes);
        }

        if (FXMLLoginController.user.getVente()) {
            fx_btn_vente.setVisible(true);
        } else {
            removeMenuNode(fx_btn_vente);
        }

        if (FXMLLoginController.user.getLivraisons()) {
            livraisons.setVisible(true);
        } else {
            livraisons.setVisible(false);
            vBoxMenu.getChildren().remove(livraisons);
        }

        if (FXMLLoginController.user.getPaiment()) {
            paiment.setVisible(true);
        } else {
            paiment.setVisible(false);
            vBoxMenu.getChildren().remove(paiment);
        }

        if (FXMLLoginController.user.getInventaire()) {
            inventaire.setVisible(true);
        } else {
            inventaire.setVisible(false);
            vBoxMenu.getChildren().remove(inventaire);
        }

        if (FXMLLoginController.user.getHistoriueqEvenment()) {
            fx_Button_Historique.setVisible(true);
        } else {
            fx_Button_Historique.setVisible(false);
            vBoxMenu.getChildren().remove(fx_Button_Historique);
        }

        if (FXMLLoginController.user.isMarketplace()) {
            Marquetplace.setVisible(true);
        } else {
            Marquetplace.setVisible(false);
            vBoxMenu.getChildren().remove(Marquetplace);
        }
    }

    private void organizeLeftMenuSections() {
        detachMenuPane(fx_btn_organisation);
        detachMenuPane(fx_btn_vente);
        detachMenuPane(fx_btn_commandes);
        detachMenuPane(fx_btn_stock);

        detachMenuPane(fx_btn_services);
        detachMenuPane(fx_btn_Reservation);
        detachMenuPane(fx_btn_Abonnement);

        detachMenuPane(fx_btn_RendezVous);
        detachMenuPane(fx_btn_GestionDocs);

        detachMenuPane(fx_btn_GestionEmploye);
        detachMenuPane(fx_btn_GestionTaches);

        ArrayList<Node> ordered = new ArrayList<>();
        vBoxMenu.setAlignment(Pos.TOP_LEFT); 

        appendMenuNodes(ordered, fx_btn_Accueil);

        appendMenuSection(ordered, "STOCK", "المخزون", 
                fx_btn_stock, fx_btn_depot, inventaire);

        appendMenuSection(ordered, "GESTION COMMERCIAL", "الإدارة التجارية",
                fx_btn_Achat, fx_btn_vente, fx_btn_client, fx_btn_fournisseur,
                fx_btn_commandes, livraisons, fx_Button_Prospection,
                fx_Button_WhatsappInbox, fx_Button_ClientsUrgents, Marquetplace,
                avis_clients, fx_Button_Reclamations);

        appendMenuSection(ordered, "GESTION FINANCE", "إدارة المالية",
                paiment, btn_comptabilite, btn_revenus, btn_statistique);

        appendMenuSection(ordered, "SERVICE", "الخدمات",
                fx_btn_services, fx_btn_Reservation, fx_btn_Abonnement);

        appendMenuSection(ordered, "GESTION RESSOURCES HUMAINS", "إدارة الموارد البشرية",
                fx_btn_GestionEmploye, fx_Button_Pointage, fx_Button_Planning,
                fx_btn_GestionTaches);

        appendMenuSection(ordered, "GESTION INTERNE", "الإدارة الداخلية",
                fx_btn_GestionDocs, fx_btn_RendezVous);

        appendMenuSection(ordered, "PARAMETRES", "الإعدادات", 
                fx_Button_Configuration, fx_Button_Webhook, fx_Button_FacebookWebhook,
                fx_btn_organisation, fx_Button_Historique);

        appendMenuNodes(ordered, fx_version, assistante);

        vBoxMenu.getChildren().setAll(ordered);
    }

    private void detachMenuPane(TitledPane pane) {
        if (pane == null) {
            return;
        } 
        if (ListeTitledPane != null) {
            ListeTitledPane.getPanes().remove(pane);
        } 
        if (AccordionOrganisation != null) {
            AccordionOrganisation.getPanes().remove(pane);
        }
    }

    private void appendMenuSection(ArrayList<Node> target, String frTitle, String arTitle, Node... nodes) {
        target.add(createMenuSectionLabel(isArabicMenu() ? arTitle : frTitle));
        for (Node node : nodes) {
            if (node != null) {
                VBox.setMargin(node, new Insets(0, 0, 0, 16));
            }
        }
        appendMenuNodes(target, nodes);
    }

    private void appendMenuNodes(ArrayList<Node> target, Node... nodes) {
        for (Node node : nodes) {
            if (node != null && !target.contains(node)) {
                target.add(node);
            }
        }
    }

    private Label createMenuSectionLabel(String text) {
        Label label = new Label(text);
        label.getProperties().put("menu-section-marker", Boolean.TRUE);
        label.getStyleClass().add("left-menu-section");
        label.setMaxWidth(Double.MAX_VALUE);
        label.setTextFill(Color.web("#cdcdcd"));
        label.setStyle("-fx-font-size: 12px; -fx-font-weight: bold; -fx-padding: 10 0 3 4;");
        VBox.setMargin(label, new Insets(4, 0, 0, 0));
        return label;
    }

    private boolean isArabicMenu() {
        return FXMLLoginController.user != null && FXMLLoginController.user.getLangage() != null
                && FXMLLoginController.user.getLangage().equals("arb");
    }

    private void removeMenuNode(Node node) {
        if (node == null) {
            return;
        }
        if (node == AccordionOrganisation) {
            removeMenuNode(fx_btn_organisation);
            return;
        }
        if (node instanceof TitledPane) {
            if (ListeTitledPane != null) {
                ListeTitledPane.getPanes().remove((TitledPane) node);
            }
            if (AccordionOrganisation != null) {
                AccordionOrganisation.getPanes().remove((TitledPane) node);
            }
        }
        
        Parent parent = node.getParent();
        if (parent instanceof VBox) {
            ((VBox) parent).getChildren().remove(node);
        } else if (parent instanceof HBox) {
            ((HBox) parent).getChildren().remove(node);
        } else if (parent instanceof AnchorPane) {
            ((AnchorPane) parent).getChildren().remove(node);
        } else if (vBoxMenu != null) {
            vBoxMenu.getChildren().remove(node);
        }
        node.setVisible(false);
        node.setManaged(false);
    }
    
    // Removes section labels that have no visible item before the next section label.
    private void cleanEmptyMenuSections() {
        if (vBoxMenu == null) {
            return;
        }
        ObservableList<Node> children = vBoxMenu.getChildren();
        for (int i = children.size() - 1; i >= 0; i--) {
            Node node = children.get(i);
            if (!isMenuSectionLabel(node)) {
                continue;
            }
            boolean hasVisibleItem = false;
            for (int j = i + 1; j < children.size(); j++) {
                Node next = children.get(j);
                if (isMenuSectionLabel(next)) {
                    break;
                }
                if (isVisibleMenuItem(next)) {
                    hasVisibleItem = true;
                    break;
                }
            }
            if (!hasVisibleItem) {
                children.remove(i);
            }
        }
    }

    private boolean isMenuSectionLabel(Node node) {
        return node != null && Boolean.TRUE.equals(node.getProperties().get("menu-section-marker"));
    }

    private boolean isVisibleMenuItem(Node node) {
        return node != null
                && node.isManaged()
                && node.isVisible()
                && node != fx_version
                && node != assistante;
    }
    
}
