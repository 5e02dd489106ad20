/*
 * Paints a two-phase intro, one frame per draw call. While stage is below 25 it paints the logo
 * screen, counting stage up to 24, and from then on it adds a prompt line and two corner buttons.
 * This class never raises stage past 24, so the animation starts only once stage is set to 25 or
 * more from outside. Each animation call paints the frames row picked by the static frameCount;
 * after the last row, every further draw calls GameCanvas.queueRelease and postCommand. loadImages
 * must run before draw.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mobile.GameCanvas;

/**
 * Splash screen: shows the game logo with a music prompt, then plays the
 * animated logo sequence.
 */
public final class LogoSplash {
    
    /**
     * Stored as the seventh value of each frame row; draw itself never reads that column.
     */
    private static final int DELAY = 40;
    /**
     * Indexed in step with IMAGE_FILES. Index 6 is drawn as the animation backdrop, 7 and 2 make
     * up the logo screen, and 8 and 9 stand in for image 5 under some selectors.
     */
    private Image[] images = new Image[10];
    private static final String[] IMAGE_FILES = {
        "/logo0.png",    // Logo parts
        "/logo1.png",
        "/logo2.png", 
        "/logo3.png",
        "/logo4.png",
        "/logo5.png",
        "/lbg.png",      // Background
        "/gameLogo.png", // Main logo
        "/logo51.png",   // Additional elements
        "/logo52.png"
    };
    /**
     * The x position of each slot's centre, measured from the background's left edge.
     */
    private int[] slotX = { 35, 88, 140 };
    /**
     * Vertical offsets from bgY + 100 for images other than 5.
     */
    private int[] yp = { 16, 14, 5, 1, -3, -2, 2 };
    /**
     * Selectors read when a slot shows image 5: s[0] draws images[8], s[1] images[5], s[2]
     * images[9], and s[3] draws nothing.
     */
    private int[] s = { 18, 15, -2, 0 };
    // Each row: (image, y offset) for three slots, then the frame delay
    private int[][] frames = new int[][]{
        {2, yp[6], 0, yp[6], 1, yp[6], 500 }, 
        {2, yp[2], 0, yp[2], 1, yp[2], DELAY}, 
        {2, yp[1], 0, yp[1], 1, yp[1], DELAY}, 
        {2, yp[0], 0, yp[0], 1, yp[0], DELAY, 2}, 
        {-1, s[0], -1, s[0], -1, s[0], DELAY}, 
        {-1, s[0], 5, s[0], -1, s[0], DELAY}, 
        {-1, s[0], 5, s[1], -1, s[0], DELAY}, 
        {-1, s[0], 5, s[2], -1, s[0], DELAY}, 
        {-1, s[0], 5, s[3], -1, s[0], DELAY}, 
        {-1, s[0], 5, s[0], -1, s[0], DELAY}, 
        {-1, s[0], 5, s[1], 5, s[0], DELAY, 1}, 
        {-1, s[0], 5, s[2], 5, s[1], DELAY}, 
        {5, s[0], 5, s[3], 5, s[2], DELAY}, 
        {5, s[1], 5, s[0], 5, s[3], DELAY}, 
        {5, s[2], 5, s[1], 5, s[0], DELAY}, 
        {5, s[3], 5, s[2], 5, s[1], DELAY}, 
        {5, s[0], 5, s[3], 5, s[2], DELAY}, 
        {5, s[1], 5, s[0], 5, s[3], DELAY}, 
        {5, s[2], 2, yp[0], 5, s[0], DELAY}, 
        {5, s[3], 2, yp[1], 5, s[1], DELAY}, 
        {5, s[0], 2, yp[2], 5, s[2], DELAY}, 
        {5, s[1], 2, yp[3], 5, s[3], DELAY}, 
        {5, s[2], 2, yp[4], 5, s[0], DELAY}, 
        {5, s[3], 2, yp[5], 5, s[1], DELAY}, 
        {3, yp[0], 2, yp[6], 5, s[2], DELAY}, 
        {3, yp[1], 2, yp[6], 5, s[3], DELAY}, 
        {3, yp[2], 2, yp[6], 5, s[0], DELAY}, 
        {3, yp[3], 2, yp[6], 5, s[1], DELAY}, 
        {3, yp[4], 2, yp[6], 5, s[2], DELAY}, 
        {3, yp[5], 2, yp[6], 5, s[3], DELAY}, 
        {4, yp[0], 2, yp[6], 3, yp[6], DELAY}, 
        {4, yp[1], 2, yp[6], 3, yp[6], DELAY}, 
        {4, yp[2], 2, yp[6], 3, yp[6], DELAY}, 
        {4, yp[6], 2, yp[6], 3, yp[6], 1000}, 
        {4, yp[6], 2, yp[6], 3, yp[6], 1000}, 
        {4, yp[6], 2, yp[6], 3, yp[6], 1000}
    };
    
