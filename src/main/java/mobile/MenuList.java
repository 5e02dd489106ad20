/*
 * A vertical, scrollable list of MenuItems with an optional header. It works out the list's box on
 * screen and lays items out top to bottom or at fixed positions. It keeps a cursor index and a
 * pixel scroll offset, and paints or hit-tests only items overlapping the visible band. Geometry
 * comes from getMetric, which chains total, header, body and inner view heights, and from the flag
 * array set through setFlag. Key input and pointer input both end in pageUp, pageDown or
 * setCursor. It also holds the static sparse-array helpers MenuItem uses for its attributes.
 */
package mobile;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.DirectionTable;
import unnamed.OffsetTable;
import unnamed.TextDialog;

public final class MenuList
{
    private Vector items;
    /**
     * Index into items, or -1 when no item is current.
     */
    private int cursor;
    private MenuItem header;

    private int[] flags;
    /**
     * Public so each MenuItem can fall back to these when its own attribute slot is unset.
     */
    public int[] defaults;
    /**
     * Pixel offset of the content shown at the top of the view; paging keeps it between 0 and
     * contentHeight minus viewHeight.
     */
    private int scroll;

    private int anchorIndex;

    public MenuList()
    {
        this.cursor = -1;
        this.anchorIndex = -1;
        this.items = new Vector();
    }

    public final Vector getItems() { return this.items; }

    public final void reset()
    {
        // Clearing flags and defaults makes every later lookup fall back to the static tables.
        this.items.removeAllElements();
        this.cursor = -1;
        this.anchorIndex = -1;
        this.scroll = 0;
        this.header = null;
        this.flags = null;
        this.defaults = null;
    }

    public final void addItem(MenuItem it)
    {
        int idx = this.items.size();
        this.items.insertElementAt(it, idx);
        // Only the first item added while no cursor is set becomes current, and setCursor still
        // ignores it if its kind is -1.
        if (this.cursor == -1)
        {
            this.setCursor(idx);
        }
    }

    public final void setHeader(MenuItem h) { this.header = h; }

    public final void setCursor(int idx)
    {
        if (idx == this.cursor) return;
        // Repeated or invalid targets leave cursor and scroll untouched; -1 clears the cursor
        // without scrolling.
        if (idx != -1 && !((MenuItem)this.items.elementAt(idx)).isValid()) return;

        this.cursor = idx;
        if (this.cursor == -1) return;

        int topY = this.itemY(this.cursor);
        int bottomY = topY + ((MenuItem)this.items.elementAt(this.cursor)).getHeight();
        int viewH = this.viewHeight();

        // Scrolls only as far as needed. Example: item at 120 with height 20, scroll 50, view 60;
        // bottom 140 exceeds 110, so scroll becomes 80 and the item's bottom meets the view's
        // bottom.
        if (topY < this.scroll)
        {
            this.scroll = topY;
        }
        else if (bottomY > this.scroll + viewH)
        {
            this.scroll = bottomY - viewH;
        }
    }

    public final void handleKeys()
    {
        // Key bits 64 and 128 page up and down; at most one acts per call.
        if (GameCanvas.isKeyTapped(64))
        {
            this.pageUp();
        }
        else if (GameCanvas.isKeyTapped(128))
        {
            this.pageDown();
        }
    }

    public final void stop()
    {
        if (this.header != null) this.header.stop();
        for (int i = 0; i < this.items.size(); i++)
        {
            ((MenuItem)this.items.elementAt(i)).stop();
        }
    }

