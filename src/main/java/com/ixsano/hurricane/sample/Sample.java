/*
 * Models a sample as a box with X/Y/Z sizes and voxel units. It holds an ordered list of shapes,
 * each tagged with a compound index, and notifies registered SampleListener objects when shapes or
 * sizes change. computeRGSizeAndUnit uses the detector directions in an InputData to widen the box
 * in X and Y, so that rays leaving at any depth stay inside it. updateRGSizeAndUnit then pushes
 * that geometry into two RawGrid objects, one for compounds and one for energy. create sizes those
 * grids, sets per-compound energy parameters and draws every shape into the compound grid; render
 * sends the same geometry and shapes to an external ShapeRenderer instead.
 */
package com.ixsano.hurricane.sample;

import com.ixsano.hurricane.compound.Atom;
import com.ixsano.hurricane.compound.Element;
import com.ixsano.hurricane.compound.XRay;
import com.ixsano.hurricane.data.DataVersion;
import com.ixsano.hurricane.data.InputData;
import com.ixsano.hurricane.event.SampleChangeEvent;
import com.ixsano.hurricane.event.SampleListener;
import com.ixsano.hurricane.init.Config;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.swing.event.EventListenerList;

public class Sample implements Serializable {
    /**
     * Shapes are kept in insertion order, and create and render draw them in that order.
     */
    private ShapeArrayList shapes = new ShapeArrayList(0);
    private String name = null;

    /**
     * User-set box sizes: X and Y are centred on zero, and Z runs from 0 to sizeZ.
     */
    private double sizeX, sizeY, sizeZ;
    private double voxelX, voxelY, voxelZ;
    /**
     * Derived by computeRGSizeAndUnit and overwritten on each call; these hold the widened X/Y
     * extent of the compound grid.
     */
    private double totalSizeX, totalSizeY;
    private double originX, originY;
    private int backgroundCompoundIndex;
    /**
     * The unwidened box limits, also rewritten by computeRGSizeAndUnit and used as intercept
     * limits.
     */
    private double minX, minY, minZ, maxX, maxY, maxZ;

    private RawGrid rgCompound = null;
    private RawGrid rgEnergy = null;
    /**
     * Transient, so listeners are not saved with the sample and readObject rebuilds the list.
     */
    transient EventListenerList listenerList = new EventListenerList();

    static final long serialVersionUID = DataVersion.versionOfSample;
    private static final int currentSerialVersion = 1;
    private int serialVersionOnStream = currentSerialVersion;

    public Sample(String name) {
        this.name = name;
        sizeX = 10;
        sizeY = 10;
        sizeZ = 10;
        voxelX = 1;
        voxelY = 1;
        voxelZ = 1;
        backgroundCompoundIndex = 0;

        // Global RawGrid settings are read from Config here, before the first grid is built below.
        RawGrid.GeneralComputationParameters(Config.getUseSymbolicGrid(), Config.getDontCacheAbsorption(), Config.getDebugLevel());
        // Builds both grids; passing null skips the emergence vectors because no detector data
        // exists yet.
        updateRGSizeAndUnit(null);
    }

    public int numberOfShapes() {
        return shapes.size();
    }

    /**
     * Fires ADD_SHAPE only if the list reports the add succeeded.
     */
    public boolean addShape(Shape shape) {
        boolean done = shapes.add(shape);
        if (done)
            fireSampleChanged(shape, SampleChangeEvent.ADD_SHAPE);
        return done;
    }

    /**
     * Fires REMOVE_SHAPE only if the shape was present. Presence is matched with equals().
     */
    public Shape removeShape(Shape shape) {
        Shape oldShape = shapes.remove(shape);
        if (oldShape != null)
            fireSampleChanged(shape, SampleChangeEvent.REMOVE_SHAPE);
        return oldShape;
    }

    /**
     * Delegates to ArrayList.get, so an index outside 0..numberOfShapes()-1 throws
     * IndexOutOfBoundsException.
     */
    public Shape getShapeByIndex(int i) {
        return shapes.getVal(i);
    }

