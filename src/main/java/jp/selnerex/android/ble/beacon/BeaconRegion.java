/*
 * Describes a set of beacons to monitor: a UUID, an optional major and minor where -1 means any
 * value, a required identifier, and three notification flags. The public constructors require
 * major and minor to be in 0..65535 or -1, and allow a minor only when a major is given.
 * regionMatch applies the same wildcard rule to a Beacon. Equality and hashing use UUID, major,
 * minor and identifier only. The region can be cloned or sent through a Parcel together with its
 * flags.
 */
package jp.selnerex.android.ble.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * [ja] ビーコン領域
 */
public class BeaconRegion implements Cloneable, Parcelable {
    private static final String LOG_NAME = BeaconRegion.class.getSimpleName() + ".";
    private static final String LOG_TAG = DebugUtils.LOG_TAG;
    private static final boolean DEBUG = DebugUtils.DEBUG;
    @SuppressWarnings("unused")
    private static final boolean VERBOSE = false;
    /**
     * Inclusive bounds for a given major or minor, the unsigned 16-bit range.
     */
    public static final int VALID_MAX = 65535;
    public static final int VALID_MIN = 0;
    /**
     * Marks major or minor as unspecified; regionMatch then accepts any value there.
     */
    public static final int DEFAULT = -1;

    /*
     * 領域ステータス
     */
    public enum RegionState {
        Unknown, // 不明
        Inside, // 領域内
        Outside // 領域外
    }

    /**
     * Entry and exit notifications start on; the display flag starts off.
     */
    private boolean mNotifyOnEntry = true;

    private boolean mNotifyOnExit = true;

    private boolean mNotifyOnDisplay = false;

    private final UUID mUuid;

    private final int mMajor;

    private final int mMinor;

    private final String mIdentifier;

    /**
     * Major と Minor の情報を指定して監視対象領域を作成します．
     *
     * @param uuid       Proximity
     * @param major      -1を指定した場合，この情報はマッチングするときに無視されます
     * @param minor      -1を指定した場合，この情報はマッチングするときに無視されます
     * @param identifier 覚えやすい名前
     * @throws NullPointerException
     * @throws IllegalArgumentException
     */
    public BeaconRegion(UUID uuid, final int major, final int minor, String identifier)
            throws NullPointerException, IllegalArgumentException {
        // Nulls are rejected before any range check, so a null UUID with a bad major throws
        // NullPointerException rather than IllegalArgumentException.
        if (uuid == null || identifier == null) {
            throw new NullPointerException();
        }
        // For example, (uuid, 5, -1) is accepted. (uuid, 70000, -1) and (uuid, 5, 70000) fail the
        // range checks. (uuid, -1, 3) fails because a minor needs a major.
        if (major != DEFAULT) {
            if (major < VALID_MIN || VALID_MAX < major) {
                throw new IllegalArgumentException("invalid major value");
            }
            if (minor != DEFAULT && (minor < VALID_MIN || VALID_MAX < minor)) {
                throw new IllegalArgumentException("invalid minor value");
            }
        } else if (minor != DEFAULT) {
            throw new IllegalArgumentException("invalid minor for implicit major");
        }
        mUuid = uuid;
        mMajor = major;
        mMinor = minor;
        mIdentifier = identifier;

    }

    /**
     * Major と Minor の情報を指定せずに監視対象領域を作成します．
     *
     * @param uuid       Proximity
     * @param identifier 覚えやすい名前
     * @throws NullPointerException
     * @throws IllegalArgumentException
     */
    public BeaconRegion(UUID uuid, String identifier) throws NullPointerException,
            IllegalArgumentException {
        this(uuid, DEFAULT, DEFAULT, identifier);
    }

    /**
     * Minor の情報を指定せずに監視対象領域を作成します．
     *
     * @param uuid       Proximity
     * @param major      -1を指定した場合，この情報はマッチングするときに無視されます
     * @param identifier 覚えやすい名前
     * @throws NullPointerException
     * @throws IllegalArgumentException
     */
    public BeaconRegion(UUID uuid, final int major, String identifier) throws NullPointerException,
            IllegalArgumentException {
        this(uuid, major, DEFAULT, identifier);
    }

    /**
     * 識別子を取得
     */
    public String getIdentifier() {
        return mIdentifier;
    }

    /**
     * UUIDの取得
     */
    public UUID getUuid() {
        return mUuid;
    }

    /**
     * Majorの取得
     */
    public int getMajor() {
        return mMajor;
    }

