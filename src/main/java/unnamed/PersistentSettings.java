/*
 * Keeps the app's settings in static fields and moves them to and from record 1 of a record store.
 * load() runs on each call until one stored record is parsed, and it maps formats 0 to 4 onto the
 * format 5 layout by skipping fields the older formats lack. save() always writes format 5 and
 * replaces the whole store. The record holds fixed-width fields, strings each led by their hash,
 * an option byte, an optional session counter, a counted list of key entries whose values are
 * space padded and encrypted with Clock.crypt, and the last version string. The entries table is
 * shared with saveField, getEntry and hasEntry, and the two static routines reset the stored
 * fields either to defaults or to zero and null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;

/**
 * Persistent user settings backed by RecordStore.
 * All settings fields are static for global access.
 */
public final class PersistentSettings {

    static {
        CalraRel.classLoaded("df");
    }

    public static byte soundLevel = 1;
    public static byte fontSize = 0;
    public static boolean zoomSet = false;
    public static boolean keepAwake = false;
    public static boolean musicEnabled = false;
    /**
     * Private settings that only travel through load() and save(); touchKeys is stored only while
     * touch input is on.
     */
    private static boolean touchKeys = true;
    private static boolean pauseOnCall = false;
    private static boolean autoSave = true;

    public static byte migrationFlags = 0;   // Bit 0: set when an older format was loaded
    public static byte optionFlags = 0;      // Bit 3: both entry values are stored encrypted
    private static byte lastSlot = 0;
    private static byte maxSlots = 3;

    public static byte speed = 2;
    public static byte difficulty = 2;
    public static byte layout = 1;
    public static byte language = 1;
    public static byte theme = 1;
    public static byte fontZone = 1;
    private static long lastPlayTime = 0;
    private static long totalPlayTime = 0;
    public static long bestScore = 0;

    public static String playerName = "";
    public static String nickname = "";
    public static String lastVersion = "";
    /**
     * Must stay non-null for setUserAgent, which compares against it.
     */
    public static String userAgent = Strings.get(104);
    public static String clientId;
    public static String token;
    public static String region;
    private static byte extraFlags = 0;

    // Settings that THJava reads and writes and that the stored record does not hold.
    /** The gateway server, as host or host:port. */
    public static String serverHost = null;
    public static String sessionKey = "";
    public static String privateDataId = null;
    public static byte connectionMode = 0;
    public static byte exitMode = 0;
    public static byte upgradeFlag = 0;
    public static byte setupStep = 0;
    public static byte retryCount = 0;
    public static int version = 0;
    public static int videoLevel = 0;
    public static long reminderTime = 0L;
    public static boolean useBackBuffer = false;

    public static boolean loaded = false;
    /**
     * Format of the last loaded record. A stored version above 5 becomes 0, and save() raises it
     * to 5 only when Canvas2.data is set.
     */
    static int formatVersion = 0;
    static String[] recentNames = null;

    /**
     * Maps a key string to its Pair. It is made on the first saveField call, and while it is null
     * save() writes an entry count of 0.
     */
    static Hashtable entries = null;

    /**
     * From format 2 on, each string is preceded by an int hash and is kept only when its hashCode
     * matches. Format 1 has no hash and keeps every value, while format 0 reads no hash and keeps
     * a value only when its hashCode is zero. A rejected value still uses up its bytes, and
     * fallback is returned in its place.
     */
    private static String readVersionedString(DataInputStream stream, String fallback) throws IOException {
        int hash = formatVersion > 1 ? stream.readInt() : 0;
        String value = stream.readUTF();
        if (formatVersion == 1 || (value != null && value.hashCode() == hash)) {
            return value;
        }
        return fallback;
    }

