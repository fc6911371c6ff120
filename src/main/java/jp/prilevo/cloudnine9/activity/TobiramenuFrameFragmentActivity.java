/*
 * Hosts the tabbed fragment screen with a left sliding menu, building one menu row per
 * setMenuContent call from the cached app context's tab bar. Each row is tagged with its tab id,
 * so tapping it selects that tab and toggles the menu. The selected Tab is the shared state:
 * setSelectMenu sets it, and getSelectMenuId, getSelectMenuTag and the Back-key handling read it,
 * so a tab must be selected before those run. A receiver registered in onCreate and removed in
 * onDestroy watches Bluetooth state to restart background beacon sensing. Location permission
 * requests go through the dispatcher, which calls back needsPermission, onShowRationale or
 * onPermissionDenied.
 */
package jp.prilevo.cloudnine9.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnClosedListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenedListener;

import java.io.File;
import java.util.Stack;

import jp.prilevo.cloudnine9.R;
import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.beacon.BeaconManager;
import jp.prilevo.cloudnine9.beacon.BeaconSensing;
import jp.prilevo.cloudnine9.cache.AppContextCache;
import jp.prilevo.cloudnine9.cache.TerminalInfoCache;
import jp.prilevo.cloudnine9.constants.EnumConst.ATTRIBUTE_WEIGHT;
import jp.prilevo.cloudnine9.constants.EnumConst.ASSET_QUALITY;
import jp.prilevo.cloudnine9.contents.customview.RootLayoutView;
import jp.prilevo.cloudnine9.datacontainer.appcontext.AppContext;
import jp.prilevo.cloudnine9.datacontainer.appcontext.Asset;
import jp.prilevo.cloudnine9.datacontainer.appcontext.Badge;
import jp.prilevo.cloudnine9.datacontainer.appcontext.Caption;
import jp.prilevo.cloudnine9.datacontainer.appcontext.Tab;
import jp.prilevo.cloudnine9.facebook.FacebookPoster;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.utility.FileUtil;
import jp.prilevo.cloudnine9.utility.StringUtil;
import jp.prilevo.cloudnine9.utility.ViewUtil;

import permissions.dispatcher.PermissionRequest;

