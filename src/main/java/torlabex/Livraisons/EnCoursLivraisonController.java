/*
 * Shows a paged table of in-progress deliveries loaded from a remote API and lets the user act on
 * each row. Pagination asks CreatePage or CreatePageSearch for a page, and each runs a background
 * Task that fetches one 1-based API page and then fills the shared RecevedDataHttp list on the FX
 * thread. Each row's action column can mark the delivery delivered or waiting, open the order
 * details window, or print a delivery note built with JasperReports from two further API calls.
 * The table can also be written to an .xlsx file, with every column but the last action column
 * exported.
 */
package torlabex.Livraisons;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.CommandesClients.DetailsCommandeController;
import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.CommandeClientModel;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.LivraisonModel;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Models.VilleLivraisonModel;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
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

public class EnCoursLivraisonController implements Initializable {

    @FXML
    private TextField Text_Recherche;
    @FXML
    private TableView<LivraisonModel> table_livraison_fx;
    @FXML
    private TableColumn<LivraisonModel, String> col_ville;
    @FXML
    private TableColumn<LivraisonModel, String> col_date_livraison;

    @FXML
    private TableColumn<LivraisonModel, String> col_details;
    @FXML
    private TableColumn<LivraisonModel, String> col_user;
    /**
     * Backs the table across page loads: each finished load replaces its contents with setAll
     * rather than assigning a new list.
     */
    private ObservableList<LivraisonModel> RecevedDataHttp = FXCollections.observableArrayList();
    /**
     * Line items for the delivery note being printed; it is cleared at the start of every print,
     * so only one note's items are held at a time.
     */
    private ObservableList<ExemplaireModel> ObservableListExemplairesPannier = FXCollections.observableArrayList();

    /**
     * Static, so it is shared by every instance of this controller; the row click handlers set it
     * to the row acted on just before calling the API or opening details.
     */
    protected static LivraisonModel elementModel = null;
    @FXML
    private StackPane stackPaneBlack;
    @FXML
    private StackPane StackPaneProgress;
    @FXML
    private VBox vBoxAttendre;
    @FXML
    private Pagination pagination;

    protected static int total = 0;
    private Stage save;
    @FXML
    private JFXButton exporter;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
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
            SearchMethode();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initTableStock() {

        // The city is a nested object, so its designation is read by hand; a delivery with no city
        // shows an empty cell instead of failing.
        col_ville.setCellValueFactory(cellData -> {
            VilleLivraisonModel villeTMP = cellData.getValue().getVille();
            String designation = villeTMP != null ? villeTMP.getDesignation() : "";
            return new SimpleStringProperty(designation);
        });
        col_date_livraison.setCellValueFactory(new PropertyValueFactory<>("dateLivraison"));
        col_details.setCellValueFactory(new PropertyValueFactory<>("detail"));

        // A delivery with no creator shows "/" instead of a name.
        col_user.setCellValueFactory(cellData -> {
            ModeleUserAdmin createur = cellData.getValue().getCreateur();
            String nom = createur != null ? createur.getName() : "/";
            return new SimpleStringProperty(nom);
        });
    }

    /**
     * Only installs the page factory; Pagination calls it with a zero-based page index when a page
     * must be shown. The row handlers call this again after a state change so that the current
     * page is fetched anew.
     */
    private void GetData() throws Exception {
        pagination.setPageFactory((Integer pageIndex) -> CreatePage(pageIndex));
    }

    /**
     * Builds the trailing action column whose header text depends on the user's language ("fr" or
     * "arb").
     */
    private void addButtonToTable() {
        TableColumn<LivraisonModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }

