package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.function.Function;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import com.jfoenix.controls.JFXDatePicker;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import standin.Stock;
import torlabex.Helpers.NetworkApi;
import torlabex.Models.ServiceModele;
import torlabex.Routage.ExternalRoute;

// les prestations (menu Prestations) — l'éditeur, les listes facturées, non facturées, expirées et
// toutes ; l'état et son historique, les commentaires, les impressions, le filtre, le stock employé
public class PrestationsTest extends EcranTable<ServiceModele> {

    // icônes d'une ligne (offre PROFESSIONAL) : rangée 0 imprimer, modifier, supprimer, état ; rangée 1 client,
    // versement, historique, commentaires
    private static final int[] IMPRIMER = {0, 0}, MODIFIER = {0, 1}, SUPPRIMER = {0, 2}, ETAT = {0, 3}, HISTORIQUE = {1, 2}, COMMENTAIRES = {1, 3};

    /**
     * The main window, kept by ouvrir so that later steps can open other menu entries from it.
     */
    private Parent fenetre;
    // le tableau des prestations facturées, ou des non facturées (tabCommandesClient1)
    private String tableau = "tabCommandesClient";

    @Override
    @SuppressWarnings("unchecked")
    protected TableView<ServiceModele> table() {
        // Reads tableau on each call; the non-invoiced test sets it before ouvrir, because ouvrir
        // calls attendreTable.
        return (TableView<ServiceModele>) ecran.lookup("#" + tableau);
    }

    public PrestationsTest() {
        // Passes the base class the invoiced client column and a reader of the client name from a
        // row.
        super("col_client", p -> p.getClient().getNom());
    }

    @BeforeEach
    void unCompteAvecDesClientsEtDesServices() throws Exception {
        // Runs before each test; the clients and services picked by name below are expected to
        // exist after it.
        Programme.prestations();
    }

    private void ouvrir(String entree) throws Exception {
        fenetre = Programme.fenetrePrincipale();
        // The services pane is expanded first, on the FX thread, before menu looks for the entry
        // inside it.
        fx(() -> {
            ((javafx.scene.control.TitledPane) fenetre.lookup("#fx_btn_services")).setExpanded(true);
            return null;
        });
        ecran = Programme.menu(fenetre, entree);
        attendreTable();
    }

    // l'éditeur ouvert par ce bouton : le client choisi, les services choisis (cartes, puis liste), puis ce qui reste à
    // faire avant de valider
    private Parent editeur(String bouton, String client, String... services) throws Exception {
        // With client null no client is chosen, which lets a test reach the missing-client
        // refusal.
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#" + bouton)));
        Parent editeur = Programme.fenetre("TableurPannier");
        if (client != null) {
            choisirClient(editeur, client);
        }
        for (int i = 0; i < services.length; i++) {
            String service = services[i];
            // Services at even positions go through the category cards and odd ones through the
            // list, so a call with three services uses both ways.
            if (i % 2 == 0) {
                Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_services")));
                Parent cartes = Programme.fenetre("CategorieList");
                Node[] carte = new Node[1];
                // The one-slot array lets the polling lambda hand back the card it found; attendre
                // retries while the cards are not built yet.
                Programme.attendre(() -> (carte[0] = carte(cartes.lookup("#CategorieList"), service)) != null);
                Programme.lancer(() -> clic(carte[0]));
            } else {
                Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_liste_services")));
                TableView<?> types = (TableView<?>) Programme.fenetre("TabTypeService").lookup("#TabTypeService");
                Programme.attendre(() -> types.getItems().size() == 2);
                // The list holds two types: row 0 is Vidange, and any other name picks row 1.
                Programme.lancer(() -> ProduitsTest.cliquerLigne(types, service.equals("Vidange") ? 0 : 1));
            }
            // A copy of i, since the lambda below cannot capture the loop variable.
            int lignes = i + 1;
            // Expected rows are capped at 2: with Vidange, Diagnostic, Vidange the third pick
            // raises Vidange's quantity to 2 instead of adding a row, so after each pick the cart
            // holds at least 1, 2, then 2 rows.
            Programme.attendre(() -> ((TableView<?>) editeur.lookup("#TableurPannier")).getItems().size() >= Math.min(lignes, 2));
        }
        return editeur;
    }

