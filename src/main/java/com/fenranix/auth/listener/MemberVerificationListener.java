/*
 * Outcome of phone verification: an Info, an error, or cancel.
 */
package com.fenranix.auth.listener;

import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;

public interface MemberVerificationListener {
    void onComplete(Info info);

    void onFail(ErrorInfo errorInfo);

    void onCancel();
}
