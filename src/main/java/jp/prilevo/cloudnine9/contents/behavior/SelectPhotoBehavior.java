/*
 * Lets the user pick an image from the device and shows it in a component. execute registers this
 * object with the hosting ScreenFragment to get a request code, then starts an ACTION_PICK intent
 * for images. onActivityResult reads the chosen image, sized to the holder component's dimensions,
 * and hands it and its file path to that component. It then reports completion to the listener
 * with the id attribute. Nothing happens when the listener is not a ScreenFragment.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import jp.prilevo.cloudnine9.activity.ScreenFragment;
import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.CallBackInfo;
import jp.prilevo.cloudnine9.contents.customview.IImageChange;
import jp.prilevo.cloudnine9.contents.customview.ViewDelegation;
import jp.prilevo.cloudnine9.logic.BindParamManager;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.utility.ViewUtil;

/**
 * アルバム選択時の動作定義クラス
 */
public class SelectPhotoBehavior extends AppBehavior implements
    IActivityResultReceiver, IAttributeHolder {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	private static final String  ATTR_NAME_ID = "id";

	private static final String  ATTR_NAME_HOLDER = "holder";

  private static final String[] ATTR_SET = {ATTR_NAME_ID, ATTR_NAME_HOLDER
  };


	/** ID */
	public String id;

	/** 表示先 */
	public String holder;


	@Override
	public void execute() {
		if (this.listener instanceof ScreenFragment) {

			ScreenFragment fragment = (ScreenFragment) this.listener;

			// The request code links the picker's result back to this receiver, so registration
			// must happen before the activity starts.
			int requestCode = fragment.registerActivityResultReceiver(this);

			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");

			fragment.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void onActivityResult(int resultCode, Intent intent) {

		if (this.listener instanceof ScreenFragment) {

			ScreenFragment fragment = (ScreenFragment) this.listener;

			// A cancelled pick, or any other result code, is ignored and no callback is made.
			if (resultCode == Activity.RESULT_OK) {

				InputStream in = null;
				try {

					BindParamManager bindManager = AppApplication.getInstance()
							.getBindParamManager();

					in = this.getContext().getContentResolver()
							.openInputStream(intent.getData());

					// タグ名からコンポーネントを取得
					View componentView = ViewUtil.findViewByTagName(
							fragment.getView(),
							bindManager.replaceBindParams(this.holder));

					// The holder name has its bind parameters replaced before lookup. If no view
					// matches, or the view cannot change images, the stream is closed and no
					// callback is made.
					if (componentView instanceof IImageChange) {
						// The DATA column of the picked content URI gives the file path that
						// changeImage receives along with the bitmap.
						Cursor cursor = this.getContext()
								.getContentResolver()
								.query(intent.getData(),
										new String[] { MediaStore.Images.ImageColumns.DATA },
										null, null, null);
						cursor.moveToFirst();
						ViewDelegation.Dimension dimension = ((IImageChange) componentView).getDimension();
						// The bitmap is read from the open stream using the component's width and
						// height.
						Bitmap selectedBitmap = ViewUtil.readScaledBitmap(in, dimension.width, dimension.height);
						String path = cursor.getString(0);
						cursor.close();
						((IImageChange) componentView).changeImage(
								path, selectedBitmap);

						// Completion is reported only after a successful image change.
						callback();
					}

				} catch (IOException e) {
					// An IOException ends handling without notifying the listener, and the finally
					// block still closes the stream.
					return;

				} finally {
					if (in != null) {
						try {
							// A failure while closing is ignored, since by then the image has been
							// handled or abandoned.
							in.close();

						} catch (IOException e) {
						}
					}
				}
			}
		}
	}

	/**
	 * 動作完了処理を呼び出す。
	 */
	private void callback() {

		CallBackInfo info = new CallBackInfo();
		// The cameraroll field carries the id attribute, so the listener can tell which selection
		// finished.
		info.cameraroll = this.getId();
		if (listener != null) {
			listener.endBehavior(EnumConst.EVENT_TYPE.cameraroll,
					this.getBehaviorType(), info);
		}
	}

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.select_photo;
	}

	public String getHolder() {
		return this.holder;
	}

	public String getId() {
		return this.id;
	}

  @Override
  public void setAttribute(String attrName, String attrValue) {
    if (attrName.equals(ATTR_NAME_ID)) {
      this.id = attrValue;
    } else if (attrName.equals(ATTR_NAME_HOLDER)) {
      this.holder = attrValue;
    }
  }

  @Override
  public void setAttributes(ContentParser parser) {
    parser.setAttributes(this, ATTR_SET);
  }
}
