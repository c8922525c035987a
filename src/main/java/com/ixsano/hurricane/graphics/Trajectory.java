/*
 * Holds one trajectory as a list of points read from text lines of three numbers, and projects
 * those points onto a chosen pair of axes as a 2D curve.
 */
package com.ixsano.hurricane.graphics;

import java.io.IOException;
import java.io.LineNumberReader;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Trajectory class
 * 
 */
public class Trajectory extends ArrayList
{
    /**
     * Selectors for mapToCurve; any other value adds no points, giving an empty curve.
     */
    public static final int MappingType_XZ = 0;
    public static final int MappingType_YZ = 1;
    public static final int MappingType_XY = 2;

    class Point3D {
	public double x_, y_, z_;
	public Point3D(double x0, double y0, double z0)
	{
	    x_=x0;
	    y_=y0;
	    z_=z0;
	}
    }
    
    public int read(LineNumberReader lnReader)
    {
        String line;
        // Clears earlier points so each call holds one block. Blank lines before the first point
        // are skipped, and the first blank line after it ends the block, so repeated calls on one
        // reader return consecutive blocks.
        clear();
        
        // The US locale makes '.' the decimal separator whatever the default locale is.
        NumberFormat dFormat = NumberFormat.getNumberInstance(Locale.US);
        try {
              while ( (line=lnReader.readLine()) != null  ) {
                 line = line.trim();
                 if( line.length()==0 ) {
                     if( size() != 0 )  
                         break; // done
                     else continue; // still at begining
                 }
                 StringTokenizer st = new StringTokenizer(line);
                 // Lines with fewer than three tokens are skipped; tokens after the third are
                 // ignored.
                 if( st.countTokens() < 3) {
                     // skip this line, invalid  
                     System.err.println("invalid line " + lnReader.getLineNumber() + " #tokens="  + st.countTokens() + " line=" + line +"###");
                     continue;
                 }
                 double x_val = dFormat.parse(st.nextToken()).doubleValue();
                 double y_val = dFormat.parse(st.nextToken()).doubleValue();
                 // The third value is negated and clamped at zero, so "1 2 -35" stores depth 35
                 // and "1 2 4" stores 0.
                 double depth_val = - dFormat.parse(st.nextToken()).doubleValue();
                 if( depth_val < 0) depth_val = 0;
                 this.add(new Point3D(x_val,y_val,depth_val));
              }
        }
        catch (IOException ie) {
            ie.printStackTrace();
        } 
        catch (ParseException pe) {
            // A parse failure ends the block early; points read before it are kept and counted.
            pe.printStackTrace();
        } 
        return size();
    }
    
    public Curve2D mapToCurve(int mapping)
    {
	Curve2D retC = new Curve2D(this.size());
	Iterator pIter = iterator();
	while ( pIter.hasNext() ) {
	    Point3D pt = (Point3D) pIter.next();
	    switch( mapping ) {
	    case MappingType_XZ:
		retC.add(pt.x_, pt.z_);
		break;
	    case MappingType_YZ:
		retC.add(pt.y_, pt.z_);
		break;
	    case MappingType_XY:
		retC.add(pt.x_, pt.y_);
		break;
	    }
	}
	return retC;
    }
}
