package org.qtproject.qt5.android;

import android.app.Activity;

/**
 * Stand-in for Qt's Java runtime (the host, not part of this project): only the running activity
 * that the project's code asks for. QtActivity sets it when it is created.
 */
public class QtNative {
    private static Activity activity;

    public static Activity activity() {
        return activity;
    }

    public static void setActivity(Activity qtActivity) {
        activity = qtActivity;
    }
}
