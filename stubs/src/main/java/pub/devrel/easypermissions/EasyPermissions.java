// Stand-in for the EasyPermissions library (pub.devrel:easypermissions): a small working
// replacement over the support library's ActivityCompat / ContextCompat, with only the members
// this project calls.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {

    /**
     * Receives the split result of a permission request.
     */
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

        void onPermissionsGranted(int requestCode, @NonNull List<String> perms);

        void onPermissionsDenied(int requestCode, @NonNull List<String> perms);
    }

    /**
     * True when every permission is granted to the context (also when none are asked for).
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull String... perms) {
        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the system for the permissions; the answer comes back to the activity's
     * onRequestPermissionsResult with the same request code. The rationale is not shown.
     */
    public static void requestPermissions(@NonNull Activity host, @NonNull String rationale,
                                          int requestCode, @NonNull String... perms) {
        // Always asks the system, even when every permission is already held; the library instead
        // reports those straight to onPermissionsGranted and may first show the rationale dialog.
        ActivityCompat.requestPermissions(host, perms, requestCode);
    }

    /**
     * Asks through the fragment, so the answer comes back to the fragment's
     * onRequestPermissionsResult with the same request code. The rationale is not shown.
     */
    public static void requestPermissions(@NonNull Fragment host, @NonNull String rationale,
                                          int requestCode, @NonNull String... perms) {
        // Same here: no rationale dialog and no already-granted shortcut.
        host.requestPermissions(perms, requestCode);
    }

    /**
     * Splits the system answer into granted and denied permissions and hands each non-empty
     * list to every receiver that implements PermissionCallbacks (granted first).
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                  @NonNull int[] grantResults,
                                                  @NonNull Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            // A permission with no matching grant result counts as denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(perm);
            } else {
                denied.add(perm);
            }
        }
        // Unlike the library, methods marked @AfterPermissionGranted are never run after the
        // callbacks.
        for (Object object : receivers) {
            if (!(object instanceof PermissionCallbacks)) {
                continue;
            }
            PermissionCallbacks callbacks = (PermissionCallbacks) object;
            if (!granted.isEmpty()) {
                callbacks.onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                callbacks.onPermissionsDenied(requestCode, denied);
            }
        }
    }
}
