package torlabex.Models;

// image de la galerie d'un exemplaire : galerie[] {id, image} reçu, images[] {id, url} envoyé
public class ModeleImage {

    private String id;
    private String url;

    public ModeleImage() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
