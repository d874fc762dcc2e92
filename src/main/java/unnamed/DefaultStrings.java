/*
 * Fills the string table it inherits from Strings with built-in English labels and messages, each
 * stored as UTF-8 bytes in a fixed slot. Strings.useBuiltInStrings calls initDefaultStrings when
 * no saved language pack can be used, then has the application's commands rebuilt. Only the slots
 * written here change; every other slot keeps whatever it held before. The static block and
 * staticClinitSuperClone both register the class under the same tag.
 */
package unnamed;

import calrarel.CalraRel;

final class DefaultStrings extends Strings {
   static {
      CalraRel.classLoaded("co");
   }

   /**
    * Each index must be below the current length of Strings.strings, which is 299 after class
    * setup but can change when a pack is loaded. Writing past the end throws an array index
    * exception.
    */
   public static void initDefaultStrings() {
      strings[6] = TextFont.toUtf8Bytes("Saved Pages..");
      strings[18] = TextFont.toUtf8Bytes("Exit");
      strings[19] = TextFont.toUtf8Bytes("Menu");
      strings[20] = TextFont.toUtf8Bytes("Cancel");
      strings[26] = TextFont.toUtf8Bytes("Back");
      strings[27] = TextFont.toUtf8Bytes("Stop");
      strings[29] = TextFont.toUtf8Bytes("Close");
      strings[30] = TextFont.toUtf8Bytes("Favorites");
      strings[45] = TextFont.toUtf8Bytes("Select");
      strings[46] = TextFont.toUtf8Bytes("Delete");
      strings[47] = TextFont.toUtf8Bytes("Delete All");
      strings[48] = TextFont.toUtf8Bytes("OK");
      strings[51] = TextFont.toUtf8Bytes("Save");
      strings[52] = TextFont.toUtf8Bytes("Error");
      strings[53] = TextFont.toUtf8Bytes("Internet not available. Check network services.");
      strings[54] = TextFont.toUtf8Bytes("Network access is disabled. Check security settings.");
      strings[55] = TextFont.toUtf8Bytes("BOLT is not connected. Select Ok to establish your BOLT session.");
      strings[56] = TextFont.toUtf8Bytes("Sorry, due to connectivity problems, the last command could not be completed. ");
      strings[58] = TextFont.toUtf8Bytes("BOLT");
      strings[59] = TextFont.toUtf8Bytes("Enter URL");
      strings[62] = TextFont.toUtf8Bytes("Edit ");
      strings[79] = TextFont.toUtf8Bytes("Clear All");
      strings[80] = TextFont.toUtf8Bytes("History");
      strings[99] = TextFont.toUtf8Bytes("Clear");
      // Slots 104 and 105 hold two user-agent header values rather than screen text.
      strings[104] = TextFont.toUtf8Bytes("Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.8.0.5) Gecko/20060719");
      strings[105] = TextFont.toUtf8Bytes("Nokia3250/2.0 (3.21) SymbianOS/9.1 Series60/3.0 Profile/MIDP-2.0 Configuration/CLDC-1.1");
      strings[110] = TextFont.toUtf8Bytes("Feeds");
      strings[115] = TextFont.toUtf8Bytes("Search");
      strings[116] = TextFont.toUtf8Bytes("Tell a Friend");
      strings[127] = TextFont.toUtf8Bytes("Add Info");
      strings[128] = TextFont.toUtf8Bytes("Send");
      strings[136] = TextFont.toUtf8Bytes("Find in Page");
      strings[145] = TextFont.toUtf8Bytes("Yes");
      strings[146] = TextFont.toUtf8Bytes("No");
      strings[240] = TextFont.toUtf8Bytes("Loading");
      strings[150] = TextFont.toUtf8Bytes("Loading...");
      strings[158] = TextFont.toUtf8Bytes("Accept");
      strings[40] = TextFont.toUtf8Bytes("");
      strings[202] = TextFont.toUtf8Bytes("Today");
      strings[203] = TextFont.toUtf8Bytes("Older");
   }

   /**
    * Makes the same registration call as the static initializer, with the same tag.
    */
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("co");
   }
   
   /**
    * Has nothing to reset, because this class declares no static fields of its own.
    */
   public static void staticSuperCleaningRoutine() {
   }
}
