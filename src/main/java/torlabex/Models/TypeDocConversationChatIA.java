/*
 * Carries one document attached to a chat conversation: its MIME type, data and name. It converts
 * to and from a flat JSON object that uses the same three keys in both directions.
 */
package torlabex.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class TypeDocConversationChatIA {
    private String mime_type;
    private String data;
    private String name;

    public String getMime_type() {
        return mime_type;
    }

    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    /**
     * Missing keys leave the field null; present values are stored via toString(), so a non-string
     * value such as 3 becomes "3".
     */
    public static TypeDocConversationChatIA fromJson(JSONObject receivedData) throws JSONException {
        TypeDocConversationChatIA item = new TypeDocConversationChatIA();
        if (receivedData.has("mime_type")) {
            item.setMime_type(receivedData.get("mime_type").toString());
        }
        if (receivedData.has("data")) {
            item.setData( receivedData.get("data").toString() );
        }
        if (receivedData.has("name")) {
            item.setName( receivedData.get("name").toString() );
        }
        return item;
    }
    public static JSONObject toJson( TypeDocConversationChatIA item ) throws JSONException {

        JSONObject Myjson = new JSONObject();
        // org.json's put drops a key whose value is null, so fields never set are left out of the
        // output rather than written as null.
        Myjson.put("mime_type", item.getMime_type());
        Myjson.put("data", item.getData());
        Myjson.put("name", item.getName());

        return Myjson;
    }
}
