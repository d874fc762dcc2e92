/*
 * Builds a text-entry screen (a TextBox) for one of three uses and turns its commands into edits
 * elsewhere in the program. One constructor makes numbered dialogs: naming a saved page, sending a
 * message, or handing text to a new Downloader thread. Another edits a form TextEntry. The third
 * edits the active EditorSession's text or the current page URL, depending on this slot's Input
 * flags and screenType. Each constructor registers itself as listener and passes the box to the
 * shared THJava.TBH and THJava.TBHT handlers. run then shows the box, and commandAction writes the
 * result back and returns to the canvas. Static fields carry state across instances: savedText
 * keeps the box's text while the bookmark popup is open, and confirmMode is set by the third
 * constructor and read by later commandAction calls.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import calrarel.FakeDisplay;
import calrarel.CalraRel;

 public final class TextBoxThread extends Thread implements CommandListener
{
	
	/**
	 * Chooses the dialog built by the first constructor; commandAction compares it with 1, 2, 3, 8
	 * and 11, and it stays 0 for boxes from the other constructors.
	 */
	private int kind;
	/**
	 * Read by the third constructor: 7 takes the text from the session or savedText and rules out
	 * URL input and bookmarks, 5 and 6 add cmdSubmit, and 1 allows bookmarks without flag 0x100.
	 */
	public static byte screenType;
	/**
	 * Static, so it is shared by every instance and is written only by the third constructor; when
	 * neither of its session branches applies, it is false.
	 */
	private static boolean confirmMode;
	/**
	 * Holds the box's text while the bookmark popup is open; the third constructor puts it back
	 * when THJava.restoringText is set, then resets it to "" once bookmarks are offered.
	 */
	public static String savedText;
	/**
	 * The bookmark popup opened by cmdBookmarks; run closes it and nulls this before showing the
	 * next box, so at most one popup is tracked here.
	 */
	private static Popup choiceList;
	/**
	 * The form entry edited by the second constructor and null for the others; that null picks the
	 * path taken by cmdSelect, cmdSubmit and finishEdit.
	 */
	private TextEntry item;
	/**
	 * okCommand and cancelCommand are created only by the first constructor, for kinds 1, 2, 3, 8
	 * and 11, so the identity tests in commandAction can match them only on those boxes.
	 */
	private Command okCommand;
	private Command cancelCommand;
	/**
	 * Index into Input.flags; every 0x100, 0x200 and 0x400 test reads this slot, and it is passed
	 * on to Downloader, Popup, Alert and handleCommand.
	 */
	private int slot;
	public TextBox textBox;
	
	/**
	 * Sets the same defaults as staticClinitSuperClone; screenType keeps the language default of
	 * 0.
	 */
	static 
    {
        CalraRel.classLoaded("bl");
        confirmMode = false;
        savedText = "";
        choiceList = null;
    }


	/**
	 * Builds a fixed dialog chosen by kind, starting from strings 0 and 3 for kinds 1 and 8, the
	 * current page title for 2, a saved page name for 3 and an empty box for 11.
	 */
	TextBoxThread(final int kind, final int slot) {
        this.kind = 0;
        this.okCommand = null;
        this.cancelCommand = null;
        this.slot = 0;
        this.kind = kind;
        this.slot = slot;
        if (kind == 1 || kind == 8) {
            this.textBox = new TextBox(Strings.get(0), Strings.get(3), 2048, 0);
        }
        else if (kind == 2) {
            this.textBox = new TextBox(Strings.get(62), Canvas2.currentPage.title, 2048, 0);
        }
        else if (kind == 3) {
            // savedPages is read as pairs with each name at an even index, so selectedIndex 2
            // reads element 4.
            this.textBox = new TextBox(Strings.get(62), SettingsStore.savedPages.elementAt(Downloader.selectedIndex << 1).toString(), 2048, 0);
        }
        else if (kind == 11) {
            // Kind 11 gets its own OK and Back labels and is not in the shared block below, so its
            // commands are added once.
            this.textBox = new TextBox(Strings.get(282), "", 2048, 0);
            this.okCommand = new Command(Strings.get(281), Command.OK, 1);
            this.cancelCommand = new Command(Strings.get(26), Command.BACK, 2);
            this.textBox.addCommand(this.okCommand);
            this.textBox.addCommand(this.cancelCommand);
        }
        // Kinds 1, 2, 3 and 8 share these OK and Back labels.
        if (kind == 1 || kind == 2 || kind == 3 || kind == 8) {
            this.okCommand = new Command(Strings.get(48), Command.OK, 1);
            this.cancelCommand = new Command(Strings.get(20), Command.BACK, 2);
            this.textBox.addCommand(this.okCommand);
            this.textBox.addCommand(this.cancelCommand);
        }
        // Added for every kind; commandAction empties the box with it.
        this.textBox.addCommand(THJava.cmdClear);
        this.textBox.setCommandListener(this);
        // The first box creates TBH and TBHT and later boxes re-initialise them, so both refer to
        // the newest box; a failure here is only printed and the box is still built.
        try {
            if (THJava.TBH == null) {
                THJava.TBH = new TextBoxHandler(this.textBox, FakeDisplay.getDisplay(THJava.instance), this, true);
            }
            else {
                THJava.TBH.init(this.textBox, FakeDisplay.getDisplay(THJava.instance), this, true);
            }
            if (THJava.TBHT == null) {
                THJava.TBHT = new TBHandlerTmplt(this.textBox, FakeDisplay.getDisplay(THJava.instance), THJava.TBH, true);
            }
            else {
                THJava.TBHT.init(this.textBox, FakeDisplay.getDisplay(THJava.instance), THJava.TBH, true);
            }
        }
        catch (Exception e) {
            CalraRel.out.println(e);
        }
    }
	

	/**
	 * Edits a TextEntry. The capacity starts at 5120 for multiline entries and 1024 otherwise. A
	 * positive maxLength is capped at that default and written back to the entry; with no
	 * maxLength, the limit grows to hold the current text, plus 256 when multiline. Examples:
	 * multiline, maxLength 0, 6000 bytes of text gives 6256; single-line with maxLength 3000 gives
	 * 1024.
	 */
	public TextBoxThread(final TextEntry entry,
			final int slotIndex)
    {
		this.kind = 0;
        this.okCommand = null;
        this.cancelCommand = null;
        this.slot = 0;
		item = entry;
		// Counts the bytes of the stored text, not the characters of the decoded string.
		final int length = item.text.length;
		int defaultSize;
		if (item.multiline) {
			defaultSize = 5120;
		}
		else {
			defaultSize = 1024;
		}
		int limit;
		final int maxSize = limit = defaultSize;
		slot = slotIndex;
		if (item.maxLength > 0) {
			if (item.maxLength > maxSize) {
				item.maxLength = maxSize;
			}
			limit = item.maxLength;
		}
		else if (length > limit) {
			limit = length;
			if (item.multiline) {
				limit += 256;
			}
		}
		String text = TextFont.fromUtf8Bytes(entry.text);
		int constraints = 0;
		// Input type 5 gets PASSWORD; types 4 and 5 also get cmdSubmit below.
		if (item.inputType == 5) {
			constraints = TextField.PASSWORD;
		}
		textBox = new TextBox(Strings.get(62), "", limit, constraints);
		// The device may grant less than the limit asked for, and setString throws on text longer
		// than the capacity, so the text is cut to what was granted.
		final int grantedSize = textBox.getMaxSize();
		if (text.length() > grantedSize) {
			text = text.substring(0, grantedSize);
		}
		textBox.setString(text);
		textBox.addCommand(THJava.cmdSelect);
		if (item.inputType == 4 || item.inputType == 5) {
			textBox.addCommand(THJava.cmdSubmit);
		}
		textBox.addCommand(THJava.cmdBack);
		textBox.addCommand(THJava.cmdClear);
		// Paste is offered only when this slot has flag 0x400 and the clipboard is not empty.
		if ((Input.flags[slot] & 0x400) != 0x0 && THJava.getClipboard().length() > 0) {
			textBox.addCommand(THJava.cmdPaste);
		}
		textBox.setCommandListener(this);
		try {
			if (THJava.TBH == null) {
				THJava.TBH = new TextBoxHandler(textBox, FakeDisplay.getDisplay(THJava.instance), this, true);
			}
			else {
				THJava.TBH.init(textBox, FakeDisplay.getDisplay(THJava.instance), this, true);
			}
			if (THJava.TBHT == null) {
				THJava.TBHT = new TBHandlerTmplt(textBox, FakeDisplay.getDisplay(THJava.instance), THJava.TBH, true);
			}
			else {
				THJava.TBHT.init(textBox, FakeDisplay.getDisplay(THJava.instance), THJava.TBH, true);
			}
		}
		catch (Exception e) {
			CalraRel.out.println(e);
		}
	}

	/**
	 * Edits session or URL text. The text comes from the first case that holds: the session's text
	 * when flag 0x100 is set or the session is in mode 6, with confirmMode taken from needsConfirm
	 * and pending cleared; the session's text with confirmMode true under flag 0x400 or 0x200; the
	 * current page URL; or else "".
	 */
	public TextBoxThread(final int slotIndex)
    {
		this.kind = 0;
        this.okCommand = null;
        this.cancelCommand = null;
        this.slot = 0;
		item = null;
		String text = "";
		slot = slotIndex;
		confirmMode = false;
		if (EditorSession.active != null && ((Input.flags[slot] & 0x100) != 0x0 || EditorSession.active.mode == 6)) {
			text = EditorSession.active.getText();
			confirmMode = EditorSession.active.needsConfirm();
			EditorSession.active.pending = false;
		}
		else if (((Input.flags[slot] & 0x400) != 0x0 || (Input.flags[slot] & 0x200) != 0x0) && EditorSession.active != null) {
			text = EditorSession.active.getText();
			confirmMode = true;
		}
		else if (Canvas2.currentPage != null && Canvas2.currentPage.url != null) {
			text = Canvas2.currentPage.url;
		}
		int constraints = 0;
		// Session mode 5 asks for PASSWORD, but flag 0x100 outside screenType 7 replaces that with
		// URL input and title 59; every other case uses title 65.
		if (EditorSession.active != null && EditorSession.active.mode == 5) {
			constraints = TextField.PASSWORD;
		}
		String title = null;
		if ((Input.flags[slot] & 0x100) != 0x0 && TextBoxThread.screenType != 7) {
			constraints = TextField.URL;
			title = Strings.get(59);
		}
		else {
			title = Strings.get(65);
		}
		textBox = new TextBox(title, "", 2048, constraints);
		textBox.addCommand(THJava.cmdSelect);
		textBox.addCommand(THJava.cmdClear);
		// For screenType 7 this replaces the text chosen above.
		if (TextBoxThread.screenType == 7) {
			if (EditorSession.active != null) {
				text = EditorSession.active.getText();
			}
			else {
				text = TextBoxThread.savedText;
			}
		}
		// The text is cut to the size the device grants, as setString throws on longer text.
		final int maxSize = textBox.getMaxSize();
		if (maxSize < text.length()) {
			text = text.substring(0, maxSize);
		}
		// confirmMode picks Cancel or Back. In commandAction, Cancel only runs finishEdit, while
		// Back may keep the text in layout 1 and resets the soft keys.
		if (confirmMode) {
			textBox.addCommand(THJava.cmdCancel);
		}
		else {
			textBox.addCommand(THJava.cmdBack);
		}
		textBox.setString(text);
		if ((Input.flags[slot] & 0x400) != 0x0 && THJava.getClipboard().length() > 0) {
			textBox.addCommand(THJava.cmdPaste);
		}
		// Bookmarks appear only with saved favorites, layout 0, screenType not 7, and flag 0x100
		// or screenType 1. The new Command is stored in THJava.cmdBookmarks so the identity test
		// in commandAction matches it. When the box is rebuilt after the popup, restoringText
		// makes savedText replace the text set above.
		if (Canvas2.data.favorites.size() > 0 && PersistentSettings.layout == 0 && TextBoxThread.screenType != 7 && ((Input.flags[slot] & 0x100) != 0x0 || TextBoxThread.screenType == 1)) {
			THJava.cmdBookmarks = new Command(Strings.get(238), Command.OK, 3);
			textBox.addCommand(THJava.cmdBookmarks);
			if (THJava.restoringText) {
				textBox.setString(TextBoxThread.savedText);
			}
			TextBoxThread.savedText = "";
		}
		// Screen types 5 and 6 also offer Submit, which closes the session with true instead of
		// running the select path.
		if (TextBoxThread.screenType == 5 || TextBoxThread.screenType == 6) {
			textBox.addCommand(THJava.cmdSubmit);
		}
		textBox.setCommandListener(this);
		try {
			if (THJava.TBH == null) {
				THJava.TBH = new TextBoxHandler(textBox, FakeDisplay.getDisplay(THJava.instance), this, true);
			}
			else {
				THJava.TBH.init(textBox, FakeDisplay.getDisplay(THJava.instance), this, true);
			}
			if (THJava.TBHT == null) {
				THJava.TBHT = new TBHandlerTmplt(textBox, FakeDisplay.getDisplay(THJava.instance), THJava.TBH, true);
			}
			else {
				THJava.TBHT.init(textBox, FakeDisplay.getDisplay(THJava.instance), THJava.TBH, true);
			}
		}
		catch (Exception e) {
			CalraRel.out.println(e);
		}
	}
	
	/**
	 * Closes the bookmark popup left open by cmdBookmarks, then clears restoringText, which the
	 * constructor has already read, and shows the box. On OutOfMemoryError memory is reclaimed and
	 * the box is not shown.
	 */
	public final void run() {
        try {
            if (TextBoxThread.choiceList != null) {
                Painter.listActive = false;
                TextBoxThread.choiceList.close();
                TextBoxThread.choiceList = null;
            }
            THJava.restoringText = false;
            Painter.setCurrent(this.textBox);
        }
        catch (OutOfMemoryError e) {
            THJava.reclaimMemory(THJava.memoryThreshold, null);
        }
    }
	
	/**
	 * Ends an edit not bound to a TextEntry: ends input for flags 0x200 or 0x100, commits for
	 * 0x400, then returns to the canvas. Item-bound boxes are left unchanged.
	 */
	private void finishEdit() {
        if (this.item == null) {
            if ((Input.flags[this.slot] & 0x200) != 0x0 || (Input.flags[this.slot] & 0x100) != 0x0) {
                THJava.closeEditor((EditorSession.active != null) ? EditorSession.active.mode : -1);
            }
            else if ((Input.flags[this.slot] & 0x400) != 0x0 && EditorSession.active != null) {
                EditorSession.active.commit();
            }
            Painter.setCurrent(THJava.instance.getCanvas());
            // Command 97 goes to the host unless inline mode is on with a layout other than 0;
            // cmdSelect sends 96 under the same test.
            if ((Input.flags[this.slot] & 0x400) != 0x0 && (!THJava.inlineMode || PersistentSettings.layout == 0)) {
                THJava.instance.handleCommand(this.slot, 97);
            }
        }
    }
	
	/**
	 * previewCommandAction may take the command first, and then nothing here runs. Otherwise
	 * commands are matched by identity in a fixed order, with the shared THJava commands tested
	 * before okCommand and cancelCommand. An OutOfMemoryError in any branch reclaims memory and
	 * resets the Painter.
	 */
	public final void commandAction(Command command, Displayable d) {
        if (!CalraRel.previewCommandAction(this, command, d)) {
            THJava.inputPending = false;
            try {
                // For an item, single-line entries turn newlines into spaces. The bytes are stored
                // and the layout is redone between beginUpdate and endUpdate, then commitText is
                // called with false, where cmdSubmit passes true.
                if (command == THJava.cmdSelect) {
                    try {
                        String text = this.textBox.getString();
                        if (this.item != null) {
                            if (!this.item.multiline) {
                                text = text.replace('\n', ' ');
                            }
                            this.item.text = TextFont.toUtf8Bytes(text);
                            this.item.parent.beginUpdate();
                            this.item.updateLayout();
                            this.item.parent.endUpdate();
                            this.item.commitText(text, false);
                        }
                        else {
                            // In confirm mode the text is capped at 2048 characters. Flag 0x400
                            // makes it the search text and commits. Otherwise the session is
                            // submitted, except under flag 0x100 or mode 6. Flag 0x200 then closes
                            // the editor unless the mode is 6.
                            if (confirmMode) {
                                if (text == null) {
                                    text = "";
                                }
                                else if (text.length() > 2048) {
                                    text = text.substring(0, 2048);
                                }
                                if (EditorSession.active != null) {
                                    EditorSession.active.setText(text);
                                    if ((Input.flags[this.slot] & 0x400) != 0x0) {
                                        THJava.instance.searchText = text;
                                        THJava.lastSearch = text;
                                        EditorSession.active.commit();
                                    }
                                    else if ((Input.flags[this.slot] & 0x100) == 0x0 && EditorSession.active.mode != 6) {
                                        EditorSession.active.submit(false, false);
                                    }
                                }
                                if ((Input.flags[this.slot] & 0x400) != 0x0 && (!THJava.inlineMode || PersistentSettings.layout == 0)) {
                                    THJava.instance.handleCommand(this.slot, 96);
                                }
                                if ((Input.flags[this.slot] & 0x200) != 0x0 && EditorSession.active != null && EditorSession.active.mode != 6) {
                                    THJava.closeEditor(EditorSession.active.mode);
                                }
                            }
                            else if ((Input.flags[this.slot] & 0x200) != 0x0 || (Input.flags[this.slot] & 0x100) != 0x0) {
                                if (EditorSession.active != null) {
                                    EditorSession.active.setText(text);
                                    if ((Input.flags[this.slot] & 0x100) != 0x0) {
                                        EditorSession.active.close(false);
                                    }
                                    else {
                                        EditorSession.active.submit(false, false);
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception ex) {}
                    // The catch above is empty, so the canvas comes back even if saving threw.
                    Painter.setCurrent(THJava.instance.getCanvas());
                    return;
                }
                // Example: a box holding 2040 characters with capacity 2048 and a 20-character
                // clipboard keeps the first 2048 characters of the joined text.
                if (command == THJava.cmdPaste) {
                    if (THJava.getClipboard().length() > 0) {
                        // What does not fit the box's size is left out, as setString throws on it.
                        String pasted = String.valueOf(this.textBox.getString()) + THJava.getClipboard();
                        this.textBox.setString(pasted.substring(0, Math.min(pasted.length(), this.textBox.getMaxSize())));
                    }
                }
                else if (command == THJava.cmdBookmarks) {
                    // Titles come from the favorites in order. The current text is parked in
                    // savedText and the edit ends through finishEdit. restoringText is set so the
                    // next box from the third constructor restores that text, and the popup is
                    // kept in choiceList for run to close.
                    final String[] titles = new String[Canvas2.data.favorites.size()];
                    for (int i = 0; i < titles.length; ++i) {
                        titles[i] = ((BookmarkEntry)Canvas2.data.favorites.elementAt(i)).title;
                    }
                    if (titles.length > 0) {
                        TextBoxThread.savedText = this.textBox.getString();
                        this.finishEdit();
                        THJava.restoringText = true;
                        (TextBoxThread.choiceList = new Popup(titles, Strings.get(255), 0, 31, this.slot)).show();
                    }
                }
                else if (command == THJava.cmdCancel) {
                    this.finishEdit();
                }
                else if (command == THJava.cmdBack) {
                    // Under flag 0x100 or 0x200 in layout 1, the typed text is kept in the session
                    // before the editor closes.
                    if ((Input.flags[this.slot] & 0x100) != 0x0 || (Input.flags[this.slot] & 0x200) != 0x0) {
                        if (PersistentSettings.layout == 1) {
                            final String text = this.textBox.getString();
                            if (text != null && EditorSession.active != null) {
                                EditorSession.active.setText(text);
                            }
                        }
                    }
                    Painter.setCurrent(THJava.instance.getCanvas());
                    // The soft key is reset only when neither flag is set: selectedMode 1 gets
                    // string 29 with code 27, no load progress gets string 26 with code 5, and
                    // otherwise it is blanked only when no message is shown.
                    if ((Input.flags[this.slot] & 0x100) == 0x0 && (Input.flags[this.slot] & 0x200) == 0x0) {
                        if (THJava.selectedMode == 1) {
                            Resources.softkeys.setCommand(Strings.get(29), 27, 1);
                        }
                        else if (THJava.loadProgress <= 0) {
                            Resources.softkeys.setCommand(Strings.get(26), 5, 1);
                        }
                        else if (Resources.activeMessage == null) {
                            Resources.softkeys.setCommand("", 0, 1);
                        }
                    }
                    // Passes -1 as the mode when no session is active.
                    if ((Input.flags[this.slot] & 0x200) != 0x0 || (Input.flags[this.slot] & 0x100) != 0x0) {
                        THJava.closeEditor((EditorSession.active != null) ? EditorSession.active.mode : -1);
                    }
                    THJava.instance.getCanvas().repaint();
                }
                else if (command == THJava.cmdClear) {
                    this.textBox.setString("");
                }
                else if (command == THJava.cmdSubmit) {
                    // A null string is treated as empty.
                    String text;
                    if (null == (text = this.textBox.getString())) {
                        text = "";
                    }
                    if (this.item != null) {
                        if (!this.item.multiline) {
                            text = text.replace('\n', ' ');
                        }
                        this.item.text = TextFont.toUtf8Bytes(text);
                        this.item.parent.beginUpdate();
                        this.item.updateLayout();
                        this.item.parent.endUpdate();
                        this.item.commitText(text, true);
                    }
                    else {
                        // Without an item the text is capped at 2048 characters and the session is
                        // closed with true.
                        if (text.length() > 2048) {
                            text = text.substring(0, 2048);
                        }
                        if (EditorSession.active != null) {
                            EditorSession.active.setText(text);
                            EditorSession.active.close(true);
                        }
                    }
                    Painter.setCurrent(THJava.instance.getCanvas());
                }
                else if (command == this.cancelCommand && this.kind == 11) {
                    Painter.setCurrent(THJava.instance.getCanvas());
                }
                else if (command == this.okCommand && this.kind == 11) {
                    // An empty message leaves the box open. The frame holds the length in hex:
                    // "hello" sends "<PM 0 5 hello>\r\n", and 20 characters give "14".
                    final String message = this.textBox.getString();
                    if (message.length() > 0) {
                        THJava.sendSerialized("<PM 0 " + Integer.toHexString(message.length()) + " " + message + ">\r\n");
                        Painter.setCurrent(THJava.instance.getCanvas());
                    }
                }
                else if (THJava.hasFileApi) {
                    if (command == this.okCommand) {
                        Painter.setCurrent(THJava.instance.getCanvas());
                        // Kind 1 starts registry mode 0 and kind 8 mode 2, on a new thread so this
                        // handler returns at once.
                        // Kind 8 does so only while the secondary mode is enabled; otherwise its
                        // OK only closes the box.
                        if (this.kind == 1 || THJava.secondaryEnabled && this.kind == 8) {
                            Downloader download = null;
                            if (this.kind == 1) {
                                download = new Downloader(3, (byte)0, this.slot);
                            }
                            else if (THJava.secondaryEnabled && this.kind == 8) {
                                download = new Downloader(3, (byte)2, this.slot);
                            }
                            // Set before start, so the new thread sees the text.
                            download.inputText = this.textBox.getString();
                            new Thread(download).start();
                        }
                        else if (this.kind == 2) {
                            // A non-blank trimmed name is applied through Downloader; a blank one
                            // opens choice 141, and kind 3 uses 142.
                            final String name = this.textBox.getString().trim();
                            if (name.length() != 0) {
                                Downloader.pendingName = name;
                                Downloader.applyName(this.slot);
                            }
                            else {
                                Alert.showChoice(Strings.get(58), Strings.get(7), Strings.get(48), 141, "", 0, this.slot);
                            }
                        }
                        else if (this.kind == 3) {
                            final String name = this.textBox.getString().trim();
                            if (name.length() != 0) {
                                // The name at the even index is replaced in place. The list is
                                // then rebuilt from the even indices, so six elements give three
                                // names from 0, 2 and 4, shown in popup 21.
                                SettingsStore.savedPages.removeElementAt(Downloader.selectedIndex << 1);
                                SettingsStore.savedPages.insertElementAt(name, Downloader.selectedIndex << 1);
                                final String[] names = new String[SettingsStore.savedPages.size() >> 1];
                                for (int j = 0; j < names.length; ++j) {
                                    names[j] = (String)SettingsStore.savedPages.elementAt(j << 1);
                                }
                                new Popup(names, Strings.get(6), 0, 21, this.slot).show();
                            }
                            else {
                                Alert.showChoice(Strings.get(58), Strings.get(7), Strings.get(48), 142, "", 0, this.slot);
                            }
                        }
                    }
                    else if (command == this.cancelCommand) {
                        Painter.setCurrent(THJava.instance.getCanvas());
                        // Kind 1 cancels the download and kind 3 reopens the saved page list;
                        // other kinds only return to the canvas.
                        if (this.kind == 1) {
                            Downloader.cancel(this.slot);
                        }
                        else if (this.kind == 3) {
                            final String[] names = new String[SettingsStore.savedPages.size() >> 1];
                            for (int k = 0; k < names.length; ++k) {
                                names[k] = (String)SettingsStore.savedPages.elementAt(k << 1);
                            }
                            new Popup(names, Strings.get(6), 0, 21, this.slot).show();
                        }
                    }
                }
            }
            catch (OutOfMemoryError outOfMemoryError) {
                THJava.reclaimMemory(THJava.memoryThreshold, null);
                Painter.reset();
            }
        }
    }

	/**
	 * Resets all static state. Unlike the initializer it leaves savedText null, and it also sets
	 * screenType back to 0.
	 */
	public static void staticSuperCleaningRoutine()
    {
        TextBoxThread.screenType = 0;
        TextBoxThread.confirmMode = false;
        TextBoxThread.savedText = null;
        TextBoxThread.choiceList = null;
    }

	/**
	 * Repeats the static initializer, including the classLoaded call, and leaves screenType as it
	 * is.
	 */
	public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("bl");
        TextBoxThread.confirmMode = false;
        TextBoxThread.savedText = "";
        TextBoxThread.choiceList = null;
    }
}
