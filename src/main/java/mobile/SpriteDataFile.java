/*
 * Parses a binary resource into raw byte records, then decodes single records into int arrays on
 * demand. read consumes the whole stream in one pass. It reads a fixed header, then three lists of
 * length-prefixed records (sprite, animation, event), then a list of layers, each with its own
 * frame and animation record lists. The read* methods later wrap one stored record in a fresh
 * stream, so decoding never touches the original input and can be repeated. Each stored record
 * starts with a one-byte header, a two-byte type and two skipped bytes, and the type decides how
 * many values follow.
 */
package mobile;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class SpriteDataFile {
   public int version;
   public byte[][] spriteData;
   public byte[][] animationData;
   public byte[][] eventData;
   private int[] layerIds;
   public int[] layerFlags;
   private int[] layerOffsets;
   /**
    * Indexed [layer][frame]; each inner array is one undecoded frame record, decoded later by
    * readLayerFrame.
    */
   public byte[][][] layerFrames;
   private byte[][][] layerAnimations;

   public static SpriteDataFile read(DataInputStream in) throws IOException {
      SpriteDataFile file = new SpriteDataFile();
      // The header is 13 bytes: a short, the version short, a boolean and four shorts; only the
      // version is kept.
      in.readShort();
      file.version = in.readShort();
      in.readBoolean();
      in.readShort();
      in.readShort();
      in.readShort();
      in.readShort();
      // List counts are signed bytes, so a list holds at most 127 entries; a byte of 128 or more
      // reads as negative and the allocation throws NegativeArraySizeException.
      byte count = in.readByte();
      file.spriteData = new byte[count][];

      int length;
      int j;
      for(int i = 0; i < count; ++i) {
         // Each record is a signed short length followed by that many raw bytes, so one record
         // holds at most 32767 bytes.
         length = in.readShort();
         file.spriteData[i] = new byte[length];

         for(j = 0; j < length; ++j) {
            file.spriteData[i][j] = in.readByte();
         }
      }

      count = in.readByte();
      file.animationData = new byte[count][];

      int i;
      for(i = 0; i < count; ++i) {
         length = in.readShort();
         file.animationData[i] = new byte[length];

         for(j = 0; j < length; ++j) {
            file.animationData[i][j] = in.readByte();
         }
      }

      count = in.readByte();
      file.eventData = new byte[count][];

      for(i = 0; i < count; ++i) {
         length = in.readShort();
         file.eventData[i] = new byte[length];

         for(j = 0; j < length; ++j) {
            file.eventData[i][j] = in.readByte();
         }
      }

      // Each layer entry holds an id, flags and an offset as shorts, then a byte-counted list of
      // frame records and a byte-counted list of animation records, each record
      // short-length-prefixed.
      count = in.readByte();
      file.layerIds = new int[count];
      file.layerFlags = new int[count];
      file.layerOffsets = new int[count];
      file.layerFrames = new byte[count][][];
      file.layerAnimations = new byte[count][][];

      for(i = 0; i < count; ++i) {
         file.layerIds[i] = in.readShort();
         file.layerFlags[i] = in.readShort();
         file.layerOffsets[i] = in.readShort();
         length = in.readByte();
         file.layerFrames[i] = new byte[length][];

         for(j = 0; j < length; ++j) {
            int frameLength = in.readShort();
            file.layerFrames[i][j] = new byte[frameLength];

            for(int k = 0; k < frameLength; ++k) {
               file.layerFrames[i][j][k] = in.readByte();
            }
         }

         length = in.readByte();
         file.layerAnimations[i] = new byte[length][];

         for(j = 0; j < length; ++j) {
            int animLength = in.readShort();
            file.layerAnimations[i][j] = new byte[animLength];

            for(int k = 0; k < animLength; ++k) {
               file.layerAnimations[i][j][k] = in.readByte();
            }
         }
      }

      return file;
   }
   /**
    * Returns header, type and the type's values: types 0 and 1 carry two shorts, type 2 one, type
    * 3 five and any other none, so type 3 yields an array of 7. A record too short for its type
    * ends in an IOException, which is printed and returned as null; a bad index is not caught
    * here.
    */
   public final int[] readLayerFrame(int layerIndex, int frameIndex) {
      try {
          DataInputStream in = toStream(this.layerFrames[layerIndex][frameIndex]);
          // The header is a signed byte, so stored values above 127 come back negative.
          int header = in.readByte();
          int type = in.readShort();
          in.readShort();
          if(type != 0) {
              if(type == 1) {
                  int value1 = in.readShort();
                  int value2 = in.readShort();
                  return new int[]{header, type, value1, value2};
              } else if(type == 2) {
                  int value1 = in.readShort();
                  return new int[]{header, type, value1};
              } else if(type == 3) {
                  int value1 = in.readShort();
                  int value2 = in.readShort();
                  int value3 = in.readShort();
                  int value4 = in.readShort();
                  int value5 = in.readShort();
                  return new int[]{header, type, value1, value2, value3, value4, value5};
              } else {
                  return new int[]{header, type};
              }
          } else {
              int value1 = in.readShort();
              int value2 = in.readShort();
              return new int[]{header, type, value1, value2};
          }
      } catch (IOException e) {
          e.printStackTrace();
          return null;
      }
   }
   /**
    * Types 0 and 1 carry one short, giving three elements; any other type returns only header and
    * type.
    */
   public final int[] readAnimation(int animIndex) {

      try {
          DataInputStream in = toStream(this.animationData[animIndex]);
          int header = in.readByte();
          int type = in.readShort();
          in.readShort();
          if(type == 0) {
              int value = in.readShort();
              return new int[]{header, type, value};
          } else if(type == 1) {
              int value = in.readShort();
              return new int[]{header, type, value};
          } else {
              return new int[]{header, type};
          }
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      }
   }
   /**
    * The header byte is dropped and the type is not returned, so the result is only {id, value}.
    * Types 1 and 2 read a four-byte int value, types 3 to 7 one signed byte, so a stored 0xFF
    * comes back as -1. Unknown types give null, and because Exception is caught, index errors give
    * null too.
    */
   public final int[] readEvent(int eventIndex) {

      try {
          DataInputStream in = toStream(this.eventData[eventIndex]);
          in.readByte();
          int type = in.readShort();
          in.readShort();
          if(type == 1) {
              int id = in.readShort();
              int value = in.readInt();
              return new int[]{id, value};
          } else if(type == 2) {
              int id = in.readShort();
              int value = in.readInt();
              return new int[]{id, value};
          } else if(type == 3) {
              short id = in.readShort();
              byte value = in.readByte();
              return new int[]{id, value};
          } else if(type == 4) {
              short id = in.readShort();
              byte value = in.readByte();
              return new int[]{id, value};
          } else if(type == 5) {
              short id = in.readShort();
              byte value = in.readByte();
              return new int[]{id, value};
          } else if(type == 6) {
              short id = in.readShort();
              byte value = in.readByte();
              return new int[]{id, value};
          } else if(type == 7) {
              short id = in.readShort();
              byte value = in.readByte();
              return new int[]{id, value};
          } else {
              return null;
          }
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }
   /**
    * Uses the same record layout as readLayerFrame, reading from spriteData.
    */
   public final int[] readSprite(int spriteIndex) {
      try {
          DataInputStream in = toStream(this.spriteData[spriteIndex]);
          int header = in.readByte();
          int type = in.readShort();
          in.readShort();
          if(type != 0) {
              if(type == 1) {
                  int value1 = in.readShort();
                  int value2 = in.readShort();
                  return new int[]{header, type, value1, value2};
              } else if(type == 2) {
                  int value1 = in.readShort();
                  return new int[]{header, type, value1};
              } else if(type == 3) {
                  int value1 = in.readShort();
                  int value2 = in.readShort();
                  int value3 = in.readShort();
                  int value4 = in.readShort();
                  int value5 = in.readShort();
                  return new int[]{header, type, value1, value2, value3, value4, value5};
              } else {
                  return new int[]{header, type};
              }
          } else {
              int value1 = in.readShort();
              int value2 = in.readShort();
              return new int[]{header, type, value1, value2};
          }
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Each decode gets its own stream starting at the record's first byte, so decoders can run in
    * any order and any number of times.
    */
   private static DataInputStream toStream(byte[] byteArray) {

       ByteArrayInputStream stream = new ByteArrayInputStream(byteArray);
      return new DataInputStream(stream);
   }
}
