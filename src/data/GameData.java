import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes the game data that the MIDlet loads, in exactly the layouts that GameCanvas's loaders
 * read: the *.bin archives, the MIDI tracks in sound.bin and solid-colour placeholder PNGs. Run by
 * the Maven build as "java src/data/GameData.java <classes folder>".
 */
public class GameData {
    static File out;

    /** Big-endian record writer. */
    static class Rec extends DataOutputStream {
        Rec() { super(new ByteArrayOutputStream()); }
        byte[] bytes() { return ((ByteArrayOutputStream) out).toByteArray(); }
        Rec b(int... v) throws IOException { for (int x : v) writeByte(x); return this; }
        Rec s(int... v) throws IOException { for (int x : v) writeShort(x); return this; }
        Rec i(int... v) throws IOException { for (int x : v) writeInt(x); return this; }
        Rec l(long... v) throws IOException { for (long x : v) writeLong(x); return this; }
        Rec u(String... v) throws IOException { for (String x : v) writeUTF(x); return this; }
        Rec a(byte[] v) throws IOException { write(v); return this; }
        /** A short length followed by the bytes. */
        Rec sized(byte[] v) throws IOException { writeShort(v.length); write(v); return this; }
    }

    // Scene layout: the hero, a character that offers task 2, and two doors.
    static final int SHIP = 0, DECK = 7, STERN = 15;
    static final int HERO = 0, NPC = 2, DOOR = 27, PORTRAIT = 30, HINT = 33;

    public static void main(String[] args) throws Exception {
        out = new File(args[0]);
        out.mkdirs();
        images();
        writeArchive("img", imageTable());
        writeArchive("mod", modules());
        writeArchive("anim", animations());
        writeArchive("addi", table());
        writeArchive("map", map());
        writeArchive("scn", scenes());
        writeArchive("str", repeat(19, new Rec().b(0).bytes()));
        writeArchive("cinema", cinemas());
        writeArchive("ctext", cinemaTexts());
        writeArchive("task", tasks());
        writeArchive("ttext", texts("", "", "和服务生谈谈", "到甲板看看", "", "", "船尾的秘密"));
        writeArchive("human", humans());
        writeArchive("sound", midi(60, 64, 67, 72), midi(72, 67, 64, 60));
        writeArchive("ui", ui());
        writeArchive("utext", uiTexts());
    }

    /** Archive layout: a short entry count, one cumulative end offset per entry, the bodies. */
    static void writeArchive(String name, byte[]... entries) throws IOException {
        Rec r = new Rec().s(entries.length);
        int end = 0;
        for (byte[] e : entries) r.i(end += e.length);
        for (byte[] e : entries) r.a(e);
        try (FileOutputStream f = new FileOutputStream(new File(out, name + ".bin"))) {
            f.write(r.bytes());
        }
    }

    static byte[][] repeat(int n, byte[] e) {
        byte[][] all = new byte[n][];
        for (int i = 0; i < n; i++) all[i] = e;
        return all;
    }

    static long[] mask(int... bits) {
        long[] m = new long[2];
        for (int b : bits) m[b / 64] |= 1L << (b % 64);
        return m;
    }

    // ---- images ----

    static void png(String name, int w, int h, int rgb) throws IOException {
        strip(name, w, h, false, rgb);
    }

