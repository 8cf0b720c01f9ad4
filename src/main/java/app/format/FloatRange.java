/*
 * Keeps a float interval as a min/max pair that can start empty and be widened by values or by
 * other ranges. The extend and update methods change the range in place and report whether they
 * changed it. The comparison and arithmetic methods work on min and max separately and return new
 * instances.
 */
package app.format;

import com.jme3.math.FastMath;

public class FloatRange {
    /**
     * Both bounds start inverted, so the first value passes both update tests: extendByValue(3) on
     * a new range leaves min=3, max=3.
     */
    public float max = -Float.MAX_VALUE;
    public float min = Float.MAX_VALUE;

    public FloatRange() {
    }

    public FloatRange(float fmin, float fmax) {
        set(fmin, fmax);
    }

    public FloatRange(FloatRange range) {
        min = range.min;
        max = range.max;
    }

    /**
     * True once min has moved off its empty-range start value.
     */
    public boolean isMinBounded() {
        if (min != Float.MAX_VALUE) return true;
        else return false;
    }

    public boolean isMinDefined() {
        if (min != Float.MIN_VALUE) return true;
        else return false;
    }

    public boolean extendByRange(FloatRange range) {
        boolean changed = false;
        if (updateMax(range.max)) changed = true;
        if (updateMin(range.min)) changed = true;
        return changed;
    }

    public boolean extendByValue(float f) {
        boolean changed = false;
        if (updateMax(f)) changed = true;
        if (updateMin(f)) changed = true;
        return changed;
    }

    /**
     * Only a strictly smaller f is rejected, so an f equal to max also returns true; extendByValue
     * therefore reports a change for a repeated value.
     */
    public boolean updateMax(float f) {
        if (f < max) return false;
        max = f;
        return true;
    }

    public boolean updateMin(float f) {
        if (f > min) return false;
        min = f;
        return true;
    }

    public void set(float fmin, float fmax) {
        min = fmin;
        max = fmax;
    }

    public boolean isSameRange(FloatRange range) {
        if (range == null) return false;
        return range.min == min && range.max == max;
    }

    /**
     * Each bound must lie within 0.4, exclusive: mins 1.0 and 1.3 with maxes 5.0 and 5.5 are not
     * near because of the max.
     */
    public boolean isNear(FloatRange range) {
        if (FastMath.abs(range.min - min) < 0.4
                && FastMath.abs(range.max - max) < 0.4)
            return true;
        else return false;
    }

    public FloatRange difference(FloatRange range) {
        if (range == null) return new FloatRange(min, max);
        else return new FloatRange(min - range.min, max - range.max);
    }

    public boolean isZero() {
        if (min == 0.0F && max == 0.0F) return true;
        else return false;
    }

    public FloatRange midpoint(FloatRange range) {
        return new FloatRange((min + range.min) / 2F, (max + range.max) / 2F);
    }

    /**
     * f=0 gives this range's bounds and f=1 gives the other range's bounds.
     */
    public FloatRange interpolate(FloatRange range, float f) {
        float newMin = FastMath.interpolateLinear(f, min, range.min);
        float newMax = FastMath.interpolateLinear(f, max, range.max);
        return new FloatRange(newMin, newMax);
    }

    @Override
    public String toString() {
        return (new StringBuilder("min=")).append(Float.toString(min)).append(" max=").append(
                Float.toString(max)).toString();
    }
}
