/*
 * Purchase outcome; success carries no data, and failure carries the message.
 */
package com.fenranix.auth.listener;

import com.fenranix.auth.model.callback.ErrorInfo;

public interface PurchaseCallback {
    void onSuccess();

    void onFail(ErrorInfo errorInfo);
}
