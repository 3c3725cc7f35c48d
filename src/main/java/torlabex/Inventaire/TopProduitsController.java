/*
 * Shows a paged table of product copies from a remote inventory API, filtered by a date range and
 * user id or by search text, with an Excel export and a per-row details button. Callers pass the
 * dates and user id through initWindow or Filtrage. Those methods store them in date_debut,
 * date_fin and IdUser and then install CreatePage as the Pagination page factory. CreatePage shows
 * a loading overlay and fetches the page on a background Task. When the Task ends, it updates the
 * page count, the row-count label and the shared RecevedDataHttp list on the FX thread. The search
 * field reloads through the same path, and exportAchat reads whatever rows the table currently
 * holds.
 */
package torlabex.Inventaire;

import com.jfoenix.controls.JFXDatePicker;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.ExemplaireModel;
import torlabex.Routage.ExternalRoute;

import static torlabex.Login.FXMLLoginController.user;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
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
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;

public class TopProduitsController implements Initializable {

  @FXML
  private Label total_MT;

  @FXML
  private Pagination pagination;

  @FXML
  private TableView<ExemplaireModel> tabPointage1;
  @FXML
  private TableColumn<ExemplaireModel, String> nom1;
  @FXML
  private TableColumn<ExemplaireModel, String> qte1,  prixgros1, prixd1, dateexp1, qtefacture, qteNonfacture;
  @FXML
  private TableColumn<ExemplaireModel, String> nom11;

  @FXML
  private TextField Text_Recherche;
  /**
   * Start empty and are filled by initWindow or Filtrage. CreatePage puts them in the request URL
   * only when the search field is empty.
   */
  String date_debut = "";
  String date_fin = "";
  String IdUser = "";

  protected static int total = 0;
  protected static int per_page = 0;
  /**
   * The one list the table is bound to. Each loaded page replaces its contents through setAll
   * rather than swapping in a new list.
   */
  private ObservableList<ExemplaireModel> RecevedDataHttp = FXCollections.observableArrayList();
  /**
   * Owner window passed to the save dialog in save().
   */
  private Stage save;
  
  /**
   * Loading overlay, shown when a page request starts and hidden on either success or failure.
   */
  @FXML
  private StackPane stackPaneBlack, StackPaneProgress;
  @FXML
  private VBox vBoxAttendre;
  
   @FXML
  private Label fx_total;

  @Override
  public void initialize(URL url, ResourceBundle rb) {
      
      // Only "fr" and "arb" change the header texts. Any other language keeps the FXML texts. Only
      // VersionArb also sets nom11 and fx_total.
      if (user.getLangage().equals("fr")) {
    VersionFR();
    }
      
        if (user.getLangage().equals("arb")) {
      VersionArb();
      
    }
    // Search listeners are attached before the table is set up. Any exception here is swallowed,
    // so initialization goes on.
    try {
      SearchMethodeExemplaire();
    } catch (Exception e) {
    }

    // The action column must be added after the data columns, because exportAchat skips the last
    // column as the button column.
    setCellTable();
    addButtonToTable();
    
  }

  private void setCellTable() {
    // PropertyValueFactory resolves each name against ExemplaireModel by reflection, through a
    // matching property method or getter. For example, "designation" reads getDesignation().
    nom1.setCellValueFactory(new PropertyValueFactory<ExemplaireModel, String>("designation"));
    qte1.setCellValueFactory(new PropertyValueFactory<ExemplaireModel, String>("quantiteActuel"));
    
    prixgros1.setCellValueFactory(new PropertyValueFactory<ExemplaireModel, String>("prixGros"));
    prixd1.setCellValueFactory(new PropertyValueFactory<ExemplaireModel, String>("prixDetail"));
    dateexp1.setCellValueFactory(new PropertyValueFactory<ExemplaireModel, String>("dateExpiration"));
    qtefacture.setCellValueFactory(new PropertyValueFactory<ExemplaireModel, String>("QuantiteFacture"));
    qteNonfacture.setCellValueFactory(new PropertyValueFactory<ExemplaireModel, String>("QuantiteNonFacture"));
    nom11.setCellValueFactory(new PropertyValueFactory<ExemplaireModel, String>("reference"));
   
    
  }

  /**
   * Both pickers must hold a value, or getValue().toString() throws before any data loads.
   * LocalDate.toString gives yyyy-MM-dd. The method returns this so the caller can chain on the
   * controller.
   */
  public TopProduitsController initWindow(JFXDatePicker date_debut, JFXDatePicker date_fin, String IdUser) {
    this.date_debut = date_debut.getValue().toString();
    this.date_fin = date_fin.getValue().toString();
    this.IdUser = IdUser;
    try {
      GetData();
    } catch (Exception e) {
    }
    return this;
  }