    /** Tiles or frames of one size, side by side (vertical) in the given colours. */
    static void strip(String name, int w, int h, boolean vertical, int... rgb) throws IOException {
        BufferedImage img = new BufferedImage(vertical ? w : w * rgb.length, vertical ? h * rgb.length : h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        for (int k = 0; k < rgb.length; k++) {
            g.setColor(new Color(rgb[k]));
            g.fillRect(vertical ? 0 : k * w, vertical ? k * h : 0, w, h);
        }
        g.dispose();
        ImageIO.write(img, "png", new File(out, name));
    }

    static void images() throws IOException {
        strip("i0.png", 16, 16, false, 0x707070, 0x303030, 0x008080);   // floor, wall, trigger
        png("i1.png", 16, 16, 0x000000);                                // second layer sheet
        png("i2.png", 16, 24, 0x3050e0);                                // hero
        png("i3.png", 16, 24, 0x30a040);                                // character with a task
        png("i4.png", 16, 16, 0x8b5a2b);                                // door
        png("i5.png", 40, 48, 0xe0b080);                                // portrait
        png("i6.png", 8, 8, 0xffffff);                                  // dialog hint
        png("i7.png", 100, 60, 0x404080);                               // script overlay picture
        png("i31.png", 10, 10, 0xffd000);                               // menu cursor
        png("i42.png", 240, 320, 0x102040);                             // title background
        png("i65.png", 24, 6, 0x202020);                                // shadow
        strip("i68.png", 100, 8, true, 0xffffff, 0x606060);             // progress: full, empty
        png("i69.png", 120, 40, 0x204060);                              // loading frame
        strip("i70.png", 20, 20, true, 0xff0000, 0xff8000, 0xffff00, 0x00ff00, 0x0000ff, 0x8000ff);
        // The task marker is a paletted PNG; image 67 is the same file, its palette patched on loading.
        BufferedImage m = new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_BINARY,
                new IndexColorModel(1, 2, new byte[] {(byte) 0xff, 0}, new byte[] {0, 0}, new byte[] {0, 0}));
        ImageIO.write(m, "png", new File(out, "i66.png"));
        ImageIO.write(m, "png", new File(out, "i67.png"));
        String[] splash = {"logo0", "logo1", "logo2", "logo3", "logo4", "logo5", "logo51", "logo52"};
        for (String s : splash) png(s + ".png", 24, 24, 0xc0c0ff);
        png("lbg.png", 176, 160, 0x000040);
        png("gameLogo.png", 120, 40, 0xc08000);
        png("exit.png", 100, 60, 0x303030);
        for (int i = 0; i < 10; i++) png("touxiang_" + i + ".png", 24, 24, 0x406080 + i * 0x101000);
    }

    static final byte[] PATCH = {(byte) 0xff, (byte) 0xd0, 0};

    /** img.bin: per image the PNG number (high byte) and palette patch + 1 (low byte), then the patches. */
    static byte[] imageTable() throws IOException {
        Rec r = new Rec().s(71);
        for (int i = 0; i < 71; i++) {
            boolean own = i <= 7 || i == 31 || i == 42 || i == 65 || i == 66 || (i >= 68 && i <= 70);
            r.s(i == 67 ? 67 << 8 | 1 : own ? i << 8 : 0);
        }
        return r.s(1).sized(PATCH).bytes();
    }

    /** mod.bin: module groups of x, y, width, height rectangles. */
    static byte[] modules() throws IOException {
        return new Rec().s(4).s(1, 0, 0, 16, 24).s(1, 0, 0, 16, 16).s(1, 0, 0, 40, 48).s(1, 0, 0, 8, 8).bytes();
    }

    // ---- animations ----

    /**
     * One part (module group, default image), one frame drawing it at (x, y) with the given
     * hitbox, and one single-frame action per velocity pair; each action loops on itself.
     */
    static byte[] anim(int group, int image, int x, int y, int w, int h, int[] hit, int... vel) throws IOException {
        Rec r = new Rec().b(1).s(group, image);
        r.s(1).b(1).s(0, 0, 0, x, y).b(hit).s(x, y, w, h).b(hit);
        r.s(vel.length / 2);
        for (int k = 0; k < vel.length / 2; k++) {
            r.b(1).s(0, 4).b(vel[2 * k], vel[2 * k + 1], 0, 0, k, 0, 0).s(x, y, w, h);
        }
        return r.bytes();
    }

