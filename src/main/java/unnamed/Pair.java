package unnamed;

import calrarel.CalraRel;

/**
 * Plain holder of a title, a URL and a one-byte kind; all fields are mutable.
 */
final class Pair {
   String first;
   String second;
   byte count;
   
   static {
      CalraRel.classLoaded("cs");
   }
    
   Pair(String title, String url, byte kind) {
      this.first = title;
      this.second = url;
      this.count = kind;
   }
   
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("cs");
   }
   
   public static void staticSuperCleaningRoutine() {
   }
}
