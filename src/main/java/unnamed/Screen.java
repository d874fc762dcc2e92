/*
 * Keeps a back-stack of page items (Config) for one browser canvas. It turns key and pointer input
 * into selection moves, scrolling, page switches and menu commands, and it paints the current
 * item, its scroll bars, tab bar, status bar and dialogs. Most paths start from getRawCurrentItem,
 * the element of items at currentIndex, and pass through resolveItem, which swaps a bound
 * container for its selected child. Input changes only the scroll targets (scrollBase,
 * targetScrollX) and the selection fields; drawAnimatedItems then eases scrollY and scrollX toward
 * those targets frame by frame. markDirty and repaintIfCurrent ask for a repaint only while this
 * screen is the canvas's current one, and editMode 1 with dialogItem sends keys, pointer input and
 * soft keys to a modal dialog.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import calrarel.CalraRel;

/**
 * Instances are chained through parentWindow and subWindow and share the static lastPressTime and
 * palette. dispose must be the last call on a screen, because it clears canvas and items, which
 * nearly every method reads.
 */
public final class Screen {

    /**
     * Results of steer and dispatchStep. dispatchKey repaints on DISPLAY_CONTINUE (1) and calls
     * adjustScrollIndex on DISPLAY_BACK (2); DISPLAY_ACTION (0) means the key did nothing there.
     */
    static final int DISPLAY_ACTION = 0;
    static final int DISPLAY_CONTINUE = 1;
    static final int DISPLAY_BACK = 2;

    /**
     * Direction codes equal the arrow key codes that dispatchKey passes to steer and dispatchStep:
     * 2 left, 5 right, 1 up, 6 down.
     */
    static final int DIRNUM_LEFT = 2;
    static final int DIRNUM_RIGHT = 5;
    static final int DIRNUM_UP = 1;
    static final int DIRNUM_DOWN = 6;
    /**
     * Marker for "no candidate" in steer's bestIndex, and for a row whose rowJump has no target.
     */
    static final int FIRST_ITEM = -1;
    /**
     * Theme number compared with canvas.theme. Theme 3 switches text, header bar and image
     * placeholder colours to fixed values.
     */
    private static final int THEME_WII = 3;
    /**
     * Bit value tested in the flag bits that paintRects hands on to paintItemBody. paintItem ORs
     * it in when its extra argument is true, and paintItemBody uses it to choose between loading
     * an image now, loading it into the cache, or never loading it.
     */
    private static final byte FLAG_NO_OVERLAY = 2;
    /**
     * Bit of Config.flagBits that, when set, suppresses the label overlay paintItemBody draws on
     * wide focused images.
     */
    private static final byte FLAG_CLIP = 8;
	
	/**
	 * Time of the latest press on any Screen, because the field is static. onRelease compares it
	 * with the release time to tell a long press from a tap.
	 */
	private static long lastPressTime;
	/**
	 * Colours for drawLabelItem. Entries 0 to 5 serve the light themes, 6 is their default text
	 * colour, and 7 to 13 serve theme 3. staticSuperCleaningRoutine sets it to null and
	 * staticClinitSuperClone builds it again.
	 */
	private static int[] palette;
	
	static {
		// Reports the class load to CalraRel, then sets the same values that
		// staticClinitSuperClone restores later.
		CalraRel.classLoaded("au");
		lastPressTime = 0L;
		palette = new int[]{15398647, 14872055, 14149879, 14084087, 16777215, 6334422, 1586291, 2895156, 2500654, 2303275,
				2369068, 2763827, 3487552, 5921634};
	}
	
	
	/**
	 * Leaves canvas null and items without a Vector, so only the field initializers, such as the
	 * one for cache, take effect. The other constructors are the ones that create items.
	 */
	public Screen() {}
	public Screen(Browser2 browser) {
		this(browser, (byte)0);
	}
	/**
	 * Field initializers written below this constructor still run before its body, so the values
	 * set here are not overwritten. Kind 0 starts with the canvas main menu as lastHead and the
	 * root region as left soft key. Kinds 1 and 9 take the home regions, and any other kind starts
	 * with no soft keys.
	 */
	public Screen(Browser2 browser, byte kind) {
		this.canvas = browser;
		this.screenKind = kind;
		this.items = new Vector();
		switch(kind) {
			case 0: {
				this.lastHead = browser.mainMenu;				
				// items is still empty here, so setSpots finds no current item and goes through
				// trySetSpots and applySpots. applySpots then finds no earlier item to step back
				// to and leaves the right soft key null.
				this.setSpots(browser.rootRegion, null);
				break;
			}
			case 1: {
				this.setSpots(browser.homeLeft, browser.homeRight);
				break;
			}
			case 9: {
				this.setSpots(browser.altHome, browser.homeRight);
				break;
			}
		}
	}
	/**
	 * Owning canvas. markDirty and repaintIfCurrent compare this screen with
	 * canvas.currentScreen(), and dispose sets the field to null.
	 */
	Browser2 canvas = null;
	/**
	 * When set, dispatchCommand and executeCommand hand keys and commands to it before any item
	 * handler, except while dialogState is 1.
	 */
	Container container = null;
	/**
	 * Second choice after lastHead when trySetSpots stores pending soft keys.
	 */
	MenuPanel cursor = null;
	/**
	 * Menu panel that layoutPanel positions and opens. While its activeState is 1 it takes presses
	 * in onPress and keys in dispatchKey, and paintSubMenu draws it.
	 */
	MenuPanel lastHead = null;
	/**
	 * Link to the screen this one was opened from. dispose clears the link in both directions.
	 */
	Screen parentWindow = null;
	Screen subWindow = null;
	/**
	 * 左操作区
	 */
	private Region leftSpot = null;
	/**
	 * 右操作区
	 */
	private Region rightSpot = null;
	
	
	/**
	 * Named items keyed by a uuid string. putNamedItem keeps at most two entries, and dispose
	 * replaces the table with null.
	 */
	private Hashtable cache = new Hashtable();
	/**
	 * In states 0 and 3 setState restores the root soft key. State 1 (isPanning) shows the
	 * progress bar and, together with 3, makes isScrolling true. State 2 is set only by dispose.
	 */
	private byte state = 0;
	byte screenKind = 0;
	/**
	 * Shown instead of the left soft-key label in the status bar while isPanning holds.
	 * setState(0) and setState(3) clear it.
	 */
	String title = null;
	/**
	 * Back-stack of page items in the order they were added. addItemAndFocus trims it and always
	 * makes the newest element current.
	 */
	Vector items;
	/**
	 * Index into items of the current item, or -1 when there is none; itemAt turns -1 into null.
	 */
	int currentIndex = -1;
	/**
	 * Released and dropped on setState(0), on dispose, and when setEffect installs a different
	 * loader. paintStatusBar and paintItemBody read its loading state.
	 */
	ResourceLoader loader = null;
	
	/**
	 * Current and total steps for the progress bar that paintStatusBar draws while isPanning. The
	 * bar divides by progressTotal, so the total starts at 1 and setState(1) puts it back to 1.
	 */
	int progress = 0;
	private int progressTotal = 1;
	
	/**
	 * Only dispose touches these two fields, setting both to null.
	 */
	Object data = null;
	byte[] buffer = null;
	
	/**
	 * Per-gesture pointer state that onPress resets. layerPressed and menuPressed record that an
	 * open panel took the press, and the two thumb flags arm scroll-bar dragging in onDrag.
	 */
	private boolean layerPressed = false;
	private boolean menuPressed = false;
	private boolean verticalThumbHeld = false;
	private boolean horizontalThumbHeld = false;
	/**
	 * Press point. onRelease tests the release against it to tell a tap from a flick, and onDrag
	 * measures swipe distance and movedAway from it.
	 */
	private int anchorX = 0;
	private int anchorY = 0;
	/**
	 * Previous pointer position, updated at the end of onDrag so that each drag event scrolls by
	 * the distance moved since the last one.
	 */
	private int lastPointerX = 0;
	private int lastPointerY = 0;
	/**
	 * 0 after a press and 1 once a horizontal swipe has sent its page command. onRelease and later
	 * onDrag calls check it, so one gesture sends at most one such command.
	 */
	private byte pressState;
	/**
	 * Thumb lengths stored by layoutScrollBars while painting. onDrag subtracts them from the
	 * track length to map thumb movement to content movement.
	 */
	private int verticalThumbSize = 0;
	private int horizontalThumbSize = 0;
	/**
	 * Set by onDrag once the pointer strays more than 20 px from the press point. While it is set,
	 * onRelease never treats the gesture as a long press.
	 */
	private boolean movedAway = false;
	/**
	 * Action, data and target of the confirmation dialog opened by requestAction. processCommand
	 * replays them through canvas.requestAction when selectCmd answers the dialog.
	 */
	private byte lastAction = -1;
	private byte lastData = -1;
	private Object lastTarget = null;
	/**
	 * Action sent instead when okCmd answers the dialog. requestAction resets both fields to -1
	 * whenever it records a new action.
	 */
	private byte cancelCode = -1;
	private byte cancelData = -1;
	/**
	 * Reset to null by requestAction whenever a new action is recorded.
	 */
	private Object tag = null;
	/**
	 * 0 when no confirmation is pending, 1 while the dialog is open, and 2 while the confirmed
	 * action is being replayed. While it is 1, keys and commands skip the container and the item
	 * handlers.
	 */
	private byte dialogState = 0;
	/**
	 * 1 while a dialog from beginEdit is shown. Keys, pointer input and soft keys then act on
	 * dialogItem and on the alternative soft keys instead of on the page.
	 */
	public byte editMode = 0;
	/**
	 * Dialog content built by openDialog and laid out by beginEdit; drawActiveItem paints it while
	 * editMode is 1.
	 */
	private Config dialogItem = null;
	/**
	 * Soft keys for the dialog, chosen by beginEdit's kind. getLeftSpot and getRightSpot return
	 * them while editMode is 1.
	 */
	private Region altLeftSpot = null;
	private Region altRightSpot = null;
	
	/**
	 * cnt must not be null. Its main menu becomes lastHead, so getLayer returns it unless the
	 * current item is active.
	 */
	public final void setContainer(Container cnt){
		this.container = cnt;
		this.lastHead = this.container.mainMenu;
	}
	/**
	 * Replaces the menu used by getLayer, dispatchKey and paintSubMenu without closing the
	 * previous one.
	 */
	public final void setLayer(MenuPanel b) {
		this.lastHead = b;
	}
	/**
	 * An active resolved item contributes its host's main menu; otherwise the screen's own
	 * lastHead is the layer.
	 */
	public final MenuPanel getLayer() {
		Config item;
		if( (item = resolveItem(getRawCurrentItem())) != null && item.isActive()) {
			return item.host.mainMenu;
		}
		return this.lastHead;
	}
	
	/**
	 * In editMode 1 the dialog's soft key from beginEdit wins; otherwise resolveLeftSpot chooses
	 * between the active item's host and this screen.
	 */
	public final Region getLeftSpot() {
		if(this.editMode != 1) {
			return this.resolveLeftSpot();
		}
		return this.altLeftSpot;
	}
	public final Region getRightSpot() {
		if(this.editMode != 1) {
			return this.resolveRightSpot();
		}
		return this.altRightSpot;
	}
	
	/**
	 * While isPanning holds (state 1), the screen's own left soft key is returned even for an
	 * active item.
	 */
	public final Region resolveLeftSpot() {
		Config item = resolveItem(getRawCurrentItem());
		if(item != null && item.isActive() == true && this.isPanning() == false) {
			return item.host.leftSpot;
		}
		return this.leftSpot;
	}
	public final Region resolveRightSpot() {
		Config item = resolveItem(getRawCurrentItem());
		if(item != null && item.isActive() == true && this.isPanning() == false) {
			// The host must be a Container here, because the cast throws ClassCastException for
			// any other host.
			return ((Container)item.host).rightSpot;
		}
		return this.rightSpot;		
	}
	
	/**
	 * Returns the deepest screen in the subWindow chain, or null when there is none.
	 */
	public final Screen getRootWindow() {
		// Example: with A.subWindow B and B.subWindow C, C returns null, so B returns C and A
		// returns C as well.
		if(this.subWindow != null) {
			Screen s = this.subWindow.getRootWindow();
			if(s == null) {
				return this.subWindow;
			}
			return s;
		}
		return null;
	}
	
