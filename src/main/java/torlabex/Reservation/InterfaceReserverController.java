/*
 * Shows one month of reservations as a JavaFX calendar grid and lets the user add, edit and delete
 * them. On initialize, the current month is set and the navigation header is built. Every
 * reservation is then fetched from the server into an observable list, and the grid is drawn.
 * populateCalendar rebuilds the whole grid from currentYearMonth, selectedDate and that list. It
 * runs again after each month change, cell click, details dialog or deletion. The add and edit
 * paths open the DetailsReservation form in a WindowsComponent, then reload the data and redraw.
 */
package torlabex.Reservation;

import torlabex.TorlaBex;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.ReservationModel;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Controller for an FXML view that must inject header and vbox; the month grid and the month label
 * are built in code, not in FXML.
 */
public class InterfaceReserverController implements Initializable {

    @FXML
    private BorderPane home;
    @FXML
    private HBox header;
    @FXML
    private VBox vbox;
    /**
     * Month shown by the grid; each redraw derives its 42 cells from it, and only changeMonth
     * moves it after initialize.
     */
    private YearMonth currentYearMonth;
    private GridPane calendarGrid;
    private Label monthLabel;
    /**
     * Day the user last clicked, null until the first click; it may lie in a neighbouring month
     * shown at the grid's edge.
     */
    private LocalDate selectedDate;
    /**
     * Kept in step with currentYearMonth by initialize and changeMonth, while the grid itself
     * reads only currentYearMonth.
     */
    private int mois;
    private int annee;
    /**
     * Cache of the last server fetch; loadData clears and refills it and every day cell filters it
     * by date, so new server data appears only after loadData runs again.
     */
    private ObservableList<ReservationModel> RecevedDataHttp = FXCollections.observableArrayList();

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Initialise la date et charge les données avant de dessiner l'interface.
        LocalDate date = LocalDate.now();
        // Month and year come from the system clock at the moment the view opens.
        mois = date.getMonthValue();
        annee = date.getYear();

