/*
 * Builds a check-in URL from four identifiers, fetches it with an HTTP GET on a new thread, saves
 * the body to a temporary file in the app cache directory and reads it back. It then parses the
 * bytes as XML into a Response and passes the Response to the caller's FComplete. Every failure
 * along the way hands null to the callback instead. The callback runs on the worker thread, not
 * the caller's thread.
 */
package jp.prilevo.cloudnine9.beacon;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.constants.PropertiesConst;
import jp.prilevo.cloudnine9.parser.AppXmlParser;
import jp.prilevo.cloudnine9.utility.HttpRequestUtil;

import org.apache.http.message.BasicHeader;

public class Communicator {

	/**
	 * Immutable result of one check-in, built only through create from the XML response body.
	 */
	public static class Response {
		//==================================================
		// public定数
		//==================================================
		public static final int CODE_DUPLICATE		= 2;
		public static final int CODE_ERROR			= 4;
		public static final int CODE_NONE			= 3;
		public static final int CODE_SUCCESS		= 1;

		//==================================================
		// プライベートメソッド
		//==================================================
		private static int toCode_(String code) {
			// Maps the server's code text to a constant, for example "DUPLICATE" gives 2; any
			// unrecognised text such as "FOO" falls through to CODE_ERROR (4).
			if (code.equals("SUCCESS")) return CODE_SUCCESS;
			if (code.equals("DUPLICATE")) return CODE_DUPLICATE;
			if (code.equals("NONE")) return CODE_NONE;
			if (code.equals("ERROR")) return CODE_ERROR;
			return CODE_ERROR;
		}

		/**
		 * Only the exact text "ON" turns notification on; "OFF" and any other text give false.
		 */
		private static boolean needsNotification_(String value) {
			if (value.equals("ON")) return true;
			if (value.equals("OFF")) return false;
			return false;
		}

		//==================================================
		// public static メソッド
		//==================================================
		public static Response create(byte[] bytes) {
			// バイト配列からレスポンスデータを抽出
			{
				// Logs the whole raw body, decoded with the platform default charset.
				Log.d("Communicator.Response", new String(bytes));
			}
			int code;
			boolean needsNotification;
			String message;
			try {
				AppXmlParser parser = new AppXmlParser(bytes);
				// Expects appml, then result, then code, notification and msg in that order; a
				// waitTags result of 0 makes the whole response null rather than a partly filled
				// one.
				if (parser.waitTags(1, "appml") == 0) return null;
				if (parser.waitTags(2, "result") == 0) return null;
				if (parser.waitTags(3, "code") == 0) return null;
				code = toCode_(parser.getText());
				if (parser.waitTags(3, "notification") == 0) return null;
				needsNotification = needsNotification_(parser.getText());
				if (parser.waitTags(3, "msg") == 0) return null;
				message = parser.getText();
			} catch (Exception e) {
				// パースに失敗
				return null;
			}
			// レスポンスを作成
			return new Response(code, needsNotification, message);
		}

		//==================================================
		// プロパティ
		//==================================================
		private int code_;
		private boolean needsNotification_;
		private String message_;

		//==================================================
		// プライベートメソッド
		//==================================================
		private Response(int code, boolean needsNotification, String message) {
			code_ = code;
			needsNotification_ = needsNotification;
			message_ = message;
		}

		//==================================================
		// public アクセスメソッド
		//==================================================
		public int getCode() {
			return code_;
		}

		/**
		 * True only for CODE_SUCCESS; DUPLICATE, NONE and ERROR all count as not stamped.
		 */
		public boolean hasStamped() {
			return code_ == CODE_SUCCESS;
		}

		public boolean needsNotification() {
			return needsNotification_;
		}

		public String getMessage() {
			return message_;
		}
	}

