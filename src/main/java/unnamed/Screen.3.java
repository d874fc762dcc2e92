package unnamed;

import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Per-screen controller: routes keys, runs soft-key commands, and opens confirmation dialogs and
 * popup menus.
 */
public final class Screen {
   AppProfile canvas = null;
   Item cursor = null;
   Screen parentController = null;
   private Region focusItem = null;
   Item lastHead = null;
   Vector items;
   private Hashtable cache = new Hashtable();
   private byte mode;
   byte busyCount;
   int focusIndex;
   Container container;
   private Image icon;
   private short frame;
   private byte flags;
   private boolean dirty;
   private int anchorX;
   private int anchorY;
   private static long lastPressTime = 0L;
   private int gapSize;
   private byte direction;
   private int barWidth;
   private int barHeight;
   private boolean flipped;
   private byte lastAction = -1;
   private byte hoverSlot = -1;
   private Object lastTarget;
   private byte cancelCode = -1;
   private byte activeIndex = -1;
   private Object tag;
   /**
    * Dialog state: 0 idle, 1 a confirmation dialog is open, 2 confirmed and its action being
    * replayed.
    */
   private byte busy;
   public byte editMode;
   private Task currentItem;
   private Region altLeftSpot;
   private Region altRightSpot;

   // Routes a key code to the open layer, the open menu or the current item.
   private void dispatchKey(int key, int arg) {
      Task item;
      // With a dialog open, keys act on the dialog item rather than the screen's current item.
      if(this.editMode == 1) {
         item = this.currentItem;
      } else {
         Screen self = this;
         item = resolveItem(this.getRawCurrentItem());
      }

      Item cell1;
      // An open layer gets the key first, then an open popup menu; neither path reaches the switch
      // below.
      if((cell1 = getLayer()) != null && cell1.activeState == 1) {
         cell1.handleKey(key);
      } else if(this.lastHead != null && this.lastHead.activeState == 1) {
         this.lastHead.handleKey(key);
      } else if(this.editMode != 1 || key == 1 || key == 6 || key == 2 || key == 5 || key == -6 || key == -7 || key == 8 || key == 50 || key == 52 || key == 53 || key == 54 || key == 56) {
         AppProfile.repaintNeeded = true;
         AppProfile.updateNeeded = true;
         switch(key) {
         case -1021:
            UsageStats.record(1, 77);
            if(this.canProceed(false)) {
               this.canvas.sendKey((byte)62);
            }
            break;
         case -1020:
            UsageStats.record(1, 29);
            if(this.canProceed(false)) {
               this.canvas.sendKey((byte)61);
               this.canvas.refresh();
            }
            break;
         case -1019:
            UsageStats.record(1, 42);
            this.canvas.sendKey((byte)37);
            break;
         case -1018:
            UsageStats.record(1, 83);
            this.canvas.sendKey((byte)53);
            break;
         case -1017:
            UsageStats.record(1, 26);
            this.canvas.sendKey((byte)45);
            break;
         case -1016:
            UsageStats.record(1, 21);
            this.canvas.sendKey((byte)34);
            break;
         case -1015:
            UsageStats.record(1, 24);
            this.canvas.sendKey((byte)33);
            break;
         case -1014:
            // Only the back command or the container's own command is run from here.
            if(this.focusItem == this.canvas.backCmd || this.container != null && this.focusItem == this.container.cmd) {
               this.executeCommand(this.focusItem);
            }
            break;
         case -1013:
            UsageStats.record(1, 32);
            this.canvas.sendKey((byte)-100);
            break;
         case -1012:
            UsageStats.record(1, 81);
            if(this.canProceed(false)) {
               this.canvas.openMenu();
            }
            break;
         case -1011:
            UsageStats.record(1, 75);
            if(this.canProceed(false)) {
               this.canvas.closeMenu();
            }
            break;
         case -1010:
            UsageStats.record(1, 74);
            this.ensureVisible(item);
            this.canvas.refresh();
            break;
         case -1009:
            UsageStats.record(1, 20);
            if(this.canProceed(false)) {
               this.canvas.sendKey((byte)30);
            }
            break;
         case -1008:
            UsageStats.record(1, 6);
            if(this.canProceed(false)) {
               this.canvas.sendKey((byte)44);
            }
            break;
         case -1007:
            UsageStats.record(1, 13);
            this.canvas.sendKey((byte)24);
            break;
         case -1006:
            UsageStats.record(1, 4);
            if(this.canProceed(false)) {
               this.canvas.sendKey((byte)5);
            }
            break;
         case -1005:
            UsageStats.record(1, 15);
            if(this.canProceed(false)) {
               this.canvas.sendKey((byte)13);
            }
            break;
         case -1004:
            UsageStats.record(1, 85);
            this.canvas.sendKey((byte)22);
            break;
         case -1003:
            UsageStats.record(1, 2);
            if(this.canProceed(false)) {
               this.canvas.sendKey((byte)4);
            }
            break;
         case -1002:
            UsageStats.record(1, 10);
            if(this.canProceed(false)) {
               this.canvas.sendKey((byte)28);
            }
            break;
         case -1001:
            UsageStats.record(1, 3);
            if(this.canProceed(false)) {
               this.canvas.sendKey((byte)2);
            }
            break;
         case -11:
            // Acts only when the right soft key shows the home command and arg is 2.
            if(this.getRightSpot() == this.canvas.homeCmd && arg == 2) {
               UsageStats.record(1, 17);
               this.canvas.sendKey((byte)12);
            }
            break;
         case -8:
            UsageStats.record(1, 13);
            this.canvas.sendKey((byte)24);
            break;
         case -7:
            this.executeCommand(this.getRightSpot());
            break;
         case -6:
            this.executeCommand(this.getLeftSpot());
            break;
         case 1:
         case 2:
         case 5:
         case 6:
            if(item.isScrollable() && this.editMode == 0) {
               byte result;
               if((result = steer(item, key, arg)) == 1) {
                  this.repaintIfCurrent();
               } else if(result == 2) {
                  // Key 1 steps backwards; 2, 5 and 6 step forwards.
                  this.adjustScrollIndex(item, key != 1 && key != 50?1:-1, arg);
                  this.repaintIfCurrent();
               }
            } else if(item.isMultiLine()) {
               byte item1;
               if((item1 = this.dispatchStep(item, key, arg, item.originX >>> 4, item.originY >>> 4)) == 1) {
                  this.repaintIfCurrent();
               } else if(item1 == 2) {
                  this.adjustScrollIndex(item, key != 1 && key != 50?1:-1, arg);
                  this.repaintIfCurrent();
               }
            } else {
               if(key == 2 || key == 5) {
                  this.handleKeyScroll(arg, key == 2?1:6, item);
               } else {
                  this.adjustScrollIndex(item, key != 1 && key != 50?1:-1, arg);
               }

               this.repaintIfCurrent();
            }
            break;
         case 8:
         case 53:
            this.handleNavigation(item, key);
            break;
         case 35:
            UsageStats.record(1, 79);
            this.canvas.sendKey((byte)120);
         // Case 35 falls through to the shared break.
         case 36:
         case 37:
         case 38:
         case 39:
         case 40:
         case 41:
         case 43:
         case 44:
         case 45:
         case 46:
         case 47:
         default:
            break;
         case 42:
            if(this.canProceed(false)) {
               UsageStats.record(1, 18);
               this.canvas.sendKey((byte)14);
            }
            break;
         case 48:
            if(this.canProceed(false)) {
               UsageStats.record(1, 1);
               this.confirm();
            }
            break;
         case 49:
            UsageStats.record(1, 19);
            this.canvas.sendKey((byte)102);
            break;
         case 50:
         case 52:
         case 54:
         case 56:
            if(item.isScrollable() && this.editMode == 0) {
               // On a scrollable item with more than one row, keys 52 and 54 are ignored, while 50
               // and 56 still scroll.
               if(!item.isSingleRow() && key != 50 && key != 56) {
                  break;
               }

               this.handleKeyScroll(arg, key, item);
               this.repaintIfCurrent();
            } else if(item.isMultiLine()) {
               switch(key) {
               case 50:
               case 56:
                  // 50 scrolls back and 56 forward by the item's step at its current originY.
                  if(scrollBy(item, (key == 50?-1:1) * item.stepFor(item.originY))) {
                     this.repaintIfCurrent();
                  }
                  return;
               default:
                  if(this.dispatchStep(item, key, arg, item.originX >>> 2, 0) == 1) {
                     this.repaintIfCurrent();
                  }
               }
            } else {
               if(key != 52 && key != 54) {
                  this.adjustScrollIndex(item, key == 50?-1:1, arg);
               } else {
                  this.handleKeyScroll(arg, key == 52?1:6, item);
               }

               this.repaintIfCurrent();
            }
            break;
         case 51:
            // The key is always sent; usage is recorded only when busyCount is zero.
            if(!this.isBusy()) {
               UsageStats.record(1, 11);
            }

            this.canvas.sendKey((byte)21);
            break;
         case 55:
            if(this.canProceed(true)) {
               UsageStats.record(1, 17);
               this.canvas.sendKey((byte)12);
            }
            break;
         case 57:
            if(this.canProceed(true)) {
               UsageStats.record(1, 16);
               this.canvas.sendKey((byte)11);
            }
         }

      }
   }

