/*
 * One entry of a MenuList: it puts a piece of UI text into a ColoredText view, reports its padded
 * size, and paints it at a position the list supplies. layout fills contentWidth and
 * contentHeight, and both stay 0 until it runs, so getWidth, getHeight and paint depend on a prior
 * layout call. Every attribute read goes through getAttribute. It prefers the item's own set
 * slots, then the owner's defaults array, then the shared table behind MenuList.getFlagOrDefault
 * in mode 1.
 */
package mobile;

import javax.microedition.lcdui.Graphics;

public final class MenuItem
{
    /**
     * A kind of -1 makes isValid false, and MenuList then refuses it as cursor target and skips
     * its status drawing.
     */
    public int kind;
    public int order;

    private MenuList owner;
    /**
     * Sparse attribute array, created on the first setAttribute (22 slots); element 0 is the bit
     * mask of which slots were set.
     */
    private int[] attributes;

    private ColoredText view = new ColoredText();
    private int contentWidth;
    private int contentHeight;

    public MenuItem(MenuList owner, int kind, int order)
    {
        this.owner = owner;
        this.kind = kind;
        this.order = order;
    }

    public final void layout(int textIdx, int spriteAction, int spriteId)
    {
        // Available width is the owner's inner width minus the two horizontal insets, attributes
        // 10 and 11, the same pair getWidth adds back.
        this.contentWidth = this.owner.getInnerWidth() - this.getAttribute(10) - this.getAttribute(11);
        int role = this.getAttribute(18);
        // Colored mode is passed only when attribute 16 is 0 and attribute 15 is nonzero.
        boolean colored = this.getAttribute(16) == 0 && this.getAttribute(15) != 0;
        this.view.setSource(spriteAction, spriteId, role, colored);
        this.view.setText(GameCanvas.getUiText(textIdx));
        // The width returned by the view's layout replaces the available width, so with attribute
        // 19 at 0 the item is as wide as its text plus insets.
        this.contentWidth = this.view.layout(this.contentWidth);
        this.contentHeight = this.view.getContentHeight();
        this.view.setWidth(this.getWidth());
    }

    public final void setSprite(int spriteAction, short sx)
    {
        this.view.setExtra(spriteAction, sx);
    }

    public final void stop()
    {
        this.view.advance();
    }

    public final void paint(Graphics g, int x, int y, boolean selected)
    {
        this.view.setWidth(this.getWidth());

        // Attribute 10 offsets x and attribute 12 offsets y, the leading insets that getWidth and
        // getHeight count.
        x += this.getAttribute(10);
        y += this.getAttribute(12);

        int fontIndex = this.getAttribute(14);
        int lineCount = this.getAttribute(15);
        int maxWidth = this.getAttribute(21);
        boolean isValid = this.getAttribute(2) == 0;
        boolean coloredBg = this.getAttribute(20) == 0;

        // When the screen's key map reports index 14, drawing is also clipped to the overlay
        // list's width, starting at that list's y, with a height of its total height less two font
        // heights.
        if (GameCanvas.getScreen().getKeyMap().getIndex() == 14)
        {
            MenuList menu = GameCanvas.getScreen().getKeyMap().getOverlay();
            int w = menu.getWidth();
            int maxH = menu.getMetric(0);
            int h = maxH - 2 * g.getFont().getHeight();
            g.setColor(16711680);
            g.clipRect(x, menu.getY(), w, h);
        }

        // draw the text shifted one pixel each way first to give it an outline
        if (coloredBg)
        {
            this.view.drawLines(g, x + 1, y, 0, this.view.lineCount, 0, lineCount, fontIndex, isValid, false);
            this.view.drawLines(g, x - 1, y, 0, this.view.lineCount, 0, lineCount, fontIndex, isValid, false);
            this.view.drawLines(g, x, y + 1, 0, this.view.lineCount, 0, lineCount, fontIndex, isValid, false);
            this.view.drawLines(g, x, y - 1, 0, this.view.lineCount, 0, lineCount, fontIndex, isValid, false);
        }

        // Only this final pass applies attribute 21 as width argument; the four offset passes pass
        // 0.
        this.view.drawLines(g, x, y, 0, this.view.lineCount, maxWidth, lineCount, fontIndex, isValid, false);
    }

    public final int getWidth()
    {
        // Example for attribute 19 at 0: content 80 with insets 4 and 6 gives 90. Otherwise
        // attribute 8 at 0 gives the owner's inner width, else a positive attribute 9, else the
        // owner's full width.
        if (this.getAttribute(19) == 0)
        {
            return this.contentWidth + this.getAttribute(10) + this.getAttribute(11);
        }
        if (this.getAttribute(8) == 0)
        {
            return this.owner.getInnerWidth();
        }
        int w = this.getAttribute(9);
        if (w <= 0)
        {
            return this.owner.getWidth();
        }
        return w;
    }

    public final int getHeight()
    {
        return this.contentHeight + this.getAttribute(12) + this.getAttribute(13);
    }

    public final void setAttribute(int flag, int value)
    {
        this.attributes = MenuList.putFlags(flag, value, this.attributes, 1);
    }

    /**
     * The owner's defaults are consulted only for slots this item never set; if defaults lacks the
     * slot as well, getFlagOrDefault falls back to its static table.
     */
    public final int getAttribute(int flag)
    {
        if (MenuList.hasFlag(flag, this.attributes))
        {
            return MenuList.getFlagOrDefault(flag, this.attributes, 1);
        }
        return MenuList.getFlagOrDefault(flag, this.owner.defaults, 1);
    }

    /**
     * Needs attribute 1 at 0 and a view that reports content.
     */
    public final boolean isSelectable() { return this.getAttribute(1) == 0 && this.view.hasContent(); }

    public final boolean isValid() { return this.kind != -1; }
}
