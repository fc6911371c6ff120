/*
 * Fragment that shows one screen of content. It forwards its lifecycle calls and most
 * IFragmentDelegation methods to FragmentDelegation, which holds the components, the event map and
 * the activity-result receivers. The screen-visibility methods and the back key become named
 * events through trigger. executeBehaviorByFragment handles the behaviors that need the host
 * FrameFragmentActivity (reload, navigation push and pop, modal or hover dialogs) and passes every
 * other type to the delegate. The tab id set by the host selects which tab reloads and pushes
 * affect.
 */
package jp.prilevo.cloudnine9.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.constants.DebugConfig;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.constants.EnumConst.BEHAVIOR_TYPE;
import jp.prilevo.cloudnine9.constants.MessageConst;
import jp.prilevo.cloudnine9.constants.PropertiesConst;
import jp.prilevo.cloudnine9.contents.CallBackInfo;
import jp.prilevo.cloudnine9.contents.behavior.IActivityResultReceiver;
import jp.prilevo.cloudnine9.contents.customview.ICustomView;
import jp.prilevo.cloudnine9.contents.event.AppEvent;
import jp.prilevo.cloudnine9.utility.PaformanMeasure;
import jp.prilevo.cloudnine9.utility.StringUtil;
import jp.prilevo.cloudnine9.utility.ViewUtil;

/**
 * コンテンツフラグメントクラス
 */
public class ScreenFragment extends Fragment implements IFragmentDelegation {

    /*----------------------------------------------
     * クラスメンバ変数
     *----------------------------------------------*/
	private String _tabId;
		
	/**
	 * Created with the fragment but only usable after init in onCreateView binds it to this
	 * fragment and the host activity.
	 */
	private FragmentDelegation delegate = new FragmentDelegation();

	/*-------------------------------------------------------------------- *
	 * lifecycle
	 *--------------------------------------------------------------------*/	

