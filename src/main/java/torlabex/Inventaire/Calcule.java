/*
 * Computes today's date and a period start date as "yyyy-MM-dd" strings and stores both in shared
 * static fields, which callers read after calling either method; each call overwrites both fields.
 */
package torlabex.Inventaire;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Calcule {  

    public static String date_actuel = null; 
    public static String date_debut = null; 

    public static void DateTimeActuel()
    {
        DateFormat jour = new SimpleDateFormat("dd-MM-yyyy");
        Date date = new Date();
        System.out.println("date :"+jour.format(date));
        // Reverses the formatted "dd-MM-yyyy" parts, so day-month-year becomes year-month-day.
        date_actuel = jour.format(date).split("-")[2] + "-" + jour.format(date).split("-")[1] + "-" + jour.format(date).split("-")[0];
        System.out.println("date :"+ date_actuel);
        // Period start is January 1 of the current year.
        date_debut = jour.format(date).split("-")[2] + "-01-01";
    }
    
    public static void Date3Mois()
    {
        DateFormat jour = new SimpleDateFormat("dd-MM-yyyy");
        Date date = new Date();
        System.out.println("date :"+jour.format(date));
        date_actuel = jour.format(date).split("-")[2] + "-" + jour.format(date).split("-")[1] + "-" + jour.format(date).split("-")[0];
        System.out.println("date :"+ date_actuel);
        // Period start is the first day of the current month.
        date_debut = jour.format(date).split("-")[2] + "-" + jour.format(date).split("-")[1] + "-01";
    }
}
