/*
 * Reuses SimpleModel's fields for a sub-option whose JSON names the label nom instead of
 * designation, in both directions.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class SousOptionModel extends SimpleModel {



    /**
     * Unlike the parent's static toJson, this is an instance method that ignores this and
     * serializes its argument, including id and created_at.
     */
    public JSONObject toJson(SousOptionModel SousOption) throws JSONException  {
       
            JSONObject Myjson = new JSONObject();
            Myjson.put("id", SousOption.getId());
            Myjson.put("nom", SousOption.getDesignation());
            Myjson.put("created_at", SousOption.getCreatedAt());
            return Myjson;
       

    }

    /**
     * Hides SimpleModel.fromJson; both id and nom are required, and createdAt is not read.
     */
    public static SousOptionModel fromJson(JSONObject receivedData) throws JSONException {
        SousOptionModel SousOption = new SousOptionModel();
            SousOption.setId(receivedData.get("id").toString());
            SousOption.setDesignation(receivedData.get("nom").toString());
        return SousOption;
        
    }

}
