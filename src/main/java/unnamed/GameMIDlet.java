/*
 * Ties the MIDlet lifecycle to one RiderScreen. The first startApp builds and starts it, and later
 * calls forward resume to showNotify, pause to hideNotify and destroy to destroyed.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    private RiderScreen screen;

    protected void startApp() {
        // startApp also runs again after every pause, so a non-null screen means a resume, not a
        // first launch.
        if (screen == null) {
            screen = new RiderScreen();
            screen.start(this);
        } else {
            screen.showNotify();
        }
    }

    protected void pauseApp() {
        if (screen != null) {
            screen.hideNotify();
        }
    }

    protected void destroyApp(boolean unconditional) {
        if (screen != null) {
            screen.destroyed();
        }
    }
}