    public final void paint(Graphics g)
    {
        int hdrH = this.getMetric(1);
        int x = this.getX();
        int y = this.getY();
        int w = this.getWidth();
        int totalH = this.getMetric(0);

        // Section 0 draws the dialog background over the whole box; sections 2 and 3 only set the
        // clip.
        this.paintSection(g, 0, (MenuItem)null, x, y, w, totalH);
        this.paintSection(g, 2, (MenuItem)null, x, y + hdrH, w, totalH - hdrH);

        if (hdrH > 0)
        {
            // The header is painted only when its height is positive, which getMetric(1)
            // guarantees means header is non-null.
            this.paintSection(g, 1, this.header, x, y, w, hdrH);
        }

        int viewH = this.viewHeight();
        int totalContentH = this.contentHeight();
        int pad = this.getFlag(9);
        int innerW = this.getInnerWidth();
        // Items start inside the left inset (flag 7) and below the header plus top padding (flag
        // 9).
        x += this.getFlag(7);
        y += hdrH + pad;
        this.paintSection(g, 3, (MenuItem)null, x, y, innerW, this.getMetric(3));

        if (this.scroll > 0)
        {
            this.paintSection(g, 4, (MenuItem)null, x, y, innerW, this.getMetric(4));
        }

        // When content overflows, the 6-pixel top strip sits above the items, matching viewHeight,
        // which subtracts both strips in that case.
        if (viewH < totalContentH)
        {
            y += this.getMetric(4);
        }

        // The bottom indicator is drawn while content remains below the view.
        if (this.scroll < totalContentH - viewH)
        {
            this.paintSection(g, 5, (MenuItem)null, x, y + viewH, innerW, this.getMetric(5));
        }

        for (int i = 0; i < this.items.size(); i++)
        {
            MenuItem it = (MenuItem)this.items.elementAt(i);
            int itemY = this.itemY(i);

            // Items wholly below or above the visible band are skipped.
            if (itemY > this.scroll + viewH) continue;

            int iw = it.getWidth();
            int ih = it.getHeight();

            if (itemY + ih < this.scroll) continue;

            int paintX = x + MenuList.itemX(it, innerW);
            int paintY = y + itemY - this.scroll;

            // The clip is reset before each drawing call so each one draws within the view band.
            g.setClip(x, y, innerW, viewH);

            if (it.isValid())
            {
                // Status is drawn only for valid items, told whether this index is the cursor.
                GameCanvas.getDialog().drawStatus(g, paintX, paintY, iw, ih, i == this.cursor, i);
            }

            g.setClip(x, y, innerW, viewH);
            it.paint(g, paintX, paintY, i == this.cursor);
        }
    }

    private void paintSection(Graphics g, int section, MenuItem item, int x, int y, int w, int h)
    {
        // Sections 4 to 7 are passed on to TextDialog.drawHighlight by number; section 1 needs a
        // non-null item.
        g.setClip(x, y, w, h);
        switch (section)
        {
            case 2:
            case 3:
                break;
            case 0:
                GameCanvas.getDialog().drawBackground(g, x, y, w, h);
                break;
            case 1:
                int iconW = this.getFlag(7);
                item.paint(g, x + iconW, y, false);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                TextDialog.drawHighlight(g, section, x, y, w, h);
                break;
        }
    }

    private void pageUp()
    {
        // Tries the nearest valid item above the cursor, falling back to scrolling one step or
        // wrapping to the end.
        if (this.items.size() == 0) return;

        int target = -1;

        if (this.cursor != -1)
        {
            for (int i = this.cursor - 1; i >= 0; i--)
            {
                if (((MenuItem)this.items.elementAt(i)).isValid())
                {
                    target = i;
                    break;
                }
            }
            if (target != -1)
            {
                int ty = this.itemY(target);
                int th = ((MenuItem)this.items.elementAt(target)).getHeight();
                // A candidate ending more than one scroll step (flag 12) above the view is
                // rejected so the list scrolls instead of jumping.
                if (ty + th < this.scroll - this.getFlag(12))
                    target = -1;
            }
        }
        else
        {
            // With no cursor, the last match wins: the lowest valid item starting above the view
            // and ending within one step of it.
            for (int i = 0; i < this.items.size(); i++)
            {
                MenuItem it = (MenuItem)this.items.elementAt(i);
                int topY = this.itemY(i);
                int bottomY = topY + it.getHeight();
                if (topY < this.scroll && it.isValid() && bottomY > this.scroll - this.getFlag(12))
                {
                    target = i;
                }
            }
        }

        if (target == -1)
        {
            boolean disableWrap = this.getFlag(13) != 0;
            // Flag 13 nonzero or scroll above 0 means step up by flag 12, clamped at 0, dropping
            // the cursor if its item left the view; otherwise wrap to the end.
            if (disableWrap || this.scroll > 0)
            {
                this.scroll -= this.getFlag(12);
                if (this.scroll < 0) this.scroll = 0;

                if (this.cursor != -1 && !this.isVisible(this.cursor))
                {
                    this.setCursor(-1);
                }
            }
            else
            {
                // Wrap: scroll to the end of the content, or to 0 when it fits the inner height,
                // then walk up from the last item to the first valid one, leaving no cursor if an
                // off-view item comes first.
                int totalH = this.contentHeight();
                int viewH = this.viewHeight();
                this.scroll = totalH - viewH;
                if (totalH < this.getMetric(3)) this.scroll = 0;

                for (int i = this.items.size() - 1; i > 0; i--)
                {
                    if (!this.isVisible(i))
                    {
                        this.setCursor(-1);
                        return;
                    }
                    if (((MenuItem)this.items.elementAt(i)).isValid())
                    {
                        this.setCursor(i);
                        return;
                    }
                }
            }
        }
        else
        {
            this.setCursor(target);
        }
    }

