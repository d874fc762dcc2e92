package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Base of the file system wrappers.
 */
abstract class FileAccess {
	/**
	 * The names of an enumeration, in order; an empty array when there is none.
	 */
	static String[] toStringArray(Enumeration names) {
		Vector list = new Vector();
		// A null enumeration gives an empty array. Each element is stored as its toString.
		while (names != null && names.hasMoreElements()) {
			list.addElement(names.nextElement().toString());
		}
		String[] array = new String[list.size()];
		list.copyInto(array);
		return array;
	}
}
