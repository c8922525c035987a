package com.ixsano.hurricane.event;

import java.util.EventListener;

/*
 * ComputationListener.java
 *
 * This is a template for any class that must listen to changes in Computation.
 */

public interface ComputationListener extends EventListener
{

  /*
   * Create template function for a class that listen to Computation changes.
   */
   public void computationChanged(ComputationChangeEvent evnt);

}
