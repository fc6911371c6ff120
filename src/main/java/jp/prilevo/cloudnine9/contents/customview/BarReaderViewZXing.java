/*
 * A camera preview view that decodes barcodes with ZXing through the android.hardware.Camera API
 * and writes the decoded text into a bind parameter. The surface callbacks drive the camera:
 * surfaceCreated opens it, surfaceChanged sets it up and starts the preview, and surfaceDestroyed
 * releases it. startBarcodeRead and stopBarcodeRead resume or pause it from outside. Frames are
 * not decoded continuously: every 500 ms a ScanTimer thread, and each successful autofocus, asks
 * for a single frame through previewCallback, which passes it to scanBarcode. A successful decode
 * stops the timer and reports a reader event to the fragment delegation.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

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

public class BarReaderViewZXing extends SurfaceView implements ICustomView, IAttributeHolder,
        Camera.PreviewCallback, SurfaceHolder.Callback {
    
    // //////////////////////////////////////////////////////////////////////////
    // Field
    // //////////////////////////////////////////////////////////////////////////
    
    /**
     * Delegation for generic View proc.
     */
    private ViewDelegation _delegate = new ViewDelegation(this);
    
    /**
     * Key of the bind parameter that scanBarcode writes the decoded text to.
     */
    @ComponentAttribute(type = ComponentAttribute.AttributeType.STRING, defaultValue = "", scaling = ComponentAttribute.ScalingType.NO_SCALING)
    private String cHolder;
    
    /**
     * Opened in surfaceCreated or startBarcodeRead, and released and set to null only in
     * surfaceDestroyed. A null value makes ScanTimer threads exit and the posted frame requests do
     * nothing.
     */
    private Camera camera;
    
    /**
     * Largest preview width accepted by setPreviewSize.
     */
    int previewsize=480;
    /**
     * Set by the first frame from the continuous preview callback and reset in surfaceDestroyed.
     */
    boolean isStart = false;
    /**
     * Counts surfaceCreated calls. Above zero means the surface has existed at least once, which
     * startBarcodeRead requires before it reopens the camera.
     */
    int hideCount = 0; // Screen表示非表示用カウンタ
    /**
     * Current scan thread, or null once scanning was stopped, a barcode was decoded or the camera
     * went away.
     */
    Thread tScanTimer = null;
    ScanTimer rScanTimer = new ScanTimer();  // 定周期のスキャン要求を実行するThread
    /**
     * Bound to the looper of the thread that built the view; ScanTimer posts its frame requests
     * here.
     */
    Handler mHandler = new Handler();
    
    // /////////////////////////////////////////////////////////////////////////
    // Constructor
    // /////////////////////////////////////////////////////////////////////////
    public BarReaderViewZXing(Context context) {
        super(context);
        getHolder().addCallback(this);
        // Push buffers is the surface type that older Android versions need for a camera preview.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    // ////////////////////////////////////////////////////////////////////////
    // ICustomView & IAtributeHolder interface
    // ////////////////////////////////////////////////////////////////////////
    
    /**
     * Hardwareについて、自動焦点付きかを返却します。
     * @param context
     * @return 自動焦点付きかを返却します。
     */
    public static boolean hasFeatureAutoFocus(Context context) {
    	// The application context is used only to reach the PackageManager.
    	Context apctx = context.getApplicationContext();
        PackageManager pm = apctx.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }
    
    @Override
    public void init(HashMap<String, String> defaultValues) {
        // save defaultValuue & parent property
        _delegate.init(defaultValues);
    	ensureResource();
    }
    
    @Override
    public void initLayout() {
        _delegate.initLayout();
    }
    
    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec) {

        // A null dimension falls back to the parent's default measuring.
        ViewDelegation.Dimension dim = _delegate.calcMeasureSize(widthMeasureSpec, heightMeasureSpec);
        
        if (dim == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
        	super.setMeasuredDimension(dim.width, dim.height);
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
        // Only the delegate is disposed here; the camera is released in surfaceDestroyed.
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
            // Only "holder" is handled; any other attribute name is ignored.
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
		try {
			// Reopens the camera only if surfaceDestroyed released it after the surface had been
			// created at least once.
			if (camera == null && hideCount > 0) {
				getHolder().addCallback(this);
				getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				camera=Camera.open();
			}
			if (camera != null) {
				// The display is rotated 90 degrees, matching the size swap in surfaceChanged.
				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(getHolder());
				// The preview is stopped before the parameters, including preview size, are
				// changed.
				camera.stopPreview();
				Parameters parameters = camera.getParameters();
				setPreviewSize(parameters,previewsize); // サイズ設定
				camera.setParameters(parameters);
				// Macro focus is used only when the device lists it.
				if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_MACRO))
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);    //マクロモード（近接）
				camera.setParameters(parameters);
				// This callback only sets isStart; frames are decoded through the one-shot
				// previewCallback.
				camera.setPreviewCallback(this);
				camera.startPreview();
				// Focus is requested after startPreview, which Camera.autoFocus needs.
				autoFocus(); // 自動フォーカス開始
				// Each call replaces the scan thread; the previous one ends at its next wake.
				scanTimer();
			}
		} catch (Exception e) {
			// Any failure, such as Camera.open throwing, leaves the view without scanning and
			// reports nothing.
			return;
		}
	}
	
	public void stopBarcodeRead() {
		// Pauses without releasing the camera, so startBarcodeRead can restart it without
		// reopening.
		if(camera!=null){
		    camera.setPreviewCallback(null);	//プレビューコールバック解除
		    camera.stopPreview();
		    if (tScanTimer != null) {
		       rScanTimer.stopScan(); // 定周期のTimerを停止する
		       tScanTimer = null;
		    }
		}
	}
	
	/**
	 * スキャンタイマーのスレッドを生成する。
	 * 0.5秒毎にプレビューフレームのスキャンを要求する
	 */
	public void scanTimer() {
	    // Each thread gets its own ScanTimer, and the previous thread's is stopped, so only one
	    // thread requests frames; stopScan ends it at its next wake.
	    rScanTimer.stopScan();
	    rScanTimer = new ScanTimer();
	    tScanTimer = new Thread(rScanTimer);
	    tScanTimer.start();
	}
	
	/**
	 * Uses the last supported fps range: its maximum, and the smaller of previewfps and its
	 * minimum. For example, ranges [15000,15000] and [7000,30000] with previewfps 10000 give
	 * (7000, 30000).
	 */
	public void setMaxFps(Camera.Parameters cp,int previewfps) {
        try {
            List<int[]> check = cp.getSupportedPreviewFpsRange();
            Log.d("camera","size= " + check.size());
            int fpss=0;
            for (fpss=0;fpss<check.size();fpss++) {
                Log.d("camera",fpss + " fps= " + check.get(fpss)[0] + " - " + check.get(fpss)[1]);
            }
            if (fpss>0) {
            	fpss--;
                 cp.setPreviewFpsRange(previewfps>check.get(fpss)[0]?check.get(fpss)[0]:previewfps, check.get(fpss)[1]);
            } else {
                 // With no supported ranges, the range is set to 100 to 2000.
                 cp.setPreviewFpsRange(100,2000);
            }
        } catch (RuntimeException e) {
            Log.e("setMaxFps",e.getMessage()) ;
        }
	}

	public void setPictureSize(Camera.Parameters cp,int height) {
		List<Size> sl = cp.getSupportedPictureSizes() ;
		if (sl != null && sl.size() > 0) {
			Size prev=sl.get(0); // default
			for(Size s: sl) {	
				Log.i("setPictureSize",">> width" + s.width + ",height:" + s.height);
				// Compares the shorter side, because cameras may list sizes as width by height or
				// height by width.
				if (Math.min(s.width, s.height) <= height) { // カメラの特性により縦横サイズ逆の場合がある
					prev = s; // 指定のサイズを超えない最初のサイズを選択
					break;
				}
			}
			cp.setPictureSize(prev.width, prev.height);
		}
	}	
	/**
	 * Picks the first supported size, in list order, whose width is at most height; otherwise it
	 * uses the first entry. For example, with 1280x720, 640x480 and 320x240 and a limit of 480, it
	 * picks 320x240.
	 */
	public void setPreviewSize(Camera.Parameters parameters,int height) {
		List<Size> sl = parameters.getSupportedPreviewSizes();
		if (sl != null && sl.size() > 0) {
			Size prev=sl.get(0); // default
			for(Size s: sl) {
				Log.i("setPreviewSize",">> width" + s.width + ",height:" + s.height);
				if (s.width <= height) {
					prev = s; // 指定のサイズを超えない最初のサイズを選択
					break;
				}
			}
			parameters.setPreviewSize(prev.width,prev.height); // プレビューサイズ
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// If opening fails, the exception is dropped and camera stays null, so surfaceChanged
			// returns early.
			camera=Camera.open();
			if (camera != null) {
				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(holder);
			}
		}catch(Exception e){ 
		} 
		// Counted even when the camera failed to open.
		hideCount++;
    }

	@Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null) {
			return;
		}
		camera.stopPreview();
		Parameters parameters = camera.getParameters();
		setPreviewSize(parameters,previewsize); // サイズ設定
		if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_MACRO))
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);  // マクロモード（近接）
		camera.setParameters(parameters);
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        // preview sizeの縦横は固定でくるから計算する
        double ratio = (double)getHeight() / (double)parameters.getPreviewSize().width;
        lp.width = (int)(ratio * parameters.getPreviewSize().height);
        lp.height = (int)(ratio * parameters.getPreviewSize().width);
		camera.setParameters(parameters);
		camera.setPreviewCallback(this);
		camera.startPreview();
		autoFocus(); // 自動フォーカス開始
		// surfaceChanged can run more than once, and each run replaces the scan thread.
		scanTimer();
    }

	@Override
    public void surfaceDestroyed(SurfaceHolder holder) {
		// The view is hidden whenever its surface goes away.
		setVisibility(View.INVISIBLE);
		if(camera!=null){
		    camera.setPreviewCallback(null);	//プレビューコールバック解除
		    camera.stopPreview();
			// Once released, the camera is set to null, which also ends ScanTimer at its next
			// wake.
			camera.release();
			camera = null;
		    if (tScanTimer != null) {
		       rScanTimer.stopScan(); // 定周期のTimerを停止する
		       tScanTimer = null;
		    }
		    // Reset so that the next session logs its first frame again.
		    isStart = false;
		}
	}

	// タッチ時のコールバック
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
           // Each touch-down starts a new focus run.
           autoFocus(autoFocusCallback);
        }
        // Returning true consumes every touch event.
        return true;
    }    

	//自動フォーカス
    public void autoFocus() {
    	// Focus is only requested when the device reports an autofocus feature.
    	if(camera!=null && hasFeatureAutoFocus(getContext())) {
    	       // Any focus run in progress is cancelled before a new one starts.
    	       camera.cancelAutoFocus();
		   camera.autoFocus(autoFocusCallback);
    	}
    }    
  //自動フォーカス
    public void autoFocus(AutoFocusCallback afcb) {
    	if(camera!=null && hasFeatureAutoFocus(getContext())) {
    	       camera.cancelAutoFocus();
		   camera.autoFocus(autoFocusCallback);
    	}
    }

    private AutoFocusCallback autoFocusCallback = new AutoFocusCallback(){
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if(success){
                // A successful focus asks for one frame to decode.
                camera.setOneShotPreviewCallback(previewCallback);

            }

            // The focus run is cancelled whether or not it succeeded.
            camera.cancelAutoFocus();
        }
    };
	
    /*
     * 定周期でプレビューフレームのスキャンを要求するスレッド
     */
    class ScanTimer implements Runnable {
        
        /**
         * Cleared by stopScan; the loop checks it once per 500 ms cycle.
         */
        public boolean  semaphore = false;  // 終了命令用

        public void run() {
            semaphore = true;
            while (semaphore) {
                try {
                    // Sleeps 500 ms between frame requests; an interrupt only shortens the wait.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // 中断は無視して処理を続ける
                }
                // Ends the thread once surfaceDestroyed has released the camera.
                if (camera == null) {
                    // thread を終わらせる
                    tScanTimer = null;
                    break;
                }
                // The request runs on mHandler's thread, and camera is checked again there because
                // it may have been released after the post.
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (camera != null) {
                            camera.setOneShotPreviewCallback(previewCallback);
                        }
                    }
                });
            }
        }
        public void stopScan() {  // 定周期Scan用のThread を止める
            semaphore = false;
        }
    }    
    
    /**
     * Decodes a still picture using the configured picture size, then restarts the preview.
     */
    private PictureCallback pictureCallback = new PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data,Camera camera) {
            int width = camera.getParameters().getPictureSize().width;
            int height = camera.getParameters().getPictureSize().height;
            Log.i("PictureCallback", "picture width:" + width + ",height:" + height);
            scanBarcode(data,width,height);
            camera.startPreview();
        }
    };
    
    /**
     * One-shot callback that decodes the next preview frame at the current preview size.
     */
    private PreviewCallback previewCallback = new PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data,Camera camera) {
            int width = camera.getParameters().getPreviewSize().width;
            int height = camera.getParameters().getPreviewSize().height;
            scanBarcode(data,width,height);
      }
    };
    
    /**
     * Rotates landscape frames to portrait, crops a band of rows, and tries every ZXing format. On
     * success it stores the text, stops ScanTimer and reports a reader event, returning 0;
     * otherwise it returns -1.
     */
    private int scanBarcode(byte[] data,int width,int height) {
        byte[] d;
        int res=-1;
        int c;
        int r;
        // Only the luminance plane is copied; the rest of d stays zero, and
        // PlanarYUVLuminanceSource reads only luminance.
        if (width > height) {
           // 横長の画像を90度回転する
           d = new byte[data.length];
           c = height;
           r = width;
           for (int  y=0;y < c;y++) {
               for(int x=0;x < r;x++) {
                   int x1 = c-y-1;
                   int y1 = x;
                   // Rotates 90 degrees clockwise. In a 640x480 frame, pixel (0,0) goes to column
                   // 479 of row 0 in a 480-wide, 640-tall image.
                   d[y1*c+x1] = data[y*width+x];
               }
           }
        } else {
           d = data;
           c = width;
           r = height;
        }
        Log.i("scanBarcode", "preview width:" + c + ",height:" + r);
        // Margin of one tenth of the width on each side: for c = 480, 480*8/10 = 384 and (480 -
        // 384) / 2 = 48.
        int marginw = (c-c*8/10)/2;
        
        boolean inverse = false;
        // The crop keeps the full width and takes rows from marginw to c - marginw; for c = 480
        // that is rows 48 to 431.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(d, c, r, 0, marginw, c, c - marginw - marginw, inverse);       
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Reader reader;
        try {
            reader = new MultiFormatReader();
        } catch (Exception e) {
            Log.e("","" + e.toString());
            return res;
        }
        try {
            // decode throws when no barcode is found, and the empty catch turns that into a -1
            // result.
            Result result = reader.decode(bitmap);
            // Stops periodic frame requests once a code has been read.
            rScanTimer.stopScan(); // 自動フォーカス停止
            tScanTimer = null;
            AppApplication.getInstance().getBindParamManager().setBindParam(cHolder, result.getText(), EnumConst.TF.False.toString());
            CallBackInfo cbi = new CallBackInfo();
            cbi.bar_reader = EnumConst.EVENT_TYPE.reader.toString();
            _delegate.getFragmentDelegation().endBehavior(EnumConst.EVENT_TYPE.reader, null, cbi);            
            res=0;
        } catch (Exception e) {
        }
        return res;
    }
    
    
    @Override
    public void onPreviewFrame(final byte[] data,Camera camera) {
        // Frames from the continuous callback only set isStart, logging once per session.
        if (isStart == false) {
            Log.i("onPreviewFrame", "start auto focus");
            isStart= true;
        }
    }
}
