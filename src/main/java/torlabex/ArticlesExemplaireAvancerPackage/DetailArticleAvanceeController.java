/*
 * Drives a form that creates or edits one article copy (exemplaire) of a product: reference, rank,
 * prices, stock limit, sub-options, depots, up to two gallery photos, a price list and the barcode
 * choice. initialize localises the labels and builds the table columns. The caller then either
 * loads an existing record with initForUpdate or supplies the parent product id with
 * AffecteIdProdui. Child dialogs hand picks back through the static fields Option and Depot, set
 * via AffecteSousOption and AaffecteDepot, which the opening method reads after the dialog call
 * returns. AjouterArticle gathers fields, tables and the Base64 images in ListeImages into an
 * ExemplaireModel and posts it to the create or update route, chosen by isUpdated.
 */
package torlabex.ArticlesExemplaireAvancerPackage;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXTextField;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.FXMLInitialController;
import torlabex.Depots.DetailDepotController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.MarqueModel;
import torlabex.Models.ModeleImage;
import torlabex.Models.ModelePrixExemplaire;
import torlabex.Models.SousOptionModel;
import torlabex.PrixExemplaire.DetailsPrixExemplaireController;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import io.github.palexdev.materialfx.controls.MFXToggleButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Base64;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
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

/**
 * Detail Article Avancer Controller
 * 
 * Handles the detailed management of advanced articles including:
 * - Article information (reference, rank, prices, etc.)
 * - Option/variant management
 * - Storage location management
 * - Photo gallery management
 * - Price management
 * - Barcode generation
 */
public class DetailArticleAvanceeController implements Initializable {

    // ==================== Labels & Buttons ====================

    @FXML
    private Label fx_title;
    @FXML
    private Label fx_option;
    @FXML
    private Label fx_photo;
    @FXML
    private Label fx_desg1;
    @FXML
    private Label fx_adresse;
    @FXML
    private JFXButton btn_adddepot;
    @FXML
    private JFXButton btn_addphoto;
    @FXML
    private JFXButton btn_addoption;
    @FXML
    private Label fx_depot;

    // ==================== Input Fields ====================

    @FXML
    private JFXTextField Reference;
    @FXML
    private JFXTextField Rang;
    @FXML
    private JFXTextField prix_gros;
    @FXML
    private JFXTextField prix_details;
    @FXML
    private ImageView img1;
    @FXML
    private ImageView img2;
    @FXML
    private JFXTextField proc_remise;
    @FXML
    private JFXTextField limite;

    // ==================== AnchorPane Elements ====================

    @FXML
    private AnchorPane AnchorListOption;

    // ==================== TableView Elements ====================

    @FXML
    private TableView<SousOptionModel> tabOption;
    @FXML
    private TableColumn<SousOptionModel, String> col_desg1;

    @FXML
    private TableView<DepotModel> tabDepots;
    @FXML
    private TableColumn<DepotModel, String> col_desg;
    @FXML
    private TableColumn<DepotModel, String> col_adresse;

    // ==================== ImageView Elements ====================

    @FXML
    private ImageView code_barre;

    // ==================== HBox & VBox Elements ====================

    @FXML
    private HBox ListPhoto;
    
    // ==================== Barcode Elements ====================

    @FXML
    private TextField code_barre_manuelle;
    @FXML
    private Label label_code_barre;
    @FXML
    private MFXToggleButton is_code_barre_fx;
    @FXML
    private HBox Hgebrecodebarre;
    @FXML
    private JFXCheckBox CheckCodeBarre;

    // ==================== File & Image Handling Elements ====================

	private FileChooser FileChooser;
	/**
	 * Last file picked in either photo chooser; it is overwritten on each pick.
	 */
	private File file;

	// ==================== Working Data Collections ====================

	protected static Stage AjouterStage;

	/**
	 * Static, so one map is shared by every instance of this controller.
	 */
	protected static HashMap<String, SousOptionModel> options = new HashMap<>();
	private ObservableList<String> ids_Option = FXCollections.observableArrayList();
	private ObservableList<MarqueModel> Marques = FXCollections.observableArrayList();

	protected static HashMap<String, DepotModel> depots = new HashMap<>();
	private ObservableList<String> ids_depots = FXCollections.observableArrayList();
	private ObservableList<DepotModel> depots_selectionne = FXCollections.observableArrayList();

	private ObservableList<SousOptionModel> Sousoption_selectionne = FXCollections.observableArrayList();
	/**
	 * Sub-option picked in the ListeOption dialog and delivered through AffecteSousOption.
	 * AjouterOption reads it after the dialog and resets it to null after a non-duplicate pick;
	 * initialize also resets it.
	 */
	private static SousOptionModel Option = null;
	/**
	 * Index of the next gallery slot AjouterPhotoGalerie2 fills: 0 for img1, 1 for img2. The
	 * delete handlers set it back to the freed slot's index.
	 */
	private static int cout_imags = 0;
	private static String SousOption = null;
	/**
	 * Depots of a loaded record as parsed by GetLesListesExemplaire. Each entry carries its
	 * per-copy quantity, and initForUpdate makes this list the depot table's items.
	 */
	private ObservableList<DepotModel> Depots = FXCollections.observableArrayList();

	/**
	 * Scratch lists filled by GetLesListesExemplaire and handed to AffichierGalerie and
	 * RemplirListSousoption during initForUpdate.
	 */
	private ObservableList<ModeleImage> galleryTMP = FXCollections.observableArrayList();
	private ObservableList<SousOptionModel> optionTMP = FXCollections.observableArrayList();

	// ==================== VBox & HBox Elements ====================

	@FXML
	private VBox photos;
	@FXML
	private HBox element;
	@FXML
	private HBox element1;
	@FXML
	private VBox Vbox_options;

