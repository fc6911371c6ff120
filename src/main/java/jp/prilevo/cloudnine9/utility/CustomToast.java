/*
 * Shows a toast for a caller-chosen number of milliseconds. Above 2000 ms it reposts a short toast
 * on a Handler; otherwise it runs itself as an AsyncTask that shows the toast, sleeps for the
 * duration off the main thread and then cancels it. A factory method must set the toast before
 * show is called.
 */
package jp.prilevo.cloudnine9.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

/**
 * ロングのToastを表示するためのもの<br/>
 */
public class CustomToast extends AsyncTask<String, Integer, Integer> implements Runnable {
    private Toast toast = null;
    private long duration = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, and
     * the reposted shows run there.
     */
    private Handler handler = new Handler();

    /**
     * Toastの作成<br/>
     *
     * @param context   Toastを表示させるためのコンテキスト
     * @param resourceId 表示させるメッセージのID
     * @param duration  表示時間
     * @return CustomToastオブジェクト
     */
    public static CustomToast makeText(Context context, int resourceId, long duration) {
        CustomToast result = new CustomToast();
        result.toast = Toast.makeText(context, resourceId, Toast.LENGTH_SHORT);
        result.duration = duration;
        return result;
    }

    /**
     * Toastの作成
     *
     * @param context  Toastを表示させるためのコンテキスト
     * @param text     表示させるメッセージ
     * @param duration 表示時間
     * @return CustomToastオブジェクト
     */
    public static CustomToast makeText(Context context, CharSequence text, long duration) {
        CustomToast result = new CustomToast();
        result.toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        result.duration = duration;
        return result;
    }

    /**
     * Toastの表示
     */
    public void show() {
        // 2秒を超える場合は2秒ごとに再表示する
        if (duration > 2000) {
            // For 5000 ms the loop posts at 0 and 2000, and the final post lands at 3000, so the
            // last toast starts 2000 ms before the end.
            for (int i = 0; i < duration - 2000; i += 2000) {
                handler.postDelayed(this, i);
            }
            handler.postDelayed(this, duration - 2000);
        } else {
            // AsyncTask allows execute only once per instance, so show works once for short
            // durations.
            execute();
        }
    }

    @Override
    public void run() {
        toast.show();
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            Thread.sleep(duration);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected void onPreExecute() {
        toast.show();
    }

    @Override
    protected void onPostExecute(Integer result) {
        toast.cancel();
    }
}