	private boolean hasParentWindow() {
		if(this.parentWindow != null) {
			return true;
		}
		return false;
	}
	public final void setSubWindow(Screen sub) {
		// A sub window equal to this screen would make getRootWindow call itself without end, so
		// it is refused. The checked Exception is caught below and rethrow turns it into a
		// RuntimeException. A null argument leaves the link unchanged.
		try {
			if(sub != null) {
				if(sub == this) {
					throw new Exception("error handle for setting sub win");
				}
				this.subWindow = sub;
				sub.parentWindow = this;
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}
	/**
	 * total must not be 0, because paintStatusBar divides progress by it while isPanning holds.
	 */
	public final void setProgress(String title, int progress, int total){
		this.progress = progress;
		this.progressTotal = total;
		this.title = title;
	}
	
	/**
	 * change screen's state 
	 * @param state
	 */
	public final void setState(int state) {
		// Asking for the current state again returns at once, so a repeated setState(1) does not
		// reset the progress and a repeated setState(0) does not release the loader again.
		if(this.state == state) {
			return;
		}
		this.state = (byte)state;
		switch(state) {
			case 0:
			case 3: {
				// When a menu is open on the current screen, the soft keys are only stored on that
				// menu for later and the live ones stay as they are; otherwise they are applied
				// now.
				if(this.trySetSpots(this.canvas.rootRegion, null) == false) {
					this.setSpots(this.canvas.rootRegion, null);
				}
				this.title = null;
				break;
			}
			case 1: {
				// State 1 shows only a right soft key (the canvas empty region) and restarts the
				// progress bar at 0 of 1.
				this.setSpots(null, this.canvas.emptyRegion);
				this.progress = 0;
				this.progressTotal = 1;
				break;
			}
		}
		// The loader survives state 3 and is released only when the screen returns to state 0.
		if(this.loader != null && state == 0) {
			this.loader.release();
			this.loader = null;
		}
	}

	/**
	 * Returns true when the pair was stored on an open menu. setState then skips setSpots, while
	 * setSpots itself applies the pair as well.
	 */
	private final boolean trySetSpots(Region left, Region right) {
		boolean done = false;
		// Pending spots are recorded only while this is the canvas's current screen, with
		// lastHead taking precedence over cursor.
		if(this.lastHead != null && this.lastHead.activeState == 1 && this == this.canvas.currentScreen()) {
			this.lastHead.savedLeftSpot = left;
			this.lastHead.savedRightSpot = right;
			done = true;
		}
		else if(this.cursor != null && this.cursor.activeState == 1 && this == this.canvas.currentScreen()) {
			this.cursor.savedLeftSpot = left;
			this.cursor.savedRightSpot = right;
			done = true;
		}
		return done;
	}
	/**
	 * Re-applies the soft keys that resolveLeftSpot and resolveRightSpot pick for the current
	 * item, so that they follow a selection or page change.
	 */
	public final void refreshSpots() {
		setSpots(this.resolveLeftSpot(), this.resolveRightSpot());
	}
	/**
	 * An active current item (outside isPanning) receives the pair through its host's setCommands.
	 * Otherwise the pair is stored on an open menu, if there is one, and also set on this screen.
	 */
	public final void setSpots(Region left, Region right) {
		Config item = resolveItem(this.getRawCurrentItem());
		if(item != null && item.isActive() == true && this.isPanning() == false) {
			item.host.setCommands(left, right);
		} 
		else {
			this.trySetSpots(left, right);
			this.applySpots(left, right);
		}
	}
	public final void applySpots(Region left, Region right) {
		// The right soft key is replaced only when it is null or one of the canvas's nav, wait or
		// edit regions, so a caller-chosen right key of any other kind stays.
		this.leftSpot = null;
		this.rightSpot = null;
		this.leftSpot = left;
		this.rightSpot = right;		
		
		// Right spot is recomputed only for the root left spot on a screen with screenKind 0. The
		// order is: waiting, then locked and readonly, then an earlier item to step back to, else
		// none.
		if( 
			(this.rightSpot == null || this.rightSpot == this.canvas.navRegion || this.rightSpot == this.canvas.waitRegion || this.rightSpot == this.canvas.editRegion) 
			&& this.screenKind == 0 
			&& left == this.canvas.rootRegion
		) {
			Config item;
			// Example: with three items, currentIndex 2 and an item 1 for which
			// AppConfig.hasFlag(attrFlags, 1) is false, a current item that is neither waiting nor
			// locked and read-only makes computeNextIndex(-1, true) return 1, so navRegion becomes
			// the right soft key.
			if( (item = this.getRawCurrentItem()) != null && item.isWaiting()) {
				this.rightSpot = this.canvas.waitRegion;
			}
			else if(item != null && item.isLocked() && item.isReadonly()) {
				this.rightSpot = this.canvas.editRegion;
			}
			else if(this.computeNextIndex(-1, true) != -1){
				this.rightSpot = this.canvas.navRegion;
			}
			else {
				this.rightSpot = null;
			}
		}
		
		return;
	}
	
	/**
	 * Passing the current loader again keeps it without a release. A different loader, or null,
	 * releases the old one first.
	 */
	public final void setEffect(ResourceLoader play) {
		if( this.loader != null && play != this.loader ) {
			this.loader.release();
		}
		this.loader = null;
		this.loader = play;
	}
	
	/**
	 * Adds the item without the slide animation.
	 */
	public final void addItem(Config item) {
		this.addItemAndFocus(item, false);
	}
	/**
	 * Negative slots are ignored. Everything after the current index is dropped first. If the list
	 * then holds `total` items, the oldest is dropped too, so the length is capped at
	 * AppConfig.count() + 1, or 3 while hasPending() holds.
	 */
	public final void addItemAndFocus(Config item,boolean animated) {
		// A null item or one with a negative slot is ignored and the list is left untouched.
		// Example with AppConfig.count() 4 (total 5), five items and currentIndex 4: nothing
		// follows index 4 and the list holds five, so item 0 is removed and currentIndex is
		// clamped from 4 to 3, still on the same item. The new item then goes to index 4 and
		// becomes current.
		if (item != null && item.slot >= 0) {
			int total = AppConfig.count() + 1;
			if (this.hasPending()) {
				total = 3;
			}
			// Removal skips the current item and walks from the end, so the current item always
			// stays.
			this.dispatchToItems(-1, 8, this.currentIndex + 1,
									-1, true);
			if (this.items.size() == total) {
				this.dispatchToItems(-1, 8, 0, 1, true);
			}
			// The snapshots are taken before the add. The current item is now last, or the list is
			// empty, so computeNextIndex(1) returns -1 and the incoming half of the slide is
			// painted as a fillColor block.
			if (animated) {
				this.startTransition(1);
			}
			this.items.addElement(item);
			// With false, setCurrentIndex asks for a screen refresh only when the list holds more
			// than two items.
			this.setCurrentIndex(this.items.size() - 1, false);
		}
	}
	public final void putNamedItem(Config v, String uuid){
		// PersistentStore.density 0 disables the cache. Once two entries exist, the next put first
		// clears both and deselects them, so the cache never holds more than two; putting the same
		// uuid again replaces its entry.
		if( PersistentStore.density == 0 ) {
			return;
		}

		if( this.cache.size() > 1 ){
			this.clearNamedItems();
		}				
		this.cache.put(uuid, v);
	}
	public final Config takeNamedItem(String uuid, String label) {
		if( PersistentStore.density == 0 ) {
			return null;
		}
		
		// Looks up by uuid first. If that misses and label is given, it falls back to an entry
		// whose label equals it, and with several matches the last one the enumeration yields
		// wins. A found entry is removed, so each named item can be taken only once.
		Object obj = this.cache.get(uuid);
		if( obj == null && label != null ) {
			for(Enumeration en = this.cache.keys(); en.hasMoreElements();) {
				String key = (String)en.nextElement();
				Config named = (Config)this.cache.get(key);
				if( label.equals(named.label) ) {
					obj = named;
					uuid = key;
				}
			}
		}
		if( obj != null ) {
			this.cache.remove(uuid);
			return (Config)obj;
		}
		return null;
	}
	
	public final void clearNamedItems(){
		// Entries are deselected before the table is cleared; a null or empty cache is left alone.
		if( this.cache == null || this.cache.isEmpty() ) {
			return;
		}
		for( Enumeration en = this.cache.elements(); en.hasMoreElements(); ){
			Config v = (Config)en.nextElement();
			v.setSelected(false);
		}
		this.cache.clear();
	}
	
	private Config itemAt(int index) {
		// Returns null for a missing or empty list and for negative indexes. An index past the end
		// throws inside the try and also yields null.
		Config result = null;
		try {
			if (this.items == null || this.items.isEmpty()) {
				return null;
			}
			if (index >= 0) {
				result = (Config) this.items.elementAt(index);
			}
		} catch (Exception ex) {
		}

		return result;
	}
	public final void setItemAt(int index, Config item) {
		// No bounds check: an index outside the list throws ArrayIndexOutOfBoundsException from
		// the Vector.
		this.items.setElementAt(item, index);
	}
	private void setCurrentIndex(int index, boolean ensureTransition) {
		// A refresh is asked for when ensureTransition is true or more than two items exist. A
		// failure there, such as on a disposed canvas, is ignored and the index is set anyway.
		this.currentIndex = index;
		try {
			if(ensureTransition || this.items.size() > 2) {
				this.canvas.refreshScreen();
			}
		} catch (Exception ex) {
		}
		
	}
	
	/**
	 * handle event dispatch 
	 */
	public final boolean dispatchEvent(int key,int arguments) {
		// Any running slide is cancelled by dropping both snapshots. The event then runs over all
		// items with forceDispatch false, so Browser2.keepGoing(key) can stop it, and the result
		// is true when it stopped early.
		this.snapshot = null;
		this.nextSnapshot = null;
		return this.dispatchToItems(key, arguments, 0, -1, false);
	}
	public final void showAll() {
		// Event 1 cascades: the current item gets onShow only, and every other item not yet marked
		// for event 1 gets onShow, onHide and the event-4 deselect step in turn.
		this.dispatchToItems(-1, 1, 0, -1, true);
	}
	public final void removeAll(){
		// Event 8 removes every item except the current one.
		this.dispatchToItems(-1, 8, 0, -1, true);
	}
	/*
	 * event 8 removes the items in range, other events run for each item
	 * from eventCode up to 4
	 */
	public final boolean dispatchToItems(int ev, int eventCode, int start, int end, boolean forceDispatch) {
		// Example with eventCode 2 and forceDispatch true on a non-current item: onHide and
		// AppConfig.gc run, step 3 does nothing, and step 4 deselects it and sets bits 2 and mask
		// 4 before k reaches 5. On the current item only the first step runs, because the inner
		// loop also ends when i equals currentIndex.
		Config item = null;
		int k = start;
		 
		int endPoint = 0;
		boolean abortRemain = false;
		
		// end -1 means up to the last item; otherwise end is exclusive.
		if(end == -1){
			endPoint = this.items.size();
		}
		else{
			endPoint = end;
		}
		if(eventCode != 8) {
			int i = start;
			while(i < endPoint) {
				item = this.itemAt(i);
				// Null items are skipped, and so are items whose mask already has this event's
				// flag.
				if(item != null && !AppConfig.hasFlag(item.mask, eventCode) ) {
					// For every event except 1, the current item is left out while scrolling,
					// while this is the canvas's current screen, or for event 4.
					if( eventCode != 1 ) {
						if( this.isScrolling() == true || (this.canvas.currentScreen() == this ? true : false) == true || eventCode == 4 ) {
							if( i == currentIndex ) {
								i++; 
								continue;
							}
						}
					}
					k = eventCode;					
					while( true ) {
						switch(k) {
							case 1: {
								item.onShow();
								break;
							}
							case 2: {
								item.onHide();
								AppConfig.gc();
								break;
							}
							case 4: {
								// Event 4 leaves alone an item that has bits flag 2 but not mask
								// flag 4. Any other item is deselected and marked with bits 2 and
								// mask 4.
								if( !AppConfig.hasFlag(item.mask, 4) && AppConfig.hasFlag(item.bits, 2) ) {
									break;
								}
								item.setSelected(false);
								item.bits |= 2;
								item.mask |= 4;
								break;
							}
							default: break;
						}//sw
						// Without forceDispatch, Browser2.keepGoing(ev) is asked after every step.
						// A false answer sets abortRemain and ends both loops, so the later items
						// get nothing.
						if( forceDispatch == false && ( abortRemain = !(Browser2.keepGoing(ev)) ) == true ) {
							break;
						}
						else if( ++k == 5 || i == currentIndex ) {
							break;
						}
					}//wh
				}//if
				i++;
				if( abortRemain == true ) {
					break;
				}
			}
		}
		else {
			// Walking backwards keeps the indexes of the items not yet visited valid while
			// elements are removed.
			for (int index = endPoint - 1; index >= start; index--) {
				if (index != this.currentIndex) {
					item = this.itemAt(index);
					if (item != null) {
						item.setSelected(false);
					}
					this.items.removeElementAt(index);
				}
			}
			// currentIndex is only clamped, not shifted. The callers here remove the items after
			// the current one, the first item while the current one is last, or everything but the
			// current one, and in each case the clamp lands on the same item.
			this.currentIndex = this.currentIndex > this.items.size() - 1 ? this.items.size() - 1 : this.currentIndex;
		}
		return abortRemain;
	}
	
	public final boolean hasPendingTransition() {
		// True while the resolved item's scrollY has not yet reached scrollBase, the target that
		// applyScroll sets and drawAnimatedItems moves toward.
		Config item = resolveItem(this.getRawCurrentItem());
		if(item == null || item.scrollY == item.scrollBase) {
			return false;
		}
		return true;
	}

	private final void startTransition(int offset) {
		// Offset 1 captures the current item and the next one, offset -1 the previous one and the
		// current one, so snapshot is always the left half of the slide and nextSnapshot the right
		// half. Nothing happens unless this is the canvas's current screen. A blocked canvas or an
		// OutOfMemoryError reports an error and leaves no slide running.
		if (this != this.canvas.currentScreen()) {
			return;
		}
		if (Browser2.isBlocked(-1)) {
			this.canvas.reportError();
			return;
		}
		try {
			int a = offset;
			int b = 0;
			int c = offset;

			if (offset == 1) {
				a = 0;
				b = 1;
			} else if (offset == -1) {
				a = -1;
				b = 0;
			}

			this.snapshot = null;
			this.snapshot = this.renderSnapshot(a);
			this.nextSnapshot = null;
			this.nextSnapshot = this.renderSnapshot(b);
			this.offset = 0;
			this.direction = (byte) c;
		} catch (OutOfMemoryError ex) {
			this.snapshot = this.nextSnapshot = null;
			this.canvas.reportError();
		}

	}
	public final boolean isTransitioning() {
		return this.snapshot != null || this.nextSnapshot != null;
	}
	/**
	 * Slide position in pixels, moved toward plus or minus cellWidth by drawTransition.
	 */
	private short offset = 0;
	/**
	 * -1:to left
	 * 1:to right
	 */
	private byte direction = 0;
	private boolean contentPressed = false;
	private Image snapshot = null;
	private Image nextSnapshot = null;	
	public final void drawTransition(GraphicsWrapper g) {
		if( !this.isTransitioning() ) {
			return;
		}
		// Each frame moves the slide by a third of the remaining distance, rounded up: with
		// cellWidth 240 and direction 1 the offset goes 0, -80, -134, -170, -194 and so on. The
		// step is at least 1 while any distance remains and never passes cellWidth, so the offset
		// ends exactly at cellWidth.
		this.offset += (short)((Browser2.cellWidth - Math.abs(this.offset) + 2) / 3 * -this.direction);
		if( Math.abs(this.offset) <= Browser2.cellWidth ) {
			int x = this.offset;
			int y = Browser2.iconY;
			// For direction -1 the offset grows from 0 to cellWidth, so shifting x by -cellWidth
			// slides the previous item in from the left while the current one moves out to the
			// right.
			if(this.direction == - 1) x -= Browser2.cellWidth;
			// A half lying exactly one cell outside the view is not drawn, and a missing snapshot
			// is painted as a fillColor block.
			if(x != - Browser2.cellWidth) {
				if(this.snapshot != null) {
					g.graphics.drawImage( this.snapshot, x, y, Graphics.TOP | Graphics.LEFT);
				}
				else {
					g.graphics.setColor(Browser2.fillColor);
					g.graphics.fillRect(x, y, Browser2.blockWidth, Browser2.blockHeight);
				}
			}
			if(x != 0) {
				if(this.nextSnapshot != null) {
					g.graphics.drawImage(this.nextSnapshot, x + Browser2.cellWidth, y, Graphics.TOP | Graphics.LEFT);
				}
				else { 
					g.graphics.setColor(Browser2.fillColor);
					g.graphics.fillRect(x + Browser2.cellWidth, y, Browser2.blockWidth, Browser2.blockHeight); 
				}
			}

		}//drawTransition
		// Once the slide is complete, both snapshots are dropped and the current item's stateBits
		// get flag 2. A full repaint is asked for after every frame, so frames keep coming until
		// then.
		if( Math.abs(this.offset) == Browser2.cellWidth ) {
			this.nextSnapshot = null;
			this.snapshot = null;
			resolveItem(this.getRawCurrentItem()).stateBits |= 2;
		}
		this.canvas.repaintFlags |= 0x1e;
	}
	
	private Image renderSnapshot(int code) {
		// The image is cellWidth by blockHeight. Neighbours come from computeNextIndex(code,
		// false), so items with attrFlags bit 1, which navigate skips, are still shown. null is
		// returned when there is no such item.
		byte index = 0;
		Config item = null;
		if(code == 0) {
			item = resolveItem( this.getRawCurrentItem() );
		}
		else {
			index = this.computeNextIndex(code,false);
			item = this.itemAt(index);
			item = resolveItem(item);
		}
		if(item == null) {
			return null;
		}
		Image image = Image.createImage(Browser2.cellWidth, Browser2.blockHeight);
		GraphicsWrapper g = new GraphicsWrapper(image.getGraphics());
		short clipX = item.clipX;
		int clipY = 0;
		if( item.isExpanded() == true ) {
			clipY += item.extraOffset;
		}
		// For the current item, the off-screen buffer canvas.images[16] that drawAnimatedItems
		// fills is copied instead of painting the item again.
		if( code == 0 && this.canvas.images[16] != null ) {
			g.graphics.drawImage(this.canvas.images[16], 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		else {
			g.clipTo( clipX, clipY - item.scrollY );
			
			this.paintItem(g, item, item.scrollX, item.scrollY, item.viewWidth, item.viewHeight, null, true, false );
		}
		
		// Scroll bars are drawn into the snapshot, shifted down by extraOffset for expanded items,
		// and expanded items also get their tab bar along the top.
		this.layoutScrollBars(g, item, clipY);
		
		if( item.isExpanded() == true ) {
			Config barItem = code == 0 ? this.getRawCurrentItem() : this.itemAt(index);
			this.drawItemBar(g, barItem,0,0,Browser2.cellWidth,Browser2.headerHeight + 2);
		}
		return image;
	}
	/**
	 * navigate to its relative item
	 * @param direction
	 * @return
	 */
	public final boolean tryNavigate(byte direction){
		// Screens with a non-zero screenKind never navigate.
		if(this.isBusy())
		{
			return false;
		}
		return this.navigate(direction);
	}
	public final boolean navigate(byte dir) {
		// The order matters. startTransition captures the images before currentIndex changes, and
		// getItemForNavigation still works from the old index, so it returns the target item. A
		// target with bits flag 2 goes to canvas.showItem; otherwise only the soft keys are
		// refreshed.
		byte index = this.computeNextIndex(dir, true);
		if (index == -1) {
			return false;
		}
		this.startTransition(dir);
		Config target = this.getItemForNavigation(dir);
		this.setCurrentIndex(index, true);
		this.markDirty(30);
		if (target != null && AppConfig.hasFlag(target.bits, 2)) {
			this.canvas.showItem(target);
		} 
		else {
			this.refreshSpots();
		}
		return true;
	}

	public final byte findNextIndex(int offset) {
		return this.computeNextIndex(offset, true);
	}
	private byte computeNextIndex(int offset, boolean strict) {
		// Returns -1 when there is no current item, when stepping one past either end, or when the
		// target is null or, with strict, has attrFlags bit 1. Larger offsets wrap: with five
		// items, currentIndex 3 and offset 2, index 5 becomes 0.
		int endPoint = this.items.size();
		if (this.currentIndex == -1) {
			return -1;
		}
		if (this.currentIndex == 0 && offset == -1) {
			return -1;
		}
		if (this.currentIndex == endPoint - 1 && offset == 1) {
			return -1;
		}
		int nextIndex;
		if ((nextIndex = this.currentIndex + offset) > endPoint - 1) {
			nextIndex = 0;
		}
		if (nextIndex < 0) {
			nextIndex = endPoint - 1;
		}
		Config item = this.itemAt(nextIndex);
		if (item != null && !(strict && AppConfig.hasFlag(item.attrFlags, 1))) {
			return (byte) nextIndex;
		}
		return -1;
	}
	public final int indexOf(Config item) {
		// Compares by identity, not with equals, and returns -1 when the item is absent.
		int index = 0;
		int total = this.items.size();
		for (index = 0; index < total; index++) {
			if (this.itemAt(index) == item) {
				return index;
			}
		}
		return -1;
	}

	public final void dispose() {
		// The loader gets a Thread.yield after its release. Then every item is deselected and the
		// list, the cache and the references are cleared before state becomes 2. Because items is
		// already null when the sub window is disposed, its lookup of this screen's current item
		// finds nothing.
		if (this.loader != null) {
			this.loader.release();
			Thread.yield();
		}

		this.loader = null;
		Config entry = null;
		
		int total = this.items.size();
		int index = 0;

		while (index < total) {
			entry = this.itemAt(index);
			if (entry != null) {
				entry.setSelected(false);
			}	
			index++;
		}

		this.items.removeAllElements();

		this.clearNamedItems();
	
		this.canvas = null;
		this.lastHead = null;
		this.cursor = null;
		this.leftSpot = null;
		this.rightSpot = null;
		this.items = null;
		this.cache = null;
		this.title = null;
		
		this.state = 2;
		// Disposal runs down the chain, so disposing the first screen disposes every screen below
		// it.
		if(this.subWindow != null) {
			this.subWindow.dispose();
			this.subWindow = null;
		}
		// Detaching from a parent marks the parent's current item with stateBits flag 2, as the
		// end of a slide does, and unlinks both sides.
		if(this.parentWindow != null && this.parentWindow.subWindow != null) {
			Config item = resolveItem(this.parentWindow.getRawCurrentItem());
			if( item != null ) {
				item.stateBits |= 2;
			}
			this.parentWindow.subWindow = null;
			this.parentWindow = null;
		}
		this.data = null;
		this.buffer = null;
		
		AppConfig.gc();
	}
	public final Config getCurrentItem() {
		// Same result as getDisplayItem: the current item after resolveItem.
		return resolveItem(this.getRawCurrentItem());
	}
	/*
	 * 1:right
	 * -1:left
	 */
	private Config getItemForNavigation(byte offset) {
		// The finally block returns item whatever happened, so any exception yields null or the
		// item found so far.
		Config item = null;
		try {
			item = this.itemAt(this.computeNextIndex(offset, true));
			item = resolveItem(item);
		} catch (Exception ex) {
		} finally {
			return item;
		}

	}
	public final boolean isCurrentItemReady(){
		// True only when the resolved item's slot is 1 and the screen is not scrolling. Without a
		// current item the field read throws, which is caught and gives false.
		try{
			Config item = resolveItem(this.getRawCurrentItem());
			return item.slot == 1 && !this.isScrolling() ? true : false;
		}
		catch( Exception ex ){
			return false;
		}
	}
	public final Config getRawCurrentItem(){
		// The unresolved item at currentIndex, or null.
		Config item = null;
		try{
			item = this.itemAt(this.currentIndex);
		}
		catch( Exception ex ){
		}
		return item;
	}
	
	public final Config getDisplayItem() {
		return resolveItem( this.getRawCurrentItem() );
	}
	// a bound container stands for its selected child
	private static Config resolveItem(Config item) {
		// Only an item with a non-empty children list and childMode 1 is replaced. Each child
		// entry is an Object[] holding the child Config at index 2, and an out-of-range
		// selectedChild falls back to child 0. The replacement goes one level deep only.
		if(item != null && item.children != null && item.children.isEmpty()==false && item.childMode == 1) {
			byte index = item.selectedChild;
			if(index < 0 || index >= item.children.size()) {
				index = 0;
			}
			return (Config)((Object[])item.children.elementAt(index))[2];
		}
		return item;
	}

    /**
     * The press point is kept as the gesture anchor. lastPointerX and lastPointerY hold the previous
     * pointer position for drag deltas.
     */
    public final void onPress(int x, int y) {
        // Static, so a press on any screen restarts the long-press timer that onRelease reads.
        lastPressTime = System.currentTimeMillis();
        movedAway = false;
        verticalThumbHeld = false;
        horizontalThumbHeld = false;
        contentPressed = false;
        layerPressed = false;
        menuPressed = false;
        pressState = 0;
        this.anchorX = x;
        lastPointerX = x;
        this.anchorY = y;
        lastPointerY = y;

        // In dialog mode a press only records whether it fell inside the dialog area, which onDrag
        // needs to scroll dialogItem; nothing is selected until the release.
        if (editMode == 1) {
            if (AppConfig.isInside(x, y, 0, Browser2.editAreaTop, Browser2.editAreaWidth, Browser2.editAreaHeight)) {
                contentPressed = true;
            }
            return;
        }

        // Open overlays take the press first, in this order: lastHead, then the layer, then the
        // canvas. menuPressed and layerPressed record which one had it, so the release is ignored.
        if (lastHead != null && lastHead.activeState == 1) {
            menuPressed = true;
            lastHead.handlePointerPress(x, y);
            markDirty(30);
            return;
        }

        MenuPanel layer;
        if ((layer = getLayer()) != null && layer.activeState == 1) {
            layerPressed = true;
            layer.handlePointerPress(x, y);
            markDirty(30);
            return;
        }

        // Next the canvas may take the press, with phase 0; onRelease and onDrag make the same
        // call with phase 2.
        if (canvas.handlePointer(x, y, 0)) return;

        // Only presses strictly inside the content band reach the item.
        if (y > Browser2.contentTop && y < Browser2.contentTop + Browser2.contentHeight) {
            int sy = y;
            int sx = x;
            Screen self = this;
            Config item = resolveItem(getRawCurrentItem());
            Config current;
            // mirrored is set when the raw item's flags have bit 1; such an item has a tab band
            // tabBarHeight high at the top of the content. The raw item must exist, since its
            // flags are read before the null test below.
            boolean mirrored = AppConfig.hasFlag((current = self.getRawCurrentItem()).flags, 1);

            if (item != null && item != null) {
                // Vertical scroll-bar zone: below the item top and within scrollBarWidth + 8 px of
                // its right edge. Example: width 240 and scrollBarWidth 4 take x from 229 to 239.
                if (sy > item.top && sx > item.width - Browser2.scrollBarWidth - 8 && sx < item.width) {
                    if (mirrored) sy -= Browser2.tabBarHeight;
                    self.pressScrollBar(sx, sy, (byte) 0);
                } else if (item.hasHorizontalScroll() && item.viewWidth < item.contentWidth && sx > item.left && sy > item.top + item.height - Browser2.scrollBarWidth - 8 && sy < item.top + item.height) {
                    self.pressScrollBar(sx, sy, (byte) 1);
                } else if (!mirrored || sy >= Browser2.contentTop + Browser2.tabBarHeight) {
                    self.contentPressed = true;
                    // Outside line mode, the pointer history used for flick speed restarts here,
                    // and the element under the finger is selected at once.
                    if (!item.isLineMode()) {
                        AppConfig.resetTracking();
                        AppConfig.trackPointer(sx, sy, System.currentTimeMillis());
                        int scrollX = item.scrollX;
                        int scrollY = item.scrollY;
                        // Screen to item coordinates: add the scroll offset, subtract the item
                        // origin, and for mirrored items subtract the raw item's origin too.
                        // Example: scrollY 100, press y 150 and item top 40 give localY 210.
                        int contentX = scrollX + sx;
                        int contentY = scrollY + sy;
                        int localX = contentX - item.left;
                        int localY = contentY - item.top;
                        if (mirrored) {
                            localX -= current.left;
                            localY -= current.top;
                        }

                        int[] hits;
                        if ((hits = self.hitTestSlots(item, localX, localY)) != null) {
                            // Hits are walked from the last found to the first. A non-selectable
                            // hit clears selectedIndex, and the first selectable one sets it and
                            // ends the walk.
                            for (int k = hits.length - 1; k >= 0; k--) {
                                int slot;
                                if ((slot = hits[k]) != -1) {
                                    if (AppConfig.isSelectable(item.elementTypes[slot], item.elementStates[slot])) {
                                        if (item.selectedIndex != slot) item.selectedIndex = (short) slot;
                                        break;
                                    }
                                    item.selectedIndex = -1;
                                }
                            }
                            self.repaintIfCurrent();
                        }
                    }
                }
            }
            // Any press in the content band stops auto scrolling.
            Browser2.autoScrollUp = false;
            Browser2.autoScrollDown = false;
        }
    }

    public final void onRelease(int x, int y) {
        // A release outside the header band, or any release while the popup is shown, hides the
        // popup.
        if (y >= Browser2.headerBounds[1] || y <= Browser2.headerBounds[0] || canvas.getPopup().isShown()) {
            canvas.hidePopup();
        }
        // Cleared first, so no further drag scrolling follows this release.
        contentPressed = false;

        // In dialog mode a release in the dialog area taps the element under it, using coordinates
        // relative to dialogItem, and one in the soft-key band presses a soft key; nothing else
        // happens.
        if (editMode == 1) {
            if (AppConfig.isInside(x, y, 0, Browser2.editAreaTop, Browser2.editAreaWidth, Browser2.editAreaHeight)) {
                int dx = x - dialogItem.left;
                int dy = y - dialogItem.top;
                tapElement(dialogItem, dx, dy, false);
            }
            if (y > Browser2.softKeyBarBounds[0] && y < Browser2.softKeyBarBounds[1]) {
                tapSoftKeys(x, y);
            }
            movedAway = false;
            markDirty(30);
            return;
        }

        // layerPressed and menuPressed mean the press went to an overlay panel. pressState 1 means a swipe
        // already sent its page command, so this release must not also act as a tap or flick.
        if (layerPressed || menuPressed || pressState == 1) {
            return;
        }

        // A release near the press point is a tap; any other release is a flick handled at the
        // end.
        if (AppConfig.isNearPoint(x, y, anchorX, anchorY)) {
            // Above the content the canvas gets the tap first. A tap in the header band then goes
            // to canvas.tapHeader unless the popup is open.
            if (y < Browser2.contentTop) {
                if (canvas.handlePointer(x, y, 2)) return;
                if (y < Browser2.headerBounds[1] && y > Browser2.headerBounds[0] && !canvas.getPopup().isShown()) {
                    canvas.tapHeader(x);
                    movedAway = false;
                    return;
                }
            } else if (y > Browser2.contentTop && y < Browser2.contentTop + Browser2.contentHeight) {
                if (canvas.handlePointer(x, y, 2)) return;
                // Taps right of screenWidth are ignored.
                if (x > Browser2.screenWidth) {
                    movedAway = false;
                } else {
                    int rowY = y;
                    int colX = x;
                    Screen self = this;
                    if (rowY >= Browser2.contentTop && rowY <= Browser2.contentTop + Browser2.contentHeight && colX <= Browser2.screenWidth) {
                        Config item = resolveItem(self.getRawCurrentItem());
                        Config current;
                        boolean mirrored = AppConfig.hasFlag((current = self.getRawCurrentItem()).flags, 1);
                        if (item != null && item != null) {
                            // Taps in the tab band of a mirrored item: within 10 px of the left
                            // edge they step to the previous tab, within 10 px of the right edge
                            // to the next one, and anywhere between they pick one of five columns.
                            // Nothing happens while scrolling.
                            if (mirrored && rowY < Browser2.contentTop + Browser2.tabBarHeight) {
                                Config target = current;
                                int px = colX;
                                Screen owner = self;
                                if (!self.isScrolling() && target.tabs != null && !owner.isScrolling()) {
                                    if (colX < 10) {
                                        owner.moveSelection(target, -1);
                                        owner.markDirty(30);
                                        movedAway = false;
                                        return;
                                    }
                                    if (colX <= Browser2.screenWidth - 10) {
                                        // Five tab columns between 12px margins; the middle one also takes the remainder
                                        int total;
                                        int regular;
                                        int lastSpan = (regular = (total = Browser2.screenWidth - 24) / 5) + total % 5;
                                        int offset = 12;
                                        // Example with screenWidth 240: total 216, regular 43 and
                                        // lastSpan 44, so the columns start at 12, 55, 98, 142 and
                                        // 185. Columns count from the current tab's place in
                                        // canvas.tabOrder: with the current tab at position 3,
                                        // column 2 selects tabOrder[5], provided that position
                                        // exists and holds a value below tabs.size().
                                        int col = 0;
                                        while (true) {
                                            if (col < 5) {
                                                if (px >= offset && px < offset + (col == 2 ? lastSpan : regular)) {
                                                    int k = 0;
                                                    while (true) {
                                                        if (k >= owner.canvas.tabOrder.length) {
                                                            break;
                                                        }
                                                        if (owner.canvas.tabOrder[k] == target.currentTab) {
                                                            if (k + col < owner.canvas.tabOrder.length && owner.canvas.tabOrder[k + col] < target.tabs.size()) {
                                                                owner.selectIndex(target, owner.canvas.tabOrder[k + col]);
                                                                owner.markDirty(30);
                                                            }
                                                            break;
                                                        }
                                                        k++;
                                                    }
                                                    movedAway = false;
                                                    return;
                                                }
                                                offset += col == 2 ? lastSpan : regular;
                                                col++;
                                                continue;
                                            }
                                            movedAway = false;
                                            return;
                                        }
                                    } else {
                                        owner.moveSelection(target, 1);
                                        owner.markDirty(30);
                                        movedAway = false;
                                        return;
                                    }
                                }
                            } else if (colX <= Browser2.screenWidth - Browser2.scrollBarWidth) {
                                // The tap moves key focus away from the tab bar, so
                                // dispatchCommand stops treating left, right and select as tab
                                // keys.
                                current.focusArea = 0;
                                // A hold longer than 800 ms counts as a long press only if the
                                // pointer never strayed more than 20 px, since onDrag keeps
                                // movedAway set once that happens.
                                boolean longPress = System.currentTimeMillis() - lastPressTime > 800L && !self.movedAway;
                                // A short tap on a line-mode item centres the view on the tapped
                                // point. scaledX divides by scale taken as a factor times 256:
                                // localX 60 with scale 512 gives 30, and the view then scrolls so
                                // that x 30 is in the middle.
                                if (item.isLineMode() && !longPress) {
                                    int localX = colX - item.left;
                                    int localY = rowY - item.top;
                                    int scaledX = (localX << 8) / item.scale;
                                    int contentY = item.toContentY(localY);
                                    self.nudgeTo(item, scaledX - (item.viewWidth >>> 1), contentY - (item.viewHeight >>> 1));
                                    item.markChanged();
                                    self.refreshSpots();
                                } else {
                                    // Otherwise the element under the tap is selected, or
                                    // activated if it was already selected (see tapElement), and
                                    // the tap position is stored on the item.
                                    int scrollX = item.scrollX;
                                    int scrollY = item.scrollY;
                                    int contentX = scrollX + colX;
                                    int contentY = scrollY + rowY;
                                    int localX = contentX - item.left;
                                    int localY = contentY - item.top;
                                    if (mirrored) {
                                        localX -= current.left;
                                        localY -= current.top;
                                    }
                                    self.tapElement(item, localX, localY, longPress);
                                    item.lastTapX = localX;
                                    item.lastTapY = localY;
                                }
                                // A long press opens the menu panel for the item. layoutPanel
                                // places it at the release point unless the selected element is
                                // visible, in which case it goes next to that element.
                                if (longPress) self.layoutPanel(item, null, colX, rowY, 2);
                                self.repaintIfCurrent();
                            }
                        }
                    }
                }
            } else if (y > Browser2.softKeyBarBounds[0] && y < Browser2.softKeyBarBounds[1]) {
                tapSoftKeys(x, y);
            }
            movedAway = false;
            return;
        }

        // Released away from the press point: scroll by the measured flick speed
        AppConfig.trackPointer(x, y, System.currentTimeMillis());
        AppConfig.computeVelocity();
        int dirX = AppConfig.velocityX > 0 ? -1 : 1;
        int dirY = AppConfig.velocityY > 0 ? -1 : 1;
        int absX = Math.abs(AppConfig.velocityX);
        int absY = Math.abs(AppConfig.velocityY);
        // Speeds are capped (120 across, 150 down), compressed in three bands, then squared and
        // halved. Example: a vertical speed of 30 stays 30 and scrolls 450 px, while 130 becomes
        // 75 + (30 >> 2) = 82 and scrolls 3362 px. A positive velocity scrolls toward the start.
        if (absX > 120) absX = 120;
        if (absY > 150) absY = 150;
        int stepX = absX > 80 ? 60 + (absX - 80 >> 2) : absX > 40 ? 40 + (absX - 40 >> 1) : absX;
        int stepY = absY > 100 ? 75 + (absY - 100 >> 2) : absY > 50 ? 50 + (absY - 50 >> 1) : absY;
        int deltaX = stepX * stepX >> 1;
        int deltaY = stepY * stepY >> 1;
        // A release without measurable speed changes nothing and also skips the repaint.
        if (deltaX == 0 && deltaY == 0) return;

        Config item = resolveItem(getRawCurrentItem());
        int scrollY = deltaY * dirY;
        int scrollX = deltaX * dirX;
        applyScroll(item, scrollX, scrollY);
        repaintIfCurrent();
    }

    public final void onDrag(int x, int y) {
        // Drags in dialog mode scroll dialogItem. Otherwise they move a held scroll thumb, pan the
        // content, or fire a page swipe.
        if (editMode == 1) {
            if (contentPressed) {
                int delta;
                // This works out to dy = lastPointerY - y. Example: moving the pointer from 300 to 280
                // gives dy 20.
                int upward = (delta = y - lastPointerY) < 0 ? 1 : 0;
                delta = Math.abs(delta) * (upward != 0 ? 1 : -1);
                // Only vertical scrolling applies to dialogs, and the pointer is recorded even
                // when the press fell outside the dialog area.
                applyScroll(dialogItem, 0, delta);
            }
            lastPointerX = x;
            lastPointerY = y;
            markDirty(30);
            return;
        }

        // movedAway is sticky: once the pointer moves more than 20 px from the press point on either
        // axis, it stays set until the next press.
        movedAway = movedAway || Math.abs(x - anchorX) > 20 || Math.abs(y - anchorY) > 20;
        Config item;
        // The current item must exist, because isLineMode is called on it straight away. Line-mode
        // items scroll by lines with scrollBy, others by pixels with applyScroll.
        boolean closed = (item = resolveItem(getRawCurrentItem())).isLineMode();

        // Thumb drag maps pointer travel on the free track to content travel. Example:
        // contentHeight 1000, viewHeight 200, item height 200 and a 40 px thumb leave a 160 px
        // track, so 16 px of drag scrolls 16 * 800 / 160 = 80 px.
        if (verticalThumbHeld) {
            int delta;
            if ((delta = y - lastPointerY) == 0) return;
            if (!closed && item.contentHeight <= item.viewHeight) return;
            if (closed && item.contentHeight <= item.pixelsToLines(item.viewHeight)) return;
            int track = item.height - verticalThumbSize;
            int step = delta * (item.contentHeight - (closed ? item.pixelsToLines(item.viewHeight) : item.viewHeight)) / track;
            if (closed) {
                scrollBy(item, step);
            } else {
                applyScroll(item, 0, step);
            }
        } else if (horizontalThumbHeld) {
            int delta;
            if ((delta = x - lastPointerX) == 0) return;
            if (item.contentWidth <= item.viewWidth) return;
            int track = item.width - horizontalThumbSize;
            int step = delta * (item.contentWidth - item.viewWidth) / track;
            applyScroll(item, step, 0);
        } else if (contentPressed) {
            // Previous minus current, so the content follows the finger: dragging up by 20 px
            // scrolls down by 20.
            int dy = lastPointerY - y;
            int dx = lastPointerX - x;
            if (closed) {
                scrollBy(item, item.pixelsToLines(dy));
            } else {
                int travelX = x - anchorX;
                int travelY = Math.abs(y - anchorY);
                // command is 55 for a rightward swipe and 57 for a leftward one. Setting pressState
                // to 1 lets each gesture send only one of them.
                byte command = (byte) (travelX > 0 ? 55 : 57);
                swipe: {
                    // A wide horizontal swipe switches pages unless the content scrolls that way itself
                    if (Math.abs(travelX) > Browser2.screenWidth >> 2 && travelY <= 40) {
                        if (canvas.handlePointer(x, y, 2)) return;
                        // Content that scrolls horizontally by itself keeps the gesture as a pan
                        // instead of a page switch.
                        if (resolveItem(getRawCurrentItem()).canScroll() && resolveItem(getRawCurrentItem()).hasHorizontalScroll())
                            break swipe;
                        if (pressState == 0) {
                            dispatchCommand(command, 0);
                            pressState = 1;
                            return;
                        }
                    }
                }
                // After a swipe has fired, the rest of the gesture no longer pans.
                if (pressState != 1) {
                    AppConfig.trackPointer(x, y, System.currentTimeMillis());
                    applyScroll(item, dx, dy);
                }
            }
        }
        // Paths that return above do not record the pointer, so the next delta is measured from
        // the last recorded point.
        repaintIfCurrent();
        lastPointerX = x;
        lastPointerY = y;
    }

    private void pressScrollBar(int x, int y, byte part) {
        // part 0 is the vertical bar and 1 the horizontal bar. A tap on the track pages toward the
        // tap, and a press on the thumb arms dragging.
        if (Browser2.scrollBarWidth <= 0) return;
        Config item = resolveItem(getRawCurrentItem());

        if (part == 0) {
            boolean lineMode;
            if (!(lineMode = item.isLineMode()) && item.contentHeight <= item.viewHeight) return;
            if (lineMode && item.contentHeight <= item.pixelsToLines(item.viewHeight)) return;

            short top = item.top;
            short height = item.height;
            // Line-mode items are measured in pixels through linesToPixels. Example: height 200
            // and total 1000 give a 40 px thumb (never below 10), and scrollY 400 puts it 400 *
            // 160 / 800 = 80 px below the top.
            int total = lineMode ? item.linesToPixels(item.contentHeight) : item.contentHeight;
            int thumb;
            if ((thumb = height * height / total) < 10) thumb = 10;
            int thumbPos = (lineMode ? item.lineTop(item.topLine) : item.scrollY) * (height - thumb) / (total - height);

            // Tapping the track above the thumb pages back (key 50 or one view of lines) and
            // tapping below it pages forward (key 56). Pressing on the thumb itself only arms
            // verticalThumbHeld, so onDrag drags the thumb.
            if (y <= top + thumbPos) {
                if (lineMode) {
                    if (scrollBy(item, -item.pixelsToLines(item.viewHeight))) repaintIfCurrent();
                } else {
                    handleKeyScroll(0, 50, item);
                    repaintIfCurrent();
                }
            } else if (y >= top + thumbPos + thumb) {
                if (lineMode) {
                    if (scrollBy(item, item.pixelsToLines(item.viewHeight))) repaintIfCurrent();
                } else {
                    handleKeyScroll(0, 56, item);
                    repaintIfCurrent();
                }
            } else if (y >= top + thumbPos && y < top + thumbPos + thumb) {
                verticalThumbHeld = true;
            }
        }

        if (part == 1) {
            if (item.contentWidth <= item.viewWidth) return;
            short left = item.left;
            short width = item.width;
            short viewSpan = width;
            short viewSpan2 = width;
            int thumb;
            // Horizontal bar: keys 52 and 54 page left and right, and pressing the thumb arms
            // horizontalThumbHeld for dragging.
            if ((thumb = width * viewSpan / item.contentWidth) < 10) thumb = 10;
            // Example: width 240 and contentWidth 480 give a 120 px thumb, and scrollX 120 puts it
            // 120 * 120 / 240 = 60 px from the left.
            int thumbPos = item.scrollX * (viewSpan - thumb) / (item.contentWidth - viewSpan2);

            if (x <= left + thumbPos) {
                handleKeyScroll(0, 52, item);
                repaintIfCurrent();
            } else if (x >= left + thumbPos + thumb) {
                handleKeyScroll(0, 54, item);
                repaintIfCurrent();
            } else {
                horizontalThumbHeld = true;
            }
        }
    }

    private final void tapElement(Config item, int x, int y, boolean longPress) {
        // The first tap on an element selects it, and a second tap on the selected one sends
        // command 8, which dispatchKey routes to handleNavigation; a long press only selects. Hits
        // are tried from the last found, and the first selectable one decides.
        int[] hits;
        if ((hits = hitTestSlots(item, x, y)) == null) return;
        for (int k = hits.length - 1; k >= 0; k--) {
            int slot;
            if ((slot = hits[k]) != -1 && AppConfig.isSelectable(item.elementTypes[slot], item.elementStates[slot])) {
                if (item.selectedIndex != slot) item.selectedIndex = (short) slot;
                else if (!longPress) {
                    dispatchCommand(8, 0);
                    return;
                }
                return;
            }
        }
    }

    private final int[] hitTestSlots(Config item, int x, int y) {
        // Returns the indexes of the elements under (x, y) in item coordinates, or null. Only
        // elements in the range from computeVisibleRange are tested, type -125 and zero-size
        // elements are skipped, and unless AppConfig.collectsAllHits holds, the first plain
        // rectangle hit ends the search.
        int[] hits = null;
        if (y > item.contentHeight) return null;
        short[] bounds;
        int k = (bounds = computeVisibleRange(item))[2];
        short last = bounds[3];
        Vector vector = new Vector(4);

        for (; k <= last; k++) {
            short ex = item.elementX[k];
            int ey = item.elementY[k];
            short ew = item.elementWidth[k];
            int eh = item.elementHeight[k];

            if (item.elementTypes[k] != -125 && ew != 0 && eh != 0) {
                if (ew > 0 && eh > 0) {
                    if (AppConfig.isInside(x, y, ex, ey, ew, eh)) {
                        vector.addElement(new Integer(k));
                        if (!AppConfig.collectsAllHits(item)) break;
                    }
                } else {
                    // Negative sizes mark text that wraps over several lines
                    int lineHeight = AppConfig.lineHeight(item.fontStyle);
                    // The negated fields give the first line's start (startX, startY) and the last
                    // line's start and right end (endY, endX). Middle lines count from minX, the
                    // first line from startX, and the last line up to endX.
                    int startX = -ex;
                    int startY = -ey;
                    int endX = -ew;
                    int endY = -eh;
                    int minX = 0;

                    // A negative offset is an indent added to startX, endX and minX. With the
                    // -10000 marker it applies to minX and endX only: offset -10005 gives minX 5,
                    // startX -ex and endX -ew + 5.
                    if (item.elementOffsets[k] < 0) {
                        startX += minX = -item.elementOffsets[k];
                        endX -= item.elementOffsets[k];
                    }
                    if (item.elementOffsets[k] < -10000) {
                        minX -= 10000;
                        startX = -ex;
                        endX -= 10000;
                    }
                    // Only y from the first line's top to one line below the last line's start can
                    // hit.
                    if (y <= endY + lineHeight && y >= startY) {
                        if (y >= startY + lineHeight && y <= endY && x > minX) {
                            vector.addElement(new Integer(k));
                        } else if (y >= startY && y <= startY + lineHeight && x >= startX) {
                            vector.addElement(new Integer(k));
                        } else if (y >= endY && y <= endY + lineHeight && x <= endX && x > minX) {
                            vector.addElement(new Integer(k));
                        }
                    }
                }
            }
        }

        // Copies the collected indexes into an array in the order found.
        if (vector.size() > 0) {
            hits = new int[vector.size()];
            int n = 0;
            while (n < hits.length) hits[n] = ((Integer) vector.elementAt(n++)).intValue();
        }
        vector.removeAllElements();
        return hits;
    }

    private void tapSoftKeys(int x, int y) {
        // Soft-key labels are hit only near their own edge. Example: screenWidth 240 and a 40 px
        // right label need x above 198; a left tap must fall within the left label's width plus 2.
        if (y < Browser2.softKeyBarBounds[0] && y > Browser2.softKeyBarBounds[1]) return;
        if (x > Browser2.screenWidth >> 1) {
            String label;
            if ((label = getSoftKeyLabel(-1)) != null) {
                int labelWidth = AppConfig.textWidth(canvas.fontId, label);
                if (x > Browser2.screenWidth - labelWidth - 2) dispatchCommand(-7, 0);
            }
        } else {
            String label;
            if ((label = getSoftKeyLabel(1)) != null && x < AppConfig.textWidth(canvas.fontId, label) + 2)
                dispatchCommand(-6, 0);
        }
    }

    public final boolean isScrolling() {
        // True in states 1 and 3.
        if (state != 1 && state != 3) return false;
        return true;
    }

    private boolean isPanning() {
        // True only in state 1.
        if (state == 1) return true;
        return false;
    }

    public final void sendCommand(int code) {
        dispatchCommand(code, 0);
    }

    public final void dispatchCommand(int code, int arg) {
        // For a tabbed item whose tab bar has key focus, left and right keys step through the tabs
        // and select keys open the bottom-bar panel, provided no menu is open and the raw item is
        // loaded, shown and has tabs. A key used there goes no further.
        Config item;
        // The resolved item must exist, since isTabbed is called on it at once.
        if ((item = resolveItem(getRawCurrentItem())).isTabbed() && editMode != 1) {
            Screen owner = this;
            Config current = getRawCurrentItem();
            MenuPanel layer = owner.getLayer();
            int result = 0;

            if (current != null && current.isLoaded() && current.isShown() && current.tabs != null && (owner.lastHead == null || owner.lastHead.activeState != 1) && (layer == null || layer.activeState != 1)) {
                switch (code) {
                    case 2:
                    case 5:
                    case 52:
                    case 54:
                        if (current.focusArea == 1) {
                            if (!owner.isScrolling()) {
                                // Keys 5 and 54 step forward, 2 and 52 backward. While scrolling
                                // the key is still consumed without moving.
                                owner.moveSelection(current, code != 5 && code != 54 ? -1 : 1);
                                owner.canvas.refresh();
                            }
                            result = 1;
                        }
                        break;
                    case 8:
                    case 49:
                    case 53:
                        if (!owner.isScrolling() && current.focusArea == 1) {
                            // Placement 1 puts the panel over the selected column of the five-slot
                            // bottom bar.
                            owner.layoutPanel(current, null, -1, -1, 1);
                            owner.canvas.refresh();
                            result = 1;
                        }
                        break;
                }
            }

            if (result != 0) return;
        }

        // Keys go first to the container, then to the item's own key handler, and to dispatchKey
        // only if neither exists. While dialogState is 1, both handlers are bypassed.
        if (container != null && dialogState != 1) {
            container.handleKey(code);
            return;
        }
        if (item != null && item.hasKeyHandler() && dialogState != 1) {
            item.keyHandler.handleKey(code);
            return;
        }
        dispatchKey(code, arg);
    }

    public final void queueCommand(int code) {
        // Skips the tab handling, the container and the item key handler and goes straight to
        // dispatchKey.
        dispatchKey(code, 0);
    }

    /**
     * Per-screen controller: routes keys, runs soft-key commands, and opens confirmation dialogs and
     * popup menus.
     */
   // Routes a key code to the open layer, the open menu or the current item.
   private void dispatchKey(int key, int arg) {
      Config item;
      // In dialog mode the keys act on dialogItem.
      if(this.editMode == 1) {
         item = this.dialogItem;
      } else {
         item = resolveItem(this.getRawCurrentItem());
      }

      MenuPanel layer;
      // The layer from getLayer is asked before lastHead, whereas onPress asks lastHead first.
      if((layer = getLayer()) != null && layer.activeState == 1) {
         layer.handleKey(key);
      } else if(this.lastHead != null && this.lastHead.activeState == 1) {
         this.lastHead.handleKey(key);
      } else if(this.editMode != 1 || key == 1 || key == 6 || key == 2 || key == 5 || key == -6 || key == -7 || key == 8 || key == 50 || key == 52 || key == 53 || key == 54 || key == 56) {
         // Any key that reaches the switch asks for a repaint and update, even one the switch
         // ignores.
         Browser2.repaintNeeded = true;
         Browser2.updateNeeded = true;
         switch(key) {
         // Most codes from -1001 to -1021 are menu commands: each records a UsageStats pair and
         // sends a fixed key to the canvas, several of them only when canProceed(false) holds.
         case -1021:
            UsageStats.record(1, 77);
            if(this.canProceed(false)) {
               this.canvas.sendKey((byte)62);
            }
            break;
         case -1020:
            UsageStats.record(1, 29);
            if(this.canProceed(false)) {
               this.canvas.sendKey((byte)61);
               this.canvas.refresh();
            }
            break;
         case -1019:
            UsageStats.record(1, 42);
            this.canvas.sendKey((byte)37);
            break;
         case -1018:
            UsageStats.record(1, 83);
            this.canvas.sendKey((byte)53);
            break;
         case -1017:
            UsageStats.record(1, 26);
            this.canvas.sendKey((byte)45);
            break;
         case -1016:
            UsageStats.record(1, 21);
            this.canvas.sendKey((byte)34);
            break;
         case -1015:
            UsageStats.record(1, 24);
            this.canvas.sendKey((byte)33);
            break;
         case -1014:
            // Runs the left soft key only when it is the root region or the container's open
            // command.
            if(this.leftSpot == this.canvas.rootRegion || this.container != null && this.leftSpot == this.container.openCommand) {
               this.executeCommand(this.leftSpot);
            }
            break;
         case -1013:
            UsageStats.record(1, 32);
            this.canvas.sendKey((byte)-100);
            break;
         case -1012:
            UsageStats.record(1, 81);
            if(this.canProceed(false)) {
               this.canvas.toggleFullScreen();
            }
            break;
         case -1011:
            UsageStats.record(1, 75);
            if(this.canProceed(false)) {
               this.canvas.toggleImages();
            }
            break;
         case -1010:
            UsageStats.record(1, 74);
            this.ensureVisible(item);
            this.canvas.refresh();
            break;
         case -1009:
            UsageStats.record(1, 20);
            if(this.canProceed(false)) {
               this.canvas.sendKey((byte)30);
            }
            break;
         case -1008:
            UsageStats.record(1, 6);
            if(this.canProceed(false)) {
               this.canvas.sendKey((byte)44);
            }
            break;
         case -1007:
            UsageStats.record(1, 13);
            this.canvas.sendKey((byte)24);
            break;
         case -1006:
            UsageStats.record(1, 4);
            if(this.canProceed(false)) {
               this.canvas.sendKey((byte)5);
            }
            break;
         case -1005:
            UsageStats.record(1, 15);
            if(this.canProceed(false)) {
               this.canvas.sendKey((byte)13);
            }
            break;
         case -1004:
            UsageStats.record(1, 85);
            this.canvas.sendKey((byte)22);
            break;
         case -1003:
            UsageStats.record(1, 2);
            if(this.canProceed(false)) {
               this.canvas.sendKey((byte)4);
            }
            break;
         case -1002:
            UsageStats.record(1, 10);
            if(this.canProceed(false)) {
               this.canvas.sendKey((byte)28);
            }
            break;
         case -1001:
            UsageStats.record(1, 3);
            if(this.canProceed(false)) {
               this.canvas.sendKey((byte)2);
            }
            break;
         case -11:
            // Acts only with arg 2 and only when the right soft key is the canvas home command.
            if(this.getRightSpot() == this.canvas.homeCmd && arg == 2) {
               UsageStats.record(1, 17);
               this.canvas.sendKey((byte)12);
            }
            break;
         case -8:
            UsageStats.record(1, 13);
            this.canvas.sendKey((byte)24);
            break;
         case -7:
            this.executeCommand(this.getRightSpot());
            break;
         case -6:
            this.executeCommand(this.getLeftSpot());
            break;
         case 1:
         case 2:
         case 5:
         case 6:
            // Scrollable items outside dialog mode move a free cursor with steer. A DISPLAY_BACK
            // result becomes a selection move, with key 1 meaning -1 and keys 2, 5 and 6 meaning
            // +1.
            if(item.isScrollable() && this.editMode == 0) {
               byte result;
               if((result = steer(item, key, arg)) == 1) {
                  this.repaintIfCurrent();
               } else if(result == 2) {
                  this.adjustScrollIndex(item, key != 1 && key != 50?1:-1, arg);
                  this.repaintIfCurrent();
               }
            } else if(item.isMultiLine()) {
               byte stepped;
               if((stepped = this.dispatchStep(item, key, arg, item.originX >>> 4, item.originY >>> 4)) == 1) {
                  this.repaintIfCurrent();
               } else if(stepped == 2) {
                  this.adjustScrollIndex(item, key != 1 && key != 50?1:-1, arg);
                  this.repaintIfCurrent();
               }
            } else {
               // Other items page vertically on left and right, which reach handleKeyScroll as
               // keys 1 and 6, and move the selection on up and down.
               if(key == 2 || key == 5) {
                  this.handleKeyScroll(arg, key == 2?1:6, item);
               } else {
                  this.adjustScrollIndex(item, key != 1 && key != 50?1:-1, arg);
               }

               this.repaintIfCurrent();
            }
            break;
         case 8:
         case 53:
            this.handleNavigation(item, key);
            break;
         // After sending its key, 35 falls through to the shared break.
         case 35:
            UsageStats.record(1, 79);
            this.canvas.sendKey((byte)120);
         case 36:
         case 37:
         case 38:
         case 39:
         case 40:
         case 41:
         case 43:
         case 44:
         case 45:
         case 46:
         case 47:
         default:
            break;
         case 42:
            if(this.canProceed(false)) {
               UsageStats.record(1, 18);
               this.canvas.sendKey((byte)14);
            }
            break;
         case 48:
            if(this.canProceed(false)) {
               UsageStats.record(1, 1);
               this.confirm();
            }
            break;
         case 49:
            UsageStats.record(1, 19);
            this.canvas.sendKey((byte)102);
            break;
         case 50:
         case 52:
         case 54:
         case 56:
            // On scrollable items only single-row ones take 52 and 54, while 50 and 56 always
            // page.
            if(item.isScrollable() && this.editMode == 0) {
               if(!item.isSingleRow() && key != 50 && key != 56) {
                  break;
               }

               this.handleKeyScroll(arg, key, item);
               this.repaintIfCurrent();
            } else if(item.isMultiLine()) {
               // Multi-line items scroll by stepFor(originY) lines on 50 and 56 and step sideways
               // by originX / 4 on 52 and 54.
               switch(key) {
               case 50:
               case 56:
                  if(scrollBy(item, (key == 50?-1:1) * item.stepFor(item.originY))) {
                     this.repaintIfCurrent();
                  }
                  return;
               default:
                  if(this.dispatchStep(item, key, arg, item.originX >>> 2, 0) == 1) {
                     this.repaintIfCurrent();
                  }
               }
            } else {
               // Other items move the selection on 50 and 56 and page vertically on 52 and 54.
               if(key != 52 && key != 54) {
                  this.adjustScrollIndex(item, key == 50?-1:1, arg);
               } else {
                  this.handleKeyScroll(arg, key == 52?1:6, item);
               }

               this.repaintIfCurrent();
            }
            break;
         case 51:
            // The key is always sent; usage is recorded only when screenKind is zero.
            if(!this.isBusy()) {
               UsageStats.record(1, 11);
            }

            this.canvas.sendKey((byte)21);
            break;
         case 55:
            // onDrag sends 55 and 57 for swipes. canProceed(true) checks the raw item here, not
            // the resolved one.
            if(this.canProceed(true)) {
               UsageStats.record(1, 17);
               this.canvas.sendKey((byte)12);
            }
            break;
         case 57:
            if(this.canProceed(true)) {
               UsageStats.record(1, 16);
               this.canvas.sendKey((byte)11);
            }
         }

      }
   }

   private void executeCommand(Region region) {
      // Same order as dispatchCommand: container, then the current item's command handler, then
      // processCommand. A null region does nothing, and in dialog mode or while a confirmation is
      // open the region always reaches processCommand.
      if(region != null) {
         Config target = resolveItem(this.getRawCurrentItem());
         if(this.container != null && this.dialogState != 1 && this.editMode != 1) {
            this.container.dispatch(region);
         } else if(target != null && target.hasHandler() && this.dialogState != 1 && this.editMode != 1) {
            target.handler.dispatch(region);
         } else {
            this.processCommand(region);
         }
      }
   }

   public final void processCommand(Region command) {
      MenuPanel menu = getLayer();
      // The four dialog commands answer a pending confirmation, and every answer closes dialog
      // mode and forgets the stored action.
      if(command == this.canvas.selectCmd || command == this.canvas.cancelCmd || command == this.canvas.okCmd || command == this.canvas.helpCmd) {
         // Answer to a pending confirmation dialog
         if(command == this.canvas.selectCmd) {
            // Marks the dialog as confirmed before the stored action is replayed. When
            // Screen.requestAction is reached with dialogState at 2, it only resets dialogState to 0 and returns
            // false instead of opening another dialog.
            this.dialogState = 2;
            this.canvas.requestAction(this.lastAction, this.lastData, this.lastTarget);
         } else if(command != this.canvas.cancelCmd && command != this.canvas.helpCmd) {
            if(command == this.canvas.okCmd) {
               this.dialogState = 0;
               this.canvas.requestAction(this.cancelCode, this.cancelData, null);
            }
         } else {
            this.dialogState = 0;
         }

         this.editMode = 0;
         this.lastAction = -1;
         this.lastData = -1;
         this.lastTarget = null;
         this.markDirty(30);
      } else if(menu != null && command == this.canvas.rootRegion) {
         menu.open(this);
      } else if(command == this.canvas.newCmd) {
         // newCmd sends key 12 and puts the root command back on the left soft key.
         this.canvas.sendKey((byte)12);
         this.setSpots(this.canvas.rootRegion, null);
      } else if(command == this.canvas.saveCmd) {
         this.canvas.getContainer().reset();
         this.canvas.refresh();
      } else if(command == this.canvas.editCmd) {
         // editCmd forgets the saved scroll position and returns to state 0.
         clearScroll(resolveItem(this.getRawCurrentItem()));
         this.setState(0);
      } else if(command == this.canvas.deleteCmd) {
         this.canvas.requestAction((byte)99, (byte)-128, resolveItem(this.getRawCurrentItem()));
      } else if(command == this.canvas.moveCmd) {
         this.canvas.requestAction((byte)100, (byte)-128, resolveItem(this.getRawCurrentItem()));
         this.canvas.setStatusText(WebClient.settingsLabels[25]);
         this.canvas.getContainer().reset();
         this.canvas.refresh();
      } else if(command == this.canvas.openCmd) {
         // openCmd steps the raw item's entry selection forward by one.
         this.moveSelection(this.getRawCurrentItem(), 1);
      } else if(command == this.canvas.refreshCmd) {
         this.canvas.showSettings();
      } else if(command == this.canvas.refreshCmd) {
         this.canvas.getContainer().reset();
         this.canvas.refresh();
      } else if(command == this.canvas.upCmd) {
         this.canvas.requestAction((byte)-126, (byte)6, null);
      } else if(command == this.canvas.downCmd) {
         this.canvas.requestAction((byte)-126, (byte)2, null);
      } else if(command == this.canvas.infoCmd) {
         Config target;
         if((target = resolveItem(this.getRawCurrentItem())).isActivatable()) {
            target.activate();
            this.refreshSpots();
         }
      } else if(command.code != -1 && command.code != -128) {
         this.canvas.sendKey((byte)command.code);
      }

      // A repaint is asked for after every command.
      this.markDirty(30);
   }

   public final void confirm() {
      // Sends key 1 to the canvas.
      this.canvas.sendKey((byte)1);
   }

   // Steps the selection of the given (or current) item by the given offset in the cyclic order.
   private void moveSelection(Config item, int step) {
      // canvas.order lists entry indexes in cyclic order, and the selection moves step places
      // along it. If the entry reached lies past the last entry, the one step * (entryCount - 1)
      // places back is taken instead. Example: with 3 entries and order starting 0, 1, 2, 3,
      // moving forward from entry 2 reaches 3, which does not exist, so order[2 - 2] = 0 is
      // chosen.
      byte next = 0;
      Config target = item == null?this.getRawCurrentItem():item;
      int i = this.canvas.order.length;
      // The item, or the raw current one when item is null, must have entries. A selection missing
      // from order leaves next at 0.
      int entryCount = target.entries.size();

      for(int pos = 0; pos < i; ++pos) {
         if(this.canvas.order[pos] != target.selectedIndex) {
            continue;
         }

         next = this.canvas.order[(pos + step + i) % i];
         if(next > entryCount - 1) {
            next = this.canvas.order[pos - step * (entryCount - 1)];
         }
         break;
      }

      this.selectIndex(target, next);
      this.markDirty(30);
   }

   public final void selectIndex(Config item, int index) {
      // Sets the selection, then reports the current item through reportStatus and refreshes the
      // soft keys.
      this.setSelectionIndex(item, index);
      this.reportStatus(resolveItem(this.getRawCurrentItem()));
      this.refreshSpots();
   }

   public final void setSelectionIndex(Config item, int position) {
      // Positions past the last entry are ignored. For a cyclic item with more than five entries,
      // the anchor (first of the five visible entries) moves just enough to keep the selection
      // inside the window. Example: order 0 to 9 with anchor 2: selecting 8 moves the anchor to 4
      // (window 4 to 8), and selecting 1 moves it to 1.
      if(item != null && position <= item.entries.size() - 1) {
         item.selectedIndex = (byte)position;
         byte anchor;
         if((anchor = item.anchorIndex) >= 0 && item.isCyclic() && item.entries.size() > 5) {
            int len = this.canvas.order.length;
            int selectedPos = -1;
            int anchorPos = -1;

            // Finds the order positions of the new selection (selectedPos) and of the window anchor
            // (anchorPos).
            for(int i = 0; i < len; ++i) {
               if(this.canvas.order[i] == position) {
                  selectedPos = i;
               } else if(this.canvas.order[i] == anchor) {
                  anchorPos = i;
               }

               if(selectedPos != -1 && anchorPos != -1) {
                  break;
               }
            }

            // Keep the selection inside a window of five visible entries
            if(selectedPos < anchorPos) {
               item.anchorIndex = this.canvas.order[selectedPos];
            } else if(selectedPos - 4 > anchorPos) {
               item.anchorIndex = this.canvas.order[selectedPos - 4];
            }
         }

      }
   }

   public final void reportStatus(Config item) {
      // Items without labels are left alone; otherwise canvas.openUrl is called with "t:slp:"
      // followed by the first label.
      Config target = item == null?resolveItem(this.getRawCurrentItem()):item;
      if(target.labels != null && target.labels.size() != 0) {
         String label = (String)target.labels.elementAt(0);
         this.canvas.openUrl(this, "t:slp:" + label, null, 0, target);
      }
   }

   public final boolean requestAction(byte action, byte data, Object target) {
      Screen self = this;
      boolean started = false;
      // Records the action only when no dialog is pending, then opens a confirmation with select
      // and cancel soft keys and returns true. Called again while dialogState is 2, the replay
      // after select, it resets to 0 and returns false so that the caller goes on; while a dialog
      // is open it returns false and does nothing.
      if(self.dialogState == 0) {
         self.lastAction = action;
         self.lastData = data;
         self.lastTarget = target;
         self.cancelCode = -1;
         self.cancelData = -1;
         self.tag = null;
      }

      int code = 0;
      // -110 is passed to openDialog as index; every other action passes 0.
      if(action == -110) {
         code = -110;
      }

      if(self.dialogState == 0) {
         started = true;
         self.dialogState = 1;
         self.openDialog(self.buildOptions(action, data), 0, code);
      } else if(self.dialogState == 2) {
         self.dialogState = 0;
      }

      return started;
   }

   private final String[] buildOptions(int type, int message) {
      // Picks the dialog lines from the WebClient text tables by action type and message. -127
      // adds a second line when the store at keys[3] reports under 5120 available or the check
      // throws. -110, and -120 with a message other than 4, 12, 33 or 34, return null.
      String[] options = null;
      switch(type) {
      case -127:
         boolean flag = true;

         try {
            flag = PersistentStore.sizeAvailable(PersistentStore.keys[3]) < 5120;
         } catch (Exception ex) {
         }

         options = new String[flag?2:1];
         if(this.canvas.selectedCell != null && ((CellPainter)this.canvas.selectedCell.painter).isHidden()) {
            options[0] = WebClient.fileLabels[40];
         } else {
            options[0] = WebClient.dialogTexts[30];
         }

         if(flag) {
            options[1] = WebClient.dialogTexts[13];
         }
         break;
      case -122:
         options = new String[]{WebClient.fileLabels[39]};
         break;
      case -120:
         switch(message) {
         case 4:
            options = new String[]{WebClient.bookmarkLabels[28]};
            break;
         case 12:
            options = new String[]{WebClient.bookmarkLabels[25]};
            break;
         case 33:
         case 34:
            options = new String[]{WebClient.bookmarkLabels[32]};
         }
         break;
      case -110:
         break;
      case 49:
         options = new String[]{WebClient.dialogTexts[73]};
         break;
      case 52:
         options = new String[]{WebClient.dialogTexts[94]};
         break;
      case 60:
         options = new String[]{WebClient.dialogTexts[18]};
         break;
      default:
         options = new String[]{WebClient.dialogTexts[49]};
      }

      return options;
   }

   public final void showText() {
      // Shows one fixed line with only a cancel soft key.
      String[] lines = new String[]{WebClient.omaLabels[10]};
      this.openDialog(lines, 1, 1);
   }

   public final void showLines(String[] lines) {
      this.openDialog(lines, 1, 1);
   }

   public final void openDialog(String[] lines, int type, int index) {
      // Ignored while a dialog is already shown. A previous dialogItem is hidden and replaced
      // before beginEdit lays out the new one.
      if(this.editMode != 1) {
         Config item = new Config();
         this.canvas.setItemLines(item, lines, index);
         if(this.dialogItem != null) {
            this.dialogItem.setVisible(false);
            this.dialogItem = null;
         }

         this.beginEdit(item, type);
      }
   }

   public final void beginEdit(Config item, int kind) {
      // Switches to dialog mode for item. Its height is preferredSize held between a quarter of
      // viewportHeight and maxItemSize. Example: maxItemSize 200 and viewportHeight 320:
      // preferredSize 50 gives 80, 150 stays 150, and 300 gives 200.
      item.flags = 1023;
      this.dialogItem = item;
      this.editMode = 1;
      int h = Browser2.maxItemSize;
      if(item.preferredSize < Browser2.maxItemSize) {
         h = item.preferredSize;
         if(item.preferredSize < Browser2.viewportHeight >> 2) {
            h = Browser2.viewportHeight >> 2;
         }

         if(h > Browser2.maxItemSize) {
            h = Browser2.maxItemSize;
         }
      }

      item.layout(0, Browser2.viewportWidth - Browser2.marginX + Browser2.marginX, Browser2.itemHeight, h);
      // Kind 0 shows select and cancel, 1 only cancel, 2 select and ok, and 3 only help. Any other
      // kind keeps the previous soft keys.
      switch(kind) {
      case 0:
         this.altLeftSpot = this.canvas.selectCmd;
         this.altRightSpot = this.canvas.cancelCmd;
         break;
      case 1:
         this.altLeftSpot = null;
         this.altRightSpot = this.canvas.cancelCmd;
         break;
      case 2:
         this.altLeftSpot = this.canvas.selectCmd;
         this.altRightSpot = this.canvas.okCmd;
         break;
      case 3:
         this.altLeftSpot = this.canvas.helpCmd;
         this.altRightSpot = null;
      }

   }

   private final boolean canProceed(boolean raw) {
      // Commands are refused on screens with a non-zero screenKind, while scrolling, in dialog
      // mode, or when the item is inactive; raw picks the unresolved item. The item must exist.
      boolean allowed = true;
      Config target;
      if(raw) {
         target = this.getRawCurrentItem();
      } else {
         target = resolveItem(this.getRawCurrentItem());
      }

      if(this.screenKind > 0 || this.isScrolling() || target.isInactive() || this.editMode == 1) {
         allowed = false;
      }

      return allowed;
   }

   private final boolean isBusy() {
      return this.screenKind > 0;
   }

   public final void openCell() {
      // Only screens of kind 0 with an item lacking kind flag 2 react. An IconPainter handler is
      // refreshed, and any other item gets the default menu panel.
      Config target = resolveItem(this.getRawCurrentItem());
      if(this.screenKind == 0 && target != null && !AppConfig.isSet(target.kind, 2)) {
         if(target.handler instanceof IconPainter) {
            ((IconPainter)target.handler).refresh();
         } else {
            this.showPanel(target, null);
         }

         this.markDirty(30);
      }

   }

   public final void showPanel(Config item, MenuPanel menu) {
      // Opens the panel at the default position; placement 2 then moves it next to the selected
      // element if that element is visible.
      this.layoutPanel(item, menu, -1, -1, 2);
   }

   // Positions and opens a popup menu for the item; placement 0 is the top bar, 1 the bottom bar.
   public final void layoutPanel(Config item, MenuPanel menu, int x, int y, int placement) {
      // An open lastHead is closed first. Placements 0 and 1 use the canvas's top or bottom menu,
      // placement 2 with a visible selection picks a menu by the element's type, and an explicit
      // menu overrides all of these.
      MenuPanel head = this.lastHead;
      if(head != null && head.activeState == 1) {
         head.close();
      }

      boolean visible;
      if(item == null) {
         visible = false;
      } else {
         visible = this.intersects(item, -1, -1);
      }

      // Default position: centred horizontally for MenuPanel.measuredWidth and a quarter of the
      // way down the viewport.
      if(x == -1 && y == -1) {
         x = Browser2.slotWidth - MenuPanel.measuredWidth >> 1;
         y = Browser2.viewportHeight >> 2;
      }

      if(placement == 0) {
         int w = this.canvas.nodes.size();
         // Example: contentWidth 240 with three nodes gives b = 2380 / 33 = 72, and the spare 238
         // - 144 = 94 adds 47, so column 1 starts at 1 + 72 + 47 = 120. Two nodes split the width
         // in half.
         int b = w == 2?(Browser2.contentWidth - 2) / 2:10 * (Browser2.contentWidth - 2) / (w * 10 + 3);
         x = 1 + this.canvas.cursorColumn * b;
         y = Browser2.contentCenterY / 2;
         int c = Browser2.contentWidth - 2 - b * (w - 1);
         x += c > 0?c >> 1:0;
         if(this.canvas.topMenu != null) {
            head = this.canvas.topMenu;
            this.lastHead = this.canvas.topMenu;
         }
      } else if(placement == 1) {
         x = 0;
         int pos = (Browser2.contentWidth - 24) / 5;
         int column = -1;

         // Counts how many order steps the selection lies after the anchor, which gives its column
         // in the five-slot bottom bar; column stays -1 if the anchor is not met before the
         // selection.
         for(int i = 0; i < this.canvas.order.length; ++i) {
            if(this.canvas.order[i] == item.anchorIndex) {
               column = 0;
            }

            if(this.canvas.order[i] == item.selectedIndex) {
               break;
            }

            if(column >= 0) {
               ++column;
            }
         }

         x += column * pos;
         // With contentWidth 240, pos is 43 and r is 43; the next line adds 21, half the slot.
         int r = pos + Browser2.contentWidth % 5;
         x += r > 0?r >> 1:0;
         y = Browser2.rowTop + Browser2.rowHeight / 2 + 3;
         if(this.canvas.bottomMenu != null) {
            head = this.canvas.bottomMenu;
            this.lastHead = this.canvas.bottomMenu;
         }
      } else if(visible) {
         // The menu is centred on the selected slot, with negative slot coordinates taken as their
         // absolute value, and lifted by labelOffset.
         short row = item.selectedIndex;
         int slotX = item.slotX[row];
         int slotY = item.slotY[row];
         short span = item.slotSpan[row];
         slotX = Math.abs(slotX);
         slotY = Math.abs(slotY);
         x = slotX + (span > 0?span >> 1:0);
         y = slotY - item.labelOffset + Browser2.rowTop;
         byte type = item.slotType[row];
         byte sub = item.slotSub[row];
         if(AppConfig.isStrong(type, sub)) {
            head = this.canvas.boldMenu;
            this.lastHead = this.canvas.boldMenu;
         } else if(AppConfig.isWeak(type, sub)) {
            head = this.canvas.smallMenu;
            this.lastHead = this.canvas.smallMenu;
         } else if(AppConfig.isPlain(type)) {
            head = this.canvas.iconMenu;
            this.lastHead = this.canvas.iconMenu;
         } else {
            head = this.canvas.defaultMenu;
            this.lastHead = this.canvas.defaultMenu;
         }
      }

      if(menu != null) {
         head = menu;
         this.lastHead = menu;
      }

      // head starts as the previous menu. When no branch picks one (placement 2 with an item not
      // visible, or no top/bottom menu), the menu closed above is reopened at the new position;
      // the default menu is used only when there was none.
      if(head == null) {
         head = this.canvas.defaultMenu;
         this.lastHead = this.canvas.defaultMenu;
      }

      // Only lastHead is positioned and opened; head serves to detect that no menu was chosen.
      this.lastHead.baseX = x;
      this.lastHead.baseY = y;
      this.lastHead.open(this);
   }

    /**
     * Tells whether any row of the item at pos overlaps the view enough to count as seen. pos -1
     * means the current item, and viewTop -1 means the current scroll offset.
     */
    public final boolean intersects(Config config, int pos, int viewTop) {
        if (pos == -1) {
            pos = config.selectedIndex;
        }
        if (pos < 0 || pos > config.count) {
            return false;
        }
        if (viewTop == -1) {
            viewTop = config.scrollY;
        }
        int viewBottom = viewTop + config.viewHeight;
        // The font height comes from the item's font when AppConfig resolves it, otherwise from
        // the canvas font.
        int fontHeight = AppConfig.fontHeight(AppConfig.fontOf(config.font) != null ? config.font : canvas.fontId);

        //top of selection
        while (AppConfig.isRowInRange(config, pos, pos - 1)) {
            pos--;
        }

        int[] out = new int[4];
        boolean touched = false;
        //check whether a row of the item is visible enough on screen
        do {
            // A negative size marks a wrapped element: its absolute value is the position of the
            // last line, so one font height is added to reach the bottom.
            int topY = Math.abs(config.positions[pos]), bottomY;
            if (config.sizes[pos] < 0) {
                bottomY = Math.abs(config.sizes[pos]) + fontHeight;
            } else {
                bottomY = topY + config.sizes[pos];
            }
            int h = bottomY - topY;
            // The x arguments are fixed, so only the vertical overlap counts, and out[3] is its
            // height. A row counts as seen when that height reaches the smallest of fontHeight, h
            // and 3h/4: with fontHeight 16, a 40 px row needs 16 px and a 12 px row needs 9.
            if (AppConfig.overlaps(10, viewTop, 10, viewBottom - viewTop, 10, topY, 10, h, out)) {
                touched = out[3] >= Math.min(Math.min(fontHeight, h), h * 3 / 4);
            }
        } while (AppConfig.isRowInRange(config, pos++, pos) && !touched);
        return touched;
    }

    private void handleNavigation(Config config, int command) {
        // Handles select on the current item. Items that can scroll, and full-screen items on key
        // 53, page instead: a view above minScroll jumps down into range, one past the end is
        // pulled back, and one already inside stops scrolling. Otherwise the selected element must
        // be at least partly visible.
        short idx = config.selectedIndex;
        //scroll the page instead of activating the item while it can scroll
        if (config.isFullScreen() && command == 53 || config.canScroll()) {
            if (config.canScroll() && config.scrollY < config.minScroll) {
                config.scrollPos = config.minScroll + config.pageStartFor(config.viewHeight >>> 4);
            } else {
                if (config.canScroll() && config.scrollY + config.viewHeight > config.minScroll + config.pageEndFor(config.viewHeight)) {
                    config.scrollPos = config.clampScroll(config.viewHeight - (config.viewHeight >>> 4) - config.scrollStepFor(config.viewHeight));
                } else {
                    //stop scrolling
                    config.reset();
                    stopScrolling();
                }
            }
            repaintIfCurrent();
            return;
        } else {
            if (!intersects(config, -1, -1)) {
                return;
            }
        }

        // The type and subtype of the selected element decide the action.
        byte type = config.types[idx];
        byte param = config.subtypes[idx];
        switch (type) {
            case -124:
                canvas.activateItem(config);
                break;

            //<a>（リンク）
            case 4: {
                Object[] params = readSelectedFields(config);
                String url = (String) params[0];
                byte kind = ((Byte) params[1]).byteValue();
                int mode = ((Integer) params[3]).intValue();
                if (param == 0) {
                    setItemColor(config, config.selectedIndex, 13639824);
                }
                if (mode != -1) {
                    canvas.runAction(null, config, kind);
                    return;
                }
                //unsupported url
                if (url != null && !UrlUtil.isValidUrl(url)) {
                    canvas.sendKey((byte) 102);
                    return;
                }
                canvas.openLink(this, url, null, kind, params[2]);
                return;
            }

            case 12: {
                switch (param) {
                    case -121:
                        canvas.editItem(config);
                        return;

                    case -120: {
                        SaveState itemStatus = (SaveState) config.cells.elementAt(config.cellIndex[config.selectedIndex]);
                        try {
                            String typeString = AppConfig.readString(itemStatus.keyData);
                            if (typeString.equals("ext:uip")) {
                                canvas.sendKey((byte) 2);
                                return;
                            }
                            if (typeString.equals("keyword")) {
                                canvas.sendKey((byte) 5);
                            }
                        } catch (Exception e) {
                        }
                        return;
                    }

                    case 0:
                    case 1:
                    case 18: {
                        SaveState itemStatus = (SaveState) config.cells.elementAt(config.cellIndex[config.selectedIndex]);
                        if (itemStatus.visited == true) {
                            canvas.runAction(null, config, AppConfig.getKind(config));
                            return;
                        }

                        //テキスト入力ダイアログの表示
                        String typeString = null;
                        try {
                            typeString = AppConfig.readString(itemStatus.keyData);
                        } catch (Exception e) {
                        }
                        String text = itemStatus.name;
                        if (text == null) {
                            text = "";
                        }
                        int maxLen = (itemStatus.seed[2] & 0xff) << 8 | itemStatus.seed[3] & 0xff;
                        //no limit given
                        if (maxLen <= 0) {
                            maxLen = 100;
                        }
                        //max
                        int maxSize = maxLen;
                        if (maxSize > canvas.maxLength) {
                            maxSize = canvas.maxLength;
                        }
                        if (text.length() > maxSize) {
                            text = text.substring(0, maxSize);
                        }
                        int constraints = 0;
                        if ("ext:num".equals(typeString)) {
                            constraints = 3;
                        }
                        constraints |= AppConfig.readShort(itemStatus.seed, 4);

                        if (config.subtypes[config.selectedIndex] == 1) {
                            constraints = constraints | 0x10000;
                        }
                        constraints = constraints | (itemStatus.hidden ? 0x20000 : 0);

                        TextBox textBox = null;
                        try {
                            textBox = new TextBox(WebClient.dialogTexts[101], text, maxSize, constraints);
                        } //retry without the characters the constraint rejects
                        catch (IllegalArgumentException e) {
                            if ((constraints & 2) != 0) {
                                StringBuffer digits = new StringBuffer(text);
                                for (int j = 0; j < digits.length(); j++) {
                                    if (digits.charAt(j) < '0' || digits.charAt(j) > '9') {
                                        digits.deleteCharAt(j);
                                        j--;
                                    }
                                }
                                text = digits.toString();
                                textBox = new TextBox(WebClient.dialogTexts[101], text, maxSize, constraints);
                            }
                        }
                        textBox.addCommand(canvas.okCommand);
                        textBox.addCommand(canvas.cancelCommand);
                        textBox.addCommand(canvas.clearCommand);
                        textBox.addCommand(canvas.helpCommand);
                        textBox.addCommand(canvas.backCommand);
                        textBox.setCommandListener(canvas);
                        canvas.display.setCurrent(textBox);
                        return;
                    }

                    case 2: {
                        SaveState itemStatus = (SaveState) config.cells.elementAt(config.cellIndex[config.selectedIndex]);
                        if (itemStatus == null || itemStatus.enabled == true) {
                            return;
                        }
                        itemStatus.active = !itemStatus.active;
                        if (itemStatus.visited) {
                            canvas.runAction(null, config, AppConfig.getKind(config));
                        }
                        repaintIfCurrent();
                        return;
                    }

                    case 3:
                        selectRadio(config);
                        return;

                    case 4:
                    case 5:
                    case 8:
                    case 9: {
                        SaveState item = (SaveState) config.cells.elementAt(config.cellIndex[config.selectedIndex]);
                        if (item.enabled == false) {
                            if (param == 4 || param == 28 || param == 9 || param == 8) {
                                canvas.runAction(null, config, AppConfig.getKind(config));
                                return;
                            } else if (param == 5) {
                                resetItems(config);
                                markDirty(30);
                            }
                        }
                        return;
                    }

                    case 6: {
                        short i = config.cellIndex[idx];
                        SaveState item = (SaveState) config.cells.elementAt(i);
                        canvas.showCell(item);
                        return;
                    }
                    case 61:
                        canvas.scrollUp();
                        return;
                    case 62:
                        canvas.goBack();
                        return;

                    case 14: {
                        short i = config.cellIndex[config.selectedIndex];
                        SaveState item = (SaveState) config.cells.elementAt(i);
                        canvas.showCell(item);
                        return;
                    }

                    case 30:
                        canvas.requestAction((byte) 99, (byte) -128, resolveItem(getRawCurrentItem()));
                        return;

                    case 31: {
                        SaveState itemStatus = (SaveState) config.cells.elementAt(config.cellIndex[config.selectedIndex]);
                        Object[] items = (Object[]) itemStatus.items.elementAt(0);
                        items[1] = new Boolean(!((Boolean) items[1]).booleanValue());
                        repaintIfCurrent();
                        return;
                    }

                    default:
                        return;
                }
            }

            case 13:
                applyEdits(config);
                return;

            case 44: {
                canvas.prepareEdit();

                CacheEntry entry = (CacheEntry) config.cacheEntries.elementAt(config.cellIndex[config.selectedIndex]);
                if (entry.pinned == 0 && isScrolling()) {
                    return;
                }
                if (entry.toggled == 0) {
                    entry.toggled = 1;
                } else {
                    entry.toggled = 0;
                }

                int old = config.savedIndex;
                config.savedIndex = config.selectedIndex;
                try {
                    //再レイアウト
                    LayoutBuilder builder = LayoutBuilder.create(config, false);
                    builder.measure();
                    builder.arrange();
                } catch (Exception e) {
                }

                int viewHeight = config.viewHeight;
                config.savedIndex = (short) old;

                config.dirtyFlags |= 0x02;

                config.scrollPos = config.positions[config.selectedIndex] - 2;
                if (config.scrollPos + viewHeight > config.contentHeight) {
                    config.scrollPos = config.contentHeight - viewHeight;
                }
                if (config.scrollPos < 0) {
                    config.scrollPos = 0;
                }
                repaintIfCurrent();
                break;
            }

            case 45: {
                int offset = config.offsets[idx];
                if (config.types[idx] != 45) {
                    break;
                }
                try {
                    config.ensureLoaded();
                    int pos = AppConfig.readShort(config.data, offset);
                    int len = AppConfig.readInt(config.pool, pos);
                    pos += 2;
                    StringBuffer buffer = new StringBuffer(512);
                    AppConfig.readChars(config.pool, pos, len, buffer);
                    String i = buffer.toString();
                    canvas.showText(i);
                    break;
                } catch (Exception e) {
                    break;
                }
            }

            default: {
                break;
            }
        }
    }

    private void applyEdits(Config config) {
        int start = config.offsets[config.selectedIndex] + 4;

        //length of the edit list
        int editLen = AppConfig.readInt(config.data, start);
        int pos = start + 2;

        int op, len;
        while (pos < start + 2 + editLen) {
            op = config.data[pos++];
            len = config.data[pos++];
            switch (op) {

                //restore the rows of the section
                case 101: {
                    int cellIndex = config.indexOfCell(AppConfig.readInt(config.data, pos));
                    int offset = config.offsets[cellIndex];
                    config.data[offset] = (byte) AppConfig.setBit(config.data[offset], 1);

                    for (int i = cellIndex + 1; i < config.cellIndex[cellIndex]; i++) {
                        config.extraA[i] = config.extraASource[i];
                        config.sizes[i] = config.extraBSource[i];
                    }

                    int shift = config.sizes[cellIndex];
                    for (int i = config.cellIndex[cellIndex]; i < config.count; i++) {
                        config.positions[i] += shift;
                    }
                    config.contentHeight += shift;

                    break;
                }

                //<select>OPptionジャンプ
                case 102: {
                    int index = config.indexOfCell(AppConfig.readInt(config.data, pos));
                    if (index >= 0) {
                        //可能ならフォーカスを当てる
                        if (AppConfig.isSelectable(config.types[index], config.subtypes[index])) {
                            config.selectedIndex = (short) index;
                            config.lastIndex = config.selectedIndex;
                        }
                    }
                    break;
                }

                //hide the rows of the section
                case 104: {
                    int cellIndex = config.indexOfCell(AppConfig.readInt(config.data, pos));

                    int offset = config.offsets[cellIndex];
                    config.data[offset] |= 1;

                    for (int i = cellIndex + 1; i < config.cellIndex[cellIndex]; i++) {
                        config.extraA[i] = 0;
                        config.sizes[i] = 0;
                    }

                    int shift = -config.sizes[cellIndex];
                    for (int i = config.cellIndex[cellIndex]; i < config.count; i++) {
                        config.positions[i] += shift;
                    }
                    config.contentHeight += shift;
                    break;
                }
            }
            // Skips the payload. For example, an entry with len 2 advances pos by 4 in total,
            // counting the op and length bytes.
            pos += len;//goto nextCom

        }

        short viewHeight = config.viewHeight;
        config.scrollPos = config.positions[config.selectedIndex] - 2;
        if (config.scrollPos + viewHeight > config.contentHeight) {
            config.scrollPos = config.contentHeight - viewHeight;
        }
        if (config.scrollPos < 0) {
            config.scrollPos = 0;
        }
        repaintIfCurrent();
    }

    private static void resetItems(Config config) {
        short pos = config.cellIndex[config.selectedIndex];
        SaveState item = (SaveState) config.cells.elementAt(pos);
        int begin = item.level;
        int end = config.cells.size();
        for (int i = begin; i < end; i++) {
            item = (SaveState) config.cells.elementAt(i);
            if (item.level != begin) {
                continue;
            }
            try {
                if (item.extras != null && item.slots != null) {
                    System.arraycopy(item.extras, 0, item.slots, 0, item.slots.length);
                }
                item.active = item.locked;
                item.name = AppConfig.readString(item.extra);
            } catch (Exception e) {
            }
        }
    }

    public final void findNext(String string) {
        Config config = resolveItem(getRawCurrentItem());
        short[] viewRange = computeVisibleRange(config);

        int index;
        if (config.selectedIndex == -1 || config.selectedIndex > viewRange[3] || config.selectedIndex < viewRange[2]) {
            index = viewRange[2];
        } else {
            index = config.selectedIndex + 1;
        }
        if (index >= config.count || index < 0) {
            return;
        }

        for (; index < config.count; index++) {
            String columns = getItemText(config, index, 0);
            if (columns == null) {
                continue;
            }
            if (columns.indexOf(string) != -1) {
                config.selectedIndex = (short) index;
                config.lastIndex = config.selectedIndex;
                scrollOffset(config, Math.abs(config.positions[index]));
                return;
            }
        }
    }

    public final String getAllText(Config config) {
        return collectText(config, 2);
    }

    public final String getSectionText(Config config) {
        return collectText(config, 1);
    }

    public final String getTextAtCursor(Config config) {
        return collectText(config, 0);
    }

    private final String collectText(Config item, int scope) {
        Config config = (item == null ? resolveItem(getRawCurrentItem()) : item);

        int beginIndex, endIndex;
        int filter = (scope == 0 ? 0 : 2);
        beginIndex = endIndex = 0;
        if (scope == 0) {//カーソル位置分
            beginIndex = config.selectedIndex;
            endIndex = config.selectedIndex;

            //select top
            if (AppConfig.isMultiSelect(config)) {
                while (AppConfig.isRowInRange(config, beginIndex, beginIndex - 1) && --beginIndex >= 0) {
                }
            }
            //select last
            if (AppConfig.isMultiSelect(config)) {
                while (AppConfig.isRowInRange(config, endIndex, endIndex + 1)) {
                    endIndex++;
                    if (endIndex >= config.count) {
                        break;
                    }
                }
            }

        } else if (scope == 1) {       //画面上の表示分
            short[] viewRange = computeVisibleRange(config);
            beginIndex = viewRange[2];
            endIndex = viewRange[3];

        } else if (scope == 2) {         //文書全体分
            beginIndex = 0;
            endIndex = config.count;

        }

        StringBuffer buffer = new StringBuffer();
        try {
            String text;
            for (int i = beginIndex; i <= endIndex; i++) {
                //only rows visible on screen
                if (AppConfig.isMultiSelect(config) && scope == 1) {
                    if (config.extraA[i] <= 0 || config.sizes[i] <= 0
                            || !AppConfig.intersectsRect(config.scrollX, config.scrollY, config.scrollY2, config.viewHeight,
                            config.rowFlags[i], config.positions[i], config.extraA[i], config.sizes[i])) {
                        continue;
                    }
                }
                text = getItemText(config, i, filter);
                if (text != null) {
                    buffer.append(text);
                }
            }
            return buffer.toString();

        } catch (Exception e) {
        } catch (OutOfMemoryError error) {
            buffer.setLength(0);
            return null;
        }
        return buffer.toString();
    }

    /**
     * Returns the text of one row, or null when the row is out of range, fails the filter
     * or cannot be read. Filter 0 is isPacked, 1 is isFlagged and 2 is isTextual.
     */
    private String getItemText(Config config, int i, int filter) {
        Config item = (config == null ? resolveItem(getRawCurrentItem()) : config);
        if (item == null || i == -1 || i >= item.count) {
            return null;
        }

        byte type = item.types[i], param = item.subtypes[i];
        if (filter == 0 && !AppConfig.isPacked(type, param)) {
            return null;
        } else if (filter == 1 && !AppConfig.isFlagged(type)) {
            return null;
        } else if (filter == 2 && !AppConfig.isTextual(type, param)) {
            return null;
        }
        int offset = item.offsets[i];
        try {
            if (AppConfig.isPacked(type, param)) {
                offset += 4;
            }
            offset += 12;
            int pos = AppConfig.readInt(item.data, offset);

            char[] buff = (char[]) config.strings.elementAt(pos);
            String items = new String(buff, 0, buff.length);
            return items;
        } catch (Exception e) {
        } catch (Throwable t) {
        }
        return null;
    }

    public static byte[] getBinaryValue(Config config, int index) {
        return (byte[]) getValue(config, index, 1);
    }

    public static final String getStringValue(Config config, int index) {
        return (String) getValue(config, index, 0);
    }

    private static final Object getValue(Config config, int index, int type) {
        if (index == -1) {
            return null;
        }
        if (!(config.types[index] == 4 && config.subtypes[index] == 6 || config.types[index] == 6
                || config.types[index] == 12 && config.subtypes[index] == 8)) {
            return null;
        }
        int offset = config.offsets[index];
        try {
            config.ensureLoaded();
            if (config.types[index] == 4) {
                offset += 4;
            }
            int value = AppConfig.readShort(config.data, offset);

            short ix = config.binaryIndex[value];
            if (type == 1) {
                return (byte[]) config.binaries.elementAt(ix);
            }
            if (type != 0) {
                return null;
            }
            return (String) config.stringList.elementAt(value);
        } catch (Exception e) {
        }
        return null;
    }

    // Decodes the record of an entry of kind 4: two texts, a type byte and two short values.
    public static final Object[] readEntryFields(Config config, int index) {
        if (index == -1) return null;
        if (config.kinds[index] != 4) return null;
        Object[] values = new Object[5];
        int offset = config.offsets[index];
        try {
            config.ensureLoaded();
            int pos = AppConfig.readOffset(config.store, offset);
            pos += 7;
            byte tagByte = config.bytes[pos];
            pos++;
            values[1] = new Byte(tagByte);
            StringBuffer buffer = new StringBuffer(512);
            int len = AppConfig.readShort(config.bytes, pos);
            pos += 2;
            AppConfig.readText(config.bytes, pos, len, buffer);
            values[0] = buffer.toString();
            buffer.setLength(0);
            int pos2 = pos + len;
            int len2 = AppConfig.readShort(config.bytes, pos2);
            pos2 += 2;
            AppConfig.readText(config.bytes, pos2, len2, buffer);
            values[2] = buffer.toString();
            buffer.setLength(0);
            int pos3 = pos2 + len2;
            short x = (short) AppConfig.readShort(config.bytes, pos3);
            pos3 += 2;
            values[3] = new Integer(x);
            short y = (short) AppConfig.readShort(config.bytes, pos3);
            values[4] = new Integer(y);
        } catch (Exception e) {
        } catch (Throwable e) {
            Throwable error = e;
            throw e;
        }
        return values;
    }

    public static void shiftEntries(Config config, int index, int delta) {
        try {
            int pos = index;
            while (pos > 0 && AppConfig.canSwap(config, pos, pos - 1)) pos--;
            while (true) {
                if (pos == -1 || !AppConfig.isSelectable(config.kinds[pos], config.modes[pos])) return;
                int offset = config.offsets[pos];
                offset += 4;
                if (config.store != null) {
                    AppConfig.writeSpan(config.store, offset, delta);
                }
                if (!AppConfig.canSwap(config, pos++, pos)) break;
            }
        } catch (Exception e) {
        }
    }

    public static Object[] readSelectedFields(Config config) {
        return readEntryFields(config, config.selectedIndex);
    }


    private void toggleSelection(Config config) {
        short slot = config.orders[config.selectedIndex];
        SaveState entry;
        if ((entry = (SaveState) config.entries.elementAt(slot)) != null && !entry.enabled && !entry.active) {
            entry.active = true;
            int size = config.entries.size();
            // deselect the other entries of the same group
            for (int i = 0; i < size; i++) {
                SaveState other;
                if ((other = (SaveState) config.entries.elementAt(i)).type == 12
                        && other.subtype == 3 && i != slot && other.level == entry.level
                        && AppConfig.isSameKey(entry.keyData, other.keyData)) {
                    other.active = false;
                }
            }
            if (entry.visited) {
                canvas.notify(null, config, AppConfig.buildCommands(config));
            }
            repaintIfCurrent();
        }
    }


    public final void setSelectedName(String name) {
        Config config;
        short selected = (config = resolveItem(getRawCurrentItem())).selectedIndex;
        short slot = config.orders[selected];
        ((SaveState) config.entries.elementAt(slot)).name = name;
    }


    // Moves the selection one step in the given direction, scrolling when the target lies off screen.
    private void adjustScrollIndex(Config config, int direction, int allowMove) {
        if (config.count <= 0 && !config.hasEntries()
                && canvas.history.size() <= 0) {
            return;
        }
        int sel = config.selectedIndex;
        int moved = 0;
        int tried = 0;
        int found = 0;
        short viewSize = config.viewHeight;
        int multi = canvas.history.size() > 1 ? 1 : 0;
        Config current = null;
        int hasCurrent = 0;
        int span = AppConfig.spanOf(
                AppConfig.firstOf(config.head) != null ? config.head : canvas.fontId);
        if (config.hasEntries()) {
            hasCurrent = (current = getRawCurrentItem()).isOpen() && current.isReady() ? 1
                    : 0;
        }
        int stuck = !config.isFull()
                && (config.scrollPos == 0 || current != null
                        && current.flag == 1)
                && multi != 0 && direction == -1 ? 1 : 0;
        try {
            AppConfig.pause(5L);
            if (hasCurrent != 0) {
                if (current.flag == 0 && sel == -1 && direction == 1) {
                    current.flag = 1;
                    return;
                }
                if (multi == 0 && current.flag == 1 && sel == -1
                        && direction == -1) {
                    return;
                }
            }
            if (sel < 0 && stuck == 0
                    && (hasCurrent == 0 || current.flag != 1 || direction != -1)) {
                tried = 1;
                if (direction == 1) {
                    for (int k = 0; k < config.count; k++) {
                        if (config.kinds[k] != 11
                                && config.kinds[k] != 14) {
                            sel = k;
                            break;
                        }
                    }
                } else {
                    for (int k = config.count - 1; k >= 0; k--) {
                        if (config.kinds[k] != 11
                                && config.kinds[k] != 14) {
                            sel = k;
                            break;
                        }
                    }
                }
            }
            do {
                scan:
                {
                    if (config.count == 0 || sel == -1) break scan;
                    int abs = Math.abs(config.positions[sel]);
                    choose:
                    {
                        int k;
                        if ((config.positions[sel] >= 0 ? config
                                .positions[sel] + config.sizes[sel] : Math
                                .abs(config.sizes[sel]) + span) < config.scrollPos) {
                            k = -1;
                        } else {
                            if (abs <= config.scrollPos + viewSize) break choose;
                            k = 1;
                        }
                        if (found == 0) {
                            tried = 1;
                            if (direction == 1) {
                                for (int j = 0; j <= config.count - 1; j++) {
                                    if (intersects(config, j, -1)
                                            && config.kinds[j] != 11
                                            && config.kinds[j] != 14
                                            && config.sizes[j] != 0
                                            && config.weights[j] != 0
                                            && (k != -1 || j > sel)) {
                                        sel = j;
                                        break;
                                    }
                                }
                            } else {
                                for (int j = config.count - 1; j >= 0; j--) {
                                    if (intersects(config, j, -1)
                                            && config.kinds[j] != 11
                                            && config.kinds[j] != 14
                                            && config.sizes[j] != 0
                                            && config.weights[j] != 0
                                            && (k != 1 || j < sel)) {
                                        sel = j;
                                        break;
                                    }
                                }
                            }
                            while (AppConfig
                                    .canSwap(config, sel, sel - direction)) {
                                sel -= direction;
                                tried = 0;
                            }
                            if (tried == 0 && sel != config.selectedIndex) {
                                config.selectedIndex = (short) sel;
                                return;
                            }
                        }
                    }
                    int k = 0;
                    int j = 0;
                    if (config.count != 0 && allowMove == 1
                            && config.selectedIndex >= 0) {
                        int best;
                        if ((best = config.positions[config.selectedIndex]) > 0) {
                            if (direction == 1) {
                                k = best
                                        + config.sizes[config.selectedIndex];
                            } else {
                                k = best;
                            }
                            j = config.spans[config.selectedIndex];
                        } else {
                            if (direction == 1) {
                                k = Math.abs(config.sizes[config.selectedIndex]);
                            } else {
                                k = Math.abs(best);
                            }
                            j = Math.abs(config.spans[config.selectedIndex]);
                        }
                    }
                    int best = -1;
                    int bestGap = -1;
                    int bestDist = -1;
                    while (sel >= 0 && sel <= config.count - 1) {
                        if (config.count != 0) {
                            byte kind = config.kinds[sel];
                            byte kindMode = config.modes[sel];
                            short span2 = config.spans[sel];
                            int pos = config.positions[sel];
                            short weight = config.weights[sel];
                            int size = config.sizes[sel];
                            if (tried++ > 0
                                    && AppConfig.isFocusable(kind, kindMode)
                                    && weight != 0 && size != 0) {
                                if (allowMove == 0 || found != 0) break scan;
                                int spanAbs = Math.abs(span2);
                                if (direction == 1) {
                                    int abs2;
                                    if ((abs2 = Math.abs(pos)) >= k) {
                                        if (abs2 == bestGap || bestGap == -1) {
                                            int abs3;
                                            if ((abs3 = Math
                                                    .abs(spanAbs - j)) < 5) {
                                                break scan;
                                            }
                                            if (abs3 < bestDist
                                                    || bestDist == -1) {
                                                bestDist = abs3;
                                                bestGap = abs2;
                                                best = sel;
                                            } else {
                                                sel = best;
                                                break scan;
                                            }
                                        } else {
                                            sel = best;
                                            break scan;
                                        }
                                    }
                                } else {
                                    int pos2;
                                    if ((pos2 = pos > 0 ? pos + size : Math
                                            .abs(size)) < k) {
                                        if (pos2 == bestGap
                                                || bestGap == -1) {
                                            int abs2;
                                            if ((abs2 = Math
                                                    .abs(spanAbs - j)) < 5) {
                                                break scan;
                                            }
                                            if (abs2 < bestDist
                                                    || bestDist == -1) {
                                                bestDist = abs2;
                                                bestGap = pos2;
                                                best = sel;
                                            } else {
                                                sel = best;
                                                break scan;
                                            }
                                        } else {
                                            sel = best;
                                            break scan;
                                        }
                                    }
                                }
                            }
                            while (AppConfig.canSwap(config, sel,
                                    sel += direction))
                                ;
                        }
                    }
                    if (best != -1 && sel != best && allowMove == 1) {
                        sel = best;
                    }
                }
                found = 0;
                if (sel >= 0 && sel <= config.count - 1) {
                    if (hasCurrent != 0)
                        current.flag = 0;
                    break;
                }
                if (hasCurrent != 0) {
                    if (direction == -1) {
                        if (config.selectedIndex != -1) {
                            if (config.scrollPos != 0) {
                                config.scrollBase = 0;
                                config.scrollPos = 0;
                                return;
                            }
                            current.flag = 1;
                            config.selectedIndex = -1;
                            config.lastCursor = -1;
                            return;
                        }
                        if (multi != 0 && config.selectedIndex == -1)
                            current.flag = 0;
                        else if (multi == 0 && config.selectedIndex == -1)
                            current.flag = 1;
                    } else if (current.flag == 1 && config.count > 0)
                        current.flag = 0;
                }
                if (stuck != 0 && config != dialogItem) {
                    config.lastCursor = -1;
                    config.selectedIndex = -1;
                    canvas.sendKey((byte) 8, false);
                    return;
                }
                // An item that does not wrap (Config.isFull) scrolls a quarter view instead.
                // A viewSize of 200 gives a 50 step.
                if (!config.isFull()) {
                    int step = (viewSize >> 2) * direction;
                    applyScroll(config, 0, step);
                    return;
                }
                // wrap the selection around to the other end
                ensureVisible(config);
                found = 1;
                sel = (sel + config.count) % config.count;
                config.selectedIndex = (short) sel;
                moved = 1;
            } while (found != 0);
            if (moved != 0) {
                if (AppConfig.isFocusable(config.kinds[sel], config.modes[sel]))
                    config.selectedIndex = (short) sel;
                return;
            }
            int abs = Math.abs(config.positions[sel]);
            int end;
            if ((end = config.positions[sel] + config.sizes[sel]) < 0)
                end = Math.abs(config.sizes[sel]) + span;
            int handled = 0;
            if (direction == 1 && abs < config.scrollPos && end < config.scrollPos) {
                scrollOffset(config, abs);
                handled = 1;
            }
            if (direction == -1 && abs > config.scrollPos + viewSize && end > config.scrollPos + viewSize) {
                scrollOffset(config, abs);
                handled = 1;
            }
            if (handled == 0) {
                if ((abs < config.scrollPos || abs >= config.scrollPos + viewSize)
                        && (end < config.scrollPos || end >= config.scrollPos + viewSize)) {
                    int step = (viewSize >> 2) * direction;
                    applyScroll(config, 0, step);
                    return;
                }
                if (Math.max(end - span, abs) < config.scrollPos
                        && direction == -1 || Math.min(end, abs + span) > config.scrollPos
                        + viewSize && direction == 1) {
                    int step = (viewSize >> 2) * direction;
                    applyScroll(config, 0, step);
                    return;
                }
            }
            if (AppConfig.isFocusable(config.kinds[sel], config.modes[sel]))
                config.selectedIndex = (short) sel;
            return;
        } catch (Exception e) {
            return;
        }
    }


    private void handleKeyScroll(int arg, int key, Config config) {
        int lastValue = config.scrollBase;
        int extent;
        int viewport;
        // screen id 1023 uses the canvas viewport instead of the item's own size
        if (config.screenId == 1023) {
            extent = Browser2.viewportWidth - AppConfig.spanOf(canvas.fontId);
            viewport = Browser2.viewportHeight;
        } else {
            extent = config.viewHeight;
            viewport = config.viewWidth;
            if (arg == 1) {
                extent >>= 1;
                viewport >>= 1;
            }
        }
        if (key == 1 || key == 6 || key == 50 || key == 56) {
            int delta = (extent - (
                    AppConfig.spanOf(canvas.fontId) + config
                            .pad + 1))
                    * (key == 1 || key == 50 ? -1 : 1);
            applyScroll(config, 0, delta);
        } else if (key == 2 || key == 5 || key == 52 || key == 54) {
            // page width minus the width of one wide character
            int delta = (viewport - AppConfig.charWidth(
                    canvas.fontId, '\u56fd'))
                    * (key == 2 || key == 52 ? -1 : 1);
            applyScroll(config, delta, 0);
        }
        if (config.focusIndex2 != -1 && config.scrollBase != -1
                && intersects(config, config.focusIndex2, config.scrollBase)) {
            config.selectedIndex = (short) config.focusIndex2;
        }
        if (lastValue == config.scrollBase) {
            int delta = config.screenId != 1023 ? (int) config.viewHeight
                    : Browser2.viewportWidth
                    - (Browser2.viewportMax - Browser2.viewportMin);
            if (lastValue == 0 || lastValue == config.contentHeight - delta) {
                if (key == 1) {
                    for (int j = 0; j < config.count; j++) {
                        if (AppConfig.isFocusable(config.kinds[j],
                                config.modes[j]) && config.weights[j] != 0) {
                            config.lastCursor = config.selectedIndex = (short) j;
                            return;
                        }
                    }
                } else if (key == 6) {
                    for (int j = config.count - 1; j >= 0; j--) {
                        if (AppConfig.isFocusable(config.kinds[j],
                                config.modes[j]) && config.weights[j] != 0) {
                            config.lastCursor = config.selectedIndex = (short) j;
                            return;
                        }
                    }
                }
            }
        }
    }


    private void ensureVisible(Config config) {
        if (config.contentHeight <= config.viewHeight)
            return;
        if ((config.scrollPos >= config.contentHeight - config.viewHeight >> 1)) {
            scrollOffset(config, 0);
            return;
        }
        scrollToLine(config, config.contentHeight);
    }


    public final void scrollToLine(Config config, int line) {
        scrollOffset(config, line - config.viewHeight + config.extraPad);
    }


    public final void scrollOffset(Config config, int target) {
        int delta = target - config.scrollPos;
        applyScroll(config, 0, delta);
    }


    private void scrollVertically(Config config, int amount) {
        applyScroll(config, 0, amount);
    }

    private void scrollHorizontally(Config config, int amount) {
        applyScroll(config, amount, 0);
    }

    private void applyScroll(Config config, int horiz, int vert) {
        clearScroll(config);
        int isScreen = config.screenId == 1023 ? 1 : 0;
        if (horiz != 0) {
            config.targetScrollX += horiz;
            int limit = isScreen != 0 ? Browser2.viewportSpan : (int) config.viewWidth;
            int max;
            if (config.targetScrollX > (max = config.contentWidth - limit)) {
                config.targetScrollX = max;
            }
            if (config.targetScrollX < 0) {
                config.targetScrollX = 0;
            }
        }
        if (vert != 0) {
            int oldBase = config.scrollBase;
            config.scrollBase += vert;
            int limit = isScreen != 0 ? Browser2.viewportWidth - (Browser2.viewportMax - Browser2.viewportMin)
                    : (int) config.viewHeight;
            int max;
            if (config.scrollBase > (max = config.contentHeight - limit)) {
                config.scrollBase = max;
            }
            if (config.scrollBase < 0) {
                config.scrollBase = 0;
            }
            int change = config.scrollBase - oldBase;
            if (config.isScrolling()) {
                int measured = config.measure(config.viewHeight);
                int end = config.scrollBase + config.viewHeight;
                int abs = Math.abs(change);
                int shift = 0;
                if (config.scrollBase <= config.threshold) {
                    shift = 0 - abs;
                } else if (end > config.threshold + measured) {
                    shift = abs;
                }
                scrollBy(config, shift);
            }
        }
    }

    // Returns the first and last visible line and the first and last item shown on them.
    private short[] computeVisibleRange(Config config) {
        short[] result = null;
        try {
            result = new short[4];
            short totalRows = config.itemCount;
            
            short lineCount = config.lineCount;
            int startLine = 0;
            int endLine = lineCount;

            int top = config.scrollY;
            int bottom = config.scrollY + config.viewHeight;
            int firstLine = -1;
            int lastLine = -1;
            int scrollDelta = config.scrollY - config.previousScrollY;
            if (config.firstVisibleLine != -1 && config.lastVisibleLine != -1) {
                int lineHeight = AppConfig.fontHeight(this.canvas.fontId);
                int step = config.viewHeight / (lineHeight + 2);
                if (scrollDelta > 0) {
                    startLine = config.firstVisibleLine + (step >> 1);
                    endLine = config.lastVisibleLine + step;
                } else if (scrollDelta < 0) {
                    startLine = config.firstVisibleLine - step;
                    endLine = config.lastVisibleLine - (step >> 1);
                } else if (scrollDelta == 0) {
                    startLine = config.firstVisibleLine;
                    endLine = config.lastVisibleLine;
                }

                if (startLine < 0) {
                    startLine = 0;
                }

                if (endLine > lineCount - 1) {
                    endLine = lineCount - 1;
                }
            }

            for(int i = startLine; i < endLine; ++i) {
                if (firstLine == -1 && config.lineTops[i] <= top && config.lineTops[i + 1] >= top) {
                    firstLine = i;
                }

                if (i == lineCount - 1) {
                    if (lastLine == -1) {
                        lastLine = i;
                    }
                } else if (lastLine == -1 && config.lineTops[i] <= bottom && config.lineTops[i + 1] >= bottom) {
                    lastLine = i + 1;
                }

                if (firstLine != -1 && lastLine != -1) {
                    break;
                }
            }

            result[0] = (short)(firstLine < 0 ? 0 : firstLine);
            result[1] = (short)(lastLine < 0 ? lineCount - 1 : lastLine);
            result[2] = config.lineFirstItem[result[0]] < 0 ? (short) 0 : config.lineFirstItem[result[0]];
            // This uses lastLine rather than result[1]. When no last line was found, result[1] is
            // lineCount - 1, so the ternary takes totalRows - 1 and never indexes with -1. A
            // negative lineFirstItem also falls back, to item 0 for the first line and to the last
            // item for the last.
            result[3] = (short)(result[1] >= lineCount - 1 ? totalRows - 1 : (int) config.lineFirstItem[lastLine]);
            result[3] = result[3] < 0 ? (short)(totalRows - 1) : result[3];
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    public final void paintContent(GraphicsWrapper gfx) {
        Config focused = this.getRawCurrentItem();
        Config leaf = resolveItem(this.getRawCurrentItem());
        if (focused != null && leaf != null) {
            boolean nested = focused != leaf;
            int offset = focused.topOffset;
            if (nested) {
                offset += leaf.topOffset;
            }
            this.layoutScrollBars(gfx, leaf, offset);
            return;
        }
    }

    private void layoutScrollBars(GraphicsWrapper gfx, Config config, int topOffset) {
        int color = this.canvas.theme == 3 ? this.canvas.colors[18] : (-1140850689 == config.background ? Browser2.defaultBackground : config.background);
        short viewHeight = config.viewHeight;
        Config current = config;
        if (current == null) {
            current = resolveItem(this.getRawCurrentItem());
        }

        if (current != null && !AppConfig.hasFlag(current.flags, 8)) {
            int x = Browser2.screenWidth - Browser2.scrollBarWidth;
            byte width = Browser2.scrollBarWidth;
            int total;
            if (current.contentHeight < viewHeight && current.stretchesToView()) {
                total = viewHeight;
            } else {
                total = current.contentHeight;
            }

            int start = current.scrollY;
            if (current.isPaged()) {
                start = current.pageScrollY(current.currentPage);
                total = current.pagedHeight(current.contentHeight);
            }

            this.verticalThumbSize = drawVerticalScrollBar(gfx, x, topOffset, width, viewHeight, total, viewHeight, start, this.canvas, color);
        }

        int y = topOffset + config.frameHeight - Browser2.scrollBarWidth;
        if (config != null && config.contentWidth > config.viewWidth && !config.isPaged()) {
            this.horizontalThumbSize = drawScrollBar(gfx, 0, y, config.viewWidth, Browser2.scrollBarWidth, config.contentWidth, config.viewWidth, config.scrollX, this.canvas, color, 1);
            return;
        }
    }

    private static int drawScrollBar(GraphicsWrapper gfx, int x, int y, int w, int trackH, int total, int visible, int start, Browser2 canvas, int color, int orientation) {
        if (w > 0 && total >= visible) {
            // padrão: 3 tons, a partir de 3 cores principais do sistem
            int length = orientation == 0 ? trackH : w;
            int thumbSize = Math.max(10, visible * length / total);
            int travel = length - thumbSize;
            int range = total - visible == 0 ? 1 : total - visible;
            int thumbOffset = start * travel / range;
            int x1 = x;
            int y1 = y;
            int width = 0;
            int length1 = 0;
            if (orientation == 0) {
                y1 = y + thumbOffset;
                width = w;
                length1 = thumbSize;
            } else if (orientation == 1) {
                x1 = x + thumbOffset;
                length1 = trackH;
                width = thumbSize;
            }

            gfx.save();

            int[] lut = new int[]{canvas.colors[82], canvas.colors[83], canvas.colors[84]};
            gfx.save();
            
            // scroll: draw track (background)
            gfx.setColor(color);
            gfx.graphics.fillRect(x, y, w + (orientation == 1 ? Browser2.scrollBarWidth : 0), trackH);

            // scroll: draw thumb (indicator)
            gfx.setColor(canvas.colors[13]);
            gfx.graphics.fillRect(x1, y1, width, length1);
            gfx.setColor(canvas.colors[14]);
            gfx.graphics.fillRect(x1, y1 + 1, width, length1 - 2);
            gfx.graphics.fillRect(x1 + 1, y1, width - 2, length1);

            if (width > 4) {
                gfx.fillGradient(lut, x1 + 1, y1 + 1, width - 2, length1 - 2, false, orientation == 0 ? -1 : 1);
            } else {
                for(int k = 1; k <= 2; ++k) {
                    gfx.setColor(lut[k - 1]);
                    if (orientation == 0) {
                        gfx.graphics.drawLine(x1 + k, y1 + 1, x1 + k, y1 + length1 - 2);
                    } else if (orientation == 1) {
                        gfx.graphics.drawLine(x1 + 1, y1 + k, x1 + width - 2, y1 + 1);
                    }
                }
            }

            gfx.restore();

            return thumbSize;
        } else {
            gfx.setColor(color);
            gfx.graphics.fillRect(x, y, w, trackH);
            return 0;
        }
    }

    public static int drawVerticalScrollBar(GraphicsWrapper gfx, int x, int y, int w, int trackH, int total, int visible, int start, Browser2 canvas, int color) {
        return drawScrollBar(gfx, x, y, w, trackH, total, visible, start, canvas, color, 0);
    }

    public final void paintTitle(GraphicsWrapper gfx) {
        Config config = resolveItem(this.getRawCurrentItem());
        if (config == null || Browser2.titleBarHeight == 0) {
            return;
        }
        
        int leftPadding = 4 + AppConfig.charWidth(this.canvas.fontId, '\u987e');
        int textX = leftPadding;
        int clipHeight = Browser2.titleBarBounds[1] - Browser2.titleBarBounds[0];
        Image iconImg;
        if ((iconImg = config.icon) != null) {
            int iconWidth = iconImg.getWidth();
            int iconHeight = iconImg.getHeight();
            int titleHeight = Browser2.titleBarBounds[1] - Browser2.titleBarBounds[0];
            int iconY = iconHeight >= titleHeight ? 0 : titleHeight - iconHeight >> 1;
            gfx.saveClip();
            gfx.graphics.setClip(leftPadding, -2, iconWidth + 1, clipHeight);
            gfx.graphics.drawImage(iconImg, leftPadding, iconY, 20);
            gfx.restoreClip();
            textX = leftPadding + (iconWidth + 1);
        }

        int textWidth = Browser2.screenWidth - leftPadding - textX;
        int clipWidth = Browser2.screenWidth - textX;
        String softKeyLabel;
        if (Browser2.softKeyInTitle && !Browser2.hasSoftKeyBar() && (softKeyLabel = getSoftKeyLabel(1)) != null) {
            int labelWidth = AppConfig.stringWidth(AppConfig.fontIdOf(gfx.getFont()), softKeyLabel) + 4;
            gfx.save();
            gfx.setFontId(this.canvas.fontId);
            gfx.setColor(this.canvas.colors[7]);
            gfx.drawString(softKeyLabel, Browser2.screenWidth - labelWidth + 2, 2, textWidth, Browser2.titleBarBounds[1] - Browser2.titleBarBounds[0] - 4, 1, 2, false);
            gfx.restore();
            textWidth -= labelWidth;
            clipWidth -= labelWidth;
        }

        gfx.saveClip();
        gfx.graphics.setClip(textX, -2, clipWidth, clipHeight);
        String titleText;
        if (AppConfig.isEmpty(titleText = config.getTitle())) {
            titleText = this.canvas.defaultTitle;
        }

        gfx.save();
        gfx.setColor(this.canvas.colors[6]);
        gfx.setFont(AppConfig.fontFor(this.canvas.fontId));
        gfx.drawString(AppConfig.truncate(titleText, textWidth, this.canvas.fontId, "...."), textX, 2, textWidth, Browser2.titleBarBounds[1] - Browser2.titleBarBounds[0] - 4, 1, 2, false);
        gfx.restore();
        gfx.restoreClip();
        return;
    }

    public final void paintMainMenu(GraphicsWrapper gfx) {
        MenuPanel layer;
        if ((layer = this.getLayer()) == null) {
            return;
        }
        
        if (layer.activeState != 1) {
            return;
        }
        
        gfx.graphics.setClip(0, 0, Browser2.screenWidth, Browser2.contentHeight + Browser2.titleBarHeight);
        gfx.save();
        gfx.setFont(AppConfig.fontFor(this.canvas.fontId));
        layer.paint(gfx);
        gfx.restore();
        return;
    }

    public final void paintSubMenu(GraphicsWrapper gfx) {
        MenuPanel submenu;
        if (this.lastHead == null || this.lastHead.activeState == 0) {
            return;
        }
        if ((submenu = this.lastHead).activeState != 1) {
            return;
        }
        gfx.graphics.setClip(0, 0, Browser2.screenWidth, Browser2.contentHeight + Browser2.titleBarHeight);
        gfx.save();
        gfx.setFont(AppConfig.fontFor(this.canvas.fontId));
        submenu.paint(gfx);
        gfx.restore();
        return;
    }

    public final void paintFocusBorder(GraphicsWrapper gfx) {
        Config config = resolveItem(this.getRawCurrentItem());
        if (config.isPaged()) {
            return;
        }
        short focus;
        if ((focus = config.selectedIndex) == -1) {
            return;
        } else {
            byte kind = config.types[focus];
            byte style = config.subtypes[focus];
            if (!AppConfig.isHighlighted(kind, style)) {
                return;
            }
            int[] bounds = new int[4];
            this.computeBounds(config, focus, bounds);
            if (!AppConfig.intersects(bounds[0], bounds[1], bounds[2], bounds[3], config.scrollX, config.scrollY, config.viewWidth, config.viewHeight)) {
                return;
            } else {
                gfx.save();
                this.drawFrame(gfx, bounds[0], bounds[1], bounds[2], bounds[3], kind, style, 0);
                gfx.restore();
                return;
            }
        }
    }
    
    private void drawFrame(GraphicsWrapper gfx, int x, int y, int w, int h, int startCol, int endCol, int state) {
        int[] colors;
        if (state != 2) {
            colors = new int[]{this.canvas.colors[8], this.canvas.colors[9], this.canvas.colors[10], this.canvas.colors[10], this.canvas.colors[10]};
        } else {
            colors = new int[]{14870251, 12370891, 2171169, 12370891, 2171169};
        }

        try {
            if (Browser2.supportsAlpha() && !AppConfig.skipsTexture(startCol, endCol)) {
                Image pattern = state == 2 ? this.canvas.images[8] : this.canvas.images[15];
                if (pattern == null) {
                    Image tile;
                    Graphics tileGraphics = (tile = Image.createImage(16, 16)).getGraphics();
                    tileGraphics.setColor(colors[0]);
                    tileGraphics.fillRect(0, 0, tile.getWidth(), tile.getHeight());
                    pattern = AppConfig.withAlpha(100, tile);
                    if (state == 2) {
                        this.canvas.images[8] = pattern;
                    } else {
                        this.canvas.images[15] = pattern;
                    }
                }

                if (pattern != null) {
                    gfx.saveClip();
                    gfx.clipRect(x + 1, y + 2, w - 2, h - 4);
                    int ty = y + 1;

                    while(ty < y + 1 + h - 2) {
                        for(int tx = x + 1; tx < x + 1 + w - 2; tx += pattern.getWidth()) {
                            gfx.drawImage(pattern, tx, ty, 20);
                        }

                        ty += pattern.getHeight();
                    }

                    gfx.restoreClip();
                }
            }
        } catch (Error ignored) {
        }

        gfx.setColor(colors[3]);
        gfx.drawLine(x + 3, y, x + w - 4, y);
        gfx.drawLine(x + 3, y + h - 1, x + w - 4, y + h - 1);
        gfx.drawLine(x, y + 3, x, y + h - 4);
        gfx.drawLine(x + w - 1, y + 3, x + w - 1, y + h - 4);
        gfx.setColor(colors[4]);
        gfx.drawLine(x + 3, y + 1, x + w - 4, y + 1);
        gfx.drawLine(x + 3, y + h - 2, x + w - 4, y + h - 2);
        gfx.drawLine(x + 1, y + 3, x + 1, y + h - 4);
        gfx.drawLine(x + w - 2, y + 3, x + w - 2, y + h - 4);
        int[][] corner;
        if (state != 2) {
            corner = new int[][]{{-1, colors[0], colors[1]}, {colors[0], colors[1], colors[2]}, {colors[1], colors[2], colors[2]}};
        } else {
            corner = new int[][]{{-1, colors[0], colors[1]}, {colors[0], colors[1], colors[2]}, {colors[1], colors[2], colors[0]}};
        }

        if (state == 1) {
            int[] firstRow = corner[0];
            corner[1][0] = -1;
            firstRow[1] = -1;
        }

        int[][] patch = new int[3][3];

        for (int r = 0; r < corner.length; r++) {
            for(int c = 0; c < corner[r].length; c++) {
                patch[r][c] = corner[r][c];
            }
        }

        gfx.drawPattern(x, y, patch);

        for (int r = 0; r < corner.length; r++) {
            for(int c = 0; c < corner[r].length; c++) {
                patch[r][c] = corner[corner.length - 1 - r][c];
            }
        }

        gfx.drawPattern(x, y + h - 3, patch);

        for (int r = 0; r < corner.length; r++) {
            for(int c = 0; c < corner[r].length; c++) {
                patch[r][c] = corner[r][corner[r].length - 1 - c];
            }
        }

        gfx.drawPattern(x + w - 3, y, patch);

        for (int r = 0; r < corner.length; r++) {
            for(int c = 0; c < corner[r].length; c++) {
                patch[r][c] = corner[corner.length - 1 - r][corner[r].length - 1 - c];
            }
        }

        gfx.drawPattern(x + w - 3, y + h - 3, patch);
    }

    private String getSoftKeyLabel(int which) {
        String label = null;
        Region command;
        if (which == -1) {
            if ((command = this.getRightSpot()) != null) {
                label = command.getLabel();
            }
        } else {
            if ((command = this.getLeftSpot()) != null) {
                label = command.getLabel();
            }

            if (this.isPanning() || this.getLayer() == null || this.getLayer().activeState != 1) {
                if (this.lastHead == null || this.lastHead.activeState != 1) {
                    return label;
                }
            }

            label = WebClient.softkeyLabels[9];
        }

        return label;
    }

    public final void paintStatusBar(GraphicsWrapper gfx) {
        int x = 4;
        int width = Browser2.screenWidth - 4 - 4;
        gfx.setFontId(this.canvas.fontId);
        int height = 4 + AppConfig.fontHeight(AppConfig.fontIdOf(gfx.getFont()));
        int y = Browser2.statusBarBounds[0] + (Browser2.statusBarBounds[1] - Browser2.statusBarBounds[0] - height) / 2;
        if (y + height < Browser2.statusBarBounds[1] - 2) {
            y = y + (Browser2.statusBarBounds[1] - Browser2.statusBarBounds[0] - height) % 2;
        }

        // Style 2 paints an overlay at the bottom of the content area. It does so only while
        // scrolling with editMode 0.
        if (this.canvas.statusBarStyle == 2) {
            if (!this.isScrolling() || this.editMode != 0) {
                return;
            }

            x = 0;
            y = Browser2.titleBarHeight + Browser2.contentHeight - height;
            width = Browser2.screenWidth;
            gfx.graphics.setClip(0, y, width, height);
            gfx.setColor(this.canvas.colors[38]);
            gfx.graphics.fillRect(0, y, width, height);
        }

        gfx.graphics.setClip(x, y, width, height);
        gfx.save();
        gfx.setColor(this.canvas.colors[7]);
        String label = null;
        int barWidth = width;
        long now = System.currentTimeMillis();
        String rightLabel;
        if (!this.isPanning()) {
            if (now - AppConfig.lastClockTime > 60000L) {
                AppConfig.lastClockTime = now;
                AppConfig.clockText = AppConfig.formatClock();
            }

            gfx.setColor(this.canvas.colors[114]);
            gfx.drawString(AppConfig.clockText, x + 2, y + 2, width - 2, height - 2, 2, 2, false);
        }

        rightLabel = getSoftKeyLabel(-1);
        if (!Browser2.softKeyInTitle || Browser2.hasSoftKeyBar()) {
            label = getSoftKeyLabel(1);
        }

        if (this.editMode != 1 && this.isPanning()) {
            if (AppConfig.isNotEmpty(this.title)) {
                label = this.title;
            }

            if (AppConfig.isEmpty(label)) {
                label = WebClient.progressMessages[12];
            }

            // The busy indicator is appended only while loader reports loading.
            label = label + (this.loader != null && this.loader.isLoading() ? new String(this.canvas.busyIndicator()) : "");
        }

        if (rightLabel != null && this.isPanning()) {
            barWidth = barWidth - (9 + AppConfig.stringWidth(AppConfig.fontIdOf(gfx.getFont()), rightLabel));
        }

        int trackHeight = height + 2;
        if (this.isPanning() && this.editMode != 1) {
            gfx.saveClip();
            Image trackImage;
            if (this.canvas.images[7] != null && this.canvas.images[7].getHeight() == trackHeight && this.canvas.images[7].getWidth() == barWidth) {
                trackImage = this.canvas.images[7];
            } else {
                trackImage = this.canvas.images[7] = Image.createImage(barWidth, trackHeight);
                new GraphicsWrapper(trackImage.getGraphics()).fillBackground(new int[]{this.canvas.colors[127]}, 0, 0, barWidth, trackHeight + 2, false);
            }

            Image fillImage;
            if (this.canvas.images[4] != null && this.canvas.images[4].getHeight() == height && this.canvas.images[4].getWidth() == barWidth) {
                fillImage = this.canvas.images[4];
            } else {
                this.canvas.images[4] = null;
                fillImage = this.canvas.images[4] = Image.createImage(barWidth, height);
                new GraphicsWrapper(fillImage.getGraphics()).fillBackground(new int[]{this.canvas.colors[126]}, 0, 0, barWidth, trackHeight - 2, false);
            }

            gfx.graphics.setClip(x, y, barWidth, height);
            gfx.graphics.drawImage(trackImage, x, y, 20);
            // The fill width is proportional to progress / progressTotal, so progressTotal must not be 0. For
            // example, barWidth 100, progress 3 and progressTotal 4 give 75 - 4 = 71 px.
            gfx.graphics.setClip(x + 2, y + 2, barWidth * this.progress / this.progressTotal - 4, height - 4);
            gfx.graphics.drawImage(fillImage, x + 2, y + 2, 20);
            gfx.graphics.setColor(this.canvas.colors[128]);
            gfx.graphics.setClip(x, y, barWidth, height);
            gfx.graphics.drawRect(x, y, barWidth - 1, height - 1);
            if (label != null) {
                gfx.setColor(this.canvas.colors[125]);
                gfx.drawString(label, x + 6, y, barWidth - 8, height, 1, 2, false);
            }

            gfx.restoreClip();
        } else if (label != null) {
            int labelWidth = width - 2;
            if (rightLabel != null) {
                labelWidth = labelWidth - AppConfig.stringWidth(AppConfig.fontIdOf(gfx.getFont()), rightLabel);
            }

            gfx.setColor(this.canvas.colors[7]);
            gfx.drawString(label, x + 3, y, labelWidth, height, 1, 2, false);
        }

        if (rightLabel != null) {
            gfx.setColor(this.canvas.colors[7]);
            gfx.drawString(rightLabel, x, y, width - 2, height, 3, 2, false);
        }

        gfx.restore();
    }

    public final void refreshStatus() {
        if (this.isScrolling()) {
            this.markDirty(8);
        }

    }

    public final void requestFullRepaint() {
        this.markDirty(0x1e);
    }

    public final void markDirty(int mask) {
        if (this.canvas != null && this.canvas.currentScreen() == this) {
            this.canvas.repaintFlags |= mask;
            this.canvas.requestRepaint();
        }
    }

    public final void flushRepaints() {
        if (this.canvas != null) {
            this.canvas.serviceRepaints();
        }
    }

    public final void repaintIfCurrent() {
        if (this.canvas == null) {
            return;
        }

        if (this.canvas.currentScreen() == this) {
            this.markDirty(1 << 1);
        }
    }

	public final void drawActiveItem(GraphicsWrapper painter) {
        if ((editMode != 1) || (dialogItem == null))
      return;
    Config itemRef = dialogItem;

    int panelHeight = Browser2.popupBodyTop - Browser2.popupTop;
    int barVisibleW = Browser2.popupHeight - panelHeight;

    // --- Configure clip region for the item bar ---
    painter.graphics.setClip(
        0,
        Browser2.popupTop,
        Browser2.popupWidth,
        Browser2.popupHeight
    );
	itemRef.scrollY = itemRef.scrollBase;
    // --- Offset from screen top ---
    painter.translate(
        0,
        -itemRef.scrollY + Browser2.popupBodyTop
    );

    // --- Draw the item itself ---
    paintItem(
        painter,
        itemRef,
        itemRef.scrollX,
        itemRef.scrollY,
        Browser2.popupWidth,
        barVisibleW,
        null,
        true,
        true
    );

    String itemName = itemRef.getTitle();
	if (itemName == null) itemName = WebClient.dialogTexts[32];
    // --- Draw header bar ---
    canvas.drawHeader(
        painter,
        Browser2.popupWidth,
        panelHeight,
        0,
        Browser2.popupTop
    );

    painter.setColor(canvas.colors[6]);
    painter.setFont(AppConfig.fontFor(canvas.fontId));
	painter.drawText( itemName, 4, Browser2.popupTop, Browser2.popupWidth - 4, panelHeight, 1, 2, false);

    // --- Draw scroll indicator ---
    if (itemRef.contentHeight > Browser2.popupHeight) {
        int indicatorOffset = (Browser2.popupHeight - panelHeight) * itemRef.scrollY
            / (itemRef.contentHeight - (Browser2.popupHeight - panelHeight));
        painter.setColor(6908265);
        int arrowX = 0 + Browser2.popupWidth - 2;
        int arrowY = Browser2.popupBodyTop + indicatorOffset;
        painter.graphics.fillTriangle(
            arrowX - 2,
            arrowY,
            arrowX + 1,
            arrowY + 3,
            arrowX + 1,
            arrowY - 3
        );
    }
}

public final void drawItemFrame(GraphicsWrapper painter) {
	Config cfg;

	if (((cfg = getRawCurrentItem()) == null) || (!cfg.hasTabBar())) {
		return;
	}

	painter.saveState();
	painter.saveClip();

	try {
		drawItemBar(painter, cfg, 0, Browser2.contentTop, Browser2.screenWidth, Browser2.tabBarHeight + 2);
	} catch (Exception e) {
	} finally {
		painter.restoreClip();
		painter.restoreState();
	}
}

private final void drawItemBar(GraphicsWrapper painter, Config item, int win_x, int win_y, int win_w, int win_h) {
	int index, k, x, y, w, item_text_y, s_x, tmp, tmp2;
	Image tmpImg;

	int[] bidx_icon_bar_bg_unsel_selected = { 55, 56, 57, 58, 107 };

	int[] bidx_icon_bar_bg_unsel_unselected = { 59, 60, 61, 62, 104 };

	int[] bidx_icon_bar_bg_sel_selected = { 73, 54, 73, 73, 106 };

	int[] bidx_icon_bar_bg_sel_unselected = { 53, 53, 53, 53, 105 };

	// background
	Image first, second = null;

	if ((canvas.images[9] == null) || (canvas.images[9].getHeight() != win_h)) {

		int colors_0[] = null;
		int colors_1[] = null;

		switch (canvas.theme) {
		case 0:
			colors_0 = new int[] { 0 };
			break;

		case 1:
			colors_0 = new int[] { 15083096 };
			break;

		case 2:
			colors_0 = new int[] { 813483, 746918, 614561, 547226, 414611, 347275, 214404, 147582, 80761, 80761 };
			colors_1 = new int[] { 1009090, 13678 };
			break;

		case 3:
			colors_0 = new int[] { 592911, 527117, 461324, 395273, 329480, 263430, 197637, 131587, 65794 };
			break;

		case 4:
			colors_0 = new int[] { 11337728 };
			colors_1 = new int[] { 11805732, 9505033 };
			break;
		}

		first = canvas.getImage(bidx_icon_bar_bg_unsel_selected[canvas.theme]);
		second = canvas.getImage(bidx_icon_bar_bg_unsel_unselected[canvas.theme]);

		tmp = Math.max(first.getWidth(), second.getWidth());
		Image img = Image.createImage(tmp, win_h);

		GraphicsWrapper g = new GraphicsWrapper(img.getGraphics());

		g.fillGradient( colors_0, 0, 0, tmp, win_h, false);

		if (colors_1 != null) {
			for (k = 0; k < colors_1.length; k++) {
				g.setColor(colors_1[k]);
				g.drawLine(0, win_h - colors_1.length + k, tmp, win_h - colors_1.length + k);
			}
		}

		if (first != null) {
			int first_w = first.getWidth();

			for (index = 0; index < tmp; index += first_w) {
				g.drawImage(first, index, 0, Graphics.TOP | Graphics.LEFT);
			}
		}

		if (second != null) {
			k = second.getHeight();

			// steps by the width of the top image
			int isize = first.getWidth();

			for (index = 0; index < tmp; index += isize) {
				g.drawImage( second, index, win_h - k, Graphics.TOP | Graphics.LEFT);
			}
		}

		canvas.images[9] = img;
	}

	if (canvas.images[9] != null) {
		x = canvas.images[9].getWidth();

		for (k = 0; k < win_w; k += x) {
			painter.graphics.drawImage(canvas.images[9], k, win_y, Graphics.TOP | Graphics.LEFT);
		}
	}

	y = win_y + 2;

	// draw the background of item
	int item_w = win_w - 24;
	int item_h = win_h - 3;

	// five slots; the middle one also takes the remainder
	int v_seg = item_w / 5;
	int v_seg_last = v_seg + (item_w % 5);

	Image li_cursor;

	if ((li_cursor = canvas.getImage(item.barStyle == 1 ? bidx_icon_bar_bg_sel_selected[canvas.theme]
			: bidx_icon_bar_bg_sel_unselected[canvas.theme])) != null) {
		int width_cursor = li_cursor.getWidth();
		int height_cursor = li_cursor.getHeight();

		if (item.tabEntries != null) {
			int size_of_item_queue = item.tabEntries.size();
			x = 12;

			int item_index;

			for (k = 0, item_index = item.firstTab; k < 5; k++) {
				w = (2 == k ? v_seg_last : v_seg);

				if ((item.selectedTab == item_index)) {
					int tmp_y;

					if (item.barStyle == 1) {
						tmp_y = win_y + win_h - height_cursor - 1;
					} else {
						tmp_y = win_y + ((win_h - height_cursor) >> 1);
					}

					tmp = Math.min(width_cursor, w);
					tmp2 = x + ((w - tmp) >> 1);

					painter.saveClip();

					if (Browser2.useSkinImages()) {
						painter.graphics.setClip(tmp2, win_y, (tmp) >> 1, win_h);
						painter.graphics.drawImage(li_cursor, tmp2, tmp_y, Graphics.TOP | Graphics.LEFT);

						painter.graphics.setClip(tmp2 + ((tmp) >> 1), win_y, (tmp + 1) >> 1, win_h);
						painter.graphics.drawImage(li_cursor, tmp2 + tmp - 1, tmp_y, Graphics.TOP | Graphics.RIGHT);
					} else {
						painter.graphics.setClip(tmp2, win_y + 1, tmp, win_h-2 );

						if (item.barStyle == 1) {
							painter.graphics.setColor(canvas.colors[136]);
						} else {
							painter.graphics.setColor(canvas.colors[135]);
						}

						painter.graphics.fillRect(tmp2, win_y, tmp, win_h);

						// choose the color for border
						painter.graphics.setColor(canvas.colors[133]);
						painter.graphics.drawLine(tmp2, win_y, tmp2, win_y + win_h - 1);
						painter.graphics.drawLine(tmp2 + tmp - 1, win_y, tmp2 + tmp - 1, win_y + win_h - 1);
						painter.graphics.setColor(canvas.colors[134]);
						painter.graphics.drawLine(tmp2 + 1, win_y, tmp2 + 1, win_y + win_h - 1);
						painter.graphics.drawLine(tmp2 + tmp - 2, win_y, tmp2 + tmp - 2, win_y + win_h - 1);
					}

					painter.restoreClip();
				}

				if (item_index < size_of_item_queue)
				{
					Object[] tmpObj;
					String tmpStr;

					tmpObj = (Object[]) item.tabEntries.elementAt(item_index);

					tmpStr = (String) tmpObj[0];

					if (canvas.iconOverrides != null && canvas.iconOverrides.containsKey(tmpStr)) {
						tmpImg = (Image) canvas.iconOverrides.get(tmpStr);
					} else {
						tmpImg = (Image) tmpObj[1];
					}

					if (tmpImg != null) {
						item_text_y = y + (Math.max(item_h - tmpImg.getHeight(), 0) >> 1);
						s_x = x + (Math.max(w - tmpImg.getWidth(), 0) >> 1);

						painter.graphics.drawImage(tmpImg, s_x, item_text_y, Graphics.TOP | Graphics.LEFT);
					}
				}

				x += (2 == k ? v_seg_last : v_seg);

				if (((item_index & 1) == 1) && (item_index != 1)) {
					item_index -= 2;
				} else if (item_index == 1) {
					item_index = 0;
				} else {
					item_index += 2;
				}
			}

		}

		// |< and >|
		painter.setColor(canvas.colors[21]);

		index = win_y + (win_h >> 1);
		x = win_w - 4;

		painter.graphics.fillTriangle(4, index, 8, index - 4, 8, index + 4); // |<
		painter.graphics.fillTriangle(x, index, x - 4, index - 4, x - 4, index + 4); // >|
	}
}

public final boolean drawAnimatedItems(GraphicsWrapper painter) {
	Config src_item;
	Config dest_item;

	if (((src_item = getRawCurrentItem()) == null)
			|| ((dest_item = resolveItem(getRawCurrentItem())) == null)) {
		return true;
	}

	boolean destIsCurrentItem = (src_item == dest_item) ;
	boolean needReprocessItem;
	boolean useClip = (((AppConfig.itemState == 3)
			|| (AppConfig.itemState == 0)) ? true : false);
	boolean simpleTransparent = !((Browser2.hasBackBuffer() || Browser2.hasAlpha()
			));

	Graphics old = null;

	
	int old_y = 0;
	int distanceY;
	int distanceX;
	int[] lastScroll = null;

	if (src_item.getType() == 1) {
				src_item.setBounds(0, Browser2.contentTop, Browser2.screenWidth, Browser2.bodyHeight);
		src_item.setViewSize(
				(((
						(this == canvas.mainScreen)
						?Browser2.screenWidth:Browser2.panelWidth))), Browser2.bodyHeight);

		if( src_item.contentWidth > src_item.viewWidth)
		{
			src_item.setViewSize( -1, src_item.viewHeight - Browser2.scrollBarWidth);
		}

	}

	if ((!destIsCurrentItem) && (dest_item.getType() == 1)) {
		dest_item.setLayoutSize(Browser2.screenWidth, Browser2.bodyHeight - dest_item.posY);
		dest_item.setViewSize((
				(this == canvas.mainScreen)
						?Browser2.screenWidth:Browser2.panelWidth), Browser2.bodyHeight - dest_item.posY);

		if( dest_item.contentWidth > dest_item.viewWidth)
		{
			dest_item.setViewSize( -1, Browser2.bodyHeight - dest_item.posY- Browser2.scrollBarWidth);
		}

	}

	int sx = src_item.posX;		// \u6700\u7ec8\u7684\u663e\u793a\u5750\u6807
	int sy = src_item.posY;

	if (!destIsCurrentItem) {
		sx += dest_item.posX;
		sy += dest_item.posY;
	}

	if (dest_item.fadeState != 0) {
		// This is the visible share of the content in 1/256 units. With viewWidth 176 and
		// contentWidth 352 it is 128, so fadeStep is (255-128)/3 = 42 per frame.
		int visibleShare = (short) ((dest_item.viewWidth * (1 << 8)) / dest_item.contentWidth);

		if (PersistentStore.animationsEnabled) {
			int fadeStep = ((255 - visibleShare) / 3);

			if (dest_item.fadeState == 1) {
				if (255 - dest_item.fadeAlpha <= fadeStep) {
					dest_item.fadeScroll = dest_item.fadeStart;
					dest_item.fadeAlpha = (byte) visibleShare;
					dest_item.fadeState = 0;
					dest_item.fadeShiftX = 0;
				} else {
					dest_item.fadeScroll += (dest_item.scrollY - dest_item.fadeStart) / 3;
					dest_item.fadeShiftX = (((dest_item.scrollX * (Math.max(1, dest_item.fadeScroll - dest_item.fadeStart))) / (Math
							.max(1, dest_item.scrollY - dest_item.fadeStart))));
					dest_item.fadeAlpha += fadeStep;
				}
			} else {
				if (dest_item.fadeAlpha == visibleShare) {
					dest_item.fadeAlpha = 255;
					dest_item.fadeScroll = dest_item.scrollY;
				}

				if (dest_item.fadeAlpha - visibleShare <= fadeStep) {
					dest_item.fadeScroll = dest_item.fadeStart;
					dest_item.fadeAlpha = (byte) visibleShare;
					dest_item.fadeState = 0;
					dest_item.fadeShiftX = 0;
				} else {
					dest_item.fadeScroll -= (dest_item.scrollY - dest_item.fadeStart) / 3;
					dest_item.fadeShiftX = (((dest_item.scrollX * (Math.max(1, dest_item.fadeScroll - dest_item.fadeStart))) / (Math
							.max(1, dest_item.scrollY - dest_item.fadeStart))));
					dest_item.fadeAlpha -= fadeStep;
				}
			}
		} else {
			dest_item.fadeAlpha = (byte) visibleShare;
			dest_item.fadeState = 0;
		}
	}


	if (dest_item.isSliding()) {
		needReprocessItem = (dest_item.lastFadeScroll != dest_item.fadeScroll)
				|| ((dest_item.targetScrollX == dest_item.scrollX) && (dest_item.scrollBase == dest_item.scrollY))
				|| AppConfig.hasFlag(dest_item.dirtyFlags, 2);

		dest_item.lastFadeScroll = dest_item.fadeScroll;

		if (needReprocessItem) {
			dest_item.dirtyFlags = AppConfig.clearFlag(dest_item.dirtyFlags, 2);
		}

		painter.translate((-dest_item.fadeShiftX), sy - dest_item.lastFadeScroll);

	} else {

		if (useClip && !AppConfig.hasFlag(dest_item.dirtyFlags, 2)) {
			lastScroll = new int[] { dest_item.scrollX, dest_item.scrollY, };
		}

		if( ((needReprocessItem = (((dest_item.targetScrollX != dest_item.scrollX)
				|| (dest_item.scrollBase != dest_item.scrollY))
				|| (((dest_item.focusSpot == dest_item.lastFocusSpot) && (!dest_item
						.isLocked())))
				|| ((((dest_item.focusSpot == -1) || (dest_item.lastFocusSpot == -1)) && (!dest_item
						.isLocked()))) || (AppConfig.hasFlag(dest_item.dirtyFlags, 8))
				|| screenKind == 7 || AppConfig.hasFlag(dest_item.dirtyFlags, 2)
				|| ((dest_item.isLocked() && (dest_item.cursorPos == dest_item.cursorEnd)))
				|| ((dest_item.isLocked() && (dest_item.prevSelEnd == 0)))))) ) {
			dest_item.dirtyFlags = AppConfig.clearFlag(dest_item.dirtyFlags, 2);
		}

		dest_item.lastFadeScroll = dest_item.fadeScroll;

		distanceY = (dest_item.scrollBase - dest_item.scrollY);

		distanceX = (dest_item.targetScrollX - dest_item.scrollX);

		int signY = ((distanceY < 0) ? -1 : 1);
		int signX = ((distanceX < 0) ? -1 : 1);
		int viewSpanY = dest_item.viewHeight;
		int viewSpanX = dest_item.viewWidth;

		distanceY = Math.abs(distanceY);
		distanceX = Math.abs(distanceX);

		int stepY = Math.max((distanceY >> 1)
				+ (((canvas.frameDelay > 100) ? (distanceY >> 2) : 0)), 6);
		int stepX = Math.max((distanceX >> 1)
				+ (((canvas.frameDelay > 100) ? (distanceX >> 2) : 0)), 6);

		if (((!dest_item.isLocked()) && (!contentPressed)  && PersistentStore.animationsEnabled)
				&& (
						((Math.abs(distanceY) > 6) && (((canvas.frameDelay <= 200) || (Math
								.abs(distanceY) > (viewSpanY >> 1)))))) ) {
			dest_item.scrollY += stepY * signY;
		} else {
			if( (useClip && !(canvas.deviceModel == 2) && (dest_item.scrollY != dest_item.scrollBase)) )
			{
				dest_item.dirtyFlags |= 2;
				canvas.repaintFlags |= 0x1e;
				
			}

			dest_item.scrollY = dest_item.scrollBase;
		}

		if (((!dest_item.isLocked()) && (!contentPressed) && PersistentStore.animationsEnabled)
				&& ((((Math.abs(distanceX) > 6) && ((canvas.frameDelay <= 200) || (Math
				.abs(distanceX) > (viewSpanX >> 1)))))) ) {
			dest_item.scrollX += stepX * signX;
		} else {
			if( (useClip && !(canvas.deviceModel == 2) && (dest_item.scrollX != dest_item.targetScrollX)) )
			{
				dest_item.dirtyFlags |= 2;
				canvas.repaintFlags |= 0x1e;
			}

			dest_item.scrollX = dest_item.targetScrollX;
		}

		painter.translate(sx - dest_item.scrollX, sy - dest_item.scrollY);

	}

	try {
		Graphics tmpGraphics;

		// render into the off-screen buffer first, then blit it at the item's top
		if (useClip) {
			try {
				if (((canvas.images[16] == null)
						|| (canvas.images[16].getHeight() != Browser2.bodyHeight) || (canvas.images[16]
						.getWidth() != Browser2.screenWidth))) {
					canvas.images[16] = Image.createImage(Browser2.screenWidth, Browser2.bodyHeight);

					try {
						if (!simpleTransparent) {
							canvas.images[17] = Image.createImage(Browser2.screenWidth, Browser2.bodyHeight);
						}
					}

					catch (Throwable tmpOut) {
					}
				}

				tmpGraphics = canvas.images[16].getGraphics();

				old = painter.graphics;
				old_y = painter.offsetY;
				painter.graphics = tmpGraphics;
				painter.offsetY -= sy;
			} catch (Throwable tmpOut) {
			}

		}

		paintItem( painter, dest_item, dest_item.scrollX, dest_item.scrollY, dest_item.viewWidth, dest_item.viewHeight, lastScroll, needReprocessItem, true);
		
		if (useClip && (canvas.images[16] != null)) {
			painter.graphics = old;
			painter.offsetY = old_y;

			painter.graphics.drawImage(canvas.images[16], 0, sy, Graphics.TOP
					| Graphics.LEFT);
		}
	} catch (Throwable tmpOut) {
	}

	finally {
		// A paint that threw into the off-screen buffer still gives the real Graphics and offset
		// back.
		if (old != null) {
			painter.graphics = old;
			painter.offsetY = old_y;
		}
		if (dest_item != null) {
			dest_item.lastFocusSpot = dest_item.focusSpot;
			dest_item.prevSelStart = dest_item.selStart;
			dest_item.prevSelEnd = dest_item.selEnd;
		}

		if (dest_item.isSliding()) {
			dest_item.scrollX = dest_item.targetScrollX;
			dest_item.scrollY = dest_item.scrollBase;
		}

		if ( (((dest_item != null)) && (dest_item.scrollY != dest_item.scrollBase))
				|| ((dest_item.scrollX != dest_item.targetScrollX)) ) {
			if (PersistentStore.animationsEnabled) {
				canvas.repaintFlags |= 0x1e;
			}

		}

		if (
				(dest_item != null && dest_item.fadeState != 0)
						&& PersistentStore.animationsEnabled) {
			canvas.repaintFlags |= 0x1e;
		}

		canvas.refresh();
	}

	return needReprocessItem;
}

private void collectOverlaps(Config itemRegion, Vector out, int startIndex) {
    // 越界检查
    if (startIndex < 0 || startIndex >= itemRegion.count) return;

    final byte type = itemRegion.types[startIndex];
    final byte subtype  = itemRegion.subtypes[startIndex];

    if (AppConfig.isFlowText(itemRegion)
            && AppConfig.isInlineText(type, subtype)) {

        // 从当前 spot 向前回溯到连续文本块的起点
        int groupStart = startIndex;
        while (groupStart > 0 && AppConfig.isContiguous(itemRegion, groupStart, groupStart - 1)) {
            groupStart--;
        }

        // 从连续段开头向后遍历，直到与当前 spot 不再连续
        int cur = groupStart;
        while (true) {
            boolean contiguousWithPrev = AppConfig.isContiguous(itemRegion, cur, startIndex);
            if (!contiguousWithPrev) break;

            // 计算 spot 边界矩形
            int[] rect = new int[4];
            computeBounds(itemRegion, cur, rect);   // rect: [x, y, w, h]

            // 若与 item 当前可视区域相交即入表
            if (AppConfig.intersects(rect[0], rect[1], rect[2], rect[3],
                          itemRegion.scrollX, itemRegion.scrollY, itemRegion.viewWidth, itemRegion.viewHeight)) {
                out.addElement(rect);
            }
            cur++;
        }
        return;
    }

    // 普通规则：只处理当前 spot
    int[] rect = new int[4];
    computeBounds(itemRegion, startIndex, rect);

    if (AppConfig.intersects(rect[0], rect[1], rect[2], rect[3],
                  itemRegion.scrollX, itemRegion.scrollY, itemRegion.viewWidth, itemRegion.viewHeight)) {
        out.addElement(rect);
    }
}

private static int[] computeBounds(Config cfg, int idx, int[] reuse) {
    int x = cfg.xs[ idx];
    int y = cfg.ys[ idx];
    int w = cfg.widths[ idx];
    int h = cfg.heights[ idx];
	int styleSlot;
    byte type = cfg.types[idx];
    byte subtype = cfg.subtypes[idx];
	boolean inline = AppConfig.isInlineText( type, subtype);
	
	if (w<0) {
        x = 0;
        y = Math.abs(y);
        w = cfg.viewWidth;
        h = Math.abs(h) - y;
        styleSlot = cfg.spotStyles[idx];
        if (inline) styleSlot += 4;
        styleSlot += 8;
        h += AppConfig.lineHeight(AppConfig.styleAt( cfg.styleData, styleSlot) );
    }

    // 基础修正
    if (inline) { w += 2+2; x -= 2; }

    if (type == 44 || (type == 12 && subtype == -120)) {
        // 起始 x 强改为 0，宽度=整行
		x = 0;
        w = Browser2.panelWidth;
        h = h + 1;
    }

    if (type == 27) x -= 4;

    // 写入复用缓冲
    if (reuse != null) {
        reuse[0] = x;
        reuse[1] = y;
        reuse[2] = w;
        reuse[3] = h;
    }

    // 向外扩展 1px
    if (AppConfig.needsOutline(type, subtype)) {
        reuse[0] -= 1;
        reuse[1] -= 1;
        reuse[2] += 2;
        reuse[3] += 2;
    }

    return (reuse == null ? new int[] { x, y, w, h }: null);



}

    /**
     * Repaints the parts of the item that lie in the given areas. While the item has no data yet,
     * its area is cleared and, if enabled, a loading animation is drawn.
     */
    private final void paintRects(GraphicsWrapper g, Config item, Vector rects, int flagBits) {
        if (rects == null || rects.size() == 0) {
            return;
        }
        short from = 0;
        short startRow = 0;
        item.reset();

        if (item.data == null) {
            Screen self = this;
            g.setColor(Browser2.focusColor);
            g.fillRect(item.x, item.y, item.width, item.height);
            if (self.state != 0) {
                int[] shades = { 263172, 1973790, 3552822, 8684676, 11974326 };
                int[] dotX = { 12, 20, 24, 20, 12, 4, 0, 4 };
                int[] dotY = { 0, 4, 12, 20, 24, 20, 12, 4 };
                String label = WebClient.progressMessages[14];
                if (Browser2.labelWidth == -1) {
                    Browser2.labelWidth = (short)
                        AppConfig.textWidth(self.canvas.fontId, label);
                    Browser2.labelHeight = (short)
                        AppConfig.fontHeight(self.canvas.fontId);
                }
                int frame = Browser2.animFrame;
                // The ring is centred as a 40-pixel box, and the label goes 5 pixels below that
                // box. For example, a width of 240 puts left at x + 100. The painter is already
                // translated to the item's top, so the top is half the spare height alone.
                int left = item.x + ((item.width - 40) >> 1);
                int top = (item.height - 40 - 5 - Browser2.labelHeight) >> 1;
                int first;
                int step = first = Browser2.animFrame;
                for (; step < first + 8; ++step) {
                    int age = step - first;
                    g.setColor(shades[age < 4 ? age : 4]);
                    frame = ++frame % 8;
                    g.fillRect(left + dotX[frame], top + dotY[frame] + 1, 6, 4);
                    g.fillRect(left + dotX[frame] + 1, top + dotY[frame], 4, 6);
                }
                int labelX = item.x + ((item.width - Browser2.labelWidth) >> 1);
                g.setColor(0);
                g.setFont(self.canvas.fontId);
                g.drawString(label, labelX, top + 40 + 5);
                Browser2.animFrame = (byte) (++Browser2.animFrame % 8);
            }
        } else {
            int[] area = new int[4];
            int[] clip = new int[4];
            boolean scaled = item.isScaled();
            int fullScreen = this.canvas.screenMode == 3 ? 1 : 0;
            int background = -1140850689 == item.color || fullScreen != 0 ?
                Browser2.focusColor : item.color;
            g.save();
            g.setColor(background);
            if (AppConfig.hasFlag(flagBits, 4)) {
                int[] a = (int[]) rects.elementAt(0);
                g.fillRect(a[0], a[1], Browser2.cursorWidth, a[3]);
            } else {
                int size = rects.size();
                for (int j = 0; j < size; ++j) {
                    int[] jj = (int[]) rects.elementAt(j);
                    if (scaled) {
                        g.fillRect(item.scaleX(jj[0]) + 1,
                                item.scaleY(jj[1]) + 1,
                                item.scaleW(jj[2]) - 2,
                                item.scaleH(jj[3]) - 2);
                    } else {
                        g.fillRect(jj[0], jj[1], jj[2], jj[3]);
                    }
                }
            }
            g.restore();
            int count;
            int endRow;
            if (AppConfig.hasNoLayout(item)) {
                count = item.itemCount - 1;
                endRow = item.count - 1;
            } else {
                short[] rows = computeVisibleRange(item);
                item.lastY = item.y;
                from = item.firstIndex = rows[0];
                count = item.lastIndex = rows[1];
                startRow = rows[2];
                endRow = rows[3];
            }
            if (fullScreen == 0) {
                for (int j = from; j <= count; ++j) {
                    int color;
                    if ((color = item.colors[j]) != -1140850689) {
                        int startOff = item.offsets[j];
                        short w = item.width;
                        int len = (j == item.itemCount - 1 ?
                                item.endOffset : item.offsets[j + 1]) - startOff;
                        for (int idx = 0; idx < rects.size(); ++idx) {
                            int[] src;
                            if (AppConfig.intersects(
                                        (src = (int[]) rects.elementAt(idx))[0],
                                        src[1], src[2], src[3],
                                        0, startOff, w, len, clip)) {
                                g.setColor(color);
                                if (scaled) {
                                    g.fillRect(item.scaleX(clip[0]),
                                            item.scaleY(clip[1]),
                                            item.scaleW(clip[2]) + 1,
                                            item.scaleH(clip[3]) + 1);
                                } else {
                                    g.fillRect(clip[0], clip[1], clip[2], clip[3]);
                                }
                            }
                        }
                    }
                }
            }
            g.setFont(item.font);
            g.save();
            int row = startRow;
            int size = rects.size();
            g.beginPaint();
            try {
                scan:
                for (; row <= endRow; ++row) {
                    area[3] = 0;
                    area[2] = 0;
                    area[1] = 0;
                    area[0] = 0;
                    computeBounds(item, row, area);
                    if (area[2] != 0 && area[3] != 0) {
                        boolean hit = false;
                        int k = 0;
                        while (true) {
                            if (k < size) {
                                if (!(hit = AppConfig.intersects(
                                                area, (int[]) rects.elementAt(k), clip))) {
                                    k++;
                                    continue;
                                }
                                if (item.types[row] != 14) {
                                    clip[0] = item.isScaled() ? item.scaleX(clip[0]) : clip[0];
                                    clip[1] = item.isScaled() ? item.scaleY(clip[1]) : clip[1];
                                    clip[2] = item.isScaled() ? Math.max(item.scaleW(clip[2]), 1) : clip[2];
                                    clip[3] = item.isScaled() ? Math.max(item.scaleH(clip[3]), 1) : clip[3];
                                    g.setClip(clip[0], clip[1], clip[2], clip[3]);
                                    paintItem(item, row, g, this.canvas, clip[0], clip[1], clip[2], clip[3], flagBits);
                                    k++;
                                    continue;
                                }
                            }
                            if (hit) {
                                if (item.types[row] == 14
                                        && (item.data[item.dataOffsets[row]] & 1) != 0) {
                                    if (item.links[row] != -1) {
                                        row = item.links[row] - 1;
                                        break;
                                    }
                                    break scan;
                                }
                                break;
                            }
                            if (item.types[row] == 14) {
                                if (item.links[row] > 0) {
                                    row = item.links[row] - 1;
                                    break;
                                }
                                break scan;
                            }
                            break;
                        }
                    }
                }
            }
            catch (Exception e) {
            }
            g.endPaint();
            g.restore();
        }
    }

    /**
     * Works out which areas of the item need repainting and repaints them. When the item moved
     * along one axis only, the part still visible is copied and only the uncovered strip is added.
     */
    private final void paintItem(GraphicsWrapper g, Config item, int x, int y, int w, int h, int[] lastPos, boolean moved, boolean extra) {
        Vector rects = new Vector(10);
        int flagBits = 0;

        int[] r;
        if (item.isScaled()) {
            flagBits = 1;
            if (moved) {
                flagBits = 5;
                rects.addElement(new int[] {
                    item.origX, item.origY, item.origWidth, item.scaleHeight(item.height)
                });
            } else {
                rects.addElement(new int[] {
                    item.x, item.y, item.width, item.height
                });
            }
        } else if (moved) {
            r = null;
            if (lastPos == null
                    || (Math.abs(item.x - lastPos[0]) > item.width
                        || Math.abs(item.y - lastPos[1]) > item.height)) {
                flagBits = 4;
            } else if (lastPos[0] != item.x && lastPos[1] == item.y) {
                try {
                    int abs = Math.abs(item.x - lastPos[0]);
                    int sign = (item.x - lastPos[0] > 0) ? 1 : -1;
                    int nx = (sign == 1) ? (item.x + abs) : item.x;
                    int keptStart = (sign == 1) ? item.x : (item.x + abs);
                    int keptSize = item.width - abs;
                    g.fillGradient(nx, item.y, keptSize, item.height,
                            keptStart, item.y,
                            canvas.colors[16], canvas.colors[17]);
                    r = new int[] {
                        keptStart, item.y, keptSize, item.height
                    };
                    x = item.x + ((sign == 1) ? keptSize : 0);
                    w = abs;
                } catch (Throwable e) {
                }
            } else if (lastPos[0] == item.x && lastPos[1] != item.y) {
                try {
                    int abs = Math.abs(item.y - lastPos[1]);
                    int sign = (item.y - lastPos[1] > 0) ? 1 : -1;
                    int ny = (sign == 1) ? (item.y + abs) : item.y;
                    int keptStart = (sign == 1) ? item.y : (item.y + abs);
                    int keptSize = item.height - abs;
                    g.fillGradient(item.x, ny, item.width, keptSize,
                            item.x, keptStart,
                            canvas.colors[16], canvas.colors[17]);
                    r = new int[] {
                        item.x, keptStart, item.width, keptSize
                    };
                    y = item.y + ((sign == 1) ? keptSize : 0);
                    h = abs;
                } catch (Throwable e) {
                }
            } else {
                flagBits = 4;
            }
            if (!AppConfig.hasFlag(flagBits, 4) && r != null && item.startSlot != item.endSlot) {
                Vector slotRects = new Vector(4);
                collectOverlaps(item, slotRects, item.endSlot);
                collectOverlaps(item, slotRects, item.startSlot);
                int[] overlap = new int[4];
                for (int k = 0; k < slotRects.size(); ++k) {
                    if (AppConfig.intersects((int[]) slotRects.elementAt(k), r, overlap)) {
                        rects.addElement(new int[] { overlap[0], overlap[1], overlap[2], overlap[3] });
                    }
                }
            }
            rects.addElement(new int[] {
                x, y, w, h
            });
        } else {
            if (item.hasIcon()) {
                rects.addElement(new int[] {
                    item.menuX - 6, item.menuY - 2, 22, 22
                });
            }
            collectOverlaps(item, rects, item.startSlot);
            if (item.endSlot != item.startSlot) {
                collectOverlaps(item, rects, item.endSlot);
            }
        }
        if (extra) {
            flagBits |= 2;
        }
        paintRects(g, item, rects, flagBits);
        rects.removeAllElements();
    }

    private final void paintItem(Config item, int index, GraphicsWrapper g, Browser2 app, int x, int y, int w, int h, int flagBits) {
        try {
            byte type = item.types[index];
            byte subtype = item.subtypes[index];
            switch (type) {
                case -125:
                    paintHeaderBar(g, item, index);
                    return;
                case -124:
                    drawItem(g, item, index);
                    return;
                case -123:
                case -122:
                    if (container != null && container instanceof ItemRenderer) {
                        ((ItemRenderer) container).renderItem(type, g, item, index);
                        return;
                    }
                    return;
                case -121:
                    ImageUploader.drawIcon(g, item, index, app.colors[10], this.canvas);
                    return;
                case -120:
                    BookmarkScreen.drawItem(g, item, index, this.canvas);
                    return;
                case 0:
                    paintToken(index, item, g, app, x, y, w, h);
                    return;
                case 4:
                    if (subtype == 0) {
                        paintToken(index, item, g, app, x, y, w, h);
                        return;
                    }
                    if (subtype == 6) {
                        paintItemBody(g, item, index, flagBits);
                        return;
                    }
                    return;
                case 6:
                    paintItemBody(g, item, index, flagBits);
                    return;
                case 11:
                    if (this.canvas.screenMode != 3) {
                        int cellIdx = item.dataOffsets[index], fillColor;
                        if ((fillColor = AppConfig.readInt(item.data, cellIdx))
                            != -1) {
                            g.save();
                            int px = item.xs[index], py = item.ys[index], pw = item.widths[index],
                            ph = item.heights[index]; // x,y, width and height
                            g.setColor(fillColor);
                            if (item.isScaled()) {
                                px = item.scaleX(px);
                                py = item.scaleY(py);
                                pw = Math.max(item.scaleW(pw), 1);
                                ph = Math.max(item.scaleH(ph), 1);
                            }
                            // fill the area with the given color
                            g.fillRect(px, py, pw, ph);
                            g.restore();
                        }
                        return;
                    }
                    return;
                case 12:
                    {
                        if (subtype == 7) {
                            break;
                        }
                        short link = item.links[index];
                        SaveState c = (SaveState)
                            item.cells.elementAt(link);
                        switch (subtype) {
                            case -121:
                            case 6:
                            case 61:
                            case 62:
                                drawItemFrame(g, item, c, index);
                                return;
                            case -120:
                                paintCompletionEntry(index, c, item, g);
                                return;
                            case 0:
                            case 1:
                                {
                                    String name = c.name;
                                    Screen self = this;
                                    g.save();
                                    int px = item.xs[index],
                                    py = item.ys[index],
                                    pw = item.widths[index],
                                    ph = item.heights[index];
                                    int pad = 5;
                                    boolean scaled = false;
                                    if (scaled = item.isScaled()) {
                                        px = item.scaleX(px);
                                        py = item.scaleY(py);
                                        pw = item.scaleW(pw);
                                        ph = item.scaleH(ph);
                                        pad = item.scaleW(5);
                                    }
                                    g.setColor(self.canvas.colors[44]);
                                    g.fillRect(px + 1, py + 1, pw - 2, ph - 2);
                                    if (!scaled && name != null && name.length() > 0) {
                                        g.setColor(self.canvas.colors[43]);
                                        int fit = AppConfig.fitLength(name, pw - (pad << 1), item.font),
                                        len = name.length();
                                        String shown = null;
                                        if (subtype != 1) {
                                            shown = (fit != len) ?
                                                AppConfig.truncate(name.substring(0, fit), "..") : name;
                                        } else {
                                            shown = "*********";
                                        }
                                        g.setFont(item.font);
                                        g.drawText(shown, px + pad, py, pw - (pad << 1), ph, 1, 2);
                                    }
                                    g.setColor(self.canvas.colors[40]);
                                    g.drawRect(px, py, pw, ph);
                                    g.restore();
                                    return;
                                }
                            case 2:
                                {
                                    boolean on = c.active;
                                    Screen self = this;
                                    int fullScreen = this.canvas.screenMode == 3 ? 1 : 0;
                                    Image image = on ? self.canvas.getImage(fullScreen != 0 ? 41 : 21) :
                                        self.canvas.getImage(fullScreen != 0 ? 40 : 20);
                                    int px = item.xs[index], py = item.ys[index];
                                    if (item.isScaled()) {
                                        px = item.scaleX(px);
                                        py = item.scaleY(py);
                                    }
                                    g.drawImage(image, px, py, 0);
                                    return;
                                }
                            case 3:
                                {
                                    boolean on = c.active;
                                    Screen self = this;
                                    int fullScreen = this.canvas.screenMode == 3 ? 1 : 0;
                                    Image image = on ? self.canvas.getImage(fullScreen != 0 ? 39 : 19) :
                                        self.canvas.getImage(fullScreen != 0 ? 38 : 18);
                                    int px = item.xs[index], py = item.ys[index];
                                    if (item.isScaled()) {
                                        px = item.scaleX(px);
                                        py = item.scaleY(py);
                                    }
                                    g.drawImage(image, px, py, 0);
                                    return;
                                }
                            case 8:
                                paintItemBody(g, item, index, flagBits);
                                return;
                            case 14:
                                drawDetailItem(g, item, c, index);
                                return;
                            case 18:
                                {
                                    String name = c.name;
                                    Screen self = this;
                                    g.save();
                                    int px = item.xs[index],
                                    py = item.ys[index],
                                    pw = item.widths[index],
                                    ph = item.heights[index];
                                    int pad = 5,
                                    bottom = item.ys[index] + item.heights[index];
                                    boolean scaled = false;
                                    if (scaled = item.isScaled()) {
                                        px = item.scaleX(px);
                                        py = item.scaleY(py);
                                        pw = item.scaleW(pw);
                                        ph = item.scaleH(ph);
                                        pad = item.scaleW(5);
                                    }
                                    g.beginPaint();
                                    g.setClip(px, py, pw, ph);
                                    g.setColor(self.canvas.colors[44]);
                                    g.fillRect(px + 1, py + 1, pw - 2, ph - 2);
                                    if (!scaled && AppConfig.hasText(name)) {
                                        g.setColor(self.canvas.colors[43]);
                                        int lineY = py + 2; // starts two pixels below the cell top
                                        String rest = name;
                                        int lineH = AppConfig.fontHeight(item.font);
                                        int n;
                                        String line;
                                        while (lineY <= bottom) {
                                            n = AppConfig.fitLength(rest, pw - pad, null, item.font, true);
                                            line = rest.substring(0, n);  // crop the part of the string that fits the line
                                            g.setFont(item.font);
                                            g.drawText(line, px + pad, lineY, pw - pad, lineH, 1, 2, true, 1);
                                            if (n == rest.length()) // rest is finished
                                            {
                                                break;
                                            }
                                            lineY += lineH;
                                            rest = rest.substring(n, rest.length()); // cut the n chars from rest
                                        }
                                    }
                                    g.setColor(self.canvas.colors[40]);
                                    g.fillBar(px, py, pw, ph, 0, true);
                                    g.endPaint();
                                    g.restore();
                                    return;
                                }
                            case 30:
                            case 31:
                                drawHeaderItem(g, item, index);
                                return;
                            default:
                                String label = (AppConfig.isBlank(c.title)) ? c.name : c.title;
                                drawLabelItem(g, item, label, index, subtype);
                                return;
                        }
                    }
                case 13:
                case 14:
                    return;
                case 27:
                    {
                        g.save();
                        int off = item.dataOffsets[index];
                        int count = AppConfig.readInt(item.data, off); // number of lines
                        off += 4;
                        int style = AppConfig.readInt(item.data, off); // line style
                        off += 4;
                        int color = AppConfig.readInt(item.data, off); // line color
                        int lineY = item.ys[index], lineW = item.widths[index];
                        g.setColor(color);
                        if (item.isScaled()) {
                            lineY = item.scaleY(lineY);
                            lineW = Math.max(item.scaleW(lineW), 1);
                            count = Math.max(item.scaleH(count), 1);
                        }
                        for (int i = 0; i < count; i++) {
                            g.setStyle(style == 1 ? 0 : 1);
                            g.drawLine(0, lineY + i, lineW, lineY + i);
                        }
                        g.restore();
                        return;
                    }
                case 44:
                    drawListRow(index, item, g);
                    return;
                case 45:
                    paintPlaceholder(index, item, g);
                    return;
                default:
                    return;
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    private static void paintBackdrop(Config item, GraphicsWrapper g, int x, int y, int w, int spare, int h) {
        g.drawBox(item.scaleX(x), item.scaleY(y), item.scaleW(w), h);
    }

    /**
     * Paints the items of a Config. Each routine reads an item's fields in order from task.data,
     * starting at task.dataOffsets[index], so the read order must match the record layout.
     */
    private static void paintToken(int index, Config task, GraphicsWrapper painter, Browser2 profile, int clipX, int clipY, int clipW, int clipH) {
        char[] chars = null;
        try {
            int pos = task.dataOffsets[index];
            boolean isDark = profile.theme == THEME_WII;
            boolean typed = AppConfig.matches(task.types[index], task.subtypes[index]);
            boolean isFocused = task.selectedIndex != -1 && task.selectedIndex == index;
            // Records for which AppConfig.matches holds carry 4 extra leading bytes, skipped
            // before the colour.
            if (typed) {
                pos += 4;
            }
            int colorValue = AppConfig.readInt(task.data, pos);
            pos += 4;
            if ((colorValue != 260985 || task.viewMode != 1) && colorValue != 13639824) {
                if (colorValue != -1577058305 && (!isDark || typed)) {
                    if (colorValue == -1560281089 || (isDark && typed)) {
                        colorValue = profile.colors[48];
                    }
                } else {
                    colorValue = profile.colors[47];
                }
            }
            if (task.isScaled()) {
                paintBackdrop(task, painter, task.xs[index], task.ys[index], task.widths[index], task.heights[index], colorValue);
                return;
            }
            boolean underline = (AppConfig.readInt(task.data, pos) & 1) == 1;
            pos += 4;
            int fontId = AppConfig.readInt(task.data, pos);
            pos += 4;
            boolean isSelected = index == task.selectedIndex || AppConfig.sameIndex(task, task.selectedIndex, index);
            int textIndex = AppConfig.readInt(task.data, pos);
            pos += 4;
            if (task.textLines != null && textIndex >= 0 && textIndex < task.textLines.size()) {
                chars = (char[]) task.textLines.elementAt(textIndex);
            }
            int textId = AppConfig.readShort(task.data, pos);
            Config task2 = task;
            int[] lineBreaks;
            if (textId < task2.lineTables.length && textId >= 0) {
                lineBreaks = (int[]) task2.lineTables[textId];
            } else {
                lineBreaks = null;
            }
            if (lineBreaks == null) {
                return;
            }
            Font font = painter.getFont();
            int lineHeight = AppConfig.lineHeight(fontId);
            if (AppConfig.resolveFont(fontId) != null) {
                painter.setFont(AppConfig.resolveFont(fontId));
            }
            int color;
            if (isSelected) {
                color = isFocused ? profile.colors[22] : profile.colors[12];
            } else {
                color = task.colors[task.colorIndexes[index]];
            }
            // 0xbbffffff, and any unselected item in the Wii theme, fall back to
            // Browser2.defaultColor.
            if (color == 0xbbffffff || (!isSelected && isDark)) {
                color = Browser2.defaultColor;
            }
            if (lineBreaks.length <= 1) {
                boolean visible = AppConfig.overlapsClip(task.xs[index], task.ys[index], task.clip, AppConfig.lineHeight(fontId), clipX, clipY, clipW, clipH);
                if (isSelected) {
                    painter.setColor(color);
                    painter.fillBox(task.xs[index] - 2, task.ys[index], AppConfig.measureText(fontId, chars) + 4, lineHeight);
                    painter.fillRect(task.xs[index] - 1, task.ys[index], AppConfig.measureText(fontId, chars) + 2, lineHeight);
                    if (isSelected) {
                        colorValue = isFocused && isDark ? 3635230 : profile.colors[11];
                    }
                }
                painter.setColor(colorValue);
                if (visible) {
                    painter.drawChars(chars, 0, chars.length, task.xs[index], task.ys[index]);
                    if (underline) {
                        painter.drawLine(task.xs[index], task.ys[index] + (task.heights[index] >> 1), task.xs[index] + task.widths[index] - 1, task.ys[index] + (task.heights[index] >> 1));
                    }
                }
            } else {
                painter.setColor(colorValue);
                int indent = 0;
                if (task.indents[index] < 0) {
                    indent = -task.indents[index] - 1;
                }
                if (task.indents[index] < -10000) {
                    indent -= 10000;
                }
                int x = -task.xs[index];
                if (task.indents[index] > -10000) {
                    x += indent;
                }
                int y = -task.ys[index];
                int pendingBreak = lineBreaks[lineBreaks.length - 1];
                int start = 0;
                for (int k = 1; k < lineBreaks[0]; k++) {
                    boolean visible = AppConfig.overlapsClip(x, y, task.clip, AppConfig.lineHeight(fontId), clipX, clipY, clipW, clipH);
                    int lineWidth = AppConfig.measureRange(fontId, chars, start, lineBreaks[k] - start);
                    if (isSelected && visible) {
                        painter.setColor(color);
                        painter.fillBox(x - 2, y, lineWidth + 4, lineHeight);
                        painter.fillRect(x - 1, y, lineWidth + 2, lineHeight);
                        if (isSelected) {
                            colorValue = profile.colors[11];
                        }
                        painter.setColor(colorValue);
                    }
                    if (visible) {
                        painter.drawChars(chars, start, lineBreaks[k] - start, x, y);
                        if (underline) {
                            painter.drawLine(x, y + (lineHeight >> 1), x + lineWidth - 1, y + (lineHeight >> 1));
                        }
                    }
                    start = lineBreaks[k];
                    x = LayoutBuilder.margin + indent;
                    if (pendingBreak != -1) {
                        y += pendingBreak + task.lineGap;
                        pendingBreak = -1;
                    } else {
                        y += AppConfig.lineHeight(fontId) + task.lineGap;
                    }
                }
            }
            if (AppConfig.resolveFont(fontId) != null) {
                painter.setFont(font);
            }
        } catch (Exception e) {
            return;
        } catch (Throwable e2) {
            throw e2;
        }
    }

    private final void paintPlaceholder(int index, Config task, GraphicsWrapper painter) {
        short x = task.xs[index];
        int y = task.ys[index];
        short w = task.widths[index];
        int h = task.heights[index];
        Image image = canvas.loadImage(45);
        painter.setColor(0xdedede);
        painter.fillRect(x + 1, y + 1, w - 2, h - 2);
        painter.drawImage(image, x + (w - image.getWidth() >> 1), y + (h - image.getHeight() >> 1), 20);
        painter.setColor(0xc6c6c6);
        painter.drawRect(x, y, w - 1, h - 1);
    }

    private void paintHeaderBar(GraphicsWrapper painter, Config task, int index) {
        short x = task.xs[index];
        int y = task.ys[index];
        short w = task.widths[index];
        int h = task.heights[index];
        int bgColor;
        int fgColor;
        if (canvas.theme == THEME_WII) {
            bgColor = 0x24304c;
            fgColor = 0x20232a;
        } else {
            int pos = task.dataOffsets[index];
            bgColor = AppConfig.readInt(task.data, pos);
            pos += 4;
            fgColor = AppConfig.readInt(task.data, pos);
        }
        painter.save();
        int startX;
        int leftX = startX = x + 30;
        int topY = y;
        int rightX = startX;
        try {
            // small arrow tip above the bar
            for (int step = 0; step < 6; step++) {
                if (step == 0) {
                    painter.setColor(bgColor);
                    painter.drawLine(startX, y, startX, y);
                } else {
                    painter.setColor(bgColor);
                    painter.drawLine(startX - step, y + step, startX + step, y + step);
                    painter.setColor(fgColor);
                    painter.drawLine(startX - step + 1, y + step, startX + step - 1, y + step);
                }
            }
            leftX -= 6;
            topY += 6;
            rightX += 6;
            painter.setColor(bgColor);
            painter.fillBox(x, topY, w, h - 6);
            painter.setColor(fgColor);
            painter.fillRect(x + 1, topY + 1, w - 2, h - 6 - 2);
            painter.drawLine(leftX + 1, topY, rightX - 1, topY);
        } catch (Exception e) {
        }
        painter.restore();
    }

    private final void paintItemBody(GraphicsWrapper painter, Config task, int index, int slot) {
        painter.save();
        try {
            int offset = task.dataOffsets[index];
            if (task.types[index] == 4) {
                offset += 4;
            }
            int kind = AppConfig.readInt(task.data, offset);
            offset += 4;
            short imageId = task.imageIds[kind];
            int x = task.xs[index];
            int y = task.ys[index];
            int w = task.widths[index];
            int h = task.heights[index];
            Object[] os;
            String text = (String) (os = AppConfig.readStringEntry(task.data, offset))[0];
            int textEnd = offset + ((Integer) os[1]).intValue();
            boolean hasStyle = false;
            int styleFlags = 0;
            int styleArg = 0;
            if (task.data[textEnd++] == 1) {
                int packed;
                styleFlags = (packed = AppConfig.readInt(task.data, textEnd)) >>> 20;
                styleArg = packed & 0xfffff;
                hasStyle = true;
            }
            boolean isPlaceholder = task.types[index] == 6 && task.subtypes[index] == -1 && task.viewMode == 0;
            boolean scaled;
            if (scaled = task.isScaled()) {
                x = task.scaleX(x);
                y = task.scaleY(y);
                w = Math.max(task.scaleWidth(w), 1);
                h = Math.max(task.scaleHeight(h), 1);
                if (hasStyle) {
                    styleFlags = Math.max(task.scaleWidth(styleFlags), 1);
                    styleArg = Math.max(task.scaleWidth(styleArg), 1);
                }
            }
            Image image = null;
            boolean imageFlag = false;
            if (imageId >= 0 && task.imageList != null && imageId < task.imageList.size() && task.widths[index] == task.cachedWidths[index] && task.heights[index] == task.cachedHeights[index] && task.cacheEpoch == 0) {
                try {
                    String key = (String) task.imageKeys.elementAt(kind);
                    // 0: load now, 1: load into cache, 2: never load
                    int loadMode = AppConfig.hasFlag(slot, FLAG_NO_OVERLAY) ? (!task.isReadOnly() && (Browser2.isCompact() || AppConfig.emptyMarker == -1) ? 0 : 1) : 2;
                    if (AppConfig.isBlank(key)) {
                        key = AppConfig.joinStrings(task.toString(), String.valueOf(imageId));
                    }
                    Long cacheKey = AppConfig.makeCacheKey(key, hasStyle ? styleFlags : w, hasStyle ? styleArg : h);
                    Screen screen = this;
                    Image image1;
                    if ((image1 = Browser2.getCachedImage(cacheKey)) == null) {
                        image1 = (Image) task.imageList.elementAt(imageId);
                    }
                    Image image2;
                    if (loadMode == 2 || ((!task.isLoading() || task.loadedCount != task.totalCount) && (task.isLoading() || task.pendingCount != task.expectedCount)) || (screen.canvas.layoutVariant == 2 && loadMode != 0) || image1 != null) {
                        image2 = image1;
                    } else if (task.pendingImages.elementAt(imageId) == null) {
                        image2 = null;
                    } else {
                        if (loadMode == 0) {
                            image1 = task.loadImage(imageId, index);
                        } else {
                            screen.canvas.loadIntoCache(task, cacheKey, index, imageId);
                        }
                        image2 = image1;
                    }
                    image = image2;
                    imageFlag = task.pendingImages.elementAt(imageId) != null;
                } catch (Exception e) {
                }
            }
            boolean isDark = this.canvas.theme == THEME_WII;
            if (image != null && image != AppConfig.placeholderImage && w > 0 && h > 0) {
                if (AppConfig.usesTiling(task)) {
                    Image image1 = image;
                    int width = image1.getWidth();
                    int height = image1.getHeight();
                    int clipX = painter.clipX();
                    int clipY = painter.clipY();
                    int clipW = painter.clipW();
                    int clipH = painter.clipH();
                    // enlarge very small tiles so fewer draw calls are needed
                    if (clipW * clipH / (width * height) > 500 && width * height < 625) {
                        int tiledW = width;
                        int tiledH = height;
                        if (clipW / width > clipH / height) {
                            tiledW = width << 2;
                        } else {
                            tiledH = height << 2;
                        }
                        try {
                            Image image2;
                            Graphics graphics = (image2 = Image.createImage(tiledW, tiledH)).getGraphics();
                            for (int px = 0; px < tiledW; px += width) {
                                for (int py = 0; py < tiledH; py += height) {
                                    graphics.drawImage(image1, px, py, 20);
                                }
                            }
                            image1 = image2;
                            width = tiledW;
                            height = tiledH;
                        } catch (Throwable e) {
                        }
                    }
                    if (width >= w && height >= h) {
                        painter.drawImage(image1, x, y, 20);
                    } else {
                        for (int ty = y; ty < y + h; ty += height) {
                            for (int tx = x; tx < x + w; tx += width) {
                                if (AppConfig.overlapsClip(clipX, clipY, clipW, clipH, tx, ty, width, height)) {
                                    painter.drawImage(image1, tx, ty, 20);
                                }
                            }
                        }
                    }
                } else {
                    painter.drawImage(image, x, y, 20);
                }
                // The label overlay appears only on the focused item in viewMode 1. The image must
                // also be wider than the usable screen, FLAG_CLIP clear and screenKind 0. The
                // overlay is clipped to the item.
                if (w > Browser2.screenWidth - LayoutBuilder.margin && !AppConfig.hasFlag(task.flagBits, FLAG_CLIP) && task.viewMode == 1 && index == task.selectedIndex && screenKind == 0) {
                    painter.pushClip();
                    painter.clipRect(x, y, w, h);
                    String label = WebClient.dialogTexts[95];
                    painter.setColor(this.canvas.colors[10]);
                    AppConfig.resetState();
                    painter.fillRect(x + 3, y + 3, AppConfig.measureString(0, label) + 2, AppConfig.lineHeight(0) + 4);
                    painter.setColor(0xffffff);
                    painter.setStyle(0);
                    painter.drawText(label, x + 4, y + 4);
                    painter.popClip();
                }
            } else if ((!isPlaceholder || (image != null && image != AppConfig.placeholderImage)) && w > 0 && h > 0) {
                Image icon;
                int bgColor = isDark ? 0x2e4b72 : 0xd0d0d0;
                int textColor = isDark ? this.canvas.colors[47] : 0;
                String label = AppConfig.isBlank(text) ? WebClient.dialogTexts[22] : text;
                if (scaled || imageFlag) {
                    painter.setColor(0xdcdcdc);
                    painter.fillRect(x, y, w, h);
                } else {
                    painter.setColor(bgColor);
                    painter.fillBox(x, y, w, h);
                    painter.setColor(textColor);
                    painter.setStyle(0);
                    if (AppConfig.isBlank(label) || w > AppConfig.measureString(this.canvas.fontId, label) + 16) {
                        Browser2 profile = this.canvas;
                        int iconId;
                        if (isScrolling() && loader != null) {
                            Config current = loader.currentTask;
                            iconId = current == resolveItem(getRawCurrentItem()) ? 31 : 32;
                        } else {
                            iconId = 32;
                        }
                        icon = profile.loadImage(iconId);
                    } else {
                        icon = null;
                    }
                    Image iconImage = icon;
                    if (icon != null) {
                        painter.pushClip();
                        painter.clipRect(x, y, w - 2, h - 2);
                        x++;
                        y++;
                        painter.drawImage(iconImage, x, y, 20);
                        painter.popClip();
                        x += iconImage.getWidth();
                        w -= iconImage.getWidth() + 1;
                    }
                    painter.drawTextBox(label, x + 1, y, w - 3, h - 2, 1, 1);
                }
            }
        } catch (Exception e) {
            return;
        } finally {
            painter.restore();
        }
    }

    private final void paintCompletionEntry(int index, SaveState save, Config task, GraphicsWrapper painter) {
        Config task2;
        if (index == -1 || save == null || (task2 = task) == null || painter == null || task2 == null) {
            return;
        }
        painter.save();
        try {
            int[] bounds = new int[4];
            computeBounds(task, index, bounds);
            int left = bounds[0];
            int top = bounds[1];
            int width = bounds[2];
            int height = bounds[3];
            boolean isKeyword = false;
            int innerW = width - 8;
            int innerH = height - 8;
            int textX = left + 4;
            int textY = top + (height + 2) / 2 - 1 - innerH / 2;
            boolean isFocused = task.selectedIndex == index;
            Image image = null;
            String kindText = AppConfig.asString(save.keyData);
            String valueText = AppConfig.asString(save.seed);
            if (kindText.equals("ext:uip")) {
                image = this.canvas.loadImage(13);
            } else if (kindText.equals("keyword")) {
                Image image1;
                image = (image1 = this.canvas.getOverlay()) != null && this.canvas.fallbackIcon != -1 ? image1 : this.canvas.loadImage(11);
                isKeyword = true;
            }
            if (isKeyword) {
                textY += 2;
            } else {
                textY -= 2;
            }
            int[] fillColors = null;
            int[] borderTop = null;
            int[] borderBottom = null;
            int[] textColors = null;
            switch (this.canvas.theme) {
                case 0:
                case 2:
                    if (isKeyword) {
                        fillColors = new int[]{0xa9a9a9, 0xa6a6a6, 0xa1a1a1, 0x9e9e9e, 0x9a9a9a, 0x969696, 0x8f8f8f, 0x8b8b8b, 0x858585, 0x818181};
                        borderTop = new int[]{0xcbcbcc, 0xb7b7b7};
                    } else {
                        fillColors = new int[]{0x7d7d7d, 0x787878, 0x727272, 0x6f6f6f, 0x6a6a6a, 0x676767, 0x636363, 0x616161, 0x606060, 0x5f5f5f};
                        borderBottom = new int[]{0x4d4d4d, 0x414040};
                    }
                    textColors = new int[]{0x929292, 0xffffff};
                    break;
                case 1:
                    if (isKeyword) {
                        fillColors = new int[]{0xffcad1, 0xffc7cf, 0xffc5cd, 0xffc2cb, 0xffc0c9, 0xffbcc5, 0xffb8c2, 0xffb5bf, 0xffb2bd, 0xfeadb9};
                        borderTop = new int[]{0xfeeaee, 0xffed5dd};
                    } else {
                        fillColors = new int[]{0xfeafba, 0xfeaab6, 0xfea7b4, 0xfea4b1, 0xfea1ae, 0xfe9dab, 0xfe9ba9, 0xfe98a6, 0xfe95a4, 0xfe95a4};
                        borderBottom = new int[]{0xfd839c, 0xf16687};
                    }
                    textColors = new int[]{0xe6849a, 0xffffff};
                    break;
                case 3:
                    if (isKeyword) {
                        fillColors = new int[]{0x191a1d};
                        borderTop = new int[]{0x24262c, 0x191a1d};
                    } else {
                        fillColors = new int[]{0x191a1d};
                        borderBottom = new int[]{0x0b0c10};
                    }
                    textColors = new int[]{0x363d44, 0x0b0c10};
                    break;
                case 4:
                    if (isKeyword) {
                        fillColors = new int[]{0xffddac, 0xfedcaa, 0xfedba7, 0xfed9a4, 0xfdd8a1, 0xfdd79e, 0xfcd59b, 0xfcd497, 0xfbd294, 0xfad090};
                        borderTop = new int[]{0xfaf1e5, 0xfbdfb9};
                    } else {
                        fillColors = new int[]{0xfacf8e, 0xface8a, 0xf9cc86, 0xf8ca83, 0xf8c97f, 0xf7c77c, 0xf7c67a, 0xf7c578, 0xf6c475, 0xf6c474};
                        borderBottom = new int[]{0xf8cf8e, 0xdeb069};
                    }
                    textColors = new int[]{0x929292, 0xffffff};
                    break;
                default:
                    break;
            }
            painter.fillGradient(fillColors, left, top, width, height, true);
            if (isKeyword) {
                for (int k = 0; k < borderTop.length; k++) {
                    painter.setColor(borderTop[k]);
                    painter.drawLine(left, top + k, left + width - 1, top + k);
                }
            } else {
                for (int k = 0; k < borderBottom.length; k++) {
                    painter.setColor(borderBottom[k]);
                    painter.drawLine(left, top + height - borderBottom.length + k, left + width - 1, top + height - borderBottom.length + k);
                }
            }
            int iconEnd = drawIconCell(painter, image, textX, textY, innerW, innerH + 1, this.canvas, textColors[1]);
            if (isFocused) {
                drawFrame(painter, textX, textY, innerW, innerH + 1, task.types[index], task.subtypes[index], 1);
            }
            String fullText = valueText;
            int fitEnd;
            String shown;
            if ((fitEnd = AppConfig.fitLength(valueText, width - 10, task.fontStyle)) != fullText.length()) {
                shown = AppConfig.joinStrings(fullText.substring(0, fitEnd), "..");
            } else {
                shown = fullText;
            }
            painter.setColor(textColors[0]);
            painter.setStyle(task.fontStyle);
            painter.drawTextBox(shown, iconEnd, textY, innerW - (iconEnd - left), innerH + 1, 1, 2);
        } catch (Exception e) {
            return;
        } finally {
            painter.restore();
        }
    }

   private static int drawIconCell(
      GraphicsWrapper g,
      Image image,
      int x,
      int y,
      int width,
      int height,
      Browser2 browser,
      int fillColor
   ) {
      g.save();
      int[] gradient = null;
      switch (browser.theme) {
         case 0:
         case 2:
            gradient = new int[]{5460819, 11645361, 13421772};
            break;
         case 1:
            gradient = new int[]{16682150, 16766173, 16379375};
            break;
         case 3:
            gradient = new int[]{2105896, 1645085, 723984};
            break;
         case 4:
            gradient = new int[]{14463293, 16707288, 16119285};
      }

      g.setColor(fillColor);
      g.fillRect(x + 1, y + 2, width - 2, height - 4);
      int textX = x;

      try {
         Image img = image;
         if (image != null) {
            g.saveClip();
            g.clipRect(x, y, width, height);
            g.drawImage(img, x + 5, y + (height - img.getHeight() >> 1), 20);
            textX += img.getWidth() + 5;
            img.getWidth();
            g.restoreClip();
         }
      } catch (Exception e) {
      }

      g.fillGradient(x, y, width, height, gradient);
      g.restore();
      return textX + 5;
   }

   private final void drawItemFrame(GraphicsWrapper g, Config page, SaveState cell, int index) {
      g.save();

      try {
         int x = page.xs[index];
         int y = page.ys[index];
         int width = page.widths[index];
         int height = page.heights[index];
         boolean isIcon = cell.subtype == 62;
         String name = cell.name;
         String buttonText = WebClient.dialogTexts[51];
         int buttonWidth = AppConfig.stringWidth(page.font, buttonText) + 4;
         boolean dark = this.canvas.theme == 3;
         int[] shades;
         if (dark) {
            shades = new int[]{2171691, 3487552, 5001050, 4935257, 4803929, 4738136, 3487809, 6185321};
         } else {
            shades = new int[]{16777215, 9869722, 15592941, 15198183, 14408667, 14606046, 16777215, 5855577};
         }

         if (page.isTouchMode()) {
            x = page.mapX(x);
            y = page.mapY(y);
            width = page.mapW(width);
            height = page.mapH(height);
            buttonWidth = page.mapW(buttonWidth);
         }

         int right = x + width;
         int buttonHeight = height;
         int buttonX = right - buttonWidth;
         int buttonY = y;
         int textRight = buttonX - 1;
         g.setColor(shades[0]);
         g.fillRect(x + 1, y + 1, width - 2, height - 2);
         g.setColor(shades[1]);
         g.drawFrame(x, y, width, height);
         g.drawLine(buttonX - 1, y, buttonX - 1, y + height - 1);
         if (name != null && !page.isTouchMode()) {
            g.setColor(this.canvas.colors[43]);
            // Cached photos are shown by their file name; a missing cache entry clears the name
            if (name.startsWith("photo://UC_Photo_")) {
               int photoIndex = Integer.parseInt(
                  name.substring(
                     "photo://UC_Photo_".length(), name.indexOf(".png")
                  )
               );
               if (page.photoCache == null || page.photoCache.elementAt(photoIndex) == null) {
                  cell.name = null;
                  name = null;
               } else {
                  name = name.substring(8);
               }
            }

            if (name != null) {
               g.drawText(name, x + 1, y, textRight - x - 1, height, 1, 2);
            }
         }

         g.fillGradient(
            new int[]{shades[2], shades[3], shades[4], shades[5]},
            buttonX,
            buttonY + 1,
            buttonWidth - 2,
            buttonHeight - 2,
            true
         );
         g.setColor(shades[6]);
         g.drawRect(buttonX, buttonY + 1, buttonWidth - 2, buttonHeight - 3);
         if (page.isTouchMode()) {
            return;
         }

         if (isIcon) {
            Image buttonIcon = this.canvas.loadImage(103);
            if (buttonIcon != null) {
               g.drawImage(buttonIcon, buttonX + (buttonWidth >> 1), buttonY + (buttonHeight >> 1), 3);
            }
         } else {
            g.setColor(shades[7]);
            g.drawText(buttonText, buttonX, buttonY, buttonWidth, buttonHeight, 2, 2);
         }
      } catch (Exception e) {
      } finally {
         g.restore();
      }
   }

   private final void drawLabelItem(GraphicsWrapper g, Config page, String text, int index, int itemType) {
      g.save();
      int x = page.xs[index];
      int y = page.ys[index];
      int width = page.widths[index];
      int height = page.heights[index];
      boolean touch = page.isTouchMode();
      int offset = page.attrOffsets[index];
      int customTextColor = -1;
      int customBgColor = -1;
      if (page.attrs[offset++] == 1) {
         if (page.attrs[offset++] == 1) {
            customTextColor = AppConfig.readInt(page.attrs, offset);
            offset += 4;
         }

         if (page.attrs[offset++] == 1) {
            customBgColor = AppConfig.readInt(page.attrs, offset);
         }
      }

      boolean dark = this.canvas.theme == 3;
      int textColor;
      if (dark) {
         textColor = palette[13];
      } else if (customTextColor == -1) {
         textColor = palette[6];
      } else {
         textColor = customTextColor;
      }

      if (touch) {
         x = page.mapX(x);
         y = page.mapY(y);
         width = page.mapW(width);
         height = page.mapH(height);
      }

      int[] fill;
      if (dark) {
         fill = new int[]{palette[7], palette[8], palette[9], palette[10]};
      } else if (customBgColor == -1) {
         fill = new int[]{palette[0], palette[1], palette[2], palette[3]};
      } else {
         fill = new int[]{customBgColor};
      }

      g.fillGradient(fill, x + 1, y + 1, width - 3, height - 2, true);
      g.setColor(dark ? palette[11] : (customBgColor == -1 ? palette[4] : customBgColor));
      g.drawRect(x + 1, y + 1, width - 3, height - 3);
      g.setColor(dark ? palette[12] : (customBgColor == -1 ? palette[5] : customBgColor));
      g.drawFrame(x, y, width, height);
      boolean selectable = AppConfig.isSelectable(page);
      if (AppConfig.hasText(text)) {
         if (!selectable || itemType != 9) {
            if (touch) {
               int clipX = page.xs[index] + (page.widths[index] >> 3) * 3;
               int clipY = page.ys[index] + (page.heights[index] >> 2);
               int clipW = page.widths[index] >> 2;
               int clipH = page.heights[index];
               g.saveClip();
               g.clipRect(page.mapX(clipX), page.mapY(clipY), page.mapW(clipW), page.mapH(clipH));
               paintBackdrop(page, g, clipX, clipY, clipW, clipH, textColor);
               g.restoreClip();
            } else {
               g.setColor(textColor);
               g.drawText(text, x, y, width, height, 2, 2);
            }
         }
      }

      g.restore();
   }

   private final void drawDetailItem(GraphicsWrapper g, Config page, SaveState cell, int index) {
      g.save();
      boolean dark = this.canvas.theme == 3;
      int[] shades;
      if (dark) {
         shades = new int[]{
            2171691, 3487552, 5001050, 4935257, 4803929, 4738136, 3487809, 6185321, 5066844, 5399395
         };
      } else {
         shades = new int[]{
            16777215, 9869722, 15592941, 15198183, 14408667, 14606046, 16777215, 4473924, 5855577, 16119285
         };
      }

      int x = page.xs[index];
      int y = page.ys[index];
      int width = page.widths[index];
      int height = page.heights[index];
      int padding = 5;
      int right = x + width;
      int bottom = y + height;
      int dividerX = right - 20;
      int boxX = dividerX + 1;
      int boxY = y + 1;
      int boxW = 18;
      int boxH = height - 2;
      int frameW = 17;
      int frameH = height - 3;
      int arrowX = dividerX + (right - dividerX >> 1);
      int arrowY = y + (bottom - y >> 1);
      arrowX--;
      arrowY += 3;
      boolean touch = page.isTouchMode();
      if (touch) {
         x = page.mapX(x);
         y = page.mapY(y);
         width = page.mapW(width);
         height = page.mapH(height);
         dividerX = page.mapX(dividerX);
         padding = page.mapW(padding);
         boxX = page.mapX(boxX);
         boxY = page.mapY(boxY);
         boxW = page.mapW(boxW);
         boxH = page.mapH(boxH);
         frameW = page.mapW(frameW);
         frameH = page.mapH(frameH);
         arrowX = page.mapX(arrowX);
         arrowY = page.mapY(arrowY);
      }

      String label;
      labelLookup: {
         g.setColor(shades[0]);
         g.fillRect(x + 1, y + 1, width - 2, height - 2);
         g.setColor(shades[1]);
         g.drawFrame(x, y, width, height);
         g.drawLine(dividerX, y, dividerX, y + height - 1);
         g.fillGradient(new int[]{shades[2], shades[3], shades[4], shades[5]}, boxX, boxY, boxW, boxH, true);
         g.setColor(shades[6]);
         g.drawRect(boxX, boxY, frameW, frameH);
         if (!touch) {
            // Drop-down arrow with a shadow line
            g.setColor(shades[9]);
            g.drawLine(arrowX - 4, arrowY - 4, arrowX, arrowY);
            g.drawLine(arrowX + 1 + 4, arrowY - 4, arrowX + 1, arrowY);
            g.setColor(shades[7]);
            g.drawLine(arrowX - 4, arrowY - 5, arrowX, arrowY - 1);
            g.drawLine(arrowX + 1 + 4, arrowY - 5, arrowX + 1, arrowY - 1);
            g.drawLine(arrowX - 3, arrowY - 5, arrowX, arrowY - 2);
            g.drawLine(arrowX + 1 + 3, arrowY - 5, arrowX + 1, arrowY - 2);
            g.drawLine(arrowX - 3, arrowY - 6, arrowX, arrowY - 3);
            g.drawLine(arrowX + 1 + 3, arrowY - 6, arrowX + 1, arrowY - 3);
         }

         Vector options = cell.items;
         label = null;
         if (cell.extras[0] != 0) {
            break labelLookup;
         }

         if (cell.slots[0] < 0 || cell.slots[0] >= options.size()) {
            break labelLookup;
         }

         Object[] option = (Object[])options.elementAt(cell.slots[0]);
         label = (String)option[0];
      }

      if (!touch && label != null && label.length() > 0) {
         int maxWidth = dividerX - x - (padding << 1);
         int fitted = AppConfig.fitLength(label, maxWidth, page.font);
         if (fitted != label.length()) {
            label = label.substring(0, fitted);
            label = AppConfig.appendSuffix(label, "..");
         }

         g.setColor(shades[8]);
         g.setFont(page.font);
         g.drawText(label, x + padding, y, dividerX - x - (padding << 1), height, 1, 2);
      }

      g.restore();
   }

   private final void drawListRow(int index, Config page, GraphicsWrapper g) {
      if (index != -1 && page != null && g != null) {
         g.save();

         try {
            int[] bounds = new int[4];
            computeBounds(page, index, bounds);
            int x = bounds[0];
            int y = bounds[1];
            int width = bounds[2];
            int height = bounds[3];
            String title = null;
            boolean focused = page.selectedIndex == index;
            short entryIndex = page.itemIndices[index];
            CacheEntry entry = (CacheEntry)page.cacheEntries.elementAt(entryIndex);
            int topLine = 0;
            int[] normalFill = null;
            int[] focusFill = null;
            int bottomLine = 0;
            int[] textColors = null;
            if (entry != null) {
               title = entry.name;
            }

            int iconId = 0;
            switch (this.canvas.theme) {
               case 0:
               case 2:
                  topLine = 16250871;
                  bottomLine = 12237498;
                  normalFill = new int[]{
                     14935011, 15066597, 15198183, 15329769, 15592941, 15790320, 15987699
                  };
                  focusFill = new int[]{
                     1404636, 1272276, 1073610, 940222, 807090, 542115, 343448
                  };
                  textColors = new int[]{3092271, 16777215};
                  iconId = (entry.level == 0 ? (focused ? 65 : 66) : (focused ? 63 : 64));
                  break;
               case 1:
                  topLine = 16777215;
                  bottomLine = 16753335;
                  normalFill = new int[]{
                     16771561, 16772075, 16772846, 16773617, 16774388, 16774902, 16775416
                  };
                  focusFill = new int[]{
                     16694717, 16693434, 16691124, 16688557, 16685990, 16683423, 16682653
                  };
                  textColors = new int[]{13454181, 16777215};
                  iconId = (entry.level == 0 ? (focused ? 72 : 75) : (focused ? 71 : 74));
                  break;
               case 3:
                  topLine = 2237223;
                  bottomLine = 0;
                  normalFill = new int[]{
                     1316121, 1381914, 1447706, 1513499, 1579036, 1644829, 1645085
                  };
                  focusFill = new int[]{
                     1123906, 1123649, 1057855, 926269, 794169, 596790, 530739
                  };
                  textColors = new int[]{3554628, 483233};
                  iconId = (entry.level == 0 ? (focused ? 69 : 70) : (focused ? 67 : 68));
                  break;
               case 4:
                  topLine = 16777215;
                  bottomLine = 15258278;
                  normalFill = new int[]{
                     16710378, 16710636, 16710639, 16710897, 16710900, 16776696, 16776954
                  };
                  focusFill = new int[]{
                     16752187, 16750902, 16749360, 16747560, 16745761, 16743961, 16742161
                  };
                  textColors = new int[]{8192000, 5046273};
                  iconId = (entry.level == 0 ? (focused ? 77 : 79) : (focused ? 76 : 78));
            }

            Image image = this.canvas.loadImage(iconId);
            int font = page.font;
            int textWidth = width - AppConfig.stringWidth(font, "  ..");
            if (image != null) {
               textWidth -= image.getWidth();
            }

            if (focused) {
               g.fillGradient(focusFill, x, y, width, height, true);
               g.setColor(textColors[1]);
            } else {
               g.fillGradient(normalFill, x, y, width, height, true);
               g.setColor(topLine);
               g.drawLine(x, y, x + width - 1, y);
               g.setColor(bottomLine);
               g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
               g.setColor(textColors[0]);
            }

            if (title != null) {
               g.drawRect(x + 4, y + (height - 2 >> 1), 2, 2);
               String shown = AppConfig.truncate(title, textWidth, font, null);
               g.drawText(shown, x + 10, y, textWidth, height, 1, 2);
            }

            if (image != null) {
               g.drawImage(image, x + width - 4, y + (height - image.getHeight() >> 1), 24);
            }
         } catch (Exception e) {
         } finally {
            g.restore();
         }
      }
   }

    private void drawHeaderItem(GraphicsWrapper gfx, Config page, int parentIdx) {
      gfx.save();
      short xs = page.xs[parentIdx];
      int ys = page.ys[parentIdx];
      short widths = page.widths[parentIdx];
      int heights = page.heights[parentIdx];
      SaveState cell = (SaveState)page.cells.elementAt(page.itemIndices[parentIdx]);
      boolean focused = parentIdx == page.selectedIndex;
      short checkWidth = 0;
      if (cell.subtype == 31) {
         checkWidth = 18;
      }

      int checkY = ys + (heights - (cell.subtype == 31 ? 18 : 0) >> 1);
      Object[] row = (Object[])cell.items.elementAt(0);
      String label = (String)row[0];
      int highlight = this.canvas.colors[10];
      if (focused) {
         gfx.setColor(highlight);
         gfx.fillRect(xs + checkWidth + 2, ys, widths - checkWidth - 2, heights);
      }

      Image checkIcon;
      if (cell.subtype == 31) {
         checkIcon = ((Boolean)row[1]).booleanValue() ? this.canvas.loadImage(21) : this.canvas.loadImage(20);
         gfx.drawImage(checkIcon, xs, checkY, 20);
      }

      gfx.setColor(focused ? this.canvas.colors[11] : this.canvas.colors[48]);
      gfx.drawText(label, xs + checkWidth + 4, ys, widths - checkWidth - 6, heights, 1, 2, true);
      gfx.restore();
   }

   public final void drawItem(GraphicsWrapper g, Config page, int index) {
      short x = page.xs[index];
      int y = page.ys[index];
      short width = page.widths[index];
      int height = page.heights[index];
      int focused = page.selectedIndex == index ? 1 : 0;
      int textX = 0;
      int drawY = 0;
      int textWidth = 0;
      int bgColor = focused == 0
         ? Dialog.styles[Dialog.styleSet][17]
         : this.canvas.colors[12];

      if (focused == 0 && this.canvas.theme == 3) {
         bgColor = Browser2.highlightColor;
      }

      Object[] row = this.canvas.fetchRow(true, page, index);
      if (row != null) {
         String label = (String)row[0];
         Image image = (Image)row[4];
         textX = x + 2;
         if (image != null) {
            if (image.getHeight() > height) {
               drawY = y;
            } else {
               drawY = y + (height - image.getHeight() >> 1);
            }

            g.saveClip();
            g.clipRect(x, y, width, height);
            g.drawImage(image, textX, drawY, 20);
            g.restoreClip();
            textX += image.getWidth() + 2;
         }

         if (label != null) {
            drawY = y;
            textWidth = width - (textX - x);
            label = AppConfig.truncate(label, textWidth, page.font, "...");
            g.setColor(bgColor);
            g.fillRect(textX - 1, drawY, AppConfig.stringWidth(page.font, label) + 2, height);
            g.setColor(
               focused == 0 ? this.canvas.colors[48] : this.canvas.colors[11]
            );
            g.setColor(AppConfig.fontColor(page.font));
            g.drawText(label, textX, drawY, textWidth, height, 1, 2);
         }
      }
   }

   private boolean hasPending() {
      boolean pending = this.screenKind > 0;
      return pending;
   }

   public final boolean hasContent() {
      boolean pending = this.hasPending();
      return pending;
   }

   public static void saveScroll(Config page) {
      if (page != null && page.scrollable != 0) {
         page.savedScrollX = page.scrollX;
         page.savedScrollY = page.scrollY;
      }
   }

   private static void clearScroll(Config page) {
      if (page != null && page.scrollable != 0) {
         page.savedScrollY = -1;
      }
   }

   public final void restoreScroll(Config page) {
      if (page != null) {
         if (page.savedScrollY > 0) {
            this.applyScroll(page, page.savedScrollX, page.savedScrollY);
            this.canvas.flush();
            page.savedScrollY = -1;
         }
      }
   }

   public final void drawFocusFrame(GraphicsWrapper g) {
      if (!Browser2.showFrame) {
         return;
      } else {
         Config page = resolveItem(this.getRawCurrentItem());
         if (page.isTouchMode()) {
            if (page.scrollEnabled == 0) {
               return;
            } else if (page.scrollY < page.viewTop) {
               return;
            } else if (page.scrollY + page.viewHeight
               > page.viewTop + page.contentLength(page.viewHeight)) {
               return;
            } else {
               int frameX = page.mapX(page.scrollX) + 1;
               int frameY = page.mapY(page.scrollY) + 1;
               int frameW = page.mapW(page.viewWidth) - 2;
               int frameH = page.mapH(page.viewHeight) - 2;
               g.save();
               drawFrame(g, frameX, frameY, frameW, frameH, 12, 14, 2);
               Image image = this.canvas.loadImage(102);
               if (image != null && image.getWidth() < frameW && image.getHeight() < frameH) {
                  g.drawImage(
                     image,
                     frameX + (page.mapW(page.viewWidth) - 20 >> 1),
                     frameY + (page.mapH(page.viewHeight) - 20 >> 1),
                     20
                  );
               }

               g.restore();
            }
         }
      }
   }

   public final void drawStatusIcon(GraphicsWrapper g) {
      if (!Browser2.showIcons) {
         return;
      } else {
         Config page = resolveItem(this.getRawCurrentItem());
         page.nextIconId = page.iconId;
         if (page.hasIcon()) {
            if (page.nextIconId == 104) {
               return;
            }

            Image image = this.canvas.loadImage(page.nextIconId);
            g.drawImage(image, page.iconX - 6, page.iconY - 2, 20);
         }
      }
   }

    /**
     * Moves a page cursor and its focused row over a Config's laid-out rows, scrolls the view to
     * follow it, and turns presses at the top edge into a request to go back.
     */
    // Moves the page cursor one step in the given direction; returns 0 if nothing changed,
    // 1 if the cursor or the view moved and 2 to go back in the history.
    private byte steer(Config item, int heading, int flags) {
        if (!item.hasCursor()) {
            return 0;
        }
        Config sc = getRawCurrentItem();
        int oldX = item.cursorX;
        int oldY = item.cursorY;
        boolean hittest;
        if (!(hittest = AppConfig.pointInRect(item.cursorX, item.cursorY, item.scrollX, item.scrollY, item.viewWidth, item.viewHeight))) {
            item.cursorX = item.scrollX + (item.viewWidth >>> 1);
            item.cursorY = item.scrollY + (item.viewHeight >>> 1);
        }

        if (item.cursorY == 0) {
            if ((flags == 1) && (heading == 1)) {
                return 0;
            }
            boolean isButton = sc.isButton();
            if (heading == 1) {
                if (isButton) {
                    if (item.focusState == 104) {
                        if (canvas.history.size() < 2) {
                            return 0;
                        }
                        return DISPLAY_BACK;
                    }

                    if (sc.backArmed == 0) {
                        item.nextFocusState = 104;
                        sc.backArmed = 1;
                        return DISPLAY_CONTINUE;
                    } else {
                        return 0;
                    }
                } else {
                    if (item.focusState == 104) {
                        return 0;
                    } else {
                        item.nextFocusState = 104;
                        if (canvas.history.size() < 2) {
                            return 0;
                        }
                        return DISPLAY_BACK;
                    }
                }
            } else if (heading == 6) {
                if (sc.isButton()) {
                    if ((sc.backArmed == 0) && (item.focusState == 104)) {
                        sc.backArmed = 1;
                        return DISPLAY_CONTINUE;
                    } else {
                        sc.backArmed = 0;
                    }
                }
            }
        }

        sc.backArmed = 0;
        if (item.focusState == 104) {
            item.nextFocusState = 100;
            return DISPLAY_CONTINUE;
        }

        try {
            int stepH = item.viewWidth >>> 4;
            int stepV = item.viewHeight >>> 4;
            int scrollH = item.viewWidth >>> 3;
            int scrollV = item.viewHeight >>> 3;
            int stepH2 = stepH << 1;
            int stepV2 = stepV << 1;
            boolean result = false;
            item.focusState = -1;

            if (flags != 1) {
                int[] checkRect = new int[4];
                boolean keepCursor = false;
                Vector moves = new Vector(10);
                switch (flags) {
                    case 0:
                        switch (heading) {
                            case DIRNUM_UP:
                            case DIRNUM_DOWN:
                                checkRect[0] = item.cursorX;
                                checkRect[1] = item.cursorY + ((heading == DIRNUM_UP) ? -stepV2 : 0);
                                checkRect[2] = 2;
                                checkRect[3] = stepV2;
                                break;
                            case DIRNUM_LEFT:
                            case DIRNUM_RIGHT:
                                checkRect[0] = item.cursorX - ((heading == DIRNUM_LEFT) ? (stepH2) : 0);
                                checkRect[1] = item.cursorY;
                                checkRect[2] = stepH2;
                                checkRect[3] = 2;
                                break;
                        }
                        break;
                    case 1:
                        break;
                    case 2:
                        checkRect[0] = item.cursorX;
                        checkRect[1] = item.cursorY;
                        checkRect[2] = 1;
                        checkRect[3] = 1;
                        break;
                }
                int rowIdx = 0;
                while (rowIdx < (item.rowCount)) {
                    short rowX = (item.rowX[rowIdx]);
                    int rowY = (item.rowY[rowIdx]);
                    short rowW = (item.rowWidth[rowIdx]);
                    int rowH = (item.rowHeight[rowIdx]);
                    if ((rowW != 0) && (rowH != 0)) {
                        if (((rowX < 0) && AppConfig.isWrappedRow(item.rowType[rowIdx], item.rowStyle[rowIdx]))) {
                            int itemPtr = item.rowOffset[rowIdx];
                            itemPtr += 4;
                            itemPtr += 8;
                            int th = AppConfig.fontHeight(AppConfig.readValue(item.data, itemPtr));
                            int cx = Math.abs(rowX);
                            if ((item.rowJump[rowIdx]) < 0) {
                                cx += ((-item.rowJump[rowIdx]) - 1);
                            }
                            int cy = Math.abs(rowY);
                            int cw = Math.abs(rowW);
                            int ch = Math.abs(rowH);
                            if (AppConfig.rectsIntersect(checkRect[0], checkRect[1], checkRect[2], checkRect[3], cx, cy, item.contentWidth - cx - (item.margin), th)) {
                                moves.addElement(new int[]{rowIdx, cx, cy, item.contentWidth - cx - (item.margin), th});
                            }

                            if ((ch - cy) > (th << 1)) {
                                int winx = item.margin;
                                int winy = cy + th + (item.lineSpacing);
                                int winw = item.contentWidth - (item.margin << 1);
                                int winh = ch - winy;
                                if (AppConfig.rectsIntersect(checkRect[0], checkRect[1], checkRect[2], checkRect[3], winx, winy, winw, winh)) {
                                    moves.addElement(new int[]{rowIdx, winx, winy, winw, winh});
                                }

                            }

                            int cx2 = (item.margin);
                            int cy2 = ch;
                            int cw2 = cw - (item.margin);
                            int ch2 = th;
                            if (AppConfig.rectsIntersect(checkRect[0], checkRect[1], checkRect[2], checkRect[3], cx2, cy2, cw2, ch2)) {
                                moves.addElement(new int[]{rowIdx, cx2, cy2, cw2, ch2});
                            }

                        } else {
                            if (AppConfig.rectsIntersect(checkRect[0], checkRect[1], checkRect[2], checkRect[3], rowX, rowY, rowW, rowH)) {
                                if ((item.rowType[rowIdx] == 14) && ((item.data[item.rowOffset[rowIdx]] & 0x01) != 0)) {
                                    if ((item.rowJump[rowIdx]) == FIRST_ITEM) {
                                        break;
                                    }
                                    rowIdx = (item.rowJump[rowIdx]) - 1;
                                } else if ((AppConfig.isFocusableRow(item.rowType[rowIdx], item.rowStyle[rowIdx]))) {
                                    moves.addElement(new int[]{rowIdx, rowX, rowY, rowW, rowH});
                                }
                            } else if (item.rowType[rowIdx] == 14) {
                                if ((item.rowJump[rowIdx]) <= 0) {
                                    break;
                                }
                                rowIdx = (item.rowJump[rowIdx]) - 1;
                            }
                        }
                    }
                    rowIdx++;
                }

                int bestIndex = FIRST_ITEM;
                int minDist = Integer.MAX_VALUE;
                int moveCount = moves.size();

                // With flags 2 the last candidate in scan order gets the focus. With none, focus
                // is cleared and the state becomes 100. keepCursor keeps the cursor where it is.
                if (flags == 2) {
                    if (moveCount > 0) {
                        int[] candidate = (int[]) moves.elementAt(moveCount - 1);
                        item.focusedRow = ((short) candidate[0]);
                        item.nextFocusState = 101;
                    } else {
                        item.focusedRow = (-1);
                        item.nextFocusState = 100;
                    }
                    keepCursor = true;
                } else if (flags == 0) {
                    int[] candidate;
                    for (int ind = moveCount - 1; ind >= 0; ind--) {
                        candidate = (int[]) moves.elementAt(ind);
                        if (AppConfig.pointInRect(oldX, oldY, candidate[1], candidate[2], candidate[3], candidate[4])) {
                            if (candidate[0] != item.focusedRow) {
                                item.focusedRow = ((short) candidate[0]);
                                item.nextFocusState = 101;
                                bestIndex = ind;
                                break;
                            } else {
                                keepCursor = false;
                                switch (heading) {
                                    case DIRNUM_UP: {
                                        int ny = item.cursorY - stepV;
                                        if (ny >= candidate[2]) {
                                            item.cursorY = ny;
                                            keepCursor = true;
                                        }
                                        break;
                                    }
                                    case DIRNUM_DOWN: {
                                        int ny2 = item.cursorY + stepV;
                                        if (ny2 <= (candidate[2] + (candidate[4]))) {
                                            item.cursorY = ny2;
                                            keepCursor = true;
                                        }
                                        break;
                                    }
                                    case DIRNUM_LEFT: {
                                        int nx = item.cursorX - stepH;
                                        if (nx >= candidate[1]) {
                                            item.cursorX = nx;
                                            keepCursor = true;
                                        }
                                        break;
                                    }
                                    case DIRNUM_RIGHT: {
                                        int nx2 = item.cursorX + stepH;
                                        if (nx2 <= (candidate[1] + (candidate[3]))) {
                                            item.cursorX = nx2;
                                            keepCursor = true;
                                        }
                                        break;
                                    }
                                }
                                if (keepCursor) {
                                    item.nextFocusState = 101;
                                    break;
                                }
                            }
                        } else {
                            switch (heading) {
                                case DIRNUM_UP: {
                                    int d = item.refY - candidate[2];
                                    if (d < minDist) {
                                        bestIndex = ind;
                                        minDist = d;
                                    }
                                    break;
                                }
                                case DIRNUM_DOWN: {
                                    int d = candidate[2] - item.refY;
                                    if (d < minDist) {
                                        bestIndex = ind;
                                        minDist = d;
                                    }
                                    break;
                                }
                                case DIRNUM_LEFT: {
                                    int d = item.refX - (candidate[1] + (candidate[3]));
                                    if (d < minDist) {
                                        bestIndex = ind;
                                        minDist = d;
                                    }
                                    break;
                                }
                                case DIRNUM_RIGHT: {
                                    int d = candidate[1] - item.refX;
                                    if (d < minDist) {
                                        bestIndex = ind;
                                        minDist = d;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                if ((keepCursor == false) && (bestIndex != FIRST_ITEM) && (bestIndex < moves.size())) {
                    int[] candidate = (int[]) moves.elementAt(bestIndex);
                    item.focusedRow = ((short) candidate[0]);
                    item.nextFocusState = 101;
                    switch (heading) {
                        case DIRNUM_UP:
                            if (AppConfig.pointInRect(item.cursorX, checkRect[1], candidate[1], candidate[2], candidate[3], candidate[4])) {
                                item.cursorY = checkRect[1];
                            } else {
                                item.cursorY = candidate[2] + 2;
                                if (candidate[1] > item.cursorX) {
                                    item.cursorX = candidate[1] + 2;
                                }
                                if ((candidate[1] + (candidate[3])) < item.cursorX) {
                                    item.cursorX = (candidate[1] + (candidate[3])) - 2;
                                }
                            }
                            break;
                        case DIRNUM_DOWN:
                            if (AppConfig.pointInRect(item.cursorX, checkRect[1] + checkRect[3], candidate[1], candidate[2], candidate[3], candidate[4])) {
                                item.cursorY = checkRect[1] + checkRect[3];
                            } else {
                                item.cursorY = (candidate[2] + (candidate[4])) - 3;
                                if (candidate[1] > item.cursorX) {
                                    item.cursorX = candidate[1] + 2;
                                }
                                if ((candidate[1] + (candidate[3])) < item.cursorX) {
                                    item.cursorX = (candidate[1] + (candidate[3])) - 2;
                                }
                            }
                            break;
                        case DIRNUM_LEFT:
                            if (AppConfig.pointInRect(checkRect[0], item.cursorY, candidate[1], candidate[2], candidate[3], candidate[4])) {
                                item.cursorX = checkRect[0];
                            } else {
                                item.cursorX = candidate[1] + 2;
                                if (candidate[2] > item.cursorY) {
                                    item.cursorY = candidate[2];
                                }
                                if ((candidate[2] + (candidate[4])) < item.cursorY) {
                                    item.cursorY = (candidate[2] + (candidate[4]));
                                }
                            }
                            break;
                        case DIRNUM_RIGHT:
                            if (AppConfig.pointInRect(checkRect[0] + checkRect[2], item.cursorY, candidate[1], candidate[2], candidate[3], candidate[4])) {
                                item.cursorX = checkRect[0] + checkRect[2];
                            } else {
                                item.cursorX = (candidate[1] + (candidate[3])) - 2;
                                if (candidate[2] > item.cursorY) {
                                    item.cursorY = candidate[2];
                                }
                                if ((candidate[2] + (candidate[4])) < item.cursorY) {
                                    item.cursorY = (candidate[2] + (candidate[4]));
                                }
                            }
                            break;
                    }
                }

                if (keepCursor || (bestIndex != FIRST_ITEM)) {
                    result = true;
                }
                moves.removeAllElements();
            }

            if ((flags != 2)) {
                if (result && ((item.cursorX != oldX) || (item.cursorY != oldY)) && ((heading != DIRNUM_UP) || (item.cursorY < oldY)) && ((heading != DIRNUM_DOWN) || (item.cursorY > oldY)) && ((heading != DIRNUM_LEFT) || (item.cursorX < oldX)) && ((heading != DIRNUM_RIGHT) || (item.cursorX > oldX))) {
                    // moved
                } else {
                    item.focusedRow = (-1);
                    item.nextFocusState = 100;
                    if ((heading == DIRNUM_LEFT) || (heading == DIRNUM_RIGHT)) {
                        item.cursorX += ((heading == DIRNUM_LEFT) ? -1 : 1) * ((flags == 1) ? (stepH2) : stepH);
                    }
                    if ((heading == DIRNUM_UP) || (heading == DIRNUM_DOWN)) {
                        item.cursorY += ((heading == DIRNUM_UP) ? -1 : 1) * ((stepV == 1) ? (stepV2) : stepV);
                    }
                }
            }

            int newVal = (item.contentWidth - 4);
            if (item.cursorX > newVal) {
                item.cursorX = newVal;
            } else if (item.cursorX < 0) {
                item.cursorX = 0;
            }

            newVal = Math.max(item.contentHeight, item.viewHeight) - 4;

            if (item.cursorY > newVal) {
                item.cursorY = newVal;
            } else if (item.cursorY < 0) {
                item.cursorY = 0;
            }

            switch (heading) {
                case DIRNUM_UP:
                    if ((item.cursorY < item.scrollY) || ((item.cursorY > scrollV) && (item.cursorY < (item.scrollY + scrollV)))) {
                        scrollVertically(item, item.cursorY - oldY);
                    }
                    break;
                case DIRNUM_DOWN:
                    if (!((item.cursorY < (item.scrollY + item.viewHeight)) && ((item.cursorY >= (Math.max(item.contentHeight, item.viewHeight) - scrollV)) || (item.cursorY <= ((item.scrollY + item.viewHeight) - scrollV))))) {
                        scrollVertically(item, item.cursorY - oldY);
                    }
                    break;
                case DIRNUM_LEFT:
                    if ((item.cursorX < item.scrollX) || ((item.cursorX > scrollH) && (item.cursorX < (item.scrollX + scrollH)))) {
                        scrollHorizontally(item, item.cursorX - oldX);
                    }
                    break;
                case DIRNUM_RIGHT:
                    if (!((item.cursorX < (item.scrollX + item.viewWidth)) && ((item.cursorX >= (Math.max(item.contentWidth, item.viewWidth) - scrollH)) || (item.cursorX <= ((item.scrollX + item.viewWidth) - scrollH))))) {
                        scrollHorizontally(item, item.cursorX - oldX);
                    }
                    break;
            }

            if ((flags != 1) && AppConfig.hasAnchoredRows(item)) {
                int j = (-1);
                int wx = (item.scrollX);
                int wy = (item.scrollY);
                short viewW = (item.viewWidth);
                short viewH = (item.viewHeight);

                for (int i = 0; i < item.rowCount; i++) {
                    byte rowType = item.rowType[i];
                    short rowX = (item.rowX[i]);
                    int rowY = (item.rowY[i]);
                    short rowW = (item.rowWidth[i]);
                    int rowH = (item.rowHeight[i]);
                    boolean visible;

                    if (rowType == 16) {
                        if ((item.data[item.rowOffset[i]] & 0x01) != 0) {
                            if ((item.rowJump[i]) != FIRST_ITEM) {
                                i = (item.rowJump[i]) - 1;
                                continue;
                            } else {
                                break;
                            }
                        }
                        visible = AppConfig.rectsIntersect(rowX, rowY, rowW, rowH, wx, wy, viewW, viewH);
                        if (!visible) {
                            if ((item.rowJump[i]) > 0) {
                                i = (item.rowJump[i]) - 1;
                                continue;
                            } else {
                                break;
                            }
                        }
                    }

                    if (rowType == -126) {
                        if (AppConfig.pointInRect(item.cursorX, item.cursorY, item.rowX[i], item.rowY[i], item.rowWidth[i], item.rowHeight[i])) {
                            j = i;
                            break;
                        }
                    }
                }

                if (j != FIRST_ITEM) {
                    boolean jump = false;
                    short rx = (item.rowX[j]);
                    int ry = (item.rowY[j]);
                    short rw = (item.rowWidth[j]);
                    if (((heading == DIRNUM_UP) || (heading == DIRNUM_DOWN) || (heading == DIRNUM_LEFT))) {
                        if ((item.cursorX <= ((rx + rw) - (rw >> 2)))) {
                            if (!AppConfig.pointInRect(rx, ry, wx, wy, viewW, viewH)) {
                                jump = true;
                            }
                        }
                    }
                    if ((heading == DIRNUM_UP) || (heading == DIRNUM_DOWN) || (heading == DIRNUM_RIGHT)) {
                        if ((item.cursorX >= (rx + (rw >> 2)))) {
                            if (!AppConfig.pointInRect(rx + rw, ry, wx, wy, viewW, viewH)) {
                                jump = true;
                            }
                        }
                    }

                    if (jump) {
                        nudgeTo(item, rx, item.scrollY);
                    }
                }
            }
        } catch (Exception e) {
        }
        if (hittest && (oldX == item.cursorX) && (oldY == item.cursorY)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Scrolls sc by amount, held between 0 and the content height minus the visible height. For
     * example, 500 content and 200 visible allow up to 300, and shorter content allows 0. Returns
     * true only when scrollTop changed.
     */
    private static boolean scrollBy(Config sc, int amount) {
        if (sc.isScrollable()) {
            int oldScrollY = sc.scrollTop;
            int visible = sc.visibleHeight(sc.viewHeight);
            int total = Math.max(sc.contentHeight, sc.visibleHeight(sc.viewHeight));

            sc.scrollTop += amount;
            if (sc.scrollTop > (total - visible)) {
                sc.scrollTop = total - visible;
            } else if (sc.scrollTop < 0) {
                sc.scrollTop = 0;
            }

            if (oldScrollY != sc.scrollTop) {
                return true;
            }
        }
        return false;
    }

    private byte dispatchStep(Config item, int dirnum, int edge, int absStepH, int absStepV) {
        if (!Browser2.scrollEnabled) {
            return 0;
        }

        if (item.isScrollMode()) {
            if (item.scrollY == 0) {
                if (dirnum == DIRNUM_UP) {
                    if ((edge != 1) && (canvas.history.size() >= 2)) {
                        item.scrollArmed = 0;
                        return DISPLAY_BACK;
                    } else {
                        return 0;
                    }
                }
            }
            if (item.scrollArmed == 0) {
                item.scrollArmed = 1;
                return DISPLAY_CONTINUE;
            } else {
                int stepH = item.scaleStep(absStepH);
                int stepV = item.scaleStep(absStepV);
                int deltaH = 0;
                int deltaV = 0;

                if (item.scrollY < item.minViewY) {
                    item.scrollY = item.minViewY + stepV;
                    return DISPLAY_CONTINUE;
                } else if ((item.scrollY + item.viewHeight) > (item.minViewY + item.visibleHeight(item.viewHeight))) {
                    item.scrollY = item.toScrollY(item.viewHeight - (item.viewHeight >>> 4) - item.bottomMargin(item.viewHeight));
                    return DISPLAY_CONTINUE;
                } else {
                    if ((dirnum == 52) || (dirnum == 54) || (dirnum == DIRNUM_LEFT) || (dirnum == DIRNUM_RIGHT)) {
                        deltaH += ((dirnum == 2) || (dirnum == 52) ? -1 : 1) * stepH;
                    }
                    if ((dirnum == DIRNUM_UP) || (dirnum == DIRNUM_DOWN)) {
                        deltaV += ((dirnum == DIRNUM_UP) ? -1 : 1) * stepV;
                    }
                    applyScroll(item, deltaH, deltaV);
                }
            }

            return DISPLAY_CONTINUE;

        }

        return DISPLAY_ACTION;
    }

    public final void nudge(Config sc, int tx, int ty) {
        applyScroll(sc, tx, ty);
    }

    public final void nudgeTo(Config sc, int tx, int ty) {
        applyScroll(sc, tx - sc.scrollX, ty - sc.scrollY);
    }

    /**
     * Throws t on unchanged; the caller's "throw rethrow(t)" only satisfies the compiler.
     */
    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        throw new RuntimeException(t.toString());
    }

    /**
     * Ends the scrolling state of the screen (state 3).
     */
    private void stopScrolling() {
        if (this.state == 3) {
            this.setState(0);
        }
    }

    /**
     * Gives a text row its colour: the first int of its record, after the link id of a link.
     */
    private void setItemColor(Config config, int row, int color) {
        int offset = config.dataOffsets[row] + (AppConfig.matches(config.types[row], config.subtypes[row]) ? 4 : 0);
        config.data[offset] = (byte) (color >> 24);
        config.data[offset + 1] = (byte) (color >> 16);
        config.data[offset + 2] = (byte) (color >> 8);
        config.data[offset + 3] = (byte) color;
        repaintIfCurrent();
    }

    /**
     * Turns the chosen radio button on, and the others of its group (same form, same name) off.
     */
    private void selectRadio(Config config) {
        SaveState chosen = (SaveState) config.cells.elementAt(config.cellIndex[config.selectedIndex]);
        if (chosen.enabled) {
            return;
        }
        for (int i = 0; i < config.cells.size(); i++) {
            SaveState other = (SaveState) config.cells.elementAt(i);
            if (other.type == 12 && other.subtype == 3 && other.level == chosen.level && AppConfig.isSameKey(other.keyData, chosen.keyData)) {
                other.active = false;
            }
        }
        chosen.active = true;
        repaintIfCurrent();
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("au");
        lastPressTime = 0L;
        palette = new int[]{15398647, 14872055, 14149879, 14084087, 16777215, 6334422, 1586291, 2895156, 2500654, 2303275,
                2369068, 2763827, 3487552, 5921634};
    }

    public static void staticSuperCleaningRoutine() {
        lastPressTime = 0L;
        palette = null;
    }
}
