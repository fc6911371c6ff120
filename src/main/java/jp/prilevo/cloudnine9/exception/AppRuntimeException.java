/*
 * Unchecked base exception for the app; its four constructors pass the message and cause straight
 * to RuntimeException, so neither it nor its subclasses need to be declared in throws clauses.
 */
package jp.prilevo.cloudnine9.exception;

/**
 * App用Runtimeexception
 *
 *
 *
 */
public class AppRuntimeException extends RuntimeException {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	public AppRuntimeException() {
		super();
	}

	public AppRuntimeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AppRuntimeException(String detailMessage) {
		super(detailMessage);
	}

	public AppRuntimeException(Throwable throwable) {
		super(throwable);
	}
}