  /**
   * Replacing the page factory makes the Pagination build its current page again through
   * CreatePage. Every reload in this controller goes through this call.
   */
  public void GetData() throws Exception {
    pagination.setPageFactory((Integer pageNumber) -> CreatePage(pageNumber));
  }

  @FXML
  private void exportAchat(ActionEvent event) {
    int index = 0;
    File f;
    f = save();
    // A cancelled dialog returns null, and nothing is written.
    if (f == null) {
      return;
    }
    XSSFWorkbook wbAbon = new XSSFWorkbook();
    XSSFSheet sheetAbon = wbAbon.createSheet("Exemplaires " + this.date_debut + " et " + this.date_fin);
    XSSFRow headrAbon = sheetAbon.createRow(0);
    if (user.getLangage().equals("fr")) {
      headrAbon.createCell(0).setCellValue("Désignation");
      headrAbon.createCell(1).setCellValue("Quantité actuelle");
      headrAbon.createCell(2).setCellValue("Quantité actuelle facturée");
      headrAbon.createCell(3).setCellValue("Quantité actuelle non facturée");
      headrAbon.createCell(4).setCellValue("Prix en gros");
      headrAbon.createCell(5).setCellValue("Prix en détail");
      headrAbon.createCell(6).setCellValue("Quantité Vendue");
      headrAbon.createCell(7).setCellValue("Quantité achetée");
      headrAbon.createCell(8).setCellValue("Nombre d'achats");
      headrAbon.createCell(9).setCellValue("Nombre de vente");
      headrAbon.createCell(10).setCellValue("Nombre de commandes");
      headrAbon.createCell(11).setCellValue("Date Expiration");
    }

    if (user.getLangage().equals("arb")) {
      headrAbon.createCell(0).setCellValue("التسمية");
      headrAbon.createCell(1).setCellValue("الكمية الحالية");
      headrAbon.createCell(2).setCellValue("الكمية الحالية بافاتورة");
      headrAbon.createCell(3).setCellValue("الكمية الحالية بدون فاتورة");
      headrAbon.createCell(4).setCellValue("السعر بالجملة");
      headrAbon.createCell(5).setCellValue("السعر بالتجزئة");
      headrAbon.createCell(6).setCellValue("الكمية المباعة");
      headrAbon.createCell(7).setCellValue("الكمية التي تم شراؤها");
      headrAbon.createCell(8).setCellValue("عدد عمليات الشراء");
      headrAbon.createCell(9).setCellValue("عدد عمليات البيع");
      headrAbon.createCell(10).setCellValue("عدد الطلبات");
      headrAbon.createCell(11).setCellValue("تاريخ إنتهاء الصلاحية");
    }

    // The columns are sized while only the header row exists, so the widths follow the header
    // labels, not the data.
    sheetAbon.autoSizeColumn(0);
    sheetAbon.autoSizeColumn(1);
    sheetAbon.autoSizeColumn(2);
    sheetAbon.autoSizeColumn(3);
    sheetAbon.autoSizeColumn(4);
    sheetAbon.autoSizeColumn(5);
    sheetAbon.autoSizeColumn(6);
    sheetAbon.autoSizeColumn(7);
    sheetAbon.autoSizeColumn(8);
    sheetAbon.autoSizeColumn(9);
    sheetAbon.autoSizeColumn(10);
    sheetAbon.autoSizeColumn(11);
    index = 1;
    // The last column holds the action button and is not exported
    for (int i = 0; i < tabPointage1.getItems().size(); i++) {
      headrAbon = sheetAbon.createRow(i + 1);
      for (int j = 0; j < tabPointage1.getColumns().size() - 1; j++) {
        if (tabPointage1.getColumns().get(j).getCellData(i) != null) {
          headrAbon.createCell(j).setCellValue(tabPointage1.getColumns().get(j).getCellData(i).toString());
        } else {
          headrAbon.createCell(j).setCellValue("");
        }
      }
    }

    // The output name is the chosen path plus "_DGStock_Stock_", the current day as yyyy-MM-dd,
    // and ".xlsx". The typed name is therefore a prefix, not the final file name.
    String fileSuffix = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    // Try-with-resources closes the stream. A write error is only printed, and the user gets no
    // message.
    try (FileOutputStream fileoutMed = new FileOutputStream(f.getPath() + "_DGStock_Stock_" + fileSuffix + ".xlsx")) {
      wbAbon.write(fileoutMed);
    } catch (Exception e) {
      System.err.println(e);
    }

  }

