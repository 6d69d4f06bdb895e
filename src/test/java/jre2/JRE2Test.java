/*
 * JUnit tests that drive the regex wrapper through its public calls: compiling patterns,
 * whole-input and repeated matching with groups, and replacement and splitting. Each test compiles
 * a JRE2, asks it for a Matcher over a String or a StringUTF8 view, and then checks offsets, group
 * text, rebuilt strings or split pieces. Offsets are byte positions in UTF-8, counted from the
 * start of the view.
 */
package jre2;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class JRE2Test {
    /**
     * Turns split results into plain Strings so assertArrayEquals can compare them with literals.
     */
    private static String[] strings(StringUTF8[] pieces) {
        return Arrays.stream(pieces).map(StringUTF8::toString).toArray(String[]::new);
    }

    @Test
    public void compileAcceptsAndRejectsPatterns() throws JRE2Exception {
        assertEquals("\\d+", new JRE2("\\d+").toString());
        JRE2Exception e = assertThrows(JRE2Exception.class, () -> new JRE2("a("));
        // The compile error text is passed on in the exception message, so the test checks for the
        // parser's wording.
        assertTrue(e.getMessage(), e.getMessage().contains("missing )"));
        // POSIX syntax (option 2) has no Perl classes such as \d.
        assertThrows(JRE2Exception.class, () -> new JRE2("\\d", 2));
    }

    @Test
    public void matchesWholeInputWithGroups() throws JRE2Exception {
        JRE2 re = new JRE2("(\\w+)@(x)?(\\w+)");
        Matcher m = re.matcher("joe@mail");
        assertTrue(m.matches());
        assertEquals(3, m.groupCount());
        assertEquals("joe@mail", m.group());
        assertEquals("joe", m.group(1));
        // Group 2, the optional "(x)?", took no part in the match, so it reads as null rather than
        // "".
        assertNull(m.group(2));
        assertEquals("mail", m.group(3));
        assertFalse(re.matcher("joe@mail!").matches());
        // Only groups 0 through groupCount() exist, so index 4 is out of range.
        assertThrows(IndexOutOfBoundsException.class, () -> m.group(4));
    }

    @Test
    public void findReportsOffsetsWithinView() throws JRE2Exception {
        // "é" and "ü" take two bytes each; the view starts after the first four bytes.
        StringUTF8 view = new StringUTF8(new StringUTF8("xxxxé1-ü22-3"), 4);
        Matcher m = new JRE2("(\\d+)").matcher(view);
        assertTrue(m.find());
        // The view is "é1-ü22-3". "é" fills bytes 0–1, so "1" spans bytes 2–3.
        assertEquals(2, m.start());
        assertEquals(3, m.end());
        assertEquals("1", m.group(1));
        assertTrue(m.find());
        // "-" is byte 3 and "ü" fills bytes 4–5, so "22" starts at 6.
        assertEquals(6, m.start());
        assertEquals("22", m.group());
        assertTrue(m.find());
        assertEquals("3", m.group());
        assertFalse(m.find());
        // Once the input is used up, find keeps returning false until reset.
        assertFalse(m.find());
        assertTrue(m.reset().find());
        assertEquals("1", m.group());
    }

    /**
     * The timeout ends the test instead of letting it hang if replacing after an empty match fails
     * to move forward.
     */
    @Test(timeout = 10000)
    public void replacesWithGroupsAndEscapes() throws JRE2Exception {
        JRE2 re = new JRE2("(a)(b)");
        // "$2" gives "b", "\$" gives a literal "$" and "$1" gives "a", so each "ab" becomes
        // "[b$a]".
        assertEquals("x[b$a]y[b$a]z", re.matcher("xabyabz").replaceAll("[$2\\$$1]"));
        assertEquals("x[b]yab", re.matcher("xabyab").replaceFirst("[$2]"));
        String input = "no match here";
        // When nothing matches, the same String instance is returned, not a copy.
        assertSame(input, re.matcher(input).replaceAll("-"));
        assertSame(input, re.matcher(input).replaceFirst("-"));
        // After an empty match the search goes on past the next character, here the two-byte "é".
        assertEquals("-b--é-", new JRE2("a*").matcher("baaé").replaceAll("-"));
    }

    @Test
    public void appendsReplacementsAndTail() throws JRE2Exception {
        Matcher m = new JRE2("(\\d)").matcher("a1b2c");
        StringUTF8Buffer sb = new StringUTF8Buffer(1);
        while (m.find()) {
            m.appendReplacement(sb, new StringUTF8("<$1>"));
        }
        m.appendTail(sb);
        assertEquals("a<1>b<2>c", sb.toStringUTF8().toString());
    }

    @Test
    public void splitHonoursLimit() throws JRE2Exception {
        JRE2 re = new JRE2(",");
        StringUTF8 input = new StringUTF8("a,b,c,,");
        // With limit 0, trailing empty pieces are dropped. Limit 2 stops after one split and
        // leaves the rest whole. A negative limit keeps every piece.
        assertArrayEquals(new String[]{"a", "b", "c"}, strings(re.split(input, 0)));
        assertArrayEquals(new String[]{"a", "b,c,,"}, strings(re.split(input, 2)));
        assertArrayEquals(new String[]{"a", "b", "c", "", ""}, strings(re.split(input, -1)));
        assertArrayEquals(new String[]{"abc"}, strings(re.split(new StringUTF8("abc"), 0)));
        // An empty match at the start gives no leading empty piece.
        assertArrayEquals(new String[]{"a", "é", "b"}, strings(new JRE2("x*").split(new StringUTF8("aéb"), 0)));
    }

    @Test
    public void closedPatternRefusesToMatch() throws JRE2Exception {
        JRE2 re = new JRE2("a");
        Matcher m = re.matcher("a");
        m.close();
        re.close();
        // After close, matching calls throw instead of running.
        assertThrows(IllegalStateException.class, m::matches);
        assertThrows(IllegalStateException.class, m::find);
    }

    @Test
    public void groupReferencesInReplacement() throws JRE2Exception {
        Matcher m = new JRE2("(a)(b)(c)").matcher("abc");
        assertThrows(IllegalArgumentException.class, () -> m.replaceAll("$x"));
        // With 3 groups "$12" is group 1 then a literal "2"; "$3" still names group 3.
        assertEquals("a2c", m.replaceAll("$12$3"));
        // A group that took no part in the match inserts nothing.
        assertEquals("[a][b]", new JRE2("(a)|(b)").matcher("ab").replaceAll("[$1$2]"));
    }
}
