/*
 * Turns raw BLE advertising bytes into beacon records and keeps a per-record RSSI history that
 * yields mean signal, distance and proximity. parse runs AdvertisingDataParser over the bytes, and
 * only Apple manufacturer data produces a record. Later sightings of the same beacon are folded in
 * through update, which appends to the inner Statistics ring buffer and marks the results stale.
 * The mean RSSI, accuracy and proximity getters recompute lazily through Statistics.calculate,
 * which writes the outer result fields and clears mNeedCalc.
 */
package jp.selnerex.android.ble.beacon;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.UUID;

import jp.selnerex.android.ble.AdvertisingDataParser;
import jp.selnerex.android.ble.proximity.ProximityDeterminer;

class ParsedBeaconData extends BeaconId {

    private static final boolean DEBUG = false;
    private static final boolean VERBOSE = false;
    private static final boolean VERBOSE_DUMP = false;
    private static final boolean VERBOSE_DUMP_BLD = false;
    private static final boolean VERBOSE_DUMP_RAW = false;
    private static final String LOG_TAG = "BeaconSdk";
    private static final String LOG_NAME = ParsedBeaconData.class.getSimpleName() + ".";

    private static final int CAMPANY_ID_APPLE = 0x004C;

    
    /**
     * Created before the constructor body runs, so the first scan's RSSI can be recorded there.
     */
    private final Statistics mStatistics = new Statistics();
    private final BluetoothDevice mDevice;
    private long mScanTime;
    private int mMeasuredPower;
    private int mScanRssi;
    private int mMeanRssi = 0;
    private double mAccuracy = -1.0;
    private Beacon.Proximity mProximity = Beacon.Proximity.Unknown;
    /**
     * Set by each stored sample and cleared by calculate or clearHistory; while it is false the
     * getters return cached values, which start as 0, -1.0 and Unknown.
     */
    private boolean mNeedCalc = false;
    /**
     * Becomes true only when a service UUID record follows the Apple manufacturer data in the same
     * packet, because the listener sets it on a record that is already built.
     */
    private boolean mServiceUUID = false;
    

    private ParsedBeaconData(BluetoothDevice device, UUID proximityUuid,
                             int major, int minor, int measuredPower, int rssi, long scanTime) {
        super(proximityUuid, major, minor);
        mDevice = device;
        mMeasuredPower = measuredPower;
        mScanRssi = rssi;
        mScanTime = scanTime;
        mStatistics.addRssi(rssi);
    }

    BluetoothDevice getDevice() {
        return mDevice;
    }

    boolean isSameDevice(Object obj) {
        if (obj == null || (obj instanceof ParsedBeaconData) == false) {
            return false;
        }
        BluetoothDevice objDevice = ((ParsedBeaconData)obj).getDevice();
        return (objDevice == null && mDevice == null) ||
                    (objDevice != null && objDevice.equals(mDevice));
    }

    @Override
    public boolean equals(Object obj) {
        // Matching beacon ids are not enough: the same UUID, major and minor heard from two
        // different devices stay two records.
        return super.equals(obj) && isSameDevice(obj);
    }
    
    private String mStr = null;
    @Override
    public String toString() {
        if (mStr == null) {
            mStr = String.format("PBeacon[%s:%05d:%05d]%s", mProximityUuid.toString(),
                                                             getMajor(), getMinor(),
                                                             mDevice);
        }
        return mStr;
    }

    /**
     * Takes the newer scan's RSSI and time; a changed measured power first discards the history,
     * because samples taken against the old calibration would skew the mean.
     */
    void update(ParsedBeaconData newData) {
        if (mMeasuredPower != newData.mMeasuredPower) {
            if (DebugUtils.ERROR_LOG) {
                Log.w(LOG_TAG, LOG_NAME + "update - different measured-power: for " + this.toString() +
                               "\n  old{mpw:" + mMeasuredPower + ", rssi:" + mScanRssi + ", dev:" + mDevice +
                               "}\n  new{mpw:" + newData.mMeasuredPower + ", rssi:" + newData.mScanRssi + ", dev:" + newData.mDevice + "}");
            }
            // Cleared before the new sample is added, so that sample becomes the only entry in the
            // history.
            clearHistory();
            mMeasuredPower = newData.mMeasuredPower;
        }
        mScanRssi = newData.mScanRssi;
        mScanTime = newData.mScanTime;
        mStatistics.addRssi(newData.mScanRssi);
    }

