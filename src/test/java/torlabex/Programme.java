package torlabex;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javafx.application.Platform;
import javafx.event.EventType;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.TitledPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.view.JasperViewer;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

import standin.ServeurStandIn;
import torlabex.Helpers.ConfigServeur;
import torlabex.Helpers.DBConnectionSQLite;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleClient;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Models.TypeServiceModele;
import torlabex.Routage.ExternalRoute;

// Aide des tests : le serveur de remplacement démarré dans ce processus, JavaFX, et le programme piloté par ses vues.
public class Programme {

    /**
     * The JavaFX toolkit can be started only once per process, so this flag makes every later call
     * skip Platform.startup. It is read and set under the lock on Programme.class.
     */
    private static boolean fxDemarre = false;

    // un serveur neuf (données vides, offre gratuite) et une session locale vide ; avant, les fenêtres du test précédent
    // fermées et ce que leur fermeture recharge fini contre son serveur
    public static void demarrer() throws Exception {
        // Order matters from the second test on. First the previous windows are closed. The empty
        // FX task then waits out whatever their close handlers queued with runLater. Then the
        // server is left to settle. Only after that is it stopped, so no late reload hits the next
        // server or a stopped one.
        if (fxDemarre) {
            fx(Programme::fermerLesFenetres);
            fx(() -> null);
            ServeurStandIn.attendreLeCalme();
        }
        ServeurStandIn.arreter();
        // Port 0 lets the system pick a free port, and the address given to the application is
        // built from the port actually returned.
        int port = ServeurStandIn.demarrer(0, Paths.get("stubs/compte.json"));
        ConfigServeur.adresse = "http://localhost:" + port;
        // A unique temporary name is reserved and the file deleted at once, so the session
        // database does not exist yet and each test starts with an empty session.
        File session = File.createTempFile("torlabex-session", ".db");
        session.delete();
        DBConnectionSQLite.fichier = session.getPath();
        synchronized (Programme.class) {
            if (!fxDemarre) {
                CountDownLatch pret = new CountDownLatch(1);
                // startup returns before the toolkit is ready to take work; the latch holds this
                // thread until the runnable has run on the FX thread.
                Platform.startup(pret::countDown);
                pret.await();
                // Without this, closing the last window would end the FX platform, and since it
                // cannot be started again, every later test would hang.
                Platform.setImplicitExit(false);
                fxDemarre = true;
            }
        }
        fx(() -> {
            fermerLesFenetres();
            FXMLLoginController.user = null;
            return null;
        });
    }

    private static Void fermerLesFenetres() {
        // The window list shrinks as each stage closes, so it is copied to an array before the
        // loop instead of being iterated live.
        for (Window fenetre : Window.getWindows().toArray(new Window[0])) {
            if (fenetre instanceof Stage) {
                ((Stage) fenetre).close();
            }
        }
        return null;
    }

    /**
     * Runs the action on the FX thread and blocks the caller for up to 60 s, then throws
     * TimeoutException. An exception from the action comes back wrapped in ExecutionException.
     * Calling this from the FX thread itself only waits out the timeout, since the queued task
     * runs after the current one.
     */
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

    /**
     * The condition is evaluated on the FX thread every 50 ms for up to 20 s, and once more after
     * the deadline before giving up.
     */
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

    // la fenêtre principale telle que la connexion l'ouvre (FXMLInitial.fxml), pour le compte connecté
    public static Parent fenetrePrincipale() throws Exception {
        return fx(() -> {
            Parent racine = FXMLLoader.load(Programme.class.getResource("/torlabex/FXMLInitial.fxml"));
            FXMLLoginController.accueilStage.setScene(new Scene(racine, 1400, 900));
            FXMLLoginController.accueilStage.show();
            return racine;
        });
    }

    // clique une entrée du menu de la fenêtre principale ; rend l'écran placé au centre
    public static Parent menu(Parent fenetre, String fxId) throws Exception {
        return fx(() -> {
            cliquer(fenetre.lookup("#" + fxId));
            // The centre is read in the same FX task as the click, so the menu handler must place
            // the screen synchronously.
            return (Parent) ((BorderPane) fenetre.lookup("#mainBorderPan")).getCenter();
        });
    }

