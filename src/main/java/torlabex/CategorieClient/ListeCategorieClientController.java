/*
 * Shows client categories as paged cards, two per row, and lets the user add, edit and search
 * them. GetData and GetDataSearch only install a page factory on the Pagination. For each page the
 * factory calls CreatePage, which fetches that page's JSON on a background Task and lays out the
 * cards on the FX thread once the data arrives. The search field switches between the full list
 * and the filtered list. Add and edit open DetailCategorieClient.fxml in a new window and then
 * reinstall the unfiltered factory so the list is fetched again.
 */
package torlabex.CategorieClient;

import com.jfoenix.controls.JFXButton;

import torlabex.CardPackage.CardCategorieClient;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.SimpleModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Pagination;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListeCategorieClientController implements Initializable {

    @FXML
    private AnchorPane panel;

    @FXML
    private TextField Text_Recherche1;

    @FXML
    private Pagination pagination;

    @FXML
    private StackPane stackPaneBlack;

    @FXML
    private StackPane StackPaneProgress;

    @FXML
    private VBox vBoxAttendre;

    @FXML
    private AnchorPane ContenuVide;

    @FXML
    private JFXButton btn_add;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Labels are set only for "fr" and "arb"; any other language code keeps the texts from the
        // FXML.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }

        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }

        GetData();

        SearchMethode();
    }

    // la liste de toutes les catégories, page par page
    private void GetData() {
        // Pagination page indexes start at 0 and the server's pages start at 1, so index 0
        // requests "?page=1".
        pagination.setPageFactory((pageIndex) -> {
            return CreatePage(ExternalRoute.getRouteAllCategorieClient() + "?page=" + (pageIndex + 1));
        });
    }

    // les catégories dont un champ contient le texte recherché
    private void GetDataSearch() throws Exception {
        // The text is encoded once, when Enter is pressed, so "a b" becomes "a+b". Later typing
        // does not change the active query until Enter is pressed again.
        String search = URLEncoder.encode(Text_Recherche1.getText(), "UTF-8");
        pagination.setPageFactory((pageIndex) -> {
            return CreatePage(ExternalRoute.getRouteAllCategorieClient() + "?search=" + search + "&page=" + (pageIndex + 1));
        });
    }

    @FXML
    private void Ajouter(ActionEvent ev) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/CategorieClient/DetailCategorieClient.fxml"));

        Parent root = fxmlLoader.load();
        DetailCategorieClientController controller = fxmlLoader.getController();
        // The form is initialised before the window opens so it starts in create mode.
        controller.initWindow(windowsTMP);

        windowsTMP.OpenWithParametrs(root, "Catégorie de client", false);

        // The factory is replaced even if a search was active, so the list goes back to all
        // categories.
        GetData();
    }

    // appelé par la carte (CardCategorieClient) : ouvre le formulaire de la catégorie puis recharge la liste
    public void Modifier(SimpleModel categorieTMP) throws Exception {

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/CategorieClient/DetailCategorieClient.fxml"));
        Parent root = fxmlLoader.load();

        WindowsComponent windowsTMP = new WindowsComponent();
        DetailCategorieClientController controller = fxmlLoader.getController();
        // The card's model puts the form in edit mode for that category.
        controller.initForUpdate(categorieTMP, windowsTMP);

        windowsTMP.OpenWithParametrs(root, "Catégorie de client", false);

        GetData();
    }

    private void SearchMethode() {

        Text_Recherche1.textProperty().addListener((observable, oldValue, newValue) -> {
            // Clearing the field, including with backspace, brings back the unfiltered list
            // without pressing Enter.
            if (newValue == null || newValue.isEmpty()) {
                GetData();
            }
        });

        Text_Recherche1.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.ENTER) {

                // Enter on an empty field only shows a notice in the user's language; no request
                // is sent.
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

                } else {
                    try {
                        GetDataSearch();
                    } catch (Exception ex) {
                        // A search failure such as an unsupported encoding is only printed, and
                        // the current page stays as it was.
                        System.out.println("err recherche " + ex);
                    }
                }
            }
        });
    }

    // une page de cartes : la page est lue en arrière-plan, les cartes sont posées quand elle arrive
    public Node CreatePage(String route) {
        VBox pageContent = new VBox();
        pageContent.setSpacing(15);
        pageContent.setPadding(new Insets(15));

        ScrollPane scrollPane = new ScrollPane(pageContent);
        scrollPane.setFitToWidth(true);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);

        // The dark overlay and spinner block the view until the task either succeeds or fails;
        // both handlers hide them.
        stackPaneBlack.setVisible(true);
        StackPaneProgress.setVisible(true);

        Task<ObservableList<SimpleModel>> task = new Task<ObservableList<SimpleModel>>() {
            @Override
            protected ObservableList<SimpleModel> call() throws Exception {

                // This runs off the FX thread, so nothing in call() touches nodes directly.
                JSONObject objectTMP = NetworkApi.httpGet(route);

                if (objectTMP.has("meta")) {
                    // A server answer of last_page 0 would give zero pages, so it is raised to 1
                    // and the Pagination always has a page to show.
                    int totalPages = Math.max(1, objectTMP.getJSONObject("meta").getInt("last_page"));

                    // Pagination must be changed on the FX thread, and the count is reset only
                    // when it differs from the current one.
                    Platform.runLater(() -> {
                        if (pagination.getPageCount() != totalPages) {
                            pagination.setPageCount(totalPages);
                            pagination.setMaxPageIndicatorCount(totalPages);
                        }
                    });
                }

                ObservableList<SimpleModel> categories = FXCollections.observableArrayList();
                // A reply without a "data" array throws here, so the task fails and the page stays
                // empty.
                JSONArray element = objectTMP.getJSONArray("data");
                for (int i = 0; i < element.length(); i++) {
                    categories.add(SimpleModel.fromJson(element.getJSONObject(i)));
                }
                return categories;
            }
        };

        task.setOnSucceeded(event -> {

            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            // With an empty page the placeholder ContenuVide is shown and no cards are added.
            if (!task.getValue().isEmpty()) {
                ContenuVide.setVisible(false);

                LignesDesCategoriesCustom(pageContent, task.getValue());
            } else {
                ContenuVide.setVisible(true);
            }
        });

        // A failure only hides the overlay and prints the exception; no message is shown to the
        // user.
        task.setOnFailed(event -> {
            stackPaneBlack.setVisible(false);
            StackPaneProgress.setVisible(false);
            System.out.println("err categories client " + task.getException());
        });

        new Thread(task).start();
        // The empty ScrollPane is returned at once so the Pagination can show it, and the cards
        // appear when the task succeeds.
        return scrollPane;
    }

    public void VersionFR() {
        btn_add.setText("Ajouter");
        Text_Recherche1.setPromptText("tapez pour chercher ");
        Text_Recherche1.setAlignment(Pos.TOP_LEFT);
    }

    public void VersionArb() {
        Text_Recherche1.setPromptText("انقر للبحث  ");
        Text_Recherche1.setAlignment(Pos.TOP_RIGHT);
        btn_add.setText("أضف");
    }

    // deux cartes par ligne
    private void LignesDesCategoriesCustom(VBox container, ObservableList<SimpleModel> categories) {
        container.getChildren().clear();

        // Each pass fills one row with at most two cards: 5 categories give rows for indexes 0–1,
        // 2–3 and 4, and the last row holds a single card.
        for (int indice = 0; indice < categories.size(); indice += 2) {

            HBox row = new HBox();
            row.setAlignment(Pos.CENTER);
            row.setPadding(new Insets(0, 5, 0, 5));
            row.setSpacing(15);

            for (int i = indice; i < Math.min(indice + 2, categories.size()); i++) {
                // une carte par catégorie : CardCategorieClient garde la dernière carte créée pour sa suppression
                CardCategorieClient builder = new CardCategorieClient();
                TitledPane card = builder.CreateCategorieClientCard(categories.get(i));
                // Each card takes half the row width minus 20, so two cards use w−40. That leaves
                // room for the 15 spacing and the 5+5 padding, which together use 25.
                card.prefWidthProperty().bind(row.widthProperty().divide(2).subtract(20));

                row.getChildren().add(card);
            }
            container.getChildren().add(row);
        }
    }

}
