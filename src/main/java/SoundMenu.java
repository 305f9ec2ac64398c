/*
 * Draws a two-choice screen where left or 4 highlights the left option and right or 6 the right
 * one. Fire or key -6 leaves through the continue command and then loads save data. The selection
 * lives in two flags that paint reads to draw the marker and red label.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public final class SoundMenu extends FullCanvas {
   /**
    * At most one flag is true after a key; both start false, so no option is highlighted at first.
    */
   boolean offSelected;
   boolean onSelected;

   public final void paint(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 178, 210);
      graphics.setColor(0, 0, 255);
      graphics.setFont(DungeonCprs.largeFont);
      // Each label is drawn twice, 1 px apart, to thicken it.
      graphics.drawString("声 音", 64, 30, 0);
      graphics.drawString("声 音", 65, 30, 0);
      graphics.drawString("关", 44, 90, 0);
      graphics.drawString("关", 45, 90, 0);
      graphics.drawString("开", 118, 90, 0);
      graphics.drawString("开", 119, 90, 0);
      graphics.setFont(DungeonCprs.smallFont);
      graphics.drawString("确定", 4, 206, 36);
      graphics.setFont(DungeonCprs.largeFont);
      // The chosen label is redrawn in red over the blue one, with the marker image 22 px to its
      // left.
      if (this.offSelected) {
         graphics.setColor(255, 0, 0);
         this.drawSelector(graphics, 22, 90);
         graphics.drawString("关", 44, 90, 0);
         graphics.drawString("关", 45, 90, 0);
      }

      if (this.onSelected) {
         graphics.setColor(255, 0, 0);
         this.drawSelector(graphics, 96, 90);
         graphics.drawString("开", 118, 90, 0);
         graphics.drawString("开", 119, 90, 0);
      }

      graphics.setColor(0, 0, 255);
   }

   protected final void keyPressed(int keyCode) {
      if (keyCode == -3 || keyCode == KEY_NUM4) {
         this.offSelected = true;
         this.onSelected = false;
         this.repaint();
      }

      if (keyCode == -4 || keyCode == KEY_NUM6) {
         this.onSelected = true;
         this.offSelected = false;
         this.repaint();
      }

      if (this.getGameAction(keyCode) == FIRE || keyCode == -6) {
         DungeonCprs.instance.commandAction(DungeonCprs.continueCommand, this);
         DungeonCprs.instance.loadSaveData();
      }

   }

   /**
    * The translation is undone and the clip reset to the whole canvas, so later drawing in paint
    * is neither shifted nor cut to the 20x20 box.
    */
   public final void drawSelector(Graphics graphics, int x, int y) {
      graphics.translate(x, y);
      graphics.setClip(0, 0, 20, 20);
      graphics.drawImage(DungeonCprs.images[8], 0, 0, 0);
      graphics.translate(-x, -y);
      graphics.setClip(0, 0, this.getWidth(), this.getHeight());
   }
}
