/*
 * Load progress: onAdLoading first, then loaded or failed with a message.
 */
package com.fenranix.auth.listener;

public interface OnRewardedAdLoadListener {
    void onAdFailedToLoad(String error);

    void onAdLoading();

    void onAdLoaded();
}
