/*
 * Covers the configuration screen of the professional offer, which opens on the collaborator table
 * and always waits for the main account's row first. remplir fills collaborator forms, and the
 * results are read back from the table, from the server's stored users, and by logging in as the
 * new user to see which menu entries show. Other tests change the company profile and check the
 * next invoice, change the password, and switch the destocking order to recent to see which lot a
 * sale drains. The last one edits the shop profile loaded the way the online shop opens it.
 */
package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Configurations.DetailsInfoMagasinController;
import torlabex.Configurations.ModifierInfoProfilAdminController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

// Configuration (offre payante) — les collaborateurs et leurs droits, le profil de l'entreprise, le mot de
// passe, l'ordre de déstockage ; la fiche du magasin
public class ParametresTest extends EcranTable<ModeleUserAdmin> {

    /**
     * Name of the main account. It is also the shop name until the profile changes, as
     * ficheDuMagasin waits for it in the name field.
     */
    private static final String ADMIN = "Magasin Démo";

    public ParametresTest() {
        super("TableauUsers", "col_nom", ModeleUserAdmin::getName);
    }

    @BeforeEach
    void ouvrirLaConfiguration() throws Exception {
        Programme.professionnel();
        ouvrir();
    }

    private void ouvrir() throws Exception {
        // Each call replaces ecran and waits for the main account's row, so the table is loaded
        // before any click.
        ecran = Programme.ecran(null, "fx_Button_Configuration");
        attendreLignes(ADMIN);
    }

    // le formulaire d'un collaborateur, ouvert par ce bouton, rempli et validé ; droits : les cases à cocher
    private Parent remplir(Runnable ouverture, String nom, String email, String motDePasse, String... droits) throws Exception {
        // ouverture is whatever click opens the form, the add button or an edit icon. The form is
        // found by its droits node, and btn_add is clicked last in its own lancer so the caller
        // can answer any alert it raises.
        Programme.lancer(ouverture);
        Parent formulaire = Programme.fenetre("droits");
        fx(() -> {
            Programme.saisir(formulaire, "name", nom);
            Programme.saisir(formulaire, "email", email);
            Programme.saisir(formulaire, "password", motDePasse);
            ((ComboBox<?>) formulaire.lookup("#caisse")).getSelectionModel().select(0);
            for (String droit : droits) {
                ((CheckBox) formulaire.lookup("#" + droit)).setSelected(true);
            }
            return null;
        });
        Programme.lancer(() -> Programme.cliquer(formulaire.lookup("#btn_add")));
        return formulaire;
    }

    private void ajouter(String nom, String email, String... droits) throws Exception {
        // Every collaborator added this way gets the same password, which the login checks reuse.
        remplir(() -> Programme.cliquer(ecran.lookup("#btn_add")), nom, email, "secret2026", droits);
    }

    private static JSONObject stocke(String email) {
        // Returns the first stored user with that email and fails with an index error if there is
        // none.
        return ServeurStandIn.donnees.liste("users", u -> u.getString("email").equals(email)).get(0);
    }

    private static boolean menuMontre(String fxId) throws Exception {
        return fx(() -> {
            // A menu counts as shown only if its node exists in the home window and is visible.
            Node noeud = FXMLLoginController.accueilStage.getScene().getRoot().lookup("#" + fxId);
            return noeud != null && noeud.isVisible();
        });
    }

