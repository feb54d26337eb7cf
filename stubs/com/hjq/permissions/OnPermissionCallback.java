/*
 * Stand-in for XXPermissions' OnPermissionCallback (the library is not served here).
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    /** never: the user chose not to be asked again, so only the settings screen can grant them. */
    void onDenied(List<String> permissions, boolean never);
}
