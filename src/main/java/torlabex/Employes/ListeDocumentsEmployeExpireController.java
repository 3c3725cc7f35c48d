package torlabex.Employes;

import torlabex.Login.FXMLLoginController;
import torlabex.Routage.ExternalRoute;

import java.net.URL;
import java.util.ResourceBundle;

// documents des employés dont la date d'expiration est passée (menu Gestion des employés) : la liste des documents
// d'un employé, pour tous les employés, sans ajout
public class ListeDocumentsEmployeExpireController extends ListeDocumentsEmployeController {

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        btn_add.setVisible(false);
        titre.setText(FXMLLoginController.user.getLangage().equals("arb") ? "وثائق الموظفين منتهية الصلاحية" : "Documents des employés expirés");
        try {
            GetData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected String route() {
        return ExternalRoute.getRouteAllDocumentsEmployeExpire();
    }
}
