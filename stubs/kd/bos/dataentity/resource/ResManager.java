package kd.bos.dataentity.resource;

/**
 * Stand-in for the host platform's resource manager: gives the text itself, with {0}, {1}, ...
 * filled from the arguments.
 */
public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }
}
