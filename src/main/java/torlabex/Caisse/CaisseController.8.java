package torlabex.Caisse;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ChargeModel;
import torlabex.Models.ModeleTypeCharge;
import torlabex.Models.VersementModel;
import torlabex.Routage.ExternalRoute;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

public class CaisseController implements Initializable {

    @FXML
    private TableView<VersementModel> table_paiement;

    @FXML
    private TableView<ChargeModel> TableauCharge;

    private static String IdCaisse = "";
    @FXML
    private JFXComboBox<String> employeSelect;
    @FXML
    private JFXDatePicker date_debut5;
    @FXML
    private JFXDatePicker date_fin5;
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;

    @FXML
    private Pagination paginationCharge;

    private Stage save;

    @FXML
    public void ExportDonnee3() throws FileNotFoundException, IOException {
        int index = 0;
        File f = save();

        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Liste Devis");
        XSSFRow headrAbon = sheetAbon.createRow(0);

        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        index = 1;
        for (int j = 0; j < TableauCharge.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(TableauCharge.getColumns().get(j).getText());
        }

        for (int i = 0; i < TableauCharge.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < TableauCharge.getColumns().size() - 1; j++) {
                if (TableauCharge.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(TableauCharge.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dateCourante = new Date();
        String dateString = dateFormat.format(dateCourante);
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_ListeDevis" + dateString + ".xlsx");) {
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            System.err.println(e);
        }

    }
    @FXML
    private Label Monay1;
    @FXML
    private Label Monay2;
    @FXML
    private Label Monay3;

    private void VerfierChampsDate() {

        date_debut.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                if (date_debut.getValue() != null && date_fin.getValue() != null) {
                    try {
                        getChargeParDate();
                    } catch (Exception ex) {
                        System.out.println("err get chage par date " + ex);
                    }
                }
                if (date_debut.getValue() == null && date_fin.getValue() == null) {
                    try {
                        GetDataCharge();
                    } catch (Exception ex) {
                        System.out.println("err get chage par date dates vide" + ex);
                    }
                }
            }
        });
        date_fin.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {

                if (date_debut.getValue() != null && date_fin.getValue() != null) {
                    try {
                        getChargeParDate();
                    } catch (Exception ex) {
                    }
                }
                if (date_debut.getValue() == null && date_fin.getValue() == null) {
                    try {
                        GetDataCharge();
                    } catch (Exception ex) {
                    }
                }
            }
        });
        date_debut2.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {

                if (date_debut2.getValue() != null && date_fin2.getValue() != null) {
                    try {
                        GetDataEncaissementsSpecifique();
                    } catch (Exception ex) {
                        System.out.println("err date " + ex);
                    }
                }
                if (date_debut2.getValue() == null && date_fin2.getValue() == null) {
                    try {
                        GetDataEncaissementsSpecifique();
                    } catch (Exception ex) {
                        System.out.println("err date " + ex);
                    }
                }
            }
        });
        date_fin2.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {

                if (date_debut2.getValue() != null && date_fin2.getValue() != null) {
                    try {
                        GetDataEncaissementsSpecifique();
                    } catch (Exception ex) {
                        System.out.println("err date " + ex);
                    }
                }
                if (date_debut2.getValue() == null && date_fin2.getValue() == null) {
                    try {
                        GetDataEncaissementsSpecifique();
                    } catch (Exception ex) {
                        System.out.println("err date " + ex);
                    }
                }
            }
        });
        date_debut5.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {

                if (date_debut5.getValue() != null && date_fin5.getValue() != null) {
                    try {
                        if (employeSelect.getValue() != null && !employeSelect.getValue().equals("Tous les employes")) {
                            FiltrageParEmploye();
                        } else {
                            GetDataPaiementEmploye();
                        }
                    } catch (Exception ex) {
                        System.out.println("err date paiement employe " + ex);
                    }
                }
                if (date_debut5.getValue() == null && date_fin5.getValue() == null) {
                    try {
                        if (employeSelect.getValue() != null && !employeSelect.getValue().equals("Tous les employes")) {
                            FiltrageParEmploye();
                        } else {
                            GetDataPaiementEmploye();
                        }
                    } catch (Exception ex) {
                        System.out.println("err date paiement employe " + ex);
                    }
                }
            }
        });
        date_fin5.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {

                if (date_debut5.getValue() != null && date_fin5.getValue() != null) {
                    try {
                        if (employeSelect.getValue() != null && !employeSelect.getValue().equals("Tous les employes")) {
                            FiltrageParEmploye();
                        } else {
                            GetDataPaiementEmploye();
                        }
                    } catch (Exception ex) {
                        System.out.println("err date paiement employe " + ex);
                    }
                }
                if (date_debut5.getValue() == null && date_fin5.getValue() == null) {
                    try {
                        if (employeSelect.getValue() != null && !employeSelect.getValue().equals("Tous les employes")) {
                            FiltrageParEmploye();
                        } else {
                            GetDataPaiementEmploye();
                        }
                    } catch (Exception ex) {
                        System.out.println("err date paiement employe " + ex);
                    }
                }
            }
        });

    }
    @FXML
    private JFXDatePicker date_debut;
    @FXML
    private JFXDatePicker date_fin;
    @FXML
    private JFXDatePicker date_debut2;
    @FXML
    private JFXDatePicker date_fin2;

    public void getChargeParDate() throws Exception {

        paginationCharge.setPageFactory(pageIndex -> CreatePageParDate(pageIndex));

    }

    private Node CreatePageParDate(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);

        int pageAPI = pageindex + 1;
        String start = date_debut.getValue() != null ? date_debut.getValue().toString() : "";
        String end = date_fin.getValue() != null ? date_fin.getValue().toString() : "";

        Task<ObservableList<ChargeModel>> task = new Task<ObservableList<ChargeModel>>() {
            @Override
            protected ObservableList<ChargeModel> call() throws Exception {
                ObservableList<ChargeModel> tempList = FXCollections.observableArrayList();
                try {

                    String route = ExternalRoute.getRouteAllCharges(IdCaisse, IdtypeCharge) + "&start_date=" + start + "&end_date=" + end + "&page=" + pageAPI;
                    JSONObject objectTMP = NetworkApi.httpGet(route);

                    // Pagination info
                    if (pageindex > 0 && objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        Platform.runLater(() -> {
                            if (paginationCharge.getPageCount() != totalPages) {
                                paginationCharge.setPageCount(totalPages);
                                paginationCharge.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                            }
                        });
                    }

                    // Parse page data
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(ChargeModel.fromJson(element.getJSONObject(i)));
                    }

                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }

            }
        };

        task.setOnSucceeded(event -> _lambda$CreatePageParDate$23(task, event));

        task.setOnFailed(event -> _lambda$CreatePageParDate$24(task, event));

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return TableauCharge;

    }

    private void Devise() {
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            Monay1.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay2.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
            Monay3.setText(FXMLLoginController.user.getDevise().getDesignation_fr());
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            Monay1.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay2.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
            Monay3.setText(FXMLLoginController.user.getDevise().getDesignation_ar());
        }
    }

    @FXML
    private JFXComboBox<String> types_charges;

    private String IdtypeCharge = "";

    private static ObservableList<ModeleTypeCharge> listeTypeCharge = FXCollections.observableArrayList();
    private static boolean reloadTypeCharge = false;

    private void RemplirTypesCharge() throws Exception {
        
        listeTypeCharge.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCategoireChargeNonPagine());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            listeTypeCharge.add(ModeleTypeCharge.fromJson(element.getJSONObject(i)));
        }
        types_charges.setItems(
            listeTypeCharge
                .stream()
                .map(ModeleTypeCharge::getDesignation)
                .collect(Collectors.toCollection(FXCollections::observableArrayList))
    );
    types_charges.getItems().add("Tous types");

    reloadTypeCharge = true;
        

    }

    private void ChangedTypeCharge() throws Exception {
        types_charges.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                if (newValue.equals("Tous types")) {
                    IdtypeCharge = "";
                    try {
                        GetDataCharge();
                    } catch (Exception ex) {
                        System.out.println("err get charge par id categorie :" + ex);
                    }
                } else {
                    IdtypeCharge = listeTypeCharge.get(types_charges.getSelectionModel().getSelectedIndex()).getId();
                    try {
                        GetDataCharge();
                    } catch (Exception ex) {
                        System.out.println("err get charge par id categorie :" + ex);
                    }
                }

            }
        });
    }

    private void addButtonToTablePaiment() {
        TableColumn<VersementModel, Void> colBtn = null;

        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }

        Callback<TableColumn<VersementModel, Void>, TableCell<VersementModel, Void>> cellFactory = new Callback<TableColumn<VersementModel, Void>, TableCell<VersementModel, Void>>() {
            @Override
            public TableCell<VersementModel, Void> call(final TableColumn<VersementModel, Void> param) {
                final TableCell<VersementModel, Void> cell = new TableCell<VersementModel, Void>() {

                    private final Tooltip label_update = new Tooltip("Modifier");
                    private final Tooltip label_Delete = new Tooltip("Supprimer");
                    private final Tooltip label_impression = new Tooltip("Imprimer le reçu");

                    private final HBox ele = new HBox();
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

                        FontAwesomeIconView File = new FontAwesomeIconView();
                        File.setGlyphName("PRINT");
                        File.setSize("20");
                        File.setFill(Color.valueOf("#155DFC"));
                        File.setCursor(Cursor.HAND);

                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);
                        Tooltip.install(File, label_impression);

                        ele.getChildren().add(File);
                        ele.getChildren().add(update);
                        ele.getChildren().add(delete);
                        ele.setSpacing(10);
                        ele.setAlignment(Pos.CENTER);

                        File.setOnMouseClicked((MouseEvent event) -> {
                            VersementModel element = getTableView().getItems().get(getIndex());
                            try {
                                imprimerRecuPaiment(GetDetailsVersement(element));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        update.setOnMouseClicked((MouseEvent event) -> {
                            VersementModel element = getTableView().getItems().get(getIndex());
                            try {
                                element = GetDetailsVersement(element);

                                // Charge fees and credit sales are not edited from here
                                if (!element.getTypeVersement().equals("frais_charges") && !element.getTypeVersement().equals("vente-facilite-facture") && !element.getTypeVersement().equals("vente-facilite-non-facture")) {
                                    ModifierVersement(element);
                                }
                                if (element.getTypeVersement().equals("frais_charges")) {
                                    Alert alert = new Alert(Alert.AlertType.INFORMATION);
                                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                                        alert.setTitle("Avertissement");
                                        alert.setHeaderText("Alerte :   ");
                                        alert.setContentText("Pour modifier le montant des charges, vous devez vous rendre dans la section charges");
                                    }
                                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                                        alert.setTitle("تحذير");
                                        alert.setHeaderText("تحذير :   ");
                                        alert.setContentText("لتغيير مبلغ النفقات عليك توجه الى جهة النفقات");
                                    }
                                    alert.showAndWait();
                                    return;

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                        delete.setOnMouseClicked((MouseEvent event) -> {
                            VersementModel element = getTableView().getItems().get(getIndex());
                            try {
                                SupprimerVersement(element);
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

        table_paiement.getColumns().add(colBtn);

    }

}
