package unnamed;

import calrarel.CalraRel;

/**
 * Plain holder of a title, a URL and a one-byte kind; all fields are mutable.
 */
final class Pair {
   String title;
   String url;
   byte kind;
   
   static {
      CalraRel.classLoaded("cs");
   }
    
   Pair(String title, String url, byte kind) {
      this.title = title;
      this.url = url;
      this.kind = kind;
   }
   
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("cs");
   }
   
   public static void staticSuperCleaningRoutine() {
   }
}
