package e.l.a.c.m1;

/**
 * Stand-in for ExoPlayer 2.11's ParsableByteArray as the renamed copy exposes it, whose fields the
 * app's extractors read and replace: a = data, b = position, c = limit. ExoPlayer 2.19.1's class
 * keeps these private, so this one does the reading itself: e() little-endian int, e(n) set
 * position, f(n) skip, g() little-endian short, m() short, o() unsigned byte, c() int,
 * d(n) set limit, a() bytes left.
 */
public final class ParsableByteArray {
    public byte[] a;
    public int b;
    public int c;

    public ParsableByteArray(int limit) {
        this.a = new byte[limit];
        this.c = limit;
    }

    public int a() {
        return c - b;
    }

    public void d(int limit) {
        this.c = limit;
    }

    public void e(int position) {
        this.b = position;
    }

    public void f(int bytes) {
        this.b += bytes;
    }

    public int o() {
        return a[b++] & 0xFF;
    }

    public short m() {
        return (short) ((a[b++] & 0xFF) << 8 | (a[b++] & 0xFF));
    }

    public short g() {
        return (short) ((a[b++] & 0xFF) | (a[b++] & 0xFF) << 8);
    }

    public int c() {
        return (a[b++] & 0xFF) << 24 | (a[b++] & 0xFF) << 16 | (a[b++] & 0xFF) << 8 | (a[b++] & 0xFF);
    }

    public int e() {
        return (a[b++] & 0xFF) | (a[b++] & 0xFF) << 8 | (a[b++] & 0xFF) << 16 | (a[b++] & 0xFF) << 24;
    }
}