    @Test
    void unCollaborateurAjouteAvecCertainsDroitsSeConnecteEtNeVoitQueCesMenus() throws Exception {
        ajouter("Karim", "karim@torlabex.test", "ventes", "client");
        attendreLignes(ADMIN, "Karim");
        // Only the ticked rights are true, while unticked ones are still stored, as false.
        assertEquals(List.of(true, true, false, false), List.of(stocke("karim@torlabex.test").getJSONObject("droits_acces").getBoolean("ventes"),
                stocke("karim@torlabex.test").getJSONObject("droits_acces").getBoolean("client"),
                stocke("karim@torlabex.test").getJSONObject("droits_acces").getBoolean("achats"),
                stocke("karim@torlabex.test").getJSONObject("droits_acces").getBoolean("config")));

        // An empty string from seConnecter means the login succeeded. The static user then holds
        // the collaborator, with role "0" and the owner's offer.
        assertEquals("", Programme.seConnecter("karim@torlabex.test", "secret2026"));
        ModeleUserAdmin karim = FXMLLoginController.user;
        assertEquals(List.of("Karim", "0", "PROFESSIONAL"), List.of(karim.getName(), karim.getRole(), karim.getOffre().getDesignation()));
        Programme.attendre(() -> FXMLLoginController.accueilStage.isShowing());
        assertTrue(menuMontre("fx_btn_vente") && menuMontre("fx_btn_client"));
        // None of the menus outside sales and clients may be visible for this collaborator.
        for (String menu : new String[]{"fx_Button_Configuration", "fx_btn_Achat", "fx_btn_stock", "fx_btn_fournisseur", "fx_btn_depot", "paiment"}) {
            assertFalse(menuMontre(menu), menu);
        }
        // son propre mot de passe seulement
        assertEquals("Email ou mot de passe incorrect", Programme.seConnecter("karim@torlabex.test", "motdepasse2024"));
    }

