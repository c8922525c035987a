package com.ixsano.hurricane.sample;

import com.ixsano.hurricane.data.DataVersion;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;

import javaewah.EWAHCompressedBitmap;

public class Precipitate extends Shape {

    // symbols for distribution position types
    public static final int FIXED    = 0;
    public static final int CUBIC           = 1;
    public static final int CENTERED_CUBIC  = 2;
    public static final int POISSON         = 3;

    // global parameters
    private int type;         // type of shape (defines shape data use)
    private double diameter;

    // orientation parameters: each row of the orientation matrix is an axis
    private double[][] vector;
    private int orientation_type;

    // scale data (length of axis)
    private int scale_type; // fixed, ...

    // distribution parameters
    private int position_type; // fixed, cubic, centered cubic or poisson
    private double[] position_distance; // distance between points on each axis
    private double[][] limits; // distribution limits
    private EWAHCompressedBitmap[] random_voxels; // poisson distribution only: one bitmap per z layer

    // version number
    static final long serialVersionUID = DataVersion.versionOfPrecipitate;
    private static final int currentSerialVersion = 3;
    /**
     * Deserialization skips this initializer. A stream without the field leaves it 0, which
     * readObject treats as an old version.
     */
    private int serialVersionOnStream = currentSerialVersion;

    // shape data of older serialized versions
    // CYLINDER-SPHERE
    private double axisX; // x length of axis following Cartesian axis (centered in origin)
    private double axisY; // y
    private double axisZ; // z

    public Precipitate() {
        super();
        type = SPHERE; // a sphere is the default
        diameter = 0; 
        vector = new double[3][3];
        
        // orientation in here is a single fixed value
        orientation_type = FIXED;
        
        // scale is only defined in length of axis
        scale_type = FIXED;
        
        // distribution uses only origin when fixed and necessary information when cubic distribution or other
        position_type = FIXED; // used by default for now
        limits = new double[3][2]; // 3 distribution dimensions with given min and max
        position_distance = new double[3];
    }

    /**
     * Only CYLINDER and RHOMBOEDRA are kept; any other value becomes SPHERE. The type picks the
     * shape built at each position: a sphere, a cylinder along the first axis, or a rhomboedra
     * from all three axes.
     */
    public void setType(int value) {
        switch (value) {
            case CYLINDER:
                type = CYLINDER;
                break;
            case RHOMBOEDRA:
                type = RHOMBOEDRA;
                break;
            default:
                type = SPHERE;
        }
    }

    public int getType() {
        return type;
    }

    public double getDiameter() {
        return diameter;
    }

    public void setDiameter(double value) {
        diameter = value;
    }

    /**
     * Copies the first axis into the caller's array, which needs length 3 or more, and returns
     * that same array.
     */
    public double[] getAxis(double[] value) {
        value[0] = vector[0][0];
        value[1] = vector[0][1];
        value[2] = vector[0][2];
        return value;
    }

    public void setAxis(double[] value) {
        vector[0][0] = value[0];
        vector[0][1] = value[1];
        vector[0][2] = value[2];
    }

    public double getAxisX() {
        return vector[0][0];
    }

    public void setAxisX(double value) {
        vector[0][0] = value;
    }
    
    public double getAxisY() {
        return vector[0][1];
    }

    public void setAxisY(double value) {
        vector[0][1] = value;
    }
    
    public double getAxisZ() {
        return vector[0][2];
    }

    public void setAxisZ(double value) {
        vector[0][2] = value;
    }
    
    public double[] getAxis2(double[] value) {
        value[0] = vector[1][0];
        value[1] = vector[1][1];
        value[2] = vector[1][2];
        return value;
    }

    public void setAxis2(double[] value) {
        vector[1][0] = value[0];
        vector[1][1] = value[1];
        vector[1][2] = value[2];
    }

    public double getAxis2X() {
        return vector[1][0];
    }

    public void setAxis2X(double value) {
        vector[1][0] = value;
    }
    
    public double getAxis2Y() {
        return vector[1][1];
    }

    public void setAxis2Y(double value) {
        vector[1][1] = value;
    }
    
    public double getAxis2Z() {
        return vector[1][2];
    }

    public void setAxis2Z(double value) {
        vector[1][2] = value;
    }

