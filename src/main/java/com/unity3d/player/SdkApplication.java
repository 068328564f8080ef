/*
 * Starts AppsFlyer attribution when the proxy application forwards its lifecycle. The framework
 * does not create this object; it is built by reflection, so appAttachBaseContext must run first
 * to give it a base context. getContentResolver, getString and getApplicationContext in
 * appOnCreate all go through that attached context. The conversion listener only writes each
 * received attribute or error to logcat under the tag AppsFlyer.
 */
package com.unity3d.player;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class SdkApplication extends Application implements ApplicationListener {


    @Override
    public void appOnCreate() {
        Log.d("AppsFlyer", "SuperSdkApplication  onCreate " + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Print conversion data to logcat
                for (String attrName : conversionData.keySet()) {
                    Log.d("AppsFlyer", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("AppsFlyer", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d("AppsFlyer", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("AppsFlyer", "error onAttributionFailure : " + errorMessage);
            }
        };

        // init takes the dev key from string resources and the logging listener. start is called
        // after it, so the key and listener are already set when tracking begins.
        AppsFlyerLib.getInstance().init(getString(R.string.apps_flyer_key), conversionDataListener, getApplicationContext());
        AppsFlyerLib.getInstance().start(this);
    }

    @Override
    public void appAttachBaseContext(Context base) {
        // Attaching here is what makes this object usable as a Context. If appOnCreate ran before
        // this, every context call in it would have no base to delegate to.
        super.attachBaseContext(base);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
