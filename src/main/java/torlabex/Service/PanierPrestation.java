package torlabex.Service;

import com.jfoenix.controls.JFXComboBox;

import torlabex.Helpers.NetworkApi;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.ModeleClient;
import torlabex.Models.ServiceModele;
import torlabex.Models.SimpleModel;
import torlabex.Models.TypeServiceModele;
import torlabex.Routage.ExternalRoute;

import java.util.Locale;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;

import org.json.JSONArray;
import org.json.JSONObject;

// Le panier d'une prestation et des documents qui lui ressemblent (prospection, devis de prestation, réservation,
// abonnement) : les services (types de service) et les articles du stock choisis, leurs quantités, et les totaux.
public class PanierPrestation {

    public final ObservableList<ExemplaireModel> lignes = FXCollections.observableArrayList();

    // un service ou un article choisi : une ligne de plus, ou une unité de plus sur la ligne qui l'a déjà
    // (le même service, le même article du même dépôt)
    public void ajouter(ExemplaireModel choisi) {
        for (ExemplaireModel ligne : lignes) {
            if (ligne.isIsService() == choisi.isIsService() && ligne.getId().equals(choisi.getId())
                    && (ligne.isIsService() || ligne.getDepotForAchat().getId().equals(choisi.getDepotForAchat().getId()))) {
                quantite(ligne, texte(Double.parseDouble(ligne.getQuantiteAvendre()) + 1));
                return;
            }
        }
        quantite(choisi, "1");
        lignes.add(choisi);
    }

    public static void quantite(ExemplaireModel ligne, String quantite) {
        ligne.setQuantiteAvendre(quantite);
        ligne.setTotalHT(quantite, ligne.getPrixVente());
    }

    // {HT, remise, TVA, timbre, TTC} : la remise en % du HT, la TVA en % du HT remisé, le timbre en % du TTC
    // (10 000 au plus), comme le serveur les calcule
    public double[] totaux(String remise, String tva, String timbre) {
        double ht = 0;
        for (ExemplaireModel ligne : lignes) {
            ht += ligne.getTotalHT();
        }
        double montantRemise = ht * nombre(remise) / 100;
        double montantTva = (ht - montantRemise) * nombre(tva) / 100;
        double ttc = ht - montantRemise + montantTva;
        double montantTimbre = Math.min(ttc * nombre(timbre) / 100, 10000);
        return new double[]{ht, montantRemise, montantTva, montantTimbre, ttc + montantTimbre};
    }

    // 2, pas 2.0
    public static String texte(double nombre) {
        return nombre == Math.rint(nombre) ? String.valueOf((long) nombre) : String.valueOf(nombre);
    }

    public static double nombre(String texte) {
        try {
            return texte == null || texte.isBlank() ? 0 : Double.parseDouble(texte.replace(",", "."));
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    // les lignes d'une prestation telle que le serveur la rend (/api/v1/prestations/{id}) : ses articles
    // (exemplaires : exemplaire_details, depot, quantite, prix) et ses services (typesServices : type_details, quantite, prix)
    public void lire(JSONObject prestation) throws Exception {
        lignes.clear();
        JSONArray articles = prestation.optJSONArray("exemplaires");
        for (int i = 0; articles != null && i < articles.length(); i++) {
            JSONObject ligne = articles.getJSONObject(i);
            ExemplaireModel article = ExemplaireModel.fromJson(ligne.getJSONObject("exemplaire_details"), DepotModel.fromJson(ligne.getJSONObject("depot")));
            article.setPrixVente(ligne.get("prix").toString());
            quantite(article, ligne.get("quantite").toString());
            lignes.add(article);
        }
        JSONArray services = prestation.optJSONArray("typesServices");
        for (int i = 0; services != null && i < services.length(); i++) {
            JSONObject ligne = services.getJSONObject(i);
            TypeServiceModele type = TypeServiceModele.fromJson(ligne.getJSONObject("type_details"));
            ExemplaireModel service = new ExemplaireModel();
            service.setId(type.getId());
            service.setDesignation(type.getDesignation());
            service.setReference(type.getReference());
            service.setIsService(true);
            service.setTypeVente("piece");
            service.setIsPromotion("Oui");
            service.setPrixVente(ligne.get("prix").toString());
            quantite(service, ligne.get("quantite").toString());
            lignes.add(service);
        }
    }

    // le tableau du panier d'un éditeur : désignation, dépôt (« / » pour un service), quantité, prix, total HT
    public void afficher(TableView<ExemplaireModel> table, TableColumn<ExemplaireModel, String> designation, TableColumn<ExemplaireModel, String> depot,
            TableColumn<ExemplaireModel, String> quantite, TableColumn<ExemplaireModel, String> prix, TableColumn<ExemplaireModel, String> total) {
        designation.setCellValueFactory(new PropertyValueFactory<>("designation"));
        depot.setCellValueFactory(cellData -> {
            DepotModel leDepot = cellData.getValue().getDepotForAchat();
            return new SimpleStringProperty(leDepot != null ? leDepot.getDesignation() : "/");
        });
        quantite.setCellValueFactory(new PropertyValueFactory<>("quantiteAvendre"));
        prix.setCellValueFactory(new PropertyValueFactory<>("prixVente"));
        total.setCellValueFactory(new PropertyValueFactory<>("TotalHT"));
        table.setItems(lignes);
    }

    // les états de prestation dans ce choix, et leurs modèles dans la liste, au même rang
    public static void etats(JFXComboBox<String> choix, ObservableList<SimpleModel> etats) {
        try {
            JSONArray element = NetworkApi.httpGet(ExternalRoute.getRouteAllEtatPrestationNonPagine()).getJSONArray("data");
            for (int i = 0; i < element.length(); i++) {
                etats.add(SimpleModel.fromJson(element.getJSONObject(i)));
            }
            choix.setItems(etats.stream().map(SimpleModel::getDesignation).collect(Collectors.toCollection(FXCollections::observableArrayList)));
        } catch (Exception ex) {
            System.out.println("err etats prestation " + ex);
        }
    }

    // le document que l'éditeur envoie (ServiceModele.toJson) : ce client, les lignes, la TVA, la remise, le timbre et
    // l'état de ce rang dans les états (-1 : aucun)
    public ServiceModele document(ModeleClient client, String tva, String remise, String timbre, ObservableList<SimpleModel> etats, int etat) {
        ServiceModele document = new ServiceModele("", tva, "", client, lignes);
        document.setRemise(remise);
        document.setTimbre(timbre);
        if (etat >= 0) {
            document.setEtat(etats.get(etat));
        }
        return document;
    }

    // la quantité d'une ligne du tableau du panier changée dans sa cellule, puis cette suite (les totaux)
    public void quantitesModifiables(TableView<ExemplaireModel> table, TableColumn<ExemplaireModel, String> quantite, Runnable apres) {
        table.setEditable(true);
        quantite.setCellFactory(TextFieldTableCell.forTableColumn());
        quantite.setOnEditCommit(e -> {
            if (nombre(e.getNewValue()) > 0) {
                quantite(e.getRowValue(), texte(nombre(e.getNewValue())));
            }
            table.refresh();
            apres.run();
        });
    }

    // les totaux (HT, remise, TVA, timbre, TTC) dans ces étiquettes, à deux décimales
    public void montrerTotaux(String remise, String tva, String timbre, Label... montants) {
        double[] totaux = totaux(remise, tva, timbre);
        for (int i = 0; i < montants.length; i++) {
            montants[i].setText(String.format(Locale.US, "%.2f", totaux[i]));
        }
    }
}
