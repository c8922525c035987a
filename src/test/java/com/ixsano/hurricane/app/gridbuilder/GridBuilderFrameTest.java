/*
 * Checks that GridBuilderFrame's toolbar actions persist state. Action 1 stores the input and
 * action 0 in a new frame reads it back. Action 2 writes the Config settings to the user
 * preferences.
 */
package com.ixsano.hurricane.app.gridbuilder;

import static org.junit.Assert.*;

import com.ixsano.hurricane.compound.Atom;
import com.ixsano.hurricane.compound.Compound;
import com.ixsano.hurricane.compound.Element;
import com.ixsano.hurricane.init.Config;

import java.util.prefs.Preferences;

import org.junit.Test;

public class GridBuilderFrameTest
{
	@Test
	public void saveThenRestoreInANewStartBringsTheInputBack() throws Exception
	{
		GridBuilderFrame saved = new GridBuilderFrame();
		Compound c = new Compound("brass");
		c.addElement(new Element(new Atom("Cu")));
		saved.myData.addCompound(c);
		saved.myData.getSample().setRangeX(12.5);
		saved.myData.getSample().setUnitY(0.4);
		saved.myData.getBeam().setOriginX(12.5);
		// Index 1 stores the input; the second frame below reads it back with index 0.
		saved.tbmActionPerformed(1, null);

		GridBuilderFrame restored = new GridBuilderFrame();
		restored.tbmActionPerformed(0, null);
		assertEquals("brass", restored.myData.getCompoundByIndex(0).getSymbol());
		assertEquals(12.5, restored.myData.getSample().getRangeX(), 0);
		assertEquals(0.4, restored.myData.getSample().getUnitY(), 0);
		assertEquals(12.5, restored.myData.getBeam().getOriginX(), 0);
	}

	@Test
	public void saveConfigWritesTheSettingsForTheNextStart() throws Exception
	{
		GridBuilderFrame frame = new GridBuilderFrame();
		Config.setLastTrajectory(42);
		// with the stored settings gone, only Save Config writes them again
		Preferences.userRoot().node("samx/hurricane").removeNode();
		// The node was just removed, so the later check can only see 42 if this action wrote it.
		frame.tbmActionPerformed(2, null);
		// The assertion relies on constructing Config to read the stored settings back into its
		// static values.
		new Config();
		assertEquals(42, Config.getLastTrajectory());
	}
}
