/*
 * Gates needsPermission behind the fine-location permission. With the permission granted the call
 * runs at once; otherwise a pending request holding the parameters is stored and either the
 * activity's rationale is shown or the system dialog is opened. The activity must forward
 * onRequestPermissionsResult here. That call grants the pending request when the results verify
 * and reports denial when they do not, clearing the pending request in both cases. Only one
 * request can be pending, since each new check overwrites it.
 */
package jp.prilevo.cloudnine9.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import jp.prilevo.cloudnine9.beacon.BeaconManager;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class TobiramenuFrameFragmentActivityPermissionsDispatcher {

  /**
   * Only results with this code are handled; any other code is ignored.
   */
  private static final int REQUEST_NEEDSPERMISSION = 1;

  private static final String[] PERMISSION_NEEDSPERMISSION = new String[] { "android.permission.ACCESS_FINE_LOCATION" };

  /**
   * Static, so it is shared across activity instances and replaced by every check that finds the
   * permission missing.
   */
  private static GrantableRequest PENDING_NEEDSPERMISSION;

  private TobiramenuFrameFragmentActivityPermissionsDispatcher() {
  }

  static void needsPermissionWithPermissionCheck(TobiramenuFrameFragmentActivity target, BeaconManager.RequestPermissionParameters param) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSPERMISSION)) {
      target.needsPermission(param);
    } else {
      PENDING_NEEDSPERMISSION = new TobiramenuFrameFragmentActivityNeedsPermissionPermissionRequest(target, param);
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
        target.onShowRationale(PENDING_NEEDSPERMISSION);
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(TobiramenuFrameFragmentActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDSPERMISSION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (PENDING_NEEDSPERMISSION != null) {
            PENDING_NEEDSPERMISSION.grant();
          }
        } else {
          target.onPermissionDenied();
        }
        // Cleared after either outcome so a later result cannot grant it again.
        PENDING_NEEDSPERMISSION = null;
        break;
      default:
        break;
    }
  }

  private static final class TobiramenuFrameFragmentActivityNeedsPermissionPermissionRequest implements GrantableRequest {

    /**
     * Held weakly so the static pending request does not keep a destroyed activity alive; each
     * callback then does nothing if the activity is gone.
     */
    private final WeakReference<TobiramenuFrameFragmentActivity> weakTarget;

    private final BeaconManager.RequestPermissionParameters parameters;

    private TobiramenuFrameFragmentActivityNeedsPermissionPermissionRequest(TobiramenuFrameFragmentActivity target, BeaconManager.RequestPermissionParameters param) {
      this.weakTarget = new WeakReference<TobiramenuFrameFragmentActivity>(target);
      this.parameters = param;
    }

    @Override
    public void proceed() {
      TobiramenuFrameFragmentActivity target = weakTarget.get();
      if (target == null) return;
      // Opens the system dialog with the same request code, so the answer comes back through
      // onRequestPermissionsResult.
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
    }

    @Override
    public void cancel() {
      TobiramenuFrameFragmentActivity target = weakTarget.get();
      if (target == null) return;
      target.onPermissionDenied();
    }

    @Override
    public void grant() {
      TobiramenuFrameFragmentActivity target = weakTarget.get();
      if (target == null) return;
      target.needsPermission(this.parameters);
    }
  }
}