    public double[] getAxis3(double[] value) {
        value[0] = vector[2][0];
        value[1] = vector[2][1];
        value[2] = vector[2][2];
        return value;
    }

    public void setAxis3(double[] value) {
        vector[2][0] = value[0];
        vector[2][1] = value[1];
        vector[2][2] = value[2];
    }

    public double getAxis3X() {
        return vector[2][0];
    }

    public void setAxis3X(double value) {
        vector[2][0] = value;
    }
    
    public double getAxis3Y() {
        return vector[2][1];
    }

    public void setAxis3Y(double value) {
        vector[2][1] = value;
    }
    
    public double getAxis3Z() {
        return vector[2][2];
    }

    public void setAxis3Z(double value) {
        vector[2][2] = value;
    }
    
    /**
     * out must be at least 3 by 2, with column 0 the minimum and column 1 the maximum of each
     * axis.
     */
    public double[][] getDistributionLimits(double[][] out) {
        for (int i = 0; i < 2; i++) {
            out[0][i] = limits[0][i];
            out[1][i] = limits[1][i];
            out[2][i] = limits[2][i];
        }
        return out;
    }

    public void setDistributionLimits(double[][] minmax) {
        for (int i = 0; i < 2; i++) {
            limits[0][i] = minmax[0][i];
            limits[1][i] = minmax[1][i];
            limits[2][i] = minmax[2][i];
        }
    }

    public int getDistributionPositionType() {
        return position_type;
    }

    /**
     * Unknown values fall back to FIXED.
     */
    public void setDistributionPositionType(int value) {
        switch (value) {
            case CUBIC:
                position_type = CUBIC;
                break;
            case CENTERED_CUBIC:
                position_type = CENTERED_CUBIC;
                break;
            case POISSON:
                position_type = POISSON;
                break;
            default: // FIXED
                position_type = FIXED;
        }
    }

    public double[] getDistributionPositionDistance(double[] out) {
        out[0] = position_distance[0];
        out[1] = position_distance[1];
        out[2] = position_distance[2];
        return out;
    }

    public void setDistributionPositionDistance(double[] values) {
        position_distance[0] = values[0];
        position_distance[1] = values[1];
        position_distance[2] = values[2];
    }

    public void computeDistribution() {
        // nothing to compute
    }

    /**
     * Only POISSON records points, and points outside the limits are refused; the upper x and z
     * limits are excluded, as in the rendering, which stops there. The bitmap array is created
     * on the first accepted point, and its length is fixed then. Example: x
     * limits 0..10, y min 0, all distances 2 give xsize = 5, so point (4, 6, z) sets bit 5 * 3 + 2
     * = 17 in layer z / 2.
     */
    public boolean addDistributionPoint(double x, double y, double z) {
        if ( position_type != POISSON ) return false;
        if ( x < limits[0][0] || x >= limits[0][1] ||
             y < limits[1][0] || y > limits[1][1] ||
             z < limits[2][0] || z >= limits[2][1] ) return false;
        int zpos = (int)(z / position_distance[2]);
        if ( random_voxels == null ) random_voxels = new EWAHCompressedBitmap[(int)Math.ceil(limits[2][1] / position_distance[2])];
        if ( random_voxels[zpos] == null ) random_voxels[zpos] = new EWAHCompressedBitmap();
        int xsize = (int)((limits[0][1] - limits[0][0]) / position_distance[0]);
        int xpos = (int)((x - limits[0][0]) / position_distance[0]);
        int position = xsize * (int)((y - limits[1][0]) / position_distance[1]) + xpos;
        random_voxels[zpos].set(position);
        return true;
    }

    /**
     * Sets a bit directly, with no type or range check. If this call allocates the array, its
     * length is (z max - originZ) / dz instead of z max / dz.
     */
    public void addDistributionPointByIndex(int position, int zpos) {
        if ( random_voxels == null ) random_voxels = new EWAHCompressedBitmap[(int)Math.ceil((limits[2][1] - originZ) / position_distance[2])];
        if ( random_voxels[zpos] == null ) random_voxels[zpos] = new EWAHCompressedBitmap();
        random_voxels[zpos].set(position);
    }
    
