/*
 * Shows the WhatsApp conversation of one client in a JavaFX window, loads it from the server, and
 * lets the user send text, attachments and play voice notes. After FXML loading, initWindow or
 * initWindowByPhone turns the client's phone into a digits-only number and calls
 * refreshConversation. That call fetches the conversation JSON on a background task, and
 * renderConversation rebuilds the message bubbles from it. renderConversation also sets
 * conversationId, and sendMessage and attachFile do nothing until it is set. Both post to the
 * server and render the conversation the server sends back. The activeAudio fields are shared by
 * every inline player so that starting one pauses the one playing before.
 */
package torlabex.Prospection;

import torlabex.Helpers.NetworkApi;
import torlabex.Helpers.OggOpusWavConverter;
import torlabex.Models.ModeleClient;
import torlabex.Models.ServiceModele;
import torlabex.Routage.ExternalRoute;

import java.awt.Desktop;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.text.Normalizer;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.media.Media;
import javafx.scene.media.MediaException;
import javafx.scene.media.MediaPlayer;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callers must run initWindow or initWindowByPhone after the FXML is loaded, because initialize
 * leaves the composer disabled and sets no phone, so nothing loads until then.
 */
public class WhatsappDiscussionController {

    @FXML private Label lblSubtitle;
    @FXML private Label lblClientName;
    @FXML private Label lblPhone;
    @FXML private Label lblStatus;
    @FXML private Label lblMessageCount;
    @FXML private Label lblEmptyTitle;
    @FXML private Label lblEmptyText;
    @FXML private VBox vboxMessages;
    @FXML private VBox emptyState;
    @FXML private ScrollPane scrollMessages;
    @FXML private TextArea txtMessage;
    @FXML private Button btnSend;
    @FXML private Button btnAttach;
    @FXML private Button btnRefresh;

    /**
     * Day/month and 24-hour time with no year, applied only to numeric timestamps in
     * formatTimestamp.
     */
    private final DateTimeFormatter messageDateFormat = DateTimeFormatter.ofPattern("dd/MM HH:mm");

    /**
     * Extensions, beyond image and audio ones, that openMedia launches directly instead of showing
     * their folder; compared with the lowercased result of extensionFromName, so entries must stay
     * lowercase.
     */
    private static final String[] OPENABLE_DOCUMENT_EXTENSIONS = {
        "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "amr", "mp4", "3gp"
    };

    /**
     * Set by initWindow and reset to null by initWindowByPhone, which has no prospection.
     */
    private ServiceModele prospection;
    /**
     * Server id of the loaded conversation, taken from the "id" field; null or blank makes
     * sendMessage and attachFile return at once. Cleared when the conversation is not found or
     * loading fails.
     */
    private String conversationId;
    /**
     * Digits-only phone from normalizePhone; empty means no request is ever made.
     */
    private String clientPhone;
    /**
     * Inline player currently playing, with its button and status label below, so playInlineAudio
     * can pause it and reset its controls when another starts; cleared on end of media or error.
     */
    private MediaPlayer activeAudioPlayer;
    private Button activeAudioButton;
    private Label activeAudioStatus;