        Callback<TableColumn<LivraisonModel, Void>, TableCell<LivraisonModel, Void>> cellFactory = new Callback<TableColumn<LivraisonModel, Void>, TableCell<LivraisonModel, Void>>() {
            @Override
            public TableCell<LivraisonModel, Void> call(final TableColumn<LivraisonModel, Void> param
            ) {
                // One cell instance is reused for many rows, so the icons and their handlers are
                // built once here and getIndex() is read at click time to find the row currently
                // shown.
                final TableCell<LivraisonModel, Void> cell = new TableCell<LivraisonModel, Void>() {

                    Tooltip label_update = new Tooltip("Marquer comme En attente");
                    Tooltip label_update2 = new Tooltip("Marquer comme Terminer");
                    Tooltip label_Details = new Tooltip("Détails de la commande");
                    Tooltip label_impression = new Tooltip("Imprimer bon de livraison");
                    private final HBox ele = new HBox();

                    {
                        FontAwesomeIconView updateIcon = new FontAwesomeIconView();
                        {
                            updateIcon.setGlyphName("ARROW_LEFT");
                            updateIcon.setFill(Color.ORANGERED);
                            updateIcon.setCursor(Cursor.HAND);
                            updateIcon.setSize("20");
                        }

                        FontAwesomeIconView doneIcon = new FontAwesomeIconView();
                        {
                            doneIcon.setGlyphName("CHECK");
                            doneIcon.setFill(Color.DARKTURQUOISE);
                            doneIcon.setCursor(Cursor.HAND);
                            doneIcon.setSize("20");
                        }

                        FontAwesomeIconView iconDetails = new FontAwesomeIconView();
                        {
                            iconDetails.setGlyphName("EYE");
                            iconDetails.setFill(Color.valueOf("#155DFC"));
                            iconDetails.setCursor(Cursor.HAND);
                            iconDetails.setSize("20");
                        }

                        FontAwesomeIconView printIcon = new FontAwesomeIconView();
                        {
                            printIcon.setGlyphName("PRINT");
                            printIcon.setFill(Color.valueOf("#155DFC"));
                            printIcon.setCursor(Cursor.HAND);
                            printIcon.setSize("20");
                        }

                        ele.getChildren().add(printIcon);
                        ele.getChildren().add(iconDetails);
                        ele.getChildren().add(updateIcon);
                        ele.getChildren().add(doneIcon);

                        ele.setAlignment(Pos.CENTER);
                        ele.setSpacing(10);

                        // Posts etat "livre" for this row's delivery, then reloads the page so the
                        // row can leave this list of in-progress deliveries.
                        doneIcon.setOnMouseClicked((MouseEvent e) -> {
                            try {
                                elementModel = getTableView().getItems().get(getIndex());
                                JSONObject Myjson = new JSONObject();
                                Myjson.put("etat", "livre");
                                NetworkApi.httpPost(Myjson, ExternalRoute.getRouteChangeEtatLivraison(elementModel.getId()));
                                GetData();
                                table_livraison_fx.refresh();

                            } catch (Exception ex) {
                                Logger.getLogger(AttenteLivraisonController.class.getName()).log(Level.SEVERE, null, ex);
                            }

                        });

                        // Posts etat "en attente" for this row's delivery, then reloads the page
                        // the same way as the done icon.
                        updateIcon.setOnMouseClicked((MouseEvent e) -> {
                            elementModel = getTableView().getItems().get(getIndex());

                            JSONObject Myjson = new JSONObject();
                            try {
                                Myjson.put("etat", "en attente");
                                NetworkApi.httpPost(Myjson, ExternalRoute.getRouteChangeEtatLivraison(elementModel.getId()));
                                GetData();
                                table_livraison_fx.refresh();

                            } catch (Exception ex) {
                                Logger.getLogger(AttenteLivraisonController.class.getName()).log(Level.SEVERE, null, ex);
                            }

                        });

                        // Reads the row into a local variable rather than the static field, since
                        // printing does not need the shared selection.
                        printIcon.setOnMouseClicked((MouseEvent e) -> {
                            LivraisonModel element = getTableView().getItems().get(getIndex());
                            try {
                                imprimerBonLivraison(element);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                        });

                        iconDetails.setOnMouseClicked((MouseEvent e) -> {
                            elementModel = getTableView().getItems().get(getIndex());
                            try {
                                DetailsCommandeClient(elementModel);
                            }catch(Exception ex){
                                System.out.println("err details cmd : " + ex);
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

        table_livraison_fx.getColumns().add(colBtn);

    }

    /**
     * Swaps the page factory to the search variant, so later page changes keep querying with the
     * search term.
     */
    private void GetDataSearch() throws Exception {
        pagination.setPageFactory((Integer pageIndex) -> CreatePageSearch(pageIndex));
    }

    private void SearchMethode() {
        // Clearing the field brings back the unfiltered list; typing text alone does not search,
        // only Enter does.
        Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.isEmpty() || newValue == null) {
                try {
                    GetData();
                } catch (Exception e) {
                }
            }
        });
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                // Enter on an empty field shows a warning in the user's language and returns
                // without changing the page factory.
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
                    }

                    try {
                        GetDataSearch();
                    } catch (Exception e1) {

                    }
                }

            }
        });

    }

    @FXML
    public void imprimerBonLivraison(LivraisonModel livraison) throws SQLException, JRException, IOException, Exception {
        if (livraison == null) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Erreur");
            alert.setHeaderText("Erreur :   ");
            alert.setContentText("Veuillez Selectionner un Livraison d'abord!!!");
            alert.showAndWait();
            return;

        }
        ObservableListExemplairesPannier.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsLivraison(livraison.getId())).optJSONObject("data");

        // The order is attached to the delivery so that the client fields below can be read from
        // it.
        CommandeClientModel commande = CommandeClientModel.fromJsonListCommande(objectTMP);
        livraison.setCommandeClient(commande);

        objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesClientParId(commande.getId()));
        // getJSONObject and getJSONArray throw if "data" or "exemplaires" is missing, which stops
        // the print before any report is built.
        JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String CodeBarre = objectTMP.getJSONObject("data").get("codeBarre").toString();
        String CodeBarreAtt = objectTMP.getJSONObject("data").get("codeBarreAttribut").toString();

        // Each line pairs the item details with its depot, then takes the sold quantity and price
        // from the order line. For example a quantity of 3 at a price of 250 feeds setTotalHT with
        // "3" and "250".
        for (int i = 0; i < element.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteVendu(String.valueOf(element.getJSONObject(i).get("quantite")));
            exemplaire.setPrixVente(String.valueOf(element.getJSONObject(i).get("prix")));
            exemplaire.setTotalHT(exemplaire.getQuantiteVendu(), exemplaire.getPrixVente());
            ObservableListExemplairesPannier.add(exemplaire);
        }

        // The items go to the report as a parameter, not as the main data source, so the report
        // template must read them through its "CollectionBeanParam" parameter.
        JRBeanCollectionDataSource itemLivreurs = new JRBeanCollectionDataSource(ObservableListExemplairesPannier);

        // Optional values fall back to "Indéfini" or "/" so the report never gets null for these
        // text fields.
        HashMap<String, Object> para = new HashMap<>();
        para.put("CollectionBeanParam", itemLivreurs);
        para.put("Date", livraison.getCreatedAt());
        para.put("NumDocument", livraison.getCommandeClient().getNum() != null ? livraison.getCommandeClient().getNum() : "Indéfini");
        para.put("Modele", "Bon de Livraison");
        para.put("Entreprise", FXMLLoginController.user.getName());
        para.put("RC", " ");
        para.put("NIF", " ");
        para.put("NIS", " ");
        para.put("Site", FXMLLoginController.user.getSitWeb() != null ? FXMLLoginController.user.getSitWeb() : "/");
        para.put("Adresse", FXMLLoginController.user.getAdresse() != null ? FXMLLoginController.user.getAdresse() : "/");
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("codebarre", CodeBarre);
        para.put("attcodebarre", "Réf :" + CodeBarreAtt);
        para.put("tht", commande.getTotal_lettre());
        para.put("Tel", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
        para.put("Tel2", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
        para.put("Email", FXMLLoginController.user.getEmail() != null ? FXMLLoginController.user.getEmail() : "Indéfini");
        para.put("Site", " ");
        para.put("Ccp", " ");
        para.put("Banque1", " ");
        para.put("Banque2", " ");
        para.put("Details", livraison.getDetail() != null ? livraison.getDetail() : "rien");
        para.put("DateLivraison", livraison.getDateLivraison());
        para.put("Lieux", livraison.getAdresse());

        // The client's name has no fallback, unlike the client fields that follow.
        para.put("Concerner", livraison.getCommandeClient().getClient().getNom());
        para.put("RC_Concerner", livraison.getCommandeClient().getClient().getRc() != null ? livraison.getCommandeClient().getClient().getRc() : "Indéfini");
        para.put("NIF_Concerner", livraison.getCommandeClient().getClient().getNif() != null ? livraison.getCommandeClient().getClient().getNif() : "Indéfini");
        para.put("Adresse_Concerner", livraison.getCommandeClient().getClient().getAdresse() != null ? livraison.getCommandeClient().getClient().getAdresse() : "Indéfini");
        para.put("Tel_Concerner", livraison.getCommandeClient().getClient().getPhone() != null ? livraison.getCommandeClient().getClient().getPhone() : "Indéfini");

        para.put("articles_impositionClient", livraison.getCommandeClient().getClient().getArticleImposition() != null ? livraison.getCommandeClient().getClient().getArticleImposition() : "/");
        para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

        // The template is loaded from a path relative to the working directory and compiled again
        // on every print.
        JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionBonLivraison_1.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        // An empty data source is used because all content comes from the parameters, including
        // the line-item bean collection.
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);

    }

    /**
     * Returns the same table node at once while the data loads in the background; the black
     * overlay and progress pane stay visible until the task succeeds or fails.
     */
    private Node CreatePage(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);

        // Pagination counts pages from 0 and the API from 1, so page index 0 requests ?page=1.
        final int pageAPI = pageindex + 1;
        Task<ObservableList<LivraisonModel>> task = new Task<ObservableList<LivraisonModel>>() {
            @Override
            protected ObservableList<LivraisonModel> call() throws Exception {
                ObservableList<LivraisonModel> tempList = FXCollections.observableArrayList();
                JSONArray element;
                try {
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllLivraisonEnCours() + "?page=" + pageAPI);
                    if (objectTMP.has("meta")) {
                        // The page count is set from the API's last_page on the FX thread. The
                        // check avoids resetting an unchanged count, and at most 10 page buttons
                        // are shown: 25 pages gives 10 buttons, 4 pages gives 4.
                        final int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                            }
                        });
                    }

                    // Items are parsed into a temporary list on the worker thread; the table's
                    // list is touched only in the success handler, which runs on the FX thread.
                    element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(LivraisonModel.fromJson(element.getJSONObject(i)));
                    }

                    return tempList;
                } catch (Exception ex) {
                    throw ex;
                }
            }
        };

        // Hides the overlay and replaces the table rows with the page just fetched.
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            RecevedDataHttp.setAll(task.getValue());
            table_livraison_fx.setItems(RecevedDataHttp);
        });

        // The overlay is hidden on failure too, so the UI does not stay blocked; the table keeps
        // its previous rows.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        // Daemon thread, so a request still running does not keep the application alive after its
        // windows close.
        th.setDaemon(true);
        th.start();

        return table_livraison_fx;
    }

    /**
     * Works like CreatePage but adds the search term to the query.
     */
    private Node CreatePageSearch(int pageindex) {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);

        // The search text is read when the page is requested, so typing during a load does not
        // change that request.
        final String searchTerm = Text_Recherche.getText();
        final int pageAPI = pageindex + 1;

        Task<ObservableList<LivraisonModel>> task = new Task<ObservableList<LivraisonModel>>() {
            @Override
            protected ObservableList<LivraisonModel> call() throws Exception {
                ObservableList<LivraisonModel> tempList = FXCollections.observableArrayList();
                JSONArray element;
                try {
                    // The term is URL-encoded as UTF-8, so "Oran est" is sent as "Oran+est" and
                    // Arabic text as percent-escaped bytes.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllLivraisonEnCours() + "?search=" + URLEncoder.encode(String.valueOf(searchTerm), "UTF-8") + "&page=" + pageAPI);
                    if (objectTMP.has("meta")) {
                        final int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                        Platform.runLater(() -> {
                            if (pagination.getPageCount() != totalPages) {
                                pagination.setPageCount(totalPages);
                                pagination.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                            }
                        });
                    }

                    element = objectTMP.getJSONArray("data");
                    for (int i = 0; i < element.length(); i++) {
                        tempList.add(LivraisonModel.fromJson(element.getJSONObject(i)));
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
            table_livraison_fx.setItems(RecevedDataHttp);
        });

        // On failure only the overlay is hidden; the table keeps its previous rows.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
        });

        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();

        return table_livraison_fx;
    }

    @FXML
    public void VersionFR() {
        col_ville.setText("Ville");
        col_date_livraison.setText("Date livraison");
        col_details.setText("Details");
        col_user.setText("Nom d'utilisateur");
        Text_Recherche.setPromptText("tapez pour chercher ");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);

    }

    @FXML
    public void VersionArb() {
        Text_Recherche.setPromptText("اكتب للبحث ");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        col_ville.setText("المدينة");
        col_date_livraison.setText("تاريخ التوصيل");
        col_details.setText("التفاصيل");
        col_user.setText("اسم المستخدم");
        exporter.setText("حفظ بصيغة ايكسل");

    }

    /**
     * Opens a save dialog that starts in the folder used last time. If that folder cannot be set
     * (for example if the remembered path is null, which makes new File throw), it starts at C:\
     * instead. A chosen file's parent folder is stored for the next call; cancelling returns null.
     */
    public File save() {
        FileChooser fileChooser = new FileChooser();
        try {
            fileChooser.setInitialDirectory(new File(FXMLInitialController.path));

        } catch (Exception ex) {
            fileChooser.setInitialDirectory(new File("C:\\"));
        }
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Excel Files", "*"));
        File f = fileChooser.showSaveDialog(save);
        if (f != null) {
            FXMLInitialController.path = f.getParent();
        }
        return f;
    }

    @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException {

        int index = 0;
        File f = save();
        // A cancelled dialog exits before any workbook is created.
        if (f == null) {
            return;
        }
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Liste Vente en cours");
        XSSFRow headrAbon = sheetAbon.createRow(0);
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        index = 1;

        // the last column holds the action buttons and is not exported
        for (int j = 0; j < table_livraison_fx.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(
                    table_livraison_fx.getColumns().get(j).getText());
        }

        for (int i = 0; i < table_livraison_fx.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < table_livraison_fx.getColumns().size() - 1; j++) {
                // Missing cell values are written as empty strings so every exported row has the
                // same number of cells.
                if (table_livraison_fx.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(table_livraison_fx.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }
        }
        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // The chosen name gets a fixed suffix, the date and .xlsx, so choosing "livraisons" writes
        // "livraisons_DGStock_ListeVenteEnCours" followed by the yyyy-MM-dd date and ".xlsx". The
        // stream is closed by the try block even when the write fails; the error is only printed.
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_ListeVenteEnCours" + fileSuffix + ".xlsx")) {
            wbAbon.write(fileoutMed);

        } catch (Exception e) {
            System.err.println(e);
        }

    }

    @FXML
    private void DetailsCommandeClient(LivraisonModel livraison) throws Exception {
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsLivraison(livraison.getId())).optJSONObject("data");

        CommandeClientModel commande = CommandeClientModel.fromJsonListCommande(objectTMP);
        commande.setLivraison(livraison);

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/CommandesClients/DetailsCommande.fxml"));
        Parent root = fxmlLoader.load();
        WindowsComponent windowsTMP = new WindowsComponent();
        DetailsCommandeController controller = fxmlLoader.getController();
        controller.initDetails(commande, windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Modifier commande client", true);

    }

}
