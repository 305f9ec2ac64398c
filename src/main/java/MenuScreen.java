/*
 * Draws a full-screen list of text lines under a bevelled title bar, used both as a selectable
 * menu and as a read-only text page. setText breaks a string into display lines, word-wrapping
 * them and then passing them to addWrappedLine for width-based splitting, and it resets scrolling.
 * paint draws visibleRows lines starting at firstVisible, plus a footer bar chosen by the title.
 * keyPressed moves the selection or scrolls, and dispatches commands to DungeonCprs. The title
 * strings "菜单", "帮助" and "关于" each get their own soft-key handling and footer, and picking the
 * last menu entry sets thanksShown, which switches painting to a fixed thanks page.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuScreen extends FullCanvas {
    /**
     * Colours are 0xRRGGBB values for Graphics.setColor; headerColor fills the title and footer
     * bars and is also OR-ed and AND-ed to make their light and dark edges.
     */
    int titleColor;
    int headerColor;
    int itemColor;
    int backgroundColor;

    Font titleFont;
    Font itemFont;

    public String title;
    public String[] lines;
    /**
     * setText sets this together with lines; paint and the key handling bound their indices with
     * it rather than with lines.length.
     */
    public int lineCount = 0;
    /**
     * How many lines fit below the title bar, fixed at construction; firstVisible is the index
     * drawn in the top row, and the clamping steps keep selectedIndex within firstVisible to
     * firstVisible + visibleRows - 1.
     */
    int visibleRows = 0;
    int firstVisible = 0;
    public int selectedIndex = 0;
    /**
     * When true, the item font is the title font and the arrow keys move a highlighted selection
     * that wraps at the ends; when false, the arrows only scroll.
     */
    public boolean highlightSelection;
    int canvasWidth;
    int canvasHeight;
    Image backgroundImage;

    /**
     * Set once the last menu entry is picked; paint then draws only the thanks page, and the right
     * soft key may exit.
     */
    boolean thanksShown = false;

    /**
     * Compares a literal with its own prefix, so the flag starts true and addWrappedLine uses its
     * width-based splitting.
     */
    boolean chineseText = "zh".substring(0, 2).equals("zh");

	
    MenuScreen(String title, int titleColor,int headerColor,int itemColor, int backgroundColor,boolean highlightSelection, Image backgroundImage) {

        this.title = title;
        this.titleColor = titleColor;
        this.headerColor = headerColor;
        this.itemColor = itemColor;
        this.backgroundColor = backgroundColor;
        titleFont = DungeonCprs.smallFont;
        itemFont = (highlightSelection ? titleFont : Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        this.highlightSelection = highlightSelection;

        this.canvasWidth = this.getWidth();
        this.canvasHeight = this.getHeight();
        // Integer division drops a partial row, e.g. a 208-pixel canvas with 14-pixel title and
        // item fonts gives (208 - 14 - 6) / 14 = 13 rows.
        this.visibleRows = (canvasHeight - titleFont.getHeight() - 6) / itemFont.getHeight();

        this.backgroundImage = backgroundImage;
    }

    /**
     * Selects an entry and scrolls the least needed to show it: first pull firstVisible up to the
     * selection, then push it down so the selection sits in the last row. E.g. visibleRows 5,
     * firstVisible 0, newIndex 7: 0 + 5 <= 7, so firstVisible becomes 7 - 5 + 1 = 3 and rows 3..7
     * show.
     */
    public final void selectItem(int newIndex, boolean ignored) {
        selectedIndex = newIndex;
        firstVisible = firstVisible > selectedIndex ? selectedIndex : firstVisible;
        firstVisible = firstVisible + visibleRows <= selectedIndex ? selectedIndex - visibleRows + 1 : firstVisible;
    }

    /**
     * Paints the thanks page at absolute coordinates, independent of canvasWidth and canvasHeight,
     * with a soft-key label right-aligned at the bottom.
     */
    public final void drawThanks(Graphics g){
        g.setFont(DungeonCprs.largeFont);
        g.setColor(0x0000ff);
        g.fillRect(0, 0, 178, 210);
        g.setColor(0xffffff);
        g.drawString("感谢使用", 60, 60, 0);
        g.drawString("示例软件产品", 50, 80, 0);
        g.drawString("访问http://", 55, 100, 0);
        g.drawString("mbox.portal.example", 40, 120, 0);
        g.drawString("更多精彩游戏", 55, 140, 0);
        g.setFont(DungeonCprs.smallFont);
        g.drawString("退出", 176, 195, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Rebuilds lines from text and resets scroll and selection to the top. Each '\n'-separated
     * paragraph is wrapped greedily on spaces against canvasWidth - 8 pixels; lastSeparator marks
     * where the current line began, and start marks the next word.
     */
    public final void setText(String text) {

        int start = 0;
        int lastSeparator = 0;
        int nextLinebreak;

        lineCount = 0;
        firstVisible = 0;
        selectedIndex = 0;

        Vector tempLines = new Vector();

        while (start < text.length()) {
            nextLinebreak = text.indexOf('\n', start);
            if (nextLinebreak < 0) {
                nextLinebreak = text.length();
            }
            // Each pass measures from lastSeparator to the end of the next word; on overflow the
            // line is cut just before that word, at start, and the word begins the next line. A
            // first word that is too wide by itself yields an empty piece, which addWrappedLine
            // drops in width-based mode.
            while (start < nextLinebreak) {

                int nextSpace = text.indexOf(' ', start);
                if (nextSpace < 0) {
                    nextSpace = text.length();
                }
                if (nextLinebreak < nextSpace) {
                    nextSpace = nextLinebreak;
                }
                // Spins until the font reports a nonzero width, so the measurement below is never
                // taken against a zero width.
                while (itemFont.stringWidth("S") == 0) {
                    ; // do nothing
                    
                }
                if (itemFont.stringWidth(text.substring(lastSeparator, nextSpace)) > canvasWidth - 8) {
                    addWrappedLine(tempLines, text.substring(lastSeparator, start));
                    lastSeparator = start;
                }
                start = nextSpace + 1;

            }
            // Emits the rest of the paragraph, then steps past the '\n'. An empty paragraph gives
            // an empty string, so "a\n\nb" yields no blank line in width-based mode, while a line
            // holding one space does show as blank.
            addWrappedLine(tempLines, text.substring(lastSeparator, nextLinebreak));
            start = nextLinebreak + 1;
            lastSeparator = start;

        }

        // The help page gets one extra blank line at the end.
        if (title.equals("帮助"))addWrappedLine(tempLines, " ");
        lineCount = tempLines.size();

        lines = new String[lineCount];
        for (int i = 0; i < lineCount; i++) {
            lines[i] = (String) tempLines.elementAt(i);
        }
    }

    /**
     * In width-based mode, splits a line into pieces that fit canvasWidth - 8 pixels, measuring
     * prefixes from 7 characters upward, so lines of 7 or fewer characters are never split. If the
     * scan stops short of the end, the split moves back one character, or two when one character
     * would be left. E.g. 20-pixel characters, limit 168, length 10: prefixes of 7 and 8 give 140
     * and 160, 9 gives 180 and stops; 9 equals end - 1, so the pieces are 7 and 3 characters.
     */
    private final void addWrappedLine(Vector tempLines, String line) {
        if (!chineseText) {
            tempLines.addElement(line);
            return;
        }
        int start = 0;
        int end = 0;

        while ((end = line.length()) > 7) {
            start = 7;
            while (itemFont.stringWidth(line.substring(0, start)) < canvasWidth - 8 && start != end) {
                start++;
            }
            if (start != end) {
                if (start == end - 1) {
                    start -= 2;
                } else {
                    start--;
                }
            }
            // charAt(start) is the first character of the next piece; each check moves the split
            // back one place when that character is ',', '、' or '，' and start > 2. When the whole
            // line fits, start equals the length, and the resulting charAt exception is absorbed
            // by the empty catch.
            try {
                if (line.charAt(start) == ',' && start > 2) {
                    start--;
                }
                if (line.charAt(start) == '、' && start > 2) {
                    start--;
                }
                if (line.charAt(start) == '，' && start > 2) {
                    start--;
                }
            } catch (Exception e) {
            }
            // An empty remainder ends the loop and is not added.
            tempLines.addElement(line.substring(0, start));
            line = line.substring(start);

        }
        if (!line.equals("")) {
            tempLines.addElement(line);
        }
    }

    /**
     * Paints the background, the bevelled title bar, the visible rows from firstVisible, and then
     * a footer bar chosen by the title; once thanksShown is set, the thanks page replaces all of
     * this.
     */
    public final void paint(Graphics g) {

        if(thanksShown){
            drawThanks(g);
            return;
        }
        // Height of the title bar; after the bar is drawn it moves one pixel down and then serves
        // as the y of each row in turn.
        int baseline = titleFont.getHeight() + 1;

        if (backgroundImage == null) {
            // 用颜色做背景
            g.setColor(backgroundColor);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
        } else {
            // 用图片做背景
            g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        // 标题
        g.setColor(headerColor);
        g.fillRect(0, 0, canvasWidth, baseline);
        // Bevel edges: OR with 0xaaaaaa lightens and AND with 0x555555 darkens, e.g. headerColor
        // 0x0000ff gives 0xaaaaff edges and 0x000055 bottom and right lines.
        g.setColor(0xaaaaaa | headerColor);
        g.drawRect(0, 0, canvasWidth, baseline - 1);
        g.setColor(0x555555 & headerColor);
        g.drawLine(0, baseline - 1, canvasWidth, baseline - 1);
        g.drawLine(canvasWidth - 1, baseline - 1, canvasWidth - 1, 0);

        g.setFont(titleFont);
        g.setColor(titleColor);
        g.drawString(title, canvasWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);

        baseline++;
         g.setFont(itemFont);

        // The i < lineCount test leaves rows empty when there are fewer lines than rows; the
        // selected row gets a blue bar as wide as its text plus 8 pixels, with white text.
        for (int i = 0; i < visibleRows; i++) {
            if (i < lineCount) {
                if (highlightSelection && firstVisible + i == selectedIndex) {
                    g.setColor(0x0000ff);
                    g.fillRect(0, baseline, DungeonCprs.smallFont.stringWidth(lines[firstVisible + i]) + 8, itemFont.getHeight());
                    g.setColor(0xffffff);
                } else {
                    g.setColor(itemColor);
                }
                g.drawString(lines[firstVisible + i], 4, baseline, Graphics.TOP | Graphics.LEFT);
                baseline += itemFont.getHeight();
            }
        }
        // Footer bars use fixed y positions rather than canvasHeight; the menu shows a left label
        // and returns, while the help and about pages show a right label.
        if(title.equals("菜单")){
            int baseline2 = titleFont.getHeight() + 1;
            g.setColor(headerColor);
            g.fillRect(0, 208-baseline2, canvasWidth, baseline2);
            g.setColor(0xaaaaaa | headerColor);
            g.drawRect(0, 208-baseline2, canvasWidth, baseline2);
            g.setColor(0x555555 & headerColor);
            g.drawLine(0, 207, canvasWidth, 207);
            g.drawLine(canvasWidth - 1, 208-baseline2 - 1, canvasWidth - 1, 207);
            g.setColor(0xffffff);
            g.drawString("确定", 2, 195, Graphics.TOP | Graphics.LEFT);
            return;
        }

        if (title.equals("帮助") || title.equals("关于")){
        int baseline2 = titleFont.getHeight() + 1;
            g.setColor(headerColor);
            g.fillRect(0, 208-baseline2, canvasWidth, baseline2);
            g.setColor(0xaaaaaa | headerColor);
            g.drawRect(0, 208-baseline2, canvasWidth, baseline2);
            g.setColor(0x555555 & headerColor);
            g.drawLine(0, 207, canvasWidth, 207);
            g.drawLine(canvasWidth - 1, 208-baseline2 - 1, canvasWidth - 1, 207);
            g.setColor(0xffffff);
            g.drawString("返回", 176, 195, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Soft keys are handled by title before the game-action switch. On the menu, the left soft key
     * acts on the selection: the last entry opens the thanks page, clears DungeonCprs.replaying
     * and calls CartoonCanvas.saveHighScore(null), and any other entry is forwarded as
     * selectCommand.
     */
    public final void keyPressed(int keyCode) {

        if (keyCode == -6) {// 左软键，简单兼容NOKIA机器
            // Both branches return, so this key never reaches the arrow handling here; once
            // thanksShown is set it falls through instead.
            if (this.title.equals("菜单") && !thanksShown) {
                if (selectedIndex == lineCount - 1) {
                    thanksShown = true;
                    DungeonCprs.replaying = false;
                    CartoonCanvas.saveHighScore(null);
                    repaint();
                    serviceRepaints();
                    return;
                }
                else
                    DungeonCprs.instance.commandAction(DungeonCprs.selectCommand ,this);return;
            }
        } else if (keyCode == -7) {// 右软键
            if (this.title.equals("菜单")) {
                // Exit happens only with the thanks page showing and replaying false. On help and
                // about, the key forwards backCommand or cancelCommand respectively, then still
                // falls through to the game-action mapping.
                if (!DungeonCprs.replaying&& thanksShown){
                    DungeonCprs.instance.destroyApp(true);
                    DungeonCprs.instance.notifyDestroyed();
                }
            } else{
                if(this.title.equals("帮助")){
                    DungeonCprs.instance.commandAction(DungeonCprs.backCommand, this);
                } else if(this.title.equals("关于")){
                    DungeonCprs.instance.commandAction(DungeonCprs.cancelCommand, this);
                }
            }
        }
        int actionCode = 0;
        // Key codes the device cannot map raise IllegalArgumentException and are ignored without a
        // repaint.
        try {
            actionCode = getGameAction(keyCode);
        } catch (java.lang.IllegalArgumentException iae) {
            return;
        }
        switch (actionCode) {
            case Canvas.UP:
                // The selection wraps from the first entry to the last, then the selectItem
                // clamping keeps it visible. E.g. 12 lines, 5 rows, selection 0: UP selects 11,
                // and firstVisible becomes 11 - 5 + 1 = 7.
                if (highlightSelection) {
                    System.out.println("All is:"+lineCount);
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    } else {
                        selectedIndex = lineCount - 1;
                    }
                    firstVisible = firstVisible > selectedIndex ? selectedIndex : firstVisible;
                    firstVisible = firstVisible + visibleRows <= selectedIndex ? selectedIndex - visibleRows + 1 : firstVisible;
                } else if (firstVisible > 0) {
                    firstVisible--;
                }
                break;
            case Canvas.DOWN:
                // Wrapping from the last entry to 0 makes the first clamp pull firstVisible back
                // to 0; without highlighting, scrolling stops once the last line is in the bottom
                // row.
                if (highlightSelection) {
                    if (selectedIndex < lineCount - 1) {
                        selectedIndex++;
                    } else {
                        selectedIndex = 0;
                    }
                    firstVisible = firstVisible > selectedIndex ? selectedIndex : firstVisible;
                    firstVisible = firstVisible + visibleRows <= selectedIndex ? selectedIndex - visibleRows + 1 : firstVisible;
                } else if (firstVisible + visibleRows < lineCount) {
                    firstVisible++;
                }
                break;
            // FIRE repeats the left soft key's menu handling but repaints through the common code
            // below; on other titles it just repaints.
            case Canvas.FIRE:
                if(this.title.equals("菜单")){

                    if (selectedIndex == lineCount - 1){
                        thanksShown = true;
                        DungeonCprs.replaying = false;
                        CartoonCanvas.saveHighScore(null);
                        break;
                    }
                    else
                        DungeonCprs.instance.commandAction(DungeonCprs.selectCommand, this);break;
                }
                break;
            // Other game actions return without repainting.
            default:
                return;
        }
        repaint();
        serviceRepaints();
        System.out.println("chosed_index:"+this.selectedIndex);
    }
}
