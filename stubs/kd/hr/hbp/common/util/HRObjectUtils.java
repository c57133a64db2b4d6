package kd.hr.hbp.common.util;

/**
 * Stand-in for the host platform's object check: an unset value is empty.
 */
public class HRObjectUtils {
    public static boolean isEmpty(Object value) {
        return value == null;
    }
}
