/*
 * Runs the in-game dialog box and paints menu screens, all through static state shared by every
 * caller. showText loads text, a portrait and a side and opens the box; updateDialog turns presses
 * into reveal, next-page and close steps, and tick holds scripts and screen effects back while the
 * box is open or a key wait from queuePending is pending. render draws map, overlay, effects and
 * sprites in layers before the box, name tag and portrait. A TextDialog must be constructed first,
 * because the constructor creates the text views the static methods use. drawStatus and
 * drawBackground paint menu rows and backdrops chosen by key-map index and UI group, with
 * measureText and drawTextLines running a looping scroll of long text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import mobile.Character;
import mobile.ColoredText;
import mobile.GameCanvas;
import mobile.MusicPlayer;

public final class TextDialog {
    /**
     * Mode 1 makes tick run the game script each frame and is what isMenuMode tests; other values
     * run nothing extra.
     */
    private static int mode = 0;
    /**
     * While set, updateDialog only waits for the key numbered pendingIndex, and tick skips scripts
     * and screen effects.
     */
    private static boolean pending = false;
    private static int pendingIndex = 0;
    /**
     * True while the dialog box is open: render draws it, updateDialog pages through it and tick
     * holds the script. Set by showText and measureText, cleared when the last page is dismissed
     * or by clearState.
     */
    private static boolean listVisible = false;
    /**
     * Blocks GameCanvas.checkTasks in tick without stopping anything else.
     */
    private static boolean paused = false;
    private static ColoredText hintView;
    /**
     * Index of the first line on the current four-line page.
     */
    private static int scrollY = 0;
    /**
     * Height of the box's text area: 10 pixels of padding plus four lines, set by the constructor.
     */
    private static int rowHeight = 0;
    private static ColoredText textView;
    private static ColoredText popupView;
    /**
     * Flipped by every showText; true puts the portrait on the left and the name tag on the right,
     * false the reverse.
     */
    private static boolean toggled;
    /**
     * Chooses the name in the tag; a value not listed in render shows no tag.
     */
    public static int speakerIndex;
    /**
     * Left x of the scrolling menu text, which is laid out to the screen width less twice this.
     */
    private static int margin = 30;
    /**
     * Current top of the scrolling menu text, moved by drawTextLines.
     */
    private static int textY = 0;
    /**
     * Clip top for the scrolling text, three pixels below overlay metric 0.
     */
    private static int textTop = 0;
    /**
     * Laid-out height of the scrolling text; scrolling starts only when it exceeds the space below
     * textTop.
     */
    private static int textHeight = 0;
    public static int pendingTag = 0;
    public static int choiceX = -1;
    public static int choiceY = -1;

    /**
     * Each construction replaces the static views for every caller, dropping any loaded text.
     */
    public TextDialog() {
        textView = new ColoredText();
        popupView = new ColoredText();
        rowHeight = 10 + 4 * GameCanvas.getLineHeight();
        hintView = new ColoredText();
        hintView.setSource(33, 0, 0, false);
        hintView.layout(GameCanvas.getScreenWidth());
        hintView.getContentHeight();
    }

    /**
     * Closes the box, drops any key wait and pause and resets screen effects; mode and the loaded
     * text are kept.
     */
    public static void clearState() {
        listVisible = false;
        pending = false;
        paused = false;
        ScreenEffects.reset();
    }

    public static int getMode() {
        return mode;
    }

    public static void setMode(int newMode) {
        mode = newMode;
    }

    public static boolean isPending() {
        return pending;
    }

    /**
     * Makes updateDialog wait for the key numbered index before input goes back to the character.
     */
    public static void queuePending(int index) {
        pending = true;
        pendingIndex = index;
    }

    public static boolean isListVisible() {
        return listVisible;
    }

    public static void setPaused(boolean value) {
        paused = value;
    }

    public static boolean isMenuMode() {
        return mode == 1;
    }

    /**
     * Checks run in priority order: an open box with input takes it, then a key wait, and only
     * otherwise does the character handle input.
     */
    public static void updateDialog() {
        if (listVisible && GameCanvas.hasInput()) {
            // A press while text is still revealing shows it all; a press on a fully shown page
            // moves four lines on. With 10 lines pages start at 0, 4 and 8, and at 8 the test 12 <
            // 10 fails, so the next press closes the box.
            if (textView.isFullyRevealed()) {
                if (scrollY + 4 < textView.lineCount) {
                    scrollY += 4;
                    textView.setLineRange(scrollY, scrollY + 4);
                } else {
                    listVisible = false;
                }
            } else {
                textView.revealAll();
            }
            // Consumes the press so the next frame does not act on it again.
            GameCanvas.resetInputState();
            return;
        }
        if (pending) {
            // The wait ends once that key is pressed; the press does nothing further.
            if (GameCanvas.isKeyPressed(pendingIndex)) {
                pending = false;
            }
            return;
        }
        Character.handleInput();
    }

    /**
     * While the box is open or a key wait is pending, only tasks run, and not when paused; scripts
     * and screen effects are held. Always returns 0.
     */
    public static int tick() {
        textView.advance();
        if ((pending || listVisible)) {
            if (!paused) {
                GameCanvas.checkTasks();
            }
            return 0;
        }
        // ScreenEffects.advance runs first every frame; when it returns true, tasks are skipped
        // for that frame.
        if (!ScreenEffects.advance() && !paused) {
            GameCanvas.checkTasks();
        }
        switch (mode) {
            case 1:
                GameCanvas.runScript();
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Layers run back to front: tile map, overlay if it goes under sprites, lower effects,
     * sprites, overlay if above, upper effects and boxes, then the dialog box. Always returns 0.
     */
    public static int render() {
        Graphics graphics = GameCanvas.getGraphics();
        GameCanvas.getTileMap().render(graphics);
        // overlayAbove picks whether the overlay goes under or over the sprites; exactly one of the
        // two calls runs.
        if (!GameCanvas.overlayAbove) {
            GameCanvas.drawOverlay();
        }
        ScreenEffects.paint(graphics, false);
        GameCanvas.updateSpriteViews();
        if (GameCanvas.overlayAbove) {
            GameCanvas.drawOverlay();
        }
        ScreenEffects.paint(graphics, true);
        ScreenEffects.paintBoxes(graphics);
        Graphics dialogGraphics = graphics;
        if (listVisible) {
            GraphicsUtil.setClipToScreen(dialogGraphics);
            // The box sits one line above the screen bottom: on a 320-pixel screen with 16-pixel
            // lines rowHeight is 74 and boxY is 320 - 74 - 16 = 230.
            int boxY = GameCanvas.getScreenHeight() - rowHeight - GameCanvas.getLineHeight();
            int boxHeight;
            // When the tile painter returns -1 the frame height falls back to rowHeight + 5;
            // otherwise the returned height is used.
            if ((boxHeight = ScreenEffects.paintImageTiles(
                    dialogGraphics, ScreenEffects.fadeFrames, 10, 0, boxY,
                    GameCanvas.getScreenWidth(), rowHeight)) == -1) {
                boxHeight = rowHeight + 5;
            }
            StreamUtil.drawFrame(dialogGraphics, 0, boxY, GameCanvas.getScreenWidth(), boxHeight, false);
            // The hint sits 20 pixels from the right edge and 8 pixels above the bottom of the
            // text area, animating every frame the box is shown.
            hintView.draw(dialogGraphics, GameCanvas.getScreenWidth() - 20, boxY + rowHeight - 8, 0);
            hintView.advance();
            String name;
            // Several indices share one name; any unlisted value, such as 7, gives null and so no
            // name tag.
            switch (speakerIndex) {
                case 0:
                case 12: case 13: case 14: case 15: case 16: case 41:
                    name = "柳飞云";
                    break;
                case 1:
                case 17: case 18: case 19: case 20: case 43:
                    name = "董磊";
                    break;
                case 2:
                case 8: case 21: case 22: case 23: case 24: case 44:
                    name = "苏静静";
                    break;
                case 3:
                case 25: case 26: case 27: case 28: case 42:
                    name = "李晓峰";
                    break;
                case 4:
                case 10: case 29: case 30: case 31: case 32:
                    name = "肖扬";
                    break;
                case 5:
                case 11: case 33: case 34: case 35: case 36: case 45:
                    name = "朱迪";
                    break;
                case 6:
                case 9: case 37: case 38: case 39: case 40: case 46:
                    name = "韩菲菲";
                    break;
                default:
                    name = null;
                    break;
            }
            int namePadX = 0;
            // The tag is the font height plus 6 tall and, with a name, its width plus 6 wide,
            // leaving the 3-pixel inset the name is drawn at.
            int nameBoxH = dialogGraphics.getFont().getHeight() + 6;
            if (name != null) {
                namePadX = dialogGraphics.getFont().stringWidth(name) + 6;
            }
            // Neither portrait nor name tag is drawn unless the popup view has a source.
            if (popupView.hasSource()) {
                // The portrait and name tag swap sides on every new line of dialog
                if (toggled) {
                    if (name != null) {
                        // On this side the tag hugs the right screen edge and the portrait sits 10
                        // pixels from the left.
                        StreamUtil.drawFrame(dialogGraphics, GameCanvas.screenWidth - namePadX,
                                boxY - nameBoxH, namePadX, nameBoxH, true);
                        GraphicsUtil.drawAlignedString(name, dialogGraphics,
                                GameCanvas.screenWidth - namePadX + 3,
                                boxY - nameBoxH + 3, 16777215, 0);
                    }
                    // The portrait's bottom rests on the top of the box.
                    popupView.draw(dialogGraphics, 10, boxY - popupView.getSourceHeight(), 0);
                } else {
                    if (name != null) {
                        // Here the tag starts at the left edge and the portrait is flush with the
                        // right edge.
                        StreamUtil.drawFrame(dialogGraphics, 0, boxY - nameBoxH,
                                namePadX, nameBoxH, true);
                        GraphicsUtil.drawAlignedString(name, dialogGraphics,
                                3, boxY - nameBoxH + 3, 16777215, 0);
                    }
                    popupView.draw(dialogGraphics, GameCanvas.screenWidth - popupView.getSourceWidth(),
                            boxY - popupView.getSourceHeight(), 0);
                }
            }
            // Centers four lines in the text area; with the constructor's rowHeight this is 5.
            int textRowY = (rowHeight - 4 * GameCanvas.getLineHeight()) / 2;
            // Only the current page, lines scrollY to scrollY + 4, is drawn.
            textView.drawPartial(dialogGraphics, 10, textRowY + boxY, scrollY, scrollY + 4, 16777215, true);
        }
        return 0;
    }

    /**
     * Lays the text out ten pixels in from each edge, matching the x of 10 used in render.
     */
    public static void showText(int index, String text) {
        scrollY = 0;
        // The popup flag is 0 for the layout with the portrait on the left and 1 for the portrait
        // on the right.
        toggled = !toggled;
        int flag = 0;
        if (!toggled) {
            flag = 1;
        }
        // Indices 0 to 46 read portrait coordinates from the first two big-endian shorts of
        // GameCanvas.getHumanArchive(index); anything else sets -1, -1.
        if (index >= 0 && index < 47) {
            byte[] bytes;
            int x = StreamUtil.shortAt(bytes = GameCanvas.getHumanArchive(index), 0);
            int y = StreamUtil.shortAt(bytes, 2);
            popupView.setSource(x, y, flag, true);
        } else {
            popupView.setSource(-1, -1, flag, true);
        }
        textView.reset();
        textView.setText(text);
        textView.layout(GameCanvas.getScreenWidth() - 20);
        // Only the first four lines show until updateDialog pages on.
        textView.setLineRange(0, 4);
        listVisible = true;
    }

    /**
     * Returns the line count of the scrolling menu text. textY is reset to textTop on every call,
     * even when the text matches and layout is skipped.
     */
    public static int measureText(String text) {
        int width = GameCanvas.screenWidth - (margin << 1);
        textY = textTop = GameCanvas.getScreen().getKeyMap().getOverlay().getMetric(0) + 3;
        // Unchanged text keeps its layout and textHeight from the earlier call.
        if (text.equals(textView.getText())) {
            return textView.lineCount;
        }
        textView.reset();
        textView.setText(text);
        textView.layout(width);
        textView.setLineRange(0, 4);
        // This also opens the dialog box state, so render draws the box and tick holds scripts
        // until it is closed.
        listVisible = true;
        textHeight = textView.getContentHeight();
        int bottom = GameCanvas.screenHeight - textTop;
        // Text taller than the space below textTop starts a quarter of that space lower: with a
        // 320-pixel screen and textTop 40, bottom is 280 and textY becomes 40 + 70 = 110.
        if (textHeight > GameCanvas.screenHeight - textTop) {
            textY += bottom / 4;
        }
        return textView.lineCount;
    }

    /**
     * Draws a triangle at the row's vertical middle through GraphicsUtil.fillTriangleByDirection,
     * taking a fresh color from nextColorValue on each call.
     */
    public static void drawHighlight(Graphics graphics, int x, int top, int width, int rowH, int bottom) {
        GraphicsUtil.fillTriangleByDirection(graphics, x, top + rowH / 2, width, bottom - 1,
                GraphicsUtil.nextColorValue());
    }

    /**
     * Menu and UI group checks run in order and the first match wins. Several menus draw nothing
     * at all.
     */
    public final void drawStatus(Graphics graphics, int x, int top, int width, int height, boolean visible, int flag) {
        // centerY is the row's middle; drawBar turns it back into the row top.
        int centerY = top + height / 2;
        int menuIndex = GameCanvas.getScreen().getKeyMap().getIndex();
        // UI group 3 is checked before any menu index: menus 19 to 21 draw nothing, others draw
        // the bar only when visible.
        if (GameCanvas.getCurrentUiGroup() == 3) {
            if (GameCanvas.getScreen().getKeyMap().getIndex() >= 19
                    && GameCanvas.getScreen().getKeyMap().getIndex() <= 21) {
                return;
            }
            if (!visible) {
                return;
            }
            drawBar(graphics, x, centerY, width, height);
            return;
        }
        // Menus 16, 1 and 17 draw no status at all.
        if (GameCanvas.getScreen().getKeyMap().getIndex() == 16
                || GameCanvas.getScreen().getKeyMap().getIndex() == 1
                || GameCanvas.getScreen().getKeyMap().getIndex() == 17) {
            return;
        }
        // Menu 13 blacks out the whole screen, not only this row.
        if (GameCanvas.getScreen().getKeyMap().getIndex() == 13) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            return;
        }
        // In menu 5, flag 1 shows the music state and flag 0 the sound state; other flags show
        // only the bar.
        if (menuIndex == 5) {
            if (visible) {
                drawBar(graphics, x, centerY, width, height);
            }
            StreamUtil.resetClip(graphics);
            // The on or off label is drawn just right of screen center on the row's middle.
            if (flag == 1) {
                if (MusicPlayer.isEnabled()) {
                    GraphicsUtil.drawAlignedString(": 开", graphics, GameCanvas.screenWidth / 2 + 1, centerY, 16777215, 5);
                } else {
                    GraphicsUtil.drawAlignedString(": 关", graphics, GameCanvas.screenWidth / 2 + 1, centerY, 16777215, 5);
                }
            } else if (flag == 0) {
                if (GameCanvas.isSoundEnabled()) {
                    GraphicsUtil.drawAlignedString(": 开", graphics, GameCanvas.screenWidth / 2 + 1, centerY, 16777215, 5);
                } else {
                    GraphicsUtil.drawAlignedString(": 关", graphics, GameCanvas.screenWidth / 2 + 1, centerY, 16777215, 5);
                }
            }
            return;
        }
        // Menu 6 draws nothing, even in UI group 1.
        if (menuIndex == 6) {
        } else if (GameCanvas.getCurrentUiGroup() == 1) {
            // In UI group 1 every menu draws the bar for visible rows, but only menu 8 adds text.
            if (visible) {
                drawBar(graphics, x, centerY, width, height);
            }
            // flag indexes GameCanvas.saveExist and saveDates, so it must be a valid slot number
            // here. A saved slot shows its date 13 pixels left of center; an empty one shows the
            // no-record text at center.
            if (menuIndex == 8) {
                // Outlined text: four black offsets, then white on top
                if (GameCanvas.saveExist[flag]) {
                    GraphicsUtil.drawAlignedString(GameCanvas.saveDates[flag], graphics, -13 + GameCanvas.screenWidth / 2 + 1, centerY, 0, 5);
                    GraphicsUtil.drawAlignedString(GameCanvas.saveDates[flag], graphics, -13 + GameCanvas.screenWidth / 2 - 1, centerY, 0, 5);
                    GraphicsUtil.drawAlignedString(GameCanvas.saveDates[flag], graphics, -13 + GameCanvas.screenWidth / 2, centerY + 1, 0, 5);
                    GraphicsUtil.drawAlignedString(GameCanvas.saveDates[flag], graphics, -13 + GameCanvas.screenWidth / 2, centerY - 1, 0, 5);
                    GraphicsUtil.drawAlignedString(GameCanvas.saveDates[flag], graphics, -13 + GameCanvas.screenWidth / 2, centerY, 16777215, 5);
                } else {
                    GraphicsUtil.drawAlignedString("无记录", graphics, GameCanvas.screenWidth / 2 + 1, centerY, 0, 5);
                    GraphicsUtil.drawAlignedString("无记录", graphics, GameCanvas.screenWidth / 2 - 1, centerY, 0, 5);
                    GraphicsUtil.drawAlignedString("无记录", graphics, GameCanvas.screenWidth / 2, centerY + 1, 0, 5);
                    GraphicsUtil.drawAlignedString("无记录", graphics, GameCanvas.screenWidth / 2, centerY - 1, 0, 5);
                    GraphicsUtil.drawAlignedString("无记录", graphics, GameCanvas.screenWidth / 2, centerY, 16777215, 5);
                }
            }
        } else if (visible && GameCanvas.getScreen().getKeyMap().getIndex() != 1) {
            // Any remaining visible row gets image 31 flush with the right edge and centered on
            // the row.
            GraphicsUtil.drawImageRegion(GameCanvas.screenWidth - GameCanvas.getImageWidth(31),
                    centerY - GameCanvas.getImageHeight(31) / 2, GameCanvas.getImage(31), graphics, 0);
        }
    }

    /**
     * The first matching branch paints the background. Menus 2 to 4 then get a 175-pixel frame
     * and text, and flag 15 paints tiles over everything.
     */
    public final void drawBackground(Graphics graphics, int x, int y, int width, int height) {
        // Clips to the full screen so the background is not cut by an earlier clip.
        StreamUtil.resetClip(graphics);
        // Only the first matching branch paints; a screen matching none of them keeps whatever was
        // drawn before.
        if (GameCanvas.getScreen().getKeyMap().getIndex() == 13) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        } else if (GameCanvas.getScreen().getKeyMap().getIndex() == 11) {
            ScreenEffects.paintImageTiles(graphics, ScreenEffects.fadeFrames, 10, x, y,
                    GameCanvas.getScreenWidth(), height);
        } else if (GameCanvas.getCurrentUiGroup() == 3) {
            // UI group 3 gets the tiled backdrop; menus 19 to 21 add the same band that drawBar
            // paints.
            ScreenEffects.paintImageTiles(graphics, ScreenEffects.fadeFrames, 10, x, y,
                    GameCanvas.getScreenWidth(), height);
            if (GameCanvas.getScreen().getKeyMap().getIndex() >= 19
                    && GameCanvas.getScreen().getKeyMap().getIndex() <= 21) {
                // The band ignores y: with height 200 it starts at 70 and is 100 pixels tall.
                int top = height / 4 + 20;
                int bandH = height / 2;
                graphics.setColor(2856447);
                graphics.fillRect(x, top, width, bandH);
                graphics.setColor(0);
                graphics.drawLine(x, top + 1, x + width, top + 1);
                graphics.drawLine(x, top + bandH - 2, x + width, top + bandH - 2);
            }
        } else if (GameCanvas.getScreen().getKeyMap().getIndex() == 5) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        } else if (GameCanvas.getCurrentUiGroup() == 0 || GameCanvas.getScreen().getState() == 2) {
            // The centered image 42 is used for UI group 0 or when the screen state is 2.
            graphics.drawImage(GameCanvas.getImage(42), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else if (GameCanvas.getCurrentUiGroup() == 1) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        StreamUtil.resetClip(graphics);
        int menuIndex;
        // Menus 2 to 4 get a full-width frame 175 pixels tall with its top at overlay metric 0.
        if ((menuIndex = GameCanvas.getScreen().getKeyMap().getIndex()) >= 2 && menuIndex <= 4) {
            StreamUtil.drawFrame(graphics, x, GameCanvas.getScreen().getKeyMap().getOverlay().getMetric(0),
                    GameCanvas.screenWidth, 175, true);
            // Menus 3 and 4 always show the scrolling text; menu 2 shows it only when the game is
            // not idle and otherwise shows noClueText.
            if (menuIndex != 4 && menuIndex != 3) {
                if (menuIndex == 2) {
                    // The four black offset copies outline the white text, 87 pixels above the bottom.| HCENTER. The four black offset copies outline the white
                    // text, 87 pixels above the bottom.
                    if (GameCanvas.isIdle()) {
                        graphics.setColor(0);
                        graphics.drawString(GameStateStore.noClueText, GameCanvas.screenWidth / 2 + 1, GameCanvas.screenHeight - 87, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString(GameStateStore.noClueText, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 87 + 1, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString(GameStateStore.noClueText, GameCanvas.screenWidth / 2 - 1, GameCanvas.screenHeight - 87, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString(GameStateStore.noClueText, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 87 - 1, Graphics.HCENTER | Graphics.TOP);
                        graphics.setColor(16777215);
                        graphics.drawString(GameStateStore.noClueText, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 87, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        drawTextLines(graphics);
                    }
                }
            } else {
                drawTextLines(graphics);
            }
        }
        // With overlay flag 15 at 1, tiles are laid over the whole screen last, covering
        // everything drawn before.
        if (GameCanvas.getScreen().getKeyMap().getOverlay().getFlag(15) == 1) {
            ScreenEffects.paintImageTiles(graphics, ScreenEffects.fadeFrames, 10, 0, 0,
                    GameCanvas.getScreenWidth(), GameCanvas.screenHeight);
        }
    }

    /**
     * Needs measureText to have set textTop, textY and textHeight for the current text. The clip
     * starts at textTop so lines scrolled above it are hidden.
     */
    private static void drawTextLines(Graphics graphics) {
        graphics.setClip(0, textTop, GameCanvas.screenWidth, GameCanvas.screenHeight);
        textView.drawPartial(graphics, margin, textY, 0, textView.lineCount, 16777215, false);
        // Text taller than the visible area scrolls up and is drawn a second time below to wrap around
        if (textHeight > GameCanvas.screenHeight - textTop) {
            // The second copy starts 20 pixels below the end of the first, so the gap stays fixed
            // as both scroll.
            textView.drawPartial(graphics, margin, textY + textHeight + 20, 0, textView.lineCount, 16777215, false);
            // Moves up one pixel per call. Once the first copy is fully above textTop, textY jumps
            // down by textHeight + 20 to where the second copy was: with textTop 40 and textHeight
            // 400, textY -361 becomes 59.
            if (--textY < textTop - textHeight) {
                textY = textY + textHeight + 20;
            }
        }
    }

    public static int getRowUnit() {
        return GameCanvas.getLineHeight();
    }

    /**
     * Side 0 frames the text at the bottom-left screen corner, any other side at the bottom-right;
     * null or empty text draws nothing.
     */
    public static void drawLabel(Graphics graphics, int side, String text) {
        int x = side == 0 ? 0 : GameCanvas.getScreenWidth();
        int y = GameCanvas.getScreenHeight();
        int align = side == 0 ? 36 : 40;
        if (text == null || text.equals("")) {
            return;
        }
        // The frame is the text width plus 6 wide and the font height plus 4 tall, and the text is
        // inset 3 pixels from the screen edge.
        int w = graphics.getFont().stringWidth(text) + 6;
        int hgt = graphics.getFont().getHeight() + 4;
        if (align == 40) {
            StreamUtil.drawFrame(graphics, x - w, y - hgt, w, hgt, true);
        } else {
            StreamUtil.drawFrame(graphics, x, y - hgt, w, hgt, true);
        }
        if (align == 40) {
            x -= 3;
        } else {
            x += 3;
        }
        GraphicsUtil.drawAlignedString(text, graphics, x, y, 16777215, align);
    }

    /**
     * Fills the row, then draws black lines one pixel inside its top and bottom edges.
     */
    private static void drawBar(Graphics graphics, int x, int centerY, int width, int height) {
        int top = centerY - height / 2;
        graphics.setColor(2856447);
        graphics.fillRect(x, top, width, height);
        graphics.setColor(0);
        graphics.drawLine(x, top + 1, x + width, top + 1);
        graphics.drawLine(x, top + height - 2, x + width, top + height - 2);
    }
}
