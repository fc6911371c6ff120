/*
 * Classifies a beacon's distance from its signal strength. Transmit power reported per Bluetooth
 * address is kept in a static concurrent map shared by all callers, and determine consults it on
 * each call. Without a reported power, determine compares RSSI to the beacon's measured power
 * against fixed ±10 dB bounds. With one, it computes path loss and corrects it by the gap between
 * the measured power and the value expected for that power level. It then checks the result
 * against Immediate, Near and Far limits for this device model, taken from an embedded JSON table
 * or, if no model matches, from a standard row.
 */
package jp.selnerex.android.ble.proximity;

import android.bluetooth.BluetoothDevice;
import android.os.Build;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.selnerex.android.ble.beacon.Beacon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ビーコンの RSSI と TxPowerLevel から近接距離を算出するクラス。<br>
 * {@link #reportTxPowerLevel} で出力電力を渡したことがあるビーコンは、
 * TxPowerLevel と RSSI の差から機種ごとのテーブルを元に距離が算出されます。<br>
 * そうでない場合は RSSI と Measured Power の差から算出されます。
 */
public class ProximityDeterminer {

    /**
     * Keyed by upper-cased address; reportTxPowerLevel writes two keys per device, and nothing in
     * this class removes entries.
     */
    private static Map<String, Byte> sTxPowerLevelMap = new ConcurrentHashMap<String, Byte>();
    /**
     * Built at class load from createTable rows, each giving a model three path-loss limits in dB
     * for Immediate, Near and Far; models are later matched against Build.MODEL ignoring case.
     */
    private static final String PATHLOSS_TABLE
            = "{\"Table\":["
            + createTable("302HW", 48, 68, 94)
            + createTable("304SH", 47, 67, 93)
            + createTable("305SH", 57, 77, 103)

            + createTable("401SO", 59, 74, 100)
            + createTable("402SH", 50, 77, 103)
            + createTable("6050F", 64, 83, 109)

            + createTable("AST21", 54, 74, 100)

            + createTable("CP-F50ak", 70, 90, 116)

            + createTable("F-02G", 60, 77, 103)
            + createTable("F-03G", 60, 75, 101)
            + createTable("F-05F", 52, 72, 98)
            + createTable("F-06F", 54, 74, 100)
            + createTable("FT142D", 53, 73, 99)

            + createTable("GT-I9505G", 50, 70, 96)

            + createTable("HTL23", 51, 71, 97)
            + createTable("HUAWEI G6-L22", 63, 83, 109)
            + createTable("HUAWEI P7-L10", 54, 74, 100)

            + createTable("K00Y", 57, 78, 104)
            + createTable("K010", 49, 69, 95)
            + createTable("K011", 45, 65, 91)
            + createTable("K014", 50, 70, 96)

            + createTable("KYY23", 52, 72, 98)
            + createTable("KYY24", 53, 73, 99)

            + createTable("Lenovo B8080-F", 56, 76, 101)
            + createTable("LG-D620", 54, 74, 100)

            + createTable("Nexus 9", 48, 69, 95)

            + createTable("SC-01F", 58, 78, 104)
            + createTable("SC-01G", 58, 76, 102)
            + createTable("SC-02F", 45, 65, 91)
            + createTable("SC-02G", 63, 84, 110)
            + createTable("SC-03G", 50, 73, 99)
            + createTable("SC-04E", 51, 71, 97)
            + createTable("SC-04F", 61, 81, 107)
            + createTable("SCL22", 54, 74, 100)
            + createTable("SCL23", 60, 80, 106)
            + createTable("SCL24", 54, 74, 100)
            + createTable("SCT21", 60, 84, 110)
            + createTable("SH-01G", 65, 77, 103)
            + createTable("SH-02G", 66, 76, 102)
            + createTable("SH-04F", 48, 68, 94)
            + createTable("SH-06F", 55, 75, 101)
            + createTable("SHIELD Tablet", 47, 72, 98)
            + createTable("SHL25", 53, 73, 99)
            + createTable("SM-T700", 63, 83, 109)
            + createTable("SM-T800", 51, 71, 97)

            + createTable("SO-01G", 51, 67, 93)
            + createTable("SO-03F", 58, 78, 104)
            + createTable("SO-04F", 58, 78, 104)
            + createTable("SO-05F", 54, 74, 100)
            + createTable("SOL25", 57, 77, 103)
            + createTable("SOL26", 58, 72, 98)
            + createTable("SOT21", 52, 72, 98)

            + createTable("Venue 8 3840", 49, 69, 95)

            + createTable("ZTE Blade Vec 4G", 59, 77, 103)
            + createTable("SHV-E300K", 52, 72, 98)
            + createTable("GT-I9500", 48, 68, 94)

            + createTable("SC-02E", 52, 75, 101)
            + createTable("LGL24", 54, 73, 99)
            + createTable("HUAWEI MT7-J1", 58, 78, 104)

            + createTable("Q5002", 59, 75, 101)
            + createTable("PC-TS508T1W", 53, 73, 99)
            + createTable("YOGA Tablet 2-830F", 50, 72, 98)

            + createTable("KYV31", 56, 72, 98)
            + createTable("SHV31", 47, 68, 94)
            + createTable("KYL23", 47, 67, 93)
            + createTable("403SC", 52, 70, 96)
            + createTable("401SH", 52, 79, 105)
            + createTable("KCP01K", 47, 70, 96)
            + createTable("M01", 52, 72, 98)
            + createTable("KYV32", 54, 71, 97)
            + createTable("KYV33", 60, 82, 108)
            + createTable("SHF31", 60, 80, 106)
            + createTable("ASUS_T00P", 52, 71, 97)

            + createTable("Nexus 6", 68, 94, 120)

            + createTable("403HW", 50, 69, 95)

            + createTable("Nexus 4", 52, 73, 99)
            + createTable("Nexus 5", 52, 75, 101)
            + createTable("Nexus 7", 56, 78, 104)

            + createTable("302KC", 48, 69, 95)
            + createTable("SO-02G", 44, 65, 91)
            + "]}"
            ;

    /**
     * Thresholds used when no row matches the current model.
     */
    private static final String STANDARD_PATHLOSS_TABLE
            = "{\"pathloss\":{\"I\":53,\"N\":73,\"F\":99}}";

    /**
     * デバイスと出力電力を渡します。次から近接判定に使用されます。
     *
     * @param device       ビーコンのBluetoothDevice
     * @param txPowerLevel ビーコンの出力電力 (TxPowerLevel)
     */
    public static void reportTxPowerLevel(BluetoothDevice device, byte txPowerLevel) {

        String address = device.getAddress().toUpperCase();
        // The first colon-separated field is parsed as hex, so the device and its address must be
        // non-null and well formed or this throws.
        int firstOctet = Integer.parseInt(address.split(":")[0], 16);
        // Setting the top two bits gives the random static address form; for example first octet
        // 0x12 becomes 0xD2, so 12:34:... is also stored as D2:34:....
        int variantOctet = (byte) (firstOctet | 0xC0) & 0xFF;
        // After the OR the value is at least 0xC0, so toHexString always yields two digits and the
        // replaced address keeps its length.
        String variantAddress = address.replaceFirst("[0-9A-F]{2}", Integer.toHexString(variantOctet)).toUpperCase();

        // ロケーションプライバシに対応
        sTxPowerLevelMap.put(address, txPowerLevel);
        sTxPowerLevelMap.put(variantAddress, txPowerLevel);
    }


    /**
     * 近接判定を行います。
     *
     * @param device        ビーコンのBluetoothDevice
     * @param rssi          ビーコンのRssi
     * @param measuredPower ビーコンの Measured Power
     * @return Proximity
     * @see Beacon
     */
    public static Beacon.Proximity determine(BluetoothDevice device, int rssi, int measuredPower) {

        // Looked up by the exact upper-cased address only; a device seen under either stored form
        // is found.
        Byte txPowerLevel = sTxPowerLevelMap.get(device.getAddress().toUpperCase());
        if (null == txPowerLevel) {
            // Example: RSSI -60 with measured power -72 gives 12, which is Immediate; 0 would be
            // Near and -15 Far.
            int pathloss = rssi - measuredPower;
            return 10 <= pathloss ? Beacon.Proximity.Immediate
                    : -10 <= pathloss ? Beacon.Proximity.Near
                    : Beacon.Proximity.Far;
        }

        // A larger value means a weaker signal: TxPowerLevel -12 with RSSI -60 gives 48.
        int pathloss = txPowerLevel - rssi; // Measured Power ではなく TxPowerLevel を基準に match している
        int diff = getMeasuredPowerDifference(txPowerLevel, measuredPower);

        int[] pathlossTable = getPathlossTable(getLocalPathlossTable());
        // A table missing any of I, N or F ends as Unknown.
        if (null == pathlossTable) {
            return Beacon.Proximity.Unknown;
        }

        // Each limit is shifted by diff. Continuing the example with measured power -70, diff is
        // -74 - (-70) = -4, so against the standard table Immediate needs a path loss of at most
        // 49, and 48 qualifies; anything beyond F + diff is Unknown.
        return pathloss <= pathlossTable[0] + diff ? Beacon.Proximity.Immediate
                : pathloss <= pathlossTable[1] + diff ? Beacon.Proximity.Near
                : pathloss <= pathlossTable[2] + diff ? Beacon.Proximity.Far
                : Beacon.Proximity.Unknown;
    }

    /**
     * TxPowerLevel と Measured Power の補正値を表から算出します。
     *
     * @param txPowerLevel TxPowerLevel
     * @param measuredPower Measured Power
     * @return diff
     */
    private static int getMeasuredPowerDifference(byte txPowerLevel, int measuredPower) {
        // Rows are {upper TxPowerLevel bound, expected measured power}, in ascending order. The
        // first row whose bound is at or above txPowerLevel wins.
        int[][] powers = {
                {-18, -77},
                {-14, -75},
                {-10, -74},
                { -6, -69},
                { -2, -65},
                {  2, -63},
        };
        // Stays 0 when txPowerLevel is above 2, which leaves the thresholds uncorrected.
        int diff = 0;

        for (int i = 0; i < powers.length; i++) {
            if (txPowerLevel <= powers[i][0]) {
                // Positive when the beacon's measured power is lower than expected, which raises
                // every limit in determine.
                diff = powers[i][1] - measuredPower;
                break;
            }
        }
        return diff;
    }

    /**
     * JSONObjectからI, N, Fを取り出します。
     *
     * @param table JSONObject
     * @return table
     */
    private static int[] getPathlossTable(JSONObject table) {

        if (null == table) {
            return null;
        }

        // determine reads only the first three slots, so the fourth stays at Byte.MIN_VALUE.
        int[] thresh = {Byte.MIN_VALUE, Byte.MIN_VALUE, Byte.MIN_VALUE, Byte.MIN_VALUE};
        try {
            thresh[0] = table.getInt("I");
            thresh[1] = table.getInt("N");
            thresh[2] = table.getInt("F");
        } catch (JSONException e) {
            return null;
        }

        return thresh;
    }

    /**
     * ローカルのPathlossTableからテーブルを取り出します。
     * 見つからない場合は標準のテーブルを使用します。
     */
    private static JSONObject getLocalPathlossTable() {
        // Table rows store models with an a: prefix, so the current model gets the same prefix
        // before comparing.
        String central = String.format("a:%s", Build.MODEL);

        JSONObject thresh = null;
        try {
            // The table string is parsed again on every call, so each determine with a known power
            // reparses the whole table.
            JSONObject json = new JSONObject(PATHLOSS_TABLE);
            JSONArray array = json.getJSONArray("Table");
            for (int i = 0; i < array.length(); i++) {
                JSONObject table = array.getJSONObject(i);
                // The comparison ignores case, so mixed-case names in the table still match
                // Build.MODEL.
                if (central.equalsIgnoreCase(table.getString("central"))) {
                    return table.getJSONObject("pathloss");
                }
            }
        } catch (JSONException e) {
            // ignore.
        }

        // Reached when no row matched or parsing the table failed.
        try {
            JSONObject json = new JSONObject(STANDARD_PATHLOSS_TABLE);
            thresh = json.getJSONObject("pathloss");
        } catch (JSONException e) {
            // Failsafe.
        }

        // Null only if the standard string fails to parse.
        return thresh;
    }

    private static String createTable(String model, int i, int n, int f) {
        // Each row ends with a comma so rows can be concatenated directly inside the array
        // brackets.
        return String.format("{\"central\":\"a:%s\",\"pathloss\":{\"I\":%d,\"N\":%d,\"F\":%d}},", model, i, n, f);
    }

}
