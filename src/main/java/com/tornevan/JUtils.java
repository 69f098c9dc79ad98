package com.tornevan;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.qtproject.qt5.android.QtNative;

/**
 * Helpers for ImagePicker and QShareUtils: permissions, handing picked or captured files to the
 * native side, and the chooser for viewing or editing a file in another app.
 */
public class JUtils {

    /**
     * Stops at the first permission that is not granted. An empty array counts as granted.
     */
    public static boolean hasPermissions(String[] perms) {
        for (String perm : perms) {
            if (QtNative.activity().checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * The answer arrives in MainActivity.onRequestPermissionsResult under the same code.
     */
    public static void requestPerms(int requestCode, String[] perms) {
        QtNative.activity().requestPermissions(perms, requestCode);
    }

    /**
     * Hands each chosen item to the native side: every ClipData item when several were chosen,
     * else the data URI.
     */
    public static void importImage(Intent data) {
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++)
                JNatives.setFileUrlReceived(clip.getItemAt(i).getUri().toString());
        } else if (data.getData() != null) {
            JNatives.setFileUrlReceived(data.getData().toString());
        }
    }

    /**
     * Only the path of fileUri is passed, so it must be a non-null file Uri like the ones
     * ImagePicker and QShareUtils build.
     */
    public static void importImageFromFileUri(Uri fileUri) {
        JNatives.setFileReceivedAndSaved(fileUri.getPath());
    }

    /**
     * Asks the media scanner to index the new file so that it appears in gallery apps.
     */
    public static void broadcastToMediaScanner(Uri fileUri) {
        QtNative.activity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
    }

    /**
     * Starts a chooser for result, with id as the request code, over the apps that handle the
     * intent other than this one, each granted the URI. Returns false when there is none.
     */
    public static boolean createCustomChooserAndStartActivity(Intent intent, String title, int id, Uri uri) {
        Activity activity = QtNative.activity();
        List<Intent> targets = new ArrayList<>();
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(intent, 0)) {
            String packageName = info.activityInfo.packageName;
            if (packageName.equals(activity.getPackageName()))
                continue;
            activity.grantUriPermission(packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            targets.add(new Intent(intent).setPackage(packageName));
        }
        if (targets.isEmpty())
            return false;

        // The first target becomes the chooser's main intent and the rest go in as initial
        // intents. With a single target, that extra holds an empty array.
        Intent chooser = Intent.createChooser(targets.remove(0), title);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[0]));
        activity.startActivityForResult(chooser, id);
        return true;
    }
}
