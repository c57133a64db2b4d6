package kd.hr.hbp.common.util;

import java.util.Objects;

/**
 * Stand-in for the host platform's string checks.
 */
public class HRStringUtils {
    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
