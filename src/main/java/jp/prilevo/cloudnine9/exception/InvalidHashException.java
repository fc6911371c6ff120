/*
 * Unchecked error that ManifestManager throws when a file fails its MD5 check; it adds nothing
 * beyond the constructors of AppRuntimeException.
 */
package jp.prilevo.cloudnine9.exception;

/**
 * MD5ハッシュ値が不正な場合
 *
 *
 *
 */
public class InvalidHashException extends AppRuntimeException {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	public InvalidHashException() {
		super();
	}

	public InvalidHashException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public InvalidHashException(String detailMessage) {
		super(detailMessage);
	}

	public InvalidHashException(Throwable throwable) {
		super(throwable);
	}
}
