// Stand-in for Google Play services' Task: an already finished task holding a result or the exception it failed with.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T m_Result;
    private final Exception m_Exception;

    public Task(T result, Exception exception) {
        m_Result = result;
        m_Exception = exception;
    }

    public boolean isSuccessful() {
        return m_Exception == null;
    }

    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (m_Exception != null) {
            if (exceptionType.isInstance(m_Exception)) {
                throw exceptionType.cast(m_Exception);
            }
            throw new IllegalStateException(m_Exception);
        }
        return m_Result;
    }

    // The listener is called on the main thread, after the caller has returned.
    public Task<T> addOnCompleteListener(Activity activity, final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
