/*
 * Encodes a byte array as Base64 text: each full 3-byte group becomes four 6-bit indices into
 * BASE64_ALPHABET, and a final group of one or two bytes is written out with padding bytes.
 */
package app.abtest;

public abstract class Base64Encoder {
    private static final boolean assertionsDisabled = true;
    public static final byte[] BASE64_ALPHABET = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};

    public static String encode(byte[] data) {
        int thirdBits = 0;
        int outPos = 0;
        int inPos = 0;
        int lineLength = 0;
        int finalPos = 0;
        byte[] alphabet = BASE64_ALPHABET;
        // Output holds four bytes per started 3-byte group; for 5 input bytes, (5 + 2) / 3 = 2
        // groups give 8 output bytes.
        byte[] out = new byte[((((data.length + 2) / 3) * 4) / Integer.MAX_VALUE) + (((data.length + 2) / 3) * 4)];
        // The loop runs only while at least three bytes remain, leaving a one- or two-byte tail
        // for the padded step below.
        while (inPos < data.length - 2) {
            int nextIn = inPos + 1;
            // Shifting left by 24 and then unsigned right drops sign extension, so each byte lands
            // as 8 unsigned bits in a 24-bit value; bytes 0x01, 0x02, 0x03 give 0x010203.
            int bits = (((data[inPos] << 24) >>> 8) | ((data[nextIn] << 24) >>> 16)) | ((data[inPos + 2] << 24) >>> 24);
            int pos = outPos + 1;
            // The top six bits are looked up first, then each lower 6-bit slice, masked with 63.
            out[outPos] = alphabet[bits >>> 18];
            outPos = pos + 1;
            out[pos] = alphabet[(bits >>> 12) & 63];
            int lastPos = outPos + 1;
            out[outPos] = alphabet[(bits >>> 6) & 63];
            out[lastPos] = alphabet[bits & 63];
            outPos = lastPos + 1;
            lineLength += 4;
            if (lineLength == Integer.MAX_VALUE) {
                out[outPos] = 10;
                outPos++;
                lineLength = 0;
            }
            inPos += 3;
        }
        // In the tail, missing bytes contribute zero bits to the 24-bit value.
        if (inPos < data.length) {
            int remaining = data.length - inPos;
            int firstBits = remaining > 0 ? (data[inPos] << 24) >>> 8 : 0;
            int secondBits = remaining > 1 ? (data[inPos + 1] << 24) >>> 16 : 0;
            int highBits = firstBits | secondBits;
            if (remaining > 2) {
                thirdBits = (data[inPos + 2] << 24) >>> 24;
            }
            int bits = highBits | thirdBits;
            // One leftover byte yields two symbols plus two padding bytes (61), so the output
            // length stays a multiple of four.
            if (remaining == 1) {
                int pos1 = outPos + 1;
                out[outPos] = alphabet[bits >>> 18];
                int pos2 = pos1 + 1;
                out[pos1] = alphabet[(bits >>> 12) & 63];
                out[pos2] = 61;
                out[pos2 + 1] = 61;
            } else if (remaining == 2) {
                int pos1 = outPos + 1;
                out[outPos] = alphabet[bits >>> 18];
                int pos2 = pos1 + 1;
                out[pos1] = alphabet[(bits >>> 12) & 63];
                int pos3 = pos2 + 1;
                out[pos2] = alphabet[(bits >>> 6) & 63];
                out[pos3] = 61;
            } else if (remaining == 3) {
                int pos1 = outPos + 1;
                out[outPos] = alphabet[bits >>> 18];
                int pos2 = pos1 + 1;
                out[pos1] = alphabet[(bits >>> 12) & 63];
                int pos3 = pos2 + 1;
                out[pos2] = alphabet[(bits >>> 6) & 63];
                out[pos3] = alphabet[bits & 63];
                outPos = pos3 + 1;
            }
            int newLineLength = lineLength + 4;
            if (newLineLength == Integer.MAX_VALUE) {
                out[outPos] = 10;
                outPos++;
            }
            finalPos = outPos;
        }
        if (!assertionsDisabled && finalPos != out.length) {
            throw new AssertionError();
        }
        // The whole buffer becomes a String decoded with the platform default charset.
        return new String(out, 0, out.length);
    }
}
