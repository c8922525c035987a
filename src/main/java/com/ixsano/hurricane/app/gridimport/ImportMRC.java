/*
 * Imports an MRC volume file as a sample of voxel-filled precipitates and saves it as a .hif file.
 * importMRC first calls readHeader, which parses the fixed 1024-byte header little-endian and
 * reads it again big-endian if the parsed header fails validation; both passes fill the shared
 * Header object and return the open stream. When the header lacks a cell size or grid interval
 * count, a dialog collects per-axis voxel distances into defaultDistance. readDataFloat then maps
 * each voxel value to a compound through convertCellValueToIndex and adds it as a distribution
 * point of that compound's precipitate. After that, the InputData is saved under the batch folder
 * and its path is appended to the output list.
 */
package com.ixsano.hurricane.app.gridimport;

import com.ixsano.hurricane.data.InputData;
import com.ixsano.hurricane.init.Config;
import com.ixsano.hurricane.sample.Precipitate;
import com.ixsano.hurricane.sample.Sample;
import com.ixsano.hurricane.sample.Shape;
import com.ixsano.hurricane.tools.SimpleDocumentListener;

import java.awt.Frame;
import java.awt.GridLayout;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteOrder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.stream.FileImageInputStream;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

public class ImportMRC {

    /**
     * Modes accepted by readHeader run from HEADER_MODE_8 to HEADER_MODE_F32; mode 1, between
     * them, is read as 16-bit signed integers in readDataFloat.
     */
    private final static int HEADER_MODE_8 = 0;
    private final static int HEADER_MODE_F32 = 2;
    /**
     * Number of 32-bit words between the symmetry byte count and the origin. With the other 31
     * words and ten 80-byte labels, the header read by readHeader spans 1024 bytes.
     */
    private final static int HEADER_EXTRAS = 25;
    private final static int HEADER_LABEL_NB_MAX = 10;
    private final static int HEADER_LABEL_LEN_MAX = 80;
    /**
     * Expected value of mapStamp when it is non-zero; a zero stamp is tolerated, so headers
     * without one can still be imported.
     */
    private final static int HEADER_STAMP = 0x2050414D;

    private final Frame mainFrame;
    private File inputFileMRC;
    private DefaultListModel outputListModel;
    private Header header;
    /**
     * Set once every header word has been read without reaching end of file, even if validation
     * then rejects the header; importMRC retries with the other byte order only in that case.
     */
    private boolean isHeaderRead;
    private double defaultDistance[] = new double[3];

    public ImportMRC(Frame frame, File in, DefaultListModel out) {
        mainFrame = frame;
        inputFileMRC = in;
        outputListModel = out;
        header = new Header();
        // in nm
        defaultDistance[0] = 100;
        defaultDistance[1] = 100;
        defaultDistance[2] = 100;
    }

