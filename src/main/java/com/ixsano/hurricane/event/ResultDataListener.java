package com.ixsano.hurricane.event;

import java.util.EventListener;

/*
 * ResultDataListener.java
 *
 * This is a template for any class that must listen to all
 * changes linked to ResultData's encapsulated data.
 */

public interface ResultDataListener extends EventListener
{

  /*
   * Create template function for a class that listen to ResultData changes.
   */
   public void resultDataChanged(ResultDataChangeEvent evnt);

}
