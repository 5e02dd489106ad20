/*
 * Holds a block of text with optional inline color tags and an optional animated image. It wraps
 * the text to a width and draws it line by line, optionally revealing it one character per tick.
 * setText strips <c ...>...</c> tags into plain text plus color ranges. layout must run before
 * drawing or setLineRange, since it fills lineBounds with a start and end character index per
 * line. setSource picks an animation frame whose size sets blockSize and offset, which layout uses
 * to narrow the lines beside the image; advance steps both the image animation and the reveal
 * counter that drawLines reads.
 */
package mobile;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.GraphicsUtil;
import unnamed.StreamUtil;
import unnamed.TextDialog;

public final class ColoredText
{
	/**
	 * Lengths of the tag pieces that setText uses to cut a tag apart: 3, 1 and 4 characters.
	 */
	private static int   tagOpenLength = "<c ".length();
	private static int   closeBracketLength = ">".length();
	private static int   closeTagLength = "</c>".length();
	/**
	 * Turns the anchor argument of setSource (0 to 7) into flags: bit 1 mirrors the frame
	 * horizontally, bit 2 vertically, and bit 4 swaps the frame's width and height when sizing the
	 * block.
	 */
	private static int[] anchorMap = {0, 1, 2, 3, 4, 7, 5, 6};
	private        int   width;
	private        String    text;
	/**
	 * Two ints per line, a start index and an exclusive end index into text; entries 2n and 2n+1
	 * belong to line n.
	 */
	private        int[]      lineBounds;
	public         int   lineCount;
	private        int   resourceId;
	private        int   itemIndex;
	/**
	 * Five values passed to drawFrame on every frame draw; setSource fills them from the
	 * animation's frameOffsets and setExtra overwrites single slots.
	 */
	private        short[]    extras = new short[5];
	private        int   flags;
	/**
	 * blockSize is the horizontal room the image takes, its frame width plus 6 (height when flag 4
	 * is set); offset is the vertical room, the other dimension.
	 */
	private        int   blockSize;
	private        int   offset;
	/**
	 * When true, and width exceeds blockSize at layout, text flows beside the image instead of
	 * below it.
	 */
	private        boolean  autoScroll;
	/**
	 * Number of leading lines laid out beside the image; drawLines indents exactly these lines.
	 */
	private        int   indentedLines = 0;
	/**
	 * Widest indented line plus blockSize, never below blockSize; drawLines uses it to center the
	 * image and its text as one group.
	 */
	private        int   contentWidth;
	private        boolean  hasColorTags;
	/**
	 * Up to 20 colored spans: colorRanges holds a start and end index into text for each span, and
	 * colorValues holds the matching color. Unused pairs stay 0,0 and so match no position.
	 */
	private        short[]    colorRanges = new short[40];
	private        int[]      colorValues = new int	[20];
	private        int   colorCount;
	/**
	 * Typewriter reveal: characters before index revealed are drawn, and advance moves revealed
	 * toward revealLimit by one per call.
	 */
	private        int   revealed;
	private        int   revealLimit;
	/**
	 * Current tile of the animation, its position in the item's frame sequence, and the ticks
	 * spent on that frame.
	 */
	private        int   frame;
	private    	   int	 frameIndex;
	private	   byte  frameTick;

	public ColoredText()
	{
		reset();
	}

	/**
	 * Clears the image source and the text but keeps width, lineBounds, lineCount and the color
	 * arrays; the five extras go back to -1.
	 */
	public final void reset()
	{
		this.resourceId      = -1;
		this.itemIndex         = -1;
		this.flags         = 0;
		this.blockSize           = 0;
		this.offset              = 0;
		this.autoScroll         = false;
        this.text				   = "";
		this.colorCount   = 0;

		for (int i = 0; i < 5; i++)
			this.extras[i] = -1;
	}

