/*
 * Holds UTF-8 text as a window (offset, length) over a byte array, so substrings share the
 * parent's array without copying.
 */
package jre2;

import java.nio.charset.Charset;

public class StringUTF8 {
    final static Charset UTF8_CHARSET = Charset.forName("UTF-8");
    private byte[] bytes;
    private int offset;
    private int length;

    public StringUTF8(String s) {
        bytes = s.getBytes(UTF8_CHARSET);
        offset = 0;
        length = bytes.length;
    }

    /**
     * Requires offset < parent length, so it cannot make an empty tail view.
     */
    public StringUTF8(StringUTF8 parent, int offset) {
        if ((offset < 0) || (offset >= parent.length)) {
            throw new IndexOutOfBoundsException("offset out of bounds");
        }
        this.bytes = parent.bytes;
        this.offset = parent.offset + offset;
        this.length = parent.length - offset;
    }

    /**
     * Offsets are relative to the parent window. A parent at offset 5 with sub(2, 3) gives offset
     * 7 and length 3.
     */
    public StringUTF8(StringUTF8 parent, int offset, int length) {
        if ((length < 0) || (offset < 0) || (offset + length > parent.length)) {
            throw new IndexOutOfBoundsException("offset or length out of bounds");
        }
        this.bytes = parent.bytes;
        this.offset = parent.offset + offset;
        this.length = length;
    }

    /**
     * Wraps buf directly; later writes to buf show through this view.
     */
    public StringUTF8(byte[] buf, int offset, int length) {
        if ((length < 0) || (offset < 0) || (offset + length > buf.length)) {
            throw new IndexOutOfBoundsException("offset or length out of bounds");
        }
        this.bytes = buf;
        this.offset = offset;
        this.length = length;
    }

    public byte[] bytes() {
        return bytes;
    }

    public int offset() {
        return offset;
    }

    public int length() {
        return length;
    }

    public String toString() {
        // Decodes only the bytes inside the window.
        return new String(bytes, offset, length, UTF8_CHARSET);
    }
}
