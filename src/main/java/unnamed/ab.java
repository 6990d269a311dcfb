/*
 * Menu layer: each menu is a row whose columns menuValue reads, and they drive the building of the
 * y tree, the open, back and any-key events, and key handling. open saves the focused index of the
 * menu being left, runs the open event and then builds the tree and restores focus. Each frame Z
 * turns keys into focus moves or packed events for a(int), b_2 advances the slide counter dv
 * toward 1024, and paintScreen draws the world, overlays and the shifted menu. Subclasses fill in
 * the hook methods.
 */
package unnamed;

import java.util.Vector;

// menu table columns: layout template, flags, back event, open event, data table, any-key event,
// content template, title text, left and right soft-key texts
public abstract class ab extends e {
    private static final int FLAG_GAME_KEYS = 8;
    private static final int FLAG_SLOW_OPEN = 16;
    /**
     * Menu table id; ac must set it before a_5 sizes the per-menu arrays.
     */
    public int dx;
    public int dD;
    public int dy;
    public int dE;
    public int m;
    /**
     * Current menu, -1 for none; dz holds the menu shown before it.
     */
    public int dA = -1;
    public int dz = -1;
    /**
     * Slide progress from 0 to 1024; 1024 means no animation is running.
     */
    public int dv = 1024;
    /**
     * Parent menu of each menu, -1 for none; back opens it.
     */
    public byte[] f_3;
    public y a_14;
    /**
     * Focus index per menu: -1 - index when saved on leaving, so the first enabled item from there
     * is chosen, or a non-negative index set through u, which is focused even when disabled.
     */
    private int[] selections;
    private Vector focusables = new Vector();
    private y focus;
    private int leftMenu = -1;
    private int enteredMenu = -1;
    /**
     * -1 slides in from the left for back, 1 from the right for forward, 0 shows the menu at once.
     */
    private int slideDirection;
    /**
     * Counts event 9 calls; condition 5 becomes true from the third.
     */
    private int loadStep;

    public void ac(int table) {
        dx = table;
    }

    private int menuValue(int menu, int column) {
        return g.b(g.b(dx, 0), menu, column);
    }

    public boolean a_11(int menu, int flag) {
        return (menuValue(menu, 1) & flag) != 0;
    }

    /**
     * Arrays are sized and cleared before super.a_5 starts the loop thread, so the first frame
     * finds them ready.
     */
    protected void a_5() {
        int count = g.h(g.b(dx, 0));
        f_3 = new byte[count];
        selections = new int[count];
        for (int i = 0; i < count; i++) {
            f_3[i] = -1;
            selections[i] = -1;
        }
        super.a_5();
    }

    public void w(int menu, int direction) {
        // Only forward opening records the current menu as the parent; going back keeps the stored
        // links.
        if (direction > 0 && menu >= 0) {
            f_3[menu] = (byte) dA;
        }
        open(menu, direction);
    }

    public void ad(int menu) {
        // Opens without sliding, and reopening the current menu leaves its parent link alone.
        if (dA >= 0 && menu >= 0 && menu != dA) {
            f_3[menu] = (byte) dA;
        }
        open(menu, 0);
    }

    private void open(int menu, int direction) {
        if (dA >= 0 && focus != null) {
            // Saves the focus as -1 - index: focus at 2 is saved as -3.
            selections[dA] = -1 - focusables.indexOf(focus);
        }
        leftMenu = dA;
        enteredMenu = menu;
        dz = dA;
        dA = menu;
        // Z compares this count with its value at frame start to drop keys pressed before the
        // switch.
        menuSwitches++;
        a_14 = null;
        focus = null;
        focusables.removeAllElements();
        slideDirection = direction;
        dv = 0;
        // A negative menu leaves no tree, so nothing draws and Z ignores keys.
        if (menu < 0) {
            return;
        }
        int openEvent = menuValue(menu, 3);
        // The open event may open another menu itself; that call has already built its tree, so
        // this build is skipped.
        if (openEvent != 0) {
            a(openEvent);
            if (dA != menu) {
                return;
            }
        }
        build(menu);
    }

