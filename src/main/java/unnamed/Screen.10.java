package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class Screen {
   Browser2 canvas = null;
   Screen parent = null;
   Vector items;
   private byte mode = 0;
   byte busyCount = 0;
   int focusIndex = 0;
   Object data = null;
   private Image icon = null;
   private byte flags = 0;
   private int anchorY = 0;
   private int gapSize = 0;
   private byte direction;
   private int barHeight = 0;
   private byte activeIndex = -1;
   private byte busy = 0;
   private Pane activePane = null;
   private static int[] palette;

   private static int drawIconCell(
      GraphicsWrapper g,
      Image image,
      int x,
      int y,
      int width,
      int height,
      Browser2 browser,
      int fillColor
   ) {
      g.save();
      int[] gradient = null;
      switch (browser.theme) {
         case 0:
         case 2:
            gradient = new int[]{5460819, 11645361, 13421772};
            break;
         case 1:
            gradient = new int[]{16682150, 16766173, 16379375};
            break;
         case 3:
            gradient = new int[]{2105896, 1645085, 723984};
            break;
         case 4:
            gradient = new int[]{14463293, 16707288, 16119285};
      }

      g.setColor(fillColor);
      g.fillRect(x + 1, y + 2, width - 2, height - 4);
      int textX = x;

      try {
         Image img = image;
         if (image != null) {
            g.saveClip();
            g.clipRect(x, y, width, height);
            // Vertically centred with anchor 20 (TOP|LEFT in MIDP terms). Example: height 30 and a
            // 16-pixel image give an offset of 7.
            g.drawImage(img, x + 5, y + (height - img.getHeight() >> 1), 20);
            textX += img.getWidth() + 5;
            img.getWidth();
            g.restoreClip();
         }
      } catch (Exception e) {
      }

      g.fillGradient(x, y, width, height, gradient);
      g.restore();
      // Returns the text start: x+5 without an image, or x + image width + 10 with one. Example: x
      // 10 and a 16-pixel image give 36.
      return textX + 5;
   }

   private final void drawItemFrame(GraphicsWrapper g, Config page, CellData cell, int index) {
      g.save();

      try {
         int x = page.xs[index];
         int y = page.ys[index];
         int width = page.widths[index];
         int height = page.heights[index];
         boolean isIcon = cell.subtype == 62;
         String name = cell.name;
         String buttonText = WebClient.dialogTexts[51];
         int buttonWidth = AppConfig.stringWidth(page.font, buttonText) + 4;
         boolean dark = this.canvas.theme == 3;
         int[] shades;
         if (dark) {
            shades = new int[]{2171691, 3487552, 5001050, 4935257, 4803929, 4738136, 3487809, 6185321};
         } else {
            shades = new int[]{16777215, 9869722, 15592941, 15198183, 14408667, 14606046, 16777215, 5855577};
         }

         // Positions are kept in layout units until here. The button width is measured from the
         // font first, then mapped with the rest.
         if (page.isTouchMode()) {
            x = page.mapX(x);
            y = page.mapY(y);
            width = page.mapW(width);
            height = page.mapH(height);
            buttonWidth = page.mapW(buttonWidth);
         }

         int right = x + width;
         int buttonHeight = height;
         int buttonX = right - buttonWidth;
         int buttonY = y;
         int textRight = buttonX - 1;
         g.setColor(shades[0]);
         g.fillRect(x + 1, y + 1, width - 2, height - 2);
         g.setColor(shades[1]);
         g.drawFrame(x, y, width, height);
         g.drawLine(buttonX - 1, y, buttonX - 1, y + height - 1);
         if (name != null && !page.isTouchMode()) {
            g.setColor(this.canvas.colors[43]);
            // Cached photos are shown by their file name; a missing cache entry clears the name
            if (name.startsWith("photo://UC_Photo_")) {
               // The index is the text between the prefix and ".png". A name without ".png" or an
               // index outside the cache throws here, and the catch below ends the drawing while
               // finally still restores g.
               int photoIndex = Integer.parseInt(
                  name.substring(
                     "photo://UC_Photo_".length(), name.indexOf(".png")
                  )
               );
               if (page.photoCache == null || page.photoCache.elementAt(photoIndex) == null) {
                  cell.name = null;
                  name = null;
               } else {
                  name = name.substring(8);
               }
            }

            if (name != null) {
               g.drawText(name, x + 1, y, textRight - x - 1, height, 1, 2);
            }
         }

         g.fillGradient(
            new int[]{shades[2], shades[3], shades[4], shades[5]},
            buttonX,
            buttonY + 1,
            buttonWidth - 2,
            buttonHeight - 2,
            true
         );
         g.setColor(shades[6]);
         g.drawRect(buttonX, buttonY + 1, buttonWidth - 2, buttonHeight - 3);
         // In touch mode the name and button caption are never drawn, and finally still restores
         // g.
         if (page.isTouchMode()) {
            return;
         }

         if (isIcon) {
            Image buttonIcon = this.canvas.loadImage(103);
            if (buttonIcon != null) {
               // Anchor 3 centres the icon on the button (HCENTER|VCENTER).
               g.drawImage(buttonIcon, buttonX + (buttonWidth >> 1), buttonY + (buttonHeight >> 1), 3);
            }
         } else {
            g.setColor(shades[7]);
            g.drawText(buttonText, buttonX, buttonY, buttonWidth, buttonHeight, 2, 2);
         }
      } catch (Exception e) {
      } finally {
         g.restore();
      }
   }

   private final void drawLabelItem(GraphicsWrapper g, Config page, String text, int index, int itemType) {
      g.save();
      int x = page.xs[index];
      int y = page.ys[index];
      int width = page.widths[index];
      int height = page.heights[index];
      boolean touch = page.isTouchMode();
      int offset = page.attrOffsets[index];
      int customTextColor = -1;
      int customBgColor = -1;
      // attrs layout from attrOffsets[index]: a presence byte, then a byte flag plus a 4-byte
      // color for text, then a byte flag plus a 4-byte color for background. When the text flag is
      // not 1, the background flag is the very next byte.
      if (page.attrs[offset++] == 1) {
         if (page.attrs[offset++] == 1) {
            customTextColor = AppConfig.readInt(page.attrs, offset);
            offset += 4;
         }

         if (page.attrs[offset++] == 1) {
            customBgColor = AppConfig.readInt(page.attrs, offset);
         }
      }

      boolean dark = this.canvas.theme == 3;
      int textColor;
      if (dark) {
         textColor = palette[13];
      } else if (customTextColor == -1) {
         textColor = palette[6];
      } else {
         textColor = customTextColor;
      }

      if (touch) {
         x = page.mapX(x);
         y = page.mapY(y);
         width = page.mapW(width);
         height = page.mapH(height);
      }

      int[] fill;
      if (dark) {
         fill = new int[]{palette[7], palette[8], palette[9], palette[10]};
      } else if (customBgColor == -1) {
         fill = new int[]{palette[0], palette[1], palette[2], palette[3]};
      } else {
         // A custom background gives a one-color fill and is reused for both border lines.
         fill = new int[]{customBgColor};
      }

      g.fillGradient(fill, x + 1, y + 1, width - 3, height - 2, true);
      g.setColor(dark ? palette[11] : (customBgColor == -1 ? palette[4] : customBgColor));
      g.drawRect(x + 1, y + 1, width - 3, height - 3);
      g.setColor(dark ? palette[12] : (customBgColor == -1 ? palette[5] : customBgColor));
      g.drawFrame(x, y, width, height);
      boolean selectable = AppConfig.isSelectable(page);
      if (AppConfig.hasText(text)) {
         // Text is skipped only for type 9 items on a selectable page.
         if (!selectable || itemType != 9) {
            if (touch) {
               // The clip is computed in layout units and mapped only for clipRect; paintBackdrop
               // gets the unmapped values. Example: width 80, height 40 gives clip x+30, y+10, 20
               // wide, 40 high.
               int clipX = page.xs[index] + (page.widths[index] >> 3) * 3;
               int clipY = page.ys[index] + (page.heights[index] >> 2);
               int clipW = page.widths[index] >> 2;
               int clipH = page.heights[index];
               g.saveClip();
               g.clipRect(page.mapX(clipX), page.mapY(clipY), page.mapW(clipW), page.mapH(clipH));
               paintBackdrop(page, g, clipX, clipY, clipW, clipH, textColor);
               g.restoreClip();
            } else {
               g.setColor(textColor);
               g.drawText(text, x, y, width, height, 2, 2);
            }
         }
      }

      g.restore();
   }

   private final void drawDetailItem(GraphicsWrapper g, Config page, CellData cell, int index) {
      g.save();
      boolean dark = this.canvas.theme == 3;
      int[] shades;
      if (dark) {
         shades = new int[]{
            2171691, 3487552, 5001050, 4935257, 4803929, 4738136, 3487809, 6185321, 5066844, 5399395
         };
      } else {
         shades = new int[]{
            16777215, 9869722, 15592941, 15198183, 14408667, 14606046, 16777215, 4473924, 5855577, 16119285
         };
      }

      int x = page.xs[index];
      int y = page.ys[index];
      int width = page.widths[index];
      int height = page.heights[index];
      int padding = 5;
      int right = x + width;
      int bottom = y + height;
      // The right 20 layout pixels hold the drop-down box. Everything is derived before touch
      // mapping, so mapping converts finished layout values. Example: x 0, width 100, y 0, height
      // 20 gives divider 80 and arrow tip at 89,13.
      int dividerX = right - 20;
      int boxX = dividerX + 1;
      int boxY = y + 1;
      int boxW = 18;
      int boxH = height - 2;
      int frameW = 17;
      int frameH = height - 3;
      int arrowX = dividerX + (right - dividerX >> 1);
      int arrowY = y + (bottom - y >> 1);
      arrowX--;
      arrowY += 3;
      boolean touch = page.isTouchMode();
      if (touch) {
         x = page.mapX(x);
         y = page.mapY(y);
         width = page.mapW(width);
         height = page.mapH(height);
         dividerX = page.mapX(dividerX);
         padding = page.mapW(padding);
         boxX = page.mapX(boxX);
         boxY = page.mapY(boxY);
         boxW = page.mapW(boxW);
         boxH = page.mapH(boxH);
         frameW = page.mapW(frameW);
         frameH = page.mapH(frameH);
         arrowX = page.mapX(arrowX);
         arrowY = page.mapY(arrowY);
      }

      String label;
      labelLookup: {
         g.setColor(shades[0]);
         g.fillRect(x + 1, y + 1, width - 2, height - 2);
         g.setColor(shades[1]);
         g.drawFrame(x, y, width, height);
         g.drawLine(dividerX, y, dividerX, y + height - 1);
         g.fillGradient(new int[]{shades[2], shades[3], shades[4], shades[5]}, boxX, boxY, boxW, boxH, true);
         g.setColor(shades[6]);
         g.drawRect(boxX, boxY, frameW, frameH);
         if (!touch) {
            // Drop-down arrow with a shadow line
            g.setColor(shades[9]);
            // Each shadow stroke sits one pixel below its matching dark stroke, and the arrow tip
            // is at arrowX/arrowX+1, arrowY.
            g.drawLine(arrowX - 4, arrowY - 4, arrowX, arrowY);
            g.drawLine(arrowX + 1 + 4, arrowY - 4, arrowX + 1, arrowY);
            g.setColor(shades[7]);
            g.drawLine(arrowX - 4, arrowY - 5, arrowX, arrowY - 1);
            g.drawLine(arrowX + 1 + 4, arrowY - 5, arrowX + 1, arrowY - 1);
            g.drawLine(arrowX - 3, arrowY - 5, arrowX, arrowY - 2);
            g.drawLine(arrowX + 1 + 3, arrowY - 5, arrowX + 1, arrowY - 2);
            g.drawLine(arrowX - 3, arrowY - 6, arrowX, arrowY - 3);
            g.drawLine(arrowX + 1 + 3, arrowY - 6, arrowX + 1, arrowY - 3);
         }

         Vector options = cell.items;
         label = null;
         // The label stays null when flags[0] is set or slots[0] is not a valid index into items.
         // Otherwise it is element 0 of the chosen option.
         if (cell.flags[0] != 0) {
            break labelLookup;
         }

         if (cell.slots[0] < 0 || cell.slots[0] >= options.size()) {
            break labelLookup;
         }

         Object[] option = (Object[])options.elementAt(cell.slots[0]);
         label = (String)option[0];
      }

      if (!touch && label != null && label.length() > 0) {
         // The label fits between the left edge and the divider minus padding on both sides. A cut
         // label gets ".." appended.
         int maxWidth = dividerX - x - (padding << 1);
         int fitted = AppConfig.fitLength(label, maxWidth, page.font);
         if (fitted != label.length()) {
            label = label.substring(0, fitted);
            label = AppConfig.appendSuffix(label, "..");
         }

         g.setColor(shades[8]);
         g.setFont(page.font);
         g.drawText(label, x + padding, y, dividerX - x - (padding << 1), height, 1, 2);
      }

      g.restore();
   }

   private final void drawListRow(int index, Config page, GraphicsWrapper g) {
      // Index -1 or a null page or graphics draws nothing.
      if (index != -1 && page != null && g != null) {
         g.save();

         try {
            int[] bounds = new int[4];
            computeBounds(page, index, bounds);
            int x = bounds[0];
            int y = bounds[1];
            int width = bounds[2];
            int height = bounds[3];
            String title = null;
            boolean focused = page.focusedIndex == index;
            short entryIndex = page.itemIndices[index];
            CacheEntry entry = (CacheEntry)page.cacheEntries.elementAt(entryIndex);
            int topLine = 0;
            int[] normalFill = null;
            int[] focusFill = null;
            int bottomLine = 0;
            int[] textColors = null;
            if (entry != null) {
               title = entry.name;
            }

            int iconId = 0;
            switch (this.canvas.theme) {
               case 0:
               case 2:
                  topLine = 16250871;
                  bottomLine = 12237498;
                  normalFill = new int[]{
                     14935011, 15066597, 15198183, 15329769, 15592941, 15790320, 15987699
                  };
                  focusFill = new int[]{
                     1404636, 1272276, 1073610, 940222, 807090, 542115, 343448
                  };
                  textColors = new int[]{3092271, 16777215};
                  iconId = (entry.level == 0 ? (focused ? 65 : 66) : (focused ? 63 : 64));
                  break;
               case 1:
                  topLine = 16777215;
                  bottomLine = 16753335;
                  normalFill = new int[]{
                     16771561, 16772075, 16772846, 16773617, 16774388, 16774902, 16775416
                  };
                  focusFill = new int[]{
                     16694717, 16693434, 16691124, 16688557, 16685990, 16683423, 16682653
                  };
                  textColors = new int[]{13454181, 16777215};
                  iconId = (entry.level == 0 ? (focused ? 72 : 75) : (focused ? 71 : 74));
                  break;
               case 3:
                  topLine = 2237223;
                  bottomLine = 0;
                  normalFill = new int[]{
                     1316121, 1381914, 1447706, 1513499, 1579036, 1644829, 1645085
                  };
                  focusFill = new int[]{
                     1123906, 1123649, 1057855, 926269, 794169, 596790, 530739
                  };
                  textColors = new int[]{3554628, 483233};
                  iconId = (entry.level == 0 ? (focused ? 69 : 70) : (focused ? 67 : 68));
                  break;
               case 4:
                  topLine = 16777215;
                  bottomLine = 15258278;
                  normalFill = new int[]{
                     16710378, 16710636, 16710639, 16710897, 16710900, 16776696, 16776954
                  };
                  focusFill = new int[]{
                     16752187, 16750902, 16749360, 16747560, 16745761, 16743961, 16742161
                  };
                  textColors = new int[]{8192000, 5046273};
                  iconId = (entry.level == 0 ? (focused ? 77 : 79) : (focused ? 76 : 78));
            }

            Image image = this.canvas.loadImage(iconId);
            int font = page.font;
            // Reserves room for "  .." and for the icon. Example: width 120, "  .." 12 wide, and a
            // 16-pixel icon leave 92.
            int textWidth = width - AppConfig.stringWidth(font, "  ..");
            if (image != null) {
               textWidth -= image.getWidth();
            }

            // Unfocused rows get separator lines at top and bottom; focused rows do not.
            if (focused) {
               g.fillGradient(focusFill, x, y, width, height, true);
               g.setColor(textColors[1]);
            } else {
               g.fillGradient(normalFill, x, y, width, height, true);
               g.setColor(topLine);
               g.drawLine(x, y, x + width - 1, y);
               g.setColor(bottomLine);
               g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
               g.setColor(textColors[0]);
            }

            if (title != null) {
               g.drawRect(x + 4, y + (height - 2 >> 1), 2, 2);
               String shown = AppConfig.truncate(title, textWidth, font, null);
               g.drawText(shown, x + 10, y, textWidth, height, 1, 2);
            }

            if (image != null) {
               // Anchor 24 right-aligns the icon 4 pixels from the row's right edge (TOP|RIGHT).
               g.drawImage(image, x + width - 4, y + (height - image.getHeight() >> 1), 24);
            }
         } catch (Exception e) {
         } finally {
            g.restore();
         }
      }
   }

    private void drawHeaderItem(GraphicsWrapper gfx, Config page, int parentIdx) {
      gfx.save();
      short xs = page.xs[parentIdx];
      int ys = page.ys[parentIdx];
      short widths = page.widths[parentIdx];
      int heights = page.heights[parentIdx];
      CellData cell = (CellData)page.cells.elementAt(page.itemIndices[parentIdx]);
      boolean focused = parentIdx == page.focusedIndex;
      short checkWidth = 0;
      // Subtype 31 reserves 18 pixels on the left for the check image, whose state is the Boolean
      // in row[1].
      if (cell.subtype == 31) {
         checkWidth = 18;
      }

      // Centres an 18-pixel check image in the row.
      int checkY = ys + (heights - (cell.subtype == 31 ? 18 : 0) >> 1);
      Object[] row = (Object[])cell.items.elementAt(0);
      String label = (String)row[0];
      int highlight = this.canvas.colors[10];
      if (focused) {
         gfx.setColor(highlight);
         // The focus fill starts after the check area, leaving the check image on the normal
         // background.
         gfx.fillRect(xs + checkWidth + 2, ys, widths - checkWidth - 2, heights);
      }

      Image checkIcon;
      if (cell.subtype == 31) {
         checkIcon = ((Boolean)row[1]).booleanValue() ? this.canvas.loadImage(21) : this.canvas.loadImage(20);
         gfx.drawImage(checkIcon, xs, checkY, 20);
      }

      gfx.setColor(focused ? this.canvas.colors[11] : this.canvas.colors[48]);
      gfx.drawText(label, xs + checkWidth + 4, ys, widths - checkWidth - 6, heights, 1, 2, true);
      gfx.restore();
   }

   public final void drawItem(GraphicsWrapper g, Config page, int index) {
      short x = page.xs[index];
      int y = page.ys[index];
      short width = page.widths[index];
      int height = page.heights[index];
      int focused = page.focusedIndex == index ? 1 : 0;
      int textX = 0;
      int drawY = 0;
      int textWidth = 0;
      int bgColor = focused == 0
         ? Dialog.styles[Dialog.styleSet][17]
         : this.canvas.colors[12];

      // Unfocused rows under theme 3 take the shared highlight color instead of the dialog style
      // color.
      if (focused == 0 && this.canvas.theme == 3) {
         bgColor = Browser2.highlightColor;
      }

      Object[] row = this.canvas.fetchRow(true, page, index);
      if (row != null) {
         String label = (String)row[0];
         Image image = (Image)row[4];
         textX = x + 2;
         if (image != null) {
            // An image taller than the row is top-aligned and clipped to the row.
            if (image.getHeight() > height) {
               drawY = y;
            } else {
               drawY = y + (height - image.getHeight() >> 1);
            }

            g.saveClip();
            g.clipRect(x, y, width, height);
            g.drawImage(image, textX, drawY, 20);
            g.restoreClip();
            textX += image.getWidth() + 2;
         }

         if (label != null) {
            drawY = y;
            textWidth = width - (textX - x);
            label = AppConfig.truncate(label, textWidth, page.font, "...");
            g.setColor(bgColor);
            // Only the label's own width plus 2 pixels is filled, not the whole row.
            g.fillRect(textX - 1, drawY, AppConfig.stringWidth(page.font, label) + 2, height);
            g.setColor(
               focused == 0 ? this.canvas.colors[48] : this.canvas.colors[11]
            );
            g.setColor(AppConfig.fontColor(page.font));
            g.drawText(label, textX, drawY, textWidth, height, 1, 2);
         }
      }
   }

   private boolean hasPending() {
      // Busy while at least one pending operation is counted. hasContent reports the same value.
      boolean pending = this.busyCount > 0;
      return pending;
   }

   public final boolean hasContent() {
      boolean pending = this.hasPending();
      return pending;
   }

   public static void saveScroll(Config page) {
      // Only scrollable pages keep a saved position.
      if (page != null && page.scrollable != 0) {
         page.savedScrollX = page.scrollX;
         page.savedScrollY = page.scrollY;
      }
   }

   private static void clearScroll(Config page) {
      if (page != null && page.scrollable != 0) {
         // Only Y is reset, because restoreScroll tests Y alone.
         page.savedScrollY = -1;
      }
   }

   public final void restoreScroll(Config page) {
      if (page != null) {
         // -1 marks "nothing saved", and a saved Y of 0 is also treated as nothing saved. Clearing
         // after the flush makes each save restore at most once.
         if (page.savedScrollY > 0) {
            this.applyScroll(page, page.savedScrollX, page.savedScrollY);
            this.canvas.flush();
            page.savedScrollY = -1;
         }
      }
   }

   public final void drawFocusFrame(GraphicsWrapper g) {
      if (!Browser2.showFrame) {
         return;
      } else {
         Config page = resolveItem(this.getRawCurrentItem());
         // Only touch mode draws the frame. It is skipped when the focus lies above viewTop or its
         // bottom runs past viewTop plus contentLength.
         if (page.isTouchMode()) {
            if (page.scrollEnabled == 0) {
               return;
            } else if (page.scrollY < page.viewTop) {
               return;
            } else if (page.scrollY + page.viewHeight
               > page.viewTop + page.contentLength(page.viewHeight)) {
               return;
            } else {
               int frameX = page.mapX(page.scrollX) + 1;
               int frameY = page.mapY(page.scrollY) + 1;
               int frameW = page.mapW(page.viewWidth) - 2;
               int frameH = page.mapH(page.viewHeight) - 2;
               g.save();
               drawFrame(g, frameX, frameY, frameW, frameH, 12, 14, 2);
               Image image = this.canvas.loadImage(102);
               // The icon is centred as if it were 20 pixels square, and it is drawn only when
               // smaller than the frame.
               if (image != null && image.getWidth() < frameW && image.getHeight() < frameH) {
                  g.drawImage(
                     image,
                     frameX + (page.mapW(page.viewWidth) - 20 >> 1),
                     frameY + (page.mapH(page.viewHeight) - 20 >> 1),
                     20
                  );
               }

               g.restore();
            }
         }
      }
   }

   public final void drawStatusIcon(GraphicsWrapper g) {
      if (!Browser2.showIcons) {
         return;
      } else {
         Config page = resolveItem(this.getRawCurrentItem());
         // nextIconId is refreshed from iconId on every paint. Id 104 draws nothing.
         page.nextIconId = page.iconId;
         if (page.hasIcon()) {
            if (page.nextIconId == 104) {
               return;
            }

            Image image = this.canvas.loadImage(page.nextIconId);
            g.drawImage(image, page.iconX - 6, page.iconY - 2, 20);
         }
      }
   }
}
