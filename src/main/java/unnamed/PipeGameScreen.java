/*
 * Runs one screen controller for a J2ME game. handleCommand turns numeric command ids into menu
 * loads, scene and cinema starts, save or load, and settings changes. update, handleInput and
 * handlePointer send input to the KeyMap overlay menu while its dirty flag marks a loaded menu as
 * shown, and otherwise to the current state. render draws layer 1 by state, then the overlay and
 * messages, and draws layer 2 as an animated loading overlay built from three static images. Menu
 * cursors survive menu switches in the static savedCursors table, and the trail array samples hero
 * positions, paced by frameCount.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mobile.Character;
import mobile.DebugLog;
import mobile.GameCanvas;
import mobile.KeyMap;
import mobile.MenuItem;
import mobile.MenuList;
import mobile.MusicPlayer;

/**
 * Drives the menu, dialog, splash, loading and pipe-grid screens. The state field selects what
 * render and input do: 1 splash, 2 title menu (set by showTitle and command 3011), 3 dialog
 * (set by enterDialog), 8 scrolling pipe grid, 9 exit prompt. The loading overlay is never drawn
 * in states 0 and 1.
 */
public final class PipeGameScreen {
    /**
     * Ten avatar images indexed by cell codes 0-9. The array is null until loadAvatars runs.
     */
    private Image[] avatars;
    // Cell codes: 0-9 avatar, 10-16 and 18 pipe segments, 17 filled block, -1 empty
    private byte[] gridLayout = new byte[]{-1, -1, -1, -1, -1, -1, -1, 13, 0, 10, 10, 10, 1, -1, 11, 11, -1, -1, -1, -1, -1, 11, 12, 10, 2, 10, 14, -1, 11, -1, -1, 11, -1, 11, -1, 12, 10, 10, 3, 10, 16, -1, -1, 13, 10, 15, 10, 14, -1, -1, 11, -1, 11, -1, 11, -1, -1, 4, -1, 5, -1, 6, -1, -1, 11, -1, 11, -1, 11, -1, 17, 17, 17, 17, 17, 17, 17, -1, -1, -1, 11, -1, 11, -1, -1, 7, 10, 8, 10, 9, -1, -1, 11, -1, 11, -1, 11, -1, -1, 2, 10, 18, 3, 16, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Holds one entry per grid cell. Only slot 1, the cell code copied from gridLayout, is written
     * and read here; the other four slots stay zero.
     */
    private int[][] cells;
    /**
     * Cells per row. It also divides screenWidth to give cellSize and splits a cell index into
     * column (x % columns) and row (x / columns).
     */
    private int columns = 7;
    /**
     * Vertical pixel offset of grid row 0. It starts at cellSize and moves in half-cell steps
     * while keys are held in state 8.
     */
    private int scrollY;
    private int cellSize;
    /**
     * Incremented once per render call. updateMarkers samples the trail only when this is a
     * multiple of trailInterval.
     */
    private int frameCount;
    /**
     * Each of the trailLength entries is {used flag, x, y}. A flag of 0 marks a free entry.
     */
    public int[][] trail;
    private int trailLength = 6;
    private int trailInterval = 3;
    /**
     * The next entry to overwrite once every entry is in use. It wraps from trailLength - 1 back
     * to 0.
     */
    public int trailIndex;
    /**
     * Released and set to null by stop.
     */
    private LogoSplash splash = new LogoSplash();
    /**
     * Loaded lazily by render while in state 9.
     */
    private Image exitImage;
    /**
     * Assigned again on every construction from GameCanvas image ids 68-70. Layer 2 draws only its
     * black fill unless all three are non-null.
     */
    private static Image progressImage;
    private static Image loadingImage;
    private static Image loadingAnim;
    private int state;
    /**
     * Static, so it is shared by every instance. Key 1 or 2 in the dialog, or action 3 in state 3,
     * sets it. While it is set, update skips overlay handling, and the next dialog tick clears it.
     */
    private static boolean dialogInterrupted;
    private KeyMap keyMap = new KeyMap();
    /**
     * Both keys and values are decimal strings: the menu index maps to its last cursor position.
     */
    private static Hashtable savedCursors = new Hashtable();
    private static boolean preloaded = false;
    /**
     * Advanced on every third paint while the loading overlay draws. It selects both the animation
     * frame and the bar length.
     */
    private static int loadingTick = 0;

    /**
     * Loads the three loading images, builds the grid and allocates the trail. Trail entries stay
     * all-zero, which means unused, until reset.
     */
    public PipeGameScreen() {
        progressImage = GameCanvas.getImage(68);
        loadingImage = GameCanvas.getImage(69);
        loadingAnim = GameCanvas.getImage(70);
        initGrid();
        this.trail = new int[this.trailLength][3];
    }

    /**
     * Marks every entry used at the hero's current position. updateMarkers then finds a match and
     * adds nothing until the hero moves. Character.hero must be non-null.
     */
    public final void reset() {
        for(int i = 0; i < this.trail.length; ++i) {
            this.trail[i][0] = 1;
            this.trail[i][1] = Character.hero.x;
            this.trail[i][2] = Character.hero.y;
        }
    }

    /**
     * cellSize uses integer division, so a 240 px wide screen gives 34 px cells and leaves 2 px
     * spare at the right. Starting scrollY at cellSize puts row 0 just below the top black band
     * that render draws.
     */
    private void initGrid() {
        this.cellSize = GameCanvas.screenWidth / this.columns;
        this.cells = new int[this.gridLayout.length][5];
        for(int i = 0; i < this.gridLayout.length; ++i) {
            this.cells[i][1] = this.gridLayout[i];
        }
        this.scrollY = this.cellSize;
    }

    // Cursor position remembered for the current menu, 0 if none was stored
    private int getSavedCursor() {
        if (this.keyMap != null && this.keyMap.getOverlay() != null) {
            // The key is the active menu index as a string. A missing key yields null, which
            // parseInt rejects, so the catch turns it into 0.
            String saved = (String)savedCursors.get(String.valueOf(this.keyMap.getIndex()));
            int n;
            try {
                n = Integer.parseInt(saved);
            } catch (Exception e) {
                n = 0;
            }
            return n;
        }
        return 0;
    }

    /**
     * Hides the overlay menu and puts two fixed soft-key messages in slots 0 and 1. It then resets
     * input and switches to state 3, where update drives TextDialog.tick.
     */
    private void enterDialog() {
        this.keyMap.setDirty(false);
        GameCanvas.clearMessages();
        GameCanvas.setMessage(0, "\u83dc\u5355");
        GameCanvas.setMessage(1, "\u8bb0\u4e8b\u672c");
        GameCanvas.resetInputState();
        this.state = 3;
    }

    /**
     * The splash images must be loaded before state 1 draws or takes input.
     */
    public final void start() {
        this.splash.loadImages();
    }

    /**
     * After this, splash is null, so this instance must not return to state 1.
     */
    public final void stop() {
        this.splash.releaseImages();
        this.splash = null;
    }

    public final void openCinema(int index, boolean sameScene) {
        // Resources are released before entering the cinema. Dialog state is cleared afterwards
        // so the dialog opens empty.
        GameCanvas.releaseAll();
        GameCanvas.enterCinema(index, sameScene);
        TextDialog.clearState();
        this.enterDialog();
    }

    /**
     * Only releases resources and switches to state 2. It does not queue a menu.
     */
    public final void showTitle() {
        GameCanvas.releaseAll();
        this.setState(2);
    }

    public final int getState() {
        return this.state;
    }

    public final void setState(int state) {
        this.state = state;
    }

    /**
     * Action 1 posts command 5000, which starts loading and the splash. Action 2 does nothing.
     * Action 3 marks the dialog interrupted only in state 3, and update consumes the mark on its
     * next run.
     */
    public final void handleAction(int action) {
        switch(action) {
        case 1:
            GameCanvas.postCommand(5000);
            return;
        case 2:
            return;
        case 3:
            if (this.state == 3) {
                dialogInterrupted = true;
            }
        default:
        }
    }

    /**
     * Returns the result of TextDialog.tick while the dialog runs, and 0 otherwise. While a menu
     * is shown and no interrupt is pending, slots are applied and the overlay updated before
     * per-menu handling.
     */
    public final int update(int tick) {
        if (this.keyMap.isDirty() && !dialogInterrupted) {
            this.keyMap.applySlots();
            this.keyMap.updateOverlay();
            // Menu 5 is the settings page. The default branch handles the exit prompt, which is
            // reached only while a menu other than 0, 5 and 7 is active.
            switch(this.keyMap.getIndex()) {
            case 0:
            case 7:
                MenuList current = this.keyMap.getOverlay();
                if (current != null) {
                    current.getCursorItem();
                }
                break;
            case 5:
                MenuItem item = null;
                MenuList overlay = this.keyMap.getOverlay();
                if (overlay != null) {
                    item = overlay.getCursorItem();
                }
                if (overlay != null && item != null) {
                    overlay.getItems().elementAt(1);
                    // Item order 1 is the music row. Key 4 toggles, key 32 only turns music off
                    // and key 16 only turns it on. Turning off passes the current track to
                    // setSceneTimer. Turning on passes currentMusic to it and resumes from 0.
                    if (item.order == 1) {
                        if (GameCanvas.isKeyPressed(4)) {
                            if (MusicPlayer.isEnabled()) {
                                GameCanvas.setSceneTimer(MusicPlayer.getCurrentTrack());
                                MusicPlayer.setEnabled(false);
                            } else {
                                MusicPlayer.setEnabled(true);
                                GameCanvas.setSceneTimer(GameCanvas.currentMusic);
                                MusicPlayer.resume(0L);
                            }
                        } else if (GameCanvas.isKeyPressed(32)) {
                            if (MusicPlayer.isEnabled()) {
                                GameCanvas.setSceneTimer(MusicPlayer.getCurrentTrack());
                                MusicPlayer.setEnabled(false);
                            }
                        } else if (GameCanvas.isKeyPressed(16)) {
                            if (!MusicPlayer.isEnabled()) {
                                MusicPlayer.setEnabled(true);
                                GameCanvas.setSceneTimer(GameCanvas.currentMusic);
                                MusicPlayer.resume(0L);
                            }
                        }
                    } else if (item.order == 0) {
                        if (GameCanvas.isKeyPressed(4)) {
                            if (GameCanvas.isSoundEnabled()) {
                                GameCanvas.setSoundEnabled(false);
                            } else {
                                GameCanvas.setSoundEnabled(true);
                            }
                        } else if (GameCanvas.isKeyPressed(32)) {
                            if (GameCanvas.isSoundEnabled()) {
                                GameCanvas.setSoundEnabled(false);
                            }
                        } else if (GameCanvas.isKeyPressed(16)) {
                            if (!GameCanvas.isSoundEnabled()) {
                                GameCanvas.setSoundEnabled(true);
                            }
                        }
                    }
                }
                break;
            default:
                // In the exit prompt, keys 1 or 4 open the website, which also requests exit. Key
                // 2 only requests exit.
                if (this.state == 9) {
                    if (!GameCanvas.isKeyPressed(1) && !GameCanvas.isKeyPressed(4)) {
                        if (GameCanvas.isKeyPressed(2)) {
                            GameCanvas.requestExit();
                        }
                    } else {
                        this.openWebsite();
                    }
                }
            }
        } else if (this.state == 3) {
            // A pending interrupt makes this tick return 0 without advancing TextDialog. The flag
            // is cleared here, so the next tick resumes the dialog.
            if (dialogInterrupted) {
                GameCanvas.resetInputState();
                GameCanvas.stopSound();
                dialogInterrupted = false;
                return 0;
            }
            return TextDialog.tick();
        }
        return 0;
    }

    /**
     * Menus 2 to 4 form a chain of pages. Each page keeps its cursor item's order in a TextDialog
     * field: menu 2 uses choiceX with text offset 56, menu 3 uses pendingTag with offset 18, and
     * menu 4 uses choiceY with offset 8. The page's text is remeasured whenever that choice
     * changes, and key 2 backs out of any menu.
     */
    public final void handleInput() {
        if (this.keyMap.isDirty()) {
            this.keyMap.applyBindings();
            if (this.keyMap.getIndex() >= 2 && this.keyMap.getIndex() <= 4) {
                if (this.keyMap.getIndex() == 3) {
                    // Text is measured only when the choice changes. For example, moving the
                    // cursor in menu 3 from order 0 to order 2 measures text 20 once, and later
                    // frames on the same item measure nothing.
                    if (TextDialog.pendingTag != this.keyMap.getOverlay().getCursorItem().order) {
                        TextDialog.pendingTag = this.keyMap.getOverlay().getCursorItem().order;
                        TextDialog.measureText(GameStateStore.getText(18 + TextDialog.pendingTag));
                    }

                    TextDialog.pendingTag = this.keyMap.getOverlay().getCursorItem().order;
                } else if (this.keyMap.getIndex() == 2) {
                    if (TextDialog.choiceX != this.keyMap.getOverlay().getCursorItem().order) {
                        TextDialog.choiceX = this.keyMap.getOverlay().getCursorItem().order;
                        TextDialog.measureText(GameStateStore.getText(56 + TextDialog.choiceX));
                    }

                    TextDialog.choiceX = this.keyMap.getOverlay().getCursorItem().order;
                } else if (this.keyMap.getIndex() == 4) {
                    if (TextDialog.choiceY != this.keyMap.getOverlay().getCursorItem().order) {
                        TextDialog.choiceY = this.keyMap.getOverlay().getCursorItem().order;
                        TextDialog.measureText(GameStateStore.getText(8 + TextDialog.choiceY));
                    }

                    TextDialog.choiceY = this.keyMap.getOverlay().getCursorItem().order;
                }

                // Key 32 moves forward. Going from menu 2 to 3 measures text 18 + pendingTag, and
                // going from 3 to 4 measures text 8 + choiceY, before the next menu is queued.
                // Menu 4 is the last page.
                if (GameCanvas.isKeyPressed(32)) {
                    if (this.keyMap.getIndex() < 4) {
                        if (this.keyMap.getIndex() + 1 == 4) {
                            TextDialog.measureText(GameStateStore.getText(8 + TextDialog.choiceY));
                        } else if (this.keyMap.getIndex() + 1 == 3) {
                            TextDialog.measureText(GameStateStore.getText(18 + TextDialog.pendingTag));
                        }

                        GameCanvas.queueMenu(this.keyMap.getIndex() + 1);
                    }
                } else if (GameCanvas.isKeyPressed(16)) {
                    if (this.keyMap.getIndex() > 2) {
                        if (this.keyMap.getIndex() - 1 == 3) {
                            TextDialog.measureText(GameStateStore.getText(18 + TextDialog.pendingTag));
                        } else if (this.keyMap.getIndex() - 1 == 2) {
                            TextDialog.measureText(GameStateStore.getText(56 + TextDialog.choiceX));
                        }

                        GameCanvas.queueMenu(this.keyMap.getIndex() - 1);
                    }
                } else if (GameCanvas.isKeyPressed(4)) {
                    GameCanvas.resetInputState();
                }
            }

            // Key 2 leaves the menu. In menus 3 and 4 the first page's choice resets to 0 and its
            // text is remeasured. Outside states 6 and 7, the current scene is queued again unless
            // the menu index is 8 or 19 to 21, as read through the screen from
            // GameCanvas.getScreen. Menus 9 and 10 are also skipped while the menu is still shown.
            if (GameCanvas.isKeyPressed(2)) {
                if (this.keyMap.getIndex() == 4 || this.keyMap.getIndex() == 3) {
                    TextDialog.choiceX = 0;
                    TextDialog.measureText(GameStateStore.getText(56 + TextDialog.choiceX));
                }

                if (this.state != 6 && this.state != 7) {
                    int recordId = this.keyMap.getIndex();
                    if (!this.keyMap.isDirty() || recordId < 9 || recordId > 10) {
                        PipeGameScreen screen = GameCanvas.getScreen();
                        if (screen.keyMap.getIndex() < 19 || GameCanvas.getScreen().keyMap.getIndex() > 21) {
                            screen = GameCanvas.getScreen();
                            if (screen.keyMap.getIndex() != 8) {
                                GameCanvas.queueScene(GameCanvas.current);
                            }
                        }
                    }
                }
            }
        } else if (this.state == 3) {
            // Ignored while TextDialog is in menu mode. Key 1 interrupts, queues menu 7 and makes
            // a hero of kind 0 or 1 stand. Key 2 interrupts and posts command 5002.
            if (GameCanvas.isKeyPressed(1) && !TextDialog.isMenuMode()) {
                dialogInterrupted = true;
                GameCanvas.queueMenu(7);
                if (Character.hero != null && this.state == 3 && (Character.hero.kind == 0 || Character.hero.kind == 1)) {
                    Character.hero.stand();
                }
            } else if (GameCanvas.isKeyPressed(2) && !TextDialog.isMenuMode()) {
                dialogInterrupted = true;
                GameCanvas.postCommand(5002);
            } else {
                TextDialog.updateDialog();
            }
        } else if (this.state == 1) {
            // The splash waits at stage 24 for a choice. Keys 1 or 4 turn music on, play sound 1
            // and set currentMusic to 0; key 2 turns music off. Either answer moves the stage past
            // 24, so the question is asked only once.
            if (this.splash.stage == 24) {
                if (!GameCanvas.isKeyPressed(1) && !GameCanvas.isKeyPressed(4)) {
                    if (GameCanvas.isKeyPressed(2)) {
                        MusicPlayer.setEnabled(false);
                        ++this.splash.stage;
                    }
                } else {
                    MusicPlayer.setEnabled(true);
                    GameCanvas.playSound(1, 1);
                    GameCanvas.currentMusic = 0;
                    ++this.splash.stage;
                }
            }
        }

    }

    /**
     * Pointer events reach only the shown menu overlay. The dialog and the grid ignore them.
     */
    public final void handlePointer() {
        if (this.keyMap.isDirty()) {
            this.keyMap.getOverlay().handlePointer();
        }

    }

    /**
     * Returns 0 on every path. Layer 1 draws the state's scene, then the menu overlay and
     * messages. Layer 2 draws the loading overlay outside states 0 and 1, and any other layer
     * draws nothing.
     */
    public final int render(int id, int layer) {
        Graphics g = GameCanvas.getGraphics();
        ++this.frameCount;
        if (layer == 1) {
            switch(this.state) {
            case 1:
                this.splash.draw(g);
                return 0;
            default:
                break;
            case 3:
                TextDialog.choiceX = -1;
                TextDialog.render();
                StreamUtil.resetClip(g);
                break;
            case 8:
                // The grid is 16 rows high. With 34 px cells and a 320 px screen, maxScroll is 16
                // × 34 - 320 = 224.
                int maxScroll = this.cells.length / this.columns * this.cellSize - GameCanvas.screenHeight;
                // Key 64 scrolls up, clamped so that row 0 stops just below the top band. Key 128
                // scrolls down by 17 px steps in the 34 px example.
                if (GameCanvas.isKeyHeld(64)) {
                    if (this.scrollY < this.cellSize) {
                        this.scrollY += this.cellSize / 2;
                        if (this.scrollY >= this.cellSize) {
                            this.scrollY = this.cellSize;
                        }
                    }
                } else if (GameCanvas.isKeyHeld(128)) {
                    // Scrolling stops at -(maxScroll + cellSize). There the last row ends exactly
                    // where the bottom band starts, for example -(224 + 34) = -258. The limit is
                    // tested before stepping, so the final position can pass it by up to half a
                    // cell.
                    if (this.scrollY > -(maxScroll + this.cellSize)) {
                        this.scrollY -= this.cellSize / 2;
                    }
                }

                g.setColor(16777215);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                // The first pass draws black lines through cell midpoints. Codes: 10 horizontal,
                // 11 vertical, 12 top-right, 13 right-bottom, 14 left-bottom, 16 top-left, 15 all
                // four arms, 18 top, right and left arms. Code 17 fills the cell red, and codes -1
                // and 0-9 draw nothing here. centerX and centerY hold the cell's top-left corner,
                // so index 9 sits at column 2, row 1.
                for(int x = 0; x < this.cells.length; ++x) {
                    int centerX = 0 + x % this.columns * this.cellSize;
                    int centerY = this.scrollY + x / this.columns * this.cellSize;
                    int snakeW = this.cellSize;
                    g.setColor(0);
                    StreamUtil.resetClip(g);
                    if (this.cells[x][1] == 10) {
                        g.drawLine(centerX, centerY + snakeW / 2, centerX + snakeW, centerY + snakeW / 2);
                    } else if (this.cells[x][1] == 11) {
                        g.drawLine(centerX + snakeW / 2, centerY, centerX + snakeW / 2, centerY + snakeW);
                    } else if (this.cells[x][1] == 12) {
                        g.drawLine(centerX + snakeW / 2, centerY, centerX + snakeW / 2, centerY + snakeW / 2);
                        g.drawLine(centerX + snakeW / 2, centerY + snakeW / 2, centerX + snakeW, centerY + snakeW / 2);
                    } else if (this.cells[x][1] == 13) {
                        g.drawLine(centerX + snakeW / 2, centerY + snakeW / 2, centerX + snakeW, centerY + snakeW / 2);
                        g.drawLine(centerX + snakeW / 2, centerY + snakeW / 2, centerX + snakeW / 2, centerY + snakeW);
                    } else if (this.cells[x][1] == 14) {
                        g.drawLine(centerX, centerY + snakeW / 2, centerX + snakeW / 2, centerY + snakeW / 2);
                        g.drawLine(centerX + snakeW / 2, centerY + snakeW / 2, centerX + snakeW / 2, centerY + snakeW);
                    } else if (this.cells[x][1] == 16) {
                        g.drawLine(centerX + snakeW / 2, centerY, centerX + snakeW / 2, centerY + snakeW / 2);
                        g.drawLine(centerX, centerY + snakeW / 2, centerX + snakeW / 2, centerY + snakeW / 2);
                    } else if (this.cells[x][1] == 15) {
                        g.drawLine(centerX + snakeW / 2, centerY, centerX + snakeW / 2, centerY + snakeW / 2);
                        g.drawLine(centerX + snakeW / 2, centerY + snakeW / 2, centerX + snakeW, centerY + snakeW / 2);
                        g.drawLine(centerX, centerY + snakeW / 2, centerX + snakeW / 2, centerY + snakeW / 2);
                        g.drawLine(centerX + snakeW / 2, centerY + snakeW / 2, centerX + snakeW / 2, centerY + snakeW);
                    } else if (this.cells[x][1] == 17) {
                        g.setColor(16711680);
                        g.fillRect(centerX, centerY, snakeW, snakeW);
                    } else if (this.cells[x][1] == 18) {
                        g.drawLine(centerX + snakeW / 2, centerY, centerX + snakeW / 2, centerY + snakeW / 2);
                        g.drawLine(centerX + snakeW / 2, centerY + snakeW / 2, centerX + snakeW, centerY + snakeW / 2);
                        g.drawLine(centerX, centerY + snakeW / 2, centerX + snakeW / 2, centerY + snakeW / 2);
                    }
                }

                // A second pass draws the avatars so they sit on top of the lines, each centred
                // in its cell. loadAvatars must have run before any cell coded
                // 0-9 is drawn.
                for(int x = 0; x < this.cells.length; ++x) {
                    int centerX = 0 + x % this.columns * this.cellSize;
                    int centerY = this.scrollY + x / this.columns * this.cellSize;
                    int snakeW = this.cellSize;
                    if (this.cells[x][1] >= 0 && this.cells[x][1] <= 9) {
                        g.drawImage(this.avatars[this.cells[x][1]], centerX + snakeW / 2, centerY + snakeW / 2, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }

                // These bands are one cell high at the top and bottom of the screen. They cover
                // any rows scrolled beneath them.
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, this.cellSize);
                g.fillRect(0, GameCanvas.screenHeight - this.cellSize, GameCanvas.screenWidth, this.cellSize);
                break;
            case 9:
                // The first frame only loads the image; drawing starts on the next one
                if (this.exitImage == null) {
                    try {
                        // If loading throws, exitImage stays null, so the load is tried again on
                        // the next frame and nothing is drawn meanwhile.
                        this.exitImage = Image.createImage("/exit.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    StreamUtil.resetClip(g);
                    g.setColor(0);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    g.setColor(6145256);
                    g.setFont(GameCanvas.getFont());
                    g.drawImage(this.exitImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    // Three lines are centred at 40 px spacing around mid-screen over the image.
                    // Two soft-key labels sit 20 px above the bottom, at the left and right edges.
                    g.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 40, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("wap.gamesite.example", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 40, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("\u662f", 0, GameCanvas.screenHeight - 20, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString("\u5426", GameCanvas.screenWidth, GameCanvas.screenHeight - 20, Graphics.BOTTOM | Graphics.RIGHT);
                }
            }

            // The overlay menu is drawn over every state except the exit prompt.
            if (this.keyMap.isDirty() && this.state != 9) {
                this.keyMap.draw(g);
            }

            // Outside TextDialog mode 1, messages are always drawn. In mode 1 they are drawn only
            // for menu 6, unless the screen's menu is 19-21 while task 0 is not done, in which
            // case they are drawn for any menu. The exit prompt never shows them.
            if (TextDialog.getMode() == 1) {
                PipeGameScreen screen = GameCanvas.getScreen();
                if (screen.keyMap.getIndex() < 19 || GameCanvas.getScreen().keyMap.getIndex() > 21 || GameCanvas.isTaskDone(0)) {
                    if (this.keyMap.getIndex() == 6 && this.state != 9) {
                        GameCanvas.drawMessages(g);
                    }
                } else if (this.state != 9) {
                    GameCanvas.drawMessages(g);
                }
            } else if (this.state != 9) {
                GameCanvas.drawMessages(g);
            }
        } else if (layer == 2 && this.state != 0 && this.state != 1) {
            GraphicsUtil.fillScreenColor(g, 0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), 0);
            if (progressImage != null && loadingImage != null && loadingAnim != null) {
                StreamUtil.resetClip(g);
                // The tick advances every third paint. The six-frame animation therefore loops
                // every 18 paints, and the five-step bar every 15.
                if (GameCanvas.paintCount % 3 == 0) {
                    ++loadingTick;
                }

                int x = loadingImage.getWidth();
                int y = loadingImage.getHeight();
                int x0 = (GameCanvas.screenWidth - x) / 2;
                // The loading image is raised by half its height above centre, leaving room for
                // the bar 30 px below centre.
                int y0 = (GameCanvas.screenHeight - y) / 2 - y / 2;
                g.drawImage(loadingImage, x0, y0, Graphics.TOP | Graphics.LEFT);
                // Six animation frames stacked vertically
                x = loadingAnim.getWidth();
                y = loadingAnim.getHeight() / 6;
                int x1 = x0 + loadingImage.getWidth() - x;
                g.setClip(x1, y0, x, y);
                // The clip shows one strip of height y, and shifting the sheet up by (loadingTick
                // % 6) strips selects the frame. For example, tick 8 shows frame 2.
                g.drawImage(loadingAnim, x1, y0 - loadingTick % 6 * y, Graphics.TOP | Graphics.LEFT);
                StreamUtil.resetClip(g);
                // Progress bar: empty half below, filled half above, revealed in five steps
                x = progressImage.getWidth();
                y = progressImage.getHeight() / 2;
                int x2 = (GameCanvas.screenWidth - x) / 2;
                int y2 = (GameCanvas.screenHeight - y) / 2 - y / 2 + 30;
                g.setClip(x2, y2, x, y);
                // First the sheet is shifted up one half, so its lower half shows through the
                // full-width clip. The clip is then narrowed to (tick % 5 + 1) fifths and the
                // upper half is drawn. With a 100 px bar and tick 7, 3 × 20 = 60 px are filled.
                // Integer division leaves the last width % 5 pixels never filled.
                g.drawImage(progressImage, x2, y2 - y, Graphics.TOP | Graphics.LEFT);
                g.setClip(x2, y2, (loadingTick % 5 + 1) * (x / 5), y);
                g.drawImage(progressImage, x2, y2, Graphics.TOP | Graphics.LEFT);
                StreamUtil.resetClip(g);
                g.setColor(16777215);
                g.drawString("\u52a0\u8f7d\u4e2d...", GameCanvas.screenWidth / 2, y2 + 20, Graphics.HCENTER | Graphics.TOP);
            }
        }

        return 0;
    }

    public final KeyMap getKeyMap() {
        return this.keyMap;
    }

    /**
     * Returns 1 only for a missing menu resource, for range 2000-2999 with state 0, and for
     * command 5001 with state 0. Every other path returns 0. The parameter state is separate from
     * the field and is compared only with 0 and 1.
     */
    public final int handleCommand(int id, int state) {
        // Command ids below 1000 load a menu. 1000-1999 start stage id % 1000. 2000-2999 open
        // cinemas. Other ids go to the switch below.
        if (id < 5000) {
            if (id < 1000) {
                // Load the menu layout with the given id from its resource stream
                int result = 0;
                try {
                    DataInputStream dis;
                    if ((dis = GameCanvas.getUiStream(id)) == null) {
                        result = 1;
                    } else {
                        // Before the old menu is cleared, its cursor is stored under its index.
                        // getSavedCursor can then restore it when that menu is loaded again.
                        if (this.keyMap != null && this.keyMap.getOverlay() != null) {
                            int cursor = this.keyMap.getOverlay().getCursor();
                            savedCursors.put(String.valueOf(this.keyMap.getIndex()), String.valueOf(cursor));
                        }
                        this.keyMap.clear();
                        this.keyMap.setIndex(id);
                        // The stream gives, in order: one skipped byte, an items flag, two slot
                        // shorts, and a sound id with -1 for none. A count of key/action bindings
                        // follows. If the flag is positive, overlay flags, flag regions, a title
                        // item and the item list come last. Reads must keep exactly this order.
                        dis.readByte();
                        byte hasItems = dis.readByte();
                        short slot0 = dis.readShort();
                        short slot1 = dis.readShort();
                        this.keyMap.setValue(0, slot0);
                        this.keyMap.setValue(1, slot1);
                        short sound;
                        if ((sound = dis.readShort()) != -1) {
                            GameCanvas.playSound(sound, -1);
                        }
                        byte bindingCount = dis.readByte();
                        for (int i = 0; i < bindingCount; ++i) {
                            byte key = dis.readByte();
                            short action = dis.readShort();
                            this.keyMap.bindKey(key, action);
                        }
                        MenuList overlay = this.keyMap.getOverlay();
                        if (hasItems > 0) {
                            byte valueCount = dis.readByte();
                            for (int i = 0; i < valueCount; ++i) {
                                overlay.setFlag(dis.readInt(), dis.readInt());
                            }
                            byte regionCount = dis.readByte();
                            for (int i = 0; i < regionCount; ++i) {
                                // Each region pair is merged into overlay.defaults with the value
                                // 1.
                                overlay.defaults = MenuList.putFlags(dis.readInt(), dis.readInt(), overlay.defaults, 1);
                            }
                            short titleX = dis.readShort();
                            short titleY = dis.readShort();
                            short titleW = dis.readShort();
                            short titleId = dis.readShort();
                            // The title is built with order 0, given attributes, laid out and
                            // given sprites. It becomes the overlay header only if it is
                            // selectable.
                            MenuItem title = new MenuItem(overlay, titleId, 0);
                            byte titleValueCount = dis.readByte();
                            for (int i = 0; i < titleValueCount; ++i) {
                                title.setAttribute(dis.readInt(), dis.readInt());
                            }
                            title.layout(titleX, titleY, titleW);
                            byte titleAttrCount = dis.readByte();
                            for (int i = 0; i < titleAttrCount; ++i) {
                                title.setSprite(i, dis.readShort());
                            }
                            if (title.isSelectable()) {
                                overlay.setHeader(title);
                            }
                            byte itemCount = dis.readByte();
                            for (int i = 0; i < itemCount; ++i) {
                                short itemX = dis.readShort();
                                short itemY = dis.readShort();
                                short itemW = dis.readShort();
                                short itemId = dis.readShort();
                                // An item's order is its position i in the stream.
                                // GameCanvas.choose, openedFlags and finishedFlags are indexed by
                                // that position.
                                MenuItem item = new MenuItem(overlay, itemId, i);
                                byte itemValueCount = dis.readByte();
                                for (int k = 0; k < itemValueCount; ++k) {
                                    item.setAttribute(dis.readInt(), dis.readInt());
                                }
                                item.layout(itemX, itemY, itemW);
                                byte itemAttrCount = dis.readByte();
                                for (int k = 0; k < itemAttrCount; ++k) {
                                    item.setSprite(k, dis.readShort());
                                }
                                // Menus 11, 3 and 2 add only items whose flag is set and mark
                                // attribute 1 as 0 for set flags, 1 otherwise. Menu 0 marks
                                // attribute 1 from choose and adds every item. Other menus add
                                // only selectable items.
                                if (this.keyMap.getIndex() == 11) {
                                    item.setAttribute(1, GameCanvas.choose[i] ? 0 : 1);
                                    if (GameCanvas.choose[i]) {
                                        overlay.addItem(item);
                                    }
                                } else if (this.keyMap.getIndex() == 0) {
                                    item.setAttribute(1, GameCanvas.choose[i] ? 0 : 1);
                                    if (item.order == 2) {
                                        overlay.addItem(item);
                                    } else {
                                        overlay.addItem(item);
                                    }
                                } else if (this.keyMap.getIndex() == 3) {
                                    item.setAttribute(1, GameCanvas.openedFlags[i] ? 0 : 1);
                                    if (GameCanvas.openedFlags[i]) {
                                        overlay.addItem(item);
                                    }
                                } else if (this.keyMap.getIndex() == 2) {
                                    item.setAttribute(1, GameCanvas.finishedFlags[i] ? 0 : 1);
                                    if (GameCanvas.finishedFlags[i]) {
                                        overlay.addItem(item);
                                    }
                                } else if (item.isSelectable()) {
                                    overlay.addItem(item);
                                }
                            }
                        }
                        // The menu is marked shown before its cursor is restored. getSavedCursor
                        // needs an overlay, and the index is already the new id, so the lookup
                        // finds this menu's stored cursor.
                        this.keyMap.applySlots();
                        this.keyMap.setDirty(true);
                        this.keyMap.getOverlay().setCursor(this.getSavedCursor());
                        result = 0;
                    }
                } catch (Exception e) {
                    // On a read error the exception is printed and the method still returns 0.
                    e.printStackTrace();
                }
                return result;
            }

            if (id < 2000) {
                // For example, id 1005 enters scene 5. The dialog is cleared and entered after the
                // scene so that it opens empty.
                int index = id % 1000;
                GameCanvas.releaseAll();
                GameCanvas.enterScene(index);
                TextDialog.clearState();
                this.enterDialog();
                return 0;
            }

            if (id < 3000) {
                // In state 0 the scene is queued for release and 1 returned. In state 1, cinema
                // id % 2000 is opened, keeping the current scene when it is the cinema's, so 2003
                // opens cinema 3. Other states fall through to the switch and reach its default.
                if (state == 0) {
                    GameCanvas.queueRelease(524288, GameCanvas.getCurrentScene());
                    return 1;
                }

                if (state == 1) {
                    this.openCinema(id % 2000, true);
                    return 0;
                }
            }
        }

        switch (id) {
        case 3000:
            // The state is set to 3 first. openCinema then releases resources, enters cinema 0 and
            // opens the dialog.
            this.state = 3;
            this.openCinema(0, false);
            return 0;
        case 3004:
            // Switches to the exit prompt. render loads its image on the first frame.
            this.state = 9;
            return 0;
        case 3008:
            // Closes the menu and returns to the dialog in state 3.
            this.keyMap.setDirty(false);
            this.enterDialog();
            return 0;
        case 3009:
            // Reopens the main menu: menu 0 from the title, menu 7 from the dialog. Other states
            // do nothing.
            if (this.state == 2) {
                GameCanvas.queueMenu(0);
            } else if (this.state == 3) {
                GameCanvas.queueMenu(7);
            }
            return 0;
        case 3011:
            // Returns to the title menu with the hero, all counters and every GameStateStore
            // position cleared.
            GameCanvas.releaseAll();
            GameCanvas.postCommand(0);
            this.state = 2;
            TextDialog.setMode(0);
            Character.hero = null;
            for (int i = 0; i < GameCanvas.taskSteps.length; ++i) {
                GameCanvas.taskSteps[i] = 0;
            }
            GameStateStore.primaryCount = 0;
            GameStateStore.secondaryCount = 0;
            GameStateStore.flagOne = 0;
            GameStateStore.flagTwo = 0;
            GameStateStore.flagThree = 0;
            GameStateStore.flagFour = 0;
            GameStateStore.flagFive = 0;
            GameCanvas.stopSound();
            try {
                Thread.sleep(50L);
            } catch (Exception e) {
            }
            return 0;
        case 3012:
            int slot;
            // Only slots 0 to 2 are accepted. From the title, an existing save is loaded and its
            // scene queued; an empty slot does nothing. In the dialog, the game is saved to the
            // slot.
            if ((slot = GameCanvas.getSelectedSlot()) >= 0 && slot <= 2) {
                if (this.state == 2) {
                    if (GameCanvas.saveExist[slot]) {
                        GameCanvas.loadingSave = true;
                        GameCanvas.loadGame(slot, false);
                        GameCanvas.queueScene(GameCanvas.current);
                    }
                } else if (this.state == 3) {
                    GameCanvas.saveGame(slot);
                }
                return 0;
            }
            System.out.println("record choose error");
            return 0;
        case 3013:
            this.keyMap.setDirty(false);
            return 0;
        case 3014:
            GameCanvas.showScreen(0);
            return 0;
        case 3015:
            // The cursor item's order selects a scene, so order 2 queues scene 15. Orders above 12
            // only close the menu.
            int order = this.keyMap.getOverlay().getCursorItem().order;
            this.keyMap.setDirty(false);
            System.out.println("id=" + order);
            switch (order) {
            case 0:
                GameCanvas.queueScene(6);
                break;
            case 1:
                GameCanvas.queueScene(0);
                break;
            case 2:
                GameCanvas.queueScene(15);
                break;
            case 3:
                GameCanvas.queueScene(7);
                break;
            case 4:
                GameCanvas.queueScene(9);
                break;
            case 5:
                GameCanvas.queueScene(1);
                break;
            case 6:
                GameCanvas.queueScene(2);
                break;
            case 7:
                GameCanvas.queueScene(5);
                break;
            case 8:
                GameCanvas.queueScene(11);
                break;
            case 9:
                GameCanvas.queueScene(3);
                break;
            case 10:
                GameCanvas.queueScene(4);
                break;
            case 11:
                GameCanvas.queueScene(8);
                break;
            case 12:
                GameCanvas.queueScene(13);
                break;
            default:
                break;
            }
            return 0;
        case 3016:
            // Commands 3016 and 3017 set music on or off, then return to menu 0.
            MusicPlayer.setEnabled(true);
            GameCanvas.queueMenu(0);
            return 0;
        case 3017:
            MusicPlayer.setEnabled(false);
            GameCanvas.queueMenu(0);
            return 0;
        case 3019:
            this.openWebsite();
            return 0;
        case 5000:
            // Queues a load and switches to state 1, where the splash draws and waits for the
            // music choice.
            GameCanvas.queueLoad(1638400, 0);
            this.state = 1;
            return 0;
        case 5001:
            // In state 0, the game is set up and the title shown, and 1 is returned. Otherwise the
            // screen switches to state 2 and queues menu 0.
            if (state == 0) {
                GameCanvas.initGame();
                this.showTitle();
                return 1;
            }
            this.state = 2;
            GameCanvas.queueMenu(0);
            return 0;
        case 5002:
            // Reached from key 2 in the dialog. The first page's text is remeasured for the
            // current choiceX before menu 2 opens.
            TextDialog.measureText(GameStateStore.getText(56 + TextDialog.choiceX));
            GameCanvas.queueMenu(2);
            return 0;
        default:
            // Any id not handled above is only logged with its number.
            DebugLog.log("\u672a\u5b9e\u73b0\u7684\u52a8\u4f5c[" + id + "]");
            return 0;
        }
    }

    /**
     * Resource names use indexes 0 to 9, matching cell codes 0-9. This must run before state 8
     * renders.
     */
    public final void loadAvatars() {
        this.avatars = new Image[10];

        for(int i = 0; i < this.avatars.length; ++i) {
            this.avatars[i] = StreamUtil.loadImage("/touxiang_" + i + ".png");
        }

    }

    // Records the hero's position in the trail unless it is already there
    public final void updateMarkers() {
        // With trailInterval 3, a sample is taken on one render in three. frameCount changes only
        // in render, so calling this without rendering repeats the same decision.
        if (this.frameCount % this.trailInterval == 0) {
            boolean found = false;

            for(int i = 0; i < this.trail.length; ++i) {
                if (this.trail[i][0] != 0) {
                    int x = this.trail[i][1];
                    int y = this.trail[i][2];
                    if (x == Character.hero.x && y == Character.hero.y) {
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {
                int nx = -1;

                // Free entries are filled first. Once all six are used, entries are overwritten in
                // round-robin order through trailIndex. For example, right after reset with
                // trailIndex at 0, a new position replaces entry 0.
                for(int i = 0; i < this.trail.length; ++i) {
                    if (this.trail[i][0] == 0) {
                        nx = i;
                        break;
                    }
                }

                if (nx == -1) {
                    nx = this.trailIndex;
                    ++this.trailIndex;
                    if (this.trailIndex >= this.trail.length) {
                        this.trailIndex = 0;
                    }
                }

                this.trail[nx][0] = 1;
                this.trail[nx][1] = Character.hero.x;
                this.trail[nx][2] = Character.hero.y;
            }

        }
    }

    /**
     * Asks the platform to open a fixed address, then requests exit whether or not that request
     * succeeded. A ConnectionNotFoundException is only printed.
     */
    private void openWebsite() {
        try {
            String url = "http://games.example/gamecms/go/jpgd";
            GameCanvas.midlet.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
        GameCanvas.requestExit();
    }

}
