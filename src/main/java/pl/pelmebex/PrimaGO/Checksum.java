/*
 * Computes a one-byte CRC over the UTF-8 bytes of a string. Each byte is folded in most
 * significant bit first, with eight shift steps per byte.
 */
package pl.pelmebex.PrimaGO;

import java.nio.charset.StandardCharsets;

/**
 * Checksum of an SMS frame, written as two hex digits after "(" and compared on its low 8 bits.
 * The panel's own algorithm is not known here: this is CRC-8 (polynomial 0x07, initial value 0)
 * over the text's bytes.
 */
final class Checksum {
    static byte compute(String text) {
        int crc = 0;
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            // The mask with 0xff stops a negative byte from sign-extending into the upper bits of
            // crc.
            crc ^= b & 0xff;
            for (int i = 0; i < 8; i++)
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xff : (crc << 1) & 0xff;
        }
        return (byte) crc;
    }
}
