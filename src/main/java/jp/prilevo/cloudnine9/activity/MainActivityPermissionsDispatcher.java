/*
 * Permission gate for MainActivity.initialize that needs both storage write and camera access. It
 * calls initialize directly, shows the rationale first or asks the system, and the system's answer
 * comes back under request code 0.
 */
package jp.prilevo.cloudnine9.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
  private static final int REQUEST_INITIALIZE = 0;

  private static final String[] PERMISSION_INITIALIZE = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};

  private MainActivityPermissionsDispatcher() {
  }

  static void initializeWithPermissionCheck(MainActivity target) {
    // Fast path: both permissions are already held, so no dialog is shown.
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INITIALIZE)) {
      target.initialize();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_INITIALIZE)) {
      target.onShowRationale(new MainActivityInitializePermissionRequest(target));
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_INITIALIZE, REQUEST_INITIALIZE);
    }
  }

  static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_INITIALIZE:
        // Any denied entry in grantResults leads to deniedPermission instead of initialize.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.initialize();
        } else {
          target.deniedPermission();
        }
        break;
      default:
        break;
    }
  }

  private static final class MainActivityInitializePermissionRequest implements PermissionRequest {
    /**
     * A weak reference keeps a pending rationale dialog from holding a destroyed activity; proceed
     * and cancel do nothing once it is gone.
     */
    private final WeakReference<MainActivity> weakTarget;

    private MainActivityInitializePermissionRequest(MainActivity target) {
      this.weakTarget = new WeakReference<MainActivity>(target);
    }

    @Override
    public void proceed() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_INITIALIZE, REQUEST_INITIALIZE);
    }

    @Override
    public void cancel() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      target.deniedPermission();
    }
  }
}