	// ==================== Image Processing Objects ====================
    
    FileInputStream FileChoisie;
    /**
     * Stream opened on the chosen photo just before encodeImage, which reads it to the end and
     * closes it.
     */
    FileOutputStream FileCreer;
	/**
	 * Image built from the last chosen file for on-screen preview; the uploaded form is the Base64
	 * string in imageFile.
	 */
	public Image ImageCondidat;

	/**
	 * Images sent with the article on save, each holding a data URI in its url; the delete
	 * handlers in AjouterPhotoGalerie2 remove entries from it.
	 */
	protected ObservableList<ModeleImage> ListeImages = FXCollections.observableArrayList();
	private Stage StageDialog;
	String imageFile;
	String image_name;
	/**
	 * File extension of the last chosen photo, used as the MIME subtype in encodeImage's data URI.
	 */
	String format;
	
	// ==================== Action Buttons ====================

	@FXML
	private JFXButton valider;
	@FXML
	private JFXButton annuler;

	// ==================== Static & Instance Fields ====================

	private static DepotModel Depot = null;
	/**
	 * Parent product id set by AffecteIdProdui and sent as the prototype id. It is static and
	 * initialize does not reset it, so it keeps the last value set by any instance.
	 */
	private static String produit_id = null;
	/**
	 * Server id of the record being edited, used to build the update route; it stays empty in
	 * create mode.
	 */
	String ArticleID = "";
	
	WindowsComponent currentWindow;
	/**
	 * True only after initForUpdate; it selects the update route and JSON in AjouterArticle and
	 * the update variant of the price dialog in AjouterPrix.
	 */
	private boolean isUpdated = false;

	// ==================== Prix (Price) Management Elements ====================

	@FXML
	private AnchorPane AnchorListePrix;
	@FXML
	private TableView<ModelePrixExemplaire> TablePrix;
	@FXML
	private TableColumn<ModelePrixExemplaire, String> designation;
	@FXML
	private TableColumn<ModelePrixExemplaire, String> montant;

	private ObservableList<ModelePrixExemplaire> ListePrix = FXCollections.observableArrayList();
	/**
	 * Record loaded from the server by GetLesListesExemplaire; it stays null in create mode, and
	 * OpenSideBarreListePrix fetches prices only when it is set.
	 */
	private ExemplaireModel exemplaire = null;

	/**
	 * Initialize the window with the provided WindowsComponent
	 * 
	 * @param currentWindow the window component containing this controller
	 */
	public void initWindow(WindowsComponent currentWindow) {
		// Stores the hosting window so AjouterArticle can close it after a successful save.
		this.currentWindow = currentWindow;
	}

	/**
	 * Initialize the window for updating an existing article
	 * 
	 * This method loads the article details from the server
	 * and populates the form fields for editing.
	 * 
	 * @param data the ExemplaireModel containing the article data
	 * @param windTMP the window component
	 */
	public void initForUpdate(ExemplaireModel data, WindowsComponent windTMP) {
		// The fetch must run first, because the lines below read exemplaire, galleryTMP, optionTMP
		// and Depots, which it fills. A failure is only printed.
		try {
			GetLesListesExemplaire(data.getId());
		} catch (Exception ex) {
			System.out.println("err get info " + ex);
		}
		// Restarting the slot counter means the first photo picked while editing goes into img1,
		// replacing the loaded image and taking over its id in AjouterPhotoGalerie2.
		cout_imags = 0;
		isUpdated = true;
		currentWindow = windTMP;
		ArticleID = data.getId();
		// The checkbox row for regenerating the barcode is shown only in edit mode; AjouterArticle
		// reads CheckCodeBarre only when isUpdated.
		Hgebrecodebarre.setVisible(true);
		limite.setText(exemplaire.getLimite());
		Reference.setText(exemplaire.getReference());
		Rang.setText(exemplaire.getRang());
		prix_gros.setText(exemplaire.getPrixGros());
		prix_details.setText(exemplaire.getPrixDetail());
		// These two table assignments are provisional: RemplirListSousoption below swaps in
		// optionTMP when it is non-empty, and tabDepots is set again to Depots at the end, so the
		// later calls win.
		tabOption.setItems(exemplaire.getSousOption());
		tabDepots.setItems(exemplaire.getDepots());
		// A missing discount percentage shows as "0".
		proc_remise.setText(exemplaire.getPourcentageParFacilite()!=null?exemplaire.getPourcentageParFacilite():"0");

		try {
			// The barcode string is used directly as an image URL, for example a data URI or http
			// address; a bad value leaves the view empty and is only printed.
			if (data.getCodeBarre() != null) code_barre.setImage(new Image(data.getCodeBarre()));
		} catch (Exception ex) {
			System.out.println("err code barre " + ex);
		}
		try {
			// This only logs whether data carried images. The gallery displayed comes from
			// galleryTMP as parsed from the server response.
			System.out.println("galerie :" + data.getImages().isEmpty());
			AffichierGalerie(galleryTMP);
		} catch (Exception ex) {
			System.out.println("galerie " + ex);
		}
		RemplirListSousoption(optionTMP);
		tabDepots.setItems(Depots);
		System.out.println("avant liste depot " + Depots.isEmpty());
	}

