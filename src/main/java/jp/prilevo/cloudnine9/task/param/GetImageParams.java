package jp.prilevo.cloudnine9.task.param;

import jp.prilevo.cloudnine9.logic.AppParams;

/**
 * 画像取得タスクに渡すパラメータオブジェクト<br/>
 */
public class GetImageParams extends AppParams {

    /**
     * Nothing here makes url and asset exclusive: both may be set or both left null.
     */
    private String url;

    private String asset;

    /**
     * Width and height are 0 until set and are stored without a range check, negative values
     * included.
     */
    private int width;

    private int height;

    /**
     * ネットワーク画像のURLを取得する<br/>
     *
     * @return URL
     */
    public String getUrl() {
        return url;
    }

    /**
     * ネットワーク画像のURLを設定する<br/>
     *
     * @param url URL
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * アセット画像のパスを取得する<br/>
     *
     * @return アセットのパス
     */
    public String getAsset() {
        return asset;
    }

    /**
     * アセット画像のパスを設定する<br/>
     *
     * @param asset アセットのパス
     */
    public void setAsset(String asset) {
        this.asset = asset;
    }

    /**
     * 読み込む画像の幅を取得する<br/>
     *
     * @return 幅
     */
    public int getWidth() {
        return width;
    }

    /**
     * 読み込む画像の幅を設定する<br/>
     *
     * @param width 幅
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 読み込む画像の高さを取得する<br/>
     *
     * @return 高さ
     */
    public int getHeight() {
        return height;
    }

    /**
     * 読み込む画像の高さを設定する<br/>
     *
     * @param height 高さ
     */
    public void setHeight(int height) {
        this.height = height;
    }
}
