/*
 * Holds one content's event definitions, keyed by event type, and turns a fired event into
 * behaviors handed to the application-wide EventScheduler. Each trigger overload looks up the list
 * for the type and selects events from it: all of them, those whose callback fields match, or the
 * first with a matching component inside ID. It adds their behaviors to the scheduler with the
 * delegate given at construction, then asks the scheduler to execute. The scheduler is shared and
 * waits on a running task behavior, so a trigger during one only leaves work waiting.
 */
package jp.prilevo.cloudnine9.contents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.constants.EnumConst.EVENT_TYPE;
import jp.prilevo.cloudnine9.contents.behavior.AppBehavior;
import jp.prilevo.cloudnine9.contents.event.ActionsheetEvent;
import jp.prilevo.cloudnine9.contents.event.AlertEvent;
import jp.prilevo.cloudnine9.contents.event.AnimationEvent;
import jp.prilevo.cloudnine9.contents.event.AppEvent;
import jp.prilevo.cloudnine9.contents.event.BarReaderEvent;
import jp.prilevo.cloudnine9.contents.event.CameraRollEvent;
import jp.prilevo.cloudnine9.contents.event.DatepickerEvent;
import jp.prilevo.cloudnine9.contents.event.FacebookEvent;
import jp.prilevo.cloudnine9.contents.event.GpsEvent;
import jp.prilevo.cloudnine9.contents.event.HttpEvent;
import jp.prilevo.cloudnine9.contents.event.MoreEvent;
import jp.prilevo.cloudnine9.contents.event.TimerEvent;
import jp.prilevo.cloudnine9.utility.StringUtil;

/**
 * 各コンテンツごとのイベント情報かつイベント実行を行うクラス<br>
 * イベントの実行に関して{@link EventScheduler}と連携を取って実行する。
 *
 */
public class EventManager {

    /**
     * Event lists per type, held by reference as passed in. When it is null, every trigger returns
     * without scheduling anything.
     */
    private HashMap<EVENT_TYPE, List<AppEvent>> _eventMap;

    /**
     * Delegate attached to every behavior this manager schedules, through the scheduler's
     * setListener call.
     */
    private IFragmentDelegation _listener;

    /**
     * コンストラクタ。
     * @param delegate{@link EventScheduler}に渡したいデリゲートのインターフェース
     * @param eventMap 各イベントに対するイベント情報
     */
    public EventManager(IFragmentDelegation delegate, HashMap<EVENT_TYPE, List<AppEvent>> eventMap){
        this._listener = delegate;
        this._eventMap = eventMap;
    }

    /**
     * 指定タイプの全イベントの実行を行う。
     * @param type 発生したイベントのタイプ
     * @return 発生しているイベントが存在した場合はtrue,そうでない場合はfalse
     */
    public boolean trigger(EVENT_TYPE type){

        // 該当するものがなければ処理を終了
        if(_eventMap == null) return false;

        // A type that is absent from the map yields null, and the call ends with false.
        List<AppEvent> currentEvents =  _eventMap.get(type);

        if(currentEvents == null) return false;

        // イベント実行を行うリスト
        List<AppBehavior> eventList = new ArrayList<AppBehavior>();
        // Flattens the behaviors of every event of this type, in list order, into one batch so the
        // scheduler gets a single addSchedule call. Events without behaviors are skipped. For
        // example, events A[b1,b2] and B[b3] give [b1,b2,b3].
        for(AppEvent event : currentEvents){
            if(event.getBehaviors() == null) continue;
            for(AppBehavior behavior : event.getBehaviors()){
                eventList.add(behavior);
            }
        }

        // True means at least one behavior was handed over, even if the scheduler is busy and
        // executeSchedule does nothing yet.
        if(!eventList.isEmpty()){
            // イベントスケジュリングへの依頼
            EventScheduler scheduler = AppApplication.getInstance().getEventScheduler();
            // Behaviors must be added before executeSchedule, which only picks from what is
            // already waiting.
            scheduler.addSchedule(eventList, this._listener);
            scheduler.executeSchedule();
            return true;
        } else {
            return false;
        }
    }

