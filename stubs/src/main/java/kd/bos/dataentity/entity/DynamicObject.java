/*
 * Stand-in for the platform: one stored record, read by field. A reference to another record is a
 * nested map holding at least its id.
 */
package kd.bos.dataentity.entity;

import java.util.Map;

public class DynamicObject {

    private final Map<String, Object> values;

    public DynamicObject(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public long getLong(String key) {
        Object value = values.get(key);
        if (value == null) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : String.valueOf(value);
    }

    @SuppressWarnings("unchecked")
    public DynamicObject getDynamicObject(String key) {
        Object value = values.get(key);
        return value instanceof Map ? new DynamicObject((Map<String, Object>) value) : null;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    /** The record's fields, for the launcher to print. */
    public Map<String, Object> getValues() {
        return values;
    }
}
