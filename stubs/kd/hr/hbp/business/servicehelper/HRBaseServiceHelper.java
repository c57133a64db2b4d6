package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's data access: one in-memory store of every entity. It stores
 * and hands out copies, so a record an operation holds and the stored row can differ. A query
 * gives whole records, whatever fields it names.
 */
public class HRBaseServiceHelper {
    private static final Map<String, Map<Long, DynamicObject>> STORE = new HashMap<>();
    private static long lastId;
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return table().values().stream()
                .filter(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                .map(DynamicObject::copy)
                .toArray(DynamicObject[]::new);
    }

    public boolean isExists(QFilter[] filters) {
        return query("id", filters).length > 0;
    }

    /** Stores the records; one with id 0 gets a new id first. */
    public DynamicObject[] save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            if (record.getLong("id") == 0L) {
                record.set("id", ++lastId);
            }
            table().put(record.getLong("id"), record.copy());
        }
        return records;
    }

    public void delete(Object[] pks) {
        for (Object pk : pks) {
            table().remove(((Number) pk).longValue());
        }
    }

    /** Empties the whole store, as a new start of the host would. */
    public static void clearAll() {
        STORE.clear();
    }

    private Map<Long, DynamicObject> table() {
        return STORE.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }
}
