/*
 * Runs a JavaFX WhatsApp inbox screen. It loads lists (used as tags) and conversations from the
 * backend, filters the conversation list by chip and search text, shows the chosen conversation's
 * messages, and posts new messages, tag assignments and new lists. refreshAll fills tags and
 * allConversations, then renderTagChips and applyFilters rebuild visibleConversations, which backs
 * the ListView. Selecting a row calls openConversation, which loads the detail, marks it read and
 * hands it to renderConversation. Every request runs in a Task on its own daemon thread, and its
 * success and failure handlers update the UI. pendingConversationId lets those handlers drop
 * replies for a conversation that is no longer the latest one opened.
 */
package torlabex.WhatsappInbox;

import torlabex.Helpers.NetworkApi;
import torlabex.Routage.ExternalRoute;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.json.JSONArray;
import org.json.JSONObject;

public class WhatsappInboxController {

  @FXML
  private TextField txtSearch;
  @FXML
  private FlowPane flowTags;
  @FXML
  private ListView<JSONObject> listConversations;
  @FXML
  private Label lblAvatar;
  @FXML
  private Label lblContactName;
  @FXML
  private Label lblContactInfo;
  @FXML
  private FlowPane flowConversationTags;
  @FXML
  private ScrollPane scrollMessages;
  @FXML
  private VBox vboxMessages;
  @FXML
  private VBox emptyState;
  @FXML
  private TextArea txtMessage;
  @FXML
  private Button btnSend;

  /**
   * allConversations keeps every conversation from the last successful load. visibleConversations
   * is the filtered subset the ListView shows, and only applyFilters rebuilds it.
   */
  private final ObservableList<JSONObject> allConversations = FXCollections.observableArrayList();
  private final ObservableList<JSONObject> visibleConversations = FXCollections.observableArrayList();
  /**
   * List objects in server order. They feed the filter chips, the tag dialog and the colour index
   * for a new list.
   */
  private final ArrayList<JSONObject> tags = new ArrayList<>();
  private final DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("HH:mm");
  private final DateTimeFormatter dayFormat = DateTimeFormatter.ofPattern("dd/MM");

  /**
   * activeFilter takes "all", "unread" or "list". activeListId is set together with it by a chip
   * click and is null for the first two.
   */
  private String activeFilter = "all";
  private String activeListId = null;
  /**
   * selectedConversation is the last detail object rendered. pendingConversationId is the id most
   * recently requested by openConversation, so late replies for other ids can be dropped.
   */
  private JSONObject selectedConversation;
  private String pendingConversationId;

  @FXML
  private void initialize() {
    listConversations.setItems(visibleConversations);
    listConversations.setCellFactory(list -> new ConversationCell());
    listConversations.getSelectionModel().selectedItemProperty().addListener((obs, old, value) -> {
      // A null value occurs when applyFilters clears the items and the selection goes with them;
      // it is ignored so nothing is opened.
      if (value != null)
        openConversation(value);
    });

    // Each keystroke reruns the whole filter over allConversations.
    txtSearch.textProperty().addListener((obs, old, value) -> applyFilters());

    txtMessage.setOnKeyPressed(event -> {
      // Plain Enter sends, while Shift+Enter is left to the TextArea so it inserts a newline.
      // Consuming the event keeps the newline out of the sent text.
      if (event.getCode() == KeyCode.ENTER && !event.isShiftDown()) {
        event.consume();
        sendMessage();
      }
    });

    // Adding bubbles grows the VBox, and this keeps the view pinned to the newest message.
    vboxMessages.heightProperty().addListener((obs, old, value) -> scrollMessages.setVvalue(1.0));
    // The composer stays off until openConversation succeeds, because sending needs a selected
    // conversation.
    setComposerEnabled(false);
    refreshAll();
  }

