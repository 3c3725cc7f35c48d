package torlabex.RendezVousUser;

import torlabex.TorlaBex;
import torlabex.Helpers.NetworkApi;
import torlabex.Login.FXMLLoginController;
import torlabex.Models.RendezvousModele;
import torlabex.Routage.ExternalRoute;
import torlabex.components.WindowsComponent;

import java.net.URL;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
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
import javafx.scene.control.ButtonType;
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
 * Controller for the monthly calendar of the user's rendezvous. It loads the month from the
 * server, adds the previous month's days shown at the start of the grid, and rebuilds the whole
 * grid after every change.
 */
public class CalnderRendezVousController implements Initializable {
    // --- Composants ---
        @FXML
    BorderPane home;
    @FXML
   private HBox header ;
    private YearMonth currentYearMonth;
    private GridPane calendarGrid;
    private Label monthLabel;
   /**
    * Holds the displayed month plus the previous month's leading days. Every cell filters this one
    * list, so the grid shows nothing that is not loaded here.
    */
   private ObservableList<RendezvousModele> RecevedDataHttp = FXCollections.observableArrayList();

 private int mois , annee;
    @FXML
    private VBox vbox ;
    /**
     * Leading-day entries of the last load. They are kept separately and also copied into
     * RecevedDataHttp.
     */
    private ObservableList<RendezvousModele> moisPasse = FXCollections.observableArrayList();
    String date_debut =  null ;
    String date_fin =  null;
    private LocalDate selectedDate;
    @Override
    public void initialize(URL url, ResourceBundle rb) {
                
        // Initialisation de la date JavaFX
          
                LocalDate date = LocalDate.now();
                mois =  date.getMonthValue();
                annee =  date.getYear();

                 currentYearMonth = YearMonth.of(annee, mois);
                
                
                
                // A failed load only shows an alert. The grid is still built below from whatever
                // the list holds.
                try{
               
                loadRendezVousData(); // Charger et stocker les données du mois
                 GetRendezvous7JoursMoisPasse();

                }catch(Exception ex){
                    System.out.print("err ex" + ex);
                    Alert erreur = new Alert(Alert.AlertType.ERROR);
                    erreur.setHeaderText("Chargement des rendez-vous :   ");
                    erreur.setContentText(String.valueOf(ex.getMessage()));
                    erreur.show();
                }
           // createHeader assigns monthLabel, which populateCalendar writes to. This must stay
           // before the first populateCalendar call.
           try{            
                  header.getChildren().add( createHeader());
      
           } catch (Exception ex) {
            Logger.getLogger(CalnderRendezVousController.class.getName()).log(Level.SEVERE, null, ex);
        }
          
        
                   
        // Créer et ajouter la grille du calendrier
        calendarGrid = new GridPane();
        calendarGrid.getStyleClass().add("calendar-grid"); // Pour stylage potentiel via CSS
        vbox.getChildren().add(calendarGrid);
        
     

        // --- Remplir le calendrier --- (Appel initial)
        populateCalendar();
    }
    
    
     /**
      * Builds the top bar and assigns monthLabel as a side effect.
      */
     private Node createHeader() throws Exception {
    // Bouton Mois Précédent (Gauche)
    Button prevMonthButton = new Button("<");
    prevMonthButton.getStyleClass().add("nav-button"); // Style commun
    prevMonthButton.setOnAction(e -> {
        try {
            changeMonth(-1);
        } catch (Exception ex) {
            Logger.getLogger(CalnderRendezVousController.class.getName()).log(Level.SEVERE, null, ex);
        }
    });

    // Bouton Mois Suivant (Droite)
    Button nextMonthButton = new Button(">");
    nextMonthButton.getStyleClass().add("nav-button"); // Style commun
    nextMonthButton.setOnAction(e -> {
        try {
            changeMonth(1);
        } catch (Exception ex) {
            Logger.getLogger(CalnderRendezVousController.class.getName()).log(Level.SEVERE, null, ex);
        }
    });

    // Bouton Aujourd'hui (Gauche)
    Button todayButton = new Button("Aujourd'hui");
    todayButton.getStyleClass().add("nav-button"); // Style commun
    todayButton.setOnAction(e -> {
        try {
            goToToday();
        } catch (Exception ex) {
            Logger.getLogger(CalnderRendezVousController.class.getName()).log(Level.SEVERE, null, ex);
        }
    });

    // Label central du mois et année
    monthLabel = new Label();
    monthLabel.getStyleClass().add("month-label"); // Style spécifique

    // Conteneur pour les boutons de navigation
    HBox monthNavigation = new HBox(10, prevMonthButton, monthLabel, nextMonthButton);
    monthNavigation.setAlignment(Pos.CENTER);

    // Barre supérieure : bouton Aujourd'hui puis navigation
   HBox topBar = new HBox(30, todayButton,  monthNavigation);
    topBar.getStyleClass().add("top-bar");
    topBar.setAlignment(Pos.CENTER_LEFT);

   return topBar;
}






