/*
 * Swaps the image shown by a target view that implements IImageChange, loading the bitmap inside a
 * BehaviorTask. execute resolves the target view and starts the task. executeTask first looks for
 * an asset whose id is the to value with bind parameters replaced. Otherwise it reads a cached
 * image from ImageManager's path for the raw to value, sized to the view's dimension.
 * postExecuteTask hands the path and bitmap to the view when the result succeeded; both callbacks
 * end the event schedule, and only the success callback reports to the listener. _targetView,
 * bitmap and _absolutePath carry state from execute through the task to postExecuteTask.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import jp.prilevo.cloudnine9.activity.FrameFragmentActivity;
import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.customview.IImageChange;
import jp.prilevo.cloudnine9.contents.customview.ViewDelegation;
import jp.prilevo.cloudnine9.datacontainer.appcontext.Asset;
import jp.prilevo.cloudnine9.logic.AppParams;
import jp.prilevo.cloudnine9.logic.AppResult;
import jp.prilevo.cloudnine9.logic.BindParamManager;
import jp.prilevo.cloudnine9.logic.ImageManager;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.task.BehaviorTask;
import jp.prilevo.cloudnine9.utility.FileUtil;
import jp.prilevo.cloudnine9.utility.StringUtil;
import jp.prilevo.cloudnine9.utility.ViewUtil;

public class ChangeImageBehavior extends AppBehavior implements IBehaviorTask,
		IAttributeHolder {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final long serialVersionUID = 1L;
	private static final String ATTR_NAME_TO = "to";
	private static final String ATTR_NAME_TARGET = "target";

	private static final String[] ATTR_SET = { ATTR_NAME_TO, ATTR_NAME_TARGET, };

	// ===========================================================
	// Fields
	// ===========================================================

	public String to;
	/**
	 * Transient, so serialization skips it; it only matters between executeTask and
	 * postExecuteTask.
	 */
	transient private Bitmap bitmap;

	public String target;
	/**
	 * Assigned in execute only when the found view implements IImageChange; read by both
	 * executeTask and postExecuteTask.
	 */
	private IImageChange _targetView;
	/**
	 * Absolute file path of the loaded image, passed together with the bitmap to changeImage.
	 */
	private String _absolutePath;

	// ===========================================================
	// Constructors
	// ===========================================================

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void execute() {
		Context c = getContext();
		View v = ViewUtil.getTargetView((View) getParentView(), getTarget());
		if (v instanceof IImageChange) {
			_targetView = (IImageChange) v;
		}

		// The task starts only when the context is a FrameFragmentActivity; otherwise nothing is
		// loaded and neither callback fires.
		if (c != null && c instanceof FrameFragmentActivity) {
			new BehaviorTask(c, this).execute((AppParams) null);
		}
	}

	@Override
	public void executeTask() {
		// The asset lookup uses the value with bind parameters replaced, while the ImageManager
		// branch below uses the raw to value.
		String param = BindParamManager.replace(getTo());
		Asset asset = ViewUtil.findAssetByid(param);
		if (asset != null) {
			bitmap = ViewUtil.readAssetBitmap(asset,
					EnumConst.ASSET_QUALITY.ANDROID);
			_absolutePath = FileUtil.getAbsoluteAssetsPath(asset.id,
					EnumConst.ASSET_QUALITY.ANDROID);
		} else {
			// Runs when no asset matches; a null or empty image path leaves bitmap and
			// _absolutePath unchanged.
			String imgPath = ImageManager.getInstance().getImgPath(getTo());
			if (!StringUtil.isNull(imgPath)) {
				_absolutePath = FileUtil.getAbsolutePath(imgPath);
				ViewDelegation.Dimension dim = _targetView.getDimension();
				// The bitmap is read at the target view's width and height.
				bitmap = ViewUtil.readCacheBitmap(imgPath, dim.width, dim.height);
			}
		}
	}

	@Override
	public void postExecuteTask(AppResult result) {
		// The view is updated only when a non-null result reports success.
		if (result != null && result.isRet()) {
			if (_targetView != null) {
				// bitmap may be null if neither lookup found an image.
				_targetView.changeImage(_absolutePath, bitmap);
			}
		}
	}

	@Override
	public void successCallback(AppResult result) {
		if (listener != null) {
			listener.endBehavior(null, getBehaviorType(), null);
		}
		// The event schedule is ended on success here and on failure below.
		AppApplication.getInstance().getEventScheduler().endSchedule();
	}

	@Override
	public void failureCallback(AppResult result) {
		// The error is logged only for a non-null result that reports failure; the schedule is
		// ended either way.
		if (result != null && !result.isRet()) {
			Log.e(getClass().getSimpleName(), "画像変更に失敗しました。");
		}
		AppApplication.getInstance().getEventScheduler().endSchedule();
	}

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.change_image;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public String getTo() {
		return to;
	}

	public String getTarget() {
		return target;
	}

	// ===========================================================
	// Inner classes
	// ===========================================================

	// ===========================================================
	// Abstract Methods
	// ===========================================================

	@Override
	public void setAttributes(ContentParser p) {
		p.setAttributes(this, ATTR_SET);
	}

	@Override
	public void setAttribute(String name, String value) {
		if (name.equals(ATTR_NAME_TO)) {
			this.to = value;
		} else if (name.equals(ATTR_NAME_TARGET)) {
			this.target = value;
		}
	}

}
