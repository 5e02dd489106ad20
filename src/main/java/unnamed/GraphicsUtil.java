/*
 * Static drawing helpers for a MIDP Graphics context cover anchored text, clipped and transformed
 * image regions, a screen-wide clip and fill, direction triangles and a cycling colour.
 * drawImageRegion and drawImageRegionWithMode fill in defaults and pass everything to
 * drawImageRegionClipped. That method maps small transform codes to Sprite constants and draws
 * through a clip rectangle. It keeps its working size and the caller's saved clip in static fields
 * that every call overwrites. The text helpers take string widths and line height from GameCanvas.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import mobile.GameCanvas;

public final class GraphicsUtil {
    // Region size after applying the transform
    private static int drawWidth;
    private static int drawHeight;
    // Saved clip rectangle
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;

    /**
     * After the first nextColorValue call this stays within 20..255.
     */
    private static int colorCounter = 0; // Counter for color cycling

    /**
     * Packs first into bit 0 and second into bit 1, giving 0 to 3: true, false gives 1 and false,
     * true gives 2. The third argument does not affect the result.
     */
    public static int combineFlags(boolean first, boolean second, boolean unused){
        return (first)?((second)?3:1):((second)?2:0);
    }

    /**
     * Moves the point by the text's width and line height according to the anchor code, then draws
     * top-left. Codes 3, 17 and 33 centre horizontally, 9, 24 and 40 right-align, 3, 5 and 9
     * centre vertically, and 33, 36 and 40 lift by a full line. With width 40 and line height 12,
     * code 3 at (100, 50) draws at (80, 44). Other codes draw at the point unchanged.
     */
    public static void drawAlignedString(String text, Graphics g, int posX, int posY, int color, int anchor){
        switch(anchor){
            case 3:
                posX -= GameCanvas.stringWidth(text) / 2;
                posY -= GameCanvas.getLineHeight() / 2;
                break;
            case 5:
                posY -= GameCanvas.getLineHeight() / 2;
                break;
            case 9:
                posX -= GameCanvas.stringWidth(text);
                posY -= GameCanvas.getLineHeight() / 2;
                break;
            case 17:
                posX -= GameCanvas.stringWidth(text) / 2;
                break;
            case 24:
                posX -= GameCanvas.stringWidth(text);
                break;
            case 33:
                posX -= GameCanvas.stringWidth(text) / 2;
                posY -= GameCanvas.getLineHeight();
                break;
            case 36:
                posY -= GameCanvas.getLineHeight();
                break;
            case 40:
                posX -= GameCanvas.stringWidth(text);
                posY -= GameCanvas.getLineHeight();
        }
                g.setColor(color);
                g.drawString(text, posX, posY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * With text width 40: codes 3, 5, 17 and 33 give -20, 9, 24 and 40 give -40, and every other
     * code gives 0.
     */
    public static int alignOffsetX(String text, int anchor) {
        int offset = 0;
        switch(anchor) {
            case 3:
                offset -= GameCanvas.stringWidth(text) / 2;
                break;
            case 5:
                offset -= GameCanvas.stringWidth(text) / 2;
                break;
            case 9:
                offset -= GameCanvas.stringWidth(text);
                break;
            case 17:
                offset -= GameCanvas.stringWidth(text) / 2;
                break;
            case 24:
                offset -= GameCanvas.stringWidth(text);
                break;
            case 33:
                offset -= GameCanvas.stringWidth(text) / 2;
                break;
            case 40:
                offset -= GameCanvas.stringWidth(text);
        }

        return offset;
    }

    /**
     * With line height 12, codes 3, 5 and 9 give -6, codes 33, 36 and 40 give -12, and every other
     * code, including 17 and 24, gives 0.
     */
    public static int alignOffsetY(int anchor) {
        int offset = 0;
        switch(anchor) {
            case 3:
                offset -= GameCanvas.getLineHeight() / 2;
                break;
            case 5:
                offset -= GameCanvas.getLineHeight() / 2;
                break;
            case 9:
                offset -= GameCanvas.getLineHeight() / 2;
                break;
            case 33:
                offset -= GameCanvas.getLineHeight();
                break;
            case 36:
                offset -= GameCanvas.getLineHeight();
                break;
            case 40:
                offset -= GameCanvas.getLineHeight();
        }

        return offset;
    }

    /**
     * The image's top-left corner lands on (posX, posY) whatever anchor is passed.
     */
    public static void drawImageAt(Image image, Graphics g, int posX, int posY, int anchor){
                    g.drawImage(image, posX, posY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the whole image from source origin (0, 0). Afterwards the clip is left set to the
     * image's footprint at (posX, posY).
     */
    public static void drawImageRegion(int posX, int posY, Image image, Graphics g, int transform) {
        drawImageRegionWithMode(posX, posY, image.getWidth(), image.getHeight(), 0, 0, image, g, transform);
    }

    /**
     * Calls drawImageRegionClipped with clipToCurrent false, so the clip stays at the drawn
     * rectangle until the caller resets it, for example with setClipToScreen.
     */
    public static void drawImageRegionWithMode(int posX, int posY, int width, int height, int srcX, int srcY, Image image, Graphics g, int transform) {
        drawImageRegionClipped(posX, posY, width, height, srcX, srcY, image, g, transform, false);
    }

    /**
     * Draws the width-by-height block at (srcX, srcY) of the image with its top-left at (posX,
     * posY), transformed by code 0 to 7. With clipToCurrent, the target rectangle is cut down to
     * the current clip, used for the draw, and the old clip is restored. Without it, the clip is
     * replaced by the target rectangle and left there.
     */
    public static void drawImageRegionClipped(int posX, int posY, int width, int height, int srcX, int srcY, Image image, Graphics g, int transform, boolean clipToCurrent) {
        // Zero width or height is let through; only negative sizes draw nothing.
        if (width < 0 || height < 0) {
            return;
        }
        
        // These hold the on-screen footprint, which differs from the source size only for quarter
        // turns.
        drawWidth = width;
        drawHeight = height;
        
        // Apply transformation mode
        switch (transform) {
            case 1: // Horizontal flip
                transform = Sprite.TRANS_MIRROR;
                break;
            case 2: // Vertical flip
                transform = Sprite.TRANS_MIRROR_ROT180;
                break;
            case 3: // Both flip
                transform = Sprite.TRANS_ROT180;
                break;
            // Codes 4 to 7 turn the region a quarter, so the footprint swaps: a 30 by 10 source
            // covers 10 by 30 on screen.
            case 4:
                drawWidth = height;
                drawHeight = width;
                transform = Sprite.TRANS_ROT90;
                break;
            case 5:
                drawWidth = height;
                drawHeight = width;
                transform = Sprite.TRANS_MIRROR_ROT270;
                break;
            case 6:
                drawWidth = height;
                drawHeight = width;
                transform = Sprite.TRANS_MIRROR_ROT90;
                break;
            case 7:
                drawWidth = height;
                drawHeight = width;
                transform = Sprite.TRANS_ROT270;
                break;
        }
    
        if (clipToCurrent) {
            int visibleWidth = drawWidth;
            int visibleHeight = drawHeight;
            int clipLeft = posX;
            int clipTop = posY;
            // The caller's clip is saved here so it can be restored after drawing.
            clipX = g.getClipX();
            clipY = g.getClipY();
            clipWidth = g.getClipWidth();
            clipHeight = g.getClipHeight();
            
            // Traced with clip (0, 0, 240, 320): posX -10 and width 50 trims 10 from the left,
            // giving clipLeft 0 and width 40. posX 220 and width 50 is cut at the right edge to
            // width 20.
            if (clipLeft < clipX) {
                visibleWidth -= clipX - clipLeft;
                clipLeft = clipX;
            }
            
            if (clipLeft + visibleWidth > clipX + clipWidth) {
                visibleWidth = clipX + clipWidth - clipLeft;
            }
            
            // The same trimming applies vertically, against the clip's top and bottom.
            if (clipTop < clipY) {
                visibleHeight -= clipY - clipTop;
                clipTop = clipY;
            }
            
            if (clipTop + visibleHeight > clipY + clipHeight) {
                visibleHeight = clipY + clipHeight - clipTop;
            }
            
            g.setClip(clipLeft, clipTop, visibleWidth, visibleHeight);
        } else {
            // On this path the caller's clip is not saved, so it cannot be restored.
            g.setClip(posX, posY, drawWidth, drawHeight);
        }
        
        // Code 0 maps to TRANS_NONE. The whole image is drawn shifted back by (srcX, srcY), so the
        // source block lands at (posX, posY) and the clip set above hides the rest.
        if (transform == Sprite.TRANS_NONE) {
            g.drawImage(image, posX - srcX, posY - srcY, Graphics.TOP | Graphics.LEFT);
        } else {
            // drawRegion takes the untransformed source width and height, and the transform
            // decides the on-screen shape.
            g.drawRegion(image, srcX, srcY, width, height, transform, posX, posY, Graphics.TOP | Graphics.LEFT);
        }
        
        // Restores only on the clipping path, the one where the caller's clip was saved.
        if (clipToCurrent) {
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * Resets the clip to the full screen size reported by GameCanvas, which the non-restoring draw
     * paths above require.
     */
    public static void setClipToScreen(Graphics g){
        g.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
    }

    /**
     * Fills from the origin (0, 0) over width by height.
     */
    public static void fillScreenColor(Graphics g, int posX, int posY, int width, int height, int color){
        g.setColor(color);
        g.fillRect(0,0, width, height);        
    }

    /**
     * Directions 4 to 7 point the apex up, down, left and right. Any other value leaves all
     * vertices at 0 and fills a degenerate triangle at the origin. With (10, 10) and size 3,
     * direction 4 gives (10, 10), (6, 14) and (14, 14), one pixel wider and taller than the other
     * directions.
     */
    public static void fillTriangleByDirection(Graphics g, int direction, int posX, int posY, int size, int color){
        int x1 = 0;
        int y1 = 0;
        int x2 = 0;
        int y2 = 0;
        int x3 = 0;
        int y3 = 0;
        switch(direction){
            case 4: // apex at top
                        x1 = posX;
                        y1 = posY;
                        x2 = posX-size-1;
                        x3 = posX+size+1;
                        y2 = y3 = posY+size+1;
                        break;
            // The flat edge runs from posX - size to posX + size along posY, with the apex size
            // pixels below at posX.
            case 5: // apex at bottom
                        x1 = posX-size;
                        x2 = posX+size;
                        x3 = posX;
                        y2 = posY;
                        y1 = posY;
                        y3 = posY+size;
                        break;
            case 6: // apex at left
                        x1 = posX;
                        y1 = posY;
                        x2 = x3 = posX+size;
                        y2 = posY-size;
                        y3 = posY+size;
                        break;
            // The vertical edge sits at posX and spans posY ± size, with the apex at (posX + size,
            // posY).
            case 7: // apex at right
                        x2 = posX;
                        x1 = posX;
                        x3 = posX+size;
                        y1 = posY-size;
                        y2 = posY+size;
                        y3 = posY;
                        break;
        }
        
        g.setColor(color);
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    /**
     * Steps the counter by 5, wraps it modulo 236 and adds 20, so it stays in 20..255: 0 becomes
     * 25, then 50, and 230 becomes 255. The value is copied into bits 0-7 and 8-15, so 25 returns
     * 6425, with bits 16-23 zero.
     */
    public static int nextColorValue() {
        colorCounter = (colorCounter + 5) % 236 + 20;
        return (colorCounter << 8) | colorCounter;
    }
}
