/*
 * The helpers share one static screen, so the MIDlet is launched once and every test continues
 * from the state the last one left. All frame stepping and events run under the screen's monitor.
 */
package unnamed;

// starts the real MIDlet headless in MicroEmulator (memory record stores), then drives its frames by hand
final class Emulator {
    /**
     * Numeric keypad codes, equal to the characters '2', '8', '4', '6' and '5'.
     */
    static final int UP = 50;
    static final int DOWN = 56;
    static final int LEFT = 52;
    static final int RIGHT = 54;
    static final int FIRE = 53;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static GameScreen screen;

    static GameScreen start() throws Exception {
        if (screen == null) {
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--usesystemclassloader", "unnamed.GameMIDlet"});
            // Waits up to 200 × 50 ms for the instance to reach screen state 2. It then clears
            // running and pauses before any frame is stepped by hand.
            for (int i = 0; i < 200 && (e.a_2 == null || ((GameScreen) e.a_2).screenState < 2); i++) {
                Thread.sleep(50);
            }
            screen = (GameScreen) e.a_2;
            screen.running = false;
            Thread.sleep(300);
        }
        return screen;
    }

    static GameScreen toMainMenu() throws Exception {
        start();
        // Takes at most 500 steps. On menus 0 to 4, FIRE is pressed once dv reaches 1024;
        // otherwise one frame passes.
        for (int i = 0; i < 500 && !(screen.screenState == 8 && screen.dA == 6 && screen.dv >= 1024); i++) {
            if (screen.dA >= 0 && screen.dA <= 4 && screen.dv >= 1024) {
                press(FIRE);
            } else {
                frames(1);
            }
        }
        return screen;
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            synchronized (screen) {
                screen.frame();
            }
        }
    }

    static void press(int key) {
        // The release follows one frame after the press, and one more frame lets the release be
        // handled.
        screen.keyPressed(key);
        frames(1);
        screen.keyReleased(key);
        frames(1);
    }

    // fires an event as a menu item would, then lets the menus settle
    static void event(int event) {
        synchronized (screen) {
            screen.a(event);
        }
        frames(6);
    }
}
