package jp.prilevo.cloudnine9.task.result;

import android.graphics.Bitmap;

import jp.prilevo.cloudnine9.logic.AppResult;

/**
 * 画像取得舞台に渡す結果オブジェクト<br/>
 */
public class GetImageResult extends AppResult {

    /**
     * Set only through setCachePath; stays null until a caller assigns it, including on failed
     * results.
     */
    private String cachePath;

    /**
     * Set only through setBitmap; null until assigned, so callers should check it before drawing
     * even when the result reports success.
     */
    private Bitmap bitmap;

    /**
     * コンストラクタ<br/>
     *
     * @param isSuccess 成否
     * @param exception 発生した例外オブジェクト(ない場合はnull)
     */
    public GetImageResult(boolean isSuccess, Exception exception) {
        super(isSuccess, exception);
    }

    /**
     * キャッシュ画像のパスを取得する<br/>
     *
     * @return キャッシュ画像のパス
     */
    public String getCachePath() {
        return cachePath;
    }

    /**
     * キャッシュ画像のパスを設定する<br/>
     *
     * @param cachePath キャッシュ画像のパス
     */
    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    /**
     * 取得した画像のビットマップオブジェクトを取得する<br/>
     *
     * @return ビットマップオブジェクト
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * 取得した画像のビットマップオブジェクトを設定する<br/>
     *
     * @param bitmap ビットマップオブジェクト
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
