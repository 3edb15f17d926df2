/*
 * Forwards results sent to this ResultReceiver to a listener that can be attached after
 * construction. Results arrive on the given Handler's thread, or on the sending thread when the
 * Handler is null, and they are dropped while no listener is set.
 */
package com.pelsarix.archive.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class MyResultReceiver extends ResultReceiver {
    private ResultListener resultListener;

    public MyResultReceiver(Handler handler) {
        super(handler);
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultListener != null) {
            resultListener.onResult(resultCode, resultData);
        }
    }

    public interface ResultListener {
        void onResult(int resultCode, Bundle resultData);
    }
}
