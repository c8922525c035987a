package com.ixsano.hurricane.event;

import java.util.EventListener;

/*
 * BeamListener.java
 *
 * This is a template for any class that must listen to changes in Beam.
 */

public interface BeamListener extends EventListener
{

  /*
   * Create template function for a class that listen to Beam changes.
   */
   public void beamChanged(BeamChangeEvent evnt);

}