	public final void setLineRange(int firstLine, int lastLine)
	{
		this.revealed      = this.lineBounds[firstLine << 1];
		lastLine          = Math.min(lastLine, this.lineCount - 1);
		this.revealLimit = this.lineBounds[(lastLine << 1) + 1];
	}

	public final boolean isFullyRevealed()
	{
		return this.revealed >= this.revealLimit;
	}

	public final void revealAll()
	{
		this.revealed = this.revealLimit;
	}

	public final boolean hasContent()
	{
		// True when there is non-empty text or an image source; either one alone is enough.
		return this.text != null && !this.text.equals("") || this.resourceId != -1 && this.itemIndex != -1;
	}

	/**
	 * Only a pair with both ids set loads a frame; any other pair clears the source and its block
	 * size. Any exception while reading the animation is swallowed, which leaves whatever fields
	 * were already assigned.
	 */
	public final void setSource(int resourceId, int itemIndex, int anchor, boolean autoScroll)
	{
        if (resourceId != -1 && itemIndex != -1) {
            try
            {
				this.resourceId      = resourceId;
				this.itemIndex = itemIndex;
				this.flags   = anchorMap[anchor];
				this.frameIndex = 0;
				this.frameTick = 0;
				// The animation restarts at its first frame each time a source is set.
				this.frame = GameCanvas.getAnimation(this.resourceId).getFrameTile(this.itemIndex, this.frameIndex);

                // Copies frameOffsets into the five-slot extras array, so the animation's list
                // must not be longer than five entries.
                for (int i = 0; i < GameCanvas.getAnimation(this.resourceId).frameOffsets.length; ++i)
                {
					this.extras[i] = GameCanvas.getAnimation(this.resourceId).frameOffsets[i];
                }

                // flag 4 swaps the frame's width and height
                if ((this.flags & 4) != 0)
				{
					// The extra 6 widens the indent, so text beside a left image starts 6 pixels
					// past the frame's width.
					this.blockSize = GameCanvas.getAnimation(this.resourceId).getFrameHeight(this.itemIndex) + 6;
					this.offset    = GameCanvas.getAnimation(this.resourceId).getFrameWidth(this.itemIndex);
                } 
				else 
				{
					this.blockSize = GameCanvas.getAnimation(this.resourceId).getFrameWidth(this.itemIndex) + 6;
					this.offset    = GameCanvas.getAnimation(this.resourceId).getFrameHeight(this.itemIndex);
                }

            }
            catch (Exception e)
            {
            }
        } 
		else
		{
			this.resourceId      = -1;
			this.itemIndex         = -1;
			this.blockSize           = 0;
			this.offset              = 0;
        }

        // autoScroll is stored even when the source is cleared; layout later drops it if the width
        // leaves no room beside the block.
        this.autoScroll = autoScroll;
    }

	public final void setExtra(int index, short value)
	{
		this.extras[index] = value;
	}

	public final String getText()
	{
		return this.text;
	}

