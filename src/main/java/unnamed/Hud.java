/*
 * Draws the racing HUD onto the shared screen Graphics in GameData, using images that loadImages
 * fills into static arrays. Every draw method except drawPositionBar and drawGapIndicator first
 * checks that hudImages is non-null, so nothing image-based is drawn until loading succeeds or
 * after releaseImages. drawHud is the per-frame race overlay: it shows the side panels, the speed
 * and shield bars, the lap and position numbers and the weapon slot. drawHud also advances the
 * blink and danger timers, and drawPositionBar reads the same blinkOn flag. drawSpeedAndTimes is a
 * time-trial variant, drawGapIndicator is its time-based counterpart to drawPositionBar, and
 * drawIntro/drawOutro slide the frame in or out for a given progress fraction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * All state is static and shared by every caller, so the blink and danger phases carry over
 * between frames and between the different draw methods.
 */
public final class Hud {
   /**
    * Stays null until loadImages runs, and is reset to null when loading fails or on release; most
    * draw methods test this array alone before drawing.
    */
   private static Image[] hudImages = null; //idx 0 = right display, idx 1 = mirrored display, idx 2 = lap label,
   // idx 3 = position label, idx 4 = shield segment, idx 5 = speed bar, idx 6 = console, idx 7-18 = weapon icons
   private static Image[] numberImages = null;
   /**
    * Used by drawHud, drawSpeedAndTimes, drawIntro and drawOutro both as a picture and as the
    * reference width and height for placing the weapon slot.
    */
   private static Image pauseImage = null;
   /**
    * Drawn centred a quarter of the way down the screen whenever GameConfig.dangerWarning is set
    * and the danger timer is in its visible half.
    */
   public static Image dangerImage;
   /**
    * Counts down by each frame's delta. The image shows while the value is above 200, and the
    * timer wraps back to 400 once it drops below 0, which gives about 200 units shown and 200
    * hidden per cycle.
    */
   private static long dangerTimer = 200;

   /**
    * Counts down by delta in drawHud and wraps to 400 below zero. blinkOn is derived from it, so
    * each cycle is about 200 units on and 200 units off.
    */
   private static long blinkTimer = 200;
   /**
    * Set only in drawHud, but also read by drawPositionBar. As a result, the position bar blinks
    * only while drawHud is being called with an overlay other than -1.
    */
   private static boolean blinkOn = false;

   //load the images used in this module
   public final static void loadImages(){
      // Any failure in the block below lands in the catch. That can leave numberImages, pauseImage
      // or dangerImage partly assigned while hudImages is nulled.
      try{
         //get display image
         hudImages = new Image[19];
         // Slot 0 must be loaded before slot 1 because the mirrored copy is cut from it.
         hudImages[0] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/display_bgr.png");

         // Builds the left-hand panel by mirroring the full right-hand panel image, so only one
         // panel asset is needed and both always share the same size.
         hudImages[1] = Image.createImage(hudImages[0],
                 0, 0, hudImages[0].getWidth(), hudImages[0].getHeight(),
                 Sprite.TRANS_MIRROR);

         //get status images
         hudImages[2] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/display_lap.png");
         hudImages[3] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/display_pos.png");
         hudImages[4] = ImageUtil.loadImage("/DorteNor/content/interface/display_shield.png");
         hudImages[5] = ImageUtil.loadImage("/DorteNor/content/interface/display_speed.png");
         hudImages[6] = ImageUtil.loadImage("/DorteNor/content/interface/maske_konsole.png");

         hudImages[7] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/display_wpn.png");

         hudImages[8] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/display_laser.png");
         hudImages[9] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/display_mines.png");
         hudImages[10] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/display_rocket.png");

         //w2
         hudImages[11] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/display_wpn2.png");

         hudImages[12] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/display_laser_big.png");
         hudImages[13] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/display_mines_big.png");
         hudImages[14] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/display_rocket_big.png");

         hudImages[15] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/display_wpn_big.png");
         hudImages[16] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/display_wpn_big2.png");

         hudImages[17] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/display_boost.png");
         hudImages[18] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/display_boost_big.png");

         // Eleven slots: indices 0-9 hold the digits matching their index, so a number can index
         // the array directly, and index 10 holds the slash separator.
         numberImages = new Image[11];
         for(int i = 0; i < 10; i++){
            numberImages[i] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/numbers/num_" + i + ".png");
         }
         // The slash sits at index 10, so callers passing a value of 10 as a count would draw a
         // slash rather than a digit; counts must stay within 0-9.
         numberImages[10] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/numbers/num_slash.png");
         pauseImage = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/soft_pause.png");
         dangerImage = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/display_danger.png");
      }
      catch(Exception e){
         //error
         e.printStackTrace();

         // Nulling the array makes every draw method that checks hudImages skip its drawing,
         // rather than hit a missing image partway through.
         hudImages = null;
      }
   }

   /**
    * Clears each slot before dropping the array so the images can be collected; loadImages must be
    * called again before any checked draw method shows anything.
    */
   public final static void releaseImages(){
      pauseImage = null;

      if(hudImages != null){
         for(int i=0;i<hudImages.length;i++) hudImages[i]=null;
      }
      hudImages = null;

      if(numberImages != null){
         for(int i=0;i<numberImages.length;i++) numberImages[i]=null;
      }
      numberImages = null;
   }