	/**
	 * Initialize the controller
	 * 
	 * This method is automatically called after the FXML elements are loaded.
	 * It initializes:
	 * - Language setup (French/Arabic)
	 * - Table columns
	 * - Button columns in tables
	 * - Toggle listeners for barcode
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		// Only "fr" and "arb" are handled; any other language keeps the texts from the FXML.
		if (FXMLLoginController.user.getLangage().equals("fr")) VersionFR();
		if (FXMLLoginController.user.getLangage().equals("arb")) VersionArb();
		
		// These fields are static and outlive earlier windows, so they are cleared before this
		// form is used.
		cout_imags = 0;
		SousOption = null;
		Option = null;
		Depot = null;

		// Cell bindings come before the button columns, which are appended after the FXML columns
		// in the order called.
		setCellTableSousOption();
		setCellTableDepots();
		setCallTablePrix();
		SelectedCodeBarreMAnuelle();
		addButtonSuppToTableDepot();
		addButtonSuppToTableSousOption();
		addButtonToTablePrix();
	}

	/**
	 * Encode the selected image file to Base64 format
	 * 
	 * @return base64 encoded string of the image
	 * @throws Exception if encoding fails
	 */
    public String encodeImage() throws Exception {
        // Precondition: FileChoisie is open on the chosen file and format is set. It copies the
        // stream in 2048-byte chunks, for example 5000 bytes as 2048 + 2048 + 904, then prefixes
        // the Base64 text so "cat.png" yields "data:image/png;base64,...".
        int bufLength = 2048;
        byte[] buffer = new byte[bufLength];

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int readLength;

        while ((readLength = FileChoisie.read(buffer, 0, bufLength)) != -1) {
            out.write(buffer, 0, readLength);
        }

        byte[] data = out.toByteArray();
        String imageString ="data:image/" + format+";base64," + Base64.getEncoder().encodeToString(data);
        System.out.println("code base64" + imageString);
        out.close();
        // Closing here means each call consumes its stream, so callers open a fresh
        // FileInputStream per photo.
        FileChoisie.close();

        return imageString;
    }

