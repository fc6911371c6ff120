/*
 * Sends HTTP GET and POST requests through a fresh Apache DefaultHttpClient and returns the
 * response body as a byte array. The public entry points check the URL and build an HttpGet with
 * query parameters, or an HttpPost with a form or multipart body, and all of them end in the
 * private send(HttpUriRequest). That method attaches the headers from createHeaderFields, accepts
 * only status 200, gunzips bodies marked gzip, and shuts the client down afterwards, so no
 * connection state is shared between calls. A blank URL or a failure to read package info raises
 * AppRuntimeException; I/O errors and non-200 replies raise HttpAccessFailedException.
 */
package jp.prilevo.cloudnine9.utility;

import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.cache.TerminalInfoCache;
import jp.prilevo.cloudnine9.cache.UiidCache;
import jp.prilevo.cloudnine9.cache.VersionInfoCache;
import jp.prilevo.cloudnine9.constants.PropertiesConst;
import jp.prilevo.cloudnine9.exception.AppRuntimeException;
import jp.prilevo.cloudnine9.exception.HttpAccessFailedException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.AbstractContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP通信ユーティリティークラス
 *
 */
public class HttpRequestUtil {

	/**
	 * Only static methods are offered, so the class is never instantiated.
	 */
	private HttpRequestUtil() {
	}

	/**
	 * HttpClientを使用してGETリクエストを実行し、レスポンス情報を返す
	 *
	 *
	 * @param url
	 * @param paramMap
	 *            パラメータ
	 * @return レスポンスbyte配列
	 */
	public static byte[] sendGet(String url, HashMap<String, String> paramMap) {
		// Throws AppRuntimeException before any request is built when StringUtil.isNull reports
		// the URL.
		checkUrl(url);

		Uri.Builder builder = Uri.parse(url).buildUpon();

		// クエリパラメータを付与する
		if (paramMap != null) {
			Set<Entry<String, String>> entrySet = paramMap.entrySet();
			for (Entry<String, String> entry : entrySet) {
				builder.appendQueryParameter(entry.getKey(), entry.getValue());
			}
		}

		HttpGet request = new HttpGet(builder.build().toString());

		return send(request);
	}

	/**
	 * HttpClientを使用してPOSTリクエストを実行し、レスポンス情報を返す
	 *
	 * @param url
	 * @param paramMap
	 *            パラメータ
	 * @return HTTPレスポンス
	 */
	public static byte[] sendPost(String url, HashMap<String, String> paramMap) {
		checkUrl(url);

		HttpPost request = new HttpPost(url);

		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();

		// This string only collects the "[key:value]," pairs for the error log written when form
		// encoding fails.
		String encodeFailLog = "";
		// paramMapからnvpListに形式を変換する
		if (paramMap != null) {
			Set<Entry<String, String>> entrySet = paramMap.entrySet();
			for (Entry<String, String> entry : entrySet) {
				nvpList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));

				// エンコードに失敗した時用ログ
				encodeFailLog += "[" + entry.getKey() + ":" + entry.getValue() + "],";
			}

