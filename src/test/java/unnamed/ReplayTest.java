/*
 * Checks that replays reproduce the run they were recorded from: the last and best recordings, a
 * run replayed after unlocks change, the ghost during a rerun and a built-in demo. It reuses
 * start, finish, botFrame and play from PlayTest and compares runs by time, score and the b()
 * array.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;
import static unnamed.PlayTest.*;

import org.junit.Before;
import org.junit.Test;

public class ReplayTest {
    @Before
    public void toMenu() throws Exception {
        toMainMenu();
    }

    // watches a replay to its end, keeping the rider's x at each tick of its clock
    static p watch(int evt, int[] xs) {
        event(evt);
        p rider = screen.player;
        for (int i = 0; i < 3000 && screen.screenState == 10; i++) {
            // Position is stored under the rider's own clock, so xs needs room for its largest
            // tick, and a tick spanning several frames keeps its last x.
            xs[rider.n_3()] = rider.posX;
            frames(1);
        }
        assertEquals(3, rider.getState());
        return rider;
    }

    static void assertSameRun(p run, p replay) {
        assertEquals(run.n_3(), replay.n_3());
        assertEquals(run.k(), replay.k());
        assertArrayEquals(run.b(), replay.b());
    }

    @Test
    public void lastAndBestRunsReplayTheSame() {
        start(10);
        p run = finish(0);
        byte[] last = screen.getLastRecording(10);
        assertNotNull(screen.getBestRecording(10));
        press(SOFT_RIGHT);
        assertSameRun(run, watch(29, new int[3000]));
        assertEquals(33, screen.dA);
        assertSameRun(run, watch(31, new int[3000]));
        assertEquals(33, screen.dA);
        // Watching must not replace the stored last recording.
        assertSame(last, screen.getLastRecording(10));
    }

    @Test
    public void runUnderOtherUnlocksReplaysTheSame() {
        start(8);
        assertFalse(screen.isUnlocked(3));
        p run = finish(3);
        assertEquals(0, run.b()[3]);
        // Unlock 3 is reached only after the run, so the replay faces different unlocks than the
        // recording did.
        while (!screen.isUnlocked(3)) {
            screen.a(a.a(56, 1));
        }
        event(39);
        event(a.a(28, 8));
        assertSameRun(run, watch(29, new int[3000]));
        assertEquals(13, screen.dA);
    }

    @Test
    public void ghostFollowsTheBestRun() {
        start(9);
        finish(0);
        press(SOFT_RIGHT);
        int[] replayed = new int[3000];
        watch(31, replayed);
        event(38);
        play();
        p ghost = screen.ghost;
        assertNotNull(ghost);
        int[] followed = new int[3000];
        int compared = 0;
        for (int i = 0; i < 3000 && screen.screenState == 9; i++) {
            followed[ghost.n_3()] = ghost.posX;
            botFrame(0);
            // Visibility follows screen.J(2), which x(2, ...) sets to 0 for frames 0..99, 1 for
            // 100..199, and so on.
            assertEquals(screen.J(2) != 0, ghost.isVisible());
            screen.x(2, i / 100 % 2);
        }
        for (int t = 0; t < ghost.n_3(); t++) {
            // A zero slot was either never written or held x 0, so only ticks filled in both runs
            // are compared, and more than 200 must match.
            if (replayed[t] != 0 && followed[t] != 0) {
                assertEquals("tick " + t, replayed[t], followed[t]);
                compared++;
            }
        }
        assertTrue(compared > 200);
        screen.x(2, 1);
    }

    @Test
    public void demoReplayRidesToTheFinish() {
        event(a.a(28, 9));
        p demo = watch(30, new int[3000]);
        assertTrue(demo.x_3(screen.goalEnd) < 0);
        // The on-screen demo must score the same as riding the same data through DemoRecorder.
        assertEquals(DemoRecorder.ride(9, GameScreen.getDemoData(9), 0).k(), demo.k());
        assertEquals(13, screen.dA);
    }
}
