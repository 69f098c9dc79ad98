/*
 * Connects Qt to Android through static methods that use the current Qt activity. They check
 * whether any app can view or edit a MIME type, share text or files, send email, open files for
 * viewing or editing, pick images, take photos, change window and system-bar appearance, and read
 * app, device and night-mode details. File paths are turned into content URIs through the
 * FileProvider under AppInfo.AUTHORITY, with grant flags so the receiving app can open them.
 * takePhoto and onActivityResult share mPhotoUri and mBroadcast, and setNavbarVisible stores
 * navBarVisible for the listener installed by setVisibilityListener.
 */
package com.tornevan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.qtproject.qt5.android.QtNative;

/**
 * This class contains the static methods called from Qt.
 *
 */
public class QShareUtils {
    private static final String TAG = "com.tornevan.QShareUtils";

    /**
     * File Uri of the photo that the latest takePhoto asked the camera to write. onActivityResult
     * reads it for TAKE_PHOTO_ACTION. Each takePhoto call overwrites it, so a result imports only
     * the most recently requested file.
     */
    private static Uri mPhotoUri;
    /**
     * Set by takePhoto. When true, a successful photo result is also passed to
     * JUtils.broadcastToMediaScanner.
     */
    private static Boolean mBroadcast = false;
    /**
     * Last value given to setNavbarVisible. The delayed runnable posted by the visibility listener
     * reads it on the UI thread.
     */
    static boolean navBarVisible;

    /**
     * Returns true when at least one installed activity resolves an ACTION_VIEW intent with this
     * MIME type, and false when there is no Qt activity. No activity is started, because
     * resolveActivity only queries the PackageManager.
     */
    public static boolean checkMimeTypeView(String mimetype)
    {
        Activity context = QtNative.activity();

        if (context == null)
            return false;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_VIEW);
        Uri fileUri = Uri.fromFile(new File(""));
        sendIntent.setDataAndType(fileUri,mimetype);

