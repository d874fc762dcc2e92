package unnamed;

/**
 * One bookmark, history, feed or menu entry. kind 1 and 2 mark folders, 3 menu-ad children.
 */
final class BookmarkEntry {
	String title;
	String url;
	String folder;
	String note;
	String iconName;
	byte kind;
	byte state;
	byte[] data;
	long timestamp;
	int counter;
	int id;
}