	/**
	 * Open dialog to add a new options
	 * 
	 * Opens the ListeOption window to select an option
	 * 
	 * @param ev action event
	 * @throws IOException if FXML loading fails
	 */
	@FXML
	private void AjouterOption(ActionEvent ev) throws IOException {
		// Opens the option picker with this controller so the picker can deliver a choice through
		// AffecteSousOption; the check below sees Option only if it is set by the time
		// OpenWithParametrs returns.
		WindowsComponent windowsTMP = new WindowsComponent();
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/ArticlesExemplaireAvancerPackage/ListeOption.fxml"));
		Parent root = fxmlLoader.load();
		ListeOptionController controller = fxmlLoader.getController();
		controller.initWindow(windowsTMP, this);
		windowsTMP.OpenWithParametrs(root, "Ajouter sous option ", false);
		if (Option != null) {
			// Duplicates are detected by id through HasOption; on a duplicate the method returns
			// before Option is reset.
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
			}
			tabOption.getItems().add(Option);
			tabOption.refresh();
		}
		Option = null;
	}

	/**
	 * Set the selected storage location
	 * 
	 * Called from the storage selection window
	 * 
	 * @param depot the selected storage location
	 */
	public void AaffecteDepot(DepotModel depot) {
		// Called by the depot picker; AjouterDepot reads the value once its dialog call returns.
		Depot = depot;
	}

	/**
	 * Open dialog to add a new storage location
	 * 
	 * Shows ListeDepots window for selecting storage
	 * 
	 * @param ev action event
	 * @throws IOException if FXML loading fails
	 */
	@FXML
	private void AjouterDepot(ActionEvent ev) throws IOException {
		// Same flow as AjouterOption: the picker sets Depot through AaffecteDepot, Hasdepot
		// rejects an id already listed, otherwise the depot is appended and Depot is reset.
		WindowsComponent windowsTMP = new WindowsComponent();
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/ArticlesExemplaireAvancerPackage/ListeDepots.fxml"));
		Parent root = fxmlLoader.load();
		ListeDepotsController controller = fxmlLoader.getController();
		controller.initWindow(windowsTMP);
		windowsTMP.OpenWithParametrs(root, "Ajouter depot ", false);
		if (Depot != null) {
			if (Hasdepot(Depot)) {
				Alert alert = new Alert(AlertType.INFORMATION);
				if (FXMLLoginController.user.getLangage().equals("fr")) {
					alert.setTitle("Avertissement");
					alert.setHeaderText("Alerte :   ");
					alert.setContentText("Ce depot est déja ajouté!");
				}
				if (FXMLLoginController.user.getLangage().equals("arb")) {
					alert.setTitle("تنبيه");
					alert.setHeaderText("تنبيه :   ");
					alert.setContentText("تمت إضافة هذا المستودع بالفعل!");
				}
				alert.showAndWait();
				return;
			}
			tabDepots.getItems().add(Depot);
			tabDepots.refresh();
		}
		Depot = null;
	}

	/**
	 * Add a photo to the gallery
	 * 
	 * Opens file chooser and adds the selected image to the gallery
	 * 
	 * @throws FileNotFoundException if file not found
	 * @throws IOException if I/O error occurs
	 * @throws Exception if other error occurs
	 */
	@FXML
	private void AjouterPhotoGalerie() throws FileNotFoundException, IOException, Exception {
		// Single-strip variant of adding photos: each picked file is encoded into ListeImages and
		// shown as a 50x100 thumbnail appended to ListPhoto, with no slot limit.
		FileChooser = new FileChooser();
		try {
			// If the configured start folder cannot be used, the chooser falls back to the drive
			// root.
			FileChooser.setInitialDirectory(new File(FXMLInitialController.path));
		} catch (Exception ex) {
			FileChooser.setInitialDirectory(new File("C:\\"));
		}
		file = FileChooser.showOpenDialog(StageDialog);
		if (file != null) {

			try {
				ImageCondidat = new Image(file.toURI().toString());
				// Extension taken after the last dot: "a.b.jpeg" gives "jpeg". With no dot,
				// lastIndexOf returns -1, so substring(0) keeps the whole name.
				format=file.getName().substring(file.getName().lastIndexOf('.') + 1);
				FileChoisie = new FileInputStream(file);
				imageFile=encodeImage();
				ModeleImage i=new ModeleImage();
				i.setUrl(imageFile);
				ListeImages.add(i);
				image_name=file.getName().trim();
				ImageView image = new ImageView(ImageCondidat);
				image.setFitHeight(100);
				image.setFitWidth(50);
				ListPhoto.getChildren().add(image);

			} catch (Exception ex) {
				System.out.println("ex ajpoute photo" + ex);
			}
		}
	}

	/**
	 * Add or update an article (exemplaire)
	 * 
	 * This is the main method for saving an article.
	 * It performs validation and sends the data to the API.
	 * 
	 * @throws Exception if an error occurs
	 */
		
	@FXML
	private void AjouterArticle() throws Exception {
		// The form proceeds if any of the four main fields has text, but a request is built and
		// sent only when limite is non-empty.
		if (!Reference.getText().isEmpty() || !prix_gros.getText().isEmpty() || !prix_details.getText().isEmpty()
				|| !limite.getText().isEmpty()) {

			if (Reference.getText().isEmpty()) {
			}
			if (prix_gros.getText().isEmpty()) {
			}
			if (prix_details.getText().isEmpty()) {
			}
			if (!limite.getText().isEmpty()) {
				// This local shadows the field exemplaire, so the record loaded for editing is not
				// changed by saving.
				ExemplaireModel exemplaire = new ExemplaireModel();
				// The table item lists themselves are passed, so the model carries whatever rows
				// the tables show at save time.
				exemplaire.setDepots(tabDepots.getItems());
				exemplaire.setSousOption(tabOption.getItems());
				exemplaire.setImages(ListeImages);
				exemplaire.setPrixGros(prix_gros.getText());
				exemplaire.setPrixDetail(prix_details.getText());
				exemplaire.setPourcentageParFacilite(proc_remise.getText());
				exemplaire.setReference(Reference.getText());
				exemplaire.setLimite(limite.getText());
				exemplaire.setPrototypeID(produit_id);
				exemplaire.setRang(Rang.getText());
				exemplaire.setListePrix(TablePrix.getItems());
				// A manual barcode is sent only when the toggle is on and the text is non-empty;
				// otherwise the field is left unset on the model.
				if(is_code_barre_fx.isSelected()&&!code_barre_manuelle.getText().isEmpty())
					exemplaire.setCodeBarre(code_barre_manuelle.getText());
				int reponse =0;
				if (isUpdated) {
					// In edit mode a ticked CheckCodeBarre flags the model for a new barcode
					// before it is serialised with toJsonForUpdate.
					if(CheckCodeBarre.isSelected()) exemplaire.setNewCodeBarre(true);
					System.out.println("route update :"+ExternalRoute.getRouteUpdateExemplaire(ArticleID));
					reponse = NetworkApi.httpPostAvecResponse(ExemplaireModel.toJsonForUpdate(exemplaire),
							ExternalRoute.getRouteUpdateExemplaire(ArticleID));
				} else
					reponse = NetworkApi.httpPostAvecResponse(ExemplaireModel.toJson(exemplaire),
							ExternalRoute.getRoutePostExemplaire());
				// Valider is disabled once a response arrives, whatever the status. Only 200 or
				// 201 closes the window, so on another status the form stays open with the button
				// disabled.
				valider.setDisable(true);
				if (reponse == 201 || reponse == 200)
					currentWindow.Close();
			}
		}

	}

	/**
	 * Clear all form fields
	 * 
	 * Resets all text inputs and text areas to empty
	 */
	@FXML
	private void Annuler() {
		// Clears only the five text fields; proc_remise, the tables, the photos and the barcode
		// inputs keep their state.
		Reference.setText("");
		Rang.setText("");
		prix_gros.setText("");
		prix_details.setText("");
		limite.setText("");
	}

	/**
	 * Set the product ID for linking to this exemplaire
	 * 
	 * Called before opening the advanced article window
	 * 
	 * @param IDproduit the product ID to associate
	 */
	public void AffecteIdProdui(String IDproduit) {
		// Must be called before saving a new copy, since AjouterArticle copies this value into the
		// prototype id.
		produit_id = IDproduit;
	}

	/**
	 * Set the selected sous option
	 * 
	 * Called from the sous option selection window
	 * 
	 * @param option the selected sous option
	 */
	public void AffecteSousOption(SousOptionModel option) {
		// Called by the option picker opened in AjouterOption, which reads Option after the dialog
		// returns.
		Option = option;
	}

	/**
	 * Füllen Liste von Fotos
	 * 
	 * @param Images
	 */
	private void AfficherListPhotos(ObservableList<String> Images) {
		// Each string is treated as an image URL, and each becomes a 50x100 thumbnail appended
		// after existing children.
		for (int image = 0; image < Images.size(); image++) {
			ImageView Imag = new ImageView(Images.get(image));
			Imag.setFitHeight(100);
			Imag.setFitWidth(50);
			ListPhoto.getChildren().add(Imag);
		}
	}

	/**
	 * Affeche les images de la galerie
	 */
	private void AffichierGalerie(ObservableList<ModeleImage> Images) {
		// With an empty list the photo box is hidden and removed from its parent, so it cannot
		// reappear without re-adding it. Only indices 0 and 1 are displayed; further images are
		// ignored.
		if (Images.isEmpty()) {
			photos.setVisible(false);
			element.getChildren().remove(photos);
			   
		}
		for (int i = 0; i < Images.size(); i++) {
			switch (i) {
			case 0: {
				if (Images.get(i) != null) {
					try {
						// The server id is kept as the ImageView's node id so AjouterPhotoGalerie2
						// can copy it onto a replacement image for img1.
						if (Images.get(i).getId() != null) {img1.setId(Images.get(i).getId());
							System.out.println("id img "+Images.get(i).getId());
						}
							
						// If the URL cannot be loaded, the slot is cleared instead of failing the
						// whole gallery.
						img1.setImage(new Image(Images.get(i).getUrl()));
						img1.setPreserveRatio(true);
					} catch (Exception ex) {
						img1.setImage(null);
					}
				}

				break;
			}
			case 1: {
				if (Images.get(i) != null) {
					try {
						if (Images.get(i).getId() != null){
							 img2.setId(Images.get(i).getId());
							 System.out.println("id img "+Images.get(i).getId());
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

	}

	/**
	 * Open FileChooser to add a new image to gallery
	 * 
	 * @throws FileNotFoundException if file not found
	 * @throws IOException if I/O error occurs
	 * @throws Exception if other error occurs
	 */
	@FXML
	private void AjouterPhotoGalerie2() throws FileNotFoundException, IOException, Exception {
		// Slot-based photo add: cout_imags picks img1 or img2, and the new ModeleImage is appended
		// to ListeImages after the switch. When cout_imags is 2 or more, no case matches, so no
		// preview slot changes, yet the image is still appended.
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
				format=file.getName().substring(file.getName().lastIndexOf('.') + 1);
				
				
				FileChoisie = new FileInputStream(file);
				imageFile = encodeImage();
				ModeleImage i=new ModeleImage();
				i.setUrl(imageFile);
				image_name=file.getName().trim();
				switch (cout_imags) {
				case 0:
					img1.setImage(ImageCondidat);
					img1.setPreserveRatio(true);
					// Reusing img1's node id tags the new image with the id of the gallery image
					// it replaces, for example the id set by AffichierGalerie when editing.
					if (img1.getId() != null){
						System.out.println("id img "+img1.getId());
						i.setId(img1.getId());
					}

					// Pressing the preview asks for confirmation. The handler captures this
					// ModeleImage i, so OK removes exactly that entry and resets the counter so
					// the next pick refills img1.
					img1.setOnMousePressed(new EventHandler<MouseEvent>() {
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
							// The choice is detected by comparing the result button's text with
							// "OK".
							if (alert.getResult().getText().equals("OK")) {
								img1.setImage(null);
								ListeImages.remove(i);
								cout_imags = 0;
							}

						}
					});
					cout_imags++;

					break;
				case 1:
					img2.setImage(ImageCondidat);
					img2.setPreserveRatio(true);
					// Same confirm-and-remove flow as img1, but freeing this slot sets the counter
					// to 1 so the next pick refills img2. No id is copied for img2.
					img2.setOnMousePressed(new EventHandler<MouseEvent>() {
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
								ListeImages.remove(i);
								cout_imags = 1;
							}

						}
					});
					cout_imags++;

					break;
				}
				ListeImages.add(i);

			} catch (Exception ex) {
				System.out.println("ex ajpoute photo" + ex);
			}
		}
	}

	/**
	 * Setup listener for barcode generation toggle
	 * 
	 * Listens for changes in the barcode toggle switch
	 * and updates the UI accordingly
	 */
	private void SelectedCodeBarreMAnuelle() {
		// The listener reacts only to later toggles; the initial visibility of the manual field
		// and the label text come from the FXML and VersionFR or VersionArb.
		is_code_barre_fx.selectedProperty().addListener((observable, oldValue, newValue) -> {
			if (is_code_barre_fx.isSelected()) {
				System.out.println("code barre manuelle ");
				code_barre_manuelle.setVisible(true);
				if(FXMLLoginController.user.getLangage().equals("fr")) label_code_barre.setText("Code barre manuelle");
				if(FXMLLoginController.user.getLangage().equals("arb")) label_code_barre.setText("الباركود اليدوي");
			} else {
				System.out.println("Générer code barre automatique ");
				code_barre_manuelle.setVisible(false);
				if(FXMLLoginController.user.getLangage().equals("fr")) label_code_barre.setText("Généré code barre automatique");
				if(FXMLLoginController.user.getLangage().equals("arb")) label_code_barre.setText(" إنشاء الباركود التلقائي");
			}

		});
	}

	/**
	 * Open dialog to open a new storage location
	 * 
	 * Opens DetailDepot window to create a new storage location
	 * 
	 * @param ev action event
	 * @throws IOException if FXML loading fails
	 * @throws Exception if other error occurs
	 */
	@FXML
	private void AjouterNVDepot(ActionEvent ev) throws IOException, Exception {

		// Opens the form that creates a brand-new depot; nothing is added to this article's depot
		// table from it.
		WindowsComponent windowsTMP = new WindowsComponent();
		FXMLLoader fxmlLoader = new FXMLLoader(
				getClass().getResource("/torlabex/Depots/DetailDepot.fxml"));
		Parent root = fxmlLoader.load();
		DetailDepotController controller = fxmlLoader.getController();
		controller.initWindow(windowsTMP);
		windowsTMP.OpenWithParametrs(root, "Ajouter depot", false);

	}

	/**
	 * Add delete button column to depot table
	 * 
	 * Creates a column with a delete button for removing
	 * storage locations from the list
	 */
	private void addButtonSuppToTableDepot() {
		// The header text is chosen by language; colBtn is assigned only for "fr" or "arb".
		TableColumn<DepotModel, Void> colBtn = null;
		if (FXMLLoginController.user.getLangage().equals("fr"))
		colBtn = new TableColumn("Plus info");
		if (FXMLLoginController.user.getLangage().equals("arb"))
		colBtn = new TableColumn("المزيد");
		Callback<TableColumn<DepotModel, Void>, TableCell<DepotModel, Void>> cellFactory = new Callback<TableColumn<DepotModel, Void>, TableCell<DepotModel, Void>>() {
			@Override
			public TableCell<DepotModel, Void> call(final TableColumn<DepotModel, Void> param) {
				// Each cell gets its own button. The column is Void-typed, so the click handler
				// finds its row through getIndex and removes that item from tabDepots.
				JFXButton Btn_Detail = new JFXButton("");
				final TableCell<DepotModel, Void> cell = new TableCell<DepotModel, Void>() {

					{
						FontAwesomeIconView Detail_icon = new FontAwesomeIconView();
						Detail_icon.setGlyphName("TRASH");
						Detail_icon.setFill(Color.WHITE);
						Detail_icon.setSize("15");
						Btn_Detail.setStyle("-fx-background-color:#129efb;-fx-boder-ridus:12;");
						Btn_Detail.setGraphic(Detail_icon);
						Btn_Detail.setOnAction((e) -> {
							DepotModel depot = getTableView().getItems().get(getIndex());
							tabDepots.getItems().remove(depot);
						});
					}

					@Override
					public void updateItem(Void item, boolean empty) {
						super.updateItem(item, empty);
						// Empty rows show no button, so a click always maps to an existing item.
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

		tabDepots.getColumns().add(colBtn);
	}

	/**
	 * Add delete button column to sous option table
	 * 
	 * Creates a column with a delete button for removing
	 * options from the list
	 */
	private void addButtonSuppToTableSousOption() {
		// Same per-row trash button as the depot table, removing the clicked sub-option from
		// tabOption.
		TableColumn<SousOptionModel, Void> colBtn = null;
		if (FXMLLoginController.user.getLangage().equals("fr"))
		colBtn = new TableColumn("Plus info");
		if (FXMLLoginController.user.getLangage().equals("arb"))
		colBtn = new TableColumn("المزيد");
		Callback<TableColumn<SousOptionModel, Void>, TableCell<SousOptionModel, Void>> cellFactory = new Callback<TableColumn<SousOptionModel, Void>, TableCell<SousOptionModel, Void>>() {
			@Override
			public TableCell<SousOptionModel, Void> call(final TableColumn<SousOptionModel, Void> param) {
				JFXButton Btn_Detail = new JFXButton("");
				final TableCell<SousOptionModel, Void> cell = new TableCell<SousOptionModel, Void>() {

					{
						FontAwesomeIconView Detail_icon = new FontAwesomeIconView();
						Detail_icon.setGlyphName("TRASH");
						Detail_icon.setFill(Color.WHITE);
						Detail_icon.setSize("15");
						Btn_Detail.setStyle("-fx-background-color:#129efb;-fx-boder-ridus:12;");
						Btn_Detail.setGraphic(Detail_icon);
						Btn_Detail.setOnAction((e) -> {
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
							setGraphic(Btn_Detail);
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
	 * Mapping cells in list
	 */
	private void setCellTableSousOption() {
		// The string is a JavaBean property name looked up on SousOptionModel by reflection.
		col_desg1.setCellValueFactory(new PropertyValueFactory<>("Designation"));

	}

	/**
	 * Mapping cells in list
	 */
	private void setCellTableDepots() {
		// Property names are resolved by reflection on DepotModel; a name with no matching getter
		// leaves the column blank.
		col_desg.setCellValueFactory(new PropertyValueFactory<>("Designation"));
		col_adresse.setCellValueFactory(new PropertyValueFactory<>("Adresse"));
	}

	/**
	 * Vérifier, si l'option existe déjà dans la liste des options
	 * 
	 * @param Option
	 * @return true si l'option est déjà dans la liste
	 */
	private boolean HasOption(SousOptionModel Option) {
		// Linear scan that matches by id, not by object identity, so a separately fetched copy of
		// a listed option still counts as present.
		for (int i = 0; i < tabOption.getItems().size(); i++) {
			if (tabOption.getItems().get(i).getId().equals(Option.getId()))
				return true;

		}
		return false;
	}

	/**
	 * Vérifier, si le dépôt existe déjà dans la liste des dépôts
	 * 
	 * @param Depot
	 * @return true si le dépôt est déjà dans la liste
	 */
	private boolean Hasdepot(DepotModel Depot) {
		// Same id-based scan as HasOption, over the depot table's current items.
		for (int i = 0; i < tabDepots.getItems().size(); i++) {
			if (tabDepots.getItems().get(i).getId().equals(Depot.getId()))
				return true;

		}
		return false;
	}

	/**
	 * Récupère les détails de l'exemplaire depuis le serveur :
	 * galerie, sous options et dépôts
	 */
	private void GetLesListesExemplaire(String id) throws Exception {
		// Only Depots is cleared here; galleryTMP and optionTMP are appended to. The "data" object
		// must contain a "depots" array, while "galerie" and "sousOptions" are optional.
		Depots.clear();
		System.out.println("details exm route : " + ExternalRoute.getRouteDetailsExemplaire((id)));
		JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsExemplaire((id))).getJSONObject("data");
		exemplaire = ExemplaireModel.fromJson(objectTMP, null);
		JSONArray listDepos = objectTMP.getJSONArray("depots");
		if (objectTMP.has("galerie")) {
			JSONArray Galerie = objectTMP.getJSONArray("galerie");
			for (int i = 0; i < Galerie.length(); i++) {
				ModeleImage image = new ModeleImage();
				// Each gallery entry contributes an "id" and an "image" value, both read through
				// toString.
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
			// Each depot entry wraps its depot in "depot_details" and carries
			// "quantiteTotaleDepot", stored as this copy's quantity in that depot.
			DepotModel depot = DepotModel.fromJson(listDepos.getJSONObject(Produit).getJSONObject("depot_details"));
			depot.setQuantiteParExemplaire(listDepos.getJSONObject(Produit).get("quantiteTotaleDepot").toString());
			Depots.add(depot);
		}

	}

	/**
	 * Remplir la liste des soisoption.
	 * 
	 * @param sous_option
	 */
	private void RemplirListSousoption(ObservableList<SousOptionModel> sous_option) {
		// An empty list removes the options box from its parent; otherwise the given list becomes
		// the option table's items.
		if (sous_option.isEmpty()) {
			Vbox_options.setVisible(false);
			element1.getChildren().remove(Vbox_options);
		} else {
			tabOption.setItems(sous_option);
		}
	}

	/**
	 * Pressing Enter runs the same save as the Valider button, with the same checks.
	 */
	@FXML
	private void KeysEvents(KeyEvent event) throws Exception {
		KeyCode keyCode = event.getCode();
		if (keyCode == KeyCode.ENTER)
			AjouterArticle();
	}

	/**
	 * Load French version
	 */
	@FXML
	public void VersionFR() {
		// Sets the French texts; prompt texts show only while a field is empty.
		fx_title.setText("Informations d'article");
		Reference.setPromptText("Référence");
		Rang.setPromptText("Rang");
		prix_gros.setPromptText("Prix vente en gros ");
		prix_details.setPromptText("Prix de vente en détails ");
		proc_remise.setPromptText("pourcentage aug par facilité ");
		limite.setPromptText("Limite en stock ");
		fx_option.setText("Sous options");
		fx_depot.setText("Dépôts");
		fx_photo.setText("Photos");
		label_code_barre.setText("Généré code barre automatique ");
		btn_addphoto.setText("Ajouter");
		btn_adddepot.setText("Ajouter");
		btn_addoption.setText("Ajouter");
		is_code_barre_fx.setText("code barre manuelle ");
		valider.setText("Valider");
		annuler.setText("Annuler");
		col_desg1.setText("Désignation");
		col_desg.setText("Désignation");
		col_adresse.setText("Adresse");
		code_barre_manuelle.setPromptText("code barre manuelle");
		
		
	}

	/**
	 * Load Arabic version
	 */
	@FXML
	public void VersionArb() {
		
		// Sets the Arabic texts; unlike VersionFR it also sets the fx_desg1 and fx_adresse labels.
		fx_title.setText("معومات المنتج");
		Reference.setPromptText("مرجع المنتج");
		Rang.setPromptText("الترتيب");
		prix_gros.setPromptText("سعر البيع بالجملة  ");
		prix_details.setPromptText("سعر البيع بالتجزئة ");
		proc_remise.setPromptText("نسبة الزيادة عند البيع بالتقسيط  ");
		limite.setPromptText("الحدالادنى لتخزين");
		
		fx_option.setText("الفئات");
		fx_depot.setText("المخازن");
		fx_photo.setText("صور المنتج");
		label_code_barre.setText("انشاء الباركود الخاص بالمنتج ");
		btn_addphoto.setText("أضف");
		btn_adddepot.setText("أضف");
		btn_addoption.setText("أضف");
		is_code_barre_fx.setText("الباركود يدويا ");
		valider.setText("التأكيد");
		annuler.setText("الالغاء");
		fx_desg1.setText("الاسم");
		fx_adresse.setText("العنوان");

		col_desg1.setText("التسمية");
		col_desg.setText("التسمية");
		code_barre_manuelle.setPromptText("الباركود يدوي");
	
	}


	/**
	 * Open dialog to add a new price
	 * 
	 * Opens DetailsPrixExemplaire window to create a new price
	 * 
	 * @param ev action event
	 * @throws IOException if FXML loading fails
	 * @throws Exception if other error occurs
	 */
	@FXML
	private void AjouterPrix(ActionEvent ev) throws IOException, Exception {
		// In edit mode the price dialog receives the loaded record; otherwise it opens without
		// one.
		WindowsComponent windowsTMP = new WindowsComponent();
		FXMLLoader fxmlLoader = new FXMLLoader(
				getClass().getResource("/torlabex/PrixExemplaire/DetailsPrixExemplaire.fxml"));
		Parent root = fxmlLoader.load();
		DetailsPrixExemplaireController controller = fxmlLoader.getController();

		if (isUpdated)
			controller.initWindowForUpdate(windowsTMP, isUpdated, exemplaire);
		else
			controller.initWindow(windowsTMP, isUpdated);

		windowsTMP.OpenWithParametrs(root, "Ajouter prix", false);

		// GetNewPrix is read after the dialog call returns; null means no price was made, and the
		// table is refreshed either way.
		if (controller.GetNewPrix() != null) {
			TablePrix.getItems().add(controller.GetNewPrix());

		}
		TablePrix.refresh();
	}

	/**
	 * Open the price list sidebar
	 * 
	 * Displays all prices for the current article in a table
	 * 
	 * @throws JSONException if JSON parsing fails
	 * @throws Exception if other error occurs
	 */
	@FXML
	private void OpenSideBarreListePrix() throws JSONException, Exception {
		// Prices are fetched only when a record is loaded. Each is tagged with the exemplaire id
		// so the delete action knows to call the server for it.
		if (exemplaire != null) {
			ListePrix.clear();
			JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllPrixExemplaire(exemplaire.getId())).getJSONObject("data");
			JSONArray element = objectTMP.getJSONArray("prix_liste");
			for (int i = 0; i < element.length(); i++) {
				ModelePrixExemplaire prix = ModelePrixExemplaire.fromJson(element.getJSONObject(i));
				prix.setIdExemplaire(exemplaire.getId());
				ListePrix.add(prix);
			}

			// Replaces the table's items with the fetched list, so rows added earlier through
			// AjouterPrix are no longer shown.
			TablePrix.setItems(ListePrix);
		}
		AnchorListePrix.setVisible(true);
		FadeTransition fadeTransition = new FadeTransition(Duration.INDEFINITE, AnchorListePrix);
		fadeTransition.setFromValue(1);
		fadeTransition.setToValue(0);
		fadeTransition.play();

	}

	/**
	 * Close the price list sidebar
	 * 
	 * Hides the price list panel
	 * 
	 * @param ev mouse event
	 */
	@FXML
	private void Exit(MouseEvent ev) {
		// Only hides the price panel; its rows remain in TablePrix.
		AnchorListePrix.setVisible(false);
	}

	/**
	 * Setup cell value factories for the price table
	 * 
	 * Binds table columns to model properties
	 */
	private void setCallTablePrix() {
		// Binds the price columns by property name on ModelePrixExemplaire.
		designation.setCellValueFactory(new PropertyValueFactory<>("Designation"));
		montant.setCellValueFactory(new PropertyValueFactory<>("montant"));
	}

	/**
	 * Opens the price dialog for an existing price object; the menu action that calls it refreshes
	 * TablePrix afterwards.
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
	 * Add action button column to price table
	 * 
	 * Creates a column with a menu button for editing
	 * and deleting prices
	 */
	private void addButtonToTablePrix() {
		// Builds a per-row menu with edit and delete entries; the menu item labels are set only
		// for "fr" or "arb".
		TableColumn<ModelePrixExemplaire, Void> colBtn = null;
		if (FXMLLoginController.user.getLangage().equals("fr"))
		colBtn = new TableColumn("Plus info");
		if (FXMLLoginController.user.getLangage().equals("arb"))
		colBtn = new TableColumn("المزيد");

		Callback<TableColumn<ModelePrixExemplaire, Void>, TableCell<ModelePrixExemplaire, Void>> cellFactory = new Callback<TableColumn<ModelePrixExemplaire, Void>, TableCell<ModelePrixExemplaire, Void>>() {
			@Override
			public TableCell<ModelePrixExemplaire, Void> call(final TableColumn<ModelePrixExemplaire, Void> param) {
				final TableCell<ModelePrixExemplaire, Void> cell = new TableCell<ModelePrixExemplaire, Void>() {
					private MenuItem item1=null, item2=null;
					private final MenuButton btn = new MenuButton();

					{
						if (FXMLLoginController.user.getLangage().equals("fr")){
							item1 =new MenuItem("Modifier");
							item2 = new MenuItem("Supprimer");
						}
						if (FXMLLoginController.user.getLangage().equals("arb")){
							item1 =new MenuItem("تغيير");
							item2 = new MenuItem("حذف");
						}
						FontAwesomeIconView more = new FontAwesomeIconView();
						more.setGlyphName("ELLIPSIS_H");
						more.setFill(Color.BLACK);
						more.setSize("15");
						FontAwesomeIconView update = new FontAwesomeIconView();
						update.setGlyphName("PENCIL");
						update.setFill(Color.BLACK);
						update.setSize("15");
						item1.setGraphic(update);
						FontAwesomeIconView delete = new FontAwesomeIconView();
						delete.setGlyphName("TRASH");
						delete.setFill(Color.BLACK);
						delete.setSize("15");
						item2.setGraphic(delete);
						btn.getItems().add(item1);
						btn.getItems().add(item2);
						btn.setGraphic(more);
						
						item1.setOnAction((e) -> {
							// The row is found through getIndex because the column holds no value.
							ModelePrixExemplaire element = getTableView().getItems().get(getIndex());
							try {
								Modifierprix(element);
								TablePrix.refresh();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						});
						item2.setOnAction((e) -> {
							ModelePrixExemplaire element = getTableView().getItems().get(getIndex());
							Alert alert = new Alert(AlertType.CONFIRMATION);
							if (FXMLLoginController.user.getLangage().equals("fr")){
								alert.setTitle("Avertissement");
								alert.setHeaderText("Suppression :   ");
								alert.setContentText("Voulez-vous vraiment supprimer ce prix ?");
							}
							if (FXMLLoginController.user.getLangage().equals("arb")){
								alert.setTitle("تحذير");
								alert.setHeaderText("حذف :   ");
								alert.setContentText("هل أنت متأكد أنك تريد حذف هذا السعر؟");
							}
							alert.showAndWait();
							if (alert.getResult().getText().equals("OK")) {

								// Only prices with an exemplaire id are deleted on the server, and
								// the server's reply is shown as the message text.
								if (element.getIdExemplaire() != null) {
									try {
										String result = NetworkApi
												.httpPostDelete(ExternalRoute.getRouteDeletePrixExemplaire(
														element.getIdExemplaire(), element.getId()));
										Alert Message = new Alert(AlertType.INFORMATION);
										if (FXMLLoginController.user.getLangage().equals("fr")){
											Message.setTitle("Information");
											Message.setHeaderText("Suppression :   ");
										}
										if (FXMLLoginController.user.getLangage().equals("arb")){
											Message.setTitle("معلومة");
											Message.setHeaderText("حذف :   ");
										}
										Message.setContentText(result);
										Message.showAndWait();
									} catch (Exception ex) {
										System.out.println("err supp " + ex);
									}
								}

								// After confirmation the row leaves the table even when the server
								// call threw, since the error is only printed.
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
							setGraphic(btn);
						}
					}

				};
				return cell;
			}
		};

		colBtn.setCellFactory(cellFactory);

		TablePrix.getColumns().add(colBtn);
	}

}
