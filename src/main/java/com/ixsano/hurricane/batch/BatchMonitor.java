package com.ixsano.hurricane.batch;

import com.ixsano.hurricane.data.InputData;
import com.ixsano.hurricane.init.Config;
import com.ixsano.hurricane.simulator.SimulatorEngine;
import com.ixsano.hurricane.simulator.SimulatorEngineMonitor;

import java.io.File;

/**
 * this class is dedicated to monitor the single run of a batch simulator.
 */
public class BatchMonitor implements Runnable
{
  /**
   * RUNONCE and BATCH are the two values of batchMode. The default is BATCH.
   */
  public static final boolean RUNONCE=false;

  public static final boolean BATCH=true;

  private BatchOwner batchOwner;

  private SimulatorEngine theSE;

  private SimulatorEngineMonitor batchSEMonitor=null;

  private BatchProvider batchProvider=null;

  private boolean batchMode=BATCH;

  private volatile boolean batchRunning=false;

  private InputData theData;

  private InputData theShadowData;

  /**
   * ctor: what batch owner shall do what? Which simulator engine is going to do it?.
   */
  public BatchMonitor(BatchOwner batchOwner,SimulatorEngine theSE)
  {
    this.batchOwner=batchOwner;
    this.theSE=theSE;
    // Both paths are fixed here, so a later change to the base result path is not seen.
    this.batchDirectory=Config.getBaseResultPath()+"/batch";
    this.batchIDFileName=this.batchDirectory+"/batch_last.hif";
  }

  public void setSimulatorEngineMonitor(SimulatorEngineMonitor batchSEMonitor)
  {
    this.batchSEMonitor=batchSEMonitor;
  }

  public void setBatchProvider(BatchProvider batchProvider)
  {
    this.batchProvider=batchProvider;
  }

  public void setInputData(InputData theData)
  {
    this.theData=theData;
  }

  public void setShadowInputData(InputData theShadowData)
  {
    this.theShadowData=theShadowData;
  }

  public boolean isRunning()
  {
    return this.batchRunning;
  }

  public void setBatchMode(boolean mode)
  {
    this.batchMode=mode;
  }

  public boolean getBatchMode()
  {
    return this.batchMode;
  }

  //batch mode
  private String batchDirectory;

  private String batchIDFileName;

  public void run()
  {
    InputData nextData;
    boolean firstRun=true;
    this.batchRunning=true;
    if(this.batchMode==RUNONCE)
    {
      //single InputData
      monitorSimulation(true);
    }
    else
    {
      //batch InputData list
      while((this.batchProvider!=null)&&((nextData=batchProvider
          .getNextInputData())!=null))
      {
        checkAndCreateBatchDirectory();
        // Each entry passes through batch_last.hif, so theData and theShadowData are both loaded
        // from the same saved copy. The last entry stays on disk.
        nextData.saveToFile(this.batchIDFileName);
        if(this.theData!=null)
          this.theData.readFromFile(this.batchIDFileName);
        if(this.theShadowData!=null)
          this.theShadowData.readFromFile(this.batchIDFileName);
        System.gc();

        // Only the first entry starts the engine.
        monitorSimulation(firstRun);
        firstRun=false;
      }
    }
    if(this.batchSEMonitor!=null)
    {
      this.batchSEMonitor.setIdle();
    }
    this.batchRunning=false;
  }

  private void monitorSimulation(boolean firstRun)
  {
    this.batchOwner.setParametersAndRunSimulator(
        this.theData,theSE,firstRun);
    this.batchOwner.startOfSimulation(theSE);
    if(this.batchSEMonitor!=null)
    {
      // startWorking is called only for the later runs of a batch, not for the first.
      if(!firstRun) //not the first run of the batch
        this.batchSEMonitor.startWorking();
      // This blocks until the monitor reports the work is done. Without a monitor, endOfSimulation
      // follows right away.
      this.batchSEMonitor.waitWhileWorking();
    }
    this.batchOwner.endOfSimulation();
  }

  //returns true if the batch directory exists or could be created
  private boolean checkAndCreateBatchDirectory()
  {
    File outDir=new File(this.batchDirectory);
    if(outDir.exists())
    { //test if it is a directory...
      // If a plain file holds the path, it is moved aside, for example ".../batch" becomes
      // ".../batch.renamed_by_hurricane". If that rename fails, false is returned.
      if(outDir.isDirectory())
        return true;
      else
      if(!outDir.renameTo(new File(this.batchDirectory
          +".renamed_by_hurricane")))
        return false;
    }
    return outDir.mkdirs();
  }
}
