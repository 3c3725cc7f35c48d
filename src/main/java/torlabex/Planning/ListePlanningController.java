/*
 * Shows a weekly planning board in which each day, from Saturday to Friday, has a header label and
 * a horizontal box holding one card per planning that works on that day. Calender is the single
 * refresh path. It clears the seven boxes, then GetData fetches every planning from the server and
 * sorts them into seven per-day lists, then each day method turns its list into cards. A card's
 * buttons open the DetailsPlanning form to edit or view that planning, or delete it on the server,
 * and adding, editing and a confirmed delete rebuild the board. ImprimerPlanning reads the same
 * per-day lists, together with store and user data, to fill and show a JasperReports timetable.
 */
package torlabex.Planning;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.Magasin;
import torlabex.Models.PlanningModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.effect.BlurType;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.view.JasperViewer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Controller for the planning board view. Its state is the seven FXML day boxes and the seven day
 * lists refilled by each refresh, so everything built from them reflects the last Calender call.
 */
public class ListePlanningController implements Initializable {

    @FXML
    private Button btn_add;
    @FXML
    private Button btn_impr;
    @FXML
    private Label fx_samedi;//Samedi
    /**
     * Each day pairs a header Label with an HBox holding that day's cards. Vider, baseWidth and
     * the day methods work on these boxes by the names given here.
     */
    @FXML
    private HBox Vsamdi;
    @FXML
    private Label fx_dimanche;//DIMANCHE
    @FXML
    private HBox VDimanche;
    @FXML
    private Label fx_lundi;//Lundi
    @FXML
    private HBox VLundi;
    @FXML
    private Label fx_mardi;//Mardi
    @FXML
    private HBox VMardi;
    @FXML
    private Label fx_mercredi;//mercredi
    @FXML
    private HBox VMarcredi;
    @FXML
    private Label fx_jeudi;//Jeudi
    @FXML
    private HBox VJeudi;

    @FXML
    private Label fx_vendredi;//Vendredi
    @FXML
    private HBox Vvendredi;
    /**
     * Per-day buckets filled by GetData. A planning is added to every list whose day it works, so
     * one planning can sit in several lists. The day methods read them to build cards, and
     * ImprimerPlanning reads them to print the data of the last refresh.
     */
    private ObservableList<PlanningModel> dataPlanningDimanche = FXCollections.observableArrayList();
    private ObservableList<PlanningModel> dataPlanningLundi = FXCollections.observableArrayList();
    private ObservableList<PlanningModel> dataPlanningMardi = FXCollections.observableArrayList();
    private ObservableList<PlanningModel> dataPlanningMercredi = FXCollections.observableArrayList();
    private ObservableList<PlanningModel> dataPlanningJeudi = FXCollections.observableArrayList();
    private ObservableList<PlanningModel> dataPlanningSamedi = FXCollections.observableArrayList();
    private ObservableList<PlanningModel> dataPlanningVendredi = FXCollections.observableArrayList();
    @Override
    public void initialize(URL url, ResourceBundle rb) {
            // Relabels the view with the Arabic texts only when the logged-in user's language is
            // "arb".
            if (FXMLLoginController.user.getLangage().equals("arb")) {
                VersionArb();
            }
        // Builds the board once. Any failure of this first load is swallowed, so the view still
        // opens, with empty day boxes.
        try {
            Calender();
        } catch (Exception e) {
        }

    }
    /**
     * Replaces display texts only. The French day names that GetData matches and the report row
     * labels stay as they are, so the language has no effect on which planning goes to which day.
     */
    @FXML
    public void VersionArb() {
        btn_add.setText("أضف");
        btn_impr.setText("طباعة");
        fx_samedi.setText("السبت");
        fx_dimanche.setText("الأحد");
        fx_lundi.setText("الإثنين");
        fx_mardi.setText("الثلاثاء");
        fx_mercredi.setText("الأربعاء");
        fx_jeudi.setText("الخميس");
        fx_vendredi.setText("الجمعة");
    }

