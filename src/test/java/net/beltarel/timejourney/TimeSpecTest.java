/*
 * Checks TimeSpec's three conversions. parse turns text into whole seconds, returning -1 when it
 * refuses the text. describe and describeText give a span with a unit. age and ageText give a
 * millisecond age in words.
 */
package net.beltarel.timejourney;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TimeSpecTest {

    @Test
    void parseTakesOneUnitAndDaysByDefault() {
        // A bare number counts as days: 7 × 86,400.
        assertEquals(7 * 86400, TimeSpec.parse("7"));
        assertEquals(129600, TimeSpec.parse("1.5d"));
        // Surrounding spaces and an upper-case unit are accepted; 36 × 3,600 = 129,600.
        assertEquals(129600, TimeSpec.parse(" 36H "));
        assertEquals(5400, TimeSpec.parse("90m"));
        assertEquals(2 * 604800, TimeSpec.parse("2w"));
        assertEquals(45, TimeSpec.parse("45s"));
        // Fractions of a second truncate to 0.
        assertEquals(0, TimeSpec.parse("0.0001s"));
        // Refused: a negative value, a doubled unit, no number, empty text, a trailing dot and a
        // space before the unit.
        for (String bad : new String[] {"-1d", "1dd", "d", "", "1.d", "1 d"}) assertEquals(-1, TimeSpec.parse(bad), bad);
    }

    @Test
    void describeUsesTheLargestWholeUnit() {
        assertEquals("0 days", TimeSpec.describe(0));
        assertEquals("1 day", TimeSpec.describe(86400));
        // 216,000 s is 2.5 days, shown in days, while 129,600 s, 1.5 days, is shown as 36 hours.
        assertEquals("2.5 days", TimeSpec.describe(216000));
        assertEquals("36 hours", TimeSpec.describe(129600));
        assertEquals("90 minutes", TimeSpec.describe(5400));
        assertEquals("61 seconds", TimeSpec.describe(61));
        assertEquals("2.5 days", TimeSpec.describeText(216000).getString());
        assertEquals("1 hour", TimeSpec.describeText(3600).getString());
    }

    @Test
    void ageCountsFromTwoOfEachUnitAndTruncates() {
        // A negative age shows as 0 seconds.
        assertEquals("0 seconds", TimeSpec.age(-5000));
        // 119,999 ms truncates to 119 seconds. A unit is used only from two of it, so 120,000 ms
        // gives 2 minutes.
        assertEquals("119 seconds", TimeSpec.age(119_999));
        assertEquals("2 minutes", TimeSpec.age(120_000));
        assertEquals("119 minutes", TimeSpec.age(7_199_000));
        assertEquals("2 hours", TimeSpec.age(7_200_000));
        assertEquals("47 hours", TimeSpec.age(172_799_000));
        assertEquals("2 days", TimeSpec.age(172_800_000));
        assertEquals("1 second", TimeSpec.ageText(1000).getString());
        assertEquals("47 hours", TimeSpec.ageText(172_799_000).getString());
    }
}
