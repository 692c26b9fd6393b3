/*
 * Static 2D drawing helpers over a Painter: clipping, rectangles, outlined text, framed panels,
 * tiled images, sprites from GameData frame rows and numbers from a digit-glyph strip. Sprites,
 * tiles and digits are drawn by clipping to the wanted cell and then drawing the whole image
 * offset so that cell lands under the clip, so the clip a call leaves behind affects the next
 * draw. Transformed images go through MIDP drawRegion or, when MyMIDlet.graphicsMode is 1, Nokia
 * DirectGraphics with codes from the static tables.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.lanmera.game.Game;
import com.lanmera.game.MyMIDlet;

public final class ImageDrawer {
   /**
    * Maps a transform value to an index into transformCodes for drawImageRotated's DirectGraphics
    * branch, e.g. 1 maps to 2; it is filled by the static block at the end of the class.
    */
   private static byte rotateFlagCodes[];
   /**
    * Indexed directly by the transform byte in drawImageTransformed's DirectGraphics branch; it
    * has eight entries.
    */
   private static short rotationCodes[] = new short[]{0, 8372, 8192, 24576, 8462, 270, 90, 8282};
   private static int transformCodes[];
   static {
      transformCodes = new int[]{0, 8192, 16384, 90, 180, 270, 8282, 8372, 8462};
   }

   public static void setClipRect(Painter g, int x, int y, int w, int h) {
      g.setClip(0, 0, w, h);
   }

   public static boolean clipAndSetRegion(Painter g, int x, int y, int w, int h, boolean clipToScreen) {
      // A negative left or top edge moves to 0 and the size shrinks by the overhang, e.g. x = -5,
      // w = 20 becomes x = 0, w = 15; with a 240-pixel screen, x = 230, w = 20 is cut to w = 10.
      if(x < 0) {
         w += x;
         x = 0;
      }

      if(y < 0) {
         h += y;
         y = 0;
      }

      // With clipToScreen set, the region is also cut at the right and bottom screen edges.
      if(clipToScreen) {
         if(x + w > Game.screenWidth) {
            w = Game.screenWidth - x;
         }

         if(y + h > Game.screenHeight) {
            h = Game.screenHeight - y;
         }
      }

      // A zero size still returns true; a negative one, as for a rectangle wholly off the left or
      // top, returns false and sets an empty clip so later draws show nothing. A null g just gets
      // the result.
      if(w >= 0 && h >= 0) {
         if(g != null) {
            g.setClip(x, y, w, h);
         }

         return true;
      } else {
         if(g != null) {
            g.setClip(0, 0, 0, 0);
         }

         return false;
      }
   }

   /**
    * Draws one step of a panel animation with drawPanel; returns false at value == totalSteps or,
    * drawing nothing, once value reaches 60. totalSteps must be non-zero since it divides.
    */
   public static boolean drawPartialBar(Painter g, byte dir, int x, int y, int w, int h, int value, int max, int totalSteps) {
      if(value < 60) {
         // Divides first, so steps truncate: h = 95, totalSteps = 10, value = 3 gives 9 * 3 = 27,
         // not 28.
         int filled = h / totalSteps * value;
         // dir 0 grows the panel down from y, dir 1 grows it about its vertical centre, and dir 4
         // grows both sides about the centre.
         if(dir == 0) {
            drawPanel(g, x, y, w, filled);
         } else if(dir == 1) {
            drawPanel(g, x, y + (h - filled) / 2, w, filled);
         } else if(dir == 2) {
            // dir 2 slides a full-size panel in from the left: x = 20, w = 100, totalSteps = 10
            // puts it at -100 + 12 * 5 = -40 for value 5 and at 20 for value 10; dir 3 does this
            // vertically.
            drawPanel(g, -w + (x + w) / totalSteps * value, y, w, h);
         } else if(dir == 3) {
            drawPanel(g, x, -h + (y + h) / totalSteps * value, w, h);
         } else if(dir == 4) {
            int filledW = w / totalSteps * value;
            drawPanel(g, x + (w - filledW) / 2, y + (h - filled) / 2, filledW, filled);
         }

         return value != totalSteps;
      } else {
         return false;
      }
   }

   /**
    * Trims the rectangle to the bounds box, then to the screen if clipToScreen is set; a side is trimmed
    * on the low edge or the high edge, never both.
    */
   public static boolean clipToBounds(Painter g, int x, int y, int w, int h, int bx, int by, int bw, int bh, boolean clipToScreen) {
      // Example: bx = 10, bw = 50 with x = 5, w = 20 gives x = 10, w = 15; x = 50, w = 20 gives w
      // = 10.
      if(x < bx) {
         w -= bx - x;
         x = bx;
      } else if(x + w > bx + bw) {
         w = bx + bw - x;
      }

      if(y < by) {
         h -= by - y;
         y = by;
      } else if(y + h > by + bh) {
         h = by + bh - y;
      }

      return clipAndSetRegion(g, x, y, w, h, clipToScreen);
   }

   public static boolean clipToBoundsDefault(Painter g, int x, int y, int w, int h, int bx, int by, int bw, int bh) {
      return clipToBounds(g, x, y, w, h, bx, by, bw, bh, true);
   }

   public static boolean clipRectVisible(Painter g, int x, int y, int w, int h) {
      return clipAndSetRegion(g, x, y, w, h, true);
   }

   public static void drawLineRaw(Painter g, int x1, int y1, int x2, int y2) {
      g.graphics.drawLine(x1, y1, x2, y2);
   }

   public static void setColor(Painter g, int color) {
      g.setColor(color);
   }

   /**
    * MIDP drawRect covers w + 1 by h + 1 pixels, so a clip of exactly w by h would cut off the
    * right and bottom edges.
    */
   public static void drawFrame(Painter g, int x, int y, int w, int h) {
      clipRectVisible(g, x, y, w + 1, h + 1);
      g.graphics.drawRect(x, y, w, h);
   }

   public static void setColorAndFrame(Painter g, int x, int y, int w, int h, int color) {
      g.setColor(color);
      drawFrame(g, x, y, w, h);
   }

   /**
    * Two overlapping fills leave the four corner pixels bare: w = 10, h = 6 fills 10 by 4 from y +
    * 1 and 8 by 6 from x + 1. Sizes under 2 draw nothing, and the clip is kept.
    */
   public static void fillRoundRect(Painter g, int x, int y, int w, int h) {
      if(h >= 0 && h - 2 >= 0 && w >= 0 && w - 2 >= 0) {
         g.fillRect(x, y + 1, w, h - 2);
         g.fillRect(x + 1, y, w - 2, h);
      }
   }

   public static void fillRect(Painter g, int x, int y, int w, int h) {
      g.fillRect(x, y, w, h);
   }

   public static void fillRectWithColor(Painter g, int x, int y, int w, int h, int color) {
      g.setColor(color);
      clipRectVisible(g, x, y, w, h);
      g.fillRect(x, y, w, h);
   }

   public static void drawTiledById(Painter g, int x, int y, int w, int h, int imageId) {
      SpriteImage img;
      if((img = GameData.getColorIcon(imageId)) != null) {
         drawTiledImage(g, img, x, y, w, h, 0, 0, Game.screenWidth, Game.screenHeight);
      }

   }

   /**
    * Fills the cut-corner shape of fillRoundRect after setting the colour and a screen-trimmed
    * clip, without its size check.
    */
   public static void drawOutlinedRect(Painter g, int x, int y, int w, int h, int color) {
      g.setColor(color);
      clipRectVisible(g, x, y, w, h);
      g.fillRect(x, y + 1, w, h - 2);
      g.fillRect(x + 1, y, w - 2, h);
   }

   /**
    * Shows current / total of the image's width by narrowing the clip, e.g. width 80, current 3,
    * total 4 shows 60 pixels; the bar is always placed at x = 66, and total must be non-zero.
    */
   public static void drawBar(Painter g, int id, int x, int y, int current, int total) {
      SpriteImage img = GameData.getImage((short)id);
      g.setClip(66, y, img.getWidth() * current / total, img.getHeight());
      drawImageTransformed(g, img, 66, y, 0, 0, img.getWidth(), img.getHeight(), (byte)0, 0);
   }

   /**
    * Draws background layer 1, image 10 tiled along the top and bottom edges, image 3 centred on
    * both edges with the bottom copy transformed, and image 9 at the four corners, 4 pixels
    * outside the sides, three of them transformed.
    */
   public static void drawPanel(Painter g, int x, int y, int w, int h) {
      SceneRenderer.drawLayer(g, 1, x, y, w, h);
      SpriteImage decor = GameData.getImage(3);
      SpriteImage corner = GameData.getImage(10);
      SpriteImage icon = GameData.getImage(9);
      drawTiledImage(g, corner, x, y, w, corner.getHeight(), 0, 0, Game.screenWidth, Game.screenHeight);
      drawTiledImage(g, corner, x, y + h - corner.getHeight(), w, corner.getHeight(), 0, 0, Game.screenWidth, Game.screenHeight);
      // drawTiledImage leaves the clip on its last tile, so it is reset to the whole screen before
      // the border images are drawn.
      clearScreen(g);
      drawImageAt(g, decor, x + (w - decor.getWidth()) / 2, y - decor.getHeight() + corner.getHeight());
      // graphicsMode 1 selects the DirectGraphics path, which needs codes mapped through rotateFlagCodes;
      // otherwise the raw transform byte goes to drawRegion.
      if(MyMIDlet.graphicsMode == 1) {
         drawImageRotated(g, decor, x + (w - decor.getWidth()) / 2, y + h - corner.getHeight(), 0, 0, decor.getWidth(), decor.getHeight(), rotateFlagCodes[1]);
      } else {
         drawImageRotated(g, decor, x + (w - decor.getWidth()) / 2, y + h - corner.getHeight(), 0, 0, decor.getWidth(), decor.getHeight(), (byte)1);
      }

      drawImageAt(g, icon, x - 4, y - icon.getHeight() + corner.getHeight());
      if(MyMIDlet.graphicsMode == 1) {
         drawImageRotated(g, icon, x + w - icon.getWidth() + 4, y - icon.getHeight() + corner.getHeight(), 0, 0, icon.getWidth(), icon.getHeight(), rotateFlagCodes[2]);
         drawImageRotated(g, icon, x - 4, y + h - corner.getHeight(), 0, 0, icon.getWidth(), icon.getHeight(), rotateFlagCodes[1]);
         drawImageRotated(g, icon, x + w - icon.getWidth() + 4, y + h - corner.getHeight(), 0, 0, icon.getWidth(), icon.getHeight(), rotateFlagCodes[3]);
      } else {
         drawImageRotated(g, icon, x + w - icon.getWidth() + 4, y - icon.getHeight() + corner.getHeight(), 0, 0, icon.getWidth(), icon.getHeight(), (byte)2);
         drawImageRotated(g, icon, x - 4, y + h - corner.getHeight(), 0, 0, icon.getWidth(), icon.getHeight(), (byte)1);
         drawImageRotated(g, icon, x + w - icon.getWidth() + 4, y + h - corner.getHeight(), 0, 0, icon.getWidth(), icon.getHeight(), (byte)3);
      }

   }

   /**
    * Draws the glyph in black at the eight one-pixel neighbours, then in white at the centre; the
    * centre goes last so the outline does not cover it.
    */
   public static void drawOutlinedChar(Painter g, char ch, int x, int y, int color, int align) {
      g.setColor(0);
      g.drawChar(ch, x - 1, y - 1, 20);
      g.drawChar(ch, x + 1, y + 1, 20);
      g.drawChar(ch, x + 1, y - 1, 20);
      g.drawChar(ch, x - 1, y + 1, 20);
      g.drawChar(ch, x - 1, y, 20);
      g.drawChar(ch, x + 1, y, 20);
      g.drawChar(ch, x, y - 1, 20);
      g.drawChar(ch, x, y + 1, 20);
      g.setColor(0xFFFFFF);
      g.drawChar(ch, x, y, 20);
   }

   /**
    * Same outline as drawOutlinedChar with the centre in the given colour; a null text draws
    * nothing but leaves the colour set to black.
    */
   public static void drawOutlinedText(Painter g, String text, int x, int y, int color, int align) {
      g.setColor(0);
      if(text != null) {
         g.drawString(text, x - 1, y - 1, 20);
         g.drawString(text, x + 1, y + 1, 20);
         g.drawString(text, x + 1, y - 1, 20);
         g.drawString(text, x - 1, y + 1, 20);
         g.drawString(text, x - 1, y, 20);
         g.drawString(text, x + 1, y, 20);
         g.drawString(text, x, y - 1, 20);
         g.drawString(text, x, y + 1, 20);
         g.setColor(color);
         g.drawString(text, x, y, 20);
      }
   }

   public static void drawColoredText(Painter g, String text, int x, int y, int color) {
      g.setColor(color);
      if(text != null) {
         g.drawString(text, x, y, 20);
      }
   }

   public static void drawText(Painter g, String text, int x, int y) {
      if(text != null) {
         g.drawString(text, x, y, 20);
      }
   }

   /**
    * Draws row spriteId of GameData table 4: entries 0 and 1 are the cell's top-left in the image,
    * 2 and 3 its size, 4 the image id, and the bits above 11 of entry 5 the transform. A missing
    * row or image draws nothing.
    */
   public static void drawSprite(Painter g, int spriteId, int x, int y) {
      short[] frame;
      if((frame = GameData.getRow(spriteId, 4)) != null) {
         SpriteImage img;
         if((img = GameData.getImage(frame[4])) != null) {
            // The cell-sized clip at (x, y) shows only that cell once the image is drawn shifted
            // back by the cell offset.
            clipRectVisible(g, x, y, frame[2], frame[3]);
            if(frame[5] >> 12 > 0) {
               if(MyMIDlet.graphicsMode == 1) {
                  drawImageRotated(g, img, x - frame[0], y - frame[1], frame[0], frame[1], frame[2], frame[3], rotateFlagCodes[frame[5] >> 12]);
               } else {
                  drawImageTransformed(g, img, x - frame[0], y - frame[1], frame[0], frame[1], frame[2], frame[3], (byte)(frame[5] >> 12), 1);
               }
            } else if(frame[5] >> 8 == 0) {
               // Without a transform, the cell draws only when bits 8 to 11 are zero too: 0x0000
               // draws, 0x0100 does not.
               drawImageAt(g, img, x - frame[0], y - frame[1]);
            }

         }
      }
   }

   /**
    * Entries 0 and 1 give the group size, entry 2 an anchor flag, then triples of sprite id, x
    * offset and y offset; a length of 9 gives (9 - 3) / 3 = 2 sprites, and a partial triple is
    * ignored.
    */
   public static void drawSpriteGroup(Painter g, short[] groupData, int x, int y, int totalW, int totalH) {
      int count = (groupData.length - 3) / 3;
      short anchorFlag;
      // Flag 1 centres the group: totalW = 100 with a group width of 60 moves x right by 20.
      if((anchorFlag = groupData[2]) == 1) {
         x += (totalW - groupData[0]) / 2;
         y += (totalH - groupData[1]) / 2;
      }

      for(int i = 0; i < count; ++i) {
         drawSprite(g, groupData[3 + i * 3], x + groupData[4 + i * 3], y + groupData[5 + i * 3]);
      }

   }

   public static void drawImageAt(Painter g, SpriteImage img, int x, int y) {
      if(img != null && img.image != null) {
         g.drawImage(img.image, x, y, 20);
      }
   }

   /**
    * Draws the w by h cell at (offX, offY) of img at (dx, dy), transformed by rotateFlags.
    */
   public static void drawImageRotated(Painter g, SpriteImage img, int dx, int dy, int offX, int offY, int w, int h, byte rotateFlags) {
      if(MyMIDlet.graphicsMode == 0) {
         if(img == null) {
            return;
         }

         if(img.getWidth() == 1 || img.getHeight() == 1) {
            return;
         }

         // Negative offsets move to 0 and shrink the cell, e.g. offX = -3, w = 20 becomes offX =
         // 0, w = 17; the destination stays put.
         if(offY < 0) {
            h -= GameUtil.absValue(offY);
            offY = 0;
         }

         if(offX < 0) {
            w -= GameUtil.absValue(offX);
            offX = 0;
         }

         g.drawRegion(img.image, offX, offY, w, h, rotateFlags, dx, dy, 20);
      } else {
         // Nokia DirectGraphics path: shift the position so the source region lands at (dx, dy)
         DirectGraphics dg = DirectUtils.getDirectGraphics(g.graphics);
         // Each case draws the whole image shifted so the cell's corner lands at (dx, dy) under
         // the caller's clip: rotateFlags 1 with width 64, offX = 16, w = 16 draws at dx - 32.
         // Other values, 0 included, draw nothing.
         if(rotateFlags == 1) {
            dg.drawImage(img.image, dx - (img.getWidth() - w - offX), dy - offY, 20, transformCodes[rotateFlags]);
         } else if(rotateFlags == 2) {
            dg.drawImage(img.image, dx - offX, dy - (img.getHeight() - h - offY), 20, transformCodes[rotateFlags]);
         } else if(rotateFlags == 3) {
            dg.drawImage(img.image, dx - (img.getHeight() - h - offY), dy - offX, 20, transformCodes[rotateFlags]);
         } else if(rotateFlags == 4) {
            dg.drawImage(img.image, dx - (img.getWidth() - w - offX), dy - (img.getHeight() - h - offY), 20, transformCodes[rotateFlags]);
         } else if(rotateFlags == 5) {
            dg.drawImage(img.image, dx - offY, dy - (img.getWidth() - w - offX), 20, transformCodes[rotateFlags]);
         } else if(rotateFlags == 6) {
            dg.drawImage(img.image, dx - (img.getHeight() - h - offY), dy - (img.getWidth() - w - offX), 20, transformCodes[rotateFlags]);
         } else if(rotateFlags == 7) {
            dg.drawImage(img.image, dx - (img.getHeight() - h - offX), dy - offY, 20, transformCodes[rotateFlags]);
         } else if(rotateFlags == 8) {
            dg.drawImage(img.image, dx - offY, dy - offX, 20, transformCodes[rotateFlags]);
         }
      }

   }

   /**
    * Takes the transform directly, without rotateFlagCodes; on the DirectGraphics path, mode
    * chooses which edges the cell offset is measured from.
    */
   public static void drawImageTransformed(Painter g, SpriteImage img, int dx, int dy, int offX, int offY, int w, int h, byte transform, int mode) {
      if(img == null) {
         return;
      }

      // Transform 0 draws the whole image so the cell starts at (dx, dy), leaving the clip to hide
      // the rest.
      if(transform == 0) {
         g.drawImage(img.image, dx - offX, dy - offY, 20);
      } else if(MyMIDlet.graphicsMode == 1) {
         // Nokia DirectGraphics path
         DirectGraphics dg = DirectUtils.getDirectGraphics(g.graphics);
         // Transforms 1 and 2 branch on mode 0, transforms 4 and 7 on mode 1, and 3, 5 and all
         // other values on mode 4.
         if(transform == 1) {
            if(mode == 0) {
               dg.drawImage(img.image, dx - offX, dy - (img.getHeight() - h - offY), 20, rotationCodes[transform]);
            } else {
               dg.drawImage(img.image, dx - (img.getWidth() - w - offX), dy - offY, 20, rotationCodes[transform]);
            }
         } else if(transform == 2) {
            if(mode == 0) {
               dg.drawImage(img.image, dx - (img.getWidth() - w - offX), dy - offY, 20, rotationCodes[transform]);
            } else {
               dg.drawImage(img.image, dx - offX, dy - (img.getHeight() - h - offY), 20, rotationCodes[transform]);
            }
         } else if(transform == 3) {
            if(mode == 4) {
               dg.drawImage(img.image, dx - (img.getWidth() - w - offX), dy - (img.getHeight() - h - offY), 20, rotationCodes[transform]);
            } else {
               dg.drawImage(img.image, dx - offX, dy - offY, 20, rotationCodes[transform]);
            }
         } else if(transform == 4) {
            if(mode == 1) {
               dg.drawImage(img.image, dx - (img.getHeight() - h - offX), dy - offY, 20, rotationCodes[transform]);
            } else {
               dg.drawImage(img.image, dx - offX, dy - (img.getWidth() - w - offY), 20, rotationCodes[transform]);
            }
         } else if(transform == 7) {
            if(mode == 1) {
               dg.drawImage(img.image, dx - offX, dy - (img.getWidth() - w - offY), 20, rotationCodes[transform]);
            } else {
               dg.drawImage(img.image, dx - (img.getHeight() - h - offX), dy - offY, 20, rotationCodes[transform]);
            }
         } else if(transform == 5) {
            if(mode == 4) {
               dg.drawImage(img.image, dx - (img.getHeight() - h - offX), dy - (img.getWidth() - w - offY), 20, rotationCodes[transform]);
            } else {
               dg.drawImage(img.image, dx - offX, dy - offY, 20, rotationCodes[transform]);
            }
         } else {
            if(mode == 4) {
               dg.drawImage(img.image, dx - (img.getHeight() - h - offX), dy - (img.getWidth() - w - offY), 20, rotationCodes[transform]);
            } else {
               dg.drawImage(img.image, dx - offX, dy - offY, 20, rotationCodes[transform]);
            }
         }
      } else {
         if(img.image.getWidth() == 1 || img.image.getHeight() == 1) {
            return;
         }

         g.drawRegion(img.image, offX, offY, w, h, transform, dx, dy, 20);
      }

   }

   /**
    * Tiles img over totalW by totalH from (destX, destY). srcX + clipW and srcY + clipH set a
    * right and bottom limit: tiles starting past it are skipped, and a last tile crossing it is
    * cut to it.
    */
   private static void drawTiledImage(Painter g, SpriteImage img, int destX, int destY, int totalW, int totalH, int srcX, int srcY, int clipW, int clipH) {
      if(g == null) {
         return;
      }

      img.getWidth();
      img.getHeight();
      // Full tiles plus one partial: totalW = 50 with a 16-pixel image gives 3 + 1 columns, the
      // last one 2 pixels wide.
      int countH = totalW / img.getWidth();
      int countV = totalH / img.getHeight();
      int exH = totalW % img.getWidth() > 0?1:0;
      int exV = totalH % img.getHeight() > 0?1:0;

      for(int i = 0; i < countH + exH; ++i) {
         for(int j = 0; j < countV + exV; ++j) {
            if(destX + img.getWidth() * i <= clipW + srcX && destY + img.getHeight() * j <= clipH + srcY) {
               int sw;
               if(img.getWidth() * (i + 1) >= totalW) {
                  sw = totalW - img.getWidth() * i;
                  if(destX + img.getWidth() * (i + 1) >= clipW + srcX) {
                     sw = clipW + srcX - destX - img.getWidth() * i;
                  }
               } else {
                  sw = img.getWidth();
               }

               if(img.getWidth() >= totalW) {
                  sw = totalW;
               }

               int sh;
               if(img.getHeight() * (j + 1) >= totalH) {
                  sh = totalH - img.getHeight() * j;
                  if(destY + img.getHeight() * (j + 1) >= clipH + srcY) {
                     sh = clipH + srcY - destY - img.getHeight() * j;
                  }
               } else {
                  sh = img.getHeight();
               }

               if(img.getHeight() >= totalH) {
                  sh = totalH;
               }

               // An empty tile is skipped; the other tiles still draw.
               if(sw <= 0 || sh <= 0) {
                  continue;
               }

               // The clip shows only the sw by sh part of the full image; the last tile's clip
               // stays set afterwards.
               clipRectVisible(g, destX + img.getWidth() * i, destY + img.getHeight() * j, sw, sh);
               drawImageAt(g, img, destX + img.getWidth() * i, destY + img.getHeight() * j);
            }
         }
      }

   }

   /**
    * Draws nothing; it only resets the clip to the whole screen.
    */
   public static void clearScreen(Painter g) {
      clipRectVisible(g, 0, 0, Game.screenWidth, Game.screenHeight);
   }

   /**
    * Draws a string of digit characters from image imageId as a strip of ten glyphs, each chosen
    * by subtracting '0'; returns early while GameData.skillTable is null.
    */
   public static void drawNumberString(Painter g, boolean useBar, String str, int imageId, int x, int y, int boxX, int boxY, int boxW, int boxH, boolean useShader) {
      if(GameData.skillTable == null) {
         return;
      }

      SpriteImage numImg = GameData.getImage((short)imageId);
      if(g == null) {
         return;
      }

      if(numImg == null) {
         return;
      }

      // A strip wider than it is tall holds ten side-by-side glyphs, so width 80 gives 8-pixel
      // cells; otherwise digitW stays 0.
      int digitW = 0;
      if(numImg.getWidth() > numImg.getHeight()) {
         digitW = numImg.getWidth() / 10;
      }

      int posY;
      int drawX;
      int posX;
      posX = posY = y + (boxH - numImg.getHeight()) / 2;
      drawX = 0;
      boolean horizontal = true;
      // A strip taller than 50 pixels is read as vertical, stepping boxH per glyph.
      if(numImg.getHeight() > 50) {
         horizontal = false;
      }

      // Cells sit digitW - 1 apart, overlapping by a pixel. With digitW = 8 and x = 10, "42" puts
      // the 4 cell at 10 with the strip at -22, and the 2 cell at 17 with the strip at 1; posX is
      // reused as the draw y.
      for(int i = 0; i < str.length(); ++i) {
         posX = x + i * (digitW - 1);
         clipToBoundsDefault(g, posX, posY, digitW, boxH, boxX, boxY, boxW, boxH);
         drawX = horizontal?posX - (str.charAt(i) - 48) * digitW:posX;
         posX = horizontal?posY:posY - (str.charAt(i) - 48) * boxH;

         try {
            g.drawImage(numImg.image, drawX, posX, 20);
         } catch (Exception e) {
            System.out.println("!");
         }
      }

   }

   /**
    * Always uses image 28, clipped to the box and left-aligned; draws nothing while
    * GameData.skillTable is null.
    */
   public static void drawNumberValue(Painter g, boolean useBar, int value, int minVal, int x, int y, int areaW, int areaH, int boxX, int boxY, int boxW, int boxH, boolean useShader) {
      if(GameData.skillTable == null) {
         return;
      }

      SpriteImage numImg = GameData.getImage(28);
      drawNumberWithFrame(g, true, value, numImg, x, y, areaW, areaH, boxX, boxY, boxW, boxH, true);
   }

   // Each digit is cut from a strip of ten glyphs by clipping to one cell.
   public static void drawNumberWithFrame(Painter g, boolean clipToBox, int value, SpriteImage numImg, int x, int y, int areaW, int areaH, int boxX, int boxY, int boxW, int boxH, boolean leftAlign) {
      if(g == null) {
         return;
      }

      if(numImg == null) {
         return;
      }

      int digitW = 0;
      if(numImg.getWidth() > numImg.getHeight()) {
         digitW = numImg.getWidth() / 10;
      }

      int posY;
      int posX;
      posX = posY = y + (areaH - numImg.getHeight()) / 2;
      int drawX = 0;
      boolean horizontal = true;
      if(numImg.getHeight() > 50) {
         horizontal = false;
      }

      int offset = 0;
      int temp = value;

      // Counts digits by raising power until it exceeds value: 345 passes 10 and 100 and stops at
      // 1000, giving 3; 0 gives 1.
      int digitCount = 1;
      int power = 1;
      while(temp >= (power *= 10)) {
         ++digitCount;
      }

      // Example: areaW = 60, three digits and digitW = 8 give an offset of 60 - 21 = 39.
      if(!leftAlign) {
         // Right-aligns the number so it ends at x + areaW.
         offset = areaW - digitCount * (digitW - 1);
      }

      // temp becomes the leading digit's place value: for 345 it is 100, so num = 3 and 45 remain.
      temp = 1;

      int num;
      for(num = 0; num < digitCount - 1; ++num) {
         temp *= 10;
      }

      num = value / temp;
      value %= temp;

      for(int i = 0; i < digitCount; ++i) {
         posX = x + offset + i * (digitW - 1);
         // clipToBox also trims the cell to the box and the screen; otherwise the clip is the cell
         // alone.
         if(clipToBox) {
            clipToBoundsDefault(g, posX, posY, digitW, areaH, boxX, boxY, boxW, boxH);
         } else {
            g.setClip(posX, posY, digitW, areaH);
         }

         drawX = horizontal?posX - num * digitW:posX;
         posX = horizontal?posY:posY - num * areaH;

         try {
            g.drawImage(numImg.image, drawX, posX, 20);
         } catch (Exception e) {
         }

         // Moves to the next place value: 45 with temp 10 gives 4 and leaves 5, then temp 1 gives
         // 5.
         if(temp >= 10) {
            temp /= 10;
            num = value / temp;
            value %= temp;
         } else {
            num = value;
            value = 0;
         }
      }

   }

   static {
      // Runs at class load, so rotateFlagCodes is filled before any method indexes it.
      rotateFlagCodes = new byte[]{0, 2, 1, 4, 8, 3, 5, 6, 7};
   }
}
