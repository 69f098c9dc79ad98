/*
 * Lets the Qt activity pick or capture photos and videos. A static initializer registers a
 * SystemDispatcher listener, so this class must be initialized before any picker message is
 * dispatched. Each of the four picker messages checks the permissions from permissionBuilder. When
 * those are granted, it starts the picker or camera directly; otherwise it stores its data in
 * queryData under the permission code and asks JUtils for the permissions. The started activity's
 * result comes back as a dispatched onActivityResult message and is handed to JUtils to import.
 * Capture state lives in static fields set by takeMedia, so a second capture begun before the
 * first result arrives overwrites the target Uri.
 */
package com.tornevan;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.qtproject.qt5.android.QtNative;

public class ImagePicker
{
    private static final String TAG = "com.tornevan.ImagePicker";
    /**
     * This is the file Uri that the captured media is imported from; takeMedia sets it and
     * onActivityResult reads it.
     */
    private static Uri mMediaUri;
    /**
     * Keyed by permission request code, it holds the message data of a request still waiting for
     * permission.
     */
    public static Map queryData = new HashMap();
    public enum ActionTypes {Pick, Create}
    public enum MediaTypes {Photo, Video}
    /**
     * These keep the last values given, so a key left out of a later request reuses the earlier
     * value, not the default.
     */
    private static Boolean broadcast = false;
    private static String videoQuality = "1";
    private static String videoDuration = "600";

