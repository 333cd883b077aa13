/*
 * Computes the MD5 digest of a byte array in one pass and returns it as 32 lowercase hex digits.
 * The message is packed into a padded int buffer, and each 64-byte block is mixed through four
 * rounds of sixteen steps using the stepF to stepI helpers. The four state words are then written
 * out in little-endian byte order.
 */
package unnamed;

/**
 * MD5 algorithm implementation.
 *
 */
public final class Md5 {

    // initial MD5 state words
    private static final int A = 0x67452301, B = 0xefcdab89, C = 0x98badcfe, D = 0x10325476;

    // number of 32 bit integer values in the MD5 buffer
    private static final int MD5SIZE = 16;

    /**
     * Calculate the MD5 hash for a given byte array.
     * 
     * @param message
     *            the message to calculate the MD5 hash of.
     * @return the MD5 hash as 32 lowercase hex digits.
     */
    public static String digestHex(byte[] message) {
        final int origLength = message.length;
        int a = A, b1 = B, c = C, d = D;
        int aa, bb, cc, dd;
        // Sizes the buffer to whole 64-byte blocks with room for the 0x80 marker and the 8-byte
        // length: 55 bytes gives (55 + 72) / 64 = 1 block, while 56 bytes gives 128 / 64 = 2
        // blocks. Empty input still gets one block.
        int mBuf[] = new int[MD5SIZE * ((origLength + 72) / 64)];

        for (int i = 0; i < origLength; i++) {
            // Packs bytes little-endian into ints: byte 5 lands in word 5 >> 2 = 1 at bit (5 & 3)
            // * 8 = 8. Masking with 0xff keeps negative bytes from sign-extending into the higher
            // bits.
            mBuf[i >> 2] |= (message[i] & 0xff) << ((i & 0x3) << 3);
        }

        // setup padding
        mBuf[origLength >> 2] |= 0x80 << ((origLength & 0x3) << 3);
        // The bit count goes into the second-to-last word and the last word stays zero, so a
        // 3-byte message stores 24 there; the 0x80 marker above sits right after the last byte, at
        // bit 24 of word 0 for that same message.
        mBuf[mBuf.length - 2] = origLength << 3;

        // Each pass consumes sixteen words, one 64-byte block, and starts from the state left by
        // the previous block.
        for (int k = 0; k < mBuf.length; k += MD5SIZE) {
            // save state
            aa = a;
            bb = b1;
            cc = c;
            dd = d;

            /* Round 1 */

            a = stepF(a, b1, c, d, mBuf[k + 0], 7, 0xd76aa478);
            // Each step rewrites one state word, cycling a, d, c, b1, and passes the other three
            // in rotated order so every step sees the newest values.
            d = stepF(d, a, b1, c, mBuf[k + 1], 12, 0xe8c7b756);
            c = stepF(c, d, a, b1, mBuf[k + 2], 17, 0x242070db);
            b1 = stepF(b1, c, d, a, mBuf[k + 3], 22, 0xc1bdceee);

            a = stepF(a, b1, c, d, mBuf[k + 4], 7, 0xf57c0faf);
            d = stepF(d, a, b1, c, mBuf[k + 5], 12, 0x4787c62a);
            c = stepF(c, d, a, b1, mBuf[k + 6], 17, 0xa8304613);
            b1 = stepF(b1, c, d, a, mBuf[k + 7], 22, 0xfd469501);

            a = stepF(a, b1, c, d, mBuf[k + 8], 7, 0x698098d8);
            d = stepF(d, a, b1, c, mBuf[k + 9], 12, 0x8b44f7af);
            c = stepF(c, d, a, b1, mBuf[k + 10], 17, 0xffff5bb1);
            b1 = stepF(b1, c, d, a, mBuf[k + 11], 22, 0x895cd7be);

            a = stepF(a, b1, c, d, mBuf[k + 12], 7, 0x6b901122);
            d = stepF(d, a, b1, c, mBuf[k + 13], 12, 0xfd987193);
            c = stepF(c, d, a, b1, mBuf[k + 14], 17, 0xa679438e);
            b1 = stepF(b1, c, d, a, mBuf[k + 15], 22, 0x49b40821);

            /* Round 2 */

            a = stepG(a, b1, c, d, mBuf[k + 1], 5, 0xf61e2562);
            // Rounds differ only in mixing function, shift amounts and the order in which the
            // block's sixteen words are read.
            d = stepG(d, a, b1, c, mBuf[k + 6], 9, 0xc040b340);
            c = stepG(c, d, a, b1, mBuf[k + 11], 14, 0x265e5a51);
            b1 = stepG(b1, c, d, a, mBuf[k + 0], 20, 0xe9b6c7aa);

            a = stepG(a, b1, c, d, mBuf[k + 5], 5, 0xd62f105d);
            d = stepG(d, a, b1, c, mBuf[k + 10], 9, 0x02441453);
            c = stepG(c, d, a, b1, mBuf[k + 15], 14, 0xd8a1e681);
            b1 = stepG(b1, c, d, a, mBuf[k + 4], 20, 0xe7d3fbc8);

            a = stepG(a, b1, c, d, mBuf[k + 9], 5, 0x21e1cde6);
            d = stepG(d, a, b1, c, mBuf[k + 14], 9, 0xc33707d6);
            c = stepG(c, d, a, b1, mBuf[k + 3], 14, 0xf4d50d87);
            b1 = stepG(b1, c, d, a, mBuf[k + 8], 20, 0x455a14ed);

            a = stepG(a, b1, c, d, mBuf[k + 13], 5, 0xa9e3e905);
            d = stepG(d, a, b1, c, mBuf[k + 2], 9, 0xfcefa3f8);
            c = stepG(c, d, a, b1, mBuf[k + 7], 14, 0x676f02d9);
            b1 = stepG(b1, c, d, a, mBuf[k + 12], 20, 0x8d2a4c8a);

            /* Round 3 */

            a = stepH(a, b1, c, d, mBuf[k + 5], 4, 0xfffa3942);
            d = stepH(d, a, b1, c, mBuf[k + 8], 11, 0x8771f681);
            c = stepH(c, d, a, b1, mBuf[k + 11], 16, 0x6d9d6122);
            b1 = stepH(b1, c, d, a, mBuf[k + 14], 23, 0xfde5380c);

            a = stepH(a, b1, c, d, mBuf[k + 1], 4, 0xa4beea44);
            d = stepH(d, a, b1, c, mBuf[k + 4], 11, 0x4bdecfa9);
            c = stepH(c, d, a, b1, mBuf[k + 7], 16, 0xf6bb4b60);
            b1 = stepH(b1, c, d, a, mBuf[k + 10], 23, 0xbebfbc70);

            a = stepH(a, b1, c, d, mBuf[k + 13], 4, 0x289b7ec6);
            d = stepH(d, a, b1, c, mBuf[k + 0], 11, 0xeaa127fa);
            c = stepH(c, d, a, b1, mBuf[k + 3], 16, 0xd4ef3085);
            b1 = stepH(b1, c, d, a, mBuf[k + 6], 23, 0x04881d05);

            a = stepH(a, b1, c, d, mBuf[k + 9], 4, 0xd9d4d039);
            d = stepH(d, a, b1, c, mBuf[k + 12], 11, 0xe6db99e5);
            c = stepH(c, d, a, b1, mBuf[k + 15], 16, 0x1fa27cf8);
            b1 = stepH(b1, c, d, a, mBuf[k + 2], 23, 0xc4ac5665);

            /* Round 4 */

            a = stepI(a, b1, c, d, mBuf[k + 0], 6, 0xf4292244);
            d = stepI(d, a, b1, c, mBuf[k + 7], 10, 0x432aff97);
            c = stepI(c, d, a, b1, mBuf[k + 14], 15, 0xab9423a7);
            b1 = stepI(b1, c, d, a, mBuf[k + 5], 21, 0xfc93a039);

            a = stepI(a, b1, c, d, mBuf[k + 12], 6, 0x655b59c3);
            d = stepI(d, a, b1, c, mBuf[k + 3], 10, 0x8f0ccc92);
            c = stepI(c, d, a, b1, mBuf[k + 10], 15, 0xffeff47d);
            b1 = stepI(b1, c, d, a, mBuf[k + 1], 21, 0x85845dd1);

            a = stepI(a, b1, c, d, mBuf[k + 8], 6, 0x6fa87e4f);
            d = stepI(d, a, b1, c, mBuf[k + 15], 10, 0xfe2ce6e0);
            c = stepI(c, d, a, b1, mBuf[k + 6], 15, 0xa3014314);
            b1 = stepI(b1, c, d, a, mBuf[k + 13], 21, 0x4e0811a1);

            a = stepI(a, b1, c, d, mBuf[k + 4], 6, 0xf7537e82);
            d = stepI(d, a, b1, c, mBuf[k + 11], 10, 0xbd3af235);
            c = stepI(c, d, a, b1, mBuf[k + 2], 15, 0x2ad7d2bb);
            b1 = stepI(b1, c, d, a, mBuf[k + 9], 21, 0xeb86d391);

            // Adding the saved words back makes each block's result depend on every earlier block.
            a += aa;
            b1 += bb;
            c += cc;
            d += dd;
        }

        // convert to HEX
        char[] digestHex = new char[32];

        char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };

