/*
 * Runnable that, when run, makes the application's canvas the current screen of the application's
 * display.
 */
package unnamed;

import calrarel.FakeDisplay;
import calrarel.CalraRel;

final class DisplayRunner implements Runnable {
   static {
      CalraRel.classLoaded("ct");
   }
   
   public final void run() {
      FakeDisplay.getDisplay(THJava.instance).setCurrent(THJava.instance.getCanvas());
   }
   
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("ct");
   }
   
   public static void staticSuperCleaningRoutine() {
   }
}
