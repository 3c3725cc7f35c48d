/*
 * JavaFX controller for a form that creates, edits or only displays one product item, with its
 * prices, stock depots, sub-options, main image and a two-slot photo gallery. FXML loading runs
 * initialize, which fills the category, brand and sale-type combos from the server and sets up
 * listeners and the button columns of the three tables. The caller then picks a mode: initWindow
 * for a new item, initForUpdate to edit a saved one, or initDetails for a read-only view.
 * AjouterArticle checks the fields, copies them into the exemplaire model and posts it to the
 * create or update route. Child windows for depots, prices, options, brands, categories and
 * printing open through WindowsComponent, and their result is read right after OpenWithParametrs
 * returns.
 */
package torlabex.ArticlesExemplaireSimplesPackage;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextArea;
import com.jfoenix.controls.JFXTextField;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.ArticlesExemplaireAvancerPackage.ListeOptionController;
import torlabex.Categories.DetailCategorieController;
import torlabex.Depots.DetailDepotController;
import torlabex.DetailsExemplaire.TypeCodeBarreImprimerController;
import torlabex.DetailsExemplaire.TypeEtiquetteController;
import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Marques.DetailsMarqueController;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.MarqueModel;
import torlabex.Models.ModeleCategorieProduit;
import torlabex.Models.ModeleImage;
import torlabex.Models.ModelePrixExemplaire;
import torlabex.Models.SimpleModel;
import torlabex.Models.SousOptionModel;
import torlabex.PrixExemplaire.DetailsPrixExemplaireController;
import torlabex.Routage.ExternalRoute;
import torlabex.components.CustomAlerts;
import torlabex.components.WindowsComponent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Base64;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.animation.FadeTransition;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Callback;
import javafx.util.Duration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances keep per-form state, except Option and cout_imags: they are static, so every instance
 * of this controller shares them.
 */
public class DetailsExemplaireController implements Initializable {

    @FXML
    private JFXTextField Reference;
    @FXML
    private JFXTextField prix_gros;
    @FXML
    private JFXTextField prix_details;
    @FXML
    private JFXTextField pourcentage_fx;
    @FXML
    private JFXTextField limite;
    @FXML
    private ImageView code_barre;
    @FXML
    private JFXTextField Rang;
    @FXML
    private TextField code_barre_manuelle;
    @FXML
    private Label lab_codeBarre;
    /**
     * When this is checked, AjouterArticle sends the text of code_barre_manuelle as the barcode,
     * but only if that text is not empty. The listener in SelectedCodeBarreMAnuelle swaps the
     * barcode label and the manual field on each toggle.
     */
    @FXML
    private CheckBox is_code_barre_fx;
    /**
     * Read only in update mode, where its state becomes the model's NewCodeBarre flag just before
     * the update request.
     */
    @FXML
    private CheckBox is_code_barre_fx1;    
    /**
     * initForUpdate makes this box visible, so the new-barcode choice appears when an item is
     * edited.
     */
    @FXML
    private HBox HnewCodeBarre;
    /**
     * Brands in the same order as the items of the type combo. AjouterArticle picks the brand by
     * the combo's selected index, so both lists must stay aligned. GetListeMarques keeps them
     * aligned by rebuilding both from one response.
     */
    ObservableList<MarqueModel> listMarques = FXCollections.observableArrayList();
    /**
     * Prototype id given to initWindow and written as PrototypeID on every save. It stays null
     * when the form is opened through initForUpdate only.
     */
    private String articleModel_ID = null;
    protected static Stage AjouterStage;
    /**
     * Switches the form between create and update. It decides which route AjouterArticle posts to,
     * which test the publish checkbox applies, what the price dialog receives and whether gallery
     * deletions are recorded. Only initForUpdate sets it to true, and nothing sets it back,
     * Annuler included.
     */
    private boolean isUpdated = false;
    /**
     * Id of the edited item, used to build the update route; it stays empty for a new item.
     */
    String exemplaireID = "";
    WindowsComponent currentWindow;
    @FXML
    private TableView<DepotModel> tabDepots;
    @FXML
    private TableColumn<DepotModel, String> col_desg;
    @FXML
    private TableColumn<DepotModel, String> col_adresse;
    @FXML
    private JFXButton valider;
    @FXML
    private JFXButton annuler;
    @FXML
    private Label fx_title;
    @FXML
    private Label fx_title1;
    @FXML
    private Label fx_option;
    @FXML
    private Label fx_photo;
    @FXML
    private Label fx_desg1;
    @FXML
    private JFXButton btn_adddepot;
    @FXML
    private Label fx_depot;
    @FXML
    private AnchorPane AnchorListePrix;
    @FXML
    private AnchorPane AnchorGestionDepot;
    @FXML
    private TableView<SousOptionModel> tabOption;
    @FXML
    private TableColumn<SousOptionModel, String> col_desg1;
    // Filled through AffecteSousOption while the option list window is open
    private static SousOptionModel Option = null;
    @FXML
    private AnchorPane AnchorGalerie;
    /**
     * Gallery entries read from the details response by GetLesListesExemplaire, then shown by
     * AffichierGalerie during initForUpdate.
     */
    private ObservableList<ModeleImage> galleryTMP = FXCollections.observableArrayList();
    /**
     * Sub-options from the details response. initForUpdate makes this list the backing list of
     * tabOption, so later additions and removals in that table act on it directly.
     */
    private ObservableList<SousOptionModel> optionTMP = FXCollections.observableArrayList();
    /**
     * Stream opened on the chosen file just before encodeImage runs; encodeImage reads it to the
     * end and closes it.
     */
    FileInputStream FileChoisie;
    FileOutputStream FileCreer;
    /**
     * Last image loaded from a chosen file, shared by the main-image picker and the gallery
     * pickers.
     */
    public Image ImageCondidat;

    /**
     * Gallery changes passed to the model on save. It holds encoded new images, carrying the id of
     * the slot they replace when that id is known, and in update mode entries with a null url for
     * deleted slots.
     */
    protected ObservableList<ModeleImage> ListeImages = FXCollections.observableArrayList();

    private Stage StageDialog;
    /**
     * Data URI of the main image, in the form data:image/<ext>;base64,..., and null until one is
     * picked. selectImage fills it, initImage sets it to an empty string and Annuler sets it back
     * to null. For a new item, the publish checkbox tests whether it is null.
     */
    String imageFile;
    /**
     * Data URI of the last gallery image encoded by either gallery picker.
     */
    String imageFile1;
    String image_name;

    @FXML
    private HBox ListPhoto;

    @FXML
    private AnchorPane AnchorOption;

