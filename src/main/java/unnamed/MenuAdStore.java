/*
 * Keeps groups of menu entries, read from a record store or from a server byte block, and adds
 * them to a Menu. syncRecords either reads record 1 of "menuadv" or replaces the store with the
 * given bytes. It then parses a 4-byte version, a varint count and, for each store, a type, title,
 * URL and id, followed by child entries unless the type is 1. attachMenus adds one item per store,
 * with a submenu of children for type 2, and makes the store each item's handler. show posts the
 * chosen entry's id and URL to the active slot, or opens a chooser Popup.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;

final class MenuAdStore {

    static {
        CalraRel.classLoaded("db");
    }

    // Static fields
    private static MenuAdStore[] stores = null;
    /**
     * Number of parsed stores; attachMenus returns it.
     */
    private static byte count = 0;
    static int version = 0;

    // Instance fields
    private int type;
    private int childCount;
    /**
     * entries[0] is the store's own entry, and children sit at 1 to childCount.
     */
    private BookmarkEntry[] entries;

    {
        type = 0;
        childCount = 0;
    }

    private MenuAdStore() {
    }

    /**
     * Items take indexes startIndex + i, and the count returned lets the caller place further
     * items; it returns 0 when nothing is loaded.
     */
    static int attachMenus(Menu menu, int startIndex) {
        if (stores == null) {
            return 0;
        }
        for (int i = 0; i < count; i++) {
            String title = stores[i].entries[0].title;
            int index = startIndex + i;
            Menu subMenu = null;
            MenuAdStore store = stores[i];
            // Only type 2 gets a submenu, whose child items are indexed from 0 and carry their
            // BookmarkEntry in info.
            if (store.type == 2) {
                subMenu = new Menu(store.childCount, 0, 0, true);
                for (int k = 1; k <= store.childCount; k++) {
                    MenuItem item;
                    (item = subMenu.addItem(148, store.entries[k].title, k - 1, null))
                            .info = store.entries[k];
                    item.handler = store;
                }

            }
            (menu.addItem(148, title, index, subMenu)).handler = stores[i];
        }

        return count;
    }

    static void syncRecords(byte[] data, boolean isRead) {
        try {
            if (isRead) {
                RecordStore store = CalraRel.openRecordStore("menuadv", false, "db");
                try {
                    // When reading, the argument is replaced by record 1.
                    data = store.getRecord(1);
                } finally {
                    store.closeRecordStore();
                }
            } else {
                try {
                    // The old store is deleted first, so the new store's first added record gets
                    // ID 1, the one the read path asks for.
                    CalraRel.deleteRecordStore("menuadv", "db");
                } catch (Exception _ex) {
                }
                RecordStore store = CalraRel.openRecordStore("menuadv", true, "db");
                store.addRecord(data, 0, data.length);
                store.closeRecordStore();
            }
        } catch (Exception _ex) {
        }
        // If the read failed, data is still the argument as passed; a null ends here and the
        // earlier menus stay.
        if (data == null)
            return;
        try {
            // Big-endian 4-byte version.
            version = (data[0] << 24) | ((data[1] & 0xff) << 16)
                    | ((data[2] & 0xff) << 8) | (data[3] & 0xff);
            // The rest of the data after the version is read as a stream.
            ByteArrayInputStream in = new ByteArrayInputStream(
                    data, 4, data.length - 4);
            count = (byte) Canvas2.readVarInt(in);
            stores = new MenuAdStore[count];
            for (int i = 0; i < count; i++) {
                BookmarkEntry entry = new BookmarkEntry();
                MenuAdStore adStoreEntry = new MenuAdStore();
                stores[i] = adStoreEntry;
                adStoreEntry.type = Canvas2.readVarInt(in);
                byte[] bytes = new byte[Canvas2.readVarInt(in)];
                // read fills at most the array's length from what remains.
                in.read(bytes);
                entry.title = TextFont.fromUtf8Bytes(bytes);
                bytes = new byte[Canvas2.readVarInt(in)];
                in.read(bytes);
                entry.url = TextFont.fromUtf8Bytes(bytes);
                entry.id = Canvas2.readVarInt(in);
                if (adStoreEntry.type != 1) {
                    adStoreEntry.childCount = Canvas2
                            .readVarInt(in);
                    adStoreEntry.entries = new BookmarkEntry[adStoreEntry.childCount + 1];
                    adStoreEntry.entries[0] = entry;
                    for (int j = 1; j <= adStoreEntry.childCount; j++) {
                        BookmarkEntry childEntry;
                        (childEntry = new BookmarkEntry()).kind = 3;
                        bytes = new byte[Canvas2
                                .readVarInt(in)];
                        in.read(bytes);
                        childEntry.title = TextFont.fromUtf8Bytes(bytes);

                        bytes = new byte[Canvas2.readVarInt(in)];
                        in.read(bytes);
                        childEntry.url = TextFont.fromUtf8Bytes(bytes);

                        childEntry.id = Canvas2
                                .readVarInt(in);
                        adStoreEntry.entries[j] = childEntry;
                    }

                } else {
                    // Type 1 has no child data in the stream.
                    adStoreEntry.entries = new BookmarkEntry[1];
                    adStoreEntry.entries[0] = entry;
                }
            }

        } catch (Exception _ex) {
            // Data cut short gives no menus rather than half-read ones.
            stores = null;
            count = 0;
        }
    }

    /**
     * Posts the chosen entry's URL. With a null entry and a negative index on a multi-entry store,
     * a chooser opens instead. An index selects child entries[index + 1].
     */
    final void show(int index, BookmarkEntry entry) {
        // With no entry given, one is chosen from the type and the index.
        if (entry == null) {
            // No specific entry selected. Try to resolve one:
            if (type == 1) {
                // Type 1: Single entry available at entries[0]
                entry = entries[0];
            } else {
                // Other types: if no index given, show a selection list
                if (index < 0) {
                    // The chooser lists the child titles in order.
                    String titles[] = new String[childCount];
                    for (int j = 0; j < childCount; j++) {
                        titles[j] = entries[j + 1].title;
                    }

                    Popup task;
                    (task = new Popup(titles, Strings
                            .get(45), 0, 148,
                            THJava.activeSlot)).adStore =
                            this;
                    task.show();
                    return;
                }
                // If index provided, map to child entries (index+1)
                entry = entries[index + 1];
            }
        }

        // If still null, nothing to do
        if (entry != null)
            THJava.send(THJava.activeSlot,
                    (new StringBuffer())
                            .append(Canvas2.getSessionPrefix())
                            .append("<SID 1 ").append(entry.id)
                            .append(">\r\n")
                            .append(Session.formatLocation(entry.url))
                            .toString());
    }

    /**
     * Clears the parsed menus and version.
     */
    public static void staticSuperCleaningRoutine() {
        stores = null;
        count = 0;
        version = 0;
    }

    /**
     * Repeats the static initialisation and also clears the parsed menus and version.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("db");
        stores = null;
        count = 0;
        version = 0;
    }
}