    private void pageDown()
    {
        // Mirrors pageUp downward.
        if (this.items.size() == 0) return;

        int totalH = this.contentHeight();
        int viewH = this.viewHeight();
        int target = -1;

        if (this.cursor != -1)
        {
            for (int i = this.cursor + 1; i < this.items.size(); i++)
            {
                if (((MenuItem)this.items.elementAt(i)).isValid())
                {
                    target = i;
                    break;
                }
            }
            if (target != -1)
            {
                int ty = this.itemY(target);
                // A next item starting more than one step below the view's bottom is rejected.
                if (ty > this.scroll + viewH + this.getFlag(12))
                    target = -1;
            }
        }
        else
        {
            for (int i = this.items.size() - 1; i >= 0; i--)
            {
                MenuItem it = (MenuItem)this.items.elementAt(i);
                int topY = this.itemY(i);
                int bottomY = topY + it.getHeight();
                if (bottomY >= this.scroll + viewH && it.isValid() && bottomY <= this.scroll + viewH + this.getFlag(12))
                {
                    target = i;
                }
            }
        }

        if (target == -1)
        {
            boolean disableWrap = this.getFlag(13) != 0;
            if (disableWrap || this.scroll < totalH - viewH)
            {
                this.scroll += this.getFlag(12);
                // Clamped to the end. Example: total 300, view 100, scroll 190, step 20; 210
                // exceeds 200, so scroll becomes 200. Content that fits pins scroll at 0.
                if (totalH <= viewH)
                {
                    this.scroll = 0;
                }
                else if (this.scroll > totalH - viewH)
                {
                    this.scroll = totalH - viewH;
                }

                if (this.cursor != -1 && !this.isVisible(this.cursor))
                {
                    this.setCursor(-1);
                }
            }
            else
            {
                // Wrap to the top, choosing the first valid item while items stay visible.
                this.scroll = 0;
                for (int i = 0; i < this.items.size() - 1; i++)
                {
                    if (!this.isVisible(i))
                    {
                        this.setCursor(-1);
                        return;
                    }
                    if (((MenuItem)this.items.elementAt(i)).isValid())
                    {
                        this.setCursor(i);
                        return;
                    }
                }
            }
        }
        else
        {
            this.setCursor(target);
        }
    }

    private int itemY(int idx)
    {
        // items whose attribute 3 is 1 carry their own fixed position
        if (((MenuItem)this.items.elementAt(idx)).getAttribute(3) == 1)
        {
            return ((MenuItem)this.items.elementAt(idx)).getAttribute(7);
        }

        int y = 0;
        // Anchor mode is read from the item defaults in mode 1, not from this list's flags.
        int anchorMode = this.getFlagOrDefault(5, this.defaults, 1);
        int gap = this.getFlag(11);
        int totalH = this.getMetric(3);
        int contentH = this.contentHeight();

        for (int i = 0; i < idx; i++)
        {
            // Every earlier item's height and gap count here, including items with fixed
            // positions.
            y += ((MenuItem)this.items.elementAt(i)).getHeight() + gap;
        }

        // Spare inner height shifts flowing items. Example: inner 200, content 150: mode 0 adds
        // 25, mode 2 adds 50, other modes add nothing.
        if (anchorMode == 0)
        {
            if (totalH > contentH)
            {
                y += totalH - contentH >> 1;
            }
        }
        else if (anchorMode == 2 && totalH > contentH)
        {
            y += totalH - contentH;
        }

        return y;
    }

