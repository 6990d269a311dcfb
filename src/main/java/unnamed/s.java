/*
 * Holds the ground profile of one world as a polyline of whole-pixel points, answering height and
 * slope queries in 1/1024-pixel units.
 */
package unnamed;

public class s {
    int[] groundX;
    int[] groundY;
    int skyColor;
    int groundColor;

    /**
     * Row world of table 180 gives the point table and the two colours; each row of the point
     * table is x, then y.
     */
    public s(int world) {
        int table = g.b(180, world, 0);
        int rows = g.h(table);
        groundX = new int[rows];
        groundY = new int[rows];
        for (int i = 0; i < rows; i++) {
            groundX[i] = g.b(table, i, 0);
            groundY[i] = g.b(table, i, 1);
        }
        skyColor = g.b(180, world, 1);
        groundColor = g.b(180, world, 2);
    }

    // segment i with groundX[i] <= x < groundX[i+1], clamped to the ends
    int segment(int x) {
        int low = 0;
        int high = groundX.length - 2;
        while (low < high) {
            // Rounding the middle up keeps low moving, so the search ends; the search needs at
            // least two points.
            int middle = low + high + 1 >> 1;
            if (groundX[middle] << 10 <= x) {
                low = middle;
            } else {
                high = middle - 1;
            }
        }
        return low;
    }

    // x and result in 1/1024 px
    int groundY(int x) {
        int i = segment(x);
        int left = groundX[i] << 10;
        // Clamping to the segment makes heights past either end equal the end point's height:
        // points (0,100),(100,150) at x 50 px give 125 px.
        x = n.e(x, left, groundX[i + 1] << 10);
        return (groundY[i] << 10) + (groundY[i + 1] - groundY[i]) * (x - left) / (groundX[i + 1] - groundX[i]);
    }

    // 4096 units per turn, positive when the ground falls to the right
    int groundAngle(int x) {
        int i = segment(x);
        int dx = groundX[i + 1] - groundX[i];
        int dy = groundY[i + 1] - groundY[i];
        int rise = Math.abs(dy);
        // Steep segments use 1024 minus the angle of the inverse slope, so dy = dx gives 512, an
        // eighth of a turn.
        int angle = rise <= dx ? arc((rise << 10) / dx) : 1024 - arc((dx << 10) / rise);
        return dy < 0 ? -angle : angle;
    }

    // atan of t/1024 for 0 <= t <= 1024
    private static int arc(int t) {
        return t * (512 + (178 * (1024 - t) >> 10)) >> 10;
    }
}
