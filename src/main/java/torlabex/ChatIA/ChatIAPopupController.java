/*
 * Runs the assistant chat. Typed text and the files chosen with joindre gather in one
 * ConversationChatIA, which envoyer turns into a JSON body and posts to the chat route on a
 * background Task. The sent text shows at once as a right-aligned bubble and the reply as a
 * left-aligned one, both through bulle. Sending stays disabled until the task succeeds or fails,
 * and the conversation id from each reply is written back into the shared conversation.
 */
package torlabex.ChatIA;

import torlabex.Helpers.NetworkApi;
import torlabex.Models.ConversationChatIA;
import torlabex.Models.TypeDocConversationChatIA;
import torlabex.Routage.ExternalRoute;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.stream.Collectors;

import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import org.json.JSONObject;

// L'assistant de la fenêtre principale (/torlabex/ChatIA/ChatIAPopup.fxml, ouvert par FXMLInitialController.toggleChatIA) :
// une conversation de messages. Chaque message part avec ses pièces jointes (nom, type, contenu en base64) et
// l'identifiant de la conversation que la première réponse a donné ; la réponse de l'assistant s'affiche dessous.
public class ChatIAPopupController {

    @FXML
    private ScrollPane scrollMessages;
    @FXML
    private VBox vboxMessages;
    @FXML
    private Label lblPieces;
    @FXML
    private TextArea txtMessage;
    @FXML
    private Button btnJoindre;
    @FXML
    private Button btnEnvoyer;

    private final ConversationChatIA conversation = new ConversationChatIA();

    @FXML
    private void initialize() {
        txtMessage.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER && !event.isShiftDown()) {
                // Consuming the event stops the TextArea from inserting the newline, while
                // Shift+Enter is let through and still adds one.
                event.consume();
                if (!btnEnvoyer.isDisabled()) {
                    envoyer();
                }
            }
        });
        // Each new bubble makes the box taller, and setting the scroll value to 1.0 keeps the
        // newest message in view.
        vboxMessages.heightProperty().addListener((obs, ancienne, nouvelle) -> scrollMessages.setVvalue(1.0));
    }

    @FXML
    private void envoyer() {
        String texte = txtMessage.getText() == null ? "" : txtMessage.getText().trim();
        // Nothing is sent when the trimmed text is empty and no file is attached, for example a
        // message made only of spaces.
        if (texte.isEmpty() && conversation.getAttachments().isEmpty()) {
            return;
        }
        conversation.setMassage(texte);
        // The body is built before the attachments are reset below, so it carries the files of
        // this message.
        JSONObject corps = ConversationChatIA.toJson(conversation);
        // With no text and the label "a.pdf", the bubble reads "a.pdf", because trim removes the
        // leading space.
        bulle((texte + " " + lblPieces.getText()).trim(), true);
        txtMessage.clear();
        conversation.setAttachments(new ArrayList<>());
        lblPieces.setText("");
        btnEnvoyer.setDisable(true);
        Task<JSONObject> task = new Task<>() {
            @Override
            protected JSONObject call() throws Exception {
                // This runs off the FX thread, and a reply without a "data" object makes
                // getJSONObject throw, which ends in the failure handler.
                return NetworkApi.httpPostToGet(corps, ExternalRoute.getRouteChatIA()).getJSONObject("data");
            }
        };
        task.setOnSucceeded(event -> {
            ConversationChatIA reponse = ConversationChatIA.fromJson(task.getValue());
            // The id the server gave is kept so that the next message continues the same
            // conversation.
            conversation.setConversation_id(reponse.getConversation_id());
            bulle(reponse.getMassage(), false);
            btnEnvoyer.setDisable(false);
        });
        task.setOnFailed(event -> {
            task.getException().printStackTrace();
            bulle("L'assistant n'a pas pu répondre : " + task.getException().getMessage(), false);
            btnEnvoyer.setDisable(false);
        });
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    // un fichier joint au prochain message
    @FXML
    private void joindre() throws Exception {
        File fichier = new FileChooser().showOpenDialog(btnJoindre.getScene().getWindow());
        if (fichier == null) {
            return;
        }
        TypeDocConversationChatIA piece = new TypeDocConversationChatIA();
        piece.setName(fichier.getName());
        String type = Files.probeContentType(fichier.toPath());
        // probeContentType can return null when the type is unknown, and the generic binary type
        // is used then.
        piece.setMime_type(type == null ? "application/octet-stream" : type);
        // The whole file is read into memory, and Base64 turns every three bytes into four
        // characters, so 300 bytes become 400 characters.
        piece.setData(Base64.getEncoder().encodeToString(Files.readAllBytes(fichier.toPath())));
        conversation.getAttachments().add(piece);
        lblPieces.setText(conversation.getAttachments().stream().map(TypeDocConversationChatIA::getName).collect(Collectors.joining(", ")));
    }

    private void bulle(String texte, boolean envoye) {
        Label message = new Label(texte);
        message.setWrapText(true);
        message.setMaxWidth(280);
        message.setStyle("-fx-padding: 6; -fx-background-radius: 8; -fx-background-color: " + (envoye ? "#dcf8c6" : "#eeeeee") + ";");
        HBox ligne = new HBox(message);
        ligne.setAlignment(envoye ? Pos.CENTER_RIGHT : Pos.CENTER_LEFT);
        vboxMessages.getChildren().add(ligne);
    }
}
