/*
 * An axis-aligned rectangle held as edges: P and Q are left and top, R and S are right and bottom,
 * so width is R - P.
 */
package unnamed;

public class h {
    public int P;
    public int Q;
    public int R;
    public int S;

    public int getWidth() {
        return R - P;
    }

    public int getHeight() {
        return S - Q;
    }

    /**
     * The shift halves the sum rounding down, for negative sums too.
     */
    public int getCenterX() {
        return P + R >> 1;
    }

    public int getCenterY() {
        return Q + S >> 1;
    }

    public void set(int x, int y, int width, int height) {
        P = x;
        Q = y;
        R = x + width;
        S = y + height;
    }

    public void setCenter(int x, int y) {
        set(x - getWidth() / 2, y - getHeight() / 2, getWidth(), getHeight());
    }

    public void a_3(h source) {
        set(source.P, source.Q, source.getWidth(), source.getHeight());
    }
}
