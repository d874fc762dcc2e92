package unnamed;

import java.io.IOException;
import java.io.InputStream;

import calrarel.CalraRel;

/**
 * Reads a stream on its own thread (run) while the caller takes the bytes (readByte, readFully,
 * readInto). A packed stream starts with the header "FFLC01" (readHeader) and the length of its
 * data as a varint (readLength); prepare() instead reads totalSize plain bytes. The data after the
 * header is taken as it is stored: the code gives no other transform of it.
 */
public final class DataReader implements Runnable {
	/** A window kept from the last reader, so the next one need not allocate it again. */
	static byte[] buffer;

	/**
	 * The six bytes a packed stream must start with; any other byte there ends the read as an
	 * error.
	 */
	private static final byte[] HEADER = { 'F', 'F', 'L', 'C', '0', '1' };

	/** True while the reading thread fills the window. */
	boolean running;
	boolean readHeader = true;
	boolean readLength = true;
	int totalSize;
	int outputLength;
	/** The bytes not yet taken by the caller. */
	long remaining;
	private final InputStream in;
	private byte[] window;
	private int head;
	private int count;
	private boolean ended;
	private boolean packed = true;

	static {
		CalraRel.classLoaded("DataReader");
		buffer = null;
	}

	DataReader(InputStream in) {
		this.in = in;
	}

	/**
	 * Sets the reader up for totalSize plain bytes.
	 */
	final void prepare() {
		packed = false;
		readHeader = false;
		readLength = false;
		init();
	}

	/**
	 * Sets the reader up for a packed stream of outputLength bytes, unless the stream gives its
	 * own length.
	 */
	final void init() {
		synchronized (DataReader.class) {
			// Takes the kept window and clears it, so two readers never fill the same array. A new
			// window is 4096 bytes.
			window = buffer != null ? buffer : new byte[4096];
			buffer = null;
		}
		head = 0;
		count = 0;
		ended = false;
		running = true;
		remaining = packed ? outputLength : totalSize;
	}

	public final void run() {
		if (window == null) {
			init();
		}
		try {
			if (readHeader) {
				for (int i = 0; i < HEADER.length; i++) {
					if (in.read() != HEADER[i]) {
						throw new IOException("not a packed stream");
					}
				}
			}
			if (readLength) {
				outputLength = Canvas2.readVarInt(in);
			}
			// left counts the bytes still to read from the stream, while remaining counts the
			// bytes the caller has not taken.
			long left = packed ? outputLength : totalSize;
			synchronized (this) {
				remaining = left;
			}
			while (running && left > 0) {
				int free;
				int end;
				synchronized (this) {
					// The window is full, so this waits until readByte takes a byte or finish
					// stops the thread.
					while (running && count == window.length) {
						wait();
					}
					// Reads only up to the array end, so one read never wraps. Example: 4096
					// bytes, head 4000, count 50 gives end 4050 and free min(4046, 46) = 46.
					end = (head + count) % window.length;
					free = Math.min(window.length - count, window.length - end);
				}
				// Capped by left, so no byte past the data is read.
				int n = in.read(window, end, (int) Math.min(free, left));
				if (n < 0) {
					break;
				}
				left -= n;
				synchronized (this) {
					count += n;
					notifyAll();
				}
			}
		} catch (Exception e) {
		}
		// Reached on every exit (done, stopped, end of stream or error), so waiters in atEnd
		// always wake.
		synchronized (this) {
			ended = true;
			notifyAll();
		}
	}

	/**
	 * The next byte, or -1 once the data has ended.
	 */
	final synchronized byte readByte() {
		if (atEnd()) {
			remaining = 0;
			return -1;
		}
		byte b = window[head];
		head = (head + 1) % window.length;
		count--;
		remaining--;
		notifyAll();
		return b;
	}

	/**
	 * Fills the array; bytes past the end of the data stay 0.
	 */
	final void readFully(byte[] data) {
		// atEnd is checked first, so readByte's -1 is never stored and the rest of the array keeps
		// its values.
		for (int i = 0; i < data.length && !atEnd(); i++) {
			data[i] = readByte();
		}
	}

	private synchronized boolean atEnd() {
		try {
			// Blocks until a byte is there or the thread has ended. An interrupt returns at once
			// with count as it is.
			while (count == 0 && !ended) {
				wait();
			}
		} catch (InterruptedException e) {
		}
		return count == 0;
	}

	/**
	 * Reads the whole of a packed stream's data into the array.
	 */
	final void readInto(byte[] data) {
		readFully(data);
	}

	/**
	 * Stops the reading thread and keeps the window for the next reader.
	 */
	final void finish() {
		boolean done;
		synchronized (this) {
			running = false;
			done = ended;
			notifyAll();
		}
		try {
			in.close();
		} catch (IOException e) {
		}
		// A window that the reading thread may still fill is not handed on.
		synchronized (DataReader.class) {
			// Only one window is kept; a second one is dropped.
			if (done && window != null && buffer == null) {
				buffer = window;
			}
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("DataReader");
		buffer = null;
	}

	public static void staticSuperCleaningRoutine() {
		buffer = null;
	}
}
