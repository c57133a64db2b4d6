package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the host platform's query filter: property "=", "!=" or "in" a value, joined with
 * and(). Properties are read as DynamicObject.get reads them ("talentpool.id", "employee_id").
 */
public class QFilter {
    private final String property;
    private final String compare;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public boolean test(DynamicObject record) {
        Object actual = record.get(property);
        boolean match;
        switch (compare) {
            case "=":
                match = same(actual, value);
                break;
            case "!=":
                match = !same(actual, value);
                break;
            case "in":
                match = ((Collection<?>) value).stream().anyMatch(item -> same(actual, item));
                break;
            default:
                throw new IllegalArgumentException("Unsupported compare: " + compare);
        }
        return match && ands.stream().allMatch(filter -> filter.test(record));
    }

    private static boolean same(Object actual, Object expected) {
        if (actual instanceof Number && expected instanceof Number) {
            return ((Number) actual).longValue() == ((Number) expected).longValue();
        }
        return Objects.equals(actual, expected);
    }
}
