package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

/**
 * The state of the tabs (slots), and, as an instance, one entry of a tab's history. Per slot:
 * flags (1 local list, 2 shown, 8 page being read, 0x10 request being sent, 0x20 request pending,
 * 0x80 local screen, 0x100/0x200/0x400 editors, 0x800 https page, 0x2000 choice pending);
 * history and formState pack an index in the low and a count or level in the high 16 bits; links
 * pack the next slot (high) and the previous slot (low, 0xffff for none).
 */
public final class Input {
	static int[] flags;
	static int[] history;
	static int[] formState;
	static int[] links;
	static int[] pageIds;
	static Input[] forms;
	static Vector[] histories;
	static byte[] fontZones;
	static Object[] slotData;
	static VideoPlayer[] players;
	/** The request that a new tab opens with. */
	static String pendingLink;

	int scrollX;
	int scrollY;
	int viewX;
	int viewY;
	int index;
	Document page;
	String title;
	String subtitle;

	static {
		CalraRel.classLoaded("Input");
		staticInit();
	}

	private static void staticInit() {
		int slots = THJava.sessionSlots;
		flags = new int[slots];
		history = new int[slots];
		formState = new int[slots];
		links = new int[slots];
		pageIds = new int[slots];
		forms = new Input[slots];
		histories = new Vector[slots];
		fontZones = new byte[slots];
		slotData = new Object[slots];
		players = new VideoPlayer[slots];
		for (int i = 0; i < slots; i++) {
			// A slot starts with index 0xffff, which no entry has, and 0 in the high half.
			history[i] = 65535;
		}
		pendingLink = "";
	}

	static Input getEntry(int slot, int index) {
		Vector entries = histories[slot];
		if (entries == null || index < 0 || index >= entries.size()) {
			return null;
		}
		return (Input) entries.elementAt(index);
	}

	/**
	 * Makes the entry the slot's current one. A new page drops the entries after its index; a page
	 * read again in its place (again) replaces the entry there, and those after it stay.
	 */
	static void putEntry(int slot, Input entry, boolean again) {
		if (histories[slot] == null) {
			histories[slot] = new Vector();
		}
		Vector entries = histories[slot];
		// A replacement needs an entry at that index; otherwise the page is added as a new one.
		if (again && entry.index < entries.size()) {
			entries.setElementAt(entry, entry.index);
			// Only the index changes; the high half keeps the last index, so Forward still reaches
			// the entries after it.
			history[slot] = history[slot] & ~0xffff | entry.index;
			return;
		}
		// Keeps the first entry.index entries: index 2 of 5 keeps 0 and 1, and the entry becomes
		// the third.
		entries.setSize(Math.min(entry.index, entries.size()));
		entries.addElement(entry);
		// Both halves become the index: this entry is now also the last one.
		history[slot] = entry.index << 16 | entry.index;
	}

	/**
	 * Makes the entry at the index the current one, as a local Back or Forward does. The server
	 * is not told, so the next requests carry the history header (Canvas2.forceReload).
	 */
	static void setIndex(int slot, int index) {
		// Keeps the high half; the index is masked to 16 bits so it cannot spill into it.
		history[slot] = history[slot] & ~0xffff | index & 0xffff;
		Canvas2.forceReload = true;
	}

	/** The first slot whose page is being read, or -1. */
	static int findActiveRequest() {
		return findSlot(8);
	}

	/** The first slot whose request is being sent, or -1. */
	static int findSendingSlot() {
		return findSlot(0x10);
	}

	private static int findSlot(int flag) {
		for (int i = 0; i < flags.length; i++) {
			if ((flags[i] & flag) != 0) {
				return i;
			}
		}
		return -1;
	}

	static Input getPendingForm(int slot) {
		// A form is pending only while the low half of formState is 1.
		return (formState[slot] & 0xffff) == 1 ? forms[slot] : null;
	}

	static void clearForm(int slot) {
		forms[slot] = null;
	}

	/**
	 * Drops the pages of the history entries that are not shown; they are asked for again.
	 */
	static void freeCache() {
		for (int slot = 0; slot < flags.length; slot++) {
			int current = history[slot] & 0xffff;
			// A slot without a history is skipped.
			for (int i = 0; histories[slot] != null && i < histories[slot].size(); i++) {
				if (i != current) {
					((Input) histories[slot].elementAt(i)).page = null;
				}
			}
		}
	}

	/** The previous tab, or sessionSlots + 3 when there is none (it is stored as 0xffff). */
	static int previousSlot(int slot) {
		int previous = links[slot] & 0xffff;
		return previous < flags.length ? previous : THJava.sessionSlots + 3;
	}

	/** The next tab, or -1 when there is none. */
	static int nextSlot(int slot) {
		// Shifts and then masks, so the sign bit of links does not reach the slot number.
		int next = links[slot] >> 16 & 0xffff;
		return next < flags.length ? next : -1;
	}

	static void moveBack(short slot, short previous) {
		// Targets out of range are ignored, such as -1 from nextSlot or the none value of
		// previousSlot.
		if (previous >= 0 && previous < flags.length) {
			moveTo(slot, previous);
		}
	}

	static void moveForward(short slot, short next) {
		if (next >= 0 && next < flags.length) {
			moveTo(slot, next);
		}
	}

	private static void moveTo(int slot, int target) {
		THJava.lastSlot = target;
		THJava.selectSlot(slot, target);
		THJava.instance.progressBar.index = (byte) target;
	}

	/** The last tab of the chain. */
	static int tailSlot() {
		int slot = THJava.activeSlot;
		// Follows the next links from the active tab and stops at the first slot with no next.
		while (nextSlot(slot) >= 0) {
			slot = nextSlot(slot);
		}
		return slot;
	}

	/**
	 * A slot that no tab uses, marked as shown.
	 */
	static int allocateSlot() {
		for (int i = 0; i < flags.length; i++) {
			// links 0 marks a slot that no tab uses; the active slot is skipped even then, since
			// it may have no links.
			if (links[i] == 0 && i != THJava.activeSlot) {
				// All other flags of the slot are cleared.
				flags[i] = 2;
				return i;
			}
		}
		return -1;
	}

	static void resetSlot(int slot, int index) {
		// The index goes in the low half, and the high half starts at 0.
		history[slot] = index & 0xffff;
		formState[slot] = 0;
		histories[slot] = null;
		forms[slot] = null;
		slotData[slot] = null;
		// The slot's player is closed before it is dropped.
		if (players[slot] != null) {
			players[slot].close();
			players[slot] = null;
		}
	}

	static void releaseSlot(int slot) {
		// With links and flags 0, allocateSlot can hand the slot out again; its history stays
		// until resetSlot.
		links[slot] = 0;
		flags[slot] = 0;
	}

	/**
	 * Runs the static setup again, as the static block does.
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("Input");
		staticInit();
	}

	/**
	 * Any use of the slot state before staticInit runs again throws on the null arrays.
	 */
	public static void staticSuperCleaningRoutine() {
		flags = null;
		history = null;
		formState = null;
		links = null;
		pageIds = null;
		forms = null;
		histories = null;
		fontZones = null;
		slotData = null;
		players = null;
		pendingLink = null;
	}
}
