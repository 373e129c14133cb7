package com.eq4096.up.debug;

import android.util.Log;

/**
 * Stand-in for the host plugin SDK's debug log.
 */
public class debug {
    public static void out(String msg) {
        Log.d("debug", msg);
    }
}
