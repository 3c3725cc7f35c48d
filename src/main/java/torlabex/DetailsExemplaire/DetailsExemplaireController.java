/*
 * Controller for a product-detail screen: it shows one item's fields, barcode, photos, per-depot
 * stock, sub-options and an on-demand price list. The FXML loader calls initialize first, which
 * applies the user's language and binds table columns; InitDetailsExemplaire must then be called
 * with the item to fill the screen. That call fetches the item's details over HTTP into the shared
 * exemplaire, galleryTMP, optionTMP and Depots fields, and only afterwards pushes them into the
 * widgets. The print buttons open child windows that receive the same exemplaire object, including
 * any barcode the fetch set on it.
 */
package torlabex.DetailsExemplaire;

import com.jfoenix.controls.JFXButton;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.MarqueModel;
import torlabex.Models.ModelePrixExemplaire;
import torlabex.Models.SousOptionModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsExemplaireController implements Initializable {

    @FXML
    private Label label_desg;

    @FXML
    private Label Designation;

    @FXML
    private Label label_ref;

    @FXML
    private Label Reference;

    @FXML
    private Label label_quantite;

    @FXML
    private Label Quantite;

    @FXML
    private Label label_proc_remise;

    @FXML
    private Label proc_remise;

    @FXML
    private Label label_prix_gros;

    @FXML
    private Label prix_gros;

    @FXML
    private Label label_prix_details;

    @FXML
    private Label prix_details;

    @FXML
    private Label label_date;

    @FXML
    private Label limite;

    @FXML
    private Label label_type;

    @FXML
    private Label Marque;

    @FXML
    private Label label_option;

    @FXML
    private Label option;

    @FXML
    private ImageView code_barre;

    @FXML
    private ImageView img1;

    @FXML
    private ImageView img2;

    @FXML
    private JFXButton imprimer_code_barre_button_fx;

    @FXML
    private VBox photos;

    @FXML
    private HBox element;

    @FXML
    private HBox element1;

    @FXML
    private VBox Vbox_options;

    @FXML
    private TableView<DepotModel> tabDepots;

    @FXML
    private TableColumn<DepotModel, String> col_desg;

    @FXML
    private TableColumn<DepotModel, String> col_quantite;

    @FXML
    private TableView<SousOptionModel> tabOption;

    @FXML
    private TableColumn<SousOptionModel, String> col_desg1;

    /**
     * Rows of the depot table, rebuilt by GetLesListesExemplaire; it is cleared before each fetch,
     * so calling the fetch again replaces rows rather than duplicating them.
     */
    private ObservableList<DepotModel> Depots = FXCollections.observableArrayList();

    /**
     * Image URLs and sub-options gathered by the detail fetch; these two lists are appended to and
     * never cleared here.
     */
    private ObservableList<String> galleryTMP = FXCollections.observableArrayList();
    private ObservableList<SousOptionModel> optionTMP = FXCollections.observableArrayList();
    @FXML
    private TextField num_CodeBarre;
    /**
     * Stays null until InitDetailsExemplaire runs; OpenSideBarreListePrix checks for null before
     * using it.
     */
    private ExemplaireModel exemplaire = null;

    @FXML
    private Label titre;
    @FXML
    private Label fx_codebarre;
    @FXML
    private Label fx_photos;
    @FXML
    private JFXButton btn_etiquette;
    @FXML
    private JFXButton btn_etiquette1;
    @FXML
    private Label fx_depots;

    @FXML
    private Label fx_option;

    @FXML
    private Label label_limit;
    @FXML
    private AnchorPane AnchorListePrix;

    @FXML
    private TableView<ModelePrixExemplaire> TablePrix;

    @FXML
    private TableColumn<ModelePrixExemplaire, String> designation;

    @FXML
    private TableColumn<ModelePrixExemplaire, String> montant;

    private ObservableList<ModelePrixExemplaire> ListePrix = FXCollections.observableArrayList();

    @FXML
    private AnchorPane AnchorGalerie;

    @FXML
    private ImageView image;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Two separate ifs, so a language other than "fr" or "arb" leaves the texts that came from
        // the FXML.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            this.VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            this.VersionArb();
        }
        // Column factories are bound once here, so the tables can render rows as soon as items are
        // set later.
        this.setCellTable();
        this.setCellTableSousOption();
        this.setCallTablePrix();
    }

    public void InitDetailsExemplaire(ExemplaireModel exemplaire, WindowsComponent windowsTMP) {
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            this.VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            this.VersionArb();
        }
        // Assigned before the fetch because GetLesListesExemplaire writes barcode, image and brand
        // into this.exemplaire; the labels below read those values back.
        this.exemplaire = exemplaire;
        // A failed request or a missing "depots" array is printed and ignored, so the screen still
        // fills from whatever the passed model and any partly filled lists hold.
        try {
            this.GetLesListesExemplaire(exemplaire.getId());
        } catch (Exception ex) {
            System.out.println("err get info " + ex);
        }
        
        Designation.setText(exemplaire.getDesignation());
        Reference.setText(exemplaire.getReference());
        Quantite.setText(exemplaire.getQuantiteActuelleTotale());
        proc_remise.setText(exemplaire.getPourcentageParFacilite());
        prix_gros.setText(exemplaire.getPrixGros());
        prix_details.setText(exemplaire.getPrixDetail());
        limite.setText(exemplaire.getLimite());
        Marque.setText(exemplaire.getMarque().getDesignation());
        num_CodeBarre.setText(exemplaire.getCodeBarreValue());
        num_CodeBarre.setEditable(false);
        // With no barcode, both the barcode image and its print button are hidden, so no one can
        // print a barcode that does not exist.
        if (exemplaire.getCodeBarre() != null) {
            code_barre.setImage(new Image(exemplaire.getCodeBarre()));
        } else {
            code_barre.setVisible(false);
            imprimer_code_barre_button_fx.setVisible(false);
        }
        System.out.println("galerie :" + exemplaire.getImages().isEmpty());
        // The gallery and options are displayed only after the fetch, because that is the call
        // that fills galleryTMP and optionTMP.
        this.AffichierGalerie(galleryTMP);
        this.RemplirListSousoption(optionTMP);
        this.tabDepots.setItems(Depots);
        System.out.println("avant liste depot " + Depots.isEmpty());
        Image i = new Image(exemplaire.getImage());
        image.setImage(i);
    }

    private void setCellTableSousOption() {
        col_desg1.setCellValueFactory(new PropertyValueFactory("Designation"));
    }

    private void RemplirListSousoption(ObservableList<SousOptionModel> sous_option) {
        // When there are no sub-options, the box is also removed from element1, because an
        // invisible node alone would still keep its place in the HBox layout.
        if (sous_option.isEmpty()) {
            Vbox_options.setVisible(false);
            element1.getChildren().remove(Vbox_options);
        } else {
            tabOption.setItems(sous_option);
        }

    }

    // Only the first two gallery images are displayed
    private void AffichierGalerie(ObservableList<String> Images) {
        // Each index picks a target view: index 0 fills img1, index 1 fills img2, and any later
        // entries fall through the switch unused. For example, ["a.png", "", "c.png"] loads a.png
        // into img1, leaves img2 as it was, and ignores c.png.
        for (int i = 0; i < Images.size(); i++) {
            switch (i) {
                case 0:
                    // An empty URL is skipped, so the view keeps whatever image it had before.
                    if (!Images.get(i).isEmpty()) {
                        try {
                            img1.setImage(new Image(Images.get(i)));
                            img1.setPreserveRatio(true);
                        } catch (Exception ex) {
                            img1.setImage(null);
                        }

                    }
                    break;
                case 1:
                    if (!Images.get(i).isEmpty()) {
                        try {
                            img2.setImage(new Image(Images.get(i)));
                            img2.setPreserveRatio(true);
                        } catch (Exception ex) {
                            img2.setImage(null);
                        }
                    }
                    break;
            }
        }
    }

    private void setCellTable() {
        // PropertyValueFactory reads each row by reflection, so "QuantiteParExemplaire" resolves
        // to the getter that matches the setQuantiteParExemplaire call in the fetch.
        col_desg.setCellValueFactory(new PropertyValueFactory("Designation"));
        col_quantite.setCellValueFactory(new PropertyValueFactory("QuantiteParExemplaire"));
    }

    private void GetLesListesExemplaire(String id) throws Exception {
        Depots.clear();
        System.out.println("details exm route : " + ExternalRoute.getRouteDetailsExemplaire(id));
        // The response's "data" object is required; getJSONObject throws if it is absent, and the
        // exception reaches the caller's catch.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsExemplaire(id)).getJSONObject("data");

        // The optional keys overwrite fields of the shared exemplaire only when present, so values
        // the caller passed in survive a response that omits them.
        if (objectTMP.has("codeBarre")) {
            exemplaire.setCodeBarre(objectTMP.getString("codeBarre"));
        }
        if (objectTMP.has("image")) {
            exemplaire.setImage(objectTMP.getString("image"));
        }
        if (objectTMP.has("marque")) {
            exemplaire.setMarque(MarqueModel.fromJson(objectTMP.optJSONObject("marque")));
        }
        if (objectTMP.has("galerie")) {
            JSONArray GalerieTMP = objectTMP.getJSONArray("galerie");
            for (int j = 0; j < GalerieTMP.length(); j++) {
                // Every gallery entry must be an object whose "image" value is a JSON string; any
                // other type makes the cast throw.
                this.galleryTMP.add((String) (GalerieTMP.getJSONObject(j)).get("image"));
            }
        }
        if (objectTMP.has("sousOptions")) {
            JSONArray ListeOptionTMP = objectTMP.getJSONArray("sousOptions");
            for (int j = 0; j < ListeOptionTMP.length(); j++) {
                this.optionTMP.add(SousOptionModel.fromJson(ListeOptionTMP.getJSONObject(j)));
            }
        }

        // Unlike the keys above, "depots" is read unconditionally, so a response without it throws
        // JSONException and the caller skips the remaining rows.
        JSONArray listDepos = objectTMP.getJSONArray("depots");
        for (int Produit = 0; Produit < listDepos.length(); Produit++) {
            DepotModel depot = DepotModel.fromJson(listDepos.getJSONObject(Produit).getJSONObject("depot_details"));
            // Depot quantity is taken from the entry, not from depot_details, and converted with
            // toString so numeric and string JSON both work: 12 becomes "12".
            depot.setQuantiteParExemplaire(listDepos.getJSONObject(Produit).get("quantiteTotaleDepot").toString());
            this.Depots.add(depot);
        }

    }

    @FXML
    private void Imprimer() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/DetailsExemplaire/TypeCodeBarreImprimer.fxml"));
        Parent root = fxmlLoader.load();
        // The controller is initialised with the item and its window before OpenWithParametrs
        // shows the window, so the window opens already filled.
        TypeCodeBarreImprimerController controller = fxmlLoader.getController();
        controller.initWindow(exemplaire, windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Code Barre", true);
    }

    @FXML
    private void ImprimerEtiquette() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/DetailsExemplaire/TypeEtiquette.fxml"));
        Parent root = fxmlLoader.load();
        TypeEtiquetteController controller = fxmlLoader.getController();
        controller.initWindow(exemplaire, windowsTMP);
        windowsTMP.OpenWithParametrs(root, "TypeEtiquette", false);
    }

    @FXML
    public void VersionFR() {
        this.titre.setText("Informations d'exemplaire");
        this.label_desg.setText("Désignation :");
        this.label_quantite.setText("Quantité :");
        this.label_prix_gros.setText("Prix vente en gros :");
        this.label_limit.setText("Limite en stock :");
        this.label_ref.setText("Référence:");
        this.label_proc_remise.setText("Pourcentage :");
        this.label_prix_details.setText("Prix de vente en détails  :");
        this.label_type.setText("Marque :");
        this.fx_depots.setText("Dépôts");
        this.fx_option.setText("Options");
        this.col_desg1.setText("Désignation");
        this.col_desg.setText("Désignation");
        this.col_quantite.setText("Quantite d'exemplaire");
        this.imprimer_code_barre_button_fx.setText("Imprimer code barre");
        this.btn_etiquette.setText("Étiquettes");
        this.fx_photos.setText("Photos");
        this.fx_codebarre.setText("Code barre");

    }

    @FXML
    public void VersionArb() {
        this.titre.setText("معلومات المنتج");
        this.label_desg.setText("الإسم");
        this.label_quantite.setText("الكمية");
        this.label_prix_gros.setText("السعر بالجملة");
        this.label_limit.setText("الحد الأدنى لتخزين");
        this.label_ref.setText("المرجع");
        this.label_proc_remise.setText("نسبة الزيادة للبيع بالتقسط");
        this.label_prix_details.setText("السعر بالتجزئة");
        this.label_type.setText("العلامة التجارية");
        this.fx_depots.setText("المستودعات");
        this.fx_option.setText("خيارات");
        this.col_desg1.setText("الإسم");
        this.col_desg.setText("الإسم");
        this.col_quantite.setText("الكمية منتج داخل المستودع");
        this.imprimer_code_barre_button_fx.setText("طباعة الباركود");
        this.btn_etiquette.setText("القسيمة");
        // Only the Arabic version sets a text on btn_etiquette1; under French it keeps the text
        // from the FXML.
        this.btn_etiquette1.setText("معاينة الاسعار الإضافية");
        this.fx_photos.setText("الصور");
        this.fx_codebarre.setText("الباركود");
    }

    private void setCallTablePrix() {
        designation.setCellValueFactory(new PropertyValueFactory("Designation"));
        // "montant" is lowercase, unlike the other columns; PropertyValueFactory capitalises it
        // into a getter name, so both spellings reach the same kind of accessor.
        montant.setCellValueFactory(new PropertyValueFactory("montant"));

    }

    @FXML
    private void Exit(MouseEvent ev) {
        AnchorListePrix.setVisible(false);
    }

    @FXML
    private void OpenSideBarreListePrix() throws JSONException, Exception {
        // Prices are fetched fresh on every open and each one is tagged with the item's id;
        // without an item the pane still opens, showing whatever the table held before.
        if (exemplaire != null) {
            ListePrix.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllPrixExemplaire(exemplaire.getId())).getJSONObject("data");
            // "prix_liste" is required, and the exception from its absence propagates out of this
            // handler.
            JSONArray element = objectTMP.getJSONArray("prix_liste");
            for (int i = 0; i < element.length(); i++) {
                ModelePrixExemplaire prix = ModelePrixExemplaire.fromJson(element.getJSONObject(i));
                prix.setIdExemplaire(exemplaire.getId());
                ListePrix.add(prix);
            }
            TablePrix.setItems(ListePrix);
        }
        AnchorListePrix.setVisible(true);
        // The fade starts at full opacity toward 0.0 over Duration.INDEFINITE, so the pane appears
        // at full opacity when it is first shown.
        FadeTransition fadeTransition = new FadeTransition(Duration.INDEFINITE, AnchorListePrix);
        fadeTransition.setFromValue(1.0);
        fadeTransition.setToValue(0.0);
        fadeTransition.play();
    }

    @FXML
    private void Exit3(MouseEvent ev) {
        // Only hides the gallery pane; its images stay loaded for the next open.
        AnchorGalerie.setVisible(false);
    }

    @FXML
    private void OpenSideBarreGalerie() {
        AnchorGalerie.setVisible(true);
        // Same fade setup as the price-list pane, applied to the gallery pane.
        FadeTransition fadeTransition = new FadeTransition(Duration.INDEFINITE, AnchorGalerie);
        fadeTransition.setFromValue(1.0);
        fadeTransition.setToValue(0.0);
        fadeTransition.play();

    }

}
