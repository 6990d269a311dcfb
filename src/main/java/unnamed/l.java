/*
 * Hands a URL to the platform; true means the MIDlet must exit before the request is served.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public class l {
    public static boolean a(MIDlet midlet, String url) throws ConnectionNotFoundException {
        return midlet.platformRequest(url);
    }
}
