package com.tornevan;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.qtproject.qt5.android.bindings.QtActivity;

/**
 * The app's launcher activity. It hands activity results, permission answers and system events on
 * to SystemDispatcher listeners and the native side.
 */
public class MainActivity extends QtActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // ImagePicker registers its SystemDispatcher listener when its class loads.
            Class.forName(ImagePicker.class.getName());
        } catch (ClassNotFoundException e) {
            Log.e(AppInfo.TAG, e.toString());
        }
        // A launch that carries a data Uri hands that URL to the native side.
        if (getIntent().getData() != null)
            JNatives.setUrl(getIntent().getData().toString());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return this one instead of the
        // launch intent.
        setIntent(intent);
        if (intent.getData() != null)
            JNatives.setIntentUrlReceived(intent.getData().toString());
    }

    /**
     * super is not called, so the activity is not finished by default.
     */
    @Override
    public void onBackPressed() {
        // The native side decides what back means.
        JNatives.backButtonPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        JNatives.darkModeActive((newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Contact results are handled here and are still dispatched below, where ImagePicker
        // ignores their request code.
        if (requestCode == AppInfo.REQUEST_PICK_CONTACT && resultCode == RESULT_OK)
            retrieveContact(data);

        Map<String, Object> results = new HashMap<>();
        results.put("requestCode", requestCode);
        results.put("resultCode", resultCode);
        results.put("data", data);
        SystemDispatcher.dispatch("com.tornevan.MainActivity.onActivityResult", results);
        JNatives.fireActivityResult(requestCode, resultCode);
    }

    /**
     * Hands the picked contact to the native side as "name\nnumber".
     */
    private void retrieveContact(Intent data) {
        String[] columns = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        // The cursor is closed by try-with-resources. data must carry a Uri.
        try (Cursor cursor = getContentResolver().query(data.getData(), columns, null, null, null)) {
            if (cursor != null && cursor.moveToFirst())
                JNatives.retrieveContact(cursor.getString(0) + "\n" + cursor.getString(1));
        }
    }

    /**
     * Granted: the request that ImagePicker.queryData keeps under this code is dispatched again.
     * Refused: the native side is told, and told that the dialog is hidden once the system will no
     * longer ask.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The entry is removed on every answer, granted or not, so a stored request is replayed at
        // most once.
        Map data = (Map) ImagePicker.queryData.remove(requestCode);
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(permissions[i]))
                    JNatives.permissionsDenied();
                else
                    JNatives.permissionsDeniedAndHidden();
                // The first refused permission ends the handling, so later entries are not
                // checked.
                return;
            }
        }
        // Empty results mean the request was cancelled: nothing is replayed.
        if (data != null && grantResults.length > 0)
            SystemDispatcher.dispatch(messageFor(requestCode), data);
    }

    /**
     * ImagePicker stores requests under these four codes; any other code falls to the default.
     */
    private static String messageFor(int permissionRequestCode) {
        switch (permissionRequestCode) {
            case AppInfo.PERMISSION_PICK_IMAGE_MESSAGE:
                return AppInfo.PICK_IMAGE_MESSAGE;
            case AppInfo.PERMISSION_PICK_VIDEO_MESSAGE:
                return AppInfo.PICK_VIDEO_MESSAGE;
            case AppInfo.PERMISSION_TAKE_PHOTO_MESSAGE:
                return AppInfo.TAKE_PHOTO_MESSAGE;
            default:
                return AppInfo.RECORD_VIDEO_MESSAGE;
        }
    }
}
