/*
 * Holds one sprite set's frame tables as parallel arrays and draws a frame by composing its parts.
 * Each part takes a tile rectangle from GameCanvas.modules and an image from GameCanvas.getImage.
 * The geometry getters read four shorts per frame from frameInfo, and each getter returns -1 for a
 * frame outside frameCounts.
 */
package mobile;

import javax.microedition.lcdui.Graphics;

import unnamed.GraphicsUtil;

public final class SpriteFrames
{
    public short[] frameOffsets;
    public short[] tileIds;
    public short[][] frameData;
    public byte[] frameCounts;
    public byte[] frameSizes;
    public short[][] partData;
    public byte[] partCounts;
    public short[] partInfo;
    public byte[] frameFlags;
    public short[] frameInfo;

    public final int getFrameTile(int frame, int index)
    {
        // A frame outside frameCounts, or an index beyond that frame's count, yields -1.
        if (frame < 0 || frame >= this.frameCounts.length)
        {
            return -1;
        }
        if (index >= 0 && index < this.frameCounts[frame])
        {
            // Entries come in pairs, and the first of each is read unsigned; index 3 reads element
            // 6.
            return this.frameData[frame][index << 1] & 0xFFFF;
        }
        return -1;
    }

    public final int getFrameX(int frame)
    {
        if (frame < 0 || frame >= this.frameCounts.length)
        {
            return -1;
        }
        // Four shorts per frame in x, y, width, height order; frame 2's width is element 10.
        return this.frameInfo[frame << 2];
    }

    public final int getFrameY(int frame)
    {
        if (frame < 0 || frame >= this.frameCounts.length)
        {
            return -1;
        }
        return this.frameInfo[(frame << 2) + 1];
    }

    public final int getFrameWidth(int frame)
    {
        if (frame < 0 || frame >= this.frameCounts.length)
        {
            return -1;
        }
        return this.frameInfo[(frame << 2) + 2];
    }

    public final int getFrameHeight(int frame)
    {
        if (frame < 0 || frame >= this.frameCounts.length)
        {
            return -1;
        }
        return this.frameInfo[(frame << 2) + 3];
    }

    public final void drawFrame(Graphics graphics, int x, int y, boolean flipX, boolean flipY, int frame, short[] imageIds, boolean clipped)
    {
        if (this.partData == null)
        {
            // Diagnostic output only; drawing still proceeds.
            System.out.println("array error");
            System.out.println("cinema=" + GameCanvas.currentCinema);
        }
        short[] parts = this.partData[frame];
        // each part is 5 shorts: part id, tile rect, transform, offset x, offset y
        for (int p = 0; p < parts.length; p += 5)
        {
            int part = parts[p] & 0xFFFF;
            // Parts whose image id is -1 are skipped.
            if (imageIds[part] != -1)
            {
                // The rectangle index times 4 selects the x, y, width, height row in the module
                // table for this part's tile set.
                int rect = (parts[p + 1] & 0xFFFF) << 2;
                int transform = parts[p + 2] & 0xFF;
                int srcX = GameCanvas.modules[this.tileIds[part]][rect] & 0xFFFF;
                int srcY = GameCanvas.modules[this.tileIds[part]][rect + 1] & 0xFFFF;
                int width = GameCanvas.modules[this.tileIds[part]][rect + 2] & 0xFFFF;
                int height = GameCanvas.modules[this.tileIds[part]][rect + 3] & 0xFFFF;
                int drawX;
                if (flipX)
                {
                    // Horizontal flip toggles transform bit 1 and mirrors the offset. Example: x
                    // 100, offset 5, width 10, no bit 4: drawX is 85.
                    transform ^= 1;
                    drawX = x - (parts[p + 3] + (isMirrored(transform) ? height : width));
                }
                else
                {
                    drawX = x + parts[p + 3];
                }
                int drawY;
                if (flipY)
                {
                    // Vertical flip toggles bit 2 the same way; the earlier xor leaves bit 4
                    // unchanged.
                    transform ^= 2;
                    drawY = y - (parts[p + 4] + (isMirrored(transform) ? width : height));
                }
                else
                {
                    drawY = y + parts[p + 4];
                }
                GraphicsUtil.drawImageRegionClipped(drawX, drawY, width, height, srcX, srcY, GameCanvas.getImage(imageIds[part]), graphics, transform, clipped);
            }
        }
    }

    private static boolean isMirrored(int mirrorFlags)
    {
        // With bit 4 set, the flip code takes the horizontal extent from height and the vertical
        // extent from width.
        return (mirrorFlags & 4) != 0;
    }
}