        currentYearMonth = YearMonth.of(annee, mois);
        calendarGrid = new GridPane();
        // Classe CSS du conteneur
        calendarGrid.getStyleClass().add("calendar-grid");
        // The grid is attached once; later redraws replace only its children and constraints,
        // never the grid node itself.
        vbox.getChildren().add(calendarGrid);
        try {
            // The header must exist before populateCalendar runs, because the redraw writes into
            // the monthLabel created there.
            header.getChildren().add(createHeader());

            
            loadData();
        
        } catch (Exception e) {
            Alert erreur = new Alert(Alert.AlertType.ERROR);
            erreur.setHeaderText("Chargement des réservations :   ");
            erreur.setContentText(String.valueOf(e.getMessage()));
            erreur.show();
        }
        // Called outside the try so the month grid still appears when loading reservations failed,
        // just with an empty list on first load.
        populateCalendar();
    }

    /**
     * Builds the top bar with the previous button, the month label and the next button centred in
     * an inner HBox, placed left in an outer bar. The label starts empty, and each
     * populateCalendar call fills it.
     */
    private Node createHeader() throws Exception {
        Button prevMonthButton = new Button("<");
        prevMonthButton.getStyleClass().add("nav-button"); // Ajout classe CSS
        // L'exception levée dans la lambda est ignorée
        prevMonthButton.setOnAction(event -> {
            try {
                // YearMonth handles the year rollover, so going back from January gives December
                // of the previous year.
                changeMonth(-1);
            } catch (Exception e1) {
            }
        });

        Button nextMonthButton = new Button(">");
        nextMonthButton.getStyleClass().add("nav-button"); // Ajout classe CSS
        // L'exception levée dans la lambda est ignorée
        nextMonthButton.setOnAction(event -> {
            try {
               changeMonth(1);
            } catch (Exception e1) {
            }
        });


        monthLabel = new Label();
        monthLabel.getStyleClass().add("month-label"); // Ajout classe CSS
        HBox monthNavigation = new HBox(10, prevMonthButton, monthLabel, nextMonthButton);
        monthNavigation.setAlignment(Pos.CENTER); // Centre la navigation dans son conteneur HBox

        HBox topBar = new HBox(30, monthNavigation);
        topBar.getStyleClass().add("top-bar"); // Ajout classe CSS
        topBar.setAlignment(Pos.CENTER_LEFT); // Aligne la navigation à gauche du topBar HBox
        return topBar;
    }

    /**
     * Shifts the shown month by amount, negative going back, then redraws. Neither the selected
     * date nor the cache changes, so navigating sends no new request.
     */
    private void changeMonth(int amount) throws Exception {
        currentYearMonth = currentYearMonth.plusMonths(amount);
        // Met à jour les propriétés si elles sont utilisées ailleurs
        mois = currentYearMonth.getMonthValue();
        annee = currentYearMonth.getYear();
        populateCalendar();
    }

    @FXML
    private void AjouterReservation(LocalDate date) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Reservation/DetailsReservation.fxml"));
        Parent root = fxmlLoader.load();
        DetailsReservationController controller = fxmlLoader.getController();

        controller.initWindow(windowsTMP,date);
        windowsTMP.OpenWithParametrs(root, "Ajouter reservation", true);
        loadData();
        populateCalendar();
    }

    @FXML
    private void Modifier(ReservationModel r) throws Exception {
        WindowsComponent windowsTMP = new WindowsComponent();
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/Reservation/DetailsReservation.fxml"));

        Parent root = fxmlLoader.load();
        DetailsReservationController controller = fxmlLoader.getController();
        controller.initForUpdate(r,windowsTMP, r.getType());
        windowsTMP.OpenWithParametrs(root, "Ajouter reservation", true);
        loadData();
        populateCalendar();
    }

    /**
     * Clears the cache first, then parses each element of the response's data array into a
     * ReservationModel. If the request or the parsing throws, the list stays empty or holds only
     * the entries added before the failure.
     */
    private void loadData() throws Exception {
        RecevedDataHttp.clear();
        JSONObject objectTMP =  NetworkApi.httpGet(ExternalRoute.getRouteAllReservation());
        JSONArray element = objectTMP.getJSONArray("data");
          for (int i = 0; i < element.length(); i++) {
            RecevedDataHttp.add(ReservationModel.fromJson(element.getJSONObject(i)));
        }
    }

    /**
     * Rebuilds everything on each call: constraints, day headers, then 42 day cells. Clearing
     * first matters because GridPane.add would otherwise stack new cells over the old ones.
     */
    private void populateCalendar() {
        calendarGrid.getChildren().clear();
        calendarGrid.getColumnConstraints().clear();
        calendarGrid.getRowConstraints().clear();


                // Seven columns, Monday to Sunday, matching the order of the header labels below.
                for (int i = 0; i < 7; i++) {
                    ColumnConstraints colConst = new ColumnConstraints();
                    colConst.setPercentWidth(TorlaBex.Largeur / 7);
                    colConst.setHgrow(Priority.ALWAYS);
                    calendarGrid.getColumnConstraints().add(colConst);
                }
                int totalRows = 7; // 6 weeks + 1 header row

        // Lignes : 1 header + 6 semaines
        for (int i = 0; i < 7; i++) {
            RowConstraints rowConst = new RowConstraints();
            // La première ligne (header) garde sa taille calculée, les autres reçoivent une taille préférée
            if (i != 0) {
                rowConst.setPrefHeight(TorlaBex.Hauteur / 7); // Donner une préférence de taille
            }
            // Permet aux lignes d'accepter de la croissance verticale
            rowConst.setVgrow(Priority.ALWAYS);
            calendarGrid.getRowConstraints().add(rowConst);
        }
        // Label Mois/Année
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.FRENCH);
        // The French pattern yields a lowercase month name such as mars followed by the year; the
        // next line capitalises the first letter to give Mars.
        String monthName = currentYearMonth.format(formatter);
        monthLabel.setText(monthName.substring(0, 1).toUpperCase() + monthName.substring(1));

        // Headers des Jours (Ligne 0)
        String[] daysOfWeek = {"Lundi", "Mardi", "Mercredi", "Jeudi", "Vendredi", "Samedi", "Dimanche"};
        for (int i = 0; i < 7; i++) {
            Label dayLabel = new Label(daysOfWeek[i]);
            dayLabel.getStyleClass().add("day-header");
            dayLabel.setMaxWidth(Double.MAX_VALUE);
            calendarGrid.add(dayLabel, i, 0);
        }



        // --- Remplissage des Jours ---
        LocalDate firstDayOfSelectedMonth = currentYearMonth.atDay(1);
        // Jour de la semaine du 1er du mois (1=Lundi, ..., 7=Dimanche)
        int dayOfWeekValue = firstDayOfSelectedMonth.getDayOfWeek().getValue();

        // Date de départ de la grille (peut être dans le mois précédent)
        LocalDate startDate = firstDayOfSelectedMonth.minusDays(dayOfWeekValue - 1);

        // Worked example: if the 1st is a Wednesday, its value is 3, so startDate is two days
        // earlier, on Monday. Forty-two cells always cover the month, since at most six days of
        // offset plus 31 days is 37.
        for (int i = 0; i < 6 * 7; i++) { // Boucle pour remplir les 6 lignes potentielles
            // A new local per iteration, so each lambda created below captures its own day.
            LocalDate currentDate = startDate.plusDays(i);
            System.out.println("date currentDate :"+ currentDate);


            // Le modulo (%) donne la colonne depuis l'index de la boucle.
            int col = i % 7;

            // La division entière par 7 donne le numéro de la ligne.
            // (+1 car les jours commencent à la ligne 1, la ligne 0 étant pour les headers).
            int row = (i / 7) + 1;
            // Création du conteneur Stack
            StackPane dayCellContainer = new StackPane();
            // The stack overlays the + button on the top-right corner of the content column.
            dayCellContainer.getStyleClass().add("day-cell-container");

            VBox dayCellContent = new VBox(5);
            dayCellContent.getStyleClass().add("day-cell");
            dayCellContent.setAlignment(Pos.TOP_LEFT);

            // Days from the previous or next month get the dimmed other-month style class.
            if (!YearMonth.from(currentDate).equals(currentYearMonth)) {
                dayCellContent.getStyleClass().add("day-cell-other-month");
            }

            Label dayNumber = new Label(String.valueOf(currentDate.getDayOfMonth()));
            dayNumber.getStyleClass().add("day-number");
            // Removing the other-month class lets today keep only the today style, even when it
            // falls at the grid's edge outside the shown month.
            if (currentDate.equals(LocalDate.now())) {
                dayCellContent.getStyleClass().remove("day-cell-other-month");
                dayCellContent.getStyleClass().add("day-cell-today");
                dayNumber.getStyleClass().add("day-number-today");
            }
            dayCellContent.getChildren().add(dayNumber);

            // Lists the reservations whose date matches this cell, taken from the cache with no
            // new request.
            ScrollPane scrollPane = createAppointmentScrollPane(currentDate);
            VBox.setVgrow(scrollPane, Priority.ALWAYS);
            dayCellContent.getChildren().add(scrollPane);

            Button plusButton = new Button("+");
            plusButton.getStyleClass().add("plus-button");
            // The add dialog opens for this cell's own date, captured from the loop.
            plusButton.setOnAction(event -> {
                System.out.println("Bouton Ajouter un RDV cliqué pour la date : " + currentDate);
                try {
                    AjouterReservation(currentDate);
                } catch (Exception e1) {

                }
            });

            dayCellContainer.getChildren().addAll(dayCellContent, plusButton);
            StackPane.setAlignment(plusButton, Pos.TOP_RIGHT);
            StackPane.setMargin(plusButton, new Insets(5, 5, 0, 0));

            // equals returns false when selectedDate is null, so no cell is highlighted before the
            // first click.
            if (currentDate.equals(selectedDate)) {
                dayCellContainer.getStyleClass().add("day-cell-container-selected");
            }
            // A click stores the day and redraws the whole grid to move the highlight; it does not
            // refetch.
            dayCellContainer.setOnMouseClicked(event -> {
                selectedDate = currentDate;
                populateCalendar();
            });

            calendarGrid.add(dayCellContainer, col, row);

            // La colonne et la ligne sont recalculées à chaque tour depuis 'i';
            // cette incrémentation de 'row' au dimanche (colonne 6) n'a donc aucun effet.
            if (col == 6) {
                row++;
            }
        }
    }

    /**
     * Builds one row per reservation on the date: a wrapping designation label, then a growing
     * spacer that pushes the Mod and Sup buttons to the right edge. Fit-to-width with no
     * horizontal bar makes long designations wrap instead of widening the cell.
     */
    private ScrollPane createAppointmentScrollPane(LocalDate currentDate) {
        VBox appointmentsContainer = new VBox(3);
        appointmentsContainer.getStyleClass().add("vbox");

        List<ReservationModel> reservation = getReservationForDate(currentDate);

        for (ReservationModel R : reservation) {
            HBox appointmentRow = new HBox();
            appointmentRow.setAlignment(Pos.CENTER_LEFT);
            appointmentRow.getStyleClass().add("appointment-label");
            appointmentRow.setSpacing(3);

            Label rdvLabel = new Label(R.getDesignation());
            rdvLabel.setWrapText(true);

            Pane spacer = new Pane();
            HBox.setHgrow(spacer, Priority.ALWAYS);

            Button editButton = new Button("Mod");
            editButton.getStyleClass().add("action-button");
            editButton.setOnAction(event -> {
                try {
                    // Opens the edit form for the reservation this row was built from.
                    Modifier(R);
                } catch (Exception e) {
                    System.out.println("modifier err"+e);
                }
            });

            Button deleteButton = new Button("Sup");
            deleteButton.getStyleClass().add("action-button");
            deleteButton.setOnAction(event -> {
                try {
                    SupprimerReservation(R);
                } catch (Exception e1) {

                }

            });
            appointmentRow.getChildren().addAll(rdvLabel, spacer, editButton, deleteButton);
            appointmentsContainer.getChildren().add(appointmentRow);
        }

        ScrollPane scrollPane = new ScrollPane(appointmentsContainer);
        scrollPane.setFitToWidth(true);
        scrollPane.getStyleClass().add("appointment-scroll-pane");
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);

        // 👇 Affiche automatiquement la barre verticale si nécessaire
        scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);

        return scrollPane;
    }

    /**
     * Matching is by string: the model date must equal LocalDate.toString, the ISO form
     * yyyy-MM-dd, so a date in another format or with a time part matches no cell.
     */
    private List<ReservationModel> getReservationForDate(LocalDate date) {
        return RecevedDataHttp.stream()
                .filter(rdv -> rdv.getDate().equals(date.toString()))
                .collect(Collectors.toList());
    }

    /**
     * Asks for confirmation, sends the delete request, shows the server's reply, then refetches
     * and redraws. Texts are set only for the languages fr and arb; for any other value the alerts
     * keep JavaFX's default texts.
     */
    private void SupprimerReservation(ReservationModel element) throws Exception {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        if (FXMLLoginController.user.getLangage().equals("fr")) {
            alert.setTitle("Avertissement");
            alert.setHeaderText("Suppression :   ");
            alert.setContentText("Voulez-vous vraiment supprimer cette réservation  ?");
        }
        if (FXMLLoginController.user.getLangage().equals("arb")) {
            alert.setTitle("تحذير");
            alert.setHeaderText("حذف :   ");
            alert.setContentText("هل أنت متأكد أنك تريد حذف هذا حجز؟");
        }
        alert.showAndWait();
        // Goes on only when the pressed button's text is OK; cancelling leaves the cache and the
        // grid unchanged.
        if (alert.getResult().getText().equals("OK")) {
            try {
                
                    // The string returned by the delete call is shown as the information message
                    // without any change.
                    String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteReservation(element.getId()));
                   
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
                                            // Runs only after the user dismisses the information
                                            // alert, since showAndWait blocks until then.
                                            loadData();
                            populateCalendar();
               
                
            } catch (Exception ex) {
              // Failures in the request, the alert or the reload end here; the grid is not
              // redrawn, so it keeps what it showed before.
              System.out.println("err supp "+ex);
            }

        }
    }

   

}