   private void executeCommand(Region region) {
      if(region != null) {
         Screen view = this;
         Task target = resolveItem(this.getRawCurrentItem());
         // A container, then the current item's handler, take commands first, but never while a
         // dialog is open or being answered, so dialog answers always reach processCommand.
         if(this.container != null && this.busy != 1 && this.editMode != 1) {
            this.container.dispatch(region);
         } else if(target != null && target.hasHandler() && this.busy != 1 && this.editMode != 1) {
            target.handler.dispatch(region);
         } else {
            this.processCommand(region);
         }
      }
   }

   public final void processCommand(Region selectCmd) {
      Item menu = getLayer();
      if(selectCmd == this.canvas.selectCmd || selectCmd == this.canvas.cancelCmd || selectCmd == this.canvas.okCmd || selectCmd == this.canvas.helpCmd) {
         // Answer to a pending confirmation dialog
         if(selectCmd == this.canvas.selectCmd) {
            // Marks the dialog as confirmed before the stored action is replayed. When
            // Screen.requestAction is reached with busy at 2, it only resets busy to 0 and returns
            // false instead of opening another dialog.
            this.busy = 2;
            this.canvas.requestAction(this.lastAction, this.hoverSlot, this.lastTarget);
         } else if(selectCmd != this.canvas.cancelCmd && selectCmd != this.canvas.helpCmd) {
            // OK closes the dialog and requests the stored cancel code and index instead of the
            // confirmed action.
            if(selectCmd == this.canvas.okCmd) {
               this.busy = 0;
               this.canvas.requestAction(this.cancelCode, this.activeIndex, null);
            }
         } else {
            this.busy = 0;
         }

         // Any dialog answer ends edit mode and forgets the stored action, so the next
         // requestAction starts from scratch.
         this.editMode = 0;
         this.lastAction = -1;
         this.hoverSlot = -1;
         this.lastTarget = null;
         this.markDirty(30);
      } else if(menu != null && selectCmd == this.canvas.backCmd) {
         menu.open(this);
      } else if(selectCmd == this.canvas.newCmd) {
         this.canvas.sendKey((byte)12);
         this.setSpots(this.canvas.backCmd, (Region)null);
      } else if(selectCmd == this.canvas.saveCmd) {
         this.canvas.getContainer().reset();
         this.canvas.refresh();
      } else if(selectCmd == this.canvas.editCmd) {
         Screen text = this;
         clearScroll(resolveItem(this.getRawCurrentItem()));
         this.setState(0);
      } else if(selectCmd == this.canvas.deleteCmd) {
         Screen text1 = this;
         this.canvas.requestAction((byte)99, (byte)-128, resolveItem(this.getRawCurrentItem()));
      } else if(selectCmd == this.canvas.moveCmd) {
         Screen text2 = this;
         this.canvas.requestAction((byte)100, (byte)-128, resolveItem(this.getRawCurrentItem()));
         this.canvas.setStatusText(WebClient.settingsLabels[25]);
         this.canvas.getContainer().reset();
         this.canvas.refresh();
      } else if(selectCmd == this.canvas.openCmd) {
         this.moveSelection(this.getRawCurrentItem(), 1);
      } else if(selectCmd == this.canvas.refreshCmd) {
         this.canvas.showSettings();
      } else if(selectCmd == this.canvas.refreshCmd) {
         this.canvas.getContainer().reset();
         this.canvas.refresh();
      } else if(selectCmd == this.canvas.upCmd) {
         this.canvas.requestAction((byte)-126, (byte)6, null);
      } else if(selectCmd == this.canvas.downCmd) {
         this.canvas.requestAction((byte)-126, (byte)2, null);
      } else if(selectCmd == this.canvas.infoCmd) {
         Screen self = this;
         Task target;
         if((target = resolveItem(this.getRawCurrentItem())).isActivatable()) {
            target.activate();
            this.refreshSpots();
         }
      } else if(selectCmd.code != -1 && selectCmd.code != -128) {
         this.canvas.sendKey((byte)selectCmd.code);
      }

      this.markDirty(30);
   }

