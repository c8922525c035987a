package com.ixsano.hurricane.sample;

/**
 * Target that shapes draw themselves into. CompoundMatrix is passed the min corner first, then the
 * max corner.
 */
public interface ShapeRenderer {
    public void CompoundMatrix(double originX, double originY, double originZ, double maxX, double maxY, double maxZ, int backgroundCompound);

    public void CompoundSphere(double originX, double originY, double originZ, double radius, int compound);

    public void CompoundCylinder(double originX, double originY, double originZ, double radius1,
                                 double radius2, double length, double azimut, int compound);

    public void CompoundRhomboedra(double[] origin, double[] a, double[] b, double[] c, int compound);

    /**
     * Called with the unwidened sample box.
     */
    public void InterceptLimits(double minx, double miny, double minz, double maxx, double maxy, double maxz);
}
