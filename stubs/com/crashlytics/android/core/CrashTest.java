/*
 * Stand-in for Crashlytics' CrashTest (not served): each method really raises its error.
 */
package com.crashlytics.android.core;

import android.os.AsyncTask;

public class CrashTest {
    public void indexOutOfBounds() {
        int[] values = new int[1];
        values[values.length] = 1;
    }

    /**
     * Recurses until the stack overflows.
     */
    public int stackOverflow() {
        return stackOverflow() + 1;
    }

    /**
     * The task throws on its worker thread after the delay.
     */
    public void crashAsyncTask(final long delayMs) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(delayMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                throw new RuntimeException("Intentional crash from AsyncTask");
            }
        }.execute();
    }

    public void throwFiveChainedExceptions() {
        RuntimeException e = new RuntimeException("1");
        for (int i = 2; i <= 5; i++)
            e = new RuntimeException(Integer.toString(i), e);
        throw e;
    }

    public void throwRuntimeException(String message) {
        throw new RuntimeException(message);
    }
}