  @FXML
  private void refreshAll() {
    // Both GETs run one after the other in one task. If either throws, the task fails and the
    // existing tags and conversations are kept, since clearing happens only on success.
    Task<InboxData> task = new Task<>() {
      @Override
      protected InboxData call() throws Exception {
        JSONArray lists = NetworkApi.httpGetArray(ExternalRoute.getRouteWhatsappLists());
        JSONArray conversations = NetworkApi.httpGetArray(ExternalRoute.getRouteWhatsappConversations());
        return new InboxData(lists, conversations);
      }
    };

    task.setOnSucceeded(e -> {
      // Clearing before refilling stops repeated refreshes from duplicating entries. optJSONObject
      // skips array entries that are not objects.
      tags.clear();
      allConversations.clear();

      JSONArray lists = task.getValue().lists;
      if (lists != null) {
        for (int i = 0; i < lists.length(); i++) {
          JSONObject item = lists.optJSONObject(i);
          if (item != null)
            tags.add(item);
        }
      }

      JSONArray conversations = task.getValue().conversations;
      if (conversations != null) {
        for (int i = 0; i < conversations.length(); i++) {
          JSONObject item = conversations.optJSONObject(i);
          if (item != null)
            allConversations.add(item);
        }
      }
      // Chips are built before filtering, and their counts come from the freshly loaded data.
      renderTagChips();
      applyFilters();
    });
    task.setOnFailed(e -> {
      task.getException().printStackTrace();
      showWarning("Chargement WhatsApp impossible", "Verifiez la connexion au backend puis reessayez.");
    });
    start(task);
  }

  @FXML
  private void refreshCurrentConversation() {
    // With nothing selected, the refresh button reloads the whole inbox instead.
    if (selectedConversation == null) {
      refreshAll();
      return;
    }
    // Fetches the detail again, which also posts the read mark again.
    openConversation(selectedConversation);
  }

  @FXML
  private void sendMessage() {
    if (selectedConversation == null)
      return;

    // Whitespace-only input is trimmed to empty and not sent.
    String message = txtMessage.getText() == null ? "" : txtMessage.getText().trim();
    if (message.isEmpty())
      return;

    // The id is captured now so the post still targets this conversation if the user switches
    // while it is in flight.
    String conversationId = selectedConversation.optString("id", "");
    JSONObject body = new JSONObject();
    try {
      body.put("message", message);
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }

    // Disabled during the request to block double sends. Both the success and failure handlers
    // turn it back on.
    setComposerEnabled(false);
    Task<JSONObject> task = new Task<>() {
      @Override
      protected JSONObject call() throws Exception {
        return NetworkApi.httpPostToGet(body,
            ExternalRoute.getRouteWhatsappConversationMessages(conversationId));
      }
    };

    task.setOnSucceeded(e -> {
      txtMessage.clear();
      // The reply is rendered as the conversation detail only if this is still the latest
      // conversation opened. The text box is cleared either way.
      if (conversationId.equals(pendingConversationId)) {
        selectedConversation = task.getValue();
        renderConversation(selectedConversation);
      }
      // Reloads the list so previews, times and counts reflect the new message.
      refreshAll();
      setComposerEnabled(true);
    });
    task.setOnFailed(e -> {
      task.getException().printStackTrace();
      setComposerEnabled(true);
      showWarning("Message non envoye", "Le message WhatsApp n'a pas pu etre envoye.");
    });
    start(task);
  }

