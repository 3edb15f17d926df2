/*
 * Seven days from Monday to Sunday, numbered 1 to 7 as ordinal plus one: D turns a number into a
 * day and C turns a day into its number. The field methods handle j_2.DAY_OF_WEEK themselves,
 * reject other j_2 fields, and pass any other field to j$.time.n.b or to the field itself.
 */
package j$.time;

import j$.time.format.TextStyle;
import j$.time.o.n;
import j$.time.o.o;
import j$.time.o.r;
import j$.time.o.s;
import j$.time.o.t;
import j$.time.o.v;
import j$.time.o.w;

import java.util.Locale;

public enum DayOfWeek implements n, o {

    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY,
    SUNDAY;

    /**
     * Cached because values() returns a new array on every call.
     */
    private static final DayOfWeek[] a = DayOfWeek.values();

    // Day number from 1 (Monday) to 7 (Sunday).
    public static DayOfWeek D(int dayOfWeek) {
        if (dayOfWeek < 1 || dayOfWeek > 7) {
            throw new c("Invalid value for DayOfWeek: " + dayOfWeek);
        }
        // For example, 3 reads a[2], WEDNESDAY; 0 or 8 is rejected by the check above.
        return a[dayOfWeek - 1];
    }

    public int C() {
        // MONDAY, with ordinal 0, gives 1, and SUNDAY gives 7.
        return ordinal() + 1;
    }

    @Override
    public int m(r field) {
        if (field == j$.time.o.j_2.DAY_OF_WEEK) {
            return C();
        }
        return j$.time.n.b.g(this, field);
    }

    @Override
    public w o(r field) {
        if (field == j$.time.o.j_2.DAY_OF_WEEK) {
            return field.j();
        }
        return j$.time.n.b.l(this, field);
    }

    @Override
    public long e(r field) {
        if (field == j$.time.o.j_2.DAY_OF_WEEK) {
            return C();
        } else if (field instanceof j$.time.o.j_2) {
            throw new v("Unsupported field: " + field);
        }
        return field.s(this);
    }

    @Override
    public boolean g(r field) {
        // Among j_2 fields only DAY_OF_WEEK is supported; any other field answers for itself
        // through u, and null gives false.
        if (field instanceof j$.time.o.j_2) {
            return field == j$.time.o.j_2.DAY_OF_WEEK;
        }
        return field != null && field.u(this);
    }

    public String getDisplayName(TextStyle style, Locale locale) {
        // Builds a formatter that prints only the day-of-week text in the given style, then
        // formats this day for the locale.
        j$.time.format.c builder = new j$.time.format.c();
        builder.i(j$.time.o.j_2.DAY_OF_WEEK, style);
        return builder.v(locale).a(this);
    }

    @Override
    public Object s(t query) {
        // the value of s.a is not used
        int unused = s.a;
        // The query compared here is answered with DAYS; every other query goes to the shared
        // helper.
        if (query == j$.time.o.g_2.a) {
            return j$.time.o.k_2.DAYS;
        }
        return j$.time.n.b.k(this, query);
    }

    @Override
    public j$.time.o.m_2 u(j$.time.o.m_2 temporal) {
        // Sets the given temporal's day of week to this day's number, 1 to 7.
        return temporal.b(j$.time.o.j_2.DAY_OF_WEEK, C());
    }
}
