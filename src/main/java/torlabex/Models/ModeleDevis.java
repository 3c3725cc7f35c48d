/*
 * Holds one quote: its identifiers, client name, pre-tax total, VAT and details as strings, plus
 * the observable list of articles it contains. It has no JSON conversion, so callers fill it
 * through the setters. On a fresh instance the product list is the only field that is not null.
 */
package torlabex.Models;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class ModeleDevis {
    private String IdDevis;
    private String Designation;
    private String IdClient;
    private String NomClient;
    private String TotalHT;
    private String Tva;
    private String Details;
    private String Updatedat;
    private String Addat;
    
    /**
     * Starts empty rather than null, so items can be added to getListeProduits right away.
     * setListeProduits swaps in another list object, so a listener or view bound to the earlier
     * list keeps watching the old one and sees none of the new items.
     */
    ObservableList<ModeleArticleModel> ListeProduits = FXCollections.observableArrayList();

    public String getIdDevis() {
        return IdDevis;
    }

    public void setIdDevis(String IdDevis) {
        this.IdDevis = IdDevis;
    }

    public String getDesignation() {
        return Designation;
    }

    public void setDesignation(String Designation) {
        this.Designation = Designation;
    }

    public String getIdClient() {
        return IdClient;
    }

    public void setIdClient(String IdClient) {
        this.IdClient = IdClient;
    }

    public String getNomClient() {
        return NomClient;
    }

    public void setNomClient(String NomClient) {
        this.NomClient = NomClient;
    }

    public String getTotalHT() {
        return TotalHT;
    }

    public void setTotalHT(String TotalHT) {
        this.TotalHT = TotalHT;
    }

    public String getTva() {
        return Tva;
    }

    public void setTva(String Tva) {
        this.Tva = Tva;
    }

    public String getDetails() {
        return Details;
    }

    public void setDetails(String Details) {
        this.Details = Details;
    }

    public String getUpdatedat() {
        return Updatedat;
    }

    public void setUpdatedat(String Updatedat) {
        this.Updatedat = Updatedat;
    }

    public String getAddat() {
        return Addat;
    }

    public void setAddat(String Addat) {
        this.Addat = Addat;
    }

    public ObservableList<ModeleArticleModel> getListeProduits() {
        return ListeProduits;
    }

    public void setListeProduits(ObservableList<ModeleArticleModel> ListeProduits) {
        this.ListeProduits = ListeProduits;
    }
    
    
}
