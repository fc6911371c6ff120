/*
 * Decides scan timing for beacon scanning from the upper-cased device model, which is read once at
 * class load. Model-prefix checks set two flags. NOT_LESCAN_RECOVERY makes the scan-timing getters
 * return -1 while in the foreground, and NEED_LESCAN_RECOVERY lengthens the fixed beacon expiry.
 * Otherwise the getters cycle through small tables of millisecond values. The counters behind them
 * are shared static state, so every call advances the sequence for all callers.
 */
package jp.selnerex.android.ble.beacon;

import android.os.Build;
import android.os.SystemClock;

class SdkConfig {

    private static final String LOG_TAG = "BeaconSdk";
    private static final String LOG_NAME = SdkConfig.class.getSimpleName() + ".";
    private static final boolean DEBUG = false;
    private static final boolean VERBOSE = false;

    /**
     * Ten seconds; every duration in this class is in milliseconds.
     */
    public static final long MONITORING_EXPIRATION_TIMEOUT = 10000L;

    /**
     * Milliseconds, to match elapsedRealtime: one minute is 60,000 and one hour 3,600,000.
     */
    private static final long TIMEUNIT_SEC = 1000L;
    private static final long TIMEUNIT_MIN = 60L * TIMEUNIT_SEC;
    private static final long TIMEUNIT_HOUR = 60L * TIMEUNIT_MIN;

    /**
     * Must stay above NOT_LESCAN_RECOVERY, because static fields initialize in text order and the
     * model checks run during that initialization; declared later, MODEL would still be null there
     * and class loading would fail.
     */
    private static final String MODEL = Build.MODEL.toUpperCase();

    /**
     * Computed once at class load; true when the model matches any prefix checked in
     * notLeScanRecovery.
     */
    public static final boolean NOT_LESCAN_RECOVERY = notLeScanRecovery();
    private static final long LESCAN_CALLBACK_TIMEOUT_DEFAULT = 800;
    static final long[] LESCAN_CALLBACK_TIMEOUT = {
            800, 1000, 700, 1200, 1100
    };
    private static final long LESCAN_RESTART_DELAY_DEFAULT = 200;
    static final long[] LESCAN_RESTART_DELAY = {
            200, 70, 130, 110
    };

    /**
     * Both start at -1 so the first increment selects index 0; the callback timeout then runs 800,
     * 1000, 700, 1200, 1100 and repeats.
     */
    private static volatile int sLeScanCallbackTimeoutCounter = -1;
    private static volatile int sLeScanRestartDelayCounter = -1;


    /**
     * Every check compares a prefix of the upper-cased model, so each literal must be upper case;
     * a prefix also matches longer model names that begin with it.
     */
    public static boolean isNexus4() {
        return MODEL.startsWith("NEXUS 4");
    }

    public static boolean isNexus7() {
        return MODEL.startsWith("NEXUS 7");
    }

    public static boolean is304SH() {
        return MODEL.startsWith("304SH");
    }

    public static boolean isNexus5() {
        return MODEL.startsWith("NEXUS 5");
    }

    public static boolean isGalaxyS4Grobal() {
        return MODEL.startsWith("GT-I9505G");
    }

    public static boolean isGalaxyS4Docomo() {
        return MODEL.startsWith("SC-04E");
    }

    public static boolean isGalaxyNote3Au() {
        return MODEL.startsWith("SCL22");
    }

    public static boolean isGalaxyNote3Docomo() {
        return MODEL.startsWith("SC-01F");
    }

    public static boolean isGalaxyJ() {
        return MODEL.startsWith("SC-02F");
    }

    public static boolean isGalaxyS5Docomo() {
        return MODEL.startsWith("SC-04F");
    }

    public static boolean isGalaxyS5Au() {
        return MODEL.startsWith("SCL23");
    }

    public static boolean isGalaxySTab8() {
        return MODEL.startsWith("SM-T700");
    }

    public static boolean isGalaxySTab10() {
        return MODEL.startsWith("SM-T800");
    }

    public static boolean isXperiaZ2docomo() {
        return MODEL.startsWith("SO-03F");
    }

    public static boolean isXperiaZ2Au() {
        return MODEL.startsWith("SOL25");
    }

    public static boolean isXperiaZ2TabletDocomo() {
        return MODEL.startsWith("SO-05F");
    }

    public static boolean isXperiaZ2TabletAu() {
        return MODEL.startsWith("SOT21");
    }

    public static boolean isAsusMemoPad7() {
        return MODEL.startsWith("K013");
    }

    public static boolean isAsusMemoPad8() {
        return MODEL.startsWith("K011");
    }

    public static boolean isAsusPadTF103C() {
        return MODEL.startsWith("K010");
    }

