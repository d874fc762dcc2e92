package unnamed;

/**
 * A node of three lists: an entry of a menu tree (MenuPanel), a bookmark or folder
 * (BookmarkScreen) and a record of the cache store (PersistentStore).
 */
public final class CacheEntry {

    // Menu entry: a sibling ring under parent, with the geometry of its last painted row.
    String label;
    int id;
    byte action;
    boolean enabled = true;
    CacheEntry parent;
    CacheEntry firstChild;
    CacheEntry next;
    CacheEntry prev;
    int baseFlag;
    /**
     * -1 until the row is first painted.
     */
    int x = -1;
    int y = -1;
    int width = -1;
    int height = -1;

    // Bookmark or folder; parentId -1 is the root.
    String title;
    String url;
    short parentId = -1;
    int flags;
    int level;

    // List row that opens and closes: pinned rows open even while the view scrolls.
    int pinned;
    /**
     * Used as a 0 or 1 flag by the list rows that open and close.
     */
    int toggled;

    // Cache record.
    String name;
    String description;
    Object[] stamp;
    int size;
    byte state;
    byte kind;
    Object data;
}
