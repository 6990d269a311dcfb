/*
 * Pins down text, table and record behaviour through expected values: text parameters and
 * overrides, number formats, table sizes and writes, small math helpers, and record write,
 * overwrite and delete.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

public class ResourceTest {
    @Test
    public void textsTakeParametersAliasesAndFormats() {
        aa.a(2, "Park-4");
        aa.t(29, 2);
        assertEquals("Level Park-4", aa.b(29));
        aa.t(29, -1);
        assertEquals("", aa.b(29));
        aa.b(29, "set");
        assertEquals("set", aa.b(29));
        assertEquals("", aa.b(-1));
        // The expected strings fix the formats: 65300 as 1:05.3, grouped thousands, one decimal
        // place, and a count capped at its total.
        assertEquals("1:05.3", aa.d(65300));
        assertEquals("0:00.0", aa.d(0));
        assertEquals("12,345", aa.e(12345));
        assertEquals("12.3", aa.f(123));
        assertEquals("3/7", aa.b(3, 7));
        assertEquals("7/7", aa.b(9, 7));
    }

    @Test
    public void tablesAreLiveAndMissingRawDataIsNull() {
        assertEquals(50, g.h(192));
        assertEquals(7, g.g(195));
        g.a(195, 3, 5, 1);
        // The write at row 3 column 5 must show in the flat array at 3 * 7 + 5, with 7 the stride
        // asserted above.
        assertEquals(1, g.a_4(195)[3 * 7 + 5]);
        assertEquals(0, g.b(152, 1, 18));
        assertEquals(248, g.a(9).length);
        assertNull(g.a(999));
        assertEquals(0, n.f(0, 0));
        assertEquals(2252, n.e(5000, 2252, 2252));
        assertEquals(3, n.sqrt(15));
    }

    @Test
    public void recordsRoundTripAndRepeatedNamesStayApart() throws Exception {
        Emulator.start();
        g.writeRecord(1, new byte[] {1, 2});
        g.writeRecord(3, new byte[] {3});
        // Writing id 1 again replaces its bytes without touching id 3.
        g.writeRecord(1, new byte[] {4, 5, 6});
        DataInputStream in = g.a_9(1);
        byte[] read = new byte[3];
        in.readFully(read);
        assertArrayEquals(new byte[] {4, 5, 6}, read);
        assertEquals(3, g.a_9(3).readByte());
        g.r(1);
        assertNull(g.a_9(1));
        assertTrue(g.a_9(3) != null && g.j());
    }
}
