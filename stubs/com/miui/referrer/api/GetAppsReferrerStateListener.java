package com.miui.referrer.api;

/** Stand-in: the empty referrer interface that AppsFlyer's code names; not served, not called here. */
public interface GetAppsReferrerStateListener {
}
