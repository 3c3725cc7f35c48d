/*
 * JavaFX controller for a dialog that creates or edits an article model (a product template). On
 * initialize it sets label texts for the user's language, loads categories and brands from the
 * HTTP API into lists that line up with their combo boxes, and fills the sale-type and unit
 * choices. Choosing an image turns the file into a base64 data URI held in imageFile.
 * AjouterModele checks the form, builds a ModeleArticleModel and posts it to the update or the
 * create route depending on whether initForUpdate was called, then closes the window passed in by
 * initWindow or initForUpdate.
 */
package torlabex.ArticlesModelPackage;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextArea;
import com.jfoenix.controls.JFXTextField;

import torlabex.Categories.DetailCategorieController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Marques.DetailsMarqueController;
import torlabex.Models.MarqueModel;
import torlabex.Models.ModeleArticleModel;
import torlabex.Models.ModeleCategorieProduit;
import torlabex.Models.SimpleModel;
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
import java.util.ResourceBundle;
import java.util.stream.Collectors;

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
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form state lives in fields shared between the FXML handlers, so a handler may depend on a field
 * set by another handler or by initForUpdate.
 */
public class DetailProduitController implements Initializable {
    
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
     * Opened in selectImage and read to the end and closed by encodeImage, so it must be set just
     * before each encodeImage call.
     */
    FileInputStream FileChoisie;
    FileOutputStream FileCreer;
     /**
      * Default preview shown by initImage, opened as a filesystem path through new File.
      */
     String FileSource ="/torlabex/ImagePackage/iphone.jpg";

    private boolean UploadeImage=false;