   public final void confirm() {
      this.canvas.sendKey((byte)1);
   }

   // Steps the selection of the given (or current) item by the given offset in the cyclic order.
   private void moveSelection(Task task, int index) {
      // If the current selection is not found in canvas.order, index 0 is selected.
      byte item = 0;
      Task cell = task == null?this.getRawCurrentItem():task;
      int i = this.canvas.order.length;
      int command = cell.entries.size();

      for(int pos = 0; pos < i; ++pos) {
         if(this.canvas.order[pos] != cell.selectedIndex) {
            continue;
         }

         // Adding i keeps the modulo non-negative for steps down to -i; order length 8, pos 7 and
         // step 1 give position 0.
         item = this.canvas.order[(pos + index + i) % i];
         if(item > command - 1) {
            item = this.canvas.order[pos - index * (command - 1)];
         }
         break;
      }

      this.selectIndex(cell, item);
      this.markDirty(30);
   }

   public final void selectIndex(Task task, int index) {
      this.setSelectionIndex(task, index);
      this.reportStatus(resolveItem(this.getRawCurrentItem()));
      this.refreshSpots();
   }

   public final void setSelectionIndex(Task index, int position) {
      // A position past the last entry leaves the selection unchanged.
      if(index != null && position <= index.entries.size() - 1) {
         index.selectedIndex = (byte)position;
         byte item;
         // The five-entry window is kept only for cyclic items with more than five entries and an
         // anchor set.
         if((item = index.anchorIndex) >= 0 && index.isCyclic() && index.entries.size() > 5) {
            int len = this.canvas.order.length;
            int cnt = -1;
            int match = -1;

            // Finds the order positions of the new selection (cnt) and of the window anchor
            // (match).
            for(int i = 0; i < len; ++i) {
               if(this.canvas.order[i] == position) {
                  cnt = i;
               } else if(this.canvas.order[i] == item) {
                  match = i;
               }

               if(cnt != -1 && match != -1) {
                  break;
               }
            }

            // Keep the selection inside a window of five visible entries
            if(cnt < match) {
               index.anchorIndex = this.canvas.order[cnt];
            } else if(cnt - 4 > match) {
               index.anchorIndex = this.canvas.order[cnt - 4];
            }
         }

      }
   }

