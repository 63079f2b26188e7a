/*
 * Checks and requests three runtime permissions (fine location, placing phone calls and writing
 * external storage) for either an activity or a fragment. Below API level M the check methods
 * return true and the request methods do nothing, because permissions there are granted at install
 * time. The request methods ask only when at least one of the three is missing and the system
 * wants no rationale for any of them. Results arrive under
 * LoginActivity.APP_PERMISSIONS_REQUEST_CODE, so the receiving onRequestPermissionsResult must
 * match that code.
 */
package mobility.ge.lilomall.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import mobility.ge.lilomall.activity.LoginActivity;

/**
 * Check for permissions granted and request if not already granted
 */

public class PermissionUtils {
    /**
     * Created eagerly and holding no state; only the two request methods need it, the checks are
     * static.
     */
    private static PermissionUtils instance = new PermissionUtils();

    public static PermissionUtils getInstance() {
        return instance;
    }

    public void checkAndShowRequestedPermission(AppCompatActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED ||
                activity.checkSelfPermission(Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED ||
                activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // If a rationale is wanted for even one permission, for example after an earlier
                // denial, the method returns without requesting or explaining anything.
                if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                    && !activity
                        .shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)
                    && !activity
                        .shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // All three are requested together, even ones already granted. The result
                    // comes back to onRequestPermissionsResult with APP_PERMISSIONS_REQUEST_CODE.
                    activity.requestPermissions(new String[]
                        {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        LoginActivity.APP_PERMISSIONS_REQUEST_CODE);
                }
            }
        }
    }

    /**
     * Grants are read from the host activity, so the fragment must be attached: getActivity() must
     * not be null.
     */
    public void checkAndShowRequestedPermission(Fragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (fragment.getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED ||
                fragment.getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED ||
                fragment.getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (!fragment.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                    && !fragment
                        .shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)
                    && !fragment
                        .shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Requesting through the fragment sends the result to the fragment's own
                    // onRequestPermissionsResult rather than the activity's.
                    fragment.requestPermissions(new String[]
                        {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        LoginActivity.APP_PERMISSIONS_REQUEST_CODE);
                }
            }
        }
    }

    /**
     * True only if all three are granted: with location granted and phone calls denied it returns
     * false, with no request made.
     */
    public static boolean checkAllAppPermissions(Fragment fragment) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            (fragment.getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED &&
                fragment.getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED &&
                fragment.getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Checks one permission through the host activity, so the fragment must be attached; below M
     * it returns true without looking.
     */
    public static boolean isPermissionGranted(Fragment fragment, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            fragment.getActivity().checkSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same as the fragment variant but checks the activity directly.
     */
    public static boolean isPermissionGranted(AppCompatActivity activity, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Has no SDK check and works from any Context; checkCallingOrSelfPermission also covers a
     * calling process during IPC.
     */
    public static boolean checkCallPhonePermission(Context context) {
        String permission = Manifest.permission.CALL_PHONE;
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }
}
