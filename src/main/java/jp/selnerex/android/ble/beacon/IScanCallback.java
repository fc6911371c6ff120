package jp.selnerex.android.ble.beacon;

/**
 * [ja] スキャン時のコールバック
 */
interface IScanCallback {
    /**
     * Beaconの解析情報を更新
     *
     * @param info ParsedBeaconData
     */
    void update(ParsedBeaconData info);

    /**
     * 現在検知しているBeaconを期限切れをチェックする
     */
    void sweep();

    /**
     * エラー通知
     *
     * @param region 問題のあったBeaconの領域
     * @param reason エラーコード
     */
    void notifyError(BeaconRegion region, int reason);

    /**
     * Beaconのステータス表示
     */
    void notifyOnDisplay();
}
