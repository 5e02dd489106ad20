/*
 * Keeps one tile map in static state and draws its visible part through an off-screen ring buffer
 * two tiles wider and taller than the screen. The constructor sizes the buffer and must run before
 * load. load reads the map size, the tile size and one packed int per cell holding two layers'
 * tile index and flip bits. Camera calls (follow, followWithRange, centerOn, updateCamera) set
 * viewX and viewY inside the map. render then draws into the buffer only the columns and rows that
 * came into view and copies the buffer to the screen, split where it wraps. getTileType reads a
 * cell's type bits from the same packed data.
 */
package mobile;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GraphicsUtil;
import unnamed.IntRanges;
import unnamed.StreamUtil;

public final class TileMap {
   private static int tileWidth = 16;
   private static int tileHeight = 16;
   public static int cellWidth;
   public static int cellHeight;
   /**
    * Per-call camera step limit that follow passes on.
    */
   private static int defaultRange;
   private static short[] tileIds;
   /**
    * Tiles per row in each layer's tileset image, filled by load; turns a tile index into a source
    * x and y.
    */
   private static int[] tileCounts;
   private static int mapCols;
   private static int mapRows;
   public static int mapPixelWidth;
   public static int mapPixelHeight;
   /**
    * One int per map cell, row by row, mapCols times mapRows entries.
    */
   private static int[] tileData;
   private static int dataCols;
   private static int dataRows;
   private static int dataCount;
   /**
    * Vertical camera jitter; updateCamera flips its sign each call and halves it after each
    * positive step.
    */
   private static int shakeAmount;
   private static int followRange;
   public static int viewX;
   public static int viewY;
   private static Image bufferImage;
   private static Image tileImage;
   private static Graphics bufferGraphics;
   public static int viewWidth;
   public static int viewHeight;
   private static int screenTileCols;
   private static int screenTileRows;
   /**
    * cachedLeft to cachedBottom are the map columns and rows already drawn in the buffer; -1 marks
    * an empty buffer, so the next render draws from column and row 0.
    */
   private static int cachedLeft;
   private static int cachedTop;
   private static int cachedRight;
   private static int cachedBottom;
   public static byte blockedTile;
   public static byte exitRightTile;
   public static byte exitLeftTile;
   public static byte exitUpTile;
   public static byte exitDownTile;
   private static int firstCol;
   private static int firstRow;
   private static int lastCol;
   private static int lastRow;
   private int offsetX0;
   private int offsetX1;
   private int offsetY0;
   private int offsetY1;
   private static boolean wrapsX;
   private static boolean wrapsY;
   private static Graphics drawTarget;
   private static int currentTileId;
   private static int tileDrawX;
   private static int tileDrawY;
   private static int tileFlags;
   private static int drawMode;
   private static int sourceX;
   private static int sourceY;
   private static int maxViewX;
   private static int minViewX;
   private static int maxViewY;
   private static int minViewY;
   /**
    * When set, updateCamera follows its position; when null it aims at the point stored by
    * centerOn.
    */
   public static Character target;
   private static int targetX;
   private static int targetY;
   private static int[] splitWidths;
   static {

       cellWidth = tileWidth;
       cellHeight = tileHeight;
       defaultRange = 32;
       tileCounts = new int[2];
       blockedTile = (byte)2;
       exitRightTile = (byte)3;
       exitLeftTile = (byte)4;
       exitUpTile = (byte)5;
       exitDownTile = (byte)6;
       drawTarget = null;
       splitWidths = new int[3];
   }