    /**
     * Méthode de remplissage de la grille. Appelée après changement de mois ou
     * d'année. S'appuie sur 'RecevedDataHttp' déjà chargées.
     */
    private void populateCalendar() {
        // 1. Nettoyer la grille des éléments précédents
        calendarGrid.getChildren().clear();
        // Without these clears, every rebuild would append seven more column and row constraints.
        calendarGrid.getColumnConstraints().clear(); // Nettoyer aussi les contraintes
        calendarGrid.getRowConstraints().clear(); // Nettoyer aussi les contraintes

        // 2. Définir les contraintes de colonnes et lignes

        for (int i = 0; i < 7; i++) {
            ColumnConstraints colConst = new ColumnConstraints();
            colConst.setPercentWidth(TorlaBex.Largeur / 7);
            colConst.setHgrow(Priority.ALWAYS);
            calendarGrid.getColumnConstraints().add(colConst);
        }
         int totalRows = 7 ; // 1 ligne entête + 6 lignes semaine
        for (int i = 0; i < 7; i++) {
            RowConstraints rowConst = new RowConstraints();
           // Row 0 holds the day headers and gets no preferred height, so it sizes to its labels.
           if(i!= 0 )
               rowConst.setPrefHeight(TorlaBex.Hauteur/ 7);
            rowConst.setVgrow(Priority.ALWAYS);
            calendarGrid.getRowConstraints().add(rowConst);
        }

        // 3. Formatter et afficher le titre du mois courant
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.FRENCH);
        String monthName = currentYearMonth.format(formatter);
        // French month names come out lowercase, so the first letter is capitalised by hand. The
        // formatted text is never empty.
        monthLabel.setText(monthName.substring(0, 1).toUpperCase() + monthName.substring(1));

        // 4. Ajouter les en-têtes des jours de la semaine (Ligne 0)
        String[] daysOfWeek = {"Lundi", "Mardi", "Mercredi", "Jeudi", "Vendredi", "Samedi", "Dimanche"};
        for (int i = 0; i < 7; i++) {
            Label dayLabel = new Label(daysOfWeek[i]);
            dayLabel.getStyleClass().add("day-header"); // Style pour en-tête
            dayLabel.setMaxWidth(Double.MAX_VALUE); // Occuper toute la largeur de la colonne
            calendarGrid.add(dayLabel, i, 0);
        }

        // 5. Calculer le premier jour à afficher (peut être du mois précédent)
        LocalDate firstDayOfSelectedMonth = currentYearMonth.atDay(1);
        int dayOfWeekValue = firstDayOfSelectedMonth.getDayOfWeek().getValue(); // Lundi=1
        // Monday is 1, so stepping back value - 1 days gives the Monday on or before the 1st. If
        // the 1st is a Sunday (7), the grid starts 6 days earlier.
        LocalDate startDate = firstDayOfSelectedMonth.minusDays(dayOfWeekValue - 1);

