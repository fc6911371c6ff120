/*
 * Lets other code replace the text a view displays.
 */
package jp.prilevo.cloudnine9.contents.customview;

/**
 * テキスト変更用インターフェース
 * 
 */
public interface ITextChange {

	public void changeText(CharSequence text);
}
