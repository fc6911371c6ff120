/*
 * Contract for the per-screen fragment logic: it fires app events and runs and finishes their
 * behaviors, it receives the host fragment's lifecycle and activity-result calls, and it keeps a
 * registry of ICustomView components reached by string component id or int draw view id.
 */
package jp.prilevo.cloudnine9.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.CallBackInfo;
import jp.prilevo.cloudnine9.contents.behavior.IActivityResultReceiver;
import jp.prilevo.cloudnine9.contents.customview.ICustomView;
import jp.prilevo.cloudnine9.contents.event.AppEvent;

public interface IFragmentDelegation {

	public void trigger(EnumConst.EVENT_TYPE eventType);

	public void dispose();

	/**
	 * Lets a fragment run a behavior of the given type directly, with callBackInfo carrying the
	 * context for its completion.
	 */
	public boolean executeBehaviorByFragment(EnumConst.BEHAVIOR_TYPE type,
			CallBackInfo callBackInfo);

	public void executeViewwillappearEvent();

	public void executeViewwilldisappearEvent();

	public void executeViewdidappearEvent();

	public void executeViewdiddisappearEvent();

	public void executeDidbecomeactiveEvent();

	@Deprecated
	public void executeViewdidloadEvent();

	/**
	 * Completion report for a behavior started by an event, naming both the event and the behavior
	 * types.
	 */
	public void endBehavior(EnumConst.EVENT_TYPE eventType, EnumConst.BEHAVIOR_TYPE behaviorType,
			CallBackInfo callBackInfo);

	public void endDrawView();

	public void onHiddenChanged(boolean hidden);
	/**
	 * These lifecycle methods match the signatures of the support Fragment methods, so a Fragment
	 * subclass that implements this interface already meets them.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState);

	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void onResume();

	public void onPause();

	public void onStop();

	public void onDestroy();

	public void onDestroyView();

	public int registerActivityResultReceiver(IActivityResultReceiver receiver);

	public ICustomView getRootView();

	public void setEventListener();

	public HashSet<Integer> getComponentInsideIdMap();

	public void setComponentInsideIdMap(HashSet<Integer> componentInsideIdMap);

	public HashMap<EnumConst.EVENT_TYPE, List<AppEvent>> getEventMap();

	/**
	 * Links a component's string id to its draw view id, the two keys used by the getComponent
	 * overloads.
	 */
	public void setComponentDic(String componentId, int drawViewId);

	public ICustomView getComponent(String componentId);

	public ICustomView getComponent(int drawViewId);

	public void setComponent(int drawViewId, ICustomView view);

}
