/*
 * Keeps the widget lists the program shows in popups: a pending list and an installed list, the
 * latter mirrored in the "installedwidget" record store. readWidgets parses a tagged byte stream
 * from a DataReader into widgets and adds them through addToList. For the installed list it then
 * rewrites the store with saveToStore. loadFromStore rebuilds that list from records that
 * serialize and deserialize encode. updateInstalled opens or refreshes a Popup over the chosen
 * list and may send a "<WG" log line through logWidget. Each widget is laid out by layout before
 * paint draws it, and both share width, height, lines, lineInfo and the static layoutWidth.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

import calrarel.CalraRel;

/**
 * Instances hold one widget's data and its laid-out text; the static members hold the two lists,
 * their counts and the shared parse and store state.
 */
final class InstalledWidget {
    /**
     * Full width passed to layout; paint uses it for the selection frame and for right-aligned
     * text.
     */
    private int width;
    /**
     * Total height set by layout: content height plus 26 pixels of margin.
     */
    int height;

    private int widgetId;
    private int widgetKind;

    private String title;
    /**
     * Enabled flag; it is saved in records and changes both the layout height and the hint text
     * paint draws.
     */
    boolean selected;
    private String description;
    /**
     * Decoded from imageData; it stays null when decoding fails, and layout then tries again.
     */
    Image image;
    byte[] imageData;

    /**
     * Wrapped text lines, title lines first and then description lines, rebuilt by each layout
     * call.
     */
    private Vector lines;

    /**
     * 0 puts text below the image wrapped to layoutWidth, 1 puts at most three lines to the right
     * of the image, 2 wraps text to the full inner width.
     */
    private byte layoutMode = 0;
    // low byte: title line count, second byte: description line count, bit 16: text was cut
    private int lineInfo;

    static {
        CalraRel.classLoaded("cu");
    }

    /**
     * Store format version; record 1 of the store holds it as decimal text, and a mode 0 or 1
     * message in readWidgets replaces it.
     */
    private static int version = 2;
    /**
     * Bit 0x1 marks that the installed-list log was sent, and bit 0x2 forces that log on the next
     * installed-list update.
     */
    private static byte flags = 0;

    public InstalledWidget() {
        lines = new Vector();
        lines.trimToSize();
    }

