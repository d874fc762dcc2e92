/*
 * Carries a single int index; both the static block and staticClinitSuperClone call
 * CalraRel.classLoaded.
 */
package unnamed;

import calrarel.CalraRel;

final class Placeholder {
	int index;

	static {
		CalraRel.classLoaded("dg");
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("dg");
	}

	public static void staticSuperCleaningRoutine() {}
}
