/*
 * Callback that receives the file path of an image once loaded.
 */
package jp.prilevo.cloudnine9.contents.customview.interfaces;

public interface ILoadImage {
    void onLoadedImage(String filePath);
}
