/*
 * Stand-in for the platform: the values of a report's filter panel, by key. A reference value may
 * be its id or a record holding it; a date is yyyy-MM-dd text.
 */
package kd.bos.entity.report;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import kd.hr.hbp.common.util.HRDateTimeUtils;

public class FilterInfo {

    private final Map<String, Object> values;

    FilterInfo(Map<String, Object> values) {
        this.values = values;
    }

    public Long getLong(String key) {
        Object value = values.get(key);
        if (value instanceof Map) {
            value = ((Map<?, ?>) value).get("id");
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }

    public Date getDate(String key) {
        Object value = values.get(key);
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        try {
            return HRDateTimeUtils.parseDateLocal(value.toString().trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a yyyy-MM-dd date for " + key + ": " + value, e);
        }
    }
}