	/**
	 * Tags are removed from text, and each tag's inner text is recorded as a colored range. The
	 * attribute loses its first two characters and the rest is read as hex, so <c 0xFF0000>red</c>
	 * gives color 16711680 over the three characters of "red". A null value is stored as null.
	 */
	public final void setText(String value)
	{
		int i;
		// Both arrays are zeroed because colorIndexAt scans every pair, not just colorCount of
		// them, so ranges from the previous text would otherwise still match.
		for (i = 0; i < this.colorRanges.length; ++i)
			this.colorRanges[i] = 0;

		for (i = 0; i < this.colorValues.length; ++i)
			this.colorValues[i] = 0;

		this.hasColorTags = value != null && value.indexOf("<c ") != -1;
		if (!this.hasColorTags)
			this.text = value;
		else
        {
			int length = value.length();
            int pos = 0;
            // Example: "Hi <c 0xFF0000>red</c>!" splits into "Hi ", the whole tag and "!"; after
            // the last tag both searches return -1, and the remainder is taken before the loop
            // ends.
            Vector parts = new Vector();

            // split into plain runs and whole <c ...>...</c> tags
            while (pos < length)
            {
                int open = value.indexOf("<c ", pos);
                int close = value.indexOf("</c>", pos);
                if (open > pos)
                {
                    parts.addElement(value.substring(pos, open));
                }

                if (open >= 0)
                {
                    parts.addElement(value.substring(open, close + closeTagLength));
                }

                if (close < 0)
                {
                    if (length > pos)
                    {
                        parts.addElement(value.substring(pos, length));
                    }
                    break;
                }

                pos = close + closeTagLength;
            }

			this.text	   = "";
			this.colorCount = 0;
            int count = parts.size();

            for (int index = 0; index < count; ++index) {
                String     part = (String)parts.elementAt(index);
                // A part holds a tag only if it contains "<c "; plain parts are appended
                // unchanged.
                int        tagStart = part.indexOf("<c ", 0);
                if (tagStart != -1) {
                    int tagEnd = part.indexOf(">", 0);
                    int closeAt = part.indexOf("</c>", 0);
                    String attribute = part.substring(tagStart + tagOpenLength, tagEnd);
                    this.colorValues[this.colorCount] = Integer.parseInt(attribute.substring(2), 16);
                    part   = part.substring(tagEnd + closeBracketLength, closeAt);
                    int partLength   = part.length();
                    int start   = this.text.length();
                    // Ranges index the stripped text, start inclusive and end exclusive, and are
                    // stored as shorts.
                    this.colorRanges[this.colorCount << 1]       = (short)start;
                    this.colorRanges[(this.colorCount << 1) + 1] = (short)(start + partLength);
					++this.colorCount;
                }

				this.text = this.text + part;
            }
        }
    }

	/**
	 * Wraps text to width and returns the width the block needs, at least blockSize. Each outer
	 * pass emits one line. The line ends at the next '|' or newline when the text up to it fits;
	 * otherwise it is cut at the last character that fits, with no breaking at spaces. Example:
	 * with room for "abc", "abc|def" gives lines [0,3) and [4,7).
	 */
	public final int layout(int width)
	{
		this.width = width;
		// Text can sit beside the image only if some width remains after the block.
		this.autoScroll = width > this.blockSize && this.autoScroll;
		this.lineCount           = 0;
		this.indentedLines        = 0;
		this.contentWidth         = this.blockSize;
        int maxWidth                    = 0;
        int pos                    = 0;
        int length = this.text.length();
		// Starts with room for 10 lines and grows 5 lines at a time below.
		this.lineBounds = new int[20];

        while (pos < length)
        {
            // lines beside the image are narrowed by its block
            boolean indented = this.autoScroll && GameCanvas.getLineHeight() * this.lineCount < this.offset;
            int     available;
            if (indented)
			{
				available = width - this.blockSize;
				++this.indentedLines;
            }
			else
			{
				available = width;
			}

            int pieces  = 0;
            int lineStart  = pos;
            int lineEnd  = length;

            while (pos < length)
            {
                int breakAt = length;

                for (int k = pos; k < length; ++k)
                {
                    if (this.text.charAt(k) == '|' || this.text.charAt(k) == '\n')
                    {
                        breakAt = k;
                        break;
                    }
                }

                // The width test is strict, so a piece exactly as wide as available does not fit.
                if (GameCanvas.stringWidth(this.text.substring(lineStart, breakAt)) < available)
                {
                    lineEnd = breakAt;
                    pos = breakAt;
                    ++pieces;
                    // A separator ends the line here; otherwise breakAt was the end of the text
                    // and the line is finished.
                    if (lineEnd < length && (this.text.charAt(lineEnd) == '|' || this.text.charAt(lineEnd) == '\n'))
                    {
                        break;
                    }

                    for (; pos < length && this.text.charAt(pos) != '|' && this.text.charAt(pos) != '\n'; ++pos)
                    {
                        ;
                    }
                    continue;
                }

                if (pieces == 0)
                {
                    // nothing fits whole: cut the line character by character
                    int k;
                    // k stops at the first character that would make the line too wide, so lineEnd
                    // excludes it and the next line starts there without skipping anything.
                    for (k = lineStart; GameCanvas.stringWidth(this.text.substring(lineStart, k + 1)) < available; ++k)
                    {
                        ;
                    }

                    lineEnd = k;
                    pos = k;
                }
                break;
            }

			int lineWidth = GameCanvas.stringWidth(this.text.substring(lineStart, lineEnd));
            if (indented) {
				// Indented lines count the block beside them toward both widths; other lines only
				// raise the result to at least blockSize.
				this.contentWidth = Math.max(this.contentWidth, lineWidth + this.blockSize);
                maxWidth = Math.max(maxWidth, lineWidth + this.blockSize);
            } else {
                maxWidth = Math.max(Math.max(maxWidth, lineWidth), this.blockSize);
            }

            int[] bounds = this.lineBounds;
			int line = this.lineCount;
            // Grows the bounds array by 10 ints when the next pair would not fit.
            if (bounds.length <= line << 1) {
                int[] grown = new int[bounds.length + 10];
                System.arraycopy(bounds, 0, grown, 0, bounds.length);
                bounds = grown;
            }

            bounds[line << 1]       = lineStart;
            bounds[(line << 1) + 1] = lineEnd;
			this.lineBounds = bounds;
			++this.lineCount;
			// Skips one separator so that it belongs to no line; a line cut inside the text skips
			// nothing.
			if (pos < length && (this.text.charAt(pos) == '\n' || this.text.charAt(pos) == '|'))
			{
				++pos;
			}
		}

		return Math.max(maxWidth, this.blockSize);
	}

