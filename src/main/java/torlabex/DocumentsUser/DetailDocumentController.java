/*
 * Form for creating or editing a user document. It loads the document types from the server into a
 * combo box, tracks which type is chosen, turns a picked file into a base64 data URI and posts the
 * result as JSON. initialize fills the combo and installs the listener that maps its selection
 * back to a SimpleModel. The caller then uses initWindow for a new document, or one of the
 * initForUpdate methods for an existing one; these also set isUpdate and the current
 * DocumentsModele. Valider picks the update or create route from isUpdate, posts, and closes the
 * stored window, so one of those init methods must run first.
 */
package torlabex.DocumentsUser;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;

import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.DocumentsModele;
import torlabex.Models.SimpleModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailDocumentController implements Initializable {
    @FXML
    private Label titre;

    @FXML
    private JFXTextField Designation;

    @FXML
    private JFXTextField Reference;

    @FXML
    private JFXDatePicker date_exp;

    @FXML
    private TextField fx_file_name;

    @FXML
    private JFXButton btn_add_file;

    @FXML
    private JFXButton valider;

    WindowsComponent currentWindow;

    /**
     * Document being edited or built: set by the init-for-update methods or replaced by add, then
     * serialised by Valider.
     */
    private DocumentsModele document =null;

    /**
     * Data-URI text of the picked file; null until selectFile encodes a file of a known format.
     */
    private String encodage= null;
    boolean isUpdate =false;

    private FileChooser FileChooser;

    private File file;
    private Stage StageDialog;

    /**
     * Type chosen in the combo, kept in step with it by the listener from ChangerTypeDoc.
     */
    private SimpleModel typeDoc =null;

    @FXML
    private JFXComboBox<String>  TypeDocument;

    /**
     * Static list of types shared by all instances. The combo's items are built from it in the
     * same order, so a combo index is an index into this list.
     */
    public static ObservableList<SimpleModel> RecevedDataHttp = FXCollections.observableArrayList();


    /**
     * Initializes the controller class.
     */

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        //affectation language
        if(FXMLLoginController.user.getLangage().equals("fr")){VersionFR();}
        if(FXMLLoginController.user.getLangage().equals("arb")){VersionArb();}

        // A failed type load is logged and the form still opens without the types in the combo;
        // the selection listener is installed either way.
        try {
            GetTypeDocument();
        } catch (Exception ex) {
            Logger.getLogger(DetailDocumentController.class.getName()).log(Level.SEVERE, null, ex);
        }
        ChangerTypeDoc();

    }    

    
    public void initForUpdate(WindowsComponent windowTMP, DocumentsModele document)
    {
        
        currentWindow = windowTMP;
        System.out.println("fichier :" +document.getFichier());

        
        // An empty designation or reference is shown as "/", the same placeholder add and Modf
        // store for an empty reference or designation.
        Designation.setText(document.getDesignation().isEmpty()?"/"
                :document.getDesignation()); 

        Reference.setText(document.getReference().isEmpty()?"/"
                :document.getReference()); 

        // The file field shows the designation plus ".pdf", whatever the stored file's real
        // format. Because the field is non-empty, Modf's check on it passes without a new file.
        fx_file_name.setText(document.getDesignation().isEmpty()?"/"
                :document.getDesignation()+".pdf");

        isUpdate=true;

        // A null or "/" expiry leaves the picker blank; any other text must be in LocalDate's ISO
        // yyyy-MM-dd form, or parse throws.
        if (document.getDateExpiration()!=null&&!document.getDateExpiration().equals("/")) 
            date_exp.setValue(LocalDate.parse(document.getDateExpiration()));

        this.document=document;
        // typeDoc is set before the combo value, so it holds even if the listener finds no
        // matching index; setting the value normally fires the listener, which re-reads the type
        // from the shared list.
        typeDoc =document.getTypeDoc();
        if (typeDoc!=null) {
        TypeDocument.setValue(typeDoc.getDesignation());
        }
    }
    /**
     * Fills the form exactly as initForUpdate does; the two bodies are identical.
     */
    public void initForUpdateListeDocumentExpire(WindowsComponent windowTMP, DocumentsModele document)
    {
        
        currentWindow = windowTMP;
        System.out.println("fichier :" +document.getFichier());

        
        Designation.setText(document.getDesignation().isEmpty()?"/"
                :document.getDesignation()); 

        Reference.setText(document.getReference().isEmpty()?"/"
                :document.getReference()); 

        fx_file_name.setText(document.getDesignation().isEmpty()?"/"
                :document.getDesignation()+".pdf");

        isUpdate=true;

        if (document.getDateExpiration()!=null&&!document.getDateExpiration().equals("/")) 
            date_exp.setValue(LocalDate.parse(document.getDateExpiration()));

        this.document=document;
        typeDoc =document.getTypeDoc();
        if (typeDoc!=null) {
        TypeDocument.setValue(typeDoc.getDesignation());
        }
    }
    
    
    
    @FXML
    void Valider() throws Exception{

        // Update path: Modf edits the loaded document in place, and the document is posted to its
        // id's route even when Modf's checks fail and nothing changes.
        if(isUpdate){
            Modf();
             NetworkApi.httpPost(DocumentsModele.toJsonDocUser(document), 
                    ExternalRoute.getRouteUpdateDocUser(document.getId()));
        }else{
            // The create path needs a designation, a file name, an encoded file and a type; if any
            // is missing it shows a warning and keeps the window open.
            if (Designation.getText().isEmpty() || fx_file_name.getText().isEmpty()
                    || encodage == null || typeDoc == null) {
                Alert alert = new Alert(Alert.AlertType.WARNING);
                alert.setHeaderText(FXMLLoginController.user.getLangage().equals("arb")
                        ? "يرجى ملء جميع الحقول واختيار ملف"
                        : "Veuillez remplir tous les champs et sélectionner un fichier");
                alert.showAndWait();
                return;
            }
            add();
            NetworkApi.httpPost(DocumentsModele.toJsonDocUser(document),
                    ExternalRoute.getRoutePostDocUser());
        }
         
        // The window closes only after the post returns; an exception from either post propagates
        // and leaves it open.
        currentWindow.Close();
    }
     
    //bind: VERSION FR 
    @FXML
    public void VersionFR(){

        valider.setText("Valider");
        Designation.setPromptText("Désignation");
        titre.setText("Document");
        Reference.setPromptText("Référence");
        date_exp.setPromptText("Date d'expiration");
        fx_file_name.setPromptText("Fichier sélectionné");

    }
    //bind: VERSION ARB
    @FXML
    public void VersionArb(){

        valider.setText("تأكيد");
        Designation.setPromptText("الإسم");
        titre.setText("إضافة المستند");
        Reference.setPromptText("المرجع");
        date_exp.setPromptText("تاريخ إنتهاء الصلاحية");
        fx_file_name.setPromptText("إسم المستند");
        TypeDocument.setPromptText("نوع المستند");

    }                

    
    //initilaiser le controleur 

    public void initWindow(WindowsComponent windowTMP)
    {
        currentWindow = windowTMP;

    }
    @FXML
