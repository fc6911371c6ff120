/*
 * Acts as the root of the custom view tree: a transparent layout that fills its parent and is
 * pinned to the top-left. When DebugConfig.isDebugLayout is set, each measure pass is wrapped in
 * method tracing. After every child is drawn, the fragment delegation is told that drawing ended.
 * Any exception from that call is ignored, so drawing goes on. Tree and lifecycle calls go to a
 * ViewDelegation.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Debug;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.constants.DebugConfig;
import jp.prilevo.cloudnine9.parser.ContentParser;

public class RootLayoutView extends AppRelativeLayout implements ICustomView {

	private ViewDelegation _delegate = new ViewDelegation(this);

	/**
	 * コンストラクタ
	 */
	public RootLayoutView(Context context) {
		super(context);
	}

	/**
	 * 初期化
	 */
	@Override
	public void init(HashMap<String, String> params) {
		// The delegate is initialised first, and the background and layout params set afterwards
		// override anything it applied.
		this._delegate.init(params);
		//無色(透明)
		this.setBackgroundColor(Color.TRANSPARENT);
		//View単体のレイアウトの設定
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    // The alignment rules apply only when the parent lays this view out as a RelativeLayout.
	    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    this.setLayoutParams(layoutParams);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Tracing brackets only the measure pass of this view and its children, written under the
		// name "trace_layout".
		if (DebugConfig.isDebugLayout) Debug.startMethodTracing( "trace_layout");

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (DebugConfig.isDebugLayout) Debug.stopMethodTracing();
	}

	@Override
	public void setParentView(ICustomView parentView) {
		this._delegate.setParentView(parentView);
	}

	@Override
	public ICustomView getParentView() {
		return this._delegate.getParentView();
	}

	@Override
	public void addChildView(ICustomView child) {
		this._delegate.addChildView(child);
	}

	@Override
	public List<ICustomView> getChildren() {
		return _delegate.getChildren();
	}

    @Override
	public void ensureResource() {
	}

    @Override
   	public void initLayout() {
    }

    @Override
	public void releaseResource() {
	}

	@Override
	public ViewBaseInfo getBaseInfo() {
		return this._delegate.getBaseInfo();
	}

	@Override
	public void setAttributes(ContentParser contentParser) {
	};

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	public void setFragmentDelegation(IFragmentDelegation delegation) {
		this._delegate.setFragmentDelegation(delegation);
	}

	@Override
	public void dispose() {
		_delegate.dispose();
	}

	@Override
	public boolean isDisposed() {
		return this._delegate.isDisposed();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// This runs once per child on every draw, so endDrawView is called once for each child
		// drawn in each frame.
		boolean ret = super.drawChild(canvas, child, drawingTime);
		try{
			// Any exception is ignored, including the one raised when no fragment delegation has
			// been set, so a missing delegation never stops drawing.
			this._delegate.getFragmentDelegation().endDrawView();
		}catch (Exception e) {
		}
		return ret;
	}

    @Override
    public void setContainerView(ICustomView containerView) {
        this._delegate.setContainerView(containerView);
    }

    @Override
    public ICustomView getContainerView() {
        return this._delegate.getContainerView();
    }
}
