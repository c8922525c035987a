/*
 * Receives a sample's geometry: the bounding matrix with its background compound, shape primitives
 * each tagged with a compound index, and the intercept limits. Sample.render calls CompoundMatrix,
 * then InterceptLimits, then lets each shape draw itself.
 */
package com.ixsano.hurricane.sample;

public interface ShapeRenderer {
    public void CompoundMatrix(double minX, double minY, double minZ, double maxX, double maxY, double maxZ, int backgroundCompound);

    public void CompoundSphere(double originX, double originY, double originZ, double diameter, int compound);

    public void CompoundCylinder(double originX, double originY, double originZ, double axisX,
                                 double axisY, double axisZ, double diameter, int compound);

    public void CompoundRhomboedra(double[] origin, double[] a, double[] b, double[] c, int compound);

    public void InterceptLimits(double minx, double miny, double minz, double maxx, double maxy, double maxz);
}
