/*
 * Packs an id into the low 10 bits with an argument above it, the same split ab's event and
 * condition handlers use: a(3, 5) = 5123, a_4 gives 3, b gives 5.
 */
package unnamed;

public class a {
    public static int a(int id, int arg) {
        return id | arg << 10;
    }

    public static int a_4(int packed) {
        return packed & 0x3ff;
    }

    public static int b(int packed) {
        return packed >> 10;
    }

    public static int c(int packed) {
        return packed >> 10 & 31;
    }

    public static int d(int packed) {
        return packed >>> 15;
    }
}