   public TileMap() {

      viewWidth = GameCanvas.getScreenWidth();
      viewHeight = GameCanvas.getScreenHeight();
      // Example: a 240-pixel width with 16-pixel tiles gives 17 buffer columns, 272 pixels, so a
      // view straddling tile edges still fits.
      screenTileCols = viewWidth / tileWidth + 2;
      screenTileRows = viewHeight / tileHeight + 2;
      // For a 240-pixel width the three split widths are 72, 168 and 120.
      splitWidths[0] = 3 * viewWidth / 10;
      splitWidths[1] = viewWidth - splitWidths[0];
      splitWidths[2] = viewWidth >> 1;
      // The buffer is sized once, with the tile size current at first construction, and later
      // instances reuse it; load sizes it anew for a map with other tiles.
      if(bufferImage == null) {
         bufferGraphics = (bufferImage = Image.createImage(screenTileCols * tileWidth, screenTileRows * tileHeight)).getGraphics();
         (tileImage = Image.createImage(tileWidth, tileHeight)).getGraphics();
         bufferGraphics.setColor(0);
         bufferGraphics.fillRect(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
      }

      // reset also clears the buffer and marks the cache empty, so the first render redraws
      // everything visible.
      reset();
   }
   public static void load(InputStream inputIn, short[] tileIdsIn) {

       // Stream layout: one skipped byte, then columns, rows, tile width and tile height as
       // shorts, then one int per cell.
       StreamUtil.skipBytes(inputIn, 1);
       tileIds = tileIdsIn;
       mapCols = StreamUtil.readShort(inputIn);
       mapRows = StreamUtil.readShort(inputIn);
       tileWidth = StreamUtil.readShort(inputIn);
       tileHeight = StreamUtil.readShort(inputIn);
       screenTileCols = viewWidth / tileWidth + 2;
       screenTileRows = viewHeight / tileHeight + 2;
       if(bufferImage.getWidth() != screenTileCols * tileWidth || bufferImage.getHeight() != screenTileRows * tileHeight) {
          bufferGraphics = (bufferImage = Image.createImage(screenTileCols * tileWidth, screenTileRows * tileHeight)).getGraphics();
       }

       // tileIdsIn must hold at least two image ids, one per layer; tiles per row is image width
       // over tile width, e.g. 128 / 16 = 8.
       for(int ii = 0; ii < 2; ++ii) {
           tileCounts[ii] = GameCanvas.getImageWidth(tileIds[ii]) / tileWidth;
       }

       int tileCount = mapCols * mapRows;
       mapPixelWidth = mapCols * tileWidth;
       mapPixelHeight = mapRows * tileHeight;
       tileData = new int[tileCount];

       for(int i1 = 0; i1 < tileCount; ++i1) {
           tileData[i1] = StreamUtil.readInt(inputIn);
       }

       // getTileType uses this grid and cell size, so collision lookups match the drawn tiles.
       dataCols = mapCols;
       dataRows = mapRows;
       cellWidth = tileWidth;
       cellHeight = tileHeight;
       dataCount = dataCols * dataRows;
       reset();
   }
   public static void unload() {

      // load must run again before render or getTileType use the map.
      tileData = null;
   }
   private static void reset() {

      // maxViewX is negative when the map is narrower than the view; updateCamera then centres the
      // map instead.
      maxViewX = mapPixelWidth - viewWidth;
      minViewX = 0;
      maxViewY = mapPixelHeight - viewHeight;
      minViewY = 0;
      viewX = 0;
      viewY = 0;
      shakeAmount = 0;
      followRange = 0;
      target = null;
      cachedBottom = -1;
      cachedRight = -1;
      cachedTop = -1;
      cachedLeft = -1;
      bufferGraphics.setClip(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
      bufferGraphics.setColor(0);
      bufferGraphics.fillRect(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
   }
   public final void render(Graphics g) {

       drawTarget = g;
       StreamUtil.resetClip(g);
       drawTarget.setColor(0);
       drawTarget.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
       // Example: viewX 100, width 240 and 16-pixel tiles give columns 6 to 21, the last one
       // partly visible.
       firstCol = viewX / tileWidth;
       firstRow = viewY / tileHeight;
       lastCol = (viewX + viewWidth) / tileWidth;
       lastRow = (viewY + viewHeight) / tileHeight;
       int ii;
       // Only newly exposed columns are drawn: moving right from cachedRight 20 to lastCol 21
       // draws just column 21 over the visible rows. Only one side is handled per frame.
       if(firstCol != cachedLeft || lastCol != cachedRight) {
           if(lastCol > cachedRight) {
               renderRegion(cachedRight + 1, firstRow, lastCol, lastRow);
           } else if(firstCol < cachedLeft) {
               renderRegion(firstCol, firstRow, cachedLeft - 1, lastRow);
           }

           cachedLeft = firstCol;
           cachedRight = lastCol;
       }

       // Rows work the same way; the column update runs first, so new rows are drawn over the new
       // column range.
       if(firstRow != cachedTop || lastRow != cachedBottom) {
           if(lastRow > cachedBottom) {
               renderRegion(firstCol, cachedBottom + 1, lastCol, lastRow);
           } else if(firstRow < cachedTop) {
               renderRegion(firstCol, firstRow, lastCol, cachedTop - 1);
           }

           cachedTop = firstRow;
           cachedBottom = lastRow;
       }

       // The buffer is a ring of tiles; the view is copied in up to four parts where it wraps.
       offsetX0 = viewX % (screenTileCols * tileWidth);
       offsetY0 = viewY % (screenTileRows * tileHeight);
       offsetX1 = (viewX + viewWidth) % (screenTileCols * tileWidth);
       offsetY1 = (viewY + viewHeight) % (screenTileRows * tileHeight);
       // wrapsX is true when the view's horizontal span lies in one piece of the buffer. Example:
       // buffer 272, viewX 100, width 240 gives offsets 100 and 68, so it is false. The view is
       // then copied as 172 pixels from buffer x 100 plus 68 pixels from buffer x 0, placed at
       // screen x 172.
       wrapsX = offsetX0 < offsetX1;
       wrapsY = offsetY0 < offsetY1;
       if(wrapsX && wrapsY) {
           blit(offsetX0, offsetY0, viewWidth, viewHeight, 0, 0);
       } else if(wrapsY) {
           ii = screenTileCols * tileWidth - offsetX0;
           blit(offsetX0, offsetY0, ii, viewHeight, 0, 0);
           blit(0, offsetY0, offsetX1, viewHeight, ii, 0);
       } else if(wrapsX) {
           ii = screenTileRows * tileHeight - offsetY0;
           blit(offsetX0, offsetY0, viewWidth, ii, 0, 0);
           blit(offsetX0, 0, viewWidth, offsetY1, 0, ii);
       } else {
           ii = screenTileCols * tileWidth - offsetX0;
           int i1 = screenTileRows * tileHeight - offsetY0;
           blit(offsetX0, offsetY0, ii, i1, 0, 0);
           blit(0, offsetY0, offsetX1, i1, ii, 0);
           blit(offsetX0, 0, ii, offsetY1, 0, i1);
           blit(0, 0, offsetX1, offsetY1, ii, i1);
       }

   }
   /**
    * Draws the cells in the inclusive column and row range into their ring-buffer slots, skipping
    * cells outside the map. Each slot is cleared to black, then layers 0 and 1 are drawn in order,
    * so layer 1 lies over layer 0.
    */
   private static void renderRegion(int mapXIn, int mapYIn, int mapX2, int mapY2) {

       for(int ii = mapYIn; ii <= mapY2; ++ii) {
           if(ii >= 0 && ii < mapRows) {
               for(int ji = mapXIn; ji <= mapX2; ++ji) {
                   if(ji >= 0 && ji < mapCols) {
                       int xx = ii;
                       int yy = ji;
                       if(xx >= 0 && xx < mapRows && yy >= 0 && yy < mapCols) {
                           currentTileId = tileData[xx * mapCols + yy % mapCols];
                       } else {
                           currentTileId = -1;
                       }

                       // A column lands in slot column % screenTileCols, so with 17 slots column
                       // 17 reuses slot 0.
                       tileDrawX = ji % screenTileCols * tileWidth;
                       tileDrawY = ii % screenTileRows * tileHeight;
                       bufferGraphics.setClip(tileDrawX, tileDrawY, tileWidth, tileHeight);
                       bufferGraphics.setColor(0);
                       bufferGraphics.fillRect(tileDrawX, tileDrawY, tileWidth, tileHeight);

                       for(int ix = 0; ix < 2; ++ix) {
                           // A layer whose masked bits are all set counts as empty and is left
                           // undrawn.
                           if((tileFlags = currentTileId & IntRanges.layerMasks[ix]) != IntRanges.layerMasks[ix]) {
                               tileFlags >>= IntRanges.layerShifts[ix];
                               drawMode = 0;
                               drawMode = GraphicsUtil.combineFlags((currentTileId & 1 << IntRanges.flipXBits[ix]) != 0, (currentTileId & 1 << IntRanges.flipYBits[ix]) != 0, false);
                               // Example: index 21 with 8 tiles per row and 16-pixel tiles reads
                               // from source x 80, y 32.
                               sourceX = tileFlags % tileCounts[ix] * tileWidth;
                               sourceY = tileFlags / tileCounts[ix] * tileHeight;

                               try {
                                   if(drawMode == 0) {
                                       GraphicsUtil.drawImageRegionWithMode(tileDrawX, tileDrawY, tileWidth, tileHeight, sourceX, sourceY,
                                               GameCanvas.getImage(tileIds[ix]), bufferGraphics, drawMode);
                                   } else {
                                       GraphicsUtil.drawImageRegionWithMode(tileDrawX, tileDrawY, tileWidth, tileHeight, sourceX, sourceY,
                                               GameCanvas.getImage(tileIds[ix]), bufferGraphics, drawMode);
                                   }
                               } catch (Exception e) {
                                   // A drawing failure is logged, that layer is left undrawn for
                                   // the cell, and the loop goes on.
                                   System.out.println("dgflag: " + drawMode + ",id: " + tileFlags + ",k: " + ix + ",i: " + ji +
                                           ",j: " + ii);
                               }
                           }
                       }
                   }
               }
           }
       }

   }
   /**
    * Copies the buffer rectangle at (sx, sy) to (dx, dy). Does nothing until
    * render has set the target.
    */
   private static void blit(int sx, int sy, int width, int height, int dx, int dy) {

      if(drawTarget != null) {
         drawTarget.setClip(dx, dy, width, height);
         // Offsetting the whole image by dx - sx puts buffer point (sx, sy) at (dx, dy); the clip
         // keeps only the piece.
         drawTarget.drawImage(bufferImage, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT);
      }

   }
   /**
    * Puts the target at screen centre, then with clamp limits the move to followRange pixels per
    * call (viewX 100, range 32, wanted 200 gives 132). It then clamps to the map and centres a map
    * smaller than the screen: a 160-wide map on 240 gives viewX -40. Shake is added last, so it
    * can push viewY past the clamp.
    */
   public static void updateCamera(boolean clamp) {

      if(target != null) {
         targetX = target.x;
         targetY = target.y;
      }

      int xx = targetX - GameCanvas.screenWidth / 2;
      int yy = targetY - GameCanvas.screenHeight / 2;
      if(clamp) {
         if(xx < viewX - followRange) {
            xx = viewX - followRange;
         } else if(xx > viewX + followRange) {
            xx = viewX + followRange;
         }

         if(yy < viewY - followRange) {
            yy = viewY - followRange;
         } else if(yy > viewY + followRange) {
            yy = viewY + followRange;
         }
      }

      if(xx < 0) {
         xx = 0;
      } else if(xx > maxViewX) {
         xx = maxViewX;
      }

      if(yy < 0) {
         yy = 0;
      } else if(yy > maxViewY) {
         yy = maxViewY;
      }

      viewX = xx;
      viewY = yy;
      if(mapPixelWidth <= GameCanvas.screenWidth) {
         viewX = mapPixelWidth - GameCanvas.screenWidth >> 1;
      }

      if(mapPixelHeight <= GameCanvas.screenHeight) {
         viewY = mapPixelHeight - GameCanvas.screenHeight >> 1;
      }

      // Trace for setShake(2): successive offsets are -4, 4, -2, 2, -1, 1, then 0.
      shakeAmount = -shakeAmount;
      viewY += shakeAmount;
      if(shakeAmount > 0) {
         shakeAmount >>= 1;
      }

   }
   /**
    * Example: intensity 3 gives an 8-pixel starting shake.
    */
   public static void setShake(int intensity) {

      shakeAmount = 1 << intensity;
   }
   /**
    * Uses defaultRange 32 with clamping off, whatever clamp is passed.
    */
   public static void follow(Character ch, boolean clamp) {

      followWithRange(ch, false, defaultRange);
   }
   /**
    * After moving the camera it marks the whole view as cached and draws it, so the next render
    * only copies the buffer.
    */
   public static void followWithRange(Character ch, boolean clamp, int range) {

      followRange = range;
      target = ch;
      updateCamera(clamp);
      cachedLeft = viewX / tileWidth;
      cachedTop = viewY / tileHeight;
      cachedRight = (viewX + viewWidth) / tileWidth;
      cachedBottom = (viewY + viewHeight) / tileHeight;
      renderRegion(cachedLeft, cachedTop, cachedRight, cachedBottom);
   }
   /**
    * Like followWithRange but aims at a fixed point; clearing target keeps later updates on that
    * point.
    */
   public static void centerOn(int x, int y, boolean clamp, int range) {
      target = null;
      targetX = x;
      targetY = y;
      followRange = range;
      updateCamera(clamp);
      cachedLeft = viewX / tileWidth;
      cachedTop = viewY / tileHeight;
      cachedRight = (viewX + viewWidth) / tileWidth;
      cachedBottom = (viewY + viewHeight) / tileHeight;
      renderRegion(cachedLeft, cachedTop, cachedRight, cachedBottom);
   }
   /**
    * A column past the right edge wraps into the same row through % dataCols, and only the final
    * index is range-checked, so rows outside the map give -1. Example: x 40, y 20, 16-pixel cells,
    * 10 columns gives index 12. It overwrites the shared fields firstCol, firstRow and
    * currentTileId.
    */
   public static int getTileType(int x, int y) {
       firstCol = x / cellWidth;
       firstRow = y / cellHeight;
       currentTileId = firstRow * dataCols + firstCol % dataCols;

      // bits 20-22 of a tile hold its type
      return currentTileId >= 0 && currentTileId < dataCount?(tileData[currentTileId] & 7340032) >> 20:-1;
   }
}

/*

name: TileMap.java
description: 游戏地图管理类，缓存地图所需的图片等
*/
