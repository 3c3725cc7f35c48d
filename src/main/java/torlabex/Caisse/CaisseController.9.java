package torlabex.Caisse;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTabPane;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ChargeModel;
import torlabex.Models.ModelePaiementEmploye;
import torlabex.Models.VenteModel;
import torlabex.PaiementEmploye.PayerEmployeController;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.util.Callback;
import org.json.JSONArray;
import org.json.JSONObject;

public class CaisseController implements Initializable {
    @FXML
    private Label EmployeTotal;
    @FXML
    private TableView<VenteModel> TableCreditsClients;

    @FXML
    private TableView<ChargeModel> TableauCharge;


    @FXML
    private TableView<ModelePaiementEmploye> paiementEmploye;

    @FXML
    private TableColumn<ModelePaiementEmploye, String> col_nom_employe;


    @FXML
    private TableColumn<ModelePaiementEmploye, String> col_date_debut;


    @FXML
    private TableColumn<ModelePaiementEmploye, String> col_date_fin;

    @FXML
    private TableColumn<ModelePaiementEmploye, String> col_date_paiement;


    @FXML
    private TableColumn<ModelePaiementEmploye, String> col_paiement_net;

    @FXML
    private TableColumn<ModelePaiementEmploye, String> col_paiement_net_total;
    @FXML
    private Pagination pagination5;


    @FXML
    private JFXDatePicker date_debut5;

    @FXML
    private JFXDatePicker date_fin5;
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private JFXTabPane TabPane;

    private static boolean relaodEmploye = false;

