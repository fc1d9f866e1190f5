/*
 * Stand-in for the platform: a query condition "property cp value", with further conditions joined
 * by and/or (AND binds tighter than OR; each joined filter counts as one term in brackets). The
 * stand-in's entity store and report service evaluate it on in-memory records with test(): a
 * dotted property walks nested records, a reference compares by its id, numbers compare by value
 * (a numeric text against a number too), a Date compares by day with a record's yyyy-MM-dd text,
 * anything else compares as text.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Boolean> orJoins = new ArrayList<>();
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        orJoins.add(Boolean.FALSE);
        nests.add(filter);
        return this;
    }

    public QFilter or(QFilter filter) {
        orJoins.add(Boolean.TRUE);
        nests.add(filter);
        return this;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    /** A condition that holds where this one, with the ones joined to it, does not. */
    public QFilter not() {
        return new QFilter(null, "not", this);
    }

    public Object getValue() {
        return value;
    }

    /** Whether a stored record meets this condition and the ones joined to it. */
    public boolean test(Map<String, Object> record) {
        boolean anyGroup = false;
        boolean group = testOwn(record);
        for (int i = 0; i < nests.size(); i++) {
            if (orJoins.get(i)) {
                anyGroup |= group;
                group = nests.get(i).test(record);
            } else {
                group = group && nests.get(i).test(record);
            }
        }
        return anyGroup || group;
    }

    private boolean testOwn(Map<String, Object> record) {
        if ("not".equals(cp)) {
            return !((QFilter) value).test(record);
        }
        Object actual = read(record, property);
        if ("in".equalsIgnoreCase(cp)) {
            for (Object candidate : asList(value)) {
                if (actual != null && candidate != null && compare(actual, candidate) == 0) {
                    return true;
                }
            }
            return false;
        }
        if (actual == null || value == null) {
            return ("=".equals(cp) && actual == value) || ("!=".equals(cp) && actual != value);
        }
        int cmp = compare(actual, value);
        switch (cp) {
            case "=": return cmp == 0;
            case "!=": case "<>": return cmp != 0;
            case ">": return cmp > 0;
            case ">=": return cmp >= 0;
            case "<": return cmp < 0;
            case "<=": return cmp <= 0;
            default: throw new IllegalArgumentException("unsupported compare type: " + cp);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object read(Map<String, Object> record, String path) {
        Object current = record;
        for (String part : path.split("\\.")) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<String, Object>) current).get(part);
        }
        return current instanceof Map ? ((Map<String, Object>) current).get("id") : current;
    }

    private static List<?> asList(Object value) {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return Collections.singletonList(value);
    }

    /** Orders two stored values the way conditions compare them (also used to sort records). */
    public static int compare(Object actual, Object expected) {
        if (expected instanceof Date || actual instanceof Date) {
            return toDay(actual).compareTo(toDay(expected));
        }
        BigDecimal a = toNumber(actual);
        BigDecimal b = toNumber(expected);
        if (a != null && b != null && (actual instanceof Number || expected instanceof Number)) {
            return a.compareTo(b);
        }
        return String.valueOf(actual).compareTo(String.valueOf(expected));
    }

    private static LocalDate toDay(Object value) {
        if (value instanceof Date) {
            return ((Date) value).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        }
        return LocalDate.parse(String.valueOf(value).substring(0, 10));
    }

    private static BigDecimal toNumber(Object value) {
        try {
            return new BigDecimal(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value)
                + (nests.isEmpty() ? "" : " " + nests);
    }
}
