/*
 * Wraps one owned Stage that callers fill with a scene and display, either from a ready-made root
 * or from an FXML resource. The open variants differ only in modality and resizability. Each open
 * method blocks in showAndWait until the window closes, and Close hides it from code running while
 * it is open. JavaFX permits initModality only before a stage is first shown, so each instance can
 * be opened once.
 */
package torlabex.components;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class WindowsComponent {
    /**
     * Created with the component, so subclasses and every method act on the same window.
     */
    protected Stage stage = new Stage();
    public Stage OpenWithParametrs(Parent tmpRoot, String title, boolean setMaximized) throws IOException {
        Scene tmpScene= new Scene(tmpRoot);
        stage.setScene(tmpScene);
        stage.setMaximized(setMaximized);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(true);
        // Blocks until the window is closed, so the returned stage is already hidden.
        stage.showAndWait();
        return stage;
    }

    public Stage OpenWithParametrsNonResizable(Parent tmpRoot, String title, boolean setMaximized) throws IOException {
        Scene tmpScene= new Scene(tmpRoot);
        stage.setScene(tmpScene);
        stage.setMaximized(setMaximized);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();
        return stage;
    }

    public Stage OpenWithParametrsNonModalite(Parent tmpRoot, String title, boolean setMaximized) throws IOException {
        Scene tmpScene= new Scene(tmpRoot);
        stage.setScene(tmpScene);
        stage.setMaximized(setMaximized);
        stage.setResizable(true);
        // Leaves the application's other windows usable while this one is open, though the caller
        // still waits below.
        stage.initModality(Modality.NONE);
        stage.showAndWait();
        return stage;
    }

    public void Open(String path, String title) throws IOException {
        // The path is resolved relative to this class's package unless it starts with a slash.
        Parent newRoot = FXMLLoader.load(getClass().getResource(path));
        Scene newScene= new Scene(newRoot);
        stage.setTitle(title);
        stage.setScene(newScene);
        stage.setMaximized(false);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(true);
        stage.showAndWait();

    }

    public void Close() {
        stage.close();
    }

}