	public final int getContentHeight()
	{
		// Beside the image, the taller of text and image wins; otherwise the image height stacks
		// above the text. With 12-pixel lines, 3 lines and offset 20: 36 beside, 56 stacked.
		return this.autoScroll ? Math.max(this.lineCount * GameCanvas.getLineHeight(), this.offset) : this.lineCount * GameCanvas.getLineHeight() + this.offset;
	}

	public final void setWidth(int width)
	{
		this.width = width;
	}

	/**
	 * Called once per tick. The image moves to its next frame when frameTick reaches that frame's
	 * duration in frameData (the second value of each pair), wrapping to frame 0 after the last.
	 * One more character is revealed on each call.
	 */
	public final void advance()
	{
		if (this.resourceId != -1 && this.itemIndex != -1) {
			this.frameTick++;
			if (this.itemIndex >= 0 && this.frameIndex >= 0 && this.frameTick >= GameCanvas.getAnimation(this.resourceId).frameData[this.itemIndex][(this.frameIndex << 1) + 1]) {
				this.frameIndex++;
				if (this.frameIndex > GameCanvas.getAnimation(this.resourceId).frameCounts[this.itemIndex] - 1)
					this.frameIndex = 0;
				this.frame = GameCanvas.getAnimation(this.resourceId).getFrameTile(this.itemIndex, this.frameIndex);
				this.frameTick = 0;
			}
		}
		if (this.revealed < this.revealLimit) {
			this.revealed++;
		}
	}

	/**
	 * Ignores anchor and draws every line left-aligned in color 0 with no reveal; because drawSpan
	 * lets color 0 override, colored ranges are drawn in 0 as well.
	 */
	public final void draw(Graphics graphics, int x, int y, int anchor)
	{
		this.drawPartial(graphics, x, y, 0, this.lineCount, 0, false);
	}

	public final void drawPartial(Graphics graphics, int x, int y, int firstLine, int lastLine, int color, boolean reveal)
	{
		this.drawLines(graphics, x, y, firstLine, lastLine, color, 1, 1, true, reveal);
	}

