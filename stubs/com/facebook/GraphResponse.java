// Stand-in for the Facebook SDK's GraphResponse.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject m_Json;

    GraphResponse(JSONObject json) {
        m_Json = json;
    }

    @Override
    public String toString() {
        return "GraphResponse " + m_Json;
    }
}