  @FXML
  private void assignTags() {
    if (selectedConversation == null)
      return;

    VBox content = new VBox(10);
    ArrayList<CheckBox> checks = new ArrayList<>();
    // Boxes start checked from the conversation's list_ids.
    HashSet<String> selectedIds = currentListIds(selectedConversation);

    for (JSONObject tag : tags) {
      CheckBox check = new CheckBox(tag.optString("name", "Liste"));
      check.setSelected(selectedIds.contains(tag.optString("id", "")));
      // Each box carries its list id so checked boxes map back to ids after the dialog closes.
      check.setUserData(tag.optString("id", ""));
      checks.add(check);
      content.getChildren().add(check);
    }

    if (tags.isEmpty()) {
      content.getChildren().add(new Label("Aucune liste disponible. Creez une liste avec le bouton +."));
    }

    Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
    alert.setTitle("Tags WhatsApp");
    alert.setHeaderText("Listes de cette discussion");
    alert.getDialogPane().setContent(content);

    Optional<ButtonType> result = alert.showAndWait();
    // Closing the dialog or pressing Cancel leaves the tags untouched.
    if (result.isEmpty() || result.get() != ButtonType.OK)
      return;

    // The payload holds every checked id; unchecked lists are simply absent from it.
    JSONArray listIds = new JSONArray();
    for (CheckBox check : checks) {
      if (check.isSelected())
        listIds.put(check.getUserData().toString());
    }

    JSONObject payload = new JSONObject();
    try {
      payload.put("list_ids", listIds);
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }

    String conversationId = selectedConversation.optString("id", "");
    Task<JSONObject> task = new Task<>() {
      @Override
      protected JSONObject call() throws Exception {
        return NetworkApi.httpPostToGet(payload, ExternalRoute.getRouteWhatsappConversationLists(conversationId));
      }
    };
    task.setOnSucceeded(e -> {
      // Same stale-reply check as in sendMessage.
      if (conversationId.equals(pendingConversationId)) {
        selectedConversation = task.getValue();
        renderConversation(selectedConversation);
      }
      refreshAll();
    });
    task.setOnFailed(e -> {
      task.getException().printStackTrace();
      showWarning("Tags non enregistres", "Impossible de modifier les listes de cette discussion.");
    });
    start(task);
  }

  @FXML
  private void newTag() {
    TextInputDialog dialog = new TextInputDialog();
    dialog.setTitle("Nouvelle liste");
    dialog.setHeaderText("Creer une liste WhatsApp");
    dialog.setContentText("Nom de la liste");

    Optional<String> result = dialog.showAndWait();
    // Cancel or a blank name ends without a request.
    if (result.isEmpty() || result.get().trim().isEmpty())
      return;

    JSONObject payload = new JSONObject();
    try {
      payload.put("name", result.get().trim());
      // The colour is chosen by the current tag count. With 8 tags, 8 % 7 = 1 picks the second
      // entry.
      payload.put("color", nextTagColor(tags.size()));
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }

    Task<JSONObject> task = new Task<>() {
      @Override
      protected JSONObject call() throws Exception {
        return NetworkApi.httpPostToGet(payload, ExternalRoute.getRouteWhatsappLists());
      }
    };
    // Reloads so the new list appears as a chip.
    task.setOnSucceeded(e -> refreshAll());
    task.setOnFailed(e -> {
      task.getException().printStackTrace();
      showWarning("Liste non creee", "Impossible de creer la liste WhatsApp.");
    });
    start(task);
  }

  private void openConversation(JSONObject summary) {
    String id = summary.optString("id", "");
    // Summaries without an id cannot be fetched and are ignored.
    if (id.isEmpty())
      return;
    // Set before the task starts, so any earlier load still in flight finds a different id and
    // discards its result.
    pendingConversationId = id;

    Task<JSONObject> task = new Task<>() {
      @Override
      protected JSONObject call() throws Exception {
        // The detail is read before the read mark is posted, so the rendered object reflects the
        // state before marking. If the mark-read post throws, the whole task fails and the detail
        // is not shown.
        JSONObject detail = NetworkApi.httpGet(ExternalRoute.getRouteWhatsappConversation(id));
        NetworkApi.httpPostToGet(new JSONObject(), ExternalRoute.getRouteWhatsappConversationRead(id));
        return detail;
      }
    };
    task.setOnSucceeded(e -> {
      // A reply that arrives after another conversation was opened is dropped.
      if (!id.equals(pendingConversationId))
        return;
      selectedConversation = task.getValue();
      renderConversation(selectedConversation);
      setComposerEnabled(true);
    });
    task.setOnFailed(e -> {
      task.getException().printStackTrace();
      showWarning("Discussion introuvable", "Impossible de charger cette discussion.");
    });
    start(task);
  }