    @Test
    void unCollaborateurSeChercheSeModifieAvecSesCollaborateursEtDepotsPuisSeSupprime() throws Exception {
        ajouter("Karim", "karim@torlabex.test", "ventes");
        attendreLignes(ADMIN, "Karim");
        ajouter("Lina", "lina@torlabex.test", "stock");
        attendreLignes(ADMIN, "Karim", "Lina");
        Programme.rechercher(ecran, "Text_Recherche", "lin");
        attendreLignes("Lina");

        // Icon 0 opens the edit form with the stored rights already ticked.
        cliquerIcone("Lina", 0);
        Parent formulaire = Programme.fenetre("droits");
        assertEquals(List.of(true, false), fx(() -> List.of(((CheckBox) formulaire.lookup("#stock")).isSelected(),
                ((CheckBox) formulaire.lookup("#ventes")).isSelected())));
        Programme.lancer(() -> Programme.cliquer(formulaire.lookup("#achats")));
        // The linking buttons are found by their text among the form's buttons rather than by an
        // id.
        Programme.lancer(() -> Programme.cliquer(formulaire.lookupAll(".button").stream()
                .filter(b -> "Ajouter un collaborateur".equals(((javafx.scene.control.Button) b).getText())).findFirst().get()));
        Parent choixUser = Programme.fenetre("TableauUsers");
        Programme.rechercher(choixUser, "Text_Recherche", "kar");
        // The picker's own search is used, and the test waits until only the matching user remains
        // before clicking that row.
        Programme.attendre(() -> ((TableView<?>) choixUser.lookup("#TableauUsers")).getItems().stream()
                .map(u -> ((ModeleUserAdmin) u).getName()).toList().equals(List.of("Karim")));
        VentesTest.cliquerLigne(choixUser, "TableauUsers", "Karim");
        Programme.attendre(() -> ((TableView<?>) formulaire.lookup("#TableauCollaborateurs")).getItems().size() == 1);
        // The user picker is closed by hand once the collaborator row appears in the form.
        Programme.fermer(choixUser);
        Programme.lancer(() -> Programme.cliquer(formulaire.lookupAll(".button").stream()
                .filter(b -> "Ajouter un dépôt".equals(((javafx.scene.control.Button) b).getText())).findFirst().get()));
        VentesTest.cliquerLigne(Programme.fenetre("tabDepots"), "tabDepots", "Dépôt principal");
        Programme.attendre(() -> ((TableView<?>) formulaire.lookup("#TableauDepots")).getItems().size() == 1);
        Programme.lancer(() -> Programme.cliquer(formulaire.lookup("#btn_add")));
        attendreLignes(ADMIN, "Karim", "Lina");

        // The search route returns its hits under a users array. The first hit must hold the added
        // right, the kept one, the linked collaborator and depot, and no password field.
        JSONObject lina = NetworkApi.httpGet(ExternalRoute.getRouteSearch(ExternalRoute.getRouteAllUsers(), "lina")).getJSONArray("users").getJSONObject(0);
        assertEquals(List.of(true, true, "Karim", "Dépôt principal"), List.of(lina.getJSONObject("droits_acces").getBoolean("achats"),
                lina.getJSONObject("droits_acces").getBoolean("stock"), lina.getJSONArray("collaborateurs").getJSONObject(0).getString("name"),
                lina.getJSONArray("depots_user").getJSONObject(0).getString("designation")));
        assertFalse(lina.has("password"));
        // modifiée sans mot de passe : l'ancien reste
        assertTrue(ServeurStandIn.compte.connecter("lina@torlabex.test", "secret2026") != null);

        // A token is taken before the deletion so the test can then check that the deleted user's
        // session is no longer valid.
        String jeton = ServeurStandIn.compte.connecter("karim@torlabex.test", "secret2026");
        cliquerIcone("Karim", 1);
        // The first alert is the delete confirmation; only the following success text is checked.
        Programme.repondre(ButtonType.OK);
        assertEquals("Utilisateur supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreLignes(ADMIN, "Lina");
        assertFalse(ServeurStandIn.compte.valide(jeton));
    }

    @Test
    void unCollaborateurIncompletOuAuMotDePasseCourtOuALEmailDejaPrisEstRefuse() throws Exception {
        // An empty name with a filled email and password is caught by the required-fields check.
        Parent formulaire = remplir(() -> Programme.cliquer(ecran.lookup("#btn_add")), "", "vide@torlabex.test", "secret2026");
        assertEquals("Nom, email, mot de passe et caisse sont requis", Programme.entete(ButtonType.OK));
        // Each case refills the same open form, first with an email the main account already uses,
        // then with a password under eight characters; every refusal comes back as the alert
        // header.
        for (String[] cas : new String[][]{{"Karim", "admin@torlabex.test", "secret2026", "Cet email est déjà utilisé"},
            {"Karim", "karim@torlabex.test", "court", "Le mot de passe doit avoir au moins 8 caractères"}}) {
            fx(() -> {
                Programme.saisir(formulaire, "name", cas[0]);
                Programme.saisir(formulaire, "email", cas[1]);
                Programme.saisir(formulaire, "password", cas[2]);
                return null;
            });
            Programme.lancer(() -> Programme.cliquer(formulaire.lookup("#btn_add")));
            assertEquals(cas[3], Programme.entete(ButtonType.OK));
        }
        Programme.fermer(formulaire);
        // After the three refusals the stored users list is still empty.
        assertTrue(ServeurStandIn.donnees.liste("users").isEmpty());
    }

    @Test
    void leNomDeLEntrepriseChangeSurLaFactureSuivanteAvecSaVilleEtSaDevise() throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_ModfInfo")));
        Parent profil = Programme.fenetre("Nom_magasin");
        // The country and currency lists are filled after the window opens, so the selections
        // below wait until both are non-empty.
        Programme.attendre(() -> !((ComboBox<?>) profil.lookup("#pays")).getItems().isEmpty()
                && !((ComboBox<?>) profil.lookup("#devise")).getItems().isEmpty());
        fx(() -> {
            Programme.saisir(profil, "Nom_magasin", "Boutique Nour");
            for (String champ : new String[]{"description", "lien_fcb", "lien_instgram", "lien_twitter", "lien_linkdin"}) {
                Programme.saisir(profil, champ, "https://nour.test/" + champ);
            }
            ((ComboBox<String>) profil.lookup("#pays")).getSelectionModel().select("France");
            ((ComboBox<String>) profil.lookup("#ville")).getSelectionModel().select("Paris");
            // The currency is chosen by its position in the controller's static Listedevise, at
            // the entry whose id is EUR; if several matched, the last one would win.
            for (int i = 0; i < ModifierInfoProfilAdminController.Listedevise.size(); i++) {
                if (ModifierInfoProfilAdminController.Listedevise.get(i).getId().equals("EUR")) {
                    ((ComboBox<?>) profil.lookup("#devise")).getSelectionModel().select(i);
                }
            }
            Programme.cliquer(profil.lookup("#btn_add"));
            return null;
        });
        // The static user is refreshed after saving, and the test waits on its city before reading
        // the country and the currency symbol.
        Programme.attendre(() -> "Paris".equals(FXMLLoginController.user.getVille().getDesignation()));
        assertEquals(List.of("France", "€"), List.of(FXMLLoginController.user.getPays().getDesignation(), FXMLLoginController.user.getDevise().getDesignation_fr()));
        assertEquals("Boutique Nour", ServeurStandIn.compte.utilisateur().getString("nom_magasin"));

        // une vente facturée (une ligne hors stock), puis sa facture depuis la liste des ventes facturées
        NetworkApi.httpPost(new JSONObject().put("facture", true).put("client_id", FXMLLoginController.user.getClient().getId()).put("tva", 0)
                .put("exemplaires", new JSONArray()).put("hors_stock", new JSONArray().put(new JSONObject().put("designation", "Installation")
                .put("quantite", 1).put("prix", 200))), ExternalRoute.getRoutePostVentesComptoirAvecBon());
        Programme.fx(() -> {
            ((javafx.scene.control.TitledPane) FXMLLoginController.accueilStage.getScene().getRoot().lookup("#fx_btn_vente")).setExpanded(true);
            return null;
        });
        Parent ventes = Programme.menu(FXMLLoginController.accueilStage.getScene().getRoot(), "fx_Button_Types_Vehicules2");
        // An anonymous subclass gives an EcranTable for the billed-sales table, keyed by order
        // number, so its helpers can be reused here; its ecran is set by hand to the sales screen.
        EcranTable<torlabex.Models.VenteModel> liste = new EcranTable<>("tabCommandesClient", "col_num", torlabex.Models.VenteModel::getNumeroOrder) {
        };
        liste.ecran = ventes;
        liste.attendreLignes("1");
        liste.cliquerIcone("1", 0);
        // The printed A4 invoice must show the new shop name and no longer the account name.
        List<String> facture = Programme.imprimer("FactA4");
        assertTrue(facture.contains("Boutique Nour") && !facture.contains(ADMIN), facture.toString());
    }

