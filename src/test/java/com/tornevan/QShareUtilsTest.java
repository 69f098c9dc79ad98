/*
 * Calls QShareUtils's static methods as the C++ side does, against a running MainActivity that
 * QtNative returns. Each test checks the intents they start, what they return, and the window and
 * settings state they change. Other apps are simulated by adding activities and intent filters to
 * the shadow package manager. Paths under the activity's files directory map to content Uris of
 * the app's file provider, while paths elsewhere are refused. Results returned to the activity
 * pass through MainActivity.onActivityResult and show up among the recorded native calls.
 */
package com.tornevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** QShareUtils's calls, made as the C++ side makes them, with MainActivity running. */
@RunWith(RobolectricTestRunner.class)
public class QShareUtilsTest {

    private MainActivity activity;
    private ShadowActivity shadowActivity;

    @Before
    public void start() {
        // The recorded calls are static and would otherwise carry over from earlier tests.
        ShadowJNatives.calls.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowActivity = shadowOf(activity);
    }

    /** Puts another app on the phone that handles action for the type. */
    private void installApp(String packageName, String action, String type) throws Exception {
        ComponentName app = new ComponentName(packageName, packageName + ".Main");
        // The shadow package manager must know the activity before a filter can be added for it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action, type);
        // startActivity matches implicit intents only against filters with CATEGORY_DEFAULT, so
        // without it the app would not be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private File appFile(String name) {
        // The file is never created; the tests only need a path under the provider's files root.
        return new File(activity.getFilesDir(), name);
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the first target as its EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void checksWhetherAnAppCanViewOrEditAType() throws Exception {
        assertFalse(QShareUtils.checkMimeTypeView("application/pdf"));
        installApp("org.example.viewer", Intent.ACTION_VIEW, "application/pdf");

        assertTrue(QShareUtils.checkMimeTypeView("application/pdf"));
        // The installed filter is for viewing only, so editing still has no handler.
        assertFalse(QShareUtils.checkMimeTypeEdit("application/pdf"));
    }

    @Test
    public void sharesTextDirectlyOrThroughAChooser() throws Exception {
        // With no app for text/plain, both methods return false and start nothing.
        assertFalse(QShareUtils.share("Hello", "World"));
        assertFalse(QShareUtils.shareText("Hello", "Share"));
        assertNull(shadowActivity.getNextStartedActivity());

        installApp("org.example.chat", Intent.ACTION_SEND, "text/plain");
        assertTrue(QShareUtils.share("Hello", "World"));
        // share joins its two strings with a space and starts the send intent directly; shareText
        // wraps only its first string in a chooser.
        assertEquals("Hello World", shadowActivity.getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(QShareUtils.shareText("Hello", "Share"));
        assertEquals("Hello", chosen(shadowActivity.getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sendsAnEmailWithTrimmedAddressesAndAnAttachment() {
        assertTrue(QShareUtils.shareEmail(appFile("note.txt").getPath(), "text", "<p>html</p>",
                "Subject", "a@example.org, b@example.org", 1));

        Intent mail = chosen(shadowActivity.getNextStartedActivity());
        // The address string is split at the comma and each part trimmed, so the second loses its
        // leading space.
        assertArrayEquals(new String[]{"a@example.org", "b@example.org"},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // A path under the files directory maps to the provider's files root and keeps its name.
        assertEquals(Uri.parse("content://ERROR.exe.fileprovider/files/note.txt"),
                mail.getParcelableExtra(Intent.EXTRA_STREAM));
        // When html is given it becomes EXTRA_TEXT in place of the plain text.
        assertEquals("<p>html</p>", mail.getStringExtra(Intent.EXTRA_TEXT));

        // With both the attachment path and the html empty, the call still succeeds and sends the
        // plain text.
        assertTrue(QShareUtils.shareEmail("", "text", "", "Subject", "a@example.org", 1));
        assertEquals("text", chosen(shadowActivity.getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void takesAPhotoThroughTheProvider() {
        // As on a phone, DCIM lies in external storage, one of the provider's roots.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        QShareUtils.takePhoto(false);

        Uri photo = shadowActivity.getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera gets a content Uri of the app's provider rather than a file Uri.
        assertEquals(AppInfo.AUTHORITY, photo.getAuthority());
    }

    @Test
    public void sendsAFileWithTheProvidersGuessedType() {
        // An empty type lets the type be guessed: the .pdf extension gives application/pdf, and
        // the subdirectory stays in the Uri path.
        assertTrue(QShareUtils.sendFile(appFile("docs/report.pdf").getPath(), "Send", "", 2));

        Intent send = chosen(shadowActivity.getNextStartedActivity());
        assertEquals("application/pdf", send.getType());
        assertEquals(Uri.parse("content://ERROR.exe.fileprovider/files/docs/report.pdf"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void refusesFilesOutsideTheProvidersRoots() {
        // Each call returns false rather than throwing for a path outside the provider's roots.
        assertFalse(QShareUtils.sendFile("/outside/report.pdf", "Send", "application/pdf", 2));
        assertFalse(QShareUtils.shareEmail("/outside/report.pdf", "", "", "", "a@example.org", 1));
        assertFalse(QShareUtils.viewFile("/outside/report.pdf", "View", "", 3));
        assertNull(shadowActivity.getNextStartedActivity());
    }

    @Test
    public void viewsAFileInAnotherAppAndReportsItsReturn() throws Exception {
        installApp("org.example.viewer", Intent.ACTION_VIEW, "image/jpeg");
        // A null type is guessed from the .jpg name, and 7 becomes the chooser's request code.
        assertTrue(QShareUtils.viewFile(appFile("photo.jpg").getPath(), "Open with", null, 7));

        ShadowActivity.IntentForResult started = shadowActivity.getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        Intent view = chosen(started.intent);
        // JUtils pins each target to one package; with one other app installed, that app's intent
        // is the chooser's initial one.
        assertEquals("org.example.viewer", view.getPackage());
        assertEquals("image/jpeg", view.getType());

        shadowActivity.receiveResult(started.intent, Activity.RESULT_OK, null);
        // The return arrives through MainActivity.onActivityResult as code 7 with -1, RESULT_OK.
        assertEquals(Arrays.asList("fireActivityResult 7 -1"), ShadowJNatives.calls);
    }

    @Test
    public void editsNothingWhenOnlyThisAppHandlesTheFile() throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_EDIT, "image/jpeg");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only this app's own activity handles editing; JUtils skips its own package, so the
        // target list is empty and editFile returns false without starting anything.
        shadowOf(activity.getPackageManager())
                .addIntentFilterForActivity(activity.getComponentName(), filter);

        assertFalse(QShareUtils.editFile(appFile("photo.jpg").getPath(), "Edit with", "image/jpeg", 8));
        assertNull(shadowActivity.getNextStartedActivityForResult());
    }

    @Test
    public void setsTheScreenOrientation() {
        QShareUtils.setOrientation(1);
        // An argument of 1 yields landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void changesTheStatusBar() {
        QShareUtils.hideStatusBar();
        assertTrue(windowHas(WindowManager.LayoutParams.FLAG_FULLSCREEN));
        QShareUtils.showStatusBar();
        assertFalse(windowHas(WindowManager.LayoutParams.FLAG_FULLSCREEN));

        QShareUtils.setStatusBarColor(255, 0, 0, 128);
        // Arguments are red, green, blue, alpha: alpha 128 is 0x80 in the top byte and red 255 is
        // 0xFF next, giving 0x80FF0000.
        assertEquals(0x80FF0000, activity.getWindow().getStatusBarColor());

        QShareUtils.setStatusBarFontColorLight(false);
        QShareUtils.setContentBehindStatusBar(true);
        // A false font-light setting sets LIGHT_STATUS_BAR, which draws dark icons; content behind
        // the bar adds LAYOUT_FULLSCREEN and LAYOUT_STABLE, and no other flag may be set.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, decor().getSystemUiVisibility());
    }

    @Test
    public void hidesTheNavigationBarAgainThreeSecondsAfterAChange() {
        QShareUtils.setNavbarVisible(false);
        QShareUtils.setVisibilityListener();
        // Hiding the navigation bar also makes it translucent.
        assertTrue(windowHas(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION));

        decor().setSystemUiVisibility(0);
        // Clearing the flags and dispatching the change acts as the system does when the bars come
        // back, which the listener set above reacts to.
        decor().dispatchSystemUiVisibilityChanged(0);
        // The main looper runs posted work only as the test advances its clock; at 2900 ms the bar
        // is still shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(0, decor().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // At 3000 ms in all, the delayed re-hide has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                decor().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Test
    public void tellsTheAppsFacts() {
        // The device id is read from the secure settings, so a value is stored first.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

        assertEquals("1.0.6", QShareUtils.getAppVersion());
        assertEquals("ERROR.exe", QShareUtils.getAppBundle());
        assertEquals("error-exe", QShareUtils.getAppPid());
        assertEquals("https://error-exe.example.org", QShareUtils.getAppFirebaseUrl());
        assertEquals("no", QShareUtils.getAppUsedPush());
        assertEquals("9774d56d682e549c", QShareUtils.getDeviceId());
        // Dark mode is read from the current configuration at each call, so changing the
        // qualifiers flips the answer with no activity event.
        assertEquals("NO", QShareUtils.getDarkMode());
        RuntimeEnvironment.setQualifiers("+night");
        assertEquals("YES", QShareUtils.getDarkMode());
    }

    private boolean windowHas(int flag) {
        // True if the flag is set in the window's layout attributes.
        return (activity.getWindow().getAttributes().flags & flag) != 0;
    }

    private View decor() {
        // System UI visibility flags are set and read on the decor view.
        return activity.getWindow().getDecorView();
    }
}
