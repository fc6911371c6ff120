/*
 * Reloads content from a URL attribute. execute replaces bind parameters in the URL and passes it
 * to a LoadContentsTask, with this object as its callback. On success, the loaded XML bytes go to
 * the listener's endBehavior inside a CallBackInfo. setAttributes must fill url before execute
 * runs, and a failure only writes an error log.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.util.Log;

import jp.prilevo.cloudnine9.constants.DebugConfig;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.CallBackInfo;
import jp.prilevo.cloudnine9.logic.AppResult;
import jp.prilevo.cloudnine9.logic.BindParamManager;
import jp.prilevo.cloudnine9.logic.IAppCallback;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.task.LoadContentsTask;
import jp.prilevo.cloudnine9.task.param.LoadContentsParams;
import jp.prilevo.cloudnine9.task.result.LoadContentsResult;
import jp.prilevo.cloudnine9.utility.PaformanMeasure;

/**
 * ファイルリロード用動作定義クラス
 */
public class ReloadBehavior extends AppBehavior implements IAppCallback {

  /** シリアルバージョンID */
  private static final long serialVersionUID = 1L;

  /** リロード先URL */
  public String url;

  /** URL属性名 */
  private static final String ATTR_NAME_URL = "url";

  @Override
  public void execute() {

    // The load below runs whether or not this debug flag is set.
    if (DebugConfig.isDebugPaform) {

      PaformanMeasure.getInstance().start(
          null);
    }

    LoadContentsParams params = new LoadContentsParams();
    params.setUrl(this.getUrl());

    // This object is passed as the IAppCallback, so the task's outcome is expected in
    // successCallback or failureCallback.
    LoadContentsTask task = new LoadContentsTask(this.getContext(), this);

    task.execute(params);
  }

  @Override
  public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
    return EnumConst.BEHAVIOR_TYPE.reload;
  }

  /**
   * URL
   * @return
   */
  public String getUrl() {
    // Bind parameters are replaced on every call, so the URL uses the values that are current when
    // execute runs.
    return BindParamManager.replace(this.url);
  }

  @Override
  public void successCallback(AppResult appResult) {

    if (appResult == null) {
      return;
    }

    // A result of any other type is ignored and the listener is not notified.
    if (appResult instanceof LoadContentsResult) {

      byte[] xmlData = ((LoadContentsResult) appResult).getXmlData();

      if (listener != null) {
        CallBackInfo info = new CallBackInfo();
        info.arguments.data = xmlData;
        // The event type is null, so the listener receives only the behavior type and the raw XML
        // bytes.
        listener.endBehavior(null, this.getBehaviorType(), info);
      }
    }
  }

  @Override
  public void failureCallback(AppResult appResult) {
    if (appResult != null) {
      // A null result, or one whose isRet is true, is skipped without logging.
      if (!appResult.isRet()) {
        Log.e(getClass().getSimpleName(),
            "reloadに失敗しました。");
      }
    }
  }

  @Override
  public void setAttributes(ContentParser parser) {
    this.url = parser.getAttribute(ATTR_NAME_URL);
  }
}