    @FXML
    private ImageView img1;
    @FXML
    private ImageView img2;
    // Next gallery slot to fill (0 = img1, 1 = img2)
    private static int cout_imags = 0;
    /**
     * Model the form builds or edits. A create makes a fresh one and then replaces it with the
     * server's answer. In update mode GetLesListesExemplaire loads it. GetNouveauExemplaire and
     * both print windows read it.
     */
    private ExemplaireModel exemplaire;
    @FXML
    private JFXButton btn_gestionOption;
    @FXML
    private JFXButton btn_gestionDepot;
    @FXML
    private JFXButton btn_galerie;
    @FXML
    private JFXButton btn_addoption;
    @FXML
    private TableView<ModelePrixExemplaire> TablePrix;
    @FXML
    private TableColumn<ModelePrixExemplaire, String> designation;
    @FXML
    private TableColumn<ModelePrixExemplaire, String> montant;
    /**
     * Backing list of TablePrix once OpenSideBarreListePrix has loaded the saved prices of an
     * edited item.
     */
    private ObservableList<ModelePrixExemplaire> ListePrix = FXCollections.observableArrayList();
    /**
     * Depots of the edited item, each with its stock quantity. GetLesListesExemplaire fills it and
     * initForUpdate shows it in tabDepots.
     */
    private ObservableList<DepotModel> Depots = FXCollections.observableArrayList();
    @FXML
    private JFXTextField Designation;
    @FXML
    private JFXComboBox<String> unite_vente;
    @FXML
    private JFXComboBox<String> type_vente;
    @FXML
    private JFXComboBox<String> categorie;
    @FXML
    private JFXComboBox<String> type;
    @FXML
    private ImageView image;
    @FXML
    private Button add_categorie;
    @FXML
    private ImageView code_barre1;
    public String imageName;
    public String imageCode;
    private FileChooser FileChooser;
    private File file;
    @FXML
    private JFXTextArea description;
    /**
     * Placeholder image that initImage loads, as a file-system path, after a picked image fails.
     */
    String FileSource = "/torlabex/ImagePackage/iphone.jpg";
    /**
     * Set to true at the end of every selectImage call, whether or not a file was chosen.
     */
    private boolean UploadeImage = false;
    /**
     * Extension of the last chosen file, which encodeImage puts into the data URI prefix.
     */
    String format;
    /**
     * Categories in the same order as the categorie combo items. AjouterArticle maps the selected
     * index back to an id through this list.
     */
    private ObservableList<ModeleCategorieProduit> RecevedDataHttp = FXCollections.observableArrayList();
    @FXML
    private Label fx_select_image;
    @FXML
    private Label fx_descrip;
    /**
     * Category id sent with the model. It comes from the selected category on save, or from the
     * loaded item in initForUpdate when the selected entry has no id.
     */
    String ID_Categorie = null;
    @FXML
    private HBox VBoxGestionBtns;
    @FXML
    private HBox Hoption;
    @FXML
    private HBox Hdepots;
    @FXML
    private VBox VuploadImage;
    @FXML
    private HBox Hbtns;
    @FXML
    private VBox Vinfo;
    @FXML
    private VBox Vprix;
    @FXML
    private HBox hprix;
    @FXML
    private VBox Vdepots;
    @FXML
    private HBox hdepot;
    @FXML
    private VBox vimg1;
    @FXML
    private StackPane stackimg1;
    @FXML
    private VBox vimg2;
    @FXML
    private StackPane stackimg2;
    @FXML
    private HBox haddopt;
    @FXML
    private Button btndepot;
    @FXML
    private CheckBox is_publier;
    /**
     * Publish flag sent with the model. Only the is_publier listener set up in
     * SelectedCodeBarreMAnuelle changes it.
     */
    private boolean publier;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Arabic texts are applied before any data loads; other languages keep the texts already
        // on the controls.
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }

        // The depot management row stays only for the PROFESSIONAL offer or when the offer's
        // modules include "multi depots". For example, an E-COMMERCE offer without that module
        // loses this row.
        if (!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                && (!FXMLLoginController.user.getModulesOffre().containsValue("multi depots"))) {
            VBoxGestionBtns.getChildren().remove(Hdepots);
        }
        // The option row needs one of three things: the PROFESSIONAL offer, the E-COMMERCE offer,
        // or the "multi depots" module. So E-COMMERCE keeps options even when it loses depots.
        if (!FXMLLoginController.user.getOffre().getDesignation().equals("PROFESSIONAL")
                && (!FXMLLoginController.user.getOffre().getDesignation().equals("E-COMMERCE"))
                && (!FXMLLoginController.user.getModulesOffre().containsValue("multi depots"))) {
            VBoxGestionBtns.getChildren().remove(Hoption);
        }

        SelectedCodeBarreMAnuelle();
        setCellTableDepots();
        setCallTablePrix();
        addButtonToTablePrix();
        setCellTableSousOption();
        addButtonSuppToTableSousOption();
        addButtonSuppToTableDepot();

        // The four loaders share one try block. If the category request throws, brands, sale types
        // and the field listeners are not set up either, and the error is only printed.
        try {
            GetListeCategorie();
            GetListeMarques();
            // LoadTypeVente runs before VefChamps attaches the type_vente listener, so the default
            // sale type does not fire it.
            LoadTypeVente();
            VefChamps();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the input listeners: numeric filters on the stock limit and both prices, a
     * one-or-two-digit filter on the discount percentage, a unit list that follows the sale type,
     * and a text colour reset on the brand combo.
     */
    private void VefChamps() {

        limite.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // The pattern needs at least one character, so an empty field fails too and
                // becomes "0". The nested change to "0" passes, so the listener stops there. This
                // is why the empty string that Annuler writes into limite turns into "0".
                if (!newValue.matches("\\d*.\\d*")) {
                    limite.setText("0");
                }
            }
        });
        prix_details.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Failing text is cleared. The nested change to "" fails again but sets the same
                // value, so no further event fires. An emptied price field therefore stays empty,
                // and AjouterArticle reports it as missing.
                if (!newValue.matches("\\d*.\\d*")) {
                    prix_details.setText("");
                }
            }
        });
        prix_gros.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (!newValue.matches("\\d*.\\d*")) {
                    prix_gros.setText("");
                }
            }
        });
        pourcentage_fx.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Exactly one or two digits are accepted, so "0" to "99" pass while "100" or "5.5"
                // are cleared with an alert. Emptying the field by hand also fails the pattern.
                if (!newValue.matches("\\d{1,2}")) {
                    pourcentage_fx.setText("");
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                        alert.setTitle("Erreur");
                        alert.setHeaderText("Erreur :   ");
                        alert.setContentText("Pourcentage de remise "
                                + " doit etre compris entre 0 et 99 ");
                    }
                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                        alert.setTitle("خطأ");
                        alert.setHeaderText("خطأ :   ");
                        alert.setContentText("يجب أن تكون نسبة الخصم بين 0 و99 ");
                    }
                    alert.showAndWait();
                }
            }
        });
        type_vente.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // null arrives when Annuler clears the combo; the unit list is then left as it
                // was.
                if (newValue == null) {
                    return;
                }
                // The capitalised and lower-case names select the same list. Each sale type
                // replaces the unit list with its own units: piece gets only "piece", and balance
                // gets seven mass units from mg to kg.
                if (newValue.equals("Piece")||newValue.equals("piece")) {
                    unite_vente.getItems().clear();
                    unite_vente.getItems().add("piece");
                }
                if (newValue.equals("Balance")||newValue.equals("balance")) {
                    unite_vente.getItems().clear();
                    unite_vente.getItems().add("g");
                    unite_vente.getItems().add("mg");
                    unite_vente.getItems().add("cg");
                    unite_vente.getItems().add("dg");
                    unite_vente.getItems().add("kg");
                    unite_vente.getItems().add("dag");
                    unite_vente.getItems().add("hg");
                }
                // diametre gets seven length units from mm to km.
                if (newValue.equals("Diametre")||newValue.equals("diametre")) {
                    unite_vente.getItems().clear();
                    unite_vente.getItems().add("m");
                    unite_vente.getItems().add("dm");
                    unite_vente.getItems().add("cm");
                    unite_vente.getItems().add("mm");
                    unite_vente.getItems().add("dam");
                    unite_vente.getItems().add("hm");
                    unite_vente.getItems().add("km");
                }
            }
        });
        type.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov, String t, String t1) {
                // Sets the brand text back to black once a brand is selected.
                if (type.getValue() != null) {
                    type.setStyle("-fx-text-fill:#000000;");
                }
            }
        });
    }

    @FXML
    private void AjouterArticle() throws Exception {
        // Validation stops at the first problem. If the wholesale price, retail price and limit
        // are all empty, one combined message is shown. Otherwise the first empty field among
        // wholesale, retail, limit and designation is reported, then the first unset combo among
        // sale type, unit and category.
        if ((prix_gros.getText().isEmpty()) && (prix_details.getText().isEmpty()) && limite.getText().isEmpty()) {
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                CustomAlerts.EmptyField("Tous les champs doivent être remplis pour ajouter le produit ! !");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                CustomAlerts.EmptyField("يجب ملأ جميع الحقول لإضافة المنتج!");
            }
        } else {
            if (prix_gros.getText().isEmpty()) {
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    CustomAlerts.EmptyField("Prix gros est oblégtoire !");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    CustomAlerts.EmptyField("سعر المنتج بالجملة إلزامي!");
                }
            } else if (prix_details.getText().isEmpty()) {
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    CustomAlerts.EmptyField("Prix détails est oblégtoire !");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    CustomAlerts.EmptyField("سعر التجزئة إلزامي!");
                }
            } else if (limite.getText().isEmpty()) {
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    CustomAlerts.EmptyField("Limite est oblégtoire !");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    CustomAlerts.EmptyField("الحد الأدنى لتخزين إلزامي!");
                }
            } else if (Designation.getText().isEmpty()) {
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    CustomAlerts.EmptyField("Pour ajouter produit, vous devez remplir le champ désignation !");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    CustomAlerts.EmptyField("لإضافة  المنتج، يجب عليك ملء حقل التعيين!");
                }
            } else if (type_vente.getValue() == null) {
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    CustomAlerts.EmptyField("Pour ajouter produit, vous devez remplir le champ type !");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    CustomAlerts.EmptyField("لإضافة  المنتج، يجب عليك ملء حقل النوع!");
                }
            } else if (unite_vente.getValue() == null) {
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    CustomAlerts.EmptyField("Pour ajouter produit, vous devez remplir le champ unité de vente !");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    CustomAlerts.EmptyField("لإضافة  ، يجب عليك ملء حقل وحدة المبيعات!");
                }
            } else if (categorie.getValue() == null) {
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    CustomAlerts.EmptyField("Pour ajouter produit, vous devez remplir le champ catégorie !");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    CustomAlerts.EmptyField("لإضافة  المنتج، يجب عليك ملء حقل الفئة!");
                }
            } else {
                // A new model is created only for a create. In update mode the model loaded by
                // GetLesListesExemplaire is overwritten field by field, so fields the form never
                // sets keep their loaded values.
                if (!isUpdated) {
                    exemplaire = new ExemplaireModel();
                }
                exemplaire.setPrototypeID(articleModel_ID);
                exemplaire.setReference(Reference.getText());
                exemplaire.setPrixGros(prix_gros.getText());
                exemplaire.setPrixDetail(prix_details.getText());
                exemplaire.setPourcentageParFacilite(pourcentage_fx.getText());
                // Depots, prices and sub-options are taken from the item lists of their tables.
                exemplaire.setDepots(tabDepots.getItems());
                exemplaire.setRang(Rang.getText());
                exemplaire.setLimite(limite.getText());
                exemplaire.setListePrix(TablePrix.getItems());
                exemplaire.setDesignation(Designation.getText());
                // Sale type and unit are lower-cased, so "Piece" is sent as "piece".
                exemplaire.setTypeVente(type_vente.getSelectionModel().getSelectedItem().toLowerCase());

                // The selected index of categorie indexes RecevedDataHttp, because
                // GetListeCategorie builds both lists in the same order. When that entry has no
                // id, ID_Categorie keeps its earlier value, such as the one loaded in
                // initForUpdate.
                if (RecevedDataHttp.get(categorie.getSelectionModel().getSelectedIndex()).getId() != null) {
                    ID_Categorie = RecevedDataHttp.get(categorie.getSelectionModel().getSelectedIndex()).getId();
                }
                MarqueModel marqueTMP = null;
                // A brand is attached only when a combo item is selected; otherwise the model
                // keeps the brand it already had.
                if (type.getSelectionModel().getSelectedIndex() >= 0
                        && listMarques.get(type.getSelectionModel().getSelectedIndex()) != null) {
                    marqueTMP = listMarques.get(type.getSelectionModel().getSelectedIndex());
                    exemplaire.setMarque(marqueTMP);
                }
                exemplaire.setIdCategorie(ID_Categorie);
                System.out.println("id marque :" + (exemplaire.getMarque() != null ? exemplaire.getMarque().getId() : null));
                exemplaire.setImage(imageFile);
                exemplaire.setDescription(description.getText());
                exemplaire.setUniteVente(unite_vente.getSelectionModel().getSelectedItem().toLowerCase());
                exemplaire.setSousOption(tabOption.getItems());
                exemplaire.setImages(ListeImages);

                exemplaire.setPublier(publier);
                // Barcode rule: a manual code is sent only when the manual checkbox is checked and
                // its field has text. In every other case the generate flag is set to true and no
                // code is set here.
                if (is_code_barre_fx.isSelected()) {
                    if (!code_barre_manuelle.getText().isEmpty()) {
                        exemplaire.setGenerate(false);
                        exemplaire.setCodeBarre(code_barre_manuelle.getText());
                    } else {
                        exemplaire.setGenerate(true);
                    }
                } else {
                    exemplaire.setGenerate(true);
                }
                System.out.println("---------------------------------------");
                System.out.println(ExemplaireModel.toJsonForUpdate(exemplaire));
                System.out.println("---------------------------------------");
                int reponse = 0;
                // A create posts toJson to the create route and rebuilds the model from the "data"
                // object of the answer. GetNouveauExemplaire then returns the saved item, not the
                // form copy.
                if (!isUpdated) {
                    JSONObject receivedData = NetworkApi.httpPostToGet(ExemplaireModel.toJson(exemplaire),
                            ExternalRoute.getRoutePostExemplaire()).getJSONObject("data");
                    exemplaire = ExemplaireModel.fromJson(receivedData, null);
                    // Depots in the answer are wrapped in "depot_details" objects. When the array
                    // is absent, the depots parsed by fromJson are kept.
                    JSONArray element = receivedData.optJSONArray("depots");
                    if (element != null) {
                        ObservableList<DepotModel> depotTMP = FXCollections.observableArrayList();
                        for (int i = 0; i < element.length(); i++) {
                            depotTMP.add(DepotModel.fromJson(element.getJSONObject(i).optJSONObject("depot_details")));
                        }
                        exemplaire.setDepots(depotTMP);
                    }
                    // The first depot becomes the purchase depot. With no depots, get(0) throws
                    // IndexOutOfBoundsException, which leaves the method before the form is reset.
                    exemplaire.setDepotForAchat(exemplaire.getDepots().get(0));
                } else {
                    
                    // Only updates carry the new-barcode flag, taken from is_code_barre_fx1.
                    if (is_code_barre_fx1.isSelected()) {
                        exemplaire.setNewCodeBarre(true);
                    }else{
                       exemplaire.setNewCodeBarre(false); 
                    }
                    // The update posts toJsonForUpdate to the route built from exemplaireID, and
                    // the status returned is stored in reponse.
                    reponse = NetworkApi.httpPostAvecResponse(ExemplaireModel.toJsonForUpdate(exemplaire),
                            ExternalRoute.getRouteUpdateExemplaire(exemplaireID));
                }
                // The form is cleared only after the request has returned without throwing.
                Annuler();
            }
        }
    }

    /**
     * Clears the form for another entry. isUpdated, exemplaireID and the gallery slot counter are
     * kept, so after an update a second save still goes to the same item's route.
     */
    @FXML
    private void Annuler() {
        Designation.setText("");
        Reference.setText("");
        prix_gros.setText("");
        prix_details.setText("");
        limite.setText("");
        Rang.setText("");
        type_vente.setValue(null);
        unite_vente.setValue(null);
        categorie.setValue(null);
        type.setValue(null);
        description.setText("");
        ListeImages.clear();
        img1.setImage(null);
        img2.setImage(null);
        image.setImage(null);
        imageFile = null;
        TablePrix.getItems().clear();
        VuploadImage.setVisible(true);
        tabDepots.getItems().clear();
        tabOption.getItems().clear();
        // The user's default depot is put back, as initWindow does, so the next item starts with
        // it.
        if (FXMLLoginController.user.getDefaultDepot() != null) {
            System.out.println("id depot intial :" + FXMLLoginController.user.getDefaultDepot().getId());
            tabDepots.getItems().add(FXMLLoginController.user.getDefaultDepot());
        }
    }

    /**
     * Opens the depot picker and, once the window call returns, appends the picked depot to
     * tabDepots. Cancelling leaves the table unchanged. No check runs here, so picking the same
     * depot twice lists it twice.
     */
    @FXML
    private void AjouterDepot(ActionEvent ev) throws IOException {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/ArticlesExemplaireSimplesPackage/ListeDepots.fxml"));
        Parent root = fxmlLoader.load();
        ListeDepotsController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Selectionné un depot", false);
        if (controller.getDepot() != null) {
            System.out.println("depot selectionne :" + controller.getDepot().getId());
            tabDepots.getItems().add(controller.getDepot());
            tabDepots.refresh();
        }
    }

    /**
     * Prepares create mode: it stores the prototype id and seeds tabDepots with the user's default
     * depot, if there is one. It relies on the table set-up that initialize has already done.
     */
    public void initWindow(WindowsComponent currentWindow, String articleModel_IDTMP) {
        articleModel_ID = articleModel_IDTMP;
        this.currentWindow = currentWindow;
        if (FXMLLoginController.user.getDefaultDepot() != null) {
            System.out.println("id depot intial :" + FXMLLoginController.user.getDefaultDepot().getId());
            tabDepots.getItems().add(FXMLLoginController.user.getDefaultDepot());
        }
    }

    /**
     * Fills the form from the server copy of a saved item. GetLesListesExemplaire has to succeed
     * first, because every later read goes through the exemplaire it loads; a failed request is
     * only printed.
     */
    public void initForUpdate(ExemplaireModel data, WindowsComponent windTMP) {
        HnewCodeBarre.setVisible(true);
        try {
            GetLesListesExemplaire(data.getId());
        } catch (Exception ex) {
            System.out.println("err get info " + ex);
        }
        // isUpdated is set before is_publier is touched below, so the publish listener takes its
        // update branch.
        isUpdated = true;
        currentWindow = windTMP;
        
        exemplaireID = data.getId();
        limite.setText(exemplaire.getLimite());
        Reference.setText(exemplaire.getReference());
        Rang.setText(exemplaire.getRang());
        prix_gros.setText(exemplaire.getPrixGros());
        prix_details.setText(exemplaire.getPrixDetail());
        // tabDepots is first bound to the model's depots. Further down it is rebound to Depots,
        // which also carries each depot's quantity from the details response.
        tabDepots.setItems(exemplaire.getDepots());
        pourcentage_fx.setText((exemplaire.getPourcentageParFacilite() != null) ? exemplaire.getPourcentageParFacilite() : "0");
        try {
            if (exemplaire.getCodeBarre() != null) {
                System.out.println("code barre " + exemplaire.getCodeBarre());
                // The stored barcode string is loaded as an image URL. A load error is only
                // printed, and the rest of the form still fills.
                code_barre.setImage(new Image(exemplaire.getCodeBarre()));
                lab_codeBarre.setText(exemplaire.getCodeBarreValue());
                lab_codeBarre.setVisible(true);
            }
        } catch (Exception ex) {
            System.out.println("err code barre " + ex);
        }
        tabDepots.setItems(Depots);
        System.out.println("avant liste depot " + Depots.isEmpty());
        
        System.out.println("exemplaire.getImage()" + exemplaire.getImage());
        Designation.setText(exemplaire.getDesignation());
        description.setText(exemplaire.getDescription());
        // Brand, sale type and unit come from the data argument; the other fields come from the
        // reloaded model.
        type.setValue(data.getMarque().getDesignation());
        categorie.setValue(exemplaire.getDesignationCategorie());
        ID_Categorie = exemplaire.getIdCategorie();
        categorie.setPromptText(exemplaire.getDesignationCategorie());
        // Setting type_vente fires its listener, which refills the unit list. The unit is
        // therefore set after the sale type, so it is chosen from the refilled list.
        type_vente.setValue(data.getTypeVente());
        type_vente.setPromptText(data.getTypeVente());
        if (exemplaire.getImage() != null) {
            VuploadImage.setVisible(false);
        }

        // An item without an image keeps the upload prompt visible and leaves the image view
        // empty.
        Image i = (exemplaire.getImage() != null) ? new Image(exemplaire.getImage()) : null;

        unite_vente.setValue(data.getUniteVente());
        unite_vente.setPromptText(data.getUniteVente());
        image.setImage(i);

        try {
            System.out.println("galerie :" + exemplaire.getImages().isEmpty());
            AffichierGalerie(galleryTMP);
        } catch (Exception ex) {
            System.out.println("galerie " + ex);
        }
        RemplirListSousoption(optionTMP);
        // Checking the box runs the publish listener, which unchecks it again when the item has no
        // image other than the placeholder.
        if (data.isPublier()) {
            is_publier.setSelected(true);
        }
    }

    /**
     * Wires two checkboxes. The manual-barcode toggle swaps lab_codeBarre and the manual field.
     * The publish box is accepted only when an image is present.
     */
    private void SelectedCodeBarreMAnuelle() {

        is_code_barre_fx.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (is_code_barre_fx.isSelected()) {
                System.out.println("code barre manuelle ");
                lab_codeBarre.setVisible(false);
                code_barre_manuelle.setVisible(true);
            } else {
                System.out.println("Génerer code barre automatique ");
                lab_codeBarre.setVisible(true);
                code_barre_manuelle.setVisible(false);
            }
        });
        is_publier.selectedProperty().addListener((observable, oldValue, newValue) -> {
            // For a new item, an image counts only if imageFile is non-null, meaning a file was
            // picked in selectImage. Without one, the box is forced off, publier becomes false and
            // an alert explains why.
            if (!isUpdated) {
                if (imageFile == null) {
                    is_publier.setSelected(false);
                    publier = false;
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                        alert.setTitle("Erreur");
                        alert.setHeaderText("Erreur :   IMAGE ");
                        alert.setContentText("Afin de publier ce produit, vous devez d'abord choisir une image.");
                    }
                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                        alert.setTitle("خطأ");
                        alert.setHeaderText("خطأ :   الصورة ");
                        alert.setContentText("لكي تتمكن من نشر هذا المنتج، يجب عليك أولاً اختيار صورة.");
                    }
                    alert.showAndWait();
                } else if (is_publier.isSelected()) {
                    publier = true;
                }
            } else {
                System.out.println("image = " + exemplaire.getImage());
                // For an edited item, a stored image other than the placeholder path is enough,
                // and so is a newly picked file. For example, an item whose stored image is
                // exactly that placeholder, with no new pick, is unchecked with the alert.
                if (((exemplaire.getImage() != null) && (!exemplaire.getImage().equals("/torlabex/ImagePackage/image.png"))) || (imageFile != null)) {
                    if (is_publier.isSelected()) {
                        publier = true;
                    }
                } else {
                    is_publier.setSelected(false);
                    publier = false;
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                        alert.setTitle("Erreur");
                        alert.setHeaderText("Erreur :   IMAGE ");
                        alert.setContentText("Afin de publier ce produit, vous devez d'abord choisir une image.");
                    }
                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                        alert.setTitle("خطأ");
                        alert.setHeaderText("خطأ :   الصورة ");
                        alert.setContentText("لكي تتمكن من نشر هذا المنتج، يجب عليك أولاً اختيار صورة.");
                    }
                    alert.showAndWait();
                }
            }
            System.out.println("champ publier :" + publier);
        });
    }

    /**
     * Opens the depot creation form. Nothing is added to tabDepots afterwards, so a new depot
     * still has to be picked through AjouterDepot.
     */
    @FXML
    private void AjouterNVDepot(ActionEvent ev) throws IOException, Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Depots/DetailDepot.fxml"));
        Parent root = fxmlLoader.load();
        DetailDepotController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Ajouter depot", false);
    }

    /**
     * PropertyValueFactory finds values by property name, so "Designation" reads
     * designationProperty or getDesignation on each DepotModel.
     */
    private void setCellTableDepots() {
        col_desg.setCellValueFactory(new PropertyValueFactory("Designation"));
        col_adresse.setCellValueFactory(new PropertyValueFactory("Adresse"));
    }

    /**
     * Adds a column whose cells hold a trash icon that removes that row's depot from tabDepots;
     * the header text follows the user's language.
     */
    private void addButtonSuppToTableDepot() {
        TableColumn<DepotModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }
        Callback<TableColumn<DepotModel, Void>, TableCell<DepotModel, Void>> cellFactory = new Callback<TableColumn<DepotModel, Void>, TableCell<DepotModel, Void>>() {
            @Override
            public TableCell<DepotModel, Void> call(final TableColumn<DepotModel, Void> param) {
                // Each cell builds its icon box once, in its initializer, and reuses it for every
                // row it later shows.
                final TableCell<DepotModel, Void> cell = new TableCell<DepotModel, Void>() {
                    HBox ele = new HBox();

                    {
                        ele.setAlignment(Pos.CENTER);

                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setSize("20");
                        delete.setFill(Color.valueOf("#C02626"));
                        delete.setCursor(Cursor.HAND);
                        ele.getChildren().add(delete);

                        delete.setOnMouseClicked((MouseEvent event) -> {
                            // getIndex is read at click time because a cell is reused for
                            // different rows while the table scrolls.
                            DepotModel depot = getTableView().getItems().get(getIndex());
                            tabDepots.getItems().remove(depot);
                        });
                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty rows get no graphic, so icons appear only beside real depots.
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
        tabDepots.getColumns().add(colBtn);
    }

    /**
     * Pressing Enter in the control bound to this handler saves the same way as the validate
     * button.
     */
    @FXML
    private void KeysEvents(KeyEvent event) throws Exception {
        KeyCode keyCode = event.getCode();
        if (keyCode == KeyCode.ENTER) {
            AjouterArticle();
        }

    }

    /**
     * Replaces the labels, prompts, buttons and column headers with their Arabic texts, including
     * the print buttons declared near the end of the class.
     */
    @FXML
    public void VersionArb() {
        fx_title.setText("معومات المنتج");
        btn_etiquette.setText("القسيمة");
        imprimer_code_barre_button_fx.setText("طباعة الباركود");
        categorie.setPromptText("الفئة");
        type.setPromptText("العلامة التجارية");
        fx_select_image.setText("أنقر لاضافة صورة للمنتج");
        fx_descrip.setText("الوصف");
        Reference.setPromptText("مرجع المنتج");
        Rang.setPromptText("الترتيب");
        prix_gros.setPromptText("سعر البيع بالجملة  ");
        prix_details.setPromptText("سعر البيع بالتجزئة ");
        pourcentage_fx.setPromptText("نسبة الزيادة عند البيع بالتقسيط  ");
        limite.setPromptText("الحدالادنى لتخزين");
        fx_depot.setText("المخازن");
        btn_adddepot.setText("إضافة مخزن");
        btn_gestionDepot.setText("إدارة المخازن");
        btn_gestionOption.setText("إدارة الفئات");
        btn_galerie.setText("معرض الصور");
        is_code_barre_fx.setText("الباركود يدويا ");
        is_code_barre_fx1.setText("باركود جديد");
        is_publier.setText("نشر هذا المنتج في السوق");
        valider.setText("التأكيد");
        annuler.setText("الالغاء");
        col_desg.setText("الاسم");
        col_adresse.setText("العنوان");
        code_barre_manuelle.setPromptText("الباركود يدوي");
        designation.setText("التسمية");
        montant.setText("السعر");
        fx_title1.setText("قائمة الأسعار");
        fx_photo.setText("الصور");
        fx_option.setText("قائمة الفئات");
        fx_desg1.setText("التسمية");
        btn_addoption.setText("إضافة فئة");

    }

    /**
     * Opens the price dialog. In update mode the dialog also receives the current model, so it
     * knows which saved item the price belongs to.
     */
    @FXML
    private void AjouterPrix() throws IOException, Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/PrixExemplaire/DetailsPrixExemplaire.fxml"));
        Parent root = fxmlLoader.load();
        DetailsPrixExemplaireController controller = fxmlLoader.getController();
        if (isUpdated) {
            controller.initWindowForUpdate(windowsTMP, isUpdated, exemplaire);
        } else {
            controller.initWindow(windowsTMP, isUpdated);
        }
        windowsTMP.OpenWithParametrs(root, "Ajouter prix", false);
        // After the window returns, a price from GetNewPrix is appended; null means no price came
        // back, and only a refresh happens.
        if (controller.GetNewPrix() != null) {
            TablePrix.getItems().add(controller.GetNewPrix());
        }
        TablePrix.refresh();
    }

    /**
     * For an edited item, the saved prices are fetched each time the panel opens and replace the
     * table's contents. Each price is tagged with the item id, which is what the delete button
     * checks before calling the server. For a new item the locally added prices stay as they are.
     */
    @FXML
    private void OpenSideBarreListePrix() throws JSONException, Exception {
        if (isUpdated && exemplaire != null) {
            ListePrix.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllPrixExemplaire(exemplaire.getId())).getJSONObject("data");
            JSONArray element = objectTMP.getJSONArray("prix_liste");
            for (int i = 0; i < element.length(); i++) {
                ModelePrixExemplaire prix = ModelePrixExemplaire.fromJson(element.getJSONObject(i));
                prix.setIdExemplaire(exemplaire.getId());
                ListePrix.add(prix);
            }
            TablePrix.setItems(ListePrix);
        }
        AnchorListePrix.setVisible(true);
        FadeTransition fadeTransition
                = new FadeTransition(Duration.INDEFINITE, AnchorListePrix);

        fadeTransition.setFromValue(1.0f);
        fadeTransition.setToValue(0.0f);

        fadeTransition.play();
    }

    @FXML
    private void OpenSideBarreGestionDepot() {
        AnchorGestionDepot.setVisible(true);
        FadeTransition fadeTransition = new FadeTransition(Duration.INDEFINITE, AnchorGestionDepot);
        fadeTransition.setFromValue(1.0f);
        fadeTransition.setToValue(0.0f);
        fadeTransition.play();
    }

    @FXML
    private void OpenSideBarreGestionOption() {
        AnchorOption.setVisible(true);
        FadeTransition fadeTransition = new FadeTransition(Duration.INDEFINITE, AnchorOption);
        fadeTransition.setFromValue(1.0f);
        fadeTransition.setToValue(0.0f);
        fadeTransition.play();
    }

    @FXML
    private void OpenSideBarreGalerie() {
        AnchorGalerie.setVisible(true);
        FadeTransition fadeTransition = new FadeTransition(Duration.INDEFINITE, AnchorGalerie);
        fadeTransition.setFromValue(1.0f);
        fadeTransition.setToValue(0.0f);
        fadeTransition.play();
    }

    /**
     * Each Exit method hides one of the four side panels opened above: Exit for prices, Exit2 for
     * depots, Exit3 for the gallery and Exit4 for options.
     */
    @FXML
    private void Exit() {
        AnchorListePrix.setVisible(false);
    }

    @FXML
    private void Exit2() {
        AnchorGestionDepot.setVisible(false);
    }

    @FXML
    private void Exit3() {
        AnchorGalerie.setVisible(false);
    }

    @FXML
    private void Exit4() {
        AnchorOption.setVisible(false);
    }

    /**
     * Same name-based lookup as the depot table; "montant" reads montantProperty or getMontant on
     * each price.
     */
    private void setCallTablePrix() {
        designation.setCellValueFactory(new PropertyValueFactory("Designation"));
        montant.setCellValueFactory(new PropertyValueFactory("montant"));
    }

    /**
     * Opens the price dialog on the given row object. The edit icon refreshes TablePrix once this
     * returns, so changes show in the row.
     */
    @FXML
    private void Modifierprix(ModelePrixExemplaire prix) throws IOException, Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/PrixExemplaire/DetailsPrixExemplaire.fxml"));
        Parent root = fxmlLoader.load();
        DetailsPrixExemplaireController controller = fxmlLoader.getController();
        controller.initForUpdate(windowsTMP, prix, isUpdated);
        windowsTMP.OpenWithParametrs(root, "Ajouter produit client", false);
    }

    /**
     * Adds a column with an edit icon and a delete icon to each price row; the header text follows
     * the user's language.
     */
    private void addButtonToTablePrix() {
        TableColumn<ModelePrixExemplaire, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }
        Callback<TableColumn<ModelePrixExemplaire, Void>, TableCell<ModelePrixExemplaire, Void>> cellFactory = new Callback<TableColumn<ModelePrixExemplaire, Void>, TableCell<ModelePrixExemplaire, Void>>() {
            @Override
            public TableCell<ModelePrixExemplaire, Void> call(final TableColumn<ModelePrixExemplaire, Void> param) {
                final TableCell<ModelePrixExemplaire, Void> cell = new TableCell<ModelePrixExemplaire, Void>() {
                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    HBox ele = new HBox();

                    {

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
                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);
                        ele.getChildren().add(update);
                        ele.getChildren().add(delete);
                        ele.setSpacing(10);
                        ele.setAlignment(Pos.CENTER);

                        // Errors from the dialog are printed, and the table stays as it was.
                        update.setOnMouseClicked((MouseEvent event) -> {
                            ModelePrixExemplaire element = getTableView().getItems().get(getIndex());
                            try {
                                Modifierprix(element);
                                TablePrix.refresh();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        });
                        delete.setOnMouseClicked((MouseEvent event) -> {
                            ModelePrixExemplaire element = getTableView().getItems().get(getIndex());
                            Alert alert = new Alert(AlertType.CONFIRMATION);
                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer ce prix ?");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                alert.setTitle("تحذير");
                                alert.setHeaderText("حذف :   ");
                                alert.setContentText("هل أنت متأكد أنك تريد حذف هذا السعر؟");
                            }
                            alert.showAndWait();
                            // Only the OK button counts as confirmation; it is matched by its
                            // text.
                            if (alert.getResult().getText().equals("OK")) {

                                // A price with an item id is already saved, so it is deleted on
                                // the server first and the server's reply is shown. A price
                                // without one exists only in the table. A failed server call is
                                // only printed.
                                if (element.getIdExemplaire() != null) {

                                    try {
                                        String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeletePrixExemplaire(element.getIdExemplaire(), element.getId()));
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
                                    } catch (Exception ex) {
                                        System.out.println("err supp " + ex);
                                    }

                                }
                                // The row leaves the table after confirmation, whatever the server
                                // call returned.
                                TablePrix.getItems().remove(element);
                                TablePrix.refresh();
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
        TablePrix.getColumns().add(colBtn);
    }

    /**
     * Once the category form closes, the category list is reloaded so a new entry can be chosen.
     * The reload also selects the first category again.
     */
    @FXML
    private void AjouterCategorie(ActionEvent ev) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Categories/DetailCategorie.fxml"));
        Parent root = fxmlLoader.load();
        DetailCategorieController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Update Marque", false);
        GetListeCategorie();

    }

    /**
     * Reloads brands from the server and rebuilds the combo items from their designations in the
     * same order, keeping listMarques and the combo aligned by index. The first brand is then
     * selected.
     */
    private void GetListeMarques() throws Exception {
        listMarques.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllMarqueModele());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            listMarques.add(MarqueModel.fromJson(element.getJSONObject(i)));
        }
        type.setItems(listMarques.stream()
                .map(SimpleModel::getDesignation)
                .collect(Collectors.toCollection(FXCollections::observableArrayList)));
        type.getSelectionModel().select(0);
    }
    /**
     * Once the brand form closes, the brands are reloaded and the selection returns to the first
     * brand.
     */
    @FXML
    private void AjouterMarque(ActionEvent ev) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Marques/DetailsMarque.fxml"));
        Parent root = fxmlLoader.load();
        DetailsMarqueController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Ajouter Marque", false);
        GetListeMarques();
    }

    /**
     * Same reload as for brands, keeping RecevedDataHttp aligned with the categorie items by
     * index; the loop variable shadows the combo field, which is why the combo is reached through
     * this.
     */
    private void GetListeCategorie() throws Exception {
        RecevedDataHttp.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCategorieNonpagine());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int categorie = 0; categorie < element.length(); categorie++) {
            RecevedDataHttp.add(ModeleCategorieProduit.fromJson(element.getJSONObject(categorie)));
        }
        this.categorie.setItems(RecevedDataHttp.stream()
                .map(SimpleModel::getDesignation)
                .collect(Collectors.toCollection(FXCollections::observableArrayList)));
        this.categorie.getSelectionModel().select(0);
    }

    /**
     * Runs before VefChamps attaches the type_vente listener, so the unit list for the default
     * "piece" type is filled here by hand.
     */
    private void LoadTypeVente() {

        type_vente.getItems().add("piece");
        type_vente.getItems().add("balance");
        type_vente.getItems().add("diametre");
        type_vente.setValue("piece");

        unite_vente.getItems().clear();
        unite_vente.getItems().add("piece");
        unite_vente.setValue("piece");

    }

    /**
     * Lets the user pick the main image. The picked file is kept both as the displayed Image and
     * as a data URI in imageFile.
     */
    @FXML
    void selectImage(MouseEvent event) throws FileNotFoundException, IOException, Exception {
        FileChooser = new FileChooser();
        // The shared last folder is tried first. If building it throws, for example with a null
        // path, the chooser starts at the C drive root instead.
        try {
            FileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            FileChooser.setInitialDirectory(new File("C:\\"));
        }
        file = FileChooser.showOpenDialog(StageDialog);
        if (file != null) {
            // The folder of the chosen file becomes the starting folder for the next chooser, here
            // and in both gallery pickers.
            FXMLInitialController.path = file.getParent();
            System.out.println("path :" + FXMLInitialController.path);
            try {
                ImageCondidat = new Image(file.toURI().toString());
                // The extension is the text after the last dot, so "photo.jpeg" gives "jpeg". A
                // name with no dot gives the whole name, since lastIndexOf returns -1 and the
                // substring starts at 0.
                format = file.getName().substring(file.getName().lastIndexOf('.') + 1);
                image.setImage(ImageCondidat);
                image.setPreserveRatio(true);

                FileChoisie = new FileInputStream(file);
                // The file is read a second time as raw bytes for the data URI; the Image above
                // only drives the preview.
                imageFile = encodeImage();
                image_name = file.getName().trim();
                VuploadImage.setVisible(false);
            } catch (Exception ex) {
                System.out.println("------------------------------>" + ex);
                Alert alert = new Alert(Alert.AlertType.ERROR);
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    alert.setTitle("Erreur");
                    alert.setHeaderText("Erreur :   IMAGE ");
                    alert.setContentText("l'image est incompatible ,changer l'image SVP");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    alert.setTitle("خطأ");
                    alert.setHeaderText("خطأ :   الصورة ");
                    alert.setContentText("الصورة غير متوافقة، يرجى تغيير الصورة");
                }

                alert.showAndWait();
                initImage();

            }
        }
        UploadeImage = true;
    }

    /**
     * Reads FileChoisie to its end in 2048-byte chunks, then returns "data:image/", format,
     * ";base64," and the Base64 of all the bytes, closing both streams. Callers must set
     * FileChoisie and format first. Base64 gives four characters for every three bytes, so a
     * 3000-byte file yields 4000 characters after the prefix.
     */
    public String encodeImage() throws Exception {
        int bufLength = 2 * 1024;
        int readLength;
        byte[] buffer = new byte[bufLength];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while ((readLength = FileChoisie.read(buffer, 0, bufLength)) != -1) {
            out.write(buffer, 0, readLength);

        }

        byte[] data = out.toByteArray();
        String imageString = "data:image/" + format + ";base64," + Base64.getEncoder().encodeToString(data);
        System.out.println("code base64" + imageString);
        out.close();
        FileChoisie.close();

        return imageString;
    }

    /**
     * Shows the placeholder image and sets the image strings to empty strings, not null.
     */
    void initImage() throws Exception {
        File f = new File(FileSource);
        System.err.println("image PATH" + FileSource);
        ImageCondidat = new Image(f.toURI().toString());
        image.setImage(ImageCondidat);
        imageFile = "";
        imageFile1 = "";
        image_name = "";
    }

    /**
     * Loads one item's details and spreads them over several fields: the model goes into
     * exemplaire, gallery images into galleryTMP, sub-options into optionTMP and depots with their
     * stock into Depots. Depots is cleared first, while the two other lists are appended to.
     */
    private void GetLesListesExemplaire(String id) throws Exception {
        Depots.clear();
        System.out.println("details exm route : " + ExternalRoute.getRouteDetailsExemplaire(id));
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsExemplaire(id)).getJSONObject("data");
        exemplaire = ExemplaireModel.fromJson(objectTMP, null);
        // The image and sub-category values from the response overwrite what fromJson set.
        if (objectTMP.has("image")) {
            exemplaire.setImage(objectTMP.getString("image"));
        }
        if (objectTMP.has("sous_categorie") && ((objectTMP.get("sous_categorie").toString()) != "null")) {
            exemplaire.setDesignationCategorie(objectTMP.getJSONObject("sous_categorie").get("nom").toString());
            exemplaire.setIdCategorie(objectTMP.getJSONObject("sous_categorie").get("id").toString());
        }
        // getJSONArray throws when "depots" is missing, so that key is required, while "galerie"
        // and "sousOptions" are optional.
        JSONArray listDepos = objectTMP.getJSONArray("depots");
        // Each gallery entry keeps its server id and image url, which AffichierGalerie later puts
        // onto the views.
        if (objectTMP.has("galerie")) {
            JSONArray Galerie = objectTMP.getJSONArray("galerie");
            for (int i = 0; i < Galerie.length(); i++) {
                ModeleImage image = new ModeleImage();
                image.setId(Galerie.getJSONObject(i).get("id").toString());
                image.setUrl(Galerie.getJSONObject(i).get("image").toString());
                galleryTMP.add(image);
            }
        }
        if (objectTMP.has("sousOptions")) {
            JSONArray ListeOption = objectTMP.getJSONArray("sousOptions");
            for (int i = 0; i < ListeOption.length(); i++) {
                optionTMP.add(SousOptionModel.fromJson(ListeOption.getJSONObject(i)));
            }
        }
        System.out.append("listDepos.length() : " + listDepos.length());
        for (int Produit = 0; Produit < listDepos.length(); Produit++) {
            // Each depot entry nests its data under "depot_details" and its stock under
            // "quantiteTotaleDepot"; the quantity is stored as text.
            DepotModel depot = DepotModel.fromJson(listDepos.getJSONObject(Produit).getJSONObject("depot_details"));
            depot.setQuantiteParExemplaire(listDepos.getJSONObject(Produit).get("quantiteTotaleDepot").toString());
            Depots.add(depot);
        }

    }

    /**
     * Returns the current model; after a create it is the server's version rebuilt in
     * AjouterArticle.
     */
    public ExemplaireModel GetNouveauExemplaire() {
        return exemplaire;
    }

    /**
     * Opens the option list. The pick arrives in the static Option field through AffecteSousOption
     * and is read once the window call returns. A pick whose id is already in tabOption shows an
     * alert; otherwise it is appended.
     */
    @FXML
    private void AjouterOption(ActionEvent ev) throws IOException {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/ArticlesExemplaireAvancerPackage/ListeOption.fxml"));
        Parent root = fxmlLoader.load();
        ListeOptionController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Ajouter sous option ", false);
        if (Option != null) {
            if (HasOption(Option)) {
                Alert alert = new Alert(AlertType.INFORMATION);
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    alert.setTitle("Avertissement");
                    alert.setHeaderText("Alerte :   ");
                    alert.setContentText("Cette option est déja ajouté!");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    alert.setTitle("تنبيه");
                    alert.setHeaderText("تنبيه :   ");
                    alert.setContentText("تمت إضافة هذا الخيار بالفعل!");
                }
                alert.showAndWait();
                return;
            } else {
                System.out.println("option pas vide ");
                tabOption.getItems().add(Option);
                tabOption.refresh();
            }
        }
        // Clearing Option stops an earlier pick from being added again when the window next closes
        // without one.
        Option = null;
    }

    /**
     * Stores the picked option in the static field, which every instance of this controller
     * shares.
     */
    public void AffecteSousOption(SousOptionModel option) {
        Option = option;
    }

    /**
     * Same trash-icon column as the depot table, removing from tabOption; in update mode that list
     * is optionTMP.
     */
    private void addButtonSuppToTableSousOption() {
        TableColumn<SousOptionModel, Void> colBtn = null;
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            colBtn = new TableColumn("Plus info");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            colBtn = new TableColumn("المزيد");
        }
        Callback<TableColumn<SousOptionModel, Void>, TableCell<SousOptionModel, Void>> cellFactory = new Callback<TableColumn<SousOptionModel, Void>, TableCell<SousOptionModel, Void>>() {
            @Override
            public TableCell<SousOptionModel, Void> call(final TableColumn<SousOptionModel, Void> param) {
                final TableCell<SousOptionModel, Void> cell = new TableCell<SousOptionModel, Void>() {
                    HBox ele = new HBox();

                    {
                        ele.setAlignment(Pos.CENTER);

                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setSize("20");
                        delete.setFill(Color.valueOf("#C02626"));
                        delete.setCursor(Cursor.HAND);
                        ele.getChildren().add(delete);

                        delete.setOnMouseClicked((MouseEvent event) -> {
                            SousOptionModel sousoption = getTableView().getItems().get(getIndex());
                            tabOption.getItems().remove(sousoption);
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
        tabOption.getColumns().add(colBtn);

    }

    /**
     * Linear scan comparing ids with equals. Every row must have a non-null id, or the call throws
     * NullPointerException.
     */
    private boolean HasOption(SousOptionModel Option) {
        for (int i = 0; i < tabOption.getItems().size(); i++) {
            if (tabOption.getItems().get(i).getId().equals(Option.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sub-options show their designation, read by name through PropertyValueFactory.
     */
    private void setCellTableSousOption() {
        col_desg1.setCellValueFactory(new PropertyValueFactory("Designation"));
    }

    /**
     * Installs confirm-then-delete click handlers on both gallery views. In update mode, a
     * deletion appends an entry with the view's id and a null url to ListeImages. The slot counter
     * then points at the freed view, so the next photo added fills it.
     */
    private void SuppressionImage() {
        img1.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                Alert alert = new Alert(AlertType.CONFIRMATION);
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    alert.setTitle("Avertissement");
                    alert.setHeaderText("Supprision :   ");
                    alert.setContentText("Etes-vous sur que vous voulez supprimer la photo !");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    alert.setTitle("تحذير");
                    alert.setHeaderText("حذف :   ");
                    alert.setContentText("هل أنت متأكد أنك تريد حذف الصورة؟!");
                }
                alert.showAndWait();
                if (alert.getResult().getText().equals("OK")) {
                    if (isUpdated) {
                        ModeleImage i = new ModeleImage();
                        i.setId(img1.getId());
                        i.setUrl(null);
                        ListeImages.add(i);
                    }
                    img1.setImage(null);
                    // With both views filled, deleting img1 sets the counter to 0, so the next two
                    // picks go to img1 and then img2 again.
                    cout_imags = 0;
                }
            }
        });
        img2.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                Alert alert = new Alert(AlertType.CONFIRMATION);
                if (FXMLLoginController.user.getLangage().equals("fr")) {
                    alert.setTitle("Avertissement");
                    alert.setHeaderText("Supprision :   ");
                    alert.setContentText("Etes-vous sur que vous voulez supprimer la photo !");
                }
                if (FXMLLoginController.user.getLangage().equals("arb")) {
                    alert.setTitle("تحذير");
                    alert.setHeaderText("حذف :   ");
                    alert.setContentText("هل أنت متأكد أنك تريد حذف الصورة؟!");
                }
                alert.showAndWait();
                if (alert.getResult().getText().equals("OK")) {
                    img2.setImage(null);
                    if (isUpdated) {
                        ModeleImage i = new ModeleImage();
                        i.setId(img2.getId());
                        i.setUrl(null);
                        ListeImages.add(i);
                    }
                    cout_imags = 1;
                }
            }
        });

    }

    /**
     * Adds a gallery photo to the next slot given by cout_imags: 0 fills img1, 1 fills img2, and
     * the counter then moves on. Two picks fill both views and leave the counter at 2. A third
     * pick matches no case, so no view changes, but the encoded image is still appended.
     */
    @FXML
    private void AjouterPhotoGalerie2() throws FileNotFoundException, IOException, Exception {
        FileChooser = new FileChooser();
        try {
            FileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            FileChooser.setInitialDirectory(new File("C:\\"));
        }
        file = FileChooser.showOpenDialog(StageDialog);
        if (file != null) {
            try {
                ImageCondidat = new Image(file.toURI().toString());
                format = file.getName().substring(file.getName().lastIndexOf('.') + 1);
                FileChoisie = new FileInputStream(file);
                imageFile1 = encodeImage();
                ModeleImage i = new ModeleImage();
                i.setUrl(imageFile1);
                image_name = file.getName().trim();
                switch (cout_imags) {
                    case 0:
                        img1.setImage(ImageCondidat);
                        img1.setPreserveRatio(true);
                        // A view id set by AffichierGalerie is the server id of the image shown
                        // there, so the new entry carries the id of the image it replaces.
                        if (img1.getId() != null) {
                            System.out.println("id img " + img1.getId());
                            i.setId(img1.getId());
                        }
                        cout_imags++;
                        break;
                    case 1:
                        img2.setImage(ImageCondidat);
                        img2.setPreserveRatio(true);
                        if (img2.getId() != null) {
                            System.out.println("id img " + img2.getId());
                            i.setId(img2.getId());
                        }
                        cout_imags++;
                        break;
                }
                // Appended even when no slot case ran; such an entry has no id.
                ListeImages.add(i);
            } catch (Exception ex) {
                System.out.println("ex ajpoute photo" + ex);
            }
        }

    }

    /**
     * Shows the first two images of the list in img1 and img2 and skips any later entries. Each
     * view takes its image's id as its node id, which the replace and delete handlers reuse. An
     * image that fails to load leaves its view empty.
     */
    private void AffichierGalerie(ObservableList<ModeleImage> Images) {
        for (int i = 0; i < Images.size(); i++) {
            switch (i) {
                case 0:
                    if (Images.get(i) != null) {
                        try {
                            if (Images.get(i).getId() != null) {
                                img1.setId(Images.get(i).getId());
                                System.out.println("id img " + Images.get(i).getId());
                            }
                            img1.setImage(new Image(Images.get(i).getUrl()));
                            img1.setPreserveRatio(true);
                        } catch (Exception ex) {
                            img1.setImage(null);
                        }

                    }
                    break;
                case 1:
                    if (Images.get(i) != null) {

                        try {
                            if (Images.get(i).getId() != null) {
                                img2.setId(Images.get(i).getId());
                                System.out.println("id img " + Images.get(i).getId());
                            }
                            img2.setImage(new Image(Images.get(i).getUrl()));
                            img2.setPreserveRatio(true);
                        } catch (Exception ex) {
                            img2.setImage(null);
                        }

                    }
                    break;
            }
        }
    }

    /**
     * The list becomes the table's backing list, so edits in the table change it.
     */
    private void RemplirListSousoption(ObservableList<SousOptionModel> sous_option) {
        tabOption.setItems(sous_option);
    }

    /**
     * Both handlers share effacerImage, one per gallery view.
     */
    @FXML
    private void SupprimerImage1() {
        effacerImage(img1);
    }

    @FXML
    private void SupprimerImage2() {
        effacerImage(img2);
    }

    /**
     * Asks for confirmation and clears only the view; ListeImages and the slot counter stay as
     * they are.
     */
    private void effacerImage(ImageView img) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Confirmation");
        alert.setHeaderText(null);
        alert.setContentText("Voulez-vous supprimer cette image ?");

        // Attendre la réponse de l'utilisateur
        Optional<ButtonType> result = alert.showAndWait();

        if (result.isPresent() && result.get() == ButtonType.OK) {
            // L'utilisateur a cliqué sur "OK", alors effacer l'image
            img.setImage(null);
        }
    }

    /**
     * The four handlers pass slots 1 to 4, but AjouterPhotoGalerie2(int) shows only slots 1 and 2.
     */
    @FXML
    private void ModifierImage1() {
        AjouterPhotoGalerie2(1);
    }

    @FXML
    private void ModifierImage2() {
        AjouterPhotoGalerie2(2);
    }
    @FXML
    private void ModifierImage3() {
        AjouterPhotoGalerie2(3);
    }
    @FXML
    private void ModifierImage4() {
        AjouterPhotoGalerie2(4);
    }    

    /**
     * Replaces the photo in a given slot, 1 for img1 and 2 for img2, without touching cout_imags.
     * Any other index matches no case; the image is still encoded and appended to ListeImages with
     * no id and no view change.
     */
    void AjouterPhotoGalerie2(int index) {
        FileChooser = new FileChooser();
        try {
            FileChooser.setInitialDirectory(new File(FXMLInitialController.path));
        } catch (Exception ex) {
            FileChooser.setInitialDirectory(new File("C:\\"));
        }
        file = FileChooser.showOpenDialog(StageDialog);
        if (file != null) {
            try {
                ImageCondidat = new Image(file.toURI().toString());
                format = file.getName().substring(file.getName().lastIndexOf('.') + 1);
                FileChoisie = new FileInputStream(file);
                imageFile1 = encodeImage();
                ModeleImage i = new ModeleImage();
                i.setUrl(imageFile1);
                image_name = file.getName().trim();
                switch (index) {
                    case 1:
                        img1.setImage(ImageCondidat);
                        img1.setPreserveRatio(true);
                        if (img1.getId() != null) {
                            System.out.println("id img " + img1.getId());
                            i.setId(img1.getId());
                        }
                        break;
                    case 2:
                        img2.setImage(ImageCondidat);
                        img2.setPreserveRatio(true);
                        if (img2.getId() != null) {
                            System.out.println("id img " + img2.getId());
                            i.setId(img2.getId());
                        }
                        break;
                }
                ListeImages.add(i);
            } catch (Exception ex) {
                System.out.println("ex ajpoute photo" + ex);
            }
        }

    }

    /**
     * Turns the form into a read-only view. The action buttons, the price and depot add rows, the
     * gallery edit stacks and the add-option button are removed from their parents. The data then
     * loads through initForUpdate, and the barcode print box is shown.
     */
    public void initDetails(ExemplaireModel data, WindowsComponent windTMP) {
        btndepot.setVisible(false);
        Vinfo.getChildren().remove(Hbtns);
        Vprix.getChildren().remove(hprix);
        Vdepots.getChildren().remove(hdepot);
        vimg1.getChildren().remove(stackimg1);
        vimg2.getChildren().remove(stackimg2);
        haddopt.getChildren().remove(btn_addoption);
        initForUpdate(data, windTMP);
        impressionCodeBarre.setVisible(true);
        // The combos lose free-text editing, so only their listed values can show.
        type_vente.setEditable(false);
        unite_vente.setEditable(false);
        categorie.setEditable(false);
        type.setEditable(false);
    }
    
    /**
     * Box with the print buttons, made visible by initDetails.
     */
    @FXML
    private HBox impressionCodeBarre;

    
    @FXML
    private JFXButton imprimer_code_barre_button_fx;
    
    /**
     * Hands the loaded model to the barcode printing window, so exemplaire must already be loaded,
     * as in initDetails or initForUpdate.
     */
    @FXML
    private void Imprimer() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/DetailsExemplaire/TypeCodeBarreImprimer.fxml"));
        Parent root = fxmlLoader.load();
        TypeCodeBarreImprimerController controller = fxmlLoader.getController();
        controller.initWindow(exemplaire, windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Code Barre", true);
    }

    @FXML
    private JFXButton btn_etiquette;

    /**
     * Hands the same loaded model to the label printing window.
     */
    @FXML
    private void ImprimerEtiquette() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/DetailsExemplaire/TypeEtiquette.fxml"));
        Parent root = fxmlLoader.load();
        TypeEtiquetteController controller = fxmlLoader.getController();
        controller.initWindow(exemplaire, windowsTMP);
        windowsTMP.OpenWithParametrs(root, "TypeEtiquette", false);
    }

}