   /**
    * Draws a vertical bar with the local ship (ships[0]) fixed at its centre and one marker for
    * each other ship, placed by its progress difference. Markers beyond the bar's range become
    * arrows pinned at the top or bottom. When neckAndNeck is set, the whole bar is drawn only
    * while blinkOn is true.
    */
   public final static void drawPositionBar(Ship[] ships, boolean twoPlayer, boolean neckAndNeck, long delta){
      if(!neckAndNeck || blinkOn){
         // barWidth is the progress difference that maps to half the bar height; two-player mode
         // halves it, so the same gap moves markers twice as far.
         float barWidth = 0.25f;
         if(twoPlayer) barWidth = 0.125f;

         GameData.screenGraphics.setColor(0x000000);

         //outline
         int boundsLeft = ImageUtil.scaleXOf(167),
                 barBottom =  GameData.screenHeight - 29,
                 nubSize = 5;
         // nubSize stays a fixed 5 pixels on screens narrower than 176 and is scaled only on wider
         // ones.
         if(GameData.screenWidth >= 176) nubSize = ImageUtil.scaleXOf(nubSize);

         // The black outline is 3 pixels wide and runs from y=31 to barBottom+1, with the
         // single-pixel centre line drawn inside it next.
         GameData.screenGraphics.fillRect(boundsLeft, 31,
               3, barBottom - 31 + 2);

         //mid line
         GameData.screenGraphics.setColor(0xFBA902);
         GameData.screenGraphics.drawLine(boundsLeft + 1, 32,
               boundsLeft + 1, barBottom);

         // With a ships array, markers start at index 1 because ships[0] is the reference drawn
         // separately at the centre. An empty array draws no markers.
         if(ships != null){

            for(int i=1;i<ships.length;i++){
               // ships[0] is more than barWidth ahead of this ship: the ship is off the scale
               // below, so an arrow is drawn at barBottom.
               if((ships[0].progress - ships[i].progress) > barWidth){
                  //leading player
                  //draw arrow leading out of bar

                  //black background
                  GameData.screenGraphics.setColor(0x000000);

                  GameData.screenGraphics.fillTriangle(boundsLeft-1, barBottom,
                           (boundsLeft - 1) - nubSize, barBottom - nubSize,
                           (boundsLeft - 1) - nubSize, barBottom + nubSize);

                  //colored foreground
                  GameData.screenGraphics.setColor(0x14C1D1);

                  // Each marker is a black triangle with a smaller coloured triangle inset by
                  // about one pixel, giving the coloured arrow a black border. The tip sits at
                  // boundsLeft-1 and points right into the bar.
                  GameData.screenGraphics.fillTriangle(boundsLeft-2, barBottom,
                           boundsLeft - nubSize, barBottom - nubSize + 2,
                           boundsLeft - nubSize, barBottom + nubSize - 2);
               }
               else if((ships[i].progress - ships[0].progress) > barWidth){
                  //trailing player
                  //draw arrow leading out of bar

                  //black background
                  GameData.screenGraphics.setColor(0x000000);

                  // This ship is more than barWidth ahead of ships[0], so it is off the scale
                  // above and the arrow is pinned at y=32, the top of the bar.
                  GameData.screenGraphics.fillTriangle(boundsLeft - 1, 32,
                           (boundsLeft - 1) - nubSize, 32 - nubSize,
                           (boundsLeft - 1) - nubSize, 32 + nubSize);

                  //colored foreground
                  GameData.screenGraphics.setColor(0x14C1D1);

                  GameData.screenGraphics.fillTriangle(boundsLeft - 2, 32,
                           boundsLeft - nubSize, 34 - nubSize,
                           boundsLeft - nubSize, 30 + nubSize);
               }
               else{
                  //draw both triangles somewhere in the middle of the bar
                  float posDiff = ships[i].progress - ships[0].progress;

                  //black background
                  GameData.screenGraphics.setColor(0x000000);

                  // y = 32 + half * (barWidth - posDiff) / barWidth, where half is
                  // (barBottom-31)/2. For example, with barBottom=179, half=74: posDiff 0 gives
                  // y=106 (the centre), posDiff=barWidth gives y=32 (top), and posDiff=-barWidth
                  // gives y=180. Ships ahead of ships[0] therefore sit above the centre.
                  GameData.screenGraphics.fillTriangle(boundsLeft - 1,
                           32 + (int)(((barBottom - 31) >> 1) * (barWidth - posDiff) / barWidth),
                           (boundsLeft - 1) - nubSize,
                           (32 + (int)(((barBottom - 31) >> 1) * (barWidth - posDiff) / barWidth)) - nubSize,
                           (boundsLeft - 1) - nubSize,
                           (32 + (int)(((barBottom - 31) >> 1) * (barWidth - posDiff) / barWidth)) + nubSize);

                  //colored foreground
                  GameData.screenGraphics.setColor(0x14C1D1);

                  GameData.screenGraphics.fillTriangle(boundsLeft - 2,
                           32 + (int)(((barBottom - 31) >> 1) * (barWidth - posDiff) / barWidth),
                           boundsLeft - nubSize,
                           (34 + (int)(((barBottom - 31) >> 1) * (barWidth - posDiff) / barWidth)) - nubSize,
                           boundsLeft - nubSize,
                           (30 + (int)(((barBottom - 31) >> 1) * (barWidth - posDiff) / barWidth)) + nubSize);
               }
            }
         }
         else{
            //no ships given, draw the marker at a fixed offset
            float posDiff = 0.03f;

            //black background
            GameData.screenGraphics.setColor(0x000000);

            // With no ships, one marker is drawn at posDiff 0.03. With barWidth 0.25 that is
            // 74*0.88=65.12, truncated to 65, so y=97 for half=74: just above the centre marker.
            GameData.screenGraphics.fillTriangle(boundsLeft - 1,
                     32 + (int)(((barBottom - 31) >> 1) * (barWidth - posDiff) / barWidth),
                     (boundsLeft - 1) - nubSize,
                     (32 + (int)(((barBottom - 31) >> 1) * (barWidth - posDiff) / barWidth)) - nubSize,
                     (boundsLeft - 1) - nubSize,
                     (32 + (int)(((barBottom - 31) >> 1) * (barWidth - posDiff) / barWidth)) + nubSize);

            //colored foreground
            GameData.screenGraphics.setColor(0x14C1D1);

            GameData.screenGraphics.fillTriangle(boundsLeft - 2,
                     32 + (int)(((barBottom - 31) >> 1) * (barWidth - posDiff) / barWidth),
                     boundsLeft - nubSize,
                     (34 + (int)(((barBottom - 31) >> 1) * (barWidth - posDiff) / barWidth)) - nubSize,
                     boundsLeft - nubSize,
                     (30 + (int)(((barBottom - 31) >> 1) * (barWidth - posDiff) / barWidth)) + nubSize);

         }
         //my driver - always in the middle of the bar
         //black background
         GameData.screenGraphics.setColor(0x000000);

         // The reference marker is drawn last so it paints over any other marker at the same
         // height; it always sits at 32 + half, the bar centre.
         GameData.screenGraphics.fillTriangle(boundsLeft - 1,
                  32 + ((barBottom - 31) >> 1),
                  (boundsLeft - 1) - nubSize,
                  (32 + ((barBottom - 31) >> 1)) - nubSize,
                  (boundsLeft - 1) - nubSize,
                  (32 + ((barBottom - 31) >> 1)) + nubSize);

         //red foreground
         GameData.screenGraphics.setColor(0xFF0000);

         GameData.screenGraphics.fillTriangle(boundsLeft - 2,
                  32 + ((barBottom - 31) >> 1),
                  boundsLeft - nubSize,
                  (34 + ((barBottom - 31) >> 1)) - nubSize,
                  boundsLeft - nubSize,
                  (30 + ((barBottom - 31) >> 1)) + nubSize);
      }
   }

