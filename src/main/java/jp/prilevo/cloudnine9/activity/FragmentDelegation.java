package jp.prilevo.cloudnine9.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import jp.prilevo.cloudnine9.beacon.BeaconSensing;
import jp.prilevo.cloudnine9.constants.EnumConst.BEHAVIOR_TYPE;
import jp.prilevo.cloudnine9.constants.EnumConst.EVENT_TYPE;
import jp.prilevo.cloudnine9.constants.MessageConst;
import jp.prilevo.cloudnine9.contents.CallBackInfo;
import jp.prilevo.cloudnine9.contents.EventManager;
import jp.prilevo.cloudnine9.contents.behavior.IActivityResultReceiver;
import jp.prilevo.cloudnine9.contents.customview.ICustomView;
import jp.prilevo.cloudnine9.contents.customview.ScrollView;
import jp.prilevo.cloudnine9.contents.customview.WebView;
import jp.prilevo.cloudnine9.contents.event.AppEvent;
import jp.prilevo.cloudnine9.contents.event.MoreEvent;
import jp.prilevo.cloudnine9.contents.event.WillLoadUrlEvent;
import jp.prilevo.cloudnine9.logic.AppResult;
import jp.prilevo.cloudnine9.logic.BindParamManager;
import jp.prilevo.cloudnine9.logic.IAppCallback;
import jp.prilevo.cloudnine9.logic.Timer;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.task.LoadContentsTask;
import jp.prilevo.cloudnine9.task.param.LoadContentsParams;
import jp.prilevo.cloudnine9.task.result.LoadContentsResult;
import jp.prilevo.cloudnine9.utility.ViewUtil;

/**
 * フラグメント委譲クラス
 * <p>
 * ScreenFragment and AppDialogFragment hand every lifecycle call, event and behavior result to
 * one instance of this class. It loads the screen XML named by the fragment's arguments, builds
 * it with ContentParser, keeps the components and the screen's EventManager, and runs the
 * screen's events. The owner fragment, not this object, is what the parser, the components and
 * the behaviors see as their IFragmentDelegation.
 */
public class FragmentDelegation implements IFragmentDelegation {

	/*----------------------------------------------
	 * 定数
	 *----------------------------------------------*/
	private static final String ARG_SCREEN_XMLDATA = "SCREEN_XMLDATA";
	private static final String ARG_CONTENTS_URL = "CONTENTS_URL";
	/** Request codes of a support Fragment must fit in the lower 16 bits. */
	private static final int MAX_REQUEST_CODE = 0xffff;

	/*----------------------------------------------
	 * クラスメンバ変数
	 *----------------------------------------------*/
	private Fragment _fragment;
	/**
	 * The same object as _fragment, seen through IFragmentDelegation. The parser, the event
	 * manager, the timers and the behaviors are given this one, not this delegation.
	 */
	private IFragmentDelegation _owner;
	private Activity _activity;

	/** Holds the parsed root view, or nothing while the screen is still loading. */
	private FrameLayout _frame;
	private ICustomView _rootView;
	private EventManager _eventManager;

	/**
	 * Components keyed by drawViewId. _componentDic maps a component id to that drawViewId, so a
	 * lookup by id goes through both maps.
	 */
	private HashMap<Integer, ICustomView> _components = new HashMap<Integer, ICustomView>();
	private HashMap<String, Integer> _componentDic = new HashMap<String, Integer>();
	private HashSet<Integer> _componentInsideIdMap = new HashSet<Integer>();

	/** Inputs already watched for the changed event and web view events already registered. */
	private HashSet<View> _watchedViews = new HashSet<View>();
	/**
	 * setEventListener can run more than once, and adding a listener or registering an event twice
	 * would make it fire twice. These sets record what has already been joined.
	 */
	private HashSet<AppEvent> _registeredEvents = new HashSet<AppEvent>();

	private HashMap<String, Timer> _timers = new HashMap<String, Timer>();
	private HashMap<String, ProgressDialog> _loadings = new HashMap<String, ProgressDialog>();

