/*
 * Requests runtime permissions at most once per process on API 23 and above. It checks six
 * permissions: phone state, external storage write, Wi-Fi and network state, and fine and coarse
 * location. Any that are not yet granted are sent in a single request with request code 100.
 * Static state carries across calls: the list of missing permissions and the flag that blocks
 * later attempts.
 */
package com.norneVio.VivoUtils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * Static, so it lives for the process; it is filled only during the one run that the flag
     * allows.
     */
    private static List<String> mNeedRequestPMSList = new ArrayList<>();
    /**
     * Stays false below API 23, where each call checks nothing and requests nothing.
     */
    private static boolean permissionFlag = false;

    public static void checkAndRequestPermissions(Activity context) {
        try {
            // After one attempt on API 23 (M) and above, later calls do nothing, even if the user
            // denied the request.
            if (permissionFlag) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String permission;
                // The assignment inside the argument keeps permission equal to the name just
                // checked, so the add below records that name.
                if (ActivityCompat.checkSelfPermission(context, permission =
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    mNeedRequestPMSList.add(permission);
                }
                if (ActivityCompat.checkSelfPermission(context, permission =
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    mNeedRequestPMSList.add(permission);
                }
                if (ActivityCompat.checkSelfPermission(context, permission = Manifest.permission.ACCESS_WIFI_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    mNeedRequestPMSList.add(permission);
                }
                if (ActivityCompat.checkSelfPermission(context, permission =
                        Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                    mNeedRequestPMSList.add(permission);
                }
                if (ActivityCompat.checkSelfPermission(context, permission =
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    mNeedRequestPMSList.add(permission);
                }
                if (ActivityCompat.checkSelfPermission(context, permission =
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    mNeedRequestPMSList.add(permission);
                }
                // No request is made when every permission is already granted.
                if (mNeedRequestPMSList.size() > 0) {
                    String[] permissions = new String[mNeedRequestPMSList.size()];
                    mNeedRequestPMSList.toArray(permissions);
                    // The user's answer arrives later in the given activity's
                    // onRequestPermissionsResult with request code 100; this method does not wait
                    // for it.
                    ActivityCompat.requestPermissions(context, permissions, 100);
                }
                // Set after the check even when nothing was requested, ending all later attempts.
                permissionFlag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
