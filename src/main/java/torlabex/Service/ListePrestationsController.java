/*
 * Lists service records fetched as paged JSON on two tabs, facture and non-facture, each with its
 * own table, pagination, search field, state and category combos and date range. Every loader
 * first asks for page 1 to read meta.total, turns it into a page count at 15 rows per page, then
 * installs a page factory that refetches the current page into the list behind that tab's table.
 * Combos, search text and date pickers each install a different factory. Row menus open edit,
 * state, comment and payment windows and then reload the remembered page. Reports are produced
 * with JasperReports, and the visible page can be exported to .xlsx.
 */
package torlabex.Service;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTabPane;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Caisse.DetailsVersementController;
import torlabex.Clients.DetailsClientsController;
import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.Magasin;
import torlabex.Models.ModeleClient;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Models.ProduitClient;
import torlabex.Models.ServiceModele;
import torlabex.Models.SimpleModel;
import torlabex.Models.TypeServiceModele;
import torlabex.Models.VenteModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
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

public class ListePrestationsController implements Initializable {

    /**
     * Search field of the facture tab. Enter runs a search, and emptying the field reloads the
     * unfiltered list.
     */
    @FXML
    private TextField Text_Recherche;
    /**
     * Backing list of the facture table. Every facture loader clears it, fills it with one server
     * page and sets it as tabCommandesClient's items, so it holds only the page most recently
     * fetched.
     */
    private ObservableList<ServiceModele> Services = FXCollections.observableArrayList();
    /**
     * Backing list of the non-facture table, handled the same way by the non-facture loaders.
     */
    private ObservableList<ServiceModele> ServicesNonFacture = FXCollections.observableArrayList();
    /**
     * Line list reused by both print methods. Each print clears it, fills it with product and
     * service lines, then passes it to the printed record through setListeExemplaires before the
     * report reads it.
     */
    private ObservableList<ExemplaireModel> ObservableListExemplairesPannier = FXCollections.observableArrayList();
    /**
     * Service states from the non-paginated state route. They are kept in the same order as the
     * TypeEtat and TypeEtat1 items, so a combo's selected index doubles as an index into this
     * list.
     */
    private ObservableList<SimpleModel> RecevedDataHttp = FXCollections.observableArrayList();
    /**
     * Facture table. Every facture page factory returns this same TableView as the page node, so
     * the paginator reuses one table and only its items change.
     */
    @FXML
    private TableView<ServiceModele> tabCommandesClient;
    @FXML
    private TableColumn<ServiceModele, String> col_reference;
    @FXML
    private TableColumn<ServiceModele, String> col_num;
    @FXML
    private TableColumn<ServiceModele, String> col_client;
    @FXML
    private TableColumn<ServiceModele, String> col_numclient;
    @FXML
    private TableColumn<ServiceModele, String> col_categorie;
    @FXML
    private TableColumn<ServiceModele, String> col_date;
    @FXML
    private TableColumn<ServiceModele, String> col_details;
    @FXML
    private TableColumn<ServiceModele, String> col_ttc;
    @FXML
    private TableColumn<ServiceModele, String> col_user;
    @FXML
    private TableColumn<ServiceModele, String> col_NbrCommentaire;
    /**
     * Paginator of the facture table. Its page factory is replaced by whichever loader ran last:
     * all, search, filter or date.
     */
    @FXML
    private Pagination pagination1;
    /**
     * Row count of the current facture query, taken from meta.total. It is static, so every
     * instance of this controller shares it.
     */
    protected static int total1 = 0;
    @FXML
    private JFXComboBox<String> TypeEtat;
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private VBox vBoxAttendre;

    /**
     * Search field of the non-facture tab, wired by SearchMethodeServiceNonFacture.
     */
    @FXML
    private TextField Text_Recherche1;
    @FXML
    private TableView<ServiceModele> tabCommandesClient1;
    @FXML
    private TableColumn<ServiceModele, String> col_reference1;
    @FXML
    private TableColumn<ServiceModele, String> col_num1;
    @FXML
    private TableColumn<ServiceModele, String> col_client1;
    @FXML
    private TableColumn<ServiceModele, String> col_numclient1;
    @FXML
    private TableColumn<ServiceModele, String> col_categorie1;
    @FXML
    private TableColumn<ServiceModele, String> col_date1;
    @FXML
    private TableColumn<ServiceModele, String> col_details1;
    @FXML
    private TableColumn<ServiceModele, String> col_ttc1;
    @FXML
    private TableColumn<ServiceModele, String> col_user1;
    @FXML
    private TableColumn<ServiceModele, String> col_NbrCommentaire1;
    /**
     * Paginator of the non-facture table tabCommandesClient1.
     */
    @FXML
    private Pagination pagination;
    /**
     * Row count of the current non-facture query, taken from meta.total and shared statically like
     * total1.
     */
    protected static int total = 0;
    @FXML
    private JFXComboBox<String> TypeEtat1;
    @FXML
    private JFXButton bnt_add;
    @FXML
    private JFXButton bnt_add1;
    /**
     * Tab 0 holds the non-facture list and tab 1 the facture list, as the label code in VersionFR
     * and VersionArb assumes.
     */
    @FXML
    private JFXTabPane JFXTabPanePrestation;

    /**
     * Client categories in the same order as the Type and Type1 items, so a selected index maps
     * straight to a category id.
     */
    private ObservableList<SimpleModel> Categorie = FXCollections.observableArrayList();
    /**
     * Client-category filter of the facture tab. GetCategorieClient appends the all-categories
     * entry after the real categories, so it is the last item.
     */
    @FXML
    private JFXComboBox<String> Type;
    /**
     * Client-category filter of the non-facture tab, built the same way.
     */
    @FXML
    private JFXComboBox<String> Type1;
    /**
     * Server ids for the facture tab's state and category filters. An empty string means no filter
     * on that field. Only the combo listeners in ChangeEtat write these values.
     */
    String etat = "";
    String typeClient = "";
    /**
     * Same pair for the non-facture tab. FiltrageNonFacture, its page factory and
     * GetdataActuelNonFacture read them.
     */
    String etatNonFacture = "";
    String typeClientNonFacture = "";
    /**
     * 1-based server page to reload after a row action: page for the non-facture tab, page2 for
     * the facture tab. Edit, delete and state actions store the paginator index plus one before
     * acting, so index 2 gives page 3.
     */
    private static int page = 1, page2 = 1;
    /**
     * Date range of the non-facture tab. A reload happens only when both ends are set or both are
     * cleared.
     */
    @FXML
    private JFXDatePicker date_debut;
    @FXML
    private JFXDatePicker date_fin;
    /**
     * Date range of the facture tab, watched under the same rules as the pair above.
     */
    @FXML
    private JFXDatePicker date_debut1;
    @FXML
    private JFXDatePicker date_fin1;
    /**
     * Owner window passed to the save dialog in save().
     */
    private Stage save;
    /**
     * Export buttons. This class only sets their labels, in VersionArb.
     */
    @FXML
    private JFXButton exporter;
    @FXML
    private JFXButton exporter1;

