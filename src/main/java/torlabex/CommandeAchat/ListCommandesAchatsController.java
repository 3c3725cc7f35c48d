/*
 * Runs the purchase-order list screen. It shows a paged table filled from the REST API and a
 * search box, gives each row print, edit and delete actions, and can export the loaded rows to
 * Excel. initialize sets the language of the labels, binds the columns and appends the action
 * column. It then installs a Pagination page factory whose CreatePage or CreatePageSearch fetches
 * one page on a daemon thread and loads it into the shared RecevedDataHttp list. After an add,
 * edit or delete, GetData installs the factory again to reload the table. Printing fetches the
 * order's details, builds a parameter map and fills one of three Jasper templates; the chosen
 * print type decides which one.
 */
package torlabex.CommandeAchat;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.TorlaBex;
import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Impression.TypeImpressionController;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.CommandeAchatModel;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.Magasin;
import torlabex.Models.ModeleUserAdmin;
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
import javafx.scene.control.Pagination;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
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

public class ListCommandesAchatsController implements Initializable {

    /**
     * Static and shared by the two ActionEvent handlers; each one puts a new modal Stage here
     * before showing it.
     */
    protected static Stage AjouterStage;

    //Table commandes achats
    @FXML
    private TableView<CommandeAchatModel> tabCommandesAchats;

    @FXML private TableColumn<CommandeAchatModel, String> col_num;

    @FXML private TableColumn<CommandeAchatModel, String> col_depot;

    @FXML private TableColumn<CommandeAchatModel, String> col_date;

    @FXML private TableColumn<CommandeAchatModel, String> col_user;

    // Observable list
    private ObservableList<CommandeAchatModel> RecevedDataHttp = FXCollections.observableArrayList();

    /**
     * Search box. Pressing Enter runs a server-side search, and emptying it reloads the unfiltered
     * list.
     */
    @FXML private TextField Text_Recherche;


    /**
     * Dimming overlay, shown together with the spinner pane while a page request runs and hidden
     * again by the task's success or failure handler.
     */
    @FXML private StackPane stackPaneBlack;
    @FXML private StackPane StackPaneProgress;
    @FXML private VBox vBoxAttendre;



    //Traduction controls

    @FXML private JFXButton add_btn;
    /**
     * Shows the barcode value of the clicked order and stays read-only while it holds one.
     */
    @FXML private TextField num_CodeBarre;

    @FXML private JFXButton exporter;

    private Stage save;
    //Intiallisation liste pannier
    private ObservableList<ExemplaireModel> ObservableListExemplairesPannier = FXCollections.observableArrayList();

    /**
     * Its page factory decides whether pages come from the full list or from the search. Its page
     * indexes start at 0, while the API's pages start at 1.
     */
    @FXML
    private Pagination pagination;
    
    protected static int total = 0;


    /**
     * Order matters here. The labels are translated first, the data columns are bound, and the
     * action column is appended last, which the Excel export relies on. Then the page factory
     * starts the first load and the search handlers are wired. Any exception is only printed, so a
     * failure leaves a partly built screen.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // For languages other than fr and arb, the labels keep the text from the FXML.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();

        }

        try {
            initTableStock();
            addButtonToTable();
            GetData();
            SearchMethode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Binds the four data columns. Depot and creator are nested objects, so lambdas read them and
     * return an empty string when the object is missing. num and createdAt are read by property
     * name through PropertyValueFactory.
     */
    private void initTableStock() {

        col_depot.setCellValueFactory(cellData -> {
            DepotModel depotTMP = cellData.getValue().getDepot();
            // For example, an order with no depot object shows an empty Depot cell instead of
            // throwing.
            String designation = (depotTMP != null) ? depotTMP.getDesignation() : ""; // Depot name, empty when missing
            return new SimpleStringProperty(designation);
        });
        col_num.setCellValueFactory(new PropertyValueFactory<>("num"));
        col_date.setCellValueFactory(new PropertyValueFactory<>("createdAt"));

        col_user.setCellValueFactory(cellData -> {
            ModeleUserAdmin createur  = cellData.getValue().getCreateur();
            String nom = (createur != null) ? createur.getName() : "";
            return new SimpleStringProperty(nom);
        });
    }

    /**
     * Installing a page factory makes the Pagination build its page through CreatePage, which
     * starts a fetch. Ajouter, both edit paths and the delete handler call this again to reload
     * the table, and emptying the search box calls it to drop the filter.
     */
    private void GetData() throws Exception {
        pagination.setPageFactory(pageIndex -> CreatePage(pageIndex));
    }