    /**
     * Minorの取得
     */
    public int getMinor() {
        return mMinor;
    }

    /**
     * 領域内検知通知設定
     */
    public void setNotifyOnEntry(boolean enabled) {
        mNotifyOnEntry = enabled;
    }

    /**
     * 領域内検知通知状態取得
     */
    public boolean getNotifyOnEntry() {
        return mNotifyOnEntry;
    }

    /**
     * 領域外検知通知設定
     */
    public void setNotifyOnExit(boolean enabled) {
        mNotifyOnExit = enabled;
    }

    /*
     * 領域外検知通知状態取得
     */
    public boolean getNotifyOnExit() {
        return mNotifyOnExit;
    }

    /**
     * リージョン状態通知設定
     */
    public void setNotifyEntryStateOnDisplay(boolean enabled) {
        mNotifyOnDisplay = enabled;
    }

    /**
     * リージョン状態通知取得
     */
    public boolean getNotifyEntryStateOnDisplay() {
        return mNotifyOnDisplay;
    }

    /*
     * 文字列
     */
    @Override
    public String toString() {
        // -1 is printed zero-padded with its sign, as -0001.
        return String.format("Region[%s:%05d:%05d]%d,%d,%d:%s", getUuid(), getMajor(), getMinor(),
                getNotifyOnEntry() ? 1 : 0, getNotifyOnExit() ? 1 : 0,
                getNotifyEntryStateOnDisplay() ? 1 : 0, getIdentifier());
    }

    /**
     * ビーコンがこの領域に一致するか判定
     */
    boolean regionMatch(Beacon beacon) {
        // Wildcards never apply to the UUID, which must always match. For example, region (u, 5,
        // -1) matches beacons (u, 5, 0) and (u, 5, 9) but not (u, 6, 0).
        if (!mUuid.equals(beacon.getUuid())) {
            return false;
        }
        if (mMajor != BeaconRegion.DEFAULT && mMajor != beacon.getMajor()) {
            return false;
        }

        if (mMinor != BeaconRegion.DEFAULT && mMinor != beacon.getMinor()) {
            return false;
        }
        return true;
    }

    /**
     * Notification flags are not compared, so regions differing only in them are equal; hashCode
     * is made from the same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (!(o instanceof BeaconRegion)) {
            return false;
        }
        BeaconRegion compare = (BeaconRegion) o;
        if (mMajor != compare.mMajor) {
            return false;
        }
        if (mMinor != compare.mMinor) {
            return false;
        }
        // The public constructors reject a null identifier or UUID, but the Parcel constructor
        // does not check, so both are compared null-safely here.
        if (mIdentifier != null) {
            if (!mIdentifier.equals(compare.mIdentifier)) {
                return false;
            }
        } else {
            if (compare.mIdentifier != null) {
                return false;
            }
        }
        if (mUuid != null) {
            if (!mUuid.equals(compare.mUuid)) {
                return false;
            }
        } else {
            if (compare.mUuid != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so regions that differ only in notification flags hash
        // alike.
        int result = 31 * mMajor + mMinor;
        result = 31 * result + (mIdentifier != null ? mIdentifier.hashCode() : 0);
        return 31 * result + (mUuid != null ? mUuid.hashCode() : 0);
    }

    /**
     * Shallow copy: the UUID and identifier references are shared while the flags are copied, so
     * changing a flag on the clone leaves the original unchanged.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public static final Creator<BeaconRegion> CREATOR = new Creator<BeaconRegion>() {

        @Override
        public BeaconRegion createFromParcel(Parcel in) {
            return new BeaconRegion(in);
        }

        @Override
        public BeaconRegion[] newArray(int size) {
            return new BeaconRegion[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes. Each boolean travels as one byte, with 1 for true
     * and 0 for false.
     */
    protected BeaconRegion(Parcel in) {
        mUuid = (UUID) in.readSerializable();
        mMajor = in.readInt();
        mMinor = in.readInt();
        mIdentifier = in.readString();
        mNotifyOnEntry = in.readByte() != 0;
        mNotifyOnExit = in.readByte() != 0;
        mNotifyOnDisplay = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mUuid);
        dest.writeInt(mMajor);
        dest.writeInt(mMinor);
        dest.writeString(mIdentifier);
        dest.writeByte((byte) (mNotifyOnEntry ? 1 : 0));
        dest.writeByte((byte) (mNotifyOnExit ? 1 : 0));
        dest.writeByte((byte) (mNotifyOnDisplay ? 1 : 0));
    }
}
