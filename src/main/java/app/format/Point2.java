/*
 * A mutable 2D float point with vector helpers. setTo and setXY change it in place; minus, plus,
 * scale, translate, multiply, midpoint, lerp and rotatedAround return new points. Angles are in
 * radians and come from atan2, and rotation is built from distance and angleTo.
 */
package app.format;

import com.jme3.math.FastMath;

public class Point2 {
    public float x = 0.0F;
    public float y = 0.0F;

    public Point2() {
    }

    public Point2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point2(Point2 point2) {
        x = point2.x;
        y = point2.y;
    }

    public void setTo(Point2 point2) {
        setXY(point2.x, point2.y);
    }

    public void setXY(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Each double is narrowed to float through boxing.
     */
    public Point2(double dx, double dy) {
        x = new Float(dx);
        y = new Float(dy);
    }

    public boolean isEqualTo(Point2 point2) {
        if (point2 == null) return false;
        return point2.x == x && point2.y == y;
    }

    /**
     * Both coordinates must differ by less than 0.4.
     */
    public boolean isNear(Point2 point2) {
        if (FastMath.abs(point2.x - x) < 0.4
                && FastMath.abs(point2.y - y) < 0.4)
            return true;
        return false;
    }

    public float distance(Point2 point2) {
        if (point2 == null) return 0.0F;
        float f = FastMath.abs(x - point2.x) * FastMath.abs(x - point2.x)
                + FastMath.abs(y - point2.y) * FastMath.abs(y - point2.y);
        if (f == 0.0F) return 0.0F;
        return FastMath.sqrt(f);
    }

    /**
     * Gives the direction from this point toward point2, between 0 and 2π. delta points from
     * point2 to this, and adding π turns it around. From the origin, toward (1,0) gives 2π and
     * toward (0,1) gives π/2.
     */
    public float angleTo(Point2 point2) {
        Point2 delta = minus(point2);
        return 3.1415927F + FastMath.atan2(delta.y, delta.x);
    }

    /**
     * Rotates this point about point2 by f radians toward decreasing angle, keeping its distance:
     * (1,0) about the origin with f = π/2 becomes (0,-1).
     */
    public Point2 rotatedAround(Point2 point2, float f) {
        float dist = point2.distance(this);
        float angle = point2.angleTo(this);
        float dx = FastMath.cos(angle - f) * dist;
        float dy = FastMath.sin(angle - f) * dist;
        return new Point2(point2.x + dx, point2.y + dy);
    }

    public Point2 minus(Point2 point2) {
        if (point2 == null) return new Point2(x, y);
        return new Point2(x - point2.x, y - point2.y);
    }

    public Point2 plus(Point2 point2) {
        if (point2 == null) return new Point2(x, y);
        return new Point2(x + point2.x, y + point2.y);
    }

    /**
     * A null argument yields the origin, whereas minus and plus return a copy.
     */
    public Point2 multiply(Point2 point2) {
        if (point2 == null) return new Point2(0.0F, 0.0F);
        return new Point2(x * point2.x, y * point2.y);
    }

    public Point2 scale(float f) {
        return new Point2(x * f, y * f);
    }

    public Point2 translate(float dx, float dy) {
        return new Point2(x + dx, y + dy);
    }

    public Point2 addPoint(Point2 point2) {
        return new Point2(point2.x + x, point2.y + y);
    }

    public boolean isZero() {
        if (x == 0.0F && y == 0.0F) return true;
        return false;
    }

    public Point2 midpoint(Point2 point2) {
        return new Point2((x + point2.x) / 2F, (y + point2.y) / 2F);
    }

    public Point2 lerp(Point2 point2, float f) {
        float newX = FastMath.interpolateLinear(f, x, point2.x);
        float newY = FastMath.interpolateLinear(f, y, point2.y);
        return new Point2(newX, newY);
    }

    @Override
    public String toString() {
        return new StringBuilder("x=").append(Float.toString(x)).append(
                " y=").append(Float.toString(y)).toString();
    }
}