    /**
     * On API 33 and later, read access is READ_MEDIA_IMAGES, and earlier it is
     * READ_EXTERNAL_STORAGE; Create adds CAMERA, plus write storage before API 33.
     */
    private static String[] permissionBuilder(ActionTypes actionType) {
        String[] perms;
        if(actionType == ActionTypes.Pick)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                perms = new String[]{permission.READ_MEDIA_IMAGES};
            }
            else //< API level 33
            {
                perms = new String[]{permission.READ_EXTERNAL_STORAGE};
            }

        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                perms = new String[]{permission.READ_MEDIA_IMAGES, permission.CAMERA};
            }
            else //< API level 33
            {
                perms = new String[]{permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA};
            }
        }

        return perms;
    }

    /**
     * If present, "multiple" must be a Boolean, or the cast throws.
     */
    public static void pickMedia(Map data, MediaTypes type)
    {
        Boolean multiple = false;
        Activity qtActivity = QtNative.activity();
        Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
        if(type == MediaTypes.Photo)
        {
            getImage.setType("image/*");
        }
        else
        {
            getImage.setType("video/*");
        }

        if(data.containsKey("multiple")){
            multiple = (Boolean) data.get("multiple");
            Log.d("com.tornevan.ImagePicker.pickMedia", "multiple: " + multiple.toString());
            getImage.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        }


        // Both media types use PICK_IMAGE_ACTION, which onActivityResult handles the same way as
        // PICK_VIDEO_ACTION.
        qtActivity.startActivityForResult(getImage, AppInfo.PICK_IMAGE_ACTION);
    }

    public static void takeMedia(Map data, MediaTypes type)
    {

        // The values must be a Boolean and Strings of whole numbers respectively, or the casts or
        // parses throw.
        if(data.containsKey("broadcast"))
        {
            broadcast = (Boolean) data.get("broadcast");
        }

        if(data.containsKey("quality"))
        {
            videoQuality = (String) data.get("quality");
        }
        if(data.containsKey("duration"))
        {
            videoDuration = (String) data.get("duration");
        }

        Boolean photo = type == MediaTypes.Photo;
        // Names are to the second, so two captures in the same second get the same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        // mkdir creates only the last directory; if it fails, the capture is dropped silently and
        // no activity starts.
        if(!storageDir.exists()) {
            Boolean dirCreateResponse = storageDir.mkdir();

            if (!dirCreateResponse) {
                return;
            }
        }
        File file = new File(storageDir.getAbsolutePath() +
                "/" + timeStamp + (photo ? ".jpg" : ".mp4"));
        // The file Uri is kept for import, while the camera itself is given a content Uri.
        mMediaUri = Uri.fromFile(file);

        Log.d("com.tornevan.ImagePicker.takeMedia", mMediaUri.toString());

        Intent takeMedia;
        if(photo) {
            takeMedia = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        else {
            takeMedia = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        }

        // The camera app gets the file through the FileProvider: a file Uri throws on API 24+.
        takeMedia.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(QtNative.activity(), AppInfo.AUTHORITY, file));
        if(!photo) {
            // By Android's definition, quality 1 means high and 0 means low, and the duration
            // limit is in seconds, so the default "600" allows ten minutes.
            takeMedia.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, Integer.parseInt(videoQuality) );
            takeMedia.putExtra(MediaStore.EXTRA_DURATION_LIMIT, Integer.parseInt(videoDuration) );

        }

        takeMedia.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        // These grants let the camera app read and write through the content Uri.
        takeMedia.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        takeMedia.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Activity qtActivity = QtNative.activity();
        qtActivity.startActivityForResult(takeMedia, photo ? AppInfo.TAKE_PHOTO_ACTION : AppInfo.RECORD_VIDEO_ACTION);
    }
    // This method handles all activity results fired from the main QtActivity
    private static void onActivityResult(Map results) {
        // results must hold "resultCode", "data" and "requestCode"; a missing code fails when
        // unboxed.
        int resultCode = (Integer) results.get("resultCode");
        Intent data = (Intent) results.get("data");

        // Only RESULT_OK goes on, with or without data: a capture returns no data.
        if(resultCode != Activity.RESULT_OK)
            return;

        int requestCode = (int) results.get("requestCode");
        // Request codes not listed here are ignored.
        switch (requestCode) {
            case AppInfo.PICK_IMAGE_ACTION:
            case AppInfo.PICK_VIDEO_ACTION:
                JUtils.importImage(data);
                break;
            case AppInfo.TAKE_PHOTO_ACTION:
            case AppInfo.RECORD_VIDEO_ACTION:
                // The result is imported from the last takeMedia target, not from the returned
                // Intent.
                JUtils.importImageFromFileUri(mMediaUri);
                if(broadcast) {
                   JUtils.broadcastToMediaScanner(mMediaUri);
                }
                break;
        }
    }

    static {
        // The listener is registered once, when the class is initialized.
        SystemDispatcher.addListener(new SystemDispatcher.Listener() {
            @Override
            public void onDispatched(String type, Map data) {
                switch (type)
                {
                    case AppInfo.PICK_IMAGE_MESSAGE:
                    {
                        String[] perms = permissionBuilder(ActionTypes.Pick);
                        if (!JUtils.hasPermissions(perms)) {
                            // The data is saved under the permission code so the request can be
                            // carried out after the grant.
                            queryData.put(AppInfo.PERMISSION_PICK_IMAGE_MESSAGE, data);
                            JUtils.requestPerms(AppInfo.PERMISSION_PICK_IMAGE_MESSAGE, perms);
                        }
                        else
                        {
                            pickMedia(data, MediaTypes.Photo);
                        }
                        break;
                    }
                    case AppInfo.PICK_VIDEO_MESSAGE:
                    {
                        String[] perms = permissionBuilder(ActionTypes.Pick);
                        if (!JUtils.hasPermissions(perms)) {
                            queryData.put(AppInfo.PERMISSION_PICK_VIDEO_MESSAGE, data);
                            JUtils.requestPerms(AppInfo.PERMISSION_PICK_VIDEO_MESSAGE, perms);
                        }
                        else
                        {
                            pickMedia(data, MediaTypes.Video);
                        }
                        break;
                    }
                    case AppInfo.TAKE_PHOTO_MESSAGE:
                    {
                        String[] perms = permissionBuilder(ActionTypes.Create);
                        if (!JUtils.hasPermissions(perms)) {
                            queryData.put(AppInfo.PERMISSION_TAKE_PHOTO_MESSAGE, data);
                            JUtils.requestPerms(AppInfo.PERMISSION_TAKE_PHOTO_MESSAGE, perms);
                        }
                        else
                        {
                            takeMedia(data, MediaTypes.Photo);
                        }
                        break;
                    }
                    case AppInfo.RECORD_VIDEO_MESSAGE:
                    {
                        String[] perms = permissionBuilder(ActionTypes.Create);
                        if (!JUtils.hasPermissions(perms)) {
                            queryData.put(AppInfo.PERMISSION_RECORD_VIDEO_MESSAGE, data);
                            JUtils.requestPerms(AppInfo.PERMISSION_RECORD_VIDEO_MESSAGE, perms);
                        }
                        else
                        {
                            takeMedia(data, MediaTypes.Video);
                        }
                        break;
                    }
                    // Every activity result is dispatched here; onActivityResult filters them by
                    // request code.
                    case "com.tornevan.MainActivity.onActivityResult":
                        onActivityResult(data);
                        break;
                }

            }
        });
    }
}