    /**
     * Mouse handler on the table. With a row selected it copies that order's barcode value into
     * num_CodeBarre; with none it only makes the field editable again.
     */
    @FXML
    private void GetCodeBarreAttr(MouseEvent ev){
        CommandeAchatModel cmd = tabCommandesAchats.getSelectionModel().getSelectedItem();
        if(cmd != null){
            // Editable is switched around setText, so the field ends read-only while it shows a
            // selected order's value.
            num_CodeBarre.setEditable(true);
            num_CodeBarre.setText(cmd.getCodeBarreValue());
            num_CodeBarre.setEditable(false);
        }else {
            num_CodeBarre.setEditable(true);
        }

    }
    /**
     * Opens the details form for an existing order. The controller comes from the same loader
     * after load, so initForUpdate can fill it with this order and with the window it belongs to.
     * The list is reloaded through GetData once OpenWithParametrs returns.
     */
    @FXML
    private void Modifier(CommandeAchatModel commandeTMP) throws Exception {
        FXMLLoader fxmlLoader;
        Parent root;
        fxmlLoader = new FXMLLoader(getClass()
                .getResource("/torlabex/CommandeAchat/DetailsCommandeAchat.fxml"));
        root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();
        DetailsCommandeAchatController controller = fxmlLoader.getController();
        controller.initForUpdate(commandeTMP,windowsTMP);

        windowsTMP.OpenWithParametrs(root, "Update Commande achat", true);
        GetData();

    }

    /**
     * Opens the same details form as Modifier but only calls initWindow, so no order is loaded
     * into it. The list is reloaded once OpenWithParametrs returns.
     */
    @FXML
    private void Ajouter(ActionEvent event) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();

        FXMLLoader fxmlLoader;
        Parent root;
        fxmlLoader = new FXMLLoader(getClass()
                .getResource("/torlabex/CommandeAchat/DetailsCommandeAchat.fxml"));
        root = fxmlLoader.load();

