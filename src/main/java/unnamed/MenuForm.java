package unnamed;

/**
 * The values of a local screen's form: one, or two for the screens of kinds 1 to 3.
 */
final class MenuForm {
	/**
	 * The first value; every local screen's form uses it.
	 */
	String value;
	String secondValue;
}