    /**
     * Linear search that returns the first shape whose name equals the argument. Shapes with a
     * null name are skipped, but a null argument throws NullPointerException once any shape is
     * checked.
     */
    public Shape getShapeByName(String name) {
        for (Shape shape : (Iterable<Shape>) shapes) {
            if (name.equals(shape.getName()))
                return shape;
        }
        return null;
    }

    /**
     * Fires CHANGE_SIZE only on an exact double change. The Y, Z and unit setters follow the same
     * rule.
     */
    public void setRangeX(double range) {
        boolean resized = (range != this.sizeX);
        sizeX = range;
        if (resized)
            fireSampleChanged(null, SampleChangeEvent.CHANGE_SIZE);
    }

    public double getRangeX() {
        return sizeX;
    }

    public void setRangeY(double range) {
        boolean resized = (range != this.sizeY);
        sizeY = range;
        if (resized)
            fireSampleChanged(null, SampleChangeEvent.CHANGE_SIZE);
    }

    public double getRangeY() {
        return sizeY;
    }

    public void setRangeZ(double range) {
        boolean resized = (range != this.sizeZ);
        sizeZ = range;
        if (resized)
            fireSampleChanged(null, SampleChangeEvent.CHANGE_SIZE);
    }

    public double getRangeZ() {
        return sizeZ;
    }

    public void setUnitX(double unit) {
        boolean resized = (unit != this.voxelX);
        voxelX = unit;
        if (resized)
            fireSampleChanged(null, SampleChangeEvent.CHANGE_SIZE);
    }

    public double getUnitX() {
        return voxelX;
    }

    public void setUnitY(double unit) {
        boolean resized = (unit != this.voxelY);
        voxelY = unit;
        if (resized)
            fireSampleChanged(null, SampleChangeEvent.CHANGE_SIZE);
    }

    public double getUnitY() {
        return voxelY;
    }

    public void setUnitZ(double unit) {
        boolean resized = (unit != this.voxelZ);
        voxelZ = unit;
        if (resized)
            fireSampleChanged(null, SampleChangeEvent.CHANGE_SIZE);
    }

    public double getUnitZ() {
        return voxelZ;
    }

    /**
     * Unlike the size setters, this fires no event and checks no range; the index becomes the fill
     * compound passed to CompoundMatrix.
     */
    public void setBackgroundCompoundIndex(int backgroundCompoundIndex) {
        this.backgroundCompoundIndex = backgroundCompoundIndex;
    }

    public int getBackgroundCompoundIndex() {
        return backgroundCompoundIndex;
    }