  public File save() {
    // The start folder comes from the shared static FXMLInitialController.path. If setting it
    // throws, the dialog falls back to C:\. The parent of the chosen file is stored back, so the
    // next dialog opens there.
    FileChooser fileChooser = new FileChooser();

    try {
      fileChooser.setInitialDirectory(new File(FXMLInitialController.path));
    } catch (Exception ex) {
      fileChooser.setInitialDirectory(new File("C:\\"));
    }
    // The "*" pattern lets any file name through.
    fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Excel Files", "*"));
    File f = fileChooser.showSaveDialog(save);
    if (f != null) {
      FXMLInitialController.path = f.getParent();
    }

    return f;

  }
  
  @FXML
  public void VersionFR() {

    nom1.setText("Désignation");
    qte1.setText("Quantité");
    prixgros1.setText("Prix en gros");
    prixd1.setText("Prix en détail");
    dateexp1.setText("Date Expiration");
    qtefacture.setText("Quantité actuelle facturée");
    qteNonfacture.setText("Quantité actuelle non facturée");  
  
    }
  
  @FXML
  public void VersionArb() {

    nom1.setText("التسمية");
    qte1.setText("الكمية الحالية");
    prixgros1.setText("السعر بالجملة");
    prixd1.setText("السعر بالوحدة");
    dateexp1.setText("تاريخ إنتهاء الصلاحية");
    qtefacture.setText("الكمية الحالية بالفاتورة");
    qteNonfacture.setText("الكمية الحالية بدون فاتورة");
     nom11.setText("المرجع");
    fx_total.setText("المجموع :");

  } 

