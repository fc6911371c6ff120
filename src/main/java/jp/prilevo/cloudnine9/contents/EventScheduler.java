/*
 * Runs behaviors one at a time from a FIFO queue and a LIFO stack, draining the stack first. A
 * batch added while the queue is empty goes to the queue. A batch added while the queue still
 * holds work is pushed onto the stack in reverse, so it runs in its own order ahead of the queued
 * remainder. Behaviors that implement IBehaviorTask keep the scheduler busy until endSchedule is
 * called, while others let it move straight on to the next one.
 */
package jp.prilevo.cloudnine9.contents;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.contents.behavior.AppBehavior;
import jp.prilevo.cloudnine9.contents.behavior.IBehaviorTask;

/**
 * イベントの実行を制御するクラス<br>
 * 本スケジューラはStackとQueueの2つを保持する。<br>
 * Queueが空の場合はビヘイビアをQueueに、そうでない場合はStackに積み、<br>
 * 実行時はStackを優先することで、イベントごとに実行順序を変える構造をもつ。
 *
 */
public class EventScheduler {

    // キューの処理
    private Queue<AppBehavior> eventQueue = new LinkedList<AppBehavior>();
    private Stack<AppBehavior> eventStack = new Stack<AppBehavior>();

    // 現在処理が実行されているかどうかのフラグ
    private boolean isExecute;

    /**
     * スケジュールにビヘイビアを追加する。
     * @param eventList イベントビヘイビアのリスト
     * @param listener 自身を保持するFragmentのラッパー
     */
    public void addSchedule(List<AppBehavior> eventList, IFragmentDelegation listener){
        // Null or empty batches are dropped, so they never change whether the next batch goes to
        // the queue or to the stack.
        if(eventList == null || eventList.isEmpty()) return;

        // イベントスケジューリング
        if(eventQueue.isEmpty()){
            addScheduleQueue(eventList, listener);
        } else {
            addScheduleStack(eventList, listener);
        }
    }

    /**
     * ビヘイビアの実行を行う。<br>
     * もしすでに実行されている場合はなにもしない。
     */
    public void executeSchedule(){

        // While a task behavior runs, this returns at once, and waiting work stays put until
        // endSchedule.
        if(isExecute) return;

        AppBehavior behavior = null;
        if(!eventStack.isEmpty()){
            // スタックをデクエこちら側を優先
            behavior = eventStack.pop();
        } else if(!eventQueue.isEmpty()){
            // なければキューを見る
            behavior = eventQueue.remove();
        }

        if(behavior != null) {
            isExecute = true;
            behavior.execute();

            // ウェイトが必要ではないビヘイビアの場合に、次のビヘイビアの処理も行う。
            if(!(behavior instanceof IBehaviorTask)){
                // Clearing the flag before recursing lets the next behavior start. Recursion depth
                // grows with each consecutive non-task behavior.
                isExecute = false;
                executeSchedule();
            }
        }
    }

    /**
     * ビヘイビアの終了を通知する。<br>
     * このメソッドが呼ばれることによって次の実行を始める。
     */
    public void endSchedule(){
        isExecute = false;
        executeSchedule();
    }

    /**
     * スケジュールのリセットを行う。
     */
    public void resetSchedule(){
        isExecute = false;
        eventQueue.clear();
        eventStack.clear();
    }

    /**
     * キューに追加
     * @param eventList
     * @param listener
     */
    private void addScheduleQueue(List<AppBehavior> eventList, IFragmentDelegation listener){

        int size = eventList.size();
        for(int i = 0; i < size; i++){
            AppBehavior behavior = eventList.get(i);
            behavior.setListener(listener);
            eventQueue.add(behavior);
        }
    }

    /**
     * スタックに追加
     * @param eventList
     * @param listener
     */
    private void addScheduleStack(List<AppBehavior> eventList, IFragmentDelegation listener){

        // スタックは逆からPUSHしていく
        int size = eventList.size();
        // For example, batch [a,b,c] is pushed c, b, a, so pops return a, b, c.
        for(int i = size - 1; i > -1; i--){
            eventList.get(i).setListener(listener);
            eventStack.push(eventList.get(i));
        }
    }

    public int size(){
        return eventStack.size() + eventQueue.size();
    }
}