    /**
     * Recomputes the widened geometry and allocates one slot per compound in each grid. It then
     * sets energy parameters for each compound, lays down the compound matrix and draws each shape
     * into it. elementsOrSum chooses whether the element count or 0 is passed to EnergyParameters.
     */
    public void create(InputData in, boolean elementsOrSum) {
        int numberOfCompounds = in.numberOfCompounds();
        // Must run first, because CompoundMatrix below reads the origin and total sizes that this
        // call sets.
        double[] emergenceVectorArray = computeRGSizeAndUnit(in);
        updateRGSizeAndUnit(emergenceVectorArray);
        rgCompound.Create(numberOfCompounds);
        rgEnergy.Create(numberOfCompounds);

        // The largest element count over all compounds sizes the shared default array below.
        int maxNumberOfElements = 0;
        for (int i = 0; i < numberOfCompounds; i++) {
            int numberOfElements = in.getCompoundByIndex(i).numberOfElements();
            if (numberOfElements > maxNumberOfElements)
                maxNumberOfElements = numberOfElements;
        }

        // Holds one entry per element plus one, each set to 29, and is shared by every compound.
        // It is null when there are no compounds, in which case the loop below does not run.
        int[] defaultSerialNumbers = (numberOfCompounds > 0) ? new int[maxNumberOfElements + 1] : null;
        if (defaultSerialNumbers != null) {
            for (int i = 0; i < defaultSerialNumbers.length; i++)
                defaultSerialNumbers[i] = 29;
        }
        // Compound numbers passed to rgEnergy are 1-based.
        for (int i = 1; i <= numberOfCompounds; i++) {
            Element[] elements = in.getCompoundByIndex(i - 1).getElementList();          //getCompoundByIndex starts from 0 !
            XRay[] xrays = in.getXRayArray();

            int numberOfElements = elements.length;
            // Entries stay 0 for elements with no matching X-ray.
            int[] excitedAtoms = (numberOfElements > 0) ? new int[numberOfElements] : null;
            int numberOfDirections = 1;
            for (int j = 0; j < numberOfElements; j++) {
                Atom elementAtom = elements[j].getAtom();
                for (int k = 0; k < xrays.length; k++) {
                    // Atoms are matched by reference and only the first X-ray for an atom is used.
                    // numberOfDirections ends as the largest direction count among matched X-rays,
                    // and never drops below 1.
                    if (xrays[k].getAtom() == elementAtom) {
                        excitedAtoms[j] = xrays[k].toLevelBits();
                        if (xrays[k].getXrayDirections().length > numberOfDirections)
                            numberOfDirections = xrays[k].getXrayDirections().length;
                        break;
                    }
                }

            }
            // Holds elements times directions zeros; for example, 3 elements and an X-ray with 2
            // directions give 6 entries. It is skipped for a compound with no elements.
            int[] emergenceVectorArraySorted = (numberOfElements > 0) ? new int[numberOfElements * numberOfDirections] : null;
            if (emergenceVectorArraySorted != null) {
                for (int j = 0; j < emergenceVectorArraySorted.length; j++)
                    emergenceVectorArraySorted[j] = 0;
                rgEnergy.EnergyEmergenceParameters(i, emergenceVectorArraySorted, numberOfDirections);
            }

            rgEnergy.EnergyParameters(i, 50, elementsOrSum ? numberOfElements : 0, defaultSerialNumbers, excitedAtoms);

        }
        // Spans the widened X/Y extent and the depth 0..sizeZ, and is filled with the background
        // compound before the shapes are drawn.
        rgCompound.CompoundMatrix(originX, originY, minZ, originX + totalSizeX, originY + totalSizeY, maxZ, backgroundCompoundIndex);

        for (int i = 0; i < shapes.size(); i++) {
            Shape shape = shapes.getVal(i);
            int compoundIndex = shape.getCompoundIndex();
            shape.applyToShapeRenderer(rgCompound, compoundIndex);
        }
    }

    /**
     * Recomputes the geometry only to refresh the fields, leaving the internal grids untouched. It
     * then drives the given renderer in this order: matrix, intercept limits, shapes.
     */
    public void render(ShapeRenderer shapeRenderer, InputData in) {
        computeRGSizeAndUnit(in);
        shapeRenderer.CompoundMatrix(originX, originY, minZ, originX + totalSizeX, originY + totalSizeY, maxZ, backgroundCompoundIndex);
        shapeRenderer.InterceptLimits(minX, minY, minZ, maxX, maxY, maxZ);
        for (int i = 0; i < shapes.size(); i++) {
            Shape shape = shapes.getVal(i);
            shape.applyToShapeRenderer(shapeRenderer, shape.getCompoundIndex());
        }
    }

    public RawGrid getRawGrid(int gridType) {
        // ENERGY gives the energy grid; any other value gives the compound grid.
        return (gridType == RawGrid.ENERGY) ? rgEnergy : rgCompound;
    }

