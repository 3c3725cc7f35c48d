/*
 * Passes a text field's current text to ConfigServeur's checks and returns their boolean result
 * unchanged.
 */
package torlabex.Validations;

import javafx.scene.control.TextField;
import torlabex.Helpers.ConfigServeur;

public class TextFieldValidation {

    public static boolean isTextFieldNotEmpty(TextField champ) {
        // champ must not be null, since getText() is called on it directly.
        return ConfigServeur.textFieldValidation(champ.getText());
    }

    public static boolean isValidEmail(TextField champ) {
        return ConfigServeur.isValidEmail(champ.getText());
    }
}
