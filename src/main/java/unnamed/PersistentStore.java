/*
 * Keeps the application's settings in static fields and persists them to MIDP record stores, one
 * store per name in keys. encodeState packs the settings, plus some Browser2 strings and the
 * OptionTable values, into one blob that save writes to keys[0]; load reads it back in the same
 * order. The slot accessors store other byte blobs in keys[1], keys[3], keys[4] and keys[5].
 * keys[2] holds CacheEntry records, one per record, written by saveEntries and read by loadEntry
 * or loadEntries. The blob methods refuse keys[2] and the entry methods accept only keys[2], and
 * each call opens and closes its own store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import calrarel.CalraRel;

public final class PersistentStore {

	  static {

	    // Passes CalraRel the same "aj" tag that openStore and deleteStore pass on each record
	    // store call.
	    CalraRel.classLoaded("aj");

	  }

	  // Record store names; keys[2] holds the cache entries, the others hold one byte blob each

	  public static String[] keys = { "A", "B", "G", "D", "E", "F" };

	  /**
	   * Saved and loaded through the settings blob; clearAll restores this same default.
	   */
	  public static byte lastLevel = 0;

	  public static byte lives = 3;

	  /**
	   * Volume and soundMode sit near the end of the blob, after the URL strings, so a blob that
	   * ends early leaves them at their current values.
	   */
	  public static byte volume = 3;

	  public static byte difficulty = 0;

	  public static byte soundMode = 1;

	  public static byte imageQuality = 4;

	  public static byte vibration = 0;

	  public static byte language = 1;

	  public static byte density = 1;

	  public static byte fontSize = 1;

	  public static boolean firstRun = true;

	  public static boolean debugMode = false;

	  public static byte brightness = 2;

	  public static byte hintLevel = 0;

	  public static byte scoreMode = 0;

	  /**
	   * Starts at -1 here, but clearAll sets it to the last index of LevelTable.levels instead.
	   */
	  public static byte currentLevel = -1;

	  public static byte controlScheme = 0;

	  public static byte rotation = 1;

	  public static boolean animationsEnabled = true;

	  public static boolean showHelp = true;

	  public static byte speed = 0;

	  public static byte mode = 1;

	  public static byte layout = 0;

	  /**
	   * Also stored after the URL strings, so it keeps its current value when a short blob is
	   * loaded.
	   */
	  public static boolean ratingShown = true;

	  public static boolean networkEnabled = true;

	  public static byte tilt = 0;

	  /**
	   * Not part of the settings blob, so it is never saved or loaded by this class.
	   */
	  public static long lastSync = 0;

	  /**
	   * 86400000 ms is 24 hours; like lastSync, it is not stored in the blob.
	   */
	  public static long ttlMillis = 86400000;

	  /**
	   * Not persisted, and staticSuperCleaningRoutine sets it to null.
	   */
	  public static boolean[] featureFlags = { true, true, true, false, false };

	  /**
	   * Neither saved by encodeState nor reset by clearAll.
	   */
	  public static short maxSlots = 30;

	  public static byte switches = 0;

	  public static byte extraB = 0;

	 /**
	  * Private because the class is used only through its static members.
	  */
	 private PersistentStore() {

	}

	 /**
	  * Returns false when encodeState yields null, since writeBytes rejects null data; passing
	  * true deletes the old store first, so it ends up holding a single record.
	  */
	 private static synchronized boolean save() {

	    return writeBytes(keys[0], encodeState(), true);

	  }

	 /**
	  * Returns true once the option values are read, even if the trailing fields are missing; if
	  * the blob is absent or ends sooner, it returns false, but the fields already read keep their
	  * new values.
	  */
	 private static synchronized boolean load() {

	    byte[] data = readBytes(keys[0]);

	    boolean success = false;

	    // The option array must exist before the loop below indexes into it.
	    if (OptionTable.options == null) {

	      OptionTable.init();

	    }

	    if (data != null) {

	      ByteArrayInputStream bais = new ByteArrayInputStream(data);

	      DataInputStream dis = new DataInputStream(bais);

	      try {

	        // Each read must follow encodeState's write order exactly; one field out of place
	        // shifts every field after it.
	        Browser2.userId = dis.readUTF();

	        Browser2.userKey = dis.readUTF();

	          lastLevel = dis.readByte();

	          lives = dis.readByte();

	          difficulty = dis.readByte();

	          imageQuality = dis.readByte();

	          vibration = dis.readByte();

	          density = dis.readByte();

	          brightness = dis.readByte();

	          hintLevel = dis.readByte();

	          scoreMode = dis.readByte();

	          currentLevel = dis.readByte();

	          controlScheme = dis.readByte();

	          rotation = dis.readByte();

	          speed = dis.readByte();

	          mode = dis.readByte();

	          layout = dis.readByte();

	          tilt = dis.readByte();

	          fontSize = dis.readByte();

	          language = dis.readByte();

	          firstRun = dis.readBoolean();

	          debugMode = dis.readBoolean();

	          animationsEnabled = dis.readBoolean();

	          showHelp = dis.readBoolean();

	        // len comes from the stored blob, not the current table: with 12 stored values and a
	        // 10-row table, index 10 throws, the catch absorbs it and success stays false.
	        int len = dis.readInt();

	        for (int i = 0; i < len; i++) {

	          ((short[]) OptionTable.options[i][1])[1] = dis.readShort();

	        }

	        // Data written by older versions may end here; the core settings count as loaded

	        success = true;

	        // From here a short blob throws EOFException, which the empty catch absorbs while
	        // success is already true.
	        Browser2.baseUrl = dis.readUTF();

	        Browser2.siteUrl = dis.readUTF();

	        Browser2.uploadUrl = dis.readUTF();

	          ratingShown = dis.readBoolean();

	        Browser2.tier = dis.readByte();

	          switches = dis.readByte();

	          extraB = dis.readByte();

	          volume = dis.readByte();

	          soundMode = dis.readByte();

	        networkEnabled = dis.readBoolean();

	      } catch (Exception e) {

	      } finally {

	        if (dis != null) {

	          try {

	            dis.close();

	          } catch (IOException ioe) {

	          }

	        }

	        if (bais != null) {

	          try {

	            bais.close();

	          } catch (IOException ioe) {

	          }

	        }

	      }

	    }

	    return success;

	  }

	 /**
	  * The byte layout must match load field for field. Returns null if any write throws, for
	  * example a null string in Browser2, and save then writes nothing.
	  */
	 private static byte[] encodeState() {

	    // 200 is only the starting capacity; the buffer grows as needed.
	    ByteArrayOutputStream baos = new ByteArrayOutputStream(200);

	    DataOutputStream dos = new DataOutputStream(baos); 

	    byte[] result = null;

	    try {

	      // writeUTF also throws for a string whose encoded form exceeds 65535 bytes, which drops
	      // the whole result.
	      dos.writeUTF(Browser2.userId);

	      dos.writeUTF(Browser2.userKey);

	        dos.writeByte(lastLevel);

	        dos.writeByte(lives);

	        dos.writeByte(difficulty);

	        dos.writeByte(imageQuality);

	        dos.writeByte(vibration);

	        dos.writeByte(density);

	        dos.writeByte(brightness);

	        dos.writeByte(hintLevel);

	        dos.writeByte(scoreMode);

	        dos.writeByte(currentLevel);

	        dos.writeByte(controlScheme);

	        dos.writeByte(rotation);

	        dos.writeByte(speed);

	        dos.writeByte(mode);

	        dos.writeByte(layout);

	        dos.writeByte(tilt);

	        dos.writeByte(fontSize);

	        dos.writeByte(language);

	        dos.writeBoolean(firstRun);

	        dos.writeBoolean(debugMode);

	        dos.writeBoolean(animationsEnabled);

	        dos.writeBoolean(showHelp);

	      // The count goes first so load knows how many shorts follow; each value is element 1 of
	      // the short[] in column 1 of its option row.
	      int len = OptionTable.options.length;

	      dos.writeInt(len);

	      for (int i = 0; i < len; i++) {

	        dos.writeShort(((short[]) OptionTable.options[i][1])[1]);

	      }

	      dos.writeUTF(Browser2.baseUrl);

	      dos.writeUTF(Browser2.siteUrl);

	      dos.writeUTF(Browser2.uploadUrl);

	        dos.writeBoolean(ratingShown);

	      dos.writeByte(Browser2.tier);

	        dos.writeByte(switches);

	        dos.writeByte(extraB);

	        dos.writeByte(volume);

	        dos.writeByte(soundMode);

	      dos.writeBoolean(networkEnabled);

	      // Reached only after every write succeeded, so result is either null or a complete blob.
	      result = baos.toByteArray();

	    } catch (Exception e) {

	    } finally {

	      if (dos != null) {

	        try {

	          dos.close();

	        } catch (IOException ioe) {

	        }

	      }

	      if (baos != null) {

	        try {

	          baos.close();

	        } catch (IOException ioe) {

	        }

	      }

	    }

	    return result;

	  }

	  /**
	   * requestCount is not in the blob, so zeroing it changes only memory; the save then runs as
	   * usual.
	   */
	  public static synchronized boolean saveAndReset() {

	    UsageStats.requestCount = 0;

	    return save();

	  }

	  /**
	   * load_ and reload both delegate to load, while save_ and persist both delegate to save.
	   */
	  public static synchronized boolean load_() {

	    return load();

	  }

	  public static synchronized boolean save_() {

	    return save();

	  }

	 public static synchronized boolean reload() {

	    return load();

	  }

	 public static synchronized boolean persist() {

	    return save();

	  }

	 /**
	  * Always replaces slot A's store, unlike slots B to D, where the caller chooses.
	  */
	 public static synchronized boolean putSlotA(byte[] data) {

	    return writeBytes(keys[1], data, true);

	  }

	 /**
	  * Returns null when the store is empty or cannot be opened or read.
	  */
	 public static synchronized byte[] getSlotA() {

	    return readBytes(keys[1]);

	  }

	 /**
	  * With replace false, the record with the highest id is overwritten, or a first record is
	  * added to an empty store; with true, the store is deleted first, and the write happens only
	  * if that deletion succeeded.
	  */
	 public static synchronized boolean putSlotB(byte[] data, boolean replace) {

	    return writeBytes(keys[3], data, replace);

	  }

	 public static synchronized byte[] getSlotB() {

	    return readBytes(keys[3]);

	  }

	 public static synchronized boolean putSlotC(byte[] data, boolean replace) {

	    return writeBytes(keys[4], data, replace);

	  }

	 public static synchronized byte[] getSlotC() {

	    return readBytes(keys[4]);

	  }

	 public static synchronized boolean putSlotD(byte[] data, boolean replace) {

	    return writeBytes(keys[5], data, replace);

	  }

	 public static synchronized byte[] getSlotD() {

	    return readBytes(keys[5]);

	  }

	  /**
	   * Public entry point for clearAll.
	   */
	  public static synchronized void reset() {

	    clearAll();

	  }

	  /**
	   * Restores defaults in memory only, and nothing reaches a store until save runs.
	   * Browser2.baseUrl, uploadUrl and ratingShown are left as they are.
	   */
	  private static synchronized void clearAll() {

	      Browser2.userId = "";

	      Browser2.userKey = "";

	      Browser2.siteUrl = "";

	      Browser2.sessionCookie = "";

	      Browser2.csrfToken = "";

	    Browser2.tier = 0;

	      lastLevel = 0;

	      lives = 3;

	      volume = 3;

	      difficulty = 0;

	      soundMode = 1;

	      imageQuality = 4;

	      vibration = 0;

	      scoreMode = 0;

	      language = 1;

	      density = 1;

	      firstRun = true;

	      debugMode = false;

	      controlScheme = 0;

	      animationsEnabled = true;

	      showHelp = true;

	      rotation = 1;

	      speed = 0;

	      mode = 1;

	      brightness = 2;

	      hintLevel = 0;

	      // Ten levels give 9; with zero levels this gives -1.
	      currentLevel = (byte) (LevelTable.levels.length - 1);

	      tilt = 0;

	      layout = 0;

	      fontSize = 1;

	    extraB = 0;

	    switches = 0;

	    networkEnabled = true;

	    AppConfig.reset();

	    OptionTable.reset();

	    UsageStats.requestCount = 0;

	  }

	  /**
	   * Deletes keys[2], dropping every saved CacheEntry at once.
	   */
	  public static synchronized boolean deleteMainStore() {

	    return deleteStore(keys[2]);

	  }

	  /**
	   * Returns -1 when opening or querying throws, since those exceptions are swallowed; an
	   * exception from closeStore in the finally block is not caught and propagates as declared.
	   */
	  public static synchronized int sizeAvailable(String rmsDbName) throws RecordStoreException {

	    int resultSize = -1;

	    RecordStore store = null;

	    try {

	      store = openStore(rmsDbName);

	      if (store != null) {

	        resultSize = store.getSizeAvailable();

	      }

	    } catch (Exception e) {

	    } finally {

	      if (store != null) {

	        closeStore(store);

	      }

	    }

	    return resultSize;

	  }

	  /**
	   * -1 means the store could not be opened or counted; unlike sizeAvailable, close errors are
	   * swallowed here.
	   */
	  public static synchronized int recordCount(String rmsDbName) {

	    int recordCount = -1;

	    RecordStore store = null;

	    try {

	      store = openStore(rmsDbName);

	      if (store != null) {

	        recordCount = store.getNumRecords();

	      }

	    } catch (Exception e) {

	    } finally {

	      if (store != null) {

	        try {

	          closeStore(store);

	        } catch (RecordStoreNotOpenException e) {

	        } catch (RecordStoreException e) {

	        } catch (IllegalArgumentException e) {

	        }

	      }

	    }

	    return recordCount;

	  }

	 /**
	  * True for every name but keys[2]; a null name also gives true, because equals(null) is
	  * false.
	  */
	 private static boolean isNotMain(String dbName) {

	    return !keys[2].equals(dbName);

	  }

	 /**
	  * Any failure from CalraRel.openRecordStore is rethrown as a plain Exception whose message
	  * names the store and the cause.
	  */
	 private static synchronized RecordStore openStore(String dbName) throws Exception {

	    if (dbName != null) {

	    } else {

	      new IllegalArgumentException("openRMSStore(null)");

	    }

	    RecordStore rs = null;

	    String errorMsg = null;

	    try {

	      rs = CalraRel.openRecordStore(dbName, true, 0, false, "aj");

	    } catch (Exception e) {

	      errorMsg = e.toString();

	    }

	    if (errorMsg != null) {

	      throw new Exception("openRecordStore[table:" + dbName + "] fail>>" + errorMsg);

	    }

	    return rs;

	  }

	 /**
	  * Throws IllegalArgumentException for null; every caller checks for null before calling.
	  */
	 private static synchronized void closeStore(RecordStore store) throws RecordStoreNotOpenException, RecordStoreException {

	    if (store != null) {

	      store.closeRecordStore();

	    } else {

	      throw new IllegalArgumentException("closeRMS(null)");

	    }

	  }

	 // Keeps a 3072-byte reserve free in the store

	 private static synchronized boolean hasRoom(RecordStore store, int size) throws RecordStoreNotOpenException {

	    boolean pass = false;

	    if (store != null) {

	      // With 4000 bytes free, a 900-byte write passes (4000 > 3972), but a 1000-byte one fails
	      // (4000 > 4072 is false).
	      pass = (store.getSizeAvailable() > size + 3072);

	    } else {

	      throw new IllegalArgumentException("checkRMSAvailableSize(aRS=null)");

	    }

	    return pass;

	  }

	  private static synchronized byte[] readRecord(RecordStore store, int recordId) throws RecordStoreException {

	      return store.getRecord(recordId);

	  }

	  private static synchronized void appendRecord(RecordStore store, byte[] data) throws RecordStoreException {

	      // addRecord assigns the record's id itself, so the first record in an empty store gets
	      // id 1.
	      store.addRecord(data, 0, data.length);

	  }

	  private static synchronized void writeRecord(RecordStore store, byte[] data, int recordId) throws RecordStoreException {

	      // setRecord needs an id that already exists; otherwise it throws, and the caller's catch
	      // turns that into false.
	      store.setRecord(recordId, data, 0, data.length);

	  }

	  /**
	   * Closes the store before deleteRecordStore, because RMS will not delete a store that is
	   * still open. Only a failed delete returns false; errors while opening or enumerating are
	   * ignored.
	   */
	  public static synchronized boolean deleteStore(String dbName) {

	    if (dbName == null) {

	      return false;

	    }

	    RecordStore store = null;

	    try {

	      store = openStore(dbName);

	      if (store != null) {

	        RecordEnumeration re = store.enumerateRecords(null, null, false);

	        if (re != null) {

	          int num = re.numRecords();

	          for (int i = 0; i < num; i++) {

	            re.nextRecordId();

	          }

	        }

	      }

	    } catch (Exception ignore) {

	    } finally {

	      if (store != null) {

	        try {

	          closeStore(store);

	        } catch (RecordStoreNotOpenException e) {

	        } catch (RecordStoreException e) {

	        } catch (IllegalArgumentException e) {

	        }

	      }

	    }

	    try {

	      CalraRel.deleteRecordStore(dbName, "aj");

	    } catch (Exception e) {

	      return false;

	    }

	    return true;

	  }

	 // Adds the first record or overwrites the one with the highest id

	 private static synchronized boolean writeBytes(String dbName, byte[] data, boolean clear) {

	    // keys[2] is reserved for cache entries, so no blob can overwrite it.
	    if (isNotMain(dbName)) {

	    } else {

	      return false;

	    }

	    if (data != null) {

	    } else {

	      return false;

	    }

	    boolean success = false;

	    boolean deleted = false;

	    // Deleting first means the write starts on an empty store and leaves exactly one record.
	    if (clear) {

	      deleted = deleteStore(dbName);

	    }

	    // If clear is set but deletion failed, nothing is written and the method returns false.
	    if (!clear || (clear && deleted)) {

	      RecordStore store = null;

	      try {

	        store = openStore(dbName);

	        // A store without room writes nothing and leaves success false.
	        if (store != null && hasRoom(store, data.length)) {

	          RecordEnumeration re = store.enumerateRecords(null, null, false);

	          if (re != null) {

	            int num;

	            if ((num = re.numRecords()) == 0) {

	              appendRecord(store, data);

	            } else {

	              // RMS ids start at 1, so starting at 0 lets any existing record raise maxId.
	              int maxId = 0;

	              for (int i = 0; i < num; i++) {

	                maxId = Math.max(maxId, re.nextRecordId());

	              }

	              writeRecord(store, data, maxId);

	            }

	          }

	          success = true;

	        }

	      } catch (Exception ignore) {

	      } finally {

	        if (store != null) {

	          try {

	            closeStore(store);

	          } catch (RecordStoreNotOpenException e) {

	          } catch (RecordStoreException e) {

	          } catch (IllegalArgumentException e) {

	          }

	        }

	      }

	    }

	    return success;

	  }

	 // Reads the record with the highest id

	 private static synchronized byte[] readBytes(String dbName) {

	    // Refuses keys[2] and returns null, the same as for any read failure.
	    if (isNotMain(dbName)) {

	    } else {

	      return null;

	    }

	    RecordStore store = null;

	    byte[] buffer = null;

	    try {

	      store = openStore(dbName);

	      if (store != null) {

	        RecordEnumeration re = store.enumerateRecords(null, null, false);

	        if (re != null) {

	          int num = re.numRecords();

	          // Stays -1 when the store is empty, so buffer stays null.
	          int recordId = -1;

	          for (int i = 0; i < num; i++) {

	            recordId = Math.max(recordId, re.nextRecordId());

	          }

	          if (recordId != -1) {

	            buffer = readRecord(store, recordId);

	          }

	        }

	      }

	    } catch (Exception ignore) {

	    } finally {

	      if (store != null) {

	        try {

	          closeStore(store);

	        } catch (RecordStoreNotOpenException e) {

	        } catch (RecordStoreException e) {

	        } catch (IllegalArgumentException e) {

	        }

	      }

	    }

	    return buffer;

	  }

	  /**
	   * Writes the whole table to keys[2], replacing everything stored there before.
	   */
	  public static synchronized boolean saveEntries(Hashtable entries) {

	    return saveEntries(keys[2], entries);

	  }

	 private static synchronized boolean saveEntries(String dbName, Hashtable entries) {

	    // Only keys[2] is accepted here, the reverse of writeBytes.
	    if (!isNotMain(dbName)) {

	    } else {

	      return false;

	    }

	    // An empty table returns before any deletion, so the entries already stored stay.
	    if (entries == null || entries.size() == 0) {

	      return false;

	    }

	    boolean success = false;

	    // The store is wiped before the room check, so if the check fails below, the store is left
	    // empty.
	    boolean deleted = deleteStore(dbName);

	    if (deleted) {

	      RecordStore store = null;

	      try {

	        store = openStore(dbName);

	        if (store != null) {

	          // Counts only the byte[] payloads, not keys or fixed fields, so the room check
	          // covers the data alone.
	          int totalSize = 0;

	          Enumeration e = entries.elements();

	          if (e != null) {

	            while (e.hasMoreElements()) {

	              CacheEntry entry = (CacheEntry) e.nextElement();

	              if (entry.data instanceof byte[]) {

	                totalSize += ((byte[]) entry.data).length;

	              }

	            }

	          }

	          boolean pass = hasRoom(store, totalSize);

	          if (pass && (e = entries.keys()) != null) {

	            String key;

	            byte[] buffer;

	            while (e.hasMoreElements()) {

	              key = (String) e.nextElement();

	              // Each entry becomes its own record, with its table key stored inside the
	              // record.
	              buffer = encodeEntry((CacheEntry) entries.get(key), key);

	              // A null buffer from encodeEntry makes addRecord throw, which ends the loop with
	              // success false; records already added stay.
	              appendRecord(store, buffer);

	            }

	            success = true;

	          }

	        }

	      } catch (Exception ignore) {

	      } finally {

	        if (store != null) {

	          try {

	            closeStore(store);

	          } catch (RecordStoreNotOpenException e) {

	          } catch (RecordStoreException e) {

	          } catch (IllegalArgumentException e) {

	          }

	        }

	      }

	    }

	    return success;

	  }

	 /**
	  * Writes the key, name, description, stamp text, stamp time, size, state, enabled and kind,
	  * then the payload length and payload; parseEntry reads them back in this order.
	  */
	 private static byte[] encodeEntry(CacheEntry entry, String key) {

	    byte[] result = null;

	    ByteArrayOutputStream baos = null;

	    DataOutputStream dos = null;

	    try {

	      baos = new ByteArrayOutputStream();

	      dos = new DataOutputStream(baos);

	      dos.writeUTF(key);

	      dos.writeUTF(entry.name);

	      dos.writeUTF(entry.description);

	      // stamp must hold a String at index 0 and a Long at index 1; otherwise the cast throws
	      // and the result is null.
	      dos.writeUTF((String) entry.stamp[0]);

	      dos.writeLong(((Long) entry.stamp[1]).longValue());

	      dos.writeInt(entry.size);

	      dos.writeByte(entry.state);

	      dos.writeBoolean(entry.enabled);

	      dos.writeByte(entry.kind);

	      // Entries in state 1 are stored without their data

	      byte[] payload;

	      if (entry.data != null && entry.data instanceof byte[] && entry.state != 1) {

	        payload = (byte[]) entry.data;

	      } else {

	        // entry is the live object from the caller's table, so its data is cleared there too.
	        entry.data = null;

	        // A single zero byte stands in for the data, so parseEntry reads back a one-byte
	        // payload for these entries.
	        payload = new byte[1];

	      }

	      dos.writeInt(payload.length);

	      dos.write(payload, 0, payload.length);

	      result = baos.toByteArray();

	    } catch (Exception e) {

	    } finally {

	      if (dos != null) {

	        try {

	          dos.close();

	        } catch (IOException ioe) {

	        }

	      }

	      if (baos != null) {

	        try {

	          baos.close();

	        } catch (IOException ioe) {

	        }

	      }

	    }

	    return result;

	  }

	  /**
	   * Returns null when no record carries the key or the store cannot be read.
	   */
	  public static synchronized CacheEntry loadEntry(String key) {

	    return loadEntry(keys[2], key);

	  }

	 private static synchronized CacheEntry loadEntry(String dbName, String key) {

	    if (!isNotMain(dbName)) {

	    } else {

	      return null;

	    }

	    // Keys rejected by AppConfig.isInvalidKey return null before the store is opened.
	    if (AppConfig.isInvalidKey(key)) {

	      return null;

	    }

	    CacheEntry entry = null;

	    RecordStore store = null;

	    byte[] buffer;

	    Object[] array;

	    try {

	      store = openStore(dbName);

	      if (store != null) {

	        RecordEnumeration re = store.enumerateRecords(null, null, false);

	        if (re != null) {

	          while (re.hasNextElement()) {

	            buffer = re.nextRecord();

	            array = AppConfig.decodeEntry(buffer, 0);

	            // There is no break, so scanning continues and, if two records share a key, the
	            // last match wins.
	            if (key.equals(array[0])) {

	              // Passing null builds a fresh CacheEntry without adding it to any table.
	              entry = parseEntry(buffer, null);

	            }

	          }

	        }

	      }

	    } catch (Exception ignore) {

	    } finally {

	      if (store != null) {

	        try {

	          closeStore(store);

	        } catch (RecordStoreNotOpenException e) {

	        } catch (RecordStoreException e) {

	        } catch (IllegalArgumentException e) {

	        }

	      }

	    }

	    return entry;

	  }

	  public static synchronized boolean loadEntries(Hashtable entries) {

	    return loadEntries(keys[2], entries);

	  }

	 private static synchronized boolean loadEntries(String dbName, Hashtable entries) {

	    // Like saveEntries, this accepts only keys[2].
	    if (!isNotMain(dbName)) {

	    } else {

	      return false;

	    }

	    if (entries == null) {

	      return false;

	    }

	    RecordStore store = null;

	    boolean success = false;

	    try {

	      store = openStore(dbName);

	      if (store != null) {

	        RecordEnumeration re = store.enumerateRecords(null, null, false);

	        if (re != null) {

	          while (re.hasNextElement()) {

	            // parseEntry catches its own errors, so a record that fails to parse is skipped
	            // and the loop goes on.
	            parseEntry(re.nextRecord(), entries);

	          }

	          // Also true for an empty store, in which case the table is unchanged.
	          success = true;

	        }

	      }

	    } catch (Exception ignore) {

	    } finally {

	      if (store != null) {

	        try {

	          closeStore(store);

	        } catch (RecordStoreNotOpenException e) {

	        } catch (RecordStoreException e) {

	        } catch (IllegalArgumentException e) {

	        }

	      }

	    }

	    return success;

	  }

	 // Entries already in the table only get their data replaced; others are created and added

	 private static CacheEntry parseEntry(byte[] buffer, Hashtable entries) {

	    ByteArrayInputStream bais = null;

	    DataInputStream dis = null;

	    CacheEntry entry = null;

	    try {

	      bais = new ByteArrayInputStream(buffer);

	      dis = new DataInputStream(bais);

	      String key = dis.readUTF();

	      String name = dis.readUTF();

	      String description = dis.readUTF();

	      String stampText = dis.readUTF();

	      long stampTime = dis.readLong();

	      int size = dis.readInt();

	      byte state = dis.readByte();

	      boolean enabled = dis.readBoolean();

	      byte kind = dis.readByte();

	      byte[] payload = new byte[dis.readInt()];

	      dis.read(payload);

	      if (entries != null && entries.containsKey(key)) {

	        // Updated in place, so anything else holding this object sees the new data, while its
	        // name, state and other fields keep their in-memory values.
	        entry = (CacheEntry) entries.get(key);

	        entry.data = payload;

	      } else {

	        entry = new CacheEntry();

	        entry.name = name;

	        entry.description = description;

	        // Rebuilds stamp in the String and Long shape that encodeEntry casts to.
	        entry.stamp = new Object[] { stampText, new Long(stampTime) };

	        entry.size = size;

	        entry.state = state;

	        entry.enabled = enabled;

	        entry.kind = kind;

	        entry.data = payload;

	        // With a null table, the new entry is only returned.
	        if (entries != null) {

	          entries.put(key, entry);

	        }

	      }

	    } catch (Exception e) {

	    } finally {

	      if (dis != null) {

	        try {

	          dis.close();

	        } catch (IOException ioe) {

	        }

	      }

	      if (bais != null) {

	        try {

	          bais.close();

	        } catch (IOException ioe) {

	        }

	      }

	    }

	    return entry;

	  }

	    /**
	     * Sets every static field, keys and featureFlags included, back to its initializer value
	     * and reports the class load to CalraRel again. Unlike clearAll, it leaves Browser2,
	     * OptionTable and UsageStats alone and sets currentLevel to -1.
	     */
	    public static void staticClinitSuperClone() { CalraRel.classLoaded("aj"); keys = new String[]{"A", "B", "G", "D", "E", "F"}; lastLevel = 0; lives = 3; volume = 3; difficulty = 0; soundMode = 1; imageQuality = 4; vibration = 0; language = 1; density = 1; fontSize = 1; firstRun = true; debugMode = false; brightness = 2; hintLevel = 0; scoreMode = 0; currentLevel = -1; controlScheme = 0; rotation = 1; animationsEnabled = true; showHelp = true; speed = 0; mode = 1; layout = 0; ratingShown = true; networkEnabled = true; tilt = 0; lastSync = 0L; ttlMillis = 86400000L; featureFlags = new boolean[]{true, true, true, false, false}; maxSlots = 30; switches = 0; extraB = 0; }

    /**
     * Sets every field except keys to zero, false or null; featureFlags becomes null, so code
     * indexing it throws NullPointerException until staticClinitSuperClone restores it.
     */
    public static void staticSuperCleaningRoutine() { lastLevel = 0; lives = 0; volume = 0; difficulty = 0; soundMode = 0; imageQuality = 0; vibration = 0; language = 0; density = 0; fontSize = 0; firstRun = false; debugMode = false; brightness = 0; hintLevel = 0; scoreMode = 0; currentLevel = 0; controlScheme = 0; rotation = 0; animationsEnabled = false; showHelp = false; speed = 0; mode = 0; layout = 0; ratingShown = false; networkEnabled = false; tilt = 0; lastSync = 0L; ttlMillis = 0L; featureFlags = null; maxSlots = 0; switches = 0; extraB = 0; }
}
