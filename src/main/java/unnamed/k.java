/*
 * Wraps a MIDP Graphics and adds an integer save stack and an ARGB colour, whose alpha byte plain
 * Graphics ignores. begin must run first in each frame: it resets the translation to the origin,
 * empties the stack and sets opaque white. o and p save and restore translation, clip and colour
 * as one seven-value frame. q and r do the same for the four clip values only, so every push must
 * be matched by pops in reverse order. Partly transparent fills are drawn as a cached
 * one-pixel-high RGB image repeated down the rectangle. The image helpers draw a whole image, or
 * one frame of a horizontal strip looked up through g.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class k {
    private Graphics screen;
    private int color = -1;
    private int[] stack = new int[64];
    private int depth;
    private Image blendImage;
    private int blendColor;

    void begin(Graphics graphics) {
        screen = graphics;
        depth = 0;
        screen.translate(-screen.getTranslateX(), -screen.getTranslateY());
        setColor(-1);
    }

    // saves translation, clip and colour
    public void o() {
        push(screen.getTranslateX());
        push(screen.getTranslateY());
        q();
        push(color);
    }

    public void p() {
        // Pops in the reverse order of o: the colour, then the four clip values, then y and x.
        // Because translate is relative, it is given the difference from the current origin.
        setColor(stack[--depth]);
        r();
        int y = stack[--depth];
        int x = stack[--depth];
        screen.translate(x - screen.getTranslateX(), y - screen.getTranslateY());
    }

    public void q() {
        push(screen.getClipX());
        push(screen.getClipY());
        push(screen.getClipWidth());
        push(screen.getClipHeight());
    }

    public void r() {
        depth -= 4;
        screen.setClip(stack[depth], stack[depth + 1], stack[depth + 2], stack[depth + 3]);
    }

    private void push(int value) {
        // The stack starts with room for 64 values and doubles whenever it is full, so nesting
        // depth has no fixed limit.
        if (depth == stack.length) {
            int[] bigger = new int[depth * 2];
            System.arraycopy(stack, 0, bigger, 0, depth);
            stack = bigger;
        }
        stack[depth++] = value;
    }

    public void translate(int x, int y) {
        screen.translate(x, y);
    }

    /**
     * Graphics receives only the low 24 RGB bits, while the alpha byte stays in color for
     * fillRect. The previous full ARGB value is returned so that a caller can restore it.
     */
    public int setColor(int argb) {
        int previous = color;
        color = argb;
        screen.setColor(argb & 0xFFFFFF);
        return previous;
    }

    public void fillRect(int x, int y, int width, int height) {
        // Alpha 255 draws directly. Alpha 0, or a rectangle with no area, draws nothing.
        if ((color >>> 24) == 255) {
            screen.fillRect(x, y, width, height);
            return;
        }
        if (width <= 0 || height <= 0 || (color >>> 24) == 0) {
            return;
        }
        // The row image is rebuilt only when the width or the colour changes. For example, a 20×10
        // fill at 0x80000000 builds one 20×1 image and draws it ten times.
        if (blendImage == null || blendImage.getWidth() != width || blendColor != color) {
            int[] row = new int[width];
            for (int i = 0; i < width; i++) {
                row[i] = color;
            }
            blendImage = Image.createRGBImage(row, width, 1, true);
            blendColor = color;
        }
        for (int row = 0; row < height; row++) {
            screen.drawImage(blendImage, x, y + row, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        screen.drawLine(x1, y1, x2, y2);
    }

    public void setClip(int x, int y, int width, int height) {
        screen.setClip(x, y, width, height);
    }

    public boolean a(int x, int y, int width, int height) {
        // Intersects the current clip with the rectangle, and the clip stays narrowed either way.
        // A false result means there is nothing left to draw into.
        screen.clipRect(x, y, width, height);
        return screen.getClipWidth() > 0 && screen.getClipHeight() > 0;
    }

    public void f(int image, int x, int y, int anchor) {
        screen.drawImage(g.getImage(image), x, y, anchor);
    }

    public void b(int image, int x, int y) {
        f(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void e(int image, int x, int y, int frame) {
        a(image, x, y, frame, Graphics.TOP | Graphics.LEFT);
    }

    public void a(int image, int x, int y, int frame, int anchor) {
        Image strip = g.getImage(image);
        int width = g.n_3(image);
        int height = g.o_2(image);
        // 3 is HCENTER|VCENTER and 17 is HCENTER|TOP in the Graphics anchor bits. Any other anchor
        // draws from the top-left corner.
        if (anchor == 3) {
            x -= width / 2;
            y -= height / 2;
        } else if (anchor == 17) {
            x -= width / 2;
        }
        // Frames sit side by side in the strip. A 64-pixel strip of 16-pixel frames holds four, so
        // any larger frame index draws the last frame, 3.
        frame = Math.min(frame, strip.getWidth() / width - 1);
        screen.drawRegion(strip, frame * width, 0, width, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    void drawString(String text, int x, int y, int fontId) {
        screen.setFont(aa.font(fontId));
        screen.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