    public boolean applyToShapeRenderer(ShapeRenderer shapeRenderer, int id) {

        // distribution (with different orientation laws)
        double[] origin = new double[3];
        origin[0] = originX;
        origin[1] = originY;
        origin[2] = originZ;
        switch (position_type) {
        // One shape at the shape origin; limits and distances are ignored.
        case FIXED :
            buildOneShapeOnShapeRenderer(shapeRenderer, origin, vector, diameter, id);
            break;
        case CUBIC :
        case CENTERED_CUBIC : {
            double[][] positions = new double[3][2];
            double[] distance = new double[3];
            int centeredCubicOffset = 0;
            boolean stop = false;
            int number = 1;
            for (int i = 0; i < 3; i++) {
                distance[i] = position_distance[i];
            }
            // A centered cubic lattice is two sub-lattices. The second is shifted by half of
            // position_distance on every axis, and the z step is halved so that layers alternate
            // between them.
            if (position_type == CENTERED_CUBIC) {
                number++;
                distance[2] /= 2.0;
            }
            for (int i = 0; i < 3; i++) {
                double o = origin[i];
                for (int k = 0; k < number; k++) {
                    double offset = 0.0;
                    // Snap o onto its lattice at the first point not below the minimum. With min 1
                    // and distance 0.5, o = 0.3 gives offset ceil(0.7/0.5) = 2 and position 1.3,
                    // while o = 2.2 gives -floor(1.2/0.5) = -2 and position 1.2. A distance of 0
                    // or less puts the point at the maximum, which stops the walk below, so no
                    // shape is built at all.
                    if ( distance[i] <= 0.0 ) {
                        // means don't produce anything on this axis
                        o = limits[i][1];
                    } else if (o < limits[i][0]) {
                        // origin is before minimum limit
                        offset = Math.ceil((limits[i][0] - o) / distance[i]);
                    } else {
                        offset = -Math.floor((o - limits[i][0]) / distance[i]);
                    }
                    positions[i][k] = o + offset * distance[i];
                    // Checked only for the z axis of the second sub-lattice. When its snap offset
                    // is even (0, ±2, ...), the first z layer starts on sub-lattice 1 instead of
                    // 0.
                    if (i == 2 && k > 0 && Math.abs(offset) == 2.0 * Math.ceil(Math.abs(offset) / 2.0)) {
                            centeredCubicOffset = 1;
                    }
                    o += position_distance[i] / 2.0;
                }
            }
            for (int i = 0; i < 3; i++) {
                origin[i] = positions[i][centeredCubicOffset];
                // If any axis already starts at or past its maximum, nothing is built.
                stop = (stop || origin[i] >= limits[i][1]); // default loop is one time, but at least one value will fulfill this condition
            }
            // Odometer walk: x advances first. When an axis reaches its maximum, the next axis
            // advances and the lower axes return to their start. In centered cubic mode each z
            // step switches sub-lattice, and with it the x and y starting values.
            while (!stop) {
                buildOneShapeOnShapeRenderer(shapeRenderer, origin, vector, diameter, id);
                stop = true;
                for (int i = 0; stop && i < 3; i++) {
                    origin[i] += distance[i];
                    stop = origin[i] >= limits[i][1];
                    if (i == 2 && position_type == CENTERED_CUBIC) {
                        centeredCubicOffset = centeredCubicOffset != 0 ? 0 : 1; 
                        origin[0] = positions[0][centeredCubicOffset];
                    }
                    if (i > 0) origin[i-1] = positions[i-1][centeredCubicOffset];
                }
            }
            break;
        }
        case POISSON : {
            double[] origin2 = new double[3];
            double[] distance2 = new double[3];
            boolean stop = false;
            origin2[0] = originX;
            origin2[1] = originY;
            origin2[2] = originZ;
            for (int i = 0; i < 3; i++) {
                distance2[i] = position_distance[i];
            }

            // Set origin2 to match one of the fake cubic shapes
            double offset;
            for (int i = 0; i < 3; i++) {
                double o = origin2[i];
                offset = 0.0;
                if ( distance2[i] <= 0.0 ) {
                    // means don't produce anything on this axis
                    o = limits[i][1];
                } else if (o < limits[i][0]) {
                    // origin is before minimum limit
                    offset = Math.ceil((limits[i][0] - o) / distance2[i]);
                } else {
                    offset = -Math.floor((o - limits[i][0]) / distance2[i]);
                }
                origin2[i] = o + offset * distance2[i];
            }
            for (int i = 0; i < 3; i++) {
                stop = stop || origin2[i] >= limits[i][1]; // default loop is one time, but at least one value will fulfill this condition
            }

            int maxX = (int) Math.round((limits[0][1] - limits[0][0]) / position_distance[0]);
            // Expects random_voxels to be allocated by an earlier add call. Layer indices count
            // from 0, as in addDistributionPoint.
            int firstLayer = (int)(origin2[2] / position_distance[2]);
            // The first axis is copied: it carries the length along x of the run being built.
            double[][] runVector = {vector[0].clone(), vector[1], vector[2]};
            // Each run of consecutive set bits within one y row of a layer becomes one shape.
            for (int layer = firstLayer; !stop && layer < random_voxels.length; layer++) {
                double z = origin2[2] + (layer - firstLayer) * distance2[2];
                stop = z >= limits[2][1];
                if (stop || random_voxels[layer] == null) continue;
                int first = -1, last = -1;
                for (Integer voxel : random_voxels[layer]) {
                    if (first >= 0 && voxel == last + 1 && voxel % maxX != 0) {
                        last = voxel;
                        continue;
                    }
                    if (first >= 0) buildRun(shapeRenderer, origin2, maxX, first, last, z, runVector, id);
                    first = last = voxel;
                }
                if (first >= 0) buildRun(shapeRenderer, origin2, maxX, first, last, z, runVector, id);
            }
            break;
        } // end random case
        } // end switch position type
        return true;
    }

