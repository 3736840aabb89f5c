// Stand-in for HiPermission (me.weyye.hipermission): checks the dangerous permissions that the manifest asks for, asks
// for the missing ones through its own PermissionActivity (declared in the app's manifest), and reports the answers.
package me.weyye.hipermission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Has only create and checkMutiPermission, without the library's permissions, title and msg
 * settings; it asks at once for the manifest's missing dangerous permissions, with no explaining
 * dialog first.
 */
public class HiPermission {

    /** The callback of the check whose missing permissions PermissionActivity asks for. */
    static PermissionCallback sCallback;

    /** The manifest's dangerous permissions, for a system that can't tell a permission's protection level. */
    private static final List<String> DANGEROUS = Arrays.asList(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE);

    private final Context context;

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    /**
     * onFinish at once when the manifest's dangerous permissions are all granted; else PermissionActivity asks for the
     * missing ones and reports each answer.
     */
    public void checkMutiPermission(PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : dangerousPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onFinish();
        } else {
            sCallback = callback;
            context.startActivity(new Intent(context, PermissionActivity.class)
                    .putExtra(PermissionActivity.EXTRA_PERMISSIONS, missing.toArray(new String[missing.size()])));
        }
    }

    private List<String> dangerousPermissions() {
        List<String> result = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            return result;
        }
        if (info.requestedPermissions == null) {
            return result;
        }
        for (String permission : info.requestedPermissions) {
            boolean dangerous;
            try {
                PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
                dangerous = (permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE)
                        == PermissionInfo.PROTECTION_DANGEROUS;
            } catch (PackageManager.NameNotFoundException e) {
                dangerous = DANGEROUS.contains(permission);
            }
            if (dangerous) {
                result.add(permission);
            }
        }
        return result;
    }
}
