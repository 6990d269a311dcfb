/*
 * Integer helpers: a floor square root, clamping, and a uniform random value from a shared
 * generator that can be reseeded.
 */
package unnamed;

import java.util.Random;

public class n {
    private static Random random = new Random();

    /**
     * The float root can be off by one either way, and the loops correct it, so sqrt(15) = 3.
     */
    public static int sqrt(int value) {
        if (value <= 0) {
            return 0;
        }
        int root = (int) Math.sqrt(value);
        while (root * root > value) {
            root--;
        }
        while ((root + 1) * (root + 1) <= value) {
            root++;
        }
        return root;
    }

    public static int e(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    /**
     * Empty or reversed ranges return low instead of failing.
     */
    public static int f(int low, int highExclusive) {
        if (highExclusive <= low) {
            return low;
        }
        return low + random.nextInt(highExclusive - low);
    }

    public static void a_3(int seed) {
        random = new Random(seed);
    }
}
