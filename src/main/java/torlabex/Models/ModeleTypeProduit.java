/*
 * Plain holder for a product type's id, designation and two timestamp strings, with a getter and
 * setter for each and no JSON conversion of its own.
 */
package torlabex.Models;

public class ModeleTypeProduit {
    private String IdTypeProduit;
    private String Designation;
    /**
     * Both timestamps are stored as raw strings, with no date parsing or format check here.
     */
    private String Updatedat;
    private String Addat;

    public String getIdTypeProduit() {
        return IdTypeProduit;
    }

    public void setIdTypeProduit(String IdTypeProduit) {
        this.IdTypeProduit = IdTypeProduit;
    }

    public String getDesignation() {
        return Designation;
    }

    public void setDesignation(String Designation) {
        this.Designation = Designation;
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