    public ScreenFragment() {
    	super();
    }
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs each time the view is created, so a stored push message shows again on every new
		// view until its button clears it.
		this.dispGcmMessage();
		// init must come before delegate.onCreateView, which builds the view from the fragment
		// arguments.
		this.delegate.init(this, this.getActivity());
		return delegate.onCreateView(inflater, container, savedInstanceState, this.getArguments());
	}
			
	// 起動した画面から戻ってきたときに呼ばれる
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The delegate runs first, so registered receivers see the result before the base class
		// does.
		this.delegate.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		this.delegate.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		this.delegate.onPause();
		super.onPause();

        // Asks the support FragmentManager to capture this fragment's state after the delegate has
        // handled the pause.
        this.getActivity().getSupportFragmentManager().saveFragmentInstanceState(this);
	}

	@Override
	public void onStop() {
		this.delegate.onStop();
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState); 
		this.delegate.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Unlike the other callbacks here, the base class is torn down before the delegate.
		super.onDestroy();
		this.delegate.onDestroy();
	}

	@Override
	public void onDestroyView() {
		this.delegate.onDestroyView();
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.delegate.onHiddenChanged(hidden);
	}

	/*-------------------------------------------------------------------- *
	 * in implement
	 *--------------------------------------------------------------------*/		
	
	@Override
	public void executeViewwillappearEvent() {
        this.delegate.trigger(EnumConst.EVENT_TYPE.viewwillappear);
	}
	
	@Override
	public void executeViewdidappearEvent() {
        this.delegate.trigger(EnumConst.EVENT_TYPE.viewdidappear);
	}
	
	@Override
	public void executeViewwilldisappearEvent() {
        this.delegate.trigger(EnumConst.EVENT_TYPE.viewwilldisappear);
	}
	
	@Override
	public void executeViewdiddisappearEvent() {
        this.delegate.trigger(EnumConst.EVENT_TYPE.viewdiddisappear);
	}

	@Override
	public void executeDidbecomeactiveEvent() {
        this.delegate.trigger(EnumConst.EVENT_TYPE.didbecomeactive);
	}

	@Override
	public int registerActivityResultReceiver(IActivityResultReceiver receiver) {
		return this.delegate.registerActivityResultReceiver(receiver);
	}

	@Override
	public void setEventListener() {
		this.delegate.setEventListener();
	}

	@Override
	public void dispose() {
	}

	@Override
	@Deprecated
	public void executeViewdidloadEvent() {
	}

	@Override
	public HashSet<Integer> getComponentInsideIdMap() {
		return delegate.getComponentInsideIdMap();
	}
	
	@Override
	public void setComponentInsideIdMap(HashSet<Integer> insideIdMap) {
		delegate.setComponentInsideIdMap(insideIdMap);
	}
	
	@Override
	public HashMap<EnumConst.EVENT_TYPE, List<AppEvent>> getEventMap() {
		return delegate.getEventMap();
	}
	
	@Override
	public void trigger(EnumConst.EVENT_TYPE eventType) {
		delegate.trigger(eventType);
	}

	@Override
	public void endBehavior(EnumConst.EVENT_TYPE eventType, EnumConst.BEHAVIOR_TYPE behaviorType, CallBackInfo callBackInfo) {
		// Guards the call so it does nothing if the delegate reference is null.
		if(this.delegate == null){
			return;
		}
		this.delegate.endBehavior(eventType, behaviorType, callBackInfo);
	}

	@Override
	public boolean executeBehaviorByFragment(BEHAVIOR_TYPE type, CallBackInfo callBackInfo) {

		// Without a host activity there is nothing to navigate, so false tells the caller that no
		// behavior ran.
		if(this.getActivity() == null) {
			return false;
		}

		boolean ret = true;
		// Both reload and load_components rebuild this tab's screen. Inline data in the arguments
		// wins over the URL, and a refresh view passed in the arguments is told that loading has
		// finished.
		if(BEHAVIOR_TYPE.reload.equals(type) || BEHAVIOR_TYPE.load_components.equals(type)) {
			// リロード
			// 引数のデータ、もしくはURLからコンテンツを再読み込みする。
			if(callBackInfo.arguments.data != null) {
				((FrameFragmentActivity)this.getActivity()).reloadScreenContents(this.getTabId(), callBackInfo.arguments.data);
			} else {
				((FrameFragmentActivity)this.getActivity()).reloadScreenContents(this.getTabId(), callBackInfo.url);
			}
            if(callBackInfo.arguments.refreshView != null) {
                callBackInfo.arguments.refreshView.onRefreshComplete();
            }
		} else if(BEHAVIOR_TYPE.pop_nav.equals(type)){
			((FrameFragmentActivity)this.getActivity()).popNavigation(callBackInfo.arguments.to);
		} else if(BEHAVIOR_TYPE.push_nav.equals(type)){
			((FrameFragmentActivity)this.getActivity()).pushNavigation(this.getTabId(), callBackInfo.url);
        } else if(BEHAVIOR_TYPE.open_modal.equals(type) || BEHAVIOR_TYPE.open_hover.equals(type)) {
			// 画面遷移
			// 指定されたURLのコンテンツをダイアログフラグメントで表示する。
    	    if(callBackInfo != null && callBackInfo.url != null){
        	    // The dialog gets the content URL and the behavior name ("open_modal" or
        	    // "open_hover") as its style.
        	    Bundle bundle = new Bundle();
        	    bundle.putSerializable("CONTENTS_URL", callBackInfo.url);
        	    bundle.putString("DIALOG_STYLE", type.name());

        	    AppDialogFragment dialog = new AppDialogFragment();
        	    dialog.show(this.getFragmentManager(), "");
 	           	dialog.setArguments(bundle);
    	    }else{
    	        Log.e(this.getClass().getSimpleName(), "モーダルもしくはホバーを開くのに必要な情報が設定されていません。");
    	        ret = false;
    	    }
		} else {
			// Any other behavior type goes to the delegate, whose result is returned unchanged.
			ret = this.delegate.executeBehaviorByFragment(type, callBackInfo);
		}
		return ret;
	}

    private void dispGcmMessage() {
        // The message kept from the push that opened the app is shown once; its button clears it.
        String message = AppApplication.getInstance().getGcmMessage();
        // The property flag switches the dialog off entirely. ClearGcmMessageListener empties the
        // stored message when the button is pressed.
        if (PropertiesConst.ENABLE_GCM_MESSAGE_SHOW_DIALOG && StringUtil.isNotNull(message)) {
            ViewUtil.showSimpleDialog(this.getActivity(), MessageConst.GCM_MESSAGE_TITLE, message, new ClearGcmMessageListener(this));
        }
    }

	@Override
	public ICustomView getRootView() {
		return this.delegate.getRootView();
	}

    /**
     * Set by the host and null until then. Reload and push_nav pass it to the activity to choose
     * the tab.
     */
    public String getTabId() {
		return this._tabId;
	}

	public void setTabId(String tabId) {
		this._tabId = tabId;
	}

	@Override
	public void endDrawView() {
        // Measurement only runs with the debug flag set: it records the render split and then
        // shows the figures.
        if(DebugConfig.isDebugPaform){
            PaformanMeasure.getInstance().split(this, PaformanMeasure.SPLIT.RENDER);
            PaformanMeasure.getInstance().show(this, this.getActivity());
        }
	}

	@Override
	public ICustomView getComponent(int id) {
		return this.delegate.getComponent(id);
	}

	@Override
	public void setComponent(int id, ICustomView component) {
		this.delegate.setComponent(id, component);
	}
	
	@Override
	public void setComponentDic(String id, int drawViewId) {
		this.delegate.setComponentDic(id, drawViewId);
	}
	
	@Override
	public ICustomView getComponent(String id) {
		return this.delegate.getComponent(id);
	}

	/**
	 * Fragment has no framework back callback, so the host must call this to raise the keyback
	 * event.
	 */
	public void onBackPressed() {
		this.delegate.trigger(EnumConst.EVENT_TYPE.keyback);
	}

}
