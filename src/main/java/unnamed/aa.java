/*
 * Holds texts read from /res/strings.txt as id=text lines. Lookups follow an alias once and
 * substitute %0 to %9 from a shared parameter array. The class also formats times, grouped numbers
 * and tenths, and picks fonts by id. The table loads lazily on first use, and load() builds a
 * whole new table, which drops texts set at runtime.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

public class aa {
    private static Hashtable texts;
    /**
     * Maps an id to the id whose text it shows; setting a text with b(id, text) removes that id's
     * alias.
     */
    private static Hashtable aliases = new Hashtable();
    /**
     * Values for %0 to %9, set with a(slot, value) before calling b(id).
     */
    private static String[] parameters = new String[10];

    public static void load() {
        Hashtable loaded = new Hashtable();
        String text = g.readText("/res/strings.txt");
        int start = 0;
        // Lines starting with # or with no = after the first character are skipped; a null file
        // text leaves an empty table.
        while (text != null && start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            int equals = line.indexOf('=');
            if (equals > 0 && line.charAt(0) != '#') {
                loaded.put(Integer.valueOf(line.substring(0, equals).trim()), line.substring(equals + 1).trim());
            }
            start = end + 1;
        }
        // Assigned only after parsing so lookups never see a half-filled table.
        texts = loaded;
    }

    public static String b(int id) {
        // The alias is followed only once, not in a chain.
        Integer source = (Integer) aliases.get(new Integer(id));
        if (source != null) {
            id = source.intValue();
        }
        // A negative id, including one reached through an alias, yields an empty string, as does a
        // missing text.
        if (id < 0) {
            return "";
        }
        if (texts == null) {
            load();
        }
        String text = (String) texts.get(new Integer(id));
        if (text == null) {
            return "";
        }
        int mark = text.indexOf('%');
        // "Lap %1 of %2" with slots 1 = "2" and 2 = "3" gives "Lap 2 of 3"; the search resumes
        // after the inserted value so a % inside it is not expanded, a % before a non-digit stays,
        // and an unset slot inserts nothing.
        while (mark >= 0 && mark + 1 < text.length()) {
            int slot = text.charAt(mark + 1) - '0';
            if (slot >= 0 && slot <= 9) {
                String value = parameters[slot] == null ? "" : parameters[slot];
                text = text.substring(0, mark) + value + text.substring(mark + 2);
                mark = text.indexOf('%', mark + value.length());
            } else {
                mark = text.indexOf('%', mark + 1);
            }
        }
        return text;
    }

    public static void b(int id, String text) {
        if (id >= 0) {
            // Loads first so the runtime text joins the file texts.
            if (texts == null) {
                load();
            }
            aliases.remove(new Integer(id));
            texts.put(new Integer(id), text);
        }
    }

    public static String b(int current, int target) {
        // Caps the count at the target: b(7, 5) gives "5/5".
        return Math.min(current, target) + "/" + target;
    }

    public static void a(int slot, String value) {
        if (slot >= 0 && slot < parameters.length) {
            parameters[slot] = value;
        }
    }

    public static void t(int id, int sourceId) {
        aliases.put(new Integer(id), new Integer(sourceId));
    }

    // minutes, seconds and tenths: 1:05.3
    public static String d(int millis) {
        // 65300 ms is 653 tenths: 653 / 600 = 1 minute, 65 % 60 = 5 seconds padded to 05, and 3
        // tenths, giving 1:05.3.
        int tenths = millis / 100;
        int seconds = tenths / 10 % 60;
        return tenths / 600 + (seconds < 10 ? ":0" : ":") + seconds + "." + tenths % 10;
    }

    // digits grouped by thousands: 12,345
    public static String e(int value) {
        String digits = String.valueOf(Math.abs(value));
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < digits.length(); i++) {
            // A comma goes before a digit whenever the digits left, counting that one, are a
            // multiple of three: 12345 puts it before the 3.
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                text.append(',');
            }
            text.append(digits.charAt(i));
        }
        return (value < 0 ? "-" : "") + text.toString();
    }

    // tenths: 12.3
    public static String f(int tenths) {
        // 123 gives "12.3".
        return tenths / 10 + "." + Math.abs(tenths % 10);
    }

    public static Font font(int id) {
        // Ids 0, 1 and 4 pick large bold, medium bold and small plain; any other id gives medium
        // plain.
        switch (id) {
            case 0:
                return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
            case 1:
                return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            case 4:
                return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            default:
                return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        }
    }

    public static int H(int fontId) {
        return font(fontId).getHeight();
    }

    public static int h(int id, int fontId) {
        // Measures the text after alias and % substitution.
        return font(fontId).stringWidth(b(id));
    }
}