    private void build(int menu) {
        int styles = g.b(dx, 3);
        int templates = g.b(dx, 4);
        y root = new y();
        // Column 0 gives the layout template; column 7 sets the title on the header child when
        // both exist.
        root.e(styles, templates, menuValue(menu, 0));
        y header = root.b(6, 1);
        if (header != null && menuValue(menu, 7) != 0) {
            header.P(menuValue(menu, 7));
        }
        if (menuValue(menu, 6) != 0) {
            y content = new y();
            content.e(styles, templates, menuValue(menu, 6));
            y area = root.f(3) != null ? root.f(3) : root;
            int slot = 0;
            // The loop ends only when content.A() reaches zero, so content.e(item) must take the
            // item out of content on each pass; the growing slot keeps template order.
            while (content.A() > 0) {
                y item = content.g(0);
                content.e(item);
                slot = a(area, item, slot);
            }
        }
        y keys = a(root);
        // Columns 8 and 9 add soft-key labels to the node a(root) returns, placed with O(4) on the
        // left and O(8) on the right.
        for (int side = 0; keys != null && side < 2; side++) {
            int text = menuValue(menu, 8 + side);
            if (text != 0) {
                y label = new y();
                label.n(styles, 14);
                label.P(text);
                label.O(side == 0 ? 4 : 8);
                keys.d(label);
            }
        }
        // Column 4 names a data table passed to the b(root, table) hook.
        if (menuValue(menu, 4) != 0) {
            b(root, menuValue(menu, 4));
        }
        a(root, menu);
        root.a(o, this);
        a_14 = root;
        I(menu);
        // The focus list follows the order collectFocusable gives; each item then goes through the
        // a_10 hook before focus is restored.
        root.collectFocusable(focusables);
        for (int i = 0; i < focusables.size(); i++) {
            a_10((y) focusables.elementAt(i));
        }
        focusStored(menu);
    }

    private void focusStored(int menu) {
        int stored = selections[menu];
        int index = stored >= 0 ? stored : -1 - stored;
        if (index >= focusables.size()) {
            index = 0;
        }
        // For saved -3, with item 2 disabled and item 3 enabled, focus lands on 3; with explicit 2
        // it stays on 2; with nothing enabled from the index on, item 0 is used.
        for (int i = index; i < focusables.size() && i >= 0; i++) {
            if (((y) focusables.elementAt(i)).isEnabled() || i == index && stored >= 0) {
                setFocus((y) focusables.elementAt(i));
                return;
            }
        }
        if (!focusables.isEmpty()) {
            setFocus((y) focusables.elementAt(0));
        }
    }

    private void setFocus(y item) {
        y previous = focus;
        if (previous == item) {
            return;
        }
        // The old item loses its highlight and fires its blur event before the new item gains its
        // highlight and focus event; choosing the same item does nothing.
        focus = item;
        if (previous != null) {
            previous.focused = false;
            b(previous);
            if (previous.blurEvent() != 0) {
                a(previous.blurEvent());
            }
        }
        item.focused = true;
        c(item);
        if (item.focusEvent() != 0) {
            a(item.focusEvent());
        }
    }

    private void moveFocus(int step) {
        if (focusables.isEmpty()) {
            // With nothing focusable, up and down scroll the tree 12 per step instead.
            a_14.scrollBy(step * 12);
            return;
        }
        int index = focusables.indexOf(focus) + step;
        // Movement stops at both ends and does not wrap.
        if (index >= 0 && index < focusables.size()) {
            setFocus((y) focusables.elementAt(index));
            focus.reveal();
        }
    }

    public void u(int menu, int selection) {
        selections[menu] = selection;
        if (menu == dA && a_14 != null) {
            // Refocuses at once only when this menu is the one built now.
            focusStored(menu);
        }
    }

    public void v(int menu, int parent) {
        f_3[menu] = (byte) parent;
    }

    public void am() {
        back();
    }

    private void back() {
        // A menu with no parent ignores back.
        if (dA >= 0 && f_3[dA] >= 0) {
            w(f_3[dA], -1);
        }
    }

    public void al() {
        // Clears the shown tree and animation but keeps the current menu and the parent links.
        a_14 = null;
        focus = null;
        focusables.removeAllElements();
        dv = 1024;
        leftMenu = -1;
        enteredMenu = -1;
    }

    public int I() {
        return dA;
    }

    public int J() {
        // Requires a current menu, since it indexes f_3 by dA.
        return f_3[dA];
    }

    public int K() {
        return dF;
    }

    public y b_3() {
        return a_14;
    }

    public int a(y container, y item, int slot) {
        y parent = a(container, item);
        // The slot is clamped into 0..A(), and the next slot is returned for the following insert.
        parent.b(Math.min(Math.max(slot, 0), parent.A()), item);
        return slot + 1;
    }

