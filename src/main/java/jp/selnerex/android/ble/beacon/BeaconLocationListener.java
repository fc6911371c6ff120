package jp.selnerex.android.ble.beacon;

import java.util.ArrayList;

/**
 * [ja] ビーコンリスナ
 */
public interface BeaconLocationListener {

  /**
   * 領域監視開始通知
   *
   * @param locationManager BeaconLocationManager
   * @param region          BeaconRegion
   */
  void notifyStartedMonitoringForRegion(BeaconLocationManager locationManager,
                                        BeaconRegion region);

  /**
   * 現在の位置変更通知
   *
   * @param locationManager BeaconLocationManager
   * @param state           領域ステータス
   * @param region          BeaconRegion
   */
  void notifyDeterminedStateForRegion(BeaconLocationManager locationManager,
                                      BeaconRegion.RegionState state, BeaconRegion region);

  /**
   * 解析Beaconリスト通知
   *
   * @param locationManager BeaconLocationManager
   * @param beacons         Beaconリスト
   * @param region          BeaconRegion
   */
  void notifyRangeBeaconsInRegion(BeaconLocationManager locationManager,
                                  ArrayList<Beacon> beacons, BeaconRegion region);

  /**
   * エントリ領域通知
   *
   * @param locationManager BeaconLocationManager
   * @param region          BeaconRegion
   */
  void notifyEnterRegion(BeaconLocationManager locationManager, BeaconRegion region);

  /**
   * 終了領域通知
   *
   * @param locationManager BeaconLocationManager
   * @param region          BeaconRegion
   */
  void notifyExitRegion(BeaconLocationManager locationManager, BeaconRegion region);

  /*
   * エラー通知
   */
  void failedMonitoringForRegion(BeaconLocationManager locationManager,
                                 BeaconRegion region, BeaconLocationManager.Error status);

  /**
   * エラー通知
   *
   * @param locationManager BeaconLocationManager
   * @param region          BeaconRegion
   * @param status          エラーステータス
   */
  void failedRangingBeaconsInRegion(BeaconLocationManager locationManager,
                                    BeaconRegion region, BeaconLocationManager.Error status);

}
