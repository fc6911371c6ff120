/*
 * Hosts a bar of menu tabs and, for each tab, a stack of ScreenFragment screens shown in
 * R.id.realtabcontent. onCreate loads the cached AppContext, lets the subclass build one menu view
 * per tab, styles those views, and selects the starting tab. Tab changes go through onMenuChanged,
 * which either re-shows the top screen of that tab's stack or builds its first screen from the
 * tab's load_components URL. Push, pop and reload all end in setTabContent, which updates
 * _screenFragments, _latestFragment, _latestTabId and _lastestTabIndex within one fragment
 * transaction. Subclasses supply the layout, the menu views and the selection state.
 */
package jp.prilevo.cloudnine9.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import jp.prilevo.cloudnine9.R;
import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.cache.AppContextCache;
import jp.prilevo.cloudnine9.cache.TerminalInfoCache;
import jp.prilevo.cloudnine9.constants.DebugConfig;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.behavior.AppBehavior;
import jp.prilevo.cloudnine9.contents.behavior.LoadComponentsBehavior;
import jp.prilevo.cloudnine9.contents.event.AppEvent;
import jp.prilevo.cloudnine9.datacontainer.appcontext.AppContext;
import jp.prilevo.cloudnine9.datacontainer.appcontext.Asset;
import jp.prilevo.cloudnine9.datacontainer.appcontext.Img;
import jp.prilevo.cloudnine9.datacontainer.appcontext.Tab;
import jp.prilevo.cloudnine9.exception.AppRuntimeException;
import jp.prilevo.cloudnine9.logic.AppResult;
import jp.prilevo.cloudnine9.logic.IAppCallback;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.task.GetImageTask;
import jp.prilevo.cloudnine9.task.param.GetImageParams;
import jp.prilevo.cloudnine9.task.result.GetImageResult;
import jp.prilevo.cloudnine9.utility.StringUtil;
import jp.prilevo.cloudnine9.utility.ViewUtil;

public abstract class FrameFragmentActivity extends FragmentActivity {

	/**
	 * Gives a TabHost a fresh empty View for every tag; the visible screen content comes from the
	 * fragments that setTabContent adds.
	 */
	protected class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		DummyTabFactory(Context context) {
			mContext = context;
		}

