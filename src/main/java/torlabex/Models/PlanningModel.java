/*
 * Holds a work schedule: start and end hours, a pause window, the working days, the assigned
 * employees and the creating admin user, plus a display string. toJson turns the schedule into a
 * request body in which employees are reduced to their ids, while fromJson rebuilds it from a
 * response, delegating nested employees and the creator to EmployeModele.fromJson and
 * ModeleUserAdmin.fromJson. The details field is in neither JSON form; fromJson computes it from
 * the four times once every other field is set.
 */
package torlabex.Models;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanningModel {
    private String id;
    private String horaire_debut;
    private String horaire_fin;
    /**
     * Both lists start empty, and their setters replace the list reference rather than copying, so
     * a caller's list is shared with this object afterwards.
     */
    private ObservableList<EmployeModele> employes = FXCollections.observableArrayList();
    private ObservableList<String> jours_travail = FXCollections.observableArrayList();

    private String created_at;
    private ModeleUserAdmin createur;
    private String debut_pause;
    private String fin_pause;
    /**
     * Display text that is neither sent nor read as JSON; it is set only by fromJson or
     * setDetails.
     */
    private String details;

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getDebut_pause() {
        return debut_pause;
    }

    public void setDebut_pause(String debut_pause) {
        this.debut_pause = debut_pause;
    }

    public String getFin_pause() {
        return fin_pause;
    }

    public void setFin_pause(String fin_pause) {
        this.fin_pause = fin_pause;
    }

    public PlanningModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHoraire_debut() {
        return horaire_debut;
    }

    public void setHoraire_debut(String horaire_debut) {
        this.horaire_debut = horaire_debut;
    }

    public String getHoraire_fin() {
        return horaire_fin;
    }

    public void setHoraire_fin(String horaire_fin) {
        this.horaire_fin = horaire_fin;
    }

    public ObservableList<EmployeModele> getEmployes() {
        return employes;
    }

    public void setEmployes(ObservableList<EmployeModele> employes) {
        this.employes = employes;
    }

    public ObservableList<String> getJours_travail() {
        return jours_travail;
    }

    public void setJours_travail(ObservableList<String> jours_travail) {
        this.jours_travail = jours_travail;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public ModeleUserAdmin getCreateur() {
        return createur;
    }

    public void setCreateur(ModeleUserAdmin createur) {
        this.createur = createur;
    }

    public static JSONObject toJson(PlanningModel data) throws JSONException {
        JSONObject Myjson = new JSONObject();
        Myjson.put("horaire_debut", data.getHoraire_debut());
        Myjson.put("horaire_fin", data.getHoraire_fin());
        // The days are copied into a plain ArrayList, which org.json writes out as a JSON array
        // when put.
        ArrayList<String> jours = new ArrayList<>();
        Myjson.put("debut_pause", data.getDebut_pause());
        Myjson.put("fin_pause", data.getFin_pause());
        for (int i = 0; i < data.getJours_travail().size(); i++) {
            jours.add(data.getJours_travail().get(i));
        }
        ArrayList<String> idsEmployes = new ArrayList<>();
        // Only each employee's id is sent, so the receiving side gets employes as a list of id
        // strings, not full objects.
        for (int i = 0; i < data.getEmployes().size(); i++) {
            idsEmployes.add(data.getEmployes().get(i).getId());
        }
        Myjson.put("jours_travail", jours);
        Myjson.put("employes", idsEmployes);
        System.out.println("Json planning :" + Myjson);
        return Myjson;

    }

    public static PlanningModel fromJson(JSONObject receivedData) throws JSONException, Exception {
        PlanningModel planning = new PlanningModel();
        // Every key is optional; a field whose key is absent keeps its default, null for the
        // strings and createur and an empty list for the two lists.
        if (receivedData.has("id") )
            planning.setId(receivedData.get("id").toString());
        if (receivedData.has("horaire_debut"))
            planning.setHoraire_debut(receivedData.get("horaire_debut").toString());
        if (receivedData.has("horaire_fin"))
            planning.setHoraire_fin(receivedData.get("horaire_fin").toString());
        if (receivedData.has("created_at"))
            planning.setCreated_at(receivedData.get("created_at").toString());
        if(receivedData.has("createur") )
            planning.setCreateur(ModeleUserAdmin.fromJson(receivedData.getJSONObject("createur")));
        if (receivedData.has("jours_travail")) {
            ObservableList<String> jours = FXCollections.observableArrayList();
            for (int i = 0; i < receivedData.getJSONArray("jours_travail").length(); i++)
                jours.add(receivedData.getJSONArray("jours_travail").get(i).toString());
            planning.setJours_travail(jours);
        }
        if (receivedData.has("employes")) {
            ObservableList<EmployeModele> liste = FXCollections.observableArrayList();
            for (int i = 0; i < receivedData.getJSONArray("employes").length(); i++)
                liste.add(EmployeModele.fromJson(receivedData.getJSONArray("employes").getJSONObject(i)));
            planning.setEmployes(liste);
        }
        if (receivedData.has("debut_pause"))
            planning.setDebut_pause(receivedData.get("debut_pause").toString());
        if (receivedData.has("fin_pause"))
            planning.setFin_pause(receivedData.get("fin_pause").toString());
        // Runs last so all four times are already read; with horaire_debut 08:00, debut_pause
        // 12:00, fin_pause 13:00 and horaire_fin 17:00 it gives 08:00---12:00, a newline, then
        // 13:00---17:00.
        planning.setDetails(planning.getHoraire_debut() + "---" + planning.getDebut_pause() + "\n" + planning.getFin_pause() + "---" + planning.getHoraire_fin());
        return planning;
    }

}
