/*
 * Holds an appointment: title, date, detail, a notified flag, a done flag, the linked service and
 * its id, the client and the creator. toJson nests the editable fields under a "rendez-vous" key.
 * fromJson fills fields from a response where the title comes from "designation" and the flags
 * come from "is_notified" and "is_effectue". The client is taken from inside the nested
 * "prestation" object, not from the top level.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class RendezvousModele {
    private String id;
    private String titre;
    private String date;
    private String detail;
    /**
     * Defaults to not done, while notifier defaults to true. A parsed appointment whose response
     * lacks these keys keeps these values.
     */
    private boolean etat_traitemnt=false;
    private boolean notifier=true;
    /**
     * Set by fromJson from the prestation object's "id", alongside the parsed service.
     */
    private String IdPrestation;
    private ModeleClient client;
    private ServiceModele service;
    private ModeleUserAdmin Createur;

    public ServiceModele getService() {
        return service;
    }

    public void setService(ServiceModele service) {
        this.service = service;
    }

    public ModeleClient getClient() {
        return client;
    }

    public void setClient(ModeleClient client) {
        this.client = client;
    }

    public ModeleUserAdmin getCreateur() {
        return Createur;
    }

    public void setCreateur(ModeleUserAdmin Createur) {
        this.Createur = Createur;
    }
    
  
    /**
     * Sends id, date, title (as "designation"), detail and both flags. Client, service and creator
     * are not sent. The result has the shape {"rendez-vous":{...}}, and only the inner object is
     * printed.
     */
    public static JSONObject toJson(RendezvousModele Rendezvous) throws JSONException {        
         JSONObject Myjson = new JSONObject();
         JSONObject obj = new JSONObject();
        
        Myjson.put("id", Rendezvous.getId());
        Myjson.put("date",Rendezvous.getDate());
        Myjson.put("designation",Rendezvous.getTitre());
        Myjson.put("detail",Rendezvous.getDetail());  
        Myjson.put("is_notified",Rendezvous.isNotifier());  
        Myjson.put("is_effectue",Rendezvous.isEtat_traitemnt()); 
        
        obj.put("rendez-vous", Myjson);
        System.out.println("Json modf rendez-vous : "+Myjson);
        return obj; 
    }
    
    /**
     * Every key is optional, so an empty object yields an appointment with null strings and the
     * default flags.
     */
    public static RendezvousModele fromJson(JSONObject receivedData) throws JSONException{
        RendezvousModele Rendezvous=new RendezvousModele(); 
        
        if(receivedData.has("id"))
          Rendezvous.setId(receivedData.get("id")+"");
         if(receivedData.has("designation"))
        Rendezvous.setTitre(receivedData.get("designation")+"");
         if(receivedData.has("date"))
        Rendezvous.setDate(receivedData.get("date")+"");
         if(receivedData.has("detail"))
        Rendezvous.setDetail(receivedData.get("detail")+"");
        if(receivedData.has("is_notified"))
        Rendezvous.setNotifier(receivedData.getBoolean("is_notified"));
        if(receivedData.has("is_effectue"))
        Rendezvous.setEtat_traitemnt(receivedData.getBoolean("is_effectue"));
        
        // A prestation key holding JSON null is skipped. Otherwise the service is parsed by
        // ServiceModele.fromJsonDetails, its id is read with getString, and the client is read
        // only if the nested object has a "client" key.
        if(receivedData.has("prestation"))
            if(!receivedData.isNull("prestation")){
                Rendezvous.setService(ServiceModele.fromJsonDetails(receivedData.getJSONObject("prestation")));   
                Rendezvous.setIdPrestation(receivedData.getJSONObject("prestation").getString("id")+"");
                if(receivedData.getJSONObject("prestation").has("client"))
                    Rendezvous.setClient(ModeleClient.fromJson(receivedData.getJSONObject("prestation").getJSONObject("client")));
            }
        if(receivedData.has("createur")){
            if(receivedData.get("createur").toString()!="null"){
                // Only id and name are copied from createur into a new ModeleUserAdmin; getString
                // throws if either is missing.
                ModeleUserAdmin user = new ModeleUserAdmin();
                user.setId(receivedData.getJSONObject("createur").getString("id")+"");
                user.setName(receivedData.getJSONObject("createur").getString("name")+"");
                Rendezvous.setCreateur(user);
            }else
                Rendezvous.setCreateur(null);
        }
            
        return Rendezvous; 
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitre() {
        return titre;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isEtat_traitemnt() {
        return etat_traitemnt;
    }

    public void setEtat_traitemnt(boolean etat_traitemnt) {
        this.etat_traitemnt = etat_traitemnt;
    }

    public boolean isNotifier() {
        return notifier;
    }

    public void setNotifier(boolean notifier) {
        this.notifier = notifier;
    }

    public String getIdPrestation() {
        return IdPrestation;
    }

    public void setIdPrestation(String IdPrestation) {
        this.IdPrestation = IdPrestation;
    }
    
    
}