    /**
     * Record layout is id, kind, selected flag, title, description, then an int image length
     * followed by that many bytes; deserialize must read the same order. A null title or
     * description, which layout skips, is written as empty text. Returns null if writing fails.
     */
    private static byte[] serialize(final InstalledWidget widget) {
        byte[] out = null;

        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(256);
            final DataOutputStream dataOutputStream= new DataOutputStream(byteArrayOutputStream);

            dataOutputStream.writeInt(widget.widgetId);
            dataOutputStream.writeInt(widget.widgetKind);
            dataOutputStream.writeBoolean(widget.selected);
            dataOutputStream.writeUTF(widget.title == null ? "" : widget.title);
            dataOutputStream.writeUTF(widget.description == null ? "" : widget.description);

            // An absent image is written as length 0, which deserialize reads back as no image.
            if (widget.imageData == null) {
                dataOutputStream.writeInt(0);
            } else {
                dataOutputStream.writeInt(widget.imageData.length);
                dataOutputStream.write(widget.imageData);
            }
            dataOutputStream.flush();

            // An exception before this line leaves out null, which is what the caller gets.
            out = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
        } catch (Exception ignored) {

        }
        return out;
    }

    /**
     * Reads a record in serialize's order; a null input or any read failure, such as a truncated
     * record, gives null rather than a partial widget.
     */
    private static InstalledWidget deserialize(final byte[] in) {
        if (in == null) {
           return null;
        }
        final InstalledWidget widget = new InstalledWidget();
        
        try {
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(in));

            widget.widgetId = dataInputStream.readInt();
            widget.widgetKind = dataInputStream.readInt();
            widget.selected = dataInputStream.readBoolean();
            widget.title = dataInputStream.readUTF();
            widget.description = dataInputStream.readUTF();
            int size;
            // A length of 0 or less leaves both imageData and image null.
            if ((size = dataInputStream.readInt()) > 0) {
                widget.imageData = new byte[size];
                dataInputStream.read(widget.imageData);
                //noinspection EmptyCatchBlock
                try {
                    // A bad image only leaves image null; imageData is kept, so the record can
                    // still be saved again.
                    widget.image = Image.createImage(widget.imageData, 0, size);
                } catch (Exception ignored) {}
            }
            dataInputStream.close();
        } catch (Exception ex) {
            return null;
        }
        return widget;
    }

    /**
     * Computes lines, lineInfo and height for the given total width. The 26 margin pixels are
     * taken from width first and added back to both stored sizes. contentHeight starts at
     * layoutWidth, the space paint reserves for the image before the text.
     */
    final void layout(int width, final byte layoutMode, final int displayTaskType) {
        width -= 26;

        int contentHeight;
        int textIndent;

        // Retries decoding when an earlier attempt, such as the one in deserialize, left image
        // null.
        if (image == null) {
            if (imageData != null) {
                //noinspection EmptyCatchBlock
                try {
                    image = Image.createImage(imageData, 0, imageData.length);
                } catch (Exception ignored) {}
            }
        }
        contentHeight = layoutWidth;
        this.width = width + 26;
        height = contentHeight + 26;

        contentHeight = layoutWidth; textIndent = layoutWidth;
        this.layoutMode = layoutMode;

        if (lines == null) {
            lines = new Vector();
        } else {
            lines.removeAllElements();
        }

        // In modes 0 and 2 every wrapped line is shown, so the height grows with the text.
        if (this.layoutMode == 0 || this.layoutMode == 2) {

            int textWidth = layoutWidth;
            if (this.layoutMode == 2) {
                textWidth = width;
            }

            if (title != null) {
                lines = Clock.wrapText(title, textWidth, Resources.normalFont, lines);
                lineInfo = lines.size();
            }

            if (description != null) {
                lines = Clock.wrapText(description, textWidth, Resources.normalFont, lines);
                // The description line count goes into the second byte; for example, 2 title lines
                // and 5 lines in total give 2 | (3 << 8).
                lineInfo |= (lines.size()-lineInfo)<<8;
            }

            // A selected widget in a type 35 popup gets one more line for the hint that paint
            // draws below the text.
            if (selected && displayTaskType == 35) {
                contentHeight += Resources.normalFont.getHeight();
            }

            contentHeight += lines.size()*Resources.normalFont.getHeight();
        } else if (this.layoutMode == 1) {

            // Mode 1 fits the title on one line and is never less tall than three text lines.
            int lineCount = 3;
            contentHeight = Math.max(contentHeight, 3*Resources.normalFont.getHeight());
            if (title != null) {
                lines.addElement(Clock.fitLine(title, (width-textIndent-10), Resources.normalFont, -1));
                lineInfo = lines.size();
            }

            if (description != null) {
                lines = Clock.wrapText(description, (width-textIndent-10), Resources.normalFont, lines);
                lineInfo |= (lines.size()-lineInfo)<<8;
            }

            // In a type 35 popup, one line is given up for the hint or the cut marker that paint
            // adds.
            if (displayTaskType == 35 && (selected || lines.size() > 3)) {
                lineCount--;
            }

            // Example outside type 35: 1 title line and 4 description lines give 5 lines. They are
            // cut to 3, and lineInfo becomes 1 | (2 << 8) | 65536.
            if (lines.size() > lineCount) {
                lines.setSize(lineCount);
                lineInfo = Math.min(lineCount, lineInfo & 255);
                lineInfo |= (lines.size()-lineInfo)<<8;
                lineInfo |= 65536;
            }
        }
        lines.trimToSize();

        // Set again because contentHeight changed after the first assignment to height.
        height = contentHeight + 26;
    }

    /**
     * Draws the row with its top at y. The selected parameter controls the highlight frame, while
     * the selected field controls the hint text. Type 36 draws the background as two mirrored
     * gradient halves.
     */
    final void paint(final Graphics g, int y, final boolean selected, final int displayTaskType) {
        final int width = this.width;
        final int height = this.height;
        final int color = g.getColor();

        if (displayTaskType == 36) {
            Clock.fillGradient(g, 0, y, THJava.instance.getCanvas().getScreen().getWidth(), height >> 1, 13619151, 11053224, 0, 0, 0);
            Clock.fillGradient(g, 0, y+(height>>1), THJava.instance.getCanvas().getScreen().getWidth(), height >> 1, 11053224, 13619151, 0, 0, 0);
        } else {
            Clock.fillGradient(g, 0, y, THJava.instance.getCanvas().getScreen().getWidth(), height, 13619151, 11053224, 0, 0, 0);
        }

        int x = 13;
        // The frame is four gradient bars, then the corner image drawn with the Sprite transforms
        // none, rotate 90, rotate 180 and rotate 270, then a filled centre.
        if (selected) {
           Clock.fillGradient(g, x,3+y, this.width-6-20, 10, 8825563, 3893453, 0, 0, 0);
           Clock.fillGradient(g, 3, 3+y+10, 10, this.height-6-20, 8825563, 3893453, 0, 0, 1);
           Clock.fillGradient(g, 3+this.width-6-10, 3+y+10, 10, this.height-6-20, 3893453, 8825563, 0, 0, 1);
           Clock.fillGradient(g, x,3+y+this.height-6-10, this.width-6-20, 10, 3893453, 8825563, 0, 0, 0);
           g.drawRegion(cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 0, 3, 3+y, Graphics.TOP | Graphics.LEFT);
           g.drawRegion(cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 5, 3+this.width-6-10, 3+y, Graphics.TOP | Graphics.LEFT);
           g.drawRegion(cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 3, 3+this.width-6-10, 3+y+this.height-6-10, Graphics.TOP | Graphics.LEFT);
           g.drawRegion(cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 6, 3, 3+y+this.height-6-10, Graphics.TOP | Graphics.LEFT);
           g.setColor(3893453);
           g.fillRect(x,10+3+y,this.width-6-20, this.height-6-20);
           Clock.drawFrame(g, 4+3, 4+3+y, width-6-4, height-6-4);
        }

        // The image top sits 13 pixels below the row top, matching the left margin x.
        int imageY = y+13;
        if (image != null) {
            if (layoutMode == 1) {
                imageY = y+((this.height - image.getWidth())>>1);
            }

            if (layoutMode == 2) {
                g.drawImage(image, (x+(width-image.getWidth()))>>1, imageY, Graphics.TOP | Graphics.LEFT);
            } else {
               g.drawImage(image, x, imageY, Graphics.TOP | Graphics.LEFT);
            }
        }

        // In mode 1, text starts layoutWidth plus 10 pixels right of the image and is centred
        // vertically. One more line is counted when the hint or the cut marker follows it.
        if (this.layoutMode == 1) {
            x += layoutWidth + 10;
            if (displayTaskType == 35 && ((lineInfo&65536)==65536 || this.selected)) {
                y += (this.height - (lines.size()+1)*Resources.normalFont.getHeight())>>1;
            } else {
                y += (this.height - lines.size()*Resources.normalFont.getHeight())>>1;
            }
        } else {
            // Other modes start the text below the layoutWidth pixels kept for the image.
            y = imageY+layoutWidth;
        }

        if (displayTaskType == 36) {
            y += 10;
        }
        g.setColor(0);
        // Lines before index lineInfo & 255, the title lines, use the title font; the rest use the
        // normal font.
        int lineHeight = Resources.titleFont.getHeight();
        g.setFont(Resources.titleFont);

        for (int i = 0; i < lines.size(); i++) {
            if (i == (lineInfo&255)) {
               g.setFont(Resources.normalFont);
               lineHeight = Resources.normalFont.getHeight();
            }
            g.drawString((String)lines.elementAt(i), x, y, 0);
            y += lineHeight;
        }

        g.setFont(Resources.normalFont);

        // String 279 goes under the text of a selected widget. String 278 marks text that layout
        // cut: at the right edge only if both strings fit, or alone for unselected rows in a type
        // 35 popup.
        if (this.selected && (displayTaskType == 35 || displayTaskType == 36)) {
            g.setColor(16777215);
            g.drawString(Strings.get(279), x, y, 0);
            if ((lineInfo&65536) == 65536) {
                if (0+width-3-10>x+g.getFont().stringWidth(Strings.get(279)+Strings.get(278))) {
                    g.setColor(0);
                    g.drawString(Strings.get(278), 0+width-10, y, Graphics.TOP | Graphics.RIGHT);
                }
            }
        } else if (displayTaskType == 35 && (lineInfo&65536) == 65536) {
            g.setColor(0);
            g.drawString(Strings.get(278), x, y, 0);
        }

        // Restores the caller's colour; the font is left set to the normal font.
        g.setColor(color);
    }

    /**
     * Type 34 logs a type 2 entry for this widget, type 35 runs command 177, and any other type
     * does nothing; true is returned in every case.
     */
    final boolean handleInput(final Popup popup) {
        switch (popup.taskType) {
            case 34:
                logWidget(this, 2);
                break;

            case 35:
                popup.runCommand(177);
                break;
        }
        return true;
    }

    /**
     * Image area size read by readWidgets and used by layout and paint; it is -1 until a mode 0 or
     * 1 message sets it.
     */
    static int layoutWidth = -1;

    /**
     * Source 5 shows failedWidget alone in a type 36 popup. Source 1 reloads the installed list
     * from the store, and 3 reloads it only while a tag 34 popup is open. Source 0 uses the
     * pending list. A new popup opens only when no overlay exists; otherwise an open tag 34 or 35
     * popup gets the new list.
     */
    static void updateInstalled(final int widgetSource, final boolean showAlert, final InstalledWidget failedWidget) {
        int listedCount = 0;

        if (widgetSource == 5) {
            final InstalledWidget[] widgets = new InstalledWidget[1];
            widgets[0] = failedWidget;
            new Popup(widgets, 1, 36, THJava.activeSlot).show();
            return;
        }
        else if (widgetSource == 1 || widgetSource == 3) {
            if (widgetSource == 1 || (Painter.overlay != null && Painter.overlay.getTag() == 34)) {
                installed = null;
                InstalledWidget.installedWidgetCount = 0;
                loadFromStore();
                listedCount = InstalledWidget.installedWidgetCount;
            }
        } else if (widgetSource == 0) {
            listedCount = InstalledWidget.pendingWidgetCount;
        }

        // try to update the currently active Popup
        if (Painter.overlay == null) {
            if (widgetSource == 0) {
                new Popup(pendingWidgets, pendingWidgetCount, 35, THJava.activeSlot).show();
            } else if (widgetSource == 1) {
                new Popup(installed, InstalledWidget.installedWidgetCount, 34, THJava.activeSlot).show();
            }
        } else if (Painter.overlay.getTag() == 34) {
            ((Popup)Painter.overlay).setWidgets(installed, InstalledWidget.installedWidgetCount);
        } else if (Painter.overlay.getTag() == 35) {
            ((Popup)Painter.overlay).setWidgets(pendingWidgets, pendingWidgetCount);
        }

        // send the list log when it was requested or when an empty list is shown for the first time
        if (((flags&0x2) == 0x2 && widgetSource == 1)
         || (showAlert
             && ((widgetSource == 1 && (flags&0x1) != 0x1) || (widgetSource == 0))
             && listedCount == 0)) {
            // Example: source 1 with showAlert, flags 0 and an empty store logs once and sets bit
            // 0x1, so a later empty source 1 update stays silent unless bit 0x2 is set.
            if (widgetSource == 1) {
                flags = (byte)((flags|0x1)&(~0x2)); // mark as logged and clear the forced log request
            }
            logWidget(null, widgetSource);
        }
    }

    /**
     * Removes the first entry identical to itemToRemove from list 0 (pending) or 1 (installed).
     * The later entries shift down one and the freed last slot is cleared. For example, A, B, C
     * with B removed gives A, C, null and count 2; a missing item changes nothing.
     */
    private static void removeFromList(final InstalledWidget itemToRemove, final int list) {
        if (itemToRemove != null) {
            InstalledWidget[] array;
            int count;
            if (0 == list) {
                array = pendingWidgets;
                count = pendingWidgetCount;
            } else {
                array = installed;
                count = installedWidgetCount;
            }
            int j;
            int k;
            int n;
            for (j = 0, k = 0, n = count; j < n; j++,k++) {
               if (itemToRemove == array[j]) {
                  for (j++; j < n;) {
                     array[k++] = array[j++];
                  }
                  n--;
                  array[n] = null;
                  break;
               }
            }
            if (0 == list) {
                pendingWidgets = array;
                pendingWidgetCount = n;
            } else {
                installed = array;
                installedWidgetCount = n;
            }
        }
    }

    // reads an integer in 7-bit groups; the last byte has its high bit set
    private static int readNumber(final DataReader dataReader) {
       byte b;
       int n = 0;
       // Example: bytes 0x01 then 0x85 give 1, then (1 << 7) | 5 = 133.
       do {
          b = dataReader.readByte();
          n = ((n << 7) | (b & 0x7F));
       }
       while((b & 0x80) == 0);

       return n;
    }

    /**
     * Sends one "<WG" markup line on the active slot. Logs 0 and 1 add the content width and the
     * content height less the header, 3 and 4 add the widget id, and 2 adds size, id and kind.
     * Example: log 2, 240 by 320 content, 20-pixel header, id 7, kind 1 sends "<WG 2 240 300 7
     * 1>\r\n".
     */
    static void logWidget(final InstalledWidget widget, final int log) {
        final int slot = THJava.activeSlot;
        final InstalledWidget entry = widget;
        String s = "<WG " + log;
        if (log == 0 || log == 1) {
            s = s + " " + THJava.instance.getCanvas().getContentWidth() + " " + (THJava.instance.getCanvas().getContentHeight() - Layout.headerHeight);
        }
        if ((log == 3 || log == 4) && entry != null) {
            s = s + " " + entry.widgetId;
        }
        if (log == 2 && entry != null) {
            s = s + " " + THJava.instance.getCanvas().getContentWidth() + " " + (THJava.instance.getCanvas().getContentHeight() - Layout.headerHeight) + " " + entry.widgetId + " " + entry.widgetKind;
        }
        THJava.sendMarkup(slot, s + ">\r\n", 0);
    }

    /**
     * Opens the store without creating it and rebuilds the installed list. Record 1 holds the
     * version, and ids 2 through getNumRecords() hold widgets. These go through addToList, so
     * duplicate ids are skipped and undecodable records dropped. A stored version below version
     * loads nothing and the store is deleted. Returns false when opening or reading throws, true
     * otherwise.
     */
    private static boolean loadFromStore() {
        boolean result = false;
        boolean outdated = false;
        RecordStore store = null;
        try {
            store = CalraRel.openRecordStore("installedwidget", false, "cu");
            final int recordCount = store.getNumRecords();
            int recordId = 0;
            final byte[] record = store.getRecord(recordId+1);
            recordId += 1;
            final int storedVersion = Integer.parseInt(new String(record));
            if (storedVersion < version) {
                outdated = true;
            } else {
                while (recordId < recordCount) {
                    final InstalledWidget widget;
                    if ((widget = deserialize(store.getRecord(++recordId))) != null) {
                        addToList(widget, 1);
                    }
                }
                // Adopts the stored version, which may be higher than the current one.
                version = storedVersion;
            }
        } catch (Exception ex) {
            result = false;
            return result;
        }
        finally {
            //noinspection EmptyCatchBlock
            try {
                // This runs on the early return too; the store is closed first because RMS refuses
                // to delete an open store.
                if (store != null) {
                    store.closeRecordStore();
                }
                if (outdated) {
                    CalraRel.deleteRecordStore("installedwidget", "cu");
                }
            }
            catch (Exception ignored) {
            }
        }
        return true;
    }

    /**
     * A null widget rewrites the whole store: it deletes it, then writes the version record
     * followed by every installed widget. A non-null widget is appended, after the version record
     * when the store is new.
     */
    private static boolean saveToStore(final InstalledWidget widget) {
        boolean saved = true;
        if (widget == null) {
            try {
                CalraRel.deleteRecordStore("installedwidget", "cu");
            }
            catch (Exception ex) {}
        }
        RecordStore store = null;
        try {
            store = CalraRel.openRecordStore("installedwidget", true, "cu");
            // A new store, as after the delete above or for the first widget, starts with the
            // version record.
            if (store.getNumRecords() == 0) {
                final byte[] bytes = String.valueOf(version).getBytes();
                store.addRecord(bytes, 0, bytes.length);
            }
            // Widgets are written in list order, so the records after the version record follow
            // installed.
            if (widget == null) {
                final int count = installedWidgetCount;
                for (int i = 0; i < count; ++i) {
                    final byte[] record = serialize(installed[i]);
                    store.addRecord(record, 0, record.length);
                }
            } else {
                final byte[] record = serialize(widget);
                store.addRecord(record, 0, record.length);
            }
        }
        catch (RecordStoreFullException ex2) {
            saved = false;
            Alert.show(Strings.get(58), Strings.get(57), 1, 182, 0, THJava.activeSlot);
            failedWidget = widget;
        }
        catch (Exception ex3) {
            saved = false;
        }
        finally {
            //noinspection EmptyCatchBlock
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            }
            catch (Exception ex4) { }
        }

        return saved;
    }

    /**
     * Sets the selected flag of the widget with widgetId in the given list. Selecting appends that
     * widget to the store, and the flag is undone if the save fails. Deselecting outside the
     * pending list also clears the flag in the pending list. It then removes that object from the
     * installed list and rewrites the whole store.
     */
    private static void updateSelection(final int widgetId, final boolean selected, InstalledWidget[] widgets, int count) {
        boolean loadedHere = false;
        if (!selected && widgets == null && widgets == installed) {
            loadFromStore();
            widgets = installed;
            count = installedWidgetCount;
            loadedHere = true;
        }
        int i;
        for (i = 0; i < count; ++i) {
            if (widgetId == widgets[i].widgetId) {
                widgets[i].selected = selected;
                break;
            }
        }
        // i equals count when no id matched, and then nothing is saved.
        if (i < count) {
            if (selected) {
                if (!saveToStore(widgets[i])) {
                   // can't enable widget, since it could not be saved to the rms store
                   widgets[i].selected = false;
                   return;
                }
            } else if (widgets != pendingWidgets) {
                if (pendingWidgets != null) {
                    // This call passes pendingWidgets, so it only changes the flag there and stops
                    // at the widgets != pendingWidgets test.
                    updateSelection(widgetId, selected, pendingWidgets, pendingWidgetCount);
                }
                removeFromList(widgets[i], 1);
                saveToStore(null);
            }
        }
        if (loadedHere) {
            installed = null;
            installedWidgetCount = 0;
        }
    }

    /* list: 0 -> pendingWidgets, 1 -> installed */
    private static void addToList(final InstalledWidget widget, final int list) {
        InstalledWidget[] array;
        int count;
        if (0 == list) {
            array = pendingWidgets;
            count = pendingWidgetCount;
        } else {
            array = installed;
            count = installedWidgetCount;
        }
        final int size = count;
        InstalledWidget[] target;
        for (int j = 0; j < size; ++j) {
            if (widget.widgetId == array[j].widgetId) {
                return;
            }
        }
        if (array == null) {
            target = new InstalledWidget[3];
        } else if (size == array.length) {
            target = new InstalledWidget[size + 3];
            for (int k = 0; k < size; ++k) {
                target[k] = array[k];
            }
        } else {
            target = array;
        }
        target[size] = widget;
        int newSize = size + 1;
        if (0 == list) {
            pendingWidgets = target;
            pendingWidgetCount = newSize;
        } else {
            installed = target;
            installedWidgetCount = newSize;
        }
        if (0 == list) {
            if (Painter.overlay != null && Painter.overlay.getTag() == 35) {
                ((Popup)Painter.overlay).setWidgets(pendingWidgets, pendingWidgetCount);
            }
        } else if (Painter.overlay != null && Painter.overlay.getTag() == 34) {
            ((Popup)Painter.overlay).setWidgets(installed, installedWidgetCount);
        }
    }

    /**
     * Only the first installedWidgetCount and pendingWidgetCount entries are in use; later slots
     * may be null.
     */
    static InstalledWidget[] installed;
    static InstalledWidget[] pendingWidgets;
    static int installedWidgetCount;
    static int pendingWidgetCount;

    /**
     * Widget whose save failed because the store was full; updateInstalled with source 5 shows it.
     */
    static InstalledWidget failedWidget = null;

    /**
     * The first byte is the mode. Mode 0 fills the pending list and 1 the installed list; each
     * first reads layoutWidth and version and clears that list. Modes 3 and 4 apply selection
     * flags to the pending or installed list. Tagged fields follow until tag -1, and mode 1 then
     * rewrites the store. If parsing throws, the widget being built is removed from its list,
     * except a mode 0 widget after tag 6.
     */
    static void readWidgets(final DataReader dataReader) {
        InstalledWidget widget = null;
        boolean skipCreate = false;
        int widgetId = -1;
        byte mode = -1;
        try {
            byte tag = 0;
            if ((mode = dataReader.readByte()) == 1 || mode == 0) {
                layoutWidth = readNumber(dataReader);
                final int version = readNumber(dataReader);
                // A newer version in a pending message drops the stored installed list.
                if (mode == 0 && version > InstalledWidget.version) {
                    //noinspection EmptyCatchBlock
                    try {
                       CalraRel.deleteRecordStore("installedwidget", "cu");
                    } catch (Exception ignored) { }

                    flags = (byte)(flags | 2); // forces the list log on the next update
                }
                InstalledWidget.version = version;
            }
            if (mode == 1) {
                installed = null;
                installedWidgetCount = 0;
            } else if (mode == 0) {
                InstalledWidget.pendingWidgetCount = 0;
                pendingWidgets = null;
            }
            // Bytes left at the start, the base for the progress percentage.
            final long totalBytes = dataReader.remaining;
            //noinspection AssignmentUsedAsCondition
            while (tag != -1) {
                switch (tag = dataReader.readByte()) {
                    case 0:
                        // After tag 6, tag 0 only records the id that tag 3 looks up, and the
                        // other tags keep using the current widget.
                        widgetId = readNumber(dataReader);
                        if (!skipCreate) {
                            widget = new InstalledWidget();
                            if (mode == 1 || mode == 0) {
                                addToList(widget, mode);
                            }
                            widget.widgetId = widgetId;
                        }
                        //noinspection EmptyCatchBlock
                        try {
                            // Example: 1000 bytes at the start and 750 left give 25 percent, added
                            // to the slot's current progress; a sum of 100 or more is not shown.
                            // An empty message divides by zero here, and the catch skips the
                            // update.
                            final int percent = (int)((totalBytes - dataReader.remaining) * 100L / totalBytes);
                            final int progress = percent + THJava.instance.progressBar.percents[THJava.activeSlot];
                            if (progress < 100) {
                                THJava.instance.updateProgress(THJava.activeSlot, progress);
                            }
                        } catch (Exception ex) {
                        }
                        break;

                    case 1:
                        widget.widgetKind = readNumber(dataReader);
                        break;

                    case 2: {
                        final byte[] titleBytes = readBlock(dataReader);
                        widget.title = TextFont.fromUtf8Bytes(titleBytes);
                        break;
                    }
                    case 3: {
                        final byte[] imageBytes = readBlock(dataReader);
                        // The image goes to the listed widget with the last tag 0 id; when none is
                        // found, the image is dropped and widget is left null.
                        widget = null;
                        if (mode == 0) {
                            widget = findById(widgetId, pendingWidgets, pendingWidgetCount);
                        } else if (mode == 1) {
                            widget = findById(widgetId, installed, installedWidgetCount);
                        }
                        if (widget != null) {
                            widget.imageData = imageBytes;
                            //noinspection EmptyCatchBlock
                            try {
                                widget.image = Image.createImage(imageBytes, 0, imageBytes.length);
                            } catch (Exception ignored) {

                            }
                        }
                        break;
                    }
                    case 4:
                        widget.selected = readNumber(dataReader) == 1;
                        // Modes 3 and 4 carry selection changes, which updateSelection saves or
                        // removes.
                        if (mode == 3) {
                            updateSelection(widget.widgetId, widget.selected, pendingWidgets, pendingWidgetCount);
                        } else if (mode == 4) {
                            updateSelection(widget.widgetId, widget.selected, installed, installedWidgetCount);
                        }
                        break;

                    case 5: {
                        final byte[] descriptionBytes = readBlock(dataReader);
                        widget.description = TextFont.fromUtf8Bytes(descriptionBytes);
                        break;
                    }
                    case 6:
                        // From here on, tag 0 no longer creates or adds widgets.
                        skipCreate = true;
                        break;
                }
            }

            // The rebuilt installed list replaces the whole store.
            if (mode == 1) {
                saveToStore(null);
            }
        }
        catch (Exception ex2) {
            if (widget != null) {
                if ((!skipCreate && mode == 0) || mode == 1) {
                    removeFromList(widget, mode);
                }
            }
        }
    }

    // reads a length-prefixed block of bytes
    private static byte[] readBlock(final DataReader dataReader) throws Exception {
        final int length = readNumber(dataReader);
        // Checking against remaining refuses a length the message cannot hold before the array is
        // allocated, including a negative one from an overflowing readNumber.
        if (length < 0 || length > dataReader.remaining) {
            throw new EOFException();
        }
        final byte[] bytes = new byte[length];
        dataReader.readFully(bytes);
        return bytes;
    }

    /**
     * Linear search returning the first entry with the id, or null; widgets may be null only when
     * count is 0.
     */
    private static InstalledWidget findById(final int id, final InstalledWidget[] widgets, final int count) {
        for (int i = 0; i < count; ++i) {
            if (id == widgets[i].widgetId) {
                return widgets[i];
            }
        }
        return null;
    }

    /**
     * Corner piece that paint rotates into all four corners of the selection frame.
     */
    private static Image cornerImage = ImageLoader.load("/corner.png");

    /**
     * Sets the static fields back to their initializer values; the lists and counts are left as
     * they are.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("cu");
        version = 2;
        flags = 0;
        failedWidget = null;
        cornerImage = ImageLoader.load("/corner.png");
        layoutWidth = -1;
    }

    /**
     * Clears every static field, emptying both lists and setting version and layoutWidth to 0 and
     * cornerImage to null.
     */
    public static void staticSuperCleaningRoutine() {
        version = 0;
        flags = 0;
        installed = null;
        installedWidgetCount = 0;
        pendingWidgets = null;
        pendingWidgetCount = 0;
        failedWidget = null;
        cornerImage = null;
        layoutWidth = 0;
    }
}
