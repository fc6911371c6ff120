/*
 * FrameFragmentActivity variant that uses a TabHost as its menu. It adds one tab per entry in the
 * context's tab bar and reports each tab change to onMenuChanged with both the tag and the index.
 * Tab content comes from DummyTabFactory. It also forwards onStart and onStop to an optional
 * SensorEvents while one is set.
 */
package jp.prilevo.cloudnine9.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import jp.prilevo.cloudnine9.R;
import jp.prilevo.cloudnine9.datacontainer.appcontext.AppContext;
import jp.prilevo.cloudnine9.datacontainer.appcontext.Tab;
import jp.prilevo.cloudnine9.utility.sensor.SensorEvents;

public class TabFrameFragmentActivity extends FrameFragmentActivity implements TabHost.OnTabChangeListener {

    private TabHost _tabHost;
    SensorEvents sensorEvents;

	@Override
	protected void initMenuLayout() {
		this._tabHost = this.findViewById(android.R.id.tabhost);
		// setup is required before addTab when a TabHost is found by id instead of being hosted by
		// a TabActivity.
		this._tabHost.setup();
		this._tabHost.setOnTabChangedListener(this);
	}
	
	@Override
	protected void setMenuContent(AppContext context, int i) {		
		this._tabHost.addTab(this.createTabSpec(context, i));
	}

	@Override
	protected int getSelectMenuId() {
		return this._tabHost.getCurrentTab();
	}
		
	@Override
	public String getSelectMenuTag() {
		return this._tabHost.getCurrentTabTag();
	}

    @Override
    public LinearLayout getMenus() {
        return this._tabHost.getTabWidget();
    }

    @Override
    public void setSelectMenu(String tag) {
        this._tabHost.setCurrentTabByTag(tag);
    }

    private TabHost.TabSpec createTabSpec(AppContext context, int i) {
        // The tab's id becomes its TabHost tag, which getSelectMenuTag returns and setSelectMenu
        // accepts.
        Tab tabInfo = context.tabBar.tabs.tabs.get(i);

        // タブのインジケータを作成する。
        LayoutInflater inflater =(LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tab = inflater.inflate(R.layout.tab_indicator, null);

        TextView title = tab.findViewById(R.id.title);
        title.setText(tabInfo.caption.text);

        // タブを作成する。
        TabHost.TabSpec spec = this._tabHost.newTabSpec(tabInfo.id);
        spec.setIndicator(tab);
        spec.setContent(new DummyTabFactory(this));
 
        return spec;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the host reference after the base class has finished its teardown.
		this._tabHost = null;
	}

	@Override
	public void onTabChanged(String tabId) {
		// Passes the index together with the tag, so the base class gets both ways to identify the
		// menu.
		int selectMenuId = this._tabHost.getCurrentTab();
		this.onMenuChanged(tabId, selectMenuId);
	}

    /**
     * 現在のタブのバッジを削除する。
     */
    @Override
    protected void removeBadge() {
        // Badges are the FrameLayout children of the current tab's indicator. Looping backward
        // keeps each removal from shifting children not yet visited; for children [TextView,
        // FrameLayout, FrameLayout], indexes 2 and 1 are removed and 0 stays.
        RelativeLayout layout = (RelativeLayout) this._tabHost.getCurrentTabView();
        for(int i=layout.getChildCount() - 1; i>=0; i--){
            if(layout.getChildAt(i) instanceof FrameLayout){
                layout.removeView(layout.getChildAt(i));
            }
        }
    }

    public void setSensorEvents(SensorEvents sensorEvents) {
        this.sensorEvents = sensorEvents;
    }

    public void unsetSensorEvents() {
        this.sensorEvents = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sensor lifecycle calls are forwarded only while a SensorEvents is set; unsetSensorEvents
        // stops them.
        if(this.sensorEvents != null) {
            this.sensorEvents.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(this.sensorEvents != null) {
            this.sensorEvents.onStop();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_tab;
    }
}
