/*
 * Runs a J2ME game: the canvas owns the frame loop thread and the per-frame input snapshots, and
 * loads or frees game data through keyed add and remove queues. Each resource key joins a kind in
 * its upper 16 bits with an index in its lower 16 bits. Loads and commands are handled between
 * frames by processQueues, while a second run of the same Runnable repaints in mode 2. Loaded
 * scene, cinema and UI data drive the cinema script interpreter, sprite placement, task triggers
 * and the save records, all kept in static fields shared by these methods.
 */
package mobile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import unnamed.GameStateStore;
import unnamed.GraphicsUtil;
import unnamed.PipeGameScreen;
import unnamed.ScreenEffects;
import unnamed.StreamUtil;
import unnamed.TextDialog;

/**
 * All state is static; the one instance made by startOrStop(1) is the Runnable for both the main
 * loop and every loading repaint helper thread.
 */
public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * 屏幕宽
	 */
	public static int screenWidth = 240;
	/**
	 * 屏幕高
	 */
	public static int screenHeight = 320;
	/**
	 * 当前绘制用的画笔，只在绘制期间有效
	 */
	private static Graphics graphics = null;

	/**
	 * 当前重绘模式，0表示不绘制
	 */
	private static int state = 0;
	/**
	 * 游戏线程是否已经启动
	 */
	private static boolean started = false;
	/**
	 * 游戏线程已经要求退出
	 */
	private static boolean exit = false;
	/**
	 * 是否正在加载资源
	 */
	private static boolean loading = false;
	/**
	 * 准备用来接收事件数组
	 */
	private static int[] events;
	/**
	 * 准备好用来接收事件数组的对应的下标数
	 */
	private static int eventCount;
	/**
	 * 暂停
	 */
	private static boolean suspended = false;
	/**
	 * 请求暂停
	 */
	private static boolean suspendRequested = false;
	/**
	 * 加载期间的绘制同步锁
	 */
	private static Object renderLock = new Object();
	/**
	 * 声音与暂停同步锁
	 */
	private static Object soundLock = new Object();
	/**
	 * 接收命令数组
	 */
	private static int[] commands;
	/**
	 * 接收命令数组对应下标
	 */
	private static int commandCount;
	/**
	 * 本帧新按下的键（待处理）
	 */
	private static int keysPressedBuffer = 0;
	/**
	 * 当前被按住的键（待处理）
	 */
	private static int keysHeldBuffer = 0;
	/**
	 * 本帧新按下的键
	 */
	private static int keysPressed = 0;
	/**
	 * 当前被按住的键
	 */
	private static int keysHeld = 0;
	/**
	 * 本帧被释放的键（待处理）
	 */
	private static int keysReleasedBuffer = 0;
	/**
	 * 本帧被释放的键
	 */
	private static int keysReleased = 0;
	/**
	 * 双击的键
	 */
	private static int keysDoubleTapped = 0;
	/**
	 * 上一次按下的键，用于判断双击
	 */
	private static int lastPressedKey = 0;
	/**
	 * 键被按住的帧数
	 */
	private static int holdFrames = 0;
	/**
	 * 距上一次按键的帧数
	 */
	private static int tapFrames = 0;
	/**
	 * Pointer positions use -1 for none: press* is set on a press, pointer* while a press is held,
	 * drag* by drags and release* by a release. updateInput copies them into the frame* fields
	 * each frame.
	 */
	private static int pressX = -1;
	private static int pointerX = -1;
	private static int dragX = -1;
	private static int releaseX = -1;
	private static int pressY = -1;
	private static int pointerY = -1;
	private static int dragY = -1;
	private static int releaseY = -1;
	/**
	 * frame* copies are what isPointerInArea and isPointerTapInArea test, so a press seen between
	 * frames counts for exactly one frame.
	 */
	private static int framePressX = -1;
	private static int framePointerX = -1;
	private static int framePressY = -1;
	private static int framePointerY = -1;
	/**
	 * 触屏被按住的帧数
	 */
	private static int pointerFrames = 0;
	/**
	 * 输入是否被锁定
	 */
	private static boolean inputLocked;
	/**
	 * Set once at the start of run; stringWidth and getFont depend on it being set first.
	 */
	private static Font font;
	private static int fontHeight;
	/**
	 * Hold Integer keys of the form kind | index; queueLoad and queueRelease keep a key in at most
	 * one of the two.
	 */
	private static Vector addQueue;
	private static Vector removeQueue;
	/**
	 * Start of the current frame, used to fit each frame into a 60 ms budget.
	 */
	private static long startTime;
	private static TileMap tileMap = null;
	private static PipeGameScreen screen;
	private static TextDialog dialog;
	public static MIDlet midlet;
	private static GameCanvas canvas = null;
	/**
	 * Bumped on every paint; the blink of the pause prompt is derived from it.
	 */
	public static int paintCount;
	/**
	 * 每个任务运行到的步骤
	 */
	public static int[] taskSteps;
	/**
	 * Number of entries in tasks, set by checkTasksRun or by loadGame.
	 */
	private static int taskCount;
	/**
	 * 带有任务的精灵
	 */
	private static int[] taskSpriteIds;
	/**
	 * Number of entries filled in taskSpriteIds, capped by its length of 10.
	 */
	private static int taskSpriteCount;
	/**
	 * 进入场景后主角的位置和状态
	 */
	public static int heroX = -999;
	public static int heroY = -999;
	public static int heroState = -1;
	/**
	 * 显示"按任意键继续"
	 */
	public static boolean pausePrompt;
	/**
	 * Counts down by one per paint and stops at 0.
	 */
	private static int paintDelay;
	/**
	 * messages is written by setMessage and clearMessages; shownMessages is the per-frame copy
	 * that drawMessages paints.
	 */
	private static String[] messages;
	private static String[] shownMessages;
	/**
	 * 已经加载的资源
	 */
	private static Vector loadedResources = new Vector();
	/**
	 * Only gates the vibration event in the cinema script here.
	 */
	private static boolean soundEnabled = true;
	/**
	 * uiData holds one UI group archive; uiOffsets holds the body start of each entry in it and
	 * uiTexts the group's strings.
	 */
	private static byte[] uiData;
	private static int[] uiOffsets;
	private static String[] uiTexts;
	/**
	 * One slot per animation index, 37 in all, matching the 37 animation bits scanned in every
	 * mask.
	 */
	private static SpriteFrames[] animations = null;
	private static Image[] images = null;
	/**
	 * Fixed pool of 50 Character objects; the first spriteCount entries are the live sprites.
	 */
	public static Character[] sprites = null;
	/**
	 * For each scene element, the pool index of its sprite, or -1 when it has none.
	 */
	private static byte[] spriteSlots = null;
	public static byte spriteCount = 0;

	/**
	 * Each row holds 4 shorts per module, as read by loadModules.
	 */
	public static short[][] modules;
	/**
	 * Patch blobs applied to PNG files by loadImage; indexes come from the low byte of imageInfo.
	 */
	private static byte[][] imagePatches;
	/**
	 * Per image: high byte selects the PNG file number, low byte is the patch index plus one, with
	 * 0 meaning unpatched.
	 */
	private static short[] imageInfo;
	/**
	 * Per scene, one bit per image; bit n lives in long n / 64 at position n % 64.
	 */
	private static long[][] sceneImageMasks;
	private static long[][] sceneAnimMasks;
	/**
	 * Map archive index and two load parameters per scene, passed to TileMap.load.
	 */
	private static short[] sceneMapIds;
	private static short[][] sceneMapParams;
	/**
	 * Scene each cinema plays in, used by enterCinema.
	 */
	private static short[] cinemaScenes;
	private static long[][] cinemaImageMasks;
	private static long[][] cinemaAnimMasks;
	/**
	 * Each entry packs its UI group in the high 16 bits and its entry index within the group in
	 * the low 16 bits.
	 */
	private static int[] uiEntries;
	private static long[][] uiImageMasks;
	private static long[][] uiAnimMasks;
	/**
	 * Element records of the current scene, each a short length followed by its body; sprite
	 * states are written back into it.
	 */
	private static byte[] sceneData = null;
	/**
	 * Start of each element's record, pointing at its length short.
	 */
	private static int[] elementOffsets = null;
	private static int elementCount;
	private static String[] sceneStrings;
	/**
	 * Current scene index, or -1 when none is entered.
	 */
	public static int current = -1;
	public static int currentCinema = -1;
	private static int currentUiGroup = -1;
	/**
	 * 47 length-prefixed blobs read by loadHumanArchives.
	 */
	private static byte[][] humanArchives;
	private static byte[] cinemaData;
	private static int cinemaStepCount;
	private static short[] stepFrames;
	private static int[] stepOffsets;
	private static String[] cinemaTexts;
	/**
	 * cinemaFrame counts runScript calls within the cinema; cinemaStep is the next step to run.
	 */
	private static int cinemaFrame = 0;
	private static int cinemaStep = 0;
	public static int currentMusic = 0;
	/**
	 * A long 1, so shifts up to bit 63 stay in 64-bit arithmetic.
	 */
	private static long bitOne = 1L;
	/**
	 * Table of cumulative end offsets from the most recent openArchive call; closeArchive clears
	 * it.
	 */
	private static byte[] archiveIndex;
	private static int archiveCount = 0;

	/**
	 * Scratch reference to the pool slot being filled.
	 */
	private static Character tempSprite;
	/**
	 * 临时场景元素下标
	 */
	private static int elementOffset;
	/**
	 * 临时场景元素标识
	 */
	private static int elementFlags;
	/**
	 * 临时精灵运行顺序
	 */
	private static int[] renderOrder = new int[50];
	/**
	 * 临时精灵排序深度
	 */
	private static int[] renderDepth = new int[50];
	/**
	 * 任务
	 */
	private static Vector tasks;
	/**
	 * Second task list read after the main list from the task archive.
	 */
	private static Vector extraTasks;
	private static String[] taskTexts;
	/**
	 * Bounds x1, y1, x2, y2 of the area task named by taskAreaIndex; the hero must be strictly
	 * inside.
	 */
	public static int[] taskArea;
	public static int taskAreaIndex;
	/**
	 * 存档名称
	 */
	private static String recordName = "roomRecord";
	/**
	 * 存档的日期
	 */
	public static String[] saveDates = new String[3];
	/**
	 * 存储是否可用
	 */
	public static boolean[] saveExist = new boolean[3];
	/**
	 * 场景是否从存档中读取
	 */
	public static boolean loadingSave;
	/**
	 * finishedFlags has 23 entries and openedFlags 38; entry 0 of each starts set.
	 */
	public static boolean[] finishedFlags;
	public static boolean[] openedFlags;
	/**
	 * 13 choice switches, reset to this pattern by script event 30.
	 */
	public static boolean[] choose = new boolean[] { true, false, false,
			false, true, false, false, false, false, false, false, false,
			false };

	/**
	 * Full-screen image overlay set by script event 2 and drawn by drawOverlay until overlayTimer
	 * reaches 0.
	 */
	private static boolean overlayActive;
	private static int overlayImage;
	private static int overlayX;
	private static int overlayY;
	private static int overlayAnchor;
	public static boolean overlayAbove;
	private static int overlayTimer;
	/**
	 * Written by setSceneTimer and set to the current music index when playback restarts.
	 */
	private static int sceneTimer;

	/**
	 * Each new canvas resets the opened and finished flags to their initial pattern.
	 */
	public GameCanvas() {
		super();
		initOpenedFlags();
		initFinishedFlags();
	}

	/**
	 * 38 flags with only entry 0 set.
	 */
	private static void initOpenedFlags() {
		openedFlags = new boolean[38];
		for (int i = 0; i < openedFlags.length; i++) {
			if (i == 0) {
				openedFlags[i] = true;
			} else {
				openedFlags[i] = false;
			}
		}
	}

	/**
	 * True only when finishedFlags exists and no entry is set; right after initFinishedFlags it is
	 * false, since entry 0 starts set.
	 */
	public static boolean isIdle() {
		if (finishedFlags == null) {
			return false;
		}
		for (int i = 0; i < finishedFlags.length; i++) {
			if (finishedFlags[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 23 flags with only entry 0 set.
	 */
	private static void initFinishedFlags() {
		finishedFlags = new boolean[23];
		for (int i = 0; i < finishedFlags.length; i++) {
			if (i == 0) {
				finishedFlags[i] = true;
			} else {
				finishedFlags[i] = false;
			}
		}
	}

	public static Font getFont() {
		return font;
	}

	/**
	 * Needs the font created in run, so it must not be called before the loop thread starts.
	 */
	public static int stringWidth(String text) {
		return font.stringWidth(text);
	}

	/**
	 * Two pixels of spacing are added to the font height.
	 */
	public static int getLineHeight() {
		return fontHeight + 2;
	}

	/**
	 * 开始运行，或者暂停、继续
	 * 
	 * @param i
	 *            1启动游戏，2游戏暂停，3游戏继续
	 */
	public static void startOrStop(int i) {
		// Runs under soundLock, so pause and resume cannot interleave with playSound, stopSound or
		// waitWhileSuspended. Input is reset and locked in every mode.
		synchronized (GameCanvas.soundLock) {
			GameCanvas.resetInputState();
			// 第一次进入，运行
			if (i == 1) {
				// The first thread to run sees started as false and becomes the main loop.
				GameCanvas.canvas = new GameCanvas();
				new Thread(GameCanvas.canvas).start();
				return;
			}
			// 线程为空，返回
			if (GameCanvas.canvas == null) {
				return;
			}
			// 暂停
			if (i == 2) {
				// A second pause does nothing; suspendRequested makes the main loop park in
				// waitWhileSuspended at its next check.
				if (!GameCanvas.suspended) {
					GameCanvas.suspended = true;
					GameCanvas.suspendRequested = true;
					GameCanvas.stopSound();
				}
			}
			// 继续
			else if (i == 3 && GameCanvas.suspended) {
				// Wakes the main loop blocked on soundLock inside waitWhileSuspended.
				GameCanvas.suspended = false;
				GameCanvas.soundLock.notifyAll();
			}
		}
	}

	/**
	 * 游戏运行线程
	 */
	public final void run() {
		// 已经在运行时，作为加载期间的绘制线程
		if (started) {
			// Every later start of this runnable becomes a repaint helper for processQueues. It
			// waits up to 500 ms, then repaints in mode 2 every 50 ms while loading is set.
			// Because the waits are timed, a notify sent before the helper starts waiting only
			// delays its exit by up to 500 ms.
			synchronized (GameCanvas.renderLock) {
				try {
					GameCanvas.renderLock.wait(500L);
					// 正在加载资源
					while (GameCanvas.loading) {
						this.checkScreenSize();
						this.requestRepaint(2);
						GameCanvas.renderLock.wait(50L);
					}
				} catch (InterruptedException interruptedexception) {
				}
			}
			return;
		}
		// Set before any setup, so the helper threads processQueues starts take the repaint
		// branch.
		started = true;
		// Buffer sizes 20 and 40 match the limits checked in addEvent and postCommand.
		events = new int[20];
		eventCount = 0;
		commands = new int[40];
		commandCount = 0;
		messages = new String[2];
		shownMessages = new String[2];
		// 显示游戏容器
		Display.getDisplay(GameCanvas.midlet).setCurrent(this);
		this.setFullScreenMode(true);
		this.checkScreenSize();
		// Small proportional font; fontHeight feeds getLineHeight.
		GameCanvas.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		GameCanvas.fontHeight = GameCanvas.font.getHeight();
		GameCanvas.addQueue = new Vector();
		GameCanvas.removeQueue = new Vector();
		// The image and module tables are read here directly; an exception leaves them unset and
		// the loop still starts.
		GameCanvas.animations = new SpriteFrames[37];
		try {
			// 加载图片数据
			GameCanvas.loadImageTable();
			// 加载模型资源
			GameCanvas.loadModules();
		} catch (Exception ioexception) {
		}
		// Event 1 is the first action the screen handles in the loop.
		GameCanvas.screen = new PipeGameScreen();
		GameCanvas.addEvent(1);
		// Locks input until the first updateInput, so nothing pressed during setup reaches the
		// first frame.
		GameCanvas.resetInputState();

		while (!GameCanvas.exit) {
			// While the pause prompt is up, the loop only repaints every 80 ms; keyPressed clears
			// the flag and normal frames resume.
			if (pausePrompt) {
				try {
					repaint();
					serviceRepaints();
					Thread.sleep(80L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			try {
				// Work in the frame is measured from here against the 60 ms budget below.
				GameCanvas.startTime = System.currentTimeMillis();
				this.checkScreenSize();
				// 处理游戏容器事件
				if (GameCanvas.eventCount > 0) {
					synchronized (GameCanvas.events) {
						int i = 0;
						while (i < GameCanvas.eventCount) {
							// Event 2 comes from checkScreenSize and event 3 from
							// waitWhileSuspended; each slot is zeroed after it is handled.
							GameCanvas.screen.handleAction(GameCanvas.events[i]);
							GameCanvas.events[i] = 0;
							i++;
						}
						GameCanvas.eventCount = 0;
					}
				}
				// 有资源要加载或释放，或者有命令
				if (GameCanvas.hasPendingWork()) {
					// Blanks the shown labels during loading; the loop below copies messages back
					// afterwards.
					for (int j = 0; j < GameCanvas.messages.length; j++) {
						GameCanvas.shownMessages[j] = null;
					}
					this.processQueues();
				}
				if (GameCanvas.suspendRequested) {
					GameCanvas.waitWhileSuspended();
					continue;
				}

				// shownMessages is the copy drawMessages shows. A changed text is copied from messages.
				// An equal text under another reference only has messages repointed, so later frames
				// match by reference.
				for (int k = 0; k < GameCanvas.messages.length; k++) {
					if (GameCanvas.shownMessages[k] != GameCanvas.messages[k]) {
						if (GameCanvas.shownMessages[k] == null
								|| !GameCanvas.shownMessages[k]
										.equals(GameCanvas.messages[k])) {
							GameCanvas.shownMessages[k] = GameCanvas.messages[k];
							continue;
						}
						GameCanvas.messages[k] = GameCanvas.shownMessages[k];
					}
				}

				this.requestRepaint(1);
				if (GameCanvas.suspendRequested) {
					GameCanvas.waitWhileSuspended();
					continue;
				}
				GameCanvas.updateInput();
				if (!GameCanvas.exit) {
					if (GameCanvas.suspendRequested) {
						GameCanvas.waitWhileSuspended();
						continue;
					}
					// Remaining budget of a 60 ms frame: a frame that took 25 ms sleeps 35 ms, and
					// one over 60 ms does not sleep. Screen state 1 always sleeps 80 ms instead.
					int i = (int) (60L + GameCanvas.startTime - System
							.currentTimeMillis());
					if (GameCanvas.screen != null
							&& GameCanvas.screen.getState() == 1) {
						Thread.sleep(80L);
					} else {
						if (i > 0) {
							Thread.sleep(i);
						}
					}
					continue;
				}
			} catch (Throwable throwable) {
				// Any Throwable in a frame is swallowed and the next frame starts.
				continue;
			}
			// Reached only when exit was set during updateInput.
			break;
		}
		// 释放资源
		GameCanvas.screen = null;
		GameCanvas.dialog = null;
		GameCanvas.stopSound();
		GameCanvas.releaseAll();
		this.releaseQueued();
		// 游戏结束
		GameCanvas.midlet.notifyDestroyed();
	}

	/**
	 * Events beyond 20 are dropped until the loop drains the buffer.
	 */
	private static void addEvent(int eventId) {
		if (GameCanvas.eventCount == 20) {
			return;
		}
		GameCanvas.events[GameCanvas.eventCount] = eventId;
		GameCanvas.eventCount++;
	}

	/**
	 * Commands beyond 40 are dropped; processQueues consumes them in order and clears the count.
	 */
	public static void postCommand(int recordId) {
		if (GameCanvas.commandCount == 40) {
			return;
		}
		GameCanvas.commands[GameCanvas.commandCount] = recordId;
		GameCanvas.commandCount++;
	}

	/**
	 * Maps key codes to input bits. The '#', '*' and '0' to '9' keys are mapped by code; other
	 * codes fall back to getGameAction, where UP, LEFT, RIGHT, DOWN and FIRE map
	 * to the same bits as '2', '4', '6', '8' and '5'. Unmapped keys give 0, which setKeyState
	 * ignores.
	 */
	private int keyToGameAction(int keyCode) {
		// Maps codes to input bits; the named constants cover the number pad, pound and star keys.
		switch (keyCode) {
		// Bits 1 and 2 for these codes are the same ones pointerPressed sends for the bottom-left
		// and bottom-right corners.
		case -6:
		case -21:
		case 21:
			return 1;
		case -7:
		case -22:
		case 22:
			return 2;
		case -8:
			return 8;
		case KEY_POUND:
			return 524288;
		case KEY_STAR:
			return 262144;
		case KEY_NUM0:
			return 256;
		case KEY_NUM1:
			return 512;
		case KEY_NUM2:
			return 64;
		case KEY_NUM3:
			return 2048;
		case KEY_NUM4:
			return 16;
		case KEY_NUM5:
			return 4;
		case KEY_NUM6:
			return 32;
		case KEY_NUM7:
			return 32768;
		case KEY_NUM8:
			return 128;
		case KEY_NUM9:
			return 131072;
		default:
			int action = 0;
			// getGameAction throws for codes the device does not know, which then map to no bit.
			try {
				action = getGameAction(keyCode);
			} catch (IllegalArgumentException illegalargumentexception) {
				return 0;
			}
			switch (action) {
			case UP:
				return 64;
			case LEFT:
				return 16;
			case RIGHT:
				return 32;
			case DOWN:
				return 128;
			case FIRE:
				return 4;
			default:
				return 0;
			}
		}
	}

	/**
	 * state bit 1 means press and bit 2 release; with both set, only the press branch runs.
	 */
	public static void setKeyState(int key, int state) {
		if (GameCanvas.inputLocked) {
			return;
		}
		// A press sets both the pressed and held buffers and restarts holdFrames, which drives the
		// repeat in isKeyTapped.
		if ((state & 1) == 1) {
			if (key != 0) {
				GameCanvas.keysHeldBuffer |= key;
				GameCanvas.keysPressedBuffer |= key;
				GameCanvas.holdFrames = 0;
			}
		} else if ((state & 2) == 2 && key != 0) {
			// A release records the key as released this frame and removes it from the held
			// buffer.
			GameCanvas.keysReleasedBuffer |= key;
			GameCanvas.keysHeldBuffer &= ~key;
		}
	}

	/**
	 * True when any key was pressed or held this frame, or a pointer press was captured for this
	 * frame.
	 */
	public static boolean hasInput() {
		if (GameCanvas.keysPressed == 0 && GameCanvas.keysHeld == 0
				&& (GameCanvas.framePressX == -1 || GameCanvas.framePressY == -1)) {
			return false;
		}
		return true;
	}

	/**
	 * Clears every buffered and current key and pointer value to its empty value (0 or -1).
	 */
	public static void resetInputState() {
		GameCanvas.keysPressedBuffer = 0;
		GameCanvas.keysHeldBuffer = 0;
		GameCanvas.keysPressed = 0;
		GameCanvas.keysHeld = 0;
		GameCanvas.keysReleased = 0;
		GameCanvas.keysReleasedBuffer = 0;
		GameCanvas.keysDoubleTapped = 0;
		GameCanvas.holdFrames = 0;
		GameCanvas.tapFrames = 0;
		GameCanvas.pressX = -1;
		GameCanvas.pointerX = -1;
		GameCanvas.pressY = -1;
		GameCanvas.pointerY = -1;
		GameCanvas.dragX = -1;
		GameCanvas.dragY = -1;
		GameCanvas.releaseX = -1;
		GameCanvas.releaseY = -1;
		GameCanvas.framePressX = -1;
		GameCanvas.framePressY = -1;
		GameCanvas.framePointerX = -1;
		GameCanvas.framePointerY = -1;
		GameCanvas.pointerFrames = 0;
		// Input stays locked until the next updateInput, so key and pointer presses between now
		// and then are ignored.
		GameCanvas.inputLocked = true;
	}

	/**
	 * 当容器的键被按下
	 */
	protected final void keyPressed(int keyCode) {
		// With the prompt up, any key only dismisses it and clears the pause request; the key is
		// not recorded.
		if (pausePrompt) {
			pausePrompt = false;
			GameCanvas.suspendRequested = false;
			return;
		}
		// Key codes with no mapping give 0, which setKeyState ignores.
		int id = keyToGameAction(keyCode);
		GameCanvas.setKeyState(id, 1);
	}

	/**
	 * Not dropped while the prompt is shown, so a release can arrive without its press.
	 */
	protected final void keyReleased(int keyCode) {
		GameCanvas.setKeyState(keyToGameAction(keyCode), 2);
	}

	public static boolean isKeyPressed(int result) {
		if ((GameCanvas.keysPressed & result) != 0) {
			return true;
		}
		return false;
	}

	public static boolean isKeyReleased(int result) {
		if ((GameCanvas.keysReleased & result) != 0) {
			return true;
		}
		return false;
	}

	public static boolean isKeyHeld(int result) {
		if ((GameCanvas.keysHeld & result) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * True on the frame of the press, then every frame once the key is held past 8 frames, giving
	 * auto-repeat from the ninth held frame.
	 */
	public static boolean isKeyTapped(int result) {
		if (GameCanvas.isKeyPressed(result)
				|| (GameCanvas.isKeyHeld(result) && GameCanvas.holdFrames > 8)) {
			return true;
		}
		return false;
	}

	/**
	 * Set by updateInput when the same key mask is pressed twice within a few frames.
	 */
	public static boolean isKeyDoubleTapped(int result) {
		if ((GameCanvas.keysDoubleTapped & result) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 触屏
	 */
	protected final void pointerPressed(int i, int j) {
		// 事件是否被关闭
		if (GameCanvas.inputLocked) {
			return;
		}
		// 左下角区域当作左软键
		if (StreamUtil.inRect(i, j, 2, GameCanvas.screenHeight - 2 - 17, 40,
				17)) {
			// Each corner rectangle starts 2 pixels in from the edge and is 40 by 17; on a 240 by
			// 320 screen the left one starts at (2, 301).
			GameCanvas.setKeyState(1, 1);
		}// 右下角区域当作右软键
		else if (StreamUtil.inRect(i, j, GameCanvas.screenWidth - 42,
				GameCanvas.screenHeight - 2 - 17, 40, 17)) {
			GameCanvas.setKeyState(2, 1);
		} else {
			// Other presses record both the press point and the current pointer point and restart
			// pointerFrames.
			GameCanvas.pointerX = i;
			GameCanvas.pointerY = j;
			GameCanvas.pressX = i;
			GameCanvas.pressY = j;
			GameCanvas.pointerFrames = 0;
		}
	}

	/**
	 * Not blocked by inputLocked, so a release always clears the held pointer.
	 */
	protected final void pointerReleased(int i, int j) {
		GameCanvas.pointerX = -1;
		GameCanvas.pointerY = -1;
		GameCanvas.dragX = -1;
		GameCanvas.dragY = -1;
		GameCanvas.releaseX = i;
		GameCanvas.releaseY = j;
	}

	protected final void pointerDragged(int i, int j) {
		if (GameCanvas.inputLocked) {
			return;
		}
		GameCanvas.dragX = i;
		GameCanvas.dragY = j;
	}

	/**
	 * Tests the press captured for this frame, so it is true only on the frame after the press.
	 */
	public static boolean isPointerInArea(int i, int j, int width, int height) {
		if (GameCanvas.framePressX == -1 || GameCanvas.framePressY == -1) {
			return false;
		}
		return StreamUtil.inRect(GameCanvas.framePressX, GameCanvas.framePressY, i,
				j, width, height);
	}

	/**
	 * Also true while the pointer stays held inside the area for more than 8 frames.
	 */
	public static boolean isPointerTapInArea(int i, int j, int w, int h) {
		if (GameCanvas.isPointerInArea(i, j, w, h)) {
			return true;
		}
		// pointerFrames restarts at each press and grows once per updateInput.
		if (GameCanvas.framePointerX != -1 && GameCanvas.framePointerY != -1) {
			if (StreamUtil.inRect(GameCanvas.framePointerX, GameCanvas.framePointerY, i, j, w, h)
					&& GameCanvas.pointerFrames > 8) {
				return true;
			}
		}
		return false;
	}

	protected final void showNotify() {
		GameCanvas.startOrStop(3);
	}

	/**
	 * Leaving the screen pauses, shows the prompt, and in screen state 3 with a scene entered
	 * makes a hero of kind 0 or 1 stand.
	 */
	protected final void hideNotify() {
		GameCanvas.startOrStop(2);
		pausePrompt = true;
		if (Character.hero != null && GameCanvas.screen != null
				&& GameCanvas.screen.getState() == 3 && GameCanvas.current > 0) {
			if (Character.hero.kind == 0 || Character.hero.kind == 1) {
				Character.hero.stand();
			}
		}
	}

	/**
	 * 游戏容器重绘
	 * 
	 * @param g
	 */
	public final void paint(Graphics g) {
		// The prompt shows on 8 of every 10 paints.
		GameCanvas.paintCount++;
		if (pausePrompt) {
			StreamUtil.resetClip(g);
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(16777215);
			// The prompt shows on 8 of every 10 paints, which makes it blink.
			if (GameCanvas.paintCount % 10 < 8) {
				g.drawString("按任意键继续", GameCanvas.screenWidth / 2,
						GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
			}
			return;
		}
		// Counts down once per paint, stopping at 0.
		if (GameCanvas.paintDelay > 0) {
			GameCanvas.paintDelay--;
		}
		// state is non-zero only inside requestRepaint, so repaints asked for by the platform draw
		// nothing here.
		if (GameCanvas.state != 0) {
			GameCanvas.graphics = g;
			g.setFont(GameCanvas.font);
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			// Before the screen exists, the frame is filled with white.
			if (GameCanvas.screen == null) {
				GraphicsUtil.fillScreenColor(g, 0, 0, GameCanvas.screenWidth,
						GameCanvas.screenHeight, 0xffffff);
			} else {
				// render returns a continuation value; it is called again with that value until it
				// returns 0.
				int j = GameCanvas.screen.render(0, GameCanvas.state);
				while (j != 0) {
					j = GameCanvas.screen.render(j, GameCanvas.state);
				}
			}
			GameCanvas.graphics = null;
		}
	}

	/**
	 * serviceRepaints blocks until paint has run, so paint sees this state, which is cleared again
	 * afterwards. Mode 1 comes from the main loop and mode 2 from the loading helper.
	 */
	private void requestRepaint(int k) {
		GameCanvas.state = k;
		this.repaint();
		this.serviceRepaints();
		GameCanvas.state = 0;
	}

	public static Graphics getGraphics() {
		return GameCanvas.graphics;
	}

	public static PipeGameScreen getScreen() {
		return GameCanvas.screen;
	}

	public static TextDialog getDialog() {
		return GameCanvas.dialog;
	}

	public static TileMap getTileMap() {
		return GameCanvas.tileMap;
	}

	/**
	 * 显示人物关系图：加载头像并切换到状态8
	 */
	public static void showScreen(int i) {
		// Only queues the avatar load; it happens at the next processQueues.
		GameCanvas.queueLoad(1441792, i);
		GameCanvas.screen.setState(8);
	}

	/**
	 * The loop stops after the current frame's updateInput.
	 */
	public static void requestExit() {
		// 设置线程已经请求退出
		GameCanvas.exit = true;
	}

	private static boolean hasPendingWork() {
		if (GameCanvas.addQueue.size() > 0 || GameCanvas.removeQueue.size() > 0
				|| GameCanvas.commandCount > 0) {
			return true;
		}
		return false;
	}

	private void processQueues() {
		// loading keeps the helper thread repainting in mode 2 until the end of this method.
		GameCanvas.loading = true;
		// 启动加载期间的绘制线程
		new Thread(GameCanvas.canvas).start();
		int i = 0;
		// next is the continuation value from handleCommand; 0 means the command is finished.
		int next = 0;
		while (i < GameCanvas.commandCount || !GameCanvas.addQueue.isEmpty()
				|| !GameCanvas.removeQueue.isEmpty()) {
			if (!GameCanvas.removeQueue.isEmpty()) {
				this.releaseQueued();
				// 回收无用资源
				System.gc();
			}
			if (!GameCanvas.addQueue.isEmpty()) {
				this.loadQueued();
				// 回收无用资源
				System.gc();
			}
			if (i < GameCanvas.commandCount) {
				// A non-zero result calls the same command again with that value after the queues
				// are worked, so one command can queue loads and continue once they are done.
				next = GameCanvas.screen.handleCommand(GameCanvas.commands[i], next);
				if (next == 0) {
					i++;
				}
			}
		}
		synchronized (GameCanvas.renderLock) {
			// 加载结束
			GameCanvas.loading = false;
			// 唤醒绘制线程
			GameCanvas.renderLock.notify();
		}
		// Commands are cleared only after all of them returned 0.
		GameCanvas.commandCount = 0;
		// Input that arrived during loading is dropped.
		GameCanvas.resetInputState();
	}

	/**
	 * Runs once per frame after the repaint: takes input snapshots, updates the screen and keeps
	 * music playing.
	 */
	private static void updateInput() {
		GameCanvas.inputLocked = false;
		// The press is copied for this frame and then cleared, so each press is seen by one frame
		// only.
		GameCanvas.framePressX = GameCanvas.pressX;
		GameCanvas.framePressY = GameCanvas.pressY;
		GameCanvas.framePointerX = GameCanvas.pointerX;
		GameCanvas.framePointerY = GameCanvas.pointerY;
		GameCanvas.pointerFrames++;
		GameCanvas.pressX = -1;
		GameCanvas.pressY = -1;
		GameCanvas.releaseX = -1;
		GameCanvas.releaseY = -1;
		// handlePointer runs on the new snapshot, before the key buffers are swapped.
		GameCanvas.screen.handlePointer();
		// Key buffers filled by the event thread become this frame's key state.
		GameCanvas.keysPressed = GameCanvas.keysPressedBuffer;
		GameCanvas.keysHeld = GameCanvas.keysHeldBuffer;
		GameCanvas.keysReleased = GameCanvas.keysReleasedBuffer;
		GameCanvas.holdFrames++;
		GameCanvas.tapFrames++;
		if (GameCanvas.keysPressedBuffer != 0) {
			// A double tap needs the same whole key mask within 5 frames: a press with tapFrames
			// at 3 counts, one at 6 starts a new count. lastPressedKey is cleared so a third quick
			// press starts over.
			if (GameCanvas.tapFrames < 6 && GameCanvas.keysPressedBuffer == GameCanvas.lastPressedKey) {
				GameCanvas.keysDoubleTapped = GameCanvas.keysPressedBuffer;
				GameCanvas.lastPressedKey = 0;
			} else {
				GameCanvas.tapFrames = 0;
				GameCanvas.keysDoubleTapped = 0;
				GameCanvas.lastPressedKey = GameCanvas.keysPressedBuffer;
			}
		} else {
			GameCanvas.keysDoubleTapped = 0;
		}
		GameCanvas.keysPressedBuffer = 0;
		GameCanvas.keysReleasedBuffer = 0;
		// handleInput sees this frame's keys before update runs.
		GameCanvas.screen.handleInput();
		// update follows the same continuation pattern as render.
		int i = GameCanvas.screen.update(0);
		while (i != 0) {
			i = GameCanvas.screen.update(i);
		}
		// If the player exists but is not started, it is reset and resumed; with no player, the
		// current music is started once the screen state is 2 or higher and the key map index is 0
		// or above and not 13.
		if (MusicPlayer.isEnabled() && GameCanvas.screen != null) {
			if (MusicPlayer.getPlayer() != null) {
				// 播放器不在播放状态时重新开始
				if (MusicPlayer.getPlayer().getState() != Player.STARTED) {
					// Turning the player off and on again before resuming it.
					MusicPlayer.setEnabled(false);
					MusicPlayer.setEnabled(true);
					GameCanvas.sceneTimer = GameCanvas.currentMusic;
					MusicPlayer.resume(0L);
					return;
				}
			} else if (GameCanvas.screen.getState() >= 2
					&& GameCanvas.screen.getKeyMap().getIndex() >= 0
					&& GameCanvas.screen.getKeyMap().getIndex() != 13) {
				// Second argument -1 is passed through to MusicPlayer.play.
				GameCanvas.playSound(GameCanvas.currentMusic, -1);
			}
		}
	}

	/**
	 * Called from the loop when a pause is requested; blocks on soundLock until startOrStop(3)
	 * notifies.
	 */
	private static void waitWhileSuspended() {
		synchronized (GameCanvas.soundLock) {
			// With queued work pending, the request flag stays set so the loop first runs
			// processQueues and comes back here. Event 3 tells the screen the pause was handled.
			if (!GameCanvas.hasPendingWork()) {
				GameCanvas.suspendRequested = false;
				GameCanvas.addEvent(3);
			}
			// Only waits if the game is still paused; a prompt dismissal alone does not block
			// here.
			if (GameCanvas.suspended) {
				try {
					GameCanvas.soundLock.wait();
				} catch (InterruptedException interruptedexception) {
				}
			}
		}
		// Input from before and during the pause is dropped.
		GameCanvas.resetInputState();
	}

	public static int getScreenWidth() {
		return GameCanvas.screenWidth;
	}

	public static int getScreenHeight() {
		return GameCanvas.screenHeight;
	}

	/**
	 * Called each frame and by the repaint helper; a change in canvas size updates the statics.
	 */
	private void checkScreenSize() {
		int i = this.getWidth();
		int j = this.getHeight();
		// Event 2 is posted only once the screen exists, so the first size check in run sends
		// nothing.
		if (GameCanvas.screenWidth != i || GameCanvas.screenHeight != j) {
			GameCanvas.screenWidth = i;
			GameCanvas.screenHeight = j;
			if (GameCanvas.screen != null) {
				GameCanvas.addEvent(2);
			}
		}
	}

	/**
	 * which must be 0 or 1; the loop copies the text into shownMessages at the next frame.
	 */
	public static void setMessage(int which, String text) {
		GameCanvas.messages[which] = text;
	}

	public static void clearMessages() {
		GameCanvas.messages[0] = null;
		GameCanvas.messages[1] = null;
	}

	/**
	 * Draws only the copies the loop has synced, not messages itself.
	 */
	public static final void drawMessages(Graphics g) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		for (int i = 0; i < 2; i++) {
			String s;
			if ((s = GameCanvas.shownMessages[i]) != null) {
				TextDialog.drawLabel(g, i, s);
			}
		}
	}

	/**
	 * Negative indexes are ignored. Example: kind 917504 with index 5 gives key 917509.
	 */
	public static void queueLoad(int type, int subType) {
		if (subType < 0) {
			return;
		}
		// A key already queued is not added twice.
		Integer integer = new Integer(type | subType);
		if (!GameCanvas.addQueue.contains(integer)) {
			GameCanvas.addQueue.addElement(integer);
		}
		// Adding cancels a pending removal of the same key, and queueRelease cancels a pending add.
		// A resource released by one scene and requested by the next therefore stays loaded
		// instead of being freed and read again.
		GameCanvas.removeQueue.removeElement(integer);
	}

	/**
	 * Same key rule as queueLoad, in the opposite direction.
	 */
	public static void queueRelease(int type, int subType) {
		if (subType < 0) {
			return;
		}
		Integer integer = new Integer(type | subType);
		if (!GameCanvas.removeQueue.contains(integer)) {
			GameCanvas.removeQueue.addElement(integer);
		}
		GameCanvas.addQueue.removeElement(integer);
	}

	/**
	 * Queues every loaded key for release and resets the scene, cinema and UI group markers, so
	 * the next enterScene or enterCinema does not queue those releases again.
	 */
	public static void releaseAll() {
		for (int i = 0; i < GameCanvas.loadedResources.size(); i++) {
			GameCanvas.removeQueue.addElement(GameCanvas.loadedResources.elementAt(i));
		}
		// Only queues; the freeing happens in the next releaseQueued.
		GameCanvas.current = -1;
		GameCanvas.currentCinema = -1;
		GameCanvas.currentUiGroup = -1;
	}

	/**
	 * Size is read on every pass, so keys a loader adds during the loop are handled before the
	 * queue is cleared.
	 */
	private void loadQueued() {
		for (int i = 0; i < GameCanvas.addQueue.size(); i++) {
			Integer integer = (Integer) GameCanvas.addQueue.elementAt(i);
			// Keys already loaded are skipped, so queueing a loaded resource costs nothing.
			if (GameCanvas.loadedResources.contains(integer)) {
				continue;
			}
			int type = ((int) (integer));
			try {
				// Splits the key into kind and index.
				int kind = type & ~0xffff;
				int index = type & 0xffff;
				switch (kind) {
				case 65536: {
					InputStream inputstream;
					// Master table archive: a header byte is skipped, then the long counts for
					// image and animation masks.
					StreamUtil.readByte(inputstream = GameCanvas.openArchive(
							"addi", 0, true));
					int l = StreamUtil.readByte(inputstream);
					int i1 = StreamUtil.readByte(inputstream);
					// 19 scenes, each with image masks, animation masks, a map id and two map
					// parameters.
					GameCanvas.sceneImageMasks = new long[19][l];
					GameCanvas.sceneMapIds = new short[19];
					GameCanvas.sceneMapParams = new short[19][2];
					GameCanvas.sceneAnimMasks = new long[19][i1];
					// With 71 images the image mask must be at least 2 longs; image 70 is bit 6 of
					// long 1.
					for (int j1 = 0; j1 < 19; j1++) {
						for (int l2 = 0; l2 < l; l2++) {
							GameCanvas.sceneImageMasks[j1][l2] = StreamUtil
									.readLong(inputstream);
						}
						for (int i3 = 0; i3 < i1; i3++) {
							GameCanvas.sceneAnimMasks[j1][i3] = StreamUtil
									.readLong(inputstream);
						}
						GameCanvas.sceneMapIds[j1] = (short) StreamUtil
								.readShort(inputstream);
						for (int j3 = 0; j3 < 2; j3++) {
							GameCanvas.sceneMapParams[j1][j3] = (short) StreamUtil
									.readShort(inputstream);
						}
					}

					// 97 cinemas, each with its scene and its own masks.
					GameCanvas.cinemaScenes = new short[97];
					GameCanvas.cinemaImageMasks = new long[97][l];
					GameCanvas.cinemaAnimMasks = new long[97][i1];
					for (int k1 = 0; k1 < 97; k1++) {
						GameCanvas.cinemaScenes[k1] = (short) StreamUtil
								.readShort(inputstream);
						for (int k2 = 0; k2 < l; k2++) {
							GameCanvas.cinemaImageMasks[k1][k2] = StreamUtil
									.readLong(inputstream);
						}
						for (int j3 = 0; j3 < i1; j3++) {
							GameCanvas.cinemaAnimMasks[k1][j3] = StreamUtil
									.readLong(inputstream);
						}
					}

					// 23 packed UI entries, then masks for 4 UI groups.
					GameCanvas.uiEntries = new int[23];
					for (int k3 = 0; k3 < 23; k3++) {
						GameCanvas.uiEntries[k3] = StreamUtil.readInt(inputstream);
					}

					GameCanvas.uiImageMasks = new long[4][l];
					GameCanvas.uiAnimMasks = new long[4][i1];
					for (int i2 = 0; i2 < 4; i2++) {
						for (int i3 = 0; i3 < l; i3++) {
							GameCanvas.uiImageMasks[i2][i3] = StreamUtil
									.readLong(inputstream);
						}
						for (int j4 = 0; j4 < i1; j4++) {
							GameCanvas.uiAnimMasks[i2][j4] = StreamUtil
									.readLong(inputstream);
						}
					}
					GameCanvas.closeArchive(inputstream);
					break;
				}

				// Animations load through the same method getAnimation uses.
				case 131072:
					GameCanvas.loadAnimation(index);
					break;

				case 196608: {
					InputStream inputstream = GameCanvas.openArchive("cinema", index, true);
					GameCanvas.cinemaData = new byte[GameCanvas.getArchiveLength(index,
							true)];
					StreamUtil.readFully(inputstream, GameCanvas.cinemaData, 0,
							GameCanvas.cinemaData.length);
					GameCanvas.closeArchive(inputstream);
					int offset = 1;
					// Cinema layout: one leading byte, a short step count at offset 1, then per
					// step a short length, a short start frame and the body. The length counts the
					// frame field plus the body, hence the length - 2 advance. Example: a step
					// at offset 3 with length 10 has its frame at 5, its body at 7, and the next step
					// at 15.
					GameCanvas.cinemaStepCount = StreamUtil.shortAt(GameCanvas.cinemaData, 1);
					GameCanvas.stepFrames = new short[GameCanvas.cinemaStepCount];
					GameCanvas.stepOffsets = new int[GameCanvas.cinemaStepCount];
					offset += 2;
					for (int step = 0; step < GameCanvas.cinemaStepCount; step++) {
						int length = StreamUtil.shortAt(GameCanvas.cinemaData, offset);
						offset += 2;
						GameCanvas.stepFrames[step] = (short) StreamUtil
								.shortAt(GameCanvas.cinemaData, offset);
						offset += 2;
						GameCanvas.stepOffsets[step] = offset;
						offset += length - 2;
					}
					GameCanvas.cinemaFrame = 0;
					GameCanvas.cinemaStep = 0;
					GameCanvas.runScript();
					break;
				}

				case 262144: {
					InputStream inputstream;
					int count = StreamUtil.readShort(inputstream = GameCanvas.openArchive(
							"ctext", index, true));
					GameCanvas.cinemaTexts = new String[count];
					DataInputStream datainputstream = new DataInputStream(inputstream);
					for (int k = 0; k < count; k++) {
						GameCanvas.cinemaTexts[k] = datainputstream.readUTF();
					}
					GameCanvas.closeArchive(inputstream);
					break;
				}

				case 327680:
					GameCanvas.loadImageTable();
					break;

				case 393216: {
					// Needs the master table from kind 65536 loaded first, since the map id comes
					// from sceneMapIds.
					short mapId = GameCanvas.sceneMapIds[index];
					Thread.sleep(20L);
					InputStream inputstream;
					TileMap.load(inputstream = GameCanvas.openArchive("map",
							mapId, true), GameCanvas.sceneMapParams[index]);
					GameCanvas.closeArchive(inputstream);
					break;
				}

				case 458752:
					GameCanvas.loadModules();
					break;

				case 524288: {
					GameCanvas.loadScene(index);
					GameCanvas.resetChoices();
					GameCanvas.checkTasksRun();
					Character character = null;
					// A scene restored from a save keeps the sprite positions stored in sceneData,
					// so progress-based placement is skipped. loadingSave is cleared once the scene is
					// loaded.
					if (!GameCanvas.loadingSave) {
						// Scene-specific hero and character placement depends on which tasks are
						// done.
						if (GameCanvas.current == 8) {
							if (GameCanvas.isTaskDone(15)) {
								character = Character.findByKind(0);
							} else if (GameCanvas.isTaskDone(13)) {
								character = Character.findByKind(1);
							}
							if (character != null) {
								Character.hero = character;
								character.x = 26;
								character.y = 203;
								TileMap.follow(character, false);
							} else {
								System.out.println("get hero error");
							}
						} else if (GameCanvas.current == 6) {
							if (GameCanvas.isTaskDone(4)
									&& !GameCanvas.isTaskDone(15)) {
								character = Character.findByKind(1);
								character.x = 17;
								character.y = 325;
								Character.hero = character;
								TileMap.follow(character, false);
							} else {
								character = Character.findByKind(0);
								Character.hero = character;
								TileMap.follow(character, false);
							}
						} else if (GameCanvas.current == 2) {
							if (GameCanvas.isTaskDone(4)
									&& !GameCanvas.isTaskDone(33)) {
								character = Character.findByKind(2);
								character.x = -291;
								character.y = -530;
							}
							if (GameCanvas.isTaskDone(4)) {
								// 任务4完成，任务15未完成
								if (!GameCanvas.isTaskDone(15)) {
									System.out
											.println("444444444444444444444444");
									character = Character.findByKind(0);
									character.x = -100;
									character.y = -100;
									character = getSprite(7);
									character.setFlags(8);
									character.x = 291;
									character.y = 530;
									Character.hero = character;
									TileMap.follow(character, false);
								} else {
									if (GameCanvas.isTaskDone(47)
											&& (character = Character
													.findByKind(2)) != null) {
										character.x = -291;
										character.y = -530;
									}
								}
							}
						} else if (GameCanvas.current == 11) {
							if (GameCanvas.isTaskDone(21)) {
								Character.hero.x = 303;
								Character.hero.y = 103;
								TileMap.follow(Character.hero, false);
							}
						} else if (GameCanvas.current == 9
								&& GameCanvas.isTaskDone(49)
								&& !GameCanvas.isTaskDone(50)
								&& (character = Character.findByKind(2)) != null) {
							character.x = 489;
							character.y = 160;
						}
						if (GameCanvas.isTaskDone(4)
								&& !GameCanvas.isTaskDone(15)) {
							if ((character = Character.findByKind(0)) != null) {
								character.x = -500;
								character.y = -500;
							}
							if (GameCanvas.current == 9) {
								if ((!GameCanvas.isTaskDone(7) || GameCanvas
										.isTaskDone(8))
										&& (character = Character.findByKind(1)) != null) {
									character.x = 20;
									character.y = 200;
								}
							} else if (GameCanvas.current == 6
									&& GameCanvas.isTaskDone(1)) {
								character = getSprite(1);
								character.x = -500;
								character.y = -500;
								character = getSprite(2);
								character.x = -500;
								character.y = -500;
								character = getSprite(3);
								character.x = -500;
								character.y = -500;
								character = getSprite(4);
								character.x = -500;
								character.y = -500;
								character = getSprite(5);
								character.x = -500;
								character.y = -500;
							}
						}
						// heroX, heroY and heroState hold a pending hero placement, with -999 and -1 meaning
						// none. It is applied after the scene-specific placement and then cleared. A placement
						// set while loadingSave is true stays pending.
						if (heroX != -999 || heroY != -999) {
							Character.hero.x = heroX;
							Character.hero.y = heroY;
							if (heroState != -1) {
								Character.hero.setState(heroState, false);
							}
							TileMap.follow(Character.hero, false);
							heroX = -999;
							heroY = -999;
							heroState = -1;
						}
					}
					if (GameCanvas.loadingSave) {
						System.out.println("close rms");
						GameCanvas.loadingSave = false;
					}
					break;
				}

				case 655360:
					GameCanvas.loadSound(index);
					break;

				case 720896:
					GameCanvas.loadStrings(index);
					break;

				case 786432:
					GameCanvas.loadUi(index);
					break;

				case 851968:
					GameCanvas.loadUiText(index);
					break;

				case 917504:
					GameCanvas.loadImage(index);
					break;

				case 983040:
					GameCanvas.loadTasks();
					break;

				case 1048576:
					GameCanvas.loadTaskText();
					break;

				case 1441792:
					GameCanvas.screen.loadAvatars();
					break;

				case 1572864:
					GameCanvas.loadHumanArchives();
					break;

				case 1638400:
					GameCanvas.screen.start();
					break;

				default:
					break;
				}
			} catch (Exception exception) {
			}
			// A key is recorded as loaded even when its loader throws, so it is not attempted
			// again until it is released.
			GameCanvas.loadedResources.addElement(integer);
		}

		// All handled keys leave the queue together.
		GameCanvas.addQueue.removeAllElements();
	}

	/**
	 * Only keys recorded as loaded are freed; others are dropped from the queue.
	 */
	private void releaseQueued() {
		for (int i = 0; i < GameCanvas.removeQueue.size(); i++) {
			Integer n = (Integer) GameCanvas.removeQueue.elementAt(i);
			if (!GameCanvas.loadedResources.contains(n)) {
				continue;
			}
			int type = ((int) (n));
			try {
				int kind = type & ~0xffff;
				int index = type & 0xffff;
				switch (kind) {
				case 131072: {
					SpriteFrames anim = GameCanvas.animations[index];
					// Clears every array of the animation so no other holder of the SpriteFrames
					// object keeps its frame data reachable.
					anim.tileIds = null;
					anim.frameOffsets = null;
					anim.frameData = null;
					anim.frameCounts = null;
					anim.frameSizes = null;
					anim.partData = null;
					anim.frameFlags = null;
					anim.partInfo = null;
					anim.partCounts = null;
					GameCanvas.animations[index] = null;
					break;
				}

				case 196608:
					GameCanvas.cinemaData = null;
					GameCanvas.stepFrames = null;
					GameCanvas.stepOffsets = null;
					GameCanvas.cinemaFrame = 0;
					GameCanvas.cinemaStep = 0;
					break;

				case 262144:
					GameCanvas.cinemaTexts = null;
					break;

				case 393216:
					TileMap.unload();
					break;

				case 524288:
					System.out.println("release scene!");
					GameCanvas.sceneData = null;
					// Every element loses its sprite slot and all 50 pool sprites are reset,
					// emptying the pool.
					if (GameCanvas.spriteSlots != null) {
						for (int k = 0; k < GameCanvas.spriteSlots.length; k++) {
							GameCanvas.spriteSlots[k] = -1;
						}
					}
					// Resets all 50 pool sprites, not just the first spriteCount.
					for (int j1 = 0; j1 < 50; j1++) {
						GameCanvas.sprites[j1].reset();
					}
					GameCanvas.spriteCount = 0;
					break;

				case 655360:
					MusicPlayer.clearTrack(index);
					break;

				case 720896:
					GameCanvas.sceneStrings = null;
					break;

				case 786432:
					GameCanvas.uiData = null;
					GameCanvas.uiOffsets = null;
					break;

				case 851968:
					GameCanvas.uiTexts = null;
					break;

				// Bounds check guards against keys beyond the current image table.
				case 917504:
					if (index < GameCanvas.images.length
							&& GameCanvas.images[index] != null) {
						GameCanvas.images[index] = null;
					}
					break;

				case 1638400:
					GameCanvas.screen.stop();
					break;

				default:
					break;
				}
			} catch (Exception exception) {
			}
			GameCanvas.loadedResources.removeElement(n);
		}

		GameCanvas.removeQueue.removeAllElements();
	}

	/**
	 * The whole sound archive entry is read into memory and handed to MusicPlayer.
	 */
	private static void loadSound(int i) throws IOException {
		InputStream inputstream = GameCanvas.openArchive("sound", i, true);
		byte[] array = new byte[GameCanvas.getArchiveLength(i, true)];
		StreamUtil.readFully(inputstream, array, 0, array.length);
		GameCanvas.closeArchive(inputstream);
		MusicPlayer.setTrack(i, array);
	}

	/**
	 * Ignored while a pause is requested or when the track is already current; a track is loaded
	 * on first use.
	 */
	public static void playSound(int i, int j) {
		synchronized (GameCanvas.soundLock) {
			try {
				if (GameCanvas.suspendRequested) {
					return;
				}
				// Asking for the track already current does not restart it.
				if (i == MusicPlayer.getCurrentTrack()) {
					return;
				}
				if (MusicPlayer.isTrackMissing(i)) {
					GameCanvas.loadSound(i);
				}
				MusicPlayer.play(i, j);
			} catch (Exception exception) {
				DebugLog.log("playSound has error: " + exception);
			}
		}
	}

	public static void stopSound() {
		synchronized (GameCanvas.soundLock) {
			MusicPlayer.stopPlayback();
		}
	}

	public static boolean isSoundEnabled() {
		return GameCanvas.soundEnabled;
	}

	public static void setSoundEnabled(boolean enabled) {
		GameCanvas.soundEnabled = enabled;
	}

	/**
	 * Layout: a short entry count, then per entry a short length and its body; uiOffsets keeps
	 * each body start.
	 */
	private static void loadUi(int i) throws IOException {
		InputStream inputstream = GameCanvas.openArchive("ui", i, true);
		GameCanvas.uiData = new byte[GameCanvas.getArchiveLength(i, true)];
		StreamUtil.readFully(inputstream, GameCanvas.uiData, 0, GameCanvas.uiData.length);
		GameCanvas.closeArchive(inputstream);
		int j = 0;
		// Example: count 2 and first length 5 give offsets 4 and 11, since the second length short
		// sits at 9.
		GameCanvas.uiOffsets = new int[StreamUtil.shortAt(GameCanvas.uiData, 0)];
		j += 2;
		for (int k = 0; k < GameCanvas.uiOffsets.length; k++) {
			int l = StreamUtil.shortAt(GameCanvas.uiData, j);
			j += 2;
			GameCanvas.uiOffsets[k] = j;
			j += l;
		}
	}

	/**
	 * A short count followed by that many UTF strings.
	 */
	private static void loadUiText(int i) throws IOException {
		InputStream inputstream;
		GameCanvas.uiTexts = new String[StreamUtil.readShort((inputstream = GameCanvas.openArchive(
				"utext", i, true)))];
		DataInputStream datainputstream = new DataInputStream(inputstream);
		for (int j = 0; j < GameCanvas.uiTexts.length; j++) {
			GameCanvas.uiTexts[j] = datainputstream.readUTF();
		}
		GameCanvas.closeArchive(inputstream);
	}

	/**
	 * Out-of-range indexes or unloaded text give an empty string.
	 */
	public static String getUiText(int i) {
		if (GameCanvas.uiTexts != null && i >= 0 && i < GameCanvas.uiTexts.length) {
			return GameCanvas.uiTexts[i];
		}
		return "";
	}

	/**
	 * 取得界面数据流，所在的界面组还没有加载时申请加载并返回null
	 */
	public static DataInputStream getUiStream(int i) {
		// High 16 bits of the entry name its UI group.
		int k = GameCanvas.uiEntries[i] >> 16 & 0xffff;
		if (k != GameCanvas.currentUiGroup) {
			GameCanvas.unloadUiGroup(GameCanvas.currentUiGroup);
			if (GameCanvas.currentUiGroup != -1) {
				GameCanvas.unloadUiGroup(GameCanvas.currentUiGroup);
			}
			for (int j1 = 0; j1 < 71; j1++) {
				// Same bit layout as the scene masks: image j is bit j % 64 of long j / 64.
				if ((GameCanvas.uiImageMasks[k][j1 / 64] & GameCanvas.bitOne << j1 % 64) != 0L) {
					GameCanvas.queueLoad(917504, j1);
				}
			}

			for (int l1 = 0; l1 < 37; l1++) {
				if ((GameCanvas.uiAnimMasks[k][l1 / 64] & GameCanvas.bitOne << l1 % 64) != 0L) {
					GameCanvas.queueLoad(131072, l1);
				}
			}

			GameCanvas.queueLoad(786432, k);
			GameCanvas.queueLoad(851968, k);
			GameCanvas.currentUiGroup = k;
			// The group's resources are only queued here. The caller gets null and must ask again
			// after the next processQueues; currentUiGroup is already set, so that call returns a
			// stream.
			return null;
		}
		// Low 16 bits select the entry within the loaded group.
		int l = GameCanvas.uiEntries[i] & 0xffff;
		DataInputStream datainputstream = new DataInputStream(
				new ByteArrayInputStream(GameCanvas.uiData));
		StreamUtil.skipBytes(datainputstream, GameCanvas.uiOffsets[l]);
		return datainputstream;
	}

	/**
	 * Builds the sprite pool, dialog, map and task lists, reads only the header of each save slot,
	 * then queues the master tables, tasks, task text and human data.
	 */
	public static void initGame() {
		GameCanvas.sprites = new Character[50];
		for (int i = 0; i < 50; i++) {
			GameCanvas.sprites[i] = new Character();
		}

		GameCanvas.dialog = new TextDialog();
		GameCanvas.tileMap = new TileMap();
		GameCanvas.tasks = new Vector();
		GameCanvas.extraTasks = new Vector();
		ScreenEffects.init();
		// With the second argument true only the exists flag and date of each slot are read.
		for (int j = 0; j < GameCanvas.saveExist.length; j++) {
			GameCanvas.loadGame(j, true);
		}

		// These load at the first processQueues of the loop.
		GameCanvas.queueLoad(65536, 0);
		GameCanvas.queueLoad(983040, 0);
		GameCanvas.queueLoad(1048576, 0);
		GameCanvas.queueLoad(1572864, 0);
	}

	/**
	 * The count is an unsigned byte, so a scene holds at most 255 strings.
	 */
	private static void loadStrings(int sceneIndex) throws IOException,
			InterruptedException {
		Thread.sleep(20L);
		DataInputStream datainputstream = new DataInputStream(
				GameCanvas.openArchive("str", sceneIndex, true));
		// Strings are UTF entries following the count byte.
		GameCanvas.sceneStrings = new String[datainputstream.readUnsignedByte()];
		for (int i = 0; i < GameCanvas.sceneStrings.length; i++) {
			GameCanvas.sceneStrings[i] = datainputstream.readUTF();
		}
		GameCanvas.closeArchive(datainputstream);
	}

	/**
	 * Layout: a short count, that many info shorts, then a short patch count and length-prefixed
	 * patch blobs.
	 */
	private static void loadImageTable() throws IOException {
		InputStream inputstream;
		int count = StreamUtil.readShort((inputstream = GameCanvas.openArchive(
				"img", 0, true)));
		// The images array is created anew at the same size as the info table.
		GameCanvas.imageInfo = new short[count];
		GameCanvas.images = new Image[count];
		for (int i = 0; i < count; i++) {
			GameCanvas.imageInfo[i] = (short) StreamUtil.readShort(inputstream);
		}

		// Each patch is a short length followed by its bytes.
		int patchCount = StreamUtil.readShort(inputstream);
		GameCanvas.imagePatches = new byte[patchCount][];
		for (int j = 0; j < patchCount; j++) {
			int k = StreamUtil.readShort(inputstream);
			GameCanvas.imagePatches[j] = new byte[k];
			StreamUtil.readFully(inputstream, GameCanvas.imagePatches[j], 0, k);
		}
		GameCanvas.closeArchive(inputstream);
	}

	/**
	 * Exactly 47 length-prefixed blobs, indexed by getHumanArchive.
	 */
	private static void loadHumanArchives() throws IOException {
		InputStream inputstream = GameCanvas.openArchive("human", 0, true);
		GameCanvas.humanArchives = new byte[47][];
		for (int i = 0; i < 47; i++) {
			int j = StreamUtil.readShort(inputstream);
			GameCanvas.humanArchives[i] = new byte[j];
			StreamUtil.readFully(inputstream, GameCanvas.humanArchives[i], 0, j);
		}
		GameCanvas.closeArchive(inputstream);
	}

	/**
	 * Valid only after kind 1572864 has been loaded.
	 */
	public static byte[] getHumanArchive(int i) {
		return GameCanvas.humanArchives[i];
	}

	/**
	 * A short module-set count, then per set a short module count and 4 shorts per module.
	 */
	private static void loadModules() throws IOException {
		InputStream inputstream;
		GameCanvas.modules = new short[StreamUtil.readShort((inputstream = GameCanvas.openArchive(
				"mod", 0, true)))][];
		for (int i = 0; i < GameCanvas.modules.length; i++) {
			int j = StreamUtil.readShort(inputstream);
			// Example: 3 modules give 12 shorts.
			GameCanvas.modules[i] = new short[j << 2];
			for (int k = 0; k < j << 2; k++) {
				GameCanvas.modules[i][k] = (short) StreamUtil.readShort(inputstream);
			}
		}
		GameCanvas.closeArchive(inputstream);
	}

	/**
	 * Like getImage, it records the key so a later queueRelease frees the animation.
	 */
	public static SpriteFrames getAnimation(int i) {
		// Loads on demand; a failed load leaves the slot null and null is returned.
		if (GameCanvas.animations[i] == null) {
			try {
				GameCanvas.loadAnimation(i);
				Integer integer = new Integer(131072 | i);
				if (!GameCanvas.loadedResources.contains(integer)) {
					GameCanvas.loadedResources.addElement(integer);
				}
			} catch (Exception exception) {
			}
		}
		return GameCanvas.animations[i];
	}

	/**
	 * Returns at once when the slot is already filled.
	 */
	private static void loadAnimation(int i) throws IOException {
		if (GameCanvas.animations[i] != null) {
			return;
		}
		InputStream inputstream = GameCanvas.openArchive("anim", i, true);
		GameCanvas.animations[i] = new SpriteFrames();
		SpriteFrames anim = GameCanvas.animations[i];
		// Byte count of tile id and frame offset pairs.
		int offsetCount = StreamUtil.readByte(inputstream);
		anim.tileIds = new short[offsetCount];
		anim.frameOffsets = new short[offsetCount];
		for (int j = 0; j < offsetCount; j++) {
			anim.tileIds[j] = (short) StreamUtil.readShort(inputstream);
			anim.frameOffsets[j] = (short) StreamUtil.readShort(inputstream);
		}
		// Per frame: a byte module count with 5 shorts per module, then 4 flag bytes, 4 info
		// shorts and 4 count bytes, stored at 4 entries per frame.
		int frameCount = StreamUtil.readShort(inputstream);
		anim.frameFlags = new byte[frameCount << 2];
		anim.partInfo = new short[frameCount << 2];
		anim.partCounts = new byte[frameCount << 2];
		anim.partData = new short[frameCount][];
		for (int j = 0; j < frameCount; j++) {
			int moduleCount = StreamUtil.readByte(inputstream);
			anim.partData[j] = new short[moduleCount * 5];
			for (int k = 0; k < moduleCount * 5; k++) {
				anim.partData[j][k] = (short) StreamUtil.readShort(inputstream);
			}
			StreamUtil.readFully(inputstream, anim.frameFlags, j << 2, 4);
			for (int k = 0; k < 4; k++) {
				anim.partInfo[(j << 2) + k] = (short) StreamUtil.readShort(inputstream);
			}
			StreamUtil.readFully(inputstream, anim.partCounts, j << 2, 4);
		}
		// Per action: a byte length with twice that many shorts, 7 raw bytes and 4 bounds shorts.
		int actionCount = StreamUtil.readShort(inputstream);
		anim.frameCounts = new byte[actionCount];
		anim.frameData = new short[actionCount][];
		anim.frameSizes = new byte[actionCount * 7];
		anim.frameInfo = new short[actionCount << 2];
		for (int j = 0; j < actionCount; j++) {
			int length = StreamUtil.readByte(inputstream);
			int size = length << 1;
			anim.frameCounts[j] = (byte) length;
			anim.frameData[j] = new short[size];
			int paramBase = j * 7;
			for (int k = 0; k < size; k++) {
				anim.frameData[j][k] = (short) StreamUtil.readShort(inputstream);
			}
			for (int k = 0; k < 7; k++) {
				// Raw byte read straight from the stream and kept in 7 slots per action.
				anim.frameSizes[paramBase + k] = (byte) inputstream.read();
			}
			int boundsBase = j << 2;
			for (int k = 0; k < 4; k++) {
				anim.frameInfo[boundsBase + k] = (short) StreamUtil.readShort(inputstream);
			}
		}
		GameCanvas.closeArchive(inputstream);
	}

	/**
	 * With loadingSave set, sceneData already holds the bytes loadGame restored.
	 */
	private static void loadScene(int sceneIndex) throws IOException {
		if (!loadingSave) {
			InputStream in = GameCanvas.openArchive("scn", sceneIndex, true);
			sceneData = new byte[GameCanvas.getArchiveLength(sceneIndex, true)];
			StreamUtil.readFully(in, sceneData, 0, sceneData.length);
			GameCanvas.closeArchive(in);
		} else {
			System.out.println("load from rms");
		}
		int offset = 0;
		if (sceneData == null) {
			System.out.println("m_elementArchives error");
		} else {
			System.out.println("m_elementArchives ok");
		}
		// Layout: short element count at 0, then per element a short length and body; offsets
		// point at the length short. Example: count 2 with a first length of 20 gives offsets 2
		// and 24.
		elementCount = StreamUtil.shortAt(sceneData, 0);
		elementOffsets = new int[elementCount];
		spriteSlots = new byte[elementCount];
		for (int i = 0; i < elementCount; i++) {
			spriteSlots[i] = -1;
		}
		offset += 2;
		// Each element is skipped by its 2-byte length field plus its body.
		for (int j = 0; j < elementCount; j++) {
			elementOffsets[j] = offset;
			int k = StreamUtil.shortAt(sceneData, offset);
			offset += 2;
			offset += k;
		}
		// Creates sprites for the elements visible right after loading.
		GameCanvas.checkTasks();
	}

	/**
	 * Already loaded images are left alone.
	 */
	private static void loadImage(int i) {
		if (GameCanvas.images[i] != null) {
			return;
		}
		// Example: info 0x0302 loads "/i3.png" with patch 1.
		int j = GameCanvas.imageInfo[i] >> 8 & 0xff;
		int k = (GameCanvas.imageInfo[i] & 0xff) - 1;
		String s = "/i" + j + ".png";
		if (k < 0) {
			GameCanvas.images[i] = StreamUtil.loadImage(s);
			return;
		}
		GameCanvas.images[i] = StreamUtil.loadPatchedImage(s, GameCanvas.imagePatches[k]);
	}

	/**
	 * A load outside the queue still records the key as loaded, so a later queueRelease for this
	 * image frees it.
	 */
	public static Image getImage(int i) {
		// Loads on demand and records the key, so queueRelease can free it later.
		if (GameCanvas.images[i] == null) {
			GameCanvas.loadImage(i);
			Integer integer = new Integer(917504 | i);
			if (!GameCanvas.loadedResources.contains(integer)) {
				GameCanvas.loadedResources.addElement(integer);
			}
		}
		return GameCanvas.images[i];
	}

	/**
	 * Loads the image when needed to measure it.
	 */
	public static int getImageWidth(int i) {
		return GameCanvas.getImage(i).getWidth();
	}

	public static int getImageHeight(int i) {
		return GameCanvas.getImage(i).getHeight();
	}

	/**
	 * Out-of-range indexes or no cinema text give an empty string.
	 */
	private static String getSceneText(int i) {
		if (GameCanvas.cinemaTexts != null && i >= 0 && i < GameCanvas.cinemaTexts.length) {
			return GameCanvas.cinemaTexts[i];
		}
		return "";
	}

	/**
	 * 运行游戏剧情脚本
	 */
	public static void runScript() {
		// The method goes on after this message and reads stepFrames.
		if (GameCanvas.stepFrames == null) {
			System.out.println("this error");
		}
		// 到达当前步骤的开始帧
		if (GameCanvas.cinemaFrame == GameCanvas.stepFrames[GameCanvas.cinemaStep]) {
			// Step layout: an unsigned event count, the events as a type byte plus operands, then
			// an unsigned sprite-event count and the sprite events.
			int l = GameCanvas.stepOffsets[GameCanvas.cinemaStep];
			int eventTotal = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l);
			l++;
			// 是否停在当前步骤
			boolean stop = false;
			// Labelled block: cases 15 to 18 break out of it, which also skips the step's sprite
			// events.
			script: {
				for (int eventIndex = 0; eventIndex < eventTotal; eventIndex++) {
					// 获取事件类型
					int nextByte = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l);
					l++;
					switch (nextByte) {
					// Speaker byte and text index into the cinema text table.
					case 0: {
						// 游戏剧情文字
						int speaker;
						TextDialog.speakerIndex = speaker = StreamUtil.unsignedByteAt(
								GameCanvas.cinemaData, l);
						l++;
						int textSequence = StreamUtil.shortAt(GameCanvas.cinemaData, l);
						l += 2;
						TextDialog.showText(speaker, GameCanvas.getSceneText(textSequence));
						break;
					}
					case 1: {
						// 添加一个精灵
						int layer = StreamUtil.shortAt(GameCanvas.cinemaData, l);
						l += 2;
						int kind = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l);
						l++;
						int animation = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l);
						l++;
						int px = StreamUtil.shortAt(GameCanvas.cinemaData, l);
						l += 2;
						int py = StreamUtil.shortAt(GameCanvas.cinemaData, l);
						l += 2;
						Character character;
						// Sprites added by the script take the next free pool slot.
						if (spriteCount >= 50) {
							character = null;
						} else {
							// The script-given layer is what getSpriteById later scans for when
							// the id is 10000 or more.
							tempSprite = sprites[spriteCount];
							tempSprite.selfIndex = (short) spriteCount;
							tempSprite.layer = layer;
							tempSprite.setup(kind, animation, px, py, false);
							spriteCount++;
							character = tempSprite;
						}
						character.flags[3] = true;
						break;
					}
					case 2: {
						// 显示全屏图片
						int image = StreamUtil.shortAt(GameCanvas.cinemaData, l);
						l += 2;
						int px = StreamUtil.shortAt(GameCanvas.cinemaData, l);
						l += 2;
						int py = StreamUtil.shortAt(GameCanvas.cinemaData, l);
						l += 2;
						// One byte between py and anchor is read and skipped.
						StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l);
						l++;
						int anchor = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l);
						l++;
						int flag = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l);
						l++;
						int timer = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l);
						l++;
						GameCanvas.overlayActive = true;
						GameCanvas.overlayImage = image;
						GameCanvas.overlayX = px;
						GameCanvas.overlayY = py;
						GameCanvas.overlayAnchor = anchor;
						GameCanvas.overlayAbove = flag == 1;
						// Counts down once per runScript call; drawOverlay ends the overlay when
						// it reaches 0.
						GameCanvas.overlayTimer = timer;
						break;
					}
					case 5: {
						int kind = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l);
						l++;
						int k5 = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l);
						l++;
						boolean flag1 = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l) == 1;
						l++;
						boolean flag2 = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l) == 1;
						l++;
						ScreenEffects.startEffect(kind, k5, flag1, flag2);
						break;
					}
					case 6: {
						// 区域特效
						int l4 = StreamUtil.shortAt(GameCanvas.cinemaData, l);
						l += 2;
						int j5 = StreamUtil.shortAt(GameCanvas.cinemaData, l);
						l += 2;
						int l5 = StreamUtil.shortAt(GameCanvas.cinemaData, l);
						l += 2;
						// -1 for width or height means the full screen dimension.
						l5 = l5 != -1 ? l5 : GameCanvas.screenWidth;
						int i6 = StreamUtil.shortAt(GameCanvas.cinemaData, l);
						l += 2;
						i6 = i6 != -1 ? i6 : GameCanvas.screenHeight;
						int l6 = StreamUtil.intAt(GameCanvas.cinemaData, l);
						l += 4;
						int i2 = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l);
						l++;
						ScreenEffects.addBox(l4, j5, l5, i6, l6, i2);
						break;
					}
					case 7: {
						int j2 = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l);
						l++;
						int k5 = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l);
						l++;
						boolean flag1 = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l) == 1;
						l++;
						boolean flag2 = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l) == 1;
						l++;
						boolean flag4 = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l) == 1;
						l++;
						ScreenEffects.startFrames(j2, k5, flag1, flag2, flag4);
						break;
					}
					case 8: {
						int i3 = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l);
						l++;
						TileMap.setShake(i3);
						break;
					}
					case 9: {
						// 振动
						int j7 = StreamUtil.intAt(GameCanvas.cinemaData, l);
						l += 4;
						// Vibration runs only when sound is enabled; the int is the duration
						// passed to Display.vibrate.
						if (GameCanvas.soundEnabled) {
							Display.getDisplay(GameCanvas.midlet).vibrate(j7);
						}
						break;
					}
					case 10: {
						// Track index is kept in currentMusic so updateInput and saves can restart
						// it.
						GameCanvas.currentMusic = StreamUtil.shortAt(GameCanvas.cinemaData, l);
						l += 2;
						// Signed byte passed as the second argument of playSound.
						byte j = GameCanvas.cinemaData[l];
						l++;
						GameCanvas.playSound(GameCanvas.currentMusic, j);
						break;
					}
					// Three operand bytes are skipped.
					case 11:
						l += 2;
						l++;
						GameCanvas.stopSound();
						break;
					case 12: {
						int i4 = StreamUtil.shortAt(GameCanvas.cinemaData, l);
						l += 2;
						int j4 = StreamUtil.shortAt(GameCanvas.cinemaData, l);
						l += 2;
						int j8 = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l);
						l++;
						int i5 = StreamUtil.shortAt(GameCanvas.cinemaData, l);
						l += 2;
						TileMap.centerOn(i4, j4, j8 == 0, i5);
						break;
					}
					case 13: {
						int j2 = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l);
						l++;
						TextDialog.queuePending(1 << j2);
						break;
					}
					case 14: {
						boolean flag3 = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l) == 1;
						l++;
						TextDialog.setPaused(flag3);
						break;
					}
					// Cases 15, 16 and 17 set stop, so the method returns before cinemaStep and
					// cinemaFrame advance.
					case 15:
						TextDialog.setMode(0);
						stop = true;
						break script;
					case 16:
						GameCanvas.enterScene(StreamUtil.shortAt(GameCanvas.cinemaData, l));
						stop = true;
						break script;
					// Cinema commands use the 2000 band, matching queueCinema.
					case 17:
						GameCanvas.postCommand(StreamUtil.shortAt(GameCanvas.cinemaData, l) + 2000);
						stop = true;
						break script;
					case 18:
						// 发送命令并结束当前步骤，跳过精灵事件
						GameCanvas.postCommand(StreamUtil.shortAt(GameCanvas.cinemaData, l));
						break script;
					case 19:
					case 27: {
						// 条件分支
						short s = (short) StreamUtil.shortAt(GameCanvas.cinemaData, l);
						l += 2;
						// The operands that follow have variable length; readSlot returns how many
						// bytes to advance.
						l += GameStateStore.readSlot(s, GameCanvas.cinemaData, l);
						break;
					}
					// Four operand bytes are skipped.
					case 22:
						l += 2;
						l += 2;
						break;
					case 28: {
						short s = (short) StreamUtil.shortAt(GameCanvas.cinemaData, l);
						System.out.println("设定步骤数是：" + s);
						l += 2;
						l += GameStateStore.readSlot(s, GameCanvas.cinemaData, l);
						break;
					}
					// Index into the 13-entry choose array.
					case 29: {
						int chooseId = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l);
						l++;
						System.out.println("open choose:" + chooseId);
						GameCanvas.choose[chooseId] = true;
						break;
					}
					// One operand byte is skipped before the reset.
					case 30:
						l++;
						GameCanvas.choose = new boolean[] { true, false, false,
								false, true, false, false, false, false, false,
								false, false, false };
						break;
					case 31:
						GameCanvas.resetChoices();
						GameCanvas.checkTasksRun();
						break;
					case 32: {
						int openIndex = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l);
						l++;
						GameCanvas.openedFlags[openIndex] = true;
						break;
					}
					case 33: {
						int index = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l);
						l++;
						System.out.println("index=" + index);
						GameCanvas.finishedFlags[index] = true;
						break;
					}
					// Clears task steps and GameStateStore counters and flags, then stops the
					// music.
					case 34:
						// 回到菜单，重置游戏进度
						GameCanvas.screen.reset();
						GameCanvas.postCommand(0);
						GameCanvas.screen.setState(2);
						TextDialog.setMode(0);
						Character.hero = null;
						for (int i = 0; i < GameCanvas.taskSteps.length; i++) {
							GameCanvas.taskSteps[i] = 0;
						}
						// 重置游戏数据
						GameStateStore.primaryCount = 0;
						GameStateStore.secondaryCount = 0;
						GameStateStore.flagOne = 0;
						GameStateStore.flagTwo = 0;
						GameStateStore.flagThree = 0;
						GameStateStore.flagFour = 0;
						GameStateStore.flagFive = 0;
						GameCanvas.stopSound();
						break;
					default:
						DebugLog.log("普通事件[" + nextByte + "]未处理！");
						break;
					}
				}

				// 各种事件执行完毕，开始处理精灵事件
				int k5 = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l);
				l++;
				// Ids below 10000 are scene element indexes and create the sprite if needed;
				// larger ids are looked up by layer.
				for (int i5 = 0; i5 < k5; i5++) {
					// Every sprite event starts with a short sprite id and an unsigned action
					// byte.
					int spriteId = StreamUtil.shortAt(GameCanvas.cinemaData, l);
					l += 2;
					Character sprite = getSpriteById(spriteId);
					if (sprite == null) {
						System.out.println("error 精灵ID: " + spriteId);
					} else {
						sprite.flags[3] = true;
						int action = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l);
						l++;
						switch (action) {
						case 0: {
							// 文字处理
							int speaker;
							TextDialog.speakerIndex = speaker = StreamUtil.unsignedByteAt(
									GameCanvas.cinemaData, l);
							l++;
							int textSequence = StreamUtil.shortAt(GameCanvas.cinemaData, l);
							l += 2;
							TextDialog.showText(speaker, GameCanvas.getSceneText(textSequence));
							break;
						}
						case 1: {
							// 切换状态
							int state = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l);
							l++;
							sprite.setState(state, true);
							break;
						}
						case 2: {
							// 设置标记
							byte flags = GameCanvas.cinemaData[l];
							l++;
							sprite.setFlags(flags);
							break;
						}
						// One short is read per entry of sprite.sizes, so the script must carry
						// exactly that many shorts or every later operand is misread.
						case 3:
							for (int i = 0; i < sprite.sizes.length; i++) {
								sprite.sizes[i] = (short) StreamUtil.shortAt(
										GameCanvas.cinemaData, l);
								l += 2;
							}
							break;
						case 4: {
							int mode = StreamUtil.unsignedByteAt(GameCanvas.cinemaData, l);
							l++;
							int range = StreamUtil.shortAt(GameCanvas.cinemaData, l);
							l += 2;
							TileMap.followWithRange(sprite, mode == 0, range);
							break;
						}
						case 5:
							l++;
							sprite.finished = true;
							break;
						case 6: {
							int px = StreamUtil.shortAt(GameCanvas.cinemaData, l);
							l += 2;
							int py = StreamUtil.shortAt(GameCanvas.cinemaData, l);
							l += 2;
							sprite.x = px;
							sprite.y = py;
							break;
						}
						case 7: {
							byte p = GameCanvas.cinemaData[l];
							l++;
							byte e = GameCanvas.cinemaData[l];
							l++;
							sprite.velX = p;
							sprite.velY = e;
							break;
						}
						case 8: {
							byte p2 = GameCanvas.cinemaData[l];
							l++;
							byte e2 = GameCanvas.cinemaData[l];
							l++;
							sprite.accelX = p2;
							sprite.accelY = e2;
							break;
						}
						// A count byte followed by that many bytes, all skipped.
						case 9: {
							byte p2 = GameCanvas.cinemaData[l];
							l++;
							for (int j5 = 0; j5 < p2; j5++) {
								l++;
							}
							break;
						}
						case 10: {
							// 是否暂停
							boolean paused = GameCanvas.cinemaData[l] == 1;
							l++;
							sprite.setPaused(paused);
							break;
						}
						// Two operand bytes are skipped.
						case 11:
							l += 2;
							Character.hero.writeShort(sprite.layer, 0);
							GameCanvas.screen.reset();
							break;
						// The sprite becomes the hero and the camera follows it.
						case 12:
							Character.hero = sprite;
							TileMap.follow(sprite, false);
							break;
						default:
							DebugLog.log("精灵事件[" + action + "]未处理！");
							break;
						}
					}
				}
			}

			// A stopped step leaves the frame counter as it is too.
			if (stop) {
				return;
			}
			GameCanvas.cinemaStep++;
		}
		// The frame counter advances on every call that does not stop, whether or not a step ran.
		GameCanvas.cinemaFrame++;
		// overlayTimer counts down here, once per call.
		if (GameCanvas.overlayTimer > 0) {
			GameCanvas.overlayTimer--;
		}
	}

	/**
	 * Archive file layout: a short entry count, that many ints of cumulative end offsets, then the
	 * entry data.
	 */
	private static InputStream openArchive(String type, int sceneIndex,
			boolean openFile) {
		// Built from the type name, such as "/anim.bin".
		String file = "/" + type + ".bin";
		InputStream i = GameCanvas.class.getResourceAsStream(file);
		// The table stays in archiveIndex so getArchiveLength can be called until closeArchive.
		GameCanvas.archiveIndex = new byte[(GameCanvas.archiveCount = StreamUtil.readShort(i)) << 2];
		StreamUtil.readFully(i, GameCanvas.archiveIndex, 0, GameCanvas.archiveCount << 2);
		int j = 0;
		// Entry n starts where entry n - 1 ends; entry 0 starts at 0, right after the table.
		if (sceneIndex > 0) {
			j = StreamUtil.intAt(GameCanvas.archiveIndex, sceneIndex - 1 << 2);
		}
		StreamUtil.skipBytes(i, j);
		return i;
	}

	/**
	 * Example: end offsets 100 and 250 give entry 1 a length of 150; needs the table from the last
	 * openArchive.
	 */
	private static int getArchiveLength(int index, boolean nonzero) {
		int j = 0;
		if (index > 0) {
			j = StreamUtil.intAt(GameCanvas.archiveIndex, index - 1 << 2);
		}
		return StreamUtil.intAt(GameCanvas.archiveIndex, index << 2) - j;
	}

	/**
	 * Clearing the table means getArchiveLength works only between an open and this close.
	 */
	private static void closeArchive(InputStream in) throws IOException {
		in.close();
		GameCanvas.archiveIndex = null;
	}

	/**
	 * 加入可见的精灵，更新精灵并检查任务触发
	 */
	public static void checkTasks() {
		// Elements that already have a sprite are skipped.
		for (int i = 0; i < elementCount; i++) {
			if (spriteSlots[i] != -1) {
				continue;
			}
			boolean canDisplay;
			if (i >= 10000) {
				canDisplay = true;
			} else {
				elementOffset = elementOffsets[i];
				// Byte 4 of an element holds flags: 8 always shows it, 0x10 allows it once it is
				// inside the view, which needs a camera target or menu mode.
				if (((elementFlags = sceneData[elementOffset + 4]) & 8) != 0) {
					canDisplay = true;
				} else if ((elementFlags & 0x10) == 0) {
					canDisplay = false;
				} else if (TileMap.target == null && !TextDialog.isMenuMode()) {
					canDisplay = false;
				} else {
					canDisplay = isInsideView(
							StreamUtil.shortAt(sceneData, elementOffset + 10),
							StreamUtil.shortAt(sceneData, elementOffset + 12),
							StreamUtil.shortAt(sceneData, elementOffset + 14),
							StreamUtil.shortAt(sceneData, elementOffset + 16));
				}
			}
			// getSprite also sets flag 0x10 on the element, so it stays eligible later.
			if (canDisplay) {
				getSprite(i);
			}
		}
		// Iterating downward means that if a sprite is released during its update, the last sprite
		// swapped into its slot has already been updated.
		for (int k = spriteCount - 1; k >= 0; k--) {
			sprites[k].update();
		}

		// 主角进入任务区域
		if (Character.hero != null && GameCanvas.taskArea != null
				&& GameCanvas.taskAreaIndex != -1 && !GameCanvas.isTaskDone(GameCanvas.taskAreaIndex)) {
			// The area test uses strict bounds, so a hero exactly on an edge does not trigger.
			int l = Character.hero.x;
			int i1 = Character.hero.y;
			if (l > GameCanvas.taskArea[0] && l < GameCanvas.taskArea[2]
					&& i1 > GameCanvas.taskArea[1] && i1 < GameCanvas.taskArea[3]) {
				SpriteDataFile spritedatafile;
				if ((spritedatafile = (SpriteDataFile) GameCanvas.tasks.elementAt(GameCanvas.taskAreaIndex)).version >= 0) {
					GameCanvas.queueCinema(spritedatafile.version);
				}
				GameCanvas.taskSteps[GameCanvas.taskAreaIndex]++;
			}
		}
		// Key bit 4 ('5' or FIRE) with the dialog in mode 0 looks for a task trigger touching the
		// hero.
		if (GameCanvas.isKeyPressed(4) && TextDialog.getMode() == 0) {
			// 查找与主角接触的任务精灵
			int found = -1;
			search: for (int j1 = 0; j1 < taskCount; j1++) {
				SpriteDataFile spritedatafile1 = (SpriteDataFile) GameCanvas.tasks
						.elementAt(j1);
				// Only tasks not yet done are searched.
				if (GameCanvas.taskSteps[j1] <= spritedatafile1.layerFrames.length) {
					if (GameCanvas.taskSteps[j1] == 0) {
						for (int i2 = 0; i2 < spritedatafile1.spriteData.length; i2++) {
							int ac[] = spritedatafile1.readSprite(i2);
							// Trigger fields: type 0 is a sprite trigger, then the scene index and
							// the element index, tested with a collision margin of 5.
							if (ac[1] == 0 && ac[2] == GameCanvas.current
									&& getSprite(ac[3]).collidesWith(Character.hero, 5)) {
								found = j1;
								break search;
							}
						}
					} else {
						System.out.println("任务" + j1 + "是进行中的任务");
						System.out.println("当前是第"
								+ GameCanvas.taskSteps[j1] + "步");
						System.out.println("触发器有："
								+ spritedatafile1.layerFrames[GameCanvas.taskSteps[j1] - 1].length
								+ "个");
						for (int j2 = 0; j2 < spritedatafile1.layerFrames[GameCanvas.taskSteps[j1] - 1].length; j2++) {
							int ai[] = spritedatafile1.readLayerFrame(
									GameCanvas.taskSteps[j1] - 1, j2);
							if (ai[1] == 0 && ai[2] == GameCanvas.current
									&& getSprite(ai[3]).collidesWith(Character.hero, 5)) {
								found = j1;
								break search;
							}
						}
					}
				} else {
					System.out.println("任务" + j1 + "已完成");
				}
			}
			// found holds the first task whose trigger touches the hero.
			if (found != -1) {
				if (GameCanvas.taskSteps[found] == 0) {
					SpriteDataFile spritedatafile2 = (SpriteDataFile) GameCanvas.tasks
							.elementAt(found);
					System.out.println("任务编号是:" + found);
					if (canRunTask(spritedatafile2)) {
						if (spritedatafile2.version >= 0) {
							GameCanvas.queueCinema(spritedatafile2.version);
						}
						// Starting a task requires its conditions. Later steps advance on contact
						// alone, opening the step's cinema when its layerFlags entry is not
						// negative.
						GameCanvas.taskSteps[found]++;
					}
				} else {
					SpriteDataFile spritedatafile3 = (SpriteDataFile) GameCanvas.tasks
							.elementAt(found);
					if (spritedatafile3.layerFlags[GameCanvas.taskSteps[found] - 1] >= 0) {
						GameCanvas.screen.openCinema(
								spritedatafile3.layerFlags[GameCanvas.taskSteps[found] - 1],
								false);
					}
					GameCanvas.taskSteps[found]++;
				}
			}
		}
		TileMap.updateCamera(true);
	}

	/**
	 * Returns null when no pool sprite has the given layer.
	 */
	private static Character getSpriteById(int spriteId) {
		if (spriteId < 10000) {
			return GameCanvas.getSprite(spriteId);
		}
		for (int i = 0; i < GameCanvas.sprites.length; i++) {
			if (GameCanvas.sprites[i].layer == spriteId) {
				return GameCanvas.sprites[i];
			}
		}
		return null;
	}

	/**
	 * 根据精灵在场景中的下标获得精灵，不存在时创建
	 * 
	 * @param spriteIndex
	 * @return
	 */
	public static Character getSprite(int spriteIndex) {
		// Indexes outside the element range give null.
		if (spriteIndex >= 0 && spriteIndex < elementCount) {
			if (spriteSlots[spriteIndex] == -1) {
				// Marks the element so later visibility checks keep it eligible.
				sceneData[elementOffsets[spriteIndex] + 4] |= 0x10;
				tempSprite = sprites[spriteCount];
				tempSprite.selfIndex = (short) spriteCount;
				tempSprite.layer = spriteIndex;
				tempSprite.loadFromBytes(sceneData, elementOffsets[spriteIndex]);
				// Pool indexes stay below 50, so the byte slot holds them.
				spriteSlots[spriteIndex] = spriteCount;
				spriteCount++;
				return tempSprite;
			}
			return sprites[spriteSlots[spriteIndex]];
		}
		return null;
	}

	/**
	 * Writes the element's state back into sceneData, then removes the sprite by swapping the last
	 * live pool entry into its slot.
	 */
	public static void releaseSprite(Character character) {
		int num = character.layer;
		if (num < 10000) {
			character.save(sceneData, elementOffsets[num]);
			spriteSlots[num] = -1;
		}
		// Example: with 5 live sprites, releasing index 1 moves the sprite at 4 to 1 and parks the
		// released object at 4.
		spriteCount--;
		if (character.selfIndex != spriteCount) {
			short k = character.selfIndex;
			sprites[k] = sprites[spriteCount];
			sprites[k].selfIndex = k;
			sprites[spriteCount] = character;
			if (sprites[k].layer < 10000) {
				spriteSlots[sprites[k].layer] = (byte) k;
			}
		}
		character.reset();
	}

	/**
	 * Writes every live scene sprite back into sceneData before it is saved.
	 */
	private static void saveSpriteStates() {
		if (TileMap.target != null) {
			TileMap.target.flags[3] = true;
		}
		for (int i = 0; i < spriteCount; i++) {
			int num = sprites[i].layer;
			if (num < 10000) {
				sprites[i].save(sceneData, elementOffsets[num]);
			}
		}
	}

	/**
	 * The third and fourth arguments are compared as the region's right and bottom edges.
	 */
	public static boolean isInsideView(int regionX, int regionY,
			int regionWidth, int regionHeight) {
		// True when view and region overlap, edges included.
		if (TileMap.viewX + TileMap.viewWidth >= regionX
				&& TileMap.viewY + TileMap.viewHeight >= regionY) {
			if (TileMap.viewX <= regionWidth && TileMap.viewY <= regionHeight) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * 快速排序
	 * 
	 * @param lowIndex
	 * @param highIndex
	 * @param array
	 */
	private static void quickSort(int lowIndex, int highIndex, int[] array) {
		// Sorts array ascending over the inclusive range and applies every swap to renderOrder
		// too.
		while (highIndex > lowIndex) {
			int i = lowIndex - 1;
			int j = highIndex;
			// The pivot at highIndex stops the upward scan, since no value after it is smaller.
			int pivotValue = array[highIndex];

			while (true) {
				i++;

				// Find an element not smaller than the pivot from lowIndex
				while (array[i] < pivotValue) {
					// The j != lowIndex guard stops the downward scan at the range start.
					i++;
				}

				do {
					// Find an element not larger than the pivot from highIndex
					j--;
				} while (pivotValue < array[j] && j != lowIndex);

				if (i >= j) {
					break; // Found the pivot point
				}

				swap(array, i, j);
				swap(renderOrder, i, j); // Keep the render order in step
			}

			// Swap element at i with pivot
			swap(array, i, highIndex);
			swap(renderOrder, i, highIndex); // Keep the render order in step

			// Sort each side individually
			quickSort(lowIndex, i - 1, array);
			// The left side is sorted by recursion and the right side by this loop.
			lowIndex = i + 1;
		}
	}

	// Helper method to swap two elements in an array
	private static void swap(int[] array, int index1, int index2) {
		// Used for both the depth keys and renderOrder.
		int temp = array[index1];
		array[index1] = array[index2];
		array[index2] = temp;
	}

	/**
	 * 按纵坐标排序后绘制精灵
	 */
	public static void updateSpriteViews() {
		// Must run during paint, since it draws with graphics, which is only set there.
		for (int i = 0; i < spriteCount; i++) {
			renderOrder[i] = i;
			renderDepth[i] = sprites[i].y;
		}
		// Smaller y draws first, so lower sprites draw over higher ones.
		quickSort(0, spriteCount - 1, renderDepth);
		// renderOrder maps sorted position back to the pool index.
		for (int j = 0; j < spriteCount; j++) {
			sprites[renderOrder[j]].render(GameCanvas.graphics, TileMap.viewX, TileMap.viewY);
		}
	}

	/**
	 * Queues the release of the group's images, animations, data and text; -1 only resets the
	 * marker.
	 */
	private static void unloadUiGroup(int i) {
		if (i != -1) {
			for (int j = 0; j < 71; j++) {
				if ((GameCanvas.uiImageMasks[i][j / 64] & GameCanvas.bitOne << j % 64) != 0L) {
					GameCanvas.queueRelease(917504, j);
				}
			}

			for (int k = 0; k < 37; k++) {
				if ((GameCanvas.uiAnimMasks[i][k / 64] & GameCanvas.bitOne << k % 64) != 0L) {
					GameCanvas.queueRelease(131072, k);
				}
			}

			GameCanvas.queueRelease(786432, i);
			GameCanvas.queueRelease(851968, i);
		}
		GameCanvas.currentUiGroup = -1;
	}

	/**
	 * Only queues releases and loads; the work happens at the next processQueues, where queueLoad
	 * has already cancelled releases of resources both scenes share.
	 */
	public static void enterScene(int sceneIndex) {
		// 卸载上一个场景
		if (GameCanvas.current != -1) {
			int k = GameCanvas.current;
			if (k != -1) {
				for (int j1 = 0; j1 < 37; j1++) {
					if ((GameCanvas.sceneAnimMasks[k][j1 / 64] & GameCanvas.bitOne << j1 % 64) != 0L) {
						GameCanvas.queueRelease(131072, j1);
					}
				}

				for (int k1 = 0; k1 < 71; k1++) {
					if ((GameCanvas.sceneImageMasks[k][k1 / 64] & GameCanvas.bitOne << k1 % 64) != 0L) {
						GameCanvas.queueRelease(917504, k1);
					}
				}

				GameCanvas.queueRelease(720896, k);
				GameCanvas.queueRelease(393216, k);
				GameCanvas.queueRelease(524288, k);
			}
			GameCanvas.current = -1;
		}
		// Images and animations are taken from the scene's masks.
		for (int i = 0; i < 37; i++) {
			if ((GameCanvas.sceneAnimMasks[sceneIndex][i / 64] & GameCanvas.bitOne << i % 64) != 0L) {
				GameCanvas.queueLoad(131072, i);
			}
		}

		for (int l = 0; l < 71; l++) {
			if ((GameCanvas.sceneImageMasks[sceneIndex][l / 64] & GameCanvas.bitOne << l % 64) != 0L) {
				GameCanvas.queueLoad(917504, l);
			}
		}
		GameCanvas.queueLoad(720896, sceneIndex);
		GameCanvas.queueLoad(393216, sceneIndex);
		GameCanvas.queueLoad(524288, sceneIndex);
		// current is set before the scene data is loaded.
		GameCanvas.current = sceneIndex;
		TextDialog.setMode(0);
	}

	/**
	 * Releases the previous cinema's resources, enters its scene if needed, queues the cinema's
	 * own resources and sets dialog mode 1.
	 */
	public static void enterCinema(int cinemaIndex, boolean sameScene) {
		if (GameCanvas.currentCinema != -1) {
			int k = GameCanvas.currentCinema;
			if (k != -1) {
				for (int j1 = 0; j1 < 37; j1++) {
					if ((GameCanvas.cinemaAnimMasks[k][j1 / 64] & GameCanvas.bitOne << j1 % 64) != 0L) {
						GameCanvas.queueRelease(131072, j1);
					}
				}

				for (int k1 = 0; k1 < 71; k1++) {
					if ((GameCanvas.cinemaImageMasks[k][k1 / 64] & GameCanvas.bitOne << k1 % 64) != 0L) {
						GameCanvas.queueRelease(917504, k1);
					}
				}

				GameCanvas.queueRelease(262144, k);
				GameCanvas.queueRelease(196608, k);
			}
			GameCanvas.currentCinema = -1;
		}
		// The cinema's scene is entered again only when it differs from the current one or
		// sameScene is false. Otherwise the map and scene data stay as they are.
		if (GameCanvas.cinemaScenes[cinemaIndex] != GameCanvas.current || !sameScene) {
			GameCanvas.enterScene(GameCanvas.cinemaScenes[cinemaIndex]);
		}
		// The cinema's masks are queued after the scene's, so duplicate keys are dropped.
		for (int i = 0; i < 37; i++) {
			if ((GameCanvas.cinemaAnimMasks[cinemaIndex][i / 64] & GameCanvas.bitOne << i % 64) != 0L) {
				GameCanvas.queueLoad(131072, i);
			}
		}

		for (int l = 0; l < 71; l++) {
			if ((GameCanvas.cinemaImageMasks[cinemaIndex][l / 64] & GameCanvas.bitOne << l % 64) != 0L) {
				GameCanvas.queueLoad(917504, l);
			}
		}

		GameCanvas.queueLoad(262144, cinemaIndex);
		GameCanvas.queueLoad(196608, cinemaIndex);
		GameCanvas.currentCinema = cinemaIndex;
		TextDialog.setMode(1);
	}

	public static int getCurrentScene() {
		return GameCanvas.current;
	}

	public static int getCurrentUiGroup() {
		return GameCanvas.currentUiGroup;
	}

	/**
	 * The main task list is followed by a short count and the extra tasks.
	 */
	private static void loadTasks() throws IOException {
		DataInputStream datainputstream;
		short count = (datainputstream = new DataInputStream(
				GameCanvas.openArchive("task", 0, true))).readShort();
		for (int i = 0; i < count; i++) {
			SpriteDataFile spritedatafile = SpriteDataFile
					.read(datainputstream);
			GameCanvas.tasks.addElement(spritedatafile);
		}

		// Extra tasks use the same record format as the main list.
		short extraCount = datainputstream.readShort();
		for (int j = 0; j < extraCount; j++) {
			SpriteDataFile spritedatafile1 = SpriteDataFile
					.read(datainputstream);
			GameCanvas.extraTasks.addElement(spritedatafile1);
		}
		GameCanvas.closeArchive(datainputstream);
	}

	/**
	 * A short count then UTF strings, loaded once at start.
	 */
	private static void loadTaskText() throws IOException {
		InputStream inputstream;
		GameCanvas.taskTexts = new String[StreamUtil.readShort((inputstream = GameCanvas.openArchive(
				"ttext", 0, true)))];
		DataInputStream datainputstream = new DataInputStream(inputstream);
		for (int i = 0; i < GameCanvas.taskTexts.length; i++) {
			GameCanvas.taskTexts[i] = datainputstream.readUTF();
		}
		GameCanvas.closeArchive(inputstream);
	}

	/**
	 * Ten slots, all -1, filled by checkTasksRun.
	 */
	private static void resetChoices() {
		taskSpriteIds = new int[10];
		for (int i = 0; i < taskSpriteIds.length; i++) {
			taskSpriteIds[i] = -1;
		}
		taskSpriteCount = 0;
	}

	/**
	 * Runs after each scene load and on script event 31; finds which not-done tasks the current
	 * scene can start.
	 */
	private static void checkTasksRun() {
		if (GameCanvas.tasks.isEmpty()) {
			return;
		}
		// The area is found again on every run; the last matching area task wins.
		GameCanvas.taskArea = null;
		GameCanvas.taskAreaIndex = -1;
		GameCanvas.taskCount = GameCanvas.tasks.size();
		// taskSteps is sized once from the task list; loading a save replaces it with the saved
		// count.
		if (GameCanvas.taskSteps == null) {
			GameCanvas.taskSteps = new int[GameCanvas.taskCount];
		}
		// 遍历任务
		for (int i = 0; i < GameCanvas.taskCount; i++) {
			// Task records are kept in tasks in index order, matching taskSteps.
			SpriteDataFile spritedatafile = (SpriteDataFile) GameCanvas.tasks
					.elementAt(i);
			// 任务是否执行结束了
			if (!GameCanvas.isTaskDone(i)) {
				if (GameCanvas.taskSteps[i] == 0) {
					// 任务没有开始
					for (int j = 0; j < spritedatafile.spriteData.length; j++) {
						int ai[] = spritedatafile.readSprite(j);
						// Trigger type 2 opens the cinema as soon as the scene matches and the
						// conditions hold.
						if (ai[1] == 2) {
							// 场景任务
							if (GameCanvas.current == ai[2]) {
								System.out.println("场景任务");
								if (canRunTask(spritedatafile)) {
									GameCanvas.screen.openCinema(
											spritedatafile.version, true);
									GameCanvas.taskSteps[i]++;
								}
							}
						} else if (ai[1] == 3) {
							// 区域任务
							int k3 = ai[3];
							int l3 = ai[4];
							int i4 = ai[5];
							int j4 = ai[6];
							if (GameCanvas.current == ai[2]) {
								System.out.println("任务编号是：" + i);
								System.out.println("范围坐标");
								System.out.println("x1=" + k3);
								System.out.println("y1=" + l3);
								System.out.println("x2=" + i4);
								System.out.println("y2=" + j4);
								// Area fields 3 to 6 give the bounds checked in checkTasks.
								if (canRunTask(spritedatafile)) {
									System.out.println("可以接受");
									GameCanvas.taskArea = new int[4];
									GameCanvas.taskArea[0] = k3;
									GameCanvas.taskArea[1] = l3;
									GameCanvas.taskArea[2] = i4;
									GameCanvas.taskArea[3] = j4;
									GameCanvas.taskAreaIndex = i;
								} else {
									System.out.println("不可以接受");
								}
							}
						} else if (ai[1] == 0 && ai[2] == GameCanvas.current
								&& canRunTask(spritedatafile)) {
							// 精灵任务
							int k4 = ai[3];
							System.out.println("查找有任务得精灵");
							// Sprite triggers record the element index, up to 10 of them, for
							// isTaskPending.
							if (GameCanvas.taskSpriteCount < GameCanvas.taskSpriteIds.length) {
								GameCanvas.taskSpriteIds[GameCanvas.taskSpriteCount] = k4;
								GameCanvas.taskSpriteCount++;
							}
						}
					}
				} else {
					// An in-progress task advances a step here.
					GameCanvas.taskSteps[i]++;
					System.out.println("进行中的任务");
				}
				// Animation data of each not-done task is read on every run.
				for (int l = 0; l < spritedatafile.animationData.length; l++) {
					spritedatafile.readAnimation(l);
				}
			}
		}
	}

	/**
	 * Task progress in taskSteps: 0 means not started. A value k from 1 to layerFrames.length means
	 * layer k-1 holds the current triggers. Any larger value means done. Example: with three
	 * layers, 1 to 3 are in progress and 4 is done.
	 */
	public static boolean isTaskDone(int i) {
		SpriteDataFile spritedatafile = (SpriteDataFile) GameCanvas.tasks
				.elementAt(i);
		if (GameCanvas.taskSteps[i] > spritedatafile.layerFrames.length) {
			return true;
		}
		return false;
	}

	/**
	 * Each event is a pair of a GameStateStore slot and a required value; all must match, and an
	 * empty list always passes.
	 */
	private static boolean canRunTask(SpriteDataFile spritedatafile) {
		int i = spritedatafile.eventData.length;
		if (i == 0) {
			return true;
		}
		// Unreadable event data fails the check.
		for (int j = 0; j < i; j++) {
			int ai[] = spritedatafile.readEvent(j);
			if (ai == null) {
				System.out.println("数据错误");
				return false;
			}
			// The first mismatch fails the check.
			int k = GameStateStore.getNumber(ai[0]);
			if (k != ai[1]) {
				System.out.println("条件" + j + "没有达成");
				System.out.println("现在是:" + k);
				System.out.println("需要是：" + ai[1]);
				return false;
			}
		}
		return true;
	}

	/**
	 * Commands share one buffer in bands: plain ids as given, queueScene adds 1000, and
	 * cinemas add 2000. The bands stay apart only while each id is below 1000.
	 */
	public static void queueCinema(int i) {
		GameCanvas.postCommand(i + 2000);
	}

	public static void queueScene(int i) {
		if (i < 0) {
			return;
		}
		GameCanvas.postCommand(i + 1000);
	}

	/**
	 * Menu commands use plain ids with no offset.
	 */
	public static void queueMenu(int i) {
		GameCanvas.postCommand(i);
	}

	/**
	 * -1 unless key map 8 is active, otherwise its overlay's cursor.
	 */
	public static int getSelectedSlot() {
		if (GameCanvas.screen.getKeyMap().getIndex() != 8) {
			return -1;
		}
		return GameCanvas.screen.getKeyMap().getOverlay().getCursor();
	}

	/**
	 * 保存rms游戏存档
	 * 
	 * @param i
	 *            存档编号
	 */
	public static void saveGame(int i) {
		// Save layout, read back in this order by loadGame: exists flag, time text, task count and
		// steps, current scene, scene data length and bytes, two ints and five bytes of
		// GameStateStore, then the choose, opened and finished flags each preceded by a count, and
		// finally the current music.
		String s = GameCanvas.recordName + i;
		try {
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(
					bytearrayoutputstream);
			// The slot is marked as existing before the record is written.
			GameCanvas.saveExist[i] = true;
			// 是否有存储数据
			dataoutputstream.writeBoolean(true);
			// Only day, hour and minute enter the date text.
			long timeMillis = System.currentTimeMillis();
			int year = GameCanvas.getTimeField(timeMillis, Calendar.YEAR);
			int month = GameCanvas.getTimeField(timeMillis, Calendar.MONTH);
			int day = GameCanvas.getTimeField(timeMillis, Calendar.DAY_OF_MONTH);
			int hour = GameCanvas.getTimeField(timeMillis, Calendar.HOUR_OF_DAY);
			int minute = GameCanvas.getTimeField(timeMillis, Calendar.MINUTE);
			String timestr = day + "日" + hour + "时" + minute + "分";
			GameCanvas.saveDates[i] = timestr;
			// 写入时间
			dataoutputstream.writeUTF(timestr);
			// 任务数量
			dataoutputstream.writeInt(GameCanvas.taskCount);
			// 保存每个任务的执行步骤
			for (int i1 = 0; i1 < GameCanvas.taskCount; i1++) {
				dataoutputstream.writeInt(GameCanvas.taskSteps[i1]);
			}
			// 当前场景
			dataoutputstream.writeInt(GameCanvas.current);
			// 当前场景数据长度
			dataoutputstream.writeInt(GameCanvas.sceneData.length);
			// Live sprite states are written into sceneData before its bytes are saved.
			GameCanvas.saveSpriteStates();
			dataoutputstream.write(GameCanvas.sceneData);
			dataoutputstream.writeInt(GameStateStore.primaryCount);
			dataoutputstream.writeInt(GameStateStore.secondaryCount);
			dataoutputstream.writeByte(GameStateStore.flagOne);
			dataoutputstream.writeByte(GameStateStore.flagTwo);
			dataoutputstream.writeByte(GameStateStore.flagThree);
			dataoutputstream.writeByte(GameStateStore.flagFour);
			dataoutputstream.writeByte(GameStateStore.flagFive);
			dataoutputstream.writeInt(GameCanvas.choose.length);
			for (int j1 = 0; j1 < GameCanvas.choose.length; j1++) {
				dataoutputstream.writeBoolean(GameCanvas.choose[j1]);
			}

			dataoutputstream.writeInt(GameCanvas.openedFlags.length);
			for (int k1 = 0; k1 < GameCanvas.openedFlags.length; k1++) {
				dataoutputstream.writeBoolean(GameCanvas.openedFlags[k1]);
			}

			dataoutputstream.writeInt(GameCanvas.finishedFlags.length);
			for (int l1 = 0; l1 < GameCanvas.finishedFlags.length; l1++) {
				dataoutputstream.writeBoolean(GameCanvas.finishedFlags[l1]);
			}

			dataoutputstream.writeInt(GameCanvas.currentMusic);
			// The record is stored under recordName followed by the slot number.
			StreamUtil.saveRecord(s, bytearrayoutputstream.toByteArray());
			dataoutputstream.flush();
			dataoutputstream.close();
			bytearrayoutputstream.close();
		} catch (Exception exception) {
			System.out.println("write record error");
			exception.printStackTrace();
		}
	}

	/**
	 * With flag true only the exists flag and date are read; otherwise progress, scene bytes and
	 * flags are restored and the music restarted.
	 */
	public static void loadGame(int i, boolean flag) {
		System.out.println("choose=" + i);
		String s = GameCanvas.recordName + i;
		try {
			// 读取存档的字节
			byte[] record = StreamUtil.loadRecord(s);
			if (record != null) {
				ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
						record);
				DataInputStream datainputstream = new DataInputStream(
						bytearrayinputstream);
				// A missing record leaves the slot's fields as they were.
				GameCanvas.saveExist[i] = datainputstream.readBoolean();
				GameCanvas.saveDates[i] = datainputstream.readUTF();
				// 只读取存档信息时不恢复进度
				if (!flag) {
					// Flags are reset first, so entries not in the record keep their initial
					// values.
					GameCanvas.initOpenedFlags();
					GameCanvas.initFinishedFlags();
					// 任务数量
					GameCanvas.taskSteps = new int[GameCanvas.taskCount = datainputstream
							.readInt()];
					for (int j = 0; j < GameCanvas.taskCount; j++) {
						GameCanvas.taskSteps[j] = datainputstream.readInt();
					}
					// 哪个场景
					GameCanvas.current = datainputstream.readInt();
					// 场景数据长度
					int k = datainputstream.readInt();
					// loadScene uses these bytes instead of the archive when loadingSave is set.
					System.out.println("size=" + k);
					// A length of 0 keeps the current sceneData.
					if (k > 0) {
						GameCanvas.sceneData = new byte[k];
						datainputstream.read(GameCanvas.sceneData, 0, k);
					}
					GameStateStore.primaryCount = datainputstream.readInt();
					GameStateStore.secondaryCount = datainputstream.readInt();
					GameStateStore.flagOne = datainputstream.readByte();
					GameStateStore.flagTwo = datainputstream.readByte();
					GameStateStore.flagThree = datainputstream.readByte();
					GameStateStore.flagFour = datainputstream.readByte();
					GameStateStore.flagFive = datainputstream.readByte();
					// The choose array takes the saved length.
					GameCanvas.choose = new boolean[datainputstream.readInt()];
					for (int l = 0; l < GameCanvas.choose.length; l++) {
						GameCanvas.choose[l] = datainputstream.readBoolean();
					}

					int i1 = datainputstream.readInt();
					for (int j1 = 0; j1 < i1; j1++) {
						GameCanvas.openedFlags[j1] = datainputstream.readBoolean();
					}

					int k1 = datainputstream.readInt();
					for (int l1 = 0; l1 < k1; l1++) {
						GameCanvas.finishedFlags[l1] = datainputstream.readBoolean();
					}

					// Music is restarted only if the player is enabled.
					GameCanvas.currentMusic = datainputstream.readInt();
					if (MusicPlayer.isEnabled()) {
						GameCanvas.playSound(GameCanvas.currentMusic, -1);
					}
				}
				datainputstream.close();
				bytearrayinputstream.close();
			}
		} catch (Exception exception) {
			System.out.println("read record error");
			exception.printStackTrace();
		}
	}

	/**
	 * 取得东八区时间的日历字段，月份从1开始
	 * 
	 * @param l
	 *            时间毫秒数
	 * @param i
	 *            日历字段
	 * @return 字段值，失败时返回-1
	 */
	private static int getTimeField(long l, int i) {
		// Uses the GMT+8 zone; -1 is returned if the calendar or the field fails.
		Date date = new Date(l);
		Calendar calendar = Calendar.getInstance(TimeZone
				.getTimeZone("GMT+8:00"));
		if (calendar == null) {
			return -1;
		}
		calendar.setTime(date);
		try {
			int j = calendar.get(i);
			// Calendar months start at 0, so January becomes 1.
			if (i == Calendar.MONTH) {
				return j + 1;
			} else {
				return j;
			}
		} catch (Exception exception) {
		}
		return -1;
	}

	/**
	 * Called during paint; the overlay ends on the first call after its timer reaches 0.
	 */
	public static void drawOverlay() {
		if (GameCanvas.overlayActive) {
			if (GameCanvas.overlayTimer <= 0) {
				GameCanvas.overlayActive = false;
				return;
			}
			// Clears the screen to black before drawing the image at its anchor.
			StreamUtil.resetClip(GameCanvas.graphics);
			GameCanvas.graphics.setColor(0);
			GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth,
					GameCanvas.screenHeight);
			GraphicsUtil.drawImageRegion(GameCanvas.overlayX, GameCanvas.overlayY,
					GameCanvas.getImage(GameCanvas.overlayImage),
					GameCanvas.graphics, GameCanvas.overlayAnchor);
		}
	}

	/**
	 * sceneTimer is also written by updateInput when the music restarts.
	 */
	public static void setSceneTimer(int i) {
		GameCanvas.sceneTimer = i;
	}

	public static int getSceneTimer() {
		return GameCanvas.sceneTimer;
	}

	/**
	 * 精灵是否带有可接受的任务
	 * 
	 * @param sprite
	 * @return boolean
	 */
	public static boolean isTaskPending(Character sprite) {
		// Compares the sprite's layer with the element indexes checkTasksRun recorded; empty slots
		// hold -1.
		for (int i = 0; i < GameCanvas.taskSpriteIds.length; i++) {
			if (sprite.layer == GameCanvas.taskSpriteIds[i]) {
				return true;
			}
		}
		return false;
	}
}
