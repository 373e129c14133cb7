package com.eq4096.up.core;

import android.app.Activity;

/**
 * Stand-in for the host plugin SDK's shared state: the host's activity and the client that
 * receives plugin events.
 */
public class UP {
    public static Activity act;
    public static Object client;
}
