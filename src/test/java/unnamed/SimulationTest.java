/*
 * Exercises the rider offline, without the screen: a rider is built on level 0's scene with a unit
 * bitmask and stepped by tick, while DemoRecorder records, replays and checks demo runs. Tests
 * cover replays matching their recordings, demos reaching the goal, crashes from bad landings and
 * combo banking.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SimulationTest {
    private static final int LEVEL = 0;
    /**
     * Built from column 1 of level 0's row for each test instance and shared by every rider that
     * instance makes.
     */
    private final s scene = new s(g.b(192, LEVEL, 1));

    private p rider(int units) {
        return new p(scene, 0, 0, units, DemoRecorder.goal(LEVEL, 0));
    }

    private void tick(p rider, int held, int action) {
        rider.B(action);
        rider.A(held);
        rider.a(scene);
    }

    // rolls to speed holding these keys (32 crouches for a higher ollie), then ollies
    private void ollie(p rider, int held) {
        for (int i = 0; i < 10; i++) {
            tick(rider, held, 0);
        }
        // Held value 16 for one tick is the ollie; the rider must then be airborne.
        tick(rider, 16, 0);
        assertTrue(rider.air);
    }

    private void rideToGround(p rider, int held) {
        // Loops until the rider touches down, with no frame limit.
        while (rider.air) {
            tick(rider, held, 0);
        }
    }

    @Test
    public void recordedRunsReplayTheSame() {
        // Each case pairs a level with a unit mask; the replay passes mask 0, so it must rely on
        // the units stored in the recording.
        int[][] cases = {{0, 0x113}, {2, 0x113}, {41, DemoRecorder.unlockedUnits(41)}};
        for (int[] c : cases) {
            p recorded = DemoRecorder.ride(c[0], null, c[1]);
            p replayed = DemoRecorder.ride(c[0], recorded.a(), 0);
            assertEquals(3, replayed.getState());
            assertEquals(recorded.n_3(), replayed.n_3());
            assertEquals(recorded.k(), replayed.k());
            assertArrayEquals(recorded.b(), replayed.b());
        }
    }

    @Test
    public void runUnderOtherUnlocksKeepsItsUnits() {
        p recorded = DemoRecorder.ride(2, null, 0xFFF);
        assertTrue("uses a unit locked by default", recorded.b()[2] + recorded.b()[3] > 0);
        assertEquals(recorded.k(), DemoRecorder.ride(2, recorded.a(), 0).k());
    }

    @Test
    public void demoRunsReachTheFinish() {
        for (int level = 0; level < 50; level++) {
            if (g.b(192, level, 11) >= 0) {
                byte[] run = g.a(g.b(192, level, 11));
                assertNotNull("demo of level " + level, run);
                assertTrue("demo of level " + level, DemoRecorder.crossesGoal(level, run));
            }
        }
    }

    @Test
    public void badLandingsCrash() {
        p tilted = rider(0x113);
        // Holding 2 in the air instead of levelling gives a tilted landing that must crash with
        // o_2() at 512.
        ollie(tilted, 4 | 32);
        rideToGround(tilted, 2);
        assertTrue(tilted.g(16));
        assertEquals(512, tilted.o_2());

        p busy = rider(0x113);
        ollie(busy, 4);
        // Three rounds of 1024 then 256 raise ag to 3 before touchdown, and that landing must
        // crash and leave j() at 0.
        for (int i = 0; i < 3; i++) {
            tick(busy, 0, 1024);
            tick(busy, 0, 256);
        }
        assertEquals(3, busy.ag);
        rideToGround(busy, 0);
        assertTrue(busy.g(16));
        assertEquals(0, busy.j());
    }

    @Test
    public void comboBanksIntoScoreAndCharge() {
        p rider = rider(0x113);
        rider.C(1);
        ollie(rider, 4);
        tick(rider, 0, 1024);
        assertTrue(rider.m());
        tick(rider, 0, 256);
        rideToGround(rider, 0);
        assertTrue(rider.g(8));
        assertEquals(1, rider.i());
        assertEquals(1, rider.b()[0]);
        assertEquals(1, rider.j());
        // Steps on until p_3() turns non-negative; with one trick banked the score gain is column
        // 2 once, unlike the doubled sum for two tricks in PlayTest.
        while (rider.p_3() < 0) {
            tick(rider, 0, 0);
        }
        assertEquals(1, rider.p_3());
        assertEquals(g.b(173, 0, 2), rider.k());
        assertEquals(g.b(173, 0, 4), rider.f());
        assertEquals(0, rider.g());
    }

    @Test
    public void lockedUnitIsNotQueued() {
        // 0x111 lacks bit 1, which 0x113 sets; after 1024, action 512 leaves ag at 0 and m() still
        // true, while 256 then raises ag.
        p rider = rider(0x111);
        ollie(rider, 4);
        tick(rider, 0, 1024);
        tick(rider, 0, 512);
        assertEquals(0, rider.ag);
        assertTrue(rider.m());
        tick(rider, 0, 256);
        assertEquals(1, rider.ag);
        assertFalse(rider.m());
    }
}