    @Test
    void leNouveauMotDePasseOuvreLaSessionSuivanteEtLAncienEstRefuse() throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btndestockage2")));
        Parent formulaire = Programme.fenetre("fxPassword");
        fx(() -> {
            // A confirmation that does not match is refused first, and then the same form is
            // corrected and saved.
            Programme.saisir(formulaire, "fxPassword", "nouveau2026");
            Programme.saisir(formulaire, "fxPasswordConfirmation", "autre2026");
            return null;
        });
        Programme.lancer(() -> Programme.cliquer(formulaire.lookup("#btn_add")));
        assertEquals("Le mot de passe n'est pas compatible", Programme.entete(ButtonType.OK));
        fx(() -> {
            Programme.saisir(formulaire, "fxPasswordConfirmation", "nouveau2026");
            return null;
        });
        Programme.lancer(() -> Programme.cliquer(formulaire.lookup("#btn_add")));
        assertEquals("modification succés", Programme.repondre(ButtonType.OK));

        // le serveur refuse de remettre le même, ou un trop court
        JSONObject meme = new JSONObject().put("password", "nouveau2026"), court = new JSONObject().put("password", "court");
        // The password route answers 422 both for the password now in use and for one that is too
        // short.
        assertEquals(List.of(422, 422), List.of(NetworkApi.httpPostAvecResponse(meme, ExternalRoute.getRouteUpdatePassword()),
                NetworkApi.httpPostAvecResponse(court, ExternalRoute.getRouteUpdatePassword())));
        // At the next login the old password fails and the new one succeeds.
        assertEquals("Email ou mot de passe incorrect", Programme.seConnecter("admin@torlabex.test", "motdepasse2024"));
        assertEquals("", Programme.seConnecter("admin@torlabex.test", "nouveau2026"));
    }

    @Test
    void apresLeChoixRecentUneVentePrendLeLotLePlusRecent() throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btndestockage")));
        Parent choix = Programme.fenetre("typeDestockage");
        fx(() -> {
            ((ComboBox<String>) choix.lookup("#typeDestockage")).setValue("recent");
            Programme.cliquer(choix.lookup("#btn_add"));
            return null;
        });
        // The choice is stored on the account as ordre_destockage, which the sale below follows.
        Programme.attendre(() -> ServeurStandIn.compte.utilisateur().getString("ordre_destockage").equals("recent"));

        // deux achats du même produit (comme l'éditeur d'achats les envoie), puis une vente de 3
        ProduitsTest.creer("Souris", "S-1", "1200", "1500", "2");
        // The product created by ProduitsTest.creer is the first stored exemplaire, and the
        // default depot receives every line.
        String souris = ServeurStandIn.donnees.liste("exemplaires").get(0).getString("id"), depot = FXMLLoginController.user.getDefaultDepot().getId();
        // Two purchases of 5 units, at 900 and then at 1000, create two lots in that order.
        for (String prix : new String[]{"900", "1000"}) {
            NetworkApi.httpPost(new JSONObject().put("fournisseur_id", FXMLLoginController.user.getFournisseur().getId()).put("tva", 0)
                    .put("exemplaires", new JSONArray().put(new JSONObject().put("exemplaire_id", souris).put("depot_id", depot)
                    .put("quantite", 5).put("prix_achat", prix))), ExternalRoute.getRoutePostAchat());
        }
        NetworkApi.httpPost(new JSONObject().put("facture", false).put("client_id", FXMLLoginController.user.getClient().getId())
                .put("exemplaires", new JSONArray().put(new JSONObject().put("exemplaire_id", souris).put("depot_id", depot)
                .put("quantite", 3).put("prix", 1500))), ExternalRoute.getRoutePostVentesComptoirAvecBon());
        // With the recent order the sale of 3 draws from the second lot, leaving 5 - 3 = 2, while
        // the first lot keeps its 5.
        assertEquals(List.of(5.0, 2.0), ServeurStandIn.donnees.liste("lots").stream().map(l -> l.getDouble("quantite_restante")).toList());
    }

    // la fiche du magasin, chargée comme la boutique en ligne (MarketPlace) l'ouvre par « UdateMagasin »
    private static Parent ficheDuMagasin() throws Exception {
        Programme.lancer(() -> {
            try {
                // The fiche is loaded from its FXML, set up with initForUpdate and opened through
                // OpenWithParametrs, all inside lancer. Any load error is rethrown unchecked so
                // the runnable can carry it.
                FXMLLoader chargeur = new FXMLLoader(ParametresTest.class.getResource("/torlabex/Configurations/DetailsInfoMagasin.fxml"));
                Parent racine = chargeur.load();
                WindowsComponent fenetre = new WindowsComponent();
                ((DetailsInfoMagasinController) chargeur.getController()).initForUpdate(fenetre);
                fenetre.OpenWithParametrs(racine, "Magasin", false);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        Parent fiche = Programme.fenetre("Nom_magasin");
        // Waits until the name field holds the current shop name, which shows the stored profile
        // has been loaded into the form.
        Programme.attendre(() -> ((TextInputControl) fiche.lookup("#Nom_magasin")).getText().equals(ADMIN));
        return fiche;
    }

    @Test
    void laFicheDuMagasinSeModifieEtUnChampVideEstRefuse() throws Exception {
        Parent fiche = ficheDuMagasin();
        // Clearing the name alone is enough to get the refusal alert.
        Programme.taper(fiche, "Nom_magasin", "");
        Programme.lancer(() -> Programme.cliquer(fiche.lookup("#btn_add")));
        assertEquals("Veuillez remplir toutes les informations slv! !!!", Programme.repondre(ButtonType.OK));
        // The refused fiche is closed and a fresh one is loaded, so the edit starts from the
        // stored values.
        Programme.fermer(fiche);
        Parent seconde = ficheDuMagasin();
        fx(() -> {
            Programme.saisir(seconde, "Nom_magasin", "Nour Centre");
            Programme.saisir(seconde, "lien_fcb", "nour-lien_fcb");
            Programme.cliquer(seconde.lookup("#btn_add"));
            return null;
        });
        JSONObject magasin = NetworkApi.httpGet(ExternalRoute.getRouteGetInfosMagasin()).getJSONObject("data");
        // The profile comes back with the new name, the link stored under facebook and the account
        // email unchanged.
        assertEquals(List.of("Nour Centre", "nour-lien_fcb", "admin@torlabex.test"), List.of(magasin.getString("nom_magasin"),
                magasin.getString("facebook"), magasin.getString("email")));
    }
}
