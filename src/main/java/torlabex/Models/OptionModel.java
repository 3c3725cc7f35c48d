/*
 * Extends SimpleModel with a list of sub-options and converts an option to and from JSON. toJson
 * sends the designation and each sub-option's designation, while fromJson reads only id, name and
 * creation date, so a parsed option starts with an empty sub-option list.
 */
package torlabex.Models;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionModel extends SimpleModel {
    private ObservableList<SousOptionModel> SousOption = FXCollections.observableArrayList();

    public OptionModel() {

    }

    public void setSousOption(ObservableList<SousOptionModel> SousOption) {
        // Copies into the existing list instead of replacing it, so anything holding the list
        // returned by getSousCategorie keeps seeing the current contents.
        this.SousOption.clear();
        this.SousOption.addAll(SousOption);
    }

    public ObservableList<SousOptionModel> getSousCategorie() {
        return SousOption;
    }

    public static JSONObject toJson(OptionModel OptionTMP) throws JSONException {
        JSONObject Myjson = new JSONObject();
        JSONArray jsonarray = new JSONArray();
        for (int i = 0; i < OptionTMP.getSousCategorie().size(); i++) {
            JSONObject params = new JSONObject();
            params.put("nom", OptionTMP.getSousCategorie().get(i).getDesignation());
            jsonarray.put(params);
        }
        Myjson.put("nom", OptionTMP.getDesignation());
        Myjson.put("sous_options", jsonarray);
        System.err.println("MYJSON Option: " + Myjson);
        return Myjson;
    }

    public static OptionModel fromJson(JSONObject receivedData) throws JSONException {
        OptionModel OptionTMP = new OptionModel();
        // All three keys are read with get, so a missing id, nom or created_at throws
        // JSONException.
        OptionTMP.setId(receivedData.get("id").toString());
        OptionTMP.setDesignation(receivedData.get("nom").toString());
        OptionTMP.setCreatedAt(receivedData.get("created_at").toString());
        return OptionTMP;
    }

}
