package unnamed;

/**
 * Fixed-point maths. Angles have 4096 units per full turn, results are Q12 (4096 = 1.0).
 */
public final class MathUtil {

    // sines of the first quarter turn, 0..1024 in angle units, Q12
    private static final short[] SINES = new short[1025];

    static {
        for (int i = 0; i <= 1024; i++) {
            SINES[i] = (short) Math.floor(Math.sin(i * Math.PI / 2048.0) * 4096.0 + 0.5);
        }
    }

    public static final int sin(int angle) {
        angle &= 4095;
        if (angle <= 1024) {
            return SINES[angle];
        }
        if (angle <= 2048) {
            return SINES[2048 - angle];
        }
        if (angle <= 3072) {
            return -SINES[angle - 2048];
        }
        return -SINES[4096 - angle];
    }

    public static final int cos(int angle) {
        return sin(angle + 1024);
    }

    /**
     * Arc sine of a Q12 value, -1024..1024.
     */
    public static final int asin(int value) {
        if (value >= 4096) {
            return 1024;
        }
        if (value <= -4096) {
            return -1024;
        }
        int v = value < 0 ? -value : value;
        // smallest angle whose sine is not below v
        int lo = 0;
        int hi = 1024;
        while (lo < hi) {
            int mid = (lo + hi) >> 1;
            if (SINES[mid] < v) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        if (lo > 0 && v - SINES[lo - 1] < SINES[lo] - v) {
            lo--;
        }
        return value < 0 ? -lo : lo;
    }

    /**
     * Angle of the point (x, y), -2048..2048 (0 along +x, 1024 along +y).
     */
    public static final int atan2(int y, int x) {
        if (x == 0 && y == 0) {
            return 0;
        }
        long ax = x < 0 ? -(long) x : x;
        long ay = y < 0 ? -(long) y : y;
        int angle = ay <= ax ? atanOctant(ay, ax) : 1024 - atanOctant(ax, ay);
        if (x < 0) {
            angle = 2048 - angle;
        }
        return y < 0 ? -angle : angle;
    }

    // angle 0..512 whose tangent is n / d, with 0 <= n <= d, d > 0
    private static int atanOctant(long n, long d) {
        int lo = 0;
        int hi = 512;
        while (lo < hi) {
            int mid = (lo + hi) >> 1;
            if (SINES[mid] * d < SINES[1024 - mid] * n) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        if (lo > 0) {
            long above = SINES[lo] * d - SINES[1024 - lo] * n;
            long below = SINES[1024 - lo + 1] * n - SINES[lo - 1] * d;
            if (below < above) {
                lo--;
            }
        }
        return lo;
    }

    public static final int abs(int value) {
        return value < 0 ? -value : value;
    }

    /**
     * Integer square root (rounded down).
     */
    public static final int sqrt(long value) {
        if (value <= 0) {
            return 0;
        }
        long root = 0;
        long bit = 1L << 62;
        while (bit > value) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (value >= root + bit) {
                value -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return (int) root;
    }

    /**
     * Q12 inverse square root of a Q12 value: 4096 * 4096 / sqrt(value * 4096).
     */
    public static final int invSqrt(int value) {
        if (value <= 0) {
            return 0;
        }
        long root = sqrt((long) value << 24); // sqrt(value) * 4096
        return (int) (((1L << 30) + (root >> 1)) / root);
    }
}