   //draws the ingame hud... lap count, shield count
   public final static void drawHud(float speed, float maxSpeed, int shield, int maxShield, int positionAmount,
                                    int totalRacers, int lap, int maxLap, Ship ship, long delta, int overlay){
      // Draw order matters: panels and the bottom strip first, then the bars, then the console
      // image over them, then numbers and weapon icons on top.
      if(hudImages != null){
         // The right panel is right-aligned and the mirrored left panel sits at the origin, so the
         // two panels frame the screen symmetrically.
         GameData.screenGraphics.drawImage(hudImages[0],
                 GameData.screenWidth - hudImages[0].getWidth(), 0, 0);

         GameData.screenGraphics.drawImage(hudImages[1], 0, 0, 0);

         //lap and position labels
         GameData.screenGraphics.drawImage(hudImages[2], 2, 1, 0);
         GameData.screenGraphics.drawImage(hudImages[3],
                 GameData.screenWidth - 2 - hudImages[3].getWidth(), 1, 0);

         GameData.screenGraphics.setColor(0x404040);
         // While wreckTimer is positive, the bottom strip alternates between red and grey in
         // 300-unit steps: wreckTimer 650 gives 650/300=2, which is even, so red; 350 gives 1,
         // which keeps the grey.
         if(ship != null && ship.wreckTimer > 0){
            if((ship.wreckTimer / 300) % 2 == 0) GameData.screenGraphics.setColor(255, 0, 0);
         }
         // The strip is scaleYOf(13) high across the full width at the bottom; the speed bar,
         // shield segments and console sit inside or over it.
         GameData.screenGraphics.fillRect(0, GameData.screenHeight - ImageUtil.scaleYOf(13),
                 GameData.screenWidth, ImageUtil.scaleYOf(13));

         // overlay values 0-3 each pick one element (lap, position, speed, shield) to blink: that
         // element is hidden while blinkOn is false. Value 4 adds the weapon example, and -1 means
         // paused.
         if(overlay == 2 && !blinkOn){
            //do nothing
         }
         else{
            if(speed > 0.0f){
               //draw speed bar
               float percentEnergy = ((speed / maxSpeed) * 0.84f);
               // The 0.84 factor means the bar fills only at about 1.19 times maxSpeed. At speed
               // equal to maxSpeed it shows 84% of its width, and the clamp stops it growing past
               // 100% beyond that.
               if(percentEnergy > 1.0f) percentEnergy = 1.0f;

               // Only the left part of the bar image is copied, at a width proportional to speed,
               // but the destination is fixed to the image's full right-aligned position, so the
               // bar grows from the left edge of its slot.
               GameData.screenGraphics.drawRegion(hudImages[5],
                        0, 0,
                        (int)((float)hudImages[5].getWidth() * percentEnergy),
                        hudImages[5].getHeight(),
                        Sprite.TRANS_NONE,
                        GameData.screenWidth - (hudImages[5].getWidth()),
                        GameData.screenHeight - hudImages[5].getHeight(),
                        0);
            }
         }

         if(overlay == 3 && !blinkOn){
            //do nothing
         }
         else{
            // The shield is hidden for alternate 200-unit windows of GameConfig.shieldBlinkTime
            // while that value is positive; at zero or below it is always shown.
            if(shield > 0 && (GameConfig.shieldBlinkTime <= 0 || (GameConfig.shieldBlinkTime / 200) % 2 == 0)){
               //draw shields on sprite
               float percentEnergy = ((float)shield / (float)maxShield);
               // Anything above 90% counts as full. Exactly 0.9 gives (int)(9*0.9)+1 = 9, so that
               // also shows the full nine segments.
               if(percentEnergy > 0.9) percentEnergy = 1.0f;

               int segmentCount;

               // Adding one ensures any positive shield shows at least one segment: 1/100 gives
               // (int)0.09+1 = 1, and 50/100 gives 4+1 = 5 segments.
               if(percentEnergy == 1.0f) segmentCount = 9;
               else segmentCount = (int)(9.0f * percentEnergy) + 1;

               // On widths below 170 or above 180 the scale runs to 10 segments, so 50% there
               // gives (int)5.0+1 = 6 segments.
               if(GameData.screenWidth < 170 || GameData.screenWidth > 180){
                  //screens outside 170-180 pixels wide use 10 segments

                  if(percentEnergy == 1.0f) segmentCount = 10;
                  else segmentCount = (int)(10.0f * percentEnergy) + 1;
               }

               int w = hudImages[4].getWidth();
               int h = hudImages[4].getHeight();
               // Segments are drawn side by side starting at scaleXOf(9), each placed one image
               // width to the right of the previous one.
               for(int i=0;i<segmentCount;i++)
                  GameData.screenGraphics.drawRegion(hudImages[4],
                           0, 0,
                           w,
                           h,
                           Sprite.TRANS_NONE,
                           ImageUtil.scaleXOf(9) + (i * w),
                           GameData.screenHeight - ImageUtil.scaleYOf(4) -
                                    hudImages[4].getHeight(),
                           0);
            }
         }

         // Drawn after the speed and shield bars so the console image sits over their edges.
         GameData.screenGraphics.drawImage(hudImages[6],
                 0, GameData.screenHeight - hudImages[6].getHeight(), 0);

         //draw numbers
         if(overlay == 1 && !blinkOn){
            //do nothing
         }
         else{
            // Position readout is right-aligned as digit, slash, digit. The first two x offsets
            // use the width of digit 0, which assumes all digit images are equally wide;
            // positionAmount and totalRacers must be 0-9.
            GameData.screenGraphics.drawImage(numberImages[positionAmount],
                    GameData.screenWidth - (2 * numberImages[0].getWidth()) - numberImages[10].getWidth(),
                    10, 0);

            GameData.screenGraphics.drawImage(numberImages[10],
                    (GameData.screenWidth - numberImages[0].getWidth() - numberImages[10].getWidth()),
                    10, 0);

            GameData.screenGraphics.drawImage(numberImages[totalRacers],
                    GameData.screenWidth - numberImages[totalRacers].getWidth(), 10, 0);
         }
         // Lap readout is left-aligned at x=5 as lap, slash, maxLap, each placed after the width
         // of the image before it.
         if(overlay == 0 && !blinkOn){
            //do nothing
         }
         else{
            //do lap
            GameData.screenGraphics.drawImage(numberImages[lap], 5, 10, 0);

            GameData.screenGraphics.drawImage(numberImages[10],
                    5 + numberImages[lap].getWidth(), 10, 0);

            GameData.screenGraphics.drawImage(numberImages[maxLap],
                    5 + numberImages[lap].getWidth() + numberImages[10].getWidth(), 10, 0);
         }

         // Unlike the other overlays, this one draws only while blinkOn is true: a sample weapon
         // slot with the rocket icon and ammo digit 2, positioned from pauseImage's size.
         if(overlay == 4 && blinkOn){
            //weapon slot with rocket icon and the number 2
            GameData.screenGraphics.drawImage(hudImages[7],
                    (pauseImage.getWidth() / 2),
                    GameData.screenHeight - 13 - pauseImage.getHeight(), 0);

            GameData.screenGraphics.drawImage(hudImages[10],
                    (pauseImage.getWidth()) + 3,
                    GameData.screenHeight - 9 - pauseImage.getHeight(), 0);

            GameData.screenGraphics.drawImage(numberImages[2],
                    (pauseImage.getWidth() / 2) + hudImages[7].getWidth() / 2,
                    GameData.screenHeight - 10 - pauseImage.getHeight(), 0);
         }

         // The weapon slot is drawn only when a ship is given. Its x is shifted by displayOffset
         // and anchored on pauseImage's width.
         if(ship != null){
            int displayOffset = 0;

            // Below 500 cooldown, the slot slides left in proportion: cooldown 250 gives
            // -(1-0.5)*scaleXOf(50), half the full slide, and cooldown 0 slides it the whole
            // scaleXOf(50).
            if (ship.cooldown < 500){
               displayOffset = -(int)(((1.0f - (ship.cooldown / 500.0f)) * ImageUtil.scaleXOf(50)));
            }

            //weapon to view
            if(ship.cooldown != 0){
               //alternate between the two weapon frames every 300 ms
               if((ship.cooldown / 300) % 2 == 0){
                  // The frame alternates every 300 units of cooldown: an even quotient uses slot 7
                  // with big icon 15, and an odd quotient uses slot 11 with big icon 16.
                  GameData.screenGraphics.drawImage(hudImages[7],
                          displayOffset + (pauseImage.getWidth() / 2),
                          GameData.screenHeight - ImageUtil.scaleYOf(13) -
                                   pauseImage.getHeight(), 0);

                  //big icon at the top
                  if((ship.weaponAmmo > 0) && (ship.cooldown < 2000)){
                     // The large centred icon near the top shows only while ammo remains and
                     // cooldown is below 2000.
                     GameData.screenGraphics.drawImage(hudImages[15],
                             GameData.screenWidth / 2,
                             ImageUtil.scaleYOf(20),
                             Graphics.TOP | Graphics.HCENTER);
                  }
               }
               else{
                  GameData.screenGraphics.drawImage(hudImages[11],
                          displayOffset + (pauseImage.getWidth() / 2),
                          GameData.screenHeight - ImageUtil.scaleYOf(13) -
                                   pauseImage.getHeight(), 0);

                  if((ship.weaponAmmo > 0) && (ship.cooldown < 2000)){
                     GameData.screenGraphics.drawImage(hudImages[16],
                             GameData.screenWidth / 2,
                             ImageUtil.scaleYOf(20),
                             Graphics.TOP | Graphics.HCENTER);
                  }
               }
            }

            // Only the first true flag among lasers, mines, rockets and boost is shown. Each
            // branch draws a small icon in the slot, a big top icon while cooldown < 2000, and the
            // ammo digit.
            if(ship.hasLasers){
               GameData.screenGraphics.drawImage(hudImages[8],
                       displayOffset + pauseImage.getWidth() + 2,
                       GameData.screenHeight - ImageUtil.scaleYOf(9) - pauseImage.getHeight(),
                       0);

               if(ship.cooldown < 2000){
                  GameData.screenGraphics.drawImage(hudImages[12],
                          GameData.screenWidth / 2,
                          ImageUtil.scaleYOf(25),
                          Graphics.TOP |Graphics.HCENTER);
               }

               // weaponAmmo indexes the digit images directly, so it must be between 0 and 9 to
               // show a number.
               GameData.screenGraphics.drawImage(numberImages[ship.weaponAmmo],
                       displayOffset + (pauseImage.getWidth() / 2) + hudImages[7].getWidth() / 2,
                       (GameData.screenHeight - ImageUtil.scaleYOf(10)) - pauseImage.getHeight(), 0);
            }
            else if(ship.hasMines){
               GameData.screenGraphics.drawImage(hudImages[9],
                       displayOffset + (pauseImage.getWidth()) + 2,
                       (GameData.screenHeight - ImageUtil.scaleYOf(9)) - pauseImage.getHeight(), 0);

               if(ship.cooldown < 2000){
                  //draw image
                  GameData.screenGraphics.drawImage(hudImages[13],
                          GameData.screenWidth / 2,
                          ImageUtil.scaleYOf(25),
                          Graphics.TOP | Graphics.HCENTER);
               }

               GameData.screenGraphics.drawImage(numberImages[ship.weaponAmmo],
                       displayOffset + (pauseImage.getWidth() / 2) + hudImages[7].getWidth() / 2,
                       (GameData.screenHeight - ImageUtil.scaleYOf(10)) - pauseImage.getHeight(), 0);
            }
            else if(ship.hasRockets){
               GameData.screenGraphics.drawImage(hudImages[10],
                       displayOffset + (pauseImage.getWidth()) + 3,
                       (GameData.screenHeight - ImageUtil.scaleYOf(9)) - pauseImage.getHeight(),
                       0);

               if(ship.cooldown < 2000){
                  //draw image
                  GameData.screenGraphics.drawImage(hudImages[14],
                          GameData.screenWidth / 2,
                          ImageUtil.scaleYOf(25),
                          Graphics.TOP | Graphics.HCENTER);
               }

               GameData.screenGraphics.drawImage(numberImages[ship.weaponAmmo],
                       displayOffset + (pauseImage.getWidth() / 2) + hudImages[7].getWidth() / 2,
                       (GameData.screenHeight - ImageUtil.scaleYOf(10)) - pauseImage.getHeight(),
                       0);
            }
            else if(ship.hasBoost){
               //boost weapon active
               GameData.screenGraphics.drawImage(hudImages[17],
                       displayOffset + (pauseImage.getWidth()) + 3,
                       (GameData.screenHeight - ImageUtil.scaleYOf(9)) - pauseImage.getHeight(),
                       0);

               if(ship.cooldown < 2000){
                  //draw image
                  GameData.screenGraphics.drawImage(hudImages[18],
                          GameData.screenWidth / 2,
                          ImageUtil.scaleYOf(25),
                          Graphics.TOP | Graphics.HCENTER);
               }

               GameData.screenGraphics.drawImage(numberImages[ship.weaponAmmo],
                       displayOffset + (pauseImage.getWidth() / 2) + hudImages[7].getWidth() / 2,
                       (GameData.screenHeight - ImageUtil.scaleYOf(10)) - pauseImage.getHeight(),
                       0);
            }
         }

         // overlay -1 draws the pause image over the bottom-left corner, above the strip. The same
         // value also freezes the blink timer below.
         if(overlay == -1){

            //draw PAUSED image
            GameData.screenGraphics.drawImage(pauseImage, 0,
                    GameData.screenHeight - ImageUtil.scaleYOf(13) - pauseImage.getHeight(), 0);
         }
      }
      // The blink timer runs even when hudImages is null, but pauses while overlay is -1, so
      // blinking resumes in the same phase after a pause.
      if(overlay != -1){
         blinkTimer -= delta;

         // After a wrap to 400, the flag is on until the timer falls to 200 and off until it goes
         // negative. This gives equal on and off halves of about 200 units, depending on delta.
         if(blinkTimer > 200){
            blinkOn = true;
         }
         else{
            blinkOn = false;
         }

         if(blinkTimer < 0){
            blinkTimer = 400;
         }
      }

      // The warning also runs outside the hudImages check, so it relies only on dangerImage being
      // loaded.
      if(GameConfig.dangerWarning){
         //draw danger if needed
         dangerTimer -= delta;

         if(dangerTimer > 200){
            GameData.screenGraphics.drawImage(dangerImage,
                     (GameData.screenWidth >> 1) - (dangerImage.getWidth() >> 1),
                     GameData.screenHeight >> 2, 0);
         }

         if(dangerTimer < 0){
            dangerTimer = 400;
         }
      }
      else{
         // Resetting to 400 while no warning is active makes the next warning start in its visible
         // half on the very first frame, since 400 minus one delta stays above 200.
         dangerTimer = 400;
      }
   }

