/**
 * Parses an integer or reads one character code, returning 0 instead of throwing on a null or
 * malformed string or an out-of-range index.
 */
public class SafeParser {

    public static int parseIntSafe(String s) {
        int i = 0;
        try {
            i = Integer.parseInt(s);
        } catch (Exception e) {
        }

        return i;
    }

    public static int charAtSafe(String s, int i) {
        int index = 0;
        try {
            index = s.charAt(i);
        } catch (Exception e) {
        }

        return index;
    }
}
