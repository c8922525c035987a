/*
 * Base shape carrying a compound index, an origin and a name, serialized with a stream version
 * field like Sample. applyToShapeRenderer is the hook Sample calls to draw a shape; here it draws
 * nothing and returns true. SPHERE, CYLINDER and RHOMBOEDRA declare integer type codes.
 */
package com.ixsano.hurricane.sample;

import com.ixsano.hurricane.data.DataVersion;

import java.io.Serializable;

public class Shape implements Serializable {
    public static final int SPHERE = 0;
    public static final int CYLINDER = 1;
    public static final int RHOMBOEDRA = 2;
    protected int compoundIndex = 0;
    protected double originX, originY, originZ;
    protected String name;

    static final long serialVersionUID = DataVersion.versionOfShape;
    private static final int currentSerialVersion = 1;
    private int serialVersionOnStream = currentSerialVersion;

    public int getCompoundIndex() {
        return compoundIndex;
    }

    public void setCompoundIndex(int compoundIndex) {
        this.compoundIndex = compoundIndex;
    }

    /**
     * Fills and returns the caller's array, which needs at least three entries; no array is
     * allocated.
     */
    public double[] getOrigin(double[] origin) {
        origin[0] = originX;
        origin[1] = originY;
        origin[2] = originZ;
        return origin;
    }

    public void setOrigin(double[] origin) {
        originX = origin[0];
        originY = origin[1];
        originZ = origin[2];
    }

    public double getOriginX() {
        return originX;
    }

    public void setOriginX(double originX) {
        this.originX = originX;
    }

    public double getOriginY() {
        return originY;
    }

    public void setOriginY(double originY) {
        this.originY = originY;
    }

    public double getOriginZ() {
        return originZ;
    }

    public void setOriginZ(double originZ) {
        this.originZ = originZ;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The index to draw with arrives as a parameter; Sample passes getCompoundIndex().
     */
    public boolean applyToShapeRenderer(ShapeRenderer renderer, int compoundIndex) {
        return true;
    }
}
