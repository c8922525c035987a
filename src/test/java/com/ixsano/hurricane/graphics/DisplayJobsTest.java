/*
 * Exercises the display classes. It covers the trajectory viewer's status line, wheel zoom on the
 * 2D plot, the 3D sample view and its legend, Sample3D's clip planes, compound colours and
 * cylinder orientation, and an animated plot with no data. Some tests read private Sample3D fields
 * by name through reflection, so renaming objClip or objSample breaks them.
 */
package com.ixsano.hurricane.graphics;

import static org.junit.Assert.*;

import com.ixsano.hurricane.compound.Atom;
import com.ixsano.hurricane.compound.Compound;
import com.ixsano.hurricane.compound.Element;
import com.ixsano.hurricane.data.InputData;
import com.ixsano.hurricane.init.Config;
import com.ixsano.hurricane.sample.Precipitate;

import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.lang.reflect.Field;
import javax.media.j3d.ModelClip;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

import org.junit.BeforeClass;
import org.junit.Test;

public class DisplayJobsTest
{
	/** Two trajectories as the engine writes them: x y z, z = minus the depth, a blank line after each. */
	private static final String TRAJECTORIES =
		"0.000000 0.000000 -0.000000\n1.500000 0.000000 -2.000000\n3.000000 1.000000 -4.500000\n\n"
		+ "0.000000 0.000000 -0.000000\n-2.000000 0.500000 -1.000000\n-2.500000 1.000000 0.000000\n\n";

	@BeforeClass
	public static void loadConfig()
	{
		new Config();
	}

	@Test
	public void viewerBuiltOffTheEventThreadShowsTheStatus() throws Exception
	{
		File f = File.createTempFile("xeyeze", ".dat");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write(TRAJECTORIES);
		w.close();
		DisplayTrajectoryFrame frame = new DisplayTrajectoryFrame(f.getPath(), false);
		// Two trajectories of three points each give an average of 3 points.
		String expected = "2 Trajectories  -  #pts (average): 3";
		for (int i = 0; i < 100 && !expected.equals(frame.status_.getText()); i++)
			Thread.sleep(50);
		assertEquals(expected, frame.status_.getText());
		// z is minus the depth
		Curve2DList xz = frame.tl_.mapToCurves(Trajectory.MappingType_XZ);
		// The deepest point, z -4.5, gives the largest y of 4.5 and the surface points give 0. The
		// second trajectory's -2.5 is the smallest x.
		assertEquals(0, xz.yMin(), 0);
		assertEquals(4.5, xz.yMax(), 0);
		assertEquals(-2.5, xz.xMin(), 0);
		frame.dispose();
	}

