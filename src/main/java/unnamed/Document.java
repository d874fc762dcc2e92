package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

/**
 * Holds one page as a tree of Owner blocks: first is the level-0 root, last is the most
 * recently inserted block, and widgets attach under last.
 */
public final class Document {
	
	public byte kind = 0;

	public byte mode = 0;

	public int priority = 1;
	/** The id that the server gave the page. */
	public int id;
	public long timestamp = 0;
	public Owner first;
	public Owner last;

	private Vector items;
	public Vector checkBoxes;
	public Vector tables;

	String url;
	String title;
	public int depth;
	public int scale;
	byte[] buffer = null;
	LayoutInfo bounds;
	public LayoutInfo viewport;
	private boolean indented = false;

	public Label focused = null;

	static {
		CalraRel.classLoaded("by");
	}

	Document(byte type) {
		this.kind = type;
		items = new Vector();
		checkBoxes = new Vector();
		tables = new Vector();
		viewport = new LayoutInfo(0, 0, 200, 200);
		bounds = new LayoutInfo();
	}

	/**
	 * Walks back from the last block to the nearest one whose level is below the given level.
	 */
	final Owner findBlock(int level) {
		if (level == 0) {
			return null;
		}
		Owner block = last;
		if (level > block.level) {
			return block;
		}
		// Stops at the first block whose level is below level. For any level of 1 or more, a level-0
		// block ends the walk.
		while ((block = block.next()).level >= level)
			;
		return block;

	}

	/**
	 * Only the first Scrollable child gets the new scale. newScale must be nonzero because it divides
	 * the bar position.
	 */
	final void setScale(int newScale) {
		int oldScale = scale;
		scale = newScale;
		first.scale = scale;
		int count = first.children.size();
		for (int i = 0; i < count; i++) {
			if (first.children.elementAt(i) instanceof Scrollable) {
				((Scrollable) first.children.elementAt(i)).setScale(scale);
				break;
			}
		}
		ProgressBar bar;
		if (first.level > 0) {
			bar = first.progressBar;
		} else {
			bar = Painter.progressBar;
		}
		if (bar != null) {
			// Keeps the bar proportional: with length 100, old scale 50 and new scale 200, the
			// position becomes 25.
			bar.setPosition(bar.getLength() * oldScale / scale);
		}
	}

	/**
	 * Depth only changes when some child's right edge exceeds the canvas pageWidth. The first
	 * Scrollable found gets the new depth.
	 */
	final void updateDepth() {
		int maxRight = THJava.instance.getCanvas().pageWidth;
		int count = first.children.size();
		Scrollable scrollable = null;
		for (int i = 0; i < count; i++) {
			if (scrollable == null && first.children.elementAt(i) instanceof Scrollable) {
				scrollable = (Scrollable) first.children.elementAt(i);
			}
			if (((Widget) (first.children.elementAt(i))).right > maxRight) {
				maxRight = ((Widget) (first.children.elementAt(i))).right;
			}
		}
		if (maxRight > THJava.instance.getCanvas().pageWidth) {
			int oldDepth = depth;
			depth = maxRight;
			first.depth = depth;
			if (scrollable != null) {
				scrollable.setDepth(depth);
			}
			ProgressBar bar;
			if (first.level > 0) {
				bar = first.secondaryProgressBar;
			} else {
				bar = Painter.secondaryProgressBar;
			}
			if (bar != null) {
				// Rescales the secondary bar by old depth over new depth, as setScale does.
				bar.setPosition(bar.getLength() * oldDepth / depth);
			}
		}
	}

	/**
	 * A level-0 block resets first and last, so it must be inserted before anything else. A deeper
	 * block nests under last. Otherwise next() is followed to the first block with a lower level,
	 * which becomes the parent.
	 */
	final void insert(Widget item) {
		if (item instanceof Owner) {
			Owner block = (Owner) item;
			if (block.level == 0) {
				first = block;
				last = block;
				return;
			}
			if (block.level > last.level) {
				last.addChild(item);
				last.addLink(item);
				block.linkAfter(last);
				last = block;
				return;
			}
			// last is reassigned during the walk and then replaced by block below.
			while ((last = last.next()).level >= block.level)
				;
			last.addChild(item);
			last.addLink(item);
			block.linkAfter(last);
			last = block;
			return;
		} else {
			last.addChild(item);
			last.addWidget(item);
		}
	}

	/**
	 * Failures are swallowed. Running out of memory triggers recovery instead of propagating.
	 */
	final void detach() {
		items.trimToSize();
		checkBoxes.trimToSize();
		try {
			if (first != null) {
				first.releaseTables();
			}
		} catch (OutOfMemoryError e) {
			THJava.handleOutOfMemory();
		} catch (Exception e) {
		}
	}

	final void addItem(CachedGlyph img) {
		items.addElement(img);
	}

	final void clearItemRefs() {
		int count = items.size();
		CachedGlyph img;
		for (int i = 0; i < count; i++) {
			img = (CachedGlyph) (items.elementAt(i));
			// Drops only the image, and only while data is still held. Entries without data keep
			// their image.
			if (img.image != null && img.data != null) {
				img.image = null;
			}
		}
	}

