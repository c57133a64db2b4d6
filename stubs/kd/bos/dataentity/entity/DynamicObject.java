package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host platform's record: a property map. A reference property holds the
 * referenced record; "a.b" reads b of reference a, and "x_id" (when not set itself) the id of
 * reference x, 0 when x is empty.
 */
public class DynamicObject {
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public Object get(String name) {
        if (properties.containsKey(name)) {
            return properties.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            DynamicObject reference = getDynamicObject(name.substring(0, dot));
            return reference == null ? null : reference.get(name.substring(dot + 1));
        }
        if (name.endsWith("_id")) {
            DynamicObject reference = getDynamicObject(name.substring(0, name.length() - 3));
            return reference == null ? 0L : reference.getPkValue();
        }
        return null;
    }

    /** Returns this record, so that a caller can set several properties in one expression. */
    public DynamicObject set(String name, Object value) {
        properties.put(name, value);
        return this;
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value == null) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object rows = get(name);
        if (rows == null) {
            rows = new DynamicObjectCollection();
            properties.put(name, rows);
        }
        return (DynamicObjectCollection) rows;
    }

    public Object getPkValue() {
        Object id = properties.get("id");
        return id == null ? 0L : id;
    }

    /** A deep copy, as a store hands out: its references and entry rows are copies too. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject();
        properties.forEach((name, value) -> {
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).copy();
            } else if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy()));
                value = rows;
            }
            copy.properties.put(name, value);
        });
        return copy;
    }
}
