/*
 * Boots to the main menu and checks the attract demo. A demo level is chosen and its rider moves
 * toward the goal; when it finishes, a new rider replaces it while menu 6 stays open.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BootTest {
    @Test
    public void bootScreensLeadToMainMenuWithDemo() throws Exception {
        GameScreen screen = Emulator.toMainMenu();
        assertEquals(8, screen.screenState);
        assertEquals(6, screen.dA);
        assertTrue(screen.demoLevel >= 0);
        assertNotNull(GameScreen.getDemoData(screen.demoLevel));
        p demo = screen.player;
        int end = screen.goalEnd;
        int start = demo.x_3(end);
        Emulator.frames(20);
        assertTrue("the demo rider rides", demo.x_3(end) < start);
        // Runs up to 3000 single frames, stopping as soon as screen.player changes.
        for (int i = 0; i < 3000 && screen.player == demo; i++) {
            Emulator.frames(1);
        }
        assertTrue("a finished demo moves on", demo.x_3(end) < 0);
        assertNotSame(demo, screen.player);
        assertEquals(6, screen.dA);
    }
}
