package com.alrania.Controllers.Discover.AlraniaCamera2.cameraview.base;

/**
 * A width:height ratio kept in lowest terms, such as 4:3.
 */
public class AspectRatio {

    private final int mX;
    private final int mY;

    private AspectRatio(int x, int y) {
        mX = x;
        mY = y;
    }

    public static AspectRatio of(int x, int y) {
        int gcd = gcd(x, y);
        return new AspectRatio(x / gcd, y / gcd);
    }

    /**
     * True when width:height equals this ratio, for example 4032x3024 for 4:3.
     */
    public boolean matches(int width, int height) {
        return width * mY == height * mX;
    }

    private static int gcd(int a, int b) {
        while (b != 0) {
            int c = b;
            b = a % b;
            a = c;
        }
        return a;
    }
}