        DetailsCommandeAchatController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);

        windowsTMP.OpenWithParametrs(root, "Update Achat", true);
        GetData();


    }

    /**
     * ActionEvent overload wired from FXML. It loads the details form with the static
     * FXMLLoader.load, so no order reaches its controller. It shows the form maximised in a new
     * application-modal stage, and showAndWait blocks until the stage closes.
     */
    @FXML
    private void Modifier(ActionEvent ev) throws IOException {

        Parent newRoot;
        Scene newScene;

        newRoot = FXMLLoader.load(this.getClass()
                .getResource("/torlabex/CommandeAchat/DetailsCommandeAchat.fxml"));
        newScene = new Scene(newRoot);
        AjouterStage = new Stage();
        AjouterStage.setTitle("Modifier la commande");
        AjouterStage.setScene(newScene);
        AjouterStage.setMaximized(true);
        AjouterStage.initModality(Modality.APPLICATION_MODAL);
        AjouterStage.setResizable(true);
        AjouterStage.showAndWait();
    }

    /**
     * Opens the delete form in a fixed-size application-modal stage and blocks until it closes; no
     * reload follows here.
     */
    @FXML
    private void Supprimer(ActionEvent ev) throws IOException {

        Parent newRoot;
        Scene newScene;

        newRoot = FXMLLoader.load(this.getClass()
                .getResource("/torlabex/CommandeAchat/SupprimerFXML.fxml"));
        newScene = new Scene(newRoot);
        AjouterStage = new Stage();
        AjouterStage.setTitle("Supprimer la commande");
        AjouterStage.setScene(newScene);
        AjouterStage.initModality(Modality.APPLICATION_MODAL);
        AjouterStage.setResizable(false);
        AjouterStage.showAndWait();
    }


    /**
     * Switches the Pagination to CreatePageSearch, so the current page and every later page change
     * query the server with the search text.
     */
    private void GetDataSearch() throws Exception {
        pagination.setPageFactory(pageIndex -> CreatePageSearch(pageIndex));
    }

    /**
     * Wires the two search triggers: a text listener that restores the full list and an Enter key
     * handler that starts the filtered query.
     */
    private void SearchMethode() throws Exception {

        // Only a change to an empty box reacts here; typing text starts nothing until Enter is
        // pressed.
        this.Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
                if(newValue == null || newValue.isEmpty()){
                    try{
                        // Any exception from GetData is ignored here, so the box still clears even
                        // if the reload cannot be installed.
                        GetData();
                    }catch (Exception e){

                    }
                }
        });

        this.Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                KeyCode key = e.getCode();
                if(key== KeyCode.ENTER){
                    // Enter on an empty box shows a notice in the user's language and returns
                    // without querying.
                    if (Text_Recherche.getText().isEmpty()) {

                        //***********************Alert****************
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);

                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");

                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher un commande d'achat,veuillez entrer chaine de caractèredans le champ de recherche!");

                        }

                        if (FXMLLoginController.user.getLangage().equals("arb")) {

                            alert.setTitle("تحذير");

                            alert.setHeaderText("تحذير :   ");
                            alert.setContentText("إذا كنت تريد البحث عن أمر شراء، يرجى إدخال سلسلة الأحرف في حقل البحث!");

                        }
                        alert.showAndWait();
                        return;
                    }
                    // With text present, the search factory re-creates the current page using the
                    // typed text.
                    try {
                        GetDataSearch();
                    }catch (Exception ex){

                    }

                }
            }
        });



    }


    /**
     * Builds and shows the full-size order report. It fetches the order's details by id and turns
     * each line into an ExemplaireModel that carries the order's depot and the bought quantity. It
     * then fills a parameter map from the order, the store profile and the logged-in user. Empty
     * values become "/", so the report prints a slash instead of a blank or the word null.
     */
    @FXML
    public void imprimerBonAchat(CommandeAchatModel cmd_achat) throws SQLException, JRException, IOException, Exception {

 // All three print methods reuse this list, so it is emptied first. Otherwise lines from the last
 // printed order would stay in it.
 ObservableListExemplairesPannier.clear();
JSONObject  objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesAchatParId( cmd_achat.getId()));
JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
                // A JSON null codeBarre becomes Java null here and later an empty parameter.
                // codeBarreAttribut is read with getString, which throws a JSONException if the
                // key is absent.
                String codebarre = objectTMP.getJSONObject("data").isNull("codeBarre") ? null : objectTMP.getJSONObject("data").getString("codeBarre");
                String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");

        for (int i = 0; i <  element.length(); i++) {
    
    // The depot is parsed from the order header again for every line, so each line gets its own
    // DepotModel for the same depot. quantite is stored as text whatever its JSON type, so 3
    // becomes "3".
    ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"),
     DepotModel.fromJson(objectTMP.getJSONObject("data").getJSONObject("depot")));
     exemplaire.setQuantiteAcheter(element.getJSONObject(i).get("quantite").toString());
    ObservableListExemplairesPannier.add(exemplaire);
            
        }
            cmd_achat.setListeExemplaires(ObservableListExemplairesPannier);

        // The lines reach the report only through this parameter, because the fill below uses an
        // empty data source.
        JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(cmd_achat.getListeExemplaires());
        
        HashMap<String, Object> para = new HashMap<>();
        para.put("collection", itemJRB);

        para.put("Date", cmd_achat.getCreatedAt());
        // Concatenating with an empty string makes NumDocument a String, whatever type getNum
        // returns.
        para.put("NumDocument", cmd_achat.getNum()+"");
        para.put("Modele", "Bon de commande");

        // Makes a second HTTP request for each print to get the store header; any failure here
        // propagates out of the method.
        Magasin magasin = GetInfoMagasin();
        para.put("Entreprise", magasin.getNomMagasin());

        // Tel and Tel2 both take the store's single phone, and each prints "/" when it is null.
        para.put("Tel", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
        para.put("Tel2", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
        para.put("Email", (magasin.getEmail() != null) ? magasin.getEmail() : "/");
        para.put("Site", (magasin.getSiteWeb() != null) ? magasin.getSiteWeb() : "/");

        // The logo comes from the logged-in user, not from the store record.
        para.put("imagelogo", FXMLLoginController.user.getLogo());

        para.put("codebarre", (codebarre != null) ? codebarre : "");
        // The "Réf :" label is always printed; when attcodebarre is empty only the label appears.
        para.put("attcodebarre", "Réf :" + attcodebarre);

        para.put("RC" , (FXMLLoginController.user.getRc() != null) ? FXMLLoginController.user.getRc() : "/");
         para.put("NIF" , (FXMLLoginController.user.getNif() != null) ? FXMLLoginController.user.getNif() : "/");
         para.put("NIS" , (FXMLLoginController.user.getNis() != null) ? FXMLLoginController.user.getNis() : "/");

        // The address is compared with the text "null" rather than with Java null. An address that
        // arrived as that four-letter string prints "/", while a real null is passed through
        // unchanged.
        para.put("Adresse", (!"null".equals(magasin.getAdresse())) ? magasin.getAdresse() : "/");

        // Without a supplier, every supplier field prints "/". With one, the name is passed as it
        // is and each other field falls back to "/" when null.
        if (cmd_achat.getFournisseur() != null) {
            para.put("Concerner", cmd_achat.getFournisseur().getNom());
            para.put("Adresse_Concerner" , (cmd_achat.getFournisseur().getAdresse() != null) ? cmd_achat.getFournisseur().getAdresse() : "/");
            para.put("Tel_Concerner" , (cmd_achat.getFournisseur().getPhone() != null) ? cmd_achat.getFournisseur().getPhone() : "/");
            para.put("RC_Concerner" , (cmd_achat.getFournisseur().getRc() != null) ? cmd_achat.getFournisseur().getRc() : "/");
            para.put("NIF_Concerner" , (cmd_achat.getFournisseur().getNif() != null) ? cmd_achat.getFournisseur().getNif() : "/");
            para.put("NIS_Concerner" , (cmd_achat.getFournisseur().getNis() != null) ? cmd_achat.getFournisseur().getNis() : "/");



        } else {
            para.put("Concerner", "/");
            para.put("Adresse_Concerner" , "/");
            para.put("Tel_Concerner" , "/");
            para.put("RC_Concerner" ,"/");
            para.put("NIF_Concerner" , "/");
            para.put("NIS_Concerner" , "/");

        }



        // The template is read from a path relative to the working directory and compiled again on
        // every print. JREmptyDataSource supplies one empty record, so the item table depends
        // entirely on the collection parameter.
        JasperDesign jasdi = JRXmlLoader.load("Fichier/BonCmdAchat.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);

        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        new JasperViewer(jp, false);
        // Passing false to viewReport opens a viewer window that does not end the JVM when it
        // closes.
        JasperViewer.viewReport(jp, false);
    }


    /**
     * Fetches the store profile and parses its data object; it throws if the response has no data
     * key.
     */
    private Magasin GetInfoMagasin() throws Exception {
        JSONObject  objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetInfosMagasin());
        JSONObject data = objectTMP.getJSONObject("data");
        return Magasin.fromJson(data);
    }


    /**
     * Page factory for the unfiltered list. It shows the overlay, starts a Task on a daemon thread
     * that requests one API page and parses its orders, and returns the table at once. The table
     * is filled only when the task succeeds, and the page count follows the server's last_page.
     */
    private Node CreatePage(int pageindex) {
      
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
          // The Pagination counts from 0 and the API from 1, so page index 2 requests ?page=3.
          int pageAPI = pageindex + 1;
          Task<ObservableList<CommandeAchatModel>> task = new Task<ObservableList<CommandeAchatModel>>() {
              @Override
              protected ObservableList<CommandeAchatModel> call() throws Exception {
                  ObservableList<CommandeAchatModel> tempList = FXCollections.observableArrayList();
                  try {
                      // Runs on the background thread, so the UI is not touched here except
                      // through Platform.runLater.
                      JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCommandesAchat() + "?page=" + pageAPI);
                    if (objectTMP.has("meta")) {
                        int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        // The page count is a UI property, so it is changed on the FX thread. It
                        // is set only when it differs from last_page; for example, a last_page of
                        // 4 gives four page buttons.
                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(totalPages);
                            }
                        });
                    }
                      // If the response has no data array, getJSONArray throws, the task fails and
                      // the table keeps its previous rows.
                      JSONArray element = objectTMP.getJSONArray("data");
                      for (int i = 0; i < element.length(); i++) {
                          tempList.add(CommandeAchatModel.fromJsonListCommande(element.getJSONObject(i)));
                      }
                      return tempList;
                  } catch (Exception ex) {
                      throw ex;
                  }
              }
          };
          // Task handlers run on the FX thread, so they can touch the overlay and the table
          // directly. setAll replaces the contents of the same list, so the table keeps the same
          // items object.
          task.setOnSucceeded(event -> {
              stackPaneBlack.setVisible(false);
              StackPaneProgress.setVisible(false);
              RecevedDataHttp.setAll(task.getValue());
              tabCommandesAchats.setItems(RecevedDataHttp);
              updateTableHeaderBinding(tabCommandesAchats);
          });
          // On failure the overlay is hidden and the stack trace printed; the rows already shown
          // stay.
          task.setOnFailed(event -> {
              stackPaneBlack.setVisible(false);
              StackPaneProgress.setVisible(false);
              task.getException().printStackTrace();
          });
          Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        // The same table node is returned as the page content for every index; it is filled later
        // by the success handler.
        return tabCommandesAchats;
    }


    /**
     * Works like CreatePage but adds the search text to the query. On failure it only hides the
     * overlay and prints nothing.
     */
    private Node CreatePageSearch(int pageindex) {
      
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);
         // The text is read on the FX thread before the task starts, so typing during the request
         // does not change it. URL encoding keeps spaces and symbols intact, so "bon 12" is sent
         // as bon+12.
         String searchTerm = Text_Recherche.getText();
        int pageAPI = pageindex + 1;
        Task<ObservableList<CommandeAchatModel>> task = new Task<ObservableList<CommandeAchatModel>>() {
            @Override
            protected ObservableList<CommandeAchatModel> call() throws Exception {
                ObservableList<CommandeAchatModel> tempList = FXCollections.observableArrayList();
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCommandesAchat() + "?search="+URLEncoder.encode(searchTerm, "UTF-8")+"&page=" + pageAPI);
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
                        tempList.add(CommandeAchatModel.fromJsonListCommande(element.getJSONObject(i)));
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
            tabCommandesAchats.setItems(RecevedDataHttp);
            updateTableHeaderBinding(tabCommandesAchats);
        });
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return tabCommandesAchats;
    }

    /**
     * Ties the row height to the height of the header background through TorlaBex.bindRowHeight.
     * lookup finds that CSS node only after the table has a skin, so before that a skin listener
     * binds it once a skin is set.
     */
    private void updateTableHeaderBinding(TableView<CommandeAchatModel> table) {
        // Try to find the header background and bind it immediately
        Node header = table.lookup(".column-header-background");
        if (header == null) {
            // The part may not be ready yet—add a listener on skinProperty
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
     * Sets the French labels. Unlike VersionArb, it leaves the export button with its FXML text.
     */
    @FXML
    public void VersionFR() {
        add_btn.setText("Ajouter");
        Text_Recherche.setPromptText("tapez pour chercher un commande d'achat");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);
        col_num.setText("N°Commande");
        col_depot.setText("Depot");
        col_date.setText("Date de commande");
        col_user.setText("Nom d'utilisateur");

    }

    /**
     * Sets the Arabic labels and aligns the search text to the right for right-to-left input.
     */
    @FXML
    public void VersionArb() {

        Text_Recherche.setPromptText("اكتب للبحث");
        add_btn.setText("أضف");
        exporter.setText("حفظ بصيغة ايكسل");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        col_num.setText("رقم الطلب");
        col_depot.setText("المخزن");
        col_date.setText("تاريخ الطلب");
        col_user.setText("اسم المستخدم");


    }



    /**
     * Asks for a target file, starting in the folder stored in FXMLInitialController.path, and
     * writes the chosen file's parent folder back there for next time. Returns null when the user
     * cancels.
     */
    public File save() {
        FileChooser fileChooser = new FileChooser();
        try {
            // new File(null) throws a NullPointerException, so an unset path also lands in the C:\
            // fallback.
            fileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            fileChooser.setInitialDirectory(new File("C:\\"));

        }

        // The pattern matches any name; ExportDonnee adds the .xlsx extension itself.
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Excel Files", "*");
        fileChooser.getExtensionFilters().addAll(extFilter);

        File f = fileChooser.showSaveDialog(save);
        if (f != null) {
            FXMLInitialController.path = f.getParent();
        }
        return f;

    }

    /**
     * Writes the rows the table currently holds, which is only the loaded page, to a new workbook.
     * Row 0 holds the column titles and row i+1 holds the i-th order.
     */
    @FXML
    public void	ExportDonnee() throws FileNotFoundException, IOException
    {

        int	index	= 0;
        // Cancelling the dialog ends the export before any workbook is created.
        File f = save();
        if (f == null) {
            return;
        }

        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Commandes achat");
        XSSFRow headrAbon = sheetAbon.createRow(0);

        sheetAbon.autoSizeColumn(0); //adjust width of the first column
        sheetAbon.autoSizeColumn(1); //adjust width of the second column
        sheetAbon.autoSizeColumn(2);  //adjust width of the third column
        sheetAbon.autoSizeColumn(3);  //adjust width of the four column
        sheetAbon.autoSizeColumn(4);  //adjust width of the fifth column
        sheetAbon.autoSizeColumn(5);  //adjust width of the sixth column


        index=1;





        // size()-1 stops before the last column, which is the action column added by
        // addButtonToTable. With four data columns plus that one, j runs from 0 to 3.
        for (int	j=0;j<tabCommandesAchats.getColumns().size()-1;j++) {




            headrAbon.createCell(j).setCellValue((tabCommandesAchats.getColumns().get(j).getText()));
        }





        for	(int	i =	0;	i <	tabCommandesAchats.getItems().size(); i++) {
            //Fill	data	in	row

            headrAbon = sheetAbon.createRow(i+1);
            for	(int	j=0;j<tabCommandesAchats.getColumns().size()-1;j++){

                // getCellData goes through the same value factories as the screen, so depot and
                // user are exported as names. Null cells become empty strings.
                if(tabCommandesAchats.getColumns().get(j).getCellData(i) != null) {


                    headrAbon.createCell(j).setCellValue((tabCommandesAchats.getColumns().get(j).getCellData(i).toString()));
                }
                else{
                    headrAbon.createCell(j).setCellValue("");


                }
            }
        }

        // The chosen path gets a fixed suffix, the current day in yyyy-MM-dd form and .xlsx.
        // Picking a file named liste therefore writes liste followed by the suffix, the day and
        // .xlsx.
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // try-with-resources closes the stream; write errors are only printed to stderr.
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_CommandesAchat" + fileSuffix + ".xlsx")) {

            wbAbon.write(fileoutMed);

        } catch (Exception e) {
            System.err.println(e);
        }

    }


    /**
     * Appends a Void-typed column whose cells each show print, edit and delete icons. Its header
     * text depends on the user's language.
     */
    private void addButtonToTable() {

        TableColumn<CommandeAchatModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
             colBtn = new TableColumn("Plus info");

        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");

        }

        Callback<TableColumn<CommandeAchatModel, Void>, TableCell<CommandeAchatModel, Void>> cellFactory = new Callback<TableColumn<CommandeAchatModel, Void>, TableCell<CommandeAchatModel, Void>>() {
            @Override
            public TableCell<CommandeAchatModel, Void> call(final TableColumn<CommandeAchatModel, Void> param) {
                // Each cell builds one HBox of icons in its instance initializer and reuses it as
                // the graphic for whichever row it shows.
                final TableCell<CommandeAchatModel, Void> cell = new TableCell<CommandeAchatModel, Void>() {

                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete=new Tooltip("Supprimer");
                    Tooltip label_impression = new Tooltip("Imprimer document");

                    HBox ele = new HBox();


                    {


                        // ***************************** Fontawesome **************************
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
                        delete.setOnMouseClicked((MouseEvent event) -> {

                            Parent newRoot = null;
                            // getIndex is read when the click happens, so the icon acts on the row
                            // the cell shows now, not the one it showed when it was created.
                            CommandeAchatModel element = getTableView().getItems().get(getIndex());


                            //***********************Alert****************
                            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");

                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer la commande d'achat ?");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {


                                alert.setTitle("تحذير");

                                alert.setHeaderText("حذف :   ");
                                alert.setContentText("هل أنت متأكد أنك تريد حذف أمر الشراء؟");


                            }


                            alert.showAndWait();

                            // Deletes only when the pressed button's text is "OK"; Cancel skips
                            // the request.
                            if (alert.getResult().getText().equals("OK")) {
                                try {
                                    // The server's reply text is shown unchanged in the
                                    // information alert, and GetData then reloads the page.
                                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteCommandesAchat(element.getId()));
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
                                    GetData();
                                } catch (Exception ex) {
                                    // Request and reload failures are only written to stdout.
                                    System.out.println("err supp " + ex);
                                }


                            }

                            // Runs whatever the choice was, redrawing the visible cells.
                            tabCommandesAchats.refresh();

                        });
                        update.setOnMouseClicked((MouseEvent event) -> {

                            

                            // Passes the row's list model to Modifier, which opens the form for
                            // that order and reloads afterwards.
                            CommandeAchatModel element = getTableView().getItems().get(getIndex());
                            try {
                                Modifier(element);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        });

                        File.setOnMouseClicked((MouseEvent event) -> {

                            
                            // Passes the row's list model to Imprimer; the print methods fetch the
                            // full details again by its id.
                            CommandeAchatModel element = getTableView().getItems().get(getIndex());
                            try {
                                Imprimer(element);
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

        // Added after the data columns, so it is the last column, which the export loop depends
        // on.
        tabCommandesAchats.getColumns().add(colBtn);

    }


    /**
     * Shows the print-type chooser, then prints according to the choice: 4 prints the full report,
     * 3 the A5 one and 5 the small one. Any other value prints nothing.
     */
    @FXML
    private void Imprimer(CommandeAchatModel cmd) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();

        FXMLLoader fxmlLoader;
        Parent root;
        fxmlLoader = new FXMLLoader(getClass()
                .getResource("/torlabex/Impression/TypeImpression.fxml"));
        root = fxmlLoader.load();

        TypeImpressionController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP,"commande achat");

        windowsTMP.OpenWithParametrs(root, "Imression", false);
        System.out.print("controller.getSelectedType() = " + controller.getSelectedType());


            // Each branch rebuilds the shared line list and sends its own requests, so only one
            // report is produced per choice.
            if (controller.getSelectedType() == 4) {
                imprimerBonAchat(cmd);

            }
            if (controller.getSelectedType() == 3) {
                imprimerBonAchatA5(cmd);
            }

        if (controller.getSelectedType() == 5) {
            imprimerBonAchatSmall(cmd);
        }


    }

    /**
     * Same request, line building and parameters as imprimerBonAchat; only the template file
     * differs.
     */
    @FXML
    public void imprimerBonAchatA5(CommandeAchatModel cmd_achat) throws SQLException, JRException, IOException, Exception {

        // Emptying the shared list first keeps lines from an earlier print out of this report.
        ObservableListExemplairesPannier.clear();
        JSONObject  objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesAchatParId( cmd_achat.getId()));
        JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").isNull("codeBarre") ? null : objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");


        for (int i = 0; i <  element.length(); i++) {

            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"),
                    DepotModel.fromJson(objectTMP.getJSONObject("data").getJSONObject("depot")));
            exemplaire.setQuantiteAcheter(element.getJSONObject(i).get("quantite").toString());
            ObservableListExemplairesPannier.add(exemplaire);

        }
        cmd_achat.setListeExemplaires(ObservableListExemplairesPannier);

        JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(cmd_achat.getListeExemplaires());

        HashMap<String, Object> para = new HashMap<>();
        para.put("collection", itemJRB);

        para.put("Date", cmd_achat.getCreatedAt());
        para.put("NumDocument", cmd_achat.getNum()+"");
        para.put("Modele", "Bon de commande");

        Magasin magasin = GetInfoMagasin();
        para.put("Entreprise", magasin.getNomMagasin());

        para.put("Tel", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
        para.put("Tel2", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
        para.put("Email", (magasin.getEmail() != null) ? magasin.getEmail() : "/");
        para.put("Site", (magasin.getSiteWeb() != null) ? magasin.getSiteWeb() : "/");

        para.put("imagelogo", FXMLLoginController.user.getLogo());

        para.put("codebarre", (codebarre != null) ? codebarre : "");
        para.put("attcodebarre", "Réf :" + attcodebarre);

        para.put("RC" , (FXMLLoginController.user.getRc() != null) ? FXMLLoginController.user.getRc() : "/");
        para.put("NIF" , (FXMLLoginController.user.getNif() != null) ? FXMLLoginController.user.getNif() : "/");
        para.put("NIS" , (FXMLLoginController.user.getNis() != null) ? FXMLLoginController.user.getNis() : "/");

        para.put("Adresse", (!"null".equals(magasin.getAdresse())) ? magasin.getAdresse() : "/");

        if (cmd_achat.getFournisseur() != null) {
            para.put("Concerner", cmd_achat.getFournisseur().getNom());
            para.put("Adresse_Concerner" , (cmd_achat.getFournisseur().getAdresse() != null) ? cmd_achat.getFournisseur().getAdresse() : "/");
            para.put("Tel_Concerner" , (cmd_achat.getFournisseur().getPhone() != null) ? cmd_achat.getFournisseur().getPhone() : "/");
            para.put("RC_Concerner" , (cmd_achat.getFournisseur().getRc() != null) ? cmd_achat.getFournisseur().getRc() : "/");
            para.put("NIF_Concerner" , (cmd_achat.getFournisseur().getNif() != null) ? cmd_achat.getFournisseur().getNif() : "/");
            para.put("NIS_Concerner" , (cmd_achat.getFournisseur().getNis() != null) ? cmd_achat.getFournisseur().getNis() : "/");



        } else {
            para.put("Concerner", "/");
            para.put("Adresse_Concerner" , "/");
            para.put("Tel_Concerner" , "/");
            para.put("RC_Concerner" ,"/");
            para.put("NIF_Concerner" , "/");
            para.put("NIS_Concerner" , "/");

        }



        // The A5 layout gets the same parameter names as the full report, so the template must
        // declare them all.
        JasperDesign jasdi = JRXmlLoader.load("Fichier/BonCmdAchatA5.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);

        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
    }

    /**
     * Same data and parameters as imprimerBonAchat, filled into the small-format template.
     */
    @FXML
    public void imprimerBonAchatSmall(CommandeAchatModel cmd_achat) throws SQLException, JRException, IOException, Exception {

        // Emptied again because the line list is shared with the other two print methods.
        ObservableListExemplairesPannier.clear();
        JSONObject  objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesAchatParId( cmd_achat.getId()));
        JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").isNull("codeBarre") ? null : objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");


        for (int i = 0; i <  element.length(); i++) {

            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"),
                    DepotModel.fromJson(objectTMP.getJSONObject("data").getJSONObject("depot")));
            exemplaire.setQuantiteAcheter(element.getJSONObject(i).get("quantite").toString());
            ObservableListExemplairesPannier.add(exemplaire);

        }
        cmd_achat.setListeExemplaires(ObservableListExemplairesPannier);

        JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(cmd_achat.getListeExemplaires());

        HashMap<String, Object> para = new HashMap<>();
        para.put("collection", itemJRB);

        para.put("Date", cmd_achat.getCreatedAt());
        para.put("NumDocument", cmd_achat.getNum()+"");
        para.put("Modele", "Bon de commande");

        Magasin magasin = GetInfoMagasin();
        para.put("Entreprise", magasin.getNomMagasin());

        para.put("Tel", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
        para.put("Tel2", (magasin.getTelephone() != null) ? magasin.getTelephone() : "/");
        para.put("Email", (magasin.getEmail() != null) ? magasin.getEmail() : "/");
        para.put("Site", (magasin.getSiteWeb() != null) ? magasin.getSiteWeb() : "/");

        para.put("imagelogo", FXMLLoginController.user.getLogo());

        para.put("codebarre", (codebarre != null) ? codebarre : "");
        para.put("attcodebarre", "Réf :" + attcodebarre);

        para.put("RC" , (FXMLLoginController.user.getRc() != null) ? FXMLLoginController.user.getRc() : "/");
        para.put("NIF" , (FXMLLoginController.user.getNif() != null) ? FXMLLoginController.user.getNif() : "/");
        para.put("NIS" , (FXMLLoginController.user.getNis() != null) ? FXMLLoginController.user.getNis() : "/");

        para.put("Adresse", (!"null".equals(magasin.getAdresse())) ? magasin.getAdresse() : "/");

        if (cmd_achat.getFournisseur() != null) {
            para.put("Concerner", cmd_achat.getFournisseur().getNom());
            para.put("Adresse_Concerner" , (cmd_achat.getFournisseur().getAdresse() != null) ? cmd_achat.getFournisseur().getAdresse() : "/");
            para.put("Tel_Concerner" , (cmd_achat.getFournisseur().getPhone() != null) ? cmd_achat.getFournisseur().getPhone() : "/");
            para.put("RC_Concerner" , (cmd_achat.getFournisseur().getRc() != null) ? cmd_achat.getFournisseur().getRc() : "/");
            para.put("NIF_Concerner" , (cmd_achat.getFournisseur().getNif() != null) ? cmd_achat.getFournisseur().getNif() : "/");
            para.put("NIS_Concerner" , (cmd_achat.getFournisseur().getNis() != null) ? cmd_achat.getFournisseur().getNis() : "/");



        } else {
            para.put("Concerner", "/");
            para.put("Adresse_Concerner" , "/");
            para.put("Tel_Concerner" , "/");
            para.put("RC_Concerner" ,"/");
            para.put("NIF_Concerner" , "/");
            para.put("NIS_Concerner" , "/");

        }



        // The small template is compiled on every call, like the other two.
        JasperDesign jasdi = JRXmlLoader.load("Fichier/BonCmdAchatSmall.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);

        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
    }



}
