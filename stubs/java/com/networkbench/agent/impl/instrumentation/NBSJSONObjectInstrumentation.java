// Stand-in for the Tingyun (networkbench) NBSJSONObjectInstrumentation: builds the JSONObject it
// wraps.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class NBSJSONObjectInstrumentation {

    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }
}