    static byte[][] animations() throws IOException {
        byte[][] a = repeat(37, new Rec().b(0).s(0).s(0).bytes());
        int[] body = {-6, -6, 6, 0};
        // stand, run and walk, each facing up, left, down, right
        a[HERO] = anim(0, 2, -8, -24, 16, 24, body,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, -4, -4, 0, 0, 4, 4, 0,
                0, -2, -2, 0, 0, 2, 2, 0);
        a[NPC] = anim(0, 3, -8, -24, 16, 24, body, 0, 0);
        a[DOOR] = anim(1, 4, -8, -16, 16, 16, new int[] {-8, -16, 8, 0}, 0, 0);
        a[PORTRAIT] = anim(2, 5, 0, 0, 40, 48, new int[4], 0, 0);
        a[HINT] = anim(3, 6, 0, 0, 8, 8, new int[4], 0, 0);
        return a;
    }

    // ---- scenes, map, tasks ----

    static byte[] table() throws IOException {
        Rec r = new Rec().b(0, 2, 1);
        long[] sceneImages = mask(0, 1, 2, 3, 4, 65, 66, 67);
        for (int s = 0; s < 19; s++) {
            r.l(sceneImages).l(1L << HERO | 1L << NPC | 1L << DOOR).s(0, 0, 1);
        }
        for (int c = 0; c < 97; c++) {
            r.s(c == 2 ? DECK : c == 4 ? STERN : SHIP).l(mask(5, 6, 7)).l(1L << PORTRAIT | 1L << HINT);
        }
        // UI entries: group << 16 | index in the group
        int[] ui = new int[23];
        ui[5] = 1;
        ui[9] = 2;
        ui[8] = 1 << 16;
        ui[12] = 2 << 16;
        ui[2] = 3 << 16;
        ui[3] = 3 << 16 | 1;
        ui[4] = 3 << 16 | 2;
        ui[7] = 3 << 16 | 3;
        ui[10] = 3 << 16 | 4;
        ui[11] = 3 << 16 | 5;
        r.i(ui);
        r.l(mask(31, 42)).l(0);
        for (int g = 1; g < 4; g++) r.l(mask(31)).l(0);
        return r.bytes();
    }

    /**
     * A 20 x 16 room of 16-pixel tiles walled round, with trigger tiles inside each edge: left
     * (type 4), right (3), top (5) and bottom (6). The second layer is empty.
     */
    static byte[] map() throws IOException {
        Rec r = new Rec().b(0).s(20, 16, 16, 16);
        for (int row = 0; row < 16; row++) {
            for (int col = 0; col < 20; col++) {
                int type = 0;
                if (row == 0 || row == 15 || col == 0 || col == 19) type = 2;
                else if (row >= 6 && row <= 9 && col == 1) type = 4;
                else if (row >= 6 && row <= 9 && col == 18) type = 3;
                else if (col >= 15 && col <= 16 && row == 1) type = 5;
                else if (col >= 15 && col <= 16 && row == 14) type = 6;
                int tile = type == 0 ? 0 : type == 2 ? 1 : 2;
                r.i(type << 20 | 0x3fc00 | tile);
            }
        }
        return r.bytes();
    }

    /** A scene element as Character.loadFromBytes reads it. */
    static byte[] element(int kind, int state, int x, int y, int image, int... extra) throws IOException {
        Rec r = new Rec().b(kind, state, 8, extra.length * 2).s(x, y, x - 8, y - 24, x + 8, y).s(extra).s(image).s(0);
        return new Rec().sized(r.bytes()).bytes();
    }

    static byte[][] scenes() throws IOException {
        // door extra data: event, target scene, task text (-1 for none)
        byte[] ship = new Rec().s(4).a(element(HERO, 2, 64, 128, 2)).a(element(NPC, 0, 160, 112, 3))
                .a(element(DOOR, 0, 120, 40, 4, -1, DECK, -1)).a(element(DOOR, 0, 200, 40, 4, -1, -1, 6)).bytes();
        byte[] deck = new Rec().s(2).a(element(HERO, 2, 64, 128, 2)).a(element(DOOR, 0, 120, 40, 4, -1, SHIP, -1)).bytes();
        byte[][] all = repeat(19, ship);
        all[DECK] = deck;
        return all;
    }