        // 6. Générer et ajouter les cellules pour les 42 jours potentiels
        for (int i = 0; i < 42; i++) {
            LocalDate currentDate = startDate.plusDays(i);
            System.out.println("date currentDate :" + currentDate);
            int col = i % 7;
            int row = (i / 7) + 1; // +1 car la ligne 0 est pour les en-têtes

            // --- Cellule 
            StackPane dayCellContainer = new StackPane();
            dayCellContainer.getStyleClass().add("day-cell-container");
            

           // --- Contenu de la cellule ---
            VBox dayCellContent = new VBox(5);
            dayCellContent.getStyleClass().add("day-cell");
            dayCellContent.setAlignment(Pos.TOP_LEFT); // Aligner contenu en haut à gauche

           

            // Appliquer style "autre mois"
            if (!YearMonth.from(currentDate).equals(currentYearMonth)) {
                dayCellContent.getStyleClass().add("day-cell-other-month");
            }

            // Numéro du jour
            Label dayNumber = new Label(String.valueOf(currentDate.getDayOfMonth()));
            dayNumber.getStyleClass().add("day-number");
             
            // Style "aujourd'hui"
             if (currentDate.equals(LocalDate.now())) {
                // Today can fall in a leading or trailing cell when an adjacent month is shown.
                // The today style then replaces the other-month style.
                dayCellContent.getStyleClass().remove("day-cell-other-month"); // Enlever si besoin
                
                dayCellContent.getStyleClass().add("day-cell-today");
                dayNumber.getStyleClass().add("day-number-today");
            }

            dayCellContent.getChildren().add(dayNumber);
           ScrollPane scrollPane=  createAppointmentScrollPane(currentDate);
           VBox.setVgrow(scrollPane, Priority.ALWAYS);
            dayCellContent.getChildren().add(scrollPane);
         
            
              // --- Bouton "+" en superposition ---
            Button plusButton = new Button("+");
            plusButton.getStyleClass().add("plus-button");
            plusButton.setOnAction(e -> {
                System.out.println("Bouton Ajouter un RDV cliqué pour la date : " + currentDate);
              
                try {
                    AjouterRendezvous(currentDate);
                } catch (Exception ex) {
                    Logger.getLogger(CalnderRendezVousController.class.getName()).log(Level.SEVERE, null, ex);
                }
            });

            // Ajouter le contenu et le bouton plus au conteneur de la cellule
            dayCellContainer.getChildren().addAll(dayCellContent, plusButton);

            // Aligner le bouton plus en haut à droite DANS la cellule du jour
            StackPane.setAlignment(plusButton, Pos.TOP_RIGHT);
            StackPane.setMargin(plusButton, new Insets(5, 5, 0, 0)); // Marge pour décaler

            if (currentDate.equals(selectedDate)) {
                dayCellContainer.getStyleClass().add("day-cell-container-selected");
            }

            // A click only rebuilds the grid from the stored list, with no new request.
            // selectedDate is never reset, so the highlight survives month changes.
            dayCellContainer.setOnMouseClicked(e -> {
                selectedDate = currentDate;
                populateCalendar();
            });


            // Ajouter le cellule complet dans la grille
            calendarGrid.add(dayCellContainer, col, row);

            if (col == 6) {
                row++;
            }
        }
    }

    // --- Actions des Boutons ---
    private void changeMonth(int amount) throws Exception {
        // plusMonths handles the year rollover, for example December plus 1 gives January of the
        // next year. mois and annee are re-read from the result for that reason.
        currentYearMonth = currentYearMonth.plusMonths(amount);
         mois = currentYearMonth.getMonthValue();
         annee = currentYearMonth.getYear();
        loadRendezVousData(); // IMPORTANT: Recharger les données pour le NOUVEAU mois
        GetRendezvous7JoursMoisPasse();
        populateCalendar(); // Peupler le calendrier avec les nouvelles données
    }

    private void goToToday() throws Exception {
        // Only the month is reset here; selectedDate stays as it was.
        currentYearMonth = YearMonth.from(LocalDate.now());
        mois = currentYearMonth.getMonthValue();
         annee = currentYearMonth.getYear();
        loadRendezVousData(); // IMPORTANT: Recharger les données pour le mois d'aujourd'hui
        GetRendezvous7JoursMoisPasse();
        populateCalendar();
    }

    // --- Méthodes de Données ---
    /**
     * Récupère les rendez-vous pour une date spécifique depuis les données
     * stockées.
     */
   private List<RendezvousModele> getRendezVousForDate(LocalDate date) {
    // Filtrer les RDV de la liste stockée pour la date donnée
    return RecevedDataHttp.stream()
            .filter(rdv -> rdv.getDate().equals(date.toString()))
            .collect(Collectors.toList());
}


    /**
     * Charge les données pour le mois et l'année actuellement affichés.
     */
    private void loadRendezVousData() throws Exception {
        // Cleared first so the previous month's entries never linger. If the request below throws,
        // the list stays empty or partly filled.
        RecevedDataHttp.clear(); // Vider les anciennes données locales
       // Reads the mois and annee fields, so callers must update them before calling.
       JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getRouteAllRendzevousUserParMois(mois,annee));
       JSONArray element = objectTMP.getJSONArray("data");
       for(int i = 0 ; i < element.length();i++)
         {                          
                RecevedDataHttp.add(RendezvousModele.fromJson(element.getJSONObject(i)));  
         } 

    }
    
   
