package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        assertNotNull(screen.player);
        int start = screen.player.x_3(screen.goalEnd);
        Emulator.frames(20);
        assertTrue("the demo rider rides", screen.player.x_3(screen.goalEnd) < start);
    }
}
