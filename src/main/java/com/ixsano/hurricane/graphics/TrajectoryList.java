package com.ixsano.hurricane.graphics;

import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;

public class TrajectoryList {

    ArrayList  trajectories_ = new ArrayList();
    public int maxNbPts_ = 500000;
    
    /**
     * read the List of trajecrtories, stop once more than maxNbPts points have been read
     * @param r source to read from
     * @return number of read objects 
     */
    public synchronized int read(Reader r) 
    {
        // Construct the lineNumber reader
        //
        trajectories_.clear();
        LineNumberReader lnReader = new LineNumberReader(r);
        boolean isOk = true;
        int nbPts = 0;
        // Reading stops when a trajectory yields no points, at end of input or on a first-line
        // error. It also stops after a trajectory pushes the total past maxNbPts_.
        do {
            Trajectory traj = new Trajectory();
            isOk = false;
            if( traj.read(lnReader) > 0) {
                nbPts += traj.size();
                trajectories_.add(traj);
                isOk = true;
                // Checked after adding, so the total can exceed the limit by one trajectory.
                // Example: 499999 read, then 10 more, keeps 500009.
                if( nbPts > maxNbPts_ ) { 
                    System.err.println("STOP READING: too many points ! (max=" + maxNbPts_);
                    break;
                }
            }
        } while (isOk);
        return trajectories_.size();
    }
    
    /**
     * Every trajectory is mapped with the same mapping, and their order is kept.
     */
    public synchronized Curve2DList mapToCurves(int mapping)
    {
	Curve2DList retCs = new Curve2DList(trajectories_.size());
	Iterator tIter = trajectories_.iterator();
	while ( tIter.hasNext() ) {
	    Trajectory traj = (Trajectory) tIter.next();
	    retCs.add(traj.mapToCurve(mapping));
	}
	return retCs;
    }

    /**
     * @return number of fields(points) for the trajectories or 0 if there is no trajectory in here
     */
    public int nbPts() {
    	if( trajectories_.size() <= 0 ) return 0;
    	
    	// Only the first trajectory is measured. The others are not checked.
    	Trajectory traj = (Trajectory) trajectories_.get(0); 
    	return traj.size();
    }
    
    /**
     * @return number of trajectories
     */
    public synchronized int getNbTraj() {
    	return trajectories_.size();
    }
}
