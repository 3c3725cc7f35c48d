package torlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torlabex.Programme.fx;

import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ServeurStandIn;
import torlabex.Models.ModeleFournisseur;

// fournisseurs (menu Fournisseurs), leur formulaire et leur archive (achats, dette, versements)
public class FournisseursTest extends EcranTable<ModeleFournisseur> {

    // icônes d'une ligne, offre PROFESSIONAL : archive, modifier, supprimer
    private static final int ARCHIVE = 0, MODIFIER = 1, SUPPRIMER = 2;

    public FournisseursTest() {
        // Passes the base class the name column id and the name getter of the row model.
        super("col_nom", ModeleFournisseur::getNom);
    }

    @BeforeEach
    void ouvrirLEcran() throws Exception {
        Programme.demarrer();
        // The offer is set before connecter; the icon positions in the constants above assume this
        // offer.
        ServeurStandIn.compte.setOffre("PROFESSIONAL");
        Programme.connecter();
        ecran = Programme.menu(Programme.fenetrePrincipale(), "fx_btn_fournisseur");
        attendreTable();
        // Every test starts from this single default supplier, which every later row list
        // includes.
        attendreLignes("Fournisseur de passage");
    }

    // le formulaire ouvert (ajout ou modification) : le remplit et le valide
    static void remplir(String nom, String telephone, String solde) throws Exception {
        // The add and edit forms are both found through the solde id.
        Parent dialogue = Programme.fenetre("solde");
        // The three fields are filled in one task on the FX thread; an empty string leaves a field
        // blank, as with Sonelgaz's balance.
        fx(() -> {
            Programme.saisir(dialogue, "nom", nom);
            Programme.saisir(dialogue, "telephone", telephone);
            Programme.saisir(dialogue, "solde", solde);
            return null;
        });
        // Submitted through lancer, because a refusal opens an alert that the test answers
        // afterwards with entete or repondre.
        Programme.lancer(() -> Programme.valider(dialogue, "nom", false));
    }

    private void ajouter(String nom, String telephone, String solde) throws Exception {
        Programme.lancer(() -> Programme.cliquer(ecran.lookup("#btn_add")));
        remplir(nom, telephone, solde);
    }

    @Test
    void ajouterModifierChercherSupprimerEtExporterDesFournisseurs() throws Exception {
        ajouter("Sonelgaz", "0550", "");
        attendreLignes("Fournisseur de passage", "Sonelgaz");
        ajouter("Cevital", "0660", "2000");
        attendreLignes("Fournisseur de passage", "Sonelgaz", "Cevital");
        // Index 2 is Cevital, after the default supplier and Sonelgaz, and its user column shows
        // Magasin Démo.
        assertEquals("Magasin Démo", fx(() -> colonne("col_user").get(2)));

        cliquerIcone("Cevital", MODIFIER);
        remplir("Cevital Spa", "0661", "2500");
        attendreLignes("Fournisseur de passage", "Sonelgaz", "Cevital Spa");
        // The form's solde field is stored as solde_initial, as a string.
        JSONObject cevital = ServeurStandIn.donnees.liste("fournisseurs").get(2);
        assertEquals(List.of("0661", "2500"), List.of(cevital.getString("telephone"), cevital.getString("solde_initial")));

        // The lowercase query "sonel" still finds Sonelgaz, so the search ignores case.
        Programme.rechercher(ecran, "Text_Recherche", "sonel");
        attendreLignes("Sonelgaz");
        Programme.taper(ecran, "Text_Recherche", "");
        attendreLignes("Fournisseur de passage", "Sonelgaz", "Cevital Spa");

        cliquerIcone("Sonelgaz", SUPPRIMER);
        assertEquals("Voulez-vous vraiment supprimer cette fournisseur ?", Programme.repondre(ButtonType.OK));
        assertEquals("Supprimé avec succès", Programme.repondre(ButtonType.OK));
        attendreLignes("Fournisseur de passage", "Cevital Spa");

        List<List<String>> lignes = Programme.exporter(ecran.lookup("#exporter"));
        // Seven header columns; rows follow creation order, so Cevital Spa is row 2 and three
        // lines mean the header plus two suppliers.
        assertEquals(List.of("Nom", "Telephone", "Email", "Adresse", "RC", "Fax", "Nom d'utilisateur"), lignes.get(0));
        assertEquals(List.of("Cevital Spa", "0661"), lignes.get(2).subList(0, 2));
        assertEquals(3, lignes.size());
    }

