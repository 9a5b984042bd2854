package com.elnotec.system.util;

import java.util.HashSet;

/**
 * HashSet with a public dirty flag that the set itself never reads or changes.
 */
public final class FlaggedSet<L> extends HashSet<L>{

	// Flag set and read by the users of this set
	public boolean dirty = false;
	public FlaggedSet(){
		super();
	}
}
