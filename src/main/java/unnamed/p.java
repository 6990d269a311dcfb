/*
 * Simulates one run of a body over the ground of an s scene in 1/1024-pixel fixed point, with one
 * a(scene) call per tick. Each tick takes an input byte, either live from held bits and a latched
 * action or replayed from a recorded run. It then opens or fills a queue of up to three timed
 * tricks and moves the body along the ground or through the air. On touchdown the body either
 * lands, counting its tricks into a combo, or bails. Combos are banked into score and charge after
 * a window on the ground. w() and x() end the run, and a() serialises the recorded inputs in the
 * form the playback constructor reads.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Display;

public class p {
    private static final int VERSION = 1;
    static final int GRAVITY = 600;
    private static final int OLLIE = 5120;
    private static final int POP = 384;
    private static final int LAND_TOLERANCE = 512;
    private static final int BAIL = 20;
    private static final int COMBO_WINDOW = 20;
    private static final int RUN_OUT = 16;
    private static final int TIME_CAP = 9000;
    private static final int MESSAGE_FRAMES = 15;
    private static final int BOOST = 512;
    private static final int ROTATE = 24;
    private static final int CRAWL = 1024;
    private static final int BRAKE = 256;
    private static final int COMBO_TEXT = 600;
    // recorded action codes 1..5
    private static final int[] ACTIONS = {0, 1024, 64, 128, 256, 512};

    // trick names, then the combo words for 4 and 8 tricks
    static char[][] names;
    /**
     * Used only for the vibration in z(); when it is null, nothing vibrates.
     */
    static Display display;

    int ag;
    int af;
    /**
     * Ring of three queued trick units: af is the one running, ag is how many are queued, and the
     * next free slot is (af + ag) % 3.
     */
    int[] k = new int[3];
    int av;
    /**
     * Times each unit was done in the open combo; each repeat earns less, and bank() clears the
     * counts.
     */
    int[] m = new int[12];

    int posX;
    int posY;
    int pitch;
    int lastX;
    int lastY;
    int lastPitch;
    int vx;
    int vy;
    boolean air;
    int bail;
    int trickLeft;
    int trickTicks;

    /**
     * 0 before the first tick, 2 while running, 3 once ended, and 4 when playback ran out of
     * inputs before the run finished.
     */
    private int state;
    private boolean finished;
    private int time;
    private int score;
    private int charge;
    /**
     * Charge earned by tricks in the open combo; it is added to charge only when banked and is
     * lost on a bail.
     */
    private int pending;
    private int combo;
    private int comboPoints;
    private int comboTimer;
    private boolean selecting;
    private int crouch;
    private int runOut;
    private int held;
    private int latch;
    private int lastInput;
    private int features = -1;
    /**
     * Event bits for the current tick: 8 for a landing, 16 for a bail.
     */
    private int pulses;
    // the pulses of w() belong to the tick that follows it
    private boolean keepPulses;
    /**
     * Size of the combo banked this tick, or -1.
     */
    private int banked = -1;
    private boolean cue;
    private boolean visible = true;

    private int takeoffX;
    private int airTicks;
    private int jumpTricks;
    /**
     * Tricks per unit in the current jump, added to landed only on a clean landing.
     */
    private int[] jumpDone = new int[12];
    private int[] landed = new int[12];
    private int lastAir;
    private int lastLength;
    private int lastTricks;
    private int totalAir;
    private int totalLength;

    /**
     * Ring buffer of up to three messages, starting at messageHead.
     */
    private char[][] messages = new char[3][];
    private int[] messageLevels = new int[3];
    private int messageCount;
    private int messageHead;
    private int messageAge;

    private int level;
    private int setup;
    private int option;
    private int unitMask;
    private int accel;
    private int topSpeed;
    private int airRate;
    private boolean playback;
    private boolean recording;
    /**
     * Recorded or replayed input bytes, one per tick; only the first inputCount are valid.
     */
    private byte[] inputs = new byte[0];
    private int inputCount;
    private int cursor;

    public p(s scene, int setup, int option, int unitMask, int startX) {
        this.setup = setup;
        this.option = option;
        this.unitMask = unitMask;
        start(scene, startX);
    }

    /**
     * The run format is: version, level, setup, option, the unit mask in two bytes, the tick count
     * in four bytes, then pairs of input byte and repeat count. The run is accepted only if it has
     * at least 10 bytes, its length is even, the version matches, setup is a valid row of table
     * 189, and the repeat counts sum to the tick count. Pairs (3,2),(0,1) expand to inputs 3,3,0.
     * A rejected run leaves no inputs, so the first tick sets state 4.
     */
    public p(s scene, byte[] run, int startX) {
        playback = true;
        if (run != null && run.length >= 10 && (run.length & 1) == 0 && run[0] == VERSION && run[2] >= 0 && run[2] < g.h(189)) {
            int ticks = 0;
            for (int i = 6; i < 10; i++) {
                ticks = ticks << 8 | run[i] & 255;
            }
            int total = 0;
            for (int i = 11; i < run.length; i += 2) {
                total += run[i] & 255;
            }
            if (total == ticks) {
                level = run[1];
                setup = run[2];
                option = run[3];
                unitMask = (run[4] & 255) << 8 | run[5] & 255;
                inputs = new byte[ticks];
                for (int i = 10; i < run.length; i += 2) {
                    for (int j = run[i + 1] & 255; j > 0; j--) {
                        inputs[inputCount++] = run[i];
                    }
                }
            }
        }
        start(scene, startX);
    }

    /**
     * The start x is in whole pixels and is scaled to 1/1024. The body starts on the ground at the
     * ground's angle, with the previous-tick copies equal to these values.
     */
    private void start(s scene, int startX) {
        accel = g.b(189, setup, 3);
        topSpeed = g.b(189, setup, 4);
        airRate = g.b(189, setup, 5);
        posX = lastX = startX << 10;
        posY = lastY = scene.groundY(posX);
        pitch = lastPitch = scene.groundAngle(posX);
    }

    /**
     * Entries 0 to 11 come from column 0 of table 173, one per unit, and entries 12 and 13 use ids
     * COMBO_TEXT and COMBO_TEXT + 1. Each result is upper-cased into a char array.
     */
    static void v() {
        names = new char[14][];
        for (int i = 0; i < 14; i++) {
            names[i] = aa.b(i < 12 ? g.b(173, i, 0) : COMBO_TEXT + i - 12).toUpperCase().toCharArray();
        }
    }

    public int getState() {
        return state;
    }

    boolean o() {
        return finished || state >= 3;
    }

    /**
     * Whole pixels left to the goal; a negative goal means there is none and gives
     * Integer.MAX_VALUE.
     */
    int x_3(int goalX) {
        return goalX < 0 ? Integer.MAX_VALUE : goalX - (posX >> 10);
    }

    /**
     * Finishes the run: an airborne body lands cleanly whatever its pitch, and an open combo is
     * banked at once. Pulses are zeroed first so that only these events remain, and keepPulses
     * stops the next tick from wiping them.
     */
    void w() {
        pulses = 0;
        banked = -1;
        keepPulses = true;
        selecting = false;
        ag = 0;
        if (air) {
            land();
        }
        if (combo > 0) {
            bank();
        }
        finished = true;
    }

    /**
     * Starts a 16-tick countdown after which the tick sets state 3; the scene is not used.
     */
    void b(s scene) {
        runOut = RUN_OUT;
    }

    /**
     * Ends the run at once, finishing it first if it had not finished.
     */
    void x() {
        if (!o()) {
            w();
        }
        state = 3;
    }

    boolean u_2() {
        return playback && cursor >= inputCount;
    }

    /**
     * Restarts recording from an empty input list, reusing the buffer.
     */
    void y(int level) {
        this.level = level;
        inputCount = 0;
        recording = true;
    }

    void C(int mask) {
        features = mask;
    }

    void w(int value) {
        charge = value;
    }

    /**
     * A new action can be latched only while running, not finished, not bailing, and with no
     * action still waiting for the next tick.
     */
    boolean v_2() {
        return state == 2 && !finished && bail == 0 && latch == 0;
    }

    void B(int action) {
        if (action != 0) {
            latch = action;
        }
    }

    boolean m() {
        return selecting;
    }

    void A(int bit) {
        held |= bit;
    }

    /**
     * Returns 512 during the first eight ticks of a bail (bail 20 down to 13) or while running
     * out, and 1024 otherwise.
     */
    int o_2() {
        return bail > BAIL - 8 || runOut > 0 ? 512 : 1024;
    }

    int n_3() {
        return time;
    }

    int k() {
        return score;
    }

    int[] b() {
        return landed;
    }

    boolean g(int mask) {
        return (pulses & mask) != 0;
    }

    int a(boolean last) {
        return (last ? lastAir : totalAir) * 60;
    }

    int b(boolean last) {
        return last ? lastLength : totalLength;
    }

    int i() {
        return lastTricks;
    }

    /**
     * Scales the speed: vx 3072 gives 50.
     */
    int r_3() {
        return vx * 50 / 3072;
    }

    int p_3() {
        return banked;
    }

    boolean p() {
        return cue;
    }

    /**
     * Clears the cue, and vibrates for 200 ms when a display was given.
     */
    void z() {
        cue = false;
        if (display != null) {
            display.vibrate(200);
        }
    }

    int j() {
        return combo;
    }

    int m_2() {
        return messageCount;
    }

    int l_3() {
        return messageHead;
    }

    char[][] a_3() {
        return messages;
    }

    int[] a_4() {
        return messageLevels;
    }

    /**
     * Meant to be called repeatedly: after 15 calls, the oldest message drops off.
     */
    void B() {
        if (messageCount > 0 && ++messageAge >= MESSAGE_FRAMES) {
            messageHead = (messageHead + 1) % 3;
            messageCount--;
            messageAge = 0;
        }
    }

    int q_3() {
        return features;
    }

    int f() {
        return charge;
    }

    int g() {
        return pending;
    }

    /**
     * Selection can open only with feature bit 1, while airborne in a live run with no bail, and
     * with fewer than three tricks queued; the last condition keeps the ring of three from
     * overflowing.
     */
    boolean s() {
        return (features & 1) != 0 && state == 2 && air && bail == 0 && !finished && ag < 3;
    }

    int h() {
        return selecting ? 1 : ag > 0 ? 2 : 0;
    }

    boolean isVisible() {
        return visible;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    boolean w_2() {
        return recording;
    }

    void b_2(boolean recording) {
        this.recording = recording;
    }

    /**
     * Writes the header the playback constructor reads, then the inputs run-length coded. Runs are
     * capped at 255 so each count fits in a byte: inputs 2,2,2,0 become pairs (2,3),(0,1).
     */
    byte[] a() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(VERSION);
        out.write(level);
        out.write(setup);
        out.write(option);
        out.write(unitMask >> 8);
        out.write(unitMask);
        for (int shift = 24; shift >= 0; shift -= 8) {
            out.write(inputCount >> shift);
        }
        for (int i = 0; i < inputCount;) {
            int run = 1;
            while (i + run < inputCount && run < 255 && inputs[i + run] == inputs[i]) {
                run++;
            }
            out.write(inputs[i]);
            out.write(run);
            i += run;
        }
        return out.toByteArray();
    }

    /**
     * One tick. The input is taken and recorded before it is zeroed for a finished or bailing
     * body, so replaying the raw bytes repeats the same zeroing and gives the same run.
     */
    void a(s scene) {
        lastX = posX;
        lastY = posY;
        lastPitch = pitch;
        // Pulses from the previous tick are cleared here, except those that w() left for this
        // tick.
        if (!keepPulses) {
            pulses = 0;
            banked = -1;
        }
        keepPulses = false;
        if (state >= 3) {
            return;
        }
        state = 2;
        int input = 0;
        if (playback) {
            if (cursor < inputCount) {
                input = inputs[cursor++];
            } else if (!finished) {
                state = 4;
                return;
            }
        } else {
            // Held bit 2 becomes input bit 0, 4 becomes bit 1, 16 becomes bit 2 and 32 becomes bit
            // 3. The latched action's index in ACTIONS goes into bits 4 to 6.
            input = held >> 1 & 3 | held >> 2 & 12;
            for (int i = 1; i < 6; i++) {
                if (ACTIONS[i] == latch) {
                    input |= i << 4;
                }
            }
            held = 0;
            latch = 0;
            if (recording) {
                if (inputCount == inputs.length) {
                    // The buffer grows to twice its size plus 256, so an empty buffer grows too.
                    byte[] grown = new byte[inputCount * 2 + 256];
                    System.arraycopy(inputs, 0, grown, 0, inputCount);
                    inputs = grown;
                }
                inputs[inputCount++] = (byte) input;
            }
        }
        // The countdown ends the run, but the rest of this tick still runs.
        if (runOut > 0 && --runOut == 0) {
            state = 3;
        }
        if (finished || bail > 0) {
            input = 0;
        }
        int action = input >> 4 & 7;
        if (selecting) {
            if (action == 1) {
                selecting = false;
            } else if (action > 1) {
                // Actions 2 and 3 pick units av*4+2 and av*4+3, and actions 4 and 5 pick av*4 and
                // av*4+1. With av 1 and action 4, the unit is 4 and costs 1024 charge. A unit that
                // is not in unitMask or cannot be afforded keeps the selection open.
                int unit = av * 4 + (action > 3 ? action - 4 : action);
                if ((unitMask >> unit & 1) != 0 && charge >= av << 10) {
                    charge -= av << 10;
                    k[(af + ag) % 3] = unit;
                    if (ag++ == 0) {
                        startTrick();
                    }
                    selecting = false;
                }
            }
            // While selecting, movement input is dropped for the tick, and lastInput becomes 0 as
            // well.
            input = 0;
        } else if (action > 0 && action < 4 && s() && charge >= action - 1 << 10) {
            av = action - 1;
            selecting = true;
        }
        if (bail > 0) {
            bail--;
            vx = 0;
        }
        if (!air) {
            if ((input & 2) != 0) {
                // Accelerating never lowers a speed already above topSpeed; it only stops adding.
                vx = Math.max(vx, Math.min(vx + accel, topSpeed));
            } else if ((input & 1) != 0) {
                vx -= BRAKE;
            } else {
                vx -= vx >> 7;
            }
            if (finished) {
                vx -= vx >> 3;
            }
            int slope = scene.groundY(posX + 1024) - scene.groundY(posX);
            // slope is the drop over the next pixel in 1/1024 units, so a drop of 512 adds 600*512
            // >> 12 = 75. Speed is held between CRAWL and 1.5 times topSpeed, or allowed down to 0
            // while bailing.
            vx = n.e(vx + (GRAVITY * slope >> 12), bail > 0 ? 0 : CRAWL, topSpeed * 3 / 2);
            if ((input & 8) != 0 && crouch < 8) {
                crouch++;
            }
            int nextX = posX + vx;
            int groundVy = scene.groundY(nextX) - posY;
            // A jump fires only on the tick the key goes down. Each tick of crouch, up to 8, adds
            // POP, so a full crouch adds 3072 to the OLLIE lift.
            if ((input & 4) != 0 && (lastInput & 4) == 0) {
                vy = groundVy - OLLIE - crouch * POP;
                takeoff();
            } else if (vy + GRAVITY < groundVy - CRAWL) {
                takeoff();
            } else {
                vy = groundVy;
                posX = nextX;
                posY += groundVy;
                pitch = scene.groundAngle(posX);
            }
        }
        if (air) {
            airTicks++;
            if ((input & 2) != 0) {
                pitch += ROTATE * airRate >> 10;
            }
            if ((input & 1) != 0) {
                pitch -= ROTATE * airRate >> 10;
            }
            vy += GRAVITY;
            posX += vx;
            posY += vy;
            int groundAngle = scene.groundAngle(posX);
            // Option 1 turns the pitch toward the ground angle by at most 16 units per tick.
            if (option == 1) {
                pitch += n.e(groundAngle - pitch, -16, 16);
            }
            // Wraps the pitch into -2048..2047, so 2100 becomes -1996.
            pitch = (pitch + 2048 & 4095) - 2048;
            if (ag > 0 && --trickLeft <= 0) {
                completeTrick();
            }
            int ground = scene.groundY(posX);
            if (posY >= ground) {
                posY = ground;
                air = false;
                selecting = false;
                // The landing is judged with the airborne pitch, before the pitch snaps to the
                // ground.
                touchdown(groundAngle);
                pitch = groundAngle;
            }
        } else if (combo > 0 && --comboTimer <= 0) {
            bank();
        }
        lastInput = input;
        if (!finished && ++time >= TIME_CAP) {
            x();
        }
    }

    private void takeoff() {
        air = true;
        takeoffX = posX;
        airTicks = 0;
        jumpTricks = 0;
        crouch = 0;
    }

    private void startTrick() {
        // The duration shrinks as airRate grows: a column 3 value of 30 with airRate 2048 gives 15
        // ticks.
        trickTicks = trickLeft = g.b(173, k[af], 3) * 1024 / airRate;
    }

    private void completeTrick() {
        int unit = k[af];
        // Points shrink with repeats of the same unit in the combo: a base of 100 gives 100, then
        // 50, then 33.
        comboPoints += g.b(173, unit, 2) / (1 + m[unit]);
        m[unit]++;
        jumpDone[unit]++;
        jumpTricks++;
        pending += g.b(173, unit, 4);
        // The message level is the unit's group of four, 0 to 2. The combo words at 4 and 8 tricks
        // use names 12 and 13 at level 3.
        message(unit, unit >> 2);
        if (++combo == 4 || combo == 8) {
            message(11 + combo / 4, 3);
        }
        af = (af + 1) % 3;
        if (--ag > 0) {
            startTrick();
        }
    }

    private void message(int name, int level) {
        if (names == null) {
            v();
        }
        // A full buffer drops its oldest message to make room.
        if (messageCount == 3) {
            messageHead = (messageHead + 1) % 3;
            messageCount--;
        }
        int slot = (messageHead + messageCount++) % 3;
        messages[slot] = names[name];
        messageLevels[slot] = level;
        messageAge = 0;
    }

    /**
     * Ignored once finished, since w() has already landed the body. A touchdown with tricks still
     * running, or with the pitch more than 512 units off the ground angle, is a bail. A bail loses
     * the open combo, pending charge, messages and this jump's counts, and it holds speed at zero
     * for 20 ticks; cue follows recording.
     */
    private void touchdown(int groundAngle) {
        if (finished) {
            return;
        }
        int miss = (pitch - groundAngle + 2048 & 4095) - 2048;
        if (ag > 0 || miss > LAND_TOLERANCE || miss < -LAND_TOLERANCE) {
            pulses |= 16;
            cue = recording;
            ag = 0;
            combo = 0;
            comboPoints = 0;
            pending = 0;
            messageCount = 0;
            clear(m);
            clear(jumpDone);
            vx = 0;
            bail = BAIL;
        } else {
            land();
        }
    }

    /**
     * Lengths and scores use whole pixels. With feature bit 2, a 64 px jump scores 64*64 >> 8 =
     * 16, and with feature bit 4, 20 air ticks score 200. Each trick in this jump adds 512 speed,
     * up to 1.5 times topSpeed.
     */
    private void land() {
        pulses |= 8;
        for (int unit = 0; unit < 12; unit++) {
            landed[unit] += jumpDone[unit];
        }
        clear(jumpDone);
        lastAir = airTicks;
        lastLength = posX - takeoffX >> 10;
        lastTricks = jumpTricks;
        totalAir += lastAir;
        totalLength += lastLength;
        if ((features & 2) != 0) {
            score += lastLength * lastLength >> 8;
        }
        if ((features & 4) != 0) {
            score += lastAir * lastAir >> 1;
        }
        vx = Math.max(vx, Math.min(vx + jumpTricks * BOOST, topSpeed * 3 / 2));
        comboTimer = COMBO_WINDOW;
    }

    /**
     * Score gains the combo points times the combo size, so 150 points over 3 tricks give 450.
     * Charge is capped at 2048, the cost of the highest level.
     */
    private void bank() {
        score += comboPoints * combo;
        charge = Math.min(2048, charge + pending);
        pending = 0;
        banked = combo;
        combo = 0;
        comboPoints = 0;
        messageCount = 0;
        clear(m);
    }

    private static void clear(int[] values) {
        for (int i = 0; i < values.length; i++) {
            values[i] = 0;
        }
    }
}
