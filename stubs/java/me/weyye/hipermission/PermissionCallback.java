// Stand-in for HiPermission's PermissionCallback: the outcome of a permission check.
package me.weyye.hipermission;

public interface PermissionCallback {
    /**
     * HiPermission calls this when its own dialog is closed; this stub shows no dialog and never
     * calls it.
     */
    void onClose();

    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
