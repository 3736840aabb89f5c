// Stand-in for HiPermission (me.weyye.hipermission): checks the dangerous permissions that the manifest asks for and
// asks the activity for the missing ones.
package me.weyye.hipermission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HiPermission {

    private static final int REQUEST_CODE = 0x1f;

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
     * Reports each dangerous permission of the manifest, in its order, as granted (onGuarantee) or missing (onDeny);
     * onFinish when all are granted, else the activity is asked for the missing ones.
     */
    public void checkMutiPermission(PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        List<String> permissions = dangerousPermissions();
        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.get(i);
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                callback.onGuarantee(permission, i);
            } else {
                missing.add(permission);
                callback.onDeny(permission, i);
            }
        }
        if (missing.isEmpty()) {
            callback.onFinish();
        } else if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[missing.size()]),
                    REQUEST_CODE);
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
