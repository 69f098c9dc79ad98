package com.tornevan;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the app's C++ side, which implements the native methods of JNatives. Registered as
 * a Robolectric shadow (robolectric.properties), it receives each call that the Java code makes,
 * logs it and keeps it in calls, one "name arguments" line a call, so a run or test can see what
 * reached the native side.
 */
@Implements(JNatives.class)
public class ShadowJNatives {
    public static final List<String> calls = new ArrayList<>();

    private static void receive(String call) {
        Log.i("JNatives", call);
        calls.add(call);
    }

    @Implementation
    protected static void retrieveContact(String details) {
        receive("retrieveContact " + details);
    }

    @Implementation
    protected static void setFileUrlReceived(String fileUrlReceived) {
        receive("setFileUrlReceived " + fileUrlReceived);
    }

    @Implementation
    protected static void setFileReceivedAndSaved(String filePath) {
        receive("setFileReceivedAndSaved " + filePath);
    }

    @Implementation
    protected static void backButtonPressed() {
        receive("backButtonPressed");
    }

    @Implementation
    protected static void permissionsDenied() {
        receive("permissionsDenied");
    }

    @Implementation
    protected static void permissionsDeniedAndHidden() {
        receive("permissionsDeniedAndHidden");
    }

    @Implementation
    protected static void darkModeActive(boolean isDark) {
        receive("darkModeActive " + isDark);
    }

    @Implementation
    protected static void fireActivityResult(int requestCode, int resultCode) {
        receive("fireActivityResult " + requestCode + " " + resultCode);
    }

    @Implementation
    protected static void setUrl(String url) {
        receive("setUrl " + url);
    }

    @Implementation
    protected static void setIntentUrlReceived(String url) {
        receive("setIntentUrlReceived " + url);
    }
}