    /** Builds one shape for the voxels first..last of one row of a layer at depth z. */
    private void buildRun(ShapeRenderer shapeRenderer, double[] origin2, int maxX, int first, int last, double z,
                          double[][] runVector, int id) {
        double[] position = {origin2[0] + (first % maxX) * position_distance[0],
                             origin2[1] + (first / maxX) * position_distance[1], z};
        runVector[0][0] = (last - first + 1) * position_distance[0];
        buildOneShapeOnShapeRenderer(shapeRenderer, position, runVector, diameter, id);
    }

    /**
     * The vector argument may be the run-length copy rather than the field.
     */
    private void buildOneShapeOnShapeRenderer(ShapeRenderer shapeRenderer, double[] origin, double[][] vector, double diameter, int id) {
        switch (type) {
        case SPHERE :
            // define compound with adequate id
            shapeRenderer.CompoundSphere(origin[0], origin[1], origin[2], diameter, id);
            break;
        case CYLINDER : {
            shapeRenderer.CompoundCylinder(origin[0], origin[1], origin[2], vector[0][0], vector[0][1], vector[0][2], diameter, id);
            break;
        }
        case RHOMBOEDRA : {
            shapeRenderer.CompoundRhomboedra(origin, vector[0], vector[1], vector[2], id);
            break;
        }
        }
    }

    /**
     * Uses the legacy axisX/Y/Z fields, not vector, so the result is 0 unless the object came from
     * an old stream.
     */
    public double getAxisLength() {
        return computeAxisLength();
    }

    private double computeAxisLength() {
        return Math.sqrt(axisX*axisX + axisY*axisY + axisZ*axisZ);
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        // read in the serialized fields
        s.defaultReadObject();
        if (serialVersionOnStream < currentSerialVersion) {
            // Streams before version 2 held only axisX/Y/Z. They become the first axis, the other
            // axes are zeroed, and the distribution resets to FIXED with empty limits and
            // distances. Version 2 streams need no change.
            if (serialVersionOnStream < 2) {
                vector = new double[3][3];
                vector[0][0] = axisX;
                vector[0][1] = axisY;
                vector[0][2] = axisZ;
                vector[1][0] = vector[1][1] = vector[1][2] = 0.0;
                vector[2][0] = vector[2][1] = vector[2][2] = 0.0;
                orientation_type = FIXED;
                scale_type = FIXED;
                position_type = FIXED;
                limits = new double[3][2];
                position_distance = new double[3];
            }
        }
        // Mark as current so that writing the object again records version 3.
        serialVersionOnStream = currentSerialVersion;
    }
}
