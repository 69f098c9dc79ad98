/*
 * Declares the native entry points that Java code calls to pass events into native code: contact
 * details, file checks and received files, the back button, permission denials, dark mode,
 * activity results and URLs. They are bound through JNI, so calling one before its library is
 * loaded throws UnsatisfiedLinkError.
 */
package com.tornevan;

public class JNatives {
    /*
     * Contact
     * --------------------------- */
    public static native void retrieveContact(String details);

    /*
     * Files.
     * --------------------------- */
    public static native boolean checkFileExists(String path);
    public static native void setFileUrlReceived(String fileUrlReceived);
    public static native void setFileReceivedAndSaved(String filePath);

    /*
     * Hardware events
     * --------------------------- */
    public static native void backButtonPressed();

    /*
     * Permissions
     * --------------------------- */
    public static native void permissionsDenied();
    public static native void permissionsDeniedAndHidden();

    /*
     * MISC
     * --------------------------- */
    public static native void darkModeActive(boolean isDark);
    /**
     * Only the two codes cross over here; any result Intent does not.
     */
    public static native void fireActivityResult(int requestCode, int resultCode);

    public static native void setUrl(String url);
    public static native void setIntentUrlReceived(String url);
}
