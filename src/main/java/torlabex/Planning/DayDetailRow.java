package torlabex.Planning;

// une ligne du planning imprimé (Fichier/ImpressionPlanning.jrxml) : le jour et ses horaires
public class DayDetailRow {

    private final String jour;
    private final String details;

    public DayDetailRow(String jour, String details) {
        this.jour = jour;
        this.details = details;
    }

    public String getJour() {
        return jour;
    }

    public String getDetails() {
        return details;
    }
}
