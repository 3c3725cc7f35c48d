/*
 * Exercises the marketplace screen against the server's stored data. Before each test it logs in
 * on the professional offer and creates one product, a category with one sub-category and one
 * service type, posting them through the same routes the forms use, then opens the screen. The
 * tests cover publishing a product and reading its refusal reason after the stored publication is
 * edited by hand. They also cover publishing a service from the second tab, and an account request
 * that is refused until the shop profile has a description and both images.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Helpers.NetworkApi;
import torlabex.MarketPlace.DemandeCompteController;
import torlabex.Models.ExemplaireModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

// la marketplace (menu MarketPlace) — produits publiés dans une catégorie, le motif d'un refus, l'export ;
// services publiés ; la fiche du magasin et ses photos ; la demande d'un compte
public class MarketplaceTest extends EcranTable<ExemplaireModel> {

    public MarketplaceTest() {
        // Rows of the published-products table are matched by product designation.
        super("tabExemplairesPublies", "col_designation", ExemplaireModel::getDesignation);
    }

    @BeforeEach
    void ouvrirLaMarketplace() throws Exception {
        Programme.professionnel();
        VentesFaciliteTest.produit("Souris", "1000", null, 10);
        // une catégorie et sa sous-catégorie, un type de service, comme leurs formulaires les envoient
        JSONObject categorie = NetworkApi.httpPostToGet(new JSONObject().put("nom", "Informatique"), ExternalRoute.getRoutePostCategorie()).getJSONObject("data");
        NetworkApi.httpPost(new JSONObject().put("nom", "Périphériques").put("parent_id", categorie.getString("id")), ExternalRoute.getRoutePostCategorie());
        NetworkApi.httpPost(new JSONObject().put("designation", "Réparation").put("tarif", "2000").put("reference", "R-1"), ExternalRoute.getRoutePostTypeService());
        ecran = Programme.ecran(null, "Marquetplace");
        attendreTable();
    }

    @Test
    void unProduitPublieDansUneCategorieAttendLaModerationEtMontreLeMotifDeSonRefus() throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_publier")));
        // Programme.fenetre waits for the window that holds the named node, so the publish dialog
        // is found through its second category box.
        Parent publier = Programme.fenetre("categorie1");
        fx(() -> {
            ((ComboBox<String>) publier.lookup("#categorie")).setValue("Informatique");
            ((ComboBox<String>) publier.lookup("#categorie1")).setValue("Périphériques");
            return null;
        });
        VentesTest.cliquerLigne(publier, "TableauStockExemplaires", "Souris");
        // Clicking the stock row moves the product into the basket table, and btn_add is clicked
        // only once the basket holds exactly that one item.
        Programme.attendre(() -> ((TableView<?>) publier.lookup("#TableurPannier")).getItems().size() == 1);
        Programme.lancer(() -> Programme.cliquer(publier.lookup("#btn_add")));
        attendreLignes("Souris");
        // A new publication starts in the waiting state, shown as att in the etat_pub column.
        assertEquals(List.of("att"), fx(() -> colonne("etat_pub")));

        // la modération de la marketplace (hors du programme) refuse la publication et en donne le motif
        ServeurStandIn.donnees.liste("publications").get(0).put("etat", "refuser").put("motif", "Photo du produit manquante");
        // The screen is reopened so its table reloads the refused state that was just written into
        // the stored publication.
        ecran = Programme.ecran(null, "Marquetplace");
        attendreLignes("Souris");
        // Takes the first table cell that has a graphic and belongs to a filled row, and fires a
        // synthetic click on that graphic; the alert it opens must carry the refusal reason.
        Programme.lancer(() -> table().lookupAll(".table-cell").stream().filter(c -> ((javafx.scene.control.TableCell<?, ?>) c).getGraphic() != null
                && ((javafx.scene.control.TableCell<?, ?>) c).getTableRow().getItem() != null).findFirst()
                .ifPresent(c -> ((javafx.scene.control.TableCell<?, ?>) c).getGraphic().fireEvent(clic())));
        assertEquals("Photo du produit manquante", Programme.repondre(ButtonType.OK));
        // la sous-catégorie où il est publié le retrouve
        fx(() -> {
            ((ComboBox<String>) ecran.lookup("#categorie")).setValue("Périphériques");
            return null;
        });
        attendreLignes("Souris");
        List<List<String>> lignes = Programme.exporter(ecran.lookup("#exporter"));
        // Export row 1 is the product: column 0 holds its designation and column 3 its publication
        // state.
        assertEquals(List.of("Souris", "refuser"), List.of(lignes.get(1).get(0), lignes.get(1).get(3)));
    }

    /**
     * A single click with the primary button, marked as synthesized and with the primary button
     * flagged as down. All coordinates are zero and no pick result is given.
     */
    private static MouseEvent clic() {
        return new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null);
    }

    @Test
    void unServiceSePublieSurLaMarketplace() throws Exception {
        fx(() -> {
            ((TabPane) ecran.lookup("#JFXTabPaneMarketplace")).getSelectionModel().select(1);
            return null;
        });
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_demande")));
        Parent publier = Programme.fenetre("TableauService");
        VentesTest.cliquerLigne(publier, "TableauService", "Réparation");
        Programme.attendre(() -> ((TableView<?>) publier.lookup("#TableurPannier")).getItems().size() == 1);
        Programme.lancer(() -> Programme.cliquer(publier.lookup("#btn_add")));
        TableView<?> services = (TableView<?>) ecran.lookup("#tabServicesPublies");
        // Waits for exactly one service row whose fourth column reads att, the waiting state, and
        // then checks that column 0 holds the service designation.
        Programme.attendre(() -> services.getItems().size() == 1 && "att".equals(String.valueOf(services.getColumns().get(3).getCellData(0))));
        assertEquals("Réparation", fx(() -> String.valueOf(services.getColumns().get(0).getCellData(0))));
    }

    @Test
    void uneDemandeDeCompteAttendLaFicheCompleteDuMagasinEtSesPhotos() throws Exception {
        // Before any shop profile is saved, the request route answers with the list of missing
        // fields instead of registering a request.
        assertEquals("Complétez les informations du magasin avant votre demande : description, image, cover",
                NetworkApi.httpGetString(ExternalRoute.getRouteDemandeCompte()));

        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#fx_info")));
        Parent fiche = Programme.fenetre("lien_linkdin");
        // The application icon is copied under a new temporary directory so the file chooser
        // receives a real png file.
        File photo = Files.createTempDirectory("photos").resolve("magasin.png").toFile();
        Files.copy(Paths.get("src/main/resources/image/icon.png"), photo.toPath());
        // The Choisir buttons are taken in scene order: the first sets the profile picture and the
        // second the cover. Each is waited on until its ImageView holds an image.
        List<Node> choisir = fx(() -> fiche.lookupAll(".button").stream().filter(b -> "Choisir".equals(((Button) b).getText())).toList());
        Programme.choisir(choisir.get(0), photo);
        Programme.attendre(() -> ((javafx.scene.image.ImageView) fiche.lookup("#PhotoProfil")).getImage() != null);
        Programme.choisir(choisir.get(1), photo);
        Programme.attendre(() -> ((javafx.scene.image.ImageView) fiche.lookup("#PhotoCoverteur")).getImage() != null);
        fx(() -> {
            Programme.saisir(fiche, "description", "Informatique et accessoires");
            for (String lien : new String[]{"lien_fcb", "lien_instgram", "lien_twitter", "lien_linkdin"}) {
                Programme.saisir(fiche, lien, "https://reseau.test/demo");
            }
            Programme.cliquer(fiche.lookup("#btn_add"));
            return null;
        });
        JSONObject magasin = NetworkApi.httpGet(ExternalRoute.getRouteGetInfosMagasin()).getJSONObject("data");
        assertEquals("Informatique et accessoires", magasin.getString("description"));
        // The saved cover must start with the server's address, which shows the image went through
        // the server rather than staying a local path.
        assertTrue(magasin.getString("cover").startsWith(ServeurStandIn.adresse()), magasin.toString());
        // la demande s'ouvre depuis l'écran ; envoyée, sa réponse s'affiche une fois sa fenêtre fermée. JavaFX ne traite plus
        // les Platform.runLater quand une alerte s'ouvre pendant la sortie de la boucle de la fenêtre modale : l'envoi se fait
        // donc depuis la même vue chargée hors de cette boucle
        Programme.lancer(() -> ecran.lookupAll(".button").stream().filter(b -> "Demande de compte".equals(((Button) b).getText()))
                .findFirst().ifPresent(b -> Programme.cliquer(b)));
        // The window opened from the screen is found by its fx_text node and only hidden, without
        // sending anything.
        Parent ouverte = Programme.fenetre("fx_text");
        fx(() -> {
            ouverte.getScene().getWindow().hide();
            return null;
        });
        Programme.lancer(() -> {
            try {
                // The loaded view is never put in a shown window; calling initWindow and then
                // clicking its btn_add is enough to send the request.
                FXMLLoader chargeur = new FXMLLoader(MarketplaceTest.class.getResource(torlabex.Routage.InternalRoute.demandeCompteMarketPlace));
                Parent demande = chargeur.load();
                ((DemandeCompteController) chargeur.getController()).initWindow(new WindowsComponent());
                Programme.cliquer(demande.lookup("#btn_add"));
            } catch (java.io.IOException ex) {
                throw new RuntimeException(ex);
            }
        });
        assertEquals("Votre demande de compte marketplace a été envoyée", Programme.repondre(ButtonType.OK));
        // Once a request exists, the same route reports it as already being processed.
        assertEquals("Votre demande de compte est déjà en cours de traitement", NetworkApi.httpGetString(ExternalRoute.getRouteDemandeCompte()));
    }
}
