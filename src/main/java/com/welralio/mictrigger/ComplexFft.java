package com.welralio.mictrigger;

/**
 * In-place radix-2 FFT over interleaved real and imaginary parts: data.length / 2 points, a power
 * of two. Direction 1 is the forward transform, -1 the inverse. Neither scales the result; the
 * callers divide by the length themselves.
 */
public final class ComplexFft {
    public final void transform(int direction, double[] data) {
        int n = data.length / 2;
        // bit-reversed order first
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) j ^= bit;
            j |= bit;
            if (i < j) {
                double t = data[2 * i]; data[2 * i] = data[2 * j]; data[2 * j] = t;
                t = data[2 * i + 1]; data[2 * i + 1] = data[2 * j + 1]; data[2 * j + 1] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            int half = len / 2;
            for (int k = 0; k < half; k++) {
                // StrictMath keeps the twiddles identical on every machine.
                double angle = -direction * 2D * Math.PI * k / len;
                double wr = StrictMath.cos(angle), wi = StrictMath.sin(angle);
                for (int i = k; i < n; i += len) {
                    int a = 2 * i, b = 2 * (i + half);
                    double tr = data[b] * wr - data[b + 1] * wi;
                    double ti = data[b] * wi + data[b + 1] * wr;
                    data[b] = data[a] - tr;
                    data[b + 1] = data[a + 1] - ti;
                    data[a] += tr;
                    data[a + 1] += ti;
                }
            }
        }
    }
}
