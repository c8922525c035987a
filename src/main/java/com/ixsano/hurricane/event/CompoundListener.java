package com.ixsano.hurricane.event;

import java.util.EventListener;

/*
 * CompoundListener.java
 *
 * This is a template for any class that must listen to changes in Compound.
 */

public interface CompoundListener extends EventListener
{

  /*
   * Create template function for a class that listen to modifications of any Compound object.
   */
   public void compoundChanged(CompoundChangeEvent evnt);

}
