/*
 * Launches an external mail app with an ACTION_SEND intent built from the to, subject and asset
 * attributes. It then reports the behavior as finished, whether or not an app could be started.
 * The recipient and subject pass through bind-parameter replacement, and the asset id is looked up
 * to find an image file to attach.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.datacontainer.appcontext.Asset;
import jp.prilevo.cloudnine9.logic.BindParamManager;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.utility.FileUtil;
import jp.prilevo.cloudnine9.utility.StringUtil;
import jp.prilevo.cloudnine9.utility.ViewUtil;

public class OpenMailerBehavior extends AppBehavior implements IAttributeHolder {
	private static final long serialVersionUID = 1L;

	private static final String ATTR_NAME_SUBJECT = "subject";
	private static final String ATTR_NAME_TO = "to";
	private static final String ATTR_NAME_IS_HTML = "is_html";
	private static final String ATTR_NAME_ASSET = "asset";

	private static final String[] ATTR_SET = {
		ATTR_NAME_SUBJECT, ATTR_NAME_TO, ATTR_NAME_IS_HTML, ATTR_NAME_ASSET };

	public String subject;

	public String to;

	public EnumConst.TF is_html;

	public String asset;

	@Override
	public void execute() {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("message/rfc822");

		String value;
		value = getTo();

		if (StringUtil.isNotNull(value)) {
			// EXTRA_EMAIL expects an array, so the single recipient is wrapped in a one-element
			// array.
			email.putExtra(Intent.EXTRA_EMAIL, new String[] { value });
		}

		value = getSubject();

		if (StringUtil.isNotNull(value)) {
			email.putExtra(Intent.EXTRA_SUBJECT, value);
		}

		value = getAsset();

		if (StringUtil.isNotNull(value)) {
			// An unknown asset id, or one whose file cannot be found, drops the attachment and
			// keeps the message/rfc822 type.
			Asset imageAsset = ViewUtil.findAssetByid(value);

			String path = null;

			if (imageAsset != null) {
				// Asset paths are taken under the operation directory: an asset path img/a.png
				// becomes /operation/img/a.png before FileUtil resolves it.
				File f = FileUtil.getFile("/operation/" + imageAsset.path);

				if (f != null) {
					path = f.getAbsolutePath();
				}
			}

			if (StringUtil.isNotNull(path)) {
				email.setType("image/*");
				email.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
			}
		}

		try {
			getContext().startActivity(email);
		}
		catch (ActivityNotFoundException e) {
			Log.e(getClass().getSimpleName(),
					"メーラーの起動に失敗しました。(Intentに対して応答するアクティビティが存在しない)");
		}

		// This is reached even after ActivityNotFoundException, so the listener is told the
		// behavior ended even when no mailer opened.
		if (listener != null) {
			listener.endBehavior(null, getBehaviorType(), null);
		}
	}

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.open_mailer;
	}

	@Override
	public void setAttributes(ContentParser parser) {
		parser.setAttributes(this, ATTR_SET);
	}

	@Override
	public void setAttribute(String attributeName, String value) {
		if (attributeName.equals(ATTR_NAME_SUBJECT)) {
			subject = value;
		}
		else if (attributeName.equals(ATTR_NAME_TO)) {
			to = value;
		}
		else if (attributeName.equals(ATTR_NAME_IS_HTML)) {
			is_html = EnumConst.TF.getEnum(value);
		}
		else if (attributeName.equals(ATTR_NAME_ASSET)) {
			asset = value;
		}
	}

	public String getSubject() {
		return BindParamManager.replace(subject);
	}

	public String getTo() {
		return BindParamManager.replace(to);
	}

	public EnumConst.TF getIs_html() {
		return is_html;
	}

	public String getAsset() {
		// Unlike to and subject, the asset id is returned without bind-parameter replacement.
		return asset;
	}
}