    /**
     * コールバック情報を条件に行うイベント実行を行う。
     * @param type 発生したイベントのタイプ
     * @param info イベント発生時のコールバック情報
     */
    public void trigger(EVENT_TYPE type, CallBackInfo info){

        // Without callback info there is nothing to match against, so nothing is scheduled.
        if(info == null) return;

        // 該当するものがなければ処理を終了
        if(_eventMap == null) return;

        List<AppEvent> currentEventList =  _eventMap.get(type);

        if(currentEventList == null) return;

        // イベント実行を行うスケジューラ
        EventScheduler scheduler = AppApplication.getInstance().getEventScheduler();

        // イベントの振り分けを行う
        for(AppEvent event : currentEventList){
            // alertの場合
            if(EVENT_TYPE.alert == type && event instanceof AlertEvent){
                // The alert identifier is compared null-tolerantly. The button then matches either
                // by its index or by its type.
                AlertEvent alertEvent = (AlertEvent)event;
                // buttonIndex must be non-null here; a button without a type matches by its index
                // alone, as in actionsheet.
                if(StringUtil.nullProofEquals(info.alert,alertEvent.getAlert())
                        &&(info.buttonIndex.equals(alertEvent.getButton()) || info.buttonType != null && info.buttonType.equals(alertEvent.getButton()))){
                    // Each match is a separate addSchedule call. The first lands in the queue if
                    // it is empty, and each later match is pushed on the stack, so it runs before
                    // behaviors still waiting in the queue.
                    scheduler.addSchedule(alertEvent.getBehaviors(), _listener);
                }
            }
            // actionsheetの場合
            if(EVENT_TYPE.actionsheet == type && event instanceof ActionsheetEvent){
                ActionsheetEvent actionsheetEvent = (ActionsheetEvent)event;
                if(StringUtil.nullProofEquals(info.actionsheet,actionsheetEvent.getActionsheet())
                        &&(info.buttonIndex.equals(actionsheetEvent.getButton()) || info.buttonType != null && info.buttonType.equals(actionsheetEvent.getButton()))){
                    scheduler.addSchedule(actionsheetEvent.getBehaviors(), _listener);
                }
            }
            // gpsの場合
            if(EVENT_TYPE.gps == type && event instanceof GpsEvent){
                GpsEvent gpsEvent = (GpsEvent)event;
                // gps, http and facebook calls equals on info.type, so info.type must be non-null
                // for these types.
                if(StringUtil.nullProofEquals(info.gps,gpsEvent.getGps()) && info.type.equals(gpsEvent.getType())){
                    scheduler.addSchedule(gpsEvent.getBehaviors(), _listener);
                }
            }
            // httpの場合
            if(EVENT_TYPE.http == type && event instanceof HttpEvent){
                HttpEvent httpEvent = (HttpEvent)event;
                if(StringUtil.nullProofEquals(info.http, httpEvent.getHttp()) && info.type.equals(httpEvent.getType())){
                    scheduler.addSchedule(httpEvent.getBehaviors(), _listener);
                }
            }
            // animationの場合
            if(EVENT_TYPE.animation == type && event instanceof AnimationEvent){
                AnimationEvent animationEvent = (AnimationEvent)event;
                // Animation, camera roll, more, datepicker, timer and reader events each match on
                // one identifier only.
                if(StringUtil.nullProofEquals(info.animationId, animationEvent.getAnimation())){
                    scheduler.addSchedule(animationEvent.getBehaviors(), _listener);
                }
            }
            // cameraRollの場合
            if(EVENT_TYPE.cameraroll == type && event instanceof CameraRollEvent){
                CameraRollEvent cameraRollEvent = (CameraRollEvent)event;
                if(StringUtil.nullProofEquals(info.cameraroll, cameraRollEvent.cameraroll)){
                    scheduler.addSchedule(cameraRollEvent.getBehaviors(), _listener);
                }
            }
            // moreの場合
            if(EVENT_TYPE.more == type && event instanceof MoreEvent){
                MoreEvent moreEvent = (MoreEvent)event;
                // A more event is matched through the scroll field of the callback info.
                if(StringUtil.nullProofEquals(info.scroll, moreEvent.scroll)){
                    scheduler.addSchedule(moreEvent.getBehaviors(), _listener);
                }
            }
            // datepickerの場合
            if(EVENT_TYPE.datepicker == type && event instanceof DatepickerEvent){
                DatepickerEvent datepickerEvent = (DatepickerEvent)event;
                if(StringUtil.nullProofEquals(info.datepicker, datepickerEvent.datepicker)){
                    scheduler.addSchedule(datepickerEvent.getBehaviors(), _listener);
                }
            }
            // timerの場合
            if(EVENT_TYPE.timer == type && event instanceof TimerEvent){
                TimerEvent timerEvent = (TimerEvent)event;
                if(StringUtil.nullProofEquals(info.timer, timerEvent.timer)){
                    scheduler.addSchedule(timerEvent.getBehaviors(), _listener);
                }
            }
            // bar_readerの場合
            if(EVENT_TYPE.reader == type && event instanceof BarReaderEvent){
                BarReaderEvent barReaderEvent = (BarReaderEvent)event;
                // A reader event type compares the bar_reader field against the event's reader
                // value.
                if(StringUtil.nullProofEquals(info.bar_reader, barReaderEvent.reader)){
                    scheduler.addSchedule(barReaderEvent.getBehaviors(), _listener);
                }
            }
            // facebookの場合
            if(EVENT_TYPE.facebook == type && event instanceof FacebookEvent){
                FacebookEvent facebookEvent = (FacebookEvent)event;
                if(StringUtil.nullProofEquals(info.facebook, facebookEvent.getFacebook()) && info.type.equals(facebookEvent.getType())){
                    scheduler.addSchedule(facebookEvent.getBehaviors(), _listener);
                }
            }

        }

        // すでにイベントが実行されている場合は、スケジューリングするだけに留める
        if(scheduler.size() > 0)
            scheduler.executeSchedule();
    }

