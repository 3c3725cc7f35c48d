/*
 * Holds one prime record, mostly as text, with a nested employee and two boolean flags. fromJson
 * builds it from a server JSON object, copying only keys that are present and passing the employe
 * object to EmployeModele.fromJson. toJson goes the other way but writes only the id, designation,
 * code, employee id and montant, so every other field set here never leaves through it. Amounts,
 * rates and totals are kept as strings, and no numeric parsing happens in this class.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class PrimesModele {
    private String id;
    private String code;
    private String designation;
    private String montant;
    /**
     * Only its id is sent by toJson, under the key "id_employe" rather than as a nested object.
     */
    private EmployeModele employe;
    private String taux;
    private String montantTaux;
    private String gain;
    private String retenue;
    private String total;
    private String type;
    private String pourcentage;
    /**
     * Kept as the text form of whatever the "etat" key holds, so a boolean true arrives as "true".
     */
    private String etat;
    /**
     * Read from "prime_cotisable"; stays false when the key is absent, and toJson does not write
     * it back.
     */
    private boolean primeCotisable;
    private boolean primeImposable;
    /**
     * Copied from "categorie_imposition" as text; a JSON null there becomes the string "null".
     */
    private String categorieImposition;

    public String getEtat() {
        return etat;
    }
    
    public void setEtat(String etat) {
        this.etat = etat;
    }
    
 
    public boolean isPrimeCotisable() {
        return primeCotisable;
    }

    public void setPrimeCotisable(boolean primeCotisable) {
        this.primeCotisable = primeCotisable;
    }

    public boolean isPrimeImposable() {
        return primeImposable;
    }

    public void setPrimeImposable(boolean primeImposable) {
        this.primeImposable = primeImposable;
    }

    public String getCategorieImposition() {
        return categorieImposition;
    }

    public void setCategorieImposition(String categorieImposition) {
        this.categorieImposition = categorieImposition;
    }
    
    public String getPourcentage()
    {
        return pourcentage;
    }

    public void setPourcentage(String pourcentage)
    {
        this.pourcentage = pourcentage;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getTotal()
    {
        return total;
    }

    public void setTotal(String total)
    {
        this.total = total;
    }

    public String getTaux()
    {
        return taux;
    }

    public void setTaux(String taux)
    {
        this.taux = taux;
    }

    public String getMontantTaux()
    {
        return montantTaux;
    }

    public void setMontantTaux(String montantTaux)
    {
        this.montantTaux = montantTaux;
    }

    public String getGain()
    {
        return gain;
    }

    public void setGain(String gain)
    {
        this.gain = gain;
    }

    public String getRetenue()
    {
        return retenue;
    }

    public void setRetenue(String retenue)
    {
        this.retenue = retenue;
    }

    public EmployeModele getEmploye()
    {
        return employe;
    }

    public void setEmploye(EmployeModele employe)
    {
        this.employe = employe;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getMontant() {
        return montant;
    }

    public void setMontant(String montant) {
        this.montant = montant;
    }

    /**
     * Builds the outgoing object for a prime; the id is added only when set, so a prime without an
     * id serializes with no id key at all.
     */
    public static JSONObject toJson(PrimesModele prime) throws JSONException {
        JSONObject Myjson = new JSONObject();
        if(prime.getId() != null)
            Myjson.put("id", prime.getId());
        // org.json's put removes the key when the value is null, so a null designation, code or
        // montant is left out instead of being sent as null.
        Myjson.put("designation", prime.getDesignation());
        Myjson.put("code", prime.getCode());
        // If the nested employee's id is null, put drops id_employe too, so the output then
        // carries no employee link.
        if(prime.getEmploye() != null)
            Myjson.put("id_employe",prime.getEmploye().getId());
        Myjson.put("montant", prime.getMontant());
        return Myjson;
    }

    /**
     * Declared to throw Exception as well as JSONException, so callers must handle the wider type.
     * Only montant, pourcentage and employe skip JSON null values; the other text keys accept them
     * and store "null".
     */
    public static PrimesModele fromJson(JSONObject receivedData) throws JSONException, Exception {
        PrimesModele prime = new PrimesModele();
        if(receivedData.has("id"))
            prime.setId(receivedData.get("id").toString());
        if(receivedData.has("designation"))
            prime.setDesignation(receivedData.get("designation").toString());
        if(receivedData.has("code"))
            prime.setCode(receivedData.get("code").toString());
        if(receivedData.has("montant")&& !receivedData.isNull("montant"))
            prime.setMontant(receivedData.get("montant").toString());
        if(receivedData.has("pourcentage")&& !receivedData.isNull("pourcentage"))
            prime.setPourcentage(receivedData.get("pourcentage").toString());
        if(receivedData.has("employe") && !receivedData.isNull("employe"))
            prime.setEmploye(EmployeModele.fromJson(receivedData.getJSONObject("employe")));
        if(receivedData.has("type"))
            prime.setType(receivedData.get("type").toString());
        // getBoolean throws JSONException when the value is neither a boolean nor a "true"/"false"
        // string, which stops the whole parse and returns no prime.
        if(receivedData.has("prime_cotisable"))
            prime.setPrimeCotisable(receivedData.getBoolean("prime_cotisable"));
        if(receivedData.has("prime_imposable"))
            prime.setPrimeImposable(receivedData.getBoolean("prime_imposable"));
        if(receivedData.has("categorie_imposition"))
            prime.setCategorieImposition(receivedData.get("categorie_imposition").toString());
        // Any JSON type is accepted here and stored through toString, unlike the two flags above,
        // which must be booleans.
        if(receivedData.has("etat"))
            prime.setEtat(receivedData.get("etat").toString());
        return prime;
    }

}
