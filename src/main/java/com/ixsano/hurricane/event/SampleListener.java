package com.ixsano.hurricane.event;

import java.util.EventListener;

/*
 * SampleListener.java
 *
 * This is a template for any class that must listen to all
 * changes linked to a Sample object.
 */

public interface SampleListener extends EventListener
{

  /*
   * Create template function for a class that listen to Sample changes.
   */
   public void sampleChanged(SampleChangeEvent evnt);

}
