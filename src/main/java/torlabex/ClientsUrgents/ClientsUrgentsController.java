/*
 * Loads the backend's paged list of urgent clients, filters it by status chip and search text,
 * shows one client's details, and lets the user mark that client handled or reopen it. refreshAll
 * fetches every page on a worker thread and fills allClients. applyFilters then copies the
 * matching entries into visibleClients, which backs the list view. Selecting a row calls
 * openDetail and sets selectedClient. The handle, reopen and discussion actions all read
 * selectedClient. postAction sends the request, redraws the detail from the server's reply,
 * reloads everything and runs the shared badge hook.
 */
package torlabex.ClientsUrgents;

import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Prospection.WhatsappDiscussionController;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientsUrgentsController {

    @FXML private TextField txtSearch;
    @FXML private FlowPane flowFilters;
    @FXML private ListView<JSONObject> listClients;
    @FXML private ScrollPane detailScroll;
    @FXML private VBox detailPane;
    @FXML private VBox emptyState;
    @FXML private Label lblAvatar;
    @FXML private Label lblName;
    @FXML private Label lblPhone;
    @FXML private Label lblChannel;
    @FXML private Label lblStatut;
    @FXML private Label lblActivity;
    @FXML private Label lblSignals;
    @FXML private Label lblCreatedAt;
    @FXML private Label lblReason;
    @FXML private VBox vboxMotifs;
    @FXML private Button btnTraiter;
    @FXML private Button btnRouvrir;
    @FXML private Button btnVoirDiscussion;

    /**
     * allClients holds every fetched client. visibleClients is the filtered subset bound to the
     * list, and applyFilters clears and rebuilds it on each search or filter change.
     */
    private final ObservableList<JSONObject> allClients = FXCollections.observableArrayList();
    private final ObservableList<JSONObject> visibleClients = FXCollections.observableArrayList();
    /**
     * inFormat parses a timestamp cut to its first 19 characters, with a 'T' between date and
     * time. outFormat is the day-first form shown to the user.
     */
    private final DateTimeFormatter inFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private final DateTimeFormatter outFormat = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    /**
     * Holds one of the chip modes "all", "non_traite" or "traite". Every mode other than "all" is
     * compared with each client's statut field.
     */
    private String activeFilter = "all";
    /**
     * Null until a row is selected. The handle, reopen and discussion actions do nothing while it
     * is null.
     */
    private JSONObject selectedClient;

    /**
     * Wiring runs first so the list and search box react before the first load. showDetail(false)
     * shows the empty state until a row is picked. A null selection, as when the list is rebuilt,
     * leaves the current detail in place.
     */
    @FXML
    private void initialize() {
        listClients.setItems(visibleClients);
        listClients.setCellFactory(list -> new ClientCell());
        listClients.getSelectionModel().selectedItemProperty().addListener((obs, oldValue, newValue) -> {
            if (newValue != null) openDetail(newValue);
        });
        txtSearch.textProperty().addListener((obs, oldValue, newValue) -> applyFilters());
        showDetail(false);
        refreshAll();
    }

    @FXML
    private void refreshAll() {
        // call() runs off the FX thread and only builds a local array, so it never touches the
        // shared lists.
        Task<JSONArray> task = new Task<JSONArray>() {
            @Override
            protected JSONArray call() throws Exception {
                JSONArray all = new JSONArray();
                int page = 1;
                int totalPages = 1;
                // Fetch every page, capped at 50 pages
                do {
                    // The page number is added as a query parameter on every request.
                    JSONObject response = NetworkApi.httpGet(ExternalRoute.getRouteClientsUrgents() + "?page=" + page);
                    // A response without meta leaves totalPages at its previous value. For
                    // example, last_page 3 fetches pages 1, 2 and 3 and stops when page reaches 4.
                    // last_page 80 stops after page 50.
                    if (response.has("meta")) {
                        totalPages = response.getJSONObject("meta").optInt("last_page", 1);
                    }
                    JSONArray data = response.optJSONArray("data");
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            all.put(data.optJSONObject(i));
                        }
                    }
                    page++;
                } while (page <= totalPages && page <= 50);
                return all;
            }
        };

        // Runs on the FX thread. The chips are redrawn before filtering so their counts come from
        // the new data.
        task.setOnSucceeded(event -> {
            allClients.clear();
            JSONArray data = task.getValue();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                // Skips any entry that is not a JSON object.
                if (item != null) allClients.add(item);
            }
            renderFilterChips();
            applyFilters();
        });
        // On failure allClients is left unchanged, so the previous list stays on screen.
        task.setOnFailed(event -> {
            task.getException().printStackTrace();
            showWarning("Chargement impossible", "Verifiez la connexion au backend puis reessayez.");
        });
        start(task);
    }

    /**
     * Fills every label from the client object, using "/" for missing text fields and 1 for a
     * missing signals_count.
     */
    private void openDetail(JSONObject client) {
        selectedClient = client;
        showDetail(true);

        String name = displayName(client);
        lblName.setText(name);
        lblAvatar.setText(initialFor(name));
        lblPhone.setText(client.optString("phone_number", "/"));
        lblActivity.setText(client.optString("activity", "/"));
        lblSignals.setText(String.valueOf(client.optInt("signals_count", 1)));
        lblCreatedAt.setText(client.optString("created_at", "/"));
        lblReason.setText(client.optString("reason", "/"));

        String channel = client.optString("channel", "whatsapp");
        // Any channel other than "facebook" in any letter case, including a missing one, is shown
        // as WhatsApp.
        lblChannel.setText("facebook".equalsIgnoreCase(channel) ? "Facebook" : "WhatsApp");
        // Both channel classes are removed before one is added, so switching between clients never
        // leaves two conflicting styles.
        lblChannel.getStyleClass().removeAll("cu-chip-facebook", "cu-chip-whatsapp");
        lblChannel.getStyleClass().add("facebook".equalsIgnoreCase(channel) ? "cu-chip-facebook" : "cu-chip-whatsapp");

        // A client counts as handled only when statut equals "traite". A missing statut counts as
        // non_traite. A backend statut_label takes precedence over the built-in text.
        boolean traite = "traite".equalsIgnoreCase(client.optString("statut", "non_traite"));
        lblStatut.setText(client.optString("statut_label", traite ? "Traite" : "Non traite"));
        lblStatut.getStyleClass().removeAll("cu-statut-traite", "cu-statut-non-traite");
        lblStatut.getStyleClass().add(traite ? "cu-statut-traite" : "cu-statut-non-traite");
        lblAvatar.getStyleClass().remove("cu-avatar-done");
        if (traite) lblAvatar.getStyleClass().add("cu-avatar-done");

        renderMotifs(client.optJSONArray("motifs"));
        // Exactly one of the handle and reopen buttons is shown, depending on the status.
        setActionVisible(btnTraiter, !traite);
        setActionVisible(btnRouvrir, traite);
    }

    /**
     * Rebuilds the history box from scratch on each call. A null or empty array shows a single
     * placeholder label.
     */
    private void renderMotifs(JSONArray motifs) {
        vboxMotifs.getChildren().clear();
        if (motifs == null || motifs.length() == 0) {
            Label empty = new Label("Aucun historique.");
            empty.getStyleClass().add("cu-motif-empty");
            vboxMotifs.getChildren().add(empty);
            return;
        }
        // Most recent entries first
        for (int i = motifs.length() - 1; i >= 0; i--) {
            JSONObject motif = motifs.optJSONObject(i);
            // Entries that are not objects are skipped without a label.
            if (motif == null) continue;
            Label reason = new Label(motif.optString("reason", ""));
            reason.setWrapText(true);
            reason.getStyleClass().add("cu-motif-reason");
            Label date = new Label(formatDate(motif.optString("date", "")));
            date.getStyleClass().add("cu-motif-date");
            VBox item = new VBox(2, reason, date);
            item.getStyleClass().add("cu-motif-item");
            vboxMotifs.getChildren().add(item);
        }
    }

    @FXML
    private void traiterSelection() {
        // currentId returns "" with no selection. postAction then returns before any request is
        // sent.
        postAction(ExternalRoute.getRouteClientUrgentTraiter(currentId()), "Client marque comme traite.");
    }

    @FXML
    private void rouvrirSelection() {
        postAction(ExternalRoute.getRouteClientUrgentRouvrir(currentId()), "Client rouvert.");
    }

    @FXML
    private void voirDiscussion() {
        if (selectedClient == null) return;
        String phone = selectedClient.optString("phone_number", "").trim();
        // "/" is treated as no number, because it is the same placeholder the detail pane shows.
        if (phone.isEmpty() || "/".equals(phone)) {
            showWarning("Discussion indisponible", "Aucun numero WhatsApp n'est associe a ce client.");
            return;
        }
        try {
            String name = displayName(selectedClient);
            WindowsComponent window = new WindowsComponent();
            // The discussion view is loaded and its controller gets the name and phone before the
            // window opens. A failure at any step shows a warning instead.
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/torlabex/Prospection/WhatsappDiscussion.fxml"));
            Parent root = loader.load();
            WhatsappDiscussionController controller = loader.getController();
            controller.initWindowByPhone(name, phone);
            window.OpenWithParametrs(root, "Discussion WhatsApp", false);
        } catch (Exception ex) {
            ex.printStackTrace();
            showWarning("Discussion indisponible", "Impossible d'ouvrir la discussion WhatsApp.");
        }
    }

    /**
     * Runs the static refresher only if one has been registered. Otherwise it does nothing.
     */
    private void notifyBadge() {
        if (FXMLInitialController.urgentBadgeRefresher != null) {
            FXMLInitialController.urgentBadgeRefresher.run();
        }
    }

    /**
     * Sends an empty JSON body to the given route. On success the reply's "data" object, or the
     * whole reply when there is none, replaces selectedClient. The detail is redrawn at once, then
     * the full list reloads and the badge hook runs.
     */
    private void postAction(String route, String successMessage) {
        if (selectedClient == null) return;
        Task<JSONObject> task = new Task<JSONObject>() {
            @Override
            protected JSONObject call() throws Exception {
                JSONObject response = NetworkApi.httpPostToGet(new JSONObject(), route);
                return response.optJSONObject("data") != null ? response.getJSONObject("data") : response;
            }
        };
        task.setOnSucceeded(event -> {
            selectedClient = task.getValue();
            openDetail(selectedClient);
            refreshAll();
            notifyBadge();
        });
        task.setOnFailed(event -> {
            task.getException().printStackTrace();
            showWarning("Action impossible", "L'operation n'a pas pu etre effectuee.");
        });
        start(task);
    }

    /**
     * Always rebuilds the three chips, so the active styling follows the current activeFilter.
     */
    private void renderFilterChips() {
        flowFilters.getChildren().clear();
        flowFilters.getChildren().add(createFilterChip("Tous", "all", allClients.size()));
        flowFilters.getChildren().add(createFilterChip("Non traites", "non_traite", countByStatut("non_traite")));
        flowFilters.getChildren().add(createFilterChip("Traites", "traite", countByStatut("traite")));
    }

    private Button createFilterChip(String title, String mode, int count) {
        // A zero count leaves out the number. For example, "Traites" with 0 matches reads
        // "Traites", and with 3 matches reads "Traites 3".
        Button chip = new Button(count > 0 ? title + " " + count : title);
        chip.getStyleClass().add("cu-chip");
        if (mode.equals(activeFilter)) chip.getStyleClass().add("cu-chip-active");
        // Clicking a chip sets the mode, then redraws the chips to move the active style, then
        // re-filters.
        chip.setOnAction(event -> {
            activeFilter = mode;
            renderFilterChips();
            applyFilters();
        });
        return chip;
    }

    /**
     * The search term is trimmed and lowercased, so "  Ali " becomes "ali". A client must pass the
     * status filter. It must also match the search, unless the term is empty.
     */
    private void applyFilters() {
        String term = txtSearch.getText() == null ? "" : txtSearch.getText().trim().toLowerCase();
        visibleClients.clear();
        for (JSONObject client : allClients) {
            if (!matchesFilter(client)) continue;
            if (!term.isEmpty() && !matchesSearch(client, term)) continue;
            visibleClients.add(client);
        }
    }

    private boolean matchesFilter(JSONObject client) {
        if ("all".equals(activeFilter)) return true;
        // A missing statut matches "non_traite", which agrees with countByStatut and openDetail.
        return activeFilter.equalsIgnoreCase(client.optString("statut", "non_traite"));
    }

    /**
     * Case-insensitive substring match on the display name, phone, reason and activity.
     */
    private boolean matchesSearch(JSONObject client, String term) {
        return displayName(client).toLowerCase().contains(term)
                || client.optString("phone_number", "").toLowerCase().contains(term)
                || client.optString("reason", "").toLowerCase().contains(term)
                || client.optString("activity", "").toLowerCase().contains(term);
    }

    /**
     * Counts clients by statut, case-insensitively, with a missing statut counted as non_traite.
     * The "Non traites" and "Traites" chips are sized from this.
     */
    private int countByStatut(String statut) {
        int count = 0;
        for (JSONObject client : allClients) {
            if (statut.equalsIgnoreCase(client.optString("statut", "non_traite"))) count++;
        }
        return count;
    }

    private String currentId() {
        return selectedClient == null ? "" : selectedClient.optString("id", "");
    }

    /**
     * Falls back through client_name, then the nested client's nom, then phone_number, then
     * "Client". For example, client_name "null", no nested object and no phone gives "Client". The
     * literal "null" check applies only to client_name.
     */
    private String displayName(JSONObject client) {
        String name = client.optString("client_name", "");
        if (name.trim().isEmpty() || "null".equals(name)) {
            JSONObject nested = client.optJSONObject("client");
            if (nested != null) name = nested.optString("nom", "");
        }
        if (name.trim().isEmpty()) name = client.optString("phone_number", "Client");
        return name;
    }

    /**
     * Returns the first non-space character in upper case, or "C" for a null or blank name.
     */
    private String initialFor(String name) {
        if (name == null || name.trim().isEmpty()) return "C";
        return name.trim().substring(0, 1).toUpperCase();
    }

    /**
     * Cuts the value to 19 characters and turns a space into 'T', so both separators are accepted
     * and any fractional or zone suffix is dropped. A value that still fails to parse is returned
     * unchanged.
     */
    private String formatDate(String raw) {
        if (raw == null || raw.trim().isEmpty()) return "";
        try {
            String value = raw.length() >= 19 ? raw.substring(0, 19).replace(" ", "T") : raw;
            LocalDateTime dateTime = LocalDateTime.parse(value, inFormat);
            return outFormat.format(dateTime);
        } catch (Exception ignored) {
            return raw;
        }
    }

    /**
     * Visibility and managed state are set together, so a hidden button leaves no gap in the
     * layout.
     */
    private void setActionVisible(Button button, boolean visible) {
        button.setVisible(visible);
        button.setManaged(visible);
    }

    /**
     * Exactly one of the detail pane and the empty state is visible and takes up layout space.
     */
    private void showDetail(boolean visible) {
        detailScroll.setVisible(visible);
        detailScroll.setManaged(visible);
        emptyState.setVisible(!visible);
        emptyState.setManaged(!visible);
    }

    /**
     * Wrapped in runLater so it can be called from a worker thread as well as from the FX thread.
     */
    private void showWarning(String header, String content) {
        Platform.runLater(() -> {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle("Clients urgents");
            alert.setHeaderText(header);
            alert.setContentText(content);
            alert.showAndWait();
        });
    }

    /**
     * Each task gets its own daemon thread, so a running load never keeps the application from
     * exiting.
     */
    private void start(Task<?> task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Builds a new row graphic on every update. Empty cells clear their graphic so a reused cell
     * never shows an old client.
     */
    private class ClientCell extends ListCell<JSONObject> {
        @Override
        protected void updateItem(JSONObject client, boolean empty) {
            super.updateItem(client, empty);
            if (empty || client == null) {
                setGraphic(null);
                return;
            }

            String name = displayName(client);
            Label avatar = new Label(initialFor(name));
            avatar.setAlignment(Pos.CENTER);
            avatar.setPrefSize(46, 46);
            avatar.getStyleClass().add("cu-list-avatar");

            Label title = new Label(name);
            title.getStyleClass().add("cu-list-name");
            title.setMaxWidth(215);

            Label reason = new Label(client.optString("reason", ""));
            reason.getStyleClass().add("cu-list-reason");
            reason.setMaxWidth(230);

            VBox center = new VBox(4, title, reason);
            HBox.setHgrow(center, Priority.ALWAYS);

            VBox right = new VBox(6);
            right.setAlignment(Pos.TOP_RIGHT);
            // The list badge reads "Urgent" for every client not handled, while the detail pane
            // shows statut_label.
            boolean traite = "traite".equalsIgnoreCase(client.optString("statut", "non_traite"));
            Label statut = new Label(traite ? "Traite" : "Urgent");
            statut.getStyleClass().add(traite ? "cu-badge-done" : "cu-badge-urgent");
            right.getChildren().add(statut);

            int signals = client.optInt("signals_count", 1);
            // A count badge appears only for more than one signal. A missing count defaults to 1,
            // so no badge is shown.
            if (signals > 1) {
                Label count = new Label("x" + signals);
                count.getStyleClass().add("cu-badge-count");
                right.getChildren().add(count);
            }

            HBox row = new HBox(12, avatar, center, right);
            row.getStyleClass().add("cu-list-row");
            row.setAlignment(Pos.CENTER_LEFT);

            if (traite) {
                avatar.getStyleClass().add("cu-list-avatar-done");
                row.getStyleClass().add("cu-list-row-done");
            }
            setGraphic(row);
        }
    }
}
