/*
 * Common base for content behaviors. Each behavior holds the custom view it belongs to and a
 * listener that subclasses notify when they finish. It declares execute, setAttributes and
 * getBehaviorType for subclasses to implement. Both references are transient, so a deserialized
 * behavior has neither until setParentView and setListener are called again.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.io.Serializable;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.customview.ICustomView;
import jp.prilevo.cloudnine9.exception.AppRuntimeException;
import jp.prilevo.cloudnine9.parser.ContentParser;

public abstract class AppBehavior implements Serializable{

	// ===========================================================
	// Constants
	// ===========================================================

	private static final long serialVersionUID = 1L;

	// ===========================================================
	// Fields
	// ===========================================================

	transient private ICustomView _parentView;
	/**
	 * Completion callback used by subclasses through endBehavior; this class never sets it except
	 * through setListener, so it may be null.
	 */
	transient protected IFragmentDelegation listener;
	
	// ===========================================================
	// Constructors
	// ===========================================================

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public IFragmentDelegation getListener() {
		return listener;
	}

	public void setListener(IFragmentDelegation listener) {
		this.listener = listener;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	
	// ===========================================================
	// Methods
	// ===========================================================
	
	protected boolean parentViewExists() {
		// Never returns false: a missing parent view is logged and raised as AppRuntimeException,
		// so callers' if-checks only ever see true.
		if (null == _parentView) {
			Log.e(this.getClass().getSimpleName(), "親Viewが設定されていません。");
			throw new AppRuntimeException();
		}
		return true;
	}

	protected Context getContext() {
		// Called only for its check, so getContext throws before the null test below can return
		// null; the parent view is cast to View to reach its Context.
		parentViewExists();
		return _parentView == null ? null : ((View)_parentView).getContext();
	}
		
	public ICustomView getParentView() {
		return _parentView;
	}
	/**
	 * Must be called before execute for any behavior that uses getContext, getParentView or
	 * parentViewExists.
	 */
	public void setParentView(ICustomView _parent) {
		this._parentView = _parent;
	}

	// ===========================================================
	// Inner classes
	// ===========================================================

	// ===========================================================
	// Abstract Methods
	// ===========================================================

	/**
	 * 追加したBehaviorTypeのEnumを返してください。
	 */
	public abstract EnumConst.BEHAVIOR_TYPE getBehaviorType();
	/**
	 * Runs the behavior; each subclass decides whether and when to call listener.endBehavior.
	 */
	public abstract void execute();	
	/**
	 * Reads this behavior's attributes from the parser into its fields.
	 */
	public abstract void setAttributes(ContentParser p);

}