    @FXML
    private void AjouterPlanning() throws Exception {
        // Opens DetailsPlanning.fxml in a fresh WindowsComponent through initWindow with no
        // planning id. ModifierPlanning and DetailsPlanning load the same form but pass an id.
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Planning/DetailsPlanning.fxml"));
        Parent root = fxmlLoader.load();
        DetailsPlanningController controller = fxmlLoader.getController();

        controller.initWindow(windowsTMP);
        windowsTMP.OpenWithParametrs(root, "Planning", true);
        // The board is rebuilt once OpenWithParametrs returns, and load errors are ignored as in
        // initialize.
        try {

            Calender();
        } catch (Exception e) {
        }

    }

    private void GetData() throws Exception {

        // Empties all seven lists first, so a refresh replaces the lists rather than appending to
        // them.
        dataPlanningSamedi.clear();
        dataPlanningDimanche.clear();
        dataPlanningLundi.clear();
        dataPlanningMardi.clear();
        dataPlanningMercredi.clear();
        dataPlanningJeudi.clear();
        dataPlanningVendredi.clear();

        // Expects a response object with a "data" array. A missing key makes getJSONArray throw,
        // and the exception propagates to Calender's caller.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllPlanning());
        JSONArray element = objectTMP.getJSONArray("data");

        for (int i = 0; i < element.length(); i++) {
            PlanningModel p = PlanningModel.fromJson(element.getJSONObject(i));
            // Each day is tested with a separate if, not else-if, so a planning whose
            // getJours_travail() contains both "samedi" and "lundi" goes into both lists. The test
            // uses the lowercase French day names, so an entry written any other way lands in no
            // list.
            if (p.getJours_travail().contains("samedi")) {
                dataPlanningSamedi.add(p);
            }
            if (p.getJours_travail().contains("dimanche")) {
                dataPlanningDimanche.add(p);
            }
            if (p.getJours_travail().contains("lundi")) {
                dataPlanningLundi.add(p);
            }
            if (p.getJours_travail().contains("mardi")) {
                dataPlanningMardi.add(p);
            }
            if (p.getJours_travail().contains("mercredi")) {
                dataPlanningMercredi.add(p);
            }
            if (p.getJours_travail().contains("jeudi")) {
                dataPlanningJeudi.add(p);
            }
            if (p.getJours_travail().contains("vendredi")) {
                dataPlanningVendredi.add(p);
            }

        }

    }

    /**
     * Order matters. Vider removes the old cards before GetData replaces the lists, and each day
     * method then adds cards to an empty box; without Vider every card would appear twice. If
     * GetData throws, the boxes stay cleared and empty.
     */
    private void Calender() throws Exception {
        Vider();
        GetData();
        Samedi();
        Dimanche();
        Lundi();
        Mardi();
        Mercredi();
        Jeudi();
        Vendredi();
    }

    /**
     * Stores the box's preferred width in its properties map on the first call and returns that
     * stored value on every later call. The day methods therefore always size from the original
     * width, instead of growing from the width the last refresh left behind.
     */
    private double baseWidth(HBox box) {
        box.getProperties().putIfAbsent("baseWidth", box.getPrefWidth());
        return (Double) box.getProperties().get("baseWidth");
    }

    private void Vider() {
        // removeAll with the box's own children list as argument removes every child.
        Vsamdi.getChildren().removeAll(Vsamdi.getChildren());
        VDimanche.getChildren().removeAll(VDimanche.getChildren());
        VLundi.getChildren().removeAll(VLundi.getChildren());
        VMardi.getChildren().removeAll(VMardi.getChildren());
        VMarcredi.getChildren().removeAll(VMarcredi.getChildren());
        VJeudi.getChildren().removeAll(VJeudi.getChildren());
        Vvendredi.getChildren().removeAll(Vvendredi.getChildren());
    }

    /**
     * Widens the box, then adds one card per Saturday planning. The width starts at twice the base
     * and grows by twice the base per card. With a base of 100 and 3 plannings it goes 200, 400,
     * 600, 800, that is 2 × base × (n + 1). An empty day still gets 2 × base.
     */
    private void Samedi() {
        double new_With = 2 * baseWidth(Vsamdi);
        Vsamdi.setPrefWidth(new_With);
        for (int i = 0; i < dataPlanningSamedi.size(); i++) {
            new_With = Vsamdi.getPrefWidth() + 2 * baseWidth(Vsamdi);
            Vsamdi.setPrefWidth(new_With);
            // A new CardPlanning is made for each planning because its buttons read the id from
            // that instance's Card field when clicked.
            CardPlanning c = new CardPlanning();
            VBox Vplanning = c.CreatePlanningCard(dataPlanningSamedi.get(i));
            Vsamdi.getChildren().add(Vplanning);
        }

    }