  private void renderConversation(JSONObject conversation) {
    // Hiding and unmanaging the placeholder gives its space to the message pane. Old bubbles are
    // cleared before the new ones are added.
    emptyState.setVisible(false);
    emptyState.setManaged(false);
    vboxMessages.getChildren().clear();

    String name = displayName(conversation);
    lblContactName.setText(name);
    lblContactInfo.setText(conversation.optString("phone_number", ""));
    lblAvatar.setText(initialFor(name));
    renderConversationTags(conversation.optJSONArray("lists"));

    JSONArray messages = conversation.optJSONArray("messages");
    // A missing or empty messages array shows a placeholder line instead of bubbles.
    if (messages == null || messages.length() == 0) {
      Label empty = new Label("Aucun message dans cette discussion.");
      empty.getStyleClass().add("wa-empty-text");
      vboxMessages.getChildren().add(empty);
      return;
    }

    for (int i = 0; i < messages.length(); i++) {
      JSONObject message = messages.optJSONObject(i);
      if (message != null)
        addMessage(message);
    }
  }

  private void addMessage(JSONObject message) {
    // Any direction other than "outbound", in any letter case, is styled as incoming.
    boolean outbound = "outbound".equalsIgnoreCase(message.optString("direction", ""));
    String body = message.optString("body", "");
    // Messages with a blank body show their type in brackets, e.g. type "image" gives "[image]",
    // or "[message]" when the type is absent.
    if (body.trim().isEmpty())
      body = "[" + message.optString("type", "message") + "]";

    Label bodyLabel = new Label(body);
    bodyLabel.setWrapText(true);
    bodyLabel.setMaxWidth(760);
    bodyLabel.getStyleClass().add("wa-message-body");

    // Only the time of day is shown; an unreadable timestamp leaves the line empty.
    Label meta = new Label(formatTimestamp(message.opt("timestamp")));
    meta.getStyleClass().add("wa-message-meta");

    VBox bubble = new VBox(4, bodyLabel, meta);
    bubble.setMaxWidth(790);
    bubble.getStyleClass().add(outbound ? "wa-bubble-out" : "wa-bubble-in");

    HBox row = new HBox(bubble);
    row.setAlignment(outbound ? Pos.CENTER_RIGHT : Pos.CENTER_LEFT);
    vboxMessages.getChildren().add(row);
  }

  private void renderTagChips() {
    // Rebuilt from scratch on each load and each chip click, so the active style follows
    // activeFilter.
    flowTags.getChildren().clear();
    flowTags.getChildren().add(createFilterChip("Toutes", "all", null, allConversations.size()));
    flowTags.getChildren().add(createFilterChip("Non lues", "unread", null, unreadCount()));
    for (JSONObject tag : tags) {
      flowTags.getChildren().add(
          createFilterChip(tag.optString("name", "Liste"), "list", tag.optString("id", ""), tag.optInt("count", 0)));
    }
  }

  private Button createFilterChip(String title, String mode, String listId, int count) {
    // The count is appended only when positive and never on "Toutes". For example, 3 unread gives
    // "Non lues 3", and 0 gives "Non lues". List chips use the server's count field, not a local
    // tally.
    Button chip = new Button(count > 0 && !"all".equals(mode) ? title + " " + count : title);
    chip.getStyleClass().add("wa-chip");

    // All and unread chips pass null listId, so mode alone decides. A list chip must also match
    // activeListId.
    boolean active = mode.equals(activeFilter) && (listId == null || listId.equals(activeListId));
    if (active)
      chip.getStyleClass().add("wa-chip-active");

    chip.setOnAction(e -> {
      // The click stores the filter, redraws the chips to move the highlight, then refilters.
      activeFilter = mode;
      activeListId = listId;
      renderTagChips();
      applyFilters();
    });
    return chip;
  }