    @Test
    void unFournisseurSansNomEstRefuseEtNEstPasEnvoye() throws Exception {
        ajouter("", "0550", "");
        assertEquals("Le nom est requis", Programme.entete(ButtonType.OK));
        // The refused form sent nothing: only the default supplier is stored.
        assertEquals(List.of("Fournisseur de passage"), Programme.stockes("fournisseurs", "nom"));
        // le formulaire refusé reste ouvert : son nom donné, il s'enregistre
        remplir("Sonelgaz", "0550", "");
        attendreLignes("Fournisseur de passage", "Sonelgaz");
    }

    @Test
    void lArchiveDonneLaDetteDuFournisseurSonSoldeInitialEtLesVersementsDeSesAchats() throws Exception {
        ajouter("Cevital", "0660", "5000");
        attendreLignes("Fournisseur de passage", "Cevital");
        // Creates the product whose first copy's barcode the purchase below scans.
        ProduitsTest.creer("Clavier", "CL-1", "100", "150", "5");
        cliquerIcone("Cevital", ARCHIVE);
        Parent archive = Programme.fenetre("tab_versement");
        assertEquals("Cevital", texte(archive, "nom"));
        // Before any purchase the debt is the 5000 opening balance, with nothing paid and 5000
        // remaining.
        Programme.attendre(() -> List.of("5000", "0", "5000").equals(List.of(lire(archive, "ttc"), lire(archive, "vt"), lire(archive, "R"))));

        // un achat depuis l'archive : 10 claviers à 100, TVA 19 %, timbre 1 %, 1000 versés
        Programme.lancer(() -> Programme.cliquer(archive.lookup("#btn_addvente")));
        Parent achat = Programme.fenetre("num_commande_fx");
        // A purchase started from the archive already carries this supplier.
        assertEquals("Cevital", texte(achat, "label_fournisseur_fx"));
        AchatsTest.scanner(achat, ServeurStandIn.donnees.liste("exemplaires").get(0).getString("code_barre"), "10", "100");
        Programme.taper(achat, "versement_textField", "1000");
        // The purchase total used below: 10 × 100 = 1000, plus 19 % gives 1190, plus the 1 % stamp
        // on 1190 gives 1201.9.
        Programme.lancer(() -> Programme.cliquer(achat.lookup("#btnValider")));
        // dette : 5000 + 1201.9 TTC - 1000 versés
        Programme.attendre(() -> List.of("6201.9", "1000", "5201.9").equals(List.of(lire(archive, "ttc"), lire(archive, "vt"), lire(archive, "R"))));

        fx(() -> {
            // Selecting the first purchase fills tab_versement with that purchase's payments.
            ProduitsTest.cliquerLigne((TableView<?>) archive.lookup("#tab_achats"), 0);
            return null;
        });
        // One payment, with 1000 in its second column.
        Programme.attendre(() -> ((TableView<?>) archive.lookup("#tab_versement")).getItems().size() == 1
                && "1000".equals(((TableView<?>) archive.lookup("#tab_versement")).getColumns().get(1).getCellData(0)));
        // The export's first data row must hold the values 1, 1000 and 19, in any position.
        assertTrue(Programme.exporter(archive.lookup("#exporter")).get(1).containsAll(List.of("1", "1000", "19")));
        Programme.fermer(archive);
    }

    static String texte(Parent racine, String fxId) throws Exception {
        // Wraps lire in fx so it can be called from the test thread.
        return fx(() -> lire(racine, fxId));
    }

    // le texte d'un Label (sur le fil JavaFX)
    static String lire(Parent racine, String fxId) {
        // A missing id gives a NullPointerException, and a node that is not a Label gives a
        // ClassCastException.
        return ((Label) racine.lookup("#" + fxId)).getText();
    }
}
