/*
 * Tests the import tool's converters. CSV beam points become one .hif input file per point, and an
 * MRC voxel stack plus a CSV compound list become an InputData whose sample is rendered back into
 * shapes for checking. Helpers write temporary CSV and MRC files. Jobs that open a dialog run on a
 * second thread so the test can close the dialog and then join.
 */
package com.ixsano.hurricane.app.gridimport;

import static org.junit.Assert.*;

import com.ixsano.hurricane.compound.Compound;
import com.ixsano.hurricane.compound.Element;
import com.ixsano.hurricane.data.InputData;
import com.ixsano.hurricane.init.Config;
import com.ixsano.hurricane.sample.ShapeRenderer;

import java.awt.Window;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImportJobsTest
{
	@BeforeClass
	public static void loadConfig()
	{
		new Config();
	}

	private static File write(String name, String text) throws Exception
	{
		File f = new File(System.getProperty("java.io.tmpdir"), name);
		// Removed when the JVM exits; a repeated name such as compounds.csv is overwritten by each
		// call.
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	@Test
	public void beamPointsGiveOneHifPerPointWithItsOriginAndTilt() throws Exception
	{
		File template = File.createTempFile("template", ".hif");
		template.deleteOnExit();
		InputData t = new InputData("t");
		t.setSampleTilt(0.1);
		// The template's tilt of 0.1 is what a point without a third column keeps.
		t.saveToFile(template.getPath());
		DefaultListModel out = new DefaultListModel();
		// a fresh base folder, which has no batch folder yet
		String base = Config.getBasePath();
		// Creating and then deleting a temp file yields a unique path that does not exist on disk.
		File fresh = File.createTempFile("base", "");
		fresh.delete();
		Config.setBasePath(fresh.getPath());
		try {
			// Each CSV row is x,y with an optional tilt in degrees. 1,-2 gives pts_x1_y_2.hif,
			// with the minus written as an underscore. 10,5,30 gives origin (10, 5) and a tilt of
			// 30 degrees, which is pi/6 radians.
			new ImportCSVBeamPoints(null, write("pts.csv", "1,-2\n10,5,30\n-4,15\n"), template, out).importCSVAndCreateHIF();
		} finally {
			// Restoring in finally keeps a failing import from leaving the temp base path set for
			// later tests.
			Config.setBasePath(base);
		}

		String batch = fresh.getPath() + File.separator + "batch" + File.separator;
		assertEquals(3, out.size());
		assertEquals(batch + "pts_x1_y_2.hif", out.get(0));
		assertEquals(batch + "pts_x10_y5_t30.hif", out.get(1));
		InputData second = new InputData("r");
		assertEquals(0, second.readFromFile((String) out.get(1)));
		assertEquals(10, second.getBeam().getOriginX(), 0);
		assertEquals(5, second.getBeam().getOriginY(), 0);
		assertEquals(Math.PI / 6, second.getSampleTilt(), 1e-12);
		// the batch manager puts its folder in front of the root name
		assertEquals("pts_x10_y5_t30", second.getOutputRootFileName());
		InputData third = new InputData("r");
		assertEquals(0, third.readFromFile((String) out.get(2)));
		// The third row has no tilt column, so the template's tilt stays.
		assertEquals(0.1, third.getSampleTilt(), 1e-12);
	}

	/** An MRC stack: 1024-byte header with the "MAP " stamp, then the voxels, x fastest. */
	private static File mrc(int mode, float cellAngs, int nx, int ny, int nz, float... voxels) throws Exception
	{
		// The header is a fixed 1024 bytes. The buffer has room for 4 bytes per voxel, enough for
		// any mode, and only the bytes up to position are written out.
		ByteBuffer b = ByteBuffer.allocate(1024 + voxels.length * 4).order(ByteOrder.LITTLE_ENDIAN);
		// Words in order: nx, ny, nz, mode, three start indices of 0, then the interval counts mx,
		// my, mz equal to nx, ny, nz, then the cell lengths in angstroms as cellAngs times each
		// count.
		b.putInt(nx).putInt(ny).putInt(nz).putInt(mode).putInt(0).putInt(0).putInt(0);
		b.putInt(nx).putInt(ny).putInt(nz).putFloat(cellAngs * nx).putFloat(cellAngs * ny).putFloat(cellAngs * nz);
		// Offset 208 is the MAP stamp word of the MRC2014 header.
		b.position(208);
		b.put("MAP ".getBytes());
		b.position(1024);
		for (float v : voxels) {
			// Mode 0 stores one byte per voxel, mode 1 a 16-bit integer, any other mode a 32-bit
			// float.
			if (mode == 0) b.put((byte) v);
			else if (mode == 1) b.putShort((short) v);
			else b.putFloat(v);
		}
		File f = File.createTempFile("stack", ".mrc");
		f.deleteOnExit();
		DataOutputStream o = new DataOutputStream(new FileOutputStream(f));
		o.write(b.array(), 0, b.position());
		o.close();
		return f;
	}

	/**
	 * Rows are separated by semicolons, one field each for name, level, density, element and
	 * weight fraction. The row with empty name, level and density adds a second element, Z 28, to
	 * the particle compound, giving it the weight fractions 0.7 and 0.3. Level-0 voxels give the
	 * background and level-1 voxels give compound 2.
	 */
	private static final String COMPOUNDS = "matrix;0;2.33;Si;1\nparticle;1;7.87;Fe;0.7\n;;;28;0.3\nnone;5;1;C;1;4,5;6\n";

	/** Imports a stack as the tool does and returns the shapes that the sample renders. */
	private static List<String> importAndRender(File stack, InputData data) throws Exception
	{
		DefaultListModel out = new DefaultListModel();
		// The compound import returns the level table that the MRC import needs, so it runs first.
		ArrayList<ImportCSVCompounds.CompoundLevels> levels =
			new ImportCSVCompounds(null, write("compounds.csv", COMPOUNDS), out).importCSVCompounds(data);
		new ImportMRC(null, stack, out).importMRC(levels, data);
		assertTrue(new File((String) out.get(0)).isFile());
		final List<String> shapes = new ArrayList<String>();
		// Only rhomboedra are recorded, as compound index, origin and x edge length; the other
		// shape callbacks are ignored.
		data.getSample().render(new ShapeRenderer() {
			public void CompoundMatrix(double x0, double y0, double z0, double x1, double y1, double z1, int bg) { }
			public void CompoundSphere(double x, double y, double z, double r, int c) { }
			public void CompoundCylinder(double x, double y, double z, double a, double b, double l, double az, int c) { }
			public void InterceptLimits(double x0, double y0, double z0, double x1, double y1, double z1) { }
			public void CompoundRhomboedra(double[] o, double[] a, double[] b, double[] c, int compound) {
				shapes.add(compound + " @" + round(o[0]) + "," + round(o[1]) + "," + round(o[2]) + " x" + round(a[0]));
			}
		}, data);
		return shapes;
	}

	private static double round(double v)
	{
		// Rounds to three decimals, so float noise in origins such as -0.35 does not break the
		// string comparisons.
		return Math.round(v * 1000) / 1000.0;
	}

	@Test
	public void mrcStackGivesCompoundsBackgroundAndVoxelRuns() throws Exception
	{
		InputData data = new InputData("mrc");
		// two layers of 4 x 2: runs within a row, a lone voxel after a gap, a row that ends full
		List<String> shapes = importAndRender(mrc(0, 10, 4, 2, 2,
			0, 1, 1, 0,  1, 0, 0, 1,
			1, 1, 1, 1,  0, 0, 1, 0), data);
		// The matrix background counts among the three compounds; the level-0 voxels add no shape.
		assertEquals(3, data.numberOfCompounds());
		assertEquals(1, data.getSample().getBackgroundCompoundIndex());
		assertEquals(1, data.getSample().numberOfShapes());
		Element[] fe = data.getCompoundByIndex(1).getElementList();
		assertEquals(0.7, fe[0].getWeightFraction(), 1e-12);
		assertEquals(0.3, fe[1].getWeightFraction(), 1e-12);
		// 10 angstroms per voxel is 1 nm, so unit x is 1.0.
		assertEquals(1.0, data.getSample().getUnitX(), 1e-6);
		// Origins are each run's lower corner in nm, with x and y centred on the stack and z
		// counted from 0. Layer 0, row 0 has voxels 1 and 2 set, so its run starts at x -2 + 1 =
		// -1, at y -1, with length 2. The full first row of layer 1 gives one run of 4 at z 1.
		assertEquals("[2 @-1.0,-1.0,0.0 x2.0, 2 @-2.0,0.0,0.0 x1.0, 2 @1.0,0.0,0.0 x1.0, "
			+ "2 @-2.0,-1.0,1.0 x4.0, 2 @0.0,0.0,1.0 x1.0]", shapes.toString());
	}

	@Test
	public void sixteenBitAndFloatStacksAndLevelRangesAreRead() throws Exception
	{
		// 7 A per voxel: three layers of 0.7 nm, the last one kept
		InputData data = new InputData("mrc16");
		List<String> shapes = importAndRender(mrc(1, 7, 2, 1, 3, 0, 1, 0, 0, 1, 1), data);
		// The 2 x 1 stack spans x -0.7 to 0.7 and y -0.35 to 0.35. Layer 0's second voxel starts
		// at x 0. Layer 1 is empty. Layer 2's full row starts at z 2 x 0.7 = 1.4 with length 1.4.
		assertEquals("[2 @0.0,-0.35,0.0 x0.7, 2 @-0.7,-0.35,1.4 x1.4]", shapes.toString());

		InputData floats = new InputData("mrcf");
		// The float voxel 5.5 maps to compound 3 and the voxel 1 to compound 2, so the two runs of
		// length 1 carry different compounds.
		shapes = importAndRender(mrc(2, 10, 2, 1, 1, 5.5f, 1), floats);
		// Two compounds appear in these runs and two shapes are counted, as one compound and one
		// shape were in the 8-bit test.
		assertEquals(2, floats.getSample().numberOfShapes());
		assertEquals("[3 @-1.0,-0.5,0.0 x1.0, 2 @0.0,-0.5,0.0 x1.0]", shapes.toString());
	}

	/** Runs the job on another thread, closes the dialog that it opens and gives that dialog's title. */
	private static String closingItsDialog(final Callable<?> job) throws Exception
	{
		// The job runs off the test thread so the test can find and close its dialog; any
		// exception it throws is kept in failure and asserted null after the join.
		final Exception[] failure = new Exception[1];
		Thread t = new Thread() {
			public void run() {
				try { job.call(); } catch (Exception e) { failure[0] = e; }
			}
		};
		t.start();
		JDialog dialog = null;
		// Polls up to 5 seconds (200 x 25 ms); the last showing JDialog found in a scan wins.
		for (int i = 0; i < 200 && dialog == null; i++) {
			Thread.sleep(25);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) dialog = (JDialog) w;
		}
		assertNotNull(dialog);
		final JDialog shown = dialog;
		// The dialog is disposed on the event thread, and the call waits until that is done.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() { shown.dispose(); }
		});
		t.join(10000);
		assertNull(failure[0]);
		return shown.getTitle();
	}

	@Test
	public void stackWithoutCellSizeOrIntervalCountAsksForThePixelDistance() throws Exception
	{
		// a cell size of 10 A per voxel, but no interval counts
		File noIntervals = mrc(0, 10, 2, 1, 1, 1, 1);
		RandomAccessFile header = new RandomAccessFile(noIntervals, "rw");
		// Offset 28 holds the interval counts mx, my and mz; zeroing those 12 bytes leaves the
		// cell size but no counts to divide it by.
		header.seek(28);
		header.write(new byte[12]);
		header.close();
		// The first stack has a cell size of 0. In both cases the import asks for the pixel
		// distance, and after the dialog closes unit x is 100 and the two-voxel range is 2 x 100 =
		// 200.
		for (final File stack : new File[] {mrc(0, 0, 2, 1, 1, 1, 1), noIntervals}) {
			final InputData data = new InputData("nocell");
			closingItsDialog(() -> importAndRender(stack, data));
			assertEquals(100, data.getSample().getUnitX(), 0);
			assertEquals(200, data.getSample().getRangeX(), 0);
		}
	}

	@Test
	public void truncatedStackIsReportedAndNotListed() throws Exception
	{
		InputData data = new InputData("cut");
		DefaultListModel out = new DefaultListModel();
		ArrayList<ImportCSVCompounds.CompoundLevels> levels =
			new ImportCSVCompounds(null, write("compounds.csv", COMPOUNDS), out).importCSVCompounds(data);
		// four voxels in the header, two in the file
		File cut = mrc(0, 10, 2, 2, 1, 1, 1);
		// The header promises 2 x 2 x 1 = 4 voxels but only 2 bytes follow it. The import must
		// report this in a dialog with that title and add nothing to the output list.
		assertEquals("Invalid MRC file (too short)!", closingItsDialog(() -> {
			new ImportMRC(null, cut, out).importMRC(levels, data);
			return null;
		}));
		assertEquals(0, out.size());
	}

	@Test
	public void invalidHeaderIsRefused() throws Exception
	{
		File bad = mrc(7, 10, 1, 1, 1, 0);
		// readHeader gives null for a header whose mode word is 7.
		assertNull(new ImportMRC(null, bad, new DefaultListModel()).readHeader(false));
	}
}
