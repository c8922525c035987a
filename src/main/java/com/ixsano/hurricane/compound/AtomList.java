/*
 * Keeps a registry of atoms shared by every instance, plus per-instance z values that name which
 * of those atoms the instance holds. addAtom puts an atom in the registry if it is absent and then
 * records its z once; removeAtom drops that z again. The registry is static, so serialization does
 * not save it, and it must be filled again before stored z values can be turned back into atoms.
 */
package com.ixsano.hurricane.compound;

import com.ixsano.hurricane.data.DataVersion;
import com.ixsano.hurricane.tools.IntArrayList;

import java.io.Serializable;

public class AtomList implements Serializable
{
    protected transient static AtomArrayList allAtoms = new AtomArrayList(0);
    
    protected IntArrayList atoms = new IntArrayList(0);
    protected double density;
    
    public static int numberOfAllAtoms() { return allAtoms.size(); }
    
    public static boolean isInAllAtomsList(Atom a)
    {
        return allAtoms.contains(a);
    }
    
    public static String[] getAllAtomsList()
    {
        return allAtoms.toArrayString();
    }
    
    /**
     * An exception from any symbol ends the loop quietly; atoms added before it stay in the
     * registry.
     */
    public static void addToAllAtomsList(String[] atomSymbolList)
    {
    	try{        	
	        for(int i=0; i<atomSymbolList.length; i++)
	        	allAtoms.add(new Atom(atomSymbolList[i]));
    	}catch(Exception e) { }
    }
    
    public int numberOfAtoms() { return atoms.size(); }

    public boolean addAtom(Atom atom)
	{
    	if(allAtoms.indexOf(atom) == -1)
        {
    		if(!allAtoms.add(atom)) return false;
        }
    	
    	int z = atom.z;
		if(atoms.indexOf(z)<0)
		{
			if(!atoms.add(z)) return false;
		}
		
		return true;
	}

    public boolean removeAtom(Atom atom)
    {
    	// The result is true in every case; z is passed to removeVal only when the atom is in the
    	// shared registry and indexOf finds z.
    	if(allAtoms.indexOf(atom) == -1) return true;
    	
		int z = atom.z;
    	if(atoms.indexOf(z) != -1)
    	{
    		atoms.removeVal(z);
    	}
    	
    	return true;
	}
	
	static final long serialVersionUID = DataVersion.versionOfAtomList;
	private static final int currentSerialVersion = 1;
    private int serialVersionOnStream = currentSerialVersion;
}
