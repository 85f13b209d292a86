/*
 * Static helpers for byte arrays and integers: comparing ranges of two arrays, checking an offset
 * and count against a size, swapping the byte order of int and short values, and rethrowing any
 * throwable without declaring it.
 */
package unnamed;

import java.nio.charset.Charset;

final class ByteUtils {
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    public static boolean rangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
        for (int i = 0; i < byteCount; i++) {
            if (a[i + aOffset] != b[i + bOffset]) return false;
        }
        return true;
    }
    public static void checkOffsetAndCount(long size, long offset, long byteCount) {
        // OR-ing offset and byteCount is negative if either one is, and comparing size - offset
        // with byteCount avoids computing offset + byteCount, which could overflow. For example,
        // size 10, offset 4 and count 7 fail because 6 < 7.
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(
                    String.format("size=%s offset=%s byteCount=%s", size, offset, byteCount));
        }
    }
    public static int reverseBytesInt(int i) {
        return ((i & 0xff) << 24)
                | ((i & 0xff00) << 8)
                | ((i & 0xff0000) >>> 8)
                | ((i & 0xff000000) >>> 24);
    }

    public static short reverseBytesShort(short s) {
        int unsigned = s & 0xffff;
        int reversed = ((unsigned & 0xff) << 8) | ((unsigned & 0xff00) >>> 8);
        return (short) reversed;
    }
    // Throws any throwable without the caller having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwUnchecked(Throwable toThrow) throws T {
        throw (T) toThrow;
    }
    public static void sneakyRethrow(Throwable throwable) {

        ByteUtils.<RuntimeException>throwUnchecked(throwable);
        // Never runs, because throwUnchecked always throws.
        throw null;
    }


}