    /** A task record as SpriteDataFile.read reads it; each record is a short length and its bytes. */
    static byte[] task(int cinema, byte[][] sprites, byte[][] events, int[] layerCinemas, byte[] layerTrigger) throws IOException {
        Rec r = new Rec().s(0, cinema).b(0).s(0, 0, 0, 0).b(sprites.length);
        for (byte[] s : sprites) r.sized(s);
        r.b(0).b(events.length);
        for (byte[] e : events) r.sized(e);
        r.b(layerCinemas.length);
        for (int c : layerCinemas) r.s(0, c, 0).b(1).sized(layerTrigger).b(0);
        return r.bytes();
    }

    static byte[] tasks() throws IOException {
        byte[] empty = task(0, new byte[0][], new byte[0][], new int[0], null);
        byte[] talk = new Rec().b(0).s(0, 0, SHIP, 1).bytes();
        Rec r = new Rec().s(51);
        for (int t = 0; t < 51; t++) {
            if (t == 2) {
                // starts at the character once GameStateStore slot 2 holds 1; its last step is
                // another talk that opens cinema 5
                r.a(task(1, new byte[][] {talk}, new byte[][] {new Rec().b(0).s(3, 0, 2).b(1).bytes()},
                        new int[] {-1, -1, 5}, talk));
            } else if (t == 3) {
                r.a(task(2, new byte[][] {new Rec().b(0).s(3, 0, DECK, 200, 80, 290, 200).bytes()}, new byte[0][], new int[0], null));
            } else if (t == 6) {
                r.a(task(4, new byte[][] {new Rec().b(0).s(2, 0, STERN).bytes()}, new byte[0][], new int[0], null));
            } else {
                r.a(empty);
            }
        }
        return r.s(0).bytes();
    }

    static byte[] humans() throws IOException {
        Rec r = new Rec();
        for (int i = 0; i < 47; i++) r.s(4, PORTRAIT, 0);
        return r.bytes();
    }

    // ---- cinemas ----

    /** A script step: start frame, events, then sprite events (each a sprite id and its action). */
    static byte[] step(int frame, byte[] events, int eventCount, byte[] spriteEvents, int spriteEventCount) throws IOException {
        byte[] body = new Rec().b(eventCount).a(events).b(spriteEventCount).a(spriteEvents).bytes();
        return new Rec().s(body.length + 2, frame).a(body).bytes();
    }

    static byte[] script(byte[]... steps) throws IOException {
        Rec r = new Rec().b(0).s(steps.length);
        for (byte[] s : steps) r.a(s);
        return r.bytes();
    }

    static final byte[] NONE = new byte[0];

    static byte[] say(int speaker, int text) throws IOException { return new Rec().b(0, speaker).s(text).bytes(); }

