package torlabex.Caisse;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.AchatModel;
import torlabex.Models.DepotModel;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.Magasin;
import torlabex.Models.VenteModel;
import torlabex.Routage.ExternalRoute;
import java.io.IOException;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.HashMap;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Pagination;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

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

public class CaisseController   implements Initializable {

    @FXML
    private Pagination paginationClient;
    @FXML
    private TextField Text_Recherche1; 

    @FXML
    private TextField Text_Recherche2;

    ObservableList<ExemplaireModel> ObservableListExemplairesPannier = FXCollections.observableArrayList();

    private void SearchMethodeFournisseur(){
        Text_Recherche2.textProperty().addListener((observable, oldValue, newValue) ->
                _lambda$SearchMethodeFournisseur$17(observable, (String) oldValue, (String) newValue));

        Text_Recherche2.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    if (Text_Recherche2.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher,veuillez entrer chaine de caractère"
                                    + "dans le champ de recherche!");
                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تحذير");
                            alert.setHeaderText("تحذير :   ");
                            alert.setContentText("إذا كنت تريد البحث، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }
                       
                        alert.showAndWait();
                        return;
                    }

                    try {
                        GetDataCreditsFournisseursSearch(Text_Recherche2.getText());
                    } catch (Exception ex) {

                    }

                }
            }
        });
    }

    private void GetDataCreditsClientsSearch() throws Exception {
        paginationClient.setPageFactory((pageIndex) -> CreatePageCreditsClientSearch(pageIndex));
    }

    private void SearchMethodeClient(){
        Text_Recherche1.textProperty().addListener((observable, oldValue, newValue) ->
                _lambda$SearchMethodeClient$18(observable, (String) oldValue, (String) newValue));

        Text_Recherche1.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    if (Text_Recherche1.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher,veuillez entrer chaine de caractère"
                                    + "dans le champ de recherche!");
                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تحذير");
                            alert.setHeaderText("تحذير :   ");
                            alert.setContentText("إذا كنت تريد البحث، يرجى إدخال سلسلة الأحرف في حقل البحث!");
                        }
                              
                        alert.showAndWait();
                        return;
                    }
                    try {
                        GetDataCreditsClientsSearch();
                    } catch (Exception ex) {

                    }

                }
            }
        });
    }
  
    @FXML
    public void imprimerBonPaiment(VenteModel vente) throws SQLException, JRException, IOException, Exception {

        HashMap<String, Object> para = new HashMap<>();
        para.put("Date" , LocalDate.now().toString()+","+FXMLLoginController.user.getAdresse());
        para.put("Modele" ,"Reçu de paiement");
        para.put("Entreprise", FXMLLoginController.user.getName());

        para.put("ttc" , vente.getTotalTTC());
        para.put("Concerner", vente.getClient().getNom() );

        JasperDesign jasdi
                = JRXmlLoader.load("Fichier/Recupaiment_1.jrxml");
		JasperReport js = JasperCompileManager.compileReport(jasdi);
		JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
    }

    @FXML
    public void imprimerBonPaimentAchat(AchatModel achat) throws SQLException, JRException, IOException, Exception {

        ObservableListExemplairesPannier.clear();

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));
        System.out.println("route details achat :"+ ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));     
        JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");

        for (int i = 0; i < element.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteAcheter(element.getJSONObject(i).get("quantite_achat").toString());
            exemplaire.setPrixAchat(element.getJSONObject(i).get("prix_achat").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAcheter(),exemplaire.getPrixAchat());
            ObservableListExemplairesPannier.add(exemplaire);
            
        }
        achat.setListeProduits(ObservableListExemplairesPannier);
        JRBeanCollectionDataSource itemJRB=new JRBeanCollectionDataSource(achat.getListeProduits() );

        HashMap<String, Object> para = new HashMap<>();
        para.put("collection", itemJRB );
        para.put("Date" , LocalDate.now().toString());
        para.put("NumDocument", achat.getNumBon()+"");
        para.put("Modele" , "Bon de commande" );
        para.put("Entreprise", FXMLLoginController.user.getName());   
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("codebarre", codebarre != null ? codebarre : "");
        para.put("attcodebarre", "Réf :"+attcodebarre);

        para.put("RC", "");
        para.put("NIF", "");
        para.put("NIS", "");
        para.put("Adresse", !"null".equals(FXMLLoginController.user.getAdresse()) ? FXMLLoginController.user.getAdresse() : "Indéfini");
        para.put("Tel", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
        para.put("Tel2", FXMLLoginController.user.getTelephone() != null ? FXMLLoginController.user.getTelephone() : "Indéfini");
        para.put("Email", FXMLLoginController.user.getEmail());
        para.put("Site", !"null".equals(FXMLLoginController.user.getSitWeb()) ? FXMLLoginController.user.getSitWeb() : "Indéfini");
                
        para.put("Ccp", "");
        para.put("Banque1", ""); 
        para.put("Banque2", "");  
          
        para.put("Concerner", achat.getFournisseur().getNom()); 
        para.put("RC_Concerner", achat.getFournisseur().getRc() != null ? achat.getFournisseur().getRc() : "");
        para.put("NIF_Concerner", achat.getFournisseur().getNif() != null ? achat.getFournisseur().getNif() : "");
        para.put("Adresse_Concerner", achat.getFournisseur().getAdresse() != null ? achat.getFournisseur().getAdresse() : "");
        para.put("Tel_Concerner", achat.getFournisseur().getPhone() != null ? achat.getFournisseur().getPhone() : "");

        JasperDesign jasdi
                = JRXmlLoader.load("Fichier/ImpressionBonCommande.jrxml");
		JasperReport js = JasperCompileManager.compileReport(jasdi);
		JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
    }

    @FXML
    public void imprimerBonAchat(AchatModel achat) throws SQLException, JRException, IOException, Exception {

        ObservableListExemplairesPannier.clear();

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));
        System.out.println("route details achat :"+ ExternalRoute.getRouteDetailsAchat(achat.getIdAchat()));     
        JSONArray element = objectTMP.getJSONObject("data").getJSONArray("exemplaires");
        String codebarre = objectTMP.getJSONObject("data").getString("codeBarre");
        String attcodebarre = objectTMP.getJSONObject("data").getString("codeBarreAttribut");


        for (int i = 0; i < element.length(); i++) {
            ExemplaireModel exemplaire = ExemplaireModel.fromJson(element.getJSONObject(i).getJSONObject("exemplaire_details"), DepotModel.fromJson(element.getJSONObject(i).getJSONObject("depot")));
            exemplaire.setQuantiteAcheter(element.getJSONObject(i).get("quantite_achat").toString());
            exemplaire.setPrixAchat(element.getJSONObject(i).get("prix_achat").toString());
            exemplaire.setTotalHT(exemplaire.getQuantiteAcheter(),exemplaire.getPrixAchat());
            ObservableListExemplairesPannier.add(exemplaire);
            
        }
        achat.setListeProduits(ObservableListExemplairesPannier);
        JRBeanCollectionDataSource itemJRB=new JRBeanCollectionDataSource(achat.getListeProduits() );

        HashMap<String, Object> para = new HashMap<>();
        para.put("collection", itemJRB );
        para.put("Date" , LocalDate.now().toString());
        para.put("NumDocument", achat.getNumBon()+"");
        Magasin magasin = this.GetInfoMagasin();

        para.put("Modele" , "Bon de commande" );
        para.put("Entreprise", magasin.getNomMagasin());
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        para.put("codebarre", codebarre != null ? codebarre : "");
        para.put("attcodebarre", "Réf :"+attcodebarre);


        para.put("RC", "");
        para.put("NIF", "");
        para.put("NIS", "");
        para.put("Adresse", !"null".equals(magasin.getAdresse()) ? magasin.getAdresse() : "/");
        para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "Indéfini");
        para.put("Tel2", magasin.getTelephone() != null ? magasin.getTelephone() : "Indéfini");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "Indéfini");
        para.put("Site", !"null".equals(magasin.getSiteWeb()) ? magasin.getSiteWeb() : "Indéfini");
                
        para.put("Ccp", "");
        para.put("Banque1", ""); 
        para.put("Banque2", "");  
          
        para.put("Concerner", achat.getFournisseur().getNom()); 
        para.put("RC_Concerner", achat.getFournisseur().getRc() != null ? achat.getFournisseur().getRc() : "");
        para.put("NIF_Concerner", achat.getFournisseur().getNif() != null ? achat.getFournisseur().getNif() : "");
        para.put("Adresse_Concerner", achat.getFournisseur().getAdresse() != null ? achat.getFournisseur().getAdresse() : "");
        para.put("Tel_Concerner", achat.getFournisseur().getPhone() != null ? achat.getFournisseur().getPhone() : "");

        JasperDesign jasdi
                = JRXmlLoader.load("Fichier/ImpressionBonCommande.jrxml");
		JasperReport js = JasperCompileManager.compileReport(jasdi);
		JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        new JasperViewer(jp, false);
        JasperViewer.viewReport(jp, false);
    }

   
}
