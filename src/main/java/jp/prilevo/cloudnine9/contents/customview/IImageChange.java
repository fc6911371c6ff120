package jp.prilevo.cloudnine9.contents.customview;

import android.graphics.Bitmap;

import jp.prilevo.cloudnine9.contents.customview.ViewDelegation.Dimension;

/**
 * Expanding interface for change image.
 * 
 */
public interface IImageChange {

	/**
	 * 画像の変更
	 * 
	 * @param absolutePath
	 *            画像パス
	 * @param bitmap
	 *            画像
	 */
	void changeImage(String absolutePath, Bitmap bitmap);


	/**
	 * Imageのサイズを返す
	 * 
	 * @return Imageのサイズ
	 */
	public Dimension getDimension();

}
