/*
 * Controller for a JavaFX view that shows a finished sale return: the client's details, the sale
 * totals, the returned items in a table and the refunded amount in a read-only field. When the
 * view loads, initialize sets the label language from the logged-in user and binds the table
 * columns to item properties. The caller then passes a VenteModel to InitDetails, which fills the
 * values. VersionFR and VersionArb set the captions and reorder each caption/value row in its
 * HBox, so the same layout reads left-to-right or right-to-left.
 */
package torlabex.VenteRetourne;

import torlabex.Login.FXMLLoginController;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.VenteModel;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;

public class AffichageDetailRetourVenteController implements Initializable  {

    
   
    @FXML
    private Label NomClient;
    @FXML
    private Label emailClient;
    @FXML
    private Label telephoneClient;
    @FXML
    private Label AdresseClient;
    @FXML
    private HBox fxH32;
    @FXML
    private Label montant_ht;
    @FXML
    private HBox fxH33;
    @FXML
    private Label taxes_label;
    @FXML
    private HBox fxH332;
    @FXML
    private Label versemnt_label;
    @FXML
    private HBox fxH3;
    @FXML
    private Label montant_total;
    @FXML
    private HBox fxH331;
    @FXML
    private Label reste_label;

    @FXML
    private TableView<ExemplaireModel> Articles;
    @FXML
    private TableColumn<ExemplaireModel, String> ref;
    @FXML
    private TableColumn<ExemplaireModel, String> desg;
    @FXML
    private TableColumn<ExemplaireModel, String> qte;

    ObservableList<ExemplaireModel>ListeExemplairesRetournee;
    @FXML
    private Label titre;

    @FXML
    private Label titre2;

    @FXML
    private Label fx_clientname;

    @FXML
    private Label fx_clientemail;

    @FXML
    private Label fx_clientelephone;

    @FXML
    private Label fx_clientAdresse;

    @FXML
    private Label fx_totalHT;

    @FXML
    private Label fx_taxes;

    @FXML
    private Label fx_versement;

    @FXML
    private Label fx_totalTTC;

    @FXML
    private Label fx_reste;

    @FXML
    private Label fx_article;

    @FXML
    private HBox Hnom;

    @FXML
    private HBox Hemail;

    @FXML
    private HBox Htelephone;

