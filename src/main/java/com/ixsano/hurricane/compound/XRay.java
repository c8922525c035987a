/*
 * Represents one atom whose X-ray lines K, L and M are chosen by a three-bit mask in xrayLevels.
 * Two parallel int arrays, xrayDirection and xrayFactor, hold one entry per selected bit in K, L,
 * M order. Every change of the mask (setXrayLevels, checkXrayLevelsEnergy, readObject) rebuilds
 * both arrays through the update helpers. Those helpers keep entries for levels that stay
 * selected, drop removed ones and give new ones the defaults 0 and 1, so directions and factors
 * should be set after the mask has its final value. Which lines an energy can excite comes from
 * static per-element tables of electron counts and level energies, selected by atomic number.
 */
package com.ixsano.hurricane.compound;

import com.ixsano.hurricane.data.DataVersion;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Class XRay is a special kind of atom list (compound) used to represent
 * atoms emiting in X-rays.
 */
public class XRay extends AtomList {

    /**
     * Calls super.addAtom because the override below refuses every addition, so this is the only
     * path that stores the atom.
     */
    public XRay(Atom atom) {
        super.addAtom(atom);

        // Starts with all three levels, so both arrays get three entries, with direction 0 and
        // factor 1; these are the same defaults the update methods give a level that becomes
        // selected later.
        xrayLevels = K | L | M;
        xrayDirection = new int[NUMBER_OF_XRAY_LEVELS];
        xrayFactor = new int[NUMBER_OF_XRAY_LEVELS];
        for (int i = 0; i < xrayDirection.length; i++) {
            xrayDirection[i] = 0;
            xrayFactor[i] = 1;
        }

        density = atom.density;
        weight = atom.weight;
        z = atom.z;
        // z is used directly as a row index into both static tables, so an atomic number past
        // their last row throws ArrayIndexOutOfBoundsException. The fields refer to the shared
        // static rows rather than copies.
        electrons = default_electrons_by_level_array[z];
        energies = default_energies_by_level_array[z];
        // The count starts at 1 for the creator; incrementCount and decrementCount adjust it
        // without any bound check.
        referenceCount = 1;
    }

    public XRay(int atomic_number) throws UnknownAtomException {
        this(new Atom(atomic_number));
    }

    public XRay(Atom atom, int xrays_type) {
        this(atom);
        // Intersects with the full mask rather than replacing it, so bits above M are ignored; for
        // example xrays_type = L|M (6) gives 7 & 6 = 6. The arrays are not rebuilt here.
        xrayLevels &= xrays_type;
    }

    public XRay(int atomic_number, int xrays_type) throws UnknownAtomException {
        this(atomic_number);
        xrayLevels &= xrays_type;
    }

    /**
     * Because this override returns false for every atom, the constructor has to use
     * super.addAtom.
     */
    @Override
    public boolean addAtom(Atom atom) {
        // XRay can hold only 1 atom
        return false;
    }

    @Override
    public boolean removeAtom(Atom atom) {
        // XRay must hold at least 1 atom
        return false;
    }

    /**
     * Looks up the first entry of atoms in allAtoms; the constructor stored exactly one atom and
     * addAtom and removeAtom change nothing.
     */
    public Atom getAtom() {
        // there's only one atom...
        return allAtoms.getVal(atoms.getVal(0));
    }

    /**
     * Equality depends on z alone, so two XRay objects for the same element are equal whatever
     * their levels, directions, factors or counts.
     */
    @Override
    public boolean equals(Object object) {
        return (object instanceof XRay &&
                z == ((XRay)object).z);
    }

    public void incrementCount() {
        referenceCount++;
    }

    public void decrementCount() {
        referenceCount--;
    }

    public int getCount() {
        return referenceCount;
    }

    /**
     * Returns the internal array itself, so a caller's writes change this object; its length
     * equals the number of selected levels.
     */
    public int[] getXrayDirections() {
        return xrayDirection;
    }

    /**
     * Walks the three level bits in K, L, M order and advances index only for selected levels, so
     * index addresses the compact array. Example: xrayLevels = K|M (5), mask = M (4): K is
     * selected but not in the mask (index becomes 1), L is skipped, and M sets xrayDirection[1].
     * Mask bits for unselected levels have no effect.
     */
    public void setXrayDirections(int mask, int direction) {
        boolean concerned;
        boolean toggled;
        for (int i = 0, index = 0; i < NUMBER_OF_XRAY_LEVELS; i++) {
            concerned = (((xrayLevels >> i) & 1) != 0);
            toggled = (((mask >> i) & 1) != 0);

            if (concerned) {
                if (toggled) {
                    xrayDirection[index] = direction;
                }
                index++;
            }
        }
    }

