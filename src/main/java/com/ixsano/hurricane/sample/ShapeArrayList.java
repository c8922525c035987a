/*
 * Raw ArrayList with accessors that return Shape; the casts throw ClassCastException if a
 * non-Shape was stored.
 */
package com.ixsano.hurricane.sample;

import java.util.ArrayList;

final class ShapeArrayList extends ArrayList {

    public ShapeArrayList(int initialCapacity) {
        super(initialCapacity);
    }

    public Shape[] toArrayShape() {

        return (Shape[]) super.toArray(new Shape[size()]);
    }

    public Shape getVal(int i) {
        return (Shape) super.get(i);
    }

    /**
     * Removes the first element equal to shape and returns it, or returns null when it is absent,
     * in place of ArrayList's boolean remove(Object).
     */
    public Shape remove(Shape shape) {
        int i = super.indexOf(shape);
        if (i != -1)
            return (Shape) super.remove(i);
        return null;
    }
}
