package jp.prilevo.cloudnine9.contents.customview;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.content.AbstractContentBody;

/**
 * Exstends for HttpRequest.
 *
 */
public interface IGetHttpRequestData {

	/**
	 * create ContentBody On HttpRequest.
	 * @return content body
	 * @throws UnsupportedEncodingException Encode type no support.
	 */
	AbstractContentBody getHttpRequestData() throws UnsupportedEncodingException;

}
