/*
 * Builds a statistics screen. It fetches aggregated figures over HTTP through NetworkApi and
 * ExternalRoute, turns each JSON answer into model objects, and draws them as JavaFX bar charts in
 * a grid, each with a button that saves that chart as a PNG. The logged-in user's subscription
 * type, read from FXMLLoginController.user, decides which sales or service charts are added. The
 * expenses chart and the payments chart are requested for every user. The two date pickers filter
 * the expenses, top-sales and service-type charts. A parallel set of methods ending in IMP repeats
 * the same fetch-and-chart steps without buttons, stacks the charts in a VBox and sends that VBox
 * to a printer.
 */
package torlabex.statistique;

import com.jfoenix.controls.JFXDatePicker;

import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ExemplaireModel;
import torlabex.Models.ModeleTypeCharge;
import torlabex.Models.ServiceModele;
import torlabex.Models.TypeServiceModele;
import torlabex.Models.VenteModel;
import torlabex.Models.VersementModel;
import torlabex.Routage.ExternalRoute;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.print.PrinterJob;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatistiqueController implements Initializable
{

    /**
     * Start of the filter range. When set, its LocalDate.toString form (ISO year-month-day) is
     * passed to the route builders. When empty, an empty string is passed instead.
     */
    @FXML
    private JFXDatePicker date_debutGraph;
    /**
     * End of the filter range. It follows the same conversion as the start date, including the
     * empty string when no date is picked.
     */
    @FXML
    private JFXDatePicker date_finGraph;
    /**
     * Screen grid with two columns and two rows. GridPane.add takes column then row, so the cells
     * are (0,0) expenses, (1,0) top sales or service types, (0,1) payments, and (1,1) sales or
     * services per month.
     */
    @FXML
    private GridPane GridStatistique;

    /**
     * Off-screen layout target for printing. The IMP methods append bare charts to it in call
     * order, and ImprimerAllCharts prints it as one page.
     */
    @FXML
    private VBox listeCharts;

    /**
     * Passed as the owner window of the save dialog. FileChooser accepts a null owner, in which
     * case the dialog opens without a parent window.
     */
    private static Stage stage;

    /**
     * Draws the charts first and only then attaches the date listeners. If Statistique throws, the
     * catch below logs it and ChangerDate is skipped, so date changes will never trigger a
     * refresh.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        try {
            Statistique();
            ChangerDate();
        } catch (Exception ex) {
            Logger.getLogger(StatistiqueController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Rebuilds the whole grid from fresh server data. Chart methods that wrap their work in
     * try/catch swallow their own errors. GrapheVenteParType and GrapheVersement do not, so an
     * exception in GrapheVenteParType propagates and GrapheVersement is never reached.
     */
    private void Statistique() throws Exception
    {
        // Each chart method adds a new BorderPane at a fixed cell. Without clearing first, every
        // refresh would stack new charts on top of the old ones in the same cells.
        GridStatistique.getChildren().clear();
        TypeDepenses();

        // Both "stock" and "stock_service" get the stock charts. Only the exact value "service"
        // gets the service charts. The two branches fill the same cells (1,0) and (1,1), so at
        // most one branch's charts occupy them.
        if(FXMLLoginController.user.getTypeAbonnement().equals("stock") || FXMLLoginController.user.getTypeAbonnement().equals("stock_service"))
        {
            TopVentes();
            GrapheVenteParType();
        }
        if(FXMLLoginController.user.getTypeAbonnement().equals("service"))
        {
            TypeService();
            GraphePrestationParType();
        }

        // Called last, so it is skipped if an earlier step throws out of this method.
        GrapheVersement();

    }

    /**
     * Draws total amount paid per expense type for the picked date range and places it in cell
     * (0,0). Every failure is caught at the end, so this chart can never stop the charts that
     * follow.
     */
    private void TypeDepenses() throws Exception {
        try
        {
            ObservableList<ModeleTypeCharge>datatype= FXCollections.observableArrayList();
            // A missing start or end date becomes an empty string rather than null, so the route
            // can be built whether zero, one or both dates are picked.
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteSommeCharge(date_debutGraph.getValue() != null? date_debutGraph.getValue().toString():"",date_finGraph.getValue() != null?date_finGraph.getValue().toString():""));
            // Each element of the "versements" array holds a nested "type" object, which is parsed
            // into the model, and a "montant_total" value. That value is stored as text through
            // toString whether it arrived as a number or a string.
            JSONArray element = objectTMP.getJSONArray("versements");
            for(int i=0; i<element.length();i++)
            {
                ModeleTypeCharge ele=ModeleTypeCharge.fromJson(element.getJSONObject(i).getJSONObject("type"));
                ele.setSommeMontant(element.getJSONObject(i).get("montant_total").toString());
                datatype.add(ele);
            }
            final CategoryAxis xAxis = new CategoryAxis();
            xAxis.setLabel("Type de dépenses");
            xAxis.setStyle("-fx-font:bold 14px Arial;");
            final NumberAxis yAxis = new NumberAxis();
            yAxis.setLabel("Montant payé");
            yAxis.setStyle("-fx-font:bold 14px Arial;");
            final BarChart<String,Number> barChart = new BarChart<>(xAxis,yAxis);
            barChart.setStyle("  -fx-bar-fill: #9C27B0;");
            barChart.setTitle("Graphe des types de dépenses");
            // Raw-typed series. The data points added below carry String categories and Number
            // values, matching the chart's generic types.
            XYChart.Series series=new XYChart.Series();
            barChart.setLegendVisible(false);
            barChart.setStyle("-fx-font:bold");
            series.setName("Montant payé");
            for(ModeleTypeCharge type : datatype)
            {
                // The designation becomes the bar's category and the stored text is parsed back to
                // a double. A non-numeric total throws NumberFormatException, which the catch
                // below absorbs, leaving the cell empty.
                final XYChart.Data<String,Number>  data= new XYChart.Data<>(type.getDesignation(),Double.parseDouble(type.getSommeMontant()));
                series.getData().add(data);
                // A bar's node does not exist until the chart lays out the data, which happens
                // after the series is added to the chart. Listening on nodeProperty lets the
                // colour be applied as soon as the node appears, and the null check skips the
                // moment it is removed.
                data.nodeProperty().addListener((observable, oldValue, newValue) -> {
                    if (newValue != null) {
                        newValue.setStyle("-fx-bar-fill:#581845;");
                    }
                });

            }
            // Each chart gets its own button above it. Its handler closes over this particular
            // chart, so pressing it exports only that chart.
            final Button printButton = new Button("Imprimer le graphe ci-dessous");
            printButton.setStyle("-fx-background-color: blue;-fx-background-radius:8;-fx-text-fill:white;-fx-font-weight:bold");
            HBox Hbnt = new HBox();
            Hbnt.setAlignment(Pos.CENTER);
            Hbnt.getChildren().add(printButton);
            BorderPane root = new BorderPane();
            // The series is attached before the BorderPane is placed in the grid. This is what
            // makes the chart create the bar nodes that the listeners above colour.
            barChart.getData().add(series);
            root.setCenter(barChart);
            root.setTop(Hbnt);

            printButton.setOnAction(event -> exportWithChooser(barChart));

            GridStatistique.add(root,0,0);

        }
        catch (Exception ex)
        {
            // Errors are only printed to standard output. The grid cell stays empty and the next
            // chart is still drawn.
            System.out.println("err type depenses :"+ex);
        }

    }

    /**
     * Draws monthly payments (Versements) and collections (Encaissements) side by side in cell
     * (0,1). The route takes no date arguments, so this chart ignores the date pickers. It has no
     * try/catch, so any parse or network error propagates to the caller.
     */
    private void GrapheVersement() throws Exception{
        ObservableList<VersementModel>dataV= FXCollections.observableArrayList();
        ObservableList<VersementModel>dataE= FXCollections.observableArrayList();
        // The answer is expected under "data" with two arrays, "Versements" and "Encaissements",
        // each entry carrying a month label and an amount.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteVersement()).getJSONObject("data");
        final JSONArray listeVersements = objectTMP.getJSONArray("Versements");
        for(int i=0;i<listeVersements.length();i++)
        {
            dataV.add(VersementModel.fromJsonGraphe(listeVersements.getJSONObject(i)));
        }
        final JSONArray listeEncaissements = objectTMP.getJSONArray("Encaissements");
        for(int i=0;i<listeEncaissements.length();i++)
        {
            dataE.add(VersementModel.fromJsonGraphe(listeEncaissements.getJSONObject(i)));
        }

        // Month labels are parsed as a full French month name followed by a four-digit year. Any
        // label in another shape makes YearMonth.parse throw DateTimeParseException.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MMMM yyyy", java.util.Locale.FRENCH);

        // Trier les observablesList de vos deux ObservableList en fonction des dates au format "MMMM yyyy"
        dataV.sort(Comparator.comparing(op -> YearMonth.parse(op.getMois(), formatter)));
        // Parsing the labels here means a single malformed month in either list aborts the whole
        // chart before anything is drawn.
        dataE.sort(Comparator.comparing(op -> YearMonth.parse(op.getMois(), formatter)));

        final CategoryAxis xAxis = new CategoryAxis();
        xAxis.setLabel("Type de versement");
        xAxis.setStyle("-fx-font:bold 14px Arial;");
        final NumberAxis yAxis = new NumberAxis();
        yAxis.setLabel("Total");
        yAxis.setStyle("-fx-font:bold 14px Arial;");
        final BarChart<String,Number> barChart = new BarChart<>(xAxis,yAxis);
        barChart.setTitle("Graphe des versements par type");
        barChart.setLegendVisible(true);
        barChart.setStyle("-fx-font:bold");

        // The union of months from both lists is collected so that both series can share one
        // category list. A month present in only one list still gets a slot.
        Set<String> allDates = new HashSet<>();
        for (VersementModel op : dataV) {
            allDates.add(op.getMois());
        }
        for (VersementModel op : dataE) {
            allDates.add(op.getMois());
        }

        // The months are sorted by their parsed YearMonth rather than alphabetically, so they
        // appear in chronological order. As text, month names would sort by their spelling instead
        // of by time of year.
        List<String> sortedDates = allDates.stream()
                .sorted(Comparator.comparing(dateStr -> YearMonth.parse(dateStr, formatter)))
                .collect(Collectors.toList());

        // Looks up each month's payment amount. If the same month appears twice in the list, the
        // later entry overwrites the earlier one.
        Map<String, Double> serie1Map = new HashMap<>();
        for (VersementModel op : dataV) {
            serie1Map.put(op.getMois(), Double.parseDouble(op.getMontant()));
        }

        // Same lookup for collections, with the same last-one-wins rule for repeated months.
        Map<String, Double> serie2Map = new HashMap<>();
        for (VersementModel op : dataE) {
            serie2Map.put(op.getMois(), Double.parseDouble(op.getMontant()));
        }

        XYChart.Series<String, Number> series1 = new XYChart.Series<>();
        series1.setName("Série 1");

        XYChart.Series<String, Number> series2 = new XYChart.Series<>();
        series2.setName("Série 2");

        // Both series get one point per month in the shared sorted order, with 0.0 for a missing
        // month. For example, if payments cover months A and B and collections cover B and C, the
        // categories are A, B and C. Payments then read (A value, B value, 0) and collections read
        // (0, B value, C value), which keeps the bars paired.
        for (String date : sortedDates) {
            series1.getData().add(new XYChart.Data<>(date, serie1Map.getOrDefault(date, 0.0)));
            series2.getData().add(new XYChart.Data<>(date, serie2Map.getOrDefault(date, 0.0)));
        }

        series1.setName("Versements");
        series2.setName("Encaissements");
        // Zero gaps place the paired bars of each month flush against each other and against the
        // neighbouring months.
        barChart.setCategoryGap(0);
        barChart.setBarGap(0);

        barChart.getData().addAll(series1, series2);

        // getResource resolves the name relative to this class's package. If the stylesheet is
        // absent, it returns null and toExternalForm throws.
        String css = this.getClass().getResource("chartStyles.css").toExternalForm();
        barChart.getStylesheets().add(css);

        final Button printButton = new Button("Imprimer le graphe ci-dessous");
        printButton.setStyle("-fx-background-color: blue;-fx-background-radius:8;-fx-text-fill:white;-fx-font-weight:bold");
        HBox Hbnt = new HBox();
        Hbnt.setAlignment(Pos.CENTER);
        Hbnt.getChildren().add(printButton);
        BorderPane root = new BorderPane();
        root.setCenter(barChart);
        root.setTop(Hbnt);

        printButton.setOnAction(event -> exportWithChooser(barChart));

        // Occupies column 0, row 1, below the expenses chart.
        GridStatistique.add(root,0,1);
    }

    /**
     * Registers identical refresh logic on both pickers. A redraw happens when both dates are set
     * or both are empty. While exactly one date is set, nothing is reloaded, so a half-entered
     * range never triggers requests.
     */
    private void ChangerDate()
    {
        date_debutGraph.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                // Reads both pickers' current values rather than newValue, because the condition
                // depends on the other picker as well.
                if(date_debutGraph.getValue() != null && date_finGraph.getValue() != null)
                {
                    try {
                        Statistique();
                    } catch (Exception ex) {
                        System.out.println("err filtrage graphe :"+ex);
                    }
                }
                // Clearing both dates redraws the charts without a date filter. The two conditions
                // cannot both hold, so each change triggers at most one rebuild.
                if(date_debutGraph.getValue() == null && date_finGraph.getValue() == null)
                {
                    try {
                        Statistique();
                    } catch (Exception ex) {
                        System.out.println("err filtrage graphe :"+ex);
                    }
                }
            }
        });

        // Mirrors the start-date listener, so the rebuild fires no matter which picker completes
        // or clears the range.
        date_finGraph.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                if(date_debutGraph.getValue() != null && date_finGraph.getValue() != null)
                {
                    try {
                        Statistique();
                    } catch (Exception ex) {
                        System.out.println("err filtrage graphe :"+ex);
                    }
                }
                if(date_debutGraph.getValue() == null && date_finGraph.getValue() == null)
                {
                    try {
                        Statistique();
                    } catch (Exception ex) {
                        System.out.println("err filtrage graphe :"+ex);
                    }
                }
            }
        });

    }

    /**
     * Draws quantity sold per product reference for the picked range in cell (1,0). Like the
     * expenses chart, it catches its own errors and prints them.
     */
    private void TopVentes() throws  Exception
    {
        try {
            ObservableList<ExemplaireModel> dataProduit= FXCollections.observableArrayList();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteTopVentes(date_debutGraph.getValue() != null? date_debutGraph.getValue().toString():"",date_finGraph.getValue() != null?date_finGraph.getValue().toString():""));
            // Each entry of "data" is read only for "quantite_vendue" and "reference". Both are
            // stored as text in a fresh model object.
            final JSONArray element = objectTMP.getJSONArray("data");
            for(int i=0; i<element.length();i++)
            {
                ExemplaireModel ele=new ExemplaireModel();
                ele.setQuantiteVendu(element.getJSONObject(i).get("quantite_vendue").toString());
                // The product reference is stored as the designation, so it becomes the bar's
                // category label.
                ele.setDesignation(element.getJSONObject(i).get("reference").toString());
                dataProduit.add(ele);
            }

            final CategoryAxis xAxis = new CategoryAxis();
            xAxis.setLabel("Référence de produit");
            xAxis.setStyle("-fx-font:bold 14px Arial;");
            final NumberAxis yAxis = new NumberAxis();
            yAxis.setLabel("Montant payé");
            yAxis.setStyle("-fx-font:bold 14px Arial;");
            final BarChart<String,Number> barChart = new BarChart<>(xAxis,yAxis);
            barChart.setTitle("Graphe des meilleures ventes");
            XYChart.Series series = new XYChart.Series();
            barChart.setLegendVisible(false);
            barChart.setStyle("-fx-font:bold");
            series.setName("Quantité vendue");
            for(ExemplaireModel produit : dataProduit)
            {
                // The quantity text is parsed to a double. A non-numeric value is caught below and
                // leaves the cell empty.
                final XYChart.Data<String,Number>  data= new XYChart.Data<>(produit.getDesignation(),Double.parseDouble(produit.getQuantiteVendu()));
                series.getData().add(data);
                data.nodeProperty().addListener((observable, oldValue, newValue) -> {
                    if (newValue != null) {
                        newValue.setStyle("-fx-bar-fill:#04225a;");
                    }
                });

            }
            barChart.getData().add(series);

            final Button printButton = new Button("Imprimer le graphe ci-dessous");
            printButton.setStyle("-fx-background-color: blue;-fx-background-radius:8;-fx-text-fill:white;-fx-font-weight:bold");
            HBox Hbnt = new HBox();
            Hbnt.setAlignment(Pos.CENTER);
            Hbnt.getChildren().add(printButton);
            BorderPane root = new BorderPane();
            root.setCenter(barChart);
            root.setTop(Hbnt);

            printButton.setOnAction(event -> exportWithChooser(barChart));

            // Uses cell (1,0), the same cell as TypeService. The subscription check in Statistique
            // keeps the two from being drawn together.
            GridStatistique.add(root,1,0);
        }catch (Exception ex)
        {
            System.out.println("err type depenses :"+ex);
        }
    }

    /**
     * Draws the number of services delivered per service type for the picked range in cell (1,0).
     * Errors are caught and printed.
     */
    private void TypeService() throws  Exception
    {
        try
        {
            ObservableList<TypeServiceModele>datatype= FXCollections.observableArrayList();
            // The route receives the same start/end strings as the other filtered charts, with an
            // empty string for a missing date.
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteTopService(date_debutGraph.getValue() != null? date_debutGraph.getValue().toString():"",date_finGraph.getValue() != null?date_finGraph.getValue().toString():""));
            JSONArray element = objectTMP.getJSONArray("data");
            for(int i=0; i<element.length();i++)
            {
                // The whole entry is parsed into the model, and "nombre_prestations" is then read
                // separately as text.
                TypeServiceModele ele=TypeServiceModele.fromJson(element.getJSONObject(i));
                ele.setNbrPrestation(element.getJSONObject(i).get("nombre_prestations").toString());
                datatype.add(ele);
            }
            final CategoryAxis xAxis = new CategoryAxis();
            xAxis.setLabel("Type de service");
            xAxis.setStyle("-fx-font:bold 14px Arial;");
            final NumberAxis yAxis = new NumberAxis();
            yAxis.setLabel("Nombre de ventes");
            yAxis.setStyle("-fx-font:bold 14px Arial;");
            final BarChart<String,Number> barChart = new BarChart<>(xAxis,yAxis);
            barChart.setStyle("  -fx-bar-fill: #9C27B0;");
            barChart.setTitle("Graphe des types service");
            XYChart.Series series=new XYChart.Series();
            barChart.setLegendVisible(false);
            barChart.setStyle("-fx-font:bold");
            series.setName("Nombre préstation");
            for(TypeServiceModele type : datatype)
            {
                // The count text is parsed to a double for the Number axis. A parse failure ends
                // the method through the catch below.
                final XYChart.Data<String,Number>  data= new XYChart.Data<>(type.getDesignation(),Double.parseDouble(type.getNbrPrestation()));
                series.getData().add(data);
                data.nodeProperty().addListener((observable, oldValue, newValue) -> {
                    if (newValue != null) {
                        newValue.setStyle("-fx-bar-fill:#04225a;");
                    }
                });
            }
            barChart.getData().add(series);

            final Button printButton = new Button("Imprimer le graphe ci-dessous");
            printButton.setStyle("-fx-background-color: blue;-fx-background-radius:8;-fx-text-fill:white;-fx-font-weight:bold");
            HBox Hbnt = new HBox();
            Hbnt.setAlignment(Pos.CENTER);
            Hbnt.getChildren().add(printButton);
            BorderPane root = new BorderPane();
            root.setCenter(barChart);
            root.setTop(Hbnt);

            printButton.setOnAction(event -> exportWithChooser(barChart));

            // Same cell as TopVentes, which runs only for the stock subscriptions.
            GridStatistique.add(root,1,0);
        }
        catch (Exception ex)
        {
            System.out.println("err type service :"+ex);
        }
    }

    /**
     * Draws monthly sale counts split into four sale kinds in cell (1,1). The route takes no
     * dates, so the pickers do not affect it. It has no try/catch, so a failure here also stops
     * GrapheVersement in Statistique.
     */
    private void GrapheVenteParType() throws Exception{
        ObservableList<VenteModel>dataVenteFacture= FXCollections.observableArrayList();
        ObservableList<VenteModel>dataVenteNonFacture= FXCollections.observableArrayList();
        ObservableList<VenteModel>dataVenteFacilite= FXCollections.observableArrayList();
        ObservableList<VenteModel>dataVenteParCommande= FXCollections.observableArrayList();

        // The four arrays are read by fixed key names. getJSONArray throws JSONException if any
        // key is missing, which aborts the chart.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteVenteParTypeMois()).getJSONObject("data");
        final JSONArray listeVenteFacture = objectTMP.getJSONArray("Vente_comptoir_facture");
        for(int i=0;i<listeVenteFacture.length();i++)
        {
            dataVenteFacture.add(VenteModel.fromJsonGraphe(listeVenteFacture.getJSONObject(i)));
        }
        final JSONArray listeVenteNonFacture = objectTMP.getJSONArray("Vente_comptoir_non_facture");
        for(int i=0;i<listeVenteNonFacture.length();i++)
        {
            dataVenteNonFacture.add(VenteModel.fromJsonGraphe(listeVenteNonFacture.getJSONObject(i)));
        }

        final JSONArray listeVenteFacilite = objectTMP.getJSONArray("Vente_facilite");
        for(int i=0;i<listeVenteFacilite.length();i++)
        {
            dataVenteFacilite.add(VenteModel.fromJsonGraphe(listeVenteFacilite.getJSONObject(i)));
        }
        final JSONArray listeVenteParCommande = objectTMP.getJSONArray("Vente_par_commande");
        for(int i=0;i<listeVenteParCommande.length();i++)
        {
            dataVenteParCommande.add(VenteModel.fromJsonGraphe(listeVenteParCommande.getJSONObject(i)));
        }

        final CategoryAxis xAxis = new CategoryAxis();
        xAxis.setLabel("Type de vente");
        xAxis.setStyle("-fx-font:bold 14px Arial;");
        final NumberAxis yAxis = new NumberAxis();
        yAxis.setLabel("Nombre de ventes");
        yAxis.setStyle("-fx-font:bold 14px Arial;");
        final BarChart<String,Number> barChart = new BarChart<>(xAxis,yAxis);
        barChart.setTitle("Graphe nombre de ventes par type");
        barChart.setLegendVisible(true);
        barChart.setStyle("-fx-font:bold");
        XYChart.Series<String,Number> series1 = new XYChart.Series();
        XYChart.Series<String,Number> series2 = new XYChart.Series();
        XYChart.Series<String,Number> series3 = new XYChart.Series();
        XYChart.Series<String,Number> series4 = new XYChart.Series();

        for(VenteModel type : dataVenteFacture)
        {
            // Each series uses the entry's month label as its category, in the order the server
            // sent it. Unlike the payments chart, months are neither sorted nor zero-filled here.
            final XYChart.Data<String,Number>  chart= new XYChart.Data<>(type.getMois(),Double.parseDouble(type.getNombreVente()));
            series1.getData().add(chart);
        }
        for(VenteModel type : dataVenteNonFacture)
        {
            final XYChart.Data<String,Number>  chart= new XYChart.Data<>(type.getMois(),Double.parseDouble(type.getNombreVente()));
            series2.getData().add(chart);
        }
        for(VenteModel type : dataVenteFacilite)
        {
            final XYChart.Data<String,Number>  chart= new XYChart.Data<>(type.getMois(),Double.parseDouble(type.getNombreVente()));
            series3.getData().add(chart);
        }
        for(VenteModel type : dataVenteParCommande)
        {
            final XYChart.Data<String,Number>  chart= new XYChart.Data<>(type.getMois(),Double.parseDouble(type.getNombreVente()));
            series4.getData().add(chart);
        }
        // Series names are set after the data; they become the legend labels shown because the
        // legend is enabled above.
        series1.setName("Vente Facture");
        series2.setName("Vente non facture");
        series3.setName("Vente par facilite");
        series4.setName("Vente par commande");
        // Zero gaps keep the four bars of a month adjacent.
        barChart.setCategoryGap(0);
        barChart.setBarGap(0);

        barChart.getData().addAll(series1, series2,series3,series4);

        // Loads a stylesheet from this class's package; a missing resource makes toExternalForm
        // throw.
        String css = this.getClass().getResource("chartTypeVente.css").toExternalForm();
        barChart.getStylesheets().add(css);

        final Button printButton = new Button("Imprimer le graphe ci-dessous");
        printButton.setStyle("-fx-background-color: blue;-fx-background-radius:8;-fx-text-fill:white;-fx-font-weight:bold");
        HBox Hbnt = new HBox();
        Hbnt.setAlignment(Pos.CENTER);
        Hbnt.getChildren().add(printButton);
        BorderPane root = new BorderPane();
        root.setCenter(barChart);
        root.setTop(Hbnt);

        printButton.setOnAction(event -> exportWithChooser(barChart));

        // Fills column 1, row 1, the cell shared with GraphePrestationParType.
        GridStatistique.add(root,1,1);
    }

    /**
     * Draws monthly counts of invoiced and non-invoiced services as two series in cell (1,1). The
     * route takes no dates, and errors propagate to the caller.
     */
    private void GraphePrestationParType() throws Exception{
        ObservableList<ServiceModele>dataPrestationFacture= FXCollections.observableArrayList();
        ObservableList<ServiceModele>dataPrestationNonFacture= FXCollections.observableArrayList();

        // Expects "Prestations_facturees" and "Prestations_non_facturees" under "data". The local
        // variable names reuse the sale wording but hold service entries.
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRoutePrestationParTypeMois()).getJSONObject("data");
        final JSONArray listeVenteFacture = objectTMP.getJSONArray("Prestations_facturees");
        for(int i=0;i<listeVenteFacture.length();i++)
        {
            dataPrestationFacture.add(ServiceModele.fromJsonGraphe(listeVenteFacture.getJSONObject(i)));
        }
        final JSONArray listeVenteNonFacture = objectTMP.getJSONArray("Prestations_non_facturees");
        for(int i=0;i<listeVenteNonFacture.length();i++)
        {
            dataPrestationNonFacture.add(ServiceModele.fromJsonGraphe(listeVenteNonFacture.getJSONObject(i)));
        }

        final CategoryAxis xAxis = new CategoryAxis();
        xAxis.setLabel("Préstation Facture / Préstation non facture");
        xAxis.setStyle("-fx-font:bold 14px Arial;");
        final NumberAxis yAxis = new NumberAxis();
        yAxis.setLabel("Nombre de ventes");
        yAxis.setStyle("-fx-font:bold 14px Arial;");
        final BarChart<String,Number> barChart = new BarChart<>(xAxis,yAxis);
        barChart.setTitle("Graphique du nombre de ventes de services");
        barChart.setLegendVisible(true);
        barChart.setStyle("-fx-font:bold");
        XYChart.Series<String,Number> series1 = new XYChart.Series();
        XYChart.Series<String,Number> series2 = new XYChart.Series();

        for(ServiceModele type : dataPrestationFacture)
        {
            // The month label is the category and the count text is parsed to a double. A bad
            // number throws out of the method.
            final XYChart.Data<String,Number>  chart= new XYChart.Data<>(type.getMois(),Double.parseDouble(type.getNombreVente()));
            series1.getData().add(chart);
        }
        for(ServiceModele type : dataPrestationNonFacture)
        {
            final XYChart.Data<String,Number>  chart= new XYChart.Data<>(type.getMois(),Double.parseDouble(type.getNombreVente()));
            series2.getData().add(chart);
        }

        series1.setName("Préstation Facture");
        series2.setName("Préstation non facture");
        barChart.setCategoryGap(0);
        barChart.setBarGap(0);

        barChart.getData().addAll(series1, series2);

        // Shares the stylesheet used by the sale-kind chart.
        String css = this.getClass().getResource("chartTypeVente.css").toExternalForm();
        barChart.getStylesheets().add(css);

        final Button printButton = new Button("Imprimer le graphe ci-dessous");
        printButton.setStyle("-fx-background-color: blue;-fx-background-radius:8;-fx-text-fill:white;-fx-font-weight:bold");
        HBox Hbnt = new HBox();
        Hbnt.setAlignment(Pos.CENTER);
        Hbnt.getChildren().add(printButton);
        BorderPane root = new BorderPane();
        root.setCenter(barChart);
        root.setTop(Hbnt);

        printButton.setOnAction(event -> exportWithChooser(barChart));

        // Same cell as GrapheVenteParType; only one of them runs for a given subscription.
        GridStatistique.add(root,1,1);
    }

    /**
     * Saves one chart as a PNG chosen through a save dialog. It captures the chart as currently
     * rendered, at its on-screen size.
     */
    private void exportWithChooser(BarChart<String, Number> chart) {
        // Créer le FileChooser
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Enregistrer le graphique");

        // Ajouter un filtre pour les fichiers images
        fileChooser.getExtensionFilters().add(
                new FileChooser.ExtensionFilter("Image PNG (*.png)", "*.png")
        );

        // Suggérer un nom par défaut
        fileChooser.setInitialFileName("graphique.png");

        // Afficher la boîte de dialogue
        File file = fileChooser.showSaveDialog(stage);

        // showSaveDialog returns null when the user cancels, in which case nothing is captured or
        // written.
        if (file != null) {
            // Capturer le graphique comme image
            WritableImage image = chart.snapshot(new SnapshotParameters(), null);

            // The JavaFX image is converted to a BufferedImage through SwingFXUtils so that
            // ImageIO can encode it. A write failure is printed as a stack trace and not reported
            // in the interface.
            try {
                // Enregistrer l'image au format PNG
                ImageIO.write(SwingFXUtils.fromFXImage(image, null), "png", file);
                // Reached only after ImageIO.write returns without throwing.
                System.out.println("Graphique exporté : " + file.getAbsolutePath());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Triggered from the FXML view. It rebuilds every chart in print form, stacks them in
     * listeCharts in the same subscription-dependent order as the screen, and prints that VBox as
     * a single page.
     */
    @FXML
    private void ImprimerAllCharts() throws Exception
    {
        // Clearing first keeps repeated prints from accumulating earlier charts in the VBox.
        listeCharts.getChildren().clear();
        TypeDepensesIMP();

        // The same subscription rule as the screen applies, so the printed set matches the charts
        // shown in the grid.
        if(FXMLLoginController.user.getTypeAbonnement().equals("stock") || FXMLLoginController.user.getTypeAbonnement().equals("stock_service"))
        {
            TopVentesIMP();
            GrapheVenteParTypeIMP();
        }
        if(FXMLLoginController.user.getTypeAbonnement().equals("service"))
        {
            TypeServiceIMP();
            GraphePrestationParTypeIMP();
        }

        GrapheVersementIMP();

        // createPrinterJob returns null when no printer is available, and the condition below then
        // skips printing entirely.
        PrinterJob job = PrinterJob.createPrinterJob();
        // listeCharts must already belong to a scene, since its window becomes the owner of the
        // print dialog. Cancelling the dialog returns false and nothing is printed.
        if (job != null && job.showPrintDialog(listeCharts.getScene().getWindow())) {
            // printPage lays the whole VBox on one page. Content larger than the printable area is
            // not split across pages.
            boolean success = job.printPage(listeCharts); // Imprime le contenu de la VBox
            if (success) {
                // The job is ended only when the page was printed successfully.
                job.endJob();
            }
        }

    }

    /**
     * Print form of the expenses chart. It uses the same request, parsing and bar colours as
     * TypeDepenses, but appends the bare chart to listeCharts without a button or border pane.
     */
    private void TypeDepensesIMP() throws Exception {
        try
        {
            ObservableList<ModeleTypeCharge>datatype= FXCollections.observableArrayList();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteSommeCharge(date_debutGraph.getValue() != null? date_debutGraph.getValue().toString():"",date_finGraph.getValue() != null?date_finGraph.getValue().toString():""));
            JSONArray element = objectTMP.getJSONArray("versements");
            for(int i=0; i<element.length();i++)
            {
                ModeleTypeCharge ele=ModeleTypeCharge.fromJson(element.getJSONObject(i).getJSONObject("type"));
                ele.setSommeMontant(element.getJSONObject(i).get("montant_total").toString());
                datatype.add(ele);
            }
            final CategoryAxis xAxis = new CategoryAxis();
            xAxis.setLabel("Type de dépenses");
            xAxis.setStyle("-fx-font:bold 14px Arial;");
            final NumberAxis yAxis = new NumberAxis();
            yAxis.setLabel("Montant payé");
            yAxis.setStyle("-fx-font:bold 14px Arial;");
            final BarChart<String,Number> barChart = new BarChart<>(xAxis,yAxis);
            barChart.setStyle("  -fx-bar-fill: #9C27B0;");
            barChart.setTitle("Graphe des types de dépenses");
            XYChart.Series series=new XYChart.Series();
            barChart.setLegendVisible(false);
            barChart.setStyle("-fx-font:bold");
            series.setName("Montant payé");
            for(ModeleTypeCharge type : datatype)
            {
                final XYChart.Data<String,Number>  data= new XYChart.Data<>(type.getDesignation(),Double.parseDouble(type.getSommeMontant()));
                series.getData().add(data);
                data.nodeProperty().addListener((observable, oldValue, newValue) -> {
                    if (newValue != null) {
                        newValue.setStyle("-fx-bar-fill:#581845;");
                    }
                });

            }
            barChart.getData().add(series);
            // Appending in call order decides the vertical order of the charts on the printed
            // page.
            listeCharts.getChildren().add(barChart);

        }
        catch (Exception ex)
        {
            System.out.println("err type depenses :"+ex);
        }

    }

    /**
     * Print form of the payments chart. It applies the same month union, chronological sort and
     * zero-fill as GrapheVersement, and its exceptions also propagate and stop ImprimerAllCharts
     * before the print job starts.
     */
    private void GrapheVersementIMP() throws Exception{
        ObservableList<VersementModel>dataV= FXCollections.observableArrayList();
        ObservableList<VersementModel>dataE= FXCollections.observableArrayList();
        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteVersement()).getJSONObject("data");
        final JSONArray listeVersements = objectTMP.getJSONArray("Versements");
        for(int i=0;i<listeVersements.length();i++)
        {
            dataV.add(VersementModel.fromJsonGraphe(listeVersements.getJSONObject(i)));
        }
        final JSONArray listeEncaissements = objectTMP.getJSONArray("Encaissements");
        for(int i=0;i<listeEncaissements.length();i++)
        {
            dataE.add(VersementModel.fromJsonGraphe(listeEncaissements.getJSONObject(i)));
        }

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MMMM yyyy", java.util.Locale.FRENCH);

        // Trier les observablesList de vos deux ObservableList en fonction des dates au format "MMMM yyyy"
        dataV.sort(Comparator.comparing(op -> YearMonth.parse(op.getMois(), formatter)));
        dataE.sort(Comparator.comparing(op -> YearMonth.parse(op.getMois(), formatter)));

        final CategoryAxis xAxis = new CategoryAxis();
        xAxis.setLabel("Type de versement");
        xAxis.setStyle("-fx-font:bold 14px Arial;");
        final NumberAxis yAxis = new NumberAxis();
        yAxis.setLabel("Total");
        yAxis.setStyle("-fx-font:bold 14px Arial;");
        final BarChart<String,Number> barChart = new BarChart<>(xAxis,yAxis);
        barChart.setTitle("Graphe des versements par type");
        barChart.setLegendVisible(true);
        barChart.setStyle("-fx-font:bold");

        Set<String> allDates = new HashSet<>();
        for (VersementModel op : dataV) {
            allDates.add(op.getMois());
        }
        for (VersementModel op : dataE) {
            allDates.add(op.getMois());
        }

        List<String> sortedDates = allDates.stream()
                .sorted(Comparator.comparing(dateStr -> YearMonth.parse(dateStr, formatter)))
                .collect(Collectors.toList());

        Map<String, Double> serie1Map = new HashMap<>();
        for (VersementModel op : dataV) {
            serie1Map.put(op.getMois(), Double.parseDouble(op.getMontant()));
        }

        Map<String, Double> serie2Map = new HashMap<>();
        for (VersementModel op : dataE) {
            serie2Map.put(op.getMois(), Double.parseDouble(op.getMontant()));
        }

        XYChart.Series<String, Number> series1 = new XYChart.Series<>();
        series1.setName("Série 1");

        XYChart.Series<String, Number> series2 = new XYChart.Series<>();
        series2.setName("Série 2");

        for (String date : sortedDates) {
            series1.getData().add(new XYChart.Data<>(date, serie1Map.getOrDefault(date, 0.0)));
            series2.getData().add(new XYChart.Data<>(date, serie2Map.getOrDefault(date, 0.0)));
        }

        series1.setName("Versements");
        series2.setName("Encaissements");
        barChart.setCategoryGap(0);
        barChart.setBarGap(0);

        barChart.getData().addAll(series1, series2);

        String css = this.getClass().getResource("chartStyles.css").toExternalForm();
        barChart.getStylesheets().add(css);

        // Added last because ImprimerAllCharts calls it last, so it sits at the bottom of the
        // printed page.
        listeCharts.getChildren().add(barChart);
    }

    /**
     * Print form of the top-sales chart for the picked date range. Errors are caught and printed,
     * and the chart is then simply missing from the page.
     */
    private void TopVentesIMP() throws  Exception
    {
        try {
            ObservableList<ExemplaireModel> dataProduit= FXCollections.observableArrayList();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteTopVentes(date_debutGraph.getValue() != null? date_debutGraph.getValue().toString():"",date_finGraph.getValue() != null?date_finGraph.getValue().toString():""));
            final JSONArray element = objectTMP.getJSONArray("data");
            for(int i=0; i<element.length();i++)
            {
                ExemplaireModel ele=new ExemplaireModel();
                ele.setQuantiteVendu(element.getJSONObject(i).get("quantite_vendue").toString());
                ele.setDesignation(element.getJSONObject(i).get("reference").toString());
                dataProduit.add(ele);
            }

            final CategoryAxis xAxis = new CategoryAxis();
            xAxis.setLabel("Référence de produit");
            xAxis.setStyle("-fx-font:bold 14px Arial;");
            final NumberAxis yAxis = new NumberAxis();
            yAxis.setLabel("Montant payé");
            yAxis.setStyle("-fx-font:bold 14px Arial;");
            final BarChart<String,Number> barChart = new BarChart<>(xAxis,yAxis);
            barChart.setTitle("Graphe des meilleures ventes");
            XYChart.Series series = new XYChart.Series();
            barChart.setLegendVisible(false);
            barChart.setStyle("-fx-font:bold");
            series.setName("Quantité vendue");
            for(ExemplaireModel produit : dataProduit)
            {
                final XYChart.Data<String,Number>  data= new XYChart.Data<>(produit.getDesignation(),Double.parseDouble(produit.getQuantiteVendu()));
                series.getData().add(data);
                data.nodeProperty().addListener((observable, oldValue, newValue) -> {
                    if (newValue != null) {
                        newValue.setStyle("-fx-bar-fill:#04225a;");
                    }
                });

            }
            barChart.getData().add(series);
            // Appended only if every entry parsed, because any exception jumps to the catch before
            // this line.
            listeCharts.getChildren().add(barChart);
        }catch (Exception ex)
        {
            System.out.println("err type depenses :"+ex);
        }
    }

    /**
     * Print form of the service-type chart, filtered by the same date strings as the screen
     * version.
     */
    private void TypeServiceIMP() throws  Exception
    {
        try
        {
            ObservableList<TypeServiceModele>datatype= FXCollections.observableArrayList();
            JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteTopService(date_debutGraph.getValue() != null? date_debutGraph.getValue().toString():"",date_finGraph.getValue() != null?date_finGraph.getValue().toString():""));
            JSONArray element = objectTMP.getJSONArray("data");
            for(int i=0; i<element.length();i++)
            {
                TypeServiceModele ele=TypeServiceModele.fromJson(element.getJSONObject(i));
                ele.setNbrPrestation(element.getJSONObject(i).get("nombre_prestations").toString());
                datatype.add(ele);
            }
            final CategoryAxis xAxis = new CategoryAxis();
            xAxis.setLabel("Type de service");
            xAxis.setStyle("-fx-font:bold 14px Arial;");
            final NumberAxis yAxis = new NumberAxis();
            yAxis.setLabel("Nombre de ventes");
            yAxis.setStyle("-fx-font:bold 14px Arial;");
            final BarChart<String,Number> barChart = new BarChart<>(xAxis,yAxis);
            barChart.setStyle("  -fx-bar-fill: #9C27B0;");
            barChart.setTitle("Graphe des types service");
            XYChart.Series series=new XYChart.Series();
            barChart.setLegendVisible(false);
            barChart.setStyle("-fx-font:bold");
            series.setName("Nombre préstation");
            for(TypeServiceModele type : datatype)
            {
                final XYChart.Data<String,Number>  data= new XYChart.Data<>(type.getDesignation(),Double.parseDouble(type.getNbrPrestation()));
                series.getData().add(data);
                data.nodeProperty().addListener((observable, oldValue, newValue) -> {
                    if (newValue != null) {
                        newValue.setStyle("-fx-bar-fill:#04225a;");
                    }
                });
            }
            barChart.getData().add(series);

            // Skipped when parsing fails, so the printed page then has one chart fewer.
            listeCharts.getChildren().add(barChart);
        }
        catch (Exception ex)
        {
            System.out.println("err type service :"+ex);
        }
    }

    /**
     * Print form of the four-series sale-kind chart. It has no try/catch, so a missing key or bad
     * number aborts ImprimerAllCharts before anything is printed.
     */
    private void GrapheVenteParTypeIMP() throws Exception{
        ObservableList<VenteModel>dataVenteFacture= FXCollections.observableArrayList();
        ObservableList<VenteModel>dataVenteNonFacture= FXCollections.observableArrayList();
        ObservableList<VenteModel>dataVenteFacilite= FXCollections.observableArrayList();
        ObservableList<VenteModel>dataVenteParCommande= FXCollections.observableArrayList();

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteVenteParTypeMois()).getJSONObject("data");
        final JSONArray listeVenteFacture = objectTMP.getJSONArray("Vente_comptoir_facture");
        for(int i=0;i<listeVenteFacture.length();i++)
        {
            dataVenteFacture.add(VenteModel.fromJsonGraphe(listeVenteFacture.getJSONObject(i)));
        }
        final JSONArray listeVenteNonFacture = objectTMP.getJSONArray("Vente_comptoir_non_facture");
        for(int i=0;i<listeVenteNonFacture.length();i++)
        {
            dataVenteNonFacture.add(VenteModel.fromJsonGraphe(listeVenteNonFacture.getJSONObject(i)));
        }

        final JSONArray listeVenteFacilite = objectTMP.getJSONArray("Vente_facilite");
        for(int i=0;i<listeVenteFacilite.length();i++)
        {
            dataVenteFacilite.add(VenteModel.fromJsonGraphe(listeVenteFacilite.getJSONObject(i)));
        }
        final JSONArray listeVenteParCommande = objectTMP.getJSONArray("Vente_par_commande");
        for(int i=0;i<listeVenteParCommande.length();i++)
        {
            dataVenteParCommande.add(VenteModel.fromJsonGraphe(listeVenteParCommande.getJSONObject(i)));
        }

        final CategoryAxis xAxis = new CategoryAxis();
        xAxis.setLabel("Type de vente");
        xAxis.setStyle("-fx-font:bold 14px Arial;");
        final NumberAxis yAxis = new NumberAxis();
        yAxis.setLabel("Nombre de ventes");
        yAxis.setStyle("-fx-font:bold 14px Arial;");
        final BarChart<String,Number> barChart = new BarChart<>(xAxis,yAxis);
        barChart.setTitle("Graphe nombre de ventes par type");
        barChart.setLegendVisible(true);
        barChart.setStyle("-fx-font:bold");
        XYChart.Series<String,Number> series1 = new XYChart.Series();
        XYChart.Series<String,Number> series2 = new XYChart.Series();
        XYChart.Series<String,Number> series3 = new XYChart.Series();
        XYChart.Series<String,Number> series4 = new XYChart.Series();

        for(VenteModel type : dataVenteFacture)
        {
            final XYChart.Data<String,Number>  chart= new XYChart.Data<>(type.getMois(),Double.parseDouble(type.getNombreVente()));
            series1.getData().add(chart);
        }
        for(VenteModel type : dataVenteNonFacture)
        {
            final XYChart.Data<String,Number>  chart= new XYChart.Data<>(type.getMois(),Double.parseDouble(type.getNombreVente()));
            series2.getData().add(chart);
        }
        for(VenteModel type : dataVenteFacilite)
        {
            final XYChart.Data<String,Number>  chart= new XYChart.Data<>(type.getMois(),Double.parseDouble(type.getNombreVente()));
            series3.getData().add(chart);
        }
        for(VenteModel type : dataVenteParCommande)
        {
            final XYChart.Data<String,Number>  chart= new XYChart.Data<>(type.getMois(),Double.parseDouble(type.getNombreVente()));
            series4.getData().add(chart);
        }
        series1.setName("Vente Facture");
        series2.setName("Vente non facture");
        series3.setName("Vente par facilite");
        series4.setName("Vente par commande");
        barChart.setCategoryGap(0);
        barChart.setBarGap(0);

        barChart.getData().addAll(series1, series2,series3,series4);

        String css = this.getClass().getResource("chartTypeVente.css").toExternalForm();
        barChart.getStylesheets().add(css);

        // Placed after the top-sales chart, matching the call order in ImprimerAllCharts.
        listeCharts.getChildren().add(barChart);
    }

    /**
     * Print form of the invoiced and non-invoiced services chart, built exactly like
     * GraphePrestationParType apart from the final container.
     */
    private void GraphePrestationParTypeIMP() throws Exception{
        ObservableList<ServiceModele>dataPrestationFacture= FXCollections.observableArrayList();
        ObservableList<ServiceModele>dataPrestationNonFacture= FXCollections.observableArrayList();

        JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRoutePrestationParTypeMois()).getJSONObject("data");
        final JSONArray listeVenteFacture = objectTMP.getJSONArray("Prestations_facturees");
        for(int i=0;i<listeVenteFacture.length();i++)
        {
            dataPrestationFacture.add(ServiceModele.fromJsonGraphe(listeVenteFacture.getJSONObject(i)));
        }
        final JSONArray listeVenteNonFacture = objectTMP.getJSONArray("Prestations_non_facturees");
        for(int i=0;i<listeVenteNonFacture.length();i++)
        {
            dataPrestationNonFacture.add(ServiceModele.fromJsonGraphe(listeVenteNonFacture.getJSONObject(i)));
        }

        final CategoryAxis xAxis = new CategoryAxis();
        xAxis.setLabel("Préstation Facture / Préstation non facture");
        xAxis.setStyle("-fx-font:bold 14px Arial;");
        final NumberAxis yAxis = new NumberAxis();
        yAxis.setLabel("Nombre de ventes");
        yAxis.setStyle("-fx-font:bold 14px Arial;");
        final BarChart<String,Number> barChart = new BarChart<>(xAxis,yAxis);
        barChart.setTitle("Graphique du nombre de ventes de services");
        barChart.setLegendVisible(true);
        barChart.setStyle("-fx-font:bold");
        XYChart.Series<String,Number> series1 = new XYChart.Series();
        XYChart.Series<String,Number> series2 = new XYChart.Series();

        for(ServiceModele type : dataPrestationFacture)
        {
            final XYChart.Data<String,Number>  chart= new XYChart.Data<>(type.getMois(),Double.parseDouble(type.getNombreVente()));
            series1.getData().add(chart);
        }
        for(ServiceModele type : dataPrestationNonFacture)
        {
            final XYChart.Data<String,Number>  chart= new XYChart.Data<>(type.getMois(),Double.parseDouble(type.getNombreVente()));
            series2.getData().add(chart);
        }

        series1.setName("Préstation Facture");
        series2.setName("Préstation non facture");
        barChart.setCategoryGap(0);
        barChart.setBarGap(0);

        barChart.getData().addAll(series1, series2);

        String css = this.getClass().getResource("chartTypeVente.css").toExternalForm();
        barChart.getStylesheets().add(css);

        // Added to listeCharts instead of the grid, so it carries no export button.
        listeCharts.getChildren().add(barChart);
    }
}