	/**
	 * Pending receivers keyed by request code. Each one is removed when its result arrives.
	 */
	private HashMap<Integer, IActivityResultReceiver> _receivers = new HashMap<Integer, IActivityResultReceiver>();
	/**
	 * The last code handed out. Codes run from 1 to MAX_REQUEST_CODE and then wrap.
	 */
	private int _lastRequestCode = 0;

	/*-------------------------------------------------------------------- *
	 * lifecycle
	 *--------------------------------------------------------------------*/

	/**
	 * @param fragment the owner, a ScreenFragment or an AppDialogFragment
	 * @param activity the activity the owner is attached to
	 */
	public void init(Fragment fragment, Activity activity) {
		this._fragment = fragment;
		// Throws ClassCastException unless the fragment implements IFragmentDelegation.
		this._owner = (IFragmentDelegation) fragment;
		this._activity = activity;
	}

	/**
	 * Builds the screen from the XML bytes under SCREEN_XMLDATA, or loads it from the URL under
	 * CONTENTS_URL first. The returned view shows the screen's root view once it is built.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, Bundle args) {
		// A new frame for every created view. The maps are cleared so a recreated view never finds
		// components of the previous one.
		this._frame = new FrameLayout(this._activity);
		this._components.clear();
		this._componentDic.clear();

		// XML bytes in the arguments win over the URL. The URL is only loaded when no bytes are
		// given.
		byte[] xml = args.getByteArray(ARG_SCREEN_XMLDATA);
		if (xml != null) {
			this.build(xml);
		} else {
			this.load(args.getString(ARG_CONTENTS_URL));
		}
		return this._frame;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The screen's events start with onResume, when it is shown.
	}

	@Override
	public void onResume() {
		// A hidden fragment gets its appear events from onHiddenChanged(false) instead, so they
		// never run twice.
		if (!this._fragment.isHidden()) {
			this.appear();
		}
	}

	@Override
	public void onPause() {
		if (!this._fragment.isHidden()) {
			this.disappear();
		}
	}

	@Override
	public void onStop() {
		// The disappear events already ran in onPause.
	}

	/**
	 * Tabs and pushed screens switch by hide and show, so a hidden screen disappears and a shown
	 * one appears.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			this.disappear();
		} else {
			this.appear();
		}
	}

	@Override
	public void onDestroyView() {
		// Timers and loading dialogs end with the view. The components are released later, in
		// dispose from onDestroy.
		this.stopTimersAndLoadings();
	}

	@Override
	public void onDestroy() {
		this.dispose();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Removed rather than read, so each request code delivers at most one result.
		IActivityResultReceiver receiver = this._receivers.remove(requestCode);
		if (receiver != null) {
			// The receivers read the first argument as the result code.
			receiver.onActivityResult(resultCode, data);
		}
	}

	/*-------------------------------------------------------------------- *
	 * screen
	 *--------------------------------------------------------------------*/

	private void load(String url) {
		LoadContentsParams params = new LoadContentsParams();
		// Bind parameters in the URL are replaced before the request.
		params.setUrl(BindParamManager.replace(url));
		new LoadContentsTask(this._activity, new IAppCallback() {
			@Override
			public void successCallback(AppResult result) {
				// A screen that was closed while loading is neither built nor reported.
				if (FragmentDelegation.this._frame == null) {
					return;
				}
				FragmentDelegation.this.build(((LoadContentsResult) result).getXmlData());
				// If the screen was already resumed while loading, onResume ran with no event
				// manager and triggered nothing, so the appear events run here. If it is not
				// resumed yet, onResume will run them.
				if (FragmentDelegation.this._fragment.isResumed() && !FragmentDelegation.this._fragment.isHidden()) {
					FragmentDelegation.this.appear();
				}
			}

			@Override
			public void failureCallback(AppResult result) {
				if (FragmentDelegation.this._frame == null) {
					return;
				}
				FragmentDelegation.this.showLoadError(result.getTh());
			}
		}, true).execute(params);
	}

