package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for androidx's FileProvider (androidx is not served to this build). getUriForFile maps
 * a file under a root named in the provider's android.support.FILE_PROVIDER_PATHS meta-data
 * (files-path, external-path) to content://authority/root-name/relative-path and refuses any other
 * file; as the provider declared in the manifest it answers getType from the file's extension.
 */
public class FileProvider extends ContentProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            String path = file.getCanonicalPath();
            ProviderInfo info = context.getPackageManager()
                    .resolveContentProvider(authority, PackageManager.GET_META_DATA);
            XmlResourceParser paths = info.loadXmlMetaData(context.getPackageManager(),
                    "android.support.FILE_PROVIDER_PATHS");
            while (paths.next() != XmlResourceParser.END_DOCUMENT) {
                File base;
                if (paths.getEventType() != XmlResourceParser.START_TAG) {
                    continue;
                } else if ("files-path".equals(paths.getName())) {
                    base = context.getFilesDir();
                } else if ("external-path".equals(paths.getName())) {
                    base = Environment.getExternalStorageDirectory();
                } else {
                    continue;
                }
                String root = new File(base, paths.getAttributeValue(null, "path")).getCanonicalPath();
                if (path.startsWith(root + File.separator)) {
                    return new Uri.Builder().scheme("content").authority(authority)
                            .appendPath(paths.getAttributeValue(null, "name"))
                            .appendEncodedPath(Uri.encode(path.substring(root.length() + 1), "/"))
                            .build();
                }
            }
        } catch (IOException | org.xmlpull.v1.XmlPullParserException e) {
            throw new IllegalArgumentException("Cannot read the roots of " + authority, e);
        }
        throw new IllegalArgumentException("No configured root contains " + file);
    }

    /**
     * With no openFile override, opening a uri falls to ContentProvider's default, which throws
     * FileNotFoundException, unlike androidx, which opens the mapped file.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        String type = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Returns null, unlike androidx, whose query gives a cursor with the file's display name
        // and size columns.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Throws here, unlike androidx, whose delete removes the file behind the uri and returns 1
        // if it was deleted, else 0.
        throw new UnsupportedOperationException("No external deletes");
    }
}
