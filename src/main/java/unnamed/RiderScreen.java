/*
 * Sets up a level with a player rider and an optional ghost, then draws each frame: sky, ground
 * filled under the ground segments, start and end flags, the ghost as an outline and the player on
 * top. Rider positions are blended between last and current tick state by fraction, in 1024ths.
 * World coordinates for the riders are in 1024ths of a pixel, shifted by 10 bits. The camera is
 * worked out once per drawWorld and used by every drawing step after it.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public class RiderScreen extends GameScreen {
    /**
     * Blend weight between a rider's last and current state, in 1024ths, set by advanceTime; 1024
     * draws the current state exactly.
     */
    private int fraction = 1024;
    /**
     * Camera offset in pixels, subtracted from world pixels to get screen pixels; recomputed at
     * the start of each drawWorld.
     */
    private int cameraX;
    private int cameraY;
    /**
     * Scratch corners reused for every triangle so drawing allocates nothing per frame; they hold
     * pixel values shifted left by 10.
     */
    private f[] corners = {new f(), new f(), new f()};

    public void setupLevel(int level, int mode, int firstOption, int secondOption) {
        super.setupLevel(level, mode, firstOption, secondOption);
        p.display = Display.getDisplay(a_3);
        sceneContext = new s(g.b(192, level, 1));
        ghost = null;
        // Mode 0 is live play; other modes replay stored bytes: 1 the last recording, 2 the best,
        // anything else the demo data.
        if (mode == 0) {
            int units = 0;
            // Builds a bit mask of unlocked units 0 to 11; for example, units 0 and 3 unlocked
            // gives 1 + 8 = 9.
            for (int unit = 0; unit < 12; unit++) {
                if (isUnlocked(unit)) {
                    units |= 1 << unit;
                }
            }
            player = new p(sceneContext, Math.max(firstOption, 0), Math.max(secondOption, 0), units, goalStart);
            byte[] best = getBestRecording(level);
            // A ghost is made only when the best recording has at least two bytes and its second
            // byte equals this level; it is dropped again when its u_2() returns true.
            if (best != null && best.length > 1 && best[1] == level) {
                ghost = new p(sceneContext, best, goalStart);
                if (ghost.u_2()) {
                    ghost = null;
                }
            }
        } else {
            byte[] run = mode == 1 ? getLastRecording(level) : mode == 2 ? getBestRecording(level) : getDemoData(level);
            player = new p(sceneContext, run, goalStart);
        }
        // Slot 1 stays null when there is no ghost.
        sprites[0] = player;
        sprites[1] = ghost;
    }

    protected void advanceTime(int fraction) {
        this.fraction = fraction;
    }

    protected void drawWorld(k graphics) {
        s scene = sceneContext;
        if (scene == null || player == null) {
            return;
        }
        int left = viewRect.P;
        int top = viewRect.Q;
        int width = viewRect.getWidth();
        int bottom = viewRect.S;
        // Keeps the rider a third of the width from the left and three fifths of the height from
        // the top: rider at 1000 px, width 240, left 0 gives cameraX 920, so the rider is drawn at
        // x 80.
        cameraX = (blend(player.lastX, player.posX) >> 10) - width / 3 - left;
        cameraY = (blend(player.lastY, player.posY) >> 10) - viewRect.getHeight() * 3 / 5 - top;
        graphics.setColor(scene.skyColor);
        graphics.fillRect(left, top, width, viewRect.getHeight());
        graphics.setColor(scene.groundColor);
        int[] xs = scene.groundX;
        int[] ys = scene.groundY;
        // Each pair of neighbouring ground points is a segment; segments wholly left or right of
        // the view are skipped.
        for (int i = 0; i + 1 < xs.length; i++) {
            int x1 = xs[i] - cameraX;
            int x2 = xs[i + 1] - cameraX;
            if (x2 >= left && x1 <= left + width) {
                int y1 = ys[i] - cameraY;
                int y2 = ys[i + 1] - cameraY;
                int low = Math.max(y1, y2);
                // Fills from the lower end (larger y) down to the bottom; the extra pixel of width
                // closes gaps between neighbouring segments.
                graphics.fillRect(x1, low, x2 - x1 + 1, bottom - low);
                // A sloped segment also needs the wedge above that rectangle: for y1 100 and y2
                // 120 the triangle is (x1,100), (x2,120), (x1,120).
                if (y1 != y2) {
                    corners[0].set(x1 << 10, y1 << 10);
                    corners[1].set(x2 << 10, y2 << 10);
                    corners[2].set((y1 < y2 ? x1 : x2) << 10, low << 10);
                    fillTriangle(graphics, corners[0], corners[1], corners[2]);
                }
            }
        }
        drawFlag(graphics, goalStart, 0xFF20C020);
        drawFlag(graphics, goalEnd, 0xFFE02020);
        // The ghost is drawn before the player so the player stays on top.
        if (ghost != null && ghost.isVisible()) {
            drawRider(graphics, ghost, true);
        }
        drawRider(graphics, player, false);
    }

    private int blend(int from, int to) {
        // Linear blend in 1024ths: from 1000 to 2024 with fraction 512 gives 1000 + 512 = 1512.
        return from + ((to - from) * fraction >> 10);
    }

    private void drawFlag(k graphics, int x, int color) {
        // A negative x means there is no flag to draw.
        if (x >= 0) {
            int flagX = x - cameraX;
            // The pole stands on the ground height at its x and is 48 px tall, with a 14 by 9
            // pennant at its top right.
            int flagY = (sceneContext.groundY(x << 10) >> 10) - cameraY;
            graphics.setColor(color);
            graphics.fillRect(flagX - 1, flagY - 48, 3, 48);
            graphics.fillRect(flagX + 2, flagY - 48, 14, 9);
        }
    }

    private void drawRider(k graphics, p rider, boolean outline) {
        int x = blend(rider.lastX, rider.posX) - (cameraX << 10);
        int y = blend(rider.lastY, rider.posY) - (cameraY << 10);
        // Blends the pitch along the shorter way round by wrapping the difference into
        // -2048..2047: last 4000 and now 100 gives +196, not -3900; a result above 4095 is fine
        // because sin masks it.
        int angle = rider.lastPitch + (((rider.pitch - rider.lastPitch + 2048 & 4095) - 2048) * fraction >> 10);
        // While ag is positive, the trick spin grows from 0 to a full 4096 turn as trickLeft
        // counts down from trickTicks.
        int spin = rider.ag > 0 ? (rider.trickTicks - rider.trickLeft) * 4096 / rider.trickTicks : 0;
        graphics.setColor(outline ? 0xC0FFFFFF : 0xFF202020);
        // A flat 24 px base triangle 3 px high, then a 10 px wide triangle reaching 26 px up,
        // which tilts a quarter turn back while bail is positive.
        drawShape(graphics, x, y, angle + spin, -12, 0, 12, 0, 0, 3, outline);
        graphics.setColor(outline ? 0xC0FFFFFF : 0xFFE03C31);
        drawShape(graphics, x, y, rider.bail > 0 ? angle - 1024 : angle, -5, 3, 5, 3, 0, 26, outline);
    }

    // a triangle given as (along, up) pairs in px, turned by angle around (x, y)
    private void drawShape(k graphics, int x, int y, int angle, int along1, int up1, int along2, int up2, int along3, int up3, boolean outline) {
        // Cosine is the sine a quarter turn (1024) ahead; both are in 1024ths, so along and up in
        // pixels times them land in the same 1024ths as x and y.
        int sin = sin(angle);
        int cos = sin(angle + 1024);
        // Up is subtracted from y because screen y grows downward.
        corners[0].set(x + along1 * cos + up1 * sin, y + along1 * sin - up1 * cos);
        corners[1].set(x + along2 * cos + up2 * sin, y + along2 * sin - up2 * cos);
        corners[2].set(x + along3 * cos + up3 * sin, y + along3 * sin - up3 * cos);
        if (outline) {
            drawTriangle(graphics, corners[0], corners[1], corners[2]);
        } else {
            fillTriangle(graphics, corners[0], corners[1], corners[2]);
        }
    }

    // 1024 = 1; 4096 angle units per turn
    private static int sin(int angle) {
        // Bhaskara I's approximation over half a turn: t = h(2048 - h) peaks at h 1024, giving
        // 4096 * 1048576 / 4194304 = 1024; the long product avoids int overflow, and bit 2048
        // picks the sign of the second half turn.
        int half = angle & 2047;
        int t = half * (2048 - half);
        int value = (int) (4096L * t / (5242880 - t));
        return (angle & 2048) == 0 ? value : -value;
    }
}
