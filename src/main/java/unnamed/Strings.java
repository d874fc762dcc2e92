/*
 * Holds the UI strings as UTF-8 byte arrays indexed by fixed ids, which get turns into text. load
 * restores a language pack from the Languages record store, where record 1 holds the version,
 * language id and flags and record 2 holds the packed strings. If the store has too few records,
 * holds another version, or fails with an error, load uses DefaultStrings instead. save replaces
 * the store with a new pack and loads it. Whether a pack is in use is kept in bit value 4 of
 * PersistentSettings.optionFlags, and the application's commands are rebuilt on every path.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

import calrarel.CalraRel;

class Strings {
   /**
    * The pack format read from record 1. Only 4 is accepted, and the value is -1 until something
    * is read.
    */
   public static int version;
   public static int languageId;
   public static byte flags;
   private static DataReader reader;
   /**
    * Every slot starts null. The table has 299 slots at class setup and is resized to the pack's
    * count when a pack loads.
    */
   static byte[][] strings;
  
   static {
      CalraRel.classLoaded("cn");
      version = -1;
      languageId = -1;
      flags = 0;
      strings = null;
      strings = new byte[299][];
   }
   
   /**
    * Any failure, including an index out of range, gives the empty string.
    */
   public static String get(int index) {
      String text = null;

      try {
         if(strings != null) {
            text = TextFont.fromUtf8Bytes(strings[index]);
         }
      } catch (Exception e) {
      }

      if(text == null) {
         text = "";
      }

      return text;
   }
	
   /**
    * Reads one length-prefixed entry: a variable-length count, then exactly that many bytes.
    */
   private static byte[] readRecord() {
      byte[] data = new byte[readVarInt()];
      reader.readFully(data);
      return data;
   }
	
   /**
    * prepare and totalSize must be set before the reader's thread starts. The count and the
    * entries are then read in order. The table is reallocated only when the count differs, so a
    * table of the same size is overwritten in place.
    */
   private static void loadStrings(int size) {
      reader.prepare();
      reader.totalSize = size;
      (new Thread(reader)).start();
      int count = readVarInt();
      if(strings == null || count != strings.length) {
         strings = new byte[count][];
      }

      for(int i = 0; i < count; ++i) {
         strings[i] = readRecord();
      }

      reader.finish();
      Strings.reader = null;
   }

   // 7 bits per byte, most significant first; a set high bit marks the last byte
   private static int readVarInt() {
      int value = 0;

      byte b;
      do {
         b = reader.readByte();
         value = value << 7 | b & 0x7F;
      } while((b & 0x80) == 0);

      return value;
   }
	
   /**
    * Needs more than one record. The header comes from record 1, and record 2 is loaded only for
    * version 4. The store is closed on every path, and errors while closing are ignored.
    */
   public static void load() {
      RecordStore store = null;

      try {
         if((store = CalraRel.openRecordStore("Languages", true, "cn")).getNumRecords() > 1) {
            DataInputStream stream;
            version = (stream = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))))
               .readInt();
            languageId = stream.readInt();
            flags = stream.readByte();
            stream.close();
            if(version == 4) {
               byte[] record = store.getRecord(2);
               reader = new DataReader(new ByteArrayInputStream(record));
               reader.running = false;
               loadStrings(record.length);
               THJava.instance.rebuildCommands();
            } else {
               useBuiltInStrings();
            }
         } else {
            useBuiltInStrings();
         }
      } catch (Exception e) {
         // A store or record that cannot be read gives the built-in strings, as a missing one does.
         useBuiltInStrings();
      }

      try {
         if(store != null) {
            store.closeRecordStore();
         }
      } catch (Exception e) {
      }
   }
	
   // The built-in strings, with the option bit of a saved language pack cleared.
   private static void useBuiltInStrings() {
      DefaultStrings.initDefaultStrings();
      THJava.instance.rebuildCommands();
      PersistentSettings.optionFlags
         &= -5 /* &= ~0b100 */;
   }

   /**
    * Deletes the old store first, then writes the header (4, id, flags) and the data as records 1
    * and 2 of a new store. After that the fields are updated and the pack is loaded straight from
    * data.
    */
   public static void save(byte[] data, int newLanguageId, byte newFlags) {
      try {
         CalraRel.deleteRecordStore("Languages", "cn");
      } catch (Exception e) {
      }

      RecordStore store = null;
      try {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream(32);
         DataOutputStream out;
         (out = new DataOutputStream(buffer)).writeInt(4);
         out.writeInt(newLanguageId);
         out.writeByte(newFlags);
         out.flush();
         store = CalraRel.openRecordStore("Languages", true, "cn");
         
         int missing;
         // Asks for room for the data plus 100 bytes: 5000 bytes of data with 4000 available gives
         // a shortfall of 1100.
         if((missing = data.length + 100 - store.getSizeAvailable()) > 0) {
            THJava.freeStoreSpace(missing);
         }
         
         try {
            store.addRecord(buffer.toByteArray(), 0, buffer.size());
            store.addRecord(data, 0, data.length);
         } catch (RecordStoreFullException e) {
            THJava.freeStoreSpace(missing << 1);
            store.closeRecordStore();
            CalraRel.deleteRecordStore("Languages", "cn");
            (store = CalraRel.openRecordStore("Languages", true, "cn"))
               .addRecord(buffer.toByteArray(), 0, buffer.size());
            store.addRecord(data, 0, data.length);
         }

         store.closeRecordStore();
         languageId = newLanguageId;
         flags = newFlags;
         version = 4;
         // Stops any reader left from earlier before a new one replaces it.
         if(reader != null) {
            reader.finish();
         }

         reader = new DataReader(new ByteArrayInputStream(data));
         reader.running = false;
         loadStrings(data.length);
         PersistentSettings.optionFlags |= 4;
         THJava.instance.rebuildCommands();
         out.close();
      } catch (Exception e) {
         // A write that fails leaves the store closed, so the next save can delete it.
         try {
            if(store != null) {
               store.closeRecordStore();
            }
         } catch (Exception closed) {
         }
         // A language not saved or not loaded is asked for again: the next request carries
         // the language tag.
         PersistentSettings.optionFlags
            &= -5 /* &= ~0b100 */;
      }

   }
   
   /**
    * Repeats the static initializer: the header fields go back to -1 and the table gets 299 empty
    * slots.
    */
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("cn");
      version = -1;
      languageId = -1;
      flags = 0;
      strings = null;
      strings = new byte[299][];
   }
   
   /**
    * After this, get returns the empty string for every index until the table is rebuilt.
    */
   public static void staticSuperCleaningRoutine() {
      version = 0;
      languageId = 0;
      flags = 0;
      reader = null;
      strings = null;
   }
}
