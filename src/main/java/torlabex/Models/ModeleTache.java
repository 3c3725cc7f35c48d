/*
 * Holds a task and converts it to and from JSON. fromJson copies the scalar fields as strings and
 * rebuilds the type, state and priority as SimpleModel, the employee as EmployeModele and the user
 * as ModeleUserAdmin through their own fromJson methods. toJson flattens those linked objects back
 * to their ids under keys ending in _id. The two directions are not symmetric: toJson writes no id
 * for the task itself, and fromJson never sets attachement.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class ModeleTache {

    private String id;
    private String designation;
    private String reference;
    private String description;
    private String date_debut;
    private String date_fin;
    private String attachement;
    /**
     * Linked records are held here as whole objects but are written out as ids, so only their
     * getId matters to toJson.
     */
    private EmployeModele employe;
    private ModeleUserAdmin utilisateur;
    private SimpleModel etat;
    private SimpleModel type;
    private SimpleModel priorite;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate_debut() {
        return date_debut;
    }

    public void setDate_debut(String date_debut) {
        this.date_debut = date_debut;
    }

    public String getDate_fin() {
        return date_fin;
    }

    public void setDate_fin(String date_fin) {
        this.date_fin = date_fin;
    }

    public String getAttachement() {
        return attachement;
    }

    public void setAttachement(String attachement) {
        this.attachement = attachement;
    }

    public EmployeModele getEmploye() {
        return employe;
    }

    public void setEmploye(EmployeModele employe) {
        this.employe = employe;
    }

    public ModeleUserAdmin getUtilisateur() {
        return utilisateur;
    }

    public void setUtilisateur(ModeleUserAdmin utilisateur) {
        this.utilisateur = utilisateur;
    }

    public SimpleModel getEtat() {
        return etat;
    }

    public void setEtat(SimpleModel etat) {
        this.etat = etat;
    }

    public SimpleModel getType() {
        return type;
    }

    public void setType(SimpleModel type) {
        this.type = type;
    }

    public SimpleModel getPriorite() {
        return priorite;
    }

    public void setPriorite(SimpleModel priorite) {
        this.priorite = priorite;
    }

    /**
     * Each of the five scalar keys is required: get throws JSONException when one is missing, and
     * toString turns a JSON null into the text "null" rather than a Java null.
     */
    public static ModeleTache fromJson(JSONObject data) throws JSONException, Exception {
        ModeleTache tache = new ModeleTache();

        tache.setId(data.get("id").toString());
        tache.setDesignation(data.get("designation").toString());
        tache.setReference(data.get("reference").toString());
        tache.setDate_debut(data.get("date_debut").toString());
        tache.setDate_fin(data.get("date_fin").toString());
        // Type, state and priority are checked only for presence; an absent key leaves the field
        // null, and toJson then skips it.
        if (data.has("type")) {
            tache.setType(SimpleModel.fromJson(data.getJSONObject("type")));
        }
        if (data.has("etat")) {
            tache.setEtat(SimpleModel.fromJson(data.getJSONObject("etat")));
        }
        if (data.has("priorite")) {
            tache.setPriorite(SimpleModel.fromJson(data.getJSONObject("priorite")));
        }
        // Employee, user and description also skip explicit JSON nulls, so a task with "employe":
        // null still parses and keeps a null employee.
        if (data.has("employe") && !data.isNull("employe")) {
            tache.setEmploye(EmployeModele.fromJson(data.getJSONObject("employe")));
        }
        if (data.has("utilisateur") && !data.isNull("utilisateur")) {
            tache.setUtilisateur(ModeleUserAdmin.fromJson(data.getJSONObject("utilisateur")));
        }
        if (data.has("description") && !data.isNull("description")) {
            tache.setDescription(data.get("description").toString());
        }

        return tache;
    }

    /**
     * Scalar fields are written as they are, and each non-null linked object contributes only its
     * id.
     */
    public static JSONObject toJson(ModeleTache tache) throws JSONException {
        JSONObject Myjson = new JSONObject();
        Myjson.put("designation", tache.getDesignation());
        Myjson.put("reference", tache.getReference());
        // With org.json, putting a null value removes the key, so a task with no description or
        // attachment simply omits those keys.
        Myjson.put("description", tache.getDescription());
        Myjson.put("date_debut", tache.getDate_debut());
        Myjson.put("date_fin", tache.getDate_fin());
        Myjson.put("attachement", tache.getAttachement());
        if (tache.getType() != null) {
            Myjson.put("type_id", tache.getType().getId());
        }
        if (tache.getEtat() != null) {
            Myjson.put("etat_id", tache.getEtat().getId());
        }
        if (tache.getPriorite() != null) {
            Myjson.put("priorite_id", tache.getPriorite().getId());
        }

        if (tache.getUtilisateur() != null) {
            Myjson.put("utilisateur_id", tache.getUtilisateur().getId());
        }
        if (tache.getEmploye() != null) {
            Myjson.put("employe_id", tache.getEmploye().getId());
        }
        // The payload is echoed to standard output on every call.
        System.out.println("Myjson TAche :" + Myjson);

        return Myjson;
    }
}
