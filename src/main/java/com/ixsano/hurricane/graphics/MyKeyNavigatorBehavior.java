/*
 * Java 3D behavior that steers a transform group from the keyboard: each key press is turned into
 * a one-step transform that is multiplied onto the group's current transform. initialize arms the
 * first key wakeup, and processStimulus reads the group's transform, composes the step, writes it
 * back and re-arms the wakeup. Shared scratch transforms are reused between stimuli rather than
 * allocated per key.
 */
package com.ixsano.hurricane.graphics;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.vecmath.Vector3f;

/** Keyboard behavior which rotates, scales and moves the interest view
 *  transform group. Alt or Meta switches from rotation to translation,
 *  Shift selects the fast step sizes.
 */

class MyKeyNavigatorBehavior extends Behavior
{
	private TransformGroup interView;
	private Transform3D currentTransform = new Transform3D();
	private Transform3D moveIt = new Transform3D();
	private WakeupOnAWTEvent keyEvent =
		new WakeupOnAWTEvent(KeyEvent.KEY_PRESSED);

	/**
	 * Rotation steps in radians: Shift gives 0.1, otherwise 0.01.
	 */
	private static final double ANGF = 0.1;
	private static final double ANGS = 0.01;
	/**
	 * Scale factors for '+' and '-'; they are not inverses, so '+' then '-' leaves 1.05 * 0.95 =
	 * 0.9975 rather than 1.
	 */
	private static final double SCAP = 1.05;
	private static final double SCAM = 0.95;
	private static final float INCF = 0.01f;
	private static final float INCS = 0.001f;

	/**
	 * Entry order is z+, z-, y+, y-, x+, x-; the translation switch in processStimulus indexes by
	 * this order.
	 */
	private static final Vector3f[] incVecFast = {
	    new Vector3f(0.0f, 0.0f, INCF),   // z-axis +
		new Vector3f(0.0f, 0.0f, -INCF),  // z-axis -
		new Vector3f(0.0f, INCF, 0.0f),   // y-axis +
		new Vector3f(0.0f, -INCF, 0.0f),  // y-axis -
		new Vector3f(INCF, 0.0f, 0.0f),   // x-axis +
		new Vector3f(-INCF, 0.0f, 0.0f) }; // x-axis -

	private static final Vector3f[] incVecSlow = {
		new Vector3f(0.0f, 0.0f, INCS),   // z-axis +
		new Vector3f(0.0f, 0.0f, -INCS),  // z-axis -
		new Vector3f(0.0f, INCS, 0.0f),   // y-axis +
		new Vector3f(0.0f, -INCS, 0.0f),  // y-axis -
		new Vector3f(INCS, 0.0f, 0.0f),   // x-axis +
		new Vector3f(-INCS, 0.0f, 0.0f) }; // x-axis -

	MyKeyNavigatorBehavior(TransformGroup interView)
	{
		this.interView = interView;
	}

	public void initialize()
	{
		// Without this first wakeup condition processStimulus would never run.
		wakeupOn(keyEvent);
	}

	public void processStimulus(Enumeration criteria)
	{
	    AWTEvent[] events = keyEvent.getAWTEvent();

		// Resetting to identity means a key with no case leaves the view unchanged.
		moveIt.setIdentity();
		interView.getTransform(currentTransform);

		// Modifier state is read from the first event only and applied to every event in the
		// batch.
		InputEvent evt = (InputEvent) events[0];
		// In translation mode only arrows and Page Up/Down act; '+', '-', Home and '=' are
		// ignored.
		boolean transmode = evt.isAltDown() || evt.isMetaDown();
		double angle = evt.isShiftDown() ? ANGF : ANGS;
		Vector3f[] incVec = evt.isShiftDown() ? incVecFast : incVecSlow;
	    int kcode;
	    for (int i = 0; i < events.length; i++)
	    {
			kcode = ((KeyEvent)events[i]).getKeyCode();
		    if (!transmode)
		    {
				switch(kcode)
				{
				// rotate the interest view part
				case KeyEvent.VK_UP:
				case KeyEvent.VK_KP_UP:
				    // rotX, rotY and rotZ replace the whole matrix, so with several events in one
				    // batch only the last rotation takes effect.
				    moveIt.rotX(angle);
					break;
				case KeyEvent.VK_DOWN:
				case KeyEvent.VK_KP_DOWN:
				    moveIt.rotX(-angle);
					break;
				case KeyEvent.VK_RIGHT:
				case KeyEvent.VK_KP_RIGHT:
					moveIt.rotY(angle);
					break;
				case KeyEvent.VK_LEFT:
				case KeyEvent.VK_KP_LEFT:
					moveIt.rotY(-angle);
					break;
				case KeyEvent.VK_PAGE_UP:
					moveIt.rotZ(angle);
					break;
				case KeyEvent.VK_PAGE_DOWN:
					moveIt.rotZ(-angle);
					break;
				case KeyEvent.VK_HOME:
				case KeyEvent.VK_EQUALS:
					// Clearing the current transform returns the view to its starting pose once
					// the identity step is applied below.
					currentTransform.setIdentity();
					break;
				default:
					switch (((KeyEvent)events[i]).getKeyChar())
					{
					// scale the interest view up
					case '+':
						moveIt.setScale(SCAP);
						break;
					// scale the interest view down
					case '-':
						moveIt.setScale(SCAM);
						break;
					default:
						break;
					}
				}
			}
			else
			{
				switch(kcode)
				{
				// move the interView
				case KeyEvent.VK_UP:
				case KeyEvent.VK_KP_UP:
					moveIt.setTranslation(incVec[2]); // (0, +, 0)
					break;
				case KeyEvent.VK_DOWN:
				case KeyEvent.VK_KP_DOWN:
					moveIt.setTranslation(incVec[3]); // (0, -, 0)
					break;
				case KeyEvent.VK_RIGHT:
				case KeyEvent.VK_KP_RIGHT:
					moveIt.setTranslation(incVec[4]); // (+, 0, 0)
					break;
				case KeyEvent.VK_LEFT:
				case KeyEvent.VK_KP_LEFT:
					moveIt.setTranslation(incVec[5]); // (-, 0, 0)
					break;
				case KeyEvent.VK_PAGE_UP:
					moveIt.setTranslation(incVec[0]); // (0, 0, +)
					break;
				case KeyEvent.VK_PAGE_DOWN:
					moveIt.setTranslation(incVec[1]); // (0, 0, -)
					break;
				}
			}
		}
		// Post-multiplying applies the step in the group's own rotated frame, so Up always tilts
		// about the view's local x axis.
		currentTransform.mul(moveIt);
		interView.setTransform(currentTransform);
		// Re-arming is required; otherwise the behavior reacts to a single key press only.
		wakeupOn(keyEvent);
	}
}