	/**
	 * Order matters. The event manager must exist before setEventListener, and setEventListener
	 * must run before viewdidload so that events can reach the views. Any Throwable here ends in
	 * the load error dialog, which ends the process.
	 */
	private void build(byte[] xml) {
		try {
			ContentParser parser = new ContentParser(this._activity, this._owner, xml);
			ICustomView root = parser.parse();
			// Replaces the current id set with the parser's own set.
			this._componentInsideIdMap = parser.getComponentInsideIdMap();
			this._eventManager = new EventManager(this._owner, parser.getEventMap());
			this._rootView = root;
			// The parsed root must be a View, or the cast throws and the screen fails to load.
			this._frame.addView((View) root);
			this.setEventListener();
			this.trigger(EVENT_TYPE.viewdidload);
		} catch (Throwable th) {
			this.showLoadError(th);
		}
	}

	private void showLoadError(Throwable th) {
		Log.e(this.getClass().getSimpleName(), "画面の読み込みに失敗しました。", th);
		ViewUtil.showSimpleDialog(this._activity, MessageConst.ERROR_CONTENTS, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Ends the application the way the other start-up errors do.
				FragmentDelegation.this._activity.finish();
				// finish alone would leave the process running, so the process is killed after it.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}

	private void appear() {
		// The will events always run before the did events, both when appearing and when
		// disappearing.
		this.trigger(EVENT_TYPE.viewwillappear);
		this.trigger(EVENT_TYPE.viewdidappear);
		// Sensing starts from the home tab's screen; the initiator checks which screen this is.
		BeaconSensing.initiator.tryToInitiate(this._owner);
	}

	private void disappear() {
		this.trigger(EVENT_TYPE.viewwilldisappear);
		this.trigger(EVENT_TYPE.viewdiddisappear);
	}

	/**
	 * Joins the components to the event manager: touches to touchdown/touchup, a value change of
	 * an input or a switch to changed, willloadurl events to their web views, and more events to
	 * the pull-up of their scrolls. It may run again
	 * after load_behaviors has added events; nothing is joined twice.
	 */
	@Override
	public void setEventListener() {
		if (this._eventManager == null) {
			return;
		}
		// The listeners keep this manager. A manager built later is not seen by listeners joined
		// earlier.
		final EventManager manager = this._eventManager;

		View.OnTouchListener touch = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touchup is reported only when the finger is released inside the view. On a
				// view 100 px wide, a release at x = 100 reports nothing.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					manager.trigger(EVENT_TYPE.touchdown, v.getId());
				} else if (event.getAction() == MotionEvent.ACTION_UP
						&& event.getX() >= 0 && event.getX() < v.getWidth()
						&& event.getY() >= 0 && event.getY() < v.getHeight()) {
					manager.trigger(EVENT_TYPE.touchup, v.getId());
				}
				// A clickable view (a switch, an input) keeps handling its own touches and still
				// passes the rest of the gesture here; any other view takes it to see the touchup.
				return !v.isClickable();
			}
		};
		// One listener serves both event types. Setting it again on a view that has both replaces
		// it, so it is not doubled.
		for (View v : this.findEventViews(EVENT_TYPE.touchdown)) {
			v.setOnTouchListener(touch);
		}
		for (View v : this.findEventViews(EVENT_TYPE.touchup)) {
			v.setOnTouchListener(touch);
		}

