/*
 * Static helpers for resource and storage input and for simple drawing. The int, short and long
 * stream readers fill one shared eight-byte buffer and decode it big-endian with the same
 * byte-array decoders callers use on loaded data, turning exceptions into -1. Images load from the
 * resource root, optionally with a PNG palette replaced and its checksum rewritten before
 * decoding. Byte arrays persist as record 1 of a named record store, and the drawing helpers reset
 * the clip to the full GameCanvas screen before framing a box.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import mobile.GameCanvas;

public final class StreamUtil {
    /**
     * Scratch space for readInt, readShort and readLong; eight bytes fits the longest read, and
     * concurrent callers would overwrite each other's bytes.
     */
    private static byte[] buffer = new byte[8];

    static {
        Random random;
        random = new Random();
    }

    /**
     * A path that does not start with a slash gets one so it resolves from the resource root:
     * "img/a.png" becomes "/img/a.png". Any failure is logged and returns null, so callers must
     * handle a missing image.
     */
    public static Image loadImage(String path) {
        try {
            if (path.indexOf("/") != 0) {
                path = new StringBuffer().append("/").append(path).toString();
            }
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("error at ").append(path).toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the whole resource into memory one byte at a time, patches the palette bytes in place
     * and decodes the changed bytes; returns null on any exception or on a palette length that is
     * not a multiple of three.
     */
    public static Image loadPatchedImage(String path, byte[] replacement) {
        try {
            InputStream resourceStream = StreamUtil.class.getResourceAsStream(path);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int read;
            while ((read = resourceStream.read()) != -1) {
                byteArrayOutputStream.write(read);
            }
            resourceStream.close();
            byte[] data = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            // Walks the PNG chunks, overwriting the PLTE palette data, until IEND
            int offset = 8;
            // Chunks begin after the eight-byte PNG signature; each is a four-byte length, a
            // four-byte type, the data and a four-byte CRC, which is why the offset later advances
            // by the length plus 12.
            int chunkLength;
            int chunkType;
            do {
                chunkLength = intAt(data, offset);
                switch (chunkType = intAt(data, offset + 4)) {
                    // Palette entries are three bytes each, so a length not divisible by three is
                    // refused with null rather than patched.
                    case 1347179589: {
                        if (chunkLength % 3 != 0) {
                            return null;
                        }
                        // Only replacement.length bytes of chunk data are overwritten; a shorter
                        // replacement leaves the later palette entries as they were.
                        System.arraycopy(replacement, 0, data, offset + 8, replacement.length);
                        // The chunk's CRC-32, over its type and data, is computed anew for the
                        // patched palette, as decoders that check it would otherwise refuse it.
                        int crc = -1;
                        for (int i = offset + 4; i < offset + 8 + chunkLength; ++i) {
                            crc ^= data[i] & 255;
                            for (int bit = 0; bit < 8; ++bit) {
                                // Bitwise reflected CRC-32 with polynomial 0xEDB88320; multiplying
                                // the low bit by the polynomial selects it or zero without a
                                // branch.
                                crc = crc >>> 1 ^ (crc & 1) * 0xEDB88320;
                            }
                        }
                        for (int i = 0; i < 4; ++i) {
                            // The final complement is written big-endian, the shift of 24 - 8 * i
                            // putting the top byte first, as PNG requires.
                            data[offset + 8 + chunkLength + i] = (byte) (~crc >>> 24 - 8 * i);
                        }
                        break;
                    }
                }
            } while ((offset += chunkLength + 12) < data.length && chunkType != 1229278788);
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            // A missing resource, a truncated chunk table or an undecodable image all end here.
            return null;
        }
    }

    /**
     * InputStream.read gives -1 at end of stream, which is stored as the byte 0xFF rather than
     * reported; -1 is returned only when read throws, and it equals the decoding of four 0xFF
     * bytes.
     */
    public static int readInt(InputStream inputStream) {
        try {
            for (int i = 0; i < 4; ++i) {
                buffer[i] = (byte) inputStream.read();
            }
            return intAt(buffer, 0);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Signed 16-bit big-endian result, as from shortAt: bytes 0xFF 0x10 give -240.
     */
    public static int readShort(InputStream inputStream) {
        try {
            for (int i = 0; i < 2; ++i) {
                buffer[i] = (byte) inputStream.read();
            }
            return shortAt(buffer, 0);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Gives 0 to 255, or -1 at end of stream or on an exception.
     */
    public static int readByte(InputStream inputStream) {
        try {
            return inputStream.read();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns length even if the stream ran out, since end-of-stream reads are stored as (byte)
     * -1; only an exception, such as an array shorter than offset plus length, gives -1.
     */
    public static int readFully(InputStream inputStream, byte[] array, int offset, int length) {
        try {
            for (int i = 0; i < length; ++i) {
                array[offset + i] = (byte) inputStream.read();
            }
            return length;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Reads and discards up to count bytes; an exception ends the loop silently, and the result is
     * -1 in every case.
     */
    public static int skipBytes(InputStream inputStream, int count) {
        try {
            for (int i = 0; i < count; ++i) {
                inputStream.read();
            }
        } catch (Exception ex) {
        }
        return -1;
    }

    public static final int unsignedByteAt(byte[] array, int offset) {
        return array[offset] & 0xFF;
    }

    /**
     * The high byte keeps its sign through the shift and the low byte is raised by 256 when
     * negative: 0x01 0x80 gives 256 - 128 + 256 = 384, and 0xFF 0x10 gives -256 + 16 = -240.
     */
    public static final int shortAt(byte[] array, int offset) {
        int value = (array[offset++] << 8) + array[offset];
        if (array[offset] < 0) {
            value += 256;
        }
        return value;
    }

    /**
     * Each negative byte is raised by 256 so it adds its unsigned value, and the last shift moves
     * the top bit into the sign. Bytes 00 00 01 80 build 0, 0, 1, then (1 << 8) - 128 + 256 = 384.
     */
    public static final int intAt(byte[] array, int i) {
        int value = 0;
        for (int j = 0; j < 4; ++j) {
            value = (value << 8) + array[i];
            if (array[i++] < 0) {
                value += 256;
            }
        }
        return value;
    }

    /**
     * Reads the two-byte length prefix and modified UTF-8 text that DataInputStream.readUTF
     * expects, starting at position; a bad position or malformed data is logged and gives the
     * empty string.
     */
    public static final String readUtfAt(byte[] buffer, int position) {
        DataInputStream dataInputStream;
        try {
            dataInputStream = new DataInputStream(new ByteArrayInputStream(buffer));
            dataInputStream.skip(position);
            return dataInputStream.readUTF();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("readUTF: ").append(e).toString());
            return "";
        }
    }

    /**
     * Signed big-endian 64-bit value: only the first byte is left unmasked so its sign carries,
     * and terms shifted by 32 or more are widened to long first so no bits are lost.
     */
    public static long readLong(InputStream inputStream) {
        try {
            readFully(inputStream, buffer, 0, 8);
            return ((long) buffer[0] << 56)
                    + ((long) (buffer[1] & 0xFF) << 48)
                    + ((long) (buffer[2] & 0xFF) << 40)
                    + ((long) (buffer[3] & 0xFF) << 32)
                    + ((long) (buffer[4] & 0xFF) << 24)
                    + ((buffer[5] & 0xFF) << 16)
                    + ((buffer[6] & 0xFF) << 8)
                    + (buffer[7] & 0xFF);
        } catch (Exception e) {
            return -1L;
        }
    }

    /**
     * Creates the store if needed; an empty store first gets an empty record so setRecord has an
     * ID to overwrite. Every failure is silently ignored, and the store is closed in finally
     * either way.
     */
    public static void saveRecord(String recordStoreName, byte[] data) {
        RecordStore recordStore = null;
        try {
            if ((recordStore = RecordStore.openRecordStore(recordStoreName, true)).getNumRecords() <= 0) {
                recordStore.addRecord(null, 0, 0);
            }
            recordStore.setRecord(1, data, 0, data.length);
        } catch (Exception e) {
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Never creates the store: an absent store, a store with no records or any read failure gives
     * null.
     */
    public static byte[] loadRecord(String recordStoreName) {
        RecordStore recordStore = null;
        try {
            byte[] record;
            if ((recordStore = RecordStore.openRecordStore(recordStoreName, false)) != null
                    && recordStore.getNumRecords() > 0) {
                record = recordStore.getRecord(1);
            } else {
                record = null;
            }
            return record;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Edges are inclusive, so the area spans width + 1 pixels: x = 10 and width = 5 accept px from
     * 10 to 15.
     */
    public static boolean inRect(int px, int py, int x, int y, int width, int height) {
        return px >= x && px <= x + width && py >= y && py <= y + height;
    }

    public static void resetClip(Graphics graphics) {
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Any clip the caller set is lost. The optional fill covers width - 1 by height + 1 pixels,
     * then three outlines in different colors are drawn, each inset one more pixel on every side.
     */
    public static void drawFrame(Graphics graphics, int x, int y, int width, int height, boolean filled) {
        resetClip(graphics);
        if (filled) {
            graphics.setColor(2853);
            graphics.fillRect(x, y, width - 1, height + 1);
        }
        graphics.setColor(5506564);
        graphics.drawRect(x, y, width, height);
        graphics.setColor(11278342);
        graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
        graphics.setColor(16025974);
        graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
    }
}
