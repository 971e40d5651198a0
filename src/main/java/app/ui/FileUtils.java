package app.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileFilter;
import java.util.Comparator;

/**
 * File choosing helpers: the intent that opens a document picker, the path behind a picked Uri,
 * and the filters and order FileListLoader lists a folder with.
 */
public final class FileUtils {
    /** Visible folders. */
    static final FileFilter uriHelper = new VisibleDirectoryFilter();
    /** Visible files. */
    static final FileFilter fileHelper = new VisibleFileFilter();
    /** By name, ignoring case. */
    static final Comparator<File> nameComparator = new Comparator<File>() {
        @Override
        public int compare(File first, File second) {
            return first.getName().compareToIgnoreCase(second.getName());
        }
    };

    private FileUtils() {
    }

    /** An intent that lets the user pick an openable document of the given MIME type. */
    public static Intent createOpenIntent(String mimeType) {
        Intent intent = new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? Intent.ACTION_OPEN_DOCUMENT : Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /** The file path behind a file Uri or a content Uri that has one, else null. */
    public static String getPath2(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                // the provider keeps no path
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
