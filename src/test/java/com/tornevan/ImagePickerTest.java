/*
 * Exercises ImagePicker end to end through a real MainActivity. Each test dispatches a message on
 * SystemDispatcher as the C++ side does and reads the intent ImagePicker started for its result.
 * It then feeds a result back with receiveResult, which runs MainActivity.onActivityResult and so
 * reaches ImagePicker's listener and the native side. ShadowJNatives.calls holds each native call
 * as its name followed by its arguments, in call order, so the asserted lists fix both what is
 * handed over and in what sequence. Permissions are granted up front, or the test answers
 * onRequestPermissionsResult itself.
 */
package com.tornevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** Pick and capture, and the permission answers: from the dispatched message to the native side. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    private static final String[] PICK_PERMS = {permission.READ_MEDIA_IMAGES};
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/12");

    private MainActivity activity;
    private ShadowActivity shadowActivity;

    @Before
    public void start() {
        // The recorded calls are static and would otherwise carry over from earlier tests.
        ShadowJNatives.calls.clear();
        // As on a phone: DCIM lies in external storage, and as Android does for an app that targets
        // 24 or later, a file Uri handed to another app throws.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The capture tests therefore pass only when ImagePicker gives the camera a content Uri.
        StrictMode.enableDeathOnFileUriExposure();
        // setup runs onCreate, which loads ImagePicker and so registers its listener before any
        // dispatch.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowActivity = shadowOf(activity);
    }

    private void grant(String... perms) {
        // Grants on the application, where the activity's checkSelfPermission looks.
        shadowOf(activity.getApplication()).grantPermissions(perms);
    }

    private static Map message(String key, Object value) {
        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        return data;
    }

    /** Dispatches as the C++ side does and returns the activity started for its result. */
    private ShadowActivity.IntentForResult dispatch(String type, Map data) {
        SystemDispatcher.dispatch(type, data);
        // Null when the message started nothing for a result; a permission request counts as
        // started, since Robolectric records it as an activity.
        return shadowActivity.getNextStartedActivityForResult();
    }

    /** The file in DCIM that the camera writes to through the provider's output Uri. */
    private static String savedPath(Uri output) {
        assertEquals(AppInfo.AUTHORITY, output.getAuthority());
        // The content Uri's last segment is the file name in DCIM; the native call and the scan
        // broadcast carry this file path, not the Uri.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + output.getLastPathSegment();
    }

    @Test
    public void picksOnePhoto() {
        grant(PICK_PERMS);
        ShadowActivity.IntentForResult picker = dispatch(AppInfo.PICK_IMAGE_MESSAGE, new HashMap());
        assertEquals(AppInfo.PICK_IMAGE_ACTION, picker.requestCode);
        assertEquals("image/*", picker.intent.getType());

        shadowActivity.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
        // ImagePicker's listener runs before fireActivityResult in onActivityResult, so the file
        // comes first; -1 is RESULT_OK.
        assertEquals(Arrays.asList("setFileUrlReceived " + PICKED,
                "fireActivityResult " + AppInfo.PICK_IMAGE_ACTION + " -1"), ShadowJNatives.calls);
    }

    @Test
    public void picksSeveralVideos() {
        grant(PICK_PERMS);
        ShadowActivity.IntentForResult picker = dispatch(AppInfo.PICK_VIDEO_MESSAGE, message("multiple", true));
        assertEquals("video/*", picker.intent.getType());
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        ClipData clip = ClipData.newRawUri("", Uri.parse("content://media/v/1"));
        clip.addItem(new ClipData.Item(Uri.parse("content://media/v/2")));
        Intent result = new Intent();
        result.setClipData(clip);
        // A ClipData result makes JUtils.importImage report each item in order; only the first two
        // calls are checked, since fireActivityResult follows.
        shadowActivity.receiveResult(picker.intent, Activity.RESULT_OK, result);
        assertEquals(Arrays.asList("setFileUrlReceived content://media/v/1",
                "setFileUrlReceived content://media/v/2"), ShadowJNatives.calls.subList(0, 2));
    }

    @Test
    public void takesAPhotoAndTellsTheMediaScanner() {
        grant(permission.READ_MEDIA_IMAGES, permission.CAMERA);
        ShadowActivity.IntentForResult camera = dispatch(AppInfo.TAKE_PHOTO_MESSAGE, message("broadcast", true));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(photo.getPath().endsWith(".jpg"));

        // No data intent comes back, as with a camera that writes to EXTRA_OUTPUT; the imported
        // path must still match the output Uri.
        shadowActivity.receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals("setFileReceivedAndSaved " + savedPath(photo), ShadowJNatives.calls.get(0));
        // With "broadcast" true a media scanner broadcast follows, carrying the same file path.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(savedPath(photo), scan.getData().getPath());
    }

    @Test
    public void recordsAVideoWithoutTellingTheMediaScanner() {
        grant(permission.READ_MEDIA_IMAGES, permission.CAMERA);
        ShadowActivity.IntentForResult camera = dispatch(AppInfo.RECORD_VIDEO_MESSAGE, message("broadcast", false));
        assertEquals(AppInfo.RECORD_VIDEO_ACTION, camera.requestCode);
        Uri video = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(video.getPath().endsWith(".mp4"));

        shadowActivity.receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals("setFileReceivedAndSaved " + savedPath(video), ShadowJNatives.calls.get(0));
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void importsNothingFromACancelledCapture() {
        grant(permission.READ_MEDIA_IMAGES, permission.CAMERA);
        ShadowActivity.IntentForResult camera = dispatch(AppInfo.TAKE_PHOTO_MESSAGE, new HashMap());

        // A cancelled capture imports nothing: only fireActivityResult is called, with 0,
        // RESULT_CANCELED.
        shadowActivity.receiveResult(camera.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals(Collections.singletonList("fireActivityResult " + AppInfo.TAKE_PHOTO_ACTION + " 0"),
                ShadowJNatives.calls);
    }

    @Test
    public void asksForThePermissionAndReplaysTheRequestWhenGranted() {
        // Nothing is granted yet, so the message leads to a permission request, which Robolectric
        // records as a started ACTION_REQUEST_PERMISSIONS intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                dispatch(AppInfo.PICK_IMAGE_MESSAGE, new HashMap()).intent.getAction());
        ShadowActivity.PermissionsRequest request = shadowActivity.getLastRequestedPermission();
        assertEquals(AppInfo.PERMISSION_PICK_IMAGE_MESSAGE, request.requestCode);
        assertEquals(Arrays.asList(PICK_PERMS), Arrays.asList(request.requestedPermissions));

        // Granted before answering, because the replayed dispatch checks permissions again and
        // would otherwise ask once more.
        grant(PICK_PERMS);
        // Robolectric does not answer permission requests itself, so the test calls the callback
        // with the request's code; MainActivity maps it back to PICK_IMAGE_MESSAGE and replays the
        // data kept in ImagePicker.queryData.
        activity.onRequestPermissionsResult(request.requestCode, PICK_PERMS,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(AppInfo.PICK_IMAGE_ACTION, shadowActivity.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void tellsTheNativeSideOfARefusalAndWhetherTheSystemStillAsks() {
        int[] denied = {PackageManager.PERMISSION_DENIED};
        dispatch(AppInfo.TAKE_PHOTO_MESSAGE, new HashMap());

        // While a rationale would still be shown the refusal is reported as permissionsDenied;
        // once it is off, meaning the system no longer asks, as permissionsDeniedAndHidden.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission.CAMERA, true);
        activity.onRequestPermissionsResult(AppInfo.PERMISSION_TAKE_PHOTO_MESSAGE,
                new String[]{permission.CAMERA}, denied);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission.CAMERA, false);
        activity.onRequestPermissionsResult(AppInfo.PERMISSION_TAKE_PHOTO_MESSAGE,
                new String[]{permission.CAMERA}, denied);

        assertEquals(Arrays.asList("permissionsDenied", "permissionsDeniedAndHidden"), ShadowJNatives.calls);
        // The dispatch helper already took the permission request, so this checks that neither
        // refusal started anything.
        assertNull(shadowActivity.getNextStartedActivityForResult());
    }
}