		public View createTabContent(String tag) {
			return new View(mContext);
		}
	}

	/**
	 * Logged by both callbacks of the badge image task in setMenuSelected.
	 */
	protected final String ERR_MSG = "画像ファイル取得処理にてエラーが発生しました。";
	/**
	 * Screen currently on display, or null before the first setTabContent; setTabContent compares
	 * it with the next fragment by identity.
	 */
	protected ScreenFragment _latestFragment;
	/**
	 * Maps a tab id to its screen stack, where the top entry is that tab's visible screen; a
	 * reload that empties a stack also removes its entry.
	 */
	protected HashMap<String, Stack<ScreenFragment>> _screenFragments;
	/**
	 * Tab whose stack popNavigation works on; it is set together with _latestFragment.
	 */
	private String _latestTabId;
	/**
	 * While true, onMenuChanged only moves the highlight and loads no screen content.
	 */
	protected boolean _isIgnoreOnTabchanged = false;
	/**
	 * Read from the IS_SIDE_MENU intent extra; it decides between setting width or height in
	 * setMenuStyle and whether setMenuSelected swaps background images.
	 */
	private boolean mIsSideMenu = false;

	/** 最後に選択されたタブインデックス */
	protected int _lastestTabIndex;

	/**
	 * コンストラクタ
	 */
	public FrameFragmentActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (DebugConfig.isDebugView)
			StrictMode.enableDefaults();
		// Passing null stops FragmentActivity from restoring saved fragments, so every screen is
		// rebuilt from the AppContext and matches the new, empty _screenFragments.
		super.onCreate(null);

		setContentView(getContentView());
		ContentParser.preCache();
		AppContext appContext = AppContextCache.getInstance().getContext();

		createMenu(appContext);
	}

	private void createMenu(AppContext appContext) {
		// Created before any tab is added, because adding a tab can raise a tab change that
		// reaches onMenuChanged and reads this map.
		_screenFragments = new HashMap<String, Stack<ScreenFragment>>();
		// Read once here, since getSelectingTab clears any pending push tab when it uses it.
		String selectingTab = getSelectingTab(appContext);

		initMenuLayout();

		this.createMenuContents(appContext, selectingTab);
		// Needs the launching intent to carry extras; if the key is absent, getBoolean returns
		// false and a bottom bar is used.
		this.mIsSideMenu = this.getIntent().getExtras().getBoolean("IS_SIDE_MENU");
		this.setMenuStyle(this.mIsSideMenu);
		this.setSelectMenu(selectingTab);
	}

	public boolean isSideMenu() {
		return this.mIsSideMenu;
	}

	/**
	 * コンテンツ取得元の画面レイアウト
	 * @return
	 */
	abstract protected int getContentView();

	abstract protected void initMenuLayout();

	private void createMenuContents(AppContext appContext, String selectingTab) {
		int size = appContext.tabBar.tabs.tabs.size();
		for (int i = 0; i < size; i++) {
			Tab tab = appContext.tabBar.tabs.tabs.get(i);
			// Reset before each tab. Example with tabs [A, B] and initial tab B: adding A sets the
			// flag so A's screen is not loaded, then adding B clears it again.
			_isIgnoreOnTabchanged = false;
			// 初期選択タブが先頭以外の場合、先頭タブ追加時のタブ変更は無視する
			if (i == 0 && StringUtil.isNotNull(selectingTab) && !selectingTab.equals(tab.id)) {
				_isIgnoreOnTabchanged = true;
			}
			this.setMenuContent(appContext, i);
		}
	}

	abstract protected void setMenuContent(AppContext appContext, int index);

	abstract protected void removeBadge();

	protected abstract int getSelectMenuId();

	public abstract void setSelectMenu(String targetTabId);

	public abstract String getSelectMenuTag();

	public abstract LinearLayout getMenus();

	protected void setMenuStyle(boolean isSideMenu) {
		TerminalInfoCache cache = TerminalInfoCache.getInstance();

		AppContext appContext = AppContextCache.getInstance().getContext();
		LinearLayout menus = this.getMenus();
		Bitmap bitmap = ViewUtil.readAssetBitmap(ViewUtil.findAssetByid(appContext.tabBar.background), EnumConst.ASSET_QUALITY.ANDROID);
		menus.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitmap));

		// Bar height as written in the AppContext; numberRegulator scales it for this terminal,
		// and both values are used below.
		int height = StringUtil.parseInt(appContext.tabBar.height);
		int menuHeight = cache.numberRegulator(height);

		if (isSideMenu) {
			ViewGroup.LayoutParams layoutParams = menus.getLayoutParams();
			layoutParams.width = this.getSideMenuWidth(appContext);
		} else {
			ViewGroup.LayoutParams layoutParams = menus.getLayoutParams();
			layoutParams.height = menuHeight;
		}

		for (int i = 0; i < appContext.tabBar.tabs.tabs.size(); i++) {
			Tab tab = appContext.tabBar.tabs.tabs.get(i);
			// Expects the menu's i-th child to be tab i, with the badge ImageView as child 0 and
			// the caption TextView as child 1.
			RelativeLayout menuLayout = (RelativeLayout) menus.getChildAt(i);
			menuLayout.getLayoutParams().height = menuHeight;

			ImageView badge = (ImageView) menuLayout.getChildAt(0);
			Img icon = this.getMenuIcon(tab, true);
			if (icon != null) {
				bitmap = ViewUtil.readAssetBitmap(icon.asset, EnumConst.ASSET_QUALITY.ANDROID);
				badge.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitmap));

				Asset asset = ViewUtil.findAssetByid(icon.asset);

				RelativeLayout.LayoutParams badgeParams = (RelativeLayout.LayoutParams) badge.getLayoutParams();
				// Icon size is 18 when the asset width or height won't parse.
				badgeParams.width = cache.numberRegulator(StringUtil.tryParseInt(asset.width, 18));
				badgeParams.height = cache.numberRegulator(StringUtil.tryParseInt(asset.height, 18));
				// Centres the badge lower than the middle. Example: height 49 and icon height 18
				// give (49 - 18 - 24) * 3 / 4 = 5 in integer maths, which is then scaled.
				badgeParams.topMargin = cache.numberRegulator((height - StringUtil.tryParseInt(asset.height, 18) - 24) * 3 / 4);
				badgeParams.leftMargin = StringUtil.tryParseInt(tab.icons.getX(), 0);

				badge.requestLayout();

				// Only tabs that have an icon get their first highlight here, and only the tab
				// matching tabBar.init starts as selected.
				this.setMenuSelected(i, (tab != null && tab.id.equals(appContext.tabBar.init)));
			}

			TextView caption = (TextView) menuLayout.getChildAt(1);
			RelativeLayout.LayoutParams captionParams = (RelativeLayout.LayoutParams) caption.getLayoutParams();
			captionParams.bottomMargin = cache.numberRegulator(7);

			// Caption size falls back to 10 before scaling.
			caption.setTextSize(TypedValue.COMPLEX_UNIT_PX, cache.numberRegulator(StringUtil.tryParseInt(tab.caption.size, 10)));

			EnumConst.ATTRIBUTE_WEIGHT weight = tab.caption.weight;
			if (weight == null) {
				weight = EnumConst.ATTRIBUTE_WEIGHT.normal;
			}
			caption.setTypeface(Typeface.create(Typeface.DEFAULT, weight.getTypeface()));
		}
	}

	protected int getSideMenuWidth(AppContext appContext) {
		// Side bar width from the tab bar settings, scaled in the same way as the bar height.
		int width = StringUtil.parseInt(appContext.tabBar.width);
		return TerminalInfoCache.getInstance().numberRegulator(width);
	}

	protected Img getMenuIcon(Tab tab, boolean isNormal) {
		// When the requested state is absent, this falls back to the first icon. It returns null
		// only for a null tab or a missing or empty icon list.
		if (tab != null && tab.icons != null && tab.icons.size() > 0) {
			// The first icon matching the requested state wins. With icons [selected, normal],
			// asking for normal returns the second, and asking for selected returns the first. An
			// icon with no state counts as normal.
			for (Img icon : tab.icons) {
				if (isNormal && !EnumConst.ATTRIBUTE_STATE.selected.equals(icon.state)) {
					return icon;
				} else if (!isNormal && EnumConst.ATTRIBUTE_STATE.selected.equals(icon.state)) {
					return icon;
				}
			}
			return tab.icons.get(0);
		} else {
			return null;
		}
	}

	/**
	 * View-taking form that forwards to the no-argument hook; the View is ignored, and the base
	 * hook does nothing until a subclass overrides it.
	 */
	public void onChangeSideMenu(View v) {
		this.onChangeSideMenu();
	}

	public void onChangeSideMenu() {
	}

	protected void onMenuChanged(String tabId, int index) {
		// The highlight moves before the ignore check, so a tab change during menu setup still
		// updates the bar.
		this.setMenuSelected(_lastestTabIndex, false);
		this.setMenuSelected(index, true);

		if (_isIgnoreOnTabchanged) {
			return;
		}

		// Hides any soft keyboard still open from the screen being left.
		if (this.getCurrentFocus() != null) {
			this.getInputMethodManager().hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		this.removeBadge();

		if (_screenFragments.containsKey(tabId)) {
			// Re-shows the tab's current top screen. Because that screen is already on the stack,
			// setTabContent only shows it again and does not add it.
			setTabContent(null, tabId, _screenFragments.get(tabId).peek(), false, false, false);
		} else {
			// タブのviewdidloadビヘイビア1件目はload_componentsの想定。
			List<AppBehavior> tabBehaviors = this.findTabBehaviorById(tabId);
			if (tabBehaviors == null || tabBehaviors.isEmpty()) {
				Log.e(getClass().getSimpleName(), "appContextが想定外の構成です。");
				throw new AppRuntimeException();
			}
			// A tab with no stack yet has to begin with a LoadComponentsBehavior whose URL gives
			// the first screen; any other setup throws AppRuntimeException.
			if (!(tabBehaviors.get(0) instanceof LoadComponentsBehavior)) {
				Log.e(getClass().getSimpleName(), "appContextが想定外の構成です。");
				throw new AppRuntimeException();
			}
			setScreenContent(tabId, ((LoadComponentsBehavior) tabBehaviors.get(0)).url, false, false, false);
		}
	}

	/**
	 * Swaps the side menu background straight away, while the badge icon for the new state loads
	 * in the background through GetImageTask.
	 */
	protected void setMenuSelected(int tabIndex, boolean isSelect) {
		RelativeLayout menuLayout = (RelativeLayout) this.getMenus().getChildAt(tabIndex);
		final ImageView badge = (ImageView) menuLayout.getChildAt(0);
		final Resources res = this.getResources();
		AppContext appContext = AppContextCache.getInstance().getContext();
		Tab tab = appContext.tabBar.tabs.tabs.get(tabIndex);
		// A tab without icons, which setMenuStyle skips too, has no icon to load or dim below.
		Img icon = this.getMenuIcon(tab, !isSelect);

		if (this.mIsSideMenu) {
			if (isSelect) {
				this.setMenuBackgroundImage(menuLayout, tab.backgroundSelected);
			} else {
				this.setMenuBackgroundImage(menuLayout, tab.background);
			}
		}

		if (icon == null) {
			return;
		}
		GetImageParams params = new GetImageParams();
		params.setAsset(icon.asset);
        new GetImageTask(this, new IAppCallback() {
			@Override
			public void successCallback(AppResult result) {
				try {
					if (result instanceof GetImageResult) {
						GetImageResult imageResult = (GetImageResult) result;
						// The bitmap is applied only when the result has a cache path; other
						// results leave the old image in place.
						if (StringUtil.isNotNull(imageResult.getCachePath())) {

							badge.setBackgroundDrawable(new BitmapDrawable(res, imageResult.getBitmap()));
						}
					}
				} catch (Exception ex) {
					Log.e(this.getClass().getSimpleName(), ERR_MSG, ex);
				}
			}

			@Override
			public void failureCallback(AppResult result) {
				Throwable th = result.getTh();
				if (th != null) {
					Log.e(this.getClass().getSimpleName(), ERR_MSG , th);
				} else {
					Log.e(this.getClass().getSimpleName(), ERR_MSG);
				}
			}
		}).execute(params);

		// Alpha is set at once rather than in the callback, so dimming shows before the new image
		// arrives: 1.0 for the selected tab and 0.5 for the others.
		if (isSelect) {
			ViewHelper.setAlpha(badge, 1.0f);
		} else {
			ViewHelper.setAlpha(badge, 0.5f);
		}
		badge.invalidate();
	}

	private void setMenuBackgroundImage(RelativeLayout menu, String assetId) {
		Bitmap bitmap = ViewUtil.readAssetBitmap(ViewUtil.findAssetByid(assetId), EnumConst.ASSET_QUALITY.ANDROID);
		menu.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitmap));
	}

	/**
	 * 起動時に選択するメイン画面IDを返す。
	 *
	 * @param appContext
	 * @return
	 */
	protected String getSelectingTab(AppContext appContext) {
		String selectingTab = appContext.tabBar.init;
		// タブ切り替え
		String gcmChangeTab = AppApplication.getInstance().getGcmChangeTab();
		// A tab set by a push message overrides tabBar.init and is cleared, so it applies to one
		// launch only.
		if (StringUtil.isNotNull(gcmChangeTab)) {
			AppApplication.getInstance().setGcmChangeTab(null);
			selectingTab = gcmChangeTab;
		}
		return selectingTab;
	}

	/**
	 * appContext 内のタブ情報を返す。
	 *
	 * @param tagId
	 * @return
	 */
	public Tab findAppContentTabById(String tagId) {
		// Returns null for any id that StringUtil.isNull rejects, and also when no tab has that
		// id.
		if (StringUtil.isNull(tagId)) {
			return null;
		}
		for (Tab tab : AppContextCache.getInstance().getContext().tabBar.tabs.tabs) {
			if (StringUtil.nullProofEquals(tagId, tab.id)) {
				return tab;
			}
		}
		return null;
	}

	/**
	 * 指定タブの画面表示系イベント（viewdidload等）のビヘイビアを返却する。
	 */
	protected List<AppBehavior> findTabBehaviorById(String tagId) {
		Tab tab = this.findAppContentTabById(tagId);
		if (tab == null) {
			return null;
		}
		// Returns the behaviors of the first event whose type is one of the five view events; the
		// order in tab.behaviors decides which one, and later events are not looked at.
		for (AppEvent event : tab.behaviors) {
			if (EnumConst.EVENT_TYPE.viewwillappear == event.getEventType() ||
				EnumConst.EVENT_TYPE.viewdidappear == event.getEventType() ||
				EnumConst.EVENT_TYPE.viewdidload == event.getEventType() ||
				EnumConst.EVENT_TYPE.viewdiddisappear == event.getEventType() ||
				EnumConst.EVENT_TYPE.viewwilldisappear == event.getEventType()
			) {
				return event.getBehaviors();
			}
		}
		return null;
	}

	/**
	 * 選択されたタブフラグメントを取得する
	 *
	 * @return
	 */
	public Fragment getSelectedTabFragment() {
		return (_latestFragment);
	}

	public InputMethodManager getInputMethodManager() {
		return (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * MainActivityを再起動する
	 *
	 */
	public void restartApplication() {
		Intent intent = new Intent(this, MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity in the task,
		// and finish then closes this one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// super is never called, so Back does not close this activity on its own; the current
		// screen handles it, and Back does nothing while there is no screen.
		if (_latestFragment != null) {
			_latestFragment.onBackPressed();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if(_latestFragment != null){
		// Tells the visible screen that the app has become active again after being stopped.
		_latestFragment.executeDidbecomeactiveEvent();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void reloadScreenContents(String tagId, String contentsUrl) {
		// Ignored unless the tab is the selected one; the reload replaces that tab's top screen,
		// so the stack size stays the same.
		if (!this.getSelectMenuTag().equals(tagId)) {
			return;
		}
		this.setScreenContent(tagId, contentsUrl, true, false, false);
	}

	public void reloadScreenContents(String tagId, byte[] xmldata) {
		if (!this.getSelectMenuTag().equals(tagId)) {
			return;
		}
		this.setScreenContent(tagId, xmldata, true, false, false);
	}

	public void pushNavigation(String tagId, String contentsUrl) {
		if (!this.getSelectMenuTag().equals(tagId)) {
			return;
		}
		// Adds a new screen with the slide animation on top of the selected tab's stack.
		this.setScreenContent(tagId, contentsUrl, false, true, true);
	}

	/**
	 * 指定したindexまで戻る
	 * @param index
	 */
	public void popNavigation(int index) {
		// -99999 means pop one screen. Example with 4 screens: p = 2 and one is popped; index 0
		// pops down to 1 screen; index 5 is out of range and falls back to p = 2. With one screen
		// nothing is popped and it is shown again.
		if (_screenFragments.containsKey(_latestTabId)) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			try {
				Stack<ScreenFragment> contents = _screenFragments.get(_latestTabId);
				// backポップが発生した場合のデフォルト
				int p = contents.size() - 2 < 0 ? 0 : contents.size() - 2;
				// container番号の指定がある場合、範囲内で検索
				if (index != -99999 && index <= p && index >= 0) {
					p = index;
				}

				for(int i = contents.size() - 1;i > p;i--){
					transaction.remove(contents.pop());
				}

				// Passes the same transaction, so the removals and the new show are committed
				// together; the finally block commits it even if this call throws.
				setTabContent(transaction, _latestTabId, contents.peek(), false, false, true);
			} finally {
				transaction.commit();
			}
		}
	}

	/**
	 * XMLデータから新規スクリーンのViewを生成して表示する
	 *
	 * @param tagId
	 * @param xmldata
	 */
	protected void setScreenContent(String tagId, byte[] xmldata, boolean isReload, boolean isPush, boolean isAnimation) {
		Bundle bundle = new Bundle();
		// The screen gets raw XML under SCREEN_XMLDATA; the String overload below passes a URL
		// under CONTENTS_URL instead, and both then go through setTabContent.
		bundle.putByteArray("SCREEN_XMLDATA", xmldata);
		
		ScreenFragment attachFragment = (ScreenFragment) Fragment.instantiate(this, ScreenFragment.class.getName(), bundle);
		attachFragment.setTabId(tagId);

		this.setTabContent(null, tagId, attachFragment, isReload, isPush, isAnimation);
	}

	protected void setScreenContent(String tagId, String url, boolean isReload, boolean isPush, boolean isAnimation) {
		Bundle bundle = new Bundle();
		bundle.putString("CONTENTS_URL", url);

		ScreenFragment attachFragment = (ScreenFragment) Fragment.instantiate(this, ScreenFragment.class.getName(), bundle);
		attachFragment.setTabId(tagId);

		this.setTabContent(null, tagId, attachFragment, isReload, isPush, isAnimation);
	}

	/**
	 * コンテンツフラグメントを切り替える
	 *
	 * @param transaction
	 * @param tabId
	 * @param nextFragment
	 * @param isReload
	 */
	protected synchronized void setTabContent(FragmentTransaction transaction, String tabId, ScreenFragment nextFragment, boolean isReload, boolean isPush, boolean isAnimation) {
		// Commits only a transaction it created itself; when the caller passes one in, as
		// popNavigation does, the caller commits it.
		FragmentTransaction t;
		if (transaction == null) {
			t =  getSupportFragmentManager().beginTransaction();
		} else {
			t = transaction;
		}

		// アニメーション有無を設定
		if(isAnimation) {
			this.setAnimation(t);
		}

		// Passing the visible fragment again without reload changes nothing, but a transaction
		// created here is still committed.
		if ((_latestFragment != nextFragment) || isReload) {
			Stack<ScreenFragment> stack = _screenFragments.get(tabId);

			// 前回のfragmentを隠す
			if (_latestFragment != null) {
				// 上書き用のreloadじゃなければhideする
				if (!isReload) {
					hide(t, _latestFragment);

				// リロード時は現在表示中のフラグメントをスタックからも削除する
				} else if (stack != null) {
						// On reload, the top of this tab's stack is removed rather than hidden,
						// and an emptied stack drops its map entry so the next lookup starts over.
						t.remove(stack.pop());
						if(stack.size() == 0) {
							_screenFragments.remove(tabId);
						}
				}
			}

			// 新しく表示するfragmentを存在する場合は取り出し、存在しない場合生成する
			if (stack != null && stack.size() > 0 && stack.peek() == nextFragment) {
				show(t, stack.peek());
			} else {
				t.add(R.id.realtabcontent, nextFragment);
				if (stack == null) {
					stack = new Stack<ScreenFragment>();
				}
				stack.push(nextFragment);

				_screenFragments.put(tabId, stack);
			}
			_latestFragment = nextFragment;
			_latestTabId = tabId;
			// Recorded so that the next onMenuChanged can remove the highlight from this tab.
			_lastestTabIndex = this.getSelectMenuId();
		}
		if (transaction == null) {
			t.commit();
		}
	}

	/**
	 * show
	 *
	 * @param transaction
	 * @param fragment
	 */
	private void show(FragmentTransaction transaction, ScreenFragment fragment) {
		// Does nothing when the transaction or fragment is null.
		if (transaction != null && fragment != null) {
			transaction.show(fragment);
		}
	}

	/**
	 * hide
	 *
	 * @param transaction
	 * @param fragment
	 */
	private void hide(FragmentTransaction transaction, ScreenFragment fragment) {
		if (transaction != null && fragment != null) {
			transaction.hide(fragment);
		}
	}

	/**
	 * アニメーションを設定（ここでは一律左右のスライド）
	 *
	 * @param transaction
	 */
	private void setAnimation(FragmentTransaction transaction) {
		// The first pair animates this transaction's entering and exiting fragments; the second
		// pair is for popping.
		transaction.setCustomAnimations(
		        R.anim.fragment_slide_right_enter,
		        R.anim.fragment_slide_right_exit,
		        R.anim.fragment_slide_left_enter,
		        R.anim.fragment_slide_left_exit);
	}
}
