/*
 * Full-screen Canvas that keeps its size in c and d and turns key codes into bit masks. keyPressed
 * sets bits in pending, held and new sets under the object lock, and each frame beginFrameInput
 * moves new presses into keysDown and delivers one show/hide change. c_5 reads and clears pending
 * bits, and the held tests read live key state. paint uses the same lock as the game thread's
 * frame, so drawing never overlaps an update.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class c extends Canvas {
    public int c;
    public int d;
    /**
     * Presses not yet read; c_5 and dropKeys clear them, and releasing a key does not.
     */
    private int keysPending;
    private int keysHeld;
    /**
     * Presses since the last frame start, moved into keysDown there.
     */
    private int keysNew;
    private int keysDown;
    private boolean hiddenChanged;
    private boolean hidden;
    final k graphics = new k();

    protected c() {
        setFullScreenMode(true);
        c = getWidth();
        d = getHeight();
    }

    /**
     * Bits: 1 up, 2 right, 4 down, 8 left, 16 fire, 32 << n for digit n, 1 << 15 star, 1 << 16
     * pound, 0x40000 for code -6 and 0x100000 for code -7.
     */
    private int keyBit(int code) {
        if (code >= KEY_NUM0 && code <= KEY_NUM9) {
            // KEY_NUM5 gives 32 << 5 = 1024.
            return 32 << code - KEY_NUM0;
        }
        switch (code) {
            case KEY_STAR:
                return 1 << 15;
            case KEY_POUND:
                return 1 << 16;
            case -6:
                return 0x40000;
            case -7:
                return 0x100000;
            default:
                break;
        }
        int action = 0;
        try {
            // getGameAction can throw on an unknown code; the key then maps to no bit.
            action = getGameAction(code);
        } catch (Exception ex) {}
        switch (action) {
            case UP:
                return 1;
            case RIGHT:
                return 2;
            case DOWN:
                return 4;
            case LEFT:
                return 8;
            case FIRE:
                return 16;
            default:
                return 0;
        }
    }

    protected synchronized void keyPressed(int code) {
        int bit = keyBit(code);
        keysPending |= bit;
        keysHeld |= bit;
        keysNew |= bit;
    }

    protected synchronized void keyReleased(int code) {
        keysHeld &= ~keyBit(code);
    }

    protected void showNotify() {
        hiddenChanged = true;
        hidden = false;
    }

    protected void hideNotify() {
        hiddenChanged = true;
        hidden = true;
    }

    protected void sizeChanged(int width, int height) {
        // Only a real size change triggers screenResized.
        if (c != width || d != height) {
            c = width;
            d = height;
            screenResized();
        }
    }

    abstract void screenResized();

    abstract void visibilityChanged(boolean nowHidden);

    abstract void paintScreen(k graphics);

    protected void paint(Graphics screen) {
        synchronized (this) {
            graphics.begin(screen);
            paintScreen(graphics);
        }
    }

    // takes the presses since the last frame and the pending show/hide notification
    synchronized void beginFrameInput() {
        keysDown = keysNew;
        keysNew = 0;
        // Several show and hide calls between frames collapse into one call with the latest state,
        // made on the game thread.
        if (hiddenChanged) {
            hiddenChanged = false;
            visibilityChanged(hidden);
        }
    }

    synchronized void dropKeys() {
        keysPending = 0;
    }

    boolean anyKeyPending() {
        return keysPending != 0;
    }

    public synchronized boolean c_5(int mask) {
        boolean pressed = (keysPending & mask) != 0;
        keysPending &= ~mask;
        return pressed;
    }

    public boolean b_4(int mask) {
        return (keysDown & mask) != 0;
    }

    public boolean c_4() {
        // Left or key 4 held; the next three test right or 6, up or 2, and down or 8.
        return (keysHeld & (8 | 32 << 4)) != 0;
    }

    public boolean a_9() {
        return (keysHeld & (2 | 32 << 6)) != 0;
    }

    public boolean b_5() {
        return (keysHeld & (1 | 32 << 2)) != 0;
    }

    public boolean d_3() {
        return (keysHeld & (4 | 32 << 8)) != 0;
    }
}