    static void choisirClient(Parent editeur, String client) throws Exception {
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_client")));
        TableView<?> clients = (TableView<?>) Programme.fenetre("TableauClient").lookup("#TableauClient");
        // The client table lists three rows; Amine is row 1, and any other name takes row 2.
        Programme.attendre(() -> clients.getItems().size() == 3);
        Programme.lancer(() -> ProduitsTest.cliquerLigne(clients, client.equals("Amine") ? 1 : 2));
        // Waiting on the client label makes sure the choice reached the editor before the caller
        // goes on.
        Programme.attendre(() -> ((Label) editeur.lookup("#label_client_fx")).getText().equals(client));
    }

    /**
     * Depth-first search for a card: an HBox with an id and exactly two children, whose second
     * child is a VBox starting with a node whose toString contains the service name in single
     * quotes, as JavaFX's Labeled.toString ends with its text in quotes. Null means no card is
     * built yet, and the caller's attendre tries again.
     */
    static Node carte(Node racine, String service) {
        // The second child is cast to VBox without a check, so a two-child HBox of another shape
        // throws here.
        if (racine instanceof HBox && racine.getId() != null && ((HBox) racine).getChildren().size() == 2
                && ((VBox) ((HBox) racine).getChildren().get(1)).getChildren().get(0).toString().contains("'" + service + "'")) {
            return racine;
        }
        if (racine instanceof Pane) {
            // Only Pane subclasses are descended into, including HBoxes that matched the shape but
            // named another service.
            for (Node enfant : ((Pane) racine).getChildren()) {
                Node trouvee = carte(enfant, service);
                if (trouvee != null) {
                    return trouvee;
                }
            }
        }
        return null;
    }

