/*
 * Result of initializeAd; onFail carries no message, as for an empty list.
 */
package com.fenranix.auth.listener;

public interface OnInitializationListener {
    void onComplete();

    void onFail();
}
