/*
 * Drives a settings screen that shows the signed-in account's profile and store details, and
 * manages a list of users fetched over HTTP. initialize runs its steps in a fixed order: optional
 * Arabic labels, the profile fill from FXMLLoginController.user plus a store record from
 * GetInfoMagasin, creation of the shared RecevedDataHttpUsers list, hiding of the destockage
 * button, column binding, the first load through GetData, then the per-row action column and the
 * Enter-key search. GetData and GetDataSearch both clear and refill that one list and bind it to
 * TableauUsers, so the table shows the last response received. The add, edit, profile, password
 * and destockage actions each load an FXML view into a new WindowsComponent window.
 */
package torlabex.Configurations;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.Magasin;
import torlabex.Models.ModeleUserAdmin;
import torlabex.Routage.ExternalRoute;
import torlabex.User.DetailsUserController;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigurationController implements Initializable {

    /**
     * Static list that backs TableauUsers; it stays null until initialize creates it, and every
     * new controller instance replaces it with a fresh empty list.
     */
    public static ObservableList<ModeleUserAdmin> RecevedDataHttpUsers;

    @FXML
    private TextField Text_Recherche;
    @FXML
    private TableView<ModeleUserAdmin> TableauUsers;
    @FXML
    private TableColumn<ModeleUserAdmin, String> col_nom;
    @FXML
    private TableColumn<ModeleUserAdmin, String> col_email;

    @FXML
    private Label fx_deatilProfil;
    @FXML
    private Label fx_Nomuser;
    @FXML
    private Label isNom_activete;
    @FXML
    private Label fx_Adresse;
    @FXML
    private Label isAdress;
    @FXML
    private Label fx_SiteWeb;
    @FXML
    private Label isSiteWeb;
    @FXML
    private Label fx_rc;
    @FXML
    private Label rc;
    @FXML
    private Label fx_nif;
    @FXML
    private Label nif;
    @FXML
    private Label fx_nis;
    @FXML
    private Label nis;
    @FXML
    private Label fx_articleImposition;
    @FXML
    private Label articleImposition;
    @FXML
    private Label fx_info_contecte;
    @FXML
    private Label fx_email;
    @FXML
    private Label isEmail;
    @FXML
    private Label fx_teleph;
    @FXML
    private Label isTel1;
    @FXML
    private Label fx_fcb;
    @FXML
    private Label fcb;
    @FXML
    private Label fx_insta;
    @FXML
    private Label insta;
    @FXML
    private Label fx_twitter;
    @FXML
    private Label twitter;
    @FXML
    private Label fx_linkdin;
    @FXML
    private Label linkdin;
    @FXML
    private Label isComptebancaire1;
    @FXML
    private Label isComptebancaire2;
    @FXML
    private Label isCCP;
    @FXML
    private Label isRC;
    @FXML
    private Label isNIF;
    @FXML
    private Label isNIS;
    @FXML
    private HBox HBoxbtn;
    @FXML
    private JFXButton btn_ModfInfo;
    @FXML
    private JFXButton btndestockage;
    @FXML
    private JFXButton btndestockage2;
    @FXML
    private VBox panel1;

    @FXML
    private JFXButton btn_add;


    Connection conn;
    PreparedStatement pst = null;
    ResultSet rs = null;


    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Only the exact code "arb" switches the texts; any other language keeps the FXML labels.
        if (FXMLLoginController.user.getLangage().equals("arb")) this.VersionArb();
        try {
            // AfficherInfosUser makes a network call; if it throws, the error is logged and the
            // rest of initialize still runs, leaving the profile labels unfilled.
            this.AfficherInfosUser();
        } catch (Exception ex) {
            Logger.getLogger(ConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The list must exist before GetData runs, because GetData starts by calling clear() on
        // it.
        RecevedDataHttpUsers = FXCollections.observableArrayList();

        // The destockage button stays only for role "1" with a subscription type other than
        // "service". Role "2" removes it, and so does role "1" with "service". Removing it from
        // HBoxbtn, not just hiding it, lets the remaining buttons close the gap.
        if (FXMLLoginController.user.getRole().equals("1") == false || FXMLLoginController.user.getTypeAbonnement().equals("service")) {
            btndestockage.setVisible(false);
            HBoxbtn.getChildren().remove(btndestockage);
        }

        SetCallTable();

        try {
            // If loading fails, the error is logged and the table stays empty.
            this.GetData();
        } catch (Exception ex) {
            Logger.getLogger(ConfigurationController.class.getName()).log(Level.SEVERE, null, ex);
        }


        // The action column is appended after the FXML columns, so it appears last.
        addButtonToTableUsers();
        SearchMethodeavaecLivraison();

    }

    private void SetCallTable() {
        // PropertyValueFactory resolves "name" and "email" by reflection on ModeleUserAdmin at
        // render time, so a renamed getter breaks the column without a compile error.
        col_nom.setCellValueFactory(new PropertyValueFactory<>("name"));
        col_email.setCellValueFactory(new PropertyValueFactory<>("email"));
    }

    // Colonne avec les boutons modifier / supprimer pour chaque user
    private void addButtonToTableUsers() {
        TableColumn<ModeleUserAdmin, Void> colBtn = null;

        // The header comes from the language code, with "fr" and "arb" each giving its own text.
        if (FXMLLoginController.user.getLangage().equals("fr")) colBtn = new TableColumn("Plus info");
        if (FXMLLoginController.user.getLangage().equals("arb")) colBtn = new TableColumn("المزيد");


        // JavaFX calls this factory for each visible cell. Each cell builds its icons, tooltips
        // and handlers once in its initializer block and keeps them while the cell is recycled for
        // other rows.
        Callback<TableColumn<ModeleUserAdmin, Void>, TableCell<ModeleUserAdmin, Void>> cellFactory = new Callback<TableColumn<ModeleUserAdmin, Void>, TableCell<ModeleUserAdmin, Void>>() {
            @Override
            public TableCell<ModeleUserAdmin, Void> call(final TableColumn<ModeleUserAdmin, Void> param) {
                final TableCell<ModeleUserAdmin, Void> cell = new TableCell<ModeleUserAdmin, Void>() {

                    Tooltip label_update = new Tooltip("Modifier");
                    Tooltip label_Delete = new Tooltip("Supprimer");
                    HBox ele = new HBox();

                    {

                        FontAwesomeIconView update = new FontAwesomeIconView();

                        update.setGlyphName("PENCIL");
                        update.setSize("20");
                        update.setFill(Color.valueOf("#148800"));
                        update.setCursor(Cursor.HAND);

                        FontAwesomeIconView delete = new FontAwesomeIconView();
                        delete.setGlyphName("TRASH");
                        delete.setSize("20");
                        delete.setFill(Color.valueOf("#C02626"));
                        delete.setCursor(Cursor.HAND);

                        Tooltip.install(update, label_update);
                        Tooltip.install(delete, label_Delete);

                        ele.getChildren().add(update);
                        ele.getChildren().add(delete);
                        ele.setSpacing(10);
                        ele.setAlignment(Pos.CENTER);


                        update.setOnMouseClicked((e) -> {
                            // getIndex() is read at click time, so the handler acts on the row the
                            // cell shows now, not the row it was first built for.
                            ModeleUserAdmin element = getTableView().getItems().get(getIndex());
                            try {
                                // UpdateUser opens the edit window, and GetData then reloads the
                                // list from the server; the refresh below redraws the cells even
                                // if the reload threw.
                                UpdateUser(element);
                                GetData();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            TableauUsers.refresh();
                        });


                        delete.setOnMouseClicked((MouseEvent e) -> {
                            // supprime user
                            ModeleUserAdmin element = getTableView().getItems().get(getIndex());
                            // A confirmation dialog is shown before any request is sent; its texts
                            // depend on the language, like the column header.
                            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);

                            if (FXMLLoginController.user.getLangage().equals("fr")) {
                                alert.setTitle("Avertissement");
                                alert.setHeaderText("Suppression :   ");
                                alert.setContentText("Voulez-vous vraiment supprimer ce user ?");


                            }
                            if (FXMLLoginController.user.getLangage().equals("arb")) {
                                alert.setTitle("تحذير");
                                alert.setHeaderText("حذف :   ");
                                alert.setContentText("هل أنت متأكد أنك تريد حذف هذا المستخدم؟");

                            }

                            alert.showAndWait();

                            // The delete request is sent only when the pressed button's text is
                            // "OK"; any other choice leaves the list untouched.
                            if (alert.getResult().getText().equals("OK")) {
                                try {

                                    // The server's reply string is shown unchanged as the body of
                                    // the information dialog.
                                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteUser(element.getId()));

                                    Alert Message = new Alert(Alert.AlertType.INFORMATION);

                                    if (FXMLLoginController.user.getLangage().equals("fr")) {
                                        Message.setTitle("Information");
                                        Message.setHeaderText("Suppression :   ");

                                    }
                                    if (FXMLLoginController.user.getLangage().equals("arb")) {
                                        Message.setTitle("معلومة");
                                        Message.setHeaderText("حذف :   ");
                                    }

                                    Message.setContentText(result);
                                    Message.showAndWait();
                                    // Reloading removes the deleted row from the table. If the
                                    // request throws, the error is printed, no reload happens and
                                    // the row stays.
                                    GetData();
                                } catch (Exception ex) {
                                    System.out.println("err supp " + ex);
                                }
                            }


                        });


                    }


                    @Override
                    public void updateItem(Void item, boolean empty) {
                        // super.updateItem must run first so the cell records its empty state;
                        // empty rows get no graphic, so icons appear only on rows with data.
                        super.updateItem(item, empty);
                        if (empty) {
                            setGraphic(null);
                        } else {
                            setGraphic(ele);
                        }
                    }
                };
                return cell;
            }
        };

        colBtn.setCellFactory(cellFactory);

        TableauUsers.getColumns().add(colBtn);

    }

    // Action Button
    @FXML
    private void AddUser(ActionEvent ev ) throws Exception {
        // Opens DetailsUser.fxml in add mode through initWindow, then reloads the list once
        // OpenWithParametrs returns so a new user can appear.
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/User/DetailsUser.fxml"));
        Parent root = fxmlLoader.load();

        DetailsUserController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);

        windowsTMP.OpenWithParametrs(root, "Details charge", false);
        this.GetData();

    }

    @FXML
    private void UpdateUser(ModeleUserAdmin data) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/User/DetailsUser.fxml"));
        Parent root = fxmlLoader.load();
        DetailsUserController controller = fxmlLoader.getController();
        // initForUpdate hands the selected row to the details view to prefill it; the click
        // handler does the reload after this method returns.
        controller.initForUpdate(windowsTMP, data);
        windowsTMP.OpenWithParametrs(root, "Details charge", false);

    }


    // Afficher donne


    @FXML
    private void GetData() throws Exception {
        // Clearing happens before the request, so if httpGet throws the table shows no rows. The
        // response must hold a "users" array, and each element becomes one row through
        // ModeleUserAdmin.fromJson; for example {"users":[{...},{...}]} gives two rows.
        RecevedDataHttpUsers.clear();

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllUsers());
        JSONArray element = objectTMP.getJSONArray("users");

        for (int i = 0; i < element.length(); i++) {
            RecevedDataHttpUsers.add(ModeleUserAdmin.fromJson(element.getJSONObject(i)));
        }
        // The same list is bound on each call, so rebinding only keeps TableauUsers pointed at it.
        TableauUsers.setItems(RecevedDataHttpUsers);
    }



    /**
     * Fetches the store record first. The name and the tax fields (article, RC, NIF, NIS) come
     * from the logged-in user, and the address, website, contact and social links come from the
     * store.
     */
    private void AfficherInfosUser() throws Exception {

// affichage info user
        Magasin magasin = GetInfoMagasin();
        isNom_activete.setText(FXMLLoginController.user.getName());

        // Only the address gets "/" as a placeholder when null; the other store values are passed
        // to the labels as they are.
        isAdress.setText(magasin.getAdresse() != null ? magasin.getAdresse() : "/");
        isSiteWeb.setText(magasin.getSiteWeb());
        isEmail.setText(magasin.getEmail());
        isTel1.setText(magasin.getTelephone());

        articleImposition.setText(FXMLLoginController.user.getArticleImposition());
        rc.setText(FXMLLoginController.user.getRc());
        nif.setText(FXMLLoginController.user.getNif());
        nis.setText(FXMLLoginController.user.getNis());


        fcb.setText(magasin.getLienFacebook());
        insta.setText(magasin.getLieninstgram());
        linkdin.setText(magasin.getLienlinkdin());
        twitter.setText(magasin.getLientwitter());


    }

    /**
     * Works like GetData but calls the search route built from the users route and the typed
     * value; that response must also hold a "users" array.
     */
    private void GetDataSearch(String value) throws Exception {
        RecevedDataHttpUsers.clear();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteSearch(ExternalRoute.getRouteAllUsers(), value));
        JSONArray element = objectTMP.getJSONArray("users");

        for (int i = 0; i < element.length(); i++) {
            RecevedDataHttpUsers.add(ModeleUserAdmin.fromJson(element.getJSONObject(i)));
        }
        TableauUsers.setItems(RecevedDataHttpUsers);
    }




    // Rechreche

    private void SearchMethodeavaecLivraison() {
        // Only Enter triggers a search. Empty text shows an information alert and sends no
        // request, while text made only of spaces is not empty and is sent. Search errors are
        // swallowed, so the table keeps whatever GetDataSearch left, which may be an empty list.
        Text_Recherche.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                if (e.getCode() == KeyCode.ENTER) {
                    if (Text_Recherche.getText().isEmpty()) {
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        if (FXMLLoginController.user.getLangage().equals("fr")) {
                            alert.setTitle("Avertissement");
                            alert.setHeaderText("Alerte :   ");
                            alert.setContentText("Si vous souaitez rechercher user,veuillez entrer chaine de caractère" + "dans le champ de recherche!");

                        }
                        if (FXMLLoginController.user.getLangage().equals("arb")) {
                            alert.setTitle("تحذير");
                            alert.setHeaderText("تحذير :   ");
                            alert.setContentText("إذا كنت تريد البحث عن مستخدم، يرجى إدخال سلسلة في حقل البحث!");

                        }

                        alert.showAndWait();
                    } else {
                        try {
                            GetDataSearch(Text_Recherche.getText());
                        } catch (Exception exception) {


                        }
                    }
                }
            }
        });
    }


    // Support

    @FXML
    public void ModifierTypeDestockage(ActionEvent ev) throws Exception {
        // The details view receives the designation of the current user's destockage setting as
        // its starting value.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Configurations/DetailsTypeDestockage.fxml"));
        Parent root = fxmlLoader.load();

        WindowsComponent windowsTMP = new WindowsComponent();

        DetailsTypeDestockageController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP, FXMLLoginController.user.getDestockage().getDesignation());
        windowsTMP.OpenWithParametrs(root, "type destockage", false);


    }

    @FXML
    private void UpdateProfil() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Configurations/ModifierInfoProfilAdmin.fxml"));
        Parent root = fxmlLoader.load();

        ModifierInfoProfilAdminController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);

        // The profile window is the only one opened with true as the last argument. After it
        // returns, AfficherInfosUser fetches again so edited values show.
        windowsTMP.OpenWithParametrs(root, "Details charge", true);

        this.AfficherInfosUser();

    }

    @FXML
    private void UpdatePassword() throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Configurations/UpdateMotPasse.fxml"));
        Parent root = fxmlLoader.load();

        UpdateMotPasseController controller = fxmlLoader.getController();
        controller.initWindow(windowsTMP);

        // Nothing is reloaded after the password window, since no field on this screen shows the
        // password.
        windowsTMP.OpenWithParametrs(root, "modifier mot de passe", false);

    }


    // Version Arabe :

    @FXML
    public void VersionArb() {

        // Overwrites the FXML texts; it runs from initialize before the action column is built,
        // and that column picks its own header. fx_rc, fx_nif, fx_nis and fx_articleImposition are
        // not relabeled here.
        btn_add.setText("أضف");

        Text_Recherche.setPromptText("انقر للبحث ");
        Text_Recherche.setAlignment(Pos.TOP_RIGHT);


        col_nom.setText("الاسم");
        col_email.setText("البريد الالكتروني");


        btn_ModfInfo.setText("تغيير المعلومات ");
        btndestockage.setText("تغيير طريقة تخزين");

        btndestockage2.setText("تغيير كلمة المرور");

        fx_deatilProfil.setText("تفاصيل الملف الشخصي");
        fx_Nomuser.setText("اسم المستخدم:");
        fx_Adresse.setText("العنوان:");
        fx_SiteWeb.setText("موقع الالكتروني:");
        fx_info_contecte.setText("معلومات تواصل");
        fx_email.setText("البريد الالكتروني:");
        fx_teleph.setText("رقم الهاتف 1:");
        fx_fcb.setText("رابط الفيس بوك :");
        fx_insta.setText("رابط الانستقرام :");
        fx_twitter.setText("رابط التويتر  :");
        fx_linkdin.setText("رابط  Linkedin:");

    }

    /**
     * The response must contain a "data" object; if that key is missing, getJSONObject throws and
     * the exception reaches the caller of AfficherInfosUser.
     */
    private Magasin GetInfoMagasin() throws Exception {
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetInfosMagasin());
        JSONObject data = objectTMP.getJSONObject("data");
        return Magasin.fromJson(data);
    }

}
