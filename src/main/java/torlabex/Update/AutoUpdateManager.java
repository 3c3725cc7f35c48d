/*
 * Checks once per run, in the background, whether a newer release exists, and then leads the user
 * through modal JavaFX dialogs that share one look. checkForUpdatesAsync fetches and compares the
 * release on a daemon thread and passes the result to promptUpdate through Platform.runLater.
 * promptUpdate either offers a manual download page or, once the user confirms, calls
 * downloadAndInstall. That method runs a Task on a second daemon thread and binds the task's
 * progress and message to a progress dialog. It ends in either a restart notice that exits the
 * process or an error dialog, and the update dialogs are built by createUpdateDialog using the
 * shared stylesheet, logo and button-styling helpers.
 */
package torlabex.Update;

import torlabex.TorlaBex;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.util.Optional;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class AutoUpdateManager
{
    /**
     * Set before the checker thread starts and not reset anywhere in this class, so every later
     * call in the same run returns at once.
     */
    private static boolean checkStarted = false;

    /**
     * synchronized makes the test-and-set of checkStarted atomic, so two callers racing at startup
     * cannot both start a checker. The method returns immediately, and owner may be null because
     * every dialog helper skips initOwner in that case.
     */
    public static synchronized void checkForUpdatesAsync(final Stage owner)
    {
        if (checkStarted)
        {
            return;
        }

        checkStarted = true;

        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Fetching and comparing run off the FX thread because they can block. Only
                    // the prompt is sent back with runLater, since JavaFX dialogs must be created
                    // and shown on the application thread.
                    final UpdateInfo info = UpdateService.fetchLatestUpdate();
                    if (UpdateService.isNewerThanCurrent(info))
                    {
                        Platform.runLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                promptUpdate(owner, info);
                            }
                        });
                    }
                }
                catch (Exception ex)
                {
                    // Any Exception from fetching or comparing is only printed, so a failed check
                    // leaves the running application untouched.
                    System.out.println("Mise a jour: verification ignoree - " + ex.getMessage());
                }
            }
        }, "dgstock-update-check");
        // Daemon, so a slow or hanging check does not keep the JVM alive after the last window
        // closes.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Runs on the FX thread; showAndWait blocks here until the user answers.
     */
    private static void promptUpdate(final Stage owner, final UpdateInfo info)
    {
        // Types other than auto, exe and zip (for example a guessed rar or an empty type) are not
        // installed here, so the user is offered the product page instead.
        if (!info.isInstallablePackage())
        {
            promptManualDownload(owner, info);
            return;
        }

        // ButtonData decides where each button sits in the button bar and which one counts as the
        // cancel action when the window is closed.
        final ButtonType updateButton = new ButtonType("Mettre a jour", ButtonBar.ButtonData.OK_DONE);
        final ButtonType laterButton = new ButtonType("Plus tard", ButtonBar.ButtonData.CANCEL_CLOSE);

        VBox body = new VBox(14);
        body.getStyleClass().add("dg-update-body");

        HBox versions = new HBox(10);
        versions.setAlignment(Pos.CENTER_LEFT);

        Label currentVersion = new Label("Actuelle  " + TorlaBex.version_stock);
        currentVersion.getStyleClass().add("dg-version-pill-muted");
        Label newVersion = new Label("Nouvelle  " + info.getVersion());
        newVersion.getStyleClass().add("dg-version-pill");

        versions.getChildren().addAll(currentVersion, newVersion);

        Label message = new Label("Une mise a jour est disponible. DG-STOCK va telecharger la nouvelle version, verifier les fichiers, puis redemarrer proprement.");
        message.getStyleClass().add("dg-update-message");
        message.setWrapText(true);

        body.getChildren().addAll(versions, message);

        // Null, empty or whitespace-only notes are skipped, so no blank label is added to the
        // body.
        if (info.getReleaseNotes() != null && !info.getReleaseNotes().trim().isEmpty())
        {
            Label releaseNotes = new Label(info.getReleaseNotes());
            releaseNotes.getStyleClass().add("dg-update-notes");
            releaseNotes.setWrapText(true);
            body.getChildren().add(releaseNotes);
        }

        Dialog<ButtonType> dialog = createUpdateDialog(owner, "Mise a jour disponible", "DG-STOCK " + info.getVersion(), "est disponible", body, updateButton, laterButton);
        Optional<ButtonType> result = dialog.showAndWait();

        // The result is compared by identity with updateButton, so choosing later or closing the
        // window leaves the update for another run.
        if (result.isPresent() && result.get() == updateButton)
        {
            downloadAndInstall(owner, info);
        }
    }

    private static void promptManualDownload(final Stage owner, final UpdateInfo info)
    {
        final ButtonType openButton = new ButtonType("Ouvrir la page", ButtonBar.ButtonData.OK_DONE);
        final ButtonType closeButton = new ButtonType("Fermer", ButtonBar.ButtonData.CANCEL_CLOSE);

        Label message = new Label("Le format publie n'est pas installable automatiquement. Publiez un fichier .zip ou .exe pour l'auto-update.");
        message.getStyleClass().add("dg-update-message");
        message.setWrapText(true);

        Dialog<ButtonType> dialog = createUpdateDialog(owner, "Mise a jour disponible", "DG-STOCK " + info.getVersion(), "est disponible", message, openButton, closeButton);
        Optional<ButtonType> result = dialog.showAndWait();

        // Only the exact openButton instance opens the browser; any other outcome just closes the
        // dialog.
        if (result.isPresent() && result.get() == openButton)
        {
            openProductPage(info);
        }
    }

    /**
     * Builds its own progress dialog instead of using createUpdateDialog, because it needs a Void
     * result and a single Cancel button. Download and install both run inside one Task, and the
     * final showAndWait keeps this call blocked until a task handler or the user closes the
     * dialog.
     */
    private static void downloadAndInstall(final Stage owner, final UpdateInfo info)
    {
        final Dialog<Void> dialog = new Dialog<Void>();
        if (owner != null)
        {
            dialog.initOwner(owner);
        }
        dialog.initModality(Modality.APPLICATION_MODAL);
        dialog.setTitle("Mise a jour DG-STOCK");
        dialog.getDialogPane().getStylesheets().add(getUpdateDialogStylesheet());
        dialog.getDialogPane().getStyleClass().add("dg-update-dialog-pane");

        Label title = new Label("Installation de la mise a jour");
        title.getStyleClass().add("dg-progress-title");

        final Label label = new Label("Telechargement en cours...");
        label.getStyleClass().add("dg-progress-message");

        final ProgressBar progressBar = new ProgressBar();
        progressBar.setPrefWidth(360);
        progressBar.getStyleClass().add("dg-progress-bar");

        VBox content = new VBox(12, title, label, progressBar);
        content.setPadding(new Insets(18, 20, 18, 20));
        content.getStyleClass().add("dg-progress-card");
        dialog.getDialogPane().setContent(content);
        // The Cancel button gives the dialog a way to close, and closing triggers the
        // close-request handler below.
        dialog.getDialogPane().getButtonTypes().add(ButtonType.CANCEL);
        styleDialogButton(dialog, ButtonType.CANCEL, false);

        final Task<UpdateService.UpdateInstallPlan> task = new Task<UpdateService.UpdateInstallPlan>()
        {
            @Override
            protected UpdateService.UpdateInstallPlan call() throws Exception
            {
                File updateFile = UpdateService.downloadUpdate(info, new UpdateService.ProgressListener()
                {
                    @Override
                    public void onProgress(long bytesRead, long totalBytes)
                    {
                        // A non-positive total means the size is unknown, so the bar turns
                        // indeterminate (-1) and no division happens. Example: 512000 of 2048000
                        // bytes gives 512000*100/2048000 = 25%. The multiplication is done in long
                        // before dividing so the percentage keeps integer precision.
                        if (totalBytes > 0)
                        {
                            // Task pushes these values to its progress and message properties on
                            // the FX thread, which is what lets the bindings below update the
                            // controls from a worker thread.
                            updateProgress(bytesRead, totalBytes);
                            updateMessage("Telechargement: " + ((bytesRead * 100L) / totalBytes) + "%");
                        }
                        else
                        {
                            updateProgress(-1, 1);
                            updateMessage("Telechargement en cours...");
                        }
                    }
                });
                // After the download the bar goes back to indeterminate while installUpdate runs,
                // since that call has no progress callback.
                updateProgress(-1, 1);
                updateMessage("Verification des fichiers modifies...");
                return UpdateService.installUpdate(info, updateFile);
            }
        };

        // Bound rather than set, so each update coming from the worker thread reaches the controls
        // without extra runLater calls.
        progressBar.progressProperty().bind(task.progressProperty());
        label.textProperty().bind(task.messageProperty());

        // Both handlers run on the FX thread. The progress dialog is closed first so that only the
        // follow-up dialog stays open.
        task.setOnSucceeded(event ->
        {
            dialog.close();
            showRestartMessage(owner, task.getValue());
        });

        task.setOnFailed(event ->
        {
            dialog.close();
            showUpdateError(owner, task.getException());
        });

        // Closing the window or pressing Cancel asks a running task to cancel; a task that has
        // already finished is left alone.
        dialog.setOnCloseRequest(event ->
        {
            if (task.isRunning())
            {
                task.cancel();
            }
        });

        Thread thread = new Thread(task, "dgstock-update-download");
        thread.setDaemon(true);
        thread.start();
        dialog.showAndWait();
    }

    /**
     * Shown after a successful install. Whichever way the dialog is dismissed, the method then
     * stops the FX runtime and the JVM, so the update is applied after the application has closed,
     * as the message says.
     */
    private static void showRestartMessage(Stage owner, UpdateService.UpdateInstallPlan plan)
    {
        StringBuilder content = new StringBuilder();
        content.append("La mise a jour sera appliquee apres la fermeture de l'application.");
        // File counts are listed only for a non-null zip plan; every other plan shows just the
        // generic text.
        if (plan != null && "zip".equalsIgnoreCase(plan.getPackageType()))
        {
            content.append("\n\nFichiers nouveaux: ").append(plan.getNewFilesCount());
            content.append("\nFichiers modifies: ").append(plan.getModifiedFilesCount());
        }
        content.append("\n\nLe dossier temporaire sera supprime automatiquement.");

        Label message = new Label(content.toString());
        message.getStyleClass().add("dg-update-message");
        message.setWrapText(true);
        ButtonType okButton = new ButtonType("Redemarrer", ButtonBar.ButtonData.OK_DONE);
        Dialog<ButtonType> dialog = createUpdateDialog(owner, "Mise a jour prete", "DG-STOCK", "va redemarrer", message, okButton, null);
        dialog.showAndWait();
        // Platform.exit shuts down the FX toolkit, and System.exit(0) then ends the JVM even if
        // non-daemon threads are still running.
        Platform.exit();
        System.exit(0);
    }

    private static void showUpdateError(Stage owner, Throwable throwable)
    {
        // A null throwable falls back to a fixed text; otherwise the exception's own message is
        // shown.
        Label message = new Label(throwable == null ? "Erreur inconnue." : throwable.getMessage());
        message.getStyleClass().add("dg-update-message");
        message.setWrapText(true);
        ButtonType closeButton = new ButtonType("Fermer", ButtonBar.ButtonData.CANCEL_CLOSE);
        Dialog<ButtonType> dialog = createUpdateDialog(owner, "Mise a jour", "Impossible d'appliquer", "la mise a jour", message, closeButton, null);
        dialog.showAndWait();
    }

    /**
     * Uses TorlaBex.link_version when the release gives no page. If the desktop cannot browse,
     * nothing happens, and any exception from building the URI or browsing is swallowed.
     */
    private static void openProductPage(UpdateInfo info)
    {
        try
        {
            String url = info.getProductPageUrl();
            if (url == null || url.trim().isEmpty())
            {
                url = TorlaBex.link_version;
            }

            if (Desktop.isDesktopSupported())
            {
                Desktop.getDesktop().browse(new URI(url));
            }
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Builds the shared card: a header with the logo, title, subtitle and an UPDATE badge, placed
     * above the caller's content node. secondaryButton may be null for single-button dialogs.
     * showAndWait on the returned dialog yields whichever ButtonType closed it.
     */
    private static Dialog<ButtonType> createUpdateDialog(Stage owner, String windowTitle, String title, String subtitle, Node content, ButtonType primaryButton, ButtonType secondaryButton)
    {
        Dialog<ButtonType> dialog = new Dialog<ButtonType>();
        if (owner != null)
        {
            dialog.initOwner(owner);
        }
        dialog.initModality(Modality.APPLICATION_MODAL);
        dialog.setTitle(windowTitle);
        dialog.getDialogPane().getStylesheets().add(getUpdateDialogStylesheet());
        dialog.getDialogPane().getStyleClass().add("dg-update-dialog-pane");
        // Using USE_PREF_SIZE as the minimum height stops the pane from shrinking below its
        // content, so wrapped labels keep their full height.
        dialog.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
        dialog.getDialogPane().setPrefWidth(480);

        VBox root = new VBox(0);
        root.getStyleClass().add("dg-update-card");

        HBox header = new HBox(14);
        header.setAlignment(Pos.CENTER_LEFT);
        header.getStyleClass().add("dg-update-header");

        ImageView logo = createLogo();

        VBox heading = new VBox(3);
        // Letting the heading grow pushes the badge to the right edge of the header.
        HBox.setHgrow(heading, Priority.ALWAYS);
        Label titleLabel = new Label(title);
        titleLabel.getStyleClass().add("dg-update-title");
        Label subtitleLabel = new Label(subtitle);
        subtitleLabel.getStyleClass().add("dg-update-subtitle");
        heading.getChildren().addAll(titleLabel, subtitleLabel);

        Label badge = new Label("UPDATE");
        badge.getStyleClass().add("dg-update-badge");

        header.getChildren().addAll(logo, heading, badge);

        VBox contentBox = new VBox(14);
        contentBox.getStyleClass().add("dg-update-content");
        contentBox.getChildren().add(content);

        root.getChildren().addAll(header, contentBox);
        dialog.getDialogPane().setContent(root);
        // setAll replaces the pane's button types, with a single entry when no secondary button is
        // given.
        if (secondaryButton == null)
        {
            dialog.getDialogPane().getButtonTypes().setAll(primaryButton);
        }
        else
        {
            dialog.getDialogPane().getButtonTypes().setAll(primaryButton, secondaryButton);
        }
        // Styling has to come after setAll, because lookupButton only finds buttons the pane has
        // already created for its current button types.
        styleDialogButton(dialog, primaryButton, true);
        if (secondaryButton != null)
        {
            styleDialogButton(dialog, secondaryButton, false);
        }
        return dialog;
    }

    /**
     * Tries the main logo first, then a second resource. If both fail, the view stays empty but
     * still takes the fit size, so the header layout is unchanged.
     */
    private static ImageView createLogo()
    {
        ImageView imageView = new ImageView();
        try
        {
            imageView.setImage(new Image(AutoUpdateManager.class.getResourceAsStream("/torlabex/ImagePackage/logo-stock.png")));
        }
        catch (Exception ignored)
        {
            try
            {
                imageView.setImage(new Image(AutoUpdateManager.class.getResourceAsStream("/image/icon.png")));
            }
            catch (Exception ignoredAgain)
            {
            }
        }
        imageView.setFitWidth(66);
        imageView.setFitHeight(50);
        // Keeping the ratio scales the image to fit inside the 66 by 50 box without distorting it.
        imageView.setPreserveRatio(true);
        return imageView;
    }

    /**
     * A null type or a button not present in the pane makes this a no-op. Removing the default
     * button style class means only the stylesheet's dg-primary-button or dg-secondary-button
     * rules shape the button.
     */
    private static void styleDialogButton(Dialog<?> dialog, ButtonType buttonType, boolean primary)
    {
        if (buttonType == null)
        {
            return;
        }

        Button button = (Button) dialog.getDialogPane().lookupButton(buttonType);
        if (button == null)
        {
            return;
        }

        button.getStyleClass().remove("button");
        button.getStyleClass().add(primary ? "dg-primary-button" : "dg-secondary-button");
        button.setMinWidth(primary ? 132 : 110);
    }

    /**
     * The path is resolved relative to this class's package, so update-dialog.css is looked up
     * next to this class on the classpath.
     */
    private static String getUpdateDialogStylesheet()
    {
        return AutoUpdateManager.class.getResource("update-dialog.css").toExternalForm();
    }
}
