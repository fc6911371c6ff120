package jp.prilevo.cloudnine9.contents.customview;

import android.content.Context;
import android.view.Gravity;

/**
 * 複数行のテキスト入力
 * <pre>
 * 記法：　&lt;textarea id="" value="" size="" font="" weight="" align="" bgcolor="" color="" x="" y="" width="" height="" &gt;
 * </pre>
 * 属性と値の扱いは{@link TextView}と同じで、改行を入力でき、文字は上寄せで表示します。
 */
public class TextareaView extends TextView {

	public TextareaView(Context context) {
		super(context);
		setSingleLine(false);
		// Set in the constructor so that init combines it with align when it sets the gravity.
		verticalGravity = Gravity.TOP;
	}
}
