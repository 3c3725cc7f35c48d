/*
 * Shows a blocking error dialog whose header carries the given message, returning once the user
 * dismisses it.
 */
package torlabex.components;

import javafx.scene.control.Alert;

public class CustomAlerts {

    public static void EmptyField(String FieldName)
    {
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle("Avertissement");
        alert.setHeaderText(FieldName);
        alert.showAndWait();
    }
}