  private void renderConversationTags(JSONArray lists) {
    flowConversationTags.getChildren().clear();
    // The tags shown here come from the conversation's own "lists" objects.
    if (lists == null)
      return;

    for (int i = 0; i < lists.length(); i++) {
      JSONObject tag = lists.optJSONObject(i);
      if (tag == null)
        continue;
      Label label = new Label(tag.optString("name", "Liste"));
      label.getStyleClass().add("wa-mini-tag");
      // The colour goes into an inline style; tags without one get the default green.
      label.setStyle("-fx-background-color: " + tag.optString("color", "#25d366") + ";");
      flowConversationTags.getChildren().add(label);
    }
  }

  private void applyFilters() {
    // The term is lowercased once here; matchesSearch lowercases each field.
    String term = txtSearch.getText() == null ? "" : txtSearch.getText().trim().toLowerCase();
    visibleConversations.clear();

    // Rebuilds in allConversations order, applying the chip filter first, then the search text.
    for (JSONObject conversation : allConversations) {
      if (!matchesFilter(conversation))
        continue;
      if (!term.isEmpty() && !matchesSearch(conversation, term))
        continue;
      visibleConversations.add(conversation);
    }
  }

  private boolean matchesFilter(JSONObject conversation) {
    // A missing is_read counts as read, so only an explicit false passes. A list filter with no
    // activeListId lets everything through.
    if ("unread".equals(activeFilter))
      return !conversation.optBoolean("is_read", true);
    if ("list".equals(activeFilter) && activeListId != null)
      return currentListIds(conversation).contains(activeListId);
    return true;
  }

  private boolean matchesSearch(JSONObject conversation, String term) {
    // Substring match on the display name, phone, last message and the two detected fields.
    return displayName(conversation).toLowerCase().contains(term)
        || conversation.optString("phone_number", "").toLowerCase().contains(term)
        || conversation.optString("last_message", "").toLowerCase().contains(term)
        || conversation.optString("detected_activity", "").toLowerCase().contains(term)
        || conversation.optString("detected_company_name", "").toLowerCase().contains(term);
  }

  private HashSet<String> currentListIds(JSONObject conversation) {
    HashSet<String> result = new HashSet<>();
    JSONArray ids = conversation.optJSONArray("list_ids");
    // A conversation without list_ids belongs to no list, so the set is empty.
    if (ids == null)
      return result;
    for (int i = 0; i < ids.length(); i++) {
      result.add(ids.optString(i));
    }
    return result;
  }

  private int unreadCount() {
    int count = 0;
    for (JSONObject conversation : allConversations) {
      // Uses the same missing-means-read rule as matchesFilter, so the chip count matches the
      // filtered rows.
      if (!conversation.optBoolean("is_read", true))
        count++;
    }
    return count;
  }

  private String displayName(JSONObject conversation) {
    // Falls back from client_name to detected_company_name to phone_number. "Client WhatsApp"
    // appears only when phone_number is absent.
    String name = conversation.optString("client_name", "");
    if (name.trim().isEmpty())
      name = conversation.optString("detected_company_name", "");
    if (name.trim().isEmpty())
      name = conversation.optString("phone_number", "Client WhatsApp");
    return name;
  }

  private String initialFor(String name) {
    // Blank names get "W"; otherwise the first character after trimming is uppercased, e.g. "
    // alice" gives "A".
    if (name == null || name.trim().isEmpty())
      return "W";
    return name.trim().substring(0, 1).toUpperCase();
  }

  private String formatConversationTime(JSONObject conversation) {
    Object raw = conversation.opt("last_message_at");
    LocalDateTime dateTime = toDateTime(raw);
    if (dateTime == null)
      return "";
    // Times from today show as HH:mm, and earlier ones as dd/MM, with no time.
    if (dateTime.toLocalDate().equals(LocalDate.now()))
      return timeFormat.format(dateTime);
    return dayFormat.format(dateTime);
  }

  private String formatTimestamp(Object raw) {
    LocalDateTime dateTime = toDateTime(raw);
    return dateTime == null ? "" : timeFormat.format(dateTime);
  }

