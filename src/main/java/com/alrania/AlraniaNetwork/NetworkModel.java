package com.alrania.AlraniaNetwork;

import org.json.JSONObject;

/**
 * A request built for a caller that sends it itself: the URL and the JSON body, without an
 * HttpPost. The URL stays null when the factory found a required value missing.
 */
public class NetworkModel {

    private String url;
    private JSONObject jsonObject;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