    public static boolean isAsusPadTF303CL() {
        return MODEL.startsWith("K014");
    }

    public static boolean isAsusMemoPad8AST() {
        return MODEL.startsWith("AST21");
    }

    public static boolean isStreamS302HW() {
        return MODEL.startsWith("302HW");
    }

    public static boolean isFLEAZF5() {
        return MODEL.startsWith("CP-F50AK");
    }

    public static boolean isVenue8() {
        return MODEL.startsWith("VENUE 8 3840");
    }

    private static final boolean notLeScanRecovery() {
        return isNexus5()
                || isGalaxyS4Grobal() || isGalaxyS4Docomo()
                || isGalaxyNote3Au() || isGalaxyNote3Docomo() || isGalaxyJ() || isGalaxyS5Docomo() || isGalaxyS5Au()
                || isGalaxySTab8() || isGalaxySTab10()
                || isXperiaZ2docomo() || isXperiaZ2Au() || isXperiaZ2TabletDocomo() || isXperiaZ2TabletAu()
                || isAsusMemoPad7() || isAsusMemoPad8() || isAsusPadTF103C() || isAsusPadTF303CL() || isAsusMemoPad8AST()
                ||isStreamS302HW() || isFLEAZF5()
                ||isVenue8();
    }

    /**
     * Read only by the fixed BEACON_EXPIRED_TIME constant; the per-state methods use
     * NOT_LESCAN_RECOVERY instead.
     */
    public static final boolean NEED_LESCAN_RECOVERY = isNexus4() || isNexus7();

    public static final long getLeScanCallbackTimeout(boolean isRunningBackground) {
        // For matched models in the foreground this returns -1 instead of a timeout and leaves the
        // counter unchanged.
        if (!isRunningBackground && NOT_LESCAN_RECOVERY) {
            return -1;
        } else {
            // cycle through the timeout values on each call
            sLeScanCallbackTimeoutCounter = (sLeScanCallbackTimeoutCounter + 1) % LESCAN_CALLBACK_TIMEOUT.length;
            return LESCAN_CALLBACK_TIMEOUT[sLeScanCallbackTimeoutCounter];
        }
    }

    public static final long getLeScanRestartDelay(boolean isRunningBackground) {
        if (!isRunningBackground && NOT_LESCAN_RECOVERY) {
            return -1;
        } else {
            // cycle through the delay values on each call
            sLeScanRestartDelayCounter = (sLeScanRestartDelayCounter + 1) % LESCAN_RESTART_DELAY.length;
            return LESCAN_RESTART_DELAY[sLeScanRestartDelayCounter];
        }
    }

    public static final long getLeScanCallbackTimeoutInSweep(boolean isRunningBackground) {
        if (!isRunningBackground && NOT_LESCAN_RECOVERY) {
            return -1;
        } else {
            // This advances the same counter as getLeScanRestartDelay, so calls to either shift
            // the other's sequence; the first call overall returns 200 + 900 = 1100.
            return getLeScanRestartDelay(isRunningBackground) + 900;
        }
    }

    public static final long BEACON_EXPIRED_TIME = NEED_LESCAN_RECOVERY ? 20L * TIMEUNIT_SEC : 10L * TIMEUNIT_SEC;
    public static final long BEACON_EXPIRED_TIME(boolean isRunningBackground) {
        // Twenty seconds only for unmatched models in the background; matched models get ten
        // seconds in either state.
        if (!NOT_LESCAN_RECOVERY && isRunningBackground) {
            return 20L * TIMEUNIT_SEC;
        } else {
            return 10L * TIMEUNIT_SEC;
        }
    }

    /**
     * Nine seconds below the expiry: 1000 ms when the expiry is 10 s, 11000 ms when it is 20 s.
     */
    public static final long BEACON_PROXIMITY_TIMEOUT = BEACON_EXPIRED_TIME - TIMEUNIT_SEC * 9L;
    public static final long BEACON_PROXIMITY_TIMEOUT(boolean isRunningBackground) {
        return BEACON_EXPIRED_TIME(isRunningBackground) - TIMEUNIT_SEC * 9L;
    }


    public static final long REGION_REQUEST_STATE_TIMEOUT = TIMEUNIT_SEC * 3L;
    public static final long BEACON_SWEEP_INTERVAL = TIMEUNIT_SEC * 1L;

    /**
     * Thirty minutes, which is 1,800,000 ms.
     */
    public static final long LESCAN_AUTOSTOP_TIMEOUT = 30L * TIMEUNIT_MIN;

    /**
     * Monotonic clock that keeps counting through deep sleep and ignores wall-clock changes, so
     * the millisecond constants above can be compared against it.
     */
    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

}
