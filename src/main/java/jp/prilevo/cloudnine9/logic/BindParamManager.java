/*
 * Keeps named string variables in two SharedPreferences files, one persistent and one not, and
 * substitutes them into text. setBindParam writes under "$" + name. getBindParam reads the
 * non-persistent file first and falls back to the persistent one. replaceBindParams uses each
 * matched word both as the lookup key and as the text to replace. A single instance keeps the
 * Context from its first getInstance call.
 */
package jp.prilevo.cloudnine9.logic;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.constants.PropertiesConst;
import jp.prilevo.cloudnine9.constants.SharedPrefKeyConst;
import jp.prilevo.cloudnine9.utility.StringUtil;

/**
 * 画面遷移などで引き回される変数バインド機構。
 *
 *
 *
 */
public class BindParamManager {

	private static BindParamManager instance;

	private Context context;

	/**
	 * Synchronized so that concurrent first calls create one instance; contexts passed after that
	 * are ignored.
	 */
	synchronized
	public static BindParamManager getInstance(Context context) {
		if (instance == null) {
			instance = new BindParamManager(context);
		}
		return instance;
	}

	private BindParamManager(Context context) {
		this.context = context;
	}

	synchronized
	public void setBindParam(String param, String value, String persistent) {
		if (StringUtil.isNull(param)) {
			return;
		}

		EnumConst.TF tf = EnumConst.TF.getEnum(persistent);
		// A flag that EnumConst.TF does not recognize counts as non-persistent.
		boolean isPersistent = (tf == null ? false : tf.getBoolean());

		SharedPreferences perSp = context.getSharedPreferences(SharedPrefKeyConst.BIND_PERSISTENT, Context.MODE_PRIVATE);
		SharedPreferences nonPerSp = context.getSharedPreferences(SharedPrefKeyConst.BIND_NO_PERSISTENT, Context.MODE_PRIVATE);

		// Persistent values are also written to the non-persistent file, so the first lookup in
		// getBindParam does not return an older non-persistent value.
		if (isPersistent) {
			updateSharedPreferences(perSp, param, value);
			updateSharedPreferences(nonPerSp, param, value);

		} else {
			updateSharedPreferences(nonPerSp, param, value);
		}
	}

	private void updateSharedPreferences(SharedPreferences sp, String param, String value) {
		if (sp == null || StringUtil.isNull(param)) {
			return;
		}

		SharedPreferences.Editor editor = sp.edit();
		String key = "$" + param;
		// When StringUtil.isNull rejects the value, the key is removed instead, so passing null
		// clears the variable.
		if (!StringUtil.isNull(value)) {
			editor.putString(key, value).apply();
		} else {
			editor.remove(key).apply();
		}
	}

	/**
	 * パラメータを取得する。<BR>
	 * 非永続化パラメータをスコープ内参照後、永続化パラメータを対象とする。
	 *
	 * @param param
	 * @return
	 */
	public String getBindParam(String param) {
		if (StringUtil.isNull(param)) {
			return param;
		}

		// 対象の変数の取得
		String holdVal = null;
		SharedPreferences nonPerSp = context.getSharedPreferences(SharedPrefKeyConst.BIND_NO_PERSISTENT, Context.MODE_PRIVATE);
		// The argument is used as the key as it is, with no "$" added; a missing key yields "",
		// which sends the lookup on to the persistent file.
		holdVal = nonPerSp.getString(param, "");

		if (StringUtil.isNull(holdVal)) {
			SharedPreferences perSp = context.getSharedPreferences(SharedPrefKeyConst.BIND_PERSISTENT, Context.MODE_PRIVATE);
			holdVal = perSp.getString(param, "");
		}

		return holdVal;
	}

	public void clearBindParams(String sharedName) {

		if (StringUtil.isNull(sharedName)) {
			return;
		}

		context.getSharedPreferences(sharedName, Context.MODE_PRIVATE).edit().clear().apply();
	}

	public String replaceBindParams(String line) {
		if (!containsBindParam(line)) {
			return line;
		}

		String param = null;
		String val = null;

		List<String> params = StringUtil.pickupMatchWord(line, PropertiesConst.BIND_PARAM_REGEX);
		if (params != null) {
			// Longer names are replaced first, so $a never rewrites the start of $ab.
			Collections.sort(params, new Comparator<String>() {
				public int compare(String a, String b) {
					// Example: for a = "$ab" and b = "$a" the result is 2 - 3 = -1, so "$ab" sorts
					// first.
					return b.length() - a.length();
				}
			});
			for (Iterator<String> it = params.iterator(); it.hasNext();) {
				param = it.next();

				val = getBindParam(param);

				// An unset variable is replaced with "", because getBindParam returns an empty
				// string for unknown keys.
				line = line.replace(param, val);
			}
		}

		// After substitution, each escaped "\$" becomes a literal "$", so text can keep a dollar
		// sign that is not a variable.
		return line.replace(new StringBuilder().append("\\").append("$").toString(), "$");
	}

	public static String replace(String content) {
		return AppApplication.getInstance()
				.getBindParamManager()
				.replaceBindParams(content);
	}

	/**
	 * 式中に変数の指定が含まれるかどうか取得する。
	 */
	private boolean containsBindParam(String line) {
		if (StringUtil.isNull(line)) {
			return false;
		}

		// Any "$" triggers the regex pass, including an escaped one.
		return (line.indexOf("$") >= 0);
	}
}