	/**
	 * imageAlign and textAlign take 0 for center, 1 for left and 2 for right. The image is drawn
	 * first, then y moves so the text starts below it or, beside it, is centered against it. Only
	 * lines from firstLine up to lastLine (clamped to lineCount) that cross the clip are drawn,
	 * and with reveal set each line is cut at revealed.
	 */
	public final void drawLines(Graphics graphics, int x, int y, int firstLine, int lastLine, int color, int imageAlign, int textAlign, boolean enabled, boolean reveal) {
		// A fixed color replaces color when enabled is false.
		int textColor = enabled ? color : 8947848;
		int imageX = 999;
		// 20, 17 and 24 are the MIDP Graphics anchors TOP|LEFT, TOP|HCENTER and TOP|RIGHT.
		int anchor = 20;
		if (this.resourceId != -1 && this.itemIndex != -1) {
			// With centered text, the image and the lines beside it are centered as one group
			// contentWidth wide.
			int margin = textAlign == 0 ? this.width - this.contentWidth >> 1 : 0;
			switch (imageAlign) {
			case 0:
				imageX = this.width - this.blockSize >> 1;
				anchor = 17;
				break;
			case 1:
				imageX = margin;
				anchor = 20;
				break;
			case 2:
				imageX = this.width - margin - this.blockSize;
				anchor = 24;
			}

			// The caller's clip is saved so it can be put back after the frame is drawn.
			int clipX = graphics.getClipX();
			int clipY = graphics.getClipY();
			int clipWidth = graphics.getClipWidth();
			int clipHeight = graphics.getClipHeight();
			int frameX = GameCanvas.getAnimation(this.resourceId).getFrameX(this.itemIndex);
			int frameY = GameCanvas.getAnimation(this.resourceId).getFrameY(this.itemIndex);
			int frameWidth = GameCanvas.getAnimation(this.resourceId).getFrameWidth(this.itemIndex);
			int frameHeight = GameCanvas.getAnimation(this.resourceId).getFrameHeight(this.itemIndex);
			boolean flipX = (this.flags & 1) != 0;
			boolean flipY = (this.flags & 2) != 0;
			// Mirroring moves the frame's origin to the opposite edge: frameX 2 with width 10
			// becomes -12.
			if (flipX)
				frameX = -(frameX + frameWidth);
			if (flipY)
				frameY = -(frameY + frameHeight);
			GameCanvas.getAnimation(this.resourceId).drawFrame(graphics, x + imageX - frameX, y - frameY, flipX, flipY, this.frame, this.extras, true);
			if (!this.autoScroll) {
				y += this.offset;
			} else if (this.offset > this.lineCount * GameCanvas.getLineHeight()) {
				// Shift binds looser than minus, so this halves the gap between the image height
				// and the indented lines: offset 40 with 2 lines of 12 moves the text down 8.
				y += this.offset - this.indentedLines * GameCanvas.getLineHeight() >> 1;
			}

			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		}

		int textX = 0;
		boolean imageLeft = imageAlign == 1;
		int indentX = 0;
		switch (textAlign) {
		case 0:
			textX = this.width >> 1;
			anchor = 17;
			// indentX is where beside-image lines start; with left text and a left image that is
			// blockSize, clear of the image.
			indentX = imageLeft ? textX + (this.blockSize >> 1) : textX - (this.blockSize >> 1);
			break;
		case 1:
			textX = 0;
			anchor = 20;
			indentX = imageLeft ? this.blockSize : 0;
			break;
		case 2:
			textX = this.width;
			anchor = 24;
			indentX = imageLeft ? textX : textX - this.blockSize;
		}

		int lineY = 0;
		int clipTop = graphics.getClipY();
		int clipBottom = clipTop + graphics.getClipHeight();
		int end = Math.min(lastLine, this.lineCount);

		for(int line = firstLine; line < end; ++line)
		{
			// Lines wholly outside the clip, allowing one line height above it, are skipped but
			// still advance lineY, so later lines keep their place.
			if(y + lineY >= clipTop - GameCanvas.getLineHeight() && y + lineY <= clipBottom)
			{
				String lineText = this.text.substring(this.lineBounds[line << 1], this.lineBounds[(line << 1) + 1]);
				int lineX = x + (line < this.indentedLines ? indentX : textX) + GraphicsUtil.alignOffsetX(lineText, anchor);
				int lineTop = y + lineY + GraphicsUtil.alignOffsetY(anchor);

				if(reveal)
				{
					// A line is drawn only once reveal has passed its first character, and only up
					// to revealed.
					if(this.revealed > this.lineBounds[line << 1])
					{
						int halfHeight = graphics.getFont().getHeight() / 2;
						// While the list is visible, the revealed part is drawn twice: fully in
						// one color, then clipped to its top half-height in another.
						if(TextDialog.isListVisible())
						{
							this.drawSpan(graphics, this.lineBounds[line << 1], Math.min(this.lineBounds[(line << 1) + 1], this.revealed), lineX, lineTop, 10010821);
							graphics.setClip(lineX, lineTop, GameCanvas.screenWidth, halfHeight);
							textColor = 14609132;
							this.drawSpan(graphics, this.lineBounds[line << 1], Math.min(this.lineBounds[(line << 1) + 1], this.revealed), lineX, lineTop, 14609132);
						} else
							this.drawSpan(graphics, this.lineBounds[line << 1], Math.min(this.lineBounds[(line << 1) + 1], this.revealed), lineX, lineTop, textColor);
					}
				} else
					this.drawSpan(graphics, this.lineBounds[line << 1], this.lineBounds[(line << 1) + 1], lineX, lineTop, textColor);

				// Resets the clip after each line, including the half-height clip set above.
				StreamUtil.resetClip(graphics);
				lineY += GameCanvas.getLineHeight();
			} else {
				lineY += GameCanvas.getLineHeight();
			}
		}
	}

