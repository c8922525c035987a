/*
 * Tests that each input tab starts from an InputData and writes its edits back into it. Each test
 * builds its own InputData and tab, drives the tab's table models, button handlers or text fields
 * directly, then checks the data objects or the field text. The Config built once before all tests
 * is shared, and the trajectory test changes its values for any test that runs after it.
 */
package com.ixsano.hurricane.gui;

import static org.junit.Assert.*;

import com.ixsano.hurricane.compound.Atom;
import com.ixsano.hurricane.compound.Compound;
import com.ixsano.hurricane.compound.Element;
import com.ixsano.hurricane.data.InputData;
import com.ixsano.hurricane.sample.Precipitate;

import com.ixsano.hurricane.init.Config;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

import org.junit.BeforeClass;
import org.junit.Test;

/** The input tabs, each built on an InputData as GridBuilderFrame builds them. */
public class InputTabsTest
{
	@BeforeClass
	public static void loadConfig()
	{
		new Config();
	}

	@Test
	public void compoundEditedThroughItsTable() throws Exception
	{
		InputData data = new InputData("t");
		JCompoundFrame tab = new JCompoundFrame(data);
		tab.newCompound();
		JCompound jc = (JCompound) tab.jcompounds.get(0);
		// Each add appends a row; only row 0 is given a symbol, so row 1 keeps the symbol the add
		// gave it, which the Zn assertion below expects.
		jc.jButtonAdd_actionPerformed(null);
		jc.jButtonAdd_actionPerformed(null);
		jc.elementModel.setValueAt("Fe", 0, 0);
		jc.elementModel.setValueAt("0.7", 0, 1);
		jc.elementModel.setValueAt("0.3", 1, 1);
		// The fractions 0.7 and 0.3 already sum to 1, so normalizing must leave them as typed.
		jc.jButtonNormalize_actionPerformed(null);

		Compound c = data.getCompoundByIndex(0);
		Element[] e = c.getElementList();
		assertEquals("Fe", e[0].getAtom().symbol);
		assertEquals("Zn", e[1].getAtom().symbol);
		assertEquals(0.7, e[0].getWeightFraction(), 1e-9);
		assertEquals(0.3, e[1].getWeightFraction(), 1e-9);
		// Density of the mixture must lie strictly below that of pure iron, 7.874.
		assertTrue(c.getDensity() > 7 && c.getDensity() < 7.874);

		// Selecting row 1 makes remove take out the second element, leaving iron alone, whose
		// density is then exactly 7.874.
		jc.jTable1.setRowSelectionInterval(1, 1);
		jc.jButtonRemove_actionPerformed(null);
		assertEquals(1, c.numberOfElements());
		assertEquals(7.874, c.getDensity(), 0);
	}

	@Test
	public void xRayLineKeepsItsOwnFactorAcrossLineAndEnergyChanges() throws Exception
	{
		InputData data = new InputData("t");
		Compound cu = new Compound("Cu");
		cu.addElement(new Element(new Atom("Cu")));
		data.addCompound(cu);
		JXRayTable lines = new JBeamFrame(data).jXRayLines;
		// the lines of an X-ray already there are chosen from a list
		assertTrue(((DefaultCellEditor) lines.jTable1.getCellEditor(0, 1)).getComponent() instanceof JComboBox);
		JXRayTable.ElementTableModel table = lines.elementModel;
		assertEquals("K", table.getValueAt(0, 1));
		// Column 1 holds the line and column 2 its factor.
		table.setValueAt(5, 0, 2);
		assertEquals(5, table.getValueAt(0, 2));

		// a line that was not selected before starts at factor 1
		table.setValueAt("L", 0, 1);
		assertEquals(1, table.getValueAt(0, 2));
		table.setValueAt("K", 0, 1);
		table.setValueAt(5, 0, 2);
		// After the voltage is set to 5000, the row shows L at factor 1: the factor 5 given to K
		// is not carried over to L.
		data.getBeam().setAccVol(5000);
		assertEquals("L", table.getValueAt(0, 1));
		assertEquals(1, table.getValueAt(0, 2));
	}

	@Test
	public void sampleAndComputationTabsStartFromTheData()
	{
		InputData data = new InputData("t");
		assertEquals("10", new JSampleFrame(data).jTextFieldSizeX.getText());
		JComputationFrame computation = new JComputationFrame(data);
		assertEquals(String.valueOf(data.getComputation().getEnergyCutoff()),
			computation.jTextFieldEnergyCutoff.getText());
	}

	@Test
	public void beamTabShowsTheEnergyRangeOfTheComputation()
	{
		InputData data = new InputData("t");
		data.getComputation().setEnergyRange(100, 20000);
		// The range 100 to 20000 eV is shown with the upper end in keV, as "100 eV - 20 keV".
		assertEquals("100 eV - 20 keV", new JBeamFrame(data).jComboBoxEnergyRange.getSelectedItem());
	}

	@Test
	public void beamDiameterKeepsItsTenths()
	{
		InputData data = new InputData("t");
		new JBeamFrame(data).jTextFieldDiameter.setText("2.7");
		// The diameter is stored in tenths as an integer, so 2.7 becomes 27, and a new tab turns
		// it back into "2.7".
		assertEquals(27, data.getBeam().getSize());
		assertEquals("2.7", new JBeamFrame(data).jTextFieldDiameter.getText());
	}

	@Test
	public void trajectoryRangeFromTheSettingsIsShownAsSaved()
	{
		Config.setFirstTrajectory(20);
		Config.setLastTrajectory(20);
		JComputationFrame tab = new JComputationFrame(new InputData("t"));
		assertEquals("20", tab.jTextFieldTrajectoriesLast.getText());
		// Building the tab must leave the saved last trajectory unchanged.
		assertEquals(20, Config.getLastTrajectory());
	}

	@Test
	public void fractionalValuesSurviveTheirFields()
	{
		InputData data = new InputData("t");
		// The tab is built before the values change, so they pass through its fields and must keep
		// their fractions.
		new JBeamFrame(data);
		data.getBeam().setOriginX(12.5);
		data.getBeam().setAccVol(20000);
		assertEquals(12.5, data.getBeam().getOriginX(), 0);

		Precipitate p = new Precipitate();
		p.setDiameter(0.25);
		p.setDistributionPositionDistance(new double[] {2.5, 2.5, 2.5});
		data.getSample().addShape(p);
		new JPrecipitate(data, 0);
		// Building the precipitate tab must not round 0.25.
		assertEquals(0.25, p.getDiameter(), 0);
		new JDistribParameters().setPrecipitate(p);
		assertEquals(2.5, p.getDistributionPositionDistance(new double[3])[0], 0);
	}
}
