package unnamed;

import calrarel.CalraRel;

/**
 * Fills only the listed slots of the existing strings array. Every other slot keeps what it held,
 * and slots left null read back as an empty string. Indexes must stay below strings.length, which
 * the static initializer sets to 299.
 */
final class DefaultStrings extends Strings {
   static {
      CalraRel.classLoaded("co");
   }

   public static void initDefaultStrings() {
      strings[6] = FontRenderer.toUtf8Bytes("Saved Pages..");
      strings[18] = FontRenderer.toUtf8Bytes("Exit");
      strings[19] = FontRenderer.toUtf8Bytes("Menu");
      strings[20] = FontRenderer.toUtf8Bytes("Cancel");
      strings[26] = FontRenderer.toUtf8Bytes("Back");
      strings[27] = FontRenderer.toUtf8Bytes("Stop");
      strings[29] = FontRenderer.toUtf8Bytes("Close");
      strings[30] = FontRenderer.toUtf8Bytes("Favorites");
      strings[45] = FontRenderer.toUtf8Bytes("Select");
      strings[46] = FontRenderer.toUtf8Bytes("Delete");
      strings[47] = FontRenderer.toUtf8Bytes("Delete All");
      strings[48] = FontRenderer.toUtf8Bytes("OK");
      strings[51] = FontRenderer.toUtf8Bytes("Save");
      strings[52] = FontRenderer.toUtf8Bytes("Error");
      strings[53] = FontRenderer.toUtf8Bytes("Internet not available. Check network services.");
      strings[54] = FontRenderer.toUtf8Bytes("Network access is disabled. Check security settings.");
      strings[55] = FontRenderer.toUtf8Bytes("BOLT is not connected. Select Ok to establish your BOLT session.");
      strings[56] = FontRenderer.toUtf8Bytes("Sorry, due to connectivity problems, the last command could not be completed. ");
      strings[58] = FontRenderer.toUtf8Bytes("BOLT");
      strings[59] = FontRenderer.toUtf8Bytes("Enter URL");
      strings[62] = FontRenderer.toUtf8Bytes("Edit ");
      strings[79] = FontRenderer.toUtf8Bytes("Clear All");
      strings[80] = FontRenderer.toUtf8Bytes("History");
      strings[99] = FontRenderer.toUtf8Bytes("Clear");
      strings[104] = FontRenderer.toUtf8Bytes("Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.8.0.5) Gecko/20060719");
      strings[105] = FontRenderer.toUtf8Bytes("Nokia3250/2.0 (3.21) SymbianOS/9.1 Series60/3.0 Profile/MIDP-2.0 Configuration/CLDC-1.1");
      strings[110] = FontRenderer.toUtf8Bytes("Feeds");
      strings[115] = FontRenderer.toUtf8Bytes("Search");
      strings[116] = FontRenderer.toUtf8Bytes("Tell a Friend");
      strings[127] = FontRenderer.toUtf8Bytes("Add Info");
      strings[128] = FontRenderer.toUtf8Bytes("Send");
      strings[136] = FontRenderer.toUtf8Bytes("Find in Page");
      strings[145] = FontRenderer.toUtf8Bytes("Yes");
      strings[146] = FontRenderer.toUtf8Bytes("No");
      strings[240] = FontRenderer.toUtf8Bytes("Loading");
      strings[150] = FontRenderer.toUtf8Bytes("Loading...");
      strings[158] = FontRenderer.toUtf8Bytes("Accept");
      // Slot 40 is set to an empty string rather than left unchanged.
      strings[40] = FontRenderer.toUtf8Bytes("");
      strings[202] = FontRenderer.toUtf8Bytes("Today");
      strings[203] = FontRenderer.toUtf8Bytes("Older");
   }

   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("co");
   }
   
   public static void staticSuperCleaningRoutine() {
   }
}
