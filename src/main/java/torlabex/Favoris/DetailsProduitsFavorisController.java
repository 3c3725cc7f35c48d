/*
 * Lets the user browse paginated product copies (exemplaires) from the server and mark them as
 * favourites, up to a limit of nine. On initialisation the columns are bound to model properties
 * and the first load reads the total and per-page counts from the response's "meta" object to size
 * the Pagination control. Its page factory then fetches each page on a background Task and fills
 * the table on success. Typing Enter in the search field swaps in a search page factory, and
 * clearing the field restores the full list. The star button in each row confirms with the user,
 * then posts all ids selected so far to the favourites route.
 */
package torlabex.Favoris;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ExemplaireModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsProduitsFavorisController implements Initializable {

    /**
     * Window hosting this view, supplied by initWindow; Valider closes it, so initWindow must have
     * been called before that button is used.
     */
    private WindowsComponent currentWindow;
    private ObservableList<ExemplaireModel> Exemplaire = FXCollections.observableArrayList();
    /**
     * Copies the user has confirmed in this window; each add posts the whole list again, not just
     * the newest id.
     */
    private ObservableList<ExemplaireModel> exemplaireSelectionne = FXCollections.observableArrayList();

    @FXML
    private TextField Text_Recherche1;
    @FXML
    private TableView<ExemplaireModel> tabPointage1;
    @FXML
    private TableColumn<ExemplaireModel, String> nom1, ref, qte1, qte2, qte3, prixgros1, prixd1, dateexp1;
    @FXML
    private Pagination pagination1;

    /**
     * Static, so the last total read is shared by every instance of this controller.
     */
    protected static int total = 0;
    protected int per_page = 1;
    /**
     * Number of favourites the user already has, passed in by initWindow and raised by one per
     * confirmed add; the star button compares it with 9.
     */
    private int sizeListe = 0;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Arabic labels are applied before the columns get their factories; for other languages
        // the FXML labels stay.
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
        setCellTable();
        try {
            LoadAllExemplaires();
        } catch (Exception e) {

        }
        // The favourites column is added after the data columns, so it appears last in the table.
        addCheckBoxToTable();
        SearchMethodeExemplaire();
    }

    /**
     * Meant to be called by the code that opens this view, after loading; until then sizeListe is
     * 0 and currentWindow is null.
     */
    public void initWindow(WindowsComponent currentWindow, int sizeListe) {
        this.currentWindow = currentWindow;
        this.sizeListe = sizeListe;
    }

    private void setCellTable() {
        // PropertyValueFactory resolves each name by reflection against ExemplaireModel getters or
        // properties; a name with no matching accessor leaves that column blank.
        nom1.setCellValueFactory(new PropertyValueFactory<>("designation"));
        ref.setCellValueFactory(new PropertyValueFactory<>("reference"));
        qte1.setCellValueFactory(new PropertyValueFactory<>("QuantiteActuelleTotale"));
        qte2.setCellValueFactory(new PropertyValueFactory<>("QuantiteTotaleFacture"));
        qte3.setCellValueFactory(new PropertyValueFactory<>("QuantiteTotaleNonFacture"));
        prixgros1.setCellValueFactory(new PropertyValueFactory<>("prixGros"));
        prixd1.setCellValueFactory(new PropertyValueFactory<>("prixDetail"));
        dateexp1.setCellValueFactory(new PropertyValueFactory<>("dateExpiration"));

    }



    private void LoadAllExemplaires() throws JSONException, Exception {
        Exemplaire.clear();
        tabPointage1.getItems().clear();
        // This first request is only used for its pagination metadata; the rows themselves are
        // loaded by CreatePage.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllExemplaire());
        total = objectTMP.getJSONObject("meta").getInt("total");
        per_page = objectTMP.getJSONObject("meta").getInt("per_page");
        int Pagecount = 1;
        // Rounds the page count up: total 23 with per_page 10 gives 23 % 10 = 3, so 23 / 10 + 1 =
        // 3 pages; total 20 gives exactly 2.
        if (total % per_page == 0) {
            Pagecount = total / per_page;
        } else {
            Pagecount = total / per_page + 1;
        }
        System.out.println("Pagecount " + Pagecount);
        // Setting a new factory makes the Pagination call CreatePage for the page it currently
        // shows, and again whenever the user changes page.
        pagination1.setPageFactory((Integer pageIndex) -> CreatePage(pageIndex));
        pagination1.setPageCount(Pagecount);
    }

    /**
     * Returns the same table node for every page and fills it asynchronously, so the Pagination
     * shows an empty table until the Task succeeds.
     */
    private Node CreatePage(int pageindex) {
        Exemplaire.clear();
        tabPointage1.getItems().clear();
        Task<ObservableList<ExemplaireModel>> task = new Task<ObservableList<ExemplaireModel>>() {
            @Override
            protected ObservableList<ExemplaireModel> call() throws InterruptedException, Exception {
                // The page sent to the server comes from the control's current index, converted
                // from zero-based to one-based: index 0 requests page=1.
                int page = pagination1.getCurrentPageIndex() + 1;
                ObservableList<ExemplaireModel> result = FXCollections.observableArrayList();
                try {

                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllExemplaire() + "?" + "page=" + page);
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int article = 0; article < element.length(); ++article) {
                        result.add(ExemplaireModel.fromJson(element.getJSONObject(article), null));
                    }
                } catch (Exception ex) {
                    // Rethrowing marks the Task as failed, so setOnSucceeded never runs and the
                    // table stays empty for that page.
                    throw ex;
                }
                return result;
            }
        };
        // setOnSucceeded handlers run on the JavaFX application thread, which is why the table can
        // be updated here but not inside call().
        task.setOnSucceeded(event -> {
            tabPointage1.setItems(task.getValue());

        });
        Thread th = new Thread(task);
        // A daemon thread does not keep the JVM alive if the application exits while a request is
        // pending.
        th.setDaemon(true);
        th.start();
        return tabPointage1;
    }

    private void LoadExemplaireSearch(String value) throws JSONException, Exception {
        Exemplaire.clear();
        tabPointage1.getItems();
        JSONObject objectTMP = null;
        // The metadata request goes through getRouteSearch, while the pages themselves are
        // requested in CreatePageSearch with an explicit search query parameter.
        objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteSearch(ExternalRoute.getRouteAllExemplaire(), value));
        total = objectTMP.getJSONObject("meta").getInt("total");
        per_page = objectTMP.getJSONObject("meta").getInt("per_page");
        int Pagecount = 1;
        if (total % per_page == 0) {
            Pagecount = total / per_page;
        } else {
            Pagecount = total / per_page + 1;
        }
        // From here on, page changes fetch search results until LoadAllExemplaires installs the
        // unfiltered factory again.
        pagination1.setPageFactory((Integer pageIndex) -> CreatePageSearch(pageIndex));
        pagination1.setPageCount(Pagecount);
    }

    private void SearchMethodeExemplaire() {
        // The listener fires on every edit but only acts once the field becomes empty, reloading
        // the unfiltered list; non-empty text waits for Enter.
        Text_Recherche1.textProperty().addListener((observable, oldValue, newValue) -> {
            if (Text_Recherche1.getText().isEmpty()) {
                try {
                    LoadAllExemplaires();
                } catch (Exception e) {
                }
            }
        });
        Text_Recherche1.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    // An Enter on an empty field shows an alert and returns, so no search is sent
                    // with an empty term.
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
                    }
                    try {
                        // The search term is read from the field again when each page is fetched,
                        // so text typed after Enter affects later page requests.
                        LoadExemplaireSearch(Text_Recherche1.getText());
                    } catch (Exception ex) {
                    }
                }
            }
        });

    }

    private Node CreatePageSearch(int pageindex) {
        Exemplaire.clear();
        tabPointage1.getItems().clear();
        Task<ObservableList<ExemplaireModel>> task = new Task<ObservableList<ExemplaireModel>>() {
            @Override
            protected ObservableList<ExemplaireModel> call() throws InterruptedException, Exception {
                int page = pagination1.getCurrentPageIndex() + 1;
                ObservableList<ExemplaireModel> result = FXCollections.observableArrayList();
                try {
                    String route = ExternalRoute.getRouteAllExemplaire();
                    // URLEncoder encodes the term as form data, so a space becomes "+" and "&"
                    // becomes "%26", keeping it from splitting the query string.
                    JSONObject objectTMP = NetworkApi.httpGet(route + "?search=" + URLEncoder.encode(Text_Recherche1.getText(), "UTF-8") + "&page=" + page);
                    JSONArray element = objectTMP.getJSONArray("data");
                    for (int article = 0; article < element.length(); ++article) {
                        result.add(ExemplaireModel.fromJson(element.getJSONObject(article), null));
                    }
                } catch (Exception ex) {
                    throw ex;
                }
                return result;
            }
        };
        task.setOnSucceeded(event -> {
            tabPointage1.setItems(task.getValue());
        });
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        return tabPointage1;
    }

    @FXML
    private void Valider() throws Exception {
        // With nothing selected the user is warned and no request is sent.
        if (exemplaireSelectionne.isEmpty()) {
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تنويه");
                alert.setHeaderText("تنويه :   ");
                alert.setContentText("");
            }
            alert.showAndWait();
            return;
        }
        JSONObject Myjson = new JSONObject();
        ArrayList<String> liste = new ArrayList<>();
        for (ExemplaireModel element : exemplaireSelectionne) {
            liste.add(element.getId());
        }
        // The request body has the form {"exemplaires": [id, id, ...]} built from getId of each
        // selected copy.
        Myjson.put("exemplaires", liste);
        String response = NetworkApi.httpPost(Myjson, ExternalRoute.getRouteAddProduitsAuFavoris());
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            alert.setTitle("Information");
            alert.setHeaderText("Alerte :   ");
            alert.setContentText(response);
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            alert.setTitle("دفعة جديدة");
            alert.setHeaderText("إضافة دفعة :   ");
            alert.setContentText(response);
        }

        alert.showAndWait();
        // The window closes only after the user dismisses the response alert, because showAndWait
        // blocks until then.
        currentWindow.Close();
    }

    private void addCheckBoxToTable() {
        TableColumn<ExemplaireModel, Void> colBtn = null;

        // The header is set only for "fr" and "arb"; for any other language colBtn stays null when
        // setCellFactory is called.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Favoris");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المنتجات المفضلة");
        }

        Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>> cellFactory = new Callback<TableColumn<ExemplaireModel, Void>, TableCell<ExemplaireModel, Void>>() {
            @Override
            public TableCell<ExemplaireModel, Void> call(final TableColumn<ExemplaireModel, Void> param) {
                final TableCell<ExemplaireModel, Void> cell = new TableCell<ExemplaireModel, Void>() {
                    // One button per cell; the cell is reused for different rows, so the row is
                    // looked up by getIndex when clicked rather than captured here.
                    private final JFXButton Btn_Detail = new JFXButton("");

                    {
                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("STAR");
                        delete.setFill((Color.WHITE));
                        delete.setSize("15");
                        Btn_Detail.setGraphic(delete);
                        Btn_Detail.setStyle("-fx-background-color:green;-fx-background-ridus:12;");
                        Btn_Detail.setOnAction((ActionEvent event) -> {
                            // Reads the row from the table's current items, which belong to the
                            // page being shown.
                            ExemplaireModel ele = getTableView().getItems().get(getIndex());
                            try {
                                // Limit check: starting from sizeListe 7, two confirmed adds bring
                                // it to 9, and the third click shows the limit message instead.
                                if (sizeListe < 9) {
                                    Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                                        alert.setTitle("Favoris");
                                        alert.setHeaderText("Alerte :   ");
                                        alert.setContentText("Voulez-vous vraiment ajouter ce produit à votre liste de favoris?!");
                                    }
                                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                                        alert.setTitle("قائمة المفضلات");
                                        alert.setHeaderText("إضافة منتج");
                                        alert.setContentText("هل تريد حقا إضافة هذا المنتج إلى قائمة المفضلات!");
                                    }
                                    alert.showAndWait();

                                    // The result is compared by button text, so only a button
                                    // labelled exactly "OK" counts as confirmation; cancelling
                                    // leaves the selection and count unchanged.
                                    if (alert.getResult().getText().equals("OK")) {
                                        try {
                                            exemplaireSelectionne.add(ele);
                                            // The count rises before the request is sent, so a
                                            // failing post still uses up one of the nine slots for
                                            // this window.
                                            sizeListe = sizeListe + 1;
                                            JSONObject Myjson = new JSONObject();
                                            ArrayList<String> liste = new ArrayList<>();
                                            for (ExemplaireModel element : exemplaireSelectionne) {
                                                liste.add(element.getId());
                                            }
                                            Myjson.put("exemplaires", liste);
                                            // The server's response text is shown to the user as
                                            // is in the following alert.
                                            String response = NetworkApi.httpPost(Myjson, ExternalRoute.getRouteAddProduitsAuFavoris());
                                            Alert message = new Alert(Alert.AlertType.INFORMATION);
                                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                                message.setTitle("Information");
                                                message.setHeaderText("Alerte :   ");
                                                message.setContentText(response);
                                            }
                                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                                message.setTitle("دفعة جديدة");
                                                message.setHeaderText("إضافة دفعة :   ");
                                                message.setContentText(response);
                                            }
                                            message.showAndWait();

                                        } catch (Exception ex) {
                                            System.out.println("ajouter favoris " + ex);
                                        }
                                    }
                                } else {
                                    // The limit message is in French regardless of the user's
                                    // language setting.
                                    Alert Message = new Alert(Alert.AlertType.INFORMATION);

                                    Message.setTitle("Information");
                                    Message.setHeaderText("Favoris :   ");
                                    // Mentions how many products are already listed only when the
                                    // count is positive.
                                    if (sizeListe > 0) {
                                        Message.setContentText("Vous n'êtes autorisé à ajouter que 9 produits favoris, pas plus, il y a" + sizeListe + " produits dans votre liste.");
                                    } else {
                                        Message.setContentText("Vous n'êtes autorisé à ajouter que 9 produits favoris, pas plus.");
                                    }

                                    Message.showAndWait();
                                }
                            } catch (Exception ex) {
                                System.out.println("err aff  " + ex);
                            }

                        });
                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty rows beyond the data get no button, so clicks can only come from
                        // rows holding an item.
                        if (empty) {
                            setGraphic(null);
                        } else {
                            setGraphic(Btn_Detail);
                        }
                    }
                };
                return cell;
            }
        };
        colBtn.setCellFactory(cellFactory);
        tabPointage1.getColumns().add(colBtn);
    }

    @FXML
    public void VersionArb() {
        // Only the prompt text and header labels change; the favourites column header is chosen
        // separately in addCheckBoxToTable.
        Text_Recherche1.setPromptText("أكتب للبحث عن منتج");
        nom1.setText("اسم المنتج");
        ref.setText("مرجع المنتج");
        qte1.setText("الكمية الاجمالية");
        qte2.setText("الكمية الاجمالية بالفاتورة");
        qte3.setText("الكمية الاجمالية من غير فاتورة");
        dateexp1.setText("تاريخ انتهاء الصلاحية");
        prixgros1.setText("سعر الجملة");
        prixd1.setText("سعر التجزئة");
    }
}
