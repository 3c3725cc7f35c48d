/*
 * Lists invoiced counter sales in a paginated table, loading one page at a time from the HTTP API
 * in a background Task. Three page factories share the table and the static backing list: the
 * plain listing, a text search, and a date and user filter. Each row has icon actions that edit,
 * pay, delete, return or print a sale, and delete, edit and payment reload the listing afterwards.
 * Every print method fetches the sale's lines into the shared static basket, gathers store, user
 * and client values into a parameter map, and fills a JasperReports template. ExportDonnee writes
 * the displayed rows to an .xlsx workbook, and labels follow the logged-in user's language, fr or
 * arb.
 */
package torlabex.Ventes.VentesFacture;

import com.jfoenix.controls.JFXButton;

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
import java.util.Collection;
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
     * Stage opened by Supprimer. Because the field is static, it holds the window most recently
     * created by any instance of this controller.
     */
    protected static Stage AjouterStage;
    /**
     * The one table reused by every page: each page factory returns this same node and only
     * replaces its items. The actions column is appended to it at startup.
     */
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
     * Public static list backing the table. initialize replaces it with a fresh list, and each
     * successful page task refills it with setAll, so the table shows exactly one page of sales at
     * a time.
     */
    public static ObservableList<VenteModel> RecevedDataHttp;
    /**
     * Static working list of sale lines, shared by all instances. RetourVent and every print
     * method clear it, refill it from the sale details, and attach it to the sale with
     * setListProduits before using it.
     */
    static ObservableList<ExemplaireModel> ObservableListExemplairesPannier = FXCollections.observableArrayList();

    //Teeeext Field
    @FXML
    private TextField Text_Recherche;

    //Paginatiion
    @FXML
    private StackPane stackPaneBlack;
    /**
     * Together with stackPaneBlack, this overlay is shown when a page request starts and hidden in
     * both the success and the failure handlers, so it stays up only while a task runs.
     */
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private VBox vBoxAttendre;
    @FXML
    private Pagination pagination;
    protected int total = 0;
    protected int per_page = 1;
    @FXML
    private JFXButton btn_add;
    private Stage save;
    @FXML
    private JFXButton exporter;

    /**
     * Filter criteria read by CreatePageFiltrage. They stay empty until GetDataFiltrage stores the
     * values chosen in the filter window, and they are copied into locals before each background
     * request.
     */
    private String datedebut = "";
    private String datefin = "";
    private String IdUser = "";

    @FXML
    private Button filtrer;
    @FXML
    private Label label_filtrer;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Sets the static reload flag on the filter controller each time this screen loads; what
        // the flag does is decided by FiltrageGeneraleController.
        FiltrageGeneraleController.reload = true;

        // The two language checks are separate ifs, so at most one matches a given value; for any
        // other language the labels keep their FXML text.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        try {
            // A fresh backing list is created before any page can load, because the succeeded
            // handlers call setAll on it and a null list would make them throw.
            RecevedDataHttp = FXCollections.observableArrayList();
            initTableStock();
            // The actions column is added after initTableStock, so it always sits last;
            // ExportDonnee relies on this when it skips the final column.
            addButtonToTable();
            // Installs the plain listing page factory, through which the Pagination control builds
            // its first page.
            GetData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Search listeners are attached outside the try block, so they are installed even when
        // table setup or the first load throws.
        SearchMethode();

    }

    /**
     * Binds the columns to VenteModel values. The client and creator columns read nested objects
     * and return an empty string when the sale has none, so no cell holds null. The number, date
     * and TTC columns use PropertyValueFactory, which finds the named property or getter on
     * VenteModel by reflection.
     */
    private void initTableStock() {
        col_client.setCellValueFactory((cellData) -> {
            ModeleClient clientTMP = cellData.getValue().getClient();
            String nom = (clientTMP != null) ? clientTMP.getNom() : "";
            return new SimpleStringProperty(nom);
        });

        col_numclient.setCellValueFactory((cellData) -> {
            ModeleClient client = cellData.getValue().getClient();
            String num = (client != null) ? client.getPhone() : "";
            return new SimpleStringProperty(num);
        });

        // Property names must match VenteModel exactly. A name that matches nothing gives the
        // factory no value, so the cells show empty instead of raising an error.
        col_num.setCellValueFactory(new PropertyValueFactory<>("numeroOrder"));
        col_date.setCellValueFactory(new PropertyValueFactory<>("createdAt"));
        col_ttc.setCellValueFactory(new PropertyValueFactory<>("totalTTC"));

        // Shows the name of the user who created the sale, or an empty string when createur is
        // null.
        col_user.setCellValueFactory((cellData) -> {
            ModeleUserAdmin createur = cellData.getValue().getCreateur();
            String nom = (createur != null) ? createur.getName() : "";
            return new SimpleStringProperty(nom);
        });

    }

    /**
     * Switches the pagination to the plain listing. Delete, edit, new sale and payment call it to
     * reload, since the Pagination control builds each page through the installed factory and so
     * starts a CreatePage task.
     */
    private void GetData() throws Exception {
        pagination.setPageFactory((pageIndex) -> CreatePage(pageIndex));
    }

    /**
     * Adds the actions column. The cell factory builds a fresh HBox, icon set and tooltips for
     * every cell it creates, because a JavaFX node can have only one parent and each cell needs
     * its own graphic.
     */
    private void addButtonToTable() {
        TableColumn<VenteModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            // The Arabic header for the actions column; the French branch uses Plus info.
            colBtn = new TableColumn("المزيد");

        }
        // The TableView calls this each time it needs a new cell for the column, then reuses those
        // cells for different rows as the user scrolls.
        Callback<TableColumn<VenteModel, Void>, TableCell<VenteModel, Void>> cellFactory = new Callback<TableColumn<VenteModel, Void>, TableCell<VenteModel, Void>>() {
            @Override
            public TableCell<VenteModel, Void> call(final TableColumn<VenteModel, Void> param) {
                // Tooltip texts are fixed French strings, whatever the user's language.
                Tooltip label_update = new Tooltip("Modifier");
                Tooltip label_Delete = new Tooltip("Supprimer");
                Tooltip label_impression = new Tooltip("Imprimer document");
                Tooltip label_Versement = new Tooltip("Nouveau paiement");
                Tooltip label_Detail = new Tooltip("Remboursement");
                // Holds the icons of this single cell. updateItem sets it as the cell's graphic on
                // non-empty rows.
                HBox ele = new HBox();
                final TableCell<VenteModel, Void> cell = new TableCell<VenteModel, Void>() {
                    {
                        // The instance initializer runs once per cell: it creates the five icons
                        // and wires their click handlers. Colours are parsed from hex strings with
                        // Color.valueOf, and sizes are passed as strings to FontAwesomeIconView.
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
                        // Insertion order sets the left-to-right order of the icons: print, edit,
                        // payment, delete, return.
                        ele.getChildren().add(File);
                        ele.getChildren().add(update);
                        ele.getChildren().add(mony);
                        ele.getChildren().add(delete);
                        ele.getChildren().add(retour);
                        // Adds 10 pixels between the icons and centres the group in the cell.
                        ele.setSpacing(10);
                        ele.setAlignment(Pos.CENTER);
                        // Delete handler. It asks for confirmation in the user's language, sends
                        // the delete request for the row's sale id, and shows the server's reply
                        // text.
                        delete.setOnMouseClicked((e) -> {
                            // The row's sale is looked up from getIndex when the click happens. A
                            // recycled cell therefore acts on the row it currently shows, not the
                            // row it was created for.
                            VenteModel element = getTableView().getItems().get(getIndex());
                            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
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
                            // showAndWait blocks until the dialog closes, so the chosen button can
                            // be read on the next line.
                            alert.showAndWait();

                            // Only a button whose text is OK leads to deletion; cancelling or
                            // closing the dialog skips the request.
                            if (alert.getResult().getText().equals("OK")) {
                                String result = null;

                                try {
                                    // The raw response string from httpPostDelete becomes the
                                    // content of the information dialog below.
                                    result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteVentesComptoir(element.getId()));
                                    Alert Message = new Alert(Alert.AlertType.INFORMATION);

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
                                    // Reloads the listing after the message is dismissed, so the
                                    // deleted sale leaves the current page. Any exception from the
                                    // request, the dialog or the reload is only printed to
                                    // standard output.
                                    GetData();
                                } catch (Exception ex) {
                                    System.out.println("err supp " + ex);
                                }

                            }
                        });
                        update.setOnMouseClicked((e) -> {
                            // Edit opens the sale in the details window through Modifier.
                            // Failures, FXML load errors included, are printed and leave the table
                            // unchanged.
                            VenteModel element = getTableView().getItems().get(getIndex());
                            try {
                                Modifier(element);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });
                        mony.setOnMouseClicked((e) -> {
                            // Payment opens the payment window, filled in from this sale, through
                            // AjouterVersementClient.
                            VenteModel element = getTableView().getItems().get(getIndex());
                            try {
                                AjouterVersementClient(element);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });

                        retour.setOnMouseClicked((e) -> {

                            VenteModel element = getTableView().getItems().get(getIndex());

                            try {
                                // Exceptions from the return window are swallowed here. The table
                                // is refreshed either way, so rows redraw with any values changed
                                // on the sale objects.
                                RetourVent(element);
                            } catch (Exception e1) {
                            }
                            tabCommandesClient.refresh();
                        });
                        File.setOnMouseClicked((e) -> {
                            VenteModel element = getTableView().getItems().get(getIndex());
                            try {
                                // Print first asks which document to produce through Imprimer,
                                // which then calls one of the report methods.
                                Imprimer(element);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });

                    }

                    // Rows past the end of the data are empty cells; clearing the graphic there
                    // keeps the icons off blank rows.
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

        // prefWidth is only a preference; the table's resize policy and the column constraints
        // decide the final width.
        colBtn.setCellFactory(cellFactory);
        colBtn.setPrefWidth(15);
        tabCommandesClient.getColumns().add(colBtn);

    }

    /**
     * Opens the details window for a new sale. The controller gets the window through initWindow
     * before OpenWithParametrs shows it, and the listing reloads once OpenWithParametrs returns.
     */
    @FXML
    private void Ajouter(ActionEvent event) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VentesFacture/DetailsVente.fxml"));

        // load must run before getController, because FXMLLoader returns no controller until the
        // FXML has been loaded.
        Parent root = fxmlLoader.load();
        //Get controller
        DetailsVenteController controller = fxmlLoader.<DetailsVenteController>getController();

        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Ajouter vente", true);
        GetData();

    }

    /**
     * Opens the same details window as Ajouter, but initForUpdate first loads the chosen sale into
     * it. The listing reloads after the window call returns, so edits appear in the table.
     */
    @FXML
    private void Modifier(VenteModel venteTMP) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Ventes/VentesFacture/DetailsVente.fxml"));

        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();
        //Get controller
        DetailsVenteController controller = fxmlLoader.<DetailsVenteController>getController();

        //Init Window
        controller.initForUpdate(venteTMP, windowsTMP);

        //Lunch details window
        windowsTMP.OpenWithParametrs(root, "Update Achat", true);
        GetData();
    }

    /**
     * Opens a separate deletion form in a non-resizable, application-modal stage and blocks until
     * it closes. The stage is kept in the static AjouterStage field.
     */
    @FXML
    private void Supprimer(ActionEvent ev) throws IOException {

        Parent newRoot = FXMLLoader.load(getClass().getResource("/torlabex/VentesPackage/SupprimerFXML.fxml"));

        Scene newScene = new Scene(newRoot);
        AjouterStage = new Stage();
        AjouterStage.setTitle("Supprimer type de produit");
        AjouterStage.setScene(newScene);
        AjouterStage.initModality(Modality.APPLICATION_MODAL);
        AjouterStage.setResizable(false);
        AjouterStage.showAndWait();

    }

    /**
     * Switches the pagination to search mode. CreatePageSearch then builds each page with the text
     * that is in the field at the moment that page is requested.
     */
    private void GetDataSearch() throws Exception {
        pagination.setPageFactory((pageIndex) -> CreatePageSearch(pageIndex));

    }

    /**
     * Wires the search field. Emptying it returns to the plain listing straight away; Enter starts
     * a search, or shows a warning in the user's language when the field is empty.
     */
    private void SearchMethode() {
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.isEmpty() || newValue == null) {
                try {
                    GetData();
                } catch (Exception e) {
                }

            }
        });
        // An anonymous EventHandler receives key presses. Only ENTER is acted on, and other keys
        // pass through to normal typing.
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override

            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    // Enter on an empty field shows an information dialog instead of searching;
                    // the text listener above has already returned to the plain listing when the
                    // field was emptied.
                    if (Text_Recherche.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher,veuillez entrer chaine de caractère"
                                    + "dans le champ de recherche!");
                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تحذير");
                            alert.setHeaderText("تحذير :   ");
                            alert.setContentText("إذا كنت تريد البحث، يرجى إدخال سلسلة الأحرف في حقل البحث!");

                        }

                        alert.showAndWait();

                    } else {
                        try {
                            // Errors from installing the search factory are ignored here; a
                            // failure inside the page task only hides the loading overlay.
                            GetDataSearch();
                        } catch (Exception e1) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Prepares a return for a sale. It loads the return window's FXML, fetches the sale details,
     * rebuilds the lines into the shared basket, attaches them to the sale, and opens the window
     * with the comptoir source type.
     */
    @FXML
    private void RetourVent(VenteModel data) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/VenteRetourne/DetailVenteRetour.fxml"));

        Parent root = fxmlLoader.load();
        // The static basket is cleared first, so lines from an earlier sale or print are not mixed
        // into this one.
        ObservableListExemplairesPannier.clear();

        // The details are fetched synchronously on the FX thread, so the UI waits for this
        // request. A network or JSON error propagates to the caller.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(data.getId()));
        // getJSONArray throws when data has no exemplaires array, so a response without it stops
        // the return before the window opens.
        JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        for (int i = 0; i < item.length(); i++) {
            // Each stocked line combines the product details with the depot it came from. The
            // quantity and unit price come from the sale line, not from the product.
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"),
                    DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
            // get(...).toString() accepts both numbers and strings from the JSON, so 3 and "3"
            // both become the text 3.
            exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
            // setTotalHT derives the line total from the quantity and price strings set above.
            // Totalfact then stores that result as text through string concatenation.
            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
            exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
            ObservableListExemplairesPannier.add(exemplaire);
        }

        // Out-of-stock lines are optional in the response. When present they have no product
        // record, so each one is built field by field and flagged with setHorsStock(true).
        if (objectTMP.getJSONObject("data").has("hors_stock")) {
            System.out.println("has exemp hors stock ");
            JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
            for (int i = 0; i < hors_stock.length(); i++) {
                ExemplaireModel exemplaireTMP = new ExemplaireModel();
                exemplaireTMP.setHorsStock(true);
                // reference is read only when the key exists, because JSONObject.get throws
                // JSONException on a missing key. id, designation, prix and quantite have no such
                // guard and must be present.
                if (hors_stock.getJSONObject(i).has("reference")) {
                    exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                }

                exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                // One prix value fills the sale, wholesale and retail prices alike, so any of them
                // read later gives the same amount.
                exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                exemplaireTMP.setQuantiteActuel("10000");
                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaireTMP);

            }
        }
        // The sale now points at the shared basket. The return controller receives the sale, and
        // the string comptoir names the kind of sale to that controller.
        data.setListProduits(ObservableListExemplairesPannier);
        //Get controller
        DetailVenteRetourController controller = fxmlLoader.<DetailVenteRetourController>getController();
        //Init Window
        controller.initWindow(windowsTMP, data,"comptoir");
        //Lunch details window
        windowsTMP.OpenWithParametrs(root, "Update Achat", true);
    }

    /**
     * Builds and displays the full-size invoice. With a sale, it fetches the details including the
     * barcode values, rebuilds the lines, collects store, user, client and sale values into the
     * parameter map, then compiles and fills ImpressionFactureVente.jrxml.
     */
    @FXML
    public void imprimerFactureVente(VenteModel element) throws SQLException, JRException, IOException, Exception {
        // A null sale only shows a warning and returns, without sending any request.
        if (element == null) {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle("Avertissement");
            alert.setHeaderText("Alerte :   ");
            alert.setContentText("Veuillez Sélectionner vente d'abord!");
            alert.showAndWait();
        } else {

            // Clearing first matters because the list is static and shared with RetourVent and the
            // other print methods.
            ObservableListExemplairesPannier.clear();

            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));
            JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            // getString throws when codeBarre or codeBarreAttribut is missing, so the print stops
            // before any report is built.
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
            for (int i = 0; i < item.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"),
                        DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
                exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaire);
            }

            if (objectTMP.getJSONObject("data").has("hors_stock")) {
                System.out.println("has exemp hors stock ");
                JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
                for (int i = 0; i < hors_stock.length(); i++) {
                    ExemplaireModel exemplaireTMP = new ExemplaireModel();
                    exemplaireTMP.setHorsStock(true);
                    exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                    if (hors_stock.getJSONObject(i).has("reference")) {
                        exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                    }

                    exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                    exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                    exemplaireTMP.setQuantiteActuel("10000");
                    exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                    exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
                    ObservableListExemplairesPannier.add(exemplaireTMP);

                }
            }
            element.setListProduits(ObservableListExemplairesPannier);

            // The lines reach the report as a bean data source placed under the
            // CollectionBeanParam parameter, while the main report itself is filled from an empty
            // data source.
            JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource((Collection<?>) element.getListProduits());

            HashMap<String, Object> para = new HashMap<>();
            // Store details are fetched again on every print. Phone, email and site print as a
            // slash when null, and Tel and Tel2 both take the same store phone.
            Magasin magasin = GetInfoMagasin();
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
            para.put("Tel2", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
            para.put("Email", (magasin.getEmail() != null) ? magasin.getEmail() : "/");
            para.put("Site", (magasin.getSiteWeb() != null) ? magasin.getSiteWeb() : "/");
            // RC, NIF and NIS come from the logged-in user, not from the store, and each prints as
            // a slash when null.
            para.put("RC", (FXMLLoginController.user.getRc() != null) ? FXMLLoginController.user.getRc() : "/");
            para.put("NIF", (FXMLLoginController.user.getNif() != null) ? FXMLLoginController.user.getNif() : "/");
            para.put("NIS", (FXMLLoginController.user.getNis() != null) ? FXMLLoginController.user.getNis() : "/");
            para.put("Adresse", (magasin.getAdresse() != "null") ? magasin.getAdresse() : "/");
            para.put("CollectionBeanParam", itemJRB);
            para.put("Date", element.getCreatedAt());
            para.put("NumDocument", element.getNumeroOrder() + "");
            // The amount in words is the sale's text total followed directly by the currency's
            // en_lettre suffix, with no space between them.
            para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
            // The payment method comes from the sale's versement when there is one, otherwise the
            // word indéfini is printed.
            para.put("modalite", (element.getVersement() != null) ? element.getVersement().getModalite() : "indéfini");

            para.put("Modele", "Facture de vente");
            // The logo comes from the logged-in user record and is passed unchanged to the
            // template.
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            // The barcode attribute is prefixed with Réf :, so an attribute A12 prints as Réf
            // :A12.
            para.put("attcodebarre", "Réf :" + attcodebarre);
            para.put("Concerner", element.getClient().getNom());
            // Each of these client fields prints a fallback when the value is null or when its
            // text is the word null. The fallback is a slash, or Indéfini for NIS.
            para.put("email_Concerner", element.getClient().getEmail() != null && !"null".equals(element.getClient().getEmail().toString()) ? element.getClient().getEmail() : "/");
            para.put("RC_Concerner", element.getClient().getRc() != null && !"null".equals(element.getClient().getRc().toString()) ? element.getClient().getRc() : "/");
            para.put("NIF_Concerner", element.getClient().getNif() != null && !"null".equals(element.getClient().getNif().toString()) ? element.getClient().getNif() : "/");
            para.put("NIS_Concerner", element.getClient().getNis() != null && !"null".equals(element.getClient().getNis().toString()) ? element.getClient().getNis() : "Indéfini");
            para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : " ");
            para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : " ");
            // Money fields add a space and the currency's French designation to the amount text;
            // TotalTTC 1500 with designation EUR prints as 1500 EUR.
            para.put("TotalTTC", element.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT", element.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_taxe", element.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            // somme_timber uses the stamp amount already stored on the sale, whereas the A5 and
            // small order forms compute it from the rate.
            para.put("somme_timber", element.getMontantTimber() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TVA", element.getTva());
            // timber falls back to the string 0 when the sale has no stamp value; TVA is passed as
            // the sale returns it.
            para.put("timber", element.getTimbre() != null ? element.getTimbre() : "0");
            para.put("remise", (element.getMontantRemise() != null ? element.getMontantRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("restant", element.getRestantTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            // The amount paid is TTC minus the remaining balance, both parsed as doubles. TTC 1500
            // and restant 400 give 1100.0, with the trailing .0 that double concatenation
            // produces. A string that fails to parse throws NumberFormatException and stops the
            // print.
            double versementTotal = Double.parseDouble(element.getTotalTTC()) - Double.parseDouble(element.getRestantTotal());
            para.put("vers_total", versementTotal + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("credit_client", element.getClient().getCreditTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
            para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

            // The template path is relative, so it resolves against the process working directory.
            // The report is compiled from XML on every call.
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionFactureVente.jrxml");

            JasperReport js = JasperCompileManager.compileReport(jasdi);
            // JREmptyDataSource with no count yields a single record, so the main report prints
            // once and the lines come from the parameter source.
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());

            JasperViewer jv = new JasperViewer(jp, false);
            // viewReport with false opens the viewer without exiting the application when the
            // viewer window is closed.
            JasperViewer.viewReport(jp, false);
        }
    }

    /**
     * Prints the Bon de vente model through BonCommande.jrxml. It rebuilds the lines like the
     * invoice, but its money fields are only totals, tax and discount; payment, stamp, paid and
     * credit parameters are not set.
     */
    @FXML
    public void imprimerBonVente(VenteModel element) throws SQLException, JRException, IOException, Exception {

        ObservableListExemplairesPannier.clear();

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));
        JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
        for (int i = 0; i < item.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"),
                    DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
            exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
            ObservableListExemplairesPannier.add(exemplaire);
        }

        if (objectTMP.getJSONObject("data").has("hors_stock")) {
            System.out.println("has exemp hors stock ");
            JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
            for (int i = 0; i < hors_stock.length(); i++) {
                ExemplaireModel exemplaireTMP = new ExemplaireModel();
                exemplaireTMP.setHorsStock(true);
                exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                if (hors_stock.getJSONObject(i).has("reference")) {
                    exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                }
                exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                exemplaireTMP.setQuantiteActuel("10000");
                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaireTMP);

            }
        }
        element.setListProduits(ObservableListExemplairesPannier);

        JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource((Collection<?>) element.getListProduits());

        HashMap<String, Object> para = new HashMap<>();
        para.put("CollectionBeanParam", itemJRB);
        // Date is the sale's creation date as the model holds it, passed without reformatting.
        para.put("Date", element.getCreatedAt());
        para.put("NumDocument", element.getNumeroOrder() + "");
        para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
        // Modele supplies the document title text to the template; this method and the A4 and A5
        // sale slips all use Bon de vente.
        para.put("Modele", "Bon de vente");
        Magasin magasin = GetInfoMagasin();
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("Tel", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
        para.put("Tel2", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
        para.put("Email", (magasin.getEmail() != null) ? magasin.getEmail() : "/");
        para.put("Site", (magasin.getSiteWeb() != null) ? magasin.getSiteWeb() : "/");
        para.put("RC", (FXMLLoginController.user.getRc() != null) ? FXMLLoginController.user.getRc() : "/");
        para.put("NIF", (FXMLLoginController.user.getNif() != null) ? FXMLLoginController.user.getNif() : "/");
        para.put("NIS", (FXMLLoginController.user.getNis() != null) ? FXMLLoginController.user.getNis() : "/");
        para.put("Adresse", (magasin.getAdresse() != "null") ? magasin.getAdresse() : "/");
        para.put("Concerner", element.getClient().getNom());
        para.put("codebarre", codebarre);
        para.put("attcodebarre", "Réf :" + attcodebarre);
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        // toString is called on the client's email, RC, NIF and NIS, so each of them must be
        // non-null for this print to go ahead.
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
        para.put("remise", (element.getMontantRemise() != null ? element.getMontantRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
        para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

        // The template is read from Fichier/BonCommande.jrxml, relative to the working directory.
        JasperDesign jasdi = JRXmlLoader.load("Fichier/BonCommande.jrxml");

        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());

        JasperViewer jv = new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
    }

    /**
     * Builds one page of the plain listing. Pagination calls it on the FX thread with a zero-based
     * index. It shows the overlay, starts a background Task for the API page, and returns the
     * shared table at once; the items are replaced when the task succeeds.
     */
    private Node CreatePage(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
        // The API counts pages from 1, so pagination index 0 requests ?page=1 and index 4 requests
        // ?page=5.
        int pageAPI = pageindex + 1;

        // The Task's value is the page's list of sales; the succeeded handler reads it with
        // getValue on the FX thread.
        Task<ObservableList<VenteModel>> task = new Task<ObservableList<VenteModel>>() {
            @Override
            protected ObservableList<VenteModel> call() throws Exception {
                ObservableList<VenteModel> tempList = FXCollections.observableArrayList();

                try {
                    // This runs on the worker thread, and nothing in call touches the UI directly.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllVentesComptoirFacture() + "?page=" + pageAPI);

                    // The page count comes from meta.last_page. Pagination is a UI control, so the
                    // update is posted to the FX thread and applied only when the count differs.
                    // With last_page 7, the control shows 7 pages and up to 7 indicator buttons;
                    // without meta, the count stays as it was.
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
                        // VenteModel.fromJson maps each sale. One malformed entry throws and fails
                        // the whole page, while an empty data array leaves the table empty.
                        tempList.add(VenteModel.fromJson(element.getJSONObject(i)));
                    }

                    return tempList;
                } catch (Exception ex) {
                    throw ex; // lets onFailed handle it
                }

            }
        };

        // onSucceeded
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);

            // Safe: inside onSucceeded it's in FX thread
            RecevedDataHttp.setAll(task.getValue());
            // After the list is refilled, the header's height is passed on again through
            // updateTableHeaderBinding.
            tabCommandesClient.setItems(RecevedDataHttp);
            updateTableHeaderBinding(tabCommandesClient);
        });

        // onFailed
        task.setOnFailed(event -> {
            // A failure hides the overlay and prints the task's exception; the table keeps the
            // previous page's items.
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);

            // log specifically, don't swallow silently:
            task.getException().printStackTrace();
        });

        // start in background
        Thread th = new Thread(task);
        // A daemon thread, so a pending request does not keep the JVM running after the
        // application closes.
        th.setDaemon(true);
        th.start();

        // The same table node is returned for every page index, so Pagination shows the table
        // while its data is still loading.
        return tabCommandesClient;

    }

    /**
     * Search version of CreatePage. It uses the same overlay, page numbering and meta handling,
     * and adds the search text to the query.
     */
    private Node CreatePageSearch(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);

        // The text is read here, on the FX thread, and captured. The worker never touches the
        // TextField, and later typing does not change a request already running.
        String searchTerm = Text_Recherche.getText();
        int pageAPI = pageindex + 1;

        Task<ObservableList<VenteModel>> task = new Task<ObservableList<VenteModel>>() {
            @Override
            protected ObservableList<VenteModel> call() throws Exception {
                ObservableList<VenteModel> tempList = FXCollections.observableArrayList();
                try {
                    // The term is URL-encoded as UTF-8 before it is appended, so spaces and
                    // symbols survive: Ali B becomes Ali+B and & becomes %26.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllVentesComptoirFacture() + "?search=" + URLEncoder.encode(String.valueOf(searchTerm), "UTF-8") + "&page=" + pageAPI);

                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        // The page count is updated on the FX thread as in CreatePage; a search
                        // whose last_page is 2 narrows the control to two pages.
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
            // Search results replace the backing list in the same way as the plain listing.
            RecevedDataHttp.setAll(task.getValue());
            tabCommandesClient.setItems(RecevedDataHttp);
            updateTableHeaderBinding(tabCommandesClient);

        }
        );
        // On failure only the overlay is hidden. The table keeps its previous items, and the
        // exception is not logged here.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });

        // start in background
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        return tabCommandesClient;
    }

    /**
     * Filter version of CreatePage. The dates and user id stored by GetDataFiltrage are copied
     * into effectively final locals, which the Task's inner class requires.
     */
    private Node CreatePageFiltrage(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);

        int pageAPI = pageindex + 1;
        String start = datedebut;
        String end = datefin;
        String userId = IdUser;

        Task<ObservableList<VenteModel>> task = new Task<ObservableList<VenteModel>>() {
            @Override
            protected ObservableList<VenteModel> call() throws Exception {
                ObservableList<VenteModel> tempList = FXCollections.observableArrayList();
                try {
                    // getRouteFiltrageDate receives the journal path, the 1-based page number as a
                    // string, the start and end dates and the user id.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteFiltrageDate("/api/v1/journal-ventes-comptoir-facture", String.valueOf(pageAPI), start, end, userId));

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

        }
        );
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });

        // start in background
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        return tabCommandesClient;
    }

    /**
     * Passes the table header's height property to TorlaBex.bindRowHeight. lookup finds skin nodes
     * only once the table has a skin; when it returns null, a listener on skinProperty binds as
     * soon as a skin arrives.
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
     * French labels for the search field, the add button and the columns. The filter label, the
     * export button and the phone column keep their FXML text in this mode.
     */
    @FXML
    public void VersionFR() {
        Text_Recherche.setPromptText("tapez pour chercher d'un vente");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);
        btn_add.setText("Ajouter");
        col_num.setText("N°Vente");
        col_user.setText("Nom d'utilisateur");
        col_client.setText("Client");
        col_date.setText("Date de vente");
        col_ttc.setText("Montant TTC");

    }

    /**
     * Arabic labels, with the search text right-aligned for right-to-left reading. It also sets
     * the filter label, the export button and the phone column, which VersionFR leaves untouched.
     */
    @FXML
    public void VersionArb() {
        label_filtrer.setText("البحث");
        Text_Recherche.setPromptText("اكتب للبحث ");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        btn_add.setText("أضف");
        exporter.setText("حفظ بصيغة ايكسل");
        col_num.setText("رقم ");
        col_user.setText("اسم المستخدم");
        col_client.setText("الزبون");
        col_date.setText("ناريخ البيع");
        col_ttc.setText("المبلغ الاجمالي شامل لضريبة");
        col_numclient.setText("رقم الهاتف");

    }

    /**
     * Prints the delivery note through ImpressionBonLivraison.jrxml. Stocked lines also get
     * QuantiteVendu set to the sold quantity. Apart from the lines, no sale totals are passed.
     */
    @FXML
    public void imprimerBonLivraison(VenteModel element) throws SQLException, JRException, IOException, Exception {
        if (element == null) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");
            alert.showAndWait();
        } else {
            ObservableListExemplairesPannier.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));
            JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
            for (int i = 0; i < item.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"),
                        DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteVendu(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
                exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaire);
            }

            if (objectTMP.getJSONObject("data").has("hors_stock")) {
                System.out.println("has exemp hors stock ");
                JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
                for (int i = 0; i < hors_stock.length(); i++) {
                    ExemplaireModel exemplaireTMP = new ExemplaireModel();
                    exemplaireTMP.setHorsStock(true);
                    exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                    if (hors_stock.getJSONObject(i).has("reference")) {
                        exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                    }
                    exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                    exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());

                    exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                    exemplaireTMP.setQuantiteActuel("10000");
                    exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                    exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
                    ObservableListExemplairesPannier.add(exemplaireTMP);

                }
            }
            // The sale now holds the same basket instance that is handed to the report below.
            element.setListProduits(ObservableListExemplairesPannier);

            JRBeanCollectionDataSource itemLivreurs = new JRBeanCollectionDataSource((Collection<?>) element.getListProduits());

            HashMap<String, Object> para = new HashMap<>();
            para.put("CollectionBeanParam", itemLivreurs);
            para.put("Date", element.getCreatedAt());
            // On this note a null order number prints as Indéfini, whereas methods that
            // concatenate an empty string print the text null.
            para.put("NumDocument", element.getNumeroOrder() != null ? element.getNumeroOrder() : "Indéfini");

            para.put("Modele", "Bon de Livraison");
            Magasin magasin = GetInfoMagasin();
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
            para.put("Tel2", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
            para.put("Email", (magasin.getEmail() != null) ? magasin.getEmail() : "/");
            para.put("Site", (magasin.getSiteWeb() != null) ? magasin.getSiteWeb() : "/");
            para.put("RC", (FXMLLoginController.user.getRc() != null) ? FXMLLoginController.user.getRc() : "/");
            para.put("NIF", (FXMLLoginController.user.getNif() != null) ? FXMLLoginController.user.getNif() : "/");
            para.put("NIS", (FXMLLoginController.user.getNis() != null) ? FXMLLoginController.user.getNis() : "/");
            para.put("Adresse", (magasin.getAdresse() != "null") ? magasin.getAdresse() : "/");
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            para.put("attcodebarre", "Réf :" + attcodebarre);
            // These puts replace the Tel, Tel2, Email and Site values set from the store above,
            // because HashMap.put overwrites an existing key. The note therefore shows the
            // logged-in user's phone and email, Indéfini when either is null, and a blank site.
            para.put("Tel", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
            para.put("Tel2", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
            para.put("Email", FXMLLoginController.user.getEmail() != null ? FXMLLoginController.user.getEmail() : "Indéfini");
            para.put("Site", " ");
            // Ccp and the two bank fields are passed as single spaces, so the template gets a
            // value for each.
            para.put("Ccp", " ");
            para.put("Banque1", " ");
            para.put("Banque2", " ");
            para.put("Concerner", element.getClient().getNom());
            // A missing client address or phone prints as Indéfini on this note, not as the blank
            // used on the invoices.
            para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : "Indéfini");
            para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : "Indéfini");
            para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
            para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

            // The template is read from Fichier/ImpressionBonLivraison.jrxml, relative to the
            // working directory.
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionBonLivraison.jrxml");

            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());

            JasperViewer jv = new JasperViewer(jp, false);
            JasperViewer.viewReport(jp, false);
        }

    }

    /**
     * The same delivery note as imprimerBonLivraison, filled into the A5 template
     * ImpressionBonLivraisonA5.jrxml. The parameter sets are identical, so keep the two in step
     * when either changes.
     */
    @FXML
    public void imprimerBonLivraisonA5(VenteModel element) throws SQLException, JRException, IOException, Exception {
        if (element == null) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");
            alert.showAndWait();
        } else {
            ObservableListExemplairesPannier.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));
            JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
            for (int i = 0; i < item.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"),
                        DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
                // Stocked lines get the quantity in both QuantiteVendu and QuantiteAvendre;
                // out-of-stock lines below set only QuantiteAvendre.
                exemplaire.setQuantiteVendu(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
                exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaire);
            }

            if (objectTMP.getJSONObject("data").has("hors_stock")) {
                System.out.println("has exemp hors stock ");
                JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
                for (int i = 0; i < hors_stock.length(); i++) {
                    ExemplaireModel exemplaireTMP = new ExemplaireModel();
                    exemplaireTMP.setHorsStock(true);
                    exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                    if (hors_stock.getJSONObject(i).has("reference")) {
                        exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                    }

                    exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                    exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());

                    exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                    exemplaireTMP.setQuantiteActuel("10000");
                    exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                    exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
                    ObservableListExemplairesPannier.add(exemplaireTMP);

                }
            }
            element.setListProduits(ObservableListExemplairesPannier);

            JRBeanCollectionDataSource itemLivreurs = new JRBeanCollectionDataSource((Collection<?>) element.getListProduits());

            HashMap<String, Object> para = new HashMap<>();
            para.put("CollectionBeanParam", itemLivreurs);
            para.put("Date", element.getCreatedAt());
            para.put("NumDocument", element.getNumeroOrder() != null ? element.getNumeroOrder() : "Indéfini");

            para.put("Modele", "Bon de Livraison");
            Magasin magasin = GetInfoMagasin();
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
            para.put("Tel2", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
            para.put("Email", (magasin.getEmail() != null) ? magasin.getEmail() : "/");
            para.put("Site", (magasin.getSiteWeb() != null) ? magasin.getSiteWeb() : "/");
            para.put("RC", (FXMLLoginController.user.getRc() != null) ? FXMLLoginController.user.getRc() : "/");
            para.put("NIF", (FXMLLoginController.user.getNif() != null) ? FXMLLoginController.user.getNif() : "/");
            para.put("NIS", (FXMLLoginController.user.getNis() != null) ? FXMLLoginController.user.getNis() : "/");
            para.put("Adresse", (magasin.getAdresse() != "null") ? magasin.getAdresse() : "/");
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            para.put("attcodebarre", "Réf :" + attcodebarre);
            // As in the full-size note, the user's contact data overrides the store's values for
            // these keys.
            para.put("Tel", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
            para.put("Tel2", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
            para.put("Email", FXMLLoginController.user.getEmail() != null ? FXMLLoginController.user.getEmail() : "Indéfini");
            para.put("Site", " ");
            para.put("Ccp", " ");
            para.put("Banque1", " ");
            para.put("Banque2", " ");
            para.put("Concerner", element.getClient().getNom());
            para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : "Indéfini");
            para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : "Indéfini");
            para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
            para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

            // The A5 template path is relative to the working directory.
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionBonLivraisonA5.jrxml");

            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());

            JasperViewer jv = new JasperViewer(jp, false);
            JasperViewer.viewReport(jp, false);
        }

    }

    /**
     * Prints the Bon de commande model through ImpressionBonCommande_1.jrxml. It passes totals,
     * tax, the stamp rate and the discount, but no paid, balance or stamp-amount values.
     */
    @FXML
    public void imprimerBonCommande(VenteModel element) throws SQLException, JRException, IOException, Exception {
        if (element == null) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");
            alert.showAndWait();
        } else {

            ObservableListExemplairesPannier.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));
            JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
            for (int i = 0; i < item.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"),
                        DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
                exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaire);
            }

            if (objectTMP.getJSONObject("data").has("hors_stock")) {
                System.out.println("has exemp hors stock ");
                JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
                for (int i = 0; i < hors_stock.length(); i++) {
                    ExemplaireModel exemplaireTMP = new ExemplaireModel();
                    exemplaireTMP.setHorsStock(true);
                    exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                    if (hors_stock.getJSONObject(i).has("reference")) {
                        exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                    }

                    exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                    exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());

                    exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                    exemplaireTMP.setQuantiteActuel("10000");
                    exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                    exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
                    ObservableListExemplairesPannier.add(exemplaireTMP);

                }
            }
            element.setListProduits(ObservableListExemplairesPannier);

            JRBeanCollectionDataSource itemLivreurs = new JRBeanCollectionDataSource((Collection<?>) element.getListProduits());

            HashMap<String, Object> para = new HashMap<>();
            para.put("CollectionBeanParam", itemLivreurs);
            para.put("Date", element.getCreatedAt());
            // NumDocument is built by string concatenation here, unlike the delivery notes, which
            // substitute Indéfini.
            para.put("NumDocument", element.getNumeroOrder() + "");

            para.put("Modele", "Bon de commande");
            Magasin magasin = GetInfoMagasin();
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
            para.put("Tel2", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
            para.put("Email", (magasin.getEmail() != null) ? magasin.getEmail() : "/");
            para.put("Site", (magasin.getSiteWeb() != null) ? magasin.getSiteWeb() : "/");
            para.put("RC", (FXMLLoginController.user.getRc() != null) ? FXMLLoginController.user.getRc() : "/");
            para.put("NIF", (FXMLLoginController.user.getNif() != null) ? FXMLLoginController.user.getNif() : "/");
            para.put("NIS", (FXMLLoginController.user.getNis() != null) ? FXMLLoginController.user.getNis() : "/");
            para.put("Adresse", (magasin.getAdresse() != "null") ? magasin.getAdresse() : "/");
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            // The amount in words, tht, is added after codebarre here; a HashMap keeps no key
            // order, so the template is unaffected.
            para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
            para.put("attcodebarre", "Réf :" + attcodebarre);
            para.put("Concerner", element.getClient().getNom());
            // The client email goes to the template as it is, with no fallback, so a null email
            // reaches it as null.
            para.put("email_Concerner", element.getClient().getEmail());
            // RC and NIF fall back to a single space on this form instead of a slash.
            para.put("RC_Concerner", element.getClient().getRc().toString() != "null" ? element.getClient().getRc() : " ");
            para.put("NIF_Concerner", element.getClient().getNif().toString() != "null" ? element.getClient().getNif() : " ");
            para.put("NIS_Concerner", element.getClient().getNis().toString() != "null" ? element.getClient().getNis() : "Indéfini");
            para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : " ");
            para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : " ");
            para.put("TotalTTC", element.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT", element.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TVA", element.getTva());
            para.put("somme_taxe", element.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            // timber is the sale's stamp rate, or 0 when absent; this full-size form computes no
            // stamp amount, unlike the A5 and small variants.
            para.put("timber", element.getTimbre() != null ? element.getTimbre() : "0");
            para.put("remise", (element.getMontantRemise() != null ? element.getMontantRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
            para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

            // The template is read from Fichier/ImpressionBonCommande_1.jrxml, relative to the
            // working directory.
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionBonCommande_1.jrxml");

            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());

            JasperViewer jv = new JasperViewer(jp, false);
            JasperViewer.viewReport(jp, false);
        }

    }

    /**
     * Fetches the store record from the API and maps its data object with Magasin.fromJson. Every
     * print method calls it once, on the FX thread.
     */
    private Magasin GetInfoMagasin() throws Exception {
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetInfosMagasin());
        JSONObject data = objectTMP.getJSONObject("data");
        return Magasin.fromJson(data);
    }

    /**
     * Shows a save dialog that starts in the last used folder, and returns the chosen file, or
     * null when the dialog is cancelled.
     */
    public File save() {
        FileChooser fileChooser = new FileChooser();
        try {
            // FXMLInitialController.path holds the last export folder. If building the File or
            // applying it throws, as new File does on a null path, the chooser starts at the C:
            // drive root instead.
            fileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            fileChooser.setInitialDirectory(new File("C:\\"));
        }
        // The filter matches any name; ExportDonnee adds its own suffix and the .xlsx extension.
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Excel Files", "*")
        );
        // showSaveDialog blocks until the user chooses a file or cancels, and the save field is
        // passed as the owner window.
        File f = fileChooser.showSaveDialog(save);
        // null when the dialog is cancelled
        if (f != null) {
            // The chosen folder is remembered for the next export.
            FXMLInitialController.path = f.getParent();
        }
        return f;
    }

    /**
     * Writes the table's current page to an .xlsx file: a heading row, then one row per displayed
     * sale. Each value is read through the column's own value factory, so the client and user
     * columns export names rather than objects.
     */
    @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException {
        int index = 0;
        // A cancelled dialog returns null, and the export stops before any workbook is built.
        File f = save();
        if (f == null) {
            return;
        }
        // Every cell is written as text, amounts and dates included.
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Vente par commande");
        XSSFRow headrAbon = sheetAbon.createRow(0);

        // These fixed French headings are written first, then rewritten by the loop below from the
        // table's column titles, so the saved headings follow the table's current language.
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
        // The index starts at 0 and stops before the last column, which is the actions column
        // added by addButtonToTable and holds no data.
        for (index = 1, index = 0; index < tabCommandesClient.getColumns().size() - 1; index++) {
            headrAbon.createCell(index).setCellValue(tabCommandesClient.getColumns().get(index).getText());
        }
        for (int i = 0; i < tabCommandesClient.getItems().size(); i++) {
            // Data rows start at 1 because row 0 holds the headings, so item i goes to row i+1.
            headrAbon = sheetAbon.createRow(i + 1);
            for (index = 0; index < tabCommandesClient.getColumns().size() - 1; index++) {
                // getCellData goes through the column's value factory for row i; a null value is
                // written as an empty cell.
                if (tabCommandesClient.getColumns().get(index).getCellData(i) != null) {
                    headrAbon.createCell(index).setCellValue(tabCommandesClient.getColumns().get(index).getCellData(i).toString());
                } else {
                    headrAbon.createCell(index).setCellValue("");
                }
            }

        }
        // The date suffix uses the yyyy-MM-dd pattern, so two exports from the same chosen path on
        // the same day write to the same file name.
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // The output name is the chosen path plus _DGStock_Vente, the date and .xlsx: choosing
        // D:\out\ventes gives D:\out\ventes_DGStock_Vente followed by the date and .xlsx.
        // try-with-resources closes the stream, and any write error is printed to standard error.
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_Vente" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);

        } catch (Exception e) {
            System.err.println(e);
        }
    }

    /**
     * Opens the payment window for one sale. It passes the TTC total, the amount paid so far as
     * text, the remaining balance, the type, the id and the sale itself, and reloads the listing
     * once the window call returns.
     */
    @FXML
    private void AjouterVersementClient(VenteModel venteTMP) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Caisse/DetailsVersement.fxml"));
        Parent root = fxmlLoader.load();
        //Get controller
        DetailsVersementController controller = fxmlLoader.<DetailsVersementController>getController();
        //Init Window

        controller.initWindow(windowsTMP, venteTMP.getTotalTTC(), venteTMP.getVersementsTotal() + "", venteTMP.getRestantTotal(), venteTMP.getType(), venteTMP.getId(), venteTMP, null);

        //Lunch details window
        windowsTMP.OpenWithParametrs(root, "Details versement", false);
        // The reload makes a new payment visible in the table once the window call has returned.
        GetData();
    }

    /**
     * Opens the filter window with this controller instance and the label Vente facture. The
     * listing itself is not reloaded here.
     */
    @FXML
    private void Filtrer() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Filtrage/FiltrageGenerale.fxml"));
        Parent root = fxmlLoader.load();
        //Get controller
        FiltrageGeneraleController controller = fxmlLoader.<FiltrageGeneraleController>getController();

        //Init Window
        controller.initWindowVenteFacture(windowsTMP, this, "Vente facture");
        //Lunch details window
        windowsTMP.OpenWithParametrs(root, "Filtrage", false);

    }

    /**
     * Public entry for applying a filter. It stores the start date, end date and user id, then
     * switches the pagination to CreatePageFiltrage, which reads them each time a page is built.
     * The values stay set after GetData or a search installs another factory.
     */
    public void GetDataFiltrage(String datedebut, String datefin, String IdUser) throws Exception {
        this.datedebut = datedebut;
        this.datefin = datefin;
        this.IdUser = IdUser;
        pagination.setPageFactory((pageIndex) -> CreatePageFiltrage(pageIndex));

    }

    /**
     * Asks for a document type in the print-type window, then prints with the matching method: 1
     * invoice A5, 2 invoice, 3 order A5, 4 order, 5 order small, 6 delivery A5, 7 delivery, 8
     * delivery small, 12 sale slip A5, 13 sale slip A4, 14 sale slip. Any other value prints
     * nothing.
     */
    @FXML
    private void Imprimer(VenteModel vente) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Impression/TypeImpression.fxml"));
        Parent root = fxmlLoader.load();
        //Get controller
        TypeImpressionController controller = fxmlLoader.<TypeImpressionController>getController();
        controller.initWindow(windowsTMP, "vente facture");

        windowsTMP.OpenWithParametrs(root, "Imression", false);
        System.out.print("controller.getSelectedType() = " + controller.getSelectedType());
        // Each code is tested in its own if, so a listed code runs exactly one print method.
        if (controller.getSelectedType() == 1) {
            this.imprimerFactureVenteA5(vente);

        }
        if (controller.getSelectedType() == 2) {
            this.imprimerFactureVente(vente);
        }
        if (controller.getSelectedType() == 6) {
            this.imprimerBonLivraisonA5(vente);
        }
        if (controller.getSelectedType() == 7) {

            this.imprimerBonLivraison(vente);

        }
        if (controller.getSelectedType() == 8) {

            this.imprimerBonLivraisonSmall(vente);

        }
        if (controller.getSelectedType() == 4) {
            this.imprimerBonCommande(vente);
        }
        if (controller.getSelectedType() == 3) {
            this.imprimerBonCommandeA5(vente);
        }
        if (controller.getSelectedType() == 5) {

            this.imprimerBonCommandeSmall(vente);

        }
        if (controller.getSelectedType() == 13) {
            this.imprimerBonVenteA4(vente);
        }
        if (controller.getSelectedType() == 14) {
            this.imprimerBonVente(vente);
        }

        if (controller.getSelectedType() == 12) {
            this.imprimerBonVenteA5(vente);
        }


    }

    /**
     * The same invoice parameters as imprimerFactureVente, filled into
     * ImpressionFactureVenteA5.jrxml. A null sale only shows the warning.
     */
    @FXML
    public void imprimerFactureVenteA5(VenteModel element) throws SQLException, JRException, IOException, Exception {
        if (element == null) {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle("Avertissement");
            alert.setHeaderText("Alerte :   ");
            alert.setContentText("Veuillez Sélectionner vente d'abord!");
            alert.showAndWait();
        } else {

            ObservableListExemplairesPannier.clear();

            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));
            JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
            for (int i = 0; i < item.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"),
                        DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
                exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaire);
            }

            if (objectTMP.getJSONObject("data").has("hors_stock")) {
                System.out.println("has exemp hors stock ");
                JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
                for (int i = 0; i < hors_stock.length(); i++) {
                    ExemplaireModel exemplaireTMP = new ExemplaireModel();
                    exemplaireTMP.setHorsStock(true);
                    exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                    if (hors_stock.getJSONObject(i).has("reference")) {
                        exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                    }

                    exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                    exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                    exemplaireTMP.setQuantiteActuel("10000");
                    exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                    exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
                    ObservableListExemplairesPannier.add(exemplaireTMP);

                }
            }
            element.setListProduits(ObservableListExemplairesPannier);

            JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource((Collection<?>) element.getListProduits());

            HashMap<String, Object> para = new HashMap<>();
            Magasin magasin = GetInfoMagasin();
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
            para.put("Tel2", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
            para.put("Email", (magasin.getEmail() != null) ? magasin.getEmail() : "/");
            para.put("Site", (magasin.getSiteWeb() != null) ? magasin.getSiteWeb() : "/");
            para.put("RC", (FXMLLoginController.user.getRc() != null) ? FXMLLoginController.user.getRc() : "/");
            para.put("NIF", (FXMLLoginController.user.getNif() != null) ? FXMLLoginController.user.getNif() : "/");
            para.put("NIS", (FXMLLoginController.user.getNis() != null) ? FXMLLoginController.user.getNis() : "/");
            para.put("Adresse", (magasin.getAdresse() != "null") ? magasin.getAdresse() : "/");
            para.put("CollectionBeanParam", itemJRB);
            para.put("Date", element.getCreatedAt());
            para.put("NumDocument", element.getNumeroOrder() + "");
            para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
            // modalite falls back to indéfini when the sale has no versement.
            para.put("modalite", (element.getVersement() != null) ? element.getVersement().getModalite() : "indéfini");

            para.put("Modele", "Facture de vente");
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            para.put("attcodebarre", "Réf :" + attcodebarre);
            para.put("Concerner", element.getClient().getNom());
            // Here toString is called on the client's email, RC, NIF and NIS, so each must be
            // non-null for the A5 invoice to print.
            para.put("email_Concerner", element.getClient().getEmail().toString() != "null" ? element.getClient().getEmail() : "/");
            para.put("RC_Concerner", element.getClient().getRc().toString() != "null" ? element.getClient().getRc() : "/");
            para.put("NIF_Concerner", element.getClient().getNif().toString() != "null" ? element.getClient().getNif() : "/");
            para.put("NIS_Concerner", element.getClient().getNis().toString() != "null" ? element.getClient().getNis() : "Indéfini");
            para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : " ");
            para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : " ");
            para.put("TotalTTC", element.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT", element.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_taxe", element.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_timber", element.getMontantTimber() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TVA", element.getTva());
            para.put("timber", element.getTimbre() != null ? element.getTimbre() : "0");
            para.put("remise", (element.getMontantRemise() != null ? element.getMontantRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("restant", element.getRestantTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            // The amount paid is computed as in the full-size invoice: TTC 2000 with restant 0
            // gives 2000.0.
            double versementTotal = Double.parseDouble(element.getTotalTTC()) - Double.parseDouble(element.getRestantTotal());
            para.put("vers_total", versementTotal + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            // credit_client is the client's stored total credit followed by the currency
            // designation; it is read, not computed, here.
            para.put("credit_client", element.getClient().getCreditTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
            para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionFactureVenteA5.jrxml");

            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());

            JasperViewer jv = new JasperViewer(jp, false);
            JasperViewer.viewReport(jp, false);
        }
    }

    /**
     * Sale slip on the A4 template BonCommandeA4.jrxml, with the same lines and parameters as
     * imprimerBonVente.
     */
    @FXML
    public void imprimerBonVenteA4(VenteModel element) throws SQLException, JRException, IOException, Exception {

        ObservableListExemplairesPannier.clear();

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));
        JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
        for (int i = 0; i < item.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"),
                    DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
            exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
            ObservableListExemplairesPannier.add(exemplaire);
        }

        if (objectTMP.getJSONObject("data").has("hors_stock")) {
            System.out.println("has exemp hors stock ");
            JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
            for (int i = 0; i < hors_stock.length(); i++) {
                ExemplaireModel exemplaireTMP = new ExemplaireModel();
                exemplaireTMP.setHorsStock(true);
                exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                if (hors_stock.getJSONObject(i).has("reference")) {
                    exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                }
                exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                exemplaireTMP.setQuantiteActuel("10000");
                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaireTMP);

            }
        }
        element.setListProduits(ObservableListExemplairesPannier);

        JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource((Collection<?>) element.getListProduits());

        HashMap<String, Object> para = new HashMap<>();
        para.put("CollectionBeanParam", itemJRB);
        para.put("Date", element.getCreatedAt());
        para.put("NumDocument", element.getNumeroOrder() + "");
        para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
        para.put("Modele", "Bon de vente");
        Magasin magasin = GetInfoMagasin();
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("Tel", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
        para.put("Tel2", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
        para.put("Email", (magasin.getEmail() != null) ? magasin.getEmail() : "/");
        para.put("Site", (magasin.getSiteWeb() != null) ? magasin.getSiteWeb() : "/");
        para.put("RC", (FXMLLoginController.user.getRc() != null) ? FXMLLoginController.user.getRc() : "/");
        para.put("NIF", (FXMLLoginController.user.getNif() != null) ? FXMLLoginController.user.getNif() : "/");
        para.put("NIS", (FXMLLoginController.user.getNis() != null) ? FXMLLoginController.user.getNis() : "/");
        para.put("Adresse", (magasin.getAdresse() != "null") ? magasin.getAdresse() : "/");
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
        para.put("remise", (element.getMontantRemise() != null ? element.getMontantRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
        para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

        // The A4 template path is relative to the working directory.
        JasperDesign jasdi = JRXmlLoader.load("Fichier/BonCommandeA4.jrxml");

        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());

        JasperViewer jv = new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
    }

    /**
     * Sale slip on the A5 template BonCommandeA5.jrxml; its parameters match the other sale-slip
     * methods.
     */
    @FXML
    public void imprimerBonVenteA5(VenteModel element) throws SQLException, JRException, IOException, Exception {

        ObservableListExemplairesPannier.clear();

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));
        JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
        for (int i = 0; i < item.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"),
                    DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
            exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
            ObservableListExemplairesPannier.add(exemplaire);
        }

        if (objectTMP.getJSONObject("data").has("hors_stock")) {
            System.out.println("has exemp hors stock ");
            JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
            for (int i = 0; i < hors_stock.length(); i++) {
                ExemplaireModel exemplaireTMP = new ExemplaireModel();
                exemplaireTMP.setHorsStock(true);
                exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                if (hors_stock.getJSONObject(i).has("reference")) {
                    exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                }
                exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());
                exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                exemplaireTMP.setQuantiteActuel("10000");
                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaireTMP);

            }
        }
        element.setListProduits(ObservableListExemplairesPannier);

        JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource((Collection<?>) element.getListProduits());

        HashMap<String, Object> para = new HashMap<>();
        para.put("CollectionBeanParam", itemJRB);
        para.put("Date", element.getCreatedAt());
        para.put("NumDocument", element.getNumeroOrder() + "");
        para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
        para.put("Modele", "Bon de vente");
        Magasin magasin = GetInfoMagasin();
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("Tel", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
        para.put("Tel2", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
        para.put("Email", (magasin.getEmail() != null) ? magasin.getEmail() : "/");
        para.put("Site", (magasin.getSiteWeb() != null) ? magasin.getSiteWeb() : "/");
        para.put("RC", (FXMLLoginController.user.getRc() != null) ? FXMLLoginController.user.getRc() : "/");
        para.put("NIF", (FXMLLoginController.user.getNif() != null) ? FXMLLoginController.user.getNif() : "/");
        para.put("NIS", (FXMLLoginController.user.getNis() != null) ? FXMLLoginController.user.getNis() : "/");
        para.put("Adresse", (magasin.getAdresse() != "null") ? magasin.getAdresse() : "/");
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
        para.put("remise", (element.getMontantRemise() != null ? element.getMontantRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
        para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

        // The A5 sale-slip template path is relative to the working directory.
        JasperDesign jasdi = JRXmlLoader.load("Fichier/BonCommandeA5.jrxml");

        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());

        JasperViewer jv = new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
    }

    /**
     * Delivery note on the small template ImpressionBonLivraisonSmall.jrxml, with the same
     * parameters and user-contact overrides as the other delivery notes.
     */
    @FXML
    public void imprimerBonLivraisonSmall(VenteModel element) throws SQLException, JRException, IOException, Exception {
        if (element == null) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");
            alert.showAndWait();
        } else {
            ObservableListExemplairesPannier.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));
            JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
            for (int i = 0; i < item.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"),
                        DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
                // As on the other delivery notes, the sold quantity is also stored in
                // QuantiteVendu.
                exemplaire.setQuantiteVendu(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
                exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaire);
            }

            if (objectTMP.getJSONObject("data").has("hors_stock")) {
                System.out.println("has exemp hors stock ");
                JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
                for (int i = 0; i < hors_stock.length(); i++) {
                    ExemplaireModel exemplaireTMP = new ExemplaireModel();
                    exemplaireTMP.setHorsStock(true);
                    exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                    if (hors_stock.getJSONObject(i).has("reference")) {
                        exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                    }

                    exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                    exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());

                    exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                    exemplaireTMP.setQuantiteActuel("10000");
                    exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                    exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
                    ObservableListExemplairesPannier.add(exemplaireTMP);

                }
            }
            element.setListProduits(ObservableListExemplairesPannier);

            JRBeanCollectionDataSource itemLivreurs = new JRBeanCollectionDataSource((Collection<?>) element.getListProduits());

            HashMap<String, Object> para = new HashMap<>();
            para.put("CollectionBeanParam", itemLivreurs);
            para.put("Date", element.getCreatedAt());
            para.put("NumDocument", element.getNumeroOrder() != null ? element.getNumeroOrder() : "Indéfini");

            para.put("Modele", "Bon de Livraison");
            Magasin magasin = GetInfoMagasin();
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
            para.put("Tel2", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
            para.put("Email", (magasin.getEmail() != null) ? magasin.getEmail() : "/");
            para.put("Site", (magasin.getSiteWeb() != null) ? magasin.getSiteWeb() : "/");
            para.put("RC", (FXMLLoginController.user.getRc() != null) ? FXMLLoginController.user.getRc() : "/");
            para.put("NIF", (FXMLLoginController.user.getNif() != null) ? FXMLLoginController.user.getNif() : "/");
            para.put("NIS", (FXMLLoginController.user.getNis() != null) ? FXMLLoginController.user.getNis() : "/");
            para.put("Adresse", (magasin.getAdresse() != "null") ? magasin.getAdresse() : "/");
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            para.put("attcodebarre", "Réf :" + attcodebarre);
            para.put("Tel", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
            para.put("Tel2", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
            para.put("Email", FXMLLoginController.user.getEmail() != null ? FXMLLoginController.user.getEmail() : "Indéfini");
            para.put("Site", " ");
            para.put("Ccp", " ");
            para.put("Banque1", " ");
            para.put("Banque2", " ");
            para.put("Concerner", element.getClient().getNom());
            para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : "Indéfini");
            para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : "Indéfini");
            para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
            para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

            // The small template path is relative to the working directory.
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionBonLivraisonSmall.jrxml");

            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());

            JasperViewer jv = new JasperViewer(jp, false);
            JasperViewer.viewReport(jp, false);
        }

    }

    /**
     * Order form on the A5 template ImpressionBonCommandeA5.jrxml. Unlike imprimerBonCommande, it
     * computes the stamp amount from the sale's TTC and stamp rate.
     */
    @FXML
    public void imprimerBonCommandeA5(VenteModel element) throws SQLException, JRException, IOException, Exception {
        if (element == null) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");
            alert.showAndWait();
        } else {
            ObservableListExemplairesPannier.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));
            JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
            for (int i = 0; i < item.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"),
                        DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
                exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaire);
            }

            if (objectTMP.getJSONObject("data").has("hors_stock")) {
                System.out.println("has exemp hors stock ");
                JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
                for (int i = 0; i < hors_stock.length(); i++) {
                    ExemplaireModel exemplaireTMP = new ExemplaireModel();
                    exemplaireTMP.setHorsStock(true);
                    exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                    if (hors_stock.getJSONObject(i).has("reference")) {
                        exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                    }

                    exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                    exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());

                    exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                    exemplaireTMP.setQuantiteActuel("10000");
                    exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                    exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
                    ObservableListExemplairesPannier.add(exemplaireTMP);

                }
            }
            element.setListProduits(ObservableListExemplairesPannier);

            JRBeanCollectionDataSource itemLivreurs = new JRBeanCollectionDataSource((Collection<?>) element.getListProduits());

            HashMap<String, Object> para = new HashMap<>();
            para.put("CollectionBeanParam", itemLivreurs);
            para.put("Date", element.getCreatedAt());
            para.put("NumDocument", element.getNumeroOrder() + "");

            para.put("Modele", "Bon de commande");
            Magasin magasin = GetInfoMagasin();
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
            para.put("Tel2", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
            para.put("Email", (magasin.getEmail() != null) ? magasin.getEmail() : "/");
            para.put("Site", (magasin.getSiteWeb() != null) ? magasin.getSiteWeb() : "/");
            para.put("RC", (FXMLLoginController.user.getRc() != null) ? FXMLLoginController.user.getRc() : "/");
            para.put("NIF", (FXMLLoginController.user.getNif() != null) ? FXMLLoginController.user.getNif() : "/");
            para.put("NIS", (FXMLLoginController.user.getNis() != null) ? FXMLLoginController.user.getNis() : "/");
            para.put("Adresse", (magasin.getAdresse() != "null") ? magasin.getAdresse() : "/");
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
            para.put("attcodebarre", "Réf :" + attcodebarre);
            para.put("Concerner", element.getClient().getNom());
            // The client email goes to the template unchanged, null included.
            para.put("email_Concerner", element.getClient().getEmail());
            para.put("RC_Concerner", element.getClient().getRc().toString() != "null" ? element.getClient().getRc() : " ");
            para.put("NIF_Concerner", element.getClient().getNif().toString() != "null" ? element.getClient().getNif() : " ");
            para.put("NIS_Concerner", element.getClient().getNis().toString() != "null" ? element.getClient().getNis() : "Indéfini");
            para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : " ");
            para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : " ");
            para.put("TotalTTC", element.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT", element.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TVA", element.getTva());
            para.put("somme_taxe", element.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("timber", element.getTimbre() != null ? element.getTimbre() : "0");
            // The stamp amount is TTC times the stamp rate divided by 100, with a missing rate
            // counting as 0: TTC 1000 and timbre 1 give 10.0, and no timbre gives 0.0. Both
            // strings go through Double.parseDouble, so non-numeric text throws.
            double Timbre = Double.parseDouble(element.getTotalTTC()) * (element.getTimbre() != null ? Double.parseDouble(element.getTimbre()) : 0) / 100;
            para.put("somme_timber", Timbre + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("remise", (element.getMontantRemise() != null ? element.getMontantRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
            para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

            // The A5 order template path is relative to the working directory.
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionBonCommandeA5.jrxml");

            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());

            JasperViewer jv = new JasperViewer(jp, false);
            JasperViewer.viewReport(jp, false);
        }

    }

    /**
     * Order form on the small template ImpressionBonCommandeSmall.jrxml, with the same parameters
     * and stamp computation as the A5 order.
     */
    @FXML
    public void imprimerBonCommandeSmall(VenteModel element) throws SQLException, JRException, IOException, Exception {
        if (element == null) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");
            alert.showAndWait();
        } else {
            ObservableListExemplairesPannier.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(element.getId()));
            JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
            String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
            for (int i = 0; i < item.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"),
                        DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
                exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaire);
            }

            if (objectTMP.getJSONObject("data").has("hors_stock")) {
                System.out.println("has exemp hors stock ");
                JSONArray hors_stock = objectTMP.getJSONObject("data").getJSONArray("hors_stock");
                for (int i = 0; i < hors_stock.length(); i++) {
                    ExemplaireModel exemplaireTMP = new ExemplaireModel();
                    exemplaireTMP.setHorsStock(true);
                    exemplaireTMP.setId(hors_stock.getJSONObject(i).get("id").toString());
                    if (hors_stock.getJSONObject(i).has("reference")) {
                        exemplaireTMP.setReference(hors_stock.getJSONObject(i).get("reference").toString());
                    }

                    exemplaireTMP.setDesignation(hors_stock.getJSONObject(i).get("designation").toString());
                    exemplaireTMP.setPrixVente(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixGros(hors_stock.getJSONObject(i).get("prix").toString());
                    exemplaireTMP.setPrixDetail(hors_stock.getJSONObject(i).get("prix").toString());

                    exemplaireTMP.setQuantiteAvendre(hors_stock.getJSONObject(i).get("quantite").toString());
                    exemplaireTMP.setQuantiteActuel("10000");
                    exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteAvendre(), exemplaireTMP.getPrixVente());
                    exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
                    ObservableListExemplairesPannier.add(exemplaireTMP);

                }
            }
            element.setListProduits(ObservableListExemplairesPannier);

            JRBeanCollectionDataSource itemLivreurs = new JRBeanCollectionDataSource((Collection<?>) element.getListProduits());

            HashMap<String, Object> para = new HashMap<>();
            para.put("CollectionBeanParam", itemLivreurs);
            para.put("Date", element.getCreatedAt());
            para.put("NumDocument", element.getNumeroOrder() + "");

            para.put("Modele", "Bon de commande");
            Magasin magasin = GetInfoMagasin();
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
            para.put("Tel2", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
            para.put("Email", (magasin.getEmail() != null) ? magasin.getEmail() : "/");
            para.put("Site", (magasin.getSiteWeb() != null) ? magasin.getSiteWeb() : "/");
            para.put("RC", (FXMLLoginController.user.getRc() != null) ? FXMLLoginController.user.getRc() : "/");
            para.put("NIF", (FXMLLoginController.user.getNif() != null) ? FXMLLoginController.user.getNif() : "/");
            para.put("NIS", (FXMLLoginController.user.getNis() != null) ? FXMLLoginController.user.getNis() : "/");
            para.put("Adresse", (magasin.getAdresse() != "null") ? magasin.getAdresse() : "/");
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            para.put("tht", element.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());
            para.put("attcodebarre", "Réf :" + attcodebarre);
            para.put("Concerner", element.getClient().getNom());
            para.put("email_Concerner", element.getClient().getEmail());
            para.put("RC_Concerner", element.getClient().getRc().toString() != "null" ? element.getClient().getRc() : " ");
            para.put("NIF_Concerner", element.getClient().getNif().toString() != "null" ? element.getClient().getNif() : " ");
            para.put("NIS_Concerner", element.getClient().getNis().toString() != "null" ? element.getClient().getNis() : "Indéfini");
            para.put("Adresse_Concerner", element.getClient().getAdresse() != null ? element.getClient().getAdresse() : " ");
            para.put("Tel_Concerner", element.getClient().getPhone() != null ? element.getClient().getPhone() : " ");
            para.put("TotalTTC", element.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT", element.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TVA", element.getTva());
            para.put("somme_taxe", element.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("timber", element.getTimbre() != null ? element.getTimbre() : "0");
            // Same formula as the A5 order: TTC 2500 with rate 2 gives 50.0.
            double Timbre = Double.parseDouble(element.getTotalTTC()) * (element.getTimbre() != null ? Double.parseDouble(element.getTimbre()) : 0) / 100;
            para.put("somme_timber", Timbre + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("remise", (element.getMontantRemise() != null ? element.getMontantRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("articles_impositionClient", element.getClient().getArticleImposition() != null ? element.getClient().getArticleImposition() : "/");
            para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

            // The small order template path is relative to the working directory.
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionBonCommandeSmall.jrxml");

            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());

            JasperViewer jv = new JasperViewer(jp, false);
            JasperViewer.viewReport(jp, false);
        }

    }
}