    static byte[][] cinemas() throws IOException {
        byte[][] c = repeat(97, script(step(0, new Rec().b(15).bytes(), 1, NONE, 0)));
        int extra = 10000;
        c[0] = script(
                step(0, new Rec().a(say(0, 0)).b(10).s(0).b(-1).bytes(), 2, NONE, 0),
                // a script sprite, an overlay picture, effects, shake and vibration
                step(1, new Rec().b(1).s(extra).b(NPC, 0).s(120, 100)
                        .b(2).s(7, 38, 80).b(0, 0, 0, 4).bytes(), 2, NONE, 0),
                step(2, new Rec().b(5, 2, 6, 0, 0).b(6).s(10, 10, -1, 20).i(0xff0000).b(1)
                        .b(7, 8, 10, 0, 1, 0).b(8, 2).b(9).i(200).bytes(), 5, NONE, 0),
                step(3, new Rec().b(12).s(200, 120).b(0).s(16).b(14, 1).bytes(), 2, NONE, 0),
                // GameStateStore: slot 2 = 1 (task 2's condition), slot 0 and slot 1 as ints
                step(4, new Rec().b(14, 0).b(19).s(2).b(1).b(27).s(0).i(5).b(28).s(1).i(2).b(22).s(0, 0).bytes(), 5, NONE, 0),
                step(5, new Rec().b(30, 0).b(29, 2).b(32, 1).b(33, 1).b(31).bytes(), 5, NONE, 0),
                step(6, new Rec().b(13, 2).bytes(), 1, NONE, 0),
                step(7, NONE, 0, new Rec().s(extra).b(6).s(140, 110).s(extra).b(10, 0).s(extra).b(1, 0)
                        .s(extra).b(2, 8).s(extra).b(3).s(3, -1, -1, -1, -1).s(extra).b(9, 1, 0)
                        .s(extra).b(7, 1, 0).s(extra).b(8, 0, 0).bytes(), 8),
                step(8, NONE, 0, new Rec().s(extra).b(0, 1).s(1).bytes(), 1),
                step(9, NONE, 0, new Rec().s(extra).b(5, 0).s(1).b(11, 0, 0).s(0).b(4, 1).s(16).s(0).b(12).bytes(), 4),
                step(10, new Rec().b(18).s(3013).bytes(), 1, NONE, 0),
                step(11, say(2, 2), 1, NONE, 0),
                step(12, new Rec().b(15).bytes(), 1, NONE, 0));
        // task 2 starts: a clue, a story entry, then cinema 3
        c[1] = script(step(0, say(1, 0), 1, NONE, 0),
                step(1, new Rec().b(33, 2).b(32, 2).b(17).s(3).bytes(), 3, NONE, 0));
        // the area task on the deck, back to the first scene
        c[2] = script(step(0, say(0, 0), 1, NONE, 0),
                step(1, new Rec().b(33, 3).b(32, 3).b(16).s(SHIP).bytes(), 3, NONE, 0));
        c[3] = c[5] = c[6] = script(step(0, say(1, 0), 1, NONE, 0), step(1, new Rec().b(15).bytes(), 1, NONE, 0));
        // the scene task at the stern ends the story: back to the title menu
        c[4] = script(step(0, say(3, 0), 1, NONE, 0),
                step(1, new Rec().b(33, 4).b(32, 4).b(34).bytes(), 3, NONE, 0));
        return c;
    }

    static byte[][] cinemaTexts() throws IOException {
        byte[][] t = repeat(97, texts());
        t[0] = texts("好友董磊邀请我来游轮上参加他的婚礼。", "欢迎登船！有事请找我。", "先四处走走看看吧。");
        t[1] = texts("新娘的房间好像出了点事。");
        t[2] = texts("甲板上风很大。");
        t[3] = texts("我这就过去看看。");
        t[4] = texts("船尾的秘密揭开了。");
        t[5] = texts("谢谢你的帮助。");
        t[6] = texts("门锁着，里面没有人。");
        return t;
    }

    // ---- menus ----

    /**
     * A menu as PipeGameScreen.handleCommand reads it: soft-key texts, key bindings (bit, action,
     * -1 for the chosen item's kind), list flags, item defaults, then items of text and kind.
     */
    static byte[] menu(int left, int right, int[] bindings, int[] flags, int[] defaults, int... items) throws IOException {
        Rec r = new Rec().b(0, 1).s(left, right, -1).b(bindings.length / 2);
        for (int k = 0; k < bindings.length; k += 2) r.b(bindings[k]).s(bindings[k + 1]);
        r.b(flags.length / 2).i(flags).b(defaults.length / 2).i(defaults);
        r.s(-1, -1, -1, -1).b(0, 0).b(items.length / 2);
        for (int k = 0; k < items.length; k += 2) r.s(items[k], -1, -1, items[k + 1]).b(0, 0);
        return new Rec().sized(r.bytes()).bytes();
    }

    static final int[] CHOOSE = {0, -1, 2, -1};