   public final void reportStatus(Task item) {
      Task task = item == null?resolveItem(this.getRawCurrentItem()):item;
      // Only the first label is reported, and nothing happens when there are no labels.
      if(task.labels != null && task.labels.size() != 0) {
         String label = (String)task.labels.elementAt(0);
         this.canvas.openUrl(this, "t:slp:" + label, null, 0, task);
      }
   }

   public final boolean requestAction(byte action, byte data, Object data1) {
      Object index = data1;
      byte item = data;
      byte task = action;
      Screen self = this;
      boolean started = false;
      if(self.busy == 0) {
         // Only an idle screen records the action, slot and target that selecting in the dialog
         // later replays, so a call made while a dialog is open cannot overwrite them.
         self.lastAction = task;
         self.hoverSlot = item;
         self.lastTarget = index;
         self.cancelCode = -1;
         self.activeIndex = -1;
         self.tag = null;
      }

      int code = 0;
      // Action -110 gets no option lines, because buildOptions returns null for it, and passes
      // -110 as the dialog index.
      if(task == -110) {
         code = -110;
      }

      if(self.busy == 0) {
         started = true;
         self.busy = 1;
         self.openDialog(self.buildOptions(task, item), 0, code);
      } else if(self.busy == 2) {
         self.busy = 0;
      }

      // True only when this call opened the dialog.
      return started;
   }

