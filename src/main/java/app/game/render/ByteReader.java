/*
 * Reads signed 32-bit and 16-bit integers from a byte array at a given offset. The byte order
 * comes from the static littleEndian flag, which is shared and mutable, so changing it affects
 * every later read.
 */
package app.game.render;

/**
 * Helper class for reading binary data from arrays.
 */
public class ByteReader
{
    // 0: byte order of readInt() / readShort() is big-endian (most significant byte first); otherwise little-endian
    public static int littleEndian = 1;

    public static int readInt(byte[] source, int offset)
    {
        // Masking with 0xff stops negative bytes from sign-extending into the higher bits. For
        // example, bytes 01 02 03 04 give 0x01020304 when the flag is 0 and 0x04030201 otherwise.
        // The bytes at offset through offset+3 must lie inside the array.
        if (littleEndian == 0)
            return
                    ((source[offset    ] & 0xff) << 24) |
                            ((source[offset + 1] & 0xff) << 16) |
                            ((source[offset + 2] & 0xff) <<  8) |
                            (source[offset + 3] & 0xff);
        else
            return
                    ((source[offset + 3] & 0xff) << 24) |
                            ((source[offset + 2] & 0xff) << 16) |
                            ((source[offset + 1] & 0xff) <<  8) |
                            (source[offset] & 0xff);
    }

    /**
     * The cast keeps the sign of the 16-bit value, so the bytes FF FF read as -1 in either order.
     */
    public static short readShort(byte[] source, int offset)
    {
        if (littleEndian == 0)
            return
                    (short) ((
                                    ((source[offset    ] & 0xff) <<  8) |
                                            (source[offset + 1] & 0xff)
                            ));
        else
            return
                    (short) ((
                                    ((source[offset + 1] & 0xff) <<  8) |
                                            (source[offset] & 0xff)
                            ));
    }
}
