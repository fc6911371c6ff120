/*
 * Draws a fixed guide over a camera preview: translucent dark grey bands over the top and bottom
 * quarters, and a red crosshair through the centre. Every constructor calls initialize, which
 * builds both paints once, and onDraw sizes everything from the canvas on each draw. For example,
 * on an 800×1200 canvas the bands cover y 0–300 and 900–1200, and the lines are drawn at x=400 and
 * y=600.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * カメラ表示用のオーバーレイ表示ビュークラスです。
 */
public class CameraOverlayView extends View {

	/**
	 * 枠線用ペイントオブジェクト
	 */
	private Paint grid;

	/**
	 * タイトル部分を覆うためのペイントオブジェクト
	 */
	private Paint mask;

	/**
	 * スキャン部分の矩形
	 */
	private Rect scanView;

	/**
	 * デフォルトコンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param attrs
	 *            アトリビュート
	 * @param defStyle
	 *            定義スタイル
	 */
	public CameraOverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initialize();
	}

	/**
	 * デフォルトコンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param attrs
	 *            アトリビュート
	 */
	public CameraOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initialize();
	}

	/**
	 * デフォルトコンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public CameraOverlayView(Context context) {
		super(context);
		this.initialize();
	}

	/**
	 * 初期化する。
	 */
	private void initialize() {
		// 枠線用ペイントオブジェクト
		this.grid = new Paint();
		this.grid.setAntiAlias(true);
		this.grid.setDither(true);
		this.grid.setColor(Color.RED);
		// setAlpha is called after setColor because setColor also replaces the alpha. The grid
		// ends up red at alpha 192 of 255.
		this.grid.setAlpha(192);
		this.grid.setStyle(Paint.Style.FILL_AND_STROKE);
		
		// タイトル部分を覆うためのペイントオブジェクト
		this.mask = new Paint();
		this.mask.setAntiAlias(true);
		this.mask.setDither(true);
		this.mask.setColor(Color.DKGRAY);
		// The mask ends up dark grey at alpha 128, so the preview stays visible under the bands.
		this.mask.setAlpha(128);
		this.mask.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Integer division sets each band to a quarter of the height, rounded down.
		int scan_top = height / 4;
		
		// タイトル部分を覆う(上部)
		canvas.drawRect(0, 0, width, scan_top, this.mask);
		// タイトル部分を覆う(下部)
		canvas.drawRect(0, height - scan_top, width, height, this.mask);

		// 中央の十字線
		canvas.drawLine(width / 2, 0, width / 2, height, this.grid);
		canvas.drawLine(0, height / 2, width, height / 2, this.grid);
}

}
