package unnamed;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

public final class Screen {
    Browser2 canvas = null;
    MenuPanel cursor2 = null;
    Screen parentController = null;
    private Command2 cursor = null;
    private Command2 cursor3 = null;
    MenuPanel barcodePanel = null;
    Vector commands;
    private Hashtable cacheStatus = new Hashtable();
    int focusCommandIndex = -1;
    ResourceLoader optionsPanel = null;
    private byte eventState = 0;
    byte scrollIndicatorAnim = 0;
    String barcodeData = null;
    int hideGps = 0;
    private int commandFlag = 1;
    private Image playerContainer = null, barcodeHelpPanel = null;
    private byte statePresenter = 0;
    private boolean panelIndex3 = false, stateWaiting = false, playerId = false;
    private int barcodeBlinkTimer2 = 0, barcodeMobileToolbar = 0;
    private static long lastPressTime = 0;
    private int backCommandFlag = 0, optionPanelFocus = 0;
    private byte statePresenter2 = 0;
    private int playingIndex = 0;
    private int playerFlags = 0;
    private boolean isActivePanel = false;
    private Object formActionUrl = null, fileUploadPanel = null;
    private byte type = 0;
    public byte panelIndex4 = 0;
    private Config currentPane = null;
    private static int[] lookupTable;

    /**
     * Tells whether any row of the item at pos overlaps the view enough to count as seen. pos -1
     * means the current item, and margin -1 means the current scroll offset.
     */
    public final boolean intersects(Config config, int pos, int margin) {
        if (pos == -1) {
            pos = config.current;
        }
        if (pos < 0 || pos > config.count) {
            return false;
        }
        if (margin == -1) {
            margin = config.scrollY;
        }
        int y = margin + config.viewHeight;
        int fontHeight = Util.fontHeight(Util.fontOf(config.font) != null ? config.font : canvas.defaultFont);

        //top of selection
        while (Util.isRowInRange(config, pos, pos - 1)) {
            pos--;
        }

        int[] out = new int[4];
        boolean touched = false;
        //check whether a row of the item is visible enough on screen
        do {
            int topY = Math.abs(config.positions[pos]), bottomY;
            // A negative size marks a row whose bottom is measured from the absolute value plus
            // one font height.
            if (config.sizes[pos] < 0) {
                bottomY = Math.abs(config.sizes[pos]) + fontHeight;
            } else {
                bottomY = topY + config.sizes[pos];
            }
            int h = bottomY - topY;
            if (Util.overlaps(10, margin, 10, y - margin, 10, topY, 10, h, out)) {
                // A row counts once its visible height reaches the smallest of the font height,
                // the row height and three quarters of the row height. For a 40-pixel row and a
                // 12-pixel font that is 12. For an 8-pixel row it is 6.
                touched = out[3] >= Math.min(Math.min(fontHeight, h), h * 3 / 4);
            }
        } while (Util.isRowInRange(config, pos++, pos) && !touched);
        return touched;
    }

