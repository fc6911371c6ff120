/*
 * A camera preview view that reads barcodes with the Google Play services Vision API and stores
 * each value it finds as a bind parameter. init adds a full-size GraphicOverlay child and builds a
 * CameraSource whose BarcodeDetector feeds a MultiProcessor of trackers; the trackers report back
 * through onBarcodeDetected. startBarcodeRead and stopBarcodeRead start and stop the inherited
 * preview, and dispose releases the camera source. Each detection is handed to the main thread
 * after a delay, written under the holder key and reported to the fragment delegation as a reader
 * event. ICustomView bookkeeping and measuring are forwarded to a ViewDelegation.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.samples.vision.barcodereader.BarcodeGraphic;
import com.google.android.gms.samples.vision.barcodereader.BarcodeGraphicTracker;
import com.google.android.gms.samples.vision.barcodereader.BarcodeTrackerFactory;
import com.google.android.gms.samples.vision.barcodereader.ui.camera.CameraSource;
import com.google.android.gms.samples.vision.barcodereader.ui.camera.CameraSourcePreview;
import com.google.android.gms.samples.vision.barcodereader.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.CallBackInfo;
import jp.prilevo.cloudnine9.logic.BindParamManager;
import jp.prilevo.cloudnine9.parser.ComponentAttribute;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

public class BarReaderView extends CameraSourcePreview implements ICustomView, IAttributeHolder,BarcodeGraphicTracker.BarcodeUpdateListener {
    
    // //////////////////////////////////////////////////////////////////////////
    // Field
    // //////////////////////////////////////////////////////////////////////////
    
    /**
     * Delegation for generic View proc.
     */
    private ViewDelegation _delegate = new ViewDelegation(this);
    
    /**
     * Key of the bind parameter that receives the decoded raw value. It comes from the "holder"
     * attribute after BindParamManager.replace, and is empty by default.
     */
    @ComponentAttribute(type = ComponentAttribute.AttributeType.STRING, defaultValue = "", scaling = ComponentAttribute.ScalingType.NO_SCALING)
    private String cHolder;
    
	/**
	 * Request code passed to the Play services error dialog in startCameraSource.
	 */
	private static final int RC_HANDLE_GMS = 9001;
	private static final String TAG = "Barcode-reader";
	
	/**
	 * Built only in init, and set to null after release in dispose or after a failed start. Once
	 * null, startBarcodeRead starts nothing until init runs again.
	 */
	private CameraSource mCameraSource;
    /**
     * Passed to the tracker factory and to start(), so detection graphics are drawn over the
     * preview.
     */
    private GraphicOverlay<BarcodeGraphic> mGraphicOverlay;
	

    
    // //////////////////////////////////////////////////////////////////////////
    // Constructor
    // //////////////////////////////////////////////////////////////////////////
    public BarReaderView(Context context) {
    	   // Passes null attributes, since all settings arrive through init and setAttribute.
    	   super(context,null);
    }

    // //////////////////////////////////////////////////////////////////////////
    // ICustomView & IAtributeHolder interface
    // //////////////////////////////////////////////////////////////////////////
    
    @Override
    public void init(HashMap<String, String> defaultValues) {
        // save defaultValuue & parent property
        _delegate.init(defaultValues);
    	ensureResource();
      	// The overlay must exist before createCameraSource, because the tracker factory captures
      	// mGraphicOverlay at that point.
      	mGraphicOverlay = new GraphicOverlay<BarcodeGraphic>(getContext(), null);
      	// Fills the whole view so the drawn graphics line up with the preview.
      	addView(mGraphicOverlay,new  ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
       	// Autofocus is on and flash is off.
       	createCameraSource(true, false);
    }
    
    @Override
    public void initLayout() {
        _delegate.initLayout();
    }
    
    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec) {

        // A null dimension means the delegate has no size of its own, so the parent's default
        // measuring is used instead.
        ViewDelegation.Dimension dim = _delegate.calcMeasureSize(widthMeasureSpec, heightMeasureSpec);
        
        if (dim == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
        	super.setMeasuredDimension(dim.width,dim.height);
        }
    }
    
    @Override
    public ViewBaseInfo getBaseInfo() {
        return _delegate.getBaseInfo();
    }
    
    @Override
    public void setParentView(ICustomView parentView) {
        _delegate.setParentView(parentView);
    }
    
    @Override
    public ICustomView getParentView() {
        return _delegate.getParentView();
    }
    
    @Override
    public void addChildView(ICustomView childrenView) {
        _delegate.addChildView(childrenView);
    }
    
    @Override
    public List<ICustomView> getChildren() {
        return _delegate.getChildren();
    }
    
    @Override
    public void setFragmentDelegation(IFragmentDelegation fragmentDelegation) {
        _delegate.setFragmentDelegation(fragmentDelegation);
    }
    
    @Override
    public void dispose() {
        // The camera source is released with its detector.
        if (mCameraSource != null) {
            mCameraSource.release();
            // Cleared so that a later startBarcodeRead skips the start.
            mCameraSource = null;
        }
        _delegate.dispose();
    }
    
    @Override
    public boolean isDisposed() {
        return _delegate.isDisposed();
    }
    
    @Override
    public void setAttributes(ContentParser cp) {
        cp.setAttributes(this, "holder");
        getBaseInfo().setAttributes(cp);
    }
    
    @Override
    public void setAttribute(String attrName, String value) {
        if (attrName.equals("holder")) {
            // Only "holder" is handled; any other attribute name is ignored here.
            cHolder = BindParamManager.replace(value);
        }
    }
    
    @Override
    public void ensureResource() {
    }
    
    @Override
    public void releaseResource() {
    }
    
    @Override
    public void setContainerView(ICustomView cv) {
        _delegate.setContainerView(cv);
    }
    @Override
    public ICustomView getContainerView() {
        return _delegate.getContainerView();
    }
    
	public void startBarcodeRead() {
		// Checks Play services first, then starts the preview if a camera source exists.
		startCameraSource();
	}
	
	public void stopBarcodeRead() {
		// Stops through the inherited stop() but keeps mCameraSource, so startBarcodeRead can
		// start it again.
		stop();
	}
	
    /**
     * Creates the camera source with a barcode detector attached.
     */
    private void createCameraSource(boolean autoFocus, boolean useFlash) {
        // The application context lets the camera source avoid holding on to the view's context.
        Context context = getContext().getApplicationContext();

        // バーコードの読み取り情報を取得するためのインスタンスを作成
        BarcodeDetector barcodeDetector =
                new BarcodeDetector.Builder(getContext().getApplicationContext()).build();

        // Delegateを登録
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(mGraphicOverlay, this);
        
        // The MultiProcessor creates a tracker from the factory for each barcode it tracks; the
        // factory was given this view as its update listener.
        barcodeDetector.setProcessor(
                new MultiProcessor.Builder<Barcode>(barcodeFactory).build());

        // The source is built either way; this branch only logs a warning and, when storage is
        // low, shows a toast.
        if (!barcodeDetector.isOperational()) {
            // The detector's native libraries are not available yet.
            Log.w(TAG, "Detector dependencies are not yet available.");

            // Warn the user when the device storage is low.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // registerReceiver with a null receiver returns the sticky low-storage broadcast if
            // one is current, so a non-null result means storage is low.
            boolean hasLowStorage = getContext().registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                // A long toast telling the user that device storage is too low to download the
                // barcode reader feature.
                Toast.makeText(getContext(), "デバイスストレージ容量が少ないため、バーコードリーダーの機能をダウンロードできません", Toast.LENGTH_LONG).show();
                Log.w(TAG, "デバイスストレージ容量が少ないため、バーコードリーダーの機能をダウンロードできません");
            }
        }

        ViewBaseInfo baseInfo = this.getBaseInfo();

        // Back camera at 15 fps, with the preview size requested from the base info's width and
        // height as they stand when init runs.
        CameraSource.Builder csb = new CameraSource.Builder(context, barcodeDetector)
                    .setFacing(CameraSource.CAMERA_FACING_BACK)          // 背面カメラを選択
                    .setRequestedPreviewSize(baseInfo.getWidth(),baseInfo.getHeight())    //プレビュー画像サイズ
                    .setRequestedFps(15.0f);
        
        // 自動フォーカス指定時はcontinuousに設定
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // FOCUS_MODE_CONTINUOUS_PICTURE exists from API 14 on, hence the version check;
            // without autofocus no focus mode is set.
            csb = csb.setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null);
        }

        // Torch when flash is requested, otherwise no flash mode is set.
        mCameraSource = csb.setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
                    .build();
    }

    /**
     * Starts the camera source, if it exists.
     */
    private void startCameraSource() throws SecurityException {
        // Google Play開発者サービスが利用可能かチェックする
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
        		getContext().getApplicationContext());
        // The error dialog is shown when the error has one, but starting is still attempted. The
        // cast requires the view's context to be an Activity. RC_HANDLE_GMS is the request code
        // given to the dialog.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog((Activity) getContext(), code, RC_HANDLE_GMS);
            // getErrorDialog returns null when the error has no dialog to show.
            if (dlg != null)
                dlg.show();
        }

        if (mCameraSource != null) {
            try {
                // Starts the camera with the overlay so the preview and the drawn graphics share
                // one geometry.
                start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                // A source that failed to start is released and dropped, so later calls skip the
                // start.
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }
	

	// ///////////////////////////////////////////////////////////////////////
	// BarcodeGraphicTracker.BarcodeUpdateListener interface
	// ///////////////////////////////////////////////////////////////////////

    /**
     * バーコードをトラックした時のコールバック本体
     *
     * @param barcode A newly detected barcode item.
     */
    @Override
    public void onBarcodeDetected(final Barcode barcode) {
		// Detection callbacks are not on the UI thread, so the work is posted to the main looper
		// after 300 ms. Each call posts its own task, so repeated detections write and report
		// repeatedly.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable () {
			@Override
			public void run() {
				// Stores the raw barcode text under the holder key, with the flag argument set to
				// False.
				AppApplication.getInstance().getBindParamManager().setBindParam(cHolder, barcode.rawValue, EnumConst.TF.False.toString());
				
				CallBackInfo cbi = new CallBackInfo();
				cbi.bar_reader = EnumConst.EVENT_TYPE.reader.toString();
                // Ends the current behavior with a reader event, carrying the event name in the
                // callback info.
                _delegate.getFragmentDelegation().endBehavior(EnumConst.EVENT_TYPE.reader, null, cbi);
			}
			
		},300);
    }
}
