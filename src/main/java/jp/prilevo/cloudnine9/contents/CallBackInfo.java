/*
 * Carries the details of one fired event in public string fields, one for each event kind.
 * EventManager.trigger(type, info) compares these fields against each configured event to choose
 * which behaviors run, and AnimationBehavior fills animationId when its animations end. Extra
 * values travel in the nested Arguments object.
 */
package jp.prilevo.cloudnine9.contents;

import android.os.Parcel;
import android.os.Parcelable;

import com.handmark.pulltorefresh.library.IPullToRefresh;

import jp.prilevo.cloudnine9.constants.EnumConst;

/**
 * 各イベントのCallBack情報をまとめたクラス
 * 
 */
public class CallBackInfo implements Parcelable {

    public String alert;
    public String buttonIndex;
    public String buttonType;

    public String actionsheet;

    public String type;
    public String url;

    public String gps;
    public String webview;
    public String animationId;
    public String cameraroll;
    public String scroll;
    public String datepicker;
    public String timer;
    public String load;
    public String bar_reader;
    public String facebook;

    public String http;

    public Arguments arguments = new Arguments();

    /**
     * Arguments is a non-static inner class, so each instance is bound to the CallBackInfo that
     * created it.
     */
    public class Arguments{
        public String holder;
        public EnumConst.TF nav;
        public int to;
        public byte[] data;
        public String transition;
        public String interval;
        public IPullToRefresh<?> refreshView;
        public String loadingDialogId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(arguments.holder);
    }
}
