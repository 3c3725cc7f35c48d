/*
 * Lists sales placed by order in two tabbed tables, one for sales with delivery and one without,
 * each paged by a Pagination. Every load, search and date filter works by installing a page
 * factory; the factory returns the table at once and fills it from a background Task that calls
 * the API and copies the rows into that tab's shared list. Each row gets an action column whose
 * icons open the detail, payment, return and print windows, or delete the sale through the API and
 * reinstall the tab's factory. The print methods load the sale's lines into the static basket
 * list, build a JasperReports parameter map from the sale, the store and the logged-in user, then
 * compile and show a template. The export methods write the displayed rows to an .xlsx file, and
 * all labels follow FXMLLoginController.user's language, which must be "fr" or "arb" for the
 * action columns to be built.
 */
package torlabex.Ventes.VenteParCommande;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTabPane;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Caisse.DetailsVersementController;
import torlabex.TorlaBex;
import torlabex.FXMLInitialController;
import torlabex.Filtrage.FiltrageGeneraleController;
import torlabex.Helpers.NetworkApi;
import torlabex.Impression.TypeImpressionController;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.Magasin;
import torlabex.Models.ModeleClient;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Models.VenteModel;
import torlabex.Routage.ExternalRoute;
import torlabex.VenteRetourne.DetailVenteRetourController;
import torlabex.components.WindowsComponent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.view.JasperViewer;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListVenteController implements Initializable {

    /**
     * Stage opened by Supprimer. Being static, it is one value shared by every instance of this
     * controller and is replaced on each call.
     */
    protected static Stage AjouterStage;
    @FXML
    private TextField Text_Recherche;
    @FXML
    private TableView<VenteModel> tabCommandesClient;
    @FXML
    private TableColumn<VenteModel, String> col_num;
    @FXML
    private TableColumn<VenteModel, String> col_client;
    @FXML
    private TableColumn<VenteModel, String> col_numclient;
    @FXML
    private TableColumn<VenteModel, String> col_date;
    @FXML
    private TableColumn<VenteModel, String> col_ttc;
    @FXML
    private TableColumn<VenteModel, String> col_user;
    /**
     * Rows of the with-delivery table. Page, search and filter loads all write into this one list
     * and then set it as the table's items, so whichever load finishes last decides what the first
     * tab shows.
     */
    public ObservableList<VenteModel> RecevedDataHttp = FXCollections.observableArrayList();
    /**
     * Static line-item buffer used by RetourVent and every print method. Each clears it first so
     * lines from an earlier sale do not carry over, refills it from the sale's detail response and
     * then hands it to the sale through setListProduits.
     */
    static ObservableList<ExemplaireModel> ObservableListExemplairesPannier = FXCollections.observableArrayList();
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private VBox vBoxAttendre;
    @FXML
    private Pagination pagination;
    /**
     * Record count set by the Text_Recherche listener; with per_page at 1 the page count it leads
     * to is total + 1.
     */
    protected int total = 0;
    protected int per_page = 1;
    @FXML
    private TextField Text_Recherche1;
    @FXML
    private TableView<VenteModel> tabCommandesClient1;
    @FXML
    private TableColumn<VenteModel, String> col_num1;
    @FXML
    private TableColumn<VenteModel, String> col_client1;
    @FXML
    private TableColumn<VenteModel, String> col_date1;
    @FXML
    private TableColumn<VenteModel, String> col_ttc1;
    @FXML
    private TableColumn<VenteModel, String> col_user1;
    @FXML
    private Pagination pagination1;
    /**
     * Record count for the without-delivery tab, set only by the Text_Recherche1 listener.
     */
    protected int total1 = 0;
    protected int per_page1 = 1;
    /**
     * Rows of the without-delivery table, filled by CreatePage1, CreatePage1Search and
     * CreatePageFiltrageansLivraison in the same way RecevedDataHttp is for the first tab.
     */
    public ObservableList<VenteModel> RecevedDataHttp1 = FXCollections.observableArrayList();
    @FXML
    private JFXTabPane JFXTabPaneCmdClient;
    @FXML
    private JFXButton btn_add;
    @FXML
    private JFXButton btn_add1;
    private Stage save;
    @FXML
    private JFXButton exporter;
    @FXML
    private JFXButton exporter1;
    /**
     * Date range and user id from the last filter request. The filter page factories read these
     * fields each time they build a page, so a filter stays in force across page changes until
     * another factory is installed.
     */
    private String datedebut = "";
    private String datefin = "";
    private String IdUser = "";
    @FXML
    private Button filtrer;
    @FXML
    private Button filtrer1;
    @FXML
    private Label label_filtrer1;
    @FXML
    private Label label_filtrer;

    /**
     * Runs once after FXML injection. Language texts are applied first so column titles are in
     * place before any data arrives. If initTableStock, GetData or either addButtonToTable call
     * throws, the error is printed and the remaining steps in that block are skipped, but
     * SearchMethode still wires the search fields afterwards.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        FiltrageGeneraleController.reload = true;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        try {
            initTableStock();

            GetData();
            addButtonToTable();
            addButtonToTable1();

        } catch (Exception e) {
            e.printStackTrace();
        }
        SearchMethode();

    }

    /**
     * Client, phone and creator columns use lambdas because they read nested objects; a sale
     * without a client or creator shows an empty string instead of failing. The other columns use
     * PropertyValueFactory, which finds getNumeroOrder, getCreatedAt and getTotalTTC on VenteModel
     * by name at runtime, so renaming those getters blanks the columns without a compile error.
     */
    private void initTableStock() {

        col_client.setCellValueFactory(cellData -> {
            ModeleClient clientTMP = cellData.getValue().getClient();
            String nom = (clientTMP != null) ? clientTMP.getNom() : "";
            return new SimpleStringProperty(nom);
        });

        col_numclient.setCellValueFactory(cellData -> {
            ModeleClient client = cellData.getValue().getClient();
            String num = (client != null) ? client.getPhone() : "";
            return new SimpleStringProperty(num);
        });

        col_num.setCellValueFactory(new PropertyValueFactory<>("numeroOrder"));
        col_date.setCellValueFactory(new PropertyValueFactory<>("createdAt"));
        col_ttc.setCellValueFactory(new PropertyValueFactory<>("totalTTC"));

        col_user.setCellValueFactory(cellData -> {
            ModeleUserAdmin createur = cellData.getValue().getCreateur();
            String nom = (createur != null) ? createur.getName() : "";
            return new SimpleStringProperty(nom);
        });

        // The without-delivery table has no client phone column, so only client, number, date,
        // total and creator are wired for it.
        col_client1.setCellValueFactory(cellData -> {
            ModeleClient clientTMP = cellData.getValue().getClient();
            String nom = (clientTMP != null) ? clientTMP.getNom() : "";
            return new SimpleStringProperty(nom);
        });
        col_num1.setCellValueFactory(new PropertyValueFactory<>("numeroOrder"));
        col_date1.setCellValueFactory(new PropertyValueFactory<>("createdAt"));
        col_ttc1.setCellValueFactory(new PropertyValueFactory<>("totalTTC"));

        col_user1.setCellValueFactory(cellData -> {
            ModeleUserAdmin createur = cellData.getValue().getCreateur();
            String nom = (createur != null) ? createur.getName() : "";
            return new SimpleStringProperty(nom);
        });

    }

    /**
     * Refreshes the with-delivery tab by installing the CreatePage factory, which is what starts a
     * load. When the second tab is selected nothing happens, so callers that refresh after an
     * action only reload the first tab when it is the selected one.
     */
    @FXML
    private void GetData() throws Exception {

        if (JFXTabPaneCmdClient.getTabs().get(0).isSelected() == true) {
            pagination.setPageFactory(pageIndex -> CreatePage(pageIndex));

        }

    }

    /**
     * Appends the action column to the with-delivery table. colBtn is only created for the "fr"
     * and "arb" languages, so setCellFactory below needs one of them. The factory runs once per
     * cell the table creates, and each cell builds its own HBox, icons and handlers, so no state
     * is shared between rows.
     */
    private void addButtonToTable() {
        TableColumn<VenteModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }

        Callback<TableColumn<VenteModel, Void>, TableCell<VenteModel, Void>> cellFactory = new Callback<TableColumn<VenteModel, Void>, TableCell<VenteModel, Void>>() {
            @Override
            public TableCell<VenteModel, Void> call(final TableColumn<VenteModel, Void> param) {
                // Tooltip texts are always French, whichever language is active.
                Tooltip label_update = new Tooltip("Modifier");
                Tooltip label_Delete = new Tooltip("Supprimer");
                Tooltip label_impression = new Tooltip("Imprimer document");
                Tooltip label_Versement = new Tooltip("Nouveau paiement");
                Tooltip label_Detail = new Tooltip("Remboursement");

                // Built once per cell, filled in the initializer below and shown only while the
                // cell holds a row.
                final HBox ele = new HBox();

                final TableCell<VenteModel, Void> cell = new TableCell<VenteModel, Void>() {
                    {
                        // Each icon is a FontAwesome glyph sized 20 with a hand cursor, so it can
                        // be clicked like a button without being one.
                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setFill(Color.valueOf("#148800"));
                        update.setCursor(Cursor.HAND);
                        update.setSize("20");

                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setFill(Color.valueOf("#C02626"));
                        delete.setCursor(Cursor.HAND);
                        delete.setSize("20");

                        FontAwesomeIconView retour = new FontAwesomeIconView();
                        retour.setGlyphName("ARROW_LEFT");
                        retour.setSize("20");
                        retour.setFill(Color.ORANGERED);
                        retour.setCursor(Cursor.HAND);

                        FontAwesomeIconView File = new FontAwesomeIconView();
                        File.setGlyphName("PRINT");
                        File.setFill(Color.valueOf("#155DFC"));
                        File.setCursor(Cursor.HAND);
                        File.setSize("20");

                        FontAwesomeIconView mony = new FontAwesomeIconView();
                        mony.setGlyphName("MONEY");
                        mony.setFill(Color.RED);
                        mony.setCursor(Cursor.HAND);
                        mony.setSize("20");

                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);
                        Tooltip.install(File, label_impression);
                        Tooltip.install(mony, label_Versement);
                        Tooltip.install(retour, label_Detail);

                        // Insertion order fixes the order of the icons in the cell: print, edit,
                        // payment, delete, return.
                        ele.getChildren().add(File);
                        ele.getChildren().add(update);
                        ele.getChildren().add(mony);
                        ele.getChildren().add(delete);
                        ele.getChildren().add(retour);
                        ele.setSpacing(10);
                        ele.setAlignment(Pos.CENTER);

                        // getIndex is read at click time because cells are reused while scrolling;
                        // the sale looked up is the one the cell shows when clicked.
                        delete.setOnMouseClicked(e -> {
                            VenteModel element = getTableView().getItems().get(getIndex());
                            Alert alert = new Alert(AlertType.CONFIRMATION);
                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer vente ?");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                alert.setTitle("تحذير");
                                alert.setHeaderText("حذف :   ");
                                alert.setContentText("هل أنت متأكد أنك تريد حذف البيع؟");
                            }

                            alert.showAndWait();
                            // The delete request is only sent when the pressed button's text is
                            // exactly "OK"; any other button leaves the sale untouched.
                            if (alert.getResult().getText().equals("OK")) {
                                try {
                                    // The response returned by httpPostDelete becomes the content
                                    // of the information dialog, and GetData then reinstalls the
                                    // first tab's page factory so the list is fetched again.
                                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteVentesCommandes(element.getId()));
                                    Alert Message = new Alert(AlertType.INFORMATION);
                                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                                        Message.setTitle("Information");
                                        Message.setHeaderText("Suppression :   ");
                                    }
                                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                                        Message.setTitle("معلومة");
                                        Message.setHeaderText("حذف :   ");
                                    }
                                    Message.setContentText(result);
                                    Message.showAndWait();
                                    //Refrech
                                    GetData();

                                } catch (Exception ex) {
                                    System.out.println("err supp " + ex);
                                }
                            }

                        });
                        // The edit icon goes through Details, which prepares the editor with
                        // initDetails, not through Modifier.
                        update.setOnMouseClicked(e -> {
                            VenteModel element = getTableView().getItems().get(getIndex());

                            try {
                                Details(element);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        });

                        // Opens the payment window for this sale; AjouterVersementClient reloads
                        // the first tab afterwards.
                        mony.setOnMouseClicked(e -> {
                            VenteModel element = getTableView().getItems().get(getIndex());
                            try {
                                AjouterVersementClient(element);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        });

                        // Errors from RetourVent are swallowed here; refresh then redraws the
                        // visible rows whether or not the return window opened.
                        retour.setOnMouseClicked(e -> {
                            VenteModel element = getTableView().getItems().get(getIndex());

                            try {
                                RetourVent(element);

                            } catch (Exception error) {

                            }
                            tabCommandesClient.refresh();

                        });

                        // The print icon opens the print-type chooser, and Imprimer then runs the
                        // matching report method for this sale.
                        File.setOnMouseClicked(e -> {

                            VenteModel element = getTableView().getItems().get(getIndex());
                            try {
                                Imprimer(element);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        });
                    }

                    // Empty rows below the data show no icons; a filled row shows this cell's own
                    // HBox.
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

        // Added after the FXML columns, so it is the right-most column and also the last one
        // ExportDonnee reads, where its cells come out empty.
        colBtn.setCellFactory(cellFactory);
        colBtn.setPrefWidth(15.0);
        tabCommandesClient.getColumns().add(colBtn);

    }

    /**
     * Opens the sale editor empty through initWindow, then calls GetData once OpenWithParametrs
     * returns; that reload only happens when the with-delivery tab is selected.
     */
    @FXML
    private void Ajouter(ActionEvent event) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VenteParCommande/DetailsVenteParCommande.fxml"));
        Parent root = fxmlLoader.load();

        DetailsVenteParCommandeController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);

        windowsTMP.OpenWithParametrs(root, "Update Achat", true);
        GetData();
    }

    /**
     * Loads the same editor FXML but hands it the sale through initForUpdate and the window
     * component before opening it.
     */
    @FXML
    private void Modifier(VenteModel venteTMP) throws Exception {

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VenteParCommande/DetailsVenteParCommande.fxml"));
        Parent root = fxmlLoader.load();

        WindowsComponent windowsTMP = new WindowsComponent();

        DetailsVenteParCommandeController controller = fxmlLoader.getController();

        controller.initForUpdate(venteTMP, windowsTMP);

        windowsTMP.OpenWithParametrs(root, "Update Achat", true);
    }

        /**
         * Same editor FXML, prepared with initDetails for the given sale. No reload follows, so
         * the table keeps its rows after the window.
         */
        @FXML
    private void Details(VenteModel venteTMP) throws Exception {

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VenteParCommande/DetailsVenteParCommande.fxml"));
        Parent root = fxmlLoader.load();


        WindowsComponent windowsTMP = new WindowsComponent();

        DetailsVenteParCommandeController controller = fxmlLoader.getController();

        controller.initDetails(venteTMP, windowsTMP);

        windowsTMP.OpenWithParametrs(root, "details vente", true);
    }


    /**
     * Loads a separate delete view in a new application-modal, non-resizable stage and blocks in
     * showAndWait until it closes; no sale or controller is passed to it.
     */
    @FXML
    private void Supprimer(ActionEvent ev) throws IOException {

        Parent newRoot = FXMLLoader.load(getClass().getResource("/torlabex/VentesPackage/SupprimerFXML.fxml"));

        Scene newScene = new Scene(newRoot);
        AjouterStage = new Stage();
        // Assign the Scene object to the Stag
        AjouterStage.setTitle("Supprimer type de produit");
        AjouterStage.setScene(newScene);

        AjouterStage.initModality(Modality.APPLICATION_MODAL);
        AjouterStage.setResizable(false);
        AjouterStage.showAndWait();

    }

    /**
     * Installing the search factory is what launches the search; the term itself is read from
     * Text_Recherche inside CreatePageSearch each time a page is built.
     */
    private void GetDataSearch() throws Exception {

        pagination.setPageFactory(pageIndex -> CreatePageSearch(pageIndex));

    }

    /**
     * Same for the second tab, with CreatePage1Search reading Text_Recherche1.
     */
    private void GetDataSearch1() throws Exception {

        pagination1.setPageFactory(pageIndex -> CreatePage1Search(pageIndex));

    }

    /**
     * Wires both tabs' search fields. Typing alone does not search: only Enter does, and emptying
     * a field restores that tab's unfiltered list.
     */
    private void SearchMethode() {

        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            // Runs when the field's text becomes empty, for example after the last character is
            // deleted. It first fetches the unpaged route on the FX thread to read meta.total,
            // then reinstalls CreatePage, which loads the first page again in the background.
            if (newValue.isEmpty() || newValue == null) {
                try {
                    JSONObject objectTMP;
                    RecevedDataHttp.clear();

                    // The rows added to RecevedDataHttp here are replaced by CreatePage's setAll
                    // once its own request succeeds.
                    objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllVentesCommandeAvecLivraison());
                    JSONArray element = objectTMP.getJSONArray("data");

                    total = objectTMP.getJSONObject("meta").getInt("total");

                    for (int i = 0; i < element.length(); i++) {
                        RecevedDataHttp.add(VenteModel.fromJson(element.getJSONObject(i)));
                    }
                } catch (Exception e2) {

                }
                // With per_page fixed at 1 this is total + 1, e.g. total 37 gives 38 pages. If the
                // request above failed, total keeps its previous value. CreatePage later replaces
                // the count with meta.last_page from its own response.
                int Pagecount = (total / per_page) + 1;

                System.out.println("Pagecount " + Pagecount);
                pagination.setPageFactory(pageIndex -> CreatePage(pageIndex));
                pagination.setPageCount(Pagecount);
            }
        });

        // Enter on an empty field shows a warning and returns before any request; otherwise the
        // search factory is installed. Other keys are ignored.
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {

                if (e.getCode() == KeyCode.ENTER) {

                    if (Text_Recherche.getText().isEmpty()) {

                        Alert alert = new Alert(AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher,veuillez entrer chaine de caractèredans le champ de recherche!");
                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تحذير");
                            alert.setHeaderText("تحذير :   ");
                            alert.setContentText("إذا كنت تريد البحث، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }

                        alert.showAndWait();

                        return;
                    }
                    try {

                        // Errors from installing the factory are swallowed here; request failures
                        // are handled later by CreatePageSearch's onFailed handler, which hides
                        // the overlay and prints the trace.
                        GetDataSearch();
                    } catch (Exception e1) {

                    }

                }
            }
        });

        // Same reset for the without-delivery tab, using the route without delivery,
        // RecevedDataHttp1 and CreatePage1.
        Text_Recherche1.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.isEmpty() || newValue == null) {
                try {
                    JSONObject objectTMP;
                    RecevedDataHttp1.clear();

                    objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllVentesCommandeSansLivraison());
                    JSONArray element = objectTMP.getJSONArray("data");

                    total1 = objectTMP.getJSONObject("meta").getInt("total");

                    for (int i = 0; i < element.length(); i++) {
                        RecevedDataHttp1.add(VenteModel.fromJson(element.getJSONObject(i)));
                    }
                } catch (Exception e2) {

                }
                // Divides total1 by per_page, which is 1, so 12 records give 13 pages until
                // CreatePage1 sets the count from last_page.
                int Pagecount = (total1 / per_page) + 1;

                System.out.println("Pagecount " + Pagecount);
                pagination1.setPageFactory(pageIndex -> CreatePage1(pageIndex));
                pagination1.setPageCount(Pagecount);
            }
        });

        // Mirrors the first field's Enter handling: an empty field shows the warning, anything
        // else installs CreatePage1Search.
        Text_Recherche1.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {

                if (e.getCode() == KeyCode.ENTER) {

                    if (Text_Recherche1.getText().isEmpty()) {

                        Alert alert = new Alert(AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher,veuillez entrer chaine de caractèredans le champ de recherche!");
                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تحذير");
                            alert.setHeaderText("تحذير :   ");
                            alert.setContentText("إذا كنت تريد البحث، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }

                        alert.showAndWait();

                        return;
                    }
                    try {

                        GetDataSearch1();
                    } catch (Exception e1) {

                    }

                }
            }
        });

    }

    /**
     * Loads the sale's detail from the API, rebuilds its lines into the shared basket list and
     * opens the return window with the sale and the type "commande". The FXML is loaded before the
     * HTTP call, so a network or JSON failure throws after loading but before any window is shown.
     */
    @FXML
    private void RetourVent(VenteModel data) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/VenteRetourne/DetailVenteRetour.fxml"));
        Parent root = fxmlLoader.load();
        ObservableListExemplairesPannier.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesCommandes(data.getId()));
        JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");

        for (int i = 0; i < item.length(); i++) {

            // Each entry of data.exemplaires carries exemplaire_details, depot, quantite and prix.
            // quantite and prix are read with get and toString so both numeric and text JSON
            // values are accepted; the model then computes the line's HT total from those two
            // strings.
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"),
                    DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot"))
            );
            exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
            // The invoice total of a line is its HT total turned into text.
            exemplaire.setTotalfact(exemplaire.getTotalHT() + "");

            ObservableListExemplairesPannier.add(exemplaire);
        }
        // The sale now carries the rebuilt lines, which DetailVenteRetourController receives
        // together with the sale in initWindow.
        data.setListProduits(ObservableListExemplairesPannier);

        DetailVenteRetourController controller = fxmlLoader.getController();

        controller.initWindow(windowsTMP, data, "commande");
        windowsTMP.OpenWithParametrs(root, "Update Achat", true);

    }

    /**
     * Builds the full-size invoice. A null sale only shows a warning. Otherwise it reloads the
     * sale's lines and barcode values from the detail route, fetches the store record, fills the
     * report parameters and shows ImpressionFactureVente.jrxml, compiling the template anew on
     * every call.
     */
    @FXML
    public void imprimerFactureVente(VenteModel element) throws SQLException, JRException, IOException, Exception {
        if (element == null) {
            Alert alert = new Alert(AlertType.WARNING);
            alert.setTitle("Avertissement");
            alert.setHeaderText("Alerte :   ");
            alert.setContentText("Veuillez Sélectionner vente d'abord!");

            alert.showAndWait();
        } else {
            ObservableListExemplairesPannier.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesCommandes(element.getId()));
            JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            // getString throws JSONException when codeBarre or codeBarreAttribut is missing or not
            // a string, which stops the print before any report is built.
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");

            for (int i = 0; i < item.length(); i++) {

                ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"),
                        DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot"))
                );
                exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
                exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");

                ObservableListExemplairesPannier.add(exemplaire);
            }
            element.setListProduits(ObservableListExemplairesPannier);
            // The lines reach the report through the CollectionBeanParam parameter, not through
            // the report's main data source.
            JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(element.getListProduits());

            HashMap<String, Object> para = new HashMap<>();

            para.put("CollectionBeanParam", itemJRB);
            para.put("Date", element.getCreatedAt());
            para.put("NumDocument", element.getNumeroOrder() + "");
            // Payment method from the sale's versement, or "indéfini" when the sale has none.
            para.put("modalite", element.getVersement() != null ? element.getVersement().getModalite() : "indéfini");
            para.put("Modele", "Facture de vente");
            // One extra HTTP request per print; if it fails, the exception leaves the method and
            // no report opens.
            Magasin magasin = GetInfoMagasin();
            para.put("Entreprise", magasin.getNomMagasin());
            // Tel and Tel2 both carry the store's single phone number, or "/" when it is missing.
            para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
            para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");

            // Registration numbers come from the logged-in user, not from the store record; each
            // falls back to "/" when null.
            para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
            para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
            para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
            para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            para.put("attcodebarre", "Réf :" + attcodebarre);
            // The client block calls getClient without a null check, so the sale must have a
            // client here, unlike in the table columns.
            para.put("Concerner", element.getClient().getNom());
            para.put("email_Concerner", element.getClient().getEmail());
            para.put("RC_Concerner", element.getClient().getRc().toString() != "null" ? element.getClient().getRc() : " ");
            para.put("NIF_Concerner", element.getClient().getNif().toString() != "null" ? element.getClient().getNif() : " ");
            para.put("NIS_Concerner", element.getClient().getNis().toString() != "null" ? element.getClient().getNis() : "Indéfini");
            para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : " ");
            para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : " ");
            // Amount in words followed directly by the currency's word form; no separator is added
            // between them.
            para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
            // Monetary fields are the model's strings with a space and the currency's French
            // designation appended, e.g. a total of "1190.00" becomes "1190.00 " plus the
            // designation.
            para.put("TotalTTC", element.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT", element.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_taxe", element.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_timber", element.getMontantTimber() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TVA", element.getTva());
            // Stamp value defaults to "0" when the sale has none.
            para.put("timber", element.getTimbre() != null ? element.getTimbre() : "0");
            para.put("remise", (element.getMontantRemise() != null ? element.getMontantRemise() : "0") + " "
                    + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("restant", element.getRestantTotal() + " "
                    + FXMLLoginController.user.getDevise().getDesignation_fr());
            // The paid amount is derived rather than read: TTC minus what is still owed, e.g.
            // "1190.00" and "390.00" give 800.0, printed as "800.0 " plus the currency. A string
            // that is not a number throws NumberFormatException and stops the print.
            double versementTotal = Double.parseDouble(element.getTotalTTC()) - Double.parseDouble(element.getRestantTotal());

            para.put("vers_total", versementTotal + " "
                    + FXMLLoginController.user.getDevise().getDesignation_fr());

            // The client's total credit is printed as the client model holds it, not recomputed
            // from this sale.
            para.put("credit_client", element.getClient().getCreditTotal() + " "
                    + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
            para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

            // The template path is relative, so it resolves against the process working directory;
            // a missing or invalid file throws JRException before anything is shown.
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionFactureVente.jrxml");
            JasperReport js = JasperCompileManager.compileReport(jasdi);

            // JREmptyDataSource with no count supplies a single empty record, so the report body
            // renders once and every value comes from the parameter map.
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());

            new JasperViewer(jp, false);
            // The false flag keeps the application running when the viewer window is closed.
            JasperViewer.viewReport(jp, false);

        }

    }

    /**
     * Sale-note variant rendered with BonCommande.jrxml. It has no null check on the sale and
     * leaves out the payment method, stamp, remaining balance, paid amount and client credit that
     * the invoices print; missing client RC and NIF print as "/" rather than a blank.
     */
    @FXML
    public void imprimerBonVente(VenteModel element) throws SQLException, JRException, IOException, Exception {
        ObservableListExemplairesPannier.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesCommandes(element.getId()));
        JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");

        for (int i = 0; i < item.length(); i++) {

            ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"),
                    DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot"))
            );
            exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
            exemplaire.setTotalfact(exemplaire.getTotalHT() + "");

            ObservableListExemplairesPannier.add(exemplaire);
        }
        element.setListProduits(ObservableListExemplairesPannier);
        JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(element.getListProduits());

        HashMap<String, Object> para = new HashMap<>();

        para.put("CollectionBeanParam", itemJRB);
        para.put("Date", element.getCreatedAt());
        para.put("NumDocument", element.getNumeroOrder() + "");
        para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
        para.put("Modele", "Bon de vente");
        Magasin magasin = GetInfoMagasin();
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
        para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");

        para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
        para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
        para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
        para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");
        para.put("Concerner", element.getClient().getNom());
        para.put("codebarre", codebarre);
        para.put("attcodebarre", "Réf :" + attcodebarre);
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("email_Concerner", element.getClient().getEmail().toString() != "null" ? element.getClient().getEmail() : "/");
        para.put("RC_Concerner", element.getClient().getRc().toString() != "null" ? element.getClient().getRc() : "/");
        para.put("NIF_Concerner", element.getClient().getNif().toString() != "null" ? element.getClient().getNif() : "/");
        para.put("NIS_Concerner", element.getClient().getNis().toString() != "null" ? element.getClient().getNis() : "Indéfini");
        para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : " ");
        para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : " ");

        para.put("TotalTTC", element.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TotalHT", element.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TVA", element.getTva());
        para.put("somme_taxe", element.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("remise", (element.getMontantRemise() != null ? element.getMontantRemise() : "0") + " "
                + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
        para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

        // Only the template file differs between this method, imprimerBonVenteA5 and
        // imprimerBonVenteA4; the parameter map is built the same way in all three.
        JasperDesign jasdi = JRXmlLoader.load("Fichier/BonCommande.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);

        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());

        new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);

    }

    /**
     * Page factory for the with-delivery tab. It shows the overlay, starts a daemon thread that
     * requests the page and returns the table at once, so the Pagination has a node to show while
     * the rows load. The control's index is 0-based and the API's page is 1-based: index 0
     * requests ?page=1, index 4 requests ?page=5.
     */
    private Node CreatePage(int pageindex) {

        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        int pageAPI = pageindex + 1;
        Task<ObservableList<VenteModel>> task = new Task<ObservableList<VenteModel>>() {
            @Override
            protected ObservableList<VenteModel> call() throws Exception {
                ObservableList<VenteModel> tempList = FXCollections.observableArrayList();
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllVentesCommandeAvecLivraison() + "?page=" + pageAPI);

                    // meta.last_page is read on the worker thread but applied through
                    // Platform.runLater, because the Pagination may only be changed on the FX
                    // thread; the count is only set when it differs, so an unchanged total leaves
                    // the control alone.
                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");

                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }

                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(VenteModel.fromJson(element.getJSONObject(i)));
                    }

                    // The list is built on the worker thread and only copied into RecevedDataHttp
                    // in onSucceeded, which runs on the FX thread, so the displayed list is
                    // changed only there.
                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }
            }
        };

        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);

            // setAll replaces the rows in place; setItems then keeps the table bound to
            // RecevedDataHttp whichever load ran before.
            RecevedDataHttp.setAll(task.getValue());
            tabCommandesClient.setItems(RecevedDataHttp);

            // The header binding is reapplied after each load, since the column header may not
            // exist until the table has a skin.
            updateTableHeaderBinding(tabCommandesClient);

        });

        // On failure the overlay is hidden and the trace printed; the table keeps the rows it had.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        // Daemon, so a slow request does not keep the JVM alive once the application exits.
        th.setDaemon(true);
        th.start();

        return tabCommandesClient;
    }

    /**
     * Same flow as CreatePage for the without-delivery tab, driven by pagination1 and
     * RecevedDataHttp1; its failure handler hides the overlay without printing the error.
     */
    private Node CreatePage1(int pageindex) {

        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        int pageAPI = pageindex + 1;
        Task<ObservableList<VenteModel>> task = new Task<ObservableList<VenteModel>>() {
            @Override
            protected ObservableList<VenteModel> call() throws Exception {
                ObservableList<VenteModel> tempList = FXCollections.observableArrayList();
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllVentesCommandeSansLivraison() + "?page=" + pageAPI);

                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");

                        Platform.runLater(() -> {
                            if (pagination1.getPageCount() != totalPages) {
                                pagination1.setPageCount(totalPages);
                                pagination1.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }

                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(VenteModel.fromJson(element.getJSONObject(i)));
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

            RecevedDataHttp1.setAll(task.getValue());
            tabCommandesClient1.setItems(RecevedDataHttp1);

            updateTableHeaderBinding(tabCommandesClient1);

        });

        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        return tabCommandesClient1;
    }

    /**
     * Search version of CreatePage. The term is captured when the page is built, so text typed
     * after Enter is only used at the next page change or Enter. It is URL-encoded as UTF-8 and
     * sent with the page number, e.g. "Ali B" on index 0 becomes ?search=Ali+B&page=1.
     */
    private Node CreatePageSearch(int pageindex) {

        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        String searchTerm = Text_Recherche.getText();
        int pageAPI = pageindex + 1;
        Task<ObservableList<VenteModel>> task = new Task<ObservableList<VenteModel>>() {
            @Override
            protected ObservableList<VenteModel> call() throws Exception {
                ObservableList<VenteModel> tempList = FXCollections.observableArrayList();
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllVentesCommandeAvecLivraison() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI);

                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");

                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }

                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(VenteModel.fromJson(element.getJSONObject(i)));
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

            RecevedDataHttp.setAll(task.getValue());
            tabCommandesClient.setItems(RecevedDataHttp);

            updateTableHeaderBinding(tabCommandesClient);

        });

        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        return tabCommandesClient;
    }

    /**
     * Same as CreatePageSearch for the without-delivery tab, reading Text_Recherche1 and updating
     * pagination1 and RecevedDataHttp1.
     */
    private Node CreatePage1Search(int pageindex) {

        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        String searchTerm = Text_Recherche1.getText();
        int pageAPI = pageindex + 1;
        Task<ObservableList<VenteModel>> task = new Task<ObservableList<VenteModel>>() {
            @Override
            protected ObservableList<VenteModel> call() throws Exception {
                ObservableList<VenteModel> tempList = FXCollections.observableArrayList();
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllVentesCommandeSansLivraison() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI);

                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");

                        Platform.runLater(() -> {
                            if (pagination1.getPageCount() != totalPages) {
                                pagination1.setPageCount(totalPages);
                                pagination1.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }

                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(VenteModel.fromJson(element.getJSONObject(i)));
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

            RecevedDataHttp1.setAll(task.getValue());
            tabCommandesClient1.setItems(RecevedDataHttp1);

            updateTableHeaderBinding(tabCommandesClient1);

        });

        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        return tabCommandesClient1;
    }

    /**
     * Finds the column-header background by its CSS class and passes its height property to
     * TorlaBex.bindRowHeight. Before the table has a skin the lookup returns null, so it waits on
     * skinProperty and binds once a skin with that header appears; each call made in that state
     * adds another listener.
     */
    private void updateTableHeaderBinding(TableView<VenteModel> table) {
        Node header = table.lookup(".column-header-background");

        if (header == null) {
            table.skinProperty().addListener((obs, oldSkin, newSkin) -> {
                if (newSkin != null) {
                    Node newHeader = table.lookup(".column-header-background");
                    if (newHeader != null) {
                        TorlaBex.bindRowHeight(table, ((Region) newHeader).heightProperty());
                    }
                }
            });
        } else {
            TorlaBex.bindRowHeight(table, ((Region) header).heightProperty());
        }
    }

    /**
     * Counterpart of GetData for the second tab: installs CreatePage1 only when tab 1 is selected,
     * and is the reload used after a delete in that tab.
     */
    @FXML
    private void getVenteSansLivraisonEvent() throws Exception {

        if (JFXTabPaneCmdClient.getTabs().get(1).isSelected() == true) {
            pagination1.setPageFactory(pageIndex -> CreatePage1(pageIndex));

        }

    }

    /**
     * Sets French prompts, tab titles, button texts and column headers for both tabs; anything not
     * named here keeps the text it has in the FXML.
     */
    @FXML
    public void VersionFR() {

        Text_Recherche.setPromptText("tapez pour chercher d'un vente");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);
        Text_Recherche1.setPromptText("tapez pour chercher d'un vente");
        Text_Recherche1.setAlignment(Pos.TOP_LEFT);

        JFXTabPaneCmdClient.getTabs().get(0).setText("Vente avec livraison");
        JFXTabPaneCmdClient.getTabs().get(1).setText("Vente sans livraison");

        btn_add.setText("Ajouter");
        btn_add1.setText("Ajouter");

        col_num.setText("N°Vente");
        col_user.setText("Nom d'utilisateur");
        col_client.setText("Client");
        col_date.setText("Date de vente");
        col_ttc.setText("Montant TTC");

        col_num1.setText("N°Vente");
        col_user1.setText("Nom d'utilisateur");
        col_client1.setText("Client");
        col_date1.setText("Date de vente");
        col_ttc1.setText("Montant TTC");
    }

    /**
     * Arabic counterpart. Search fields are right-aligned for right-to-left text, and it also
     * renames the filter labels, the export buttons and the client phone column.
     */
    @FXML
    public void VersionArb() {
        label_filtrer.setText("البحث");
        label_filtrer1.setText("البحث");
        Text_Recherche.setPromptText("اكتب للبحث ");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        Text_Recherche1.setPromptText("اكتب للبحث ");
        Text_Recherche1.setAlignment(Pos.TOP_RIGHT);

        JFXTabPaneCmdClient.getTabs().get(0).setText("البيع مع التوصيل");
        JFXTabPaneCmdClient.getTabs().get(1).setText("البيع دون توصيل");

        btn_add.setText("أضف");
        btn_add1.setText("أضف");
        exporter.setText("حفظ بصيغة ايكسل");
        exporter1.setText("حفظ بصيغة ايكسل");

        col_num.setText("رقم ");
        col_user.setText("اسم المستخدم");
        col_client.setText("الزبون");
        col_date.setText("ناريخ البيع");
        col_ttc.setText("المبلغ الاجمالي شامل لضريبة");

        col_num1.setText("رقم ");
        col_user1.setText("اسم المستخدم");
        col_client1.setText("الزبون");
        col_date1.setText("ناريخ البيع");
        col_ttc1.setText("المبلغ الاجمالي شامل لضريبة");

        col_numclient.setText("رقم الهاتف");
    }

    /**
     * Fetches the store record and maps its data object to a Magasin; any network or JSON error
     * passes to the print method that called it.
     */
    private Magasin GetInfoMagasin() throws Exception {
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetInfosMagasin());

        JSONObject data = objectTMP.getJSONObject("data");

        return Magasin.fromJson(data);
    }

    /**
     * Shows a save dialog starting in the last folder kept in FXMLInitialController.path. If
     * building that File throws, for instance for a null path, it starts in C:\ instead. A chosen
     * file updates the shared path to its parent folder; cancelling returns null.
     */
    public File save() {
        FileChooser fileChooser = new FileChooser();
        try {
            fileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            fileChooser.setInitialDirectory(new File("C:\\"));
        }
        // The filter accepts any file name; the .xlsx extension is appended later by the export
        // methods.
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Excel Files", "*")
        );

        File f = fileChooser.showSaveDialog(save);
        if (f != null) FXMLInitialController.path = f.getParent();
        return f;
    }

    /**
     * Writes the with-delivery table's current page, as displayed, to a new workbook: one header
     * row of column titles, then one row per item with each cell's value as text.
     */
    @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException {
        XSSFRow headrAbon;
        int index = 0;
        File f = save();

        XSSFWorkbook wbAbon = new XSSFWorkbook();
// create a blank sheet
        XSSFSheet sheetAbon = wbAbon.createSheet("Vente par commande");
        headrAbon = sheetAbon.createRow(0);
        // These fixed French titles are overwritten by the loop below with the table's own column
        // titles in the current language and column order.
        headrAbon.createCell(0).setCellValue("N°Vente");
        headrAbon.createCell(1).setCellValue("Client");
        headrAbon.createCell(2).setCellValue("Montant TTC");
        headrAbon.createCell(3).setCellValue("Date de vente");
        headrAbon.createCell(4).setCellValue("Nom d'utilisateur");

        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        index = 1;
        // Covers every column, including the phone column and the action column.
        for (int j = 0; j < tabCommandesClient.getColumns().size(); j++) {
            headrAbon.createCell(j).setCellValue(tabCommandesClient.getColumns().get(j).getText());
        }

        for (int i = 0; i < tabCommandesClient.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < tabCommandesClient.getColumns().size(); j++) {
                //je transforme object a string pour pourvoire lire les case vide
                if (tabCommandesClient.getColumns().get(j).getCellData(i) != null) {
                    // getCellData reads through each column's cell value factory, so client and
                    // creator names come out as the table shows them; the action column has no
                    // data and gives empty strings.
                    headrAbon.createCell(j).setCellValue(tabCommandesClient.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }
        }
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // The file name is the chosen path plus a fixed suffix, the current date in yyyy-MM-dd and
        // .xlsx, e.g. choosing ventes gives ventes_DGStock_VenteParCommande followed by the date.
        // Write errors are printed to stderr and not shown to the user.
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_VenteParCommande" + fileSuffix + ".xlsx");) {
            wbAbon.write(fileoutMed);

        } catch (Exception e) {
            System.err.println(e);
        }

    }

    /**
     * Same export for the without-delivery table, written to a file named with the same suffix.
     */
    @FXML
    public void ExportDonnee1() throws FileNotFoundException, IOException {
        XSSFRow headrAbon;
        int index = 0;
        File f = save();

        XSSFWorkbook wbAbon = new XSSFWorkbook();
// create a blank sheet
        XSSFSheet sheetAbon = wbAbon.createSheet("Vente par commande");
        headrAbon = sheetAbon.createRow(0);
        headrAbon.createCell(0).setCellValue("N°Vente");
        headrAbon.createCell(1).setCellValue("Client");
        headrAbon.createCell(2).setCellValue("Montant TTC");
        headrAbon.createCell(3).setCellValue("Date de vente");
        headrAbon.createCell(4).setCellValue("Nom d'utilisateur");

        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        index = 1;
        // The header loop stops one column short, so the last column, the action column appended
        // by addButtonToTable1, keeps no title, while the row loop below still writes an empty
        // cell for it.
        for (int j = 0; j < tabCommandesClient1.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(tabCommandesClient1.getColumns().get(j).getText());
        }

        for (int i = 0; i < tabCommandesClient1.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < tabCommandesClient1.getColumns().size(); j++) {
                //je transforme object a string pour pourvoire lire les case vide
                if (tabCommandesClient1.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tabCommandesClient1.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }
        }
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_VenteParCommande" + fileSuffix + ".xlsx");) {
            wbAbon.write(fileoutMed);

        } catch (Exception e) {
            System.err.println(e);
        }

    }

    /**
     * Opens the payment window with the sale's TTC, total paid, remaining amount, type and id,
     * plus the sale itself. GetData afterwards reloads the first tab only when that tab is
     * selected.
     */
    @FXML
    private void AjouterVersementClient(VenteModel venteTMP) throws Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Caisse/DetailsVersement.fxml"));
        Parent root = fxmlLoader.load();

        DetailsVersementController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, venteTMP.getTotalTTC(), venteTMP.getVersementsTotal() + "", venteTMP.getRestantTotal(), venteTMP.getType(), venteTMP.getId(), venteTMP, null);

        windowsTMP.OpenWithParametrs(root, "Details versement", false);
        GetData();

    }

    /**
     * Opens the shared filter window for the with-delivery tab, passing this controller and the
     * tab label to initWindowVenteParCommande.
     */
    @FXML
    private void FiltrerAvecLivraison() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Filtrage/FiltrageGenerale.fxml"));
        Parent root = fxmlLoader.load();

        FiltrageGeneraleController controller = fxmlLoader.getController();
        controller.initWindowVenteParCommande(windowsTMP, this, "Vente par commande avec livraison");

        windowsTMP.OpenWithParametrs(root, "Filtrage", false);
    }

    /**
     * Stores the filter values in fields before installing the factory, because
     * CreatePageFiltrageAvecLivraison reads them for every page it builds.
     */
    public void GetDataFiltrageAvecLivraison(String datedebut, String datefin, String IdUser) throws Exception {

        this.datedebut = datedebut;
        this.datefin = datefin;
        this.IdUser = IdUser;

        pagination.setPageFactory(pageIndex -> CreatePageFiltrageAvecLivraison(pageIndex));

    }

    /**
     * Filter page factory for the with-delivery tab. It clears the rows, then runs the task
     * synchronously through Thread.run, so the request blocks the FX thread until it returns. The
     * page requested comes from the Pagination's current index plus one, not from the parameter.
     */
    private Node CreatePageFiltrageAvecLivraison(int pageindex) {

        RecevedDataHttp.clear();
        tabCommandesClient.getItems().clear();

        Task<ObservableList<VenteModel>> task = new Task<ObservableList<VenteModel>>() {
            @Override
            protected ObservableList<VenteModel> call() throws InterruptedException, Exception {
                // Set inside call, which runs on the calling FX thread here because the thread is
                // started with run rather than start.
                stackPaneBlack.setVisible(true);
                StackPaneProgress.setVisible(true);

                // Shadows the parameter: the Pagination's current index is used, so the control's
                // first page asks the journal for page 1.
                int pageindex = pagination.getCurrentPageIndex() + 1;

                try {
                    // The journal route takes the page, start date, end date and user id. The
                    // with/without split is made on this side after paging, so a page can show
                    // fewer rows than the server returned for it.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteFiltrageDate("/api/v1/journal-ventes-commande", pageindex + "", datedebut, datefin, IdUser));

                    JSONArray element = objectTMP.getJSONArray("data");

                    // le journal donne toutes les ventes par commande : l'onglet garde celles de son genre
                    for (int i = 0; i < element.length(); i++) {
                        VenteModel vente = VenteModel.fromJson(element.getJSONObject(i));
                        if (vente.isAvecLivrison()) {
                            RecevedDataHttp.add(vente);
                        }
                    }

                    // The items are set here and again in onSucceeded; both times the table points
                    // at RecevedDataHttp.
                    tabCommandesClient.setItems(RecevedDataHttp);

                } catch (Exception ex) {
                    throw ex;
                }

                // Returns the shared list itself, so onSucceeded sets the same list as the table's
                // items.
                return RecevedDataHttp;
            }
        };

        task.setOnSucceeded(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);

            tabCommandesClient.setItems(task.getValue());

            // Same header lookup and binding as updateTableHeaderBinding, written out inline.
            Node header = tabCommandesClient.lookup(".column-header-background");
            if (header == null) {
                tabCommandesClient.skinProperty().addListener((obs, oldSkin, newSkin) -> {
                    if (newSkin != null) {
                        Node newHeader = tabCommandesClient.lookup(".column-header-background");
                        if (newHeader != null) {
                            TorlaBex.bindRowHeight(tabCommandesClient, ((Region) newHeader).heightProperty());
                        }
                    }
                });
            } else {
                TorlaBex.bindRowHeight(tabCommandesClient, ((Region) header).heightProperty());
            }
        });

        task.setOnFailed(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        th.setDaemon(true);
        // run() executes the task on the calling thread
        th.run();

        return tabCommandesClient;
    }

    /**
     * Opens the filter window for the without-delivery tab, passing this controller and its tab
     * label.
     */
    @FXML
    private void FiltrerSansLivraison() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Filtrage/FiltrageGenerale.fxml"));
        Parent root = fxmlLoader.load();

        FiltrageGeneraleController controller = fxmlLoader.getController();
        controller.initWindowVenteParCommande(windowsTMP, this, "Vente par commande sans livraison");

        windowsTMP.OpenWithParametrs(root, "Filtrage", false);
    }

    /**
     * Stores the filter values for CreatePageFiltrageansLivraison, then installs it on
     * pagination1.
     */
    public void GetDataFiltrageSansLivraison(String datedebut, String datefin, String IdUser) throws Exception {

        this.datedebut = datedebut;
        this.datefin = datefin;
        this.IdUser = IdUser;

        pagination1.setPageFactory(pageIndex -> CreatePageFiltrageansLivraison(pageIndex));

    }

    /**
     * Filter page factory for the without-delivery tab; same synchronous flow as the with-delivery
     * one, keeping only sales for which isAvecLivrison is false and reading the page from
     * pagination1.
     */
    private Node CreatePageFiltrageansLivraison(int pageindex) {

        RecevedDataHttp1.clear();
        tabCommandesClient1.getItems().clear();

        Task<ObservableList<VenteModel>> task = new Task<ObservableList<VenteModel>>() {
            @Override
            protected ObservableList<VenteModel> call() throws InterruptedException, Exception {
                stackPaneBlack.setVisible(true);
                StackPaneProgress.setVisible(true);

                // Shadows the parameter in the same way: pagination1's current index plus one is
                // the page asked for.
                int pageindex = pagination1.getCurrentPageIndex() + 1;

                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteFiltrageDate("/api/v1/journal-ventes-commande", pageindex + "", datedebut, datefin, IdUser));

                    JSONArray element = objectTMP.getJSONArray("data");

                    // le journal donne toutes les ventes par commande : l'onglet garde celles de son genre
                    for (int i = 0; i < element.length(); i++) {
                        VenteModel vente = VenteModel.fromJson(element.getJSONObject(i));
                        if (!vente.isAvecLivrison()) {
                            RecevedDataHttp1.add(vente);
                        }
                    }

                    tabCommandesClient1.setItems(RecevedDataHttp1);

                } catch (Exception ex) {
                    throw ex;
                }

                // Returns RecevedDataHttp1, the list the table was just given.
                return RecevedDataHttp1;
            }
        };

        task.setOnSucceeded(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);

            tabCommandesClient1.setItems(task.getValue());

            Node header = tabCommandesClient1.lookup(".column-header-background");
            if (header == null) {
                tabCommandesClient1.skinProperty().addListener((obs, oldSkin, newSkin) -> {
                    if (newSkin != null) {
                        Node newHeader = tabCommandesClient1.lookup(".column-header-background");
                        if (newHeader != null) {
                            TorlaBex.bindRowHeight(tabCommandesClient1, ((Region) newHeader).heightProperty());
                        }
                    }
                });
            } else {
                TorlaBex.bindRowHeight(tabCommandesClient1, ((Region) header).heightProperty());
            }
        });

        task.setOnFailed(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        th.setDaemon(true);
        // run() executes the task on the calling thread
        th.run();

        return tabCommandesClient1;
    }

    /**
     * Opens the print-type chooser for "vente par commande", then dispatches on getSelectedType
     * once OpenWithParametrs returns: 1 runs imprimerFactureVenteA5, 2 imprimerFactureVente, 12
     * imprimerBonVenteA5, 13 imprimerBonVenteA4 and 14 imprimerBonVente. Any other value prints
     * nothing.
     */
    @FXML
    private void Imprimer(VenteModel vente) throws Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Impression/TypeImpression.fxml"));
        Parent root = fxmlLoader.load();

        TypeImpressionController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, "vente par commande");
        windowsTMP.OpenWithParametrs(root, "Imression", false);
        System.out.print("controller.getSelectedType() = " + controller.getSelectedType());
        if (controller.getSelectedType() == 1) {

            imprimerFactureVenteA5(vente);

        }
        if (controller.getSelectedType() == 2) {

            imprimerFactureVente(vente);

        }
        if (controller.getSelectedType() == 13) {
            imprimerBonVenteA4(vente);
        }

        if (controller.getSelectedType() == 14) {
            imprimerBonVente(vente);
        }
        if (controller.getSelectedType() == 12) {
            imprimerBonVenteA5(vente);
        }

    }

    /**
     * Sale note with the same parameters as imprimerBonVente, rendered with BonCommandeA5.jrxml;
     * it also reloads the lines and the store record on each call.
     */
    @FXML
    public void imprimerBonVenteA5(VenteModel element) throws SQLException, JRException, IOException, Exception {
        ObservableListExemplairesPannier.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesCommandes(element.getId()));
        JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");

        for (int i = 0; i < item.length(); i++) {

            ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"),
                    DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot"))
            );
            exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
            exemplaire.setTotalfact(exemplaire.getTotalHT() + "");

            ObservableListExemplairesPannier.add(exemplaire);
        }
        element.setListProduits(ObservableListExemplairesPannier);
        JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(element.getListProduits());

        HashMap<String, Object> para = new HashMap<>();

        para.put("CollectionBeanParam", itemJRB);
        para.put("Date", element.getCreatedAt());
        para.put("NumDocument", element.getNumeroOrder() + "");
        para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
        para.put("Modele", "Bon de vente");
        Magasin magasin = GetInfoMagasin();
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
        para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");

        para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
        para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
        para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
        para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");
        para.put("Concerner", element.getClient().getNom());
        para.put("codebarre", codebarre);
        para.put("attcodebarre", "Réf :" + attcodebarre);
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("email_Concerner", element.getClient().getEmail().toString() != "null" ? element.getClient().getEmail() : "/");
        para.put("RC_Concerner", element.getClient().getRc().toString() != "null" ? element.getClient().getRc() : "/");
        para.put("NIF_Concerner", element.getClient().getNif().toString() != "null" ? element.getClient().getNif() : "/");
        para.put("NIS_Concerner", element.getClient().getNis().toString() != "null" ? element.getClient().getNis() : "Indéfini");
        para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : " ");
        para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : " ");

        para.put("TotalTTC", element.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TotalHT", element.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TVA", element.getTva());
        para.put("somme_taxe", element.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("remise", (element.getMontantRemise() != null ? element.getMontantRemise() : "0") + " "
                + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
        para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

        // Relative path, resolved against the working directory like the other templates.
        JasperDesign jasdi = JRXmlLoader.load("Fichier/BonCommandeA5.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);

        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());

        new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);

    }

    /**
     * Sale note with the same parameters as imprimerBonVente, rendered with BonCommandeA4.jrxml.
     */
    @FXML
    public void imprimerBonVenteA4(VenteModel element) throws SQLException, JRException, IOException, Exception {
        ObservableListExemplairesPannier.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesCommandes(element.getId()));
        JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");

        for (int i = 0; i < item.length(); i++) {

            ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"),
                    DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot"))
            );
            exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
            exemplaire.setTotalfact(exemplaire.getTotalHT() + "");

            ObservableListExemplairesPannier.add(exemplaire);
        }
        element.setListProduits(ObservableListExemplairesPannier);
        JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(element.getListProduits());

        HashMap<String, Object> para = new HashMap<>();

        para.put("CollectionBeanParam", itemJRB);
        para.put("Date", element.getCreatedAt());
        para.put("NumDocument", element.getNumeroOrder() + "");
        para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
        para.put("Modele", "Bon de vente");
        Magasin magasin = GetInfoMagasin();
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
        para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");

        para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
        para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
        para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
        para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");
        para.put("Concerner", element.getClient().getNom());
        para.put("codebarre", codebarre);
        para.put("attcodebarre", "Réf :" + attcodebarre);
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("email_Concerner", element.getClient().getEmail().toString() != "null" ? element.getClient().getEmail() : "/");
        para.put("RC_Concerner", element.getClient().getRc().toString() != "null" ? element.getClient().getRc() : "/");
        para.put("NIF_Concerner", element.getClient().getNif().toString() != "null" ? element.getClient().getNif() : "/");
        para.put("NIS_Concerner", element.getClient().getNis().toString() != "null" ? element.getClient().getNis() : "Indéfini");
        para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : " ");
        para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : " ");

        para.put("TotalTTC", element.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TotalHT", element.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TVA", element.getTva());
        para.put("somme_taxe", element.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("remise", (element.getMontantRemise() != null ? element.getMontantRemise() : "0") + " "
                + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
        para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

        JasperDesign jasdi = JRXmlLoader.load("Fichier/BonCommandeA4.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);

        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());

        new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);

    }

    /**
     * Same parameter set as imprimerFactureVente, including the null check and the derived paid
     * amount, rendered with ImpressionFactureVenteA5.jrxml.
     */
    @FXML
    public void imprimerFactureVenteA5(VenteModel element) throws SQLException, JRException, IOException, Exception {

        if (element == null) {
            Alert alert = new Alert(AlertType.WARNING);
            alert.setTitle("Avertissement");
            alert.setHeaderText("Alerte :   ");
            alert.setContentText("Veuillez Sélectionner vente d'abord!");

            alert.showAndWait();
        } else {
            ObservableListExemplairesPannier.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesCommandes(element.getId()));
            JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");

            for (int i = 0; i < item.length(); i++) {

                ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"),
                        DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot"))
                );
                exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
                exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");

                ObservableListExemplairesPannier.add(exemplaire);
            }
            element.setListProduits(ObservableListExemplairesPannier);
            JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(element.getListProduits());

            HashMap<String, Object> para = new HashMap<>();

            para.put("CollectionBeanParam", itemJRB);
            para.put("Date", element.getCreatedAt());
            para.put("NumDocument", element.getNumeroOrder() + "");
            para.put("modalite", element.getVersement() != null ? element.getVersement().getModalite() : "indéfini");
            para.put("Modele", "Facture de vente");
            Magasin magasin = GetInfoMagasin();
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
            para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
            para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");

            para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
            para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
            para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
            para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            para.put("attcodebarre", "Réf :" + attcodebarre);
            para.put("Concerner", element.getClient().getNom());
            para.put("email_Concerner", element.getClient().getEmail());
            para.put("RC_Concerner", element.getClient().getRc().toString() != "null" ? element.getClient().getRc() : " ");
            para.put("NIF_Concerner", element.getClient().getNif().toString() != "null" ? element.getClient().getNif() : " ");
            para.put("NIS_Concerner", element.getClient().getNis().toString() != "null" ? element.getClient().getNis() : "Indéfini");
            para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : " ");
            para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : " ");
            para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
            para.put("TotalTTC", element.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT", element.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_taxe", element.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_timber", element.getMontantTimber() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TVA", element.getTva());
            para.put("timber", element.getTimbre() != null ? element.getTimbre() : "0");
            para.put("remise", (element.getMontantRemise() != null ? element.getMontantRemise() : "0") + " "
                    + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("restant", element.getRestantTotal() + " "
                    + FXMLLoginController.user.getDevise().getDesignation_fr());
            // Same derivation as the full invoice: a TTC of "500" with "0" remaining gives 500.0
            // paid.
            double versementTotal = Double.parseDouble(element.getTotalTTC()) - Double.parseDouble(element.getRestantTotal());

            para.put("vers_total", versementTotal + " "
                    + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("credit_client", element.getClient().getCreditTotal() + " "
                    + FXMLLoginController.user.getDevise().getDesignation_fr());

            para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
            para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionFactureVenteA5.jrxml");
            JasperReport js = JasperCompileManager.compileReport(jasdi);

            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());

            new JasperViewer(jp, false);
            JasperViewer.viewReport(jp, false);

        }

    }

    /**
     * Builds the same action column for the without-delivery table. The only differences from
     * addButtonToTable are the reload after a delete, which uses getVenteSansLivraisonEvent, and
     * the table refreshed after a return.
     */
    private void addButtonToTable1() {
        TableColumn<VenteModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }

        Callback<TableColumn<VenteModel, Void>, TableCell<VenteModel, Void>> cellFactory = new Callback<TableColumn<VenteModel, Void>, TableCell<VenteModel, Void>>() {
            @Override
            public TableCell<VenteModel, Void> call(final TableColumn<VenteModel, Void> param) {
                Tooltip label_update = new Tooltip("Modifier");
                Tooltip label_Delete = new Tooltip("Supprimer");
                Tooltip label_impression = new Tooltip("Imprimer document");
                Tooltip label_Versement = new Tooltip("Nouveau paiement");
                Tooltip label_Detail = new Tooltip("Remboursement");

                final HBox ele = new HBox();

                final TableCell<VenteModel, Void> cell = new TableCell<VenteModel, Void>() {
                    {
                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setFill(Color.valueOf("#148800"));
                        update.setCursor(Cursor.HAND);
                        update.setSize("20");

                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setFill(Color.valueOf("#C02626"));
                        delete.setCursor(Cursor.HAND);
                        delete.setSize("20");

                        FontAwesomeIconView retour = new FontAwesomeIconView();
                        retour.setGlyphName("ARROW_LEFT");
                        retour.setSize("20");
                        retour.setFill(Color.ORANGERED);
                        retour.setCursor(Cursor.HAND);

                        FontAwesomeIconView File = new FontAwesomeIconView();
                        File.setGlyphName("PRINT");
                        File.setFill(Color.valueOf("#155DFC"));
                        File.setCursor(Cursor.HAND);
                        File.setSize("20");

                        FontAwesomeIconView mony = new FontAwesomeIconView();
                        mony.setGlyphName("MONEY");
                        mony.setFill(Color.RED);
                        mony.setCursor(Cursor.HAND);
                        mony.setSize("20");

                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);
                        Tooltip.install(File, label_impression);
                        Tooltip.install(mony, label_Versement);
                        Tooltip.install(retour, label_Detail);

                        ele.getChildren().add(File);
                        ele.getChildren().add(update);
                        ele.getChildren().add(mony);
                        ele.getChildren().add(delete);
                        ele.getChildren().add(retour);
                        ele.setSpacing(10);
                        ele.setAlignment(Pos.CENTER);

                        // The delete handler reads the row at click time, asks for confirmation
                        // and sends the delete only on an "OK" button, as in the first tab.
                        delete.setOnMouseClicked(e -> {
                            VenteModel element = getTableView().getItems().get(getIndex());
                            Alert alert = new Alert(AlertType.CONFIRMATION);
                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer vente ?");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                alert.setTitle("تحذير");
                                alert.setHeaderText("حذف :   ");
                                alert.setContentText("هل أنت متأكد أنك تريد حذف البيع؟");
                            }

                            alert.showAndWait();
                            if (alert.getResult().getText().equals("OK")) {
                                try {
                                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteVentesCommandes(element.getId()));
                                    Alert Message = new Alert(AlertType.INFORMATION);
                                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                                        Message.setTitle("Information");
                                        Message.setHeaderText("Suppression :   ");
                                    }
                                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                                        Message.setTitle("معلومة");
                                        Message.setHeaderText("حذف :   ");
                                    }
                                    // The text returned by the delete call is shown as is;
                                    // getVenteSansLivraisonEvent then reloads this tab when it is
                                    // selected.
                                    Message.setContentText(result);
                                    Message.showAndWait();
                                    //Refrech
                                    getVenteSansLivraisonEvent();

                                } catch (Exception ex) {
                                    System.out.println("err supp " + ex);
                                }
                            }

                        });
                        update.setOnMouseClicked(e -> {
                            VenteModel element = getTableView().getItems().get(getIndex());

                            try {
                                Details(element);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        });

                        mony.setOnMouseClicked(e -> {
                            VenteModel element = getTableView().getItems().get(getIndex());
                            try {
                                AjouterVersementClient(element);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        });

                        retour.setOnMouseClicked(e -> {
                            VenteModel element = getTableView().getItems().get(getIndex());

                            try {
                                RetourVent(element);

                            } catch (Exception error) {

                            }
                            // Refreshes the second table, the one this column belongs to.
                            tabCommandesClient1.refresh();

                        });

                        File.setOnMouseClicked(e -> {

                            VenteModel element = getTableView().getItems().get(getIndex());
                            try {
                                Imprimer(element);

                            } catch (Exception ex) {
                                ex.printStackTrace();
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

        // Added after the FXML columns, so it is the last column, the one ExportDonnee1 leaves
        // without a header title.
        colBtn.setCellFactory(cellFactory);
        colBtn.setPrefWidth(15.0);
        tabCommandesClient1.getColumns().add(colBtn);

    }
}
