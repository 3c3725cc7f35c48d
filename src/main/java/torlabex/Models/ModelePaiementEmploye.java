/*
 * Represents one employee salary payment and converts it to and from the server's JSON. toJson
 * flattens it into a payload keyed by employe_id, the hour counts, the amounts, the payment method
 * with bank and cheque, the dates and the bonuses, and defaults the payment date to today.
 * fromJson rebuilds it, nesting EmployeModele and ModeleUserAdmin objects and merging both bonus
 * arrays into one list. The total field defaults to "/" and appears in neither direction of JSON.
 */
package torlabex.Models;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelePaiementEmploye {

    private String id;
    private EmployeModele employe;
    private String datePaiement;
    private String date_debut;
    private String date_fin;
    private String nbr_heures_presences;
    private String nbr_heures_absences;
    private String salaire_base_heure;
    private String retenu;
    private String impot_revenu_global;
    private String modalite_paiement;
    private String salaire_poste_total;
    private String total_gains;
    private String total_retenu;
    private String net_a_payer;
    private String created_at;
    private ModeleUserAdmin createur;
    /**
     * Starts empty, and fromJson always replaces it with a fresh list, so a decoded payment has a
     * list even when the JSON carries no bonuses.
     */
    private ObservableList<PrimesModele> listePrimes = FXCollections.observableArrayList();
    private String modalite;
    private String banque;
    private String cheque;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * Set only through setTotal; a new payment reports "/" from getTotal, so a display reading it
     * shows a marker instead of null.
     */
    private String total = "/";

    public String getBanque() {
        return banque;
    }

    public void setBanque(String banque) {
        this.banque = banque;
    }

    public String getCheque() {
        return cheque;
    }

    public void setCheque(String cheque) {
        this.cheque = cheque;
    }

    public String getModalite() {
        return modalite;
    }

    public void setModalite(String modalite) {
        this.modalite = modalite;
    }

    public ObservableList<PrimesModele> getListePrimes() {
        return listePrimes;
    }

    public void setListePrimes(ObservableList<PrimesModele> listePrimes) {
        this.listePrimes = listePrimes;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public EmployeModele getEmploye() {
        return employe;
    }

    public void setEmploye(EmployeModele employe) {
        this.employe = employe;
    }

    public String getDatePaiement() {
        return datePaiement;
    }

    public void setDatePaiement(String datePaiement) {
        this.datePaiement = datePaiement;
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

    public String getNbr_heures_presences() {
        return nbr_heures_presences;
    }

    public void setNbr_heures_presences(String nbr_heures_presences) {
        this.nbr_heures_presences = nbr_heures_presences;
    }

    public String getNbr_heures_absences() {
        return nbr_heures_absences;
    }

    public void setNbr_heures_absences(String nbr_heures_absences) {
        this.nbr_heures_absences = nbr_heures_absences;
    }

    public String getSalaire_base_heure() {
        return salaire_base_heure;
    }

    public void setSalaire_base_heure(String salaire_base_heure) {
        this.salaire_base_heure = salaire_base_heure;
    }

    public String getRetenu() {
        return retenu;
    }

    public void setRetenu(String retenu) {
        this.retenu = retenu;
    }

    public String getImpot_revenu_global() {
        return impot_revenu_global;
    }

    public void setImpot_revenu_global(String impot_revenu_global) {
        this.impot_revenu_global = impot_revenu_global;
    }

    public String getModalite_paiement() {
        return modalite_paiement;
    }

    public void setModalite_paiement(String modalite_paiement) {
        this.modalite_paiement = modalite_paiement;
    }

    public String getSalaire_poste_total() {
        return salaire_poste_total;
    }

    public void setSalaire_poste_total(String salaire_poste_total) {
        this.salaire_poste_total = salaire_poste_total;
    }

    public String getTotal_gains() {
        return total_gains;
    }

    public void setTotal_gains(String total_gains) {
        this.total_gains = total_gains;
    }

    public String getTotal_retenu() {
        return total_retenu;
    }

    public void setTotal_retenu(String total_retenu) {
        this.total_retenu = total_retenu;
    }

    public String getNet_a_payer() {
        return net_a_payer;
    }

    public void setNet_a_payer(String net_a_payer) {
        this.net_a_payer = net_a_payer;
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

    /**
     * Requires an employee to be set, because getEmploye().getId() is called without a null check
     * and would throw NullPointerException. The id, creator, creation timestamp and total are not
     * written.
     */
    public static JSONObject toJson(ModelePaiementEmploye data) throws JSONException {
        JSONObject Myjson = new JSONObject();
        Myjson.put("date_debut", data.getDate_debut());
        Myjson.put("employe_id", data.getEmploye().getId());
        Myjson.put("nbr_heures_presences", data.getNbr_heures_presences());
        Myjson.put("nbr_heures_absences", data.getNbr_heures_absences());
        Myjson.put("salaire_base_heure", data.getSalaire_base_heure());
        Myjson.put("retenu", data.getRetenu());
        Myjson.put("net_a_payer", data.getNet_a_payer());
        Myjson.put("impot_revenu_global", data.getImpot_revenu_global());
        // Sends the modalite field, not modalite_paiement, under the modalite_paiement key; a
        // caller who sets only setModalite_paiement sends whatever modalite holds.
        Myjson.put("modalite_paiement", data.getModalite());
        Myjson.put("nom_banque", data.getBanque());
        Myjson.put("num_cheque", data.getCheque());
        Myjson.put("salaire_poste_total", data.getSalaire_poste_total());
        Myjson.put("total_gains", data.getTotal_gains());
        Myjson.put("total_retenu", data.getTotal_retenu());
        Myjson.put("date_debut", data.getDate_debut());
        Myjson.put("date_fin", data.getDate_fin());
        // A payment date already set, for instance one read by fromJson, is kept. Otherwise the
        // current local date is used in the year-month-day form of the pattern below, with month
        // and day zero-padded to two digits.
        if (data.getDatePaiement() != null) {
            Myjson.put("date_paiement", data.getDatePaiement());
        } else {
            DateFormat jour = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            // Logs the chosen date to standard output; the value put below is formatted again from
            // the same Date object, so both match.
            System.out.println("date :" + jour.format(date));
            Myjson.put("date_paiement", jour.format(date));
        }

        // Primes without an id, or with the placeholder id, are sent in full as extra primes
        ObservableList<PrimesModele> listePrimesSupp = FXCollections.observableArrayList();
        // Example: bonuses with ids "4", null and "9" give primes = ["4", "9"] and primes_supp
        // holding the single bonus object with a null id; an empty bonus list yields two empty
        // collections.
        ArrayList<String> idsprimes = new ArrayList<>();
        for (int i = 0; i < data.getListePrimes().size(); i++) {
            // The null check must come first, since equals is then called on the id and a null id
            // would otherwise throw.
            if (data.getListePrimes().get(i).getId() != null && !data.getListePrimes().get(i).getId().equals("1111111111111111111111")) {
                idsprimes.add(data.getListePrimes().get(i).getId());
            } else {
                listePrimesSupp.add(data.getListePrimes().get(i));
            }
        }
        Myjson.put("primes", idsprimes);
        Myjson.put("primes_supp", listePrimesSupp);
        // Prints the full payload to standard output, including the bank and cheque fields.
        System.out.println("Myjson paiement :" + Myjson);
        return Myjson;
    }

    /**
     * Every key is optional: a missing key leaves its field null, and a present scalar value is
     * stored through toString. The nested employe and createur objects are built by their own
     * classes' fromJson, so a failure there propagates out of this method.
     */
    public static ModelePaiementEmploye fromJson(JSONObject receivedData) throws JSONException, Exception {
        ModelePaiementEmploye paiement = new ModelePaiementEmploye();
        if (receivedData.has("id")) {
            paiement.setId(receivedData.get("id").toString());
        }
        if (receivedData.has("employe")) {
            paiement.setEmploye(EmployeModele.fromJson(receivedData.getJSONObject("employe")));
        }
        // Hour counts are stored as text, so a numeric 160 arrives as the string "160".
        if (receivedData.has("nbr_heures_presences")) {
            paiement.setNbr_heures_presences(receivedData.get("nbr_heures_presences").toString());
        }
        if (receivedData.has("nbr_heures_absences")) {
            paiement.setNbr_heures_absences(receivedData.get("nbr_heures_absences").toString());
        }
        if (receivedData.has("salaire_base_heure")) {
            paiement.setSalaire_base_heure(receivedData.get("salaire_base_heure").toString());
        }
        if (receivedData.has("salaire_base_heure")) {
            paiement.setSalaire_base_heure(receivedData.get("salaire_base_heure").toString());
        }
        if (receivedData.has("retenu")) {
            paiement.setRetenu(receivedData.get("retenu").toString());
        }
        if (receivedData.has("impot_revenu_global")) {
            paiement.setImpot_revenu_global(receivedData.get("impot_revenu_global").toString());
        }
        if (receivedData.has("modalite_paiement")) {
            paiement.setModalite_paiement(receivedData.get("modalite_paiement").toString());
        }
        if (receivedData.has("salaire_poste_total")) {
            paiement.setSalaire_poste_total(receivedData.get("salaire_poste_total").toString());
        }
        if (receivedData.has("total_gains")) {
            paiement.setTotal_gains(receivedData.get("total_gains").toString());
        }
        if (receivedData.has("total_retenu")) {
            paiement.setTotal_retenu(receivedData.get("total_retenu").toString());
        }
        if (receivedData.has("net_a_payer")) {
            paiement.setNet_a_payer(receivedData.get("net_a_payer").toString());
        }
        if (receivedData.has("date_debut")) {
            paiement.setDate_debut(receivedData.get("date_debut").toString());
        }
        if (receivedData.has("date_fin")) {
            paiement.setDate_fin(receivedData.get("date_fin").toString());
        }
        if (receivedData.has("date_paiement")) {
            paiement.setDatePaiement(receivedData.get("date_paiement").toString());
        }

        if (receivedData.has("createur")) {
            paiement.setCreateur(ModeleUserAdmin.fromJson(receivedData.getJSONObject("createur")));
        }
        if (receivedData.has("created_at")) {
            paiement.setCreated_at(receivedData.get("created_at").toString());
        }
        // The same modalite_paiement key also fills modalite, which is the field toJson sends
        // back, so a read-then-write cycle keeps the payment method.
        if (receivedData.has("modalite_paiement")) {
            paiement.setModalite(receivedData.get("modalite_paiement").toString());
        }
        if (receivedData.has("nom_banque")) {
            paiement.setBanque(receivedData.get("nom_banque").toString());
        }
        if (receivedData.has("num_cheque")) {
            paiement.setCheque(receivedData.get("num_cheque").toString());
        }

        // Bonuses from primes and from primes_supp end up in one list, primes first and then
        // primes_supp, each in array order. toJson later re-splits them by id, so a decoded extra
        // bonus without an id goes back under primes_supp, while one carrying a real id goes under
        // primes.
        ObservableList<PrimesModele> liste = FXCollections.observableArrayList();
        if (receivedData.has("primes")) {
            // getJSONArray throws JSONException if the key holds something other than an array,
            // and getJSONObject throws for any element that is not an object.
            JSONArray element = receivedData.getJSONArray("primes");
            for (int i = 0; i < element.length(); i++) {
                PrimesModele prime = PrimesModele.fromJson(element.getJSONObject(i));
                liste.add(prime);
            }
        }
        if (receivedData.has("primes_supp")) {
            JSONArray element = receivedData.getJSONArray("primes_supp");
            for (int i = 0; i < element.length(); i++) {
                PrimesModele prime = PrimesModele.fromJson(element.getJSONObject(i));
                liste.add(prime);
            }
        }

        paiement.setListePrimes(liste);
        return paiement;
    }
}
