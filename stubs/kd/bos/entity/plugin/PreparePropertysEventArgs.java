package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's event in which a plug-in names the properties it needs; the
 * in-memory store always holds whole records, so the names are only gathered.
 */
public class PreparePropertysEventArgs {
    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
