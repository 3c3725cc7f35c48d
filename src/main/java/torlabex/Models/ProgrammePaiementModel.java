/*
 * Describes a payment schedule by start date, end date and number of payments, and turns a list of
 * payment dates into payment entries. toJson sends the three values as debut, fin and nombre.
 * fromJson does not read them back but builds one paiementParFaciliteModele per entry of the
 * response's data array, giving each the same amount and state passed in by the caller.
 */
package torlabex.Models;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgrammePaiementModel {
    private String dateDebut;
    private String dateFin;
    private String nombrePaiement;

    /**
     * Package-private and replaced wholesale by setListDate, so the list a caller passes becomes
     * this object's list.
     */
    ObservableList<paiementParFaciliteModele> listDate= FXCollections.observableArrayList();

    public ProgrammePaiementModel(String dateDebut, String dateFin, String nombrePaiement){
        this.dateDebut = dateDebut;
        this.dateFin = dateFin;
        this.nombrePaiement = nombrePaiement;
    }

    public ProgrammePaiementModel() {
    }

    public static JSONObject toJson(ProgrammePaiementModel programmeTMP) throws JSONException {
        JSONObject Myjson = new JSONObject();
        Myjson.put("debut",programmeTMP.getDateDebut());
        Myjson.put("fin",programmeTMP.getDateFin());
        Myjson.put("nombre",programmeTMP.getNombrePaiement());
        return Myjson;
    }

    public static ProgrammePaiementModel fromJson(JSONObject receivedData, String montant, String etat) throws JSONException {
        ProgrammePaiementModel programmeMP = new ProgrammePaiementModel();
        ObservableList<paiementParFaciliteModele> datesListTMP = FXCollections.observableArrayList();
        // Without a data key the schedule still gets a list, just an empty one.
        if(receivedData.has("data")){
            JSONArray element = receivedData.getJSONArray("data");
            for (int i=0;i<element.length();i++){
                System.out.println("---------------------Myjson---------------------------");
                System.out.println(element.get(i));
                paiementParFaciliteModele paiementTMP = new paiementParFaciliteModele();
                // Each array entry is stored as text through string concatenation, so a data array
                // of three dates with montant 500 yields three entries, each with amount 500 and
                // one of the dates.
                paiementTMP.setDatePaiement(element.get(i)+"");
                paiementTMP.setEtat(etat);
                paiementTMP.setMontant(montant);
                datesListTMP.add(paiementTMP);
            }
        }
        programmeMP.setListDate(datesListTMP);
        return programmeMP;
    }

    public String getDateDebut() {
        return dateDebut;
    }

    public void setDateDebut(String dateDebut) {
        this.dateDebut = dateDebut;
    }

    public String getDateFin() {
        return dateFin;
    }

    public void setDateFin(String dateFin) {
        this.dateFin = dateFin;
    }

    public String getNombrePaiement() {
        return nombrePaiement;
    }

    public void setNombrePaiement(String nombrePaiement) {
        this.nombrePaiement = nombrePaiement;
    }

    public ObservableList<paiementParFaciliteModele> getListDate() {
        return listDate;
    }

    public void setListDate(ObservableList<paiementParFaciliteModele> listDate) {
        this.listDate = listDate;
    }
}
