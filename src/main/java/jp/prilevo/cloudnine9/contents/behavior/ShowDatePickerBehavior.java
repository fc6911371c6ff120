/*
 * Opens a date picker dialog seeded from an optional date attribute. When the user sets a date,
 * the dialog writes it as a yyyy-MM-dd string into the bind parameter named by holder, then
 * reports a datepicker event carrying the picker id. setAttribute parses the date text into a
 * Calendar, and execute reads the fields as they stand when it runs.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.CallBackInfo;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.utility.StringUtil;

public class ShowDatePickerBehavior extends AppBehavior implements IAttributeHolder {
	
	private static final long	serialVersionUID	= 1;
	
	private static final String ATTR_NAME_DATE = "date";
	private static final String ATTR_NAME_HOLDER = "holder";
	private static final String ATTR_NAME_ID = "id";
	private static final String[] ATTR_SET = { ATTR_NAME_DATE, ATTR_NAME_HOLDER, ATTR_NAME_ID };
	
	/**
	 * Null until a date attribute is set.
	 */
	public Calendar date;
	public String	holder;
	public String	id;
	
	@Override
	public void execute() {
		Context context = getContext();
		if (context == null){
			return;
		}
		// The dialog is seeded from date; without a date attribute it opens on today.
		Calendar cal = getDate();
		DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				
				CallBackInfo info = new CallBackInfo();
				info.datepicker = getId();
				
				// Store the picked date in the bind parameter named by holder
				if(StringUtil.isNotNull(getHolder()))
				{
					Calendar cal = Calendar.getInstance();
					// The picker's month is zero-based like Calendar's, so it passes straight
					// through; the time of day stays at the current time, which the date-only
					// format drops.
					cal.set(year, monthOfYear, dayOfMonth);
					
					// The same pattern setAttribute parses with, so a stored value can be read
					// back as a date attribute.
					SimpleDateFormat sdf = getSimpleDateFormat();
					// The value is stored as text, and the flag is passed as the string form of
					// Boolean.FALSE.
					AppApplication.getInstance()
								  .getBindParamManager()
								  .setBindParam( ShowDatePickerBehavior.this.getHolder(), 
										  		 sdf.format(cal.getTime()).toString(), 
										  		 Boolean.FALSE.toString() 
										  		);
				}
				
				// Fires whether or not holder is set; without it the callback carries only the id.
				listener.endBehavior(EnumConst.EVENT_TYPE.datepicker, getBehaviorType(), info);
			}
		}, 
		cal.get(Calendar.YEAR), 
		cal.get(Calendar.MONTH), 
		cal.get(Calendar.DAY_OF_MONTH) );
		dialog.show();
		
	}
	
	private Calendar getDate() {
		// With no date attribute, a Locale.JAPAN calendar at the current moment is used.
		return (this.date != null) ? this.date : Calendar.getInstance(Locale.JAPAN);
	}

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.show_datepicker;
	}
	
	public String getId() {
		return this.id;
	}
	
	public String getHolder() {
		return this.holder;
	}
	
	private SimpleDateFormat getSimpleDateFormat() {
		// A new formatter on each call, so no formatter state is shared between parse and format.
		return new SimpleDateFormat( "yyyy-MM-dd" );
	}
	
	@Override
	public void setAttribute(String name, String value) {
		if( name.equals(ATTR_NAME_DATE) ) {
			Calendar cal = Calendar.getInstance(Locale.JAPAN);
			// If the value fails to parse, or is null, the exception is discarded and date still
			// holds the current time, so the picker opens on today as if no date were given.
			try {
				cal.setTime(getSimpleDateFormat().parse(value));
			} catch( Exception e ) {}
			this.date = cal;
		} else if( name.equals(ATTR_NAME_HOLDER) ) {
			this.holder = value;
		} else if( name.equals(ATTR_NAME_ID) ) {
			this.id = value;
		}
	}

	@Override
	public void setAttributes(ContentParser parser) {
		parser.setAttributes(this, ATTR_SET);
	}
}
