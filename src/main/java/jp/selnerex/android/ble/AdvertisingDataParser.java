/*
 * Walks a BLE advertising payload as a chain of length-type-value records. It reports three record
 * kinds to a ParserListener: 128-bit service class UUID bytes, the TX power level, and
 * manufacturer data split into a little-endian company ID and its payload. Any other type is
 * skipped by its remaining length, as is any record that fails its case's length check or arrives
 * with a null listener. All reads share one DataInputStream, so each case must leave len equal to
 * the bytes it did not consume; that way the final skip lands on the next record.
 */
package jp.selnerex.android.ble;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class AdvertisingDataParser {

    private static final String LOG_NAME = AdvertisingDataParser.class.getSimpleName();

    public interface ParserListener {

        void setServiceUUID(byte[] bytes);

        void setTxPowerLevel(byte txPowerLevel);

        void setManufacturerSpecificData(int companyId, byte[] manufacturerSpecificData);
    }

    private static final int AD_TYPE_FLAGS = 0x01;
    private static final int AD_TYPE_SERVICE_CLASS_UUID_INCOMPLETE16 = 0x02;
    private static final int AD_TYPE_SERVICE_CLASS_UUID_COMPLETE16 = 0x03;
    private static final int AD_TYPE_SERVICE_CLASS_UUID_COMPLETE32 = 0x05;
    private static final int AD_TYPE_SERVICE_CLASS_UUID_COMPLETE128 = 0x07;
    private static final int AD_TYPE_LOCAL_NAME_SHORTENED = 0x08;
    private static final int AD_TYPE_LOCAL_NAME_COMPLETE = 0x09;
    private static final int AD_TYPE_TX_POWER_LEVEL = 0x0A;
    private static final int AD_TYPE_MANIFACTURE_SPECIFIC_DATA = 0xFF;

    /**
     * Stops at the first zero length byte. If the array ends before one, readUnsignedByte throws
     * EOFException, as it does for a record cut short. A null listener means every record is
     * skipped.
     */
    public void parse(byte[] data, ParserListener listener) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

        int len;
        while ((len = in.readUnsignedByte()) >= 1) {
            // Masked to 0..255 so 0xFF matches the manufacturer case instead of reading as -1.
            int type = in.readByte() & 0xff;
            // The length byte also counts the type byte, so after this len is the payload size.
            // For example, record 02 0A C5 leaves len 1 and reports TX power 0xC5 as byte -59.
            len--;
            switch (type) {
                case AD_TYPE_FLAGS:
                    break;

                case AD_TYPE_SERVICE_CLASS_UUID_INCOMPLETE16:
                case AD_TYPE_SERVICE_CLASS_UUID_COMPLETE16:
                case AD_TYPE_SERVICE_CLASS_UUID_COMPLETE32:
                    break;

                case AD_TYPE_SERVICE_CLASS_UUID_COMPLETE128:
                    if (len > 1 && listener != null) {
                        listener.setServiceUUID(readBytes(in, len));
                        // Marks the payload as consumed so the skip below does nothing.
                        len = 0;
                    }
                    break;

                case AD_TYPE_LOCAL_NAME_COMPLETE:

                    break;

                case AD_TYPE_TX_POWER_LEVEL:
                    if (len == 1 && listener != null) {
                        listener.setTxPowerLevel((byte) in.readUnsignedByte());
                        len = 0;
                    }
                    break;


                case AD_TYPE_MANIFACTURE_SPECIFIC_DATA:
                    // Needs more than the two company ID bytes, so at least one payload byte; len
                    // - 2 bytes follow the ID.
                    if (len > 2 && listener != null) {
                        int companyId = readUnsignedShortLE(in);
                        listener.setManufacturerSpecificData(companyId, readBytes(in, len - 2));
                        len = 0;
                    }
                    break;
            }

            // skip rest data
            if (len > 0) {
                ensureSkip(in, len);
            }
        }
    }

    private byte[] readBytes(InputStream in, int len) throws IOException {
        final byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            int b = in.read();
            if (b == -1) {
                throw new IOException("Unexpected EOF.");
            }
            result[i] = (byte) (b & 0xff);
        }
        return result;
    }

    /**
     * Company ID is little-endian: bytes 34 12 give 0x1234.
     */
    private int readUnsignedShortLE(DataInputStream in) throws IOException {
        int lsb = in.readByte();
        int msb = in.readByte();
        return lsb & 0xff | (msb & 0xff) << 8;
    }

    /**
     * skipBytes may skip fewer bytes when the stream runs out; a short skip becomes an
     * EOFException.
     */
    private void ensureSkip(DataInputStream in, int len) throws IOException {
        if (in.skipBytes(len) != len) {
            throw new EOFException("Unexpected EOF.");
        }
    }
}
