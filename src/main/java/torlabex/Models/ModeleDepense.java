/*
 * Plain holder for one expense record, with the amount and both timestamps kept as strings and no
 * JSON conversion of its own, so callers fill it through the setters.
 */
package torlabex.Models;

public class ModeleDepense {
    private String IdDepense;
    private String Designation;
    private String Details;
    /**
     * The amount stays a String, null until set; any arithmetic on it needs the caller to parse it
     * first.
     */
    private String Montant;
    private String Updatedat;
    private String Addat;

    public String getIdDepense() {
        return IdDepense;
    }

    public void setIdDepense(String IdDepense) {
        this.IdDepense = IdDepense;
    }

    public String getDesignation() {
        return Designation;
    }

    public void setDesignation(String Designation) {
        this.Designation = Designation;
    }

    public String getDetails() {
        return Details;
    }

    public void setDetails(String Details) {
        this.Details = Details;
    }

    public String getMontant() {
        return Montant;
    }

    public void setMontant(String Montant) {
        this.Montant = Montant;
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
    
   
}
