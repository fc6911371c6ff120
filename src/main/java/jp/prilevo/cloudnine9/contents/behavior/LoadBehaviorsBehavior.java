/*
 * Fetches a list of behaviors over HTTP and queues them to run. executeHttp keeps the raw response
 * bytes in _xmlData. postExecuteTask acts only on a non-null result whose isRet is true: it parses
 * those bytes against the selected tab's fragment, sets up that fragment's event listeners, hands
 * the parsed list to the shared EventScheduler and starts it. successCallback releases the
 * scheduler's wait, and failureCallback either offers a retry dialog or releases the wait,
 * depending on the alert attribute.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jp.prilevo.cloudnine9.activity.FrameFragmentActivity;
import jp.prilevo.cloudnine9.activity.ScreenFragment;
import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.EventScheduler;
import jp.prilevo.cloudnine9.exception.HttpAccessFailedException;
import jp.prilevo.cloudnine9.logic.AppResult;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.utility.HttpRequestUtil;

import org.apache.http.entity.mime.content.AbstractContentBody;

public class LoadBehaviorsBehavior extends HttpBehavior implements
		IBehaviorTask {
	private static final long serialVersionUID = 1L;

	private static final String ATTR_NAME_ID = "id";
	private static final String ATTR_NAME_URL = "url";
	private static final String ATTR_NAME_ALERT = "alert";

	private static final String[] ATTR_SET = {
		ATTR_NAME_ID, ATTR_NAME_URL, ATTR_NAME_ALERT };

	public String id;

	/**
	 * Raw attribute text, with _alert holding the flag derived from it. Both default to on, so an
	 * HTTP failure prompts a retry unless the content turns it off.
	 */
	public String alert = "yes";
	private boolean _alert = true;

	/**
	 * Response body from the last request. It is transient, so it is not serialized with the
	 * behavior, and only postExecuteTask reads it.
	 */
	private transient byte[] _xmlData;

	@Override
	protected void executeHttp(HashMap<String, AbstractContentBody> params,
			boolean enctypeMultipart) {
		_xmlData = HttpRequestUtil.send(getUrl(), params, enctypeMultipart);
	}

	@Override
	public void postExecuteTask(AppResult result) {
		if ((result != null) && (result.isRet())) {
			FrameFragmentActivity activity = (FrameFragmentActivity) getContext();
			ScreenFragment fragment = (ScreenFragment) activity
					.getSelectedTabFragment();
			List<AppBehavior> behaviorList = null;

			try {
				// The parser resolves references through the fragment's event map and component-id
				// map, so the parsed behaviors bind to components already on the current screen.
				ContentParser parser = new ContentParser(
						getContext(),
						fragment,
						_xmlData,
						fragment.getEventMap(),
						fragment.getComponentInsideIdMap());
				behaviorList = parser.parseBehaviors(getParentView());
			}
			catch (Throwable th) {
				Log.e(getClass().getSimpleName(),
						"パース処理中に予期しない例外を捕捉", th);

				failureCallback(new AppResult(false, th));
			}

			// 1.ボタンやリストなどのイベントリスナーをセットアップ
			fragment.setEventListener();

			// 2.取得したビヘイビア一覧を、イベント実行スケジュールに予約追加する
			// 3.イベント実行スケジュールを実行
			EventScheduler scheduler = AppApplication.getInstance()
					.getEventScheduler();
			scheduler.addSchedule(behaviorList, listener);

			// The behaviors must be added before executeSchedule is called; otherwise this run
			// would not include them.
			scheduler.executeSchedule();
		}
	}

	@Override
	public void successCallback(AppResult result) {
		// イベント実行スケジュールの待機状態を解除
		EventScheduler scheduler = AppApplication.getInstance()
				.getEventScheduler();
		scheduler.endSchedule();
	}

	@Override
	public void failureCallback(AppResult result) {
		// HTTP通信に失敗した場合のリトライ機能
		if ((result != null) && (result.getTh() instanceof HttpAccessFailedException) && _alert) {
			// A retry dialog appears only for HTTP failures while alert is on. It cannot be
			// cancelled, so OK is the only way out, and OK reruns execute, which sends the same
			// request again.
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage("HTTP通信に失敗しました。リトライします。");
			builder.setCancelable(false);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					LoadBehaviorsBehavior.this.execute();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		} else if ((result != null) && (result.getTh() instanceof HttpAccessFailedException)) {
			// Not retried, the request is over; a parse error is ended by successCallback.
			AppApplication.getInstance().getEventScheduler().endSchedule();
		}
	}

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.load_behaviors;
	}

	@Override
	public void setAttributes(ContentParser parser) {
		parser.setAttributes(this, ATTR_SET);
	}

	@Override
	public void setAttribute(String attrName, String value) {
		if (attrName.equals(ATTR_NAME_ALERT)) {
			alert = value;
			// Any value other than a case-insensitive "yes" turns retries off: "YES" gives true
			// and "no" gives false.
			_alert = "yes".equalsIgnoreCase(alert);
			Log.i(LoadBehaviorsBehavior.class.getSimpleName(), "alert:" + alert);
		}
		else if (attrName.equals(ATTR_NAME_ID)) {
			id = value;
		}
		else {
			// Every other name, including url, is handled by HttpBehavior.
			super.setAttribute(attrName, value);
		}
	}
}
