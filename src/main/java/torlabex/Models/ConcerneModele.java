package torlabex.Models;

// personne concernée par une tâche : un utilisateur (type "User") ou un employé (type "Employe")
public class ConcerneModele {

    private String id;
    private String nom;
    private String type;

    public ConcerneModele() {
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

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