	public final void handlePointer(int x, int y) {
		if (first != null) {
			first.onPointer(x, y);
		}
	}

	final CachedGlyph findItem(long timestamp) {
		int count = items.size();
		CachedGlyph img;
		for (int i = 0; i < count; i++) {
			// The search ends at the first null or zero-timestamp entry, so later entries are
			// never checked and a timestamp of 0 never matches.
			if ((img = (CachedGlyph) (items.elementAt(i))) == null || img.timestamp == 0) {
				break;
			}
			if (img.timestamp == timestamp) {
				return img;
			}
		}
		return null;
	}

	/**
	 * Drops cached items from the end until the free memory reaches the target.
	 */
	final void release(int target) {
		try {
			int count = items.size();
			while (THJava.getFreeMemory() < target && count > 0) {
				// Collects every fifth removal, counted by remaining size: with 10 items, gc runs
				// before index 9 is removed.
				if ((count % 5) == 0) {
					System.gc();
				}
				CachedGlyph img;
				img = (CachedGlyph) (items.elementAt(--count));
				img.image = null;
				img.data = null;
				items.removeElementAt(count);
			}
		} catch (Exception e) {
		}
		// Runs even when the loop removed nothing or stopped on an exception.
		System.gc();
	}

	/**
	 * Looks a command of the page up: a button (commandId, the id of its run) that sends a form
	 * with a password. The user name and password entered go into pair, and the markup that the
	 * command sends before the button's click into command (nothing more: the server has the
	 * fields' text already).
	 */
	final boolean lookupCommand(int commandId, Pair pair, StringBuffer command) {
		Vector fields = new Vector();
		collectFields(first, fields);
		for (int i = 1; i < fields.size(); i++) {
			TextEntry field = (TextEntry) fields.elementAt(i);
			if (field.inputType == 5) {
				pair.first = TextFont.fromUtf8Bytes(((TextEntry) fields.elementAt(i - 1)).text);
				pair.second = TextFont.fromUtf8Bytes(field.text);
				pair.count = 2;
				return true;
			}
		}
		return false;
	}

	private static void collectFields(Owner block, Vector fields) {
		for (int i = 0; block != null && i < block.children.size(); i++) {
			Object item = block.children.elementAt(i);
			if (item instanceof Owner) {
				collectFields((Owner) item, fields);
			} else if (item instanceof TextEntry) {
				fields.addElement(item);
			}
		}
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getAddress() {
		return this.url;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getTitle() {
		return this.title;
	}

	final void drawRegion(final int x, final int y, final int w, final int h) {
		if (first != null) {
			// In a nonzero layout mode with flag bit 1 clear, content is shifted by
			// Layout.offsetY. The viewport below uses the same shift so it matches what was drawn.
			if (THJava.instance.getCanvas().layoutMode != 0 && (Input.flags[THJava.activeSlot] & 1) == 0) {
				first.draw(x, y + Layout.offsetY, w, h);
			} else {
				first.draw(x, y, w, h);
			}
		}
		if (THJava.instance.getCanvas().layoutMode != 0 && (Input.flags[THJava.activeSlot] & 1) == 0) {
			viewport.setBounds(x, y + Layout.offsetY, w, h);
		} else {
			viewport.setBounds(x, y, w, h);
		}
	}

	/**
	 * With repaint true the root's visibility is set to paint; otherwise it is only invalidated.
	 * Bounds are always reset to the full screen.
	 */
	public final void render(boolean repaint, boolean paint) {
		if (first != null) {
			Painter.busy = true;
			Painter.repaintPending = false;
			if (repaint) {
				first.setVisible(paint);
			} else {
				first.invalidate();
			}
			setBounds(0, 0, THJava.instance.getCanvas().width,
					THJava.instance.getCanvas().height);
			Painter.busy = false;
		}
	}

	final void renderFull() {
		Painter.busy = true;
		Painter.repaintPending = false;
		if (first != null) {
			if (Painter.forceRedraw &&
					THJava.instance.getCanvas().layoutMode == 0) {
				first.setVisible(false);
			} else if (first != null) {
				first.invalidate();
			}
			setBounds(0, 0,
					THJava.instance.getCanvas().width,
					THJava.instance.getCanvas().height);
		}
		Painter.busy = false;
	}

	final void setBounds(final int x, final int y, final int w, final int h) {
		bounds.setBounds(x, y, w, h);
	}

	final void adjustIndent() {
		if (THJava.instance.getCanvas().layoutMode == 0) {
			// The indented flag makes each adjustment apply once per mode change: with offsetY 20,
			// scale drops by 22 on leaving mode 0 and regains 22 on return.
			if (indented) {
				scale += Layout.offsetY + 2;
				indented = false;
			}
		} else if (!indented) {
			scale -= Layout.offsetY + 2;
			indented = true;
		}
	}

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("by");
    }

    public static void staticSuperCleaningRoutine() {
    }

}