    private void handleNavigation(Config config, int command) {
        short idx = config.current;
        //scroll the page instead of activating the item while it can scroll
        if (config.isFullScreen() && command == 53 || config.canScroll()) {
            if (config.canScroll() && config.scrollY < config.minScroll) {
                // The step is one sixteenth of the view height, for example 20 for a 320-pixel
                // view.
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
            // An item that is not visible enough is not activated.
            if (!intersects(config, -1, -1)) {
                return;
            }
        }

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
                // Subtype 0 links are recoloured once followed.
                if (param == 0) {
                    setItemColor(config, config.current, 13639824);
                }
                // Any mode other than -1 sends the link through runAction instead of opening the
                // URL.
                if (mode != -1) {
                    canvas.runAction(null, config, kind);
                    return;
                }
                //unsupported url
                if (url != null && !UrlUtil.isValidUrl(url)) {
                    canvas.runCommand((byte) 102);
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
                        SaveState itemStatus = (SaveState) config.cells.elementAt(config.cellIndex[config.current]);
                        try {
                            String typeString = Util.readString(itemStatus.keyData);
                            if (typeString.equals("ext:uip")) {
                                canvas.runCommand((byte) 2);
                                return;
                            }
                            if (typeString.equals("keyword")) {
                                canvas.runCommand((byte) 5);
                            }
                        } catch (Exception e) {
                        }
                        return;
                    }

                    case 0:
                    case 1:
                    case 18: {
                        SaveState itemStatus = (SaveState) config.cells.elementAt(config.cellIndex[config.current]);
                        // A visited field submits through runAction instead of opening the input
                        // dialog.
                        if (itemStatus.visited == true) {
                            canvas.runAction(null, config, Util.getKind(config));
                            return;
                        }

                        //テキスト入力ダイアログの表示
                        String typeString = null;
                        try {
                            typeString = Util.readString(itemStatus.keyData);
                        } catch (Exception e) {
                        }
                        String iText = itemStatus.name;
                        if (iText == null) {
                            iText = "";
                        }
                        // The maximum length is big-endian in seed bytes 2 and 3. For example,
                        // 0x01 and 0x2C give 300.
                        int maxLen = (itemStatus.seed[2] & 0xff) << 8 | itemStatus.seed[3] & 0xff;
                        //no limit given
                        if (maxLen <= 0) {
                            maxLen = 100;
                        }
                        // TextBox rejects initial text longer than its maximum size, so the text
                        // is cut first.
                        if (iText.length() > maxLen) {
                            iText = iText.substring(0, maxLen);
                        }
                        int mode = 0;
                        if ("ext:num".equals(typeString)) {
                            mode = 3;
                        }
                        mode |= Util.readShort(itemStatus.seed, 4);

                        // 0x10000 and 0x20000 are the MIDP TextField PASSWORD and UNEDITABLE
                        // modifiers.
                        if (config.subtypes[config.current] == 1) {
                            mode = mode | 0x10000;
                        }
                        mode = mode | (itemStatus.hidden ? 0x20000 : 0);

                        //max
                        int iCNo = maxLen;
                        // The dialog size is also capped by the canvas limit, which can be below
                        // maxLen.
                        if (iCNo > canvas.maxLength) {
                            iCNo = canvas.maxLength;
                        }
                        TextBox textBox = null;
                        try {
                            textBox = new TextBox(WebClient.dialogTexts[101], iText, iCNo, mode);
                        } //retry without the characters the constraint rejects
                        catch (IllegalArgumentException e) {
                            // The TextBox constructor throws IllegalArgumentException when the
                            // initial text breaks the constraint. A retry happens only for
                            // constraints with bit 2 set.
                            if ((mode & 2) != 0) {
                                StringBuffer TBuffer = new StringBuffer(iText);
                                for (int j = 0; j < TBuffer.length(); j++) {
                                    if (TBuffer.charAt(j) < 30 || TBuffer.charAt(j) > 39) {
                                        TBuffer.deleteCharAt(j);
                                        j--;
                                    }
                                }
                                iText = TBuffer.toString();
                                textBox = new TextBox(WebClient.dialogTexts[101], iText, iCNo, mode);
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
                        SaveState itemStatus = (SaveState) config.cells.elementAt(config.cellIndex[config.current]);
                        // A null cell, or one whose enabled flag is set, is left unchanged.
                        if (itemStatus == null || itemStatus.enabled == true) {
                            return;
                        }
                        itemStatus.active = !itemStatus.active;
                        if (itemStatus.visited) {
                            canvas.runAction(null, config, Util.getKind(config));
                        }
                        repaintIfCurrent();
                        return;
                    }

                    case 3:
                        handleFileInput(config);
                        return;

                    case 4:
                    case 5:
                    case 8:
                    case 9: {
                        SaveState item = (SaveState) config.cells.elementAt(config.cellIndex[config.current]);
                        if (item.enabled == false) {
                            // Subtypes 4, 8 and 9 submit. Subtype 5 resets the cells at the same
                            // level and marks the view dirty.
                            if (param == 4 || param == 28 || param == 9 || param == 8) {
                                canvas.runAction(null, config, Util.getKind(config));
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
                        short i = config.cellIndex[config.current];
                        SaveState item = (SaveState) config.cells.elementAt(i);
                        canvas.showCell(item);
                        return;
                    }

                    case 30:
                        canvas.runCommandOn((byte) 99, (byte) -128, resolveItem(getRawCurrentItem()));
                        return;

                    case 31: {
                        SaveState itemStatus = (SaveState) config.cells.elementAt(config.cellIndex[config.current]);
                        Object[] items = (Object[]) itemStatus.items.elementAt(0);
                        // Flips the Boolean in slot 1 of the first entry of the cell's items.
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

                ToggleItem ti = (ToggleItem) config.toggleItems.elementAt(config.cellIndex[config.current]);
                // Unpinned toggles are ignored while the view is scrolling.
                if (ti.pinned == 0 && isScrolling()) {
                    return;
                }
                if (ti.toggled == 0) {
                    ti.toggled = 1;
                } else {
                    ti.toggled = 0;
                }

                // savedIndex points at the toggled row only while the layout is rebuilt, then it
                // is restored. A failed relayout is ignored and the scroll is still adjusted.
                int old = config.savedIndex;
                config.savedIndex = config.current;
                try {
                    //再レイアウト
                    LayoutBuilder builder = LayoutBuilder.create(config, false);
                    builder.measure();
                    builder.arrange();
                } catch (Exception e) {
                }

                // The view height is read after the relayout.
                int savedPixel = config.viewHeight;
                config.savedIndex = (short) old;

                config.dirtyFlags |= 0x02;

                config.scrollPos = config.positions[config.current] - 2;
                if (config.scrollPos + savedPixel > config.contentHeight) {
                    config.scrollPos = config.contentHeight - savedPixel;
                }
                if (config.scrollPos < 0) {
                    config.scrollPos = 0;
                }
                repaintIfCurrent();
                break;
            }

            case 45: {
                int allocs = config.offsets[idx];
                if (config.types[idx] != 45) {
                    break;
                }
                try {
                    config.ensureLoaded();
                    int intPtr = Util.readShort(config.data, allocs);
                    int intLen = Util.readInt(config.pool, intPtr);
                    intPtr += 2;
                    StringBuffer buffer = new StringBuffer(512);
                    Util.readChars(config.pool, intPtr, intLen, buffer);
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

    /**
     * Replays the edit list stored 4 bytes past the current cell's offset. It starts with a
     * length, and entries begin 2 bytes after that length. Each entry is an op byte, a
     * payload-length byte and the payload. Unknown ops are skipped by their length, so the list
     * can carry ops this switch ignores.
     */
    private void applyEdits(Config config) {
        int cursor = config.offsets[config.current] + 4;

        //length of the edit list
        int editLen = Util.readInt(config.data, cursor);
        int min = cursor + 2;

        int op, val;
        while (min < cursor + 2 + editLen) {
            op = config.data[min++];
            val = config.data[min++];
            switch (op) {

                //restore the rows of the section
                case 101: {
                    int cellIndex = config.indexOfCell(Util.readInt(config.data, min));
                    int offset = config.offsets[cellIndex];
                    config.data[offset] = (byte) Util.setBit(config.data[offset], 1);

                    // Only the rows between the section header and cellIndex[cellIndex] are
                    // restored. The header's own size is not touched, so the shift below uses the
                    // same value that op 104 subtracted.
                    for (int i = cellIndex + 1; i < config.cellIndex[cellIndex]; i++) {
                        config.extraA[i] = config.extraASource[i];
                        config.sizes[i] = config.extraBSource[i];
                    }

                    // Every row from the end of the section onward moves down by the header size,
                    // and the page grows by the same amount. Ops 101 and 104 must stay mirror
                    // images or row positions drift.
                    int event = config.sizes[cellIndex];
                    for (int i = config.cellIndex[cellIndex]; i < config.count; i++) {
                        config.positions[i] += event;
                    }
                    config.contentHeight += event;

                    break;
                }

                //<select>OPptionジャンプ
                case 102: {
                    int index = config.indexOfCell(Util.readInt(config.data, min));
                    // indexOfCell gives a negative index when no cell matches, and then the jump
                    // is ignored. Focus moves only onto a row that can be selected.
                    if (index >= 0) {
                        //可能ならフォーカスを当てる
                        if (Util.isSelectable(config.types[index], config.subtypes[index])) {
                            config.current = (short) index;
                            config.lastIndex = config.current;
                        }
                    }
                    break;
                }

                //hide the rows of the section
                case 104: {
                    int cellIndex = config.indexOfCell(Util.readInt(config.data, min));

                    int offset = config.offsets[cellIndex];
                    config.data[offset] |= 1;

                    for (int i = cellIndex + 1; i < config.cellIndex[cellIndex]; i++) {
                        config.extraA[i] = 0;
                        config.sizes[i] = 0;
                    }

                    // Mirror of op 101: rows after the section move up by the header size and the
                    // page shrinks by it.
                    int event = -config.sizes[cellIndex];
                    for (int i = config.cellIndex[cellIndex]; i < config.count; i++) {
                        config.positions[i] += event;
                    }
                    config.contentHeight += event;
                    break;
                }
            }
            // Skips the payload. For example, an entry with val 2 advances min by 4 in total,
            // counting the op and length bytes.
            min += val;//goto nextCom

        }

        // Puts the current row 2 pixels below the top of the view, then clamps the result to the
        // range 0 to contentHeight - viewHeight. For example, with a position of 500, a view of
        // 300 and content of 700, 498 + 300 > 700, so scrollPos becomes 400. The lower clamp runs
        // last, so content shorter than the view scrolls to 0.
        short savedPixel = config.viewHeight;
        config.scrollPos = config.positions[config.current] - 2;
        if (config.scrollPos + savedPixel > config.contentHeight) {
            config.scrollPos = config.contentHeight - savedPixel;
        }
        if (config.scrollPos < 0) {
            config.scrollPos = 0;
        }
        repaintIfCurrent();
    }

    /**
     * Resets every cell whose level equals the selected cell's level. The scan starts at the index
     * equal to that level. A cell that fails is skipped so the rest are still reset.
     */
    private static void resetItems(Config roomTag) {
        short pos = roomTag.cellIndex[roomTag.current];
        SaveState item = (SaveState) roomTag.cells.elementAt(pos);
        int begin = item.level;
        int end = roomTag.cells.size();
        for (int i = begin; i < end; i++) {
            item = (SaveState) roomTag.cells.elementAt(i);
            if (item.level != begin) {
                continue;
            }
            try {
                if (item.extras != null && item.slots != null) {
                    // Copies only as many values as slots holds.
                    System.arraycopy(item.extras, 0, item.slots, 0, item.slots.length);
                }
                item.active = item.locked;
                item.name = Util.readString(item.extra);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Searches forward, case-sensitively, from the row after the cursor. When there is no cursor
     * or it is off screen, the search starts at the first visible row. It does not wrap past the
     * last row.
     */
    public final void findNext(String string) {
        Config config = resolveItem(getRawCurrentItem());
        short[] viewRange = computeVisibleRange(config);

        int index;
        if (config.current == -1 || config.current > viewRange[3] || config.current < viewRange[2]) {
            index = viewRange[2];
        } else {
            index = config.current + 1;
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
                config.current = (short) index;
                config.lastIndex = config.current;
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

    /**
     * Mode 0 takes the rows of the item under the cursor, mode 1 the rows on screen and mode 2 the
     * whole page. The cursor mode filters with isPacked and the others with isTextual.
     */
    private final String collectText(Config roomTag, int vieOnly) {
        Config config = (roomTag == null ? resolveItem(getRawCurrentItem()) : roomTag);

        int beginIndex, endIndex;
        int getTreeOnly = (vieOnly == 0 ? 0 : 2);
        beginIndex = endIndex = 0;
        if (vieOnly == 0) {//カーソル位置分
            beginIndex = config.current;
            endIndex = config.current;

            //select top
            if (Util.isMultiSelect(config)) {
                while (Util.isRowInRange(config, beginIndex, beginIndex - 1) && --beginIndex >= 0) {
                }
            }
            //select last
            if (Util.isMultiSelect(config)) {
                while (Util.isRowInRange(config, endIndex, endIndex + 1)) {
                    endIndex++;
                    if (endIndex >= config.count) {
                        break;
                    }
                }
            }

        } else if (vieOnly == 1) {       //画面上の表示分
            short[] viewRange = computeVisibleRange(config);
            beginIndex = viewRange[2];
            endIndex = viewRange[3];

        } else if (vieOnly == 2) {         //文書全体分
            beginIndex = 0;
            // endIndex equals count and the loop below is inclusive. getItemText returns null for
            // index count, so nothing extra is appended.
            endIndex = config.count;

        }

        StringBuffer buffer = new StringBuffer();
        try {
            String item;
            for (int i = beginIndex; i <= endIndex; i++) {
                //only rows visible on screen
                if (Util.isMultiSelect(config) && vieOnly == 1) {
                    if (config.extraA[i] <= 0 || config.sizes[i] <= 0
                            || !Util.intersectsRect(config.scrollX, config.scrollY, config.scrollY2, config.viewHeight,
                            config.rowFlags[i], config.positions[i], config.extraA[i], config.sizes[i])) {
                        continue;
                    }
                }
                item = getItemText(config, i, getTreeOnly);
                if (item != null) {
                    buffer.append(item);
                }
            }
            // An exception returns the text gathered so far. Running out of memory discards it and
            // returns null.
            return buffer.toString();

        } catch (Exception e) {
        } catch (OutOfMemoryError error) {
            buffer.setLength(0);
            return null;
        }
        return buffer.toString();
    }

    /**
     * Returns the text of one row, or null when the row is out of range, fails the filter for
     * getTreeOnly or cannot be read. Filter 0 is isPacked, 1 is isFlagged and 2 is isTextual.
     */
    private String getItemText(Config config, int i, int getTreeOnly) {
        Config roomTag = (config == null ? resolveItem(getRawCurrentItem()) : config);
        if (roomTag == null || i == -1 || i >= roomTag.count) {
            return null;
        }

        byte type = roomTag.types[i], param = roomTag.subtypes[i];
        if (getTreeOnly == 0 && !Util.isPacked(type, param)) {
            return null;
        } else if (getTreeOnly == 1 && !Util.isFlagged(type)) {
            return null;
        } else if (getTreeOnly == 2 && !Util.isTextual(type, param)) {
            return null;
        }
        int offset = roomTag.offsets[i];
        try {
            // Packed rows carry 4 extra bytes before the 12-byte header that precedes the string
            // index.
            if (Util.isPacked(type, param)) {
                offset += 4;
            }
            offset += 12;
            int pos = Util.readShort(roomTag.data, offset);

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

    /**
     * Only type 4/6, type 6 and type 12/8 rows have a value. A type 0 request returns a String and
     * a type 1 request returns a byte array. Any other type, or any read failure, gives null.
     */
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
            // Type 4 rows have a 4-byte prefix before the index.
            if (config.types[index] == 4) {
                offset += 4;
            }
            int value = Util.readShort(config.data, offset);

            // The index selects a string directly but a binary through binaryIndex. The lookup
            // runs for both kinds, so an index outside binaryIndex yields null even for strings.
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

}
