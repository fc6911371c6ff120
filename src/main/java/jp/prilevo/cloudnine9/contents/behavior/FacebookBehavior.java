/*
 * Posts text and a URL through FacebookPoster's share dialog from inside a BehaviorTask, then
 * reports the outcome to the listener under this behavior's id. execute starts the task only when
 * the context is a FrameFragmentActivity. executeTask opens the dialog and then blocks, checking
 * once a second until the poster's completion callback records a result or the time limit runs
 * out. A missing result, a failed post or an interrupt is thrown as AppRuntimeException. The
 * success and failure callbacks each build a CallBackInfo with the id and outcome, and both end
 * the event schedule.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.prilevo.cloudnine9.activity.FrameFragmentActivity;
import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.CallBackInfo;
import jp.prilevo.cloudnine9.exception.AppRuntimeException;
import jp.prilevo.cloudnine9.facebook.FacebookPoster;
import jp.prilevo.cloudnine9.logic.AppParams;
import jp.prilevo.cloudnine9.logic.AppResult;
import jp.prilevo.cloudnine9.logic.BindParamManager;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.task.BehaviorTask;
import jp.prilevo.cloudnine9.utility.ViewUtil;

public class FacebookBehavior extends AppBehavior implements IBehaviorTask,
		IAttributeHolder {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final long serialVersionUID = 1L;

	private static final String ATTR_NAME_URL = "url";
	private static final String ATTR_NAME_TEXT = "text";
	private static final String ATTR_NAME_ID = "id";
	private static final String ATTR_NAME_TARGET_COMPONENTA_ID = "targetComponentId";

	private static final String[] ATTR_SET = { ATTR_NAME_URL, ATTR_NAME_TEXT,
			ATTR_NAME_ID, ATTR_NAME_TARGET_COMPONENTA_ID };

	// ===========================================================
	// Fields
	// ===========================================================

	public String url;
	public String text;
	public String id;
	public String targetComponentId;

	/**
	 * Created once per behavior instance and initiated again with the current activity on every
	 * executeTask.
	 */
	FacebookPoster poster_ = new FacebookPoster();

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
		Context c = getContext();
		if (c != null && c instanceof FrameFragmentActivity) {
			BehaviorTask task = new BehaviorTask(c, this);
			task.execute((AppParams) null);
		}
	}

	@Override
	public void executeTask() {
		// A missing or non-Activity context aborts the task with AppRuntimeException before any
		// dialog is opened.
		final Context context = getContext();
		if (context == null) {
			throw new AppRuntimeException();
		}
		if (!(context instanceof Activity)) {
			throw new AppRuntimeException();
		}
		final Activity activity = (Activity) context;

		// Local class that records the poster's outcome in a synchronized list, written by operate
		// and read by the waiting loop.
		final class Terminate implements FacebookPoster.Terminate {
			private ArrayList<Boolean> resultsSubstance_ = new ArrayList<Boolean>();
			private List<Boolean> results_ = Collections
					.synchronizedList(resultsSubstance_);

			public Boolean hasTerminated() {
				// Counts as finished as soon as any outcome has been recorded.
				return !results_.isEmpty();
			}

			public Boolean hasSucceeded() {
				// Only the first recorded outcome counts; operate records true for a null
				// exception and false otherwise.
				return !results_.isEmpty() && results_.get(0);
			}

			@Override
			public void operate(FacebookException exception) {
				results_.add(exception == null ? true : false);
			}
		};

		final Terminate terminate = new Terminate();

		// The poster must be initiated with the activity before posting.
		poster_.initiate(activity);

		// The text and URL are posted with their bind parameters replaced.
		poster_.postWithShareDialog(getStringValue_(), getUrl(), terminate);

		// 終了したらそのまま return し、終了しなければ終了するまで待つ
		// 1時間でタイムアウトとする。
		try {
			// i counts one-second sleeps, so the loop stops after 60 * 60 = 3600 iterations if no
			// outcome arrives.
			int i = 0;
			while (!terminate.hasTerminated() && i < 60 * 60) {
				Thread.sleep(1000);
				++i;
			}
		} catch (InterruptedException e) {
			throw new AppRuntimeException();
		}

		// After a timeout the list is still empty, so hasSucceeded is false and the run fails the
		// same way as a reported error.
		if (!terminate.hasSucceeded()) {
			throw new AppRuntimeException();
		}
	}

	/**
	 * Nothing to do here; the outcome is handled in successCallback and failureCallback.
	 */
	@Override
	public void postExecuteTask(AppResult result) {
	}

	@Override
	public void successCallback(AppResult result) {
		callback_(true);
		AppApplication.getInstance().getEventScheduler().endSchedule();
	}

	@Override
	public void failureCallback(AppResult result) {
		callback_(false);
		AppApplication.getInstance().getEventScheduler().endSchedule();
	}

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.facebook;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public String getUrl() {
		// Replaced on every call, so each read reflects the current bind parameters.
		return BindParamManager.replace(url);
	}

	public String getText() {
		return text;
	}

	public String getId() {
		return id;
	}

	public String getTargetComponentId() {
		return targetComponentId;
	}

	// ===========================================================
	// Inner classes
	// ===========================================================

	// ===========================================================
	// Abstract Methods
	// ===========================================================

	@Override
	public void setAttribute(String name, String value) {
		if (name.equals(ATTR_NAME_URL)) {
			this.url = value;
		} else if (name.equals(ATTR_NAME_TEXT)) {
			this.text = value;
		} else if (name.equals(ATTR_NAME_ID)) {
			this.id = value;
		} else if (name.equals(ATTR_NAME_TARGET_COMPONENTA_ID)) {
			this.targetComponentId = value;
		}
	}

	@Override
	public void setAttributes(ContentParser p) {
		p.setAttributes(this, ATTR_SET);
	}

	// ===========================================================
	// Private methods
	// ===========================================================

	private String getStringValue_() {
		// Without targetComponentId, the text attribute with its bind parameters replaced is
		// posted; when it is set, the result is the empty string whatever the lookup finds.
		if (targetComponentId == null) {
			return BindParamManager.replace(text);
		} else {
			View v = ViewUtil.getTargetView((View) getParentView(),
					targetComponentId);
			if (v == null) {
			}

			// 対象Viewからの値取得は行わず空文字を返す
			return "";
		}
	}

	private void callback_(boolean isSuccess) {
		// Without a listener the outcome is dropped, though both callers still end the event
		// schedule.
		if (listener == null) {
			return;
		}

		CallBackInfo callbackInfo = new CallBackInfo();
		callbackInfo.facebook = getId();
		// The callback type is the name of the success or error enum constant, and the facebook
		// field carries this behavior's id.
		callbackInfo.type = isSuccess ? EnumConst.ATTRIBUTE_CALLBACK_TYPE.success
				.name() : EnumConst.ATTRIBUTE_CALLBACK_TYPE.error.name();
		listener.endBehavior(EnumConst.EVENT_TYPE.facebook,
				getBehaviorType(), callbackInfo);
	}
}
