package com.unity3d.player;

import android.content.Context;

/** What ProxyApplication forwards to the class it loads by name. */
public interface ApplicationListener {
    void appOnCreate();

    void appAttachBaseContext(Context base);

    void onTerminate();
}
