/*
 * Static helpers for runtime permissions and for one preference write. getPermissions checks the
 * given permissions in turn. At the first one not granted, it requests the whole set with REQUEST
 * as the code and returns false, and the answer arrives later in the activity's permission-result
 * callback.
 */
package com.alrania.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class Utilits {

    /**
     * Request code of the permission requests made here.
     */
    public static int REQUEST = 100;

    /**
     * True when the permissions are granted; otherwise asks for them and gives false.
     */
    public static boolean getCameraPermission(Activity activity) {
        return getPermissions(activity, Manifest.permission.CAMERA);
    }

    public static boolean getStoragePermission(Activity activity) {
        return getPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static boolean getPermissions(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // Requests every given permission, not only the missing one, so storage asks for
                // read and write together.
                ActivityCompat.requestPermissions(activity, permissions, REQUEST);
                return false;
            }
        }
        return true;
    }

    public static void saveSharedPreferences(Context context, String key, int value) {
        // Writes an int to the "MyPrefs" file. apply updates the in-memory values at once and
        // writes to disk in the background.
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
