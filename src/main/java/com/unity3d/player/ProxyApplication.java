/*
 * Forwards this application's lifecycle to a listener loaded by reflection from SdkApplication.
 * attachBaseContext creates the listener and hands it the base context, and onCreate and
 * onTerminate then forward to it. Android calls attachBaseContext before onCreate, so the listener
 * has its context before appOnCreate runs. If loading fails, the field stays null and each hook
 * does only the framework work.
 */
package com.unity3d.player;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class ProxyApplication extends Application {
    ApplicationListener sdkApplicationListener = null;
    private String TAG = "ProxyApplication";


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");
        if (sdkApplicationListener != null) {
            sdkApplicationListener.appOnCreate();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sdkApplicationListener = getApplicationListener();
        if (sdkApplicationListener != null) {
            sdkApplicationListener.appAttachBaseContext(base);
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (sdkApplicationListener != null) {
            sdkApplicationListener.onTerminate();
        }
    }

    /**
     * Needs a public no-argument constructor. Each of the three caught failures returns null, and
     * an InstantiationException is dropped without printing anything.
     */
    public ApplicationListener getApplicationListener() {
        try {
            return (ApplicationListener) Class.forName("com.unity3d.player.SdkApplication").newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
        }
        return null;
    }
}
