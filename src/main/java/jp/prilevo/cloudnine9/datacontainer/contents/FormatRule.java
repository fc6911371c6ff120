/*
 * Contract for formatting rules built from parsed attributes: a rule decides whether a value
 * matches it and turns the value into text.
 */
package jp.prilevo.cloudnine9.datacontainer.contents;

import java.io.Serializable;

import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

public abstract class FormatRule implements Serializable, IAttributeHolder {
	private static final long serialVersionUID = 1L;

	public abstract boolean isMatchRule(Object value);

	public abstract String format(Object value);
	
	/**
	 * Delegates to the bind-parameter manager of the application singleton, so AppApplication must
	 * already be initialized.
	 */
	protected String replaceBindParams(String param){
		return AppApplication.getInstance().getBindParamManager().replaceBindParams(param);
	}
}