    private static int itemX(MenuItem it, int innerW)
    {
        // Fixed items use attribute 6; otherwise attribute 4 of 2 aligns to the right edge, 0
        // centres, and anything else keeps the left edge.
        if (it.getAttribute(3) == 1)
        {
            return it.getAttribute(6);
        }

        int align = it.getAttribute(4);
        if (align == 2)
        {
            return innerW - it.getWidth();
        }
        else if (align == 0)
        {
            return innerW - it.getWidth() >> 1;
        }

        return 0;
    }

    private int getX()
    {
        // Flag 6 at 0 centres the list horizontally; otherwise flag 1 is the x.
        if (this.getFlag(6) == 0)
        {
            return GameCanvas.getScreenWidth() - this.getWidth() >> 1;
        }
        return this.getFlag(1);
    }

    public final int getY()
    {
        if (this.getFlag(6) == 0)
        {
            // Centred in the screen height less one dialog row unit; otherwise flag 2 is the y.
            return GameCanvas.getScreenHeight() - TextDialog.getRowUnit() - this.getMetric(0) >> 1;
        }
        return this.getFlag(2);
    }

    public final int getWidth()
    {
        // A positive flag 3 is raised to at least 50 (30 gives 50); 0 or less means full screen
        // width.
        int w = this.getFlag(3);
        if (w > 0)
        {
            return Math.max(w, 50);
        }
        return GameCanvas.getScreenWidth();
    }

    public final int getInnerWidth()
    {
        return this.getWidth() - this.getFlag(7) - this.getFlag(8);
    }

    private int contentHeight()
    {
        // Flowing items add height plus gap. Example: two items of 20 with gap 4 give 48, less the
        // trailing gap, 44.
        int total = 0;
        int gap = this.getFlag(11);
        boolean first = false;

        for (int i = 0; i < this.items.size(); i++)
        {
            MenuItem it = (MenuItem)this.items.elementAt(i);
            int h = it.getHeight();

            // A fixed item only raises the total when its bottom lies beyond it, and then clears
            // first so no trailing gap is subtracted.
            if (it.getAttribute(3) == 1)
            {
                int absY = it.getAttribute(7);
                int endY = absY + it.getHeight();
                if (endY > total)
                {
                    total = endY;
                    first = false;
                }
            }
            else
            {
                total += h + gap;
                first = true;
            }
        }

        if (first)
        {
            total -= gap;
        }

        return total;
    }

    private int viewHeight()
    {
        int totalH = this.getMetric(3);
        int contentH = this.contentHeight();
        // Overflowing content loses the two 6-pixel indicator strips, 12 pixels in all.
        if (contentH > totalH)
        {
            return totalH - this.getMetric(4) - this.getMetric(5);
        }
        return totalH;
    }

    public final int getMetric(int kind)
    {
        // Kind 0 is total height, 1 header height, 2 body (total less header), 3 inner height
        // (body less paddings 9 and 10), 4 and 5 fixed strip heights.
        switch (kind)
        {
            case 0:
                int maxH = GameCanvas.getScreenHeight() - TextDialog.getRowUnit();
                int h;
                // Flag 14 at 0 sizes the box to header, content and paddings; otherwise flag 4 is
                // used, with 0 or less meaning the screen height.
                if (this.getFlag(14) == 0)
                {
                    h = this.getMetric(1) + this.contentHeight() + this.getFlag(9) + this.getFlag(10);
                }
                else
                {
                    h = this.getFlag(4);
                    if (h <= 0) h = GameCanvas.getScreenHeight();
                }
                // Never taller than the screen less one dialog row unit, which is how content can
                // exceed the inner height.
                return Math.min(h, maxH);
            case 1:
                return this.header == null ? 0 : this.header.getHeight();
            case 2:
                return this.getMetric(0) - this.getMetric(1);
            case 3:
                return this.getMetric(2) - this.getFlag(9) - this.getFlag(10);
            case 4:
            case 5:
                return 6;
        }
        return 0;
    }