    // la fenêtre principale d'un compte à l'offre payante, le volet Organisation du menu déplié
    public static Parent organisation() throws Exception {
        demarrer();
        ServeurStandIn.compte.setOffre("PROFESSIONAL");
        connecter();
        Parent fenetre = fenetrePrincipale();
        fx(() -> {
            ((TitledPane) fenetre.lookup("#fx_btn_organisation")).setExpanded(true);
            return null;
        });
        return fenetre;
    }

    // l'écran ouvert par cette entrée (ToggleButton) du menu Organisation, comme ci-dessus
    public static Parent organisation(String fxId) throws Exception {
        return menu(organisation(), fxId);
    }

    // une action qui ouvre une fenêtre modale (showAndWait) : lancée sans attendre sa fin
    public static void lancer(Runnable action) {
        Platform.runLater(action);
    }

    // la fenêtre affichée (autre que la fenêtre principale) dont la scène contient ce fx:id
    public static Parent fenetre(String fxId) throws Exception {
        Parent[] trouvee = new Parent[1];
        attendre(() -> {
            for (Window fenetre : Window.getWindows()) {
                // The main stage is skipped so that an id it also holds cannot match it instead of
                // the newly opened window.
                if (fenetre.isShowing() && fenetre != FXMLLoginController.accueilStage && fenetre.getScene() != null
                        && fenetre.getScene().getRoot().lookup("#" + fxId) != null) {
                    trouvee[0] = fenetre.getScene().getRoot();
                    return true;
                }
            }
            return false;
        });
        return trouvee[0];
    }

    // la boîte de dialogue (Alert) affichée : rend son texte et la ferme avec ce bouton
    public static String repondre(ButtonType bouton) throws Exception {
        return alerte(bouton, DialogPane::getContentText);
    }

    // de même, mais rend son en-tête (CustomAlerts.EmptyField y met le message)
    public static String entete(ButtonType bouton) throws Exception {
        return alerte(bouton, DialogPane::getHeaderText);
    }

    /**
     * The first showing window whose root is a DialogPane is taken. Its text is read before the
     * button fires, because firing closes the dialog.
     */
    private static String alerte(ButtonType bouton, Function<DialogPane, String> texte) throws Exception {
        DialogPane[] dialogue = new DialogPane[1];
        attendre(() -> {
            for (Window fenetre : Window.getWindows()) {
                if (fenetre.isShowing() && fenetre.getScene() != null && fenetre.getScene().getRoot() instanceof DialogPane) {
                    dialogue[0] = (DialogPane) fenetre.getScene().getRoot();
                    return true;
                }
            }
            return false;
        });
        return fx(() -> {
            String lu = texte.apply(dialogue[0]);
            ((Button) dialogue[0].lookupButton(bouton)).fire();
            return lu;
        });
    }

    // ferme la fenêtre qui contient ce nœud
    public static void fermer(Node noeud) throws Exception {
        fx(() -> {
            noeud.getScene().getWindow().hide();
            return null;
        });
    }

    // la valeur de ce champ pour chaque enregistrement de la collection du serveur, dans l'ordre
    public static List<String> stockes(String collection, String champ) {
        List<String> valeurs = new ArrayList<>();
        for (JSONObject enregistrement : ServeurStandIn.donnees.liste(collection)) {
            valeurs.add(enregistrement.getString(champ));
        }
        return valeurs;
    }

    // tape le terme dans ce champ de recherche et valide par Entrée
    public static void rechercher(Parent ecran, String fxId, String terme) throws Exception {
        fx(() -> {
            saisir(ecran, fxId, terme);
            entree(ecran.lookup("#" + fxId));
            return null;
        });
    }

    // saisir, depuis le fil du test
    public static void taper(Parent racine, String fxId, String texte) throws Exception {
        fx(() -> {
            saisir(racine, fxId, texte);
            return null;
        });
    }

    // valide un formulaire : son bouton #btn_add, ou la touche Entrée dans ce champ (sur le fil JavaFX)
    public static void valider(Parent formulaire, String champ, boolean parEntree) {
        if (parEntree) {
            entree(formulaire.lookup("#" + champ));
        } else {
            cliquer(formulaire.lookup("#btn_add"));
        }
    }

    // la touche Entrée dans ce champ (sur le fil JavaFX)
    public static void entree(Node champ) {
        // Only KEY_PRESSED is sent, and only handlers that listen for a pressed Enter will react.
        champ.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
    }

