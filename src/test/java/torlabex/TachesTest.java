package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Window;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Helpers.NetworkApi;
import torlabex.Routage.ExternalRoute;
import torlabex.Taches.ListeDesTachesController;

// le tableau des tâches (menu Gestion des tâches > Affectation des tâches) : une colonne par état, la tâche
// ajoutée, affectée, sa priorité relevée, glissée dans une autre colonne, modifiée, changée d'état, supprimée
public class TachesTest {

    private Parent ecran;
    /**
     * JUnit creates a new test instance for each test by default, so this list is refilled for
     * every test.
     */
    private final List<String> etats = new ArrayList<>();

    @BeforeEach
    void ouvrirLEcran() throws Exception {
        Programme.professionnel();
        NetworkApi.httpPost(new JSONObject().put("designation", "Réparation"), ExternalRoute.getRoutePostTypeTache());
        // The creation order fixes the indexes that the tests use into etats.
        for (String etat : new String[]{"en_cours", "en_attente", "Terminée"}) {
            etats.add(NetworkApi.httpPostToGet(new JSONObject().put("designation", etat), ExternalRoute.getRoutePostEtatTache())
                    .getJSONObject("data").get("id").toString());
        }
        EcranRH.employes("Ali Benali");
        ecran = Programme.ecran("fx_btn_GestionTaches", "fx_Button_GestionAffectation");
        // les colonnes sont dans le ScrollPane, dans la scène dès que son skin est créé
        Programme.attendre(() -> ecran.lookup("#Vtaches") != null);
    }

    // la colonne de cet état et les cartes qu'elle porte
    private VBox colonne(String etat) {
        // A column's node id is the state id. A missing column fails the test with an
        // AssertionError.
        for (Node colonne : ((Pane) ecran.lookup("#Vtaches")).getChildren()) {
            if (etat.equals(colonne.getId())) {
                return (VBox) colonne;
            }
        }
        throw new AssertionError("pas de colonne " + etat);
    }

    private static List<Node> cartes(VBox colonne) {
        // Child 1 of a column is a ScrollPane whose content pane holds the cards. Child 0 is the
        // title label that the first test reads.
        return ((Pane) ((ScrollPane) colonne.getChildren().get(1)).getContent()).getChildren();
    }

    // la description de chaque carte de la colonne
    private List<String> descriptions(String etat) {
        List<String> textes = new ArrayList<>();
        for (Node carte : cartes(colonne(etat))) {
            // Child 0 of a card's content is the description label.
            textes.add(((Label) contenu(carte).get(0)).getText());
        }
        return textes;
    }

    private static List<Node> contenu(Node carte) {
        return ((Pane) ((StackPane) carte).getChildren().get(0)).getChildren();
    }

    // le menu « ... » de la seule carte de la colonne : choisit cette entrée
    private void menu(String etat, String entree) throws Exception {
        fx(() -> {
            // Only the first card of the column is used; child 1 of its StackPane is the "..."
            // button.
            Node points = ((StackPane) cartes(colonne(etat)).get(0)).getChildren().get(1);
            EcranRH.cliquer(points);
            return null;
        });
        MenuItem[] item = new MenuItem[1];
        Programme.attendre(() -> {
            // The open windows are copied to an array, so hiding the menu inside the loop does not
            // alter the list being walked. The menu is hidden before its item fires.
            for (Window fenetre : Window.getWindows().toArray(new Window[0])) {
                if (fenetre instanceof ContextMenu && fenetre.isShowing()) {
                    for (MenuItem i : ((ContextMenu) fenetre).getItems()) {
                        if (i.getText().equals(entree)) {
                            item[0] = i;
                            fenetre.hide();
                        }
                    }
                }
            }
            return item[0] != null;
        });
        // The item is fired through lancer, because the dialog it opens is handled afterwards by
        // the caller.
        Programme.lancer(item[0]::fire);
    }

    // choisit cette valeur dans la liste du dialogue et valide : rend le message du serveur
    private static String choisirEtValider(Parent dialogue, String liste, String valeur) throws Exception {
        // Selecting the value and clicking add happen in one lancer call. The returned text comes
        // from the message dialog answered with OK.
        Programme.lancer(() -> {
            EcranRH.combo(dialogue, liste).getSelectionModel().select(valeur);
            Programme.cliquer(dialogue.lookup("#btn_add"));
        });
        return Programme.repondre(ButtonType.OK);
    }

