/*
 * Identifies a beacon or a group of beacons by UUID plus a 64-bit key, with major in the upper 32
 * bits and minor in the lower 32. A group ID has all its minor bits set, or all 64 bits for any
 * major. covers treats such IDs as wildcards over IDs with the same UUID.
 */
package jp.selnerex.android.ble.beacon;

import java.util.UUID;

/**
 * [ja] ビーコンの識別子
 */
class BeaconId {
    private static final String LOG_NAME = BeaconId.class.getSimpleName() + ".";
    private static final String LOG_TAG = DebugUtils.LOG_TAG;
    private static final boolean DEBUG = DebugUtils.DEBUG;
    @SuppressWarnings("unused")
    private static final boolean VERBOSE = false;

    static final long ALL_MINOR_MASK = 0xFFFFFFFFL;

    static final long ALL_MAJORMINOR = 0xFFFFFFFFFFFFFFFFL;

    protected final UUID mProximityUuid;

    protected final int mMajor;

    protected final int mMinor;

    protected final long mMajorMinor;

    BeaconId(UUID proximityUuid, int major, int minor) {
        mProximityUuid = proximityUuid;
        // Minor is masked to 32 bits so a negative minor cannot sign-extend into the major half.
        // Major 1 with minor 2 gives 0x0000000100000002; minor -1 gives 0x00000001FFFFFFFF.
        mMajorMinor = (((long) major) << 32) | (minor & ALL_MINOR_MASK);
        mMajor = major;
        mMinor = minor;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof BeaconId)) {
            return false;
        }
        BeaconId compare = (BeaconId) o;
        if (!mProximityUuid.equals(compare.mProximityUuid)) {
            return false;
        }
        // Compares the packed key, not mMajor and mMinor separately.
        if (mMajorMinor != compare.mMajorMinor) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit key into an int the same way Long.hashCode does.
        return 31 * mProximityUuid.hashCode() + (int) (mMajorMinor ^ (mMajorMinor >>> 32));
    }

    int getMajor() {
        return mMajor;
    }

    int getMinor() {
        return mMinor;
    }

    UUID getUuid() {
        return mProximityUuid;
    }

    boolean covers(BeaconId oneOf) {
        if (oneOf == null) {
            return false;
        }
        if (!mProximityUuid.equals(oneOf.mProximityUuid)) {
            return false;
        }
        if (mMajorMinor == oneOf.mMajorMinor) {
            return true;
        }
        // Matches when this ID is the whole-major group of the other: 0x0000000100000002 with its
        // minor bits set becomes 0x00000001FFFFFFFF.
        if (mMajorMinor == (oneOf.mMajorMinor | ALL_MINOR_MASK)) {
            return true;
        }
        if (mMajorMinor == ALL_MAJORMINOR) {
            return true;
        }
        return false;
    }

    /*
     * 他方のBeaconIdがこのBeaconIdを包含していればtrue。
     */
    boolean isOneOf(BeaconId others) {
        return others != null ? others.covers(this) : false;
    }

    /**
     * True for any key whose minor bits are all set, including ALL_MAJORMINOR.
     */
    static boolean isMajorGroup(long mask) {
        return (mask & ALL_MINOR_MASK) == ALL_MINOR_MASK;
    }

    /**
     * Treats -1 as a wildcard. (5, -1) gives 0x00000005FFFFFFFF, the same key the constructor
     * builds. Unlike the constructor, a major of -1 yields all ones whatever the minor.
     */
    static long joinMajorMinor(int major, int minor) {
        if (major == -1) {
            return ALL_MAJORMINOR;
        }
        if (minor == -1) {
            return (((long) major) << 32) | ALL_MINOR_MASK;
        }
        return (((long) major) << 32) | (ALL_MINOR_MASK & minor);
    }
}