	@Test
	public void wheelZoomSurvivesTheRepaint()
	{
		TrajectoryList list = new TrajectoryList();
		list.read(new StringReader(TRAJECTORIES));
		DisplayCurve2DList plot = new DisplayCurve2DList(list.mapToCurves(Trajectory.MappingType_XZ));
		plot.setSize(400, 300);
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		// The first paint sets the data range that the zoom then works on.
		plot.paint(image.getGraphics());
		double width = plot.data_X1 - plot.data_X0;
		// One wheel event of 3 units at the plot centre, then a repaint; a width 2% smaller shows
		// the zoom survives the repaint.
		plot.dispatchEvent(new MouseWheelEvent(plot, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 200, 150, 0,
			false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
		plot.paint(image.getGraphics());
		assertEquals(width * 0.98, plot.data_X1 - plot.data_X0, 1e-9);
	}

	private static InputData sample(int compounds)
	{
		InputData data = new InputData("t");
		for (int i = 0; i < compounds; i++) {
			Compound c = new Compound("c" + i);
			data.addCompound(c);
		}
		// Background index 1 is the first compound; with no compounds it is 0.
		data.getSample().setBackgroundCompoundIndex(compounds > 0 ? 1 : 0);
		data.getDetector().setTakeOff(0, Math.PI / 2);
		return data;
	}

	private static int legendEntries(Container c)
	{
		int n = 0;
		// Counts JCompoundColor entries at any depth of nesting.
		for (Component child : c.getComponents())
			n += child instanceof JCompoundColor ? 1 : child instanceof Container ? legendEntries((Container) child) : 0;
		return n;
	}

	@Test
	public void sampleViewIsBuiltAndRebuiltForSmallAndPrecipitateSamples() throws Exception
	{
		InputData data = sample(0);
		JDisplaySample3D view = new JDisplaySample3D(data);
		view.setSize(300, 300);
		view.show();
		// Changing the range after show, and then changing it back, runs the view's rebuild.
		data.getSample().setRangeX(12);
		data.getSample().setRangeX(10);

		InputData withShapes = sample(2);
		Precipitate p = new Precipitate();
		// Compound index 2 is the second of the two compounds; the first is the background.
		p.setCompoundIndex(2);
		p.setDiameter(4);
		withShapes.getSample().addShape(p);
		JDisplaySample3D second = new JDisplaySample3D(withShapes);
		second.show();
		withShapes.getSample().setRangeZ(20);
		// the legend: the minor entry, then one per compound
		assertEquals(1, legendEntries(view.getContentPane()));
		// The legend has one more entry than there are compounds: 1 with none, 3 with two.
		assertEquals(3, legendEntries(second.getContentPane()));
		view.dispose();
		second.dispose();
	}

	@Test
	public void clipPlanesCutEveryFaceOfTheBox() throws Exception
	{
		Sample3D s = new Sample3D(SimpleUniverse.getPreferredConfiguration());
		InputData data = sample(1);
		s.resetSceneGraph();
		data.getSample().render(s, data);
		Field f = Sample3D.class.getDeclaredField("objClip");
		f.setAccessible(true);
		Vector4d[] planes = new Vector4d[6];
		for (int i = 0; i < 6; i++) {
			planes[i] = new Vector4d();
			((ModelClip) f.get(s)).getPlane(i, planes[i]);
		}
		// Each point lies 1 outside a different face of the box this test expects, with x and y
		// from -5 to 5 and z from 0 to 10.
		double[][] outside = {{6, 0, 5}, {-6, 0, 5}, {0, 6, 5}, {0, -6, 5}, {0, 0, 11}, {0, 0, -1}};
		for (double[] p : outside) {
			boolean clipped = false;
			// A point is clipped when it lies on the positive side of any plane, where ax + by +
			// cz + d > 0.
			for (Vector4d pl : planes)
				clipped |= pl.x * p[0] + pl.y * p[1] + pl.z * p[2] + pl.w > 0;
			assertTrue(p[0] + " " + p[1] + " " + p[2], clipped);
		}
		// The box centre (0, 0, 5) must lie on the non-positive side of all six planes.
		for (Vector4d pl : planes)
			assertTrue(pl.w + pl.z * 5 <= 0);
	}

	@Test
	public void compoundsPastThePaletteTakeTheirLegendColour()
	{
		Sample3D s = new Sample3D(SimpleUniverse.getPreferredConfiguration());
		// Index 0 of the palette is never used for a compound in this test.
		Color[] colors = {Color.ORANGE, Color.CYAN, Color.RED, Color.GREEN};
		s.setColors(colors);
		// the table grows as far as a compound far past its end
		for (int i : new int[] {1, 2, 3, 4, 5, 6, 7, 8, 40}) {
			Color3f c = new Color3f();
			s.getCompound3DAppearance(i).getMaterial().getDiffuseColor(c);
			// Compound i takes colour 1 + (i - 1) mod 3, cycling over the last three: compound 4
			// gets CYAN again, and compound 40 gets 1 + 39 mod 3 = 1, also CYAN.
			assertEquals(new Color3f(colors[1 + (i - 1) % 3]), c);
		}
	}

	@Test
	public void cylinderAlongMinusYPointsDown() throws Exception
	{
		Sample3D s = new Sample3D(SimpleUniverse.getPreferredConfiguration());
		s.resetSceneGraph();
		s.CompoundCylinder(0, 0, 0, 0, -3, 0, 1, 1);
		Field f = Sample3D.class.getDeclaredField("objSample");
		f.setAccessible(true);
		// objSample's first child is the translation group, whose first child holds the cylinder's
		// rotation.
		TransformGroup translation = (TransformGroup) ((TransformGroup) f.get(s)).getChild(0);
		Transform3D rotation = new Transform3D();
		((TransformGroup) translation.getChild(0)).getTransform(rotation);
		Vector3d up = new Vector3d(0, 1, 0);
		rotation.transform(up);
		// The rotation maps (0, 1, 0) to y -1, so the cylinder points down.
		assertEquals(-1, up.y, 1e-9);
	}

	@Test
	public void animatedPlotOfNoTrajectoryPaints()
	{
		DisplayCurve2DList plot = new DisplayCurve2DList(new TrajectoryList().mapToCurves(Trajectory.MappingType_XZ));
		// A display time of 2 starts the animation timer, which the test stops at the end. The
		// test passes when painting an empty list throws nothing.
		plot.setDisplayTime(2);
		plot.setSize(400, 300);
		plot.paint(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
		plot.timer_.stop();
	}
}
