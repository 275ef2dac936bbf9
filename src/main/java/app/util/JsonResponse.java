/*
 * Builds a reply object with an integer "success" and an array of objects under "response",
 * serialised by toJsonString, for example {"success":1,"response":[{...}]}.
 */
package app.util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponse {

    private JSONObject json;

    public JsonResponse (){
        json = new JSONObject();
    }

    /**
     * Each setter uses put, so a repeated call replaces the earlier value under the same key.
     */
    public void setResult (int success, ArrayList<JSONObject> response) {
        setSuccess(success);
        setResponse(response);
    }

    public void setSuccess (int input) {
        try {
            json.put("success",input);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setResponse (ArrayList<JSONObject> input) {
        try {
            JSONArray jsonArray = new JSONArray(input);
            json.put("response",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toJsonString () {
        return String.valueOf(json);
    }
}