    @FXML
    private HBox Hadresse;
    @FXML
    private TextField montant;
    @FXML
    private Label fx_montant;
    
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The language code is matched exactly, and the two checks are separate. A code other than
        // "fr" or "arb" leaves every caption and row order as the FXML defines it.
        if(FXMLLoginController.user.getLangage().equals("fr"))
        {
            VersionFR();
        }
        if(FXMLLoginController.user.getLangage().equals("arb"))
        {
            VersionArb();
        }
        
    
        ListeExemplairesRetournee=FXCollections.observableArrayList();
        // The column bindings are set once here, so any list later handed to the table by
        // InitDetails is rendered through them.
        setCallTable();
    }    
    private void setCallTable()
    {
        
        // PropertyValueFactory finds the cell value by name on each ExemplaireModel, through a
        // referenceProperty() or getReference() method. If neither exists, the cell shows nothing.
        ref.setCellValueFactory(new PropertyValueFactory<>("reference"));
        desg.setCellValueFactory(new PropertyValueFactory<>("designation"));
        qte.setCellValueFactory(new PropertyValueFactory<>("quantiteRetourne"));
    }
    
    /**
     * Meant to be called after the FXML has loaded, because every field written here is an
     * injected control. Each getter of the sale and its client is read once and copied as text, so
     * the labels do not follow later changes to the model.
     */
    public void InitDetails(VenteModel vente){
        NomClient.setText(vente.getClient().getNom());
        emailClient.setText(vente.getClient().getEmail());
        telephoneClient.setText(vente.getClient().getPhone());
        AdresseClient.setText(vente.getClient().getAdresse());
        montant_ht.setText(vente.getTotalHT());
        taxes_label.setText(vente.getTaxes());
        // The sum of payments is turned into text by concatenation, unlike the other totals, which
        // are set directly.
        versemnt_label.setText(vente.getVersementsTotal()+"");
        montant_total.setText(vente.getTotalTTC());
        reste_label.setText(vente.getRestantTotal());
        // Empties the list the table holds at this moment before the sale's list replaces it.
        Articles.getItems().clear();
        // The table shows the sale's own product list rather than a copy, so later changes to that
        // list appear in the table.
        Articles.setItems(vente.getListProduits());
        montant.setText(vente.getMontantRetourne());
        // The refunded amount is display-only, so the field is locked after it is filled.
        montant.setEditable(false);
    }
    @FXML
    public void VersionFR(){
        titre.setText("Information de client");
         titre2.setText("Information de vente");
        fx_clientname.setText("Nom de client  :");
        fx_clientemail.setText("Email de client  :");
        fx_clientelephone.setText("Telephone de client  :");
        fx_clientAdresse.setText("Adresse de client  :");
        fx_totalHT.setText("Total HT:");
        fx_taxes.setText("Taxes");
        fx_versement.setText("Total versement ");
        fx_totalTTC.setText("Total TTC");
        fx_reste.setText("Reste");
        fx_article.setText("Les articles retournée");
        ref.setText("Réference");
        desg.setText("Désignation");
        qte.setText("Quantite retournée");
        
        // A node already in these children cannot be added again, so the pair is removed first and
        // then re-added with the caption first. The row then reads left-to-right, aligned left.
        Hnom.getChildren().removeAll(fx_clientname,NomClient);
        Hnom.getChildren().addAll(fx_clientname,NomClient);
        Hnom.setAlignment(Pos.TOP_LEFT);
        
        Hemail.getChildren().removeAll(fx_clientemail,emailClient);
        Hemail.getChildren().addAll(fx_clientemail,emailClient);
        Hemail.setAlignment(Pos.TOP_LEFT);
        
        Htelephone.getChildren().removeAll(fx_clientelephone,telephoneClient);
        Htelephone.getChildren().addAll(fx_clientelephone,telephoneClient);
        Htelephone.setAlignment(Pos.TOP_LEFT);
        
        Hadresse.getChildren().removeAll(fx_clientAdresse,AdresseClient);
        Hadresse.getChildren().addAll(fx_clientAdresse,AdresseClient);
        Hadresse.setAlignment(Pos.TOP_LEFT);


    }
    /**
     * Same captions as VersionFR, in Arabic, plus a caption for the refunded amount.
     */
    @FXML
    public void VersionArb()
    {
        titre.setText("معلومات الزبون");
        titre2.setText("معلومات البيع");
        fx_clientname.setText("إسم الزبون  :");
        fx_clientemail.setText("البريد الإلكتروني لزبون  :");
        fx_clientelephone.setText("هاتف الزبون  :");
        fx_clientAdresse.setText("عنوان الزبون  :");
        fx_totalHT.setText("المبلغ الاجمالي الغير شامل لضريبة");
        fx_taxes.setText("مجموع الضريبة");
        fx_versement.setText("إجمالي الدفع ");
        fx_totalTTC.setText("المبلغ الاجمالي شامل لضريبة");
        fx_reste.setText("الميلغ المتبقي");
        fx_article.setText("المنتجات التي تم إرجاعها");
        ref.setText("المرجع");
        desg.setText("التسمية");
        qte.setText("الكمية التي تم إرجاعها");
        fx_montant.setText("المبلغ المسترد");
        
        // The order is reversed, value first and caption second, and the row is aligned right. The
        // caption then sits at the right edge, where a right-to-left reader starts.
        Hnom.getChildren().removeAll(fx_clientname,NomClient);
        Hnom.getChildren().addAll(NomClient,fx_clientname);
        Hnom.setAlignment(Pos.TOP_RIGHT);
        
        Hemail.getChildren().removeAll(fx_clientemail,emailClient);
        Hemail.getChildren().addAll(emailClient,fx_clientemail);
        Hemail.setAlignment(Pos.TOP_RIGHT);
        
        Htelephone.getChildren().removeAll(fx_clientelephone,telephoneClient);
        Htelephone.getChildren().addAll(telephoneClient,fx_clientelephone);
        Htelephone.setAlignment(Pos.TOP_RIGHT);
        
        Hadresse.getChildren().removeAll(fx_clientAdresse,AdresseClient);
        Hadresse.getChildren().addAll(AdresseClient,fx_clientAdresse);
        Hadresse.setAlignment(Pos.TOP_RIGHT);
        
        
        
    }

    
}