	/**
	 * Any exception, including a timeout or a non-success status raised by getInputStream, is
	 * swallowed and reported as null.
	 */
	class Downloader {
		public InputStream download(String urlPathname) {
			try {
				URL url = new URL(urlPathname);
				Log.d("download", url.toString());
				// Both timeouts are 5000 ms, so a stalled server fails the check-in within seconds
				// instead of blocking the worker thread.
				HttpURLConnection connection = (HttpURLConnection)url.openConnection();
				connection.setAllowUserInteraction(false);
				connection.setInstanceFollowRedirects(true);
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				connection.setRequestMethod("GET");
				{
					// ヘッダを追加
					for (BasicHeader headerField : HttpRequestUtil.createHeaderFields()) {
						connection.setRequestProperty(headerField.getName(), headerField.getValue());
					}
				}
				connection.connect();
				// The open stream is handed to the caller, which must close it; Filer.save does so
				// through its DataInputStream wrapper.
				return connection.getInputStream();
			} catch (Exception e) {
				return null;
			}
		}
	}

	class Filer {
		//==================================================
		// パブリックメソッド
		//==================================================
		boolean save(InputStream source, String outputPathname) {
			DataInputStream inputStream = null;
			DataOutputStream outputStream = null;
			try {
				inputStream = new DataInputStream(source);
				// アウトプットストリームを準備
				outputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outputPathname), 0x1000));
				// 転送
				int bufferSize = 0x1000;
				byte[] buffer = new byte[bufferSize];
				int length;
				while ((length = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, length);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				// クローズ
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Sizes the buffer from the file length, so the caller must check that the file exists and
		 * is non-empty first; an IOException gives null.
		 */
		byte[] load(File inputFile) {
			// ファイルは存在するはず
			int bufferSize = (int)inputFile.length();
			byte[] buffer = new byte[bufferSize];
			try {
				FileInputStream fileInputStream = new FileInputStream(inputFile);
				BufferedInputStream inputStream = new BufferedInputStream(fileInputStream);
				inputStream.read(buffer, 0, buffer.length);
				inputStream.close();
			} catch (IOException e) {
				// データを読み出しに失敗
				return null;
			}
			return buffer;
		}
	}

	public interface FComplete {
		//==================================================
		// オペレーター
		//==================================================
		void operate(Response response);
	}

	//----------------------------------------
	// public メソッド
	//----------------------------------------
	void checkinBeaconRegion(String appKey, String uiid, String buid, String bid, FComplete complete) {
		// 変換
		String urlString = createUrlString_(appKey, uiid, buid, bid);
		// One file per bid, so each check-in for a beacon overwrites that beacon's previous
		// response file.
		final String outputPathname = getTemporaryFilePathname_(bid);
		// 実行
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// HTTP でデータをダウンロード
				InputStream inputStream = new Downloader().download(urlString);
				if (inputStream == null) {
					// ダウンロードに失敗
					complete.operate(null);
					return;
				}
				// ファイルに保存
				Filer filer = new Filer();
				// A false result means the copy failed part way or the file could not be opened.
				if (filer.save(inputStream, outputPathname) == false) {
					complete.operate(null);
					return;
				}
				// ファイルを確認
				File inputFile = new File(outputPathname);
				// An empty body would parse to nothing, so it is treated like a failed download.
				if ((inputFile.exists() == false) || (inputFile.length() == 0)) {
					// ファイルが無い / データが空
					complete.operate(null);
					return;
				}
				// ファイルを読み出し
				byte[] bytes = filer.load(inputFile);
				if (bytes == null) {
					// データを読み出しに失敗
					complete.operate(null);
					return;
				}
				// バイト配列からレスポンスデータを抽出
				Response response = Response.create(bytes);
				// 完了呼び出し
				complete.operate(response);
			}
		});
		thread.start();
	}

	//----------------------------------------
	// private メソッド
	//----------------------------------------
	private String createUrlString_(String appKey, String uiid, String buid, String bid) {
		// Parameters are appended as given, so callers must pass values that need no URL escaping.
		return PropertiesConst.BEACON_API_URL + "?appkey=" + appKey + "&uiid=" + uiid + "&buid=" + buid + "&bid=" + bid;
	}

	private String getTemporaryFilePathname_(String bid) {
		File cacheDirectory = AppApplication.getInstance().getApplicationContext().getCacheDir();
		// For example, a bid of "12" gives "<cacheDir>/sample_communicator_temporary_file_12".
		return cacheDirectory + "/sample_communicator_temporary_file_" + bid;
	}
}
