package app.easing;

/** Cubic ease-out: fast at the start, slowing to a stop at the end. */
public class CubicEasing implements Easing {
    @Override
    public double easeOut(double t, double b, double c, double d) {
        t = t / d - 1;
        return c * (t * t * t + 1) + b;
    }
}
