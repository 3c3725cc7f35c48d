/*
 * Shows a paged, searchable table of returned sales fetched from a remote API, with a details
 * popup per row and an Excel export of the visible rows. Initialization sets labels for the user's
 * language, binds the columns, and installs a page factory on the pagination control. For each
 * requested page, CreatePage shows a busy overlay, calls the API on a background thread, and
 * rebuilds each sale with its returned copies. It then pushes the rows into the shared static list
 * that backs the table. Pressing Enter in the search field installs the page factory again, and
 * the export reads whatever rows the table currently holds.
 */
package torlabex.VenteRetourne;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.ModeleClient;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Models.VenteModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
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
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListeVentesRetourneController implements Initializable
{
    /**
     * Static list shared by every instance of this controller. It is recreated in initialize and
     * its contents are replaced on each successful page load; the table is bound to it after the
     * first load.
     */
    public static ObservableList<VenteModel> RecevedDataHttp;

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
    public void initialize(URL url, ResourceBundle rb)
    {
        // The two language checks are independent ifs. Any other language value leaves the labels
        // defined in the FXML untouched.
        if (FXMLLoginController.user.getLangage().equals("fr"))
        {
            VersionFR();
        } if (FXMLLoginController.user.getLangage().equals("arb"))
        {
            VersionArb();
        }

        // Must exist before GetData, because the page loads started by the pagination write into
        // this list.
        RecevedDataHttp = FXCollections.observableArrayList();
        initTableStock();
        try {
            GetData();
        } catch (Exception ex) {
            Logger.getLogger(ListeVentesRetourneController.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The action column is appended after the FXML columns, so it is always the last column.
        // ExportDonnee relies on that when it skips the final column.
        addButtonToTable();
        SearchMethode();
    }

    private void initTableStock()
    {
        // Sales without a client show an empty cell instead of failing on a null client. The phone
        // and user columns below apply the same rule.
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
        // PropertyValueFactory looks up the named property, or its getter, on VenteModel by
        // reflection, so these strings must match the model's property names.
        col_num.setCellValueFactory(new PropertyValueFactory<>("numeroOrder"));
        col_date.setCellValueFactory(new PropertyValueFactory<>("createdAt"));
        col_ttc.setCellValueFactory(new PropertyValueFactory<>("totalTTC"));
        col_user.setCellValueFactory(cellData-> {
            ModeleUserAdmin createur = cellData.getValue().getCreateur();
            String nom = createur != null ? createur.getName() : "";
            return new SimpleStringProperty(nom);
        });
    }

    private void GetData() throws Exception
    {
            // Search calls this again to install the factory anew, which is how a new search text
            // leads pagination to build its page through CreatePage.
            pagination.setPageFactory((Integer pageIndex) -> CreatePage(pageIndex));
    }

    private void Details(VenteModel venteTMP) throws Exception
    {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/VenteRetourne/AffichageDetailRetourVente.fxml"));
        // The controller is only available after load(), so it must be fetched and given the sale
        // after this call and before the window opens.
        Parent root = fxmlLoader.load();

        WindowsComponent windowsTMP = new WindowsComponent();
        AffichageDetailRetourVenteController controller = fxmlLoader.getController();
        controller.InitDetails(venteTMP);
        windowsTMP.OpenWithParametrs(root, "Détails vente retouenée", true);
    }

    private void ListeVersement(VenteModel venteTMP) throws Exception {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/VenteRetourne/ListeVersement.fxml"));
        Parent root = fxmlLoader.load();

        WindowsComponent windowsTMP = new WindowsComponent();
        ListeVersementController controller = fxmlLoader.getController();
        // Unlike Details, this controller also receives the window component it is shown in.
        controller.initWindow(windowsTMP, venteTMP);
        windowsTMP.OpenWithParametrs(root, "Détails vente retouenée", true);
    }

    private void SearchMethode()
    {
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>()
        {
            @Override
            public void handle(KeyEvent e)
            {
                // Only the Enter key triggers a search; other keys just edit the text.
                if (e.getCode()== KeyCode.ENTER)
                {
                    // An empty field shows a warning in the user's language and reloads nothing.
                    // The empty search term is used only by the first load, which sends
                    // "?search=&page=1".
                    if (Text_Recherche.getText().isEmpty())
                    {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr"))
                        {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher,veuillez entrer chaine de caractèredans le champ de recherche!");
                        }
                        if (FXMLLoginController.user.getLangage().equals("arb"))
                        {
                            alert.setTitle("تحذير");
                            alert.setHeaderText("تحذير :   ");
                            alert.setContentText("إذا كنت تريد البحث، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }
                        alert.showAndWait();
                        return;
                    }else{
                        try {
                            GetData();
                        } catch (Exception ex) {

                        }
                    }
                }
            }
        });
    }

    private Node CreatePage(int pageIndex)
    {
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);

        // The text and the page number are read here on the FX thread and captured as locals,
        // because the task body runs on another thread and must not touch the controls.
        String searchTerm = Text_Recherche.getText();
        // Pagination indices start at 0 while the API pages start at 1, so page index 0 requests
        // page=1 and index 4 requests page=5.
        int pageAPI = pageIndex+1;

        Task<ObservableList<VenteModel>> task = new Task<ObservableList<VenteModel>>() {
            @Override
            protected ObservableList<VenteModel> call() throws Exception
            {
                ObservableList<VenteModel> tempList = FXCollections.observableArrayList();

                try {
                    // The search term is URL-encoded so that spaces and symbols survive in the
                    // query string.
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllVentesRerourne() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI);

                        // The page count is only updated when the response carries a "meta"
                        // object; otherwise the pagination keeps its current count.
                        if (objectTMP.has("meta")) {
                            int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");

                            // pagination must be updated on the FX thread
                            Platform.runLater(() -> {
                                // Comparing first avoids setting the count again when the number
                                // of pages has not changed between loads.
                                if (pagination.getPageCount() != totalPages) {
                                    pagination.setPageCount(totalPages);
                                    pagination.setMaxPageIndicatorCount(totalPages);

                                }
                            });
                        }

                    // Each entry of "data" holds a "vente" object and an "exemplaires_retournes"
                    // array. Each array entry pairs "exemplaire_details" with
                    // "quantite_retournee".
                    JSONArray element = objectTMP.getJSONArray("data");

                    for (int i = 0; i < element.length(); i++)
                    {
                        JSONObject itemObj = element.getJSONObject(i);

                        VenteModel vente = VenteModel.fromJson(itemObj.getJSONObject("vente"));

                        ObservableList<ExemplaireModel> listeExemplairesRetournee = FXCollections.observableArrayList();

                        JSONArray retourArray = itemObj.getJSONArray("exemplaires_retournes");
                        for (int j = 0; j < retourArray.length(); j++) {
                            JSONObject retourObj = retourArray.getJSONObject(j);

                            ExemplaireModel exemplaire = ExemplaireModel.fromJson(retourObj.getJSONObject("exemplaire_details"), null);
                            // The quantity is converted with toString, so the API may send it
                            // either as a number or as a string.
                            exemplaire.setQuantiteRetourne(retourObj.get("quantite_retournee").toString());

                            listeExemplairesRetournee.add(exemplaire);
                        }

                        // The sale's product list is replaced with only the returned copies, which
                        // is what the details window receives.
                        vente.setListProduits(listeExemplairesRetournee);
                        tempList.add(vente);
                    }


                    return tempList;

                }catch (Exception ex)
                {
                    throw ex;
                }
            }
        };

        // Task handlers run on the FX thread, so the overlay and the list can be changed here
        // directly. setAll replaces the previous page's rows instead of appending to them.
        task.setOnSucceeded(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            RecevedDataHttp.setAll(task.getValue());
            tabCommandesClient.setItems(RecevedDataHttp);
        });

        // On failure the overlay is hidden and the table keeps the rows from the previous load.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            task.getException().printStackTrace();
        });

        Thread th = new Thread(task);
        // As a daemon thread, a pending request does not keep the application alive when the
        // window closes.
        th.setDaemon(true);
        th.start();

        // The same table node is returned for every page index, straight away and before the data
        // arrives; its rows are filled in later by the success handler.
        return tabCommandesClient;
    }

    @FXML
    public void VersionFR()
    {
        Text_Recherche.setPromptText("tapez pour chercher d'un vente");
        Text_Recherche.setAlignment(Pos.TOP_LEFT);
        col_num.setText("N°");
        col_user.setText("Nom d'utilisateur");
        col_client.setText("Client");
        col_date.setText("Date de retour");
        col_ttc.setText("Montant TTC");
    }

    @FXML
    public void VersionArb()
    {
        Text_Recherche.setPromptText("اكتب للبحث ");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);
        col_num.setText("رقم");
        col_user.setText("إسم المستخم");
        col_client.setText("الزبون");
        col_date.setText("تاريخ الاسترجاع");
        col_ttc.setText("المبلغ الاجمالي شامل لضريبة");
        // Only the Arabic version renames the export button and the phone column; the French
        // version keeps their FXML labels.
        exporter.setText("حفظ بصيغة ايكسل");

        col_numclient.setText("رقم الهاتف");

    }

    public File save()
    {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setInitialDirectory(new File("C:\\"));
        // The filter accepts any file name, and the dialog returns null when the user cancels.
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Excel Files", "*"));
        return fileChooser.showSaveDialog(save);
    }

    @FXML
    public void ExportDonnee() throws FileNotFoundException, IOException
    {
        int index = 0;
        File f = save();

        // Sheet row 0 is the header row, and table row i is written to sheet row i + 1.
        XSSFWorkbook wbAbon = new XSSFWorkbook();
        XSSFSheet sheetAbon = wbAbon.createSheet("Liste Devis");
        XSSFRow headrAbon = sheetAbon.createRow(0);
        sheetAbon.autoSizeColumn(0);
        sheetAbon.autoSizeColumn(1);
        sheetAbon.autoSizeColumn(2);
        sheetAbon.autoSizeColumn(3);
        sheetAbon.autoSizeColumn(4);
        index = 1;
        // the last column holds the action buttons and is not exported
        for (int j = 0; j < tabCommandesClient.getColumns().size() - 1; j++) {
            headrAbon.createCell(j).setCellValue(tabCommandesClient.getColumns().get(j).getText());
        }
        for (int i = 0; i < tabCommandesClient.getItems().size(); i++) {
            headrAbon = sheetAbon.createRow(i + 1);
            for (int j = 0; j < tabCommandesClient.getColumns().size() - 1; j++) {
                // Missing values become empty cells, so every exported row has the same number of
                // columns.
                if (tabCommandesClient.getColumns().get(j).getCellData(i) != null) {
                    headrAbon.createCell(j).setCellValue(tabCommandesClient.getColumns().get(j).getCellData(i).toString());
                } else {
                    headrAbon.createCell(j).setCellValue("");
                }
            }
        }

        String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format    (new Date());
        // The name is built from the chosen path plus a fixed suffix and a year-month-day stamp.
        // For example, choosing "C:\ventes" gives "C:\ventes_DGStock_ListeDevis" followed by the
        // date and ".xlsx". Write errors are only printed to standard error.
        try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath()+"_DGStock_ListeDevis"+fileSuffix+".xlsx")) {
            wbAbon.write(fileoutMed);
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    private void addButtonToTable()
    {
        // The column header follows the user's language, in the same way as initialize.
        TableColumn<VenteModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        } if (FXMLLoginController.user.getLangage().equals("arb"))
        {
            colBtn = new TableColumn("المزيد");
        }

        //Action on each buttons
        Callback<TableColumn<VenteModel, Void>, TableCell<VenteModel, Void>> cellFactory = new Callback<TableColumn<VenteModel, Void>, TableCell<VenteModel, Void>>()
        {
            @Override
            public TableCell<VenteModel, Void> call(final TableColumn<VenteModel, Void> param)
            {
                JFXButton Btn_Detail = new JFXButton("");

                // Cells are reused while scrolling, so each cell builds its icon box once in the
                // initializer below and only swaps the graphic in updateItem.
                final TableCell<VenteModel, Void> cell = new TableCell<VenteModel, Void>()
                {
                    Tooltip label_Detail = new Tooltip("Détails vente");
                    HBox ele = new HBox();

                    {
                        Tooltip.install(Btn_Detail,label_Detail);
                        FontAwesomeIconView eye = new FontAwesomeIconView();
                        eye.setGlyphName("EYE");
                        eye.setFill(Color.valueOf("#155DFC"));
                        eye.setCursor(Cursor.HAND);
                        eye.setSize("20");

                        ele.getChildren().add(eye);

                        eye.setOnMouseClicked(event -> {
                            // The row is resolved from getIndex at click time, so a reused cell
                            // opens the sale it currently shows, not the one it was created for.
                            VenteModel Vente = getTableView().getItems().get(getIndex());
                            try {
                                Details(Vente);
                            } catch (Exception ex) {
                                Logger.getLogger(ListeVentesRetourneController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        });

                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty rows below the data get no graphic, so icons appear only beside
                        // real sales.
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
        // Because this add happens last in initialize, the action column is always the table's
        // final column, and ExportDonnee leaves it out.
        tabCommandesClient.getColumns().add(colBtn);
    }

}
