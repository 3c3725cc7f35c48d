/*
 * Runs a comment-editing window. The user types a title and detail, and Valider either appends a
 * new Commentaire to the observable list Commentaires or edits the selected one.
 * RemplirUneLignesCommentaire then rebuilds the card list from that list. Two flags choose the
 * path: isUpdate is set by Modifier when a card's edit button is pressed, and isUpdatePrestation,
 * set by the init methods, decides whether changes are also sent to the server for the prestation
 * held in service. One of initWindow, initWindowForUpdate or AfficherCommentairePrestation must
 * run before Valider or Fermer, since they supply currentWindow and the starting comments.
 */
package torlabex.Service;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.Commentaire;
import torlabex.Models.ServiceModele;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.effect.BlurType;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentaireController implements Initializable {

    @FXML
    private Label fx_titre;

    @FXML
    private ScrollPane ScrollListe;
    @FXML
    private AnchorPane AnchoListModele;
    @FXML
    private VBox ListModele;
    @FXML
    private AnchorPane ContenuVide;
    @FXML
    private JFXTextField titre;
    @FXML
    private TextArea detail;
    @FXML
    private JFXButton valider;
    @FXML
    private JFXButton valider1;
    /**
     * Static counter for local comment ids, shared by every instance. initialize resets it to 1
     * and add increments it before use, so the first comment added in a window gets id "2".
     */
    private static int id_inc = 1;
    /**
     * True from Modifier until the edit is applied or Annuler runs; Valider uses it to tell an
     * edit from an addition.
     */
    private boolean isUpdate = false;
    /**
     * When true, additions and edits of comments that carry a prestation id are also posted to the
     * server.
     */
    private boolean isUpdatePrestation = false;
    WindowsComponent currentWindow;
    ObservableList<Commentaire> Commentaires = FXCollections.observableArrayList();
    Commentaire commantaire = null;
    /**
     * Base height of the list anchor, read in initialize; RemplirUneLignesCommentaire grows the
     * preferred height from it.
     */
    private static double TailleListeModele;
    private PrestationServiceController preService = null;
    ServiceModele service=null;
    @FXML
    private VBox VCommentaire;
    @FXML
    private VBox Vadd;
    @FXML
    private Label nbr_cm;

    @FXML
    void Valider(ActionEvent event) {

        // At most one of the four branches runs per call: each tests a different pair of flag
        // values, and none changes isUpdatePrestation or makes a later branch's test true.
        if (!isUpdate && !isUpdatePrestation) {
            add();
        }
         // Local edit only. Modf ignores the call when both fields are empty, and isUpdate is
         // cleared either way.
         if (isUpdate && !isUpdatePrestation) {
            Modf();
            titre.setText("");
            detail.setText("");
            isUpdate = false;
        }

        // This repeats add's own emptiness check, so no request is sent when add creates nothing.
        // After add, commantaire refers to the new comment even though add has already cleared the
        // fields.
        if (!isUpdate && isUpdatePrestation && (!titre.getText().isEmpty() || !detail.getText().isEmpty())) {
            add();

            try {
                // Requires service to be set, which only initWindowForUpdate and
                // AfficherCommentairePrestation do; the prestation id also marks the comment for
                // later server edits and deletes.
                commantaire.setIdPrestation(service.getId());
                System.out.println("route add commantaire / prestations" + ExternalRoute.getRoutePostCommentairePrestation(service.getId()));
               
                // Body sent is {"commentaires":[{"titre":...,"detail":...}]}. The local id and
                // creation date are not sent.
                JSONObject Myjson = new JSONObject();
                JSONObject obj = new JSONObject();

                JSONArray liste = new JSONArray();
                Myjson.put("titre", commantaire.getTitre());
                Myjson.put("detail", commantaire.getDetail());
                liste.put(Myjson);
                obj.put("commentaires", liste);
                
                System.out.println("Myjson commantaire : " + obj);

                NetworkApi.httpPost(obj, ExternalRoute.getRoutePostCommentairePrestation(commantaire.getIdPrestation()));
                // le commentaire prend l'id que le serveur lui a donné, le dernier de la prestation
                JSONArray gardes = NetworkApi.httpGet("/api/v1/prestations/" + service.getId()).getJSONObject("data").getJSONArray("commentaires");
                // If the returned array is empty the index becomes -1, which throws and takes the
                // rollback path below.
                commantaire.setId(gardes.getJSONObject(gardes.length() - 1).get("id").toString());

            } catch (Exception ex) {
                // Rollback. add already placed the comment in the list and pushed it to the
                // parent, so it is removed, and the cards, the parent table and the counter are
                // refreshed again.
                System.out.println("err modf commentaire "+ex);
                Commentaires.remove(commantaire);
                RemplirUneLignesCommentaire();
                if (preService != null) {
                    preService.addCommentaireToTbale(Commentaires);
                }
                nbr_cm.setText(Commentaires.size() + "");
                Alert Message = new Alert(Alert.AlertType.ERROR);
                Message.setContentText("Le commentaire n'a pas été enregistré.");
                Message.showAndWait();
            }

        }

        // Server-backed edit. The old values are kept so a failed request can restore them.
        if (isUpdate && isUpdatePrestation) {
            String ancienTitre = commantaire.getTitre();
            String ancienDetail = commantaire.getDetail();
            commantaire.setTitre(titre.getText());
            // The title is always overwritten, even with empty text, while an empty detail keeps
            // the previous detail.
            if (!detail.getText().isEmpty()) {
                commantaire.setDetail(detail.getText());
            }

            titre.setText("");
            detail.setText("");

            System.out.println("size commentaire :" + Commentaires.size());
            RemplirUneLignesCommentaire();
            isUpdate = false;
            // Comments without a prestation id are edited locally only. The fields are refilled
            // during the request, so on failure they still hold the edit, and isUpdate is set back
            // to true so the next Valider retries it.
            if(commantaire.getIdPrestation()!=null){
                titre.setText(commantaire.getTitre());
                detail.setText(commantaire.getDetail());
                try {
            
            System.out.println("route update commantaire / prestations" + ExternalRoute.getRouteUpdateCommentaire(commantaire.getIdPrestation()));
            NetworkApi.httpPost(Commentaire.toJson(commantaire), ExternalRoute.getRouteUpdateCommentaire(commantaire.getIdPrestation()));
            titre.setText("");
            detail.setText("");
                } catch (Exception ex) {
                    System.out.println("err modf commentaire "+ex);
                    // Restores the comment's previous values so the list matches the server again.
                    commantaire.setTitre(ancienTitre);
                    commantaire.setDetail(ancienDetail);
                    RemplirUneLignesCommentaire();
                    isUpdate = true;
                    Alert Message = new Alert(Alert.AlertType.ERROR);
                    Message.setContentText("La modification du commentaire n'a pas été enregistrée.");
                    Message.showAndWait();
                }
            }
            
        }
       
        

    }

    @FXML
    void Fermer(ActionEvent event) {
        // Hands the full current list back to the parent table before the window closes.
        if (preService != null) {
            preService.addCommentaireToTbale(Commentaires);
        }

        currentWindow.Close();

    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Only the codes "fr" and "arb" are handled; any other code leaves the labels as loaded
        // from FXML.
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            VersionFR();
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            VersionArb();
        }
      
        // Captured once per window as the base for the list's growing height.
        TailleListeModele = AnchoListModele.getHeight();
        // Resets the shared counter so local ids restart for each window.
        id_inc = 1;
        isUpdate = false;
    }

    /**
     * Clears the cards and recreates one for every element of Commentaires, scrolling back to the
     * top. Every add, edit and delete calls it, so the cards always mirror the list.
     */
    private void RemplirUneLignesCommentaire() {
        ListModele.getChildren().clear();
        ScrollListe.setVvalue(0);

        for (int i = 0; i < Commentaires.size(); i++) {
            CardCommantaire c = new CardCommantaire();
            VBox Vcmt = c.CreateCommentaireCard(Commentaires.get(i));
            DropShadow show = new DropShadow();
            show.setOffsetX(6);
            show.setOffsetY(6);
            show.setColor(Color.rgb(0, 0, 0, 0.3));
            show.setRadius(6);
            show.setBlurType(BlurType.GAUSSIAN);
            Vcmt.setEffect(show);
            // The last pass sets base + 410 × (n − 1); with three cards that is base + 820. An
            // empty list leaves the height unchanged.
            AnchoListModele.setPrefHeight(TailleListeModele + 410 * i);

            ListModele.getChildren().add(Vcmt);
        }
    }

    /**
     * Starts the window from the parent's comment list. The counter shows the parent's count,
     * which matches the list just filled.
     */
    public void initWindow(WindowsComponent windowTMP, PrestationServiceController preService, boolean isUpdatePrestation) {
        currentWindow = windowTMP;
        this.preService = preService;
        this.isUpdatePrestation = isUpdatePrestation;
       
        if (preService != null && !preService.commentaire.isEmpty()) {
            Commentaires.addAll(preService.commentaire);
            RemplirUneLignesCommentaire();
           
        }
        nbr_cm.setText(preService.commentaire.size() + "");
    }

    /**
     * Same as initWindow, but also stores the prestation that Valider's server branch posts to.
     */
    public void initWindowForUpdate(WindowsComponent windowTMP, PrestationServiceController preService, boolean isUpdatePrestation, ServiceModele service) {
        currentWindow = windowTMP;
        this.preService = preService;
        this.service=service;
        this.isUpdatePrestation = isUpdatePrestation;
       
        if (preService != null && !preService.commentaire.isEmpty()) {
            Commentaires.addAll(preService.commentaire);
            RemplirUneLignesCommentaire();
           
        }
        nbr_cm.setText(preService.commentaire.size() + "");
    }

   

    /**
     * Called by a card's edit button. It switches Valider to edit mode and loads the comment into
     * the fields; nothing changes until Valider runs.
     */
    @FXML
    public void Modifier(Commentaire commantaire) {
        isUpdate = true;
        this.commantaire = commantaire;
        titre.setText(commantaire.getTitre());
        detail.setText(commantaire.getDetail());

    }

    /**
     * Only comments with a prestation id are deleted on the server, and the server's reply text is
     * shown. A failed request is only printed, and the comment is still removed locally below.
     */
    @FXML
    public void Supprimer(Commentaire commantaire) {
        if(commantaire.getIdPrestation()!=null){
        try {
            String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteCommentaire(commantaire.getIdPrestation(), commantaire.getId()));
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

        
    } catch (Exception ex) {
        System.out.println("err supp "+ex);
    }
        }
        
        // Removes the first element equal to the given comment, then refreshes the cards and the
        // counter.
        Commentaires.remove(commantaire);
        System.out.println("size commentaire :" + Commentaires.size());
        RemplirUneLignesCommentaire();
        nbr_cm.setText(Commentaires.size() + "");
    }

    /**
     * Builds one card per comment. Its buttons capture that comment and call the outer
     * controller's Modifier and Supprimer.
     */
    class CardCommantaire {

        String STYLE_CARD = "-fx-background-color: white; -fx-background-radius: 10; -fx-border-color: #E2E8F0; -fx-border-radius: 10; -fx-padding: 15; -fx-effect: dropshadow(three-pass-box, rgba(0,0,0,0.05), 10, 0, 0, 2);";
        String STYLE_TITLE = "-fx-text-fill: #1A202C; -fx-font-family: 'Poppins'; -fx-font-weight: 800; -fx-font-size: 15px;";
        String STYLE_DATE = "-fx-text-fill: #A0AEC0; -fx-font-family: 'Poppins'; -fx-font-size: 11px;";
        String STYLE_DETAIL = "-fx-fill: #718096; -fx-font-family: 'Poppins'; -fx-font-size: 12px; -fx-line-spacing: 3;";
        String STYLE_ICON_BTN = "-fx-background-color: transparent; -fx-cursor: hand; -fx-padding: 2;";

        public VBox CreateCommentaireCard(Commentaire cmt) {
            VBox card = new VBox(5);
            card.setStyle(STYLE_CARD);
            card.setPrefWidth(350);

            // --- Header Row ---
            HBox header = new HBox();
            header.setAlignment(Pos.CENTER_LEFT);

            // A title stored as the text "null" is shown blank; the detail below follows the same
            // rule.
            Label titleLabel = new Label(!"null".equals(cmt.getTitre()) ? cmt.getTitre() : "");
            titleLabel.setStyle(STYLE_TITLE);
            titleLabel.setWrapText(true);

            Region spacer = new Region();
            HBox.setHgrow(spacer, Priority.ALWAYS);

            // Edit Icon
            FontAwesomeIconView editIcon = new FontAwesomeIconView(FontAwesomeIcon.PENCIL);
            editIcon.setFill(Color.valueOf("#148800"));
            editIcon.setSize("14");

            // Delete Icon
            FontAwesomeIconView deleteIcon = new FontAwesomeIconView(FontAwesomeIcon.TRASH);
            deleteIcon.setFill(Color.valueOf("#C02626"));
            deleteIcon.setSize("14");

            Button btnEdit = new Button();
            btnEdit.setGraphic(editIcon);
            btnEdit.setStyle(STYLE_ICON_BTN);
            btnEdit.setOnAction(event -> {
               
                try {
                    Modifier(cmt);
                } catch (Exception ex) {
                   
                }
            });

            Button btnDelete = new Button();
            btnDelete.setGraphic(deleteIcon);
            btnDelete.setStyle(STYLE_ICON_BTN);
            // Deletion happens only when the confirmation returns OK; closing the dialog or
            // cancelling leaves the comment in place.
            btnDelete.setOnAction(event -> {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setContentText("Voulez-vous vraiment supprimer ce commentaire ?");
                alert.showAndWait();
                if(alert.getResult()==ButtonType.OK){
                    try {
                      Supprimer(cmt);
                } catch (Exception ex) {
                    
                }
                }
            });

            HBox actionsBox = new HBox(8, btnEdit, btnDelete);
            actionsBox.setAlignment(Pos.TOP_RIGHT);

            header.getChildren().addAll(titleLabel, spacer, actionsBox);

            // --- Date Row ---
            HBox dateRow = new HBox(5);
            dateRow.setAlignment(Pos.CENTER_LEFT);
            FontAwesomeIconView calendarIcon = new FontAwesomeIconView(FontAwesomeIcon.CALENDAR);
            calendarIcon.setFill(Color.valueOf("#A0AEC0"));
            calendarIcon.setSize("10");
            // Shows the stored creation date as is; comments made by add carry LocalDate's
            // yyyy-MM-dd form.
            Label dateLabel = new Label(cmt.getCreatedAt());
            dateLabel.setStyle(STYLE_DATE);
            dateRow.getChildren().addAll(calendarIcon, dateLabel);

            // --- Detail Text ---
            Text detailText = new Text(!"null".equals(cmt.getDetail()) ? cmt.getDetail() : "");
            detailText.setStyle(STYLE_DETAIL);
            detailText.setWrappingWidth(310); // Wrap inside the card width

            card.getChildren().addAll(header, dateRow, detailText);
            return card;
        }

    }

    /**
     * Sets the French labels for the two buttons, the heading and the field prompts.
     */
    @FXML
    public void VersionFR() {

        valider.setText("Valider");
        valider1.setText("Annuler");
        fx_titre.setText("Commentaire");
        titre.setPromptText("Titre");
        detail.setPromptText("Détails");
        

    }

    /**
     * Arabic counterpart of VersionFR, setting the same five controls.
     */
    @FXML
    public void VersionArb() {

        valider.setText("تأكيد");
        fx_titre.setText("إضافة تعليق");
        titre.setPromptText("العنوان");
        detail.setPromptText("التفاصيل");
        valider1.setText("إلغاء");

    }

    /**
     * Leaves edit mode and clears the fields without touching the list or the server.
     */
    @FXML
    private void Annuler() throws Exception {
        isUpdate = false;
        titre.setText("");
        detail.setText("");
    }

    /**
     * Creates a comment only when at least one field has text; an empty field leaves that property
     * unset. The new comment is pushed to the parent table right away, not only on Fermer.
     */
    private void add() {
        if (!titre.getText().isEmpty() || !detail.getText().isEmpty()) {
            id_inc++;
            commantaire = new Commentaire();
            commantaire.setId(id_inc + "");
            if (!titre.getText().isEmpty()) {
                commantaire.setTitre(titre.getText());
            }
            if (!detail.getText().isEmpty()) {
                commantaire.setDetail(detail.getText());
            }

            commantaire.setCreatedAt(LocalDate.now().toString());

            Commentaires.add(commantaire);
            RemplirUneLignesCommentaire();
            if (preService != null) {
                preService.addCommentaireToTbale(Commentaires);
            }
            titre.setText("");
            detail.setText("");
            nbr_cm.setText(Commentaires.size() + "");
            System.out.println("size commentaire :" + Commentaires.size());

        }
    }

    /**
     * Loads a prestation's comments from the server and tags each with the prestation id, so later
     * edits and deletes reach the server. Network or JSON errors are thrown to the caller.
     */
    public void AfficherCommentairePrestation(ServiceModele service, boolean isUpdatePrestation, WindowsComponent currentWindow) throws Exception {
        this.isUpdatePrestation = isUpdatePrestation;
        this.currentWindow = currentWindow;
        this.service = service;

        JSONObject objectTMP = NetworkApi.httpGet("/api/v1/prestations/" + service.getId());
        JSONObject receivedData = objectTMP.getJSONObject("data");

        // Without a "commentaires" key, the comments already held by service are shown unchanged.
        if (receivedData.has("commentaires")) {
            // Cleared first so a reload replaces the service's comments instead of adding
            // duplicates.
            service.getComentaires().clear();
            JSONArray ListeCommentaire = receivedData.getJSONArray("commentaires");
            ObservableList<Commentaire> comentaires = FXCollections.observableArrayList();
            
            for (int i = 0; i < ListeCommentaire.length(); i++) {
                Commentaire c = Commentaire.fromJson(ListeCommentaire.getJSONObject(i));
                c.setIdPrestation(service.getId());
                comentaires.add(c);
     
            }
            
            service.setComentaires(comentaires);
        }
        if (service.getComentaires() != null) {
            Commentaires.addAll(service.getComentaires());
            RemplirUneLignesCommentaire();
        }
        nbr_cm.setText(Commentaires.size() + "");
       
    }
    
    /**
     * Local edit used when isUpdatePrestation is false; an empty field keeps the comment's
     * previous value.
     */
    private void Modf() {

        if (!titre.getText().isEmpty() || !detail.getText().isEmpty()) {

           
            if (!titre.getText().isEmpty()) {
                commantaire.setTitre(titre.getText());
            }
            if (!detail.getText().isEmpty()) {
                commantaire.setDetail(detail.getText());
            }
            RemplirUneLignesCommentaire();

        }
    }

}
