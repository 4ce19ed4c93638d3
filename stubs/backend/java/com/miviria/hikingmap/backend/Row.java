/*
 * Part of the stand-in for the app's backend (see Server): one JSON object, used both for the rows
 * the server keeps in its tables and for the answers it writes. Keys keep their order.
 */
package com.miviria.hikingmap.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Row extends LinkedHashMap<String, Object> {

    /** A row of key, value pairs. */
    public static Row of(Object... kv) {
        Row r = new Row();
        for (int k = 0; k + 1 < kv.length; k += 2) {
            r.put((String) kv[k], kv[k + 1]);
        }
        return r;
    }

    public Row with(String key, Object value) {
        put(key, value);
        return this;
    }

    /** The value as text; null when missing. */
    public String str(String key) {
        Object v = get(key);
        if (v == null) {
            return null;
        }
        if (v instanceof Double && ((Double) v) == Math.rint((Double) v) && Math.abs((Double) v) < 1e15) {
            return String.valueOf(((Double) v).longValue());
        }
        return v.toString();
    }

    /** The value as text, or "" when missing. */
    public String text(String key) {
        String s = str(key);
        return s == null ? "" : s;
    }

    public double dbl(String key) {
        return toDouble(get(key));
    }

    public long lng(String key) {
        return (long) toDouble(get(key));
    }

    public int num(String key) {
        return (int) lng(key);
    }

    public boolean flag(String key) {
        Object v = get(key);
        return v instanceof Boolean ? (Boolean) v : lng(key) != 0;
    }

    static double toDouble(Object v) {
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1 : 0;
        }
        if (v != null) {
            try {
                return Double.parseDouble(v.toString().trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /** The list under key; a missing one is created and kept. */
    @SuppressWarnings("unchecked")
    public List<Object> list(String key) {
        Object v = get(key);
        if (!(v instanceof List)) {
            v = new ArrayList<>();
            put(key, v);
        }
        return (List<Object>) v;
    }

    /** The object under key; a missing one is created and kept. */
    public Row row(String key) {
        Object v = get(key);
        if (!(v instanceof Row)) {
            v = new Row();
            put(key, v);
        }
        return (Row) v;
    }

    /** A new row holding the given keys of this one (those present). */
    public Row pick(String... keys) {
        Row r = new Row();
        for (String k : keys) {
            if (containsKey(k)) {
                r.put(k, get(k));
            }
        }
        return r;
    }

    public Row copy() {
        Row r = new Row();
        r.putAll(this);
        return r;
    }
}
