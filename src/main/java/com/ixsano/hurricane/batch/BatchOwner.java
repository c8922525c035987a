package com.ixsano.hurricane.batch;

import com.ixsano.hurricane.data.InputData;
import com.ixsano.hurricane.simulator.SimulatorEngine;

/**
 * Owner of a batch run: sets up and follows each simulation.
 */
public interface BatchOwner
{

  /**
   * Sets the parameters of the simulator engine and runs it; the first run starts the engine.
   */
  public void setParametersAndRunSimulator(InputData theData,
      SimulatorEngine theSE,boolean firstRun);

  /**
   * Called when a simulation starts.
   */
  public void startOfSimulation(SimulatorEngine theSE);

  /**
   * Called when a simulation ends.
   */
  public void endOfSimulation();

}
