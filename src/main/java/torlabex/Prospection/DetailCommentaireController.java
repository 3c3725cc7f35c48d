/*
 * Collects a comment title and detail in a small form and, when it is validated, either creates a
 * new Commentaire or edits an existing one. Two flags set by the opener choose the path:
 * initWindow leaves isUpdate false for creation, while initForUpdate sets it and fills the fields.
 * The parent DetailsProspectionController's table is told about the change. When
 * isUpdatePrestation is set, the change is also sent to the server through NetworkApi before the
 * window closes. One of initWindow or initForUpdate must run before Valider, because each supplies
 * the window that Valider closes.
 */
package torlabex.Prospection;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.Commentaire;
import torlabex.Models.ServiceModele;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailCommentaireController implements Initializable {

    @FXML
    private JFXTextField titre;
    @FXML
    private TextArea detail;
    @FXML
    private JFXButton valider;
    /**
     * Holds the comment being edited, or the last one built by add(). It is null until
     * initForUpdate or add() sets it, and getCommentaire exposes it to the opener.
     */
    private Commentaire commentaire = null;
    WindowsComponent currentWindow;
    /**
     * Parent screen whose comment table is updated. When it is null, add() and Modf() change only
     * the model.
     */
    private DetailsProspectionController preService= null;
    private boolean isUpdate = false;
    private boolean isUpdatePrestation = false;
    @FXML
    private Label fx_titre;
    private ServiceModele service = null;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Only "fr" and "arb" relabel the controls; any other language leaves them as they already
        // are.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
    }

    /**
     * Runs one of four branches chosen by isUpdate and isUpdatePrestation, then closes the window.
     * The server branches show an error alert and return early on failure, so the form stays open.
     */
    @FXML
    void Valider(ActionEvent event) {
        if(isUpdate && !isUpdatePrestation) Modf();
        if(!isUpdate && !isUpdatePrestation) add();
        if(!isUpdate && isUpdatePrestation){
            // preService is cleared while add() runs so the comment does not reach the table
            // before the POST. It is restored, and the table is updated, only after httpPost
            // returns without throwing.
            DetailsProspectionController table = preService;
            preService = null;
            add();
            preService = table;
            try {
                JSONObject Myjson = new JSONObject();
                JSONObject obj = new JSONObject();
                JSONArray liste = new JSONArray();

                // The body has the shape {"commentaires":[{"titre":...,"detail":...}]} and is
                // posted to the route for the service given to initWindow.
                Myjson.put("titre", commentaire.getTitre());
                Myjson.put("detail", commentaire.getDetail());
                liste.put(Myjson);
                obj.put("commentaires", liste);

                System.out.println("Myjson commantaire : " + obj);

                NetworkApi.httpPost(obj, ExternalRoute.getRoutePostCommentaireParProspection(service.getId()));
                if(preService != null){
                    preService.addCommentaireToTbale(commentaire);
                }
            } catch (Exception ex) {
                System.out.println("err modf commentaire " + ex);
                new Alert(Alert.AlertType.ERROR, String.valueOf(ex.getMessage())).showAndWait();
                return;
            }
        }
        
        if(isUpdate && isUpdatePrestation){
            // The old values are kept so that a failed update can put the model back as it was.
            String oldTitre = commentaire.getTitre();
            String oldDetail = commentaire.getDetail();
            // Unlike Modf(), the title is copied even when it is empty, while an empty detail
            // keeps the old one.
            commentaire.setTitre(titre.getText());
            if(!detail.getText().isEmpty()) commentaire.setDetail(detail.getText());
            titre.setText("");
            detail.setText("");
            // Only a comment with a prestation id is sent to the server; without one the changes
            // stay local and the window closes.
            if(commentaire.getIdPrestation() != null){
                titre.setText(commentaire.getTitre());
                detail.setText(commentaire.getDetail());
                try {
                    System.out.println("route update commantaire / prestations" + ExternalRoute.getRouteUpdateCommentaireParProspection(commentaire.getIdPrestation()));
                    NetworkApi.httpPost(Commentaire.toJson(commentaire), ExternalRoute.getRouteUpdateCommentaireParProspection(commentaire.getIdPrestation()));
                    titre.setText("");
                    detail.setText("");
                } catch (Exception ex) {
                    System.out.println("err modf commentaire " + ex);
                    // Restores the model but not the fields, which show the edited text again
                    // after the failed POST.
                    commentaire.setTitre(oldTitre);
                    commentaire.setDetail(oldDetail);
                    new Alert(Alert.AlertType.ERROR, String.valueOf(ex.getMessage())).showAndWait();
                    return;
                }
            }
        }
        
        currentWindow.Close();
    }

    public void initWindow(WindowsComponent windowTMP, DetailsProspectionController preService, boolean isUpdatePrestation, ServiceModele service) {
        this.currentWindow = windowTMP;
        this.preService = preService;
        this.isUpdatePrestation = isUpdatePrestation;
        this.service = service;
    }

    public void initForUpdate(WindowsComponent windowTMP, DetailsProspectionController preService, Commentaire com1, boolean isUpdatePrestation) {
        this.currentWindow = windowTMP;
        this.commentaire = com1;
        this.preService = preService;
        this.isUpdatePrestation = isUpdatePrestation;
        // A null title or detail is shown as "/". Saving without editing therefore stores "/"
        // rather than null, because Modf() copies any non-empty text.
        titre.setText(com1.getTitre() != null ? com1.getTitre() : "/");
        detail.setText(com1.getDetail() != null ? com1.getDetail() : "/");
        this.isUpdate = true;
    }

    @FXML
    public void VersionFR() {
        valider.setText("Valider");
        fx_titre.setText("Ajouter nouveau commentaire");
        titre.setPromptText("Titre");
        detail.setPromptText("Détails");
    }

    @FXML
    public void VersionArb() {
        valider.setText("تأكيد");
        fx_titre.setText("أضف تعليقًا جديدًا");
        titre.setPromptText("العنوان");
        detail.setPromptText("التفاصيل");
    }

    public Commentaire getCommentaire() {
        return commentaire;
    }

    @FXML
    private void Annuler() throws Exception {
        titre.setText("");
        detail.setText("");
    }

    private void add() {
        // Nothing is created when both fields are empty. Otherwise, an empty field leaves that
        // property unset, and the creation date is today's date as yyyy-MM-dd from
        // LocalDate.toString().
        if (!titre.getText().isEmpty() || !detail.getText().isEmpty()) {
            this.commentaire = new Commentaire();
            if (!titre.getText().isEmpty()) {
                commentaire.setTitre(titre.getText());
            }
            if (!detail.getText().isEmpty()) {
                commentaire.setDetail(detail.getText());
            }
            commentaire.setCreatedAt(LocalDate.now().toString());
            if(preService != null){
                preService.addCommentaireToTbale(commentaire);
            }
        }
    }

    private void Modf() {
        // Edits the existing model in place. Empty fields keep their old values, and nothing
        // changes, not even the parent table, when both fields are empty.
        if (!titre.getText().isEmpty() || !detail.getText().isEmpty()) {
            if (!titre.getText().isEmpty()) {
                commentaire.setTitre(titre.getText());
            }
            if (!detail.getText().isEmpty()) {
                commentaire.setDetail(detail.getText());
            }
            if(preService != null){
                preService.ModifierCommentaireToTbale();
            }
        }
    }
}
