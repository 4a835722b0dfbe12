/*
 * Deliberately crashes the app in several ways so crash reporting can be tried from Unity. One
 * method throws a NullPointerException on a new thread. The others hand off to the crash-reporting
 * library's CrashTest helper.
 */
package com.cymeza.crashAnalytics;

import android.util.Log;

import com.crashlytics.android.core.CrashTest;
import com.cymeza.unity.UnityCallable;

public final class CrashTests
{
    @UnityCallable
    public static void MakeJavaCrash()
    {
        // The exception is thrown on the new thread, so this method itself returns without error.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                //noinspection ConstantConditions
                String str = null;
                str.toLowerCase();
            }
        }).start();
    }

    @UnityCallable
    public static void IndexOutOfBounds()
    {
        new CrashTest().indexOutOfBounds();
    }

    @UnityCallable
    public static void StackOverflow()
    {
        int i = new CrashTest().stackOverflow();
        // Reached only if the call returns instead of crashing.
        Log.w("Test", Integer.toString(i));
    }

    @UnityCallable
    public static void AsyncTask()
    {
        new CrashTest().crashAsyncTask(10L);
    }

    @UnityCallable
    public static void FivaChainExc()
    {
        new CrashTest().throwFiveChainedExceptions();
    }

    @UnityCallable
    public static void RuntimeException()
    {
        new CrashTest().throwRuntimeException("Test Runtime Exception");
    }
}
