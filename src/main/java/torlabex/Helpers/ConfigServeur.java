/*
 * Holds the server address, static checks for form input, and a helper that shows a blocking
 * alert. Every check returns false on null instead of throwing.
 */
package torlabex.Helpers;

import java.util.regex.Pattern;

import javafx.scene.control.Alert;

public class ConfigServeur {

    // adresse du serveur : -Dtorlabex.serveur=... ou TORLABEX_SERVEUR, par défaut le serveur de remplacement (stubs/) sur cette machine
    public static String adresse = System.getProperty("torlabex.serveur",
            System.getenv().getOrDefault("TORLABEX_SERVEUR", "http://localhost:8000"));

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
    /**
     * Allows 8 to 15 digits or spaces after an optional "+": "+33 1 23 45 67" has 13 characters
     * after the "+" and matches.
     */
    private static final Pattern TELEPHONE = Pattern.compile("^\\+?[0-9 ]{8,15}$");
    /**
     * Limits the allowed characters but not the length; an empty string fails because "+" needs at
     * least one character.
     */
    private static final Pattern MOT_DE_PASSE = Pattern.compile("^[A-Za-z0-9@#$%^&*()_\\[\\]{};':\",.<>?/\\\\]+$");

    public static boolean textFieldValidation(String texte) {
        return texte != null && !texte.trim().isEmpty();
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean isTelephoneValid(String telephone) {
        return telephone != null && TELEPHONE.matcher(telephone.trim()).matches();
    }

    // vrai quand le mot de passe a au moins 8 caractères
    public static boolean passwordFieldEmptyValidation(String motDePasse) {
        // Counts raw characters with no trimming, so eight spaces pass.
        return motDePasse != null && motDePasse.length() >= 8;
    }

    public static boolean isPasswordValid(String motDePasse) {
        return motDePasse != null && MOT_DE_PASSE.matcher(motDePasse).matches();
    }

    public static void alertDiplay(String titre, String entete, String contenu, Alert.AlertType type) {
        Alert alert = new Alert(type);
        alert.setTitle(titre);
        alert.setHeaderText(entete);
        alert.setContentText(contenu);
        // showAndWait blocks the caller until the dialog is closed.
        alert.showAndWait();
    }
}
