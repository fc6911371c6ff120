/*
 * Starts a version check through VersionManager and acts on the result code it receives. NG_D
 * restarts the application through the hosting FrameFragmentActivity. NG_A shows a dialog whose
 * button opens the result's URL. Any other code, or a failed check, does nothing. Completion is
 * reported to the listener straight after versionCheck is called, not from the receiver callbacks.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.prilevo.cloudnine9.activity.FrameFragmentActivity;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.logic.VersionManager;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.task.result.VersionCheckResult;
import jp.prilevo.cloudnine9.utility.StringUtil;
import jp.prilevo.cloudnine9.utility.ViewUtil;

public class CheckVersionBehavior extends AppBehavior {
	
	// ===========================================================
	// Constants
	// ===========================================================

	private static final long serialVersionUID = 1L;
	
	// ===========================================================
	// Fields
	// ===========================================================

	
	// ===========================================================
	// Constructors
	// ===========================================================

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void execute() {
		VersionManager versionManager = new VersionManager(getContext());
		versionManager.versionCheck(new ICheckVersionResultReceiver() {

			@Override
			public void onReceive(VersionCheckResult result) {
				// A null result or code is ignored; switching on a null enum would otherwise throw
				// a NullPointerException.
				if (result == null || result.getCode() == null) {
					return;
				}
				switch (result.getCode()) {
				case NG_D:
					restartMainActivity();
					break;
				case NG_A:
					showMessageAndOpenUrl(result);
					break;
				default:
					break;
				}
			}

			@Override
			public void onFailed() {
				// バージョンチェック失敗時は無視
			}
		});

		// listener is dereferenced without a null check, so setListener must be called before
		// execute.
		listener.endBehavior(null, getBehaviorType(), null);
	}

	private void restartMainActivity() {
		// The cast requires the parent view's context to be a FrameFragmentActivity.
		FrameFragmentActivity activity = (FrameFragmentActivity) getContext();
		activity.restartApplication();
	}

	private void showMessageAndOpenUrl(final VersionCheckResult result) {
		DialogInterface.OnClickListener doClick = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// When the result has no URL, the click does nothing beyond the dialog's own
				// handling.
				if (StringUtil.isNotNull(result.getUrl())) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(result
							.getUrl()));
					getContext().startActivity(i);
				}
			}

		};
		// The dialog shows the result's message; the URL is opened only on click.
		ViewUtil.showSimpleDialog(getContext(), result.getMsg(), doClick);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	public void setAttributes(ContentParser p) {
		// This behavior takes no attributes.
		return;
	}

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.check_version;
	}

	// ===========================================================
	// Inner classes
	// ===========================================================

	// ===========================================================
	// Abstract Methods
	// ===========================================================	

}
