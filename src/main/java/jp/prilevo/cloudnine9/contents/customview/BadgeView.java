/*
 * Draws a small red rounded-corner badge with white bold text and attaches it to the top-right
 * corner of a chosen tab's indicator. The tab and index are fixed at construction, and show() is
 * what adds the badge to the screen.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * タブの右上に重ねて表示する小さなバッジ
 * <p>
 * {@link #show()}は、指定番号のタブのインジケータにFrameLayoutを加えて、その右上にこのビューを置きます。
 * バッジはタブ選択時にTabFrameFragmentActivity.removeBadgeがそのFrameLayoutごと取り除きます。
 */
public class BadgeView extends TextView {

	/** バッジを置くタブ */
	private final TabWidget _tabs;

	/** バッジを置くタブの番号 */
	private final int _index;

	/**
	 * The padding is 4 dp converted to pixels. For example, at density 2.0 pad is 8, so the side
	 * padding is 16 px and the corner radius is also 16 px.
	 */
	public BadgeView(Context context, TabWidget tabs, int index) {
		super(context);
		_tabs = tabs;
		_index = index;

		float density = getResources().getDisplayMetrics().density;
		int pad = (int)(4 * density);
		setPadding(pad * 2, 0, pad * 2, 0);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setTypeface(Typeface.DEFAULT_BOLD);

		// 赤い角丸の背景
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(pad * 2);
		setBackgroundDrawable(bg);
	}

	/**
	 * タブにバッジを表示します。そのタブにすでに表示しているバッジは置き換えます。
	 */
	public void show() {
		// _index must name an existing tab whose indicator view is a ViewGroup.
		ViewGroup indicator = (ViewGroup)_tabs.getChildTabViewAt(_index);
		// Every FrameLayout child of the indicator is removed, not only earlier badges. The loop
		// runs from the last child down so that a removal does not shift the children still to be
		// visited.
		for (int i = indicator.getChildCount() - 1; i >= 0; i--) {
			if (indicator.getChildAt(i) instanceof FrameLayout) {
				indicator.removeViewAt(i);
			}
		}

		// The wrapper frame fills the whole indicator, so TOP|RIGHT gravity places the badge at
		// the indicator's corner.
		FrameLayout frame = new FrameLayout(getContext());
		frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		indicator.addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setVisibility(View.VISIBLE);
	}
}
