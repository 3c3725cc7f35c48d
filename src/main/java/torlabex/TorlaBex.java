/*
 * Starts the desktop client. It opens the local SQLite store and tries to resume the session saved
 * in the users table by logging in with its email and token, then shows either the main window or
 * the login screen. A token login that throws clears the saved session. After the JavaFX runtime
 * exits, main sends a logout request and, on the expected confirmation, empties the local session
 * before ending the process. The class also offers a helper that sizes table rows to fill a
 * table's height within fixed bounds.
 */
package torlabex;

import torlabex.Helpers.ConfigServeur;
import torlabex.Helpers.DBConnectionSQLite;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Routage.ExternalRoute;
import torlabex.Update.AutoUpdateManager;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.stage.Screen;
import javafx.stage.Stage;

import org.json.JSONObject;

public class TorlaBex extends Application {

    /**
     * Set in main from the primary screen before launch; Largeur leaves 280 pixels of the visible
     * width free, e.g. a width of 1920 gives 1640.
     */
    public static int Largeur = 0, Hauteur = 0;
    /**
     * Window for the login screen; start replaces it with the stage JavaFX passes in.
     */
    public static Stage initialStage = new Stage();
    //version stock
    public static String version_stock = "2.3.0";
    public static String type_logiciel = "DGSWTOCK 2.0";
    //logo logiciel
    public static String icon = "/image/icon.png";
    public static String logo = "/torlabex/ImagePackage/logo-stock.png";
    //config pour activer update 
    public static String link_version = "https://www.vendor.example/fr/produit/details/7";
    /**
     * Built once when the class loads, from the server address in ConfigServeur.
     */
    public static String update_version_url = ConfigServeur.adresse + "/api/v1/version-systeme"; // URL de votre API
    public static String update_download_url = "https://www.vendor.example/download-executable/7";
    public static String update_package_type = "auto";
    public static String update_file_name = ""; // Nom du fichier

    /**
     * Shared by start and logOut; logOut opens its own connection before using them.
     */
    private static Connection conn;
    private static PreparedStatement ps = null;
    private ResultSet rs = null;
    private String token, email;

    @Override
    public void start(Stage stage) throws Exception {
        conn = DBConnectionSQLite.EtablirConnection();
        initialStage = stage;
        initialStage.setTitle(type_logiciel);
        initialStage.getIcons().add(new Image(icon));
        // Only the row with ID 1 is read as the saved session.
        String sql = "select Email,Token from users where ID = 1";
        ps = conn.prepareStatement(sql);
        rs = ps.executeQuery();
        if (rs.next()) {
            token = rs.getString(2);
            email = rs.getString(1);
            // Both values must be non-null and non-empty to try an automatic login; otherwise the
            // login screen is shown.
            if (token != null && email != null && !token.isEmpty() && !email.isEmpty()) {
                System.out.println("existe token");
                //connexion avec email et token enregistrés
                try {
                    JSONObject objectTMP = NetworkApi.LoginWithToken(email, token);
                    // This exact server message means the saved token is rejected, so the user
                    // must log in again.
                    if (objectTMP.has("message") && objectTMP.get("message").toString().equals("Unauthenticated.")) {
                        ps.close();
                        rs.close();
                        CallPageLogin();
                    } else {
                        ModeleUserAdmin user = ModeleUserAdmin.fromJsonLogin(objectTMP);
                        System.out.println("objectTMP" + objectTMP);
                        // The static user is what screens such as DetailDocumentController read
                        // for the language; the token is copied in because it comes from the local
                        // store, not the response.
                        FXMLLoginController.user = user;
                        user.setToken(token);
                        newStage();
                    }
                } catch (Exception ex) {
                    System.out.println("err login with token " + ex);
                    // On any error the saved session is dropped; where 1 is true for every row, so
                    // all rows of users are deleted.
                    sql = "delete from users where 1";
                    ps = conn.prepareStatement(sql);
                    ps.executeUpdate();
                    CallPageLogin();
                }

            } else {
                CallPageLogin();
            }
            ps.close();
            rs.close();
        } else {
            ps.close();
            rs.close();
            CallPageLogin();
        }
    }