    /**
     * Rebuilds the compact array for the current mask, with index walking the old layout and
     * new_index the new one. Example: old K|L (3) with [a, b], new L|M (6): K is dropped (index
     * becomes 1), L copies b into slot 0, and M is new and gets 0, giving [b, 0]. With
     * old_xrayLevels = 0 the old array is never read.
     */
    private void updateXrayDirectionArray(int old_xrayLevels) {
        int n = getNumberOfLevelFromXrayLevels(xrayLevels);
        int[] new_xrayDirection = new int[n];

        boolean old_level_concerned;
        boolean concerned;
        for (int i = 0, index = 0, new_index = 0; i < NUMBER_OF_XRAY_LEVELS; i++) {
            old_level_concerned = (((old_xrayLevels >> i) & 1) != 0);
            concerned = (((xrayLevels >> i) & 1) != 0);

            if (concerned && old_level_concerned) {
                new_xrayDirection[new_index++] = xrayDirection[index];
            } else if (concerned) {
                new_xrayDirection[new_index++] = 0;
            }

            if (old_level_concerned) {
                index++;
            }
        }

        xrayDirection = new_xrayDirection;
    }

    public int[] getXrayFactors() {
        return xrayFactor;
    }

    public void setXrayFactors(int mask, int factor) {
        boolean concerned;
        boolean toggled;
        for (int i = 0, index = 0; i < NUMBER_OF_XRAY_LEVELS; i++) {
            concerned = (((xrayLevels >> i) & 1) != 0);
            toggled = (((mask >> i) & 1) != 0);

            if (concerned) {
                if (toggled) {
                    xrayFactor[index] = factor;
                }
                index++;
            }
        }
    }

    /**
     * Same walk as updateXrayDirectionArray, but a newly selected level gets factor 1 instead of
     * 0.
     */
    private void updateXrayFactorArray(int old_xrayLevels) {
        int n = getNumberOfLevelFromXrayLevels(xrayLevels);
        int[] new_xrayFactor = new int[n];

        boolean old_level_concerned;
        boolean concerned;
        for (int i = 0, index = 0, new_index = 0; i < NUMBER_OF_XRAY_LEVELS; i++) {
            old_level_concerned = (((old_xrayLevels >> i) & 1) != 0);
            concerned = (((xrayLevels >> i) & 1) != 0);

            if (concerned && old_level_concerned) {
                new_xrayFactor[new_index++] = xrayFactor[index];
            } else if (concerned) {
                new_xrayFactor[new_index++] = 1;
            }

            if (old_level_concerned) {
                index++;
            }
        }

        xrayFactor = new_xrayFactor;
    }

    public int getXrayLevels() {
        return xrayLevels;
    }

    /**
     * Masks the argument to the three level bits before the arrays are rebuilt from the saved old
     * mask; both rebuilds need that old value, so it is captured first.
     */
    public void setXrayLevels(int xrays_type) {
        int old_xrayLevels = xrayLevels;
        xrayLevels = (xrays_type & (K | L | M));

        updateXrayDirectionArray(old_xrayLevels);
        updateXrayFactorArray(old_xrayLevels);
    }

    /**
     * Each symbol's index in xrayLines equals its bit mask, so a match assigns the index directly;
     * for example "k-m" gives 5. Index 0 is skipped, and with no match the mask stays unchanged
     * and the rebuilds reproduce the same arrays.
     */
    public void setXrayLevels(String levelSymbol) {
        int old_xrayLevels = xrayLevels;

        for (int i = 1; i < xrayLines.length; i++) {
            if (xrayLines[i].equalsIgnoreCase(levelSymbol)) {
                xrayLevels = i;
            }
        }

        updateXrayDirectionArray(old_xrayLevels);
        updateXrayFactorArray(old_xrayLevels);
    }

    /**
     * Each set level sets bit 1, 4 or 9 (K, L, M) and each unset level sets bit 0, which the shift
     * then drops. The result has bits 0, 3 and 8: one below the table indices 1, 4 and 9 that
     * getXrayLevelsCompatibleWithEnergy uses for K, the last L and the last M. Example: K|M gives
     * 2 | 1 | 512 = 515, shifted to 257.
     */
    public int toLevelBits() {
        int bits = 0;

        bits |= 1 << (((xrayLevels & K) != 0) ? 1 : 0);
        bits |= 1 << (((xrayLevels & L) != 0) ? 4 : 0);
        bits |= 1 << (((xrayLevels & M) != 0) ? 9 : 0);

        bits >>= 1; // to discard the 2^0

        return bits;
    }

    /**
     * Narrows xrayLevels to a single level: the first selected level the energy can excite. If
     * none of the selected levels qualify, it uses the first level of all compatible ones. The
     * direction and factor arrays are rebuilt for the new level.
     */
    public void checkXrayLevelsEnergy(double energy) {
        int compatibleXrays = getXrayLevelsCompatibleWithEnergy(energy);
        int intersection = xrayLevels & compatibleXrays;

        // When no selected level qualifies, it falls back to every compatible level. If that is
        // also 0, getFirstLevelFromXrayLevels returns M, so the mask always ends with exactly one
        // bit and the arrays with one entry.
        if (intersection == 0) {
            intersection = compatibleXrays;
        }

        int old_xrayLevels = xrayLevels;
        xrayLevels = getFirstLevelFromXrayLevels(intersection);

        updateXrayDirectionArray(old_xrayLevels);
        updateXrayFactorArray(old_xrayLevels);
    }