    /**
     * コンポーネント内部IDを条件に行うイベント実行を行う。
     * @param type 発生したイベントのタイプ
     * @param insideId イベントを持つコンポーネントの内部ID
     * @return 発生しているイベントが存在した場合はtrue,そうでない場合はfalse
     */
    public boolean trigger(EVENT_TYPE type, Integer insideId){

        // A null ID cannot match any component, so the result is false.
        if(insideId == null) return false;

        // 該当するものがなければ処理を終了
        if(_eventMap == null) return false;

        List<AppEvent> currentEventList =  _eventMap.get(type);
        if(currentEventList == null) return false;

        // 内部IDが一致したイベント
        AppEvent event = null;

        // イベントの振り分けを行う
        for(AppEvent loopEvent : currentEventList){
            // Only the first event whose componentInsideId equals insideId is used, and later
            // duplicates are ignored. Integer.equals compares values, so boxed IDs outside the
            // small-integer cache still match.
            if(insideId.equals(loopEvent.componentInsideId)){
                event = loopEvent;
                break;
            }
        }

        // 該当するイベントが存在しなければ、処理を終了
        if(event == null) return false;

        // イベントスケジュリングへの依頼
        EventScheduler scheduler = AppApplication.getInstance().getEventScheduler();
        scheduler.addSchedule(event.getBehaviors(), this._listener);
        scheduler.executeSchedule();

        // True means a matching event was found, even if it had no behaviors and addSchedule
        // dropped them.
        return true;
    }

    /**
     * True when the map holds at least one type key, even if that type's list is empty.
     */
    public boolean hasEvent(){
        return (_eventMap != null && _eventMap.size() > 0);
    }

    /**
     * 指定のイベントタイプを持っているか
     * @param type イベントタイプ
     * @return イベントを持つ場合はtrue,持たない場合はfalse
     */
    public boolean hasEvent(EVENT_TYPE type){
        // A null type is treated as having no events rather than being looked up.
        if(_eventMap == null || type == null)return false;
        List<AppEvent> currentEventList =  _eventMap.get(type);
        return (currentEventList != null && currentEventList.size() > 0);
    }

    /**
     * 指定のイベントタイプのイベントリストを取得する
     * @param type イベントタイプ
     * @return イベントに該当するイベントリスト/存在しない場合はnull
     */
    public List<AppEvent> getEventList(EVENT_TYPE type){
        if(_eventMap == null || type == null)return null;
        // Returns the stored list itself, so changes to it affect later triggers.
        return _eventMap.get(type);
    }

    public HashMap<EVENT_TYPE, List<AppEvent>> getEventMap(){
        // Returns the map itself, not a copy.
        return _eventMap;
    }
}
