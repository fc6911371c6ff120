/*
 * Unchecked failure for HTTP access; ImageManager catches it around HttpRequestUtil.sendGet and
 * returns null instead of a path. Its constructors only forward to AppRuntimeException.
 */
package jp.prilevo.cloudnine9.exception;

/**
 * HTTP通信時の例外
 *
 */
public class HttpAccessFailedException extends AppRuntimeException {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	public HttpAccessFailedException() {
		super();
	}

	public HttpAccessFailedException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public HttpAccessFailedException(String detailMessage) {
		super(detailMessage);
	}

	public HttpAccessFailedException(Throwable throwable) {
		super(throwable);
	}
}
