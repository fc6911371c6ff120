/*
 * Shows a non-cancelable Android alert dialog built from parsed button entries plus title, message
 * and id attributes, and reports the pressed button to the behavior listener. The parser fills the
 * attributes through setAttributes and setAttribute and the button list through parse. execute
 * then builds the dialog, resolving the title, message and button labels through
 * BindParamManager.replace at display time. Each shown button gets its own click listener holding
 * a CallBackInfo with the alert id, its slot index and its raw type, which onClick forwards as an
 * alert event.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.CallBackInfo;
import jp.prilevo.cloudnine9.datacontainer.contents.Button;
import jp.prilevo.cloudnine9.logic.BindParamManager;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.parser.IContentParseExtendable;
import jp.prilevo.cloudnine9.utility.StringUtil;

public class ShowAlertBehavior extends AppBehavior implements IContentParseExtendable, IAttributeHolder{

	private static final long	serialVersionUID	= 1;
	
	private static final String ATTR_NAME_TITLE = "title";
	private static final String ATTR_NAME_MESSAGE = "message";
	private static final String ATTR_NAME_ID = "id";
	/**
	 * Names handed to the parser in setAttributes; each one found comes back through setAttribute.
	 */
	private static final String[] ATTR_SET = { ATTR_NAME_MESSAGE, ATTR_NAME_ID, ATTR_NAME_TITLE };
	
	/**
	 * Filled by parse; null or empty makes execute show nothing.
	 */
	public List<Button> _buttons;
	
	public String	title;
	public String	message;
	public String	id;
	
	
	@Override
	public void execute() {
		// The dialog is made non-cancelable below, so without buttons it would have no way to
		// close; here nothing is shown instead.
		if (_buttons == null || _buttons.size() == 0){
			return;
		}
		
		Context context = getContext();
		if (context == null){
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if(!StringUtil.isNull(getTitle())) {
			builder.setTitle(getTitle());
		}
        if(!StringUtil.isNull(getMessage())) {
        	builder.setMessage(getMessage());
        }
        
        // The back key and outside touches don't dismiss it, so it only closes through a button
        // and its callback.
        builder.setCancelable(false);
		
        // Up to three buttons: positive, neutral, negative in that order
        int cnt = 0;
        for (Button button : _buttons){
        	String btnType = button.type;
			String btnValue = BindParamManager.replace(button.value);
        	// A null type counts as normal; any other string is mapped through getEnum.
        	EnumConst.ATTRIBUTE_ALERT_BUTTON_TYPE alertButtonType = (btnType == null) ? EnumConst.ATTRIBUTE_ALERT_BUTTON_TYPE.normal : EnumConst.ATTRIBUTE_ALERT_BUTTON_TYPE.getEnum(btnType);
        	// Only normal and cancel types get a slot, a button without a type as normal; any other
        	// type is skipped and does not advance cnt.
        	switch (alertButtonType){
        		case normal:
        		case cancel:
        			// The index is the slot count, not the list position: for buttons [normal,
        			// cancel, normal] the callbacks get "0" (positive), "1" (neutral) and "2"
        			// (negative). buttonType keeps the raw string, so an untyped button reports
        			// null.
        			CallBackInfo callBackInfo = createCallBackInfo(String.valueOf(cnt), btnType);
        			DialogInterface.OnClickListener clickListener = new DialogOnClickListener(callBackInfo);
        			if (cnt == 0){
        				builder.setPositiveButton(btnValue, clickListener);
        			}else if (cnt == 1){
        				builder.setNeutralButton(btnValue, clickListener);
        			}else if (cnt == 2){
        				builder.setNegativeButton(btnValue, clickListener);
        			}
        			// This also advances past the third slot, so a fourth normal or cancel button
        			// is counted but gets no slot and is not shown.
        			cnt++;
        			break;
        	}
        }
        
        builder.create().show();
	}
	
	/**
	 * An inner class so onClick can reach the outer listener and behavior type; one instance per
	 * button, each holding that button's callback info.
	 */
	class DialogOnClickListener implements android.content.DialogInterface.OnClickListener {
		
		private CallBackInfo callBackInfo;
		
		public DialogOnClickListener(CallBackInfo callBackInfo){
			this.callBackInfo = callBackInfo;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// With no listener, a click only closes the dialog.
			if( ShowAlertBehavior.this.listener != null ) {
				ShowAlertBehavior.this.listener.endBehavior(EnumConst.EVENT_TYPE.alert, getBehaviorType(), this.callBackInfo);
			}
		}
	}
	
	/**
	 * The alert id is read here, while the dialog is being built.
	 */
	private CallBackInfo createCallBackInfo(String index, String type) {
		CallBackInfo ret = new CallBackInfo();
		ret.alert = getId();
		ret.buttonIndex = index;
		ret.buttonType = type;
		return ret;
	}
	
	@Override
	public boolean parse(ContentParser parser, int depth) throws Throwable{
		// Replaces any earlier button list with the buttons the parser reads at this depth.
		_buttons = parser.parseButtons(depth);
		return true;
	}
	
	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.show_alert;
	}
	
	/**
	 * Bind parameters are resolved on every call; execute calls this twice.
	 */
	public String getTitle() {
		return BindParamManager.replace(this.title);
	}
	public String getMessage() {
		return BindParamManager.replace(this.message);
	}
	/**
	 * Unlike title and message, the id is returned without bind-parameter replacement.
	 */
	public String getId() {
		return this.id;
	}
	
	@Override
	public void setAttribute(String name, String value) {
		// Unknown names are ignored; name must not be null, since equals is called on it.
		if( name.equals(ATTR_NAME_TITLE) ) {
			this.title = value;
		} else if( name.equals(ATTR_NAME_MESSAGE) ) {
			this.message = value;
		} else if( name.equals(ATTR_NAME_ID) ) {
			this.id = value;
		}
	}

	@Override
	public void setAttributes(ContentParser parser) {
		parser.setAttributes(this, ATTR_SET);
	}
}
