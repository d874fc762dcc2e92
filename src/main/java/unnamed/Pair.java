package unnamed;

import calrarel.CalraRel;

/**
 * Plain holder of two strings and a one-byte count; all fields are mutable.
 */
final class Pair {
   String first;
   String second;
   byte count;
   
   static {
      CalraRel.classLoaded("cs");
   }
    
   Pair(String first, String second, byte count) {
      this.first = first;
      this.second = second;
      this.count = count;
   }
   
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("cs");
   }
   
   public static void staticSuperCleaningRoutine() {
   }
}