			try {
				// With a null paramMap no entity is set, and the POST goes out with an empty body.
				request.setEntity(new UrlEncodedFormEntity(nvpList));
			} catch (UnsupportedEncodingException e) {
				Log.e(HttpRequestUtil.class.getSimpleName(), "Postパラメータのエンコードに失敗しました。" + encodeFailLog);
				throw new AppRuntimeException(e);
			}
		}

		return HttpRequestUtil.send(request);
	}

	/**
	 * POST/GETを判断して送信
	 *
	 * @param url
	 * @param contentBodyMap
	 * @param isFilePost
	 *            ファイル送信が必要か
	 * @return
	 */
	public static byte[] send(String url, HashMap<String, AbstractContentBody> contentBodyMap, boolean isFilePost) {
		// contentBodyMap must not be null, since its entrySet is read directly; entries with null
		// values are skipped entirely.
		checkUrl(url);

		HashMap<String, String> paramMap = new HashMap<String, String>();

		MultipartEntity multipartEntity = new MultipartEntity();

		Set<Entry<String, AbstractContentBody>> entrySet = contentBodyMap.entrySet();
		for (Entry<String, AbstractContentBody> entry : entrySet) {
			if (entry.getValue() == null) {
				continue;
			}

			// Every non-null part goes into the multipart body, which is used only when a POST is
			// chosen below; otherwise it is discarded.
			multipartEntity.addPart(entry.getKey(), entry.getValue());

			// ファイル送信時はGET用パラメータへの変換は不要
			if (isFilePost) {
				continue;
			}

			if (entry.getValue() instanceof StringBody) {
				StringBody body = (StringBody) entry.getValue();

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				try {
					// Writes the StringBody into a buffer and decodes it with the body's own
					// charset to recover the text for the GET query; if writing throws, that key
					// is left out of paramMap.
					body.writeTo(stream);
					paramMap.put(entry.getKey(), stream.toString(body.getCharset()));
				} catch (IOException e) {
				}
			} else {
				// The first part that is not a StringBody forces a multipart POST, and later
				// entries then skip the string conversion through the check above. For example,
				// {"id": "5" as StringBody, "img": a file body} is sent as a POST containing both
				// parts.
				isFilePost = true;
			}
		}

		// When every part is a StringBody and isFilePost was false, the same data goes out as a
		// GET built from the decoded strings.
		if (isFilePost) {
			HttpPost request = new HttpPost(url);
			request.setEntity(multipartEntity);
			return send(request);
		} else {
			return sendGet(url, paramMap);
		}
	}

	private static void checkUrl(String url) {
		if (StringUtil.isNull(url)) {
			Log.e(FileUtil.class.getSimpleName(), "URLが指定されていません。");
			throw new AppRuntimeException();
		}
	}

	private static byte[] send(HttpUriRequest request) {

		// A new client per call receives the default headers, so each request carries the current
		// values from createHeaderFields.
		DefaultHttpClient httpClient = HttpRequestUtil.addHttpHeaderFields(new DefaultHttpClient());
		Log.i(HttpRequestUtil.class.getSimpleName(),
				String.format("HTTP通信(%s)を開始します。 URL[%s]", request.getMethod(), request.getURI()));
		try {
			// HTTPリクエストを実行
			HttpResponse response = httpClient.execute(request);

			int statusCode = response.getStatusLine().getStatusCode();
			Log.i(HttpRequestUtil.class.getSimpleName(),
					String.format("HTTP通信(%s)レスポンス。 HTTPStatusCode[%s]", request.getMethod(), statusCode));

			// Only 200 counts as success, so codes such as 204 or 304 also end in
			// HttpAccessFailedException.
			if (statusCode != HttpStatus.SC_OK) {
				Log.e(HttpRequestUtil.class.getSimpleName(),
						String.format("HTTP通信(%s)に失敗しました。 URL[%s]", request.getMethod(), request.getURI()));
				throw new HttpAccessFailedException();
			}

			// HTTP圧縮
			if (isGZipHttpResponse(response)) {
				InputStream is = new GZIPInputStream(response.getEntity().getContent());

				return getBytes(is);
			} else {
				return EntityUtils.toByteArray(response.getEntity());
			}

		} catch (IOException e) {
			// Both exception types are logged with the method and URL, then rethrown as
			// HttpAccessFailedException with the cause kept.
			Log.e(HttpRequestUtil.class.getSimpleName(),
					String.format("HTTP通信(%s)に失敗しました。 URL[%s]", request.getMethod(), request.getURI()));
			throw new HttpAccessFailedException(e);
		} catch (IllegalStateException e) {
			Log.e(HttpRequestUtil.class.getSimpleName(),
					String.format("HTTP通信(%s)に失敗しました。 URL[%s]", request.getMethod(), request.getURI()));
			throw new HttpAccessFailedException(e);
		} finally {
			// コネクションを解放する
			ClientConnectionManager manager = httpClient.getConnectionManager();
			// This runs after a return and after every throw, releasing the connection of this
			// one-off client.
			manager.shutdown();
		}
	}

	private static boolean isGZipHttpResponse(HttpResponse response) {
		// The check is a substring match on the entity's Content-Encoding, so a value such as
		// "x-gzip" also counts; a missing header means the body is not compressed.
		Header contentEncoding = response.getEntity().getContentEncoding();
		if (contentEncoding == null) {
			return false;
		}
		String ceString = contentEncoding.getValue();
		if (ceString != null && ceString.contains("gzip")) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * A failed read is thrown on, so a cut body is not taken for the whole one.
	 * @param is
	 * @return
	 */
	private static byte[] getBytes(InputStream is) throws IOException {
		int len;
		int size = 1024;
		byte[] buf;

		buf = new byte[size];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// Copies chunks of up to 1024 bytes until read stops returning a positive count; a
			// 2500-byte body, for example, might arrive as 1024 + 1024 + 452.
			while ((len = is.read(buf)) > 0) {
				bos.write(buf, 0, len);
			}
			bos.flush();
		} catch (IOException e) {
			Log.e(HttpRequestUtil.class.getSimpleName(),
					"InputStreamをByte配列変換中に例外を捕捉");
			throw e;
		}
		buf = bos.toByteArray();
		return buf;
	}

	/**
	 * HttpClientにHTTPヘッダを追加する
	 *
	 * @param httpClient
	 *            {@link org.apache.http.impl.client.DefaultHttpClient}
	 */
	private static DefaultHttpClient addHttpHeaderFields(DefaultHttpClient httpClient) {
		List<BasicHeader> headers = createHeaderFields();
		// Setting "http.default-headers" makes the client add these headers to every request it
		// executes.
		httpClient.getParams().setParameter("http.default-headers", headers);

		return httpClient;
	}

	/**
	 * HTTPヘッダを生成する
	 *
	 * @return {@link List} HTTPヘッダ
	 */
	public static List<BasicHeader> createHeaderFields() {
		// Public so that other callers can reuse the same header set. The User-Agent takes the
		// form "cloudnine9/<appVer>-<dataVersion> Android/<osVer>", for example "cloudnine9/1.2-
		// Android/4.4" when the data version is empty.
		List<BasicHeader> headerList = new ArrayList<BasicHeader>();
		VersionInfoCache versionInfoCache = new VersionInfoCache();
		UiidCache uiidCache = new UiidCache();
		TerminalInfoCache terminal = TerminalInfoCache.getInstance();

		PackageManager packageManager = AppApplication.getInstance().getPackageManager();
		String appVer = null;
		try {
			appVer = packageManager.getPackageInfo(AppApplication.getInstance().getPackageName(),
					PackageManager.GET_ACTIVITIES).versionName;
		} catch (NameNotFoundException e) {
			Log.e(HttpRequestUtil.class.getSimpleName(), "アプリバージョンの取得に失敗しました。");
			throw new AppRuntimeException(e);
		}

		// The chain getVersionInfo().info.versions must be non-null here. A null data version
		// becomes "" so that the User-Agent never contains the text "null".
		String dataVersion = versionInfoCache.getVersionInfo().info.versions.data;
		if (dataVersion == null) {
			dataVersion = "";
		}

		String osVer = Build.VERSION.RELEASE;
		// 画面の高さはピクセル値ではなくスケールで割ったレイアウト上のサイズ
		String height = (terminal.getWidthPixels() != null) ? Double.toString(Double.parseDouble(terminal
				.getHeightPixels()) / terminal.getRegulatorScale()) : "0";
		String UIID = uiidCache.getUiid();

		headerList.add(new BasicHeader("User-Agent", "cloudnine9/" + appVer + "-" + dataVersion + " Android/" + osVer));
		// The width header is fixed at "320" whatever the device.
		headerList.add(new BasicHeader("X-Screen-Width", "320"));
		headerList.add(new BasicHeader("X-Screen-Height", height));
		// A null UIID or app key is sent as an empty header value.
		headerList.add(new BasicHeader("X-UIID", UIID != null ? UIID : ""));
		headerList.add(new BasicHeader("Appkey", PropertiesConst.APP_KEY != null ? PropertiesConst.APP_KEY : ""));

		return headerList;
	}
}
