/*
 * Holds process-wide state for the app. On creation it stores itself in a static field, asks
 * BindParamManager to clear the "BIND_NO_PERSISTENT" bind parameters, and creates one
 * EventScheduler; other code reaches these through getInstance() and the getters. It also keeps,
 * in memory only, the JSON text received by push, a tab value from push and a storage root path,
 * which callers set and read later. getInstance() returns null until onCreate has run.
 */
package jp.prilevo.cloudnine9.application;

import android.app.Application;

import jp.prilevo.cloudnine9.contents.EventScheduler;
import jp.prilevo.cloudnine9.logic.BindParamManager;

public class AppApplication extends Application {

    /**
     * Static, so every caller in the process sees the same object once onCreate has run, and null
     * before that.
     */
    private static AppApplication instance;

    private static BindParamManager bindParamManager;

    private static EventScheduler eventScheduler;

    private String gcmMessage;

    private String gcmChangeTab;

    private String strageRootPath;

	/**
     * Application起動時に呼び出される
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // init runs after super.onCreate so the framework's own setup is finished before the
        // static fields are filled.
        init();
    }

    /**
     * 初期化
     */
    private void init() {
        instance = this;

        bindParamManager = BindParamManager.getInstance(this);
        // Runs at each process start, so bind parameters under "BIND_NO_PERSISTENT" never carry
        // over from an earlier launch.
        bindParamManager.clearBindParams("BIND_NO_PERSISTENT");

        eventScheduler = new EventScheduler();
    }

    /**
     * Applicationインスタンス取得
     * @return Applicationインスタンス
     */
    public static AppApplication getInstance() {
        return instance;
    }

    /**
     * Bindingパラメータのマネージャを取得
     * 
     * @return BindParamManager
     */
    public BindParamManager getBindParamManager() {
        return bindParamManager;
    }

    /**
     * イベントスケジューラを取得
     * 
     * @return EventScheduler
     */
    public EventScheduler getEventScheduler() {
        return eventScheduler;
    }

    /**
     * プッシュにより、受信したJSONデータをセットする
     * @param gcmMessage JSONデータ
     */
    public void setGcmMessage(String gcmMessage) {
        this.gcmMessage = gcmMessage;
    }

    /**
     * プッシュにより、受信したJSONデータを取得する。
     * 
     * @return JSONデータ
     */
    public String getGcmMessage() {
        return this.gcmMessage;
    }

    public String getGcmChangeTab() {
        return gcmChangeTab;
    }

    public void setGcmChangeTab(String gcmChangeTab) {
        this.gcmChangeTab = gcmChangeTab;
    }

    public void setStrageRootPath(String path) {
        // Kept only in memory; the value is null again after the process restarts until something
        // sets it.
        strageRootPath = path;
    }

    public String getStrageRootPath() {
        return strageRootPath;
    }
}