		for (final View v : this.findEventViews(EVENT_TYPE.changed)) {
			// setOnCheckedChangeListener replaces any earlier listener, so a switch needs no
			// guard. addTextChangedListener adds one each time, hence the _watchedViews check.
			if (v instanceof CompoundButton) {
				((CompoundButton) v).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						manager.trigger(EVENT_TYPE.changed, v.getId());
					}
				});
			} else if (v instanceof EditText && this._watchedViews.add(v)) {
				((EditText) v).addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// This also fires when the text is set from code, for example through
						// changeText.
						manager.trigger(EVENT_TYPE.changed, v.getId());
					}
				});
			}
		}

		List<AppEvent> willLoadEvents = manager.getEventList(EVENT_TYPE.willloadurl);
		if (willLoadEvents != null) {
			for (AppEvent event : willLoadEvents) {
				// Every event in the willloadurl list is cast, so each one must be a
				// WillLoadUrlEvent.
				WillLoadUrlEvent willLoad = (WillLoadUrlEvent) event;
				// The webview attribute names the web view; without it the event is the one the
				// behavior is written in.
				ICustomView web = (willLoad.getWebview() != null)
						? this.getComponent(willLoad.getWebview()) : this.getComponent(willLoad.componentInsideId);
				// A target that is missing or is not a WebView is skipped without any error.
				if (web instanceof WebView && this._registeredEvents.add(event)) {
					((WebView) web).addWillLoadUrlEvent(willLoad, this._owner);
				}
			}
		}

		List<AppEvent> moreEvents = manager.getEventList(EVENT_TYPE.more);
		if (moreEvents != null) {
			for (AppEvent event : moreEvents) {
				// The scroll's inner container has the same id, so the scroll is looked up by its
				// tag, as finish_more and stop_more do.
				View scroll = ViewUtil.getTargetView((View) this._rootView, ((MoreEvent) event).scroll);
				if (scroll instanceof ScrollView && this._registeredEvents.add(event)) {
					((ScrollView) scroll).setEnableMore(true);
				}
			}
		}
	}

	private List<View> findEventViews(EVENT_TYPE type) {
		List<View> views = new ArrayList<View>();
		// Only called from setEventListener, after its null check on _eventManager.
		List<AppEvent> events = this._eventManager.getEventList(type);
		if (events != null) {
			for (AppEvent event : events) {
				ICustomView component = this.getComponent(event.componentInsideId);
				if (component != null) {
					views.add((View) component);
				}
			}
		}
		return views;
	}

	/*-------------------------------------------------------------------- *
	 * events and behaviors
	 *--------------------------------------------------------------------*/

	@Override
	public void trigger(EVENT_TYPE eventType) {
		if (this._eventManager != null) {
			this._eventManager.trigger(eventType);
		}
	}

	/**
	 * A behavior that the fragment carries out goes to the owner; a result event triggers the
	 * callback events that match it.
	 */
	@Override
	public void endBehavior(EVENT_TYPE eventType, BEHAVIOR_TYPE behaviorType, CallBackInfo callBackInfo) {
		// A null behavior type goes straight to triggering the event type.
		if (behaviorType != null) {
			switch (behaviorType) {
			case reload:
			case load_components:
			case push_nav:
			case pop_nav:
			case open_modal:
			case open_hover:
			case close_modal:
			case close_hover:
				// These behaviors return here, and their event type is not triggered by this
				// method.
				this._owner.executeBehaviorByFragment(behaviorType, callBackInfo);
				return;
			default:
			}
		}
		// Before build or after dispose, the result is dropped.
		if (eventType != null && this._eventManager != null) {
			this._eventManager.trigger(eventType, callBackInfo);
		}
	}

	/**
	 * Carries out the timers and the loading indicators, each kept under its id.
	 * @return whether the type was handled
	 */
	@Override
	public boolean executeBehaviorByFragment(BEHAVIOR_TYPE type, CallBackInfo callBackInfo) {
		if (BEHAVIOR_TYPE.start_timer.equals(type)) {
			// The interval is given in seconds, like the other times of the screen XML.
			long interval = (long) (ContentParser.convertAttributeFloat(callBackInfo.arguments.interval, 0F, false) * 1000);
			if (interval <= 0) {
				return false;
			}
			// Only one timer runs per id. Starting an id that is already running cancels the old
			// timer first.
			this.stopTimer(callBackInfo.timer);
			Timer timer = new Timer(callBackInfo.timer, interval, this._owner);
			this._timers.put(callBackInfo.timer, timer);
			timer.start();
		} else if (BEHAVIOR_TYPE.stop_timer.equals(type)) {
			this.stopTimer(callBackInfo.timer);
		} else if (BEHAVIOR_TYPE.start_loading.equals(type)) {
			String id = callBackInfo.arguments.loadingDialogId;
			// A repeated start_loading with the same id keeps the existing dialog, so a single
			// stop_loading closes it.
			if (!this._loadings.containsKey(id)) {
				ProgressDialog dialog = new ProgressDialog(this._activity);
				dialog.setMessage("処理中です...");
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// Not cancelable, so only stop_loading or the teardown closes it.
				dialog.setCancelable(false);
				dialog.show();
				this._loadings.put(id, dialog);
			}
		} else if (BEHAVIOR_TYPE.stop_loading.equals(type)) {
			ProgressDialog dialog = this._loadings.remove(callBackInfo.arguments.loadingDialogId);
			if (dialog != null) {
				dialog.dismiss();
			}
		} else {
			return false;
		}
		return true;
	}

	private void stopTimer(String id) {
		Timer timer = this._timers.remove(id);
		if (timer != null) {
			timer.cancel();
			timer.dispose();
		}
	}

	private void stopTimersAndLoadings() {
		// Iterates over a copy, because stopTimer removes entries from _timers. Looping over the
		// live key set would throw ConcurrentModificationException.
		for (String id : new HashSet<String>(this._timers.keySet())) {
			this.stopTimer(id);
		}
		for (ProgressDialog dialog : this._loadings.values()) {
			dialog.dismiss();
		}
		this._loadings.clear();
	}

	@Override
	public int registerActivityResultReceiver(IActivityResultReceiver receiver) {
		// For example, 0 gives 1, and 65535 gives (65535 % 65535) + 1 = 1. After a wrap, put
		// replaces any receiver still pending under the same code.
		this._lastRequestCode = (this._lastRequestCode % MAX_REQUEST_CODE) + 1;
		this._receivers.put(this._lastRequestCode, receiver);
		return this._lastRequestCode;
	}

	@Override
	public void executeViewwillappearEvent() {
		this.trigger(EVENT_TYPE.viewwillappear);
	}

	@Override
	public void executeViewwilldisappearEvent() {
		this.trigger(EVENT_TYPE.viewwilldisappear);
	}

	@Override
	public void executeViewdidappearEvent() {
		this.trigger(EVENT_TYPE.viewdidappear);
	}

	@Override
	public void executeViewdiddisappearEvent() {
		this.trigger(EVENT_TYPE.viewdiddisappear);
	}

	@Override
	public void executeDidbecomeactiveEvent() {
		this.trigger(EVENT_TYPE.didbecomeactive);
	}

	@Override
	@Deprecated
	public void executeViewdidloadEvent() {
	}

	@Override
	public void endDrawView() {
	}

	/**
	 * Stops the timers and loading indicators and releases the components.
	 */
	@Override
	public void dispose() {
		this.stopTimersAndLoadings();
		// Components are disposed before the maps that hold them are cleared.
		for (ICustomView component : this._components.values()) {
			component.dispose();
		}
		this._components.clear();
		this._componentDic.clear();
		this._receivers.clear();
		// With these set to null, trigger, setEventListener and late load callbacks do nothing.
		this._eventManager = null;
		this._rootView = null;
		this._frame = null;
	}

	/*-------------------------------------------------------------------- *
	 * components
	 *--------------------------------------------------------------------*/

	@Override
	public ICustomView getRootView() {
		return this._rootView;
	}

	public EventManager getEventManager() {
		return this._eventManager;
	}

	@Override
	public HashMap<EVENT_TYPE, List<AppEvent>> getEventMap() {
		// Null until the screen is built.
		return (this._eventManager == null) ? null : this._eventManager.getEventMap();
	}

	@Override
	public HashSet<Integer> getComponentInsideIdMap() {
		return this._componentInsideIdMap;
	}

	@Override
	public void setComponentInsideIdMap(HashSet<Integer> componentInsideIdMap) {
		this._componentInsideIdMap = componentInsideIdMap;
	}

	@Override
	public void setComponent(int drawViewId, ICustomView view) {
		this._components.put(drawViewId, view);
	}

	@Override
	public void setComponentDic(String componentId, int drawViewId) {
		this._componentDic.put(componentId, drawViewId);
	}

	@Override
	public ICustomView getComponent(int drawViewId) {
		return this._components.get(drawViewId);
	}

	@Override
	public ICustomView getComponent(String componentId) {
		Integer drawViewId = this._componentDic.get(componentId);
		// An unknown id gives null, not an exception.
		return (drawViewId == null) ? null : this.getComponent(drawViewId);
	}
}