    protected void Z() {
        // Menus with the game-keys flag leave every key to the game.
        if (a_14 == null || dA < 0 || (menuValue(dA, 1) & FLAG_GAME_KEYS) != 0) {
            return;
        }
        // Keys pressed before a menu switch made in this frame must not act on the new menu.
        if (menuSwitches != menuSwitchesAtFrameStart) {
            dropKeys();
            return;
        }
        // A menu with column 5 set fires that event on any key and ignores the rest.
        int anyKey = menuValue(dA, 5);
        if (anyKey != 0) {
            if (anyKeyPending()) {
                dropKeys();
                a(anyKey);
            }
            return;
        }
        // Masks follow keyBit: select is FIRE, key 5 or code -6; back is code -7; up is UP or key
        // 2; down is DOWN or key 8.
        boolean select = c_5(16 | 32 << 5 | 0x40000);
        boolean back = c_5(0x100000);
        if (c_5(1 | 32 << 2)) {
            moveFocus(-1);
        } else if (c_5(4 | 32 << 8)) {
            moveFocus(1);
        } else if (select && focus != null) {
            dropKeys();
            // A focused item fires its D() event only when enabled and non-zero.
            if (focus.isEnabled() && focus.D() != 0) {
                a(focus.D());
            }
            return;
        } else if (select || back) {
            dropKeys();
            // Select with no focus, or back, fires column 2, or event 19 (back) when it is zero.
            int backEvent = menuValue(dA, 2);
            a(backEvent == 0 ? 19 : backEvent);
            return;
        }
        // Leftover presses are dropped every frame so they never queue up.
        dropKeys();
    }

    protected void b_2() {
        if (dv < 1024) {
            // Slow-open menus gain 48 a frame (about 22 frames), no slide finishes at once, and a
            // slide takes 4 frames at 256.
            dv = Math.min(1024, dv + (dA >= 0 && a_11(dA, FLAG_SLOW_OPEN) ? 48 : slideDirection == 0 ? 1024 : 256));
            // The g hook runs once, only if no other menu was entered during the slide.
            if (dv == 1024 && enteredMenu == dA) {
                int left = leftMenu;
                leftMenu = -1;
                enteredMenu = -1;
                g(left, dA);
            }
        }
        if (a_14 != null) {
            a_14.a(o, this);
        }
    }

    void paintScreen(k graphics) {
        graphics.setColor(0xFF000000);
        graphics.fillRect(0, 0, c, d);
        drawWorld(graphics);
        b(graphics);
        y menu = a_14;
        if (menu != null && dA >= 0) {
            a(graphics, menu, dA);
            graphics.o();
            // Offset = direction * (1024 - dv) * width / 1024: width 240, direction 1, dv 256 puts
            // the menu 180 px right, reaching 0 at dv 1024.
            graphics.translate(slideDirection * (1024 - dv) * c >> 10, 0);
            menu.draw(graphics);
            graphics.p();
            a(graphics, menu);
        }
    }

    public void a(int event) {
        // Same packing as class a: event id in the low 10 bits, argument above.
        int arg = event >> 10;
        switch (event & 0x3ff) {
            case 1:
                w(arg, 1);
                break;
            case 2:
                stop();
                break;
            case 3:
                // Flips option arg between 0 and 1; option 4 is the music switch, so the music
                // style is reapplied.
                x(arg, E[arg] == 0 ? 1 : 0);
                if (arg == 4) {
                    b_6(E[4]);
                }
                int menu = dA;
                byte parent = f_3[menu];
                int previous = dz;
                // Rebuilds the current menu in place without sliding; dz is restored so the menu
                // shown before stays recorded.
                ad(menu);
                f_3[menu] = parent;
                dz = previous;
                break;
            case 9:
                loadStep++;
                if (loadStep == 1) {
                    g.s(36);
                } else if (loadStep == 2) {
                    g.s(124);
                }
                break;
            case 15:
                // Sets the music option directly to arg.
                x(4, arg);
                break;
            case 16:
                // Stores arg in dF, reloads the text table, then runs the v hook.
                dF = arg;
                aa.load();
                v();
                break;
            case 19:
                back();
                break;
            default:
                break;
        }
    }

    public boolean a_3(int condition) {
        int arg = condition >> 10;
        // Condition 0 is always true, 1 and 2 test option arg for non-zero or zero, 5 waits for
        // three loading steps, and any other id is false.
        switch (condition & 0x3ff) {
            case 0:
                return true;
            case 1:
                return E[arg] != 0;
            case 2:
                return E[arg] == 0;
            case 5:
                return loadStep >= 3;
            default:
                return false;
        }
    }

    protected void drawWorld(k graphics) {
    }

    public void b(k graphics) {
    }

    protected void a(k graphics, y menu, int menuId) {
    }

    protected void a(k graphics, y menu) {
    }

    protected void g(int left, int entered) {
    }

    protected void a(y root, int menuId) {
    }

    protected void b(y root, int table) {
    }

    protected void I(int menuId) {
    }

    /**
     * By default items start with d(false), lose focus with d(false) and gain it with d(true).
     */
    protected void a_10(y item) {
        item.d(false);
    }

    protected void b(y item) {
        item.d(false);
    }

    protected void c(y item) {
        item.d(true);
    }

    protected y a(y container, y item) {
        return container;
    }

    protected y a(y menu) {
        return menu.b(10, -1);
    }

    protected int E(int size) {
        return 13;
    }
}
