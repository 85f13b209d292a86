/*
 * Checks ByteUtils' bounds check, range comparison and byte-order reversal against fixed inputs,
 * with no Android runtime involved.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ByteUtilsTest {

    @Test
    public void rangeCheckPassesRangesInsideAndRefusesOthers() {
        // Arguments are size, offset and count. A range passes when offset and count are
        // non-negative and offset + count ≤ size, as in 4 + 6 = 10 and 10 + 0 = 10.
        ByteUtils.checkOffsetAndCount(10, 4, 6);
        ByteUtils.checkOffsetAndCount(10, 10, 0);
        // Each row breaks one rule: a negative offset, a negative count, an offset past the size,
        // 4 + 7 = 11 > 10, and 1 + Long.MAX_VALUE overflowing. The message must name all three
        // values.
        long[][] bad = {{10, -1, 1}, {10, 1, -1}, {10, 11, 0}, {10, 4, 7}, {10, 1, Long.MAX_VALUE}};
        for (long[] b : bad) {
            try {
                ByteUtils.checkOffsetAndCount(b[0], b[1], b[2]);
                fail("accepted offset " + b[1] + " count " + b[2]);
            } catch (ArrayIndexOutOfBoundsException expected) {
                assertEquals("size=10 offset=" + b[1] + " byteCount=" + b[2], expected.getMessage());
            }
        }
    }

    @Test
    public void rangeEqualsComparesOnlyTheRanges() {
        byte[] a = {1, 2, 3, 4};
        byte[] b = {9, 2, 3, 5};
        // Offset 1 with length 2 compares {2, 3} with {2, 3}. Length 3 reaches 4 against 5. Length
        // 4 from offset 1 runs past the four-byte array and throws.
        assertTrue(ByteUtils.rangeEquals(a, 1, b, 1, 2));
        assertFalse(ByteUtils.rangeEquals(a, 1, b, 1, 3));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> ByteUtils.rangeEquals(a, 1, a, 1, 4));
    }

    @Test
    public void byteReversals() {
        // The bytes are reversed, so 0x11223344 becomes 0x44332211 and the sign byte moves, as in
        // 0xfffffffe becoming 0xfeffffff.
        assertEquals(0x44332211, ByteUtils.reverseBytesInt(0x11223344));
        assertEquals(0x000000ff, ByteUtils.reverseBytesInt(0xff000000));
        assertEquals(0xfeffffff, ByteUtils.reverseBytesInt(0xfffffffe));
        assertEquals((short) 0x2211, ByteUtils.reverseBytesShort((short) 0x1122));
        assertEquals((short) 0x00ff, ByteUtils.reverseBytesShort((short) 0xff00));
    }
}