   //the gap indicator
   public final static void drawGapIndicator(float percentage, long positionTime, long trackTime){
      // margin is the time gap that maps to half the bar: gaps beyond ±5000 become arrows at the
      // ends.
      long margin = 5000;

      GameData.screenGraphics.setColor(0x000000);

      //outline
      int barX = ImageUtil.scaleXOf(167),
                 barTop = ImageUtil.scaleYOf(31),
                 barSize = ImageUtil.scaleYOf(162),
                 barBottom = ImageUtil.scaleYOf(191),
                 nubWidth = ImageUtil.scaleXOf(5),
                 nubHeight = ImageUtil.scaleYOf(5);

      GameData.screenGraphics.fillRect(barX, barTop, 3, barSize);

      //mid line
      GameData.screenGraphics.setColor(0xFBA902);
      GameData.screenGraphics.drawLine(barX + 1, barTop + 1, barX + 1,
              barBottom);

      // The gap is the current position time minus the reference time at the same fraction of the
      // track. Positive means slower than the reference, and negative means faster.
      long difference = positionTime - (long)(trackTime * percentage);
      // With no reference time the gap is forced to 0, so the marker sits on the centre marker.
      if(trackTime == 0) difference = 0;

      // More than margin faster than the reference: the arrow is pinned at barBottom.
      if(difference < -margin){
         //leading player
         //draw arrow leading out of bar

         //black background
         GameData.screenGraphics.setColor(0x000000);

         GameData.screenGraphics.fillTriangle(barX - 1, barBottom,
                  (barX - 1) - nubWidth, barBottom - nubHeight,
                  (barX - 1) - nubWidth, barBottom + nubHeight);

         //colored foreground
         GameData.screenGraphics.setColor(0x14C1D1);

         GameData.screenGraphics.fillTriangle(barX - 2, barBottom,
                  barX - nubWidth, barBottom - nubHeight + 2,
                  barX - nubWidth, barBottom + nubHeight - 2);
      }
      else if(difference > margin){
         //trailing player
         //draw arrow leading out of bar

         //black background
         GameData.screenGraphics.setColor(0x000000);

         // More than margin slower: the arrow is pinned at barTop+1.
         GameData.screenGraphics.fillTriangle(barX - 1, barTop + 1,
                  (barX - 1) - nubWidth, (barTop + 1) - nubHeight,
                  (barX - 1) - nubWidth, (barTop + 1) + nubHeight);

         //colored foreground
         GameData.screenGraphics.setColor(0x14C1D1);

         GameData.screenGraphics.fillTriangle(barX - 2, barTop + 1,
                  barX - nubWidth, (barTop + 3) - nubHeight,
                  barX - nubWidth, (barTop - 1) + nubHeight);
      }
      else{
         //draw both triangles somewhere in the middle of the bar
         float posDiff = (float)(margin - difference) / (float)margin;

         //black background
         GameData.screenGraphics.setColor(0x000000);

         // posDiff = (margin - gap)/margin ranges from 0 to 2 and maps onto the bar. A gap of 0
         // gives 1 (the centre), 2500 gives 0.5 (a quarter down from the top), and -5000 gives 2
         // (barTop+1+barSize, the bottom).
         GameData.screenGraphics.fillTriangle(barX - 1,
                  barTop + 1 + (int)((barSize >> 1) * posDiff),
                  (barX - 1) - nubWidth,
                  (barTop + 1 + (int)((barSize >> 1) * posDiff)) - nubHeight,
                  (barX - 1) - nubWidth,
                  (barTop + 1 + (int)((barSize >> 1) * posDiff)) + nubHeight);

         //colored foreground
         GameData.screenGraphics.setColor(0x14C1D1);

         GameData.screenGraphics.fillTriangle(barX - 2,
                  barTop + 1 + (int)((barSize >> 1) * posDiff),
                  barX - nubWidth,
                  (barTop + 3 + (int)((barSize >> 1) * posDiff)) - nubHeight,
                  barX - nubWidth,
                  (barTop + -1 + (int)((barSize >> 1) * posDiff)) + nubHeight);
      }

      //black background
      GameData.screenGraphics.setColor(0x000000);

      // The reference marker is always drawn last at the bar centre, so it sits on top of a gap
      // marker at the same height.
      GameData.screenGraphics.fillTriangle(barX - 1,
               barTop + 1 + (barSize >> 1),
               (barX - 1) - nubWidth,
               (barTop + 1 + (barSize >> 1)) - nubHeight,
               (barX - 1) - nubWidth,
               (barTop + 1 + (barSize >> 1)) + nubHeight);

      //dark red foreground
      GameData.screenGraphics.setColor(0x731608);

      GameData.screenGraphics.fillTriangle(barX - 2,
               barTop + 1 + (barSize >> 1),
               barX - nubWidth,
               (barTop + 3 + (barSize >> 1)) - nubHeight,
               barX - nubWidth,
               (barTop + -1 + (barSize >> 1)) + nubHeight);
   }

