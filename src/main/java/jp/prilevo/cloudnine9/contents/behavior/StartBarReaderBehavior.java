/*
 * Starts barcode reading on the BarReaderView found by the target attribute, searching from the
 * behavior's parent view. If nothing is found, or the view found is not a BarReaderView, execute
 * does nothing. No completion is reported to the listener in either case.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.view.View;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.customview.BarReaderView;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.utility.ViewUtil;

public class StartBarReaderBehavior extends AppBehavior implements IAttributeHolder{

	private static final long	serialVersionUID	= 1;
	
	private static final String ATTR_NAME_ID = "id";
	private static final String ATTR_NAME_TARGET = "target";
	private static final String[] ATTR_SET = { ATTR_NAME_ID, ATTR_NAME_TARGET };
	
	public String id;
	/**
	 * The key passed to ViewUtil.getTargetView to locate the reader view.
	 */
	public String target;//View
	
	@Override
	public void execute() {
		View targetView = ViewUtil.getTargetView((View)getParentView(), getTarget());
		// instanceof is false for null, so a missing view needs no separate check.
		if (targetView instanceof BarReaderView){
			((BarReaderView)targetView).startBarcodeRead();
		}
	}
	
	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.start_bar_reader;
	}
	
	public String getId() {
		return this.id;
	}
	
	public String getTarget() {
		return this.target;
	}
	
	@Override
	public void setAttribute(String name, String value) {
		// Unknown names are ignored; name must not be null.
		if( name.equals(ATTR_NAME_ID) ) {
			this.id = value;
		} else if( name.equals(ATTR_NAME_TARGET) ) {
			this.target = value;
		}
	}

	@Override
	public void setAttributes(ContentParser parser) {
		parser.setAttributes(this, ATTR_SET);
	}

}