    /**
     * Same sizing and card building as Samedi, for the Sunday box and list.
     */
    private void Dimanche() {
        double new_With = 2 * baseWidth(VDimanche);
        VDimanche.setPrefWidth(new_With);
        for (int i = 0; i < dataPlanningDimanche.size(); i++) {
            new_With = VDimanche.getPrefWidth() + 2 * baseWidth(VDimanche);
            VDimanche.setPrefWidth(new_With);
            CardPlanning c = new CardPlanning();
            VBox Vplanning = c.CreatePlanningCard(dataPlanningDimanche.get(i));
            VDimanche.getChildren().add(Vplanning);
        }
    }

    /**
     * Same sizing and card building as Samedi, for the Monday box and list.
     */
    private void Lundi() {
        double new_With = 2 * baseWidth(VLundi);
        VLundi.setPrefWidth(new_With);
        for (int i = 0; i < dataPlanningLundi.size(); i++) {
            new_With = VLundi.getPrefWidth() + 2 * baseWidth(VLundi);
            VLundi.setPrefWidth(new_With);
            CardPlanning c = new CardPlanning();
            VBox Vplanning = c.CreatePlanningCard(dataPlanningLundi.get(i));
            VLundi.getChildren().add(Vplanning);
        }
    }

    /**
     * Same sizing and card building as Samedi, for the Tuesday box and list.
     */
    private void Mardi() {
        double new_With = 2 * baseWidth(VMardi);
        VMardi.setPrefWidth(new_With);
        for (int i = 0; i < dataPlanningMardi.size(); i++) {
            new_With = VMardi.getPrefWidth() + 2 * baseWidth(VMardi);
            VMardi.setPrefWidth(new_With);
            CardPlanning c = new CardPlanning();
            VBox Vplanning = c.CreatePlanningCard(dataPlanningMardi.get(i));
            VMardi.getChildren().add(Vplanning);
        }
    }

    /**
     * Same sizing and card building as Samedi, for the VMarcredi box and the Wednesday list.
     */
    private void Mercredi() {
        double new_With = 2 * baseWidth(VMarcredi);
        VMarcredi.setPrefWidth(new_With);
        for (int i = 0; i < dataPlanningMercredi.size(); i++) {
            new_With = VMarcredi.getPrefWidth() + 2 * baseWidth(VMarcredi);
            VMarcredi.setPrefWidth(new_With);
            CardPlanning c = new CardPlanning();
            VBox Vplanning = c.CreatePlanningCard(dataPlanningMercredi.get(i));
            VMarcredi.getChildren().add(Vplanning);
        }
    }

    /**
     * Same sizing and card building as Samedi, for the Thursday box and list.
     */
    private void Jeudi() {
        double new_With = 2 * baseWidth(VJeudi);
        VJeudi.setPrefWidth(new_With);
        for (int i = 0; i < dataPlanningJeudi.size(); i++) {
            new_With = VJeudi.getPrefWidth() + 2 * baseWidth(VJeudi);
            VJeudi.setPrefWidth(new_With);
            CardPlanning c = new CardPlanning();
            VBox Vplanning = c.CreatePlanningCard(dataPlanningJeudi.get(i));
            VJeudi.getChildren().add(Vplanning);
        }
    }

    /**
     * Same sizing and card building as Samedi, for the Friday box and list.
     */
    private void Vendredi() {
        double new_With = 2 * baseWidth(Vvendredi);
        Vvendredi.setPrefWidth(new_With);
        for (int i = 0; i < dataPlanningVendredi.size(); i++) {
            new_With = Vvendredi.getPrefWidth() + 2 * baseWidth(Vvendredi);
            Vvendredi.setPrefWidth(new_With);
            CardPlanning c = new CardPlanning();
            VBox Vplanning = c.CreatePlanningCard(dataPlanningVendredi.get(i));
            Vvendredi.getChildren().add(Vplanning);
        }
    }
    /**
     * An inner, non-static class, so its button handlers can call the controller's
     * ModifierPlanning, DetailsPlanning and Supprimer.
     */
    class CardPlanning { // create the Card to show a planning

