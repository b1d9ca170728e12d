package net.beltarel.timejourney;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;

/** Turns "7", "7d", "36h", "90m", "2w", "1.5d" into seconds. A bare number is days. */
public final class TimeSpec {

    /**
     * The whole trimmed text must match. Signs are not accepted, so negative spans fail. Only one
     * optional unit letter is allowed, in either case.
     */
    private static final Pattern SPAN = Pattern.compile("(\\d+(?:\\.\\d+)?)([smhdw]?)", Pattern.CASE_INSENSITIVE);

    private TimeSpec() {}

    /** Seconds, or -1 if it isn't a time span. */
    public static long parse(String text) {
        Matcher m = SPAN.matcher(text.trim());
        if (!m.matches()) return -1;
        // A very long digit string still parses. Math.round then clamps the product to
        // Long.MAX_VALUE.
        double n = Double.parseDouble(m.group(1));
        long unit = switch (m.group(2).toLowerCase(java.util.Locale.ROOT)) {
            case "s" -> 1;
            case "m" -> 60;
            case "h" -> 3600;
            case "w" -> 604800;
            default -> 86400; // "" or d: a bare number is days
        };
        // Example: "1.5d" and "36h" both give 129600, and "90m" gives 5400.
        return Math.round(n * unit);
    }

    /** "2 days" / "1 hour" / "90 minutes" / "2.5 days" / "45 seconds". */
    public static String describe(long seconds) {
        // Whole days win first, so 0 reads as "0 days".
        if (seconds % 86400 == 0) return plural(seconds / 86400, "day");
        // From two days up, a span that is not whole days gets one decimal: 216000 gives "2.5
        // days". Under two days it falls through, so 129600 gives "36 hours".
        if (seconds >= 172800) return String.format(java.util.Locale.ROOT, "%.1f days", seconds / 86400.0);
        if (seconds % 3600 == 0) return plural(seconds / 3600, "hour");
        if (seconds % 60 == 0) return plural(seconds / 60, "minute");
        return plural(seconds, "second");
    }

    /** How long ago, in whole units. */
    public static String age(long millis) {
        // Negative ages clamp to 0. Each unit starts at two of itself and division truncates: 7199
        // s shows "119 minutes", and 172799 s shows "47 hours".
        long s = Math.max(0, millis / 1000);
        if (s >= 172800) return plural(s / 86400, "day");
        if (s >= 7200) return plural(s / 3600, "hour");
        if (s >= 120) return plural(s / 60, "minute");
        return plural(s, "second");
    }

    /** A time span, translated. */
    public static net.minecraft.network.chat.MutableComponent describeText(long seconds) {
        // Same rules as describe, with translation keys in place of English text.
        if (seconds % 86400 == 0) return unit(seconds / 86400, "day");
        if (seconds >= 172800) return Component.translatable("timejourney.unit.days",
                String.format(java.util.Locale.ROOT, "%.1f", seconds / 86400.0));
        if (seconds % 3600 == 0) return unit(seconds / 3600, "hour");
        if (seconds % 60 == 0) return unit(seconds / 60, "minute");
        return unit(seconds, "second");
    }

    /** How long ago, translated. */
    public static net.minecraft.network.chat.MutableComponent ageText(long millis) {
        long s = Math.max(0, millis / 1000);
        if (s >= 172800) return unit(s / 86400, "day");
        if (s >= 7200) return unit(s / 3600, "hour");
        if (s >= 120) return unit(s / 60, "minute");
        return unit(s, "second");
    }

    /** "3 hours", translated; the key picks the singular or plural form. */
    private static net.minecraft.network.chat.MutableComponent unit(long n, String unit) {
        // Only exactly 1 takes the singular key; 0 uses the plural.
        return Component.translatable("timejourney.unit." + unit + (n == 1 ? "" : "s"), String.valueOf(n));
    }

    private static String plural(long n, String unit) {
        return n + " " + unit + (n == 1 ? "" : "s");
    }
}
