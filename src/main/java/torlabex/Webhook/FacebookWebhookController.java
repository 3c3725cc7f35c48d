/*
 * Drives a JavaFX screen that links Facebook Messenger pages to a backend and sets up the agent
 * that answers on each page. Every server call runs as a JavaFX Task on its own daemon thread. The
 * success and failure handlers then update the controls, and fillForm is the common sink that
 * reloads the page, agent and deliverable forms from a connection object. currentConnectionId is
 * the shared state: when it is null the form is a new page, a save is a POST, and the agent and
 * asset saves stay blocked. Otherwise every save is a PUT to that connection's route. Deliverable
 * edits change only the local assets list until saveAssets sends them inside agent_settings, and a
 * markdown guide is fetched and rendered into labels.
 */
package torlabex.Webhook;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Routage.ExternalRoute;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookWebhookController {
    /**
     * Display label paired with the id "auto" in both etat maps. It is the fallback shown whenever
     * an etat id has no known label.
     */
    private static final String AUTO_ETAT_LABEL = "Decision automatique";
    /**
     * Accepts one or more ASCII letters, digits, underscores, plus signs or hyphens. It is checked
     * after the key is uppercased, so "brochure-1" becomes "BROCHURE-1" and passes, while "ma cle"
     * fails on the space.
     */
    private static final Pattern ASSET_KEY_PATTERN = Pattern.compile("^[A-Za-z0-9_+\\-]+$");
    /**
     * Shown when the guide request fails or returns no content. renderAgentGuide also uses it for
     * blank markdown.
     */
    private static final String FALLBACK_AGENT_GUIDE = "# Guide de configuration de l'agent Facebook Messenger\n"
        + "\n"
        + "1. Cote Meta (developers.facebook.com > votre app > Messenger) : collez la Callback URL et le Verify token affiches a gauche, puis abonnez le champ messages a votre Page.\n"
        + "\n"
        + "2. Generez un Page Access Token pour votre Page et collez-le ici avec le Page ID.\n"
        + "\n"
        + "3. Ecrivez le prompt de votre agent : qui il est, ce qu'il vend, la langue, le ton et les limites.\n"
        + "\n"
        + "4. Dans l'onglet Agent, choisissez ou le systeme cree les nouveaux dossiers : prospection, commande ou prestation.\n"
        + "\n"
        + "5. Dans Livrables, creez les documents que l'agent peut envoyer. Exemple : cle BROCHURE, puis dans le prompt demandez d'ecrire [ENVOYER:BROCHURE].\n"
        + "\n"
        + "Note : les changements s'appliquent aux nouvelles conversations Messenger.";

    @FXML private TextField txtCallbackUrl;
    @FXML private TextField txtVerifyToken;
    @FXML private Label lblSetupStatus;

    @FXML private ListView<String> listConnections;
    @FXML private Label lblFormTitle;
    @FXML private Label lblFormStatus;
    @FXML private CheckBox chkIsActive;
    @FXML private PasswordField txtPageAccessToken;
    @FXML private TextField txtPageAccessTokenVisible;
    @FXML private FontAwesomeIconView iconTokenVisibility;
    @FXML private TextField txtPageId;
    @FXML private CheckBox chkUseFullPrompt;
    @FXML private TextArea txtAgentInstructions;
    @FXML private Label lblSaveStatus;
    @FXML private Button btnDelete;
    @FXML private Button btnSave;

    @FXML private TabPane tabWebhook;

    @FXML private ComboBox<String> cmbDocumentType;
    @FXML private ComboBox<String> cmbInitialEtat;
    @FXML private Button btnSaveAgentSettings;
    @FXML private Label lblAgentStatus;

    @FXML private ListView<JSONObject> listAssets;
    @FXML private TextField txtAssetKey;
    @FXML private TextField txtAssetLabel;
    @FXML private TextArea txtAssetText;
    @FXML private TextField txtAssetPdfUrl;
    @FXML private TextField txtAssetFileName;
    @FXML private CheckBox chkAssetNotifyAdmin;
    @FXML private TextField txtAssetMaxSends;
    @FXML private TextField txtAssetEscalateAt;
    @FXML private Label lblAssetMarker;
    @FXML private Label lblAssetsStatus;
    @FXML private Button btnSaveAssets;
    @FXML private Button btnRefreshGuide;
    @FXML private VBox boxAgentGuide;

    /**
     * Filled together with connections in loadConnections, so row i of listConnections always maps
     * to connections.get(i). selectConnection relies on this alignment.
     */
    private final ObservableList<String> connectionLabels = FXCollections.observableArrayList();
    private final ArrayList<JSONObject> connections = new ArrayList<>();
    /**
     * Working copy of the current page's deliverables. Apply and delete change only this list, and
     * nothing reaches the server until saveAssets.
     */
    private final ObservableList<JSONObject> assets = FXCollections.observableArrayList();
    /**
     * Kept in step with etatIdToLabel. Insertion order puts the auto entry first in the combo,
     * followed by the server's order. A repeated designation overwrites the earlier label-to-id
     * entry.
     */
    private final Map<String, String> etatLabelToId = new LinkedHashMap<>();
    private final Map<String, String> etatIdToLabel = new LinkedHashMap<>();

    /**
     * Null means an unsaved new page. It decides POST versus PUT and which connection route is
     * called.
     */
    private String currentConnectionId;
    /**
     * Token as last loaded from the server. saveConnection compares against it so an unchanged
     * token is not resent.
     */
    private String originalAccessToken = "";
    /**
     * Last requested etat id. It is kept because loadEtats may finish after fillForm, and the
     * selection is reapplied once the labels exist.
     */
    private String pendingInitialEtat = "auto";
    private boolean tokenVisible = false;
    /**
     * agent_settings of the shown connection. saveAssets copies it and replaces only "assets", so
     * any other keys go back to the server unchanged.
     */
    private JSONObject currentAgentSettings = new JSONObject();

    @FXML
    private void initialize() {
        listConnections.setItems(connectionLabels);
        listAssets.setItems(assets);
        // The masked and plain token fields share the same text; only their visibility is toggled.
        txtPageAccessTokenVisible.textProperty().bindBidirectional(txtPageAccessToken.textProperty());

        // These three values are the only ones saveAgentSettings accepts.
        cmbDocumentType.setItems(FXCollections.observableArrayList("prospection", "commande", "prestation"));
        chkUseFullPrompt.setTooltip(new Tooltip("Cochez seulement si le texte saisi contient tout le prompt systeme. Decoche, le backend ajoute le prompt de base DGStock."));

        listAssets.setCellFactory(view -> new AssetCell());
        // Selecting a row copies it into the form. A cleared selection passes null, which
        // fillAssetForm ignores, so the form keeps its current text.
        listAssets.getSelectionModel().selectedItemProperty().addListener((obs, oldValue, newValue) -> fillAssetForm(newValue));
        // Keeps the [ENVOYER:KEY] hint in step with the key as it is typed.
        txtAssetKey.textProperty().addListener((obs, oldValue, newValue) -> updateAssetMarker());

        // Puts the form in a blank state with its action buttons disabled before any of the
        // asynchronous loads answer.
        newConnection();
        refreshAll();
    }

    @FXML
    private void refreshAll() {
        // The four loads start independent tasks whose completion order is not fixed. This is why
        // setInitialEtat stores pendingInitialEtat.
        loadSetupInfo();
        loadEtats();
        loadAgentGuide();
        loadConnections();
    }

    @FXML
    private void selectConnection() {
        // The list index maps straight into connections because both lists are built in the same
        // loop.
        int index = listConnections.getSelectionModel().getSelectedIndex();
        if (index >= 0 && index < connections.size()) {
            fillForm(connections.get(index));
        }
    }

    @FXML
    private void newConnection() {
        currentConnectionId = null;
        currentAgentSettings = new JSONObject();
        // Clearing the selection keeps the list from showing a page that the form no longer edits.
        listConnections.getSelectionModel().clearSelection();

        lblFormTitle.setText("Nouvelle page");
        lblFormStatus.setText("Saisissez le Page ID et le Page Access Token, puis enregistrez.");
        lblSaveStatus.setText("");
        lblAgentStatus.setText("");
        lblAssetsStatus.setText("");

        chkIsActive.setSelected(true);
        chkUseFullPrompt.setSelected(false);
        // Resetting the original token makes any token typed on the new form count as new.
        originalAccessToken = "";
        tokenVisible = false;
        txtPageAccessToken.clear();
        txtPageAccessTokenVisible.setVisible(false);
        txtPageAccessTokenVisible.setManaged(false);
        txtPageAccessToken.setVisible(true);
        txtPageAccessToken.setManaged(true);
        iconTokenVisibility.setGlyphName("EYE");
        txtPageAccessToken.setPromptText("EAA...");
        txtPageAccessTokenVisible.setPromptText("EAA...");
        txtPageId.clear();
        txtPageId.setDisable(false);
        txtAgentInstructions.setText("# Ma page\nJe vends des vetements a Tlemcen. Je reponds sur Messenger 9h-18h.");
        resetAgentForms();
        // Delete, agent save and asset save need a stored connection id, so they stay disabled
        // until fillForm enables them.
        setConnectionReady(false);
    }

    @FXML
    private void saveConnection() {
        String pageId = value(txtPageId);
        String token = value(txtPageAccessToken);

        // Page ID and token are required only when creating. On update the Page ID field is
        // disabled and is not sent.
        if (currentConnectionId == null && pageId.isEmpty()) {
            showWarning("Page ID obligatoire", "Veuillez saisir le Page ID de votre Page Facebook.");
            return;
        }
        if (currentConnectionId == null && token.isEmpty()) {
            showWarning("Page Access Token obligatoire", "Veuillez saisir le Page Access Token genere dans Meta.");
            return;
        }

        JSONObject payload = new JSONObject();
        try {
            if (currentConnectionId == null) {
                payload.put("page_id", pageId);
                payload.put("page_access_token", token);
                payload.put("agent_instructions_md", txtAgentInstructions.getText() == null ? "" : txtAgentInstructions.getText());
                // A new page is sent with page, token, instructions and prompt mode only. Agent
                // settings and deliverables can be saved only after the server returns an id.
                payload.put("use_full_prompt", chkUseFullPrompt.isSelected());
            } else {
                // On update, the token is only sent when it was changed.
                if (!token.isEmpty() && !token.equals(originalAccessToken)) {
                    payload.put("page_access_token", token);
                }
                payload.put("agent_instructions_md", txtAgentInstructions.getText() == null ? "" : txtAgentInstructions.getText());
                payload.put("use_full_prompt", chkUseFullPrompt.isSelected());
                // is_active is sent only on update. For a new page the checkbox value is not part
                // of the payload.
                payload.put("is_active", chkIsActive.isSelected());
            }
        } catch (Exception ex) {
            lblSaveStatus.setText("Donnees invalides.");
            ex.printStackTrace();
            return;
        }

        // setBusy locks save, delete and the page list so a second request cannot start on the
        // same form.
        setBusy(true);
        lblSaveStatus.setText("Enregistrement en cours...");
        Task<JSONObject> task = new Task<>() {
            @Override
            protected JSONObject call() throws Exception {
                // currentConnectionId is read when the task runs: null posts to the collection
                // route, otherwise it puts to that connection's route.
                if (currentConnectionId == null) {
                    return NetworkApi.httpPostToGet(payload, ExternalRoute.getRouteFacebookConnections());
                }
                return NetworkApi.httpPutToGet(payload, ExternalRoute.getRouteFacebookConnection(currentConnectionId));
            }
        };
        task.setOnSucceeded(event -> {
            setBusy(false);
            lblSaveStatus.setText("Configuration enregistree.");
            // The response is treated as the saved connection. fillForm takes its id, so later
            // saves become updates, and loadConnections then refreshes the list and reselects it.
            fillForm(task.getValue());
            loadConnections();
        });
        task.setOnFailed(event -> {
            setBusy(false);
            lblSaveStatus.setText(extractError(task.getException()));
            task.getException().printStackTrace();
        });
        start(task);
    }

    @FXML
    private void deleteConnection() {
        // A new, unsaved form has nothing to delete.
        if (currentConnectionId == null) return;
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Webhook Facebook");
        alert.setHeaderText("Supprimer cette page ?");
        alert.setContentText("La connexion Messenger sera retiree pour cet utilisateur.");
        Optional<ButtonType> result = alert.showAndWait();
        // Closing the dialog or choosing Cancel leaves the connection untouched.
        if (result.isEmpty() || result.get() != ButtonType.OK) return;

        setBusy(true);
        lblSaveStatus.setText("Suppression en cours...");
        Task<Integer> task = new Task<>() {
            @Override
            protected Integer call() throws Exception {
                // The returned status code is not inspected. Any call that does not throw reaches
                // the success handler.
                return NetworkApi.httpDelete(ExternalRoute.getRouteFacebookConnection(currentConnectionId));
            }
        };
        task.setOnSucceeded(event -> {
            setBusy(false);
            lblSaveStatus.setText("Page supprimee.");
            // newConnection clears currentConnectionId first, so loadConnections captures no id
            // and selects the first remaining page, or stays blank if none are left.
            newConnection();
            loadConnections();
        });
        task.setOnFailed(event -> {
            setBusy(false);
            lblSaveStatus.setText(extractError(task.getException()));
            task.getException().printStackTrace();
        });
        start(task);
    }

    @FXML
    private void saveAgentSettings() {
        if (currentConnectionId == null) {
            showWarning("Page requise", "Enregistrez ou selectionnez une Page Facebook.");
            return;
        }

        String documentType = value(cmbDocumentType);
        // Maps the combo label back to its id. A null or unknown label is sent as "auto".
        String initialEtat = etatLabelToId.containsKey(cmbInitialEtat.getValue()) ? etatLabelToId.get(cmbInitialEtat.getValue()) : "auto";
        if (!documentType.equals("prospection") && !documentType.equals("commande") && !documentType.equals("prestation")) {
            showWarning("Type invalide", "Choisissez prospection, commande ou prestation.");
            return;
        }

        JSONObject payload = new JSONObject();
        try {
            // Only these two keys are sent, through the same PUT route as the page save.
            payload.put("document_type", documentType);
            payload.put("initial_etat", initialEtat);
        } catch (Exception ex) {
            lblAgentStatus.setText("Reglages agent invalides.");
            ex.printStackTrace();
            return;
        }

        // Only this button is locked, so the rest of the form stays usable during the request.
        btnSaveAgentSettings.setDisable(true);
        lblAgentStatus.setText("Enregistrement des reglages...");
        Task<JSONObject> task = new Task<>() {
            @Override
            protected JSONObject call() throws Exception {
                return NetworkApi.httpPutToGet(payload, ExternalRoute.getRouteFacebookConnection(currentConnectionId));
            }
        };
        task.setOnSucceeded(event -> {
            btnSaveAgentSettings.setDisable(false);
            lblAgentStatus.setText("Reglages enregistres.");
            // fillForm reloads every form from the response, including the deliverable list.
            fillForm(task.getValue());
        });
        task.setOnFailed(event -> {
            btnSaveAgentSettings.setDisable(false);
            lblAgentStatus.setText(extractError(task.getException()));
            task.getException().printStackTrace();
        });
        start(task);
    }

    @FXML
    private void newAssetDraft() {
        // Clearing the selection first makes the next apply append a new row instead of replacing
        // one.
        listAssets.getSelectionModel().clearSelection();
        clearAssetForm();
    }

    @FXML
    private void applyAssetDraft() {
        // A null result means a warning has already been shown.
        JSONObject asset = buildAssetFromForm();
        if (asset == null) return;
        String key = asset.optString("key", "");

        // The selected row is skipped so that re-applying a row with its own key is allowed. The
        // comparison ignores case, although keys are stored uppercased.
        int selectedIndex = listAssets.getSelectionModel().getSelectedIndex();
        for (int index = 0; index < assets.size(); index++) {
            if (index == selectedIndex) continue;
            if (key.equalsIgnoreCase(assets.get(index).optString("key", ""))) {
                showWarning("Cle en double", "Cette cle existe deja dans la liste des livrables.");
                return;
            }
        }

        // A selected row is replaced in place. With nothing selected (index -1), the asset is
        // appended and selected. For example, with three rows it lands at index 3.
        if (selectedIndex >= 0 && selectedIndex < assets.size()) {
            assets.set(selectedIndex, asset);
            listAssets.getSelectionModel().select(selectedIndex);
        } else {
            assets.add(asset);
            // Selecting the new row fires the listener, which refills the form with the same
            // values.
            listAssets.getSelectionModel().select(asset);
        }
        lblAssetsStatus.setText("Ligne appliquee. Cliquez sur Enregistrer liste pour sauvegarder.");
    }

    @FXML
    private void deleteSelectedAsset() {
        int index = listAssets.getSelectionModel().getSelectedIndex();
        if (index >= 0 && index < assets.size()) {
            assets.remove(index);
            // Clearing the form stops a later apply from re-adding the removed values by accident.
            clearAssetForm();
            lblAssetsStatus.setText("Ligne supprimee. Cliquez sur Enregistrer liste pour sauvegarder.");
        }
    }

    @FXML
    private void saveAssets() {
        if (currentConnectionId == null) {
            showWarning("Page requise", "Enregistrez ou selectionnez une Page Facebook.");
            return;
        }

        JSONArray array = new JSONArray();
        // The JSON objects from the list are put into the array as they are.
        for (JSONObject asset : assets) array.put(asset);

        JSONObject payload = new JSONObject();
        try {
            // The toString round trip builds a separate object, so currentAgentSettings is not
            // changed if the request fails.
            JSONObject agentSettings = currentAgentSettings != null ? new JSONObject(currentAgentSettings.toString()) : new JSONObject();
            agentSettings.put("assets", array);
            // The whole agent_settings object is sent, with assets replaced as a complete list.
            payload.put("agent_settings", agentSettings);
        } catch (Exception ex) {
            lblAssetsStatus.setText("Liste des livrables invalide.");
            ex.printStackTrace();
            return;
        }

        btnSaveAssets.setDisable(true);
        lblAssetsStatus.setText("Enregistrement des livrables...");
        Task<JSONObject> task = new Task<>() {
            @Override
            protected JSONObject call() throws Exception {
                return NetworkApi.httpPutToGet(payload, ExternalRoute.getRouteFacebookConnection(currentConnectionId));
            }
        };
        task.setOnSucceeded(event -> {
            btnSaveAssets.setDisable(false);
            lblAssetsStatus.setText("Livrables enregistres.");
            // The server's response becomes the new local state, including the saved assets.
            fillForm(task.getValue());
        });
        task.setOnFailed(event -> {
            btnSaveAssets.setDisable(false);
            lblAssetsStatus.setText(extractError(task.getException()));
            task.getException().printStackTrace();
        });
        start(task);
    }

    /**
     * copyToClipboard ignores blank text and reports in the setup status label.
     */
    @FXML private void copyCallbackUrl() { copyToClipboard(txtCallbackUrl.getText()); }
    @FXML private void copyVerifyToken() { copyToClipboard(txtVerifyToken.getText()); }

    @FXML
    private void copyAccessToken() {
        // The field is empty when the server withheld the stored token, so nothing can be copied.
        if (value(txtPageAccessToken).isEmpty()) {
            lblSaveStatus.setText("Token masque pour cette page.");
            return;
        }
        // copyToClipboard also writes the setup label, and this call then reports in the save
        // label.
        copyToClipboard(value(txtPageAccessToken));
        lblSaveStatus.setText("Token copie dans le presse-papiers.");
    }

    @FXML
    private void toggleTokenVisibility() {
        // Managed follows visible, so the hidden field takes no layout space. Both fields share
        // one text through the binding in initialize.
        tokenVisible = !tokenVisible;
        txtPageAccessTokenVisible.setVisible(tokenVisible);
        txtPageAccessTokenVisible.setManaged(tokenVisible);
        txtPageAccessToken.setVisible(!tokenVisible);
        txtPageAccessToken.setManaged(!tokenVisible);
        iconTokenVisibility.setGlyphName(tokenVisible ? "EYE_SLASH" : "EYE");
    }

    @FXML
    private void loadAgentGuide() {
        // This placeholder stays up until the request succeeds or fails.
        renderAgentGuide("# Guide de configuration\n\nChargement du guide...");
        Task<JSONObject> task = new Task<>() {
            @Override
            protected JSONObject call() throws Exception {
                return NetworkApi.httpGet(ExternalRoute.getRouteWhatsappAgentGuide());
            }
        };
        task.setOnSucceeded(event -> {
            // A null response or a missing or empty "content" falls back to the built-in guide.
            String content = task.getValue() == null ? "" : task.getValue().optString("content", "");
            renderAgentGuide(content.isEmpty() ? FALLBACK_AGENT_GUIDE : content);
        });
        task.setOnFailed(event -> renderAgentGuide(FALLBACK_AGENT_GUIDE));
        start(task);
    }

    private void renderAgentGuide(String markdown) {
        // Guards against a layout where the guide box was not injected.
        if (boxAgentGuide == null) return;
        boxAgentGuide.getChildren().clear();
        String content = markdown == null || markdown.trim().isEmpty() ? FALLBACK_AGENT_GUIDE : markdown;
        // CRLF and lone CR are normalised to LF before splitting, so each markdown line becomes
        // one array entry.
        String[] lines = content.replace("\r\n", "\n").replace('\r', '\n').split("\n");
        for (int index = 0; index < lines.length; index++) {
            String line = lines[index].trim();
            // Blank lines and rules of three or more dashes are skipped. A rule written inside
            // pipes is handled as a table separator instead.
            if (line.isEmpty() || line.matches("^-{3,}$")) continue;

            // Consecutive lines starting with a pipe form one table. Separator rows such as
            // "|---|:---:|" are dropped, and the other rows become cell arrays.
            if (line.startsWith("|")) {
                ArrayList<String[]> rows = new ArrayList<>();
                while (index < lines.length && lines[index].trim().startsWith("|")) {
                    String rowLine = lines[index].trim();
                    if (!isMarkdownTableSeparator(rowLine)) rows.add(markdownTableCells(rowLine));
                    index++;
                }
                // The while loop stops one line past the table, so stepping back keeps the for
                // loop's increment from skipping that line.
                index--;
                addGuideTable(rows);
            } else if (line.startsWith("### ")) {
                addGuideLabel(cleanMarkdown(line.substring(4)), "webhook-guide-subtitle");
            } else if (line.startsWith("## ")) {
                addGuideLabel(cleanMarkdown(line.substring(3)), "webhook-guide-section-title");
            } else if (line.startsWith("# ")) {
                addGuideLabel(cleanMarkdown(line.substring(2)), "webhook-guide-title");
            } else if (line.startsWith(">")) {
                // Removes the ">" and any whitespace after it.
                addGuideLabel(cleanMarkdown(line.replaceFirst("^>\\s*", "")), "webhook-guide-callout");
            } else if (line.startsWith("- ")) {
                // The "- " prefix is re-added after cleaning so bullets stay visibly marked.
                addGuideLabel("- " + cleanMarkdown(line.substring(2)), "webhook-guide-bullet");
            } else if (line.matches("^\\d+\\.\\s+.*")) {
                addGuideLabel(cleanMarkdown(line), "webhook-guide-numbered");
            } else {
                addGuideLabel(cleanMarkdown(line), "webhook-guide-paragraph");
            }
        }
    }

    private void addGuideLabel(String text, String styleClass) {
        // Skips text that cleaned down to nothing, for example a heading made only of bold
        // markers.
        if (text == null || text.trim().isEmpty()) return;
        Label label = new Label(text.trim());
        label.setWrapText(true);
        label.setMaxWidth(Double.MAX_VALUE);
        label.getStyleClass().add(styleClass);
        boxAgentGuide.getChildren().add(label);
    }

    private void addGuideTable(ArrayList<String[]> rows) {
        if (rows == null || rows.isEmpty()) return;
        VBox table = new VBox(0);
        table.getStyleClass().add("webhook-guide-table");
        for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
            String[] cells = rows.get(rowIndex);
            HBox row = new HBox(0);
            // The first collected row gets header styles. Separator rows were already removed, so
            // this is the markdown header line.
            row.getStyleClass().add(rowIndex == 0 ? "webhook-guide-table-header-row" : "webhook-guide-table-row");
            for (String cell : cells) {
                Label label = new Label(cleanMarkdown(cell));
                label.setWrapText(true);
                label.setMaxWidth(Double.MAX_VALUE);
                label.getStyleClass().add(rowIndex == 0 ? "webhook-guide-table-header-cell" : "webhook-guide-table-cell");
                // Every cell grows equally. Rows may hold different cell counts, and each row is
                // laid out on its own.
                HBox.setHgrow(label, Priority.ALWAYS);
                row.getChildren().add(label);
            }
            table.getChildren().add(row);
        }
        boxAgentGuide.getChildren().add(table);
    }

    private boolean isMarkdownTableSeparator(String line) {
        // A row is a separator when nothing is left after removing pipes, dashes and colons. For
        // example, "| --- | :---: |" reduces to empty.
        String value = line.replace("|", "").replace("-", "").replace(":", "").trim();
        return value.isEmpty();
    }

    private String[] markdownTableCells(String line) {
        String value = line;
        if (value.startsWith("|")) value = value.substring(1);
        if (value.endsWith("|")) value = value.substring(0, value.length() - 1);
        // One leading and one trailing pipe are removed before splitting. "| a | b |" gives [" a
        // ", " b "], which cleanMarkdown trims later.
        return value.split("\\|");
    }

    private String cleanMarkdown(String text) {
        if (text == null) return "";
        // Removes bold, underline-bold and code markers and a few emoji, then trims. Single-star
        // emphasis is left as typed.
        return text
            .replace("**", "")
            .replace("__", "")
            .replace("`", "")
            .replace("👉", "")
            .replace("💡", "")
            .replace("ℹ️", "")
            .trim();
    }

    private void loadSetupInfo() {
        lblSetupStatus.setText("Chargement...");
        Task<JSONObject> task = new Task<>() {
            @Override
            protected JSONObject call() throws Exception {
                return NetworkApi.httpGet(ExternalRoute.getRouteFacebookSetupInfo());
            }
        };
        task.setOnSucceeded(event -> {
            JSONObject setup = task.getValue();
            // A null response leaves both fields empty, and the status text still changes.
            txtCallbackUrl.setText(setup != null ? setup.optString("callback_url", "") : "");
            txtVerifyToken.setText(setup != null ? setup.optString("verify_token", "") : "");
            lblSetupStatus.setText("Collez ces informations dans Meta, puis abonnez le champ messages a votre Page.");
        });
        task.setOnFailed(event -> {
            lblSetupStatus.setText("Impossible de charger les informations webhook.");
            task.getException().printStackTrace();
        });
        start(task);
    }

    private void loadConnections() {
        // The id is captured before the request, so the same page can be reselected once the list
        // is rebuilt.
        String selectedId = currentConnectionId;
        Task<JSONArray> task = new Task<>() {
            @Override
            protected JSONArray call() throws Exception {
                return NetworkApi.httpGetArray(ExternalRoute.getRouteFacebookConnections());
            }
        };
        task.setOnSucceeded(event -> {
            connections.clear();
            connectionLabels.clear();
            JSONArray data = task.getValue();
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    // Non-object entries are skipped in both lists, which keeps their indexes
                    // aligned.
                    if (item == null) continue;
                    connections.add(item);
                    connectionLabels.add(labelFor(item));
                }
            }
            if (connections.isEmpty()) {
                // When the list comes back empty, the form is reset only if it was showing a
                // stored page. A new form keeps what the user typed.
                if (currentConnectionId != null) newConnection();
                return;
            }
            int selectedIndex = findConnectionIndex(selectedId);
            // When the remembered page is gone, or none was remembered, the first page is shown.
            if (selectedIndex < 0) selectedIndex = 0;
            listConnections.getSelectionModel().select(selectedIndex);
            // This overwrites the form, including any unsaved edits, with the server copy.
            fillForm(connections.get(selectedIndex));
        });
        task.setOnFailed(event -> {
            lblSaveStatus.setText("Impossible de charger les pages.");
            task.getException().printStackTrace();
        });
        start(task);
    }

    private void loadEtats() {
        Task<JSONObject> task = new Task<>() {
            @Override
            protected JSONObject call() throws Exception {
                return NetworkApi.httpGet(ExternalRoute.getRouteWhatsappEtats());
            }
        };
        task.setOnSucceeded(event -> {
            etatLabelToId.clear();
            etatIdToLabel.clear();
            // The auto entry is inserted first, so it leads the combo and is always selectable.
            etatLabelToId.put(AUTO_ETAT_LABEL, "auto");
            etatIdToLabel.put("auto", AUTO_ETAT_LABEL);
            JSONArray data = task.getValue() == null ? null : task.getValue().optJSONArray("data");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    if (item == null) continue;
                    // The id is read from "id", or from "_id" when "id" is absent. It falls back
                    // to empty, and an empty id causes the entry to be skipped.
                    String id = item.optString("id", item.optString("_id", ""));
                    // An etat without a designation is labelled by its id.
                    String label = item.optString("designation", id);
                    if (!id.isEmpty() && !label.isEmpty()) {
                        etatLabelToId.put(label, id);
                        etatIdToLabel.put(id, label);
                    }
                }
            }
            cmbInitialEtat.setItems(FXCollections.observableArrayList(etatLabelToId.keySet()));
            // Reapplies the etat remembered from fillForm, now that its label can be found.
            setInitialEtat(pendingInitialEtat);
        });
        task.setOnFailed(event -> {
            // On failure only the auto choice is offered.
            cmbInitialEtat.setItems(FXCollections.observableArrayList(AUTO_ETAT_LABEL));
            cmbInitialEtat.setValue(AUTO_ETAT_LABEL);
            task.getException().printStackTrace();
        });
        start(task);
    }

    private void fillForm(JSONObject connection) {
        if (connection == null) {
            newConnection();
            return;
        }
        String connectionId = connection.optString("id", connection.optString("_id", ""));
        // An object with no id leaves the form in create mode.
        currentConnectionId = connectionId.isEmpty() ? null : connectionId;
        String pageName = connection.optString("page_name", "");
        String pageId = connection.optString("page_id", "");
        String accessToken = connection.optString("page_access_token", "");
        // has_token only changes the prompt text, telling the user that a blank field keeps the
        // stored token.
        boolean hasToken = connection.optBoolean("has_token", false);
        // A missing is_active is shown as active.
        boolean active = connection.optBoolean("is_active", true);

        // Each load starts with the token masked, whatever state the previous page left.
        tokenVisible = false;
        txtPageAccessTokenVisible.setVisible(false);
        txtPageAccessTokenVisible.setManaged(false);
        txtPageAccessToken.setVisible(true);
        txtPageAccessToken.setManaged(true);
        iconTokenVisibility.setGlyphName("EYE");

        // Without a page name the title becomes "Page " followed by the Page ID.
        lblFormTitle.setText(pageName.isEmpty() ? "Page " + pageId : pageName);
        lblFormStatus.setText(active ? "Connexion active" : "Connexion desactivee");
        chkIsActive.setSelected(active);
        originalAccessToken = accessToken;
        txtPageAccessToken.setText(accessToken);
        txtPageAccessToken.setPromptText(hasToken ? "Token enregistre; laissez vide pour le conserver" : "EAA...");
        txtPageAccessTokenVisible.setPromptText(hasToken ? "Token enregistre" : "EAA...");
        txtPageId.setText(pageId);
        // The Page ID is locked once the page exists, because updates never send it.
        txtPageId.setDisable(true);
        chkUseFullPrompt.setSelected(connection.optBoolean("use_full_prompt", false));
        txtAgentInstructions.setText(connection.optString("agent_instructions_md", ""));

        // A missing document type shows "prospection", and a missing etat shows auto.
        cmbDocumentType.setValue(connection.optString("document_type", "prospection"));
        setInitialEtat(connection.optString("initial_etat", "auto"));
        // optJSONObject yields null when the key is missing or not an object, which the next line
        // replaces with an empty object.
        currentAgentSettings = connection.optJSONObject("agent_settings");
        if (currentAgentSettings == null) currentAgentSettings = new JSONObject();
        // Replaces the working deliverable list with the server copy and clears the asset form.
        applyAssets(currentAgentSettings.optJSONArray("assets"));
        // Enables delete, agent save and asset save, which all need currentConnectionId.
        setConnectionReady(true);
    }

    private void applyAssets(JSONArray array) {
        assets.clear();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not objects are dropped.
                if (item != null) assets.add(item);
            }
        }
        clearAssetForm();
    }

    private JSONObject buildAssetFromForm() {
        // Keys are uppercased before validation, so the stored key and its marker are always
        // uppercase.
        String key = value(txtAssetKey).toUpperCase();
        String label = value(txtAssetLabel);
        String text = txtAssetText.getText() == null ? "" : txtAssetText.getText().trim();
        String pdfUrl = value(txtAssetPdfUrl);
        String fileName = value(txtAssetFileName);

        if (key.isEmpty() || !ASSET_KEY_PATTERN.matcher(key).matches()) {
            showWarning("Cle invalide", "La cle doit contenir seulement lettres, chiffres, _, + ou -.");
            return null;
        }
        // A deliverable needs text, a PDF URL, or both. A file name alone is not enough.
        if (text.isEmpty() && pdfUrl.isEmpty()) {
            showWarning("Livrable incomplet", "Ajoutez au moins un message texte ou une URL de PDF.");
            return null;
        }
        if (!pdfUrl.isEmpty() && !isPublicHttpUrl(pdfUrl)) {
            showWarning("URL PDF invalide", "Le PDF du livrable doit etre une URL publique http(s).");
            return null;
        }

        // Non-numeric input counts as 0. For example, "abc" becomes 0 and passes, while "-3" or
        // "60" fails the 0 to 50 range check.
        int maxSends = parseInt(value(txtAssetMaxSends), 0);
        int escalateAt = parseInt(value(txtAssetEscalateAt), 0);
        if (maxSends < 0 || maxSends > 50 || escalateAt < 0 || escalateAt > 50) {
            showWarning("Limite invalide", "Plafond et escalade doivent etre entre 0 et 50.");
            return null;
        }

        JSONObject asset = new JSONObject();
        try {
            asset.put("key", key);
            // An empty label takes the key, so the list cell always has text.
            asset.put("label", label.isEmpty() ? key : label);
            // Empty optional fields are stored as JSON null, so the keys are present with a null
            // value rather than missing.
            asset.put("text", text.isEmpty() ? JSONObject.NULL : text);
            asset.put("pdf_url", pdfUrl.isEmpty() ? JSONObject.NULL : pdfUrl);
            asset.put("file_name", fileName.isEmpty() ? JSONObject.NULL : fileName);
            asset.put("notify_admin", chkAssetNotifyAdmin.isSelected());
            asset.put("max_sends", maxSends);
            asset.put("escalate_at", escalateAt);
            return asset;
        } catch (Exception ex) {
            lblAssetsStatus.setText("Livrable invalide.");
            ex.printStackTrace();
            return null;
        }
    }

    private void fillAssetForm(JSONObject asset) {
        // A null asset comes from a cleared selection, and the form is left as it is.
        if (asset == null) return;
        txtAssetKey.setText(asset.optString("key", ""));
        txtAssetLabel.setText(asset.optString("label", ""));
        txtAssetText.setText(asset.optString("text", ""));
        txtAssetPdfUrl.setText(asset.optString("pdf_url", ""));
        txtAssetFileName.setText(asset.optString("file_name", ""));
        chkAssetNotifyAdmin.setSelected(asset.optBoolean("notify_admin", false));
        // Numbers are shown as text, so buildAssetFromForm can parse them back.
        txtAssetMaxSends.setText(String.valueOf(asset.optInt("max_sends", 0)));
        txtAssetEscalateAt.setText(String.valueOf(asset.optInt("escalate_at", 0)));
        updateAssetMarker();
    }

    private void clearAssetForm() {
        txtAssetKey.clear();
        txtAssetLabel.clear();
        txtAssetText.clear();
        txtAssetPdfUrl.clear();
        txtAssetFileName.clear();
        chkAssetNotifyAdmin.setSelected(false);
        // "0" matches the value parseInt gives for empty input.
        txtAssetMaxSends.setText("0");
        txtAssetEscalateAt.setText("0");
        updateAssetMarker();
    }

    private void resetAgentForms() {
        cmbDocumentType.setValue("prospection");
        // Only the combo is reset. pendingInitialEtat keeps its last id until setInitialEtat runs
        // again.
        cmbInitialEtat.setValue(AUTO_ETAT_LABEL);
        assets.clear();
        clearAssetForm();
    }

    private void setInitialEtat(String id) {
        // A null or blank id becomes "auto".
        String value = id == null || id.trim().isEmpty() ? "auto" : id.trim();
        // Remembered so the selection can be restored once the etats list has loaded.
        pendingInitialEtat = value;
        String label = etatIdToLabel.get(value);
        // An id with no label yet, for example before loadEtats finishes, shows the auto label
        // while pendingInitialEtat keeps the real id.
        if (label == null) label = AUTO_ETAT_LABEL;
        cmbInitialEtat.setValue(label);
    }

    private void updateAssetMarker() {
        String key = value(txtAssetKey).toUpperCase();
        // Shows the exact marker to paste into the prompt, using the uppercased key.
        lblAssetMarker.setText(key.isEmpty() ? "Marqueur : [ENVOYER:CLE]" : "Marqueur a mettre dans le prompt : [ENVOYER:" + key + "]");
    }

    private String labelFor(JSONObject connection) {
        String name = connection.optString("page_name", "");
        String pageId = connection.optString("page_id", "");
        String state = connection.optBoolean("is_active", true) ? "Actif" : "Inactif";
        if (name.isEmpty()) name = "Page Facebook";
        // Two-line list text: the name, or "Page Facebook", then for example "12345 - Actif".
        return name + "\n" + pageId + " - " + state;
    }

    private int findConnectionIndex(String id) {
        if (id == null) return -1;
        for (int i = 0; i < connections.size(); i++) {
            // Matches only on the "id" field. Returns -1 for no match or a null id.
            if (id.equals(connections.get(i).optString("id", ""))) return i;
        }
        return -1;
    }

    private void setConnectionReady(boolean ready) {
        // All three buttons act on a stored connection, so they share one switch.
        btnDelete.setDisable(!ready);
        btnSaveAgentSettings.setDisable(!ready);
        btnSaveAssets.setDisable(!ready);
    }

    private void setBusy(boolean busy) {
        btnSave.setDisable(busy);
        // Delete stays disabled after the request if no stored connection is shown.
        btnDelete.setDisable(busy || currentConnectionId == null);
        listConnections.setDisable(busy);
    }

    private void copyToClipboard(String value) {
        if (value == null || value.trim().isEmpty()) return;
        ClipboardContent content = new ClipboardContent();
        content.putString(value);
        Clipboard.getSystemClipboard().setContent(content);
        // Every copy reports in the setup status label, even when it was started from the token
        // field.
        lblSetupStatus.setText("Copie dans le presse-papiers.");
    }

    private void showWarning(String header, String content) {
        Alert alert = new Alert(Alert.AlertType.WARNING);
        alert.setTitle("Webhook Facebook");
        alert.setHeaderText(header);
        alert.setContentText(content);
        // Blocks until the dialog is closed, so callers return only after the user has seen the
        // warning.
        alert.showAndWait();
    }

    private String extractError(Throwable throwable) {
        // The error message is parsed as JSON. A non-empty "message" wins. Otherwise the first
        // text under the first key of "errors" is used, so {"errors":{"page_id":["deja utilise"]}}
        // gives "deja utilise".
        if (throwable == null || throwable.getMessage() == null) return "Operation impossible.";
        String message = throwable.getMessage();
        try {
            JSONObject json = new JSONObject(message);
            String serverMessage = json.optString("message", "");
            if (!serverMessage.isEmpty()) return serverMessage;
            JSONObject errors = json.optJSONObject("errors");
            if (errors != null && errors.names() != null && errors.names().length() > 0) {
                String key = errors.names().optString(0);
                org.json.JSONArray values = errors.optJSONArray(key);
                if (values != null && values.length() > 0) return values.optString(0);
            }
        } catch (Exception ignored) {}
        // Raw text is capped at 180 characters to keep the status label short.
        return message.length() > 180 ? message.substring(0, 180) : message;
    }

    /**
     * Both helpers turn null into "" and trim, so callers can test isEmpty directly.
     */
    private String value(TextField field) { return field.getText() == null ? "" : field.getText().trim(); }
    private String value(ComboBox<String> combo) { return combo.getValue() == null ? "" : combo.getValue().trim(); }

    private int parseInt(String value, int fallback) {
        // Any parse failure, including null input, returns the fallback.
        try { return Integer.parseInt(value); } catch (Exception ex) { return fallback; }
    }

    private boolean isHttpUrl(String value) {
        try {
            URL url = new URL(value);
            // A malformed URL or a scheme other than http or https returns false.
            String protocol = url.getProtocol().toLowerCase();
            return protocol.equals("http") || protocol.equals("https");
        } catch (Exception ex) {
            return false;
        }
    }

    private boolean isPublicHttpUrl(String value) {
        if (!isHttpUrl(value)) return false;
        try {
            String host = new URL(value).getHost().toLowerCase();
            return !host.equals("localhost")
                    && !host.equals("127.0.0.1")
                    && !host.equals("0.0.0.0")
                    && !host.equals("::1")
                    && !host.startsWith("10.")
                    && !host.startsWith("192.168.")
                    && !host.startsWith("169.254.")
                    && !host.matches("^172\\.(1[6-9]|2\\d|3[01])\\..*");
        } catch (Exception ex) {
            return false;
        }
    }

    private void start(Task<?> task) {
        // Daemon threads do not keep the JVM alive on exit. Task runs its succeeded and failed
        // handlers on the JavaFX thread.
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Shows each deliverable as its label above its [ENVOYER:KEY] marker. The label falls back to
     * the key, and the key falls back to "CLE".
     */
    private static class AssetCell extends ListCell<JSONObject> {
        @Override
        protected void updateItem(JSONObject item, boolean empty) {
            super.updateItem(item, empty);
            // Reused cells must be cleared, or an empty row would keep a previous item's text.
            if (empty || item == null) {
                setText(null);
                return;
            }
            String key = item.optString("key", "CLE");
            String label = item.optString("label", key);
            String marker = "[ENVOYER:" + key + "]";
            setText(label + "\n" + marker);
        }
    }
}
