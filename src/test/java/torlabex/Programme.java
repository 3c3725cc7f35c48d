package torlabex;

import java.io.File;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.json.JSONObject;

import standin.ServeurStandIn;
import torlabex.Helpers.ConfigServeur;
import torlabex.Helpers.DBConnectionSQLite;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Routage.ExternalRoute;

// Aide des tests : le serveur de remplacement démarré dans ce processus, JavaFX, et le programme piloté par ses vues.
public class Programme {

    private static boolean fxDemarre = false;

    // un serveur neuf (données vides, offre gratuite) et une session locale vide
    public static void demarrer() throws Exception {
        ServeurStandIn.arreter();
        int port = ServeurStandIn.demarrer(0, Paths.get("stubs/compte.json"));
        ConfigServeur.adresse = "http://localhost:" + port;
        File session = File.createTempFile("torlabex-session", ".db");
        session.delete();
        DBConnectionSQLite.fichier = session.getPath();
        synchronized (Programme.class) {
            if (!fxDemarre) {
                CountDownLatch pret = new CountDownLatch(1);
                Platform.startup(pret::countDown);
                pret.await();
                Platform.setImplicitExit(false);
                fxDemarre = true;
            }
        }
        fx(() -> {
            for (Window fenetre : Window.getWindows().toArray(new Window[0])) {
                if (fenetre instanceof Stage) {
                    ((Stage) fenetre).close();
                }
            }
            FXMLLoginController.user = null;
            return null;
        });
    }

    public static <T> T fx(Callable<T> action) throws Exception {
        CompletableFuture<T> resultat = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                resultat.complete(action.call());
            } catch (Throwable ex) {
                resultat.completeExceptionally(ex);
            }
        });
        return resultat.get(60, TimeUnit.SECONDS);
    }

    public static void attendre(BooleanSupplier condition) throws Exception {
        long fin = System.currentTimeMillis() + 20000;
        while (!fx(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("condition jamais remplie");
            }
            Thread.sleep(50);
        }
    }

    // le compte connecté par l'API, comme le fait la page de connexion
    public static ModeleUserAdmin connecter() throws Exception {
        JSONObject obj = new JSONObject().put("email", "admin@torlabex.test").put("password", "motdepasse2024");
        ModeleUserAdmin user = ModeleUserAdmin.fromJsonLogin(NetworkApi.httpPostToGet(obj, ExternalRoute.getRouteLogin()));
        FXMLLoginController.user = user;
        return user;
    }

    public static void saisir(Parent racine, String fxId, String texte) {
        ((TextInputControl) racine.lookup("#" + fxId)).setText(texte);
    }

    public static void cliquer(Node bouton) {
        ((Button) bouton).fire();
    }
}