    // ce champ retapé au clavier comme le fait un utilisateur, chaque touche reçue par le champ (sur le fil JavaFX) :
    // ctrl+A sélectionne ce qu'il contient, puis chaque chiffre du texte est appuyé, tapé et relâché
    public static void retaper(Node champ, String texte) {
        // Control is held down across the A press and release so that the field's own key bindings
        // select everything.
        touche(champ, KeyCode.CONTROL, "", true, KeyEvent.KEY_PRESSED);
        touche(champ, KeyCode.A, "a", true, KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED);
        touche(champ, KeyCode.CONTROL, "", false, KeyEvent.KEY_RELEASED);
        // split("") yields one string per character. Each one must be a name that
        // KeyCode.getKeyCode knows, as the digits "0" to "9" are.
        for (String chiffre : texte.split("")) {
            touche(champ, KeyCode.getKeyCode(chiffre), chiffre, false, KeyEvent.KEY_PRESSED, KeyEvent.KEY_TYPED, KeyEvent.KEY_RELEASED);
        }
    }

    @SafeVarargs
    private static void touche(Node champ, KeyCode code, String caractere, boolean ctrl, EventType<KeyEvent>... types) {
        for (EventType<KeyEvent> type : types) {
            boolean tapee = type == KeyEvent.KEY_TYPED;
            // JavaFX convention: a KEY_TYPED event carries the character and an undefined key
            // code, while PRESSED and RELEASED carry the key code and an undefined character, with
            // the text in the text field.
            champ.fireEvent(new KeyEvent(type, tapee ? caractere : KeyEvent.CHAR_UNDEFINED, tapee ? "" : caractere,
                    tapee ? KeyCode.UNDEFINED : code, false, ctrl, false, false));
        }
    }

    public static void saisir(Parent racine, String fxId, String texte) {
        ((TextInputControl) racine.lookup("#" + fxId)).setText(texte);
    }

    public static void cliquer(Node bouton) {
        ((ButtonBase) bouton).fire();
    }
    // un export Excel : clique le bouton, répond à la boîte d'enregistrement par un fichier d'un dossier neuf ;
    // rend les lignes du classeur écrit
    public static List<List<String>> exporter(Node bouton) throws Exception {
        // The folder is new, so the only file that appears in it is the export, whatever extension
        // the save adds to "export".
        File dossier = Files.createTempDirectory("torlabex-export").toFile();
        repondreAuChoixDeFichier(bouton, dossier.getPath() + "/export");
        attendre(() -> dossier.list().length > 0 && dossier.listFiles()[0].length() > 0);
        // A non-zero length only shows that writing has begun; the short pause lets the workbook
        // be finished before POI opens it.
        Thread.sleep(300);
        List<List<String>> lignes = new ArrayList<>();
        try (XSSFWorkbook classeur = new XSSFWorkbook(new FileInputStream(dossier.listFiles()[0]))) {
            for (Row ligne : classeur.getSheetAt(0)) {
                List<String> cellules = new ArrayList<>();
                ligne.forEach(cellule -> cellules.add(cellule.toString()));
                lignes.add(cellules);
            }
        }
        return lignes;
    }

    // un fichier choisi dans la boîte d'ouverture (GTK) que ce bouton ouvre
    public static void choisir(Node bouton, File fichier) throws Exception {
        repondreAuChoixDeFichier(bouton, fichier.getPath());
    }

    // clique le bouton et répond à la boîte de choix de fichier (GTK, focalisée par xdotool faute de gestionnaire de
    // fenêtres sous Xvfb) en tapant ce chemin, puis Entrée
    private static void repondreAuChoixDeFichier(Node bouton, String chemin) throws Exception {
        // Window ids taken before the click, so that the dialog is the one new id afterwards.
        String avant = commande(FENETRES);
        lancer(() -> cliquer(bouton));
        String boite = null;
        long fin = System.currentTimeMillis() + 20000;
        while (boite == null && System.currentTimeMillis() < fin) {
            Thread.sleep(200);
            for (String id : commande(FENETRES).split("\\s+")) {
                // Only a new window with both sides at least three digits wide (100 x 100 or more)
                // counts as the file dialog.
                if (!id.isEmpty() && !avant.contains(id) && commande("xdotool getwindowgeometry " + id).matches("(?s).*Geometry: [0-9]{3,}x[0-9]{3,}.*")) {
                    boite = id;
                }
            }
        }
        if (boite == null) {
            throw new AssertionError("pas de boîte de choix de fichier");
        }
        // sur une machine chargée, la boîte n'est pas toujours prête à la première frappe, ou l'Entrée va à sa complétion :
        // tant qu'elle reste ouverte (5 s après l'Entrée), son champ est vidé, le chemin retapé après une attente plus longue
        for (int essai = 0; essai < 4 && visible(boite); essai++) {
            // The path is pasted into the shell line as is; choisirPosement relies on this to
            // chain a second xdotool command. Waits before typing grow 0.5, 1.5, 2.5 then 3.5 s.
            commande("xdotool windowfocus " + boite + " sleep " + (0.5 + essai) + (essai > 0 ? " key ctrl+a" : "") + " type --delay 15 " + chemin);
            commande("xdotool sleep 0.3 key Return");
            long attente = System.currentTimeMillis() + 5000;
            while (visible(boite) && System.currentTimeMillis() < attente) {
                Thread.sleep(200);
            }
        }
    }

