/*
 * Tests the product screens end to end by driving the JavaFX UI through the Programme helpers and
 * checking both what the screens show and what ServeurStandIn.donnees stores. Before every test
 * the program starts, logs in on a PROFESSIONAL offer, and receives two brands and two categories
 * through NetworkApi before the main window is fetched. A test then either posts products directly
 * with creer or types them into the product form. Next it opens the stock list with ouvrirLaListe,
 * and may open a model card's drawer with carte, ouvrirLeTiroir and boutonDuTiroir. Rows are read
 * and clicked through the EcranTable base class.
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
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import standin.Stock;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.MarqueModel;
import torlabex.Models.ModelePrixExemplaire;
import torlabex.PrixExemplaire.ListePrixParExemplaireController;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

// produits (menu Stock > Produits), formulaires, fiche, prix, stock d'un modèle, lots, codes-barres
public class ProduitsTest extends EcranTable<ExemplaireModel> {

    /**
     * Root of the main window, fetched again before each test; ouvrirLaListe and the purchase-lot
     * checks search it.
     */
    private Parent fenetre;

    public ProduitsTest() {
        // Hands the base class the list table id, the name column id and the getter that gives a
        // row's designation.
        super("tabPointage1", "nom1", ExemplaireModel::getDesignation);
    }

    @BeforeEach
    void demarrer() throws Exception {
        // Order matters: the offer is set on the account before connecting, and creer later needs
        // the logged-in user's default depot.
        Programme.demarrer();
        ServeurStandIn.compte.setOffre("PROFESSIONAL");
        Programme.connecter();
        // The first brand and category posted become index 0 in the store, which creer attaches to
        // every product it builds. saisirProduit selects brands and categories by these names, so
        // the names must exist before the form opens.
        for (String marque : new String[]{"Logitech", "HP"}) {
            NetworkApi.httpPost(new JSONObject().put("designation", marque), ExternalRoute.getRoutePostMarque());
        }
        for (String categorie : new String[]{"Informatique", "Bureautique"}) {
            NetworkApi.httpPost(new JSONObject().put("nom", categorie), ExternalRoute.getRoutePostCategorie());
        }
        fenetre = Programme.fenetrePrincipale();
    }

    private void ouvrirLaListe() throws Exception {
        // The stock section is expanded on the FX thread first, so that its product button can be
        // found and clicked by Programme.menu.
        fx(() -> {
            ((TitledPane) fenetre.lookup("#fx_btn_stock")).setExpanded(true);
            return null;
        });
        // Sets the inherited ecran that the row helpers and lookups use, then waits until the
        // table is loaded.
        ecran = Programme.menu(fenetre, "fx_Button_Stock");
        attendreTable();
    }

    // un produit tel que le formulaire l'envoie (ExemplaireModel.toJson), dans le dépôt initial, de la première marque et catégorie
    static void creer(String designation, String reference, String prixGros, String prixDetail, String limite) throws Exception {
        // A null percentage leaves the by-facility increase unset.
        creer(designation, reference, prixGros, prixDetail, limite, null);
    }

    // de même, avec le pourcentage d'augmentation de son prix en vente par facilité
    static void creer(String designation, String reference, String prixGros, String prixDetail, String limite, String pourcentage) throws Exception {
        ExemplaireModel exemplaire = new ExemplaireModel();
        exemplaire.setPourcentageParFacilite(pourcentage);
        exemplaire.setDesignation(designation);
        exemplaire.setReference(reference);
        exemplaire.setPrixGros(prixGros);
        exemplaire.setPrixDetail(prixDetail);
        exemplaire.setLimite(limite);
        exemplaire.setRang("B4");
        exemplaire.setTypeVente("piece");
        exemplaire.setUniteVente("piece");
        exemplaire.setGenerate(true);
        MarqueModel marque = new MarqueModel();
        // With no brand stored, the brand id stays null instead of failing on get(0); the category
        // below follows the same rule.
        marque.setId(ServeurStandIn.donnees.liste("marques").isEmpty() ? null : ServeurStandIn.donnees.liste("marques").get(0).getString("id"));
        exemplaire.setMarque(marque);
        exemplaire.setIdCategorie(ServeurStandIn.donnees.liste("categories").isEmpty() ? null : ServeurStandIn.donnees.liste("categories").get(0).getString("id"));
        // Requires a logged-in user, so it can only run after Programme.connecter in demarrer.
        exemplaire.getDepots().add(FXMLLoginController.user.getDefaultDepot());
        // The product is serialised with the same toJson the form uses, so the stored record
        // matches what a form save would send.
        NetworkApi.httpPostToGet(ExemplaireModel.toJson(exemplaire), ExternalRoute.getRoutePostExemplaire());
    }

    private static String id(int rang) {
        // Indexes by insertion order in the store, so id(0) is the first product created; it
        // throws if fewer products exist.
        return ServeurStandIn.donnees.liste("exemplaires").get(rang).getString("id");
    }

    // remplit le formulaire produit ouvert et le valide ; marque et catégorie choisies par leur nom
    private static void saisirProduit(Parent formulaire, String designation, String reference, String prix, String marque, String categorie) {
        // Touches controls directly, so callers run it on the FX thread (fx or Programme.lancer).
        // It does not press #valider; each caller clicks it afterwards. One price fills both the
        // wholesale and the retail field, and the limit is always 5.
        Programme.saisir(formulaire, "Designation", designation);
        Programme.saisir(formulaire, "Reference", reference);
        Programme.saisir(formulaire, "prix_gros", prix);
        Programme.saisir(formulaire, "prix_details", prix);
        Programme.saisir(formulaire, "limite", "5");
        ((ComboBox<String>) formulaire.lookup("#type_vente")).setValue("piece");
        ((ComboBox<String>) formulaire.lookup("#unite_vente")).setValue("piece");
        ((ComboBox<String>) formulaire.lookup("#type")).getSelectionModel().select(marque);
        ((ComboBox<String>) formulaire.lookup("#categorie")).getSelectionModel().select(categorie);
    }

    // clique une ligne d'un tableau (la sélectionne, puis le clic de souris que son contrôleur écoute)
    static void cliquerLigne(TableView<?> table, int rang) {
        // The row is selected before the click is fired, so a click listener that reads the
        // selection finds this row. The event is a synthesized single primary-button click.
        table.getSelectionModel().select(rang);
        table.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null));
    }

    @Test
    void creerChercherFiltrerSupprimerEtExporterDesProduits() throws Exception {
        // A second depot is added before the list opens, so the depot chooser below lists two
        // rows: the initial depot and this one.
        NetworkApi.httpPost(new JSONObject().put("designation", "Dépôt Oran").put("adresse", "Oran"), ExternalRoute.getRoutePostDepot());
        ouvrirLaListe();
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#ajouter")));
        Parent formulaire = Programme.fenetre("valider");
        // le premier produit dans deux dépôts : le dépôt initial, et Oran choisi dans la liste des dépôts
        Programme.lancer(() -> Programme.cliquer(formulaire.lookup("#btn_adddepot")));
        Parent depots = Programme.fenetre("fx_wilaya");
        TableView<?> tableDepots = (TableView<?>) depots.lookup("#tabDepots");
        Programme.attendre(() -> tableDepots.getItems().size() == 2);
        // Row 1 is the added depot, since the initial depot comes first.
        Programme.lancer(() -> cliquerLigne(tableDepots, 1));
        Programme.attendre(() -> ((TableView<?>) formulaire.lookup("#tabDepots")).getItems().size() == 2);
        // All three products are saved from the same open form. After each save the form is
        // emptied, as the check on #Designation below shows.
        fx(() -> {
            saisirProduit(formulaire, "Clavier USB", "KB-01", "1500", "Logitech", "Informatique");
            Programme.cliquer(formulaire.lookup("#valider"));
            saisirProduit(formulaire, "Souris sans fil", "MS-02", "900", "HP", "Informatique");
            Programme.cliquer(formulaire.lookup("#valider"));
            saisirProduit(formulaire, "Ramette A4", "RA-03", "650", "HP", "Bureautique");
            Programme.cliquer(formulaire.lookup("#valider"));
            return null;
        });
        assertEquals("", fx(() -> ((TextField) formulaire.lookup("#Designation")).getText()));
        Programme.fermer(formulaire);
        attendreLignes("Clavier USB", "Souris sans fil", "Ramette A4");
        List<JSONObject> stockes = ServeurStandIn.donnees.liste("exemplaires");
        String oran = ServeurStandIn.donnees.liste("depots").get(1).getString("id");
        // Only the first product carries the chosen depot; the second is stored with a single
        // depot, so the extra depot did not carry over to later saves.
        assertTrue(stockes.get(0).getJSONArray("depots").toList().contains(oran));
        assertEquals(1, stockes.get(1).getJSONArray("depots").length());
        // Retail prices appear in the prixd1 column in creation order.
        assertEquals(List.of("1500", "900", "650"), fx(() -> colonne("prixd1")));

        // The lowercase search "souris" still matches "Souris sans fil".
        Programme.rechercher(ecran, "Text_Recherche1", "souris");
        attendreLignes("Souris sans fil");
        // Clearing the search box brings all three rows back.
        Programme.taper(ecran, "Text_Recherche1", "");
        attendreLignes("Clavier USB", "Souris sans fil", "Ramette A4");

        cliquerIcone("Ramette A4", 3);
        // Deletion asks for confirmation and then reports success; both dialogs are answered with
        // OK, in that order.
        assertEquals("Voulez-vous vraiment supprimer cet exemplaire ?", Programme.repondre(ButtonType.OK));
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreLignes("Clavier USB", "Souris sans fil");
        // The deleted product is also gone from the stored models, not just from the table.
        assertEquals(List.of("Clavier USB", "Souris sans fil"), Programme.stockes("articles-modeles", "designation"));

        // filtre : marque HP, catégorie Informatique ; puis la liste filtrée exportée
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#filtrer")));
        Parent filtre = Programme.fenetre("btn_filtrer");
        fx(() -> {
            ((ComboBox<String>) filtre.lookup("#marque")).getSelectionModel().select("HP");
            ((ComboBox<String>) filtre.lookup("#categorie")).getSelectionModel().select("Informatique");
            Programme.cliquer(filtre.lookup("#btn_filtrer"));
            return null;
        });
        // Of the two remaining products, only the second matches both the second brand and the
        // Informatique category.
        attendreLignes("Souris sans fil");
        // The export mirrors the filtered table: one header row plus one data row. Its third cell
        // reads 0 for this product, which has no stock entered.
        List<List<String>> lignes = Programme.exporter(ecran.lookup("#exporter"));
        assertEquals(List.of("Désignation", "Référence"), lignes.get(0).subList(0, 2));
        assertEquals(List.of(List.of("Souris sans fil", "MS-02", "0")), List.of(lignes.get(1).subList(0, 3)));
        assertEquals(2, lignes.size());
    }

    @Test
    void unProduitSansNomEstRefuse() throws Exception {
        ouvrirLaListe();
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#ajouter")));
        Parent formulaire = Programme.fenetre("valider");
        // The empty designation is rejected at save time with a warning dialog. Its header text is
        // read and OK is pressed, and nothing reaches the store.
        Programme.lancer(() -> {
            saisirProduit(formulaire, "", "KB-01", "1500", "Logitech", "Informatique");
            Programme.cliquer(formulaire.lookup("#valider"));
        });
        assertEquals("Pour ajouter produit, vous devez remplir le champ désignation !", Programme.entete(ButtonType.OK));
        assertTrue(ServeurStandIn.donnees.liste("exemplaires").isEmpty());
        Programme.fermer(formulaire);
    }

    @Test
    void unePhotoDeLaGalerieDuFormulaireProduit() throws Exception {
        ouvrirLaListe();
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#ajouter")));
        Parent formulaire = Programme.fenetre("valider");
        Programme.lancer(() -> Programme.cliquer(formulaire.lookup("#btn_galerie")));
        // A temporary PNG copied from the app's own icon gives the file chooser a real image to
        // load.
        File photo = Files.createTempDirectory("photos").resolve("clavier.png").toFile();
        Files.copy(Paths.get("src/main/resources/image/icon.png"), photo.toPath());
        // The add-photo button has no id, so it is found among all .button nodes by its label;
        // get() fails the test if it is absent.
        Node ajouter = fx(() -> formulaire.lookupAll(".button").stream().filter(b -> "Ajouter une photo".equals(((Button) b).getText())).findFirst().get());
        Programme.choisir(ajouter, photo);
        // Waits for the chosen file to appear in #img1 before saving, so the gallery includes it.
        Programme.attendre(() -> ((ImageView) formulaire.lookup("#img1")).getImage() != null);
        fx(() -> {
            saisirProduit(formulaire, "Clavier USB", "KB-01", "1500", "Logitech", "Informatique");
            Programme.cliquer(formulaire.lookup("#valider"));
            return null;
        });
        Programme.fermer(formulaire);
        // The saved product carries exactly one gallery entry.
        assertEquals(1, ServeurStandIn.donnees.liste("exemplaires").get(0).getJSONArray("galerie").length());
    }

    @Test
    void modifierUnProduitEtLuiDonnerUnSecondPrix() throws Exception {
        creer("Clavier USB", "KB-01", "1200", "1500", "3");
        ouvrirLaListe();
        attendreLignes("Clavier USB");
        // Icon 2 of the row opens the edit form already filled in, as the retail price 1500 from
        // creer shows.
        cliquerIcone("Clavier USB", 2);
        Parent formulaire = Programme.fenetre("valider");
        assertEquals("1500", fx(() -> ((TextField) formulaire.lookup("#prix_details")).getText()));
        // A second price is added from the edit form; its window is recognised by its #titre node
        // and confirmed by a success dialog.
        Programme.lancer(() -> Programme.cliquer(formulaire.lookup("#btn_ajouter_prix")));
        Parent prix = Programme.fenetre("titre");
        Programme.lancer(() -> {
            Programme.saisir(prix, "Designation", "Prix revendeur");
            Programme.saisir(prix, "montant", "1350");
            Programme.cliquer(prix.lookup("#valider"));
        });
        assertEquals("Ajouté avec succès", Programme.repondre(ButtonType.OK));
        fx(() -> {
            // The retail price is then changed from 1500 to 1600 and saved, and the table shows
            // the new value once the form closes.
            Programme.saisir(formulaire, "prix_details", "1600");
            Programme.cliquer(formulaire.lookup("#valider"));
            return null;
        });
        Programme.fermer(formulaire);
        attendreLignes("Clavier USB");
        Programme.attendre(() -> colonne("prixd1").equals(List.of("1600")));
        // Editing the product leaves its model's designation unchanged.
        assertEquals("Clavier USB", ServeurStandIn.donnees.liste("articles-modeles").get(0).getString("designation"));

        // le choix d'un prix, tel que les éditeurs de vente l'ouvrent, donne le prix de vente de la ligne
        ExemplaireModel ligne = fx(() -> table().getItems().get(0));
        // The chooser is opened the same way the sale editors open it: load the FXML, hand the
        // controller the window and the row, then show it. Load failures are rethrown unchecked.
        Programme.lancer(() -> {
            try {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/torlabex/PrixExemplaire/ListePrixParExemplaire.fxml"));
                Parent racine = loader.load();
                WindowsComponent fenetrePrix = new WindowsComponent();
                ((ListePrixParExemplaireController) loader.getController()).initWindow(fenetrePrix, ligne);
                fenetrePrix.OpenWithParametrs(racine, "Prix", false);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        Parent choix = Programme.fenetre("TablePrix");
        TableView<ModelePrixExemplaire> table = (TableView<ModelePrixExemplaire>) choix.lookup("#TablePrix");
        // The only listed price is the one added above.
        assertEquals("Prix revendeur", fx(() -> table.getItems().get(0).getDesignation()));
        Programme.lancer(() -> cliquerLigne(table, 0));
        // Choosing a row closes the chooser. After that the row's sale price is the chosen price's
        // amount, 1350, instead of the retail 1600.
        Programme.attendre(() -> !choix.getScene().getWindow().isShowing());
        assertEquals("1350", ligne.getPrixVente());
    }

    // la carte du modèle (liste des produits) : son image ouvre le tiroir du stock du modèle
    private VBox carte() throws Exception {
        // Waits until exactly one model card is shown, so tests here assume a single model.
        Programme.attendre(() -> ((VBox) ecran.lookup("#ListModele")).getChildren().size() == 1);
        return fx(() -> (VBox) ((VBox) ecran.lookup("#ListModele")).getChildren().get(0));
    }

    private void ouvrirLeTiroir(VBox carte, int lignes) throws Exception {
        fx(() -> {
            // Fires a primary-button press on the card's first child, which opens the drawer.
            carte.getChildren().get(0).fireEvent(new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, true, false, false, null));
            return null;
        });
        // The drawer's pane and table are static fields of FXMLInitialController. The wait also
        // checks the row count, so a second call after adding a variant waits for the new row.
        Programme.attendre(() -> FXMLInitialController.drawerPane2.isVisible() && FXMLInitialController.tabPointage2.getItems().size() == lignes);
    }

    // le bouton (0 détails, 1 modifier, 2 supprimer) de cette ligne du tiroir
    private static void boutonDuTiroir(int ligne, int bouton) throws Exception {
        // A one-element array lets the polling lambda hand out the found button, since a lambda
        // cannot assign a local variable.
        Node[] trouve = new Node[1];
        Programme.attendre(() -> {
            for (Node n : FXMLInitialController.tabPointage2.lookupAll(".table-cell")) {
                javafx.scene.control.TableCell<?, ?> cellule = (javafx.scene.control.TableCell<?, ?>) n;
                // Only cells whose graphic is an HBox hold the action buttons. Cells render
                // lazily, so the scan repeats until the wanted row's cell exists; if several
                // match, the last one scanned wins.
                if (cellule.getGraphic() instanceof HBox && cellule.getIndex() == ligne) {
                    trouve[0] = ((HBox) cellule.getGraphic()).getChildren().get(bouton);
                }
            }
            return trouve[0] != null;
        });
        // fire() triggers the button's action as a click would, without any mouse event.
        Programme.lancer(() -> ((ButtonBase) trouve[0]).fire());
    }

    @Test
    void leStockDUnModeleEtSesVariantesParLeFormulaireAvance() throws Exception {
        creer("Clavier USB", "KB-01", "1200", "1500", "3");
        ouvrirLaListe();
        VBox carte = carte();
        ouvrirLeTiroir(carte, 1);
        assertEquals("Clavier USB", fx(() -> FXMLInitialController.DesigModele2.getText()));

        // une variante du modèle, par le formulaire avancé de la carte
        MenuButton ajout = fx(() -> (MenuButton) ((HBox) carte.getChildren().get(3)).getChildren().get(0));
        Programme.lancer(() -> ajout.getItems().get(1).fire());
        Parent avance = Programme.fenetre("proc_remise");
        validerLaVariante(avance);
        List<JSONObject> variantes = ServeurStandIn.donnees.liste("exemplaires");
        // The variant is stored as a second product that shares the model's produit_id with the
        // first.
        assertEquals(variantes.get(0).getString("produit_id"), variantes.get(1).getString("produit_id"));
        ouvrirLeTiroir(carte, 2);
        // The variant shows the model's designation even though the advanced form never filled it
        // in.
        assertEquals("Clavier USB", fx(() -> FXMLInitialController.tabPointage2.getItems().get(1).getDesignation()));

        // modifier la variante depuis le tiroir (formulaire avancé)
        boutonDuTiroir(1, 1);
        Parent modification = Programme.fenetre("proc_remise");
        assertEquals("KB-01-AZERTY", fx(() -> ((TextField) modification.lookup("#Reference")).getText()));
        fx(() -> {
            Programme.saisir(modification, "prix_details", "1590");
            Programme.cliquer(modification.lookup("#valider"));
            return null;
        });
        Programme.attendre(() -> !modification.getScene().getWindow().isShowing());
        // Prices are stored as strings, so the check compares "1590" and not a number.
        assertEquals("1590", ServeurStandIn.donnees.liste("exemplaires").get(1).getString("prix_detail"));
        assertEquals("Clavier USB", ServeurStandIn.donnees.liste("articles-modeles").get(0).getString("designation"));
    }

    // la variante KB-01-AZERTY saisie dans le formulaire avancé et validée
    private static void validerLaVariante(Parent avance) throws Exception {
        fx(() -> {
            // Only the reference, prices and limit are typed; the designation comes from the
            // model.
            Programme.saisir(avance, "Reference", "KB-01-AZERTY");
            Programme.saisir(avance, "prix_gros", "1250");
            Programme.saisir(avance, "prix_details", "1550");
            Programme.saisir(avance, "limite", "2");
            Programme.cliquer(avance.lookup("#valider"));
            return null;
        });
        // Waits for the form to close, so callers can read the store right after this returns.
        Programme.attendre(() -> !avance.getScene().getWindow().isShowing());
    }

    @Test
    void uneVarianteDuFormulaireAvanceGardeSesDeuxOptions() throws Exception {
        creer("Clavier USB", "KB-01", "1200", "1500", "3");
        // An option with two sub-options is posted, so the option list has something to show in
        // the advanced form.
        NetworkApi.httpPost(new JSONObject().put("nom", "Disposition").put("sous_options",
                new JSONArray().put(new JSONObject().put("nom", "AZERTY")).put(new JSONObject().put("nom", "QWERTY"))), ExternalRoute.getRoutePostOptions());
        ouvrirLaListe();
        VBox carte = carte();
        MenuButton ajout = fx(() -> (MenuButton) ((HBox) carte.getChildren().get(3)).getChildren().get(0));
        Programme.lancer(() -> ajout.getItems().get(1).fire());
        Parent avance = Programme.fenetre("proc_remise");
        // deux sous-options choisies l'une après l'autre dans la liste des options
        for (int rang = 0; rang < 2; rang++) {
            // A copy of the loop counter that the lambdas below can capture.
            int choisie = rang;
            // Each round opens the option list anew, selects the option by name and waits for both
            // sub-options to load. It then clicks row 0 in the first round and row 1 in the
            // second.
            Programme.lancer(() -> Programme.cliquer(avance.lookup("#btn_addoption")));
            Parent liste = Programme.fenetre("Comboboxoption");
            TableView<?> sousOptions = (TableView<?>) liste.lookup("#tabOption");
            fx(() -> {
                ((ComboBox<String>) liste.lookup("#Comboboxoption")).getSelectionModel().select("Disposition");
                return null;
            });
            Programme.attendre(() -> sousOptions.getItems().size() == 2);
            Programme.lancer(() -> cliquerLigne(sousOptions, choisie));
            // The form's option table grows by one per round, so it holds one entry after round 0
            // and two after round 1.
            Programme.attendre(() -> ((TableView<?>) avance.lookup("#tabOption")).getItems().size() == choisie + 1);
        }
        validerLaVariante(avance);
        // The variant stores both sub-option ids in the order they were chosen.
        JSONArray ids = ServeurStandIn.donnees.liste("options").get(0).getJSONArray("sous_options");
        assertEquals(List.of(ids.getJSONObject(0).getString("id"), ids.getJSONObject(1).getString("id")),
                ServeurStandIn.donnees.liste("exemplaires").get(1).getJSONArray("sous_options").toList());
    }

    @Test
    void laFicheDuProduitSesPrixEtSesCodesBarres() throws Exception {
        creer("Clavier USB", "KB-01", "1200", "1500", "3");
        // du stock, entré comme un achat l'entre
        Stock.entrer(id(0), ServeurStandIn.donnees.liste("depots").get(0).getString("id"), true, 10, 900, null, null);
        // Adds one extra price to the product, which the price table loads later.
        NetworkApi.httpPost(new JSONObject().put("prix_liste", new org.json.JSONArray().put(new JSONObject().put("designation", "Prix revendeur").put("prix", "1350"))),
                ExternalRoute.getRoutePostPrixExemplaire(id(0)));
        ouvrirLaListe();
        ouvrirLeTiroir(carte(), 1);
        // Button 0 of the only drawer row opens the product sheet, recognised by its
        // #num_CodeBarre node.
        boutonDuTiroir(0, 0);
        Parent fiche = Programme.fenetre("num_CodeBarre");
        assertEquals("Clavier USB", fx(() -> ((Label) fiche.lookup("#Designation")).getText()));
        assertEquals("10", fx(() -> ((Label) fiche.lookup("#Quantite")).getText()));
        String code = ServeurStandIn.donnees.liste("exemplaires").get(0).getString("code_barre");
        // The sheet shows the barcode the store holds for the product.
        assertEquals(code, fx(() -> ((TextField) fiche.lookup("#num_CodeBarre")).getText()));
        assertEquals("10", fx(() -> ((TableView<?>) fiche.lookup("#tabDepots")).getColumns().get(1).getCellData(0)));
        Programme.lancer(() -> Programme.cliquer(fiche.lookup("#btn_etiquette1")));
        // The price table fills only after #btn_etiquette1 is clicked, and then holds the one
        // posted price.
        Programme.attendre(() -> ((TableView<?>) fiche.lookup("#TablePrix")).getItems().size() == 1);

        // code-barre (désignation, référence, magasin, expiration, prix) et étiquette de rayon avec sa rangée
        Programme.lancer(() -> Programme.cliquer(fiche.lookup("#imprimer_code_barre_button_fx")));
        Parent codeBarre = Programme.fenetre("btn_impr");
        // The barcode dialog chooses layout #type2 and prints. Programme.rapport returns the
        // printed texts, which include the retail price 1500 followed by DA.
        Programme.lancer(() -> {
            Programme.cliquer(codeBarre.lookup("#type2"));
            Programme.cliquer(codeBarre.lookup("#btn_impr"));
        });
        List<String> textes = Programme.rapport();
        assertTrue(textes.containsAll(List.of("Clavier USB", "Réf : KB-01", "Magasin Démo", "1500DA")), textes.toString());
        Programme.lancer(() -> Programme.cliquer(fiche.lookup("#btn_etiquette")));
        Parent etiquette = Programme.fenetre("fx_rang");
        Programme.lancer(() -> {
            Programme.cliquer(etiquette.lookup("#type2"));
            Programme.cliquer(etiquette.lookup("#btn_impr"));
        });
        textes = Programme.rapport();
        // The shelf label repeats the row B4 that creer sets on every product.
        assertTrue(textes.containsAll(List.of("Clavier USB", "Rangée N° B4", "1500DA")), textes.toString());
    }

    @Test
    void lesLotsDAchatDUnProduit() throws Exception {
        creer("Clavier USB", "KB-01", "1200", "1500", "3");
        String depot = ServeurStandIn.donnees.liste("depots").get(0).getString("id");
        // deux lots, entrés comme un achat les entre, l'un entamé par une sortie
        Stock.entrer(id(0), depot, true, 10, 900, "2027-03-01", null);
        Stock.entrer(id(0), depot, false, 5, 950, null, null);
        // Taking out 12 of the 15 units leaves 3 in stock, as the qte1 column shows.
        Stock.sortir(id(0), depot, null, 12);
        ouvrirLaListe();
        attendreLignes("Clavier USB");
        assertEquals(List.of("3"), fx(() -> colonne("qte1")));
        // Icon 0 opens the purchase-lot panel inside the main window, so the lot table is looked
        // up in fenetre.
        cliquerIcone("Clavier USB", 0);
        TableView<?> lots = (TableView<?>) fenetre.lookup("#TableauAchats");
        Programme.attendre(() -> fenetre.lookup("#AnchorPaneAchats").isVisible() && lots.getItems().size() == 2);
        // The exit drains the lots in order. The first lot gives all its 10 units (0 left), and
        // the remaining 2 come from the second lot, leaving 5 − 2 = 3.
        assertEquals(List.of("0", "3"), fx(() -> List.of(String.valueOf(lots.getColumns().stream()
                .filter(c -> "colQteReste".equals(c.getId())).findFirst().get().getCellData(0)),
                String.valueOf(lots.getColumns().stream().filter(c -> "colQteReste".equals(c.getId())).findFirst().get().getCellData(1)))));
    }
}
