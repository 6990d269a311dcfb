/*
 * Rides levels headless through p and s, without the game screen, repeating the level setup that
 * GameScreen uses. It either prints the results or saves a recorded input run. A live run is
 * steered tick by tick by a simple bot, and a saved run is replayed to check that it reaches the
 * goal. The static fields carry the bot's state between ticks and are reset at the start of each
 * ride.
 */
package unnamed;

import java.io.FileWriter;
import java.util.Arrays;

// A bot rides levels through the real p/s: prints "level type ticks score [landed per unit]";
// given level numbers, writes their demos to src/main/resources/res/r<300+level>.txt.
public class DemoRecorder {
    static boolean upHeld;
    static int groundTicks;
    static int wanted;

    public static void main(String[] args) throws Exception {
        // Without arguments, levels 0 to 49 are ridden and only printed. With arguments, only the
        // named levels are ridden, and a demo file is written only if its run passes crossesGoal.
        int count = args.length > 0 ? args.length : 50;
        for (int i = 0; i < count; i++) {
            int level = args.length > 0 ? Integer.parseInt(args[i]) : i;
            p rider = ride(level, null, unlockedUnits(level));
            byte[] run = rider.a();
            System.out.println(level + " " + g.b(192, level, 0) + " " + rider.n_3() + " " + rider.k() + " " + Arrays.toString(rider.b()));
            if (args.length > 0 && crossesGoal(level, run)) {
                FileWriter out = new FileWriter("src/main/resources/res/r" + (300 + level) + ".txt");
                for (int b = 0; b < run.length; b++) {
                    // Values are space-separated, 32 to a line, and the last line ends at the
                    // final value. A 40-value run gives lines of 32 and 8.
                    out.write(run[b] + (b % 32 == 31 || b == run.length - 1 ? "\n" : " "));
                }
                out.close();
            }
        }
    }

    static int goal(int level, int column) {
        return g.b(g.b(180, g.b(192, level, 1), 7), g.b(192, level, 7), column);
    }

    // live (run null) or playback, set up as GameScreen.configurePlayers
    static p rider(s scene, int level, byte[] run, int units) {
        p rider = run != null ? new p(scene, run, goal(level, 0)) : new p(scene, 0, 0, units, goal(level, 0));
        int type = g.b(192, level, 0);
        rider.C(type == 4 ? 2 : type == 5 ? 4 : -1);
        if (level == 6) {
            rider.w(2048);
        }
        return rider;
    }

    // units a player has when the level opens
    static int unlockedUnits(int level) {
        // 0x113 sets bits 0, 1, 4 and 8. The level's columns 8 to 10 are added, plus the column 2
        // bit of every reward row up to column 14; a negative row adds none.
        int mask = 0x113 | g.b(192, level, 8) | g.b(192, level, 9) | g.b(192, level, 10);
        int row = g.b(192, level, 14);
        for (int r = 0; r <= row; r++) {
            mask |= 1 << g.b(193, r, 2);
        }
        return mask;
    }

    // the attract demo must reach the finish before its input runs out
    static boolean crossesGoal(int level, byte[] run) {
        s scene = new s(g.b(192, level, 1));
        p demo = rider(scene, level, run, 0);
        // Stops when u_2 or o turns true, or when x_3 against goal column 1 goes negative. Only
        // the last of these counts as success.
        while (!demo.u_2() && !demo.o() && demo.x_3(goal(level, 1)) >= 0) {
            demo.a(scene);
        }
        return !demo.u_2() && !demo.o();
    }

    // plays to the end as screens 9 and 10 do; the bot steers a live rider
    static p ride(int level, byte[] run, int units) {
        s scene = new s(g.b(192, level, 1));
        p rider = rider(scene, level, run, units);
        if (run == null) {
            rider.y(level);
        }
        wanted = g.b(192, level, 8);
        upHeld = false;
        groundTicks = 0;
        // Once past the goal, the rider is no longer steered: w and b run each tick until the
        // state reaches 3.
        while (rider.getState() < 3) {
            if (!rider.o() && rider.x_3(goal(level, 1)) < 0) {
                rider.w();
                rider.b(scene);
            } else if (!rider.o() && run == null) {
                steer(rider, scene, units);
            }
            rider.a(scene);
        }
        return rider;
    }

    // wanted units first, then the least used
    static int rank(p rider, int unit) {
        // Lower is better. A wanted unit that has not yet been used gets 1000 taken off, so it
        // wins over any other.
        return rider.b()[unit] + rider.m[unit] - ((wanted >> unit & 1) != 0 && rider.b()[unit] == 0 ? 1000 : 0);
    }

    // ground: right, crouch, ollie; air: level out, pick tricks ending before touchdown
    static void steer(p rider, s scene, int units) {
        if (!rider.air) {
            int x = rider.posX;
            // Second difference of ground height over the next two velocity steps. A bend above
            // 1024 triggers an ollie at once.
            int bend = scene.groundY(x + 2 * rider.vx) - 2 * scene.groundY(x + rider.vx) + scene.groundY(x);
            boolean ollie = bend > 1024 || ++groundTicks > 8 && ((rider.q_3() & 1) == 0 || rider.j() < 4 || rider.f() >= 2048);
            // upHeld flips, so an ollie is held for one tick and released on the next, never held
            // across ticks.
            upHeld = ollie && !upHeld;
            rider.A(upHeld ? 4 | 32 | 16 : 4 | 32);
            return;
        }
        upHeld = false;
        groundTicks = 0;
        int ticks = 0;
        int x = rider.posX;
        int y = rider.posY;
        // Simulates the jump with gravity until it meets the ground, taking at least one tick.
        // This gives the landing x and the airtime in ticks.
        for (int vy = rider.vy; ticks == 0 || y < scene.groundY(x); ticks++) {
            vy += p.GRAVITY;
            x += rider.vx;
            y += vy;
        }
        int miss = rider.pitch - scene.groundAngle(x);
        // When the pitch is more than 150 away from the landing slope in either direction, input 2
        // or 4 is sent to level out.
        rider.A(miss > 150 ? 2 : miss < -150 ? 4 : 0);
        int best = -1;
        // Scanning from 11 down with a strict comparison keeps the higher unit on an equal rank.
        // tier is unit >> 2, so it runs from 0 to 2.
        for (int unit = 11; unit >= 0; unit--) {
            int tier = unit >> 2;
            // A trick is started only if its duration from table 173, plus two ticks, fits before
            // touchdown.
            boolean usable = rider.m() ? tier == rider.av : rider.ag == 0 && rider.s() && rider.v_2() && rider.f() >= tier << 10
                    && ticks > g.b(173, unit | 3, 3) + 2;
            if ((units >> unit & 1) != 0 && usable && (best < 0 || rank(rider, unit) < rank(rider, best))) {
                best = unit;
            }
        }
        if (best >= 0) {
            // The input is picked by unit & 3 while m() holds, and by tier otherwise.
            rider.B(rider.m() ? new int[] {256, 512, 64, 128}[best & 3] : new int[] {1024, 64, 128}[best >> 2]);
        }
    }
}
