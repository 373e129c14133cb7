package com.eq4096.up.core;

/**
 * Stand-in for the host plugin SDK's plugin interface (the host program is not available): the
 * methods the host calls on a plugin it has loaded.
 */
public interface IPlugin {
    String getInfo();

    void exec(String param, Object callback);

    void onPause(String info, Object callback);

    void onResume(String info, Object callback);

    void onDestroy(String info, Object callback);

    void onNewIntent(String info, Object callback);

    void onActivityResult(String info, Object callback);
}
