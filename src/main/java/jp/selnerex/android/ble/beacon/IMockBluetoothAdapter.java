/*
 * The enabled check and the LE scan start and stop calls of BluetoothAdapter, in a form a test
 * double can implement.
 */
package jp.selnerex.android.ble.beacon;

import android.bluetooth.BluetoothAdapter;

/*
 * BluetoothAdapterモック
 */
interface IMockBluetoothAdapter {

    boolean isEnabled();

    boolean startLeScan(BluetoothAdapter.LeScanCallback callback);

    void stopLeScan(BluetoothAdapter.LeScanCallback callback);
}