@FXML
    private void AjouterRendezvous(LocalDate date) throws Exception {
    //Open fenetre ajout RDV
   
    WindowsComponent windowsTMP=new WindowsComponent();
            // Each call loads a fresh FXML and gets its own controller and window.
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/RendezVousUser/Rendevous.fxml"));
            Parent root = fxmlLoader.load();  
            RendevousController controller = fxmlLoader.getController();
           controller.initWindow(windowsTMP, date);
            
            windowsTMP.OpenWithParametrs(root,"Ajouter rendez-vous",false);
            // Reloads right after the window call returns, so the grid shows whatever the dialog
            // saved.
            this.loadRendezVousData();
            GetRendezvous7JoursMoisPasse();
            this.populateCalendar();
  
}
@FXML 
  private void ModifierRendezvous(RendezvousModele r) throws Exception {
    WindowsComponent windowsTMP=new WindowsComponent();
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/torlabex/RendezVousUser/Rendevous.fxml"));
            Parent root = fxmlLoader.load();  
            RendevousController controller = fxmlLoader.getController();
           controller.initForUpdate(windowsTMP,r);
            windowsTMP.OpenWithParametrs(root,"Modifier rendez-vous",false);
    
            // Same reload order as after adding: month data, then leading days, then rebuild.
            this.loadRendezVousData();
            GetRendezvous7JoursMoisPasse();
            this.populateCalendar();
    
}
 private  void SupprimerRendezVous( RendezvousModele element) throws Exception
    { 
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
         
        // Only "fr" and "arb" set custom texts. Any other language keeps the alert's default
        // texts.
        if(FXMLLoginController.user.getLangage().equals("fr")){
            alert.setTitle("Avertissement");
           
            alert.setHeaderText("Suppression :   ");
         alert.setContentText("Voulez-vous vraiment supprimer cette rendez-vous ?");
        }
        if(FXMLLoginController.user.getLangage().equals("arb"))
              {
         alert.setTitle("تحذير");
            alert.setHeaderText("حذف :   ");
            alert.setContentText("هل أنت متأكد أنك تريد حذف هذا الموعد؟");
             
         }
        alert.showAndWait();
        if(alert.getResult().getText().equals("OK")){
                     
         try{
                     String result = NetworkApi.httpPostDelete(ExternalRoute.getRouteDeleteRendzevousUser( element.getId()));
                      Alert Message = new Alert(Alert.AlertType.INFORMATION);
         
                      if(FXMLLoginController.user.getLangage().equals("fr")){
                             Message.setTitle("Information");
                             Message.setHeaderText("Suppression :   ");
                              
                               }
                               // Same language split as the confirmation. The server's reply text
                               // is shown as-is in both cases.
                               if(FXMLLoginController.user.getLangage().equals("arb"))
                               {
                              Message.setTitle("معلومة");
                              Message.setHeaderText("حذف :   ");
                          
                              }
                           Message.setContentText(result);   
                              Message.showAndWait();
                              // Same reload sequence as after add and edit: month data, then
                              // leading days, then rebuild.
                              this.loadRendezVousData();
                              GetRendezvous7JoursMoisPasse();
                              this.populateCalendar();
                               
              }catch(Exception ex){ 
                  // Failures in the request or the reload are only printed, with no alert to the
                  // user.
                  System.out.println("err supp "+ ex);
              }
      }
    }

