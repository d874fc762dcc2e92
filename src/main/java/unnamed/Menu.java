/*
 * Pop-up menu drawn over the canvas, with rows that can open submenus, vertical scrolling and a
 * draggable scroll thumb. A constructor sets the row height from the font, layout places the menu,
 * and adjustBounds keeps it on screen and, for a tall menu, creates the ProgressBar used as the
 * thumb. The adder methods go through insertItem, which widens the menu to fit each text. paint
 * draws the gradient background, the rows, the border and the thumb. The key, pointer and drag
 * handlers move selectedIndex and scrollOffset, and FIRE and RIGHT are passed to the selected
 * MenuItem. Open menus form a prevMenu chain that starts at Resources.rootMenu.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

final class Menu {
   /**
    * Backing array for the rows. Slots from itemCount upward are empty, and insertItem grows the
    * array by about a quarter when it is nearly full.
    */
   private MenuItem[] items;
   private int itemCount;
   private int posX;
   private int posY;
   /**
    * When set, paint replaces topColor, but only before the stripe image has been built.
    */
   private boolean highlighted;
   /**
    * Set by setWidth. It stops insertItem from widening the menu to fit text.
    */
   private boolean fixedWidth = false;
   /**
    * Width of "..." in the font of the menu initialized last. The field is static, so every menu
    * shares it.
    */
   private static int ellipsisWidth;
   int selectedIndex = 0;
   private int width = 0;
   /**
    * Height of all rows plus 2. Whenever it differs from viewHeight, the menu scrolls.
    */
   public int contentHeight = 0;
   /**
    * Next link in the chain of open menus that starts at Resources.rootMenu. The LEFT key walks
    * this chain.
    */
   public Menu prevMenu = null;
   public Menu parentMenu = null;
   /**
    * Visible height of the menu, which starts at two-thirds of the canvas height.
    */
   public int viewHeight;
   /**
    * How many pixels the rows are shifted up. It runs from 0 to contentHeight - viewHeight + 2.
    */
   private int scrollOffset;
   /**
    * Scroll thumb geometry: its top y, how far it moves for each row scrolled, and its height. All
    * three are scaled by viewHeight / contentHeight.
    */
   private int thumbY;
   private int thumbStep;
   private int thumbHeight;
   /**
    * Y at which the current drag began, or 0 when no drag is being tracked.
    */
   private int dragStartY;
   /**
    * Set only when adjustBounds finds the menu too tall for its view; paint draws it as the thumb.
    */
   private ProgressBar scrollBar;
   /**
    * Gradient strip built on the first paint and tiled by fillStripes. It is not rebuilt if the
    * size or colors change later.
    */
   private Image stripeImage;
   /**
    * Row height. It is static, so every menu shares the value set by the menu initialized last.
    */
   public static int itemHeight = 0;
   private int topColor;
   private int bottomColor;
   /**
    * True when a drag began on the thumb. False means it began on the rows, and the scroll
    * direction is then reversed.
    */
   private boolean draggingScrollBar;
   public TextFont customFont;
   /**
    * Bit 1 means a custom font with placement exactly as given. Bit 2 means a compact stripe
    * layout. Bit 4 means borderless.
    */
   private byte styleFlags;
   /**
    * Five-pixel-wide image handed to the scroll bars of custom-font menus.
    */
   private static Image gradientImage;
  
   static {
      CalraRel.classLoaded("cl");
      ellipsisWidth = 0;
      itemHeight = 0;
      gradientImage =
         Image.createRGBImage(
            new int[]{5921370, 4934475, 3750201, 2565927, 1579032}, 5, 1, false);
   }
   
   public Menu(int capacity, int x, int y, boolean highlighted) {
      // The view starts at two-thirds of the canvas height. initialize then sizes the rows and
      // lays the menu out.
      this.viewHeight = (THJava.instance.getCanvas().height << 1) / 3;
      this.scrollOffset = 0;
      this.thumbY = 0;
      this.thumbStep = 0;
      this.thumbHeight = 0;
      this.dragStartY = 0;
      this.scrollBar = null;
      this.stripeImage = null;
      this.topColor = 1026260;
      this.bottomColor = 11066600;
      this.draggingScrollBar = false;
      this.customFont = null;
      this.styleFlags = 0;
      this.initialize(capacity, x, y, highlighted);
   }
   
   public Menu(int capacity, int x, int y, TextFont font) {
      this.viewHeight = (THJava.instance.getCanvas().height << 1) / 3;
      this.scrollOffset = 0;
      this.thumbY = 0;
      this.thumbStep = 0;
      this.thumbHeight = 0;
      this.dragStartY = 0;
      this.scrollBar = null;
      this.stripeImage = null;
      this.topColor = 1026260;
      this.bottomColor = 11066600;
      this.draggingScrollBar = false;
      this.customFont = null;
      this.styleFlags = 0;
      // This has to be set before initialize runs, because initialize reads customFont to size the
      // rows. Bit 1 makes layout keep x and y unchanged.
      this.customFont = font;
      this.styleFlags = (byte)(this.styleFlags | 1);
      this.initialize(capacity, x, y, false);
   }
   
   /**
    * Without bit 1, the menu's bottom is placed just above y: with count 5, lineHeight 20 and y
    * 300, posY = 300 - 100 - 3 = 197. initialize passes the capacity as count, so the sizes fit
    * capacity rows until refresh lays the menu out again with itemCount.
    */
   private void layout(int count, int x, int y, boolean highlighted) {
      if((this.styleFlags & 1) == 1) {
         this.posX = x;
         this.posY = y;
      } else {
         this.posX = x + Resources.offsetX;
         this.posY = y - count * Resources.lineHeight - 3;
      }
      
      this.highlighted = highlighted;
      this.selectedIndex = 0;
      this.contentHeight = 2 + count * itemHeight;
      this.adjustBounds();
      // Sets the shared Resources.scrollPadding to half of a row's spare height. For example,
      // itemHeight 24 and padding 10 give (24 - 4 - 10) >> 1 = 5.
      if(itemHeight - 4 > Painter.padding) {
         Resources.scrollPadding = itemHeight - 4 - Painter.padding >> 1;
      }
   }
   
   /**
    * Overwrites the static itemHeight and ellipsisWidth from this menu's font, so the most
    * recently built menu decides them for all menus. A capacity of -1 means 10.
    */
   private void initialize(int capacity, int x, int y, boolean highlighted) {
      this.itemCount = 0;
      if(this.customFont != null) {
         itemHeight = this.customFont.getHeight() + 4;
         THJava.instance.getCanvas().getAvailableWidth();
         ellipsisWidth = this.customFont.measureString("...");
      } else {
         itemHeight = Resources.lineHeight;
         ellipsisWidth = Resources.font.stringWidth("...");
      }
      
      if(-1 == capacity) {
         capacity = 10;
      }
      
      this.items = new MenuItem[capacity];
      this.layout(capacity, x, y, highlighted);
   }
   
   /**
    * An index outside 0 to itemCount - 1 is ignored.
    */
   public final void setSelectedIndex(int index) {
      if(index >= 0 && index < this.itemCount) {
         this.selectedIndex = index;
      }
   }
   
   /**
    * Fixes the width. adjustBounds can still shrink it if the menu would run past the right edge.
    */
   public final void setWidth(int newWidth) {
      this.width = newWidth;
      this.fixedWidth = true;
      this.adjustBounds();
   }
   
   /**
    * Direction 0 draws one column of the stripe image at each x across w. Any other direction
    * draws one row at each y down h.
    */
   private void fillStripes(Graphics g, int x, int y, int w, int h, int direction) {
      if(direction == 0) {
         for(int pos = x; pos < x + w; ++pos) {
            g.drawRegion(this.stripeImage, 0, 0, 1, h, 0, pos, y, 0);
         }
      } else {
         for(int pos = y; pos < y + h; ++pos) {
            g.drawRegion(this.stripeImage, 0, 0, w, 1, 0, x, pos, 0);
         }
      }
   }
   
   /**
    * Places a submenu so it overlaps the parent's right edge by 2 pixels and is centred on row
    * index, taking the parent's scroll into account. Example: parent posY 100, scrollOffset 0,
    * itemHeight 20, index 2 (not the last row), 3 rows in the submenu: 100 + 40 + 10 = 150, minus
    * 30, minus 1 gives 119.
    */
   public final void attachTo(Menu parent, int index) {
      this.posX = parent.posX + parent.width - 2;
      this.parentMenu = parent;
      Menu menu = parent;
      this.posY = index < menu.itemCount - 1 
         ? menu.posY - menu.scrollOffset + index * itemHeight + itemHeight / 2 
         : menu.posY - menu.scrollOffset + index * itemHeight;
      
      this.posY -= this.itemCount * itemHeight >> 1;
      --this.posY;
      this.adjustBounds();
   }
   
   /**
    * Lays the menu out again above Resources.menuTop with its real item count, then does the same
    * for each submenu. Each submenu is laid out before it is attached, so its own height is
    * current.
    */
   public final void refresh() {
      this.layout(this.itemCount, 0, Resources.menuTop, false);
      
      for(int i = 0; i < this.itemCount; ++i) {
         MenuItem item;
         if((item = this.items[i]) != null && item.subMenu != null) {
            item.subMenu.layout(item.subMenu.itemCount, 0, 0, true);
            item.subMenu.attachTo(this, i);
         }
      }
   }
   
   /**
    * Keeps posX + width + 8 inside the canvas: width 200 on a 240-wide canvas gives posX 32. If
    * posX would fall below 10, it is set to 10 and the width shrinks instead. Next, a scroll bar
    * is created if needed, or the view is set to the content height.
    */
   private void adjustBounds() {
      this.posY = Math.max(this.posY, 0);
      if(this.posX + this.width + 8 > THJava.instance.getCanvas().width) {
         this.posX = THJava.instance.getCanvas().width - this.width - 8;
         if(this.posX < 10) {
            this.posX = 10;
            this.width = THJava.instance.getCanvas().width - this.posX - 8;
         }
      }
      
      // A bit-1 menu that would overlap the bottom line and margin gets a shorter view and a
      // scroll bar.
      if((this.styleFlags & 1) == 1 && this.posY + this.contentHeight > THJava.instance.getCanvas().getAvailableHeight() - Resources.lineHeight - 8) {
         this.viewHeight = Math.min(this.viewHeight, THJava.instance.getCanvas().getAvailableHeight() - Resources.lineHeight - 8 - this.posY);
         this.thumbY = this.posY;
         // Example: viewHeight 200, contentHeight 400 and itemHeight 20 give a thumb 100 tall that
         // moves 10 per row.
         this.thumbHeight = this.viewHeight * this.viewHeight / this.contentHeight;
         this.thumbStep = itemHeight * this.viewHeight / this.contentHeight;
         this.scrollBar = new ProgressBar(this.width + 2 + this.posX, this.posY, 6, this.viewHeight - 1);
         this.scrollBar.setImage(gradientImage);
      }
      
      // Any menu taller than two-thirds of the screen gets a view of exactly that height. Unless
      // bit 1 is set, the view then ends one pixel above menuTop.
      if(this.contentHeight > (THJava.instance.getCanvas().height << 1) / 3) {
         this.viewHeight = (THJava.instance.getCanvas().height << 1) / 3;
         if((this.styleFlags & 1) != 1) {
            this.posY = Resources.menuTop - this.viewHeight - 1;
         }
         
         this.thumbY = this.posY;
         this.thumbHeight = this.viewHeight * this.viewHeight / this.contentHeight;
         this.thumbStep = itemHeight * this.viewHeight / this.contentHeight;
         this.scrollBar = new ProgressBar(this.width + 2 + this.posX, this.posY, 6, this.viewHeight - 1);
         if((this.styleFlags & 1) == 1) {
            this.scrollBar.setImage(gradientImage);
         }
      } else {
         this.viewHeight = this.contentHeight;
         // A menu that fits needs no scrolling, so its bottom is only kept above Resources.maxY.
         this.posY = Math.min(this.posY, Resources.maxY - this.viewHeight);
      }
         
   }
   
   public final void addEntry(int id, BookmarkEntry entry, int index) {
      this.insertItem(id, entry.title, entry, ' ', index, null, null);
   }
   
   public final MenuItem addItem(int id, String text, int index, Menu subMenu) {
      return this.insertItem(id, text, null, ' ', index, subMenu, null);
   }
   
   public final void addKeyedItem(int id, String text, char symbol, int index, Menu subMenu) {
      this.insertItem(id, text, null, symbol, index, subMenu, null);
   }
   
   public final void addImageItem(String text, int index, Image image) {
      // Image rows always get id 138.
      this.insertItem(138, text, null, ' ', index, null, image);
   }
   
   /**
    * Counts the new item first and grows the array once the count reaches length - 1: the new
    * length is length + length / 4 + 1, so 10 becomes 13. An index at or above the new count
    * stores nothing and returns null.
    */
   private MenuItem insertItem(int id, String text, BookmarkEntry entry, char symbol, int index, Menu subMenu, Image image) {
      ++this.itemCount;
      if(this.itemCount > this.items.length - 1) {
         int newLength = this.items.length + (this.items.length >> 2) + 1;
         MenuItem[] oldItems = this.items;
         this.items = null;
         this.items = new MenuItem[newLength];
         System.arraycopy(oldItems, 0, this.items, 0, oldItems.length);
      }
      
      if(index < this.itemCount) {
         // Bookmark text is cut with an ellipsis to the current width, less the status image when
         // it is shown. Text is not cut for custom-font menus. A row is marked only when the
         // status image exists and the entry kind is 1.
         if(entry == null) {
            this.items[index] = new MenuItem(id, text, symbol, null, subMenu, image, false, 0);
         } else {
            boolean marked = false;
            if(THJava.instance.getCanvas().statusImage != null && entry.kind == 1) {
               marked = true;
            }
            
            String label;
            if(this.customFont != null) {
               label = entry.title;
            } else {
               label = Clock.truncateText(
                  entry.title, 
                  this.width - 12 - (marked ? THJava.instance.getCanvas().statusImage.getWidth() : 0), 
                  Resources.font, 
                  ellipsisWidth);
            }

            this.items[index] = new MenuItem(id, label, ' ', entry, subMenu, null, marked, 1);
         }
         
         if(!this.fixedWidth) {
            int textWidth;
            if(this.customFont != null) {
               textWidth = this.customFont.measureString(text);
            } else {
               textWidth = Resources.font.stringWidth(text);
            }
            
            // Example: shortcut character width 8 and minSpacing 6 give 4 + max(10, 6) = 14. A
            // submenu adds 5 more pixels for its arrow space.
            int padding = 4 + Math.max(Resources.shortcutFont.charWidth(symbol) + 2, Painter.minSpacing);
            if(this.width < textWidth + padding) {
               this.width = textWidth + padding;
               if(subMenu != null) {
                  this.width += 5;
               }
               
               this.adjustBounds();
            }
         }
         
         // After the width changes, posX is pulled left so the menu still fits the available
         // width, but never below 0.
         this.posX = Math.min(this.posX, THJava.instance.getCanvas().getAvailableWidth() - this.width - 8 - 1);
         this.posX = Math.max(this.posX, 0);
         return this.items[index];
      } else {
         return null;
      }
   }
   
   /**
    * Saves the caller's clip and restores it at the end. In between it fills the background, then
    * draws row i at posY - scrollOffset + 4 + i * itemHeight, then the border, then the thumb.
    */
   public final void paint(Graphics g) {
      LayoutInfo clip;
      (clip = new LayoutInfo(0, 0, 0, 0)).left = (short)g.getClipX();
      clip.right = (short)(clip.left + g.getClipWidth());
      clip.top = g.getClipY();
      clip.bottom = clip.top + g.getClipHeight();
      // This only has an effect before the stripe image exists, because the top color is read only
      // when that image is built.
      if(this.highlighted) {
         this.topColor = 87717;
      }
      
      if((this.styleFlags & 4) == 4) {
         g.setClip(this.posX - 1, this.posY + 1, this.width + 10, this.viewHeight - 2);
      } else {
         g.setClip(this.posX - 1, this.posY - 1, this.width + 10, this.viewHeight + 2);
      }
      
      if(this.stripeImage == null) {
         if((this.styleFlags & 2) == 2) {
            this.stripeImage = Image.createImage(1, this.viewHeight);
            Clock.fillGradient(this.stripeImage.getGraphics(), 0, 0, 1, this.viewHeight, this.topColor, this.bottomColor, 0, 0, 0);
         } else {
            this.stripeImage = Image.createImage(this.width + 6, 1);
            Clock.fillGradient(this.stripeImage.getGraphics(), 0, 0, this.width + 6, 1, this.topColor, this.bottomColor, 0, 0, 1);
         }
      }
      
      g.setFont(Resources.font);
      if((this.styleFlags & 2) == 2) {
         this.fillStripes(g, this.posX + 1, this.posY + 1, this.width + 6, this.viewHeight - 2, 0);
      } else {
         this.fillStripes(g, this.posX + 1, this.posY + 1, this.width + 6, this.viewHeight - 2, 1);
      }
      
      for(int i = 0; i < this.itemCount; ++i) {
         if(this.items[i] != null) {
            int extra;
            if(this.scrollBar != null) {
               // With a scroll bar, rows are 6 pixels wider than the menu, leaving room for the
               // bar. Without one they are 6 or 10 pixels wider, depending on the borderless bit.
               this.items[i].draw(
                  this.posX + 1, 
                  this.posY - this.scrollOffset + 1 + i * itemHeight + 3, 
                  this.width + 6, 
                  this.selectedIndex == i, 
                  g, 
                  this.width);
            } else {
               if((this.styleFlags & 4) == 4) {
                  extra = 6;
               } else {
                  extra = 10;
               }
               
               this.items[i].draw(
                  this.posX + 1, 
                  this.posY - this.scrollOffset + 1 + i * itemHeight + 3, 
                  this.width + extra, 
                  this.selectedIndex == i, 
                  g, 
                  this.width);
            }
         }
      }
      
      int right = this.posX + this.width;
      int bottom = this.posY + this.viewHeight;
      if((this.styleFlags & 4) != 4) {
         g.setColor(8487556);
         g.drawLine(this.posX, this.posY - 1, right + 7, this.posY - 1);
         g.drawLine(this.posX - 1, this.posY, this.posX - 1, bottom - 1);
         g.setColor(4934478);
         g.drawLine(this.posX, this.posY, right + 7, this.posY);
         g.drawLine(this.posX, this.posY, this.posX, bottom - 1);
         g.setColor(12764099);
         g.drawLine(this.posX, bottom, right + 7, bottom);
         g.setColor(8487556);
         g.drawLine(this.posX, bottom - 1, right + 7, bottom - 1);
         g.setColor(11052710);
         g.drawLine(right + 7, this.posY, right + 7, bottom - 1);
         g.setColor(15527148);
         g.drawLine(right + 8, this.posY, right + 8, bottom - 1);
      }
      
      // The view differs from the content only in the tall case of adjustBounds, and that case
      // always creates scrollBar.
      if(this.contentHeight != this.viewHeight) {
         this.scrollBar.setBounds(this.width + 2 + this.posX, this.thumbY, 6, this.thumbHeight);
         this.scrollBar.paint(g, 0, 0);
      }
      
      g.setClip(clip.left, clip.top, clip.width(), clip.height());
   }
   
   /**
    * UP and DOWN wrap around at the ends and then scroll the new selection into view. LEFT removes
    * this menu from the prevMenu chain and makes its predecessor active; this menu must be in the
    * chain, and the root menu is never removed. RIGHT and FIRE go to the selected item.
    */
   public final boolean handleKey(int key) {
      switch(key) {
      case Canvas.UP:
         --this.selectedIndex;
         THJava.instance.getCanvas().notifyFocusChanged();
         if(this.selectedIndex < 0) {
            this.selectedIndex = this.itemCount - 1;
         }
         
         this.scrollToSelection();
         return true;
      case Canvas.LEFT:
         Menu menu = Resources.rootMenu;
         if(this != Resources.rootMenu) {
            for(; menu.prevMenu != this; menu = menu.prevMenu) {
               ;
            }
            
            menu.prevMenu = null;
            Resources.activeMenu = menu;
         }
         
         return true;
      case Canvas.RIGHT:
         this.items[this.selectedIndex].handleKey(key);
         return true;
      case Canvas.DOWN:
         THJava.instance.getCanvas().notifyFocusChanged();
         ++this.selectedIndex;
         if(this.selectedIndex >= this.itemCount) {
            this.selectedIndex = 0;
         }
         
         this.scrollToSelection();
         return true;
      case Canvas.FIRE:
         this.items[this.selectedIndex].handleKey(key);
         return true;
      default:
         return false;
      }
   }
   
   /**
    * The first call of a drag records where it started and whether it began on the thumb or on the
    * rows. Later calls inside the bar's span move by whole thumb steps. Example: thumbStep 10 and
    * a 25-pixel drag on the thumb give 2 steps, so thumbY rises by 20 and scrollOffset by 2 rows.
    * The start moves to y - 5 so the leftover carries over to the next call.
    */
   final boolean handleDrag(int x, int y) {
      if(this.scrollBar != null) {
         int delta;
         if(this.dragStartY == 0) {
            if(x > this.scrollBar.startX && x < this.scrollBar.endX && y > this.scrollBar.bounds.top && y < this.scrollBar.bounds.bottom) {
               this.draggingScrollBar = true;
               this.dragStartY = y;
            } else if(x > this.posX && x < this.posX + this.width && y > this.posY && y < this.posY + this.viewHeight) {
               this.draggingScrollBar = false;
               this.dragStartY = y;
            }
         } else if(y > this.scrollBar.startY && y < this.scrollBar.endY && Math.abs(delta = y - this.dragStartY) > this.thumbStep) {
            if(!this.draggingScrollBar) {
               delta = -delta;
            }
            
            int steps = delta / this.thumbStep;
            this.thumbY += this.thumbStep * steps;
            this.scrollOffset += itemHeight * steps;
            this.dragStartY = y - (delta - steps * this.thumbStep);
            // At either end, the offset and thumb are pinned exactly to that end, so no rounding
            // error builds up.
            if(this.scrollOffset <= 0) {
               this.scrollOffset = 0;
               this.thumbY = this.posY;
            } else if(this.scrollOffset >= this.contentHeight - this.viewHeight + 2) {
               this.scrollOffset = this.contentHeight - this.viewHeight + 2;
               this.thumbY = this.posY + this.viewHeight - 1 - this.thumbHeight;
            }
            
            THJava.instance.getCanvas().repaint();
         }
         
         return true;
      } else {
         return false;
      }
   }
   
   /**
    * A press inside the scroll bar starts a thumb drag, and any press is consumed. A release that
    * ends a drag only clears it. Otherwise a release selects the row under it: posY 100,
    * scrollOffset 40, itemHeight 20 and y 150 give (150 - 62) / 20 = 4, and that row is fired.
    */
   final boolean handlePointer(int x, int y, boolean pressed) {
      if(pressed) {
         if(this.scrollBar != null) {
            if(x > this.scrollBar.startX && x < this.scrollBar.endX && y > this.scrollBar.startY && y < this.scrollBar.endY) {
               this.draggingScrollBar = true;
               this.dragStartY = y;
            } else {
               this.dragStartY = 0;
            }
         }
         
         return true;
      } else if(this.dragStartY != 0) {
         this.dragStartY = 0;
         return true;
      } else {
         if(this.contentHeight != this.viewHeight) {
            // In a scrolling menu, a release in the menu's column at the top edge or below menuTop
            // acts as UP or DOWN. Without a bar, the column includes the extra 8 pixels.
            if(x >= this.posX && x < this.posX + this.width + (this.scrollBar == null ? 8 : 0)) {
               if(y <= 0) {
                  return this.handleKey(Canvas.UP);
               }

               if(y > Resources.menuTop) {
                  return this.handleKey(Canvas.DOWN);
               }
            }
         }

         if(x < this.posX || x >= this.posX + this.width + (this.scrollBar == null ? 8 : 0) || y < this.posY || y >= this.posY + this.viewHeight) {
            return false;
         } else {
            this.selectedIndex = (y - (this.posY - this.scrollOffset + 2)) / itemHeight;
            this.items[this.selectedIndex].handleKey(Canvas.FIRE);
            return true;
         }
      }
   }
   
   /**
    * The first and last rows jump to the ends of the scroll range. Any other row scrolls just
    * enough to come into view, and the thumb moves one step, which matches the one-row moves made
    * by UP and DOWN. Example: itemHeight 20, viewHeight 200, offset 0, row 10: 221 > 200, so the
    * offset becomes 220 - 200 + 1 = 21.
    */
   private void scrollToSelection() {
      if(this.contentHeight != this.viewHeight) {
         if(this.selectedIndex == 0) {
            this.scrollOffset = 0;
            this.thumbY = this.posY;
         } else if(this.selectedIndex + 1 == this.itemCount) {
            this.scrollOffset = this.contentHeight - this.viewHeight + 2;
            this.thumbY = this.posY + this.viewHeight - 1 - this.thumbHeight;
         } else if(this.selectedIndex * itemHeight + 1 - this.scrollOffset < 0) {
            this.scrollOffset = this.selectedIndex * itemHeight + 1;
            this.thumbY -= this.thumbStep;
         } else if((this.selectedIndex + 1) * itemHeight + 1 - this.scrollOffset > this.viewHeight) {
            this.scrollOffset = (this.selectedIndex + 1) * itemHeight - this.viewHeight + 1;
            this.thumbY += this.thumbStep;
         }
      }
      
   }
   
   /**
    * The scroll of the rows: position is the offset shown and target the offset that a scroll in
    * progress heads for. The rows move at once here, so both stay equal.
    */
   final ProgressBar scroller = new ProgressBar(0, 0, 0, 0);

   /**
    * Sets the given bar's position, target and offset, and this menu's scrollOffset, all to the
    * same value. thumbY is left unchanged.
    */
   final void scrollTo(ProgressBar scroll, int offset) {
      scroll.position = offset;
      scroll.target = offset;
      scroll.offset = offset;
      this.scrollOffset = offset;
   }
   
   /**
    * Must be called before the first paint, because the stripe image is built only once.
    */
   final void enableCompactStyle() {
      this.styleFlags = (byte)(this.styleFlags | 2);
   }
   
   /**
    * Leaves out the border lines, clips two pixels tighter at the top and bottom, and draws rows 6
    * rather than 10 pixels wider than the menu.
    */
   final void enableBorderless() {
      this.styleFlags = (byte)(this.styleFlags | 4);
   }
   
   /**
    * Repeats the static initializer: the shared sizes go back to 0 and the gradient image is
    * created again.
    */
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("cl");
      ellipsisWidth = 0;
      itemHeight = 0;
      gradientImage =
         Image.createRGBImage(
            new int[]{5921370, 4934475, 3750201, 2565927, 1579032}, 5, 1, false);
   }
   
   /**
    * gradientImage stays null until staticClinitSuperClone runs again.
    */
   public static void staticSuperCleaningRoutine() {
      ellipsisWidth = 0;
      itemHeight = 0;
      gradientImage = null;
   }
}
