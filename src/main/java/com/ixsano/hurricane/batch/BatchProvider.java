package com.ixsano.hurricane.batch;

import com.ixsano.hurricane.data.InputData;
import com.ixsano.hurricane.data.ResultData;

/**
 * This interface has to be implemented by any class want to get some data for computation.\n
 * It is also asked to provide the result data of computation.
 */
public interface BatchProvider
{
  /**
   * This function is called by the dedicated simulator if not on single shot mode. \n
   * Actually, each time the simulator has finished one computation, it will ask the \n 
   * provider of a new InputData for the new computation.
   */
  public InputData getNextInputData();
  
  /**
   * This method is called by the dedicated simulator to give a ResultData to the \n
   * provider for result handling. The provider is supposed to do something with this \n
   * data.
   */
  public void setCurrentResultData(ResultData rd);
  
  /**
   * This method is called when the dedicated simulator is going to begin a computation.
   */
  public void computationStarted();
  
  /**
   * This method is called by the dedicated simulator when it has just ended a computation.
   */
  public void computationEnded();  
}