    private void addButtonToTableCharge() {

        TableColumn<ChargeModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");

        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {

            colBtn = new TableColumn("المزيد");
        }

        Callback<TableColumn<ChargeModel, Void>, TableCell<ChargeModel, Void>> cellFactory = new Callback<TableColumn<ChargeModel, Void>, TableCell<ChargeModel, Void>>() {
            @Override
            public TableCell<ChargeModel, Void> call(final TableColumn<ChargeModel, Void> param) {
                final TableCell<ChargeModel, Void> cell = new TableCell<ChargeModel, Void>() {
                    Tooltip label_update = new Tooltip("Modifier charge");
                    Tooltip label_Delete = new Tooltip("Supprimer charge");
                    HBox ele = new HBox();


                    {
                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setSize("20");
                        update.setFill(Color.valueOf("#148800"));
                        update.setCursor(Cursor.HAND);
                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setSize("20");
                        delete.setFill(Color.valueOf("#C02626"));

                        delete.setCursor(Cursor.HAND);
                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);
                        ele.getChildren().add(update);
                        ele.getChildren().add(delete);
                        ele.setSpacing(10.0);
                        ele.setAlignment(Pos.CENTER);
                        update.setOnMouseClicked((MouseEvent event) -> {
                            ChargeModel element = getTableView().getItems()
                                    .get(getIndex());
                            try {
                                ModifierCharge(element);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            TableCreditsClients.refresh();

                        });
                        delete.setOnMouseClicked((MouseEvent event) -> {
                            ChargeModel element = getTableView().getItems()
                                    .get(getIndex());
                            try {
                                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                                if (FXMLLoginController.user.getLangage().equals("fr")) {

                                    alert.setTitle("Avertissement");
                                    alert.setHeaderText("Alerte :   ");
                                    alert.setContentText("Etes-vous s\u00fbr de vouloir supprimer cet \u00e9l\u00e9ment ?\u00a0?!");

                                }
                                if (FXMLLoginController.user.getLangage().equals("arb")) {

                                    alert.setTitle("تحذير");
                                    alert.setHeaderText("تحذير :   ");
                                    alert.setContentText("هل أنت متأكد أنك تريد حذف هذا العنصر؟");

                                }

                                alert.showAndWait();
                                if (alert.getResult().getText().equals("OK")) {
                                    try {
                                        String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteCharge(element.getId()));

                                        Alert infoAlert = new Alert(Alert.AlertType.INFORMATION);
                                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                                            infoAlert.setTitle("Information");
                                            infoAlert.setHeaderText("Suppression :   ");
                                        }
                                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                                            infoAlert.setTitle("معلومة");
                                            infoAlert.setHeaderText("حذف :   ");

                                        }
                                        infoAlert.setContentText(result);

                                        infoAlert.showAndWait();


                                        GetDataCharge();
                                    } catch (Exception ex) {
                                        System.out.println("err supp "+ex);

                                    }


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        });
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
        TableauCharge.getColumns().add(colBtn);

    }

    private void initTablePaiementEmploye() {

        col_nom_employe.setCellValueFactory(cellData -> {
            if (cellData.getValue().getEmploye() == null) {
                return new SimpleStringProperty("");
            } else {
                return new SimpleStringProperty(cellData.getValue().getEmploye().getNom()+" "+cellData.getValue().getEmploye().getPrenom());
            }
        });
        col_date_debut.setCellValueFactory(new PropertyValueFactory<>("date_debut"));
        col_date_fin.setCellValueFactory(new PropertyValueFactory<>("date_fin"));
        col_date_paiement.setCellValueFactory(new PropertyValueFactory<>("datePaiement"));
        col_paiement_net.setCellValueFactory(new PropertyValueFactory<>("net_a_payer"));
        col_paiement_net_total.setCellValueFactory(new PropertyValueFactory<>("total_gains"));

    }


    @FXML
    public void GetDataPaiementEmploye() throws Exception {

        if (!relaodEmploye) {

            GetListeEmploye();

        }
        if (FXMLLoginController.user.getTypeAbonnement().equals("service")){
            if (TabPane.getTabs().get(3).isSelected()) {

                pagination5
                        .setPageFactory(this::CreatePagePaiementEmploye);
            }
        }
        else {
            if (TabPane.getTabs().get(4).isSelected()) {

                pagination5
                        .setPageFactory(this::CreatePagePaiementEmploye);
            }
        }


    }

    private Node CreatePagePaiementEmploye(int pageindex) {

        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        int pageAPI = pageindex + 1;

        String start = date_debut5.getValue() != null?date_debut5.getValue().toString():null;
        String end = date_fin5.getValue() != null?date_fin5.getValue().toString():null;
        Task<ObservableList<ModelePaiementEmploye>> task = new Task<ObservableList<ModelePaiementEmploye>>() {
            @Override
            protected ObservableList<ModelePaiementEmploye> call() throws Exception {


                ObservableList<ModelePaiementEmploye> tempList = FXCollections.observableArrayList();

                try {
                    String route = ExternalRoute.getRouteAllPaiementEmploye() + "?page=" + pageAPI;
                    if (start != null && end != null) {
                        route = ExternalRoute.getRouteAllPaiementEmploye() + "?start_date=" + start + "&end_date=" + end + "&page=" + pageAPI;
                    }
                    JSONObject objectTMP = NetworkApi.httpGet(route);
                    if (pageindex == 0 && objectTMP.has("meta") && objectTMP.getJSONObject("meta").has("total_net_a_payer")) {
                        String totalNet = objectTMP.getJSONObject("meta").get("total_net_a_payer").toString();
                        Platform.runLater(() -> {
                            EmployeTotal.setText(totalNet);
                        });
                    }
                    if (pageindex > 0 && objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");

                        Platform.runLater(() -> {
                            if (pagination5.getPageCount() != totalPages) {
                                pagination5.setPageCount(totalPages);
                                pagination5.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                            }
                        });
                    }
                    JSONArray elements = objectTMP.getJSONArray("data");

                    for (int i = 0; i < elements.length(); i++) {


                        tempList.add(ModelePaiementEmploye.fromJson(elements.getJSONObject(i)));
                    }
                    return tempList;
                } catch (Exception ex) {


                    throw ex;
                }
            }
        };
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            paiementEmploye.setItems(task.getValue());
        });

        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            Throwable error = task.getException();
            System.out.println("Error " + error.getMessage());
            Alert alert = new Alert(Alert.AlertType.WARNING);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Information");
                alert.setHeaderText("Alert:  ");
                alert.setContentText("Les informations ne se chargent pas correctement.");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("معلومة");
                alert.setHeaderText("تنبيه :  ");
                alert.setContentText("المعلومات لا تحمل بشكل صحيح.");
            }
            alert.showAndWait();
        });
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();


        return paiementEmploye;
    }

    @FXML
    private void PayerEmploye() throws Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/PaiementEmploye/PayerEmploye.fxml"));
        Parent root = fxmlLoader.load();

        PayerEmployeController controller = fxmlLoader.getController();

        controller.initWindow(windowsTMP);

        windowsTMP.OpenWithParametrs(root, "Details paiement employe", true);
        GetDataPaiementEmploye();
    }

    @FXML
    private void ModifierPaiementEmploye(ModelePaiementEmploye paiement) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/PaiementEmploye/PayerEmploye.fxml"));
        Parent root = fxmlLoader.load();

        PayerEmployeController controller = fxmlLoader.getController();
        controller.initForUpdate(windowsTMP,paiement);

        windowsTMP.OpenWithParametrs(root, "Details paiement employe", true);
        GetDataPaiementEmploye();
    }

    private void addButtonToTablePaiement() {

        TableColumn<ModelePaiementEmploye, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");

        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {

            colBtn = new TableColumn("المزيد");
        }

        Callback<TableColumn<ModelePaiementEmploye, Void>, TableCell<ModelePaiementEmploye, Void>> cellFactory = new Callback<TableColumn<ModelePaiementEmploye, Void>, TableCell<ModelePaiementEmploye, Void>>() {
            @Override
            public TableCell<ModelePaiementEmploye, Void> call(final TableColumn<ModelePaiementEmploye, Void> param) {
                final TableCell<ModelePaiementEmploye, Void> cell = new TableCell<ModelePaiementEmploye, Void>() {
                    Tooltip label_update = new Tooltip("Modifier salaire");
                    Tooltip label_Delete = new Tooltip("Supprimer salaire");
                    Tooltip label_impression = new Tooltip("Imprimer fiche de paie");
                    HBox ele = new HBox();


                    {
                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setSize("20");
                        update.setFill(Color.valueOf("#148800"));
                        update.setCursor(Cursor.HAND);
                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setSize("20");
                        delete.setFill(Color.valueOf("#C02626"));

                        delete.setCursor(Cursor.HAND);
                        FontAwesomeIconView print = new FontAwesomeIconView();
                        print.setGlyphName("PRINT");
                        print.setSize("20");
                        print.setFill(Color.valueOf("#155DFC"));

                        print.setCursor(Cursor.HAND);
                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);
                        Tooltip.install(print, label_impression);
                        ele.getChildren().add(print);
                        ele.getChildren().add(update);
                        ele.getChildren().add(delete);
                        ele.setSpacing(10.0);
                        ele.setAlignment(Pos.CENTER);
                        update.setOnMouseClicked((MouseEvent event) -> {
                            ModelePaiementEmploye element = getTableView().getItems()
                                    .get(getIndex());
                            try {
                                ModifierPaiementEmploye(element);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                        print.setOnMouseClicked((MouseEvent event) -> {
                            ModelePaiementEmploye element = getTableView().getItems()
                                    .get(getIndex());

                            try {
                                imprimerFicheDePaie(element);

                            } catch (Exception e) {
                                System.out.println("Exception :" + e);
                            }

                        });
                        delete.setOnMouseClicked((MouseEvent event) -> {
                            ModelePaiementEmploye element = getTableView().getItems()
                                    .get(getIndex());
                            try {
                                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                                if (FXMLLoginController.user.getLangage().equals("fr")) {

                                    alert.setTitle("Avertissement");
                                    alert.setHeaderText("Alerte :   ");
                                    alert.setContentText("Etes-vous s\u00fbr de vouloir supprimer cet \u00e9l\u00e9ment ?\u00a0?!");

                                }
                                if (FXMLLoginController.user.getLangage().equals("arb")) {

                                    alert.setTitle("تحذير");
                                    alert.setHeaderText("تحذير :   ");
                                    alert.setContentText("هل أنت متأكد أنك تريد حذف هذا العنصر؟");

                                }

                                alert.showAndWait();
                                if (alert.getResult().getText().equals("OK")) {
                                    try {
                                        String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeletePaiementEmploye(element.getId()));

                                        Alert infoAlert = new Alert(Alert.AlertType.INFORMATION);
                                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                                            infoAlert.setTitle("Information");
                                            infoAlert.setHeaderText("Suppression :   ");
                                        }
                                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                                            infoAlert.setTitle("معلومة");
                                            infoAlert.setHeaderText("حذف :   ");

                                        }
                                        infoAlert.setContentText(result);

                                        infoAlert.showAndWait();


                                        GetDataPaiementEmploye();
                                    } catch (Exception ex) {
                                        System.out.println("err supp "+ex);

                                    }


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        });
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
        paiementEmploye.getColumns().add(colBtn);

    }

}