    /**
     * Resets the box around zero, then builds a SampleAngles for each detector direction from the
     * tilt and that direction's take-off and azimuth. Per axis it keeps the largest positive and
     * the most negative stretching; both start at 0, so only outward stretching counts. Positive
     * stretching extends the far edge by sizeZ times it, and negative stretching moves the origin
     * back by that product. Example: sizeX 10, sizeZ 10 and X stretching from -0.5 to 1.0 give
     * originX -10 and totalSizeX 25, so X spans -10..15.
     */
    private double[] computeRGSizeAndUnit(InputData in) {
        double stretchingXmax = 0;
        double stretchingXmin = 0;
        double stretchingYmax = 0;
        double stretchingYmin = 0;
        minX = originX = -sizeX / 2;
        minY = originY = -sizeY / 2;
        minZ = 0;
        maxX = sizeX / 2;
        maxY = sizeY / 2;
        maxZ = sizeZ;
        totalSizeX = sizeX;
        totalSizeY = sizeY;

        if (in != null) {
            int numberOfDirections = in.getDetector().numberOfDirections();
            double tilt = in.getSampleTilt();
            // Three entries per direction, holding the x, y and z of the emergence vector.
            double[] emergenceVectorArray = new double[3 * numberOfDirections];
            for (int i = 0; i < numberOfDirections; i++) {
                SampleAngles sampleAngles = new SampleAngles(tilt, in.getDetector().getTakeOff(i), in.getDetector().getAzimut(i));
                double stretchingX = sampleAngles.getStretchingCoefficientInX();
                double stretchingY = sampleAngles.getStretchingCoefficientInY();
                if (stretchingX > stretchingXmax)
                    stretchingXmax = stretchingX;
                else if (stretchingX < stretchingXmin)
                    stretchingXmin = stretchingX;

                if (stretchingY > stretchingYmax)
                    stretchingYmax = stretchingY;
                else if (stretchingY < stretchingYmin)
                    stretchingYmin = stretchingY;

                emergenceVectorArray[3 * i] = sampleAngles.getEmergenceVectorX();
                emergenceVectorArray[3 * i + 1] = sampleAngles.getEmergenceVectorY();
                emergenceVectorArray[3 * i + 2] = sampleAngles.getEmergenceVectorZ();
            }
            if (stretchingXmax > 0)
                totalSizeX += sizeZ * stretchingXmax;
            if (stretchingXmin < 0) {
                double shift = sizeZ * stretchingXmin;
                originX += shift;
                totalSizeX -= shift;
            }
            if (stretchingYmax > 0)
                totalSizeY += sizeZ * stretchingYmax;
            if (stretchingYmin < 0) {
                double shift = sizeZ * stretchingYmin;
                originY += shift;
                totalSizeY -= shift;
            }
            return emergenceVectorArray;
        }
        // Without input data the box stays unwidened and no vectors are returned.
        return null;
    }

    /**
     * Grids are created lazily on the first call, so their names come from the sample name at that
     * time. The compound grid gets the widened extent and the energy grid the plain box, both with
     * the same voxel units.
     */
    private void updateRGSizeAndUnit(double[] emergenceVectorArray) {
        if (rgCompound == null)
            rgCompound = new RawGrid(getRGName(RawGrid.COMPOUND), RawGrid.COMPOUND);
        if (rgEnergy == null)
            rgEnergy = new RawGrid(getRGName(RawGrid.ENERGY), RawGrid.ENERGY);

        // Null keeps any vectors set by an earlier call.
        if (emergenceVectorArray != null)
            rgEnergy.EnergyEmergenceVectors(emergenceVectorArray);
        rgCompound.Origin(originX, originY, minZ);
        rgCompound.Size(totalSizeX, voxelX, totalSizeY, voxelY, sizeZ, voxelZ);
        rgEnergy.Origin(minX, minY, minZ);
        rgEnergy.Size(sizeX, voxelX, sizeY, voxelY, sizeZ, voxelZ);
        rgCompound.InterceptLimits(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Appends a suffix to the sample name, so "S1" gives "S1.Compound". A null name yields
     * "null.Energy" or "null.Compound" through string concatenation.
     */
    private String getRGName(int type) {
        String s = "";
        if (type == RawGrid.ENERGY)
            s = ".Energy";
        else
            s = ".Compound";
        return name + s;
    }

    public void addListener(SampleListener listener) {
        listenerList.add(SampleListener.class, listener);
    }

    public void removeListener(SampleListener listener) {
        listenerList.remove(SampleListener.class, listener);
    }

    /**
     * EventListenerList stores alternating class and listener entries, so the loop walks the pairs
     * from last to first. A single event is created lazily and shared by every SampleListener, and
     * none is created when there are no listeners. The shape is null for size events.
     */
    public void fireSampleChanged(Shape shape, int eventType) {
        Object[] listeners = listenerList.getListenerList();
        SampleChangeEvent e = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SampleListener.class) {
                if (e == null)
                    e = new SampleChangeEvent(this, shape, eventType);
                ((SampleListener) listeners[i + 1]).sampleChanged(e);
            }
        }
    }

    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        // the listener list is transient and must be rebuilt after deserialization
        if (listenerList == null)
            listenerList = new EventListenerList();
    } // readObject

}
