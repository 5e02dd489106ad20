/*
 * Draws timed full-screen overlays for a MIDP game. The overlays are a red-tinted border shade,
 * flashing or darkening tinted tiles, drifting particles over black, and frame-by-frame
 * transitions (bars, grids, tile waves, fades), plus a small per-tick list of rectangles. init
 * must run first to build the images and particle table. Each start call then arms one timer.
 * advance counts every timer down once per tick and moves the particles. paint, called once per
 * layer, draws only the effects whose stored layer flag matches the one passed in.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mobile.DebugLog;
import mobile.GameCanvas;

public final class ScreenEffects {
    /**
     * Chooses which branch of paint draws the effectTimer-driven effect (1, 2 or 3); type 0 arms
     * the shade timers instead and leaves effectTimer alone.
     */
    private static int effectType;
    private static Image topShadeImage;
    private static Image sideShadeImage;
    private static int topShadeTime;
    /**
     * The shade's starting duration; paint subtracts it from the remaining time so the top and
     * left shades slide outward as the timer falls.
     */
    private static int topShadeStart;
    /**
     * Pixels the shade moves per tick, set to 20 / duration so the 20-pixel-thick shade fully
     * leaves the screen over the whole duration.
     */
    private static int shadeStep;
    private static boolean topShadeLayer;
    private static boolean topShadeRepeat;
    /**
     * Twenty 32x32 tiles of color 0 with rising alpha, indexed by frame 0 to 19; built in init.
     */
    public static Image[] fadeFrames = new Image[20];
    private static Image[] flashFrames = new Image[20];
    private static int effectTimer;
    private static int particleCount;
    private static final byte[] sizeSteps;
    private static final int[] particleWidths;
    private static final int[] particleSpeeds;
    private static final int[] particleOffsets;
    private static boolean effectLayer;
    private static boolean effectLoop;
    /**
     * One row per particle: [0] center x, [1] top y, [2] kind 0..2, [3] width, [4] height taken
     * from particleSpeeds, [5] leftward shift per tick.
     */
    private static int[][] particles;
    private static boolean frameReversed = false;
    private static boolean frameActive = false;
    private static boolean frameLayer;
    private static boolean frameRepeat;
    private static int frameType = 0;
    private static int frameTimer;
    /**
     * Set by startFrames to the layout described there; paint reads indices 1 to 7.
     */
    private static int[] frameParams;
    private static int frameStep = 0;
    private static int boxCount;
    // up to 5 boxes, 6 values each: x, y, width, height, color, filled
    private static int[] boxes = new int[30];
    private static Random random = new Random();

    /**
     * Must run before startEffect or paint, because both read the images and the particle table
     * built here. The particle count is (width + height) >> 4; for example, 240 + 320 = 560 gives
     * 35 particles.
     */
    public static void init() {
        topShadeImage = createShade(16711680, 100, 20, true, false);
        sideShadeImage = createShade(16711680, 20, 100, false, false);
        fadeFrames = createFadeFrames(0);
        flashFrames = createFadeFrames(16711680);
        particleCount = GameCanvas.getScreenWidth() + GameCanvas.getScreenHeight() >> 4;
        particles = new int[particleCount][6];
        reset();
    }

    /**
     * Disarms every timer and the box list but keeps the images and particles, so a later start
     * call can reuse them without calling init again.
     */
    public static void reset() {
        topShadeTime = 0;
        topShadeRepeat = false;
        topShadeLayer = false;
        effectTimer = 0;
        effectLoop = false;
        effectLayer = false;
        frameActive = false;
        frameReversed = false;
        frameRepeat = false;
        frameLayer = false;
        frameTimer = 0;
        frameStep = 0;
        boxCount = 0;
    }

    /**
     * Type 0 needs a positive duration because of the integer division for shadeStep: 0 throws
     * ArithmeticException, and durations above 20 give a step of 0, so the shade never moves. For
     * example, duration 10 gives a step of 2. Types 1 to 3 share effectTimer, so starting one
     * replaces the other. Other type values only change effectType.
     */
    public static void startEffect(int type, int duration, boolean layer, boolean repeat) {
        effectType = type;
        int margin;
        int index;
        int particleX;
        int particleY;
        int kind;
        switch(type) {
            case 0:
                topShadeTime = duration;
                topShadeStart = duration;
                topShadeLayer = layer;
                topShadeRepeat = repeat;
                shadeStep = 20 / duration;
                break;
            case 1:
            case 2:
                effectTimer = duration;
                effectLayer = layer;
                effectLoop = repeat;
                break;
            case 3:
                effectTimer = duration;
                effectLayer = layer;
                effectLoop = repeat;
                // Particles fill rows 24 pixels apart between a margin of one tenth of the screen
                // height at the top and at the bottom; for a height of 320 the margin is 32, and
                // rows restart at 32 once rowY reaches 288.
                margin = GameCanvas.getScreenHeight() / 10;
                int rowY = margin;

                for(index = 0; index < particleCount; ++index) {
                    particleX = 0 + randomInt(0, GameCanvas.getScreenWidth());
                    particleY = rowY + randomInt(12, 36);
                    kind = randomInt(0, 2);
                    // Kind 0 draws from sizeSteps[2..3], a shift of 48 to 64, and kind 2 from
                    // sizeSteps[0..1], a shift of 24 to 32. randomInt includes both ends.
                    int speed = randomInt(sizeSteps[3 - kind - 1], sizeSteps[3 - kind]);
                    rowY += 24;
                    particles[index][0] = particleX;
                    particles[index][1] = particleY;
                    particles[index][2] = kind;
                    particles[index][3] = particleWidths[kind];
                    particles[index][4] = particleSpeeds[kind];
                    particles[index][5] = speed;
                    // wrap back to the top once the rows reach the bottom margin
                    if (rowY >= GameCanvas.getScreenHeight() - margin) {
                        rowY = margin;
                    }
                }
        }

    }

    /**
     * Restarts the transition at step 0. frameStep grows by one for each advance, so each pattern
     * below is a function of elapsed ticks until frameTimer reaches zero.
     */
    public static void startFrames(int type, int duration, boolean reversed, boolean layer, boolean repeat) {
        frameType = type;
        frameTimer = duration;
        frameStep = 0;
        frameReversed = reversed;
        frameLayer = layer;
        frameRepeat = repeat;
        frameActive = true;
        // unused, x, y, width, height, color, step scale, cell size
        frameParams = new int[]{5, 0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), 0, 3, 10};
    }

    private static int randomInt(int min, int max) {
        // Maps nextInt into the inclusive range [min, max]; for example, min 12 and max 36 gives a
        // modulus of 25 and results from 12 to 36.
        return Math.abs(random.nextInt()) % (max + 1 - min) + min;
    }

    /**
     * Each of the three blocks is skipped unless its timer is positive and its stored layer flag
     * equals the one passed in, so calling this once with false and once with true draws each
     * effect in exactly one pass.
     */
    public static void paint(Graphics graphics, boolean layer) {
        GraphicsUtil.setClipToScreen(graphics);
        if (effectTimer > 0 && layer == effectLayer) {
            switch(effectType) {
                case 1:
                    // Draws frame 8 on three ticks out of every four (timer mod 4 is 0, 1 or 2),
                    // which makes the tint flicker.
                    if (effectTimer % 4 < 3) {
                        paintImageTiles(graphics, flashFrames, 8, 0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
                    }
                    break;
                case 2:
                    // Draws on two ticks of every three, giving a different flicker rhythm than
                    // case 1.
                    if (effectTimer % 3 < 2) {
                        paintImageTiles(graphics, fadeFrames, 8, 0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
                    }
                    break;
                case 3:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());

                    for(int index = 0; index < particleCount; ++index) {
                        int kind = particles[index][2];
                        int centerX = particles[index][0];
                        int top = particles[index][1];
                        int width = particles[index][3];
                        int left = centerX - (width >> 1);
                        // The box is centered on particles[index][0], so a particle wrapped by
                        // advance can sit partly past the left edge.
                        int right = centerX - (width >> 1) + width;
                        int bottom = top + particles[index][4];
                        int sourceX = 0;
                        int sourceY = particleOffsets[kind];
                        GraphicsUtil.drawImageRegionWithMode(left, top, right, bottom, sourceX, sourceY, (Image)null, graphics, 0);
                    }
            }
        }

        int columnCount;
        int shadeWidth;
        int shadeHeight;
        if (topShadeTime > 0 && layer == topShadeLayer) {
            shadeWidth = topShadeImage.getWidth();
            shadeHeight = topShadeImage.getHeight();
            // Both loops step by the top image's width (100), which is also the side image's
            // height, so the tiles touch along both edges; one extra tile covers any remainder.
            int rowCount = GameCanvas.getScreenWidth() / shadeWidth + 1;
            columnCount = GameCanvas.getScreenHeight() / shadeWidth + 1;
            int shadeX = 0;
            int shadeY = 0;

            for(int index = 0; index < rowCount; ++index) {
                // Anchor 20 is TOP|LEFT. At the start the offset is 0; it then goes negative, so
                // the top strip rises off screen while the bottom copy, placed at height - time *
                // step, sinks off the bottom edge.
                GraphicsUtil.drawImageAt(topShadeImage, graphics, shadeX, (topShadeTime - topShadeStart) * shadeStep, 20);
                GraphicsUtil.drawImageRegionClipped(shadeX, GameCanvas.getScreenHeight() - topShadeTime * shadeStep, shadeWidth, shadeHeight, 0, 0, topShadeImage, graphics, 2, true);
                shadeX += shadeWidth;
            }

            for(int index = 0; index < columnCount; ++index) {
                GraphicsUtil.drawImageAt(sideShadeImage, graphics, (topShadeTime - topShadeStart) * shadeStep, shadeY, 20);
                GraphicsUtil.drawImageRegionClipped(GameCanvas.getScreenWidth() - topShadeTime * shadeStep, shadeY, shadeHeight, shadeWidth, 0, 0, sideShadeImage, graphics, 1, true);
                shadeY += shadeWidth;
            }
        }

        if (frameTimer > 0 && layer == frameLayer && frameActive) {
            boolean active = frameActive;
            int x = frameParams[1];
            int y = frameParams[2];
            int width = frameParams[3];
            int height = frameParams[4];
            int color = frameParams[5];
            int stepScale = frameParams[6];
            int cellSize = frameParams[7];
            switch(frameType) {
                // With cellSize 10 and stepScale 3, bars are 3, 6, 9 and then 12 pixels tall on
                // steps 1 to 4, so the area is covered from step 4. In reverse they shrink; once
                // the size is 0 or negative, MIDP's fillRect draws nothing.
                case 0:
                    // horizontal bars growing or shrinking
                    if (active) {
                        int rows = height / cellSize;
                        int barHeight;
                        if (frameReversed) {
                            barHeight = cellSize - frameStep * stepScale;
                        } else {
                            barHeight = frameStep * stepScale;
                        }

                        graphics.setClip(x, y, width, height);

                        for(int row = 0; row < rows; ++row) {
                            fillColorRect(graphics, x, y + row * cellSize, width, barHeight, color);
                        }
                    }
                    break;
                case 1:
                    // vertical bars growing or shrinking
                    if (active) {
                        int columns = width / cellSize;
                        int barWidth;
                        if (frameReversed) {
                            barWidth = cellSize - frameStep * stepScale;
                        } else {
                            barWidth = frameStep * stepScale;
                        }

                        graphics.setClip(x, y, width, height);

                        for(int column = 0; column < columns; ++column) {
                            fillColorRect(graphics, x + column * cellSize, y, barWidth, height, color);
                        }
                    }
                    break;
                // Each row starts one tick after the previous one, because its size is (frameStep
                // - row) * stepScale, which is 0 or negative until frameStep passes row. Forward
                // rows begin half a cell above the bottom and move upward; reversed rows start
                // from the top, and rows not yet reached are larger than a cell, so they overlap.
                case 2:
                    // horizontal bars appearing one after another
                    if (active) {
                        int rows = height / cellSize;
                        graphics.setClip(x, y, width, height);
                        if (frameReversed) {
                            int start = cellSize / 2;

                            for(int row = 0; row < rows; ++row) {
                                int size = cellSize - (frameStep - row) * stepScale;
                                fillColorRect(graphics, 0, start + row * cellSize - size / 2, width, size, color);
                            }
                        } else {
                            int start = height - cellSize / 2;

                            for(int row = 0; row < rows; ++row) {
                                int size = (frameStep - row) * stepScale;
                                fillColorRect(graphics, 0, start - row * cellSize - size / 2, width, size, color);
                            }
                        }
                    }
                    break;
                // The column form of case 2. The forward wave starts half a cell in from the right
                // edge, the reversed wave from the left edge, and each column lags its neighbor by
                // one tick.
                case 3:
                    // vertical bars appearing one after another
                    if (active) {
                        int columns = width / cellSize;
                        graphics.setClip(x, y, width, height);
                        if (frameReversed) {
                            int start = cellSize / 2;

                            for(int column = 0; column < columns; ++column) {
                                int size = cellSize - (frameStep - column) * stepScale;
                                fillColorRect(graphics, x + start + column * cellSize - size / 2, y, size, height, color);
                            }
                        } else {
                            int start = width - cellSize / 2;

                            for(int column = 0; column < columns; ++column) {
                                int size = (frameStep - column) * stepScale;
                                fillColorRect(graphics, x + start - column * cellSize - size / 2, y, size, height, color);
                            }
                        }
                    }
                    break;
                case 4:
                    // grid lines widening or narrowing
                    if (active) {
                        int columns = width / cellSize;
                        int rows = height / cellSize;
                        // Centers the grid when the area is not a multiple of cellSize: a width of
                        // 245 gives 24 columns, 240 - 245 = -5, and an offset of 2.
                        int offsetX = -(columns * cellSize - width) / 2;
                        int offsetY = -(rows * cellSize - height) / 2;
                        int lineSize;
                        if (frameReversed) {
                            // Keeps the line width even so that lineSize / 2 centers it on the
                            // grid line; for example, step 1 gives 7, rounded up to 8. A negative
                            // odd value has remainder -1, so it is left alone, and such a line
                            // draws nothing.
                            if ((lineSize = cellSize - frameStep * stepScale) % 2 == 1) {
                                ++lineSize;
                            }
                        } else {
                            // Rounds down to even; step 3 gives 9, then 9 / 2 = 4, shifted back to
                            // 8.
                            lineSize = frameStep * stepScale / 2 << 1;
                        }

                        graphics.setClip(x, y, width, height);

                        for(int column = 0; column < columns + 1; ++column) {
                            fillColorRect(graphics, x + offsetX + column * cellSize - lineSize / 2, y, lineSize, height, color);
                        }

                        for(int row = 0; row < rows + 1; ++row) {
                            fillColorRect(graphics, x, y + offsetY + row * cellSize - lineSize / 2, width, lineSize, color);
                        }
                    }
                    break;
                case 5:
                    // Mode 0 sweeps the square tiles column by column and mode 6 row by row; see
                    // paintTileGrid.
                    active = paintTileGrid(graphics, x, y, width, height, 0, cellSize, stepScale, color, frameReversed, active);
                    break;
                case 6:
                    active = paintTileGrid(graphics, x, y, width, height, 1, cellSize, stepScale, color, frameReversed, active);
                    break;
                case 7:
                    if (active) {
                        // Frames 0 to 19 fade the tint in, or out when reversed. After step 20 a
                        // forward run holds a solid fill of the same color, while a reversed run
                        // draws nothing.
                        if (frameStep < 20) {
                            int frame = frameReversed ? 20 - frameStep - 1 : frameStep;
                            paintImageTiles(graphics, flashFrames, frame, 0, 0, width, height);
                        } else if (!frameReversed) {
                            fillColorRect(graphics, 0, 0, width, height, 16711680);
                        }
                    }
                    break;
                case 8:
                    if (active) {
                        if (frameStep < 20) {
                            int frame = frameReversed ? 20 - frameStep - 1 : frameStep;
                            paintImageTiles(graphics, fadeFrames, frame, 0, 0, width, height);
                        } else if (!frameReversed) {
                            fillColorRect(graphics, 0, 0, width, height, 0);
                        }
                    }
                    break;
                default:
                    break;
            }

            frameActive = active;
        }

    }

    /**
     * The outer index sets the lag: every tile in outer line n has size (frameStep - n) *
     * stepScale, or cellSize minus that when reversed, so the squares grow line by line. Mode 0
     * uses columns as outer lines and mode 1 rows. The counts include one extra line to cover any
     * remainder. Forward tiles start half a cell in from the bottom-right corner and are placed
     * leftward and upward; reversed tiles start from the top-left corner. active is returned as it
     * came in.
     */
    private static boolean paintTileGrid(Graphics graphics, int x, int y, int width, int height, int mode, int cellSize, int stepScale, int color, boolean reversed, boolean active) {
        if (active) {
            int outerCount = width / cellSize + 1;
            int innerCount = height / cellSize + 1;
            if (mode != 0 && mode == 1) {
                innerCount = outerCount;
                outerCount = height / cellSize + 1;
            }

            graphics.setClip(x, y, width, height);
            int startX;
            int startY;
            int outer;
            if (reversed) {
                startX = cellSize / 2;

                for(outer = 0; outer < outerCount; ++outer) {
                    for(int inner = 0; inner < innerCount; ++inner) {
                        int size = cellSize - (frameStep - outer) * stepScale;
                        if (mode == 0) {
                            fillColorRect(graphics, x + startX + outer * cellSize - size / 2, y + startX + inner * cellSize - size / 2, size, size, color);
                        } else if (mode == 1) {
                            fillColorRect(graphics, x + startX + inner * cellSize - size / 2, y + startX + outer * cellSize - size / 2, size, size, color);
                        }
                    }
                }
            } else {
                startX = width - cellSize / 2;
                startY = height - cellSize / 2;

                for(outer = 0; outer < outerCount; ++outer) {
                    int size = (frameStep - outer) * stepScale;

                    for(int inner = 0; inner < innerCount; ++inner) {
                        if (mode == 0) {
                            fillColorRect(graphics, x + startX - outer * cellSize - size / 2, y + startY - inner * cellSize - size / 2, size, size, color);
                        } else if (mode == 1) {
                            fillColorRect(graphics, x + startX - inner * cellSize - size / 2, y + startY - outer * cellSize - size / 2, size, size, color);
                        }
                    }
                }
            }
        }

        return active;
    }

    /**
     * Covers the area with 32-pixel tiles using ceiling division and returns the covered height as
     * rows * 32. For example, a height of 250 gives 8 rows and returns 256. A frame outside 0 to
     * 19 draws nothing and returns 0.
     */
    public static int paintImageTiles(Graphics graphics, Image[] images, int frame, int x, int y, int width, int height) {
        if (frame >= 0 && frame < 20) {
            int tiles = width / 32;
            int columns = width % 32 == 0 ? tiles : tiles + 1;
            tiles = height / 32;
            int rows = height % 32 == 0 ? tiles : tiles + 1;
            int tileY = y;

            for(int row = 0; row < rows; ++row) {
                int tileX = x;

                for(int column = 0; column < columns; ++column) {
                    GraphicsUtil.drawImageAt(images[frame], graphics, tileX, tileY, 20);
                    tileX += 32;
                }

                tileY += 32;
            }

            return rows << 5;
        } else {
            return 0;
        }
    }

    private static void fillColorRect(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    /**
     * Call once per tick. Clearing boxCount first means addBox must be called again after every
     * advance for paintBoxes to show anything. The return value is true while any effect started
     * with repeat still has time left.
     */
    public static boolean advance() {
        boxCount = 0;
        if (effectTimer > 0) {
            --effectTimer;
            if (effectType == 3) {
                for(int index = 0; index < particleCount; ++index) {
                    int[] particle;
                    particle = particles[index];
                    particle[0] -= particles[index][5];
                    // A single added screen width is enough to bring the particle back on screen,
                    // because its shift is at most 64 and is subtracted from an x that was at
                    // least 0 before this tick.
                    if (particles[index][0] < 0) {
                        particle = particles[index];
                        particle[0] += GameCanvas.getScreenWidth();
                    }
                }
            }
        }

        if (topShadeTime > 0) {
            --topShadeTime;
        }

        if (frameTimer > 0) {
            --frameTimer;
            ++frameStep;
        }

        return topShadeRepeat && topShadeTime > 0 || effectLoop && effectTimer > 0 || frameRepeat && frameTimer > 0;
    }

    /**
     * Builds a gradient along the short side, one line per pixel: with 20 lines and a range of 80
     * the step is 4, so alpha runs from 90% (value 229) down to 14%. Horizontal mode fades row by
     * row and vertical mode column by column. The color parameter and the inverted parameter are
     * not read; the RGB part is always 16711680.
     */
    private static Image createShade(int color, int width, int height, boolean horizontal, boolean inverted) {
        int[] pixels = new int[width * height];
        int alphaPercent = 90;
        int alphaStep;
        int line;
        int range;
        int pixel;
        if (horizontal) {
            range = 80;
            alphaStep = range / height;

            for(line = 0; line < height; ++line) {
                pixel = alphaPercent * 255 / 100 << 24 | 16711680;
                alphaPercent -= alphaStep;
                int rowStart = line * width;

                for(int column = 0; column < width; ++column) {
                    pixels[rowStart + column] = pixel;
                }
            }
        } else {
            range = 80;
            alphaStep = range / width;

            for(line = 0; line < width; ++line) {
                pixel = alphaPercent * 255 / 100 << 24 | 16711680;
                alphaPercent -= alphaStep;

                for(int row = 0; row < height; ++row) {
                    pixels[row * width + line] = pixel;
                }
            }
        }

        return Image.createRGBImage(pixels, width, height, true);
    }

    private static Image[] createFadeFrames(int color) {
        Image[] frames = new Image[20];

        Image image;
        for(int index = 0; index < 20; ++index) {
            // Alpha rises from 4% at index 0 to 95% at index 19; for example, index 9 gives 10 *
            // 95 / 20 = 47%.
            int alphaPercent = (index + 1) * 95 / 20;
            int[] pixels = new int[1024];
            // The alpha byte is masked into the top eight bits and the color is limited to its low
            // 24 bits, so an alpha value in the color argument cannot leak into the result.
            int pixel = alphaPercent * 255 / 100 << 24 & -16777216 | color & 16777215;

            for(int pixelIndex = 0; pixelIndex < pixels.length; ++pixelIndex) {
                pixels[pixelIndex] = pixel;
            }

            image = Image.createRGBImage(pixels, 32, 32, true);
            frames[index] = image;
        }

        return frames;
    }

    /**
     * Holds at most five boxes in a flat array of six ints each. A sixth box is only logged and
     * dropped, and the list is cleared by each advance.
     */
    public static void addBox(int x, int y, int width, int height, int color, int filled) {
        if (boxCount < 5) {
            boxes[boxCount * 6] = x;
            boxes[boxCount * 6 + 1] = y;
            boxes[boxCount * 6 + 2] = width;
            boxes[boxCount * 6 + 3] = height;
            boxes[boxCount * 6 + 4] = color;
            boxes[boxCount * 6 + 5] = filled;
            ++boxCount;
        } else {
            DebugLog.log("添加框信息出错，请增加框的最大个数。");
        }

    }

    public static void paintBoxes(Graphics graphics) {
        GraphicsUtil.setClipToScreen(graphics);

        for(int index = 0; index < boxCount; ++index) {
            int x = boxes[index * 6];
            int y = boxes[index * 6 + 1];
            int width = boxes[index * 6 + 2];
            int height = boxes[index * 6 + 3];
            int color = boxes[index * 6 + 4];
            // Only the value 1 fills; any other value draws an outline.
            boolean filled = boxes[index * 6 + 5] == 1;
            graphics.setColor(color);
            if (filled) {
                graphics.fillRect(x, y, width, height);
            } else {
                // MIDP drawRect covers width + 1 by height + 1 pixels, so subtracting 1 makes the
                // outline match the filled size.
                graphics.drawRect(x, y, width - 1, height - 1);
            }
        }

    }

    static {
        // Runs at class load, before init, so startEffect can read these tables as soon as init
        // has built the particle array.
        sizeSteps = new byte[]{24, 32, 48, 64};
        particleWidths = new int[]{108, 50, 69};
        particleSpeeds = new int[]{7, 5, 3};
        particleOffsets = new int[]{0, 7, 12};
    }
}
