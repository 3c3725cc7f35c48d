/*
 * One installment of a sale paid in installments: its payment date, amount, status and remaining
 * amount, all held as plain strings with getters and setters and no conversion.
 */
package torlabex.Models;

// une échéance d'une vente par facilité
public class paiementParFaciliteModele {

    private String datePaiement;
    private String montant;
    private String etat;
    private String montantRestant;

    public paiementParFaciliteModele() {
    }

    public String getDatePaiement() {
        return datePaiement;
    }

    public void setDatePaiement(String datePaiement) {
        this.datePaiement = datePaiement;
    }

    public String getMontant() {
        return montant;
    }

    public void setMontant(String montant) {
        this.montant = montant;
    }

    public String getEtat() {
        return etat;
    }

    public void setEtat(String etat) {
        this.etat = etat;
    }

    public String getMontantRestant() {
        return montantRestant;
    }

    public void setMontantRestant(String montantRestant) {
        this.montantRestant = montantRestant;
    }
}