    /**
     * Load settings from RecordStore.
     * Handles format versioning and migration of old save data.
     */
    static final void load() {
        // Runs only while loaded is false. loaded is set only after a record is fully parsed, so
        // an empty store or a failed read lets a later call try again.
        if (!loaded) {
            // Wider screens default to font zone 3 with the zoom set; a stored record overrides
            // both.
            if (THJava.instance.getCanvas().width > 176) {
                fontZone = 3;
                zoomSet = true;
            }
            RecordStore recordStore = null;
            try {
                recordStore = CalraRel.openRecordStore("propertiesus", true, "df");
                // An empty store leaves every default in place.
                if (recordStore.getNumRecords() > 0) {
                    DataInputStream input = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
                    int storedVersion = input.readInt();
                    // Each formatVersion up to 4 turns storedVersion into 5 below. For example, a
                    // stored 7 becomes format 0: it is parsed as format 5 without difficulty,
                    // fontSize, layout, region or the option byte, and it is marked as migrated.
                    formatVersion = storedVersion > 5 ? 0 : storedVersion;

                    // Formats 1 to 3 set the SettingsStore flags
                    if (formatVersion == 1 || formatVersion == 2 || formatVersion == 3) {
                        storedVersion = 5;
                        SettingsStore.historyDirty = true;
                        SettingsStore.favoritesDirty = true;
                        SettingsStore.feedsDirty = true;
                    }

                    // Formats up to 4 are read as format 5 and marked as migrated
                    if (formatVersion <= 4) {
                        storedVersion = 5;
                        migrationFlags = (byte)(migrationFlags | 1);
                    }

                    if (storedVersion == 5) {
                        // Format 1 stored the sound level as a boolean
                        if (formatVersion == 1) {
                            // A stored true gives level 0 and false gives level 1.
                            soundLevel = input.readBoolean() ? (byte)0 : (byte)1;
                        } else {
                            soundLevel = input.readByte();
                        }

                        zoomSet = input.readBoolean();
                        musicEnabled = input.readBoolean();

                        // Stored only when touch input is on
                        if (THJava.touchInput) {
                            // This must match the same check in save(); reading with touch input
                            // set differently from when the record was written shifts every later
                            // field by one byte.
                            touchKeys = input.readBoolean();
                        }

                        pauseOnCall = input.readBoolean();
                        autoSave = input.readBoolean();
                        lastSlot = input.readByte();
                        maxSlots = input.readByte();
                        speed = input.readByte();

                        // Difficulty appears from format 2, and fontSize and layout from format 3;
                        // older records keep the defaults.
                        if (formatVersion > 1) {
                            difficulty = input.readByte();
                        }
                        if (formatVersion > 2) {
                            fontSize = input.readByte();
                        }
                        if (formatVersion > 2) {
                            layout = input.readByte();
                            // Touch devices with pointer events reset a layout read from formats 3
                            // and 4 to 0.
                            if (THJava.touchInput && THJava.instance.getCanvas().hasPointerEvents()
                                && formatVersion < 5) {
                                layout = 0;
                            }
                        }

                        // The read order here must mirror the write order in save() field for
                        // field.
                        fontZone = input.readByte();
                        lastPlayTime = input.readLong();
                        totalPlayTime = input.readLong();
                        bestScore = input.readLong();
                        playerName = readVersionedString(input, playerName);
                        nickname = readVersionedString(input, nickname);
                        userAgent = readVersionedString(input, userAgent);
                        clientId = readVersionedString(input, clientId);
                        token = readVersionedString(input, token);
                        if (formatVersion > 1) {
                            region = readVersionedString(input, region);
                        }
                        // With no option byte, bit 3 is clear and each entry's first value is read
                        // as a plain hashed string.
                        optionFlags = formatVersion > 1 ? input.readByte() : 0;
                    } else {
                        SettingsStore.loadOnStart = false;
                    }

                    // save() writes the counter whenever trackSession is on, so both sides must
                    // agree on that flag.
                    if (THJava.trackSession && formatVersion > 2) {
                        Session.savedCounter = input.readLong();
                    }

                    language = input.readByte();
                    theme = input.readByte();
                    // Only bit 0 of the stored byte is merged in; other extraFlags bits are kept.
                    extraFlags = (byte)(extraFlags | (input.readByte() & 1));

                    // Stored entries
                    int count = input.readInt();
                    // These carry across iterations as fallbacks, so a string whose hash fails
                    // reuses the previous entry's key or value.
                    String key = "";
                    String oldValue = "";
                    String[] values = new String[2];

                    for (int i = 0; i < count; i++) {
                        key = readVersionedString(input, key);
                        for (int j = 0; j < 2; j++) {
                            // The second value is always encrypted, and the first only when
                            // optionFlags bit 3 is set. Each encrypted value is a length int and
                            // its bytes, decrypted in place and cut to the length Clock.crypt
                            // returns. Trailing spaces are then stripped, so a value saved as
                            // "abc" and padded to eight bytes reads back as "abc".
                            if (j != 0 || (optionFlags & 8) == 8) {
                                byte[] encoded = new byte[input.readInt()];
                                input.readFully(encoded);
                                byte[] decoded = new byte[Clock.crypt(encoded, 0, encoded.length, encoded, 0, false)];
                                System.arraycopy(encoded, 0, decoded, 0, decoded.length);
                                int trimLength = decoded.length - 1;
                                while (trimLength >= 0 && decoded[trimLength] == 32) {
                                    trimLength--;
                                }
                                values[j] = new String(decoded, 0, trimLength + 1);
                            } else {
                                oldValue = readVersionedString(input, oldValue);
                                values[j] = new String(oldValue);
                            }
                        }
                        new Pair(values[0], values[1], (byte) 2);
                        // A key met twice keeps the later pair.
                        saveField(key, values[0], values[1]);
                    }

                    lastVersion = readVersionedString(input, lastVersion);
                    input.close();
                    loaded = true;
                }
            } catch (Exception e) {}
            // Runs after a failure too; errors while closing are dropped.
            try {
                if (recordStore != null) recordStore.closeRecordStore();
            } catch (Exception e) {}
        }
    }

