/*
 * Checks that progress survives a reload and a reset: finishLevel rides to the results so both
 * records exist, then each test reloads or resets and compares what it reads back. record returns
 * the full bytes of a record and fails if it is missing.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

public class SaveTest {
    // rides Street-1 to the finish; the level end writes both records
    private static GameScreen finishLevel() throws Exception {
        GameScreen screen = Emulator.toMainMenu();
        Emulator.event(39);
        screen.u(13, -1);
        Emulator.event(a.a(28, 8));
        Emulator.press(Emulator.FIRE);
        // RIGHT is pressed directly, not through PlayTest.hold, and released after the loop.
        screen.keyPressed(Emulator.RIGHT);
        for (int i = 0; i < 2000 && (screen.screenState != 8 || screen.dA != 15); i++) {
            Emulator.frames(1);
        }
        screen.keyReleased(Emulator.RIGHT);
        assertEquals(15, screen.dA);
        return screen;
    }

    private static byte[] record(int id) throws Exception {
        DataInputStream in = g.a_9(id);
        assertNotNull("record " + id, in);
        // available() is taken as the record's length and read in one readFully.
        byte[] data = new byte[in.available()];
        in.readFully(data);
        return data;
    }

    @Test
    public void recordsReadBackTheProgressTheyHold() throws Exception {
        GameScreen screen = finishLevel();
        byte[] settings = record(1);
        byte[] progress = record(2);
        byte[] best = screen.getBestRecording(8);
        assertNotNull(best);
        Emulator.event(a.a(56, 3));
        assertTrue(screen.isUnlocked(2));
        // Reloading drops unlock 2, which was never saved, while the level state and best
        // recording come back.
        screen.startSession();
        assertFalse(screen.isUnlocked(2));
        assertTrue(screen.a_3(a.a(28, 8)));
        assertArrayEquals(best, screen.getBestRecording(8));
        assertEquals(1, g.b(174, 7, 4));
        // Event 51 saves again; identical bytes show the loaded state writes back unchanged.
        Emulator.event(51);
        assertArrayEquals(settings, record(1));
        assertArrayEquals(progress, record(2));
        assertTrue("first finish is done", g.b(195, 0, 5) != 0);
    }

    @Test
    public void resetLeavesNoRecord() throws Exception {
        GameScreen screen = finishLevel();
        record(1);
        record(2);
        Emulator.event(50);
        assertNull(g.a_9(1));
        assertNull(g.a_9(2));
        assertFalse(screen.a_3(a.a(28, 8)));
        assertNull(screen.getBestRecording(8));
        assertEquals(0, g.b(174, 7, 4));
    }
}