// Charge les rendez-vous des jours du mois précédent affichés en début de grille
public void GetRendezvous7JoursMoisPasse()  throws Exception
{
  moisPasse.clear();
  int j = 43;
  LocalDate firstDayOfSelectedMonth = currentYearMonth.atDay(1);
        int dayOfWeekValue = firstDayOfSelectedMonth.getDayOfWeek().getValue(); // Lundi=1
        LocalDate startDate = firstDayOfSelectedMonth.minusDays(dayOfWeekValue - 1);
        
 date_debut =   startDate.plusDays(0).toString();
 // End of range is the day before the 1st, so the two fetches never overlap. When the 1st is a
 // Monday, startDate equals the 1st and date_debut lands one day after date_fin.
 date_fin =  firstDayOfSelectedMonth.minusDays(1).toString(); // le mois lui-même vient de loadRendezVousData
       
       // Only the leading days of the previous month are fetched here. Days of the following month
       // at the end of the grid get data from neither load.
       JSONObject objectTMP = NetworkApi.httpGet(ExternalRoute.getFiltrageParDate ( ExternalRoute.getRouteAllRendzevousUser(),1 , date_debut,date_fin));
       JSONArray element = objectTMP.getJSONArray("data");
       for(int i = 0 ; i < element.length();i++)
         {                    
                moisPasse.add(RendezvousModele.fromJson(element.getJSONObject(i)));  
         }  
       
       // Must run after loadRendezVousData, which clears this list. Reversing the two calls would
       // wipe the leading days. populateCalendar has to run after both.
       RecevedDataHttp.addAll(moisPasse);
}

    /**
     * Builds one cell's appointment list. Each row's buttons capture that row's rdv.
     */
    private ScrollPane createAppointmentScrollPane(LocalDate currentDate) {
   
    VBox appointmentsContainer = new VBox(3); // Petit espacement
    appointmentsContainer.getStyleClass().add("vbox"); // Pour CSS éventuel

    List<RendezvousModele> rdvForDay = getRendezVousForDate(currentDate);

    for (RendezvousModele rdv : rdvForDay) {
        HBox appointmentRow = new HBox();
         appointmentRow.setAlignment(Pos.CENTER_LEFT);
          appointmentRow.getStyleClass().add("appointment-label"); // Style global de la ligne
          appointmentRow.setSpacing(3);
     
        // Texte du RDV
        Label rdvLabel = new Label(rdv.getTitre());

        // Espaceur qui pousse les boutons d'action à droite
        Pane spacer = new Pane();
        HBox.setHgrow(spacer, Priority.ALWAYS);

        Button editButton = new Button("Mod");
        editButton.getStyleClass().add("action-button");
        // Edit and delete both reload and rebuild the whole grid, which replaces this row.
        editButton.setOnAction(e -> {
            
            try {
                ModifierRendezvous(rdv);
            } catch (Exception ex) {
                Logger.getLogger(CalnderRendezVousController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });

        Button deleteButton = new Button("Sup");
        deleteButton.getStyleClass().add("action-button");
        deleteButton.setOnAction(e -> {
            try {
                SupprimerRendezVous(rdv);
            } catch (Exception ex) {
                Logger.getLogger(CalnderRendezVousController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });

        // Ajouter le label, l'espaceur et les boutons à la ligne HBox
        appointmentRow.getChildren().addAll(rdvLabel,spacer, editButton, deleteButton);
         
        appointmentsContainer.getChildren().add(appointmentRow);
    }

    // Créer le ScrollPane
    ScrollPane scrollPane = new ScrollPane(appointmentsContainer);
    scrollPane.setFitToWidth(true); // Le contenu remplit la largeur
    scrollPane.getStyleClass().add("appointment-scroll-pane"); // Pour stylage CSS
    scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
    scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);

    return scrollPane;
}
  
}
