package com.alletia.sbaseobjects.objects;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

/**
 * Base activity: knows whether it is in the foreground, clears the task for the next screen and
 * asks for runtime permissions.
 */
public class SFragmentActivity extends FragmentActivity {

    private static final int PERMISSIONS_REQUEST_CODE = 1;

    private boolean running = false;

    private PermissionListener permissionListener;

    public interface PermissionListener {
        void onPermissionsGranted();

        void onPermissionsDenied();
    }

    @Override
    protected void onResume() {
        super.onResume();
        running = true;
    }

    @Override
    protected void onPause() {
        running = false;
        super.onPause();
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * The intent starts a new task and the current one is cleared, so back does not return here.
     */
    public void clearTask(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /**
     * A permission already held is granted at once; otherwise the system asks the user.
     */
    public void askForPermissions(String permission, PermissionListener listener) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionsGranted();
        } else {
            permissionListener = listener;
            ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_CODE || permissionListener == null) {
            return;
        }
        PermissionListener listener = permissionListener;
        permissionListener = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionsGranted();
        } else {
            listener.onPermissionsDenied();
        }
    }
}
