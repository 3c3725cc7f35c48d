/*
 * Exercises the service-type screen, where each type is a card that shows its designation and its
 * price in DA. The helpers read the cards in display order, find a button on a card by its first
 * label, fill and submit the add or edit form, and list the clients of a type's services from the
 * table that the Prestations button opens. Every helper reads the shared ecran field, which setup
 * sets before each test. The tests cover add, search, edit and delete, nine cards at once, and the
 * form rules on an empty designation and on the price field.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.ModeleClient;
import torlabex.Models.ServiceModele;
import torlabex.Routage.ExternalRoute;

// les types de service en cartes (menu Organisation > Types de service), leur formulaire, les prestations d'un type
public class TypesServicesTest {

    /**
     * The root of the screen opened before each test; the card helpers search inside it.
     */
    private Parent ecran;

    @BeforeEach
    void ouvrirLEcran() throws Exception {
        ecran = Programme.organisation("fx_Button_Service");
    }

    // « désignation prix DA » de chaque carte affichée
    private List<String> cartes() {
        // Builds one string per .service-card from its first two labels, for example "Vidange" and
        // "1000 DA" give "Vidange 1000 DA". A card with fewer than two labels makes textes.get(1)
        // throw.
        List<String> cartes = new ArrayList<>();
        for (Node carte : ecran.lookupAll(".service-card")) {
            List<String> textes = new ArrayList<>();
            carte.lookupAll(".label").forEach(l -> textes.add(((Label) l).getText()));
            cartes.add(textes.get(0) + " " + textes.get(1));
        }
        return cartes;
    }

    private void attendreCartes(String... cartes) throws Exception {
        // The list must be equal in both content and order, so the expected cards must be passed
        // in display order.
        Programme.attendre(() -> cartes().equals(List.of(cartes)));
    }

    private ButtonBase bouton(String carte, String texte) throws Exception {
        // Matches a card on the exact text of its first .label (the designation alone), then picks
        // the button whose text is exactly texte. When nothing matches, an AssertionError names
        // both the card and the button.
        return fx(() -> {
            for (Node c : ecran.lookupAll(".service-card")) {
                if (((Label) c.lookup(".label")).getText().equals(carte)) {
                    for (Node b : c.lookupAll(".button")) {
                        if (((ButtonBase) b).getText().equals(texte)) {
                            return (ButtonBase) b;
                        }
                    }
                }
            }
            throw new AssertionError("pas de bouton " + texte + " sur la carte " + carte);
        });
    }

    // le formulaire ouvert (Ajouter, ou Modifier d'une carte) : la désignation et le tarif saisis, validé
    private static void remplir(String designation, String tarif) throws Exception {
        // The same form serves both Ajouter and Modifier and is found by its #isEmpty1 node; it is
        // submitted through #valider right after filling.
        Parent formulaire = Programme.fenetre("isEmpty1");
        fx(() -> {
            Programme.saisir(formulaire, "Designation", designation);
            Programme.saisir(formulaire, "montant", tarif);
            Programme.cliquer(formulaire.lookup("#valider"));
            return null;
        });
    }

    // les clients des prestations que le bouton Prestations de cette carte liste
    private List<String> prestations(String carte) throws Exception {
        // Each service row is cast to ServiceModele to read its client's name, so the table must
        // hold only those. The window is closed before returning so that the next call opens a
        // fresh one.
        Programme.lancer(bouton(carte, "Prestations")::fire);
        TableView<?> table = (TableView<?>) Programme.fenetre("tabCommandesClient1").lookup("#tabCommandesClient1");
        List<String> clients = fx(() -> {
            List<String> noms = new ArrayList<>();
            table.getItems().forEach(p -> noms.add(((ServiceModele) p).getClient().getNom()));
            return noms;
        });
        Programme.fermer(table);
        return clients;
    }

    @Test
    void deuxTypesAvecLeurPrixLesPrestationsDeLUnModifierSupprimer() throws Exception {
        Programme.attendre(() -> ecran.lookup("#ContenuVide").isVisible());
        // Each pass clicks Ajouter and then submits one designation and tariff pair, so the cards
        // appear in this order.
        for (String[] type : new String[][]{{"Vidange", "1000"}, {"Diagnostic", "500"}}) {
            Programme.lancer(() -> Programme.cliquer(ecran.lookup("#bnt_add")));
            remplir(type[0], type[1]);
        }
        attendreCartes("Vidange 1000 DA", "Diagnostic 500 DA");
        // Tariffs are stored as the text typed, "1000" and "500", not as numbers.
        assertEquals(List.of("1000", "500"), Programme.stockes("types-services", "tarif"));

        // une prestation de vidange pour Amine, envoyée comme son éditeur l'envoie
        NetworkApi.httpPost(ModeleClient.toJson(new ModeleClient("Amine", "0555", "", "", "", "Alger", "", "", "")), ExternalRoute.getRoutePostClients());
        // The client is posted first so that the service built by Programme.prestation(1, 0) can
        // refer to it. The service then shows up under the first type only.
        NetworkApi.httpPost(Programme.prestation(1, 0), ExternalRoute.getRoutePostService());
        assertEquals(List.of("Amine"), prestations("Vidange"));
        assertEquals(List.of(), prestations("Diagnostic"));

        // "diag" finds "Diagnostic" despite the different case and leaves out "Vidange".
        Programme.rechercher(ecran, "Text_Recherche1", "diag");
        attendreCartes("Diagnostic 500 DA");
        Programme.lancer(bouton("Diagnostic", "Modifier")::fire);
        Parent formulaire = Programme.fenetre("isEmpty1");
        // Before it is edited, the form must show the existing designation.
        assertEquals("Diagnostic", fx(() -> ((TextField) formulaire.lookup("#Designation")).getText()));
        remplir("Diagnostic moteur", "600");
        attendreCartes("Diagnostic moteur 600 DA");
        // Clearing the search brings back every card, with the edited card in its old place.
        Programme.taper(ecran, "Text_Recherche1", "");
        attendreCartes("Vidange 1000 DA", "Diagnostic moteur 600 DA");

        Programme.lancer(bouton("Vidange", "Supprimer")::fire);
        // The confirmation wording is checked, and then the success message, before the remaining
        // card is awaited.
        assertEquals("Voulez-vous vraiment supprimer ce type de service ?", Programme.repondre(ButtonType.OK));
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreCartes("Diagnostic moteur 600 DA");
    }

    @Test
    void neufTypesParaissentTousSurLaPremierePage() throws Exception {
        List<String> attendues = new ArrayList<>();
        // Nine types are created through the form, and the final wait expects all nine cards on
        // screen, in creation order.
        for (int i = 1; i <= 9; i++) {
            Programme.lancer(() -> Programme.cliquer(ecran.lookup("#bnt_add")));
            remplir("Type " + i, "100");
            attendues.add("Type " + i + " 100 DA");
        }
        attendreCartes(attendues.toArray(new String[0]));
    }

    @Test
    void unTypeSansDesignationNEstPasEnvoyeEtLeTarifNeGardeQueLesChiffres() throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#bnt_add")));
        Parent formulaire = Programme.fenetre("isEmpty1");
        fx(() -> {
            // A value is typed and then erased, so the field holds an empty designation rather
            // than one never touched.
            Programme.saisir(formulaire, "Designation", "x");
            Programme.saisir(formulaire, "Designation", "");
            // "12a5" is typed into the tariff; the field below reads "125", so the letter was
            // dropped and the digits kept in order.
            Programme.saisir(formulaire, "montant", "12a5");
            Programme.cliquer(formulaire.lookup("#valider"));
            return null;
        });
        assertEquals("désignation de service est oblégtoire !!", fx(() -> ((Label) formulaire.lookup("#isEmpty")).getText()));
        assertEquals("125", fx(() -> ((TextField) formulaire.lookup("#montant")).getText()));
        assertTrue(fx(() -> formulaire.getScene().getWindow().isShowing()));
        // The form stays open, and no service type reaches the server.
        assertTrue(ServeurStandIn.donnees.liste("types-services").isEmpty());
        Programme.fermer(formulaire);
    }
}
