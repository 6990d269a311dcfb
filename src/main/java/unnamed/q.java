/*
 * Reads the MIDlet-Info-URL property, trimmed, or null if it is absent or the read fails; C()
 * tests that the static a holds text other than "none".
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public class q {
    public static String a;

    public static String a(MIDlet midlet) {
        try {
            String link = midlet.getAppProperty("MIDlet-Info-URL");
            return link == null ? null : link.trim();
        } catch (Exception ex) {
            return null;
        }
    }

    public static boolean C() {
        return a != null && a.length() > 0 && !a.equals("none");
    }
}
