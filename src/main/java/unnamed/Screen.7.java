package unnamed;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Screen
{
	Browser2 canvas = null;
	MenuPanel cursor = null;
	Screen parentController = null;
	Screen nextPanel = null;
	private Region focus = null;
	MenuPanel lastHead = null;
	Vector items;
	private Hashtable cache = new Hashtable();
	private byte mode = 0;
	byte busyCount = 0;
	int focusIndex = 0;
	private int depth = 1;
	private Image icon = null;
        private byte flags = (byte) 0;
	private boolean animating = false;
	private byte direction;
	private int barWidth = 0;
	private int barHeight = 0;
        private byte busy = (byte) 0;
        public byte editMode = (byte) 0;
	private Config currentItem = null;

	private Region altRightSpot = null;


	public final void drawActiveItem(GraphicsWrapper painter) {
        if ((editMode != 1) || (currentItem == null))
      return;
    Config itemRef = currentItem;

    int panelHeight = Browser2.popupBodyTop - Browser2.popupTop;
    int barVisibleW = Browser2.popupHeight - panelHeight;

    // --- Configure clip region for the item bar ---
    painter.graphics.setClip(
        0,
        Browser2.popupTop,
        Browser2.popupWidth,
        Browser2.popupHeight
    );
	// The popup snaps straight to its target scroll without animating.
	itemRef.scrollY = itemRef.targetScrollY;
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
	// Items without a title fall back to a message text.
	if (itemName == null) itemName = WebClient.messages[32];
    // --- Draw header bar ---
    canvas.drawHeader(
        painter,
        Browser2.popupWidth,
        panelHeight,
        0,
        Browser2.popupTop
    );

    painter.setColor(canvas.colors[6]);
    painter.setFont(AppConfig.fontFor(canvas.fontSize));
	painter.drawText( itemName, 4, Browser2.popupTop, Browser2.popupWidth - 4, panelHeight, 1, 2, false);

    // --- Draw scroll indicator ---
    if (itemRef.contentHeight > Browser2.popupHeight) {
        // The indicator is placed proportionally. With popupHeight 200, header 20, contentHeight
        // 500 and scrollY 160: 180*160/320 = 90. The guard keeps the divisor positive.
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

	// Clip and state are restored in finally, so an exception while drawing cannot leave them
	// changed. The exception itself is dropped.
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

	// These tables are indexed by canvas.theme, so theme must be 0 to 4.
	int[] bidx_icon_bar_bg_unsel_selected = { 55, 56, 57, 58, 107 };

	int[] bidx_icon_bar_bg_unsel_unselected = { 59, 60, 61, 62, 104 };

	int[] bidx_icon_bar_bg_sel_selected = { 73, 54, 73, 73, 106 };

	int[] bidx_icon_bar_bg_sel_unselected = { 53, 53, 53, 53, 105 };

	// background
	Image first, second = null;

	// The background strip is cached in images[9] and rebuilt only when missing or when win_h
	// changes. Its width is the wider of the two theme images, and it is tiled across win_w below.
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
				// Extra colours fill the bottom rows. With two colours they land on rows win_h-2
				// and win_h-1.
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
	// With win_w 176, item_w is 152, v_seg is 30 and v_seg_last is 32. Slot widths sum to exactly
	// item_w.
	int v_seg_last = v_seg + (item_w % 5);

	Image li_cursor;

	if ((li_cursor = canvas.getImage(item.barStyle == 1 ? bidx_icon_bar_bg_sel_selected[canvas.theme]
			: bidx_icon_bar_bg_sel_unselected[canvas.theme])) != null) {
		int width_cursor = li_cursor.getWidth();
		int height_cursor = li_cursor.getHeight();

		if (item.tabEntries != null) {
			int size_of_item_queue = item.tabEntries.size();
			// The first slot starts 12px in, matching the 24px taken off item_w, which leaves room
			// for the arrows drawn at both ends.
			x = 12;

			int item_index;

			for (k = 0, item_index = item.firstTab; k < 5; k++) {
				w = (2 == k ? v_seg_last : v_seg);

				if ((item.selectedTab == item_index)) {
					int tmp_y;

					if (item.barStyle == 1) {
						tmp_y = win_y + win_h - height_cursor - 1;
					} else {
						// Style 1 sits the cursor on the bottom edge less 1px; otherwise it is
						// centred vertically.
						tmp_y = win_y + ((win_h - height_cursor) >> 1);
					}

					tmp = Math.min(width_cursor, w);
					tmp2 = x + ((w - tmp) >> 1);

					painter.saveClip();

					if (Browser2.useSkinImages()) {
						// The skin cursor is drawn in two clipped halves, the left anchored left
						// and the right anchored right at the slot's far edge. Both rounded ends
						// stay visible even when tmp is smaller than the image. With tmp 31 the
						// halves are 15 and 16 px.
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

					// An override keyed by the tab's title string takes precedence over the tab's
					// own image.
					if (canvas.iconOverrides != null && canvas.iconOverrides.containsKey(tmpStr)) {
						tmpImg = (Image) canvas.iconOverrides.get(tmpStr);
					} else {
						tmpImg = (Image) tmpObj[1];
					}

					item_text_y = y + (Math.max(item_h - tmpImg.getHeight(), 0) >> 1);
					s_x = x + (Math.max(w - tmpImg.getWidth(), 0) >> 1);

					if (tmpImg != null) {
						painter.graphics.drawImage(tmpImg, s_x, item_text_y, Graphics.TOP | Graphics.LEFT);
					}
				}

				x += (2 == k ? v_seg_last : v_seg);

				// Tab indices are visited in a zig-zag: odd indices step down by 2 until 1, then
				// 0, then even indices step up by 2. With firstTab 3 the five slots show tabs 3,
				// 1, 0, 2, 4, so tab 0 sits in the middle slot.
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

		// The arrows are centred vertically, 4px in from each edge.
		index = win_y + (win_h >> 1);
		x = win_w - 4;

		painter.graphics.fillTriangle(4, index, 8, index - 4, 8, index + 4); // |<
		painter.graphics.fillTriangle(x, index, x - 4, index - 4, x - 4, index + 4); // >|
	}
}

public final boolean drawAnimatedItems(GraphicsWrapper painter) {
	Config src_item;
	Config dest_item;

	// With no current item or no resolvable item, nothing is drawn and true is returned.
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
	int offsetX;
	int offsetY;
	int[] sss = null;

	if (src_item.getType() == 1) {
				src_item.setBounds(0, Browser2.contentTop, Browser2.screenWidth, Browser2.bodyHeight);
		src_item.setViewSize(
				(((
						(this == canvas.mainScreen)
						?Browser2.screenWidth:Browser2.panelWidth))), Browser2.bodyHeight);

		if( src_item.contentWidth > src_item.viewWidth)
		{
			// Content wider than the view reserves scrollBarSize of height for a horizontal bar.
			src_item.setViewSize( -1, src_item.viewHeight - Browser2.scrollBarSize);
		}

	}

	if ((!destIsCurrentItem) && (dest_item.getType() == 1)) {
		dest_item.setLayoutSize(Browser2.screenWidth, Browser2.bodyHeight - dest_item.posY);
		dest_item.setViewSize((
				(this == canvas.mainScreen)
						?Browser2.screenWidth:Browser2.panelWidth), Browser2.bodyHeight - dest_item.posY);

		if( dest_item.contentWidth > dest_item.viewWidth)
		{
			dest_item.setViewSize( -1, Browser2.bodyHeight - dest_item.posY- Browser2.scrollBarSize);
		}

	}

	int sx = src_item.posX;		// \u6700\u7ec8\u7684\u663e\u793a\u5750\u6807
	int sy = src_item.posY;

	// A distinct resolved item is positioned relative to the source item, so the offsets add.
	if (!destIsCurrentItem) {
		sx += dest_item.posX;
		sy += dest_item.posY;
	}

	if (dest_item.fadeState != 0) {
		// This is the visible share of the content in 1/256 units. With viewWidth 176 and
		// contentWidth 352 it is 128, so tmp_1 is (255-128)/3 = 42 per frame.
		int amountPos = (short) ((dest_item.viewWidth * (1 << 8)) / dest_item.contentWidth);

		if (Preferences.animationsEnabled) {
			int tmp_1 = ((255 - amountPos) / 3);

			if (dest_item.fadeState == 1) {
				if (255 - dest_item.fadeAlpha <= tmp_1) {
					dest_item.fadeScroll = dest_item.fadeStart;
					dest_item.fadeAlpha = (byte) amountPos;
					dest_item.fadeState = 0;
					dest_item.fadeShiftX = 0;
				} else {
					dest_item.fadeScroll += (dest_item.scrollY - dest_item.fadeStart) / 3;
					// fadeShiftX scales scrollX by how far fadeScroll has moved toward scrollY.
					// Math.max(1, ...) keeps both factors at least 1, so the divisor is never
					// zero.
					dest_item.fadeShiftX = (((dest_item.scrollX * (Math.max(1, dest_item.fadeScroll - dest_item.fadeStart))) / (Math
							.max(1, dest_item.scrollY - dest_item.fadeStart))));
					dest_item.fadeAlpha += tmp_1;
				}
			} else {
				if (dest_item.fadeAlpha == amountPos) {
					dest_item.fadeAlpha = 255;
					dest_item.fadeScroll = dest_item.scrollY;
				}

				if (dest_item.fadeAlpha - amountPos <= tmp_1) {
					dest_item.fadeScroll = dest_item.fadeStart;
					dest_item.fadeAlpha = (byte) amountPos;
					dest_item.fadeState = 0;
					dest_item.fadeShiftX = 0;
				} else {
					dest_item.fadeScroll -= (dest_item.scrollY - dest_item.fadeStart) / 3;
					dest_item.fadeShiftX = (((dest_item.scrollX * (Math.max(1, dest_item.fadeScroll - dest_item.fadeStart))) / (Math
							.max(1, dest_item.scrollY - dest_item.fadeStart))));
					dest_item.fadeAlpha -= tmp_1;
				}
			}
		} else {
			dest_item.fadeState = (byte) amountPos;
			dest_item.fadeState = 0;
		}
	}


	if (dest_item.isSliding()) {
		needReprocessItem = (dest_item.lastFadeScroll != dest_item.fadeScroll)
				|| ((dest_item.targetScrollX == dest_item.scrollX) && (dest_item.targetScrollY == dest_item.scrollY))
				|| AppConfig.hasFlag(dest_item.dirtyFlags, 2);

		dest_item.lastFadeScroll = dest_item.fadeScroll;

		if (needReprocessItem) {
			dest_item.dirtyFlags = ((byte) (AppConfig.clearFlag(dest_item.dirtyFlags, 2)));
		}

		painter.translate((-dest_item.fadeShiftX), sy - dest_item.lastFadeScroll);

	} else {

		if (useClip && !AppConfig.hasFlag(dest_item.dirtyFlags, 2)) {
			// This captures the scroll position before this frame's step. It is passed to
			// paintItem only when buffering and bit 2 is clear.
			sss = new int[] { dest_item.scrollX, dest_item.scrollY, };
		}

		if( ((needReprocessItem = (((dest_item.targetScrollX != dest_item.scrollX)
				|| (dest_item.targetScrollY != dest_item.scrollY))
				|| (((dest_item.focusSpot == dest_item.lastFocusSpot) && (!dest_item
						.isLocked())))
				|| ((((dest_item.focusSpot == ((byte) (-1))) || (dest_item.lastFocusSpot == ((byte) (-1)))) && (!dest_item
						.isLocked()))) || (AppConfig.hasFlag(dest_item.dirtyFlags, 8))
				|| busyCount == 7 || AppConfig.hasFlag(dest_item.dirtyFlags, 2)
				|| ((dest_item.isLocked() && (dest_item.cursorPos == dest_item.cursorEnd)))
				|| ((dest_item.isLocked() && (dest_item.prevSelEnd == 0)))))) ) {
			dest_item.dirtyFlags = ((byte) (AppConfig.clearFlag(dest_item.dirtyFlags, 2)));
		}

		dest_item.lastFadeScroll = dest_item.fadeScroll;

		// offsetX holds the vertical distance and offsetY the horizontal one. slide_w and slide_h
		// follow the same pairing, so keep them matched when editing.
		offsetX = (dest_item.targetScrollY - dest_item.scrollY);

		offsetY = (dest_item.targetScrollX - dest_item.scrollX);

		int keyX = ((offsetX < 0) ? -1 : 1);
		int keyY = ((offsetY < 0) ? -1 : 1);
		int slide_w = dest_item.viewHeight;
		int slide_h = dest_item.viewWidth;

		offsetX = Math.abs(offsetX);
		offsetY = Math.abs(offsetY);

		// The step is half the remaining distance, plus a quarter more when frameDelay exceeds
		// 100, and at least 6. A distance of 40 at frameDelay 150 steps 30. A step is taken only
		// when the distance exceeds 6, and the step never reaches the full distance, so it cannot
		// overshoot.
		int duration_x = Math.max((offsetX >> 1)
				+ (((canvas.frameDelay > 100) ? (offsetX >> 2) : 0)), 6);
		int duration_y = Math.max((offsetY >> 1)
				+ (((canvas.frameDelay > 100) ? (offsetY >> 2) : 0)), 6);

		if (((!dest_item.isLocked()) && (!animating)  && Preferences.animationsEnabled)
				&& (
						((Math.abs(offsetX) > 6) && (((canvas.frameDelay <= 200) || (Math
								.abs(offsetX) > (slide_w >> 1)))))) ) {
			dest_item.scrollY += duration_x * keyX;
		} else {
			if( (useClip && !(canvas.deviceModel == 2) && (dest_item.scrollY != dest_item.targetScrollY)) )
			{
				// A snap while buffering sets dirty bit 2 and repaint bits 0x1e, so the whole
				// buffer is redrawn next frame.
				dest_item.dirtyFlags |= 2;
				canvas.repaintFlags |= 0x1e;
				
			}

			dest_item.scrollY = dest_item.targetScrollY;
		}

		if (((!dest_item.isLocked()) && (!animating) && Preferences.animationsEnabled)
				&& ((((Math.abs(offsetY) > 6) && ((canvas.frameDelay <= 200) || (Math
				.abs(offsetY) > (slide_h >> 1)))))) ) {
			dest_item.scrollX += duration_y * keyY;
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
				// The buffer is rebuilt only when the body size changes. images[17] is allocated
				// only with a back buffer or alpha, and a failure there is ignored.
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

				// The real Graphics and offset are kept here so they can be restored before the
				// blit.
				old = painter.graphics;
				old_y = painter.offsetY;
				painter.graphics = tmpGraphics;
				// The buffer is blitted at sy below, so drawing inside it is shifted up by sy.
				painter.offsetY -= sy;
			} catch (Throwable tmpOut) {
			}

		}

		paintItem( painter, dest_item, dest_item.scrollX, dest_item.scrollY, dest_item.viewWidth, dest_item.viewHeight, sss, needReprocessItem, true);
		
		if (useClip && (canvas.images[16] != null)) {
			painter.graphics = old;
			painter.offsetY = old_y;

			painter.graphics.drawImage(canvas.images[16], 0, sy, Graphics.TOP
					| Graphics.LEFT);
		}
	} catch (Throwable tmpOut) {
	}

	finally {
		// These snapshots of focus and selection are what the next frame compares against when
		// deciding needReprocessItem.
		if (dest_item != null) {
			dest_item.lastFocusSpot = dest_item.focusSpot;
			dest_item.prevSelStart = dest_item.selStart;
			dest_item.prevSelEnd = dest_item.selEnd;
		}

		// Sliding items always land on their target after drawing.
		if (dest_item.isSliding()) {
			dest_item.scrollX = dest_item.targetScrollX;
			dest_item.scrollY = dest_item.targetScrollY;
		}

		if ( (((dest_item != null)) && (dest_item.scrollY != dest_item.targetScrollY))
				|| ((dest_item.scrollX != dest_item.targetScrollX)) ) {
			if (Preferences.animationsEnabled) {
				canvas.repaintFlags |= 0x1e;
			}

		}

		if (
				(dest_item != null && dest_item.fadeState != 0)
						&& Preferences.animationsEnabled) {
			canvas.repaintFlags |= 0x1e;
		}

		// refresh runs even when drawing threw, because it sits in finally.
		canvas.refresh();
	}

	return needReprocessItem;
}

private void collectOverlaps(Config itemRegion, Vector out, int startIndex) {
    // 越界检查
    if (startIndex < 0 || startIndex >= itemRegion.spotCount) return;

    final byte PREV_STYLE = itemRegion.spotTypes[startIndex];
    final byte PREV_FONT  = itemRegion.spotSubtypes[startIndex];

    if (AppConfig.isFlowText(itemRegion)
            && AppConfig.isInlineText(PREV_STYLE, PREV_FONT)) {

        // 从当前 spot 向前回溯到连续文本块的起点
        int groupStart = startIndex;
        // This walks back to the first spot of the contiguous run.
        while (groupStart > 0 && AppConfig.isContiguous(itemRegion, groupStart, groupStart - 1)) {
            groupStart--;
        }

        // 从连续段开头向后遍历，直到与当前 spot 不再连续
        int cur = groupStart;
        // This walks forward while spots stay contiguous with startIndex, collecting those that
        // intersect the visible view.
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
    int xx = cfg.spotX[ idx];
    int yy = cfg.spotY[ idx];
    int ww = cfg.spotWidth[ idx];
    int hh = cfg.spotHeight[ idx];
	int dir_offset1;
    byte ty = cfg.spotTypes[idx];
    byte ty2 = cfg.spotSubtypes[idx];
	boolean iscn = AppConfig.isInlineText( ty, ty2);
	
	// A negative width marks a multi-line spot. y becomes |y| and the height becomes |h| - y plus
	// one line height. With y -40 and h -100, the rect starts at 40 with height 60 plus the line
	// height.
	if (ww<0) {
        xx = 0;
        yy = Math.abs(yy);
        ww = cfg.viewWidth;
        hh = Math.abs(hh) - yy;
        // The style slot is spotStyles plus 8, plus 4 more for inline text.
        dir_offset1 = cfg.spotStyles[idx];
        if (iscn) dir_offset1 += 4;
        dir_offset1 += 8;
        hh += AppConfig.lineHeight(AppConfig.styleAt( cfg.styleData, dir_offset1) );
    }

    // 基础修正
    if (iscn) { ww += 2+2; xx -= 2; }

    if (ty == ((byte) (44)) || (ty == ((byte) (12)) && ty2 == ((byte) (-120)))) {
        // 起始 x 强改为 0，宽度=整行
		xx = 0;
        ww = Browser2.panelWidth;
        hh = hh + 1;
    }

    if (ty == ((byte) (27))) xx -= 4;

    // 写入复用缓冲
    if (reuse != null) {
        reuse[0] = xx;
        reuse[1] = yy;
        reuse[2] = ww;
        reuse[3] = hh;
    }

    // 向外扩展 1px
    if (AppConfig.needsOutline(ty, ty2)) {
        reuse[0] -= 1;
        reuse[1] -= 1;
        reuse[2] += 2;
        reuse[3] += 2;
    }

    // With a reuse buffer the result is written into it and null is returned. A new array is
    // returned only when reuse is null.
    return (reuse == null ? new int[] { xx, yy, ww, hh }: null);



}

}