   //draws the ingame hud... speed, track times
   public final static void drawSpeedAndTimes(float speed, float maxSpeed, int shield, int maxShield,
                                              long positionTime, long trackTime){
      // Same frame as drawHud but without the labels, blinking, numbers or weapon slot; the pause
      // image is always drawn, and two times are shown as text.
      if(hudImages != null){
         GameData.screenGraphics.drawImage(hudImages[0],
                 GameData.screenWidth - hudImages[0].getWidth(), 0, 0);

         GameData.screenGraphics.drawImage(hudImages[1], 0, 0, 0);

         GameData.screenGraphics.setColor(0x404040);
         GameData.screenGraphics.fillRect(0, GameData.screenHeight - ImageUtil.scaleYOf(13),
                 GameData.screenWidth, ImageUtil.scaleYOf(13));

         // Unlike drawHud, there is no 0.84 factor here, so the bar is full exactly at maxSpeed.
         if(speed > 0.0f){
            //draw speed bar
            float percentEnergy = (speed / maxSpeed);
            if(percentEnergy > 1.0f) percentEnergy = 1.0f;
            GameData.screenGraphics.drawRegion(hudImages[5], 0, 0,
                     (int)((float)hudImages[5].getWidth() * percentEnergy),
                     hudImages[5].getHeight(),
                     Sprite.TRANS_NONE,
                     GameData.screenWidth - (hudImages[5].getWidth()),
                     GameData.screenHeight - hudImages[5].getHeight(),
                     0);
         }

         // The shield segment rules match drawHud; only the y offset here uses an unscaled 4
         // pixels.
         if(shield > 0 && (GameConfig.shieldBlinkTime <= 0 || (GameConfig.shieldBlinkTime / 200) % 2 == 0)){
            //draw shields on sprite
            float percentEnergy = ((float)shield / (float)maxShield);
            if(percentEnergy > 0.9f) percentEnergy = 1.0f;

            int segmentCount;

            // Example: 30/100 shield gives (int)2.7+1 = 3 segments on the 9-segment scale.
            if(percentEnergy == 1.0f) segmentCount = 9;
            else segmentCount = (int)(9.0f * percentEnergy) + 1;

            // Screens outside the 170-180 pixel width range use a 10-segment scale instead, so
            // 30/100 gives (int)3.0+1 = 4 segments there.
            if(GameData.screenWidth < 170 || GameData.screenWidth > 180){
               //screens outside 170-180 pixels wide use 10 segments

               if(percentEnergy == 1.0f) segmentCount = 10;
               else segmentCount = (int)(10.0f * percentEnergy) + 1;
            }

            int w = hudImages[4].getWidth();
            int h = hudImages[4].getHeight();
            // Segments are laid side by side from scaleXOf(9), each shifted one image width right.
            for(int i=0;i<segmentCount;i++)
               GameData.screenGraphics.drawRegion(hudImages[4], 0, 0,
                       w,
                       h,
                       Sprite.TRANS_NONE,
                       ImageUtil.scaleXOf(9) + (i * w),
                       GameData.screenHeight - 4 - hudImages[4].getHeight(),
                       0);
         }

         // Drawn after both bars so the console overlays them, then the pause image goes on top.
         GameData.screenGraphics.drawImage(hudImages[6],
                 0, GameData.screenHeight - hudImages[6].getHeight(), 0);

         //draw pause image
         GameData.screenGraphics.drawImage(pauseImage, 0,
               GameData.screenHeight - ImageUtil.scaleYOf(13) - pauseImage.getHeight(), 0);

         //First track time
         int minutes = ((int)positionTime) / 60000;
         // The time is split into minutes, seconds and hundredths by repeated subtraction. For
         // 83456: minutes 1, seconds 83-60 = 23, hundredths 8345-6000-2300 = 45, which produces
         // "1:23:45".
         int seconds = ((int)positionTime / 1000) - (minutes * 60);
         int hundreths = (((int)(positionTime) / 10) - ((minutes * 60) * 100)) - (seconds * 100);

         // Seconds and hundredths are each padded to two digits, and both are preceded by ':'.
         String tempString = "" + minutes;

         if(seconds < 10){
            tempString = tempString + ":0" + seconds;
         }
         else{
            tempString = tempString + ":" + seconds;
         }

         if(hundreths < 10){
            tempString = tempString + ":0" + hundreths;
         }
         else{
            tempString = tempString + ":" + hundreths;
         }

         // The position time is right-aligned against the width of the "0:00:00" template, so a
         // time with two minute digits extends past the right edge by one character.
         TextRenderer.setFont(2);
         TextRenderer.drawText(tempString, GameData.screenWidth -
                  TextRenderer.getTextWidth("0:00:00"), ImageUtil.scaleYOf(8));

         //Track times
         minutes = ((int)trackTime) / 60000;
         seconds = ((int)trackTime / 1000) - (minutes * 60);
         hundreths = (((int)(trackTime) / 10) - ((minutes * 60) * 100)) - (seconds * 100);

         tempString = "" + minutes;

         if(seconds < 10){
            tempString = tempString + ":0" + seconds;
         }
         else{
            tempString = tempString + ":" + seconds;
         }

         if(hundreths < 10){
            tempString = tempString + ":0" + hundreths;
         }
         else{
            tempString = tempString + ":" + hundreths;
         }

         // A zero reference time shows as a placeholder rather than "0:00:00".
         if(trackTime == 0) tempString = "-:--:--";

         // The reference time uses a different font and is left-aligned at x=0, mirroring the
         // position time on the right.
         TextRenderer.setFont(1);
         TextRenderer.drawText(tempString, 0, ImageUtil.scaleYOf(8));
      }
   }