    /**
     * Called after the FXML fields are injected. Labels are switched first, then the columns are
     * bound, then data is loaded. All the loading calls share one try, so the first one that
     * throws skips every later one and only a console message is printed. The two menu columns are
     * added either way.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The Arabic labels go on before any loader runs, so the first rendered page already shows
        // them.
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        // Columns are bound before any loader fills a list, so the first rows display at once.
        initTableService();
        try {
            // Combo listeners are registered before GetData and GetCategorieClient, whose setValue
            // calls fire them when the value changes. At start-up, the Type listener is what runs
            // Filtrage and gives pagination1 a page factory, because initialize calls no other
            // facture loader.
            ChangeEtat();
            GetData();
            GetCategorieClient();
            // Runs after the combo listeners have put the filtered factory on the non-facture
            // paginator, and replaces it with the plain page factory.
            GetDataServiceNonFacture();
            SearchMethodeService();
            SearchMethodeServiceNonFacture();
            // Date listeners are attached last, once both lists have been loaded.
            VerfierChampsDate();
        } catch (Exception ex) {
            System.out.println("err search methode service " + ex);
        }
        // Each call appends one menu column as the last column of its table. ExportDonnee and
        // ExportDonnee1 skip exactly that last column.
        addButtonToTable();
        addButtonToTableNonFacture();
    }

    private void initTableService() {
        // Cell values come from nested objects. A missing client yields an empty name, and a
        // missing category or state yields "/".
        col_client.setCellValueFactory(cellData -> {
            ModeleClient clientTMP = cellData.getValue().getClient();
            String nom = clientTMP != null ? clientTMP.getNom() : "";
            return new SimpleStringProperty(nom);
        });
        col_numclient.setCellValueFactory(cellData -> {
            ModeleClient client = cellData.getValue().getClient();
            String num = client != null ? client.getPhone() : "";
            return new SimpleStringProperty(num);
        });
        // Category name of the record's client, or "/" when the client has no category.
        col_categorie.setCellValueFactory(cellData -> {
            SimpleModel categorie = cellData.getValue().getClient().getCategorie();
            String nom = categorie != null ? categorie.getDesignation() : "/";
            return new SimpleStringProperty(nom);
        });
        // PropertyValueFactory resolves these names by reflection to a property method or getter
        // on ServiceModele. Renaming that model member leaves the column blank.
        col_reference.setCellValueFactory(new PropertyValueFactory<>("reference"));
        col_date.setCellValueFactory(new PropertyValueFactory<>("createdAt"));
        col_details.setCellValueFactory(cellData -> {
            SimpleModel etat = cellData.getValue().getEtat();
            String nom = etat != null ? etat.getDesignation() : "/";
            return new SimpleStringProperty(nom);
        });
        col_ttc.setCellValueFactory(new PropertyValueFactory<>("totalTTC"));
        col_user.setCellValueFactory(cellData -> {
            ModeleUserAdmin createur = cellData.getValue().getCreateur();
            String nom = createur != null ? createur.getName() : "";
            return new SimpleStringProperty(nom);
        });
        // The *1 columns repeat the same bindings as the first set, so both tables show the same
        // fields.
        col_num1.setCellValueFactory(new PropertyValueFactory<>("num"));
        col_num.setCellValueFactory(new PropertyValueFactory<>("num"));
        col_client1.setCellValueFactory(cellData -> {
            ModeleClient clientTMP = cellData.getValue().getClient();
            String nom = clientTMP != null ? clientTMP.getNom() : "";
            return new SimpleStringProperty(nom);
        });
        col_numclient1.setCellValueFactory(cellData -> {
            ModeleClient client = cellData.getValue().getClient();
            String num = client != null ? client.getPhone() : "";
            return new SimpleStringProperty(num);
        });
        col_categorie1.setCellValueFactory(cellData -> {
            SimpleModel categorie = cellData.getValue().getClient().getCategorie();
            String nom = categorie != null ? categorie.getDesignation() : "/";
            return new SimpleStringProperty(nom);
        });
        col_reference1.setCellValueFactory(new PropertyValueFactory<>("reference"));
        col_date1.setCellValueFactory(new PropertyValueFactory<>("createdAt"));
        col_details1.setCellValueFactory(cellData -> {
            SimpleModel etat = cellData.getValue().getEtat();
            String nom = etat != null ? etat.getDesignation() : "/";
            return new SimpleStringProperty(nom);
        });
        col_ttc1.setCellValueFactory(new PropertyValueFactory<>("totalTTC"));

        col_user1.setCellValueFactory(cellData -> {
            ModeleUserAdmin createur = cellData.getValue().getCreateur();
            String nom = createur != null ? createur.getName() : "";
            return new SimpleStringProperty(nom);
        });
        // Comment-count column for both tables, also resolved by reflection.
        col_NbrCommentaire.setCellValueFactory(new PropertyValueFactory<>("NbrCommentaire"));
        col_NbrCommentaire1.setCellValueFactory(new PropertyValueFactory<>("NbrCommentaire"));

    }

    /**
     * Reloads the facture tab's unfiltered list. The first request only supplies meta.total, and
     * the page factory installed afterwards fetches the rows. It is called after adding a record
     * and when both facture dates are cleared.
     */
    @FXML
    private void GetDataServiceFacture() throws Exception {
        Services.clear();
        tabCommandesClient.getItems().clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllService());
        // Stored in total1, which the search, filter and date loaders also overwrite, so the
        // latest loader's total wins.
        total1 = objectTMP.getJSONObject("meta").getInt("total");
        int Pagecount = 1;
        // Ceiling division by 15 rows per page: 30 rows give 2 pages, 31 give 3, and 0 gives 0.
        if (total1 % 15 == 0) {
            Pagecount = total1 / 15;

        } else {
            Pagecount = (total1 / 15) + 1;
        }
        System.out.println("Pagecount " + Pagecount);
        // The lambda ignores pageIndex, because CreatePage reads the paginator's current index
        // itself.
        pagination1.setPageFactory((Integer pageIndex) -> CreatePage(pageIndex));
        pagination1.setPageCount(Pagecount);
    }

    /**
     * Appends a column whose cells hold a menu button with nine row actions for the facture table.
     * Actions that reload afterwards first store the facture paginator's page in page2, so
     * GetdataActuel refetches that same page.
     */
    private void addButtonToTable() {
        TableColumn<ServiceModele, Void> colBtn = null;
        // Only the "fr" and "arb" codes create the column and the menu items, so the user's
        // language must be one of the two.
        if (FXMLLoginController.user.getLangage().equals("fr")) {

            colBtn = new TableColumn("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {

            colBtn = new TableColumn("المزيد");
        }

        // The table calls this factory for each cell it creates, so every cell gets its own button
        // and items. The row an action targets is looked up when it is clicked, not when the cell
        // is built.
        Callback<TableColumn<ServiceModele, Void>, TableCell<ServiceModele, Void>> cellFactory = new Callback<TableColumn<ServiceModele, Void>, TableCell<ServiceModele, Void>>() {
            @Override
            public TableCell<ServiceModele, Void> call(final TableColumn<ServiceModele, Void> param) {
                final TableCell<ServiceModele, Void> cell = new TableCell<ServiceModele, Void>() {

                    private MenuItem i1 = null;
                    private MenuItem i2 = null;
                    private MenuItem i3 = null;
                    private MenuItem i4 = null;
                    private MenuItem i5 = null;
                    private MenuItem i6 = null;
                    private MenuItem i7 = null;
                    private MenuItem i8 = null;
                    private MenuItem i9 = null;
                    private MenuButton btn = new MenuButton();

                    {

                        // Labels follow the language read when the cell is built. The icons and
                        // handlers below are shared by both languages.
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            i1 = new MenuItem("Modifier");
                            i2 = new MenuItem("Supprimer");
                            i3 = new MenuItem("Imprimer le bon de prestations");
                            i4 = new MenuItem("Imprimer facture de prestations");
                            i6 = new MenuItem("Imprimer code barre");
                            i5 = new MenuItem("Changer Etat");
                            i7 = new MenuItem("Détail client");
                            i8 = new MenuItem("Liste des commentaires");
                            i9 = new MenuItem("Nouveau versement");

                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            i1 = new MenuItem("تغيير");
                            i2 = new MenuItem("حذف");
                            i3 = new MenuItem("طباعة قسيمة الخدمة");
                            i4 = new MenuItem("طباعة فاتورة الخدمة");
                            i6 = new MenuItem("طباعة الباركود");
                            i5 = new MenuItem("تغيير الحالة");
                            i7 = new MenuItem("تفاصيل الزبون");
                            i8 = new MenuItem("قائمة التعليقات");
                            i9 = new MenuItem("دفعة جديدة");

                        }
                        // Each item gets its own icon view, because a JavaFX node can sit in only
                        // one parent at a time.
                        FontAwesomeIconView more = new FontAwesomeIconView();
                        more.setGlyphName("ELLIPSIS_H");
                        more.setFill(Color.BLACK);
                        more.setSize("15");
                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setFill(Color.BLACK);
                        update.setSize("15");
                        i1.setGraphic(update);
                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setFill(Color.BLACK);
                        delete.setSize("15");
                        i2.setGraphic(delete);
                        FontAwesomeIconView printBonIcon = new FontAwesomeIconView();
                        printBonIcon.setGlyphName("FILE");
                        printBonIcon.setFill(Color.BLACK);
                        printBonIcon.setSize("15");
                        i3.setGraphic(printBonIcon);
                        FontAwesomeIconView printFactureIcon = new FontAwesomeIconView();
                        printFactureIcon.setGlyphName("FILE");
                        printFactureIcon.setFill(Color.BLACK);
                        printFactureIcon.setSize("15");
                        i4.setGraphic(printFactureIcon);
                        FontAwesomeIconView changeStateIcon = new FontAwesomeIconView();
                        changeStateIcon.setGlyphName("FILE");
                        changeStateIcon.setFill(Color.BLACK);
                        changeStateIcon.setSize("15");
                        i5.setGraphic(changeStateIcon);
                        FontAwesomeIconView barcodeIcon = new FontAwesomeIconView();
                        barcodeIcon.setGlyphName("FILE");
                        barcodeIcon.setFill(Color.BLACK);
                        barcodeIcon.setSize("15");
                        i6.setGraphic(barcodeIcon);
                        FontAwesomeIconView user = new FontAwesomeIconView();
                        user.setGlyphName("USER");
                        user.setFill(Color.BLACK);
                        user.setSize("15");
                        i7.setGraphic(user);
                        FontAwesomeIconView comment = new FontAwesomeIconView();
                        comment.setGlyphName("COMMENT");
                        comment.setFill(Color.BLACK);
                        comment.setSize("15");
                        i8.setGraphic(comment);
                        FontAwesomeIconView mony = new FontAwesomeIconView();
                        mony.setGlyphName("MONEY");
                        mony.setFill(Color.BLACK);
                        mony.setSize("15");
                        i9.setGraphic(mony);
                        // Menu order differs from field order: state change first, then edit,
                        // delete, the two prints, barcode, client details, comments and payment.
                        btn.getItems().add(i5);
                        btn.getItems().add(i1);
                        btn.getItems().add(i2);
                        btn.getItems().add(i3);
                        btn.getItems().add(i4);
                        btn.getItems().add(i6);
                        btn.getItems().add(i7);
                        btn.getItems().add(i8);
                        btn.getItems().add(i9);
                        btn.setGraphic(more);
                        // Delete asks for confirmation, posts the delete for the row's id and
                        // shows the server's reply text as-is. It then refetches the stored
                        // facture page.
                        i2.setOnAction((ActionEvent event) -> {
                            Parent newRoot = null;
                            // Stored before the dialog, so the refresh returns to the page the
                            // user was viewing.
                            page2 = pagination1.getCurrentPageIndex() + 1;
                            // getIndex is the row this cell shows at click time, so a cell that
                            // was reused for another row acts on that row's record.
                            ServiceModele element = getTableView().getItems().get(getIndex());
                            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer la prestation ?");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                alert.setTitle("تحذير");
                                alert.setHeaderText("حذف :   ");
                                alert.setContentText("هل أنت متأكد أنك تريد حذف الخدمة؟");
                            }
                            alert.showAndWait();
                            // Proceeds only when the pressed button's text is "OK". Cancelling or
                            // closing the dialog leaves the record untouched.
                            if (alert.getResult().getText().equals("OK")) {
                                try {
                                    // A failure in the delete, the reply dialog or the refresh is
                                    // caught and only printed.
                                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteService(element.getId()));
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

                                    // Refetches page2 using the current state and category
                                    // filters.
                                    GetdataActuel();

                                } catch (Exception ex) {
                                    System.out.println("err supp " + ex);
                                }
                            }
                            // Redraws the table whether or not the delete went ahead.
                            tabCommandesClient.refresh();
                        });
                        /*Modifier*/
                        i1.setOnAction((ActionEvent event) -> {
                            // Edit stores the page, opens the shared form in facture mode, then
                            // reloads the stored page with the current filters.
                            page2 = pagination1.getCurrentPageIndex() + 1;
                            ServiceModele element = getTableView().getItems().get(getIndex());
                            try {
                                ModifierService(element, "facture");
                                GetdataActuel();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });
                        /*imprimer bon prestation*/
                        i3.setOnAction((ActionEvent event) -> {
                            // Both print actions refetch the full record inside the print methods.
                            // Their errors only reach the console.
                            ServiceModele element = getTableView().getItems().get(getIndex());
                            try {
                                imprimerBonPrestations(element);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });
                        /*imprimer facture prestation*/
                        i4.setOnAction((ActionEvent event) -> {
                            ServiceModele element = getTableView().getItems().get(getIndex());
                            try {
                                imprimerFacteurPrestations(element);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });
                        /*detail client*/
                        i7.setOnAction((ActionEvent event) -> {
                            ServiceModele element = getTableView().getItems().get(getIndex());
                            try {
                                // Passes the client object as held in the row, without fetching it
                                // again.
                                DetailsClient(element.getClient());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });
                        /*changer etat*/
                        i5.setOnAction((ActionEvent event) -> {
                            ServiceModele element = getTableView().getItems().get(getIndex());
                            // State change stores the page, opens the state window for the row and
                            // then reloads that page.
                            page2 = pagination1.getCurrentPageIndex() + 1;
                            try {
                                ChangerEtat(element);
                                GetdataActuel();

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });
                        /*imprimer code barre*/
                        i6.setOnAction((ActionEvent event) -> {
                            ServiceModele element = getTableView().getItems().get(getIndex());
                            try {
                                Imprimer(element);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });
                        i8.setOnAction((ActionEvent event) -> {
                            ServiceModele element = getTableView().getItems().get(getIndex());
                            try {
                                AfficherCommentairesParPrestation(element);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });
                        i9.setOnAction((ActionEvent event) -> {
                            ServiceModele element = getTableView().getItems().get(getIndex());
                            try {
                                AjouterVersementClient(element);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });

                    }

                    // Filler rows below the data are empty cells. They get no button, so no action
                    // can point at a missing row.
                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty) {
                            setGraphic(null);
                        } else {
                            setGraphic(btn);
                        }
                    }
                };
                return cell;
            }
        };

        // on adding this column to the tableview
        colBtn.setCellFactory(cellFactory);
        // Added after the FXML columns, so it becomes the last column of the facture table.
        tabCommandesClient.getColumns().add(colBtn);

    }

    /**
     * Runs a facture search for value. The first response supplies the total and a first page of
     * rows. CreatePageSearch then refetches each page with the field's text encoded into the
     * query.
     */
    @FXML
    private void GetDataServiceSearch(String value) throws Exception {
        Services.clear();
        tabCommandesClient.getItems().clear();
        // ExternalRoute.getRouteSearch builds the first-page URL. Later pages are built in
        // CreatePageSearch from the field text rather than from value.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteSearch(ExternalRoute.getRouteAllService(), value));
        JSONArray element = objectTMP.getJSONArray("data");
        total1 = objectTMP.getJSONObject("meta").getInt("total");
        for (int i = 0; i < element.length(); i++) {
            // CreatePageSearch clears and refills Services whenever it runs, so these rows last
            // only until the paginator asks for a page.
            Services.add(ServiceModele.fromJsonDetails(element.getJSONObject(i)));
        }
        // Page count here is total/15 + 1: 14 rows give 1 page, 15 give 2, and 0 gives 1.
        int Pagecount = total1 / 15 + 1;
        System.out.println("Pagecount " + Pagecount);
        pagination1.setPageFactory((Integer pageIndex) -> CreatePageSearch(pageIndex));
        pagination1.setPageCount(Pagecount);
    }

    /**
     * Wires the facture search field. Emptying it reloads the unfiltered list, and pressing Enter
     * searches. Exceptions in either path are swallowed.
     */
    private void SearchMethodeService() throws Exception {

        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            // Fires on every edit but acts only when the text becomes empty. Typing alone never
            // searches; Enter does.
            if ((newValue.isEmpty()) || (newValue == null)) {
                try {
                    Services.clear();
                    tabCommandesClient.getItems().clear();
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllService());
                    JSONArray element = objectTMP.getJSONArray("data");
                    total1 = objectTMP.getJSONObject("meta").getInt("total");
                    for (int i = 0; i < element.length(); i++) {
                        // Each row is read for avecLivraison. If a row lacks it, JSONObject.get
                        // throws, the empty catch ends the loop, and the partly filled list stays.
                        System.out.println("aveclivraison :" + element.getJSONObject(i).get("avecLivraison").toString());
                        Services.add(ServiceModele.fromJsonDetails(element.getJSONObject(i)));
                    }
                } catch (Exception e2) {
                }
                // Reached even when the request failed, using the last total1. Here 30 rows give 3
                // pages.
                int Pagecount = total1 / 15 + 1;
                System.out.println("Pagecount " + Pagecount);
                pagination1.setPageFactory((Integer pageIndex) -> CreatePage(pageIndex));
                pagination1.setPageCount(Pagecount);
            }
        });
        //recherche avec enter si on dans le champ est non vide //
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                // Only Enter starts a search. An empty field shows a warning, and nothing is
                // fetched.
                if (e.getCode() == KeyCode.ENTER) {

                    if (Text_Recherche.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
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
                    } else {
                        try {

                            // Failures are ignored, leaving whatever GetDataServiceSearch reached
                            // before it threw.
                            GetDataServiceSearch(Text_Recherche.getText());

                        } catch (Exception e1) {
                        }
                    }
                }
            }
        });

    }

    /**
     * Page factory for the unfiltered facture list. It returns the same TableView each time, so
     * the paginator shows one shared table whose items are replaced.
     */
    private Node CreatePage(int pageindex) {
        // Cleared before the task, so a failed request leaves an empty table rather than the
        // previous page.
        Services.clear();
        tabCommandesClient.getItems().clear();
        Task< ObservableList<ServiceModele>> task = new Task<ObservableList<ServiceModele>>() {
            @Override
            protected ObservableList<ServiceModele> call() throws InterruptedException, Exception {
                // The overlays cover the view while the request runs. The success and failure
                // handlers hide them again.
                stackPaneBlack.setVisible(true);
                StackPaneProgress.setVisible(true);
                // Shadows the pageindex parameter. The server page is the paginator's 0-based
                // current index plus one, so index 0 requests page=1.
                int pageindex = pagination1.getCurrentPageIndex() + 1;
                try {

                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllService() + "?page=" + pageindex);
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        Services.add(ServiceModele.fromJsonDetails(element.getJSONObject(i)));
                    }
                    // The list is set on the table inside call and again in the success handler.
                    // Both refer to the same Services list.
                    tabCommandesClient.setItems(Services);
                } catch (Exception ex) {
                    // Rethrown so the task ends in the failed state and its handler prints the
                    // stack trace.
                    throw ex;
                }

                return Services;

            }
        };

        task.setOnSucceeded(
                event -> {
                    StackPaneProgress.setVisible(false);
                    stackPaneBlack.setVisible(false);
                    tabCommandesClient.setItems(task.getValue());

                }
        );

        task.setOnFailed(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        th.setDaemon(
                true);
        // run() executes the task's call on the calling thread rather than a new one, so the page
        // is fetched before this method returns the table.
        th.run();

        return tabCommandesClient;
    }

    /**
     * Same flow as CreatePage, but each page repeats the facture search using the current text of
     * Text_Recherche.
     */
    private Node CreatePageSearch(int pageindex) {
        Services.clear();
        tabCommandesClient.getItems().clear();
        Task< ObservableList<ServiceModele>> task = new Task<ObservableList<ServiceModele>>() {
            @Override
            protected ObservableList<ServiceModele> call() throws InterruptedException, Exception {
                stackPaneBlack.setVisible(true);
                StackPaneProgress.setVisible(true);
                int pageindex = pagination1.getCurrentPageIndex() + 1;
                try {

                    // The search text is URL-encoded as UTF-8, so spaces, ampersands and Arabic
                    // letters cannot break the query string. The page number is appended last.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllService() + "?search=" + URLEncoder.encode(Text_Recherche.getText(), "UTF-8") + "&page=" + pageindex);
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        Services.add(ServiceModele.fromJsonDetails(element.getJSONObject(i)));
                    }
                    tabCommandesClient.setItems(Services);
                } catch (Exception ex) {
                    throw ex;
                }

                return Services;

            }
        };

        task.setOnSucceeded(
                event -> {
                    StackPaneProgress.setVisible(false);
                    stackPaneBlack.setVisible(false);
                    tabCommandesClient.setItems(task.getValue());

                }
        );

        task.setOnFailed(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        th.setDaemon(
                true);
        th.run();

        return tabCommandesClient;
    }

    /**
     * Opens the shared service form in facture mode, then reloads the facture list from its first
     * unfiltered page.
     */
    @FXML
    private void AjouterService(ActionEvent ev) throws IOException, Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/PrestationService.fxml"));
        Parent root = fxmlLoader.load();
        PrestationServiceController controller = fxmlLoader.<PrestationServiceController>getController();
        // The mode string tells the form which kind of record to create. The non-facture button
        // passes "non facture".
        controller.initWindow(windowsTMP, "facture");
        windowsTMP.OpenWithParametrs(root, "Ajouter service", true);
        // Puts the facture paginator back on the unfiltered list, whatever filter was active
        // before.
        GetDataServiceFacture();

    }

    /**
     * Non-facture counterpart of AjouterService. It reloads through GetDataServiceNonFacture.
     */
    @FXML
    private void AjouterServiceNonFacture(ActionEvent ev) throws IOException, Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/PrestationService.fxml"));
        Parent root = fxmlLoader.load();
        PrestationServiceController controller = fxmlLoader.<PrestationServiceController>getController();
        controller.initWindow(windowsTMP, "non facture");
        windowsTMP.OpenWithParametrs(root, "Ajouter service", true);
        GetDataServiceNonFacture();

    }

    /**
     * Opens the service form pre-filled with the record. type is "facture" or "non facture",
     * depending on the calling table. The caller does the reload afterwards.
     */
    @FXML
    private void ModifierService(ServiceModele service, String type) throws IOException, Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/PrestationService.fxml"));
        Parent root = fxmlLoader.load();
        PrestationServiceController controller = fxmlLoader.<PrestationServiceController>getController();
        // initForUpdate receives the row object itself, the same instance the table shows.
        controller.initForUpdate(service, windowsTMP, type);
        windowsTMP.OpenWithParametrs(root, "Ajouter service", true);

    }

    /**
     * Opens the state-change window for one record, passing "prestation" as the record kind.
     */
    @FXML
    private void ChangerEtat(ServiceModele service) throws IOException, Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/ChangerEtatPrestation.fxml"));
        Parent root = fxmlLoader.load();
        ChangerEtatPrestationController controller = fxmlLoader.<ChangerEtatPrestationController>getController();
        controller.initWindow(windowsTMP, service, "prestation");
        windowsTMP.OpenWithParametrs(root, "Changer etat", false);

    }

    /**
     * Builds and shows the "Bon de vente" report for one record. The row object lacks the line
     * details, so the record is refetched by id. Product copies, service types and client products
     * become bean collections passed as report parameters, and the store info is fetched for the
     * header.
     */
    @FXML
    public void imprimerBonPrestations(ServiceModele prestation) throws SQLException, JRException, IOException, Exception {
        // The null check shows a French-only message, whatever the user's language.
        if (prestation == null) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");
            alert.showAndWait();
            return;
        }
        ObservableListExemplairesPannier.clear();
        // Uses a literal path rather than an ExternalRoute helper. The data object must hold
        // codeBarre and codeBarreAttribut, or getString throws before anything prints.
        JSONObject objectTMP = NetworkApi.httpGet("/api/v1/prestations/" + prestation.getId());
        JSONArray element = null;
        // exemplaires is optional. When it is absent, the report lists only service lines.
        if (objectTMP.getJSONObject("data").has("exemplaires")) {
            element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        }
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
        if (element != null) {
            for (int i = 0; i < element.length(); i++) {
                // Each entry nests exemplaire_details and depot. Quantity and price are then taken
                // from the entry itself, overriding what the details carried.
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
                //set quantité
                exemplaire.setQuantiteAvendre(element.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(element.getJSONObject(i).get("prix").toString());
                // setTotalHT derives the line total from the quantity and price strings inside
                // ExemplaireModel. setTotalfact keeps that total as text for the report.
                exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaire);
            }
        }
        /*ajouter service*/
        if (objectTMP.getJSONObject("data").has("typesServices")) {
            // Service types become pseudo-lines, so the report lists them alongside the products.
            JSONArray types = objectTMP.getJSONObject("data").getJSONArray("typesServices");

            for (int i = 0; i < types.length(); i++) {
                TypeServiceModele s = null;
                // Two shapes are accepted. One is an entry wrapping type_details with an optional
                // quantite. The other is a bare type, whose quantity is fixed at "1".
                if (types.getJSONObject(i).has("type_details")) {
                    System.out.println("has details");
                    s = TypeServiceModele.fromJson(types.getJSONObject(i).getJSONObject("type_details"));
                    if (types.getJSONObject(i).has("quantite")) {
                        s.setQuantite(types.getJSONObject(i).get("quantite").toString());
                        System.out.println("quantite " + s.getQuantite());
                    }

                } else {
                    s = TypeServiceModele.fromJson(types.getJSONObject(i));
                    s.setQuantite("1");
                }

                // Stock quantities are filled with the service quantity, while depot and expiry
                // are null. isService true marks the line as a service rather than a stock item.
                ExemplaireModel exemplaireTMP = new ExemplaireModel();
                exemplaireTMP.setDesignation(s.getDesignation());
                exemplaireTMP.setDepotForAchat(null);
                exemplaireTMP.setId(s.getId());
                exemplaireTMP.setReference(s.getReference());
                exemplaireTMP.setPrixVente(s.getMontant());
                // This first total, taken from the amount alone, is replaced a few lines below by
                // setTotalHT computed from quantity and price.
                exemplaireTMP.setTotalHT(Double.parseDouble(s.getMontant()));
                exemplaireTMP.setDateExpiration(null);
                exemplaireTMP.setQuantiteAvendre(s.getQuantite());
                exemplaireTMP.setQuantiteVendu(s.getQuantite());
                exemplaireTMP.setQuantiteActuel(s.getQuantite());
                exemplaireTMP.setIsService(true);
                exemplaireTMP.setTypeVente("piece");
                exemplaireTMP.setIsPromotion("Oui");
                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteVendu(), exemplaireTMP.getPrixVente());
                exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaireTMP);

            }
        }
        /*ajouter produits client*/
        if (objectTMP.getJSONObject("data").has("produitClient")) {
            // Client products, when present, replace the record's own list. Otherwise the list
            // already on the record is used.
            JSONArray ListeProduitClient = objectTMP.getJSONObject("data").getJSONArray("produitClient");
            ObservableList<ProduitClient> produitclient = FXCollections.observableArrayList();
            for (int i = 0; i < ListeProduitClient.length(); i++) {
                produitclient.add(ProduitClient.fromJson(ListeProduitClient.getJSONObject(i)));
            }
            prestation.setProduitClient(produitclient);

        }
        // getProduitClient must not be null here, because its size and the bean collection below
        // both read it.
        System.out.println("size produit client " + prestation.getProduitClient().size());
        // The shared line list becomes the record's lines for this report.
        prestation.setListeExemplaires(ObservableListExemplairesPannier);
        System.out.println("size service liste" + prestation.getListeExemplaires().size());
        // Both collections go in as parameters, not as the main data source, so the template must
        // read them through the CollectionBeanParam and ProduitsClient names.
        JRBeanCollectionDataSource itemLivreurs = new JRBeanCollectionDataSource(prestation.getListeExemplaires());
        JRBeanCollectionDataSource produitsclient = new JRBeanCollectionDataSource(prestation.getProduitClient());
        HashMap<String, Object> para = new HashMap<>();
        para.put("CollectionBeanParam", itemLivreurs);
        para.put("ProduitsClient", produitsclient);
        para.put("Date", LocalDate.now().toString());
        para.put("NumDocument", prestation.getNum() + "");
        para.put("Modele", "Bon de vente");
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("codebarre", codebarre);
        para.put("attcodebarre", "Réf :" + attcodebarre);
        para.put("tht", prestation.getTotal_lettre() + " Dinars");
        // Store details are fetched on every print. A missing phone, email or site is shown as
        // "/".
        Magasin magasin = GetInfoMagasin() ;
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("Tel", magasin.getTelephone()!=null?magasin.getTelephone():"/");
        // Tel2 carries the same store phone as Tel.
        para.put("Tel2", magasin.getTelephone()!=null?magasin.getTelephone():"/" );
        para.put("Email", magasin.getEmail()!=null?magasin.getEmail():"/");
        para.put("Site", magasin.getSiteWeb()!=null?magasin.getSiteWeb():"/");
        para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
        para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
        para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
        // Only an address whose text is "null" is replaced by "/".
        para.put("Adresse", !"null".equals(magasin.getAdresse()) ?magasin.getAdresse(): "/");
        para.put("Concerner", prestation.getClient().getNom());
        // Client email, RC, NIF and NIS are replaced by "/" when their text is "null". Because
        // toString is called on them, the values themselves must be non-null.
        para.put("email_Concerner", !prestation.getClient().getEmail().toString().equals("null") ? prestation.getClient().getEmail() : "/");
        para.put("RC_Concerner", !prestation.getClient().getRc().toString().equals("null") ? prestation.getClient().getRc() : "/");
        para.put("NIF_Concerner", !prestation.getClient().getNif().toString().equals("null") ? prestation.getClient().getNif() : "/");
        para.put("NIS_Concerner", !prestation.getClient().getNis().toString().equals("null") ? prestation.getClient().getNis() : "/");
        para.put("Adresse_Concerner", prestation.getClient().getAdresse() != null ? prestation.getClient().getAdresse() : "/");
        para.put("Tel_Concerner", prestation.getClient().getPhone() != null ? prestation.getClient().getPhone() : "/");
        // The totals get a fixed " DA" suffix, while discount and taxes use the user's currency
        // name.
        para.put("TotalTTC", prestation.getTotalTTC() + " DA");
        para.put("TotalHT", prestation.getTotalHT() + " DA");
        para.put("TVA", prestation.getTva());
        para.put("timber", prestation.getTimbre() != null ? prestation.getTimbre() : "0");
        para.put("remise", (prestation.getRemise() != null ? prestation.getRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("somme_taxe", prestation.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        // The template is read from a path relative to the working directory and compiled again on
        // every print.
        JasperDesign jasdi = JRXmlLoader.load("Fichier/BonCommandePrestations.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        // JREmptyDataSource supplies a single empty record, so all content comes from the
        // parameters.
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        new JasperViewer(jp, false);
        // Passing false keeps the application running when the viewer window is closed.
        JasperViewer.viewReport(jp, false);
    }

    /**
     * Builds the "Facture de vente" report in the same way as the Bon report, adding paid,
     * remaining, stamp and client credit amounts. No client-product collection is sent.
     */
    @FXML
    public void imprimerFacteurPrestations(ServiceModele prestation) throws SQLException, JRException, IOException, Exception {
        if (prestation == null) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");
            alert.showAndWait();
            return;
        }
        // Clearing the shared list first keeps lines from an earlier print out of this invoice.
        ObservableListExemplairesPannier.clear();
        JSONObject objectTMP = NetworkApi.httpGet("/api/v1/prestations/" + prestation.getId());
        JSONArray element = null;
        if (objectTMP.getJSONObject("data").has("exemplaires")) {
            element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        }
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");
        if (element != null) {
            for (int i = 0; i < element.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
                //set quantité
                exemplaire.setQuantiteAvendre(element.getJSONObject(i).get("quantite").toString());
                exemplaire.setPrixVente(element.getJSONObject(i).get("prix").toString());

                exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaire);
            }
        }
        System.out.println("dddddddddddddddddddd");
        /*ajouter service*/
        if (objectTMP.getJSONObject("data").has("typesServices")) {
            JSONArray types = objectTMP.getJSONObject("data").getJSONArray("typesServices");

            for (int i = 0; i < types.length(); i++) {
                TypeServiceModele s = null;
                if (types.getJSONObject(i).has("type_details")) {
                    System.out.println("has details");
                    s = TypeServiceModele.fromJson(types.getJSONObject(i).getJSONObject("type_details"));
                    if (types.getJSONObject(i).has("quantite")) {
                        s.setQuantite(types.getJSONObject(i).get("quantite").toString());
                        System.out.println("quantite " + s.getQuantite());
                    }

                } else {
                    s = TypeServiceModele.fromJson(types.getJSONObject(i));
                    s.setQuantite("1");
                }

                ExemplaireModel exemplaireTMP = new ExemplaireModel();
                exemplaireTMP.setDesignation(s.getDesignation());
                exemplaireTMP.setDepotForAchat(null);
                exemplaireTMP.setId(s.getId());
                exemplaireTMP.setReference(s.getReference());
                exemplaireTMP.setPrixVente(s.getMontant());
                exemplaireTMP.setTotalHT(Double.parseDouble(s.getMontant()));
                exemplaireTMP.setDateExpiration(null);
                exemplaireTMP.setQuantiteAvendre(s.getQuantite());
                exemplaireTMP.setQuantiteVendu(s.getQuantite());
                exemplaireTMP.setQuantiteActuel(s.getQuantite());
                exemplaireTMP.setIsService(true);
                exemplaireTMP.setTypeVente("piece");
                exemplaireTMP.setIsPromotion("Oui");
                exemplaireTMP.setTotalHT(exemplaireTMP.getQuantiteVendu(), exemplaireTMP.getPrixVente());
                exemplaireTMP.setTotalfact(exemplaireTMP.getTotalHT() + "");
                ObservableListExemplairesPannier.add(exemplaireTMP);

            }
        }
        // The lines built above replace the record's lines before the bean collection is created.
        prestation.setListeExemplaires(ObservableListExemplairesPannier);
        JRBeanCollectionDataSource itemLivreurs = new JRBeanCollectionDataSource(prestation.getListeExemplaires());
        HashMap<String, Object> para = new HashMap<>();
        para.put("CollectionBeanParam", itemLivreurs);
        para.put("Date", LocalDate.now().toString());
        para.put("NumDocument", prestation.getNum() + "");
        para.put("Modele", "Facture de vente");
        // This Entreprise value is overwritten below by the store name, because HashMap.put
        // replaces an existing key.
        para.put("Entreprise", FXMLLoginController.user.getName());
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("codebarre", codebarre);
        para.put("attcodebarre", "Réf :" + attcodebarre);
        para.put("tht", prestation.getTotal_lettre() + " Dinars");
        Magasin magasin = GetInfoMagasin() ;
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("Tel", magasin.getTelephone()!=null?magasin.getTelephone():"/");
        para.put("Tel2", magasin.getTelephone()!=null?magasin.getTelephone():"/" );
        para.put("Email", magasin.getEmail()!=null?magasin.getEmail():"/");
        para.put("Site", magasin.getSiteWeb()!=null?magasin.getSiteWeb():"/");
        para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
        para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
        para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
        para.put("Adresse", !"null".equals(magasin.getAdresse()) ?magasin.getAdresse(): "/");
        para.put("Concerner", prestation.getClient().getNom());
        para.put("email_Concerner", !prestation.getClient().getEmail().toString().equals("null") ? prestation.getClient().getEmail() : "/");
        para.put("RC_Concerner", !prestation.getClient().getRc().toString().equals("null") ? prestation.getClient().getRc() : "/");
        para.put("NIF_Concerner", !prestation.getClient().getNif().toString().equals("null") ? prestation.getClient().getNif() : "/");
        para.put("NIS_Concerner", !prestation.getClient().getNis().toString().equals("null") ? prestation.getClient().getNis() : "/");
        para.put("Adresse_Concerner", prestation.getClient().getAdresse() != null ? prestation.getClient().getAdresse() : "/");
        para.put("Tel_Concerner", prestation.getClient().getPhone() != null ? prestation.getClient().getPhone() : "/");
        // Every amount in this report carries the user's currency name.
        para.put("TotalTTC", prestation.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TotalHT", prestation.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("somme_taxe", prestation.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("somme_timber", prestation.getMontantTimber() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TVA", prestation.getTva());
        para.put("timber", prestation.getTimbre() != null ? prestation.getTimbre() : "0");
        para.put("remise", (prestation.getRemise() != null ? prestation.getRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("restant", prestation.getRestant() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        // Paid amount is total minus remaining: TTC "1000" and restant "250" give 750.0. Both must
        // parse as numbers, or the print stops with NumberFormatException.
        double versementTotal = Double.parseDouble(prestation.getTotalTTC()) - Double.parseDouble(prestation.getRestant());
        para.put("vers_total", versementTotal + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("credit_client", prestation.getClient().getCreditTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("articles_impositionClient", (prestation.getClient().getArticleImposition() != null ? prestation.getClient().getArticleImposition() : "/"));
        para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");
        // Invoice template, also compiled on each call.
        JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionFacturePrestations.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
    }

    /**
     * Registers four combo listeners, one per combo. Each recomputes both the state id and the
     * category id for its tab from the current combo values, so changing either combo yields a
     * consistent pair. It then reloads that tab with Filtrage or FiltrageNonFacture.
     */
    private void ChangeEtat() {
        TypeEtat.valueProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    // The all-states entry exists in both languages, and matching either label
                    // clears the state filter.
                    if ((TypeEtat.getValue().equals("Tous")) || (TypeEtat.getValue().equals("الكل"))) {
                        etat = "";
                        if ((Type.getValue().equals("Tous")) || (Type.getValue().equals("الكل"))) {
                            typeClient = "";
                        } else {
                            // Maps the selected index to a category id. The all entry is appended
                            // after the categories, so indices 0 to n-1 line up with Categorie.
                            // With categories A, B, C, picking B (index 1) gives
                            // Categorie.get(1).getId().
                            typeClient = Categorie.get(Type.getSelectionModel().getSelectedIndex()).getId();
                        }

                    }
                    else {
                        // Same index mapping for states, through RecevedDataHttp.
                        etat = RecevedDataHttp.get(TypeEtat.getSelectionModel().getSelectedIndex()).getId();
                        if ((Type.getValue().equals("Tous")) || (Type.getValue().equals("الكل"))) {
                            typeClient = "";
                        } else {
                            typeClient = Categorie.get(Type.getSelectionModel().getSelectedIndex()).getId();
                        }

                    }

                    // Any exception, including equals called on a null combo value, is caught and
                    // printed, and the table is not reloaded.
                    Filtrage();
                } catch (Exception ex) {
                    System.out.println("err categorie " + ex);
                }

            }
        });
        // Non-facture state listener. Here a null state value counts as all states, but Type1 must
        // hold a value.
        TypeEtat1.valueProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    if ((TypeEtat1.getValue() == null) || (TypeEtat1.getValue().equals("Tous")) || (TypeEtat1.getValue().equals("الكل"))) {
                        etatNonFacture = "";
                        if ((Type1.getValue().equals("Tous")) || (Type1.getValue().equals("الكل"))) {
                            typeClientNonFacture = "";
                        } else {
                            typeClientNonFacture = Categorie.get(Type1.getSelectionModel().getSelectedIndex()).getId();
                        }

                    }
                    else {
                        // etatNonFacture uses the same index-to-id mapping as the facture
                        // listener.
                        etatNonFacture = RecevedDataHttp.get(TypeEtat1.getSelectionModel().getSelectedIndex()).getId();
                        if ((Type1.getValue().equals("Tous")) || (Type1.getValue().equals("الكل"))) {
                            typeClientNonFacture = "";
                        } else {
                            typeClientNonFacture = Categorie.get(Type1.getSelectionModel().getSelectedIndex()).getId();
                        }

                    }
                    FiltrageNonFacture();
                } catch (Exception ex) {
                    System.out.println("err categorie " + ex);
                }

            }
        });
        // Category change on the facture tab. A null category counts as all categories, but
        // TypeEtat must hold a value.
        Type.valueProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    if ((Type.getValue() == null) || (Type.getValue().equals("Tous")) || (Type.getValue().equals("الكل"))) {
                        typeClient = "";
                        if ((TypeEtat.getValue().equals("Tous")) || (TypeEtat.getValue().equals("الكل"))) {
                            etat = "";
                        } else {
                            etat = RecevedDataHttp.get(TypeEtat.getSelectionModel().getSelectedIndex()).getId();
                        }

                    }
                    else {
                        typeClient = Categorie.get(Type.getSelectionModel().getSelectedIndex()).getId();
                        if ((TypeEtat.getValue().equals("Tous")) || (TypeEtat.getValue().equals("الكل"))) {
                            etat = "";
                        } else {
                            etat = RecevedDataHttp.get(TypeEtat.getSelectionModel().getSelectedIndex()).getId();
                        }

                    }

                    Filtrage();
                } catch (Exception ex) {
                    System.out.println("err categorie " + ex);
                }
            }
        });
        // Category change on the non-facture tab, under the same rules.
        Type1.valueProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    if ((Type1.getValue() == null) || (Type1.getValue().equals("Tous")) || (Type1.getValue().equals("الكل"))) {
                        typeClientNonFacture = "";
                        if ((TypeEtat1.getValue().equals("Tous")) || (TypeEtat1.getValue().equals("الكل"))) {
                            etatNonFacture = "";
                        } else {
                            etatNonFacture = RecevedDataHttp.get(TypeEtat1.getSelectionModel().getSelectedIndex()).getId();
                        }

                    }
                    else {
                        typeClientNonFacture = Categorie.get(Type1.getSelectionModel().getSelectedIndex()).getId();
                        if ((TypeEtat1.getValue().equals("Tous")) || (TypeEtat1.getValue().equals("الكل"))) {
                            etatNonFacture = "";
                        } else {
                            etatNonFacture = RecevedDataHttp.get(TypeEtat1.getSelectionModel().getSelectedIndex()).getId();
                        }

                    }

                    FiltrageNonFacture();
                } catch (Exception ex) {
                    System.out.println("err categorie " + ex);
                }
            }
        });

    }

    /**
     * Page factory installed by Filtrage. It refetches the current facture page filtered by etat
     * and typeClient, using their values at the time the page is requested.
     */
    private Node CreatePageFiltrage(int pageindex) {
        Services.clear();
        tabCommandesClient.getItems().clear();
        Task< ObservableList<ServiceModele>> task = new Task<ObservableList<ServiceModele>>() {
            @Override
            protected ObservableList<ServiceModele> call() throws InterruptedException, Exception {
                stackPaneBlack.setVisible(true);
                StackPaneProgress.setVisible(true);
                int pageindex = pagination1.getCurrentPageIndex() + 1;
                try {

                    // An empty etat or typeClient is passed as-is, meaning no filter on that
                    // field. The page number is appended with '&'.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteFiltrageParEtat(etat, typeClient) + "&page=" + pageindex);
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        Services.add(ServiceModele.fromJsonDetails(element.getJSONObject(i)));
                    }
                    tabCommandesClient.setItems(Services);
                } catch (Exception ex) {
                    throw ex;
                }

                return Services;

            }
        };

        task.setOnSucceeded(
                event -> {
                    StackPaneProgress.setVisible(false);
                    stackPaneBlack.setVisible(false);
                    tabCommandesClient.setItems(task.getValue());

                }
        );

        task.setOnFailed(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        th.setDaemon(
                true);
        th.run();

        return tabCommandesClient;
    }

    /**
     * Reads only meta.total from the first filtered page to size the facture paginator, then
     * installs CreatePageFiltrage. The returned rows are not kept here.
     */
    private void Filtrage() throws Exception {
        Services.clear();
        tabCommandesClient.getItems().clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteFiltrageParEtat(etat, typeClient));
        JSONArray element = objectTMP.getJSONArray("data");
        total1 = objectTMP.getJSONObject("meta").getInt("total");
        int Pagecount = 1;
        // 45 rows give 3 pages, 46 give 4, and 0 gives 0.
        if (total1 % 15 == 0) {
            Pagecount = total1 / 15;

        } else {
            Pagecount = (total1 / 15) + 1;
        }

        System.out.println("Pagecount " + Pagecount);
        pagination1.setPageCount(Pagecount);

        pagination1.setPageFactory((Integer pageIndex) -> CreatePageFiltrage(pageIndex));
    }

    /**
     * Opens the barcode print window for the record, passing "prestation" as its kind.
     */
    @FXML
    private void Imprimer(ServiceModele service) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/TypeCodeBarreImprimer.fxml"));
        Parent root = fxmlLoader.load();
        TypeCodeBarreImprimerController controller = fxmlLoader.<TypeCodeBarreImprimerController>getController();
        controller.initWindow(service, windowsTMP, "prestation");
        windowsTMP.OpenWithParametrs(root, "Update Achat", false);
    }

    /**
     * Builds the same nine-item menu for the non-facture table. Reloading actions store
     * pagination's page in page and refresh through GetdataActuelNonFacture.
     */
    private void addButtonToTableNonFacture() {
        TableColumn<ServiceModele, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {

            colBtn = new TableColumn("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {

            colBtn = new TableColumn("المزيد");
        }

        Callback<TableColumn<ServiceModele, Void>, TableCell<ServiceModele, Void>> cellFactory = new Callback<TableColumn<ServiceModele, Void>, TableCell<ServiceModele, Void>>() {
            @Override
            public TableCell<ServiceModele, Void> call(final TableColumn<ServiceModele, Void> param) {
                final TableCell<ServiceModele, Void> cell = new TableCell<ServiceModele, Void>() {

                    private MenuItem i1 = null;
                    private MenuItem i2 = null;
                    private MenuItem i3 = null;
                    private MenuItem i4 = null;
                    private MenuItem i6 = null;
                    private MenuItem i5 = null;
                    private MenuItem i7 = null;
                    private MenuItem i8 = null;
                    private MenuItem i9 = null;
                    private MenuButton btn = new MenuButton();

                    {

                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            i1 = new MenuItem("Modifier");
                            i2 = new MenuItem("Supprimer");
                            i3 = new MenuItem("Imprimer le bon de prestations");
                            i4 = new MenuItem("Imprimer facture de prestations");
                            i6 = new MenuItem("Imprimer code barre");
                            i5 = new MenuItem("Changer Etat");
                            i7 = new MenuItem("Détail client");
                            i8 = new MenuItem("Liste des commentaires");
                            i9 = new MenuItem("Nouveau versement");
                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            i1 = new MenuItem("تغيير");
                            i2 = new MenuItem("حذف");
                            i3 = new MenuItem("طباعة قسيمة الخدمة");
                            i4 = new MenuItem("طباعة فاتورة الخدمة");
                            i6 = new MenuItem("طباعة الباركود");
                            i5 = new MenuItem("تغيير الحالة");
                            // i4 is assigned a second time in the Arabic branch, so the later
                            // label is the one shown on the invoice print item.
                            i4 = new MenuItem("طباعة فاتورة شكلية");
                            i7 = new MenuItem("تفاصيل الزبون");
                            i8 = new MenuItem("قائمة التعليقات");
                            i9 = new MenuItem("دفعة جديدة");
                        }
                        FontAwesomeIconView more = new FontAwesomeIconView();
                        more.setGlyphName("ELLIPSIS_H");
                        more.setFill(Color.BLACK);
                        more.setSize("15");
                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setFill(Color.BLACK);
                        update.setSize("15");
                        i1.setGraphic(update);
                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setFill(Color.BLACK);
                        delete.setSize("15");
                        i2.setGraphic(delete);
                        FontAwesomeIconView printBonIcon = new FontAwesomeIconView();
                        printBonIcon.setGlyphName("FILE");
                        printBonIcon.setFill(Color.BLACK);
                        printBonIcon.setSize("15");
                        i3.setGraphic(printBonIcon);
                        FontAwesomeIconView printFactureIcon = new FontAwesomeIconView();
                        printFactureIcon.setGlyphName("FILE");
                        printFactureIcon.setFill(Color.BLACK);
                        printFactureIcon.setSize("15");
                        i4.setGraphic(printFactureIcon);
                        FontAwesomeIconView changeStateIcon = new FontAwesomeIconView();
                        changeStateIcon.setGlyphName("FILE");
                        changeStateIcon.setFill(Color.BLACK);
                        changeStateIcon.setSize("15");
                        i5.setGraphic(changeStateIcon);
                        FontAwesomeIconView barcodeIcon = new FontAwesomeIconView();
                        barcodeIcon.setGlyphName("FILE");
                        barcodeIcon.setFill(Color.BLACK);
                        barcodeIcon.setSize("15");
                        i6.setGraphic(barcodeIcon);
                        FontAwesomeIconView user = new FontAwesomeIconView();
                        user.setGlyphName("USER");
                        user.setFill(Color.BLACK);
                        user.setSize("15");
                        i7.setGraphic(user);
                        FontAwesomeIconView comment = new FontAwesomeIconView();
                        comment.setGlyphName("COMMENT");
                        comment.setFill(Color.BLACK);
                        comment.setSize("15");
                        i8.setGraphic(comment);
                        FontAwesomeIconView mony = new FontAwesomeIconView();
                        mony.setGlyphName("MONEY");
                        mony.setFill(Color.BLACK);
                        mony.setSize("15");
                        i9.setGraphic(mony);
                        btn.getItems().add(i5);
                        btn.getItems().add(i1);
                        btn.getItems().add(i2);
                        btn.getItems().add(i3);
                        btn.getItems().add(i4);
                        btn.getItems().add(i6);
                        btn.getItems().add(i7);
                        btn.getItems().add(i8);
                        btn.getItems().add(i9);
                        btn.setGraphic(more);
                        i2.setOnAction((ActionEvent event) -> {
                            Parent newRoot = null;
                            // Stored before the dialog, so the refresh returns to the page the
                            // user was viewing.
                            page = pagination.getCurrentPageIndex() + 1;
                            ServiceModele element = getTableView().getItems().get(getIndex());
                            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer la prestation ?");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                alert.setTitle("تحذير");
                                alert.setHeaderText("حذف :   ");
                                alert.setContentText("هل أنت متأكد أنك تريد حذف الخدمة؟");
                            }
                            alert.showAndWait();
                            // Only an "OK" answer deletes. Unlike the facture delete, no table
                            // refresh follows otherwise.
                            if (alert.getResult().getText().equals("OK")) {
                                try {
                                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteService(element.getId()));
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
                                    // Refetches the stored non-facture page with the current state
                                    // and category filters.
                                    GetdataActuelNonFacture();

                                } catch (Exception ex) {
                                    System.out.println("err supp " + ex);
                                }
                            }
                        });
                        /*Modifier*/
                        i1.setOnAction((ActionEvent event) -> {
                            // Edit opens the form in non-facture mode, then reloads the stored
                            // page.
                            page = pagination.getCurrentPageIndex() + 1;
                            ServiceModele element = getTableView().getItems().get(getIndex());
                            try {
                                ModifierService(element, "non facture");
                                GetdataActuelNonFacture();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });
                        /*imprimer bon prestation*/
                        i3.setOnAction((ActionEvent event) -> {
                            ServiceModele element = getTableView().getItems().get(getIndex());
                            try {
                                imprimerBonPrestations(element);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });
                        /*imprimer facture prestation*/
                        i4.setOnAction((ActionEvent event) -> {
                            ServiceModele element = getTableView().getItems().get(getIndex());
                            try {
                                imprimerFacteurPrestations(element);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });
                        /*changer etat*/
                        i5.setOnAction((ActionEvent event) -> {
                            // State change stores the non-facture page, so the reload after the
                            // window lands on the same page.
                            page = pagination.getCurrentPageIndex() + 1;
                            ServiceModele element = getTableView().getItems().get(getIndex());
                            try {
                                ChangerEtat(element);
                                GetdataActuelNonFacture();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });
                        /*imprimer code barre*/
                        i6.setOnAction((ActionEvent event) -> {
                            ServiceModele element = getTableView().getItems().get(getIndex());
                            try {
                                Imprimer(element);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });
                        /*detail client*/
                        i7.setOnAction((ActionEvent event) -> {
                            ServiceModele element = getTableView().getItems().get(getIndex());
                            try {
                                DetailsClient(element.getClient());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });
                        i8.setOnAction((ActionEvent event) -> {
                            ServiceModele element = getTableView().getItems().get(getIndex());
                            try {
                                AfficherCommentairesParPrestation(element);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });
                        i9.setOnAction((ActionEvent event) -> {
                            ServiceModele element = getTableView().getItems().get(getIndex());
                            try {
                                AjouterVersementClient(element);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });
                    }


                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty filler rows get no button.
                        if (empty) {
                            setGraphic(null);
                        } else {
                            setGraphic(btn);
                        }
                    }
                };
                return cell;
            }
        };

        // on adding this column to the tableview
        colBtn.setCellFactory(cellFactory);
        // Becomes the last column of the non-facture table, which ExportDonnee1 skips.
        tabCommandesClient1.getColumns().add(colBtn);

    }

    /**
     * Sizes the non-facture paginator from the unfiltered total and installs CreatePageNonFacture,
     * which fetches the rows.
     */
    @FXML
    private void GetDataServiceNonFacture() throws Exception {
        ServicesNonFacture.clear();
        tabCommandesClient1.getItems().clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllServiceNonFacture());
        total = objectTMP.getJSONObject("meta").getInt("total");
        int Pagecount = 1;
        // Same 15-row ceiling as the facture loader: 16 rows give 2 pages, and 0 gives 0.
        if (total % 15 == 0) {
            Pagecount = total / 15;

        } else {
            Pagecount = (total / 15) + 1;
        }
        System.out.println("Pagecount " + Pagecount);
        pagination.setPageFactory((Integer pageIndex) -> CreatePageNonFacture(pageIndex));
        pagination.setPageCount(Pagecount);
    }

    /**
     * Search page factory for the non-facture table. It reads Text_Recherche1 at the moment each
     * page is requested.
     */
    private Node CreatePageSearchNonFacture(int pageindex) {
        ServicesNonFacture.clear();
        tabCommandesClient1.getItems().clear();
        Task< ObservableList<ServiceModele>> task = new Task<ObservableList<ServiceModele>>() {
            @Override
            protected ObservableList<ServiceModele> call() throws InterruptedException, Exception {
                stackPaneBlack.setVisible(true);
                StackPaneProgress.setVisible(true);
                int pageindex = pagination.getCurrentPageIndex() + 1;
                try {

                    // The search text is URL-encoded as UTF-8, and the page number is appended
                    // last.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllServiceNonFacture() + "?search=" + URLEncoder.encode(Text_Recherche1.getText(), "UTF-8") + "&page=" + pageindex);
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        ServicesNonFacture.add(ServiceModele.fromJsonDetails(element.getJSONObject(i)));
                    }
                    tabCommandesClient1.setItems(ServicesNonFacture);
                } catch (Exception ex) {
                    throw ex;
                }

                return ServicesNonFacture;

            }
        };

        task.setOnSucceeded(
                event -> {
                    StackPaneProgress.setVisible(false);
                    stackPaneBlack.setVisible(false);
                    tabCommandesClient1.setItems(task.getValue());

                }
        );

        task.setOnFailed(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        th.setDaemon(
                true);
        th.run();

        return tabCommandesClient1;
    }

    /**
     * Page factory for the unfiltered non-facture list. It returns tabCommandesClient1 as the
     * shared page node.
     */
    private Node CreatePageNonFacture(int pageindex) {
        ServicesNonFacture.clear();
        tabCommandesClient1.getItems().clear();
        Task< ObservableList<ServiceModele>> task = new Task<ObservableList<ServiceModele>>() {
            @Override
            protected ObservableList<ServiceModele> call() throws InterruptedException, Exception {
                stackPaneBlack.setVisible(true);
                StackPaneProgress.setVisible(true);
                // The server page is the current index plus one, so index 1 requests page=2.
                int pageindex = pagination.getCurrentPageIndex() + 1;
                try {

                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllServiceNonFacture() + "?page=" + pageindex);
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        ServicesNonFacture.add(ServiceModele.fromJsonDetails(element.getJSONObject(i)));
                    }
                    tabCommandesClient1.setItems(ServicesNonFacture);
                } catch (Exception ex) {
                    throw ex;
                }

                return ServicesNonFacture;

            }
        };

        task.setOnSucceeded(
                event -> {
                    StackPaneProgress.setVisible(false);
                    stackPaneBlack.setVisible(false);
                    tabCommandesClient1.setItems(task.getValue());

                }
        );

        task.setOnFailed(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        th.setDaemon(
                true);
        // run() keeps the fetch on the calling thread, so the rows are in place when the table is
        // returned.
        th.run();

        return tabCommandesClient1;
    }

    /**
     * Page factory installed by FiltrageNonFacture. It uses etatNonFacture and
     * typeClientNonFacture as they stand when the page is requested.
     */
    private Node CreatePageNonFactureFiltrage(int pageindex) {
        ServicesNonFacture.clear();
        tabCommandesClient1.getItems().clear();
        Task< ObservableList<ServiceModele>> task = new Task<ObservableList<ServiceModele>>() {
            @Override
            protected ObservableList<ServiceModele> call() throws InterruptedException, Exception {
                stackPaneBlack.setVisible(true);
                StackPaneProgress.setVisible(true);
                int pageindex = pagination.getCurrentPageIndex() + 1;
                try {

                    // Empty filter ids mean no filter on that field. The page number is joined
                    // with '&'.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteFiltrageParEtatNonFacture(etatNonFacture, typeClientNonFacture) + "&page=" + pageindex);
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        ServicesNonFacture.add(ServiceModele.fromJsonDetails(element.getJSONObject(i)));
                    }
                    tabCommandesClient1.setItems(ServicesNonFacture);
                } catch (Exception ex) {
                    throw ex;
                }

                return ServicesNonFacture;

            }
        };

        task.setOnSucceeded(
                event -> {
                    StackPaneProgress.setVisible(false);
                    stackPaneBlack.setVisible(false);
                    tabCommandesClient1.setItems(task.getValue());

                }
        );

        task.setOnFailed(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        th.setDaemon(
                true);
        th.run();

        return tabCommandesClient1;
    }

    /**
     * Sizes the non-facture paginator from the filtered total and installs the filtered page
     * factory. It also loads the first page's rows into ServicesNonFacture, and
     * CreatePageNonFactureFiltrage clears and refills them when it runs.
     */
    private void FiltrageNonFacture() throws Exception {
        ServicesNonFacture.clear();
        tabCommandesClient1.getItems().clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteFiltrageParEtatNonFacture(etatNonFacture, typeClientNonFacture));
        JSONArray element = objectTMP.getJSONArray("data");
        total = objectTMP.getJSONObject("meta").getInt("total");
        for (int i = 0; i < element.length(); i++) {
            ServicesNonFacture.add(ServiceModele.fromJsonDetails(element.getJSONObject(i)));
        }
        int Pagecount = 1;
        // Ceiling division by 15: 15 rows give 1 page, 16 give 2.
        if (total % 15 == 0) {
            Pagecount = total / 15;

        } else {
            Pagecount = (total / 15) + 1;
        }

        System.out.println("Pagecount " + Pagecount);
        pagination.setPageCount(Pagecount);

        pagination.setPageFactory((Integer pageIndex) -> CreatePageNonFactureFiltrage(pageIndex));
    }

    /**
     * Reads only the total of the non-facture search. CreatePageSearchNonFacture fetches the rows.
     */
    @FXML
    private void GetDataServiceNonFactureSearch(String value) throws Exception {
        ServicesNonFacture.clear();
        tabCommandesClient1.getItems().clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteSearch(ExternalRoute.getRouteAllServiceNonFacture(), value));
        total = objectTMP.getJSONObject("meta").getInt("total");

        // total/15 + 1 pages, so 0 rows still give 1 page and 15 give 2.
        int Pagecount = total / 15 + 1;
        System.out.println("Pagecount " + Pagecount);
        pagination.setPageFactory((Integer pageIndex) -> CreatePageSearchNonFacture(pageIndex));
        pagination.setPageCount(Pagecount);
    }

    /**
     * Wires Text_Recherche1 the same way as the facture search field, against the non-facture
     * routes and list.
     */
    private void SearchMethodeServiceNonFacture() throws Exception {

        Text_Recherche1.textProperty().addListener((observable, oldValue, newValue) -> {
            // Acts only when the field becomes empty, reloading the unfiltered non-facture list.
            // Errors from the request are swallowed.
            if ((newValue.isEmpty()) || (newValue == null)) {
                try {
                    ServicesNonFacture.clear();
                    tabCommandesClient1.getItems().clear();
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllServiceNonFacture());
                    JSONArray element = objectTMP.getJSONArray("data");
                    total = objectTMP.getJSONObject("meta").getInt("total");
                    for (int i = 0; i < element.length(); i++) {
                        System.out.println("aveclivraison :" + element.getJSONObject(i).get("avecLivraison").toString());
                        ServicesNonFacture.add(ServiceModele.fromJsonDetails(element.getJSONObject(i)));
                    }
                } catch (Exception e2) {
                }
                // Uses total even when the request above failed and left it unchanged.
                int Pagecount = total / 15 + 1;
                System.out.println("Pagecount " + Pagecount);
                pagination.setPageFactory((Integer pageIndex) -> CreatePageNonFacture(pageIndex));
                pagination.setPageCount(Pagecount);
            }
        });
        //recherche avec enter si on dans le champ est non vide //
        Text_Recherche1.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {

                    // Enter on an empty field only shows a warning. Otherwise the search runs, and
                    // its errors are ignored.
                    if (Text_Recherche1.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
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
                    } else {
                        try {

                            GetDataServiceNonFactureSearch(Text_Recherche1.getText());

                        } catch (Exception e1) {
                        }
                    }
                }
            }
        });

    }

    /**
     * Sets French labels. initialize does not call it, so the FXML labels stand unless another
     * caller invokes it.
     */
    @FXML
    public void VersionFR() {
        Text_Recherche.setPromptText("tapez pour chercher ");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);
        bnt_add.setText("Ajouter");
        Text_Recherche1.setPromptText("tapez pour chercher ");
        Text_Recherche1.setAlignment(Pos.TOP_LEFT);
        bnt_add1.setText("Ajouter");
        // Tab 1 is the facture list and tab 0 the non-facture list.
        JFXTabPanePrestation.getTabs().get(1).setText("Prestations facture");
        JFXTabPanePrestation.getTabs().get(0).setText("Prestations non facture");
        TypeEtat1.setPromptText("Etat");
        TypeEtat.setPromptText("Etat");
        col_reference.setText("Référence");
        col_client.setText("Client");
        col_date.setText("Date");
        col_details.setText("Etat");
        col_ttc.setText("Montant TTC");
        col_user.setText("Nom d'utilisateur");
        col_reference1.setText("Référence");
        col_client1.setText("Client");
        col_date1.setText("Date");
        col_details1.setText("Etat");
        col_ttc1.setText("Montant TTC");
        col_user1.setText("Nom d'utilisateur");
    }

    /**
     * Sets Arabic labels, including the number, comment-count and export captions. initialize
     * calls it before any data is loaded.
     */
    @FXML
    public void VersionArb() {
        bnt_add.setText("أضف");
        Text_Recherche.setPromptText("اكتب للبحث ");
        // Right alignment fits right-to-left input.
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        bnt_add1.setText("أضف");
        Text_Recherche1.setPromptText("اكتب للبحث ");
        Text_Recherche1.setAlignment(Pos.TOP_RIGHT);
        JFXTabPanePrestation.getTabs().get(1).setText("خدمات بالفاتورة");
        JFXTabPanePrestation.getTabs().get(0).setText("خدمات بدون فاتورة");
        TypeEtat1.setPromptText("الحالة");
        TypeEtat.setPromptText("الحالة");
        col_reference.setText("المرجع");
        col_NbrCommentaire.setText("عدد التعليقات");
        col_NbrCommentaire1.setText("عدد التعليقات");
        col_client.setText("الزبون");
        col_date.setText("التاريخ");
        col_details.setText("الحالة");
        col_ttc.setText("المجموع باضافة الضريبة");
        col_user.setText("إسم المستخدم");
        col_reference1.setText("المرجع");
        col_num.setText("رقم");
        col_num1.setText("رقم");
        col_client1.setText("الزبون");
        col_date1.setText("التاريخ");
        col_details1.setText("الحالة");
        col_ttc1.setText("المجموع باضافة الضريبة");
        col_user1.setText("إسم المستخدم");
        exporter.setText("حفظ بصيغة ايكسل");
        exporter1.setText("حفظ بصيغة ايكسل");
    }

    /**
     * Loads the service states into RecevedDataHttp and both state combos, appends the all-states
     * entry and selects it. That selection fires the TypeEtat and TypeEtat1 listeners registered
     * by ChangeEtat.
     */
    private void GetData() throws Exception {

        RecevedDataHttp.clear();
        TypeEtat.getItems().clear();
        TypeEtat1.getItems().clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllEtatPrestationNonPagine());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            RecevedDataHttp.add(SimpleModel.fromJson(element.getJSONObject(i)));
        }
        // Items are the designations in RecevedDataHttp order. The all entry is added after them,
        // so the indices keep matching.
        TypeEtat.setItems(RecevedDataHttp.stream()
                .map(SimpleModel::getDesignation).collect(Collectors.toCollection(FXCollections::observableArrayList)));
        TypeEtat1.setItems(RecevedDataHttp.stream()
                .map(SimpleModel::getDesignation).collect(Collectors.toCollection(FXCollections::observableArrayList)));

        // For a language other than fr or arb, no all entry is added and no value is selected.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            TypeEtat.getItems().add("Tous");
            TypeEtat1.getItems().add("Tous");
            TypeEtat.setValue("Tous");
            TypeEtat1.setValue("Tous");
        }

        if (FXMLLoginController.user.getLangage().equals("arb")) {
            TypeEtat.getItems().add("الكل");
            TypeEtat1.getItems().add("الكل");
            TypeEtat.setValue("الكل");
            TypeEtat1.setValue("الكل");
        }

    }

    /**
     * Loads client categories into Categorie and both category combos, then selects the all entry.
     * These setValue calls fire the Type and Type1 listeners, which run the first filtered loads.
     */
    private void GetCategorieClient() throws Exception {

        Categorie.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCategorieClientNonPagine());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            Categorie.add(SimpleModel.fromJson(element.getJSONObject(i)));
        }
        // Order matches Categorie, so each selected index below the appended all entry is a valid
        // Categorie index.
        Type.setItems(Categorie.stream()
                .map(SimpleModel::getDesignation).collect(Collectors.toCollection(FXCollections::observableArrayList)));
        Type1.setItems(Categorie.stream()
                .map(SimpleModel::getDesignation).collect(Collectors.toCollection(FXCollections::observableArrayList)));
        // The all entry is appended after both combos have their category items.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            Type.getItems().add("Tous");
            Type.setValue("Tous");
            Type1.getItems().add("Tous");
            Type1.setValue("Tous");
        }

        if (FXMLLoginController.user.getLangage().equals("arb")) {
            Type.getItems().add("الكل");
            Type1.getItems().add("الكل");
            Type.setValue("الكل");
            Type1.setValue("الكل");
        }

    }

    /**
     * Refetches the non-facture page stored in page with the current state and category filters,
     * whatever query filled the table before. It is used after row actions and when both
     * non-facture dates are cleared.
     */
    private void GetdataActuelNonFacture() {
        ServicesNonFacture.clear();
        tabCommandesClient1.getItems().clear();
        Task< ObservableList<ServiceModele>> task = new Task<ObservableList<ServiceModele>>() {
            @Override
            protected ObservableList<ServiceModele> call() throws InterruptedException, Exception {
                stackPaneBlack.setVisible(true);
                StackPaneProgress.setVisible(true);
                try {

                    // page is the static value stored by the last row action, starting at 1.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteFiltrageParEtatNonFacture(etatNonFacture, typeClientNonFacture) + "&page=" + page);
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        ServicesNonFacture.add(ServiceModele.fromJsonDetails(element.getJSONObject(i)));
                    }
                    tabCommandesClient1.setItems(ServicesNonFacture);
                } catch (Exception ex) {
                    throw ex;
                }

                return ServicesNonFacture;

            }
        };

        task.setOnSucceeded(
                event -> {
                    StackPaneProgress.setVisible(false);
                    stackPaneBlack.setVisible(false);
                    tabCommandesClient1.setItems(task.getValue());

                }
        );

        task.setOnFailed(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        th.setDaemon(
                true);
        // Runs on the calling thread. The paginator's own index is not changed here.
        th.run();

    }

    /**
     * Facture counterpart. It refetches page2 with etat and typeClient after delete, edit and
     * state change.
     */
    private void GetdataActuel() {
        Services.clear();
        tabCommandesClient.getItems().clear();
        Task< ObservableList<ServiceModele>> task = new Task<ObservableList<ServiceModele>>() {
            @Override
            protected ObservableList<ServiceModele> call() throws InterruptedException, Exception {
                stackPaneBlack.setVisible(true);
                StackPaneProgress.setVisible(true);
                try {

                    // page2 holds the facture page stored by the last row action.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteFiltrageParEtat(etat, typeClient) + "&page=" + page2);
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        Services.add(ServiceModele.fromJsonDetails(element.getJSONObject(i)));
                    }
                    tabCommandesClient.setItems(Services);
                } catch (Exception ex) {
                    throw ex;
                }

                return Services;

            }
        };

        task.setOnSucceeded(
                event -> {
                    StackPaneProgress.setVisible(false);
                    stackPaneBlack.setVisible(false);
                    tabCommandesClient.setItems(task.getValue());

                }
        );

        task.setOnFailed(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        th.setDaemon(
                true);
        th.run();

    }

    /**
     * Opens the client detail window for the given client, initialised through initForUpdate with
     * the new window.
     */
    @FXML
    public void DetailsClient(ModeleClient clientTMP) throws Exception {

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Clients/DetailsClient.fxml"));
        Parent root = fxmlLoader.load();
        //controller
        WindowsComponent windowsTMP = new WindowsComponent();
        DetailsClientsController controller = fxmlLoader.<DetailsClientsController>getController();
        controller.initForUpdate(clientTMP, windowsTMP);

        windowsTMP.OpenWithParametrs(root, "Modifier commande client", false);

    }

    /**
     * Opens the comment list window for one record through
     * CommentaireController.AfficherCommentairePrestation.
     */
    @FXML
    private void AfficherCommentairesParPrestation(ServiceModele service) throws IOException, Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Service/Commentaire.fxml"));
        Parent root = fxmlLoader.load();
        CommentaireController controller = fxmlLoader.<CommentaireController>getController();
        controller.AfficherCommentairePrestation(service, true, windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Affihcer liste des commentaires", false);

    }

    /**
     * Watches the four date pickers. Setting both ends of a range loads the date-filtered list,
     * and clearing both reloads the default list. A half-filled range triggers nothing, and
     * exceptions are swallowed.
     */
    private void VerfierChampsDate() {
        date_debut.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                // Both start and end must be set before the date query runs.
                if ((date_debut.getValue() != null) && (date_fin.getValue() != null)) {

                    try {
                        getPrestationNonFactureParDate();

                    } catch (Exception ex) {

                    }

                }
                // Clearing both dates returns the non-facture table to the filtered page stored in
                // page.
                if ((date_debut.getValue() == null) && (date_fin.getValue() == null)) {

                    try {
                        GetdataActuelNonFacture();

                    } catch (Exception ex) {

                    }

                }
            }
        }
        );
        // The end picker follows the same two rules, so the order in which the dates are picked
        // does not matter.
        date_fin.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                if ((date_debut.getValue() != null) && (date_fin.getValue() != null)) {

                    try {
                        getPrestationNonFactureParDate();

                    } catch (Exception ex) {

                    }

                }
                if ((date_debut.getValue() == null) && (date_fin.getValue() == null)) {

                    try {
                        GetdataActuelNonFacture();

                    } catch (Exception ex) {

                    }

                }
            }
        }
        );
        // Facture pair, with the same rules and GetDataServiceFacture as the reset.
        date_debut1.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                if ((date_debut1.getValue() != null) && (date_fin1.getValue() != null)) {

                    try {
                        getPrestationFactureParDate();

                    } catch (Exception ex) {

                    }

                }
                // The reset restarts the facture list at its first unfiltered page.
                if ((date_debut1.getValue() == null) && (date_fin1.getValue() == null)) {

                    try {
                        GetDataServiceFacture();

                    } catch (Exception ex) {

                    }

                }
            }
        }
        );
        date_fin1.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                if ((date_debut1.getValue() != null) && (date_fin1.getValue() != null)) {

                    try {
                        getPrestationFactureParDate();

                    } catch (Exception ex) {

                    }

                }
                if ((date_debut1.getValue() == null) && (date_fin1.getValue() == null)) {

                    try {
                        GetDataServiceFacture();

                    } catch (Exception ex) {

                    }

                }
            }
        }
        );

    }

    /**
     * Asks for page 1 of the non-facture list between the two dates to read the total, then
     * installs CreatePageNonFactureParDate to fetch the rows.
     */
    public void getPrestationNonFactureParDate() throws Exception {
        ServicesNonFacture.clear();
        // LocalDate.toString gives ISO yyyy-MM-dd strings. Both pickers must hold values, or this
        // throws.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getFiltrageParDate(ExternalRoute.getRouteAllServiceNonFacture(), 1, date_debut.getValue().toString(), date_fin.getValue().toString()));
        total = objectTMP.getJSONObject("meta").getInt("total");

        int Pagecount = 1;
        // A zero total still yields one page (0/15 + 1), so the paginator keeps at least one page.
        // 31 rows give 3.
        if (total != 0) {
            if (total % 15 == 0) {
                Pagecount = total / 15;

            } else {
                Pagecount = (total / 15) + 1;
            }
        } else {
            Pagecount = (total / 15) + 1;
        }
        System.out.println("Pagecount " + Pagecount);
        // From here on, page requests go through the date factory until another loader replaces
        // it.
        pagination.setPageFactory((Integer pageIndex) -> CreatePageNonFactureParDate(pageIndex));
        pagination.setPageCount(Pagecount);

    }

    /**
     * Facture counterpart, using date_debut1, date_fin1, total1 and pagination1.
     */
    public void getPrestationFactureParDate() throws Exception {
        Services.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getFiltrageParDate(ExternalRoute.getRouteAllService(), 1, date_debut1.getValue().toString(), date_fin1.getValue().toString()));
        total1 = objectTMP.getJSONObject("meta").getInt("total");

        int Pagecount = 1;
        if (total1 != 0) {
            if (total1 % 15 == 0) {
                Pagecount = total1 / 15;

            } else {
                Pagecount = (total1 / 15) + 1;
            }
        } else {
            Pagecount = (total1 / 15) + 1;
        }
        System.out.println("Pagecount " + Pagecount);
        pagination1.setPageFactory((Integer pageIndex) -> CreatePageFactureParDate(pageIndex));
        pagination1.setPageCount(Pagecount);

    }

    /**
     * Page factory for the facture date search. It rereads both facture pickers on every page
     * request.
     */
    private Node CreatePageFactureParDate(int pageindex) {
        Services.clear();
        tabCommandesClient.getItems().clear();
        Task< ObservableList<ServiceModele>> task = new Task<ObservableList<ServiceModele>>() {
            @Override
            protected ObservableList<ServiceModele> call() throws InterruptedException, Exception {
                stackPaneBlack.setVisible(true);
                StackPaneProgress.setVisible(true);
                // This local page shadows the static field. It is the paginator index plus one.
                int page = pagination1.getCurrentPageIndex() + 1;
                try {

                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getFiltrageParDate(ExternalRoute.getRouteAllService(), page, date_debut1.getValue().toString(), date_fin1.getValue().toString()));
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        Services.add(ServiceModele.fromJsonDetails(element.getJSONObject(i)));
                    }
                    tabCommandesClient.setItems(Services);
                } catch (Exception ex) {
                    throw ex;
                }

                return Services;

            }
        };

        task.setOnSucceeded(
                event -> {
                    StackPaneProgress.setVisible(false);
                    stackPaneBlack.setVisible(false);
                    tabCommandesClient.setItems(task.getValue());

                }
        );

        task.setOnFailed(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        th.setDaemon(
                true);
        th.run();

        return tabCommandesClient;
    }

    /**
     * Page factory for the non-facture date search, reading date_debut and date_fin on each
     * request.
     */
    private Node CreatePageNonFactureParDate(int pageindex) {
        ServicesNonFacture.clear();
        tabCommandesClient1.getItems().clear();
        Task< ObservableList<ServiceModele>> task = new Task<ObservableList<ServiceModele>>() {
            @Override
            protected ObservableList<ServiceModele> call() throws InterruptedException, Exception {
                stackPaneBlack.setVisible(true);
                StackPaneProgress.setVisible(true);
                int page = pagination.getCurrentPageIndex() + 1;
                try {

                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getFiltrageParDate(ExternalRoute.getRouteAllServiceNonFacture(), page, date_debut.getValue().toString(), date_fin.getValue().toString()));
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        ServicesNonFacture.add(ServiceModele.fromJsonDetails(element.getJSONObject(i)));
                    }
                    tabCommandesClient1.setItems(ServicesNonFacture);
                } catch (Exception ex) {
                    throw ex;
                }

                return ServicesNonFacture;

            }
        };

        task.setOnSucceeded(
                event -> {
                    StackPaneProgress.setVisible(false);
                    stackPaneBlack.setVisible(false);
                    tabCommandesClient1.setItems(task.getValue());

                }
        );

        task.setOnFailed(event -> {
            StackPaneProgress.setVisible(false);
            stackPaneBlack.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        th.setDaemon(
                true);
        th.run();

        return tabCommandesClient1;
    }

    /**
     * Shows a save dialog that starts in the last used folder, and remembers the chosen file's
     * parent folder in FXMLInitialController.path for the next export. Returns null when the user
     * cancels.
     */
    public File save() {
        FileChooser fileChooser = new FileChooser();

        //Set initial directory
        try {
            // If building or setting the stored folder throws, the chooser starts at C:\\ instead.
            fileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            fileChooser.setInitialDirectory(new File("C:\\"));
        }
        // The pattern * matches every name. The export adds the .xlsx extension itself.
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Excel Files", "*"));

        //Show save file dialog
        File f = fileChooser.showSaveDialog(save);
        // Only a confirmed choice updates the remembered folder.
        if (f != null) {
            FXMLInitialController.path = f.getParent();
        }
        return f;

    }

    /**
     * Writes the facture table's current page, as displayed, to a new workbook: a header row of
     * column titles, then one row per item, all as text.
     */
    @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException {
        int index = 0;

        File f = save();
        // Cancelling the dialog exports nothing.
        if (f == null) {
            return;
        }
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Liste Préstations");
        XSSFRow headrAbon = sheetAbon.createRow(0);//create first row
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        index = 1;
        // size() - 1 leaves out the last column, which is the menu column appended by
        // addButtonToTable.
        for (int j = 0; j < tabCommandesClient.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(tabCommandesClient.getColumns().get(j).getText());
        }

        for (int i = 0; i < tabCommandesClient.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < tabCommandesClient.getColumns().size() - 1; j++) {
                // getCellData goes through each column's cell value factory, so the exported text
                // matches what the cell shows. A null value becomes an empty cell.
                if (tabCommandesClient.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tabCommandesClient.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }

            }
        }

        // The file name is the chosen path, a fixed tag, today's date as yyyy-MM-dd and .xlsx. A
        // chosen name "liste" therefore yields liste followed by that tag and the date.
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // try-with-resources closes the stream. Write errors are only printed to stderr.
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_ListePrestations" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            System.err.println(e);
        }

    }

    /**
     * Same export for the non-facture table, again skipping its last column, the menu column.
     */
    @FXML
    public void ExportDonnee1() throws FileNotFoundException, IOException {
        int index = 0;
        File f = save();
        if (f == null) {
            return;
        }
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Liste Préstations");
        XSSFRow headrAbon = sheetAbon.createRow(0);//create first row
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        index = 1;
        for (int j = 0; j < tabCommandesClient1.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(tabCommandesClient1.getColumns().get(j).getText());
        }

        for (int i = 0; i < tabCommandesClient1.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < tabCommandesClient1.getColumns().size() - 1; j++) {
                if (tabCommandesClient1.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tabCommandesClient1.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }

            }
        }

        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_ListePrestations" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            System.err.println(e);
        }

    }

    /**
     * Refetches the record by id, reads it as a VenteModel and opens the payment window with its
     * TTC total, total paid, remaining amount, type and id.
     */
    @FXML
    private void AjouterVersementClient(ServiceModele service) throws Exception {
        JSONObject objectTMP = NetworkApi.httpGet("/api/v1/prestations/" + service.getId());
        JSONObject receivedData = objectTMP.getJSONObject("data");
        VenteModel venteTMP = VenteModel.fromJson(receivedData);
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Caisse/DetailsVersement.fxml"));
        Parent root = fxmlLoader.load();
        DetailsVersementController controller = fxmlLoader.<DetailsVersementController>getController();
        // The total paid is turned into text with + "". The model object itself is passed too, and
        // the last argument is null.
        controller.initWindow(windowsTMP, venteTMP.getTotalTTC(), venteTMP.getVersementsTotal() + "",
                venteTMP.getRestantTotal(), venteTMP.getType(), venteTMP.getId(), venteTMP, null);
        windowsTMP.OpenWithParametrs(root, "Details versement", false);

    }
    /**
     * Fetches the store info and parses its data object. Each print calls it once, for the report
     * header.
     */
    private Magasin GetInfoMagasin() throws Exception {
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetInfosMagasin());
        JSONObject data = objectTMP.getJSONObject("data");
        return Magasin.fromJson(data);
    }

}
