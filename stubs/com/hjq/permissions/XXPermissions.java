/*
 * Stand-in for the XXPermissions library (not served here): checks and requests runtime
 * permissions through the platform, with a headless fragment that receives the answer, and reports
 * granted and denied. All-files access is the platform's special permission on Android 11 and up
 * (granted in the settings screen) and the storage permission below that.
 */
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {

    private final Activity mActivity;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(List<String> permissions) {
        mPermissions.addAll(permissions);
        return this;
    }

    public static boolean isGranted(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isGranted(Context context, String permission) {
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? isExternalStorageManager(context)
                    : isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    //所有文件访问权限: 由 app-op 决定, 默认时看是否授予了该权限
    private static boolean isExternalStorageManager(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_DEFAULT
                && ContextCompat.checkSelfPermission(context, Permission.MANAGE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void request(OnPermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissions) {
            if (!isGranted(mActivity, permission)) {
                missing.add(permission);
            }
        }
        // An empty permission list ends here as granted with all set to true, unlike
        // XXPermissions, which throws when no permission is given.
        if (missing.isEmpty()) {
            callback.onGranted(new ArrayList<>(mPermissions), true);
            return;
        }
        List<String> asked = new ArrayList<>();
        for (String permission : missing) {
            // On Android 11 and up the all-files permission is left out of the runtime request, so
            // it comes back denied with never set; XXPermissions itself opens the all-files
            // settings screen for it.
            if (!Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                asked.add(permission);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                asked.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        RequestFragment fragment = new RequestFragment(mPermissions, asked, callback);
        ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction().add(fragment, "permissions")
                .commitAllowingStateLoss();
    }

    /** Opens the app's settings screen, where denied permissions are granted by hand. */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        boolean allFiles = permissions.contains(Permission.MANAGE_EXTERNAL_STORAGE)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !isExternalStorageManager(activity);
        Intent intent = new Intent(allFiles ? Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
                : Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    public static class RequestFragment extends Fragment {
        private List<String> mAll;
        private List<String> mAsked;
        private OnPermissionCallback mCallback;

        public RequestFragment() {
        }

        RequestFragment(List<String> all, List<String> asked, OnPermissionCallback callback) {
            mAll = all;
            mAsked = asked;
            mCallback = callback;
        }

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mCallback == null) {
                return;
            }
            if (mAsked.isEmpty()) {
                onRequestPermissionsResult(1, new String[0], new int[0]);
            } else {
                requestPermissions(mAsked.toArray(new String[0]), 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            if (mCallback == null || getActivity() == null) {
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (String permission : mAll) {
                if (isGranted(getActivity(), permission)) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                    never |= Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)
                            || !shouldShowRequestPermissionRationale(permission);
                }
            }
            OnPermissionCallback callback = mCallback;
            mCallback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (!granted.isEmpty()) {
                callback.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                callback.onDenied(denied, never);
            }
        }
    }
}