        // Emits each word's bytes lowest first, high nibble before low: a = 0x12345678 becomes
        // "78563412".
        int[] shifts = { 4, 0, 12, 8, 20, 16, 28, 24 };
        for (int i = 0; i < 8; i++) {
            digestHex[i] = hexDigits[(a >> shifts[i]) & 0xf];
            digestHex[i + 8] = hexDigits[(b1 >> shifts[i]) & 0xf];
            digestHex[i + 16] = hexDigits[(c >> shifts[i]) & 0xf];
            digestHex[i + 24] = hexDigits[(d >> shifts[i]) & 0xf];
        }

        return new String(digestHex);
    }

    /**
     * Every step adds the mixing result, the message word and the constant to w, rotates left by
     * s, then adds x; stepF takes bits of y where x is set and bits of z elsewhere.
     */
    private static int stepF(int w, int x, int y, int z, int data, int s, int t) {
        w += ((x & y) | (~x & z)) + data + t;
        return ((w << s) | (w >>> (32 - s))) + x;
    }

    /**
     * stepG takes bits of x where z is set and bits of y elsewhere.
     */
    private static int stepG(int w, int x, int y, int z, int data, int s, int t) {
        w += ((x & z) | (y & ~z)) + data + t;
        return ((w << s) | (w >>> (32 - s))) + x;
    }

    /**
     * stepH takes the bitwise parity of x, y and z.
     */
    private static int stepH(int w, int x, int y, int z, int data, int s, int t) {
        w += (x ^ y ^ z) + data + t;
        return ((w << s) | (w >>> (32 - s))) + x;
    }

    /**
     * stepI combines y with x OR NOT z by exclusive or.
     */
    private static int stepI(int w, int x, int y, int z, int data, int s, int t) {
        w += (y ^ (x | ~z)) + data + t;
        return ((w << s) | (w >>> (32 - s))) + x;
    }
}
