package torlabex.Caisse;
import com.jfoenix.controls.JFXComboBox;
import torlabex.FXMLInitialController;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.AchatModel;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.Magasin;
import torlabex.Models.ModeleCaisse;
import torlabex.Models.VenteModel;
import torlabex.Routage.ExternalRoute;
import java.io.IOException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.stream.Collectors;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.view.JasperViewer;
import org.json.JSONArray;
import org.json.JSONObject;

public class CaisseController implements Initializable {

    @FXML
    private Label total_compte_current_fx;
    @FXML
    private Label total_encaissements_fx;
    @FXML
    private Label total_virements_fx;

    @FXML
    private JFXComboBox<String> caisse;
    private static ObservableList<ModeleCaisse> ListeCaisse = FXCollections.observableArrayList();
    private static String IdCaisse = "";

    ObservableList<ExemplaireModel> ObservableListExemplairesPannier = FXCollections.observableArrayList();

    private static boolean relaodCaisse = false;

    @FXML
    public void imprimerFactureVente(VenteModel vente) throws SQLException, JRException, IOException, Exception {

        JSONObject objectTMP = null;
        switch (vente.getType()) {
            case "vente-comptoir-non-facture":
                objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(vente.getId()));
                break;
            case "vente-comptoir-facture":
                objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesComptoir(vente.getId()));
                break;
            case "vente-facilite-facture":
                objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesParFacilite(vente.getId()));
                break;
            case "vente-facilite-non-facture":
                objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesParFacilite(vente.getId()));
                break;
            case "vente-commande-facture":
                objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesCommandes(vente.getId()));
                break;
            case "vente-commande-non-facture":
                objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsVentesCommandes(vente.getId()));
                break;
            case "commande-facture":
                objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesClientParId(vente.getId()));
                break;
            case "commande-non-facture":
                objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsCommandesClientParId(vente.getId()));
                break;
            default:
                break;
        }

        ObservableListExemplairesPannier.clear();

        JSONArray item = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");

        for (int i = 0; i < item.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(item.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(item.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteAvendre(item.getJSONObject(i).get("quantite").toString());
            exemplaire.setPrixVente(item.getJSONObject(i).get("prix").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAvendre(), exemplaire.getPrixVente());
            exemplaire.setTotalfact(exemplaire.getTotalHT() + "");

            ObservableListExemplairesPannier.add(exemplaire);
        }

        vente.setListProduits(ObservableListExemplairesPannier);
        System.out.println("type de vente " + vente.getType());
        JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(vente.getListProduits());
        HashMap<String, Object> para = new HashMap<>();
        Magasin magasin = this.GetInfoMagasin();
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "/");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "/");
        para.put("Site", magasin.getSiteWeb() != null ? magasin.getSiteWeb() : "/");
        para.put("RC", FXMLLoginController.user.getRc() != null ? FXMLLoginController.user.getRc() : "/");
        para.put("NIF", FXMLLoginController.user.getNif() != null ? FXMLLoginController.user.getNif() : "/");
        para.put("NIS", FXMLLoginController.user.getNis() != null ? FXMLLoginController.user.getNis() : "/");
        para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");

        para.put("CollectionBeanParam", itemJRB);
        para.put("Date", LocalDate.now().toString());
        para.put("NumDocument", vente.getNumeroOrder() + "");
        para.put("tht", vente.getTotal_lettre());
        para.put("modalite", vente.getVersement() != null ? vente.getVersement().getModalite() : "indéfini");
        para.put("Modele", "Facture de vente");
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("codebarre", codebarre);
        para.put("attcodebarre", "Réf :" + attcodebarre);
        para.put("Concerner", vente.getClient().getNom());
        para.put("email_Concerner", vente.getClient().getEmail().toString() != "null" ? vente.getClient().getEmail() : "/");
        para.put("RC_Concerner", vente.getClient().getRc().toString() != "null" ? vente.getClient().getRc() : "/");
        para.put("NIF_Concerner", vente.getClient().getNif().toString() != "null" ? vente.getClient().getNif() : "/");
        para.put("NIS_Concerner", vente.getClient().getNis().toString() != "null" ? vente.getClient().getNis() : "Indéfini");
        para.put("Adresse_Concerner", vente.getClient().getAdresse() != null ? vente.getClient().getAdresse() : " ");
        para.put("Tel_Concerner", vente.getClient().getPhone() != null ? vente.getClient().getPhone() : " ");

        para.put("TotalTTC", vente.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TotalHT", vente.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("somme_taxe", vente.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("somme_timber", vente.getMontantTimber() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("TVA", vente.getTva());
        para.put("timber", vente.getTimbre() != null ? vente.getTimbre() : "0");

        para.put("remise", (vente.getRemise() != null ? vente.getRemise() : "0") + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("restant", vente.getRestantTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        double versementTotal = Double.parseDouble(vente.getTotalTTC()) - Double.parseDouble(vente.getRestantTotal());
        para.put("vers_total", versementTotal + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
        para.put("credit_client", vente.getClient().getCreditTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());

        para.put("articles_impositionClient", vente.getClient().getArticleImposition() != null ? vente.getClient().getArticleImposition() : "/");
        para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

        JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionFactureVente.jrxml");
        JasperReport js = JasperCompileManager.compileReport(jasdi);
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());

        new JasperViewer(jp, false); //true -- close the main app

        JasperViewer.viewReport(jp, false);//false --don't close the main app
    }

    private void GetCaisse() throws Exception {
        ListeCaisse.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllCaisse());

        JSONArray element = objectTMP.getJSONArray("data");
        for (int i = 0; i < element.length(); i++) {
            ListeCaisse.add(ModeleCaisse.fromJson(element.getJSONObject(i)));
        }

        caisse.setItems(ListeCaisse.stream().map(ModeleCaisse::getNumero).collect(Collectors.toCollection(FXCollections::observableArrayList)));;
        IdCaisse = ListeCaisse.get(0).getIdCaisse();

        caisse.setValue(ListeCaisse.get(0).getNumero());
        DecimalFormat df = new DecimalFormat("#.##");
        total_compte_current_fx.setText(df.format(Double.parseDouble(ListeCaisse.get(0).getTotal())));
        total_encaissements_fx.setText(df.format(Double.parseDouble(ListeCaisse.get(0).getEncaissement())));
        total_virements_fx.setText(df.format(Double.parseDouble(ListeCaisse.get(0).getVirement())));
        relaodCaisse = true;
    }

    @FXML
    private void DetecterCaisse() throws Exception {
       
    }

    private void ChangeCaisse() throws Exception {

        caisse.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                IdCaisse = ListeCaisse.get(caisse.getSelectionModel().getSelectedIndex()).getIdCaisse();
                ModeleCaisse CaisseActuel = null;
                for (int i = 0; i < ListeCaisse.size(); i++) {
                    if (ListeCaisse.get(i).getIdCaisse().equals(IdCaisse)) {
                        CaisseActuel = ListeCaisse.get(i);
                    }
                }
                DecimalFormat df = new DecimalFormat("#.##");
                total_compte_current_fx.setText(df.format(Double.parseDouble(CaisseActuel.getTotal())));
                total_encaissements_fx.setText(df.format(Double.parseDouble(CaisseActuel.getEncaissement())));
                total_virements_fx.setText(df.format(Double.parseDouble(CaisseActuel.getVirement())));
            }
        });

        caisse.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                IdCaisse = ListeCaisse.get(caisse.getSelectionModel().getSelectedIndex()).getIdCaisse();

                try {
                    GetDataEncaissementsSpecifique();

                } catch (Exception ex) {

                }
            }
        });
    }

    @FXML
    private void GestionCaisses(ActionEvent ev) throws Exception {
        FXMLInitialController.GestionCaisses();
    }

    @FXML
    public void imprimerFactureAchat(AchatModel achat) throws SQLException, JRException, IOException, Exception {
        if (achat == null) {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            if (FXMLLoginController.user.getLangage().equals("fr")) {
                alert.setTitle("Avertissement");
                alert.setHeaderText("Alerte :   ");
                alert.setContentText("Veuillez Sélectionner un achat d'abord!");
            }
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                alert.setTitle("تنويه");
                alert.setHeaderText("تحذير :   ");
                alert.setContentText("الرجاء تحديد عملية شراء أولا!");
            }
            alert.showAndWait();
        } else {

            ObservableListExemplairesPannier.clear();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));
            System.out.println("route details achat :" + ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));
            JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
            String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");

            for (int i = 0; i < element.length(); i++) {
                ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
                exemplaire.setQuantiteAcheter(element.getJSONObject(i).get("quantite_achat").toString());
                exemplaire.setPrixAchat(element.getJSONObject(i).get("prix_achat").toString());
                exemplaire.setTotalHT(exemplaire.getQuantiteAcheter(), exemplaire.getPrixAchat());
                exemplaire.setTotalfact(exemplaire.getTotalHT() + "");

                ObservableListExemplairesPannier.add(exemplaire);
            }
            achat.setListeProduits(ObservableListExemplairesPannier);

            for (int i = 0; i < achat.getListeProduits().size(); i++) {
                achat.getListeProduits().get(i).setTotalHT(achat.getListeProduits().get(i).getQuantiteAcheter(), achat.getListeProduits().get(i).getPrixAchat());
            }
            JRBeanCollectionDataSource itemJRB = new JRBeanCollectionDataSource(achat.getListeProduits());
            HashMap<String, Object> para = new HashMap<>();
            para.put("CollectionBeanParam", itemJRB);
            para.put("Date", LocalDate.now().toString());
            para.put("NumDocument", achat.getNumBon() + "");
            para.put("Modele", "Facture d'achat");
            Magasin magasin = this.GetInfoMagasin();
            para.put("Entreprise", magasin.getNomMagasin());
            para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "Indéfini");
            para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "Indéfini");
            para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "Indéfini");
            para.put("imagelogo", FXMLLoginController.user.getLogo());
            para.put("codebarre", codebarre);
            para.put("RC", FXMLLoginController.user.getRc() != "null" ? FXMLLoginController.user.getRc() : "Indéfini");
            para.put("NIF", FXMLLoginController.user.getNif() != "null" ? FXMLLoginController.user.getNif() : "Indéfini");
            para.put("NIS", FXMLLoginController.user.getNis() != "null" ? FXMLLoginController.user.getNis() : "Indéfini");
            para.put("Adresse", magasin.getAdresse() != "null" ? magasin.getAdresse() : "/");
            para.put("Site", magasin.getSiteWeb() != "null" ? magasin.getSiteWeb() : "/");
            para.put("tht", achat.getTotal_lettre() + FXMLLoginController.user.getDevise().getEn_lettre());

            //LES INFORMATIONS DU FOURNISSEUR CONCERNER
            para.put("Concerner", achat.getFournisseur().getNom());
            System.out.println("RC fournisseur" + achat.getFournisseur().getRc());
            para.put("RC_Concerner", achat.getFournisseur().getRc().toString() != "null" ? achat.getFournisseur().getRc() : "Indéfini");
            para.put("NIF_Concerner", achat.getFournisseur().getNif().toString() != "null" ? achat.getFournisseur().getNif() : "Indéfini");
            para.put("NIS_Concerner", achat.getFournisseur().getNis().toString() != "null" ? achat.getFournisseur().getNis() : "Indéfini");
            para.put("Adresse_Concerner", achat.getFournisseur().getEmail() != null ? achat.getFournisseur().getEmail() : "Indéfini");
            para.put("Tel_Concerner", achat.getFournisseur().getPhone() != null ? achat.getFournisseur().getPhone() : "Indéfini");

            para.put("TotalTTC", achat.getTotalTTC() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TotalHT", achat.getTotalHT() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_taxe", achat.getTaxes() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("somme_timber", achat.getMontantTimber() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            para.put("TVA", achat.getTva());
            para.put("timber", achat.getTimber());
            para.put("restant", achat.getRestantTotal() + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
            double versementTotal = Double.parseDouble(achat.getTotalTTC()) - Double.parseDouble(achat.getRestantTotal());
            para.put("vers_total", versementTotal + " " + FXMLLoginController.user.getDevise().getDesignation_fr());
           
            JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionFactureAchat_1.jrxml");
            JasperReport js = JasperCompileManager.compileReport(jasdi);
            JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());

            new JasperViewer(jp, false); //true -- close the main app

            JasperViewer.viewReport(jp, false);//false --don't close the main app

        }

    }

  

}