  private void addButtonToTable() {

    // Only "fr" and "arb" create the column. This method assumes the user's language is one of the
    // two, because colBtn is used without a null check below.
    TableColumn<ExemplaireModel, Void> colBtn = null;

    if (user.getLangage().equals("fr")) {

      colBtn = new TableColumn("Plus info");

    }
    if (user.getLangage().equals("arb")) {

      colBtn = new TableColumn("المزيد");
    }

    javafx.util.Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>> cellFactory = new javafx.util.Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>>() {
      @Override
      public TableCell<ExemplaireModel, Void> call(final TableColumn<ExemplaireModel, Void> param) {
        final Tooltip Tooltip = new Tooltip("Détails produit");
        // Each cell builds its own HBox and icon once, in the instance initializer, and reuses
        // them in every updateItem call.
        final HBox ele = new HBox();

        final TableCell<ExemplaireModel, Void> cell = new TableCell<ExemplaireModel, Void>() {

          {

            ele.setAlignment(Pos.CENTER);
            FontAwesomeIconView Detail_icon = new FontAwesomeIconView();
            Detail_icon.setGlyphName("EYE");
            Detail_icon.setFill(Color.CORNFLOWERBLUE);
            Detail_icon.setCursor(Cursor.HAND);
            Detail_icon.setSize("20");
            Detail_icon.setOnMouseClicked((MouseEvent event) -> {
              // The row is looked up by getIndex() at click time, because cells are reused across
              // rows as the table scrolls.
              ExemplaireModel exemplaire = getTableView().getItems().get(getIndex());
              System.out.println("designation exemplaire " + exemplaire.getDesignation());
              try {
                DetailsExemplaire(exemplaire);
              } catch (Exception ex) {
                System.out.println("err aff details exemplaire " + ex);
              }
            });

            ele.getChildren().add(Detail_icon);
 
            ele.setSpacing(5);

          }

          @Override
          public void updateItem(Void item, boolean empty) {
            super.updateItem(item, empty);
            // Empty filler rows get no graphic, so the icon appears only on rows that hold an
            // item.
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
    colBtn.setPrefWidth(15);

    // Added as the last column, which the export loop relies on.
    tabPointage1.getColumns().add(colBtn);

  }

  private void DetailsExemplaire(ExemplaireModel exemplaire) throws Exception {
     // Opening the details is handed to the static InventaireController.OpenSideBarre with the
     // clicked item.
     InventaireController.OpenSideBarre(exemplaire);

  }

  private void SearchMethodeExemplaire() {

    // Clearing the field reloads the date- and user-filtered list right away. Typed text triggers
    // no request until Enter is pressed.
    this.Text_Recherche.textProperty().addListener((observable, oldValue, newValue) -> {
      if (newValue.isEmpty()) {
        try {
          GetData();
        } catch (Exception e) {
        }
      }
    });
    this.Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
      @Override
      public void handle(KeyEvent e) {
        // Enter on an empty field shows a warning in the user's language. Enter with text reloads,
        // and CreatePage then uses the text as the search term.
        if (e.getCode() == KeyCode.ENTER) {
          if (Text_Recherche.getText().isEmpty()) {
            Alert alert = new Alert(AlertType.INFORMATION);
            if (user.getLangage().equals("fr")) {
              alert.setTitle("Avertissement");
              alert.setHeaderText("Alerte :   ");
              alert.setContentText("Si vous souaitez rechercher,veuillez entrer chaine de caractère"
                      + "dans le champ de recherche!");
            }
            if (user.getLangage().equals("arb")) {
              alert.setTitle("تحذير");
              alert.setHeaderText("تحذير :   ");
              alert.setContentText("إذا كنت تريد البحث، يرجى إدخال سلسلة الأحرف في حقل البحث!");
            }
            alert.showAndWait();
          } else {
            try {
              GetData();
            } catch (Exception e1) {
            }
          }
        }
      }
    });
  }

  private Node CreatePage(int pageindex) {
  stackPaneBlack.setVisible(true);
  StackPaneProgress.setVisible(true);
    // The search text and page number are read on the FX thread before the Task starts. The API
    // pages are 1-based, so Pagination index 0 is requested as page=1.
    String searchTerm = Text_Recherche.getText();
    int pageAPI = pageindex + 1;  

    Task<ObservableList<ExemplaireModel>> task = new Task<ObservableList<ExemplaireModel>>() {
        @Override
        protected ObservableList<ExemplaireModel> call() throws Exception {
            ObservableList<ExemplaireModel> tempList = FXCollections.observableArrayList();
            String url;
            
            // A search ignores the date range and the user id. URLEncoder turns "a b" into "a+b",
            // so page index 1 gives "?search=a+b&page=2".
            if (searchTerm != null && !searchTerm.isEmpty()) {
                url = ExternalRoute.getRouteInventaireExemplaire() + "?search=" + URLEncoder.encode(searchTerm, "UTF-8") + "&page=" + pageAPI;
            } else {
                url = ExternalRoute.getInventaire(ExternalRoute.getRouteInventaireExemplaire(), pageAPI, date_debut, date_fin, IdUser);
            }
            
            try {
                org.json.JSONObject objectTMP = NetworkApi.httpGet(url);
                
                // The page count comes from meta.last_page and is applied with runLater, because
                // this code runs off the FX thread. Visible indicators are capped at 10, so 25
                // pages show 10 indicators and 4 pages show 4.
                if (objectTMP.has("meta")) {
                    int totalPages = objectTMP.getJSONObject("meta").getInt("last_page");
                    Platform.runLater(() -> {
                        if (pagination.getPageCount() != totalPages) {
                            pagination.setPageCount(totalPages);
                            pagination.setMaxPageIndicatorCount(Math.min(totalPages, 10));
                        }
                    });
                }
                
                JSONArray element = objectTMP.getJSONArray("data");
                for (int i = 0; i < element.length(); i++) {
                    // Each element of "data" becomes one model through fromJsonInventaire, with
                    // null as its second argument.
                    tempList.add(ExemplaireModel.fromJsonInventaire(element.getJSONObject(i), null));
                }
                // The count covers only the rows of the fetched page, not the whole result set.
                int totalCount = tempList.size();
                Platform.runLater(() -> total_MT.setText(String.valueOf(totalCount)));
                
                return tempList;
            } catch (Exception ex) {
                // Rethrowing marks the Task as failed, so setOnFailed runs instead of
                // setOnSucceeded.
                throw ex;
            }
        }
    };
    
    // Task handlers run on the FX thread, so the overlay and the table can be changed here
    // directly.
    task.setOnSucceeded(event -> {
  stackPaneBlack.setVisible(false);
  StackPaneProgress.setVisible(false);
        RecevedDataHttp.setAll(task.getValue());
        tabPointage1.setItems(RecevedDataHttp);
    });
    
    task.setOnFailed(event -> {
  stackPaneBlack.setVisible(false);
  StackPaneProgress.setVisible(false);
        task.getException().printStackTrace();
    });
    
    // A daemon thread does not keep the JVM alive if a request is still running when the
    // application exits.
    Thread th = new Thread(task);
    th.setDaemon(true);
    th.start();
    
    // Every page returns the same table node. Its rows fill in later, when the Task succeeds.
    return tabPointage1;
}
  /**
   * Stores the same state as initWindow and reloads the same way. Unlike initWindow, a missing
   * picker value throws to the caller instead of being swallowed.
   */
  public void Filtrage(JFXDatePicker date_debut, JFXDatePicker date_fin, String IdUser) throws Exception {
    this.date_debut = date_debut.getValue().toString();
    this.date_fin = date_fin.getValue().toString();
    this.IdUser = IdUser;
    pagination.setPageFactory((Integer pageNumber) -> CreatePage(pageNumber));
  }

}
