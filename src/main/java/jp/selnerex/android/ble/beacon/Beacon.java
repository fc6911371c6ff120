/*
 * Holds one detected beacon: its UUID, major and minor, and the device that sent it. It also
 * carries RSSI, proximity, accuracy, measured power and scan time, copied from a ParsedBeaconData.
 * equals and hashCode use the device plus UUID, major and minor, so two readings from the same
 * sender compare equal whatever their signal values. Instances pass between components as a
 * Parcelable, written and read field by field in one fixed order. sortByAccuracy orders a list by
 * estimated distance.
 */
package jp.selnerex.android.ble.beacon;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * [ja] ビーコン実装クラス
 */
public class Beacon implements Parcelable {
    private static final String LOG_NAME = Beacon.class.getSimpleName() + ".";
    private static final String LOG_TAG = DebugUtils.LOG_TAG;
    private static final boolean DEBUG = DebugUtils.DEBUG;
    @SuppressWarnings("unused")
    private static final boolean VERBOSE = false;

    /**
     * The acceptable proximities that may be returned. WARNING: The proximity is an estimate based on the beacon broadcast power and current RSSI value.
     * Environmental factors may cause inaccuracies and beacons may appear farther away than they actually are.
     */
    public enum Proximity {
        Unknown, Immediate, Near, Far,
    }

    /**
     * Shared by every sortByAccuracy call; it holds no state.
     */
    private static BeaconAccuracyComparator sComparator = new BeaconAccuracyComparator();

    private final BluetoothDevice mDevice;

    private final UUID mUuid;

    private final int mMajor;

    private final int mMinor;

    /**
     * Estimated distance. It is -1 until set, and the comparator treats any negative value as
     * unknown.
     */
    private double mAccuracy = -1;

    private Proximity mProximity;

    private int mRssiAverage;

    /**
     * Measured power for the beacon, copied from ParsedBeaconData.getMeasuredPower.
     */
    private int mdBm;

    private long mScanTime;

    /**
     * Cache for toString, built on the first call from fields that are final and so never change.
     */
    private String mStr = null;

    /**
     * Sets only the identity fields; signal values keep their defaults, so accuracy stays -1
     * unless the caller sets it.
     */
    private Beacon(BluetoothDevice device, UUID uuid, int major, int minor) {
        mDevice = device;
        mUuid = uuid;
        mMajor = major;
        mMinor = minor;
    }

    Beacon(ParsedBeaconData data) {
        this(data.getDevice(), data.getUuid(), data.getMajor(), data.getMinor());
        mRssiAverage = data.getMeanRssi();
        mProximity = data.getProximity();
        mAccuracy = data.getAccuracy();
        mScanTime = data.getScanTime();
        mdBm = data.getMeasuredPower();
    }

    /**
     * UUIDを取得
     *
     * @return UUID
     */
    public UUID getUuid() {
        return mUuid;
    }

    /**
     * Majorの値を取得
     *
     * @return Major
     */
    public int getMajor() {
        return mMajor;
    }

    /**
     * Minorの値を取得
     *
     * @return Minor
     */
    public int getMinor() {
        return mMinor;
    }

    /**
     * ビーコンとの間隔を取得
     *
     * @return ビーコンとの間隔
     */
    public Proximity getProximity() {
        return mProximity;
    }

    /**
     * ビーコンとの距離を取得
     *
     * @return ビーコンとの距離
     */
    public double getAccuracy() {
        return mAccuracy;
    }

    /**
     * Rssi値を取得
     *
     * @return Rssi値
     */
    public int getRssi() {
        return mRssiAverage;
    }

    int getPeripheralMeasuredPower() {
        return mdBm;
    }

    long getScanTime() {
        return mScanTime;
    }

    BluetoothDevice getBluetoothDevice() {
        return mDevice;
    }

    /*
     * Beaconの文字列
     */
    @Override
    public String toString() {
        if (mStr == null) {
            // %05d zero-pads, so major 7 prints as 00007.
            mStr = String.format("Beacon[%s:%05d:%05d]%s", getUuid(), getMajor(), getMinor(), mDevice);
        }
        return mStr;
    }

    /*
     * Beaconの比較
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof Beacon)) {
            return false;
        }
        Beacon compare = (Beacon) o;
        BluetoothDevice device = compare.getBluetoothDevice();
        // Two null devices count as equal; a null device and a non-null one never do.
        if (device == null && mDevice != null || device != null && !device.equals(mDevice)) {
            return false;
        }
        if (!mUuid.equals(compare.getUuid())) {
            return false;
        }
        if (!(mMajor == compare.getMajor() && mMinor == compare.getMinor())) {
            return false;
        }
        return true;
    }

    /*
     * equalsと同じ値から作るハッシュ値
     */
    @Override
    public int hashCode() {
        // Built from the same four fields as equals, with a null device contributing 0, so equal
        // beacons hash alike.
        int result = 31 * mUuid.hashCode() + mMajor;
        result = 31 * result + mMinor;
        return 31 * result + (mDevice != null ? mDevice.hashCode() : 0);
    }

    /**
     * Sorts the given list in place, nearest first; beacons with unknown (negative) accuracy go to
     * the end.
     */
    public static void sortByAccuracy(List<Beacon> list) {
        Collections.sort(list, sComparator);
    }

    private static class BeaconAccuracyComparator implements Comparator<Beacon> {

        @Override
        public int compare(Beacon lhs, Beacon rhs) {
            // A negative accuracy becomes Double.MAX_VALUE so unknowns rank last. For example,
            // 0.5, -1, 2.0 sorts to 0.5, 2.0, -1, and two unknowns compare equal.
            double lhsAccuracy = lhs.mAccuracy;
            if (lhsAccuracy < 0) {
                lhsAccuracy = Double.MAX_VALUE;
            }
            double rhsAccuracy = rhs.mAccuracy;
            if (rhsAccuracy < 0) {
                rhsAccuracy = Double.MAX_VALUE;
            }
            double diff = lhsAccuracy - rhsAccuracy;
            if (diff < 0) {
                return -1;
            }
            if (diff == 0) {
                return 0;
            }
            return 1;
        }
    }

    public static final Creator<Beacon> CREATOR = new Creator<Beacon>() {

        @Override
        public Beacon createFromParcel(Parcel in) {
            return new Beacon(in);
        }

        @Override
        public Beacon[] newArray(int size) {
            return new Beacon[size];
        }
    };

    /**
     * Must read fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so a change on one side has to be mirrored on the other.
     */
    protected Beacon(Parcel in) {
        mDevice = in.readParcelable(ClassLoader.getSystemClassLoader());
        mUuid = (UUID) in.readSerializable();
        mMajor = in.readInt();
        mMinor = in.readInt();
        mAccuracy = in.readDouble();
        mProximity = (Proximity) in.readValue(ClassLoader.getSystemClassLoader());
        mdBm = in.readInt();
        mScanTime = in.readLong();

        mRssiAverage = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mDevice, 0);
        dest.writeSerializable(mUuid);
        dest.writeInt(mMajor);
        dest.writeInt(mMinor);
        dest.writeDouble(mAccuracy);
        // writeValue pairs with readValue in the Parcel constructor and can also carry a null
        // proximity.
        dest.writeValue(mProximity);
        dest.writeInt(mdBm);
        dest.writeLong(mScanTime);

        dest.writeInt(mRssiAverage);
    }
}
