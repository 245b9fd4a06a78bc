package app.media;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.audiomix.FileManager;

import java.io.File;

public class UriUtils {

    /**
     * 获取路径
     */
    public static String getPathFromUri(Activity context, Uri uri) {
        // Returns the empty string when the cursor is null, has no rows, or the query throws;
        // managedQuery leaves closing the cursor to the activity.
        String realPath = "";
        try {

            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.managedQuery(uri, proj, null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int size = cursor.getCount();
                if (size > 0) {
                    if (cursor.moveToFirst()) {
                        realPath = cursor.getString(index);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return realPath;
    }

    public static String uriToSdcardPath(final Uri uri) {
        String uriPath = Uri.decode(uri.toString());
        final String separator = File.separator;
        final String sdcardPrefix = "file:///sdcard" + separator;
        final String mntSdcardPrefix = "file:///mnt/sdcard" + separator;
        if (uriPath.startsWith(sdcardPrefix)) {
            String sdcardPathName = uriPath.substring(sdcardPrefix.length());
            uriPath = FileManager.getExternalDirPath() + separator + sdcardPathName;
        } else if (uriPath.startsWith(mntSdcardPrefix)) {
            String sdcardPathName = uriPath.substring(mntSdcardPrefix.length());
            uriPath = FileManager.getExternalDirPath() + separator + sdcardPathName;
        } else {
            return null;
        }
        return uriPath;
    }
}