    void newStage() {
        try {
            // The main screen is shown on the login controller's accueilStage, while the login
            // stage is only hidden.
            Parent rootAccueil = FXMLLoader.load(getClass().getResource("/torlabex/FXMLInitial.fxml"));
            Scene sceneAccueil = new Scene(rootAccueil);

            FXMLLoginController.accueilStage.setMaximized(true);
            FXMLLoginController.accueilStage.setTitle(type_logiciel);
            FXMLLoginController.accueilStage.setScene(sceneAccueil);
            initialStage.hide();
            FXMLLoginController.accueilStage.show();
            FXMLLoginController.accueilStage.getIcons().add(new Image(logo));
            AutoUpdateManager.checkForUpdatesAsync(FXMLLoginController.accueilStage);

        } catch (IOException ex) {
            Logger.getLogger(FXMLLoginController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void main(String[] args) {

        Screen ecranPrincipal = Screen.getPrimary();
        Rectangle2D limitesVisibles = ecranPrincipal.getVisualBounds();

        Largeur = (int) limitesVisibles.getWidth() - 280;
        Hauteur = (int) limitesVisibles.getHeight();
        System.out.println("Largeur visible : " + (int) limitesVisibles.getWidth());
        System.out.println("Hauteur visible : " + (int) limitesVisibles.getHeight());

        // launch blocks until the JavaFX runtime exits, so the logout below runs only if no
        // System.exit came first, as the login window's close handler does.
        launch(args);
        try {
            logOut();
        } catch (Exception ex) {
            Logger.getLogger(TorlaBex.class.getName()).log(Level.SEVERE, null, ex);
        }
        System.exit(1);
    }

    @FXML
    private static void logOut() throws Exception {
        try {
            JSONObject objectTMP = NetworkApi.Logout(ExternalRoute.getRouteLogout());
            if (objectTMP.has("message")) {
                // The local session is cleared only when the server answers with this exact
                // message; any error is just printed.
                if (objectTMP.get("message").toString().equals("deconnexion reussie")) {
                    //vider session dans base local
                    conn = DBConnectionSQLite.EtablirConnection();
                    String sql = "delete from users where 1";
                    ps = conn.prepareStatement(sql);
                    ps.executeUpdate();
                    ps.close();

                    FXMLLoginController.user = null;

                    TorlaBex dg = new TorlaBex();
                    dg.CallPageLogin();
                }
            }
        } catch (Exception ex) {
            System.out.println("err logout with token " + ex);
        }

    }

    /**
     * Shows the login form in initialStage; closing that window ends both the JavaFX runtime and
     * the JVM with status 0, skipping the logout that main runs after launch.
     */
    public void CallPageLogin() throws Exception {

        Parent root = FXMLLoader.load(getClass().getResource("/torlabex/Login/FXMLLogin.fxml"));
        Scene scene = new Scene(root);
        initialStage.setResizable(false);
        initialStage.setScene(scene);
        initialStage.show();
        AutoUpdateManager.checkForUpdatesAsync(initialStage);
        initialStage.setOnCloseRequest(event -> {
            Platform.exit();
            System.exit(0);
        });

    }

    /**
     * Binds the table's fixed cell size so the rows share the space below the header, clamped to
     * between 40 and 60 pixels.
     */
    public static void bindRowHeight(TableView<?> tableView, ReadOnlyDoubleProperty headerHeightProperty) {
        // Paramètres configurables pour ajuster le comportement
        final double MIN_ROW_HEIGHT = 40.0;     // Hauteur minimale d'une ligne
        final double MAX_ROW_HEIGHT = 60.0;     // Hauteur maximale d'une ligne
        final double DEFAULT_ROW_HEIGHT = 50.0; // Hauteur par défaut 

        // Création d'une propriété réactive calculant la hauteur des lignes
        tableView.fixedCellSizeProperty().bind(
                Bindings.createDoubleBinding(() -> {
                    int numberOfRows = tableView.getItems().size(); // Nombre de lignes dans le tableau

                    // Si aucune ligne, retourner la hauteur par défaut
                    if (numberOfRows == 0) {
                        return DEFAULT_ROW_HEIGHT;
                    }

                    // Calculer la hauteur disponible pour les lignes
                    double availableHeight = tableView.getHeight() - headerHeightProperty.get();

                    // Si la hauteur disponible est invalide, retourner la hauteur par défaut
                    if (availableHeight <= 0) {
                        return DEFAULT_ROW_HEIGHT;
                    }

                    // Hauteur calculée par ligne
                    double calculatedHeight = availableHeight / numberOfRows;

                    // Appliquer les limites minimales et maximales
                    double clampedHeight = Math.max(calculatedHeight, MIN_ROW_HEIGHT);
                    return Math.min(clampedHeight, MAX_ROW_HEIGHT);
                },
                // Dépendances : recalculer si ces propriétés changent
                tableView.heightProperty(),
                headerHeightProperty,
                Bindings.size(tableView.getItems())
                )
        );
    }
}