    /**
     * Runs the whole import: header read with byte-order retry, optional distance dialog, voxel
     * read into the sample of data, then saving. Each failure is reported with a dialog and ends
     * the import without saving.
     */
    public void importMRC(ArrayList<ImportCSVCompounds.CompoundLevels> compounds, InputData data) {
        FileImageInputStream file;
        file = readHeader(false);
        // A null stream with isHeaderRead true means the header was fully read but failed
        // validation, which suggests the bytes are in the other order, so it is read again
        // big-endian. A missing or short file is not retried.
        if (file == null && isHeaderRead) {
            file = readHeader(true);
        }

        if (file != null) {
            // Values typed in the dialog reach defaultDistance through the field listeners.
            // readDataFloat uses them for any axis whose grid interval count or cell size is not
            // positive.
            if ((0 >= header.dxAngs || 0 >= header.dyAngs || 0 >= header.dzAngs)
                    || 0 >= header.mx || 0 >= header.my || 0 >= header.mz) {
                // showConfirmDialog blocks until the dialog is closed, so defaultDistance already
                // holds the typed values when readData runs. The button pressed is ignored, so
                // closing the dialog keeps whatever values were typed or the defaults.
                InputDefaultDistance input = new InputDefaultDistance();
                String title = L10n.res().get(null, "Enter MRC inter pixel distance in");
                JOptionPane.showConfirmDialog(mainFrame, input.getComponent(), title, JOptionPane.DEFAULT_OPTION);
            }

            // A non-zero result means an IOException while reading voxels, such as end of file
            // before nx*ny*nz values were read.
            if (0 != readData(file, compounds, data)) {
                JOptionPane.showMessageDialog(mainFrame,
                        inputFileMRC.getAbsolutePath(),
                        L10n.res().get(null, "Invalid MRC file (too short)!"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Builds base/batch/<name without extension>; for example cell.mrc gives
            // base/batch/cell and the root name cell, and a name without a dot is kept whole. The
            // batch folder is created so saveToFile can write there.
            String outputFileName = inputFileMRC.getName();
            int lastIndex = outputFileName.lastIndexOf('.');
            if (lastIndex == -1) {
                lastIndex = outputFileName.length();
            }
            outputFileName = Config.getBasePath() + File.separator + "batch" + File.separator
                    + outputFileName.substring(0, lastIndex);
            data.setOutputRootFileName(new File(outputFileName).getName());
            new File(outputFileName).getParentFile().mkdirs();

            // Only a save returning 0 is added to the output list.
            if (0 == data.saveToFile(outputFileName + ".hif")) {
                outputListModel.addElement(outputFileName + ".hif");
            }
        } else {
            JOptionPane.showMessageDialog(mainFrame,
                    inputFileMRC.getAbsolutePath(),
                    L10n.res().get(null, "Invalid MRC file (invalid header)!"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Opens the file in the given byte order and reads the header fields in their on-disk sequence
     * into the shared header. Returns the stream positioned after the header and any symmetry
     * bytes, so readDataFloat continues from there. Returns null when the file is missing, too
     * short or rejected. Dialogs are shown only on the first, little-endian attempt.
     */
    public FileImageInputStream readHeader(boolean trySwap) {
        FileImageInputStream file = null;

        try {
            file = new FileImageInputStream(inputFileMRC);
            file.setByteOrder(trySwap ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

            header.nx = file.readInt();
            header.ny = file.readInt();
            header.nz = file.readInt();
            header.mode = file.readInt();

            header.nxStart = file.readInt();
            header.nyStart = file.readInt();
            header.nzStart = file.readInt();

            header.mx = file.readInt();
            header.my = file.readInt();
            header.mz = file.readInt();

            header.dxAngs = file.readFloat();
            header.dyAngs = file.readFloat();
            header.dzAngs = file.readFloat();

            header.xAngle = file.readFloat();
            header.yAngle = file.readFloat();
            header.zAngle = file.readFloat();

            header.mapColumns = file.readInt();
            header.mapRows = file.readInt();
            header.mapSections = file.readInt();

            header.densityMin = file.readFloat();
            header.densityMax = file.readFloat();
            header.densityMean = file.readFloat();

            header.iSpaceGroup = file.readInt();
            header.numSymmetryBytes = file.readInt();
            for (int i = 0; i < HEADER_EXTRAS; i++) {
                header.extraData[i] = file.readInt();
            }

            header.xOrigin = file.readFloat();
            header.yOrigin = file.readFloat();
            header.zOrigin = file.readFloat();

            header.mapStamp = file.readInt();
            header.machineStamp = file.readInt();

            header.rmsDensityDeviation = file.readFloat();
            header.numberLabels = file.readInt();
            // Each label is a fixed 80-byte slot; all ten are read whatever numberLabels says, so
            // the stream stays aligned on the voxel data.
            for (int i = 0; i < HEADER_LABEL_NB_MAX; i++) {
                file.read(header.labels[i]);
            }

            // Symmetry records follow the header directly and must be consumed before the voxels;
            // only counts from 1 to 799 are read.
            if (0 < header.numSymmetryBytes && header.numSymmetryBytes < HEADER_EXTRAS * 32) {
                header.symmetries = new byte[header.numSymmetryBytes];
                file.read(header.symmetries);
            }

            isHeaderRead = true;

            // Rejects the header when the mode is outside 0..2, when a non-zero stamp differs from
            // HEADER_STAMP, or when an unstamped mode 0 header has a non-positive dimension. For
            // example, mode 2 with stamp 0 and nx 0 passes this test.
            if (((0 == header.mapStamp && HEADER_MODE_8 == header.mode
                    && (0 >= header.nx || 0 >= header.ny || 0 >= header.nz))
                    || (0 != header.mapStamp && HEADER_STAMP != header.mapStamp))
                    || 0 >  header.mode || header.mode >HEADER_MODE_F32 ) {
                file.close();
                file = null;
            }
        } catch (FileNotFoundException ex) {
            if (!trySwap) {
                JOptionPane.showMessageDialog(mainFrame,
                    inputFileMRC.getAbsolutePath(),
                    L10n.res().get(null, "File not found!"),
                    JOptionPane.ERROR_MESSAGE);
            }
        } catch (EOFException ex) {
            if (!trySwap) {
                JOptionPane.showMessageDialog(mainFrame,
                        inputFileMRC.getAbsolutePath(),
                        L10n.res().get(null, "Invalid MRC file (too short)!"),
                        JOptionPane.ERROR_MESSAGE);
            }
            // End of file can only occur after the stream was opened, so it is closed here and
            // null returned; isHeaderRead is not set on this path, so importMRC does not retry.
            try { file.close(); } catch (IOException e) { }
            file = null;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return file;
    }

    /**
     * Passes the compound count and the per-axis fallback distances on to readDataFloat.
     */
    private int readData(FileImageInputStream file, ArrayList<ImportCSVCompounds.CompoundLevels> compounds, InputData data) {
        return readDataFloat(file, compounds, compounds.size(), defaultDistance, data);
    }

    /**
     * Returns 0, or -1 when the voxels could not all be read.
     */
    private int readDataFloat(FileImageInputStream file, ArrayList<ImportCSVCompounds.CompoundLevels> compounds, int nbCompounds,
            double[] defaultDistance, InputData data) {
        // Builds the sample geometry and one precipitate per compound, then reads nx*ny*nz voxels
        // from the stream left by readHeader. The stream is closed on both success and failure.
        double[] unit = new double[3];
        double[] range = new double[3];
        Precipitate[] precipitates;
        Sample sample;
        double origin[] = new double[3];
        double axis[][] = new double[3][3];
        double limits[][] = new double[3][2];
        // filled[v] records whether precipitate v was already added to the sample, so each
        // precipitate is added once, on its first voxel. Precipitates without voxels are never
        // added.
        boolean[] filled = new boolean[nbCompounds + 1];
        boolean allEmpty = true;
        int val;

        // Divides the cell size in angstroms by the interval count and by 10 to get nm per voxel.
        // For example, dxAngs 500 with mx 100 gives 0.5 nm. Without a cell size or an interval
        // count, the distance typed in the dialog is used.
        unit[0] = (0 < header.mx && 0 < header.dxAngs ? (header.dxAngs / header.mx / 10) : defaultDistance[0]);
        unit[1] = (0 < header.my && 0 < header.dyAngs ? (header.dyAngs / header.my / 10) : defaultDistance[1]);
        unit[2] = (0 < header.mz && 0 < header.dzAngs ? (header.dzAngs / header.mz / 10) : defaultDistance[2]);
        Arrays.fill(filled, false);

        try {
            sample = data.getSample();
            // Each range is the voxel count times the voxel size, e.g. nx 200 with a unit of 0.5
            // nm gives 100 nm.
            range[0] = header.nx * unit[0];
            range[1] = header.ny * unit[1];
            range[2] = header.nz * unit[2];
            origin[0] = ((0 != (header.nx & 1)) ? (unit[0] * -0.5) : 0);
            origin[1] = ((0 != (header.ny & 1)) ? (unit[1] * -0.5) : 0);
            origin[2] = 0;

            // Recomputes the same origins as above: for x the test reduces to nx being odd, for y
            // to ny being odd, and z stays 0. Axes are diagonal with one voxel per step. x and y
            // limits are centred on zero and z runs from 0 to its range. For example, nx 5 with
            // unit 0.5 gives range 2.5, limits -1.25 to 1.25 and origin -0.25; nx 4 gives limits
            // -1 to 1 and origin 0.
            for (int i = 0; i < 3; i++) {
                origin[i] = (i < 2 ? (0 != ((header.ny & i) | (header.nx & (1 - i))) ? unit[i] * -0.5 : 0) : 0);
                Arrays.fill(axis[i], 0);
                axis[i][i] = unit[i];
                limits[i][0] = limits[i][1] = (i < 2 ? (range[i] * -0.5) : 0);
                limits[i][1] += range[i];
            }

            fillSample(sample, unit, range);

            precipitates = new Precipitate[nbCompounds];
            for (int i = 0; i < nbCompounds; i++) {
                precipitates[i] = new Precipitate();
                precipitates[i].setCompoundIndex(i + 1);
                fillPrecipitate(precipitates[i], compounds.get(i).name, unit, origin, axis, limits);
            }
            // The first compound is the background (index: its position + 1). convertCellValueToIndex
            // returns 0 both for it and for unmatched values, so those voxels are never added to a
            // precipitate.
            if (0 < nbCompounds) {
                sample.setBackgroundCompoundIndex(1);
            }

            int x, y, z, k;
            for (z = 0; z < header.nz; z++) {
                // k is the pixel index inside the current section
                for (y = 0, x = 0, k = 0; y < header.ny; y++) {
                    for (x = 0; x < header.nx; x++, k++) {
                // Loop order must match the file order, with x fastest, then y, then z. Mode 2
                // voxels are 4-byte floats, mode 1 voxels 2-byte signed integers, mode 0 voxels
                // unsigned bytes.
                val = convertCellValueToIndex(HEADER_MODE_F32 == header.mode ? file.readFloat()
                        : HEADER_MODE_8 == header.mode ? file.readUnsignedByte() : file.readShort(), compounds);
                        // k equals y*nx + x and restarts at 0 for each section, so a point is
                        // located by its index in the section plus z; for example, nx 4 with x 1
                        // and y 2 gives k 9.
                        if (0 != val) {
                            if (!filled[val]) {
                                sample.addShape(precipitates[val]);
                                filled[val] = true;
                            }
                            precipitates[val].addDistributionPointByIndex(k, z);
                            allEmpty = false;
                        }
                    }
                }
            }
            // An empty import only warns; the method still returns 0, so a sample without
            // precipitates is saved. This also happens with no compounds, since every voxel then
            // maps to 0.
            if (allEmpty) {
                JOptionPane.showMessageDialog(mainFrame,
                    L10n.res().get(null, "Check compound description"),
                        L10n.res().get(null, "No pixel imported!"), JOptionPane.QUESTION_MESSAGE);
            }

            file.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            // Any read failure, including end of file before the last voxel, closes the stream and
            // returns -1, which importMRC reports as a too short file.
            try { file.close(); } catch (IOException e) { }
            return -1;
        }

        return 0;
    }

    private void fillSample(Sample sample, double[] unit, double[] range) {
        sample.setUnitX(unit[0]);
        sample.setUnitY(unit[1]);
        sample.setUnitZ(unit[2]);
        sample.setRangeX(range[0]);
        sample.setRangeY(range[1]);
        sample.setRangeZ(range[2]);
    }

    /**
     * Sets up a precipitate as a rhomboedra placed by Poisson distribution over the whole sample
     * box, with one voxel as the step along each axis. All precipitates get the same geometry
     * values and differ only in name and compound index.
     */
    private void fillPrecipitate(Precipitate precipitate, String name, double unit[],
            double origin[], double axis[][], double limits[][]) {
        precipitate.setName(name);
        precipitate.setType(Shape.RHOMBOEDRA);
        precipitate.setDistributionPositionType(Precipitate.POISSON);
        precipitate.setDistributionPositionDistance(unit);
        precipitate.setDistributionLimits(limits);
        precipitate.setOrigin(origin);
        precipitate.setAxis(axis[0]);
        precipitate.setAxis2(axis[1]);
        precipitate.setAxis3(axis[2]);
    }

    /**
     * Scans the compounds in list order and returns the position of the first whose index equals
     * the value or whose levelMin to levelMax range contains it. Earlier compounds win where
     * ranges overlap. The upper bound is excluded, so a value of 10 falls in a 10..20 range but
     * not in 0..10. A value matching nothing returns 0.
     */
    private int convertCellValueToIndex(float val, ArrayList<ImportCSVCompounds.CompoundLevels> compounds) {
        int i = 0;
        while (i < compounds.size()) {
            if (val == compounds.get(i).index) {
                return i;
            } else if ((val < compounds.get(i).levelMax) && (val >= compounds.get(i).levelMin)) {
                return i;
            }
            i = i + 1;
        }
        return 0;
    }

    /**
     * Writes each header field under its MRC name to out, the extras on one comma-separated line.
     * It then prints at most ten labels as counted by numberLabels, none if that count is zero or
     * negative. Each label is decoded from all 80 bytes with the default charset, so padding is
     * kept.
     */
    public void printHeader(PrintStream out, PrintStream err, Header header) {
        out.printf("NX, NY, NZ: %d, %d, %d\n", header.nx, header.ny, header.nz);
        out.printf("MODE: %d\n", header.mode);
        out.printf("NXSTART, NYSTART, NZSTART: %d, %d, %d\n", header.nxStart, header.nyStart, header.nzStart);
        out.printf("MX, MY, MZ: %d, %d, %d\n", header.mx, header.my, header.mz);
        out.printf("DX, DY, DZ: %f, %f, %f\n", header.dxAngs, header.dyAngs, header.dzAngs);
        out.printf("ANGX, ANGY, ANGZ: %f, %f, %f\n", header.xAngle, header.yAngle, header.zAngle);
        out.printf("MAPC, MAPR, MAPS: %d, %d, %d\n", header.mapColumns, header.mapRows, header.mapSections);
        out.printf("DMIN, DMAX, DMEAN: %f, %f, %f\n", header.densityMin, header.densityMax, header.densityMean);
        out.printf("ISPG, NSYMBT: %d, %d\n", header.iSpaceGroup, header.numSymmetryBytes);
        out.printf("EXTRA: %d", header.extraData[0]);
        for (int i = 1; i < HEADER_EXTRAS - 1; i++) {
            out.printf(", %d", header.extraData[i]);
        }
        out.printf(", %d\n", header.extraData[HEADER_EXTRAS - 1]);
        out.printf("ORIGIN (X, Y, Z): %f, %f, %f\n", header.xOrigin, header.yOrigin, header.zOrigin);
        out.printf("MAP, MACHST: %x, %x\n", header.mapStamp, header.machineStamp);
        out.printf("RMS: %f\n", header.rmsDensityDeviation);
        out.printf("NLABL: %d\n", header.numberLabels);

        int nl = Math.min(HEADER_LABEL_NB_MAX, header.numberLabels);
        for (int i = 0; i < nl; i++) {
            out.printf("LABEL %d: %s\n", i, new String(header.labels[i]));
        }
    }

    /**
     * Raw header values in file order, filled by readHeader and read by the import and by
     * printHeader. Cell sizes stay in angstroms here; conversion to nm happens in readDataFloat.
     */
    private class Header {
        int nx;
        int ny;
        int nz;
        int mode;
        int nxStart;
        int nyStart;
        int nzStart;
        int mx; // grid intervals along each axis
        int my;
        int mz;
        float dxAngs; // cell size in angstroms along the three axes
        float dyAngs;
        float dzAngs;
        float xAngle; // crystal angle
        float yAngle;
        float zAngle;
        int mapColumns; // axis corresponding to columns
        int mapRows; // axis corresponding to rows
        int mapSections; // axis corresponding to sections
        float densityMin;
        float densityMax;
        float densityMean;
        int iSpaceGroup;
        int numSymmetryBytes;
        int[] extraData = new int[HEADER_EXTRAS];
        float xOrigin;
        float yOrigin;
        float zOrigin;
        int mapStamp; // "MAP " followed by a space
        int machineStamp;
        float rmsDensityDeviation;
        int numberLabels;
        byte[][] labels = new byte[HEADER_LABEL_NB_MAX][HEADER_LABEL_LEN_MAX];
        byte[] symmetries;

        Header() {
        }
    }

    /**
     * Dialog panel with one row per axis (axis label, text field, nm label) in a 3 by 3 grid. Each
     * field starts at 100, matching the constructor defaults, and its listener writes the parsed
     * value into the outer defaultDistance.
     */
    private class InputDefaultDistance {

        private JPanel dialogPanel = new JPanel();
        private JTextField jTextFieldDistanceX = new JTextField("100");
        private JTextField jTextFieldDistanceY = new JTextField("100");
        private JTextField jTextFieldDistanceZ = new JTextField("100");
        /**
         * Parses in the default locale, so the decimal separator follows the system setting. A
         * text that fails to parse leaves the previous value in place. A number followed by other
         * characters keeps only the leading number.
         */
        private NumberFormat numberFormat = NumberFormat.getInstance();

        public InputDefaultDistance() {
            dialogPanel.setLayout(new GridLayout(3, 3, 5, 5));
            dialogPanel.add(new JLabel("X")); //$NON-NLS-1$
            dialogPanel.add(jTextFieldDistanceX);
            jTextFieldDistanceX.getDocument().addDocumentListener(new SimpleDocumentListener() {

                @Override
                public void changedUpdate(DocumentEvent e) {
                    try {
                        defaultDistance[0] = numberFormat.parse(jTextFieldDistanceX.getText()).doubleValue();
                    } catch (Exception ex) {
                    }
                }
            });
            dialogPanel.add(new JLabel("nm")); //$NON-NLS-1$
            dialogPanel.add(new JLabel("Y")); //$NON-NLS-1$
            dialogPanel.add(jTextFieldDistanceY);
            jTextFieldDistanceY.getDocument().addDocumentListener(new SimpleDocumentListener() {

                @Override
                public void changedUpdate(DocumentEvent e) {
                    try {
                        defaultDistance[1] = numberFormat.parse(jTextFieldDistanceY.getText()).doubleValue();
                    } catch (Exception ex) {
                    }
                }
            });
            dialogPanel.add(new JLabel("nm")); //$NON-NLS-1$
            dialogPanel.add(new JLabel("Z")); //$NON-NLS-1$
            dialogPanel.add(jTextFieldDistanceZ);
            jTextFieldDistanceZ.getDocument().addDocumentListener(new SimpleDocumentListener() {

                @Override
                public void changedUpdate(DocumentEvent e) {
                    try {
                        defaultDistance[2] = numberFormat.parse(jTextFieldDistanceZ.getText()).doubleValue();
                    } catch (Exception ex) {
                    }
                }
            });
            dialogPanel.add(new JLabel("nm")); //$NON-NLS-1$
        }

        /**
         * Returns the panel that importMRC passes as the message of showConfirmDialog.
         */
        public JComponent getComponent() {
        return dialogPanel;
    }
}

}