    void clearHistory() {
        mStatistics.clearHistory();
    }

    long getScanTime() {
        return mScanTime;
    }

    int getMeasuredPower() {
        return mMeasuredPower;
    }

    /**
     * Each of these getters recalculates only when a sample has arrived since the last
     * calculation, and the three values are always computed together.
     */
    int getMeanRssi() {
        if (mNeedCalc) {
            mStatistics.calculate();
        }
        return mMeanRssi;
    }

    double getAccuracy() {
        if (mNeedCalc) {
            mStatistics.calculate();
        }
        return mAccuracy;
    }

    boolean getServiceUUID() {
        return mServiceUUID;
    }

    Beacon.Proximity getProximity() {
        if (mNeedCalc) {
            mStatistics.calculate();
        }
        return mProximity;
    }


    /**
     * Works on a copy of the input and returns null when the parser throws or no Apple record
     * yields a beacon; with several Apple records, the last one's result wins, even a null.
     */
    static ParsedBeaconData parse(final BluetoothDevice device, int rssi, byte[] data) {
        final byte[] bytes = new byte[data.length];
        System.arraycopy(data, 0, bytes, 0, data.length);
        // The one-element array lets the anonymous listener, which can capture only effectively
        // final locals, hand its result back.
        final ParsedBeaconData[] result = new ParsedBeaconData[1];
        AdvertisingDataParser parser = new AdvertisingDataParser();
        try {
            parser.parse(bytes, new AdvertisingDataParser.ParserListener() {
                @Override
                public void setManufacturerSpecificData(int companyId, byte[] data) {
                    if (companyId == CAMPANY_ID_APPLE) {
                        result[0] = fromManufacturerSpecificData(device, data, rssi);
                    }
                }

                @Override
                public void setTxPowerLevel(byte powerLevel) {
                    // Tx power is reported per device whether or not a beacon record is built.
                    ProximityDeterminer.reportTxPowerLevel(device, powerLevel);
                }
                        
                @Override
                public void setServiceUUID(byte[] serviceUuid) {
                    if (result[0] != null) {
                        result[0].mServiceUUID = true;
                    }
                }
            });
        }
        catch (Exception e) {
            return null;
        }

        return result[0];
    }

    private static ParsedBeaconData fromManufacturerSpecificData(BluetoothDevice device, byte[] data, int rssi) {
        // data[1] is read as an unsigned length, and a length shorter than the bytes after it
        // rejects the record; e.g. with 25 bytes, 22 or less returns null.
        int length = data[1] & 0x0FF;
        if (length < data.length - 2) {
            return null;
        }

        int index = 2;
        // Reading starts at offset 2, so 21 bytes place the power byte at offset 22.
        if (length >= 21) {
            // uuid(16bytes), major((2bytes), minor(2bytes), power(1byte)
            long mostSigBits = 0, leastSigBits = 0;
            for (int i = 0;  i < 16;  i++, index++) {
                if (i <  8) {
                    // The first eight bytes build the high half big-endian, and the next eight
                    // build the low half.
                    mostSigBits = (mostSigBits << 8L) | (data[index] & 0x0FF);
                }
                if (i >= 8) {
                    leastSigBits = (leastSigBits << 8L) | (data[index] & 0x0FF);
                }
            }
            UUID uuid = new UUID(mostSigBits, leastSigBits);
            int major = ((data[index  ] & 0x0FF) << 8) | (data[index+1] & 0x0FF);
            int minor = ((data[index+2] & 0x0FF) << 8) | (data[index+3] & 0x0FF);
            // The byte is kept signed, so 0xC5 gives -59.
            byte measuredPower = data[index+4];
            return new ParsedBeaconData(device, uuid, major, minor, measuredPower, rssi, SdkConfig.elapsedRealtime());
        }
        return null;
    }