    // les fenêtres visibles de JavaFX et de GTK (nom de classe « java »), sans celles de Swing : la fenêtre d'un état
    // imprimé juste fermée peut, sur une machine chargée, ne paraître qu'après coup
    private static final String FENETRES = "xdotool search --onlyvisible --classname '^java$'";

    private static boolean visible(String fenetre) throws Exception {
        return List.of(commande(FENETRES).split("\\s+")).contains(fenetre);
    }

    /**
     * Runs through sh -c with stderr merged into stdout. All output is read before waitFor so a
     * full pipe cannot block the process. The exit code is ignored and only the trimmed output is
     * returned.
     */
    private static String commande(String ligne) throws Exception {
        Process process = new ProcessBuilder("sh", "-c", ligne).redirectErrorStream(true).start();
        String sortie = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return sortie.trim();
    }

    // l'état imprimé que JasperViewer affiche : rend ses textes, page après page, et ferme sa fenêtre
    public static List<String> rapport() throws Exception {
        // Private fields read by reflection; getDeclaredField throws NoSuchFieldException if the
        // JasperReports classes in use name them otherwise.
        Field viewer = JasperViewer.class.getDeclaredField("viewer");
        viewer.setAccessible(true);
        Field contexte = JRViewer.class.getDeclaredField("viewerContext");
        contexte.setAccessible(true);
        JasperViewer[] fenetre = new JasperViewer[1];
        JasperPrint imprime = null;
        long fin = System.currentTimeMillis() + 30000;
        // la fenêtre de l'état, une fois son état chargé (elle est construite hors du fil Swing)
        while (imprime == null) {
            for (java.awt.Frame cadre : java.awt.Frame.getFrames()) {
                if (cadre instanceof JasperViewer && cadre.isShowing() && viewer.get(cadre) != null
                        && contexte.get(viewer.get(cadre)) != null) {
                    fenetre[0] = (JasperViewer) cadre;
                    imprime = ((JRViewerController) contexte.get(viewer.get(cadre))).getJasperPrint();
                }
            }
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("aucun état affiché");
            }
            Thread.sleep(100);
        }
        List<String> textes = new ArrayList<>();
        for (JRPrintPage page : imprime.getPages()) {
            textes(page.getElements(), textes);
        }
        // Disposed so that the next call cannot find this viewer again.
        fenetre[0].dispose();
        return textes;
    }

    /**
     * Texts nested inside frames are collected depth-first, in the order the page lists them.
     */
    private static void textes(List<JRPrintElement> elements, List<String> textes) {
        for (JRPrintElement element : elements) {
            if (element instanceof JRPrintText) {
                textes.add(((JRPrintText) element).getFullText());
            } else if (element instanceof JRPrintFrame) {
                textes(((JRPrintFrame) element).getElements(), textes);
            }
        }
    }

    // l'écran ouvert par cette entrée (fx:id) d'un autre volet (TitledPane) du menu, pour un compte à l'offre payante
    public static Parent ecranPayant(String volet, String fxId) throws Exception {
        // This starts a fresh server and session through organisation().
        Parent fenetre = organisation();
        fx(() -> {
            ((TitledPane) fenetre.lookup("#" + volet)).setExpanded(true);
            return null;
        });
        return menu(fenetre, fxId);
    }

    // un serveur neuf, un compte à l'offre payante connecté (les données d'un test s'ajoutent ensuite par l'API)
    public static void professionnel() throws Exception {
        demarrer();
        ServeurStandIn.compte.setOffre("PROFESSIONAL");
        connecter();
    }

    // la fenêtre principale, ce volet du menu déplié (null : une entrée hors volet) : l'écran ouvert par cette entrée
    public static Parent ecran(String volet, String fxId) throws Exception {
        Parent fenetre = fenetrePrincipale();
        if (volet != null) {
            fx(() -> {
                ((TitledPane) fenetre.lookup("#" + volet)).setExpanded(true);
                return null;
            });
        }
        return menu(fenetre, fxId);
    }

    // un compte à l'offre payante et ce que les écrans de prestations emploient : les clients Amine et Karima, les types
    // de service Vidange (1000) et Diagnostic (500), les états « En cours » et « Terminée », envoyés comme leurs
    // formulaires les envoient
    public static void prestations() throws Exception {
        professionnel();
        for (String nom : new String[]{"Amine", "Karima"}) {
            NetworkApi.httpPost(ModeleClient.toJson(new ModeleClient(nom, "0555", "", "", "", "Alger", "", "", "")), ExternalRoute.getRoutePostClients());
        }
        for (String[] type : new String[][]{{"Vidange", "1000"}, {"Diagnostic", "500"}}) {
            TypeServiceModele service = new TypeServiceModele();
            service.setDesignation(type[0]);
            service.setMontant(type[1]);
            NetworkApi.httpPost(TypeServiceModele.toJson(service), ExternalRoute.getRoutePostTypeService());
        }
        for (String etat : new String[]{"En cours", "Terminée"}) {
            NetworkApi.httpPost(new JSONObject().put("designation", etat), ExternalRoute.getRoutePostEtatPrestation());
        }
    }

    // une prestation facturée pour ce client, d'une unité de ce type de service (leurs rangs parmi les enregistrements),
    // telle que son éditeur l'envoie
    public static JSONObject prestation(int client, int type) {
        // Ranks index the server's records in creation order; an unknown rank throws
        // IndexOutOfBoundsException.
        JSONObject service = ServeurStandIn.donnees.liste("types-services").get(type);
        return new JSONObject().put("type", "prestation-facture").put("client_id", ServeurStandIn.donnees.liste("clients").get(client).getString("id"))
                .put("types", new JSONArray().put(new JSONObject().put("type_id", service.getString("id")).put("quantite", "1").put("prix", service.getString("tarif"))));
    }

    // la page de connexion remplie et validée (comme au démarrage sans session) ; rend son message (vide : connecté)
    public static String seConnecter(String email, String motDePasse) throws Exception {
        FXMLLoginController.user = null;
        Parent page = fx(() -> {
            Parent racine = FXMLLoader.load(Programme.class.getResource("/torlabex/Login/FXMLLogin.fxml"));
            TorlaBex.initialStage.setScene(new Scene(racine));
            saisir(racine, "email", email);
            saisir(racine, "password", motDePasse);
            // lookup returns the first node with the button style class.
            cliquer(racine.lookup(".button"));
            return racine;
        });
        // The message is read in a later FX task, so anything the click handler queued with
        // runLater before it has already run.
        return fx(() -> ((javafx.scene.control.Label) page.lookup("#message")).getText());
    }

    // un clic de souris sur ce nœud (sur le fil JavaFX), comme les écrans l'écoutent (onMouseClicked)
    public static void clic(Node noeud) {
        // A single primary click at local 0,0, flagged as synthesized.
        noeud.fireEvent(new javafx.scene.input.MouseEvent(javafx.scene.input.MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
                javafx.scene.input.MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null));
    }

    // comme choisir, mais le chemin tapé en deux temps : « / » ouvre la barre d'adresse de la boîte GTK, le reste attend
    // qu'elle ait le focus (sans quoi la lettre qui suit se perd parfois, selon ce que les boîtes précédentes ont laissé)
    public static void choisirPosement(Node bouton, File fichier) throws Exception {
        // substring(1) drops the leading slash already typed as "/", so the file path must be
        // absolute.
        repondreAuChoixDeFichier(bouton, "/; xdotool sleep 1 type --delay 15 " + fichier.getPath().substring(1));
    }

    // le choix d'impression ouvert (TabImpression) : ce document choisi et imprimé ; rend les textes du rapport montré
    public static List<String> imprimer(String document) throws Exception {
        Parent choix = fenetre("TabImpression");
        fx(() -> {
            cliquer(choix.lookup("#" + document));
            cliquer(choix.lookup("#btn_add"));
            return null;
        });
        return rapport();
    }
}
