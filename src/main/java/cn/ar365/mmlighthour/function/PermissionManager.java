/*
 * Singleton helper around Android runtime permissions. The single-permission requestPermissions
 * runs a callback at once when the permission is already held. Otherwise it asks the system, whose
 * answer goes to the Activity's onRequestPermissionsResult with the given requestCode. The array
 * form asks only when at least one permission is missing, and getDeviceid reads the telephony
 * device id.
 */
package cn.ar365.mmlighthour.function;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

public class PermissionManager {
    private static PermissionManager ins;
    public static int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1000;

    private PermissionManager() {

    }

    public static PermissionManager getIns() {
        if(ins == null) {
            ins = new PermissionManager();
        }
        return ins;
    }

    public void requestPermissions(Activity context, String permission, int requestCode, PermissionManager.GrantPermissionRunnable grantPermissionRunnable) {
        // The callback runs only on this branch, so after a system prompt the caller must act in
        // onRequestPermissionsResult.
        if(ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            if(grantPermissionRunnable != null) {
                grantPermissionRunnable.runTask();
            }
        } else if(ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
            // Both remaining branches send the same request, and no rationale is displayed here.
            ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
        } else {
            ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
        }
    }

    public static boolean hasPermissions(Context context, String... permission){
        // Returns true below Android M, where permissions are granted at install, and when context
        // or the array is null or empty. Otherwise it returns false as soon as one permission is
        // not granted.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M  && permission != null){
            for (String per : permission){
                if (ActivityCompat.checkSelfPermission(context,per) !=  PackageManager.PERMISSION_GRANTED){
                    return  false;
                }
            }
        }
        return  true;
    }

    public void requestPermissions(Activity context, String[] permissions, int requestCode) {
        if(!hasPermissions(context,permissions)){
            ActivityCompat.requestPermissions(context, permissions, requestCode);
        }
    }

    public String getDeviceid(Context context){
        String uniqueId = "";
        try{
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            uniqueId = tm.getDeviceId();
        }catch(Exception e){
            e.printStackTrace();
        }
        // Any exception, for instance when the phone permission is not held, leaves the empty
        // string as the result.
        return uniqueId;
    }

    public interface GrantPermissionRunnable {
        void runTask();
    }
}