    // State variables
    private static int frameCount = 0;
    /**
     * Starts at 0. draw counts it up to 24 and then holds it there.
     */
    public int stage = 0;
    
    /**
     * Loads every splash image that is not loaded yet.
     */
    public final void loadImages() {
        // The try wraps the whole loop, so one missing file stops the remaining loads. Images
        // loaded before it stay, and a later call retries only the null entries.
        try {
            for (int i = 0; i < images.length; i++) {
                if (images[i] == null) {
                    images[i] = Image.createImage(IMAGE_FILES[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Nulls each entry and then the array itself, so this instance cannot load or draw images
     * again.
     */
    public final void releaseImages() {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
        images = null;
        System.gc();
    }
    
    /**
     * Draws the intro screen with the music prompt, then the logo animation.
     */
    public final void draw(Graphics g) {
        // Stages 0 to 23 draw only the logo and step stage. From the 25th call, with stage held at
        // 24, the prompt is drawn too.
        if (stage < 25) {
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // The logo's bottom edge sits on the screen centre, and images[2]'s top 20 px under it.
            g.drawImage(images[7], GameCanvas.screenWidth >> 1,
                         GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawImage(images[2], GameCanvas.screenWidth >> 1,
                         (GameCanvas.screenHeight >> 1) + 20, Graphics.HCENTER | Graphics.TOP);
            
            int width = GameCanvas.screenWidth;
            int height = GameCanvas.screenHeight;
            // The prompt only appears once the intro frames have run out
            if (stage != 24) {
                stage++;
                return;
            }
                g.setFont(GameCanvas.getFont());
                String prompt = "\u662f\u5426\u5f00\u542f\u97f3\u4e50";
                g.setColor(16777215);
                // The prompt sits two font heights plus 15 above the bottom. With height 320 and
                // font height 16 it is at y 273, and the four rule lines fall on 294 to 297.
                int textY = height - (GameCanvas.getFont().getHeight() << 1) - 15;
                // Minus binds before >>, so this computes (width - textWidth) / 2 and centres the
                // prompt.
                g.drawString(prompt, width - GameCanvas.getFont().stringWidth(prompt) >> 1, textY, Graphics.TOP | Graphics.LEFT);
                textY += GameCanvas.getFont().getHeight() + 5;
                g.setColor(12176845);
                g.drawLine(0, textY, width, textY);
                g.setColor(362688);
                g.drawLine(0, textY + 1, width, textY + 1);
                g.setColor(1130591);
                g.drawLine(0, textY + 2, width, textY + 2);
                g.setColor(729651);
                g.drawLine(0, textY + 3, width, textY + 3);
                String rightLabel = "\u5426";
                String leftLabel = "\u662f";
                int fontHeight = GameCanvas.getFont().getHeight();
                // The full-screen clip keeps any earlier clip from cutting off the buttons.
                g.setClip(0, 0, width, height);
                g.setColor(16777215);
                g.setFont(GameCanvas.getFont());
                if (leftLabel != null) {
                    g.setColor(12176844);
                    // Each button is a square of side fontHeight + 6 in a bottom corner, built
                    // from three nested fills, each inset one pixel. The label sits 3 pixels in
                    // from the corner. With font height 16 on a 320-high screen, the left button
                    // spans (0, 298) to (22, 320).
                    g.fillRoundRect(0, height - fontHeight - 6, fontHeight + 6, fontHeight + 6, 2, 2);
                    g.setColor(942992);
                    g.fillRoundRect(1, height - fontHeight - 5, fontHeight + 4, fontHeight + 4, 1, 1);
                    g.setColor(1192779);
                    g.fillRect(2, height - fontHeight - 4, fontHeight + 2, fontHeight + 2);
                    g.setColor(16777215);
                    g.drawString(leftLabel, 3, height - fontHeight - 3, Graphics.TOP | Graphics.LEFT);
                }

                if (rightLabel != null) {
                    g.setColor(12176844);
                    // Mirrors the left button against the right edge.
                    g.fillRoundRect(width - fontHeight - 6, height - fontHeight - 6, fontHeight + 6, fontHeight + 6, 2, 2);
                    g.setColor(942992);
                    g.fillRoundRect(width - fontHeight - 5, height - fontHeight - 5, fontHeight + 4, fontHeight + 4, 1, 1);
                    g.setColor(1192779);
                    g.fillRect(width - fontHeight - 4, height - fontHeight - 4, fontHeight + 2, fontHeight + 2);
                    g.setColor(16777215);
                    g.drawString(rightLabel, width - fontHeight - 3, height - fontHeight - 3, Graphics.TOP | Graphics.LEFT);
                }
        } else {
            // Play animation
            if (frameCount >= frames.length) {
                // Animation complete
                GameCanvas.queueRelease(1638400, 0);
                // frameCount is static and never reset in this class, so once the rows run out
                // every later draw repeats these two calls.
                GameCanvas.postCommand(5001);
                return;
            }
            int screenW = GameCanvas.screenWidth;
            int screenH = GameCanvas.screenHeight;
            // Minus binds before >>, which centres the background: screen width 240 and image
            // width 200 give bgX 20.
            int bgX = screenW - images[6].getWidth() >> 1;
            int bgY = screenH - images[6].getHeight() >> 1;
            // Resets the clip to the whole screen before clearing, so a clip left by other drawing
            // cannot cut the frame.
            g.setClip(0, 0, screenW, screenH);
            g.setColor(0);
            g.fillRect(0, 0, screenW, screenH);
            g.drawImage(images[6], bgX, bgY, Graphics.TOP | Graphics.LEFT);

            // Columns 0, 2 and 4 of a row hold each slot's image index, with -1 for empty. The
            // next column holds its y offset, or a selector for image 5, and draw reads no column
            // past 5. Row 0 centres images 2, 0 and 1 at x 35, 88 and 140 and y 102, measured from
            // the background corner.
            for (int slot = 0; slot < 3; ++slot) {
                if (frames[frameCount][slot << 1] != -1) {
                    int offsetX = slotX[slot];
                    // Images 3 and 4 are pinned to the left and right slot positions, whichever
                    // slot names them.
                    if (frames[frameCount][slot << 1] == 3) {
                        offsetX = slotX[0];
                    } else if (frames[frameCount][slot << 1] == 4) {
                        offsetX = slotX[2];
                    }

                    if (frames[frameCount][slot << 1] == 5) {
                        // In slots 1 and 2, images 8 and 9 are shifted one pixel left.
                        int[] nudge = new int[]{0, -1, -1};
                        // Selector s[3] matches none of these branches, so the slot stays blank
                        // for that frame.
                        if (frames[frameCount][(slot << 1) + 1] == s[0]) {
                            g.drawImage(images[8], bgX + offsetX + nudge[slot], bgY + 73, Graphics.HCENTER | Graphics.TOP);
                        } else if (frames[frameCount][(slot << 1) + 1] == s[1]) {
                            g.drawImage(images[frames[frameCount][slot << 1]], bgX + offsetX, bgY + 100, Graphics.HCENTER | Graphics.VCENTER);
                        } else if (frames[frameCount][(slot << 1) + 1] == s[2]) {
                            g.drawImage(images[9], bgX + offsetX + nudge[slot], bgY + 72, Graphics.HCENTER | Graphics.TOP);
                        }
                    } else {
                        // Centres the image on (bgX + slotX, bgY + 100 + offset).
                        g.drawImage(images[frames[frameCount][slot << 1]], bgX + offsetX, bgY + 100 + frames[frameCount][(slot << 1) + 1], Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }
            // Advances once per draw, so each row lasts one call whatever its delay column holds.
            ++frameCount;
        }
    }
    
}
