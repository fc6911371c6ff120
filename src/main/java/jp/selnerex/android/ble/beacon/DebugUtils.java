/*
 * Holds the beacon package's log tag and logging switches, plus a mock adapter hook whose
 * accessors ignore their input. isUseMock always returns false and getMockBluetoothAdapter always
 * returns null, whatever the setters receive.
 */
package jp.selnerex.android.ble.beacon;

class DebugUtils {
    static final boolean UNIT_TEST = false;
    static boolean MINIMAL_LOG = true;
    private static boolean sUseMock;
    private static IMockBluetoothAdapter sMockBluetoothAdapter;
    static final String LOG_TAG = "BeaconSdk";
    static final boolean DEBUG = false;
    /**
     * Copied from MINIMAL_LOG when the class loads, so it starts true; setEnabledMinimalLog sets
     * both together.
     */
    static boolean ERROR_LOG = MINIMAL_LOG;
    static final boolean DEBUG_STACKTRACE = false;
    static final boolean VERBOSE_ADVDUMP = false;
    static final boolean VERBOSE_ADVDUMP_RAW = false;
    static final boolean VERBOSE_ADVDUMP_BLD = false;

    @SuppressWarnings("unused")
    static void setEnabledMinimalLog(boolean enabled) {
        ERROR_LOG = enabled;
        MINIMAL_LOG = enabled;
    }

    // モックは常に無効
    @SuppressWarnings("unused")
    static boolean isUseMock() {
        return false;
    }

    @SuppressWarnings("unused")
    static void setUseMock(boolean useMock) {
    }

    @SuppressWarnings("unused")
    static IMockBluetoothAdapter getMockBluetoothAdapter() {
        return null;
    }

    @SuppressWarnings("unused")
    static void setMockBluetoothAdapter(IMockBluetoothAdapter mockBluetoothAdapter) {
    }

    // 廃止
    static void dumpStackTrace(String m) {
    }
}