        // resolveActivity returns null when no app declares a matching filter, for example for a
        // type that no installed viewer handles.
        if (sendIntent.resolveActivity(context.getPackageManager()) != null) {
            Log.d("com.tornevan.QShareUtils.checkMime", "is ok");
            return true;
        }
        else
        {
            Log.d("com.tornevan.QShareUtils.checkMime", "no App available to View");
            return false;
        }
    }

    /**
     * Same query as checkMimeTypeView but for ACTION_EDIT, so a type can pass the view check and
     * still fail this one.
     */
    public static boolean checkMimeTypeEdit(String mimetype)
    {
        Activity context = QtNative.activity();

        if (context == null)
            return false;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_EDIT);
        Uri fileUri = Uri.fromFile(new File(""));
        sendIntent.setDataAndType(fileUri,mimetype);

        if (sendIntent.resolveActivity(context.getPackageManager()) != null) {
            Log.d("com.tornevan.QShareUtils.checkMimeTypeEdit", "is ok");
            return true;
        }
        else
        {
            Log.d("com.tornevan.QShareUtils.checkMimeTypeEdit", "no App available to Edit");
            return false;
        }
    }

    /**
     * Sends plain text straight to the resolved app without a chooser, unlike shareText. Returns
     * true once the activity is started and false when there is no Qt activity or no handler.
     */
    public static boolean share(String message, String title)
    {
        Activity context = QtNative.activity();

        if (context == null)
            return false;

        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);

        // title is not a dialog caption here; it is appended to the body after one space, so
        // message "Hi" and title "there" give "Hi there".
        sendIntent.putExtra(Intent.EXTRA_TEXT, message + " " + title);

        sendIntent.setType("text/plain");

        // Checking resolution before startActivity keeps it from throwing
        // ActivityNotFoundException when no app accepts text/plain.
        if (sendIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(sendIntent);
            return true;
        }
        else {
            Log.d("com.tornevan.QShareUtils.share", "Intent is not resolved");
            return false;
        }
    }

    /**
     * Share text.
     *
     * @param text the text to share
     * @param title the share dialog title
     *
     * @return true if an activity to share with was found and the chooser was started
     */

    public static boolean shareText(String text, String title)
    {
        Activity context = QtNative.activity();

        if (context == null)
            return false;

        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.putExtra(Intent.EXTRA_TEXT, text);

        sendIntent.setType("text/plain");

        if (sendIntent.resolveActivity(context.getPackageManager()) != null) {
            // The chooser wraps the send intent so that title labels the dialog. The resolution
            // check above ran on the inner intent.
            context.startActivity(Intent.createChooser(sendIntent, title));
            return true;
        }
        else {
            Log.d("com.tornevan.QShareUtils.share", "Intent is not resolved");
            return false;
        }
    }

    /**
     * Builds one send intent with an optional attachment, recipients, subject and body, and starts
     * it in a chooser. Returns false only when there is no activity or the attachment path is
     * outside the provider's paths. Otherwise it returns true as soon as the chooser starts,
     * without checking whether any app can handle the intent.
     */
    public static boolean shareEmail(String media, String sendText, String htmlContent,
                                     String subject, String emailAddresses, int id)
    {
        Activity context = QtNative.activity();

        if (context == null)
            return false;

        Log.d("com.tornevan.QShareUtils.shareEmail", media+","+sendText+","+htmlContent+","+subject+","+ emailAddresses);

        // fileUri is only used when media is non-blank. The same blank test guards EXTRA_STREAM
        // below, so this initial value never reaches the intent.
        Uri fileUri = Uri.parse("");
        if (media != null && !media.trim().isEmpty())
        {
            // get the file through the valid FileProvider URI , instead of 'file://'
           File file = new File(media);
           try{
               fileUri = FileProvider.getUriForFile(context, AppInfo.AUTHORITY, file);
           }
           catch (IllegalArgumentException e){
                // if the file path is not covered by the file provider
                Log.d("com.tornevan.QShareUtils.sendFile", "cannot be shared: " + media);
                // Returning here means no email is started without the requested attachment.
                return false;
           }
           Log.d("com.tornevan.QShareUtils.sendFile", fileUri.toString());
        }

        // emailAddresses must not be null. Entries are split on commas and trimmed, so "one, two"
        // gives "one" and "two".
        String[] emails = emailAddresses.trim().split("\\s*,\\s*");

        // mail this text
        Intent intent = ShareCompat.IntentBuilder.from(context).getIntent();
        // ShareCompat's builder seeds the intent with extras naming the calling package and
        // activity, and the action is then set explicitly to SEND.
        intent.setAction(Intent.ACTION_SEND);
        if (media != null && !media.trim().isEmpty())
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // These grants let the app chosen in the chooser open the attachment's content URI.
        // Without READ it could not load the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setType("vnd.android.cursor.dir/email");
        intent.putExtra(Intent.EXTRA_EMAIL, emails);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Without HTML content, the plain text is the body.
        intent.putExtra(Intent.EXTRA_TEXT, htmlContent == null || htmlContent.isEmpty() ? sendText : htmlContent);
        context.startActivity(Intent.createChooser(intent, "Send email..."));
        return true;
    }

    /**
     * Shares one file through its content URI in a titled chooser. Returns false when there is no
     * activity or the path is outside the provider's configured paths, and true once the chooser
     * starts.
     */
    public static boolean sendFile(String mediapath, String title, String mime, int id)
    {
        Activity context = QtNative.activity();

        if (context == null)
            return false;

        File file = new File(mediapath);
        Uri fUri;

        try{
            fUri = FileProvider.getUriForFile(context, AppInfo.AUTHORITY, file);
        }
        catch (IllegalArgumentException e){
            Log.d("com.tornevan.QShareUtils.sendFile", "cannot be shared: " + mediapath);
            return false;
        }
        Log.d("com.tornevan.QShareUtils.sendFile", fUri.toString());

        String _mime;
        // A null or empty mime falls back to the provider's type lookup.
        if (mime == null || mime.isEmpty())
        {
            // FileProvider derives the type from the file extension, so "report.pdf" gives
            // application/pdf.
            _mime = context.getContentResolver().getType(fUri);
            Log.d("com.tornevan.QShareUtils.sendFile", "guessed mimeType: "+_mime);
        }
        else {
            _mime = mime;
            Log.d("com.tornevan.QShareUtils.sendFile", "mimeType: "+_mime);
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fUri);
        shareIntent.setType(_mime);
        // temporary permissions to read the file
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // temporary permissions to write the file
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // custom named dialog
        context.startActivity(Intent.createChooser(shareIntent, title));

        return true;
    }

    /**
     * Opens a file for viewing through its content URI, with the type taken from mime or guessed
     * by the provider. Unlike sendFile it does not start the chooser itself. The intent, title, id
     * and URI go to JUtils.createCustomChooserAndStartActivity, and that call's result is
     * returned.
     */
    public static boolean viewFile(String file, String title, String mime, int id){

        Activity activity = QtNative.activity();

        if (activity == null) {
            return false;
        }

        Intent intent = ShareCompat.IntentBuilder.from(activity).getIntent();
        intent.setAction(Intent.ACTION_VIEW);

        File f = new File(file);
        Uri fUri;

        try{
            fUri = FileProvider.getUriForFile(activity, AppInfo.AUTHORITY, f);
        }
        catch (IllegalArgumentException e){
            Log.d("com.tornevan.QShareUtils.viewFile", "cannot be shared: " + file);
            return false;
        }
        Log.d("com.tornevan.QShareUtils.viewFile", "from file path: " + file);
        Log.d("com.tornevan.QShareUtils.viewFile", "content URI: " + fUri.toString());

        String _mime;
        if (mime == null || mime.isEmpty())
        {
            _mime = activity.getContentResolver().getType(fUri);
            Log.d("com.tornevan.QShareUtils.viewFile", "guessed mimeType: "+_mime);
        }
        else {
            _mime = mime;
            Log.d("com.tornevan.QShareUtils.viewFile", "mimeType: "+_mime);
        }

        // setDataAndType is needed because setData clears a previously set type and setType clears
        // the data, so calling both separately would lose one of them.
        intent.setDataAndType(fUri, _mime);

        // temporary permissions to read the file
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // temporary permissions to write the file
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // custom named dialog - callback
        return JUtils.createCustomChooserAndStartActivity(intent, title, id, fUri);
    }

    /**
     * Mirrors viewFile with ACTION_EDIT. It returns false for a missing activity or an uncovered
     * path, and otherwise returns JUtils.createCustomChooserAndStartActivity's result.
     */
    public static boolean editFile(String file, String title, String mime, int id){

        Activity activity = QtNative.activity();
        if (activity == null) {
            return false;
        }

        Intent intent = ShareCompat.IntentBuilder.from(activity).getIntent();
        intent.setAction(Intent.ACTION_EDIT);
        File f = new File(file);
        Uri fUri;

        try{
            fUri = FileProvider.getUriForFile(activity, AppInfo.AUTHORITY, f);
        }
        catch (IllegalArgumentException e){
            Log.d("com.tornevan.QShareUtils.editFile", "cannot be shared: " + file);
            return false;
        }

        Log.d("com.tornevan.QShareUtils.editFile", fUri.toString());

        String _mime;
        if (mime == null || mime.isEmpty())
        {
            _mime = activity.getContentResolver().getType(fUri);
            Log.d("com.tornevan.QShareUtils.editFile", "guessed mimeType: "+_mime);
        }
        else {
            _mime = mime;
            Log.d("com.tornevan.QShareUtils.editFile", "mimeType: "+_mime);
        }

        intent.setDataAndType(fUri, _mime);

        // temporary permissions to read the file
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // temporary permissions to write the file
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // custom named dialog - callback
        return JUtils.createCustomChooserAndStartActivity(intent, title, id, fUri);
    }

    /**
     * Opens the image picker over external media. The result comes back to onActivityResult under
     * PICK_IMAGE_ACTION, which passes the returned intent to JUtils.importImage.
     */
    static void pickImage(Boolean multiple)
    {
        Activity context = QtNative.activity();
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // EXTRA_ALLOW_MULTIPLE is only a request; whether several images can be chosen depends on
        // the picker app.
        if(multiple)
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        context.startActivityForResult(i, AppInfo.PICK_IMAGE_ACTION);
    }

    /**
     * Stores broadcast, chooses a file in the public DCIM directory named from the current time,
     * and asks the camera to write there. The result is handled by onActivityResult under
     * TAKE_PHOTO_ACTION.
     */
    static void takePhoto(Boolean broadcast)
    {
        mBroadcast = broadcast;
        // The pattern uses dots in the time part, giving names such as "yyyy-MM-dd HH.mm.ss.jpg",
        // formatted with the default locale and time zone.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss").format(new Date());
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // If DCIM is missing and mkdir cannot create it, the method returns without starting the
        // camera. mBroadcast has already changed, while mPhotoUri keeps its previous value.
        if(!path.exists())
        {
            if(!path.mkdir())
                return;
        }
        // Kept as a file Uri so that onActivityResult can use its path. The content URI handed to
        // the camera is built from that same path.
        mPhotoUri = Uri.fromFile(new File(path.getAbsolutePath()+"/"+timeStamp+".jpg"));
        Log.d("com.tornevan.QShareUtils.takePhoto", mPhotoUri.toString());

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes straight to this location, which is why the result handler reads
        // mPhotoUri rather than the returned intent. It is handed over through the FileProvider,
        // as a file Uri throws on API 24+.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(QtNative.activity(),
                AppInfo.AUTHORITY, new File(mPhotoUri.getPath())));
        // Opens the camera as its own document task.
        cameraIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        cameraIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cameraIntent.addFlags( Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        QtNative.activity().startActivityForResult(cameraIntent, AppInfo.TAKE_PHOTO_ACTION);
    }

    /**
     * Receives a map with resultCode, requestCode and data. Any result other than RESULT_OK is
     * ignored, for example RESULT_CANCELED when the user backs out. Picked images are imported
     * from the returned intent, photos from mPhotoUri, and other request codes are ignored.
     */
    private static void onActivityResult(Map results)
    {
        // The Integer from the map is unboxed before comparing, so resultCode must be present as
        // an Integer.
        if ((Integer)results.get("resultCode") != Activity.RESULT_OK )
            return;

        int requestCode = (Integer)results.get("requestCode");
        Intent data = (Intent)results.get("data");
        if(requestCode == AppInfo.PICK_IMAGE_ACTION) {
            JUtils.importImage(data);
        }
        else if(requestCode == AppInfo.TAKE_PHOTO_ACTION) {
            JUtils.importImageFromFileUri(mPhotoUri);
            if(mBroadcast)
                JUtils.broadcastToMediaScanner(mPhotoUri);
        }
    }

    /**
     * Maps 0 to full sensor, 1 to landscape and 2 to portrait. Any other value leaves the
     * requested orientation unchanged. The change is posted to the UI thread.
     */
    public static void setOrientation(final int orientation) {
        QtNative.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch(orientation)
                {
                    case 0:
                        QtNative.activity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                        break;
                    case 1:
                        QtNative.activity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case 2:
                        QtNative.activity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                }
            }
        });
    }

    /**
     * Sets FLAG_FULLSCREEN on the UI thread, and showStatusBar clears it again. Window changes are
     * posted through runOnUiThread because Qt calls arrive on another thread.
     */
    public static void hideStatusBar() {
        QtNative.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QtNative.activity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });
    }

    public static void showStatusBar() {
        QtNative.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QtNative.activity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });
    }

    /**
     * Packs the four 0–255 components with alpha first, so (255, 0, 0, 255) gives opaque red
     * 0xFFFF0000. Below API 21 nothing changes.
     */
    public static void setStatusBarColor(final int r, final int g, final int b, final int a) {
        QtNative.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = QtNative.activity().getWindow();
                    // setStatusBarColor only takes effect when the window draws the system bar
                    // backgrounds.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.argb(a, r, g, b));
                }
            }
        });
    }

    /**
     * light true clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, giving light icons for a dark bar, and
     * false sets it, giving dark icons. This needs API 23. Translucency is cleared and background
     * drawing added because the light flag only applies to an opaque bar that the window draws.
     */
    public static void setStatusBarFontColorLight(final boolean light) {
        QtNative.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Window window = QtNative.activity().getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    // Read-modify-write keeps the other visibility flags as they were.
                    int flags = window.getDecorView().getSystemUiVisibility();

                    if (!light)
                        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    else
                        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

                    window.getDecorView().setSystemUiVisibility(flags);
                }
            }
        });
    }

    /**
     * Returns versionName and versionCode joined by a dot, so name "1.4" and code 27 give
     * "1.4.27". Returns "0" if the package lookup throws.
     */
    public static String getAppVersion()
    {
        String strVersion = "0";

        try {
            Context mContext = QtNative.activity().getApplicationContext();
            PackageManager pm = mContext.getPackageManager();
            String packageName = mContext.getPackageName();

            strVersion = pm.getPackageInfo(packageName, 0).versionName + "." + pm.getPackageInfo(packageName, 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return strVersion;
    }

    public static String getAppBundle()
    {
        Context mContext = QtNative.activity().getApplicationContext();
        return mContext.getPackageName();
    }

    /**
     * Reads the string meta-data "pid" from the current activity's manifest entry. It gives "0"
     * when the lookup fails or the activity has no meta-data. Bundle.getString returns null when
     * the key is absent or its value is not a string, and that null is returned.
     */
    public static String getAppPid()
    {
        String strPid = "0";

        try {

            Context mContext = QtNative.activity().getApplicationContext();

            Activity activity = QtNative.activity();
            ComponentName component = activity.getComponentName();

            PackageManager pm = mContext.getPackageManager();
            ActivityInfo act = pm.getActivityInfo(component, PackageManager.GET_META_DATA);

            if (act != null && act.metaData != null)
                strPid = act.metaData.getString("pid");


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return strPid;
    }

    /**
     * Same meta-data lookup and fallbacks as getAppPid, under its own key.
     */
    public static String getAppFirebaseUrl()
    {
        String firebaseUrl = "0";

        try {

            Context mContext = QtNative.activity().getApplicationContext();

            Activity activity = QtNative.activity();
            ComponentName component = activity.getComponentName();

            PackageManager pm = mContext.getPackageManager();
            ActivityInfo act = pm.getActivityInfo(component, PackageManager.GET_META_DATA);

            if (act != null && act.metaData != null)
                firebaseUrl = act.metaData.getString("firebase_url");


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return firebaseUrl;
    }

    /**
     * Same meta-data lookup and fallbacks as getAppPid, under the "usedpush" key.
     */
    public static String getAppUsedPush()
    {
        String usedPush = "0";

        try {

            Context mContext = QtNative.activity().getApplicationContext();

            Activity activity = QtNative.activity();
            ComponentName component = activity.getComponentName();

            PackageManager pm = mContext.getPackageManager();
            ActivityInfo act = pm.getActivityInfo(component, PackageManager.GET_META_DATA);

            if (act != null && act.metaData != null)
                usedPush = act.metaData.getString("usedpush");


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return usedPush;
    }

    /**
     * Clears both layout flags first and re-adds them only when behind is true, so repeated calls
     * switch cleanly without leftover bits. LAYOUT_FULLSCREEN lets content draw under the status
     * bar, and LAYOUT_STABLE keeps the insets fixed when bars hide.
     */
    public static void setContentBehindStatusBar(final boolean behind) {
        QtNative.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    int systemUiVisibility = QtNative.activity().getWindow().getDecorView().getSystemUiVisibility();
                    systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

                    if (behind)
                        systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

                    QtNative.activity().getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
            }
        });
    }

    /**
     * Stores the requested state before posting, so the listener from setVisibilityListener
     * re-applies the newest value. Below API 21 only navBarVisible changes.
     */
    public static void setNavbarVisible(final boolean visible) {
        // Stored so the visibility change listener can re-apply it
        navBarVisible = visible;
        QtNative.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int systemUiVisibility = QtNative.activity().getWindow().getDecorView().getSystemUiVisibility();

                    if (visible) {
                        // Remove the FLAG_TRANSLUCENT_NAVIGATION flag and the SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        QtNative.activity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        systemUiVisibility &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        systemUiVisibility &= ~View.SYSTEM_UI_FLAG_IMMERSIVE;
                        // Clearing LAYOUT_STABLE here also removes it when
                        // setContentBehindStatusBar had set it.
                        systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    } else {
                        // Add the FLAG_TRANSLUCENT_NAVIGATION flag and the SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        QtNative.activity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        systemUiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        // With IMMERSIVE, an edge swipe reveals the bar and the system clears
                        // HIDE_NAVIGATION. That fires the visibility listener, which hides the bar
                        // again later.
                        systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                        systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    }

                    QtNative.activity().getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
                }
                // Do nothing if API version isn't at least 21
            }
        });
    }

    /**
     * Installs a single listener on the decor view, replacing any earlier one. Each visibility
     * change posts a call to setNavbarVisible after 3000 ms, using a Handler on the UI thread's
     * looper. Several quick changes queue several calls, and each one applies whatever
     * navBarVisible holds when it runs.
     */
    public static void setVisibilityListener() {
        QtNative.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QtNative.activity().getWindow().
                        getDecorView().
                        setOnSystemUiVisibilityChangeListener
                                (new View.OnSystemUiVisibilityChangeListener() {
                                    @Override
                                    public void onSystemUiVisibilityChange(int visibility) {
                                        // Re-apply the stored navbar state 3 seconds after any change
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                QShareUtils.setNavbarVisible(navBarVisible);
                                            }
                                        }, 3000);
                                    }
                                });
            }
        });
    }

    /**
     * From API 26 this returns ANDROID_ID, which is scoped to the app's signing key, the user and
     * the device. Earlier versions return Build.SERIAL. The annotation silences lint's
     * hardware-identifier check.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Settings.Secure.getString(QtNative.activity()
                            .getApplicationContext()
                            .getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } else {
            return Build.SERIAL;
        }
    }

    /**
     * Masks uiMode down to its night bits. Only UI_MODE_NIGHT_YES yields "YES", while
     * UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both yield "NO". The configuration is read from
     * the application context.
     */
    public static String getDarkMode() {
        int nightModeFlags =
            QtNative.activity().getApplicationContext().getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                Log.d("com.tornevan.QShareUtils.getDarkMode", "UI_MODE_NIGHT_YES");
                return "YES";
            default:
                Log.d("com.tornevan.QShareUtils.getDarkMode", "UI_MODE_NIGHT_NO");
                return "NO";
        }
    }
}
