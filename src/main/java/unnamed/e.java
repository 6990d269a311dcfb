/*
 * Game core over c. start records this as the shared instance, reads the option values E from
 * storage slot 0, loads texts, sizes the screen rectangles, makes itself current and starts the
 * loop. run calls frame under the object lock about every 60 ms and then repaints. frame reads
 * input, runs the Z and b_2 hooks and counts frames per second. Options are saved on each change
 * and on quit, music goes through SoundPlayer with option 4 as the music switch, and both stop and
 * destroyed end in c_2.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class e extends c implements Runnable {
    public static e a_2;
    public MIDlet a_3;
    public String[] e_3;
    /**
     * Eight option values; index 4 is the music switch passed to SoundPlayer.
     */
    public int[] E = new int[8];
    public h n_3 = new h();
    public h o = new h();
    public SoundPlayer a_12;
    public int dF;
    /**
     * t counts every frame; u is the frame count of the last full second.
     */
    public int t;
    public int u;
    private long[] timerStart = new long[2];
    private int[] timerLength = new int[2];
    private Thread loop;
    boolean running;
    private boolean destroying;
    private boolean hidden;
    private int framesThisSecond;
    private int gameMode;
    int menuSwitches;
    int menuSwitchesAtFrameStart;
    private long secondStart;

    /**
     * Returns the shared instance whatever name is given.
     */
    public static e a(String name) {
        return a_2;
    }

    // boot: everything the first menu needs is loaded before the loop starts
    public void start(MIDlet midlet) {
        a_2 = this;
        a_3 = midlet;
        e_3 = new String[] {midlet.getAppProperty("MIDlet-Name")};
        i_3();
        O();
        DataInputStream options = g.a_9(0);
        if (options != null) {
            try {
                g.a(options, E);
            } catch (Exception ex) {} finally {
                // The stream is closed whether reading succeeded or not.
                g.a(options);
            }
        }
        // The hook gets true when no option stream came back.
        c(options == null);
        aa.load();
        v();
        a_6(c, d);
        Display.getDisplay(midlet).setCurrent(this);
        // The loop starts last, after the display shows this canvas.
        a_5();
    }

    public MIDlet a() {
        return a_3;
    }

    protected void i_3() {
    }

    protected void O() {
    }

    protected void v() {
    }

    protected void c(boolean initialLoad) {
    }

    public void a_6(int width, int height) {
        c = width;
        d = height;
        n_3.set(0, 0, width, height);
        o.a_3(n_3);
    }

    void screenResized() {
        if (a_3 != null) {
            a_6(c, d);
        }
    }

    protected void a_5() {
        if (a_12 == null) {
            a_12 = new SoundPlayer();
        }
        running = true;
        loop = new Thread(this);
        loop.start();
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            // Same lock as paint and the synchronized key methods, so a frame never runs during a
            // paint.
            synchronized (this) {
                frame();
            }
            repaint();
            serviceRepaints();
            long elapsed = System.currentTimeMillis() - start;
            try {
                // Aims at 60 ms per frame with at least 5 ms sleep: a 20 ms frame sleeps 40, a 70
                // ms frame sleeps 5.
                Thread.sleep(Math.max(5, 60 - elapsed));
            } catch (InterruptedException ex) {}
        }
    }

    void frame() {
        // Snapshot that lets ab.Z notice a menu opened during this frame.
        menuSwitchesAtFrameStart = menuSwitches;
        beginFrameInput();
        Z();
        b_2();
        t++;
        framesThisSecond++;
        long now = System.currentTimeMillis();
        if (now - secondStart >= 1000) {
            u = framesThisSecond;
            framesThisSecond = 0;
            secondStart = now;
        }
    }

    void visibilityChanged(boolean nowHidden) {
        if (nowHidden) {
            // The h hook runs before muting on hide.
            h();
        }
        a(nowHidden);
    }

    public void h() {
    }

    public void a(boolean nowHidden) {
        hidden = nowHidden;
        if (a_12 != null) {
            a_12.mute(nowHidden);
        }
    }

    protected void Z() {
    }

    protected void b_2() {
    }

    protected void aa() {
    }

    public void d(int timer, int millis) {
        // Two timers, index 0 or 1: after d(0, 500), e(0) turns true once 500 ms have passed.
        timerStart[timer] = System.currentTimeMillis();
        timerLength[timer] = millis;
    }

    public boolean e(int timer) {
        return System.currentTimeMillis() - timerStart[timer] >= timerLength[timer];
    }

    public int J(int option) {
        return E[option];
    }

    public void x(int option, int value) {
        E[option] = value;
        // Every change saves all options at once.
        saveOptions();
    }

    private void saveOptions() {
        // Saving happens only when g.j() is true; the eight values go to slot 0 as ints.
        if (g.j()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            try {
                for (int i = 0; i < E.length; i++) {
                    out.writeInt(E[i]);
                }
            } catch (Exception ex) {} finally {
                g.a(out);
            }
            b(0, bytes.toByteArray());
        }
    }

    public void b(int slot, byte[] data) {
        g.writeRecord(slot, data);
    }

    public boolean d_4(int flag) {
        return false;
    }

    public void d_2(int mode) {
        gameMode = mode;
    }

    // music: 0 none, 1 menus, 2 in game
    public void b_6(int style) {
        // Does nothing while hidden, so music does not start in the background.
        if (a_12 != null && !hidden) {
            a_12.style(style, E[4] != 0);
        }
    }

    public void b(int track, int table) {
        if (a_12 != null) {
            a_12.play(track, table, E[4] != 0);
        }
    }

    public void c_3(int style) {
        b_6(style);
    }

    public void d() {
        if (a_12 != null) {
            a_12.stop();
        }
    }

    public void e() {
        dropKeys();
    }

    public void an() {
    }

    public void stop() {
        c_2();
    }

    public void c_2() {
        saveOptions();
        // Clearing running ends the loop after its current frame.
        running = false;
        if (!destroying) {
            destroying = true;
            a_3.notifyDestroyed();
        }
    }

    // called by the MIDlet's destroyApp
    public void destroyed() {
        // destroying is set before c_2 so a destroy started by the system saves and stops without
        // calling notifyDestroyed.
        if (!destroying) {
            destroying = true;
            c_2();
        }
    }

    public boolean a_3(int condition) {
        return false;
    }

    public void a(int event) {
    }
}