   //the intro moving in
   public final static void drawIntro(float percentage){
      if(hudImages != null){
         // Only the upper bound is clamped: 0 places every element just off screen, and 1 places
         // each at its final drawHud-style position.
         if(percentage > 1.0f) percentage = 1.0f;

         // The right panel slides in from the right edge: at 0.5 with a 40-pixel panel, its x is
         // screenWidth-20, half visible.
         GameData.screenGraphics.drawImage(hudImages[0],
                 GameData.screenWidth - (int)(percentage * hudImages[0].getWidth()), 0, 0);

         // The mirrored panel slides in from the left, since x = (p-1)*width; the lap label below
         // follows it 2 pixels in.
         GameData.screenGraphics.drawImage(hudImages[1],
                  (int)((-1.0f + percentage) * hudImages[1].getWidth()), 0, 0);

         GameData.screenGraphics.drawImage(hudImages[2],
                  2 + (int)((-1.0f + percentage) * hudImages[1].getWidth()), 2, 0);

         GameData.screenGraphics.drawImage(hudImages[3],
                  GameData.screenWidth - 2 - hudImages[3].getWidth() +
                                 (int)((1.0f - percentage) * hudImages[0].getWidth()), 2, 0);

         GameData.screenGraphics.setColor(0x404040);
         // The bottom strip grows upward in two halves whose heights reach scaleYOf(13) at 1,
         // matching the strip drawn by drawHud.
         GameData.screenGraphics.fillRect(0, GameData.screenHeight -
                              (int)(ImageUtil.scaleYOf(13) * percentage),
                                 GameData.screenWidth / 2,
                                 (int)(ImageUtil.scaleYOf(13) * percentage));

         GameData.screenGraphics.fillRect(GameData.screenWidth / 2, GameData.screenHeight -
                                 ImageUtil.scaleYOf((int)(13.0 * percentage)),
                                 GameData.screenWidth / 2,
                                 ImageUtil.scaleYOf((int)(13.0 * percentage)));

         // The console rises from below the screen, with its visible height proportional to
         // percentage.
         GameData.screenGraphics.drawImage(hudImages[6],
                  0, GameData.screenHeight - (int)(percentage * hudImages[6].getHeight()), 0);

         //draw pause image
         GameData.screenGraphics.drawImage(pauseImage, (int)((percentage - 1.0f) * pauseImage.getWidth()),
               GameData.screenHeight - ImageUtil.scaleYOf(13) - pauseImage.getHeight(), 0);
      }
   }