    public Image ImageCondidat;
    private Stage StageDialog;
    @FXML
    private JFXTextField fxAdresse;
    /**
     * Base64 data URI sent as the model image; stays null until an image is chosen and becomes an
     * empty string after initImage.
     */
    String imageFile;
    String image_name;
    /**
     * Extension after the last dot of the chosen file name, e.g. "photo.png" gives "png"; with no
     * dot, lastIndexOf returns -1 and the whole name is used.
     */
    String format;
    /**
     * Set only by initForUpdate; picks the update route over the create route in AjouterModele.
     */
    private boolean isUpdated = false;
    String ArticleID ="";
    /**
     * Static, so the last directory browsed is shared by every instance of this dialog in the JVM.
     */
    private static String path = "C:\\";
    WindowsComponent currentWindow ;
    /**
     * Category id sent with the model; preset by initForUpdate and replaced by the selected
     * category's id when that id is not null.
     */
    String ID_Categorie = null;
    /**
     * Static and rebuilt by GetListeMarques; its order matches the items of the type combo, so a
     * combo index is also an index into this list.
     */
    static ObservableList<MarqueModel> listMarques = FXCollections.observableArrayList();
    /**
     * Categories in the same order as the items of the categorie combo, which lets AjouterModele
     * find the entry by selected index.
     */
    private ObservableList<ModeleCategorieProduit> RecevedDataHttp = FXCollections.observableArrayList();
    @FXML
    private Label fx_select_image;
    @FXML
    private Label fx_descrip;
    @FXML
    private JFXButton btn_add;
    @FXML
    private Label fx_titre;
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Any exception from the language setup or either fetch is swallowed; because categories
        // load first in the same try, a failed category fetch also skips loading brands.
        try {
            // Any language other than "fr" or "arb" keeps the texts from the FXML.
            if(FXMLLoginController.user.getLangage().equals("fr")){
                 VersionFR();
             }
             if(FXMLLoginController.user.getLangage().equals("arb")){
                 VersionArb();
             }
            GetListeCategorie();
            GetListeMarques();
        } catch (Exception e) {
        }
   
       
         // LoadTypeVente runs before VefChamps adds its listener, so the initial "Piece" value
         // does not fire it; LoadTypeVente sets the matching unit itself.
         LoadTypeVente();
         VefChamps();
        // The tooltip is installed when the mouse leaves the button, so it first shows on the
        // hover after that, and each exit installs a new one.
        add_categorie.setOnMouseExited((evt) -> {
                Tooltip tooltip = new Tooltip("Ajouter une nouvelle catégorie");
                Tooltip.install(add_categorie, tooltip);
    });

    }
     @FXML
    void selectImage(MouseEvent event) throws FileNotFoundException, IOException, Exception {         
        FileChooser = new FileChooser();
             try{
            // If setting the remembered directory throws, the dialog falls back to C:\.
            FileChooser.setInitialDirectory(new File(path));
             }catch(Exception ex){
                 FileChooser.setInitialDirectory(new File("C:\\"));
             }
        file=FileChooser.showOpenDialog(StageDialog);

        if (file != null) {
            // Remembers the folder of the picked file so the next dialog opens there; a cancelled
            // dialog leaves path unchanged.
            path = file.getParent();
        }
        System.out.println("path :"+path);

               if (file != null) {
                   try{
                            // Any failure in this block shows a localized error and calls
                            // initImage, which resets the preview and clears the stored image
                            // data.
                            ImageCondidat = new Image(file.toURI().toString());
                            format = file.getName().substring(file.getName().lastIndexOf('.') + 1);
                            image.setImage(ImageCondidat);
                            image.setPreserveRatio(true);
                            FileChoisie = new FileInputStream(file);
                            // Must follow the stream creation and the format assignment, because
                            // encodeImage reads FileChoisie and puts format in the data URI.
                            imageFile=encodeImage();
                            image_name = file.getName().trim();
                    }catch(Exception ex){
                        
                    System.out.println("------------------------------>"+ex);
                   Alert alert = new Alert(Alert.AlertType.ERROR);
                  if(FXMLLoginController.user.getLangage().equals("fr"))
                   {  
                    alert.setTitle("Erreur");alert.setHeaderText("Erreur :   IMAGE ");
                    alert.setContentText("l'image est incompatible ,changer l'image SVP");
                
                 }
                  if(FXMLLoginController.user.getLangage().equals("arb"))
                   {  
                      alert.setTitle("خطأ");alert.setHeaderText("خطأ :   الصورة ");
             alert.setContentText("الصورة غير متوافقة، يرجى تغيير الصورة");
                
                 }
                 alert.showAndWait();
                  initImage();
                    }
               }

            // Set at the end of every call, including when the chooser was cancelled.
            UploadeImage=true;
        
    }
      /**
       * Copies FileChoisie in 2048-byte chunks until read returns -1, then prefixes
       * "data:image/<format>;base64,"; for example 3 bytes encode to 4 base64 characters after the
       * prefix.
       */
      public String encodeImage() throws Exception {
        int bufLength = 2048;
        byte[] buffer = new byte[bufLength];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int readLength;
        while ((readLength = FileChoisie.read(buffer, 0, bufLength)) != -1) {
            out.write(buffer, 0, readLength);
        }
       byte[] data = out.toByteArray();
             
         String imageString = "data:image/"+format+";base64,";
	 imageString +=Base64.getEncoder().encodeToString(data);
         System.out.println("code base64"+imageString);
        // Both streams are closed only after a complete read, since an exception in the loop skips
        // these lines.
        out.close();
        FileChoisie.close();
        return imageString;
    }
      /**
       * Resets the preview to FileSource and empties imageFile and image_name, so a rejected image
       * is never posted.
       */
      void initImage() throws Exception{
          
                File f = new File(FileSource);
	System.err.println("image PATH"+FileSource);    
        ImageCondidat = new Image(f.toURI().toString());
                image.setImage(ImageCondidat);
                imageFile="";
                image_name="";
    }
     @FXML
    private void AjouterModele() throws Exception {
       // Does nothing when the designation is empty and every combo is null; otherwise the checks
       // below run in order and report only the first missing field.
       if(!Designation.getText().isEmpty() || type_vente.getValue()!=null || unite_vente.getValue()!=null || categorie.getValue()!=null)
       {
           if(Designation.getText().isEmpty())
           {
               if(FXMLLoginController.user.getLangage().equals("fr"))
              CustomAlerts.EmptyField("Pour ajouter un modele d'article, vous devez remplir le champ désignation !");
              if(FXMLLoginController.user.getLangage().equals("arb"))
              CustomAlerts.EmptyField("لإضافة نموذج المنتج، يجب عليك ملء حقل التعيين!");
             
           }else if(type_vente.getValue()==null)
           {
               if(FXMLLoginController.user.getLangage().equals("fr"))
             CustomAlerts.EmptyField("Pour ajouter un modele d'article, vous devez remplir le champ type !");
              if(FXMLLoginController.user.getLangage().equals("arb"))
              CustomAlerts.EmptyField("لإضافة نموذج المنتج، يجب عليك ملء حقل النوع!");
           }else if(unite_vente.getValue()==null)
           {
               if(FXMLLoginController.user.getLangage().equals("fr"))
              CustomAlerts.EmptyField("Pour ajouter un modele d'article, vous devez remplir le champ unité de vente !");
              if(FXMLLoginController.user.getLangage().equals("arb"))
              CustomAlerts.EmptyField("لإضافة نموذج صنف، يجب عليك ملء حقل وحدة المبيعات!");
           }else if(categorie.getValue()==null)
           {
               if(FXMLLoginController.user.getLangage().equals("fr"))
              CustomAlerts.EmptyField("Pour ajouter un modele d'article, vous devez remplir le champ catégorie !");
              if(FXMLLoginController.user.getLangage().equals("arb"))
              CustomAlerts.EmptyField("لإضافة قالب المنتج، يجب عليك ملء حقل الفئة!");
           }else{
                ModeleArticleModel NewModelArticle=new ModeleArticleModel();
                MarqueModel marqueTMP = null;
                // The brand is optional; a selected index of -1 means none was chosen and no brand
                // is set.
                if(type.getSelectionModel().getSelectedIndex() >= 0 && listMarques.get(type.getSelectionModel().getSelectedIndex())!= null)
                {
                    marqueTMP=listMarques.get(type.getSelectionModel().getSelectedIndex());
                    NewModelArticle.setMarque(marqueTMP);
                }
                 NewModelArticle.setDesignation(Designation.getText());
                 NewModelArticle.setType(type_vente.getSelectionModel().getSelectedItem());
                 
                 // Reads the category by the combo's selected index, which relies on
                 // GetListeCategorie building both lists in the same order.
                 if(RecevedDataHttp.get(categorie.getSelectionModel().getSelectedIndex()).getId()!=null)
                 {
                 ID_Categorie=RecevedDataHttp.get(categorie.getSelectionModel().getSelectedIndex()).getId();
                 }
                 NewModelArticle.setIdCategorie(ID_Categorie);
                 System.out.println("id marque :"+(marqueTMP != null ? marqueTMP.getId() : null));
                 NewModelArticle.setImage(imageFile);
                 NewModelArticle.setDescription(description.getText());
                 NewModelArticle.setUnite(unite_vente.getSelectionModel().getSelectedItem());
                 // Both branches use POST; only the route differs, and the update route carries
                 // the ArticleID given by initForUpdate.
                 if(isUpdated)
                NetworkApi.httpPost(ModeleArticleModel.toJson(NewModelArticle),ExternalRoute.getRouteUpdateArticleModel(ArticleID));
                else
                NetworkApi.httpPost(ModeleArticleModel.toJson(NewModelArticle),ExternalRoute.getRoutePostArticleModel());
                // currentWindow must have been set by initWindow or initForUpdate before the form
                // is submitted.
                currentWindow.Close();
           }
       }
        
    
    }
    private void VefChamps() {
             // Rebuilds the unit list whenever the sale type changes; for example "Balance" offers
             // the seven weight units from G to Hg, and a type outside the three known ones leaves
             // the list as it is.
             type_vente.valueProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                   
                   
                     if(type_vente.getSelectionModel().getSelectedItem().equals("Piece"))
                    {
                    unite_vente.getItems().clear();
                    unite_vente.getItems().add("Piece");
                    }
                    
                     if(type_vente.getSelectionModel().getSelectedItem().equals("Balance"))
                    {
                         unite_vente.getItems().clear();
                        unite_vente.getItems().add("G");
                        unite_vente.getItems().add("Mg");
                        unite_vente.getItems().add("Cg");
                        unite_vente.getItems().add("Dg");
                        unite_vente.getItems().add("Kg");
                        unite_vente.getItems().add("Dag");
                        unite_vente.getItems().add("Hg");
                    }if(type_vente.getSelectionModel().getSelectedItem().equals("Diametre"))
                    {
                        unite_vente.getItems().clear();
                        unite_vente.getItems().add("M");
                        unite_vente.getItems().add("DM");
                        unite_vente.getItems().add("CM");
                        unite_vente.getItems().add("MM");
                        unite_vente.getItems().add("DAM");
                        unite_vente.getItems().add("HM");
                        unite_vente.getItems().add("KM");
                    }
                   
                 
                }
            });
             // Resets the brand text colour to black once a brand is chosen.
             type.valueProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                   if(type.getValue()!= null)
                    type.setStyle("-fx-text-fill:#000000;");
                 
                }
            });
    }

    
    /**
     * Expects a JSON object with a "data" array; clearing first and then replacing the combo items
     * keeps the two lists aligned by index after every reload.
     */
    private void GetListeCategorie() throws Exception {
        RecevedDataHttp.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCategorieNonpagine());
        JSONArray element = objectTMP.getJSONArray("data");
        for (int Categorie = 0; Categorie < element.length(); Categorie++) {
             RecevedDataHttp.add(ModeleCategorieProduit.fromJson(element.getJSONObject(Categorie)));
        }
        categorie.setItems(RecevedDataHttp.stream().map(SimpleModel::getDesignation).collect(Collectors.toCollection(FXCollections::observableArrayList)));
    }

       /**
        * Adds items without clearing type_vente, so it is meant to run once, from initialize.
        */
       private void LoadTypeVente() {
        type_vente.getItems().add("Piece");
        type_vente.getItems().add("Balance");
        type_vente.getItems().add("Diametre");
        type_vente.setValue("Piece");
         unite_vente.getItems().clear();
        unite_vente.getItems().add("Piece");
        unite_vente.setValue("Piece");
    }
    public void initWindow(WindowsComponent currentWindow) {
        this.currentWindow = currentWindow;
    }
     /**
      * Must run after the FXML load so the combos and their lists already exist; data.getMarque()
      * is dereferenced, so the model must carry a brand.
      */
     public void initForUpdate(ModeleArticleModel data, WindowsComponent windTMP) {
        this.isUpdated = true;
         this.currentWindow = windTMP;
        this.ArticleID = data.getIdProduits();
        this.Designation.setText(data.getDesignation());
        this.description.setText(data.getDescription());
        this.type.setValue(data.getMarque().getDesignation()); 
        this.categorie.setValue(data.getDesignationCategorie());
        ID_Categorie=data.getIdCategorie();
        this.categorie.setPromptText(data.getDesignationCategorie());
         // Setting the sale type fires the VefChamps listener, which refills unite_vente before
         // the unit value is set just below.
         this.type_vente.setValue(data.getType()); 
         this.type_vente.setPromptText(data.getType());
          Image i = new Image(data.getImage()); 
          this.unite_vente.setValue(data.getUnite());
               this.unite_vente.setPromptText(data.getUnite());
          this.image.setImage(i);
    }
  

  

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
     * Clears and refills the shared brand list, then selects the first brand so a brand is
     * preselected by default.
     */
    private void GetListeMarques() throws Exception {
        listMarques.clear();
                    JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllMarqueModele());
                    JSONArray element = objectTMP.getJSONArray("data");
                    for(int i=0; i<element.length(); i++){
                    listMarques.add(MarqueModel.fromJson(element.getJSONObject(i)));
                    }
                type.setItems(listMarques.stream().map(SimpleModel::getDesignation).collect(Collectors.toCollection(FXCollections::observableArrayList)));
                type.getSelectionModel().select(0);
              
    }
    
  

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

    @FXML
    private void KeysEvents(KeyEvent event) throws Exception {
        KeyCode keyCode = event.getCode();
        if (keyCode == KeyCode.ENTER) {           
                    AjouterModele();      
        }
    }
     @FXML
    public void VersionFR(){  
        fx_titre.setText("Ajouter le modèle d'article");
        Designation.setPromptText("Désignation");
        type_vente.setPromptText("Type de Vente");
        unite_vente.setPromptText("Unité de vente");
        categorie.setPromptText("Catégorie");
        type.setPromptText("Marque");
        fx_descrip.setText("Déscription");
        fx_select_image.setText("Sélectionner l'image d'article");
        btn_add.setText("Ajouter");
        
    }
    @FXML
    public void VersionArb(){
         fx_titre.setText("أضف نموذج جديد للمنتج");
        Designation.setPromptText("الاسم");
        type_vente.setPromptText("صنف البيع");
        unite_vente.setPromptText("وحدة البيع");
        categorie.setPromptText("الفئة");
        type.setPromptText("العلامة التجارية");
        fx_descrip.setText("الوصف");
        fx_select_image.setText("أنقر لاضافة صورة للمنتج");
        btn_add.setText("تأكيد الاضافة");
        
    }
    
}
