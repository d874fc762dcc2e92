/*
 * Saves one record of typed fields to a data stream and restores it again. writeTo and readFrom
 * walk the same fixed order: the two type bytes, byte arrays through Config, strings through UTF,
 * the two ints, the item rows, booleans, the history vector, the attribute table and the seed. The
 * constructors set the type and, only for types 3 and 41, create the history vector and attribute
 * table.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import calrarel.CalraRel;

public final class SaveState {

	byte			type				= -1;
	byte			subtype				= -1;
	
	byte[]			keyData				= null;
	byte[]			valueData			= null;
	String			name				= null;
	byte[]			extra				= null;
	String			title				= null;
	
	int				level				= -1;
	int				score				= -1;
	byte[]			slots				= null;
	byte[]			extras				= null;
	
	Vector			items				= null;
	
	boolean			active				= false;
	boolean			locked				= false;
	
	Vector			history				= null;
	Hashtable		attributes			= null;
	
	/**
	 * Starts as eight bytes, but readFrom replaces it with an array of whatever length was stored.
	 */
	byte[]			seed				= new byte[8];
	boolean			visited				= false;
	boolean			dirty				= false;
	boolean			hidden				= false;
	boolean			enabled				= false;

	static {
		CalraRel.classLoaded("ax");
	}

	public SaveState(byte type) {
		this.type = type;
		initCollections();
	}
	
	public SaveState(byte type, byte subtype) {
		this.type = type;
		this.subtype = subtype;
		initCollections();
	}
	
	/**
	 * Any field added or moved here must be moved the same way in readFrom, since neither side
	 * writes field names.
	 */
	public final void writeTo(DataOutputStream out) throws IOException {
		out.writeByte(type);
		out.writeByte(subtype);
		Config.writeBytes(out, keyData);
		Config.writeBytes(out, valueData);
		out.writeUTF(AppConfig.orEmpty(name));
		Config.writeBytes(out, extra);
		out.writeUTF(AppConfig.orEmpty(title));
		out.writeInt(level);
		out.writeInt(score);
		Config.writeBytes(out, slots);
		Config.writeBytes(out, extras);
		
		// The count is cast to a byte, so readFrom rebuilds rows only when this byte comes out
		// positive.
		byte rowCount = items == null ? (byte)0 : (byte)items.size();
		Object firstRow;
		// Rows are only written when the list holds Object[] rows.
		if (items == null || items.size() <= 0 || ((firstRow = items.elementAt(0)) != null && firstRow instanceof Object[])) {
			out.writeByte(rowCount);
			
			for (int i = 0; items != null && i < rowCount; i++) {
				Object[] itemRow = (Object[])items.elementAt(i);
				out.writeByte(itemRow == null ? 0 : itemRow.length);
				
				for (int j = 0; j < itemRow.length; j++) {
					// Each cell is preceded by a tag byte. For example, the row {"a", TRUE} is
					// written as 2, then 4 with "a", then 13 with true.
					if (itemRow[j] instanceof String) {
						out.writeByte(4);
						out.writeUTF(AppConfig.orEmpty((String)itemRow[j]));
					} else if (itemRow[j] instanceof byte[]) {
						out.writeByte(5);
						Config.writeBytes(out, (byte[])itemRow[j]);
					} else if (itemRow[j] instanceof Boolean) {
						out.writeByte(13);
						out.writeBoolean(((Boolean)itemRow[j]).booleanValue());
					} else {
						out.writeByte(-1);
					}
				}
			}
		} else {
			// A zero count keeps the later fields where readFrom expects them, and it reads back
			// as an empty list.
			out.writeByte(0);
		}
		
		out.writeBoolean(active);
		out.writeBoolean(locked);
		Config.writeVector(out, history);
		Config.writeHashtable(out, attributes);
		Config.writeBytes(out, seed);
		out.writeBoolean(visited);
		out.writeBoolean(dirty);
		out.writeBoolean(hidden);
		out.writeBoolean(enabled);
	}
	
	public final void readFrom(DataInputStream in) throws IOException {
		type = in.readByte();
		subtype = in.readByte();
		keyData = Config.readBytes(in);
		valueData = Config.readBytes(in);
		name = in.readUTF();
		extra = Config.readBytes(in);
		title = in.readUTF();
		
		level = in.readInt();
		score = in.readInt();
		
		slots = Config.readBytes(in);
		extras = Config.readBytes(in);
		
		byte rowCount;
		// A count of zero or below leaves items as a new empty Vector rather than null.
		if ((rowCount = in.readByte()) > 0) {
			Vector itemsList = new Vector(rowCount);
			for (int i = 0; i < rowCount; i++) {
				Object[] itemRow = new Object[in.readByte()];
				
				for (int j = 0; j < itemRow.length; j++) {
					byte fieldType;
					if ((fieldType = in.readByte()) == 4) {
						itemRow[j] = in.readUTF();
					} else if (fieldType == 5) {
						itemRow[j] = Config.readBytes(in);
					} else if (fieldType == 13) {
						itemRow[j] = new Boolean(in.readBoolean());
					} else if (fieldType == -1) {
						// Tag -1 comes back as a plain Object, so the value of a cell with an
						// unknown type is not kept.
						itemRow[j] = new Object();
					}
				}
				itemsList.addElement(itemRow);
			}
			items = itemsList;
		} else {
			items = new Vector();
		}
		
		active = in.readBoolean();
		locked = in.readBoolean();
		
		history = Config.readVector(in);
		attributes = Config.readHashtable(in);
		seed = Config.readBytes(in);
		
		visited = in.readBoolean();
		dirty = in.readBoolean();
		hidden = in.readBoolean();
		enabled = in.readBoolean();
	}
	
	/**
	 * Types other than 3 and 41 leave history and attributes null until readFrom fills them.
	 */
	private void initCollections() {
		if (type == -1) return;
		
		if (type == 3 || type == 41) {
			history = new Vector(3);
			attributes = new Hashtable();
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("ax");
	}

	public static void staticSuperCleaningRoutine() {}
}