    private static void clic(Node noeud) {
        // A synthetic MOUSE_CLICKED at 0,0: one primary click, no modifier keys, primary marked
        // down, flagged synthesized, fired straight on the node so its mouse handlers run without
        // any picking.
        noeud.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null));
    }

    private String valider(Parent editeur) throws Exception {
        // lancer leaves the test free while the result alert is open; repondre closes it with OK
        // and returns its text.
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btnValider")));
        return Programme.repondre(ButtonType.OK);
    }

    // l'icône d'une ligne de la liste (rangée, rang), sur la ligne de ce client
    private void icone(String client, int[] icone) throws Exception {
        // Only cells whose graphic is a VBox carry the two rows of icons; icone[0] picks the HBox
        // row and icone[1] the icon in it, so ETAT {0,3} is the fourth icon of the first row.
        // Other clients' rows give null and the search goes on.
        cliquerDans(table(), cellule -> cellule.getGraphic() instanceof VBox
                && ((ServiceModele) cellule.getTableRow().getItem()).getClient().getNom().equals(client)
                ? ((HBox) ((VBox) cellule.getGraphic()).getChildren().get(icone[0])).getChildren().get(icone[1]) : null);
    }

    // clique l'icône qu'une cellule en service du tableau (son rang désigne bien la ligne qu'elle montre) montre
    private static void cliquerDans(TableView<?> tableau, Function<TableCell<?, ?>, Node> icone) throws Exception {
        Node[] trouvee = new Node[1];
        // Cells are reused as the table refreshes, so a cell is accepted only if it is visible,
        // bound to a row with an item, and its index points at that same item (compared by
        // identity) in the current items. anyMatch stops at the first cell whose icon function
        // returns non-null, leaving that node in trouvee[0].
        Programme.attendre(() -> tableau.lookupAll(".table-cell").stream().map(n -> (TableCell<?, ?>) n)
                .anyMatch(c -> c.isVisible() && c.getTableRow() != null && c.getTableRow().getItem() != null && c.getIndex() >= 0
                && c.getIndex() < tableau.getItems().size() && tableau.getItems().get(c.getIndex()) == c.getTableRow().getItem()
                && (trouvee[0] = icone.apply(c)) != null));
        // The click is fired after the poll, through lancer, since it may open a window or an
        // alert.
        Programme.lancer(() -> clic(trouvee[0]));
    }

    private static JSONObject vue(int rang) throws Exception {
        return NetworkApi.httpGet("/api/v1/prestations/" + ServeurStandIn.donnees.liste("prestations").get(rang).getString("id")).getJSONObject("data");
    }

    @Test
    void creerModifierExporterEtSupprimerUnePrestationFacturee() throws Exception {
        ouvrir("fx_Button_PrestationFacture");
        // Vidange goes in through the cards, Diagnostic through the list, and the second Vidange
        // through the cards again.
        Parent editeur = editeur("bnt_add", "Amine", "Vidange", "Diagnostic", "Vidange");
        // 2 × 1000 + 500 = 2500 before tax, and 2500 × 1.19 = 2975.00.
        assertEquals("2975.00", fx(() -> ((Label) editeur.lookup("#montant_total")).getText()));
        assertEquals("Ajouté avec succès", valider(editeur));
        attendreLignes("Amine");
        JSONObject prestation = vue(0);
        assertEquals("prestation-facture", prestation.getString("type"));
        assertEquals(2500, prestation.getInt("totalHT"));
        assertEquals(2975, prestation.getInt("totalTTC"));
        // The repeated Vidange is a single cart line with quantity 2.
        assertEquals("2", prestation.getJSONArray("typesServices").getJSONObject(0).getString("quantite"));

        icone("Amine", MODIFIER);
        Parent modification = Programme.fenetre("TableurPannier");
        // Waits until both cart lines are loaded before the discount is typed.
        Programme.attendre(() -> ((TableView<?>) modification.lookup("#TableurPannier")).getItems().size() == 2);
        Programme.taper(modification, "remise_textField", "10");
        assertEquals("Modifié avec succès", valider(modification));
        // 10 % off 2975 gives 2677.5.
        Programme.attendre(() -> colonne("col_ttc").equals(List.of("2677.5")));

        List<List<String>> lignes = Programme.exporter(ecran.lookup("#exporter"));
        // The export row starts with the number, the client name and the client's phone.
        assertEquals(List.of("1", "Amine", "0555"), lignes.get(1).subList(0, 3));

        icone("Amine", SUPPRIMER);
        assertEquals("Voulez-vous vraiment supprimer la prestation ?", Programme.repondre(ButtonType.OK));
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreLignes();
        assertTrue(ServeurStandIn.donnees.liste("prestations").isEmpty());
    }

    // l'état choisi dans la fenêtre de changement d'état
    private void changerEtat(String etat) throws Exception {
        // ETAT opens the state dialog for Amine's row.
        icone("Amine", ETAT);
        Parent dialogue = Programme.fenetre("Hetat");
        // The ComboBox gets both its value and its selection before valider is clicked.
        fx(() -> {
            ((ComboBox<String>) dialogue.lookup("#etat")).setValue(etat);
            ((ComboBox<String>) dialogue.lookup("#etat")).getSelectionModel().select(etat);
            Programme.cliquer(dialogue.lookup("#valider"));
            return null;
        });
        // The details column shows the state once it is saved.
        Programme.attendre(() -> colonne("col_details").equals(List.of(etat)));
    }

    // le document choisi dans le choix d'impression ; rend les textes de l'état affiché
    private List<String> imprimer(String document) throws Exception {
        icone("Amine", IMPRIMER);
        Parent choix = Programme.fenetre("TabImpression");
        fx(() -> {
            // The document is picked by its fx id, then btn_add starts the printout.
            Programme.cliquer(choix.lookup("#" + document));
            Programme.cliquer(choix.lookup("#btn_add"));
            return null;
        });
        // The barcode printout asks for a model first, in a further window.
        if (document.equals("Codebarre")) {
            Parent modeles = Programme.fenetre("btn_imprimer");
            Programme.lancer(() -> Programme.cliquer(modeles.lookup("#btn_imprimer")));
        }
        // rapport returns the texts of the displayed report.
        return Programme.rapport();
    }

    @Test
    void etatsHistoriqueCommentairesRendezVousEtImpressions() throws Exception {
        ouvrir("fx_Button_PrestationFacture");
        Parent editeur = editeur("bnt_add", "Amine", "Vidange");
        // The appointment is made from the editor before the prestation exists.
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_rendezvous")));
        Parent rendezVous = Programme.fenetre("RendevousTab");
        Programme.lancer(() -> Programme.cliquer(rendezVous.lookup("#btn_add")));
        Parent formulaire = Programme.fenetre("notifier");
        fx(() -> {
            Programme.saisir(formulaire, "titre", "Pose");
            ((JFXDatePicker) formulaire.lookup("#date_exp")).setValue(LocalDate.now().plusDays(1));
            Programme.cliquer(formulaire.lookup("#valider"));
            return null;
        });
        Programme.attendre(() -> ((TableView<?>) rendezVous.lookup("#RendevousTab")).getItems().size() == 1);
        Programme.lancer(() -> Programme.cliquer(rendezVous.lookup("#valider")));
        assertEquals("Ajouté avec succès", valider(editeur));
        attendreLignes("Amine");
        String id = ServeurStandIn.donnees.liste("prestations").get(0).getString("id");
        // That appointment was stored with the id of the prestation saved afterwards.
        assertEquals(List.of(id), Programme.stockes("rendez-vous", "prestation_id"));

        changerEtat("En cours");
        changerEtat("Terminée");
        icone("Amine", HISTORIQUE);
        TableView<?> historique = (TableView<?>) Programme.fenetre("HistoriqueTable").lookup("#HistoriqueTable");
        // Two state changes leave two history entries.
        Programme.attendre(() -> historique.getItems().size() == 2);
        Programme.fermer(historique);

        icone("Amine", COMMENTAIRES);
        Parent commentaires = Programme.fenetre("nbr_cm");
        fx(() -> {
            Programme.saisir(commentaires, "titre", "Pièce commandée");
            Programme.saisir(commentaires, "detail", "Livraison jeudi");
            Programme.cliquer(commentaires.lookup("#valider"));
            return null;
        });
        // The comment is stored after valider; the test waits for it to appear.
        Programme.attendre(() -> Programme.stockes("commentaires-prestations", "titre").equals(List.of("Pièce commandée")));
        Programme.fermer(commentaires);
        assertTrue(imprimer("commantiare").contains("Livraison jeudi"));

        List<String> facture = imprimer("fact");
        // One Vidange gives 1000 × 1.19 = 1190; the second argument is the message shown on
        // failure.
        assertTrue(facture.contains("Total TTC : 1190 DA"), facture.toString());
        assertTrue(facture.contains("Arrêtée la présente facture à la somme de : mille cent quatre-vingt-dix dinars"), facture.toString());
        assertTrue(imprimer("Bon").contains("Total TTC : 1190 DA"));
        String code = vue(0).getString("codeBarreAttribut");
        // The barcode printout shows the reference the server assigned in codeBarreAttribut.
        assertTrue(imprimer("Codebarre").contains("Réf : " + code));
    }

    // une prestation facturée (un service), avec son état et sa date de fin
    private void creer(String client, String etat, LocalDate fin) throws Exception {
        // One Diagnostic only, so the cart fills through the cards alone.
        Parent editeur = editeur("bnt_add", client, "Diagnostic");
        // The state and end date are set straight on the editor controls, on the FX thread.
        fx(() -> {
            ((ComboBox<String>) editeur.lookup("#etat")).getSelectionModel().select(etat);
            ((JFXDatePicker) editeur.lookup("#date_fin")).setValue(fin);
            return null;
        });
        assertEquals("Ajouté avec succès", valider(editeur));
    }

    // le filtre de la liste : un état (ou aucun), une période (ou aucune)
    private void filtrer(String etat, LocalDate debut, LocalDate fin) throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#filtrer")));
        Parent filtre = Programme.fenetre("btn_filtrer");
        // The filter waits for its three states to load before one is selected; null dates clear
        // the period.
        Programme.attendre(() -> ((ComboBox<?>) filtre.lookup("#TypeEtat1")).getItems().size() == 3);
        fx(() -> {
            ((ComboBox<String>) filtre.lookup("#TypeEtat1")).getSelectionModel().select(etat);
            ((JFXDatePicker) filtre.lookup("#date_debut")).setValue(debut);
            ((JFXDatePicker) filtre.lookup("#date_fin")).setValue(fin);
            Programme.cliquer(filtre.lookup("#btn_filtrer"));
            return null;
        });
    }

    @Test
    void filtrerParEtatEtParDateEtVoirLesPrestationsExpirees() throws Exception {
        ouvrir("fx_Button_PrestationFacture");
        LocalDate aujourdhui = LocalDate.now();
        // Amine's service ended yesterday, and Karima's ends in 30 days.
        creer("Amine", "En cours", aujourdhui.minusDays(1));
        creer("Karima", "Terminée", aujourdhui.plusDays(30));
        attendreLignes("Amine", "Karima");

        filtrer("En cours", null, null);
        attendreLignes("Amine");
        // A today-to-today period keeps both although neither ends today, so the period is not
        // matched against date_fin; both were created today.
        filtrer("Tous", aujourdhui, aujourdhui);
        attendreLignes("Amine", "Karima");
        // A period ending yesterday keeps none.
        filtrer("Tous", aujourdhui.minusDays(10), aujourdhui.minusDays(1));
        attendreLignes();

        ecran = Programme.menu(fenetre, "fx_Button_PrestationExpire");
        attendreTable();
        // Only Amine's, which ended yesterday, is expired.
        attendreLignes("Amine");
    }

    @Test
    void uneNonFactureeSansClientEstRefuseePuisCreeeEtParaitDansToutesLesPrestations() throws Exception {
        // Set before ouvrir, which waits on table().
        tableau = "tabCommandesClient1";
        ouvrir("fx_Button_PrestationNonFacture");
        // No client; Vidange goes in through the cards and Diagnostic through the list.
        Parent editeur = editeur("bnt_add1", null, "Vidange", "Diagnostic");
        assertEquals("Vous devez choisir le client ou renseigner le pannier !", valider(editeur));
        assertTrue(ServeurStandIn.donnees.liste("prestations").isEmpty());
        choisirClient(editeur, "Karima");
        // un premier versement : le restant en tient compte
        Programme.taper(editeur, "versement_textField", "400");
        assertEquals("Ajouté avec succès", valider(editeur));
        // The non-invoiced total 1000 + 500 = 1500 carries no tax; less the 400 paid it leaves
        // 1100 in this column.
        Programme.attendre(() -> colonne("col_NbrCommentaire1").equals(List.of("1100")));
        assertEquals(List.of("Karima"), fx(() -> colonne("col_client1")));
        assertEquals("prestation-non-facture", vue(0).getString("type"));
        assertEquals(1500, vue(0).getInt("totalTTC"));

        // une prestation facturée pour Amine, envoyée comme l'éditeur l'envoie
        NetworkApi.httpPost(Programme.prestation(1, 1), ExternalRoute.getRoutePostService());
        // The combined screen shows the non-invoiced table first, listing Karima only.
        ecran = Programme.menu(fenetre, "fx_Button_Services");
        Programme.attendre(() -> colonne("col_client1").equals(List.of("Karima")));
        fx(() -> {
            ((TabPane) ecran.lookup("#JFXTabPanePrestation")).getSelectionModel().select(1);
            return null;
        });
        // Tab 1 holds the invoiced table; tableau is switched after selecting it so the base
        // helpers read that table.
        tableau = "tabCommandesClient";
        attendreLignes("Amine");
    }

    @Test
    void lesArticlesEmployesSortentDuDepotEtYRentrentALaSuppression() throws Exception {
        ProduitsTest.creer("Filtre à huile", "FH-1", "800", "900", "2");
        String exemplaire = ServeurStandIn.donnees.liste("exemplaires").get(0).getString("id");
        String depot = ServeurStandIn.donnees.liste("depots").get(0).getString("id");
        // son stock, entré comme un achat l'entre
        Stock.entrer(exemplaire, depot, true, 3, 600, null, null);
        ouvrir("fx_Button_PrestationFacture");
        for (String client : new String[]{"Amine", "Karima"}) {
            // No services: the cart gets only the article.
            Parent editeur = editeur("bnt_add", client);
            Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_articles")));
            Parent stock = Programme.fenetre("TableauStockExemplaires");
            TableView<?> articles = (TableView<?>) stock.lookup("#TableauStockExemplaires");
            // A single article is in stock.
            Programme.attendre(() -> articles.getItems().size() == 1);
            fx(() -> {
                // Two clicks on the row put two units in the cart: 2 × 900 = 1800, and 1800 × 1.19
                // = 2142.00.
                ProduitsTest.cliquerLigne(articles, 0);
                ProduitsTest.cliquerLigne(articles, 0);
                return null;
            });
            Programme.fermer(stock);
            assertEquals("2142.00", fx(() -> ((Label) editeur.lookup("#montant_total")).getText()));
            if (client.equals("Amine")) {
                assertEquals("Ajouté avec succès", valider(editeur));
                // 3 − 2 = 1 unit is left in the depot.
                assertEquals(1, Stock.quantite(exemplaire, depot, null));
            } else {
                // Karima asks for the same 2 units with only 1 left; the refusal keeps the editor
                // open, so it is closed without saving.
                assertEquals("Quantité insuffisante dans le dépôt", valider(editeur));
                Programme.fermer(editeur);
            }
        }
        attendreLignes("Amine");
        icone("Amine", SUPPRIMER);
        // The confirmation text is not checked here.
        Programme.repondre(ButtonType.OK);
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        // Deleting Amine's prestation put the 2 units back: 1 + 2 = 3.
        assertEquals(3, Stock.quantite(exemplaire, depot, null));
    }

    // le crayon de la première ligne d'un tableau de l'éditeur
    private static void modifierPremiereLigne(TableView<?> tableau) throws Exception {
        // In the editor's tables the actions sit in an HBox graphic; child 0 of row 0 is taken.
        cliquerDans(tableau, cellule -> cellule.getGraphic() instanceof HBox && cellule.getIndex() == 0
                ? ((HBox) cellule.getGraphic()).getChildren().get(0) : null);
    }

    @Test
    void lesProduitsDuClientEtLesDocumentsDeLaPrestation() throws Exception {
        // A small file starting with a PDF header, attached as the document.
        File devis = File.createTempFile("devis", ".pdf");
        Files.writeString(devis.toPath(), "%PDF-1.4 devis");
        ouvrir("fx_Button_PrestationFacture");
        Parent editeur = editeur("bnt_add", "Amine", "Vidange");
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_produit")));
        Parent produit = Programme.fenetre("Reference");
        fx(() -> {
            Programme.saisir(produit, "Designation", "Téléviseur");
            Programme.saisir(produit, "Reference", "TV-1");
            Programme.cliquer(produit.lookup("#valider"));
            return null;
        });
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_document")));
        Parent document = Programme.fenetre("btn_add_file");
        // The file name field shows the chosen file once it is accepted.
        Programme.choisir(document.lookup("#btn_add_file"), devis);
        Programme.attendre(() -> ((TextField) document.lookup("#fx_file_name")).getText().equals(devis.getName()));
        fx(() -> {
            Programme.saisir(document, "Designation", "Devis signé");
            Programme.cliquer(document.lookup("#valider"));
            return null;
        });
        // The document is listed in the editor but not sent yet.
        Programme.attendre(() -> ((TableView<?>) editeur.lookup("#TabDocuments")).getItems().size() == 1);
        // le document pas encore envoyé, modifié, part avec sa modification
        modifierPremiereLigne((TableView<?>) editeur.lookup("#TabDocuments"));
        Parent documentModifie = Programme.fenetre("btn_add_file");
        fx(() -> {
            Programme.saisir(documentModifie, "Designation", "Devis signé et daté");
            Programme.cliquer(documentModifie.lookup("#valider"));
            return null;
        });
        assertEquals("Ajouté avec succès", valider(editeur));
        assertEquals(List.of("Téléviseur"), Programme.stockes("produits-clients", "designation"));
        assertEquals(List.of("Devis signé et daté"), Programme.stockes("documents-prestations", "designation"));
        // The upload is recorded as a path under /api/v1/images/ rather than the local file name.
        assertTrue(Programme.stockes("documents-prestations", "fichier").get(0).contains("/api/v1/images/"));

        attendreLignes("Amine");
        icone("Amine", MODIFIER);
        Parent modification = Programme.fenetre("TableurPannier");
        modifierPremiereLigne((TableView<?>) modification.lookup("#TabProduitsClient"));
        Parent produitModifie = Programme.fenetre("Reference");
        // Waits until the form is loaded with the stored name before changing it.
        Programme.attendre(() -> ((TextField) produitModifie.lookup("#Designation")).getText().equals("Téléviseur"));
        Programme.taper(produitModifie, "Designation", "Téléviseur 55 pouces");
        Programme.lancer(() -> Programme.cliquer(produitModifie.lookup("#valider")));
        // Editing a client product from an open prestation saves at once, with its own success
        // alert.
        assertEquals("Modifié avec succès", Programme.repondre(ButtonType.OK));
        // ce que les fenêtres ont déjà gardé ne repart pas avec la prestation
        assertEquals("Modifié avec succès", valider(modification));
        assertEquals(List.of("Téléviseur 55 pouces"), Programme.stockes("produits-clients", "designation"));
        // Saving the prestation again neither duplicates the document nor resends the old product
        // name.
        assertEquals(1, ServeurStandIn.donnees.liste("documents-prestations").size());
    }
}
