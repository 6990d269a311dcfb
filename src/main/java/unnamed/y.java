/*
 * Builds and lays out a tree of interface elements. Each element copies its style from one row of
 * values read through g.b. e builds a whole subtree from the rows of a template, attaching each
 * row under the latest element one depth above it. Layout runs in two passes: measure computes
 * natural sizes bottom-up from wrapped text, an image or the children's lines. place then hands
 * out bounds top-down, sharing spare space among expanding children or turning overflow into
 * scroll. draw paints the fill, text or image and then the children, clipping any element that
 * scrolls or overflows; dimming and highlight follow the parent chain.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public class y {
    private int type;
    private int template = -1;
    private y parent;
    private Vector children = new Vector();
    private int kind;
    private int layout;
    private int fillColor;
    private boolean filled;
    private int textColor;
    private int variant;
    private int minWidth;
    private int minHeight;
    private int padX;
    private int padY;
    private int placement;
    private int contentAnchor;
    private int childAlign;
    private boolean focusable;
    private boolean showDisabled;
    private int expand;
    private int gap;
    private int textId = -1;
    private int image = -1;
    private int selectEvent;
    private int focusEvent;
    private int blurEvent;
    private int condition;
    private boolean liveCondition;
    private boolean shownAtBuild;
    private boolean enabled = true;
    private int displayState;
    /**
     * Set from outside. While it is true, this element and every descendant draw their text in the
     * highlight colour.
     */
    boolean focused;
    /**
     * Vertical offset in pixels that place applies to the children. reveal and scrollBy change it,
     * and place resets it to 0 unless nothing expands and stacked content overflows.
     */
    int scroll;
    /**
     * Wrapped text lines from the last measure, which empties this list every time it runs.
     */
    private Vector lines = new Vector();
    private int naturalWidth;
    private int naturalHeight;
    private h bounds = new h();

    /**
     * Reads columns 0 to 18 of row elementType and overwrites every style field except image,
     * which keeps its value when column 15 is 0. The sizes in columns 6 and 7 pass through scaled;
     * the padding does not.
     */
    public void n(int styleTable, int elementType) {
        type = elementType;
        int row = elementType;
        kind = g.b(styleTable, row, 0);
        layout = g.b(styleTable, row, 1);
        fillColor = g.b(styleTable, row, 2);
        filled = g.b(styleTable, row, 3) != 0;
        textColor = g.b(styleTable, row, 4);
        variant = g.b(styleTable, row, 5);
        minWidth = scaled(g.b(styleTable, row, 6), e.a_2.c);
        minHeight = scaled(g.b(styleTable, row, 7), e.a_2.d);
        padX = g.b(styleTable, row, 8);
        padY = g.b(styleTable, row, 9);
        placement = g.b(styleTable, row, 10);
        contentAnchor = g.b(styleTable, row, 11);
        childAlign = g.b(styleTable, row, 12);
        focusable = g.b(styleTable, row, 13) != 0;
        showDisabled = g.b(styleTable, row, 14) != 0;
        if (g.b(styleTable, row, 15) != 0) {
            image = g.b(styleTable, row, 15);
        }
        expand = g.b(styleTable, row, 16);
        liveCondition = g.b(styleTable, row, 17) != 0;
        gap = g.b(styleTable, row, 18);
    }

    // a negative size is a percentage of the screen
    private static int scaled(int size, int screen) {
        // For example, -25 against a screen size of 320 gives 25 * 320 / 100 = 80. Zero and
        // positive sizes are used as given.
        return size < 0 ? -size * screen / 100 : size;
    }

    // template rows: template, depth, type, text, image, event, condition, focus event, sub-template
    public void e(int styleTable, int templateTable, int templateId) {
        // The first matching row styles this element itself. Each later row of depth d joins the
        // last element created at depth d - 1, so depths 0, 1, 2, 1 give root, A under root, B
        // under A, and C under root. levels holds eight entries, so depth must stay below 8.
        int rows = g.h(templateTable);
        y[] levels = new y[8];
        boolean first = true;
        for (int row = 0; row < rows; row++) {
            if (g.b(templateTable, row, 0) != templateId) {
                continue;
            }
            int depth = g.b(templateTable, row, 1);
            if (first) {
                configure(styleTable, templateTable, row);
                template = templateId;
                levels[0] = this;
                first = false;
            } else if (depth > 0 && levels[depth - 1] != null) {
                y child = new y();
                child.configure(styleTable, templateTable, row);
                // A focusable child whose condition failed, and that may not show disabled, is
                // left out. It still takes its levels slot, so the rows below it are dropped along
                // with it.
                if (child.enabled || child.showDisabled || !child.focusable) {
                    levels[depth - 1].d(child);
                }
                levels[depth] = child;
            }
        }
    }

    void configure(int styleTable, int templateTable, int row) {
        // n runs first because it rewrites image and focusable, which the later steps then adjust.
        n(styleTable, g.b(templateTable, row, 2));
        int text = g.b(templateTable, row, 3);
        int subTemplate = g.b(templateTable, row, 8);
        // The sub-template is built as a throwaway tree whose children move into this element.
        // Removing each child before adding it means g(0) advances until the throwaway tree is
        // empty. The text then goes to the first text element among the moved children rather than
        // to this element.
        if (subTemplate != 0) {
            y sub = new y();
            sub.e(styleTable, templateTable, subTemplate);
            while (sub.A() > 0) {
                y child = sub.g(0);
                sub.e(child);
                d(child);
            }
            if (text != 0) {
                Q(text);
            }
        } else if (text != 0) {
            textId = text;
        }
        if (g.b(templateTable, row, 4) != 0) {
            image = g.b(templateTable, row, 4);
        }
        selectEvent = g.b(templateTable, row, 5);
        condition = g.b(templateTable, row, 6);
        focusEvent = g.b(templateTable, row, 7);
        // Any element that fires a select event can take focus, whatever its style says.
        focusable |= selectEvent != 0;
        // The condition is checked once, here. A failing condition disables only a focusable
        // element; other elements stay enabled and are hidden through visible instead.
        if (condition != 0) {
            shownAtBuild = e.a_2.a_3(condition);
            enabled = shownAtBuild || !focusable;
        }
    }

    // a condition is read when the menu is built, or while it shows for elements styled so
    boolean visible() {
        return focusable || condition == 0 || (liveCondition ? e.a_2.a_3(condition) : shownAtBuild);
    }

    public void d(y child) {
        b(children.size(), child);
    }

    public void b(int index, y child) {
        // Sets the back reference that E, B, dimmed, highlighted and reveal follow.
        child.parent = this;
        children.insertElementAt(child, index);
    }

    public void e(y child) {
        children.removeElement(child);
        child.parent = null;
    }

    public int A() {
        return children.size();
    }

    public y g(int index) {
        return (y) children.elementAt(index);
    }

    public y b(int index) {
        return g(index);
    }

    public int E() {
        // Position among the parent's children, or -1 for a root.
        return parent == null ? -1 : parent.children.indexOf(this);
    }

    public y f(int id) {
        return b(id, -1);
    }

    public y d(int id) {
        return b(id, -1);
    }

    /**
     * Searches depth-first, testing each child before its own subtree and never testing this
     * element. depth 1 searches direct children only and 2 adds grandchildren; -1 never reaches 1,
     * so it searches the whole tree.
     */
    public y b(int id, int depth) {
        for (int i = 0; i < children.size(); i++) {
            y child = g(i);
            if (child.type == id) {
                return child;
            }
            y found = depth == 1 ? null : child.b(id, depth - 1);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public y a(int id) {
        // Unlike f, this also matches the element itself.
        return type == id ? this : f(id);
    }

    /**
     * Fills out from start in depth-first order and returns how many it stored. Matches found
     * after out is full are neither stored nor counted.
     */
    public int a(int id, y[] out, int start) {
        int count = 0;
        for (int i = 0; i < children.size(); i++) {
            y child = g(i);
            if (child.type == id && start + count < out.length) {
                out[start + count++] = child;
            }
            count += child.a(id, out, start + count);
        }
        return count;
    }

    // 0: first image descendant, 1: first text descendant
    public y e(int wantedKind) {
        // Kind 1 marks an image element and kind 2 a text element, as contentWidth and measure use
        // them, so wantedKind + 1 maps the argument onto those kinds. This element itself is not
        // tested.
        for (int i = 0; i < children.size(); i++) {
            y child = g(i);
            if (child.kind == wantedKind + 1) {
                return child;
            }
            y found = child.e(wantedKind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public int B() {
        return parent == null ? -1 : parent.type;
    }

    public int x() {
        return type;
    }

    public int u() {
        return template;
    }

    public int D() {
        return selectEvent;
    }

    public void U(int event) {
        focusEvent = event;
    }

    public void V(int event) {
        blurEvent = event;
    }

    int focusEvent() {
        return focusEvent;
    }

    int blurEvent() {
        return blurEvent;
    }

    public void e(boolean canFocus) {
        focusable = canFocus;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void P(int id) {
        textId = id;
    }

    public int y() {
        return textId;
    }

    public void Q(int id) {
        // A text element takes the id itself. Otherwise the id goes to the first text descendant,
        // and nothing changes if there is none.
        y text = kind == 2 ? this : e(1);
        if (text != null) {
            text.textId = id;
        }
    }

    public void R(int imageFrame) {
        image = imageFrame;
    }

    public void t(int value) {
        variant = value;
    }

    public int e() {
        return variant;
    }

    public void setColor(int argb) {
        fillColor = argb;
    }

    public void d(boolean fill) {
        filled = fill;
    }

    public void o(int width, int height) {
        minWidth = width;
        minHeight = height;
    }

    public void p(int x, int y) {
        padX = x;
        padY = y;
    }

    public void O(int anchor) {
        placement = anchor;
    }

    public void N(int anchor) {
        contentAnchor = anchor;
    }

    public void M(int anchor) {
        childAlign = anchor;
    }

    public void setLayout(int value) {
        layout = value;
    }

    public void X(int state) {
        displayState = state;
    }

    public h c() {
        return bounds;
    }

    public void ah() {
        // Measures against the width of e.a_2.o and keeps the current position, taking the natural
        // size without placing any children.
        measure(e.a_2.o.getWidth());
        bounds.set(bounds.P, bounds.Q, naturalWidth, naturalHeight);
    }

    public void a(h area, ab owner) {
        int width = area.getWidth();
        int height = area.getHeight();
        // measure must come before place, because place reads the children's natural sizes.
        measure(width);
        place(area.P, area.Q, width, height);
    }

    private Font font() {
        return aa.font(variant);
    }

    // a row (2) is one line of children, a column (4) one child a line, and flow (0) wraps
    private boolean breaksBefore(y child, int lineWidth, int lineCount, int width) {
        // The first child of a line never breaks, and a row never breaks at all.
        return lineCount > 0 && (layout == 4 || layout == 0 && lineWidth + child.naturalWidth > width);
    }

    private int contentWidth() {
        // The low ten bits of image select the picture. The higher bits hold the strip frame that
        // draw uses.
        if (kind == 1 && image >= 0) {
            return g.n_3(image & 0x3ff);
        }
        int width = 0;
        for (int i = 0; i < lines.size(); i++) {
            width = Math.max(width, font().stringWidth((String) lines.elementAt(i)));
        }
        return width;
    }

    private int contentHeight() {
        if (kind == 1 && image >= 0) {
            return g.o_2(image & 0x3ff);
        }
        return lines.size() * font().getHeight();
    }

    /**
     * Both the wrapped lines and the children are measured against the width left after padding on
     * both sides.
     */
    private void measure(int maxWidth) {
        int inner = maxWidth - 2 * padX;
        lines.removeAllElements();
        if (kind == 2 && textId >= 0) {
            wrap(aa.b(textId), inner);
        }
        int width = contentWidth();
        int height = contentHeight();
        int lineWidth = 0;
        int lineHeight = 0;
        int count = 0;
        int totalWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < children.size(); i++) {
            y child = g(i);
            if (!child.visible()) {
                continue;
            }
            // In a row, each child gets only the width not yet taken by this element's content and
            // earlier siblings, never below 0. Other layouts give every child the whole inner
            // width.
            child.measure(layout == 2 ? Math.max(0, inner - width - lineWidth) : inner);
            if (breaksBefore(child, lineWidth, count, inner)) {
                totalWidth = Math.max(totalWidth, lineWidth - gap);
                totalHeight += lineHeight + gap;
                lineWidth = 0;
                lineHeight = 0;
                count = 0;
            }
            // Every child adds its gap, and the trailing gap is removed once a line closes.
            lineWidth += child.naturalWidth + gap;
            lineHeight = Math.max(lineHeight, child.naturalHeight);
            count++;
            // An expanding child in flow fills its line. lineWidth is pushed past inner so that
            // the next child breaks, and the Math.min below caps the last line at inner.
            if (layout == 0 && (child.expand & 1) != 0) {
                lineWidth = inner + gap + 1;
            }
        }
        // Worked example in column layout with gap 1, no own content and children of 30×10 and
        // 20×12. The second child breaks the line, leaving width 30 and height 10 + 1; closing the
        // line adds 12, so the content is 30×23 before padding and the minimum size apply.
        if (count > 0) {
            totalWidth = Math.max(totalWidth, Math.min(inner, lineWidth - gap));
            totalHeight += lineHeight;
        }
        // A row puts the children's line beside its own content. Other layouts stack the lines
        // below it.
        if (layout == 2) {
            width += totalWidth;
            height = Math.max(height, totalHeight);
        } else {
            width = Math.max(width, totalWidth);
            height += totalHeight;
        }
        naturalWidth = Math.max(width + 2 * padX, minWidth);
        naturalHeight = Math.max(height + 2 * padY, minHeight);
    }

    /**
     * A line breaks at '|'. When the next character would overflow, it breaks at the last space
     * after the line start, or else at that character. So an unbroken word splits mid-word, and
     * every line keeps at least one character.
     */
    private void wrap(String text, int width) {
        Font font = font();
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int lastBreak = -1;
            while (end < text.length() && text.charAt(end) != '|') {
                if (text.charAt(end) == ' ') {
                    lastBreak = end;
                }
                if (font.substringWidth(text, start, end - start + 1) > width && end > start) {
                    if (lastBreak > start) {
                        end = lastBreak;
                    }
                    break;
                }
                end++;
            }
            lines.addElement(text.substring(start, end));
            // A space or '|' at the break is dropped. Any other character starts the next line, so
            // no text is lost.
            start = end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '|' ? end : end + 1;
        }
    }

    private void place(int x, int top, int width, int height) {
        bounds.set(x, top, width, height);
        // row is 1 when children sit to the right of the element's own content and 0 when lines
        // stack below it. Multiplying by it switches the content offsets on and off.
        int row = layout == 2 ? 1 : 0;
        int innerWidth = width - 2 * padX - row * contentWidth();
        int innerHeight = height - 2 * padY - (1 - row) * contentHeight();
        int left = x + padX + row * contentWidth();
        int size = children.size();
        int[] lineStart = new int[size + 1];
        int[] lineHeights = new int[size + 1];
        int lineCount = 0;
        int lineWidth = 0;
        int count = 0;
        // spare begins as the free width of a row or the free height of a stack and shrinks as
        // children are counted. A negative value means overflow.
        int spare = row == 1 ? innerWidth : innerHeight;
        int growing = 0;
        for (int i = 0; i < size; i++) {
            y child = g(i);
            if (!child.visible()) {
                continue;
            }
            if (count == 0 || breaksBefore(child, lineWidth, count, innerWidth)) {
                lineStart[lineCount++] = i;
                lineWidth = 0;
                count = 0;
                // In a stack, every line after the first costs one gap. A row takes its gaps per
                // child further down.
                spare -= row == 1 ? 0 : count == 0 && lineCount == 1 ? 0 : gap;
            }
            lineWidth += child.naturalWidth + gap;
            if (layout == 0 && (child.expand & 1) != 0) {
                lineWidth = innerWidth + gap + 1;
            }
            count++;
            if (row == 1) {
                // Example row: inner width 100, gap 4, and children of 30 and 20 leave 100 - 30 -
                // 24 = 46 spare. If only the second child expands, it is placed 66 wide.
                spare -= child.naturalWidth + (i > 0 ? gap : 0);
            } else if (child.naturalHeight > lineHeights[lineCount - 1]) {
                spare -= child.naturalHeight - lineHeights[lineCount - 1];
                lineHeights[lineCount - 1] = child.naturalHeight;
            }
            // Expand bit 1 grows along a row and bit 2 grows down a stack. Only growth along the
            // main direction counts here.
            if ((child.expand & (row == 1 ? 1 : 2)) != 0) {
                growing++;
            }
        }
        lineStart[lineCount] = size;
        // Scroll survives only in a stack that overflows with nothing to absorb it; it is then
        // passed through n.e with 0 and the overflow amount. In every other case it is reset.
        scroll = growing == 0 && spare < 0 && row == 0 ? n.e(scroll, 0, -spare) : 0;
        int cursorY = top + padY + (1 - row) * contentHeight() - scroll;
        for (int line = 0; line < lineCount; line++) {
            int cursorX = left;
            int rightEdge = left + innerWidth;
            int lineHeight = row == 1 ? innerHeight : lineHeights[line];
            for (int i = lineStart[line]; i < lineStart[line + 1]; i++) {
                y child = g(i);
                if (!child.visible()) {
                    continue;
                }
                // The child's own placement wins over this element's childAlign. Bit 2 centres and
                // bit 32 bottom-aligns within the line; bit 1 centres a column child, and bit 8
                // packs from the right edge.
                int align = child.placement != 0 ? child.placement : childAlign;
                int childWidth = Math.min(child.naturalWidth, innerWidth);
                int childHeight = child.naturalHeight;
                // spare / growing is integer division, so any remainder is left unused. A negative
                // share shrinks a child, but never below 0.
                if (growing > 0 && (child.expand & (row == 1 ? 1 : 2)) != 0) {
                    if (row == 1) {
                        childWidth = Math.max(0, childWidth + spare / growing);
                    } else {
                        childHeight = Math.max(0, childHeight + spare / growing);
                        lineHeight = layout == 4 ? childHeight : Math.max(lineHeight, childHeight);
                    }
                }
                // The cross direction ignores spare. Expand bit 1 takes the full inner width in a
                // stack or flow, and bit 2 takes the full inner height in a row.
                if (row == 0 && (child.expand & 1) != 0) {
                    childWidth = innerWidth;
                } else if (row == 1 && (child.expand & 2) != 0) {
                    childHeight = innerHeight;
                }
                int childTop = cursorY + ((align & 2) != 0 ? (lineHeight - childHeight) / 2 : (align & 32) != 0 ? lineHeight - childHeight : 0);
                if (layout == 4 && (align & 1) != 0) {
                    child.place(left + (innerWidth - childWidth) / 2, childTop, childWidth, childHeight);
                } else if ((align & 8) != 0) {
                    // Right-aligned children are placed from the right edge inward, so the first
                    // one ends up rightmost.
                    rightEdge -= childWidth;
                    child.place(rightEdge, childTop, childWidth, childHeight);
                    rightEdge -= gap;
                } else {
                    child.place(cursorX, childTop, childWidth, childHeight);
                    cursorX += childWidth + gap;
                }
            }
            cursorY += lineHeight + gap;
        }
    }

    private boolean dimmed() {
        // True if this element or any ancestor is disabled or has display state 2.
        return !enabled || displayState == 2 || parent != null && parent.dimmed();
    }

    private boolean highlighted() {
        return focused || parent != null && parent.highlighted();
    }

    // moves the scroll of the nearest scrolling parent so that this element shows
    void reveal() {
        // Only the nearest ancestor that scrolls or overflows is moved. It moves by exactly the
        // distance that this element's bounds lie past its Q edge or its S edge, and the next
        // place applies the new scroll.
        for (y holder = parent; holder != null; holder = holder.parent) {
            if (holder.scroll > 0 || holder.bounds.getHeight() < holder.naturalHeight) {
                if (bounds.Q < holder.bounds.Q) {
                    holder.scroll -= holder.bounds.Q - bounds.Q;
                } else if (bounds.S > holder.bounds.S) {
                    holder.scroll += bounds.S - holder.bounds.S;
                }
                return;
            }
        }
    }

    void scrollBy(int amount) {
        // At each level, the first child that scrolls or overflows takes the amount, never going
        // below 0, and that ends the level. Children before it are searched recursively.
        for (int i = 0; i < children.size(); i++) {
            y child = g(i);
            if (child.bounds.getHeight() < child.naturalHeight || child.scroll > 0) {
                child.scroll = Math.max(0, child.scroll + amount);
                return;
            }
            child.scrollBy(amount);
        }
    }

    void collectFocusable(Vector out) {
        // Works depth-first and skips hidden subtrees. A focusable element's own children are
        // still searched.
        for (int i = 0; i < children.size(); i++) {
            y child = g(i);
            if (child.visible()) {
                if (child.focusable) {
                    out.addElement(child);
                }
                child.collectFocusable(out);
            }
        }
    }

    void draw(k graphics) {
        // A hidden element hides its whole subtree.
        if (!visible()) {
            return;
        }
        h box = bounds;
        // k.fillRect honours the alpha byte of fillColor, so a partly transparent fill blends and
        // a zero alpha draws nothing. A fillColor of 0 skips the fill entirely.
        if (filled && fillColor != 0) {
            graphics.setColor(fillColor);
            graphics.fillRect(box.P, box.Q, box.getWidth(), box.getHeight());
        }
        int left = box.P + padX;
        int innerWidth = box.getWidth() - 2 * padX;
        int lineTop = box.Q + padY;
        if (!lines.isEmpty()) {
            int lineHeight = font().getHeight();
            if ((contentAnchor & 2) != 0) {
                lineTop += (box.getHeight() - 2 * padY - lines.size() * lineHeight) / 2;
            }
            // A textColor of 0 means opaque white (-1). Dimmed overrides highlighted, and both
            // override the style colour.
            int color = textColor == 0 ? -1 : textColor;
            if (dimmed()) {
                color = -8355712;
            } else if (highlighted()) {
                color = -10496;
            }
            graphics.setColor(color);
            for (int i = 0; i < lines.size(); i++) {
                String line = (String) lines.elementAt(i);
                int lineWidth = font().stringWidth(line);
                int lineLeft = (contentAnchor & 1) != 0 ? left + (innerWidth - lineWidth) / 2 : (contentAnchor & 8) != 0 ? left + innerWidth - lineWidth : left;
                // variant is passed as the font id, the same value font() uses for wrapping and
                // widths.
                graphics.drawString(line, lineLeft, lineTop + i * lineHeight, variant);
            }
        } else if (kind == 1 && image >= 0) {
            // For example, image 3077 is 3 << 10 | 5, which means picture 5, frame 3.
            int id = image & 0x3ff;
            int imageLeft = (contentAnchor & 1) != 0 ? left + (innerWidth - g.n_3(id)) / 2 : left;
            graphics.e(id, imageLeft, lineTop, image >> 10);
            if (variant == 3 || dimmed()) {
                // Black at alpha 128 over the image darkens it for variant 3 or for a dimmed
                // element.
                graphics.setColor(0x80000000);
                graphics.fillRect(imageLeft, lineTop, g.n_3(id), g.o_2(id));
            }
        }
        // The clip is saved, narrowed to the bounds while the children draw, and restored
        // afterwards, so scrolled children outside the box are cut off. q and r must stay paired.
        boolean clipped = scroll > 0 || box.getHeight() < naturalHeight;
        if (clipped) {
            graphics.q();
            graphics.a(box.P, box.Q, box.getWidth(), box.getHeight());
        }
        for (int i = 0; i < children.size(); i++) {
            g(i).draw(graphics);
        }
        if (clipped) {
            graphics.r();
        }
    }
}