void selectFile() throws FileNotFoundException, IOException, Exception {
        
        //extension disponible pour les fichiers 
        FileChooser.ExtensionFilter pdf = new FileChooser.ExtensionFilter("Text files (*.pdf)", "*.pdf");
        FileChooser.ExtensionFilter word = new FileChooser.ExtensionFilter("Text files (*.docx)", "*.docx");
        FileChooser.ExtensionFilter excel = new FileChooser.ExtensionFilter("Text files (*.xsl)", "*.xls");
        FileChooser.ExtensionFilter txt = new FileChooser.ExtensionFilter("Text files (*.txt)", "*.txt");

        FileChooser = new FileChooser();
        //réstriction de l'extension
        FileChooser.getExtensionFilters().addAll(pdf,word,excel, txt); 
         

        try {
            // The last used folder is tried first; if setting it throws, the dialog starts at C:\
            // instead.
            FileChooser.setInitialDirectory( new File(FXMLInitialController.path));
        } catch (Exception e) {
              FileChooser.setInitialDirectory(new File("C:\\"));
        }
        
         file = FileChooser.showOpenDialog(StageDialog);
        // aucun fichier choisi (dialogue annulé)
        if (file == null) {
            return;
        }
        String name = file.getName();
        // Extension after the last dot, lower-cased: "Rapport.PDF" gives "pdf", and a name with no
        // dot gives "".
        String format = name.lastIndexOf('.') < 0 ? ""
                : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        System.out.println("format de fichier :"+format);
        // Remembers the folder for the next dialog.
        FXMLInitialController.path=file.getParent();
        if(file != null)
        {
        try {
                // encodage is reset first, so a format that no branch below matches leaves it
                // null, and the create path then rejects the form.
                encodage = null; fx_file_name.setText(file.getName());
                
                // Each branch puts a MIME prefix chosen by extension before the base64 content;
                // xls and xlsx share one prefix.
                if (format.equals("txt")) {
                    encodage="data:@file/plain;base64,"+encodeFileToBase64(file.getPath());
                }
                if (format.equals("pdf")) {
                    encodage="data:application/"+format+";base64,"+encodeFileToBase64(file.getPath());

                }
                if (format.equals("docx")) {
                    encodage="data:application/vnd.openxmlformats-officedocument.wordprocessingml.document;base64,"+encodeFileToBase64(file.getPath());

                }
               if (format.equals("xls")||format.equals("xlsx")) {
                encodage="data:application/vnd.openxmlformats-officedocument.spreadsheetml.sheet;base64,"+encodeFileToBase64(file.getPath());

                } 
                        
                
        } catch (Exception ex) { System.out.println("------------------------------>"+ex);

                      
                    
                      // An error while encoding shows a localized error alert, and encodage may
                      // stay null.
                      Alert alert=new Alert(Alert.AlertType.ERROR);

                        if(FXMLLoginController.user.getLangage().equals("fr")){
                             alert.setTitle("Erreur");
                             alert.setHeaderText("Erreur :   Le fichier doit être au format pdf ");
                             alert.setContentText("le fichier est incompatible ,changer fichier SVP");
                        }
                        if(FXMLLoginController.user.getLangage().equals("arb")){
                             alert.setTitle("خطأ");
                             alert.setHeaderText("خطأ :   يجب أن يكون الملف بصيغة pdf ");
                             alert.setContentText("الملف غير متوافق، يرجى تغيير الملف");
                        }
                     alert.showAndWait();
        }}
    }
 /**
  * Reads the whole file with one read call into an array sized to the file's length and returns
  * its standard base64 text; on IOException it prints the stack trace and returns null.
  */
 private static String encodeFileToBase64(String filePath){
        File file = new File(filePath);
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            fileInputStream.read(bytes);
            return Base64.getEncoder().encodeToString(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    private void add(){
         // Always replaces document with a new model, then fills it only if every create check
         // passes, so a failed check leaves an empty model.
         document =new DocumentsModele();
         if (! Designation.getText().isEmpty() && 
                 !fx_file_name.getText().isEmpty()&&
                 encodage!=null&&typeDoc!=null) {
             
            if(!Reference.getText().isEmpty())
                document.setReference(Reference.getText());
            else document.setReference("/");
             
            // An empty encoding string leaves fichier unset.
            if(!encodage.isEmpty())document.setFichier(encodage);
        
            if (typeDoc!=null) {
                document.setTypeDoc(typeDoc);
            }

            if(!Designation.getText().isEmpty()) document.setDesignation(Designation.getText());
            else  document.setDesignation("/");
            
            // The date is stored as LocalDate.toString in yyyy-MM-dd form; with no date the field
            // stays unset.
            if (date_exp.getValue() != null)
                document.setDateExpiration(date_exp.getValue().toString());
         }
    }    
    /**
     * Edits the existing document only when designation, file name and type are present; an empty
     * reference falls back to "/".
     */
    private void Modf(){ 
         if (  
                 !Designation.getText().isEmpty() && !fx_file_name.getText().isEmpty()&&
                 typeDoc!=null
         ) {
             
            if(!Reference.getText().isEmpty())
                document.setReference(Reference.getText());
            else document.setReference("/");
             
             // fichier takes encodage as it is, so it is null unless a file was picked and encoded
             // in this form.
             document.setFichier(encodage);
             
            if (typeDoc!=null ) {
                document.setTypeDoc(typeDoc);
            }
            if(!Designation.getText().isEmpty()) document.setDesignation(Designation.getText());
            else  document.setDesignation("/");
            
            if (date_exp.getValue() != null)
              document.setDateExpiration(date_exp.getValue().toString());
         }
    }

    /**
     * Fetches the unpaged type list, replaces the shared list with it, and fills the combo with
     * the designations in the same order.
     */
    private void GetTypeDocument() throws Exception{
        RecevedDataHttp.clear();
        JSONObject objectTMP= NetworkApi.httpGet(ExternalRoute.getRouteAllTypeDocNonPagine());
        JSONArray element=objectTMP.getJSONArray("data");
        for (int i =0;i<element.length();i++) {
            RecevedDataHttp.add(SimpleModel.fromJson(element.getJSONObject(i)));
        }
        TypeDocument.setItems(RecevedDataHttp.stream()
              .map(SimpleModel::getDesignation)
              .collect(Collectors.toCollection(FXCollections::observableArrayList)));
    }

    private void ChangerTypeDoc() {
        TypeDocument.valueProperty().addListener(new ChangeListener<String>() {
            // Maps the combo's selected index back to the shared list; if the lookup throws, for
            // example on an index of -1, the exception is ignored and typeDoc keeps its previous
            // value.
            @Override public void changed(ObservableValue ov, String t, String t1) {
                if (TypeDocument.getValue() != null) {
                    try {
                       typeDoc = RecevedDataHttp.get(TypeDocument.getSelectionModel().getSelectedIndex());
                    } catch (Exception ex) {
                    }
                }
            }    
         });
    }
}
