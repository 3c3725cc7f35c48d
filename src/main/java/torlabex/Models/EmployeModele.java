/*
 * Holds one employee's data, mostly as text, and converts it to and from org.json objects.
 * fromJson builds a new instance from a received object and copies only the keys that are present,
 * so any absent key leaves that field at its default. toJson builds the outgoing object from a
 * subset of the fields and reduces the function to its id. The getters and setters are plain field
 * access and may be called in any order. The two conversions share no state beyond the instance
 * passed in or created.
 */
package torlabex.Models;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeModele {
    /**
     * fromJson fills this from the "id" key, but toJson never writes it, so the outgoing object
     * carries no id key.
     */
    private String id;
    private String nom;
    private String prenom = ""; // le formulaire saisit le nom complet dans nom ; prenom vient du serveur quand il l'envoie
    private String telephone;
    private String email;
    /**
     * This default path stays in place when the received object has no "photo" key or a JSON null,
     * because fromJson overwrites it only for a non-null value.
     */
    private String photo="/torlabex/ImagePackage/user_anonyme.jpg";
    /**
     * Amounts are kept as text. fromJson converts JSON numbers with toString, so for example
     * 1500.5 becomes "1500.5", and toJson sends that string back rather than a number.
     */
    private String salaire;
    private String compte_bancaire1;
    private String compte_bancaire2;
    private String prime_mensuelle;
    private String montant_travail_heure;
    /**
     * Nested model read from the "fonction" object. toJson sends only its id, under the key
     * "fonction_id".
     */
    private SimpleModel fonction;
    private String adresse;
    /**
     * The hours and clocking fields (heureSortie, heureEntree, heures_travaillees, datePointage,
     * jourPointage) are set by neither conversion, so they change only through their setters.
     */
    private String heureSortie;
    private String heureEntree;
    /**
     * Starts as an empty observable list, so getListePrimes returns a usable list on a fresh
     * instance. fromJson never fills it.
     */
    private ObservableList<PrimesModele> listePrimes = FXCollections.observableArrayList();
    private String nss;
    private String nombre_enfant;
    private String situation_familiale;
    private String date_naissance;
    private String date_embauche;
    /**
     * Read from the key "codeBarre". toJson does not send it.
     */
    private String CodeBarre;
    /**
     * Read from the differently spelled key "codeBarreAttribut". It ends up either as the received
     * text or as "/".
     */
    private String CodeBarreAttribute;
    private boolean generate;
    private String heures_travaillees;
    private String datePointage;
    private String jourPointage;

    public String getDatePointage() {
        return datePointage;
    }

    public void setDatePointage(String datePointage) {
        this.datePointage = datePointage;
    }

    public String getJourPointage() {
        return jourPointage;
    }

    public void setJourPointage(String jourPointage) {
        this.jourPointage = jourPointage;
    }

    public String getHeures_travaillees() {
        return heures_travaillees;
    }

    public void setHeures_travaillees(String heures_travaillees) {
        this.heures_travaillees = heures_travaillees;
    }

    public String getCodeBarre() {
        return CodeBarre;
    }

    public void setCodeBarre(String CodeBarre) {
        this.CodeBarre = CodeBarre;
    }

    public String getCodeBarreAttribute() {
        return CodeBarreAttribute;
    }

    public void setCodeBarreAttribute(String CodeBarreAttribute) {
        this.CodeBarreAttribute = CodeBarreAttribute;
    }

    public boolean isGenerate() {
        return generate;
    }

    public void setGenerate(boolean generate) {
        this.generate = generate;
    }

    public String getNss() {
        return nss;
    }

    public void setNss(String nss) {
        this.nss = nss;
    }

    public String getNombre_enfant() {
        return nombre_enfant;
    }

    public void setNombre_enfant(String nombre_enfant) {
        this.nombre_enfant = nombre_enfant;
    }

    public String getSituation_familiale() {
        return situation_familiale;
    }

    public void setSituation_familiale(String situation_familiale) {
        this.situation_familiale = situation_familiale;
    }

    public String getDate_naissance() {
        return date_naissance;
    }

    public void setDate_naissance(String date_naissance) {
        this.date_naissance = date_naissance;
    }

    public String getDate_embauche() {
        return date_embauche;
    }

    public void setDate_embauche(String date_embauche) {
        this.date_embauche = date_embauche;
    }

    public ObservableList<PrimesModele> getListePrimes() {
        return listePrimes;
    }

    /**
     * Replaces the list reference, so listeners attached to the previous list are not notified of
     * the new one.
     */
    public void setListePrimes(ObservableList<PrimesModele> listePrimes) {
        this.listePrimes = listePrimes;
    }

    public String getHeureSortie() {
        return heureSortie;
    }
    public void setHeureSortie(String heureSortie) {
        this.heureSortie = heureSortie;
    }
    public String getHeureEntree() {
        return heureEntree;
    }
    public void setHeureEntree(String heureEntree) {
        this.heureEntree = heureEntree;
    }
    public String getAdresse() {
        return adresse;
    }

    public void setAdresse(String adresse) {
        this.adresse = adresse;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNom() {
        return nom;
    }
    /**
     * No setter exists. prenom changes only when fromJson writes the field directly, and toJson
     * never sends it.
     */
    public String getPrenom() {
        return prenom;
    }
    public void setNom(String nom) {
        this.nom = nom;
    }
    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSalaire() {
        return salaire;
    }

    public void setSalaire(String salaire) {
        this.salaire = salaire;
    }

    public String getCompte_bancaire1() {
        return compte_bancaire1;
    }

    public void setCompte_bancaire1(String compte_bancaire1) {
        this.compte_bancaire1 = compte_bancaire1;
    }

    public String getCompte_bancaire2() {
        return compte_bancaire2;
    }

    public void setCompte_bancaire2(String compte_bancaire2) {
        this.compte_bancaire2 = compte_bancaire2;
    }

    public String getPrime_mensuelle() {
        return prime_mensuelle;
    }

    public void setPrime_mensuelle(String prime_mensuelle) {
        this.prime_mensuelle = prime_mensuelle;
    }

    public String getMontant_travail_heure() {
        return montant_travail_heure;
    }

    public void setMontant_travail_heure(String montant_travail_heure) {
        this.montant_travail_heure = montant_travail_heure;
    }

    public SimpleModel getFonction() {
        return fonction;
    }

    public void setFonction(SimpleModel fonction) {
        this.fonction = fonction;
    }

    /**
     * Each field is put under its key. org.json's put removes a key whose value is null, so fields
     * left null, for example on an instance that was not built by fromJson, are absent from the
     * result instead of being sent as null.
     */
    public static JSONObject toJson(EmployeModele data) throws JSONException {
        JSONObject Myjson = new JSONObject();
        Myjson.put("nom", data.getNom());
        Myjson.put("telephone", data.getTelephone());
        Myjson.put("adresse", data.getAdresse());
        Myjson.put("salaire", data.getSalaire());
        Myjson.put("compte_bancaire1", data.getCompte_bancaire1());
        Myjson.put("compte_bancaire2", data.getCompte_bancaire2());
        Myjson.put("nss", data.getNss());
        Myjson.put("date_embauche", data.getDate_embauche());
        Myjson.put("date_naissance", data.getDate_naissance());
        Myjson.put("situation_familiale", data.getSituation_familiale());
        Myjson.put("nombre_enfant", data.getNombre_enfant());
        // The key is sent only when a function is set. Otherwise no function reference appears at
        // all.
        if (data.getFonction()!=null){
            Myjson.put("fonction_id", data.getFonction().getId());

        }
        // A null or empty email is left out. Because fromJson turns "/" into "", an email that
        // arrived as "/" is not sent back.
        if (data.getEmail() != null && !data.getEmail().isEmpty()){
            Myjson.put("email", data.getEmail());
        }
         Myjson.put("montant_travail_heure", data.getMontant_travail_heure());
        Myjson.put("photo", data.getPhoto());
        Myjson.put("primes", data.getListePrimes());
        return  Myjson;

    }

    /**
     * Every key is guarded by has, so missing keys are simply skipped. Values are read with
     * get().toString(), so a JSON null becomes the text "null" for every key except photo, which
     * checks isNull. The method throws JSONException when "fonction" is present but cannot be read
     * as an object.
     */
    public static EmployeModele fromJson(JSONObject receivedData)  throws JSONException , Exception {
        EmployeModele employe =new EmployeModele();
        if (receivedData.has("id")) {
            employe.setId(receivedData.get("id").toString());
        }
        if (receivedData.has("nom")) {
            employe.setNom(receivedData.get("nom").toString());
        }
        // The field is assigned directly because the class has no setter for it. When the key is
        // missing, the initial "" remains.
        if (receivedData.has("prenom")) {
            employe.prenom = receivedData.get("prenom").toString();
        }
        if (receivedData.has("adresse")) {
            employe.setAdresse(receivedData.get("adresse").toString());
        }
        if (receivedData.has("telephone")) {
            employe.setTelephone( receivedData.get("telephone").toString());
        }
        if (receivedData.has("salaire")) {
            employe.setSalaire(receivedData.get("salaire").toString());
        }
        if (receivedData.has("email")) {
            // A received "/" is stored as an empty string. For example, "email": "/" gives
            // getEmail() == "", and any other text is kept as it is.
            if (receivedData.get("email").toString().equals("/"))
                employe.setEmail("");
            else
                employe.setEmail(receivedData.get("email").toString());

        }
        if (receivedData.has("compte_bancaire1")) {
            employe.setCompte_bancaire1(receivedData.get("compte_bancaire1").toString());
        }
        if (receivedData.has("compte_bancaire2")) {
            employe.setCompte_bancaire2(receivedData.get("compte_bancaire2").toString());

        }
        if (receivedData.has("prime_mensuelle")) {
            employe.setPrime_mensuelle(receivedData.get("prime_mensuelle").toString());

        }
        if (receivedData.has("montant_travail_heure")) {
            employe.setMontant_travail_heure(receivedData.get("montant_travail_heure").toString() );

        }

        if (receivedData.has("photo")) {
            // When the value is JSON null, the default anonymous image path is kept.
            if ( ! receivedData.isNull("photo")) employe.setPhoto(receivedData.get("photo").toString());
        }
        if (receivedData.has("fonction") && receivedData.get("fonction").toString()!="null") {
            // SimpleModel.fromJson receives the nested object, and getJSONObject throws if the
            // value is not a JSON object.
            employe.setFonction(SimpleModel.fromJson(receivedData.getJSONObject("fonction")));

        }
        if (receivedData.has("nss")) {
            employe.setNss(receivedData.get("nss").toString());

        }
        if (receivedData.has("situation_familiale")) {
            employe.setSituation_familiale(receivedData.get("situation_familiale").toString());

        }
        if (receivedData.has("nombre_enfant")) {
            employe.setNombre_enfant(receivedData.get("nombre_enfant").toString());

        }
        if (receivedData.has("date_naissance")) {
            employe.setDate_naissance(receivedData.get("date_naissance").toString());

        }
        if (receivedData.has("date_embauche")) {
            employe.setDate_embauche(receivedData.get("date_embauche").toString());

        }
        if (receivedData.has("codeBarre")) {
            employe.setCodeBarre(receivedData.get("codeBarre").toString());

        }
        // Whenever this key is present the field gets a value: either the received text or, in the
        // else branch, "/". An absent key leaves the field null.
        if (receivedData.has("codeBarreAttribut")) {
            if (receivedData.get("codeBarreAttribut").toString()!="null"){
                employe.setCodeBarreAttribute(receivedData.get("codeBarreAttribut").toString());

            }
            else
                employe.setCodeBarreAttribute("/");

        }
        // A fresh instance is returned on each call. Fields not covered above keep their defaults:
        // generate is false, the primes list is empty, and the hour and clocking fields are null.
        return employe ;

    }




}
