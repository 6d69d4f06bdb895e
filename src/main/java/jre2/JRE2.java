/*
 * Wraps a regular expression compiled by the native JRE2 library, which is loaded when the class
 * initializes, behind a long handle. The pattern goes to native code as UTF-8 bytes, and the match
 * calls pass a byte array with a start position and length. They get back an int array of group
 * offset and length pairs, or null. Matcher drives these package-private methods, and split is
 * built on Matcher.find. Once close zeroes the handle, fullMatch, partialMatch and groupCount
 * throw IllegalStateException, so close must follow every use by this object and its matchers.
 */
package jre2;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JRE2 implements Closeable {
    /**
     * Handle to the native compiled pattern; zero means it has been freed.
     */
    private long nativeRE2ptr;
    private String regex;

    static {
        System.loadLibrary("JRE2");
    }

    public JRE2(String regex) throws JRE2Exception {
        nativeRE2ptr = compile(regex.getBytes(StringUTF8.UTF8_CHARSET), -1);
        this.regex = regex;
    }

    /**
     * options is passed to native compile unchanged; the one-argument constructor passes -1
     * instead.
     */
    public JRE2(String regex, int options) throws JRE2Exception {
        nativeRE2ptr = compile(regex.getBytes(StringUTF8.UTF8_CHARSET), options);
        this.regex = regex;
    }

    public String toString() {
        return regex;
    }

    /**
     * Zeroing the handle makes a second close do nothing, so free runs at most once per handle.
     */
    public void close() {
        if (nativeRE2ptr != 0) {
            free(nativeRE2ptr);
            nativeRE2ptr = 0;
        }
    }

    public Matcher matcher(String input) {
        return new Matcher(this, input);
    }

    public Matcher matcher(StringUTF8 input) {
        return new Matcher(this, input);
    }

    /**
     * Pieces are views sharing input's byte array. A positive limit caps the piece count, and the
     * last piece holds the rest of the input. Zero drops trailing empty pieces, and a negative
     * limit keeps them.
     */
    public StringUTF8[] split(StringUTF8 input, int limit) throws JRE2Exception {
        boolean hasLimit = (limit > 0);
        int prevEnd = 0;
        List<StringUTF8> pieces = new ArrayList<>();
        Matcher matcher = matcher(input);
        while (matcher.find()) {
            // An empty match at the start gives no leading empty piece.
            if (matcher.end() == 0) {
                continue;
            }
            if (!hasLimit || pieces.size() < limit - 1) {
                pieces.add(new StringUTF8(input, prevEnd, matcher.start() - prevEnd));
                prevEnd = matcher.end();
            } else if (pieces.size() == limit - 1) {
                pieces.add(new StringUTF8(input, prevEnd, input.length() - prevEnd));
                prevEnd = matcher.end();
            }
        }
        // With no counted match, the input instance itself is the only element.
        if (prevEnd == 0) {
            return new StringUTF8[]{input};
        }
        // Adds the tail after the last match unless the limit branch above already took the rest
        // of the input.
        if (!hasLimit || pieces.size() < limit) {
            pieces.add(new StringUTF8(input, prevEnd, input.length() - prevEnd));
        }
        int end = pieces.size();
        // For pieces [a, "", ""], end drops from 3 to 1, so only [a] is returned.
        if (limit == 0) {
            while (end > 0 && pieces.get(end - 1).length() == 0) {
                end--;
            }
        }
        return pieces.subList(0, end).toArray(new StringUTF8[end]);
    }

    int[] fullMatch(StringUTF8 input) throws JRE2Exception {
        if (nativeRE2ptr == 0) {
            throw new IllegalStateException("Attempt to match with freed RE2 instance");
        }
        return fullMatch(nativeRE2ptr, input.bytes(), input.offset(), input.length());
    }

    int[] partialMatch(StringUTF8 input, int startAt) throws JRE2Exception {
        if (nativeRE2ptr == 0) {
            throw new IllegalStateException("Attempt to match with freed RE2 instance");
        }
        // startAt is relative to the view, so it is added to the view's offset to give a position
        // in the shared byte array.
        return partialMatch(nativeRE2ptr, input.bytes(), input.offset() + startAt, input.length() - startAt);
    }

    int groupCount() {
        if (nativeRE2ptr == 0) {
            throw new IllegalStateException("Attempt to find group count of freed RE2 instance");
        }
        return groupCount(nativeRE2ptr);
    }

    private native static long compile(byte[] regex, int options) throws JRE2Exception;

    private native static int[] fullMatch(long nativeRE2ptr, byte[] input, int pos, int len) throws JRE2Exception;

    private native static int[] partialMatch(long nativeRE2ptr, byte[] input, int pos, int len) throws JRE2Exception;

    private native static void free(long nativeRE2ptr);

    private native static int groupCount(long nativeRE2ptr);

    public static void main(String[] args) throws JRE2Exception {
        // a.b matches acb at bytes 3 to 6, so this prints [zzz, www].
        System.out.println(Arrays.toString(new JRE2("a.b").split(new StringUTF8("zzzacbwww"), 0)));
    }
}
