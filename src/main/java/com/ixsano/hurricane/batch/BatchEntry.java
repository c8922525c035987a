package com.ixsano.hurricane.batch;

import com.ixsano.hurricane.data.InputData;
import com.ixsano.hurricane.data.ResultData;

/**
 * This class features one computation data, with its result.
 */
public class BatchEntry
{
  /** The state of the computation is not done yet. */
  public static final int NOTCOMPUTED=0;
  /** The state of the computation is processing. */
  public static final int CURRENT=1;
  /** The state of the computation is done. */
  public static final int COMPUTED=2;
  /** The state of the computation is interrupted. */
  public static final int INTERRUPTED=3;
  
  /** The input data used to parameter the computation */
  private InputData inputData;
  /** The result computed with the inputData */
  private ResultData resultData;
  /** The state of the computation 
    * @see #NOTCOMPUTED
    * @see #CURRENT
    * @see #COMPUTED
    * @see #INTERRUPTED
    */
  private int state;
  
  /**
   * ctor: computation as NOTCOMPUTED yet.
   * @param id InputData\n Warning: need its own inputData!
   */
  public BatchEntry(InputData id)
  {
    // The reference is stored as given, so changes the caller later makes to this InputData show
    // here.
    this.inputData=id;
    // getResultData returns null until setResultData is called.
    this.resultData=null;
    this.state=NOTCOMPUTED;
  }
  
  /** return the stored InputData (for the computation). */
  public InputData getInputData()
  {
    return this.inputData;
  }
  
  /** return the stored ResultData (computation results). */
  public ResultData getResultData()
  {
    return this.resultData;
  }
  
  /** sets ResultData (computation results). */
  public void setResultData(ResultData rd)
  {
    this.resultData=rd;
  }
  
  /**
   * return the state computation.
   * @see #NOTCOMPUTED
   * @see #CURRENT
   * @see #COMPUTED
   * @see #INTERRUPTED
   */
  public int getState()
  {
    return this.state;
  }
  
  /**
   * set the state and return old state.
   * @see #NOTCOMPUTED
   * @see #CURRENT
   * @see #COMPUTED
   * @see #INTERRUPTED
   */   
  public int setState(int state)
  {
    int oldState=this.state;
    // The value is not checked against the four state constants, and the method is not
    // synchronized.
    this.state=state;
    // Returning the old state lets the caller see what it replaced, for example whether it was
    // CURRENT.
    return oldState;
  }
  
}