  private LocalDateTime toDateTime(Object raw) {
    // Both a Java null and JSON null give no date, and the caller then shows empty text.
    if (raw == null || raw == JSONObject.NULL)
      return null;
    try {
      if (raw instanceof Number) {
        long timestamp = ((Number) raw).longValue();
        // Large values are taken as milliseconds rather than seconds
        if (timestamp > 100000000000L)
          timestamp = timestamp / 1000L;
        // Epoch seconds are converted in the machine's default time zone. For example, a value of
        // 1,700,000,000,000 is above the limit and becomes 1,700,000,000 seconds.
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(timestamp), ZoneId.systemDefault());
      }

      String value = raw.toString();
      // Strings need at least 19 characters, in the form yyyy-MM-dd hh:mm:ss. Only those 19 are
      // parsed, and a space separator becomes T. Any offset or fraction after them is dropped
      // without conversion.
      if (value.length() < 19)
        return null;
      return LocalDateTime.parse(value.substring(0, 19).replace(" ", "T"));
    } catch (Exception e) {
      return null;
    }
  }

  private String nextTagColor(int index) {
    String[] colors = { "#25d366", "#ff6b6b", "#4dabf7", "#9775fa", "#f59f00", "#20c997", "#cc5de8" };
    // Indexes wrap around the seven colours, and Math.abs keeps a negative index in range.
    return colors[Math.abs(index) % colors.length];
  }

  private void setComposerEnabled(boolean enabled) {
    txtMessage.setDisable(!enabled);
    btnSend.setDisable(!enabled);
  }

  private void showWarning(String header, String content) {
    Alert alert = new Alert(Alert.AlertType.WARNING);
    alert.setTitle("WhatsApp");
    alert.setHeaderText(header);
    alert.setContentText(content);
    // Blocks until the user closes the alert. It is called from task handlers, which run on the
    // JavaFX thread.
    alert.showAndWait();
  }

  private void start(Task<?> task) {
    // Each task gets a new thread. Daemon threads do not keep the JVM alive at exit while a
    // request is pending.
    Thread thread = new Thread(task);
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * Builds a new row each time the ListView reuses the cell for another conversation.
   */
  private class ConversationCell extends ListCell<JSONObject> {

    @Override
    protected void updateItem(JSONObject conversation, boolean empty) {
      super.updateItem(conversation, empty);
      // Reused cells that become empty must drop their old graphic, or they would show a stale
      // row.
      if (empty || conversation == null) {
        setGraphic(null);
        return;
      }

      String name = displayName(conversation);
      Label avatar = new Label(initialFor(name));
      avatar.setAlignment(Pos.CENTER);
      avatar.setPrefSize(48, 48);
      avatar.getStyleClass().add("wa-list-avatar");

      Label title = new Label(name);
      title.getStyleClass().add("wa-list-name");
      title.setMaxWidth(215);

      Label preview = new Label(conversation.optString("last_message", ""));
      preview.getStyleClass().add("wa-list-preview");
      preview.setMaxWidth(230);

      VBox center = new VBox(5, title, preview);
      HBox.setHgrow(center, Priority.ALWAYS);

      VBox right = new VBox(8);
      right.setAlignment(Pos.TOP_RIGHT);
      Label time = new Label(formatConversationTime(conversation));
      time.getStyleClass().add("wa-list-time");
      right.getChildren().add(time);

      if (!conversation.optBoolean("is_read", true)) {
        // The badge text is always "1", since the row has only a read flag and no unread count.
        Label unread = new Label("1");
        unread.getStyleClass().add("wa-unread-badge");
        right.getChildren().add(unread);
      }

      HBox row = new HBox(12, avatar, center, right);
      row.getStyleClass().add("wa-conversation-row");
      row.setAlignment(Pos.CENTER_LEFT);
      setGraphic(row);
    }
  }

  /**
   * Carries both arrays from the background call to the success handler as one task value.
   */
  private static class InboxData {
    final JSONArray lists;
    final JSONArray conversations;

    InboxData(JSONArray lists, JSONArray conversations) {
      this.lists = lists;
      this.conversations = conversations;
    }
  }
}