        /**
         * The CSS sets the card's preferred width to 1200 and its height to 30, and shows a hand
         * cursor.
         */
        String STYLE_VBOX_MODELE_ARTICLE = "-fx-background-color: white; -fx-background-radius: 5 5 5 5;-fx-border-radius: 5 5 5 5;"
                + "-fx-pref-height:30;-fx-pref-width :1200;-fx-cursor:hand;";
        String STYLE_LABEL_DC = "-fx-alignment:CENTER-LEFT;-fx-text-fill:#000000;-fx-font:bold 15px Arial;";
        /**
         * Holds the last card this instance built. The handlers read its id at click time, so one
         * instance must build only one card.
         */
        private VBox Card;

        public VBox CreatePlanningCard(PlanningModel planning) {

            Card = new VBox();
            Card.setPadding(new Insets(5, 5, 5, 5));
            // The node id is the planning id, and it is the value handed to the edit, details and
            // delete actions.
            Card.setId(planning.getId());
            // Shows the working hours as the start and end values joined by three dashes.
            Label temps_travail = new Label(planning.getHoraire_debut() + "---" + planning.getHoraire_fin());
            temps_travail.setAlignment(Pos.CENTER);
            temps_travail.setWrapText(true);
            temps_travail.setStyle(STYLE_LABEL_DC);
            
            Label temps_pause=new Label("");
            // The pause text stays empty unless both pause bounds are non-null. The empty label is
            // still added, so every card keeps three rows.
            if(planning.getDebut_pause()!=null && planning.getFin_pause()!=null){
            temps_pause.setText(planning.getDebut_pause() + "---" + planning.getFin_pause());
            }            
            temps_pause.setAlignment(Pos.CENTER);
            temps_pause.setWrapText(true);
            temps_pause.setStyle(STYLE_LABEL_DC);

            Card.setSpacing(5);

            // Define glyph and block for Details
            FontAwesomeIconView details = new FontAwesomeIconView();
            details.setGlyphName("EYE");
            details.setFill(Color.WHITE);
            details.setSize("13");
            // Define glyph and block for Edit
            FontAwesomeIconView update = new FontAwesomeIconView();
            update.setGlyphName("PENCIL");
            update.setFill(Color.WHITE);
            update.setSize("13");
            // Define glyph and block for Delete
            FontAwesomeIconView delete = new FontAwesomeIconView();
            delete.setGlyphName("TRASH");
            delete.setFill(Color.WHITE);
            delete.setSize("13");

            // Create 3 buttons 
            JFXButton Btn_Ajouter = new JFXButton("");
            JFXButton Btn_Modifier = new JFXButton("");
            JFXButton Btn_Details = new JFXButton("");

            Btn_Ajouter.setStyle("-fx-background-color:orange;-fx-boder-ridus:12;");

            Btn_Details.setStyle("-fx-background-color:#0fa4ae;-fx-boder-ridus:12;");
            // Btn_Ajouter carries the pencil glyph and opens ModifierPlanning for this card's id.
            // Errors are only printed to the console.
            Btn_Ajouter.setOnAction((event) -> {
                try {
                    System.out.println("id card " + Card.getId());

                    ModifierPlanning(Card.getId());
                } catch (Exception ex) {
                    System.out.println("err modf " + ex);
                }

            });
            // Btn_Details carries the eye glyph and opens DetailsPlanning for this card's id.
            Btn_Details.setOnAction((event) -> {
                try {

                    DetailsPlanning(Card.getId());
                } catch (Exception ex) {
                    System.out.println("err modf " + ex);
                }

            });
            Btn_Modifier.setStyle("-fx-background-color:red;-fx-boder-ridus:12;");
            // Btn_Modifier carries the trash glyph and deletes through Supprimer, which asks for
            // confirmation first.
            Btn_Modifier.setOnAction((event) -> {
                try {
                    Supprimer(Card.getId());
                } catch (Exception ex) {
                    System.out.println("err supp " + ex);
                }

            });
            Btn_Modifier.setGraphic(delete);
            Btn_Ajouter.setGraphic(update);
            Btn_Details.setGraphic(details);
            HBox action = new HBox();
            action.setSpacing(5);
            // From left to right the buttons are details, edit, delete.
            action.getChildren().addAll(Btn_Details, Btn_Ajouter,
                    Btn_Modifier);

            action.setAlignment(Pos.CENTER);
            HBox Hdesg = new HBox();
            Hdesg.setAlignment(Pos.CENTER);
            Hdesg.getChildren().add(temps_travail);
            HBox Hpause = new HBox();
            Hpause.setAlignment(Pos.CENTER);
            Hpause.getChildren().add(temps_pause);

            // ombrage de card planning
            DropShadow show = new DropShadow();
            // A soft shadow, 30% black, offset 6 pixels right and 6 pixels down.
            show.setOffsetX(6.0);
            show.setOffsetY(6.0);
            show.setColor(Color.rgb(0, 0, 0, 0.3));
            show.setRadius(6.0);
            show.setBlurType(BlurType.GAUSSIAN);
            Card.setEffect(show);
            // From top to bottom the card shows the action buttons, the working hours and the
            // pause.
            Card.getChildren().addAll(action, Hdesg, Hpause);
            Card.setStyle(STYLE_VBOX_MODELE_ARTICLE);

            return Card;
        }

    }

