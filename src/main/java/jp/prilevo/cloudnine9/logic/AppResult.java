/*
 * Carries an outcome for IAppCallback: isRet returns the success flag and getTh the Throwable
 * given at construction.
 */
package jp.prilevo.cloudnine9.logic;

public class AppResult {
	protected boolean success;
	protected Throwable throwable;

	public AppResult(boolean success, Throwable throwable) {
		this.success = success;
		this.throwable = throwable;
	}

	public boolean isRet() {
		return success;
	}

	public Throwable getTh() {
		return throwable;
	}
}
