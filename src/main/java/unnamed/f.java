/*
 * Mutable integer point; RiderScreen reuses instances as triangle corners in 1024ths of a pixel
 * through set.
 */
package unnamed;

public class f {
    public int x;
    public int y;

    public f() {
    }

    public f(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