   private final String[] buildOptions(int type, int message) {
      String[] options = null;
      switch(type) {
      case -127:
         boolean flag = true;

         try {
            // If the size check throws, flag stays true and both options are offered.
            flag = PersistentStore.sizeOf(PersistentStore.tableNames[3]) < 5120;
         } catch (Exception ex) {
         }

         // The second option is offered only while the table size is below 5120.
         options = new String[flag?2:1];
         if(this.canvas.selectedCell != null && ((CellPainter)this.canvas.selectedCell.painter).isHidden()) {
            options[0] = WebClient.fileLabels[40];
         } else {
            options[0] = WebClient.dialogTexts[30];
         }

         if(flag) {
            options[1] = WebClient.dialogTexts[13];
         }
         break;
      case -122:
         options = new String[]{WebClient.fileLabels[39]};
         break;
      case -120:
         // Other message values leave options null.
         switch(message) {
         case 4:
            options = new String[]{WebClient.bookmarkLabels[28]};
            break;
         case 12:
            options = new String[]{WebClient.bookmarkLabels[25]};
            break;
         case 33:
         case 34:
            options = new String[]{WebClient.bookmarkLabels[32]};
         }
         break;
      case -110:
         break;
      case 49:
         options = new String[]{WebClient.dialogTexts[73]};
         break;
      case 52:
         options = new String[]{WebClient.dialogTexts[94]};
         break;
      case 60:
         options = new String[]{WebClient.dialogTexts[18]};
         break;
      default:
         options = new String[]{WebClient.dialogTexts[49]};
      }

      return options;
   }

   public final void showText() {
      Screen self = this;
      String[] lines = new String[]{WebClient.omaLabels[10]};
      self.openDialog(lines, 1, 1);
   }

   public final void showLines(String[] lines) {
      this.openDialog(lines, 1, 1);
   }

   public final void openDialog(String[] items, int type, int index) {
      // Ignored while another dialog is open.
      if(this.editMode != 1) {
         Task item = new Task();
         this.canvas.setItemLines(item, items, index);
         // A dialog item left from an earlier answer (editMode already back to 0) is hidden before
         // the new one replaces it.
         if(this.currentItem != null) {
            this.currentItem.setVisible(false);
            this.currentItem = null;
         }

         this.beginEdit(item, type);
      }
   }

   public final void beginEdit(Task item, int kind) {
      item.flags = 1023;
      this.currentItem = item;
      this.editMode = 1;
      int h = AppProfile.maxItemSize;
      // The height is preferredSize, raised to a quarter of the viewport and capped at
      // maxItemSize; anything at or above maxItemSize gets maxItemSize. Example: viewport 320, max
      // 200, preferred 50 gives 80.
      if(item.preferredSize < AppProfile.maxItemSize) {
         h = item.preferredSize;
         if(item.preferredSize < AppProfile.viewportHeight >> 2) {
            h = AppProfile.viewportHeight >> 2;
         }

         if(h > AppProfile.maxItemSize) {
            h = AppProfile.maxItemSize;
         }
      }

      item.layout(0, AppProfile.viewportWidth - AppProfile.marginX + AppProfile.marginX, AppProfile.itemHeight, h);
      // Soft keys for the dialog: 0 select/cancel, 1 cancel only, 2 select/OK, 3 help only; other
      // kinds keep the previous pair.
      switch(kind) {
      case 0:
         this.altLeftSpot = this.canvas.selectCmd;
         this.altRightSpot = this.canvas.cancelCmd;
         break;
      case 1:
         this.altLeftSpot = null;
         this.altRightSpot = this.canvas.cancelCmd;
         break;
      case 2:
         this.altLeftSpot = this.canvas.selectCmd;
         this.altRightSpot = this.canvas.okCmd;
         break;
      case 3:
         this.altLeftSpot = this.canvas.helpCmd;
         this.altRightSpot = null;
      }

   }

   private final boolean canProceed(boolean raw) {
      boolean f5 = true;
      Task target;
      if(raw) {
         target = this.getRawCurrentItem();
      } else {
         Screen self = this;
         target = resolveItem(this.getRawCurrentItem());
      }

      // Blocked while busy, scrolling, on an inactive item, or with a dialog open; raw checks the
      // unresolved item.
      if(this.busyCount > 0 || this.isScrolling() || target.isInactive() || this.editMode == 1) {
         f5 = false;
      }

      return f5;
   }

   private final boolean isBusy() {
      return this.busyCount > 0;
   }

   public final void openCell() {
      Screen self = this;
      Task target = resolveItem(this.getRawCurrentItem());
      // Needs an idle screen, a current item and bit 2 of its kind clear; an IconPainter handler
      // is refreshed in place instead of opening a panel.
      if(this.busyCount == 0 && target != null && !RecordCodec.isSet(target.kind, 2)) {
         if(target.handler instanceof IconPainter) {
            ((IconPainter)target.handler).refresh();
         } else {
            this.showPanel(target, (Item)null);
         }

         this.markDirty(30);
      }

   }

