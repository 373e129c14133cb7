package com.eq4096.up.core;

import java.util.function.ObjIntConsumer;

/**
 * Stand-in for the host plugin SDK's callback path: a client is an ObjIntConsumer that takes the
 * message and its ret.
 */
public class service_callback {
    @SuppressWarnings("unchecked")
    public static void callback(Object client, String msg, int ret) {
        ((ObjIntConsumer<String>) client).accept(msg, ret);
    }
}
