/*
 * Walks one input through a JRE2 pattern and keeps the last match as the int pairs returned by
 * native code. matches tests the whole input, and find resumes after the previous match. The
 * group, start and end accessors read that last result, in UTF-8 byte positions relative to the
 * input view. appendReplacement and appendTail share prevEnd, the end of the last replaced match,
 * so they must be called in match order after each successful find. replaceAll and replaceFirst
 * run that loop after reset.
 */
package jre2;

public class Matcher {
    private JRE2 jre2;
    /**
     * The original String is kept only when the matcher was built from one, so replace calls can
     * hand it back unchanged.
     */
    private String input = null;
    private StringUTF8 inputUTF8;
    /**
     * groups[2n] is group n's position in the input's whole byte array, and groups[2n+1] is its
     * length; null before any match and after a failed matches.
     */
    private int[] groups = null;
    /**
     * After a failed find, further finds return false without a native call until reset.
     */
    private boolean findsFinished = false;
    private int prevEnd = 0;

    Matcher(JRE2 jre2, String input) {
        this.jre2 = jre2;
        this.input = input;
        this.inputUTF8 = new StringUTF8(input);
    }

    Matcher(JRE2 jre2, StringUTF8 input) {
        this.jre2 = jre2;
        this.inputUTF8 = input;
    }

    /**
     * Closes the pattern itself, which every other matcher of the same JRE2 also depends on.
     */
    public void close() {
        jre2.close();
    }

    public boolean matches() throws JRE2Exception {
        groups = jre2.fullMatch(inputUTF8);
        if (groups == null) {
            return false;
        } else {
            return true;
        }
    }

    public boolean find() throws JRE2Exception {
        if (findsFinished) {
            return false;
        }

        int startAt = 0;
        if (groups != null) {
            // Resumes at the previous match's end byte.
            startAt = groupOffset(0) + groupLength(0);
            // An empty match would be found again at the same place, so the search moves past the
            // next UTF-8 character, skipping its continuation bytes (10xxxxxx).
            if (groupLength(0) == 0) {
                do {
                    startAt++;
                } while (startAt < inputUTF8.length()
                        && (inputUTF8.bytes()[inputUTF8.offset() + startAt] & 0xC0) == 0x80);
            }
        }

        // startAt can pass the length only after an empty match at the very end of the input. That
        // ends the search without calling native code.
        int[] matchres = startAt > inputUTF8.length() ? null : jre2.partialMatch(inputUTF8, startAt);
        if (matchres == null) {
            findsFinished = true;
            return false;
        }
        groups = matchres;
        return true;
    }

    public String group() {
        return groupUTF8().toString();
    }

    public String group(int num) {
        StringUTF8 res = groupUTF8(num);
        if (res == null) {
            return null;
        }
        return res.toString();
    }

    public int groupCount() {
        return jre2.groupCount();
    }

    public StringUTF8 groupUTF8() {
        if (groups == null) {
            throw new IllegalStateException("No previous successful match");
        }
        return new StringUTF8(inputUTF8, groupOffset(0), groupLength(0));
    }

    public StringUTF8 groupUTF8(int num) {
        if (groups == null) {
            throw new IllegalStateException("No previous successful match");
        }
        // groups holds two ints per group, so num is valid only while 2 * num is below its length.
        if (num < 0 || num * 2 >= groups.length) {
            throw new IndexOutOfBoundsException("No match group with index " + num);
        }
        int offset = groupOffset(num);
        // A negative relative offset marks a group that took no part in the match.
        if (offset < 0) {
            return null;
        }

        return new StringUTF8(inputUTF8, offset, groupLength(num));
    }

    public int start() {
        if (groups == null) {
            throw new IllegalStateException("No previous successful match");
        }
        return groupOffset(0);
    }

    public int end() {
        if (groups == null) {
            throw new IllegalStateException("No previous successful match");
        }
        // Exclusive end byte.
        return groupOffset(0) + groupLength(0);
    }

