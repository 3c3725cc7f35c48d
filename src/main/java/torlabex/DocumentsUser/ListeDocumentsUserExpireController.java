package torlabex.DocumentsUser;

// Les documents du compte dont la date d'expiration est passée (ListeDocumentsUserExpire.fxml) : la liste des documents,
// lue sur la route des documents expirés.
public class ListeDocumentsUserExpireController extends ListeDocumentsUserController {

    public ListeDocumentsUserExpireController() {
        super(true);
    }
}
