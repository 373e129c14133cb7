package com.eq4096.up.core;

import org.json.JSONObject;

/**
 * Stand-in for the host plugin SDK's service: the host's configuration, never null.
 */
public class service {
    public static JSONObject config = new JSONObject();
}