    private void Supprimer(String id) throws Exception {

        // The confirmation texts are set for "fr" or "arb". Any other language keeps the Alert's
        // default title, header and content.
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            alert.setTitle("Avertissement");
            alert.setHeaderText("Suppression :   ");
            alert.setContentText("Voulez-vous vraiment supprimer cet element ?");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            alert.setTitle("تحذير");
            alert.setHeaderText("حذف :   ");
            alert.setContentText("هل أنت متأكد أنك تريد حذف هذا العنصر؟");
        }
        alert.showAndWait();

        // Continues only when the chosen button's text is exactly "OK". Cancel, or any other
        // button text, leaves the planning in place.
        if (alert.getResult().getText().equals("OK")) {
            try {
                // The server's response string is shown as the message body, then the board is
                // rebuilt. A failed request or refresh is only printed to the console.
                String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeletePlanning(id));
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
                Calender();
            } catch (Exception ex) {
                System.out.println("err supp " + ex);
            }
        }
    }

    @FXML
    private void ModifierPlanning(String Idplanning) throws Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Planning/DetailsPlanning.fxml"));
        Parent root = fxmlLoader.load();
        DetailsPlanningController controller = fxmlLoader.getController();

        controller.initForUpdate(windowsTMP,Idplanning);
        windowsTMP.OpenWithParametrs(root, "Planning", true);
        try {
            Calender();
        } catch (Exception ex) {
            System.out.println("err modf " + ex);
        }
    }

    @FXML
    private void DetailsPlanning(String Idplanning) throws Exception {

        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Planning/DetailsPlanning.fxml"));
        Parent root = fxmlLoader.load();
        DetailsPlanningController controller = fxmlLoader.getController();

        controller.initForDetails(windowsTMP, Idplanning);
        windowsTMP.OpenWithParametrs(root, "Planning", true);
    }
    /**
     * Called on each print to fetch the store information. Expects a "data" object in the response
     * and builds a Magasin from it.
     */
    private Magasin GetInfoMagasin() throws Exception {

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteGetInfosMagasin());

        JSONObject data = objectTMP.getJSONObject("data");
        Magasin magasin;
        magasin = Magasin.fromJson(data);
        return magasin;
    }

    @FXML
    private void ImprimerPlanning() throws Exception {

        // Builds one report row per day, from Saturday to Friday, using the lists of the last
        // refresh. Apart from the store information, no data is fetched for the print.
        List<DayDetailRow> dataList = new ArrayList<>();
        String details = "";
        // Joins the day's planning details with two blank lines between entries. Details A and B
        // give "A\n\n\nB", a single entry gives just its details, and an empty day gives an empty
        // string but still adds a row.
        for (int i = 0; i < dataPlanningSamedi.size(); i++) {
            if (i == 0) {
                details += dataPlanningSamedi.get(i).getDetails();
            } else {
                details += "\n\n\n" + dataPlanningSamedi.get(i).getDetails();
            }
        }
        dataList.add(new DayDetailRow("Samedi", details));

        details = "";
        for (int i = 0; i < dataPlanningDimanche.size(); i++) {
            if (i == 0) {
                details += dataPlanningDimanche.get(i).getDetails();
            } else {
                details += "\n\n\n" + dataPlanningDimanche.get(i).getDetails();
            }
        }
        dataList.add(new DayDetailRow("Dimanche", details));
        
        
        
        details = "";
        for (int i = 0; i < dataPlanningLundi.size(); i++) {
            if (i == 0) {
                details += dataPlanningLundi.get(i).getDetails();
            } else {
                details += "\n\n\n" + dataPlanningLundi.get(i).getDetails();
            }
        }
        dataList.add(new DayDetailRow("Lundi", details));
        
        
        details = "";
        for (int i = 0; i < dataPlanningMardi.size(); i++) {
            if (i == 0) {
                details += dataPlanningMardi.get(i).getDetails();
            } else {
                details += "\n\n\n" + dataPlanningMardi.get(i).getDetails();
            }
        }
        dataList.add(new DayDetailRow("Mardi", details));
        
        details = "";
        for (int i = 0; i < dataPlanningMercredi.size(); i++) {
            if (i == 0) {
                details += dataPlanningMercredi.get(i).getDetails();
            } else {
                details += "\n\n\n" + dataPlanningMercredi.get(i).getDetails();
            }
        }
        dataList.add(new DayDetailRow("Mercredi", details));
        details = "";
        for (int i = 0; i < dataPlanningJeudi.size(); i++) {
            if (i == 0) {
                details += dataPlanningJeudi.get(i).getDetails();
            } else {
                details += "\n\n\n" + dataPlanningJeudi.get(i).getDetails();
            }
        }
        dataList.add(new DayDetailRow("Jeudi", details));   
        details = "";
        for (int i = 0; i < dataPlanningVendredi.size(); i++) {
            if (i == 0) {
                details += dataPlanningVendredi.get(i).getDetails();
            } else {
                details += "\n\n\n" + dataPlanningVendredi.get(i).getDetails();
            }
        }
        dataList.add(new DayDetailRow("Vendredi", details));

        // The rows go to the report as the "dailyDataSource" parameter. The main fill uses a
        // JREmptyDataSource, which supplies a single empty record.
        JRBeanCollectionDataSource tableDataSource = new JRBeanCollectionDataSource(dataList);
        Map<String, Object> para = new HashMap<>();

        para.put("dailyDataSource", tableDataSource);
        
        // Today's date in ISO form, for example 2024-03-05 becomes "2024-03-05".
        para.put("Date", LocalDate.now().toString());
        para.put("Modele", "Emploi du temps");
        para.put("imagelogo", FXMLLoginController.user.getLogo());
        Magasin magasin = this.GetInfoMagasin();
        para.put("Entreprise", magasin.getNomMagasin());
        // RC, NIF, NIS and Adresse fall back to "Indéfini" when they hold the text "null". Tel,
        // Te2 and Email fall back only when they are Java null, and Tel and Te2 both receive the
        // store's phone number.
        para.put("RC", !"null".equals(FXMLLoginController.user.getRc()) ? (FXMLLoginController.user.getRc()) : "Indéfini");
        para.put("NIF", !"null".equals(FXMLLoginController.user.getNif()) ? FXMLLoginController.user.getNif() : "Indéfini");
        para.put("NIS", !"null".equals(FXMLLoginController.user.getNis()) ? FXMLLoginController.user.getNis() : "Indéfini");
        para.put("Adresse", !"null".equals(magasin.getAdresse()) ? magasin.getAdresse() : "Indéfini");
        para.put("Tel", magasin.getTelephone() != null ? magasin.getTelephone() : "Indéfini");
        para.put("Te2", magasin.getTelephone() != null ? magasin.getTelephone() : "Indéfini");
        para.put("Email", magasin.getEmail() != null ? magasin.getEmail() : "Indéfini");

        // Uses "/" rather than "Indéfini" when the tax article value is null.
        para.put("articles_imposition", FXMLLoginController.user.getArticleImposition() != null ? FXMLLoginController.user.getArticleImposition() : "/");

        // The template is read from a path relative to the working directory and compiled on every
        // print, so Fichier/ImpressionPlanning.jrxml must exist where the application runs.
        JasperDesign jasdi = JRXmlLoader.load("Fichier/ImpressionPlanning.jrxml");
        JasperReport js = (JasperCompileManager.compileReport(jasdi));
        JasperPrint jp = JasperFillManager.fillReport(js, para, new JREmptyDataSource());
        new JasperViewer(jp, false);
        // Passing false keeps the JVM running when the viewer window is closed.
        JasperViewer.viewReport(jp, false);

    }

}