	/**
	 * Draws text[start,end) from x. With tags, the span is split into runs that share one color
	 * index, and each run is drawn after the previous one as x advances by the run's width.
	 * Positions outside any range use color, and a color of 0 overrides every run.
	 */
	private void drawSpan(Graphics graphics, int start, int end, int x, int y, int color) {
		if (!this.hasColorTags) {
			GraphicsUtil.drawAlignedString(this.text.substring(start, end), graphics, x, y, color, 20);
		} else {
			while(start < end) {
				int colorIndex = this.colorIndexAt(start);

				int runEnd;
				for(runEnd = start + 1; runEnd < end && colorIndex == this.colorIndexAt(runEnd); ++runEnd) {
				}

				int runColor = colorIndex == -1 ? color : this.colorValues[colorIndex];
				if (color == 0) {
					runColor = color;
				}

				graphics.setColor(runColor);
				String run;
				GraphicsUtil.drawAlignedString(run = this.text.substring(start, runEnd), graphics, x, y, runColor, 20);
				if (runEnd >= end) {
					break;
				}
				x += GameCanvas.stringWidth(run);
				start = runEnd;
			}
		}
	}

	/**
	 * Returns the index of the range holding pos, or -1; all 20 pairs are checked and the first
	 * match wins.
	 */
	private int colorIndexAt(int pos) {
		for(int i = 0; i < this.colorRanges.length; i += 2) {
			if (pos >= this.colorRanges[i] && pos < this.colorRanges[i + 1]) {
				return i >> 1;
			}
		}

		return -1;
	}

	/**
	 * 0 when no source is set, otherwise the unflipped frame size, without the swap of flag 4.
	 */
	public final int getSourceWidth() {
		return this.resourceId == -1 ? 0 : GameCanvas.getAnimation(this.resourceId).getFrameWidth(this.itemIndex);
	}

	public final int getSourceHeight() {
		return this.resourceId == -1 ? 0 : GameCanvas.getAnimation(this.resourceId).getFrameHeight(this.itemIndex);
	}

	public final boolean hasSource() {
		return this.resourceId != -1;
	}
}