public class TobiramenuFrameFragmentActivity extends FrameFragmentActivity
        implements OnClickListener, FacebookPoster.HostActivity {

    private LinearLayout mMenuLayout;
    private Tab mSelectedTab;
    private SlidingMenu menu;
    private boolean mIsOpenMenu = false;

    private FacebookPoster facebookPoster_;

    /**
     * Last Bluetooth state seen by receiver_; starting at STATE_OFF means an ON broadcast not
     * preceded by TURNING_ON does not start sensing.
     */
    private int bluetoothAdapterState_ = BluetoothAdapter.STATE_OFF;
    private final BroadcastReceiver receiver_ = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
                return;
            final int state = intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            // Sensing starts only on a TURNING_ON to ON transition: OFF, TURNING_ON, ON starts it,
            // while a repeated ON broadcast does not because the stored state is already ON.
            if (state == BluetoothAdapter.STATE_ON &&
                    bluetoothAdapterState_ == BluetoothAdapter.STATE_TURNING_ON) {
                BeaconSensing.initiateBackgroundSensing(AppApplication.getInstance());
            }
            // Stored after the check so the next broadcast is compared against this one.
            bluetoothAdapterState_ = state;
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.fragment_tobira;
    }

    @Override
    protected void initMenuLayout() {
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setFadeDegree(0.35f);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

        mMenuLayout = new LinearLayout(this);
        mMenuLayout.setOrientation(LinearLayout.VERTICAL);
        // Rows go in a vertical LinearLayout inside a ScrollView so a long tab list scrolls;
        // fillViewport stretches the layout to the menu height when the list is short.
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        scrollView.addView(mMenuLayout);
        menu.setMenu(scrollView);

        TerminalInfoCache cache = TerminalInfoCache.getInstance();
        AppContext appContext = AppContextCache.getInstance().getContext();
        int screenWidth = StringUtil.parseInt(cache.getWidthPixels());
        int menuWidth = getSideMenuWidth(appContext);
        // The behind offset is the content width left visible while the menu is open, so screen
        // width minus menu width makes the open menu exactly menuWidth wide, e.g. 1080 - 720
        // leaves 360 px of content showing.
        menu.setBehindOffset(screenWidth - menuWidth);

        // mIsOpenMenu is updated only through these two listeners, and onChangeSideMenu relies on
        // it to choose between opening and closing.
        menu.setOnClosedListener(new OnClosedListener() {
            @Override
            public void onClosed() {
                mIsOpenMenu = false;
            }
        });

        menu.setOnOpenedListener(new OnOpenedListener() {
            @Override
            public void onOpened() {
                mIsOpenMenu = true;
            }
        });
    }

    @Override
    public void setSelectMenu(String name) {
        // The name must be an existing tab id, because the result is dereferenced at once to
        // report the change.
        mSelectedTab = AppContextCache.getInstance().getContext().tabBar.tabs.findById(name);
        onMenuChanged(mSelectedTab.id, mSelectedTab.index);
    }

    @Override
    public LinearLayout getMenus() {
        return mMenuLayout;
    }

    @Override
    protected void setMenuContent(AppContext context, int index) {
        // Each call appends one row, so rows appear in the order the calls are made.
        mMenuLayout.addView(this.createTobiraMenu(context, index));
    }

    private View createTobiraMenu(AppContext context, int index) {
        Tab tab = context.tabBar.tabs.tabs.get(index);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        // The title and badge views are later cast to RelativeLayout.LayoutParams, so in this
        // layout they must sit directly inside a RelativeLayout.
        View view = inflater.inflate(R.layout.tobiramenu, null);
        // tab caption
        TextView tabTxt = view.findViewById(R.id.title);
        this.setCaptionAttribute(tabTxt, tab.caption);
        // Badge
        TextView badge = view.findViewById(R.id.badge);
        // Every row gets the same tab-bar badge, positioned from the side menu width so it lines
        // up with the menu's right edge.
        this.setBadgeAttribute(badge, context.tabBar.badge, this.getSideMenuWidth(context));
        // The tab id is read back by onClick and passed to setSelectMenu.
        view.setTag(tab.id);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * @param title   TextView
     * @param caption Caption
     */
    private void setCaptionAttribute(TextView title, Caption caption) {
        title.setText(caption.text);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        // An unparsable x falls back to 0; requestLayout is needed because changing a field of the
        // existing params does not by itself trigger a new layout.
        layoutParams.leftMargin = StringUtil.tryParseInt(caption.getX(), 0);
        title.requestLayout();
        title.setTextColor(ContentParser.convertAttributeColor(caption.color, "#000000"));

        // Bold only when the weight is exactly the bold constant; null or any other weight gives
        // normal.
        boolean bold = caption.weight != null && ATTRIBUTE_WEIGHT.bold == caption.weight;
        title.setTypeface(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * @param badgeView badge TextView
     */
    private void setBadgeAttribute(TextView badgeView, Badge badge, int menuWidth) {

        // A null badge leaves the inflated badge view untouched.
        if (badge != null) {
            Asset asset = ViewUtil.findAssetByid(badge.background);
            Bitmap src = ViewUtil.readAssetBitmap(asset, ASSET_QUALITY.ANDROID);
            badgeView.setBackgroundDrawable(new BitmapDrawable(getResources(), src));
            // The badge view is sized to the asset's own width and height.
            int w = asset.getWidth();
            badgeView.setWidth(w);
            badgeView.setHeight(asset.getHeight());
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) badgeView.getLayoutParams();
            // 10 is the right spacing
            layoutParams.leftMargin = menuWidth - w - TerminalInfoCache.getInstance().numberRegulator(10);
            badgeView.requestLayout();
            // Text size is in pixels: badge.size is parsed, falling back to 10 when unparsable,
            // then passed through numberRegulator.
            badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TerminalInfoCache.getInstance().numberRegulator(StringUtil.tryParseInt(badge.size, 10)));
            badgeView.setTextColor(ContentParser.convertAttributeColor(badge.color, "#000000"));
            // A font name takes precedence; the weight is applied only when no font is given.
            if (StringUtil.isNotNull(badge.font)) {
                setFontStyle(badgeView, badge.font);
            } else {
                setFontWeight(badgeView, badge.weight);
            }
        }
    }

    /**
     * weight style specify
     *
     * @param view       TextView
     * @param fontWeight font weight
     */
    private void setFontWeight(TextView view, String fontWeight) {
        ATTRIBUTE_WEIGHT weight = ATTRIBUTE_WEIGHT.getEnum(fontWeight);
        // A missing or unknown weight falls back to normal.
        weight = weight == null ? ATTRIBUTE_WEIGHT.normal : weight;
        view.setTypeface(Typeface.create(Typeface.DEFAULT, weight.getTypeface()));
    }

    /**
     * font style specify
     *
     * @param view     TextView
     * @param fontName font name
     */
    private void setFontStyle(TextView view, String fontName) {
        File file = new File(FileUtil.getFontPath(fontName));
        // A font file at the path from FileUtil.getFontPath wins; otherwise the name is passed to
        // Typeface.create as a family name.
        if (file.isFile() && file.exists()) {
            view.setTypeface(Typeface.createFromFile(file), Typeface.NORMAL);
        } else {
            view.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
        }
    }

    @Override
    protected int getSelectMenuId() {
        return mSelectedTab.index;
    }

    @Override
    public String getSelectMenuTag() {
        return mSelectedTab.id;
    }

    @Override
    protected void removeBadge() {
        // Hides every row's badge by setting it GONE; the rows themselves stay.
        int len = mMenuLayout.getChildCount();
        for (int i = 0; i < len; i++) {
            View v = mMenuLayout.getChildAt(i);
            TextView badge = v.findViewById(R.id.badge);
            badge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only rows built by createTobiraMenu carry a tag. Since the menu is open when a row is
        // tapped, the toggle that follows closes it.
        if (v.getTag() != null) {
            setSelectMenu((String) v.getTag());
            onChangeSideMenu();
        }
    }

    @Override
    public void onChangeSideMenu() {
        if (mIsOpenMenu) {
            menu.showContent();
        } else {
            menu.showMenu();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back while the menu is showing closes the menu and consumes the event instead of
            // passing it on.
            if (menu.isMenuShowing()) {
                menu.showContent();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setFacebookPoster(FacebookPoster facebookPoster) {
        this.facebookPoster_ = facebookPoster;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (facebookPoster_ != null) facebookPoster_.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Back on "home" with one fragment finishes the activity; with more, the top
                // fragment handles it. On other tabs, a WebView with history goes back first.
                // Otherwise one fragment returns to "home" and more let the top fragment handle
                // it. Returning false consumes the key either way.
                Stack<ScreenFragment> stack = _screenFragments.get(mSelectedTab.id);
                if ("home".equals(mSelectedTab.id)) {
                    if (stack.size() == 1) {
                        finish();
                    } else {
                        stack.get(stack.size() - 1).onBackPressed();
                    }
                } else {
                    // Scans fragments from the bottom of the stack up, and only WebViews that are
                    // direct children of each root view; the first one with history goes back and
                    // ends the handling.
                    for (ScreenFragment fragment : stack) {
                        RootLayoutView rootView = (RootLayoutView) fragment.getRootView();
                        if (rootView == null) {
                            continue;
                        }
                        for (int i = 0; i < rootView.getChildCount(); i++) {
                            View view = rootView.getChildAt(i);
                            if (view instanceof WebView) {
                                WebView webView = (WebView) view;
                                if (webView.canGoBack()) {
                                    webView.goBack();
                                    return false;
                                }
                            }
                        }
                    }
                    if (stack.size() == 1) {
                        setSelectMenu("home");
                    } else {
                        stack.get(stack.size() - 1).onBackPressed();
                    }
                }
                return false;
            }
        }
        // Other keys, and the Back release, take normal dispatch, which is how onKeyUp still sees
        // Back.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregisterReceiver in onDestry so the receiver does not outlive the
        // activity.
        registerReceiver(receiver_, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public void onDestroy() {
        // Delegates so super.onDestroy runs first and the receiver is unregistered after it.
        onDestry();
    }

    public void onDestry() {
        super.onDestroy();
        unregisterReceiver(receiver_);
    }

    public void requestPermission(BeaconManager.RequestPermissionParameters param) {
        // The dispatcher calls needsPermission at once if fine location is already granted;
        // otherwise it shows a rationale or asks the system first.
        TobiramenuFrameFragmentActivityPermissionsDispatcher.needsPermissionWithPermissionCheck(this, param);
    }

    public void needsPermission(BeaconManager.RequestPermissionParameters param) {
        // Reached only once the permission is held, either directly or through the pending
        // request's grant.
        BeaconManager.needsPermission(this, param);
    }

    @SuppressWarnings("UnusedDeclaration")
    void onShowRationale(PermissionRequest request) {
        BeaconManager.onShowRationale(this, request);
    }

    @SuppressWarnings("UnusedDeclaration")
    void onPermissionDenied() {
        BeaconManager.onPermissionDenied(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the dispatcher can grant the pending request or report the denial.
        TobiramenuFrameFragmentActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