    @FXML
    private void initialize() {
        // No conversation id exists yet, so the composer stays off until renderConversation
        // enables it.
        setComposerDisabled(true);

        // Enter sends; Shift+Enter is not consumed and falls through to the text area, which
        // inserts a newline. Consuming plain Enter stops the newline being typed in.
        txtMessage.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER && !event.isShiftDown()) {
                event.consume();
                sendMessage();
            }
        });

        // Each time the list grows, for example after a render adds bubbles, the scroll jumps to
        // the bottom so the latest message shows.
        vboxMessages.heightProperty().addListener((obs, oldValue, newValue)
                -> scrollMessages.setVvalue(1.0));
    }

    /**
     * Falls back to a default name when there is no client or the name is blank; an unusable phone
     * shows the empty state and returns before any network call.
     */
    public void initWindow(ServiceModele prospection) {
        this.prospection = prospection;

        ModeleClient client = prospection != null ? prospection.getClient() : null;
        String clientName = client != null ? safe(client.getNom(), "Client prospection") : "Client prospection";
        String rawPhone = client != null ? safe(client.getPhone(), "") : "";
        // Example: "0033 6 12 34" keeps digits "003361234", then loses the leading "00" to give
        // "3361234".
        clientPhone = normalizePhone(rawPhone);

        lblClientName.setText(clientName);
        // The label keeps the raw phone as typed; only requests use the normalized digits.
        lblPhone.setText(rawPhone.trim().isEmpty() ? "Numero absent" : rawPhone);

        // Empty after normalization covers a missing phone and one with no digits at all.
        if (clientPhone.isEmpty()) {
            conversationId = null;
            lblSubtitle.setText("Aucun numero client disponible");
            lblStatus.setText("Numero client absent");
            lblMessageCount.setText("0 message");
            setComposerDisabled(true);
            showEmptyState(true, "Numero absent", "Ajoutez un numero au client pour consulter sa discussion WhatsApp.");
            return;
        }

        refreshConversation();
    }

    /**
     * Same flow as initWindow when only a name and phone are known; a null or blank name becomes
     * "Client" and a null phone is treated as empty.
     */
    public void initWindowByPhone(String clientName, String rawPhone) {
        // Cleared so a prospection from an earlier initWindow call on this controller does not
        // linger.
        this.prospection = null;
        String name = safe(clientName, "Client");
        String phone = rawPhone == null ? "" : rawPhone;
        clientPhone = normalizePhone(phone);

        lblClientName.setText(name);
        lblPhone.setText(phone.trim().isEmpty() ? "Numero absent" : phone);

        if (clientPhone.isEmpty()) {
            conversationId = null;
            lblSubtitle.setText("Aucun numero client disponible");
            lblStatus.setText("Numero client absent");
            lblMessageCount.setText("0 message");
            setComposerDisabled(true);
            showEmptyState(true, "Numero absent", "Aucun numero disponible pour consulter la discussion WhatsApp.");
            return;
        }

        refreshConversation();
    }

    @FXML
    private void refreshConversation() {
        // Also guards the Refresh button, which can be pressed while no valid phone is set.
        if (clientPhone == null || clientPhone.isEmpty()) {
            return;
        }

        // Disables Refresh and the composer while loading; on success setLoading(false) re-enables
        // Refresh and renderConversation decides the composer state.
        setLoading(true, "Chargement de la conversation...");
        showEmptyState(false, "", "");

        // The GET runs on a background thread; the JavaFX Task runs the succeeded and failed
        // handlers back on the FX thread, where touching the controls is allowed.
        Task<JSONObject> task = new Task<JSONObject>() {
            @Override
            protected JSONObject call() throws Exception {
                return NetworkApi.httpGet(ExternalRoute.getRouteWhatsappConversationByPhone(clientPhone));
            }
        };

        task.setOnSucceeded(event -> {
            setLoading(false, "Conversation chargee");
            renderConversation(task.getValue());
        });

        // On failure the id and list are cleared so sending stays impossible until a reload
        // succeeds.
        task.setOnFailed(event -> {
            task.getException().printStackTrace();
            conversationId = null;
            vboxMessages.getChildren().clear();
            setLoading(false, "Erreur de chargement");
            setComposerDisabled(true);
            showEmptyState(true, "Chargement impossible", "Verifiez la connexion au serveur puis reessayez.");
        });

        // A daemon thread does not keep the JVM alive if the window closes during a request.
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    @FXML
    private void sendMessage() {
        // Messages need a loaded conversation; the request route is built from its id.
        if (conversationId == null || conversationId.trim().isEmpty()) {
            return;
        }

        // Text is trimmed, so a message of only spaces or newlines is not sent.
        String message = txtMessage.getText() == null ? "" : txtMessage.getText().trim();
        if (message.isEmpty()) {
            return;
        }

        JSONObject body = new JSONObject();
        // Any failure while building the JSON body stops here with "Message invalide", before the
        // controls are locked.
        try {
            body.put("message", message);
        } catch (Exception ex) {
            ex.printStackTrace();
            lblStatus.setText("Message invalide");
            return;
        }

        // Locks send, attach, text and Refresh for the whole request; both handlers unlock them.
        setSending(true);
        lblStatus.setText("Envoi du message...");

        Task<JSONObject> task = new Task<JSONObject>() {
            @Override
            protected JSONObject call() throws Exception {
                // The server's reply is expected to be the updated conversation, which the success
                // handler renders as is.
                return NetworkApi.httpPostToGet(
                        body,
                        ExternalRoute.getRouteWhatsappConversationMessages(conversationId)
                );
            }
        };

        task.setOnSucceeded(event -> {
            // The text is cleared only on success, so a failed message stays in the box to be
            // retried.
            txtMessage.clear();
            setSending(false);
            lblStatus.setText("Message envoye");
            renderConversation(task.getValue());
        });

        task.setOnFailed(event -> {
            task.getException().printStackTrace();
            setSending(false);
            lblStatus.setText("Message non envoye");
        });

        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    @FXML
    private void attachFile() {
        // As with text, an attachment needs a loaded conversation id for its route.
        if (conversationId == null || conversationId.trim().isEmpty()) {
            return;
        }

        FileChooser chooser = new FileChooser();
        chooser.setTitle("Joindre un fichier WhatsApp");
        // Patterns list both cases because matching on some platforms is case-sensitive; the last
        // filter accepts any file.
        chooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Documents", "*.pdf", "*.PDF", "*.doc", "*.DOC", "*.docx", "*.DOCX", "*.xls", "*.XLS", "*.xlsx", "*.XLSX", "*.ppt", "*.PPT", "*.pptx", "*.PPTX", "*.txt", "*.TXT"),
                new FileChooser.ExtensionFilter("Images", "*.png", "*.PNG", "*.jpg", "*.JPG", "*.jpeg", "*.JPEG"),
                new FileChooser.ExtensionFilter("Audio et video", "*.mp3", "*.MP3", "*.ogg", "*.OGG", "*.aac", "*.AAC", "*.amr", "*.AMR", "*.m4a", "*.M4A", "*.mp4", "*.MP4", "*.3gp", "*.3GP"),
                new FileChooser.ExtensionFilter("Tous les fichiers", "*.*")
        );

        // The composer's window owns the dialog, so it stays modal to this window.
        Stage stage = (Stage) txtMessage.getScene().getWindow();
        File selectedFile = chooser.showOpenDialog(stage);
        if (selectedFile == null) {
            return;
        }

        // Text in the composer becomes the caption and is sent only when non-empty; it is cleared
        // after a successful upload.
        String caption = txtMessage.getText() == null ? "" : txtMessage.getText().trim();
        Map<String, String> fields = new HashMap<>();
        if (!caption.isEmpty()) {
            fields.put("caption", caption);
        }

        setSending(true);
        lblStatus.setText("Envoi de la piece jointe...");

        Task<JSONObject> task = new Task<JSONObject>() {
            @Override
            protected JSONObject call() throws Exception {
                // Multipart upload with the file in a part named "file" plus any caption field;
                // the reply is rendered like a sent message.
                return NetworkApi.httpPostMultipartToGet(
                        selectedFile,
                        "file",
                        fields,
                        ExternalRoute.getRouteWhatsappConversationMedia(conversationId)
                );
            }
        };

        task.setOnSucceeded(event -> {
            txtMessage.clear();
            setSending(false);
            lblStatus.setText("Piece jointe envoyee");
            renderConversation(task.getValue());
        });

        task.setOnFailed(event -> {
            task.getException().printStackTrace();
            setSending(false);
            // Shows the server's own error text when it can be read, else the fallback.
            lblStatus.setText(readFailureMessage(task.getException(), "Piece jointe non envoyee"));
        });

        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    @FXML
    private void closeWindow(ActionEvent event) {
        // Closes whichever window holds the button that fired the event.
        Node source = (Node) event.getSource();
        Stage stage = (Stage) source.getScene().getWindow();
        stage.close();
    }

    private void renderConversation(JSONObject data) {
        // Cleared first so every render replaces the list rather than appending to it.
        vboxMessages.getChildren().clear();

        // "found" defaults to true, so only a null reply or an explicit false shows the not-found
        // state.
        if (data == null || !data.optBoolean("found", true)) {
            conversationId = null;
            lblSubtitle.setText("Aucune conversation pour ce client");
            lblStatus.setText("Discussion introuvable");
            lblMessageCount.setText("0 message");
            setComposerDisabled(true);
            showEmptyState(true, "Aucune discussion WhatsApp", "La conversation de ce client n'existe pas encore dans WhatsApp.");
            return;
        }

        // A missing "id" leaves an empty string, which sendMessage and attachFile treat the same
        // as no conversation.
        conversationId = data.optString("id", "");
        // Server values replace the labels, but missing or blank ones keep what is shown; safe
        // also trims them.
        String phone = data.optString("phone_number", clientPhone);
        String clientName = data.optString("client_name", lblClientName.getText());
        JSONArray messages = data.optJSONArray("messages");
        int count = messages == null ? 0 : messages.length();

        lblClientName.setText(safe(clientName, lblClientName.getText()));
        lblPhone.setText(safe(phone, lblPhone.getText()));
        lblSubtitle.setText("Conversation synchronisee");
        lblStatus.setText("Prete a envoyer");
        // Example: 0 and 1 give "message", 2 gives "2 messages".
        lblMessageCount.setText(count + (count > 1 ? " messages" : " message"));
        setComposerDisabled(false);

        // The composer stays enabled on an empty conversation so the first message can be sent.
        if (count == 0) {
            showEmptyState(true, "Discussion vide", "Envoyez le premier message a ce client.");
            return;
        }

        showEmptyState(false, "", "");
        // Entries that are not JSON objects are skipped silently.
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message != null) {
                addMessageBubble(message);
            }
        }
    }

    /**
     * Builds one row: an optional media node, the body text, and the time, aligned right for
     * outbound and left for inbound.
     */
    private void addMessageBubble(JSONObject message) {
        // A missing direction counts as inbound; only "outbound", in any case, goes right.
        String direction = message.optString("direction", "inbound");
        boolean outbound = "outbound".equalsIgnoreCase(direction);
        String type = safe(message.optString("type", "text"), "text").toLowerCase();
        String body = message.optString("body", "");
        Node mediaNode = createMediaNode(message, type, outbound);
        // Body text that just repeats the media kind is hidden. Example: type "image", body "Image
        // recu" and no path give no media node and no body, so the placeholder below shows
        // "[image]".
        boolean hasBody = !body.trim().isEmpty() && !isDefaultMediaText(body, type);
        if (!hasBody && mediaNode == null) {
            // Nothing to show: fall back to a placeholder naming the message type
            body = "[" + safe(message.optString("type", "message"), "message") + "]";
            hasBody = true;
        }
        // An empty time means no usable timestamp, and the meta label is then left out.
        String time = formatTimestamp(message);

        Label metaLabel = new Label(time);
        metaLabel.getStyleClass().add(outbound ? "wa-message-meta-out" : "wa-message-meta-in");

        // The bubble is capped at 460 wide and the body label at 430 so text wraps inside the
        // bubble's spacing.
        VBox bubble = new VBox(6);
        bubble.setMaxWidth(460);
        bubble.getStyleClass().add(outbound ? "wa-bubble-out" : "wa-bubble-in");
        if (mediaNode != null) {
            bubble.getChildren().add(mediaNode);
        }
        if (hasBody) {
            Label bodyLabel = new Label(body);
            bodyLabel.setWrapText(true);
            bodyLabel.setMaxWidth(430);
            bodyLabel.getStyleClass().add(outbound ? "wa-message-body-out" : "wa-message-body-in");
            bubble.getChildren().add(bodyLabel);
        }
        if (!time.isEmpty()) {
            bubble.getChildren().add(metaLabel);
        }

        HBox row = new HBox();
        // HBox alignment, not the bubble, decides which side the message sits on.
        row.setAlignment(outbound ? Pos.CENTER_RIGHT : Pos.CENTER_LEFT);
        row.getStyleClass().add(outbound ? "wa-row-out" : "wa-row-in");
        row.getChildren().add(bubble);

        vboxMessages.getChildren().add(row);
    }

    private Node createMediaNode(JSONObject message, String type, boolean outbound) {
        // No media path means a text-only bubble; returning null tells addMessageBubble to skip
        // the node.
        String path = mediaPathFor(message, type);
        if (path.isEmpty()) {
            return null;
        }

        // The displayed name comes from "file_name", else the last path segment.
        String fileName = safe(message.optString("file_name", ""), mediaNameFromPath(path));
        // Path extension can override the type. Example: type "document" with file_path
        // "notes/a.ogg" has no image match but isAudioPath is true, so it becomes an audio player.
        if ("image".equals(type) || isImagePath(path)) {
            return createImageNode(path, fileName);
        }

        if ("audio".equals(type) || "voice".equals(type) || isAudioPath(path)) {
            return createAudioNode(path, fileName, outbound);
        }

        return createFileNode(path, fileName, type, outbound);
    }

    /**
     * The download starts as soon as the bubble is built, one thread per image during each render.
     * Until bytes arrive the view is hidden and unmanaged, so only the loading label takes space.
     * Clicking the image downloads it again through openMedia.
     */
    private Node createImageNode(String path, String fileName) {
        VBox box = new VBox(6);
        box.getStyleClass().add("wa-media-image-box");

        Label loading = new Label("Chargement de l'image...");
        loading.getStyleClass().add("wa-media-loading");

        ImageView imageView = new ImageView();
        imageView.setFitWidth(300);
        imageView.setFitHeight(220);
        imageView.setPreserveRatio(true);
        imageView.setSmooth(true);
        imageView.getStyleClass().add("wa-media-image");
        imageView.setVisible(false);
        imageView.setManaged(false);
        imageView.setOnMouseClicked(event -> openMedia(path, fileName));

        box.getChildren().addAll(loading, imageView);

        Task<byte[]> task = new Task<byte[]>() {
            @Override
            protected byte[] call() throws Exception {
                return NetworkApi.httpGetBytes(ExternalRoute.getRouteWhatsappMedia(path));
            }
        };

        task.setOnSucceeded(event -> {
            byte[] bytes = task.getValue();
            // An empty or null reply keeps the image hidden and shows "Image indisponible", as a
            // failed request does.
            if (bytes != null && bytes.length > 0) {
                imageView.setImage(new Image(new ByteArrayInputStream(bytes)));
                imageView.setVisible(true);
                imageView.setManaged(true);
                loading.setVisible(false);
                loading.setManaged(false);
            } else {
                loading.setText("Image indisponible");
            }
        });

        task.setOnFailed(event -> loading.setText("Image indisponible"));

        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        return box;
    }

    /**
     * A clickable card that downloads and opens the media. Icon and title follow the type, for
     * example "video" gives "VID" and "Video", and any other type such as "sticker" gives "DOC"
     * and "Document".
     */
    private Node createFileNode(String path, String fileName, String type, boolean outbound) {
        HBox fileBox = new HBox(10);
        fileBox.setAlignment(Pos.CENTER_LEFT);
        fileBox.getStyleClass().add(outbound ? "wa-media-file-out" : "wa-media-file-in");
        fileBox.setOnMouseClicked(event -> openMedia(path, fileName));

        Label icon = new Label(mediaIcon(type));
        icon.getStyleClass().add(outbound ? "wa-media-icon-out" : "wa-media-icon-in");

        VBox texts = new VBox(2);
        Label title = new Label(mediaTitle(type));
        title.getStyleClass().add(outbound ? "wa-media-title-out" : "wa-media-title-in");
        Label name = new Label(fileName);
        name.setWrapText(true);
        name.setMaxWidth(300);
        name.getStyleClass().add(outbound ? "wa-media-name-out" : "wa-media-name-in");
        texts.getChildren().addAll(title, name);

        fileBox.getChildren().addAll(icon, texts);
        return fileBox;
    }

    /**
     * Nothing is downloaded until the first press. Later presses reuse the same player to pause or
     * resume.
     */
    private Node createAudioNode(String path, String fileName, boolean outbound) {
        HBox audioBox = new HBox(10);
        audioBox.setAlignment(Pos.CENTER_LEFT);
        audioBox.getStyleClass().add(outbound ? "wa-audio-player-out" : "wa-audio-player-in");

        Button playButton = new Button("Lire");
        playButton.setMinWidth(54);
        playButton.getStyleClass().add(outbound ? "wa-audio-button-out" : "wa-audio-button-in");

        VBox infoBox = new VBox(4);
        Label title = new Label("Message vocal");
        title.getStyleClass().add(outbound ? "wa-media-title-out" : "wa-media-title-in");
        Label status = new Label(fileName);
        status.setMaxWidth(260);
        status.setWrapText(true);
        status.getStyleClass().add(outbound ? "wa-media-name-out" : "wa-media-name-in");
        ProgressBar progress = new ProgressBar(0);
        progress.setPrefWidth(230);
        progress.getStyleClass().add("wa-audio-progress");
        infoBox.getChildren().addAll(title, status, progress);

        audioBox.getChildren().addAll(playButton, infoBox);

        // One-element arrays hold mutable state that the button lambda can change, since captured
        // locals must be effectively final.
        final MediaPlayer[] playerRef = new MediaPlayer[1];
        final boolean[] loading = new boolean[]{false};

        playButton.setOnAction(event -> {
            MediaPlayer player = playerRef[0];
            // Once a player exists, the button toggles: pause while playing, else play or resume
            // through playInlineAudio.
            if (player != null) {
                if (player.getStatus() == MediaPlayer.Status.PLAYING) {
                    player.pause();
                    playButton.setText("Lire");
                    status.setText("Pause");
                } else {
                    playInlineAudio(player, playButton, status);
                }
                return;
            }

            // The loading flag and the disabled button stop repeated presses from starting
            // parallel downloads.
            if (loading[0]) {
                return;
            }

            loading[0] = true;
            playButton.setDisable(true);
            status.setText("Chargement...");

            // Download and any Opus conversion run off the FX thread; only the player is built on
            // it.
            Task<File> task = new Task<File>() {
                @Override
                protected File call() throws Exception {
                    File audioFile = downloadMediaToTempFile(path, fileName);
                    return prepareAudioForPlayback(audioFile, path, fileName);
                }
            };

            task.setOnSucceeded(done -> {
                loading[0] = false;
                playButton.setDisable(false);
                try {
                    // A failure here leaves playerRef empty, so the next press downloads again.
                    // MediaException is reported as an unsupported format and other errors as
                    // unavailable.
                    Media media = new Media(task.getValue().toURI().toString());
                    MediaPlayer mediaPlayer = new MediaPlayer(media);
                    playerRef[0] = mediaPlayer;
                    bindAudioPlayer(mediaPlayer, playButton, status, progress);
                    playInlineAudio(mediaPlayer, playButton, status);
                } catch (MediaException ex) {
                    status.setText("Format audio non supporte");
                    progress.setProgress(0);
                } catch (Exception ex) {
                    status.setText("Audio indisponible");
                    progress.setProgress(0);
                }
            });

            task.setOnFailed(done -> {
                loading[0] = false;
                playButton.setDisable(false);
                status.setText("Audio indisponible");
                progress.setProgress(0);
            });

            Thread thread = new Thread(task);
            thread.setDaemon(true);
            thread.start();
        });

        return audioBox;
    }

    /**
     * Ogg or Opus audio is converted to a WAV file by OggOpusWavConverter; any other file is
     * returned unchanged.
     */
    private File prepareAudioForPlayback(File audioFile, String path, String fileName) throws Exception {
        // Any of the three names can mark Opus. Example: fileName "voice" has no extension, but
        // path "media/a.opus" does, so the file is converted.
        if (!isOpusAudioName(fileName) && !isOpusAudioName(path) && !isOpusAudioName(audioFile.getName())) {
            return audioFile;
        }

        try {
            return OggOpusWavConverter.convertToWav(audioFile);
        } catch (Exception ignored) {
            // Si la conversion locale échoue, on tente quand même la lecture directe.
            return audioFile;
        }
    }

    /**
     * Wires one player to its own controls and to the shared active-player fields.
     */
    private void bindAudioPlayer(MediaPlayer player, Button playButton, Label status, ProgressBar progress) {
        // Once the length is known, the status shows the total duration.
        player.setOnReady(() -> status.setText(formatDuration(player.getTotalDuration())));
        player.currentTimeProperty().addListener((obs, oldValue, newValue) -> {
            Duration total = player.getTotalDuration();
            // An unknown or zero length is skipped, which avoids dividing by zero. Example: 15 s
            // into 60 s gives progress 0.25 and "00:15 / 01:00".
            if (total != null && !total.isUnknown() && total.toMillis() > 0) {
                progress.setProgress(newValue.toMillis() / total.toMillis());
                status.setText(formatDuration(newValue) + " / " + formatDuration(total));
            }
        });
        player.setOnEndOfMedia(() -> {
            // Rewinding and pausing at the end lets the next press replay from the start.
            player.seek(Duration.ZERO);
            player.pause();
            progress.setProgress(0);
            playButton.setText("Lire");
            status.setText(formatDuration(player.getTotalDuration()));
            // Shared fields are cleared only if they still point at this player, since another may
            // have taken over.
            if (activeAudioPlayer == player) {
                activeAudioPlayer = null;
                activeAudioButton = null;
                activeAudioStatus = null;
            }
        });
        // Playback errors reset the controls the same way and report an unsupported format.
        player.setOnError(() -> {
            playButton.setText("Lire");
            status.setText("Format audio non supporte");
            progress.setProgress(0);
            if (activeAudioPlayer == player) {
                activeAudioPlayer = null;
                activeAudioButton = null;
                activeAudioStatus = null;
            }
        });
    }

    private void playInlineAudio(MediaPlayer player, Button playButton, Label status) {
        // Pressing the same player again skips this step; a different active player is paused and
        // its controls reset first.
        if (activeAudioPlayer != null && activeAudioPlayer != player) {
            activeAudioPlayer.pause();
            if (activeAudioButton != null) {
                activeAudioButton.setText("Lire");
            }
            if (activeAudioStatus != null) {
                activeAudioStatus.setText("Pause");
            }
        }

        // This player becomes the active one before playback starts, so the next player started
        // can find it.
        activeAudioPlayer = player;
        activeAudioButton = playButton;
        activeAudioStatus = status;
        player.play();
        playButton.setText("Pause");
        status.setText("Lecture...");
    }

    /**
     * Every call makes a new temp file; the extension comes from the file name, else the path,
     * else ".bin", so the media player and the desktop can tell the file type.
     */
    private File downloadMediaToTempFile(String path, String fileName) throws Exception {
        byte[] bytes = NetworkApi.httpGetBytes(ExternalRoute.getRouteWhatsappMedia(path));
        String extension = extensionFromName(fileName);
        if (extension.isEmpty()) {
            extension = extensionFromName(path);
        }

        File tempFile = File.createTempFile("dgstock-whatsapp-", extension.isEmpty() ? ".bin" : "." + extension);
        Files.write(tempFile.toPath(), bytes);
        // Temp files are removed only when the JVM exits.
        tempFile.deleteOnExit();
        return tempFile;
    }

    /**
     * The file is downloaded on a background task, then opened with the system's default program
     * on the FX thread.
     */
    private void openMedia(String path, String fileName) {
        lblStatus.setText("Ouverture du media...");

        Task<File> task = new Task<File>() {
            @Override
            protected File call() throws Exception {
                return downloadMediaToTempFile(path, fileName);
            }
        };

        task.setOnSucceeded(event -> {
            File downloaded = task.getValue();
            // Files of other types are shown in their folder instead of being launched
            File target = isOpenableMediaName(downloaded.getName()) ? downloaded : downloaded.getParentFile();
            try {
                // Without desktop support no attempt is made and only the status changes.
                if (Desktop.isDesktopSupported()) {
                    Desktop.getDesktop().open(target);
                    lblStatus.setText("Media ouvert");
                } else {
                    lblStatus.setText("Ouverture automatique indisponible");
                }
            } catch (Exception ex) {
                // If open fails, it tries to browse the file URI, and shows a failure message only
                // if that fails too.
                try {
                    Desktop.getDesktop().browse(new URI(target.toURI().toString()));
                } catch (Exception ignored) {
                    lblStatus.setText("Impossible d'ouvrir le media");
                }
            }
        });

        task.setOnFailed(event -> {
            task.getException().printStackTrace();
            lblStatus.setText("Media indisponible");
        });

        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The key that matches the type is tried first, then every known path key in a fixed order.
     * Example: type "video" with only media_path "m/v.mp4" finds an empty video_path, then returns
     * "m/v.mp4" from the fallback loop.
     */
    private String mediaPathFor(JSONObject message, String type) {
        String key = "";
        if ("image".equals(type)) {
            key = "image_path";
        } else if ("video".equals(type)) {
            key = "video_path";
        } else if ("audio".equals(type) || "voice".equals(type)) {
            key = "audio_path";
        } else if ("document".equals(type) || "sticker".equals(type)) {
            key = "file_path";
        }

        // Unknown types have no key, so only the fallback scan runs for them.
        String path = key.isEmpty() ? "" : message.optString(key, "");
        if (!path.trim().isEmpty()) {
            return path.trim();
        }

        String[] fallbackKeys = {"image_path", "video_path", "audio_path", "file_path", "media_path"};
        for (String fallbackKey : fallbackKeys) {
            path = message.optString(fallbackKey, "");
            if (!path.trim().isEmpty()) {
                return path.trim();
            }
        }
        return "";
    }

    /**
     * Tells whether a body only names the media kind, ignoring case and accents.
     */
    private boolean isDefaultMediaText(String body, String type) {
        String normalized = body == null ? "" : body.trim().toLowerCase();
        // NFD decomposition followed by removing combining marks drops accents: "Vidéo reçu"
        // becomes "video recu".
        normalized = Normalizer.normalize(normalized, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "");
        if (normalized.isEmpty()) {
            return true;
        }

        // The "document envoye" prefix counts only for document messages; for any other type that
        // text stays visible as the body.
        return normalized.equals("image recu")
                || normalized.equals("image envoyee")
                || normalized.equals("video recu")
                || normalized.equals("video envoyee")
                || normalized.equals("audio recu")
                || normalized.equals("audio envoye")
                || normalized.equals("document recu")
                || (normalized.startsWith("document envoye") && "document".equals(type));
    }

    /**
     * extensionFromName lowercases, so "PHOTO.JPG" matches "jpg".
     */
    private boolean isImagePath(String path) {
        String extension = extensionFromName(path);
        return extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png")
                || extension.equals("gif") || extension.equals("webp");
    }

    private boolean isAudioPath(String path) {
        String extension = extensionFromName(path);
        return extension.equals("mp3") || extension.equals("ogg") || extension.equals("opus")
                || extension.equals("wav") || extension.equals("aac") || extension.equals("m4a");
    }

    /**
     * Example: "x.pdf" or "x.mp3" opens the file, while "x.bin" falls to false and openMedia shows
     * its folder.
     */
    private boolean isOpenableMediaName(String name) {
        if (isImagePath(name) || isAudioPath(name)) {
            return true;
        }
        String extension = extensionFromName(name);
        for (String allowed : OPENABLE_DOCUMENT_EXTENSIONS) {
            if (allowed.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both ogg and opus go through WAV conversion in prepareAudioForPlayback.
     */
    private boolean isOpusAudioName(String name) {
        String extension = extensionFromName(name);
        return extension.equals("ogg") || extension.equals("opus");
    }

    /**
     * Backslashes become slashes first, so "dir\\sub\\c.pdf" gives "c.pdf"; a path ending in a
     * slash gives an empty name.
     */
    private String mediaNameFromPath(String path) {
        if (path == null || path.trim().isEmpty()) {
            return "media";
        }
        String cleaned = path.replace("\\", "/");
        int index = cleaned.lastIndexOf('/');
        return index >= 0 ? cleaned.substring(index + 1) : cleaned;
    }

    private String mediaTitle(String type) {
        if ("audio".equals(type) || "voice".equals(type)) {
            return "Message vocal";
        }
        if ("video".equals(type)) {
            return "Video";
        }
        if ("image".equals(type)) {
            return "Image";
        }
        return "Document";
    }

    private String mediaIcon(String type) {
        if ("audio".equals(type) || "voice".equals(type)) {
            return "MIC";
        }
        if ("video".equals(type)) {
            return "VID";
        }
        if ("image".equals(type)) {
            return "IMG";
        }
        return "DOC";
    }

    /**
     * Uses the last dot, so "archive.tar.gz" gives "gz"; no dot or a trailing dot gives "".
     */
    private String extensionFromName(String name) {
        if (name == null) {
            return "";
        }
        int index = name.lastIndexOf('.');
        if (index < 0 || index >= name.length() - 1) {
            return "";
        }
        return name.substring(index + 1).toLowerCase();
    }

    private String formatDuration(Duration duration) {
        if (duration == null || duration.isUnknown()) {
            return "00:00";
        }
        // Rounds to whole seconds, never below zero, and minutes are not capped: 125.6 s gives
        // "02:06" and 3700 s gives "61:40".
        int totalSeconds = Math.max(0, (int) Math.round(duration.toSeconds()));
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * The exception message is first read as JSON, and a non-blank "message" field in it wins;
     * text that is not JSON is cut to 120 characters plus "...".
     */
    private String readFailureMessage(Throwable throwable, String fallback) {
        if (throwable == null || throwable.getMessage() == null || throwable.getMessage().trim().isEmpty()) {
            return fallback;
        }

        String message = throwable.getMessage().trim();
        try {
            JSONObject json = new JSONObject(message);
            String serverMessage = json.optString("message", "");
            if (!serverMessage.trim().isEmpty()) {
                return serverMessage;
            }
        } catch (Exception ignored) {
        }

        return message.length() > 120 ? message.substring(0, 120) + "..." : message;
    }

    /**
     * Numbers are epoch seconds or milliseconds shown in the system time zone; other values are
     * treated as text.
     */
    private String formatTimestamp(JSONObject message) {
        Object raw = message.opt("timestamp");
        if (raw == null || raw == JSONObject.NULL) {
            return "";
        }

        if (raw instanceof Number) {
            long timestamp = ((Number) raw).longValue();
            // Values this large are milliseconds rather than seconds
            if (timestamp > 100000000000L) {
                timestamp = timestamp / 1000L;
            }
            LocalDateTime dateTime = LocalDateTime.ofInstant(Instant.ofEpochSecond(timestamp), ZoneId.systemDefault());
            return messageDateFormat.format(dateTime);
        }

        // A text value longer than 16 characters is cut to 16 and its "T" removed, so
        // "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd HH:mm"; shorter text is shown as is.
        String value = raw.toString();
        if (value.length() > 16) {
            return value.substring(0, 16).replace("T", " ");
        }
        return value;
    }

    /**
     * When loading ends the composer is not re-enabled here; renderConversation or the failure
     * handler decides that.
     */
    private void setLoading(boolean loading, String status) {
        btnRefresh.setDisable(loading);
        lblStatus.setText(status);
        if (loading) {
            setComposerDisabled(true);
        }
    }

    /**
     * Refresh is locked too so a reload cannot replace the conversation while a send is running.
     */
    private void setSending(boolean sending) {
        btnSend.setDisable(sending);
        btnAttach.setDisable(sending);
        txtMessage.setDisable(sending);
        btnRefresh.setDisable(sending);
    }

    /**
     * Leaves Refresh alone, so a reload stays possible while the composer is off.
     */
    private void setComposerDisabled(boolean disabled) {
        btnSend.setDisable(disabled);
        btnAttach.setDisable(disabled);
        txtMessage.setDisable(disabled);
    }

    /**
     * Managed follows visible, so a hidden panel takes no space; the texts change only when it is
     * shown.
     */
    private void showEmptyState(boolean visible, String title, String text) {
        emptyState.setVisible(visible);
        emptyState.setManaged(visible);
        if (visible) {
            lblEmptyTitle.setText(title);
            lblEmptyText.setText(text);
        }
    }

    private String normalizePhone(String phone) {
        if (phone == null) {
            return "";
        }
        String digits = phone.replaceAll("[^0-9]", "");
        // Repeated "00" prefixes are all removed ("0000 33" gives "33"), while a single leading 0
        // stays.
        while (digits.startsWith("00")) {
            digits = digits.substring(2);
        }
        return digits;
    }

    /**
     * Returns the trimmed value, or the fallback when the value is null or only whitespace.
     */
    private String safe(String value, String fallback) {
        if (value == null || value.trim().isEmpty()) {
            return fallback;
        }
        return value.trim();
    }
}