   //the outro moving out
   public final static void drawOutro(float percentage){
      // Uses the same geometry as drawIntro for a given percentage, but omits the lap and position
      // labels. At 1 the frame is fully in place, and at 0 it is entirely off screen.
      if(hudImages != null){
         // Values above 1 are clamped to the final layout; values below 0 are not clamped.
         if(percentage > 1.0f) percentage = 1.0f;

         // The right panel's x is screenWidth - p*width, so it sits fully on screen at 1 and just
         // beyond the right edge at 0.
         GameData.screenGraphics.drawImage(hudImages[0],
                 GameData.screenWidth - (int)(percentage * hudImages[0].getWidth()), 0, 0);

         GameData.screenGraphics.drawImage(hudImages[1],
                  (int)((-1.0f + percentage) * hudImages[1].getWidth()), 0, 0);

         GameData.screenGraphics.setColor(0x404040);
         GameData.screenGraphics.fillRect(0, GameData.screenHeight -
                              (int)(ImageUtil.scaleYOf(13) * percentage),
                                 GameData.screenWidth / 2,
                                 (int)(ImageUtil.scaleYOf(13) * percentage));

         GameData.screenGraphics.fillRect(GameData.screenWidth / 2, GameData.screenHeight -
                                 ImageUtil.scaleYOf((int)(13.0 * percentage)),
                                 GameData.screenWidth / 2,
                                 ImageUtil.scaleYOf((int)(13.0 * percentage)));

         // The console's visible height shrinks with percentage, and the pause image slides off to
         // the left as percentage falls.
         GameData.screenGraphics.drawImage(hudImages[6],
                  0, GameData.screenHeight - (int)(percentage * hudImages[6].getHeight()), 0);

         //draw pause image
         GameData.screenGraphics.drawImage(pauseImage, (int)((percentage - 1.0f) * pauseImage.getWidth()),
               GameData.screenHeight - ImageUtil.scaleYOf(13) - pauseImage.getHeight(), 0);
      }
   }
}
