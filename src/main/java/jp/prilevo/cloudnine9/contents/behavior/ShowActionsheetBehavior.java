/*
 * Shows a non-cancellable list dialog built from the child buttons parsed under this behavior's
 * element, and reports which item was tapped. parse fills _buttons, and each button's value
 * becomes a list label after bind-parameter replacement. A tap sends the sheet id, the tapped
 * index and that button's type to the listener as an actionsheet event.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.CallBackInfo;
import jp.prilevo.cloudnine9.datacontainer.contents.Button;
import jp.prilevo.cloudnine9.logic.BindParamManager;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.parser.IContentParseExtendable;
import jp.prilevo.cloudnine9.utility.StringUtil;

/**
 * アクションシート表示用動作定義クラス
 */
public class ShowActionsheetBehavior extends AppBehavior implements
    IContentParseExtendable, IAttributeHolder {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** ID属性 */
	private static final String ATTR_NAME_ID = "id";

	/** タイトル属性 */
	private static final String ATTR_NAME_TITLE = "title";

  /** 属性保持用配列 */
  private static final String[] ATTR_SET = {ATTR_NAME_ID, ATTR_NAME_TITLE
  };


	/** ID */
	public String id;

	/** タイトル */
	public String title;

	/** ボタンのリスト */
	public List<Button> _buttons;

	@Override
	public void execute() {

		// If there are no buttons, or parse has not run, no dialog is shown.
		if (this._buttons == null || this._buttons.size() == 0) {
			return;
		}

		Context context = this.getContext();
		if (context == null) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (StringUtil.isNotNull(this.title)) {
			builder.setTitle(BindParamManager.replace(this.title));
		}
		// Since the dialog is not cancellable, the user must choose an item to close it.
		builder.setCancelable(false);

		// リスト生成
		List<String> labels = new ArrayList<String>();
		// Labels keep the order of _buttons, so the clicked position indexes both lists the same
		// way.
		for (Button childButton : this._buttons) {
			labels.add(BindParamManager.replace(childButton.value));
		}

		builder.setItems(labels.toArray(new String[labels.size() - 1]),
		    new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (listener != null) {
							CallBackInfo info = new CallBackInfo();
							info.actionsheet = getId();
							// The index is sent as a string, e.g. tapping the third item gives
							// "2".
							info.buttonIndex = String.valueOf(which);
							info.buttonType = _buttons.get(which).type;
							listener.endBehavior(EnumConst.EVENT_TYPE.actionsheet,
							    getBehaviorType(), info);
						}
					}
		});

		// ダイアログ表示
		builder.create().show();
	}

	@Override
	public boolean parse(ContentParser contentParser, int depth)
	    throws Throwable {
    // Child buttons are parsed from the content at the given depth, and they replace any earlier
    // list.
    this._buttons =
        contentParser.parseButtons(depth);
		return true;
	}

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.show_actionsheet;
	}

	public String getId() {
		return this.id;
	}

  @Override
  public void setAttribute(String attrName, String attrValue) {
    if (attrName.equals(ATTR_NAME_TITLE)) {
      this.title = attrValue;
    } else if (attrName.equals(ATTR_NAME_ID)) {
      this.id = attrValue;
    }
  }

  @Override
  public void setAttributes(ContentParser parser) {
    parser.setAttributes(this, ATTR_SET);
  }
}