    /**
     * Save current settings to RecordStore.
     */
    static final void save() {
        // The record is built in memory first, so an exception before the delete below leaves the
        // stored settings as they were.
        RecordStore recordStore = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(512);
            DataOutputStream output = new DataOutputStream(bos);

            // Always writes format 5, so difficulty, fontSize and layout are written
            // unconditionally.
            output.writeInt(5);
            output.writeByte(soundLevel);
            output.writeBoolean(zoomSet);
            output.writeBoolean(musicEnabled);

            if (THJava.touchInput) {
                output.writeBoolean(touchKeys);
            }

            output.writeBoolean(pauseOnCall);
            output.writeBoolean(autoSave);
            output.writeByte(lastSlot);
            output.writeByte(maxSlots);
            output.writeByte(speed);
            output.writeByte(difficulty);
            output.writeByte(fontSize);
            output.writeByte(layout);
            output.writeByte(fontZone);
            output.writeLong(lastPlayTime);
            output.writeLong(totalPlayTime);
            output.writeLong(bestScore);

            // Null strings become empty here and stay that way in the fields, since hashCode and
            // writeUTF need a value.
            if (playerName == null) playerName = "";
            if (nickname == null) nickname = "";
            if (userAgent == null) userAgent = "";
            if (clientId == null) clientId = "";
            if (token == null) token = "";
            if (region == null) region = "";

            // Each string is preceded by its hash, checked when reading
            output.writeInt(playerName.hashCode()); output.writeUTF(playerName);
            output.writeInt(nickname.hashCode()); output.writeUTF(nickname);
            output.writeInt(userAgent.hashCode()); output.writeUTF(userAgent);
            output.writeInt(clientId.hashCode()); output.writeUTF(clientId);
            output.writeInt(token.hashCode()); output.writeUTF(token);
            output.writeInt(region.hashCode()); output.writeUTF(region);

            // Set before the byte is written, so later loads read encrypted first values, as this
            // save writes them.
            if ((optionFlags & 8) != 8) {
                optionFlags = (byte)(optionFlags | 8);
            }
            output.writeByte(optionFlags);
            if (THJava.trackSession) {
                output.writeLong(Session.savedCounter);
            }

            output.writeByte(language);
            output.writeByte(theme);
            output.writeByte(extraFlags & 1);

            // Entry values are padded with spaces to 8 bytes and encrypted
            if (entries != null) {
                // The entry count comes first. Then each key is written as its hash and the key,
                // followed by two values, each written as a length int and encrypted bytes.
                output.writeInt(entries.size());
                Enumeration keys = entries.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    Pair pair = (Pair) entries.get(key);
                    if (pair == null) continue;

                    output.writeInt(key.hashCode());
                    output.writeUTF(key);

                    for (int i = 0; i < 2; i++) {
                        byte[] strData = TextFont.toUtf8Bytes(i == 0 ? pair.first : pair.second);
                        // Pads to a multiple of 8 with spaces. A 5-byte value gets 3 spaces to
                        // make 8, a 13-byte value gets 3 to make 16, and an 8-byte or 0-byte value
                        // is left as is.
                        if (strData.length % 8 != 0) {
                            int padLen = 8 - strData.length % 8;
                            int newLen = strData.length + padLen;
                            byte[] padded = new byte[newLen];
                            System.arraycopy(strData, 0, padded, 0, newLen - padLen);
                            int pos = strData.length;
                            for (int pad = 0; pad < padLen; pad++) {
                                padded[pos++] = 32;
                            }
                            strData = padded;
                        }
                        // Encrypts in place; the padded length is what gets written.
                        Clock.crypt(strData, 0, strData.length, strData, 0, true);
                        output.writeInt(strData.length);
                        output.write(strData);
                    }
                }
            } else {
                output.writeInt(0);
            }

