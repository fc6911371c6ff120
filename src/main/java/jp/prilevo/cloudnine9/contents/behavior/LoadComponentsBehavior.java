/*
 * Downloads component content from a bound URL and passes the raw bytes to the behavior listener.
 * execute starts a LoadContentsTask with this object as its callback. successCallback unpacks the
 * LoadContentsResult and forwards its XML bytes through endBehavior, while failureCallback only
 * logs.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.util.Log;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.CallBackInfo;
import jp.prilevo.cloudnine9.logic.AppResult;
import jp.prilevo.cloudnine9.logic.BindParamManager;
import jp.prilevo.cloudnine9.logic.IAppCallback;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.task.LoadContentsTask;
import jp.prilevo.cloudnine9.task.param.LoadContentsParams;
import jp.prilevo.cloudnine9.task.result.LoadContentsResult;

public class LoadComponentsBehavior extends AppBehavior implements IAppCallback, IAttributeHolder {
	private static final long serialVersionUID = 1L;

	private static final String ATTR_NAME_URL = "url";

	public String url;

	@Override
	public void execute() {
		// コンポーネント取得処理
		LoadContentsParams params = new LoadContentsParams();
		params.setUrl(getUrl());

		LoadContentsTask task = new LoadContentsTask(getContext(), this);
		task.execute(params);
	}

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.load_components;
	}

	@Override
	public void setAttributes(ContentParser parser) {
		parser.setAttributes(this, ATTR_NAME_URL);
	}

	@Override
	public void setAttribute(String attrName, String value) {
		// Names other than url are ignored.
		if (attrName.equals(ATTR_NAME_URL)) {
			url = value;
		}
	}

	/**
	 * Placeholders in url are resolved on each call, so the request uses bind parameters as they
	 * stand when the behavior runs.
	 */
	public String getUrl() {
		return BindParamManager.replace(url);
	}

	@Override
	public void successCallback(AppResult result) {
		if (result == null) {
			return;
		}

		// A result of any other type is ignored, and the listener is then not told that the
		// behavior ended.
		if (result instanceof LoadContentsResult) {
			LoadContentsResult contentsResult = (LoadContentsResult)result;

			byte[] xmlData = contentsResult.getXmlData();

			if (listener != null) {
				CallBackInfo callBackInfo = new CallBackInfo();
				// The bytes travel in arguments.data, for the listener to parse.
				callBackInfo.arguments.data = xmlData;
				listener.endBehavior(null, getBehaviorType(), callBackInfo);
			}
		}
	}

	@Override
	public void failureCallback(AppResult result) {
		// Only a non-null result whose isRet is false is logged, and the listener is not notified.
		if ((result != null) && (!result.isRet())) {
			Log.e(getClass().getSimpleName(),
					"load_componentに失敗しました。");
		}
	}
}
