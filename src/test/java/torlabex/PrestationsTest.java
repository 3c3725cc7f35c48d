package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.time.LocalDate;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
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
import torlabex.Helpers.NetworkApi;
import torlabex.Models.ModeleClient;
import torlabex.Models.ServiceModele;
import torlabex.Models.TypeServiceModele;
import torlabex.Routage.ExternalRoute;

// PRS-1 … PRS-5 : les prestations (menu Prestations) — l'éditeur, les listes facturées, non facturées, expirées et
// toutes ; l'état et son historique, les commentaires, les impressions, le filtre, le stock employé
public class PrestationsTest extends EcranTable<ServiceModele> {

    // icônes d'une ligne (offre PROFESSIONAL) : rangée 0 imprimer, modifier, supprimer, état ; rangée 1 client,
    // versement, historique, commentaires
    private static final int[] IMPRIMER = {0, 0}, MODIFIER = {0, 1}, SUPPRIMER = {0, 2}, ETAT = {0, 3}, HISTORIQUE = {1, 2}, COMMENTAIRES = {1, 3};

    private Parent fenetre;

    public PrestationsTest() {
        super("tabCommandesClient", "col_client", p -> p.getClient().getNom());
    }

    @BeforeEach
    void unCompteAvecDesClientsEtDesServices() throws Exception {
        Programme.demarrer();
        ServeurStandIn.compte.setOffre("PROFESSIONAL");
        Programme.connecter();
        for (String nom : new String[]{"Amine", "Karima"}) {
            NetworkApi.httpPost(ModeleClient.toJson(new ModeleClient(nom, "0555", "", "", "", "Alger", "", "", "")), ExternalRoute.getRoutePostClients());
        }
        // les types de service, envoyés comme leur formulaire les envoie (leur écran vient avec les types de service)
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

    private void ouvrir(String entree) throws Exception {
        fenetre = Programme.fenetrePrincipale();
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
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#" + bouton)));
        Parent editeur = Programme.fenetre("TableurPannier");
        if (client != null) {
            Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_client")));
            TableView<?> clients = (TableView<?>) Programme.fenetre("TableauClient").lookup("#TableauClient");
            Programme.attendre(() -> clients.getItems().size() == 3);
            Programme.lancer(() -> ProduitsTest.cliquerLigne(clients, client.equals("Amine") ? 1 : 2));
            Programme.attendre(() -> ((javafx.scene.control.Label) editeur.lookup("#label_client_fx")).getText().equals(client));
        }
        for (int i = 0; i < services.length; i++) {
            String service = services[i];
            if (i % 2 == 0) {
                Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_services")));
                Parent cartes = Programme.fenetre("CategorieList");
                Node[] carte = new Node[1];
                Programme.attendre(() -> (carte[0] = carte(cartes.lookup("#CategorieList"), service)) != null);
                Programme.lancer(() -> clic(carte[0]));
            } else {
                Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btn_liste_services")));
                TableView<?> types = (TableView<?>) Programme.fenetre("TabTypeService").lookup("#TabTypeService");
                Programme.attendre(() -> types.getItems().size() == 2);
                Programme.lancer(() -> ProduitsTest.cliquerLigne(types, service.equals("Vidange") ? 0 : 1));
            }
            int lignes = i + 1;
            Programme.attendre(() -> ((TableView<?>) editeur.lookup("#TableurPannier")).getItems().size() >= Math.min(lignes, 2));
        }
        return editeur;
    }

    private static Node carte(Node racine, String service) {
        if (racine instanceof HBox && racine.getId() != null && ((HBox) racine).getChildren().size() == 2
                && ((VBox) ((HBox) racine).getChildren().get(1)).getChildren().get(0).toString().contains("'" + service + "'")) {
            return racine;
        }
        if (racine instanceof Pane) {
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
        noeud.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null));
    }

    private String valider(Parent editeur) throws Exception {
        Programme.lancer(() -> Programme.cliquer(editeur.lookup("#btnValider")));
        return Programme.repondre(ButtonType.OK);
    }

    // l'icône d'une ligne de la liste (rangée, rang), sur la ligne de ce client
    private void icone(String client, int[] icone) throws Exception {
        Node[] trouvee = new Node[1];
        Programme.attendre(() -> {
            for (Node n : table().lookupAll(".table-cell")) {
                TableCell<?, ?> cellule = (TableCell<?, ?>) n;
                if (cellule.getGraphic() instanceof VBox && cellule.getTableRow() != null && cellule.getTableRow().getItem() != null
                        && ((ServiceModele) cellule.getTableRow().getItem()).getClient().getNom().equals(client)) {
                    trouvee[0] = ((HBox) ((VBox) cellule.getGraphic()).getChildren().get(icone[0])).getChildren().get(icone[1]);
                    return true;
                }
            }
            return false;
        });
        Programme.lancer(() -> clic(trouvee[0]));
    }

    private static JSONObject vue(int rang) throws Exception {
        return NetworkApi.httpGet("/api/v1/prestations/" + ServeurStandIn.donnees.liste("prestations").get(rang).getString("id")).getJSONObject("data");
    }

    @Test
    void creerModifierExporterEtSupprimerUnePrestationFacturee() throws Exception {
        ouvrir("fx_Button_PrestationFacture");
        Parent editeur = editeur("bnt_add", "Amine", "Vidange", "Diagnostic", "Vidange");
        assertEquals("2975.00", fx(() -> ((javafx.scene.control.Label) editeur.lookup("#montant_total")).getText()));
        assertEquals("Ajouté avec succès", valider(editeur));
        attendreLignes("Amine");
        JSONObject prestation = vue(0);
        assertEquals("prestation-facture", prestation.getString("type"));
        assertEquals(2500, prestation.getInt("totalHT"));
        assertEquals(2975, prestation.getInt("totalTTC"));
        assertEquals("2", prestation.getJSONArray("typesServices").getJSONObject(0).getString("quantite"));

        icone("Amine", MODIFIER);
        Parent modification = Programme.fenetre("TableurPannier");
        Programme.attendre(() -> ((TableView<?>) modification.lookup("#TableurPannier")).getItems().size() == 2);
        Programme.taper(modification, "remise_textField", "10");
        assertEquals("Modifié avec succès", valider(modification));
        Programme.attendre(() -> colonne("col_ttc").equals(List.of("2677.5")));

        List<List<String>> lignes = Programme.exporter(ecran.lookup("#exporter"));
        assertEquals(List.of("1", "Amine", "0555"), lignes.get(1).subList(0, 3));

        icone("Amine", SUPPRIMER);
        assertEquals("Voulez-vous vraiment supprimer la prestation ?", Programme.repondre(ButtonType.OK));
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreLignes();
        assertTrue(ServeurStandIn.donnees.liste("prestations").isEmpty());
    }
}