            // lastVersion is not replaced when null, so a null here throws and the catch below
            // drops the save before the store is deleted.
            output.writeInt(lastVersion.hashCode());
            output.writeUTF(lastVersion);
            output.flush();

            byte[] data = bos.toByteArray();
            output.close();
            try {
                // The store is deleted and rebuilt so that the settings always live in record 1, which
                // is the record load() reads.
                // It is deleted once the record is built, so that a failure before keeps the last
                // settings.
                CalraRel.deleteRecordStore("propertiesus", "df");
            } catch (Exception e) {}
            recordStore = CalraRel.openRecordStore("propertiesus", true, "df");
            recordStore.addRecord(data, 0, data.length);

            // Handle format upgrade side effects
            if (formatVersion < 5 && Canvas2.data != null) {
                SettingsStore.favoritesDirty = true;
                SettingsStore.feedsDirty = true;
                SettingsStore.historyDirty = true;
                THJava.pauseCleanup();
                formatVersion = 5;
            }

        } catch (Exception e) {}
        try {
            if (recordStore != null) recordStore.closeRecordStore();
        } catch (Exception e) {}
    }

    /**
     * Set the user agent and save when it changed.
     */
    static final void setUserAgent(String agent) {
        // Throws if userAgent is null, for example after staticSuperCleaningRoutine.
        if (!userAgent.equals(agent)) {
            // Saving only on a change means a repeated value does not rewrite the store.
            userAgent = agent;
            save();
        }
    }

    /**
     * Store a key-value pair in entries.
     */
    static final void saveField(String key, String value1, String value2) {
        // Creates the table on first use; an existing key is replaced.
        if (entries == null) {
            entries = new Hashtable();
        }
        Pair pair = new Pair(value1, value2, (byte) 2);
        entries.put(key, pair);
    }

    /**
     * Get entry by key.
     */
    static final Pair getEntry(String key) {
        // Null when there is no table or no such key.
        if (entries == null) return null;
        if (!entries.containsKey(key)) return null;
        return (Pair) entries.get(key);
    }

    /**
     * Check if entry exists.
     */
    static final boolean hasEntry(String key) {
        if (entries == null) return false;
        return entries.containsKey(key);
    }

    /**
     * Restores the initializer defaults and clears loaded so load() reads the store again.
     * clientId, token, region and the THJava-only fields keep their values.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("df");
        soundLevel = 1;
        fontSize = 0;
        zoomSet = false;
        keepAwake = false;
        musicEnabled = false;
        touchKeys = true;
        pauseOnCall = false;
        autoSave = true;
        migrationFlags = 0;
        optionFlags = 0;
        lastSlot = 0;
        maxSlots = 3;
        speed = 2;
        difficulty = 2;
        layout = 1;
        language = 1;
        theme = 1;
        fontZone = 1;
        lastPlayTime = 0L;
        totalPlayTime = 0L;
        bestScore = 0L;
        playerName = "";
        nickname = "";
        lastVersion = "";
        userAgent = Strings.get(104);
        extraFlags = 0;
        loaded = false;
        formatVersion = 0;
        recentNames = null;
        entries = null;
    }

    /**
     * Zeroes or nulls the stored fields rather than restoring defaults, so maxSlots becomes 0
     * instead of 3. The THJava-only fields are left alone.
     */
    public static void staticSuperCleaningRoutine() {
        soundLevel = 0;
        fontSize = 0;
        zoomSet = false;
        keepAwake = false;
        musicEnabled = false;
        touchKeys = false;
        pauseOnCall = false;
        autoSave = false;
        migrationFlags = 0;
        optionFlags = 0;
        lastSlot = 0;
        maxSlots = 0;
        speed = 0;
        difficulty = 0;
        layout = 0;
        language = 0;
        theme = 0;
        fontZone = 0;
        lastPlayTime = 0L;
        totalPlayTime = 0L;
        bestScore = 0L;
        playerName = null;
        nickname = null;
        lastVersion = null;
        userAgent = null;
        clientId = null;
        token = null;
        region = null;
        extraFlags = 0;
        loaded = false;
        formatVersion = 0;
        recentNames = null;
        entries = null;
    }
}
