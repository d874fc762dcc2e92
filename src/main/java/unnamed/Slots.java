/*
 * Holds data only: two shorts, a primary and a backup array of 16 SlotEntry references each (all
 * null at first), a header entry built with 8, and a count.
 */
package unnamed;

import calrarel.CalraRel;

final class Slots {
	public short[] shorts = new short[2];
	
	public SlotEntry[] entries = new SlotEntry[16];
	
	public SlotEntry[] backupEntries = new SlotEntry[16];
	
	public SlotEntry header = new SlotEntry(8);
	
	public int count = 0;

	static {
		CalraRel.classLoaded("k");
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("k");
	}

	public static void staticSuperCleaningRoutine() {}
}
