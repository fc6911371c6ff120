/*
 * Stops barcode reading on the BarReaderView found by the target attribute, searching from the
 * parent view; it is the counterpart of StartBarReaderBehavior. If no matching view is found, it
 * does nothing. No completion is reported to the listener.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.view.View;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.customview.BarReaderView;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.utility.ViewUtil;

public class StopBarReaderBehavior extends AppBehavior{
	
	private static final long	serialVersionUID	= 1;
	
	private static final String ATTR_NAME_TARGET = "target";//barreader_id
	private static final String[] ATTR_SET = { ATTR_NAME_TARGET };
	
	public String target;
	
	@Override
	public void execute() {
		View targetView = ViewUtil.getTargetView((View)getParentView(), getTarget());
		// instanceof is false for null, so a missing view is simply skipped.
		if (targetView instanceof BarReaderView){
			((BarReaderView)targetView).stopBarcodeRead();
		}
	}
	
	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.stop_bar_reader;
	}
	
	public String getTarget() {
		return target;
	}
	
	@Override
	public void setAttributes(ContentParser parser) {
		// Read straight from the parser; null when the attribute is absent.
		this.target = parser.getAttribute(ATTR_NAME_TARGET);
	}

}
