/*
 * Wraps a grid kept by a native library. The constructor, or deserialization, registers a native
 * object and keeps the handle it returns, and each grid operation passes that handle to a matching
 * static native call, returning its int status where there is one. As a ShapeRenderer, it lets
 * shapes draw compounds into the grid through the Compound calls. The native object is released by
 * name when the Java object is finalized.
 */
package com.ixsano.hurricane.sample;

import com.ixsano.hurricane.data.DataVersion;
import com.ixsano.hurricane.init.Config;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class RawGrid implements Serializable, ShapeRenderer {

    // Grid types
    public static final int COMPOUND = 0;
    public static final int ENERGY = 1;

    // Grid data
    private String name;
    private int gridId;
    private int type;
    private transient String nativeName; // will be rebuilt on deserialization!!!
    private transient long nativeGridId; // will be rebuilt on deserialization!!!
    /**
     * Static, so every grid shares it: the last constructor given a label replaces it for all
     * instances, and it is never serialized.
     */
    private static transient JLabel output;

    static {
        String libName = Config.getArchLibName("hrgridjv");
        try {
            // A load failure is only printed, so the class still initializes and the first native
            // call then throws UnsatisfiedLinkError.
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError ule) {
            System.out.println("Fatal error: unable to load library " + libName);
        }
    }

    // version number
    static final long serialVersionUID = DataVersion.versionOfRawGrid;
    private static final int currentSerialVersion = 1;
    private int serialVersionOnStream = currentSerialVersion;

    public RawGrid(String name, int type) {
        this.name = name;
        // The name must exist before GridNewObject, which receives it; finalize later deletes by
        // this same name.
        this.nativeName = buildNativeName();
        // Any type other than COMPOUND becomes ENERGY, e.g. 7 gives ENERGY, and only ENERGY grids
        // forward the Energy calls.
        this.type = (type == COMPOUND) ? COMPOUND : ENERGY;
        nativeGridId = GridNewObject(nativeName, this.type);
        gridId = -1;
    }

    public RawGrid (String name, int type, JLabel out) {
        this(name, type);
        // Set after the native object exists; passing null turns off output for every grid.
        output = out;
    }

    private static native long GridNewObject(String name, int type);

    /**
     * Releases the native object by name rather than by handle when the garbage collector
     * finalizes this grid; no other method here frees it.
     */
    public void finalize() {
        GridDeleteObject(nativeName);
    }

    private static native void GridDeleteObject(String name);

    public int Create(int number) {
        // Returns the native status unchanged, as do Origin, Size, Intercept and TraversalLength.
        return GridCreate(nativeGridId, number);
    }

    private static native int GridCreate (long id, int number);

    public int Origin(double x, double y, double z) {
        return GridOrigin(nativeGridId, x, y, z);
    }

    private static native int GridOrigin(long id, double x, double y, double z);

    public int Size(double nx, double sx, double ny, double sy, double nz, double sz) {
        return GridSize(nativeGridId, nx, sx, ny, sy, nz, sz);
    }

    private static native int GridSize(long id, double nx, double sx, double ny, double sy, double nz, double sz);

    public void CompoundMatrix(double xmin, double ymin, double zmin, double xmax, double ymax, double zmax, int id) {
        GridCompoundMatrix(nativeGridId, xmin, ymin, zmin, xmax, ymax, zmax, id);
    }

    private static native void GridCompoundMatrix(long id, double xmin, double ymin, double zmin, double xmax, double ymax, double zmax, int i);

    public void CompoundSphere(double ox, double oy, double oz, double diameter, int id) {
        GridCompoundSphere(nativeGridId, ox, oy, oz, diameter, id);
    }

    private static native void GridCompoundSphere(long id, double ox, double oy, double oz, double diameter, int i);

    public void CompoundCylinder(double ox, double oy, double oz, double dx, double dy, double dz, double diameter, int id) {
        GridCompoundCylinder(nativeGridId, ox, oy, oz, dx, dy, dz, diameter, id);
    }

    private static native void GridCompoundCylinder(long id, double ox, double oy, double oz, double dx, double dy, double dz, double diameter, int i);

    public void CompoundRhomboedra(double[] origin, double[] d1, double[] d2, double[] d3, int id) {
        GridCompoundRhomboedra(nativeGridId, origin, d1, d2, d3, id);
    }

    private static native void GridCompoundRhomboedra(long id, double[] o, double[] d1, double[] d2, double[] d3, int i);

    public int Intercept(double[] origin, double dl, int i, double[] d1, double[] d2, double[] d3, int[] mask) {
        return GridIntercept(nativeGridId, origin, dl, i, d1, d2, d3, mask);
    }

    private static native int GridIntercept(long id, double[] origin, double dl, int i, double[] d1, double[] d2, double[] d3, int[] mask);

    public void InterceptLimits(double xmin, double ymin, double zmin, double xmax, double ymax, double zmax) {
        // The Java parameters come as all minima then all maxima, but the native call takes each
        // axis's min and max in turn: xmin, xmax, ymin, ymax, zmin, zmax.
        GridInterceptLimits(nativeGridId, xmin, xmax, ymin, ymax, zmin, zmax);
    }

    private static native void GridInterceptLimits(long id, double xmin, double xmax, double ymin, double ymax, double zmin, double zmax);

    public int TraversalLength(double[] origin, double[] aMax, double[] bMax, double[] cMax, int id) {
        return GridCompoundTraversalLength(nativeGridId, origin, aMax, bMax, cMax, id);
    }

    private static native int GridCompoundTraversalLength(long id, double[] origin, double[] aMax, double[] bMax, double[] cMax, int compound);

    public void EnergyParameters(int compound, int bcc_table, int numberOfElements, int[] serialNumbers, int[] excitedAtoms) {
        // Silently ignored on COMPOUND grids, as are the two emergence setters below.
        if ( type == ENERGY ) GridEnergyParameters(nativeGridId, compound, bcc_table, numberOfElements, serialNumbers, excitedAtoms);
    }

    private static native void GridEnergyParameters(long id, int compound, int bcc_table, int numberOfElements, int[] serialNumbers, int[] excitedAtoms);

    public void EnergyEmergenceParameters(int compound, int[] emergenceVectors, int numberOfDirections) {
        if ( type == ENERGY ) GridEnergyEmergenceParameters(nativeGridId, compound, emergenceVectors, numberOfDirections);
    }

    private static native void GridEnergyEmergenceParameters(long id, int compound, int[] emergenceVectors, int numberOfDirections);

    public void EnergyEmergenceVectors(double[] emergenceVectors) {
        if ( type == ENERGY ) GridEnergyEmergenceVectors(nativeGridId, emergenceVectors);
    }

    private static native void GridEnergyEmergenceVectors(long id, double[] emergenceVectors);

    /**
     * Static and takes no grid handle, so it can be called before any grid exists; calling it
     * still triggers the library load.
     */
    public static void GeneralComputationParameters(boolean useSymbolicGrid, boolean dontCacheAbsorption, int debugLevel) {
        GridGeneralComputationParameters(useSymbolicGrid, dontCacheAbsorption, debugLevel);
    }

    private static native void GridGeneralComputationParameters(boolean useSymbolicGrid, boolean dontCacheAbsorption, int debugLevel);

    public String getNativeName() {
        return nativeName;
    }

    private String buildNativeName() {
        // Appends the default Object toString, the class name and hex identity hash, so a
        // deserialized copy gets a new native name rather than the writer's.
        return name + "." + this.toString();
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        // read in the serialized fields
        s.defaultReadObject();
        // Name first, since GridNewObject receives it; the type read from the stream was already
        // normalized when the grid was first built.
        nativeName = buildNativeName();
        nativeGridId = GridNewObject(nativeName, type);
    }

    public void forNativePrintf(String s) {
        // Does nothing when no constructor was given a label.
        if ( output != null ) output.setText(s);
    }

    public static String forNativeScanf(String title_bar) {
        // Returns the entered text, or null if the dialog is cancelled.
        return JOptionPane.showInputDialog(title_bar);
    }
}