    public static String[] getAllSymbols() {
        return xrayLines;
    }

    /**
     * Lists one symbol per compatible level, starting from the lowest compatible bit; when the
     * energy excites nothing it returns the single entry "N/A".
     */
    public String[] getEnergySymbols(double energy) {
        int compatibleXrays = getXrayLevelsCompatibleWithEnergy(energy);
        int level = getFirstLevelFromXrayLevels(compatibleXrays);
        int n = getNumberOfLevelFromXrayLevels(compatibleXrays);

        String[] compatibleSymbols;
        if (n > 0) {
            compatibleSymbols = new String[n];
            for (int i = 0; i < compatibleSymbols.length; i++) {
                // The shift binds tighter than &, so this indexes xrayLines by compatibleXrays &
                // (level << i). Example: compatible L|M (6), level L (2): i = 0 gives 2 ("L") and
                // i = 1 gives 4 ("M").
                compatibleSymbols[i] = xrayLines[compatibleXrays & level << i];
            }
        } else {
            compatibleSymbols = new String[1];
            compatibleSymbols[0] = "N/A";
        }

        return compatibleSymbols;
    }

    /**
     * Checks thresholds from the highest level down, so the first match decides the result.
     * Example for z = 26 (K edge 7.111, energies[4] 0.707, eight-entry rows): 8000 eV gives K|L;
     * 800 eV gives L; 500 eV gives 0, because the row is too short for an M entry.
     */
    public int getXrayLevelsCompatibleWithEnergy(double energy) {
        // converts from electron volts to kiloelectron volts
        double energy_keV = energy / 1000.0;

        // index 4 is the last L level, index 9 the last M level
        int xrays = 0;
        // Once K is excited, L and M are added without testing their energies; they only need
        // nonzero electron counts at indices 4 and 9.
        if (energy_keV > energies[K1]) {
            xrays = K;
            if (electrons.length >= 4 && electrons[4] > 0)
            xrays |= L;
            if (electrons.length >= 9 && electrons[9] > 0)
            xrays |= M;
        } else if (energies.length >= 4 && energy_keV > energies[4] && electrons.length >= 4 && electrons[4] > 0) {
            // The length checks guard the short rows of light elements, whose tables stop before
            // the L or M entries.
            xrays = L;
            if (electrons.length >= 9 && electrons[9] > 0)
            xrays |= M;
        } else if (energies.length >= 9 && energy_keV > energies[9] && electrons.length >= 9 && electrons[9] > 0) {
            xrays = M;
        }

        return xrays;
    }

    // static methods
    private final static int getFirstLevelFromXrayLevels(int xrayLevels) {
        // Priority is K, then L, then M, and a mask of 0 also yields M.
        return (xrayLevels & K) != 0 ? K : (xrayLevels & L) != 0 ? L : M;
    }

    private final static int getNumberOfLevelFromXrayLevels(int xrayLevels) {
        // Counts the set bits among the three by shifting each one down to 1; for example 6 gives
        // 0 + 1 + 1 = 2.
        return (xrayLevels & K) + ((xrayLevels & L) >> 1) + ((xrayLevels & M) >> 2);
    }

