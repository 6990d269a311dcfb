/*
 * Menu tests driven through Emulator. Each test starts on menu 6 with seeded progress, presses
 * keys or fires events, and checks which menu dA shows and what the element tree under screen.a_14
 * holds. Private y fields are read by reflection. Because Emulator shares one screen, setup must
 * bring every test to the same starting state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    private static final int UP = Emulator.UP;
    private static final int DOWN = Emulator.DOWN;
    private static final int FIRE = Emulator.FIRE;
    private static final int BACK = Emulator.SOFT_RIGHT;
    private GameScreen screen;

    // each test starts on the main menu with reward progress 17 and fresh focus
    @Before
    public void start() throws Exception {
        screen = Emulator.toMainMenu();
        Emulator.event(a.a(1, 32));
        Emulator.event(50);
        Emulator.event(a.a(28, 8));
        // Progress arrives in steps of at most 3: 3, 3, 3, 3, 3 and 2 add up to 17.
        for (int i = 0; i < 17; i += 3) {
            Emulator.event(a.a(56, Math.min(3, 17 - i)));
        }
        Emulator.event(39);
        // This is done for every menu, so that key sequences do not depend on where a previous
        // test left focus.
        for (int menu = 0; menu < screen.f_3.length; menu++) {
            screen.u(menu, -1);
        }
    }

    // presses the keys, then expects the menu
    private void go(int menu, int... keys) {
        for (int key : keys) {
            Emulator.press(key);
        }
        // Six frames let the menu transition settle before dA is read.
        Emulator.frames(6);
        assertEquals(menu, screen.dA);
    }

    private static Object field(y item, String name) {
        try {
            // Any reflection failure fails the test as an AssertionError.
            Field field = y.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(item);
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    private static int image(y item) {
        return ((Integer) field(item, "image")).intValue();
    }

    private int filledBars(int row) {
        // Counts the bars of element 61, in the given row of element 58, whose image equals g.d(1,
        // 0).
        y bars = screen.a_14.f(58).g(row).f(61);
        int count = 0;
        for (int i = 0; i < bars.A(); i++) {
            count += image(bars.g(i)) == g.d(1, 0) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void levelListOffersExactlyTheUnlockedLevels() {
        go(18, FIRE);
        assertEquals(3, screen.a_14.f(12).A());
        assertEquals(1009, screen.a_14.f(10).g(1).y());
        // Park: its first levels are unlocked at progress 17, the rest not
        go(21, DOWN, DOWN, FIRE);
        y list = screen.a_14.f(22);
        for (int i = 0; i < list.A(); i++) {
            y item = list.g(i);
            // The level number is the select event shifted right by 10. A level is unlocked when
            // it has no reward row or when that row's column 3 is at most 17.
            int row = g.b(192, item.D() >> 10, 14);
            boolean unlocked = row < 0 || g.b(193, row, 3) <= 17;
            assertEquals(unlocked, item.isEnabled());
            assertEquals(unlocked ? g.b(149, 0, 1) : g.d(0, 4), image(item.e(0)));
            assertEquals(aa.b(502) + "-" + (i + 1), aa.b(item.e(1).y()));
        }
        assertFalse(list.g(3).isEnabled());
        // Choosing the locked fourth level keeps the list open.
        go(21, DOWN, DOWN, DOWN, FIRE);
        go(18, BACK);
        go(6, BACK);
    }

    @Test
    public void choosingLevelOpensItsInfo() {
        // Training-1 shows its info text first; Street-4 is a trick-goal level (type 3)
        go(29, FIRE, FIRE, FIRE);
        assertEquals(g.b(192, 0, 12), screen.a_14.f(15).y());
        go(13, FIRE);
        go(19, BACK);
        go(13, BACK, DOWN, FIRE, DOWN, DOWN, DOWN, FIRE);
        assertEquals(aa.b(41), aa.b(screen.a_14.f(6).y()));
        assertEquals(2, screen.a_14.f(44).A());
        assertTrue(aa.b(29).endsWith(aa.b(502) + "-4"));
        y goals = screen.a_14.f(48);
        for (int i = 0; i < 3; i++) {
            assertTrue(aa.b(91 + i).length() > 0);
            // Each goal row shows one entry per bit set in columns 10, 9 and 8 of level 11's row.
            assertEquals(Integer.bitCount(g.b(192, 11, 10 - i)), goals.g(i).f(50).A());
        }
        go(20, BACK);
    }

    @Test
    public void setupFocusShowsBarsAndOnlyUnlockedCanBeChosen() {
        go(12, FIRE, DOWN, FIRE, FIRE, DOWN, FIRE);
        // setups 2 and 3 are the slowest and the fastest (table 189), both locked
        go(12, DOWN, DOWN);
        // Focusing a setup shows its bars even though it cannot be chosen: one filled bar here,
        // then five for the next setup.
        assertEquals(1, filledBars(0));
        go(12, DOWN);
        assertEquals(5, filledBars(0));
        go(12, FIRE);
        go(13, BACK);
        go(13, FIRE, DOWN, FIRE);
        assertEquals(1, screen.J(0));
    }

    @Test
    public void unitsGuideListsTheUnlockedUnits() {
        go(31, DOWN, FIRE);
        y list = screen.a_14.f(35);
        // the four first units, and those of the reward rows up to progress 17
        int[] units = {0, 1, 2, 3, 4, 5, 8};
        int shown = 0;
        for (int i = 0; i < list.A(); i++) {
            y row = list.g(i);
            // Rows with a single child are headings, three in all. A unit row holds a name, a
            // picture and two values from table 173.
            if (row.A() > 1) {
                int unit = units[shown++];
                // Unit names repeat every four units, so unit 8 shares its name with unit 0.
                assertEquals(aa.b(310 + (unit & 3)), aa.b(row.g(2).y()));
                assertEquals(g.d(10, unit), image(row.g(3)));
                assertEquals(g.b(173, unit, 0), row.f(20).g(0).y());
                assertEquals(g.b(173, unit, 1), row.f(20).g(1).y());
            }
        }
        assertEquals(units.length, shown);
        assertEquals(units.length + 3, list.A());
        go(6, BACK);
    }

    @Test
    public void statisticsShowTheVisibleRowsFormatted() {
        g.a(174, 19, 4, 65300);
        g.a(174, 21, 4, 100);
        go(28, DOWN, DOWN, DOWN, FIRE);
        y list = screen.a_14.f(35);
        int shown = 0;
        for (int i = 0; i < g.h(174); i++) {
            // Rows with bit 0 of column 5 set are hidden, and the list keeps the others in table
            // order.
            if ((g.b(174, i, 5) & 1) == 0) {
                y row = list.g(shown++);
                assertEquals(g.b(174, i, 0), row.g(0).y());
                assertEquals(g.b(174, i, 3), row.g(1).y());
            }
        }
        assertEquals(shown, list.A());
        assertTrue(shown < g.h(174));
        assertEquals("17", aa.b(g.b(174, 1, 3)));
        assertEquals("1:05.3", aa.b(g.b(174, 19, 3)));
        assertEquals("13.4", aa.b(g.b(174, 21, 3)));
        go(6, BACK);
    }

    @Test
    public void achievementDetailsFollowTheFocus() {
        // Setting column 5 of row 1 to 1 beforehand gives row 1 the status text 154 instead of a
        // count such as 0/1.
        g.a(195, 1, 5, 1);
        go(27, DOWN, DOWN, FIRE);
        y list = screen.a_14.f(35);
        assertEquals(g.b(195, 0, 1), list.g(0).f(20).f(16).y());
        // Only the focused achievement carries a detail element 20, and moving focus moves it.
        assertNull(list.g(1).f(20));
        go(27, DOWN);
        assertNull(list.g(0).f(20));
        assertEquals(g.b(195, 1, 1), list.g(1).f(20).f(16).y());
        assertEquals("0/1", aa.b(list.g(0).g(1).y()));
        assertEquals(aa.b(154), aa.b(list.g(1).g(1).y()));
        assertEquals(aa.b(161), aa.b(list.g(23).g(1).y()));
        // 22 more presses bring focus to the last row, 23.
        for (int i = 1; i < 23; i++) {
            Emulator.press(DOWN);
        }
        assertEquals(263, list.g(23).f(20).f(16).y());
        go(6, BACK);
    }

    @Test
    public void optionsToggleAndAreKept() throws Exception {
        go(30, DOWN, DOWN, DOWN, DOWN, FIRE);
        int[] options = {4, 2, 1};
        // Options 4, 2 and 1 each hold 0 or 1. Each is toggled once and must be stored in the
        // saved record at its own index.
        int[] before = {screen.J(4), screen.J(2), screen.J(1)};
        go(30, FIRE, DOWN, FIRE, DOWN, FIRE);
        int[] saved = new int[8];
        DataInputStream record = g.a_9(0);
        g.a(record, saved);
        for (int i = 0; i < 3; i++) {
            assertEquals(1 - before[i], screen.J(options[i]));
            assertEquals(screen.J(options[i]), saved[options[i]]);
            // The label id follows the value: option row i shows 1027 + 2i when the value is 0 and
            // one less when it is 1.
            assertEquals(1027 + 2 * i - screen.J(options[i]), screen.a_14.f(12).g(i).y());
        }
        go(6, BACK);
    }

    @Test
    public void resetAsksThenClearsProgress() {
        go(32, DOWN, DOWN, DOWN, DOWN, FIRE, DOWN, DOWN, DOWN, FIRE);
        go(30, DOWN, FIRE);
        // The flag a.a(19, 12) is set before confirming. UP and FIRE confirm the reset, which
        // clears that flag, level 2's lock, flag a.a(21, 1) and statistic row 1.
        assertTrue(screen.a_3(a.a(19, 12)));
        go(30, FIRE, UP, FIRE);
        assertFalse(screen.a_3(a.a(19, 12)));
        assertFalse(screen.isUnlocked(2));
        assertFalse(screen.a_3(a.a(21, 1)));
        assertEquals(0, g.b(174, 1, 4));
        go(6, BACK);
    }

    @Test
    public void moreGamesOpensTheLinkOrTheFallback() {
        // Without a link, the fallback menu 8 opens. With q.a set, the same entry leads to menu 7
        // instead.
        assertFalse("no JAD, no link", q.C() || screen.a_3(30));
        Emulator.event(58);
        go(8);
        go(6, FIRE);
        q.a = "http://localhost/more-games";
        Emulator.event(39);
        go(7, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        q.a = null;
        go(6, BACK);
    }

    @Test
    public void menusPaintWhole() {
        int[] opens = {39, a.a(1, 18), a.a(1, 20), a.a(1, 31), a.a(1, 27), a.a(1, 28), a.a(1, 30), 58, a.a(28, 0), a.a(28, 11), a.a(1, 12)};
        for (int open : opens) {
            Emulator.event(open);
            try {
                // Each menu is painted into an offscreen image of the screen's size. Any runtime
                // exception is reported with the number of the open menu.
                screen.paint(Image.createImage(screen.c, screen.d).getGraphics());
            } catch (RuntimeException ex) {
                throw new AssertionError("menu " + screen.dA + ": " + ex);
            }
        }
        y text = screen.a_14.e(1);
        text.P(9999);
        // A 30-character word with no spaces in a 40-pixel box must wrap mid-word across several
        // lines and lose no characters.
        aa.b(9999, "Unbreakablewordwiderthanthebox");
        h narrow = new h();
        narrow.set(0, 0, 40, 200);
        text.a(narrow, screen);
        Vector lines = (Vector) field(text, "lines");
        StringBuffer shown = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            shown.append(lines.elementAt(i));
        }
        assertTrue(lines.size() > 1);
        assertEquals("Unbreakablewordwiderthanthebox", shown.toString());
    }
}
