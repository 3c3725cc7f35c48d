/*
 * Form for creating or editing a service type (designation, amount, detail, reference, photo),
 * which posts the result as JSON to the server. After loading, the opener must call initWindow,
 * initSousCategorie or initForUpdate to supply the window to close. initForUpdate also fills the
 * fields and sends the submit to the update route for the given id. Listeners installed in
 * initialize show required-field warnings and strip non-digits from the amount. A picked image is
 * read in full and kept in imageFile as a base64 data URI, which becomes the photo. Submitting
 * works through the button or the Enter key.
 */
package torlabex.Service;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextArea;
import com.jfoenix.controls.JFXTextField;

import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.TypeServiceModele;
import torlabex.Routage.ExternalRoute;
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

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.json.JSONException;

public class DetailServiceController implements Initializable {

    @FXML
    private JFXTextField Designation;
    @FXML
    private Label isEmpty;
    @FXML
    private Label titre;
/**
 * Chooses the update route over the create route in AjouterCategorie; set only by initForUpdate.
 */
private boolean isUpdated = false;
    private boolean isSousCategorie=false;
    @FXML
    private JFXTextField montant;
    @FXML
    private Label isEmpty1;
    @FXML
    private JFXTextArea detail;
    @FXML
    private JFXTextField ref;
    @FXML
    private ImageView image;
    /**
     * Id of the record given to initForUpdate or initSousCategorie; the update route is built from
     * it.
     */
    String CategorieID="";
      WindowsComponent currentWindow;
      /**
       * Null until an image is picked, then a data URI; a failed pick sets it to "" through
       * initImage. AjouterCategorie sends any non-null value as the photo.
       */
      String imageFile = null;
      String image_name;
      String format;
      FileInputStream FileChoisie;
      public String imageName;
      public String imageCode;
       FileOutputStream FileCreer ;
       /**
        * initImage opens this path through java.io.File, so it is resolved on the file system and
        * not on the classpath.
        */
       String FileSource ="/torlabex/ImagePackage/iphone.jpg";
      private boolean UploadeImage = false;
     private FileChooser FileChooser;
     private File file;
     private Stage StageDialog;
     public Image ImageCondidat;
     @FXML
     private JFXButton valider;


    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        if (FXMLLoginController.user.getLangage().equals("fr"))
           {
                VersionFR();
            }
            if (FXMLLoginController.user.getLangage().equals("arb"))
            {
                VersionArb();
            }
        VerfChamps();
        
    }    
    
    public void initWindow(WindowsComponent currentWindow) {
        this.currentWindow=currentWindow;
    }
    
    public void initSousCategorie(WindowsComponent currentWindow,TypeServiceModele data){
         this.currentWindow=currentWindow;
        isSousCategorie=true;
        CategorieID=data.getId();
        titre.setText("Ajouterer sous catégorie");
    }
    /**
     * Runs after initialize, so its title replaces the language title. The stored photo string is
     * given to Image as a URL, and imageFile stays null, so no photo is sent unless a new image is
     * picked.
     */
    public void initForUpdate(TypeServiceModele data,WindowsComponent windTMP){
        isUpdated=true;
        currentWindow=windTMP;
        CategorieID=data.getId();
        titre.setText("Modifier service");
         Designation.setText(data.getDesignation());
         montant.setText(data.getMontant());
         if(data.getPhoto()!=null){
             Image i = new Image(data.getPhoto());
             image.setImage(i);
         }
         if(data.getDetail()!=null){
             detail.setText(data.getDetail());
         }
         if(data.getReference()!=null){
             ref.setText(data.getReference());
         }
        
    }
    /**
     * Called once from initialize; each listener fires on every text change.
     */
    private void VerfChamps() {
        Designation.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (Designation.getText().isEmpty()) {
                    isEmpty.setText("désignation de service est oblégtoire !!");
                    isEmpty.setStyle("-fx-text-fill:red");
                    
                } else {
                    isEmpty.setText("");
                }
            }
        });
         // montant has two listeners: this one for the empty warning and the next one for the
         // digit filter.
         montant.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (montant.getText().isEmpty()) {
                    isEmpty1.setText("montant de service est oblégtoire !!");
                    isEmpty1.setStyle("-fx-text-fill:red");
                    
                } else {
                    isEmpty1.setText("");
                }
            }
        });
         //numerique
         montant.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // When the filter calls setText, both listeners fire again with the cleaned value.
                // For example, "12.5a" becomes "125", which then matches \d* and stops the loop;
                // empty text also matches.
                if (!newValue.matches("\\d*")) {
                    montant.setText(newValue.replaceAll("[^\\d]", ""));
                }
            }
        });
    }

    /**
     * Only a non-empty designation is required; detail, photo and reference are set only when
     * present, and montant is sent as typed.
     */
    @FXML
    private void AjouterCategorie() throws JSONException, Exception  {
        if(!Designation.getText().isEmpty()){
           TypeServiceModele service = new TypeServiceModele();
            service.setDesignation(Designation.getText());
            service.setMontant(montant.getText());
            if(!detail.getText().isEmpty())
               service.setDetail(detail.getText()); 
            if(imageFile!=null)
           service.setPhoto(imageFile);
            if(!ref.getText().isEmpty())
           service.setReference(ref.getText());
             // The server reply is ignored; if httpPost throws, the exception propagates before
             // Close, so the window stays open with its input.
             if(isUpdated){
                 NetworkApi.httpPost( TypeServiceModele.toJson(service),ExternalRoute.getRouteUpdateTypeService(CategorieID));
             }else{
                NetworkApi.httpPost( TypeServiceModele.toJson(service),ExternalRoute.getRoutePostTypeService());
             }
            currentWindow.Close();         
        }
    }
     /**
      * Enter in a field wired to this handler submits the same way as the button.
      */
     @FXML
     private void KeysEvents(KeyEvent event) throws Exception {
        KeyCode keyCode= event.getCode();
        if (keyCode==KeyCode.ENTER) {
           AjouterCategorie();
        }
    }
     @FXML
    void selectImage(MouseEvent event) throws FileNotFoundException, IOException, Exception{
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
                    // Text after the last dot, e.g. "logo.png" gives "png"; a name with no dot
                    // gives the whole name, because lastIndexOf returns -1.
                    format = file.getName().substring(file.getName().lastIndexOf('.') + 1);
                    image.setImage(ImageCondidat);
                    image.setPreserveRatio(true);
                    FileChoisie = new FileInputStream(file);
                    // Must come after FileChoisie is opened, because encodeImage reads that stream
                    // to its end and closes it.
                    imageFile = encodeImage();
                    image_name = file.getName().trim();

                } catch (Exception ex) {
                    System.out.println("------------------------------>" + ex);
                    Alert alert = new  Alert(Alert.AlertType.ERROR);
                    if (FXMLLoginController.user.getLangage().equals("fr"))
                    {
                         alert.setTitle("Erreur");
                         alert.setHeaderText("Erreur :   IMAGE ");
                         alert.setContentText("l'image est incompatible ,changer l'image SVP");
                    }
                    if (FXMLLoginController.user.getLangage().equals("arb"))
                    {
                        alert.setTitle("خطأ");
                              alert.setHeaderText("خطأ :   الصورة ");
                              alert.setContentText("الصورة غير متوافقة، يرجى تغيير الصورة");
                    }
                        
                        alert.showAndWait();
                    // After a failed load the preview returns to the default image and imageFile
                    // becomes "".
                    initImage();
                }
            }
            UploadeImage = true;
              
    }
     /**
      * Copies FileChoisie into memory in 2048-byte chunks until read returns -1. For example, a
      * 5000-byte file is read as 2048, 2048 and 904 bytes. It then returns "data:image/" + format
      * + ";base64," followed by the encoded bytes.
      */
     public String encodeImage() throws Exception {

        int bufLength = 2048;
        byte[] buffer = new byte[bufLength];
        //Buffer for storing image data   
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        //For creating byte array from the file.
        int readLength;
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
     * Resets the preview to the default picture and clears the chosen image data to empty strings.
     */
    void initImage() throws Exception {
        File f = new File(FileSource);
        System.err.println("image PATH" + FileSource);
        ImageCondidat = new Image(f.toURI().toString());
        image.setImage(ImageCondidat);
        imageFile = "";
        image_name = "";
    }
    /**
     * The title set here is overwritten when initSousCategorie or initForUpdate runs afterwards.
     */
    @FXML
    public void VersionFR()
    {
        valider.setText("Valider");
        Designation.setPromptText("Désignation");
        titre.setText("Ajouter type service");
        ref.setPromptText("Référence");
        montant.setPromptText("Tarif");
        detail.setPromptText("Détails");


    }
    @FXML
    public void VersionArb()
    {
        valider.setText("تأكيد");
        Designation.setPromptText("الإسم");
        titre.setText("إضافة نوع الخدمة");
        ref.setPromptText("المرجع");
        montant.setPromptText("سعر الخدمة");
        detail.setPromptText("التفاصيل");
    }
    
}