    static byte[][] ui() throws IOException {
        int[] tight = {12, 2, 13, 2};
        int[] top = {6, 1, 1, 0, 2, 0, 14, 0};
        int[] back = {1, 3009};
        byte[] title = new Rec().s(3).a(menu(0, 2, new int[] {0, -1, 2, -1, 1, 9}, new int[] {13, 0}, tight,
                        3, 3000, 4, 8, 5, 5, 6, 3016, 7, 3017, 8, 3019, 9, 9))
                // settings: names right-aligned in a left half that ends at the centre, where drawStatus writes the mark
                .a(menu(-1, 1, back, new int[] {3, 120, 8, 64}, new int[] {10, 0, 14, 2}, 10, 5, 11, 5))
                .a(menu(0, 1, new int[] {0, -1, 2, -1, 1, 3009}, new int[0], new int[0], 12, 3004)).bytes();
        byte[] save = new Rec().s(1).a(menu(0, 1, new int[] {0, -1, 2, -1, 1, 3009}, new int[0], new int[0],
                2, 3012, 2, 3012, 2, 3012)).bytes();
        byte[] chart = new Rec().s(1).a(menu(0, 1, CHOOSE, new int[] {6, 1, 1, 0, 2, 0, 3, 90, 14, 0}, new int[0], 2, 3014)).bytes();
        Rec game = new Rec().s(6);
        game.a(menu(-1, 1, new int[0], top, tight, 23, 0, 24, 0, 25, 0));
        game.a(menu(-1, 1, new int[0], top, tight, 26, 0, 27, 0, 28, 0));
        game.a(menu(-1, 1, new int[0], top, tight, 29, 0, 30, 0, 31, 0, 32, 0, 33, 0, 34, 0, 35, 0));
        game.a(menu(0, 1, CHOOSE, new int[0], tight, 2, 3008, 3, 8, 4, 5002, 5, 5, 6, 12, 7, 3011, 8, 10));
        game.a(menu(0, 1, new int[] {0, -1, 2, -1, 1, 3009}, new int[0], new int[0], 9, 3004));
        int[] scenes = new int[26];
        for (int k = 0; k < 13; k++) {
            scenes[2 * k] = 10 + k;
            scenes[2 * k + 1] = 3015;
        }
        game.a(menu(0, 1, CHOOSE, new int[0], tight, scenes));
        return new byte[][] {title, save, chart, game.bytes()};
    }

    /** A short count, then the strings. */
    static byte[] texts(String... t) throws IOException { return new Rec().s(t.length).u(t).bytes(); }

    static byte[][] uiTexts() throws IOException {
        return new byte[][] {
            texts("确定", "返回", "退出", "开始游戏", "读取进度", "游戏设置", "开启音乐", "关闭音乐",
                    "更多游戏", "退出游戏", "震动", "音乐", "确认退出"),
            // a slot's label is blank: drawStatus writes its time or 无记录 there
            texts("确定", "返回", " "),
            texts("确定", "返回", "人物关系"),
            texts("确定", "返回", "继续游戏", "保存进度", "记事本", "游戏设置", "人物关系", "返回标题",
                    "退出游戏", "确认退出", "客房", "大厅", "船尾", "甲板", "餐厅", "走廊", "舞厅", "厨房", "酒吧",
                    "储物室", "空调室", "船长室", "浴室", "登船", "尖刀", "奶油", "婚礼", "贝壳", "尖叫",
                    "柳飞云", "李晓峰", "董磊", "苏静静", "朱迪", "肖扬", "韩菲菲"),
        };
    }

    // ---- music ----

    /** A format-0 standard MIDI file playing the notes as quarter-second steps. */
    static byte[] midi(int... notes) throws IOException {
        Rec t = new Rec().b(0, 0xc0, 0);
        for (int n : notes) t.b(0, 0x90, n, 0x60).b(48, 0x80, n, 0);
        t.b(0, 0xff, 0x2f, 0);
        byte[] track = t.bytes();
        return new Rec().b('M', 'T', 'h', 'd').i(6).s(0, 1, 96).b('M', 'T', 'r', 'k').i(track.length).a(track).bytes();
    }
}
