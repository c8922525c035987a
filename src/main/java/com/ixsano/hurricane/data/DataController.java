/*
 * Declares one call that loads a result data file, reporting its outcome as a boolean.
 */
package com.ixsano.hurricane.data;

import java.io.File;

public interface DataController
{
	public boolean loadResultDataFile(File f);
}