    /**
     * Default deserialization restores the fields first. A stream that lacks serialVersionOnStream
     * leaves it at 0, which selects both rebuilds. Setting it to currentSerialVersion afterwards
     * means a later write records version 3.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();

        if (serialVersionOnStream < 3) {
            if (serialVersionOnStream < 2) {
                // Streams older than version 2 are given directions here: with an old mask of 0,
                // each selected level gets 0 and the stored array is never read.
                updateXrayDirectionArray(0);
            }
            if (serialVersionOnStream < 3) {
                // Streams older than version 3 get factors rebuilt the same way, so each selected
                // level gets 1; a version-2 stream keeps its directions but not its factors.
                updateXrayFactorArray(0);
            }
        }

        /* set up the deserialized object so it is initialized with the current
           serial version. */
        serialVersionOnStream = currentSerialVersion;
    }

    /**
     * Level bits combined with | into xrayLevels; they also index xrayLines.
     */
    public static final int K = 1;
    public static final int L = 2;
    public static final int M = 4;
    /**
     * The number of bits the level loops examine, and the length of the arrays the constructor
     * creates.
     */
    private static final int NUMBER_OF_XRAY_LEVELS = 3;

    /* Symbols of the X-ray line combinations, indexed by the level bits. */
    private static final String[] xrayLines =
    {
        "",
        "K",
        "L",
        "K-L",
        "M",
        "K-M",
        "L-M",
        "K-L-M"
    };

    /**
     * Electrons' levels constants.
     */
    public final static int K1 = 1;
    /**
     * Each X1 is a start index into the level tables and each Xn a count, with the next start
     * equal to X1 + Xn (1 + 1 = 2 = L1, 2 + 3 = 5 = M1, 5 + 5 = 10 = N1). So the last L index is 4
     * and the last M index is 9.
     */
    public final static int Kn = 1; // the number of electron on K are K1 only.
    public final static int L1 = 2;
    public final static int Ln = 3; // the 1st L electron is L1 but the Lth is L3
    public final static int M1 = 5;
    public final static int Mn = 5; // idem for M.
    public final static int N1 = 10;
    public final static int Nn = 7;
    public final static int O1 = 17;
    public final static int On = 7;
    public final static int P1 = 24;
    public final static int Pn = 5;
    public final static int Q1 = 29;
    public final static int Qn = 1;

    /**
     * Equals Q1 + Qn - 1, the highest level index these constants define.
     */
    public final static int NUMBER_OF_LEVELS = 29;

    /**
     * Bit set of selected levels; the two arrays below must have one entry per set bit, in K, L, M
     * order.
     */
    protected int xrayLevels;
    protected int[] xrayDirection;
    protected int[] xrayFactor;

    private int z;
    private double weight;

    /**
     * Changed only through incrementCount and decrementCount, and not part of equals.
     */
    private int referenceCount;

    /**
     * Rows taken from the static tables by atomic number: entry 0 is the number of levels that
     * follow, and entries from index 1 match the level index constants.
     */
    private int[] electrons;
    /**
     * Level energies in keV, compared with energy / 1000 in getXrayLevelsCompatibleWithEnergy.
     */
    private double[] energies;

    /* Indexed by atomic number; the first value of each row is the number of levels that follow. */
    private static int[][] default_electrons_by_level_array = {{0}, {1, 0}, {1, 0}, {1, 2}, {1, 2}, {1, 2}, {1, 2},
            {1, 2}, {1, 2}, {1, 2}, {4, 2, 2, 2, 4}, {4, 2, 2, 2, 4}, {4, 2, 2, 2, 4}, {4, 2, 2, 2, 4}, {4, 2, 2, 2, 4},
            {4, 2, 2, 2, 4}, {4, 2, 2, 2, 4}, {4, 2, 2, 2, 4}, {7, 2, 2, 2, 4, 2, 2, 4}, {7, 2, 2, 2, 4, 2, 2, 4},
            {7, 2, 2, 2, 4, 2, 2, 4}, {7, 2, 2, 2, 4, 2, 2, 4}, {7, 2, 2, 2, 4, 2, 2, 4}, {7, 2, 2, 2, 4, 2, 2, 4},
            {7, 2, 2, 2, 4, 2, 2, 4}, {7, 2, 2, 2, 4, 2, 2, 4}, {7, 2, 2, 2, 4, 2, 2, 4}, {7, 2, 2, 2, 4, 2, 2, 4},
            {7, 2, 2, 2, 4, 2, 2, 4}, {7, 2, 2, 2, 4, 2, 2, 4}, {7, 2, 2, 2, 4, 2, 2, 4},
            {9, 2, 2, 2, 4, 2, 2, 4, 4, 6}, {9, 2, 2, 2, 4, 2, 2, 4, 4, 6}, {9, 2, 2, 2, 4, 2, 2, 4, 4, 6},
            {9, 2, 2, 2, 4, 2, 2, 4, 4, 6}, {9, 2, 2, 2, 4, 2, 2, 4, 4, 6}, {12, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4},
            {12, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4}, {12, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4},
            {12, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4}, {12, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4},
            {12, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4}, {12, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4},
            {12, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4}, {12, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4},
            {12, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4}, {12, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4},
            {12, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4}, {12, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4},
            {14, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6}, {14, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6},
            {14, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6}, {14, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6},
            {14, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6},
            {17, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 0, 0, 2, 2, 4},
            {17, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 0, 0, 2, 2, 4},
            {17, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 0, 0, 2, 2, 4},
            {17, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 0, 0, 2, 2, 4},
            {17, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 0, 0, 2, 2, 4},
            {17, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 0, 0, 2, 2, 4},
            {17, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 0, 0, 2, 2, 4},
            {17, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 0, 0, 2, 2, 4},
            {17, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 0, 0, 2, 2, 4},
            {17, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 0, 0, 2, 2, 4},
            {17, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 0, 0, 2, 2, 4},
            {17, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 0, 0, 2, 2, 4},
            {17, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 0, 0, 2, 2, 4},
            {17, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 0, 0, 2, 2, 4},
            {17, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 0, 0, 2, 2, 4},
            {17, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 0, 0, 2, 2, 4},
            {17, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 0, 0, 2, 2, 4},
            {17, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 6, 8, 2, 2, 4},
            {17, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 6, 8, 2, 2, 4},
            {17, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 6, 8, 2, 2, 4},
            {17, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 6, 8, 2, 2, 4},
            {17, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 6, 8, 2, 2, 4},
            {17, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 6, 8, 2, 2, 4},
            {17, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 6, 8, 2, 2, 4},
            {17, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 6, 8, 2, 2, 4},
            {17, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 6, 8, 2, 2, 4},
            {21, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 6, 8, 2, 2, 4, 4, 6},
            {21, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 6, 8, 2, 2, 4, 4, 6},
            {21, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 6, 8, 2, 2, 4, 4, 6},
            {21, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 6, 8, 2, 2, 4, 4, 6},
            {21, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 6, 8, 2, 2, 4, 4, 6},
            {21, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 6, 8, 2, 2, 4, 4, 6},
            {26, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 6, 8, 2, 2, 4, 4, 6, 0, 0, 2, 2, 4},
            {26, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 6, 8, 2, 2, 4, 4, 6, 0, 0, 2, 2, 4},
            {26, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 6, 8, 2, 2, 4, 4, 6, 0, 0, 2, 2, 4},
            {26, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 6, 8, 2, 2, 4, 4, 6, 0, 0, 2, 2, 4},
            {26, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 6, 8, 2, 2, 4, 4, 6, 0, 0, 2, 2, 4},
            {26, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 6, 8, 2, 2, 4, 4, 6, 0, 0, 2, 2, 4},
            {26, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 6, 8, 2, 2, 4, 4, 6, 0, 0, 2, 2, 4},
            {26, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 6, 8, 2, 2, 4, 4, 6, 0, 0, 2, 2, 4},
            {26, 2, 2, 2, 4, 2, 2, 4, 4, 6, 2, 2, 4, 4, 6, 6, 8, 2, 2, 4, 4, 6, 0, 0, 2, 2, 4}};

    /* Level energies in keV, indexed by atomic number; the first value of each row is the number of levels that follow. */
    private static double[][] default_energies_by_level_array = {{0.0}, {1.0, 0.0}, {1.0, 0.0}, {1.0, 0.055},
            {1.0, 0.111}, {1.0, 0.188}, {1.0, 0.284}, {1.0, 0.4}, {1.0, 0.532}, {1.0, 0.697},
            {4.0, 0.867, 0.049, 0.018, 0.018}, {4.0, 1.072, 0.056, 0.031, 0.031}, {4.0, 1.303, 0.063, 0.05, 0.05},
            {4.0, 1.56, 0.118, 0.073, 0.073}, {4.0, 1.84, 0.15, 0.1, 0.1}, {4.0, 2.144, 0.189, 0.13, 0.13},
            {4.0, 2.47, 0.231, 0.162, 0.162}, {4.0, 2.82, 0.27, 0.198, 0.198},
            {7.0, 3.203, 0.326, 0.246, 0.246, 0.029, 0.013, 0.013},
            {7.0, 3.608, 0.379, 0.295, 0.295, 0.034, 0.018, 0.018},
            {7.0, 4.038, 0.438, 0.347, 0.347, 0.044, 0.025, 0.025},
            {7.0, 4.489, 0.498, 0.708, 0.708, 0.05, 0.029, 0.029},
            {7.0, 4.964, 0.561, 0.396, 0.396, 0.058, 0.033, 0.033},
            {7.0, 5.464, 0.627, 0.889, 0.889, 0.066, 0.037, 0.037},
            {7.0, 5.989, 0.696, 0.987, 0.987, 0.074, 0.042, 0.042},
            {7.0, 6.538, 0.769, 0.65, 0.639, 0.083, 0.047, 0.047},
            {7.0, 7.111, 0.845, 0.72, 0.707, 0.092, 0.055, 0.045}, {7.0, 7.71, 0.925, 0.794, 0.779, 0.101, 0.06, 0.06},
            {7.0, 8.332, 1.009, 0.871, 0.854, 0.111, 0.068, 0.068},
            {7.0, 8.98, 1.097, 0.952, 0.933, 0.124, 0.077, 0.077},
            {7.0, 9.661, 1.196, 1.045, 1.022, 0.138, 0.091, 0.089},
            {9.0, 10.368, 1.303, 1.143, 1.117, 0.159, 0.108, 0.104, 0.019, 0.019},
            {9.0, 11.104, 1.413, 1.248, 1.217, 0.179, 0.126, 0.122, 0.029, 0.029},
            {9.0, 11.865, 1.529, 1.357, 1.321, 0.201, 0.145, 0.139, 0.039, 0.039},
            {9.0, 12.655, 1.653, 1.473, 1.432, 0.228, 0.165, 0.159, 0.054, 0.054},
            {9.0, 13.47, 1.781, 1.592, 1.546, 0.252, 0.185, 0.179, 0.066, 0.066},
            {12.0, 14.324, 1.915, 1.726, 1.675, 0.293, 0.22, 0.212, 0.086, 0.086, 0.024, 0.014, 0.014},
            {12.0, 15.202, 2.063, 1.867, 1.807, 0.325, 0.251, 0.241, 0.114, 0.114, 0.032, 0.016, 0.016},
            {12.0, 16.107, 2.217, 2.009, 1.942, 0.36, 0.282, 0.271, 0.137, 0.137, 0.034, 0.02, 0.02},
            {12.0, 17.038, 2.377, 2.155, 2.08, 0.394, 0.312, 0.3, 0.158, 0.158, 0.045, 0.024, 0.024},
            {12.0, 17.999, 2.541, 2.308, 2.224, 0.432, 0.354, 0.34, 0.182, 0.182, 0.053, 0.028, 0.028},
            {12.0, 18.987, 2.71, 2.466, 2.372, 0.47, 0.391, 0.375, 0.207, 0.207, 0.059, 0.033, 0.033},
            {12.0, 20.003, 2.881, 2.627, 2.523, 0.508, 0.425, 0.408, 0.232, 0.232, 0.064, 0.038, 0.038},
            {12.0, 21.045, 3.055, 2.795, 2.678, 0.544, 0.448, 0.418, 0.256, 0.256, 0.069, 0.043, 0.043},
            {12.0, 22.117, 3.233, 2.966, 2.838, 0.585, 0.492, 0.47, 0.281, 0.281, 0.074, 0.046, 0.046},
            {12.0, 23.218, 3.417, 3.145, 3.003, 0.626, 0.526, 0.501, 0.308, 0.308, 0.079, 0.05, 0.05},
            {12.0, 24.35, 3.607, 3.33, 3.173, 0.67, 0.562, 0.534, 0.336, 0.336, 0.086, 0.056, 0.056},
            {12.0, 25.514, 3.807, 3.526, 3.351, 0.717, 0.604, 0.573, 0.369, 0.369, 0.095, 0.064, 0.064},
            {12.0, 26.711, 4.019, 3.728, 3.538, 0.77, 0.652, 0.618, 0.407, 0.407, 0.108, 0.064, 0.064},
            {14.0, 27.94, 4.237, 3.939, 3.73, 0.826, 0.702, 0.664, 0.446, 0.446, 0.122, 0.073, 0.073, 0.018, 0.018},
            {14.0, 29.2, 4.465, 4.157, 3.929, 0.884, 0.757, 0.715, 0.488, 0.488, 0.136, 0.084, 0.084, 0.025, 0.025},
            {14.0, 30.491, 4.698, 4.382, 4.132, 0.944, 0.812, 0.766, 0.532, 0.532, 0.152, 0.096, 0.096, 0.033, 0.033},
            {14.0, 31.814, 4.94, 4.613, 4.342, 1.006, 0.87, 0.819, 0.576, 0.576, 0.169, 0.103, 0.103, 0.042, 0.042},
            {14.0, 33.171, 5.192, 4.854, 4.559, 1.074, 0.935, 0.879, 0.633, 0.621, 0.188, 0.123, 0.123, 0.05, 0.05},
            {17.0, 34.561, 5.453, 5.104, 4.782, 1.145, 0.999, 0.937, 0.685, 0.672, 0.208, 0.147, 0.146, 0.069, 0.069,
            0.0, 0.0, 0.024, 0.013, 0.013},
            {17.0, 35.984, 5.721, 5.358, 5.011, 1.216, 1.072, 1.004, 0.739, 0.725, 0.23, 0.172, 0.161, 0.078, 0.078,
            0.0, 0.0, 0.023, 0.014, 0.014},
            {17.0, 37.441, 5.996, 5.623, 5.247, 1.293, 1.144, 1.069, 0.796, 0.781, 0.253, 0.192, 0.179, 0.091, 0.091,
            0.0, 0.0, 0.03, 0.017, 0.017},
            {17.0, 38.926, 6.268, 5.889, 5.484, 1.36, 1.206, 1.125, 0.85, 0.833, 0.273, 0.206, 0.196, 0.103, 0.103, 0.0,
            0.0, 0.034, 0.019, 0.019},
            {17.0, 40.443, 6.548, 6.161, 5.723, 1.436, 1.271, 1.183, 0.9, 0.883, 0.29, 0.223, 0.206, 0.109, 0.109, 0.0,
            0.0, 0.038, 0.02, 0.02},
            {17.0, 41.989, 6.834, 6.439, 5.963, 1.51, 1.336, 1.242, 0.95, 0.929, 0.303, 0.236, 0.217, 0.115, 0.115, 0.0,
            0.0, 0.037, 0.022, 0.022},
            {17.0, 43.57, 7.129, 6.723, 6.209, 1.576, 1.407, 1.3, 1.002, 0.979, 0.316, 0.243, 0.225, 0.12, 0.12, 0.0,
            0.0, 0.037, 0.021, 0.021},
            {17.0, 45.184, 7.436, 7.014, 6.46, 1.649, 1.472, 1.365, 1.053, 1.028, 0.322, 0.242, 0.242, 0.12, 0.12, 0.0,
            0.0, 0.037, 0.021, 0.021},
            {17.0, 46.834, 7.748, 7.313, 6.717, 1.723, 1.551, 1.43, 1.108, 1.081, 0.348, 0.265, 0.247, 0.129, 0.129,
            0.0, 0.0, 0.037, 0.021, 0.021},
            {17.0, 48.519, 8.061, 7.62, 6.981, 1.803, 1.622, 1.489, 1.164, 1.135, 0.364, 0.284, 0.257, 0.133, 0.133,
            0.0, 0.0, 0.032, 0.022, 0.022},
            {17.0, 50.239, 8.386, 7.931, 7.243, 1.881, 1.699, 1.555, 1.218, 1.186, 0.376, 0.286, 0.271, 0.133, 0.133,
            0.0, 0.0, 0.036, 0.02, 0.02},
            {17.0, 51.996, 8.717, 8.253, 7.515, 1.969, 1.776, 1.621, 1.277, 1.242, 0.399, 0.322, 0.284, 0.15, 0.15, 0.0,
            0.0, 0.046, 0.006, 0.006},
            {17.0, 53.789, 9.055, 8.583, 7.79, 2.047, 1.851, 1.685, 1.332, 1.294, 0.416, 0.333, 0.293, 0.154, 0.154,
            0.0, 0.0, 0.05, 0.006, 0.006},
            {17.0, 55.618, 9.399, 8.916, 8.068, 2.124, 1.929, 1.747, 1.388, 1.348, 0.432, 0.343, 0.308, 0.16, 0.16, 0.0,
            0.0, 0.049, 0.012, 0.012},
            {17.0, 57.486, 9.757, 9.262, 8.358, 2.205, 2.012, 1.818, 1.452, 1.409, 0.449, 0.366, 0.32, 0.168, 0.168,
            0.0, 0.0, 0.051, 0.008, 0.008},
            {17.0, 59.39, 10.121, 9.617, 8.65, 2.308, 2.095, 1.89, 1.516, 1.47, 0.473, 0.386, 0.332, 0.175, 0.175, 0.0,
            0.0, 0.055, 0.019, 0.019},
            {17.0, 61.332, 10.49, 9.976, 8.944, 2.399, 2.177, 1.954, 1.577, 1.528, 0.488, 0.389, 0.34, 0.185, 0.185,
            0.0, 0.0, 0.052, 0.017, 0.017},
            {17.0, 63.314, 10.874, 10.345, 9.249, 2.496, 2.268, 2.027, 1.644, 1.594, 0.511, 0.412, 0.359, 0.2, 0.2,
            0.012, 0.012, 0.057, 0.025, 0.025},
            {17.0, 65.351, 11.271, 10.737, 9.567, 2.598, 2.365, 2.108, 1.723, 1.668, 0.536, 0.438, 0.381, 0.215, 0.215,
            0.024, 0.024, 0.064, 0.04, 0.04},
            {17.0, 67.416, 11.682, 11.147, 9.889, 2.704, 2.47, 2.194, 1.804, 1.743, 0.574, 0.463, 0.401, 0.238, 0.226,
            0.035, 0.035, 0.07, 0.042, 0.033},
            {17.0, 69.525, 12.1, 11.537, 10.212, 2.813, 2.575, 2.281, 1.88, 1.814, 0.597, 0.49, 0.424, 0.256, 0.243,
            0.041, 0.041, 0.076, 0.045, 0.037},
            {17.0, 71.676, 12.529, 11.968, 10.542, 2.927, 2.684, 2.369, 1.958, 1.89, 0.632, 0.519, 0.447, 0.274, 0.26,
            0.049, 0.049, 0.083, 0.046, 0.035},
            {17.0, 73.871, 12.974, 12.392, 10.879, 3.045, 2.797, 2.458, 2.042, 1.967, 0.66, 0.549, 0.471, 0.293, 0.278,
            0.06, 0.06, 0.083, 0.058, 0.044},
            {17.0, 76.111, 13.418, 12.834, 11.223, 3.167, 2.91, 2.55, 2.126, 2.048, 0.698, 0.578, 0.496, 0.312, 0.269,
            0.07, 0.07, 0.095, 0.063, 0.048},
            {17.0, 78.395, 13.896, 13.272, 11.575, 3.296, 3.029, 2.646, 2.217, 2.133, 0.734, 0.609, 0.519, 0.332, 0.315,
            0.086, 0.086, 0.101, 0.065, 0.052},
            {17.0, 80.725, 14.354, 13.749, 11.933, 3.428, 3.15, 2.744, 2.307, 2.22, 0.773, 0.643, 0.546, 0.353, 0.335,
            0.099, 0.099, 0.107, 0.074, 0.057},
            {21.0, 83.102, 14.842, 14.227, 12.302, 3.565, 3.277, 2.847, 2.404, 2.313, 0.819, 0.68, 0.577, 0.378, 0.358,
            0.119, 0.119, 0.127, 0.083, 0.064, 0.01, 0.01},
            {21.0, 85.53, 15.344, 14.717, 12.675, 3.705, 3.412, 2.954, 2.504, 2.406, 0.863, 0.72, 0.609, 0.406, 0.385,
            0.142, 0.135, 0.136, 0.095, 0.073, 0.015, 0.015},
            {21.0, 88.005, 15.856, 15.22, 13.054, 3.854, 3.55, 3.063, 2.606, 2.502, 0.91, 0.762, 0.643, 0.434, 0.412,
            0.163, 0.156, 0.147, 0.106, 0.083, 0.021, 0.021},
            {21.0, 90.526, 16.386, 15.734, 13.442, 4.007, 3.691, 3.176, 2.711, 2.603, 0.96, 0.805, 0.679, 0.464, 0.44,
            0.185, 0.18, 0.159, 0.119, 0.093, 0.027, 0.027},
            {21.0, 93.105, 16.94, 16.268, 13.837, 4.157, 3.848, 3.302, 2.821, 2.706, 1.018, 0.851, 0.705, 0.5, 0.473,
            0.21, 0.205, 0.177, 0.132, 0.104, 0.031, 0.031},
            {21.0, 95.73, 17.493, 16.793, 14.222, 4.317, 4.022, 3.426, 2.917, 2.795, 1.042, 0.886, 0.74, 0.533, 0.407,
            0.222, 0.215, 0.195, 0.148, 0.115, 0.04, 0.04},
            {26.0, 98.404, 18.049, 17.35, 14.631, 4.482, 4.171, 3.538, 3.034, 2.904, 1.097, 0.929, 0.768, 0.567, 0.541,
            0.253, 0.245, 0.214, 0.164, 0.127, 0.048, 0.048, 0.0, 0.0, 0.026, 0.013, 0.013},
            {26.0, 101.137, 18.639, 17.912, 15.037, 4.652, 4.327, 3.663, 3.142, 3.006, 1.153, 0.98, 0.81, 0.603, 0.577,
            0.27, 0.265, 0.234, 0.182, 0.14, 0.058, 0.058, 0.0, 0.0, 0.034, 0.015, 0.015},
            {26.0, 103.9, 19.237, 18.484, 15.445, 4.822, 4.485, 3.792, 3.248, 3.105, 1.208, 1.058, 0.879, 0.636, 0.603,
            0.287, 0.281, 0.254, 0.2, 0.153, 0.068, 0.068, 0.0, 0.0, 0.044, 0.019, 0.019},
            {26.0, 106.775, 19.84, 19.08, 15.867, 5.002, 4.651, 3.909, 3.367, 3.215, 1.269, 1.08, 0.89, 0.675, 0.639,
            0.314, 0.306, 0.272, 0.215, 0.167, 0.08, 0.08, 0.0, 0.0, 0.042, 0.019, 0.019},
            {26.0, 109.651, 20.467, 19.687, 16.294, 5.177, 4.827, 4.041, 3.485, 3.325, 1.319, 1.168, 0.966, 0.712,
            0.675, 0.339, 0.329, 0.29, 0.229, 0.182, 0.092, 0.092, 0.0, 0.0, 0.041, 0.019, 0.019},
            {26.0, 112.601, 21.105, 20.312, 16.723, 5.366, 4.99, 4.174, 3.61, 3.432, 1.375, 1.224, 1.007, 0.743, 0.708,
            0.37, 0.35, 0.31, 0.232, 0.232, 0.094, 0.094, 0.0, 0.0, 0.042, 0.019, 0.019},
            {26.0, 115.606, 21.754, 20.94, 17.16, 5.54, 5.179, 4.299, 3.72, 3.545, 1.434, 1.271, 1.043, 0.778, 0.736,
            0.383, 0.374, 0.321, 0.257, 0.192, 0.103, 0.094, 0.0, 0.0, 0.043, 0.027, 0.017},
            {26.0, 118.619, 22.417, 21.596, 17.614, 5.753, 5.371, 4.439, 3.858, 3.664, 1.487, 1.318, 1.079, 0.813,
            0.764, 0.403, 0.392, 0.332, 0.271, 0.207, 0.112, 0.101, 0.0, 0.0, 0.042, 0.029, 0.018},
            {26.0, 121.76, 23.095, 22.263, 18.053, 5.926, 5.549, 4.55, 3.972, 3.778, 1.532, 1.365, 1.115, 0.848, 0.792,
            0.416, 0.407, 0.343, 0.285, 0.222, 0.121, 0.108, 0.0, 0.0, 0.042, 0.03, 0.019}};

    static final long serialVersionUID = DataVersion.versionOfXRay;
    /**
     * The format number this code writes; readObject compares the stored value with it to decide
     * which arrays to rebuild.
     */
    private static final int currentSerialVersion = 3;

    /**
     * Written with the object; readObject uses it to tell older streams from current ones.
     */
    private int serialVersionOnStream = currentSerialVersion;
}
