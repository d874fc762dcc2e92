package unnamed;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * Holds either an Image or raw bytes with a width, height and the long t, plus a dirty flag.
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
  CachedGlyph(Image i_, long t_) // Wraps an Image, taking its size
  {
    image = i_;
    timestamp = t_;
    w = (short) image.getWidth();
    h = (short) image.getHeight();
  }

  /**
   * The given width and height are stored as is; d is not checked against them.
   */
  CachedGlyph(byte[] d_, long t_, short w_, short h_) // Wraps raw bytes with the given size
  {
    data = d_;
    timestamp = t_;
    w = w_;
    h = h_;
  }

  public static void staticClinitSuperClone()
  {
    CalraRel.classLoaded("bx");
  }

  public static void staticSuperCleaningRoutine()
  {
  }
}
