/*
 * Show events; onUserEarnedReward comes only after the reward request succeeds.
 */
package com.fenranix.auth.listener;

public interface OnRewardedAdShowListener {
    void onAdShowed();

    void onAdFailedToShow(String error);

    void onAdDismissed();

    void onUserEarnedReward();
}