    private int groupOffset(int num) {
        // Converts the array-wide position into one relative to the input view.
        return groups[num * 2] - inputUTF8.offset();
    }

    private int groupLength(int num) {
        return groups[num * 2 + 1];
    }

    public Matcher reset() {
        groups = null;
        findsFinished = false;
        prevEnd = 0;
        return this;
    }

    public String replaceAll(String replacement) throws JRE2Exception {
        StringUTF8 res = replaceAll(new StringUTF8(replacement));
        // The StringUTF8 overload returns the very same inputUTF8 instance when nothing matched,
        // so the caller gets its original String back.
        if ((res == inputUTF8) && (input != null)) {
            return input;
        }
        return res.toString();
    }

    public String replaceFirst(String replacement) throws JRE2Exception {
        StringUTF8 res = replaceFirst(new StringUTF8(replacement));
        if ((res == inputUTF8) && (input != null)) {
            return input;
        }
        return res.toString();
    }

    public StringUTF8 replaceAll(StringUTF8 replacement) throws JRE2Exception {
        // Reset first, so earlier finds or replacements do not shift the start or leave prevEnd
        // behind.
        reset();
        if (!find()) {
            return inputUTF8;
        }
        StringUTF8Buffer replResult = new StringUTF8Buffer();
        do {
            appendReplacement(replResult, replacement);
        } while (find());
        appendTail(replResult);
        return replResult.toStringUTF8();
    }

    public StringUTF8 replaceFirst(StringUTF8 replacement) throws JRE2Exception {
        reset();
        if (!find()) {
            return inputUTF8;
        }
        StringUTF8Buffer replResult = new StringUTF8Buffer();
        appendReplacement(replResult, replacement);
        appendTail(replResult);
        return replResult.toStringUTF8();
    }

    public void appendReplacement(StringUTF8Buffer sb, StringUTF8 replacement) {
        // Copies the unmatched input between the previous match end and this match's start.
        sb.append(new StringUTF8(inputUTF8, prevEnd, start() - prevEnd));
        byte[] replBytes = replacement.bytes();
        int i = replacement.offset(), replLimit = replacement.offset() + replacement.length();
        while (i < replLimit) {
            byte ch = replBytes[i];
            if (ch == '\\') { // '\' escaping character, processed immediately
                if (++i == replLimit) {
                    throw new IllegalArgumentException("Character to be escaped is missing");
                }
                sb.append(replBytes[i]);
                i++;
            } else if (ch == '$') { // capture group reference processing follows
                i++;
                // A '$' at the end of the replacement or before a non-digit throws.
                int num = i < replLimit ? replBytes[i] - '0' : -1;
                if (num < 0 || num > 9) {
                    throw new IllegalArgumentException("Illegal group reference");
                }
                i++;

                // Extra digits are taken greedily while the number stays within groupCount. With 3
                // groups, "$12" gives group 1 followed by a literal 2.
                boolean doneNum = false;
                while (!doneNum && i < replLimit) {
                    ch = replBytes[i];
                    int newNum = ch - '0';
                    if (newNum < 0 || newNum > 9) break;
                    int tryNum = num * 10 + newNum;
                    if (groupCount() < tryNum) {
                        doneNum = true;
                    } else {
                        num = tryNum;
                        i++;
                    }
                }
                StringUTF8 group = groupUTF8(num);
                // A group that took no part in the match inserts nothing.
                if (group != null) {
                    sb.append(group);
                }
            } else {
                sb.append(ch);
                i++;
            }
        }
        // Records where the next appendReplacement or appendTail copy must begin.
        prevEnd = end();
    }

    public void appendTail(StringUTF8Buffer sb) {
        // This check is needed because the two-argument StringUTF8 constructor rejects an offset
        // equal to the length.
        if (inputUTF8.length() == prevEnd) {
            return;
        }
        sb.append(new StringUTF8(inputUTF8, prevEnd));
    }
}