   public final void showPanel(Task i, Item item) {
      this.layoutPanel(i, item, -1, -1, 2);
   }

   // Positions and opens a popup menu for the item; strength 0 is the top bar, 1 the bottom bar.
   public final void layoutPanel(Task item, Item menu, int x, int y, int strength) {
      // Any open popup menu is closed before the new one is positioned.
      Item head = this.lastHead;
      if(head != null) {
         head.close();
      }

      boolean visible;
      if(item == null) {
         visible = false;
      } else {
         visible = this.intersects(item, -1, -1);
      }

      if(x == -1 && y == -1) {
         // The subtraction binds before the shift, so with slotWidth 240 and measuredWidth 100, x
         // is 70, which centres the menu; y is a quarter of the viewport height.
         x = AppProfile.slotWidth - Item.measuredWidth >> 1;
         y = AppProfile.viewportHeight >> 2;
      }

      if(strength == 0) {
         int w = this.canvas.nodes.size();
         // Column width for w top-bar nodes: half the width for two nodes, otherwise about
         // width/(w+0.3). With contentWidth 242 and w 4, b is 2400/43 = 55; c below is 240 - 165 =
         // 75, so x moves right by 37.
         int b = w == 2?(AppProfile.contentWidth - 2) / 2:10 * (AppProfile.contentWidth - 2) / (w * 10 + 3);
         x = 1 + this.canvas.cursorColumn * b;
         y = AppProfile.contentCenterY / 2;
         int c = AppProfile.contentWidth - 2 - b * (w - 1);
         x += c > 0?c >> 1:0;
         if(this.canvas.topMenu != null) {
            head = this.canvas.topMenu;
            this.lastHead = this.canvas.topMenu;
         }
      } else if(strength == 1) {
         x = 0;
         int pos = (AppProfile.contentWidth - 24) / 5;
         int item2 = -1;

         // Counts how many order steps the selection lies after the anchor, which gives its column
         // in the five-slot bottom bar; item2 stays -1 if the anchor is not met before the
         // selection.
         for(int i = 0; i < this.canvas.order.length; ++i) {
            if(this.canvas.order[i] == item.anchorIndex) {
               item2 = 0;
            }

            if(this.canvas.order[i] == item.selectedIndex) {
               break;
            }

            if(item2 >= 0) {
               ++item2;
            }
         }

         x += item2 * pos;
         // With contentWidth 240, pos is 43 and r is 43; the next two lines add 21 each, 42 in
         // total.
         int r = pos + AppProfile.contentWidth % 5;
         x += r / 2;
         x += r > 0?r >> 1:0;
         y = AppProfile.rowTop + AppProfile.rowHeight / 2 + 3;
         if(this.canvas.bottomMenu != null) {
            head = this.canvas.bottomMenu;
            this.lastHead = this.canvas.bottomMenu;
         }
      } else if(visible) {
         short row = item.currentSlot;
         int col = item.slotX[row];
         int cols = item.slotY[row];
         short span = item.slotSpan[row];
         // Slot coordinates are used as magnitudes, and x lands on the middle of the slot's span.
         col = Math.abs(col);
         cols = Math.abs(cols);
         x = col + (span > 0?span >> 1:0);
         y = cols - item.labelOffset + AppProfile.rowTop;
         byte type = item.slotType[row];
         byte sub = item.slotSub[row];
         if(RecordCodec.isStrong(type, sub)) {
            head = this.canvas.boldMenu;
            this.lastHead = this.canvas.boldMenu;
         } else if(RecordCodec.isWeak(type, sub)) {
            head = this.canvas.smallMenu;
            this.lastHead = this.canvas.smallMenu;
         } else if(RecordCodec.isPlain(type)) {
            head = this.canvas.iconMenu;
            this.lastHead = this.canvas.iconMenu;
         } else {
            head = this.canvas.defaultMenu;
            this.lastHead = this.canvas.defaultMenu;
         }
      }

      // An explicit menu always overrides the one picked by position.
      if(menu != null) {
         head = menu;
         this.lastHead = menu;
      }

      // head starts as the previous menu. When no branch picks one (strength 2 with an item not
      // visible, or no top/bottom menu), the menu closed above is reopened at the new position;
      // the default menu is used only when there was none.
      if(head == null) {
         head = this.canvas.defaultMenu;
         this.lastHead = this.canvas.defaultMenu;
      }

      this.lastHead.baseX = x;
      this.lastHead.baseY = y;
      this.lastHead.open(this);
   }
}
