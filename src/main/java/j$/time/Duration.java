/*
 * Immutable span of time held as whole seconds a and a nano part b kept between 0 and 999,999,999,
 * so negative spans have negative seconds and positive nanos. Each factory normalises its input
 * into that form and passes it to j, which returns the shared zero c for 0 seconds and 0 nanos.
 * Durations compare by seconds and then by nanos, convert to milliseconds with overflow checks,
 * and print in ISO-8601 form.
 */
package j$.time;

import j$.time.o.q;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.regex.Pattern;

public final class Duration implements q, Comparable, Serializable {

    /**
     * Shared zero instance; toString recognises it by identity.
     */
    public static final Duration c = new Duration(0, 0);
    // whole seconds
    private final long a;
    // nano-of-second, from 0 to 999,999,999
    private final int b;

    static {
        BigInteger.valueOf(1000_000_000L);
        Pattern.compile("([-+]?)P(?:([-+]?[0-9]+)D)?" +
                "(T(?:([-+]?[0-9]+)H)?(?:([-+]?[0-9]+)M)?(?:([-+]?[0-9]+)(?:[.,]([0-9]{0,9}))?S)?)?", Pattern.CASE_INSENSITIVE);
    }

    @Override
    public int compareTo(Object o) {
        Duration otherDuration = (Duration) o;
        int cmp = (a < otherDuration.a ? -1 :
                (a == otherDuration.a ? 0 : 1));
        if (cmp != 0) {
            return cmp;
        }
        // Both values lie in 0..999,999,999, so this difference cannot overflow.
        return b - otherDuration.b;
    }

    private Duration(long seconds, int nanos) {
        super();
        this.a = seconds;
        this.b = nanos;
    }

    private static Duration j(long seconds, int nanoAdjustment) {
        // The OR is zero only when both parts are zero.
        if ((seconds | nanoAdjustment) == 0) {
            return c;
        }
        return new Duration(seconds, nanoAdjustment);
    }

    // Splits a nanosecond count into seconds and a non-negative nano part.
    public static Duration o(long nanos) {
        // Java's / and % truncate toward zero, so a negative remainder is moved into range:
        // -1,500,000,000 ns gives -1 s and -500,000,000, which becomes -2 s and 500,000,000.
        long secs = nanos / 1000_000_000;
        int nos = (int) (nanos % 1000_000_000);
        if (nos < 0) {
            nos += 1000_000_000;
            secs--;
        }
        return j(secs, nos);
    }

    public static Duration s(long seconds) {
        return j(seconds, 0);
    }

    // Moves whole seconds out of the nano adjustment so the nano part stays within 0..999,999,999.
    public static Duration u(long seconds, long nanoAdjustment) {
        // floorDiv and floorMod keep the nano part non-negative: seconds 3 with adjustment -1
        // gives 2 s and 999,999,999 ns; addExact throws ArithmeticException if the seconds
        // overflow.
        long secs = Math.addExact(seconds, Math.floorDiv(nanoAdjustment, 1000_000_000L));
        int nos = (int) Math.floorMod(nanoAdjustment, 1000_000_000L);
        return j(secs, nos);
    }

    @Override
    public boolean equals(Object otherDuration) {
        if (this == otherDuration) {
            return true;
        }
        if (otherDuration instanceof Duration) {
            Duration other = (Duration) otherDuration;
            return this.a == other.a &&
                    this.b == other.b;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit seconds into an int and mixes in the nanos.
        return ((int) (a ^ (a >>> 32))) + (51 * b);
    }

    public long m() {
        return a;
    }

    public long toMillis() {
        // For example, 2 s and 345,678,901 ns give 2000 + 345 = 2345 ms, dropping the
        // sub-millisecond part; overflow throws ArithmeticException.
        long seconds_to_millis = Math.multiplyExact(a, 1000);
        long nanos_to_millis = b / 1000_000;

        return Math.addExact(seconds_to_millis, nanos_to_millis);
    }

    // ISO-8601 form such as PT8H6M12.345S.
    @Override
    public String toString() {
        if (this == c) {
            return "PT0S";
        }
        // For example, 29,172 s gives 8 hours, 372 % 60 ... that is 6 minutes and 12 seconds,
        // which with 345,000,000 ns prints as PT8H6M12.345S.
        long hours = a / 3600;
        int minutes = (int) ((a % 3600) / 60);
        int secs = (int) (a % 60);
        StringBuilder buf = new StringBuilder(24);
        buf.append("PT");
        if (hours != 0) {
            buf.append(hours).append('H');
        }
        if (minutes != 0) {
            buf.append(minutes).append('M');
        }
        // Whole hours or minutes with no seconds stop here, e.g. PT8H with no S part; spans under
        // a minute always print their seconds.
        if (secs == 0 && b == 0 && buf.length() > 2) {
            return buf.toString();
        }
        // Seconds are negative with a positive nano part, so the printed whole number is one
        // closer to zero: -1 s plus 500,000,000 ns is -0.5 s, printed as "-0" followed by the
        // fraction.
        if (secs < 0 && b > 0) {
            if (secs == -1) {
                buf.append("-0");
            } else {
                buf.append(secs + 1);
            }
        } else {
            buf.append(secs);
        }
        if (b > 0) {
            int pos = buf.length();
            if (secs < 0) {
                // Adding to or subtracting from a 10-digit base always gives a leading 1 that the
                // '.' below overwrites, e.g. 2,000,000,000 - 500,000,000 = 1,500,000,000 becomes
                // ".5".
                buf.append(2000_000_000L - b);
            } else {
                // For example, 345,000,000 becomes 1,345,000,000, trimmed to "1345" and then
                // ".345".
                buf.append(b + 1000_000_000L);
            }
            // Trailing zeros are dropped so the fraction keeps only its significant digits.
            while (buf.charAt(buf.length() - 1) == '0') {
                buf.setLength(buf.length() - 1);
            }
            buf.setCharAt(pos, '.');
        }
        buf.append('S');
        return buf.toString();
    }
}
