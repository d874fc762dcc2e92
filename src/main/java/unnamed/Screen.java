package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class Screen {
	
	private static long lastTick;
	private static int[] palette;
	
	static {
		CalraRel.classLoaded("au");
		lastTick = 0L;
		palette = new int[]{15398647, 14872055, 14149879, 14084087, 16777215, 6334422, 1586291, 2895156, 2500654, 2303275,
				2369068, 2763827, 3487552, 5921634};
		int[] lightPalette = {13486537, 3552822, 16777215, 8553090, 8553090};
	}
	
	
	public Screen() {}
	public Screen(AppProfile profile2) {
		this(profile2, (byte)0);
	}
	public Screen(AppProfile profile2, byte mode_) {
		this.profile = profile2;
		this.busyCount = mode_;
		this.items = new Vector();
		switch(mode_) {
			case 0: {
				this.lastHead = profile2.startItem;				
				this.setSpots(profile2.rootRegion, null);
				break;
			}
			case 1: {
				this.setSpots(profile2.homeLeft, profile2.homeRight);
				break;
			}
			case 9: {
				this.setSpots(profile2.altHome, profile2.homeRight);
				break;
			}
		}
	}
	AppProfile profile = null;
	Container container = null;
	Item cursor = null;
	Item lastHead = null;
	Screen parentController = null;
	Screen nextPanel = null;
	/**
	 * 左操作区
	 */
	private Region focusItem = null;
	/**
	 * 右操作区
	 */
	private Region focus = null;
	
	
	private Hashtable cache = new Hashtable();
	private byte mode = 0;
	byte busyCount = 0;
	String title = null;
	Vector items;
	int currentIndex = -1;
	SessionState cursor2 = null;
	
	int focusIndex = 0;
	private int depth = 1;
	
	Object data = null;
	byte[] buffer = null;
	
	private boolean pointerDown = false;
	private boolean dragging = false;
	private boolean longPress = false;
	private boolean scrollLocked = false;
	private int dragOffsetX = 0;
	private int dragOffsetY = 0;
	private int pressX = 0;
	private int pressY = 0;
	private byte pressState;
	private int lastX = 0;
	private int lastY = 0;
	private boolean repeating = false;
	private byte firstRow = -1;
	private byte firstColumn = -1;
	private Object firstTarget = null;
	private byte secondRow = -1;
	private byte secondColumn = -1;
	private Object secondTarget = null;
	private byte keyState = 0;
	public byte editMode = 0;
	private Task activeTask = null;
	private Region altLeftSpot = null;
	private Region altRightSpot = null;
	
	public final void setContainer(Container cnt){
		this.container = cnt;
		this.lastHead = this.container.cursorItem;
	}
	public final void setLayer(Item b) {
		this.lastHead = b;
	}
	public final Item getLayer() {
		Task item;
		// While the current item is active its host's cursor item is the layer.
		if( (item = resolveItem(getRawCurrentItem())) != null && item.isActive()) {
			return item.host.cursorItem;
		}
		return this.lastHead;
	}
	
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
	
	public final Region resolveLeftSpot() {
		Task item = resolveItem(getRawCurrentItem());
		if(item.isActive() == true && this.isPanning() == false) {
			return item.host.leftSpot;
		}
		return this.focusItem;
	}
	public final Region resolveRightSpot() {
		Task item = resolveItem(getRawCurrentItem());
		if(item.isActive() == true && this.isPanning() == false) {
			return ((Container)item.host).rightSpot;
		}
		return this.focus;		
	}
	
	/**
	 * Returns the deepest screen in the nextPanel chain, or null when there is none.
	 */
	public final Screen getRootWindow() {
		if(this.nextPanel != null) {
			Screen s = this.nextPanel.getRootWindow();
			if(s == null) {
				return this.nextPanel;
			}
			return s;
		}
		return null;
	}
	
	private boolean hasParentWindow() {
		if(this.parentController != null) {
			return true;
		}
		return false;
	}
	public final void setSubWindow(Screen sub) {
		try {
			if(sub != null) {
				// A screen cannot be its own sub window, and null is ignored.
				if(sub == this) {
					throw new Exception("error handle for setting sub win");
				}
				this.nextPanel = sub;
				sub.parentController = this;
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}
	public final void setTitleAndOffset(String title, int itemIndex, int len){
		this.focusIndex = itemIndex;
		this.depth = len;
		this.title = title;
	}
	
	/**
	 * change screen's state 
	 * @param state
	 */
	public final void setState(int state) {
		// Repeated states are ignored, so the side effects below run once per change. Only state 0
		// releases the effect.
		if(this.mode == state) {
			return;
		}
		this.mode = (byte)state;
		switch(state) {
			case 0:
			case 3: {
				if(this.trySetSpots(this.profile.rootRegion, null) == false) {
					this.setSpots(this.profile.rootRegion, null);
				}
				this.title = null;
				break;
			}
			case 1: {
				this.setSpots(null, this.profile.emptyRegion);
				this.focusIndex = 0;
				this.depth = 1;
				break;
			}
		}
		if(this.cursor2 != null && state == 0) {
			this.cursor2.release();
			this.cursor2 = null;
		}
	}

	private final boolean trySetSpots(Region left, Region right) {
		boolean done = false;
		// Pending spots are recorded only while this is the profile's current screen, with
		// lastHead taking precedence over cursor.
		if(this.lastHead != null && this.lastHead.type == 1 && this == this.profile.currentScreen()) {
			this.lastHead.pendingLeft = left;
			this.lastHead.pendingRight = right;
			done = true;
		}
		else if(this.cursor != null && this.cursor.type == 1 && this == this.profile.currentScreen()) {
			this.cursor.pendingLeft = left;
			this.cursor.pendingRight = right;
			done = true;
		}
		return done;
	}
	public final void refreshSpots() {
		setSpots(this.resolveLeftSpot(), this.resolveRightSpot());
	}
	/**
	 * An active current item not being panned owns the spots. Otherwise they are stored as pending
	 * on a type 1 head or cursor and also applied here.
	 */
	public final void setSpots(Region left, Region right) {
		Task item = resolveItem(this.getRawCurrentItem());
		if(item != null && item.isActive() == true && this.isPanning() == false) {
			item.host.setSpots(left, right);
		} 
		else {
			this.trySetSpots(left, right);
			this.applySpots(left, right);
		}
	}
	public final void applySpots(Region left, Region right) {
		this.focusItem = null;
		this.focus = null;
		this.focusItem = left;
		this.focus = right;		
		
		// Right spot is recomputed only for the root left spot on a screen with busyCount 0. The
		// order is: waiting, then locked and readonly, then an earlier item to step back to, else
		// none.
		if( 
			(this.focus == null || this.focus == this.profile.navRegion || this.focus == this.profile.waitRegion || this.focus == this.profile.editRegion) 
			&& this.busyCount == 0 
			&& left == this.profile.rootRegion
		) {
			Task item;
			if( (item = this.getRawCurrentItem()) != null && item.isWaiting()) {
				this.focus = this.profile.waitRegion;
			}
			else if(item != null && item.isLocked() && item.isReadonly()) {
				this.focus = this.profile.editRegion;
			}
			else if(this.computeNextIndex(-1, true) != -1){
				this.focus = this.profile.navRegion;
			}
			else {
				this.focus = null;
			}
		}
		
		return;
	}
	
	public final void setEffect(SessionState play) {
		if( this.cursor2 != null && play != this.cursor2 ) {
			this.cursor2.release();
		}
		this.cursor2 = null;
		this.cursor2 = play;
	}
	
	public final void addItem(Task item) {
		this.addItemAndFocus(item, false);
	}
	/**
	 * Negative slots are ignored. Everything after the current index is dropped first. If the list
	 * then holds `total` items, the oldest is dropped too, so the length is capped at
	 * RecordCodec.count() + 1, or 3 while hasPending() holds.
	 */
	public final void addItemAndFocus(Task item,boolean animated) {
		if (item != null && item.slot >= 0) {
			int total = RecordCodec.count() + 1;
			if (this.hasPending()) {
				total = 3;
			}
			this.dispatchToItems(-1, 8, this.currentIndex + 1,
									-1, true);
			if (this.items.size() == total) {
				this.dispatchToItems(-1, 8, 0, 1, true);
			}
			if (animated) {
				this.startTransition(1);
			}
			this.items.addElement(item);
			this.setCurrentIndex(this.items.size() - 1, false);
		}
	}
	public final void putNamedItem(Task v, String uuid){
		if( PersistentStore.density == 0 ) {
			return;
		}

		// The cache never grows past two entries: a third put deselects and clears the others
		// first. A repeated uuid replaces its entry without deselecting the old item.
		if( this.cache.size() > 1 ){
			this.clearNamedItems();
		}				
		this.cache.put(uuid, v);
	}
	public final Task takeNamedItem(String uuid, String label) {
		if( PersistentStore.density == 0 ) {
			return null;
		}
		
		Object obj = this.cache.get(uuid);
		// Label fallback keeps the last match found by the enumeration. The found entry is
		// removed, so each item is taken at most once.
		if( obj == null && label != null ) {
			for(Enumeration en = this.cache.keys(); en.hasMoreElements();) {
				String key = (String)en.nextElement();
				Task v2 = (Task)this.cache.get(key);
				if( label.equals(v2.label) ) {
					obj = v2;
					uuid = key;
				}
			}
		}
		if( obj != null ) {
			this.cache.remove(uuid);
			return (Task)obj;
		}
		return null;
	}
	
	public final void clearNamedItems(){
		// The null check lets this run after dispose has dropped the cache.
		if( this.cache == null || this.cache.isEmpty() ) {
			return;
		}
		for( Enumeration en = this.cache.elements(); en.hasMoreElements(); ){
			Task v = (Task)en.nextElement();
			v.setSelected(false);
		}
		this.cache.clear();
	}
	
	private Task itemAt(int index) {
		Task result = null;
		try {
			if (this.items == null || this.items.isEmpty()) {
				return null;
			}
			// Negative indices give null, and out-of-range ones fall into the swallowed exception.
			if (index >= 0) {
				result = (Task) this.items.elementAt(index);
			}
		} catch (Exception ex) {
		}

		return result;
	}
	public final void setItemAt(int index, Task item) {
		this.items.setElementAt(item, index);
	}
	private void setCurrentIndex(int index, boolean ensureTransition) {
		this.currentIndex = index;
		try {
			// Refresh only when asked or with more than two items.
			if(ensureTransition || this.items.size() > 2) {
				this.profile.refreshScreen();
			}
		} catch (Exception ex) {
		}
		
	}
	
	/**
	 * handle event dispatch 
	 */
	public final boolean dispatchEvent(int key,int arguments) {
		// Dropping both snapshots ends any running transition.
		this.icon = null;
		this.iconSecondary = null;
		return this.dispatchToItems(key, arguments, 0, -1, false);
	}
	public final void showAll() {
		this.dispatchToItems(-1, 1, 0, -1, true);
	}
	public final void removeAll(){
		this.dispatchToItems(-1, 8, 0, -1, true);
	}
	/*
	 * event 8 removes the items in range, other events run for each item
	 * from eventCode up to 4
	 */
	public final boolean dispatchToItems(int ev, int eventCode, int step, int curEnd, boolean forceDispatch) {
		Task item = null;
		int k = step;
		 
		int endPoint = 0;
		boolean abortRemain = false;
		
		if(curEnd == -1){
			endPoint = this.items.size();
		}
		else{
			endPoint = curEnd;
		}
		if(eventCode != 8) {
			int i = step;
			while(i < endPoint) {
				item = this.itemAt(i);
				if(item != null && !RecordCodec.hasFlag(item.mask, eventCode) ) {
					if( eventCode != 1 ) {
						// Except for event 1, the current item is left alone while scrolling,
						// while this is the current screen, or for event 4.
						if( this.isScrolling() == true || (this.profile.currentScreen() == this ? true : false) == true || eventCode == 4 ) {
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
								RecordCodec.gc();
								break;
							}
							case 4: {
								if( !RecordCodec.hasFlag(item.mask, 4) && RecordCodec.hasFlag(item.bits, 2) ) {
									break;
								}
								item.setSelected(false);
								item.bits |= 2;
								item.mask |= 4;
								break;
							}
							default: break;
						}//sw
						if( forceDispatch == false && ( abortRemain = !(AppProfile.keepGoing(ev)) ) == true ) {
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
			// Removal runs backwards so lower indices stay valid while elements are removed.
			for (int index = endPoint - 1; index >= step; index--) {
				if (index != this.currentIndex) {
					item = this.itemAt(index);
					if (item != null) {
						item.setSelected(false);
					}
					this.items.removeElementAt(index);
				}
			}
			// Clamp only, no shift: with 5 items, current 2, and removing 0..4, items 4, 3, 1 and
			// 0 go, leaving 1 item, and the index drops from 2 to 0.
			this.currentIndex = this.currentIndex > this.items.size() - 1 ? this.items.size() - 1 : this.currentIndex;
		}
		return abortRemain;
	}
	
	public final boolean hasPendingTransition() {
		Task item = resolveItem(this.getRawCurrentItem());
		if(item == null || item.currentOffset == item.targetOffset) {
			return false;
		}
		return true;
	}

	private final void startTransition(int offset) {
		if (this != this.profile.currentScreen()) {
			return;
		}
		if (AppProfile.isBlocked(-1)) {
			this.profile.reportError();
			return;
		}
		try {
			// Offset 1 snapshots the current and next items, offset -1 the previous and current.
			// Any other value pairs the item at that offset with the current one.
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

			this.icon = null;
			this.icon = this.renderSnapshot(a);
			this.iconSecondary = null;
			this.iconSecondary = this.renderSnapshot(b);
			this.offset = 0;
			this.direction = (byte) c;
		} catch (OutOfMemoryError ex) {
			this.icon = this.iconSecondary = null;
			this.profile.reportError();
		}

	}
	public final boolean isTransitioning() {
		return this.icon != null || this.iconSecondary != null;
	}
	private short offset = 0;
	/**
	 * -1:to left
	 * 1:to right
	 */
	private byte direction = 0;
	private boolean animating = false;
	private Image icon = null;
	private Image iconSecondary = null;	
	public final void drawTransition(Painter2 g) {
		if( !this.isTransitioning() ) {
			return;
		}
		// Eases out by a third of the remaining distance, rounded up by the +2. With cellWidth 240
		// the steps are 80, 54, 36 and so on, down to 1 near the end. The step never hits 0 early,
		// so offset lands exactly on cellWidth and the check below ends the transition. Direction
		// 1 moves offset negative.
		this.offset += (short)((AppProfile.cellWidth - Math.abs(this.offset) + 2) / 3 * -this.direction);
		if( Math.abs(this.offset) <= AppProfile.cellWidth ) {
			int x = this.offset;
			int y = AppProfile.iconY;
			// Leftward slides start one cell to the left and move towards 0.
			if(this.direction == - 1) x -= AppProfile.cellWidth;
			// At x == -cellWidth the first image is fully off screen, and at x == 0 the second is.
			// A missing snapshot is drawn as a fill.
			if(x != - AppProfile.cellWidth) {
				if(this.icon != null) {
					g.graphics.drawImage( this.icon, x, y, Graphics.TOP | Graphics.LEFT);
				}
				else {
					g.graphics.setColor(AppProfile.fillColor);
					g.graphics.fillRect(x, y, AppProfile.blockWidth, AppProfile.blockHeight);
				}
			}
			if(x != 0) {
				if(this.iconSecondary != null) {
					g.graphics.drawImage(this.iconSecondary, x + AppProfile.cellWidth, y, Graphics.TOP | Graphics.LEFT);
				}
				else { 
					g.graphics.setColor(AppProfile.fillColor);
					g.graphics.fillRect(x + AppProfile.cellWidth, y, AppProfile.blockWidth, AppProfile.blockHeight); 
				}
			}

		}//drawTransition
		if( Math.abs(this.offset) == AppProfile.cellWidth ) {
			this.iconSecondary = null;
			this.icon = null;
			resolveItem(this.getRawCurrentItem()).stateBits |= 2;
		}
		this.profile.dirtyFlags |= 0x1e;
	}
	
	private Image renderSnapshot(int code) {
		byte index = 0;
		Task v = null;
		if(code == 0) {
			v = resolveItem( this.getRawCurrentItem() );
		}
		else {
			// Non-strict, so neighbours flagged with attrs bit 1 still get a picture. An index of
			// -1 yields null, which drawTransition fills.
			index = this.computeNextIndex(code,false);
			v = this.itemAt(index);
			v = resolveItem(v);
		}
		if(v == null) {
			return null;
		}
		Image i = Image.createImage(AppProfile.cellWidth, AppProfile.blockHeight);
		Painter2 g = new Painter2(i.getGraphics());
		short cX = v.clipX;
		int cY = 0;
		if( v.isExpanded() == true ) {
			cY += v.extraOffset;
		}
		if( code == 0 && this.profile.keypadImages[16] != null ) {
			g.graphics.drawImage(this.profile.keypadImages[16], 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		else {
			g.clipTo( cX, cY - v.currentOffset );
			
			this.paintItemContent(g, v, v.textX, v.currentOffset, v.textWidth, v.textHeight, null, true, false );
		}
		
		this.layoutScrollBars(g, v, cY);
		
		if( v.isExpanded() == true ) {
			Task tmp2 = code == 0 ? this.getRawCurrentItem() : this.itemAt(index);
			this.drawItemBar(g, tmp2,0,0,AppProfile.cellWidth,AppProfile.headerHeight + 2);
		}
		return i;
	}
	/**
	 * navigate to its relative item
	 * @param direction
	 * @return
	 */
	public final boolean tryNavigate(byte direction){
		if(this.isBusy())
		{
			return false;
		}
		return this.navigate(direction);
	}
	public final boolean navigate(byte dir) {
		byte index = this.computeNextIndex(dir, true);
		if (index == -1) {
			return false;
		}
		// Snapshots must be taken before currentIndex moves, or both would show the new item.
		this.startTransition(dir);
		Task tmpTL = this.getItemForNavigation(dir);
		this.setCurrentIndex(index, true);
		this.markDirty(30);
		if (tmpTL != null && RecordCodec.hasFlag(tmpTL.bits, 2)) {
			this.profile.showItem(tmpTL);
		} 
		else {
			this.refreshSpots();
		}
		return true;
	}

	public final byte findNextIndex(int offset) {
		return this.computeNextIndex(offset, true);
	}
	/**
	 * Returns -1 when there is no current item or a step of ±1 would pass either end. Wrap-around
	 * applies only to larger offsets. Strict mode also rejects items whose attrs carry bit 1.
	 */
	private byte computeNextIndex(int offset, boolean strict) {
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
		Task item = this.itemAt(nextIndex);
		if (item != null && !(strict && RecordCodec.hasFlag(item.attrs, 1))) {
			return (byte) nextIndex;
		}
		return -1;
	}
	public final int indexOf(Task item) {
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
		if (this.cursor2 != null) {
			this.cursor2.release();
			// Yields after release so other threads get a turn before teardown continues.
			Thread.yield();
		}

		this.cursor2 = null;
		Task pfile = null;
		
		int total = this.items.size();
		int index = 0;

		while (index < total) {
			pfile = this.itemAt(index);
			if (pfile != null) {
				pfile.setSelected(false);
			}	
			index++;
		}

		this.items.removeAllElements();

		this.clearNamedItems();
	
		this.profile = null;
		this.lastHead = null;
		this.cursor = null;
		this.focusItem = null;
		this.focus = null;
		this.items = null;
		this.cache = null;
		this.title = null;
		
		this.mode = 2;
		// Sub windows are disposed recursively. When the child detaches, this screen's items are
		// already null, so itemAt returns null and no stateBits are set here.
		if(this.nextPanel != null) {
			this.nextPanel.dispose();
			this.nextPanel = null;
		}
		if(this.parentController != null && this.parentController.nextPanel != null) {
			Task item = resolveItem(this.parentController.getRawCurrentItem());
			if( item != null ) {
				item.stateBits |= 2;
			}
			this.parentController.nextPanel = null;
			this.parentController = null;
		}
		this.data = null;
		this.buffer = null;
		
		RecordCodec.gc();
	}
	public final Task getCurrentItem() {
		return resolveItem(this.getRawCurrentItem());
	}
	/*
	 * 1:right
	 * -1:left
	 */
	private Task getItemForNavigation(byte offset) {
		Task item = null;
		try {
			item = this.itemAt(this.computeNextIndex(offset, true));
			item = resolveItem(item);
		} catch (Exception ex) {
		} finally {
			return item;
		}

	}
	public final boolean isCurrentItemReady(){
		try{
			Task item = resolveItem(this.getRawCurrentItem());
			return item.slot == 1 && !this.isScrolling() ? true : false;
		}
		catch( Exception ex ){
			return false;
		}
	}
	public final Task getRawCurrentItem(){
		Task item = null;
		try{
			item = this.itemAt(this.currentIndex);
		}
		catch( Exception ex ){
		}
		return item;
	}
	
	public final Task getDisplayItem() {
		return resolveItem( this.getRawCurrentItem() );
	}
	// a bound container stands for its selected child
	private static Task resolveItem(Task item) {
		if(item != null && item.children != null && item.children.isEmpty()==false && item.childMode == 1) {
			byte v = item.selectedChild;
			if(v < 0 || v >= item.children.size()) {
				v = 0;
			}
			return (Task)((Object[])item.children.elementAt(v))[2];
		}
		return item;
	}

}