    /**
     * Ring buffer of the last 64 nonzero RSSI samples; mCurrIndex counts the samples added since
     * the last clear, and the newest sample sits at (mCurrIndex - 1) & 63.
     */
    private class Statistics {
        private static final int RSSI_BUFSIZE = 64;
        private static final int RSSI_IDXMASK = RSSI_BUFSIZE - 1;
        private static final int RSSI_SHORTWINDOW = 16;
        private final int[] mRssi = new int[RSSI_BUFSIZE];
        private int mCurrIndex = 0;
        private int mLastIndex = 0;

        synchronized void addRssi(int rssi) {
            if (rssi == 0) {
                return;
            }
            // RSSI_BUFSIZE must stay a power of two for this mask to wrap; e.g. the 65th sample
            // (mCurrIndex 64) overwrites slot 0.
            int index = mCurrIndex & RSSI_IDXMASK;
            mRssi[index] = rssi;
            mCurrIndex++;
            mNeedCalc = true;
        }

        synchronized void calculate() {
            int buflen = Math.min(mCurrIndex, RSSI_BUFSIZE);
            // The result is zero only when mCurrIndex is zero, that is, before any sample or right
            // after clearHistory.
            int calcLen = Math.max(Math.min(mCurrIndex - mLastIndex, RSSI_SHORTWINDOW), buflen);
            int index;

            if (calcLen == 0) {
                // Nothing to do
                return;
            }

            index = mCurrIndex - 1;
            int calcIx = 0;
            long totalRssi = 0;
            long sumOfSquares = 0;
            for ( ;  calcIx < calcLen;  index--, calcIx++) {
                int rssi = mRssi[index & RSSI_IDXMASK];
                totalRssi += rssi;
                sumOfSquares += rssi * rssi;
            }
            // Long division truncates toward zero: a total of -131 over 2 samples gives -65.
            int meanRssi = (int)(totalRssi / calcLen);
            if (calcIx < buflen) {
                for ( ;  calcIx < buflen;  index--, calcIx++) {
                    int rssi = mRssi[index & RSSI_IDXMASK];
                    totalRssi += rssi;
                    sumOfSquares += rssi * rssi;
                }
            }
            double filteredMeanRssi = (double)totalRssi / buflen;
            double avg = filteredMeanRssi;
            // Population standard deviation taken as the mean of squares minus the squared mean.
            double dev = Math.sqrt(((double)sumOfSquares / buflen) - (avg * avg));
            double fMin = avg - dev;
            double fMax = avg + dev;

            // drop samples outside one standard deviation from the mean
            index = mCurrIndex - 1;
            int keptCount = buflen;
            for (calcIx = 0;  calcIx < buflen;  index--, calcIx++) {
                int rssi = mRssi[index & RSSI_IDXMASK];
                // The comparisons are strict, so samples exactly one deviation away are kept; e.g.
                // -60, -60, -70, -70 give mean -65 and deviation 5, and none is dropped.
                if (rssi < fMin || fMax < rssi) {
                    totalRssi -= rssi;
                    keptCount--;
                }
            }
            // If every sample were dropped, the full-buffer mean stays, which avoids dividing by
            // zero.
            if (keptCount > 0) {
                filteredMeanRssi = (double)totalRssi / keptCount;
            }

            mMeanRssi = meanRssi;
            // Proximity uses the filtered mean truncated to int, while mMeanRssi holds the
            // unfiltered mean.
            mProximity = ProximityDeterminer.determine(mDevice, (int)filteredMeanRssi, mMeasuredPower);
            double dbDiff = filteredMeanRssi - mMeasuredPower;
            // Evaluates 10^(-(rssi - power)/20); e.g. a filtered -69 against a power of -59 gives
            // 10^0.5, about 3.16, and equal values give 1.0.
            mAccuracy = Math.pow(10d, 0d - ((0 * 2 + dbDiff) / (10 * 2)));
            mLastIndex = mCurrIndex;
            mNeedCalc = false;
        }

        synchronized void clearHistory() {
            // Resetting the counters makes the old slots unreachable without zeroing the array;
            // the outer results go back to their initial values.
            mLastIndex = 0;
            mCurrIndex = 0;
            mAccuracy = -1.0;
            mMeanRssi = 0;
            mProximity = Beacon.Proximity.Unknown;
            mNeedCalc = false;
        }
    }
}
