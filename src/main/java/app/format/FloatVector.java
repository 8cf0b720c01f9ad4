/*
 * A growable list of boxed Float values plus a bias term that the sums add in and the arithmetic
 * carries along. All reads go through valueAt, which clamps indexes. scale, subtract, plus and
 * lerp build new vectors element by element, while reverse swaps elements in place.
 */
package app.format;

import java.util.Vector;

public class FloatVector extends Vector {
    /**
     * A constant offset: scale, subtract, plus and lerp transform it as if it were one more
     * element.
     */
    public float bias = 0.0F;

    public FloatVector() {
    }

    public FloatVector(float f) {
        addValue(f);
    }

    public FloatVector(FloatVector other) {
        if (other != null) {
            bias = other.bias;
            for (int i = 0; i < other.size(); i++)
                addValue(other.valueAt(i));
        }

    }

    public float sum() {
        float f = bias;
        for (int i = 0; i < size(); i++)
            f += this.valueAt(i);

        return f;
    }

    /**
     * Adds indexes 0 to i-1 through valueAt, so an i past the end repeats the last value: with
     * [1,2] and bias 0, sumUpTo(4) is 1+2+2+2 = 7.
     */
    public float sumUpTo(int i) {
        float f = bias;
        for (int index = 0; index < i; index++)
            f += this.valueAt(index);

        return f;
    }

    public FloatVector subtract(FloatVector other) {
        if (other != null) {
            if (other.size() != this.size()) return null;
            FloatVector result = new FloatVector();
            for (int i = 0; i < size(); i++)
                result.addValue(valueAt(i) - other.valueAt(i));

            result.bias = bias - other.bias;
            return result;
        } else return null;
    }

    /**
     * An out-of-range index clamps to the nearest end and an empty vector reads as 0, so reads
     * never throw for a bad index.
     */
    public float valueAt(int i) {
        if (this.size() == 0) return 0.0F;
        i = Math.min(Math.max(i, 0), this.size() - 1);
        return ((Float) this.elementAt(i)).floatValue();
    }

    public void setValueAt(float f, int i) {
        this.setElementAt(new Float(f), i);
    }

    public float addValue(float f) {
        this.addElement(new Float(f));
        return f;
    }

    public FloatVector scale(float f) {
        FloatVector result = new FloatVector();
        for (int i = 0; i < size(); i++)
            result.addValue(valueAt(i) * f);

        result.bias = bias * f;
        return result;
    }

    /**
     * The result's length follows other, not this. A shorter this repeats its last value through
     * clamping, and an empty this contributes 0.
     */
    public FloatVector plus(FloatVector other) {
        if (other != null) {
            FloatVector result = new FloatVector();
            for (int i = 0; i < other.size(); i++)
                result.addValue(this.valueAt(i)
                        + other.valueAt(i));

            result.bias = bias + other.bias;
            return result;
        } else return null;
    }

    /**
     * f is not clamped, so values outside 0..1 extrapolate; [0,10] toward [10,30] at 0.5 gives
     * [5,20]. When f is 0 or other is null, the method returns this same object, not a copy.
     */
    public FloatVector lerp(FloatVector other, float f) {
        if (other != null) {
            if (this.size() != other.size()) return null;
            if (f == 0.0F) return this;
            FloatVector result = new FloatVector();
            for (int i = 0; i < size(); i++) {
                float value = valueAt(i);
                result.addValue(value + (other.valueAt(i) - value)
                        * f);
            }

            result.bias = bias + (other.bias - bias) * f;
            return result;
        } else return this;
    }

    public void reverse() {
        int i = size();
        for (int front = 0; front < i / 2; front++) {
            int back = i - front - 1;
            Object obj = this.elementAt(front);
            Object otherObj = this.elementAt(back);
            this.setElementAt(obj, back);
            this.setElementAt(otherObj, front);
        }

    }
}
