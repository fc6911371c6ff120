/*
 * Holds beacon id patterns keyed by proximity UUID, each UUID mapping to a list of major/minor
 * keys: exact ids, major-group keys or the ALL_MAJORMINOR wildcard. add puts the wildcard at the
 * front, major groups next and exact ids at the end, and a UUID is dropped once its list empties,
 * so no stored list is empty. matches accepts a beacon when its exact key, its group key or the
 * wildcard is listed, while contains checks only the exact key. The filter's own methods
 * synchronize on the map.
 */
package jp.selnerex.android.ble.beacon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

class ScanFilter extends HashMap<UUID, ArrayList<Long>> {

    private static final boolean DEBUG = false;
    private static final boolean VERBOSE = false;
    private static final String LOG_TAG = "BeaconSdk";
    private static final String LOG_NAME = ScanFilter.class.getSimpleName() + ".";

    /**
     * Not synchronized itself, but it delegates to the synchronized overload.
     */
    boolean add(BeaconId beacon) {
        return add(beacon.mProximityUuid, beacon.mMajorMinor);
    }

    synchronized boolean add(UUID proximityUuid, int major, int minor) {
        return add(proximityUuid, BeaconId.joinMajorMinor(major, minor));
    }

    /**
     * Returns true when the key is newly stored and false when it is already listed for that UUID.
     */
    synchronized boolean add(UUID proximityUuid, long majorMinor) {
        ArrayList<Long> grpList = get(proximityUuid);
        if (grpList == null) {
            grpList = new ArrayList<Long>();
            grpList.add(majorMinor);
            put(proximityUuid, grpList);
            return true;
        }
        if (grpList.contains(majorMinor)) {
            return false;
        }
        if (majorMinor == BeaconId.ALL_MAJORMINOR) {
            // wildcard
            grpList.add(0, majorMinor);
        }
        else if (BeaconId.isMajorGroup(majorMinor)) {
            // If the wildcard holds the head, the group goes right after it; otherwise the group
            // takes the head.
            if (grpList.get(0) == BeaconId.ALL_MAJORMINOR) {
                grpList.add(1, majorMinor);
            }
            else {
                grpList.add(0, majorMinor);
            }
        }
        else {
            grpList.add(majorMinor);
        }
        return true;
    }

    synchronized boolean remove(BeaconId beacon) {
        final UUID proximityUuid = beacon.mProximityUuid;
        final ArrayList<Long> grpList = get(proximityUuid);
        if (grpList != null && grpList.remove(beacon.mMajorMinor)) {
            // Dropping an emptied list keeps add from calling get(0) on an empty list.
            if (grpList.isEmpty()) {
                remove(proximityUuid);
            }
            return true;
        }
        return false;
    }

    synchronized boolean contains(BeaconId beacon) {
        final ArrayList<Long> grpList = get(beacon.mProximityUuid);
        if (grpList != null) {
            return grpList.contains(beacon.mMajorMinor);
        }
        return false;
    }

    synchronized boolean matches(BeaconId beacon) {
        final ArrayList<Long> grpList = get(beacon.mProximityUuid);
        if (grpList != null) {
            long majorMinor = beacon.mMajorMinor;
            // A beacon matches a group entry when setting the ALL_MINOR_MASK bits in its own key
            // gives that entry.
            long beaconMjGrp = BeaconId.ALL_MINOR_MASK | majorMinor;
            Iterator<Long> it = grpList.iterator();
            while (it.hasNext()) {
                final long key = it.next();
                if (key == majorMinor ||
                    key == beaconMjGrp ||
                    key == BeaconId.ALL_MAJORMINOR) {
                    return true;
                }
            }
        }
        return false;
    }
}
