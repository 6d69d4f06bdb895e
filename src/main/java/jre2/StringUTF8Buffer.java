package jre2;

/**
 * Growable byte array that collects UTF-8 pieces for replacement output.
 */
public class StringUTF8Buffer {
    private byte[] bytes;
    private int fillLength = 0;

    public StringUTF8Buffer() {
        this(16);
    }

    public StringUTF8Buffer(int capacity) {
        bytes = new byte[capacity];
    }

    public void append(StringUTF8 x) {
        accommodate(x.length());
        System.arraycopy(x.bytes(), x.offset(), bytes, fillLength, x.length());
        fillLength += x.length();
    }

    public void append(byte x) {
        accommodate(1);
        bytes[fillLength] = x;
        fillLength += 1;
    }

    private void accommodate(int len) {
        if (bytes.length - fillLength < len) {
            // Grows to twice the needed room: capacity 16 with 10 filled and 10 more needed
            // becomes 52.
            int newCapacity = 2 * (len + bytes.length);
            byte[] newBytes = new byte[newCapacity];
            System.arraycopy(bytes, 0, newBytes, 0, fillLength);
            bytes = newBytes;
        }
    }

    public StringUTF8 toStringUTF8() {
        // Wraps the internal array without copying, limited to the filled length.
        return new StringUTF8(bytes, 0, fillLength);
    }
}
