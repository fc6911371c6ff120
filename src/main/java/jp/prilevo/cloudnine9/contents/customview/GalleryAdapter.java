/*
 * Supplies ViewPager pages from the public pages list. Each page object is the View itself:
 * instantiateItem adds it to the pager, and destroyItem removes it.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * ページャアダプタです。<br>
 * 表示するViewはリストで保持します。
 */
public class GalleryAdapter extends PagerAdapter {

	public List<View> pages = new ArrayList<View>(0);

	@Override
	public int getCount() {
		// A null list is treated as having no pages.
		if (pages == null) return 0;
		return pages.size();
	}

	/**
	 * 保持しているViewをページャに追加して返します。
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(pages.get(position));
		// The returned object is the View itself, so isViewFromObject matches it by equality.
		return pages.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}
}
