/*
 * Builds MainActivity with Robolectric and checks each path from the activity into the native
 * side: the launch and later URLs, the back button, a night mode change, and a picked contact read
 * through a content provider the test registers. ShadowJNatives.calls lists each native call as
 * its name and arguments, and is cleared before every test because it is static.
 */
package com.tornevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.QtNative;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start, and the activity's calls into the native side. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void clearNativeCalls() {
        ShadowJNatives.calls.clear();
    }

    /** Android starts the manifest's launcher activity, which is then Qt's activity. */
    @Test
    public void startsFromTheLauncherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the manifest, so building with it checks that MainActivity is the launcher
        // activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals("ERROR.exe", context.getPackageName());
        // QtNative must return this activity, since JUtils and QShareUtils reach the activity only
        // through it.
        assertSame(activity, QtNative.activity());
    }

    @Test
    public void leavesTheBackButtonToTheNativeSide() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();

        assertEquals(Collections.singletonList("backButtonPressed"), ShadowJNatives.calls);
        // onBackPressed does not call super, so the activity stays open and only the native call
        // happens.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void reportsNightModeWithoutRecreatingTheActivity() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RuntimeEnvironment.setQualifiers("+night");
        // Robolectric recreates the activity on a configuration change the activity does not
        // handle itself, so assertSame checks that the uiMode change reaches
        // onConfigurationChanged on the same instance.
        controller.configurationChange();

        assertEquals(Collections.singletonList("darkModeActive true"), ShadowJNatives.calls);
        assertSame(activity, controller.get());
    }

    @Test
    public void passesTheUrlsThatReachTheActivity() {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/start"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, open).setup();
        // The launch URL reaches the native side through onCreate as setUrl, a later one through
        // onNewIntent as setIntentUrlReceived.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/next")));

        assertEquals(Arrays.asList("setUrl https://example.org/start",
                "setIntentUrlReceived https://example.org/next"), ShadowJNatives.calls);
    }

    @Test
    public void passesThePickedContactsNameAndNumber() {
        // Registered under the contacts authority so the resolver's query on the picked Uri
        // reaches the Contacts class below.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent pick = new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI);
        // Only REQUEST_PICK_CONTACT together with RESULT_OK makes onActivityResult read the
        // contact.
        activity.startActivityForResult(pick, AppInfo.REQUEST_PICK_CONTACT);

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "1")));
        // Name and number joined by a newline; only the first call is checked, as
        // fireActivityResult follows.
        assertEquals("retrieveContact Ada Lovelace\n+44 20 7946 0000", ShadowJNatives.calls.get(0));
    }

    /** The phone's contacts provider is the host's: one picked phone number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Built on the caller's projection, and add places each value by column name, so
            // getString(0) and getString(1) in retrieveContact follow the projection's order, name
            // then number; the uri and selection are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.newRow().add(Phone.DISPLAY_NAME, "Ada Lovelace").add(Phone.NUMBER, "+44 20 7946 0000");
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return Phone.CONTENT_ITEM_TYPE;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert returns null, and delete and update report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
