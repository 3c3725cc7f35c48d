/*
 * Lists, in a paged table, the prestations recorded for one service type, with an extra button
 * column that opens each prestation's details. initialize sets Arabic labels when needed and
 * builds the columns. The data load waits for initWindow, because the request URL needs the type's
 * id. GetData reads the meta totals to set the page count and installs CreatePage, which fetches
 * the page Pagination asks for. Each row's button loads PrestationService.fxml in a new window and
 * passes it that row's ServiceModele.
 */
package torlabex.Service;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleClient;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Models.ServiceModele;
import torlabex.Models.SimpleModel;
import torlabex.Models.TypeServiceModele;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrestationsParTypeServiceController implements Initializable {

    /**
     * Both fields are set only by initWindow; GetData and CreatePage read type.getId(), so they
     * need it first.
     */
    private WindowsComponent currentWindow;
    private TypeServiceModele type;
    @FXML
    private Label fx_titre;

    @FXML
    private TableView<ServiceModele> tabCommandesClient1;
    @FXML
    private TableColumn<ServiceModele, String> col_num1;
    @FXML
    private TableColumn<ServiceModele, String> col_client1;
    @FXML
    private TableColumn<ServiceModele, String> col_numclient1;
    @FXML
    private TableColumn<ServiceModele, String> col_date1;
    @FXML
    private TableColumn<ServiceModele, String> col_details1;
    @FXML
    private TableColumn<ServiceModele, String> col_reference1;
    @FXML
    private TableColumn<ServiceModele, String> col_ttc1;
    @FXML
    private TableColumn<ServiceModele, String> col_ht;
    @FXML
    private TableColumn<ServiceModele, String> col_user1;
    @FXML
    private TableColumn<ServiceModele, String> col_NbrCommentaire1;

    @FXML
    private Pagination pagination;
    /**
     * Unlike in the service type list, these counters belong to each instance.
     */
    private int total = 0;
    private int per_page = 0;

    private ObservableList<ServiceModele> liste = FXCollections.observableArrayList();

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // French labels come from the FXML, so only the Arabic texts are set in code.
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }

        initTableService();
        addButtonToTable();

    }

    private void initTableService() {
        col_num1.setCellValueFactory(new PropertyValueFactory<>("num"));
        col_reference1.setCellValueFactory(new PropertyValueFactory<>("reference"));
        // Derived columns read nested objects: a missing client or state shows "/", while a
        // missing creator shows an empty string.
        col_client1.setCellValueFactory(cellData -> {
            ModeleClient clientTMP = cellData.getValue().getClient();
            String nom = clientTMP != null ? clientTMP.getNom() : "/";
            return new SimpleStringProperty(nom);
        });
        col_numclient1.setCellValueFactory(cellData -> {
            ModeleClient client = cellData.getValue().getClient();
            String num = client != null ? client.getPhone() : "/";
            return new SimpleStringProperty(num);
        });
        col_date1.setCellValueFactory(new PropertyValueFactory<>("createdAt"));
        col_details1.setCellValueFactory(cellData -> {
            SimpleModel etat = cellData.getValue().getEtat();
            String nom = etat != null ? etat.getDesignation() : "/";
            return new SimpleStringProperty(nom);
        });
        col_ttc1.setCellValueFactory(new PropertyValueFactory<>("totalTTC"));
        col_ht.setCellValueFactory(new PropertyValueFactory<>("totalHT"));

        col_user1.setCellValueFactory(cellData -> {
            ModeleUserAdmin createur = cellData.getValue().getCreateur();
            String nom = createur != null ? createur.getName() : "";
            return new SimpleStringProperty(nom);
        });
        // The name is resolved reflectively against ServiceModele, so it must match one of its
        // properties or getters.
        col_NbrCommentaire1.setCellValueFactory(new PropertyValueFactory<>("NbrCommentaire"));

    }

    @FXML
    public void VersionArb() {
        fx_titre.setText("قائمة الخدمات الخاصة بنوع الخدمة");
        col_reference1.setText("المرجع");
        col_numclient1.setText("رقم الزبون");
        col_NbrCommentaire1.setText("عدد التعليقات");
        col_num1.setText("رقم");
        col_client1.setText("الزبون");
        col_date1.setText("التاريخ");
        col_details1.setText("الحالة");
        col_ttc1.setText("المجموع باضافة الضريبة");
        col_ht.setText("المجموع بدون الضريبة");
        col_user1.setText("إسم المستخدم");
    }

    /**
     * Call this right after loading the FXML: it stores the window and type, then triggers the
     * first request.
     */
    public void initWindow(WindowsComponent currentWindow, TypeServiceModele type) throws Exception {
        this.currentWindow = currentWindow;
        this.type = type;
        GetData();
    }

    @FXML
    private void GetData() throws Exception {

        liste.clear();
        // Once CreatePage has run, the table's items are liste itself, so this clears the same
        // list a second time.
        tabCommandesClient1.getItems().clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllPrestationParType(type.getId()));
        total = objectTMP.getJSONObject("meta").getInt("total");
        per_page = objectTMP.getJSONObject("meta").getInt("per_page");

        // Page count rounds up: total 7 and per_page 5 give 7/5 + 1 = 2 pages; total 10 gives
        // exactly 2.
        int Pagecount = 1;
        if (total % per_page == 0) {
            Pagecount = total / per_page;
        } else {
            Pagecount = total / per_page + 1;
        }
        System.out.println("Pagecount " + Pagecount);
        // Installing the factory makes Pagination call CreatePage at once for the displayed page.
        pagination.setPageFactory((Integer pageIndex) -> CreatePage(pageIndex));
        pagination.setPageCount(Pagecount);

    }

    private Node CreatePage(int pageindex) {
        liste.clear();
        tabCommandesClient1.getItems().clear();
        try {
            // Pagination indices start at 0, so index 0 is sent as page=1.
            int page = pageindex + 1;
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllPrestationParType(type.getId()) + "?page=" + page);
            JSONArray element = objectTMP.getJSONArray("data");
            for (int i = 0; i < element.length(); i++) {
                liste.add(ServiceModele.fromJson(element.getJSONObject(i)));
            }
            // The same table node is returned for each page and becomes that page's content.
            tabCommandesClient1.setItems(liste);
        } catch (Exception ex) {
            System.out.println("err =========> " + ex);
        }
        return tabCommandesClient1;
    }

    private void addButtonToTable() {
        TableColumn<ServiceModele, Void> colBtn = null;
        // The header text depends on the language; the column is kept narrow at 40 pixels because
        // it only holds an icon.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");

        }

        colBtn.setMinWidth(40.0);
        colBtn.setPrefWidth(40.0);

        Callback<TableColumn<ServiceModele, Void>, TableCell<ServiceModele, Void>> cellFactory = new Callback<TableColumn<ServiceModele, Void>, TableCell<ServiceModele, Void>>() {
            @Override
            public TableCell<ServiceModele, Void> call(final TableColumn<ServiceModele, Void> param) {
                // Each cell creates its own button, container and tooltip once in the instance
                // initializer and keeps them as the cell is reused for other rows.
                final TableCell<ServiceModele, Void> cell = new TableCell<ServiceModele, Void>() {

                    JFXButton Btn_Historique = new JFXButton("");
                    HBox ele = new HBox();
                    Tooltip label_historique = new Tooltip("Détails préstation");

                    {
                        ele.setAlignment(Pos.CENTER);
                        Tooltip.install(Btn_Historique, label_historique);
                        Btn_Historique.setStyle("-fx-background-color:blue;-fx-boder-ridus:12;");

                        FontAwesomeIconView eye = new FontAwesomeIconView();
                        eye.setGlyphName("EYE");
                        eye.setFill(Color.WHITE);
                        eye.setSize("12");

                        Btn_Historique.setGraphic(eye);

                        ele.getChildren().add(Btn_Historique);

                        Btn_Historique.setOnAction((ActionEvent event) -> {
                            // The row is looked up at click time through getIndex, so a cell that
                            // has been reused for another row opens the item it is showing now.
                            ServiceModele element = getTableView().getItems().get(getIndex());

                            try {
                                Details(element);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty filler rows below the data get no button, so only real rows can be
                        // clicked.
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
        // Added after the columns defined in the FXML, so it appears as the last column.
        tabCommandesClient1.getColumns().add(colBtn);
    }

    @FXML
    private void Details(ServiceModele service) throws IOException, Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/PrestationService.fxml"));
        Parent root = fxmlLoader.load();
        torlabex.Service.PrestationServiceController controller = fxmlLoader.getController();
        // The details controller gets the prestation and its window before the window is opened,
        // so the view is filled when it first appears.
        controller.initDetails(service, windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Détails service", true);

    }

}
