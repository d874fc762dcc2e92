package unnamed;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * Holds either an Image or raw bytes with a width, height and the long timestamp, plus a dirty flag.
 */
final class CachedGlyph
{
  Image image;
  byte[] data;
  long timestamp;
  boolean dirty = false;
  short w;
  short h;

  static
  {
    CalraRel.classLoaded("bx");
  }

  /**
   * Width and height are read from the image at construction.
   */
  CachedGlyph(Image img, long time) // Wraps an Image, taking its size
  {
    image = img;
    timestamp = time;
    w = (short) image.getWidth();
    h = (short) image.getHeight();
  }

  /**
   * The given width and height are stored as is; data is not checked against them.
   */
  CachedGlyph(byte[] bytes, long time, short width, short height) // Wraps raw bytes with the given size
  {
    data = bytes;
    timestamp = time;
    w = width;
    h = height;
  }

  public static void staticClinitSuperClone()
  {
    CalraRel.classLoaded("bx");
  }

  public static void staticSuperCleaningRoutine()
  {
  }
}
