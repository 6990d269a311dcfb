/*
 * Drives whole levels through the Emulator's static screen by sending key events and stepping
 * frames, then checks ratings, counters, pausing, music and one triangle fill. Key state is kept
 * in the static held table and changed only through hold, which ride and botFrame call every
 * frame. A test usually calls start to reach play state 9, then scripts input with ride or loops
 * botFrame through finish until the results screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {
    /**
     * One flag per key code, so keys given to hold must lie in 0..63; the table is static and
     * carries over between tests.
     */
    static boolean[] held = new boolean[64];
    static int groundFrames;

    @Before
    public void toMenu() throws Exception {
        toMainMenu();
    }

    static void hold(int key, boolean on) {
        // Sends an event only when the state changes, so repeated calls with the same value send
        // nothing.
        if (on != held[key]) {
            if (on) {
                screen.keyPressed(key);
            } else {
                screen.keyReleased(key);
            }
            held[key] = on;
        }
    }

    /**
     * Releases through hold first, clearing the flag, then presses and releases directly, so held
     * stays false and the next hold(key, true) presses again.
     */
    static void tap(int key) {
        hold(key, false);
        screen.keyPressed(key);
        screen.keyReleased(key);
    }

    static void ride(int frames, int... keys) {
        for (int i = 0; i < frames; i++) {
            // Only codes from UP through DOWN are managed: listed ones are held, the rest
            // released, and ride(1) with no keys lets go of all of them.
            for (int key = UP; key <= DOWN; key++) {
                boolean on = false;
                for (int k : keys) {
                    on |= k == key;
                }
                hold(key, on);
            }
            frames(1);
        }
    }

    // Play from level info, through the get-ready screen
    static void play() {
        event(26);
        for (int f = 0; f < 60 && screen.screenState != 9; f++) {
            frames(1);
        }
        assertEquals(9, screen.screenState);
    }

    static void start(int level) {
        event(a.a(28, level));
        if (screen.dA == 29) {
            event(26);
        }
        play();
    }

    // bot frame: on the ground rides right crouched, ollies every 12 frames; in the air levels out
    // and, if unit >= 0, arms tier 0 and picks the unit (a locked unit leaves it selecting)
    static void botFrame(int unit) {
        p r = screen.player;
        s scene = screen.sceneContext;
        groundFrames = r.air ? 0 : groundFrames + 1;
        int ticks = 0;
        int x = r.posX;
        // Predicts touchdown by stepping a copy of the position with gravity until it reaches
        // ground height, so ticks ends as the frames to landing. The ticks == 0 test forces one
        // step for an airborne rider, while on the ground the loop never runs and ticks stays 0.
        for (int y = r.posY, vy = r.vy; r.air && (ticks == 0 || y < scene.groundY(x)); ticks++) {
            vy += p.GRAVITY;
            x += r.vx;
            y += vy;
        }
        // Pitch error against the ground where the rider should land; past 150 either way LEFT or
        // RIGHT corrects it, and on the ground miss is 0 while RIGHT is held anyway.
        int miss = r.air ? r.pitch - scene.groundAngle(x) : 0;
        // True only on grounded frames 12, 24, 36 and so on, so UP is pressed for a single frame
        // and released on the next.
        hold(UP, !r.air && groundFrames % 12 == 0);
        hold(DOWN, !r.air);
        hold(LEFT, miss > 150);
        hold(RIGHT, !r.air || miss < -150);
        if (unit >= 0 && r.m()) {
            // Units 0 to 3 map to LEFT, RIGHT, UP and DOWN; a larger unit throws.
            tap(new int[] {LEFT, RIGHT, UP, DOWN}[unit]);
        } else if (unit >= 0 && r.ag == 0 && r.s() && r.v_2() && ticks > 14) {
            tap(FIRE);
        }
        frames(1);
    }

    // plays on to the results; returns the rider of the run
    static p finish(int unit) {
        p rider = screen.player;
        for (int i = 0; i < 3000 && screen.screenState == 9; i++) {
            botFrame(unit);
        }
        ride(1);
        assertEquals(3, rider.getState());
        assertEquals(15, screen.dA);
        return rider;
    }

    static int stat(int id) {
        return g.b(174, id, 4);
    }

    static int rating(int level, int value, boolean time) {
        int rating = 0;
        // Later tiers overwrite earlier ones, so the result is the highest tier met: value at or
        // under the goal on time levels, at or over it otherwise. With time goals 60, 45 and 30
        // and a value of 40, tiers 1 and 2 pass and the result is 2.
        for (int i = 1; i <= 3; i++) {
            int goal = g.b(192, level, 7 - i);
            rating = time ? value <= goal ? i : rating : value >= goal ? i : rating;
        }
        return rating;
    }

    @Test
    public void timeLevelRatesByItsTime() {
        start(8);
        p slow = screen.player;
        for (int i = 0; i < 3000 && screen.screenState == 9; i++) {
            ride(1);
        }
        assertEquals(15, screen.dA);
        assertEquals(rating(8, slow.n_3(), true), screen.lastRating);
        assertEquals(0, screen.lastRating);
        assertEquals(91, screen.a_14.f(70).y());
        assertTrue(aa.b(158).endsWith(aa.d(slow.n_3() * 60)));
        press(SOFT_RIGHT);
        assertEquals(33, screen.dA);
        event(38);
        play();
        p fast = finish(-1);
        assertTrue(fast.n_3() < slow.n_3());
        assertEquals(rating(8, fast.n_3(), true), screen.lastRating);
        assertEquals(3, screen.lastRating);
        assertEquals(aa.b(90) + " " + aa.d(fast.n_3() * 60), aa.b(158));
    }

    @Test
    public void scoreLevelRatesByScoreAndUnlocksRewards() {
        int progress = stat(1);
        start(9);
        p rider = finish(0);
        assertTrue(rider.b()[0] > 0);
        int rating = rating(9, rider.k(), false);
        assertTrue(rating > 0);
        assertEquals(rating, screen.lastRating);
        assertEquals(progress + g.b(149, rating, 2), stat(1));
        // A level with a negative column 14 must report true; any other only once its threshold in
        // table 193 is at or under the new counter.
        for (int level = 8; level < 50; level++) {
            int row = g.b(192, level, 14);
            assertEquals(row < 0 || g.b(193, row, 3) <= stat(1), screen.a_3(a.a(19, level)));
        }
    }

    @Test
    public void unitLevelRatesByScoreAndLandedUnits() {
        assertEquals(1 << 1, g.b(192, 11, 10));
        start(11);
        p without = finish(0);
        assertEquals(0, without.b()[1]);
        assertTrue(without.k() >= g.b(192, 11, 6));
        assertEquals(0, screen.lastRating);
        assertEquals(1, screen.a_14.a(55, new y[12], 0));
        press(SOFT_RIGHT);
        event(38);
        play();
        p with = finish(1);
        assertTrue(with.b()[1] > 0 && with.b()[4] == 0);
        assertTrue(with.k() >= g.b(192, 11, 5));
        assertEquals(1, screen.lastRating);
    }

    @Test
    public void badLandingCrashesOnce() {
        int crashes = stat(6);
        start(10);
        // Crouched speed-up, then one UP frame to ollie; holding only RIGHT in the air leaves the
        // pitch uncorrected for the landing.
        ride(12, RIGHT, DOWN);
        ride(1, RIGHT, UP);
        assertTrue(screen.player.air);
        int frames = 0;
        while (screen.player.air && frames++ < 100) {
            ride(1, RIGHT);
        }
        assertTrue(screen.player.bail > 0);
        assertEquals(0, screen.player.vx);
        ride(20, RIGHT);
        assertEquals(crashes + 1, stat(6));
        int x = screen.player.posX;
        ride(30, RIGHT);
        assertTrue(screen.player.posX > x);
        event(36);
        event(39);
    }

    @Test
    public void comboBanksIntoScoreAndCharge() {
        int combos = stat(5);
        int small = stat(25);
        start(9);
        ride(12, RIGHT, DOWN);
        ride(1, RIGHT, UP);
        for (int key : new int[] {FIRE, LEFT, FIRE, RIGHT}) {
            tap(key);
            ride(1);
        }
        while (screen.player.air) {
            botFrame(-1);
        }
        p rider = screen.player;
        assertEquals(0, rider.bail);
        assertEquals(2, rider.j());
        assertEquals(g.b(173, 0, 4) + g.b(173, 1, 4), rider.g());
        int score = 0;
        // score keeps k() from before the frame where j() reaches 0. With column 2 values 50 and
        // 30 and p_3() at 2, k() rises by (50 + 30) * 2 = 160.
        while (rider.j() > 0) {
            score = rider.k();
            ride(1, rider.air ? 0 : RIGHT);
        }
        assertEquals(2, rider.p_3());
        assertEquals(score + (g.b(173, 0, 2) + g.b(173, 1, 2)) * 2, rider.k());
        assertEquals(g.b(173, 0, 4) + g.b(173, 1, 4), rider.f());
        assertEquals(0, rider.g());
        assertEquals(combos + 1, stat(5));
        assertEquals(small + 1, stat(25));
        event(36);
        event(39);
    }

    @Test
    public void pauseMenuContinuesAndRestarts() {
        int restarts = stat(8);
        start(10);
        ride(20, RIGHT);
        press(SOFT_LEFT);
        assertEquals(11, screen.screenState);
        assertEquals(17, screen.dA);
        int x = screen.player.posX;
        int time = screen.player.n_3();
        // While paused, 20 frames with RIGHT held must change neither x nor the run time.
        ride(20, RIGHT);
        assertEquals(x, screen.player.posX);
        assertEquals(time, screen.player.n_3());
        event(37);
        ride(20, RIGHT);
        assertEquals(9, screen.screenState);
        assertTrue(screen.player.posX > x);
        screen.hideNotify();
        frames(1);
        screen.showNotify();
        frames(1);
        assertEquals(11, screen.screenState);
        assertEquals(17, screen.dA);
        event(38);
        assertEquals(13, screen.dA);
        assertEquals(restarts + 1, stat(8));
        assertEquals(0, screen.player.getState());
        play();
        ride(20, RIGHT);
        assertEquals(9, screen.screenState);
        assertTrue(screen.player.n_3() > 0);
        event(36);
        event(39);
        frames(6);
        screen.hideNotify();
        frames(1);
        screen.showNotify();
        assertEquals(13, screen.screenState);
        assertEquals(16, screen.dA);
        press(FIRE);
        frames(6);
        assertEquals(8, screen.screenState);
        assertEquals(6, screen.dA);
    }

    static Player music() throws Exception {
        // Reads the private player field of screen.a_12 by reflection; it may be null, as the
        // music test expects.
        Field field = SoundPlayer.class.getDeclaredField("player");
        field.setAccessible(true);
        return (Player) field.get(screen.a_12);
    }

    @Test
    public void musicFollowsMenusPlayHidingAndOption() throws Exception {
        Player menuTrack = music();
        assertEquals(Player.STARTED, menuTrack.getState());
        start(0);
        Player gameTrack = music();
        assertNotSame(menuTrack, gameTrack);
        assertEquals(Player.STARTED, gameTrack.getState());
        screen.hideNotify();
        frames(1);
        assertEquals(Player.PREFETCHED, gameTrack.getState());
        screen.showNotify();
        frames(1);
        assertEquals(Player.STARTED, gameTrack.getState());
        event(a.a(3, 4));
        assertNull(music());
        event(a.a(3, 4));
        event(36);
        event(39);
    }

    @Test
    public void triangleWithFlatTopAndUprightSideFills() {
        Image image = Image.createImage(16, 24);
        k graphics = new k();
        graphics.begin(image.getGraphics());
        graphics.setColor(0xFF000000);
        // Vertex values are pixels shifted left 10 bits, giving (10,0), (0,0) and (0,20); the
        // slanted edge is at x 7.5 when y is 5, so (2, 5) is inside.
        screen.fillTriangle(graphics, new f(10 << 10, 0), new f(0, 0), new f(0, 20 << 10));
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 2, 5, 1, 1);
        // A new mutable image is white, so a zero RGB value with alpha masked off shows the fill
        // reached the pixel.
        assertEquals(0, pixel[0] & 0xFFFFFF);
    }
}
