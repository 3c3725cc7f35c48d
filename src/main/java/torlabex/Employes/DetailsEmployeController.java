/*
 * Backs an employee detail form that creates a new employee or edits an existing one, together
 * with that employee's list of bonuses (primes). The FXML loader runs initialize first, which
 * wires the listeners, fills the combos and loads the function list from the server; the caller
 * then calls initWindow for a new employee or initForUpdate to prefill the form. While the form is
 * open, selectImage encodes a chosen picture into imageFile, and the prime table is edited through
 * child DetailsPrime windows. In create mode those primes stay local; in update mode they are
 * saved on the server. Valider then copies the fields into employe, posts it as JSON to the create
 * or update route, and closes the window.
 */
package torlabex.Employes;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextArea;
import com.jfoenix.controls.JFXTextField;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.FonctionEmploye.DetailsFonctionEmployeController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.EmployeModele;
import torlabex.Models.PrimesModele;
import torlabex.Models.SimpleModel;
import torlabex.Primes.DetailsPrimeController;
import torlabex.Routage.ExternalRoute;
import torlabex.components.CustomAlerts;
import torlabex.components.WindowsComponent;

import io.github.palexdev.materialfx.controls.MFXToggleButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.Base64;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.animation.FadeTransition;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Callback;
import javafx.util.Duration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsEmployeController implements Initializable {

    @FXML
    private Label fx_nom;
    @FXML
    private JFXTextField nom;
    @FXML
    private Label isNom;
    @FXML
    private Label fx_adresse;
    @FXML
    private JFXTextArea adresse;
    @FXML
    private Label isAdresse;
    @FXML
    private Label fx_telephone;
    @FXML
    private JFXTextField telephone;
    @FXML
    private Label isTelephone;
    @FXML
    private Label fx_email;
    @FXML
    private JFXTextField email;
    @FXML
    private Label isEmail;
    @FXML
    private VBox VcodeBarre;
    @FXML
    private MFXToggleButton is_code_barre_fx;
    @FXML
    private TextField code_barre_manuelle;
    @FXML
    private Label fx_date_embauche;
    @FXML
    private JFXDatePicker date_embauche;
    @FXML
    private Label isEmail11;
    @FXML
    private Label fx_date_naissance;
    @FXML
    private JFXDatePicker date_naissance;
    @FXML
    private Label isEmail1;
    @FXML
    private Label fx_comboFonctionEmploye;
    @FXML
    private JFXComboBox<String> comboFonctionEmploye;
    @FXML
    private Label fx_montant_travail_heure;
    @FXML
    private JFXTextField montant_travail_heure;
    @FXML
    private Label isSalaire11;
    @FXML
    private JFXButton btn_addPrime;
    @FXML
    private Label isSalaire1;
    @FXML
    private Label fx_situation;
    @FXML
    private JFXComboBox<String> situation;

    @FXML
    private Label fx_nbr_enfant;
    @FXML
    private JFXTextField nbr_enfant;
    @FXML
    private Label fx_compte_bancaire;
    @FXML
    private JFXTextField compte_bancaire;
    @FXML
    private Label fx_compte_bancaire1;
    @FXML
    private JFXTextField compte_bancaire1;
    @FXML
    private Label fx_nss;
    @FXML
    private JFXTextField nss;
    @FXML
    private ImageView photo;
    @FXML
    private JFXButton Add_button;

    /**
     * Stays null in create mode until Valider builds a new EmployeModele; in update mode it holds
     * the employee passed to initForUpdate, and its id drives the update, prime-list and
     * prime-delete routes.
     */
    private EmployeModele employe = null;
    /**
     * The function chosen in the combo, or the employee's current function in update mode; Valider
     * refuses to save while it is null.
     */
    private SimpleModel fonctionSelected = null;
    // Is update
    boolean isUpdate = false;
    /**
     * Window hosting this form; Valider closes it after a successful post, so initWindow or
     * initForUpdate must have been called first.
     */
    private WindowsComponent currentWindow;
    /**
     * Kept in the same order as the combo's designation strings, so a combo selection index can be
     * used directly as an index into this list.
     */
    private ObservableList<SimpleModel> listeFonctions = FXCollections.observableArrayList();

    // condidat
    private FileChooser FileChooser;
    private File file;
    FileInputStream FileChoisie;
    FileOutputStream FileCreer;
    String FileSource;
    private boolean UploadeImage = false;
    public Image ImageCondidat;
    private Stage StageDialog;
    /**
     * Data URI of the picked photo (see encodeImage), empty after a failed pick, and null if no
     * picture was chosen in this session; Valider always copies it into the employee.
     */
    String imageFile;
    String image_name;
    /**
     * Extension of the picked file, used as the image subtype in the data URI.
     */
    String format;
    @FXML
    private AnchorPane AnchorListePrimes;
    @FXML
    private Label fx_title1;
    @FXML
    private Label titre;
    @FXML
    private TableView<PrimesModele> TablePrimes;
    @FXML
    private TableColumn<PrimesModele, String> code;
    @FXML
    private TableColumn<PrimesModele, String> designation;
    @FXML
    private TableColumn<PrimesModele, String> type;
    @FXML
    private TableColumn<PrimesModele, String> montant;
    @FXML
    private TableColumn<PrimesModele, String> pourcentage;

    /**
     * Backing list for the prime table in update mode; GetListePrimes refills it from the server
     * and installs it as the table's items.
     */
    private ObservableList<PrimesModele> ListePrimes = FXCollections.observableArrayList();

    /**
     * Hides the prime side panel again; OpenSideBarreListePrimes makes it visible.
     */
    @FXML
    void Exit(MouseEvent event) {
        AnchorListePrimes.setVisible(false);
    }

    /**
     * Create mode: only the window is stored, and isUpdate stays false, so Valider will build and
     * post a new employee.
     */
    public void initWindow(WindowsComponent windowTMP) {
        currentWindow = windowTMP;
    }

    /**
     * Switches the form to update mode and copies the employee into the controls. It must run
     * after initialize, because setting the toggle and the combo below relies on the listeners
     * installed there.
     */
    public void initForUpdate(WindowsComponent windowTMP, EmployeModele employe) throws Exception {
        this.currentWindow = windowTMP;
        this.isUpdate = true;
        this.employe = employe;

        // A stored barcode turns the manual toggle on, and the visibility listener then shows the
        // text field holding that barcode.
        if (employe.getCodeBarreAttribute() != null) {
            code_barre_manuelle.setText(employe.getCodeBarreAttribute());
            is_code_barre_fx.setSelected(true);
        }

        // Text fields show "/" when the value is null or the literal string "null". For example,
        // an email returned as "null" appears as "/" rather than the word null.
        nom.setText(employe.getNom() != null && !"null".equals(employe.getNom().toString()) ? employe.getNom() : "/");
        adresse.setText(employe.getAdresse() != null && !"null".equals(employe.getAdresse().toString()) ? employe.getAdresse() : "/");
        telephone.setText(employe.getTelephone() != null && !"null".equals(employe.getTelephone().toString()) ? employe.getTelephone() : "/");
        email.setText(employe.getEmail() != null && !"null".equals(employe.getEmail().toString()) ? employe.getEmail() : "/");
        montant_travail_heure.setText(employe.getMontant_travail_heure() != null && !"null".equals(employe.getMontant_travail_heure().toString()) ? employe.getMontant_travail_heure() : "/");
        compte_bancaire.setText(employe.getCompte_bancaire1() != null && !"null".equals(employe.getCompte_bancaire1().toString()) ? employe.getCompte_bancaire1() : "/");
        compte_bancaire1.setText(employe.getCompte_bancaire2() != null && !"null".equals(employe.getCompte_bancaire2().toString()) ? employe.getCompte_bancaire2() : "/");
        // Set directly so the function is known even if the combo lookup below cannot find the
        // designation in listeFonctions.
        this.fonctionSelected = this.employe.getFonction();

        if (this.employe.getSituation_familiale() != null)
            situation.setValue(employe.getSituation_familiale());
 System.out.println("1");
        // Unlike the fields above, these two only check for null, so a literal "null" string would
        // be shown as is.
        nbr_enfant.setText(this.employe.getNombre_enfant() != null ? this.employe.getNombre_enfant() : "/");
 System.out.println("2");
        nss.setText(this.employe.getNss() != null ? this.employe.getNss() : "/");
  System.out.println("3");
        // Dates are expected in ISO form such as "1990-04-12"; "/" marks no date, and any other
        // non-ISO text makes LocalDate.parse throw out of this method.
        if (this.employe.getDate_naissance() != null && !this.employe.getDate_naissance().equals("/"))
            date_naissance.setValue(LocalDate.parse(this.employe.getDate_naissance()));
 System.out.println("4");
        if (this.employe.getDate_embauche() != null && !this.employe.getDate_embauche().equals("/"))
            date_embauche.setValue(LocalDate.parse(this.employe.getDate_embauche()));
 System.out.println("5");
        // Setting the value fires the ChangeFonction listener, which replaces fonctionSelected
        // with the matching listeFonctions entry when the designation is found there.
        if (this.employe.getFonction() != null)
            comboFonctionEmploye.setValue(employe.getFonction().getDesignation());
         System.out.println("6");
        try {

            // Any failure while building the image is only printed, so a bad photo value leaves
            // the previous picture and does not stop the form from opening.
            if (this.employe.getPhoto() != null) {
                Image i = new Image(this.employe.getPhoto());
                photo.setImage(i);
            }

        } catch (Exception ex) {
            System.out.println("err afficher photo " + ex);
        }

    }

    /**
     * Runs during FXML loading, before initWindow or initForUpdate, so everything it installs is
     * already active when the caller prefills the form.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        SelectedCodeBarreMAnuelle();
        // These exact strings, including the trailing space after the first one, are what Valider
        // sends as situation_familiale, and initForUpdate can only select one of them by equal
        // text.
        situation.getItems().addAll("Marié ", "Divorcé", "Célibataire");

        setCellTable();

        // The "arb" language swaps labels and prompts for the texts in VersionArb; any other
        // language keeps the texts from the FXML.
        if (FXMLLoginController.user.getLangage().equals("arb"))
            VersionArb();
        try {

            // A failed fetch is logged and leaves the function combo empty; the listener and the
            // prime action column are still installed afterwards.
            GetListeFonctionEmploye();

        } catch (Exception ex) {
            Logger.getLogger(DetailsEmployeController.class.getName()).log(Level.SEVERE, null, ex);
        }
        ChangeFonction();
        addButtonToTablePrimes();

    }

    /**
     * code, designation and type are read through PrimesModele getters by property name. montant
     * and pourcentage get custom factories so a missing value shows as "/".
     */
    private void setCellTable() {
        code.setCellValueFactory(new PropertyValueFactory<>("code"));
        designation.setCellValueFactory(new PropertyValueFactory<>("designation"));
        type.setCellValueFactory(new PropertyValueFactory<>("type"));
        // For example, a prime with pourcentage null and montant "500" shows "/" in this column
        // and 500 in the amount column.
        pourcentage.setCellValueFactory(cellData -> {
            String p = cellData.getValue().getPourcentage();
            String nom = (p != null ? p : "/");

            return new SimpleStringProperty(nom);
        });
        montant.setCellValueFactory(cellData -> {
            String p = cellData.getValue().getMontant();
            String nom = (p != null ? p : "/");

            return new SimpleStringProperty(nom);
        });
    }

    /**
     * Opens the function creation form in its own window, then reloads the list so a newly added
     * function can be picked.
     */
    @FXML
    void ajouterFonctionEmploye(ActionEvent event) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/FonctionEmploye/DetailsFonctionEmploye.fxml"));
        Parent root = fxmlLoader.load();
        DetailsFonctionEmployeController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Ajouter", false);
        // Reloading replaces the combo items and listeFonctions together, which keeps their
        // indexes aligned.
        GetListeFonctionEmploye();
    }

    /**
     * Replaces every label, prompt, button, title and column header with its "arb" text;
     * initialize calls it only when the logged-in user's language is "arb".
     */
    @FXML
    public void VersionArb() {
        fx_nom.setText("الإسم");
        fx_adresse.setText("العنوان");
        fx_telephone.setText("رقم الهاتف");
        fx_email.setText("البريد الإلكتروني");
        fx_comboFonctionEmploye.setText("الوظيفة");
        fx_montant_travail_heure.setText("اجر الساعة الواحدة من العمل");
        fx_compte_bancaire.setText("1 الحسابالبنكي");
        fx_compte_bancaire1.setText("2 الحساب البنكي");
        fx_nss.setText("رقم الضمان الاجتماعي");
        fx_nbr_enfant.setText("عدد الأطفال");
        fx_date_naissance.setText("تاريخ الميلاد");
        fx_date_embauche.setText("تاريخ التوظيف");
        fx_situation.setText("الحالة الإجتماعية");
        Add_button.setText("تأكيد");

        nom.setPromptText("الإسم");
        adresse.setPromptText("العنوان");
        telephone.setPromptText("رقم الهاتف");
        email.setPromptText("البريد الإلكتروني");
        comboFonctionEmploye.setPromptText("الوظيفة");
        btn_addPrime.setText("المكافآت");
        montant_travail_heure.setPromptText("اجر الساعة الواحدة من العمل");
        compte_bancaire.setPromptText("1 الحسابالبنكي");
        compte_bancaire1.setPromptText("2 الحساب البنكي");
        nss.setPromptText("رقم الضمان الاجتماعي");
        nbr_enfant.setPromptText("عدد الأطفال");
        date_naissance.setPromptText("تاريخ الميلاد");
        date_embauche.setPromptText("تاريخ التوظيف");
        situation.setPromptText("الحالة الإجتماعية");

        fx_title1.setText("قائمة المكافآت");
        titre.setText("تفاصيل العامل");
        code.setText("رمز");
        designation.setText("التسمية");
        montant.setText("المبلغ");
        type.setText("النوع");
        pourcentage.setText("النسبة المئوية");

    }

    /**
     * Fetches every employee function in a single unpaged request and rebuilds both listeFonctions
     * and the combo items from the response's data array.
     */
    private void GetListeFonctionEmploye() throws Exception {

        listeFonctions.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllFonctionEmployeNonPagine());

        // Fails with a JSONException, which propagates to the caller, if the response has no data
        // array.
        JSONArray element = objectTMP.getJSONArray("data");

        for (int i = 0; i < element.length(); i++) {

            listeFonctions.add(SimpleModel.fromJson(element.getJSONObject(i)));

        }

        // The combo shows designations only; ChangeFonction maps the selected index back to the
        // SimpleModel at the same position.
        comboFonctionEmploye.setItems(listeFonctions.stream()
                .map(SimpleModel::getDesignation).collect(Collectors
                        .toCollection(FXCollections::observableArrayList)));

    }

    /**
     * Keeps fonctionSelected in step with the combo, using its selection index rather than the
     * displayed text.
     */
    private void ChangeFonction() {
        comboFonctionEmploye.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    // When the value is not one of the items, the index is -1 and get throws; the
                    // exception is printed and fonctionSelected keeps its previous value.
                    fonctionSelected = listeFonctions.get(comboFonctionEmploye.getSelectionModel().getSelectedIndex());
                } catch (Exception ex) {
                    System.out.println("err fonction " + ex);

                }

            }
        });
    }

    /**
     * Checks the required fields (name, telephone, function), fills employe from the controls, and
     * posts it to the create or update route. Nothing is sent unless all three are present.
     */
    @FXML
    private void Valider() throws Exception {

        // The combined message appears only when all three are missing. For example, with name
        // empty, telephone "0555" and no function, this test is false, and the branch below shows
        // the name and function messages one after the other.
        if (nom.getText().isEmpty() && telephone.getText().isEmpty() && fonctionSelected == null) {
            if (FXMLLoginController.user.getLangage().equals("fr"))
                CustomAlerts.EmptyField("Pour ajouter un employe, vous devez remplir chacun des champs suivants\u00a0: Nom, téléphone ,et fonction !");
            if (FXMLLoginController.user.getLangage().equals("arb"))
                CustomAlerts.EmptyField("لإضافة العامل، يجب عليك إكمال الحقول التالية: الاسم والهاتف والوظيفة!");

        } else {
            // Each missing field gets its own localized alert here; alerts are shown only for the
            // "fr" and "arb" languages.
            if (nom.getText().isEmpty()) {
                if (FXMLLoginController.user.getLangage().equals("fr"))
                    CustomAlerts.EmptyField("Le nom est requis");
                if (FXMLLoginController.user.getLangage().equals("arb"))
                    CustomAlerts.EmptyField("مطلوب اسم");

            }
            if (telephone.getText().isEmpty()) {
                if (FXMLLoginController.user.getLangage().equals("fr"))
                    CustomAlerts.EmptyField("Telephone est requis");
                if (FXMLLoginController.user.getLangage().equals("arb"))
                    CustomAlerts.EmptyField("الهاتف مطلوب");

            }
            if (fonctionSelected == null) {
                if (FXMLLoginController.user.getLangage().equals("fr"))
                    CustomAlerts.EmptyField("Fonction est requis");
                if (FXMLLoginController.user.getLangage().equals("arb"))
                    CustomAlerts.EmptyField("الوظيفة مطلوبة");
            } else if (!nom.getText().isEmpty() && !telephone.getText().isEmpty()) {

                // In update mode the existing employe object is changed in place, so its id is
                // kept for the update route.
                if (!isUpdate) {
                    employe = new EmployeModele();
                }

                employe.setNom(nom.getText());
                employe.setFonction(fonctionSelected);

                employe.setAdresse(!adresse.getText().isEmpty() ? adresse.getText() : "/");
                employe.setTelephone(!telephone.getText().isEmpty() ? telephone.getText() : "/");
                employe.setEmail(email.getText());

                // New employees carry the locally built prime table with them. In update mode
                // primes are saved one by one through the prime window and are not resent here.
                if (!isUpdate) {
                    employe.setListePrimes(TablePrimes.getItems());
                }
                employe.setNss(nss.getText());
                employe.setSituation_familiale(situation.getValue());
                employe.setMontant_travail_heure(!montant_travail_heure.getText().isEmpty() ? montant_travail_heure.getText() : "/");
                employe.setCompte_bancaire1(!compte_bancaire.getText().isEmpty() ? compte_bancaire.getText() : "/");
                employe.setCompte_bancaire2(!compte_bancaire1.getText().isEmpty() ? compte_bancaire1.getText() : "/");
                // Dates and child count are only overwritten when filled, so in update mode
                // clearing them in the form leaves the previous values on the model.
                employe.setPhoto(imageFile);
                if (date_naissance.getValue() != null) {
                    employe.setDate_naissance(date_naissance.getValue().toString());
                }
                if (date_embauche.getValue() != null) {
                    employe.setDate_embauche(date_embauche.getValue().toString());
                }
                if (!nbr_enfant.getText().isEmpty()) {
                    employe.setNombre_enfant(nbr_enfant.getText());
                }
                // Manual barcode: the toggle is on and text was typed, so generate is false and
                // the typed code is used; every other combination asks for a generated code.
                if (is_code_barre_fx.isSelected()) {
                    if (!code_barre_manuelle.getText().isEmpty()) {
                        employe.setGenerate(false);
                        employe.setCodeBarre(code_barre_manuelle.getText());
                    } else {
                        employe.setGenerate(true);
                    }

                } else {
                    employe.setGenerate(true);
                }

                // The JSON built from the model is adjusted below for each mode before posting.
                JSONObject Myjson = EmployeModele.toJson(employe);

                if (isUpdate) {
                    // In update mode an empty manual field forces generate to true in the JSON,
                    // whatever the toggle says.
                    if (code_barre_manuelle.getText().isEmpty()) {
                        Myjson.put("generate", true);
                    }

                    System.out.println("json post employe : " + Myjson);
                    NetworkApi.httpPost(Myjson, ExternalRoute.getRouteUpdateEmploye(employe.getId()));

                } else {
                    // codeBarre is added explicitly only for a manual barcode. If the post throws,
                    // the exception leaves this method before the window is closed, so the form
                    // stays open.
                    if (!employe.isGenerate()) {
                        Myjson.put("codeBarre", employe.getCodeBarre());
                    }
                    System.out.println("json post employe : " + Myjson);
                    NetworkApi.httpPost(Myjson, ExternalRoute.getRoutePostEmploye());
                }
                // Fermer boite de dialogue
                currentWindow.Close();

            }
        }

    }

    /**
     * Lets the user choose a picture, shows it, and keeps its base64 data URI in imageFile for the
     * next Valider call. A cancelled dialog leaves imageFile unchanged.
     */
    @FXML
    private void selectImage(MouseEvent event) throws Exception {
        FileChooser = new FileChooser();
        FileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
        file = FileChooser.showOpenDialog(StageDialog);
        if (file != null) {
            try {

                ImageCondidat = new Image((file.toURI().toString()));
                // extension taken from the file name only, so dotted folder names don't interfere
                String[] nameParts = file.getName().split("\\.");
                // For "photo.v2.PNG" the parts are photo, v2 and PNG, so format is "PNG"; a name
                // with no dot yields the whole name.
                format = nameParts[nameParts.length - 1];
                photo.setImage(ImageCondidat);
                photo.setPreserveRatio(true);
                // encodeImage reads and closes this stream, so it must be opened right before that
                // call.
                FileChoisie = new FileInputStream(file);

                imageFile = this.encodeImage();
                image_name = file.getName().trim();

            } catch (Exception ex) {
                System.out.println("------------------------------>" + ex);
                // Any failure during loading or encoding shows a localized error, then initImage
                // resets the picture and clears imageFile and image_name.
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
                this.initImage();
            }
        }
        // Set after every dialog, including a cancelled one.
        UploadeImage = true;
    }

    /**
     * Reads all of FileChoisie into memory and returns "data:image/<format>;base64,<data>".
     * FileChoisie and format must be set before the call, and the stream is closed afterwards.
     */
    public String encodeImage() throws Exception {
        int bufLength = 2048;

        byte[] buffer = new byte[bufLength];
        int readLength;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in chunks of at most 2048 bytes until read returns -1; a 5000-byte file typically
        // arrives as 2048, 2048 and 904, and each chunk is appended in order.
        while ((readLength = FileChoisie.read(buffer, 0, bufLength)) != -1) {
            out.write(buffer, 0, readLength);

        }
        byte[] data = out.toByteArray();

        // Base64 output is 4 characters per 3 bytes, rounded up, so 5000 bytes give 6668
        // characters after the prefix.
        String imageString = "data:image/" + format + ";base64," + Base64.getEncoder().encodeToString(data);

        System.out.println("code base64" + imageString);
        out.close();
        FileChoisie.close();
        return imageString;
    }

    /**
     * Shows the image at FileSource and clears the encoded photo and its name, so Valider sends an
     * empty photo value instead of a stale one.
     */
    void initImage() throws Exception {

        File f = new File(FileSource);
        System.err.println("image PATH" + FileSource);
        ImageCondidat = new Image((f.toURI().toString()));
        photo.setImage(ImageCondidat);
        this.imageFile = "";
        image_name = "";

    }

    /**
     * Opens the prime form and then brings its result into the table. Create mode has no employee
     * id yet, so a new prime is only added to the local table and is sent with the employee.
     */
    @FXML
    private void AjouterPrime(ActionEvent ev) throws IOException, Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Primes/DetailsPrime.fxml"));
        Parent root = fxmlLoader.load();
        DetailsPrimeController controller = fxmlLoader.getController();
        // Update mode passes the employee so the prime form can attach the prime to it.
        if (isUpdate)
            controller.initWindowForUpdate(windowsTMP, isUpdate, employe);
        else
            controller.initWindow(windowsTMP, isUpdate);
        windowsTMP.OpenWithParametrs(root, "Ajouter prime", false);
        // After OpenWithParametrs returns, update mode reloads the primes from the server; create
        // mode appends the prime the form produced, if any.
        if (isUpdate)
            GetListePrimes();
        else if (controller.GetNewPrime() != null) {
            TablePrimes.getItems().add(controller.GetNewPrime());
        }
    }

    /**
     * Shows the prime side panel and refreshes it from the server first when an employee is
     * loaded. In create mode the table keeps its locally added primes.
     */
    @FXML
    private void OpenSideBarreListePrimes() throws JSONException, Exception {

        // employe is non-null only in update mode here, and GetListePrimes needs its id.
        if (employe != null)
            GetListePrimes();
        AnchorListePrimes.setVisible(true);
        FadeTransition fadeTransition = new FadeTransition(Duration.INDEFINITE, AnchorListePrimes);
        fadeTransition.setFromValue(1);
        fadeTransition.setToValue(0);
        fadeTransition.play();
    }

    /**
     * Replaces the table contents with the employee's primes from the server; employe must be
     * non-null.
     */
    private void GetListePrimes() throws Exception {

        ListePrimes.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllPrimesParEmploye(employe.getId()));

        // The response is expected to hold the primes array inside a data object.
        JSONObject el = objectTMP.getJSONObject("data");

        JSONArray element = el.getJSONArray("primes");

        for (int i = 0; i < element.length(); i++) {

            PrimesModele prime = PrimesModele.fromJson(element.getJSONObject(i));
            // Each prime gets a reference back to the current employee.
            prime.setEmploye(employe);
            ListePrimes.add(prime);

        }
        // After this, the table's items are ListePrimes itself, so later local adds and removes go
        // into this list.
        TablePrimes.setItems(ListePrimes);

    }

    /**
     * Adds an action column with edit and delete buttons to the prime table; the header text
     * depends on the language, "fr" or "arb".
     */
    private void addButtonToTablePrimes() {

        TableColumn<PrimesModele, Void> colBtn = null;

        if (FXMLLoginController.user.getLangage().equals("fr"))
            colBtn = new TableColumn("Plus info");
        if (FXMLLoginController.user.getLangage().equals("arb"))
            colBtn = new TableColumn("المزيد");

        Callback<TableColumn<PrimesModele, Void>, TableCell<PrimesModele, Void>> cellFactory = new Callback<TableColumn<PrimesModele, Void>, TableCell<PrimesModele, Void>>() {
            @Override
            public TableCell<PrimesModele, Void> call(final TableColumn<PrimesModele, Void> param) {
                // Each cell builds its two buttons and their HBox once, in the instance
                // initializer, and reuses them as the cell is recycled across rows.
                final TableCell<PrimesModele, Void> cell = new TableCell<PrimesModele, Void>() {

                    JFXButton Btn_Update = new JFXButton("");
                    JFXButton Btn_Delete = new JFXButton("");
                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    HBox ele = new HBox();
                    {

                        Tooltip.install(Btn_Update, label_update);
                        Tooltip.install(Btn_Delete, label_Delete);

                        FontAwesomeIconView update = new FontAwesomeIconView();
                        update.setGlyphName("PENCIL");
                        update.setFill(Color.WHITE);
                        update.setSize("15");
                        Btn_Update.setGraphic(update);
                        Btn_Update.setStyle("-fx-background-color:blue;;-fx-boder-ridus:12;");

                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setFill(Color.WHITE);
                        delete.setSize("15");
                        Btn_Delete.setGraphic(delete);
                        Btn_Delete.setStyle("-fx-background-color:red;;-fx-boder-ridus:12;");

                        ele.getChildren().add(Btn_Update);
                        ele.getChildren().add(Btn_Delete);
                        ele.setSpacing(5);

                        // getIndex gives the row this cell currently shows, so the handler works
                        // on the prime displayed at click time.
                        Btn_Update.setOnAction((ActionEvent e) -> {
                            PrimesModele element = getTableView().getItems().get(getIndex());

                            try {
                                ModifierPrime(element);

                                TablePrimes.refresh();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });
                        // Asks for confirmation, then deletes either on the server or only from
                        // the local table, depending on whether the prime has been saved.
                        Btn_Delete.setOnAction((ActionEvent e) -> {
                            PrimesModele element = getTableView().getItems().get(getIndex());
                            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer cet prime ?");
                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                alert.setTitle("تحذير");
                                alert.setHeaderText("حذف :   ");
                                alert.setContentText("هل أنت متأكد أنك تريد حذف  العنصر؟");
                            }
                            alert.showAndWait();
                            // Only a result whose button text is "OK" continues; any other choice
                            // leaves the prime in place.
                            if (alert.getResult().getText().equals("OK")) {

                                if (element.getId() != null) // supp du base 
                                {
                                    try {
                                        // Deletes by employee id and prime id, shows the server's
                                        // reply text, then reloads the list. Failures are only
                                        // printed.
                                        String result = NetworkApi
                                                .httpPostDelete(ExternalRoute.getRouteDeletePrimeParEmploye(employe.getId(), element.getId()));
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
                                        GetListePrimes();
                                    } catch (Exception ex) {
                                        System.out.println("err supp " + ex);
                                    }

                                } else {
                                    // A prime with no id exists only in the local table, for
                                    // example one added while creating an employee, so removing it
                                    // from the items is enough.
                                    TablePrimes.getItems().remove(element);
                                    TablePrimes.refresh();
                                }

                            }
                        });
                    }

                    // Empty rows get no graphic, so buttons appear only next to actual primes.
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

        TablePrimes.getColumns().add(colBtn);

    }


    /**
     * Opens the prime form prefilled with element. Update mode reloads from the server afterwards;
     * in create mode any prime the form returns is appended to the table, and the caller then
     * refreshes the rows.
     */
    private void ModifierPrime(PrimesModele element) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Primes/DetailsPrime.fxml"));
        Parent root = fxmlLoader.load();
        DetailsPrimeController controller = fxmlLoader.getController();
        // isUpdate tells the prime form whether element belongs to a saved employee.
        controller.initForUpdate(windowsTMP, element, isUpdate);
        windowsTMP.OpenWithParametrs(root, "Ajouter prime", false);
        if (isUpdate)
            GetListePrimes();
        else if (controller.GetNewPrime() != null) {
            TablePrimes.getItems().add(controller.GetNewPrime());
        }

    }

    /**
     * Shows the manual barcode field while the toggle is on and hides it when off; the listener
     * reacts to both user clicks and setSelected calls from initForUpdate.
     */
    private void SelectedCodeBarreMAnuelle() {
        this.is_code_barre_fx.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (is_code_barre_fx.isSelected()) {
                System.out.println("code barre manuelle ");
                code_barre_manuelle.setVisible(true);
            } else {
                System.out.println("Générer code barre automatique ");
                code_barre_manuelle.setVisible(false);
            }
        });
    }
}
