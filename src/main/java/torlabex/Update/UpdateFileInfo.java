package torlabex.Update;

// un fichier du paquet de mise à jour : chemin relatif, empreinte SHA-256 et taille
public class UpdateFileInfo {

    private final String path;
    private final String sha256;
    private final long size;

    public UpdateFileInfo(String path, String sha256, long size) {
        this.path = path;
        this.sha256 = sha256;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public String getSha256() {
        return sha256;
    }

    public long getSize() {
        return size;
    }
}
