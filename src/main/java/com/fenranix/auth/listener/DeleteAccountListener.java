/*
 * Outcome of the delete dialog: done, failed with a message, or cancelled.
 */
package com.fenranix.auth.listener;

import com.fenranix.auth.model.callback.ErrorInfo;

public interface DeleteAccountListener {
    void onComplete();

    void onFail(ErrorInfo errorInfo);

    void onCancel();
}
