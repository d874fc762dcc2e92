/*
 * Wraps an input stream in one of two modes, chosen by which constructor is used. Limited mode
 * passes reads through while a byte budget lasts and throws EOFException once it is spent.
 * Buffered mode reads ahead from the source in 512-byte chunks and counts every byte pulled from
 * the source in totalRead. close adds that count to Browser2.totalBytesRead and negates it, so a
 * second close does not count the bytes again. Limited mode never touches totalRead, so it adds
 * nothing to the shared total.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import calrarel.CalraRel;

public final class LimitedInputStream extends InputStream
{
  /**
   * 1 is limited mode, set only by the two-argument constructor; 0 is buffered mode.
   */
  private byte mode = 0;

  /**
   * In limited mode this is the number of bytes still allowed; in buffered mode it is the number
   * of unread bytes in buffer from bufferPos onward.
   */
  public int remaining = 0;

  private int bufferPos = 0;

  private byte[] buffer = null;

  private InputStream source = null;

  /**
   * Positive while bytes are counted; negated by close as a mark that they were added to the
   * shared total.
   */
  public int totalRead = 0;

  /**
   * Set to 512 at class load and by staticClinitSuperClone, and set to 0 by
   * staticSuperCleaningRoutine; the buffered constructor sizes its buffer from the value current
   * at that moment.
   */
  private static int BUFFER_SIZE;

  static
  {
    CalraRel.classLoaded("q");
    BUFFER_SIZE = 512;
  }

  public LimitedInputStream(InputStream source, int limit)
  { 
    this.remaining = limit;
    this.source = source;
    this.mode = 1;
  }

  public LimitedInputStream(InputStream source)
  {
    this.remaining = 0;
    this.buffer = new byte[BUFFER_SIZE]; 
    this.source = source;
  }

  public final int read()
    throws IOException 
  {
    if (mode == 1)
    {
      if (remaining <= 0) {
        throw new EOFException();
      }
      remaining -= 1;
      return source.read();
    }
    if (remaining <= 0)
    {
      bufferPos = 0;
      // Refills when the buffer is drained. For example, a source read of 200 sets remaining to
      // 200 and bufferPos to 0, and the next 200 calls return buffer[0] through buffer[199].
      remaining = source.read(buffer, 0, BUFFER_SIZE);
      if (remaining > 0) {
        totalRead += remaining; 
      }
      if (remaining < 0) {
          return -1;
      }
    }
    remaining -= 1;
    // The mask maps a signed byte to 0..255, so a data byte of 0xFF comes back as 255 and is not
    // mistaken for the end-of-stream -1.
    return buffer[(bufferPos++)] & 0xFF; 
  }

  public final int read(byte[] bytes, int offset, int length)
    throws IOException
  {
      int n = 0;
      if (mode == 1) {
          // As read(): reading past the limit throws EOFException; a read takes no more than is left.
          if (remaining <= 0 && length > 0) {
              throw new EOFException();
          }
          n = source.read(bytes, offset, Math.min(length, remaining));
          remaining -= n;
          return n;
      } 
      int copied = 0;

      // Drains buffered bytes first. With remaining at 100 and length at 300, 100 bytes come from
      // the buffer and the other 200 are read straight from the source, bypassing the buffer.
      if (remaining > 0) { 
          copied = Math.min(remaining, length);
          System.arraycopy(buffer, bufferPos, bytes, offset, copied);
          remaining -= copied;
          bufferPos += copied;
          offset += copied;
          length -= copied;
      } 
      // Keeps reading until the request is filled or the source ends; at the end it returns the
      // partial count, or -1 only when nothing at all was copied.
      while (length > 0)
      {
          n = source.read(bytes, offset, length);
          if (n < 0)
          {
              if (copied == 0)
                  return -1;
              return copied;
          } 
          // Only bytes read directly from the source are added here; bytes drained from the buffer
          // were already counted when the buffer was filled.
          totalRead += n;
          copied += n;
          offset += n;
          length -= n;
      }
      return copied;
  }

  public final boolean markSupported() {
    return false;
  }

  public final void close()
    throws IOException
  {
    super.close();
    if (totalRead > 0)
    {
      Browser2.totalBytesRead += totalRead;
      // After negation totalRead is zero or below, so a repeated close skips the addition above.
      totalRead = -totalRead; 
    }
    if (source != null) {
      source.close();
    }
    source = null;
    buffer = null;
  }

  public static void staticClinitSuperClone()
  {
    CalraRel.classLoaded("q");
    BUFFER_SIZE = 512;
  }

  public static void staticSuperCleaningRoutine()
  {
    BUFFER_SIZE = 0;
  }
}