    public final void setFlag(int flag, int value)
    {
        this.flags = MenuList.putFlags(flag, value, this.flags, 0);
    }

    public final int getFlag(int flag)
    {
        return MenuList.getFlagOrDefault(flag, this.flags, 0);
    }

    // element 0 holds a bit mask of which slots have been set
    public static int[] putFlags(int flag, int val, int[] arr, int mode)
    {
        // Allocated on first use: 16 slots for list flags (mode 0), 22 for item attributes.
        if (arr == null)
        {
            arr = new int[mode == 0 ? 16 : 22];
        }
        // Mask bits are set and never cleared; flag must lie within the array length.
        arr[0] |= 1 << flag;
        arr[flag] = val;
        return arr;
    }

    public static int getFlagOrDefault(int flag, int[] arr, int mode)
    {
        // Unset slots, or a null array, read the static table for the mode instead.
        if (!MenuList.hasFlag(flag, arr))
        {
            arr = mode == 0 ? OffsetTable.offsets : DirectionTable.deltas;
        }
        return arr[flag];
    }

    public static boolean hasFlag(int flag, int[] arr)
    {
        // A null array counts as having nothing set.
        return arr != null && (arr[0] & 1 << flag) != 0;
    }

    private boolean isVisible(int idx)
    {
        MenuItem it = (MenuItem)this.items.elementAt(idx);
        int topY = this.itemY(idx);
        int bottomY = topY + it.getHeight();
        // Bounds are inclusive, so an item touching the view's edge counts as visible.
        return bottomY >= this.scroll && topY <= this.scroll + this.viewHeight();
    }

    public final MenuItem getSelected()
    {
        MenuItem it = this.cursor != -1 ? (MenuItem)this.items.elementAt(this.cursor) : null;
        // Unlike getCursorItem, returns null when the current item's attribute 2 is nonzero.
        return it == null || it.getAttribute(2) != 0 ? null : it;
    }

    public final MenuItem getCursorItem()
    {
        return this.cursor != -1 ? (MenuItem)this.items.elementAt(this.cursor) : null;
    }

    public final int getCursor() { return this.cursor; }

    public final void handlePointer()
    {
        // Rebuilds the same geometry as paint so hit areas line up with what was drawn.
        int hdrH = this.getMetric(1);
        int x = this.getX();
        int y = this.getY();
        int viewH = this.viewHeight();
        x += this.getFlag(7);
        y += hdrH + this.getFlag(9);
        int contentH = this.contentHeight();
        int innerW = this.getInnerWidth();

        // A 16-pixel square centred horizontally on the view's top edge, tested before the
        // indicator strip offset.
        if (this.scroll > 0 && GameCanvas.isPointerTapInArea(GameCanvas.getScreenWidth() / 2 - 8, y - 8, 16, 16))
        {
            this.pageUp();
            return;
        }

        // As in paint, items and the scroll-down box sit below the top indicator strip.
        if (viewH < contentH)
        {
            y += this.getMetric(4);
        }

        // The bottom box is centred on the view's bottom edge after the strip offset.
        if (this.scroll < contentH - viewH && GameCanvas.isPointerTapInArea(GameCanvas.getScreenWidth() / 2 - 8, y + viewH - 8, 16, 16))
        {
            this.pageDown();
            return;
        }

        for (int i = 0; i < this.items.size(); i++)
        {
            MenuItem it = (MenuItem)this.items.elementAt(i);
            int itemY = this.itemY(i);

            if (itemY > this.scroll + viewH) continue;

            int iw = it.getWidth();
            int ih = it.getHeight();

            if (itemY + ih < this.scroll) continue;

            int paintX = x + MenuList.itemX(it, innerW);
            int paintY = y + itemY - this.scroll;

            if (GameCanvas.isPointerInArea(paintX, paintY, iw, ih))
            {
                // A tap on another item only moves the cursor; a tap on the current item sets key
                // state 4 to 1 through GameCanvas.
                if (this.cursor != i)
                {
                    this.setCursor(i);
                }
                else
                {
                    GameCanvas.setKeyState(4, 1);
                }
                return;
            }
        }
    }
}