    private Parent formulaire() throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        // The add form is recognised by its priorite control; the edit form is looked up the same
        // way later.
        return Programme.fenetre("priorite");
    }

    // une tâche « en attente » ajoutée par le formulaire, pour ce choix de cette liste (employe ou utilisateur)
    private void ajouter(String liste, String concerne) throws Exception {
        // Fills the same fields as the first test, plus the person chosen in the given combo,
        // "employe" or "utilisateur".
        Parent formulaire = formulaire();
        fx(() -> {
            Programme.saisir(formulaire, "designation", "Vitrine");
            Programme.saisir(formulaire, "description", "Remplacer la vitre fêlée");
            EcranRH.combo(formulaire, "type").getSelectionModel().select("Réparation");
            EcranRH.combo(formulaire, "etat").getSelectionModel().select("en_attente");
            EcranRH.combo(formulaire, "priorite").getSelectionModel().select("basse");
            EcranRH.combo(formulaire, liste).getSelectionModel().select(concerne);
            Programme.cliquer(formulaire.lookup("#btn_add"));
            return null;
        });
    }

    // les initiales de l'avatar de la première carte de la colonne (aucune carte : vide)
    private String initiales(String etat) {
        // Returns "" when there is no card, so wait predicates can run before the card appears
        // without failing.
        if (cartes(colonne(etat)).isEmpty()) {
            return "";
        }
        // The avatar is child 2 of the bar, and its Text is child 1. The tests expect "Karim" to
        // give "KA", "Ali Benali" to give "AL" and "A" to give "A".
        Pane barre = (Pane) contenu(cartes(colonne(etat)).get(0)).get(2);
        return ((Text) ((StackPane) barre.getChildren().get(2)).getChildren().get(1)).getText();
    }

    @Test
    void creerAffecterPrioriserGlisserModifierSupprimerUneTache() throws Exception {
        // les colonnes : « en attente » d'abord, puis les autres états dans leur ordre
        assertEquals(List.of("ENATTENTE", "ENCOURS", "TERMINÉE"), fx(() -> {
            // Titles are shown upper-cased. The en attente column comes first even though its
            // state was created second.
            List<String> titres = new ArrayList<>();
            ((Pane) ecran.lookup("#Vtaches")).getChildren().forEach(c -> titres.add(((Label) ((Pane) c).getChildren().get(0)).getText()));
            return titres;
        }));
        Parent formulaire = formulaire();
        fx(() -> {
            Programme.saisir(formulaire, "designation", "Vitrine");
            Programme.saisir(formulaire, "description", "Remplacer la vitre fêlée");
            EcranRH.combo(formulaire, "type").getSelectionModel().select("Réparation");
            EcranRH.combo(formulaire, "etat").getSelectionModel().select("en_attente");
            EcranRH.combo(formulaire, "priorite").getSelectionModel().select("basse");
            Programme.cliquer(formulaire.lookup("#btn_add"));
            return null;
        });
        // Index 1 is the en_attente state, where a new task lands.
        String attente = etats.get(1);
        Programme.attendre(() -> descriptions(attente).equals(List.of("Remplacer la vitre fêlée")));
        // The reference is "T" followed by the id padded with zeros to five digits; an id of 7
        // gives "T00007".
        assertEquals("T" + String.format("%05d", Integer.parseInt(ServeurStandIn.donnees.liste("taches").get(0).get("id").toString())),
                ServeurStandIn.donnees.vue("taches", ServeurStandIn.donnees.liste("taches").get(0)).getString("reference"));

        menu(attente, "Affectation de tache");
        Parent affectation = Programme.fenetre("employes");
        assertEquals("Modifié avec succès", choisirEtValider(affectation, "employes", "Ali Benali"));
        // l'avatar de l'employé : ses initiales
        Programme.attendre(() -> cartes(colonne(attente)).size() == 1 && ((Pane) contenu(cartes(colonne(attente)).get(0)).get(2)).getChildren().size() == 3);
        // After assignment, the server task carries the employee's id.
        assertEquals(ServeurStandIn.donnees.liste("employes").get(0).get("id").toString(), ServeurStandIn.donnees.liste("taches").get(0).getString("employe_id"));

        // Clicking the priority node (content child 1) opens the priority dialog, which shows the
        // current value "basse".
        EcranRH.cliquer(fx(() -> contenu(cartes(colonne(attente)).get(0)).get(1)));
        Parent priorite = Programme.fenetre("priorite");
        assertEquals("basse", fx(() -> EcranRH.combo(priorite, "priorite").getValue()));
        assertEquals("Modifié avec succès", choisirEtValider(priorite, "priorite", "elevee"));
        // After switching to elevee, the priority node's style contains red.
        Programme.attendre(() -> cartes(colonne(attente)).size() == 1 && contenu(cartes(colonne(attente)).get(0)).get(1).getStyle().contains("red"));

        // glisser la carte dans la colonne « en cours » : le gestionnaire de dépôt de la colonne, la carte étant celle
        // que le début du glisser (DRAG_DETECTED, qui ne démarre que d'un vrai appui de souris) a retenue
        String enCours = etats.get(0);
        // draggedCard is static, which is why set(null, ...) fills it. No dragboard is passed, so
        // the card reaches the drop handler only through this field.
        fx(() -> {
            Field glissee = ListeDesTachesController.class.getDeclaredField("draggedCard");
            glissee.setAccessible(true);
            glissee.set(null, cartes(colonne(attente)).get(0));
            colonne(enCours).fireEvent(new DragEvent(DragEvent.DRAG_DROPPED, null, 0, 0, 0, 0, TransferMode.MOVE, null, colonne(enCours), null));
            return null;
        });
        assertEquals(List.of(), fx(() -> descriptions(attente)));
        assertEquals(List.of("Remplacer la vitre fêlée"), fx(() -> descriptions(enCours)));
        // The server's etat_id now matches the column the card was dropped on.
        assertEquals(enCours, ServeurStandIn.donnees.liste("taches").get(0).getString("etat_id"));

        menu(enCours, "Modifier la tâche");
        Parent modification = Programme.fenetre("priorite");
        // The edit form is prefilled with every field, including the state changed by the drop and
        // the assigned employee.
        assertEquals(List.of("Vitrine", "Réparation", "en_cours", "elevee", "Ali Benali"), fx(() -> List.of(
                ((javafx.scene.control.TextField) modification.lookup("#designation")).getText(), EcranRH.combo(modification, "type").getValue(),
                EcranRH.combo(modification, "etat").getValue(), EcranRH.combo(modification, "priorite").getValue(), EcranRH.combo(modification, "employe").getValue())));
        fx(() -> {
            Programme.saisir(modification, "description", "Vitre remplacée, à vérifier");
            Programme.cliquer(modification.lookup("#btn_add"));
            return null;
        });
        // Only the description was changed, and the card shows the new text.
        Programme.attendre(() -> descriptions(enCours).equals(List.of("Vitre remplacée, à vérifier")));

        String terminee = etats.get(2);
        // The state dialog moves the task to Terminée, emptying the en cours column.
        menu(enCours, "Modifier l'état tâche");
        Parent etat = Programme.fenetre("etat");
        assertEquals("Modifié avec succès", choisirEtValider(etat, "etat", "Terminée"));
        Programme.attendre(() -> descriptions(terminee).size() == 1 && descriptions(enCours).isEmpty());

        menu(terminee, "Supprimer la tâche");
        // The first OK answers the confirmation question; the second returns the success text.
        Programme.repondre(ButtonType.OK);
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        Programme.attendre(() -> descriptions(terminee).isEmpty());
        assertTrue(ServeurStandIn.donnees.liste("taches").isEmpty());
    }

    @Test
    void uneTacheSansTypeEtatNiPrioriteNEstPasEnvoyee() throws Exception {
        Parent formulaire = formulaire();
        Programme.lancer(() -> {
            Programme.saisir(formulaire, "designation", "Vitrine");
            EcranRH.combo(formulaire, "type").getSelectionModel().select("Réparation");
            Programme.cliquer(formulaire.lookup("#btn_add"));
        });
        // With état and priorité left empty, the form is refused with this header, read by entete,
        // and nothing reaches the server.
        assertTrue(Programme.entete(ButtonType.OK).startsWith("Pour ajouter une tâche : la désignation, le type, l'état et la priorité"));
        assertTrue(ServeurStandIn.donnees.liste("taches").isEmpty());
        Programme.fermer(formulaire);
    }

    // réaffectée à un employé, la tâche d'un collaborateur quitte ce collaborateur (et l'affectation n'est pas refusée)
    @Test
    void uneTacheDUnCollaborateurReaffecteeAUnEmployeNeGardePasLeCollaborateur() throws Exception {
        // A user account named Karim is created so the task can be given to a user instead of an
        // employee.
        NetworkApi.httpPost(new JSONObject().put("name", "Karim").put("email", "karim@torlabex.test").put("password", "secret2026"),
                ExternalRoute.getRoutePostUser());
        ajouter("utilisateur", "Karim");
        String attente = etats.get(1);
        // The card's avatar shows the user's initials, "KA".
        Programme.attendre(() -> initiales(attente).equals("KA"));

        menu(attente, "Affectation de tache");
        Parent affectation = Programme.fenetre("employes");
        // l'entrée vide de la liste des utilisateurs, puis l'employé
        fx(() -> {
            // The user is cleared before the employee is chosen, so the reassignment sends no
            // user.
            EcranRH.combo(affectation, "users").getSelectionModel().selectLast();
            return null;
        });
        assertEquals("Modifié avec succès", choisirEtValider(affectation, "employes", "Ali Benali"));
        JSONObject tache = ServeurStandIn.donnees.liste("taches").get(0);
        // optString gives "" when the key is missing, and has() returning false shows the user id
        // was removed from the task.
        assertEquals(List.of(ServeurStandIn.donnees.liste("employes").get(0).get("id").toString(), false),
                List.of(tache.optString("employe_id"), tache.has("utilisateur_id")));
        // The avatar switches to the employee's initials.
        Programme.attendre(() -> initiales(attente).equals("AL"));
    }

    // un employé au nom d'une seule lettre : la carte de sa tâche s'affiche, son avatar porte cette lettre
    @Test
    void laTacheDUnEmployeAuNomDUneLettreSAfficheAuTableau() throws Exception {
        // An employee named A is set up alongside the one created before each test.
        EcranRH.employes("A");
        ajouter("employe", "A");
        // A one-letter name gives a one-letter avatar, and the card still appears.
        Programme.attendre(() -> initiales(etats.get(1)).equals("A"));
    }
}
