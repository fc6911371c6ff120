/*
 * Contract for receiving an Activity's result; the signature carries the request code and data but
 * no result code.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.content.Intent;

public interface IActivityResultReceiver {

    /**
     * Activityからの結果データを受け取るコールバックメソッド。<br/>
     *  
     * @param requestCode 呼び出し時のリクエストコード
     * @param data 受け取りデータ（このデータに対して値を取得する（mediainfoの値等）にどんなキーを持っているのかは各Activityの実装次第）
     */
    public void onActivityResult(int requestCode, Intent data);
}
