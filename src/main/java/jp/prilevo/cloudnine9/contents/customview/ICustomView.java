package jp.prilevo.cloudnine9.contents.customview;

import java.util.HashMap;
import java.util.List;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.parser.ContentParser;

/**
 * Custom View Interface
 * 
 */
public interface ICustomView {

	/**
	 * @param parameter
	 */
	void init(HashMap<String, String> parameter);
	/**
	 * Builds the layout from the base info once the attributes are set.
	 */
	void initLayout();
	/**
	 * @return  ViewのBaseInfo
	 */
	public ViewBaseInfo getBaseInfo();
	/**
	 * @param parentView
	 */
	public void setParentView(ICustomView parentView);
	/**
	 * @return parent view
	 */
	public ICustomView getParentView();
	/**
	 * @param child
	 */
	public void addChildView(ICustomView child);
	/**
	 * @return children
	 */
	public List<ICustomView> getChildren();
	/**
	 * Fragment delegation
	 * Activity'sメソッドを呼ぶやつら
	 * @param delegation
	 */
	public void setFragmentDelegation(IFragmentDelegation delegation);
	/** Dispose処理 */
	public void dispose();
	/**
	 * @return disposedか否か
	 */
	public boolean isDisposed();
	/**
	 * releaseResource frees drawing resources, and ensureResource recreates them and may be called
	 * again after a release.
	 */
	public void releaseResource();
	public void ensureResource();
	/**
	 * @param parser
	 */
	void setAttributes(ContentParser parser);
	/**
	 * @param containerView
	 */
	public void setContainerView(ICustomView containerView);
	/**
	 * @return container view
	 */
	public ICustomView getContainerView();

}
